/*
 * Runs the subnet scan manager end to end against the database and the local nmap binary. The
 * subnet helper inserts a /30 SubNetwork row and wraps its NETID, address and mask in a RunNmap
 * job. The test queues such jobs and polls the row's STATUS until the scan thread writes the
 * finished value. The manager is a singleton, and the MD5 of the binary is written as a secured
 * key and reloaded before it starts. tearDown drops the configuration and every row the helpers or
 * scans can leave for the 127.0.0.x addresses.
 */
package com.adventnet.netutils.networkmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.netutils.ipam.RunNmap;
import java.io.FileInputStream;
import java.util.List;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.TestConf;
import testsupport.TestDb;

/**
 * The scan queues: a subnet put on the on-demand queue is scanned by its thread with nmap (the server folder's
 * Nmap/nmap, a link to Debian's), its live address stored and the subnet marked finished; of two subnets put on the
 * scheduler queue, the one still waiting is taken off the queue again by deleteSubnetFromScan and never scanned.
 */
public class SubnetNmapScanManagerTest {

	private static final String NMAP = "/usr/bin/nmap";

	@BeforeClass
	public static void serverFolder() throws Exception {
		TestConf.nmapServerFolder("opu_scanque");
	}

	@After
	public void tearDown() throws Exception {
		TestConf.removeAll();
		ITOMSecurityUtil.getInstance().loadSecuredKeys();
		// This subquery is reused in each DELETE, so the rows that hang off IPResources must go
		// before IPResources itself. Deleting IPResources first would leave the later subqueries
		// nothing to match. The six addresses are the two hosts of each of the three /30 subnets.
		String ids = "SELECT RESOURCEID FROM IPResources WHERE IPADDRESS IN ('127.0.0.1', '127.0.0.2', '127.0.0.5', '127.0.0.6', '127.0.0.9', '127.0.0.10')";
		TestDb.sql("DELETE FROM OpUtilsResources WHERE RESOURCEID IN (" + ids + ")", "DELETE FROM SNMPResources WHERE RESOURCEID IN (" + ids + ")",
				"DELETE FROM IPResources WHERE RESOURCEID IN (" + ids + ")",
				"DELETE FROM SubNetwork WHERE NETWORKADDRESS IN ('127.0.0.0', '127.0.0.4', '127.0.0.8') AND SUBNETMASKADDRESS = '255.255.255.252'");
	}

	private static RunNmap subnet(String address) throws Exception {
		long start = com.adventnet.netutils.fw.util.NetUtilities.getAddrLong(address);
		String netId = TestDb.rows("INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, HOSTIPSTART, HOSTIPEND, STATUS, SCAN_DETAILS) VALUES ('"
				+ address + "', '255.255.255.252', " + (start + 1) + ", " + (start + 2) + ", 0, '1000') RETURNING NETID").get(0);
		IPManagerInputData input = new IPManagerInputData();
		input.setNetID(Long.valueOf(netId));
		input.setSubnetInAction(address);
		input.setNetMaskInAction("255.255.255.252");
		input.setScanDetail("1000");
		return new RunNmap(input);
	}

	private static String status(String address) throws Exception {
		return TestDb.rows("SELECT STATUS FROM SubNetwork WHERE NETWORKADDRESS = '" + address + "' AND SUBNETMASKADDRESS = '255.255.255.252'").get(0);
	}

	/**
	 * Polls every 250 ms, up to 120 times (about 30 s), and returns the last status read. On a
	 * timeout the caller's assertEquals then shows the stuck value instead of this method
	 * throwing.
	 */
	private static String waitForStatus(String address, String expected) throws Exception {
		String s = status(address);
		for (int i = 0; i < 120 && !expected.equals(s); i++) {
			Thread.sleep(250);
			s = status(address);
		}
		return s;
	}

	@Test
	public void queuedSubnetsAreScannedUnlessDeleted() throws Exception {
		try (FileInputStream in = new FileInputStream(NMAP)) {
			TestConf.put("itom_secured_keys.conf", "oputils.nmapLin64=" + DigestUtils.md5Hex(in) + "\n");
		}
		ITOMSecurityUtil.getInstance().loadSecuredKeys();
		SubnetNmapScanManager manager = SubnetNmapScanManager.getInstance();
		manager.startScanManager();
		assertTrue(SubnetNmapScanManager.isScanManagerStarted());

		manager.addToOnDemandQue(subnet("127.0.0.0"));
		assertEquals(String.valueOf(RunNmap.FINISHED_SCAN), waitForStatus("127.0.0.0", String.valueOf(RunNmap.FINISHED_SCAN)));
		List<String> live = TestDb.rows("SELECT STATUS FROM IPResources WHERE IPADDRESS = '127.0.0.1' AND STATUS IS NOT NULL");
		for (int i = 0; i < 40 && live.isEmpty(); i++) {
			Thread.sleep(250);
			live = TestDb.rows("SELECT STATUS FROM IPResources WHERE IPADDRESS = '127.0.0.1' AND STATUS IS NOT NULL");
		}
		assertEquals("[1]", live.toString());
		assertEquals(1, TestDb.rows("SELECT 1 FROM SubNetwork WHERE NETWORKADDRESS = '127.0.0.0' AND LAST_SCAN_TIME IS NOT NULL").size());

		RunNmap first = subnet("127.0.0.4");
		RunNmap second = subnet("127.0.0.8");
		// The scheduler thread takes first while second still waits, which lets
		// deleteSubnetFromScan remove second before it runs.
		manager.addToSchedulerQue(first);
		manager.addToSchedulerQue(second);
		manager.deleteSubnetFromScan(second.getSubnetId());
		assertEquals(String.valueOf(SubnetNmapScanManager.WAITING_IN_QUEUE), status("127.0.0.8"));
		assertEquals(String.valueOf(RunNmap.FINISHED_SCAN), waitForStatus("127.0.0.4", String.valueOf(RunNmap.FINISHED_SCAN)));
		// This gives a still-queued second scan time to run after first has finished. The
		// unchanged status and the absence of rows for .9 and .10 show it never did.
		Thread.sleep(1500);
		assertEquals(String.valueOf(SubnetNmapScanManager.WAITING_IN_QUEUE), status("127.0.0.8"));
		assertEquals(0, TestDb.rows("SELECT 1 FROM IPResources WHERE IPADDRESS IN ('127.0.0.9', '127.0.0.10')").size());
	}
}
