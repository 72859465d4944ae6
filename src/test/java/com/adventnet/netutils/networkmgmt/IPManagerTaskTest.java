package com.adventnet.netutils.networkmgmt;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.ipam.RunNmap;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The scheduled subnet scan queues each subnet with the scan manager, whose scheduler thread runs nmap (Debian's,
 * linked as the server folder's Nmap/nmap) over it: the subnet's live addresses are stored and it is marked scanned.
 */
public class IPManagerTaskTest {

	/**
	 * Path of the nmap binary whose digest is written as the secured key.
	 */
	private static final String NMAP = "/usr/bin/nmap";

	@After
	public void tearDown() throws Exception {
		TestConf.removeAll();
		// Also removes any address the scans stored under 127.0.0.
		sql("DELETE FROM SubNetwork WHERE NETWORKADDRESS = '127.0.0.4'", "DELETE FROM IPResources WHERE IPADDRESS LIKE '127.0.0.%'");
	}

	private static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	private static String text(String query) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void scheduledScanStoresTheLiveAddressesOfEachSubnet() throws Exception {
		TestConf.nmapServerFolder("opu_nmap");
		try (FileInputStream in = new FileInputStream(NMAP)) {
			// The key's value is the MD5 hex digest of the binary, read through the stream.
			TestConf.put("itom_secured_keys.conf", "oputils.nmapLin64=" + DigestUtils.md5Hex(in) + "\n");
		}
		// Reloads the keys so the digest just written is in effect before the scan.
		ITOMSecurityUtil.getInstance().loadSecuredKeys();
		long[] range = NetUtilities.getIPRange("127.0.0.4", "255.255.255.252");
		// scan by ICMP only (no SNMP, DNS or WMI)
		sql("DELETE FROM IPResources WHERE IPADDRESS LIKE '127.0.0.%'",
				"INSERT INTO SubNetwork (NETWORKADDRESS, SUBNETMASKADDRESS, HOSTIPSTART, HOSTIPEND, STATUS, SCAN_DETAILS) VALUES ('127.0.0.4', '255.255.255.252', "
						+ range[0] + ", " + range[1] + ", 0, '1000')");

		new IPManagerTask().doTask();
		awaitScan();

		// the task's next run scans again once the scans of the last one have ended
		Thread.sleep(2000);
		// Status 0 puts the subnet back in the state the first run started from.
		sql("DELETE FROM IPResources WHERE IPADDRESS LIKE '127.0.0.%'", "UPDATE SubNetwork SET STATUS = 0 WHERE NETWORKADDRESS = '127.0.0.4'");
		new IPManagerTask().doTask();
		awaitScan();
	}

	private static void awaitScan() throws Exception {
		String status = null;
		// Polls for up to 120 × 250 ms, 30 seconds, until both addresses have a row. string_agg
		// joins their statuses in address order, so a single row gives no comma and the loop goes
		// on.
		for (int i = 0; i < 120 && (status == null || !status.contains(",")); i++) {
			Thread.sleep(250);
			status = text("SELECT string_agg(STATUS::text, ',' ORDER BY IPADDRESS) FROM IPResources WHERE IPADDRESS IN ('127.0.0.5', '127.0.0.6')");
		}
		assertEquals(IPResourceUtil.UP + "," + IPResourceUtil.UP, status);
		String subnetStatus = null;
		// Then polls for up to 40 × 250 ms, 10 seconds, until the subnet status equals
		// FINISHED_SCAN.
		for (int i = 0; i < 40 && !String.valueOf(RunNmap.FINISHED_SCAN).equals(subnetStatus); i++) {
			Thread.sleep(250);
			subnetStatus = text("SELECT STATUS FROM SubNetwork WHERE NETWORKADDRESS = '127.0.0.4'");
		}
		assertEquals(String.valueOf(RunNmap.FINISHED_SCAN), subnetStatus);
	}
}
