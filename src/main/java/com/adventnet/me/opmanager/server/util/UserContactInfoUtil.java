package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The contact details of the users (AaaUserContactInfo: EMAILID, LANDLINE, MOBILE per USER_ID), read
 * and written as properties eId, landLine and mobile. A login is renamed with the property
 * newUserName.
 */
public class UserContactInfoUtil
{
	private static final String[][] KEYS = {{"eId", "EMAILID"}, {"landLine", "LANDLINE"}, {"mobile", "MOBILE"}}; //No I18N

	private static UserContactInfoUtil instance = null;

	private UserContactInfoUtil()
	{
	}

	public static synchronized UserContactInfoUtil getInstance()
	{
		if (instance == null)
		{
			instance = new UserContactInfoUtil();
		}
		return instance;
	}

	/** The contact details of the user of the login; empty when it has none. */
	public Properties getLoginContactDetails(Long loginID) throws Exception
	{
		Properties props = new Properties();
		String sql = "SELECT c.EMAILID, c.LANDLINE, c.MOBILE FROM AaaLogin l JOIN AaaUserContactInfo c ON c.USER_ID = l.USER_ID WHERE l.LOGIN_ID = ?"; //No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql))
		{
			ps.setLong(1, loginID);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					for (int i = 0; i < KEYS.length; i++)
					{
						String value = rs.getString(i + 1);
						if (value != null)
						{
							props.setProperty(KEYS[i][0], value);
						}
					}
				}
			}
		}
		return props;
	}

	/**
	 * Stores the contact details given in the properties for the login of the user in the domain,
	 * and renames the login when newUserName is given.
	 */
	public void modifyLoginDetails(String userName, String domainName, Properties contactProps) throws Exception
	{
		String domain = domainName == null || domainName.isEmpty() ? "-" : domainName.toUpperCase(); //No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection())
		{
			Long userId = null;
			try (PreparedStatement ps = conn.prepareStatement("SELECT USER_ID FROM AaaLogin WHERE NAME = ? AND DOMAINNAME = ?")) //No I18N
			{
				ps.setString(1, userName);
				ps.setString(2, domain);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						userId = rs.getLong(1);
					}
				}
			}
			if (userId == null)
			{
				OpManagerLogger.printLog(1, "UserContactInfoUtil.modifyLoginDetails() :: no login " + userName + " in domain " + domain); //No I18N
				return;
			}
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO AaaUserContactInfo (USER_ID) VALUES (?) ON CONFLICT (USER_ID) DO NOTHING")) //No I18N
			{
				ps.setLong(1, userId);
				ps.executeUpdate();
			}
			for (String[] key : KEYS)
			{
				if (contactProps.containsKey(key[0]))
				{
					try (PreparedStatement ps = conn.prepareStatement("UPDATE AaaUserContactInfo SET " + key[1] + " = ? WHERE USER_ID = ?")) //No I18N
					{
						ps.setString(1, contactProps.getProperty(key[0]));
						ps.setLong(2, userId);
						ps.executeUpdate();
					}
				}
			}
			String newUserName = contactProps.getProperty("newUserName"); //No I18N
			if (newUserName != null && !newUserName.isEmpty())
			{
				try (PreparedStatement ps = conn.prepareStatement("UPDATE AaaLogin SET NAME = ? WHERE USER_ID = ? AND NAME = ?")) //No I18N
				{
					ps.setString(1, newUserName);
					ps.setLong(2, userId);
					ps.setString(3, userName);
					ps.executeUpdate();
				}
			}
		}
	}
}
