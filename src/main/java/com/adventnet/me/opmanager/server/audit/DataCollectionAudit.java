package com.adventnet.me.opmanager.server.audit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.DataCollLogger;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;

/**
 * The log of failed data collection: each failed poll with its time and reason, one
 * DataCollectionLog row (POLLID, POLLTIME, FAILUREREASON), read back by the data collection
 * thread management to see how many polls fail per protocol.
 */
public class DataCollectionAudit
{
	public static final String TABLE = "DataCollectionLog";//No I18N

	private static final DataCollectionAudit INSTANCE = new DataCollectionAudit();

	private final AtomicLong scriptPollCount = new AtomicLong();

	private DataCollectionAudit()
	{
	}

	public static DataCollectionAudit getInstance()
	{
		return INSTANCE;
	}

	/** Logs each polled data of the collection that came back with an error. */
	public void logFailure(CollectedInfo collected)
	{
		for (Object o : collected.getAllPolledData())
		{
			PolledData pd = (PolledData) o;
			String reason = collected.getErrorMessage(pd);
			if (reason != null)
			{
				logFailure(pd, reason);
			}
		}
	}

	/** Logs the same reason for each polled data of the list. */
	public void logFailure(Vector polledData, String reason)
	{
		for (Enumeration e = polledData.elements(); e.hasMoreElements();)
		{
			logFailure((PolledData) e.nextElement(), reason);
		}
	}

	public void logFailure(PolledData pd, String reason)
	{
		logFailure(pd, reason, false);
	}

	/** Logs the same reason for each polled data of the list; with toLog also to the data collection log. */
	public void logFailure(Vector polledData, String reason, boolean toLog)
	{
		for (Enumeration e = polledData.elements(); e.hasMoreElements();)
		{
			logFailure((PolledData) e.nextElement(), reason, toLog);
		}
	}

	/** Logs the failed poll; with toLog the failure is also written to the data collection log. */
	public void logFailure(PolledData pd, String reason, boolean toLog)
	{
		long now = System.currentTimeMillis();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO " + TABLE + " (POLLID, POLLTIME, FAILUREREASON) VALUES (?, ?, ?)"))//No I18N
		{
			ps.setLong(1, pd.getId());
			ps.setLong(2, now);
			ps.setString(3, reason);
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(3, "DataCollectionAudit :: cannot log the failure of poll " + pd.getId(), e);//No I18N
		}
		if (toLog)
		{
			DataCollLogger.printLog(2, "Data collection failed for " + pd.getAgent() + " / " + pd.getName() + " (" + pd.getId() + ") : " + reason);//No I18N
		}
	}

	/** Logs a failed status poll of a device. */
	public void logDevicePollFailure(PolledData pd, String reason)
	{
		logFailure(pd, reason, true);
	}

	/** Counts a script poll run on this server. */
	public void incrementScriptPollCount()
	{
		long n = scriptPollCount.incrementAndGet();
		if (n % 1000 == 0)
		{
			DataCollLogger.printLog(3, "DataCollectionAudit :: " + n + " script polls run on this server");//No I18N
		}
	}

	/**
	 * The tables of the log that hold the period. The log is kept in one table, so that table
	 * when it exists (the interval kind, e.g. twohour, makes no difference).
	 */
	public List<String> getTableList(String baseTable, String interval, long startTime, long endTime)
	{
		List<String> tables = new ArrayList<String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); ResultSet rs = con.getMetaData().getTables(null, null, "%", new String[] {"TABLE"}))//No I18N
		{
			while (rs.next())
			{
				if (rs.getString("TABLE_NAME").equalsIgnoreCase(baseTable))//No I18N
				{
					tables.add(baseTable);
					break;
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(3, "DataCollectionAudit.getTableList :: cannot list the tables", e);//No I18N
		}
		return tables;
	}
}
