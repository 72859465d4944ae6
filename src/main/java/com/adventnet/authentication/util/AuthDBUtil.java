package com.adventnet.authentication.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.authentication.Credential;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Reads the accounts of the users (AaaLogin: LOGIN_ID, USER_ID, NAME, DOMAINNAME; AaaAccount:
 * ACCOUNT_ID, LOGIN_ID). A login without a domain has "-" as its domain.
 */
public class AuthDBUtil
{
	private static String domainOrDash(String domain)
	{
		return domain == null || domain.trim().length() == 0 || "NULL".equalsIgnoreCase(domain) ? "-" : domain.toUpperCase();//No I18N
	}

	/** The credential of the login of that name and domain, null when there is no such login. */
	public static Credential constructCredential(String loginName, String serviceName, String domainName) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT USER_ID, LOGIN_ID FROM AaaLogin WHERE NAME = ? AND DOMAINNAME = ?"))//No I18N
		{
			ps.setString(1, loginName);
			ps.setString(2, domainOrDash(domainName));
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? new Credential(rs.getLong(1), rs.getLong(2), loginName, serviceName, domainName) : null;
			}
		}
	}

	/** The account rows of the login of that name and domain. */
	public static DataObject getAccountDO(String loginName, String serviceName, String domainName) throws Exception
	{
		Long loginId = null;
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = ? AND DOMAINNAME = ?"))//No I18N
		{
			ps.setString(1, loginName);
			ps.setString(2, domainOrDash(domainName));
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					loginId = rs.getLong(1);
				}
			}
		}
		return DataAccess.get("AaaAccount", new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), loginId == null ? Long.valueOf(-1L) : loginId, 0));//No I18N
	}
}
