package com.calvodex.opmanager.server.queryreports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportExportHelper;
import com.calvodex.opmanager.server.lazyloading.ReportLazyLoading;

/**
 * Runs query reports: a stored SQL template (CustomQueryBlock) whose variables are filled in by
 * QueryService - ${name}$ query variables, #{name}# blocks repeated over period tables, &amp;{field}&amp;
 * custom fields, *{name}* the report period, and @{name=default}@ filters the user sets - and then
 * run read-only. Only one SELECT (or WITH) statement is run.
 */
public class QueryUtil {
	private static final QueryUtil INSTANCE = new QueryUtil();
	private final ReportsLogger logger = new ReportsLogger(QueryUtil.class.getName());

	/** A filter the user sets: @{name=default}@. */
	static final String USER_FILTER_PATTERN = "\\@\\{([^}]*)\\}\\@";//No I18N
	/** A period variable: *{name}*. */
	static final Pattern TIME_VARIABLE = Pattern.compile("\\*\\{([^\\}]+)\\}\\*");//No I18N
	/** The system setting that turns query reports on for the admin console. */
	static final String ADMIN_CONSOLE_SETTING = "QUERYREPORT_ADMINCONSOLE";//No I18N

	public static QueryUtil getInstance() {
		return INSTANCE;
	}

	/** Whether query reports are turned on (system setting QUERYREPORT_ADMINCONSOLE, off unless set to true). */
	public boolean isQueryReportAdminConsoleEnabled() {
		return Boolean.parseBoolean(String.valueOf(OpManagerServerUtil.systemSettingsProps.get(ADMIN_CONSOLE_SETTING)));
	}

	/** The stored query of a report: "query". */
	public Map getReportQueryBlock(String reportId) throws DataAccessException {
		Map block = new HashMap();
		DataObject obj = DataAccess.get("CustomQueryBlock", new Criteria(new Column("CustomQueryBlock", "REPORTID"), Long.valueOf(reportId), QueryConstants.EQUAL));//No I18N
		if (!obj.isEmpty()) {
			block.put("query", obj.getFirstValue("CustomQueryBlock", "QUERYBLOCK"));//No I18N
		}
		return block;
	}

	/** The saved settings of a scheduled query report (AddnlReportParams of the schedule: Filters, timePeriod, ...). */
	public JSONObject getScheduleAddnlData(long scheduleId) throws DataAccessException {
		JSONObject data = new JSONObject();
		DataObject obj = DataAccess.get("AddnlReportParams", new Criteria(new Column("AddnlReportParams", "ID"), scheduleId, QueryConstants.EQUAL));//No I18N
		for (java.util.Iterator it = obj.getRows("AddnlReportParams"); it.hasNext();) {//No I18N
			com.adventnet.persistence.Row row = (com.adventnet.persistence.Row) it.next();
			data.put(String.valueOf(row.get("KEYCOLUMN")), row.get("VALUECOLUMN"));//No I18N
		}
		return data;
	}

	/** The query variables of these names (CustomQueryVariables: VARIABLENAME, VARIABLEBLOCK). */
	public DataObject getQueryVariables(String[] names) throws DataAccessException {
		return DataAccess.get("CustomQueryVariables", new Criteria(new Column("CustomQueryVariables", "VARIABLENAME"), names, QueryConstants.IN));//No I18N
	}

	/** The custom fields of these names with the column that holds each (CustomFieldsDefinition, RelationshipTable, FieldsMetaData). */
	public DataObject getAliasHeaders(String[] fieldNames) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("CustomFieldsDefinition"));//No I18N
		query.addSelectColumn(new Column("CustomFieldsDefinition", "*"));//No I18N
		query.addSelectColumn(new Column("RelationshipTable", "*"));//No I18N
		query.addSelectColumn(new Column("FieldsMetaData", "*"));//No I18N
		query.addJoin(new Join("CustomFieldsDefinition", "RelationshipTable", new String[] { "CUSTOMFIELDID" }, new String[] { "CUSTOMFIELDID" }, Join.INNER_JOIN));//No I18N
		query.addJoin(new Join("RelationshipTable", "FieldsMetaData", new String[] { "ID" }, new String[] { "ID" }, Join.INNER_JOIN));//No I18N
		query.setCriteria(new Criteria(new Column("CustomFieldsDefinition", "FIELDNAME"), fieldNames, QueryConstants.IN));//No I18N
		return DataAccess.get(query);
	}

	/** The tables of an archive family (or its alias) that hold data of the period. */
	public List<String> getSourceTable(long startTime, long endTime, String lookup) {
		String family = QueryServiceConstants.ALIASNAME_VS_LOOKUPTABLENAME.getOrDefault(lookup, lookup);
		List tables = DynamicTableHandler.getInstance().getTables(family, startTime, endTime);
		return (tables == null) ? new ArrayList<String>() : new ArrayList<String>(tables);
	}

	/** The tables of several archive families for the period, by family; families without tables are left out. */
	public Map<String, List> getSourceTableMap(long startTime, long endTime, Set<String> families) {
		Map<String, List> tables = new LinkedHashMap<String, List>();
		for (String family : families) {
			List<String> list = getSourceTable(startTime, endTime, family);
			if (!list.isEmpty()) {
				tables.put(family, list);
			}
		}
		return tables;
	}

	/**
	 * Fills every variable of the report's query: "FinalQuery", "Istimebased" (it uses the period),
	 * "UserFilters" (the filters it offers); or only "InfoMessage" when there is no data for the period.
	 */
	public Map getFinalQuery(QueryParams params, String filters) throws Exception {
		QueryService service = QueryService.getInstance();
		Map result = new HashMap();
		service.getReportTimeParams(params);
		service.checkRecursiveBlocks(params);
		if (params.addnlData != null && params.addnlData.containsKey("InfoMessage")) {
			result.put("InfoMessage", params.addnlData.get("InfoMessage"));
			return result;
		}
		service.modifyQuery(params);
		service.modifyFields(params);
		boolean timeBased = TIME_VARIABLE.matcher(params.previewquery).find();
		if (timeBased) {
			params.previewquery = service.replaceTimeVariables(params.previewquery, service.getTimeVariablesMapping(params));
		}
		List<String> userVariables = service.extractVariables(params.previewquery, USER_FILTER_PATTERN);
		if (!userVariables.isEmpty()) {
			service.replaceVariables(params, service.getUserFilters(params, filters, userVariables), USER_FILTER_PATTERN);
		}
		result.put("FinalQuery", params.previewquery);
		result.put("Istimebased", timeBased);
		result.put("UserFilters", new ArrayList<String>(params.userFilters));
		return result;
	}

	/**
	 * Runs the report: "headers" and "rows" (column name to value) and "UserFilters"; "InfoMessage" when
	 * there is nothing for the period; "ErrorMessage" when the query fails or is no single SELECT.
	 * With an export helper the rows are written into the export as they are read (and not returned).
	 */
	public Map getQueryData(QueryParams params, String filters, AdvancedReportExportHelper helper) throws Exception {
		Map finalQuery = getFinalQuery(params, filters);
		if (finalQuery.containsKey("InfoMessage")) {
			return finalQuery;
		}
		String sql = (String) finalQuery.get("FinalQuery");
		Map result = new HashMap();
		if (!isSingleSelect(sql)) {
			result.put("ErrorMessage", "Only a single SELECT statement can be run as a query report");//No I18N
			return result;
		}
		if (params.paginationProps != null) {
			sql = QueryService.getInstance().addLimitToQuery(sql, params.paginationProps);
		}
		List<String> headers = new ArrayList<String>();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		int rowCount = 0;
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			conn.setReadOnly(true);
			try (PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					headers.add(md.getColumnLabel(i));
				}
				boolean xls = helper != null && "XLS".equalsIgnoreCase(helper.viewAs);//No I18N
				if (xls) {
					helper.setHeader(headers, 0, 0);
				}
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= headers.size(); i++) {
						row.put(headers.get(i - 1), rs.getObject(i));
					}
					rowCount++;
					if (xls) {
						helper.writeRow(row);
						continue;
					}
					rows.add(row);
					if (helper != null && rows.size() >= ReportLazyLoading.tempPDFMaxRowCount) {
						writePdfChunk(helper, headers, rows);
						rows = new ArrayList<Map<String, Object>>();
					}
				}
			}
		} catch (SQLException e) {
			logger.warning("QueryReport: query failed: " + e.getMessage());//No I18N
			result.put("ErrorMessage", e.getMessage());
			return result;
		}
		if (helper != null && !rows.isEmpty()) {
			writePdfChunk(helper, headers, rows);
		}
		if (rowCount == 0 && helper != null) {
			result.put("InfoMessage", com.adventnet.nms.util.NmsUtil.GetString("webclient.reports.view.nodata"));//No I18N
			return result;
		}
		result.put("headers", headers);
		result.put("rows", (helper == null) ? rows : new ArrayList());
		result.put("UserFilters", finalQuery.get("UserFilters"));
		return result;
	}

	private static void writePdfChunk(AdvancedReportExportHelper helper, List<String> headers, List<Map<String, Object>> rows) throws Exception {
		Map chunk = new HashMap();
		chunk.put("headers", headers);
		chunk.put("result", rows);
		helper.writeRow(chunk);
	}

	/** Whether the text is one SELECT or WITH statement (a trailing ';' allowed, no other ';' outside quotes). */
	static boolean isSingleSelect(String sql) {
		if (sql == null) {
			return false;
		}
		String trimmed = sql.trim();
		if (trimmed.endsWith(";")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
		}
		boolean inQuote = false;
		for (char c : trimmed.toCharArray()) {
			if (c == '\'') {
				inQuote = !inQuote;
			} else if (c == ';' && !inQuote) {
				return false;
			}
		}
		String head = trimmed.toLowerCase();
		return Arrays.asList("select", "with").stream().anyMatch(k -> head.startsWith(k + " ") || head.startsWith(k + "\n") || head.startsWith(k + "\t") || head.startsWith(k + "("));//No I18N
	}
}
