package com.adventnet.me.opmanager.adaptivethresholds;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.AIOpsUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Adaptive thresholds: thresholds that follow the hourly forecast of a monitor's own data. This
 * keeps the forecasts in memory (key "pollID_instance"), tells whether adaptive thresholds are on
 * (ATGlobalDeviation.IS_AT_ENABLED per perfgroup), and reads the hourly data the forecasts are
 * made from.
 */
public class AdaptiveThresholdUtil
{
	/** pollID_instance to the id of its forecast model. */
	public static final Map<String, String> pdVsModel = new ConcurrentHashMap<String, String>();

	/** pollID_instance to its forecast: start of each hour (ms, as text) to the value. */
	public static final Map<String, JSONObject> pdVsForecastValues = new ConcurrentHashMap<String, JSONObject>();

	/** pollID_instance to when its forecast was made (ms). */
	public static final Map<String, Long> pdVsLastForeCastTime = new ConcurrentHashMap<String, Long>();

	/** The perfgroup-to-monitor mapping of the device packages is in the database. */
	public static boolean isPerfgroupPopulated = false;

	static final long HOUR = 3600000L;

	/** Forecast models kept at most, unless the server parameter AT_MAX_MODEL_COUNT says otherwise. */
	static final int DEFAULT_MAX_MODELS = 5000;

	private static final AdaptiveThresholdUtil INSTANCE = new AdaptiveThresholdUtil();

	public static AdaptiveThresholdUtil getInstance()
	{
		return INSTANCE;
	}

	/** The forecast models are kept in the MLModels folder of the server home. */
	public void initMLConf()
	{
		File dir = new File(System.getProperty("server.home", "."), "MLModels");//No I18N
		dir.mkdirs();
		System.setProperty("zlabs.ml.model.dir", dir.getAbsolutePath());//No I18N
	}

	/**
	 * Forecast of the poll id and instance for the current hour; null when there is none (no
	 * model yet, or the forecast does not reach this hour).
	 */
	public Double getCurrentHrForecastValueForPD(long pollID, String policyName, String instance)
	{
		String key = pollID + "_" + instance;
		JSONObject forecast = pdVsForecastValues.get(key);
		if (forecast == null)
		{
			forecast = loadForecast(pollID, instance);
			if (forecast == null)
			{
				return null;
			}
			pdVsForecastValues.put(key, forecast);
		}
		String hour = String.valueOf(System.currentTimeMillis() / HOUR * HOUR);
		return forecast.has(hour) ? forecast.getDouble(hour) : null;
	}

	private JSONObject loadForecast(long pollID, String instance)
	{
		try
		{
			DataObject dobj = DataAccess.get("ATDetails", AdaptiveThresholdDBUtil.pdCriteria(pollID, instance));//No I18N
			if (dobj == null || dobj.isEmpty())
			{
				return null;
			}
			Object value = dobj.getFirstValue("ATDetails", "FORECAST_VALUE");//No I18N
			String text = value == null ? null : value.toString().trim();
			return text == null || !text.startsWith("{") ? null : new JSONObject(text);
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "AdaptiveThresholdUtil.loadForecast " + pollID + "_" + instance, e);//No I18N
			return null;
		}
	}

	/** true when adaptive thresholds are on for at least one perfgroup. */
	public boolean isAdaptiveThresholdsEnabledGlobally()
	{
		return isEnabled(null);
	}

	/** true when adaptive thresholds are on for the perfgroup (its ATGlobalDeviation NAME). */
	public boolean isAdaptiveThresholdsEnabledForPerfgroup(String perfgroup)
	{
		return isEnabled(perfgroup);
	}

	private boolean isEnabled(String perfgroup)
	{
		try
		{
			Criteria crit = new Criteria(Column.getColumn("ATGlobalDeviation", "IS_AT_ENABLED"), true, QueryConstants.EQUAL);//No I18N
			if (perfgroup != null)
			{
				crit = crit.and(new Criteria(Column.getColumn("ATGlobalDeviation", "NAME"), perfgroup, QueryConstants.EQUAL));//No I18N
			}
			DataObject dobj = DataAccess.get("ATGlobalDeviation", crit);//No I18N
			return dobj != null && !dobj.isEmpty();
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "AdaptiveThresholdUtil.isEnabled " + perfgroup, e);//No I18N
			return false;
		}
	}

	/** Drops the adaptive threshold setting of the perfgroup (its ATGlobalDeviation row), as when the perfgroup is deleted. */
	public void deleteAdaptiveThresholdsForPerfgroup(String perfgroup) throws Exception
	{
		DataAccess.delete(new Criteria(Column.getColumn("ATGlobalDeviation", "NAME"), perfgroup, QueryConstants.EQUAL));//No I18N
	}

	/** true when that many more models stay within the limit of models (ATDetails rows). */
	public boolean isModelCountWithinLimit(int newModels)
	{
		int limit = DEFAULT_MAX_MODELS;
		String configured = NmsUtil.getParameter("AT_MAX_MODEL_COUNT");//No I18N
		if (configured != null && configured.trim().matches("\\d+"))
		{
			limit = Integer.parseInt(configured.trim());
		}
		try
		{
			DataObject dobj = DataAccess.get("ATDetails", (Criteria) null);//No I18N
			int models = dobj == null ? 0 : dobj.size("ATDetails");//No I18N
			return models + newModels <= limit;
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "AdaptiveThresholdUtil.isModelCountWithinLimit", e);//No I18N
			return false;
		}
	}

	/** (TTIME, VAL) of the poll id in the hourly tables between the times, oldest first; null when it cannot be made. */
	public PreparedStatement getDataFetchingQuery(long pollID, List tableList, long startTime, long endTime)
	{
		return getDataFetchingQueryForInstance(pollID, tableList, startTime, null, endTime);
	}

	/** As getDataFetchingQuery, of one instance of the poll id (Device, Packet_Loss). */
	public PreparedStatement getDataFetchingQueryForInstance(long pollID, List tableList, long startTime, String instance, long endTime)
	{
		try
		{
			return AIOpsUtil.prepare(tableList, "VAL", pollID, startTime, endTime, instance);//No I18N
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "AdaptiveThresholdUtil.getDataFetchingQuery " + pollID + "_" + instance, e);//No I18N
			return null;
		}
	}
	/**
	 * Adaptive thresholds for the response time of the discovered devices (OpManagerObject or
	 * device names): the stat poll of each device gets an ATDetails row (instance "Device"), so
	 * that ForecastTask trains its model. Polls that have one already are left alone.
	 */
	public void associateAdaptiveThresholdForStatPD(List devices)
	{
		Map<Long, String> pdVsInstance = new LinkedHashMap<Long, String>();
		for (Object device : devices)
		{
			String name = device instanceof ManagedObject ? ((ManagedObject) device).getName() : String.valueOf(device);
			for (Map<String, Object> row : query("SELECT ID FROM PolledData WHERE NAME = 'stat' AND (PARENTOBJ = ? OR AGENT = ?) AND ID NOT IN (SELECT POLLID FROM ATDetails)", name, name))//No I18N
			{
				pdVsInstance.put(((Number) row.get("ID")).longValue(), "Device");//No I18N
			}
		}
		addToATDetails(pdVsInstance);
	}

	/**
	 * Adaptive thresholds for the discovered monitors (PolledData, their poll ids, or lists of
	 * those): each monitor with a threshold of an enabled adaptive-threshold deviation
	 * (ATGlobalDeviationToThresholdMap) in its THRESHOLDLIST gets an ATDetails row (instance "-1").
	 */
	public void associateAdaptiveThresholdsToMonitors(List monitors)
	{
		List<Long> pollIDs = new ArrayList<Long>();
		collectPollIDs(monitors, pollIDs);
		Set<String> enabled = new HashSet<String>();
		for (Map<String, Object> row : query("SELECT m.THRESHOLDNAME FROM ATGlobalDeviationToThresholdMap m INNER JOIN ATGlobalDeviation d ON d.ID = m.ID WHERE d.IS_AT_ENABLED = ?", Boolean.TRUE))//No I18N
		{
			enabled.add(String.valueOf(row.get("THRESHOLDNAME")));//No I18N
		}
		Map<Long, String> pdVsInstance = new LinkedHashMap<Long, String>();
		for (Long pollID : pollIDs)
		{
			for (Map<String, Object> row : query("SELECT THRESHOLDLIST FROM PolledData WHERE ID = ? AND THRESHOLD = ? AND ID NOT IN (SELECT POLLID FROM ATDetails)", pollID, Boolean.TRUE))//No I18N
			{
				Object list = row.get("THRESHOLDLIST");//No I18N
				for (String threshold : list == null ? new String[0] : list.toString().split(","))
				{
					if (enabled.contains(threshold.trim()))
					{
						pdVsInstance.put(pollID, "-1");//No I18N
						break;
					}
				}
			}
		}
		addToATDetails(pdVsInstance);
	}

	private static void collectPollIDs(Object monitors, List<Long> pollIDs)
	{
		if (monitors instanceof Collection)
		{
			for (Object monitor : (Collection) monitors)
			{
				collectPollIDs(monitor, pollIDs);
			}
		}
		else if (monitors instanceof PolledData)
		{
			pollIDs.add(((PolledData) monitors).getId());
		}
		else if (monitors instanceof Number)
		{
			pollIDs.add(((Number) monitors).longValue());
		}
	}

	private static List<Map<String, Object>> query(String sql, Object... params)
	{
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next())
				{
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int c = 1; c <= md.getColumnCount(); c++)
					{
						row.put(md.getColumnLabel(c).toUpperCase(), rs.getObject(c));
					}
					rows.add(row);
				}
			}
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "AdaptiveThresholdUtil.query " + sql, e);//No I18N
		}
		return rows;
	}

	/** Fresh ATDetails rows (no model yet: MODEL_ID "-2", FORECAST_VALUE "-1") for the polls. */
	private void addToATDetails(Map<Long, String> pdVsInstance)
	{
		if (pdVsInstance.isEmpty())
		{
			return;
		}
		try
		{
			long now = System.currentTimeMillis();
			DataObject dobj = new WritableDataObject();
			for (Map.Entry<Long, String> pd : pdVsInstance.entrySet())
			{
				Row row = new Row("ATDetails");//No I18N
				row.set("POLLID", pd.getKey());//No I18N
				row.set("INSTANCE", pd.getValue());//No I18N
				row.set("MODEL_ID", "-2");//No I18N
				row.set("CREATED_TIME", now);//No I18N
				row.set("FORECAST_VALUE", "-1");//No I18N
				row.set("LASTFORECAST_TIME", -1L);//No I18N
				row.set("FALSEALARM_COUNT", 0);//No I18N
				dobj.addRow(row);
			}
			DataAccess.add(dobj);
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "AdaptiveThresholdUtil.addToATDetails " + pdVsInstance.keySet(), e);//No I18N
		}
	}
}
