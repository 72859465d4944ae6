/*
 * Checks two status criteria against real database rows. ContainerUpdateCriteria computes a
 * container's propagated status from its containees, and NEPropagateCriteria lists the ids that a
 * network element's change goes on to. The test writes devices, status rows and links with plain
 * SQL, then calls each criterion directly instead of through a running service. Every device it
 * creates shares one resource name, so a single delete before the run and one in the finally block
 * clear them.
 */
package com.adventnet.nms.topo.spgn.di;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import org.junit.Test;

/**
 * A container's propagated status is the worst of its containees (alarm or propagated), at least the
 * status of the descendant that changed; a network element's change is propagated to its networks.
 */
public class ContainerUpdateCriteriaTest {

	/**
	 * Adds a device, reads its generated id back through PostgreSQL's RETURNING clause, and gives
	 * it a status row with the alarm and propagated values. A null Integer is concatenated as the
	 * SQL literal null.
	 */
	private static long resource(Statement st, Integer alarm, Integer propagated) throws Exception {
		long id;
		try (ResultSet rs = st.executeQuery("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES ('spgn-container-test', 'Test') RETURNING RESOURCEID")) {
			rs.next();
			id = rs.getLong(1);
		}
		st.execute("INSERT INTO AlarmStateHolder (RESOURCEID, ALARMSTATUS, PROPAGATEDSTATUS) VALUES (" + id + ", " + alarm + ", " + propagated + ")");
		return id;
	}

	/**
	 * Builds the container's status row with only its id. The changed descendant's row, carrying
	 * the new alarm status, goes into the related data that the criterion receives.
	 */
	private static int propagated(long container, long descendant, int descendantAlarm) throws Exception {
		Row row = new Row("AlarmStateHolder");
		row.set("RESOURCEID", container);
		Row changed = new Row("AlarmStateHolder");
		changed.set("RESOURCEID", descendant);
		changed.set("ALARMSTATUS", descendantAlarm);
		DataObject related = new WritableDataObject();
		related.addRow(changed);
		return new ContainerUpdateCriteria().getPropagatedStatus(row, related);
	}

	/**
	 * The rack holds a (alarm 3, propagated 1) and b (alarm 2, propagated 5), so its worst
	 * containee status is 5. ne belongs to net through NENetwork.
	 */
	@Test
	public void worstContaineeRaisedToTheChangedDescendant() throws Exception {
		long rack;
		long a;
		long ne;
		long net;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Clears devices left by an earlier failed run, so the ids created below are the only
			// ones with this name.
			st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME = 'spgn-container-test'");
			rack = resource(st, 0, 0);
			a = resource(st, 3, 1);
			long b = resource(st, 2, 5);
			st.execute("INSERT INTO ResourceContainee VALUES (" + a + ", 'Rack', " + rack + "), (" + b + ", 'Rack', " + rack + ")");
			ne = resource(st, 1, 1);
			net = resource(st, 0, 0);
			st.execute("INSERT INTO NetworkElement (RESOURCEID) VALUES (" + ne + ")");
			st.execute("INSERT INTO Network (RESOURCEID) VALUES (" + net + ")");
			st.execute("INSERT INTO NENetwork VALUES (" + ne + ", " + net + ")");
		}
		try {
			// When a changes to 4 it stays under b's propagated 5, so the result is 5. At 6 it is
			// above every containee status, so the changed descendant sets the result.
			assertEquals(5, propagated(rack, a, 4));
			assertEquals(6, propagated(rack, a, 6));

			Row neRow = new Row("NetworkElement");
			neRow.set("RESOURCEID", ne);
			// The element's only network link is to net, so exactly that one id is expected.
			List ids = new NEPropagateCriteria().getIDsToPropagate(neRow);
			assertEquals(List.of(net), ids);
		} finally {
			// Runs even when an assertion fails, so the next run starts without these rows.
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME = 'spgn-container-test'");
			}
		}
	}
}
