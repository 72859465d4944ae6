/*
 * Stores the user password policy as a single PasswordPolicy row: addOrUpdatePasswordPolicy
 * deletes every existing row, then inserts one built from its arguments, so the table keeps only
 * the last policy written.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;

/** The password policy of the users (one row of PasswordPolicy), as the central server sets it for its probes too. */
public class PasswordPolicyUtil
{
	private static final PasswordPolicyUtil INSTANCE = new PasswordPolicyUtil();

	public static PasswordPolicyUtil getInstance()
	{
		return INSTANCE;
	}

	public void addOrUpdatePasswordPolicy(int minLength, int preventReuseFor, boolean isComplexPwd, boolean loginRestriction, String badAttempt, String lockPeriod, boolean loginNameIndependent, boolean showForgotPassword) throws Exception
	{
		// Both counts arrive as text and are parsed before any connection opens, so a non-numeric
		// or null value throws NumberFormatException and leaves the table untouched.
		int badAttemptCount = Integer.parseInt(badAttempt);
		int lockPeriodValue = Integer.parseInt(lockPeriod);
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			// Deleting first is what makes this add-or-update work without a key to match.
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM PasswordPolicy"))//No I18N
			{
				ps.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO PasswordPolicy (MINLENGTH, PREVENTREUSEFOR, COMPLEXPASSWORD, LOGINRESTRICTION, BADATTEMPTS, LOCKPERIOD, LOGINNAMEINDEPENDENT, SHOWFORGOTPASSWORD) VALUES (?,?,?,?,?,?,?,?)"))//No I18N
			{
				ps.setInt(1, minLength);
				ps.setInt(2, preventReuseFor);
				ps.setBoolean(3, isComplexPwd);
				ps.setBoolean(4, loginRestriction);
				ps.setInt(5, badAttemptCount);
				ps.setInt(6, lockPeriodValue);
				ps.setBoolean(7, loginNameIndependent);
				ps.setBoolean(8, showForgotPassword);
				ps.executeUpdate();
			}
		}
	}
}
