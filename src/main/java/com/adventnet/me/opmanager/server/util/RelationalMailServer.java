package com.adventnet.me.opmanager.server.util;

import java.util.Properties;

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
}
