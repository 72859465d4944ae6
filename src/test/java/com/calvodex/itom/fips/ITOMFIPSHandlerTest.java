/*
 * Builds a temporary installation with install, runs Platform.main in a child JVM through run, and
 * then checks the conf files and database rows that the handler changed. The first test expects a
 * full switch with exit code 0. The second marks the setup as patched and expects exit code 100,
 * with every conf file, the FIPS_Mode_Enabled setting and the sync flags left unchanged. The third
 * removes the bundled JRE and expects exit code 1. Database rows are seeded over RelationalAPI
 * connections, and cleanUp removes them and the home tree after each test.
 */
package com.calvodex.itom.fips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.StandAlonePersistence;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

/**
 * The FIPS-mode switch as the platform runs it, in a JVM of its own (the handler exits the process) on a temporary
 * installation: the handler is built, preHandle runs, the platform writes conf/fips_wrapper.conf, postHandle runs. The
 * read-only login of conf/database_params.conf whose password postHandle stores again with SCRAM hashing is here the
 * tests' own login with its own password, so the login keeps working (the test connects with it afterwards).
 */
public class ITOMFIPSHandlerTest {

	/**
	 * User ids seeded into APMUSERSYNC with SYNC_STATUS true; they are kept as strings and cast to
	 * BIGINT in SQL because the helpers bind only strings.
	 */
	private static final String[] APM_USERS = {"-7101", "-7102"};

	private Path home;
	/**
	 * Exit status of the last child JVM, set by run and read by the tests after it returns.
	 */
	private int exitCode;

	/** The platform: opens the database, then builds the handler and calls it around the switch to FIPS mode. */
	public static class Platform {
		public static void main(String[] args) throws Exception {
			// The database is started before the handler is built, as the handler's steps read and
			// write settings in it.
			new StandAlonePersistence().startDB();
			ITOMFIPSHandler handler = new ITOMFIPSHandler();
			handler.preHandle();
			// Writes the wrapper file between the two calls with only the bc-fips classpath line;
			// the first test expects postHandle to have added the bctls and bcpkix lines after it.
			Files.writeString(Paths.get(FileConstants.FIPS_WRAPPER_CONF_FILE), "wrapper.java.classpath.2010=../lib/fips/bc-fips.jar\n");
			handler.postHandle();
		}
	}

	@After
	public void cleanUp() throws Exception {
		// Removes the seeded setting and sync rows from the shared database whether or not the
		// test passed.
		sql("DELETE FROM SystemSettings WHERE PROPNAME = ?", "FIPS_Mode_Enabled");
		for (String user : APM_USERS) {
			sql("DELETE FROM APMUSERSYNC WHERE USER_ID = CAST(? AS BIGINT)", user);
		}
		if (home != null) {
			try (Stream<Path> s = Files.walk(home)) {
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	@Test(timeout = 300000)
	public void postHandleSwitchesTheInstallationToFips() throws Exception {
		install();
		String out = run();
		// The output is passed as the failure message, so a non-zero exit shows the handler's log.
		assertEquals(out, 0, exitCode);
		assertTrue(out, out.contains("FIPS Mode has been enabled successfully."));
		// every step ran without a logged failure, the PostgreSQL login's step among them
		assertFalse("a step failed:\n" + out, out.contains("Exception"));
		assertTrue(out, out.contains("Inside ITOMFIPSHandler.updatePostgresUserAlgorithm()"));
		Path conf = home.resolve("conf");
		// Compared line by line in order: the commented mail line becomes active with TLSv1.2
		// TLSv1.3, https.protocols drops TLSv1 and TLSv1.1, user.language is kept, and the JSSE
		// host-name line and both store-type lines are appended.
		assertEquals(Arrays.asList("mail.smtp.ssl.protocols=TLSv1.2 TLSv1.3", "https.protocols=TLSv1.2,TLSv1.3", "user.language=en",
				"org.bouncycastle.jsse.client.assumeOriginalHostName=true", "javax.net.ssl.keyStoreType=BCFKS", "javax.net.ssl.trustStoreType=BCFKS"),
				Files.readAllLines(conf.resolve("system_properties.conf")));
		// wrapper.conf keeps its command line and gains an include of fips_wrapper.conf.
		assertEquals(Arrays.asList("wrapper.java.command=../jre/bin/java", "#include.required ../conf/fips_wrapper.conf"),
				Files.readAllLines(conf.resolve("wrapper.conf")));
		assertEquals(Arrays.asList("wrapper.java.classpath.2010=../lib/fips/bc-fips.jar", "wrapper.java.classpath.2011=../lib/fips/bctls-fips.jar",
				"wrapper.java.classpath.2012=../lib/fips/bcpkix-fips.jar"), Files.readAllLines(conf.resolve("fips_wrapper.conf")));
		Properties ciphers = new Properties();
		try (InputStream in = Files.newInputStream(conf.resolve("itom_cipher.properties"))) {
			ciphers.load(in);
		}
		// Only the two seeded keys remain, with their TLSv1 and RC4 values replaced.
		assertEquals(2, ciphers.size());
		assertEquals("TLSv1.2,TLSv1.3", ciphers.getProperty("jdk.tls.server.protocols"));
		String suites = ciphers.getProperty("server.https.ciphers");
		// The suite list must begin with TLS_AES_128_GCM_SHA256 and hold only upper-case names,
		// digits, underscores and commas, with no RC4 left from the seeded value.
		assertTrue(suites, suites.startsWith("TLS_AES_128_GCM_SHA256,") && suites.matches("[A-Z0-9_,]+") && !suites.contains("RC4"));
		String serverXml = Files.readString(conf.resolve("server.xml"));
		// The connector seeded with scheme http must come back with SSL enabled and scheme https.
		assertTrue(serverXml, serverXml.contains("SSLEnabled=\"true\"") && serverXml.contains("scheme=\"https\""));
		assertTrue(Files.readAllLines(conf.resolve("serverparameters.conf")).contains("HTTPS_ENABLED true"));
		// the certificates were converted (the originals are kept beside them)
		assertTrue(Files.isRegularFile(conf.resolve("server_old.keystore")) && Files.isRegularFile(conf.resolve("server_old.truststore")));
		// read over a new connection of the tests' login, whose password the handler stored again
		assertEquals("true", query("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = ?", "FIPS_Mode_Enabled"));
		// Both sync flags, seeded as true by install, must now be false.
		assertEquals("false,false", apmSyncStatus());
	}

	@Test(timeout = 300000)
	public void preHandleRefusesAPatchedSetupAndChangesNothing() throws Exception {
		install();
		// This empty ppm-applied.txt is the only difference from the first test, so the refusal
		// follows from it.
		Files.writeString(home.resolve("ppm-applied.txt"), "");
		// Snapshot of every conf file's content, compared afterwards to show that nothing was
		// edited.
		Map<String, String> before = confFiles();
		String out = run();
		// The refusal must end the process with 100, distinct from the 1 of a switch that fails.
		assertEquals(out, 100, exitCode);
		assertTrue(out, out.contains("FIPS mode can only be enabled in a fresh setup."));
		assertEquals(before, confFiles());
		// The missing fips_wrapper.conf shows that the process stopped before the write that
		// follows preHandle.
		assertFalse(Files.exists(home.resolve("conf/fips_wrapper.conf")));
		assertEquals("false", query("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = ?", "FIPS_Mode_Enabled"));
		assertEquals("true,true", apmSyncStatus());
	}

	@Test(timeout = 300000)
	public void aConverterThatCannotStartFailsTheSwitch() throws Exception {
		install();
		// no bundled JRE to run the converter on
		Files.delete(home.resolve("jre"));
		String out = run();
		// Exit code 1 without the success message: the switch must report failure when the
		// converter cannot be launched.
		assertEquals(out, 1, exitCode);
		assertFalse(out, out.contains("FIPS Mode has been enabled successfully."));
	}

	/** A fresh installation: the settings files the handler edits, keystores, the bundled JRE and lib with the FIPS jar first. */
	private void install() throws Exception {
		home = Files.createTempDirectory("fipshandler");
		Path conf = Files.createDirectories(home.resolve("conf"));
		// Reads the tests' own database login so that the copied database_params.conf can also
		// name it as the read-only login.
		Properties db = new Properties();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			db.load(in);
		}
		// The resource is opened a second time because load used up the first stream; its text is
		// copied unchanged and the ro_ lines are appended.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			Files.writeString(conf.resolve("database_params.conf"), new String(in.readAllBytes(), StandardCharsets.UTF_8)
					+ "\nro_username=" + db.getProperty("username") + "\nro_password=" + db.getProperty("password") + "\n");
		}
		// The seeded files hold the settings the switch must replace: TLSv1 protocols, an RC4
		// suite, an http connector and HTTPS turned off.
		Files.writeString(conf.resolve("wrapper.conf"), "wrapper.java.command=../jre/bin/java\n");
		Files.writeString(conf.resolve("system_properties.conf"), "#mail.smtp.ssl.protocols=TLSv1\nhttps.protocols=TLSv1,TLSv1.1\nuser.language=en\n");
		Files.writeString(conf.resolve("itom_cipher.properties"), "jdk.tls.server.protocols=TLSv1,TLSv1.1\nserver.https.ciphers=TLS_RSA_WITH_RC4_128_SHA\n");
		Files.writeString(conf.resolve("server.xml"), "<Server><Service><Connector port=\"8060\" scheme=\"http\"/></Service></Server>\n");
		Files.writeString(conf.resolve("serverparameters.conf"), "HTTPS_ENABLED false\n");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator;
		keytool(java, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "30",
				"-storetype", "PKCS12", "-keystore", conf.resolve("server.keystore").toString(), "-storepass", "keypass1", "-keypass", "keypass1");
		keytool(java, "-exportcert", "-alias", "server", "-keystore", conf.resolve("server.keystore").toString(), "-storepass", "keypass1", "-file",
				home.resolve("server.cer").toString());
		keytool(java, "-importcert", "-noprompt", "-alias", "ca", "-file", home.resolve("server.cer").toString(), "-storetype", "JKS", "-keystore",
				conf.resolve("server.truststore").toString(), "-storepass", "trustpass1");
		// Passwords are stored as the encrypted value, an underscore and the random key, the form
		// that stored produces.
		Files.writeString(conf.resolve("itom_certificate_store.properties"), "javax.net.ssl.keyStorePassword=" + stored("keypass1") + "\n"
				+ "javax.net.ssl.trustStorePassword=" + stored("trustpass1") + "\n");
		// the converter runs on jre/bin/java with lib/fips/bc-fips.jar, lib/*.jar and the classes under lib
		Files.createSymbolicLink(home.resolve("jre"), Paths.get(System.getProperty("java.home")));
		Path lib = Files.createDirectories(home.resolve("lib/fips"));
		// Each jar on the class path is linked into lib under its own file name, except the
		// bc-fips jar, which becomes lib/fips/bc-fips.jar. The exists check skips a later jar with
		// a file name already linked, and entries not ending in .jar are skipped.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			Path jar = Paths.get(entry).toAbsolutePath();
			Path link = entry.contains("bc-fips") ? lib.resolve("bc-fips.jar") : home.resolve("lib").resolve(jar.getFileName());
			if (entry.endsWith(".jar") && !Files.exists(link)) {
				Files.createSymbolicLink(link, jar);
			}
		}
		// The class output location of ConvertCertForFIPS; each of its top-level entries is linked
		// into lib so the compiled classes are found there.
		Path classes = Paths.get(ConvertCertForFIPS.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (Stream<Path> s = Files.list(classes)) {
			for (Path p : s.collect(Collectors.toList())) {
				Files.createSymbolicLink(home.resolve("lib").resolve(p.getFileName()), p);
			}
		}
		// AppManager is installed: its users' password sync is marked undone by the switch
		Files.createDirectories(home.resolve("AppManager/working"));
		// Deleting before inserting leaves a single false FIPS_Mode_Enabled row, whatever an
		// earlier run left.
		sql("DELETE FROM SystemSettings WHERE PROPNAME = ?", "FIPS_Mode_Enabled");
		sql("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES (?, 'false')", "FIPS_Mode_Enabled");
		for (String user : APM_USERS) {
			// Same delete-then-insert for each user, so both sync flags start as true.
			sql("DELETE FROM APMUSERSYNC WHERE USER_ID = CAST(? AS BIGINT)", user);
			sql("INSERT INTO APMUSERSYNC (USER_ID, SYNC_STATUS) VALUES (CAST(? AS BIGINT), true)", user);
		}
	}

	/** The handler's JVM, with the XML parser the start sets (as the tests' JVMs have it). */
	private String run() throws Exception {
		// The child JVM shares the test class path and parser factory property and runs with the
		// home as its working directory. It writes all its output to out.txt, which is read back
		// after the wait.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				System.getProperty("java.class.path"), "-Dserver.home=" + home, "-Djavax.xml.parsers.DocumentBuilderFactory="
				+ System.getProperty("javax.xml.parsers.DocumentBuilderFactory"), Platform.class.getName()).directory(home.toFile())
				.redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
		// Allows 240 seconds, twice the keytool limit, because the child starts the database and
		// also runs the converter.
		assertTrue("timed out", p.waitFor(240, TimeUnit.SECONDS));
		// exitValue would throw if the process were still running; the assertion above rules that
		// out.
		exitCode = p.exitValue();
		return Files.readString(home.resolve("out.txt"));
	}

	private static void keytool(String java, String... args) throws Exception {
		// Puts the keytool path in front of the given arguments to form the command array.
		String[] command = new String[args.length + 1];
		command[0] = java + "keytool";
		System.arraycopy(args, 0, command, 1, args.length);
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		assertEquals(out, 0, p.exitValue());
	}

	/**
	 * Same encrypted form as in ConvertCertForFIPSTest: the ciphertext, an underscore, then the
	 * fresh random key it was made with.
	 */
	private static String stored(String password) {
		String key = ITOMSecurityUtil.getInstance().getSecureRandomKey();
		return ITOMSecurityUtil.getInstance().encryptWithKey(key, password) + "_" + key;
	}

	private Map<String, String> confFiles() throws Exception {
		try (Stream<Path> s = Files.walk(home.resolve("conf"))) {
			// Maps each regular file under conf, by path, to its content; ISO_8859_1 turns every
			// byte into one char, so any content compares exactly.
			return s.filter(Files::isRegularFile).collect(Collectors.toMap(Path::toString, f -> {
				try {
					return new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			}));
		}
	}

	private String apmSyncStatus() throws Exception {
		// Joins both users' statuses with a comma, such as true,true or false,false. The query
		// sets no order, and the tests only compare cases where both values are equal.
		return query("SELECT string_agg(CAST(SYNC_STATUS AS TEXT), ',') FROM APMUSERSYNC WHERE USER_ID IN (CAST(? AS BIGINT), CAST(? AS BIGINT))",
				APM_USERS);
	}

	/**
	 * Binds each value as a string at positions 1, 2 and so on, on a connection opened and closed
	 * for this call alone.
	 */
	private static void sql(String sql, String... values) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}

	/**
	 * Returns the first column of the first row, or null when the query finds no row.
	 */
	private static String query(String sql, String... values) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
