package com.adventnet.me.opmanager.server.reports;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.me.opmanager.server.util.XLUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportExportHelper;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsUtil;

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
	 * view, format) from its parameters; for a report-builder report also its settings (category,
	 * view, monitors, period ...), entity count and entities.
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
		// a report-builder report's settings, under the keys its widget keeps them
		for (Object key : params.keySet())
		{
			String value = params.get(key) == null ? null : params.get(key).toString();
			switch (key.toString())
			{
			case "ReportCategory": cusParams.reportCategory = value; break;//No I18N
			case "view": cusParams.view = value; break;//No I18N
			case "tableview": cusParams.tableview = value; break;//No I18N
			case "combinedTable": cusParams.combinedTable = value; break;//No I18N
			case "tableType": cusParams.tableType = value; break;//No I18N
			case "graphType": cusParams.graphType = value; break;//No I18N
			case "graphReportType": cusParams.graphReportType = value; break;//No I18N
			case "seriesType": cusParams.seriesType = value; break;//No I18N
			case "timePeriod": cusParams.timePeriod = value; break;//No I18N
			case "timeWindow": cusParams.timeWindow = value; break;//No I18N
			case "startTime": cusParams.startTime = value; break;//No I18N
			case "endTime": cusParams.endTime = value; break;//No I18N
			case "startHour": cusParams.startHour = value; break;//No I18N
			case "endHour": cusParams.endHour = value; break;//No I18N
			case "entityType": cusParams.entityType = value; break;//No I18N
			case "entitiesCount": cusParams.entitiesSize = Integer.parseInt(value.trim()); break;//No I18N
			case "monitorList": cusParams.monitorList = value; break;//No I18N
			}
		}
		if (cusParams.entityType != null)
		{
			cusParams.devicelist = String.join(",", readColumn("SELECT MOID, MOID FROM REPORTBUILDERTOMOIDMAPPING WHERE REPORTID IN (", new String[] { cusParams.reportID }, true).keySet());//No I18N
		}
		if (cusParams.monitorList != null)
		{
			// availability monitors apart from the performance ones, as ReportBuilder.buildCustomReportParams splits a request's
			List<String> availability = Arrays.asList("InterfacesAvailability", "DevicesAvailability", "ResponseTime", "Packet_Loss");//No I18N
			cusParams.perfMonitorsList = new ArrayList<String>(Arrays.asList(cusParams.monitorList.split(",")));
			cusParams.availMonitorsList = new ArrayList<String>(cusParams.perfMonitorsList);
			cusParams.availMonitorsList.retainAll(availability);
			cusParams.perfMonitorsList.removeAll(availability);
		}
	}

	/**
	 * The report parameters of a report-builder report: its id, name, user and series type; its
	 * period (a named one, or "custom" from startTime/startHour to endTime/endHour, dates as
	 * yyyy-MM-dd); its time window ("startHour-endHour", none for "0-24"); its extra settings
	 * (additionalData) as the parameter map; the row count (dataCount) as its range.
	 */
	public ReportParams getReportParams(CustomReportParams cusParams)
	{
		ReportParams params = new ReportParams();
		if (cusParams.reportID != null && ReportUtil.isValidLong(cusParams.reportID))
		{
			params.reportID = Long.valueOf(cusParams.reportID.trim());
		}
		params.name = cusParams.reportName;
		params.userId = cusParams.userId;
		params.seriesType = cusParams.seriesType;
		params.parameterMap = new HashMap(cusParams.additionalData);
		params.addnlParams = new HashMap();
		params.initializeTimeObject();
		params.time.timePeriod = cusParams.timePeriod;
		if ("custom".equalsIgnoreCase(cusParams.timePeriod))//No I18N
		{
			Date now = new Date();
			params.time.startTime = ReportUtil.getInstance().parseAndSetDateWithHour(now, cusParams.startTime, cusParams.startHour).getTime();
			params.time.endTime = ReportUtil.getInstance().parseAndSetDateWithHour(now, cusParams.endTime, cusParams.endHour).getTime();
		}
		else
		{
			Map<String, String> dates = ReportUtil.getInstance().getDates(cusParams.timePeriod);
			params.time.startTime = Long.parseLong(dates.get("StartTime"));//No I18N
			params.time.endTime = Long.parseLong(dates.get("EndTime"));//No I18N
		}
		String window = cusParams.timeWindow;
		if (window != null && window.contains("-") && !"0-24".equals(window.trim()))//No I18N
		{
			params.time.timeWindow = true;
			params.time.timeWindowValue = window.trim();
			params.time.startHour = Integer.parseInt(window.substring(0, window.indexOf('-')).trim());
			params.time.endHour = Integer.parseInt(window.substring(window.indexOf('-') + 1).trim());
		}
		params.initializeRange();
		if (cusParams.dataCount > 0)
		{
			params.range.type = ReportParams.RANGE_TOP;
			params.range.showOnly = cusParams.dataCount;
		}
		return params;
	}

	/**
	 * Pages a report-builder graph whose monitors times entities (Individual) or monitors
	 * (Average) pass the graph limit (INDIVIDUAL_GRAPH_MAX_INTF_GRP_REP, 250 by default): the
	 * page starts at the request's startIndex (0 when none) and holds as many entities as keep
	 * the page within the limit (endIndex, the page size). With inServer the server pages the
	 * data (lazyLoadInServer); a graph within the limit is not paged.
	 */
	public void setLazyLoadingParams(CustomReportParams cusParams, HttpServletRequest request, boolean inServer)
	{
		int limit = 250;
		String configured = NmsUtil.getParameter("INDIVIDUAL_GRAPH_MAX_INTF_GRP_REP");//No I18N
		if (configured != null && ReportUtil.isValidLong(configured))
		{
			limit = Integer.parseInt(configured.trim());
		}
		int monitors = cusParams.monitorList == null ? 1 : Math.max(1, cusParams.monitorList.split(",").length);
		boolean needed = "Average".equals(cusParams.graphReportType) ? monitors > limit : monitors * cusParams.entitiesSize > limit;//No I18N
		if (!needed)
		{
			return;
		}
		String start = request != null ? request.getParameter("startIndex") : null;//No I18N
		cusParams.additionalData.put("startIndex", start != null && ReportUtil.isValidLong(start) ? Integer.parseInt(start.trim()) : 0);//No I18N
		cusParams.additionalData.put("endIndex", Math.max(1, limit / monitors));//No I18N
		if (inServer)
		{
			cusParams.additionalData.put("lazyLoadInServer", "true");//No I18N
		}
	}

	/**
	 * Of the device MOIDs, those the request's user may see, comma separated in their order: all
	 * for a user not scoped; for a user scoped to device groups or business views only the
	 * devices of them.
	 */
	public String getValidDeviceMOIDsForScopedUser(List<String> moids)
	{
		Long userId = APIUtil.getInstance().getUserId();
		boolean groupScoped = UserUtil.getInstance().isDeviceGroupScopedUser(userId);
		boolean bvScoped = UserUtil.getInstance().isBVScopedUser(userId);
		if (!groupScoped && !bvScoped)
		{
			return String.join(",", moids);
		}
		StringBuilder sql = new StringBuilder("SELECT MO.MOID, MO.MOID FROM ManagedObject MO");//No I18N
		if (groupScoped)
		{
			sql.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("MO.MOID"));//No I18N
		}
		if (bvScoped)
		{
			sql.append(OpManagerDBUtil.getInstance().getDistinctQueryFilterIfBVuser_Mod("MO.NAME", userId));//No I18N
		}
		sql.append(" WHERE MO.MOID IN (");//No I18N
		return keepAllowed(moids, readColumn(sql.toString(), moids.toArray(new String[0]), true));
	}

	/**
	 * Of the interface MOIDs, those the request's user may see, comma separated in their order:
	 * all for a user not scoped to interface groups, else only the interfaces of them.
	 */
	public String getValidInterfaceMOIDsForScopedUser(List<String> moids)
	{
		Long loginId = GroupUserUtil.getInstance().getIntfGroupUserLoginID();
		if (loginId == null)
		{
			return String.join(",", moids);
		}
		String sql = "SELECT DISTINCT LGI.MOID, LGI.MOID FROM LOGICALGROUPTOINTERFACE LGI INNER JOIN UserToLogicalGroup UG ON UG.GROUPID = LGI.GROUPID AND UG.LOGIN_ID = " + loginId.longValue() + " WHERE LGI.MOID IN (";//No I18N
		return keepAllowed(moids, readColumn(sql, moids.toArray(new String[0]), true));
	}

	private static String keepAllowed(List<String> moids, Map<String, String> allowed)
	{
		List<String> kept = new ArrayList<String>();
		for (String moid : moids)
		{
			if (allowed.containsKey(moid.trim()))
			{
				kept.add(moid.trim());
			}
		}
		return String.join(",", kept);
	}

	/**
	 * The definition of an advanced report as the form body a remote report source (the
	 * application monitoring plug-in) is asked with: reportID, reportName and each entry of the
	 * report's definition (moduleId, selectedColumns, criteria ...), URL-encoded.
	 */
	public String advReportDataString(CustomReportParams cusParams) throws Exception
	{
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("reportID", cusParams.reportID);//No I18N
		fields.put("reportName", cusParams.reportName);//No I18N
		for (Object key : cusParams.advancedReportsData.keySet())
		{
			fields.put(String.valueOf(key), cusParams.advancedReportsData.get(key));
		}
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> field : fields.entrySet())
		{
			if (field.getValue() == null)
			{
				continue;
			}
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));//No I18N
		}
		return body.toString();
	}

	/** The name a report shows for a named period (as ReportUtil.getDates knows them), translated; others as they are. */
	public static String getTranslatedTimePeriod(String timePeriod)
	{
		if (timePeriod == null)
		{
			return null;
		}
		String label;
		switch (timePeriod.replace("_", "").toLowerCase())
		{
		case "today": label = "Today"; break;//No I18N
		case "yesterday": label = "Yesterday"; break;//No I18N
		case "last7days": label = "Last 7 Days"; break;//No I18N
		case "last30days": label = "Last 30 Days"; break;//No I18N
		case "last24hours": label = "Last 24 Hours"; break;//No I18N
		case "thisweek": label = "This Week"; break;//No I18N
		case "lastweek": label = "Last Week"; break;//No I18N
		case "thismonth": label = "This Month"; break;//No I18N
		case "lastmonth": label = "Last Month"; break;//No I18N
		case "thisquarter": label = "This Quarter"; break;//No I18N
		case "lastquarter": label = "Last Quarter"; break;//No I18N
		case "thisyear": label = "This Year"; break;//No I18N
		case "custom": label = "Custom"; break;//No I18N
		default: label = timePeriod;
		}
		return NmsUtil.GetString(label);
	}

	/** The MOIDs of the devices of those names, comma separated, in the order of the names; unknown names are left out. */
	public String getMoIdFromDeviceName(String[] deviceNames)
	{
		Map<String, String> byName = readColumn("SELECT NAME, MOID FROM ManagedObject WHERE NAME IN (", deviceNames, false);//No I18N
		StringBuilder moids = new StringBuilder();
		for (String name : deviceNames)
		{
			String moid = byName.get(name.trim());
			if (moid != null)
			{
				moids.append(moids.length() > 0 ? "," : "").append(moid);
			}
		}
		return moids.toString();
	}

	/** The NAME or DISPLAYNAME (column) of the devices of those MOIDs, comma separated in their order. */
	public String getDeviceNameFromMoId(String[] moids, String column)
	{
		return String.join(",", namesOf(moids, column));
	}

	/** The display names of the interfaces of those MOIDs, in their order. */
	public List<String> getInterfaceNameFromMoId(String[] moids)
	{
		return namesOf(moids, "DISPLAYNAME");//No I18N
	}

	/** The NAME or DISPLAYNAME (column) of the interfaces of those MOIDs, comma separated in their order. */
	public String getInterfaceNameFromMoId(String[] moids, String column)
	{
		return String.join(",", namesOf(moids, column));
	}

	private List<String> namesOf(String[] moids, String column)
	{
		String col = "NAME".equalsIgnoreCase(column) ? "NAME" : "DISPLAYNAME";//No I18N
		Map<String, String> byMoid = readColumn("SELECT MOID, " + col + " FROM ManagedObject WHERE MOID IN (", moids, true);//No I18N
		List<String> names = new ArrayList<String>();
		for (String moid : moids)
		{
			String name = byMoid.get(moid.trim());
			if (name != null)
			{
				names.add(name);
			}
		}
		return names;
	}

	/** The first column of the rows whose key (the IN list, numbers when numeric) is one of the values, to the second. */
	private Map<String, String> readColumn(String sqlPrefix, String[] values, boolean numeric)
	{
		Map<String, String> result = new HashMap<String, String>();
		List<Object> params = new ArrayList<Object>();
		StringBuilder marks = new StringBuilder();
		for (String v : values)
		{
			String t = v == null ? "" : v.trim();
			if (t.isEmpty() || (numeric && !ReportUtil.isValidLong(t)))
			{
				continue;
			}
			marks.append(marks.length() > 0 ? "," : "").append('?');
			params.add(numeric ? (Object) Long.valueOf(t) : t);
		}
		if (params.isEmpty())
		{
			return result;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sqlPrefix + marks + ")"))
		{
			for (int i = 0; i < params.size(); i++)
			{
				ps.setObject(i + 1, params.get(i));
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					result.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CustomReportUtil :: cannot read the managed objects", e);//No I18N
		}
		return result;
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

	/**
	 * The data of an advanced report: its rows (a page of them with paginationProps), headers and
	 * grouping; with getOnlyModelData only the record count (records, total pages). The rows are
	 * also written into the export helper when one is given. A user restricted to business views
	 * sees only the rows of them.
	 */
	public Map getAdvancedReportData(CustomReportParams cusParams, Properties paginationProps, boolean getOnlyModelData, AdvancedReportExportHelper helper)
	{
		try
		{
			String bvUser = ITOMAAAUtil.checkUserPermission("bvRestricted") ? APIUtil.getInstance().getUserName() : null;//No I18N
			Map data = new AdvancedReportsUtil(paginationProps, getOnlyModelData).generateReport(cusParams, bvUser, helper);
			return data == null ? new HashMap() : data;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CustomReportUtil.getAdvancedReportData :: report " + cusParams.reportID + " not generated", e);//No I18N
			Map error = new HashMap();
			error.put("error", NmsUtil.GetString("opmanager.advreports.internalError"));//No I18N
			return error;
		}
	}

	/**
	 * What the editor of an advanced report shows for its definition: the module's columns and
	 * filters with the report's selected columns marked (getModuleData), and the report's own
	 * settings (moduleId, criteria, header order, grouping, sorting, value types, rows, format).
	 */
	public Map editAdvancedReport(CustomReportParams params)
	{
		Map<Integer, List> selected = new HashMap<Integer, List>();
		Object selectedColumns = params.advancedReportsData.get("selectedColumns");//No I18N
		if (selectedColumns != null)
		{
			JSONObject columns = new JSONObject(selectedColumns.toString());
			for (Object key : columns.keySet())
			{
				selected.put(Integer.valueOf(key.toString()), APIUtil.getInstance().JSONArrayToList(columns.getJSONArray(key.toString())));
			}
		}
		String moduleId = String.valueOf(params.advancedReportsData.get("moduleId"));//No I18N
		Map details = new HashMap(new AdvancedReportsUtil().getModuleData(moduleId, selected, null, params.userId == null ? -1L : params.userId));
		for (String key : ADVANCED_REPORT_KEYS)
		{
			Object value = params.advancedReportsData.get(key);
			if (value != null)
			{
				details.put(key, value.toString());
			}
		}
		if (params.reportID != null)
		{
			details.put("reportID", params.reportID);//No I18N
			details.put("reportName", params.reportName);//No I18N
		}
		return details;
	}

	/**
	 * Writes report-builder data into a PDF part and gives its file name (null when it cannot be
	 * written): the report name and, unless addnlData says ignoreHeaderFilters, its period; each
	 * graph (an entry with seriesname and data points of time and value) as a line chart, each
	 * table (headers and result) as a table, each top-N or interface table (rows per monitor or interface) as a
	 * section; unless ignoreDisclaimer, the closing note.
	 */
	public String generateZChart(JSONObject data, String fileName, CustomReportParams params, Map addnlData)
	{
		String target = fileName;
		try
		{
			if (target == null)
			{
				File dir = new File(NmsUtil.AIM_ROOT + "ReportBuilder" + File.separator + "temp");//No I18N
				dir.mkdirs();
				target = File.createTempFile("ZChart_", ".pdf", dir).getPath();//No I18N
			}
			boolean ignoreHeader = addnlData != null && Boolean.parseBoolean(String.valueOf(addnlData.get("ignoreHeaderFilters")));//No I18N
			boolean ignoreDisclaimer = addnlData != null && Boolean.parseBoolean(String.valueOf(addnlData.get("ignoreDisclaimer")));//No I18N
			PDFUtil pdfUtil = new PDFUtil();
			com.lowagie.text.Document document = new com.lowagie.text.Document(com.lowagie.text.PageSize.A4.rotate());
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(target))
			{
				com.lowagie.text.pdf.PdfWriter writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, out);
				document.open();
				document.add(new com.lowagie.text.Paragraph(params == null || params.reportName == null ? "" : params.reportName, new com.lowagie.text.Font(pdfUtil.getPDFHeaderFont(), 14, pdfUtil.getHeaderFontStyle())));
				if (!ignoreHeader && params != null && params.timePeriod != null)
				{
					Map header = new LinkedHashMap();
					header.put(NmsUtil.GetString("webclient.reports.timeperiod"), getTranslatedTimePeriod(params.timePeriod));//No I18N
					pdfUtil.addFilterHeader(document, header);
				}
				int[] written = new int[1];
				// top-N and interface tables: a section per monitor (or interface), its name over a table of the present columns
				for (String key : data.has("headers") ? Collections.<String>emptySet() : data.keySet())//No I18N
				{
					JSONObject first = data.optJSONArray(key) == null ? null : data.getJSONArray(key).optJSONObject(0);
					JSONArray columns = new JSONArray();
					for (String column : XLUtil.LIST_COLUMNS)
					{
						if (first != null && first.has(column))
						{
							columns.put(column);
						}
					}
					if (columns.length() > 0)
					{
						document.add(new com.lowagie.text.Paragraph(key, pdfUtil.newCellHeaderFont));
						addZChartContent(document, pdfUtil, new JSONObject().put("headers", columns).put("result", data.get(key)), key, written);//No I18N
					}
				}
				if (written[0] == 0)
				{
					addZChartContent(document, pdfUtil, data, null, written);
				}
				if (written[0] == 0)
				{
					document.add(new com.lowagie.text.Paragraph(NmsUtil.GetString("webclient.common.nodata"), pdfUtil.newCellValueFont));//No I18N
				}
				if (!ignoreDisclaimer)
				{
					pdfUtil.addNewDisclaimerForPdf(document, writer);
				}
				document.close();
			}
			return target;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CustomReportUtil.generateZChart :: cannot write the report " + (params == null ? null : params.reportName), e);//No I18N
			return null;
		}
	}

	private void addZChartContent(com.lowagie.text.Document document, PDFUtil pdfUtil, Object node, String title, int[] written) throws Exception
	{
		if (node instanceof JSONArray)
		{
			JSONArray array = (JSONArray) node;
			List<JSONObject> series = new ArrayList<JSONObject>();
			for (int i = 0; i < array.length(); i++)
			{
				Object each = array.get(i);
				if (each instanceof JSONObject && ((JSONObject) each).has("seriesname") && ((JSONObject) each).opt("data") instanceof JSONArray)//No I18N
				{
					series.add((JSONObject) each);
				}
				else
				{
					addZChartContent(document, pdfUtil, each, title, written);
				}
			}
			if (!series.isEmpty())
			{
				addLineChart(document, title, series);
				written[0]++;
			}
			return;
		}
		if (!(node instanceof JSONObject))
		{
			return;
		}
		JSONObject obj = (JSONObject) node;
		if (obj.opt("headers") instanceof JSONArray && obj.opt("result") instanceof JSONArray)//No I18N
		{
			JSONArray headers = obj.getJSONArray("headers");//No I18N
			JSONArray rows = obj.getJSONArray("result");//No I18N
			if (headers.length() > 0)
			{
				// a combined table keeps each row's device beside its values
				boolean devices = rows.optJSONObject(0) != null && rows.getJSONObject(0).has("deviceDiplayName");//No I18N
				com.lowagie.text.pdf.PdfPTable table = new com.lowagie.text.pdf.PdfPTable(headers.length() + (devices ? 1 : 0));
				table.setWidthPercentage(100);
				table.setHeaderRows(1);
				if (devices)
				{
					table.addCell(pdfUtil.generateCellForAdvancedReport(new com.lowagie.text.Phrase(NmsUtil.GetString("webclient.reports.tags.DeviceName"), pdfUtil.newCellHeaderFont), true));//No I18N
				}
				for (int i = 0; i < headers.length(); i++)
				{
					table.addCell(pdfUtil.generateCellForAdvancedReport(new com.lowagie.text.Phrase(NmsUtil.GetString(headers.getString(i)), pdfUtil.newCellHeaderFont), true));
				}
				for (int r = 0; r < rows.length(); r++)
				{
					JSONObject row = rows.optJSONObject(r);
					if (devices)
					{
						table.addCell(pdfUtil.generateCellForAdvancedReport(new com.lowagie.text.Phrase(row == null ? "" : row.optString("deviceDiplayName"), pdfUtil.newCellValueFont), false));//No I18N
					}
					for (int i = 0; i < headers.length(); i++)
					{
						Object value = row == null ? null : row.opt(headers.getString(i));
						table.addCell(pdfUtil.generateCellForAdvancedReport(new com.lowagie.text.Phrase(value == null || value == JSONObject.NULL ? "" : value.toString(), pdfUtil.newCellValueFont), false));
					}
				}
				table.setSpacingAfter(10f);
				document.add(table);
				written[0]++;
			}
			return;
		}
		String name = obj.optString("InterfaceDisplayName", obj.optString("graphName", obj.optString("deviceName", title)));//No I18N
		for (Object key : obj.keySet())
		{
			addZChartContent(document, pdfUtil, obj.get(key.toString()), name, written);
		}
	}

	/** A line chart of the series; each point is [time, value, ...] or {x, y}. */
	private void addLineChart(com.lowagie.text.Document document, String title, List<JSONObject> series) throws Exception
	{
		org.jfree.data.xy.XYSeriesCollection dataset = new org.jfree.data.xy.XYSeriesCollection();
		for (JSONObject each : series)
		{
			org.jfree.data.xy.XYSeries xy = new org.jfree.data.xy.XYSeries(each.optString("seriesname"));//No I18N
			JSONArray points = each.getJSONArray("data");//No I18N
			for (int i = 0; i < points.length(); i++)
			{
				Object point = points.get(i);
				if (point instanceof JSONArray && ((JSONArray) point).length() >= 2)
				{
					JSONArray p = (JSONArray) point;
					if (isNumber(p.get(0)) && isNumber(p.get(1)))
					{
						xy.add(Double.parseDouble(p.get(0).toString()), Double.parseDouble(p.get(1).toString()));
					}
				}
				else if (point instanceof JSONObject && isNumber(((JSONObject) point).opt("x")) && isNumber(((JSONObject) point).opt("y")))//No I18N
				{
					xy.add(Double.parseDouble(((JSONObject) point).get("x").toString()), Double.parseDouble(((JSONObject) point).get("y").toString()));//No I18N
				}
			}
			dataset.addSeries(xy);
		}
		org.jfree.chart.JFreeChart chart = org.jfree.chart.ChartFactory.createXYLineChart(title == null ? "" : title, NmsUtil.GetString("webclient.devices.intftypes.time"), "", dataset, org.jfree.chart.plot.PlotOrientation.VERTICAL, true, false, false);//No I18N
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		org.jfree.chart.ChartUtilities.writeChartAsPNG(png, chart, 760, 300);
		com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(png.toByteArray());
		image.scaleToFit(760, 300);
		document.add(image);
	}

	private static boolean isNumber(Object value)
	{
		if (value == null)
		{
			return false;
		}
		try
		{
			Double.parseDouble(value.toString());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}
