package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

/**
 * Renders the configuration upload request report as PDF tables: pending, executable, approved and
 * rejected requests, in that order, each followed by a spacer and a bottom table.
 */
public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
    /**
     * This is the default cell border colour set on each table. It differs from ifBorderColor,
     * which is the colour passed for header and data cells.
     */
    public Color repborder = new Color(0X84ACD4);
    /**
     * This font is used for data cells: size 9, style 0.
     */
    public Font ifFont = new Font(font, 9F, 0, new Color(0X3CAA));
    /**
     * Each section adds its header table before the data table and its bottom table after, so
     * reordering these calls changes the layout of the page. The document is opened by startPDFDoc
     * before any table is added and finished by endPDFDoc after the last one.
     */
    public void getUploadRequestReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        startPDFDoc(document, request, NmsUtil.GetString("ncm.vct.Configuration_Upload_Request_Report"));
        
        Vector tableData;
        PdfPTable infoTable;
        HashMap hm;
        String opern ;
        String reqBy ;
        String reqOn ;
        PdfPTable pendingTable;
        PdfPCell cell1;
        PdfPCell cell2;
        PdfPCell cell3;
        String nodatamessage;
        
             //Approval Pending Request
             infoTable = getHeaderTable(NmsUtil.GetString("jsp.report.ReportConstruction.PendingRequest"));
             document.add(infoTable);
              
             tableData = getRequestPendingData(request);
             // This is a three-column table. The widths 30, 30 and 40 are relative weights that
             // together fill the full table width.
             pendingTable = getPdfPTable(3, 100, 0, 0, 1);
             int[] setW = {30, 30, 40};
             pendingTable.setWidths(setW);
             // The default cell border colour only applies to cells added without their own
             // settings. The cells built by getPdfPCell pass ifBorderColor explicitly.
             pendingTable.getDefaultCell().setBorderColor(repborder);
             PdfPCell hdrCell1 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_Operation")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
             PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Requested_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
             PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Requested_On"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
             
             pendingTable.addCell(hdrCell1);
             pendingTable.addCell(hdrCell2);
             pendingTable.addCell(hdrCell3);
             
             // Each map supplies the RequestedOperation, RequestedBy and RequestedOn keys filled
             // by getRequestPendingData. Cells are added three per row, matching the column count.
             for(Iterator ifItr = tableData.iterator(); ifItr.hasNext();){
                hm = (HashMap)ifItr.next();
                opern = (String) hm.get("RequestedOperation");
                reqBy = (String) hm.get("RequestedBy");
                reqOn = (String) hm.get("RequestedOn");
                
                cell1 = getPdfPCell(new Phrase(opern,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell2 = getPdfPCell(new Phrase(reqBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                // With no wrap, a long requester name stays on one line in its column.
                cell2.setNoWrap(true);
                cell3 = getPdfPCell(new Phrase(reqOn,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                
                pendingTable.addCell(cell1);
                pendingTable.addCell(cell2);
                pendingTable.addCell(cell3);
                
            }
            document.add(pendingTable);
            document.add(getDummyTable());
            // The message is empty when rows exist, so the bottom table prints text only when the
            // section has no data.
            nodatamessage = (tableData.size() == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage)); 
            
            
            
            
            //Executable Request
            
            infoTable = getHeaderTable(NmsUtil.GetString("jsp.report.ReportConstruction.ExecutableRequest"));
            document.add(infoTable);
             
            Vector tableData3 = getRequestExecutableData(request);
            // The executable, approved and rejected tables each have six columns. Their widths 19,
            // 15, 15, 18, 18 and 15 add up to 100.
            PdfPTable executableTable = getPdfPTable(6, 100, 0, 0, 1);
            int[] setW3 = {19,15,15,18,18,15};
            executableTable.setWidths(setW3);
            executableTable.getDefaultCell().setBorderColor(repborder);
            hdrCell1 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_Operation")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Requested_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Approved_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Approved_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Comments"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            // Header cells must be added in the same order as the data cells below, or the columns
            // will not line up.
            executableTable.addCell(hdrCell1);
            executableTable.addCell(hdrCell2);
            executableTable.addCell(hdrCell3);
            executableTable.addCell(hdrCell4);
            executableTable.addCell(hdrCell5);
            executableTable.addCell(hdrCell6);
            String approvedBy;
            String approvedOn;
            String comments;
            // The map keys read here must match the keys written by getRequestExecutableData. A
            // missing key yields null text in the cell.
            for(Iterator ifItr = tableData3.iterator(); ifItr.hasNext();){
                hm = (HashMap)ifItr.next();
                opern = (String) hm.get("RequestedOperation");
                reqBy = (String) hm.get("RequestedBy");
                reqOn = (String) hm.get("RequestedOn");
                approvedBy = (String) hm.get("ApprovedBy");
                approvedOn = (String) hm.get("ApprovedOn");
                comments = (String) hm.get("Comments");
                
                cell1 = getPdfPCell(new Phrase(opern,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell2 = getPdfPCell(new Phrase(reqBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell3 = getPdfPCell(new Phrase(approvedBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell4 = getPdfPCell(new Phrase(reqOn ,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell5 = getPdfPCell(new Phrase(approvedOn,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell6 = getPdfPCell(new Phrase(comments,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                
                // Six cells are added per map, which fills exactly one row of the six-column
                // table.
                executableTable.addCell(cell1);
                executableTable.addCell(cell2);
                executableTable.addCell(cell3);
                executableTable.addCell(cell4);
                executableTable.addCell(cell5);
                executableTable.addCell(cell6);
            }
            document.add(executableTable);
            document.add(getDummyTable());
            nodatamessage = (tableData3.size() == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));
            
            
            
            
            //Approved Request
            infoTable = getHeaderTable(NmsUtil.GetString("jsp.report.ReportConstruction.ApprovedRequest"));
            document.add(infoTable);
            
            Vector tableData1 = getRequestApprovedData(request);
            PdfPTable approvedTable = getPdfPTable(6, 100, 0, 0, 1);
            int[] setW1 = {19,15,15,18,18,15};
            approvedTable.setWidths(setW1);
            approvedTable.getDefaultCell().setBorderColor(repborder);
            hdrCell1 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_Operation")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Requested_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Approved_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell4 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell5 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Approved_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Comments"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            approvedTable.addCell(hdrCell1);
            approvedTable.addCell(hdrCell2);
            approvedTable.addCell(hdrCell3);
            approvedTable.addCell(hdrCell4);
            approvedTable.addCell(hdrCell5);
            approvedTable.addCell(hdrCell6);
            
            // This loop uses the same key names as the executable section, with the data taken
            // from getRequestApprovedData.
            for(Iterator ifItr = tableData1.iterator(); ifItr.hasNext();){
                hm = (HashMap)ifItr.next();
                opern = (String) hm.get("RequestedOperation");
                reqBy = (String) hm.get("RequestedBy");
                reqOn = (String) hm.get("RequestedOn");
                approvedBy = (String) hm.get("ApprovedBy");
                approvedOn = (String) hm.get("ApprovedOn");
                comments = (String) hm.get("Comments");
                
                cell1 = getPdfPCell(new Phrase(opern,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell2 = getPdfPCell(new Phrase(reqBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell3 = getPdfPCell(new Phrase(approvedBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell4 = getPdfPCell(new Phrase(reqOn ,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell5 = getPdfPCell(new Phrase(approvedOn,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell6 = getPdfPCell(new Phrase(comments,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                
                approvedTable.addCell(cell1);
                approvedTable.addCell(cell2);
                approvedTable.addCell(cell3);
                approvedTable.addCell(cell4);
                approvedTable.addCell(cell5);
                approvedTable.addCell(cell6);
            }
            document.add(approvedTable);
            document.add(getDummyTable());
            nodatamessage = (tableData1.size() == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));
            
            
            
            //Rejected Requests
            
            infoTable = getHeaderTable(NmsUtil.GetString("ncm.vct.Rejected_Requests"));
            document.add(infoTable);
             
            // The rejected section reads RejectedBy and RejectedOn in place of the approval
            // columns, and its headers are changed to match.
            Vector tableData2 = getRequestRejectedData(request);
            PdfPTable rejectedTable = getPdfPTable(6, 100, 0, 0, 1);
            int[] setW2 = {19,15,15,18,18,15};
            rejectedTable.setWidths(setW2);
            rejectedTable.getDefaultCell().setBorderColor(repborder);
            hdrCell1 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_Operation")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Requested_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Rejected_By"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell4 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Requested_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell5 = getPdfPCell(new Phrase((NmsUtil.GetString("ncm.acd.Rejected_On")), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Comments"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            rejectedTable.addCell(hdrCell1);
            rejectedTable.addCell(hdrCell2);
            rejectedTable.addCell(hdrCell3);
            rejectedTable.addCell(hdrCell4);
            rejectedTable.addCell(hdrCell5);
            rejectedTable.addCell(hdrCell6);
            String rejectedBy;
            String rejectedOn;
            // The keys read here must match those written by getRequestRejectedData.
            for(Iterator ifItr = tableData2.iterator(); ifItr.hasNext();){
                hm = (HashMap)ifItr.next();
                opern = (String) hm.get("RequestedOperation");
                reqBy = (String) hm.get("RequestedBy");
                reqOn = (String) hm.get("RequestedOn");
                rejectedBy = (String) hm.get("RejectedBy");
                rejectedOn = (String) hm.get("RejectedOn");
                comments = (String) hm.get("Comments");
                
                cell1 = getPdfPCell(new Phrase(opern,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell2 = getPdfPCell(new Phrase(reqBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                cell3 = getPdfPCell(new Phrase(rejectedBy,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell4 = getPdfPCell(new Phrase(reqOn ,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell5 = getPdfPCell(new Phrase(rejectedOn,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                PdfPCell cell6 = getPdfPCell(new Phrase(comments,ifFont),Color.WHITE, ifBorderColor,0.5f,4f);
                
                // These calls fill one six-column row per rejected request.
                rejectedTable.addCell(cell1);
                rejectedTable.addCell(cell2);
                rejectedTable.addCell(cell3);
                rejectedTable.addCell(cell4);
                rejectedTable.addCell(cell5);
                rejectedTable.addCell(cell6);
            }
            document.add(rejectedTable);
            document.add(getDummyTable());
            nodatamessage = (tableData2.size() == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));
                     
        endPDFDoc(document, request);
    }
    
    private Vector getRequestPendingData(HttpServletRequest request) {
        Vector tableData = new Vector();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMApprovalRequest"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "REQUEST_ID"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "REQUEST_TYPE"));
            sq.addSelectColumn(new Column("NCMApprovalRequest", "CREATED_TIME"));
	    sq.addSelectColumn(new Column("NCMApprovalRequest", "LOGIN_ID"));
	    // The inner join drops any request whose LOGIN_ID has no AaaLogin row, so such requests
	    // never reach the loop below.
	    Join join1 = new Join("NCMApprovalRequest","AaaLogin", new String[] {"LOGIN_ID"}, new String[] {"LOGIN_ID"}, Join.INNER_JOIN);
            sq.addJoin(join1);
            sq.addSelectColumn(new Column("AaaLogin","LOGIN_ID"));
            sq.addSelectColumn(new Column("AaaLogin","NAME"));
            sq.addJoin(new Join("NCMApprovalRequest", "NCMApprovedRequests",
                    new String[]{"REQUEST_ID"}, new String[]{"REQUEST_ID"}, Join.LEFT_JOIN));
            // Rows with a null REQUEST_ID on the left-joined NCMApprovedRequests table have no
            // approval record, and this is what makes a request count as pending here.
            Criteria cri2 = new Criteria(new Column("NCMApprovedRequests", "REQUEST_ID"), null, QueryConstants.EQUAL);
            sq.setCriteria(cri2);
	    /*If user is not part of admin server and download approval is needed and non operator then fetch only user specific 
	    * requests*/
            Long loginID = APIUtil.getInstance().getLoginId();
	    // Operators and power users get an empty list, so their pending section only shows the no
	    // data message. This check runs after the query is built but before it is executed, so no
	    // query is made for them.
	    if (NCMUserMgmtUtil.getInstance().isOperator(loginID) || NCMUserMgmtUtil.getInstance().isPowerUser(loginID)) {
			return new Vector();
		}
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(loginID);
            // A user who is not on the admin server and whose downloads need approval sees only
            // their own pending requests. The login filter is ANDed with the pending criteria
            // rather than replacing it, so both conditions apply.
            if (!isAdminServer && NCMUserMgmtUtil.getInstance().isDownloadNeedsApproval(loginID)) {
                Criteria cri1 = new Criteria(new Column("NCMApprovalRequest", "LOGIN_ID"), loginID, QueryConstants.EQUAL);
                // cri2 is reused here. Calling setCriteria again replaces the earlier criteria
                // with the combined one.
                sq.setCriteria(cri2.and(cri1));
            }
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            String requestType;
            String requestName;
            String requestedBy;
            String requestedOn;
            Timestamp reqTime;
            Long loginId;
            // An empty result leaves tableData empty. The caller then prints the data not
            // available message instead of rows.
            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMApprovalRequest");
                Row row;
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    // These default to a single space, so a value that is never reassigned still
                    // gives a non-null cell text.
                    requestName = " ";
                    requestedBy = " ";
                    requestedOn = " ";
                    row = (Row) itr.next();
                    requestType = (String) row.get("REQUEST_TYPE");
                    requestName = DownloadRequestUtil.getInstance().getSourceValue(requestType);
                    reqTime = (Timestamp) row.get("CREATED_TIME");
                    // A missing creation time shows as [NA]. Otherwise the epoch milliseconds are
                    // formatted by NCMClientUtil.
                    requestedOn = (reqTime == null) ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(reqTime.getTime());
                    if (row.get("LOGIN_ID") == null) {
                        requestedBy = "[NA]";
                    } else {
                        loginId = (Long) row.get("LOGIN_ID");
                        // The login name is looked up in the same DataObject that was filled by
                        // the join, so no second query is run per row.
                        Row loginRow = dobj.getRow("AaaLogin", new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
                        // The row falls back to [NA] if no matching AaaLogin row is found in the
                        // result.
                        requestedBy = (loginRow == null) ? "[NA]" : (String) loginRow.get("NAME");
                    }
                    rowData.put("RequestedOperation", requestName);
                    rowData.put("RequestedBy", requestedBy);
                    rowData.put("RequestedOn", requestedOn);
                    tableData.add(rowData);
                }
            }
        } catch (Exception ex) {
            // Level.ALL is passed as the record level here.
            logger.log(Level.ALL, "Exception in getting Approval Pending Request Data \n {0}", ex);
        }
        return tableData;
    }

    /**
     * These fonts and colours are instance fields used by every section. Changing one restyles all
     * four tables.
     */
    public Font ifHeaderFont = new Font(font, 10F, 1, new Color(0x1C1668));
    public Color ifHdrColor = new Color(0xBBE3FD);
    public Color ifBorderColor = new Color(0X95C4D9);
    
}
