/*
 * Adds a network and then an element in it through the bean looked up as Topo, checks that
 * getNetworkElements for the network's name returns the element with its AlarmStateHolder rows,
 * and that deleteResource removes it as isResourcePresent reports. The network's RESOURCEID
 * returned by addResource links the element to it through NENetwork. Rows from earlier runs are
 * deleted by name before the test and again in finally.
 */
package com.adventnet.nms.topo.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.service.ServiceUtil;
import com.adventnet.nms.topo.TopoAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import com.adventnet.workengine.service.WorkEngineService;
import org.junit.Test;

/** A network element added through the topology API, through its filters, is found in its network with its rows, and deleted. */
public class TopoBeanTest {

	/**
	 * Builds a row from alternating column names and values, adds it to d and returns it so its
	 * RESOURCEID can key the rows that follow; an odd-length list throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Row add(DataObject d, String table, Object... colsAndValues) throws Exception {
		Row r = new Row(table);
		for (int i = 0; i < colsAndValues.length; i += 2) {
			r.set((String) colsAndValues[i], colsAndValues[i + 1]);
		}
		d.addRow(r);
		return r;
	}

	@Test
	public void elementIsAddedAndFoundInItsNetwork() throws Exception {
		// the personality stand-in reads conf/schema.sql only from this call on
		PersonalityConfigurationUtil.getPersonalitiesDominatedBy("NCMDevices");
		RelationalAPI.getInstance().execute("DELETE FROM NCMDevices WHERE RESOURCENAME IN ('topo-test-net', 'topo-test-ne')");
		WorkEngineService engines = new WorkEngineService();
		engines.create(null);
		engines.start();
		ServiceUtil.register("WorkEngineService", engines);
		// The bean is looked up only after the work engine service is registered.
		TopoAPI topo = (TopoAPI) BeanUtil.lookup("Topo");

		DataObject net = new WritableDataObject();
		Row netRes = add(net, "NCMDevices", "RESOURCENAME", "topo-test-net", "DISPLAYTYPE", "IPNetwork");
		add(net, "Network", "RESOURCEID", netRes.get("RESOURCEID"), "NETWORKNAME", "10.66.5.0");
		// The id is taken from the DataObject addResource returns, since that is the value the
		// element's NENetwork row must point at.
		Long netId = (Long) topo.addResource(net).getFirstValue("Network", "RESOURCEID");

		DataObject ne = new WritableDataObject();
		Row neRes = add(ne, "NCMDevices", "RESOURCENAME", "topo-test-ne", "DISPLAYTYPE", "NetworkElement");
		add(ne, "ManagedResource", "RESOURCEID", neRes.get("RESOURCEID"));
		add(ne, "AlarmStateHolder", "RESOURCEID", neRes.get("RESOURCEID"), "ALARMSTATUS", 0, "PROPAGATEDSTATUS", 0);
		add(ne, "NetworkElement", "RESOURCEID", neRes.get("RESOURCEID"), "NETWORKELEMENTNAME", "topo-test-ne", "IPFORWARDING", 0);
		add(ne, "NENetwork", "RESOURCEID", neRes.get("RESOURCEID"), "NETWORKID", netId);
		Long neId = (Long) topo.addResource(ne).getFirstValue("NCMDevices", "RESOURCEID");

		DataObject found = topo.getNetworkElements("10.66.5.0");
		assertEquals(neId, found.getFirstValue("NetworkElement", "RESOURCEID"));
		assertTrue(found.containsTable("AlarmStateHolder"));

		Row key = new Row("NCMDevices");
		key.set("RESOURCEID", neId);
		try {
			assertTrue(topo.isResourcePresent(key));
			topo.deleteResource(key);
			assertFalse(topo.isResourcePresent(key));
		} finally {
			// Deleting both names again here also covers a failed assertion that left the element
			// in place.
			RelationalAPI.getInstance().execute("DELETE FROM NCMDevices WHERE RESOURCENAME IN ('topo-test-net', 'topo-test-ne')");
		}
	}
}
