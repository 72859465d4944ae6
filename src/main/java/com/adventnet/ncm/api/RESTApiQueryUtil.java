package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.NCMSnmpUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.NipperReportViewController;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

/**
 * Queries and conversions shared by the module's REST API handlers, tasks and reports.
 */
public class RESTApiQueryUtil
{
	private static final Logger LOGGER = Logger.getLogger(RESTApiQueryUtil.class.getName());

	private static final Pattern TEMPLATE_VARIABLE = Pattern.compile("\\$\\{?([A-Za-z_][A-Za-z0-9_]*)\\}?");

	private static RESTApiQueryUtil instance = null;

	private RESTApiQueryUtil()
	{
	}

	public static synchronized RESTApiQueryUtil getInstance()
	{
		if(instance == null)
		{
			instance = new RESTApiQueryUtil();
		}
		return instance;
	}

	private static Persistence persistence()
	{
		return NCMLookupUtil.getInstance().getPersistence();
	}

	// ------------------------------------------------------------------ conversions

	/**
	 * The parts of a value as a list: a comma-separated string, an array (of objects or
	 * primitives), a JSON array or a collection; one other value becomes a one-element list.
	 */
	private static List<Object> toList(Object value)
	{
		List<Object> list = new ArrayList<>();
		if(value == null)
		{
			return list;
		}
		if(value instanceof String)
		{
			for(String part : ((String) value).split(","))
			{
				if(!part.trim().isEmpty())
				{
					list.add(part.trim());
				}
			}
		}
		else if(value.getClass().isArray())
		{
			for(int i = 0; i < Array.getLength(value); i++)
			{
				list.add(Array.get(value, i));
			}
		}
		else if(value instanceof JSONArray)
		{
			JSONArray arr = (JSONArray) value;
			for(int i = 0; i < arr.length(); i++)
			{
				list.add(arr.get(i));
			}
		}
		else if(value instanceof Collection)
		{
			list.addAll((Collection) value);
		}
		else
		{
			list.add(value);
		}
		return list;
	}

	private static Long toLong(Object value)
	{
		return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value).trim());
	}

	/**
	 * "a, b,c" gives {"a", "b", "c"}; arrays, JSON arrays and collections give their elements as text.
	 */
	public String[] getAsStringArray(Object value)
	{
		List<Object> list = toList(value);
		String[] result = new String[list.size()];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = String.valueOf(list.get(i)).trim();
		}
		return result;
	}

	public String getCommaSepString(Object[] values)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; values != null && i < values.length; i++)
		{
			if(i > 0)
			{
				sb.append(",");
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public List getAsList(Object values)
	{
		return toList(values);
	}

	public Long[] getAsLongArr(Object values)
	{
		return getAsLongArray(values);
	}

	public long[] getAslongArray(Object values)
	{
		List<Object> list = toList(values);
		long[] result = new long[list.size()];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = toLong(list.get(i));
		}
		return result;
	}

	public Long[] getAsLongArray(Object values)
	{
		List<Object> list = toList(values);
		Long[] result = new Long[list.size()];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = toLong(list.get(i));
		}
		return result;
	}

	public Long[] getLongArray(Object values)
	{
		return getAsLongArray(values);
	}

	public Long[] getAsArray(String[] values)
	{
		return getAsLongArray(values);
	}

	/**
	 * Doubles single quotes and escapes backslashes, for a value put into SQL text.
	 */
	public static String getEscapedString(String value)
	{
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

	public Date getDateBeforeorAfterNDays(Date date, int days)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	/**
	 * The value of the key in the first map of the list, or null.
	 */
	public Object getObjDatafromList(List list, String key)
	{
		if(list == null || list.isEmpty() || !(list.get(0) instanceof Map))
		{
			return null;
		}
		return ((Map) list.get(0)).get(key);
	}

	/**
	 * The value a LIKE-type criterion compares with: the wildcards of LIKE/NOT_LIKE (anywhere) and
	 * ENDS_WITH (at the start) are added; STARTS_WITH and CONTAINS add their own. With escape, "*"
	 * in the value is matched as itself.
	 */
	public Object getUpdatedValue(String value, String condition, boolean escape)
	{
		String v = value == null ? "" : value;
		if(escape)
		{
			v = v.replace("*", "\\*");
		}
		if(condition.equalsIgnoreCase("LIKE") || condition.equalsIgnoreCase("NOT_LIKE"))
		{
			return "*" + v + "*";
		}
		if(condition.equalsIgnoreCase("ENDS_WITH"))
		{
			return "*" + v;
		}
		return v;
	}

	/**
	 * The entries of an id-to-name map as a list of {idKey: id, nameKey: name}, ordered by name
	 * (case ignored).
	 */
	public static ArrayList sortByNameString(Map map, String idKey, String nameKey)
	{
		ArrayList list = new ArrayList();
		for(Object key : map.keySet())
		{
			HashMap entry = new HashMap();
			entry.put(idKey, key);
			entry.put(nameKey, map.get(key));
			list.add(entry);
		}
		list.sort(Comparator.comparing(e -> String.valueOf(((Map) e).get(nameKey)), String.CASE_INSENSITIVE_ORDER));
		return list;
	}

	/**
	 * The id-to-name map ordered by name (case ignored).
	 */
	public static LinkedHashMap sortByHostName(Map map)
	{
		List<Map.Entry> entries = new ArrayList<>(map.entrySet());
		entries.sort(Comparator.comparing(e -> String.valueOf(e.getValue()), String.CASE_INSENSITIVE_ORDER));
		LinkedHashMap sorted = new LinkedHashMap();
		for(Map.Entry e : entries)
		{
			sorted.put(e.getKey(), e.getValue());
		}
		return sorted;
	}

	/**
	 * The maps ordered by the number under the key; maps without one come last.
	 */
	public ArrayList sortByIntgerComparator(List list, String key, boolean ascending)
	{
		ArrayList sorted = new ArrayList(list);
		Comparator<Object> cmp = Comparator.comparing(m -> {
			Object v = ((Map) m).get(key);
			return v == null ? Long.MAX_VALUE : toLong(v);
		});
		sorted.sort(ascending ? cmp : cmp.reversed());
		return sorted;
	}

	/**
	 * The maps ordered by the text under the key (case ignored).
	 */
	public ArrayList sortByStringComparator(List list, String key, boolean ascending)
	{
		ArrayList sorted = new ArrayList(list);
		Comparator<Object> cmp = Comparator.comparing(m -> String.valueOf(((Map) m).get(key)), String.CASE_INSENSITIVE_ORDER);
		sorted.sort(ascending ? cmp : cmp.reversed());
		return sorted;
	}

	public void closeResultSet(ResultSet rs)
	{
		NCMServerUtil.closeResultSet(rs);
	}

	public void closePreparedStatement(PreparedStatement stmt)
	{
		NCMServerUtil.closeStatement(stmt);
	}

	// ------------------------------------------------------------------ devices and groups

	/**
	 * The saved device query of a device group, selecting the NCMResource columns.
	 */
	public SelectQuery getDeviceSubGroupSelectQuery(long selectQueryId)
	{
		SelectQuery sq;
		try
		{
			sq = QueryUtil.getSelectQuery(selectQueryId);
		}
		catch(Exception e)
		{
			throw new IllegalStateException("Saved query " + selectQueryId + " cannot be read", e);
		}
		sq.addSelectColumn(new Column("NCMResource", "*"));
		return sq;
	}

	/**
	 * Adds "the device is managed" (NCMManagedStateHolder.MANAGED) to the criteria; the query must
	 * join NCMManagedStateHolder.
	 */
	public Criteria setManagedCriteriaTrue(Criteria criteria)
	{
		Criteria managed = new Criteria(new Column("NCMManagedStateHolder", "MANAGED"), Boolean.TRUE, QueryConstants.EQUAL);
		return criteria == null ? managed : criteria.and(managed);
	}

	/**
	 * Joins NCMResource to its managed state (join type 1 left, 2 inner, any other value left);
	 * with onlyManaged, only managed devices remain. Selects nothing: callers group and count.
	 */
	public SelectQuery setManagedStateHolderJoin(SelectQuery sq, int joinType, boolean onlyManaged)
	{
		sq.addJoin(new Join("NCMResource", "NCMManagedStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, joinType == Join.INNER_JOIN ? Join.INNER_JOIN : Join.LEFT_JOIN));
		if(onlyManaged)
		{
			sq.setCriteria(setManagedCriteriaTrue(sq.getCriteria()));
		}
		return sq;
	}

	/**
	 * The devices of the group the login may see.
	 */
	public List getAssociatedResourceIdsForUser(Long deviceGroupId, Long loginId) throws Exception
	{
		return toList(ComplianceUtil.getInstance().getResourcesForDeviceGroup(deviceGroupId, loginId));
	}

	/**
	 * Sets what the login may reach in configuration management: the restrictions named in
	 * privileges (ncmRestricted; "Administrator" there means unrestricted, a role name the role the
	 * account has already) are granted to its account, and its devices (NCMUserDevicesInfo) become those of
	 * deviceIds, or of the device groups of groupIds when isGroup (both comma-separated); with
	 * neither it is not limited to some devices.
	 */
	public void updateDevicesForUser(Long loginId, boolean isGroup, String groupIds, String deviceIds, ArrayList privileges, String userName, String ipAddress) throws Exception
	{
		DataObject accountDO = DataAccess.get("AaaAccount", new Criteria(new Column("AaaAccount", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
		Object accountId = accountDO.isEmpty() ? null : accountDO.getFirstValue("AaaAccount", "ACCOUNT_ID");
		if(accountId != null && privileges != null)
		{
			DataObject roles = new WritableDataObject();
			for(Object privilege : privileges)
			{
				if(!com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil.RESTRICTION_PERMISSIONS.contains(String.valueOf(privilege)))
				{
					continue;
				}
				Long roleId = com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil.getRoleOrPermissionId(String.valueOf(privilege));
				Criteria granted = new Criteria(new Column("AaaAuthorizedRole", "ACCOUNT_ID"), accountId, QueryConstants.EQUAL).and(new Criteria(new Column("AaaAuthorizedRole", "ROLE_ID"), roleId, QueryConstants.EQUAL));
				if(roleId != null && DataAccess.get("AaaAuthorizedRole", granted).isEmpty())
				{
					Row role = new Row("AaaAuthorizedRole");
					role.set("ACCOUNT_ID", accountId);
					role.set("ROLE_ID", roleId);
					roles.addRow(role);
				}
			}
			DataAccess.add(roles);
		}
		DataAccess.delete("NCMUserDevicesInfo", new Criteria(new Column("NCMUserDevicesInfo", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
		List<Long> resources = new ArrayList<Long>();
		String ids = isGroup ? groupIds : deviceIds;
		if(ids == null || ids.trim().isEmpty())
		{
			LOGGER.log(Level.INFO, "All devices for the login {0} ({1}, from {2})", new Object[]{loginId, userName, ipAddress});
			return;
		}
		for(String id : ids.split(","))
		{
			Long value = Long.valueOf(id.trim());
			if(isGroup)
			{
				for(Object resource : getAssociatedResourceIdsForUser(value, loginId))
				{
					resources.add(Long.valueOf(String.valueOf(resource)));
				}
			}
			else
			{
				resources.add(value);
			}
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "*"));
		sq.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), resources.toArray(new Long[0]), QueryConstants.IN));
		DataObject scope = new WritableDataObject();
		Row query = QueryUtil.addSelectQueryIntoDO(sq, scope);
		Row userDevices = new Row("NCMUserDevicesInfo");
		userDevices.set("LOGIN_ID", loginId);
		userDevices.set("QUERY_ID", query.get("QUERYID"));
		scope.addRow(userDevices);
		DataAccess.add(scope);
		LOGGER.log(Level.INFO, "{0} devices for the login {1} ({2}, from {3})", new Object[]{resources.size(), loginId, userName, ipAddress});
	}

	public String getHostNameForResourceID(Long resourceId)
	{
		try
		{
			DataObject dobj = DataAccess.get("NCMResource", new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			return dobj.isEmpty() ? null : (String) dobj.getFirstValue("NCMResource", "RESOURCENAME");
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the name of resource " + resourceId, e);
			return null;
		}
	}

	/**
	 * The address the device is managed at (NCMResource.ADDRESS).
	 */
	public String ipAddrforResId(Long resourceId) throws DataAccessException
	{
		DataObject dobj = DataAccess.get("NCMResource", new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		return dobj.isEmpty() ? null : (String) dobj.getFirstValue("NCMResource", "ADDRESS");
	}

	public Long getResourceFromIP(String ipAddress)
	{
		return getResourceFromIP(ipAddress, null);
	}

	/**
	 * The device managed at the address, or the default when none is.
	 */
	public Long getResourceFromIP(String ipAddress, Long defaultValue)
	{
		try
		{
			DataObject dobj = DataAccess.get("NCMResource", new Criteria(new Column("NCMResource", "ADDRESS"), ipAddress, QueryConstants.EQUAL));
			if(!dobj.isEmpty())
			{
				return (Long) dobj.getFirstValue("NCMResource", "RESOURCEID");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to find the resource of " + ipAddress, e);
		}
		return defaultValue;
	}

	/**
	 * Address to device id for the addresses that are devices of the module.
	 */
	public HashMap<String, Long> getIpMappedRsidFromIpArr(String[] ipAddresses) throws Exception
	{
		HashMap<String, Long> map = new HashMap<>();
		DataObject dobj = DataAccess.get("NCMResource", new Criteria(new Column("NCMResource", "ADDRESS"), ipAddresses, QueryConstants.IN));
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			map.put((String) row.get("ADDRESS"), (Long) row.get("RESOURCEID"));
		}
		return map;
	}

	/**
	 * True when the address is a device of the module and that device is managed.
	 */
	public boolean isIpManagedInNCM(String ipAddress)
	{
		Long resourceId = getResourceFromIP(ipAddress, null);
		if(resourceId == null)
		{
			return false;
		}
		try
		{
			DataObject dobj = DataAccess.get("NCMManagedStateHolder", new Criteria(new Column("NCMManagedStateHolder", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			return dobj.isEmpty() || !Boolean.FALSE.equals(dobj.getFirstValue("NCMManagedStateHolder", "MANAGED"));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the managed state of " + ipAddress, e);
			return false;
		}
	}

	/**
	 * Gives the monitored device moName (else the one at ipAddress) the monitors of its device
	 * template when it has no poll yet, so that a device the module added is monitored too.
	 */
	public void addPollToOPM(String ipAddress, String moName)
	{
		try
		{
			com.adventnet.nms.topodb.TopoAPI topoAPI = (com.adventnet.nms.topodb.TopoAPI) NmsUtil.getAPI("TopoAPI");
			com.adventnet.nms.topodb.ManagedObject mo = moName != null ? topoAPI.getByName(moName) : null;
			if(mo == null && ipAddress != null)
			{
				mo = topoAPI.getByName(ipAddress);
			}
			if(mo == null)
			{
				LOGGER.log(Level.INFO, "addPollToOPM :: {0} is not monitored", ipAddress);
				return;
			}
			long polls = 0;
			try(java.sql.Connection con = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM PolledData WHERE AGENT = ?"))
			{
				ps.setString(1, mo.getName());
				try(ResultSet rs = ps.executeQuery())
				{
					polls = rs.next() ? rs.getLong(1) : 0;
				}
			}
			if(polls == 0)
			{
				com.adventnet.me.opmanager.server.util.OIDDataUtil.getInstance().addPoll(mo);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "addPollToOPM :: monitors not added to " + moName + " (" + ipAddress + ")", e);
		}
	}

	/**
	 * The device categories whose devices the module takes over from discovery (the
	 * "ncm.allowed.categories" setting, comma-separated; by default routers, switches, firewalls,
	 * load balancers, wireless controllers and access points).
	 */
	public boolean isNcmAllowedCategory(String category)
	{
		if(category == null)
		{
			return false;
		}
		String allowed = com.adventnet.ncm.util.SystemProperties.getInstance().get("ncm.allowed.categories", "Router,Switch,Firewall,LoadBalancer,WirelessController,WLC,AccessPoint");
		for(String c : allowed.split(","))
		{
			if(c.trim().equalsIgnoreCase(category))
			{
				return true;
			}
		}
		return false;
	}

	public long getTotalDeviceCount() throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		return persistence().get(sq).size("NCMResource");
	}

	/**
	 * The device's personality (device type) name; the user id is that of the caller and does
	 * not change the answer.
	 */
	public String getResourcePersonality(Long resourceId, Long userId)
	{
		return NCMServerUtil.getPersonality(resourceId);
	}

	/**
	 * A query of the device's protocols (NCMResource, NCMResourcesProtocol, NCMProtocolCombination
	 * with its DISPLAYNAME), its credential validity (NCMCredentialValidity.VALIDITY) and managed
	 * state (NCMManagedStateHolder.MANAGED).
	 */
	public SelectQuery getProtocolDetailsForResource(Long resourceId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMProtocolCombination", "DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMCredentialValidity", "VALIDITY"));
		sq.addSelectColumn(new Column("NCMManagedStateHolder", "MANAGED"));
		sq.addJoin(new Join("NCMResource", "NCMResourcesProtocol", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[]{"DEVICEPROTOCOLID"}, new String[]{"DEVICEPROTOCOLID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResource", "NCMCredentialValidity", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResource", "NCMManagedStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		return sq;
	}

	// ------------------------------------------------------------------ tags

	/**
	 * Links the object to the tag (a row of the tag table with TAG_ID and the object column) and
	 * returns {"isSuccess", "DataObject" (the added rows)}.
	 */
	public Map addTagtoObject(Long tagId, Long objectId, String tableName, String objectColumn)
	{
		HashMap result = new HashMap();
		if (tagId == null)
		{
			// no tag chosen: nothing to link
			result.put("isSuccess", false);
			return result;
		}
		try
		{
			DataObject dobj = new WritableDataObject();
			Row row = new Row(tableName);
			row.set("TAG_ID", tagId);
			row.set(objectColumn, objectId);
			dobj.addRow(row);
			result.put("DataObject", persistence().add(dobj));
			result.put("isSuccess", true);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to tag " + objectColumn + " " + objectId, e);
			result.put("isSuccess", false);
		}
		return result;
	}

	/**
	 * {"tagId": the object's tag, or null}.
	 */
	public Map getTagDetailsforObject(Long objectId, String tableName, String tagColumn, String objectColumn) throws Exception
	{
		HashMap result = new HashMap();
		DataObject dobj = DataAccess.get(tableName, new Criteria(new Column(tableName, objectColumn), objectId, QueryConstants.EQUAL));
		result.put("tagId", dobj.isEmpty() ? null : dobj.getFirstValue(tableName, tagColumn));
		return result;
	}

	/**
	 * The tag the login is bound to (NCMTagUserMapping), or null.
	 */
	public Long getTagIdforUser(Long loginId)
	{
		try
		{
			DataObject dobj = DataAccess.get("NCMTagUserMapping", new Criteria(new Column("NCMTagUserMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
			return dobj.isEmpty() ? null : (Long) dobj.getFirstValue("NCMTagUserMapping", "TAG_ID");
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the tag of login " + loginId, e);
			return null;
		}
	}

	/**
	 * Object id to its tag, for the objects that have one.
	 */
	public Map getTagListforObjects(List objectIds, String tableName, String tagColumn, String objectColumn)
	{
		HashMap map = new HashMap();
		if(objectIds == null || objectIds.isEmpty())
		{
			return map;
		}
		try
		{
			DataObject dobj = DataAccess.get(tableName, new Criteria(new Column(tableName, objectColumn), objectIds.toArray(), QueryConstants.IN));
			Iterator itr = dobj.getRows(tableName);
			while(itr.hasNext())
			{
				Row row = (Row) itr.next();
				map.put(row.get(objectColumn), row.get(tagColumn));
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the tags of " + tableName, e);
		}
		return map;
	}

	// ------------------------------------------------------------------ SNMP profiles

	/**
	 * The SNMP credential profile of the device (its name, "Snmp_..."), or null.
	 */
	public String getAssociatedSNMPProfile(Long resourceId)
	{
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceToSNMPMapping"));
			sq.addSelectColumn(new Column("NCMDeviceToSNMPMapping", "*"));
			sq.addSelectColumn(new Column("NCMCredentialProfile", "*"));
			sq.addJoin(new Join("NCMDeviceToSNMPMapping", "NCMCredentialProfile", new String[]{"PROFILEID"}, new String[]{"PROFILEID"}, Join.INNER_JOIN));
			sq.setCriteria(new Criteria(new Column("NCMDeviceToSNMPMapping", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			DataObject dobj = persistence().get(sq);
			return dobj.isEmpty() ? null : (String) dobj.getFirstValue("NCMCredentialProfile", "PROFILENAME");
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the SNMP profile of resource " + resourceId, e);
			return null;
		}
	}

	/**
	 * The settings of the SNMP profile named "Snmp_" + name (VER_TYPE, community, port, timeout,
	 * retries, and for v3 UserName, AuthProtocol, ...).
	 */
	public HashMap<String, String> getCredentialMapFromSNMPProfile(String profileName)
	{
		HashMap<String, String> map = new HashMap<>();
		long profileId = getSNMPProfileIDFromName("Snmp_" + profileName);
		if(profileId == -1L)
		{
			return map;
		}
		try
		{
			DataObject dobj = DataAccess.get("NCMCredentialProfileValues", new Criteria(new Column("NCMCredentialProfileValues", "PROFILEID"), profileId, QueryConstants.EQUAL));
			Iterator itr = dobj.getRows("NCMCredentialProfileValues");
			while(itr.hasNext())
			{
				Row row = (Row) itr.next();
				map.put((String) row.get("CREDENTIAL_NAME"), (String) row.get("CREDENTIAL_VALUE"));
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read SNMP profile " + profileName, e);
		}
		return map;
	}

	/**
	 * The id of the credential profile (NCMCredentialProfile) with the name, or -1.
	 */
	public long getSNMPProfileIDFromName(String profileName)
	{
		try
		{
			DataObject dobj = DataAccess.get("NCMCredentialProfile", new Criteria(new Column("NCMCredentialProfile", "PROFILENAME"), profileName, QueryConstants.EQUAL));
			return dobj.isEmpty() ? -1L : (Long) dobj.getFirstValue("NCMCredentialProfile", "PROFILEID");
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read SNMP profile " + profileName, e);
			return -1L;
		}
	}

	/**
	 * Maps the devices to the SNMP profile, replacing their earlier profile.
	 */
	public void updateDeviceSNMPMapping(long[] resourceIds, long profileId) throws Exception
	{
		Long[] ids = getAsLongArray(resourceIds);
		Persistence persistence = persistence();
		persistence.delete(new Criteria(new Column("NCMDeviceToSNMPMapping", "RESOURCEID"), ids, QueryConstants.IN));
		DataObject dobj = persistence.constructDataObject();
		for(Long id : ids)
		{
			Row row = new Row("NCMDeviceToSNMPMapping");
			row.set("RESOURCEID", id);
			row.set("PROFILEID", profileId);
			dobj.addRow(row);
		}
		if(!dobj.isEmpty())
		{
			persistence.add(dobj);
		}
	}

	/**
	 * The devices that have an SNMP profile.
	 */
	public long[] getDevicesWithAssociatedSNMPProfile() throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceToSNMPMapping"));
		sq.addSelectColumn(new Column("NCMDeviceToSNMPMapping", "*"));
		DataObject dobj = persistence().get(sq);
		List<Object> ids = new ArrayList<>();
		Iterator itr = dobj.getRows("NCMDeviceToSNMPMapping");
		while(itr.hasNext())
		{
			ids.add(((Row) itr.next()).get("RESOURCEID"));
		}
		return getAslongArray(ids);
	}

	/**
	 * Reads the device's sysObjectID over SNMP with the profile's settings and stores it
	 * (NCMDeviceSysoidMapping); false when the device does not answer.
	 */
	public boolean updateDeviceSysOIDMapping(Long resourceId, String hostname, HashMap<String, String> credentials) throws Exception
	{
		if(credentials == null || credentials.isEmpty())
		{
			return false;
		}
		NCMSnmpTarget target = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
		try
		{
			NCMSnmpUtil snmpUtil = NCMSnmpUtil.getInstance();
			int port = Integer.parseInt(credentials.getOrDefault("port", "161"));
			int timeout = Integer.parseInt(credentials.getOrDefault("timeout", "5"));
			int retries = Integer.parseInt(credentials.getOrDefault("retries", "1"));
			if("3".equals(credentials.get("VER_TYPE")))
			{
				snmpUtil.initSnmpV3Target(target, hostname, port, timeout, retries, credentials);
			}
			else
			{
				snmpUtil.initSnmpV1Target(target, hostname, port, credentials.get("community"), timeout, retries);
			}
			String[] values = snmpUtil.getSysObjIdAndDesc(target);
			if(values == null || values.length < 2 || values[1] == null || values[1].isEmpty())
			{
				return false;
			}
			Persistence persistence = persistence();
			persistence.delete(new Criteria(new Column("NCMDeviceSysoidMapping", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			DataObject dobj = persistence.constructDataObject();
			Row row = new Row("NCMDeviceSysoidMapping");
			row.set("RESOURCEID", resourceId);
			row.set("SYSOID", values[1]);
			dobj.addRow(row);
			persistence.add(dobj);
			return true;
		}
		finally
		{
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
	}

	// ------------------------------------------------------------------ configurations

	/**
	 * The stored versions of the device's running and/or startup configuration, latest first:
	 * maps of versionId, versionNo, fileType and timestamp.
	 */
	public List getAllConfigs(Long resourceId, boolean running, boolean startup) throws Exception
	{
		List<String> types = new ArrayList<>();
		if(running)
		{
			types.add("Running");
		}
		if(startup)
		{
			types.add("Startup");
		}
		List result = new ArrayList();
		if(types.isEmpty())
		{
			return result;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
		sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
		sq.addSelectColumn(new Column("NCMConfigFile", "*"));
		sq.addSelectColumn(new Column("NCMConfigFileVersion", "*"));
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
		sq.addSelectColumn(new Column("NCMVersion", "TIMESTAMP"));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMConfigFile", "NCMConfigFileVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMVersion", new String[]{"VERSION_ID"}, new String[]{"VERSION_ID"}, Join.INNER_JOIN));
		Criteria cri = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
		cri = cri.and(new Column("NCMConfigFile", "FILE_TYPE"), types.toArray(), QueryConstants.IN);
		sq.setCriteria(cri);
		sq.addSortColumn(new SortColumn("NCMVersion", "VERSION_ID", false));
		DataObject dobj = persistence().get(sq);
		HashMap<Object, String> fileTypes = new HashMap<>();
		Iterator files = dobj.getRows("NCMConfigFile");
		while(files.hasNext())
		{
			Row f = (Row) files.next();
			fileTypes.put(f.get("FILE_ID"), (String) f.get("FILE_TYPE"));
		}
		HashMap<Object, Object> versionFiles = new HashMap<>();
		Iterator links = dobj.getRows("NCMConfigFileVersion");
		while(links.hasNext())
		{
			Row l = (Row) links.next();
			versionFiles.put(l.get("VERSION_ID"), l.get("FILE_ID"));
		}
		List<Row> versions = new ArrayList<>();
		Iterator itr = dobj.getRows("NCMVersion");
		while(itr.hasNext())
		{
			versions.add((Row) itr.next());
		}
		versions.sort(Comparator.comparing((Row r) -> toLong(r.get("VERSION_ID"))).reversed());
		for(Row v : versions)
		{
			HashMap map = new HashMap();
			map.put("versionId", v.get("VERSION_ID"));
			map.put("versionNo", v.get("VERSION_NO"));
			map.put("timestamp", v.get("TIMESTAMP"));
			map.put("fileType", fileTypes.get(versionFiles.get(v.get("VERSION_ID"))));
			result.add(map);
		}
		return result;
	}

	/**
	 * The text of a stored configuration version ({"Content": text}), or null when it is unknown.
	 */
	public Map getConfigforVersion(long versionId) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMVersion", new Criteria(new Column("NCMVersion", "VERSION_ID"), versionId, QueryConstants.EQUAL));
		if(dobj.isEmpty())
		{
			return null;
		}
		Object contents = dobj.getFirstValue("NCMVersion", "FILE_CONTENTS");
		String text;
		if(contents instanceof byte[])
		{
			text = new String((byte[]) contents, StandardCharsets.UTF_8);
		}
		else if(contents instanceof InputStream)
		{
			text = new String(((InputStream) contents).readAllBytes(), StandardCharsets.UTF_8);
		}
		else
		{
			text = contents == null ? null : String.valueOf(contents);
		}
		HashMap map = new HashMap();
		map.put("Content", text);
		map.put("versionId", versionId);
		return map;
	}

	// ------------------------------------------------------------------ executions and schedules

	/**
	 * A bulk execution of a configlet: operationName, operationType, templateName, invokedBy.
	 */
	public Map getRestApiConfigletDetails(Long bulkExecutionId) throws Exception
	{
		HashMap map = new HashMap();
		DataObject dobj = DataAccess.get("NCMBulkExecution", new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), bulkExecutionId, QueryConstants.EQUAL));
		if(!dobj.isEmpty())
		{
			Row row = dobj.getFirstRow("NCMBulkExecution");
			map.put("operationName", row.get("OPERATION_NAME"));
			map.put("operationType", row.get("OPERATION_TYPE"));
			map.put("templateName", row.get("TEMPLATE_NAME"));
			map.put("invokedBy", row.get("INVOKEDBY"));
		}
		return map;
	}

	/**
	 * The template a script execution ran, or its operation name when it names no template.
	 */
	public String getScriptExecutionTemplateName(Long bulkExecutionId) throws Exception
	{
		Map map = getRestApiConfigletDetails(bulkExecutionId);
		Object name = map.get("templateName") != null ? map.get("templateName") : map.get("operationName");
		return name == null ? "" : String.valueOf(name);
	}

	/**
	 * The outcome (SUCCESS, FAILURE, ...) of the latest earlier run of the same template or
	 * configlet ("templateName" or "operationName" in the map) on the device, from the operation
	 * audit; "" when it never ran.
	 */
	public String getPrevScriptExeStatus(Map details, Long resourceId, String operationType) throws Exception
	{
		Object name = details.get("templateName") != null ? details.get("templateName") : details.get("operationName");
		SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
		sq.addSelectColumn(new Column("NCMOperationAudit", "*"));
		Criteria cri = new Criteria(new Column("NCMOperationAudit", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
		cri = cri.and(new Column("NCMOperationAudit", "OPERATION"), operationType, QueryConstants.EQUAL);
		if(name != null)
		{
			cri = cri.and(new Column("NCMOperationAudit", "MESSAGE"), String.valueOf(name), QueryConstants.CONTAINS);
		}
		sq.setCriteria(cri);
		sq.addSortColumn(new SortColumn("NCMOperationAudit", "EXECUTEDON", false));
		DataObject dobj = persistence().get(sq);
		Row latest = null;
		Iterator itr = dobj.getRows("NCMOperationAudit");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			if(latest == null || String.valueOf(row.get("EXECUTEDON")).compareTo(String.valueOf(latest.get("EXECUTEDON"))) > 0)
			{
				latest = row;
			}
		}
		return latest == null || latest.get("OPERATIONSTATUS") == null ? "" : String.valueOf(latest.get("OPERATIONSTATUS"));
	}

	/**
	 * The mail subject of a scheduled task input (NCMEmailRecipients to NCM_Email_Task_Input), or
	 * null.
	 */
	public String getScheduleSubject(Long instanceId) throws Exception
	{
		DataObject recipients = DataAccess.get("NCMEmailRecipients", new Criteria(new Column("NCMEmailRecipients", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
		if(recipients.isEmpty())
		{
			return null;
		}
		DataObject email = DataAccess.get("NCM_Email_Task_Input", new Criteria(new Column("NCM_Email_Task_Input", "NCM_INPUT_ID"), recipients.getFirstValue("NCMEmailRecipients", "NCM_INPUT_ID"), QueryConstants.EQUAL));
		if(email.isEmpty())
		{
			return null;
		}
		String subject = (String) email.getFirstValue("NCM_Email_Task_Input", "SUBJECT");
		return subject == null || subject.trim().isEmpty() ? null : subject;
	}

	/**
	 * Which of the named device templates already exist (NCMDeviceTemplate.TEMPLATENAME).
	 */
	public ArrayList<String> getListOfExistingDeviceTemplates(Object[] templateNames) throws Exception
	{
		ArrayList<String> names = new ArrayList<>();
		if(templateNames == null || templateNames.length == 0)
		{
			return names;
		}
		DataObject dobj = DataAccess.get("NCMDeviceTemplate", new Criteria(new Column("NCMDeviceTemplate", "TEMPLATENAME"), templateNames, QueryConstants.IN));
		Iterator itr = dobj.getRows("NCMDeviceTemplate");
		while(itr.hasNext())
		{
			names.add((String) ((Row) itr.next()).get("TEMPLATENAME"));
		}
		return names;
	}

	/**
	 * True while the server runs on prepopulated demonstration data (the "ncm.prepopulation"
	 * setting).
	 */
	public boolean isPrepopulation()
	{
		return "true".equalsIgnoreCase(com.adventnet.ncm.util.SystemProperties.getInstance().get("ncm.prepopulation", "false"));
	}

	/**
	 * The details of the configuration template "templateId" (NCMTemplate) ready to run:
	 * templateName, templateType, TEMPLATE_CONTENTS, TEMPLATE_VAR_LIST (its $variables, in
	 * order, each once), BACKUP_BEFORE_TEMPLATE and BACKUP_AFTER_TEMPLATE.
	 */
	public HashMap templatePreRenders(HashMap request) throws Exception
	{
		HashMap details = new HashMap(request);
		Object templateId = request.get("templateId");
		DataObject dobj = DataAccess.get("NCMTemplate", new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"), toLong(templateId), QueryConstants.EQUAL));
		if(dobj.isEmpty())
		{
			throw new com.adventnet.ncm.NCMException("Template " + templateId + " not found");
		}
		Row row = dobj.getFirstRow("NCMTemplate");
		String contents = new String(com.adventnet.ncm.versioning.utils.VersionUtils.toBytes(row.get("TEMPLATE_CONTENTS")), StandardCharsets.UTF_8);
		details.put("templateName", row.get("TEMPLATE_NAME"));
		details.put("templateType", row.get("TEMPLATE_TYPE"));
		details.put("TEMPLATE_CONTENTS", contents);
		LinkedHashSet<String> variables = new LinkedHashSet<>();
		Matcher m = TEMPLATE_VARIABLE.matcher(contents);
		while(m.find())
		{
			variables.add(m.group(1));
		}
		details.put("TEMPLATE_VAR_LIST", new ArrayList<>(variables));
		details.put("BACKUP_BEFORE_TEMPLATE", Boolean.TRUE.equals(row.get("BACKUP_BEFORE_TEMPLATE")));
		details.put("BACKUP_AFTER_TEMPLATE", Boolean.TRUE.equals(row.get("BACKUP_AFTER_TEMPLATE")));
		return details;
	}

	// ------------------------------------------------------------------ criteria, paging, input checks

	/**
	 * The criteria joined with AND; null ones are left out (null when all are null).
	 */
	public static Criteria getCriteria(Criteria first, Criteria second)
	{
		if(first == null)
		{
			return second;
		}
		return second == null ? first : first.and(second);
	}

	public static Criteria getCriteria(Criteria first, Criteria second, Criteria third)
	{
		return getCriteria(getCriteria(first, second), third);
	}

	public List<Long> getAsLongList(String values)
	{
		List<Long> list = new ArrayList<>();
		for(Long l : getAsLongArray(values))
		{
			list.add(l);
		}
		return list;
	}

	/**
	 * {"isSuccess": false, "statusMsg"} when the value holds script or markup that must not be
	 * stored (the event is logged with the message), else {"isSuccess": true}.
	 */
	public HashMap detectXSSVulnerability(String value, String logMessage)
	{
		return detectXSSVulnerability(new String[]{value}, logMessage);
	}

	public HashMap detectXSSVulnerability(String[] values, String logMessage)
	{
		HashMap result = new HashMap();
		for(String value : values)
		{
			if(value != null && com.adventnet.me.opmanager.server.api.APIUtil.getInstance().isParamHasVulnerableContent(value))
			{
				LOGGER.log(Level.SEVERE, logMessage);
				result.put("isSuccess", false);
				result.put("statusMsg", "The input contains content that is not allowed");
				return result;
			}
		}
		result.put("isSuccess", true);
		return result;
	}

	/**
	 * Pages the grid query: counts its rows (distinct values of the id column), works out the
	 * pages, puts "page", "total" and "records" into the result map, limits the query to the
	 * requested page and sorts it by the grid's sort column, else by the default one.
	 */
	public void addPagingContextDetails(SelectQuery sq, Column idColumn, java.sql.Connection conn, JQGridRequestParams jqParams, Map resultMap, Column defaultSortColumn, boolean ascending) throws Exception
	{
		SelectQuery countSq = (SelectQuery) sq.clone();
		for(Column c : new ArrayList<>(countSq.getSelectColumns()))
		{
			countSq.removeSelectColumn(c);
		}
		for(SortColumn c : new ArrayList<>(countSq.getSortColumns()))
		{
			countSq.removeSortColumn(c);
		}
		Column count = ((Column) idColumn.clone()).distinct().count();
		count.setColumnAlias("RECORD_COUNT");
		countSq.addSelectColumn(count);
		int total = 0;
		com.adventnet.ds.query.DataSet ds = null;
		try
		{
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(countSq, conn);
			if(ds.next() && ds.getValue(1) != null)
			{
				total = ((Number) ds.getValue(1)).intValue();
			}
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
		}
		applyPaging(sq, jqParams, resultMap, total, defaultSortColumn, ascending);
	}

	/**
	 * As above, counting the rows of the query's base table.
	 */
	public void addPagingContextDetails(SelectQuery sq, String tableName, JQGridRequestParams jqParams, Map resultMap, Column defaultSortColumn, boolean ascending) throws Exception
	{
		java.sql.Connection conn = null;
		try
		{
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			SelectQuery countSq = (SelectQuery) sq.clone();
			for(Column c : new ArrayList<>(countSq.getSelectColumns()))
			{
				countSq.removeSelectColumn(c);
			}
			for(SortColumn c : new ArrayList<>(countSq.getSortColumns()))
			{
				countSq.removeSortColumn(c);
			}
			Column count = new Column(tableName, "*").count();
			count.setColumnAlias("RECORD_COUNT");
			countSq.addSelectColumn(count);
			int total = 0;
			com.adventnet.ds.query.DataSet ds = null;
			try
			{
				ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(countSq, conn);
				if(ds.next() && ds.getValue(1) != null)
				{
					total = ((Number) ds.getValue(1)).intValue();
				}
			}
			finally
			{
				NCMServerUtil.closeDataSet(ds);
			}
			applyPaging(sq, jqParams, resultMap, total, defaultSortColumn, ascending);
		}
		finally
		{
			NCMServerUtil.closeConnection(conn);
		}
	}

	private void applyPaging(SelectQuery sq, JQGridRequestParams jqParams, Map resultMap, int total, Column defaultSortColumn, boolean ascending)
	{
		PagingContext ctx = jqParams.ctx;
		ctx.processPagingContext(total);
		resultMap.put("page", ctx.pageNumber);
		resultMap.put("total", ctx.totalPages);
		resultMap.put("records", String.valueOf(total));
		sq.setRange(ctx.getRange());
		SortColumn sort = ctx.getSortColumn();
		if(sort == null && defaultSortColumn != null)
		{
			sort = new SortColumn(defaultSortColumn, ascending);
		}
		if(sort != null)
		{
			sq.addSortColumn(sort);
		}
	}

	/**
	 * The device groups of the login ("LoginId" in the map); with SHOW_ONLY_PUBLIC_DEVICE_GROUP
	 * only the global ones. The same groups are put into the map as "DG_INFO", keyed by the group
	 * id as text.
	 */
	public HashMap getAllDeviceGroupsForUser(HashMap map) throws Exception
	{
		Object loginId = map.get("LoginId");
		HashMap groups;
		if(Boolean.TRUE.equals(map.get("SHOW_ONLY_PUBLIC_DEVICE_GROUP")))
		{
			groups = new LinkedHashMap();
			DataObject dobj = DataAccess.get("NCMDeviceGroup", new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), Boolean.TRUE, QueryConstants.EQUAL));
			Iterator itr = dobj.getRows("NCMDeviceGroup");
			while(itr.hasNext())
			{
				Row row = (Row) itr.next();
				groups.put(row.get("DEVICE_GROUP_ID"), row.get("DEVICE_GROUP_NAME"));
			}
		}
		else
		{
			groups = com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(loginId, false);
		}
		HashMap info = new LinkedHashMap();
		for(Object key : groups.keySet())
		{
			info.put(String.valueOf(key), groups.get(key));
		}
		map.put("DG_INFO", info);
		return groups;
	}

	// ------------------------------------------------------------------ inventory

	/**
	 * Adds a discovered device: its address, name (the monitored object's name, else the
	 * address), the device template whose SYSOID matches (NCMDeviceTemplateSysOID) and its managed
	 * state. The result map holds isSuccess, resourceId (also as resourceID), isDuplicateDevice
	 * and, on failure or for a device already present, statusMsg.
	 */
	public Map addDevice(String ipAddress, String userName, String devTemplateSysOID, Map params, boolean manage, String moName)
	{
		HashMap map = new HashMap();
		if(params != null)
		{
			map.putAll(params);
		}
		map.put("IPADDRESS", ipAddress);
		map.put("UserName", userName);
		map.put("SYSOID", devTemplateSysOID);
		map.put("MANAGED", manage);
		map.put("RESOURCENAME", moName);
		return addDevice(map);
	}

	/**
	 * Adds a device from the map: IPADDRESS, RESOURCENAME, DEVICE_BEHAVIOUR (template name) or
	 * SYSOID, SERIES, MODEL, COLUMNNAME1..3 (custom column values), MANAGED and UserName.
	 */
	public Map addDevice(Map details)
	{
		HashMap result = new HashMap();
		String ipAddress = (String) details.get("IPADDRESS");
		try
		{
			if(ipAddress == null || ipAddress.trim().isEmpty())
			{
				throw new com.adventnet.ncm.NCMException("The device address is missing");
			}
			Long existing = getResourceFromIP(ipAddress, null);
			if(existing != null)
			{
				result.put("isSuccess", true);
				result.put("isDuplicateDevice", true);
				result.put("resourceId", existing);
				result.put("resourceID", existing);
				result.put("statusMsg", java.text.MessageFormat.format(NmsUtil.GetString("webclient.api.opmanager.deviceduplicated"), ipAddress));
				return result;
			}
			Persistence persistence = persistence();
			DataObject dobj = persistence.constructDataObject();
			Row resource = new Row("NCMResource");
			Object name = details.get("RESOURCENAME");
			resource.set("RESOURCENAME", name == null || String.valueOf(name).trim().isEmpty() ? ipAddress : String.valueOf(name));
			resource.set("ADDRESS", ipAddress);
			resource.set("SERIES", details.get("SERIES"));
			resource.set("MODEL", details.get("MODEL"));
			dobj.addRow(resource);
			dobj = persistence.add(dobj);
			Long resourceId = (Long) dobj.getFirstValue("NCMResource", "RESOURCEID");

			DataObject related = persistence.constructDataObject();
			Long templateId = getDeviceTemplateId((String) details.get("DEVICE_BEHAVIOUR"), (String) details.get("SYSOID"));
			// a device that no template matches gets the shipped template "Unknown" (vendor Unknown), which the inventory reads
			Row info = new Row("NCMResourcesInfo");
			info.set("RESOURCEID", resourceId);
			info.set("DEVICETEMPLATEID", templateId != null ? templateId : getDeviceTemplateId("Unknown", null));
			related.addRow(info);
			Row state = new Row("NCMManagedStateHolder");
			state.set("RESOURCEID", resourceId);
			state.set("MANAGED", !Boolean.FALSE.equals(details.get("MANAGED")));
			related.addRow(state);
			Row operation = new Row("NCMOperationStateHolder");
			operation.set("RESOURCEID", resourceId);
			related.addRow(operation);
			Row custom = new Row("NCMResourceCustomColumn");
			custom.set("RESOURCEID", resourceId);
			for(int i = 1; i <= 3; i++)
			{
				Object value = details.get("COLUMNNAME" + i);
				custom.set("COLUMNVALUE" + i, value == null ? "" : String.valueOf(value));
			}
			related.addRow(custom);
			persistence.add(related);

			result.put("isSuccess", true);
			result.put("isDuplicateDevice", false);
			result.put("resourceId", resourceId);
			result.put("resourceID", resourceId);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to add device " + ipAddress, e);
			result.put("isSuccess", false);
			result.put("statusMsg", e.getMessage());
		}
		return result;
	}

	private Long getDeviceTemplateId(String templateName, String sysOid) throws Exception
	{
		if(templateName != null && !templateName.trim().isEmpty())
		{
			DataObject dobj = DataAccess.get("NCMDeviceTemplate", new Criteria(new Column("NCMDeviceTemplate", "TEMPLATENAME"), templateName, QueryConstants.EQUAL));
			if(!dobj.isEmpty())
			{
				return (Long) dobj.getFirstValue("NCMDeviceTemplate", "DEVICETEMPLATEID");
			}
		}
		if(sysOid != null && !sysOid.trim().isEmpty())
		{
			DataObject dobj = DataAccess.get("NCMDeviceTemplateSysOID", new Criteria(new Column("NCMDeviceTemplateSysOID", "SYSOID"), sysOid, QueryConstants.EQUAL));
			if(!dobj.isEmpty())
			{
				return (Long) dobj.getFirstValue("NCMDeviceTemplateSysOID", "DEVICETEMPLATEID");
			}
		}
		return null;
	}

	/**
	 * The interfaces of the devices (NCMResourceInterfaceInfo).
	 */
	public SelectQuery getInterfaceListQuery(List resourceIds)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceInterfaceInfo"));
		sq.addSelectColumn(new Column("NCMResourceInterfaceInfo", "*"));
		sq.setCriteria(new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resourceIds == null ? new Object[]{-1L} : resourceIds.toArray(), QueryConstants.IN));
		sq.addSortColumn(new SortColumn("NCMResourceInterfaceInfo", "INTERFACENAME", true));
		return sq;
	}

	/**
	 * The configuration files carrying a version label, with their devices (RESOURCEID); for one
	 * label when given.
	 */
	public SelectQuery associateLabelConfigQuery(Long labelId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileVersionLabel"));
		sq.addSelectColumn(new Column("NCMConfigFileVersionLabel", "FILE_ID"));
		sq.addSelectColumn(new Column("NCMConfigFileVersionLabel", "LABEL_ID"));
		sq.addSelectColumn(new Column("NCMResourceConfigFile", "RESOURCEID"));
		sq.addJoin(new Join("NCMConfigFileVersionLabel", "NCMResourceConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
		if(labelId != null)
		{
			sq.setCriteria(new Criteria(new Column("NCMConfigFileVersionLabel", "LABEL_ID"), labelId, QueryConstants.EQUAL));
		}
		return sq;
	}

	/**
	 * All change-management rules (NCMChangeMgmtRule).
	 */
	public SelectQuery getChangeRulesQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMChangeMgmtRule"));
		sq.addSelectColumn(new Column("NCMChangeMgmtRule", "*"));
		return sq;
	}

	/**
	 * Applies credentials to devices: the protocol combination ("protocolCombinationList", by
	 * display name) becomes the devices' protocols (NCMResourcesProtocol), the SNMP profile
	 * ("SNMP_PROFILELIST") their SNMP profile, and the values of the SSH or Telnet profile
	 * ("SSH_PROFILELIST", "TELNET_PROFILELIST") their credentials for that protocol. The devices
	 * are given as "RESOURCEID_LIST" (comma-separated ids).
	 */
	public void handleCredential(com.adventnet.ncm.client.credential.NCMCredentialRequest request) throws Exception
	{
		Long[] resourceIds = getAsLongArray(request.getParameter("RESOURCEID_LIST"));
		if(resourceIds.length == 0)
		{
			throw new com.adventnet.ncm.NCMException("No devices given");
		}
		Persistence persistence = persistence();
		String combination = request.getParameter("protocolCombinationList");
		if(combination != null)
		{
			DataObject comb = DataAccess.get("NCMProtocolCombination", new Criteria(new Column("NCMProtocolCombination", "DISPLAYNAME"), combination, QueryConstants.EQUAL));
			if(comb.isEmpty())
			{
				throw new com.adventnet.ncm.NCMException("Unknown protocol combination " + combination);
			}
			Object combinationId = comb.getFirstValue("NCMProtocolCombination", "DEVICEPROTOCOLID");
			persistence.delete(new Criteria(new Column("NCMResourcesProtocol", "RESOURCEID"), resourceIds, QueryConstants.IN));
			DataObject protocols = persistence.constructDataObject();
			for(Long id : resourceIds)
			{
				Row row = new Row("NCMResourcesProtocol");
				row.set("RESOURCEID", id);
				row.set("DEVICEPROTOCOLID", combinationId);
				protocols.addRow(row);
			}
			persistence.add(protocols);
		}
		String snmpProfile = request.getParameter("SNMP_PROFILELIST");
		if(snmpProfile != null && !snmpProfile.isEmpty())
		{
			long profileId = getSNMPProfileIDFromName(snmpProfile);
			if(profileId == -1L)
			{
				throw new com.adventnet.ncm.NCMException("Unknown SNMP profile " + snmpProfile);
			}
			updateDeviceSNMPMapping(getAslongArray(resourceIds), profileId);
		}
		for(String protocol : new String[]{"SSH", "TELNET"})
		{
			String profile = request.getParameter(protocol + "_PROFILELIST");
			if(profile == null || profile.isEmpty())
			{
				continue;
			}
			long profileId = getSNMPProfileIDFromName(profile);
			if(profileId == -1L)
			{
				throw new com.adventnet.ncm.NCMException("Unknown credential profile " + profile);
			}
			Long protocolId = NCMServerUtil.getProtocolId(protocol);
			DataObject values = DataAccess.get("NCMCredentialProfileValues", new Criteria(new Column("NCMCredentialProfileValues", "PROFILEID"), profileId, QueryConstants.EQUAL));
			Criteria old = new Criteria(new Column("NCMResourceCredentials", "RESOURCEID"), resourceIds, QueryConstants.IN);
			persistence.delete(old.and(new Column("NCMResourceCredentials", "PROTOCOLID"), protocolId, QueryConstants.EQUAL));
			DataObject credentials = persistence.constructDataObject();
			for(Long id : resourceIds)
			{
				Iterator itr = values.getRows("NCMCredentialProfileValues");
				while(itr.hasNext())
				{
					Row value = (Row) itr.next();
					Row row = new Row("NCMResourceCredentials");
					row.set("RESOURCEID", id);
					row.set("PROTOCOLID", protocolId);
					row.set("CREDENTIAL_NAME", value.get("CREDENTIAL_NAME"));
					row.set("CREDENTIAL_VALUE", value.get("CREDENTIAL_VALUE"));
					credentials.addRow(row);
				}
			}
			if(!credentials.isEmpty())
			{
				persistence.add(credentials);
			}
		}
	}

	// ------------------------------------------------------------------ dashboard

	/**
	 * NCMResource.RESOURCEID in the devices the caller may see (a Long[] value), narrowed to the
	 * device group of the request ("DG_ID") when one is given.
	 */
	public Criteria criteriaReportRes(ApiRequestParams params) throws Exception
	{
		List<Object> ids = new ArrayList<>(com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId).keySet());
		String dgId = params.request == null ? null : params.request.getParameter("DG_ID");
		if(dgId != null && !dgId.trim().isEmpty() && !"-1".equals(dgId.trim()))
		{
			List<Object> inGroup = getAssociatedResourceIdsForUser(Long.valueOf(dgId.trim()), params.csUId);
			ids.retainAll(inGroup);
		}
		Long[] values = getAsLongArray(ids);
		if(values.length == 0)
		{
			values = new Long[]{-1L};
		}
		return new Criteria(new Column("NCMResource", "RESOURCEID"), values, QueryConstants.IN);
	}

	/**
	 * The compliance summary of the devices the user may see (of the device group when
	 * deviceGroupId is above 0), as the dashboard counts it: one map per status with its "label"
	 * (compliant, violation, data not available) and "value" (the number of devices).
	 */
	public List complianceCountforOPM(Long loginId, long deviceGroupId) throws Exception
	{
		List<Object> ids = new ArrayList<>(com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet());
		if(deviceGroupId > 0)
		{
			ids.retainAll(getAssociatedResourceIdsForUser(deviceGroupId, loginId));
		}
		Long[] values = getAsLongArray(ids);
		if(values.length == 0)
		{
			values = new Long[]{-1L};
		}
		Map counts = new com.adventnet.ncm.api.impl.DashboardRESTApiModule().complianceCount(values, loginId);
		org.json.JSONArray data = (org.json.JSONArray) counts.get("Data");
		List summary = new ArrayList();
		for(int i = 0; i < data.length(); i++)
		{
			Map entry = new LinkedHashMap();
			entry.put("label", data.getJSONArray(i).get(0));
			entry.put("value", data.getJSONArray(i).get(1));
			summary.add(entry);
		}
		return summary;
	}

	/**
	 * Devices with their compliance status (NCMResourceCompStatus.COMPLIANCE_STATUS, null when not
	 * checked).
	 */
	public SelectQuery getComplianceDataCount()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMResourceCompStatus", "COMPLIANCE_STATUS"));
		sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResource", "NCMResourceCompStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		return sq;
	}

	/**
	 * The days of a time range as "MMM dd, yyyy", oldest first; the range is the value of the
	 * BETWEEN criteria (two times, as milliseconds, dates or timestamps), else the last seven days.
	 * With counters each day maps to {"Success": 0, "Failure": 0}, else to an empty map.
	 */
	public LinkedHashMap getDateList(Criteria timeCriteria, boolean withCounters)
	{
		long end = System.currentTimeMillis();
		long start = end - 6L * 24 * 60 * 60 * 1000;
		Object value = timeCriteria == null ? null : timeCriteria.getValue();
		if(value != null && value.getClass().isArray() && Array.getLength(value) == 2)
		{
			start = toMillis(Array.get(value, 0));
			end = toMillis(Array.get(value, 1));
		}
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MMM dd, yyyy");
		LinkedHashMap days = new LinkedHashMap();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(start);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		while(cal.getTimeInMillis() <= end)
		{
			HashMap counters = new HashMap();
			if(withCounters)
			{
				counters.put("Success", 0);
				counters.put("Failure", 0);
			}
			days.put(format.format(cal.getTime()), counters);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	private static long toMillis(Object value)
	{
		if(value instanceof Date)
		{
			return ((Date) value).getTime();
		}
		return toLong(value);
	}

	// ------------------------------------------------------------------ custom reports

	/**
	 * Adds the report columns of one table (column to display name), each named by its display
	 * name.
	 */
	public SelectQuery addSelectColumntoSq(SelectQuery query, String tableName, Map columnsNameDisplayMap, List sortedDisplayNames)
	{
		List<Object> columns = new ArrayList<>(columnsNameDisplayMap.keySet());
		columns.sort(Comparator.comparingInt(c -> sortedDisplayNames.indexOf(columnsNameDisplayMap.get(c))));
		for(Object column : columns)
		{
			query.addSelectColumn(new Column(tableName, String.valueOf(column), String.valueOf(columnsNameDisplayMap.get(column))));
		}
		return query;
	}

	/**
	 * All compliance policies: COMPPOLICY_ID, COMPPOLICY_NAME, DESCRIPTION, CONFIG_TYPE.
	 */
	public SelectQuery getCompliancePolicyQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
		sq.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
		sq.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"));
		sq.addSelectColumn(new Column("NCMCompliancePolicy", "DESCRIPTION"));
		sq.addSelectColumn(new Column("NCMCompliancePolicy", "CONFIG_TYPE"));
		sq.addSortColumn(new SortColumn("NCMCompliancePolicy", "COMPPOLICY_NAME", true));
		return sq;
	}

	/**
	 * All compliance rule groups: COMPRULEGROUP_ID, COMPRULEGROUP_NAME, DESCRIPTION.
	 */
	public SelectQuery getComplianceRuleGroupsQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
		sq.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"));
		sq.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"));
		sq.addSelectColumn(new Column("NCMCompRuleGroup", "DESCRIPTION"));
		sq.addSortColumn(new SortColumn("NCMCompRuleGroup", "COMPRULEGROUP_NAME", true));
		return sq;
	}

	/**
	 * All compliance rules: COMPRULE_ID, COMPRULE_NAME, DESCRIPTION.
	 */
	public SelectQuery getComplianceRulesQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMComplianceRule"));
		sq.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
		sq.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
		sq.addSelectColumn(new Column("NCMComplianceRule", "DESCRIPTION"));
		sq.addSortColumn(new SortColumn("NCMComplianceRule", "COMPRULE_NAME", true));
		return sq;
	}

	/**
	 * The device groups tagged with the tag.
	 */
	public Criteria getCriteriaforTagsDeviceGroups(Long tagId)
	{
		return new Criteria(new Column("NCMTagDeviceGroup", "TAG_ID"), tagId, QueryConstants.EQUAL);
	}

	/**
	 * The devices of the saved query the login may see, id to name.
	 */
	public Map getResourceIdsUsingSQForUser(Long queryId, Long loginId) throws Exception
	{
		LinkedHashMap allowed = com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
		LinkedHashMap result = new LinkedHashMap();
		for(Object id : com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(queryId, loginId))
		{
			result.put(id, allowed.get(id));
		}
		return result;
	}

	/**
	 * Completes the "RESOURCEID ?" of the SQL for a list of ids: "= ANY (?)" taking one array
	 * parameter, or for SQL Server "IN (?, ?, ...)" with one parameter per id.
	 */
	public String getPreparedStmtForQuery(String query, int count, boolean isMssql)
	{
		String placeholder;
		if(!isMssql)
		{
			placeholder = "RESOURCEID = ANY (?)";
		}
		else
		{
			StringBuilder sb = new StringBuilder("RESOURCEID IN (");
			for(int i = 0; i < Math.max(count, 1); i++)
			{
				sb.append(i == 0 ? "?" : ", ?");
			}
			placeholder = sb.append(")").toString();
		}
		int index = query.indexOf("RESOURCEID ?");
		return index < 0 ? query : query.substring(0, index) + placeholder + query.substring(index + "RESOURCEID ?".length());
	}

	/**
	 * Sets the ids as the statement's parameters, in order; an empty list sets -1 so the IN list
	 * matches nothing.
	 */
	public void setValues(PreparedStatement st, List values) throws java.sql.SQLException
	{
		if(values == null || values.isEmpty())
		{
			st.setLong(1, -1L);
			return;
		}
		for(int i = 0; i < values.size(); i++)
		{
			st.setLong(i + 1, toLong(values.get(i)));
		}
	}

	/**
	 * The security audit report of the device's running configuration version: the report file
	 * made for this version is reused (its version is kept in a ".version" file beside it), else
	 * the configuration analysis tool makes it anew. Keys isSuccess and statusMsg.
	 */
	public Map getSecurityAuditReport(Long resourceId, Long loginId, Long runVersionId, byte[] fileContents, String resName, String reportHome, String fileName) throws Exception
	{
		File report = new File(reportHome, fileName);
		File stamp = new File(reportHome, fileName + ".version");
		if(report.isFile() && stamp.isFile() && String.valueOf(runVersionId).equals(new String(Files.readAllBytes(stamp.toPath()), StandardCharsets.UTF_8).trim()))
		{
			Map result = new HashMap();
			result.put("isSuccess", true);
			result.put("statusMsg", "");
			return result;
		}
		Map result = runNipper(resourceId, fileContents, report);
		if(Boolean.TRUE.equals(result.get("isSuccess")))
		{
			Files.write(stamp.toPath(), String.valueOf(runVersionId).getBytes(StandardCharsets.UTF_8));
		}
		return result;
	}

	/**
	 * Makes the report (reportType: SecurityAuditReport or ConfigAnalysisReport) of the
	 * configuration with the configuration analysis tool, as
	 * reportHome/&lt;reportType&gt;_For_&lt;resourceId&gt;_&lt;resName&gt;.html. Keys isSuccess
	 * and statusMsg.
	 */
	public Map getNipperGeneratedReport(Long resourceId, String reportHome, String resName, String reportType, byte[] fileContents) throws Exception
	{
		return runNipper(resourceId, fileContents, new File(reportHome, reportType + "_For_" + resourceId + "_" + resName + ".html"));
	}

	/**
	 * Runs the analysis tool (the "ncm.nipper.path" setting, else bin/nipper of the server home)
	 * with the device type option of the device on the configuration, its HTML report going to
	 * the file given.
	 */
	private Map runNipper(Long resourceId, byte[] fileContents, File report) throws Exception
	{
		Map result = new HashMap();
		result.put("isSuccess", false);
		String option = new NipperReportViewController().getDeviceTypeOption(resourceId);
		if(option == null)
		{
			result.put("statusMsg", NmsUtil.GetString("ncm.nipper.report.deviceNotSupported"));
			return result;
		}
		String tool = System.getProperty("ncm.nipper.path", NCMServerUtil.SERVER_HOME + File.separator + "bin" + File.separator + "nipper");
		if(!new File(tool).canExecute())
		{
			result.put("statusMsg", NmsUtil.GetString("ncm.nipper.report.toolNotFound"));
			return result;
		}
		report.getParentFile().mkdirs();
		File config = File.createTempFile("ncm_config_" + resourceId + "_", ".txt");
		try
		{
			Files.write(config.toPath(), fileContents == null ? new byte[0] : fileContents);
			Process process = new ProcessBuilder(tool, option, "--input=" + config.getAbsolutePath(), "--output=" + report.getAbsolutePath())
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if(!process.waitFor(Long.getLong("ncm.nipper.timeout", 120L), TimeUnit.SECONDS))
			{
				process.destroyForcibly();
				result.put("statusMsg", NmsUtil.GetString("ncm.nipper.report.timedOut"));
				return result;
			}
			boolean made = process.exitValue() == 0 && report.isFile();
			result.put("isSuccess", made);
			result.put("statusMsg", made ? "" : NmsUtil.GetString("ncm.nipper.report.failed"));
			return result;
		}
		finally
		{
			config.delete();
		}
	}

	/**
	 * True when the login may not see the device (it is not among the login's devices).
	 */
	public boolean isResourceAccessRestricted(Long resourceId, Long loginId) throws Exception
	{
		return resourceId != null && isResourceAccessRestricted(new Long[]{resourceId}, loginId);
	}

	/**
	 * True when the login may not see one of the devices; no devices is not restricted.
	 */
	public boolean isResourceAccessRestricted(Long[] resourceIds, Long loginId) throws Exception
	{
		if(resourceIds == null || resourceIds.length == 0)
		{
			return false;
		}
		Set<String> allowed = new HashSet<>();
		for(Object id : NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet())
		{
			allowed.add(String.valueOf(id));
		}
		for(Long id : resourceIds)
		{
			if(!allowed.contains(String.valueOf(id)))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The device's backups of the last n days (today included): day ("MMM dd, yyyy") to its
	 * {"Success": count, "Failure": count}.
	 */
	public Map getDeviceBackupforNDays(Long resourceId, int days) throws Exception
	{
		long end = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(end);
		cal.add(Calendar.DATE, -(days - 1));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long start = cal.getTimeInMillis();
		Criteria time = new Criteria(new Column("NCMOperationAudit", "EXECUTEDON"), new Long[]{start, end}, QueryConstants.BETWEEN);
		LinkedHashMap dateMap = getDateList(time, true);
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("MMM dd, yyyy");
		Criteria cri = new Criteria(new Column("NCMOperationAudit", "RESOURCEID"), resourceId, QueryConstants.EQUAL)
				.and(new Criteria(new Column("NCMOperationAudit", "OPERATION"), "Backup", QueryConstants.EQUAL))
				.and(new Criteria(new Column("NCMOperationAudit", "EXECUTEDON"), new java.sql.Timestamp(start), QueryConstants.GREATER_EQUAL));
		DataObject dobj = DataAccess.get("NCMOperationAudit", cri);
		Iterator itr = dobj.getRows("NCMOperationAudit");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			Object day = format.format((Date) row.get("EXECUTEDON"));
			Map counts = (Map) dateMap.get(day);
			String key = "SUCCESS".equalsIgnoreCase(String.valueOf(row.get("OPERATIONSTATUS"))) ? "Success" : "Failure";
			if(counts != null && !"INPROGRESS".equalsIgnoreCase(String.valueOf(row.get("OPERATIONSTATUS"))))
			{
				counts.put(key, ((Number) counts.get(key)).intValue() + 1);
			}
		}
		return dateMap;
	}

	/**
	 * The id of each device's latest backup (column alias operationId), grouped by device.
	 */
	public SelectQuery getLastBackupIdsSelectQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
		sq.addJoin(new Join("NCMOperationAudit", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		Column last = new Column("NCMOperationAudit", "OPERATION_AUDIT_ID").maximum();
		last.setColumnAlias("operationId");
		sq.addSelectColumn(last);
		List groupBy = new ArrayList();
		groupBy.add(new Column("NCMOperationAudit", "RESOURCEID"));
		sq.setGroupByClause(new GroupByClause(groupBy));
		sq.setCriteria(new Criteria(new Column("NCMOperationAudit", "OPERATION"), "Backup", QueryConstants.EQUAL));
		return sq;
	}

	/**
	 * The backup operations with their devices (NCMOperationAudit joined to NCMResource); the
	 * caller adds the columns.
	 */
	public SelectQuery getBackupSelectQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
		sq.addJoin(new Join("NCMOperationAudit", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.setCriteria(new Criteria(new Column("NCMOperationAudit", "OPERATION"), "Backup", QueryConstants.EQUAL));
		return sq;
	}

	/**
	 * The devices of the device group that the login may see.
	 */
	public List resourceIdforDG(Long deviceGroupId, Long loginId) throws Exception
	{
		return getAssociatedResourceIdsForUser(deviceGroupId, loginId);
	}

	/**
	 * Checks a schedule request of a user without the admin role: every device chosen by id must
	 * be one of the user's devices and a chosen device group one of the user's groups. A refused
	 * request gets a statusMsg in the result.
	 */
	public boolean isValidScheduleRequest(HashMap result, HttpServletRequest request, Long loginId) throws Exception
	{
		String ids = request.getParameter("DEVICE_IDS");
		if(ids != null && !ids.trim().isEmpty() && isResourceAccessRestricted(getAsLongArray(ids), loginId))
		{
			result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
			return false;
		}
		if(com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil.getInstance().isDeviceGroupSelected(request))
		{
			Long groupId = com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil.getInstance().getDeviceGroupId(request);
			Map allowed = NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(loginId, false);
			boolean found = false;
			for(Object key : allowed.keySet())
			{
				found |= String.valueOf(key).equals(String.valueOf(groupId));
			}
			if(groupId == null || !found)
			{
				result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
				return false;
			}
		}
		return true;
	}

	/**
	 * True when no row of the table has the value in the column.
	 */
	public boolean isUniqueColumn(String tableName, String columnName, String value) throws Exception
	{
		return DataAccess.get(tableName, new Criteria(new Column(tableName, columnName), value, QueryConstants.EQUAL)).isEmpty();
	}

	/**
	 * The recurrence of a schedule from its request: SCHEDULE_TYPE (Hourly, Daily, Weekly,
	 * Monthly, Once Only), START_DATE (ms), TIME_PERIOD, TIME_OF_DAY (hours), DAY_OF_WEEK,
	 * DATE_OF_MONTH, MONTH_OF_YEAR, YEAR_OF_DECADE, DAYS_OF_WEEK and MONTHS_LIST (comma
	 * separated), RECURRENCE_DETAILS, SKIP_MAIL and IS_PUBLIC; START_DATE defaults to now.
	 */
	public HashMap getRecurrenceProperties(HttpServletRequest request)
	{
		HashMap prop = new HashMap();
		prop.put("SCHEDULE_TYPE", request.getParameter("SCHEDULE_TYPE"));
		String start = request.getParameter("START_DATE");
		prop.put("START_DATE", start == null || start.trim().isEmpty() ? System.currentTimeMillis() : Long.valueOf(start.trim()));
		String period = request.getParameter("TIME_PERIOD");
		if(period != null && !period.trim().isEmpty())
		{
			prop.put("TIME_PERIOD", Long.valueOf(period.trim()));
		}
		String timeOfDay = request.getParameter("TIME_OF_DAY");
		if(timeOfDay != null && !timeOfDay.trim().isEmpty())
		{
			prop.put("TIME_OF_DAY", Float.valueOf(timeOfDay.trim()));
		}
		for(String name : new String[]{"DAY_OF_WEEK", "DATE_OF_MONTH", "MONTH_OF_YEAR", "YEAR_OF_DECADE"})
		{
			String value = request.getParameter(name);
			if(value != null && !value.trim().isEmpty())
			{
				prop.put(name, Integer.valueOf(value.trim()));
			}
		}
		for(String name : new String[]{"DAYS_OF_WEEK", "MONTHS_LIST"})
		{
			String value = request.getParameter(name);
			if(value != null && !value.trim().isEmpty())
			{
				ArrayList list = new ArrayList();
				for(String v : value.split(","))
				{
					list.add(Integer.valueOf(v.trim()));
				}
				prop.put(name, list);
			}
		}
		prop.put("RECURRENCE_DETAILS", request.getParameter("RECURRENCE_DETAILS"));
		prop.put("SKIP_MAIL", Boolean.valueOf(request.getParameter("SKIP_MAIL")));
		prop.put("IS_PUBLIC", Boolean.valueOf(request.getParameter("IS_PUBLIC")));
		return prop;
	}

	/**
	 * The query of the devices chosen by id (DEVICE_IDS) in the request.
	 */
	public SelectQuery getSelectQueryForSpecificDevices(HttpServletRequest request)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), getAsStringArray(request.getParameter("DEVICE_IDS")), QueryConstants.IN));
		return sq;
	}

	/**
	 * The value of the NCMSchedule column for each of the schedules.
	 */
	public List getScheduleValues(long[] scheduleIds, String columnName) throws Exception
	{
		List values = new ArrayList();
		DataObject dobj = DataAccess.get("NCMSchedule", new Criteria(new Column("NCMSchedule", "SCHEDULE_ID"), toLongObjects(scheduleIds), QueryConstants.IN));
		Iterator itr = dobj.getRows("NCMSchedule");
		while(itr.hasNext())
		{
			values.add(((Row) itr.next()).get(columnName));
		}
		return values;
	}

	/**
	 * The names of the users who created the schedules.
	 */
	public List getScheduleUserCreatedListData(long[] scheduleIds) throws Exception
	{
		List names = new ArrayList();
		for(Object loginId : getScheduleValues(scheduleIds, "LOGIN_ID"))
		{
			DataObject login = DataAccess.get("AaaLogin", new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
			names.add(login.isEmpty() ? null : login.getFirstValue("AaaLogin", "NAME"));
		}
		return names;
	}

	/**
	 * Splits the schedules of a central server into its own ones (centralScheduleIds) and those
	 * distributed to the probes (distributeScheduleIds, NCMSchedule.IS_CENTRAL); a part with no
	 * schedule is null.
	 */
	public HashMap centralScheduleDetails(long[] scheduleIds) throws Exception
	{
		List<Long> own = new ArrayList<>();
		List<Long> distributed = new ArrayList<>();
		DataObject dobj = DataAccess.get("NCMSchedule", new Criteria(new Column("NCMSchedule", "SCHEDULE_ID"), toLongObjects(scheduleIds), QueryConstants.IN));
		Iterator itr = dobj.getRows("NCMSchedule");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			(Boolean.TRUE.equals(row.get("IS_CENTRAL")) ? distributed : own).add((Long) row.get("SCHEDULE_ID"));
		}
		HashMap result = new HashMap();
		result.put("centralScheduleIds", own.isEmpty() ? null : own.stream().mapToLong(Long::longValue).toArray());
		result.put("distributeScheduleIds", distributed.isEmpty() ? null : distributed.stream().mapToLong(Long::longValue).toArray());
		return result;
	}

	/**
	 * Enables or disables (actionType ENABLE/DISABLE) schedules distributed to the probes: their
	 * central state (NCMSchedule.CENTRAL_STATUS) is stored and the change sent to every probe.
	 */
	public void enableScheduleinCentral(long[] scheduleIds, String actionType) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMSchedule", new Criteria(new Column("NCMSchedule", "SCHEDULE_ID"), toLongObjects(scheduleIds), QueryConstants.IN));
		Iterator itr = dobj.getRows("NCMSchedule");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			row.set("CENTRAL_STATUS", "ENABLE".equals(actionType));
			dobj.updateRow(row);
		}
		DataAccess.update(dobj);
		HashMap toSend = new HashMap();
		toSend.put("scheduleIds", scheduleIds);
		toSend.put("actionType", actionType);
		toSend.put("OperationType", 24);
		com.me.opmanager.extranet.remote.communication.fw.DataObject data = com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil.getDataObject(toSend);
		for(String probe : com.adventnet.ncm.ncmee.NCMEEUtil.getInstance().getRegionIds())
		{
			com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer.getInstance().sendData(probe, data, 2602);
		}
	}

	private static Long[] toLongObjects(long[] values)
	{
		Long[] result = new Long[values == null ? 0 : values.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = values[i];
		}
		return result;
	}

	// ------------------------------------------------------------------ reports

	/**
	 * The device status report: each device with its type, model, last backup time, conflict and
	 * compliance state, and (for the management status report) credential validity, syslog
	 * tracking state and protocol, all left joins on the device.
	 */
	public SelectQuery deviceStatusReportQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		String[] res = new String[]{"RESOURCEID"};
		for(String table : new String[]{"NCMOperationStateHolder", "NCMResourcesConfConflict", "NCMResourceCompStatus", "NCMCredentialValidity", "NCMSyslogTrackingState", "NCMResourcesProtocol"})
		{
			sq.addJoin(new Join("NCMResource", table, res, res, Join.LEFT_JOIN));
		}
		sq.addJoin(new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[]{"DEVICEPROTOCOLID"}, new String[]{"DEVICEPROTOCOLID"}, Join.LEFT_JOIN));
		for(String col : new String[]{"RESOURCEID", "RESOURCENAME", "ADDRESS", "DISPLAYTYPE", "MODEL", "SERIES"})
		{
			sq.addSelectColumn(new Column("NCMResource", col));
		}
		sq.addSelectColumn(new Column("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME"));
		sq.addSelectColumn(new Column("NCMResourcesConfConflict", "ISCONFLICT"));
		sq.addSelectColumn(new Column("NCMResourceCompStatus", "COMPLIANCE_STATUS"));
		sq.addSelectColumn(new Column("NCMCredentialValidity", "VALIDITY"));
		sq.addSelectColumn(new Column("NCMSyslogTrackingState", "STATE"));
		sq.addSortColumn(new SortColumn("NCMResource", "RESOURCENAME", true));
		return sq;
	}

	/**
	 * The operation audit of the devices, newest first, with the device of each entry.
	 */
	public SelectQuery deviceAuditReportQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
		sq.addJoin(new Join("NCMOperationAudit", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addSelectColumn(new Column("NCMOperationAudit", "*"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		sq.addSortColumn(new SortColumn("NCMOperationAudit", "EXECUTEDON", false));
		return sq;
	}

	/**
	 * The devices with the firmware details (model, series, OS type and version) and device
	 * template of each, limited by the criteria.
	 */
	public SelectQuery getFirmwareInvDataQuery(Criteria criteria)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.LEFT_JOIN));
		sq.addSelectColumn(new Column("NCMResource", "*"));
		sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
		sq.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
		sq.setCriteria(criteria);
		sq.addSortColumn(new SortColumn("NCMResource", "RESOURCENAME", true));
		return sq;
	}

	/**
	 * The devices with their last operation of each type (NCMClientOperationStatus): name, type
	 * and time of the operation.
	 */
	public SelectQuery getBackupDetailsQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addJoin(new Join("NCMResource", "NCMClientOperationStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMResource", "DISPLAYTYPE"));
		sq.addSelectColumn(new Column("NCMClientOperationStatus", "OPERATIONTYPE"));
		sq.addSelectColumn(new Column("NCMClientOperationStatus", "OPERATIONSTATUS"));
		sq.addSelectColumn(new Column("NCMClientOperationStatus", "TIMESTAMP"));
		sq.addSortColumn(new SortColumn("NCMResource", "RESOURCENAME", true));
		return sq;
	}

	/**
	 * How many of the given devices have their PCI review done (Reviewed), waiting (Pending) or
	 * never assigned (NotAssigned: no review state).
	 */
	public Map pciReviewStatusMap(java.sql.Connection conn, HashMap resMap) throws Exception
	{
		int reviewed = 0;
		int pending = 0;
		Set ids = resMap == null ? new HashSet() : resMap.keySet();
		if(!ids.isEmpty())
		{
			String sql = "SELECT REVIEW_STATE FROM NCMPCIReviewStateHolder WHERE RESOURCEID IN (" + String.join(",", java.util.Collections.nCopies(ids.size(), "?")) + ")";
			try(PreparedStatement st = conn.prepareStatement(sql))
			{
				List values = new ArrayList();
				for(Object id : ids)
				{
					values.add(toLong(id));
				}
				setValues(st, values);
				try(ResultSet rs = st.executeQuery())
				{
					while(rs.next())
					{
						String state = rs.getString(1);
						if("Reviewed".equalsIgnoreCase(state))
						{
							reviewed++;
						}
						else if(state != null)
						{
							pending++;
						}
					}
				}
			}
		}
		Map map = new HashMap();
		map.put("Reviewed", reviewed);
		map.put("Pending", pending);
		map.put("NotAssigned", ids.size() - reviewed - pending);
		return map;
	}

	/**
	 * The address of the device, null when the device is unknown.
	 */
	public String getIpAddress(String resourceId)
	{
		try
		{
			return ipAddrforResId(Long.valueOf(resourceId));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.FINE, "No address for device " + resourceId, e);
			return null;
		}
	}

	/**
	 * The versions of each device's configuration files: device, file type, version number,
	 * time, author and annotation.
	 */
	public SelectQuery getConfigFilesSelectQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addJoin(new Join("NCMResource", "NCMResourceConfigFile", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMConfigFile", "NCMConfigFileVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMVersion", new String[]{"VERSION_ID"}, new String[]{"VERSION_ID"}, Join.INNER_JOIN));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
		for(String col : new String[]{"VERSION_ID", "VERSION_NO", "TIMESTAMP", "CHANGED_BY", "CHANGE_TYPE", "ANNOTATION"})
		{
			sq.addSelectColumn(new Column("NCMVersion", col));
		}
		sq.addSortColumn(new SortColumn("NCMVersion", "TIMESTAMP", false));
		return sq;
	}

	private SelectQuery backupStateQuery(Criteria criteria)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addJoin(new Join("NCMResource", "NCMBackupStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResource", "NCMOperationStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.LEFT_JOIN));
		for(String col : new String[]{"RESOURCEID", "RESOURCENAME", "ADDRESS", "SERIES", "MODEL"})
		{
			sq.addSelectColumn(new Column("NCMResource", col, "NCMResource__" + col));
		}
		sq.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS", "NCMBackupStateHolder__BACKUP_STATUS"));
		sq.addSelectColumn(new Column("NCMBackupStateHolder", "TIMESTAMP", "NCMBackupStateHolder__TIMESTAMP"));
		sq.addSelectColumn(new Column("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME", "NCMOperationStateHolder__LASTBACKUPOPERATIONTIME"));
		sq.addSelectColumn(new Column("NCMDeviceTemplate", "DISPLAYNAME", "NCMDeviceTemplate__DISPLAYNAME"));
		sq.setCriteria(criteria);
		sq.addSortColumn(new SortColumn("NCMResource", "RESOURCENAME", true));
		return sq;
	}

	/**
	 * How many of the devices the criteria select had their last backup succeed (SUCCESS), fail
	 * (FAILURE) or never run (NOTSTARTED).
	 */
	public HashMap getBackupDeviceCount(Criteria criteria) throws Exception
	{
		long success = 0;
		long failure = 0;
		long notStarted = 0;
		java.sql.Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try
		{
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(backupStateQuery(criteria), conn);
			while(ds.next())
			{
				String status = ds.getAsString("NCMBackupStateHolder__BACKUP_STATUS");
				if(status == null || "NOTSTARTED".equalsIgnoreCase(status))
				{
					notStarted++;
				}
				else if("SUCCESS".equalsIgnoreCase(status))
				{
					success++;
				}
				else
				{
					failure++;
				}
			}
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		HashMap map = new HashMap();
		map.put("SUCCESS", success);
		map.put("FAILURE", failure);
		map.put("NOTSTARTED", notStarted);
		return map;
	}

	/**
	 * The backup state of each device the criteria select, one map a device keyed
	 * Table__COLUMN, times formatted; with probe data, the probe of each device under PROBE_NAME.
	 * Paging (start row, count) applies when both are given.
	 */
	public Vector getBackupStatusReportData(Criteria criteria, boolean withProbe, Integer startIndex, Integer count) throws Exception
	{
		Vector rows = new Vector();
		SelectQuery sq = backupStateQuery(criteria);
		if(startIndex != null && count != null)
		{
			sq.setRange(new com.adventnet.ds.query.Range(startIndex, count));
		}
		java.sql.Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try
		{
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while(ds.next())
			{
				HashMap row = new HashMap();
				for(int i = 1; i <= ds.getColumnCount(); i++)
				{
					String name = ds.getColumnName(i);
					Object value = ds.getValue(name);
					if(value instanceof java.sql.Timestamp)
					{
						value = formatTime(((java.sql.Timestamp) value).getTime());
					}
					else if(name.endsWith("LASTBACKUPOPERATIONTIME"))
					{
						value = (value == null || ((Number) value).longValue() <= 0) ? "[NA]" : formatTime(((Number) value).longValue());
					}
					row.put(name, value == null ? "[NA]" : value instanceof String ? value : String.valueOf(value));
				}
				if(withProbe)
				{
					row.put("PROBE_NAME", com.adventnet.ncm.ncmee.NCMEEUtil.getInstance().getProbeNameForDevice(String.valueOf(ds.getValue("NCMResource__RESOURCEID"))));
				}
				rows.add(row);
			}
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return rows;
	}

	private static String formatTime(long millis)
	{
		return new java.text.SimpleDateFormat("MMM d, yyyy hh:mm:ss a").format(new Date(millis));
	}

	// ------------------------------------------------------------------ firmware vulnerabilities

	/**
	 * Adds the vulnerability types of each vulnerability (TYPENAME, left joins: a vulnerability
	 * without a type keeps its row). The type table is joined as NCMCVETypeDetails, the name the
	 * callers group by.
	 */
	public void addSqlVulType(SelectQuery sq)
	{
		sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "NCMFVCveToVulType", new String[]{"VULID"}, new String[]{"VULID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMFVCveToVulType", "NCMFVVulType", new String[]{"TYPEID"}, new String[]{"TYPEID"}, "NCMFVCveToVulType", "NCMCVETypeDetails", Join.LEFT_JOIN));
		sq.addSelectColumn(new Column("NCMCVETypeDetails", "TYPENAME"));
	}

	/**
	 * The vulnerable-device filter of a request: the severity (none or "All" for every one), and
	 * the device group (DG_ID) the login may see.
	 */
	public Criteria getCriFirmVulnDet(HttpServletRequest request, String severity, Long loginId, boolean exploitOnly) throws Exception
	{
		Criteria criteria = null;
		if(severity != null && !severity.isEmpty() && !"All".equalsIgnoreCase(severity))
		{
			criteria = new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYNAME"), severity, QueryConstants.EQUAL, false);
		}
		String dgId = request == null ? null : request.getParameter("DG_ID");
		if(dgId != null && !dgId.isEmpty() && !"null".equals(dgId))
		{
			List ids = getAssociatedResourceIdsForUser(Long.valueOf(dgId), loginId);
			criteria = getCriteria(criteria, new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), ids.toArray(), QueryConstants.IN));
		}
		if(exploitOnly)
		{
			criteria = getCriteria(criteria, new Criteria(new Column("VULNERABLEDEVICES", "VULID"),
					com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId).toArray(), QueryConstants.IN));
		}
		return criteria;
	}

	/**
	 * The open vulnerabilities of the devices the login may see (and the criteria select): one
	 * {RESOURCEID, VULID, SEVERITYNAME, OSVERSION} a row.
	 */
	private List<Object[]> getOpenVulnerabilities(Long loginId, Criteria criteria) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
		sq.addJoin(new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "RESOURCEID"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "VULID"));
		sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
		sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
		Criteria cri = criteria;
		if(loginId != null)
		{
			Map resources = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
			cri = getCriteria(cri, new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resources.keySet().toArray(), QueryConstants.IN));
		}
		sq.setCriteria(cri);
		com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
		List<Object[]> rows = new ArrayList<>();
		java.sql.Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try
		{
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while(ds.next())
			{
				rows.add(new Object[]{ds.getAsLong("RESOURCEID"), ds.getAsLong("VULID"), ds.getAsString("SEVERITYNAME"), ds.getAsString("OSVERSION")});
			}
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return rows;
	}

	/**
	 * Counts by severity (Critical, Important, Moderate, Low) of the distinct keys that the
	 * keyOf function takes from each open vulnerability row, and of all of them (totalCount);
	 * with the exploitable vulnerabilities given, also per severity the keys having an
	 * exploitable one of that severity (exploitCountMap).
	 */
	private HashMap severityCount(List<Object[]> rows, java.util.function.Function<Object[], Object> keyOf, Set<Long> exploitable)
	{
		HashMap<String, Set<Object>> keys = new HashMap<>();
		HashMap<String, Set<Object>> exploitKeys = new HashMap<>();
		for(String sev : new String[]{"Critical", "Important", "Moderate", "Low"})
		{
			keys.put(sev, new HashSet<>());
			exploitKeys.put(sev, new HashSet<>());
		}
		Set<Object> all = new HashSet<>();
		for(Object[] row : rows)
		{
			Set<Object> set = keys.get(row[2]);
			if(set != null)
			{
				set.add(keyOf.apply(row));
				all.add(keyOf.apply(row));
				if(exploitable != null && exploitable.contains(row[1]))
				{
					exploitKeys.get(row[2]).add(keyOf.apply(row));
				}
			}
		}
		HashMap counts = new HashMap();
		HashMap exploitCounts = new HashMap();
		for(Map.Entry<String, Set<Object>> e : keys.entrySet())
		{
			counts.put(e.getKey(), (long) e.getValue().size());
			exploitCounts.put(e.getKey(), exploitKeys.get(e.getKey()).size());
		}
		counts.put("totalCount", (long) all.size());
		if(exploitable != null)
		{
			counts.put("exploitCountMap", exploitCounts);
		}
		return counts;
	}

	/** Distinct vulnerabilities by severity; only the exploitable ones when exploitOnly. */
	public HashMap getFirmVulCveBasedSevCount(boolean exploitOnly, Long loginId) throws Exception
	{
		List<Object[]> rows = getOpenVulnerabilities(loginId, null);
		if(exploitOnly)
		{
			Set<Long> exploitable = com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId);
			rows.removeIf(r -> !exploitable.contains(r[1]));
		}
		return severityCount(rows, r -> r[1], null);
	}

	/**
	 * Vulnerable devices by severity of their vulnerabilities; with withExploitCounts, also the
	 * devices with an exploitable one by severity.
	 */
	public HashMap getFirmVulDeviceBasedSevCount(Criteria criteria, Long loginId, boolean withExploitCounts) throws Exception
	{
		return severityCount(getOpenVulnerabilities(loginId, criteria), r -> r[0], withExploitCounts ? com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId) : null);
	}

	/**
	 * Vulnerable OS versions by severity of their vulnerabilities; with withExploitCounts, also
	 * the versions with an exploitable one by severity.
	 */
	public HashMap getFirmVulVersionBasedSevCount(Criteria criteria, Long loginId, boolean withExploitCounts) throws Exception
	{
		return severityCount(getOpenVulnerabilities(loginId, criteria), r -> r[3], withExploitCounts ? com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId) : null);
	}

	private static int countDistinct(List<Object[]> rows, int index, java.util.function.Predicate<Object[]> filter)
	{
		Set<Object> set = new HashSet<>();
		for(Object[] row : rows)
		{
			if(filter.test(row))
			{
				set.add(row[index]);
			}
		}
		return set.size();
	}

	/**
	 * The dashboard counts of all vulnerabilities: totalCount, criticalCount, exploitCount
	 * (distinct vulnerabilities found in the time range).
	 */
	public HashMap getFirmVulnListAllDashCount(Long loginId, boolean updateDeviceGrp, Criteria timeCriteria) throws Exception
	{
		List<Object[]> rows = getOpenVulnerabilities(loginId, timeCriteria);
		Set<Long> exploitable = com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId, timeCriteria);
		HashMap map = new HashMap();
		map.put("totalCount", countDistinct(rows, 1, r -> true));
		map.put("criticalCount", countDistinct(rows, 1, r -> "Critical".equals(r[2])));
		map.put("exploitCount", countDistinct(rows, 1, r -> exploitable.contains(r[1])));
		return map;
	}

	/**
	 * The dashboard counts of exposed devices: deviceCount, highVulnDeviceCount (devices with a
	 * critical vulnerability), exploitCount (devices with an exploitable one).
	 */
	public HashMap getFirmVulnExposedDeviceDashCount(Long loginId, boolean updateDeviceGrp, Criteria timeCriteria) throws Exception
	{
		List<Object[]> rows = getOpenVulnerabilities(loginId, timeCriteria);
		Set<Long> exploitable = com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId, timeCriteria);
		HashMap map = new HashMap();
		map.put("deviceCount", countDistinct(rows, 0, r -> true));
		map.put("highVulnDeviceCount", countDistinct(rows, 0, r -> "Critical".equals(r[2])));
		map.put("exploitCount", countDistinct(rows, 0, r -> exploitable.contains(r[1])));
		return map;
	}

	/**
	 * The dashboard counts of the version distribution: vulCount (vulnerable OS versions),
	 * deviceCount (devices running them), exploitCount (versions with an exploitable one).
	 */
	public HashMap getFirmVulnVersionDistDashCount(Long loginId, boolean updateDeviceGrp, Criteria timeCriteria) throws Exception
	{
		List<Object[]> rows = getOpenVulnerabilities(loginId, timeCriteria);
		Set<Long> exploitable = com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId, timeCriteria);
		HashMap map = new HashMap();
		map.put("vulCount", countDistinct(rows, 3, r -> true));
		map.put("deviceCount", countDistinct(rows, 0, r -> true));
		map.put("exploitCount", countDistinct(rows, 3, r -> exploitable.contains(r[1])));
		return map;
	}

	/**
	 * The summary of each vulnerability (by VULID), of those the criteria select (all when null).
	 */
	public HashMap<Long, String> getFirmVulSummaryDetails(Criteria criteria) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "SUMMARY"));
		if(criteria != null)
		{
			sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, Join.INNER_JOIN));
			sq.setCriteria(criteria);
		}
		HashMap<Long, String> map = new HashMap<>();
		java.sql.Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try
		{
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while(ds.next())
			{
				map.put(ds.getAsLong("VULID"), ds.getAsString("SUMMARY"));
			}
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return map;
	}

	/**
	 * A vulnerability summary for display: whitespace runs made single spaces, "null" and empty
	 * shown as "-".
	 */
	public String summaryFormmater(String summary)
	{
		if(summary == null || summary.trim().isEmpty() || "null".equals(summary))
		{
			return "-";
		}
		return summary.trim().replaceAll("\\s+", " ");
	}

	/**
	 * The results of configlet executions: each execution with the status and response of each
	 * device it ran on (the caller picks the columns and the execution).
	 */
	public SelectQuery getConfigletResultQueryforCSV()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMBulkExecution"));
		sq.addJoin(new Join("NCMBulkExecution", "NCMBulkExecutionStatus", new String[]{"EXECUTION_ID"}, new String[]{"EXECUTION_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMBulkExecutionStatus", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addSelectColumn(new Column("NCMBulkExecution", "EXECUTION_ID"));
		sq.addSelectColumn(new Column("NCMBulkExecutionStatus", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMBulkExecutionStatus", "STATUS"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		sq.addSortColumn(new SortColumn("NCMResource", "RESOURCENAME", true));
		return sq;
	}

	/**
	 * The vendors (lower case) of the device templates of the devices.
	 */
	public Set<String> getVendorListForRsids(Long[] resourceIds) throws Exception
	{
		Set<String> vendors = new HashSet<>();
		if(resourceIds == null || resourceIds.length == 0)
		{
			return vendors;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, Join.INNER_JOIN));
		sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
		sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceIds, QueryConstants.IN));
		java.sql.Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try
		{
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while(ds.next())
			{
				String vendor = ds.getAsString("VENDORNAME");
				if(vendor != null)
				{
					vendors.add(vendor.toLowerCase());
				}
			}
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return vendors;
	}

	// ------------------------------------------------------------------ compliance

	/**
	 * The devices with the policies associated to them (their NCMResourcePolicyMap rows and the
	 * policy) and their last compliance check; the caller picks the columns and rows.
	 */
	public SelectQuery getComplianceDevicesFilterQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addJoin(new Join("NCMResource", "NCMResourcePolicyMap", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResource", "NCMResourceCompStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		return sq;
	}

	/**
	 * Every device with its associated policies, if any (left joins: a device without a policy
	 * keeps a row with empty policy columns), and its last compliance check.
	 */
	public SelectQuery getDevicesComplianceFilterQuery()
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addJoin(new Join("NCMResource", "NCMResourcePolicyMap", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResource", "NCMResourceCompStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		return sq;
	}

	/** A value for a grid cell: none (null, empty or "null") shown as NA. */
	public String getProperValue(String value)
	{
		return value == null || value.trim().isEmpty() || "null".equals(value) ? NmsUtil.GetString("jsp.commonstr.NA") : value;
	}

	/**
	 * The review state of one device in one configuration review: the device, the review's
	 * requester, reviewer (NAME), request time, state, comments and review time.
	 */
	public SelectQuery getReviewStatusSelecteQuery(Long reviewId, Long deviceId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMBulkPCIReviewStatus"));
		sq.addJoin(new Join("NCMBulkPCIReviewStatus", "NCMBulkPCIReview", new String[]{"REVIEW_ID"}, new String[]{"REVIEW_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMBulkPCIReview", "AaaLogin", new String[]{"REVIEWER_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
		for(String col : new String[]{"RESOURCEID", "RESOURCENAME", "STATUS", "REVIEWED_TIME", "REVIEW_COMMENTS"})
		{
			sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", col));
		}
		for(String col : new String[]{"REVIEW_ID", "REVIEW_REQUESTED_TIME", "LOGIN_NAME", "DESCRIPTION", "REVIEWER_ID"})
		{
			sq.addSelectColumn(new Column("NCMBulkPCIReview", col));
		}
		sq.addSelectColumn(new Column("AaaLogin", "NAME"));
		sq.setCriteria(new Criteria(new Column("NCMBulkPCIReviewStatus", "REVIEW_ID"), reviewId, QueryConstants.EQUAL)
				.and(new Criteria(new Column("NCMBulkPCIReviewStatus", "RESOURCEID"), deviceId, QueryConstants.EQUAL)));
		return sq;
	}

	/**
	 * The configuration reviews (of the reviewer, when one is given; in the state, unless none
	 * or ALL): id, request time, requester, reviewer (NAME), state and description.
	 */
	public SelectQuery getAllReviewSelecteQuery(Long reviewerId, String status)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMBulkPCIReview"));
		sq.addJoin(new Join("NCMBulkPCIReview", "AaaLogin", new String[]{"REVIEWER_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
		for(String col : new String[]{"REVIEW_ID", "REVIEW_REQUESTED_TIME", "LOGIN_NAME", "STATUS", "DESCRIPTION", "REVIEWER_ID"})
		{
			sq.addSelectColumn(new Column("NCMBulkPCIReview", col));
		}
		sq.addSelectColumn(new Column("AaaLogin", "NAME"));
		Criteria cri = null;
		if(reviewerId != null && reviewerId > 0)
		{
			cri = new Criteria(new Column("NCMBulkPCIReview", "REVIEWER_ID"), reviewerId, QueryConstants.EQUAL);
		}
		if(status != null && !status.isEmpty() && !"ALL".equalsIgnoreCase(status))
		{
			cri = getCriteria(cri, new Criteria(new Column("NCMBulkPCIReview", "STATUS"), status, QueryConstants.EQUAL, false));
		}
		sq.setCriteria(cri);
		return sq;
	}

	/**
	 * The given devices (NCMResourcesInfo), each with its association to the policy, if it has
	 * one (left join on the device and the policy).
	 */
	public SelectQuery getDistributionPolicyQuery(long[] resourceIds, Long policyId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
		Criteria on = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), new Column("NCMResourcePolicyMap", "RESOURCEID"), QueryConstants.EQUAL)
				.and(new Criteria(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"), policyId, QueryConstants.EQUAL));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMResourcePolicyMap", on, Join.LEFT_JOIN));
		sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
		sq.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
		Long[] ids = new Long[resourceIds == null ? 0 : resourceIds.length];
		for(int i = 0; i < ids.length; i++)
		{
			ids[i] = resourceIds[i];
		}
		sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), ids, QueryConstants.IN));
		return sq;
	}

	/**
	 * The rules checked for one device-policy association (its rule groups' NCMResourceRuleMap
	 * rows) with each rule's details and remediation configlet.
	 */
	public SelectQuery getDevicePolicyCompDetailQuery(Long resourcePolicyId)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceRGroupMap"));
		sq.addJoin(new Join("NCMResourceRGroupMap", "NCMResourcePolicyMap", new String[]{"RESOURCE_POLICY_ID"}, new String[]{"RESOURCE_POLICY_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResourceRGroupMap", "NCMResourceRuleMap", new String[]{"RESOURCE_RULEGROUP_ID"}, new String[]{"RESOURCE_RULEGROUP_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResourceRuleMap", "NCMComplianceRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMComplianceRule", "NCMTemplate", new String[]{"REMEDIATION_TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.LEFT_JOIN));
		for(String col : new String[]{"COMPRULE_ID", "COMPRULE_NAME", "DESCRIPTION", "VIOLATION_SEVERITY", "REMEDIATION_DESCR", "REMEDIATION_TEMPLATE_ID"})
		{
			sq.addSelectColumn(new Column("NCMComplianceRule", col));
		}
		sq.addSelectColumn(new Column("NCMTemplate", "TEMPLATE_NAME"));
		sq.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMResourceRuleMap", "STATUS"));
		sq.setCriteria(new Criteria(new Column("NCMResourceRGroupMap", "RESOURCE_POLICY_ID"), resourcePolicyId, QueryConstants.EQUAL));
		sq.addSortColumn(new SortColumn("NCMComplianceRule", "COMPRULE_NAME", true));
		return sq;
	}

	/**
	 * The ids of the configlets (templates) the user may use; null when the user is unknown.
	 */
	public ArrayList getAssociatedConfigletsForUser(String loginName) throws Exception
	{
		Long loginId = NCMUserMgmtUtil.getInstance().getLoginID(loginName);
		if(loginId == null)
		{
			return null;
		}
		Criteria cri = com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil.getInstance().getAllowedTemplateCriteria(loginName, loginId);
		DataObject dobj = DataAccess.get("NCMTemplate", cri);
		ArrayList ids = new ArrayList();
		Iterator itr = dobj.getRows("NCMTemplate");
		while(itr.hasNext())
		{
			ids.add(((Row) itr.next()).get("TEMPLATE_ID"));
		}
		return ids;
	}

	/**
	 * The rules to clone, from the request's JSON list (each {id, newName}) as maps.
	 */
	public List getCloneList(String cloneRules)
	{
		List list = new ArrayList();
		JSONArray arr = new JSONArray(cloneRules);
		for(int i = 0; i < arr.length(); i++)
		{
			HashMap rule = new HashMap(arr.getJSONObject(i).toMap());
			if(rule.get("id") != null)
			{
				rule.put("id", Long.valueOf(String.valueOf(rule.get("id"))));
			}
			list.add(rule);
		}
		return list;
	}

	/** The configlets of the tag, among those the user may use. */
	public Criteria getCriteriaforTagsConfiglets(Long tagId, Long loginId, String loginName)
	{
		Criteria tag = new Criteria(new Column("NCMTagConfiglet", "TAG_ID"), tagId, QueryConstants.EQUAL);
		Criteria allowed = com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil.getInstance().getAllowedTemplateCriteria(loginName, loginId);
		return allowed == null ? tag : tag.and(allowed);
	}

	/** The devices of the tag. */
	public Criteria getCriteriaforTagsDevices(String tagId)
	{
		return new Criteria(new Column("NCMTagResource", "TAG_ID"), Long.valueOf(tagId), QueryConstants.EQUAL);
	}

	/**
	 * The policy-device associations (NCMPolicyResourceMap) with their policy and device, for
	 * criteria on either.
	 */
	public SelectQueryImpl associateCompQuery()
	{
		SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMPolicyResourceMap"));
		sq.addJoin(new Join("NCMPolicyResourceMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMPolicyResourceMap", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addSelectColumn(new Column("NCMPolicyResourceMap", "*"));
		return sq;
	}

	/**
	 * Fills a device chooser: the device groups the login (LoginId) may use, under
	 * "DeviceGroups" (id to name).
	 */
	public void fillDeviceGroupChooserInfo(HashMap details) throws Exception
	{
		details.put("DeviceGroups", NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(details.get("LoginId"), false));
	}

	/**
	 * Pages a vulnerability grid by vulnerability (distinct VULID), sorted by the grid's column or
	 * the default one.
	 */
	public void addPagingForFirmwareVulTable(SelectQuery sq, JQGridRequestParams jqParams, HashMap details, Column defaultSortColumn, boolean ascending) throws Exception
	{
		java.sql.Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
		try
		{
			addPagingContextDetails(sq, new Column("NCMFVVULNERABILITYDETAILS", "VULID"), conn, jqParams, details, defaultSortColumn, ascending);
		}
		finally
		{
			NCMServerUtil.closeConnection(conn);
		}
	}

	/** A time (epoch milliseconds) as the module shows dates; NA for none. */
	public String getDateFromEpoch(Long millis)
	{
		if(millis == null || millis <= 0)
		{
			return NmsUtil.GetString("jsp.commonstr.NA");
		}
		return com.adventnet.ncm.client.util.NCMClientUtil.getInstance().getFormatedDateString(millis);
	}

	/** The date (dateYr, e.g. "Dec 18, 2026") and time of day (time, e.g. "02:30 AM") of a time. */
	public HashMap getDateFromEpochForUpdateDetailsFV(long millis)
	{
		Date date = new Date(millis);
		HashMap map = new HashMap();
		map.put("dateYr", new java.text.SimpleDateFormat("MMM d, yyyy").format(date));
		map.put("time", new java.text.SimpleDateFormat("hh:mm a").format(date));
		return map;
	}

	/**
	 * Moves the next run of the daily vulnerability data update (schedule
	 * NCMFirmwareVulnerabilitydetails) to the time ("yyyy-MM-dd HH:mm:ss") and keeps the time of
	 * day (minutes after midnight) it runs at.
	 */
	public void updateFirmwareVulnerabilityScheduleTime(String scheduleTime, int timeInMins) throws java.text.ParseException, Exception
	{
		java.sql.Timestamp next = new java.sql.Timestamp(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(scheduleTime).getTime());
		SelectQuery sq = new SelectQueryImpl(new Table("Task_Input"));
		sq.addJoin(new Join("Task_Input", "Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, Join.INNER_JOIN));
		sq.addSelectColumn(new Column("Task_Input", "*"));
		sq.addSelectColumn(new Column("Schedule", "*"));
		sq.setCriteria(new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "NCMFirmwareVulnerabilitydetails", QueryConstants.EQUAL));
		DataObject dobj = persistence().get(sq);
		Iterator itr = dobj.getRows("Task_Input");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			row.set("SCHEDULE_TIME", next);
			dobj.updateRow(row);
		}
		persistence().update(dobj);
		com.adventnet.ncm.util.SystemProperties.getInstance().put("NCM_FV_UPDATE_TIME_IN_MINS", String.valueOf(timeInMins));
	}

	/** The start and end (epoch milliseconds, "start,end") of a report period. */
	public String getTimeDuration(HashMap map) throws Exception
	{
		return com.adventnet.ncm.client.report.ReportUtil.getInstance().getTimeDuration(map);
	}

	/** The device of each host name, for the names that are devices. */
	public static HashMap<String, Long> getRsidFromHostName(String[] hostNames) throws Exception
	{
		HashMap<String, Long> map = new HashMap<>();
		if(hostNames == null || hostNames.length == 0)
		{
			return map;
		}
		DataObject dobj = DataAccess.get("NCMResource", new Criteria(new Column("NCMResource", "RESOURCENAME"), hostNames, QueryConstants.IN, false));
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			map.put((String) row.get("RESOURCENAME"), (Long) row.get("RESOURCEID"));
		}
		return map;
	}

	/**
	 * The file uploaded with the request (the first part that is a file); null when the request
	 * carries none.
	 */
	public InputStream getFileInputStream(ApiRequestParams params) throws Exception
	{
		HttpServletRequest request = params.request;
		String contentType = request.getContentType();
		if(contentType == null || !contentType.toLowerCase().startsWith("multipart/"))
		{
			return null;
		}
		try
		{
			for(javax.servlet.http.Part part : request.getParts())
			{
				if(part.getSubmittedFileName() != null && part.getSize() > 0)
				{
					return part.getInputStream();
				}
			}
		}
		catch(java.io.IOException | javax.servlet.ServletException e)
		{
			throw new com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnException(com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnException.ERROR_CODE_UNREADABLE_FILE, "The uploaded file could not be read: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Writes an imported vulnerability data dump to FVDATA.dat in the data folder: isSuccess and
	 * the file's path (FILE_PATH).
	 */
	public HashMap writeToDumpFile(InputStream is) throws Exception
	{
		HashMap result = new HashMap();
		File folder = new File(com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulConstants.SQLDATAFOLDERPATH);
		folder.mkdirs();
		File file = new File(folder, "FVDATA.dat");
		try(InputStream in = is)
		{
			Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			result.put("isSuccess", file.length() > 0);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to write the vulnerability data file", e);
			result.put("isSuccess", false);
		}
		result.put("FILE_PATH", file.getAbsolutePath());
		return result;
	}

	/**
	 * Whether the file's digest is the given hexadecimal checksum (MD5, SHA-1 or SHA-256, by its
	 * length).
	 */
	public boolean isCheckSumMatch(File file, String checkSum) throws Exception
	{
		if(checkSum == null || !file.exists())
		{
			return false;
		}
		String expected = checkSum.trim().toLowerCase();
		String algorithm = expected.length() == 32 ? "MD5" : expected.length() == 40 ? "SHA-1" : "SHA-256";
		java.security.MessageDigest digest = java.security.MessageDigest.getInstance(algorithm);
		try(InputStream in = Files.newInputStream(file.toPath()))
		{
			byte[] buffer = new byte[8192];
			for(int n; (n = in.read(buffer)) > 0;)
			{
				digest.update(buffer, 0, n);
			}
		}
		StringBuilder hex = new StringBuilder();
		for(byte b : digest.digest())
		{
			hex.append(String.format("%02x", b));
		}
		return hex.toString().equals(expected);
	}

	/**
	 * The vulnerabilities of the devices with device, vendor and vulnerability columns (one row a
	 * device and vulnerability); only the open ones when withStateFilter.
	 */
	public SelectQuery getVulnDetailsSq(boolean withStateFilter)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
		sq.addJoin(new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("VULNERABLEDEVICES", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, Join.LEFT_JOIN));
		for(String col : new String[]{"Vulnerable_devices_ID", "RESOURCEID", "VULID", "STATE", "DISCOVERYTIME"})
		{
			sq.addSelectColumn(new Column("VULNERABLEDEVICES", col));
		}
		for(String col : new String[]{"CVEID", "BASESCORE2", "SUMMARY"})
		{
			sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", col));
		}
		sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
		for(String col : new String[]{"RESOURCENAME", "ADDRESS", "OSVERSION", "SERIES", "MODEL"})
		{
			sq.addSelectColumn(new Column("NCMResource", col));
		}
		sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
		if(withStateFilter)
		{
			com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
		}
		return sq;
	}

	/** Vulnerable devices of the device group (those the login may see) by severity. */
	public HashMap getFirmVulDeviceBasedSevCount(Long deviceGroupId, Long loginId, boolean withExploitCounts) throws Exception
	{
		return getFirmVulDeviceBasedSevCount(deviceGroupCriteria(deviceGroupId, loginId), loginId, withExploitCounts);
	}

	/** Vulnerable OS versions of the device group's devices by severity. */
	public HashMap getFirmVulVersionBasedSevCount(Long deviceGroupId, Long loginId, boolean withExploitCounts) throws Exception
	{
		return getFirmVulVersionBasedSevCount(deviceGroupCriteria(deviceGroupId, loginId), loginId, withExploitCounts);
	}

	private Criteria deviceGroupCriteria(Long deviceGroupId, Long loginId) throws Exception
	{
		if(deviceGroupId == null || deviceGroupId <= 0)
		{
			return null;
		}
		return new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), getAssociatedResourceIdsForUser(deviceGroupId, loginId).toArray(), QueryConstants.IN);
	}

	/**
	 * The result of a compliance check for display: for each tested device (only resourceId when
	 * given) its compliance, violation counts and, per policy, the policy's name, compliance,
	 * counts and failed and passed rules; the device name, version and file type of a single
	 * check when given.
	 */
	public HashMap compCheckResultRender(Long resourceId, String resourceName, Long versionId, String fileType, String configType, DataObject policyDO, HashMap resultMap) throws Exception
	{
		HashMap names = new HashMap();
		if(policyDO != null && policyDO.containsTable("NCMCompliancePolicy"))
		{
			Iterator itr = policyDO.getRows("NCMCompliancePolicy");
			while(itr.hasNext())
			{
				Row row = (Row) itr.next();
				names.put(row.get("COMPPOLICY_ID"), row.get("COMPPOLICY_NAME"));
			}
		}
		ArrayList results = new ArrayList();
		List tested = resultMap == null || resultMap.get("RESID_LIST") == null ? new ArrayList() : (List) resultMap.get("RESID_LIST");
		for(Object id : tested)
		{
			if(resourceId != null && !resourceId.equals(id))
			{
				continue;
			}
			HashMap deviceResult = (HashMap) resultMap.get(((Long) id).longValue());
			if(deviceResult == null)
			{
				continue;
			}
			HashMap device = new HashMap();
			device.put("RESOURCEID", id);
			device.put("RESOURCENAME", resourceName != null ? resourceName : deviceResult.get("RESOURCENAME"));
			device.put("COMPLIANCE_STATUS", deviceResult.get("COMPLIANCE_STATUS"));
			device.put("TOTAL_VIO_CRITICAL", deviceResult.get("TOTAL_VIO_CRITICAL"));
			device.put("TOTAL_VIO_MAJOR", deviceResult.get("TOTAL_VIO_MAJOR"));
			device.put("TOTAL_VIO_WARNING", deviceResult.get("TOTAL_VIO_WARNING"));
			ArrayList policies = new ArrayList();
			Map policyList = (Map) deviceResult.get("POLICY_LIST");
			if(policyList != null)
			{
				for(Object policyId : policyList.keySet())
				{
					HashMap policy = new HashMap((Map) policyList.get(policyId));
					policy.put("COMPPOLICY_ID", policyId);
					policy.put("COMPPOLICY_NAME", names.get(policyId));
					policies.add(policy);
				}
			}
			device.put("POLICIES", policies);
			results.add(device);
		}
		HashMap details = new HashMap();
		details.put("CONFIG_TYPE", configType);
		details.put("RESULTS", results);
		details.put("TESTED_COUNT", results.size());
		if(versionId != null)
		{
			details.put("VERSION_ID", versionId);
		}
		if(fileType != null)
		{
			details.put("FILE_TYPE", fileType);
		}
		return details;
	}

	/** The devices the login may see, those of the device group when one is given. */
	private List userDevices(Long loginId, String deviceGroupId) throws Exception
	{
		if(deviceGroupId != null && !deviceGroupId.isEmpty() && !"null".equals(deviceGroupId))
		{
			return getAssociatedResourceIdsForUser(Long.valueOf(deviceGroupId), loginId);
		}
		return new ArrayList(NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet());
	}

	/**
	 * The names of the devices (of the group, those the login may see) in a compliance state
	 * (Compliant, Violation, or DataNA for never checked).
	 */
	public HashMap compliancePopupTable(Long loginId, String deviceGroupId, String status) throws Exception
	{
		List devices = userDevices(loginId, deviceGroupId);
		List names = devices.isEmpty() ? new ArrayList() : ComplianceUtil.getInstance().getDeviceListForStatus(devices, status);
		HashMap details = new HashMap();
		details.put("Status", status);
		details.put("DeviceList", names);
		details.put("Count", names.size());
		return details;
	}

	/**
	 * The compliance of the devices (of the group, those the login may see; only those in the
	 * state when one is given) as a grid page: host name, address, state, last check and probe.
	 */
	public HashMap centralComplianceList(Long loginId, String deviceGroupId, String status, JQGridRequestParams jqParams) throws Exception
	{
		HashMap result = new HashMap();
		List devices = userDevices(loginId, deviceGroupId);
		ArrayList rows = new ArrayList();
		result.put("rows", rows);
		if(devices.isEmpty())
		{
			result.put("records", "0");
			return result;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addJoin(new Join("NCMResource", "NCMResourceCompStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"), devices.toArray(), QueryConstants.IN);
		if(status != null && !status.isEmpty() && !"All".equalsIgnoreCase(status))
		{
			cri = cri.and(new Criteria(new Column("NCMResourceCompStatus", "COMPLIANCE_STATUS"), ComplianceUtil.RESOURCE_STATUS_DATA_NOT_AVAILABLE.equals(status) ? null : status, QueryConstants.EQUAL));
		}
		sq.setCriteria(cri);
		java.sql.Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try
		{
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			addPagingContextDetails(sq, new Column("NCMResource", "RESOURCEID"), conn, jqParams, result, new Column("NCMResource", "RESOURCENAME"), true);
			for(String col : new String[]{"RESOURCEID", "RESOURCENAME", "ADDRESS"})
			{
				sq.addSelectColumn(new Column("NCMResource", col));
			}
			sq.addSelectColumn(new Column("NCMResourceCompStatus", "COMPLIANCE_STATUS"));
			sq.addSelectColumn(new Column("NCMResourceCompStatus", "LAST_CHECKED_TIME"));
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while(ds.next())
			{
				Long id = ds.getAsLong("RESOURCEID");
				ArrayList cell = new ArrayList();
				cell.add(ds.getValue("RESOURCENAME"));
				cell.add(ds.getValue("ADDRESS"));
				cell.add(getProperValue(ds.getAsString("COMPLIANCE_STATUS")));
				cell.add(getProperValue(ds.getAsString("LAST_CHECKED_TIME")));
				cell.add(getProperValue(com.adventnet.ncm.ncmee.NCMEEUtil.getInstance().getProbeNameForDevice(String.valueOf(id))));
				HashMap row = new HashMap();
				row.put("id", id);
				row.put("cell", cell);
				rows.add(row);
			}
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return result;
	}

	/**
	 * The devices a rule (COMPRULE_ID) was checked on, those the login may see, with the outcome
	 * of the rule on each (passed or violated) and the policy it was checked for.
	 */
	public HashMap devicesAssociatedwithRules(ApiRequestParams params) throws Exception
	{
		Long ruleId = Long.valueOf(params.request.getParameter("COMPRULE_ID"));
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceRuleMap"));
		sq.addJoin(new Join("NCMResourceRuleMap", "NCMResourceRGroupMap", new String[]{"RESOURCE_RULEGROUP_ID"}, new String[]{"RESOURCE_RULEGROUP_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResourceRGroupMap", "NCMResourcePolicyMap", new String[]{"RESOURCE_POLICY_ID"}, new String[]{"RESOURCE_POLICY_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResourcePolicyMap", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMResource", "ADDRESS"));
		sq.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"));
		sq.addSelectColumn(new Column("NCMResourceRuleMap", "STATUS"));
		Map visible = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
		sq.setCriteria(new Criteria(new Column("NCMResourceRuleMap", "COMPRULE_ID"), ruleId, QueryConstants.EQUAL)
				.and(new Criteria(new Column("NCMResource", "RESOURCEID"), visible.keySet().toArray(), QueryConstants.IN)));
		sq.addSortColumn(new SortColumn("NCMResource", "RESOURCENAME", true));
		ArrayList rows = new ArrayList();
		java.sql.Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try
		{
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while(ds.next())
			{
				HashMap row = new HashMap();
				row.put("RESOURCEID", ds.getValue("RESOURCEID"));
				row.put("RESOURCENAME", ds.getValue("RESOURCENAME"));
				row.put("ADDRESS", ds.getValue("ADDRESS"));
				row.put("COMPPOLICY_NAME", ds.getValue("COMPPOLICY_NAME"));
				row.put("STATUS", ds.getAsBoolean("STATUS"));
				rows.add(row);
			}
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		HashMap result = new HashMap();
		result.put("COMPRULE_ID", ruleId);
		result.put("rows", rows);
		return result;
	}

	/**
	 * The details of a CVE: severity, base score, summary, publication and update dates, its
	 * reference links (when withLinks) and vulnerability types; for a device (resourceId not -1)
	 * also the state and discovery time of the vulnerability on it.
	 */
	public HashMap getCveDetailsForId(Long resourceId, String cveId, boolean withLinks) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
		sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.LEFT_JOIN));
		boolean forDevice = resourceId != null && resourceId > 0;
		if(forDevice)
		{
			Criteria on = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), new Column("VULNERABLEDEVICES", "VULID"), QueryConstants.EQUAL)
					.and(new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "VULNERABLEDEVICES", on, Join.LEFT_JOIN));
			sq.addSelectColumn(new Column("VULNERABLEDEVICES", "STATE"));
			sq.addSelectColumn(new Column("VULNERABLEDEVICES", "DISCOVERYTIME"));
		}
		addSqlVulType(sq);
		for(String col : new String[]{"VULID", "CVEID", "BASESCORE2", "SUMMARY", "PUBLISHED_DATE", "LAST_UPDATED_DATE"})
		{
			sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", col));
		}
		sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
		sq.setCriteria(new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cveId, QueryConstants.EQUAL, false));
		HashMap details = new HashMap();
		HashSet types = new HashSet();
		Long vulid = null;
		java.sql.Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try
		{
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while(ds.next())
			{
				if(vulid == null)
				{
					vulid = ds.getAsLong("VULID");
					details.put("CVEID", ds.getAsString("CVEID"));
					details.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
					details.put("BASESCORE", ds.getValue("BASESCORE2"));
					details.put("SUMMARY", summaryFormmater(ds.getAsString("SUMMARY")));
					details.put("PUBLISHED_DATE", getDateFromEpoch(ds.getAsLong("PUBLISHED_DATE")));
					details.put("LAST_UPDATED_DATE", getDateFromEpoch(ds.getAsLong("LAST_UPDATED_DATE")));
					if(forDevice)
					{
						details.put("STATE", ds.getAsString("STATE"));
						Object found = ds.getValue("DISCOVERYTIME");
						details.put("DISCOVERYTIME", found instanceof java.sql.Timestamp ? getDateFromEpoch(((java.sql.Timestamp) found).getTime()) : getProperValue(null));
					}
				}
				if(ds.getAsString("TYPENAME") != null)
				{
					types.add(ds.getAsString("TYPENAME"));
				}
			}
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		details.put("VULTYPE", types);
		if(vulid != null && withLinks)
		{
			ArrayList<String> links = com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getReferenceLinks(new Object[]{vulid}).get(vulid);
			details.put("URL", links == null ? new ArrayList() : links);
		}
		return details;
	}

	/** The details of a CVE not bound to any device. */
	public HashMap getCveDetailsForIdWithoutDeviceSpecific(String cveId) throws Exception
	{
		return getCveDetailsForId(-1L, cveId, true);
	}

	// ------------------------------------------------------------------ inventory grid

	/**
	 * The inventory grid's query: every device with its credential validity, protocol, managed
	 * and backup state and REST credential state, and the values of the grid columns asked for
	 * (RESOURCENAME, IP_ADDRESS, DEVICE_TYPE, DT_NAME with the REST template, VENDOR, MODEL,
	 * SERIES, OSTYPE, OSVERSION, SERIALNUMBER, LAST_OPERATIONSTATUS, STARTUP_CONFLICT,
	 * BASELINE_CONFLICT, COMPLIANCE_STATUS, CUSTOM_COLUMN1-3, ENDOFSALEDATE, ENDOFSUPPORTDATE),
	 * limited to the customer of the login.
	 */
	public SelectQuery getListDevicesForUISQ(Long loginId, List<String> columns) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		String[] res = new String[]{"RESOURCEID"};
		for(String table : new String[]{"NCMCredentialValidity", "NCMResourcesProtocol", "NCMManagedStateHolder", "NCMBackupStateHolder", "NCMResourcesInfo",
				"NCMOperationStateHolder", "NCMResourcesConfConflict", "NCMResourceBaselineConflict", "NCMResourceCompStatus", "NCMResourceCustomColumn", "NCMDeviceEOL"})
		{
			sq.addJoin(new Join("NCMResource", table, res, res, Join.LEFT_JOIN));
		}
		String[] dt = new String[]{"DEVICETEMPLATEID"};
		sq.addJoin(new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[]{"DEVICEPROTOCOLID"}, new String[]{"DEVICEPROTOCOLID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", dt, dt, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResourcesInfo", "DTRESTTemplateMapping", dt, dt, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", dt, dt, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, Join.LEFT_JOIN));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMCredentialValidity", "VALIDITY"));
		sq.addSelectColumn(new Column("NCMCredentialValidity", "REST_CRED_STATUS"));
		sq.addSelectColumn(new Column("NCMProtocolCombination", "DISPLAYNAME", "NCMPROTOCOLCOMBINATION_DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMManagedStateHolder", "MANAGED"));
		sq.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));
		List<String> asked = columns == null ? new ArrayList<>() : columns;
		if(asked.contains("RESOURCENAME"))
		{
			sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		}
		if(asked.contains("IP_ADDRESS"))
		{
			sq.addSelectColumn(new Column("NCMResource", "ADDRESS"));
		}
		if(asked.contains("DEVICE_TYPE"))
		{
			sq.addSelectColumn(new Column("NCMResource", "DISPLAYTYPE", "NCMPERSONALITY_DISPLAYNAME"));
		}
		if(asked.contains("DT_NAME"))
		{
			sq.addSelectColumn(new Column("NCMDeviceTemplate", "DISPLAYNAME"));
			sq.addSelectColumn(new Column("DTRESTTemplateMapping", "TEMPLATEID", "REST_DT_ID"));
		}
		if(asked.contains("VENDOR"))
		{
			sq.addSelectColumn(new Column("NCMVendor", "DISPLAYNAME", "VENDOR"));
		}
		for(String col : new String[]{"MODEL", "SERIES", "OSTYPE", "OSVERSION", "SERIALNUMBER"})
		{
			if(asked.contains(col))
			{
				sq.addSelectColumn(new Column("NCMResource", col));
			}
		}
		if(asked.contains("LAST_OPERATIONSTATUS"))
		{
			sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONSTATUS"));
			sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONTYPE"));
		}
		if(asked.contains("STARTUP_CONFLICT"))
		{
			sq.addSelectColumn(new Column("NCMResourcesConfConflict", "ISCONFLICT"));
		}
		if(asked.contains("BASELINE_CONFLICT"))
		{
			sq.addSelectColumn(new Column("NCMResourceBaselineConflict", "ISCONFLICT", "BASELINE_ISCONFLICT"));
		}
		if(asked.contains("COMPLIANCE_STATUS"))
		{
			sq.addSelectColumn(new Column("NCMResourceCompStatus", "COMPLIANCE_STATUS"));
		}
		for(int i = 1; i <= 3; i++)
		{
			if(asked.contains("CUSTOM_COLUMN" + i))
			{
				sq.addSelectColumn(new Column("NCMResourceCustomColumn", "COLUMNVALUE" + i));
			}
		}
		for(String col : new String[]{"ENDOFSALEDATE", "ENDOFSUPPORTDATE"})
		{
			if(asked.contains(col))
			{
				sq.addSelectColumn(new Column("NCMDeviceEOL", col));
			}
		}
		return com.adventnet.ncm.ncmee.NCMEEUtil.getInstance().addCriteriaForMSPCustomer(sq, "NCMResource", "RESOURCEID", loginId);
	}

	/** The devices that use the SNMP credential profile. */
	public List getSNMPRefDevices(Long profileId) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMDeviceToSNMPMapping", new Criteria(new Column("NCMDeviceToSNMPMapping", "PROFILEID"), profileId, QueryConstants.EQUAL));
		List ids = new ArrayList();
		Iterator itr = dobj.getRows("NCMDeviceToSNMPMapping");
		while(itr.hasNext())
		{
			ids.add(((Row) itr.next()).get("RESOURCEID"));
		}
		return ids;
	}

	/**
	 * The devices whose name or address holds the text (any case): all of them for an
	 * administrator, else those the login may see.
	 */
	public List getSearchDeviceList(String searchString, boolean isAdminServer, Long loginId) throws Exception
	{
		String pattern = "*" + searchString.trim() + "*";
		Criteria cri = new Criteria(new Column("NCMResource", "RESOURCENAME"), pattern, QueryConstants.LIKE, false)
				.or(new Criteria(new Column("NCMResource", "ADDRESS"), pattern, QueryConstants.LIKE, false));
		if(!isAdminServer)
		{
			cri = cri.and(new Criteria(new Column("NCMResource", "RESOURCEID"), NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet().toArray(), QueryConstants.IN));
		}
		DataObject dobj = DataAccess.get("NCMResource", cri);
		List ids = new ArrayList();
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			ids.add(((Row) itr.next()).get("RESOURCEID"));
		}
		return ids;
	}

	/**
	 * Fills a device selection page (device group, schedule, credential rule) with the devices
	 * its stored query selects (SelectedDevices: id and name of each), the query and the page.
	 */
	public void fillDeviceDetailsInfo(HashMap resultMap, Long queryId, String pageName) throws Exception
	{
		ArrayList selected = new ArrayList();
		if(queryId != null && queryId > 0)
		{
			SelectQuery sq = QueryUtil.getSelectQuery(queryId);
			sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
			sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
			DataObject dobj = persistence().get(sq);
			Iterator itr = dobj.getRows("NCMResource");
			while(itr.hasNext())
			{
				Row row = (Row) itr.next();
				HashMap device = new HashMap();
				device.put("id", row.get("RESOURCEID"));
				device.put("name", row.get("RESOURCENAME"));
				selected.add(device);
			}
		}
		resultMap.put("QueryId", queryId);
		resultMap.put("PageName", pageName);
		resultMap.put("SelectedDevices", selected);
	}

	/**
	 * The rows of the unmanaged devices query (one page) that the login may see: id and cell
	 * (name, address, device template).
	 */
	public List getUnmanagedDevicesList(SelectQuery sq, Long loginId) throws Exception
	{
		Map visible = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
		List rows = new ArrayList();
		java.sql.Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try
		{
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while(ds.next())
			{
				Long id = ds.getAsLong("RESOURCEID");
				if(!visible.containsKey(id))
				{
					continue;
				}
				ArrayList cell = new ArrayList();
				cell.add(ds.getValue("RESOURCENAME"));
				cell.add(ds.getValue("ADDRESS"));
				cell.add(getProperValue(ds.getAsString("DISPLAYNAME")));
				HashMap row = new HashMap();
				row.put("id", id);
				row.put("cell", cell);
				rows.add(row);
			}
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return rows;
	}

	// ---- report builder: NCM reports of the devices given as a quoted list ('a','b'), by name or address ----

	/** Inventory of the devices: name, address, type, vendor series, model, OS, serial number. */
	public String getReportBuilderInventoryQuery(String resources)
	{
		return "SELECT RESOURCENAME, ADDRESS, DISPLAYTYPE, SERIES, MODEL, OSTYPE, OSVERSION, SERIALNUMBER, SYSTEMLOCATION, SYSTEMCONTACT FROM NCMResource WHERE " + resourceCriteria("NCMResource", resources) + " ORDER BY RESOURCENAME";//No I18N
	}

	/** The operations run on the devices, newest first. */
	public String getReportBuilderDeviceAuditQuery(String resources)
	{
		return "SELECT NCMResource.RESOURCENAME, NCMOperationAudit.OPERATION, NCMOperationAudit.OPERATIONSTATUS, NCMOperationAudit.INVOKEDBY, NCMOperationAudit.EXECUTEDON, NCMOperationAudit.MESSAGE FROM NCMOperationAudit INNER JOIN NCMResource ON NCMResource.RESOURCEID = NCMOperationAudit.RESOURCEID WHERE " + resourceCriteria("NCMResource", resources) + " ORDER BY NCMOperationAudit.EXECUTEDON DESC";//No I18N
	}

	/** The PCI review state of the devices' configuration changes (not reviewed when none is kept). */
	public String getReportBuilderPCIReviewQuery(String resources)
	{
		return "SELECT NCMResource.RESOURCENAME, NCMResource.ADDRESS, COALESCE(NCMPCIReviewStateHolder.REVIEW_STATE, 'Not Reviewed') AS REVIEW_STATE FROM NCMResource LEFT JOIN NCMPCIReviewStateHolder ON NCMPCIReviewStateHolder.RESOURCEID = NCMResource.RESOURCEID WHERE " + resourceCriteria("NCMResource", resources) + " ORDER BY NCMResource.RESOURCENAME";//No I18N
	}

	/** The compliance state of the devices, with the policies they are checked against. */
	public String getReportBuilderComplianceQuery(String resources)
	{
		return "SELECT NCMResource.RESOURCENAME, NCMResource.ADDRESS, NCMCompliancePolicy.COMPPOLICY_NAME, NCMResourceCompStatus.COMPLIANCE_STATUS, NCMResourceCompStatus.LAST_CHECKED_TIME FROM NCMResource LEFT JOIN NCMPolicyResourceMap ON NCMPolicyResourceMap.RESOURCEID = NCMResource.RESOURCEID LEFT JOIN NCMCompliancePolicy ON NCMCompliancePolicy.COMPPOLICY_ID = NCMPolicyResourceMap.COMPPOLICY_ID LEFT JOIN NCMResourceCompStatus ON NCMResourceCompStatus.RESOURCEID = NCMResource.RESOURCEID WHERE " + resourceCriteria("NCMResource", resources) + " ORDER BY NCMResource.RESOURCENAME, NCMCompliancePolicy.COMPPOLICY_NAME";//No I18N
	}

	/** The configuration versions backed up of the devices: file type, version, time, change type and who changed it, newest first. */
	public String getReportBuilderBackupChangesQuery(String resources)
	{
		return "SELECT NCMResource.RESOURCENAME, NCMConfigFile.FILE_TYPE, NCMVersion.VERSION_NO, NCMVersion.TIMESTAMP, NCMVersion.CHANGE_TYPE, NCMVersion.CHANGED_BY, NCMVersion.ANNOTATION FROM NCMResource INNER JOIN NCMResourceConfigFile ON NCMResourceConfigFile.RESOURCEID = NCMResource.RESOURCEID INNER JOIN NCMConfigFile ON NCMConfigFile.FILE_ID = NCMResourceConfigFile.FILE_ID INNER JOIN NCMConfigFileVersion ON NCMConfigFileVersion.FILE_ID = NCMConfigFile.FILE_ID INNER JOIN NCMVersion ON NCMVersion.VERSION_ID = NCMConfigFileVersion.VERSION_ID WHERE " + resourceCriteria("NCMResource", resources) + " ORDER BY NCMVersion.TIMESTAMP DESC";//No I18N
	}

	/** End of sale, support, engineering and contract renewal of the devices. */
	public String getEOLQuery(String resources)
	{
		return "SELECT NCMDeviceEOL.RESOURCENAME, NCMResource.ADDRESS, NCMDeviceEOL.SERIES, NCMDeviceEOL.MODEL, NCMDeviceEOL.ENDOFSALEDATE, NCMDeviceEOL.ENDOFSUPPORTDATE, NCMDeviceEOL.ENDOFENGINEERINGDATE, NCMDeviceEOL.ENDOFCONTACTRENEWALDATE FROM NCMDeviceEOL INNER JOIN NCMResource ON NCMResource.RESOURCEID = NCMDeviceEOL.RESOURCEID WHERE " + resourceCriteria("NCMResource", resources) + " ORDER BY NCMDeviceEOL.RESOURCENAME";//No I18N
	}

	/** The devices of a quoted list (as NCMServerUtil.addColumnWithSingleQuotes makes it), by name or address. */
	private static String resourceCriteria(String table, String resources)
	{
		if (!resources.matches("\\s*'([^']|'')*'(\\s*,\\s*'([^']|'')*')*\\s*"))//No I18N
		{
			throw new IllegalArgumentException("Not a quoted list of devices: " + resources);//No I18N
		}
		return "(" + table + ".RESOURCENAME IN (" + resources + ") OR " + table + ".ADDRESS IN (" + resources + ")) AND " + table + ".MARKED_FOR_DELETE IS NOT TRUE";//No I18N
	}
}
