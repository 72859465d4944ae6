package com.adventnet.authentication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Principal;
import java.text.MessageFormat;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.authentication.util.AuthUtil;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;

/**
 * Logs a user in with the authenticator that the request names (AUTHRULE_NAME). LDAPAuthenticator
 * binds to the LDAP server of the request's domain (domainName) with the user's name and password;
 * the servers come from conf/ldap_auth.conf under the server home: for a domain D, D.host, D.port
 * (389 by default) and D.bindDN, a pattern of the bind name where {0} is the user and {1} the domain
 * ({0}@{1} by default, as Active Directory takes). A login succeeds only when the bind does and the
 * user has a login of that domain in the server; its credential becomes the current one.
 */
public class PAM
{
	public static final String LDAP_AUTHENTICATOR = "LDAPAuthenticator"; //No I18N
	private static final String LDAP_CONF = "conf" + File.separator + "ldap_auth.conf"; //No I18N

	private PAM()
	{
	}

	public static Subject login(String userName, String password, String serviceName, HttpServletRequest request) throws LoginException
	{
		String authRule = request.getParameter("AUTHRULE_NAME"); //No I18N
		String domainName = request.getParameter("domainName"); //No I18N
		if (!LDAP_AUTHENTICATOR.equals(authRule))
		{
			throw new LoginException("Unknown authenticator " + authRule); //No I18N
		}
		if (userName == null || userName.isEmpty() || password == null || password.isEmpty() || domainName == null || domainName.isEmpty())
		{
			// An empty password would be an anonymous bind, which proves nothing.
			throw new FailedLoginException("User name, password and domain are needed"); //No I18N
		}
		ldapBind(userName, password, domainName);
		Credential credential;
		try
		{
			credential = AuthDBUtil.constructCredential(userName, serviceName, domainName);
		}
		catch (Exception e)
		{
			LoginException le = new LoginException("Cannot read the login of " + userName); //No I18N
			le.initCause(e);
			throw le;
		}
		if (credential == null)
		{
			throw new FailedLoginException("No login " + userName + " in domain " + domainName); //No I18N
		}
		AuthUtil.setUserCredential(credential);
		Subject subject = new Subject();
		subject.getPrincipals().add(new UserPrincipal(userName, domainName));
		subject.getPublicCredentials().add(credential);
		return subject;
	}

	private static void ldapBind(String userName, String password, String domainName) throws LoginException
	{
		Properties conf = new Properties();
		File file = new File(System.getProperty("server.home", "."), LDAP_CONF); //No I18N
		try (InputStream in = new FileInputStream(file))
		{
			conf.load(in);
		}
		catch (Exception e)
		{
			LoginException le = new LoginException("Cannot read the LDAP settings " + file); //No I18N
			le.initCause(e);
			throw le;
		}
		String host = conf.getProperty(domainName + ".host"); //No I18N
		if (host == null)
		{
			throw new LoginException("No LDAP server is set for domain " + domainName); //No I18N
		}
		int port = Integer.parseInt(conf.getProperty(domainName + ".port", "389").trim()); //No I18N
		String bindDN = MessageFormat.format(conf.getProperty(domainName + ".bindDN", "{0}@{1}"), userName, domainName); //No I18N
		try (LDAPConnection conn = new LDAPConnection(host, port))
		{
			conn.bind(bindDN, password);
		}
		catch (LDAPException e)
		{
			FailedLoginException le = new FailedLoginException("LDAP login failed for " + bindDN + " : " + e.getResultCode()); //No I18N
			le.initCause(e);
			throw le;
		}
	}

	/** The user of a login, named user@domain. */
	private static class UserPrincipal implements Principal
	{
		private final String name;

		UserPrincipal(String userName, String domainName)
		{
			this.name = userName + "@" + domainName; //No I18N
		}

		public String getName()
		{
			return name;
		}
	}
}
