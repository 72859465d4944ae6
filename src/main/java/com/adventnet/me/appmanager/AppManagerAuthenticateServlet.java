/*
 * Authenticates a user for the Application Manager plugin on behalf of a caller on the same
 * machine and answers with a properties body holding isAuthenticationSuccess. A POST must reach
 * the server as localhost on a loopback local address and carry a userName parameter and an
 * authKey header; GET is always refused with 401. The key is checked as a one-time encrypted API
 * token against APMPluginConstants.userTokenMap, or, when isAdAuthenticate is true, as an
 * encrypted password passed to PAM login with the LDAP rule. For API-key checks the result is also
 * pushed to each push-notification session whose HTTP session belongs to the same user.
 */
package com.adventnet.me.appmanager;

import com.adventnet.authentication.PAM;
import com.adventnet.me.appmanager.install.APMPluginConstants;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.server.api.APIServletRequestWrapper;
import com.adventnet.me.opmanager.server.util.MickeyLiteUtil;
import com.calvodex.server.pns.PNSProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.websocket.Session;

import org.json.JSONObject;

public class AppManagerAuthenticateServlet extends HttpServlet
{
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
	{
		res.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorised to access.");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			if(AppManagerAuthUtil.isAppManagerInstalled())
			{
				String serverName = request.getServerName();
				String localHostName = "localhost";
				String localAddr = request.getLocalAddr();
				// The server name, which comes from the request's host, must be exactly localhost
				// and the receiving local address must be loopback; otherwise the answer is 403.
				if(!localHostName.equals(serverName) || localAddr == null || !InetAddress.getByName(localAddr).isLoopbackAddress())
				{
					response.sendError(HttpServletResponse.SC_FORBIDDEN,"Server name is not localhost");
					return;
				}
				Properties prop = new Properties();
				String userName=request.getParameter("userName");
				// If the parameter is absent or anything but true (case-insensitive), API-key
				// authentication is used.
				boolean isAdAuthenticate = request.getParameter("isAdAuthenticate") != null ? Boolean.parseBoolean(request.getParameter("isAdAuthenticate")) : false;
				String apiKey=request.getHeader("authKey");
				Long userId;
				if(userName == null)
				{
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, "userName is missing" );
					return;
				}
				if(apiKey == null)
				{
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, "authKey is missing");
					return;
				}
                                String userNameWithoutDomain = userName;
				String domainName = null;
                                if(userName.indexOf("\\") != -1) {
                                    userNameWithoutDomain = userName.substring(userName.indexOf("\\")+1);
                                    domainName = userName.substring(0, userName.indexOf("\\")).toUpperCase();
                                }
				userId = MickeyLiteUtil.getUserId(userNameWithoutDomain,domainName);
				// When the module is disabled for this user, no check runs and false is returned.
				boolean isAPMModuleEnabled = AppManagerUtil.getInstance().isAPMModuleEnabled(String.valueOf(userId));
				boolean isAuthenticated=false;
				if(isAPMModuleEnabled) {
					APMPluginLogger.minor("AppManagerAuthenticateServlet : isAPMModuleEnabled : "+isAPMModuleEnabled);
					if(isAdAuthenticate){
						// The request is wrapped so that isAdAuthenticate can rewrite its
						// parameters before handing it to PAM.
						request = new APIServletRequestWrapper(request);
                        userNameWithoutDomain = userName.substring(userName.indexOf("\\")+1);
						// A null domain, meaning the name had no backslash, makes isAdAuthenticate
						// return false.
						isAuthenticated = isAdAuthenticate(userNameWithoutDomain, domainName, apiKey, request);
					}else{
						isAuthenticated = handleAuthenticateWithApiKey(apiKey);
					}
					// Only API-key attempts notify the browser sessions of the same user id;
					// sessions without an HTTP session or a userId attribute are skipped.
					if(!isAdAuthenticate){
						for (Session session : PNSProvider.getAllSessions().values()) {
							HttpSession httpSession = (HttpSession) session.getUserProperties().get("httpSession");
							if(httpSession == null || httpSession.getAttribute("userId") == null) {
								continue;
							}
							Long sessuserId  = new Long(String.valueOf(httpSession.getAttribute("userId")));
						
							if(userId.equals(sessuserId)) {
								JSONObject notifObj = new JSONObject();
								JSONObject paramObj = new JSONObject();
								paramObj.put("isAuthenticationSuccess", isAuthenticated);
								notifObj.put("showAPMAuthFailure", paramObj);
						
								PNSProvider.sendToSession(session, notifObj.toString());
							}
						}
					}
				}
				// Properties.store writes a comment header followed by
				// isAuthenticationSuccess=true or false.
				prop.setProperty("isAuthenticationSuccess", String.valueOf(isAuthenticated)); 	
				prop.store(response.getOutputStream(), "AppManagerAuthenticateServlet : authentication details"); 	
			} else {
				response.sendError(HttpServletResponse.SC_FORBIDDEN,"AppManager Plugin is not installed");
			}
		} 
		catch(Exception e)
		{
			APMPluginLogger.error(1, "AppManagerAuthenticateServlet : doPost : Exception occurred while authenticating : ",e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "An unexpected error occurred." );
		}
	}

	/**
	 * The decrypted key must split on underscores into exactly two parts, secret and token. The
	 * token is hashed with the fixed salt to find the stored entry. The secret, hashed with that
	 * entry's own salt, must equal the stored key, and the current time must not be past expTime.
	 * Once the split gives two parts, the finally block removes the entry whatever the result, so
	 * each token serves one attempt.
	 */
	public boolean handleAuthenticateWithApiKey(String apiKey) {
		boolean isAuthenticated  = false;
		String decAPI = ITOMSecurityUtil.getInstance().decrypt("APM_PLUGIN", apiKey);
		String[] decryptApiKeyUserToken = decAPI.split("_");
		if(decryptApiKeyUserToken.length != 2) {
			return isAuthenticated;
		}
		try {
			String userTokenHash = AppManagerUtil.getInstance().hashWithSHA256(decryptApiKeyUserToken[1],"staticSalt");
			Map<String,Object> userSessionMap = (Map<String,Object>) APMPluginConstants.userTokenMap.get(userTokenHash);
			if(userSessionMap != null && !userSessionMap.isEmpty()) {
				String salt = (String) userSessionMap.get("salt");
				String storedAPIKey = (String) userSessionMap.get("key");
				// A missing expTime throws while unboxing; the exception is logged and false is
				// returned.
				long expiryTime = (Long) userSessionMap.get("expTime");
				long currentTime = System.currentTimeMillis();
				if(salt != null && storedAPIKey != null) {
						String hashedDecryptedApiKey = AppManagerUtil.getInstance().hashWithSHA256(decryptApiKeyUserToken[0], salt);
						if(currentTime <= expiryTime && hashedDecryptedApiKey.equals(storedAPIKey)) {
							isAuthenticated = true;
						}
				}
			}
		} catch(Exception e)
		{
			APMPluginLogger.error(1, "AppManagerAuthenticateServlet : handleAuthenticateWithApiKey : Exception occurred while authenticating via API : ",e);
		}finally {
			APMPluginConstants.userTokenMap.remove(AppManagerUtil.getInstance().hashWithSHA256(decryptApiKeyUserToken[1],"staticSalt"));
		}
		return isAuthenticated;
	}

	/**
	 * pwd is the encrypted password: it is decrypted with the APM_PLUGIN key and passed to
	 * PAM.login with the LDAPAuthenticator rule, and a non-null Subject counts as success. The
	 * request must be an APIServletRequestWrapper because its userName, domainName and
	 * AUTHRULE_NAME parameters are rewritten first.
	 */
	public boolean isAdAuthenticate(String userName, String domainName, String pwd, HttpServletRequest request){
		boolean isAuthenticated = false;
		Subject subObj = null;
		if(userName != null && pwd != null && domainName != null){
			String pwdInPlainText = null;
			char[] decPwd = null;
			try{
				pwdInPlainText = ITOMSecurityUtil.getInstance().decrypt("APM_PLUGIN", pwd);
				decPwd = pwdInPlainText.toCharArray();
				APIServletRequestWrapper requestWarapper = (APIServletRequestWrapper)request;
				requestWarapper.removeParameter("userName");
				requestWarapper.setParameter("userName", userName);
				requestWarapper.setParameter("domainName", domainName);

				requestWarapper.removeParameter("AUTHRULE_NAME");
				requestWarapper.setParameter("AUTHRULE_NAME", "LDAPAuthenticator");
				if(decPwd != null){
					subObj = PAM.login(userName, new String(decPwd), "System", requestWarapper);
				}
				if(subObj != null){
					isAuthenticated = true;
				}
			} catch(Exception e){
				APMPluginLogger.error(1, "AppManagerAuthenticateServlet : isAdAuthenticate : Exception occurred while authenticating via AD : ",e);
			} finally{
				if(pwdInPlainText != null){
					pwdInPlainText = null;
				}
				// The decrypted char copy is zeroed after use; exceptions from decryption, the
				// cast or login are logged and yield false.
				if(decPwd != null){
					Arrays.fill(decPwd, '\0');
				}
			}
		}
		return isAuthenticated;
	}
}
