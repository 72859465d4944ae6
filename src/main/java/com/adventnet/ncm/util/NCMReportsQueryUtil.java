package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Which export each report view has: the firmware-vulnerability reports (their own export), the
 * reports exported to XLSX with several sheets, and the other report views, exported to XLSX as
 * one sheet of their CSV rows. Also the data of the EOL, OS version and device credential
 * reports, and the time window of a report request.
 */
public class NCMReportsQueryUtil
{
	private static final List<String> FV_REPORTS = Arrays.asList("FirmVulCveReport_RTab", "FirmVulDeviceReport_RTab",
			"FirmVulVersionReport_RTab", "FvDeviceVulnHistoryReport_RTab", "FvFixTrendReport_RTab",
			"FvFixTrendCveReport_RTab", "FirmwareVulnerabilityReport_RTab");

	private static final List<String> SHEET_REPORTS = Arrays.asList("CustomReports_RTab", "HardwareInventoryReport_RTab",
			"BackupStatusReport_RTab", "CustomTemplateResultView", "RestApiCustomTemplateResultView",
			"OsVersionHistoryReport_RTab", "DeviceCredentialProfilesReport_RTab");

	/** The credentials of a device shown in the device credentials report (never a password). */
	private static final String[] CREDENTIAL_KEYS = {"LoginName", "AuthMode", "Prompt", "EnableUserName", "EnablePasswordType", "EnablePrompt"};

	private static final NCMReportsQueryUtil INSTANCE = new NCMReportsQueryUtil();

	public static NCMReportsQueryUtil getInstance()
	{
		return INSTANCE;
	}

	public static boolean isFvReport(String viewName)
	{
		return FV_REPORTS.contains(viewName);
	}

	public static boolean isXlsSupportOld(String viewName)
	{
		return SHEET_REPORTS.contains(viewName);
	}

	public static boolean isXlsSupportNew(String viewName)
	{
		return viewName != null && viewName.endsWith("_RTab") && !isFvReport(viewName) && !isXlsSupportOld(viewName);
	}

	/**
	 * Whether the reports are made without their charts (setting ncm.report.chart.disabled).
	 */
	public static boolean isChartDisabled()
	{
		return Boolean.parseBoolean(SystemProperties.getInstance().get("ncm.report.chart.disabled", "false"));
	}

	/**
	 * The time window of a report request on the table's time column: TIME_DURATION a predefined
	 * period (default the last 7 days) or "custom" with START_TIME and END_TIME.
	 */
	public static Criteria getTimeCriteria(HttpServletRequest request, String tableName, String columnName) throws Exception
	{
		String time = request.getParameter("TIME_DURATION");
		time = time == null ? "last_7_days" : time;
		HashMap map = new HashMap();
		if("custom".equalsIgnoreCase(time))
		{
			map.put("IS_PREDEFINED", Boolean.FALSE);
			map.put("START_TIME", request.getParameter("START_TIME"));
			map.put("END_TIME", request.getParameter("END_TIME"));
		}
		else
		{
			map.put("IS_PREDEFINED", Boolean.TRUE);
			map.put("PREDEFINED_TIME", time);
		}
		String[] window = ReportUtil.getInstance().getTimeDuration(map).split(",");
		Column column = new Column(tableName, columnName);
		return new Criteria(column, new Timestamp(Long.parseLong(window[0].trim())), QueryConstants.GREATER_EQUAL)
				.and(new Criteria(column, new Timestamp(Long.parseLong(window[1].trim())), QueryConstants.LESS_EQUAL));
	}

	/**
	 * The time window of a firmware-vulnerability report (when the vulnerabilities were found).
	 */
	public static Criteria getFvTimeCriteria(HttpServletRequest request, String tableName, String columnName) throws Exception
	{
		return getTimeCriteria(request, tableName, columnName);
	}

	private static String text(Object value)
	{
		return value == null || String.valueOf(value).isEmpty() ? "[NA]" : String.valueOf(value);
	}

	/**
	 * The devices the criteria select with their EOL row (left join), one map per device keyed
	 * by the report's column names.
	 */
	private Vector getEolRows(Criteria criteria, Criteria eolCriteria) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addJoin(new Join("NCMResource", "NCMDeviceEOL", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		for(String col : new String[]{"RESOURCEID", "RESOURCENAME", "ADDRESS", "DISPLAYTYPE", "SERIES", "MODEL"})
		{
			sq.addSelectColumn(new Column("NCMResource", col));
		}
		sq.addSelectColumn(new Column("NCMDeviceEOL", "ENDOFSALEDATE"));
		sq.addSelectColumn(new Column("NCMDeviceEOL", "ENDOFSUPPORTDATE"));
		sq.setCriteria(criteria == null ? eolCriteria : criteria.and(eolCriteria));
		sq.addSortColumn(new SortColumn("NCMResource", "RESOURCENAME", true));
		Vector rows = new Vector();
		try(Connection conn = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(sq, conn))
		{
			while(ds.next())
			{
				HashMap row = new HashMap();
				row.put(NmsUtil.GetString("jsp.commonst.HostName"), text(ds.getValue("RESOURCENAME")));
				row.put(NmsUtil.GetString("jsp.commonstr.IpAddress"), text(ds.getValue("ADDRESS")));
				row.put(NmsUtil.GetString("ncm.acd.Device_Type"), text(ds.getValue("DISPLAYTYPE")));
				row.put(NmsUtil.GetString("ncm.acd.Series"), text(ds.getValue("SERIES")));
				row.put(NmsUtil.GetString("ncm.acd.Model"), text(ds.getValue("MODEL")));
				row.put(NmsUtil.GetString("ncm.report.EOSD"), text(ds.getValue("ENDOFSALEDATE")));
				row.put(NmsUtil.GetString("ncm.report.EOSUD"), text(ds.getValue("ENDOFSUPPORTDATE")));
				rows.add(row);
			}
		}
		return rows;
	}

	/** The devices whose end of life is reached (EOL data, not a future date). */
	public Vector getDeviceEOLAvailData(Criteria criteria) throws Exception
	{
		Column future = new Column("NCMDeviceEOL", "FUTURE_EOL");
		return getEolRows(criteria, new Criteria(new Column("NCMDeviceEOL", "RESOURCEID"), null, QueryConstants.NOT_EQUAL)
				.and(new Criteria(future, Boolean.FALSE, QueryConstants.EQUAL).or(new Criteria(future, null, QueryConstants.EQUAL))));
	}

	/** The devices without EOL data. */
	public Vector getDeviceEOLNotAvailData(Criteria criteria) throws Exception
	{
		return getEolRows(criteria, new Criteria(new Column("NCMDeviceEOL", "RESOURCEID"), null, QueryConstants.EQUAL));
	}

	/** The devices whose end of life is announced for a future date. */
	public Vector getDeviceEOLAnnouncedData(Criteria criteria) throws Exception
	{
		return getEolRows(criteria, new Criteria(new Column("NCMDeviceEOL", "FUTURE_EOL"), Boolean.TRUE, QueryConstants.EQUAL));
	}

	/**
	 * The OS version each device the criteria select runs now, by device id (as text).
	 */
	public HashMap<String, String> getOsVersionsForRsid(Criteria criteria) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
		sq.setCriteria(criteria);
		HashMap<String, String> map = new HashMap<>();
		try(Connection conn = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(sq, conn))
		{
			while(ds.next())
			{
				map.put(ds.getAsString("RESOURCEID"), ds.getAsString("OSVERSION"));
			}
		}
		return map;
	}

	private SelectQuery deviceProtocolQuery(Criteria criteria)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addJoin(new Join("NCMResource", "NCMResourcesProtocol", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[]{"DEVICEPROTOCOLID"}, new String[]{"DEVICEPROTOCOLID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMProtocolCombination", "NCMProtocol", new String[]{"MANAGEMENTPROTOCOLID"}, new String[]{"PROTOCOLID"}, Join.LEFT_JOIN));
		for(String col : new String[]{"RESOURCEID", "RESOURCENAME", "ADDRESS", "SERIES", "MODEL", "OSTYPE", "OSVERSION"})
		{
			sq.addSelectColumn(new Column("NCMResource", col));
		}
		sq.addSelectColumn(new Column("NCMProtocolCombination", "DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMProtocol", "PROTOCOLID"));
		sq.addSelectColumn(new Column("NCMProtocol", "PROTOCOLNAME"));
		sq.setCriteria(criteria);
		sq.addSortColumn(new SortColumn("NCMResource", "RESOURCENAME", true));
		return sq;
	}

	/**
	 * Each device the criteria select with its credential profile (none: [NA]), protocol and
	 * firmware details.
	 */
	public Vector<HashMap<String, String>> getDeviceCredentialProfilesData(Criteria criteria) throws Exception
	{
		SelectQuery sq = deviceProtocolQuery(criteria);
		sq.addJoin(new Join("NCMResource", "NCMDeviceToCredentialProfile", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMDeviceToCredentialProfile", "NCMCredentialProfile", new String[]{"PROFILEID"}, new String[]{"PROFILEID"}, Join.LEFT_JOIN));
		sq.addSelectColumn(new Column("NCMCredentialProfile", "PROFILENAME"));
		Vector<HashMap<String, String>> rows = new Vector<>();
		try(Connection conn = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(sq, conn))
		{
			while(ds.next())
			{
				HashMap<String, String> row = new HashMap<>();
				for(String col : new String[]{"RESOURCENAME", "ADDRESS", "PROFILENAME", "DISPLAYNAME", "SERIES", "MODEL", "OSTYPE", "OSVERSION"})
				{
					row.put(col, text(ds.getValue(col)));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Each device the criteria select with the credentials of its management protocol
	 * (LoginName, AuthMode, Prompt, EnableUserName, EnablePasswordType, EnablePrompt; passwords
	 * are never read).
	 */
	public Vector<HashMap<String, String>> getDeviceCredentialsData(Criteria criteria) throws Exception
	{
		Vector<HashMap<String, String>> rows = new Vector<>();
		LinkedHashMap<Long, HashMap<String, String>> byDevice = new LinkedHashMap<>();
		HashMap<Long, String> prefixes = new HashMap<>();
		HashMap<Long, Long> protocols = new HashMap<>();
		try(Connection conn = RelationalAPI.getInstance().getConnection())
		{
			try(DataSet ds = RelationalAPI.getInstance().executeQuery(deviceProtocolQuery(criteria), conn))
			{
				while(ds.next())
				{
					Long resourceId = ds.getAsLong("RESOURCEID");
					HashMap<String, String> row = new HashMap<>();
					row.put("RESOURCENAME", text(ds.getValue("RESOURCENAME")));
					row.put("ADDRESS", text(ds.getValue("ADDRESS")));
					row.put("DISPLAYNAME", text(ds.getValue("DISPLAYNAME")));
					for(String key : CREDENTIAL_KEYS)
					{
						row.put(key, "[NA]");
					}
					byDevice.put(resourceId, row);
					prefixes.put(resourceId, ds.getAsString("PROTOCOLNAME") + "_");
					protocols.put(resourceId, ds.getAsLong("PROTOCOLID"));
				}
			}
			if(!byDevice.isEmpty())
			{
				SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceCredentials"));
				sq.addSelectColumn(new Column("NCMResourceCredentials", "*"));
				sq.setCriteria(new Criteria(new Column("NCMResourceCredentials", "RESOURCEID"), byDevice.keySet().toArray(), QueryConstants.IN));
				try(DataSet ds = RelationalAPI.getInstance().executeQuery(sq, conn))
				{
					while(ds.next())
					{
						Long resourceId = ds.getAsLong("RESOURCEID");
						Long protocolId = protocols.get(resourceId);
						String name = ds.getAsString("CREDENTIAL_NAME");
						String prefix = prefixes.get(resourceId);
						if(protocolId == null || !protocolId.equals(ds.getAsLong("PROTOCOLID")) || name == null || !name.startsWith(prefix))
						{
							continue;
						}
						String key = name.substring(prefix.length());
						if(Arrays.asList(CREDENTIAL_KEYS).contains(key))
						{
							byDevice.get(resourceId).put(key, text(ds.getValue("CREDENTIAL_VALUE")));
						}
					}
				}
			}
		}
		rows.addAll(byDevice.values());
		return rows;
	}

	/**
	 * The name of the export file of a view: the fixed name of the reports with their own sheet
	 * name, else the view name without its _RTab/View suffix with its words spaced.
	 */
	public String getFileNameForReport(String viewName)
	{
		if(viewName == null)
		{
			return "Report";
		}
		switch(viewName)
		{
			case "OsVersionHistoryReport_RTab":
				return "Firmware Upgrade History Report";
			case "DeviceCredentialProfilesReport_RTab":
				return "Device Credential Profiles Report";
			case "DeviceCredentialsReport_RTab":
				return "CLI Device Credentials Report";
			case "NCMCompCheckSchReportView":
				return "Compliance Report";
			default:
				String base = viewName.replaceAll("(_RTab|ResultView|View)$", "");
				return base.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replace('_', ' ').trim();
		}
	}

	/**
	 * The header labels of a sheet: each header key shown as its translation.
	 */
	public static Vector getXlsSheetHeaders(Vector headers)
	{
		Vector labels = new Vector();
		if(headers != null)
		{
			for(Object header : headers)
			{
				labels.add(NmsUtil.GetString(String.valueOf(header)));
			}
		}
		return labels;
	}

	/** The ids (numbers or their text) as Long objects. */
	public Long[] getAsLongArr(Object[] ids)
	{
		Long[] result = new Long[ids == null ? 0 : ids.length];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = ids[i] instanceof Number ? ((Number) ids[i]).longValue() : Long.valueOf(String.valueOf(ids[i]).trim());
		}
		return result;
	}

	/**
	 * Exports a firmware-vulnerability report of the devices the login may see (and resCriteria
	 * selects) as CSV or as an XLSX of one sheet.
	 */
	public void exportFvReports(String viewName, String exportType, HttpServletRequest request, java.io.OutputStream os, Long loginId, Criteria resCriteria) throws Exception
	{
		Criteria userCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet().toArray(), QueryConstants.IN);
		HashMap details = new HashMap();
		details.put("RES_CRITERIA", resCriteria == null ? userCri : resCriteria.and(userCri));
		com.adventnet.ncm.client.report.NCMReportCSVUtil csvUtil = com.adventnet.ncm.client.report.NCMReportCSVUtil.getInstance();
		Vector headers = csvUtil.getColumnDetail(csvUtil.getRequiredColumns(viewName), "ColumnAlias");
		Vector rows = csvUtil.getSelectQueryForCSV(viewName, details);
		if("xlsx".equalsIgnoreCase(exportType))
		{
			com.adventnet.ncm.client.report.NCMXSSFWorkBook book = new com.adventnet.ncm.client.report.NCMXSSFWorkBook();
			book.addSheet(getFileNameForReport(viewName), headers, getXlsSheetHeaders(headers), rows);
			book.writeToStream(os, false);
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(String.join(",", (List<String>) headers)).append('\n');
		for(Object obj : rows)
		{
			Map row = (Map) obj;
			for(int i = 0; i < headers.size(); i++)
			{
				Object value = row.get(headers.get(i));
				String text = value == null ? "[NA]" : String.valueOf(value);
				if(text.contains(",") || text.contains("\"") || text.contains("\n"))
				{
					text = "\"" + text.replace("\"", "\"\"") + "\"";
				}
				sb.append(i == 0 ? "" : ",").append(text);
			}
			sb.append('\n');
		}
		os.write(sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		os.flush();
	}
}
