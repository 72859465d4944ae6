/*
 * Writes conf/system_properties.conf with a NAT_Name entry under a temporary home and seeds a
 * SAMLSP row, runs updateChanges with that home, and reads SAML_NAT_URL back.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * With the SSO workaround in conf/system_properties.conf, the SAML ACS URL without its /sso_login path becomes
 * SystemSettings SAML_NAT_URL.
 */
public class SamlAssertionChangesTest {

	private File home;

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM SAMLSP WHERE ACS_URL LIKE 'https://sf5-nat%'", "DELETE FROM SystemSettings WHERE PROPNAME = 'SAML_NAT_URL'");
		// Deletes the file, then conf, then home, because File.delete cannot remove a directory
		// that is not empty.
		if (home != null) {
			new File(home, "conf/system_properties.conf").delete();
			new File(home, "conf").delete();
			home.delete();
		}
	}

	@Test
	public void copiesTheNatUrl() throws Exception {
		cleanUp();
		home = Files.createTempDirectory("sf5saml").toFile();
		new File(home, "conf").mkdirs();
		// The NAT_Name entry is what the step looks for to decide that the workaround is in use.
		Files.writeString(new File(home, "conf/system_properties.conf").toPath(), "NAT_Name=sf5-nat\n");
		sql("INSERT INTO SAMLSP (ACS_URL) VALUES ('https://sf5-nat:8061/sso_login')");
		assertTrue(new SamlAssertionChanges().updateChanges(null, null, home, null));
		assertEquals(List.of("https://sf5-nat:8061"), rows("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'SAML_NAT_URL'"));
	}
}
