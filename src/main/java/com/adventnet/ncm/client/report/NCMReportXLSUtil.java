/*
 * Builds the sheet layouts and row data for spreadsheet exports of network reports, choosing each
 * layout by view name. getSheetsAndColumnHeaders maps each sheet name to a header list of Column
 * objects carrying display aliases, sometimes mixed with plain strings. getColumnAlias turns those
 * lists into header text. fetchRowValues builds a map keyed by the same sheet-name strings, whose
 * values are row Vectors, so a caller can pair headers and rows per sheet. Configlet result views
 * are read straight from the database by getConfigletData and getRestConfigletData. Those two
 * rewrite the query's select list to the header columns so that row values line up with headers by
 * position.
 */
package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.configlet.NCMProConfigletVariableUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.GenerateNetworkInventoryReport;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMReportXLSUtil {
	private static final Logger LOGGER = Logger.getLogger(NCMReportXLSUtil.class.getName());
	/**
	 * Lazily created shared instance. It is volatile so that the double-checked locking in
	 * getInstance hands other threads a fully built object.
	 */
	private static volatile NCMReportXLSUtil instance = null;

		/**
		 * Sheet names shared by the header map, the row map and getSheetName, so all three agree
		 * on the key for these reports.
		 */
		public static final String DEVICE_CREDENTIALS_REPORT = "CliDeviceCredentialsReport";
		public static final String DEVICE_CREDENTIAL_PROFILES_REPORT = "DeviceCredentialProfilesReport";
		public static final String OS_VERSION_HISTORY_REPORT = "FirmwareUpgradeHistoryReport";
	
/**
 * Public, so callers may also construct directly. The class keeps only static state, so a direct
 * instance behaves the same as the shared one.
 */
public NCMReportXLSUtil()
{

}

/**
 * Double-checked locking: the unsynchronized check skips the lock once the instance exists, and
 * the second check inside the lock stops two racing threads from both creating one.
 */
public static NCMReportXLSUtil getInstance() {
	if (instance == null) {
		synchronized (NCMReportXLSUtil.class) {
			if (instance == null) {
				instance = new NCMReportXLSUtil();
			}
		}
	}

	return instance;
}

/*
 *  This method returns the column headers of each sheet in the XLS export
 */
public Map getSheetsAndColumnHeaders(String viewName,HashMap criteriaMap) {
	// Result maps sheet name to header list. An unrecognized view name yields an empty map. Any
	// exception is logged, and whatever sheets were added before it are still returned.
	Map columnHeadersMap = new HashMap<>();
	try {
		if(viewName.equals("CustomReports_RTab")) {
			// Only custom reports of type network_report get a sheet here; other report types
			// leave the map empty.
			boolean isHardwareReport = (criteriaMap.get("REPORT_TYPE")!= null && criteriaMap.get("REPORT_TYPE").equals("network_report"));
			if(isHardwareReport) {
				ArrayList hardwareCustomList = new ArrayList();
				hardwareCustomList.add(NmsUtil.GetString("ncm.acd.Hostname"));
				ArrayList sortedList = new ArrayList();
				// The columns map is a map of maps, and the inner maps' values are the header
				// names. They are flattened and sorted alphabetically, then placed after Hostname.
				// For example, inner values Serial and Model give Hostname, Model, Serial.
				HashMap customReportsColumnsMap = (HashMap)criteriaMap.get("CUSTOMREPORTS_COLUMNSMAP");
				Iterator it = customReportsColumnsMap.values().iterator();
				while (it.hasNext()) {
					HashMap map = (HashMap)it.next();
					sortedList.addAll(map.values());
				}
				Collections.sort(sortedList);
				hardwareCustomList.addAll(sortedList);
				columnHeadersMap.put("Hardware", hardwareCustomList);
			}
		}
		else if(viewName.equals("HardwareInventoryReport_RTab")){
			ArrayList headerList = new ArrayList();
			// This sheet's headers are raw column keys held as plain strings, not Column objects.
			// getColumnAlias passes strings through unchanged.
			String[] hardwareHeaders = new String[]{"HOSTNAME","IPADDRESS","DEVICETYPE","VENDOR","SERIES","MODEL","OSTYPE","OSVERSION","SYSTEMDESCRIPTION","SYSTEMLOCATION","SYSTEMCONTACT","LASTBACKUPDATE","COLUMNVALUE1","COLUMNVALUE2","COLUMNVALUE3","ENDOFSALEDATE","ENDOFSUPPORTDATE","MACADDRESS","IMAGEFILENAME", "SERIALNUMBER"};

			headerList = new ArrayList(Arrays.asList(hardwareHeaders));
			columnHeadersMap.put("Hardware", headerList);

			ArrayList headerList1 = new ArrayList();
			// The third Column argument is the localized alias, which getColumnAlias reads back as
			// the header text.
			headerList1.add(new Column("NCMResource", "RESOURCENAME", (String)NmsUtil.GetString("ncm.acd.Hostname")));
			headerList1.add(new Column("NCMCiscoInventory", "NAME", (String)NmsUtil.GetString("ncm.acd.Name")));
			headerList1.add(new Column("NCMCiscoInventory", "DESCR", (String)NmsUtil.GetString("ncm.acd.Description")));
			headerList1.add(new Column("NCMCiscoInventory", "PID", (String)NmsUtil.GetString("ncm.acd.Product_Version")));
			headerList1.add(new Column("NCMCiscoInventory", "VID", (String)NmsUtil.GetString("ncm.acd.Version_No")));
			headerList1.add(new Column("NCMCiscoInventory", "SN", (String)NmsUtil.GetString("ncm.acd.Serial_No")));
			columnHeadersMap.put("CiscoInventory", headerList1);

			ArrayList headerList2 = new ArrayList();
			headerList2.add(new Column("NCMResource", "RESOURCENAME", (String)NmsUtil.GetString("ncm.acd.Hostname")));
			headerList2.add(new Column("NCMResourceInterfaceInfo", "INTERFACENAME", (String)NmsUtil.GetString("ncm.acd.Name")));
			headerList2.add(new Column("NCMResourceInterfaceInfo", "IPADDRESS", (String)NmsUtil.GetString("jsp.commonstr.IpAddress")));
			headerList2.add(new Column("NCMResourceInterfaceInfo", "IFTYPE", (String)NmsUtil.GetString("opu.views.TYPE")));
			headerList2.add(new Column("NCMResourceInterfaceInfo", "IFADMINSTATUS", (String)NmsUtil.GetString("opu.views.ADMIN_STATUS") ));
			headerList2.add(new Column("NCMResourceInterfaceInfo", "IFOPERSTATUS", (String)NmsUtil.GetString("ncm.interface.operStat")));
			headerList2.add(new Column("NCMResourceInterfaceInfo", "IFINSPEED", (String)NmsUtil.GetString("index.Inspeed")));
			headerList2.add(new Column("NCMResourceInterfaceInfo", "IFOUTSPEED", (String)NmsUtil.GetString("index.Outspeed")));
			headerList2.add(new Column("NCMResourceInterfaceInfo", "IFNETMASK", (String)NmsUtil.GetString("Netmask")));
			columnHeadersMap.put("Interfaces", headerList2);

		}else if(viewName.equals("BackupStatusReport_RTab")) {
			ArrayList headerList = new ArrayList();
			headerList.add(new Column("NCMResource", "RESOURCENAME", (String)NmsUtil.GetString("ncm.acd.Host_Name")));
			headerList.add(new Column("NCMResource", "ADDRESS", (String)NmsUtil.GetString("ncm.acd.IP_Address")));
			headerList.add(new Column("NCMBackupStateHolder", "BACKUP_STATUS", (String)NmsUtil.GetString("ncm.acd.Backup_Status")));
			headerList.add(new Column("NCMDeviceTemplate", "TEMPLATENAME", (String)NmsUtil.GetString("ncm.customreports.devicetemplate")));
			headerList.add(new Column("NCMResource", "SERIES", (String)NmsUtil.GetString("ncm.acd.Series") ));
			headerList.add(new Column("NCMResource", "MODEL", (String)NmsUtil.GetString("ncm.acd.Model")));
			headerList.add(new Column("NCMBackupStateHolder", "TIMESTAMP", (String)NmsUtil.GetString("jsp.commonstr.LastBackupAt")));
			headerList.add(new Column("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME", (String)NmsUtil.GetString("jsp.commonstr.LastSuccessfulBackupAt")));
			// The probe column is added only on a valid NCMEE installation whose server role is 1.
			// It is a bare String inside a list of Columns, which getColumnAlias handles with its
			// instanceof check.
			if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
				headerList.add((String) NmsUtil.GetString("ncmee.common.probe.name"));
			}
			columnHeadersMap.put("BackupStatus", headerList);
		}else if(viewName.equals("CustomTemplateResultView")){
			// Configlet result headers depend on the request, so the criteria map is passed
			// through, unlike the fixed-layout views below.
			columnHeadersMap.put("CustomTemplate", NCMReportCSVUtil.getInstance().getRequiredColumns(viewName, criteriaMap));
		}
		else if(viewName.equals("RestApiCustomTemplateResultView")){
			columnHeadersMap.put("RestApiCustomTemplate", NCMReportCSVUtil.getInstance().getRequiredColumns(viewName, criteriaMap));
		}
		else if(NCMReportsQueryUtil.isFvReport(viewName)) {
			String sheetName = getFVSheetName(viewName);
			ArrayList headerList = NCMReportCSVUtil.getInstance().getRequiredColumns(viewName);
			columnHeadersMap.put(sheetName, headerList);
		}else if(viewName.equals("OsVersionHistoryReport_RTab")) {
			columnHeadersMap.put(OS_VERSION_HISTORY_REPORT, NCMReportCSVUtil.getInstance().getRequiredColumns(viewName));
		}else if(viewName.equals("DeviceCredentialProfilesReport_RTab")) {
			columnHeadersMap.put(DEVICE_CREDENTIAL_PROFILES_REPORT, NCMReportCSVUtil.getInstance().getRequiredColumns(viewName));
		}
	}catch (Exception e) {
		LOGGER.log(Level.SEVERE, "@@@ Exception while getting column details for XLS @@@", e);
	}
	return columnHeadersMap;
}


/*
 * This method returns the table data of each sheet in the XLS export
 */
public static LinkedHashMap fetchRowValues(String viewName, HashMap criteriaMap){
	// LinkedHashMap keeps sheets in insertion order. Any exception is logged, and the sheets
	// already added are returned.
	LinkedHashMap returnData = new LinkedHashMap();
	try {
		Criteria cri = null;
		// RES_CRITERIA is optional. When it is absent, cri stays null and is passed on as null by
		// the branches that use it.
		if(criteriaMap.get("RES_CRITERIA") != null) {
			cri = (Criteria)criteriaMap.get("RES_CRITERIA");
		}
		if(viewName.equals("HardwareInventoryReport_RTab")) {
			GenerateNetworkInventoryReport generateNIReport = new GenerateNetworkInventoryReport();
			NCMReportPdfUtil reportPdfUtil = new NCMReportPdfUtil();

			// Three separate queries fill the hardware, Cisco inventory and interface sheets from
			// the same resource criteria.
			Vector deviceHwData = generateNIReport.generateReport(cri);
			Vector invData = generateNIReport.getCiscoInventory(cri);
			Vector intfData = generateNIReport.interfaceList(cri);

			returnData.put("Hardware", deviceHwData);
			returnData.put("Interfaces", intfData);

			// Resource IDs come from the left operand when cri is compound, otherwise from cri's
			// own value. This branch therefore needs a non-null cri whose value is an Object
			// array.
			Object[] resourceIdArray = (Object[])(cri.getLeftCriteria() != null ?
					cri.getLeftCriteria().getValue() : cri.getValue());

			Set<String> vendorList = RESTApiQueryUtil.getInstance().getVendorListForRsids((NCMReportsQueryUtil.getInstance().getAsLongArr(resourceIdArray)));

			// The CiscoInventory sheet gets rows only when the vendor set holds the exact
			// lowercase string "cisco". The header map lists that sheet either way.
			if(vendorList.contains("cisco")){
				returnData.put("CiscoInventory", invData);
			}
		}
		else if("CustomReports_RTab".equals(viewName))	{
			SelectQuery sq = null;
			String reportType = (String)criteriaMap.get("REPORT_TYPE");
			if(reportType.equals("network_report"))
			{
				HashMap customReportsColumnsMap = (HashMap)criteriaMap.get("CUSTOMREPORTS_COLUMNSMAP");
				String tableName = (String)criteriaMap.get("PERSONALITY_TABLE");
				sq = CustomReportUtil.getHardwareCustomReportSQ(tableName,customReportsColumnsMap);
				// RESOURCEID is dropped from the select list so it does not appear as an exported
				// column.
				sq.removeSelectColumn(new Column("NCMResource", "RESOURCEID"));		
				// The resource criteria is applied only when it is present and differs from an
				// empty Criteria; otherwise the query runs unfiltered.
				if(cri != null && !(cri.equals(new Criteria()))) {
					sq.setCriteria(cri);
				}
			}
			
			Vector customHardware = NCMReportCSVUtil.getInstance().getDataFromSelectQuery(sq,viewName, null, criteriaMap);
			
			returnData.put("Hardware", customHardware);
		}
		else if("BackupStatusReport_RTab".equals(viewName)) {
			NCMReportPdfUtil reportPdfUtil = new NCMReportPdfUtil();
			Vector v = reportPdfUtil.getBackupStatusFileExportData(criteriaMap);
			returnData.put("BackupStatus", v);
		}
		else if(NCMReportsQueryUtil.isFvReport(viewName)) {
			String sheetName = getFVSheetName(viewName);
			Vector cveReport = NCMReportCSVUtil.getInstance().getSelectQueryForCSV(viewName,criteriaMap);
			returnData.put(sheetName, cveReport);
		}else if("CustomTemplateResultView".equals(viewName)){
			// Without EXECUTION_ID, cri3 stays null. With RESOURCEID also present, the two filters
			// are combined with AND.
			Criteria cri3 = null;
			SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigletResultQueryforCSV();

			if(criteriaMap.containsKey("EXECUTION_ID")){
				cri3 = new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), criteriaMap.get("EXECUTION_ID"),
						0);
			}
			if(criteriaMap.containsKey("RESOURCEID")) {
				Criteria cri4 = new Criteria(new Column("NCMBulkExecutionStatus", "RESOURCEID"), criteriaMap.get("RESOURCEID"),
						0);
				sq.setCriteria(cri3.and(cri4));
			}
			else {
				sq.setCriteria(cri3);
			}
			// The same column list that getSheetsAndColumnHeaders returns for this view drives
			// both the select list and the row keys, keeping data aligned with headers.
			ArrayList columnList = NCMReportCSVUtil.getInstance().getRequiredColumns(viewName,criteriaMap);
			Vector v = getConfigletData(sq,columnList);
			returnData.put("CustomTemplate", v);
		}
		else if("RestApiCustomTemplateResultView".equalsIgnoreCase(viewName)){
			Criteria cri3 = null;
			SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigletResultQueryforCSV();

			if(criteriaMap.containsKey("EXECUTION_ID")){
				cri3 = new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), criteriaMap.get("EXECUTION_ID"),
						0);
				// The REST configlet table is joined on EXECUTION_ID only when an execution ID is
				// supplied.
				Join join = new Join("NCMBulkExecution", "NCMRESTConfigletsExecution",
						new String[] {"EXECUTION_ID"}, new String[] {"EXECUTION_ID"}, 1);
				sq.addJoin(join);
				sq.addSelectColumn(new Column("NCMRESTConfigletsExecution","*"));
			}
			
			if(criteriaMap.containsKey("RESOURCEID")) {
				Criteria cri4 = new Criteria(new Column("NCMBulkExecutionStatus", "RESOURCEID"), criteriaMap.get("RESOURCEID"),
						0);
				sq.setCriteria(cri3.and(cri4));
			}
			else {
				sq.setCriteria(cri3);
			}
			ArrayList columnsList = NCMReportCSVUtil.getInstance().getRequiredColumns(viewName,criteriaMap);
			Vector v = getRestConfigletData(sq,columnsList);
			returnData.put("RestApiCustomTemplate", v);
		}else if("OsVersionHistoryReport_RTab".equalsIgnoreCase(viewName)) {
			returnData.put(OS_VERSION_HISTORY_REPORT,
					NCMReportCSVUtil.getInstance().getOsVersionHistoryExportData(cri));
		}else if("DeviceCredentialProfilesReport_RTab".equalsIgnoreCase(viewName)) {
			returnData.put(DEVICE_CREDENTIAL_PROFILES_REPORT,
					NCMReportCSVUtil.getInstance().getDeviceCredentialProfilesExportData(cri));
		}else if("DeviceCredentialsReport_RTab".equalsIgnoreCase(viewName)) {
			returnData.put(DEVICE_CREDENTIALS_REPORT,
					NCMReportCSVUtil.getInstance().getDeviceCredentialsExportData(cri));
		}
		}
	catch (Exception e) {
		LOGGER.log(Level.SEVERE, "@@@ Exception while fetching row values @@@", e);
	}
	return returnData;
}
	/**
	 * Replaces the query's select list with columnsList in order, then appends EXECUTION_ID so
	 * each row's execution can be read by name. Value i+1 therefore belongs to columnsList.get(i).
	 * Each row becomes a HashMap from column alias to value. A query failure is logged with the
	 * generated SQL, and the rows gathered so far are returned. The data set and connection are
	 * closed in finally whether or not the query succeeds.
	 */
	private static Vector getConfigletData(SelectQuery sq,ArrayList columnsList) throws Exception{
		LOGGER.log(Level.FINE, "Going to retrieve data for CONFIGLET EXECUTION OUTPUT"+"and the SelectQuery is-->"+sq);
		RelationalAPI relapi=RelationalAPI.getInstance();
		Connection conn=null;
		DataSet ds=null;
		Vector tableData = new Vector();

		addSelectColumnsToQuery(sq, columnsList);
		sq.addSelectColumn(new Column("NCMBulkExecution", "EXECUTION_ID"));
		try
		{
			conn=relapi.getConnection();
			ds=relapi.executeQuery(sq,conn);
			LOGGER.log(Level.SEVERE, "DataObject is:"+ds);
			while(ds.next()){
				HashMap rowData = new HashMap();
				for(int i = 0;i < columnsList.size();i++){
					Column column =(Column) columnsList.get(i);
					String displayName = column.getColumnAlias();
					String columnDefinition = column.getDefinition().getDescription();
					// Device response columns are recognized by "DEVICERESPONSE" in the column
					// definition's description. Their values arrive as InputStreams and are turned
					// into text below.
					boolean isDeviceResponseValue=columnDefinition!=null && columnDefinition.contains("DEVICERESPONSE");
					Object data = ds.getValue(i+1);
					Long executionId = ds.getAsLong("EXECUTION_ID");
					if(isDeviceResponseValue){
						String contents = "";
						InputStream is = (InputStream) data;
						if(is != null) {
							contents = new String(VersionUtils.getByteArrayFromStream(is));
							// The raw response is post-processed with this row's execution ID
							// before the marker rewriting.
							contents = NCMProConfigletVariableUtil.getInstance().getProcessedResponse(contents,executionId);
						}
						// The markers are rewritten into readable text. For example,
						// "[COMMAND_START]show ver[COMMAND_END][RESPONSE_START]ok[RESPONSE_END]"
						// becomes "...**** show ver ...****\nok\n", and trimming then drops the
						// final newline. The brackets are escaped because replaceAll treats its
						// pattern as a regex.
						contents = contents.replaceAll("\\[RESPONSE_START\\]", "");
						contents = contents.replaceAll("\\[RESPONSE_END\\]", "\n");
						contents = contents.replaceAll("\\[COMMAND_START\\]", "...**** ");
						contents = contents.replaceAll("\\[COMMAND_END\\]", " ...****\n");
						// replace is literal rather than regex; every occurrence of this literal
						// becomes asterisks.
						contents = contents.replace("SCPDeviceExpert", " **********");
						data = contents.trim();
					}
					rowData.put(displayName, data);
				}
				tableData.add(rowData);
			}
		}
		catch (Exception e)
		{
			String str=relapi.getDBAdapter().getSQLGenerator().getSQLForSelect(sq);
			LOGGER.log(Level.SEVERE, "**********************SelectQuery="+str+" Exception is:", e);
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return tableData;
	}
	/**
	 * Same select-list rewriting, row mapping and cleanup as getConfigletData. It adds no
	 * EXECUTION_ID column and does no variable processing, and it also reformats POST_JSON_DATA
	 * columns. The same failure rule applies: the SQL is logged and the rows read so far are
	 * returned.
	 */
	public static Vector getRestConfigletData(SelectQuery sq,ArrayList columnsList) throws Exception{
		LOGGER.log(Level.FINE, "Going to retrieve data for REST CONFIGLET EXECUTION OUTPUT"+"and the SelectQuery is-->"+sq);
		RelationalAPI relapi=RelationalAPI.getInstance();
		Connection conn=null;
		DataSet ds=null;
		Vector tableData = new Vector();

		addSelectColumnsToQuery(sq, columnsList);
		try
		{
			conn=relapi.getConnection();
			ds=relapi.executeQuery(sq,conn);
			LOGGER.log(Level.SEVERE, "DataObject is:"+ds);
			while(ds.next()){
				HashMap rowData = new HashMap();
				for(int i = 0;i < columnsList.size();i++){
					Column column =(Column) columnsList.get(i);
					String displayName = column.getColumnAlias();
					String columnDefinition = column.getDefinition().getDescription();					
					// Column kinds are chosen by substrings of the definition description. A
					// description containing DEVICERESPONSE is treated as a response even if it
					// also contains POST_JSON_DATA.
					boolean isDeviceResponseValue=columnDefinition!=null && columnDefinition.contains("DEVICERESPONSE");
					boolean isPostJsonDataValue=columnDefinition!=null && columnDefinition.contains("POST_JSON_DATA");
					Object data = ds.getValue(i+1);
					
					if(isDeviceResponseValue){
						String contents = "";
						InputStream is = (InputStream) data;
						if(is != null) {
							contents = new String(VersionUtils.getByteArrayFromStream(is));
						}
						contents = contents.replaceAll("\\[RESPONSE_START\\]", "");
						contents = contents.replaceAll("\\[RESPONSE_END\\]", "\n");
						contents = contents.replaceAll("\\[COMMAND_START\\]", "...**** ");
						contents = contents.replaceAll("\\[COMMAND_END\\]", " ...****\n");
						contents = contents.replace("SCPDeviceExpert", " **********");
						data = contents.trim();
					}
					else if(isPostJsonDataValue) {
						// Non-empty JSON text is split after commas and around braces. For
						// example, {"a":1,"b":2} becomes "{\n"a":1,\n"b":2\n}". Commas inside
						// string values are split as well. Null or empty values are replaced by
						// the localized "data not available" text.
						if(data != null && !(data.equals(""))) {
							
							String contents = String.valueOf(data);
							contents =  contents.replaceAll(",", ",\n");
							// In the replacement string, the backslash escapes the brace, so the
							// output gets a literal "{" followed by a newline.
							contents =  contents.replaceAll("\\{", "\\{\n");
							contents =  contents.replaceAll("\\}", "\n\\}");
							data = contents.trim();
						}
						else {
							data = NmsUtil.GetString("ncm.ReportPdfUtil.DataNotAvailable");
						}
						
					}
					rowData.put(displayName, data);
				}
				tableData.add(rowData);
			}
		}
		catch (Exception e)
		{
			String str=relapi.getDBAdapter().getSQLGenerator().getSQLForSelect(sq);
			LOGGER.log(Level.SEVERE, "**********************SelectQuery="+str+" Exception is:", e);
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return tableData;
	}

private static void removeAllSelectColumns(SelectQuery sq, int columnCount){
    // Removes each column that getSelectColumns reports, emptying the select list before
    // addSelectColumnsToQuery rebuilds it.
    List list = sq.getSelectColumns();
    Iterator it = list.iterator();
    while(it.hasNext()){
        Column col = (Column) it.next();
        sq.removeSelectColumn(col);
    }
}

private static void addSelectColumnsToQuery(SelectQuery sq, ArrayList columnsList)
{
	// Clearing first and then inserting each column at index i makes the query's column order
	// equal to the list order. Both data readers rely on that order when they read value i+1 as
	// column i.
	removeAllSelectColumns(sq,0);	
	for(int i = 0; i < columnsList.size(); i++){
		Column column = (Column) columnsList.get(i);						
	
		sq.addSelectColumn(column, i);				
			
	}	
}

/*
 *  It return the column names to be added as row in XLS
 */
public Map getColumnAlias(Map columnSheets) {
	// For each sheet, the header list becomes a Vector of display text. Strings pass through and
	// Column objects give their alias. Any other element type throws a ClassCastException, which
	// is logged, and the sheets converted so far are returned.
	Map returnMap = new HashMap();
	try {
		Iterator iter = columnSheets.entrySet().iterator();
		while(iter.hasNext()){
			Vector returnData = new Vector();
			Map.Entry entry = (Map.Entry) iter.next();
			String sheetName = (String) entry.getKey();
			ArrayList columnsList = (ArrayList) entry.getValue();
			for(int i = 0; i < columnsList.size(); i++){
				if(columnsList.get(i) instanceof String){
					returnData.add((String)columnsList.get(i));
				}
				else{
					Column column =(Column) columnsList.get(i);
					String columnAlias = column.getColumnAlias();
					returnData.add(columnAlias);
				}
			}
			returnMap.put(sheetName, returnData);
		}
	}
	catch (Exception e) {
		LOGGER.log(Level.SEVERE, "@@@ Exception while getting column alias details @@@", e);
	}
	return returnMap;
}

/**
 * Maps each listed firmware vulnerability view to its export sheet name. Any other view name
 * yields null, and a null viewName makes the switch throw a NullPointerException.
 */
public static String getFVSheetName(String viewName)
{
	String sheetName = null;
	switch(viewName) {
	case "FirmVulCveReport_RTab":
		sheetName = "CVE_ID_Report";
		break;
	case "FirmVulDeviceReport_RTab":
		sheetName = "Exposed_Devices_Report";
		break;
	case "FirmVulVersionReport_RTab":
		sheetName = "Version_Distribution";
		break;
	case "FvDeviceVulnHistoryReport_RTab":
		sheetName = "Device_Vuln_history_Report";
		break;
	case "FvFixTrendReport_RTab":
		sheetName = "Vulnerability_Fix_Trend_Report";
		break;	
	case "FvFixTrendCveReport_RTab":
		sheetName = "Vuln_Fix_Trend_Cve_Report";
		break;
	case "FirmwareVulnerabilityReport_RTab":
		sheetName = "Vulnerability_Report";
		break;
	}
	return sheetName;
}
public Map getDeviceCredentialsHeaderMap()
{
	// Copies the credential header data into a new Vector stored under DEVICE_CREDENTIALS_REPORT.
	// On failure the error is logged and an empty map is returned.
	Map resultMap = new HashMap();
	try {
		Vector credHeaderData =  NCMReportCSVUtil.getInstance().getDeviceCredentialsHeaderData();
		Vector returnData = new Vector();

		for(Object header : credHeaderData)
		{
			returnData.add(header);
		}
		resultMap.put(DEVICE_CREDENTIALS_REPORT, returnData);
	} catch (Exception e) {
		LOGGER.log(Level.SEVERE, "@@@ Exception while getting device credentials header @@@", e);
	}
	return resultMap;
}
public static String getSheetName(String fileName) {
	// Known report file names map to the shared sheet-name constants. Any other name is returned
	// unchanged, for example "Backup Status" stays "Backup Status". A null fileName makes the
	// switch throw a NullPointerException.
	String sheetName = fileName;
	switch (fileName) {
	case "Firmware Upgrade History Report":
		sheetName = OS_VERSION_HISTORY_REPORT;
		break;
	case "Device Credential Profiles Report":
		sheetName = DEVICE_CREDENTIAL_PROFILES_REPORT;
		break;
	case "CLI Device Credentials Report":
		sheetName = DEVICE_CREDENTIALS_REPORT;
		break;
	}
	return sheetName;
}

}
