package com.adventnet.nms.poll;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * Stores what a collection brought: each numeric value goes into the raw data table of its day
 * (STATSDATA&lt;month&gt;_&lt;day&gt;_&lt;year&gt;: POLLID, TTIME, INSTANCE, VAL, made on first use)
 * and is checked against the poll's thresholds. Made with the collected info, it is handed to
 * the save data thread; storeData stores at once.
 */
public class StoreData implements Runnable
{
	private static final Set<String> tablesMade = new HashSet<String>();

	private CollectedInfo colinfo;

	public StoreData()
	{
	}

	/** Queues the store of the collected info on the save data thread (the interface one for INTF polls). */
	public StoreData(CollectedInfo colinfo)
	{
		this.colinfo = colinfo;
		Vector pds = colinfo.getAllPolledData();
		if (!pds.isEmpty() && "INTF".equals(((PolledData) pds.firstElement()).getProtocol()))
		{
			IntfSaveDataScheduler.getInstance().schedule(this);
		}
		else
		{
			SaveDataScheduler.getInstance().schedule(this);
		}
	}

	public void setColinfo(CollectedInfo colinfo)
	{
		this.colinfo = colinfo;
	}

	public void run()
	{
		storeData();
	}

	/** The raw data table of the day of the time given. */
	static String getTableName(long time)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return "STATSDATA" + (c.get(Calendar.MONTH) + 1) + "_" + c.get(Calendar.DAY_OF_MONTH) + "_" + c.get(Calendar.YEAR);
	}

	public void storeData()
	{
		if (colinfo == null)
		{
			return;
		}
		long time = colinfo.getTime() == 0L ? System.currentTimeMillis() : colinfo.getTime();
		Vector pds = colinfo.getAllPolledData();
		for (int i = 0; i < pds.size(); i++)
		{
			PolledData pd = (PolledData) pds.elementAt(i);
			String error = colinfo.getErrorMessage(pd);
			if (error != null)
			{
				NmsLogMgr.POLLUSER.log("No data for " + pd.getKey() + ": " + error, 3);
				continue;
			}
			Map<String, Object> values = colinfo.getValues(pd);
			for (Map.Entry<String, Object> e : values.entrySet())
			{
				Object v = e.getValue();
				if (v instanceof Number)
				{
					insert(pd.getId(), time, e.getKey(), ((Number) v).doubleValue());
				}
				if (pd.getThreshold())
				{
					checkThreshold(pd, v);
				}
			}
			if (Collector.pollmgr != null)
			{
				Collector.pollmgr.setLastTimeValue(pd, time);
			}
		}
	}

	private static void checkThreshold(PolledData pd, Object v)
	{
		int severity;
		if (v instanceof Long)
		{
			severity = ThresholdUtil.checkThreshold(((Long) v).longValue(), pd.getPolicyName(), pd);
		}
		else if (v instanceof Double)
		{
			severity = ThresholdUtil.checkThreshold(((Double) v).doubleValue(), pd.getPolicyName(), pd);
		}
		else
		{
			severity = ThresholdUtil.checkThreshold(String.valueOf(v), pd.getPolicyName(), pd);
		}
		pd.setPreviousSeverity(severity);
	}

	private static void insert(long pollId, long time, String instance, double value)
	{
		if (NmsUtil.relapi == null)
		{
			return;
		}
		String table = getTableName(time);
		try
		{
			Connection c = NmsUtil.relapi.getConnection();
			synchronized (tablesMade)
			{
				if (!tablesMade.contains(table))
				{
					try (PreparedStatement ps = c.prepareStatement("CREATE TABLE IF NOT EXISTS " + table + " (POLLID BIGINT NOT NULL, TTIME BIGINT NOT NULL, INSTANCE VARCHAR(250), VAL DOUBLE PRECISION)"))
					{
						ps.executeUpdate();
					}
					tablesMade.add(table);
				}
			}
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " (POLLID, TTIME, INSTANCE, VAL) VALUES (?,?,?,?)"))
			{
				ps.setLong(1, pollId);
				ps.setLong(2, time);
				ps.setString(3, instance);
				ps.setDouble(4, value);
				ps.executeUpdate();
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail("Unable to store the data of the poll " + pollId, e);
		}
	}

	/** Deletes the stored data of a poll from the raw data tables. */
	static void deleteData(long pollId)
	{
		if (NmsUtil.relapi == null)
		{
			return;
		}
		try
		{
			Connection c = NmsUtil.relapi.getConnection();
			Vector tables = new Vector();
			try (PreparedStatement ps = c.prepareStatement("SELECT table_name FROM information_schema.tables WHERE lower(table_name) LIKE 'statsdata%'"); ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					String t = rs.getString(1);
					if (t.matches("(?i)statsdata\\d+_\\d+_\\d+"))
					{
						tables.addElement(t);
					}
				}
			}
			for (int i = 0; i < tables.size(); i++)
			{
				try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + tables.elementAt(i) + " WHERE POLLID=?"))
				{
					ps.setLong(1, pollId);
					ps.executeUpdate();
				}
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail("Unable to delete the data of the poll " + pollId, e);
		}
	}
}
