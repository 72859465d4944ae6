package com.calvodex.opmanager.server.adauthentication;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory of LDAPS connections to a domain controller: TLS with the trust store of the
 * server's JVM, so the controller's certificate (or its CA) must be imported there.
 */
public class LDAPSocketFactory
{
	public final SSLSocketFactory socketFactory;

	public LDAPSocketFactory()
	{
		try
		{
			socketFactory = SSLContext.getDefault().getSocketFactory();
		}
		catch (java.security.NoSuchAlgorithmException ex)
		{
			throw new IllegalStateException("No TLS support in this JVM", ex);
		}
	}
}
