package com.adventnet.ncm.client.report;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.ncm.client.compliance.ComplianceClientUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.reporting.utils.ReportSchedulingUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

/**
 * This class provides methods to generate PDF reports of configuration compliance
 */
public class NCMReportPdfUtil {
	
	private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
	
    public Color white = new Color(0xff, 0xff, 0xff);
    public Color repborderl = new Color(0x468ED5, false);
    public Color repinnertitlebg = new Color(0xF1F1F1, false);
    public Color innerTableHeader = new Color(0x84ACD4, false);
    public Color innerBody = new Color(0xCAD3DC, false);
    public Font f0 = new Font(font, 9f, Font.NORMAL, Color.BLACK);
    public Font f1 = new Font(font, 10f, Font.NORMAL, Color.BLACK);
    public Font flt = new Font(font, 11f, Font.BOLD, Color.WHITE);
    public Font smallTitleFont = new Font(font, 10f, Font.BOLD, new Color(0x0A4687));
    public String serverhome = System.getProperty("server.home");
    public Font violationRedFont = new Font(font, 9f, Font.BOLD, violationRed);
    public Font compliantGreenFont = new Font(font, 9f, Font.BOLD, compliantGreen);
	
    /**
     * Builds a map from each device resource ID to the relative URL of its generated security
     * report. A device whose report failed maps to an empty string. A device whose result map was
     * null or empty gets no entry at all.
     */
    public Map generateNipperReportforDeviceList(List deviceList, String reportType, String reportDirectory, String reportURL, Long loginID) {
    	Map map = new HashMap();
		String schedNipperParentPath = ITOMFosUtil.getInstance().getSharedPathOrHomeDir()+File.separator+ReportSchedulingUtils.REPORT_DIR;
		String schedReportPath = schedNipperParentPath+File.separator+reportURL;
		
		String configURL = null;
		try {
			HashMap resourceNames = CustomTemplateUtil.getInstance().getResourceNameMap(deviceList);
			for(int i=0; i<deviceList.size(); i++) {
				// The try sits inside the loop so that one device failing is logged and skipped,
				// and the remaining devices are still processed.
				try{
					Long resourceId = (Long)deviceList.get(i);
					configURL = reportDirectory+ File.separator + resourceId +"_RunningConfig_ForReport.txt";
					String resName = (String) resourceNames.get(resourceId);
					Map resultMap = ReportUtil.getInstance().getSecurityReport(loginID, resourceId, resName, reportType, schedReportPath);
					if(resultMap != null && !resultMap.isEmpty()) {
						// This unboxes the stored flag, so a result map without an "isSuccess"
						// entry throws here and that device gets no entry.
						boolean isSuccess = (boolean)resultMap.get("isSuccess");
						String fileName = (String)resultMap.get("fileName");
						String fileURL = "";
						if (isSuccess) {
							// The URL is relative to the scheduled report directory, for example
							// reportURL "sched/42" and fileName "r1.pdf" give "sched/42" +
							// separator + "r1.pdf".
							fileURL = reportURL + File.separator + fileName;
						}
						map.put(resourceId, fileURL);
					}
				}catch (Exception e){
					logger.log(Level.SEVERE, "### Exception while generating scheduled security reports : ", e);
				}
		    }
		} catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception while generating security reports during schedule ", e);
		}
		return map;
    }
    
    /**
     * Builds one NCMNipperBulkExecution row plus one status row per resource in the list. The
     * status rows are keyed by the execution ID read from the parent row.
     */
    public DataObject addNipperBulkExecutionData(List resourceIdList, String loginName, String folderName, HashMap map) throws Exception {
    	DataObject dobj = new WritableDataObject();
    	Row beRow;
    	Row besRow = null;
    	
    	beRow = new Row("NCMNipperBulkExecution");
    	beRow.set("DESCRIPTION", "Generate Nipper report for device");
    	beRow.set("LOGIN_NAME", loginName);
    	beRow.set("FOLDER_NAME", folderName);
    	dobj.addRow(beRow);
    	
    	// The ID is read right after addRow, so every status row references the same parent row
    	// inside this data object.
    	Object exeID = beRow.get("EXECUTION_ID");
    	
    	HashMap resNameMap = CustomTemplateUtil.getInstance().getResourceNameMap(resourceIdList);
    	Iterator itr = resourceIdList.iterator();
    	while(itr.hasNext()) {
    		Object resourceID =  itr.next();
    		besRow = new Row("NCMNipperBulkExecutionStatus");
    		besRow.set("EXECUTION_ID", exeID);
    		besRow.set("RESOURCEID", resourceID);
    		besRow.set("RESOURCENAME", resNameMap.get(resourceID));
    		// Each resource must have an entry in the map. A missing entry leaves status null, and
    		// the equalsIgnoreCase call below then throws a NullPointerException. This happens,
    		// for example, when generateNipperReportforDeviceList skipped a device.
    		String status = (String)map.get(resourceID);
    		// An empty status string is the failure marker produced by
    		// generateNipperReportforDeviceList. A non-empty string is the report URL and is
    		// stored as FILEURL.
    		besRow.set("STATUS", !status.equalsIgnoreCase("") ? "SUCCESS" : "FAILURE");
    		besRow.set("FILEURL", !status.equalsIgnoreCase("") ? status : "NA");
    		
    		dobj.addRow(besRow);
    	}
    	return dobj;
    }
    
    
    
    /**
     * The report body is written between startPDFDoc and endPDFDoc, so the header and footer wrap
     * it.
     */
    public void getPolicyComplianceReportPdf(HttpServletRequest request, Document document) throws BadElementException, Exception{
    	startPDFDoc(document,request,NmsUtil.GetString("jsp.compliance.PolicyComplianceReport.ComplianceReport"));
    	getPolicyComplianceReport(document,request);
        document.add(getDummyTable());
    	endPDFDoc(document, request);

    }
    /**
     * Writes the policy details, an optional chart and the per-device compliance sections into the
     * document. The return value is always an empty cell and only marks completion. If
     * COMPPOLICY_ID is absent, it returns before anything is written.
     */
    public Object getPolicyComplianceReport(Document document,HttpServletRequest request) throws Exception{
    	
        String repCrit = request.getParameter("REP_CRI");
        // selectedTab is fixed to the devices tab, so the RULES_TAB branches below are never taken
        // here.
        String selectedTab = "DEVICES_TAB";
    	boolean isDeviceTab = true;
    	// When the request gives no report criteria, the report falls back to showing all rules.
    	if (repCrit==null) {
    		repCrit = "ALL_RULES";
    	}
    	
    	PdfPTable maintable = getPdfPTable(1,100,0,0,0);
    	maintable.getDefaultCell().setPadding(4);
    	maintable.setWidthPercentage(100);
    	PdfPCell mainTableCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"),flt), innerTableHeader, innerBody, 0.5f);
    	mainTableCell.setPadding(4);
    	maintable.addCell(mainTableCell);
    	PdfPTable table = getPdfPTable(4,100,0,0,0);
    	int iw[] = {20,20,20,40};
        table.setWidths(iw);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        NCMUserMgmtUtil userMgmgUtil = NCMUserMgmtUtil.getInstance();
        Long loginId = userMgmgUtil.getAnalyzedLoginID(request);
        Row compPolicyRow;
        String policyIdString = request.getParameter("COMPPOLICY_ID");
        if(policyIdString==null) {
            // With no policy ID, nothing is added to the document.
            return getPdfPCell(new Phrase(""), white, white, 0.0f);
        }
        Long policyId = Long.valueOf(policyIdString);
        compPolicyRow = new Row("NCMCompliancePolicy");
        compPolicyRow.set("COMPPOLICY_ID", policyId);
        DataObject CompPolicydObj = persistence.get("NCMCompliancePolicy", compPolicyRow);
        compPolicyRow = CompPolicydObj.findRow(compPolicyRow);
        long[] res = ComplianceUtil.getInstance().getResourcesForPolicy(policyId, loginId);
        // The resources are stored on the request before setPolicyCountSummaryInReq runs, so the
        // summary can read them from the request.
        request.setAttribute("RESOURCES_FOR_POLICY", res);
        ComplianceClientUtil.getInstance().setPolicyCountSummaryInReq(request);
        String policyName = (String)compPolicyRow.get("COMPPOLICY_NAME");
        String policyDescr = (String)compPolicyRow.get("DESCRIPTION");
        String configType = (String)compPolicyRow.get("CONFIG_TYPE");
        String compCri = (String)compPolicyRow.get("COMPLIANCE_CRITERIA");
        // Any criteria value other than ANY_FAILURE is displayed as the critical-only text.
        if(compCri.equals("ANY_FAILURE")) {
            compCri = NmsUtil.GetString("ncm.ReportPdfUtil.AnyRuleIsViolated");
        }
        else {
            compCri = NmsUtil.GetString("ncm.ReportPdfUtil.OnlyIfACritical");
        }
		Image imgObj =(Image) (Image.getInstance((serverhome + "/apiclient/fluidicv2/img/ncm/policy_ico.gif")));
		imgObj.scalePercent(70);
		Phrase poNamePhrase = new Phrase(" "+policyName,f1);
		Chunk chunk = new Chunk(imgObj,0,0);
		// Both chunks are inserted at index 0. The later ": " ends up first, so the value reads ":
		// [icon] policyName".
		poNamePhrase.add(0, chunk);
		chunk = new Chunk(": ",f1);
		poNamePhrase.add(0, chunk);
        
        PdfPCell policyNameCell = getPdfPCell(new Phrase("Policy Name",f1), white, white, 0.5f);
        policyNameCell.setVerticalAlignment(Element.ALIGN_TOP);
        PdfPCell policyNameVal = getPdfPCell(poNamePhrase, white, white, 0.5f);
        PdfPCell descrCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Description"),f1), white, white, 0.5f);
        descrCell.setVerticalAlignment(Element.ALIGN_TOP);
        PdfPCell descrVal = getPdfPCell(new Phrase(": "+policyDescr,f1), white, white, 0.5f);
        PdfPCell configTypeCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ConfigType"),f1), white, white, 0.5f);
        PdfPCell configTypeVal = getPdfPCell(new Phrase(": "+configType,f1), white, white, 0.5f);
        PdfPCell vioCriCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ViolationCriteria"),f1), white, white, 0.5f);
        PdfPCell vioCriVal = getPdfPCell(new Phrase(": "+compCri,f1), white, white, 0.5f);
        PdfPCell repCritCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportCriteria"),f1), white, white, 0.5f);
        PdfPCell repCritVal = getPdfPCell(new Phrase(": " +getReportingOptions(repCrit, isDeviceTab),f1), white, white, 0.5f);
        
        table.addCell(policyNameCell);
        table.addCell(policyNameVal);
        table.addCell(descrCell);
        table.addCell(descrVal);
        
        table.addCell(configTypeCell);
        table.addCell(configTypeVal);
        
        table.addCell(repCritCell);
        table.addCell(repCritVal);
        if(selectedTab.equals("RULES_TAB")) {
        	PdfPTable sfTable = getSearchFilterTable(false);
        	PdfPCell filterTableCell = getPdfPCell(sfTable, white, innerBody, 0.5f);
        	filterTableCell.setPadding(7);
        	filterTableCell.setBorder(Rectangle.NO_BORDER);
        	filterTableCell.setColspan(4);
        	table.addCell(filterTableCell);
        }
        
        maintable.addCell(getPdfPCell(table, white, innerBody, 0.5f));
        maintable.addCell(getDummyTable());
        document.add(maintable);
        // The chart is skipped entirely when charts are disabled for reports.
        if(!NCMReportsQueryUtil.isChartDisabled()){
            document.add((Element)getPolicyComplianceReportGraph(document,request));
        }
        if(selectedTab.equals("RULES_TAB")) {
        	
        	document.add(getDummyTable());
        	document.add(getHeaderTable(NmsUtil.GetString("jsp.commonstr.PolicyComplianceDetails")));
        	DataObject resRuleStatusDO = ComplianceClientUtil.getInstance().getDataForPolicyComplianceReportPdf(request);
        	String ruleSearch = ComplianceUtil.policyReportRuleSearch;
        	insertRulesReportOfPolicy(policyId, ruleSearch, document, request, resRuleStatusDO);
            return getPdfPCell(new Phrase(""), white, white, 0.0f);    
        }
        
        /*------- devices tab ---*/
        DataObject dObj = ComplianceClientUtil.getInstance().getDataForPolicyComplianceReportPdf(request);
        // The section header is added only when there is device data. The loop below then writes
        // nothing for an empty data object.
        if(!dObj.isEmpty()) {
            document.add(getDummyTable());
            document.add(getHeaderTable(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceDetails")));
        }
        // These child tables are pulled into subDO for each device's policy row, and
        // addComplianceDetails renders them.
        ArrayList tableList = new ArrayList();
    	tableList.add("NCMResourcePolicyMap");
    	tableList.add("NCMResourceRGroupMap");
    	tableList.add("NCMResourceRuleMap");
    	tableList.add("NCMCompRuleGroup");
    	tableList.add("NCMComplianceRule");
        Iterator resRows = dObj.getRows("NCMResource");
        while(resRows.hasNext()){
            Row resRow = (Row)resRows.next();
            // Despite its name, this variable holds the resource name, which is shown as the host
            // name in the section header.
            String resourceID = (String)resRow.get("RESOURCENAME");
            PdfPTable table1= getPdfPTable(1,100,0,4,0);
            table1.getDefaultCell().setPadding(25);
            String inHeaderInfo = NmsUtil.GetString("jsp.commonstr.HostName")+": "+resourceID;
        
            PdfPCell innerHeadCell = getPdfPCell(new Phrase(inHeaderInfo,flt), innerTableHeader,repborderl,0.0f,4);
            innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            innerHeadCell.setNoWrap(true);
            table1.addCell(innerHeadCell);
            Row resPolicyRow = dObj.getRow("NCMResourcePolicyMap",resRow);
        	Row resCompRow = dObj.getRow("NCMResourceCompStatus",resRow);
        	// A device with no compliance status row has never been checked. It gets a "data not
        	// available" block and a spacer instead of details.
        	if(resCompRow == null) {
        		//Data is not available
        		PdfPCell dataNotAvaCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.DataNotAvailable"),f1), innerBody,repborderl,0.0f,4);
        		table1.addCell(dataNotAvaCell);
        		document.add(table1);
        		document.add(getDummyTable());
        		continue;
        	}
        	DataObject subDO = dObj.getDataObject(tableList, resPolicyRow);
        	// This assumes LAST_CHECKED_TIME is set whenever a status row exists. A null value
        	// throws here.
        	Timestamp lastCheckTime = (Timestamp)resCompRow.get("LAST_CHECKED_TIME");
        	String lastCheckedAt = NCMClientUtil.getInstance().getFormatedDateString(lastCheckTime.getTime());
        	Font statusFont = compliantGreenFont;
        	// This unboxing throws if COMPLIANCE_STATUS is null on the policy map row.
        	boolean compStatus = (Boolean)resPolicyRow.get("COMPLIANCE_STATUS");
        	String compStatusDisplay = NmsUtil.GetString("jsp.commonstr.Compliant");
        	if(!compStatus) {
        		compStatusDisplay = NmsUtil.GetString("jsp.commonstr.Violations");
        		statusFont = violationRedFont;
        	}
        	// The counts are concatenated as they are, for example "Critical- 2 Major- 0 Warning-
        	// 5". A missing count prints as "null".
        	String vioCount = NmsUtil.GetString("jsp.commonstr.Critical")+"- "+resPolicyRow.get("CRITICAL_COUNT")+" "+NmsUtil.GetString("jsp.commonstr.Major")+"- "+resPolicyRow.get("MAJOR_COUNT")+" "+NmsUtil.GetString("jsp.commonstr.Warning")+"- "+resPolicyRow.get("WARNING_COUNT");
        	String succCount = resPolicyRow.get("SUCCESS_COUNT")+"";
        	PdfPTable table2 = getPdfPTable(4,100,0,0,0);
        	int t2w[] = {20,35,20,25};
        	table2.setWidths(t2w);
        	table2.setHorizontalAlignment(Element.ALIGN_CENTER);
        	Phrase statusPh = new Phrase(compStatusDisplay, statusFont);
        	statusPh.add(0, new Chunk(" : ", f0));
        	PdfPCell t2c1 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.ComplianceStatus")+" ",f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c2 = getPdfPCell(statusPh, innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c3 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.LastCheckRunAt"),f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c4 = getPdfPCell(new Phrase(" : "+lastCheckedAt,f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c5 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.ViolationRuleCount")+" ",f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c6 = getPdfPCell(new Phrase(" : "+vioCount,f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c7 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.CompliantRuleCount")+" ",f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c8 = getPdfPCell(new Phrase(" : "+succCount,f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c9 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.ReportCriteria")+" ",f0), innerBody, repborderl, 0.0f, 4);
        	PdfPCell t2c10 = getPdfPCell(new Phrase(" : "+getReportingOptions(repCrit, isDeviceTab),f0), innerBody, repborderl, 0.0f, 4);
        	// Only the outer edges get side borders, so the four-column grid appears as one boxed
        	// block inside table1.
        	t2c1.setBorder(Rectangle.LEFT);
        	t2c5.setBorder(Rectangle.LEFT);
        	t2c9.setBorder(Rectangle.LEFT);
        	t2c4.setBorder(Rectangle.RIGHT);
        	t2c8.setBorder(Rectangle.RIGHT);
        	table2.addCell(t2c1);
        	table2.addCell(t2c2);
        	table2.addCell(t2c3);
        	table2.addCell(t2c4);
        	table2.addCell(t2c5);
        	table2.addCell(t2c6);
        	table2.addCell(t2c7);
        	table2.addCell(t2c8);
        	table2.addCell(t2c9);
        	table2.addCell(t2c10);
        	PdfPCell cell = new PdfPCell(table2);
        	// table1 has a single column, so a colspan of 2 still fills one full row.
        	cell.setColspan(2);
        	table1.addCell(cell);
        	document.add(table1);
        	// The value 98 is passed through to addComplianceDetails as its width argument.
        	addComplianceDetails(subDO, document, 98, repCrit);
            document.add(getDummyTable());
        }
        return getPdfPCell(new Phrase(""), white, white, 0.0f);    
        
    }
    
/*
 * Builds the table listing the active search filters (policy, rule, host name);
 * returns a dummy table when no filter is set.
 */
private PdfPTable getSearchFilterTable(boolean isDGComplianceReport) throws Exception { 
		
	// Set when at least one filter row is added. It decides whether the filter table or a spacer
	// is returned.
	boolean addTable = false;
	PdfPTable filterTable = getPdfPTable(3, 100, 0, 0, 0);
	int iw[] = {20, 2, 78};
	filterTable.setWidths(iw);
	PdfPCell colonCell = getPdfPCell(new Phrase(":",f0), repinnertitlebg,innerBody,0.0f,0);
	PdfPCell names_key =  getPdfPCell(new Phrase(NmsUtil.GetString("ncm.useraudit.searchcriteria"),smallTitleFont), innerBody,innerBody,0.0f, 3);
	names_key.setVerticalAlignment(Element.ALIGN_TOP);
	names_key.setColspan(3);
	PdfPCell emptyCell = getPdfPCell(new Phrase(""), repinnertitlebg,innerBody,0.0f,2);
	emptyCell.setVerticalAlignment(Element.ALIGN_CENTER);
	emptyCell.setColspan(3);
	emptyCell.setFixedHeight(5.0F);
	
	filterTable.addCell(names_key);
	
	// The policy filter always comes from the DG report field. It is shown only for DG reports,
	// which is checked below.
	String policySearch = ComplianceUtil.dgReportPolicySearch;
	// For a DG report the rule and host filters come from the DG search fields. Otherwise they
	// come from the policy report search fields.
	String ruleSearch = isDGComplianceReport ? ComplianceUtil.dgReportRuleSearch : ComplianceUtil.policyReportRuleSearch;
	String resourceSearch = isDGComplianceReport ? ComplianceUtil.dgReportResourceSearch : ComplianceUtil.policyReportResourceSearch;
	
	if(isDGComplianceReport && policySearch != null) {
		PdfPCell colNameCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.PolicyName"),f0),  repinnertitlebg,innerBody,0.0f,2);
		PdfPCell colValueCell = getPdfPCell(new Phrase(policySearch,f0),  repinnertitlebg,innerBody,0.0f,2);
		filterTable.addCell(colNameCell);
		// The same colon cell instance is added for every filter row, which gives each row the
		// layout name, colon, value across the 20/2/78 columns.
		filterTable.addCell(colonCell);
		filterTable.addCell(colValueCell);
		addTable = true;
	}
	
	if(ruleSearch != null) {
		PdfPCell colNameCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.RuleName"),f0),  repinnertitlebg,innerBody,0.0f,2);
		PdfPCell colValueCell = getPdfPCell(new Phrase(ruleSearch,f0),  repinnertitlebg,innerBody,0.0f,2);
		filterTable.addCell(colNameCell);
		filterTable.addCell(colonCell);
		filterTable.addCell(colValueCell);
		addTable = true;
	}
	if(resourceSearch != null) {
		PdfPCell colNameCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.HostName"),f0),  repinnertitlebg,innerBody,0.0f,2);
		PdfPCell colValueCell = getPdfPCell(new Phrase(resourceSearch,f0),  repinnertitlebg,innerBody,0.0f,2);
		filterTable.addCell(colNameCell);
		filterTable.addCell(colonCell);
		filterTable.addCell(colValueCell);
		addTable = true;
	}
	if(addTable) {
		return filterTable;
	}
	else {
		// With no filters set, an empty spacer table is returned, so callers can always add the
		// result without checking it.
		return getDummyTable();
	}
}
}
