package com.adventnet.mfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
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
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A started program: its output, and the line it is waited for. */
	private static final class Run {
		final Process process;
		final StringBuilder output = new StringBuilder();
		final int httpPort;
		final int shutdownPort;

		Run(File home) throws Exception {
			httpPort = freePort();
			shutdownPort = freePort();
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dserver.home=" + home, "-Dwebserver.port=" + httpPort,
					"-Dshutdown.port=" + shutdownPort, "com.adventnet.mfw.Starter").redirectErrorStream(true).start();
			Thread reader = new Thread(() -> {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
					for (String line; (line = r.readLine()) != null;) {
						synchronized (output) {
							output.append(line).append('\n');
							output.notifyAll();
						}
					}
				} catch (Exception e) {
					// the process ended
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		String awaitLine(String text) throws Exception {
			synchronized (output) {
				long end = System.currentTimeMillis() + 120000;
				while (output.indexOf(text) < 0 && process.isAlive() && System.currentTimeMillis() < end) {
					output.wait(1000);
				}
				assertTrue("no \"" + text + "\" in:\n" + output, output.indexOf(text) >= 0);
				return output.toString();
			}
		}

		/** Sends the shutdown line as "Starter stop" does; the program must end with exit code 0. */
		String stop() throws Exception {
			System.setProperty("shutdown.port", String.valueOf(shutdownPort));
			try {
				Starter.main(new String[] {"stop"});
			} finally {
				System.clearProperty("shutdown.port");
			}
			boolean ended = process.waitFor(60, TimeUnit.SECONDS);
			process.destroyForcibly();
			assertTrue("did not stop:\n" + output, ended);
			assertEquals("exit code, output:\n" + output, 0, process.exitValue());
			return awaitLine("Server stopped");
		}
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
		Run run = new Run(home);
		try {
			String out = run.awaitLine("Server started");
			assertTrue(out, out.contains("isFreshStart  :: true"));
			assertTrue(out, out.contains("NmsUtil.isFreshStart() ::: true"));
			// the REST API's error answers carry their texts
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + run.httpPort + "/api/json/ncmconfig/listAllConfigs").openConnection();
			try (InputStream in = c.getInputStream()) {
				JSONObject error = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("error");
				assertEquals(5000, error.getInt("code"));
				assertTrue(error.toString(), error.getString("message").startsWith("The API key is not given"));
			}
			run.stop();
		} finally {
			run.process.destroyForcibly();
		}
		// the fresh-start branches: the build of conf/About.properties, the fault settings' defaults, the cold start's
		// time, and the creation time of the tools' default groups
		assertEquals("1|1", first(schema, "SELECT BASE_BUILD_VERSION || '|' || CURRENT_BUILD_VERSION FROM BuildDetails"));
		assertEquals("10", first(schema, "SELECT COUNT(*) FROM FaultSettings"));
		assertEquals("1", first(schema, "SELECT COUNT(*) FROM SystemSettings WHERE PROPNAME = 'ColdStart_Time'"));
		assertEquals("3", first(schema, "SELECT COUNT(*) FROM GroupTaskName WHERE CREATED_TIME IS NOT NULL"));

		Run next = new Run(home);
		try {
			String out = next.awaitLine("Server started");
			assertTrue(out, out.contains("NmsUtil.isFreshStart() ::: false"));
			next.stop();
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
		Run held = new Run(home);
		try {
			held.awaitLine("maintenance page shown for GeneralChecks");
			assertTrue(err.isFile());
			held.stop();
		} finally {
			held.process.destroyForcibly();
		}

		// with the installation's key file a fresh start (conf/freshstart.txt) gets past the check, which drops its marker
		Files.copy(getClass().getResourceAsStream("/conf/externalKey.properties"), key.toPath());
		Files.writeString(new File(home, "conf/freshstart.txt").toPath(), "");
		Run run = new Run(home);
		try {
			String out = run.awaitLine("Server started");
			assertTrue(out, out.contains("isFreshStart  :: true :: isErrFileExist  :: true :: isPropFileExist  :: true"));
			assertFalse(err.exists());
			run.stop();
		} finally {
			run.process.destroyForcibly();
		}
	}
}
