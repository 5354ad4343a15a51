package com.obnodor.rad.help.client.async;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.obnodor.rad.help.client.bean.Topic;

import java.util.List;

/**
 * The asynchronous counterpart of {@link HelpService}.
 * 
 * @see HelpService
 */
public interface HelpServiceAsync
{
	/**
	 * Gets the path for <code>sFilter</code>.
	 * 
	 * @param sFilter filter to get the path for, <code>null</code> returns <code>null</code>
	 * @param callback receives the list with Topic objects describing the path (from root to leaf), <code>null</code> if it can't find the path
	 */
	public void getPath(String sFilter, AsyncCallback<List<Topic>> callback);
}
