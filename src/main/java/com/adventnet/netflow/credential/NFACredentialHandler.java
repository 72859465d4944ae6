package com.adventnet.netflow.credential;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Looks up the user and role a flow-module request runs for in the user tables (AaaUser,
 * AaaLogin, AaaAccount, AaaAuthorizedRole, AaaRole), and keeps which flow devices a user who is
 * no administrator may see (NFA_UserAuthConfig: USER_ID, DEVICE_TYPE, DEVICE_ID; the types are
 * INTERFACE, BUSINESSVIEW, IPGROUP, AP and SSID).
 */
public class NFACredentialHandler
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
	private static final NFACredentialHandler INSTANCE = new NFACredentialHandler();
	private static final String QUERY = "select AaaLogin.USER_ID, AaaLogin.NAME, AaaRole.NAME from AaaLogin"
		+ " join AaaAccount on AaaAccount.LOGIN_ID = AaaLogin.LOGIN_ID"
		+ " left join AaaAuthorizedRole on AaaAuthorizedRole.ACCOUNT_ID = AaaAccount.ACCOUNT_ID"
		+ " left join AaaRole on AaaRole.ROLE_ID = AaaAuthorizedRole.ROLE_ID where ";

	public static NFACredentialHandler getInstance()
	{
		return INSTANCE;
	}

	/** The user of this user id with the role; null for an unknown user or one without a role. */
	public NFACredentialBean getUserGroupRole(Long userId)
	{
		return lookup(QUERY + "AaaLogin.USER_ID = ?", userId);
	}

	/** The user of this login name with the role; null for an unknown user or one without a role. */
	public NFACredentialBean getUserGroupRole(String loginName)
	{
		return lookup(QUERY + "AaaLogin.NAME = ?", loginName);
	}

	/**
	 * Stores the devices the user may see: an administrator sees every device and gets no rows;
	 * a null list gives none of that type.
	 */
	public void addNFAAuthConfig(Long userId, Boolean isAdmin, Long[] interfaces, Long[] businessViews, Long[] ipGroups, Long[] aps, Long[] ssids) throws SQLException
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			insertAuthConfig(con, userId, isAdmin, interfaces, businessViews, ipGroups, aps, ssids);
		}
	}

	/** Replaces the devices the user may see (see addNFAAuthConfig), in one transaction. */
	public void updateNFAAuthConfig(Long userId, Boolean isAdmin, Long[] interfaces, Long[] businessViews, Long[] ipGroups, Long[] aps, Long[] ssids) throws SQLException
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			boolean auto = con.getAutoCommit();
			con.setAutoCommit(false);
			try
			{
				try (PreparedStatement ps = con.prepareStatement("delete from NFA_UserAuthConfig where USER_ID = ?"))
				{
					ps.setLong(1, userId);
					ps.executeUpdate();
				}
				insertAuthConfig(con, userId, isAdmin, interfaces, businessViews, ipGroups, aps, ssids);
				con.commit();
			}
			catch (SQLException e)
			{
				con.rollback();
				throw e;
			}
			finally
			{
				con.setAutoCommit(auto);
			}
		}
	}

	private void insertAuthConfig(Connection con, Long userId, Boolean isAdmin, Long[] interfaces, Long[] businessViews, Long[] ipGroups, Long[] aps, Long[] ssids) throws SQLException
	{
		if (Boolean.TRUE.equals(isAdmin))
		{
			return;
		}
		String[] types = {"INTERFACE", "BUSINESSVIEW", "IPGROUP", "AP", "SSID"};
		Long[][] lists = {interfaces, businessViews, ipGroups, aps, ssids};
		try (PreparedStatement ps = con.prepareStatement("insert into NFA_UserAuthConfig (USER_ID, DEVICE_TYPE, DEVICE_ID) values (?, ?, ?)"))
		{
			for (int t = 0; t < types.length; t++)
			{
				if (lists[t] == null)
				{
					continue;
				}
				for (Long id : lists[t])
				{
					ps.setLong(1, userId);
					ps.setString(2, types[t]);
					ps.setLong(3, id);
					ps.addBatch();
				}
			}
			ps.executeBatch();
		}
	}

	/**
	 * A user holding several roles counts as Administrator if one of them is, else as OPERATOR
	 * if one of them is, else by the first role read.
	 */
	private NFACredentialBean lookup(String sql, Object key)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
			PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setObject(1, key);
			Long userId = null;
			String login = null;
			String role = null;
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					userId = rs.getLong(1);
					login = rs.getString(2);
					String r = rs.getString(3);
					if (r == null)
					{
						continue;
					}
					if (role == null || "Administrator".equals(r) || ("OPERATOR".equals(r) && !"Administrator".equals(role)))
					{
						role = r;
					}
				}
			}
			return (userId == null || role == null) ? null : new NFACredentialBean(userId, login, role);
		}
		catch (SQLException e)
		{
			LOGGER.log(Level.WARNING, "could not read the user " + key, e);
			return null;
		}
	}
}
