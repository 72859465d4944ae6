package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Turns collected graph data into what the charts draw.
 */
public class OpManagerChartUtil
{
	/**
	 * The series (each the Properties of ReportingAPI.getCollectedDataForDevice: "data" time to
	 * value, "seriesName") as one CSV under "csv": a header "Time,&lt;series&gt;,...", then a row a
	 * time of any series, in time order, the time in the server's format and the user's time zone
	 * (User_TZone; the server's own zone when the user has none), a value left empty where the
	 * series has none. The other properties of the first series (size, type, names) are kept.
	 */
	public Properties getCSVData(String userName, Vector dataVector)
	{
		Properties result = new Properties();
		if (dataVector == null || dataVector.isEmpty())
		{
			return result;
		}
		for (Map.Entry<Object, Object> e : ((Properties) dataVector.firstElement()).entrySet())
		{
			if (!"data".equals(e.getKey()) && !"seriesName".equals(e.getKey()))//No I18N
			{
				result.put(e.getKey(), e.getValue());
			}
		}
		TreeSet<Long> times = new TreeSet<Long>();
		StringBuilder csv = new StringBuilder("Time");//No I18N
		for (int i = 0; i < dataVector.size(); i++)
		{
			Properties series = (Properties) dataVector.elementAt(i);
			Map<Long, Double> data = (Map<Long, Double>) series.get("data");//No I18N
			if (data != null)
			{
				times.addAll(data.keySet());
			}
			String name = series.getProperty("seriesName", series.getProperty("displayName", "Series" + (i + 1)));//No I18N
			csv.append(',').append(csvField(name));
		}
		csv.append('\n');
		SimpleDateFormat format = ReportUtil.getInstance().getDefaultDateTimeformat();
		format.setTimeZone(getUserTimeZone(userName));
		for (Long time : times)
		{
			csv.append(csvField(format.format(new Date(time))));
			for (int i = 0; i < dataVector.size(); i++)
			{
				Map<Long, Double> data = (Map<Long, Double>) ((Properties) dataVector.elementAt(i)).get("data");//No I18N
				csv.append(',');
				Double value = data == null ? null : data.get(time);
				if (value != null)
				{
					csv.append(ReportUtil.getGraphDecimalFormat(value));
				}
			}
			csv.append('\n');
		}
		result.setProperty("csv", csv.toString());//No I18N
		return result;
	}

	private static String csvField(String value)
	{
		if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0)
		{
			return value;
		}
		return '"' + value.replace("\"", "\"\"") + '"';
	}

	private static TimeZone getUserTimeZone(String userName)
	{
		if (userName != null)
		{
			try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT User_TZone.ZONE_ID FROM AaaLogin INNER JOIN User_TZone ON User_TZone.USER_ID=AaaLogin.USER_ID WHERE AaaLogin.NAME=?"))//No I18N
			{
				ps.setString(1, userName);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next() && rs.getString(1) != null)
					{
						return TimeZone.getTimeZone(rs.getString(1));
					}
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "OpManagerChartUtil :: cannot read the time zone of " + userName, e);//No I18N
			}
		}
		return TimeZone.getDefault();
	}
}
