/*
 * Keeps the device hardware inventory in the database: it merges a map of hardware values into the
 * device's HardwareInformation row, reads that row back as a sorted map, looks up a MOID by device
 * name, loads the global hardware settings and adds or removes the device's HardwareComponent row.
 * Each method opens its own connection from RelationalAPI. Apart from getGlobalHardwareProps,
 * which throws, SQL errors are logged and the call returns quietly.
 */
package com.calvodex.opmanager.hardwaremonitoring.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.topodb.ManagedObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The hardware inventory of the devices: one HardwareInformation row per device (MOID) with
 * serial number, OS, OS version, manufacturer, model, service tag, UUID and architecture; the
 * HardwareComponent rows of the devices whose hardware is monitored; and the global hardware
 * settings (HardwareGlobalSettings: PROPNAME, PROPVALUE).
 */
public class HardwareSensorUtil {
	private static final Logger LOGGER = Logger.getLogger(HardwareSensorUtil.class.getName());

	/** Vendor names under which HP / HPE hardware is discovered. */
	public static final List<String> hpVendorNames = Arrays.asList("HP", "Hewlett-Packard", "Hewlett Packard", "HPE", "Hewlett Packard Enterprise", "Compaq");

	/** The columns of HardwareInformation besides MOID; other keys of a map are ignored. */
	static final List<String> HW_COLUMNS = Arrays.asList("HW_SERIALNUMBER", "HW_OSVERSION", "HW_OS", "HW_MANUFACTURER", "HW_MODEL",
			"HW_SERVICETAG", "HW_UUID", "HW_ARCHITECTURE", "LAST_UPDATED_TIME");

	private HardwareSensorUtil() {
	}

	/** Writes the hardware columns present in the map (which must hold MOID) into the device's row. */
	public static void addOrUpdateHardwareInfo(HashMap hardwareInfo) {
		// A map without MOID is logged and dropped, so no row is written.
		Object moid = hardwareInfo.get("MOID");
		if (moid == null) {
			LOGGER.log(Level.WARNING, "Hardware information without MOID ignored: {0}", hardwareInfo);
			return;
		}
		// Only keys listed in HW_COLUMNS are copied. A key present with a null value is copied
		// too, so it sets that column to null. For example, {MOID=5, HW_MODEL=R740, FOO=1} yields
		// {HW_MODEL=R740}.
		Map<String, Object> values = new HashMap<String, Object>();
		for (String col : HW_COLUMNS) {
			if (hardwareInfo.containsKey(col)) {
				values.put(col, hardwareInfo.get(col));
			}
		}
		try {
			// MOID may be a Long, an Integer or numeric text. Text that is not a number raises
			// NumberFormatException to the caller, since only SQLException is caught.
			upsert(Long.valueOf(String.valueOf(moid)), values);
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Cannot store the hardware information of " + moid, ex);
		}
	}

	/** Stores the serial number (HW_SERIALNUMBER) and LAST_UPDATED_TIME of the map's MOID. */
	public static void updateHardwareSerialNumber(HashMap hardwareInfo) {
		// All three keys are always put, so a missing serial number or time in the input is stored
		// as null.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("MOID", hardwareInfo.get("MOID"));
		map.put("HW_SERIALNUMBER", hardwareInfo.get("HW_SERIALNUMBER"));
		map.put("LAST_UPDATED_TIME", hardwareInfo.get("LAST_UPDATED_TIME"));
		addOrUpdateHardwareInfo(map);
	}

	static void upsert(Long moid, Map<String, Object> values) throws SQLException {
		// With no columns to write, nothing is touched, so a map holding only MOID never creates a
		// row.
		if (values.isEmpty()) {
			return;
		}
		// One fixed column order drives both the placeholders and the bindings. For example,
		// [HW_MODEL, HW_OS] gives "SET HW_MODEL = ?, HW_OS = ? WHERE MOID = ?", with MOID bound at
		// 3.
		List<String> cols = new ArrayList<String>(values.keySet());
		StringBuilder update = new StringBuilder("UPDATE HardwareInformation SET ");
		for (int i = 0; i < cols.size(); i++) {
			update.append(i == 0 ? "" : ", ").append(cols.get(i)).append(" = ?");
		}
		update.append(" WHERE MOID = ?");
		try (Connection con = RelationalAPI.getInstance().getConnection()) {
			int n;
			try (PreparedStatement ps = con.prepareStatement(update.toString())) {
				for (int i = 0; i < cols.size(); i++) {
					ps.setObject(i + 1, values.get(cols.get(i)));
				}
				ps.setLong(cols.size() + 1, moid);
				n = ps.executeUpdate();
			}
			// Zero updated rows means the device has no row yet. The insert puts MOID first, so
			// the values bind from index 2.
			if (n == 0) {
				StringBuilder insert = new StringBuilder("INSERT INTO HardwareInformation (MOID");
				StringBuilder marks = new StringBuilder("?");
				for (String col : cols) {
					insert.append(", ").append(col);
					marks.append(", ?");
				}
				insert.append(") VALUES (").append(marks).append(")");
				try (PreparedStatement ps = con.prepareStatement(insert.toString())) {
					ps.setLong(1, moid);
					for (int i = 0; i < cols.size(); i++) {
						ps.setObject(i + 2, values.get(cols.get(i)));
					}
					ps.executeUpdate();
				}
			}
		}
	}

	/** The non-null hardware columns of the device, by column name; empty when there is no row. */
	public static TreeMap getHardwareInformation(Long moid) {
		// TreeMap keeps the columns sorted by name. Labels are upper-cased, so keys match the
		// column names however the driver cases them.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		if (moid == null) {
			return map;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT * FROM HardwareInformation WHERE MOID = ?")) {
			ps.setLong(1, moid);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					ResultSetMetaData md = rs.getMetaData();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						Object v = rs.getObject(i);
						// Null columns are left out, so an absent key means either null or no row.
						if (v != null) {
							map.put(md.getColumnLabel(i).toUpperCase(), v);
						}
					}
				}
			}
		} catch (SQLException ex) {
			// On error, the map holds whatever was read before the failure, usually nothing.
			LOGGER.log(Level.WARNING, "Cannot read the hardware information of " + moid, ex);
		}
		return map;
	}

	public static Long getMOIDByMOName(String moName) {
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT MOID FROM ManagedObject WHERE NAME = ?")) {
			ps.setString(1, moName);
			try (ResultSet rs = ps.executeQuery()) {
				// Returns the MOID of the first matching device, or null when the name is unknown
				// or the read fails.
				return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Cannot read the MOID of " + moName, ex);
			return null;
		}
	}

	/** ALERT_ON_HARDWARE_CHANGE, HW_INFO_POLLING, HW_INFO_POLLING_INTERVAL (hours), ... */
	public static Properties getGlobalHardwareProps() throws SQLException {
		Properties props = new Properties();
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT PROPNAME, PROPVALUE FROM HardwareGlobalSettings");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				// Rows with a null PROPVALUE are skipped, because Properties does not accept null
				// values.
				if (rs.getString(2) != null) {
					props.setProperty(rs.getString(1), rs.getString(2));
				}
			}
		}
		return props;
	}

	/** Adds ("Added") or removes ("Deleted") the device's HardwareComponent row. */
	public static void populateHardwareComponentTable(ManagedObject mo, String operation) {
		// Any operation other than "Deleted" (case-insensitive), null included, inserts. NOT
		// EXISTS makes a repeated add leave a single row.
		String sql = "Deleted".equalsIgnoreCase(operation) ? "DELETE FROM HardwareComponent WHERE MOID = ?"
				: "INSERT INTO HardwareComponent (MOID) SELECT ? WHERE NOT EXISTS (SELECT 1 FROM HardwareComponent WHERE MOID = ?)";
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setLong(1, mo.getMoID());
			// Only the insert has a second placeholder, for the MOID in its NOT EXISTS check.
			if (!"Deleted".equalsIgnoreCase(operation)) {
				ps.setLong(2, mo.getMoID());
			}
			ps.executeUpdate();
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Cannot update the hardware component of " + mo.getName(), ex);
		}
	}
}
