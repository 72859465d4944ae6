package com.adventnet.me.opmanager.server.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import com.adventnet.me.opmanager.server.util.CustomFieldsDBUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.re.rules.RuleUtil;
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

	/** The device (or the device of the interface) of that name lies in a group or a business view given to the login. */
	private static final String DEVICE_IN_SCOPE_SQL = "SELECT 1 FROM ManagedObject INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID=ManagedObject.MOID"//No I18N
			+ " INNER JOIN UserToLogicalGroup ON UserToLogicalGroup.GROUPID=LOGICALGROUPTODEVICE.GROUPID"//No I18N
			+ " WHERE UserToLogicalGroup.LOGIN_ID = ? AND (ManagedObject.NAME = ? OR ManagedObject.NAME = (SELECT PARENTKEY FROM ManagedObject WHERE NAME = ?))"//No I18N
			+ " UNION SELECT 1 FROM GroupTable INNER JOIN BusinessViewDetails ON BusinessViewDetails.GROUPNAME=GroupTable.NAME INNER JOIN USERTOBUSINESSVIEWMAPPINGS ON USERTOBUSINESSVIEWMAPPINGS.BV_ID=BusinessViewDetails.ID"//No I18N
			+ " WHERE USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID = ? AND (GroupTable.MEMBERNAME = ? OR GroupTable.MEMBERNAME = (SELECT PARENTKEY FROM ManagedObject WHERE NAME = ?))";//No I18N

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
			for (int i = 0; i < 6; i += 3)
			{
				ps.setLong(i + 1, loginId.longValue());
				ps.setString(i + 2, name);
				ps.setString(i + 3, name);
			}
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

	// ---- monitors of a device -------------------------------------------------------------------

	/**
	 * Adds the monitors of the device of that type ("All" for every type) to its list in the map
	 * (made when missing), each a HashMap of monitorType, name, displayName and monSeverity (the
	 * severity of its open alarm, "5" when it has none). The monitors kept by this server are
	 * the performance monitors (the device's own polls, PolledData; alarm entity ID_NAME), the
	 * process monitors (ProcessDetails; alarm entity ProcessMonitor_ID) and the file and folder
	 * monitors (FILEMONITORSVSMOID, folders those of FOLDERMONITORS; the worst FILEMONITORSTATUS).
	 */
	public void getDeviceVsMonitorsMap(String deviceName, String monitorType, Map<String, ArrayList> deviceVsMonitors)
	{
		ArrayList monitors = deviceVsMonitors.get(deviceName);
		if (monitors == null)
		{
			monitors = new ArrayList();
			deviceVsMonitors.put(deviceName, monitors);
		}
		boolean all = monitorType == null || "All".equalsIgnoreCase(monitorType);//No I18N
		String[][] queries = {
			{"performanceMonitors", "SELECT pd.NAME, pd.NAME, a.SEVERITY FROM PolledData pd LEFT JOIN Alert a ON a.ENTITY = CAST(pd.ID AS VARCHAR) || '_' || pd.NAME WHERE pd.AGENT = ? AND (pd.PARENTOBJ IS NULL OR pd.PARENTOBJ = pd.AGENT) AND (pd.ACTIVE IS NULL OR pd.ACTIVE = TRUE) ORDER BY pd.NAME"},//No I18N
			{"processMonitors", "SELECT p.PROCESSNAME, p.DISPLAYNAME, a.SEVERITY FROM ProcessDetails p INNER JOIN ManagedObject mo ON mo.MOID = p.RESOURCEID LEFT JOIN Alert a ON a.ENTITY = 'ProcessMonitor_' || CAST(p.ID AS VARCHAR) WHERE mo.NAME = ? ORDER BY p.PROCESSNAME"},//No I18N
			{"folderMonitors", "SELECT CAST(f.FILEFOLDERMONITORID AS VARCHAR), fm.DISPLAYNAME, (SELECT MIN(s.STATUS) FROM FILEMONITORSTATUS s WHERE s.FILEMONITORID = f.FILEFOLDERMONITORID) FROM FILEMONITORSVSMOID f INNER JOIN ManagedObject mo ON mo.MOID = f.DEVICEID INNER JOIN FOLDERMONITORS fm ON fm.FOLDERMONITORID = f.FILEFOLDERMONITORID WHERE mo.NAME = ?"},//No I18N
			{"fileMonitors", "SELECT CAST(f.FILEFOLDERMONITORID AS VARCHAR), CAST(f.FILEFOLDERMONITORID AS VARCHAR), (SELECT MIN(s.STATUS) FROM FILEMONITORSTATUS s WHERE s.FILEMONITORID = f.FILEFOLDERMONITORID) FROM FILEMONITORSVSMOID f INNER JOIN ManagedObject mo ON mo.MOID = f.DEVICEID WHERE mo.NAME = ? AND NOT EXISTS (SELECT 1 FROM FOLDERMONITORS fm WHERE fm.FOLDERMONITORID = f.FILEFOLDERMONITORID)"}};//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			for (String[] q : queries)
			{
				if (!all && !q[0].equals(monitorType))
				{
					continue;
				}
				try (PreparedStatement ps = con.prepareStatement(q[1]))
				{
					ps.setString(1, deviceName);
					try (ResultSet rs = ps.executeQuery())
					{
						while (rs.next())
						{
							HashMap<String, String> monitor = new HashMap<String, String>();
							monitor.put("monitorType", q[0]);//No I18N
							monitor.put("name", rs.getString(1));//No I18N
							monitor.put("displayName", rs.getString(2) == null ? rs.getString(1) : rs.getString(2));//No I18N
							monitor.put("monSeverity", rs.getObject(3) == null ? "5" : String.valueOf(rs.getInt(3)));//No I18N
							monitors.add(monitor);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.getDeviceVsMonitorsMap :: cannot read the monitors of " + deviceName, e);//No I18N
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

	// ---- members other parts of the server call ---------------------------------------------------

	/**
	 * Stores the custom field values (field name to value) of the device discovered at the address
	 * (its name, or the device whose IP address it is) in CustomFieldsForDevices; fields that are
	 * not defined for devices are skipped.
	 */
	public void addCustomFieldData(String ipAddress, Properties fieldValues)
	{
		if (ipAddress == null || fieldValues == null || fieldValues.isEmpty())
		{
			return;
		}
		Map<String, Integer> nameToId = CustomFieldsDBUtil.getInstance().getFieldNamesVSCFID(1);
		Map<Integer, String> idToColumn = new HashMap<Integer, String>();
		for (Map.Entry<String, Integer> e : CustomFieldsDBUtil.getInstance().getUDFColumnsVSCFID(1).entrySet())
		{
			idToColumn.put(e.getValue(), e.getKey());
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String field : fieldValues.stringPropertyNames())
		{
			String column = idToColumn.get(nameToId.get(field));
			if (column != null && COLUMN_NAME.matcher(column).matches())
			{
				values.put(column, fieldValues.getProperty(field));
			}
		}
		if (values.isEmpty())
		{
			return;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			String device = null;
			try (PreparedStatement ps = con.prepareStatement("SELECT ManagedObject.NAME FROM ManagedObject LEFT JOIN TopoObject ON TopoObject.NAME = ManagedObject.NAME WHERE ManagedObject.NAME = ? OR TopoObject.IPADDRESS = ? ORDER BY ManagedObject.MOID"))//No I18N
			{
				ps.setString(1, ipAddress);
				ps.setString(2, ipAddress);
				try (ResultSet rs = ps.executeQuery())
				{
					device = rs.next() ? rs.getString(1) : null;
				}
			}
			if (device == null)
			{
				OpManagerLogger.printLog(3, "APIDBUtil.addCustomFieldData :: no device for " + ipAddress);//No I18N
				return;
			}
			StringBuilder set = new StringBuilder();
			for (String column : values.keySet())
			{
				set.append(set.length() > 0 ? ", " : "").append(column).append(" = ?");//No I18N
			}
			int updated;
			try (PreparedStatement ps = con.prepareStatement("UPDATE CustomFieldsForDevices SET " + set + " WHERE DEVICENAME = ?"))//No I18N
			{
				int i = 1;
				for (String v : values.values())
				{
					ps.setString(i++, v);
				}
				ps.setString(i, device);
				updated = ps.executeUpdate();
			}
			if (updated == 0)
			{
				StringBuilder cols = new StringBuilder("DEVICENAME");//No I18N
				StringBuilder marks = new StringBuilder("?");
				for (String column : values.keySet())
				{
					cols.append(", ").append(column);
					marks.append(", ?");
				}
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO CustomFieldsForDevices (" + cols + ") VALUES (" + marks + ")"))//No I18N
				{
					ps.setString(1, device);
					int i = 2;
					for (String v : values.values())
					{
						ps.setString(i++, v);
					}
					ps.executeUpdate();
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.addCustomFieldData :: cannot store the custom fields of " + ipAddress, e);//No I18N
		}
	}

	private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");//No I18N

	/**
	 * The alarms (newest first) of the device (type "Device") or of the members of the group (type
	 * "Group"), each as a map: entity, source, severity, message, modTime and the last note written
	 * on it (note, noteBy; empty when none).
	 */
	public List getRecentAlertAndItsNote(String name, String type)
	{
		List list = new ArrayList();
		String sources = "Group".equalsIgnoreCase(type)//No I18N
				? "SELECT ManagedObject.NAME FROM LOGICALGROUP INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.GROUPID = LOGICALGROUP.GROUPID INNER JOIN ManagedObject ON ManagedObject.MOID = LOGICALGROUPTODEVICE.MOID WHERE LOGICALGROUP.NAME = ?"//No I18N
				: "SELECT CAST(? AS VARCHAR)";//No I18N
		String sql = "SELECT Alert.ENTITY, Alert.SOURCE, Alert.SEVERITY, Alert.MMESSAGE, Alert.MODTIME,"//No I18N
				+ " (SELECT AlarmNotes.NOTES FROM AlarmNotes WHERE AlarmNotes.ENTITY = Alert.ENTITY ORDER BY AlarmNotes.MODTIME DESC LIMIT 1),"//No I18N
				+ " (SELECT AlarmNotes.WHO FROM AlarmNotes WHERE AlarmNotes.ENTITY = Alert.ENTITY ORDER BY AlarmNotes.MODTIME DESC LIMIT 1)"//No I18N
				+ " FROM Alert WHERE Alert.SOURCE IN (" + sources + ") ORDER BY Alert.MODTIME DESC";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Map alert = new LinkedHashMap();
					alert.put("entity", rs.getString(1));//No I18N
					alert.put("source", rs.getString(2));//No I18N
					alert.put("severity", rs.getInt(3));//No I18N
					alert.put("message", rs.getString(4));//No I18N
					alert.put("modTime", rs.getLong(5));//No I18N
					alert.put("note", rs.getString(6) == null ? "" : rs.getString(6));//No I18N
					alert.put("noteBy", rs.getString(7) == null ? "" : rs.getString(7));//No I18N
					list.add(alert);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.getRecentAlertAndItsNote :: cannot read the alarms of " + type + " " + name, e);//No I18N
		}
		return list;
	}

	/**
	 * Adds to the DataObject a rule (RULEDEFINITION, or the rule table named) of the rule type
	 * with the key, operator and value, tied to the rule set.
	 */
	public DataObject populateRuleDefinition(DataObject rulesDO, String ruleValue, int ruleType, String ruleKeyId, String ruleSetId, String operatorId, String ruleTable) throws Exception
	{
		Row rule = new Row(ruleTable == null ? "RULEDEFINITION" : ruleTable);//No I18N
		rule.set("RTID", ruleType);//No I18N
		rule.set("RULEKEYID", Integer.parseInt(ruleKeyId.trim()));//No I18N
		rule.set("OPERATORID", Integer.parseInt(operatorId.trim()));//No I18N
		rule.set("RULEVALUE", ruleValue);//No I18N
		rulesDO.addRow(rule);
		rulesDO.addRow(RuleUtil.getInstance().addRuleSetVsRuleMapping(Long.valueOf(ruleSetId.trim()), rule.get("RULEID")));//No I18N
		return rulesDO;
	}

	/**
	 * Adds to the DataObject the monitors (graph ids, comma separated) of the device type (its id,
	 * or looked up by its name), and its category and vendor when the device type has none yet.
	 */
	public void addDeviceTypeToGraphs(String deviceType, String graphIds, String category, DataObject devTypeDO, Long devTypeID, Long vendorId) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			if (devTypeID == null && deviceType != null)
			{
				try (PreparedStatement ps = con.prepareStatement("SELECT DEVICETYPEID FROM DevicePackage WHERE DEVICETYPE = ?"))//No I18N
				{
					ps.setString(1, deviceType);
					try (ResultSet rs = ps.executeQuery())
					{
						devTypeID = rs.next() ? rs.getLong(1) : null;
					}
				}
			}
			if (devTypeID == null || graphIds == null)
			{
				return;
			}
			for (String id : graphIds.split(","))
			{
				if (id.trim().isEmpty())
				{
					continue;
				}
				Row row = new Row("DevicePackageToGraph");//No I18N
				row.set("DEVICETYPEID", devTypeID);//No I18N
				row.set("GRAPHID", Long.valueOf(id.trim()));//No I18N
				devTypeDO.addRow(row);
			}
			if (category != null && !exists(con, "SELECT 1 FROM DevicePackageToCategory WHERE DEVICETYPEID = ?", devTypeID))//No I18N
			{
				try (PreparedStatement ps = con.prepareStatement("SELECT CATEGORYID FROM CategoryDefinition WHERE CATEGORYNAME = ?"))//No I18N
				{
					ps.setString(1, category);
					try (ResultSet rs = ps.executeQuery())
					{
						if (rs.next())
						{
							Row row = new Row("DevicePackageToCategory");//No I18N
							row.set("DEVICETYPEID", devTypeID);//No I18N
							row.set("CATEGORYID", rs.getLong(1));//No I18N
							devTypeDO.addRow(row);
						}
					}
				}
			}
			if (vendorId != null && !exists(con, "SELECT 1 FROM DevicePackageToVendor WHERE DEVICETYPEID = ?", devTypeID))//No I18N
			{
				Row row = new Row("DevicePackageToVendor");//No I18N
				row.set("DEVICETYPEID", devTypeID);//No I18N
				row.set("VENDORID", vendorId);//No I18N
				devTypeDO.addRow(row);
			}
		}
	}

	private static boolean exists(Connection con, String sql, Object param) throws Exception
	{
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setObject(1, param);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
	}

	// ---- scope checks of the request user by other keys -------------------------------------------

	/** The user of the request is limited to the devices of the groups given to the login. */
	private static boolean isScopedRequestUser()
	{
		return UserUtil.getInstance().isBVOrDeviceGrpScopedUser(APIUtil.getInstance().getUserId());
	}

	private static List<String> csv(String values)
	{
		List<String> list = new ArrayList<String>();
		if (values != null)
		{
			for (String v : values.split(","))
			{
				if (!v.trim().isEmpty())
				{
					list.add(v.trim());
				}
			}
		}
		return list;
	}

	/** Whether the user of the request may see every device of the comma separated names. */
	public boolean isAuthorisedDevices(String deviceNames)
	{
		List<String> names = csv(deviceNames);
		if (names.isEmpty())
		{
			return false;
		}
		for (String name : names)
		{
			if (!isAuthorised(name))
			{
				return false;
			}
		}
		return true;
	}

	/** Whether the user of the request may see every interface (through its device). */
	public boolean isAuthorisedInterfaces(String[] interfaces)
	{
		if (interfaces == null || interfaces.length == 0)
		{
			return false;
		}
		for (String intf : interfaces)
		{
			if (!isAuthorised(intf == null ? null : intf.trim()))
			{
				return false;
			}
		}
		return true;
	}

	/** The devices of the interface MOIDs, comma separated, each once. */
	public String getAllParentDevicesForMOIDList(String[] interfaceMoIds)
	{
		return getAllParentDevicesForMOIDList(String.join(",", interfaceMoIds));
	}

	/**
	 * The devices (comma separated, each once) the objects of the ids belong to, by the kind of id:
	 * moid (a device, or the device of an interface), intfID, FileFolderID and serviceId (monitors
	 * kept as managed objects under their device), pollid (the agent of the polled data) and
	 * ProcessID (the device of the monitored process); null when none is found.
	 */
	public String getParentDeviceForIds(String idType, String ids)
	{
		String sql;
		String type = idType == null ? "" : idType.toLowerCase();
		switch (type)
		{
		case "moid"://No I18N
			sql = "SELECT COALESCE(SnmpInterface.PARENTNODE, ManagedObject.NAME) FROM ManagedObject LEFT JOIN SnmpInterface ON SnmpInterface.NAME = ManagedObject.NAME WHERE ManagedObject.MOID = ?";//No I18N
			break;
		case "intfid": case "filefolderid": case "serviceid"://No I18N
			sql = "SELECT PARENTKEY FROM ManagedObject WHERE MOID = ?";//No I18N
			break;
		case "pollid"://No I18N
			sql = "SELECT AGENT FROM PolledData WHERE ID = ?";//No I18N
			break;
		case "processid"://No I18N
			sql = "SELECT ManagedObject.NAME FROM ProcessDetails INNER JOIN ManagedObject ON ManagedObject.MOID = ProcessDetails.RESOURCEID WHERE ProcessDetails.ID = ?";//No I18N
			break;
		default:
			OpManagerLogger.printLog(3, "APIDBUtil.getParentDeviceForIds :: unknown id kind " + idType);//No I18N
			return null;
		}
		java.util.Set<String> parents = new java.util.LinkedHashSet<String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (String id : csv(ids))
			{
				ps.setLong(1, Long.parseLong(id));
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next() && rs.getString(1) != null)
					{
						parents.add(rs.getString(1));
					}
				}
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.getParentDeviceForIds :: cannot read the devices of " + idType + " " + ids, e);//No I18N
			return null;
		}
		return parents.isEmpty() ? null : String.join(",", parents);
	}

	/** Whether the user of the request may see the object of the id (of the kind getParentDeviceForIds names). */
	public boolean isAuthorisedUsingID(String id, String idType)
	{
		if (!isScopedRequestUser())
		{
			return true;
		}
		String parents = getParentDeviceForIds(idType, id);
		return parents != null && isAuthorisedDevices(parents);
	}

	/** As isAuthorisedUsingID for comma separated ids: every object must be in scope. */
	public boolean isAuthorisedUsingIDs(String ids, String idType)
	{
		List<String> list = csv(ids);
		if (list.isEmpty())
		{
			return false;
		}
		for (String id : list)
		{
			if (!isAuthorisedUsingID(id, idType))
			{
				return false;
			}
		}
		return true;
	}

	/** As isAuthorisedUsingIDs for comma separated MOIDs of the kind (moid or intfID). */
	public boolean isAuthorisedMOIDList(String moids, String idType)
	{
		return isAuthorisedUsingIDs(moids, idType);
	}

	public String getParentDeviceForServiceIDs(String serviceIds)
	{
		return getParentDeviceForIds("serviceId", serviceIds);//No I18N
	}

	/** The device of the service monitor (a managed object under its device) of that name. */
	public String getParentDeviceForServiceName(String serviceName)
	{
		Object parent = first("SELECT PARENTKEY FROM ManagedObject WHERE NAME = ?", serviceName);//No I18N
		return parent == null ? null : parent.toString();
	}

	public boolean isAuthorisedService(String serviceName)
	{
		if (!isScopedRequestUser())
		{
			return true;
		}
		String parent = getParentDeviceForServiceName(serviceName);
		return parent != null && isAuthorised(parent);
	}

	/** Whether the user of the request may see the device with that IP address. */
	public boolean isAuthorisedIPAddress(String ipAddress)
	{
		if (!isScopedRequestUser())
		{
			return true;
		}
		Object device = first("SELECT NAME FROM TopoObject WHERE IPADDRESS = ? AND ISNODE = TRUE", ipAddress);//No I18N
		return isAuthorised(device == null ? ipAddress : device.toString());
	}

	/**
	 * Whether the user of the request may see the URL monitor of that name: a URL monitor of a
	 * device is seen with its device; one of no device only by users not limited to groups.
	 */
	public boolean isAuthorisedURL(String urlName)
	{
		if (!isScopedRequestUser())
		{
			return true;
		}
		Object parent = first("SELECT PARENTKEY FROM ManagedObject WHERE NAME = ?", urlName);//No I18N
		return parent != null && !parent.toString().trim().isEmpty() && isAuthorised(parent.toString());
	}

	/**
	 * Whether the user of the request may see the virtual datastore (its managed object, by name or
	 * MOID): a user limited to groups only one used by a virtual machine in scope.
	 */
	public boolean isAuthorisedVirtualDatastore(String datastore)
	{
		if (datastore == null)
		{
			return false;
		}
		if (!isScopedRequestUser())
		{
			return true;
		}
		return datastoreInScope(DATASTORE_VMS + "ds.NAME = ?", datastore);//No I18N
	}

	public boolean isAuthorisedVirtualDatastore(Long datastoreId)
	{
		if (datastoreId == null)
		{
			return false;
		}
		if (!isScopedRequestUser())
		{
			return true;
		}
		return datastoreInScope(DATASTORE_VMS + "ds.MOID = ?", datastoreId);//No I18N
	}

	/** The virtual machines (their managed objects) that use the datastore managed object ds. */
	private static final String DATASTORE_VMS = "SELECT vmmo.NAME FROM ManagedObject ds"//No I18N
			+ " INNER JOIN VwENTITYMOMAPPING dsem ON dsem.MOID = ds.MOID AND dsem.ENTITY_TYPE = 'Datastore'"//No I18N
			+ " INNER JOIN VwVMDatastoreMapping m ON m.DATASTORE_ID = dsem.ENTITY_ID"//No I18N
			+ " INNER JOIN VwENTITYMOMAPPING vmem ON vmem.ENTITY_ID = m.VM_ID AND vmem.ENTITY_TYPE = 'VirtualMachine'"//No I18N
			+ " INNER JOIN ManagedObject vmmo ON vmmo.MOID = vmem.MOID WHERE ";//No I18N

	private boolean datastoreInScope(String sql, Object key)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setObject(1, key);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					if (isAuthorised(rs.getString(1)))
					{
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.isAuthorisedVirtualDatastore :: cannot check " + key, e);//No I18N
		}
		return false;
	}

	/** Whether the user of the request may see the flow sensor (NetFlow_Sensor, by id): sensors are not in groups, so only users not limited to groups. */
	public boolean isAuthorisedSensorID(String sensorId)
	{
		return sensorId != null && !isScopedRequestUser();
	}

	/** The devices (comma separated) that carry the VLAN of that name (VlanDetails), null when none. */
	public String getVlanParents(String vlanName)
	{
		java.util.Set<String> devices = new java.util.LinkedHashSet<String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT DISTINCT ManagedObject.NAME FROM VlanDetails INNER JOIN ManagedObject ON ManagedObject.MOID = VlanDetails.MOID WHERE VlanDetails.VLANNAME = ?"))//No I18N
		{
			ps.setString(1, vlanName);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					devices.add(rs.getString(1));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.getVlanParents :: cannot read the devices of VLAN " + vlanName, e);//No I18N
		}
		return devices.isEmpty() ? null : String.join(",", devices);
	}

	/**
	 * Whether the user of the request may see the business view, named by its map ("x_bview.netmap"),
	 * its group ("x_bv") or itself ("x"): users not limited to groups see every one, the others
	 * those given to their login (USERTOBUSINESSVIEWMAPPINGS).
	 */
	public boolean isBVAuthorised(String bvName)
	{
		if (bvName == null)
		{
			return false;
		}
		if (!isScopedRequestUser())
		{
			return true;
		}
		String groupName = bvName.contains("_bview.netmap") ? bvName.replace("_bview.netmap", "_bv") : bvName.contains("_bv") ? bvName : bvName + "_bv";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT 1 FROM BusinessViewDetails INNER JOIN USERTOBUSINESSVIEWMAPPINGS ON USERTOBUSINESSVIEWMAPPINGS.BV_ID = BusinessViewDetails.ID WHERE USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID = ? AND (BusinessViewDetails.NAME = ? OR BusinessViewDetails.GROUPNAME = ?)"))//No I18N
		{
			ps.setObject(1, APIUtil.getInstance().getLoginId());
			ps.setString(2, bvName);
			ps.setString(3, groupName);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.isBVAuthorised :: cannot check business view " + bvName, e);//No I18N
			return false;
		}
	}

	// ---- counts of the inventory, map and virtual tabs ---------------------------------------------

	/** A query with its parameters. */
	private static final class Sql
	{
		final StringBuilder text = new StringBuilder();
		final List<Object> params = new ArrayList<Object>();

		Sql add(String part, Object... values)
		{
			text.append(part);
			Collections.addAll(params, values);
			return this;
		}

		Sql in(String column, List<String> values)
		{
			if (values.isEmpty())
			{
				text.append(" AND 1 = 0");//No I18N
				return this;
			}
			text.append(" AND ").append(column).append(" IN (");//No I18N
			for (int i = 0; i < values.size(); i++)
			{
				text.append(i == 0 ? "?" : ",?");
			}
			text.append(")");
			params.addAll(values);
			return this;
		}

		/** The statement of the text with the values bound. */
		PreparedStatement prepare(Connection con) throws SQLException
		{
			PreparedStatement ps = con.prepareStatement(text.toString());
			try
			{
				for (int i = 0; i < params.size(); i++)
				{
					ps.setObject(i + 1, params.get(i));
				}
			}
			catch (SQLException e)
			{
				ps.close();
				throw e;
			}
			return ps;
		}
	}

	/** The devices (nodes) of the inventory: m ManagedObject, o OpManagerObject, v VendorDetails. */
	private static final String DEVICES = " FROM ManagedObject m INNER JOIN OpManagerObject o ON o.NAME = m.NAME INNER JOIN TopoObject t ON t.NAME = m.NAME LEFT JOIN VendorDetails v ON v.VENDORID = o.VENDORID WHERE t.ISNODE = TRUE";//No I18N

	/** Narrows to the devices of the groups given to the login of a user limited to groups. */
	private static void scope(Sql sql, String moidColumn)
	{
		if (isScopedRequestUser())
		{
			Long loginId = APIUtil.getInstance().getLoginId();
			sql.add(" AND " + moidColumn + " IN (SELECT d.MOID FROM LOGICALGROUPTODEVICE d INNER JOIN UserToLogicalGroup u ON u.GROUPID = d.GROUPID WHERE u.LOGIN_ID = ?)", loginId == null ? Long.valueOf(-1L) : loginId);//No I18N
		}
	}

	private static void probe(Sql sql, String probeColumn, Object customerID, Object regionID)
	{
		for (Object id : new Object[] {customerID, regionID})
		{
			if (id != null && !"-1".equals(id.toString().trim()) && !id.toString().trim().isEmpty())
			{
				sql.add(" AND " + probeColumn + " = ?", Long.valueOf(id.toString().trim()));//No I18N
			}
		}
	}

	/**
	 * The device filters of the tabs: customerID and regionID (the probe), severity (status),
	 * vendor ('#' separated names), type, category and categoryName (comma separated), bvName,
	 * groupName, excludeVirtualServers, selectedVTypes ("all" or comma separated virtual types),
	 * app (devices with an application monitor of that type), isMonitoringAgent and protocol
	 * (SNMP, Agent or ICMP).
	 */
	private static Sql deviceQuery(String select, Map filters)
	{
		Sql sql = new Sql().add(select + DEVICES);
		scope(sql, "m.MOID");//No I18N
		Map<String, Object> f = filters == null ? new HashMap<String, Object>() : filters;
		probe(sql, "m.PROBEID", f.get("customerID"), f.get("regionID"));//No I18N
		if (f.get("severity") != null)
		{
			sql.add(" AND m.STATUS = ?", Integer.valueOf(f.get("severity").toString().trim()));//No I18N
		}
		if (f.get("vendor") != null)
		{
			sql.in("v.NAME", java.util.Arrays.asList(f.get("vendor").toString().split("#")));//No I18N
		}
		if (f.get("type") != null)
		{
			sql.add(" AND m.TYPE = ?", f.get("type").toString());//No I18N
		}
		for (String key : new String[] {"category", "categoryName"})
		{
			if (f.get(key) != null && !csv(f.get(key).toString()).isEmpty())
			{
				sql.in("o.CATEGORY", csv(f.get(key).toString()));//No I18N
			}
		}
		if (f.get("bvName") != null)
		{
			sql.add(" AND m.MOID IN (SELECT b.DEVICE_ID FROM BussDeviceMap b INNER JOIN BusinessView bv ON bv.BUSS_ID = b.BUSS_ID WHERE bv.BUSS_NAME = ?)", f.get("bvName").toString());//No I18N
		}
		if (f.get("groupName") != null)
		{
			sql.add(" AND m.MOID IN (SELECT d.MOID FROM LOGICALGROUPTODEVICE d INNER JOIN LOGICALGROUP g ON g.GROUPID = d.GROUPID WHERE g.NAME = ?)", f.get("groupName").toString());//No I18N
		}
		if (f.get("excludeVirtualServers") != null)
		{
			sql.add(" AND (o.VIRTUALTYPE IS NULL OR o.VIRTUALTYPE = '')");//No I18N
		}
		if (f.get("selectedVTypes") != null)
		{
			String types = f.get("selectedVTypes").toString();
			if ("all".equalsIgnoreCase(types))//No I18N
			{
				sql.add(" AND o.VIRTUALTYPE IS NOT NULL AND o.VIRTUALTYPE <> ''");//No I18N
			}
			else
			{
				sql.in("o.VIRTUALTYPE", csv(types));//No I18N
			}
		}
		if (f.get("app") != null)
		{
			sql.add(" AND EXISTS (SELECT 1 FROM ManagedObject a WHERE a.PARENTKEY = m.NAME AND a.TYPE = ?)", f.get("app").toString());//No I18N
		}
		if ("true".equals(String.valueOf(f.get("isMonitoringAgent"))))//No I18N
		{
			sql.add(" AND o.AGENTTYPE IS NOT NULL AND o.AGENTTYPE <> ''");//No I18N
		}
		if (f.get("protocol") != null)
		{
			sql.add(" AND " + protocolCondition(f.get("protocol").toString()));//No I18N
		}
		return sql;
	}

	private static String protocolCondition(String protocol)
	{
		switch (protocol.toUpperCase())
		{
		case "SNMP"://No I18N
			return "o.ISSNMP = TRUE";//No I18N
		case "AGENT"://No I18N
			return "(o.AGENTTYPE IS NOT NULL AND o.AGENTTYPE <> '')";//No I18N
		default:
			return "(o.ISSNMP = FALSE AND (o.AGENTTYPE IS NULL OR o.AGENTTYPE = ''))";//No I18N
		}
	}

	private static Map<Object, Integer> counts(Sql sql)
	{
		Map<Object, Integer> map = new LinkedHashMap<Object, Integer>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = sql.prepare(con))
		{
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Object key = rs.getObject(1);
					map.put(key == null ? "" : key, rs.getInt(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil :: count failed: " + sql.text, e);//No I18N
		}
		return map;
	}

	private static int count(Sql sql)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = sql.prepare(con))
		{
			return getInstance().execAndReturnCount(ps);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil :: count failed: " + sql.text, e);//No I18N
			return 0;
		}
	}

	/** The first column of the first row of the count statement, 0 when there is none. */
	public int execAndReturnCount(PreparedStatement ps) throws Exception
	{
		try (ResultSet rs = ps.executeQuery())
		{
			return rs.next() ? rs.getInt(1) : 0;
		}
	}

	/**
	 * The device counts of the filters (see deviceQuery) by severity (under "bySeverity"), type,
	 * category, vendor, businessview, group or virtualType.
	 */
	public Map getDeviceCounters(String groupBy, Map filters)
	{
		Sql sql;
		switch (groupBy)
		{
		case "severity"://No I18N
			sql = deviceQuery("SELECT m.STATUS, COUNT(*)", filters).add(" GROUP BY m.STATUS ORDER BY m.STATUS");//No I18N
			Map wrapped = new LinkedHashMap();
			wrapped.put("bySeverity", counts(sql));//No I18N
			return wrapped;
		case "type"://No I18N
			sql = deviceQuery("SELECT m.TYPE, COUNT(*)", filters).add(" GROUP BY m.TYPE ORDER BY m.TYPE");//No I18N
			break;
		case "category"://No I18N
			sql = deviceQuery("SELECT o.CATEGORY, COUNT(*)", filters).add(" GROUP BY o.CATEGORY ORDER BY o.CATEGORY");//No I18N
			break;
		case "vendor"://No I18N
			sql = deviceQuery("SELECT v.NAME, COUNT(*)", filters).add(" GROUP BY v.NAME ORDER BY v.NAME");//No I18N
			break;
		case "virtualType"://No I18N
			sql = deviceQuery("SELECT o.VIRTUALTYPE, COUNT(*)", filters).add(" GROUP BY o.VIRTUALTYPE ORDER BY o.VIRTUALTYPE");//No I18N
			break;
		case "businessview"://No I18N
			sql = deviceQuery("SELECT bv.BUSS_NAME, COUNT(*)", filters);//No I18N
			sql.text.insert(sql.text.indexOf(" WHERE t.ISNODE"), " INNER JOIN BussDeviceMap bm ON bm.DEVICE_ID = m.MOID INNER JOIN BusinessView bv ON bv.BUSS_ID = bm.BUSS_ID");//No I18N
			sql.add(" GROUP BY bv.BUSS_NAME ORDER BY bv.BUSS_NAME");//No I18N
			break;
		case "group"://No I18N
			sql = deviceQuery("SELECT lg.NAME, COUNT(*)", filters);//No I18N
			sql.text.insert(sql.text.indexOf(" WHERE t.ISNODE"), " INNER JOIN LOGICALGROUPTODEVICE lgd ON lgd.MOID = m.MOID INNER JOIN LOGICALGROUP lg ON lg.GROUPID = lgd.GROUPID");//No I18N
			sql.add(" GROUP BY lg.NAME ORDER BY lg.NAME");//No I18N
			break;
		default:
			return new LinkedHashMap();
		}
		return counts(sql);
	}

	/** The device counts of the filters by the protocol they are monitored with: SNMP, Agent, ICMP. */
	public Map getProtocolMapData(Map filters)
	{
		Map map = new LinkedHashMap();
		for (String protocol : new String[] {"SNMP", "Agent", "ICMP"})//No I18N
		{
			map.put(protocol, count(deviceQuery("SELECT COUNT(*)", filters).add(" AND " + protocolCondition(protocol))));//No I18N
		}
		return map;
	}

	/** Devices of the categories (comma separated; every one when null) on the probe, as deviceQuery; MonitoringAgent counts agent devices. */
	private static Map deviceFilters(String categoryList, String classification, String customerID, String regionID)
	{
		Map<String, Object> f = new HashMap<String, Object>();
		put(f, "categoryName", categoryList);//No I18N
		put(f, "customerID", customerID);//No I18N
		put(f, "regionID", regionID);//No I18N
		if ("MonitoringAgent".equals(classification))//No I18N
		{
			f.put("isMonitoringAgent", "true");//No I18N
		}
		return f;
	}

	private static void put(Map<String, Object> f, String key, Object value)
	{
		if (value != null)
		{
			f.put(key, value);
		}
	}

	public int getAllDeviceCount(String categoryList, String classification, String customerID)
	{
		return count(deviceQuery("SELECT COUNT(*)", deviceFilters(categoryList, classification, customerID, null)));//No I18N
	}

	/** The number of devices of the filters (as deviceQuery). */
	public int getDevicesCount(Map filters)
	{
		return count(deviceQuery("SELECT COUNT(*)", filters));//No I18N
	}

	/** Interfaces (i, with SnmpInterface s) of the devices (m) of the filters. */
	private static Sql interfaceQuery(String select, String categoryList, String classification, String customerID, String regionID)
	{
		Sql sql = deviceQuery(select, deviceFilters(categoryList, classification, customerID, regionID));
		sql.text.insert(sql.text.indexOf(" WHERE t.ISNODE"), " INNER JOIN SnmpInterface s ON s.PARENTNODE = m.NAME INNER JOIN ManagedObject i ON i.NAME = s.NAME");//No I18N
		return sql;
	}

	public Map getInterfacesByStatus(String categoryList, String classification, String customerID, String regionID)
	{
		return counts(interfaceQuery("SELECT i.STATUS, COUNT(*)", categoryList, classification, customerID, regionID).add(" GROUP BY i.STATUS ORDER BY i.STATUS"));//No I18N
	}

	/** The interface counts by media type, each by status. */
	public Map getInterfaceTypeByStatus(String categoryList, String classification, String customerID, String regionID)
	{
		Sql sql = interfaceQuery("SELECT s.PHYSMEDIA, i.STATUS, COUNT(*)", categoryList, classification, customerID, regionID).add(" GROUP BY s.PHYSMEDIA, i.STATUS ORDER BY s.PHYSMEDIA, i.STATUS");//No I18N
		Map<String, Map<Integer, Integer>> map = new LinkedHashMap<String, Map<Integer, Integer>>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = sql.prepare(con))
		{
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String type = rs.getString(1) == null ? "" : rs.getString(1);
					map.computeIfAbsent(type, k -> new LinkedHashMap<Integer, Integer>()).put(rs.getInt(2), rs.getInt(3));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.getInterfaceTypeByStatus :: count failed", e);//No I18N
		}
		return map;
	}

	public int getInterfacesCount(String categoryList, String classification, String customerID, String regionID)
	{
		return count(interfaceQuery("SELECT COUNT(*)", categoryList, classification, customerID, regionID));//No I18N
	}

	/** The interfaces nothing is collected from: no active polled data of theirs. */
	public int getIdleInterfacesCount(String categoryList, String classification, String customerID, String regionID)
	{
		return count(interfaceQuery("SELECT COUNT(*)", categoryList, classification, customerID, regionID).add(" AND NOT EXISTS (SELECT 1 FROM PolledData p WHERE p.NAME = i.NAME AND p.ACTIVE = TRUE)"));//No I18N
	}

	/** The number of logical groups the user of the request may see (those given to the login of a user limited to groups). */
	public int getLogicalGroupCount()
	{
		Sql sql = new Sql().add("SELECT COUNT(*) FROM LOGICALGROUP g WHERE 1 = 1");//No I18N
		if (isScopedRequestUser())
		{
			Long loginId = APIUtil.getInstance().getLoginId();
			sql.add(" AND g.GROUPID IN (SELECT GROUPID FROM UserToLogicalGroup WHERE LOGIN_ID = ?)", loginId == null ? Long.valueOf(-1L) : loginId);//No I18N
		}
		return count(sql);
	}

	/** The subnets (managed objects of type Network) by status, with their number under "count". */
	public Map getSubnetDevicesByStatus(boolean withCount)
	{
		Sql sql = new Sql().add("SELECT m.STATUS, COUNT(*) FROM ManagedObject m WHERE m.TYPE = 'Network'");//No I18N
		scope(sql, "m.MOID");//No I18N
		Map map = counts(sql.add(" GROUP BY m.STATUS ORDER BY m.STATUS"));//No I18N
		if (withCount)
		{
			int total = 0;
			for (Object n : map.values())
			{
				total += ((Integer) n).intValue();
			}
			map.put("count", total);//No I18N
		}
		return map;
	}

	/** The number of URL monitors (managed objects of type URL) on the probe. */
	public int getURLMonitorsCount(String customerID, String regionID)
	{
		Sql sql = new Sql().add("SELECT COUNT(*) FROM ManagedObject m WHERE m.TYPE = 'URL'");//No I18N
		probe(sql, "m.PROBEID", customerID, regionID);//No I18N
		return count(sql);
	}

	/** The number of business views the user of the request may see. */
	public int getBusinessViewCount()
	{
		return getMapsBVList(null, null).size();
	}

	/**
	 * The business views (BusinessViewDetails) the user of the request may see (isBVAuthorised), with
	 * the devices of their group (GroupTable) on the probe counted: name, id, deviceCount.
	 */
	public List getMapsBVList(String customerID, String regionID)
	{
		Sql sql = new Sql().add("SELECT bv.NAME, bv.ID, COUNT(m.MOID) FROM BusinessViewDetails bv LEFT JOIN GroupTable g ON g.NAME = bv.GROUPNAME LEFT JOIN ManagedObject m ON m.NAME = g.MEMBERNAME WHERE 1 = 1");//No I18N
		probe(sql, "m.PROBEID", customerID, regionID);//No I18N
		sql.add(" GROUP BY bv.NAME, bv.ID ORDER BY bv.NAME");//No I18N
		List list = new ArrayList();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = sql.prepare(con))
		{
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					if (!isBVAuthorised(rs.getString(1)))
					{
						continue;
					}
					Map bv = new LinkedHashMap();
					bv.put("name", rs.getString(1));//No I18N
					bv.put("id", rs.getLong(2));//No I18N
					bv.put("deviceCount", rs.getInt(3));//No I18N
					list.add(bv);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.getMapsBVList :: cannot list the business views", e);//No I18N
		}
		return list;
	}

	/** The IP SLA monitors (managed objects of the monitor type) on the probe by status. */
	public Map getIPSLAMonitorsCountByStatus(String monitorType, String customerID)
	{
		Sql sql = new Sql().add("SELECT m.STATUS, COUNT(*) FROM ManagedObject m WHERE m.TYPE = ?", monitorType);//No I18N
		probe(sql, "m.PROBEID", customerID, null);//No I18N
		return counts(sql.add(" GROUP BY m.STATUS ORDER BY m.STATUS"));//No I18N
	}

	/**
	 * The devices with the most alarms (of the event type when given; of the site or probe,
	 * siteID / probeID, when given), most first, at most ten: name, displayName, count.
	 */
	public List getTopAlarmsCount(String eventType, Map filters)
	{
		return topDevices("Alert", eventType, filters);//No I18N
	}

	/**
	 * The devices with the most stored events (Event) of the event type ("All" for every type),
	 * of the site or probe (siteID / probeID) when given, most first, at most ten: name,
	 * displayName, count.
	 */
	public List getTopEventsCount(String eventType, Map filters)
	{
		return topDevices("Event", eventType != null && "All".equalsIgnoreCase(eventType.trim()) ? null : eventType, filters);//No I18N
	}

	/** The ten devices with the most rows of the table (Alert or Event), as getTopAlarmsCount describes. */
	private List topDevices(String table, String eventType, Map filters)
	{
		Sql sql = new Sql().add("SELECT m.NAME, m.DISPLAYNAME, COUNT(*) FROM " + table + " INNER JOIN ManagedObject m ON m.NAME = " + table + ".SOURCE WHERE 1 = 1");//No I18N
		if (eventType != null && !eventType.trim().isEmpty())
		{
			sql.add(" AND " + table + ".EVENTTYPE = ?", eventType.trim());//No I18N
		}
		Object site = filters == null ? null : filters.get("siteID");//No I18N
		if (site != null)
		{
			sql.add(" AND m.SITEID = ?", Long.valueOf(site.toString().trim()));//No I18N
		}
		probe(sql, "m.PROBEID", filters == null ? null : filters.get("probeID"), null);//No I18N
		scope(sql, "m.MOID");//No I18N
		sql.add(" GROUP BY m.NAME, m.DISPLAYNAME ORDER BY COUNT(*) DESC, m.NAME LIMIT 10");//No I18N
		List list = new ArrayList();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = sql.prepare(con))
		{
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Map device = new LinkedHashMap();
					device.put("name", rs.getString(1));//No I18N
					device.put("displayName", rs.getString(2) == null ? rs.getString(1) : rs.getString(2));//No I18N
					device.put("count", rs.getInt(3));//No I18N
					list.add(device);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "APIDBUtil.topDevices :: counting " + table + " failed", e);//No I18N
		}
		return list;
	}

	/**
	 * The name of the credential mapped to the device in that credential map table (SNMPCredentialMap,
	 * WMICredentialMap, ...: MOID to CREDENTIALID); null when none is.
	 */
	public String getSnmpCredentialName(Long moId, String mapTable)
	{
		if (moId == null || mapTable == null || !mapTable.matches("\\w+"))//No I18N
		{
			return null;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT c.CREDENTIALNAME FROM " + mapTable + " m INNER JOIN CredentialManager c ON c.CREDENTIALID = m.CREDENTIALID WHERE m.MOID = ?"))//No I18N
		{
			ps.setLong(1, moId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "APIDBUtil.getSnmpCredentialName :: cannot read the credential of " + moId + " in " + mapTable, e);//No I18N
			return null;
		}
	}

	/** The single value (Cantor pairing) of a map position x,y of non-negative coordinates. */
	public long getCancatValue(int x, int y)
	{
		long sum = (long) x + y;
		return sum * (sum + 1) / 2 + y;
	}

	/** The speed of an interface in bits per second: the larger of its in and out speeds, 0 when unknown. */
	public long getInterfaceSpeed(Long moId)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT SnmpInterface.IFSPEEDIN, SnmpInterface.IFSPEEDOUT FROM SnmpInterface INNER JOIN ManagedObject ON ManagedObject.NAME = SnmpInterface.NAME WHERE ManagedObject.MOID = ?"))//No I18N
		{
			ps.setObject(1, moId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					return Math.max(rs.getLong(1), rs.getLong(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "APIDBUtil.getInterfaceSpeed :: cannot read the speed of " + moId, e);//No I18N
		}
		return 0L;
	}

	/**
	 * The statistics of one series of a graph: min, max, avg, the 95th percentile (95thpercRawVal,
	 * nearest rank) and, of an interface with a known speed, the average utilization in percent.
	 * Empty series give no min and max and zero for the rest.
	 */
	public Properties getMinMaxAvgValues(String seriesName, Double[] values, String type, long speed, Map addnlData)
	{
		Properties props = new Properties();
		List<Double> sorted = new ArrayList<Double>();
		double sum = 0;
		if (values != null)
		{
			for (Double v : values)
			{
				if (v != null)
				{
					sorted.add(v);
					sum += v;
				}
			}
		}
		Collections.sort(sorted);
		double avg = sorted.isEmpty() ? 0 : sum / sorted.size();
		if (!sorted.isEmpty())
		{
			props.setProperty("min", String.valueOf(sorted.get(0)));//No I18N
			props.setProperty("max", String.valueOf(sorted.get(sorted.size() - 1)));//No I18N
		}
		double perc95 = sorted.isEmpty() ? 0 : sorted.get(Math.max(0, (int) Math.ceil(0.95 * sorted.size()) - 1));
		props.setProperty("avg", String.valueOf(Math.round(avg * 100) / 100.0));//No I18N
		props.setProperty("95thpercRawVal", String.valueOf(perc95));//No I18N
		if ("interface".equals(type) && speed > 0)//No I18N
		{
			props.setProperty("utilization", String.valueOf(Math.round(avg * 10000.0 / speed) / 100.0));//No I18N
		}
		return props;
	}

	/** Puts the default branding back (DefaultBrandProps.properties over the edition's brand file). */
	public void restoreRebrandProps()
	{
		Properties defaults = com.adventnet.me.opmanager.rebrand.RebrandingUtil.getInstance().getDefaultRebrandProps();
		if (defaults != null)
		{
			com.adventnet.me.opmanager.rebrand.RebrandingUtil.getInstance().updateRebrandFile(defaults);
		}
	}

	/**
	 * After a custom monitor was deleted: drops its polls (PolledData of that policy name and
	 * protocol) with their monitor links, and the poll templates left without a monitor.
	 */
	public void deleteCustomMonitor(String policyName, String protocol, boolean fromCentral) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM GRAPHTOPOLLMAP WHERE POLLID IN (SELECT ID FROM PolledData WHERE POLICYNAME = ? AND PROTOCOL = ?)"))//No I18N
			{
				ps.setString(1, policyName);
				ps.setString(2, protocol);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM PolledData WHERE POLICYNAME = ? AND PROTOCOL = ?"))//No I18N
			{
				ps.setString(1, policyName);
				ps.setString(2, protocol);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM POLLDATATEMPLATE WHERE GRAPHID NOT IN (SELECT GRAPHID FROM GRAPHDETAILS)"))//No I18N
			{
				ps.executeUpdate();
			}
		}
	}
}
