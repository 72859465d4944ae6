package com.adventnet.me.itom.framework.fos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The failover settings check of the management page: without the failover add-on and with the database on this
 * machine it reports an error, with the settings stored so far; failover switched off by licence answers so.
 */
public class ITOMFosUtilTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM FOSParams WHERE ID IN (990301, 990302, 990303, 990304)",
				"DELETE FROM DNSCredentialParams WHERE PARAM_NAME = 'FOSTEST_DNS_USER'");
		TestConf.removeAll();
	}

	@Test
	public void validateFosReportsWhatIsMissing() throws Exception {
		TestConf.putDatabaseParams();
		TestConf.put("itom_fos.conf", "fos.secondary.server=localhost\n");
		sql("DELETE FROM FOSParams WHERE ID IN (990301, 990302, 990303)",
				"INSERT INTO FOSParams VALUES (990301, 'SHARED_FOLDER_PATH', 'localhost:/srv/fostest'), (990302, 'NOTIFICATION_EMAIL', 'ops@localhost')");
		JSONObject r = ITOMFosUtil.getInstance().validateFos();
		assertFalse(r.getBoolean("fosLicense"));
		assertFalse(r.getBoolean("isRemoteDb"));
		assertTrue(r.getBoolean("fosError"));
		assertEquals("localhost", r.getString("secondaryServer"));
		assertEquals("localhost:/srv/fostest", r.getString("sharedFolder"));
		assertEquals("localhost", r.getString("sharedFolderHost"));
		assertEquals("ops@localhost", r.getString("emailIds"));
		assertEquals("NONE", r.getString("virtualAddress"));

		sql("INSERT INTO FOSParams VALUES (990303, 'FOS_LICENSE_DISABLED', 'true')");
		r = ITOMFosUtil.getInstance().validateFos();
		assertTrue(r.getBoolean("fosLicenseDisabled"));
		assertEquals("localhost:/srv/fostest", r.getString("sharedFolder"));
	}

	@Test
	public void failedParameterUpdateIsReported() throws Exception {
		TestConf.putDatabaseParams();
		sql("INSERT INTO FOSParams VALUES (990304, 'FOSTEST_NOTE', 'short')");
		// longer than the 1000 characters PARAM_VALUE holds, so the database refuses the update
		assertFalse(ITOMFosUtil.getInstance().updateOrAddFosParams("FOSTEST_NOTE", "x".repeat(1001)));
	}

	@Test
	public void failedCredentialWriteIsReported() throws Exception {
		TestConf.putDatabaseParams();
		Properties creds = new Properties();
		// longer than the 1000 characters PARAM_VALUE holds, so the database refuses the row
		creds.setProperty("FOSTEST_DNS_USER", "x".repeat(1001));
		assertFalse(ITOMFosUtil.getInstance().updateOrAddCredentialParams(creds));
	}
}
