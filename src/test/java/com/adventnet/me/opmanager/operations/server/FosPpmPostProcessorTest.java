package com.adventnet.me.opmanager.operations.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The failover step after an upgrade on the primary node: the start-up processor FOS becomes HA, the temporary
 * fos.conf.file entry of customer-config.xml is gone again, and FOSParams asks both nodes to take the new settings
 * and the secondary to update its start-up processors.
 */
public class FosPpmPostProcessorTest {

	/**
	 * Restores isMickeyFosEnabled and any other properties the tests set.
	 */
	private final Properties before = (Properties) System.getProperties().clone();

	/**
	 * The id of the marker row; 0 means no marker was inserted and cleanUp leaves FOSParams alone.
	 */
	private long seed;

	@After
	public void cleanUp() throws Exception {
		System.setProperties(before);
		TestConf.removeAll();
		if (seed > 0) {
			sql("DELETE FROM FOSParams WHERE ID >= " + seed);
		}
	}

	@Test
	public void primaryNodeHandsTheUpgradeToTheSecondary() throws Exception {
		// The next id above the current maximum, or 990601 on an empty table.
		seed = Long.parseLong(rows("SELECT COALESCE(MAX(ID), 990600) + 1 FROM FOSParams").get(0));
		sql("INSERT INTO FOSParams VALUES (" + seed + ", 'sf6-seed', 'x')");
		File processors = TestConf.put("module-startstop-processors.xml", "<?xml version=\"1.0\"?>\n<module-startstop-processors>\n"
				+ "<ModuleStartStopProcessor PROCESSOR_NAME=\"FOS\" CLASSNAME=\"com.adventnet.persistence.fos.FOS\"/>\n</module-startstop-processors>\n");
		File customer = TestConf.put("customer-config.xml", "<?xml version=\"1.0\"?>\n<extended-configurations>\n"
				+ "<configuration name=\"sf6.other\" value=\"kept\"/>\n</extended-configurations>\n");
		TestConf.put("itom_fos.conf", "ipaddr=127.0.0.1\nfos.primary.server=127.0.0.1\n");
		System.setProperty("isMickeyFosEnabled", "true");

		assertEquals(1, new FosPpmPostProcessor().install(new Properties()));

		String xml = Files.readString(processors.toPath());
		// The FOS processor must be replaced, not joined, by the HA one.
		assertTrue(xml, xml.contains("PROCESSOR_NAME=\"HA\"") && xml.contains("com.zoho.mickey.ha.HAImpl") && !xml.contains("\"FOS\""));
		String conf = Files.readString(customer.toPath());
		assertTrue(conf, conf.contains("sf6.other"));
		assertFalse(conf, conf.contains("fos.conf.file"));
		// Ordering by ID gives the order the rows were written in: first the secondary's processor
		// update, then the conf update for the primary and for the secondary.
		assertEquals(List.of("MODULE_STARTSTOP_PROCESSSORS_UPDATE_IN_SECONDARY|true", "CONF_UPDATE_IN_PRIMARY|true", "CONF_UPDATE_IN_SECONDARY|true"),
				rows("SELECT PARAM_NAME, PARAM_VALUE FROM FOSParams WHERE ID > " + seed + " ORDER BY ID"));
	}

	/** On a pair already moved to HA by an earlier upgrade the temporary entry is gone again too. */
	@Test
	public void pairAlreadyOnHAKeepsNoTemporaryEntry() throws Exception {
		seed = Long.parseLong(rows("SELECT COALESCE(MAX(ID), 990600) + 1 FROM FOSParams").get(0));
		sql("INSERT INTO FOSParams VALUES (" + seed + ", 'sf6-seed', 'x')");
		// The processors file already names HA, so only the removal of the temporary entry from
		// customer-config.xml is checked.
		TestConf.put("module-startstop-processors.xml", "<?xml version=\"1.0\"?>\n<module-startstop-processors>\n"
				+ "<ModuleStartStopProcessor PROCESSOR_NAME=\"HA\" CLASSNAME=\"com.zoho.mickey.ha.HAImpl\"/>\n</module-startstop-processors>\n");
		File customer = TestConf.put("customer-config.xml", "<?xml version=\"1.0\"?>\n<extended-configurations>\n"
				+ "<configuration name=\"sf6.other\" value=\"kept\"/>\n</extended-configurations>\n");
		TestConf.put("itom_fos.conf", "ipaddr=127.0.0.1\nfos.primary.server=127.0.0.1\n");
		System.setProperty("isMickeyFosEnabled", "true");

		assertEquals(1, new FosPpmPostProcessor().install(new Properties()));

		// The unrelated configuration must survive the rewrite of customer-config.xml.
		String conf = Files.readString(customer.toPath());
		assertTrue(conf, conf.contains("sf6.other"));
		assertFalse(conf, conf.contains("fos.conf.file"));
	}
}
