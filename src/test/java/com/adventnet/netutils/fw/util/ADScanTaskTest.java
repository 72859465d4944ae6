package com.adventnet.netutils.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import testsupport.TestDb;

/**
 * The AD scan reads the computers of each domain from its domain controller (here an in-process directory on
 * 127.0.0.1) and stores them through the AD persist queue. The task runs on Windows servers only, so the scan is
 * run with os.name saying Windows; nothing in it runs a Windows command.
 */
public class ADScanTaskTest {

	private ADTestDirectory directory;

	private String lastScanTime;

	private final String osName = System.getProperty("os.name");

	@Before
	public void keepScanTime() throws Exception {
		lastScanTime = TestDb.rows("SELECT VALUE FROM IPAMProperty WHERE KEY = 'LAST_AD_SCAN_TIME'").get(0);
	}

	@After
	public void cleanUp() throws Exception {
		System.setProperty("os.name", osName);
		if (directory != null) {
			directory.close();
		}
		TestDb.sql("UPDATE IPAMProperty SET VALUE = '" + lastScanTime + "' WHERE KEY = 'LAST_AD_SCAN_TIME'");
	}

	private String domainRow() throws Exception {
		return TestDb.rows("SELECT LAST_SCAN_STATUS_INT, REMARKS_I18NKEY, LAST_SUCCESS_SCAN_TIME IS NOT NULL FROM ADDomain WHERE DOMAIN_ID = " + directory.domainId).get(0);
	}

	private String computers() throws Exception {
		return String.join(",", TestDb.rows("SELECT COMPUTERNAME, OSTYPE FROM ADDomainComputer WHERE DOMAIN_ID = " + directory.domainId + " ORDER BY COMPUTERNAME"));
	}

	@Test
	public void scanStoresTheDomainComputers() throws Exception {
		directory = new ADTestDirectory(Integer.parseInt(ADScanTask.SCAN_STATUS_COMPLETED));
		System.setProperty("os.name", "Windows Server 2019");
		new ADScanTask().doWork("IPAM_AD_FETCH");

		assertEquals("pc1.corp.local|Windows 10 Pro,srv1|Windows Server 2019", computers());
		assertEquals("2|SUCCESS|t", domainRow());
		assertEquals(0, ADScanTask.getADScanStatus());
		assertNotEquals(lastScanTime, TestDb.rows("SELECT VALUE FROM IPAMProperty WHERE KEY = 'LAST_AD_SCAN_TIME'").get(0));

		// a second scan updates the stored computers instead of adding them again
		new ADScanTask().doWork("AD Scan Now Call");
		assertEquals("pc1.corp.local|Windows 10 Pro,srv1|Windows Server 2019", computers());
	}

	@Test
	public void scheduledScanSkipsDomainsNotScannedYet() throws Exception {
		directory = new ADTestDirectory(Integer.parseInt(ADScanTask.SCAN_STATUS_YET_TO_SCAN));
		System.setProperty("os.name", "Windows Server 2019");
		new ADScanTask().doWork("IPAM_AD_FETCH");
		assertEquals("", computers());
		assertTrue(domainRow().startsWith("4|"));
	}

	@Test
	public void wrongPasswordFailsTheDomainScan() throws Exception {
		directory = new ADTestDirectory(Integer.parseInt(ADScanTask.SCAN_STATUS_COMPLETED));
		TestDb.sql("UPDATE ADDomain SET PASSWORD = 'wrong' WHERE DOMAIN_ID = " + directory.domainId);
		System.setProperty("os.name", "Windows Server 2019");
		new ADScanTask().doWork("IPAM_AD_FETCH");
		assertEquals("", computers());
		assertEquals("3|opu.ipam.INVALID_DOMAIN_CREDENTIALS|f", domainRow());
	}
}
