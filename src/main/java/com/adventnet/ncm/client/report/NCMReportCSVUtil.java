/*
 * Builds the rows behind report exports. getRequiredColumns lists each view's columns with a
 * display header as alias. getViewQuery builds the view's query and replaces its select columns
 * with exactly those, so getDataFromSelectQuery can read values by position and key them by the
 * same headers. getSelectQueryForCSV dispatches by view name: credential reports come from
 * NCMReportsQueryUtil and are rekeyed through PROFILE_COLUMNS or CREDENTIAL_COLUMNS, the backup
 * status report comes from RESTApiQueryUtil, and other views go through the query path. Each row
 * is a HashMap from header to value, and RES_CRITERIA in the report details limits the devices.
 */
package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.NCMSelectQueryUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The rows of the report views exported to CSV or XLSX: the columns of each view (as columns
 * whose alias is the header shown), the query of the view, and the rows read from it keyed by
 * header.
 */
public class NCMReportCSVUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMReportCSVUtil.class.getName());

	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static final NCMReportCSVUtil INSTANCE = new NCMReportCSVUtil();

	/** The columns of the device credential profiles report, as NCMReportsQueryUtil returns them. */
	private static final String[][] PROFILE_COLUMNS = {{"RESOURCENAME", "ncm.acd.Hostname"}, {"ADDRESS", "jsp.commonstr.IpAddress"},
			{"PROFILENAME", "ncm.credential.profile.name"}, {"DISPLAYNAME", "ncm.acd.Protocol"}, {"SERIES", "ncm.acd.Series"},
			{"MODEL", "ncm.acd.Model"}, {"OSTYPE", "ncm.acd.OS_Type"}, {"OSVERSION", "ncm.acd.OS_Version"}};

	/** The columns of the CLI device credentials report. */
	private static final String[][] CREDENTIAL_COLUMNS = {{"RESOURCENAME", "ncm.acd.Hostname"}, {"ADDRESS", "jsp.commonstr.IpAddress"},
			{"DISPLAYNAME", "ncm.acd.Protocol"}, {"LoginName", "ncm.credential.LoginName"}, {"AuthMode", "ncm.credential.AuthMode"},
			{"Prompt", "ncm.credential.Prompt"}, {"EnableUserName", "ncm.credential.EnableUserName"},
			{"EnablePasswordType", "ncm.credential.EnablePasswordType"}, {"EnablePrompt", "ncm.credential.EnablePrompt"}};

	public static NCMReportCSVUtil getInstance()
	{
		return INSTANCE;
	}

	private static Column column(String table, String name, String key)
	{
		// The alias is the text NmsUtil.GetString returns for the key, and it serves as both the
		// column header and the row key.
		return new Column(table, name, NmsUtil.GetString(key));
	}

	/**
	 * The columns of the view.
	 */
	public ArrayList getRequiredColumns(String viewName)
	{
		return getRequiredColumns(viewName, null);
	}

	/**
	 * The columns of the view, each with the header shown as its alias; none for a view that is
	 * not exported.
	 */
	public ArrayList getRequiredColumns(String viewName, Map reportDetails)
	{
		ArrayList columns = new ArrayList();
		if("NCMCompCheckSchReportView".equals(viewName))
		{
			columns.add(column("NCMResource", "RESOURCENAME", "ncm.acd.Hostname"));
			columns.add(column("NCMResource", "ADDRESS", "jsp.commonstr.IpAddress"));
			columns.add(column("NCMCompliancePolicy", "COMPPOLICY_NAME", "jsp.commonstr.Policy"));
			columns.add(column("NCMResourcePolicyMap", "COMPLIANCE_STATUS", "jsp.commonstr.ComplianceStatus"));
			columns.add(column("NCMResourceCompStatus", "LAST_CHECKED_TIME", "jsp.commonstr.LastCheckedAt"));
		}
		else if("OsVersionHistoryReport_RTab".equals(viewName))
		{
			columns.add(column("NCMResource", "RESOURCENAME", "ncm.acd.Hostname"));
			columns.add(column("NCMResource", "ADDRESS", "jsp.commonstr.IpAddress"));
			columns.add(column("NCMResource", "SERIES", "ncm.acd.Series"));
			columns.add(column("NCMResource", "MODEL", "ncm.acd.Model"));
			columns.add(column("NCMResource", "OSTYPE", "ncm.acd.OS_Type"));
			columns.add(column("NCMResourceFirmwareHistory", "OSVERSION", "ncm.acd.OS_Version"));
			columns.add(column("NCMResourceFirmwareHistory", "UPDATEDTIME", "webclient.report.hardware.lastupdatedtime"));
		}
		else if("DeviceCredentialProfilesReport_RTab".equals(viewName))
		{
			// The profile report's rows are built by toHeaders from the same table, so these
			// aliases match its row keys.
			for(String[] col : PROFILE_COLUMNS)
			{
				columns.add(column("NCMResource", col[0], col[1]));
			}
		}
		else if("BackupStatusReport_RTab".equals(viewName))
		{
			columns.add(column("NCMResource", "RESOURCENAME", "ncm.acd.Host_Name"));
			columns.add(column("NCMResource", "ADDRESS", "ncm.acd.IP_Address"));
			columns.add(column("NCMBackupStateHolder", "BACKUP_STATUS", "ncm.acd.Backup_Status"));
			columns.add(column("NCMDeviceTemplate", "DISPLAYNAME", "ncm.customreports.devicetemplate"));
			columns.add(column("NCMResource", "SERIES", "ncm.acd.Series"));
			columns.add(column("NCMResource", "MODEL", "ncm.acd.Model"));
			columns.add(column("NCMBackupStateHolder", "TIMESTAMP", "jsp.commonstr.LastBackupAt"));
			columns.add(column("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME", "jsp.commonstr.LastSuccessfulBackupAt"));
		}
		else if("CustomTemplateResultView".equals(viewName) || "RestApiCustomTemplateResultView".equalsIgnoreCase(viewName))
		{
			columns.add(column("NCMResource", "RESOURCENAME", "ncm.acd.Hostname"));
			columns.add(column("NCMResource", "ADDRESS", "jsp.commonstr.IpAddress"));
			columns.add(column("NCMBulkExecutionStatus", "STATUS", "jsp.commonstr.Status"));
			columns.add(column("NCMBulkExecutionStatus", "DEVICE_RESPONSE", "ncm.acd.Device_Response"));
		}
		else if(NCMReportsQueryUtil.isFvReport(viewName))
		{
			columns.add(column("NCMFVVULNERABILITYDETAILS", "CVEID", "ncm.firmvuln.cveid"));
			columns.add(column("NCMFVVULNERABILITYDETAILS", "BASESCORE2", "ncm.firmvuln.score"));
			columns.add(column("NCMFVSeverityDetails", "SEVERITYNAME", "ncm.firmvuln.severity"));
			columns.add(column("NCMResource", "RESOURCENAME", "ncm.acd.Hostname"));
			columns.add(column("NCMResource", "ADDRESS", "jsp.commonstr.IpAddress"));
			columns.add(column("NCMResource", "OSVERSION", "ncm.acd.OS_Version"));
			columns.add(column("VULNERABLEDEVICES", "STATE", "jsp.commonstr.Status"));
			columns.add(column("VULNERABLEDEVICES", "DISCOVERYTIME", "ncm.firmvuln.discoveredTime"));
		}
		else
		{
			// An unknown view gets an empty list, so its export has no columns.
			LOGGER.log(Level.WARNING, "The view {0} has no export columns", viewName);
		}
		return columns;
	}

	/**
	 * The alias (ColumnAlias) or the name (ColumnName) of each column, in order.
	 */
	public Vector getColumnDetail(List columns, String detail)
	{
		Vector details = new Vector();
		if(columns == null)
		{
			return details;
		}
		for(Object obj : columns)
		{
			if(obj instanceof Column)
			{
				Column col = (Column) obj;
				// detail "ColumnName" gives names; any other value gives aliases. Entries that are
				// not Columns are passed through unchanged.
				details.add("ColumnName".equals(detail) ? col.getColumnName() : col.getColumnAlias());
			}
			else
			{
				details.add(obj);
			}
		}
		return details;
	}

	/** The headers of the CLI device credentials report. */
	public Vector getDeviceCredentialsHeaderData()
	{
		Vector headers = new Vector();
		for(String[] col : CREDENTIAL_COLUMNS)
		{
			// These are the same header texts that toHeaders uses as row keys for this report.
			headers.add(NmsUtil.GetString(col[1]));
		}
		return headers;
	}

	/**
	 * The query of the view over its columns, limited to the devices of RES_CRITERIA.
	 */
	private SelectQuery getViewQuery(String viewName, Map reportDetails)
	{
		Criteria resCriteria = reportDetails == null ? null : (Criteria) reportDetails.get("RES_CRITERIA");
		SelectQuery sq;
		if("NCMCompCheckSchReportView".equals(viewName))
		{
			sq = new SelectQueryImpl(new Table("NCMResource"));
			// The inner joins keep only devices that have a policy. The left join keeps devices
			// with no compliance status row. Rows are sorted by device name, then by policy.
			sq.addJoin(new Join("NCMResource", "NCMResourcePolicyMap", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
			sq.addJoin(new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, Join.INNER_JOIN));
			sq.addJoin(new Join("NCMResource", "NCMResourceCompStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
			sq.addSortColumn(new SortColumn("NCMResource", "RESOURCENAME", true));
			sq.addSortColumn(new SortColumn("NCMCompliancePolicy", "COMPPOLICY_NAME", true));
		}
		else if("OsVersionHistoryReport_RTab".equals(viewName))
		{
			sq = NCMSelectQueryUtil.getOsVersionHistoryDetailsQuery();
		}
		else if(NCMReportsQueryUtil.isFvReport(viewName))
		{
			sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
			sq.addJoin(new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, Join.INNER_JOIN));
			sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN));
			sq.addJoin(new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
			sq.addSortColumn(new SortColumn("NCMResource", "RESOURCENAME", true));
		}
		else
		{
			// Views without a query return null, and getSelectQueryForCSV turns that into an empty
			// result.
			return null;
		}
		// The existing select columns are removed through a separate copy, and then the required
		// columns are added in order, so select position i holds column i of getRequiredColumns.
		List selected = new ArrayList(sq.getSelectColumns());
		for(Object col : selected)
		{
			sq.removeSelectColumn((Column) col);
		}
		for(Object col : getRequiredColumns(viewName, reportDetails))
		{
			sq.addSelectColumn((Column) col);
		}
		if(resCriteria != null)
		{
			// RES_CRITERIA is ANDed with any criteria the query already has, so it only narrows
			// the rows.
			sq.setCriteria(sq.getCriteria() == null ? resCriteria : sq.getCriteria().and(resCriteria));
		}
		return sq;
	}

	/**
	 * The rows of the view for an export, each keyed by the headers of getRequiredColumns.
	 */
	public Vector getSelectQueryForCSV(String viewName, Map reportDetails) throws Exception
	{
		Criteria resCriteria = reportDetails == null ? null : (Criteria) reportDetails.get("RES_CRITERIA");
		if("DeviceCredentialProfilesReport_RTab".equals(viewName))
		{
			return getDeviceCredentialProfilesExportData(resCriteria);
		}
		if("DeviceCredentialsReport_RTab".equals(viewName))
		{
			return getDeviceCredentialsExportData(resCriteria);
		}
		if("BackupStatusReport_RTab".equals(viewName))
		{
			Vector rows = new Vector();
			ArrayList columns = getRequiredColumns(viewName);
			// Each value is looked up by table alias, two underscores and column name, such as
			// "NCMResource__RESOURCENAME", and stored under the column's header.
			for(Object obj : RESTApiQueryUtil.getInstance().getBackupStatusReportData(resCriteria, false, null, null))
			{
				Map data = (Map) obj;
				HashMap row = new HashMap();
				for(Object c : columns)
				{
					Column col = (Column) c;
					String key = col.getTableAlias() + "__" + col.getColumnName();
					row.put(col.getColumnAlias(), data.get(key));
				}
				rows.add(row);
			}
			return rows;
		}
		SelectQuery sq = getViewQuery(viewName, reportDetails);
		if(sq == null)
		{
			return new Vector();
		}
		if(NCMReportsQueryUtil.isFvReport(viewName))
		{
			// The state filter is added to the query before it runs.
			com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
		}
		return getDataFromSelectQuery(sq, viewName, null, reportDetails);
	}

	/**
	 * Runs the query and keys each value of a row by the alias of its select column (the given
	 * columns when there are any); times are formatted and device responses read as text.
	 */
	public Vector getDataFromSelectQuery(SelectQuery sq, String viewName, List columns, Map reportDetails) throws Exception
	{
		Vector rows = new Vector();
		if(sq == null)
		{
			return rows;
		}
		// Values are read by position, so cols must follow the query's select column order;
		// DataSet positions start at 1, hence i + 1.
		List cols = columns != null ? columns : sq.getSelectColumns();
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
		// try-with-resources closes the DataSet and then the connection, even when reading fails.
		try(Connection conn = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(sq, conn))
		{
			while(ds.next())
			{
				HashMap row = new HashMap();
				for(int i = 0; i < cols.size(); i++)
				{
					Column col = (Column) cols.get(i);
					Object value = ds.getValue(i + 1);
					if(value instanceof Timestamp)
					{
						value = format.format((Timestamp) value);
					}
					else if(value instanceof InputStream)
					{
						// Streams and byte arrays are decoded with the platform default charset.
						value = new String(((InputStream) value).readAllBytes());
					}
					else if(value instanceof byte[])
					{
						value = new String((byte[]) value);
					}
					String key = col.getColumnAlias() != null ? col.getColumnAlias() : col.getColumnName();
					// Null values are exported as "[NA]" so that no cell is empty.
					row.put(key, value == null ? "[NA]" : value);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** The firmware history rows of the devices, keyed by the report's headers. */
	public Vector getOsVersionHistoryExportData(Criteria criteria) throws Exception
	{
		HashMap details = new HashMap();
		if(criteria != null)
		{
			// Without criteria there is no RES_CRITERIA, and every device's history is exported.
			details.put("RES_CRITERIA", criteria);
		}
		return getSelectQueryForCSV("OsVersionHistoryReport_RTab", details);
	}

	private Vector toHeaders(Vector<HashMap<String, String>> data, String[][] columns)
	{
		Vector rows = new Vector();
		for(HashMap<String, String> record : data)
		{
			HashMap row = new HashMap();
			for(String[] col : columns)
			{
				// A key missing from the record gives a null value under its header.
				row.put(NmsUtil.GetString(col[1]), record.get(col[0]));
			}
			rows.add(row);
		}
		return rows;
	}

	/** The credential profile rows of the devices, keyed by the report's headers. */
	public Vector getDeviceCredentialProfilesExportData(Criteria criteria) throws Exception
	{
		return toHeaders(NCMReportsQueryUtil.getInstance().getDeviceCredentialProfilesData(criteria), PROFILE_COLUMNS);
	}

	/** The CLI credential rows of the devices (no passwords), keyed by the report's headers. */
	public Vector getDeviceCredentialsExportData(Criteria criteria) throws Exception
	{
		return toHeaders(NCMReportsQueryUtil.getInstance().getDeviceCredentialsData(criteria), CREDENTIAL_COLUMNS);
	}
}
