/*
 * Calls InterfaceDataTypeConverter.checkAndAddNetwork twice with addresses in the same /24. After
 * the first call, the test checks the stored state of the new network. The second call must return
 * that same stored network's id. The address rows the network points to are collected before
 * cleanup so they can be deleted along with it.
 */
package com.adventnet.nms.topo.discovery.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.service.ServiceUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.workengine.service.WorkEngineService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/**
 * The network of an interface's address that topology does not hold yet is added, unmanaged and
 * simulated; asked again, the stored one is returned.
 */
public class CheckAndAddNetworkTest {

	@Test
	public void networkOfAnInterfaceIsAddedOnce() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// A network left by an earlier run would be found by the first call, so it is deleted
			// to make that call add a new one.
			st.execute("DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT RESOURCEID FROM Network WHERE NETWORKNAME = '10.79.3.0')");
			// the new network gets the lowest of the severities schema.sql ships (SeverityNode: Clear, 1)
			WorkEngineService engines = new WorkEngineService();
			engines.create(null);
			engines.start();
			ServiceUtil.register("WorkEngineService", engines);

			DataObject added = InterfaceDataTypeConverter.checkAndAddNetwork("10.79.3.17", "255.255.255.0");
			long id = (Long) added.getFirstValue("Network", "RESOURCEID");
			try (ResultSet rs = st.executeQuery("SELECT m.MANAGED, d.SIMULATED, n.DISCOVERYSTATE FROM Network n JOIN NCMDevices d ON d.RESOURCEID = n.RESOURCEID"
					+ " JOIN ManagedStateHolder m ON m.RESOURCEID = n.RESOURCEID WHERE n.RESOURCEID = " + id)) {
				assertTrue(rs.next());
				assertFalse(rs.getBoolean(1));
				assertTrue(rs.getBoolean(2));
				assertEquals(7, rs.getInt(3));
			}

			try (ResultSet rs = st.executeQuery("SELECT ALARMSTATUS FROM AlarmStateHolder WHERE RESOURCEID = " + id)) {
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
			}

			DataObject again = InterfaceDataTypeConverter.checkAndAddNetwork("10.79.3.200", "255.255.255.0");
			assertEquals(id, again.getFirstValue("Network", "RESOURCEID"));
			// the network with its addresses
			String addresses;
			// The two ids are joined with a comma so the string can go straight into the IN list
			// of the delete below. It is read before the resource is deleted.
			try (ResultSet rs = st.executeQuery("SELECT n.NETWORKADDRESSID || ',' || i.SUBNETMASKID FROM Network n JOIN IPNetwork i ON i.RESOURCEID = n.RESOURCEID WHERE n.RESOURCEID = " + id)) {
				rs.next();
				addresses = rs.getString(1);
			}
			st.execute("DELETE FROM NCMDevices WHERE RESOURCEID = " + id);
			st.execute("DELETE FROM Address WHERE ADDRESSID IN (" + addresses + ")");
		}
	}
}
