/*
 * Builds a three-level container tree (room, rack, server) in the database and checks three walks
 * of ResourceContainment over it: ancestors up to the root, descendants below a node, and the
 * level of each node.
 */
package com.adventnet.nms.topo;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import org.junit.Test;

/** Ancestors and descendants of a resource in a container tree of the topology. */
public class ResourceContainmentTest {

	/**
	 * Inserts one resource and returns the RESOURCEID that the database generates, read through
	 * RETURNING. The name is pasted into the SQL, so it must not contain a quote.
	 */
	private static long resource(Statement st, String name) throws Exception {
		try (ResultSet rs = st.executeQuery("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES ('" + name + "', 'Rack') RETURNING RESOURCEID")) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	public void ancestorsRunUpwardAndDescendantsExcludeTheResource() throws Exception {
		long room;
		long rack;
		long server;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Rows left by an earlier run are removed first, so the container starts empty and the
			// walks see only these three nodes.
			st.execute("DELETE FROM BaseTopoTreeNode WHERE CONTAINERNAME = 'ContainTest'");
			st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME LIKE 'contain-test-%'");
			room = resource(st, "contain-test-room");
			rack = resource(st, "contain-test-rack");
			server = resource(st, "contain-test-server");
			// Each row holds container, child and parent. Room has a NULL parent and is the root.
			st.execute("INSERT INTO BaseTopoTreeNode VALUES ('ContainTest', " + room + ", NULL), ('ContainTest', " + rack + ", " + room
					+ "), ('ContainTest', " + server + ", " + rack + ")");
		}
		ResourceContainment rc = ResourceContainment.getInstance();
		// The ascendant list starts with the resource itself and ends at the root. The descendant
		// list leaves room out and runs from rack down to server.
		assertEquals(List.of(server, rack, room), rc.getAllAscendants(server, "ContainTest"));
		assertEquals(List.of(rack, server), rc.getAllDescendants(room, "ContainTest"));
		assertEquals(rc.levelOfElement(room, "ContainTest") + 2, rc.levelOfElement(server, "ContainTest"));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM BaseTopoTreeNode WHERE CONTAINERNAME = 'ContainTest'");
			st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME LIKE 'contain-test-%'");
		}
	}
}
