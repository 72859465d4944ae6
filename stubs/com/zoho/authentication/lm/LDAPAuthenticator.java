// Stand-in for the platform's LDAP authenticator (com.zoho.authentication.lm.LDAPAuthenticator): after a
// user has been bound, postAuthValidation decides whether the login stands; by default it does.
package com.zoho.authentication.lm;

import com.unboundid.ldap.sdk.LDAPConnection;

import javax.net.ssl.SSLSocketFactory;

public class LDAPAuthenticator {
	/** The login being authenticated: its name, its domain, the service and request it came with. */
	protected String loginName;
	protected String domainName;
	protected String serviceName;
	protected javax.servlet.http.HttpServletRequest request;
	/** The account of the login once it is known (AuthDBUtil.getAccountDO). */
	protected com.adventnet.persistence.DataObject accountDO;

	protected boolean postAuthValidation(LDAPConnection ldapConnection, String dc, String domain, String userName, String password, SSLSocketFactory sslSocketFactory) {
		return true;
	}
}
