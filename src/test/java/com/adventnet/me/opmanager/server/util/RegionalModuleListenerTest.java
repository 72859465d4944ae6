/*
 * Feeds RegionalModuleListener.setRequest two DataObject envelopes in turn through one listener
 * instance. The first has notification type 319 and carries a DevicePackage element whose
 * category, vendor and Graph child are given by name. The second has type 320 and carries a
 * GRAPHDETAILS row for a monitor that already exists. The category, vendor and monitor rows are
 * inserted with fixed ids before the requests. The serial sequences are then moved past every
 * existing id so the listener's own inserts don't collide with earlier rows.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;

import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A probe applies what its central server sends: a device template (an element) is stored with its
 * category, vendor and monitors matched by name; a monitor the probe already has is not added again.
 */
public class RegionalModuleListenerTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM DevicePackage WHERE DEVICETYPE = 't3h-type'", "DELETE FROM GRAPHDETAILS WHERE GRAPHNAME = 't3h-cpu'",
				"DELETE FROM CategoryDefinition WHERE CATEGORYNAME = 't3h-cat'", "DELETE FROM VendorDetails WHERE NAME = 't3h-vendor'");
	}

	/**
	 * Each request gets the module number as its notification type and an Operation user property
	 * of add; the caller attaches the payload afterwards, as element data or object data.
	 */
	private static DataObject envelope(int module) {
		DataObject env = new DataObject();
		env.setNotificationType(module);
		Properties props = new Properties();
		props.setProperty("Operation", "add");
		env.setUserProperties(props);
		return env;
	}

	@Test
	public void templateAndMonitorFromCentral() throws Exception {
		// Run by hand as well as after the test, so fixed-id rows left by an interrupted run don't
		// make the inserts below fail on duplicates.
		cleanUp();
		sql("INSERT INTO CategoryDefinition (CATEGORYID, CATEGORYNAME) VALUES (7931, 't3h-cat')", "INSERT INTO VendorDetails (VENDORID, NAME) VALUES (7931, 't3h-vendor')",
				"INSERT INTO GRAPHDETAILS (GRAPHID, GRAPHNAME) VALUES (7931, 't3h-cpu')",
				// other rows of the test database were written with fixed ids: the new rows take ids past them
				"SELECT setval(pg_get_serial_sequence('devicepackage', 'devicetypeid'), (SELECT COALESCE(MAX(DEVICETYPEID), 0) + 1 FROM DevicePackage))",
				"SELECT setval(pg_get_serial_sequence('devicepackagetograph', 'devicegraphid'), (SELECT COALESCE(MAX(DEVICEGRAPHID), 0) + 1 FROM DevicePackageToGraph))");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("DevicePackage");
		// The query below finds the stored template by DEVICETYPE, so this id attribute is not
		// what the check depends on.
		root.setAttribute("DEVICETYPEID", "99999");
		root.setAttribute("DEVICETYPE", "t3h-type");
		root.setAttribute("CATEGORY", "t3h-cat");
		root.setAttribute("VENDOR", "t3h-vendor");
		Element graph = doc.createElement("Graph");
		graph.setAttribute("GRAPHNAME", "t3h-cpu");
		// The interval is sent as text and is read back from DevicePackageToGraph as 10.
		graph.setAttribute("DTINTERVAL", "10");
		root.appendChild(graph);
		DataObject template = envelope(319);
		template.setElementData(root);

		RegionalModuleListener listener = new RegionalModuleListener();
		// The reply is a Properties object whose STATUS must be SUCCESS for each request.
		assertEquals("SUCCESS", listener.setRequest(template).getProperty("STATUS"));
		// A single joined row shows the template was stored with the category, vendor and monitor
		// named in the element, each resolved to the row inserted above. It also shows the link to
		// the monitor kept the Graph's DTINTERVAL of 10.
		assertEquals(List.of("t3h-cat|t3h-vendor|t3h-cpu|10"), rows("SELECT CategoryDefinition.CATEGORYNAME, VendorDetails.NAME, GRAPHDETAILS.GRAPHNAME, DevicePackageToGraph.DTINTERVAL"
				+ " FROM DevicePackage JOIN DevicePackageToCategory ON DevicePackageToCategory.DEVICETYPEID = DevicePackage.DEVICETYPEID"
				+ " JOIN CategoryDefinition ON CategoryDefinition.CATEGORYID = DevicePackageToCategory.CATEGORYID"
				+ " JOIN DevicePackageToVendor ON DevicePackageToVendor.DEVICETYPEID = DevicePackage.DEVICETYPEID"
				+ " JOIN VendorDetails ON VendorDetails.VENDORID = DevicePackageToVendor.VENDORID"
				+ " JOIN DevicePackageToGraph ON DevicePackageToGraph.DEVICETYPEID = DevicePackage.DEVICETYPEID"
				+ " JOIN GRAPHDETAILS ON GRAPHDETAILS.GRAPHID = DevicePackageToGraph.GRAPHID WHERE DevicePackage.DEVICETYPE = 't3h-type'"));

		WritableDataObject rows = new WritableDataObject();
		Row monitor = new Row("GRAPHDETAILS");
		monitor.set("GRAPHNAME", "t3h-cpu");
		// Only the monitor's name is set: the listener has to find the existing t3h-cpu by name,
		// since no GRAPHID is given.
		rows.addRow(monitor);
		DataObject known = envelope(320);
		known.setObjectData(rows);
		assertEquals("SUCCESS", listener.setRequest(known).getProperty("STATUS"));
		// A count of 1 shows the second request matched the monitor already stored and added no
		// second GRAPHDETAILS row.
		assertEquals(List.of("1"), rows("SELECT COUNT(*) FROM GRAPHDETAILS WHERE GRAPHNAME = 't3h-cpu'"));
	}
}
