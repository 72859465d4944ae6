/*
 * Caches one device for the pollers, built either from a database row or from a topology object,
 * then refreshed through updateDetails and updateHADetails. Every non-null column or topology
 * property is kept in props under an upper-case key, and the typed fields are derived from it.
 * getValueForProp reads props first and falls back to a few fields. Interfaces are held by MOID:
 * updateInterfaceDetails adds or refreshes them, and loadDetailsAndGetDevice hands polled data to
 * the interfaces whose name matches. HA details come from the row or from a HAMonitoringDetails
 * row, and removeHADetails clears them.
 */
package com.me.opmanager.server.cache;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One cached device: the columns of ManagedObject, TopoObject, Node and OpManagerObject that the
 * pollers read, its HA pairing (HAMonitoringDetails) and its cached interfaces by MOID.
 * Columns are read by name, since the two device queries list them in different orders.
 */
public class DeviceCache {

	private Long moID;
	private String name;
	private String displayName;
	private String category;
	private String deviceType;
	private String ipAddress;
	private String dnsName;
	private int state;
	private boolean managed = true;
	private String regionID;
	private Long probeID;
	private Long siteID;

	// HA pairing: mode 1 = active/passive pair, 2 = secondary polled by IP; 0 = none.
	private Long haPrimaryMoID;
	private Long haSecondaryMoID;
	private String secondaryIP;
	private int primaryState;
	private int secondaryState;
	private int haMode;

	/**
	 * Properties rejects null values, so every put into it is guarded by a null check.
	 */
	private final Properties props = new Properties();
	private final Map<Long, InterfaceCache> interfaces = new ConcurrentHashMap<Long, InterfaceCache>();

	public DeviceCache(ResultSet rs) throws Exception {
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++) {
			// Upper-casing the label lets lookups such as "MOID" work whatever case the driver
			// reports.
			String col = md.getColumnLabel(i).toUpperCase();
			Object value = rs.getObject(i);
			if (value != null) {
				props.put(col, value);
			}
		}
		moID = toLong(props.get("MOID"));
		name = str("NAME");
		displayName = str("DISPLAYNAME");
		category = str("CATEGORY");
		deviceType = str("TYPE");
		ipAddress = str("IPADDRESS");
		dnsName = str("DNSNAME");
		state = toInt(props.get("STATE"));
		Object m = props.get("MANAGED");
		// MANAGED counts as true when the column is absent, "true" in any case, or "1"; for
		// example "0" or "false" give false.
		managed = m == null || Boolean.parseBoolean(String.valueOf(m)) || "1".equals(String.valueOf(m));
		regionID = str("REGIONID");
		probeID = toLong(props.get("PROBEID"));
		siteID = toLong(props.get("SITEID"));
		// Missing HA columns give null or 0 here, which setHA turns into no pairing.
		setHA(toLong(props.get("PRIMARYMOID")), toLong(props.get("SECONDARYMOID")), str("SECONDARYIP"),
				toInt(props.get("PRIMARYSTATE")), toInt(props.get("SECONDARYSTATE")), toInt(props.get("MODE")));
	}

	public DeviceCache(OpManagerObject obj) {
		// moID is set only by the constructors; updateDetails never changes it.
		moID = obj.getMoID();
		updateDetails(obj, null);
	}

	private String str(String col) {
		Object v = props.get(col);
		return v == null ? null : String.valueOf(v);
	}

	private static Long toLong(Object v) {
		// An empty string counts as missing; a non-numeric string makes Long.valueOf throw
		// NumberFormatException.
		if (v == null || String.valueOf(v).isEmpty()) {
			return null;
		}
		return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : Long.valueOf(String.valueOf(v).trim());
	}

	private static int toInt(Object v) {
		Long l = toLong(v);
		// A missing value gives 0; a long outside int range is truncated by intValue.
		return l == null ? 0 : l.intValue();
	}

	private void setHA(Long primary, Long secondary, String secIP, int pState, int sState, int mode) {
		haPrimaryMoID = primary;
		haSecondaryMoID = secondary;
		secondaryIP = secIP;
		primaryState = pState;
		secondaryState = sState;
		// Without a primary MOID the device is never a pair, whatever MODE says: primary null with
		// mode 1 gives haMode 0, so getIsHAPair is false.
		haMode = primary == null ? 0 : mode;
	}

	/** Copies the device fields from the topology object; keysModified is only a hint, all fields are refreshed. */
	public void updateDetails(OpManagerObject mo, Vector<String> keysModified) {
		name = mo.getName();
		displayName = mo.getDisplayName();
		category = mo.getCategory();
		deviceType = mo.getType();
		ipAddress = mo.getIpAddress();
		dnsName = mo.getDnsName();
		state = mo.getStatus();
		managed = mo.getManaged();
		// A null probe or site id on the topology object keeps the current value, so ids read from
		// the row survive a refresh.
		if (mo.getProbeID() != null) {
			probeID = mo.getProbeID();
		}
		if (mo.getSiteID() != null) {
			siteID = mo.getSiteID();
		}
		Properties p = mo.getProperties();
		if (p != null) {
			for (Map.Entry<Object, Object> e : p.entrySet()) {
				if (e.getValue() != null) {
					// Properties are merged into props: keys the object no longer has keep their
					// old values.
					props.put(String.valueOf(e.getKey()).toUpperCase(), e.getValue());
				}
			}
		}
	}

	/** Reads the HAMonitoringDetails row of the data object, if any. */
	public void updateHADetails(DataObject dataObj) {
		try {
			// Any failure while reading the row clears the pairing, the same as a missing row.
			Row row = dataObj == null ? null : dataObj.getFirstRow("HAMonitoringDetails");
			if (row == null) {
				removeHADetails();
				return;
			}
			setHA(toLong(row.get("PRIMARYMOID")), toLong(row.get("SECONDARYMOID")), (String) row.get("SECONDARYIP"),
					toInt(row.get("PRIMARYSTATE")), toInt(row.get("SECONDARYSTATE")), toInt(row.get("MODE")));
		} catch (Exception ex) {
			removeHADetails();
		}
	}

	public void removeHADetails() {
		setHA(null, null, null, 0, 0, 0);
	}

	/**
	 * Only the interfaces are dropped; device fields and props stay.
	 */
	public void doCleanup() {
		interfaces.clear();
	}

	public void addInterface(SnmpInterface intf) {
		// Replacing an entry with the same MOID discards its thresholds and last polled data.
		interfaces.put(intf.getMoID(), new InterfaceCache(intf));
	}

	public void removeInterface(Long intfMoID) {
		interfaces.remove(intfMoID);
	}

	public InterfaceCache getInterface(Long intfMoID) {
		return interfaces.get(intfMoID);
	}

	public void updateInterfaceDetails(SnmpInterface intf, Vector<String> keysModified) {
		// An interface not yet cached is added; a cached one keeps its thresholds and last polled
		// data and only refreshes its names.
		InterfaceCache cached = interfaces.get(intf.getMoID());
		if (cached == null) {
			addInterface(intf);
		} else {
			cached.updateDetails(intf);
		}
	}

	public void clearLastValueForInterface(Long intfMoID) {
		InterfaceCache cached = interfaces.get(intfMoID);
		if (cached != null) {
			cached.clearLastValues();
		}
	}

	/** Notes the interface that the polled data belongs to on the device and returns the device. */
	public DeviceCache loadDetailsAndGetDevice(DeviceCache device, PolledData pd) {
		// Interfaces are matched by name, not MOID, so every interface of that name gets the
		// polled data; a null parent name changes nothing.
		String intfName = pd.getParentObj();
		if (intfName != null) {
			// The search runs over the argument's interfaces, not this object's.
			for (InterfaceCache intf : device.interfaces.values()) {
				if (intfName.equals(intf.getName())) {
					intf.setLastPolledData(pd);
				}
			}
		}
		return device;
	}

	/** The value of a selected column (upper-case name) or device field. */
	public Object getValueForProp(String key) {
		// A stored column wins over the field. For example, with no NAME column, "name" falls back
		// to the name field, and an unknown key gives "".
		Object v = props.get(key.toUpperCase());
		if (v == null) {
			if ("NAME".equalsIgnoreCase(key)) v = name;
			else if ("DISPLAYNAME".equalsIgnoreCase(key)) v = displayName;
			else if ("IPADDRESS".equalsIgnoreCase(key)) v = ipAddress;
			else if ("MOID".equalsIgnoreCase(key)) v = moID;
		}
		return v == null ? "" : v;
	}

	public Long getMoID() { return moID; }
	public String getName() { return name; }
	public String getDisplayName() { return displayName; }
	public String getCategory() { return category; }
	public String getDeviceType() { return deviceType; }
	public String getIpAddress() { return ipAddress; }
	public String getDnsName() { return dnsName; }
	public int getState() { return state; }
	public boolean getManaged() { return managed; }
	public String getRegionID() { return regionID; }
	public void setRegionID(String regionID) { this.regionID = regionID; }
	public Long getProbeID() { return probeID; }
	public Long getSiteID() { return siteID; }
	/**
	 * Non-zero only when a primary MOID was set, as setHA ensures.
	 */
	public boolean getIsHAPair() { return haMode != 0; }
	public int getHAMode() { return haMode; }
	public Long getHAPrimaryMoID() { return haPrimaryMoID; }
	public Long getHASecondaryMoID() { return haSecondaryMoID; }
	public String getSecondaryIP() { return secondaryIP; }
	public int getPrimaryState() { return primaryState; }
	public int getSecondaryState() { return secondaryState; }

	@Override
	public String toString() {
		return "DeviceCache[" + moID + "," + name + "," + displayName + "," + category + "]";
	}
}
