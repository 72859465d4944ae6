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
			ps.setString(2, domainOrDash(domainName));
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
