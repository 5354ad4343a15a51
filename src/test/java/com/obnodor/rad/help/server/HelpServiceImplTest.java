/*
 * Checks that HelpServiceImpl.createCallInfo finds the structure folder and its URL for a request,
 * by stubbing the servlet context and the request with dynamic proxies over a temporary folder.
 */
package com.obnodor.rad.help.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests how the servlet finds the structure folder for a request.
 */
public class HelpServiceImplTest
{
	@Rule
	public TemporaryFolder tmpFolder = new TemporaryFolder();

	/**
	 * An application at the root context uses the structure folder in its root.
	 */
	@Test
	public void testCreateCallInfoAtRootContext() throws Exception
	{
		// newFolder creates all three nested folders, so fileApp is webapps/app.
		final File fileStructure = tmpFolder.newFolder("webapps", "app", "structure");
		final File fileApp = fileStructure.getParentFile();

		HelpServiceImpl service = new HelpServiceImpl()
		{
			@Override
			public ServletContext getServletContext()
			{
				// The handler ignores which method is called: every context lookup answers with
				// the app folder's absolute path.
				return (ServletContext)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ServletContext.class},
						(proxy, method, args) -> fileApp.getAbsolutePath());
			}

			@Override
			public String getServletName()
			{
				return "help";
			}
		};

		// Port 8080, URI /services/help and scheme http are answered by name; any other method,
		// the server name among them, answers localhost.
		HttpServletRequest request = (HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> method.getName().equals("getServerPort") ? (Object)8080
						: method.getName().equals("getRequestURI") ? "/services/help"
						: method.getName().equals("getScheme") ? "http" : "localhost");

		HelpServiceImpl.CallInfo ci = service.createCallInfo(request);

		assertEquals(fileStructure, ci.getPath());
		assertEquals("http://localhost:8080/structure/", ci.getUrl());
	}
}
