package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;

/**
 * Light access to the persistence framework: its Persistence bean, and the ids and names of the
 * logins (AaaLogin: LOGIN_ID, USER_ID, NAME, DOMAINNAME, "-" for no domain).
 */
public class MickeyLiteUtil
{
	/** The Persistence bean of the framework. */
	public static Persistence getPersistence()
	{
		try
		{
			return (Persistence) BeanUtil.lookup("Persistence");//No I18N
		}
		catch (Exception e)
		{
			throw new IllegalStateException("The Persistence bean is not available", e);//No I18N
		}
	}

	private static String domainOrDash(String domain)
	{
		return domain == null || domain.trim().length() == 0 || "NULL".equalsIgnoreCase(domain) ? "-" : domain;//No I18N
	}

	private static Long firstLong(String column, String userName, String domainName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT " + column + " FROM AaaLogin WHERE NAME = ? AND DOMAINNAME = ?"))//No I18N
		{
			ps.setString(1, userName);
			ps.setString(2, domainOrDash(domainName == null ? null : domainName.toUpperCase()));
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "MickeyLiteUtil :: cannot read the login " + userName, e);//No I18N
			return null;
		}
	}

	/** The user id of the login of that name and domain, null when there is none. */
	public static Long getUserId(String userName, String domainName)
	{
		return firstLong("USER_ID", userName, domainName);//No I18N
	}

	/** The login id of the login of that name and domain, -1 when there is none. */
	public static long getLoginId(String userName, String domainName)
	{
		Long id = firstLong("LOGIN_ID", userName, domainName);//No I18N
		return id == null ? -1L : id.longValue();
	}

	/**
	 * Adds the Active Directory domain of the parameters (ActiveDirectoryInfo: "domainName" in
	 * upper case, "domainController", "isSSL", "port"); false when it is there already or cannot
	 * be added.
	 */
	public static boolean addDomainDetails(java.util.Map paramsMap)
	{
		String domainName = String.valueOf(paramsMap.get("domainName")).toUpperCase();//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO ActiveDirectoryInfo (DEFAULTDOMAIN, SERVERNAME, ISSSL, PORT) VALUES (?, ?, ?, ?) ON CONFLICT (DEFAULTDOMAIN) DO NOTHING"))//No I18N
		{
			Object ssl = paramsMap.get("isSSL");//No I18N
			Object port = paramsMap.get("port");//No I18N
			ps.setString(1, domainName);
			ps.setObject(2, paramsMap.get("domainController"));//No I18N
			ps.setBoolean(3, ssl != null && Boolean.parseBoolean(String.valueOf(ssl)));
			ps.setString(4, port == null ? null : String.valueOf(port));
			return ps.executeUpdate() == 1;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "MickeyLiteUtil.addDomainDetails :: cannot add the domain " + domainName, e);//No I18N
			return false;
		}
	}

	/** Deletes the users with everything that is theirs (their logins, accounts, roles, properties). */
	public static void deleteUserDetails(Long[] userIds) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM AaaUser WHERE USER_ID = ?"))//No I18N
		{
			for (Long userId : userIds)
			{
				ps.setLong(1, userId.longValue());
				ps.executeUpdate();
			}
		}
	}

	/**
	 * The rows of a new user account, to be added in one go (AuthUtil.createUserAccount): AaaUser,
	 * its AaaLogin ("userName", "domain" in upper case, "-" for none), AaaAccount and the roles
	 * granted to it: "group" (the role id) and the roles named in "restrictionPrivileges". An
	 * account of "authMeth" domain signs in through its domain, so no local password is kept.
	 */
	public static com.adventnet.persistence.DataObject constructAddUserDO(java.util.Properties props) throws Exception
	{
		String userName = props.getProperty("userName");//No I18N
		String domain = props.getProperty("domain");//No I18N
		if (userName == null || userName.trim().isEmpty())
		{
			throw new IllegalArgumentException("No user name");//No I18N
		}
		if (!"domain".equals(props.getProperty("authMeth")))//No I18N
		{
			throw new UnsupportedOperationException("Only accounts that sign in through their domain are created here");//No I18N
		}
		com.adventnet.persistence.DataObject userDO = new com.adventnet.persistence.WritableDataObject();
		com.adventnet.persistence.Row user = new com.adventnet.persistence.Row("AaaUser");//No I18N
		user.set("FIRST_NAME", userName);//No I18N
		userDO.addRow(user);
		com.adventnet.persistence.Row login = new com.adventnet.persistence.Row("AaaLogin");//No I18N
		login.set("USER_ID", user.get("USER_ID"));//No I18N
		login.set("NAME", userName);//No I18N
		login.set("DOMAINNAME", domainOrDash(domain == null ? null : domain.toUpperCase()));//No I18N
		userDO.addRow(login);
		com.adventnet.persistence.Row account = new com.adventnet.persistence.Row("AaaAccount");//No I18N
		account.set("LOGIN_ID", login.get("LOGIN_ID"));//No I18N
		userDO.addRow(account);
		java.util.Set<Long> roles = new java.util.LinkedHashSet<Long>();
		Object group = props.get("group");//No I18N
		if (group != null)
		{
			roles.add(Long.valueOf(String.valueOf(group)));
		}
		Object restrictions = props.get("restrictionPrivileges");//No I18N
		if (restrictions instanceof java.util.Collection)
		{
			for (Object name : (java.util.Collection) restrictions)
			{
				Long roleId = com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil.getRoleOrPermissionId(String.valueOf(name));
				if (roleId == null)
				{
					throw new IllegalArgumentException("No role " + name);//No I18N
				}
				roles.add(roleId);
			}
		}
		for (Long roleId : roles)
		{
			com.adventnet.persistence.Row role = new com.adventnet.persistence.Row("AaaAuthorizedRole");//No I18N
			role.set("ACCOUNT_ID", account.get("ACCOUNT_ID"));//No I18N
			role.set("ROLE_ID", roleId);//No I18N
			userDO.addRow(role);
		}
		return userDO;
	}

	/** The login name of the user, null when there is no such user. */
	public static String getUserNameById(Long userId)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT NAME FROM AaaLogin WHERE USER_ID = ?"))//No I18N
		{
			ps.setObject(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "MickeyLiteUtil.getUserNameById :: failed for " + userId, e);//No I18N
			return null;
		}
	}
}
