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
			Row v3 = cred.getRow("SNMPV3CREDENTIALDETAILS");
			Row v12 = cred.getRow("SnmpCredentialDetails");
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
				Row credRow = cred.getRow("CredentialManager");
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
			record.put("description", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("" + record.get("description")));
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

	/** The ports of all switches used, transient and available (label, percentage, count) as WidgetData; empty when there are none. */
	public org.json.JSONObject getPortAvailabilitySummary()
	{
		org.json.JSONObject widget = new org.json.JSONObject();
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("SPMSummary"));
			String[] columns = {"TOTAL", "USED", "TRANSIENT", "AVAILABLE"};
			for (String column : columns)
			{
				query.addSelectColumn(new Column("SPMSummary", column).summation());
			}
			new com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil().addSPMSwitchSummaryJoin(query);
			javax.swing.table.TableModel tm = com.adventnet.mickeyclient.oputils.SQLQueryAPI.getAsTableModel(com.adventnet.db.api.RelationalAPI.getInstance().getSelectSQL(query), null);
			if (tm.getRowCount() == 0 || tm.getValueAt(0, 0) == null)
			{
				return widget;
			}
			String total = "" + tm.getValueAt(0, 0);
			String[] labels = {"opu.views.USED", "opu.views.TRANSIENT", "opu.views.AVAILABLE"};
			org.json.JSONArray rows = new org.json.JSONArray();
			for (int i = 0; i < labels.length; i++)
			{
				String count = tm.getValueAt(0, i + 1) == null ? "0" : "" + tm.getValueAt(0, i + 1);
				org.json.JSONArray row = new org.json.JSONArray();
				row.put(com.adventnet.netutils.fw.i18n.I18nUtil.getMsg(labels[i]));
				row.put(com.adventnet.netutils.api.ipam.IPAMAPIWidgetUtil.getPercentage(count, total));
				row.put(count);
				rows.put(row);
			}
			widget.put(com.adventnet.netutils.api.ipam.IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"), rows);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception occured in getPortAvailabilitySummary() in SPMAPIUtil.java ==>{0} ", ex);
		}
		return widget;
	}

	/** The tool's switch (SPMInputConfig CONFIG_ID) mapped to the server's managed object of that id (OPMToSPMMapping), or null. */
	public Object getConfigIDFromMOID(String moid)
	{
		try
		{
			if (!isNotNull(moid) || !CommonUtil.isNumber(moid.trim()))
			{
				return null;
			}
			Row row = DataAccess.get("OPMToSPMMapping", new Criteria(new Column("OPMToSPMMapping", "MOID"), Long.valueOf(moid.trim()), 0)).getRow("OPMToSPMMapping");
			return row == null ? null : row.get("CONFIGID");
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getConfigIDFromMOID " + moid, ex);
			return null;
		}
	}

	/** The audit trail of the switch port mapper (Audit of the tool), latest first: action, user, time and description of each entry. */
	public LinkedHashMap getSPMAudit()
	{
		SelectQuery query = SPMAPIGetQuery.getSPMAuditSelectQuery();
		query.addSortColumn(new SortColumn(new Column("Audit", "TIME"), false));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"action-id", "audit-id", "tool-id", "source-object", "user-name", "time", "description", "description-key",
				"description-args", "icon", "color", "action", "action-key"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			Object key = record.remove("description-key");
			Object args = record.remove("description-args");
			if (isNotNull(key) && !"-".equals(key))
			{
				record.put("description", IPAMAPIUtil.getI18nedValue("" + key, "-".equals(args) ? null : "" + args));
			}
			Object actionKey = record.remove("action-key");
			if (isNotNull(actionKey) && !"-".equals(actionKey))
			{
				record.put("action", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("" + actionKey));
			}
			record.put("time", IPAMAPIUtil.getCorrectDate("" + record.get("time")));
		}
		return records;
	}

	/** The switches scanned at least once (LAST_SCAN_TIME set), by name: "switchScannedList" of {configId, switchName}. */
	public LinkedHashMap getScannedSwitchList()
	{
		LinkedHashMap switches = new LinkedHashMap();
		SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
		addSelect(query, new String[] {"SPMInputConfig.CONFIG_ID", "SPMInputConfig.SWITCHNAME"});
		query.setCriteria(new Criteria(new Column("SPMInputConfig", "LAST_SCAN_TIME"), null, 1));
		query.addSortColumn(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME"), true));
		new com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil().addSPMSwitchJoin(query);
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"configId", "switchName"});
		if (!records.isEmpty())
		{
			switches.put("switchScannedList", new ArrayList(records.values()));
		}
		return switches;
	}

	/** Number of alerts of the switch (all switches when none is given) per severity (SPMAlerts SEVERITY). */
	public LinkedHashMap getSPMAlertCountSummary(String switchName)
	{
		LinkedHashMap summary = new LinkedHashMap();
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("SPMAlerts"));
			query.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] {"SWITCHCONFIGID"}, new String[] {"CONFIG_ID"}, Join.INNER_JOIN));
			Column severity = new Column("SPMAlerts", "SEVERITY");
			query.addSelectColumn(severity);
			query.addSelectColumn(new Column("SPMAlerts", "ALERTID").count());
			query.setCriteria(getSwitchCriteria(query, null, switchName));
			List groupBy = new ArrayList();
			groupBy.add(severity);
			query.setGroupByClause(new com.adventnet.ds.query.GroupByClause(groupBy));
			query.addSortColumn(new SortColumn(new Column("SPMAlerts", "SEVERITY"), true));
			javax.swing.table.TableModel tm = com.adventnet.mickeyclient.oputils.SQLQueryAPI.getAsTableModel(com.adventnet.db.api.RelationalAPI.getInstance().getSelectSQL(query), null);
			for (int i = 0; i < tm.getRowCount(); i++)
			{
				summary.put("" + tm.getValueAt(i, 0), Long.valueOf("" + tm.getValueAt(i, 1)));
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getSPMAlertCountSummary " + switchName, ex);
		}
		return summary;
	}

	/** The VLANs (id and name, each once, by id) on the ports of the switches named (of all switches when none is). */
	public org.json.JSONArray getSPMVlanList(String[] switchNames)
	{
		org.json.JSONArray vlans = new org.json.JSONArray();
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("SPMVlan"));
			query.addJoin(new Join("SPMVlan", "SPMInputConfig", new String[] {"RESOURCEID"}, new String[] {"SWITCH_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(new Column("SPMVlan", "*"));
			if (switchNames != null && switchNames.length > 0)
			{
				query.setCriteria(new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), trimArray(switchNames), 8));
			}
			query.addSortColumn(new SortColumn(new Column("SPMVlan", "VLAN"), true));
			Iterator rows = DataAccess.get(query).getRows("SPMVlan");
			List<Object> seen = new ArrayList<Object>();
			while (rows.hasNext())
			{
				Row row = (Row) rows.next();
				Object vlan = row.get("VLAN");
				if (vlan == null || seen.contains(vlan))
				{
					continue;
				}
				seen.add(vlan);
				org.json.JSONObject entry = new org.json.JSONObject();
				entry.put("vlan-id", vlan);
				entry.put("vlan-name", IPAMAPIUtil.getNullCheck("" + row.get("VLAN_NAME")));
				vlans.put(entry);
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getSPMVlanList", ex);
		}
		return vlans;
	}

	/** The switches of the group (and of its subgroups) with their port counts: the switch summary of each, keyed by switch name. */
	public LinkedHashMap getSPMGroupSummary(String groupId)
	{
		SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
		query.addJoin(new Join("SPMInputConfig", "IPResources", new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SPMInputConfig", "SPMSummary", new String[] {"CONFIG_ID"}, new String[] {"CONFIG_ID"}, Join.LEFT_JOIN));
		addSelect(query, new String[] {"SPMInputConfig.SWITCHNAME", "IPResources.IPADDRESS", "IPResources.DNSNAME", "SPMSummary.TOTAL", "SPMSummary.USED", "SPMSummary.AVAILABLE",
				"SPMSummary.TRANSIENT", "SPMSummary.PORTUSAGE", "SPMInputConfig.LAST_SCAN_TIME"});
		try
		{
			List switches = new com.adventnet.netutils.spm.SPMTreeAction().getSwitchIdFromGroup(removeProbeIDFromGroup(groupId).replaceAll("[^0-9]", ""));
			if (switches.isEmpty())
			{
				return new LinkedHashMap();
			}
			query.setCriteria(new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), switches.toArray(), 8));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getSPMGroupSummary " + groupId, ex);
			return new LinkedHashMap();
		}
		query.addSortColumn(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME"), true));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"switch-name", "ip-address", "ip-to-dns", "total-count", "used-count", "available-count", "transient-count",
				"port-usage", "last-scan-time"});
		LinkedHashMap summary = new LinkedHashMap();
		for (Object value : records.values())
		{
			Map record = (Map) value;
			record.put("last-scan-time", IPAMAPIUtil.getCorrectDate("" + record.get("last-scan-time")));
			summary.put(record.get("switch-name"), record);
		}
		return summary;
	}

	/**
	 * The ports of the request's group or switch (all when neither is given): the excluded ones
	 * (SwitchPort STATUS 0) when isExcludedPort is "true", else the monitored ones.
	 */
	public LinkedHashMap getAllPortDetails(HttpServletRequest request)
	{
		SelectQuery query = new SelectQueryImpl(new Table("SwitchPort"));
		query.addJoin(new Join("SwitchPort", "SPMInputConfig", new String[] {"RESOURCEID"}, new String[] {"SWITCH_ID"}, Join.INNER_JOIN));
		addSelect(query, new String[] {"SPMInputConfig.SWITCHNAME", "SwitchPort.RESOURCEID", "SwitchPort.IFINDEX", "SwitchPort.IFNAME", "SwitchPort.PORTNO", "SwitchPort.AVAILABILITY",
				"SwitchPort.OPERATIONALSTATUS", "SwitchPort.ADMINSTATUS", "SwitchPort.IFALIASNAME", "SwitchPort.LAST_CHANGE_TIME", "SwitchPort.LOCATION"});
		Criteria criteria = getSwitchCriteria(query, request.getParameter("groupId"), getSwitchParameter(request));
		Criteria excluded = new Criteria(new Column("SwitchPort", "STATUS"), Integer.valueOf(0), 0);
		if (!"true".equalsIgnoreCase(request.getParameter("isExcludedPort")))
		{
			excluded = new Criteria(new Column("SwitchPort", "STATUS"), Integer.valueOf(0), 1).or(new Criteria(new Column("SwitchPort", "STATUS"), null, 0));
		}
		query.setCriteria(criteria == null ? excluded : criteria.and(excluded));
		query.addSortColumn(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME"), true));
		query.addSortColumn(new SortColumn(new Column("SwitchPort", "IFINDEX"), true));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"switch-name", "resource-id", "connected-port-ifindex", "connected-port-ifname", "connected-switch-port",
				"scan-status", "operational-status", "admin-status", "connected-port-ifalias", "status-change-time", "system-location"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			record.put("status-change-time", IPAMAPIUtil.getCorrectDate("" + record.get("status-change-time")));
		}
		return records;
	}

	/** IfIndex to the interface alias (SwitchPort IFALIASNAME) of the ports of the switch named. */
	public LinkedHashMap getIfAliasNames(String switchName, Integer[] ifIndexes)
	{
		LinkedHashMap aliases = new LinkedHashMap();
		SelectQuery query = new SelectQueryImpl(new Table("SwitchPort"));
		query.addJoin(new Join("SwitchPort", "SPMInputConfig", new String[] {"RESOURCEID"}, new String[] {"SWITCH_ID"}, Join.INNER_JOIN));
		addSelect(query, new String[] {"SwitchPort.IFINDEX", "SwitchPort.IFALIASNAME"});
		Criteria criteria = getSwitchCriteria(query, null, switchName);
		if (ifIndexes != null && ifIndexes.length > 0)
		{
			Criteria ports = new Criteria(new Column("SwitchPort", "IFINDEX"), ifIndexes, 8);
			criteria = criteria == null ? ports : criteria.and(ports);
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("SwitchPort", "IFINDEX"), true));
		for (Object value : IPAMAPIUtil.getRecords(query, new String[] {"ifIndex", "ifAlias"}).values())
		{
			Map record = (Map) value;
			aliases.put(record.get("ifIndex"), record.get("ifAlias"));
		}
		return aliases;
	}

	/** The MAC addresses learned on the port (its switch's RESOURCEID and IfIndex) with their VLAN and the IP address and DNS name they have. */
	public LinkedHashMap getTruncPortDetails(String resourceID, String ifIndex)
	{
		if (!isNotNull(resourceID) || !isNotNull(ifIndex) || !CommonUtil.isNumber(resourceID.trim()) || !CommonUtil.isNumber(ifIndex.trim()))
		{
			return new LinkedHashMap();
		}
		SelectQuery query = new SelectQueryImpl(new Table("FDBTable"));
		query.addJoin(new Join("FDBTable", "SPMVlan", new String[] {"VLAN_ID"}, new String[] {"ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("FDBTable", "IPResources", new String[] {"MACADDRESS"}, new String[] {"MACADDRESS"}, Join.LEFT_JOIN));
		addSelect(query, new String[] {"FDBTable.MACADDRESS", "SPMVlan.VLAN", "SPMVlan.VLAN_NAME", "IPResources.IPADDRESS", "IPResources.DNSNAME"});
		query.setCriteria(new Criteria(new Column("SPMVlan", "RESOURCEID"), Long.valueOf(resourceID.trim()), 0)
				.and(new Criteria(new Column("SPMVlan", "IFINDEX"), Integer.valueOf(ifIndex.trim()), 0)));
		query.addSortColumn(new SortColumn(new Column("FDBTable", "MACADDRESS"), true));
		return IPAMAPIUtil.getRecords(query, new String[] {"connected-mac", "vlan", "vlan-name", "connected-ip", "connected-dns"});
	}

	/** The switch ports on which the MAC address of the macaddress parameter was learned: switch, port, VLAN. */
	public LinkedHashMap getConnectedSwitchDetails(HttpServletRequest request)
	{
		String mac = request.getParameter("macaddress");
		if (!isNotNull(mac))
		{
			return new LinkedHashMap();
		}
		SelectQuery query = new SelectQueryImpl(new Table("FDBTable"));
		query.addJoin(new Join("FDBTable", "SPMVlan", new String[] {"VLAN_ID"}, new String[] {"ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("SPMVlan", "SPMInputConfig", new String[] {"RESOURCEID"}, new String[] {"SWITCH_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("SPMVlan", "SwitchPort", new String[] {"RESOURCEID", "IFINDEX"}, new String[] {"RESOURCEID", "IFINDEX"}, Join.LEFT_JOIN));
		addSelect(query, new String[] {"SPMInputConfig.SWITCHNAME", "SPMVlan.IFINDEX", "SwitchPort.IFNAME", "SwitchPort.PORTNO", "SPMVlan.VLAN", "FDBTable.MACADDRESS"});
		query.setCriteria(new Criteria(new Column("FDBTable", "MACADDRESS"), mac.trim(), 0));
		query.addSortColumn(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME"), true));
		return IPAMAPIUtil.getRecords(query, new String[] {"switch-name", "connected-port-ifindex", "connected-port-ifname", "connected-switch-port", "vlan", "connected-mac"});
	}

	/** Each group of the switch tree with its number of switches and their port counts, keyed by group id. */
	public LinkedHashMap getSPMGroupLevelSummary()
	{
		SelectQuery query = new SelectQueryImpl(new Table("SPMTreeGroups"));
		query.addJoin(new Join("SPMTreeGroups", "SPMTreeToSwitch", new String[] {"GID"}, new String[] {"GID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SPMTreeToSwitch", "SPMSummary", new String[] {"CONFIG_ID"}, new String[] {"CONFIG_ID"}, Join.LEFT_JOIN));
		Column gid = new Column("SPMTreeGroups", "GID");
		Column name = new Column("SPMTreeGroups", "GROUPNAME");
		query.addSelectColumn(gid);
		query.addSelectColumn(name);
		query.addSelectColumn(new Column("SPMTreeToSwitch", "CONFIG_ID").count());
		for (String column : new String[] {"TOTAL", "USED", "AVAILABLE", "TRANSIENT"})
		{
			query.addSelectColumn(new Column("SPMSummary", column).summation());
		}
		List groupBy = new ArrayList();
		groupBy.add(gid);
		groupBy.add(name);
		query.setGroupByClause(new com.adventnet.ds.query.GroupByClause(groupBy));
		query.addSortColumn(new SortColumn(new Column("SPMTreeGroups", "GROUPNAME"), true));
		LinkedHashMap summary = new LinkedHashMap();
		for (Object value : IPAMAPIUtil.getRecords(query, new String[] {"group-id", "group-name", "switch-count", "total-count", "used-count", "available-count", "transient-count"}).values())
		{
			Map record = (Map) value;
			record.put("group-name", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("" + record.get("group-name")));
			for (String count : new String[] {"total-count", "used-count", "available-count", "transient-count"})
			{
				if ("-".equals(record.get(count)))
				{
					record.put(count, "0");
				}
			}
			summary.put(record.get("group-id"), record);
		}
		return summary;
	}

	/** "SPMNodes": the groups of the switch tree (group id, name, parent id) with the number of switches placed in each. */
	public LinkedHashMap getSPMNodesWithCount()
	{
		LinkedHashMap nodes = new LinkedHashMap();
		SelectQuery query = new SelectQueryImpl(new Table("SPMTreeGroups"));
		query.addJoin(new Join("SPMTreeGroups", "SPMTreeRelation", new String[] {"GID"}, new String[] {"GID"}, Join.INNER_JOIN));
		query.addJoin(new Join("SPMTreeGroups", "SPMTreeToSwitch", new String[] {"GID"}, new String[] {"GID"}, Join.LEFT_JOIN));
		Column gid = new Column("SPMTreeGroups", "GID");
		Column name = new Column("SPMTreeGroups", "GROUPNAME");
		Column pid = new Column("SPMTreeRelation", "PID");
		query.addSelectColumn(gid);
		query.addSelectColumn(name);
		query.addSelectColumn(pid);
		query.addSelectColumn(new Column("SPMTreeToSwitch", "CONFIG_ID").count());
		List groupBy = new ArrayList();
		groupBy.add(gid);
		groupBy.add(name);
		groupBy.add(pid);
		query.setGroupByClause(new com.adventnet.ds.query.GroupByClause(groupBy));
		query.addSortColumn(new SortColumn(new Column("SPMTreeRelation", "PID"), true));
		query.addSortColumn(new SortColumn(new Column("SPMTreeGroups", "GROUPNAME"), true));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"group-id", "group-name", "parent-id", "switch-count"});
		for (Object value : records.values())
		{
			// the shipped groups are named by their message keys
			Map record = (Map) value;
			record.put("group-name", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("" + record.get("group-name")));
		}
		if (!records.isEmpty())
		{
			nodes.put("SPMNodes", new ArrayList(records.values()));
		}
		return nodes;
	}

	/**
	 * The inventory of the ports of the request's group or switch (all when neither is given):
	 * byOverall the ports used, transient and available (Label, Count, Status).
	 */
	public LinkedHashMap getInventorySummaryForPorts(HttpServletRequest request)
	{
		LinkedHashMap inventory = new LinkedHashMap();
		SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
		query.addJoin(new Join("SPMInputConfig", "SPMSummary", new String[] {"CONFIG_ID"}, new String[] {"CONFIG_ID"}, Join.INNER_JOIN));
		for (String column : new String[] {"USED", "TRANSIENT", "AVAILABLE"})
		{
			query.addSelectColumn(new Column("SPMSummary", column).summation());
		}
		query.setCriteria(getSwitchCriteria(query, request.getParameter("groupId"), getSwitchParameter(request)));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"1", "2", "5"});
		if (records.isEmpty())
		{
			return inventory;
		}
		Map counts = (Map) records.values().iterator().next();
		org.json.JSONArray byOverall = new org.json.JSONArray();
		String[][] labels = {{"1", "opu.views.USED"}, {"2", "opu.views.TRANSIENT"}, {"5", "opu.views.AVAILABLE"}};
		for (String[] label : labels)
		{
			Object count = counts.get(label[0]);
			org.json.JSONObject entry = new org.json.JSONObject();
			entry.put("Label", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg(label[1]));
			entry.put("Count", "-".equals(count) ? 0L : Long.parseLong("" + count));
			entry.put("Status", label[0]);
			byOverall.put(entry);
		}
		inventory.put("byOverall", byOverall);
		return inventory;
	}

	/**
	 * The inventory of the switches of the request's group (all when none is given): byOverall the
	 * switches scanned and not scanned yet (Label, Count, Status 5 and 4).
	 */
	public LinkedHashMap getOverallInventorySummary(HttpServletRequest request)
	{
		LinkedHashMap inventory = new LinkedHashMap();
		SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
		addSelect(query, new String[] {"SPMInputConfig.CONFIG_ID", "SPMInputConfig.LAST_SCAN_TIME"});
		query.setCriteria(getSwitchCriteria(query, request.getParameter("groupId"), null));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"id", "scanned"});
		if (records.isEmpty())
		{
			return inventory;
		}
		long scanned = 0;
		for (Object value : records.values())
		{
			if (!"-".equals(((Map) value).get("scanned")))
			{
				scanned++;
			}
		}
		org.json.JSONArray byOverall = new org.json.JSONArray();
		org.json.JSONObject entry = new org.json.JSONObject();
		entry.put("Label", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.common.SCANNED"));
		entry.put("Count", scanned);
		entry.put("Status", "5");
		byOverall.put(entry);
		entry = new org.json.JSONObject();
		entry.put("Label", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.views.NOT_SCANNED"));
		entry.put("Count", records.size() - scanned);
		entry.put("Status", "4");
		byOverall.put(entry);
		inventory.put("byOverall", byOverall);
		return inventory;
	}

	/**
	 * The summary of the switch named: name, addresses, port counts, last scan, system details, and
	 * its group (when isNeedGroup); empty when there is no such switch. request and isCentral are
	 * not used by the tool itself.
	 */
	public LinkedHashMap getSwitchSummary(HttpServletRequest request, String switchName, String isCentral, boolean isNeedGroup)
	{
		SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
		query.addJoin(new Join("SPMInputConfig", "IPResources", new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SPMInputConfig", "SPMSummary", new String[] {"CONFIG_ID"}, new String[] {"CONFIG_ID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SPMInputConfig", "SNMPResources", new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SPMInputConfig", "SPMTreeToSwitch", new String[] {"CONFIG_ID"}, new String[] {"CONFIG_ID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SPMTreeToSwitch", "SPMTreeGroups", new String[] {"GID"}, new String[] {"GID"}, Join.LEFT_JOIN));
		addSelect(query, new String[] {"SPMInputConfig.SWITCHNAME", "SPMInputConfig.CONFIG_ID", "SPMInputConfig.SWITCH_ID", "IPResources.IPADDRESS", "IPResources.DNSNAME",
				"IPResources.MACADDRESS", "SPMSummary.TOTAL", "SPMSummary.USED", "SPMSummary.AVAILABLE", "SPMSummary.TRANSIENT", "SPMSummary.VLAN_COUNT",
				"SPMInputConfig.LAST_SCAN_TIME", "SNMPResources.SYSNAME", "SNMPResources.SYSDESCR", "SNMPResources.SYSLOCATION", "SNMPResources.SYSCONTACT", "SNMPResources.SYSUPTIME",
				"SPMTreeGroups.GROUPNAME", "SPMTreeGroups.GID"});
		query.setCriteria(new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName, 0));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"switch-name", "config-id", "resource-id", "ip-address", "ip-to-dns", "mac-address", "total-count",
				"used-count", "available-count", "transient-count", "vlan-count", "last-scan-time", "system-name", "system-description", "system-location", "syscontact",
				"sysuptime", "group-name", "group-id"});
		if (records.isEmpty())
		{
			return records;
		}
		LinkedHashMap summary = (LinkedHashMap) records.values().iterator().next();
		summary.put("last-scan-time", IPAMAPIUtil.getCorrectDate("" + summary.get("last-scan-time")));
		if (!isNeedGroup)
		{
			summary.remove("group-name");
			summary.remove("group-id");
		}
		return summary;
	}

	/** The tool tip of a switch (switchIP: its summary) or of a group (groupId: its switches and ports); empty when neither is given. */
	public LinkedHashMap getSPMToolTip(HttpServletRequest request)
	{
		String switchName = request.getParameter("switchIP");
		if (isNotNull(switchName))
		{
			return getSwitchSummary(request, switchName.trim(), "false", true);
		}
		String groupId = request.getParameter("groupId");
		if (isNotNull(groupId) && groupId.replaceAll("[^0-9]", "").length() > 0)
		{
			Object group = getSPMGroupLevelSummary().get(groupId.replaceAll("[^0-9]", ""));
			if (group != null)
			{
				return new LinkedHashMap((Map) group);
			}
		}
		return new LinkedHashMap();
	}

	/** The MAC addresses learned on the port (ifIndex) of the request's switch (switchIP or switchName), keyed in MAC order: see getTruncPortDetails. */
	public LinkedHashMap getMACDetails(HttpServletRequest request)
	{
		String ifIndex = request.getParameter("ifIndex");
		String switchName = getSwitchParameter(request);
		if (!isNotNull(switchName))
		{
			return new LinkedHashMap();
		}
		SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
		addSelect(query, new String[] {"SPMInputConfig.SWITCH_ID"});
		query.setCriteria(new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName.trim(), 0));
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"resource-id"});
		if (records.isEmpty())
		{
			return records;
		}
		return getTruncPortDetails("" + ((Map) records.values().iterator().next()).get("resource-id"), ifIndex);
	}

	/** What the switch search can find: the names of the values searched. */
	public LinkedHashMap getSearchValuesList()
	{
		LinkedHashMap values = new LinkedHashMap();
		values.put("searchValues", java.util.Arrays.asList("switch-name", "ip-address", "ip-to-dns", "connected-mac", "connected-ip", "connected-dns", "connected-port-ifalias"));
		return values;
	}

	/**
	 * The switches (name, address, DNS name) and ports (MAC, IP address or DNS name learned on them,
	 * or their alias) that hold the searchValue parameter (equal to it when isExactMatch is "true"):
	 * "Switches" and "Ports", each the JSON list of the records found.
	 */
	public LinkedHashMap searchString(HttpServletRequest request)
	{
		LinkedHashMap result = new LinkedHashMap();
		String value = request.getParameter("searchValue");
		if (!isNotNull(value))
		{
			return result;
		}
		value = value.trim();
		int comparator = "true".equalsIgnoreCase(request.getParameter("isExactMatch")) ? 0 : 2;
		Object pattern = comparator == 0 ? value : "*" + value + "*";
		SelectQuery switches = new SelectQueryImpl(new Table("SPMInputConfig"));
		switches.addJoin(new Join("SPMInputConfig", "IPResources", new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		addSelect(switches, new String[] {"SPMInputConfig.SWITCHNAME", "IPResources.IPADDRESS", "IPResources.DNSNAME"});
		switches.setCriteria(new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), pattern, comparator, false)
				.or(new Criteria(new Column("IPResources", "IPADDRESS"), pattern, comparator, false))
				.or(new Criteria(new Column("IPResources", "DNSNAME"), pattern, comparator, false)));
		switches.addSortColumn(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME"), true));
		SelectQuery ports = new SelectQueryImpl(new Table("SwitchPort"));
		ports.addJoin(new Join("SwitchPort", "SPMInputConfig", new String[] {"RESOURCEID"}, new String[] {"SWITCH_ID"}, Join.INNER_JOIN));
		ports.addJoin(new Join("SwitchPort", "SPMVlan", new String[] {"RESOURCEID", "IFINDEX"}, new String[] {"RESOURCEID", "IFINDEX"}, Join.LEFT_JOIN));
		ports.addJoin(new Join("SPMVlan", "FDBTable", new String[] {"ID"}, new String[] {"VLAN_ID"}, Join.LEFT_JOIN));
		ports.addJoin(new Join("FDBTable", "IPResources", new String[] {"MACADDRESS"}, new String[] {"MACADDRESS"}, Join.LEFT_JOIN));
		addSelect(ports, new String[] {"SPMInputConfig.SWITCHNAME", "SwitchPort.IFINDEX", "SwitchPort.IFNAME", "SwitchPort.IFALIASNAME", "FDBTable.MACADDRESS", "IPResources.IPADDRESS",
				"IPResources.DNSNAME"});
		ports.setCriteria(new Criteria(new Column("FDBTable", "MACADDRESS"), pattern, comparator, false)
				.or(new Criteria(new Column("IPResources", "IPADDRESS"), pattern, comparator, false))
				.or(new Criteria(new Column("IPResources", "DNSNAME"), pattern, comparator, false))
				.or(new Criteria(new Column("SwitchPort", "IFALIASNAME"), pattern, comparator, false)));
		ports.addSortColumn(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME"), true));
		ports.addSortColumn(new SortColumn(new Column("SwitchPort", "IFINDEX"), true));
		LinkedHashMap switchRecords = IPAMAPIUtil.getRecords(switches, new String[] {"switch-name", "ip-address", "ip-to-dns"});
		LinkedHashMap portRecords = IPAMAPIUtil.getRecords(ports, new String[] {"switch-name", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-mac",
				"connected-ip", "connected-dns"});
		if (switchRecords.isEmpty() && portRecords.isEmpty())
		{
			return result;
		}
		result.put("Ports", new org.json.JSONArray(portRecords.values()).toString());
		result.put("Switches", new org.json.JSONArray(switchRecords.values()).toString());
		return result;
	}

	/**
	 * Adds the switches of the uploaded CSV file (field csvPath; each line the switch name and,
	 * optionally, the path of its group) with the credentials of the request's credentialNames
	 * attribute: they wait in CSVSPMInputConfig for the import (run in the background), which
	 * validates and scans each. An unreadable or non-CSV file sets the request's errorMessage.
	 */
	public void importSPMDevicesUsingCSV(HttpServletRequest request)
	{
		try
		{
			com.adventnet.iam.security.UploadedFileItem upload = com.adventnet.iam.security.SecurityRequestWrapper.getInstance(request).getMultipartParameter("csvPath");
			if (upload == null || upload.getFileName() == null || !upload.getFileName().toLowerCase().endsWith(".csv"))
			{
				request.setAttribute("errorMessage", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.errorcode.INVALID_INPUT_DATA"));
				return;
			}
			List lines;
			try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(upload.getUploadedFile()), "UTF-8")))
			{
				lines = CommonUtil.readCSVFile(reader, upload.getUploadedFile());
			}
			List<String[]> switches = new ArrayList<String[]>();
			for (Object line : lines)
			{
				String[] values = (String[]) line;
				if (values.length > 0 && isNotNull(values[0]))
				{
					switches.add(new String[] {values[0].trim(), values.length > 1 && isNotNull(values[1]) ? values[1].trim() : null});
				}
			}
			String credentials = "" + request.getAttribute("credentialNames");
			addToCSVImport(switches, credentials, com.adventnet.netutils.fw.util.WebClientUtilities.getUserName(request));
			final String user = com.adventnet.netutils.fw.util.WebClientUtilities.getUserName(request);
			final String session = request.getSession(true).getId();
			new Thread(() -> com.adventnet.netutils.spm.util.SPMUtil.startSPMCSVImportAction(new HashMap(), user, session), "SPM-CSV-Import").start();
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "importSPMDevicesUsingCSV", ex);
			request.setAttribute("errorMessage", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.errorcode.INVALID_INPUT_DATA"));
		}
	}

	/** Puts the switches (name, group path) with the credential names to try into CSVSPMInputConfig, waiting (STATUS 0). */
	private static void addToCSVImport(List<String[]> switches, String credentials, String owner) throws Exception
	{
		DataObject rows = DataAccess.constructDataObject();
		for (String[] sw : switches)
		{
			Row row = new Row("CSVSPMInputConfig");
			row.set("SWITCHNAME", sw[0]);
			row.set("TREE_GROUP", sw[1]);
			row.set("CREDENTIALLIST", credentials);
			row.set("SNMPSWEEPENABLED", Integer.valueOf(0));
			row.set("STATUS", Integer.valueOf(0));
			row.set("OWNER", owner);
			rows.addRow(row);
		}
		if (!switches.isEmpty())
		{
			DataAccess.add(rows);
		}
	}

	/**
	 * Adds the server's devices of those names to the switch port mapper with the SNMP credential
	 * the server uses for each (SNMPCredentialMap), through the CSV import (validated and scanned),
	 * and records each added switch as that device's (OPMToSPMMapping). Devices without an SNMP
	 * credential are left out.
	 */
	public void bulkAddToSPM(String[] deviceNames)
	{
		try
		{
			List<String[]> switches = new ArrayList<String[]>();
			List<String> credentials = new ArrayList<String>();
			for (String name : trimArray(deviceNames))
			{
				Long moId = com.adventnet.me.opmanager.server.util.OpManagerDBUtil.getInstance().getMOIDForIP(name);
				String credential = moId == null ? null : CredentialsUtil.getInstance().getSnmpCredentialName(moId.longValue());
				if (credential == null)
				{
					LOGGER.log(Level.WARNING, "bulkAddToSPM: {0} has no SNMP credential, not added", name);
					continue;
				}
				switches.add(new String[] {name, null});
				credentials.add(credential);
			}
			for (int i = 0; i < switches.size(); i++)
			{
				addToCSVImport(java.util.Collections.singletonList(switches.get(i)), credentials.get(i), CommonUtil.getDefaultAdminUser());
			}
			com.adventnet.netutils.spm.util.SPMUtil.startSPMCSVImportAction(new HashMap(), CommonUtil.getDefaultAdminUser(), null);
			for (String[] sw : switches)
			{
				addSPMDeviceInOpManager(null, sw[0]);
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "bulkAddToSPM", ex);
		}
	}

	/**
	 * Records the switch added to the tool (its name or address) as the server's monitored device
	 * of that address (OPMToSPMMapping), when the server monitors it and it is not recorded yet.
	 */
	public void addSPMDeviceInOpManager(HttpServletRequest request, String ipAddress)
	{
		try
		{
			Long moId = com.adventnet.me.opmanager.server.util.OpManagerDBUtil.getInstance().getMOIDForIP(ipAddress);
			String switchName = com.adventnet.netutils.spm.util.SPMUtil.getSwitchName(ipAddress, ipAddress);
			Object configId = switchName == null ? null : com.adventnet.netutils.spm.util.SPMUtil.getConfigID(switchName);
			if (moId == null || configId == null)
			{
				LOGGER.log(Level.INFO, "addSPMDeviceInOpManager: {0} is not both a monitored device and a switch of the tool", ipAddress);
				return;
			}
			Long config = Long.valueOf("" + configId);
			DataObject mapping = DataAccess.get("OPMToSPMMapping", new Criteria(new Column("OPMToSPMMapping", "MOID"), moId, 0).and(new Criteria(new Column("OPMToSPMMapping", "CONFIGID"), config, 0)));
			if (mapping.isEmpty())
			{
				new com.adventnet.me.opmanager.server.discovery.OPMDiscoveryNotifier().addOPMToSPMMapping(moId, config);
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "addSPMDeviceInOpManager " + ipAddress, ex);
		}
	}

	/**
	 * Sets the port column named by the request's columnName attribute (LOCATION or IFALIASNAME of
	 * SwitchPort) from the uploaded CSV file (field csvPath; each line switch name, ifIndex, value).
	 * Lines of unknown switches or ports are left out; a wrong column or file sets the errorMessage.
	 */
	public void importSwitchPortDetails(HttpServletRequest request)
	{
		String column = ("" + request.getAttribute("columnName")).trim().toUpperCase();
		if (!column.equals("LOCATION") && !column.equals("IFALIASNAME"))
		{
			request.setAttribute("errorMessage", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.errorcode.INVALID_INPUT_DATA"));
			return;
		}
		try
		{
			com.adventnet.iam.security.UploadedFileItem upload = com.adventnet.iam.security.SecurityRequestWrapper.getInstance(request).getMultipartParameter("csvPath");
			if (upload == null)
			{
				request.setAttribute("errorMessage", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.errorcode.INVALID_INPUT_DATA"));
				return;
			}
			List lines;
			try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(upload.getUploadedFile()), "UTF-8")))
			{
				lines = CommonUtil.readCSVFile(reader, upload.getUploadedFile());
			}
			int updated = 0;
			for (Object line : lines)
			{
				String[] values = (String[]) line;
				if (values.length < 3 || !isNotNull(values[0]) || !CommonUtil.isNumber(values[1].trim()))
				{
					continue;
				}
				DataObject config = DataAccess.get("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), values[0].trim(), 0));
				Row switchRow = config.getRow("SPMInputConfig");
				if (switchRow == null)
				{
					continue;
				}
				com.adventnet.ds.query.UpdateQuery update = new com.adventnet.ds.query.UpdateQueryImpl("SwitchPort");
				update.setUpdateColumn(column, values[2].trim());
				update.setCriteria(new Criteria(new Column("SwitchPort", "RESOURCEID"), switchRow.get("SWITCH_ID"), 0)
						.and(new Criteria(new Column("SwitchPort", "IFINDEX"), Integer.valueOf(values[1].trim()), 0)));
				updated += DataAccess.update(update);
			}
			LOGGER.log(Level.INFO, "importSwitchPortDetails: {0} ports updated", updated);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "importSwitchPortDetails", ex);
			request.setAttribute("errorMessage", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.errorcode.INVALID_INPUT_DATA"));
		}
	}

	/** The sample switches shown in the server's console before the tool is enabled: "switches" of conf/netutils/SPMSampleData.json, keyed by name; empty when not shipped. */
	public LinkedHashMap getOPMDemoSwitches()
	{
		return getSampleData("switches");
	}

	/** The sample ports shown for a switch the tool does not map: "ports" of conf/netutils/SPMSampleData.json, keyed by ifIndex; empty when not shipped. */
	public LinkedHashMap getSPMPortSampleData()
	{
		return getSampleData("ports");
	}

	private static LinkedHashMap getSampleData(String name)
	{
		LinkedHashMap records = new LinkedHashMap();
		try (java.io.InputStream in = SPMAPIUtil.class.getClassLoader().getResourceAsStream("conf/netutils/SPMSampleData.json"))
		{
			if (in == null)
			{
				return records;
			}
			org.json.JSONObject data = new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
			org.json.JSONObject sample = data.optJSONObject(name);
			if (sample != null)
			{
				for (String key : sample.keySet())
				{
					records.put(key, sample.getJSONObject(key).toMap());
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getSampleData " + name, ex);
		}
		return records;
	}
}
