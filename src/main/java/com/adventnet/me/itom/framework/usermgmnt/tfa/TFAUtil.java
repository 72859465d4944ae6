package com.adventnet.me.itom.framework.usermgmnt.tfa;

import java.util.HashMap;
import java.util.Map;

import com.adventnet.nms.util.NmsUtil;

/**
 * The two-factor authentication settings of the server, kept in the server parameters:
 * TFA_ENABLED ("true" turns it on) and TFA_TYPE, the second factor (EMAIL_OTP, the default, or
 * TOTP_AUTHENTICATOR).
 */
public class TFAUtil
{
	private static final String EMAIL_OTP = "EMAIL_OTP";//No I18N
	private static final String TOTP_AUTHENTICATOR = "TOTP_AUTHENTICATOR";//No I18N

	public static boolean isTFAEnabled()
	{
		return Boolean.parseBoolean(NmsUtil.getParameter("TFA_ENABLED"));//No I18N
	}

	/**
	 * A user just created starts with the server's second factor: while two-factor
	 * authentication is on, it is recorded as the user's (TFA_TYPE property) for its first login
	 * to set up.
	 */
	public static void handleNewUser(long userId) throws Exception
	{
		Object type = getTFAConfig().get("tfaType");//No I18N
		if (type == null)
		{
			return;
		}
		try (java.sql.Connection con = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.PreparedStatement ps = con.prepareStatement("INSERT INTO AaaUserProperty (USER_ID, PROP_NAME, PROP_VALUE) VALUES (?, 'TFA_TYPE', ?) ON CONFLICT (USER_ID, PROP_NAME) DO UPDATE SET PROP_VALUE = EXCLUDED.PROP_VALUE"))//No I18N
		{
			ps.setLong(1, userId);
			ps.setString(2, String.valueOf(type));
			ps.executeUpdate();
		}
	}

	/** isTFAEnabled and tfaType (the second factor, null while two-factor authentication is off). */
	public static Map<String, Object> getTFAConfig()
	{
		Map<String, Object> config = new HashMap<String, Object>();
		boolean enabled = isTFAEnabled();
		config.put("isTFAEnabled", enabled);//No I18N
		String type = NmsUtil.getParameter("TFA_TYPE");//No I18N
		config.put("tfaType", enabled ? (TOTP_AUTHENTICATOR.equals(type) ? TOTP_AUTHENTICATOR : EMAIL_OTP) : null);//No I18N
		return config;
	}
}
