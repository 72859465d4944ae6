package com.adventnet.netutils.api.spm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.spm.SPMConstant;

/**
 * Helpers of the switch-port mapper API: null-safe value texts, the ids of the switch tree as a
 * central server sends them, and group names.
 */
public class SPMAPIUtil
{
	private static final Logger LOGGER = Logger.getLogger(SPMAPIUtil.class.getName());

	/** Switch name to the id of the credential it was added with, for switches being added. */
	public static final Map<String, Object> spmDeviceMap = new HashMap<String, Object>();

	public static boolean isNotNull(Object value)
	{
		return IPAMAPIUtil.isNotNull(value);
	}

	public static String getNullCheck(String value)
	{
		return IPAMAPIUtil.getNullCheck(value);
	}

	public static String getCorrectDate(String millis)
	{
		return IPAMAPIUtil.getCorrectDate(millis);
	}

	public static String getI18nedValue(String key, String args)
	{
		return IPAMAPIUtil.getI18nedValue(key, args);
	}

	public static void updateEmptyFields(Map details, String[] fields)
	{
		IPAMAPIUtil.updateEmptyFields(details, fields);
	}

	public static boolean isIntegerVal(String value)
	{
		if (!isNotNull(value))
		{
			return false;
		}
		try
		{
			Integer.parseInt(value.trim());
			return true;
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
	}

	/** The values trimmed, empty ones left out. */
	public static String[] trimArray(String[] values)
	{
		if (values == null)
		{
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (String value : values)
		{
			if (value != null && value.trim().length() > 0)
			{
				result.add(value.trim());
			}
		}
		return result.toArray(new String[0]);
	}

	/**
	 * A tree id ("GROUP_12", "12") that a central server sent with its probe's id appended
	 * ("GROUP_12_3", "12_3"), without the probe id; other ids as they are.
	 */
	public static String removeProbeIDFromGroup(String id)
	{
		if (id == null)
		{
			return null;
		}
		String value = id.trim();
		if (value.matches("([A-Za-z]+_)?\\d+_\\d+"))
		{
			return value.substring(0, value.lastIndexOf('_'));
		}
		return id;
	}

	/** Names of the switch groups (SPMTreeGroups GROUPNAME) of the ids, in the order given. */
	public static List<String> getSPMGroupNameListFromId(Long[] groupIds)
	{
		List<String> names = new ArrayList<String>();
		try
		{
			DataObject dobj = DataAccess.get("SPMTreeGroups", new Criteria(new Column("SPMTreeGroups", "GID"), groupIds, 8));
			for (Long gid : groupIds)
			{
				Row probe = new Row("SPMTreeGroups");
				probe.set("GID", gid);
				Row row = dobj.getRow("SPMTreeGroups", probe);
				if (row != null)
				{
					names.add(String.valueOf(row.get("GROUPNAME")));
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getSPMGroupNameListFromId", ex);
		}
		return names;
	}

	/** As getCredentialTable(deviceName, credentialNames, isIdGiven, false). */
	public static Hashtable getCredentialTable(String deviceName, String credentialNames, boolean isIdGiven)
	{
		return getCredentialTable(deviceName, credentialNames, isIdGiven, false);
	}

	/**
	 * The SNMP settings of the first credential named (or, with isId, the first credential id of the
	 * comma separated list) for the device: switchIP, snmpVersion ("v1", "v2", "v3"),
	 * snmpVersionInt (1, 2, 3), snmpPort, snmpTimeOut, snmpRetries, readCommunity, writeCommunity
	 * and, for v3, username, contextName (coname), authProtocol, authPassword, privProtocol,
	 * privPassword and securityLevel. Null when the credential is not stored.
	 */
	public static Hashtable getCredentialTable(String deviceName, String credentialNames, boolean isIdGiven, boolean isId)
	{
		if (!isNotNull(credentialNames))
		{
			return null;
		}
		String first = credentialNames.split(",")[0].trim();
		Long credentialId = (isIdGiven || isId) && first.matches("\\d+") ? Long.valueOf(first) : CredentialsUtil.getInstance().getCredentialID(first);
		DataObject cred = CredentialsUtil.getInstance().getSNMPCredentialDO(credentialId);
		if (cred == null || cred.isEmpty())
		{
			return null;
		}
		try
		{
			Hashtable table = new Hashtable();
			table.put("switchIP", deviceName);
			table.put("credentialID", "" + credentialId);
			Row v3 = cred.getFirstRow("SNMPV3CREDENTIALDETAILS");
			Row v12 = cred.getFirstRow("SnmpCredentialDetails");
			Row base = v3 != null ? v3 : v12;
			put(table, "snmpPort", base == null ? null : base.get("PORT"), "161");
			put(table, "snmpTimeOut", base == null ? null : base.get("TIMEOUT"), "5");
			put(table, "snmpRetries", base == null ? null : base.get("RETRIES"), "1");
			if (v3 != null)
			{
				table.put("snmpVersion", "v3");
				table.put("snmpVersionInt", "3");
				put(table, "username", v3.get("USERNAME"), "");
				put(table, "coname", v3.get("CONTEXTNAME"), "");
				put(table, "contextName", v3.get("CONTEXTNAME"), "");
				put(table, "authProtocol", v3.get("AUTHPROTOCOL"), "");
				put(table, "authPassword", v3.get("AUTHPASSWORD"), "");
				put(table, "privProtocol", v3.hasValue("PRIVPROTOCOL") ? v3.get("PRIVPROTOCOL") : null, "");
				put(table, "privPassword", v3.hasValue("PRIVPASSWORD") ? v3.get("PRIVPASSWORD") : null, "");
				put(table, "securityLevel", v3.hasValue("SECURITYLEVEL") ? v3.get("SECURITYLEVEL") : null, "");
			}
			else
			{
				Row credRow = cred.getFirstRow("CredentialManager");
				String type = credRow == null ? "" : String.valueOf(credRow.hasValue("CREDENTIALTYPE") ? credRow.get("CREDENTIALTYPE") : "");
				boolean v1 = type.toLowerCase().contains("v1");
				table.put("snmpVersion", v1 ? "v1" : "v2");
				table.put("snmpVersionInt", v1 ? "1" : "2");
				put(table, "readCommunity", v12 == null ? null : v12.get("READCOMMUNITY"), "public");
				put(table, "writeCommunity", v12 == null ? null : v12.get("WRITECOMMUNITY"), "");
				table.put("community", table.get("readCommunity"));
			}
			return table;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getCredentialTable " + deviceName + " " + credentialNames, ex);
			return null;
		}
	}

	private static void put(Hashtable table, String key, Object value, String fallback)
	{
		table.put(key, value == null ? fallback : String.valueOf(value));
	}

	/**
	 * Ranks the multi-MAC ports of a scanned switch (SwitchPort MULTIMACPORT set) by the number of
	 * MAC addresses learned on them, most first: SwitchPort MULTIMAC_ORDER 1, 2, ...; 0 for the
	 * other ports.
	 */
	public static void updateSPMMultiMACPortsOrder(DataObject portDO) throws Exception
	{
		final Map<Object, Integer> macCount = new HashMap<Object, Integer>();
		for (Iterator it = portDO.getRows("SPMVlan"); it.hasNext();)
		{
			Row vlan = (Row) it.next();
			int count = 0;
			for (Iterator fdb = portDO.getRows("FDBTable", new Criteria(new Column("FDBTable", "VLAN_ID"), vlan.get(1), 0)); fdb.hasNext(); fdb.next())
			{
				count++;
			}
			Object ifIndex = vlan.get(3);
			macCount.put(ifIndex, (macCount.containsKey(ifIndex) ? macCount.get(ifIndex) : 0) + count);
		}
		List<Row> multi = new ArrayList<Row>();
		for (Iterator it = portDO.getRows("SwitchPort"); it.hasNext();)
		{
			Row port = (Row) it.next();
			if (SPMConstant.MULTIMAC_PORT.equals(port.get("MULTIMACPORT")))
			{
				multi.add(port);
			}
			else
			{
				port.set("MULTIMAC_ORDER", Integer.valueOf(0));
				portDO.updateRow(port);
			}
		}
		multi.sort((a, b) -> Integer.compare(count(macCount, b.get("IFINDEX")), count(macCount, a.get("IFINDEX"))));
		for (int i = 0; i < multi.size(); i++)
		{
			multi.get(i).set("MULTIMAC_ORDER", Integer.valueOf(i + 1));
			portDO.updateRow(multi.get(i));
		}
	}

	private static int count(Map<Object, Integer> counts, Object ifIndex)
	{
		Integer count = counts.get(ifIndex);
		return count == null ? 0 : count;
	}

	/**
	 * The address of the switch (SPMInputConfig CONFIG_ID) as the server's inventory knows it: the
	 * managed object mapped to the switch (OPMToSPMMapping), its interface address (IpAddress) or
	 * its name when that is an address; null when it is not mapped.
	 */
	public String getIPAddressFromOPM(Long configId)
	{
		try
		{
			DataObject map = DataAccess.get("OPMToSPMMapping", new Criteria(new Column("OPMToSPMMapping", "CONFIGID"), configId, 0));
			if (map == null || map.isEmpty())
			{
				return null;
			}
			Object moId = map.getFirstValue("OPMToSPMMapping", "MOID");
			DataObject mo = DataAccess.get("ManagedObject", new Criteria(new Column("ManagedObject", "MOID"), moId, 0));
			if (mo == null || mo.isEmpty())
			{
				return null;
			}
			String name = String.valueOf(mo.getFirstValue("ManagedObject", "NAME"));
			DataObject ip = DataAccess.get("IpAddress", new Criteria(new Column("IpAddress", "PARENTNODE"), name, 0));
			if (ip != null && !ip.isEmpty())
			{
				return String.valueOf(ip.getFirstValue("IpAddress", "NAME"));
			}
			return CommonUtil.validateIP(name) ? name : null;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getIPAddressFromOPM " + configId, ex);
			return null;
		}
	}

	/**
	 * At start: switches of an interrupted CSV import (CSVSPMInputConfig rows still waiting, status
	 * 0) are added now.
	 */
	public void addSPMImportCSVDevicesIfNotAdded()
	{
		try
		{
			DataObject waiting = DataAccess.get("CSVSPMInputConfig", new Criteria(new Column("CSVSPMInputConfig", "STATUS"), Integer.valueOf(0), 0));
			if (waiting == null || waiting.size("CSVSPMInputConfig") <= 0)
			{
				return;
			}
			LOGGER.log(Level.INFO, "addSPMImportCSVDevicesIfNotAdded: {0} switches of a CSV import were not added, adding them", waiting.size("CSVSPMInputConfig"));
			// the import itself is SPMUtil's (looked up by name, so that this API helper does not need the switch scan classes to build)
			Class.forName("com.adventnet.netutils.spm.util.SPMUtil").getMethod("startSPMCSVImportAction", HashMap.class, String.class, String.class)
					.invoke(null, new HashMap(), CommonUtil.getDefaultAdminUser(), null);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "addSPMImportCSVDevicesIfNotAdded", ex);
		}
	}

	// ---------------------------------------------------------------- lists of the reports

	private static void addSelect(SelectQuery query, String[] columns)
	{
		for (String column : columns)
		{
			String[] parts = column.split("\\.");
			query.addSelectColumn(new Column(parts[0], parts[1]));
		}
	}

	/** The switch names (SPMInputConfig SWITCHNAME) of the first column of the query, or null when none. */
	private static String[] getSwitchNames(SelectQuery query)
	{
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"name"});
		List<String> names = new ArrayList<String>();
		for (Object record : records.values())
		{
			Object name = ((Map) record).get("name");
			if (name != null && !"-".equals(name) && !names.contains(name))
			{
				names.add("" + name);
			}
		}
		return names.isEmpty() ? null : names.toArray(new String[0]);
	}

	/** The switches of the tools mapped (OPMToSPMMapping) to the server's managed objects, or null. */
	public String[] getSwitchNameFromMOID(Long[] moids)
	{
		SelectQuery query = new SelectQueryImpl(new Table("OPMToSPMMapping"));
		query.addJoin(new Join("OPMToSPMMapping", "SPMInputConfig", new String[] {"CONFIGID"}, new String[] {"CONFIG_ID"}, Join.INNER_JOIN));
		addSelect(query, new String[] {"SPMInputConfig.SWITCHNAME"});
		query.setCriteria(new Criteria(new Column("OPMToSPMMapping", "MOID"), moids, 8));
		return getSwitchNames(query);
	}

	/** The switches whose name, IP address or DNS name is one of the server's device names, or null. */
	public String[] getSwitchesFromOPMDeviceName(String[] deviceNames)
	{
		SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
		query.addJoin(new Join("SPMInputConfig", "IPResources", new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		addSelect(query, new String[] {"SPMInputConfig.SWITCHNAME"});
		query.setCriteria(new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), deviceNames, 8)
				.or(new Criteria(new Column("IPResources", "IPADDRESS"), deviceNames, 8))
				.or(new Criteria(new Column("IPResources", "DNSNAME"), deviceNames, 8)));
		return getSwitchNames(query);
	}

	/** Name of a group of the switch tree (SPMTreeGroups GROUPNAME; a prefix allowed before the number). */
	public String getGroupName(String groupId)
	{
		try
		{
			DataObject dobj = DataAccess.get("SPMTreeGroups", new Criteria(new Column("SPMTreeGroups", "GID"), Long.valueOf(groupId.replaceAll("[^0-9]", "")), 0));
			Row row = dobj.getRow("SPMTreeGroups");
			return row == null ? "" : IPAMAPIUtil.getNullCheck("" + row.get("GROUPNAME"));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getGroupName " + groupId, ex);
			return "";
		}
	}

	/** Criteria on the request's switch ("switchIP"/"switchName") and group ("groupId", SPMTreeToSwitch), or null. */
	private static Criteria getSwitchCriteria(SelectQuery query, String groupId, String switchName)
	{
		Criteria criteria = null;
		if (isNotNull(switchName) && !switchName.equalsIgnoreCase("all"))
		{
			criteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName.trim(), 0);
		}
		if (isNotNull(groupId) && groupId.replaceAll("[^0-9]", "").length() > 0)
		{
			query.addJoin(new Join("SPMInputConfig", "SPMTreeToSwitch", new String[] {"CONFIG_ID"}, new String[] {"CONFIG_ID"}, Join.INNER_JOIN));
			Criteria group = new Criteria(new Column("SPMTreeToSwitch", "GID"), Long.valueOf(groupId.replaceAll("[^0-9]", "")), 0);
			criteria = criteria == null ? group : criteria.and(group);
		}
		return criteria;
	}

	private static String getSwitchParameter(HttpServletRequest request)
	{
		String switchName = request.getParameter("switchIP");
		return isNotNull(switchName) ? switchName : request.getParameter("switchName");
	}

	/** The ports of the request's switch or group (all when neither is given): the SPMPortReport rows. */
	public LinkedHashMap getPortDetails(HttpServletRequest request)
	{
		SelectQuery query = new SelectQueryImpl(new Table("SwitchPort"));
		query.addJoin(new Join("SwitchPort", "SPMInputConfig", new String[] {"RESOURCEID"}, new String[] {"SWITCH_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", new String[] {"RESOURCEID", "IFINDEX"}, new String[] {"RESOURCEID", "IFINDEX"}, Join.LEFT_JOIN));
		addSelect(query, new String[] {"SPMInputConfig.SWITCHNAME", "SwitchPort.IFINDEX", "SwitchPort.IFNAME", "SwitchPort.PORTNO", "SwitchPort.AVAILABILITY", "SwitchPort.OPERATIONALSTATUS",
				"SwitchPort.ADMINSTATUS", "OpUtilsSNMPInterface.BAUDRATE", "SwitchPort.IFALIASNAME", "SwitchPort.LAST_CHANGE_TIME", "SwitchPort.LOCATION", "OpUtilsSNMPInterface.IFDESCR",
				"OpUtilsSNMPInterface.IFMTU", "OpUtilsSNMPInterface.DUPLEX", "OpUtilsSNMPInterface.IFTYPE"});
		query.setCriteria(getSwitchCriteria(query, request.getParameter("groupId"), getSwitchParameter(request)));
		query.addSortColumn(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME"), true));
		query.addSortColumn(new SortColumn(new Column("SwitchPort", "IFINDEX"), true));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"switch-name", "connected-port-ifindex", "connected-port-ifname", "connected-switch-port", "scan-status",
				"operational-status", "admin-status", "connected-port-speed", "connected-port-ifalias", "status-change-time", "system-location", "connected-port-ifdesc",
				"connected-port-ifmtu", "connected-port-duplex", "connected-port-iftype"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			record.put("status-change-time", IPAMAPIUtil.getCorrectDate("" + record.get("status-change-time")));
			IPAMAPIUtil.updateEmptyFields(record, new String[] {"connected-mac", "connected-ip", "connected-dns", "connected-device-type", "vlan", "vlan-name", "device-type"});
		}
		return records;
	}

	/** The switches (of the request's group "groupId" when given) with their port summary: the SPMSwitchReport rows. */
	public LinkedHashMap getAllSwitchSummary(HttpServletRequest request)
	{
		SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
		query.addJoin(new Join("SPMInputConfig", "IPResources", new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SPMInputConfig", "SPMSummary", new String[] {"CONFIG_ID"}, new String[] {"CONFIG_ID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SPMInputConfig", "GroupTaskName", new String[] {"TASK_ID"}, new String[] {"TASK_ID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SPMInputConfig", "SNMPResources", new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		addSelect(query, new String[] {"SPMInputConfig.SWITCHNAME", "IPResources.IPADDRESS", "IPResources.DNSNAME", "SPMSummary.TOTAL", "SPMSummary.USED", "SPMSummary.AVAILABLE",
				"SPMSummary.TRANSIENT", "SPMInputConfig.LAST_SCAN_TIME", "SNMPResources.SYSNAME", "SPMInputConfig.REMARKS", "GroupTaskName.TASK_NAME", "SPMSummary.VLAN_COUNT",
				"IPResources.MACADDRESS", "SNMPResources.SYSCONTACT", "SNMPResources.SYSLOCATION", "SNMPResources.SYSUPTIME"});
		query.setCriteria(getSwitchCriteria(query, request.getParameter("groupId"), null));
		query.addSortColumn(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME"), true));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"switch-name", "ip-address", "ip-to-dns", "total-count", "used-count", "available-count", "transient-count",
				"last-scan-time", "system-name", "remarks", "task-name", "vlan-count", "mac-address", "syscontact", "system-location", "sysuptime"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			record.put("last-scan-time", IPAMAPIUtil.getCorrectDate("" + record.get("last-scan-time")));
		}
		return records;
	}

	/** The port history of a group's or a switch's ports (of the port with IfIndex "ifIndex" when given): the SPMHistoryReport rows. */
	public LinkedHashMap getPortHistory(HttpServletRequest request, String groupId, String switchName, String ifIndex)
	{
		SelectQuery query = new SelectQueryImpl(new Table("PortHistory"));
		query.addJoin(new Join("PortHistory", "SPMInputConfig", new String[] {"SWITCH_ID"}, new String[] {"SWITCH_ID"}, Join.INNER_JOIN));
		addSelect(query, new String[] {"SPMInputConfig.SWITCHNAME", "PortHistory.IFINDEX", "PortHistory.PORTNO", "PortHistory.IFALIASNAME", "PortHistory.IPADDRESS",
				"PortHistory.MACADDRESS", "PortHistory.DNSNAME", "PortHistory.DETECTEDTIME", "PortHistory.DESCRIPTION"});
		Criteria criteria = getSwitchCriteria(query, groupId, switchName);
		if (isNotNull(ifIndex) && CommonUtil.isNumber(ifIndex.trim()))
		{
			Criteria port = new Criteria(new Column("PortHistory", "IFINDEX"), Integer.valueOf(ifIndex.trim()), 0);
			criteria = criteria == null ? port : criteria.and(port);
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("PortHistory", "DETECTEDTIME"), false));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"switch-name", "connected-port-ifindex", "connected-switch-port", "connected-port-ifalias", "connected-ip",
				"connected-mac", "connected-dns", "detected-time", "description"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			record.put("detected-time", IPAMAPIUtil.getCorrectDate("" + record.get("detected-time")));
		}
		return records;
	}

	/** The switch alerts of the request's switch or group (all when neither is given): the SPMAlertReport rows. */
	public LinkedHashMap getSPMAlertsDetails(HttpServletRequest request)
	{
		SelectQuery query = new SelectQueryImpl(new Table("SPMAlerts"));
		query.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] {"SWITCHCONFIGID"}, new String[] {"CONFIG_ID"}, Join.INNER_JOIN));
		addSelect(query, new String[] {"SPMInputConfig.SWITCHNAME", "SPMAlerts.IFINDEX", "SPMAlerts.DESCRIPTION_I18NKEY", "SPMAlerts.LASTUPDATETIME", "SPMAlerts.DESCRIPTION_I18NARGS"});
		query.setCriteria(getSwitchCriteria(query, request.getParameter("groupId"), getSwitchParameter(request)));
		query.addSortColumn(new SortColumn(new Column("SPMAlerts", "LASTUPDATETIME"), false));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"switch-name", "connected-port-ifindex", "description", "generated-time", "args"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			Object args = record.remove("args");
			record.put("description", IPAMAPIUtil.getI18nedValue("" + record.get("description"), "-".equals(args) ? null : "" + args));
			record.put("generated-time", IPAMAPIUtil.getCorrectDate("" + record.get("generated-time")));
		}
		return records;
	}

	/** Every switch with the group it is placed in: the switchTreeReport rows. */
	public LinkedHashMap switchWithGroupName()
	{
		SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
		query.addJoin(new Join("SPMInputConfig", "SPMTreeToSwitch", new String[] {"CONFIG_ID"}, new String[] {"CONFIG_ID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SPMTreeToSwitch", "SPMTreeGroups", new String[] {"GID"}, new String[] {"GID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SPMInputConfig", "GroupTaskName", new String[] {"TASK_ID"}, new String[] {"TASK_ID"}, Join.LEFT_JOIN));
		addSelect(query, new String[] {"SPMTreeGroups.GROUPNAME", "SPMInputConfig.SWITCHNAME", "GroupTaskName.TASK_NAME", "SPMInputConfig.SUBNETADDRESS", "SPMInputConfig.SUBNETMASK"});
		query.addSortColumn(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME"), true));
		return IPAMAPIUtil.getRecords(query, new String[] {"group-name", "switch-name", "task-name", "subnet-address", "subnet-mask"});
	}
}
