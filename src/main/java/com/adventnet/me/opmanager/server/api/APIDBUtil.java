package com.adventnet.me.opmanager.server.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Database helpers of the REST API: statements run for the handlers, IN lists, the device
 * categories, the parents of interfaces, the users' web client settings and feature usage.
 */
public class APIDBUtil
{
	private static final APIDBUtil INSTANCE = new APIDBUtil();

	/** A statement that changes data or the schema, or runs more than one statement. */
	private static final Pattern NOT_A_PLAIN_SELECT = Pattern.compile("(?is);\\s*\\S|\\b(insert|update|delete|drop|alter|create|truncate|grant|revoke|merge|copy|exec|execute|call|into)\\b|--|/\\*");//No I18N

	public APIDBUtil()
	{
	}

	public static APIDBUtil getInstance()
	{
		return INSTANCE;
	}

	/** Runs the statement; the caller closes the result set and statement (OpManagerDBUtil). */
	public ResultSet getResultSet(PreparedStatement ps) throws Exception
	{
		return ps.executeQuery();
	}

	public void closeResultSet(ResultSet rs)
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(4, "APIDBUtil.closeResultSet :: failed", e);//No I18N
		}
	}

	/** Whether a configured query is one plain SELECT (or WITH ... SELECT) statement. */
	public boolean isValidQuery(String query)
	{
		if (query == null)
		{
			return false;
		}
		String q = query.trim();
		if (q.endsWith(";"))
		{
			q = q.substring(0, q.length() - 1);
		}
		String lower = q.toLowerCase();
		return (lower.startsWith("select ") || lower.startsWith("with ")) && !NOT_A_PLAIN_SELECT.matcher(q).find();//No I18N
	}

	/** ('a','b',...) of the comma separated values, quotes doubled. */
	public String getInCondtion(String csv)
	{
		StringBuilder sb = new StringBuilder("(");
		String[] values = csv == null ? new String[0] : csv.split(",");
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			sb.append('\'').append(values[i].trim().replace("'", "''")).append('\'');
		}
		if (values.length == 0)
		{
			sb.append("''");
		}
		return sb.append(')').toString();
	}

	/** (?,?,...) with one mark for each of the comma separated values. */
	public String getInCondtionPS(String csv)
	{
		int n = csv == null || csv.length() == 0 ? 1 : csv.split(",").length;
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < n; i++)
		{
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.append(')').toString();
	}

	/** The categories of a classification (e.g. Server, Network), comma separated. */
	public String getCategoryListForClassification(String classification)
	{
		StringBuilder sb = new StringBuilder();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT CATEGORYNAME FROM CategoryDefinition WHERE CLASSIFICATION = ? ORDER BY CATEGORYNAME"))//No I18N
		{
			ps.setString(1, classification);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					if (sb.length() > 0)
					{
						sb.append(',');
					}
					sb.append(rs.getString(1));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.getCategoryListForClassification :: failed for " + classification, e);//No I18N
		}
		return sb.toString();
	}

	/** The device categories, name to id. */
	public Map getCategoryList()
	{
		Map<String, Long> categories = new LinkedHashMap<String, Long>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT CATEGORYNAME, CATEGORYID FROM CategoryDefinition ORDER BY CATEGORYNAME"); ResultSet rs = ps.executeQuery())//No I18N
		{
			while (rs.next())
			{
				categories.put(rs.getString(1), rs.getLong(2));
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.getCategoryList :: failed", e);//No I18N
		}
		return categories;
	}

	private static Object first(String sql, Object param)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setObject(1, param);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getObject(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil :: query failed for " + param + " : " + sql, e);//No I18N
			return null;
		}
	}

	/** The probe the object is monitored by, 0 when it is monitored here or unknown. */
	public long getProbeId(String name)
	{
		Object id = first("SELECT PROBEID FROM ManagedObject WHERE NAME = ?", name);//No I18N
		return id == null ? 0L : ((Number) id).longValue();
	}

	/** The device an interface belongs to (its PARENTKEY), null when there is no such interface. */
	public String getInterfaceParentDevice(String interfaceName)
	{
		Object parent = first("SELECT PARENTKEY FROM ManagedObject WHERE NAME = ?", interfaceName);//No I18N
		return parent == null ? null : parent.toString();
	}

	public String getInterfaceParentDeviceForMOID(long interfaceMoId)
	{
		Object parent = first("SELECT PARENTKEY FROM ManagedObject WHERE MOID = ?", Long.valueOf(interfaceMoId));//No I18N
		return parent == null ? null : parent.toString();
	}

	/** The devices of the interfaces, comma separated, each once. */
	public String getAllParentDevices(String[] interfaces)
	{
		return getAllParentDevices(String.join(",", interfaces));
	}

	/** The devices of the comma separated interfaces, comma separated, each once. */
	public String getAllParentDevices(String interfaces)
	{
		java.util.Set<String> parents = new java.util.LinkedHashSet<String>();
		for (String intf : interfaces.split(","))
		{
			String parent = getInterfaceParentDevice(intf.trim());
			if (parent != null)
			{
				parents.add(parent);
			}
		}
		return String.join(",", parents);
	}

	/** The devices of the comma separated interface MOIDs, comma separated, each once. */
	public String getAllParentDevicesForMOIDList(String interfaceMoIds)
	{
		java.util.Set<String> parents = new java.util.LinkedHashSet<String>();
		for (String id : interfaceMoIds.split(","))
		{
			String parent = getInterfaceParentDeviceForMOID(Long.parseLong(id.trim()));
			if (parent != null)
			{
				parents.add(parent);
			}
		}
		return String.join(",", parents);
	}

	/** The id of the dashboard of that name, -1 when there is none. */
	public long getDashboardId(String dashboardName)
	{
		Object id = first("SELECT DASHBOARDID FROM Dashboard WHERE NAME = ?", dashboardName);//No I18N
		return id == null ? -1L : ((Number) id).longValue();
	}

	/** Stores the web client settings of the user (WebClientState: USERID, PROPNAME, PROPVAL). */
	public void updateWebClientStateProps(Properties props, long userId)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
			{
				String name = (String) e.nextElement();
				int n;
				try (PreparedStatement ps = con.prepareStatement("UPDATE WebClientState SET PROPVAL = ? WHERE USERID = ? AND PROPNAME = ?"))//No I18N
				{
					ps.setString(1, props.getProperty(name));
					ps.setLong(2, userId);
					ps.setString(3, name);
					n = ps.executeUpdate();
				}
				if (n == 0)
				{
					try (PreparedStatement ps = con.prepareStatement("INSERT INTO WebClientState (USERID, PROPNAME, PROPVAL) VALUES (?, ?, ?)"))//No I18N
					{
						ps.setLong(1, userId);
						ps.setString(2, name);
						ps.setString(3, props.getProperty(name));
						ps.executeUpdate();
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.updateWebClientStateProps :: failed for user " + userId, e);//No I18N
		}
	}

	/** Gives a user the settings that the user has not set yet. */
	public void setDefaultWebClientStateProps(long userId, Properties defaults)
	{
		Properties missing = new Properties();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT PROPNAME FROM WebClientState WHERE USERID = ?"))//No I18N
		{
			ps.setLong(1, userId);
			java.util.Set<String> present = new java.util.HashSet<String>();
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					present.add(rs.getString(1));
				}
			}
			for (String name : defaults.stringPropertyNames())
			{
				if (!present.contains(name))
				{
					missing.setProperty(name, defaults.getProperty(name));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.setDefaultWebClientStateProps :: failed for user " + userId, e);//No I18N
			return;
		}
		updateWebClientStateProps(missing, userId);
	}

	/** Records the first use of a feature (METrackFeatureUsage: FeatureName, StartDate). */
	public void updateMETrackFeatureDetails(String featureName)
	{
		if (first("SELECT FeatureName FROM METrackFeatureUsage WHERE FeatureName = ?", featureName) != null)//No I18N
		{
			return;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO METrackFeatureUsage (FeatureName, StartDate) VALUES (?, ?)"))//No I18N
		{
			ps.setString(1, featureName);
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.updateMETrackFeatureDetails :: failed for " + featureName, e);//No I18N
		}
	}

	// ---- scope of the request user --------------------------------------------------------------

	/** The device (or the device of the interface) of that name lies in a group given to the login. */
	private static final String DEVICE_IN_SCOPE_SQL = "SELECT 1 FROM ManagedObject INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID=ManagedObject.MOID"//No I18N
			+ " INNER JOIN UserToLogicalGroup ON UserToLogicalGroup.GROUPID=LOGICALGROUPTODEVICE.GROUPID"//No I18N
			+ " WHERE UserToLogicalGroup.LOGIN_ID = ? AND (ManagedObject.NAME = ? OR ManagedObject.NAME = (SELECT PARENTKEY FROM ManagedObject WHERE NAME = ?))";//No I18N

	/**
	 * Whether the user of the request may see the object of that name (a device, or an interface
	 * through its device): a user restricted to business views or device groups only the devices
	 * of the groups given to the login, every other user every object.
	 */
	public boolean isAuthorised(String name)
	{
		if (name == null)
		{
			return false;
		}
		Long userId = APIUtil.getInstance().getUserId();
		if (!UserUtil.getInstance().isBVOrDeviceGrpScopedUser(userId))
		{
			return true;
		}
		Long loginId = APIUtil.getInstance().getLoginId();
		if (loginId == null)
		{
			return false;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(DEVICE_IN_SCOPE_SQL))
		{
			ps.setLong(1, loginId.longValue());
			ps.setString(2, name);
			ps.setString(3, name);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.isAuthorised :: cannot check the scope of " + name, e);//No I18N
			return false;
		}
	}

	// ---- raw data tables ------------------------------------------------------------------------

	/**
	 * The raw data tables (STATSDATA&lt;month&gt;_&lt;day&gt;_&lt;year&gt;, one a day) that hold
	 * data between the times and exist: tablePrefix names another family (STATSDATA when null),
	 * tableSuffix a variant of it (none when null); latestFirst orders them newest first.
	 */
	public List<String> getStatsDataTableList(long fromTime, long toTime, String tablePrefix, String tableSuffix, boolean latestFirst)
	{
		String prefix = tablePrefix == null ? "STATSDATA" : tablePrefix;//No I18N
		String suffix = tableSuffix == null ? "" : tableSuffix;
		List<String> tables = new ArrayList<String>();
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			java.util.Set<String> existing = new java.util.HashSet<String>();
			try (ResultSet rs = con.getMetaData().getTables(null, null, "%", new String[] {"TABLE"}))//No I18N
			{
				while (rs.next())
				{
					existing.add(rs.getString("TABLE_NAME").toLowerCase());//No I18N
				}
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(fromTime);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			while (cal.getTimeInMillis() <= toTime)
			{
				String table = prefix + (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.YEAR) + suffix;//No I18N
				if (existing.contains(table.toLowerCase()))
				{
					tables.add(table);
				}
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.getStatsDataTableList :: cannot list the data tables", e);//No I18N
		}
		if (latestFirst)
		{
			Collections.reverse(tables);
		}
		return tables;
	}

	// ---- lookup values of monitors ------------------------------------------------------------

	/** Monitor (graph) name to {"lookupValues": value to label}. */
	private volatile Map<String, Map<String, Object>> lookupValues;

	/**
	 * Reads the labels of the values of the monitors again (GRAPHTOLOOKUPVALUES.LOOKUPENTRIES, a
	 * JSON object of value to label, for the graph GRAPHID).
	 */
	public synchronized void loadLookupValueForMonitors()
	{
		Map<String, Map<String, Object>> monitors = new HashMap<String, Map<String, Object>>();
		String sql = "SELECT GRAPHDETAILS.GRAPHNAME, GRAPHTOLOOKUPVALUES.LOOKUPENTRIES FROM GRAPHTOLOOKUPVALUES INNER JOIN GRAPHDETAILS ON GRAPHDETAILS.GRAPHID=GRAPHTOLOOKUPVALUES.GRAPHID";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql); ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
			{
				String entries = rs.getString(2);
				if (entries == null || entries.trim().isEmpty())
				{
					continue;
				}
				HashMap<Integer, String> values = new HashMap<Integer, String>();
				JSONObject json = new JSONObject(entries);
				Iterator<String> keys = json.keys();
				while (keys.hasNext())
				{
					String key = keys.next();
					values.put(Integer.valueOf(key.trim()), json.getString(key));
				}
				HashMap<String, Object> monitor = new HashMap<String, Object>();
				monitor.put("lookupValues", values);//No I18N
				monitors.put(rs.getString(1), monitor);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.loadLookupValueForMonitors :: cannot read the lookup values", e);//No I18N
		}
		lookupValues = monitors;
	}

	/** The labels of the values of the monitors, read once and after each change. */
	public Map lookupValueForMonitors()
	{
		if (lookupValues == null)
		{
			loadLookupValueForMonitors();
		}
		return lookupValues;
	}

	/**
	 * Availability of the device over the last 24 hours, for its availability graph: the percent
	 * of time up and down ("Up", "Down"), from its closed down periods (DownTimeHistory) and its
	 * open one (DownTimeStart). Null when the device is unknown or cannot be read.
	 */
	public Map<String, Double> getAvailGraphDataForDevice(String deviceName)
	{
		if (deviceName == null)
		{
			return null;
		}
		long to = System.currentTimeMillis();
		long from = to - 24L * 60 * 60 * 1000;
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			Long elementId = null;
			try (PreparedStatement ps = con.prepareStatement("SELECT AE.ELEMENTID FROM AvailabilityElementID AE INNER JOIN ManagedObject MO ON AE.MOID = MO.MOID WHERE MO.NAME = ?"))//No I18N
			{
				ps.setString(1, deviceName);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						elementId = rs.getLong(1);
					}
				}
			}
			if (elementId == null)
			{
				return null;
			}
			long down = 0;
			try (PreparedStatement ps = con.prepareStatement("SELECT STARTTIME, ENDTIME FROM DownTimeHistory WHERE ELEMENTID = ? AND ENDTIME > ? AND STARTTIME < ?"))//No I18N
			{
				ps.setLong(1, elementId);
				ps.setTimestamp(2, new Timestamp(from));
				ps.setTimestamp(3, new Timestamp(to));
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						long start = Math.max(from, rs.getTimestamp(1).getTime());
						long end = Math.min(to, rs.getTimestamp(2).getTime());
						down += Math.max(0, end - start);
					}
				}
			}
			try (PreparedStatement ps = con.prepareStatement("SELECT STARTTIME FROM DownTimeStart WHERE ELEMENTID = ?"))//No I18N
			{
				ps.setLong(1, elementId);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						down += Math.max(0, to - Math.max(from, rs.getLong(1)));
					}
				}
			}
			down = Math.min(down, to - from);
			double downPercent = Math.round(down * 10000.0 / (to - from)) / 100.0;
			Map<String, Double> graphData = new LinkedHashMap<String, Double>();
			graphData.put("Up", Math.round((100.0 - downPercent) * 100.0) / 100.0);//No I18N
			graphData.put("Down", downPercent);//No I18N
			return graphData;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(3, "APIDBUtil :: cannot read the availability of " + deviceName, e);//No I18N
			return null;
		}
	}
}
