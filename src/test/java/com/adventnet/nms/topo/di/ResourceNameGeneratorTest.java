/*
 * Runs two discovery tasks over one in-memory DataObject. ResourceNameGenerator names four
 * resources, then ServerDetection marks the element as a server because one of its components is a
 * service listed in ServerDetectConfiguration. Both tasks share one TaskContext whose object store
 * holds the DataObject under the key "Object", and that object is read back for the checks.
 */
package com.adventnet.nms.topo.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.task.internal.TaskContext;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import org.junit.Test;

/** A discovered element's resources are named after what they are, and a configured service makes the element a server. */
public class ResourceNameGeneratorTest {

	/**
	 * Builds a row from alternating column names and values, adds it to d and returns it so later
	 * code can read values set on it. An odd argument count fails on the missing value.
	 */
	private static Row row(DataObject d, String table, Object... colsAndValues) throws Exception {
		Row r = new Row(table);
		for (int i = 0; i < colsAndValues.length; i += 2) {
			r.set((String) colsAndValues[i], colsAndValues[i + 1]);
		}
		d.addRow(r);
		return r;
	}

	/**
	 * Finds the NCMDevices row whose RESOURCEID equals id and returns the name stored on it.
	 */
	private static String name(DataObject d, long id) throws Exception {
		Row key = new Row("NCMDevices");
		key.set("RESOURCEID", id);
		return (String) d.getFirstRow("NCMDevices", key).get("RESOURCENAME");
	}

	@Test
	public void resourcesAreNamedAndAnElementWithAServerServiceIsAServer() throws Exception {
		// the service that marks a server (removed after, unless it was there before)
		boolean added;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The update count is 0 when HTTP was already configured, so added records whether the
			// end of the method may remove the row.
			added = st.executeUpdate("INSERT INTO ServerDetectConfiguration VALUES ('HTTP') ON CONFLICT DO NOTHING") > 0;
		}
		DataObject d = new WritableDataObject();
		for (long id = 1; id <= 4; id++) {
			row(d, "NCMDevices", "RESOURCEID", id);
		}
		// Resource 1 is the element. Resources 2, 3 and 4 are its components: a service, a port
		// and an interface.
		Row ne = row(d, "NetworkElement", "RESOURCEID", 1L, "NETWORKELEMENTNAME", "core-sw", "ISSERVER", false);
		row(d, "NEComponent", "RESOURCEID", 2L, "NETWORKELEMENTID", 1L);
		row(d, "NEService", "RESOURCEID", 2L, "SERVICENAME", "HTTP");
		row(d, "NEComponent", "RESOURCEID", 3L, "NETWORKELEMENTID", 1L);
		row(d, "NEPort", "RESOURCEID", 3L, "PORTINDEX", 3);
		row(d, "NEComponent", "RESOURCEID", 4L, "NETWORKELEMENTID", 1L);
		row(d, "NEInterface", "RESOURCEID", 4L, "INTERFACENAME", "127.0.0.1");
		Row ip = row(d, "IPInterface", "RESOURCEID", 4L);

		TaskContext ctxt = new TaskContext(new WorkFlowMessage(), "NetworkElementDiscovery", new Properties());
		ctxt.getObjectStore().addObject("Object", d);
		new ResourceNameGenerator().executeTask(ctxt);
		new ServerDetection().executeTask(ctxt);

		DataObject out = (DataObject) ctxt.getObjectStore().getObject("Object");
		// Each name follows the component's kind: the element name, the service name, "Port #"
		// plus PORTINDEX 3, and "IF_" plus the interface name.
		assertEquals("core-sw", name(out, 1));
		assertEquals("HTTP", name(out, 2));
		assertEquals("Port #3", name(out, 3));
		assertEquals("IF_127.0.0.1", name(out, 4));
		assertNotNull(ip.get("DNSNAME"));
		assertEquals(Boolean.TRUE, ne.get("ISSERVER"));
		if (added) {
			RelationalAPI.getInstance().execute("DELETE FROM ServerDetectConfiguration WHERE SERVICENAME = 'HTTP'");
		}
	}
}
