/*
 * Writes a vendor list and per-vendor sensor files through TestConf, has
 * parseHardwareMonitoringXML load them, then queries the static getHardwareOids by vendor, device
 * type and category. The result holds, under "Identifier", a map from sensor category to that
 * sensor's attributes. Each parsing test rewrites HardwareMonitoring.xml, parses again and uses
 * its own vendor name. The last test needs no files and checks getPrecisionScaleBasedValue alone.
 */
package com.calvodex.opmanager.hardwaremonitoring.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.nms.util.PureUtils;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The vendor sensor definitions are read from HardwareMonitoring.xml and the identifier file each vendor names; a
 * device gets the entry matching both its type and category before one matching only its category.
 */
public class HardwareUtilTest {

	@After
	public void cleanUp() throws Exception {
		// Removes the conf files put here, so this vendor list does not carry into other tests.
		TestConf.removeAll();
	}

	@Test
	public void definitionsAreParsedAndMatched() throws Exception {
		// Set only when absent, so a server.home given to the JVM is kept.
		if (System.getProperty("server.home") == null) {
			System.setProperty("server.home", PureUtils.rootDir);
		}
		TestConf.put("HardwareMonitoring.xml", "<HardwareMonitoring>"
				+ "<Vendor VendorName=\"hwtest\" DeviceCategory=\"Switch\" Path=\"\\hwtest\\generic.xml\"/>"
				+ "<Vendor VendorName=\"hwtest\" DeviceTypeRegex=\"PowerEdge | iDRAC\" DeviceCategory=\"Server\" Path=\"\\hwtest\\poweredge.xml\"/>"
				+ "</HardwareMonitoring>");
		// Backs the vendor Path "\hwtest\generic.xml" with a file under hardware/hwtest; the
		// poweredge file below does the same.
		TestConf.put("hardware/hwtest/generic.xml", "<Sensors><Sensor Category=\"Fan\" SensorName=\".1.3.6.1.4.1.9\" SensorValue=\".1.3.6.1.4.1.10\" SensorStatus=\".1.3.6.1.4.1.11\" Units=\"RPM\"/></Sensors>");
		// The Voltage sensor's SensorName is not a valid OID. The expected key set [Temperature]
		// shows that this sensor is dropped while the valid one is kept.
		TestConf.put("hardware/hwtest/poweredge.xml", "<Sensors><Sensor Category=\"Temperature\" SensorName=\".1.3.6.1.4.1.674.1\" SensorValue=\".1.3.6.1.4.1.674.2\" SensorStatus=\".1.3.6.1.4.1.674.3\" Units=\"C\"/>"
				+ "<Sensor Category=\"Voltage\" SensorName=\"bad oid!\" SensorValue=\".1\" SensorStatus=\".2\" Units=\"V\"/></Sensors>");

		new HardwareUtil().parseHardwareMonitoringXML();

		// Dell PowerEdge R740 in Server fits the second entry, both its type pattern and its
		// category.
		Map<String, Object> poweredge = HardwareUtil.getHardwareOids("hwtest", "Dell PowerEdge R740", "Server");
		Map<String, Map<String, String>> sensors = (Map) poweredge.get("Identifier");
		assertEquals("[Temperature]", sensors.keySet().toString());
		assertEquals(".1.3.6.1.4.1.674.2|C", sensors.get("Temperature").get("SensorValue") + "|" + sensors.get("Temperature").get("Units"));
		// No entry has a type pattern for Catalyst 2960, so the category Switch alone selects the
		// generic entry with its Fan sensor.
		Map<String, Object> other = HardwareUtil.getHardwareOids("hwtest", "Catalyst 2960", "Switch");
		assertEquals("[Fan]", ((Map) other.get("Identifier")).keySet().toString());
		// An unknown vendor gives null, not an empty map.
		assertNull(HardwareUtil.getHardwareOids("hwtest-none", "Dell PowerEdge", "Server"));
	}

	@Test
	public void validPrecisionAndScaleOidsAreKept() throws Exception {
		if (System.getProperty("server.home") == null) {
			System.setProperty("server.home", PureUtils.rootDir);
		}
		TestConf.put("HardwareMonitoring.xml", "<HardwareMonitoring>"
				+ "<Vendor VendorName=\"hwprec\" DeviceCategory=\"Switch\" Path=\"\\hwprec\\generic.xml\"/>"
				+ "</HardwareMonitoring>");
		TestConf.put("hardware/hwprec/generic.xml", "<Sensors><Sensor Category=\"Fan\" SensorName=\".1.3.6.1.4.1.9\" SensorValue=\".1.3.6.1.4.1.10\" SensorStatus=\".1.3.6.1.4.1.11\" Units=\"RPM\" Precision=\".1.3.6.1.4.1.12\" Scale=\".1.3.6.1.4.1.13\"/></Sensors>");

		new HardwareUtil().parseHardwareMonitoringXML();

		Map<String, Map<String, String>> sensors = (Map) HardwareUtil.getHardwareOids("hwprec", "Catalyst 2960", "Switch").get("Identifier");
		assertEquals(".1.3.6.1.4.1.12|.1.3.6.1.4.1.13", sensors.get("Fan").get("Precision") + "|" + sensors.get("Fan").get("Scale"));
	}

	@Test
	public void precisionAndScaleAreBothApplied() {
		// Slots 0 to 2 stay null; precision 2 sits at index 3 and scale 8 at index 4, and together
		// they turn the raw value 253400 into 2.534.
		SnmpVarBind[] res = new SnmpVarBind[5];
		res[3] = new SnmpVarBind(new SnmpOID(".1.3.6.1.4.1.12"), new SnmpInt(2));
		res[4] = new SnmpVarBind(new SnmpOID(".1.3.6.1.4.1.13"), new SnmpInt(8));
		assertEquals("2.534", HardwareUtil.getPrecisionScaleBasedValue(true, true, "253400", res));
	}
}
