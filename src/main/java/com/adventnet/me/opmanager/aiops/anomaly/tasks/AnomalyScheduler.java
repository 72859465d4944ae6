package com.adventnet.me.opmanager.aiops.anomaly.tasks;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.anomaly.constants.AnomalyConstant;
import com.adventnet.me.opmanager.aiops.anomaly.model.DeviceData;
import com.adventnet.me.opmanager.aiops.anomaly.model.Model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hourly anomaly detection (a task line of startup.conf): sets AnomalyQueueProcessor.currentTime, queues each
 * device's polled values since its model was last updated (the last LAST_N_MIN_INTERVAL_MODELCREATION minutes for a
 * device without a model) as one row of lastNMinInterval averages, keyed POLLID_INSTANCE, then runs the processor.
 */
public class AnomalyScheduler implements Runnable
{
	/** The raw values as decimals, which the databases' ROUND of AVG_VAL takes. */
	static final String RAW_QUERY = "select PolledData.AGENT, R.POLLID, R.INSTANCE, (R.TTIME / #N) * #N, #AVG_VAL from (select POLLID, TTIME, INSTANCE, CAST(VAL AS DECIMAL(30,4)) val from #RAWTABLE where #TIME_FILTER) R "//No I18N
		+ "inner join PolledData on PolledData.ID = R.POLLID group by PolledData.AGENT, R.POLLID, R.INSTANCE, (R.TTIME / #N) * #N";//No I18N

	private static boolean cacheLoaded = false;

	public void run()
	{
		long slot = AnomalyConstant.lastNMinInterval * 60000L;
		AnomalyQueueProcessor.currentTime = System.currentTimeMillis();
		long end = AnomalyQueueProcessor.currentTime - AnomalyQueueProcessor.currentTime % slot;
		long start = end - AnomalyConstant.LAST_N_MIN_INTERVAL_MODELCREATION * 60000L;
		try (Connection c = RelationalAPI.getInstance().getConnection())
		{
			loadModels(c);
			Map<String, TreeMap<Long, JSONObject>> deviceVsSlots = new LinkedHashMap<>();
			String avg = AnomalyConstant.DBTYPE_MSSQL.equalsIgnoreCase(System.getProperty("dbType")) ? AnomalyConstant.MSSQL_AVG_VAL_ROUNDOFF : AnomalyConstant.PGSQL_AVG_VAL_ROUNDOFF;//No I18N
			for (Calendar day = dayOf(start); day.getTimeInMillis() < end; day.add(Calendar.DAY_OF_MONTH, 1))
			{
				String table = AnomalyConstant.STATSDATA + (day.get(Calendar.MONTH) + 1) + "_" + day.get(Calendar.DAY_OF_MONTH) + "_" + day.get(Calendar.YEAR);//No I18N
				try (ResultSet t = c.getMetaData().getTables(null, null, table.toLowerCase(), null))
				{
					if (!t.next())
					{
						continue;
					}
				}
				String sql = RAW_QUERY.replace(AnomalyConstant.RAWTABLE, table).replace(AnomalyConstant.N, String.valueOf(slot)).replace(AnomalyConstant.AVG_VAL, avg).replace(AnomalyConstant.TIME_FILTER, AnomalyConstant.TTIME_FILTER);
				try (PreparedStatement ps = c.prepareStatement(sql))
				{
					ps.setLong(1, start);
					ps.setLong(2, end);
					try (ResultSet rs = ps.executeQuery())
					{
						while (rs.next())
						{
							deviceVsSlots.computeIfAbsent(rs.getString(1), d -> new TreeMap<>()).computeIfAbsent(rs.getLong(4), s -> new JSONObject()).put(rs.getLong(2) + "_" + rs.getString(3), rs.getDouble(5));
						}
					}
				}
			}
			for (Map.Entry<String, TreeMap<Long, JSONObject>> e : deviceVsSlots.entrySet())
			{
				DeviceData data = getDeviceData(e.getKey(), e.getValue(), slot);
				if (data != null)
				{
					AnomalyQueueProcessor.anomalyQueue.add(data);
				}
			}
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "AnomalyScheduler.run", e);//No I18N
		}
		new AnomalyQueueProcessor().run();
	}

	/** The device's rows of the slots its model has not seen; null when there are none. */
	static DeviceData getDeviceData(String device, TreeMap<Long, JSONObject> slots, long slot)
	{
		Model model;
		synchronized (AnomalyConstant.deviceVsModel)
		{
			model = AnomalyConstant.deviceVsModel.get(device);
		}
		if (model != null)
		{
			slots = new TreeMap<>(slots.tailMap(model.getLastUpdatedTime() - model.getLastUpdatedTime() % slot));
		}
		if (slots.isEmpty())
		{
			return null;
		}
		// the monitors in the model's order, then the new ones; a monitor with values in too few slots is left out
		List<String> keys = new ArrayList<>();
		JSONArray old = model == null || model.getPdOrder() == null ? new JSONArray() : model.getPdOrder();
		for (int i = 0; i < old.length(); i++)
		{
			keys.add(old.getString(i));
		}
		boolean removed = false;
		boolean added = false;
		for (JSONObject row : slots.values())
		{
			for (String k : row.keySet())
			{
				if (!keys.contains(k))
				{
					keys.add(k);
				}
			}
		}
		JSONArray order = new JSONArray();
		for (String k : keys)
		{
			int n = 0;
			for (JSONObject row : slots.values())
			{
				n += row.has(k) ? 1 : 0;
			}
			boolean known = old.toList().contains(k);
			if (n * 100.0 >= AnomalyConstant.minPercentToFillIntervals * slots.size() && order.length() < AnomalyConstant.MAX_PD_SIZE)
			{
				order.put(k);
				added |= !known && model != null;
			}
			else
			{
				removed |= known;
			}
		}
		if (order.isEmpty())
		{
			return null;
		}
		// a slot without a value of a monitor takes its last value (the first one for the leading slots)
		List<String> rows = new ArrayList<>();
		Set<String> filled = new HashSet<>();
		JSONObject last = new JSONObject();
		List<JSONObject> slotRows = new ArrayList<>(slots.values());
		for (int i = 0; i < slotRows.size(); i++)
		{
			JSONObject row = new JSONObject();
			for (int j = 0; j < order.length(); j++)
			{
				String k = order.getString(j);
				if (slotRows.get(i).has(k))
				{
					last.put(k, slotRows.get(i).getDouble(k));
				}
				else
				{
					if (!last.has(k))
					{
						for (JSONObject r : slotRows)
						{
							if (r.has(k))
							{
								last.put(k, r.getDouble(k));
								break;
							}
						}
					}
					filled.add(k + "_" + i);
				}
				row.put(k, last.getDouble(k));
			}
			rows.add(row.toString());
		}
		DeviceData data = new DeviceData(device);
		data.setModel(model);
		data.setPdOrder(order);
		data.setData(rows);
		data.setFirstRow(new JSONObject(rows.get(0)));
		data.setRowToTimestampMap(new ArrayList<>(slots.keySet()));
		data.setManuallyValuesFilledPDs(filled);
		data.setPDRemoved(removed);
		data.setPDAdded(added);
		return data;
	}

	/** Fills the model cache from DeviceToModel once, so that a restart keeps updating the stored models. */
	private static synchronized void loadModels(Connection c) throws Exception
	{
		if (cacheLoaded)
		{
			return;
		}
		try (PreparedStatement ps = c.prepareStatement("select MONAME, MODEL_ID, PD_ORDER, CREATED_TIME, UPDATED_TIME, NEWPD_ADDEDTIME from DeviceToModel"); ResultSet rs = ps.executeQuery())//No I18N
		{
			while (rs.next())
			{
				Model m = new Model(rs.getString(2));
				m.setPdOrder(new JSONArray(rs.getString(3)));
				m.setCreatedTime(rs.getLong(4));
				m.setLastUpdatedTime(rs.getLong(5));
				m.setLastPDAddedTime(rs.getString(6) == null ? null : new JSONObject(rs.getString(6)));
				synchronized (AnomalyConstant.deviceVsModel)
				{
					AnomalyConstant.deviceVsModel.putIfAbsent(rs.getString(1), m);
				}
			}
		}
		cacheLoaded = true;
	}

	private static Calendar dayOf(long time)
	{
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
