/*
 * Tests the VLAN and port retrievers against a local SNMP agent that reports the sysObjectID set
 * in its configuration. setUp starts the agent with the bridge rows shared from
 * SPMDataFetchBeanTest plus overrides for per-interface VLAN rows and a VLAN name. It then
 * registers the switch under CONFIG_ID through that class's helpers, and tearDown removes it and
 * stops the agent. context aims an SNMP collection context at the agent with a 2 s timeout and no
 * retries, so failed requests end quickly. The tests call the retrievers directly, run a full
 * scan, and restart the agent with other overrides for the multi-VLAN case.
 */
package com.adventnet.netutils.spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.spm.util.SPMCsvExport;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.LocalSnmpd;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A switch whose sysObjectID is Cisco's (the local agent with the VLAN membership and VTP rows of VLAN 10 on
 * ifIndex 1, and its community indexed per VLAN as public@10): the scan reads the VLANs per interface, their
 * names, the bridge ports and MACs of each VLAN, and stores the MAC of port 7 under VLAN 10 with its name.
 */
public class CiscoRetreiverTest {

	/**
	 * This value differs from the CONFIG_IDs of the other switch tests, so their switches and rows
	 * do not collide.
	 */
	static final long CONFIG_ID = 990702L;

	private LocalSnmpd agent;
	private final List<String> cleanup = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		File mib = new File(getClass().getResource("/mibs/BRIDGE-MIB").toURI());
		// server.dir is set to the parent of the folder that holds BRIDGE-MIB.
		System.setProperty("server.dir", mib.getParentFile().getParent());
		List<String> conf = new ArrayList<>(Arrays.asList(SPMDataFetchBeanTest.BRIDGE));
		// The two .68.1.2.2.1 overrides are the rows of ifIndex 1, the second giving VLAN 10. The
		// .46 override names VLAN 10, and the public@10 community answers reads made for VLAN 10.
		conf.addAll(Arrays.asList("sysObjectID .1.3.6.1.4.1.9.1.1208", "rocommunity public@10 127.0.0.1",
				"override .1.3.6.1.4.1.9.9.68.1.2.2.1.1.1 integer 1", "override .1.3.6.1.4.1.9.9.68.1.2.2.1.2.1 integer 10",
				"override .1.3.6.1.4.1.9.9.46.1.3.1.1.4.1.10 octet_str SALES"));
		agent = LocalSnmpd.start(conf.toArray(new String[0]));
		// Clears a switch left by an earlier failed run before adding it again with status 0.
		SPMDataFetchBeanTest.removeSwitch(CONFIG_ID);
		SPMDataFetchBeanTest.addSwitch(CONFIG_ID, agent.port, 0);
	}

	@After
	public void tearDown() throws Exception {
		SPMDataFetchBeanTest.removeSwitch(CONFIG_ID);
		SPMDataFetchBeanTest.sql(cleanup.toArray(new String[0]));
		agent.stop();
	}

	private SNMPDCContext context(int version) throws Exception {
		SNMPDCContext context = new DefaultSNMPDataCollector().generateDCContext();
		context.setIpOrHost("127.0.0.1");
		context.setCommunity("public");
		context.setPort(agent.port);
		context.setTimeOut(2);
		context.setRetries(0);
		context.setSnmpVersion(version);
		return context;
	}

	@Test
	public void vlansOfACiscoSwitchByInterface() throws Exception {
		CiscoVLANRetreiver retreiver = new CiscoVLANRetreiver();
		SNMPDCContext context = context(1);
		// getVlans also fills the context with the VLAN name map, keyed by the VLAN as a string,
		// and the set of ifIndexes that carry a VLAN. The next two asserts read both.
		assertEquals(Collections.singleton(10), retreiver.getVlans(context));
		assertEquals("SALES", ((Map) context.getValue(SPMConstant.VLAN_NAME)).get("10"));
		assertEquals(Collections.singleton("1"), context.getValue(SPMConstant.IFINDEX_LIST_VLAN));
		try {
			retreiver.getVlanVsPortMap(context);
			// A community-based context must be refused with UnsupportedOperationException.
			fail("VLAN to port map over a community");
		} catch (UnsupportedOperationException expected) {
			// read over SNMPv3 only
		}

		SNMPDCContext v3 = context(3);
		Hashtable cred = new Hashtable();
		cred.put("switchIP", "127.0.0.1");
		cred.put("username", "shaaes");
		cred.put("authProtocol", "SHA");
		cred.put("authPassword", "authpass123");
		cred.put("privProtocol", "AES");
		cred.put("privPassword", "privpass123");
		cred.put("securityLevel", "3");
		v3.setSnmpV3Credentials(cred);
		assertEquals(Arrays.asList("1"), retreiver.getVlanVsPortMap(v3).get(10));
	}

	@Test
	public void ciscoSwitchScanStoresMacsPerVlan() throws Exception {
		new SPMDataFetchBean().scanSwitch(DataAccess.get("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), CONFIG_ID, 0)),
				(SPMDataUpdateListener) null, false, SPMCsvExport.getSPMBackupDetails());
		// scanSwitch returns before the scan ends. waitForScan polls the status until it leaves 0
		// and 1, and 2 is expected.
		assertEquals(2, SPMDataFetchBeanTest.waitForScan(CONFIG_ID));
		String sw = "(SELECT SWITCH_ID FROM SPMInputConfig WHERE CONFIG_ID = " + CONFIG_ID + ")";
		assertEquals("10", SPMDataFetchBeanTest.value("SELECT VLAN FROM SPMVlan WHERE IFINDEX = 1 AND RESOURCEID = " + sw));
		assertEquals("SALES", SPMDataFetchBeanTest.value("SELECT VLAN_NAME FROM SPMVlan WHERE IFINDEX = 1 AND RESOURCEID = " + sw));
		assertEquals("1", SPMDataFetchBeanTest.value("SELECT COUNT(*) FROM SPMVlan WHERE RESOURCEID = " + sw));
		String mac = SPMDataFetchBeanTest.fdbOfPort(CONFIG_ID, 1);
		// Exactly one MAC is stored for ifIndex 1; string_agg would join several with commas.
		assertTrue(mac, mac != null && !mac.contains(","));
	}

	/** Over SNMPv3 with no context name of its own, the port map is read after the VLAN contexts and no context name is left behind. */
	@Test
	public void portsOfACiscoSwitchOverSnmpV3WithoutContextName() throws Exception {
		SNMPDCContext v3 = context(3);
		Hashtable cred = new Hashtable();
		cred.put("switchIP", "127.0.0.1");
		cred.put("username", "shaaes");
		cred.put("authProtocol", "SHA");
		cred.put("authPassword", "authpass123");
		cred.put("privProtocol", "AES");
		cred.put("privPassword", "privpass123");
		cred.put("securityLevel", "3");
		v3.setSnmpV3Credentials(cred);
		v3.setVlanRetreiver(new CiscoVLANRetreiver());
		Row input = new Row("SPMInputConfig");
		input.set("SNMP_SCAN_TYPE", 1);
		v3.setSpmInputConfigRow(input);
		assertNotNull(new CiscoPortMacRetreiver().getIndexPortMap(v3));
		// The credentials table handed in must not keep a coname key after the call.
		assertFalse(cred.containsKey("coname"));
	}

	/** A trunk port (VLAN type multiVlan) is in the VLANs its VLAN bitmap sets: bitmap 40 is VLAN 2. */
	@Test
	public void multiVlanPortIsInTheVlansOfItsBitmap() throws Exception {
		// The overrides are fixed when the agent starts, so it is restarted. The new agent has
		// only type 3 and the bitmap on ifIndex 1, with no per-VLAN community or VLAN name.
		agent.stop();
		List<String> conf = new ArrayList<>(Arrays.asList(SPMDataFetchBeanTest.BRIDGE));
		conf.addAll(Arrays.asList("sysObjectID .1.3.6.1.4.1.9.1.1208", "override .1.3.6.1.4.1.9.9.68.1.2.2.1.1.1 integer 3",
				"override .1.3.6.1.4.1.9.9.68.1.2.2.1.4.1 octet_str 40"));
		agent = LocalSnmpd.start(conf.toArray(new String[0]));
		// The map is keyed by VLAN number, and VLAN 2 lists ifIndex 1 as a string.
		assertEquals(Arrays.asList("1"), new CiscoVLANRetreiver().getVlanVsIndexMap(context(1)).get(2));
	}
}
