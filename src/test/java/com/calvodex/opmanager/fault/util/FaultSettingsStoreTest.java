/*
 * Checks the FaultSettings rows that FaultSettingsHandler writes when the server parameters mark a
 * fresh start, and checks that updateSeverityColors changes both the stored row and the in-memory
 * colour cache. Server parameters come from a conf override written with TestConf, so
 * NmsUtil.readServerParams must be called again after each change for it to take effect.
 */
package com.calvodex.opmanager.fault.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/** A fresh start stores the default fault settings; a new severity colour is written to its row and read back. */
public class FaultSettingsStoreTest {

	@After
	public void cleanUp() throws Exception {
		// Drops the FRESH_START override and rereads the parameters, so later tests do not run as
		// a fresh start.
		TestConf.removeAll();
		NmsUtil.readServerParams();
		sql("DELETE FROM FaultSettings");
	}

	@Test
	public void storesDefaultsAndUpdatesColours() throws Exception {
		sql("DELETE FROM FaultSettings");
		TestConf.put("serverparameters.conf", "FRESH_START true\n");
		NmsUtil.readServerParams();
		FaultSettingsHandler settings = FaultSettingsHandler.getInstance();
		assertEquals(List.of("critical|#fa5b5a", "enableCycleForAllAlerts|false", "isTrapMessageFormatter|true"),
				rows("SELECT PROPNAME, PROPVAL FROM FaultSettings WHERE PROPNAME IN ('critical', 'enableCycleForAllAlerts', 'isTrapMessageFormatter') ORDER BY PROPNAME"));
		// rows returns each row as text, so the count comes back as the string "10".
		assertEquals("10", rows("SELECT COUNT(*) FROM FaultSettings").get(0));
		assertTrue(settings.isTrapMsgFormatterEnabled());

		Properties colours = new Properties();
		colours.setProperty("critical", "#ff0000");
		settings.updateSeverityColors(colours);
		assertEquals(List.of("#ff0000"), rows("SELECT PROPVAL FROM FaultSettings WHERE PROPNAME = 'critical'"));
		assertEquals("#ff0000", settings.getSeverityColorCodesCache().get("critical"));
	}
}
