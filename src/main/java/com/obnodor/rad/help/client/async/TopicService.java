package com.obnodor.rad.help.client.async;

import com.google.gwt.user.client.rpc.RemoteService;
import com.obnodor.rad.help.client.bean.Topic;

import java.util.List;

/**
 * Let navigate the help structure.
 * 
 * @see HelpService
 */
public interface TopicService extends RemoteService
{
	/**
	 * Returns all children of the parent topic. If the parent is <code>null</code>, the children of the structure root will be returned.
	 * 
	 * @param parent topic, may be <code>null</code>
	 * 
	 * @return a list with children, never <code>null</code>
	 */
	public List<Topic> getChildren(Topic parent);
}
