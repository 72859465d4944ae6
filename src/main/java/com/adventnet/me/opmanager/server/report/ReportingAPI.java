package com.adventnet.me.opmanager.server.report;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Reads the values collected by a poll back for graphs. A poll is named by its key
 * (name TAB agent TAB oid, as PolledData.getKey()); its values are in the raw data tables of
 * each day (STATSDATA&lt;month&gt;_&lt;day&gt;_&lt;year&gt;: POLLID, TTIME, INSTANCE, VAL).
 */
public class ReportingAPI
{
	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	private static final ReportingAPI INSTANCE = new ReportingAPI();

	private ReportingAPI()
	{
	}

	public static ReportingAPI getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The values of the instance collected by the poll of the key between the times (the last day
	 * when no times are given), as "data": time to value in time order, along with the graph
	 * properties given. Empty when the poll is unknown or has no value in the period.
	 */
	public Properties getCollectedDataForDevice(String instance, String pollDataKey, Long startTime, Long endTime, Properties graphProps)
	{
		Properties result = new Properties();
		long end = endTime == null ? System.currentTimeMillis() : endTime.longValue();
		long start = startTime == null ? end - ONE_DAY : startTime.longValue();
		String[] key = pollDataKey == null ? new String[0] : pollDataKey.split("\t", -1);
		if (key.length != 3)
		{
			return result;
		}
		TreeMap<Long, Double> data = new TreeMap<Long, Double>();
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			Long pollId = null;
			try (PreparedStatement ps = con.prepareStatement("SELECT ID FROM PolledData WHERE NAME=? AND AGENT=? AND OID=?"))//No I18N
			{
				ps.setString(1, key[0]);
				ps.setString(2, key[1]);
				ps.setString(3, key[2]);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						pollId = rs.getLong(1);
					}
				}
			}
			if (pollId == null)
			{
				return result;
			}
			List<String> tables = APIDBUtil.getInstance().getStatsDataTableList(start, end, null, null, false);
			for (String table : tables)
			{
				try (PreparedStatement ps = con.prepareStatement("SELECT TTIME, VAL FROM " + table + " WHERE POLLID=? AND INSTANCE=? AND TTIME>=? AND TTIME<=? ORDER BY TTIME"))//No I18N
				{
					ps.setLong(1, pollId);
					ps.setString(2, instance);
					ps.setLong(3, start);
					ps.setLong(4, end);
					try (ResultSet rs = ps.executeQuery())
					{
						while (rs.next())
						{
							data.put(rs.getLong(1), rs.getDouble(2));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ReportingAPI.getCollectedDataForDevice :: cannot read the data of " + pollDataKey, e);//No I18N
			return result;
		}
		if (data.isEmpty())
		{
			return result;
		}
		if (graphProps != null)
		{
			for (Map.Entry<Object, Object> e : graphProps.entrySet())
			{
				result.put(e.getKey(), e.getValue());
			}
		}
		result.setProperty("Instance", instance);//No I18N
		result.setProperty("startTime", String.valueOf(start));//No I18N
		result.setProperty("endTime", String.valueOf(end));//No I18N
		result.put("data", data);//No I18N
		return result;
	}
}
