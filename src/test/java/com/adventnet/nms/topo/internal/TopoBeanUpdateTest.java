/*
 * Adds a network and an element whose alarm and propagated status both start at 2, reads the
 * element back by personality, renames it to edge-2, sets the statuses to 5 and 4, and passes the
 * DataObject to updateResource. The stored result, read by SQL as name|alarm|propagated, must be
 * edge-2|2|4: the name and propagated status are written, the alarm status stays 2. Both resources
 * are deleted by name in finally.
 */
package com.adventnet.nms.topo.internal;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.service.ServiceUtil;
import com.adventnet.nms.topo.TopoAPI;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import com.adventnet.workengine.service.WorkEngineService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/**
 * An update through the topology API writes the changed columns of a resource, but an alarm status
 * changed in the DataObject is put back (status changes go through updateStatus), while the
 * other columns of its row are written.
 */
public class TopoBeanUpdateTest {

	/**
	 * Builds a row from alternating column and value pairs, adds it to d and returns it so its
	 * RESOURCEID can key later rows.
	 */
	private static Row add(DataObject d, String table, Object... colsAndValues) throws Exception {
		Row r = new Row(table);
		for (int i = 0; i < colsAndValues.length; i += 2) {
			r.set((String) colsAndValues[i], colsAndValues[i + 1]);
		}
		d.addRow(r);
		return r;
	}

	/**
	 * Joins NetworkElement with AlarmStateHolder on RESOURCEID and formats the first row as
	 * name|alarm|propagated; getInt gives 0 for a SQL NULL status.
	 */
	private static String stored(long id) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT ne.NETWORKELEMENTNAME, ash.ALARMSTATUS, ash.PROPAGATEDSTATUS FROM NetworkElement ne JOIN AlarmStateHolder ash ON ash.RESOURCEID = ne.RESOURCEID WHERE ne.RESOURCEID = " + id)) {
			rs.next();
			return rs.getString(1) + "|" + rs.getInt(2) + "|" + rs.getInt(3);
		}
	}

	@Test
	public void changedColumnsAreWrittenButNotTheAlarmStatus() throws Exception {
		PersonalityConfigurationUtil.getPersonalitiesDominatedBy("NCMDevices");
		RelationalAPI.getInstance().execute("DELETE FROM NCMDevices WHERE RESOURCENAME IN ('topo-update-net', 'topo-update-ne')");
		WorkEngineService engines = new WorkEngineService();
		engines.create(null);
		engines.start();
		ServiceUtil.register("WorkEngineService", engines);
		TopoAPI topo = (TopoAPI) BeanUtil.lookup("Topo");

		DataObject net = new WritableDataObject();
		Row netRes = add(net, "NCMDevices", "RESOURCENAME", "topo-update-net", "DISPLAYTYPE", "IPNetwork");
		add(net, "Network", "RESOURCEID", netRes.get("RESOURCEID"), "NETWORKNAME", "10.66.6.0");
		Long netId = (Long) topo.addResource(net).getFirstValue("Network", "RESOURCEID");

		DataObject ne = new WritableDataObject();
		Row res = add(ne, "NCMDevices", "RESOURCENAME", "topo-update-ne", "DISPLAYTYPE", "NetworkElement");
		add(ne, "ManagedResource", "RESOURCEID", res.get("RESOURCEID"));
		// Both statuses start at 2, so a stored alarm status of 2 shows the change to 5 was not
		// written, while a propagated status of 4 shows that change was.
		add(ne, "AlarmStateHolder", "RESOURCEID", res.get("RESOURCEID"), "ALARMSTATUS", 2, "PROPAGATEDSTATUS", 2);
		add(ne, "NetworkElement", "RESOURCEID", res.get("RESOURCEID"), "NETWORKELEMENTNAME", "edge-1", "IPFORWARDING", 0);
		add(ne, "NENetwork", "RESOURCEID", res.get("RESOURCEID"), "NETWORKID", netId);
		long id = (Long) topo.addResource(ne).getFirstValue("NCMDevices", "RESOURCEID");
		try {
			Row key = new Row("NCMDevices");
			key.set("RESOURCEID", id);
			// Reading by personality returns the element's NetworkElement and AlarmStateHolder
			// rows, which are edited in place.
			DataObject found = DiscoveryUtil.getPersistence().getForPersonality("NetworkElement", key);
			Row name = found.getFirstRow("NetworkElement");
			name.set("NETWORKELEMENTNAME", "edge-2");
			// Each edited row is put back into found with updateRow before updateResource reads
			// the DataObject.
			found.updateRow(name);
			Row alarm = found.getFirstRow("AlarmStateHolder");
			alarm.set("ALARMSTATUS", 5);
			alarm.set("PROPAGATEDSTATUS", 4);
			found.updateRow(alarm);
			topo.updateResource(found);
			// the propagated status changed with it is written
			assertEquals("edge-2|2|4", stored(id));
		} finally {
			// Deleting both names here runs even when the assertion fails, so the next run starts
			// clean.
			RelationalAPI.getInstance().execute("DELETE FROM NCMDevices WHERE RESOURCENAME IN ('topo-update-net', 'topo-update-ne')");
		}
	}
}
