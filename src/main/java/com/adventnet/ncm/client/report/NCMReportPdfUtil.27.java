package com.adventnet.ncm.client.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.client.compliance.ComplianceClientUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMReportPdfUtil
{
    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color white = new Color(0xFF, 0xFF, 0xFF);//FFFFFF
    public Color repborderl = new Color(0x468ED5);
    public Color innerTableHeader = new Color(0x84ACD4);
    public Color innerBody = new Color(0xCAD3DC);
    

    public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
    public Font f1 = new Font(font, 10, Font.NORMAL, Color.BLACK);
    public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);

    public String serverhome = System.getProperty("server.home");
    public Font violationRedFontF1 = new Font(font, 10, Font.BOLD, violationRed);
    public Font compliantGreenFontF1 = new Font(font, 10, Font.BOLD, compliantGreen);

    public void getDeviceComplianceReportPDF(HttpServletRequest request, Document documet) throws Exception
    {
        startPDFDoc(documet, request, NmsUtil.GetString("jsp.compliance.PolicyComplianceReport.ComplianceReport"));

        String resId = request.getParameter("DEVICE_ID");
        request.setAttribute("RESOURCEID", resId);
        Long resourceId = new Long(resId);
        String hostName = NCMClientUtil.getInstance().getResourceName(resourceId);
        String repCrit = request.getParameter("REP_CRI");
        PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);
        maintable.getDefaultCell().setPadding(4f);
        maintable.setWidthPercentage(100);
        PdfPCell mainTableCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), innerTableHeader, innerBody, 0.5f);
        mainTableCell.setPadding(4f);
        maintable.addCell(mainTableCell);

        DataObject dObj = getComplianceDataForResource(resourceId);
        if (dObj.isEmpty())
        {
            PdfPCell dataNotAvaCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceDataNotAvailableForHost") + " : " + hostName, f1), innerBody, repborderl, 0, 4f);
            maintable.addCell(dataNotAvaCell);
            maintable.addCell(getDummyTable());
            documet.add(maintable);
        }
        else
        {
            //Set the device's compliance counts per severity in the request
            setDeviceCompCountinReq(request);
            PdfPTable table = getPdfPTable(4, 100, 0, 0, 0);
            int iw[] =
            { 20, 35, 15, 30 };
            table.setWidths(iw);
            Row resCompStatus = dObj.getFirstRow("NCMResourceCompStatus");
            String deviceComplianceStatus = (String) resCompStatus.get("COMPLIANCE_STATUS");
            Timestamp tstamp = (Timestamp) resCompStatus.get("LAST_CHECKED_TIME");
            String lastCheckTime = NCMClientUtil.getInstance().getFormatedDateString(tstamp.getTime());

            int critical = (Integer) request.getAttribute("CRITICAL_VIO_COUNT");
            int major = (Integer) request.getAttribute("MAJOR_VIO_COUNT");
            int warning = (Integer) request.getAttribute("WARN_VIO_COUNT");
            int compliant = (Integer) request.getAttribute("COMPLIANT_COUNT");
            String criticalCount = critical + "";
            String majorCount = major + "";
            String warningCount = warning + "";

            String vioCount = NmsUtil.GetString("jsp.commonstr.Critical") + "- " + criticalCount + " " + NmsUtil.GetString("jsp.commonstr.Major") + "- " + majorCount + " " + NmsUtil.GetString("jsp.commonstr.Warning") + "- " + warningCount;

            Phrase hostNamePhrase = new Phrase(": " + hostName, f1);
            Image imgObj = null;
            Chunk chunk = null;

            PdfPCell hostNameCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.HostName"), f1), white, white, 0.5f);
            hostNameCell.setVerticalAlignment(Element.ALIGN_TOP);
            hostNameCell.setPaddingRight(0f);
            PdfPCell hostNameVal = getPdfPCell(hostNamePhrase, white, white, 0.5f);
            hostNameVal.setPaddingLeft(0f);

            String imageName = "compliant_ico.gif";
            Font statusFont = compliantGreenFontF1;
            if (deviceComplianceStatus.equals("Violation"))
            {
                statusFont = violationRedFontF1;
                imageName = "violation_ico.gif";
            }
            imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/" + imageName);
            imgObj.scalePercent(70);
            Phrase statusPh = new Phrase(" " + deviceComplianceStatus, statusFont);
            chunk = new Chunk(imgObj, 0, 0);
            statusPh.add(0, chunk);
            statusPh.add(0, new Chunk(": ", f0));

            PdfPCell compStatusCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ComplianceStatus"), f1), white, white, 0.5f);
            compStatusCell.setVerticalAlignment(Element.ALIGN_TOP);
            compStatusCell.setPaddingRight(0f);
            PdfPCell compStatusVal = getPdfPCell(statusPh, white, white, 0.5f);
            compStatusVal.setPaddingLeft(0f);

            PdfPCell lastCheckAtCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.LastCheckRunAt"), f1), white, white, 0.5f);
            lastCheckAtCell.setPaddingRight(0f);
            PdfPCell lastCheckAtVal = getPdfPCell(new Phrase(": " + lastCheckTime, f1), white, white, 0.5f);
            lastCheckAtVal.setPaddingLeft(0f);

            PdfPCell repCritAtCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportCriteria"), f1), white, white, 0.5f);
            repCritAtCell.setPaddingRight(0f);
            PdfPCell repCheckAtVal = getPdfPCell(new Phrase(": " + getReportingOptions(repCrit, true), f1), white, white, 0.5f);
            repCheckAtVal.setPaddingLeft(0f);

            table.addCell(hostNameCell);
            table.addCell(hostNameVal);
            table.addCell(compStatusCell);
            table.addCell(compStatusVal);
            table.addCell(lastCheckAtCell);
            table.addCell(lastCheckAtVal);
            table.addCell(repCritAtCell);
            table.addCell(repCheckAtVal);
            maintable.addCell(getPdfPCell(table, white, innerBody, 0.5F));

            maintable.addCell(getDummyTable());
            documet.add(maintable);
            documet.add(getHeaderTable(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceDetails")));
            //get the policy data of the device for the compliance details
            DataObject policyDObj = com.adventnet.ncm.client.compliance.ComplianceClientUtil.getInstance().getDataForDeviceComplianceReportPdf(resourceId);
            ArrayList tableList = new ArrayList();
            tableList.add("NCMResourcePolicyMap");
            tableList.add("NCMResourceRGroupMap");
            tableList.add("NCMResourceRuleMap");
            tableList.add("NCMCompRuleGroup");
            tableList.add("NCMComplianceRule");

            addDevicePolicyDetails(policyDObj, tableList, documet, 100, 98, repCrit);
        }
        endPDFDoc(documet, request);
    }

    public Object getComplianceGraphDataSet(int critical, int major, int warning, int compliant) throws Exception
    {
        //check if there is no data return the paragraph object else table.
        if (critical > 0 || major > 0 || warning > 0 || compliant > 0)
        {
            JSONObject dataJsonObj = new JSONObject();
            JSONArray dataJsonArr = new JSONArray();
            JSONArray jsonArr = new JSONArray();
            JSONObject criticalJsonObj = new JSONObject();
            criticalJsonObj.put("value", critical);
            criticalJsonObj.put("label", "Violations - Critical");
            criticalJsonObj.put("color", new Color(0xC10405));
            JSONObject majorJsonObj = new JSONObject();
            majorJsonObj.put("value", major);
            majorJsonObj.put("label", "Violations - Major");
            majorJsonObj.put("color", new Color(0xF97302));
            JSONObject warningJsonObj = new JSONObject();
            warningJsonObj.put("value", warning);
            warningJsonObj.put("label", "Violations - Warning");
            warningJsonObj.put("color", new Color(0xFFE600));
            JSONObject compliantJsonObj = new JSONObject();
            compliantJsonObj.put("value", compliant);
            compliantJsonObj.put("label", "Compliant");
            compliantJsonObj.put("color", new Color(0x509902));
            jsonArr.put(criticalJsonObj);
            jsonArr.put(majorJsonObj);
            jsonArr.put(warningJsonObj);
            jsonArr.put(compliantJsonObj);
            dataJsonObj.put("data", jsonArr);
            dataJsonArr.put(dataJsonObj);
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setPadding(4f);
            table.setWidthPercentage(100);
            PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ComplianceSnapshot"), flt), innerTableHeader, innerBody, 0.5f, 4);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
           
            BufferedImage image = createStackedBarChartImage(dataJsonArr, 370, 180);
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", baos);
            Image imgObj = Image.getInstance(baos.toByteArray());

            imgObj.scalePercent(70);
            cell = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), white, innerBody, 0.5f, 4);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
            cell.setPaddingBottom(0f);
            table.addCell(cell);
            imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/compliant_bottom.gif");
            imgObj.scalePercent(70);
            cell = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), white, innerBody, 0.5f, 4);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
            cell.setPaddingTop(0f);
            table.addCell(cell);
            return table;
        }
        return new Paragraph(NmsUtil.GetString("jsp.commonstr.ComplianceData"));
    }

    public void setDeviceCompCountinReq(HttpServletRequest request) throws DataAccessException
    {
        String resourceId = request.getParameter("DEVICE_ID");
        logger.finest("setDeviceCompCountSummaryInReq, resourceId : " + resourceId);
        int criticalCount = 0;
        int majorCount = 0;
        int warnCount = 0;
        int compliantCount = 0;

        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
        Column col = new Column("NCMResourcePolicyMap", "*");
        sq.addSelectColumn(col);

        Criteria criteria = new Criteria(new Column("NCMResourcePolicyMap", "RESOURCEID"), new Long(resourceId), 0);
        sq.setCriteria(criteria);

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj = persistence.get(sq);

        Iterator itr = dObj.getRows("NCMResourcePolicyMap");
        Row resPolicyRow = null;
        while (itr.hasNext())
        {
            resPolicyRow = (Row) itr.next();
            criticalCount = criticalCount + ((Integer) resPolicyRow.get("CRITICAL_COUNT"));
            majorCount = majorCount + ((Integer) resPolicyRow.get("MAJOR_COUNT"));
            warnCount = warnCount + ((Integer) resPolicyRow.get("WARNING_COUNT"));
            compliantCount = compliantCount + ((Integer) resPolicyRow.get("SUCCESS_COUNT"));
        }

        logger.finest("Critical : " + criticalCount + " Major : " + majorCount + " Warning : " + warnCount + " Compliant : " + compliantCount);

        request.setAttribute("CRITICAL_VIO_COUNT", criticalCount);
        request.setAttribute("MAJOR_VIO_COUNT", majorCount);
        request.setAttribute("WARN_VIO_COUNT", warnCount);
        request.setAttribute("COMPLIANT_COUNT", compliantCount);
    }

    public DataObject getComplianceDataForResource(Long resourceId) throws DataAccessException
    {
        //Get the compliance status of the device and join with policy table to get policy details
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceCompStatus"));
        Column col = new Column("NCMResourceCompStatus", "*");
        sq.addSelectColumn(col);
        col = new Column("NCMCompliancePolicy", "COMPPOLICY_ID");
        sq.addSelectColumn(col);
        col = new Column("NCMCompliancePolicy", "COMPPOLICY_NAME");
        sq.addSelectColumn(col);
        

        Join join = new Join("NCMResourceCompStatus", "NCMResourcePolicyMap", new String[]
        { "RESOURCEID" }, new String[]
        { "RESOURCEID" }, 2);
        sq.addJoin(join);
        join = new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[]
        { "COMPPOLICY_ID" }, new String[]
        { "COMPPOLICY_ID" }, 2);
        sq.addJoin(join);

        Criteria criteria = new Criteria(new Column("NCMResourceCompStatus", "RESOURCEID"), resourceId, 0);
        sq.setCriteria(criteria);

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj = persistence.get(sq);

        return dObj;
    }

    public Object getDeviceComplianceReportGraph(Document document, HttpServletRequest request) throws Exception
    {
        int critical = 0;
        int major = 0;
        int warning = 0;
        int compliant = 0;
        // fetch the counts for the device when they are not yet in the request

        Integer criCount = (Integer) request.getAttribute("CRITICAL_VIO_COUNT");
        if (criCount == null)
        {
            com.adventnet.ncm.client.compliance.ComplianceClientUtil.getInstance().setDeviceCompCountSummaryInReq(request);
        }
        criCount = (Integer) request.getAttribute("CRITICAL_VIO_COUNT");
        critical = criCount.intValue();
        major = (Integer) request.getAttribute("MAJOR_VIO_COUNT");
        warning = (Integer) request.getAttribute("WARN_VIO_COUNT");
        compliant = (Integer) request.getAttribute("COMPLIANT_COUNT");

        //check if there is no data return the paragraph object
        if (critical > 0 || major > 0 || warning > 0 || compliant > 0)
        {
            JSONObject dataJsonObj = new JSONObject();
            JSONArray dataJsonArr = new JSONArray();
            JSONArray jsonArr = new JSONArray();
            JSONObject criticalJsonObj = new JSONObject();
            criticalJsonObj.put("value", critical);
            criticalJsonObj.put("label", "Violations - Critical");
            criticalJsonObj.put("color", new Color(0xC10405));
            JSONObject majorJsonObj = new JSONObject();
            majorJsonObj.put("value", major);
            majorJsonObj.put("label", "Violations - Major");
            majorJsonObj.put("color", new Color(0xF97302));
            JSONObject warningJsonObj = new JSONObject();
            warningJsonObj.put("value", warning);
            warningJsonObj.put("label", "Violations - Warning");
            warningJsonObj.put("color", new Color(0xFFE600));
            JSONObject compliantJsonObj = new JSONObject();
            compliantJsonObj.put("value", compliant);
            compliantJsonObj.put("label", "Compliant");
            compliantJsonObj.put("color", new Color(0x509902));
            jsonArr.put(criticalJsonObj);
            jsonArr.put(majorJsonObj);
            jsonArr.put(warningJsonObj);
            jsonArr.put(compliantJsonObj);
            dataJsonObj.put("data", jsonArr);
            dataJsonArr.put(dataJsonObj);
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setPadding(4f);
            table.setWidthPercentage(100);
            PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ComplianceSnapshot"), flt), innerTableHeader, innerBody, 0.5f, 4);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cell);
            
            BufferedImage image = createStackedBarChartImage(dataJsonArr, 370, 180);
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", baos);
            Image imgObj = Image.getInstance(baos.toByteArray());
            imgObj.scalePercent(70);
            cell = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), white, innerBody, 0.5f, 4);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
            cell.setPaddingBottom(0f);
            table.addCell(cell);
            imgObj = Image.getInstance(serverhome + "/webapps/netflow/images/compliant_bottom.gif");
            imgObj.scalePercent(70);
            cell = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), white, innerBody, 0.5f, 4);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_TOP);
            cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT | Rectangle.RIGHT);
            cell.setPaddingTop(0f);
            table.addCell(cell);
            return table;
        }
        return new Paragraph(NmsUtil.GetString("jsp.commonstr.ComplianceData"));
    }
    public Long getNipperReportsforDevices(HttpServletRequest request, String reportType) throws Exception
    {
      
        List deviceList = getDeviceListforNipperReport(request);
       
        String reportDirectory = request.getParameter("REPORT_DIRECTORY");
        String reportURL = request.getParameter("REPORT_URL");
        NCMUserMgmtUtil userMgmgUtil = NCMUserMgmtUtil.getInstance();
        Long loginID = Long.valueOf(request.getParameter("CREATED_LOGIN_ID"));
        String loginName = userMgmgUtil.getLoginName(loginID);
        Map map = generateNipperReportforDeviceList(deviceList, reportType, reportDirectory, reportURL, loginID);

        Persistence persistenceNT = NCMLookupUtil.getInstance().getNewTxnPersistence();
        DataObject dObj = addNipperBulkExecutionData(deviceList, loginName, reportURL, (HashMap) map);
        dObj = persistenceNT.add(dObj);
        Long nipperBulkExecutionId = (Long) dObj.getFirstValue("NCMNipperBulkExecution", "EXECUTION_ID");

        return nipperBulkExecutionId;

    }
    public List getDeviceListforNipperReport(HttpServletRequest request) throws Exception
    {
       List resourceIdList = null;
        
        if(request.getParameter("DEVICE_ID") == null)
        {
            
            if(request.getParameter("QUERY_ID") != null)
            {
                resourceIdList = this.getDeviceListForReport(request);
            }
            else
            {
                String dgIdStr = (request.getParameter("DEVICE_GROUP_ID") != null && ! "".equals(request.getParameter("DEVICE_GROUP_ID")))?request.getParameter("DEVICE_GROUP_ID"):request.getParameter("DG_ID");
                
                Long dg_Id = Long.valueOf(dgIdStr);
                Long loginID = this.getLoginId(request);
                resourceIdList = this.getDeviceListForDGReport(loginID, dg_Id);
            }
        }
        else
        {
            resourceIdList = new ArrayList();
            
            resourceIdList.add(Long.valueOf(request.getParameter("DEVICE_ID")));
        }
       
        return resourceIdList;
    }
}
