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
	static final long SIX_DAYS = 518400000L;
	static final long TEN_DAYS = 864000000L;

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
