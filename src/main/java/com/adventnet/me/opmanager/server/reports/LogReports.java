package com.adventnet.me.opmanager.server.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.widgets.DefaultWidgetDataSource;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataObject;

/**
 * Base of the reports over the system log (SystemLog): a subclass names the columns
 * (getSelectedClause), the joins and conditions of the report (getSelectedAndWhereClause) and of
 * the widget (getWhereClause), and turns the rows into report rows (constructReportData). The
 * entries are those of the device of the request, if any, inside the request's time window,
 * newest first; the widget shows the newest ones only (the range's count, 10 by default).
 */
public abstract class LogReports extends DefaultWidgetDataSource implements ReportDataSource
{
	protected abstract String getSelectedClause();

	protected abstract String getSelectedAndWhereClause();

	protected abstract String getWhereClause();

	protected abstract ResultSet constructReportData(List reportData, ResultSet rs) throws Exception;

	/** Sets the headers and the like of the response before its rows are read. */
	protected void initialize(ReportParams params, ReportResponse resp)
	{
	}

	/** The response carries no report data when the log has no entries or cannot be read. */
	public ReportResponse generateReport(ReportParams params)
	{
		ReportResponse resp = new ReportResponse();
		resp.additionalRespData = new HashMap();
		initialize(params, resp);
		try
		{
			List data = getData(params, true);
			if (!data.isEmpty())
			{
				resp.reportData = data;
			}
		}
		catch (DataNotFoundException e)
		{
			resp.reportData = null;
		}
		return resp;
	}

	public boolean copyAs(Object originalID, Object toCopyID, DataObject toWrite) throws ReportException
	{
		// a log report keeps no settings of its own beyond those of the report
		return true;
	}

	/** The report rows: of the whole report when forReport, else the newest ones for the widget. */
	protected List getData(ReportParams params, boolean forReport) throws DataNotFoundException
	{
		StringBuilder sql = new StringBuilder(getSelectedClause()).append("SystemLog").append(forReport ? getSelectedAndWhereClause() : getWhereClause());//No I18N
		List<Object> values = new ArrayList<Object>();
		if (params.deviceName != null && !"".equals(params.deviceName))
		{
			sql.append(" AND ManagedObject.NAME = ?");//No I18N
			values.add(params.deviceName);
		}
		if (params.time != null && params.time.endTime > 0)
		{
			sql.append(" AND SystemLog.COLLECTIONTIME >= ? AND SystemLog.COLLECTIONTIME <= ?");//No I18N
			values.add(new Timestamp(params.time.startTime));
			values.add(new Timestamp(params.time.endTime));
		}
		sql.append(" ORDER BY SystemLog.COLLECTIONTIME DESC");//No I18N
		if (!forReport)
		{
			sql.append(" LIMIT ?");//No I18N
			values.add(params.range != null ? params.range.showOnly : 10);
		}
		List reportData = new ArrayList();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString()))
		{
			for (int i = 0; i < values.size(); i++)
			{
				ps.setObject(i + 1, values.get(i));
			}
			try (ResultSet rs = ps.executeQuery())
			{
				constructReportData(reportData, rs);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "LogReports.getData :: cannot read the log of " + getClass().getName(), e);//No I18N
			throw new DataNotFoundException(e);
		}
		return reportData;
	}
}
