package com.calvodex.opmanager.server.adauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Domain sign-in against an in-process directory on 127.0.0.1 that answers like Active Directory: a user binds as
 * name@domain, and its groups are those of memberOf plus its primary group, found by SID.
 */
public class LDAPAuthenticationUtilTest {

	private static final String BASE = "DC=corp,DC=local";
	private static final String USERS = "CN=users," + BASE;
	private static InMemoryDirectoryServer server;
	private static int port;

	/** The binary SID S-1-5-21-1-2-3-1105 of the user. */
	private static byte[] userSid() {
		// Laid out as a binary SID: revision 1, a count of 5 sub-authorities, a 6-byte big-endian
		// authority whose last byte is 5, then each sub-authority as 4 little-endian bytes, 28
		// bytes in all.
		byte[] sid = new byte[8 + 5 * 4];
		sid[0] = 1;
		sid[1] = 5;
		sid[7] = 5;
		int[] subs = { 21, 1, 2, 3, 1105 };
		for (int i = 0; i < subs.length; i++) {
			for (int k = 0; k < 4; k++) {
				// For 1105, which is 0x451, the four bytes are 0x51, 0x04, 0 and 0.
				sid[8 + i * 4 + k] = (byte) (subs[i] >> (8 * k));
			}
		}
		return sid;
	}

	@BeforeClass
	public static void directory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// With no schema, the server accepts the Active Directory attributes added below without
		// needing definitions for them.
		config.setSchema(null);
		// Port 0 lets the system choose a free port, which is read back into port once the server
		// is listening.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		// Active Directory takes a bind as user@domain: the name is looked up as the userPrincipalName
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws com.unboundid.ldap.sdk.LDAPException {
				SimpleBindRequest bind = request.getRequest();
				// Bind names that do not end in @corp.local, such as full DNs, pass through
				// unchanged.
				if (bind.getBindDN().endsWith("@corp.local")) {
					String user = bind.getBindDN().substring(0, bind.getBindDN().indexOf('@'));
					request.setRequest(new SimpleBindRequest("CN=" + user + "," + USERS, bind.getPassword().getValue()));
				}
			}
		});
		server = new InMemoryDirectoryServer(config);
		server.add(new Entry(BASE, new Attribute("objectClass", "domain"), new Attribute("dc", "corp")));
		server.add(new Entry(USERS, new Attribute("objectClass", "container"), new Attribute("cn", "users")));
		// The primary group is not in memberOf. It is given by primaryGroupID 513, which together
		// with the domain part S-1-5-21-1-2-3 of the user's SID forms S-1-5-21-1-2-3-513, the
		// objectSid of Domain Users.
		server.add(new Entry("CN=alice," + USERS, new Attribute("objectClass", "user"), new Attribute("objectCategory", "person"),
				new Attribute("sAMAccountName", "alice"), new Attribute("userPassword", "s3cret"),
				new Attribute("memberOf", "CN=NetAdmins," + USERS), new Attribute("objectSID", userSid()), new Attribute("primaryGroupID", "513")));
		server.add(new Entry("CN=NetAdmins," + USERS, new Attribute("objectClass", "group"), new Attribute("objectCategory", "group"),
				new Attribute("sAMAccountName", "NetAdmins"), new Attribute("distinguishedName", "CN=NetAdmins," + USERS)));
		server.add(new Entry("CN=Domain Users," + USERS, new Attribute("objectClass", "group"), new Attribute("objectCategory", "group"),
				new Attribute("sAMAccountName", "Domain Users"), new Attribute("objectSid", "S-1-5-21-1-2-3-513"),
				new Attribute("distinguishedName", "CN=Domain Users," + USERS)));
		server.startListening();
		port = server.getListenPort();
	}

	@AfterClass
	public static void stop() {
		// Passing true also closes any client connections that are still open.
		server.shutDown(true);
	}

	@Test
	public void bindCredentialsAreCheckedAgainstTheDomain() throws Exception {
		LDAPAuthenticationUtil util = LDAPAuthenticationUtil.getInstance();
		assertTrue(util.verifyBindCredentials("127.0.0.1", "corp.local", String.valueOf(port), "alice", "s3cret", false));
		// a refused simple bind falls back to Kerberos, which this directory does not offer
		assertFalse(util.verifyBindCredentials("127.0.0.1", "corp.local", String.valueOf(port), "alice", "wrong", false));
	}

	@Test
	public void groupsOfTheUserIncludeThePrimaryGroup() throws Exception {
		try (LDAPConnection connection = new ITOMLDAPAuthenticator().createLdapConnectionForBindUser("127.0.0.1", "corp.local", "alice", "s3cret", port, null)) {
			String[] members = LDAPAuthenticationUtil.getInstance().getMembers("alice", USERS, connection);
			// memberOf gives the NetAdmins DN, and the primary group found by SID follows it,
			// listed by its name "Domain Users".
			assertEquals(Arrays.asList("CN=NetAdmins," + USERS, "Domain Users"), Arrays.asList(members));
		}
		// fetchGroupsFromDomain opens its own connection and returns two groups, with the primary
		// group given by its full DN.
		List<String> groups = LDAPAuthenticationUtil.getInstance().fetchGroupsFromDomain("127.0.0.1", "corp.local", String.valueOf(port), "alice", "s3cret", USERS, false);
		assertEquals(2, groups.size());
		assertTrue(groups.contains("CN=Domain Users," + USERS));
	}
}
