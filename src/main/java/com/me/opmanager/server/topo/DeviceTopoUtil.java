package com.me.opmanager.server.topo;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Device-level topology helpers: the stored state of a device, checking a device out for change,
 * and the alarm raised when a device's hardware identity (serial number) changes.
 */
public class DeviceTopoUtil {
	private static final Logger LOGGER = Logger.getLogger(DeviceTopoUtil.class.getName());
	private static final DeviceTopoUtil INSTANCE = new DeviceTopoUtil();

	/** Raise an alarm when a device's serial number changes (system property topo.devicechange.alert, default on). */
	public boolean triggerDeviceChangeAlert = !"false".equalsIgnoreCase(System.getProperty("topo.devicechange.alert"));

	public static DeviceTopoUtil getInstance() {
		return INSTANCE;
	}

	/** MOID, Name, Status, State (Integer) and Managed (Boolean) of a device as stored; null when unknown. */
	public static Properties getMOProps(String name) {
		String sql = "SELECT MOID, NAME, STATUS, STATE, MANAGED FROM ManagedObject WHERE NAME = ?";
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				Properties p = new Properties();
				p.put("MOID", rs.getLong(1));
				p.put("Name", rs.getString(2));
				p.put("Status", rs.getInt(3));
				p.put("State", rs.getInt(4));
				p.put("Managed", rs.getBoolean(5));
				return p;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot read the state of " + name, ex);
			return null;
		}
	}

	/** The status-poll view of a device (name, status, state, managed), for dependency checks. */
	public Map getDeviceSPollProps(String name) {
		Properties p = getMOProps(name);
		Map<String, Object> map = new HashMap<String, Object>();
		if (p != null) {
			map.put("name", p.get("Name"));
			map.put("status", p.get("Status"));
			map.put("state", p.get("State"));
			map.put("managed", p.get("Managed"));
		}
		return map;
	}

	/** Locks the device in the topology and returns the copy to change. */
	public ManagedObject checkOutDeviceObject(String name) throws Exception {
		return ((TopoAPI) NmsUtil.getAPI("TopoAPI")).checkOut(name);
	}

	/**
	 * Compares oldSerialNumber and newSerialNumber of the map (with moid) and, when both are known
	 * (not empty, and not "Unknown" as a failed read gives) and differ, raises a device change alarm
	 * of the given kind.
	 */
	public void checkDeviceChange(HashMap hwProps, String changeType) {
		Object oldSerial = hwProps.get("oldSerialNumber");
		Object newSerial = hwProps.get("newSerialNumber");
		if (!triggerDeviceChangeAlert || oldSerial == null || newSerial == null || "".equals(oldSerial) || "".equals(newSerial)
				|| "unknown".equalsIgnoreCase(newSerial.toString()) || Objects.equals(oldSerial, newSerial)) {
			return;
		}
		Object moid = hwProps.get("moid");
		try {
			InputEvent event = new InputEvent();
			event.setEntity("DeviceChange_" + moid);
			event.setSource(String.valueOf(moid));
			event.setText(changeType + " hardware change: serial number " + oldSerial + " became " + newSerial);
			event.setSeverity(SeverityInfo.getInstance().getValue("Attention"));
			event.setTime(System.currentTimeMillis());
			Properties props = event.getProperties();
			props.setProperty("EVENTTYPE", "Hardware");
			event.setProperties(props);
			((EventAPI) NmsUtil.getAPI("EventAPI")).addEvent(event);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot raise the device change alarm of " + moid, ex);
		}
	}
}
