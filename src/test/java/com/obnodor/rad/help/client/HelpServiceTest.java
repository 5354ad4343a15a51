package com.obnodor.rad.help.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.Response;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.ServiceDefTarget;
import com.obnodor.rad.help.client.async.HelpService;
import com.obnodor.rad.help.client.async.HelpServiceAsync;
import com.obnodor.rad.help.client.async.TopicService;
import com.obnodor.rad.help.client.async.TopicServiceAsync;
import com.obnodor.rad.help.client.bean.Topic;

import java.util.List;

/**
 * Calls the help servlet as a GWT client does, on the help pages in war/help/structure.
 */
public class HelpServiceTest extends GWTTestCase
{
	/**
	 * The topic service.
	 */
	private TopicServiceAsync tsTopics;

	/**
	 * The help service.
	 */
	private HelpServiceAsync hsHelp;

	@Override
	public String getModuleName()
	{
		return "com.obnodor.rad.help.HelpSystem";
	}

	@Override
	protected void gwtSetUp()
	{
		tsTopics = GWT.create(TopicService.class);
		hsHelp = GWT.create(HelpService.class);
		((ServiceDefTarget)tsTopics).setServiceEntryPoint(GWT.getModuleBaseURL() + "services/help");
		((ServiceDefTarget)hsHelp).setServiceEntryPoint(GWT.getModuleBaseURL() + "services/help");
		delayTestFinish(60000);
	}

	/**
	 * Browses the root and a folder, downloads a file and tries to leave the structure.
	 */
	public void testGetChildrenAndDownload()
	{
		tsTopics.getChildren(null, new Callback()
		{
			public void onSuccess(final List<Topic> lRoot)
			{
				assertEquals(2, lRoot.size());
				assertTopic(lRoot.get(0), "Basics", "01_Basics/index.html", false, "01_Basics");
				assertTopic(lRoot.get(1), "About", "About.html", true, "About.html");

				tsTopics.getChildren(lRoot.get(0), new Callback()
				{
					public void onSuccess(final List<Topic> lChildren)
					{
						assertEquals(3, lChildren.size());
						assertTopic(lChildren.get(0), "Intro", "01_Basics/2_Intro.html", true, "2_Intro.html");
						assertTopic(lChildren.get(1), "Sample", "01_Basics/5_Sample.txt", true, "5_Sample.txt");
						assertTopic(lChildren.get(2), "Help", "01_Basics/10_Help$Topic.html", true, "10_Help$Topic.html");
						assertNull(lChildren.get(0).get("download"));

						String sDownload = lChildren.get(1).get("download");

						assertTrue(sDownload, sDownload.endsWith("/services/help?path=01_Basics/5_Sample.txt"));
						download(sDownload, 200, "Sample download.\n", new Command()
						{
							public void execute()
							{
								download(GWT.getModuleBaseURL() + "services/help?path=../../../pom.xml", 404, null, new Command()
								{
									public void execute()
									{
										tsTopics.getChildren(new Topic("Help", null, lRoot.get(0).get("path") + "/../.."), new Callback()
										{
											public void onSuccess(List<Topic> lOutside)
											{
												assertTrue(lOutside.isEmpty());
												finishTest();
											}
										});
									}
								});
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Finds the path of a page, of a nested name and of nothing.
	 */
	public void testGetPath()
	{
		hsHelp.getPath("Intro.html", new Callback()
		{
			public void onSuccess(List<Topic> lPath)
			{
				assertPath(lPath, "01_Basics", "2_Intro.html");

				hsHelp.getPath("com.obnodor.Help$Topic.html", new Callback()
				{
					public void onSuccess(List<Topic> lPath)
					{
						assertPath(lPath, "01_Basics", "10_Help$Topic.html");

						hsHelp.getPath("Missing.html", new Callback()
						{
							public void onSuccess(List<Topic> lPath)
							{
								assertNull(lPath);
								finishTest();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Checks a topic of <code>getChildren</code>.
	 *
	 * @param tTopic the topic
	 * @param sName the converted name
	 * @param sUrlEnd the end of the url
	 * @param bLeaf the leaf flag
	 * @param sId the id
	 */
	private void assertTopic(Topic tTopic, String sName, String sUrlEnd, boolean bLeaf, String sId)
	{
		String sUrl = tTopic.get("url");

		assertEquals(sName, tTopic.get("name"));
		assertTrue(sUrl, sUrl.endsWith(sUrlEnd));
		assertEquals(bLeaf, tTopic.isLeaf());
		assertEquals(sId, tTopic.get("id"));
	}

	/**
	 * Checks the names of a path from root to leaf.
	 *
	 * @param lPath the path
	 * @param sNames the file names
	 */
	private void assertPath(List<Topic> lPath, String... sNames)
	{
		assertNotNull(lPath);
		assertEquals(sNames.length, lPath.size());

		for (int i = 0; i < sNames.length; i++)
		{
			assertEquals(sNames[i], lPath.get(i).get("name"));
		}
	}

	/**
	 * Downloads <code>sUrl</code> and checks the answer.
	 *
	 * @param sUrl the url
	 * @param iStatus the expected status
	 * @param sText the expected content, <code>null</code> to skip
	 * @param cmdNext runs after the checks
	 */
	private void download(String sUrl, final int iStatus, final String sText, final Command cmdNext)
	{
		try
		{
			new RequestBuilder(RequestBuilder.GET, sUrl).sendRequest(null, new RequestCallback()
			{
				public void onResponseReceived(Request request, Response response)
				{
					assertEquals(iStatus, response.getStatusCode());

					if (sText != null)
					{
						assertEquals(sText, response.getText());
					}

					cmdNext.execute();
				}

				public void onError(Request request, Throwable exception)
				{
					fail(exception.toString());
				}
			});
		}
		catch (Exception e)
		{
			fail(e.toString());
		}
	}

	/**
	 * Fails the test when a call fails.
	 */
	private abstract class Callback implements AsyncCallback<List<Topic>>
	{
		public void onFailure(Throwable caught)
		{
			fail(caught.toString());
		}
	}
}
