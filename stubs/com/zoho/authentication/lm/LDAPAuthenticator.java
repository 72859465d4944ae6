// Stand-in for the platform's LDAP authenticator (com.zoho.authentication.lm.LDAPAuthenticator): after a
// user has been bound, postAuthValidation decides whether the login stands; by default it does.
package com.zoho.authentication.lm;

import com.unboundid.ldap.sdk.LDAPConnection;

import javax.net.ssl.SSLSocketFactory;

public class LDAPAuthenticator {
	protected boolean postAuthValidation(LDAPConnection ldapConnection, String dc, String domain, String userName, String password, SSLSocketFactory sslSocketFactory) {
		return true;
	}
}
