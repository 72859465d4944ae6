package com.adventnet.mfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import testsupport.ServerRun;

/**
 * Starts the program as the README does on a new database (a schema of its own in the test database): the first
 * start takes the fresh-start branches, the next does not; a fresh start without the installation's key file is
 * held by the start-up checks and still stops on the shutdown line.
 */
public class FreshStartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Properties db = new Properties();
	private final List<String> schemas = new ArrayList<>();

	private Connection connect() throws Exception {
		if (db.isEmpty()) {
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
				db.load(in);
			}
		}
		return DriverManager.getConnection(db.getProperty("url"), db.getProperty("username"), db.getProperty("password"));
	}

	@After
	public void dropSchemas() throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			for (String s : schemas) {
				st.execute("DROP SCHEMA IF EXISTS " + s + " CASCADE");
			}
		}
	}

	/** An installation folder: the built conf and html folders, its database settings pointed at a new, empty schema. */
	private File newInstallation(String name) throws Exception {
		String schema = "fresh_" + name + "_" + ProcessHandle.current().pid();
		schemas.add(schema);
		try (Connection c = connect(); Statement st = c.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS " + schema + " CASCADE");
			st.execute("CREATE SCHEMA " + schema);
		}
		File home = tmp.newFolder(name);
		Path built = Path.of(getClass().getResource("/conf/schema.sql").toURI()).getParent().getParent();
		for (String folder : new String[] {"conf", "html"}) {
			try (Stream<Path> files = Files.walk(built.resolve(folder))) {
				for (Path p : (Iterable<Path>) files::iterator) {
					Path to = home.toPath().resolve(built.relativize(p).toString());
					if (Files.isDirectory(p)) {
						Files.createDirectories(to);
					} else {
						Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		Files.writeString(home.toPath().resolve("conf/database_params.conf"), "url=" + db.getProperty("url") + "?currentSchema=" + schema
				+ "\nusername=" + db.getProperty("username") + "\npassword=" + db.getProperty("password") + "\n");
		return home;
	}

	private static String awaitLine(ServerRun run, String text) throws Exception {
		String out = run.awaitLine(text, 120000);
		assertTrue("no \"" + text + "\" in:\n" + out, out.contains(text));
		return out;
	}

	/** Sends the shutdown line as "Starter stop" does; the program must end with exit code 0. */
	private static void stop(ServerRun run) throws Exception {
		assertTrue("did not stop:\n" + run.output(), run.stop());
		assertEquals("exit code, output:\n" + run.output(), 0, run.process.exitValue());
		awaitLine(run, "Server stopped");
	}

	private String first(String schema, String sql) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			st.execute("SET search_path TO " + schema);
			try (ResultSet rs = st.executeQuery(sql)) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test(timeout = 400000)
	public void firstStartOnANewDatabaseIsFreshAndTheNextIsNot() throws Exception {
		File home = newInstallation("first");
		String schema = schemas.get(0);
		ServerRun run = new ServerRun(home, null);
		try {
			String out = awaitLine(run, "Server started");
			assertTrue(out, out.contains("isFreshStart  :: true"));
			assertTrue(out, out.contains("NmsUtil.isFreshStart() ::: true"));
			// the REST API's error answers carry their texts
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + run.httpPort + "/api/json/ncmconfig/listAllConfigs").openConnection();
			try (InputStream in = c.getInputStream()) {
				JSONObject error = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("error");
				assertEquals(5000, error.getInt("code"));
				assertTrue(error.toString(), error.getString("message").startsWith("The API key is not given"));
			}
			// and so do the configuration-management answers, to the shipped admin signed in: a once-only schedule in the past is refused
			c = (HttpURLConnection) new URL("http://127.0.0.1:" + run.httpPort + "/j_security_check").openConnection();
			c.setInstanceFollowRedirects(false);
			c.setDoOutput(true);
			c.getOutputStream().write("j_username=admin&j_password=admin".getBytes(StandardCharsets.UTF_8));
			assertEquals(302, c.getResponseCode());
			String session = c.getHeaderField("Set-Cookie").split(";")[0];
			c = (HttpURLConnection) new URL("http://127.0.0.1:" + run.httpPort + "/client/api/json/ncmbackup/addScheduleforConfig").openConnection();
			c.setRequestProperty("Cookie", session);
			c.setDoOutput(true);
			c.getOutputStream().write(("TASK_TYPE=Configuration+Backup&SCHEDULE_NAME=fresh-past&SCHEDULE_TYPE=Once+Only&SKIP_MAIL=true&START_DATE="
					+ (System.currentTimeMillis() - 3600000)).getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				assertEquals(answer.toString(), "The time of a once-only schedule must be in the future.", answer.getString("statusMsg"));
			}
			stop(run);
		} finally {
			run.process.destroyForcibly();
		}
		// the fresh-start branches: the build of conf/About.properties, the fault settings' defaults, the cold start's
		// time, and the creation time of the tools' default groups
		assertEquals("1|1", first(schema, "SELECT BASE_BUILD_VERSION || '|' || CURRENT_BUILD_VERSION FROM BuildDetails"));
		assertEquals("10", first(schema, "SELECT COUNT(*) FROM FaultSettings"));
		assertEquals("1", first(schema, "SELECT COUNT(*) FROM SystemSettings WHERE PROPNAME = 'ColdStart_Time'"));
		assertEquals("3", first(schema, "SELECT COUNT(*) FROM GroupTaskName WHERE CREATED_TIME IS NOT NULL"));
		// the stop ended the admin's session: its sign-in row is closed
		assertEquals("CLOSED", first(schema, "SELECT STATUS FROM AaaAccSession"));

		ServerRun next = new ServerRun(home, null);
		try {
			String out = awaitLine(next, "Server started");
			assertTrue(out, out.contains("NmsUtil.isFreshStart() ::: false"));
			stop(next);
		} finally {
			next.process.destroyForcibly();
		}
		assertEquals("1", first(schema, "SELECT COUNT(*) FROM BuildDetails"));
		assertEquals("10", first(schema, "SELECT COUNT(*) FROM FaultSettings"));
	}

	@Test(timeout = 400000)
	public void freshStartWithoutTheKeyFileIsHeldAndObeysTheShutdownLine() throws Exception {
		File home = newInstallation("held");
		File key = new File(home, "conf/externalKey.properties");
		File err = new File(home, "conf/externalKey.err");
		assertTrue(key.delete());
		ServerRun held = new ServerRun(home, null);
		try {
			awaitLine(held, "maintenance page shown for GeneralChecks");
			assertTrue(err.isFile());
			stop(held);
		} finally {
			held.process.destroyForcibly();
		}

		// with the installation's key file a fresh start (conf/freshstart.txt) gets past the check, which drops its marker
		Files.copy(getClass().getResourceAsStream("/conf/externalKey.properties"), key.toPath());
		Files.writeString(new File(home, "conf/freshstart.txt").toPath(), "");
		ServerRun run = new ServerRun(home, null);
		try {
			String out = awaitLine(run, "Server started");
			assertTrue(out, out.contains("isFreshStart  :: true :: isErrFileExist  :: true :: isPropFileExist  :: true"));
			assertFalse(err.exists());
			stop(run);
		} finally {
			run.process.destroyForcibly();
		}
	}
}
