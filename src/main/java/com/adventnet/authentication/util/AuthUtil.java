package com.adventnet.authentication.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.authentication.Credential;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * The credential the current thread acts with, and lookups of users and roles by name.
 */
public class AuthUtil
{
	private static final Logger LOGGER = Logger.getLogger(AuthUtil.class.getName());
	private static final ThreadLocal<Credential> CREDENTIAL = new ThreadLocal<Credential>();

	public static Credential getUserCredential()
	{
		return CREDENTIAL.get();
	}

	public static void setUserCredential(Credential credential)
	{
		CREDENTIAL.set(credential);
	}

	/** The thread no longer acts for anybody. */
	public static void flushCredentials()
	{
		CREDENTIAL.remove();
	}

	private static Long firstLong(String sql, String param)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, param);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "AuthUtil :: lookup failed for " + param, e);//No I18N
			return null;
		}
	}

	/** The user id of the login name, null when there is none. */
	public static Long getUserId(String loginName)
	{
		return firstLong("SELECT USER_ID FROM AaaLogin WHERE NAME = ?", loginName);//No I18N
	}

	/** The id of the role of that name, null when there is none. */
	public static Long getRoleId(String roleName)
	{
		return firstLong("SELECT ROLE_ID FROM AaaRole WHERE NAME = ?", roleName);//No I18N
	}

	/** Adds the user with the rows of the data object (AaaUser, AaaLogin, AaaAccount, ...). */
	public static DataObject createUserAccount(DataObject userDO) throws Exception
	{
		return DataAccess.add(userDO);
	}
}
