/*
 * Checks that a notifier, given a workflow message whose object store holds an element discovery
 * context, stores the discovered element together with an NEContext row, and that a second
 * notification flagged as rediscovery rewrites that row's type name. Setup and checks use plain
 * SQL on one connection and statement, which insert severity rows and a network resource before
 * the notifier runs. A finally block deletes the two NCMDevices rows by name, and only the
 * severities this run inserted.
 */
package com.adventnet.nms.topo.discovery.wf.network.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.service.ServiceUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.service.WorkEngineService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/**
 * The result of a network element's discovery is added to topology with its discovery context; a
 * rediscovery updates the stored context.
 */
public class NetworkElementNotifierTest {

	/**
	 * Asserts that the element has a context row carrying the configuration name, then returns
	 * that row's TYPENAME, which may be null.
	 */
	private static String typeName(Statement st, long ne) throws Exception {
		try (ResultSet rs = st.executeQuery("SELECT NETWORKCONFIGNAME, TYPENAME FROM NEContext WHERE NETWORKELEMENTID = " + ne)) {
			assertTrue(rs.next());
			assertEquals("p1-net-conf", rs.getString(1));
			return rs.getString(2);
		}
	}

	@Test
	public void discoveredElementIsAddedWithItsContext() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			String severities;
			// ON CONFLICT skips severities already present, so only ids actually inserted are
			// aggregated, quoted, for the cleanup IN list; if all three existed the aggregate is
			// null and cleanup skips the delete.
			try (ResultSet rs = st.executeQuery("WITH s AS (INSERT INTO SeverityNode VALUES ('Clear', 0), ('Attention', 2), ('Critical', 5) ON CONFLICT DO NOTHING RETURNING SEVERITYID)"
					+ " SELECT STRING_AGG(QUOTE_LITERAL(SEVERITYID), ',') FROM s")) {
				rs.next();
				severities = rs.getString(1);
			}
			// Clears rows from an earlier run, so the lookup by name after the notification finds
			// only this run's element.
			st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME IN ('p1-notifier-net', 'p1-notifier-ne')");
			try {
			WorkEngineService engines = new WorkEngineService();
			engines.create(null);
			engines.start();
			// The engine is created and started before it is registered under the name
			// WorkEngineService.
			ServiceUtil.register("WorkEngineService", engines);
			long net;
			// The network resource is inserted directly and its generated RESOURCEID returned; the
			// Network row that follows reuses that id to name it 10.81.0.0.
			try (ResultSet rs = st.executeQuery("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES ('p1-notifier-net', 'IPNetwork') RETURNING RESOURCEID")) {
				rs.next();
				net = rs.getLong(1);
			}
			st.execute("INSERT INTO Network (RESOURCEID, NETWORKNAME) VALUES (" + net + ", '10.81.0.0')");

			// The element starts from the default DataObject of the NetworkElement personality,
			// whose NCMDevices RESOURCEID becomes the context's element id before anything is
			// stored.
			DataObject discovered = ModelingUtil.getDefaultDataObject("NetworkElement");
			discovered.set("NCMDevices", "RESOURCENAME", "p1-notifier-ne");
			discovered.set("NENetwork", "NETWORKID", net);
			discovered.set("NetworkElement", "IPFORWARDING", 2);
			Row context = new Row("NEContext");
			context.set("NETWORKELEMENTID", discovered.getFirstValue("NCMDevices", "RESOURCEID"));
			context.set("NETWORKID", net);
			context.set("NETWORKCONFIGNAME", "p1-net-conf");
			NetworkElementDiscoveryContext ctx = new NetworkElementDiscoveryContext();
			ctx.setDiscoveredDO(discovered);
			ctx.setNEContext(context);
			WorkFlowMessage msg = new WorkFlowMessage();
			msg.getObjectStore().addObject("NetworkElementDiscoveryContext", ctx);

			// This first notification is not a rediscovery, so the element is added; it is then
			// found by name and its context must have no type name yet.
			new NetworkElementNotifier(null).notifyObserver(msg);
			long ne;
			try (ResultSet rs = st.executeQuery("SELECT RESOURCEID FROM NCMDevices WHERE RESOURCENAME = 'p1-notifier-ne'")) {
				assertTrue(rs.next());
				ne = rs.getLong(1);
			}
			assertEquals(null, typeName(st, ne));

			// rediscovery: the context found for the element now has its type
			Row again = new Row("NEContext");
			again.set("NETWORKELEMENTID", ne);
			again.set("NETWORKID", net);
			again.set("NETWORKCONFIGNAME", "p1-net-conf");
			again.set("TYPENAME", "p1-router");
			ctx.setNEContext(again);
			// The rediscovery carries an empty DataObject and a context whose TYPENAME is
			// p1-router, so the stored context is the only change checked.
			ctx.setDiscoveredDO(com.adventnet.persistence.DataAccess.constructDataObject());
			ctx.setRediscovery(true);
			new NetworkElementNotifier(null).notifyObserver(msg);
			assertEquals("p1-router", typeName(st, ne));
			} finally {
				st.execute("DELETE FROM NCMDevices WHERE RESOURCENAME IN ('p1-notifier-net', 'p1-notifier-ne')");
				if (severities != null) {
					st.execute("DELETE FROM SeverityNode WHERE SEVERITYID IN (" + severities + ")");
				}
			}
		}
	}
}
