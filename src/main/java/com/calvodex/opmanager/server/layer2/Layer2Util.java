package com.calvodex.opmanager.server.layer2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.DiscoveryFilterList;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.beans.SnmpServer;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

/**
 * Layer-2 map helpers over the run cache (Layer2Cache) and the tree's SNMP beans. The discovered
 * devices of the maps are kept in LAYER2DEVICEPROPS (MAPID, DEVICEADDRESS, SYSNAME, DEVICETYPE,
 * CATEGORY, MACADDRESS, ...) and the links between them in LAYER2LINKPROPS (MAPID, SOURCE,
 * DESTINATION, IFNAME: the device addresses of both ends and the interface the link leaves the
 * source by). The SNMP credentials a map tries are rows of SnmpCredentialDetails (v1/v2c) and
 * SNMPV3CREDENTIALDETAILS (v3) in the credential DataObject of the map.
 */
public class Layer2Util extends Layer2Cache {
	private static final Layer2Util INSTANCE = new Layer2Util();

	private static final SnmpOID SYSOBJECTID = new SnmpOID(".1.3.6.1.2.1.1.2.0");
	private static final SnmpOID SYSNAME = new SnmpOID(".1.3.6.1.2.1.1.5.0");
	private static final SnmpOID SYSDESCR = new SnmpOID(".1.3.6.1.2.1.1.1.0");
	private static final SnmpOID DOT1DBASEBRIDGEADDRESS = new SnmpOID(".1.3.6.1.2.1.17.1.1.0");
	private static final SnmpOID DOT1DBASENUMPORTS = new SnmpOID(".1.3.6.1.2.1.17.1.2.0");

	/** The sysObjectID to device type list of discovery, read again when the handler starts. */
	public DiscoveryFilterList fFilterList = new DiscoveryFilterList();

	public static Layer2Util getInstance() {
		return INSTANCE;
	}

	private Layer2Util() {
	}

	/**
	 * The links of every layer-2 map for the relationship sync: "devicePropMap" (device address to
	 * its category, macAddress, "NA" when unknown, and subType, the device type) and
	 * "linkProperties" (each link's source, destination and ifname).
	 */
	public Map getLayer2MappingForRDB() throws Exception {
		HashMap<String, Properties> devices = new HashMap<String, Properties>();
		List<Properties> links = new ArrayList<Properties>();
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			try (PreparedStatement ps = conn.prepareStatement("SELECT DEVICEADDRESS, CATEGORY, MACADDRESS, DEVICETYPE FROM LAYER2DEVICEPROPS");//No I18N
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Properties device = new Properties();
					device.setProperty("category", rs.getString(2) == null ? "" : rs.getString(2));//No I18N
					String mac = rs.getString(3);
					device.setProperty("macAddress", mac == null || mac.trim().isEmpty() ? "NA" : mac);//No I18N
					device.setProperty("subType", rs.getString(4) == null ? "" : rs.getString(4));//No I18N
					devices.put(rs.getString(1), device);
				}
			}
			try (PreparedStatement ps = conn.prepareStatement("SELECT SOURCE, DESTINATION, IFNAME FROM LAYER2LINKPROPS");//No I18N
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Properties link = new Properties();
					link.setProperty("source", rs.getString(1));//No I18N
					link.setProperty("destination", rs.getString(2));//No I18N
					link.setProperty("ifname", rs.getString(3) == null ? "" : rs.getString(3));//No I18N
					links.add(link);
				}
			}
		}
		Map<String, Object> mapping = new HashMap<String, Object>();
		mapping.put("devicePropMap", devices);//No I18N
		mapping.put("linkProperties", links);//No I18N
		return mapping;
	}

	/* ---------------- SNMP sessions of a device ---------------- */

	/** A synchronous SNMP bean for the device, set up with the credential that answered it. */
	public SnmpTarget getSnmpTarget(Layer2SnmpDevice l2SnmpDevice) {
		SnmpTarget target = new SnmpTarget();
		configure(target, l2SnmpDevice.getTargetHost(), l2SnmpDevice.getVersion(), l2SnmpDevice.getCredential());
		return target;
	}

	/** An asynchronous SNMP bean for one walk of the device; released when its listener is removed. */
	public SnmpRequestServer getSnmpRequestServer(Layer2SnmpDevice l2SnmpDevice) {
		SnmpRequestServer reqSvr = new SnmpRequestServer();
		configure(reqSvr, l2SnmpDevice.getTargetHost(), l2SnmpDevice.getVersion(), l2SnmpDevice.getCredential());
		return reqSvr;
	}

	/** Ends a walk: the listener is taken off and the bean's session released. */
	public void removeResultListener(ResultListener listener, SnmpRequestServer reqSvr) {
		if (reqSvr == null) {
			return;
		}
		reqSvr.removeResultListener(listener);
		reqSvr.releaseResources();
	}

	private void configure(SnmpServer target, String host, int version, Properties cred) {
		target.setTargetHost(host);
		target.setSnmpVersion(version);
		target.setTargetPort(Integer.parseInt(cred.getProperty("port", "161")));//No I18N
		target.setTimeout(Integer.parseInt(cred.getProperty("timeout", String.valueOf(Layer2Constants.SNMPTIMEOUT))));//No I18N
		target.setRetries(Integer.parseInt(cred.getProperty("retries", String.valueOf(Layer2Constants.SNMPRETRIES))));//No I18N
		if (version == SnmpServer.SNMP_VERSION_3) {
			target.setPrincipal(cred.getProperty("userName"));//No I18N
			if (cred.getProperty("contextName") != null) {//No I18N
				target.setContextName(cred.getProperty("contextName"));//No I18N
			}
			if (cred.getProperty("authPassword") != null) {//No I18N
				target.setAuthProtocol(authProtocol(cred.getProperty("authProtocol")));//No I18N
				target.setAuthPassword(cred.getProperty("authPassword"));//No I18N
				if (cred.getProperty("privPassword") != null) {//No I18N
					target.setPrivProtocol(privProtocol(cred.getProperty("privProtocol")));//No I18N
					target.setPrivPassword(cred.getProperty("privPassword"));//No I18N
				}
			}
		} else {
			target.setCommunity(cred.getProperty("community", "public"));//No I18N
		}
	}

	private int authProtocol(String name) {
		if (name == null) {
			return SnmpAPI.MD5_AUTH;
		}
		return name.toUpperCase().contains("SHA") ? SnmpAPI.SHA_AUTH : SnmpAPI.MD5_AUTH;//No I18N
	}

	private int privProtocol(String name) {
		return name != null && name.toUpperCase().contains("AES") ? SnmpAPI.CFB_AES_128 : SnmpAPI.CBC_DES;//No I18N
	}

	/**
	 * The device as a layer-2 SNMP device: the credentials of the map are tried in turn (v3 and
	 * v2c before v1) until one answers the sysObjectID. Null when none answers. A device whose
	 * sysName another address of the map already gave is marked "SysnameExist" (the caller heeds
	 * it when sysNames must be unique).
	 */
	public Layer2SnmpDevice getLayer2SnmpDevice(long mapId, String address, DataObject credDO) {
		return getLayer2SnmpDevice(mapId, address, credDO, true);
	}

	/** As above; checkSysName false leaves the sysName check to the caller (the identity pre-sweep). */
	public Layer2SnmpDevice getLayer2SnmpDevice(long mapId, String address, DataObject credDO, boolean checkSysName) {
		if (credDO == null || address == null) {
			return null;
		}
		for (Properties cred : getCredentials(credDO)) {
			int[] versions = "v3".equals(cred.getProperty("type")) ? new int[] { SnmpServer.SNMP_VERSION_3 } : new int[] { SnmpServer.SNMP_VERSION_2C, SnmpServer.SNMP_VERSION_1 };//No I18N
			for (int version : versions) {
				Layer2SnmpDevice device = new Layer2SnmpDevice(mapId, address, version, cred);
				SnmpTarget target = getSnmpTarget(device);
				try {
					SnmpVar sysOid = target.snmpGet(SYSOBJECTID);
					if (sysOid == null) {
						continue;
					}
					if (checkSysName && checkSysNameExist(mapId, target)) {
						device.setError("SysnameExist");//No I18N
					}
					return device;
				} catch (Exception ex) {
					OpManagerLogger.printLog(4, "Layer2Util: getLayer2SnmpDevice: " + address + " did not answer credential " + cred.getProperty("credentialId") + " :: " + ex);//No I18N
				} finally {
					target.releaseResources();
				}
			}
		}
		return null;
	}

	/** The credentials of a credential DataObject, v3 first, each with the keys configure() reads. */
	List<Properties> getCredentials(DataObject credDO) {
		List<Properties> creds = new ArrayList<Properties>();
		try {
			for (Iterator it = credDO.getRows("SNMPV3CREDENTIALDETAILS"); it.hasNext();) {//No I18N
				Row row = (Row) it.next();
				Properties p = new Properties();
				p.setProperty("type", "v3");//No I18N
				p.setProperty("credentialId", String.valueOf(row.get("CREDENTIALID")));//No I18N
				put(p, "userName", row.get("USERNAME"));//No I18N
				put(p, "contextName", row.get("CONTEXTNAME"));//No I18N
				put(p, "authProtocol", row.get("AUTHPROTOCOL"));//No I18N
				put(p, "authPassword", row.get("AUTHPASSWORD"));//No I18N
				put(p, "privProtocol", row.get("PRIVPROTOCOL"));//No I18N
				put(p, "privPassword", row.get("PRIVPASSWORD"));//No I18N
				put(p, "port", row.get("PORT"));//No I18N
				put(p, "timeout", row.get("TIMEOUT"));//No I18N
				put(p, "retries", row.get("RETRIES"));//No I18N
				creds.add(p);
			}
			for (Iterator it = credDO.getRows("SNMPCREDENTIALDETAILS"); it.hasNext();) {//No I18N
				Row row = (Row) it.next();
				Properties p = new Properties();
				p.setProperty("type", "v1v2");//No I18N
				p.setProperty("credentialId", String.valueOf(row.get("CREDENTIALID")));//No I18N
				put(p, "community", row.get("READCOMMUNITY"));//No I18N
				put(p, "port", row.get("PORT"));//No I18N
				put(p, "timeout", row.get("TIMEOUT"));//No I18N
				put(p, "retries", row.get("RETRIES"));//No I18N
				creds.add(p);
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "Layer2Util: getCredentials: unreadable credentials", ex);//No I18N
		}
		return creds;
	}

	private static void put(Properties p, String key, Object value) {
		if (value != null) {
			p.setProperty(key, value.toString());
		}
	}

	/** True when another address of the map already gave the sysName this device answers; the name is recorded otherwise. */
	public boolean checkSysNameExist(long mapId, SnmpTarget target) {
		SnmpVar sysName = target.snmpGet(SYSNAME);
		if (sysName == null) {
			return false;
		}
		String name = sysName.toString().trim();
		return !name.isEmpty() && isSysNameExist(mapId, name, true);
	}

	/**
	 * A router forwards IP (ipForwarding = 1). With checkAddress the address must also be one of
	 * its interface addresses (ipAdEntAddr).
	 */
	public boolean isRouterDevice(SnmpTarget target, String deviceAddress, boolean checkAddress) {
		SnmpVar forwarding = target.snmpGet(Layer2Constants.IPFORWARDING);
		if (forwarding == null || !"1".equals(forwarding.toString().trim())) {
			return false;
		}
		return !checkAddress || getInterfaceAddresses(target).contains(deviceAddress);
	}

	private List<String> getInterfaceAddresses(SnmpTarget target) {
		List<String> addresses = new ArrayList<String>();
		target.setSnmpOIDList(new SnmpOID[] { Layer2Constants.IPADENTADDRESS });
		SnmpVarBind[][] rows = target.snmpGetAllVariableBindings();
		if (rows != null) {
			for (SnmpVarBind[] row : rows) {
				if (row != null && row.length > 0 && row[0] != null) {
					addresses.add(row[0].getVariable().toString());
				}
			}
		}
		return addresses;
	}

	/**
	 * Keeps the interface addresses of a router (ipAdEntAddr) in ROUTERINTERFACETABLE of the map,
	 * so that neighbours naming one of them resolve to the router.
	 */
	private void storeRouterInterfaces(Layer2SnmpDevice l2SnmpDevice, SnmpTarget target) throws Exception {
		DataObject dObj = new WritableDataObject();
		Set<String> seen = new HashSet<String>();
		for (String intf : getInterfaceAddresses(target)) {
			if (intf.equals(l2SnmpDevice.getTargetHost()) || intf.startsWith("127.") || !seen.add(intf)) {//No I18N
				continue;
			}
			Row intfRow = new Row(Layer2Constants.ROUTERINTERFACETABLE);
			intfRow.set("MAPID", l2SnmpDevice.getMapId());//No I18N
			intfRow.set("DEVICEADDRESS", l2SnmpDevice.getTargetHost());//No I18N
			intfRow.set("INTFADDRESS", intf);//No I18N
			dObj.addRow(intfRow);
		}
		Layer2DBHandler.getInstance().addDOToDB(dObj);
		setRouterIntfProps(l2SnmpDevice.getMapId(), Layer2DBHandler.getInstance().getRouterIntfProp(l2SnmpDevice.getMapId()));
	}

	/** A switch is a bridge: it answers dot1dBaseBridgeAddress or dot1dBaseNumPorts. */
	public boolean isSwitchDevice(SnmpTarget target) {
		SnmpVar bridge = target.snmpGet(DOT1DBASEBRIDGEADDRESS);
		if (bridge != null && !bridge.toString().trim().isEmpty()) {
			return true;
		}
		SnmpVar ports = target.snmpGet(DOT1DBASENUMPORTS);
		return ports != null && isNumeric(ports.toString().trim()) && Integer.parseInt(ports.toString().trim()) > 0;
	}

	/**
	 * Writes the device into LAYER2DEVICEPROPS of its map: the credential that answered, its
	 * sysObjectID, sysName and sysDescr, and the device type and category that discovery's
	 * sysObjectID list gives (else router, switch or host after what the poll found). A router's
	 * interface addresses are kept too.
	 */
	public void updateDeviceProps(Layer2SnmpDevice l2SnmpDevice) {
		SnmpTarget target = getSnmpTarget(l2SnmpDevice);
		try {
			SnmpVar[] vars = target.snmpGetList(new SnmpOID[] { SYSOBJECTID, SYSNAME, SYSDESCR });
			String sysOid = vars != null && vars[0] != null ? vars[0].toString() : "";
			String sysName = vars != null && vars.length > 1 && vars[1] != null ? vars[1].toString() : l2SnmpDevice.getTargetHost();
			String sysDescr = vars != null && vars.length > 2 && vars[2] != null ? vars[2].toString() : "";
			String category = l2SnmpDevice.getType() == Layer2Constants.ROUTER ? "Router" : l2SnmpDevice.getType() == Layer2Constants.SWITCH ? "Switch" : "Desktop";//No I18N
			String deviceType = category;
			TopoObject probe = new TopoObject();
			probe.setName(l2SnmpDevice.getTargetHost());
			probe.setSysOID(sysOid);
			ManagedObject typed = fFilterList.getMOProperties(probe);
			if (typed != null && typed.getType() != null && !typed.getType().isEmpty()) {
				deviceType = typed.getType();
			}
			Row row = new Row(Layer2Constants.LAYER2DEVICEPROPS);
			row.set("MAPID", l2SnmpDevice.getMapId());//No I18N
			row.set("DEVICEADDRESS", l2SnmpDevice.getTargetHost());//No I18N
			row.set("CREDENTIALID", Long.parseLong(l2SnmpDevice.getCredential().getProperty("credentialId", "-1")));//No I18N
			row.set("SYSOID", sysOid);//No I18N
			row.set("SYSNAME", Layer2DBHandler.getInstance().trimString(sysName, 250));//No I18N
			row.set("SYSDESCR", Layer2DBHandler.getInstance().trimString(sysDescr, 1000));//No I18N
			row.set("DEVICETYPE", deviceType);//No I18N
			row.set("CATEGORY", category);//No I18N
			DataObject dObj = new WritableDataObject();
			dObj.addRow(row);
			Layer2DBHandler.getInstance().replaceDeviceProps(dObj);
			if (l2SnmpDevice.getType() == Layer2Constants.ROUTER) {
				storeRouterInterfaces(l2SnmpDevice, target);
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "Layer2Util: updateDeviceProps: " + l2SnmpDevice.getTargetHost(), ex);//No I18N
		} finally {
			target.releaseResources();
		}
	}

	/* ---------------- walking tables ---------------- */

	/** How many whole rows of the response lie inside the subtrees of their columns, counted from the first. */
	public int getVarBindsCountInSubTree(Vector varBindsVec, SnmpOID[] oidList) {
		int oidLen = oidList.length;
		int rows = 0;
		for (int i = 0; i + oidLen <= varBindsVec.size(); i += oidLen) {
			if (!isRowInSubTree(varBindsVec, i, oidList)) {
				break;
			}
			rows++;
		}
		return rows;
	}

	/** True while the last whole row of a GETBULK response is still inside the columns' subtrees, so the walk goes on. */
	public boolean isInSubTree(Vector varBindsVec, SnmpOID[] oidList) {
		int oidLen = oidList.length;
		int rows = varBindsVec.size() / oidLen;
		if (rows == 0) {
			return false;
		}
		return isRowInSubTree(varBindsVec, (rows - 1) * oidLen, oidList);
	}

	/** True when the one row a GETNEXT answered is inside the columns' subtrees. */
	public boolean isInSubTreeForGetNext(Vector varBindsVec, SnmpOID[] oidList) {
		return varBindsVec.size() >= oidList.length && isRowInSubTree(varBindsVec, 0, oidList);
	}

	private boolean isRowInSubTree(Vector varBindsVec, int start, SnmpOID[] oidList) {
		for (int c = 0; c < oidList.length; c++) {
			SnmpVarBind vb = (SnmpVarBind) varBindsVec.elementAt(start + c);
			if (vb == null || vb.getErrindex() != 0 || !SnmpTarget.isInSubTree(oidList[c], vb.getObjectID())) {
				return false;
			}
		}
		return true;
	}

	/** The object ids of the last whole row, from where the walk continues. */
	public SnmpOID[] getResendOidsList(Vector varBindsVec, SnmpOID[] oidList) {
		int oidLen = oidList.length;
		int rows = varBindsVec.size() / oidLen;
		if (rows == 0) {
			return oidList;
		}
		SnmpOID[] resend = new SnmpOID[oidLen];
		int start = (rows - 1) * oidLen;
		for (int c = 0; c < oidLen; c++) {
			resend[c] = ((SnmpVarBind) varBindsVec.elementAt(start + c)).getObjectID();
		}
		return resend;
	}

	/** The rows a GETBULK ([column][row]) brought for every one of the first columnCount columns. */
	public int getCollectedRowCount(SnmpVarBind[][] varBinds, int columnCount) {
		int rows = Integer.MAX_VALUE;
		for (int c = 0; c < columnCount && c < varBinds.length; c++) {
			int n = 0;
			if (varBinds[c] != null) {
				while (n < varBinds[c].length && varBinds[c][n] != null) {
					n++;
				}
			}
			rows = Math.min(rows, n);
		}
		return rows == Integer.MAX_VALUE ? 0 : rows;
	}

	/**
	 * The MAC address of a forwarding-table entry from the tagged form of its varbind, when the
	 * plain string form was empty: the octets of the value, as "aa:bb:cc:dd:ee:ff".
	 */
	public String getFdbAddressValue(String tagString) {
		if (tagString == null) {
			return "";
		}
		String value = tagString.contains("\n") ? tagString.substring(tagString.lastIndexOf('\n') + 1) : tagString;
		if (value.contains(":") && value.indexOf(':') < value.indexOf(' ') + 1 && value.matches("^[A-Za-z -]+:.*")) {//No I18N
			value = value.substring(value.indexOf(':') + 1);
		}
		String[] octets = value.trim().split("[\\s:.-]+");//No I18N
		StringBuilder mac = new StringBuilder();
		for (String octet : octets) {
			if (!octet.matches("[0-9A-Fa-f]{1,2}")) {//No I18N
				return value.trim();
			}
			if (mac.length() > 0) {
				mac.append(':');
			}
			mac.append(octet.length() == 1 ? "0" + octet : octet);//No I18N
		}
		return mac.toString().toLowerCase();
	}

	public boolean isNumeric(String value) {
		return value != null && value.trim().matches("-?\\d+");//No I18N
	}

	/** A CDP/LLDP advertised address: dotted as it is, else its octets (hex or raw bytes) as a dotted address. */
	public String convertToIpAddress(String address) {
		if (address == null) {
			return null;
		}
		String value = address.trim();
		if (value.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {//No I18N
			return value;
		}
		String[] hex = value.split("[\\s:]+");//No I18N
		if (hex.length == 4 && value.matches("[0-9A-Fa-f]{1,2}([\\s:]+[0-9A-Fa-f]{1,2}){3}")) {//No I18N
			StringBuilder ip = new StringBuilder();
			for (String h : hex) {
				ip.append(ip.length() > 0 ? "." : "").append(Integer.parseInt(h, 16));//No I18N
			}
			return ip.toString();
		}
		if (address.length() == 4) {
			StringBuilder ip = new StringBuilder();
			for (char c : address.toCharArray()) {
				ip.append(ip.length() > 0 ? "." : "").append(c & 0xff);//No I18N
			}
			return ip.toString();
		}
		return value;
	}

	/**
	 * The capability bits a CDP (cdpCacheCapabilities) or LLDP (lldpRemSysCapEnabled) neighbour
	 * advertises, as its device kind: Router, Switch, Bridge, Host, Phone, Repeater or Other.
	 */
	public String getStringCapabilityForCdp(String capability) {
		if (capability == null || capability.isEmpty()) {
			return "Other";//No I18N
		}
		long bits = 0;
		String value = capability.trim();
		if (value.matches("([0-9A-Fa-f]{2}[\\s:]*)+")) {//No I18N
			for (String h : value.split("[\\s:]+")) {//No I18N
				bits = (bits << 8) | Integer.parseInt(h, 16);
			}
			boolean lldp = value.split("[\\s:]+").length <= 2;//No I18N
			return lldp ? lldpCapability(bits, value.split("[\\s:]+").length) : cdpCapability(bits);//No I18N
		}
		for (char c : capability.toCharArray()) {
			bits = (bits << 8) | (c & 0xff);
		}
		return capability.length() <= 2 ? lldpCapability(bits, capability.length()) : cdpCapability(bits);
	}

	// cdpCacheCapabilities: 0x01 router, 0x02 trans-bridge, 0x04 source-route bridge, 0x08 switch, 0x10 host, 0x40 repeater, 0x80 phone
	private String cdpCapability(long bits) {
		if ((bits & 0x01) != 0) {
			return "Router";//No I18N
		}
		if ((bits & 0x08) != 0) {
			return "Switch";//No I18N
		}
		if ((bits & 0x06) != 0) {
			return "Bridge";//No I18N
		}
		if ((bits & 0x80) != 0) {
			return "Phone";//No I18N
		}
		if ((bits & 0x10) != 0) {
			return "Host";//No I18N
		}
		if ((bits & 0x40) != 0) {
			return "Repeater";//No I18N
		}
		return "Other";//No I18N
	}

	// LLDP system capabilities: BITS, most significant bit first: other(0) repeater(1) bridge(2) wlanAccessPoint(3) router(4) telephone(5) docsis(6) station(7)
	private String lldpCapability(long bits, int octets) {
		long first = octets == 2 ? (bits >> 8) & 0xff : bits & 0xff;
		if ((first & 0x08) != 0) {
			return "Router";//No I18N
		}
		if ((first & 0x20) != 0) {
			return "Switch";//No I18N
		}
		if ((first & 0x10) != 0) {
			return "AccessPoint";//No I18N
		}
		if ((first & 0x04) != 0) {
			return "Phone";//No I18N
		}
		if ((first & 0x01) != 0) {
			return "Host";//No I18N
		}
		if ((first & 0x40) != 0) {
			return "Repeater";//No I18N
		}
		return "Other";//No I18N
	}

	/**
	 * The device addresses a neighbour address stands for: an interface address of a known
	 * device gives that device's address(es), any other address itself.
	 */
	public HashSet<String> getNextAddress(String address, long mapId) {
		HashSet<String> addresses = new HashSet<String>();
		if (address == null) {
			return addresses;
		}
		if (!getdeviceIpList().contains(address)) {
			ArrayList<String> owners = getIntfVsdeviceIpMap().get(address);
			if (owners != null && !owners.isEmpty()) {
				addresses.addAll(owners);
				return addresses;
			}
		}
		addresses.add(address);
		return addresses;
	}

	/**
	 * Loads which interface addresses belong to which known device (IpAddress rows under their
	 * node, TopoObject addresses), for getNextAddress.
	 */
	public void setDeviceIntfDetails() {
		Map<String, ArrayList<String>> intfIpMap = new HashMap<String, ArrayList<String>>();
		ArrayList<String> deviceIps = new ArrayList<String>();
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			try (PreparedStatement ps = conn.prepareStatement("SELECT IPADDRESS FROM TopoObject WHERE ISNODE = TRUE AND IPADDRESS IS NOT NULL");//No I18N
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					deviceIps.add(rs.getString(1));
				}
			}
			try (PreparedStatement ps = conn.prepareStatement("SELECT intf.IPADDRESS, node.IPADDRESS FROM IpAddress ip INNER JOIN TopoObject intf ON intf.NAME = ip.NAME INNER JOIN TopoObject node ON node.NAME = ip.PARENTNODE WHERE intf.IPADDRESS IS NOT NULL AND node.IPADDRESS IS NOT NULL");//No I18N
					ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String intf = rs.getString(1);
					String node = rs.getString(2);
					if (intf.equals(node)) {
						continue;
					}
					ArrayList<String> owners = intfIpMap.get(intf);
					if (owners == null) {
						intfIpMap.put(intf, owners = new ArrayList<String>());
					}
					if (!owners.contains(node)) {
						owners.add(node);
					}
				}
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "Layer2Util: setDeviceIntfDetails: interface addresses not loaded", ex);//No I18N
		}
		setIntfIpMapping(intfIpMap, deviceIps);
	}

	/**
	 * Takes out of the devices the addresses an ignore rule of the map covers: a rule is an
	 * address range (startIp, endIp) or one address (startIp alone).
	 */
	public void doFilter(List<Properties> ignoreProps, List<String> devices) {
		if (ignoreProps == null || ignoreProps.isEmpty() || devices == null) {
			return;
		}
		for (Iterator<String> it = devices.iterator(); it.hasNext();) {
			String device = it.next();
			for (Properties rule : ignoreProps) {
				String start = rule.getProperty("startIp");//No I18N
				String end = rule.getProperty("endIp", start);//No I18N
				if (start != null && inRange(device, start, end)) {
					it.remove();
					break;
				}
			}
		}
	}

	static boolean inRange(String address, String start, String end) {
		long a = ipToLong(address);
		long s = ipToLong(start);
		long e = ipToLong(end);
		if (a < 0 || s < 0 || e < 0) {
			return address.equalsIgnoreCase(start);
		}
		return a >= Math.min(s, e) && a <= Math.max(s, e);
	}

	static long ipToLong(String address) {
		if (address == null || !address.trim().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {//No I18N
			return -1;
		}
		long value = 0;
		for (String part : address.trim().split("\\.")) {//No I18N
			int octet = Integer.parseInt(part);
			if (octet > 255) {
				return -1;
			}
			value = (value << 8) | octet;
		}
		return value;
	}

	/**
	 * The devices of the next level still to poll: the found addresses less those polled already,
	 * the routers' interface addresses, and the unreachable, multi-address and name-only
	 * (LLDP sysName) entries of this run.
	 */
	public Set removeElems(long mapId, Set nextLevelSet, Set routerIntfList) {
		Set result = new HashSet();
		if (nextLevelSet == null) {
			return result;
		}
		for (Object next : nextLevelSet) {
			if (next == null) {
				continue;
			}
			String address = next.toString();
			if (isAlreadyDone(mapId, address) || (routerIntfList != null && routerIntfList.contains(address))
					|| isRouterInterface(mapId, address) || isLLDPSysName(mapId, address)
					|| isMultipleIPAddress(mapId, address) || !isDeviceReachable(mapId, address)) {
				continue;
			}
			result.add(address);
		}
		return result;
	}
}
