package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.deviceprop.RecentConfigChangesData;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.SelectQueryUtils;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color white = new Color(255, 255, 255);
    public Color repborder = new Color(0x84acd4);
    public Color repinnertitlebg = new Color(0xf1f1f1);
    public Color innerBody = new Color(0xcad3dc);
    public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
    public Font f1 = new Font(font, 10, Font.NORMAL, Color.BLACK);
    public Font smallTitleFont = new Font(font, 10, Font.BOLD, new Color(0xa4687));

    public String serverhome = System.getProperty("server.home");

    public void recentConfChangeReport(HttpServletRequest request, Document document) throws DocumentException, Exception {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQueryUtils selectQueryUtils = SelectQueryUtils.getInstance(persistence);
        Long resourceId = Long.valueOf(request.getParameter("DEVICE_ID"));
        DataObject recentChangesDO = getRecentChanges(resourceId);
        ArrayList versionDisplayOrder = new ArrayList();
        ArrayList previousVersionOrder = new ArrayList();
        // pair every recent version with the version before it, skipping versions without a predecessor
        Iterator it = recentChangesDO.get("NCMVersion", "VERSION_ID");
        while (it.hasNext()) {
            Long currentVersionId = (Long) it.next();
            Long previousVersionId = selectQueryUtils.getPreviousVersionId(currentVersionId);
            if (previousVersionId != null) {
                versionDisplayOrder.add(currentVersionId);
                previousVersionOrder.add(previousVersionId);
            }
        }
        ArrayList tmpArrayList = new ArrayList();
        tmpArrayList.addAll(versionDisplayOrder);
        tmpArrayList.addAll(previousVersionOrder);
        Long[] versionIds = new Long[versionDisplayOrder.size() + previousVersionOrder.size()];
        versionIds = (Long[]) tmpArrayList.toArray(versionIds);
        HashMap data = getVersionDetails(versionIds);

        Row rpk = new Row("NCMResource");
        rpk.set("RESOURCEID", resourceId);
        String personality = NCMServerUtil.getPersonality(resourceId);
        Map diffResourceMap = new HashMap();
        diffResourceMap.put("resourceId_1", resourceId);
        diffResourceMap.put("resourceId_2", resourceId);
        String resourceName = (String) persistence.get("NCMResource", rpk).getFirstValue("NCMResource", "RESOURCENAME");

        startPDFDoc(document, request, NmsUtil.GetString("ncm.mid.Recent_Configuration_Changes_Report"));
        document.add(getHeaderTable(resourceName));
        if (versionDisplayOrder.size() <= 0) {
            document.add(getBottomTable(NmsUtil.GetString("jsp.commonstr.NoConfig")));
        }
        for (int i = 0; i < versionDisplayOrder.size(); i++) {
            Long previousVersionId = (Long) previousVersionOrder.get(i);
            Long displayVersionId = (Long) versionDisplayOrder.get(i);
            RecentConfigChangesData previousVersionData = (RecentConfigChangesData) data.get(previousVersionId);
            RecentConfigChangesData displayVersionData = (RecentConfigChangesData) data.get(displayVersionId);
            byte[] previousVersionContents = previousVersionData.fileContents;
            byte[] versionDisplayContents = displayVersionData.fileContents;

            HashMap diffMap = VersionUtils.getDiff(previousVersionContents, versionDisplayContents, personality, personality, diffResourceMap);
            diffMap = VersionUtils.getContextSpecificDiff(diffMap, personality);
            Vector file1Contents = (Vector) diffMap.get("firstFile");
            Vector file2Contents = (Vector) diffMap.get("secondFile");
            Vector firstDiff = (Vector) diffMap.get("firstDiff");
            Vector secondDiff = (Vector) diffMap.get("secondDiff");
            Vector showStatus = (Vector) diffMap.get("showStatus");

            int diffNumber = i + 1;
            String fileType = previousVersionData.fileType;
            String changedBy1 = previousVersionData.changedBy;
            String changedBy2 = displayVersionData.changedBy;
            String createdOn1 = "" + previousVersionData.timeStamp;
            String createdOn2 = "" + displayVersionData.timeStamp;
            String annotation1 = previousVersionData.annotation;
            String annotation2 = displayVersionData.annotation;
            int versionNo1 = previousVersionData.versionNo;
            int versionNo2 = displayVersionData.versionNo;

            document.add(getHeaderTable(NmsUtil.GetString("ncm.vct.Change") + " - " + diffNumber + " - " + fileType));

            PdfPCell spaceCell = getPdfPCell(new Phrase(" : ", f0), repinnertitlebg, innerBody, 0f, 0f);
            spaceCell.setPaddingBottom(0f);
            PdfPTable header = getPdfPTable(1, 100, 0, 0, 0);
            header.getDefaultCell().setPadding(25f);

            // version details side by side
            PdfPTable table1 = getPdfPTable(6, 98, 0, 0, 0);
            int[] t1w = {16, 1, 33, 16, 1, 33};
            table1.setWidths(t1w);
            table1.setHorizontalAlignment(1);
            PdfPCell t1c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Version-") + " " + versionNo1, smallTitleFont), innerBody, innerBody, 0.5f, 5f);
            t1c1.setColspan(3);
            t1c1.setBorder(8);
            PdfPCell t1c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Version-") + " " + versionNo2, smallTitleFont), innerBody, innerBody, 0f, 5f);
            t1c2.setColspan(3);
            table1.addCell(t1c1);
            table1.addCell(t1c2);

            t1c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"), f0), repinnertitlebg, innerBody, 0f, 4f);
            t1c2 = getPdfPCell(new Phrase(changedBy1, f0), repinnertitlebg, innerBody, 0.5f, 4f);
            t1c2.setBorder(8);
            PdfPCell t1c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"), f0), repinnertitlebg, innerBody, 0f, 4f);
            PdfPCell t1c4 = getPdfPCell(new Phrase(changedBy2, f0), repinnertitlebg, innerBody, 0f, 4f);
            table1.addCell(t1c1);
            table1.addCell(spaceCell);
            table1.addCell(t1c2);
            table1.addCell(t1c3);
            table1.addCell(spaceCell);
            table1.addCell(t1c4);

            t1c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CreatedOn"), f0), repinnertitlebg, innerBody, 0f, 4f);
            t1c2 = getPdfPCell(new Phrase(createdOn1, f0), repinnertitlebg, innerBody, 0.5f, 4f);
            t1c2.setBorder(8);
            t1c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CreatedOn"), f0), repinnertitlebg, innerBody, 0f, 4f);
            t1c4 = getPdfPCell(new Phrase(createdOn2, f0), repinnertitlebg, innerBody, 0f, 4f);
            table1.addCell(t1c1);
            table1.addCell(spaceCell);
            table1.addCell(t1c2);
            table1.addCell(t1c3);
            table1.addCell(spaceCell);
            table1.addCell(t1c4);

            t1c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"), f0), repinnertitlebg, innerBody, 0f, 4f);
            t1c2 = getPdfPCell(new Phrase(annotation1, f0), repinnertitlebg, innerBody, 0.5f, 4f);
            t1c2.setBorder(8);
            t1c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"), f0), repinnertitlebg, innerBody, 0f, 4f);
            t1c4 = getPdfPCell(new Phrase(annotation2, f0), repinnertitlebg, innerBody, 0f, 4f);
            table1.addCell(t1c1);
            table1.addCell(spaceCell);
            table1.addCell(t1c2);
            table1.addCell(t1c3);
            table1.addCell(spaceCell);
            table1.addCell(t1c4);
            document.add(table1);

            Font innerHeaerFont = new Font(1, 10f, 1, new Color(0xf26522));
            header = getPdfPTable(1, 100, 0, 0, 0);
            header.getDefaultCell().setPadding(25f);
            PdfPCell headcell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.VersionDifferences"), innerHeaerFont), white, repborder, 0f);
            headcell.setVerticalAlignment(5);
            headcell.setHorizontalAlignment(0);
            headcell.setBorderWidth(0f);
            headcell.setPaddingTop(8f);
            header.addCell(headcell);
            Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/login_mid.gif");
            imgObj.scalePercent(100f);
            headcell = new PdfPCell(imgObj);
            headcell.setBorderWidth(0f);
            headcell.setVerticalAlignment(4);
            header.addCell(getPdfPCell(new Phrase("", smallTitleFont), white, repborder, 0f));
            document.add(header);

            // line by line differences
            PdfPTable table2 = getPdfPTable(3, 98, 0, 0, 0);
            int[] t2w = {6, 47, 47};
            table2.setWidths(t2w);
            table2.getDefaultCell().setPadding(25f);
            table2.setHorizontalAlignment(1);
            String oldver = NmsUtil.GetString("ncm.ReportPdfUtil.Version-") + " " + versionNo1;
            String newver = NmsUtil.GetString("ncm.ReportPdfUtil.Version-") + " " + versionNo2;
            PdfPCell t2c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Line"), smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4f);
            PdfPCell t2c2 = getPdfPCell(new Phrase(oldver, smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4f);
            PdfPCell t3c3 = getPdfPCell(new Phrase(newver, smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4f);
            t2c1.setHorizontalAlignment(1);
            t2c2.setHorizontalAlignment(1);
            t3c3.setHorizontalAlignment(1);
            table2.addCell(t2c1);
            table2.addCell(t2c2);
            table2.addCell(t3c3);
            String showData = null;
            for (int j = 0; j < showStatus.size(); j++) {
                showData = (String) showStatus.get(j);
                if (showData.length() > 2) {
                    String value1 = (String) firstDiff.elementAt(j);
                    Color c1Color = getBackgroundColor(value1);
                    String value2 = (String) secondDiff.elementAt(j);
                    Color c2Color = getBackgroundColor(value2);
                    String c1content = (String) file1Contents.elementAt(j);
                    String c2content = (String) file2Contents.elementAt(j);
                    String lineno = String.valueOf(j + 1);
                    PdfPCell t2cz = getPdfPCell(new Phrase(lineno, f1), white, innerBody, 0.5f, 3f);
                    PdfPCell t2cx = getPdfPCell(new Phrase(c1content, f0), c1Color, innerBody, 0.5f, 3f);
                    PdfPCell t2cy = getPdfPCell(new Phrase(c2content, f0), c2Color, innerBody, 0.5f, 3f);
                    table2.addCell(t2cz);
                    table2.addCell(t2cx);
                    table2.addCell(t2cy);
                }
            }
            document.add(table2);
            document.add(getDummyTable());
            document.add(getDummyTable());
        }
        document.add(getDummyTable());
        endPDFDoc(document, request);
    }

    public void getCustomReportsPdf(HttpServletRequest request, Document document) throws DocumentException, Exception {
        startPDFDoc(document, request, NmsUtil.GetString("ncm.vct.CustomReports"));
        Long reportId = request.getParameter("REPORTID") != null ? Long.valueOf(request.getParameter("REPORTID")) : -1l;
        if(reportId == -1l)
        {
        	String ErrorMsg = NmsUtil.GetString("Error in generating pdf");
            document.add(getBottomTable(ErrorMsg));
            endPDFDoc(document, request);
            return;
        }
        List reportDefinitionList = CustomReportUtil.getReportDefintions(reportId);
        if (reportDefinitionList == null || reportDefinitionList.isEmpty()) {
        	String ErrorMsg = NmsUtil.GetString("Error in generating pdf");
            document.add(getBottomTable(ErrorMsg));
            endPDFDoc(document, request);
            return;
        }
        Properties prop = (Properties) reportDefinitionList.get(0);
        logger.log(Level.ALL, "Custom Reports Pdf Properties--->"+prop);
        //Content of the report
        if(prop.get("reporttype") != null && prop.get("reporttype").equals("network_report"))
        {
            getCustomReportsNetworkPdf(request,document, prop);        	
        } else {
        	getCustomReportCompliancePdf(request,document, prop);
        }
        
    }

    private void getCustomReportCompliancePdf(HttpServletRequest request,
    		Document document, Properties prop) throws Exception {
        HashMap reportDetailsMap = getComplianceCustomReportInfoData(request, prop);
        
        // Result Filter String - Compliance
        String resultFilter = (String) prop.get("showonly");
        String filterCriVal = null;
        String ruleFilterDisplay = NmsUtil.GetString("jsp.commonstr.AllRules");
        if (resultFilter.equals("VIOLATED_RULES_ONLY")) {
            filterCriVal = "Violation";
            ruleFilterDisplay = NmsUtil.GetString("jsp.commonstr.ViolatedRulesOnly");
        } else if (resultFilter.equals("COMPLIANT_RULES_ONLY")) {
            filterCriVal = "Compliant";
            ruleFilterDisplay = NmsUtil.GetString("jsp.commonstr.CompliantRulesOnly");
        } else if (resultFilter.equals("ALL_RULES")) {
            filterCriVal = null;
            ruleFilterDisplay = NmsUtil.GetString("jsp.commonstr.AllRules");
        }
        reportDetailsMap.put("SELECTED_RULES_FILTER_VALUE", filterCriVal);
        reportDetailsMap.put("SELECTED_RULES_FILTER", ruleFilterDisplay);

        getComplianceCustomReportsDeviceInfoPdfPTable(document,reportDetailsMap);

        long[] ruleArr = (long[]) reportDetailsMap.get("RULES_ID_ARRAY");
        long[] resArr = (long[]) reportDetailsMap.get("RESOURCES_ID_ARRAY");
        HashMap resSummaryMap = new HashMap();
        CustomReportUtil.fillResRuleStatusTable(resArr, ruleArr, resSummaryMap);

        SelectQuery query = new SelectQueryImpl(new Table("NCMResource"));
        query.addJoin(new Join("NCMResource", "NCMResourceRuleStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        query.addJoin(new Join("NCMResourceRuleStatus", "NCMComplianceRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));
        query.addJoin(new Join("NCMComplianceRule", "NCMCompRuleCriteria", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));

        query.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
        query.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
        query.addSelectColumn(new Column("NCMResourceRuleStatus", "*"));
        query.addSelectColumn(new Column("NCMComplianceRule", "*"));
        query.addSelectColumn(new Column("NCMCompRuleCriteria", "*"));

        Criteria ruleCriteria = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleArr, 8);
        Criteria resCriteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resArr, 8);
        Criteria cri = resCriteria.and(ruleCriteria);
        cri = (filterCriVal != null) ? cri.and(new Criteria(new Column("NCMResourceRuleStatus", "STATUS"), filterCriVal, 0)) : cri;
        query.setCriteria(cri);

        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(APIUtil.getInstance().getLoginId());
        if (tagId != null) {
            query.addJoin(new Join("NCMComplianceRule", "NCMTagCompRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 1));
            query.setCriteria(query.getCriteria().and(new Criteria(new Column("NCMTagCompRule", "TAG_ID"), tagId, 0)));
        }

        SortColumn sortColumn = new SortColumn(new Column("NCMResourceRuleStatus", "STATUS"), false);
        query.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMResource", "RESOURCENAME"), true);
        query.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"), true);
        query.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMCompRuleCriteria", "SEQUENCE_NO"), true);
        query.addSortColumn(sortColumn);
        reportDetailsMap.put("QUERY", query);
        reportDetailsMap.put("COMP_RESULT_SUMMARY", resSummaryMap); 
        logger.log(Level.ALL, "Query to execute PDF Export of compliance custom reports..." + query);
        logger.log(Level.ALL, "Query to be executed fo compliancer customreport pdf  is"+RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().getSQLForSelect(query));
        insertCustomReportsDevicePdfPTable(document,reportDetailsMap);
        endPDFDoc(document, request);
	}

}
