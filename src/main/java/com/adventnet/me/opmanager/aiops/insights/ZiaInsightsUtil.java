package com.adventnet.me.opmanager.aiops.insights;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Insights into the collected data of one monitor (poll id) over a period: how many values there
 * are, their average, the lowest and highest value and when each was seen, whether the values
 * rise or fall over the period (slope of the least-squares line), and the values that stand out
 * (more than three standard deviations from the average). With showInstanceSpecific, one set of
 * insights per instance of the monitor.
 */
public class ZiaInsightsUtil
{
	/** A line rising or falling by less than this share of the average over the period counts as steady. */
	static final double STEADY_SHARE = 0.05;

	/** Values further than this many standard deviations from the average stand out. */
	static final double OUTLIER_DEVIATIONS = 3.0;

	private static final ZiaInsightsUtil INSTANCE = new ZiaInsightsUtil();

	public static ZiaInsightsUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * props: pollId (required); fromTime and toTime (ms), else period (a report period name such
	 * as Today or Last7Days); type "daily" for the daily statistics, else hourly; graphFilterType
	 * "min" or "max" for the lowest or highest value of each interval, else the average;
	 * showInstanceSpecific "true" for insights per instance. On a wrong request or when no data
	 * was collected, the result holds "error" (and "errorCode" for a wrong request).
	 */
	public JSONObject generateInsights(Map<String, Object> props)
	{
		JSONObject result = new JSONObject();
		long pollID;
		long fromTime;
		long toTime;
		try
		{
			pollID = Long.parseLong(String.valueOf(props.get("pollId")).trim());//No I18N
			if (props.get("fromTime") != null && props.get("toTime") != null)//No I18N
			{
				fromTime = Long.parseLong(String.valueOf(props.get("fromTime")).trim());//No I18N
				toTime = Long.parseLong(String.valueOf(props.get("toTime")).trim());//No I18N
			}
			else
			{
				Map<String, String> dates = ReportUtil.getInstance().getDates((String) props.get("period"));//No I18N
				fromTime = Long.parseLong(dates.get("StartTime"));//No I18N
				toTime = Long.parseLong(dates.get("EndTime"));//No I18N
			}
		}
		catch (NumberFormatException e)
		{
			result.put("error", "pollId, fromTime and toTime must be numbers");//No I18N
			result.put("errorCode", 4000);//No I18N
			return result;
		}
		if (fromTime > toTime)
		{
			result.put("error", "fromTime is after toTime");//No I18N
			result.put("errorCode", 4000);//No I18N
			return result;
		}
		String table = "daily".equalsIgnoreCase((String) props.get("type")) ? "STATSDATA_DAILY" : "STATSDATA_HOURLY";//No I18N
		String filter = (String) props.get("graphFilterType");//No I18N
		String column = "min".equalsIgnoreCase(filter) ? "MINVALUE" : "max".equalsIgnoreCase(filter) ? "MAXVALUE" : "VAL";//No I18N
		boolean perInstance = Boolean.parseBoolean(String.valueOf(props.get("showInstanceSpecific")));//No I18N

		Map<String, List<double[]>> series;
		try
		{
			series = readSeries(pollID, table, column, fromTime, toTime, perInstance);
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "ZiaInsightsUtil.generateInsights " + pollID, e);//No I18N
			result.put("error", "The collected data could not be read");//No I18N
			return result;
		}
		if (series.isEmpty())
		{
			result.put("error", "No data was collected for the monitor in the period");//No I18N
			return result;
		}
		result.put("pollId", pollID);//No I18N
		result.put("fromTime", fromTime);//No I18N
		result.put("toTime", toTime);//No I18N
		JSONArray insights = new JSONArray();
		for (Map.Entry<String, List<double[]>> e : series.entrySet())
		{
			JSONObject insight = insightsOf(e.getValue());
			if (perInstance)
			{
				insight.put("instance", e.getKey());//No I18N
			}
			insights.put(insight);
		}
		result.put("insights", insights);//No I18N
		return result;
	}

	/** (time, value) of the poll id, oldest first, by instance ("" for all when not per instance). */
	private Map<String, List<double[]>> readSeries(long pollID, String table, String column, long fromTime, long toTime, boolean perInstance) throws Exception
	{
		Map<String, List<double[]>> series = new LinkedHashMap<String, List<double[]>>();
		List tables = DynamicTableHandler.getInstance().getTables(table, fromTime, toTime);
		if (tables == null || tables.isEmpty())
		{
			return series;
		}
		StringBuilder sql = new StringBuilder();
		for (Object t : tables)
		{
			String name = String.valueOf(t);
			if (!name.matches("[A-Za-z0-9_]+"))//No I18N
			{
				throw new IllegalArgumentException("Not a table name: " + name);//No I18N
			}
			if (sql.length() > 0)
			{
				sql.append(" UNION ALL ");//No I18N
			}
			sql.append("SELECT INSTANCE, TTIME, ").append(column).append(" FROM ").append(name).append(" WHERE POLLID=? AND TTIME>=? AND TTIME<=?");//No I18N
		}
		sql.append(" ORDER BY 2");//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString()))
		{
			int i = 1;
			for (int k = 0; k < tables.size(); k++)
			{
				ps.setLong(i++, pollID);
				ps.setLong(i++, fromTime);
				ps.setLong(i++, toTime);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					double value = rs.getDouble(3);
					if (rs.wasNull())
					{
						continue;
					}
					String instance = perInstance ? String.valueOf(rs.getString(1)) : "";
					series.computeIfAbsent(instance, k -> new ArrayList<double[]>()).add(new double[] {rs.getLong(2), value});
				}
			}
		}
		return series;
	}

	/** The insights of one series of (time, value), oldest first. */
	static JSONObject insightsOf(List<double[]> points)
	{
		int n = points.size();
		double sum = 0;
		double[] min = points.get(0);
		double[] max = points.get(0);
		for (double[] p : points)
		{
			sum += p[1];
			if (p[1] < min[1])
			{
				min = p;
			}
			if (p[1] > max[1])
			{
				max = p;
			}
		}
		double mean = sum / n;
		double squares = 0;
		for (double[] p : points)
		{
			squares += (p[1] - mean) * (p[1] - mean);
		}
		double deviation = Math.sqrt(squares / n);

		// least-squares slope of value over time, per hour
		double t0 = points.get(0)[0];
		double meanT = 0;
		for (double[] p : points)
		{
			meanT += (p[0] - t0) / n;
		}
		double covariance = 0;
		double varianceT = 0;
		for (double[] p : points)
		{
			covariance += ((p[0] - t0) - meanT) * (p[1] - mean);
			varianceT += ((p[0] - t0) - meanT) * ((p[0] - t0) - meanT);
		}
		double slopePerMs = varianceT > 0 ? covariance / varianceT : 0;
		double span = points.get(n - 1)[0] - t0;
		double change = slopePerMs * span;
		String trend = Math.abs(change) <= STEADY_SHARE * Math.max(Math.abs(mean), 1e-9) ? "steady" : change > 0 ? "increasing" : "decreasing";//No I18N

		JSONArray outliers = new JSONArray();
		if (deviation > 0)
		{
			for (double[] p : points)
			{
				if (Math.abs(p[1] - mean) > OUTLIER_DEVIATIONS * deviation)
				{
					outliers.put(new JSONObject().put("time", (long) p[0]).put("value", p[1]));//No I18N
				}
			}
		}
		JSONObject insight = new JSONObject();
		insight.put("count", n);//No I18N
		insight.put("average", mean);//No I18N
		insight.put("standardDeviation", deviation);//No I18N
		insight.put("minimum", new JSONObject().put("value", min[1]).put("time", (long) min[0]));//No I18N
		insight.put("maximum", new JSONObject().put("value", max[1]).put("time", (long) max[0]));//No I18N
		insight.put("trend", trend);//No I18N
		insight.put("changePerHour", slopePerMs * 3600000L);//No I18N
		insight.put("outliers", outliers);//No I18N
		return insight;
	}
}
