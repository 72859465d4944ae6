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

	/** The report of that id with the name of its type; null when there is no such report. */
	public ReportData getReportsData(Long reportId)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT rd.NAME, rt.NAME FROM ReportDefinition rd LEFT JOIN ReportType rt ON rt.ID = rd.TYPE WHERE rd.ID = ?"))//No I18N
		{
			ps.setLong(1, reportId.longValue());
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					return null;
				}
				ReportData data = new ReportData();
				data.reportID = reportId.longValue();
				data.name = rs.getString(1);
				data.reportType = rs.getString(2);
				return data;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ReportsDataStore.getReportsData :: cannot read the report " + reportId, e);//No I18N
			return null;
		}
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
