package com.adventnet.me.opmanager.aiops;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.zlabs.ml.timeseries.forecast.Forecast;
import com.zlabs.ml.timeseries.forecast.ForecastParameters;
import com.zlabs.ml.timeseries.forecast.ForecastTrainer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads the collected statistics of a monitor for the forecasts and works out when a forecast
 * reaches a threshold.
 */
public class AIOpsUtil
{
	/** Columns of the statistics tables a forecast may read. */
	static final List<String> VALUE_COLUMNS = Arrays.asList("VAL", "MINVALUE", "MAXVALUE");//No I18N

	/** Steps looked ahead at most (10 years of hourly data). */
	static final int MAX_STEPS = 24 * 3650;

	private static final AIOpsUtil INSTANCE = new AIOpsUtil();

	public static AIOpsUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Query of the (TTIME, value) rows of a poll id between the times, over the tables of the
	 * statistics kind (STATSDATA_HOURLY, STATSDATA_DAILY) that hold that range, oldest first.
	 * null when no table holds the range. Closing the statement frees its connection.
	 */
	public PreparedStatement getDataFetchingQuery(long pollID, long startTime, long endTime, String tableName, String columnName)
	{
		return getDataFetchingQueryForInstance(pollID, startTime, endTime, tableName, columnName, null);
	}

	/** As getDataFetchingQuery, of one instance of the poll id only. */
	public PreparedStatement getDataFetchingQueryForInstance(long pollID, long startTime, long endTime, String tableName, String columnName, String instance)
	{
		try
		{
			List tables = DynamicTableHandler.getInstance().getTables(tableName, startTime, endTime);
			if (tables == null || tables.isEmpty())
			{
				return null;
			}
			return prepare(tables, columnName, pollID, startTime, endTime, instance);
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "AIOpsUtil.getDataFetchingQuery " + pollID + " " + tableName, e);//No I18N
			return null;
		}
	}

	/**
	 * UNION ALL of one select per table, ordered by time; every value is a parameter. Table names
	 * come from the dynamic table handler and must be plain names.
	 */
	public static PreparedStatement prepare(List tables, String columnName, long pollID, long startTime, long endTime, String instance) throws Exception
	{
		if (!VALUE_COLUMNS.contains(columnName))
		{
			throw new IllegalArgumentException("Not a statistics value column: " + columnName);//No I18N
		}
		StringBuilder sql = new StringBuilder();
		for (Object t : tables)
		{
			String table = String.valueOf(t);
			if (!table.matches("[A-Za-z0-9_]+"))//No I18N
			{
				throw new IllegalArgumentException("Not a table name: " + table);//No I18N
			}
			if (sql.length() > 0)
			{
				sql.append(" UNION ALL ");//No I18N
			}
			sql.append("SELECT TTIME, ").append(columnName).append(" FROM ").append(table).append(" WHERE POLLID=? AND TTIME>=? AND TTIME<=?");//No I18N
			if (instance != null)
			{
				sql.append(" AND INSTANCE=?");//No I18N
			}
		}
		sql.append(" ORDER BY 1");//No I18N
		Connection con = RelationalAPI.getInstance().getConnection();
		PreparedStatement ps;
		try
		{
			ps = con.prepareStatement(sql.toString());
			int i = 1;
			for (int k = 0; k < tables.size(); k++)
			{
				ps.setLong(i++, pollID);
				ps.setLong(i++, startTime);
				ps.setLong(i++, endTime);
				if (instance != null)
				{
					ps.setString(i++, instance);
				}
			}
		}
		catch (Exception e)
		{
			con.close();
			throw e;
		}
		return closingConnection(ps, con);
	}

	/** The statement, whose close also closes its connection. */
	static PreparedStatement closingConnection(final PreparedStatement ps, final Connection con)
	{
		InvocationHandler handler = (proxy, method, args) -> {
			try
			{
				return method.invoke(ps, args);
			}
			catch (java.lang.reflect.InvocationTargetException e)
			{
				throw e.getCause();
			}
			finally
			{
				if ("close".equals(method.getName()) && (args == null || args.length == 0))//No I18N
				{
					con.close();
				}
			}
		};
		return (PreparedStatement) Proxy.newProxyInstance(AIOpsUtil.class.getClassLoader(), new Class[] {PreparedStatement.class}, handler);
	}

	/**
	 * Steps of the data (its usual interval: an hour for hourly data, a day for daily data) until
	 * the forecast of the values reaches the threshold: rising to it, or for a free-resource
	 * value falling to it. 0 when the last value is already there; Integer.MAX_VALUE when the
	 * forecast does not reach it within 10 years of hours.
	 */
	public long calculateTimeToReachThreshold(List<Long> timestamps, List<Double> values, ForecastParameters params, long threshold, boolean availableResourceIndicator) throws Exception
	{
		if (timestamps.isEmpty())
		{
			return Integer.MAX_VALUE;
		}
		double last = values.get(values.size() - 1);
		if (reached(last, threshold, availableResourceIndicator))
		{
			return 0;
		}
		long step = usualInterval(timestamps);
		Forecast forecast = new ForecastTrainer().train(timestamps, values, params, null);
		long lastTime = timestamps.get(timestamps.size() - 1);
		for (int i = 1; i <= MAX_STEPS; i++)
		{
			if (reached(forecast.valueAt(lastTime + i * step), threshold, availableResourceIndicator))
			{
				return i;
			}
		}
		return Integer.MAX_VALUE;
	}

	private static boolean reached(double value, long threshold, boolean availableResourceIndicator)
	{
		return availableResourceIndicator ? value <= threshold : value >= threshold;
	}

	/** Median interval between the times, at least one second. */
	static long usualInterval(List<Long> timestamps)
	{
		List<Long> gaps = new ArrayList<Long>();
		for (int i = 1; i < timestamps.size(); i++)
		{
			long gap = timestamps.get(i) - timestamps.get(i - 1);
			if (gap > 0)
			{
				gaps.add(gap);
			}
		}
		if (gaps.isEmpty())
		{
			return 3600000L;
		}
		Collections.sort(gaps);
		return Math.max(1000L, gaps.get(gaps.size() / 2));
	}
}
