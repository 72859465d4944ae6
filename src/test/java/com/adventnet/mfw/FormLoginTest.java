package com.adventnet.mfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.ServerRun;
import testsupport.TestDb;

/**
 * Signs in through the form login of the web server that the start builds (Starter main in a JVM of its own): the
 * shipped super administrator with the README's name and password, and a user of an Active Directory domain bound at an
 * in-process directory on 127.0.0.1. A signed-in session lists the alarms; a refused sign-in gets no session. An event
 * that the session adds for a source that is no device is notified once by a recurring profile, and not again.
 */
public class FormLoginTest {

	/**
	 * A class rule, so the folder outlives every test: the single server started in start keeps
	 * its home there until stop.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Subquery text that picks the shipped admin's USER_ID, spliced into cleanUp's deletes so the
	 * admin's API keys and REST access property are removed without knowing the id.
	 */
	private static final String ADMIN = "(SELECT USER_ID FROM AaaLogin WHERE NAME = 'admin' AND DOMAINNAME = '-')";
	private static InMemoryDirectoryServer directory;
	private static ServerRun server;
	private static String base;
	private static HttpServer hook;
	/**
	 * Request bodies taken in by the webhook receiver, added on its handler thread and taken by
	 * the event test with timed polls; the queue is unbounded, so an add never fails for lack of
	 * room.
	 */
	private static final BlockingQueue<String> hooked = new LinkedBlockingQueue<>();

	/**
	 * Runs in start before any insert and again in stop; besides the seeded rows it removes the
	 * alarm and event that the addEvent test makes for signin-ext, so a run that ended early
	 * leaves nothing to collide with the fixed IDs.
	 */
	private static void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM Alert WHERE ID IN (963201, 963202)", "DELETE FROM AaaUser WHERE FIRST_NAME = 'signin-scoped'",
				"DELETE FROM LOGICALGROUPTODEVICE WHERE GROUPID = 963201", "DELETE FROM UserToLogicalGroup WHERE GROUPID = 963201", "DELETE FROM ManagedObject WHERE MOID IN (963201, 963202)", "DELETE FROM ActiveDirectoryInfo WHERE DEFAULTDOMAIN = 'SIGNIN.LOCAL'",
				"DELETE FROM AaaUser WHERE USER_ID IN (SELECT USER_ID FROM AaaLogin WHERE DOMAINNAME = 'SIGNIN.LOCAL')",
				"DELETE FROM ApiKey WHERE APIKEYID IN (SELECT APIKEYID FROM ApiKeyToUserMap WHERE USERID = " + ADMIN + ")",
				"DELETE FROM AaaUserProperty WHERE PROP_NAME = 'IS_REST_API_ACCESS_ALLOWED' AND USER_ID = " + ADMIN,
				"DELETE FROM Alert WHERE SOURCE = 'signin-ext'", "DELETE FROM Event WHERE SOURCE = 'signin-ext'", "DELETE FROM ProfileAssociation WHERE PROFILEID = 963201",
				"DELETE FROM ProfileCriteria WHERE CRITERIAID = 963201", "DELETE FROM NPWebHookMapping WHERE PROFILEID = 963201",
				"DELETE FROM NotificationProfile WHERE PROFILEID = 963201", "DELETE FROM WebhookProps WHERE WEBHOOKID = 963201", "DELETE FROM WebhookSettings WHERE ID = 963201");
	}

	@BeforeClass
	public static void start() throws Exception {
		// a directory that answers like Active Directory: a user binds as name@domain
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("DC=signin,DC=local");
		// Without a schema the in-memory directory accepts the objectClass user entries and their
		// userPassword attribute as given.
		config.setSchema(null);
		// Port 0 lets the system choose a free port; getListenPort reads the chosen one after
		// startListening.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				String dn = request.getRequest().getBindDN();
				if (dn.toUpperCase().endsWith("@SIGNIN.LOCAL")) {
					request.setRequest(new SimpleBindRequest("CN=" + dn.substring(0, dn.indexOf('@')) + ",DC=signin,DC=local",
							request.getRequest().getPassword().getValue()));
				}
			}
		});
		directory = new InMemoryDirectoryServer(config);
		directory.add(new Entry("DC=signin,DC=local", new Attribute("objectClass", "domain"), new Attribute("dc", "signin")));
		// dora has both an entry and a seeded login; erin has only an entry, so her bind succeeds
		// but the server holds no login for her.
		directory.add(new Entry("CN=dora,DC=signin,DC=local", new Attribute("objectClass", "user"), new Attribute("userPassword", "dora-pw")));
		directory.add(new Entry("CN=erin,DC=signin,DC=local", new Attribute("objectClass", "user"), new Attribute("userPassword", "erin-pw")));
		// Must listen before the seeding below, which writes the chosen port into
		// ActiveDirectoryInfo.
		directory.startListening();

		// a fresh start: the shipped super administrator has no API key yet; one alarm; the domain and its user dora
		cleanUp();
		// Each WITH chain runs as one statement: RETURNING passes the generated USER_ID and
		// LOGIN_ID to the next insert, and the account takes the System service's id.
		TestDb.sql("INSERT INTO Alert (ID, ENTITY, SOURCE, CATEGORY, SEVERITY, MMESSAGE, MODTIME) VALUES (963201, 'signin-d1_a', 'signin-d1', 'signinCat', 1, 'signin alarm', 1700000000000)",
				"INSERT INTO ActiveDirectoryInfo (DEFAULTDOMAIN, SERVERNAME, PORT) VALUES ('SIGNIN.LOCAL', '127.0.0.1', '" + directory.getListenPort() + "')",
				"WITH u AS (INSERT INTO AaaUser (FIRST_NAME) VALUES ('dora') RETURNING USER_ID),"
						+ " l AS (INSERT INTO AaaLogin (USER_ID, NAME, DOMAINNAME) SELECT USER_ID, 'dora', 'SIGNIN.LOCAL' FROM u RETURNING LOGIN_ID)"
						+ " INSERT INTO AaaAccount (LOGIN_ID, SERVICE_ID, CREATEDTIME) SELECT LOGIN_ID, (SELECT SERVICE_ID FROM AaaService WHERE NAME = 'System'), 0 FROM l");
		// a second local user (password admin) scoped to a device group that holds signin-d1 but not signin-d2, as no joined path makes one
		TestDb.sql("INSERT INTO Alert (ID, ENTITY, SOURCE, CATEGORY, SEVERITY, MMESSAGE, MODTIME) VALUES (963202, 'signin-d2_a', 'signin-d2', 'signinCat', 1, 'other alarm', 1700000000000)",
				"INSERT INTO ManagedObject (MOID, NAME, TYPE) VALUES (963201, 'signin-d1', 'Node'), (963202, 'signin-d2', 'Node')",
				"INSERT INTO AaaRole (NAME) SELECT 'devGroupRestricted' WHERE NOT EXISTS (SELECT 1 FROM AaaRole WHERE NAME = 'devGroupRestricted')",
				"WITH u AS (INSERT INTO AaaUser (FIRST_NAME) VALUES ('signin-scoped') RETURNING USER_ID),"
						+ " l AS (INSERT INTO AaaLogin (USER_ID, NAME) SELECT USER_ID, 'scoped' FROM u RETURNING LOGIN_ID),"
						+ " g AS (INSERT INTO UserToLogicalGroup (LOGIN_ID, GROUPID) SELECT LOGIN_ID, 963201 FROM l),"
						+ " a AS (INSERT INTO AaaAccount (LOGIN_ID, SERVICE_ID, CREATEDTIME) SELECT LOGIN_ID, (SELECT SERVICE_ID FROM AaaService WHERE NAME = 'System'), 0 FROM l RETURNING ACCOUNT_ID),"
						+ " r AS (INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) SELECT ACCOUNT_ID, (SELECT MIN(ROLE_ID) FROM AaaRole WHERE NAME = 'devGroupRestricted') FROM a),"
						+ " p AS (INSERT INTO AaaPassword (PASSWORD_ID, PASSWORD, SALT, ALGORITHM) SELECT (SELECT MAX(PASSWORD_ID) + 1 FROM AaaPassword),"
						+ " '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918', '', 'SHA-256' RETURNING PASSWORD_ID)"
						+ " INSERT INTO AaaAccPassword (ACCOUNT_ID, PASSWORD_ID) SELECT ACCOUNT_ID, PASSWORD_ID FROM a, p",
				"INSERT INTO LOGICALGROUPTODEVICE (GROUPID, MOID) VALUES (963201, 963201)");

		// a webhook profile: every trouble alarm of the code SigninRecur on any device, again every second while it lasts
		hook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records each posted body as UTF-8 text; with the profile's raw body set to $entity, a
		// notification arrives as the alarm's entity name.
		hook.createContext("/signinHook", ex -> {
			hooked.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Length -1 answers 200 with no body, and close then ends the exchange so the server's
			// webhook call completes.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		hook.start();
		// The URL takes the port that create already bound; TRIGGERINTERVAL 1000 is the one-second
		// recurrence, and severity 3 with code SigninRecur is what the event test posts.
		TestDb.sql("INSERT INTO WebhookSettings (ID, URL, METHODTYPE, USERAGENT, TIMEOUT) VALUES (963201, 'http://127.0.0.1:" + hook.getAddress().getPort() + "/signinHook', 'POST', '', 10)",
				"INSERT INTO WebhookProps (WEBHOOKID, TYPE, NAME, VALUE) VALUES (963201, 'raw', 'body', '$entity')",
				"INSERT INTO NotificationProfile (PROFILEID, PROFILENAME, ACTIONNAME, CLASSNAME, ENABLED) VALUES (963201, 'signin-hook', 'Webhook', 'com.adventnet.me.opmanager.server.eventdb.WebhookAction', TRUE)",
				"INSERT INTO NPWebHookMapping (PROFILEID, WEBHOOKID) VALUES (963201, 963201)",
				"INSERT INTO ProfileCriteria (CRITERIAID, CRITERIANAME, ALARMCODES, SEVERITIES, TRIGGERINTERVAL) VALUES (963201, 'GLOBAL', 'SigninRecur', '3', 1000)",
				"INSERT INTO ProfileAssociation (PROFILEID, CRITERIAID) VALUES (963201, 963201)");

		File home = tmp.newFolder("home");
		// the built resources' database settings and the API's texts
		for (String f : new String[] {"conf/database_params.conf", "html/EnglishToNative_en_US.properties"}) {
			// mkdir makes one level only, which is enough because conf and html sit directly under
			// home.
			new File(home, f).getParentFile().mkdir();
			try (InputStream in = FormLoginTest.class.getClassLoader().getResourceAsStream(f)) {
				Files.copy(in, new File(home, f).toPath());
			}
		}
		server = new ServerRun(home, null);
		// awaitLine waits up to 150 seconds for the line; isAlive then tells a started server from
		// one that exited, with its output in the failure message.
		String output = server.awaitLine("APICache loaded for users", 150000);
		assertTrue("server did not start:\n" + output, server.process.isAlive());
		// Every helper builds its URLs from base, so start has to finish before any test, which
		// BeforeClass ensures.
		base = "http://127.0.0.1:" + server.httpPort;
	}

	@AfterClass
	public static void stop() throws Exception {
		// Each part is null-checked because start can fail before creating it. destroy asks the
		// process to end, waitFor gives it 30 seconds, and destroyForcibly kills it if it is still
		// running.
		if (server != null) {
			server.process.destroy();
			server.process.waitFor(30, TimeUnit.SECONDS);
			server.process.destroyForcibly();
		}
		if (directory != null) {
			directory.shutDown(true);
		}
		if (hook != null) {
			hook.stop(0);
		}
		// Runs only after the server process is told to end.
		cleanUp();
	}

	/** The session cookie of the sign-in, null when it is refused (then the answer is 401). */
	private static String signIn(String form) throws Exception {
		// Redirects stay off so a successful sign-in shows its 302 instead of the page it points
		// to. The expected code follows the cookie: with Set-Cookie the answer must be 302,
		// without it 401. The part kept is everything before the first ';', so name=value; Path=/
		// gives name=value, ready for a Cookie header.
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/j_security_check").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String cookie = c.getHeaderField("Set-Cookie");
		assertEquals(cookie == null ? 401 : 302, c.getResponseCode());
		return cookie == null ? null : cookie.substring(0, cookie.indexOf(';'));
	}

	/**
	 * getInputStream throws for codes of 400 and up, so those bodies are read from the error
	 * stream instead; a null cookie sends the request with no session.
	 */
	private static String get(String path, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test(timeout = 120000)
	public void theShippedAdministratorSignsInAndListsTheAlarms() throws Exception {
		// The wrong password must come back with no cookie and a 401 before the right one is
		// tried.
		assertNull(signIn("j_username=admin&j_password=wrong"));
		String session = signIn("j_username=admin&j_password=admin");
		String alarms = get("/client/api/json/alarm/listAlarms", session);
		// The server's output rides along in the failure message.
		assertTrue(alarms + "\n" + server.output(), alarms.contains("signin-d1_a"));
		// the session is for the web client's paths; /api/... takes a user's API key
		String api = get("/api/json/alarm/listAlarms", session);
		assertTrue(api, api.contains("\"code\":5000"));
		// a filter that matches no alarm is answered with the text of its message
		String none = get("/client/api/json/alarm/listAlarms?category=signin-none", session);
		assertTrue(none, none.contains("No alarms found."));
	}

	@Test(timeout = 120000)
	public void aScopedUserIsRefusedTheAlarmsOfADeviceOutsideHisScope() throws Exception {
		// scoped belongs to group 963201, which holds signin-d1 only, so its alarm is listed while
		// signin-d2's is refused.
		String scoped = signIn("j_username=scoped&j_password=admin");
		String own = get("/client/api/json/alarm/listAlarms?deviceName=signin-d1", scoped);
		assertTrue(own, own.contains("signin-d1_a"));
		String other = get("/client/api/json/alarm/listAlarms?deviceName=signin-d2", scoped);
		assertTrue(other, other.contains("AUTHORIZATION_FAILED"));
		// The admin sees the signin-d2 alarm, so the refusal above comes from the scope and not
		// from a missing row.
		String admin = get("/client/api/json/alarm/listAlarms?deviceName=signin-d2", signIn("j_username=admin&j_password=admin"));
		assertTrue(admin, admin.contains("signin-d2_a"));
	}

	@Test(timeout = 120000)
	public void aDomainUserSignsInAtTheDomainController() throws Exception {
		// The lower-case domain name still matches the interceptor's suffix test, which
		// upper-cases the bind name.
		String domain = "&domainName=" + URLEncoder.encode("signin.local", "UTF-8");
		// A wrong password fails at the directory's bind.
		assertNull(signIn("j_username=dora&j_password=wrong" + domain));
		// erin binds, but has no login in the server and the domain signs no new users in
		assertNull(signIn("j_username=erin&j_password=erin-pw" + domain));
		String session = signIn("j_username=dora&j_password=dora-pw" + domain);
		// A domain user's session reads the same client path as a local one.
		assertTrue(server.output(), get("/client/api/json/alarm/listAlarms", session).contains("signin-d1_a"));
	}

	@Test(timeout = 120000)
	public void anEventOfASourceThatIsNoDeviceIsNotifiedOnceByARecurringProfile() throws Exception {
		// Writing a body makes the request a POST; severity 3 and alarmCode SigninRecur match the
		// seeded criteria, and signin-ext is no ManagedObject.
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/client/api/json/alarm/addEvent").openConnection();
		// signIn asserts the 302 itself, so the cookie set here is never null.
		c.setRequestProperty("Cookie", signIn("j_username=admin&j_password=admin"));
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("source=signin-ext&severity=3&message=external+trouble&alarmCode=SigninRecur&entity=signin-ext_SigninRecur&eventType=SigninRecur".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
		// Waits up to 20 seconds for the first post, whose body is the entity because of $entity.
		assertEquals(server.output(), "signin-ext_SigninRecur", hooked.poll(20, TimeUnit.SECONDS));
		// its recurring runs (every second) drop the trigger instead of failing on the missing device
		assertNull(hooked.poll(4, TimeUnit.SECONDS));
		// The log must not name RecurringTriggerAction at all, so a run that logged anything under
		// it fails the test.
		assertFalse(server.output(), server.output().contains("RecurringTriggerAction"));
	}
}
