package com.calvodex.opmanager.server.layer2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

/**
 * The stored layer-2 maps and what their runs found.
 * <ul>
 * <li>Layer2Configuration (MAPID, MAPNAME, SEEDDEVICE, SCHEDULEINTERVAL in hours, AUTODEPENDENCY,
 * AUTODISCOVERY, ISHIDE, MAPTYPE 1 seed / 2 range / 3 group / 10 inventory, LASTUPDATED), with the
 * address ranges a map discovers, Layer2SubnetConfiguration (MAPID, STARTIP, ENDIP, SUBNETMASK),
 * the device groups a group map discovers, Layer2GroupMapping (MAPID, GROUPNAME), the SNMP
 * credentials it tries, LAYER2CREDENTIALMAP (MAPID, CREDENTIALID), the protocols it polls,
 * LAYER2PROTOCOLMAPPING (MAPID, PROTOCOL: 1 CDP, 2 LLDP, 3 IP route, 4 ARP, 5 FDB), the addresses
 * it leaves out, LAYER2IGNOREDEVICERULES (MAPID, STARTIP, ENDIP), its view, LAYER2VISUALPROPS, and
 * its other settings, LAYER2MAPPROPS (MAPID, PROPNAME, PROPVALUE).</li>
 * <li>The rows a run collects: CDPCACHE, LLDPCACHE, LAYER2ROUTINGTABLE, ROUTERARPCACHE (ARP of
 * routers), SWITCHARPCACHE (ARP of the other devices), DTPFDBTABLE (bridge forwarding),
 * ROUTERINTERFACETABLE (the routers' own addresses), LAYER2DEVICEPROPS (the devices that answered)
 * and what the mapping makes of them, LAYER2MAPPING (MAPID, DEVICEADDRESS, PARENTADDRESS, ...)
 * and LAYER2LINKPROPS.</li>
 * </ul>
 */
public class Layer2DBHandler {
	private static final Layer2DBHandler INSTANCE = new Layer2DBHandler();

	/** The tables of one run's results, emptied before the map is discovered again. */
	static final String[] RESULT_TABLES = { Layer2Constants.CDPCACHE, Layer2Constants.LLDPCACHE, Layer2Constants.LAYER2ROUTINGTABLE, Layer2Constants.ROUTERARPCACHE,
			Layer2Constants.SWITCHARPCACHE, Layer2Constants.DTPFDBTABLE, Layer2Constants.ROUTERINTERFACETABLE, Layer2Constants.LAYER2DEVICEPROPS, Layer2Constants.LAYER2MAPPING, "LAYER2LINKPROPS" };//No I18N

	public static Layer2DBHandler getInstance() {
		return INSTANCE;
	}

	private static Connection connection() throws SQLException {
		return RelationalAPI.getInstance().getConnection();
	}

	/* ---------------- the map ---------------- */

	/** Stores a new map and gives its id. */
	public long addLayer2Configuration(String mapName, String seedDevice, int scheduleInterval, boolean autoDependency, boolean autoDiscovery, boolean isHide, String mapType) throws Exception {
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO Layer2Configuration (MAPNAME, SEEDDEVICE, SCHEDULEINTERVAL, AUTODEPENDENCY, AUTODISCOVERY, ISHIDE, MAPTYPE, LASTUPDATED) VALUES (?, ?, ?, ?, ?, ?, ?, ?) RETURNING MAPID")) {//No I18N
			ps.setString(1, mapName);
			ps.setString(2, seedDevice);
			ps.setInt(3, scheduleInterval);
			ps.setBoolean(4, autoDependency);
			ps.setBoolean(5, autoDiscovery);
			ps.setBoolean(6, isHide);
			ps.setString(7, mapType);
			ps.setLong(8, System.currentTimeMillis());
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	/** The name of the map, null when there is no such map. */
	public String getMapName(Long mapId) throws Exception {
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT MAPNAME FROM Layer2Configuration WHERE MAPID = ?")) {//No I18N
			ps.setLong(1, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** The id of the map, -1 when there is no such map. */
	public long getMapId(String mapName) throws Exception {
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT MAPID FROM Layer2Configuration WHERE MAPNAME = ?")) {//No I18N
			ps.setString(1, mapName);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : -1;
			}
		}
	}

	public String getSeedDevice(long mapId) throws Exception {
		Map props = getLayer2ConfigurationProps(mapId);
		return (String) props.get("seedDevice");//No I18N
	}

	/** The configuration row of the map (table LAYER2CONFIGURATION) in a DataObject; empty when there is no such map. */
	public DataObject getLayer2Configuration(String mapName) throws Exception {
		DataObject dObj = new WritableDataObject();
		Map props = getLayer2ConfigurationProps(mapName);
		if (props.isEmpty()) {
			return dObj;
		}
		Row row = new Row(Layer2Constants.LAYER2CONFIGURATION);
		row.set("MAPID", props.get("mapId"));//No I18N
		row.set("MAPNAME", props.get("mapName"));//No I18N
		row.set("SEEDDEVICE", props.get("seedDevice"));//No I18N
		row.set("SCHEDULEINTERVAL", ((Long) props.get("scheduleInterval")).intValue());//No I18N
		row.set("AUTODEPENDENCY", props.get("autoDependency"));//No I18N
		row.set("AUTODISCOVERY", props.get("autoDiscovery"));//No I18N
		row.set("ISHIDE", props.get("isHide"));//No I18N
		row.set("MAPTYPE", props.get("mapType"));//No I18N
		row.set("LASTUPDATED", props.get("lastUpdated"));//No I18N
		dObj.addRow(row);
		return dObj;
	}

	/**
	 * The settings of the map: mapId, mapName, seedDevice, scheduleInterval (hours, Long),
	 * autoDependency, autoDiscovery, isHide, mapType and lastUpdated; empty when there is no such map.
	 */
	public Map getLayer2ConfigurationProps(long mapId) throws Exception {
		List<Map> maps = readConfigurations("WHERE MAPID = ?", mapId);//No I18N
		return maps.isEmpty() ? new HashMap() : maps.get(0);
	}

	public Map getLayer2ConfigurationProps(String mapName) throws Exception {
		List<Map> maps = readConfigurations("WHERE MAPNAME = ?", mapName);//No I18N
		return maps.isEmpty() ? new HashMap() : maps.get(0);
	}

	/** The settings of every map, as getLayer2ConfigurationProps gives them. */
	public List<Map> getAllLayer2Configuration() throws Exception {
		return readConfigurations("ORDER BY MAPID", null);//No I18N
	}

	private List<Map> readConfigurations(String where, Object value) throws Exception {
		List<Map> maps = new ArrayList<Map>();
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT MAPID, MAPNAME, SEEDDEVICE, SCHEDULEINTERVAL, AUTODEPENDENCY, AUTODISCOVERY, ISHIDE, MAPTYPE, LASTUPDATED FROM Layer2Configuration " + where)) {//No I18N
			if (value != null) {
				ps.setObject(1, value);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> props = new HashMap<String, Object>();
					props.put("mapId", rs.getLong(1));//No I18N
					props.put("mapName", rs.getString(2));//No I18N
					props.put("seedDevice", rs.getString(3));//No I18N
					props.put("scheduleInterval", rs.getLong(4));//No I18N
					props.put("autoDependency", rs.getBoolean(5));//No I18N
					props.put("autoDiscovery", rs.getBoolean(6));//No I18N
					props.put("isHide", rs.getBoolean(7));//No I18N
					props.put("mapType", rs.getString(8) == null ? "1" : rs.getString(8));//No I18N
					props.put("lastUpdated", rs.getLong(9));//No I18N
					maps.add(props);
				}
			}
		}
		return maps;
	}

	/**
	 * Changes a stored map: the given settings (null keeps one), and, when given, its address
	 * range, protocols, credentials, ignore rules, groups and other settings. 1 when done, -1 when
	 * there is no such map or a part could not be stored (nothing is changed then).
	 */
	public int editLayer2Map(String mapName, String seedDevice, String scheduleInterval, String startAddr, String endAddr, String subnetMask, String discoveryProtocols, Set<String> credSet, Boolean autoDependency, Boolean autoDiscovery, Properties reqProp) throws Exception {
		long mapId = getMapId(mapName);
		if (mapId == -1) {
			return -1;
		}
		DataObject dObj = new WritableDataObject();
		List<String> replaced = new ArrayList<String>();
		if (startAddr != null && !startAddr.trim().isEmpty()) {
			if (!addSubnetConfiguration(mapId, startAddr, endAddr, subnetMask, dObj)) {
				return -1;
			}
			replaced.add("Layer2SubnetConfiguration");//No I18N
		}
		if (discoveryProtocols != null && !discoveryProtocols.trim().isEmpty()) {
			if (!addDiscoveryProtocolMapping(mapId, discoveryProtocols, dObj)) {
				return -1;
			}
			replaced.add(Layer2Constants.LAYER2PROTOCOLMAPPING);
		}
		if (credSet != null && !credSet.isEmpty()) {
			if (!addCredentialMap(mapId, credSet, dObj)) {
				return -1;
			}
			replaced.add(Layer2Constants.LAYER2CREDENTIALMAP);
		}
		if (reqProp != null) {
			if (reqProp.containsKey("ignoreRules")) {//No I18N
				if (!handleLayer2DiscoveryIgnoreRules(mapId, dObj, reqProp, true)) {
					return -1;
				}
				replaced.add(Layer2Constants.LAYER2IGNOREDEVICERULES);
			}
			if (reqProp.containsKey("selectedGroups")) {//No I18N
				if (!handleselectedGroups(dObj, mapId, reqProp, true)) {
					return -1;
				}
				replaced.add("Layer2GroupMapping");//No I18N
			}
			handleLayer2MapProps(mapId, dObj, reqProp, true);
			replaced.add(Layer2Constants.LAYER2MAPPROPS);
		}
		try (Connection conn = connection()) {
			conn.setAutoCommit(false);
			try {
				try (PreparedStatement ps = conn.prepareStatement("UPDATE Layer2Configuration SET SEEDDEVICE = COALESCE(?, SEEDDEVICE), SCHEDULEINTERVAL = COALESCE(?, SCHEDULEINTERVAL), AUTODEPENDENCY = COALESCE(?, AUTODEPENDENCY), AUTODISCOVERY = COALESCE(?, AUTODISCOVERY) WHERE MAPID = ?")) {//No I18N
					ps.setString(1, seedDevice);
					ps.setObject(2, scheduleInterval == null ? null : Integer.valueOf(scheduleInterval.trim()), java.sql.Types.INTEGER);
					ps.setObject(3, autoDependency, java.sql.Types.BOOLEAN);
					ps.setObject(4, autoDiscovery, java.sql.Types.BOOLEAN);
					ps.setLong(5, mapId);
					ps.executeUpdate();
				}
				for (String table : replaced) {
					try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + table + " WHERE MAPID = ?")) {//No I18N
						ps.setLong(1, mapId);
						ps.executeUpdate();
					}
				}
				insertRows(conn, dObj, false);
				conn.commit();
			} catch (Exception ex) {
				conn.rollback();
				OpManagerLogger.printErr(1, "Layer2DBHandler: editLayer2Map: " + mapName + " not changed", ex);//No I18N
				return -1;
			}
		}
		return 1;
	}

	/** Deletes the map, its settings and what its runs found. */
	public void deleteLayer2Map(long mapId) throws Exception {
		deleteLayer2Map(new Long[] { mapId });
	}

	public void deleteLayer2Map(Long[] mapIds) throws Exception {
		try (Connection conn = connection()) {
			conn.setAutoCommit(false);
			try {
				for (Long mapId : mapIds) {
					if (mapId == null || mapId == -1) {
						continue;
					}
					deleteEntries(conn, mapId);
					for (String table : new String[] { Layer2Constants.LAYER2CREDENTIALMAP, Layer2Constants.LAYER2PROTOCOLMAPPING, Layer2Constants.LAYER2IGNOREDEVICERULES,
							Layer2Constants.LAYER2VISUALPROPS, Layer2Constants.LAYER2MAPPROPS, "Layer2GroupMapping", "Layer2SubnetConfiguration", "Layer2Configuration" }) {//No I18N
						try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + table + " WHERE MAPID = ?")) {//No I18N
							ps.setLong(1, mapId);
							ps.executeUpdate();
						}
					}
					Layer2Util.getInstance().deleteL2MapCache(mapId);
				}
				conn.commit();
			} catch (Exception ex) {
				conn.rollback();
				throw ex;
			}
		}
	}

	/** Empties what the earlier runs of the map found, and notes the time of this run. */
	public void deleteLayer2Entries(long mapId) throws Exception {
		try (Connection conn = connection()) {
			conn.setAutoCommit(false);
			try {
				deleteEntries(conn, mapId);
				try (PreparedStatement ps = conn.prepareStatement("UPDATE Layer2Configuration SET LASTUPDATED = ? WHERE MAPID = ?")) {//No I18N
					ps.setLong(1, System.currentTimeMillis());
					ps.setLong(2, mapId);
					ps.executeUpdate();
				}
				conn.commit();
			} catch (Exception ex) {
				conn.rollback();
				throw ex;
			}
		}
	}

	private void deleteEntries(Connection conn, long mapId) throws SQLException {
		for (String table : RESULT_TABLES) {
			try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + table + " WHERE MAPID = ?")) {//No I18N
				ps.setLong(1, mapId);
				ps.executeUpdate();
			}
		}
	}

	/** Removes the deleted groups from the maps that discover them. */
	public void deleteL2GroupMapping(String[] groupNames) throws Exception {
		if (groupNames == null || groupNames.length == 0) {
			return;
		}
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("DELETE FROM Layer2GroupMapping WHERE GROUPNAME = ANY (?)")) {//No I18N
			ps.setArray(1, conn.createArrayOf("varchar", groupNames));//No I18N
			ps.executeUpdate();
		}
	}

	/* ---------------- parts of a new map (rows added to the caller's DataObject) ---------------- */

	/** The default view of a new map: a radial tree. */
	public void addDefaultVisualProps(long mapId, DataObject dObj) throws Exception {
		Row row = new Row(Layer2Constants.LAYER2VISUALPROPS);
		row.set("MAPID", mapId);//No I18N
		row.set("VIEWTYPE", Layer2Constants.RADIALTREE);//No I18N
		row.set("ORIENTATION", Layer2Constants.TOPTOBOTTOM);//No I18N
		row.set("RADIUS", Layer2Constants.RADIALRADIUS);//No I18N
		row.set("ZOOM", Layer2Constants.NFATREEZOOM);//No I18N
		dObj.addRow(row);
	}

	/** The stored SNMP credentials (by name) the map tries; false when none of them is known. */
	public boolean addCredentialMap(long mapId, Set<String> credSet, DataObject dObj) throws Exception {
		if (credSet == null || credSet.isEmpty()) {
			return false;
		}
		int added = 0;
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = ?")) {//No I18N
			for (String name : credSet) {
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						Row row = new Row(Layer2Constants.LAYER2CREDENTIALMAP);
						row.set("MAPID", mapId);//No I18N
						row.set("CREDENTIALID", rs.getLong(1));//No I18N
						dObj.addRow(row);
						added++;
					}
				}
			}
		}
		return added > 0;
	}

	/** The protocols ("1,2,5": 1 CDP, 2 LLDP, 3 IP route, 4 ARP, 5 FDB) the map polls; false when none is valid. */
	public boolean addDiscoveryProtocolMapping(long mapId, String discoveryProtocols, DataObject dObj) throws Exception {
		if (discoveryProtocols == null) {
			return false;
		}
		Set<Integer> protocols = new HashSet<Integer>();
		for (String protocol : discoveryProtocols.split(",")) {//No I18N
			String p = protocol.trim();
			if (p.matches("[1-5]") && protocols.add(Integer.parseInt(p))) {//No I18N
				Row row = new Row(Layer2Constants.LAYER2PROTOCOLMAPPING);
				row.set("MAPID", mapId);//No I18N
				row.set("PROTOCOL", Integer.parseInt(p));//No I18N
				dObj.addRow(row);
			}
		}
		return !protocols.isEmpty();
	}

	/**
	 * The addresses the map leaves out: reqProp "ignoreRules", comma separated, each one address
	 * or a range "start-end". False when a rule is not an address or range.
	 */
	public boolean handleLayer2DiscoveryIgnoreRules(long mapId, DataObject dObj, Properties reqProp, boolean isEdit) throws Exception {
		String rules = reqProp == null ? null : reqProp.getProperty("ignoreRules");//No I18N
		if (rules == null || rules.trim().isEmpty()) {
			return true;
		}
		for (String rule : rules.split(",")) {//No I18N
			String r = rule.trim();
			if (r.isEmpty()) {
				continue;
			}
			String start = r.contains("-") ? r.substring(0, r.indexOf('-')).trim() : r;//No I18N
			String end = r.contains("-") ? r.substring(r.indexOf('-') + 1).trim() : r;//No I18N
			if (Layer2Util.ipToLong(start) < 0 || Layer2Util.ipToLong(end) < 0) {
				OpManagerLogger.printLog(1, "Layer2DBHandler: handleLayer2DiscoveryIgnoreRules: invalid rule " + r + " for map " + mapId);//No I18N
				return false;
			}
			Row row = new Row(Layer2Constants.LAYER2IGNOREDEVICERULES);
			row.set("MAPID", mapId);//No I18N
			row.set("STARTIP", start);//No I18N
			row.set("ENDIP", end);//No I18N
			dObj.addRow(row);
		}
		return true;
	}

	/** The other settings of the request (all but the rules, groups and range the other steps store). */
	public void handleLayer2MapProps(long mapId, DataObject dObj, Properties reqProp, boolean isEdit) throws Exception {
		if (reqProp == null) {
			return;
		}
		for (String name : reqProp.stringPropertyNames()) {
			if ("ignoreRules".equals(name) || "selectedGroups".equals(name)) {//No I18N
				continue;
			}
			Row row = new Row(Layer2Constants.LAYER2MAPPROPS);
			row.set("MAPID", mapId);//No I18N
			row.set("PROPNAME", name);//No I18N
			row.set("PROPVALUE", reqProp.getProperty(name));//No I18N
			dObj.addRow(row);
		}
	}

	/** The device groups (reqProp "selectedGroups", comma separated) a group map discovers; false when none is given. */
	public boolean handleselectedGroups(DataObject dObj, long mapId, Properties reqProp, boolean isEdit) throws Exception {
		String groups = reqProp == null ? null : reqProp.getProperty("selectedGroups");//No I18N
		if (groups == null) {
			return false;
		}
		int added = 0;
		Set<String> seen = new HashSet<String>();
		for (String group : groups.split(",")) {//No I18N
			String g = group.trim();
			if (!g.isEmpty() && seen.add(g)) {
				Row row = new Row(Layer2Constants.LAYER2GROUPMAPPING);
				row.set("MAPID", mapId);//No I18N
				row.set("GROUPNAME", g);//No I18N
				dObj.addRow(row);
				added++;
			}
		}
		return added > 0;
	}

	/**
	 * The address range the map discovers (a seed map without one discovers the seed only).
	 * False when an address is not a dotted IPv4 address or the range is reversed.
	 */
	public boolean addSubnetConfiguration(long mapId, String startAddr, String endAddr, String subnetMask, DataObject dObj) throws Exception {
		if ((startAddr == null || startAddr.trim().isEmpty()) && (endAddr == null || endAddr.trim().isEmpty())) {
			return true;
		}
		String end = endAddr == null || endAddr.trim().isEmpty() ? startAddr : endAddr;
		long s = Layer2Util.ipToLong(startAddr);
		long e = Layer2Util.ipToLong(end);
		if (s < 0 || e < 0 || s > e) {
			return false;
		}
		Row row = new Row(Layer2Constants.LAYER2SUBNETCONFIGURATION);
		row.set("MAPID", mapId);//No I18N
		row.set("STARTIP", startAddr.trim());//No I18N
		row.set("ENDIP", end.trim());//No I18N
		row.set("SUBNETMASK", subnetMask);//No I18N
		dObj.addRow(row);
		return true;
	}

	/* ---------------- what a run reads ---------------- */

	/** The address ranges of the map, each with startIp, endIp and (when stored) subnetMask. */
	public List<Properties> getSubnetIpRange(long mapId) throws Exception {
		List<Properties> ranges = new ArrayList<Properties>();
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT STARTIP, ENDIP, SUBNETMASK FROM Layer2SubnetConfiguration WHERE MAPID = ?")) {//No I18N
			ps.setLong(1, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Properties range = new Properties();
					range.setProperty("startIp", rs.getString(1));//No I18N
					range.setProperty("endIp", rs.getString(2));//No I18N
					if (rs.getString(3) != null) {
						range.setProperty("subnetMask", rs.getString(3));//No I18N
					}
					ranges.add(range);
				}
			}
		}
		return ranges;
	}

	/** The ignore rules of the map, each with startIp and endIp. */
	public List<Properties> getIgnoreFilter(long mapId) throws Exception {
		List<Properties> rules = new ArrayList<Properties>();
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT STARTIP, ENDIP FROM LAYER2IGNOREDEVICERULES WHERE MAPID = ?")) {//No I18N
			ps.setLong(1, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Properties rule = new Properties();
					rule.setProperty("startIp", rs.getString(1));//No I18N
					rule.setProperty("endIp", rs.getString(2));//No I18N
					rules.add(rule);
				}
			}
		}
		return rules;
	}

	/** The protocols the map polls, in order. */
	public List<Integer> getLayer2DiscoveryProtocols(long mapId) throws Exception {
		List<Integer> protocols = new ArrayList<Integer>();
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT PROTOCOL FROM LAYER2PROTOCOLMAPPING WHERE MAPID = ? ORDER BY PROTOCOL")) {//No I18N
			ps.setLong(1, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					protocols.add(rs.getInt(1));
				}
			}
		}
		return protocols;
	}

	/** The SNMP credentials the map tries (SnmpCredentialDetails and SNMPV3CREDENTIALDETAILS rows). */
	public DataObject getCredentialDO(long mapId) throws Exception {
		return readCredentials(" WHERE CREDENTIALID IN (SELECT CREDENTIALID FROM LAYER2CREDENTIALMAP WHERE MAPID = ?)", mapId);//No I18N
	}

	/** Every stored SNMP credential, for the inventory map. */
	public DataObject getAllSnmpCredentialDO() throws Exception {
		return readCredentials("", null);
	}

	private DataObject readCredentials(String where, Long mapId) throws Exception {
		DataObject dObj = new WritableDataObject();
		try (Connection conn = connection()) {
			readRows(conn, dObj, "SNMPV3CREDENTIALDETAILS", "SELECT CREDENTIALID, USERNAME, CONTEXTNAME, AUTHPROTOCOL, AUTHPASSWORD, PRIVPROTOCOL, PRIVPASSWORD, PORT, TIMEOUT, RETRIES FROM SNMPV3CREDENTIALDETAILS" + where, mapId);//No I18N
			readRows(conn, dObj, "SNMPCREDENTIALDETAILS", "SELECT CREDENTIALID, READCOMMUNITY, PORT, TIMEOUT, RETRIES FROM SnmpCredentialDetails" + where, mapId);//No I18N
		}
		return dObj;
	}

	private void readRows(Connection conn, DataObject dObj, String table, String sql, Long param) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			if (param != null) {
				ps.setLong(1, param);
			}
			try (ResultSet rs = ps.executeQuery()) {
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Row row = new Row(table);
					for (int c = 1; c <= columns; c++) {
						row.set(rs.getMetaData().getColumnName(c).toUpperCase(), rs.getObject(c));
					}
					dObj.addRow(row);
				}
			}
		}
	}

	/** The names of the credentials the map tries, for the discovery of its new devices. */
	public List getCredentialArray(long mapId) throws Exception {
		List<String> names = new ArrayList<String>();
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT cm.CREDENTIALNAME FROM CredentialManager cm INNER JOIN LAYER2CREDENTIALMAP l2 ON l2.CREDENTIALID = cm.CREDENTIALID WHERE l2.MAPID = ?")) {//No I18N
			ps.setLong(1, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					names.add(rs.getString(1));
				}
			}
		}
		return names;
	}

	/** The addresses of every managed device (the inventory map polls them all). */
	public List<String> getAllActiveDeviceIps() throws Exception {
		List<String> addresses = new ArrayList<String>();
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT t.IPADDRESS FROM TopoObject t INNER JOIN ManagedObject mo ON mo.NAME = t.NAME WHERE t.ISNODE = TRUE AND mo.MANAGED = TRUE AND t.IPADDRESS IS NOT NULL ORDER BY t.IPADDRESS")) {//No I18N
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					addresses.add(rs.getString(1));
				}
			}
		}
		return addresses;
	}

	/** The groups a group map discovers (the groups have no sub-groups in this schema). */
	public ArrayList getGroupandSubGroupList(long mapId) throws Exception {
		ArrayList<String> groups = new ArrayList<String>();
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT GROUPNAME FROM Layer2GroupMapping WHERE MAPID = ? ORDER BY GROUPNAME")) {//No I18N
			ps.setLong(1, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					groups.add(rs.getString(1));
				}
			}
		}
		return groups;
	}

	/** The addresses of the devices in the groups. */
	public ArrayList<String> getDeviceListFromGroups(long mapId, ArrayList groupNames) throws Exception {
		ArrayList<String> addresses = new ArrayList<String>();
		if (groupNames == null || groupNames.isEmpty()) {
			return addresses;
		}
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT DISTINCT t.IPADDRESS FROM LOGICALGROUP g INNER JOIN LOGICALGROUPTODEVICE gd ON gd.GROUPID = g.GROUPID INNER JOIN ManagedObject mo ON mo.MOID = gd.MOID INNER JOIN TopoObject t ON t.NAME = mo.NAME WHERE g.NAME = ANY (?) AND t.IPADDRESS IS NOT NULL ORDER BY t.IPADDRESS")) {//No I18N
			ps.setArray(1, conn.createArrayOf("varchar", groupNames.toArray()));//No I18N
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					addresses.add(rs.getString(1));
				}
			}
		}
		return addresses;
	}

	/**
	 * The neighbours the devices polled at the level reported (CDP and LLDP end nodes, and the
	 * next hops of their indirect routes): the devices of the next level.
	 */
	public Set getNextLevelDevices(long mapId, int level) throws Exception {
		Set<String> devices = new HashSet<String>();
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT ENDNODEADDRESS FROM CDPCACHE WHERE MAPID = ? AND LEVEL = ? UNION SELECT ENDNODEADDRESS FROM LLDPCACHE WHERE MAPID = ? AND LEVEL = ? UNION SELECT ROUTENEXTHOP FROM LAYER2ROUTINGTABLE WHERE MAPID = ? AND LEVEL = ? AND ROUTETYPE = 4")) {//No I18N
			for (int i = 0; i < 3; i++) {
				ps.setLong(2 * i + 1, mapId);
				ps.setInt(2 * i + 2, level);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String address = rs.getString(1);
					if (address != null && !address.isEmpty() && !"null".equals(address) && !address.startsWith("0.") && !address.startsWith("127.")) {//No I18N
						devices.add(address);
					}
				}
			}
		}
		return devices;
	}

	/** The routers' own interface addresses found by the run. */
	public Set getRouterInterface(long mapId) throws Exception {
		return new HashSet<Object>(getRouterIntfProp(mapId).keySet());
	}

	/** Interface address to the address of the router it belongs to. */
	public Properties getRouterIntfProp(long mapId) throws Exception {
		Properties props = new Properties();
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT INTFADDRESS, DEVICEADDRESS FROM ROUTERINTERFACETABLE WHERE MAPID = ?")) {//No I18N
			ps.setLong(1, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					props.setProperty(rs.getString(1), rs.getString(2));
				}
			}
		}
		return props;
	}

	/** Device address to the address of its parent in the map. */
	public Map getParentMap(long mapId) throws Exception {
		return getParentMap(mapId, null);
	}

	/** As above, for the given devices only (all when null). */
	public Map getParentMap(long mapId, List<String> deviceList) throws Exception {
		Map<String, String> parents = new HashMap<String, String>();
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT DEVICEADDRESS, PARENTADDRESS FROM LAYER2MAPPING WHERE MAPID = ? AND PARENTADDRESS IS NOT NULL")) {//No I18N
			ps.setLong(1, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					if (deviceList == null || deviceList.contains(rs.getString(1))) {
						parents.put(rs.getString(1), rs.getString(2));
					}
				}
			}
		}
		return parents;
	}

	/** The devices of the map that are not managed yet. */
	public List<String> getDevicesToDiscover(long mapId) throws Exception {
		List<String> devices = new ArrayList<String>();
		try (Connection conn = connection();
				PreparedStatement ps = conn.prepareStatement("SELECT DEVICEADDRESS FROM LAYER2MAPPING WHERE MAPID = ? AND DEVICEADDRESS NOT IN (SELECT IPADDRESS FROM TopoObject WHERE IPADDRESS IS NOT NULL) ORDER BY DEVICEADDRESS")) {//No I18N
			ps.setLong(1, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					if (Layer2Util.ipToLong(rs.getString(1)) >= 0) {
						devices.add(rs.getString(1));
					}
				}
			}
		}
		return devices;
	}

	/** The value cut to the column size. */
	public String trimString(String value, int length) {
		if (value == null) {
			return null;
		}
		return value.length() > length ? value.substring(0, length) : value;
	}

	/* ---------------- what a run writes ---------------- */

	/**
	 * Adds the rows a walk collected to the poller's DataObject: discType 1 CDP (CDPCACHE), 2 LLDP
	 * (LLDPCACHE), 3 IP routes (LAYER2ROUTINGTABLE), 4 ARP (ROUTERARPCACHE for a router, else
	 * SWITCHARPCACHE), 5 FDB (DTPFDBTABLE).
	 */
	public void updateCacheToDO(List<Map> entries, int discType, Layer2SnmpDevice l2SnmpDevice, DataObject dObj) throws Exception {
		for (Map entry : entries) {
			Row row;
			switch (discType) {
			case Layer2Constants.CDP:
			case Layer2Constants.LLDP:
				row = new Row(discType == Layer2Constants.CDP ? Layer2Constants.CDPCACHE : Layer2Constants.LLDPCACHE);
				row.set("DEVICEADDRESS", entry.get("deviceAddress"));//No I18N
				row.set("DEVICEPORT", String.valueOf(entry.get("devicePort")));//No I18N
				row.set("IFINDEX", String.valueOf(entry.get("ifIndex")));//No I18N
				row.set("IFNAME", trimString(String.valueOf(entry.get("ifName")), Layer2Constants.IFNAME_LENGTH));//No I18N
				row.set("ENDNODEADDRESS", trimString(String.valueOf(entry.get("endNodeAddress")), Layer2Constants.ENDNODEADDRESS_LENGTH));//No I18N
				row.set("ENDNODEPORTTYPE", trimString(String.valueOf(entry.get("endNodePortType")), Layer2Constants.IFNAME_LENGTH));//No I18N
				row.set("ENDNODETYPE", trimString(String.valueOf(entry.get("endNodeType")), Layer2Constants.ENDNODETYPE_LENGTH));//No I18N
				if (discType == Layer2Constants.LLDP) {
					row.set("ENDNODEPORTSUBTYPE", entry.get("endNodePortSubType"));//No I18N
				}
				break;
			case Layer2Constants.IPROUTE:
				row = new Row(Layer2Constants.LAYER2ROUTINGTABLE);
				row.set("DEVICEADDRESS", entry.get("routerAddress"));//No I18N
				row.set("ROUTEDEST", entry.get("routeDest"));//No I18N
				row.set("ROUTEMASK", entry.get("routeMask"));//No I18N
				row.set("ROUTENEXTHOP", entry.get("routeNextHop"));//No I18N
				row.set("ROUTETYPE", entry.get("routeType"));//No I18N
				row.set("IFINDEX", entry.get("ifIndex"));//No I18N
				row.set("IFNAME", trimString(String.valueOf(entry.get("ifName")), Layer2Constants.IFNAME_LENGTH));//No I18N
				break;
			case Layer2Constants.ARP:
				row = new Row(l2SnmpDevice.getType() == Layer2Constants.ROUTER ? Layer2Constants.ROUTERARPCACHE : Layer2Constants.SWITCHARPCACHE);
				row.set("DEVICEADDRESS", entry.get("deviceAddress"));//No I18N
				row.set("IFINDEX", entry.get("ifIndex"));//No I18N
				row.set("IFNAME", trimString(String.valueOf(entry.get("ifName")), Layer2Constants.IFNAME_LENGTH));//No I18N
				row.set("ENDPHYSADDRESS", entry.get("endPhysAddress"));//No I18N
				row.set("ENDNETADDRESS", entry.get("endNetAddress"));//No I18N
				row.set("ARPTYPE", entry.get("type"));//No I18N
				break;
			case Layer2Constants.FDB:
				row = new Row(Layer2Constants.DTPFDBTABLE);
				row.set("DEVICEADDRESS", entry.get("deviceAddress"));//No I18N
				row.set("DEVICEPORT", String.valueOf(entry.get("devicePort")));//No I18N
				row.set("IFINDEX", entry.get("ifIndex"));//No I18N
				row.set("IFNAME", trimString(String.valueOf(entry.get("ifName")), Layer2Constants.IFNAME_LENGTH));//No I18N
				row.set("ENDPHYSADDRESS", entry.get("endPhysAddress"));//No I18N
				row.set("PORTSTATUS", entry.get("portStatus"));//No I18N
				break;
			default:
				continue;
			}
			row.set("MAPID", entry.get("mapId"));//No I18N
			row.set("LEVEL", entry.get("level"));//No I18N
			dObj.addRow(row);
		}
	}

	/**
	 * Writes the rows of a poller's DataObject; a row the run already stored (the bulk walk and
	 * its GETNEXT retry can report the same entry) is kept once. The DataObject is emptied.
	 */
	public void addDOToDB(DataObject dObj) {
		if (dObj == null || dObj.isEmpty()) {
			return;
		}
		try (Connection conn = connection()) {
			conn.setAutoCommit(false);
			try {
				insertRows(conn, dObj, true);
				conn.commit();
			} catch (Exception ex) {
				conn.rollback();
				throw ex;
			}
			for (Object table : new ArrayList<Object>(((WritableDataObject) dObj).getTableNames())) {
				dObj.deleteRows(table.toString(), (com.adventnet.ds.query.Criteria) null);
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "Layer2DBHandler: addDOToDB: layer-2 rows not stored", ex);//No I18N
		}
	}

	/** Stores the device rows of LAYER2DEVICEPROPS, replacing what the run stored for the same devices. */
	public void replaceDeviceProps(DataObject dObj) throws Exception {
		try (Connection conn = connection()) {
			conn.setAutoCommit(false);
			try {
				for (Iterator it = dObj.getRows(Layer2Constants.LAYER2DEVICEPROPS); it.hasNext();) {
					Row row = (Row) it.next();
					try (PreparedStatement ps = conn.prepareStatement("DELETE FROM LAYER2DEVICEPROPS WHERE MAPID = ? AND DEVICEADDRESS = ?")) {//No I18N
						ps.setObject(1, row.get("MAPID"));//No I18N
						ps.setObject(2, row.get("DEVICEADDRESS"));//No I18N
						ps.executeUpdate();
					}
				}
				insertRows(conn, dObj, false);
				conn.commit();
			} catch (Exception ex) {
				conn.rollback();
				throw ex;
			}
		}
	}

	private void insertRows(Connection conn, DataObject dObj, boolean skipExisting) throws Exception {
		for (Object table : ((WritableDataObject) dObj).getTableNames()) {
			for (Iterator it = dObj.getRows(table.toString()); it.hasNext();) {
				Row row = (Row) it.next();
				Map<String, Object> values = new LinkedHashMap<String, Object>();
				List columns = row.getColumns();
				List rowValues = row.getValues();
				for (int i = 0; i < columns.size(); i++) {
					if (rowValues.get(i) != null) {
						values.put(columns.get(i).toString(), rowValues.get(i));
					}
				}
				StringBuilder sql = new StringBuilder("INSERT INTO ").append(table).append(" (");//No I18N
				StringBuilder marks = new StringBuilder();
				for (String column : values.keySet()) {
					sql.append(marks.length() > 0 ? ", " : "").append(column);//No I18N
					marks.append(marks.length() > 0 ? ", ?" : "?");//No I18N
				}
				sql.append(") VALUES (").append(marks).append(")");//No I18N
				if (skipExisting) {
					sql.append(" ON CONFLICT DO NOTHING");//No I18N
				}
				try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
					int i = 1;
					for (Object value : values.values()) {
						ps.setObject(i++, value);
					}
					ps.executeUpdate();
				}
			}
		}
	}
}
