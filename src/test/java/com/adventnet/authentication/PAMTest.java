package com.adventnet.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * An LDAP login binds to the domain's directory server (an in-process one on 127.0.0.1 here) and
 * succeeds only for a user of that domain known to the server, with the right, non-empty password.
 */
public class PAMTest {

	private InMemoryDirectoryServer ldap;
	private String oldHome;

	@Before
	public void setUp() throws Exception {
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getByName("127.0.0.1"), 0, null));
		ldap = new InMemoryDirectoryServer(cfg);
		ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		ldap.add("dn: uid=alice,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice", "cn: Alice", "sn: A", "userPassword: s3cret");
		ldap.add("dn: uid=mallory,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: mallory", "cn: Mallory", "sn: M", "userPassword: pw");
		ldap.startListening();

		Path home = Files.createTempDirectory("pam");
		Files.createDirectories(home.resolve("conf"));
		try (Writer w = new FileWriter(home.resolve("conf").resolve("ldap_auth.conf").toFile())) {
			w.write("example.com.host=127.0.0.1\nexample.com.port=" + ldap.getListenPort() + "\nexample.com.bindDN=uid={0},dc=example,dc=com\n");
		}
		oldHome = System.getProperty("server.home");
		System.setProperty("server.home", home.toString());

		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM AaaUser WHERE USER_ID = 61");
			st.execute("INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (61, 'alice')");
			st.execute("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME, DOMAINNAME) VALUES (61, 61, 'alice', 'example.com')");
		}
	}

	@After
	public void tearDown() throws Exception {
		ldap.shutDown(true);
		AuthUtil.flushCredentials();
		if (oldHome == null) {
			System.clearProperty("server.home");
		} else {
			System.setProperty("server.home", oldHome);
		}
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM AaaUser WHERE USER_ID = 61");
		}
	}

	private static HttpServletRequest request(String domain) {
		Map<String, String> params = new HashMap<>();
		params.put("AUTHRULE_NAME", "LDAPAuthenticator");
		params.put("domainName", domain);
		return (HttpServletRequest) Proxy.newProxyInstance(PAMTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
	}

	private static void assertRefused(String user, String password) throws Exception {
		try {
			PAM.login(user, password, "System", request("example.com"));
			fail("login of " + user + " should fail");
		} catch (FailedLoginException expected) {
		}
	}

	@Test
	public void knownUserWithRightPasswordLogsIn() throws Exception {
		Subject s = PAM.login("alice", "s3cret", "System", request("example.com"));
		assertEquals("alice@example.com", s.getPrincipals().iterator().next().getName());
		assertEquals(Long.valueOf(61), AuthUtil.getUserCredential().getUserId());
	}

	@Test
	public void wrongEmptyOrUnknownIsRefused() throws Exception {
		assertRefused("alice", "wrong");
		// an empty password would be an anonymous bind, which the directory accepts
		assertRefused("alice", "");
		// the directory knows mallory, the server does not
		assertRefused("mallory", "pw");
	}
}
