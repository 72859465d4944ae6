package com.adventnet.me.opmanager.server.api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Helpers of the REST API handlers: the user of the request being served, JSON conversions, the
 * managed object of a name and the address it is polled by, and the additional parameters of
 * devices (DeviceAdditionalParams: MOID, PROPNAME, PROPVALUE).
 */
public class APIUtil
{
	private static final APIUtil INSTANCE = new APIUtil();

	/** Markup and script that must not reach a stored name or type. */
	private static final Pattern VULNERABLE = Pattern.compile("(?i)(<\\s*/?\\s*(script|iframe|img|svg|object|embed|body|style|link|meta)\\b)|(javascript\\s*:)|(\\bon\\w+\\s*=)|[<>\"'`]");//No I18N

	private APIUtil()
	{
	}

	public static APIUtil getInstance()
	{
		return INSTANCE;
	}

	// ---- the user of the request ---------------------------------------------------------------

	private static Map requestDetails()
	{
		Object details = APIThreadLocal.get();
		return details instanceof Map ? (Map) details : null;
	}

	private static Long longOf(Object o)
	{
		if (o == null)
		{
			return null;
		}
		if (o instanceof Number)
		{
			return Long.valueOf(((Number) o).longValue());
		}
		try
		{
			return Long.valueOf(o.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** The user of the API request; the super administrator for work the server does itself. */
	public Long getUserId()
	{
		Map details = requestDetails();
		Long id = details == null ? null : longOf(details.get("USERID"));//No I18N
		return id != null ? id : ITOMAAAUtil.getSuperAdminUserId();
	}

	/** The login of the API request's user; that of the super administrator when none is served. */
	public Long getLoginId()
	{
		Map details = requestDetails();
		Long id = details == null ? null : longOf(details.get("LOGIN_ID"));//No I18N
		if (id == null)
		{
			OpManagerAPICache cache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", getUserId());//No I18N
			id = cache == null ? null : cache.getLoginId();
		}
		return id;
	}

	/**
	 * The text Base64-encoded (UTF-8), as the credentials handed to the helper scripts are, so
	 * that no character of them acts on the command line or environment; null stays null.
	 */
	public String getEncodedString(String text)
	{
		return text == null ? null : java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** The user name of the API request, "System" when no request is served. */
	public String getUserName()
	{
		Map details = requestDetails();
		Object name = details == null ? null : details.get("USERNAME");//No I18N
		return name != null ? name.toString() : "System";//No I18N
	}

	/** The user details of an API key (USERID, LOGIN_ID, USERNAME, ...), empty for an unknown key. */
	public Properties getUserDetailsForKey(String apiKey)
	{
		OpManagerAPICache cache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("apicache", apiKey);//No I18N
		return cache == null ? new Properties() : cache.getProperties();
	}

	/** The user id of an API key, -1 for an unknown key. */
	public long getUserID(String apiKey)
	{
		OpManagerAPICache cache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("apicache", apiKey);//No I18N
		return cache == null || cache.getUserId() == null ? -1L : cache.getUserId().longValue();
	}

	/** DOMAIN\\user for a domain user, the plain user name otherwise. */
	public String getUserNameWithDomainName(Long userId)
	{
		OpManagerAPICache cache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", userId);//No I18N
		String name = null;
		String domain = null;
		if (cache != null)
		{
			name = cache.getUserName();
			domain = cache.getDomainName();
		}
		else
		{
			try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT NAME, DOMAINNAME FROM AaaLogin WHERE USER_ID = ?"))//No I18N
			{
				ps.setObject(1, userId);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						name = rs.getString(1);
						domain = rs.getString(2);
					}
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "APIUtil.getUserNameWithDomainName :: failed for user " + userId, e);//No I18N
			}
		}
		if (name == null || domain == null || domain.trim().length() == 0 || "-".equals(domain) || "NULL".equalsIgnoreCase(domain))//No I18N
		{
			return name;
		}
		return domain + "\\" + name;
	}

	// ---- JSON -----------------------------------------------------------------------------------

	/** The elements as text; an object (an advanced report's header entry) as its map. */
	public List<String> JSONArrayToList(JSONArray array)
	{
		List list = new ArrayList();
		if (array != null)
		{
			for (int i = 0; i < array.length(); i++)
			{
				Object o = array.get(i);
				list.add(o instanceof JSONObject ? ((JSONObject) o).toMap() : o.toString());
			}
		}
		return list;
	}

	/** The members of the object as properties, each value as its text. */
	public Properties JSONObjectToMap(JSONObject json)
	{
		Properties p = new Properties();
		for (Iterator it = json.keys(); it.hasNext();)
		{
			String key = it.next().toString();
			Object value = json.get(key);
			if (value != null && value != JSONObject.NULL)
			{
				p.put(key, value.toString());
			}
		}
		return p;
	}

	public JSONObject mapToJSONObject(Map map)
	{
		JSONObject json = new JSONObject();
		if (map != null)
		{
			for (Object e : map.entrySet())
			{
				Map.Entry entry = (Map.Entry) e;
				json.put(String.valueOf(entry.getKey()), toJSONValue(entry.getValue()));
			}
		}
		return json;
	}

	public JSONObject propertiesToJSONObject(Properties props)
	{
		return mapToJSONObject(props);
	}

	/** The map as JSON text. */
	public String mapToJSON(Map map)
	{
		return mapToJSONObject(map).toString();
	}

	/** The list as JSON array text. */
	public String listToJSON(List list)
	{
		return toJSONArray(list).toString();
	}

	private JSONArray toJSONArray(Iterable list)
	{
		JSONArray array = new JSONArray();
		if (list != null)
		{
			for (Object o : list)
			{
				array.put(toJSONValue(o));
			}
		}
		return array;
	}

	private Object toJSONValue(Object value)
	{
		if (value == null)
		{
			return JSONObject.NULL;
		}
		if (value instanceof Map)
		{
			return mapToJSONObject((Map) value);
		}
		if (value instanceof Iterable)
		{
			return toJSONArray((Iterable) value);
		}
		if (value instanceof Object[])
		{
			JSONArray array = new JSONArray();
			for (Object o : (Object[]) value)
			{
				array.put(toJSONValue(o));
			}
			return array;
		}
		return value;
	}

	// ---- strings ---------------------------------------------------------------------------------

	public String[] trimArray(String[] values)
	{
		String[] trimmed = new String[values.length];
		for (int i = 0; i < values.length; i++)
		{
			trimmed[i] = values[i] == null ? null : values[i].trim();
		}
		return trimmed;
	}

	public boolean isNumber(String value)
	{
		if (value == null || value.trim().length() == 0)
		{
			return false;
		}
		try
		{
			Long.parseLong(value.trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/** true when the value holds markup, script or quotes that could be replayed in a page. */
	public boolean isParamHasVulnerableContent(String value)
	{
		return value != null && VULNERABLE.matcher(value).find();
	}

	/** The current time as a file name part, e.g. 2024_05_01_13_45_10. */
	public String getDateString()
	{
		return new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());//No I18N
	}

	/** A value in bits or bytes per second expressed in the unit (K, M, G, T prefixed), two decimals. */
	public double getFormattedIfSpeed(String unit, Double value)
	{
		if (value == null)
		{
			return 0;
		}
		double v = value.doubleValue();
		if (unit != null && unit.length() > 0)
		{
			switch (Character.toUpperCase(unit.charAt(0)))
			{
			case 'K': v = v / 1e3; break;
			case 'M': v = v / 1e6; break;
			case 'G': v = v / 1e9; break;
			case 'T': v = v / 1e12; break;
			default: break;
			}
		}
		if (Double.isNaN(v) || Double.isInfinite(v))
		{
			return v;
		}
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	// ---- managed objects -------------------------------------------------------------------------

	private static TopoAPI topoAPI()
	{
		return (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
	}

	/** The device of that name (or of that IP address), null when there is none. */
	public OpManagerObject getMO(String name)
	{
		ManagedObject mo = getRealMO(name);
		return mo instanceof OpManagerObject ? (OpManagerObject) mo : null;
	}

	/**
	 * The managed object of that name, whatever its class, else the node of that IP address (callers pass either, and a
	 * node is often named by its DNS name); null when there is none.
	 */
	public ManagedObject getRealMO(String name)
	{
		try
		{
			TopoAPI api = topoAPI();
			ManagedObject mo = api == null || name == null ? null : api.getByName(name);
			String node = mo == null && api != null ? api.getNodeNameByIP(name) : null;
			return node != null ? api.getByName(node) : mo;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIUtil.getRealMO :: failed for " + name, e);//No I18N
			return null;
		}
	}

	public String getPollUsing(String deviceName)
	{
		return getPollUsing(deviceName, false);
	}

	/**
	 * The address the device is polled by: its IP address when it is set to poll by address, else
	 * its DNS name when useDnsName and it has one, else its name. The name itself when the device
	 * is unknown.
	 */
	public String getPollUsing(String deviceName, boolean useDnsName)
	{
		OpManagerObject obj = getMO(deviceName);
		if (obj == null)
		{
			return deviceName;
		}
		if ("true".equalsIgnoreCase(obj.getPollUsingIPAddress()) && obj.getIpAddress() != null)//No I18N
		{
			return obj.getIpAddress();
		}
		if (useDnsName && obj.getDnsName() != null && obj.getDnsName().trim().length() > 0)
		{
			return obj.getDnsName();
		}
		return obj.getName();
	}

	/** As getPollUsing; WMI needs a name, so an address is used only when set to poll by address. */
	public String getPollUsingForWMI(String deviceName, boolean useDnsName)
	{
		return getPollUsing(deviceName, useDnsName);
	}

	/** true when the device is monitored through the installed agent. */
	public boolean isAgentMonitoredDevice(String deviceName)
	{
		OpManagerObject obj = getMO(deviceName);
		return obj != null && "MON-AGENT".equalsIgnoreCase(obj.getAgentType());//No I18N
	}

	// ---- device additional parameters ------------------------------------------------------------

	private static Criteria paramCriteria(long moId, String propName)
	{
		Criteria c = new Criteria(Column.getColumn("DeviceAdditionalParams", "MOID"), Long.valueOf(moId), 0);//No I18N
		return propName == null ? c : c.and(new Criteria(Column.getColumn("DeviceAdditionalParams", "PROPNAME"), propName, 0));//No I18N
	}

	/** The DeviceAdditionalParams rows of the device for that parameter. */
	public DataObject getDeviceAdditionalParamsDo(long moId, String propName) throws Exception
	{
		return DataAccess.get("DeviceAdditionalParams", paramCriteria(moId, propName));//No I18N
	}

	/** That parameter of the device, name to value; empty when it is not set. */
	public Map<String, String> getDeviceAdditionalParams(long moId, String propName)
	{
		Map<String, String> params = new HashMap<String, String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT PROPNAME, PROPVALUE FROM DeviceAdditionalParams WHERE MOID = ? AND PROPNAME = ?"))//No I18N
		{
			ps.setLong(1, moId);
			ps.setString(2, propName);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					params.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIUtil.getDeviceAdditionalParams :: failed for " + moId + " " + propName, e);//No I18N
		}
		return params;
	}

	/** Sets the parameters that the device has already. */
	public void updateDeviceAdditionalParams(long moId, Map<String, String> props)
	{
		updateDeviceAdditionalParams(moId, props, Boolean.FALSE);
	}

	/** Sets the parameters of the device; with addIfMissing, the ones it lacks are added. */
	public void updateDeviceAdditionalParams(long moId, Map<String, String> props, Boolean addIfMissing)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			for (Map.Entry<String, String> e : props.entrySet())
			{
				int n;
				try (PreparedStatement ps = con.prepareStatement("UPDATE DeviceAdditionalParams SET PROPVALUE = ? WHERE MOID = ? AND PROPNAME = ?"))//No I18N
				{
					ps.setString(1, e.getValue());
					ps.setLong(2, moId);
					ps.setString(3, e.getKey());
					n = ps.executeUpdate();
				}
				if (n == 0 && Boolean.TRUE.equals(addIfMissing))
				{
					try (PreparedStatement ps = con.prepareStatement("INSERT INTO DeviceAdditionalParams (MOID, PROPNAME, PROPVALUE) VALUES (?, ?, ?)"))//No I18N
					{
						ps.setLong(1, moId);
						ps.setString(2, e.getKey());
						ps.setString(3, e.getValue());
						ps.executeUpdate();
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIUtil.updateDeviceAdditionalParams :: failed for " + moId + " " + props, e);//No I18N
		}
	}

	/**
	 * The names of the application monitors that run on the device, as the plug-in handler keeps
	 * them in the APMObjectCache under the device's name (empty when it has none).
	 */
	public List<String> getAPMMonitors(String deviceName)
	{
		Object monitors = deviceName == null ? null : ITOMCacheUtil.getInstance().get("APMObjectCache", deviceName);//No I18N
		List<String> names = new ArrayList<String>();
		if (monitors instanceof List)
		{
			for (Object name : (List) monitors)
			{
				names.add(String.valueOf(name));
			}
		}
		return names;
	}

	/**
	 * The devices (name to display name, ordered by display name) of the category (CategoryDefinition
	 * id; null, empty or -1 for every category), narrowed by the SQL condition on ManagedObject the
	 * caller built (null for none).
	 */
	public Map<Object, Object> getFilteredDevices(String categoryId)
	{
		return getFilteredDevices(categoryId, null);
	}

	public Map<Object, Object> getFilteredDevices(String categoryId, String criteria)
	{
		return getFilteredDevices(categoryId, criteria, false, false, false, null, false);
	}

	/**
	 * As getFilteredDevices(categoryId, criteria), narrowed further: snmpOnly keeps the SNMP
	 * devices (OpManagerObject.ISSNMP), withNonNodes also lists the objects that are not nodes of
	 * the topology, userScope keeps the devices of the business views of the request's user when
	 * the user is limited to some, type (null for any) keeps the managed objects of that TYPE and
	 * managedOnly the managed ones (ManagedObject.MANAGED).
	 */
	public Map<Object, Object> getFilteredDevices(String categoryId, String criteria, boolean snmpOnly, boolean withNonNodes, boolean userScope, String type, boolean managedOnly)
	{
		Map<Object, Object> devices = new LinkedHashMap<Object, Object>();
		boolean allCategories = categoryId == null || categoryId.trim().isEmpty() || "-1".equals(categoryId.trim());//No I18N
		StringBuilder sql = new StringBuilder("SELECT ManagedObject.NAME, ManagedObject.DISPLAYNAME FROM ManagedObject INNER JOIN OpManagerObject ON OpManagerObject.NAME = ManagedObject.NAME INNER JOIN TopoObject ON TopoObject.NAME = ManagedObject.NAME");//No I18N
		if (!allCategories)
		{
			sql.append(" INNER JOIN CategoryDefinition ON CategoryDefinition.CATEGORYNAME = OpManagerObject.CATEGORY");//No I18N
		}
		if (userScope)
		{
			sql.append(com.adventnet.me.opmanager.server.util.OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("ManagedObject.NAME", getUserId()));//No I18N
		}
		sql.append(withNonNodes ? " WHERE 1 = 1" : " WHERE TopoObject.ISNODE = TRUE");//No I18N
		if (!allCategories)
		{
			sql.append(" AND CategoryDefinition.CATEGORYID = ?");//No I18N
		}
		if (snmpOnly)
		{
			sql.append(" AND OpManagerObject.ISSNMP = TRUE");//No I18N
		}
		if (type != null)
		{
			sql.append(" AND ManagedObject.TYPE = ?");//No I18N
		}
		if (managedOnly)
		{
			sql.append(" AND ManagedObject.MANAGED = TRUE");//No I18N
		}
		if (criteria != null && !criteria.trim().isEmpty())
		{
			sql.append(" AND (").append(criteria).append(")");//No I18N
		}
		sql.append(" ORDER BY ManagedObject.DISPLAYNAME");//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString()))
		{
			int i = 1;
			if (!allCategories)
			{
				ps.setLong(i++, Long.parseLong(categoryId.trim()));
			}
			if (type != null)
			{
				ps.setString(i++, type);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String name = rs.getString(1);
					String display = rs.getString(2);
					devices.put(name, display == null ? name : display);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIUtil.getFilteredDevices :: cannot list the devices of category " + categoryId, e);//No I18N
		}
		return devices;
	}

	/**
	 * Suppresses the alarms of the device (isDeviceSpecific) or interface for the period in
	 * milliseconds (-1 for ever, 0 to stop suppressing) from now, or from startTime to endTime
	 * (milliseconds) when the period is -2, as the run-book task gives them; adding, changing or
	 * removing its rule (ALARM_SUPPRESSSION_CONFIG). Answers the localized state of the suppression.
	 */
	public String configureSuppressAlarm(String moName, long moid, String period, long startTime, long endTime, boolean isDeviceSpecific)
	{
		SuppressAlarmDBUtil suppress = SuppressAlarmDBUtil.getInstance();
		long interval = Long.parseLong(period.trim());
		String type = isDeviceSpecific ? SuppressAlarmDBUtil.SUPPRESS_TYPE_DEVICE : SuppressAlarmDBUtil.SUPPRESS_TYPE_INTERFACE;
		Map configured = (Map) SuppressAlarmDBUtil.suppressAlarmMap.get(type);
		boolean exists = configured != null && configured.containsKey(moName);
		HashMap rule = new HashMap();
		rule.put("isDeviceSpecific", isDeviceSpecific);//No I18N
		rule.put("MOID", moid);//No I18N
		rule.put("MONAME", moName);//No I18N
		if (interval == 0)
		{
			if (exists)
			{
				suppress.deleteSuppressAlarmRule(rule);
			}
			OpManagerLogger.printLog(1, "APIUtil.configureSuppressAlarm :: suppression of " + moName + " stopped");//No I18N
			return NmsUtil.GetString("webclient.action.suppressalarm.device.never");//No I18N
		}
		long now = System.currentTimeMillis();
		rule.put("STARTTIME", interval == -2 ? startTime : now);//No I18N
		rule.put("ENDTIME", interval == -2 ? endTime : interval < 0 ? -1L : now + interval);//No I18N
		HashMap state = new HashMap(rule);
		boolean done = exists ? suppress.updateSuppressAlarmRule(rule) : suppress.addSuppressAlarmRule(rule);
		OpManagerLogger.printLog(1, "APIUtil.configureSuppressAlarm :: suppression of " + moName + " from " + rule.get("STARTTIME") + " until " + rule.get("ENDTIME") + ": " + done);//No I18N
		return done ? SuppressAlarmDBUtil.getSuppressionIntervalMessage(state) : NmsUtil.GetString("webclient.general.unknownerror");//No I18N
	}

	/**
	 * The devices of the category (as getFilteredDevices; with the type when one is given), by MOID,
	 * each as a map of name, displayName and moid.
	 */
	public Map getFilteredDevicesWIthMOID(String categoryId, String criteria, String type)
	{
		StringBuilder condition = new StringBuilder();
		if (criteria != null && !criteria.trim().isEmpty())
		{
			condition.append("(").append(criteria).append(")");
		}
		Map<Object, Object> devices = getFilteredDevices(categoryId, condition.length() == 0 ? null : condition.toString());
		Map result = new LinkedHashMap();
		if (devices.isEmpty())
		{
			return result;
		}
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < devices.size(); i++)
		{
			marks.append(i == 0 ? "?" : ",?");
		}
		String sql = "SELECT MOID, NAME, DISPLAYNAME FROM ManagedObject WHERE NAME IN (" + marks + ")" + (type == null ? "" : " AND TYPE = ?") + " ORDER BY DISPLAYNAME";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			int i = 1;
			for (Object name : devices.keySet())
			{
				ps.setString(i++, (String) name);
			}
			if (type != null)
			{
				ps.setString(i, type);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					HashMap device = new HashMap();
					device.put("moid", rs.getLong(1));//No I18N
					device.put("name", rs.getString(2));//No I18N
					device.put("displayName", rs.getString(3) == null ? rs.getString(2) : rs.getString(3));//No I18N
					result.put(rs.getLong(1), device);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIUtil.getFilteredDevicesWIthMOID :: cannot list the devices", e);//No I18N
		}
		return result;
	}

	/** The start and end (ms) of a period: lasthour, last24hours, today, yesterday, last7days or last30days (today when unknown). */
	static long[] periodRange(String period, long now)
	{
		java.util.Calendar day = java.util.Calendar.getInstance();
		day.setTimeInMillis(now);
		day.set(java.util.Calendar.HOUR_OF_DAY, 0);
		day.set(java.util.Calendar.MINUTE, 0);
		day.set(java.util.Calendar.SECOND, 0);
		day.set(java.util.Calendar.MILLISECOND, 0);
		long midnight = day.getTimeInMillis();
		String p = period == null ? "" : period.trim().toLowerCase().replace("_", "");//No I18N
		switch (p)
		{
		case "lasthour": case "1hour"://No I18N
			return new long[] {now - 3600000L, now};
		case "last24hours": case "24hours"://No I18N
			return new long[] {now - 86400000L, now};
		case "yesterday"://No I18N
			return new long[] {midnight - 86400000L, midnight};
		case "last7days": case "7"://No I18N
			return new long[] {now - 7 * 86400000L, now};
		case "last30days": case "30"://No I18N
			return new long[] {now - 30 * 86400000L, now};
		default:
			return new long[] {midnight, now};
		}
	}

	/**
	 * The availability summary of the group's member devices (every device when no group is given,
	 * only the category's when one is given) over the period: the device count, the count per
	 * status, the down time in the period (ms) and the availability in percent.
	 */
	public Map getAvailabilityDashboardData(String period, String groupName, HttpServletRequest request, HttpServletResponse response, String category)
	{
		Map data = new LinkedHashMap();
		long[] range = periodRange(period, System.currentTimeMillis());
		StringBuilder members = new StringBuilder("SELECT ManagedObject.MOID, ManagedObject.STATUS FROM ManagedObject INNER JOIN TopoObject ON TopoObject.NAME = ManagedObject.NAME INNER JOIN OpManagerObject ON OpManagerObject.NAME = ManagedObject.NAME WHERE TopoObject.ISNODE = TRUE");//No I18N
		List<Object> params = new ArrayList<Object>();
		if (groupName != null)
		{
			members.append(" AND ManagedObject.MOID IN (SELECT LOGICALGROUPTODEVICE.MOID FROM LOGICALGROUPTODEVICE INNER JOIN LOGICALGROUP ON LOGICALGROUP.GROUPID = LOGICALGROUPTODEVICE.GROUPID WHERE LOGICALGROUP.NAME = ?)");//No I18N
			params.add(groupName);
		}
		if (category != null)
		{
			members.append(" AND OpManagerObject.CATEGORY = ?");//No I18N
			params.add(category);
		}
		Map<Integer, Integer> byStatus = new java.util.TreeMap<Integer, Integer>();
		List<Long> moids = new ArrayList<Long>();
		long down = 0;
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement(members.toString()))
			{
				for (int i = 0; i < params.size(); i++)
				{
					ps.setObject(i + 1, params.get(i));
				}
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						moids.add(rs.getLong(1));
						byStatus.merge(rs.getInt(2), 1, Integer::sum);
					}
				}
			}
			String downSql = "SELECT COALESCE(SUM(EXTRACT(EPOCH FROM (LEAST(COALESCE(h.ENDTIME, to_timestamp(?/1000.0)), to_timestamp(?/1000.0)) - GREATEST(h.STARTTIME, to_timestamp(?/1000.0))))), 0) * 1000"//No I18N
					+ " FROM (SELECT ELEMENTID, STARTTIME, ENDTIME FROM DownTimeHistory UNION ALL SELECT ELEMENTID, STARTTIME, NULL FROM DownTimeStart) h"//No I18N
					+ " INNER JOIN AvailabilityElementID a ON a.ELEMENTID = h.ELEMENTID WHERE a.MOID = ? AND h.STARTTIME < to_timestamp(?/1000.0) AND (h.ENDTIME IS NULL OR h.ENDTIME > to_timestamp(?/1000.0))";//No I18N
			try (PreparedStatement ps = con.prepareStatement(downSql))
			{
				for (Long moid : moids)
				{
					ps.setLong(1, range[1]);
					ps.setLong(2, range[1]);
					ps.setLong(3, range[0]);
					ps.setLong(4, moid);
					ps.setLong(5, range[1]);
					ps.setLong(6, range[0]);
					try (ResultSet rs = ps.executeQuery())
					{
						down += rs.next() ? (long) rs.getDouble(1) : 0;
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIUtil.getAvailabilityDashboardData :: cannot read the availability of " + groupName, e);//No I18N
		}
		long span = Math.max(1L, range[1] - range[0]) * Math.max(1, moids.size());
		data.put("totalDevices", moids.size());//No I18N
		data.put("byStatus", byStatus);//No I18N
		data.put("downTime", down);//No I18N
		data.put("availability", moids.isEmpty() ? 100.0 : BigDecimal.valueOf(100.0 * (span - down) / span).setScale(2, RoundingMode.HALF_UP).doubleValue());//No I18N
		data.put("fromTime", range[0]);//No I18N
		data.put("toTime", range[1]);//No I18N
		return data;
	}

	/**
	 * Keeps the elements of the maintenance (down time) schedules that target the group
	 * (DownTimeScheduleToGroup) in step with it (DownTimeScheduleElement): the removed elements
	 * (removedElements, MOIDs) leave them, the current members are added, and a deleted group
	 * (isDeleteGroup) is taken off the schedules.
	 */
	public void associateMaintenanceElements(Properties groupProps)
	{
		String groupName = groupProps.getProperty("selectedLogicalGroups");//No I18N
		if (groupName == null)
		{
			return;
		}
		List removed = (List) groupProps.get("removedElements");//No I18N
		boolean deleted = "true".equals(groupProps.getProperty("isDeleteGroup"));//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			List<Long> schedules = new ArrayList<Long>();
			try (PreparedStatement ps = con.prepareStatement("SELECT SCHEDULEID FROM DownTimeScheduleToGroup WHERE GROUPNAME = ?"))//No I18N
			{
				ps.setString(1, groupName);
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						schedules.add(rs.getLong(1));
					}
				}
			}
			for (Long schedule : schedules)
			{
				if (removed != null)
				{
					try (PreparedStatement ps = con.prepareStatement("DELETE FROM DownTimeScheduleElement WHERE SCHEDULEID = ? AND MOID = ?"))//No I18N
					{
						for (Object moid : removed)
						{
							ps.setLong(1, schedule);
							ps.setLong(2, Long.parseLong(String.valueOf(moid).trim()));
							ps.executeUpdate();
						}
					}
				}
				if (!deleted)
				{
					try (PreparedStatement ps = con.prepareStatement("INSERT INTO DownTimeScheduleElement (SCHEDULEID, MOID) SELECT ?, d.MOID FROM LOGICALGROUPTODEVICE d INNER JOIN LOGICALGROUP g ON g.GROUPID = d.GROUPID WHERE g.NAME = ? AND NOT EXISTS (SELECT 1 FROM DownTimeScheduleElement e WHERE e.SCHEDULEID = ? AND e.MOID = d.MOID)"))//No I18N
					{
						ps.setLong(1, schedule);
						ps.setString(2, groupName);
						ps.setLong(3, schedule);
						ps.executeUpdate();
					}
				}
			}
			if (deleted)
			{
				try (PreparedStatement ps = con.prepareStatement("DELETE FROM DownTimeScheduleToGroup WHERE GROUPNAME = ?"))//No I18N
				{
					ps.setString(1, groupName);
					ps.executeUpdate();
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIUtil.associateMaintenanceElements :: cannot update the maintenance schedules of " + groupName, e);//No I18N
		}
	}

	/**
	 * The widgets that may be added to the dashboard, with their types (WidgetType) and data
	 * sources (WidgetDataSource); empty when there is no dashboard of that name.
	 */
	public DataObject getApplicableWidgetsDO(String dashboardName) throws Exception
	{
		if (UserApiUtil.getInstance().getDashboardId(dashboardName) == null)
		{
			return DataAccess.constructDataObject();
		}
		SelectQuery sq = new SelectQueryImpl(new Table("Widget"));//No I18N
		sq.addSelectColumn(new Column("Widget", "*"));//No I18N
		sq.addSelectColumn(new Column("WidgetType", "*"));//No I18N
		sq.addSelectColumn(new Column("WidgetDataSource", "*"));//No I18N
		sq.addJoin(new Join("Widget", "WidgetType", new String[] {"TYPEID"}, new String[] {"TYPEID"}, Join.INNER_JOIN));//No I18N
		sq.addJoin(new Join("Widget", "WidgetDataSource", new String[] {"WIDGETID"}, new String[] {"WIDGETID"}, Join.LEFT_JOIN));//No I18N
		return DataAccess.get(sq);
	}

	/** The module (OpManager, NCM, NFA, ...) the widget type belongs to; null when it belongs to none. */
	public String getModuleForWidgetType(String typeName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT MODULE FROM WidgetType WHERE TYPENAME = ?"))//No I18N
		{
			ps.setString(1, typeName);
			try (ResultSet rs = ps.executeQuery())
			{
				String module = rs.next() ? rs.getString(1) : null;
				return module == null || module.trim().isEmpty() ? null : module.trim();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIUtil.getModuleForWidgetType :: cannot read the module of " + typeName, e);//No I18N
			return null;
		}
	}

	/** The values of the list as text, comma separated (e.g. the names of missing parameters). */
	public String getListAsString(List list)
	{
		StringBuilder sb = new StringBuilder();
		if (list != null)
		{
			for (Object o : list)
			{
				sb.append(sb.length() > 0 ? "," : "").append(o);
			}
		}
		return sb.toString();
	}

	/** The start and end (ms, as text: startTime, endTime) of a period as periodRange reads it. */
	public Properties getTimeForGraph(String period)
	{
		long[] range = periodRange(period, System.currentTimeMillis());
		Properties p = new Properties();
		p.setProperty("startTime", String.valueOf(range[0]));//No I18N
		p.setProperty("endTime", String.valueOf(range[1]));//No I18N
		return p;
	}

	/** As getTimeForGraph(period); a custom period runs from startDate to endDate when both are given. */
	public Properties getTimeForGraph(String period, Date startDate, Date endDate)
	{
		if ("custom".equalsIgnoreCase(period) && startDate != null && endDate != null)//No I18N
		{
			Properties p = new Properties();
			p.setProperty("startTime", String.valueOf(startDate.getTime()));//No I18N
			p.setProperty("endTime", String.valueOf(endDate.getTime()));//No I18N
			return p;
		}
		return getTimeForGraph(period);
	}

	/** The time a request gave: milliseconds, or yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm or yyyy-MM-dd; null when it is none of them. */
	public Date getDate(String time)
	{
		if (time == null || time.trim().isEmpty())
		{
			return null;
		}
		String t = time.trim();
		if (t.matches("\\d{9,}"))
		{
			return new Date(Long.parseLong(t));
		}
		for (String format : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"})//No I18N
		{
			SimpleDateFormat f = new SimpleDateFormat(format);
			f.setLenient(false);
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			Date d = f.parse(t, pos);
			if (d != null && pos.getIndex() == t.length())
			{
				return d;
			}
		}
		return null;
	}

	/** The properties as a JSON object text. */
	public String propertiesToJson(Properties props)
	{
		return propertiesToJSONObject(props).toString();
	}

	// ---- device updates of discovery and wireless ----------------------------------------------

	/** What setManaged returns when the object could not be managed or unmanaged. */
	public static final int MANAGE_FAILED = 6;

	/**
	 * Whether the rediscovered device answers at another DNS name than the one stored: then prop
	 * gets oldDnsName and newDnsName (the polls of the device move to the new one).
	 */
	public boolean updateDeviceDnsName(OpManagerObject opmObj, TopoAPI topoAPI, Properties prop)
	{
		if (opmObj == null || topoAPI == null)
		{
			return false;
		}
		String newDns = opmObj.getDnsName();
		if (newDns == null || newDns.trim().isEmpty())
		{
			return false;
		}
		try
		{
			ManagedObject old = topoAPI.getByName(opmObj.getName());
			if (!(old instanceof OpManagerObject))
			{
				return false;
			}
			String oldDns = ((OpManagerObject) old).getDnsName();
			if (newDns.equalsIgnoreCase(oldDns))
			{
				return false;
			}
			prop.setProperty("oldDnsName", oldDns == null ? "" : oldDns);//No I18N
			prop.setProperty("newDnsName", newDns);//No I18N
			return true;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "APIUtil.updateDeviceDnsName :: failed for " + opmObj.getName(), e);//No I18N
			return false;
		}
	}

	/** Writes the serial number the agent reported into the device's serial number field. */
	public void updateSerialNumberusingAgent(String serialNumber, String deviceName, HashMap fieldAliasNames)
	{
		writeSerialNumber(deviceName, serialNumber, fieldAliasNames);
	}

	/** Writes the serial number read through WMI at discovery into the device's serial number field. */
	public void updateSerialNumberusingWMI(OpManagerObject opmObj, String deviceName, HashMap fieldAliasNames)
	{
		writeSerialNumber(deviceName, opmObj == null ? null : opmObj.getSerialNumber(), fieldAliasNames);
	}

	private void writeSerialNumber(String deviceName, String serialNumber, HashMap fieldAliasNames)
	{
		if (deviceName == null || serialNumber == null || serialNumber.trim().isEmpty() || "unknown".equalsIgnoreCase(serialNumber.trim()))//No I18N
		{
			return;
		}
		if (fieldAliasNames == null || fieldAliasNames.get("SerialNumber") == null)//No I18N
		{
			OpManagerLogger.printLog(2, "APIUtil :: no serial number field, the serial number of " + deviceName + " is not stored");//No I18N
			return;
		}
		com.adventnet.me.opmanager.server.util.CustomFieldsDBUtil.getInstance().updateSerialNumberCustomField(deviceName, serialNumber.trim());
	}

	/**
	 * Manages (manage true) or unmanages the device or interface of that name; returns 0, or
	 * MANAGE_FAILED when there is no such object or the change was not stored.
	 */
	public int setManaged(String userName, String name, String type, boolean manage)
	{
		try
		{
			TopoAPI api = topoAPI();
			ManagedObject mo = api == null ? null : api.getByName(name);
			if (mo == null)
			{
				OpManagerLogger.printLog(2, "APIUtil.setManaged :: no " + type + " " + name);//No I18N
				return MANAGE_FAILED;
			}
			if (mo.getManaged() == manage)
			{
				return 0;
			}
			mo = api.checkOut(name);
			if (mo == null)
			{
				return MANAGE_FAILED;
			}
			mo.setManaged(manage);
			return api.updateObject(mo, false, true) ? 0 : MANAGE_FAILED;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "APIUtil.setManaged :: failed for " + name, e);//No I18N
			return MANAGE_FAILED;
		}
	}

	/**
	 * Maps the access point (name) to the SNMP credential of its controller (snmpCredentialName)
	 * in SNMPCredentialMap.
	 */
	public void updateDevicePasswordForAccessPoint(Properties snmpCredential) throws Exception
	{
		String name = snmpCredential.getProperty("name");//No I18N
		String credName = snmpCredential.getProperty("snmpCredentialName");//No I18N
		OpManagerObject ap = getMO(name);
		if (ap == null || ap.getMoID() == null || credName == null)
		{
			OpManagerLogger.printLog(2, "APIUtil.updateDevicePasswordForAccessPoint :: no access point " + name + " or no credential");//No I18N
			return;
		}
		Long credId = com.adventnet.me.opmanager.server.util.CredentialsUtil.getInstance().getCredentialID(credName);
		if (credId == null)
		{
			OpManagerLogger.printLog(2, "APIUtil.updateDevicePasswordForAccessPoint :: no credential " + credName);//No I18N
			return;
		}
		DataAccess.delete("SNMPCredentialMap", new Criteria(new Column("SNMPCredentialMap", "MOID"), ap.getMoID(), 0));//No I18N
		DataObject dobj = DataAccess.constructDataObject();
		com.adventnet.persistence.Row row = new com.adventnet.persistence.Row("SNMPCredentialMap");//No I18N
		row.set("MOID", ap.getMoID());//No I18N
		row.set("CREDENTIALID", credId);//No I18N
		dobj.addRow(row);
		DataAccess.add(dobj);
	}

	/** Polls the status of the device of that name now. */
	public void UpdateStatus(String name)
	{
		OpManagerObject mo = getMO(name);
		if (mo == null)
		{
			OpManagerLogger.printLog(2, "APIUtil.UpdateStatus :: no device " + name);//No I18N
			return;
		}
		try
		{
			mo.pollStatus();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "APIUtil.UpdateStatus :: status poll failed for " + name, e);//No I18N
		}
	}

	/**
	 * Sets the proxy server the server reaches outside hosts through (conf/OpManager/proxy.conf that
	 * ProxyUtil reads): host, port, username, password, excludedHosts from the properties given;
	 * disable keeps them but stops using the proxy.
	 */
	public void configureProxySettings(Properties proxyServerProps, boolean disable) throws Exception
	{
		Properties proxy = com.adventnet.me.opmanager.server.util.ProxyUtil.getInstance().getProxyProps();
		for (String key : new String[] {"host", "port", "username", "password", "excludedHosts"})//No I18N
		{
			if (proxyServerProps.getProperty(key) != null)
			{
				proxy.setProperty(key, proxyServerProps.getProperty(key));
			}
		}
		proxy.setProperty("status", String.valueOf(!disable));//No I18N
		java.io.File file = new java.io.File(System.getProperty("server.home", "."), "conf" + java.io.File.separator + "OpManager" + java.io.File.separator + "proxy.conf");//No I18N
		file.getParentFile().mkdirs();
		try (java.io.OutputStream out = new java.io.FileOutputStream(file))
		{
			proxy.store(out, null);
		}
	}
}
