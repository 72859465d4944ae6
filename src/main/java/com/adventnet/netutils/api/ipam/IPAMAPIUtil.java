package com.adventnet.netutils.api.ipam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.ds.query.GroupByClause;

/**
 * Helpers of the IP address management API: null-safe value texts, request parameters, the ids
 * of the navigation tree ("GROUP_n", "SUPERNET_n", "SUBNET_n"), paging, and small look-ups of
 * subnets, groups and custom fields.
 */
public class IPAMAPIUtil
{
	private static final Logger LOGGER = Logger.getLogger(IPAMAPIUtil.class.getName());

	// ---------------------------------------------------------------- values

	public static boolean isNotNull(Object value)
	{
		if (value == null)
		{
			return false;
		}
		String text = value.toString().trim();
		return text.length() > 0 && !text.equalsIgnoreCase("null");
	}

	public static boolean isNull(Object value)
	{
		return !isNotNull(value);
	}

	/** The value, or "" when it is null, empty or "null". */
	public static String getNullCheck(String value)
	{
		return isNotNull(value) ? value : "";
	}

	/** The value, or "-" when it is null, empty or "null". */
	public static String getNullCheckHyphen(String value)
	{
		return isNotNull(value) ? value : "-";
	}

	/** The localized message of the value taken as a key, or "" when there is none. */
	public static String getNullCheckAndI18N(String value)
	{
		return isNotNull(value) ? I18nUtil.getMsg(value) : "";
	}

	/** The DNS name, or the IP address when the name is not known. */
	/**
	 * Forgets the Active Directory domain of that name (ADDomain, with its users and computers)
	 * after it was removed from the server's sign-in domains.
	 */
	public static void deleteAdDomainInfo(HttpServletRequest request, String domainName) throws Exception
	{
		try (java.sql.Connection con = RelationalAPI.getInstance().getConnection(); java.sql.PreparedStatement ps = con.prepareStatement("DELETE FROM ADDomain WHERE UPPER(DOMAIN_NAME) = UPPER(?)"))//No I18N
		{
			ps.setString(1, domainName);
			ps.executeUpdate();
		}
	}

	public static String getNullCheckDnsName(String ipAddress, String dnsName)
	{
		return isNotNull(dnsName) ? dnsName : getNullCheck(ipAddress);
	}

	/** A time in milliseconds as "d MMM yyyy hh:mm:ss a"; "-" when it is not a time. */
	public static String getCorrectDate(String millis)
	{
		if (isNull(millis))
		{
			return "-";
		}
		try
		{
			long time = Long.parseLong(millis.trim());
			if (time <= 0)
			{
				return "-";
			}
			return new SimpleDateFormat("d MMM yyyy hh:mm:ss a", I18nUtil.getOSLocale()).format(new Date(time));
		}
		catch (NumberFormatException ex)
		{
			try
			{
				// a timestamp column read as text
				return new SimpleDateFormat("d MMM yyyy hh:mm:ss a", I18nUtil.getOSLocale()).format(java.sql.Timestamp.valueOf(millis.trim()));
			}
			catch (IllegalArgumentException iae)
			{
				return millis;
			}
		}
	}

	/** Description of an alert or audit row: the key's message filled with its "@@@"-separated, localized arguments. */
	public static String getI18nedValue(String key, String args)
	{
		if (isNull(key))
		{
			return "-";
		}
		String proper = I18nUtil.getProperI18Args(args);
		if (proper.length() == 0)
		{
			return I18nUtil.getMsg(key);
		}
		String[] argsArr = proper.split("@@@");
		for (int i = 0; i < argsArr.length; i++)
		{
			argsArr[i] = I18nUtil.getMsg(argsArr[i]);
		}
		return I18nUtil.getMsg(key, (Object[]) argsArr);
	}

	/** Puts "-" for each of the fields that the map lacks or holds empty. */
	public static void updateEmptyFields(Map details, String[] fields)
	{
		for (String field : fields)
		{
			if (isNull(details.get(field)))
			{
				details.put(field, "-");
			}
		}
	}

	/** Dotted IPv4 address of an address held as a number (column ADDRINLONG). */
	public static String getActualIPAddress(Object addrInLong, String columnName)
	{
		if (isNull(addrInLong))
		{
			return "";
		}
		long value = Long.parseLong(addrInLong.toString().trim());
		return ((value >> 24) & 0xFF) + "." + ((value >> 16) & 0xFF) + "." + ((value >> 8) & 0xFF) + "." + (value & 0xFF);
	}

	// ---------------------------------------------------------------- request parameters

	/** All values of the parameter (null when the request has no such parameter); a single value may list several, separated by commas. */
	public static String[] getParamValues(HttpServletRequest request, String name)
	{
		String[] values = request.getParameterValues(name);
		if (values == null)
		{
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (String value : values)
		{
			if (value == null)
			{
				continue;
			}
			for (String part : value.split(","))
			{
				if (part.trim().length() > 0)
				{
					result.add(part.trim());
				}
			}
		}
		return result.toArray(new String[0]);
	}

	public static Long[] getParamValuesAsLong(HttpServletRequest request, String name)
	{
		String[] values = request.getParameterValues(name) == null ? new String[0] : getParamValues(request, name);
		Long[] result = new Long[values.length];
		for (int i = 0; i < values.length; i++)
		{
			result[i] = Long.valueOf(getActualId(values[i]));
		}
		return result;
	}

	public static Integer[] getParamValuesAsInteger(HttpServletRequest request, String name)
	{
		String[] values = request.getParameterValues(name) == null ? new String[0] : getParamValues(request, name);
		Integer[] result = new Integer[values.length];
		for (int i = 0; i < values.length; i++)
		{
			result[i] = Integer.valueOf(values[i]);
		}
		return result;
	}

	/**
	 * The message of a parameter that holds HTML/script characters, or null when the request is
	 * clean.
	 */
	public static String checkForXssError(HttpServletRequest request)
	{
		java.util.Enumeration names = request.getParameterNames();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			String[] values = request.getParameterValues(name);
			if (values == null)
			{
				continue;
			}
			for (String value : values)
			{
				if (value != null && value.matches("(?is).*(<\\s*/?\\s*script|<[a-z!/?]|javascript:|on[a-z]+\\s*=).*"))
				{
					return I18nUtil.getMsg("opu.api.ERR_INVALID_PARAM") + ": " + name;
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- tree ids

	/** The number of a tree id ("GROUP_12", "SUPERNET_3", "SUBNET_7" or plain "12"). */
	private static long getActualId(String id)
	{
		String value = id.trim();
		int index = value.lastIndexOf('_');
		if (index >= 0)
		{
			value = value.substring(index + 1);
		}
		return Long.parseLong(value);
	}

	public static Long getActualGroupId(String groupId)
	{
		return Long.valueOf(getActualId(groupId.replace("GROUP_", "")));
	}

	public static Long getActualSupernetId(String supernetId)
	{
		return Long.valueOf(getActualId(supernetId.replace("SUPERNET_", "")));
	}

	public static long getActualSubnetId(String subnetId)
	{
		return getActualId(subnetId.replace("SUBNET_", ""));
	}

	/** A subnet address that a central server sent as "address_probeId", without the probe id. */
	public static String removeProbeIdFrmSubnet(String subnetAddress)
	{
		if (subnetAddress == null)
		{
			return null;
		}
		int index = subnetAddress.lastIndexOf('_');
		if (index > 0 && CommonUtil.validateIP(subnetAddress.substring(0, index)) && subnetAddress.substring(index + 1).matches("\\d+"))
		{
			return subnetAddress.substring(0, index);
		}
		return subnetAddress;
	}

	// ---------------------------------------------------------------- paging

	/**
	 * Paging of a list query: "records" (the row count), "total" (the pages of "rows" rows, at
	 * least 1) and "page" (the request's page, at least 1). The query's columns, sort and range
	 * are replaced by a count.
	 */
	public static LinkedHashMap getTotalRecords(SelectQuery query, String numOfObjects, HttpServletRequest request)
	{
		LinkedHashMap totalRecords = new LinkedHashMap();
		try
		{
			for (Column column : new ArrayList<Column>(query.getSelectColumns()))
			{
				query.removeSelectColumn(column);
			}
			for (SortColumn column : new ArrayList<SortColumn>(query.getSortColumns()))
			{
				query.removeSortColumn(column);
			}
			query.setRange(null);
			Column countColumn = new Column(null, "*").count();
			countColumn.setColumnAlias("count");
			query.addSelectColumn(countColumn);
			String sql = RelationalAPI.getInstance().getSelectSQL(query);
			TableModel tableModel = SQLQueryAPI.getAsTableModel(sql, null);
			long count = 0;
			if (tableModel != null && tableModel.getRowCount() > 0)
			{
				count = Long.parseLong("" + tableModel.getValueAt(0, 0));
			}
			long pageLength = isNotNull(numOfObjects) && CommonUtil.isNumber(numOfObjects) ? Long.parseLong(numOfObjects.trim()) : count;
			long pages = 1;
			if (pageLength > 0)
			{
				pages = count % pageLength == 0 ? count / pageLength : count / pageLength + 1;
				if (pages == 0)
				{
					pages = 1;
				}
			}
			long currentPage = 1;
			String page = request == null ? null : request.getParameter("page");
			if (isNotNull(page) && CommonUtil.isNumber(page) && Long.parseLong(page.trim()) > 0)
			{
				currentPage = Long.parseLong(page.trim());
			}
			totalRecords.put("records", String.valueOf(count));
			totalRecords.put("total", String.valueOf(pages));
			totalRecords.put("page", String.valueOf(currentPage));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getTotalRecords", ex);
		}
		return totalRecords;
	}

	// ---------------------------------------------------------------- look-ups

	/** True when the tools module is switched on in this server. */
	public static boolean isOpUtilsModuleEnabledInOPM()
	{
		return CommonUtil.checkforOPUModuleEnableandVisibled().booleanValue();
	}

	/** Number of subnets known to IP address management. */
	public static int getScannedSubnetCount()
	{
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
			query.addSelectColumn(new Column("SubNetwork", "NETID"));
			DataObject dobj = DataAccess.get(query);
			return Math.max(dobj.size("SubNetwork"), 0);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getScannedSubnetCount", ex);
			return 0;
		}
	}

	/**
	 * The custom fields of the given field table (CFTableList TABLE_NAME): element 0 is the list of
	 * their names (COLUMN_NAME), element 1 the list of their ids (COLUMN_ID).
	 */
	public static ArrayList getCustomColumnList(String tableName)
	{
		ArrayList result = new ArrayList();
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("CFColumnList"));
			query.addJoin(new Join(new Table("CFColumnList"), new Table("CFTableList"), new String[]{"TABLE_ID"}, new String[]{"TABLE_ID"}, Join.INNER_JOIN));
			query.addSelectColumn(new Column("CFColumnList", "COLUMN_ID"));
			query.addSelectColumn(new Column("CFColumnList", "COLUMN_NAME"));
			query.addSelectColumn(new Column("CFColumnList", "TABLE_ID"));
			query.addSelectColumn(new Column("CFTableList", "TABLE_ID"));
			query.setCriteria(new Criteria(new Column("CFTableList", "TABLE_NAME"), tableName, 0));
			query.addSortColumn(new SortColumn(new Column("CFColumnList", "COLUMN_ID"), true));
			DataObject dobj = DataAccess.get(query);
			ArrayList names = new ArrayList();
			ArrayList ids = new ArrayList();
			Iterator rows = dobj.getRows("CFColumnList");
			while (rows.hasNext())
			{
				Row row = (Row) rows.next();
				names.add(row.get("COLUMN_NAME"));
				ids.add(row.get("COLUMN_ID"));
			}
			if (!names.isEmpty())
			{
				result.add(names);
				result.add(ids);
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getCustomColumnList " + tableName, ex);
		}
		return result;
	}

	/** Id of the credential of the subnet that holds the address (SubNetwork CREDENTIALID), or null. */
	public static String getSubnetCredentialId(String netAddress)
	{
		try
		{
			DataObject dobj = DataAccess.get("SubNetwork", new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), netAddress, 0));
			Row row = dobj.getRow("SubNetwork");
			return row == null || isNull(row.get("CREDENTIALID")) ? null : String.valueOf(row.get("CREDENTIALID"));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getSubnetCredentialId " + netAddress, ex);
			return null;
		}
	}

	/** Name of a group of the IPv4 tree ("GROUP_n", TreeGroups GROUPNAME). */
	public String getGroupName(String groupId)
	{
		try
		{
			DataObject dobj = DataAccess.get("TreeGroups", new Criteria(new Column("TreeGroups", "GID"), getActualGroupId(groupId), 0));
			Row row = dobj.getRow("TreeGroups");
			return row == null ? "" : getNullCheck("" + row.get("GROUPNAME"));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getGroupName " + groupId, ex);
			return "";
		}
	}

	/** "first,last" host address (as numbers) of the subnet with the given NETID. */
	public String getSubnetRangeAndStatus(Long subnetId)
	{
		return getSubnetRange(new Criteria(new Column("SubNetwork", "NETID"), subnetId, 0), subnetId);
	}

	/** "first,last" host address (as numbers) of the subnet with the given network address. */
	public String getSubnetRangeAndStatus(String subnetAddress)
	{
		return getSubnetRange(new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress, 0), subnetAddress);
	}

	private String getSubnetRange(Criteria criteria, Object subnetId)
	{
		try
		{
			DataObject dobj = DataAccess.get("SubNetwork", criteria);
			Row row = dobj.getRow("SubNetwork");
			if (row == null)
			{
				return null;
			}
			return row.get("HOSTIPSTART") + "," + row.get("HOSTIPEND");
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getSubnetRangeAndStatus " + subnetId, ex);
			return null;
		}
	}

	/** Subnets known to IP address management: NETID to "address/mask", in address order. */
	public LinkedHashMap getScannedSubnetList()
	{
		LinkedHashMap subnets = new LinkedHashMap();
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
			query.addSelectColumn(new Column("SubNetwork", "NETID"));
			query.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
			query.addSelectColumn(new Column("SubNetwork", "SUBNETMASKADDRESS"));
			query.addSelectColumn(new Column("SubNetwork", "HOSTIPSTART"));
			query.addSortColumn(new SortColumn(new Column("SubNetwork", "HOSTIPSTART"), true));
			DataObject dobj = DataAccess.get(query);
			Iterator rows = dobj.getRows("SubNetwork");
			while (rows.hasNext())
			{
				Row row = (Row) rows.next();
				subnets.put(row.get("NETID"), row.get("NETWORKADDRESS") + "/" + row.get("SUBNETMASKADDRESS"));
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getScannedSubnetList", ex);
		}
		return subnets;
	}

	/**
	 * NETIDs of the subnets the user may see: those of the user's scope (OpUUserScopeForDevice
	 * rows of tool 1), or every subnet when the user has no scope.
	 */
	public List getSubnetListByUserId(long userId) throws Exception
	{
		List subnets = new ArrayList();
		Criteria scope = new Criteria(new Column("OpUUserScopeForDevice", "Tool_ID"), "1", 0).and(new Criteria(new Column("OpUUserScopeForDevice", "USER_ID"), Long.valueOf(userId), 0));
		DataObject scoped = DataAccess.get("OpUUserScopeForDevice", scope);
		Iterator rows = scoped.getRows("OpUUserScopeForDevice");
		while (rows.hasNext())
		{
			subnets.add(Long.valueOf(String.valueOf(((Row) rows.next()).get("DEVICE_ID"))));
		}
		if (!subnets.isEmpty())
		{
			return subnets;
		}
		SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
		query.addSelectColumn(new Column("SubNetwork", "NETID"));
		rows = DataAccess.get(query).getRows("SubNetwork");
		while (rows.hasNext())
		{
			subnets.add(Long.valueOf(String.valueOf(((Row) rows.next()).get("NETID"))));
		}
		return subnets;
	}

	/**
	 * Puts under "IPv4Nodes" the groups of the IP address tree (TreeGroups, by GID), each with its
	 * id, name and number of subnets placed under it; the first entry is the root of the tree.
	 */
	public void getIPv4NodesWithSubnetCount(LinkedHashMap groupIdMap) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
		query.addSelectColumn(new Column(null, "*"));
		query.addSortColumn(new SortColumn(new Column("TreeGroups", "GID"), true));
		DataObject groups = DataAccess.get(query);
		SelectQuery countQuery = new SelectQueryImpl(new Table("TreeToSubNet"));
		countQuery.addSelectColumn(new Column(null, "*"));
		DataObject placed = DataAccess.get(countQuery);
		Map<String, Integer> counts = new java.util.HashMap<String, Integer>();
		for (Iterator it = placed.getRows("TreeToSubNet"); it.hasNext();)
		{
			String gid = "" + ((Row) it.next()).get("GID");
			counts.put(gid, counts.containsKey(gid) ? counts.get(gid) + 1 : 1);
		}
		JSONArray nodes = new JSONArray();
		for (Iterator it = groups.getRows("TreeGroups"); it.hasNext();)
		{
			Row row = (Row) it.next();
			String gid = "" + row.get("GID");
			JSONObject node = new JSONObject();
			node.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("GID"), gid);
			node.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("GROUPNAME"), "" + row.get("GROUPNAME"));
			node.put("subnetCount", counts.containsKey(gid) ? counts.get(gid) : 0);
			nodes.put(node);
		}
		groupIdMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("IPv4Nodes"), nodes);
	}

	/**
	 * Adds to the list the ids of the leaf prefixes at or under the node (the tree as
	 * IPAMAPIGetQuery.getIPv6LeafnodesQuery gives it), and returns the list.
	 */
	public static ArrayList<String> getIPv6Leaf(JSONArray nodes, String nodeId, ArrayList<String> leaves) throws Exception
	{
		for (int i = 0; i < nodes.length(); i++)
		{
			JSONObject node = nodes.getJSONObject(i);
			if (nodeId.equals(node.getString("id")) && node.getBoolean("isLeaf") && !leaves.contains(nodeId))
			{
				leaves.add(nodeId);
			}
			if (nodeId.equals(node.getString("parentId")) && !nodeId.equals(node.getString("id")))
			{
				getIPv6Leaf(nodes, node.getString("id"), leaves);
			}
		}
		return leaves;
	}

	/**
	 * The NETIDs of the subnets in the IPAM scope of the logged-in user (OpUUserScopeForDevice rows
	 * of tool 1); null when the user is the administrator or has no scope (sees every subnet).
	 */
	private static List<Long> getScopedSubnets() throws Exception
	{
		String user = com.adventnet.netutils.fw.util.WebClientUtilities.getLoggedInUserName();
		if (user == null || user.equals(CommonUtil.getDefaultAdminUser()))
		{
			return null;
		}
		Long userId = com.adventnet.authentication.util.AuthUtil.getUserId(user);
		if (userId == null)
		{
			return null;
		}
		Criteria scope = new Criteria(new Column("OpUUserScopeForDevice", "Tool_ID"), "1", 0).and(new Criteria(new Column("OpUUserScopeForDevice", "USER_ID"), userId, 0));
		List<Long> subnets = new ArrayList<Long>();
		for (Iterator it = DataAccess.get("OpUUserScopeForDevice", scope).getRows("OpUUserScopeForDevice"); it.hasNext();)
		{
			subnets.add(Long.valueOf(String.valueOf(((Row) it.next()).get("DEVICE_ID"))));
		}
		return subnets.isEmpty() ? null : subnets;
	}

	/** True when the address (as a number) lies in a subnet the logged-in user may see. */
	public boolean isIPAssociatedWithScopeUser(long addrInLong)
	{
		try
		{
			List<Long> scoped = getScopedSubnets();
			if (scoped == null)
			{
				return true;
			}
			Criteria inRange = new Criteria(new Column("SubNetwork", "STARTADDRINLONG"), Long.valueOf(addrInLong), 6).and(new Criteria(new Column("SubNetwork", "ENDADDRINLONG"), Long.valueOf(addrInLong), 4));
			DataObject subnets = DataAccess.get("SubNetwork", inRange);
			for (Iterator it = subnets.getRows("SubNetwork"); it.hasNext();)
			{
				if (scoped.contains(Long.valueOf("" + ((Row) it.next()).get("NETID"))))
				{
					return true;
				}
			}
			return false;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "isIPAssociatedWithScopeUser " + addrInLong, ex);
			return false;
		}
	}

	/** The criteria narrowed to the IPResources of the subnets the logged-in user may see. */
	public Criteria getScopedUserIPResourceID(Criteria criteria) throws Exception
	{
		List<Long> scoped = getScopedSubnets();
		if (scoped == null)
		{
			return criteria;
		}
		Criteria inScope = new Criteria(new Column("IPResources", "NETID"), scoped.toArray(new Long[0]), 8);
		return criteria == null ? inScope : criteria.and(inScope);
	}

	/** Number of inventoried devices by type (Inventory BASE_TYPE). */
	public LinkedHashMap getOSTypeCount()
	{
		return countBy("Inventory", "BASE_TYPE", null);
	}

	/** Number of addresses by vendor of the network card (NICType TYPE by the OUI of the MAC). */
	public LinkedHashMap getNictypeCount()
	{
		return countBy("IPResources", "TYPE", new Join(new Table("IPResources"), new Table("NICType"), new Criteria(new Column("IPResources", "OUI"), new Column("NICType", "OUI"), 0), Join.INNER_JOIN));
	}

	private LinkedHashMap countBy(String table, String column, Join join)
	{
		LinkedHashMap counts = new LinkedHashMap();
		try
		{
			String columnTable = join == null ? table : "NICType";
			SelectQuery query = new SelectQueryImpl(new Table(table));
			if (join != null)
			{
				query.addJoin(join);
			}
			Column group = new Column(columnTable, column);
			query.addSelectColumn(group);
			query.addSelectColumn(new Column(columnTable, column).count());
			List groupBy = new ArrayList();
			groupBy.add(group);
			query.setGroupByClause(new GroupByClause(groupBy));
			TableModel model = SQLQueryAPI.getAsTableModel(RelationalAPI.getInstance().getSelectSQL(query), null);
			for (int i = 0; i < model.getRowCount(); i++)
			{
				if (model.getValueAt(i, 0) != null)
				{
					counts.put("" + model.getValueAt(i, 0), model.getValueAt(i, 1));
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "count of " + table + " by " + column, ex);
		}
		return counts;
	}

	/**
	 * The entries of the map as a JSON object: JSON values, lists and maps kept as JSON arrays and
	 * objects, any other value as text.
	 */
	public JSONObject createJsonObject(LinkedHashMap<String, Object> details) throws Exception
	{
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : details.entrySet())
		{
			Object value = entry.getValue();
			if (value instanceof java.util.Collection)
			{
				value = new JSONArray((java.util.Collection) value);
			}
			else if (value instanceof Map)
			{
				value = new JSONObject((Map) value);
			}
			else if (!(value instanceof JSONArray) && !(value instanceof JSONObject))
			{
				value = value + "";
			}
			json.put(entry.getKey(), value);
		}
		return json;
	}

	// ---------------------------------------------------------------- report lists

	/**
	 * Runs the query and returns one record per row, in row order: key i of the record holds
	 * select column i ("-" when empty). The records are keyed by their row number.
	 */
	public static LinkedHashMap getRecords(SelectQuery query, String[] keys)
	{
		LinkedHashMap records = new LinkedHashMap();
		try
		{
			TableModel model = SQLQueryAPI.getAsTableModel(RelationalAPI.getInstance().getSelectSQL(query), null);
			for (int i = 0; model != null && i < model.getRowCount(); i++)
			{
				LinkedHashMap record = new LinkedHashMap();
				for (int j = 0; j < keys.length && j < model.getColumnCount(); j++)
				{
					Object value = model.getValueAt(i, j);
					record.put(keys[j], value == null ? "-" : getNullCheckHyphen("" + value));
				}
				records.put(String.valueOf(i), record);
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getRecords", ex);
		}
		return records;
	}

	private static SelectQuery select(String table, String[] columns)
	{
		SelectQuery query = new SelectQueryImpl(new Table(table));
		addSelect(query, columns);
		return query;
	}

	/** Adds "Table.COLUMN" entries as select columns. */
	private static void addSelect(SelectQuery query, String[] columns)
	{
		for (String column : columns)
		{
			String[] parts = column.split("\\.");
			query.addSelectColumn(new Column(parts[0], parts[1]));
		}
	}

	private static Criteria and(Criteria criteria, Criteria more)
	{
		return criteria == null ? more : criteria.and(more);
	}

	/** Criteria on SubNetwork of the request's "subnetId" (NETID) or "subnetAddress"/"subnet" (address), or null. */
	private static Criteria getSubnetCriteria(HttpServletRequest request)
	{
		String subnetId = request.getParameter("subnetId");
		if (isNotNull(subnetId))
		{
			return new Criteria(new Column("SubNetwork", "NETID"), Long.valueOf(getActualSubnetId(subnetId)), 0);
		}
		String subnet = isNotNull(request.getParameter("subnetAddress")) ? request.getParameter("subnetAddress") : request.getParameter("subnet");
		if (isNotNull(subnet))
		{
			return new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnet.split("/")[0].trim(), 0);
		}
		return null;
	}

	/** IP addresses with the device type of their OS ("osType" filters OIDData TYPE): the OSTypeReport rows. */
	public LinkedHashMap getOSTypeAddresses(HttpServletRequest request)
	{
		SelectQuery query = select("IPResources", new String[] {"IPResources.IPADDRESS", "IPResources.DNSNAME", "OIDData.TYPE", "OIDData.BASE_TYPE", "IPResources.STATUS", "IPResources.LASTUPDATETIME"});
		query.addJoin(new Join("IPResources", "SNMPResources", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN));
		query.addJoin(new Join("SNMPResources", "OIDData", new String[] {"SYSOID"}, new String[] {"OID"}, Join.INNER_JOIN));
		String osType = request.getParameter("osType");
		if (isNotNull(osType) && !osType.equalsIgnoreCase("all"))
		{
			query.setCriteria(new Criteria(new Column("OIDData", "TYPE"), osType, 0));
		}
		query.addSortColumn(new SortColumn(new Column("IPResources", "ADDRINLONG"), true));
		return getRecords(query, new String[] {"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"});
	}

	/** "address/mask" of the supernet of a tree node ("SUPERNET_n", TreeToSuperNet GID). */
	public String getSupernetAddress(String groupId)
	{
		SelectQuery query = select("SuperNetwork", new String[] {"SuperNetwork.NETWORKADDRESS", "SuperNetwork.NETWORKMASK"});
		query.addJoin(new Join("SuperNetwork", "TreeToSuperNet", new String[] {"SUPERNETID"}, new String[] {"SUPERNETID"}, Join.INNER_JOIN));
		query.setCriteria(new Criteria(new Column("TreeToSuperNet", "GID"), getActualSupernetId(groupId), 0));
		LinkedHashMap records = getRecords(query, new String[] {"address", "mask"});
		if (records.isEmpty())
		{
			return "-";
		}
		Map record = (Map) records.values().iterator().next();
		return record.get("address") + "/" + record.get("mask");
	}

	/** The subnets (of the request's group "groupId" when given) with their usage: the SubnetReport rows. */
	public LinkedHashMap getAllSubnetSummary(HttpServletRequest request)
	{
		SelectQuery query = select("SubNetwork", new String[] {"SubNetwork.NETWORKADDRESS", "SubNetwork.SUBNET_NAME", "SubNetwork.SUBNET_SIZE", "IPAMSummary.USED", "IPAMSummary.AVAILABLE",
				"IPAMSummary.TRANSIENT", "SubNetwork.LAST_SCAN_TIME", "SubNetwork.SUBNETMASKADDRESS", "SubNetwork.HOSTIPEND", "SubNetwork.SUBNET_DESC", "SubNetwork.ADDEDTIME", "SubNetwork.VLAN_NAME",
				"SubNetwork.PHYSICAL_LOC", "SubNetwork.CREDENTIALID", "SubNetwork.SUBNETMASK"});
		query.addJoin(new Join("SubNetwork", "IPAMSummary", new String[] {"NETID"}, new String[] {"NETID"}, Join.LEFT_JOIN));
		String groupId = request.getParameter("groupId");
		if (isNotNull(groupId) && groupId.contains("GROUP_"))
		{
			query.addJoin(new Join("SubNetwork", "TreeToSubNet", new String[] {"NETID"}, new String[] {"NETID"}, Join.INNER_JOIN));
			query.setCriteria(new Criteria(new Column("TreeToSubNet", "GID"), getActualGroupId(groupId), 0));
		}
		query.addSortColumn(new SortColumn(new Column("SubNetwork", "STARTADDRINLONG"), true));
		LinkedHashMap records = getRecords(query, new String[] {"subnet-address-cidr", "subnet-name", "subnet-size", "usedCount", "availableCount", "transientCount", "last-scan-time",
				"subnet-mask", "broadcast-address", "subnet-description", "added-time", "vlan-name", "location", "credentialId", "cidr"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			record.put("subnet-address-cidr", record.get("subnet-address-cidr") + "/" + record.remove("cidr"));
			String lastHost = "" + record.get("broadcast-address");
			record.put("broadcast-address", CommonUtil.isNumber(lastHost) ? getActualIPAddress(Long.valueOf(Long.parseLong(lastHost) + 1), "HOSTIPEND") : lastHost);
			record.put("last-scan-time", getCorrectDate("" + record.get("last-scan-time")));
			record.put("added-time", getCorrectDate("" + record.get("added-time")));
		}
		return records;
	}

	/** The DHCP servers with their scope and address counts (of the server "dhcpServerId" when given): the DHCPReport rows. */
	public LinkedHashMap getDHCPServersSummary(HttpServletRequest request, String dhcpServerId)
	{
		SelectQuery query = select("DHCPServers", new String[] {"DHCPServers.ServerAddress", "DHCPServers.ServerType", "IPResources.MACADDRESS", "IPResources.DNSNAME", "DHCPServers.TotalScopes",
				"DHCPServers.TotalIps", "DHCPServers.LeasedIps", "DHCPServers.ReservedIps", "DHCPServers.AvailableIpsForLease", "DHCPServers.LastScanTime"});
		query.addJoin(new Join("DHCPServers", "IPResources", new String[] {"AddrInLong"}, new String[] {"ADDRINLONG"}, Join.LEFT_JOIN));
		if (isNotNull(dhcpServerId))
		{
			query.setCriteria(new Criteria(new Column("DHCPServers", "DHCPServerID"), Long.valueOf(dhcpServerId.trim()), 0));
		}
		query.addSortColumn(new SortColumn(new Column("DHCPServers", "AddrInLong"), true));
		LinkedHashMap records = getRecords(query, new String[] {"dhcp-server-address", "server-type", "mac-address", "ip-to-dns", "total-scopes-count", "total-ips-count", "leased-ips-count",
				"reserved-ips-count", "availble-ips-for-lease", "last-scan-time"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			record.put("last-scan-time", getCorrectDate("" + record.get("last-scan-time")));
		}
		return records;
	}

	/** The addresses of the request's subnet (all subnets when none), the IPAMReport rows. */
	public LinkedHashMap getIPDetails(HttpServletRequest request)
	{
		SelectQuery query = select("IPResources", new String[] {"IPResources.IPADDRESS", "IPResources.MACADDRESS", "IPResources.DNSNAME", "IPResources.DNS_STATUS", "IPResources.STATUS",
				"IPResources.LOGGED_ON_USER", "IPResources.SYSLOCATION", "IPResources.ALIAS_NAME", "IPResources.SYSDESCR", "IPResources.LASTUPDATETIME", "IPResources.ASSERT_TAG",
				"IPResources.LASTALIVETIME", "IPResources.TELEPHONE_NUMBER"});
		query.addJoin(new Join("IPResources", "SubNetwork", new String[] {"NETID"}, new String[] {"NETID"}, Join.INNER_JOIN));
		query.setCriteria(getSubnetCriteria(request));
		query.addSortColumn(new SortColumn(new Column("IPResources", "ADDRINLONG"), true));
		String[] keys = {"ip-address", "mac-address", "ip-to-dns", "dns-status", "status", "logged-on-user", "location", "alias-name", "system-description", "last-modified-time", "asset-tag",
				"last-alive-time", "phone-number"};
		LinkedHashMap records = getRecords(query, keys);
		String[] others = {"dns-to-ip", "reserved-status", "device-type", "connected-switch", "connected-switch-port", "authenticity", "active-directory-name", "ad-domain-name",
				"dhcp-lease-expiry", "dhcp-is-reserved", "system-name", "owner", "last-scan-time", "connected-port-ifalias", "connected-port-ifname", "connected-port-ifindex",
				"connected-port-iftype", "connected-port-ifmtu", "connected-port-duplex", "connected-port-speed", "cd-key", "serial-number", "nic-type"};
		for (Object value : records.values())
		{
			Map record = (Map) value;
			record.put("last-modified-time", getCorrectDate("" + record.get("last-modified-time")));
			record.put("last-alive-time", getCorrectDate("" + record.get("last-alive-time")));
			updateEmptyFields(record, others);
		}
		return records;
	}

	private LinkedHashMap getHistory(Criteria criteria)
	{
		SelectQuery query = select("IPHistory", new String[] {"IPHistory.IPADDRESS", "IPHistory.LASTUPDATETIME", "IPHistory.DNSNAME", "IPHistory.MACADDRESS", "IPHistory.DEVICETYPE",
				"IPHistory.SYSDESCR", "IPHistory.SYSLOCATION", "IPHistory.CDKEY", "IPHistory.SERIALNUMBER", "IPHistory.ASSETTAG", "IPHistory.TELEPHONE_NUMBER"});
		if (criteria != null)
		{
			query.addJoin(new Join("IPHistory", "IPResources", new String[] {"IPADDRESS"}, new String[] {"IPADDRESS"}, Join.INNER_JOIN));
			query.addJoin(new Join("IPResources", "SubNetwork", new String[] {"NETID"}, new String[] {"NETID"}, Join.INNER_JOIN));
			query.setCriteria(criteria);
		}
		query.addSortColumn(new SortColumn(new Column("IPHistory", "LASTUPDATETIME"), false));
		LinkedHashMap records = getRecords(query, new String[] {"ip-address", "generated-time", "dns-name", "mac-address", "device-type", "system-description", "location", "cd-key",
				"serial-number", "asset-tag", "phone-number"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			record.put("generated-time", getCorrectDate("" + record.get("generated-time")));
		}
		return records;
	}

	/** The IP history (IPHistoryReport rows) of the addresses of the request's subnet. */
	public LinkedHashMap getIPAMHistory(HttpServletRequest request)
	{
		Criteria criteria = getSubnetCriteria(request);
		return criteria == null ? new LinkedHashMap() : getHistory(criteria);
	}

	/** The IP history (IPHistoryReport rows) of all addresses. */
	public LinkedHashMap getAllIPAMHistory(HttpServletRequest request)
	{
		return getHistory(null);
	}

	private LinkedHashMap getAlerts(Criteria criteria)
	{
		SelectQuery query = select("IPAddressManagerAlerts", new String[] {"IPAddressManagerAlerts.ADDRINLONG", "IPResources.DNSNAME", "IPAddressManagerAlerts.LASTCHANGETIME",
				"IPAddressManagerAlerts.ALERT_TYPE", "IPAddressManagerAlerts.DESCRIPTION_I18NKEY", "IPAddressManagerAlerts.DESCRIPTION_I18NARGS"});
		query.addJoin(new Join("IPAddressManagerAlerts", "IPResources", new String[] {"ADDRINLONG"}, new String[] {"ADDRINLONG"}, Join.LEFT_JOIN));
		if (criteria != null)
		{
			query.addJoin(new Join("IPResources", "SubNetwork", new String[] {"NETID"}, new String[] {"NETID"}, Join.INNER_JOIN));
			query.setCriteria(criteria);
		}
		query.addSortColumn(new SortColumn(new Column("IPAddressManagerAlerts", "LASTCHANGETIME"), false));
		LinkedHashMap records = getRecords(query, new String[] {"ip-address", "ip-to-dns", "generated-time", "alert-type", "remark", "args"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			String address = "" + record.get("ip-address");
			record.put("ip-address", CommonUtil.isNumber(address) ? getActualIPAddress(Long.valueOf(address), "ADDRINLONG") : address);
			record.put("generated-time", getCorrectDate("" + record.get("generated-time")));
			Object args = record.remove("args");
			record.put("remark", getI18nedValue("" + record.get("remark"), "-".equals(args) ? null : "" + args));
		}
		return records;
	}

	/** The IP address alerts (IPAlertReport rows) of the request's subnet, all when it names none. */
	public LinkedHashMap getIPAMAlerts(HttpServletRequest request)
	{
		return getAlerts(getSubnetCriteria(request));
	}

	/** The IP address alerts (IPAlertReport rows) of the request's subnet ("subnet"). */
	public LinkedHashMap getAllIPAMAlerts(HttpServletRequest request)
	{
		return getAlerts(getSubnetCriteria(request));
	}

	/** Name of a prefix of the IPv6 tree (SUBNET_V6 id, a prefix allowed before the number). */
	public String getv6GroupName(String groupId)
	{
		if (isNull(groupId))
		{
			return "-";
		}
		SelectQuery query = select("SUBNET_V6", new String[] {"SUBNET_V6.SUBNET_V6_NAME"});
		query.setCriteria(new Criteria(new Column("SUBNET_V6", "SUBNET_V6_ID"), Long.valueOf(groupId.replaceAll("[^0-9]", "")), 0));
		LinkedHashMap records = getRecords(query, new String[] {"name"});
		return records.isEmpty() ? "-" : "" + ((Map) records.values().iterator().next()).get("name");
	}

	/** The IPv6 prefixes (under "groupId" when given) with their usage: the IPv6SubnetReport rows. */
	public LinkedHashMap getIPV6SubnetSummaryDetails(HttpServletRequest request)
	{
		SelectQuery query = select("SUBNET_V6", new String[] {"SUBNET_V6.SUBNET_V6_NAME", "SUBNET_V6.PREFIX_LENGTH", "IPV6_SUMMARY.USED", "IPV6_SUMMARY.USED", "IPV6_SUMMARY.AVAILABLE",
				"IPV6_SUMMARY.TRANSIENT", "IPV6_SUMMARY.NOTSCAN"});
		query.addJoin(new Join("SUBNET_V6", "IPV6_SUMMARY", new String[] {"SUBNET_V6_ID"}, new String[] {"SUBNET_V6_ID"}, Join.LEFT_JOIN));
		String groupId = request.getParameter("groupId");
		Criteria criteria = new Criteria(new Column("SUBNET_V6", "IS_LEAF"), Boolean.TRUE, 0);
		if (isNotNull(groupId) && CommonUtil.isNumber(groupId.replaceAll("[^0-9]", "")))
		{
			criteria = criteria.and(new Criteria(new Column("SUBNET_V6", "PARENT_ID"), Long.valueOf(groupId.replaceAll("[^0-9]", "")), 0));
		}
		query.setCriteria(criteria);
		LinkedHashMap records = getRecords(query, new String[] {"subnet-name", "prefixlen", "totalCount", "usedCount", "availableCount", "transientCount", "last-scan-time"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			long total = 0;
			// "last-scan-time" holds NOTSCAN (the addresses not scanned yet) until it is replaced below
			for (String key : new String[] {"usedCount", "availableCount", "transientCount", "last-scan-time"})
			{
				String count = "" + record.get(key);
				total += CommonUtil.isNumber(count) ? Long.parseLong(count) : 0;
			}
			record.put("totalCount", String.valueOf(total));
			record.put("last-scan-time", "-");
		}
		return records;
	}

	/** The IPv6 addresses (of the prefix "groupId" when given): the IPv6Report rows. */
	public LinkedHashMap getIPV6Details(HttpServletRequest request)
	{
		SelectQuery query = select("IPV6_DETAILS", new String[] {"IPV6_DETAILS.IPV6_ADDRESS", "IPV6_DETAILS.STATUS", "IPV6_DETAILS.MACADDRESS", "IPV6_DETAILS.LAST_SEEN"});
		String groupId = request.getParameter("groupId");
		if (isNotNull(groupId) && CommonUtil.isNumber(groupId.replaceAll("[^0-9]", "")))
		{
			query.setCriteria(new Criteria(new Column("IPV6_DETAILS", "SUBNET_V6_ID"), Long.valueOf(groupId.replaceAll("[^0-9]", "")), 0));
		}
		query.addSortColumn(new SortColumn(new Column("IPV6_DETAILS", "IPV6_ADDRESS"), true));
		LinkedHashMap records = getRecords(query, new String[] {"ipv6-address", "status", "mac-address", "last-modified-time"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			record.put("last-modified-time", getCorrectDate("" + record.get("last-modified-time")));
			updateEmptyFields(record, new String[] {"dnsname", "dns-to-ip", "dns-status", "vendor-name", "alias-name", "created-time"});
		}
		return records;
	}

	/** When each IPv6 address was seen with which MAC address: the IPv6HistoryReport rows. */
	public LinkedHashMap getIPV6History(HttpServletRequest request)
	{
		SelectQuery query = select("IPV6_HISTORY", new String[] {"IPV6_HISTORY.SEEN_TIME", "IPV6_HISTORY.IPV6_ADDRESS", "IPV6_HISTORY.MACADDRESS"});
		String address = request.getParameter("ipAddress");
		if (isNotNull(address))
		{
			query.setCriteria(new Criteria(new Column("IPV6_HISTORY", "IPV6_ADDRESS"), address.trim(), 0));
		}
		query.addSortColumn(new SortColumn(new Column("IPV6_HISTORY", "SEEN_TIME"), false));
		LinkedHashMap records = getRecords(query, new String[] {"created-time", "ip-address", "mac-address"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			record.put("created-time", getCorrectDate("" + record.get("created-time")));
			updateEmptyFields(record, new String[] {"ip-to-dns", "status", "changes-in"});
		}
		return records;
	}

	/** The scopes of a DHCP server (of "scopeId" only when given): the DHCPScopeReport rows. */
	public LinkedHashMap getDHCPScopesDetails(String dhcpServerId, String scopeId)
	{
		SelectQuery query = select("DHCPScopes", new String[] {"DHCPScopes.ScopeAddress", "DHCPScopes.ScopeName", "DHCPScopes.ScopeSize", "DHCPScopes.LeasedIPs", "DHCPScopes.ReservedIPs",
				"DHCPScopes.ScopeSize", "DHCPScopes.ScopeState", "DHCPScopes.ScopeComments"});
		Criteria criteria = null;
		if (isNotNull(dhcpServerId) && CommonUtil.isNumber(dhcpServerId.trim()))
		{
			criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), Long.valueOf(dhcpServerId.trim()), 0);
		}
		if (isNotNull(scopeId) && CommonUtil.isNumber(scopeId.trim()))
		{
			criteria = and(criteria, new Criteria(new Column("DHCPScopes", "DHCPScopeID"), Long.valueOf(scopeId.trim()), 0));
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("DHCPScopes", "StartAddrInLong"), true));
		LinkedHashMap records = getRecords(query, new String[] {"dhcp-scope-address", "dhcp-scope-name", "dhcp-scope-size", "dhcp-scope-leasedips", "dhcp-scope-reservedips",
				"dhcp-scope-usage", "dhcp-scope-state", "dhcp-scope-comments"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			String size = "" + record.get("dhcp-scope-size");
			String leased = "" + record.get("dhcp-scope-leasedips");
			String reserved = "" + record.get("dhcp-scope-reservedips");
			long total = CommonUtil.isNumber(size) ? Long.parseLong(size) : 0;
			long used = (CommonUtil.isNumber(leased) ? Long.parseLong(leased) : 0) + (CommonUtil.isNumber(reserved) ? Long.parseLong(reserved) : 0);
			record.put("dhcp-scope-usage", total > 0 ? (used * 100 / total) + "%" : "0%");
		}
		return records;
	}

	/** The addresses of a DHCP scope of a server: the DHCPIPReport rows ("status" filters the liveness). */
	public LinkedHashMap getDHCPScopeIPDetails(HttpServletRequest request, String dhcpServerId, String dhcpScopeId)
	{
		SelectQuery query = select("DHCPResources", new String[] {"DHCPResources.AddrInLong", "IPResources.MACADDRESS", "IPResources.DNSNAME", "IPResources.STATUS", "DHCPResources.DHCPClientName",
				"DHCPResources.LeaseExpiryDate", "DHCPResources.ISRESERVED", "DHCPResources.DHCPClientOwner", "DHCPResources.DHCPClientComment"});
		query.addJoin(new Join("DHCPResources", "DHCPScopes", new String[] {"DHCPScopeID"}, new String[] {"DHCPScopeID"}, Join.INNER_JOIN));
		query.addJoin(new Join("DHCPResources", "IPResources", new String[] {"AddrInLong"}, new String[] {"ADDRINLONG"}, Join.LEFT_JOIN));
		Criteria criteria = null;
		if (isNotNull(dhcpServerId) && CommonUtil.isNumber(dhcpServerId.trim()))
		{
			criteria = new Criteria(new Column("DHCPScopes", "DHCPServerID"), Long.valueOf(dhcpServerId.trim()), 0);
		}
		if (isNotNull(dhcpScopeId) && CommonUtil.isNumber(dhcpScopeId.trim()))
		{
			criteria = and(criteria, new Criteria(new Column("DHCPResources", "DHCPScopeID"), Long.valueOf(dhcpScopeId.trim()), 0));
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("DHCPResources", "AddrInLong"), true));
		LinkedHashMap records = getRecords(query, new String[] {"ip-address", "mac-address", "ip-to-dns", "status", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-reserved-status",
				"dhcp-client-owner", "dhcp-client-comment"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			String address = "" + record.get("ip-address");
			if (CommonUtil.isNumber(address))
			{
				record.put("ip-address", getActualIPAddress(Long.valueOf(address), "ADDRINLONG"));
			}
		}
		return records;
	}

	/** Every subnet with the group it is placed in: the subnetTreeReport rows. */
	public LinkedHashMap subnetWithGroupName()
	{
		SelectQuery query = select("SubNetwork", new String[] {"TreeGroups.GROUPNAME", "SubNetwork.NETWORKADDRESS", "SubNetwork.SUBNETMASKADDRESS", "SubNetwork.SCAN_DETAILS",
				"SubNetwork.SUBNET_NAME", "SubNetwork.PHYSICAL_LOC", "SubNetwork.VLAN_NAME", "SubNetwork.SUBNET_DESC", "SubNetwork.SUBNETDOMAIN", "GroupTaskName.TASK_NAME"});
		query.addJoin(new Join("SubNetwork", "TreeToSubNet", new String[] {"NETID"}, new String[] {"NETID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("TreeToSubNet", "TreeGroups", new String[] {"GID"}, new String[] {"GID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("SubNetwork", "GroupTaskName", new String[] {"TASK_ID"}, new String[] {"TASK_ID"}, Join.LEFT_JOIN));
		query.addSortColumn(new SortColumn(new Column("SubNetwork", "STARTADDRINLONG"), true));
		return getRecords(query, new String[] {"group-name", "subnet-address", "subnet-mask", "scandetails", "subnet-name", "location", "vlan-name", "subnet-description", "ad-domain-name",
				"task-name"});
	}

	/** The DNS lookup status of the addresses of all subnets (label, percentage) as WidgetData; empty when none. */
	public JSONObject getDNSStatusSummary()
	{
		return getSummaryWidget(new IPAMAPIWidgetUtil().getDNSStatusWidgetv2(null, null, null));
	}

	/** The addresses of all subnets in and not in Active Directory (label, percentage, count) as WidgetData; empty when none. */
	public JSONObject getADStatusSummary()
	{
		return getSummaryWidget(new IPAMAPIWidgetUtil().getADStatusWidgetv2(null, null, null));
	}

	/** The addresses per NIC vendor type as WidgetData; empty when none. */
	public JSONObject getNictypeSummary()
	{
		return getSummaryWidget(new IPAMAPIWidgetUtil().getNicTypeWidgetv2(null, null));
	}

	/** The addresses of all subnets used, transient, available and not scanned (label, percentage, count) as WidgetData; empty when none. */
	public JSONObject getIPAvailabilitySummary()
	{
		JSONArray rows = new JSONArray();
		try
		{
			SelectQuery query = IPAMAPIGetQuery.getIPAMSummarySelectQuery(null, null);
			new com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil().addIPAMSummaryJoin(query);
			TableModel tm = SQLQueryAPI.getAsTableModel(RelationalAPI.getInstance().getSelectSQL(query), null);
			if (tm.getRowCount() > 0 && tm.getValueAt(0, 1) != null)
			{
				String total = "" + tm.getValueAt(0, 1);
				// columns of the summary query: 1 TOTAL, 2 USED, 3 AVAILABLE, 4 TRANSIENT, 5 NOTSCAN
				int[] columns = {2, 4, 3, 5};
				String[] labels = {"opu.views.USED", "opu.views.TRANSIENT", "opu.views.AVAILABLE", "opu.views.NOT_SCANNED"};
				for (int i = 0; i < columns.length; i++)
				{
					String count = tm.getValueAt(0, columns[i]) == null ? "0" : "" + tm.getValueAt(0, columns[i]);
					JSONArray row = new JSONArray();
					row.put(I18nUtil.getMsg(labels[i]));
					row.put(IPAMAPIWidgetUtil.getPercentage(count, total));
					row.put(count);
					rows.put(row);
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception occured in getIPAvailabilitySummary() in IPAMAPIUtil.java ==>{0} ", ex);
		}
		return getSummaryWidget(rows);
	}

	/** The addresses with an SNMP agent per device type of their OS (OIDData TYPE; type, count) as WidgetData; empty when none. */
	public JSONObject getOStypeSummary()
	{
		JSONArray rows = new JSONArray();
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("IPResources"));
			query.addJoin(new Join("IPResources", "SNMPResources", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN));
			query.addJoin(new Join("SNMPResources", "OIDData", new String[] {"SYSOID"}, new String[] {"OID"}, Join.INNER_JOIN));
			Column type = new Column("OIDData", "TYPE");
			query.addSelectColumn(type);
			query.addSelectColumn(new Column("IPResources", "RESOURCEID").count());
			List groupBy = new ArrayList();
			groupBy.add(type);
			query.setGroupByClause(new GroupByClause(groupBy));
			query.addSortColumn(new SortColumn(new Column("OIDData", "TYPE"), true));
			TableModel tm = SQLQueryAPI.getAsTableModel(RelationalAPI.getInstance().getSelectSQL(query), null);
			for (int i = 0; i < tm.getRowCount(); i++)
			{
				JSONArray row = new JSONArray();
				row.put(isNotNull(tm.getValueAt(i, 0)) ? "" + tm.getValueAt(i, 0) : I18nUtil.getMsg("opu.common.Unknown"));
				row.put("" + tm.getValueAt(i, 1));
				rows.put(row);
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Exception occured in getOStypeSummary() in IPAMAPIUtil.java ==>{0} ", ex);
		}
		return getSummaryWidget(rows);
	}

	/** The rows as the WidgetData of a summary widget; an empty object when there are none. */
	private static JSONObject getSummaryWidget(JSONArray rows)
	{
		JSONObject widget = new JSONObject();
		if (rows != null && rows.length() > 0)
		{
			widget.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"), rows);
		}
		return widget;
	}
}
