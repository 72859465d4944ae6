package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts how often each feature of the module is used (NCMClientStatistics: STAT_NAME,
 * STAT_COUNT).
 */
public class UserStatisticsTracker
{
	private static final Logger LOGGER = Logger.getLogger(UserStatisticsTracker.class.getName());

	private static UserStatisticsTracker instance = null;

	private UserStatisticsTracker()
	{
	}

	public static synchronized UserStatisticsTracker getInstance()
	{
		if(instance == null)
		{
			instance = new UserStatisticsTracker();
		}
		return instance;
	}

	/**
	 * Adds one to the feature's count, starting it at 1. A failure is only logged, so counting
	 * never stops the operation counted.
	 */
	public synchronized void addOrIncrementNCMClientStatistics(String statName)
	{
		try
		{
			DataObject dobj = DataAccess.get("NCMClientStatistics", new Criteria(new Column("NCMClientStatistics", "STAT_NAME"), statName, QueryConstants.EQUAL));
			if(dobj.isEmpty())
			{
				DataObject add = new WritableDataObject();
				Row row = new Row("NCMClientStatistics");
				row.set("STAT_NAME", statName);
				row.set("STAT_COUNT", 1L);
				add.addRow(row);
				DataAccess.add(add);
			}
			else
			{
				Row row = dobj.getFirstRow("NCMClientStatistics");
				Object count = row.get("STAT_COUNT");
				row.set("STAT_COUNT", (count == null ? 0L : ((Number) count).longValue()) + 1);
				dobj.updateRow(row);
				DataAccess.update(dobj);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Unable to count " + statName, e);
		}
	}
}
