package com.obnodor.rad.help.client.async;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.obnodor.rad.help.client.bean.Topic;

import java.util.List;

/**
 * The asynchronous counterpart of {@link TopicService}.
 * 
 * @see TopicService
 */
public interface TopicServiceAsync
{
	/**
	 * Gets all children of the parent topic. If the parent is <code>null</code>, the children of the structure root will be returned.
	 * 
	 * @param parent topic, may be <code>null</code>
	 * @param callback receives a list with children, never <code>null</code>
	 */
	public void getChildren(Topic parent, AsyncCallback<List<Topic>> callback);
}
