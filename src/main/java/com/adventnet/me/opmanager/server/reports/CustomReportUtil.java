package com.adventnet.me.opmanager.server.reports;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Helpers of the reports the users make themselves (custom, custom-query and report-builder
 * reports).
 */
public class CustomReportUtil
{
	private static CustomReportUtil instance = null;

	/** The unit (bps, Kbps, Mbps, Gbps) the interface reports show speeds in; null to scale each value. */
	public static String interfaceReportsSpeedUnit = NmsUtil.getParameter("INTERFACE_REPORTS_SPEED_UNIT");//No I18N

	/** The unit (bps, Kbps, Mbps, Gbps) the interface reports show traffic and discards in; null to scale each value. */
	public static String interfaceReportsTrafficUnit = NmsUtil.getParameter("INTERFACE_REPORTS_TRAFFIC_UNIT");//No I18N

	/** ReportDefinition TYPE of the advanced reports (the query reports are QueryServiceConstants.reportType). */
	public static final Long advReportType = 11L;

	/** The AddnlReportParams keys an advanced report keeps its definition under. */
	private static final String[] ADVANCED_REPORT_KEYS = { "moduleId", "selectedColumns", "criteria", "headerSequence", "groupBy", "sortBy", "valueTypes", "viewRecords", "reportFormat" };//No I18N

	private static final String[] BIT_UNITS = { "bps", "Kbps", "Mbps", "Gbps", "Tbps" };//No I18N

	private CustomReportUtil()
	{
	}

	public static synchronized CustomReportUtil getInstance()
	{
		if (instance == null)
		{
			instance = new CustomReportUtil();
		}
		return instance;
	}

	/**
	 * The report with its rows: ReportDefinition, CustomReport (a report users made; none for the
	 * default reports) and its AddnlReportParams. Empty when there is no such report.
	 */
	public DataObject getCustomReportDetails(Long reportId) throws DataAccessException
	{
		return getCustomReportDetails(new Criteria(new Column("ReportDefinition", "ID"), reportId, QueryConstants.EQUAL));//No I18N
	}

	public DataObject getCustomReportDetails(long reportId) throws DataAccessException
	{
		return getCustomReportDetails(Long.valueOf(reportId));
	}

	/** The report of that name, as getCustomReportDetails(Long). */
	public DataObject getCustomReportDetails(String reportName) throws DataAccessException
	{
		return getCustomReportDetails(new Criteria(new Column("ReportDefinition", "NAME"), reportName, QueryConstants.EQUAL));//No I18N
	}

	private DataObject getCustomReportDetails(Criteria criteria) throws DataAccessException
	{
		SelectQuery query = new SelectQueryImpl(new Table("ReportDefinition"));//No I18N
		query.addSelectColumn(new Column("ReportDefinition", "*"));//No I18N
		query.addSelectColumn(new Column("CustomReport", "*"));//No I18N
		query.addSelectColumn(new Column("AddnlReportParams", "*"));//No I18N
		query.addJoin(new Join("ReportDefinition", "CustomReport", new String[] { "ID" }, new String[] { "ID" }, Join.LEFT_JOIN));//No I18N
		query.addJoin(new Join("ReportDefinition", "AddnlReportParams", new String[] { "ID" }, new String[] { "ID" }, Join.LEFT_JOIN));//No I18N
		query.setCriteria(criteria);
		return DataAccess.get(query);
	}

	/**
	 * Fills the parameters of an advanced report from its details (getCustomReportDetails): its
	 * id, name and type, whether it is a default report (no CustomReport row), and its definition
	 * (module, selected columns, criteria, header order, grouping, sorting, value types, rows to
	 * view, format) from its parameters.
	 */
	public void getcustomReportParams(CustomReportParams cusParams, DataObject reportDO) throws DataAccessException
	{
		Row definition = reportDO.getRow("ReportDefinition");//No I18N
		if (definition == null)
		{
			return;
		}
		cusParams.reportID = String.valueOf(definition.get("ID"));//No I18N
		cusParams.reportName = (String) definition.get("NAME");//No I18N
		cusParams.reportType = definition.get("TYPE") == null ? null : String.valueOf(definition.get("TYPE"));//No I18N
		cusParams.advancedReports = true;
		cusParams.isDefaultAdvancedReport = reportDO.getRow("CustomReport") == null;//No I18N
		Map params = ReportUtil.getReportAddnlParams(reportDO);
		for (String key : ADVANCED_REPORT_KEYS)
		{
			if (params.get(key) != null)
			{
				cusParams.advancedReportsData.put(key, params.get(key));
			}
		}
	}

	/**
	 * A rate in bits per second as the interface reports show it: in the unit set for speeds
	 * (isSpeed) or for traffic when one is set and the value is not to be scaled on its own
	 * (scaleEach, as the trend reports do per cell); else with the largest 1000-based prefix that
	 * keeps it at 1 or more. Two decimals at most, e.g. 1234567 as "1.23 Mbps".
	 */
	public String getFormattedIfSpeed(double value, boolean isSpeed, boolean scaleEach)
	{
		String unit = isSpeed ? interfaceReportsSpeedUnit : interfaceReportsTrafficUnit;
		int power = -1;
		if (!scaleEach && unit != null)
		{
			for (int i = 0; i < BIT_UNITS.length; i++)
			{
				if (BIT_UNITS[i].equalsIgnoreCase(unit.trim()))
				{
					power = i;
				}
			}
		}
		if (power < 0)
		{
			power = 0;
			while (Math.abs(value) >= Math.pow(1000, power + 1) && power < BIT_UNITS.length - 1)
			{
				power++;
			}
		}
		BigDecimal scaled = BigDecimal.valueOf(value / Math.pow(1000, power)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return scaled.toPlainString() + " " + BIT_UNITS[power];
	}

	/**
	 * The raw (daily) tables of the family (as STATSDATA) that hold data of the period, as the
	 * query reports read them; only tables that exist.
	 */
	public List<String> getRawTables(String lookupTable, long startTime, long endTime)
	{
		return ReportUtil.getInstance().getArchiveTableList(Collections.singletonList(lookupTable), startTime, endTime);
	}

	/**
	 * Marks the report's ReportUserDetails rows in the data object as changed now by the user of
	 * the request ("System" for a request without a user); the caller writes the data object.
	 */
	public void updateReportUserDetails(DataObject reportDO) throws DataAccessException
	{
		String user = APIUtil.getInstance().getUserName();
		if (user == null || "".equals(user))
		{
			user = "System";//No I18N
		}
		long now = System.currentTimeMillis();
		Iterator rows = reportDO.getRows("ReportUserDetails");//No I18N
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			row.set("MODIFIEDBY", user);//No I18N
			row.set("MODIFIEDTIME", now);//No I18N
			reportDO.updateRow(row);
		}
	}
}
