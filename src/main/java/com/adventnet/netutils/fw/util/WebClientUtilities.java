package com.adventnet.netutils.fw.util;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.netutils.fw.MultiFormReqWrapper;

/**
 * The user and tool of a web request of the tools module, and the user's report directory.
 */
public class WebClientUtilities
{
	private static final Logger LOGGER = Logger.getLogger(WebClientUtilities.class.getName());

	/** Name of the user the current request thread runs for (set by the API authentication), or null. */
	public static String getLoggedInUserName()
	{
		Object details = APIThreadLocal.get();
		if (details instanceof Properties)
		{
			return ((Properties) details).getProperty("USERNAME");
		}
		return null;
	}

	/** The session's user name, else the user of the request thread. */
	public static String getUserName(HttpServletRequest request)
	{
		HttpSession session = request.getSession(false);
		Object user = session == null ? null : session.getAttribute("userName");
		if (user != null)
		{
			return user.toString();
		}
		String loggedIn = getLoggedInUserName();
		return loggedIn != null ? loggedIn : request.getRemoteUser();
	}

	/** The name the user logged in with (the container's remote user), else the session's user. */
	public static String getActualUserName(HttpServletRequest request)
	{
		String remote = request.getRemoteUser();
		return remote != null ? remote : getUserName(request);
	}

	public static String getSelectedToolID(HttpServletRequest request)
	{
		String toolID = request.getParameter("selectedToolID");
		if (toolID == null)
		{
			HttpSession session = request.getSession(false);
			Object attr = session == null ? null : session.getAttribute("selectedToolID");
			toolID = attr == null ? null : attr.toString();
		}
		return toolID;
	}

	/** The request with its multipart form fields readable as parameters. */
	public static HttpServletRequest getMFRequest(HttpServletRequest request)
	{
		if (request instanceof MultiFormReqWrapper)
		{
			return request;
		}
		String type = request.getContentType();
		if (type == null || !type.toLowerCase().startsWith("multipart/"))
		{
			return request;
		}
		try
		{
			return new MultiFormReqWrapper(request);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the multipart request", ex);
			return request;
		}
	}

	/** reports/<user> under the server home, created when missing. */
	public static File getReportsDir(String userName)
	{
		String user = (userName == null || userName.length() == 0) ? "admin" : new File(userName).getName();
		File dir = new File(CommonUtil.getRootDir() + File.separator + "reports" + File.separator + user);
		dir.mkdirs();
		return dir;
	}
}
