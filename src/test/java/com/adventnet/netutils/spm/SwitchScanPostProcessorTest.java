package com.adventnet.netutils.spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

/**
 * After a switch scan the MACs now on each port that is up are compared with the ones of the last scan: a changed
 * MAC raises a switch alert; a port that is up but showed no MAC keeps its old one; ports that are down are left.
 */
public class SwitchScanPostProcessorTest {

	private static void port(DataObject data, long resourceId, int ifIndex, int operStatus, String mac) throws Exception {
		Row port = new Row("SwitchPort");
		port.set("RESOURCEID", resourceId);
		port.set("IFINDEX", ifIndex);
		port.set("OPERATIONALSTATUS", operStatus);
		port.set("MULTIMACPORT", 0);
		port.set("INITIAL_ALERT_GENERATED", Boolean.FALSE);
		data.addRow(port);
		if (mac != null) {
			Row vlan = new Row("SPMVlan");
			vlan.set("RESOURCEID", resourceId);
			vlan.set("IFINDEX", ifIndex);
			data.addRow(vlan);
			Row fdb = new Row("FDBTable");
			fdb.set("VLAN_ID", vlan.get("ID"));
			fdb.set("MACADDRESS", mac);
			data.addRow(fdb);
		}
	}

	private static List<String> macsOfPort(DataObject data, int ifIndex) throws Exception {
		List<String> macs = new ArrayList<>();
		Iterator vlans = data.getRows("SPMVlan", new Criteria(new Column("SPMVlan", "IFINDEX"), ifIndex, 0));
		while (vlans.hasNext()) {
			Row vlan = (Row) vlans.next();
			Iterator fdb = data.getRows("FDBTable", new Criteria(new Column("FDBTable", "VLAN_ID"), vlan.get("ID"), 0));
			while (fdb.hasNext()) {
				macs.add((String) ((Row) fdb.next()).get("MACADDRESS"));
			}
		}
		return macs;
	}

	@After
	public void tearDown() throws Exception {
		try (java.sql.Connection c = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.Statement st = c.createStatement()) {
			st.execute("DELETE FROM PortHistory WHERE MACADDRESS LIKE '00:11:22:33:44:%'");
		}
	}

	@Test
	public void changedMacOfAPortRaisesAnAlert() throws Exception {
		DataObject data = DataAccess.constructDataObject();
		Row config = new Row("SPMInputConfig");
		config.set("CONFIG_ID", 9701L);
		config.set("SWITCHNAME", "sspp-switch");
		data.addRow(config);
		port(data, 9701L, 1, 1, "00:11:22:33:44:66");
		port(data, 9701L, 2, 1, null);
		port(data, 9701L, 3, 2, null);

		Map old = new HashMap();
		old.put(1, new ArrayList(Arrays.asList("00:11:22:33:44:55")));
		old.put(2, new ArrayList(Arrays.asList("00:11:22:33:44:77")));
		old.put(3, new ArrayList(Arrays.asList("00:11:22:33:44:88")));
		SNMPDCContext context = new SNMPDCContext();
		context.setSPMData(data);
		context.setSpmInputConfigRow(config);
		context.setOldMacAddressMap(old);
		context.setSwitchLastScanTime("2026-01-01 00:00:00");

		new SwitchScanPostProcessor().startSwitchScanPostOperationsSynchronically(context);

		List<Row> alerts = new ArrayList<>();
		for (Iterator it = data.getRows("SPMAlerts"); it.hasNext();) {
			alerts.add((Row) it.next());
		}
		assertEquals(1, alerts.size());
		Row alert = alerts.get(0);
		assertEquals(1, ((Number) alert.get("IFINDEX")).intValue());
		assertEquals(2, ((Number) alert.get("SEVERITY")).intValue());
		assertEquals("opu.alert.SPM_MAC_ADDRESS_CHANGED", alert.get("DESCRIPTION_I18NKEY"));
		assertTrue(String.valueOf(alert.get("CONDITION")).contains("00:11:22:33:44:66"));
		assertNotNull(data.getRow("GlobalAlertView"));
		// the port that is up without a MAC this time keeps the one of the last scan; the port that is down is left
		assertEquals(Arrays.asList("00:11:22:33:44:77"), macsOfPort(data, 2));
		assertEquals(new ArrayList<String>(), macsOfPort(data, 3));
		// the port's history keeps the MAC that left it
		try (java.sql.Connection c = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.Statement st = c.createStatement();
				java.sql.ResultSet rs = st.executeQuery("SELECT MACADDRESS FROM PortHistory WHERE IFINDEX = 1 AND MACADDRESS = '00:11:22:33:44:55'")) {
			assertTrue(rs.next());
		}
	}
}
