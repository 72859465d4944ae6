/*
 * Deletes flow events that ended longer ago than the FLOWEVENT_RETENTION_DAYS parameter, together
 * with their rows in four detail tables, over one connection. Without the parameter a run returns
 * before counting itself.
 */
package com.adventnet.nba.engine;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterCatalog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the stored flow events within their retention: deletes the events (NBA_FE and the rows
 * of its detail tables) that ended more than FLOWEVENT_RETENTION_DAYS (engine parameter) days
 * ago. Without that parameter nothing is deleted.
 */
public class FlowEventDataMgmtTask extends NbaTask
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nba");
	private static final String[] DETAIL_TABLES = {"NBA_FE_Util", "NBA_FE_SDAgg", "NBA_FE_Alert", "NBA_FE_OTCor_Msg"};

	public static long runs = 0;
	public static long laston = 0;

	public long getTask()
	{
		return DEQUEUE;
	}

	public void run()
	{
		Parameter p = ParameterCatalog.getInstance().get("FLOWEVENT_RETENTION_DAYS");
		if (p == null || p.getValue() == null)
		{
			return;
		}
		runs++;
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			// The cutoff is now minus the days in milliseconds: for 30 days it is 30 × 24 ×
			// 3600000 = 2592000000 ms back. A value that is not a number throws here and is logged
			// below.
			Timestamp before = new Timestamp(System.currentTimeMillis() - Long.parseLong(p.getValue().trim()) * 24L * 3600000L);
			// Detail rows go first, while their NBA_FE rows still exist for the EVID subquery to
			// select. Deleting NBA_FE first would leave those detail rows unmatched.
			for (int i = 0; i < DETAIL_TABLES.length; i++)
			{
				try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + DETAIL_TABLES[i] + " WHERE EVID IN (SELECT EVID FROM NBA_FE WHERE ENDON < ?)"))
				{
					ps.setTimestamp(1, before);
					ps.executeUpdate();
				}
			}
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM NBA_FE WHERE ENDON < ?"))
			{
				ps.setTimestamp(1, before);
				ps.executeUpdate();
			}
		}
		catch (Exception ex)
		{
			// Any failure, including a bad parameter, is only logged. The run still records
			// laston.
			LOGGER.log(Level.WARNING, "flow event data management failed", ex);
		}
		laston = System.currentTimeMillis();
	}

	public void stop()
	{
	}
}
