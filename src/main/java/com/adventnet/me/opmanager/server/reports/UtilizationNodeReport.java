package com.adventnet.me.opmanager.server.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;

/**
 * The utilization report of a category's devices (the domain controllers' CPU, memory and disk reports of a probe):
 * for each device of the report's category (params.category, else its ReportDefaultCategory) and each of its polled
 * data that the report's criteria select (ReportAdditionalCriteria, e.g. PolledData.POLICYNAME like '%CPUUtilization%'),
 * the average, maximum and minimum of its hourly statistics over the report's period, highest average first; the
 * report's range (ReportDefaultRange: RANGETYPE 1 the top, 2 the bottom RANGEVALUE rows) keeps that many.
 */
public class UtilizationNodeReport implements ReportDataSource
{
	private final ReportsLogger logger = new ReportsLogger(UtilizationNodeReport.class.getName());

	public ReportResponse generateReport(ReportParams params) throws DataNotFoundException
	{
		ReportResponse response = new ReportResponse();
		Map headers = new LinkedHashMap();
		headers.put(NmsUtil.GetString("webclient.reports.tags.DeviceName"), "40%");//No I18N
		headers.put(NmsUtil.GetString("Average"), "20%");//No I18N
		headers.put(NmsUtil.GetString("Maximum"), "20%");//No I18N
		headers.put(NmsUtil.GetString("Minimum"), "20%");//No I18N
		response.headers = headers;
		response.pageDef = "utilizationNodeReports";//No I18N
		response.additionalRespData = new HashMap();
		List<List> rows = new ArrayList<List>();
		List<String> tables = new ArrayList<String>();
		tables.add("STATSDATA_HOURLY");//No I18N
		tables = ReportUtil.getInstance().getArchiveTableList(tables, params.time.startTime, params.time.endTime);
		if (tables == null || tables.isEmpty())
		{
			response.reportData = rows;
			return response;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			String criteria = null;
			int rangeType = params.range != null ? params.range.type : ReportParams.RANGE_ALL;
			int rangeValue = params.range != null ? params.range.showOnly : 10;
			try (PreparedStatement ps = con.prepareStatement("SELECT a.CRITERIABLOCK, r.RANGETYPE, r.RANGEVALUE FROM ReportDefinition d LEFT JOIN ReportAdditionalCriteria a ON a.REPORTID = d.ID"
					+ " LEFT JOIN ReportDefaultRange r ON r.REPORTID = d.ID WHERE d.ID = ?"))//No I18N
			{
				ps.setLong(1, params.reportID);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						criteria = rs.getString(1);
						if (rs.getObject(2) != null && rs.getObject(3) != null)
						{
							rangeType = rs.getInt(2);
							rangeValue = rs.getInt(3);
						}
					}
				}
			}
			List<Object> values = new ArrayList<Object>();
			StringBuilder stats = new StringBuilder();
			for (String table : tables)
			{
				stats.append(stats.length() > 0 ? " UNION ALL " : "").append("SELECT POLLID, VAL, MINVALUE, MAXVALUE FROM ").append(table).append(" WHERE TTIME >= ? AND TTIME <= ?");//No I18N
				values.add(params.time.startTime);
				values.add(params.time.endTime);
			}
			StringBuilder sql = new StringBuilder("SELECT MO.DISPLAYNAME, AVG(ST.VAL), MAX(ST.MAXVALUE), MIN(ST.MINVALUE) FROM PolledData INNER JOIN ManagedObject MO ON MO.NAME = PolledData.AGENT");//No I18N
			sql.append(" INNER JOIN OpManagerObject OO ON OO.NAME = MO.NAME INNER JOIN (").append(stats).append(") ST ON ST.POLLID = PolledData.ID");//No I18N
			if (params.category != null)
			{
				sql.append(" WHERE OO.CATEGORY = ?");//No I18N
				values.add(params.category);
			}
			else
			{
				sql.append(" WHERE (NOT EXISTS (SELECT 1 FROM ReportDefaultCategory RC WHERE RC.REPORTID = ?) OR OO.CATEGORY IN (SELECT CD.CATEGORYNAME FROM ReportDefaultCategory RC"//No I18N
						+ " INNER JOIN CategoryDefinition CD ON CD.CATEGORYID = RC.CATEGORYID WHERE RC.REPORTID = ?))");//No I18N
				values.add(params.reportID);
				values.add(params.reportID);
			}
			if (criteria != null && !criteria.trim().isEmpty())
			{
				sql.append(" AND (").append(criteria).append(")");
			}
			sql.append(" GROUP BY PolledData.ID, MO.DISPLAYNAME ORDER BY 2 ").append(rangeType == ReportParams.RANGE_BOTTOM ? "ASC" : "DESC");//No I18N
			if (rangeType == ReportParams.RANGE_TOP || rangeType == ReportParams.RANGE_BOTTOM)
			{
				sql.append(" LIMIT ?");//No I18N
				values.add(rangeValue);
			}
			try (PreparedStatement ps = con.prepareStatement(sql.toString()))
			{
				for (int i = 0; i < values.size(); i++)
				{
					ps.setObject(i + 1, values.get(i));
				}
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						List row = new ArrayList();
						row.add(rs.getString(1));
						for (int c = 2; c <= 4; c++)
						{
							row.add(ReportUtil.getGraphDecimalFormat(rs.getDouble(c)));
						}
						rows.add(row);
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.warning("UtilizationNodeReport: cannot read the utilization of report " + params.reportID + " : " + e.getMessage());//No I18N
			logger.throwing(e);
			throw new DataNotFoundException(e);
		}
		response.reportData = rows;
		return response;
	}

	public boolean copyAs(Object originalID, Object toCopyID, DataObject toWrite) throws ReportException
	{
		// the report keeps no settings of its own beyond those of the report
		return true;
	}
}
