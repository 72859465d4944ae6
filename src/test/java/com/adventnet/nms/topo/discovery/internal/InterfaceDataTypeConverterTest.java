package com.adventnet.nms.topo.discovery.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.service.ServiceUtil;
import com.adventnet.nms.topo.TopoAPI;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import com.adventnet.workengine.service.WorkEngineService;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import org.junit.Test;

/**
 * A discovered IP interface, modelled from its personality's template, is linked to the network of
 * its address, gets its address and mask, and its element joins the network.
 */
public class InterfaceDataTypeConverterTest {

	/**
	 * A fresh default IP interface DataObject with only its interface name set.
	 */
	private static DataObject intf(String name) throws Exception {
		DataObject d = ModelingUtil.getDefaultDataObject("IPInterface");
		d.set("NEInterface", "INTERFACENAME", name);
		return d;
	}

	/**
	 * Properties handed to convertData: the address, a REMOTEHOST of eth0, and element id 4242,
	 * which the NENetwork row is expected to take.
	 */
	private static HashMap<String, Object> prop(String address) {
		HashMap<String, Object> p = new HashMap<>();
		p.put("ADDRESS", address);
		p.put("REMOTEHOST", "eth0");
		p.put("NETWORKELEMENTID", 4242L);
		return p;
	}

	private static long networkId(Statement st) throws Exception {
		try (ResultSet rs = st.executeQuery("SELECT RESOURCEID FROM Network WHERE NETWORKNAME = '10.77.1.0'")) {
			assertTrue(rs.next());
			long id = rs.getLong(1);
			assertTrue("one network for the subnet", !rs.next());
			return id;
		}
	}

	@Test
	public void interfaceIsLinkedToTheNetworkOfItsAddress() throws Exception {
		PersonalityConfigurationUtil.getPersonalitiesDominatedBy("NCMDevices");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Removes a network left by an earlier run so networkId finds only the one added here.
			st.execute("DELETE FROM NCMDevices WHERE RESOURCEID IN (SELECT RESOURCEID FROM Network WHERE NETWORKNAME = '10.77.1.0')");
			// the severities that new components start at (those added here are removed)
			String severities;
			// ON CONFLICT DO NOTHING returns only rows actually inserted. So severities lists the
			// quoted ids of new rows alone, or is null when both already existed, and only those
			// are deleted at the end.
			try (ResultSet rs = st.executeQuery("WITH s AS (INSERT INTO SeverityNode VALUES ('Clear', 0), ('Critical', 5) ON CONFLICT DO NOTHING RETURNING SEVERITYID)"
					+ " SELECT STRING_AGG(QUOTE_LITERAL(SEVERITYID), ',') FROM s")) {
				rs.next();
				severities = rs.getString(1);
			}
			WorkEngineService engines = new WorkEngineService();
			engines.create(null);
			engines.start();
			ServiceUtil.register("WorkEngineService", engines);
			// the subnet's network, as discovery adds it (a network made here from an interface fails)
			DataObject netDO = new WritableDataObject();
			Row res = new Row("NCMDevices");
			res.set("RESOURCENAME", "10.77.1.0");
			res.set("DISPLAYTYPE", "IPNetwork");
			netDO.addRow(res);
			Row network = new Row("Network");
			// The Network row takes the RESOURCEID that the new NCMDevices row holds, so both rows
			// describe the same resource.
			network.set("RESOURCEID", res.get("RESOURCEID"));
			network.set("NETWORKNAME", "10.77.1.0");
			netDO.addRow(network);
			((TopoAPI) BeanUtil.lookup("Topo")).addResource(netDO);

			DataObject first = intf("eth1");
			assertTrue(new InterfaceDataTypeConverter().convertData(first, prop("10.77.1.5"), first.getFirstRow("NCMDevices"), null));
			long net = networkId(st);
			assertEquals(net, first.getFirstValue("IPInterfaceNetwork", "NETWORKID"));
			assertEquals(4242L, first.getFirstValue("NENetwork", "RESOURCEID"));
			assertEquals(Boolean.FALSE, first.getFirstValue("NEInterface", "ISPRIMARY"));
			// The mask is looked up as an IPv4Address row in the same DataObject, keyed by the
			// SUBNETMASKID that the IPInterface row holds.
			Row mask = new Row("IPv4Address");
			mask.set("ADDRESSID", first.getFirstValue("IPInterface", "SUBNETMASKID"));
			assertEquals("255.255.255.0", first.findRow(mask).get("ADDRESS"));

			// the template is not changed by what was set on a copy of it
			DataObject second = ModelingUtil.getDefaultDataObject("IPInterface");
			// A null NETWORKID on a newly fetched default object shows the first call did not
			// write into the shared template.
			assertNull(second.getFirstValue("IPInterfaceNetwork", "NETWORKID"));
			second.set("NEInterface", "INTERFACENAME", "eth0");
			assertTrue(new InterfaceDataTypeConverter().convertData(second, prop("10.77.1.9"), second.getFirstRow("NCMDevices"), null));
			assertEquals(net, networkId(st));
			assertEquals(net, second.getFirstValue("IPInterfaceNetwork", "NETWORKID"));
			assertNull("the interface named as the host is the primary one", second.getFirstValue("NEInterface", "ISPRIMARY"));
			st.execute("DELETE FROM NCMDevices WHERE RESOURCEID = " + net);
			if (severities != null) {
				st.execute("DELETE FROM SeverityNode WHERE SEVERITYID IN (" + severities + ")");
			}
		}
	}
}
