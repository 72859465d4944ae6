package com.adventnet.me.itom.framework.usermgmnt.tfa;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIError;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.opm.StartupHandlerUtil;

/**
 * One-time passwords asked before sensitive REST API operations (OTP_REQUIRED). The first call
 * without a valid "otp" parameter mails a six-digit password to the user's address
 * (AaaUserContactInfo) through the configured mail server and refuses the call; the call made
 * again with that password within five minutes passes, once.
 */
public class OTPManager
{
	private static final long OTP_VALIDITY = 5 * 60 * 1000L;
	private static final OTPManager INSTANCE = new OTPManager();

	/** user id to {password, expiry time} */
	private final Map<Long, String[]> issued = new ConcurrentHashMap<Long, String[]>();
	private final SecureRandom random = new SecureRandom();

	private OTPManager()
	{
	}

	public static OTPManager getInstance()
	{
		return INSTANCE;
	}

	/** true when the request carries the user's valid one-time password; otherwise mails one and answers 5071. */
	public boolean handleTFA(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Long userId = APIUtil.getInstance().getUserId();
		if (userId == null)
		{
			APIError.authFailed(request, response);
			return false;
		}
		String otp = request.getParameter("otp");//No I18N
		String[] current = issued.get(userId);
		if (otp != null && current != null && Long.parseLong(current[1]) > System.currentTimeMillis() && current[0].equals(otp.trim()) && issued.remove(userId, current))
		{
			return true;
		}
		String email = emailOf(userId);
		Properties mail = StartupHandlerUtil.getInstance().getMailProperties();
		if (email == null || mail == null)
		{
			APIError.sendResponse(request, response, 5072, NmsUtil.GetString("webclient.general.unknownerror"));
			return false;
		}
		String password = String.format("%06d", random.nextInt(1000000));//No I18N
		issued.put(userId, new String[] {password, String.valueOf(System.currentTimeMillis() + OTP_VALIDITY)});
		Properties to = new Properties();
		to.putAll(mail);
		to.setProperty("to", email);//No I18N
		StartupHandlerUtil.getInstance().sendEmail(to, "One-time password", "Your one-time password is " + password + ". It is valid for five minutes.");//No I18N
		APIError.sendResponse(request, response, 5071, "OTP required");//No I18N
		return false;
	}

	private static String emailOf(long userId)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT EMAILID FROM AaaUserContactInfo WHERE USER_ID = ?"))//No I18N
		{
			ps.setLong(1, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				String e = rs.next() ? rs.getString(1) : null;
				return e == null || e.trim().isEmpty() ? null : e.trim();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OTPManager :: cannot read the mail address of " + userId, e);//No I18N
			return null;
		}
	}
}
