/*
 * Builds a throwaway installation home with keytool, holding a PKCS12 keystore and a JKS
 * truststore under conf and an itom_certificate_store.properties file with their passwords in
 * encrypted form. Each test then runs ConvertCertForFIPS in a child JVM pointed at that home by
 * -Dserver.home. The first test runs it twice and reads the results back through the FIPS
 * provider. The second makes system_properties.conf unwritable and requires exit code 1. The run
 * helper fails a test on timeout or on a non-zero exit, and removeHome deletes the tree after each
 * test.
 */
package com.calvodex.itom.fips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

/**
 * The converter run as ITOMFIPSHandler runs it (its own JVM, the FIPS jar first on the class path) on an installation
 * whose keystore (PKCS12) and truststore (JKS) keytool made: both come back as BCFKS with their entries, and the store
 * types are recorded once.
 */
public class ConvertCertForFIPSTest {

	/**
	 * Set at the start of each test so cleanup can find the tree; it stays null when a test fails
	 * before creating it.
	 */
	private Path home;

	@After
	public void removeHome() throws Exception {
		if (home != null) {
			try (Stream<Path> s = Files.walk(home)) {
				// Reverse order lists children before their parents, so each directory is already
				// empty when File.delete reaches it.
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/**
	 * Tool directory of the running JDK, so keytool and java match the test's own JVM.
	 */
	private static String java() {
		return System.getProperty("java.home") + File.separator + "bin" + File.separator;
	}

	private static void run(String... command) throws Exception {
		// Merging stderr into stdout and reading everything before waitFor keeps the child from
		// blocking on a full pipe, and puts its output into the failure message.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue("timed out: " + Arrays.toString(command), p.waitFor(120, TimeUnit.SECONDS));
		assertEquals(Arrays.toString(command) + "\n" + out, 0, p.exitValue());
	}

	private static String fipsJar() {
		// Takes the first class path entry that contains bc-fips; get throws if there is none, so
		// the test fails before any conversion.
		return Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator)).filter(e -> e.contains("bc-fips")).findFirst().get();
	}

	private static String stored(String password) {
		// Encrypts the password with a fresh random key and appends an underscore and the key, the
		// form the converter reads from the properties file.
		String key = ITOMSecurityUtil.getInstance().getSecureRandomKey();
		return ITOMSecurityUtil.getInstance().encryptWithKey(key, password) + "_" + key;
	}

	@Test(timeout = 300000)
	public void keystoreAndTruststoreBecomeBcfks() throws Exception {
		home = Files.createTempDirectory("fipsconv");
		Path conf = Files.createDirectories(home.resolve("conf"));
		String ks = conf.resolve("server.keystore").toString();
		String ts = conf.resolve("server.truststore").toString();
		// Creates a 2048-bit RSA key pair under alias server, valid for 30 days, with the store
		// password and the key password the same.
		run(java() + "keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "30",
				"-storetype", "PKCS12", "-keystore", ks, "-storepass", "keypass1", "-keypass", "keypass1");
		// Exports the server certificate so it can be imported into the truststore as trusted
		// entries.
		run(java() + "keytool", "-exportcert", "-alias", "server", "-keystore", ks, "-storepass", "keypass1", "-file", home.resolve("server.cer").toString());
		// Two trusted aliases show that every truststore entry survives the conversion, not only
		// the first.
		for (String alias : new String[] {"ca1", "ca2"}) {
			run(java() + "keytool", "-importcert", "-noprompt", "-alias", alias, "-file", home.resolve("server.cer").toString(), "-storetype", "JKS",
					"-keystore", ts, "-storepass", "trustpass1");
		}
		Files.writeString(conf.resolve("itom_certificate_store.properties"), "javax.net.ssl.keyStorePassword=" + stored("keypass1") + "\n"
				+ "javax.net.ssl.trustStorePassword=" + stored("trustpass1") + "\n");

		// a second run finds the keystore already BCFKS and changes nothing
		for (int i = 0; i < 2; i++) {
			// Puts the FIPS jar ahead of the whole class path, so its provider classes are found
			// before any other BouncyCastle classes on it.
			run(java() + "java", "-cp", fipsJar() + File.pathSeparator + System.getProperty("java.class.path"), "-Dserver.home=" + home,
					"com.calvodex.itom.fips.ConvertCertForFIPS");
		}

		// read back through the FIPS provider in a loader of its own (the older BouncyCastle jars of the class path stay apart)
		try (URLClassLoader loader = new URLClassLoader(new URL[] {new File(fipsJar()).toURI().toURL()}, ClassLoader.getPlatformClassLoader())) {
			// The provider class is instantiated by reflection because only this loader can see
			// it; the platform loader as parent keeps the class path jars out.
			Provider bc = (Provider) loader.loadClass("org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider").getConstructor().newInstance();
			// Loading the stores as BCFKS with the original passwords shows that the converter
			// kept those passwords.
			KeyStore key = KeyStore.getInstance("BCFKS", bc);
			try (InputStream in = new FileInputStream(ks)) {
				key.load(in, "keypass1".toCharArray());
			}
			// Exactly one alias must remain, and its private key must be readable with keypass1.
			assertEquals(Collections.singletonList("server"), Collections.list(key.aliases()));
			assertNotNull(key.getKey("server", "keypass1".toCharArray()));
			KeyStore trust = KeyStore.getInstance("BCFKS", bc);
			try (InputStream in = new FileInputStream(ts)) {
				trust.load(in, "trustpass1".toCharArray());
			}
			List<String> trusted = Collections.list(trust.aliases());
			// Sorted because the KeyStore API sets no order for its aliases.
			Collections.sort(trusted);
			assertEquals(Arrays.asList("ca1", "ca2"), trusted);
		}
		// the originals are kept beside them
		KeyStore old = KeyStore.getInstance("PKCS12");
		// The _old copies keep the original formats, so the JDK's own PKCS12 type can still load
		// the keystore.
		try (InputStream in = new FileInputStream(conf.resolve("server_old.keystore").toFile())) {
			old.load(in, "keypass1".toCharArray());
		}
		assertTrue(old.isKeyEntry("server"));
		assertTrue(conf.resolve("server_old.truststore").toFile().isFile());
		// Blank lines are ignored; after two runs each store type must appear exactly once, so the
		// second run added no duplicate lines.
		assertEquals(Arrays.asList("javax.net.ssl.keyStoreType=BCFKS", "javax.net.ssl.trustStoreType=BCFKS"),
				Files.readAllLines(conf.resolve("system_properties.conf")).stream().filter(l -> !l.isEmpty()).collect(Collectors.toList()));
	}

	@Test(timeout = 300000)
	public void aStoreTypeThatCannotBeRecordedFailsTheRun() throws Exception {
		home = Files.createTempDirectory("fipsconv");
		Path conf = Files.createDirectories(home.resolve("conf"));
		String ks = conf.resolve("server.keystore").toString();
		run(java() + "keytool", "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "30",
				"-storetype", "PKCS12", "-keystore", ks, "-storepass", "keypass1", "-keypass", "keypass1");
		run(java() + "keytool", "-exportcert", "-alias", "server", "-keystore", ks, "-storepass", "keypass1", "-file", home.resolve("server.cer").toString());
		run(java() + "keytool", "-importcert", "-noprompt", "-alias", "ca1", "-file", home.resolve("server.cer").toString(), "-storetype", "JKS",
				"-keystore", conf.resolve("server.truststore").toString(), "-storepass", "trustpass1");
		Files.writeString(conf.resolve("itom_certificate_store.properties"), "javax.net.ssl.keyStorePassword=" + stored("keypass1") + "\n"
				+ "javax.net.ssl.trustStorePassword=" + stored("trustpass1") + "\n");
		// the system properties file cannot be written
		Files.createDirectories(conf.resolve("system_properties.conf"));

		// Started without the run helper, which would fail on the non-zero exit this test expects;
		// the output becomes the assertion message instead.
		Process p = new ProcessBuilder(java() + "java", "-cp", fipsJar() + File.pathSeparator + System.getProperty("java.class.path"), "-Dserver.home=" + home,
				"com.calvodex.itom.fips.ConvertCertForFIPS").redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue("timed out", p.waitFor(120, TimeUnit.SECONDS));
		// Only exit code 1 passes: neither success nor a hang is accepted.
		assertEquals(out, 1, p.exitValue());
	}
}
