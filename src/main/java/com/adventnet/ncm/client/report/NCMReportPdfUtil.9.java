package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
    
    public Color repborder = new Color(0x84ACD4);
    public Color ifHdrColor =  new Color(0xBBE3FD);
    public Color ifBorderColor = new Color(0x95C4D9);
    public Font ifHeaderFont = new Font(font, 10, Font.BOLD, new Color(0x1C1668));
    public Font ifFont = new Font(font, 9, Font.NORMAL, new Color(0x003CAA));
    
    /**
     * Builds one map per pending or approved request for the PDF table, keyed by the column names
     * the table writer expects. The request argument is not read.
     */
    private Vector getRequestExecutableData(HttpServletRequest request) {
        Vector tableData = new Vector();
        Connection conn = null;
        DataSet ds = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMApprovalRequest"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "REQUEST_ID"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "LOGIN_ID"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "REQUEST_TYPE"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "CREATED_TIME"));
            // Join type 2 is passed to keep request rows with no matching NCMApprovedRequests row;
            // for such rows the APPROVED_ID, APPROVED_TIME and APPROVAL_ANNOTATION values read
            // below can be null, and APPROVED_TIME then renders as "[NA]".
            sq.addJoin(new Join("NCMApprovalRequest", "NCMApprovedRequests", new String[]{"REQUEST_ID"}, new String[]{"REQUEST_ID"}, 2));
            sq.addSelectColumn(new Column("NCMApprovedRequests", "APP_REQUEST_ID"));
            // The approver's LOGIN_ID is aliased to APPROVED_ID so it does not clash with
            // NCMApprovalRequest.LOGIN_ID; the loop reads both by name, so renaming the alias
            // breaks the "ApprovedBy" lookup.
            sq.addSelectColumn(new Column("NCMApprovedRequests", "LOGIN_ID", "APPROVED_ID"));
            sq.addSelectColumn(new Column("NCMApprovedRequests", "APPROVAL_ANNOTATION"));
            sq.addSelectColumn(new Column("NCMApprovedRequests", "REQUEST_ID"));
            sq.addSelectColumn(new Column("NCMApprovedRequests", "APPROVED_TIME"));
            Long loginID = APIUtil.getInstance().getLoginId();
            // Operators and power users get an empty result before any query runs, so they never
            // see request data in this report.
            if ((NCMUserMgmtUtil.getInstance().isOperator(loginID)) || (NCMUserMgmtUtil.getInstance().isPowerUser(loginID))) {
                return new Vector();
            }
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(loginID);
            // Only a non-admin-server login whose downloads need approval is narrowed to its own
            // requests; every other remaining login sees all rows.
            if (!(isAdminServer) && (NCMUserMgmtUtil.getInstance().isDownloadNeedsApproval(loginID))) {
                Criteria cri1 = new Criteria(new Column("NCMApprovalRequest", "LOGIN_ID"), loginID, 0);
                sq.setCriteria(cri1);
            }
            
            //Getting Data
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                HashMap rowData = new HashMap();
                // These defaults only stand where the code below does not overwrite them; every
                // field except the two dates is reassigned from the row, so a null name or
                // annotation is stored as null rather than "[NA]".
                String opern = " ";
                String reqBy = " ";
                String reqOn = "[NA]";
                String approvedBy = "[NA]";
                String approvedOn = "[NA]";
                String comments = "[NA]";
                String requestType = (String) ds.getValue("REQUEST_TYPE");
                opern = DownloadRequestUtil.getInstance().getSourceValue(requestType);
                Long requestedLoginID = (Long)ds.getValue("LOGIN_ID");
                reqBy = NCMUserMgmtUtil.getInstance().getLoginName(requestedLoginID);
                Long approvedLoginID = (Long)ds.getValue("APPROVED_ID");
                approvedBy = NCMUserMgmtUtil.getInstance().getLoginName(approvedLoginID);
                Timestamp ts = (Timestamp) ds.getValue("CREATED_TIME");
                reqOn = (ts == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts.getTime()));
                Timestamp ts1 = (Timestamp) ds.getValue("APPROVED_TIME");
                approvedOn = (ts1 == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts1.getTime()));
                comments = (String) ds.getValue("APPROVAL_ANNOTATION");
                rowData.put("RequestedOperation", opern);
                rowData.put("RequestedBy", reqBy);
                rowData.put("RequestedOn", reqOn);
                rowData.put("ApprovedBy", approvedBy);
                rowData.put("ApprovedOn",approvedOn);
                rowData.put("Comments", comments);
                tableData.add(rowData);
            }
        } catch (Exception ex) {
            // Any failure returns whatever rows were collected before it, so the caller can get a
            // partial table rather than an exception.
            logger.log(Level.ALL, "Exception in getting Request Approved Data \n {0}", ex);
            return tableData;
        } 
        finally {
            // Closing runs on every exit path, including the early return for operators and power
            // users, while ds and conn are still null.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return tableData;
    }
    
    /**
     * Reads APPROVED entries from the audit table. User names are stored there as text, so no
     * login-id lookup is needed per row. The request argument is not read.
     */
    private Vector getRequestApprovedData(HttpServletRequest request) {
        Vector tableData = new Vector();
        try {
            
            SelectQuery sq = new SelectQueryImpl(new Table("NCMApprovalRequestAudit"));
            sq.addSelectColumn(new Column("NCMApprovalRequestAudit","*"));
            Criteria cri1 = new Criteria(new Column("NCMApprovalRequestAudit", "STATUS"), "APPROVED", 0);
            sq.setCriteria(cri1);
            Long loginID = APIUtil.getInstance().getLoginId();
            if ((NCMUserMgmtUtil.getInstance().isOperator(loginID)) || (NCMUserMgmtUtil.getInstance().isPowerUser(loginID))) {
                return new Vector();
            }
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(loginID);
            // The audit table filters on REQUESTED_USER by login name, not id, so a renamed user
            // would not match older audit rows.
            if (!(isAdminServer) && (NCMUserMgmtUtil.getInstance().isDownloadNeedsApproval(loginID))) {
                Criteria cri2 = new Criteria(new Column("NCMApprovalRequestAudit", "REQUESTED_USER"), NCMUserMgmtUtil.getInstance().getLoginName(loginID), 0);
                // The status criterion is combined with the user criterion here; setting cri2
                // alone would drop the APPROVED filter.
                sq.setCriteria(cri1.and(cri2));
            }
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMApprovalRequestAudit");
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    String opern = " ";
                    String reqBy = " ";
                    String reqOn = "[NA]";
                    String approvedBy = "[NA]";
                    String approvedOn = "[NA]";
                    String comments = "[NA]";
                    Row row = (Row) itr.next();
                    String requestType = (String) row.get("REQUEST_TYPE");
                    opern = DownloadRequestUtil.getInstance().getSourceValue(requestType);
                    reqBy = (String) row.get("REQUESTED_USER");
                    approvedBy = (String) row.get("APPROVED_USER");
                    Timestamp ts = (Timestamp) row.get("CREATED_TIME");
                    reqOn = (ts == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts.getTime()));
                    Timestamp ts1 = (Timestamp) row.get("APPROVED_TIME");
                    approvedOn = (ts1 == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts1.getTime()));
                    comments = (String) row.get("APPROVAL_ANNOTATION");
                    rowData.put("RequestedOperation", opern);
                    rowData.put("RequestedBy", reqBy);
                    rowData.put("RequestedOn", reqOn);
                    rowData.put("ApprovedBy", approvedBy);
                    rowData.put("ApprovedOn",approvedOn);
                    rowData.put("Comments", comments);
                    tableData.add(rowData);
                }
            }
        } catch (Exception ex) {
            // On failure the rows gathered so far are returned and the exception is only logged.
            logger.log(Level.ALL, "Exception in getting Request Approved Data \n {0}", ex);
        } 
        return tableData;
    }
    
    /**
     * Same as the approved query but for REJECTED entries; the rejecting user and time come from
     * the APPROVED_USER and APPROVED_TIME columns, since the audit table uses one pair of columns
     * for both outcomes.
     */
    private Vector getRequestRejectedData(HttpServletRequest request) {
        Vector tableData = new Vector();
        try {
            
            SelectQuery sq = new SelectQueryImpl(new Table("NCMApprovalRequestAudit"));
            sq.addSelectColumn(new Column("NCMApprovalRequestAudit","*"));
            Criteria cri1 = new Criteria(new Column("NCMApprovalRequestAudit", "STATUS"), "REJECTED", 0);
            sq.setCriteria(cri1);
            Long loginID = APIUtil.getInstance().getLoginId();
            if ((NCMUserMgmtUtil.getInstance().isOperator(loginID)) || (NCMUserMgmtUtil.getInstance().isPowerUser(loginID))) {
                return new Vector();
            }
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(loginID);
            if (!(isAdminServer) && (NCMUserMgmtUtil.getInstance().isDownloadNeedsApproval(loginID))) {
                Criteria cri2 = new Criteria(new Column("NCMApprovalRequestAudit", "REQUESTED_USER"), NCMUserMgmtUtil.getInstance().getLoginName(loginID), 0);
                // The REJECTED filter must be kept in the combined criterion, as in the approved
                // query.
                sq.setCriteria(cri1.and(cri2));
            }
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMApprovalRequestAudit");
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    String opern = " ";
                    String reqBy = " ";
                    String reqOn = "[NA]";
                    String rejectedBy = "[NA]";
                    String rejectedOn = "[NA]";
                    String comments = "[NA]";
                    Row row = (Row) itr.next();
                    String requestType = (String) row.get("REQUEST_TYPE");
                    opern = DownloadRequestUtil.getInstance().getSourceValue(requestType);
                    reqBy = (String) row.get("REQUESTED_USER");
                    rejectedBy = (String) row.get("APPROVED_USER");
                    Timestamp ts = (Timestamp) row.get("CREATED_TIME");
                    reqOn = (ts == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts.getTime()));
                    Timestamp ts1 = (Timestamp) row.get("APPROVED_TIME");
                    rejectedOn = (ts1 == null ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(ts1.getTime()));
                    comments = (String) row.get("APPROVAL_ANNOTATION");
                    rowData.put("RequestedOperation", opern);
                    rowData.put("RequestedBy", reqBy);
                    rowData.put("RequestedOn", reqOn);
                    // Keys differ from the approved rows ("RejectedBy", "RejectedOn"), so the
                    // table writer for this data must read these names.
                    rowData.put("RejectedBy", rejectedBy);
                    rowData.put("RejectedOn",rejectedOn);
                    rowData.put("Comments", comments);
                    tableData.add(rowData);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.ALL, "Exception in getting REquest Rejected Data \n {0}", ex);
        } 
        return tableData;
    }
    
   
    
    /**
     * Writes a five-column table of devices. Each row map must be keyed by the same localized
     * strings used for the headers, because values are looked up with NmsUtil.GetString of the
     * header keys; if the locale changes between building the maps and writing the table, every
     * cell comes out null.
     */
    private PdfPTable addEolNotAvailReportDetails(Vector tableData) throws BadElementException, Exception {
        PdfPTable eolNotAvailTable = getPdfPTable(5, 100, 0, 0, 1);
        // Relative widths; five equal parts give each column a fifth of the table width, and the
        // array length must match the column count of 5.
        int setW[] = {20, 20, 20,20,20};
        eolNotAvailTable.setWidths(setW);
        eolNotAvailTable.getDefaultCell().setBorderColor(repborder);
        // All header cells share the header background and border colours with a 0.5 border width
        // and 4.0 padding-style argument, matching the data cells below so the grid lines up.
        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Device_Type"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        eolNotAvailTable.addCell(hdrCell1);
        eolNotAvailTable.addCell(hdrCell2);
        eolNotAvailTable.addCell(hdrCell3);
        eolNotAvailTable.addCell(hdrCell4);
        eolNotAvailTable.addCell(hdrCell5);
        Iterator ifItr = tableData.iterator();
        while (ifItr.hasNext()) {
            HashMap rowData = (HashMap) ifItr.next();
            String resourceName = (String) rowData.get(NmsUtil.GetString("jsp.commonst.HostName"));
            String ip =  (String) rowData.get(NmsUtil.GetString("jsp.commonstr.IpAddress"));
            String deviceType = (String) rowData.get(NmsUtil.GetString("ncm.acd.Device_Type"));
            String series = (String) rowData.get(NmsUtil.GetString("ncm.acd.Series"));
            String model = (String) rowData.get(NmsUtil.GetString("ncm.acd.Model"));
            PdfPCell cell1 = getPdfPCell(new Phrase(resourceName, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell2 = getPdfPCell(new Phrase(ip, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell3 = getPdfPCell(new Phrase(deviceType, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            // Only the device-type column is set to wrap and re-aligned, as its values are the
            // ones expected to run long.
            cell3.setVerticalAlignment(5);
            cell3.setNoWrap(false);
            PdfPCell cell4 = getPdfPCell(new Phrase(series, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell5 = getPdfPCell(new Phrase(model, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            eolNotAvailTable.addCell(cell1);
            eolNotAvailTable.addCell(cell2);
            eolNotAvailTable.addCell(cell3);
            eolNotAvailTable.addCell(cell4);
            eolNotAvailTable.addCell(cell5);
        }
        return eolNotAvailTable;
    }
    
    /**
     * Writes the seven-column table, adding end-of-sale and end-of-support columns to the five
     * above; the same rule holds that row maps are keyed by the localized header strings.
     */
    private PdfPTable addEolReportDetails(Vector tableData) throws BadElementException, Exception {
        PdfPTable devEOLTable = getPdfPTable(7, 100, 0, 0, 1);
        // Seven relative widths summing to 100, so each number is a percentage of the table width,
        // e.g. 14 for the host name. The length must stay equal to the column count of 7.
        int setW[] = {14, 15, 15,13,13,15,15};
        devEOLTable.setWidths(setW);
        devEOLTable.getDefaultCell().setBorderColor(repborder);
        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Device_Type"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.EOSD"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        PdfPCell hdrCell7 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.EOSUD"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f,4.0f);
        devEOLTable.addCell(hdrCell1);
        devEOLTable.addCell(hdrCell2);
        devEOLTable.addCell(hdrCell3);
        devEOLTable.addCell(hdrCell4);
        devEOLTable.addCell(hdrCell5);
        devEOLTable.addCell(hdrCell6);
        devEOLTable.addCell(hdrCell7);
        Iterator ifItr = tableData.iterator();
        while (ifItr.hasNext()) {
            HashMap rowData = (HashMap) ifItr.next();
            String resourceName = (String) rowData.get(NmsUtil.GetString("jsp.commonst.HostName"));
            String ip =  (String) rowData.get(NmsUtil.GetString("jsp.commonstr.IpAddress"));
            String deviceType = (String) rowData.get(NmsUtil.GetString("ncm.acd.Device_Type"));
            String series = (String) rowData.get(NmsUtil.GetString("ncm.acd.Series"));
            String model = (String) rowData.get(NmsUtil.GetString("ncm.acd.Model"));
            String endofSale = (String) rowData.get(NmsUtil.GetString("ncm.report.EOSD"));
            String endOfSupport = (String) rowData.get(NmsUtil.GetString("ncm.report.EOSUD"));
            PdfPCell cell1 = getPdfPCell(new Phrase(resourceName, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell2 = getPdfPCell(new Phrase(ip, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell3 = getPdfPCell(new Phrase(deviceType, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            cell3.setVerticalAlignment(5);
            cell3.setNoWrap(false);
            PdfPCell cell4 = getPdfPCell(new Phrase(series, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell5 = getPdfPCell(new Phrase(model, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            // Dates arrive as strings already formatted by whoever built the map; nothing here
            // parses or checks them.
            PdfPCell cell6 = getPdfPCell(new Phrase(endofSale, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            PdfPCell cell7 = getPdfPCell(new Phrase(endOfSupport, ifFont), Color.WHITE, ifBorderColor, 0.5f,4.0f);
            devEOLTable.addCell(cell1);
            devEOLTable.addCell(cell2);
            devEOLTable.addCell(cell3);
            devEOLTable.addCell(cell4);
            devEOLTable.addCell(cell5);
            devEOLTable.addCell(cell6);
            devEOLTable.addCell(cell7);
        }
        return devEOLTable;
    }
    
    
    
}
