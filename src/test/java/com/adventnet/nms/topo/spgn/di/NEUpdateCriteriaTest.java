/*
 * Checks NEUpdateCriteria on two network elements built with SQL. One has components with a
 * non-clear status; the other has only a clear component but contains a device. The element's own
 * row goes in both as the row to compute and as its related data, and the returned status is
 * compared with the worked values. Severity rows for Clear and Critical are added only where
 * missing, and only the ones this run added are removed afterwards.
 */
package com.adventnet.nms.topo.spgn.di;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/** An element's propagated status: the worst of its components, else of the devices it contains, at least its own. */
public class NEUpdateCriteriaTest {

	/**
	 * Adds a device named spgn-test with a status row and returns its generated id.
	 */
	private static long resource(Statement st, int alarm, int propagated) throws Exception {
		long id;
		try (ResultSet rs = st.executeQuery("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES ('spgn-test', 'Test') RETURNING RESOURCEID")) {
			rs.next();
			id = rs.getLong(1);
		}
		st.execute("INSERT INTO AlarmStateHolder (RESOURCEID, ALARMSTATUS, PROPAGATEDSTATUS) VALUES (" + id + ", " + alarm + ", " + propagated + ")");
		return id;
	}

	/**
	 * The element's own status is set on the row, and that row is also the only row of the related
	 * data.
	 */
	private static int propagated(long ne, int ownStatus) throws Exception {
		Row parent = new Row("AlarmStateHolder");
		parent.set("RESOURCEID", ne);
		parent.set("ALARMSTATUS", ownStatus);
		DataObject related = new WritableDataObject();
		related.addRow(parent);
		return new NEUpdateCriteria().getPropagatedStatus(parent, related);
	}

	@Test
	public void componentsFirstThenContainedDevicesRaisedToOwnStatus() throws Exception {
		long ne;
		long other;
		String severities;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// ON CONFLICT DO NOTHING makes RETURNING yield only the severity rows this run
			// inserted. STRING_AGG over no rows gives NULL, so severities is null when both rows
			// already existed. QUOTE_LITERAL quotes each id so the list can go into the IN clause
			// of the cleanup.
			try (ResultSet rs = st.executeQuery("WITH s AS (INSERT INTO SeverityNode VALUES ('Clear', 0), ('Critical', 5) ON CONFLICT DO NOTHING RETURNING SEVERITYID)"
					+ " SELECT STRING_AGG(QUOTE_LITERAL(SEVERITYID), ',') FROM s")) {
				rs.next();
				severities = rs.getString(1);
			}
			st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME = 'spgn-test'");
			// ne has its own alarm 2, one component at alarm 4 and one clear component.
			ne = resource(st, 2, 0);
			st.execute("INSERT INTO NetworkElement (RESOURCEID) VALUES (" + ne + ")");
			long comp = resource(st, 4, 1);
			st.execute("INSERT INTO NEComponent VALUES (" + comp + ", " + ne + ")");
			long clearComp = resource(st, 0, 0);
			st.execute("INSERT INTO NEComponent VALUES (" + clearComp + ", " + ne + ")");

			// other has its own alarm 5 and one clear component. It also contains a device whose
			// propagated status 3 is above its alarm 1.
			other = resource(st, 5, 0);
			st.execute("INSERT INTO NetworkElement (RESOURCEID) VALUES (" + other + ")");
			long quiet = resource(st, 0, 0);
			st.execute("INSERT INTO NEComponent VALUES (" + quiet + ", " + other + ")");
			long contained = resource(st, 1, 3);
			st.execute("INSERT INTO ResourceContainee VALUES (" + contained + ", 'Rack', " + other + ")");
		}
		// ne's worst component status is 4, which is above its own 2, so the result is 4.
		assertEquals(4, propagated(ne, 2));
		// components all clear: the contained device's worst (3), raised to the element's own 5
		assertEquals(5, propagated(other, 5));
		// Deletes this run's devices, and only those severity rows that this run inserted.
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME = 'spgn-test'");
			if (severities != null) {
				st.execute("DELETE FROM SeverityNode WHERE SEVERITYID IN (" + severities + ")");
			}
		}
	}
}
