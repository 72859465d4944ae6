package com.adventnet.me.opmanager.server.report;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.availability.AvailabilityDataTableHandler;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.dynamictables.EventTableHandler;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Time and table helpers of the reports. Polled values are kept per day in raw tables named
 * STATSDATA&lt;M_D_YYYY&gt;[_&lt;probe MOID&gt;], and summed up in STATSDATA_HOURLY and
 * STATSDATA_DAILY. A report over a day or less reads the raw tables, up to 30 days the hourly
 * table, beyond that the daily one.
 */
public class ReportUtil
{
	/** Value types of the statement value lists. */
	public static final int LONG = Types.BIGINT;
	public static final int STRING = Types.VARCHAR;

	private static final long ONE_HOUR = 60L * 60 * 1000;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final String DEFAULT_TIME_FORMAT = "MMM d, yyyy hh:mm:ss a";//No I18N

	/** Text a report query built from user choices must not carry. */
	private static final Pattern SQL_INJECTION = Pattern.compile("(?is)(;\\s*\\S)|(--)|(/\\*)|\\b(insert|update|delete|drop|alter|create|truncate|grant|revoke|exec|execute|xp_\\w+|pg_sleep|waitfor|copy)\\b");//No I18N

	private static final ReportUtil INSTANCE = new ReportUtil();

	/**
	 * The types of the events known to the server with their display names, read anew each time
	 * the map is looked at (the distinct EVENTTYPE of the alarms).
	 */
	public static final Map<String, String> eventTypeVsDisplayName = new EventTypeNames();

	/**
	 * The business-hour rules by rule id: each maps lower-case day names to the hour window
	 * "startHour-endHour" of that day (BusinessHourTimings). Read from the database on first use.
	 */
	public static final Map<String, Map<String, String>> businessHour = new BusinessHourRules<Map<String, String>>();

	/** The names of the business-hour rules by rule id (BusinessHourRules). Read with businessHour. */
	public static final Map<String, String> businessRule = new BusinessHourRules<String>();

	/**
	 * The time windows a report can be limited to, as "startHour-endHour" (0 to 24, the end
	 * hour not included; a start after the end spans midnight), and at the same index the way
	 * reports show them ("09:00 - 18:00").
	 */
	public static final List<String> timeWindows = new ArrayList<String>();
	public static final List<String> timeWindowsDisplay = new ArrayList<String>();

	static
	{
		for (int from = 0; from < 24; from++)
		{
			for (int to = 1; to <= 24; to++)
			{
				if (from != to)
				{
					timeWindows.add(from + "-" + to);
					timeWindowsDisplay.add(String.format("%02d:00 - %02d:00", from, to));//No I18N
				}
			}
		}
	}


	private String probeSuffix = null;

	private ReportUtil()
	{
	}

	public static ReportUtil getInstance()
	{
		return INSTANCE;
	}

	// ---- formatting -----------------------------------------------------------------------------

	/** A value as graphs and messages show it: at most two decimals, no grouping. */
	/**
	 * A user just created starts with the favourite reports of the default administrator login
	 * (admin, no domain) in UserFavoriteReports.
	 */
	public static void addFavReportsToNewUser(String userName, String domainName) throws Exception
	{
		String domain = domainName == null || domainName.trim().isEmpty() ? "-" : domainName.toUpperCase();//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO UserFavoriteReports (LOGIN_ID, REPORT_NAME)"//No I18N
				+ " SELECT nl.LOGIN_ID, f.REPORT_NAME FROM UserFavoriteReports f INNER JOIN AaaLogin al ON al.LOGIN_ID = f.LOGIN_ID AND al.NAME = 'admin' AND al.DOMAINNAME = '-'"//No I18N
				+ " INNER JOIN AaaLogin nl ON nl.NAME = ? AND nl.DOMAINNAME = ? ON CONFLICT DO NOTHING"))//No I18N
		{
			ps.setString(1, userName);
			ps.setString(2, domain);
			ps.executeUpdate();
		}
	}

	public static String getGraphDecimalFormat(double value)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			return String.valueOf(value);
		}
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);//No I18N
	}

	/** The date format of the server (COMMON_TIMEFORMAT setting, else MMM d, yyyy hh:mm:ss a). */
	public SimpleDateFormat getDefaultDateTimeformat()
	{
		Object format = OpManagerServerUtil.systemSettingsProps.get("COMMON_TIMEFORMAT");//No I18N
		try
		{
			return new SimpleDateFormat(format != null ? format.toString() : DEFAULT_TIME_FORMAT);
		}
		catch (IllegalArgumentException e)
		{
			return new SimpleDateFormat(DEFAULT_TIME_FORMAT);
		}
	}

	public String formatDefaultTime(long time)
	{
		return getDefaultDateTimeformat().format(new Date(time));
	}

	public String formatDefaultTime(Date date)
	{
		return date == null ? "" : getDefaultDateTimeformat().format(date);
	}

	/** How long ago the time was, e.g. "5 minutes ago", "2 days ago". */
	public static String formatPrettyTime(long time)
	{
		long diff = System.currentTimeMillis() - time;
		if (diff < 0)
		{
			return "just now";//No I18N
		}
		long[] units = {365 * ONE_DAY, 30 * ONE_DAY, 7 * ONE_DAY, ONE_DAY, ONE_HOUR, 60 * 1000L};
		String[] names = {"year", "month", "week", "day", "hour", "minute"};//No I18N
		for (int i = 0; i < units.length; i++)
		{
			long n = diff / units[i];
			if (n > 0)
			{
				return n + " " + names[i] + (n > 1 ? "s" : "") + " ago";//No I18N
			}
		}
		return "just now";//No I18N
	}

	/** The date of the time, e.g. 7 Mar 2024. */
	public String getOnlyDatePart(long time)
	{
		return new SimpleDateFormat("d MMM yyyy").format(new Date(time));//No I18N
	}

	/** The hour of the time, e.g. 7 Mar 2024 14:00. */
	public String getOnlyHoursPart(long time)
	{
		return new SimpleDateFormat("d MMM yyyy HH:00").format(new Date(time));//No I18N
	}

	/**
	 * The date given as yyyy-MM-dd (the day of base when empty) at the start of the hour given
	 * (0 to 23, 0 when empty).
	 */
	public Date parseAndSetDateWithHour(Date base, String date, String hour)
	{
		Calendar cal = Calendar.getInstance();
		try
		{
			cal.setTime(date == null || date.trim().length() == 0 ? base : new SimpleDateFormat("yyyy-MM-dd").parse(date.trim()));//No I18N
		}
		catch (java.text.ParseException e)
		{
			throw new IllegalArgumentException("Not a date (yyyy-MM-dd) : " + date, e);//No I18N
		}
		int h = hour == null || hour.trim().length() == 0 ? 0 : Integer.parseInt(hour.trim());
		if (h < 0 || h > 23)
		{
			throw new IllegalArgumentException("Hour out of range : " + hour);//No I18N
		}
		cal.set(Calendar.HOUR_OF_DAY, h);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static boolean isValidLong(String value)
	{
		if (value == null)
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

	// ---- safety checks --------------------------------------------------------------------------

	/** true when the query is free of statement separators, comments and data-changing words. */
	public static boolean checkForSQLInjection(String query)
	{
		return query != null && !SQL_INJECTION.matcher(query).find();
	}

	/**
	 * true when the path of a file or folder that the feature (dirName, for the log) writes stays
	 * where it is put: no parent (..) steps and no NUL. A refused path is logged.
	 */
	public boolean checkLFI(String path, String dirName)
	{
		if (path == null || path.indexOf('\0') != -1)
		{
			OpManagerLogger.printLog(1, "ReportUtil.checkLFI :: path of " + dirName + " refused, NUL or none : " + path);//No I18N
			return false;
		}
		for (String part : path.split("[/\\\\]"))
		{
			if ("..".equals(part.trim()))
			{
				OpManagerLogger.printLog(1, "ReportUtil.checkLFI :: path of " + dirName + " refused, parent step : " + path);//No I18N
				return false;
			}
		}
		return true;
	}

	// ---- periods --------------------------------------------------------------------------------

	private static Calendar startOfDay(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * StartTime and EndTime (milliseconds, as text) of a named period: Today, Yesterday,
	 * Last7Days, Last30Days, Last60Days, Last90Days, Last3Months, ThisWeek, LastWeek, ThisMonth,
	 * LastMonth, ThisQuarter, LastQuarter, Last24Hours (twfourhours), twelvehours, ThisYear (case
	 * and underscores do not matter, so the trend reports' Last_7_Days is Last7Days). Unknown names give today.
	 */
	public HashMap<String, String> getDates(String period)
	{
		long now = System.currentTimeMillis();
		Calendar start = startOfDay(now);
		long end = now;
		String p = period == null ? "today" : period.replace("_", "").toLowerCase();//No I18N
		switch (p)
		{
		case "yesterday"://No I18N
			end = start.getTimeInMillis() - 1;
			start.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case "last7days"://No I18N
			start.add(Calendar.DAY_OF_MONTH, -7);
			break;
		case "last30days"://No I18N
			start.add(Calendar.DAY_OF_MONTH, -30);
			break;
		case "last60days"://No I18N
			start.add(Calendar.DAY_OF_MONTH, -60);
			break;
		case "last90days"://No I18N
			start.add(Calendar.DAY_OF_MONTH, -90);
			break;
		case "last3months"://No I18N
			start.add(Calendar.MONTH, -3);
			break;
		case "last24hours"://No I18N
		case "twfourhours"://No I18N
			start.setTimeInMillis(now - ONE_DAY);
			break;
		case "twelvehours"://No I18N
			start.setTimeInMillis(now - ONE_DAY / 2);
			break;
		case "thisweek"://No I18N
			start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
			break;
		case "lastweek"://No I18N
			start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
			end = start.getTimeInMillis() - 1;
			start.add(Calendar.WEEK_OF_YEAR, -1);
			break;
		case "thismonth"://No I18N
			start.set(Calendar.DAY_OF_MONTH, 1);
			break;
		case "lastmonth"://No I18N
			start.set(Calendar.DAY_OF_MONTH, 1);
			end = start.getTimeInMillis() - 1;
			start.add(Calendar.MONTH, -1);
			break;
		case "thisquarter"://No I18N
			start.set(Calendar.DAY_OF_MONTH, 1);
			start.set(Calendar.MONTH, start.get(Calendar.MONTH) / 3 * 3);
			break;
		case "lastquarter"://No I18N
			start.set(Calendar.DAY_OF_MONTH, 1);
			start.set(Calendar.MONTH, start.get(Calendar.MONTH) / 3 * 3);
			end = start.getTimeInMillis() - 1;
			start.add(Calendar.MONTH, -3);
			break;
		case "thisyear"://No I18N
			start.set(Calendar.DAY_OF_YEAR, 1);
			break;
		default:
			break;
		}
		HashMap<String, String> dates = new HashMap<String, String>();
		dates.put("StartTime", String.valueOf(start.getTimeInMillis()));//No I18N
		dates.put("EndTime", String.valueOf(end));//No I18N
		return dates;
	}

	/**
	 * The condition on TTIME of the report's period, e.g. for WHERE; with its time window. TTIME
	 * holds milliseconds in every table that has it (the statistics and event tables).
	 */
	public static String getTimeBlock(ReportParams params)
	{
		return getTimeFilterBlock(params, "TTIME", false, true, true);//No I18N
	}

	/**
	 * column between the start and end of the report's period; when the report has a time window
	 * (startHour to endHour) and may use it, only the hours of the window.
	 */
	public static String getTimeBlock(ReportParams params, String column)
	{
		StringBuilder sb = new StringBuilder(" ").append(column).append(" >= '").append(new OpManagerTimeStamp(params.time.startTime)).append("' AND ").append(column).append(" <= '").append(new OpManagerTimeStamp(params.time.endTime)).append("' ");//No I18N
		StringBuffer window = getTimeWindowBlock(params, column, PureServerUtils.getDatabaseName());
		if (window.length() > 0)
		{
			sb.append(" AND").append(window);
		}
		return sb.toString();
	}

	/** The hours of the report's time window on column, empty when it has none. */
	public static StringBuffer getTimeWindowBlock(ReportParams params, String column, String dbType)
	{
		StringBuffer sb = new StringBuffer();
		if (params.time == null || !params.time.timeWindow || !params.addTimeWindowOrBHRule)
		{
			return sb;
		}
		String hourOf = "MSSQL".equalsIgnoreCase(dbType) ? "DATEPART(HOUR, " + column + ")" : "EXTRACT(HOUR FROM " + column + ")";//No I18N
		int from = params.time.startHour;
		int to = params.time.endHour;
		if (from <= to)
		{
			sb.append(" (").append(hourOf).append(" >= ").append(from).append(" AND ").append(hourOf).append(" < ").append(to).append(") ");//No I18N
		}
		else
		{
			sb.append(" (").append(hourOf).append(" >= ").append(from).append(" OR ").append(hourOf).append(" < ").append(to).append(") ");//No I18N
		}
		return sb;
	}

	/**
	 * The condition on the column of the report's period: column between its start and end,
	 * compared as milliseconds (isMillis, as TTIME of the stats tables holds them) or as a
	 * timestamp; with the hours of its time window when withTimeWindow and the report has one
	 * (the availability hours for availability data).
	 */
	public static String getTimeFilterBlock(ReportParams params, String column, boolean isAvailability, boolean isMillis, boolean withTimeWindow)
	{
		StringBuilder sb = new StringBuilder(" ");
		if (isMillis)
		{
			sb.append(column).append(" >= ").append(params.time.startTime).append(" AND ").append(column).append(" <= ").append(params.time.endTime).append(' ');//No I18N
		}
		else
		{
			sb.append(column).append(" >= '").append(new OpManagerTimeStamp(params.time.startTime)).append("' AND ").append(column).append(" <= '").append(new OpManagerTimeStamp(params.time.endTime)).append("' ");//No I18N
		}
		if (withTimeWindow)
		{
			String dbType = PureServerUtils.getDatabaseName();
			String hourColumn = column;
			if (isMillis)
			{
				hourColumn = "MSSQL".equalsIgnoreCase(dbType) ? "DATEADD(s, " + column + "/1000, '1970-01-01')" : "TO_TIMESTAMP(" + column + "/1000)";//No I18N
			}
			StringBuffer window = isAvailability ? getAvlTimeWindowBlock(params, hourColumn, dbType) : getTimeWindowBlock(params, hourColumn, dbType);
			if (window.length() > 0)
			{
				sb.append(" AND").append(window);//No I18N
			}
		}
		return sb.toString();
	}

	/**
	 * The availability period of the report: its start and end, and the availability table to
	 * read for it (the daily one beyond 30 days unless a time window needs the hours, else the
	 * hourly one) with the tables of that kind that hold the period.
	 */
	public static TimeObject getTimeObject(ReportParams params)
	{
		TimeObject tObj = new TimeObject();
		tObj.startTime = new Timestamp(params.time.startTime);
		tObj.endTime = new Timestamp(params.time.endTime);
		boolean daily = params.time.endTime - params.time.startTime > 30 * ONE_DAY && !params.time.timeWindow;
		tObj.tableName = daily ? "ElementAvailabilityDaily" : "ElementAvailabilityHourly";//No I18N
		tObj.tablesList = AvailabilityDataTableHandler.getInstance().getTableListForTimeFrame(params.time.startTime, params.time.endTime, tObj.tableName);
		return tObj;
	}

	/**
	 * Puts the hours of each day of the report's business-hour rule into the header of an
	 * exported report: the day ("Monday") to its hours ("09:00 - 18:00").
	 */
	public static void setBusinessHourDetailsForReports(ReportParams params, Map hdrMap)
	{
		Map<String, String> days = params.businessRuleID != null ? businessHour.get(params.businessRuleID) : null;
		if (days == null)
		{
			return;
		}
		for (String day : new String[] { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" })//No I18N
		{
			String hours = days.get(day);
			if (hours != null)
			{
				int index = timeWindows.indexOf(hours);
				hdrMap.put(Character.toUpperCase(day.charAt(0)) + day.substring(1), index != -1 ? timeWindowsDisplay.get(index) : hours);
			}
		}
	}

	/** The time window block for availability data: the same hours on the collection time. */
	public static StringBuffer getAvlTimeWindowBlock(ReportParams params, String column, String dbType)
	{
		return getTimeWindowBlock(params, column, dbType);
	}

	/**
	 * Joins the devices (alias.MOID) to the report's logical groups: the selected groups, else
	 * the report's group. The ids are checked to be numbers and written in the text, so the join
	 * adds no parameter; a bad id leaves the report without devices.
	 */
	public static String getLogicalGroupCriteriaForDevice(ReportParams params, String columnAlias)
	{
		String ids = params.selectedGroupIds != null && !"".equals(params.selectedGroupIds.trim()) ? params.selectedGroupIds : String.valueOf(params.logicalGroupId);
		StringBuilder in = new StringBuilder();
		for (String id : ids.split(","))
		{
			String t = id.trim();
			if (!isValidLong(t))
			{
				in.setLength(0);
				in.append("-1");//No I18N
				break;
			}
			in.append(in.length() > 0 ? "," : "").append(Long.parseLong(t));
		}
		return " INNER JOIN LOGICALGROUPTODEVICE LGD ON " + columnAlias + ".MOID=LGD.MOID AND LGD.GROUPID IN (" + in + ") ";//No I18N
	}

	/**
	 * The report's extra parameters in the data object (its AddnlReportParams rows): KEYCOLUMN to
	 * VALUECOLUMN; empty when it holds none.
	 */
	public static Map getReportAddnlParams(DataObject reportDO)
	{
		Map params = new HashMap();
		try
		{
			Iterator rows = reportDO.getRows("AddnlReportParams");//No I18N
			while (rows.hasNext())
			{
				Row row = (Row) rows.next();
				params.put(row.get("KEYCOLUMN"), row.get("VALUECOLUMN"));//No I18N
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ReportUtil :: cannot read the report parameters", e);//No I18N
		}
		return params;
	}

	/**
	 * Deletes the reports made for the logical group (those whose logicalGroupId parameter is the
	 * group), with their parameters, once the group is gone.
	 */
	public void deleteIntegratedReportForGroup(long groupId)
	{
		String ids = "SELECT ID FROM AddnlReportParams WHERE KEYCOLUMN = ? AND VALUECOLUMN = ?";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			con.setAutoCommit(false);
			try
			{
				int deleted;
				try (PreparedStatement ps = con.prepareStatement("DELETE FROM ReportDefinition WHERE ID IN (" + ids + ")"))//No I18N
				{
					ps.setString(1, "logicalGroupId");//No I18N
					ps.setString(2, String.valueOf(groupId));
					deleted = ps.executeUpdate();
				}
				try (PreparedStatement ps = con.prepareStatement("DELETE FROM AddnlReportParams WHERE ID IN (" + ids + ")"))//No I18N
				{
					ps.setString(1, "logicalGroupId");//No I18N
					ps.setString(2, String.valueOf(groupId));
					ps.executeUpdate();
				}
				con.commit();
				OpManagerLogger.printLog(1, "ReportUtil :: " + deleted + " reports of the deleted group " + groupId + " removed");//No I18N
			}
			catch (Exception e)
			{
				con.rollback();
				throw e;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ReportUtil :: cannot remove the reports of the group " + groupId, e);//No I18N
		}
	}

	/** Sets the values on the statement in order, each as its type (STRING, LONG or another java.sql.Types). */
	public static void addPreparedStatementValues(PreparedStatement ps, ArrayList values, ArrayList<Integer> types) throws java.sql.SQLException
	{
		for (int i = 0; i < values.size(); i++)
		{
			Object v = values.get(i);
			int type = types.get(i);
			if (v == null)
			{
				ps.setNull(i + 1, type);
			}
			else if (type == LONG)
			{
				ps.setLong(i + 1, v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim()));
			}
			else if (type == STRING)
			{
				ps.setString(i + 1, v.toString());
			}
			else
			{
				ps.setObject(i + 1, v, type);
			}
		}
	}

	/** Adds the comma separated group ids as LONG values; the marks (?,?,...) to put in IN. */
	public static String inQueryFormation(String csv, List values, List<Integer> types)
	{
		StringBuilder sb = new StringBuilder();
		for (String v : csv.split(","))
		{
			if (sb.length() > 0)
			{
				sb.append(',');
			}
			sb.append('?');
			values.add(Long.valueOf(v.trim()));
			types.add(Integer.valueOf(LONG));
		}
		return sb.toString();
	}

	// ---- tables ---------------------------------------------------------------------------------

	private synchronized String probeSuffix()
	{
		if (probeSuffix == null)
		{
			probeSuffix = "";
			try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT MOID FROM ManagedObject WHERE TYPE = ?"))//No I18N
			{
				ps.setString(1, "Region");//No I18N
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						probeSuffix = "_" + rs.getLong(1);
					}
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "ReportUtil :: cannot read the probe of this server", e);//No I18N
				probeSuffix = null;
				return "";
			}
		}
		return probeSuffix;
	}

	private static String dayOf(long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.YEAR);
	}

	/** Today's raw table of the polled values. */
	public String getTodayRawTableName()
	{
		return "STATSDATA" + dayOf(System.currentTimeMillis()) + probeSuffix();//No I18N
	}

	/** The stats tables the monitors' values are kept in. */
	public List<String> getStatsDataTable(String[] monitors)
	{
		List<String> tables = new ArrayList<String>();
		tables.add("STATSDATA");//No I18N
		return tables;
	}

	/**
	 * The table to read for the period: STATSDATA_DAILY beyond 30 days, STATSDATA_HOURLY beyond a
	 * day (or for any longer period when raw tables are not allowed or a time window applies),
	 * else STATSDATA (the raw tables).
	 */
	public String getStatsTable(long startTime, long endTime, boolean timeWindow, boolean rawAllowed)
	{
		long span = endTime - startTime;
		if (span > 30 * ONE_DAY && !timeWindow)
		{
			return "STATSDATA_DAILY";//No I18N
		}
		if (span > ONE_DAY || !rawAllowed)
		{
			return "STATSDATA_HOURLY";//No I18N
		}
		return "STATSDATA";//No I18N
	}

	/** The tables with the storage suffix (_HOURLY or _DAILY) in place of their own. */
	public List<String> changeStatsTableForStorage(List<String> tables, String suffix)
	{
		List<String> changed = new ArrayList<String>();
		for (String t : tables)
		{
			String base = t.toUpperCase().replaceAll("_(HOURLY|DAILY)$", "");//No I18N
			changed.add(base + suffix);
		}
		return changed;
	}

	/**
	 * The tables that hold the period: a summary table (_HOURLY, _DAILY) itself, a raw table as
	 * its daily tables from start to end. Only tables that exist are returned.
	 */
	public List<String> getArchiveTableList(List<String> tables, long startTime, long endTime)
	{
		Set<String> existing = existingTables();
		List<String> result = new ArrayList<String>();
		for (String t : tables)
		{
			if (t.toUpperCase().endsWith("_HOURLY") || t.toUpperCase().endsWith("_DAILY"))
			{
				if (existing.contains(t.toLowerCase()))
				{
					result.add(t);
				}
				continue;
			}
			for (Calendar day = startOfDay(startTime); day.getTimeInMillis() <= endTime; day.add(Calendar.DAY_OF_MONTH, 1))
			{
				String name = t + dayOf(day.getTimeInMillis()) + probeSuffix();
				if (existing.contains(name.toLowerCase()) && !result.contains(name))
				{
					result.add(name);
				}
			}
		}
		return result;
	}

	private Set<String> existingTables()
	{
		Set<String> names = new TreeSet<String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT table_name FROM information_schema.tables WHERE lower(table_name) LIKE ?"))//No I18N
		{
			ps.setString(1, "statsdata%");//No I18N
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					names.add(rs.getString(1).toLowerCase());
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ReportUtil :: cannot list the stats tables", e);//No I18N
		}
		return names;
	}

	/**
	 * The event tables that hold the report's period, newest first, at most maxTables of them;
	 * the whole history when the report has no period.
	 */
	public static List getEventTableList(int maxTables, ReportParams params)
	{
		long start = params != null && params.time != null ? params.time.startTime : 0L;
		long end = params != null && params.time != null && params.time.endTime > 0 ? params.time.endTime : System.currentTimeMillis();
		List tables = new ArrayList(DynamicTableHandler.getInstance().getTables(EventTableHandler.EVENT_TABLE, start, end));
		return tables.size() > maxTables ? new ArrayList(tables.subList(0, maxTables)) : tables;
	}

	/**
	 * The rows query of the event tables of the report's period (at most maxTables of them, the
	 * newest): rowQuery (written on EventTable) run on each table, joined with UNION ALL, newest
	 * events first (TTIME), offset rows skipped and count rows returned. The MSSQL token
	 * "limitPrefix" of rowQuery becomes its TOP clause. Null when the period has no event table.
	 * countQuery, orderBy and groupBy are not part of the rows query (the caller counts with
	 * countQuery itself); orderBy replaces the TTIME order when given.
	 */
	public static String getDynamicEventTableQuery(String countQuery, int maxTables, int offset, int count, ReportParams params, String rowQuery, String orderBy, String groupBy)
	{
		List tables = getEventTableList(maxTables, params);
		if (tables.isEmpty())
		{
			return null;
		}
		boolean mssql = "MSSQL".equalsIgnoreCase(PureServerUtils.getDatabaseName());//No I18N
		String row = rowQuery.replace("limitPrefix", mssql ? " TOP " + (offset + count) + " " : "");//No I18N
		StringBuilder sql = new StringBuilder("SELECT * FROM (");//No I18N
		for (int i = 0; i < tables.size(); i++)
		{
			sql.append(i > 0 ? " UNION ALL " : "").append("(").append(row.replaceAll("\\bEventTable\\b", (String) tables.get(i))).append(")");//No I18N
		}
		sql.append(") AS EVENTS ORDER BY ").append(orderBy != null ? orderBy : "TTIME DESC");//No I18N
		if (mssql)
		{
			sql.append(" OFFSET ").append(offset).append(" ROWS FETCH NEXT ").append(count).append(" ROWS ONLY");//No I18N
		}
		else
		{
			sql.append(" LIMIT ").append(count).append(" OFFSET ").append(offset);//No I18N
		}
		return sql.toString();
	}

	/** The live map of eventTypeVsDisplayName. */
	private static class EventTypeNames extends java.util.AbstractMap<String, String>
	{
		@Override
		public Set<Map.Entry<String, String>> entrySet()
		{
			Map<String, String> names = new java.util.LinkedHashMap<String, String>();
			try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT DISTINCT EVENTTYPE FROM Alert WHERE EVENTTYPE IS NOT NULL ORDER BY EVENTTYPE"); ResultSet rs = ps.executeQuery())//No I18N
			{
				while (rs.next())
				{
					names.put(rs.getString(1), com.adventnet.nms.util.NmsUtil.GetString(rs.getString(1)));
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "ReportUtil :: cannot read the event types", e);//No I18N
			}
			return names.entrySet();
		}
	}

	/** A map of the business-hour rules that reads them all on its first get. */
	private static class BusinessHourRules<V> extends ConcurrentHashMap<String, V>
	{
		private static volatile boolean loaded = false;

		@Override
		public V get(Object key)
		{
			if (!loaded)
			{
				loadBusinessHours();
			}
			return super.get(key);
		}
	}

	@SuppressWarnings("unchecked")
	private static synchronized void loadBusinessHours()
	{
		if (BusinessHourRules.loaded)
		{
			return;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement("SELECT RULEID, RULENAME FROM BusinessHourRules"); ResultSet rs = ps.executeQuery())//No I18N
			{
				while (rs.next())
				{
					((ConcurrentHashMap<String, String>) businessRule).put(String.valueOf(rs.getLong(1)), rs.getString(2));
					((ConcurrentHashMap<String, Map<String, String>>) businessHour).put(String.valueOf(rs.getLong(1)), new HashMap<String, String>());
				}
			}
			try (PreparedStatement ps = con.prepareStatement("SELECT RULEID, DAYNAME, STARTHOUR, ENDHOUR FROM BusinessHourTimings"); ResultSet rs = ps.executeQuery())//No I18N
			{
				while (rs.next())
				{
					Map<String, String> days = ((ConcurrentHashMap<String, Map<String, String>>) businessHour).computeIfAbsent(String.valueOf(rs.getLong(1)), k -> new HashMap<String, String>());
					days.put(rs.getString(2).toLowerCase(Locale.ENGLISH), rs.getInt(3) + "-" + rs.getInt(4));
				}
			}
			BusinessHourRules.loaded = true;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ReportUtil :: cannot read the business-hour rules", e);//No I18N
		}
	}
}
