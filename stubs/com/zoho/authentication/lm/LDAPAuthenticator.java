// Stand-in for the platform's LDAP authenticator (com.zoho.authentication.lm.LDAPAuthenticator): authenticate binds the
// user at the domain controller with getBindRequest (name@domain, as Active Directory takes it); after a user has been
// bound, postAuthValidation decides whether the login stands; by default it does.
package com.zoho.authentication.lm;

import com.adventnet.authentication.util.AuthDBUtil;
import com.unboundid.ldap.sdk.BindRequest;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

public class LDAPAuthenticator {
	private static final Logger LOGGER = Logger.getLogger(LDAPAuthenticator.class.getName());

	/** The login being authenticated: its name, its domain, the service and request it came with. */
	protected String loginName;
	protected String domainName;
	protected String serviceName;
	protected javax.servlet.http.HttpServletRequest request;
	/** The account of the login once it is known (AuthDBUtil.getAccountDO). */
	protected com.adventnet.persistence.DataObject accountDO;

	/**
	 * Whether the login signs in: the bind at dc:port (over TLS when sslSocketFactory is given) succeeds and
	 * postAuthValidation accepts it. An empty password (an anonymous bind, which proves nothing) is refused.
	 */
	public boolean authenticate(String dc, int port, SSLSocketFactory sslSocketFactory, String loginName, String domainName, String serviceName,
			String password, javax.servlet.http.HttpServletRequest request) {
		this.loginName = loginName;
		this.domainName = domainName;
		this.serviceName = serviceName;
		this.request = request;
		if (password == null || password.isEmpty()) {
			return false;
		}
		try (LDAPConnection connection = new LDAPConnection(sslSocketFactory, dc, port)) {
			if (connection.bind(getBindRequest(dc, domainName, loginName, password, connection, sslSocketFactory)).getResultCode() != ResultCode.SUCCESS) {
				return false;
			}
			accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, domainName);
			return postAuthValidation(connection, dc, domainName, loginName, password, sslSocketFactory);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "LDAP sign-in of " + loginName + "@" + domainName + " at " + dc + ":" + port + " refused: " + e);
			return false;
		}
	}

	protected BindRequest getBindRequest(String dc, String domain, String userName, String password, LDAPConnection ldapConnection,
			SSLSocketFactory sslSocketFactory) throws LDAPException {
		return new SimpleBindRequest(userName + "@" + domain, password);
	}

	protected boolean postAuthValidation(LDAPConnection ldapConnection, String dc, String domain, String userName, String password, SSLSocketFactory sslSocketFactory) {
		return true;
	}
}
