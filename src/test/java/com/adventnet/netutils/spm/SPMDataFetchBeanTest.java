package com.adventnet.netutils.spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.devicemgmt.utils.LocalSmtp;
import com.adventnet.netutils.fw.plugin.PluginUtil;
import com.adventnet.netutils.spm.util.SPMCsvExport;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.snmp.LocalSnmpd;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A switch scan against the local agent (snmpd on 127.0.0.1, bridge port 7 on ifIndex 1 and two learned
 * forwarding rows on ports 7 and 9): the switch gets its address and system group, its interfaces and the port
 * of each bridge port, and the MAC learned on port 7 on that port; the switch ends as scanned, its port summary
 * written. A rescan replaces the MAC rows of the last scan and updates the summary. With the switch tool's mail
 * alert on, the new device on the port is mailed (to a local SMTP stand-in).
 */
public class SPMDataFetchBeanTest {

	static final long CONFIG_ID = 990701L;
	/** Bridge port 7 is ifIndex 1 (lo); the forwarding rows of the agent's configuration learned. */
	static final String[] BRIDGE = {
			"override .1.3.6.1.2.1.17.1.4.1.1.7 integer 7", "override .1.3.6.1.2.1.17.1.4.1.2.7 integer 1",
			"override .1.3.6.1.2.1.17.4.3.1.3.0.17.34.51.68.85 integer 3", "override .1.3.6.1.2.1.17.4.3.1.3.0.17.34.51.68.86 integer 3"};

	private LocalSnmpd agent;
	private final List<String> cleanup = new ArrayList<>();

	static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	static String value(String query) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** A switch at 127.0.0.1 with an SNMP credential of the agent. */
	static void addSwitch(long configID, int agentPort, int status) throws Exception {
		String cred = "spm-cred-" + configID;
		sql("INSERT INTO CredentialManager (CREDENTIALNAME) VALUES ('" + cred + "')",
				"INSERT INTO SnmpCredentialDetails (CREDENTIALID, READCOMMUNITY, PORT, TIMEOUT, RETRIES) SELECT CREDENTIALID, 'public', " + agentPort
						+ ", 2, 0 FROM CredentialManager WHERE CREDENTIALNAME = '" + cred + "'",
				"INSERT INTO SPMInputConfig (CONFIG_ID, SWITCHNAME, CREDENTIALID, SNMP_VERSION, SNMPSWEEPENABLED, SNMP_SCAN_TYPE, STATUS, OWNER) SELECT "
						+ configID + ", '127.0.0.1', CREDENTIALID, 2, 0, 1, " + status + ", 'admin' FROM CredentialManager WHERE CREDENTIALNAME = '" + cred + "'");
	}

	/** Removes the switch and all a scan stored for it. */
	static void removeSwitch(long configID) throws Exception {
		String sw = "(SELECT SWITCH_ID FROM SPMInputConfig WHERE CONFIG_ID = " + configID + ")";
		sql("DELETE FROM GlobalAlertView WHERE ID IN (SELECT G.ID FROM GlobalAlertToSPM G JOIN SPMAlerts A ON A.ALERTID = G.ALERTID WHERE A.SWITCHCONFIGID = " + configID + ")",
				"DELETE FROM StaticProperty WHERE KEY IN (SELECT 'spm_' || SWITCH_ID FROM SPMInputConfig WHERE CONFIG_ID = " + configID + ")",
				"DELETE FROM SPMVlan WHERE RESOURCEID IN " + sw, "DELETE FROM SwitchPort WHERE RESOURCEID IN " + sw,
				"DELETE FROM OpUtilsSNMPInterface WHERE RESOURCEID IN " + sw, "DELETE FROM SNMPResources WHERE RESOURCEID IN " + sw,
				"DELETE FROM PortHistory WHERE SWITCH_ID IN " + sw, "DELETE FROM IPResources WHERE RESOURCEID IN " + sw,
				"DELETE FROM OpUtilsResources WHERE RESOURCEID IN " + sw, "DELETE FROM SPMSummary WHERE CONFIG_ID = " + configID,
				"DELETE FROM SPMAlerts WHERE SWITCHCONFIGID = " + configID, "DELETE FROM SPMInputConfig WHERE CONFIG_ID = " + configID,
				"DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'spm-cred-" + configID + "'");
	}

	/** The scan status of the switch once it is no longer scanning. */
	static int waitForScan(long configID) throws Exception {
		String status = null;
		for (int i = 0; i < 120 && (status == null || "0".equals(status) || "1".equals(status)); i++) {
			Thread.sleep(250);
			status = value("SELECT STATUS FROM SPMInputConfig WHERE CONFIG_ID = " + configID);
		}
		Thread.sleep(500); // the worker then leaves the list of switches under scan
		return Integer.parseInt(status);
	}

	static String fdbOfPort(long configID, int ifIndex) throws Exception {
		return value("SELECT string_agg(F.MACADDRESS, ',' ORDER BY F.MACADDRESS) FROM FDBTable F JOIN SPMVlan V ON V.ID = F.VLAN_ID "
				+ "JOIN SPMInputConfig C ON C.SWITCH_ID = V.RESOURCEID WHERE C.CONFIG_ID = " + configID + " AND V.IFINDEX = " + ifIndex);
	}

	@Before
	public void setUp() throws Exception {
		File mib = new File(getClass().getResource("/mibs/BRIDGE-MIB").toURI());
		System.setProperty("server.dir", mib.getParentFile().getParent());
		agent = LocalSnmpd.start(BRIDGE);
		removeSwitch(CONFIG_ID);
		// the scan reads the administrator's switch-port mapper settings as schema.sql ships them
		addSwitch(CONFIG_ID, agent.port, 0);
	}

	@After
	public void tearDown() throws Exception {
		removeSwitch(CONFIG_ID);
		sql(cleanup.toArray(new String[0]));
		agent.stop();
	}

	@Test
	public void switchScanStoresPortsAndMacs() throws Exception {
		SPMDataFetchBean bean = new SPMDataFetchBean();
		bean.scanSwitch(DataAccess.get("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), CONFIG_ID, 0)),
				(SPMDataUpdateListener) null, false, SPMCsvExport.getSPMBackupDetails());
		assertEquals(2, waitForScan(CONFIG_ID));

		String sw = "(SELECT SWITCH_ID FROM SPMInputConfig WHERE CONFIG_ID = " + CONFIG_ID + ")";
		assertEquals("127.0.0.1", value("SELECT IPADDRESS FROM IPResources WHERE RESOURCEID = " + sw));
		assertEquals("testlab", value("SELECT SYSLOCATION FROM SNMPResources WHERE RESOURCEID = " + sw));
		assertEquals("lo", value("SELECT IFDESCR FROM OpUtilsSNMPInterface WHERE IFINDEX = 1 AND RESOURCEID = " + sw));
		assertEquals("7", value("SELECT PORTNO FROM SwitchPort WHERE IFINDEX = 1 AND RESOURCEID = " + sw));
		assertEquals("1", value("SELECT OPERATIONALSTATUS FROM SwitchPort WHERE IFINDEX = 1 AND RESOURCEID = " + sw));
		assertEquals("1", value("SELECT COUNT(*) FROM SwitchPort WHERE RESOURCEID = " + sw));
		String mac = fdbOfPort(CONFIG_ID, 1);
		assertTrue(mac, mac != null && !mac.contains(","));
		assertTrue(value("SELECT LAST_SCAN_TIME FROM SPMInputConfig WHERE CONFIG_ID = " + CONFIG_ID) != null);
		// the port summary: one port, in use
		String summary = "SELECT CONCAT_WS(',', USED, AVAILABLE, TOTAL, PORTUSAGE) FROM SPMSummary WHERE CONFIG_ID = " + CONFIG_ID;
		assertEquals("1,0,1,100", value(summary));
		sql("UPDATE SPMSummary SET USED = 0, TOTAL = 0 WHERE CONFIG_ID = " + CONFIG_ID);

		// a rescan keeps one row per port and MAC, and counts the ports of the summary anew
		bean.scanSwitch(DataAccess.get("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), CONFIG_ID, 0)),
				(SPMDataUpdateListener) null, false, SPMCsvExport.getSPMBackupDetails());
		assertEquals(2, waitForScan(CONFIG_ID));
		assertEquals(mac, fdbOfPort(CONFIG_ID, 1));
		assertEquals("1", value("SELECT COUNT(*) FROM SPMVlan WHERE RESOURCEID = " + sw));
		assertEquals("1,0,1,100", value(summary));
	}

	@Test
	public void newDeviceOnAPortIsMailedWhenTheSwitchMailAlertIsOn() throws Exception {
		try (LocalSmtp smtp = new LocalSmtp()) {
			((Properties) NmsUtil.mailServerDetailsHash.get(1)).setProperty("requiresauth", "false");
			new PluginUtil().updateSMTPSettings();
			sql("UPDATE EMailAlertConfig SET STATUS = 1, TO_ADDRESS = 'noc@localhost' WHERE TOOL_ID = 'SWITCH_PORT_MAPPER'",
					"INSERT INTO AlertTypeConfig (TOOL_ID, FEATURE_ID, ALERT_TYPE, EMAIL_ENABLED) VALUES ('SWITCH_PORT_MAPPER', 'SPM', 'MAC_DETECTED', TRUE)");
			try {
				new SPMDataFetchBean().scanSwitch(DataAccess.get("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), CONFIG_ID, 0)),
						(SPMDataUpdateListener) null, false, SPMCsvExport.getSPMBackupDetails());
				assertEquals(2, waitForScan(CONFIG_ID));
				String mail = smtp.mails.poll(20, TimeUnit.SECONDS);
				assertTrue(mail, mail != null && mail.contains("RCPT TO:<noc@localhost>"));
			} finally {
				sql("UPDATE EMailAlertConfig SET STATUS = 0, TO_ADDRESS = NULL WHERE TOOL_ID = 'SWITCH_PORT_MAPPER'",
						"DELETE FROM AlertTypeConfig WHERE TOOL_ID = 'SWITCH_PORT_MAPPER' AND FEATURE_ID = 'SPM' AND ALERT_TYPE = 'MAC_DETECTED'");
			}
		}
	}

	@Test
	public void scanWithArpDetailsStoresTheMacsOfTheSwitchArpTable() throws Exception {
		String[] arp = null;
		List<String> lines = Files.readAllLines(Paths.get("/proc/net/arp"));
		for (String line : lines.subList(1, lines.size())) {
			String[] f = line.trim().split("\\s+");
			if (arp == null && f.length >= 4 && "0x2".equals(f[2]) && f[0].matches("[0-9.]+")) {
				arp = new String[] {f[0], f[3].toUpperCase()};
			}
		}
		assumeTrue("this machine has no ARP entry", arp != null);
		String ip = "IPResources WHERE IPADDRESS = '" + arp[0] + "'";
		sql("DELETE FROM OpUtilsResources WHERE RESOURCEID IN (SELECT RESOURCEID FROM " + ip + ")", "DELETE FROM " + ip,
				"UPDATE SPMInputConfig SET ARPDETAILS = 1 WHERE CONFIG_ID = " + CONFIG_ID);
		try {
			new SPMDataFetchBean().scanSwitch(DataAccess.get("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), CONFIG_ID, 0)),
					(SPMDataUpdateListener) null, false, SPMCsvExport.getSPMBackupDetails());
			assertEquals(2, waitForScan(CONFIG_ID));
			String mac = null;
			for (int i = 0; i < 40 && mac == null; i++) {
				Thread.sleep(250);
				mac = value("SELECT MACADDRESS FROM " + ip);
			}
			assertEquals(arp[1], mac);
		} finally {
			sql("DELETE FROM OpUtilsResources WHERE RESOURCEID IN (SELECT RESOURCEID FROM " + ip + ")", "DELETE FROM " + ip);
		}
	}

	/** A second switch of the same address in one scan is left for a later scan; the first is still scanned. */
	@Test
	public void secondSwitchOfAnAddressUnderScanLeavesTheFirstScanned() throws Exception {
		removeSwitch(CONFIG_ID + 1);
		addSwitch(CONFIG_ID + 1, agent.port, 0);
		try {
			new SPMDataFetchBean().scanSwitch(DataAccess.get("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), new Long[] {CONFIG_ID, CONFIG_ID + 1}, 8)),
					(SPMDataUpdateListener) null, false, SPMCsvExport.getSPMBackupDetails());
			assertEquals(2, waitForScan(CONFIG_ID));
		} finally {
			removeSwitch(CONFIG_ID + 1);
		}
	}
}
