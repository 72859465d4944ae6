/*
 * Feeds JSON device lists through MerakiDevice.parseResonse into addOrUpdateMerakiDeviceDetails
 * for the controller 'mdt-org', then reads the MerakiDeviceDetails rows back by serial. The first
 * call stores two new devices: one takes its address from the serial-to-IP map, the other keeps
 * its lanIp. The second call brings a new network and a null map and lists only the first device.
 * It must refresh that device's row and leave the other row in place.
 */
package com.adventnet.me.opmanager.wireless.meraki.discovery;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiDevice;
import com.adventnet.me.opmanager.wireless.topoobject.MerakiController;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * The devices of a discovered network (as the cloud's device list answers them) are stored under the controller,
 * named by their serial, with the address of the uplink statuses where one is known and advanced monitoring off; a
 * rediscovery refreshes the address, firmware and network of the stored rows and keeps their display names.
 */
public class MerakiDiscoveryDBUtilTest {

	/**
	 * Wraps the JSON string under the 'response' key, the shape parseResonse reads, so the test
	 * needs no HTTP call.
	 */
	private static List<MerakiDevice> devices(String json) {
		Map<String, Object> response = new HashMap<>();
		response.put("response", json);
		return MerakiDevice.parseResonse(response);
	}

	/**
	 * Returns the seven columns keyed by upper-cased column name, because a JDBC driver may report
	 * names in another case. The map is empty when the serial has no row.
	 */
	private static Map<String, String> row(String serial) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT DEVICEMONAME, DISPLAYNAME, IPADDRESS, FIRMWARE, NETWORKID, CONTROLLERMONAME, ADVANCEMONITORING FROM MerakiDeviceDetails WHERE SERIALNUMBER = ?")) {
			ps.setString(1, serial);
			try (ResultSet rs = ps.executeQuery()) {
				Map<String, String> row = new HashMap<>();
				if (rs.next()) {
					for (int i = 1; i <= 7; i++) {
						row.put(rs.getMetaData().getColumnName(i).toUpperCase(), rs.getString(i));
					}
				}
				return row;
			}
		}
	}

	@Test
	public void devicesAreAddedAndRefreshedOnRediscovery() throws Exception {
		// Clears rows left under 'mdt-org' by earlier runs so both serials are inserted fresh.
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("DELETE FROM MerakiDeviceDetails WHERE CONTROLLERMONAME = ?")) {
			ps.setString(1, "mdt-org");
			ps.executeUpdate();
		}
		MerakiController ctrl = new MerakiController();
		ctrl.setName("mdt-org");
		// The network map carries the controller object under 'ctrlrOPMObj', plus the network MO
		// name and id the rows record.
		Map<String, Object> network = new HashMap<>();
		network.put("ctrlrOPMObj", ctrl);
		network.put("networkMoName", "mdt-net-1");
		network.put("networkId", "N_1");
		// Only Q2AB-0001 gets a mapped address; Q2CD-0002 is left out to show the fallback.
		Map<String, String> serialVsIP = new HashMap<>();
		serialVsIP.put("Q2AB-0001", "10.0.0.1");
		MerakiDiscoveryDBUtil util = MerakiDiscoveryDBUtil.getInstance();
		util.addOrUpdateMerakiDeviceDetails(network, devices("[{\"serial\":\"Q2AB-0001\",\"mac\":\"00:18:0a:01:02:03\",\"name\":\"Lobby AP\","
				+ "\"model\":\"MR46\",\"lanIp\":\"192.168.1.5\",\"firmware\":\"wireless-29-5\"},"
				+ "{\"serial\":\"Q2CD-0002\",\"mac\":\"00:18:0a:01:02:04\",\"model\":\"MS120-8\",\"lanIp\":\"192.168.1.6\",\"firmware\":\"switch-15-21\"}]"), serialVsIP);

		Map<String, String> ap = row("Q2AB-0001");
		// The MO name is built from the serial: 'meraki-device-' plus the lower-cased serial, so
		// Q2AB-0001 gives 'meraki-device-q2ab-0001'.
		assertEquals("meraki-device-q2ab-0001", ap.get("DEVICEMONAME"));
		assertEquals("Lobby AP", ap.get("DISPLAYNAME"));
		assertEquals("10.0.0.1", ap.get("IPADDRESS"));
		assertEquals("N_1", ap.get("NETWORKID"));
		assertEquals("false", ap.get("ADVANCEMONITORING"));
		// The second device has no 'name' and no mapped address, so its display name falls back to
		// the MAC and its address to lanIp 192.168.1.6.
		Map<String, String> sw = row("Q2CD-0002");
		assertEquals("the unnamed device is shown by its MAC address", "00:18:0a:01:02:04", sw.get("DISPLAYNAME"));
		assertEquals("192.168.1.6", sw.get("IPADDRESS"));

		network.put("networkMoName", "mdt-net-2");
		network.put("networkId", "N_2");
		util.addOrUpdateMerakiDeviceDetails(network, devices("[{\"serial\":\"Q2AB-0001\",\"mac\":\"00:18:0a:01:02:03\",\"name\":\"Renamed AP\","
				+ "\"model\":\"MR46\",\"lanIp\":\"192.168.1.9\",\"firmware\":\"wireless-30-1\"}]"), null);
		ap = row("Q2AB-0001");
		assertEquals("Lobby AP", ap.get("DISPLAYNAME"));
		assertEquals("192.168.1.9", ap.get("IPADDRESS"));
		assertEquals("wireless-30-1", ap.get("FIRMWARE"));
		assertEquals("N_2", ap.get("NETWORKID"));
		// Q2CD-0002 is absent from the second list yet keeps its row under the same controller.
		assertEquals("mdt-org", row("Q2CD-0002").get("CONTROLLERMONAME"));
	}
}
