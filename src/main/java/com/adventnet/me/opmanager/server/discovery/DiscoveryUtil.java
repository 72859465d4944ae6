package com.adventnet.me.opmanager.server.discovery;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;

/**
 * Helpers of the discovery of devices.
 */
public class DiscoveryUtil
{
	private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");//No I18N

	private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:]*:[0-9a-fA-F:.]*(%[\\w.]+)?");//No I18N

	/** The rule sets of the automatic groups, that newly discovered devices and interfaces are evaluated against (set again whenever a group changes). */
	public static volatile List ruleSets = null;

	/**
	 * What a rediscovery of a known device may overwrite (DISPLAYNAME, DEVICETYPE, IPADDRESS,
	 * PERFORMANCE_MONITORS, RAMSIZE, HARDDISKSIZE, HARDWAREDETAILS: "true" to refresh it), from
	 * conf/RediscoverySettings.properties; nothing is overwritten when the file is missing.
	 */
	public static final Properties rediscProps = loadRediscoverySettings();

	/** A device is refused when its sysName (display name) is that of a device already known (Discovery.properties UNIQUE_SYSNAME). */
	public static boolean uniqueSysName = false;

	/** Interfaces' addresses count as taken as well as devices' (Discovery.properties UNIQUE_ELEMENT_IPADDRESS). */
	public static boolean uniqueElementIPAddress = false;

	/** Devices known only as external nodes (of a map or a link) may be discovered (Discovery.properties DISCOVER_EXTERNAL_NODE). */
	public static boolean discoverExternalNode = false;

	/** Devices discovered are handed on to configuration management and to address management (system settings addDeviceToNCM/addDeviceToIPAM). */
	public static boolean addToNCM = false;

	public static boolean addToIPAM = false;

	/** Hours between the discoveries of the cloud-managed wireless networks (Discovery.properties MERAKI_SCHEDULER_INTERVAL; 0 for none). */
	public static int merakiSchedulerInterval = 0;

	/** Addresses of the configuration-management devices waiting to be added here (a sync from that module). */
	public static List<String> ncmDeviceList = Collections.synchronizedList(new ArrayList<String>());

	/** Made after the static settings above have their initial values, so that what its loadSettings reads stays. */
	private static final DiscoveryUtil INSTANCE = new DiscoveryUtil();

	/** Whether the names of the devices are looked up in DNS (set for lists of devices). */
	public boolean dnsLookup = false;

	/** Seconds a discovery waits for all its devices, at least, and at most; SNMP timeout (seconds) and retries of a device. */
	public int discoveryTimeOut = 300;

	public int discoveryMaxTimeOut = 3600;

	public int discoveryTimeOut_SNMP = 5;

	public int discoveryRetries_SNMP = 1;

	/** Addresses ending in .0 and .255 are discovered too. */
	public boolean addDeviceIPEnding0 = false;

	public boolean addDeviceIPEnding255 = false;

	/** The alarm message of a device that is up again tells how long it was down. */
	public boolean downTimeInAlarmMessage = false;

	private long monitorsTimeout = 600000L;

	private int defaultPollInterval = 5;

	private DataObject linuxPromptDO = null;

	private DataObject commonCredentialDO = null;

	private static final String NAME_SQL = "SELECT NAME FROM TopoObject WHERE NAME = ? OR (ISNODE = TRUE AND IPADDRESS = ?) ORDER BY CASE WHEN NAME = ? THEN 0 ELSE 1 END";//No I18N

	private static Properties loadRediscoverySettings()
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(FileConstants.CONF_DIR + "RediscoverySettings.properties"))//No I18N
		{
			props.load(in);
		}
		catch (Exception e)
		{
			OpManagerLogger.printLog(3, "DiscoveryUtil :: no rediscovery settings read: " + e.getMessage());//No I18N
		}
		return props;
	}

	private DiscoveryUtil()
	{
		loadSettings();
	}

	public static DiscoveryUtil getInstance()
	{
		return INSTANCE;
	}

	/** Reads the discovery settings (conf/Discovery.properties, and the system settings of the hand-on) into the fields above; the defaults stay for settings not given. */
	void loadSettings()
	{
		Properties props = getDiscoveryProperties();
		uniqueSysName = Boolean.parseBoolean(props.getProperty("UNIQUE_SYSNAME", String.valueOf(uniqueSysName)));//No I18N
		uniqueElementIPAddress = Boolean.parseBoolean(props.getProperty("UNIQUE_ELEMENT_IPADDRESS", String.valueOf(uniqueElementIPAddress)));//No I18N
		discoverExternalNode = Boolean.parseBoolean(props.getProperty("DISCOVER_EXTERNAL_NODE", String.valueOf(discoverExternalNode)));//No I18N
		merakiSchedulerInterval = intSetting(props, "MERAKI_SCHEDULER_INTERVAL", merakiSchedulerInterval);//No I18N
		discoveryTimeOut = intSetting(props, "DISCOVERY_TIMEOUT", discoveryTimeOut);//No I18N
		discoveryMaxTimeOut = intSetting(props, "DISCOVERY_MAX_TIMEOUT", discoveryMaxTimeOut);//No I18N
		discoveryTimeOut_SNMP = intSetting(props, "SNMP_TIMEOUT", discoveryTimeOut_SNMP);//No I18N
		discoveryRetries_SNMP = intSetting(props, "SNMP_RETRIES", discoveryRetries_SNMP);//No I18N
		addDeviceIPEnding0 = Boolean.parseBoolean(props.getProperty("ADD_DEVICE_IP_ENDING_0", String.valueOf(addDeviceIPEnding0)));//No I18N
		addDeviceIPEnding255 = Boolean.parseBoolean(props.getProperty("ADD_DEVICE_IP_ENDING_255", String.valueOf(addDeviceIPEnding255)));//No I18N
		downTimeInAlarmMessage = Boolean.parseBoolean(props.getProperty("DOWNTIME_IN_ALARM_MESSAGE", String.valueOf(downTimeInAlarmMessage)));//No I18N
		monitorsTimeout = intSetting(props, "MONITORS_TIMEOUT", (int) (monitorsTimeout / 1000)) * 1000L;//No I18N
		defaultPollInterval = intSetting(props, "POLL_INTERVAL", defaultPollInterval);//No I18N
		addToNCM = Boolean.parseBoolean((String) OpManagerServerUtil.systemSettingsProps.get("addDeviceToNCM"));//No I18N
		addToIPAM = Boolean.parseBoolean((String) OpManagerServerUtil.systemSettingsProps.get("addDeviceToIPAM"));//No I18N
	}

	private static int intSetting(Properties props, String name, int dflt)
	{
		try
		{
			return Integer.parseInt(props.getProperty(name, String.valueOf(dflt)).trim());
		}
		catch (NumberFormatException e)
		{
			OpManagerLogger.printLog(2, "DiscoveryUtil :: setting " + name + " is not a number: " + props.getProperty(name));//No I18N
			return dflt;
		}
	}

	/** Puts back the per-run state after a discovery. */
	public void resetValues()
	{
		dnsLookup = false;
		linuxPromptDO = null;
		commonCredentialDO = null;
	}

	/** Milliseconds a discovery waits for the monitors of its devices to be added. */
	public long getMonitorsTimeout()
	{
		return monitorsTimeout;
	}

	/** Whether the text is an IPv4 or IPv6 address (not a host name). */
	public boolean isIPAddress(String text)
	{
		if (text == null)
		{
			return false;
		}
		String t = text.trim();
		if (IPV4.matcher(t).matches())
		{
			return true;
		}
		if (!IPV6.matcher(t).matches())
		{
			return false;
		}
		try
		{
			// a literal with ':' is parsed without any name lookup
			return java.net.InetAddress.getByName(t.contains("%") ? t.substring(0, t.indexOf('%')) : t) instanceof java.net.Inet6Address;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** The discovery settings (conf/Discovery.properties); empty when the file is missing or unreadable. */
	public Properties getDiscoveryProperties()
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(FileConstants.DISCOVERY_PROPERTIES))
		{
			props.load(in);
		}
		catch (Exception e)
		{
			OpManagerLogger.printLog(3, "DiscoveryUtil :: no discovery settings read from " + FileConstants.DISCOVERY_PROPERTIES + ": " + e.getMessage());//No I18N
		}
		return props;
	}

	/**
	 * The name of the managed device known by the name or IP address given (a device is named by
	 * its DNS name or its address, as discovery found it); the given text itself when no device
	 * has it.
	 */
	public static String getMOName(String nameOrAddress)
	{
		if (nameOrAddress == null)
		{
			return null;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(NAME_SQL))
		{
			ps.setString(1, nameOrAddress);
			ps.setString(2, nameOrAddress);
			ps.setString(3, nameOrAddress);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					return rs.getString(1);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoveryUtil.getMOName :: cannot look up " + nameOrAddress, e);//No I18N
		}
		return nameOrAddress;
	}

	/* ---------------- credentials ---------------- */

	private static final String[] CREDENTIAL_MAPS = {"SNMPCredentialMap", "WMICredentialMap", "CLICredentialMap"};//No I18N

	/** The SNMP credentials of those names (CredentialManager and SnmpCredentialDetails/SNMPV3CREDENTIALDETAILS rows), in the order given. */
	public DataObject getSnmpCredentials(String[] credentialNames)
	{
		DataObject result = DataAccess.constructDataObject();
		if (credentialNames == null)
		{
			return result;
		}
		for (String name : credentialNames)
		{
			if (name != null && !name.trim().isEmpty())
			{
				try
				{
					result.merge(CredentialsUtil.getInstance().getSnmpCredentialDO(name.trim()));
				}
				catch (Exception e)
				{
					OpManagerLogger.printErr(2, "DiscoveryUtil.getSnmpCredentials :: cannot read the credential " + name, e);//No I18N
				}
			}
		}
		return result;
	}

	/** The CLI (CommonCredential) and WMI (WMICredentialDetails) credentials among those names. */
	public DataObject getNonSnmpCredentials(String[] credentialNames) throws Exception
	{
		DataObject result = DataAccess.constructDataObject();
		if (credentialNames == null)
		{
			return result;
		}
		for (String name : credentialNames)
		{
			Long id = name == null ? null : CredentialsUtil.getInstance().getCredentialID(name.trim());
			if (id == null)
			{
				continue;
			}
			for (String table : new String[] {"CommonCredential", "WMICredentialDetails"})//No I18N
			{
				result.merge(DataAccess.get(table, new Criteria(new Column(table, "CREDENTIALID"), id, 0)));//No I18N
			}
		}
		return result;
	}

	/** Reads the prompts of the Linux CLI credentials (LinuxPromptDetails) for the CLI checks of this run. */
	public void setLinuxPromptDO() throws Exception
	{
		linuxPromptDO = DataAccess.get("LinuxPromptDetails", (Criteria) null);//No I18N
	}

	/** Reads the CLI credentials (CommonCredential) for the CLI checks of this run. */
	public void setCommonCredentialDO() throws Exception
	{
		commonCredentialDO = DataAccess.get("CommonCredential", (Criteria) null);//No I18N
	}

	/**
	 * Maps to the device the CLI and WMI credentials of the run that work on it (cliCheck,
	 * wmiCheck).
	 */
	public void addCredentialToMOMappings(String ipAddress, DataObject nonSnmpCredDO, OpManagerObject opmObj, long moID) throws Exception
	{
		if (nonSnmpCredDO == null)
		{
			return;
		}
		Iterator it = nonSnmpCredDO.getRows("WMICredentialDetails");//No I18N
		while (it.hasNext())
		{
			long credID = ((Number) ((Row) it.next()).get("CREDENTIALID")).longValue();//No I18N
			if (wmiCheck(moID, ipAddress, opmObj, credID))
			{
				addToWMICredentialMap(moID, credID);
				break;
			}
		}
		it = nonSnmpCredDO.getRows("CommonCredential");//No I18N
		while (it.hasNext())
		{
			long credID = ((Number) ((Row) it.next()).get("CREDENTIALID")).longValue();//No I18N
			if (cliCheck(moID, ipAddress, opmObj, credID))
			{
				addToCLICredentialMap(moID, credID);
				break;
			}
		}
	}

	/**
	 * Whether the device takes CLI connections (SSH on 22, else Telnet on 23) within the timeout of
	 * the credential; the login itself is tried when the device is polled.
	 */
	public boolean cliCheck(long moID, String ipAddress, ManagedObject mo, long credID)
	{
		int timeoutMs = 5000;
		try
		{
			if (commonCredentialDO == null)
			{
				setCommonCredentialDO();
			}
			Row cred = commonCredentialDO.getRow("CommonCredential", new Criteria(new Column("CommonCredential", "CREDENTIALID"), credID, 0));//No I18N
			if (cred == null)
			{
				return false;
			}
			Object timeout = cred.get("TIMEOUT");//No I18N
			timeoutMs = timeout == null ? timeoutMs : ((Number) timeout).intValue() * 1000;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoveryUtil.cliCheck :: cannot read the credential " + credID, e);//No I18N
			return false;
		}
		for (int port : new int[] {22, 23})
		{
			try (java.net.Socket socket = new java.net.Socket())
			{
				socket.connect(new java.net.InetSocketAddress(ipAddress, port), timeoutMs);
				return true;
			}
			catch (Exception e)
			{
				DiscoveryAPI.println(4, "DiscoveryUtil.cliCheck :: " + ipAddress + ":" + port + " refused: " + e.getMessage());//No I18N
			}
		}
		return false;
	}

	/**
	 * WMI is spoken by Windows hosts over DCOM, which this server does not carry: no WMI
	 * credential is mapped by discovery.
	 */
	public boolean wmiCheck(long moID, String ipAddress, ManagedObject mo, long credID)
	{
		DiscoveryAPI.println(4, "DiscoveryUtil.wmiCheck :: WMI is not available on this server, credential " + credID + " not mapped to " + ipAddress);//No I18N
		return false;
	}

	public void addToSNMPCredentialMap(long moID, long credID) throws Exception
	{
		addToCredentialMap("SNMPCredentialMap", moID, credID);//No I18N
	}

	public void addToWMICredentialMap(long moID, long credID) throws Exception
	{
		addToCredentialMap("WMICredentialMap", moID, credID);//No I18N
	}

	public void addToCLICredentialMap(long moID, long credID) throws Exception
	{
		addToCredentialMap("CLICredentialMap", moID, credID);//No I18N
	}

	private void addToCredentialMap(String table, long moID, long credID) throws Exception
	{
		clearCredentialMap(table, moID);
		Row row = new Row(table);
		row.set("MOID", moID);//No I18N
		row.set("CREDENTIALID", credID);//No I18N
		DataObject dobj = DataAccess.constructDataObject();
		dobj.addRow(row);
		DataAccess.add(dobj);
	}

	/** Removes the credential of the device from one of the credential maps (SNMPCredentialMap, WMICredentialMap, CLICredentialMap). */
	public void clearCredentialMap(String table, long moID) throws Exception
	{
		for (String known : CREDENTIAL_MAPS)
		{
			if (known.equalsIgnoreCase(table))
			{
				DataAccess.delete(known, new Criteria(new Column(known, "MOID"), moID, 0));//No I18N
				return;
			}
		}
		throw new IllegalArgumentException("not a credential map: " + table);//No I18N
	}

	/* ---------------- names and types ---------------- */

	/**
	 * The DNS name (DeviceName), display name (DisplayName: the sysName of an SNMP answer, else the
	 * DNS name) and address (ipAddress) of a device given by address or host name; names are looked
	 * up in DNS only when dnsLookup is set, the address otherwise stands for the name.
	 */
	public Properties getDeviceNameAndDisplayName(SnmpPDU pdu, String ipOrName)
	{
		Properties props = new Properties();
		String address = ipOrName;
		String dnsName = ipOrName;
		try
		{
			InetAddress inet = InetAddress.getByName(ipOrName);
			address = inet.getHostAddress();
			if (!isIPAddress(ipOrName))
			{
				dnsName = ipOrName;
			}
			else if (dnsLookup)
			{
				dnsName = inet.getCanonicalHostName();
			}
		}
		catch (Exception e)
		{
			DiscoveryAPI.println(4, "DiscoveryUtil :: cannot resolve " + ipOrName + ": " + e.getMessage());//No I18N
		}
		String displayName = dnsName;
		if (pdu != null)
		{
			SnmpVar sysName = pdu.getVariable(2);
			if (sysName != null && sysName.toString() != null && !sysName.toString().trim().isEmpty())
			{
				displayName = sysName.toString().trim();
			}
		}
		props.setProperty("DeviceName", dnsName);//No I18N
		props.setProperty("DisplayName", displayName);//No I18N
		props.setProperty("ipAddress", address);//No I18N
		return props;
	}

	/** The names an agent reported for its host: its DNS name, and its display name (the DNS name when it gave none). */
	public Properties getDeviceNameAndDisplayNameVIAAgent(String displayName, String dnsName)
	{
		Properties props = new Properties();
		if (dnsName != null && !dnsName.trim().isEmpty())
		{
			props.setProperty("DeviceName", dnsName.trim().toLowerCase());//No I18N
		}
		String shown = displayName != null && !displayName.trim().isEmpty() ? displayName.trim() : dnsName;
		if (shown != null && !shown.trim().isEmpty())
		{
			props.setProperty("DisplayName", shown.trim());//No I18N
		}
		return props;
	}

	/** The device type of a system OID (OIDData); "Unknown" for an OID no template names. */
	public String getDeviceType(String ipAddress, String sysOID, String sysDescr, int snmpVersion, Row credential)
	{
		if (sysOID == null)
		{
			return "Unknown";//No I18N
		}
		String oid = sysOID.startsWith(".") ? sysOID.substring(1) : sysOID;
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT TYPE FROM OIDData WHERE OID = ? OR OID = ?"))//No I18N
		{
			ps.setString(1, oid);
			ps.setString(2, "." + oid);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next() && rs.getString(1) != null)
				{
					return rs.getString(1);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoveryUtil.getDeviceType :: cannot look up " + sysOID + " of " + ipAddress, e);//No I18N
		}
		return "Unknown";//No I18N
	}

	/** The name a new managed object takes: the device name, lower case, with what a name may not hold replaced by '_'. */
	public String generateMOName(String deviceName, Properties props)
	{
		if (deviceName == null)
		{
			return null;
		}
		return deviceName.trim().toLowerCase().replaceAll("[^a-z0-9._:%-]", "_");//No I18N
	}

	/** Minutes between status polls of a device: POLL_INTERVAL_<category> of the discovery settings, else POLL_INTERVAL (5). */
	public int getPollingInterval(String name, String type, String category)
	{
		Properties props = getDiscoveryProperties();
		int interval = category == null ? defaultPollInterval : intSetting(props, "POLL_INTERVAL_" + category, defaultPollInterval);//No I18N
		return interval > 0 ? interval : defaultPollInterval;
	}

	/**
	 * The name of the known device that has that DNS name or address (or display name, when sysNames
	 * are unique); null when there is none.
	 */
	public String getNameOfTheDevice(String dnsName, String ipAddress, String displayName)
	{
		StringBuilder sql = new StringBuilder("SELECT ManagedObject.NAME FROM ManagedObject INNER JOIN TopoObject ON ManagedObject.NAME = TopoObject.NAME LEFT JOIN OpManagerObject ON ManagedObject.NAME = OpManagerObject.NAME WHERE TopoObject.ISNODE = TRUE AND (OpManagerObject.DNSNAME = ? OR TopoObject.IPADDRESS = ?");//No I18N
		if (uniqueSysName && displayName != null)
		{
			sql.append(" OR ManagedObject.DISPLAYNAME = ?");//No I18N
		}
		sql.append(')');
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString()))
		{
			ps.setString(1, dnsName);
			ps.setString(2, ipAddress);
			if (uniqueSysName && displayName != null)
			{
				ps.setString(3, displayName);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoveryUtil.getNameOfTheDevice :: cannot look up " + ipAddress, e);//No I18N
			return null;
		}
	}

	/** The display names of the devices known (for unique sysNames). */
	public List getAllExistingDisplayNameList()
	{
		List names = new java.util.concurrent.CopyOnWriteArrayList();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT ManagedObject.DISPLAYNAME FROM ManagedObject INNER JOIN TopoObject ON ManagedObject.NAME = TopoObject.NAME WHERE TopoObject.ISNODE = TRUE"); ResultSet rs = ps.executeQuery())//No I18N
		{
			while (rs.next())
			{
				if (rs.getString(1) != null)
				{
					names.add(rs.getString(1));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoveryUtil.getAllExistingDisplayNameList :: cannot read the display names", e);//No I18N
		}
		return names;
	}

	/* ---------------- topology ---------------- */

	private static TopoAPI topoAPI()
	{
		return (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
	}

	public void addDefaultInterface(String deviceName, String ipAddress, String netmask)
	{
		addDefaultInterface(deviceName, ipAddress, netmask, null, false);
	}

	public void addDefaultInterface(String deviceName, String ipAddress, String netmask, String domainName)
	{
		addDefaultInterface(deviceName, ipAddress, netmask, domainName, false);
	}

	/** Adds the interface of the address the device was discovered by (IpAddress "IF-" + address, parent the device) unless it is there. */
	public void addDefaultInterface(String deviceName, String ipAddress, String netmask, String domainName, boolean isIpv6)
	{
		try
		{
			TopoAPI api = topoAPI();
			String name = "IF-" + ipAddress;//No I18N
			if (api == null || api.isManagedObjectPresent(name))
			{
				return;
			}
			IpAddress intf = new IpAddress();
			intf.setName(name);
			intf.setDisplayName(ipAddress);
			intf.setIpAddress(ipAddress);
			intf.setNetmask(netmask);
			if (domainName != null)
			{
				intf.setDomainName(domainName);
			}
			intf.setParentNode(deviceName);
			intf.setParentKey(deviceName);
			intf.setUserProperty("isIpv6", String.valueOf(isIpv6));//No I18N
			intf.setMoID(com.adventnet.me.opmanager.server.util.MODBUtil.getInstance().addMODetails(intf));
			api.addObject(intf);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoveryUtil.addDefaultInterface :: cannot add the interface of " + deviceName, e);//No I18N
		}
	}

	/** External nodes taken out of the topology for a device being discovered, kept until the device is added or not. */
	private final Map<String, ManagedObject> extObjCache = new ConcurrentHashMap<String, ManagedObject>();

	/** Whether the object of that name (or address) stands for the far end of a link only (type ExternalNode). */
	public static boolean isExternalNode(String nameOrAddress)
	{
		return getExternalNode(nameOrAddress) != null;
	}

	private static ManagedObject getExternalNode(String nameOrAddress)
	{
		try
		{
			TopoAPI api = topoAPI();
			if (api == null || nameOrAddress == null)
			{
				return null;
			}
			ManagedObject mo = api.getByName(nameOrAddress);
			if (mo == null)
			{
				String name = api.getNodeNameByIP(nameOrAddress);
				mo = name == null ? null : api.getByName(name);
			}
			return mo != null && "ExternalNode".equalsIgnoreCase(mo.getType()) ? mo : null;//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoveryUtil :: cannot look up " + nameOrAddress, e);//No I18N
			return null;
		}
	}

	/**
	 * Deletes the external nodes of those names or addresses, so that the device discovered can
	 * take their place; with keep, a copy is kept to put back (retainExtObj) if it is not added.
	 */
	public void deleteExternalObjectMO(List<String> names, boolean keep)
	{
		for (String name : names)
		{
			ManagedObject mo = getExternalNode(name);
			if (mo == null)
			{
				continue;
			}
			try
			{
				if (topoAPI().deleteObject(mo) && keep)
				{
					extObjCache.put(name, mo);
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(2, "DiscoveryUtil.deleteExternalObjectMO :: cannot delete " + mo.getName(), e);//No I18N
			}
		}
	}

	/** The device was added: the external nodes it replaced are gone for good. */
	public void clearExtObjCache(List<String> names)
	{
		for (String name : names)
		{
			extObjCache.remove(name);
		}
	}

	/** The device was not added: the external nodes taken out for it are put back. */
	public void retainExtObj(List<String> names)
	{
		for (String name : names)
		{
			ManagedObject mo = extObjCache.remove(name);
			if (mo == null)
			{
				continue;
			}
			try
			{
				topoAPI().addObject(mo);
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(2, "DiscoveryUtil.retainExtObj :: cannot put back " + mo.getName(), e);//No I18N
			}
		}
	}

	/* ---------------- configuration-management sync ---------------- */

	/** Whether the address is one of the configuration-management devices waiting to be added here. */
	public static boolean isNcmOpmSyncAllowed(String ipAddress)
	{
		return ipAddress != null && ncmDeviceList.contains(ipAddress);
	}

	/** Takes over what configuration management knows of the device (its NCMResource row): its name when the device has no display name of its own, its serial number. */
	public void syncNCMDevDetailsInOPM(OpManagerObject opmObj, String ipAddress)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT RESOURCENAME, SERIALNUMBER FROM NCMResource WHERE ADDRESS = ?"))//No I18N
		{
			ps.setString(1, ipAddress);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					return;
				}
				String name = rs.getString(1);
				if (name != null && (opmObj.getDisplayName() == null || opmObj.getDisplayName().equals(ipAddress)))
				{
					opmObj.setDisplayName(name);
				}
				if (rs.getString(2) != null)
				{
					opmObj.setSerialNumber(rs.getString(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoveryUtil.syncNCMDevDetailsInOPM :: cannot read " + ipAddress, e);//No I18N
		}
	}

	/* ---------------- monitors ---------------- */

	/** Adds the monitors gathered during the run (PolledData, or lists of them per device) to the poll engine. */
	public void persistMonitorsInBulk(Vector monitors)
	{
		com.adventnet.nms.poll.PollAPI pollAPI = (com.adventnet.nms.poll.PollAPI) NmsUtil.getAPI("PollAPI");//No I18N
		if (pollAPI == null)
		{
			OpManagerLogger.printLog(2, "DiscoveryUtil.persistMonitorsInBulk :: no poll engine, " + monitors.size() + " devices' monitors not added");//No I18N
			return;
		}
		List pds = new ArrayList();
		for (Object entry : monitors)
		{
			if (entry instanceof java.util.Collection)
			{
				pds.addAll((java.util.Collection) entry);
			}
			else if (entry != null)
			{
				pds.add(entry);
			}
		}
		for (Object pd : pds)
		{
			if (pd instanceof com.adventnet.nms.poll.PolledData)
			{
				try
				{
					pollAPI.addPoll((com.adventnet.nms.poll.PolledData) pd);
				}
				catch (Exception e)
				{
					OpManagerLogger.printErr(2, "DiscoveryUtil.persistMonitorsInBulk :: cannot add " + pd, e);//No I18N
				}
			}
		}
	}
}
