/*
 * Writes brandProps.properties through TestConf, reads the product name through the RebrandingUtil
 * singleton, then passes updateRebrandFile a change with one replaced key and one new key. Reading
 * the file back shows productName kept, companyName replaced and supportURL added. getRebrandProps
 * also returns the new companyName.
 */
package com.adventnet.me.opmanager.rebrand;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/** The branding of the running edition is read from conf/brandProps.properties, and an update merges into it on disk. */
public class RebrandingUtilTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
	}

	@Test
	public void readsAndMergesTheBranding() throws Exception {
		File file = TestConf.put("brandProps.properties", "productName=T3 Monitor\ncompanyName=T3 Labs\n");
		RebrandingUtil brand = RebrandingUtil.getInstance();
		assertEquals("T3 Monitor", brand.getProductName());

		Properties change = new Properties();
		change.setProperty("companyName", "T3 Networks");
		change.setProperty("supportURL", "http://127.0.0.1/support");
		// The change omits productName, so a merge must keep it on disk; the assertion below
		// checks all three keys.
		brand.updateRebrandFile(change);

		Properties onDisk = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			onDisk.load(in);
		}
		assertEquals("T3 Monitor|T3 Networks|http://127.0.0.1/support",
				onDisk.getProperty("productName") + "|" + onDisk.getProperty("companyName") + "|" + onDisk.getProperty("supportURL"));
		assertEquals("T3 Networks", brand.getRebrandProps().getProperty("companyName"));
	}
}
