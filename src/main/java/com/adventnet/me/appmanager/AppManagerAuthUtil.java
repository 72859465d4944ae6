package com.adventnet.me.appmanager;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * State of the application-monitoring plug-in as this server sees it: whether it is installed,
 * where its web server listens, its server type and build, and the roles its users have.
 * The plug-in writes its settings to working/conf/plugin.properties of its home
 * (server.type, build.number, webserver.port, webserver.scheme, auth.token).
 */
public class AppManagerAuthUtil
{
	/** The plug-in authenticates its calls with a token (newer plug-ins). */
	public static boolean isAuthTokenBasedAPMPlugin = false;

	/** The user tokens were handed to the plug-in. */
	public static boolean isLoadUserTokenSuccess = false;

	/** A server-type monitor was synced from the plug-in since the start. */
	public static boolean isAPMServerSynced = false;

	/** The plug-in's web server does not answer. */
	public static boolean isAPMDown = false;

	/** NORM (stand-alone), MAS (managed server) or AAM (admin server). */
	public static String apmServerType = "NORM";//No I18N

	public static final String apm_FULLACCESSPRIVILEGE = "FULLACCESS";//No I18N
	public static final String apm_READONLYPRIVILEGE = "READONLY";//No I18N
	public static final String apm_ALLMONITORGROUPS = "ALLMONITORGROUPS";//No I18N

	/** Plug-in API that returns the data of an advanced report. */
	public static final String advReportDataApi = "/AppManager/json/getAdvancedReportData";//No I18N

	private static final AppManagerAuthUtil INSTANCE = new AppManagerAuthUtil();

	public static AppManagerAuthUtil getInstance()
	{
		return INSTANCE;
	}

	public static boolean isAppManagerInstalled()
	{
		return CommonUtil.isAppManagerInstalled();
	}

	static Properties getPluginProperties()
	{
		Properties props = new Properties();
		File conf = new File(CommonUtil.APM_HOME + CommonUtil.FS + "working" + CommonUtil.FS + "conf" + CommonUtil.FS + "plugin.properties");//No I18N
		if (conf.isFile())
		{
			try (InputStream in = new FileInputStream(conf))
			{
				props.load(in);
			}
			catch (Exception e)
			{
				APMPluginLogger.error(1, "AppManagerAuthUtil : cannot read " + conf, e);//No I18N
			}
		}
		return props;
	}

	/** URL of the plug-in's web server on the given host, with the scheme of the plug-in. */
	public static String getURL(String path, String host)
	{
		return getURL(path, host, getPluginProperties().getProperty("webserver.scheme", "https"));//No I18N
	}

	public static String getURL(String path, String host, String scheme)
	{
		String port = getPluginProperties().getProperty("webserver.port", "8443");//No I18N
		return scheme + "://" + host + ":" + port + (path == null ? "" : path);//No I18N
	}

	/** Reads the server type of the plug-in into apmServerType. */
	public void setAPMServerType()
	{
		apmServerType = getPluginProperties().getProperty("server.type", "NORM");//No I18N
	}

	public String getAPMBuildNumber()
	{
		return getPluginProperties().getProperty("build.number", "");//No I18N
	}

	/** The plug-in calls with the token it was given at its install; nothing else passes. */
	public boolean validateAPMAuthToken(String token)
	{
		String expected = getPluginProperties().getProperty("auth.token");//No I18N
		if (token == null || expected == null || expected.isEmpty())
		{
			return false;
		}
		return java.security.MessageDigest.isEqual(expected.getBytes(java.nio.charset.StandardCharsets.UTF_8), token.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/**
	 * Plug-in role of each user (user id to ADMIN or USERS), from APMUserRoleMapping: full
	 * access is ADMIN, read only is USERS.
	 */
	public static Map getAPMUserRole() throws Exception
	{
		Map roles = new HashMap();
		DataObject mapping = DataAccess.get("APMUserRoleMapping", (com.adventnet.ds.query.Criteria) null);//No I18N
		if (mapping == null || mapping.isEmpty())
		{
			return roles;
		}
		DataObject logins = DataAccess.get("AaaLogin", (com.adventnet.ds.query.Criteria) null);//No I18N
		Map loginToUser = new HashMap();
		if (logins != null && !logins.isEmpty())
		{
			Iterator it = logins.getRows("AaaLogin");//No I18N
			while (it.hasNext())
			{
				Row row = (Row) it.next();
				loginToUser.put(row.get("LOGIN_ID"), row.get("USER_ID"));//No I18N
			}
		}
		Iterator it = mapping.getRows("APMUserRoleMapping");//No I18N
		while (it.hasNext())
		{
			Row row = (Row) it.next();
			Object userId = loginToUser.get(row.get("LOGIN_ID"));//No I18N
			if (userId == null)
			{
				continue;
			}
			String privilege = (String) row.get("USER_PRIVILEGE");//No I18N
			roles.put(Long.valueOf(userId.toString()), apm_FULLACCESSPRIVILEGE.equals(privilege) ? "ADMIN" : "USERS");//No I18N
		}
		return roles;
	}
}
