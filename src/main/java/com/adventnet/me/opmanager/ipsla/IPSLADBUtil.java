package com.adventnet.me.opmanager.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netflow.ipsla.TimeObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Runs the IP SLA report queries.
 */
public class IPSLADBUtil
{
	/** The types (ManagedObject.TYPE) of the IP SLA monitors. */
	static final String[] MONITOR_TYPES = {"VoIP", "WAN", "Video"};//No I18N

	private static final IPSLADBUtil INSTANCE = new IPSLADBUtil();

	static final long SIX_DAYS = 518400000L;
	static final long TEN_DAYS = 864000000L;

	public static IPSLADBUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The number of IP SLA monitors of each type (every type, 0 when it has none), of the probe
	 * customerID when one is given (not null, empty or "-1").
	 */
	public Map getAllMonitorsCountByType(String customerID)
	{
		Map counts = new LinkedHashMap();
		for (String type : MONITOR_TYPES)
		{
			counts.put(type, 0);
		}
		boolean byProbe = customerID != null && !customerID.trim().isEmpty() && !"-1".equals(customerID.trim());
		StringBuilder sql = new StringBuilder("SELECT TYPE, COUNT(*) FROM ManagedObject WHERE TYPE IN (?, ?, ?)");//No I18N
		if (byProbe)
		{
			sql.append(" AND PROBEID = ?");//No I18N
		}
		sql.append(" GROUP BY TYPE");//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); java.sql.PreparedStatement ps = con.prepareStatement(sql.toString()))
		{
			for (int i = 0; i < MONITOR_TYPES.length; i++)
			{
				ps.setString(i + 1, MONITOR_TYPES[i]);
			}
			if (byProbe)
			{
				ps.setLong(MONITOR_TYPES.length + 1, Long.parseLong(customerID.trim()));
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					counts.put(rs.getString(1), rs.getInt(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "IPSLADBUtil.getAllMonitorsCountByType :: failed", e);//No I18N
		}
		return counts;
	}

	/**
	 * The active (managed) IP SLA monitors of each probe (ManagedObject.PROBEID); probes without
	 * any are absent.
	 */
	public Map<Long, Integer> getProbeVsActiveMonitorsCount()
	{
		Map<Long, Integer> counts = new java.util.HashMap<Long, Integer>();
		String sql = "SELECT PROBEID, COUNT(*) FROM ManagedObject WHERE TYPE IN (?, ?, ?) AND MANAGED = TRUE AND PROBEID IS NOT NULL GROUP BY PROBEID";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); java.sql.PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < MONITOR_TYPES.length; i++)
			{
				ps.setString(i + 1, MONITOR_TYPES[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					counts.put(rs.getLong(1), rs.getInt(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "IPSLADBUtil.getProbeVsActiveMonitorsCount :: failed", e);//No I18N
		}
		return counts;
	}

	/**
	 * Rows of the report query, each a Properties of column label to value (as text); columns
	 * that are null are left out.
	 */
	public static List executeQuery(String query)
	{
		List rows = new ArrayList();
		try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query))
		{
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next())
			{
				Properties row = new Properties();
				for (int i = 1; i <= md.getColumnCount(); i++)
				{
					Object value = rs.getObject(i);
					if (value != null)
					{
						row.put(md.getColumnLabel(i), value.toString());
					}
				}
				rows.add(row);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "IPSLADBUtil.executeQuery: " + query, e);//No I18N
		}
		return rows;
	}

	/**
	 * Every time slot of the report period (hours under six days, else days) in order, labelled as
	 * the report queries label them (two-digit hour or day, or the period's own format between six
	 * and ten days), each set to the default category.
	 */
	public static Map getDummyDataMap(TimeObject timeObj, String defaultCategory, String timeZone)
	{
		Map map = new LinkedHashMap();
		long range = timeObj.endTime.getTime() - timeObj.startTime.getTime();
		boolean hourly = range < SIX_DAYS;
		String format = hourly ? "HH" : (range > TEN_DAYS ? "dd" : (timeObj.timeFormat == null ? "dd" : timeObj.timeFormat));//No I18N
		SimpleDateFormat df = new SimpleDateFormat(format);
		TimeZone tz = timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
		df.setTimeZone(tz);
		Calendar roll = Calendar.getInstance(tz);
		roll.setTime(timeObj.startTime);
		while (!roll.getTime().after(timeObj.endTime))
		{
			map.put(df.format(roll.getTime()), defaultCategory);
			roll.add(hourly ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, 1);
		}
		return map;
	}
}
