package com.adventnet.me.appmanager;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls the REST API of the application-monitoring plug-in's web server on this machine. Every
 * call carries the plug-in's auth token (APM_AUTHTOKEN) and, for a user's view, the user name
 * (userName) with a one-time user token (authKey), which the plug-in checks through
 * AppManagerAuthenticateServlet; a call that fails gives null (or an empty result) and is logged.
 */
public class AppManagerRequestUtil
{
	static final String JSON_API = "/AppManager/json/";//No I18N

	/** Response body of a call; "unauthorized" when the plug-in answers 401. */
	static String request(String host, String path, String body, String method, String userName, String logPrefix)
	{
		HttpURLConnection con = null;
		try
		{
			con = AppManagerUtil.getInstance().getConnection(new URL(AppManagerAuthUtil.getURL(path, host)));
			con.setRequestMethod(method);
			con.setConnectTimeout(15000);
			con.setReadTimeout(60000);
			con.setUseCaches(false);
			String token = AppManagerAuthUtil.getPluginProperties().getProperty("auth.token");//No I18N
			if (token != null)
			{
				con.setRequestProperty("APM_AUTHTOKEN", token);//No I18N
			}
			if (userName != null)
			{
				con.setRequestProperty("userName", userName);//No I18N
				con.setRequestProperty("authKey", AppManagerUtil.getInstance().issueUserToken());//No I18N
			}
			if (body != null && !body.isEmpty() && !"GET".equalsIgnoreCase(method))//No I18N
			{
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", body.startsWith("{") || body.startsWith("[") ? "application/json" : "application/x-www-form-urlencoded");//No I18N
				try (OutputStream out = con.getOutputStream())
				{
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
			{
				return "unauthorized";//No I18N
			}
			try (InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream())
			{
				String text = read(in);
				if (code >= 400)
				{
					APMPluginLogger.critical((logPrefix == null ? "AppManagerRequestUtil" : logPrefix) + " : " + method + " " + path + " answered " + code + " : " + text);//No I18N
					return null;
				}
				return text;
			}
		}
		catch (Exception e)
		{
			APMPluginLogger.error(1, (logPrefix == null ? "AppManagerRequestUtil" : logPrefix) + " : " + method + " " + path + " failed", e);//No I18N
			return null;
		}
		finally
		{
			if (con != null)
			{
				con.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws Exception
	{
		if (in == null)
		{
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String form(Properties props)
	{
		StringBuilder sb = new StringBuilder();
		for (String key : props.stringPropertyNames())
		{
			if (sb.length() > 0)
			{
				sb.append('&');
			}
			sb.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(props.getProperty(key), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/** A call of the plug-in's API: GET with the query, or the body sent with the method. */
	public static String getAPIResponse(String api, String params, String method)
	{
		boolean get = "GET".equalsIgnoreCase(method);//No I18N
		return request("localhost", get ? api + (params == null ? "" : params) : api, get ? null : params, method, null, null);//No I18N
	}

	/** A call made for a user of the plug-in, on the given host. */
	public static String getAPIResponseUsingUserToken(String api, String data, String method, String userName, String host, String logPrefix)
	{
		boolean get = "GET".equalsIgnoreCase(method);//No I18N
		return request(host, get ? api + (data == null ? "" : data) : api, get ? null : data, method, userName, logPrefix);
	}

	public static String getApplicationsMonitorTypeDetails(String query, String userName)
	{
		return request("localhost", JSON_API + "ListMonitorTypes" + query, null, "GET", userName, null);//No I18N
	}

	public static String getApplicationsMonitorGroups(String query, String userName)
	{
		return request("localhost", JSON_API + "ListMonitorGroups" + query, null, "GET", userName, null);//No I18N
	}

	public static String getApplicationsMonitorGroupDetails(String query, String userName)
	{
		return request("localhost", JSON_API + "GetMonitorGroupDetails" + query, null, "GET", userName, null);//No I18N
	}

	public static String getApplicationsMonitorsListDetails(String query, String userName)
	{
		return request("localhost", JSON_API + "ListMonitor" + query, null, "GET", userName, null);//No I18N
	}

	public static String getV3ApplicationsMonitorsListDetails(String query, String userName)
	{
		return request("localhost", "/api/v3/monitors" + query, null, "GET", userName, null);//No I18N
	}

	public static String getAPMMonitors(String query, String userName)
	{
		return request("localhost", "/api/v3/monitors" + query, null, "GET", userName, null);//No I18N
	}

	/** Every RESOURCEID value in the JSON text. */
	static List<String> resourceIds(String json)
	{
		List<String> ids = new ArrayList<String>();
		if (json == null || json.isEmpty() || "unauthorized".equals(json))//No I18N
		{
			return ids;
		}
		collect(json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json), ids);
		return ids;
	}

	private static void collect(Object node, List<String> ids)
	{
		if (node instanceof JSONObject)
		{
			JSONObject o = (JSONObject) node;
			for (String key : o.keySet())
			{
				if ("RESOURCEID".equalsIgnoreCase(key))//No I18N
				{
					ids.add(String.valueOf(o.get(key)));
				}
				else
				{
					collect(o.get(key), ids);
				}
			}
		}
		else if (node instanceof JSONArray)
		{
			JSONArray a = (JSONArray) node;
			for (int i = 0; i < a.length(); i++)
			{
				collect(a.get(i), ids);
			}
		}
	}

	/** The user's monitors of a category (monitor type), named as their topology objects: APM_ + resource id. */
	public static List<String> getCategoryMonitors(String category, String userName)
	{
		List<String> names = new ArrayList<String>();
		for (String id : resourceIds(getApplicationsMonitorsListDetails("?type=" + URLEncoder.encode(category, StandardCharsets.UTF_8), userName)))//No I18N
		{
			names.add("APM_" + id);//No I18N
		}
		return names;
	}

	/** Number of the user's monitors, or of their container monitors only. */
	public static int getAPMMonitorsCountFromAPMServer(String userName, boolean containersOnly)
	{
		return resourceIds(getApplicationsMonitorsListDetails(containersOnly ? "?type=Container" : "?type=all", userName)).size();//No I18N
	}

	/** Adds the user to the plug-in, or changes it (username, role, mailid). */
	public static String addModifyUserDetails(Properties userProps)
	{
		return addModifyUserDetails(userProps, false);
	}

	/** With isUpdate the user exists already in the plug-in and is changed. */
	public static String addModifyUserDetails(Properties userProps, boolean isUpdate)
	{
		return request("localhost", JSON_API + (isUpdate ? "UpdateUser" : "AddUser"), form(userProps), "POST", null, null);//No I18N
	}

	/** Deletes the users from the plug-in; with deleteDomainUsers they are domain users. */
	public static String deleteUser(String[] userNames, boolean deleteDomainUsers)
	{
		Properties p = new Properties();
		p.setProperty("username", String.join(",", userNames));//No I18N
		p.setProperty("isDomainUser", String.valueOf(deleteDomainUsers));//No I18N
		return request("localhost", JSON_API + "DeleteUser", form(p), "POST", null, null);//No I18N
	}

	/** Gives the plug-in the mail server settings of this server (the MailServerSettings rows). */
	public static String pushMailServerConfigurations(boolean isDelete)
	{
		try
		{
			JSONArray servers = new JSONArray();
			if (!isDelete)
			{
				DataObject dobj = DataAccess.get("MailServerSettings", (com.adventnet.ds.query.Criteria) null);//No I18N
				if (dobj != null && !dobj.isEmpty())
				{
					Iterator it = dobj.getRows("MailServerSettings");//No I18N
					while (it.hasNext())
					{
						Row row = (Row) it.next();
						JSONObject server = new JSONObject();
						for (Object column : row.getColumns())
						{
							Object value = row.get((String) column);
							if (value != null)
							{
								server.put((String) column, value);
							}
						}
						servers.put(server);
					}
				}
			}
			return request("localhost", JSON_API + "MailServerSettings", new JSONObject().put("mailservers", servers).toString(), isDelete ? "DELETE" : "POST", null, null);//No I18N
		}
		catch (Exception e)
		{
			APMPluginLogger.error(1, "AppManagerRequestUtil : pushMailServerConfigurations failed", e);//No I18N
			return null;
		}
	}

	/** Tells the plug-in that the SMS server settings of the type changed, for it to take them. */
	public static String pushSmsServerConfiguration(String smsType)
	{
		Properties p = new Properties();
		p.setProperty("smsType", smsType);//No I18N
		return request("localhost", JSON_API + "SmsServerSettings", form(p), "POST", null, null);//No I18N
	}

	public static String deleteSmsServer(String smsType)
	{
		Properties p = new Properties();
		p.setProperty("smsType", smsType);//No I18N
		return request("localhost", JSON_API + "SmsServerSettings?smsType=" + URLEncoder.encode(smsType, StandardCharsets.UTF_8), null, "DELETE", null, null);//No I18N
	}

	/** The user's language in the plug-in's web client. */
	public static String updateAPMClientSettings(String lang, String userName)
	{
		Properties p = new Properties();
		p.setProperty("language", lang);//No I18N
		return request("localhost", JSON_API + "UpdateClientSettings", form(p), "POST", userName, null);//No I18N
	}

	/** The name of this probe in the plug-in (its managed server name). */
	public static String syncProbeName(String probeName)
	{
		Properties p = new Properties();
		p.setProperty("displayName", probeName);//No I18N
		return request("localhost", JSON_API + "UpdateManagedServerName", form(p), "POST", null, null);//No I18N
	}

	/**
	 * Per managed server of the plug-in (MAS_NAME, MAS_RANGE, MAS_STATE, SERVERS_COUNT, ...), the
	 * monitors counted against the licence; empty when the plug-in gives nothing.
	 */
	public static JSONArray getProbeVsLicenseCountForSAMBundleFromAPM(HttpServletRequest request)
	{
		String userName = request == null ? null : (String) request.getAttribute("userName");//No I18N
		String json = request("localhost", JSON_API + "GetManagedServerLicenseUsage", null, "GET", userName, null);//No I18N
		if (json == null || json.isEmpty() || "unauthorized".equals(json))//No I18N
		{
			return new JSONArray();
		}
		Object parsed = json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json).opt("data");//No I18N
		return parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray();
	}
}
