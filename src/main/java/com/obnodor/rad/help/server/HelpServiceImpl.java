package com.obnodor.rad.help.server;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.obnodor.rad.help.client.async.HelpService;
import com.obnodor.rad.help.client.async.TopicService;
import com.obnodor.rad.help.client.bean.Topic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlets presents folder structure as a tree, to see specific details by request invoked html pages (ignored with path '/').
 *
 * @see FileComparator
 */
public class HelpServiceImpl extends RemoteServiceServlet implements TopicService, HelpService
{

	/*=========================================*/
	/* Inner classes			 			   */
	/*=========================================*/

	/**
	 * Filter out the structure.css and the index.html.
	 */
	private class StructureFilenameFilter implements FilenameFilter
	{
		/**
		 * Accepts all files or directories that starts not with dot, nor index.html
		 *
		 * @param dir the directory to inspect
		 * @param name the name of the entry in the directory
		 *
		 * @return <code>true</code> to display the entry
		 */
		public boolean accept(File dir, String name)
		{
			// index.html is hidden as an entry because getURL uses it as the URL of its folder.
			return name != null && !name.startsWith(".") &&
					!"index.html".equalsIgnoreCase(name) && !"structure.css".equalsIgnoreCase(name);
		}
	}

	/**
	 * Holds the file path and the url step.
	 */
	protected class CallInfo
	{
		/**
		 * The path to the structure folder.
		 */
		private File path;

		/**
		 * The url step to get one level deep.
		 */
		private String url;

		/**
		 * Creates an instance of <code>CallInfo</code> with the path and the url.
		 *
		 * @param path the path to set
		 * @param url the url to set
		 */
		public CallInfo(File path, String url)
		{
			this.path = path;
			this.url = url;
		}

		/**
		 * Gets the path.
		 *
		 * @return the path
		 */
		public File getPath()
		{
			return path;
		}

		/**
		 * Gets the url.
		 *
		 * @return the url
		 */
		public String getUrl()
		{
			return url;
		}
	}

	/*=========================================*/
	/* Attributes				 			   */
	/*=========================================*/

	/**
	 * Context for each client.
	 */
	private transient ThreadLocal<CallInfo> thlCallInfo = null;

	/**
	 * The structure file filter.
	 */
	private StructureFilenameFilter sffFiles = new StructureFilenameFilter();

	/**
	 * Comparator for sorting the folder structure.
	 */
	private FileComparator compFiles = new FileComparator();

	/**
	 * The url encoding.
	 */
	private String sURIEncoding;

	/**
	 * This is the cached structure and url.
	 */
	private CallInfo ciCached;

	/*=========================================*/
	/* Interface					 		   */
	/*=========================================*/

	/**
	 * Returns all children of <code>parent</code>. If parent is null, the children of the structure root will be returned.
	 *
	 * @param parent topic, may be <code>null</code>
	 *
	 * @return a list with children (might be empty)
	 */
	public List<Topic> getChildren(Topic parent)
	{
		// Reads the CallInfo that processCall set for this thread. Outside such a call getCallInfo
		// returns null.
		File    fileNode;
		List<Topic> lResult = new ArrayList<Topic>();
		Topic tChild;
		CallInfo ci = getCallInfo();
		
		if (parent == null)
		{
			fileNode = ci.path;
		}
		else
		{
			// The path comes from the client, so it is checked canonically against the structure
			// folder. Anything outside yields an empty list.
			fileNode = new File((String)parent.get("path"));
			
			// only folders inside the structure folder may be listed
			if (!isInStructure(ci.path, fileNode))
			{
				fileNode = null;
			}
		}
		
		// A rejected, missing or non-directory node gives an empty list, never null, as
		// TopicService promises.
		if (fileNode != null && fileNode.exists())
		{
			String sTopicUrl;
			String sName;
			String sIcon;
			String sIconExpanded;
	        
	        File[] fileList = listFiles(fileNode);
	
	        if (fileList != null)
	        {
		        for (int i = 0, cnt = fileList.length; i < cnt; i++)
		        {
		        	sIcon = null;
		        	sIconExpanded = null;
		        	// A folder without index.html gets a null URL.
		        	sTopicUrl = getURL(ci.url, fileList[i], sURIEncoding);
		        	
		        	if (fileList[i].isDirectory())
		        	{
		        		sName = convertName(fileList[i].getName(), false);
		        		
		        		// Looks for a folder-specific icon by display name, e.g. "Basics" ->
		        		// images/tree/basics.png. The expanded variant is only used together with
		        		// it; otherwise both generic folder icons are used.
		        		sIcon = getIcon(sName);
		        		
		        		if (sIcon != null)
		        		{
		        			sIconExpanded = getIcon(sName + "_expanded");
		        		}
		        		else
		        		{
		        			sIcon = getIcon("folder");
		        			sIconExpanded = getIcon("folder_expanded");
		        		}
		        		
		        		tChild = new Topic(encodeHtml(sName), sTopicUrl, fileList[i].getAbsolutePath());
		        		tChild.set("icon", sIcon);
		        		tChild.set("icon_expanded", sIconExpanded);
		        	}
		        	else
		        	{
		        		// Looks up an icon by extension, e.g. "demo.zip" -> zip.png. A name whose
		        		// only dot is at index 0 has no extension here.
		        		int iIndex = fileList[i].getName().lastIndexOf('.');
		        		
		        		if (iIndex > 0)
		        		{
		        			sIcon = getIcon(fileList[i].getName().substring(iIndex + 1));
		        		}
		        		
		        		if (sIcon == null)
		        		{
		        			sIcon = getIcon("file");
		        		}
		        		
		        		// Display name without sort prefix and extension, e.g. "03_Intro.html" ->
		        		// "Intro".
		        		tChild = new Topic(encodeHtml(convertName(fileList[i].getName(), false)), sTopicUrl, fileList[i].getAbsolutePath());
		        		tChild.set("icon", sIcon);
		        		tChild.setLeaf(true);
		        		
		        		configureDownload(tChild, fileList[i]);
		        	}
		        	
		        	// The id uses the raw file name, so "01_a.html" and "02_a.html" differ even
		        	// though both display as "a".
		        	tChild.set("id", fileList[i].getName().replace(",", ""));
		        	lResult.add(tChild);
		        }
	        }
		}

		
		return lResult;
	}

	/**
	 * Gets the topics from the root to the file found for a filter.
	 *
	 * @param sFilter the filter
	 *
	 * @return the list of topics or <code>null</code> if there is no entry for the filter
	 */
	public List<Topic> getPath(String sFilter)
	{
		// A null filter returns null. search also rejects a blank filter and a missing structure
		// folder.
		if (sFilter != null)
		{
			CallInfo ci = getCallInfo();
			
			File fileNode = search(ci.path, sFilter);
			
			if (fileNode != null)
			{
				List<Topic> lResult = new ArrayList<Topic>();
				Topic tnParent;
				
	        	// Walks up from the match and inserts at the front, so the list runs root to leaf.
	        	// The structure folder itself is not included.
	        	do
	            {
	        		// Titles here are raw file names, not converted or HTML-encoded as in
	        		// getChildren.
	        		tnParent = new Topic(fileNode.getName(), getURL(ci.url, fileNode, sURIEncoding), fileNode.getAbsolutePath());
	        		
	        		configureDownload(tnParent, fileNode);
	        		
	        		lResult.add(0, tnParent);
	        		
	        		fileNode = fileNode.getParentFile();
	            }
	        	while (!fileNode.equals(ci.path));
	        	
	        	return lResult;
			}
		}
		return null;
	}

	/*=========================================*/
	/* Overwritten methods		 			   */
	/*=========================================*/
	
    /**
     * Reads the URI encoding from the configuration, defaults to ISO-8859-1.
     *
     * @param config the servlet configuration
     *
     * @throws ServletException if there is an error in the configuration
     */
	@Override
	public void init(ServletConfig config) throws ServletException
	{
		// super.init must run first, because getServletName and getServletContext depend on the
		// stored config.
		super.init(config);
		
		// Used only for topic URLs. Download links always use UTF-8, matching the decoding in
		// doGet.
		sURIEncoding = config.getInitParameter("URIEncoding");
		
		if (sURIEncoding == null || sURIEncoding.trim().length() == 0)
		{
			sURIEncoding = "ISO-8859-1";
		}
	}

	/**
	 * Reads the request to find "?path=xxx".<br>
	 * If path parameter isn't set {@link RemoteServiceServlet#doGet(HttpServletRequest, HttpServletResponse)} will be called.<br>
	 * Otherwise the path will be extracted and will be injected in response output stream as binary data/file.
	 *
	 * @param request the servlet request
	 * @param response the servlet response
	 *
	 * @throws ServletException if any servet exception occurs
	 * @throws IOException if any io exception occurs
	 *
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
	 * @see RemoteServiceServlet#doGet(HttpServletRequest, HttpServletResponse)
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// Requests without a path parameter are GWT RPC calls.
		if (request.getParameter("path") == null)
		{
			super.doGet(request, response);
		}
		else
		{
			OutputStream    os;
			FileInputStream fis;
			int             iIndex;
			int 			readedBytes;
			String          sPath;
			File            fileDownload;
			byte[] buffer = new byte[4096];
		    CallInfo ci;
		    
			// The raw query string is decoded here as UTF-8, to mirror configureDownload.
			// substring(5) skips "path=", so path must be the first parameter, e.g.
			// "path=a%20b.zip&x=1" -> "a b.zip".
			sPath = request.getQueryString();
			iIndex = sPath.indexOf("&");

			if (iIndex < 0)
			{
				iIndex = sPath.length();
			}
			
			sPath = decodeURLPart(sPath.substring(5, iIndex), "UTF-8");
			
			// doGet does not pass through processCall, so the thread-local CallInfo is not set and
			// is built directly.
			ci = createCallInfo(request);
			
			// sPath may contain "..". The canonical check appends a separator, so "structure2"
			// does not count as inside "structure".
			fileDownload = new File(ci.getPath(), sPath);
			
			// only files inside the structure folder may be downloaded
			if (ci.getPath() == null
				|| !fileDownload.getCanonicalPath().startsWith(ci.getPath().getCanonicalPath() + File.separator))
			{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		    
		    os = response.getOutputStream();		    
		    
		    fis = null;
		    
		    try
		    {
		        fis = new FileInputStream(fileDownload);
        
		        // Headers are set after the file opens, so a missing file throws before any header
		        // or byte is written.
		        response.setHeader("Content-Disposition", "attachment; filename=" + fileDownload.getName());
		        response.setContentType("application/octet-stream");
		        response.setContentLength((int)fileDownload.length());
		        		        
		        while ((readedBytes = fis.read(buffer)) != -1) 
		        {
		            os.write(buffer, 0, readedBytes);
		        }
		        
		        os.flush();
		    }
		    finally
		    {
		        // Close errors are ignored. The output stream belongs to the container.
		        if (fis != null)
		        {
		            try
		            {
		                fis.close();
		            }
		            catch (Exception e)
		            {
		                
		            }
		        }
		    }
		}
	}
	
	/**
	 * Sets the call info before the call. Removes it after the call.
	 *
	 * @param payload the data
	 *
	 * @return an encoded result
	 *
	 * @throws SerializationException if serializing/deserializing of the payload fails
	 *
	 * @see RemoteServiceServlet#processCall(String)
	 */
	@Override
	public String processCall(String payload) throws SerializationException
	{
		try
		{
			// The field is transient and starts null, so the ThreadLocal is created lazily. The
			// lock ensures that concurrent first calls share one instance.
			synchronized (this)
			{
				if (thlCallInfo == null)
				{
					thlCallInfo = new ThreadLocal<CallInfo>();
				}
				
				thlCallInfo.set(createCallInfo(getThreadLocalRequest()));
			}
			
			// Service methods run inside this call and read the CallInfo set above.
			return super.processCall(payload);
		}
		catch (Throwable e)
		{
			// Any Throwable, SerializationException included, leaves wrapped in a
			// RuntimeException.
			e.printStackTrace();			
			throw new RuntimeException(e);
		}
		finally
		{
			// Cleared so a pooled thread carries no CallInfo into its next request.
			thlCallInfo.set(null);
		}
	}
	
	/*=========================================*/
	/* Protected methods		 			   */
	/*=========================================*/
	
	/**
	 * Creates a new CallInfo to return the structure folder and the URL.
	 * 
	 * @param request the request to service
	 * 
	 * @return a new CallInfo
	 */
	protected CallInfo createCallInfo(HttpServletRequest request)
	{
		CallInfo ci = ciCached;
		
		if (ci == null)
		{
			String sServletName = getServletName();
			String sRequestURI = request.getRequestURI();
			String sDirName;
			String sBaseUrl;		
			String sStructure;
			File   fileStructure;
			
			// Example: "/app/services/help" -> "app". If neither "/services/" nor "/<servlet
			// name>" occurs, iIndex stays -1 and substring throws.
			int iIndex = sRequestURI.indexOf("/services/");
			
			if (iIndex < 0)
			{
				iIndex = sRequestURI.indexOf("/" + sServletName);	 
			}
		
			sDirName = sRequestURI.substring(0, iIndex);
			
			if (sDirName.startsWith("/"))
			{
				sDirName = sDirName.substring(1);
			}
			
			sBaseUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
					
			sStructure = "";
	
			// Folders ending in ".JUnit" use war/help/structure three levels above the web
			// application root.
			if (sDirName.endsWith(".JUnit"))
			{
				fileStructure = new File(new File(getServletContext().getRealPath("")).getParentFile().getParentFile().getParentFile(), "/war/help/structure/");
			}
			else
			{
				// Tries beside the web application first, then inside its root. getStructurePath
				// checks dirName/structure, then structure next to dirName.
				fileStructure = getStructurePath(new File(getServletContext().getRealPath("")).getParentFile(), sDirName);
				
				if (fileStructure != null && fileStructure.exists())
				{
					// Path relative to the base with forward slashes, e.g. base "/srv/webapps" and
					// "/srv/webapps/app/structure" -> "/app/structure".
					sStructure = fileStructure.getAbsolutePath().substring(new File(getServletContext().getRealPath("")).getParentFile().getAbsolutePath().length()).replace('\\', '/');
				}
				else
				{
					fileStructure = getStructurePath(new File(getServletContext().getRealPath("")), sDirName);
					
					if (fileStructure != null)
					{
						sStructure = fileStructure.getAbsolutePath().substring(getServletContext().getRealPath("").length()).replace('\\', '/');
					}
				}
				
				if (!sBaseUrl.endsWith("/"))
				{
					if (sStructure.startsWith("/"))
					{
						sBaseUrl += sStructure + "/";
					}
					else
					{
						sBaseUrl += "/" + sStructure + "/";
					}
				}
				else
				{
					if (sStructure.startsWith("/"))
					{
						sBaseUrl += sStructure.substring(1) + "/";
					}
					else
					{
						sBaseUrl += sStructure + "/";
					}
				}
			}
			
			// fileStructure may be null here. getChildren then returns an empty list and doGet
			// answers 404.
			ci = new CallInfo(fileStructure, sBaseUrl);
		}
		
		return ci;
	}
	
	/**
	 * Gets the CallInfo of the current call or <code>null</code> if there's no one.
	 *
	 * @return the CallInfo or <code>null</code> if there's no one
	 */
	protected CallInfo getCallInfo()
	{
		// Null both when processCall has not run on this thread and after its finally block
		// cleared the value.
		if (thlCallInfo != null)
		{
			CallInfo ci = thlCallInfo.get();
			
			if (ci != null)
			{
				return ci;
			}
		}
		return null;
	}
	
	/*=========================================*/
	/* Private methods			 			   */
	/*=========================================*/
	
	/**
	 * Validates structure directories and returns the first existing one.
	 *
	 * @param fileBase the base directory
	 * @param sDirName the sub directory
	 *
	 * @return the structure file or <code>null</code> if none exists
	 */
	private File getStructurePath(File fileBase, String sDirName)
	{
		File fileDir = new File(fileBase, sDirName);
		// java.io.File resolves a child starting with "/" beneath the parent, not at the file
		// system root.
		File fileStructure = new File(fileDir, "/structure");
			
		if (fileStructure.exists())
		{	
			return fileStructure;
		}
		else
		{
			fileStructure = new File(fileDir.getParentFile(), "/structure");
			
			if (fileStructure.exists())
			{
				return fileStructure;
			}
		}
		
		return null;
	}
	
	/**
	 * Encodes the part of URL.
	 *
	 * @param sData the string to encode
	 * @param sEncoding encoding of the string
	 *
	 * @see #decodeURLPart
	 * 
	 * @return encoded URL part, <code>null</code> if an error occurs
	 */
	protected String encodeURLPart(String sData, String sEncoding)
	{
		byte[] ba;
		StringBuffer sbResult = new StringBuffer();
		
		try
		{
			// An unsupported encoding throws and yields null. Bytes of 0x80 and above are negative
			// in Java and take the escape branch.
			ba = sData.getBytes(sEncoding);
			
			for (byte b : ba)
			{
				if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') ||
    				(b >= '0' && b <= '9') || b == '$' || b == '-' || b == '_' ||
    				b == '.' || b == '!' || b == '\'' || b == '(' || b == ')' || 
    				b == ',' || b == '/')
				{
					sbResult.append((char) b);	
				}
				else
				{
					sbResult.append('%');
					// Adding 0x100 forces three hex digits, and substring(1) keeps two with a
					// leading zero, e.g. 0x0A -> "10a" -> "%0a". Output hex is lowercase.
					sbResult.append(Integer.toHexString((b & 0xFF) + 0x100).substring(1));
				}
			}
			
			return sbResult.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Decodes the part of URL.
	 *
	 * @param sData the string to decode
	 * @param sEncoding encoding of the result
	 *
	 * @return decoded URL part, <code>null</code> if an error occurs
	 * @see #encodeURLPart(String, String)
	 */
	private String decodeURLPart(String sData, String sEncoding)
	{
		ByteArrayOutputStream baos;
		char c;
		String sPart;
		
		try
		{
			baos = new ByteArrayOutputStream();
			
			for (int i = 0, cnt = sData.length(); i < cnt; i++)
			{
				c = sData.charAt(i);
				
				if (c == '%')
				{
					// A truncated escape such as a trailing "%4" makes substring throw, so the
					// method returns null.
					sPart = sData.substring(i + 1, i + 3);
					i += 2;

					// write keeps the low byte, e.g. "%C3" -> byte 0xC3.
					baos.write(Integer.parseInt(sPart, 16));
				}
				else
				{
					// Other characters are written as their low byte. "+" stays "+", not a space.
					baos.write(c);
				}
			}
			
			baos.flush();
			baos.close();
			
			return new String(baos.toByteArray(), sEncoding);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Encodes html special characters and german umlauts as html entities.
	 * 
	 * @param sData the string to encode
	 * 
	 * @return the encoded string
	 */
	private String encodeHtml(String sData)
	{
		if (sData == null)
		{
			return null;
		}
		
		// "&" must be replaced first, or the entities added afterwards would be escaped again.
		return sData.replace("&", "&amp;").
					 replace("\"", "&quot;").
					 replace("/", "&frasl;").
					 replace("<", "&lt;").
					 replace(">", "&gt;").
					 replace("ö", "&ouml;").
					 replace("ü", "&uuml;").
					 replace("ä", "&auml;").
					 replace("Ö", "&Ouml;").
					 replace("Ü", "&Uuml;").
					 replace("Ä", "&Auml;").
					 replace("ß", "&szlig;");
	}
	
	/**
	 * Gets the icon from images/tree. If there is no image <code>sName</code>.png, <code>null</code> is returned.
	 * 
	 * @param sName the name
	 * 
	 * @return physical name of the icon
	 */
	private String getIcon(String sName)
	{
		String sIcon = sName.toLowerCase();
		// Icons live in images/tree next to the structure folder. This needs a CallInfo on the
		// current thread.
		File fileIcon = new File(getCallInfo().getPath().getParentFile(), "images/tree/" + sIcon  + ".png");
		
		if (fileIcon.exists())
		{
			return "images/tree/" + fileIcon.getName();
		}
		
		return null;
	}
	
	/**
	 * Converts the file name to the html topic name. If <code>bWithNested</code> is <code>false</code> the suffix after the last dot will be removed.
	 * 
	 * @param sName name to convert
	 * @param bWithNested <code>true</code> html title might contain nested classname
	 * 
	 * @return the topic name
	 */
	private String convertName(String sName, boolean bWithNested)
	{
		String sResult = sName;
		
		// Drops everything up to the first underscore, digits or not, e.g. "my_file.txt" ->
		// "file.txt". An underscore at index 0 is kept.
		int iIndex = sResult.indexOf('_');
		
		if (iIndex > 0)
		{
			sResult = sResult.substring(iIndex + 1);
		}
		
		int iDollarIndex = sResult.indexOf("$");
		
		// Example: "02_Foo$Bar.html" gives "Foo.html" with nesting and "Foo" without. A "$" at
		// index 0 is ignored.
		if (bWithNested)
		{
			if (iDollarIndex > 0)
			{
				iIndex = sResult.lastIndexOf('.');
				
				if (iIndex > iDollarIndex)
				{
					sResult = sResult.substring(0, iDollarIndex) + sResult.substring(iIndex);
				}
				else
				{
					sResult = sResult.substring(0, iDollarIndex);
				}
			}
		}
		else
		{
			if (iDollarIndex > 0)
			{
				sResult = sResult.substring(0, iDollarIndex);
			}
			else
			{
				iIndex = sResult.lastIndexOf('.');
			
				if (iIndex > 0)
				{
					sResult = sResult.substring(0, iIndex);
				}
			}
		}

		return sResult;
	}
	
	/**
	 * Gets the url for the file.
	 * 
	 * @param sBaseUrl the base url
	 * @param fileNode the node to create url for
	 * @param sEncoding the encoding
	 * 
	 * @return the generated url, might be <code>null</code>
	 */
	private String getURL(String sBaseUrl, File fileNode, String sEncoding)
	{
		// A directory resolves to its index.html, or to null if it has none.
		if (fileNode.isDirectory())
		{
			File indexFile = new File(fileNode, "index.html");
			
			if (indexFile.exists())
			{
				return getURL(sBaseUrl, indexFile, sEncoding);
			}
			
			return null;
		}
		
		ArrayList<String> list = new ArrayList<String>();
		CallInfo ci = getCallInfo();
		File file = fileNode;

		// fileNode must lie beneath the CallInfo path for this climb to stop.
		while (!file.equals(ci.getPath()))
        {
            list.add(encodeURLPart(file.getName(), sEncoding));
            file = file.getParentFile();
        }

        StringBuffer sbResult = new StringBuffer(sBaseUrl);

        // Parts are collected leaf-first and appended in reverse with "/" between them, e.g. base
        // + "01_A/index.html".
        for (int i = list.size() - 1; i >= 0; i--)
        {
        	if (i != list.size() - 1)
        	{
        		sbResult.append("/");
        	}
        	
            sbResult.append(list.get(i));
        }

        return sbResult.toString();
    }
	
	/**
	 * Searches recursively in <code>fileNode</code> for <code>sFilter</code>.
	 * 
	 * @param fileNode the start directory
	 * @param sFilter the file name/name part
	 * 
	 * @return the found file or <code>null</code> if nothing was found
	 */
	private File search(File fileNode, String sFilter)
	{
		if (fileNode == null || sFilter == null || sFilter.trim().length() == 0)
		{
			return null;
		}
		
		File fileResult;
		
    	if (fileNode.isDirectory())
        {
    		fileResult = null;
    		
    		File[] fileList = listFiles(fileNode);
	        
	        if (fileList != null)
	        {
		        // Depth-first in display order. Each entry is tested before its folder is entered,
		        // and the first match wins.
		        for (int i = 0, cnt = fileList.length; i < cnt && fileResult == null; i++)
		        {
		        	fileResult = checkSearch(fileList[i], sFilter);
		        	
		        	if (fileResult == null && fileList[i].isDirectory())
		        	{
		        		fileResult = search(fileList[i], sFilter);
		        	}
		        }
	        }
        }
	    else
        {
    		fileResult = checkSearch(fileNode, sFilter);
        }
    		
    	return fileResult;
	}
	
	/**
	 * Checks if <code>fileNode</code> is the filter <code>sFilter</code> or contains it.
	 * 
	 * @param fileNode the file name/path to check
	 * @param sFilter the file name/name part
	 * 
	 * @return the found file or <code>null</code>
	 */
	private File checkSearch(File fileNode, String sFilter)
	{
		// A filter with "$" matches by name suffix from "$", e.g. "Outer$Inner.html" matches
		// "05_Outer$Inner.html". Otherwise, "Outer.html" matches "05_Outer.html".
		int iIndex = sFilter.indexOf('$');
		
		if (iIndex >= 0)
		{
			if (iIndex > 0)
			{
				sFilter = sFilter.substring(iIndex);
			}
			
			if (fileNode.getName().endsWith(sFilter))
			{
				return fileNode;
			}
		}
		else if (convertName(fileNode.getName(), true).equals(sFilter))
		{
			return fileNode;
		}
		
		return null;
	}
	
	/**
	 * Configures if the download is possible for <code>tTopic</code>.
	 * 
	 * @param tTopic the topic to configure
	 * @param fileNode the file to create link or not
	 */
	private void configureDownload(Topic tTopic, File fileNode)
	{
		if (!fileNode.isDirectory())
		{
			// The check is case-sensitive, so ".HTML" files also get a download link. Example
			// link: request URL + "?path=" + "01_A/demo.zip", UTF-8 encoded.
			if (!fileNode.getName().endsWith(".html"))
			{
				tTopic.set("download", getURL(getThreadLocalRequest().getRequestURL() + "?path=", fileNode, "UTF-8"));
				tTopic.set("tooltip", "Download!");
        	}
		}
	}
	
	/**
	 * Checks if <code>fileNode</code> is the structure folder or lies inside it.
	 * 
	 * @param fileBase the structure folder
	 * @param fileNode the file to check
	 * 
	 * @return <code>true</code> if <code>fileNode</code> is inside <code>fileBase</code>
	 */
	private boolean isInStructure(File fileBase, File fileNode)
	{
		if (fileBase == null || fileNode == null)
		{
			return false;
		}
		
		try
		{
			String sBase = fileBase.getCanonicalPath();
			String sNode = fileNode.getCanonicalPath();
			
			// The appended separator keeps "/x/structure2" from matching "/x/structure". An
			// IOException counts as outside.
			return sNode.equals(sBase) || sNode.startsWith(sBase + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Lists all files in <code>fileNode</code> that will be displayed and sorts them via {@link HelpServiceImpl#compFiles}.
	 * 
	 * @param fileNode the directory to get files from (children)
	 * 
	 * @return array of files
	 */
	private File[] listFiles(File fileNode)
	{
		// listFiles returns null when fileNode is not a directory or cannot be read. The sort
		// happens in place.
		File[] fileList = fileNode.listFiles(sffFiles);
		
		if (fileList != null)
		{
			Arrays.sort(fileList, compFiles);
		}
		
		return fileList;
	}
}
