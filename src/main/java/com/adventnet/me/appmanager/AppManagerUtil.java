package com.adventnet.me.appmanager;

import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.adventnet.me.appmanager.install.APMPluginConstants;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;

/**
 * Helpers of the application-monitoring plug-in integration: hashes of its tokens, the connection
 * to its web server, its availability alarm, the users that may use it.
 */
public class AppManagerUtil
{
	/** Entity of the alarm raised while the plug-in's web server does not answer. */
	static final String APM_DOWN_ENTITY = "APMServer_Reachability";//No I18N

	private static final AppManagerUtil INSTANCE = new AppManagerUtil();

	public static AppManagerUtil getInstance()
	{
		return INSTANCE;
	}

	/** Hex SHA-256 of the salt followed by the value. */
	public String hashWithSHA256(String value, String salt)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-256");//No I18N
			md.update(salt.getBytes(StandardCharsets.UTF_8));
			byte[] digest = md.digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
			{
				sb.append(String.format("%02x", b & 0xff));//No I18N
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** How long a user token handed to the plug-in stays valid (ms). */
	static final long USER_TOKEN_VALIDITY = 5 * 60 * 1000L;

	/**
	 * A one-time key for a call made for a user: "secret_token" encrypted under the plug-in's module
	 * key. The token's entry (APMPluginConstants.userTokenMap) is what AppManagerAuthenticateServlet
	 * checks when the plug-in hands the key back; expired entries are dropped here.
	 */
	public String issueUserToken()
	{
		long now = System.currentTimeMillis();
		APMPluginConstants.userTokenMap.values().removeIf(e -> (Long) ((Map) e).get("expTime") < now);//No I18N
		String secret = UUID.randomUUID().toString().replace("-", "");//No I18N
		String token = UUID.randomUUID().toString().replace("-", "");//No I18N
		String salt = UUID.randomUUID().toString();
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put("salt", salt);//No I18N
		entry.put("key", hashWithSHA256(secret, salt));//No I18N
		entry.put("expTime", now + USER_TOKEN_VALIDITY);//No I18N
		APMPluginConstants.userTokenMap.put(hashWithSHA256(token, "staticSalt"), entry);//No I18N
		ITOMSecurityUtil util = ITOMSecurityUtil.getInstance();
		return util.encryptWithKey(util.getModuleSpecificEARKey("APM_PLUGIN"), secret + "_" + token);//No I18N
	}

	public HttpURLConnection getConnection(URL url) throws Exception
	{
		return (HttpURLConnection) url.openConnection();
	}

	/** Raises (or with the clear severity clears) the alarm of the plug-in's availability. */
	public void updateAlert(int severity)
	{
		Event event = new Event();
		event.setSource("AppManager");//No I18N
		event.setEntity(APM_DOWN_ENTITY);
		event.setCategory("Applications Manager");//No I18N
		event.setSeverity(severity);
		event.setText("Applications Manager plug-in reachability changed");//No I18N
		event.setUserProperty("EVENTTYPE", "APM");//No I18N
		event.setTime(System.currentTimeMillis());
		AppManagerAuthUtil.isAPMDown = severity != com.me.opmanager.extranet.utils.server.NmsWrapperUtil.getSeverityInfo().getClear();
		EventMgr.emgr.addEvent(event);
	}

	/** Clears the alarms of a monitor of the plug-in. */
	public void clearApmAlerts(String name, String source, String userName)
	{
		Event event = new Event();
		event.setSource(source);
		event.setEntity(name);
		event.setCategory("Applications Manager");//No I18N
		event.setSeverity(com.me.opmanager.extranet.utils.server.NmsWrapperUtil.getSeverityInfo().getClear());
		event.setText("Alarm cleared by " + userName);//No I18N
		event.setTime(System.currentTimeMillis());
		EventMgr.emgr.addEvent(event);
	}

	/** Escalation by the plug-in's roles needs a plug-in that authenticates with tokens. */
	public static boolean isAPMEscalationSupported()
	{
		return AppManagerAuthUtil.isAppManagerInstalled() && AppManagerAuthUtil.isAuthTokenBasedAPMPlugin;
	}

	/** The user may use the plug-in when a plug-in role is mapped to one of its logins. */
	public boolean isAPMModuleEnabled(String userId) throws Exception
	{
		if (userId == null || "null".equals(userId))//No I18N
		{
			return false;
		}
		DataObject logins = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Long.valueOf(userId), 0));//No I18N
		if (logins == null || logins.isEmpty())
		{
			return false;
		}
		Object loginId = logins.getFirstValue("AaaLogin", "LOGIN_ID");//No I18N
		DataObject mapping = DataAccess.get("APMUserRoleMapping", new Criteria(Column.getColumn("APMUserRoleMapping", "LOGIN_ID"), loginId, 0));//No I18N
		return mapping != null && !mapping.isEmpty();
	}

	/** The built-in admin user, with or without a domain. */
	public static boolean isAdminNoc(String userName)
	{
		if (userName == null)
		{
			return false;
		}
		String name = userName.indexOf('\\') != -1 ? userName.substring(userName.indexOf('\\') + 1) : userName;
		return "admin".equalsIgnoreCase(name);//No I18N
	}
}
