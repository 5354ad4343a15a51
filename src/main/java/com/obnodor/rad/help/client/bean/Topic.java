package com.obnodor.rad.help.client.bean;

import com.extjs.gxt.ui.client.data.BaseModelData;

/**
 * Wrapper to the whole help structure. 
 */
public class Topic extends BaseModelData
{
	/**
	 * Only for serialization!
	 */
	protected Topic()
	{
	}
	
	/**
	 * Creates a Topic instance with the given name, url and path.
	 * 
	 * @param title title
	 * @param url html file
	 * @param path the file path
	 */
	public Topic(String title, String url, String path)
	{
		set("name", title);
		set("url", url);
		set("path", path);
	}
	
	/**
	 * Specifies whether this topic is leaf.
	 * 
	 * @param value if <code>true</code> this topic is a leaf
	 */
	public void setLeaf(boolean value)
	{
		// Leaf state is only the presence of the "leaf" key. Its value is never read, so clearing
		// the flag must remove the key.
		if (value == false)
		{
			remove("leaf");
		}
		else
		{
			set("leaf", "");
		}
	}
	
	/**
	 * Checks if this topic is a leaf.
	 * 
	 * @return <code>true</code> if leaf
	 */
	public boolean isLeaf()
	{
		return get("leaf") != null;
	}	
}
