/*
 * Runs StatusPropagationService end to end. SQL writes a network, an element on it, and an IP
 * interface that is both the element's component and a member of the network, along with the
 * criteria rows that tell the service how each type is handled. The interface's alarm status is
 * then changed through the Topo bean's updateStatus, and the propagated statuses stored for the
 * element and the network are read back. All devices share one name, the criteria rows have
 * test-only names, and severity rows are added only where missing, so cleanup removes exactly what
 * the run added.
 */
package com.adventnet.nms.topo.spgn.service;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.nms.topo.TopoAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/**
 * A new alarm status of an IP interface, set through the topology API, is propagated by the service
 * to its element and its network by their status criteria.
 */
public class StatusPropagationServiceTest {

	/**
	 * Adds a device of the given display type with a status row holding the alarm, a propagated
	 * status of 0, then the names of its update and propagate criteria. Each criteria name is
	 * written as SQL NULL when not given. The values are positional, so they must follow the
	 * table's column order.
	 */
	private static long resource(Statement st, String type, Integer alarm, String update, String propagate) throws Exception {
		long id;
		try (ResultSet rs = st.executeQuery("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES ('spgn-svc-test', '" + type + "') RETURNING RESOURCEID")) {
			rs.next();
			id = rs.getLong(1);
		}
		st.execute("INSERT INTO AlarmStateHolder VALUES (" + id + ", " + alarm + ", 0, " + (update == null ? "NULL" : "'" + update + "'") + ", "
				+ (propagate == null ? "NULL" : "'" + propagate + "'") + ")");
		return id;
	}

	/**
	 * Reads the propagated status stored for the resource, which is the value the service writes.
	 */
	private static int propagated(Statement st, long id) throws Exception {
		try (ResultSet rs = st.executeQuery("SELECT PROPAGATEDSTATUS FROM AlarmStateHolder WHERE RESOURCEID = " + id)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void interfaceStatusReachesItsElementAndNetwork() throws Exception {
		long ne;
		long net;
		long intf;
		try (java.sql.Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			String severities;
			// Only the severity rows this run inserts are returned, so only those are deleted in
			// the finally block. severities is null when all three rows already existed.
			try (ResultSet rs = st.executeQuery("WITH s AS (INSERT INTO SeverityNode VALUES ('Clear', 0), ('Attention', 2), ('Critical', 5) ON CONFLICT DO NOTHING RETURNING SEVERITYID)"
					+ " SELECT STRING_AGG(QUOTE_LITERAL(SEVERITYID), ',') FROM s")) {
				rs.next();
				severities = rs.getString(1);
			}
			st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME = 'spgn-svc-test'");
			// Removes criteria rows from an earlier failed run, so the inserts below do not
			// collide with existing names.
			st.execute("DELETE FROM StatusPropagateCriteria WHERE SPCNAME = 'spgn-svc-IPIntf'");
			st.execute("DELETE FROM StatusUpdateCriteria WHERE SUCNAME IN ('spgn-svc-NE', 'spgn-svc-Net')");
			// The interface type is tied to IPInterfacePropagateCriteria, and the element and
			// network types to their update criteria. Each device below names its criteria row
			// through the last two status columns.
			st.execute("INSERT INTO StatusPropagateCriteria VALUES ('spgn-svc-IPIntf', 'IPInterface', 'com.adventnet.nms.topo.spgn.di.IPInterfacePropagateCriteria', false, false)");
			st.execute("INSERT INTO StatusUpdateCriteria VALUES ('spgn-svc-NE', 'NetworkElement', 'com.adventnet.nms.topo.spgn.di.NEUpdateCriteria'),"
					+ " ('spgn-svc-Net', 'IPNetwork', 'com.adventnet.nms.topo.spgn.di.IPNetworkUpdateCriteria')");
			// The network carries only an update criterion, and the interface carries only a
			// propagate criterion.
			net = resource(st, "IPNetwork", 0, "spgn-svc-Net", null);
			st.execute("INSERT INTO Network (RESOURCEID, NETWORKNAME) VALUES (" + net + ", '10.88.0.0')");
			ne = resource(st, "NetworkElement", 0, "spgn-svc-NE", null);
			st.execute("INSERT INTO NetworkElement (RESOURCEID) VALUES (" + ne + ")");
			st.execute("INSERT INTO NENetwork VALUES (" + ne + ", " + net + ")");
			intf = resource(st, "IPInterface", 0, null, "spgn-svc-IPIntf");
			// NEComponent makes the interface a component of ne, and IPInterfaceNetwork makes it a
			// member of net, so its change has a path to both.
			st.execute("INSERT INTO NEComponent VALUES (" + intf + ", " + ne + ")");
			st.execute("INSERT INTO NEInterface (RESOURCEID, INTERFACENAME) VALUES (" + intf + ", 'eth0')");
			st.execute("INSERT INTO IPInterface (RESOURCEID) VALUES (" + intf + ")");
			st.execute("INSERT INTO IPInterfaceNetwork VALUES (" + intf + ", " + net + ")");

			StatusPropagationService service = new StatusPropagationService();
			// create and then start run before the status update, so the service is running when
			// the change arrives.
			service.create(null);
			service.start();
			try {
				DataObject status = new WritableDataObject();
				// The StatusInfo row names the table, the column and the new value, given as a
				// string, that updateStatus sets for the interface.
				Row info = new Row("StatusInfo");
				info.set("RESOURCEID", intf);
				info.set("TABLENAME", "AlarmStateHolder");
				info.set("COLUMNNAME", "ALARMSTATUS");
				info.set("VALUE", "4");
				status.addRow(info);
				((TopoAPI) BeanUtil.lookup("Topo")).updateStatus(status);

				// Both the element and the network began at 0, so each takes the interface's new
				// value of 4.
				assertEquals(4, propagated(st, ne));
				assertEquals(4, propagated(st, net));
			} finally {
				// Stops the service before removing rows, and removes them even when an assertion
				// failed.
				service.stop();
				st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME = 'spgn-svc-test'");
				st.execute("DELETE FROM StatusPropagateCriteria WHERE SPCNAME = 'spgn-svc-IPIntf'");
				st.execute("DELETE FROM StatusUpdateCriteria WHERE SUCNAME IN ('spgn-svc-NE', 'spgn-svc-Net')");
				if (severities != null) {
					st.execute("DELETE FROM SeverityNode WHERE SEVERITYID IN (" + severities + ")");
				}
			}
		}
	}
}
