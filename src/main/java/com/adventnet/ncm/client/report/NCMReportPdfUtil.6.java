package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
    public Color repbg = new Color(0x84ACD4);
    public Color repborder = new Color(0x84ACD4);
    public Color ifHdrColor = new Color(0xBBE3FD);
    public Color ifBorderColor = new Color(0x95C4D9);

    public Font f1 = new Font(font, 10, Font.NORMAL, Color.BLACK);
    public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);
    public Font ifHeaderFont = new Font(font, 10, Font.BOLD, new Color(0x1C1668));
    public Font ifFont = new Font(font, 9, Font.NORMAL, new Color(0x3CAA));

    public String serverhome = System.getProperty("server.home");

    private Vector getDeviceMgmtData(HttpServletRequest request) {
        Vector tableData = new Vector();
        try {
            SelectQuery sq = RESTApiQueryUtil.getInstance().deviceStatusReportQuery();
            sq.addSelectColumn(new Column("NCMOperationStateHolder", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResourcesConfConflict", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMCredentialValidity", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME"));
            sq.addSelectColumn(new Column("NCMSyslogTrackingState", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResourcesProtocol", "*"));
            sq.addSelectColumn(new Column("NCMProtocolCombination", "*"));
            Criteria cri1 = getResourceCriteriaFromRequest(request);
            sq.setCriteria(cri1);
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMResource");
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    Row resourceRow = (Row) itr.next();
                    Long resId = (Long) resourceRow.get("RESOURCEID");
                    String resourceName = (String) resourceRow.get("RESOURCENAME");
                    String lastBackupAt = "[NA]";
                    boolean credential = false;
                    String sysloSt = "[NA]";
                    String protocol = "[NA]";
                    Row criRow = new Row("NCMOperationStateHolder");
                    criRow.set("RESOURCEID", resId);
                    if (dobj.getRow("NCMOperationStateHolder", criRow) != null) {
                        long lastBackup = (Long) dobj.getValue("NCMOperationStateHolder",
                                "LASTBACKUPOPERATIONTIME", criRow);
                        lastBackupAt = (lastBackup == -1)
                                ? "[NA]"
                                : NCMClientUtil.getInstance().getFormatedDateString(lastBackup);
                    }
                    criRow = new Row("NCMCredentialValidity");
                    criRow.set("RESOURCEID", resId);
                    if (dobj.getRow("NCMCredentialValidity", criRow) != null) {
                        Object credObj = dobj.getValue("NCMCredentialValidity", "VALIDITY", criRow);
                        credential = (credObj != null) ? (Boolean) credObj : false;
                    }
                    if (credential) {
                        criRow = new Row("NCMResourcesProtocol");
                        criRow.set("RESOURCEID", resId);
                        Row resProtRow = dobj.findRow(criRow);
                        if (resProtRow != null) {
                            Object protId = resProtRow.get("DEVICEPROTOCOLID");

                            Criteria crit = new Criteria(new Column("NCMProtocolCombination",
                                    "DEVICEPROTOCOLID"), protId, 0);
                            Object protObj = dobj.getValue("NCMProtocolCombination", "DISPLAYNAME",
                                    crit);
                            protocol = (protObj != null) ? (String) protObj : " ";
                        }
                    }
                    criRow = new Row("NCMSyslogTrackingState");
                    criRow.set("RESOURCEID", resId);
                    if (dobj.getRow("NCMSyslogTrackingState", criRow) != null) {
                        Object syslogStObj = dobj.getValue("NCMSyslogTrackingState", "STATE",
                                criRow);
                        sysloSt = (syslogStObj != null) ? (String) syslogStObj : "[NA]";
                    }
                    String ipAddress = (getIpAddress(dobj, resourceRow) != null)
                            ? getIpAddress(dobj, resourceRow)
                            : " ";
                    rowData.put("ResourceName", resourceName);
                    rowData.put("LastBackupAt", lastBackupAt);
                    rowData.put("CredentialStatus", credential);
                    rowData.put("SyslogStatus", sysloSt);
                    rowData.put("Ipaddress", ipAddress);
                    rowData.put("Protocol", protocol);
                    tableData.add(rowData);
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.ALL, "Eception in getting DeviceSTatus Data \n {0}", ex);
        }
        return tableData;
    }

    public void getScheduleDeviceAuditReport(HttpServletRequest request, Document document)
            throws BadElementException, Exception {
        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.DeviceAuditReport"));
        PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, false);
        document.add(infoTable);
        Vector tableData = getDeviceAuditData(request);
        PdfPTable devStatusTable = getPdfPTable(5, 100, 0, 0, 1);
        int setW[] = { 30, 23, 12, 20, 15 };
        devStatusTable.setWidths(setW);
        devStatusTable.getDefaultCell().setBorderColor(repborder);
        PdfPCell hdrCell1 = getPdfPCell(
                new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor,
                ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell2 = getPdfPCell(
                new Phrase(NmsUtil.GetString("ncm.acd.Operation_Performed"), ifHeaderFont),
                ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Invoked_By"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ExecutedOn"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Message"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);

        devStatusTable.addCell(hdrCell1);
        devStatusTable.addCell(hdrCell2);
        devStatusTable.addCell(hdrCell3);
        devStatusTable.addCell(hdrCell4);
        devStatusTable.addCell(hdrCell5);
        Iterator ifItr = tableData.iterator();
        while (ifItr.hasNext()) {
            HashMap rowData = (HashMap) ifItr.next();
            String resourceName = (String) rowData.get("ResourceName");
            String operationName = (String) rowData.get("OperationName");
            String invokedBy = (String) rowData.get("InvokedBy");
            String executedOn = (String) rowData.get("ExecutedOn");
            String message = (String) rowData.get("Message");
            String status = (String) rowData.get("OperationStaus");
            PdfPCell cell1 = getPdfPCell(new Phrase(resourceName, ifFont), Color.WHITE,
                    ifBorderColor, 0.5f, 4f);

            String imgName = "SUCCESS".equals(status) ? "icon_csh_success.gif"
                    : "icon_csh_failed.gif";
            Image ImgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/"
                    + imgName);
            ImgObj.scalePercent(70);
            Phrase imgPhrase = new Phrase(new Chunk(ImgObj, 0, 0));
            Phrase phrase = new Phrase(" " + operationName, ifFont);
            phrase.add(0, imgPhrase);
            PdfPCell cell2 = getPdfPCell(phrase, Color.WHITE, ifBorderColor, 0.5f, 4f);
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell2.setNoWrap(true);
            PdfPCell cell3 = getPdfPCell(new Phrase(invokedBy, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);

            PdfPCell cell4 = getPdfPCell(new Phrase(executedOn, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);
            PdfPCell cell5 = getPdfPCell(new Phrase(message, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);
            cell5.setHorizontalAlignment(5);
            devStatusTable.addCell(cell1);
            devStatusTable.addCell(cell2);
            devStatusTable.addCell(cell3);
            devStatusTable.addCell(cell4);
            devStatusTable.addCell(cell5);
        }
        document.add(devStatusTable);
        String nodatamessage = (tableData.size() == 0)
                ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable")
                : "";
        document.add(getBottomTable(nodatamessage));
        endPDFDoc(document, request);
    }

    private Vector getDeviceAuditData(HttpServletRequest request) {
        Vector tableData = new Vector();
        try {
            SelectQuery sq = RESTApiQueryUtil.getInstance().deviceAuditReportQuery();

            Criteria cri1 = getResourceCriteriaFromRequest(request);
            sq.setCriteria(cri1);
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMOperationAudit");
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    String resourceName = " ";
                    String operationName = " ";
                    String executedAt = "[NA]";
                    String status = "[NA]";
                    String invokedBy = "[NA]";
                    String message = "[NA]";
                    Row row = (Row) itr.next();
                    resourceName = (String) row.get("RESOURCENAME");
                    operationName = (String) row.get("OPERATIONNAME");
                    invokedBy = (String) row.get("INVOKEDBY");
                    Timestamp ts = (Timestamp) row.get("EXECUTEDON");
                    executedAt = (ts == null)
                            ? "[NA]"
                            : NCMClientUtil.getInstance().getFormatedDateString(ts.getTime());
                    message = (String) row.get("MESSAGE");
                    status = (String) row.get("OPERATIONSTATUS");
                    rowData.put("ResourceName", resourceName);
                    rowData.put("OperationName", operationName);
                    rowData.put("InvokedBy", invokedBy);
                    rowData.put("OperationStaus", status);
                    rowData.put("ExecutedOn", executedAt);
                    rowData.put("Message", message);
                    tableData.add(rowData);
                }
            }
        }
        catch (Exception ex) {
            logger.log(Level.ALL, "Exception in getting DeviceAudit Data \n {0}", ex);
        }
        return tableData;
    }

    private String getResourceNames(HashMap resMap) throws Exception {
        String toReturn = " ";

        if (resMap != null) {
            if (resMap.size() == 0) {
                return NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable");
            }
            else {
                int i = 0;
                for (Iterator it = resMap.keySet().iterator(); it.hasNext();) {
                    Long key = (Long) it.next();
                    if (i == 0) {
                        toReturn = (String) resMap.get(key);
                        i++;
                    }
                    else {
                        toReturn = toReturn + (",  " + (String) resMap.get(key));
                    }

                }
            }
        }

        return toReturn;
    }

    public void getPCIReviewReport(HttpServletRequest request, Document document) throws BadElementException,
            Exception {
        startPDFDoc(document, request, NmsUtil.GetString("ncm.vct.PCIReport"));
        Long loginId = null;
        HashMap resMap = null;
        String resourceNames = null;
        boolean isPCIReportNotify = request.getParameter("IS_PCI_REPORT_NOTIFY") != null ? Boolean
                .valueOf(request.getParameter("IS_PCI_REPORT_NOTIFY")) : Boolean.FALSE;
        if (!isPCIReportNotify) {
            if (request.getParameter("apiKey") == null) {
                loginId = (Long) request.getAttribute("CREATED_LOGIN_ID");
            } else {
                Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(
                        request.getParameter("apiKey"));
                loginId = Long.valueOf(userDetailsForKey.getProperty("USERID"));
            }
            if (loginId != null) {
                boolean isAdminRole = NCMUserMgmtUtil.getInstance().isAdminRoleUser(loginId);
                if (!isAdminRole) {
                    endPDFDoc(document, request);
                    return;
                }
            }

            resMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            resourceNames = getResourceNames(resMap);
        }
        else {
            resMap = new HashMap();
            String devList = request.getParameter("DEVICE_LIST") != null && !"".equals(request.getParameter("DEVICE_LIST")) ? request
                    .getParameter("DEVICE_LIST") : "";
            devList = devList.replaceAll("[\\[\\](){}]", "");
            String[] resIds = devList.split(",");
            ArrayList tList = new ArrayList();
            for (int i = 0; i < resIds.length; i++) {
                String resId = resIds[i];
                String resName = NCMClientUtil.getInstance().getResourceName(
                        Long.valueOf(resId.trim()));
                tList.add(resName);
                resMap.put(resIds[i], resName);
            }
            resourceNames = tList.toString();
            resourceNames = resourceNames.replaceAll("[\\[\\](){}]", "");
        }

        PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);
        PdfPCell headerCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"),
                flt), repbg, repborder, 0.5f);
        headerCell.setPadding(4);
        maintable.addCell(headerCell);
        PdfPTable detailsTable = getPdfPTable(2, 100, 0, 0, 0);
        int[] iw = { 20, 80 };
        detailsTable.setWidths(iw);
        PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ForDevice"), f1),
                Color.white, Color.white, 0.5f);
        dn_key.setVerticalAlignment(Element.ALIGN_TOP);
        PdfPCell dn_val = getPdfPCell(new Phrase(" : " + resourceNames, f1), Color.white, Color.white,
                0.5f);
        dn_val.setPaddingLeft(3);
        dn_key.setLeading(1, 1.2f);
        dn_val.setLeading(1, 1.2f);
        detailsTable.addCell(dn_key);
        detailsTable.addCell(dn_val);
        maintable.addCell(getPdfPCell(detailsTable, Color.white, repborder, 0.5f));
        document.add(maintable);
        document.add(getDummyTable());
        if (!NCMReportsQueryUtil.isChartDisabled()) {
            PdfPTable graphTable = getPCIReviewGraph(resMap);
            document.add(graphTable);
            document.add(getDummyTable());
        }
        PdfPTable pciTable = getPCIReviewTable(loginId, resMap);
        document.add(pciTable);
        document.add(getDummyTable());
        endPDFDoc(document, request);
    }

    private PdfPTable getPCIReviewTable(Long loginId, HashMap resMap) throws Exception {
        Vector tableData = getPCIReviewData(loginId, resMap);
        PdfPTable table = getPdfPTable(4, 100, 0, 0, 1);
        int setW[] = { 30, 25, 30, 15 };
        table.setWidths(setW);
        table.getDefaultCell().setBorderColor(repborder);
        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Hostname"), ifHeaderFont),
                ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.LastBackupDetails"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Review_Status"),
                ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);

        table.addCell(hdrCell1);
        table.addCell(hdrCell2);
        table.addCell(hdrCell3);
        table.addCell(hdrCell4);
        Iterator ifItr = tableData.iterator();
        while (ifItr.hasNext()) {
            HashMap rowData = (HashMap) ifItr.next();
            String resName = (String) rowData.get("ResourceName");
            String displayType = (String) rowData.get("DeviceType");
            String backupTime = (String) rowData.get("LastBackupAt");
            String reviewStatus = (String) rowData.get("ReviewStatus");

            if ("REVIEWED".equalsIgnoreCase(reviewStatus)) {
                reviewStatus = NmsUtil.GetString("jsp.commonstr.PCIReviewed");
            }
            else if ("PENDING".equalsIgnoreCase(reviewStatus)) {
                reviewStatus = NmsUtil.GetString("jsp.commonstr.PCIPending");
            }
            else {
                reviewStatus = NmsUtil.GetString("ncm.Util.GraphUtil.pciNotAssigned");
            }
            PdfPCell cell1 = getPdfPCell(new Phrase(resName, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);
            PdfPCell cell2 = getPdfPCell(new Phrase(displayType, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);
            cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell2.setNoWrap(true);
            PdfPCell cell3 = getPdfPCell(new Phrase(backupTime, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);

            PdfPCell cell4 = getPdfPCell(new Phrase(reviewStatus, ifFont), Color.WHITE, ifBorderColor,
                    0.5f, 4f);

            table.addCell(cell1);
            table.addCell(cell2);
            table.addCell(cell3);
            table.addCell(cell4);
        }

        return table;
    }

    private Vector getPCIReviewData(Long loginId, HashMap resMap) throws Exception {

        Vector tableData = new Vector();
        SelectQuery sq = RESTApiQueryUtil.getInstance().getBackupDetailsQuery();

        HashMap map = null;
        if (loginId != null) {
            map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        }
        else {
            map = resMap;
        }
        Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"), map.keySet().toArray(),
                8);

        sq.addSelectColumn(new Column("NCMPCIReviewStateHolder", "REVIEW_STATE"));
        sq.addJoin(new Join("NCMResource", "NCMPCIReviewStateHolder", new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, 2));

        String[] tdata = { "Backup", "None" };
        Criteria cri1 = new Criteria(new Column("NCMClientOperationStatus", "OPERATIONTYPE"), tdata,
                8);
        sq.setCriteria(cri.and(cri1));

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        String resourceName = " ";
        String deviceType = " ";
        String lastBackup = " ";
        String reviewStatus = " ";
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                HashMap rowData = new HashMap();
                resourceName = (String) ds.getValue("RESOURCENAME");
                deviceType = (String) ds.getValue("DISPLAYTYPE");
                reviewStatus = (String) ds.getValue("REVIEW_STATE");
                Timestamp ts = (Timestamp) ds.getValue("TIMESTAMP");
                lastBackup = (ts == null)
                        ? "[NA]"
                        : NCMClientUtil.getInstance().getFormatedDateString(ts.getTime());
                rowData.put("ResourceName", resourceName);
                rowData.put("DeviceType", deviceType);
                rowData.put("LastBackupAt", lastBackup);
                rowData.put("ReviewStatus", reviewStatus);
                tableData.add(rowData);
            }
        }
        catch (Exception e) {
            logger.log(Level.ALL, "Exception in getting PCI Data for PDF" + e);
            return tableData;
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return tableData;
    }
}
