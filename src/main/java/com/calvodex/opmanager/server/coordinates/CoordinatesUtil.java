package com.calvodex.opmanager.server.coordinates;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;

/**
 * Places devices on the geographical map by the GPS position they report: the radios keep
 * "latitude, longitude" in their sysLocation, read with the device's SNMP credential
 * (SNMPCredentialMap, SnmpCredentialDetails) and kept in DeviceCoordinates (NAME, LATITUDE,
 * LONGITUDE, UPDATEDTIME).
 */
public class CoordinatesUtil {
	private static final CoordinatesUtil INSTANCE = new CoordinatesUtil();
	private static final SnmpOID SYSLOCATION = new SnmpOID(".1.3.6.1.2.1.1.6.0");
	private static final Pattern LAT_LNG = Pattern.compile("(-?\\d{1,2}(?:\\.\\d+)?)\\s*[,; ]\\s*(-?\\d{1,3}(?:\\.\\d+)?)");//No I18N

	public static CoordinatesUtil getInstance() {
		return INSTANCE;
	}

	/** Reads the device's position and keeps it for the map; a device that reports none is left off. */
	public void addDeviceInGMap(OpManagerObject opmObj) {
		try {
			String location = readSysLocation(opmObj);
			double[] position = parseCoordinates(location);
			if (position == null) {
				OpManagerLogger.printLog(1, "CoordinatesUtil: no GPS position in the sysLocation of " + opmObj.getName() + " :: " + location);//No I18N
				return;
			}
			try (Connection conn = RelationalAPI.getInstance().getConnection();
					PreparedStatement ps = conn.prepareStatement("INSERT INTO DeviceCoordinates (NAME, LATITUDE, LONGITUDE, UPDATEDTIME) VALUES (?, ?, ?, ?) ON CONFLICT (NAME) DO UPDATE SET LATITUDE = EXCLUDED.LATITUDE, LONGITUDE = EXCLUDED.LONGITUDE, UPDATEDTIME = EXCLUDED.UPDATEDTIME")) {//No I18N
				ps.setString(1, opmObj.getName());
				ps.setDouble(2, position[0]);
				ps.setDouble(3, position[1]);
				ps.setLong(4, System.currentTimeMillis());
				ps.executeUpdate();
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "CoordinatesUtil: addDeviceInGMap " + opmObj.getName(), e);//No I18N
		}
	}

	/** {latitude, longitude} from text such as "12.9716, 77.5946"; null when it holds no valid position. */
	static double[] parseCoordinates(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = LAT_LNG.matcher(text);
		if (!m.find()) {
			return null;
		}
		double lat = Double.parseDouble(m.group(1));
		double lng = Double.parseDouble(m.group(2));
		return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] { lat, lng } : null;
	}

	private String readSysLocation(OpManagerObject opmObj) throws Exception {
		String community = null;
		int port = 161;
		int timeout = 5;
		int retries = 1;
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT s.READCOMMUNITY, s.PORT, s.TIMEOUT, s.RETRIES FROM SNMPCredentialMap m INNER JOIN SnmpCredentialDetails s ON s.CREDENTIALID = m.CREDENTIALID INNER JOIN ManagedObject mo ON mo.MOID = m.MOID WHERE mo.NAME = ?")) {//No I18N
			ps.setString(1, opmObj.getName());
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				community = rs.getString(1);
				port = rs.getInt(2) > 0 ? rs.getInt(2) : port;
				timeout = rs.getInt(3) > 0 ? rs.getInt(3) : timeout;
				retries = rs.getInt(4);
			}
		}
		SnmpTarget target = new SnmpTarget();
		try {
			target.setTargetHost(opmObj.getIpAddress() != null ? opmObj.getIpAddress() : opmObj.getName());
			target.setTargetPort(port);
			target.setCommunity(community);
			target.setSnmpVersion(SnmpTarget.SNMP_VERSION_2C);
			target.setTimeout(timeout);
			target.setRetries(retries);
			SnmpVar var = target.snmpGet(SYSLOCATION);
			return var == null ? null : var.toString();
		} finally {
			target.releaseResources();
		}
	}
}
