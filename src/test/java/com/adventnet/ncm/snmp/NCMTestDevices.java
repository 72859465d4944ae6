package com.adventnet.ncm.snmp;

import com.adventnet.db.api.RelationalAPI;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import testsupport.TestConf;

/**
 * Rows of the NCM tests: a device at an address, an SNMP v1 profile pointing at the local agent's port, the
 * mapping of the two; removed again by removeAll. Also the SNMP polling settings the request-server pool reads.
 */
public final class NCMTestDevices {

	private static final List<String> deletes = new ArrayList<String>();

	private NCMTestDevices() {
	}

	/** conf/SnmpPolling.properties of the installation, as the program ships it. */
	public static void putSnmpPollingConf() throws Exception {
		try (InputStream in = NCMTestDevices.class.getResourceAsStream("/conf/SnmpPolling.properties")) {
			TestConf.put("SnmpPolling.properties", new String(in.readAllBytes()));
		}
	}

	private static long insertReturningId(String sql, String... values) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	public static long device(String address) throws Exception {
		long id = insertReturningId("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, ?, ? FROM NCMResource RETURNING RESOURCEID", address, address);
		deletes.add("DELETE FROM NCMResource WHERE RESOURCEID = " + id);
		return id;
	}

	/** The profile "Snmp_" + name: SNMP v1 with the community at the port. */
	public static long profile(String name, String community, int port) throws Exception {
		return profile(name, new String[][] {{"VER_TYPE", "1"}, {"community", community}, {"port", String.valueOf(port)}, {"timeout", "2"}, {"retries", "0"}});
	}

	/** The profile "Snmp_" + name with the settings given as name/value pairs. */
	public static long profile(String name, String[][] values) throws Exception {
		long id = insertReturningId("INSERT INTO NCMCredentialProfile (PROFILEID, PROFILENAME) SELECT COALESCE(MAX(PROFILEID), 0) + 1, ? FROM NCMCredentialProfile RETURNING PROFILEID", "Snmp_" + name);
		deletes.add("DELETE FROM NCMCredentialProfile WHERE PROFILEID = " + id);
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement("INSERT INTO NCMCredentialProfileValues (PROFILEID, CREDENTIAL_NAME, CREDENTIAL_VALUE) VALUES (?, ?, ?)")) {
			for (String[] v : values) {
				ps.setLong(1, id);
				ps.setString(2, v[0]);
				ps.setString(3, v[1]);
				ps.executeUpdate();
			}
		}
		return id;
	}

	/**
	 * A device whose REST template names the connector class, with REST credentials for the host (host:port)
	 * over plain HTTP.
	 */
	public static long restDevice(String connector, String host, String user, String password) throws Exception {
		long id = device("127.0.0.1");
		long template = insertReturningId("INSERT INTO NCMDeviceTemplate (TEMPLATENAME) VALUES (?) RETURNING DEVICETEMPLATEID", connector);
		deletes.add("DELETE FROM NCMDeviceTemplate WHERE DEVICETEMPLATEID = " + template);
		long restTemplate = insertReturningId("INSERT INTO NCMRESTTemplate (TEMPLATENAME, CONNECTOR) VALUES (?, ?) RETURNING TEMPLATEID", connector, connector);
		deletes.add("DELETE FROM NCMRESTTemplate WHERE TEMPLATEID = " + restTemplate);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO DTRESTTemplateMapping (DEVICETEMPLATEID, TEMPLATEID) VALUES (" + template + ", " + restTemplate + ")");
			st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (" + id + ", " + template + ")");
			String[][] values = {{"RemoteHost", host}, {"protocol", "http"}, {"username", user}, {"password", password}};
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO NCMRestCredentials (RESOURCEID, CREDENTIAL_NAME, CREDENTIAL_VALUE) VALUES (?, ?, ?)")) {
				for (String[] v : values) {
					ps.setLong(1, id);
					ps.setString(2, v[0]);
					ps.setString(3, v[1]);
					ps.executeUpdate();
				}
			}
		}
		return id;
	}

	public static void map(long resourceId, long profileId) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement("INSERT INTO NCMDeviceToSNMPMapping (RESOURCEID, PROFILEID) VALUES (?, ?)")) {
			ps.setLong(1, resourceId);
			ps.setLong(2, profileId);
			ps.executeUpdate();
		}
	}

	/** The stored interfaces of the device as name -> {IFADMINSTATUS, IFOPERSTATUS, IFINSPEED, IPADDRESS, IFNETMASK}. */
	public static java.util.Map<String, String[]> interfaces(long resourceId) throws Exception {
		java.util.Map<String, String[]> map = new java.util.HashMap<String, String[]>();
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT INTERFACENAME, IFADMINSTATUS, IFOPERSTATUS, IFINSPEED, IPADDRESS, IFNETMASK FROM NCMResourceInterfaceInfo WHERE RESOURCEID = ?")) {
			ps.setLong(1, resourceId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					map.put(rs.getString(1), new String[] {rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6)});
				}
			}
		}
		return map;
	}

	/** Waits up to five seconds for the asynchronous replies: until the loopback interface carries its address. */
	public static String[] awaitLoopback(long resourceId) throws Exception {
		String[] lo = null;
		for (int i = 0; i < 50 && (lo == null || lo[3] == null); i++) {
			Thread.sleep(100);
			lo = interfaces(resourceId).get("lo");
		}
		return lo;
	}

	public static void removeAll() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			java.util.Collections.reverse(deletes);
			for (String sql : deletes) {
				st.execute(sql);
			}
		}
		deletes.clear();
		TestConf.removeAll();
	}
}
