package com.obnodor.rad.help.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.obnodor.rad.help.client.async.HelpService;
import com.obnodor.rad.help.client.async.HelpServiceAsync;
import com.obnodor.rad.help.client.async.TopicService;
import com.obnodor.rad.help.client.async.TopicServiceAsync;
import com.obnodor.rad.help.client.bean.Topic;

import java.util.List;

/**
 * The start page: a tree of the help topics and a search for the path to a page.
 */
public class HelpEntryPoint implements EntryPoint
{
	/*=========================================*/
	/* Attributes				 			   */
	/*=========================================*/

	/**
	 * Navigates the help structure.
	 */
	private TopicServiceAsync tsTopics = GWT.create(TopicService.class);

	/**
	 * Finds the path to a page.
	 */
	private HelpServiceAsync hsHelp = GWT.create(HelpService.class);

	/**
	 * The topic tree.
	 */
	private Tree treeTopics = new Tree();

	/**
	 * Shows the search result.
	 */
	private Label lblPath = new Label();

	/**
	 * Shows the message of a failed call.
	 */
	private Label lblMessage = new Label();

	/*=========================================*/
	/* Interface					 		   */
	/*=========================================*/

	/**
	 * Builds the page and loads the root topics.
	 */
	public void onModuleLoad()
	{
		final TextBox tbFilter = new TextBox();
		String sServiceUrl = GWT.getModuleBaseURL() + "services/help";

		((ServiceDefTarget)tsTopics).setServiceEntryPoint(sServiceUrl);
		((ServiceDefTarget)hsHelp).setServiceEntryPoint(sServiceUrl);

		// An item that is not a leaf holds a placeholder without topic until it is opened.
		treeTopics.addOpenHandler(new OpenHandler<TreeItem>()
		{
			public void onOpen(OpenEvent<TreeItem> event)
			{
				TreeItem tiItem = event.getTarget();

				if (tiItem.getChildCount() == 1 && tiItem.getChild(0).getUserObject() == null)
				{
					loadChildren((Topic)tiItem.getUserObject(), tiItem);
				}
			}
		});

		RootPanel.get().add(tbFilter);
		RootPanel.get().add(new Button("Search", new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				hsHelp.getPath(tbFilter.getText(), new Callback()
				{
					public void onSuccess(List<Topic> lPath)
					{
						if (lPath == null)
						{
							lblPath.setText("Nothing found for " + tbFilter.getText());
							return;
						}

						StringBuffer sbPath = new StringBuffer();

						for (Topic tTopic : lPath)
						{
							sbPath.append(sbPath.length() == 0 ? "" : " / ").append((String)tTopic.get("name"));
						}

						lblPath.setText(sbPath.toString());
					}
				});
			}
		}));
		RootPanel.get().add(lblPath);
		RootPanel.get().add(lblMessage);
		RootPanel.get().add(treeTopics);

		loadChildren(null, null);
	}

	/*=========================================*/
	/* Private methods			 			   */
	/*=========================================*/

	/**
	 * Loads the children of <code>parent</code> into <code>tiParent</code>, or the root topics into the tree.
	 *
	 * @param parent the topic, <code>null</code> for the root topics
	 * @param tiParent the item of the topic, <code>null</code> for the tree
	 */
	private void loadChildren(Topic parent, final TreeItem tiParent)
	{
		tsTopics.getChildren(parent, new Callback()
		{
			public void onSuccess(List<Topic> lChildren)
			{
				if (tiParent != null)
				{
					tiParent.removeItems();
				}

				for (Topic tChild : lChildren)
				{
					TreeItem tiChild = new TreeItem(SafeHtmlUtils.fromTrustedString(createHtml(tChild)));

					tiChild.setUserObject(tChild);

					if (!tChild.isLeaf())
					{
						tiChild.addTextItem("...");
					}

					if (tiParent == null)
					{
						treeTopics.addItem(tiChild);
					}
					else
					{
						tiParent.addItem(tiChild);
					}
				}
			}
		});
	}

	/**
	 * Creates the html of a tree item: icon, name (already html encoded) linked to the url and the download link.
	 *
	 * @param tTopic the topic
	 *
	 * @return the html
	 */
	private String createHtml(Topic tTopic)
	{
		String sIcon = tTopic.get("icon");
		String sUrl = tTopic.get("url");
		String sDownload = tTopic.get("download");
		String sHtml = tTopic.get("name");

		if (sUrl != null)
		{
			sHtml = "<a href=\"" + SafeHtmlUtils.htmlEscape(sUrl) + "\" target=\"_blank\">" + sHtml + "</a>";
		}

		if (sIcon != null)
		{
			sHtml = "<img src=\"" + SafeHtmlUtils.htmlEscape(GWT.getModuleBaseURL() + sIcon) + "\"/> " + sHtml;
		}

		if (sDownload != null)
		{
			sHtml += " <a href=\"" + SafeHtmlUtils.htmlEscape(sDownload) + "\" title=\"" + SafeHtmlUtils.htmlEscape((String)tTopic.get("tooltip")) + "\">Download</a>";
		}

		return sHtml;
	}

	/*=========================================*/
	/* Inner classes			 			   */
	/*=========================================*/

	/**
	 * Shows the message of a failed call on the page.
	 */
	private abstract class Callback implements AsyncCallback<List<Topic>>
	{
		/**
		 * Shows the message of the failure.
		 *
		 * @param caught the failure
		 */
		public void onFailure(Throwable caught)
		{
			lblMessage.setText(caught.getMessage());
		}
	}
}
