package com.adventnet.me.opmanager.server.report;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The names of the reports by id (ReportDefinition: ID, NAME), read once per report.
 */
public class ReportsDataStore
{
	private static final ReportsDataStore INSTANCE = new ReportsDataStore();

	private final Map<Long, String> names = new ConcurrentHashMap<Long, String>();

	private ReportsDataStore()
	{
	}

	public static ReportsDataStore getInstance()
	{
		return INSTANCE;
	}

	/** The name of the report (a resource key for the reports that come with the server), null when unknown. */
	public String getReportNameFromId(long reportId)
	{
		String name = names.get(reportId);
		if (name != null)
		{
			return name;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT NAME FROM ReportDefinition WHERE ID = ?"))//No I18N
		{
			ps.setLong(1, reportId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next() && rs.getString(1) != null)
				{
					name = rs.getString(1);
					names.put(reportId, name);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ReportsDataStore.getReportNameFromId :: failed for " + reportId, e);//No I18N
		}
		return name;
	}
}
