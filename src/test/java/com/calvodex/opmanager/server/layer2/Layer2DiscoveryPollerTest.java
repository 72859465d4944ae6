package com.calvodex.opmanager.server.layer2;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.snmp.LocalSnmpd;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;

/** The layer-2 walk of the seed 127.0.0.1 stores the agent's bridge forwarding table rows for the map. */
public class Layer2DiscoveryPollerTest {

	private static final long MAP_ID = 990801L;
	private LocalSnmpd snmpd;

	@After
	public void tearDown() throws Exception {
		// snmpd stays null if starting the agent threw, and stop is skipped then.
		if (snmpd != null) {
			snmpd.stop();
		}
		// The walk can store ARP rows as well, so all three tables are cleared for this map.
		for (String table : new String[] {"DTPFDBTABLE", "SWITCHARPCACHE", "ROUTERARPCACHE"}) {
			RelationalAPI.getInstance().execute("DELETE FROM " + table + " WHERE MAPID = " + MAP_ID);
		}
	}

	@Test
	public void fdbWalkOfTheSeedIsStored() throws Exception {
		// dot1dTpFdbStatus of the two rows: learned (3)
		snmpd = LocalSnmpd.start("override .1.3.6.1.2.1.17.4.3.1.3.0.17.34.51.68.85 integer 3",
				"override .1.3.6.1.2.1.17.4.3.1.3.0.17.34.51.68.86 integer 3");
		Properties cred = new Properties();
		cred.setProperty("community", "public");
		cred.setProperty("port", String.valueOf(snmpd.port));
		Layer2Util.getInstance().setMapIdVsPollerPerDevice(MAP_ID, Arrays.asList(5));
		// two walks: ARP (always) and FDB
		new Layer2DiscoveryPoller(2).executeSnmpPoller(1, new Layer2SnmpDevice(MAP_ID, "127.0.0.1", 1, cred));

		String rows = "";
		// The stored rows are not awaited by the poller call, so the query repeats every 100 ms up
		// to 100 times and stops once two ';'-terminated rows are read; an empty string still
		// splits into one element, so zero or one row keeps the loop going.
		for (int i = 0; i < 100 && rows.split(";").length < 2; i++) {
			Thread.sleep(100);
			rows = "";
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT DEVICEPORT, ENDPHYSADDRESS, PORTSTATUS, LEVEL FROM DTPFDBTABLE WHERE MAPID = " + MAP_ID + " AND DEVICEADDRESS = '127.0.0.1' ORDER BY DEVICEPORT")) {
				while (rs.next()) {
					rows += rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3) + "," + rs.getInt(4) + ";";
				}
			}
		}
		assertEquals("7,61 62 63 64 65 66,3,1;9,61 62 63 64 65 67,3,1;", rows);
	}
}
