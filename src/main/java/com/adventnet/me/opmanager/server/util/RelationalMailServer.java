package com.adventnet.me.opmanager.server.util;

import java.util.Properties;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

import com.adventnet.nms.util.NmsUtil;

/**
 * The mail servers the notifications are sent through, as the server settings configure them
 * (NmsUtil.mailServerDetailsHash: 1 the primary server; MAIL_SERVER_NAME and the like), and the
 * OAuth profile the mail server signs in with (server setting MAIL_OAUTH_ID).
 */
public class RelationalMailServer
{
	private static final RelationalMailServer INSTANCE = new RelationalMailServer();

	private RelationalMailServer()
	{
	}

	public static RelationalMailServer getInstance()
	{
		return INSTANCE;
	}

	/**
	 * A copy of the settings of the mail server (1 the primary): mailservername, mailserverport,
	 * fromemailid, emailid, ...; null when that server is not configured.
	 */
	public Properties getMailServerSettings(int serverId)
	{
		Object settings = NmsUtil.mailServerDetailsHash.get(Integer.valueOf(serverId));
		if (!(settings instanceof Properties))
		{
			return null;
		}
		Properties copy = new Properties();
		copy.putAll((Properties) settings);
		return copy;
	}

	/** Whether the mail server signs in with the OAuth profile of that id. */
	public boolean isOAuthMapped(long oauthID)
	{
		String mapped = NmsUtil.getParameter("MAIL_OAUTH_ID");//No I18N
		return NmsUtil.mailServerDetailsHash.get(Integer.valueOf(1)) != null && mapped != null && mapped.trim().equals(String.valueOf(oauthID));
	}

	/** Sets the mail server (the secondary one when isSecondary) to the settings given; true when stored. */
	public boolean updateMailServerSettings(Properties mailServerProps, boolean isSecondary)
	{
		if (mailServerProps.getProperty("mailservername") == null)//No I18N
		{
			return false;
		}
		Properties settings = new Properties();
		settings.putAll(mailServerProps);
		NmsUtil.mailServerDetailsHash.put(Integer.valueOf(isSecondary ? 2 : 1), settings);
		return true;
	}

	/** Logs the mail server now used (the settings stay where updateMailServerSettings put them). */
	public void postMailServerConfig(Properties mailServerProps)
	{
		OpManagerLogger.printLog(1, "RelationalMailServer :: mail server " + mailServerProps.getProperty("mailservername") + ":" + mailServerProps.getProperty("mailserverport", "25")//No I18N
				+ ("true".equals(mailServerProps.getProperty("isSettingsSync")) ? " set by the central server" : " set"));//No I18N
	}

	/** Drops the settings of the mail server (2 the secondary); false when it was not configured. */
	public boolean deleteMailServerSettings(int serverId, boolean fromCentral)
	{
		boolean deleted = NmsUtil.mailServerDetailsHash.remove(Integer.valueOf(serverId)) != null;
		OpManagerLogger.printLog(1, "RelationalMailServer :: mail server " + serverId + (deleted ? " deleted" : " was not configured") + (fromCentral ? " (central server)" : ""));//No I18N
		return deleted;
	}

	/** After the secondary mail server is gone, the primary one alone sends. */
	public void postDeleteSecondaryMailServerHandler()
	{
		OpManagerLogger.printLog(1, "RelationalMailServer :: notifications go through the primary mail server only");//No I18N
	}
}
