package com.obnodor.rad.help.client.async;

import com.google.gwt.user.client.rpc.RemoteService;
import com.obnodor.rad.help.client.bean.Topic;

import java.util.List;

/**
 * Extends and helps navigate the help structure with full path.
 * 
 * @see TopicService
 */
public interface HelpService extends RemoteService
{
	/**
	 * Gets the path for <code>sFilter</code>.
	 * 
	 * @param sFilter filter to get the path for, <code>null</code> returns <code>null</code>
	 * 
	 * @return list with Topic objects describing the path (from root to leaf), <code>null</code> if it can't find the path
	 */
	public List<Topic> getPath(String sFilter);
}
