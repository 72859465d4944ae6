/*
 * Builds an in-process LDAP directory on the loopback address for AD scan tests and registers it
 * as a domain in ADDomain. The constructor configures the directory, adds a bind interceptor and
 * the entries, then starts listening. It publishes the chosen port in the netutils.ldap.port
 * property and inserts the domain row with the caller's scan status. The port is known only after
 * listening starts, so the property is set afterwards. close undoes both the database row and the
 * server.
 */
package com.adventnet.netutils.fw.util;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import java.net.InetAddress;
import testsupport.TestDb;

/**
 * A domain controller of corp.local on 127.0.0.1 (in-process directory, port in netutils.ldap.port) with two
 * computers and two users, the administrator binding as admin@corp.local; and its ADDomain row.
 */
public final class ADTestDirectory {

	/**
	 * Every entry, and each DN produced by the bind rewrite, sits under this base.
	 */
	public static final String BASE = "DC=corp,DC=local";

	/**
	 * Created and started by the constructor and shut down by close.
	 */
	private InMemoryDirectoryServer server;

	/**
	 * Generated key of the ADDomain row inserted by the constructor. Tests query by it, and close
	 * deletes by it.
	 */
	public long domainId;

	public ADTestDirectory(int scanStatus) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// A null schema turns off schema checking, so entries can carry attributes such as
		// dNSHostName, operatingSystem and sAMAccountName without defining them.
		config.setSchema(null);
		// Port 0 lets the system pick a free port, read back later with getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				SimpleBindRequest bind = request.getRequest();
				if (bind.getBindDN().endsWith("@corp.local")) {
					String user = bind.getBindDN().substring(0, bind.getBindDN().indexOf('@'));
					request.setRequest(new SimpleBindRequest("CN=" + user + ",CN=users," + BASE, bind.getPassword().getValue()));
				}
			}
		});
		server = new InMemoryDirectoryServer(config);
		server.add(new Entry(BASE, new Attribute("objectClass", "domain"), new Attribute("dc", "corp")));
		server.add(new Entry("CN=users," + BASE, new Attribute("objectClass", "container")));
		server.add(new Entry("OU=Computers," + BASE, new Attribute("objectClass", "organizationalUnit")));
		// PC1 has a dNSHostName and SRV1 does not, so the two computers cover both cases.
		server.add(new Entry("CN=PC1,OU=Computers," + BASE, new Attribute("objectClass", "computer"), new Attribute("name", "PC1"),
				new Attribute("dNSHostName", "PC1.corp.local"), new Attribute("operatingSystem", "Windows 10 Pro")));
		server.add(new Entry("CN=SRV1,OU=Computers," + BASE, new Attribute("objectClass", "computer"), new Attribute("name", "SRV1"),
				new Attribute("operatingSystem", "Windows Server 2019")));
		// This userPassword must match the PASSWORD stored in the ADDomain row below, or the bind
		// as the administrator fails.
		server.add(new Entry("CN=admin,CN=users," + BASE, new Attribute("objectClass", "user"), new Attribute("objectCategory", "person"),
				new Attribute("sAMAccountName", "admin"), new Attribute("userPassword", "Adm1n")));
		server.add(new Entry("CN=alice,CN=users," + BASE, new Attribute("objectClass", "user"), new Attribute("objectCategory", "person"),
				new Attribute("sAMAccountName", "alice"), new Attribute("displayName", "Alice A"), new Attribute("mail", "alice@corp.local")));
		server.startListening();
		// Set only after startListening, because the ephemeral port is not assigned before then.
		System.setProperty("netutils.ldap.port", String.valueOf(server.getListenPort()));
		domainId = Long.parseLong(TestDb.rows("INSERT INTO ADDomain (USER_NAME, PASSWORD, DOMAIN_NAME, DOMAIN_CONTROLLER, LAST_SCAN_STATUS_INT)"
				+ " VALUES ('admin', 'Adm1n', 'corp.local', '127.0.0.1', " + scanStatus + ") RETURNING DOMAIN_ID").get(0));
	}

	/** Removes the domain row (its computers and users go with it) and stops the directory. */
	public void close() throws Exception {
		TestDb.sql("DELETE FROM ADDomain WHERE DOMAIN_ID = " + domainId);
		// Passing true also closes any client connections still open.
		server.shutDown(true);
	}
}
