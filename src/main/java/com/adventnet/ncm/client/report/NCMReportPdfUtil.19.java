package com.adventnet.ncm.client.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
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
 * Builds user and consent audit reports as PDF tables, reading rows from NCM_UserAudit. Each
 * public report method writes the title, the table, a spacer, a footer row and then closes the
 * page with endPDFDoc, in that order.
 */
public class NCMReportPdfUtil {
    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
    public Color repborder = new Color(0x84acd4);
    public Color ifHdrColor = new Color(0xbbe3fd);
    public Color ifBorderColor = new Color(0x95c4d9);

    public Font ifHeaderFont = new Font(this.font, 10F, 1, new Color(0x1c1668));
    public Font ifFont = new Font(this.font, 9F, Font.NORMAL, new Color(0x3caa));

    public void getUserAuditReport (HttpServletRequest request, Document document) throws BadElementException, Exception{
        
        startPDFDoc(document,request,NmsUtil.GetString("jsp.report.Report.UserAuditReport"));
		Vector tableData=getUserAuditReportData();         
         PdfPTable userAuditTable= getPdfPTable(4,100,0,0,1);
        
        // Relative widths, one per column; the count must equal the 4 columns passed to
        // getPdfPTable or setWidths rejects it. Of a total of 100, the Operation column gets 35%.
        int[] setW={15,35,25,25};
        userAuditTable.setWidths(setW);
          
        userAuditTable.getDefaultCell().setBorderColor(this.repborder);
        
        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.User_Name"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);            
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Operation"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
                                               
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ExecutedOn"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
                                               
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ExecutedFrom"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
           
        // Header cells must be added before the data cells, because the table fills cells left to
        // right and row by row.
        userAuditTable.addCell(hdrCell1);
        userAuditTable.addCell(hdrCell2);
        userAuditTable.addCell(hdrCell3);
        userAuditTable.addCell(hdrCell4);
       
        Iterator ifItr=tableData.iterator();
        while (ifItr.hasNext()){
            HashMap rowData=(HashMap)ifItr.next();
            String executedBy=(String)rowData.get("ExecutedBy");
            String executionDetails=(String)rowData.get("ExecutionDetails");
            String executedOn=(String)rowData.get("ExecutedOn");
            String executedFrom=(String)rowData.get("ExecutedFrom");
            
            // Cell order must match the header order: user, operation, time, source.
            PdfPCell cell1 = getPdfPCell(new Phrase(executedBy,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);            
            PdfPCell cell2 = getPdfPCell(new Phrase(executionDetails,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            PdfPCell cell3 = getPdfPCell(new Phrase(executedOn,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            PdfPCell cell4 = getPdfPCell(new Phrase(executedFrom,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            
            
            // Exactly four cells per record keep every record on a single row. One more or one
            // less would shift every later record across the columns.
            userAuditTable.addCell(cell1);
            userAuditTable.addCell(cell2);
            userAuditTable.addCell(cell3);
            userAuditTable.addCell(cell4);
            
        }
        
        document.add(userAuditTable);
        document.add(getDummyTable());
        // The bottom table always gets added. It holds the localized no-data text only when the
        // query returned no rows, and an empty string otherwise.
        String nodatamessage= tableData.size()==0?NmsUtil.GetString("jsp.commonstr.DataNotAvailable"):"" ;
		document.add(getBottomTable(nodatamessage));
		endPDFDoc(document,request);
    }

    /**
     * Returns one HashMap per audit row, with the keys ExecutedBy, ExecutionDetails, ExecutedOn
     * and ExecutedFrom. These keys must match the ones read in getUserAuditReport.
     */
    private Vector getUserAuditReportData() {
        Vector tableData=new Vector();
        try{
            SelectQuery query= new SelectQueryImpl(new Table("NCM_UserAudit") );
            query.addSelectColumn(new Column("NCM_UserAudit","*")); 

            Column timeColumn = new Column("NCM_UserAudit", "LASTACCESSEDTIME");
            // false sorts descending, so the newest audit entries come first in the PDF.
            SortColumn sortColumn = new SortColumn(timeColumn,false);
            query.addSortColumn(sortColumn);

            Persistence persistence= NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj=persistence.get(query);
            if(!dobj.isEmpty()){
                Iterator itr = dobj.getRows("NCM_UserAudit");
                while(itr.hasNext()){ 
                    HashMap rowData = new HashMap();
                    Row resourceRow=(Row)itr.next(); 

                    // A null column becomes a single space rather than null, so every map value is
                    // a non-null String when it reaches the Phrase cells.
                    String executedBy= resourceRow.get("NAME")!=null?(String)resourceRow.get("NAME"):" ";
                    String executionDetails= resourceRow.get("REASON")!=null?(String)resourceRow.get("REASON"):" ";
                    // LASTACCESSEDTIME is cast and dereferenced with no null check, unlike the
                    // other columns. A null time throws inside the try, so the catch ends the loop
                    // and the report keeps only the rows read before it.
                    String executedOn= NCMClientUtil.getInstance().getFormatedDateString(((Timestamp)resourceRow.get("LASTACCESSEDTIME")).getTime());
                    String executedFrom= resourceRow.get("IPADDRESS")!=null?(String)resourceRow.get("IPADDRESS"):" ";
                    
                    rowData.put("ExecutedBy",executedBy );
                    rowData.put("ExecutionDetails",executionDetails );
                    rowData.put("ExecutedOn",executedOn );
                    rowData.put("ExecutedFrom",executedFrom );
                    tableData.add(rowData);
                }
            }
        }catch(Exception ex){
            // Any failure, including the query itself, is only logged and the rows gathered so far
            // are returned. The report then shows those rows, or the no-data message if there are
            // none.
            this.logger.log(Level.ALL,"Exception in getting DeviceSTatus Data"+ex);
        }
        return tableData;
    }

    public void getConsentAuditReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.ConsentAuditReport"));
		Vector tableData=getConsentAuditReportData();         
         PdfPTable consentAuditTable= getPdfPTable(5,100,0,0,1);
        
        // Five weights for five columns. They add up to 135, so each is a share of 135: Operation
        // Type and Operation each get about 26%, User Name about 11%.
        int[] setW={15,35,35,25,25};
        consentAuditTable.setWidths(setW);
          
        consentAuditTable.getDefaultCell().setBorderColor(this.repborder);
        
        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.User_Name"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
        PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.GDPR.Operation.Type"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Operation"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ExecutedOn"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);                                                                             
        PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ExecutedFrom"), this.ifHeaderFont), this.ifHdrColor, this.ifBorderColor,0.5f,4f);
           
        consentAuditTable.addCell(hdrCell1);
        consentAuditTable.addCell(hdrCell2);
        consentAuditTable.addCell(hdrCell3);
        consentAuditTable.addCell(hdrCell4);
        consentAuditTable.addCell(hdrCell5);
       
        Iterator ifItr=tableData.iterator();
        while (ifItr.hasNext()){
            HashMap rowData=(HashMap)ifItr.next();
            String executedBy=(String)rowData.get("ExecutedBy");
            String executionType=(String)rowData.get("ExecutionType");
            String executionDetails=(String)rowData.get("ExecutionDetails");
            String executedOn=(String)rowData.get("ExecutedOn");
            String executedFrom=(String)rowData.get("ExecutedFrom");
            
            PdfPCell cell1 = getPdfPCell(new Phrase(executedBy,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f); 
            PdfPCell cell2 = getPdfPCell(new Phrase(executionType,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            PdfPCell cell3 = getPdfPCell(new Phrase(executionDetails,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            PdfPCell cell4 = getPdfPCell(new Phrase(executedOn,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            PdfPCell cell5 = getPdfPCell(new Phrase(executedFrom,this.ifFont), Color.WHITE, this.ifBorderColor,0.5f,4f);
            
            // Five cells per record, matching the five headers and the five widths.
            consentAuditTable.addCell(cell1);
            consentAuditTable.addCell(cell2);
            consentAuditTable.addCell(cell3);
            consentAuditTable.addCell(cell4);
            consentAuditTable.addCell(cell5);
            
        }
        
        document.add(consentAuditTable);
        document.add(getDummyTable());
        // Same empty-result rule as the user audit report: the message is shown only when no rows
        // were found.
        String nodatamessage= tableData.size()==0?NmsUtil.GetString("jsp.commonstr.DataNotAvailable"):"" ;
		document.add(getBottomTable(nodatamessage));
		endPDFDoc(document,request);
    }

    /**
     * Same as getUserAuditReportData, filtered to consent operations, and with the extra key
     * ExecutionType, which getConsentAuditReport reads.
     */
    private Vector getConsentAuditReportData() {
        Vector tableData=new Vector();
        try{
            SelectQuery query= new SelectQueryImpl(new Table("NCM_UserAudit") );
            query.addSelectColumn(new Column("NCM_UserAudit","*")); 
            // Only rows whose OPERATIONTYPE equals the localized "jsp.GDPR.Consent" string are
            // kept. The stored value must match that string in the server's current language, or
            // the report comes out empty.
            query.setCriteria(new Criteria((new Column("NCM_UserAudit", "OPERATIONTYPE")),NmsUtil.GetString("jsp.GDPR.Consent"),0)); 
            
            Column timeColumn = new Column("NCM_UserAudit", "LASTACCESSEDTIME");
            SortColumn sortColumn = new SortColumn(timeColumn,false);
            query.addSortColumn(sortColumn);

            Persistence persistence= NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj=persistence.get(query);
            if(!dobj.isEmpty()){
                Iterator itr = dobj.getRows("NCM_UserAudit");
                while(itr.hasNext()){ 
                    HashMap rowData = new HashMap();
                    Row resourceRow=(Row)itr.next(); 

                    String executedBy= resourceRow.get("NAME")!=null?(String)resourceRow.get("NAME"):" ";
                    String executionType= resourceRow.get("OPERATIONTYPE")!=null?(String)resourceRow.get("OPERATIONTYPE"):" ";
                    String executionDetails= resourceRow.get("REASON")!=null?(String)resourceRow.get("REASON"):" ";
                    String executedOn= NCMClientUtil.getInstance().getFormatedDateString(((Timestamp)resourceRow.get("LASTACCESSEDTIME")).getTime());
                    String executedFrom= resourceRow.get("IPADDRESS")!=null?(String)resourceRow.get("IPADDRESS"):" ";
                    
                    rowData.put("ExecutedBy",executedBy );
                    rowData.put("ExecutionType",executionType);
                    rowData.put("ExecutionDetails",executionDetails );
                    rowData.put("ExecutedOn",executedOn );
                    rowData.put("ExecutedFrom",executedFrom );
                    tableData.add(rowData);
                }
            }
        }catch(Exception ex){
            this.logger.log(Level.ALL,"Exception in getting DeviceSTatus Data"+ex);
        }
        return tableData;
    }
}
