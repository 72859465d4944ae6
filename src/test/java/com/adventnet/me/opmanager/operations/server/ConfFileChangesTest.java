/*
 * Runs the conf-file changes command against a temporary backup directory and test configuration
 * files. One changes file is listed below the base build and one between the base and the target
 * build. A NAT name and a SAMLSP row give the older SAML change the input it would act on. The
 * checks show that only the newer change touched server.xml. cleanUp restores system properties,
 * removes the test files and rows, and deletes the backup tree.
 */
package com.adventnet.me.opmanager.operations.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The conf-file changes command applies the changes files of ConfFileChanges.xml that are newer than the base build
 * (here the server.xml compression change) and leaves older ones (here the SAML NAT URL change) alone.
 */
public class ConfFileChangesTest {

	/**
	 * A snapshot of the system properties, so backUpDir does not leak into other tests.
	 */
	private final Properties before = (Properties) System.getProperties().clone();

	private Path backup;

	@After
	public void cleanUp() throws Exception {
		System.setProperties(before);
		TestConf.removeAll();
		sql("DELETE FROM SAMLSP WHERE ACS_URL LIKE 'https://sf5-cfc%'", "DELETE FROM SystemSettings WHERE PROPNAME = 'SAML_NAT_URL'");
		if (backup != null) {
			try (Stream<Path> s = Files.walk(backup)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void appliesChangesNewerThanTheBaseBuild() throws Exception {
		// Clears leftovers from an earlier run that failed before its own cleanup.
		cleanUp();
		backup = Files.createTempDirectory("sf5cfc");
		Files.createDirectories(backup.resolve("conf"));
		System.setProperty("backUpDir", backup.toString());
		// With base 128200 and target 128400, build 128100 falls below the range and is skipped,
		// while 128300 falls inside it and is applied.
		TestConf.put("ConfFileChanges.xml", "<ConfFileChanges><conf_changes buildnumber=\"128100\" confile=\"sf5-saml-changes.xml\"/>"
				+ "<conf_changes buildnumber=\"128300\" confile=\"sf5-serverxml-changes.xml\"/></ConfFileChanges>");
		TestConf.put("sf5-saml-changes.xml", "<changes><change classname=\"com.adventnet.me.opmanager.tools.confchanges.SamlAssertionChanges\"/></changes>");
		TestConf.put("sf5-serverxml-changes.xml", "<changes><change classname=\"com.adventnet.me.opmanager.tools.confchanges.ServerXmlCompressionChanges\"/></changes>");
		TestConf.put("system_properties.conf", "NAT_Name=sf5-cfc\n");
		File serverXml = TestConf.put("server.xml", "<Server><Service><Connector port=\"8060\"/></Service></Server>");
		sql("INSERT INTO SAMLSP (ACS_URL) VALUES ('https://sf5-cfc:8061/sso_login')");

		ConfFileChanges.main(new String[] {"128200", "128400", "OpManager"});
		assertTrue(Files.readString(serverXml.toPath()).contains("compression=\"on\""));
		// No SAML_NAT_URL row, even though the NAT name and the SAMLSP URL are present, shows the
		// older change did not run.
		assertEquals(List.of(), rows("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'SAML_NAT_URL'"));
	}
}
