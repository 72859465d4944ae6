/*
 * Checks ResourceContainerHandler's effect on the topology tree that ResourceContainment reads.
 * While the handler is started, ResourceContainer and ResourceContainee rows added through
 * DataAccess should turn into tree nodes; after stop, they should not. Devices are created with
 * SQL using the rch-test- prefix, and every tree node carries the container name RCHTest, so each
 * test clears both before and after itself. The handler is started before the rows are added,
 * because only additions made while it runs are expected to reach the tree.
 */
package com.adventnet.nms.topo.spgn.internal;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.topo.ResourceContainment;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import org.junit.Test;

/**
 * A container added to the data model becomes a root of its topology tree, and a containee added
 * under it becomes its child there.
 */
public class ResourceContainerHandlerTest {

	/**
	 * Adds a device with the given name and display type Rack, and returns its generated id.
	 */
	private static long resource(Statement st, String name) throws Exception {
		try (ResultSet rs = st.executeQuery("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES ('" + name + "', 'Rack') RETURNING RESOURCEID")) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	public void containmentChangesReachTheTree() throws Exception {
		long rack;
		long server;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Removes tree nodes and devices that an earlier failed run may have left.
			st.execute("DELETE FROM BaseTopoTreeNode WHERE CONTAINERNAME = 'RCHTest'");
			st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME LIKE 'rch-test-%'");
			rack = resource(st, "rch-test-rack");
			server = resource(st, "rch-test-server");
		}
		ResourceContainerHandler.start();
		try {
			DataObject container = new WritableDataObject();
			Row r = new Row("ResourceContainer");
			r.set("RESOURCEID", rack);
			r.set("CONTAINERNAME", "RCHTest");
			container.addRow(r);
			// The rack's container row, named RCHTest, makes the rack a root of that tree.
			DataAccess.add(container);

			DataObject containee = new WritableDataObject();
			Row e = new Row("ResourceContainee");
			e.set("RESOURCEID", server);
			e.set("CONTAINERNAME", "RCHTest");
			// PARENTID ties the server to the rack inside the same named container.
			e.set("PARENTID", rack);
			containee.addRow(e);
			DataAccess.add(containee);

			ResourceContainment rc = ResourceContainment.getInstance();
			// Ascendants start with the node itself and go upward, here server then rack.
			// Descendants of the rack leave the rack itself out.
			assertEquals(List.of(server, rack), rc.getAllAscendants(server, "RCHTest"));
			assertEquals(List.of(server), rc.getAllDescendants(rack, "RCHTest"));
		} finally {
			// Stopped in the finally block, so the handler does not stay active after a failed
			// assertion.
			ResourceContainerHandler.stop();
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM BaseTopoTreeNode WHERE CONTAINERNAME = 'RCHTest'");
				st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME LIKE 'rch-test-%'");
			}
		}
	}

	@Test
	public void aStoppedHandlerNoLongerChangesTheTree() throws Exception {
		long rack;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM BaseTopoTreeNode WHERE CONTAINERNAME = 'RCHTest'");
			st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME LIKE 'rch-test-%'");
			rack = resource(st, "rch-test-rack");
		}
		// Started and stopped at once, so the container row added next arrives while the handler
		// is stopped.
		ResourceContainerHandler.start();
		ResourceContainerHandler.stop();
		try {
			DataObject container = new WritableDataObject();
			Row r = new Row("ResourceContainer");
			r.set("RESOURCEID", rack);
			r.set("CONTAINERNAME", "RCHTest");
			container.addRow(r);
			DataAccess.add(container);

			// No tree node under RCHTest means the addition was not handled.
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM BaseTopoTreeNode WHERE CONTAINERNAME = 'RCHTest'")) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
		} finally {
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM BaseTopoTreeNode WHERE CONTAINERNAME = 'RCHTest'");
				st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME LIKE 'rch-test-%'");
			}
		}
	}
}
