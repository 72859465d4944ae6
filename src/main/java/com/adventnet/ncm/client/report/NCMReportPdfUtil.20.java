package com.adventnet.ncm.client.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModel;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.deviceprop.RecentConfigChangesData;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.configlet.NCMProConfigletVariableUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color white=new Color(255,255,255);
    public Color repbg=new Color(8694996);
    public Color repborder=new Color(8694996);
    public Color grey=new Color(15658734);
    
    public Font f0=new Font(this.font,9, Font.NORMAL, Color.BLACK);
    
    public Font flt= new Font(font,11,Font.BOLD,Color.WHITE);
    
    public Font greySmallTitleFont = new Font(font,9f,Font.BOLD,new Color(9675441));
    
    public String serverhome = System.getProperty("server.home"); 
    
    public Object getScriptExecutionOutputPdf(HttpServletRequest request, Document document) throws Exception{
        
        Long executionId = new Long(request.getParameter("EXECUTION_ID"));
        DataObject dobj = null;
        if(request.getParameter("RESOURCE_ID")!=null)
        {
            dobj = CustomTemplateUtil.getInstance().getCustomTemplateResultDO(executionId,new Long(request.getParameter("RESOURCE_ID")));
        }
        else
        {
        	dobj = CustomTemplateUtil.getInstance().getCustomTemplateResultDO(executionId);
        }
		// REST API configlet executions use a separate layout and return before any of this
		// document is started.
		if (dobj.containsTable("NCMBulkExecution")) {
			Row row = dobj.getRow("NCMBulkExecution");
			if (row.get("TYPE").equals("RESTAPIConfiglet")) {
				return getRestConfigletExecutionPdf(request, document, dobj);
			}
		}
        
        startPDFDoc(document,request,NmsUtil.GetString("ncm.vct.Custom_Template_Execution_Result"));
        Font blackFont = FontFactory.getFont("Helvetica",9,Font.NORMAL,Color.BLACK);
        Font blackBoldFont = FontFactory.getFont("Helvetica",9,Font.BOLD,Color.BLACK);
        Font greenBoldFont = FontFactory.getFont("Helvetica",9,Font.BOLD,new Color(5,164,5));
        Font enableBoldFont = FontFactory.getFont("Helvetica",9,Font.BOLD,new Color(9925417));
        FontFactory.getFont("Helvetica",9,Font.BOLD,new Color(5780018));
        
        //Execution Info
        Row extendedRow = null;
        if(dobj.containsTable("NCMScriptExecution"))
        {
        	extendedRow = dobj.getRow("NCMScriptExecution");
        }
        else if(dobj.containsTable("NCMConfigUpload"))
        {
        	extendedRow = dobj.getRow("NCMConfigUpload");
        }
        // One of NCMScriptExecution or NCMConfigUpload must be present; with neither, extendedRow
        // stays null and this line throws.
        String templateName = (String) extendedRow.get("TEMPLATE_NAME");
        
        Row exeRow = dobj.getRow("NCMBulkExecution");
        String exeStatus = (String) exeRow.get("STATUS");
        Timestamp startTime = (Timestamp)exeRow.get("START_TIME");
        String invokedOn = NCMClientUtil.getInstance().getFormatedDateString(startTime.getTime());        
         
        HashMap statusMap = CustomTemplateUtil.getInstance().getExecutionResultInfo(executionId);
        String deviceNameString = CustomTemplateUtil.getInstance().getDeviceNamesAsString(dobj);
        int success = 0;
        int interrupted = 0;
        int inprogress = 0;
        int failureCount = 0;
        HashMap execresultMap = new HashMap();
        
        if (statusMap.containsKey("COMPLETED")) {
            success = ((Integer) statusMap.get("COMPLETED")).intValue();
        }
        if (statusMap.containsKey("INTERRUPTED")) {
            interrupted = ((Integer) statusMap.get("INTERRUPTED")).intValue();
        }
        if (statusMap.containsKey("INPROGRESS")) {
            inprogress = ((Integer) statusMap.get("INPROGRESS")).intValue();
        }
        // Failures are not counted separately here; they are part of COMPLETED and are removed
        // below once the failure list is known.
        int totalDevice = success + interrupted + inprogress;
        String nodatamessage = "";
        // With no device in any counted state, the bottom table shows the data-not-available
        // message.
        if(totalDevice == 0)
        {
        	nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
        }
        String exeStatusMessage="";
        // Any status other than INPROGRESS or COMPLETED is reported as interrupted, without a
        // success count.
        if(!exeStatus.equals("INPROGRESS") && !exeStatus.equals("COMPLETED"))
        {
        	exeStatusMessage=":"+NmsUtil.GetString("ncm.ReportPdfUtil.ExecutionIsInterrupted");
        }
        else
        {
        	execresultMap = CustomTemplateUtil.getInstance().getDevicesExecutionStatus(executionId,true);
            ArrayList al=(ArrayList)execresultMap.get("FAILURE_LIST");
            failureCount=al.size();
            // Example: 10 COMPLETED with 3 in FAILURE_LIST gives 7 out of a total of 10 plus
            // interrupted and in-progress counts.
            success = success - failureCount;
            exeStatusMessage=": "+MessageFormat.format(NmsUtil.GetString("ncm.ReportPdfUtil.OutOf"),new Object[]{success,totalDevice});
        }
        
        //Execution Info table
        PdfPTable headerTable=getPdfPTable(1, 100, 0, 0, 0);
        PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ScriptExecutionStatus"),flt) ,repbg, repborder,0.5f);        
        cell.setPadding(4f);
        headerTable.addCell(cell);
        PdfPTable table=getPdfPTable(2, 100, 0, 0, 0);
        // Label column takes 30% and value column 70% of the table width.
        int[] tw={30,70};
        table.setWidths(tw);
        table.setHorizontalAlignment(Element.ALIGN_CENTER);
       
        
        PdfPCell tc1 =getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.TemplateName"),f0),white,white,0.5f);
        PdfPCell tc2 =getPdfPCell(new Phrase(" : "+templateName,f0),white,white,0.5f);
        PdfPCell tc3 =getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.configtemplates.custom.ExecutionResult.ExecutionStatus"),f0),white,white,0.5f);
        PdfPCell tc4 =getPdfPCell(new Phrase(" "+exeStatusMessage,f0),white,white,0.5f);
        PdfPCell tc5 =getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.InvokedOn"),f0),white,white,0.5f);
        PdfPCell tc6 =getPdfPCell(new Phrase(" : "+invokedOn,f0),white,white,0.5f);
        PdfPCell tc7 =getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.configtemplates.custom.ExecutionResult.ExecutedDevices"),f0),white,white,0.5f);
        PdfPCell tc8 =getPdfPCell(new Phrase(" : "+deviceNameString,f0),white,white,0.5f);      
       
        // Cells are added in label, value order so the two-column table pairs each label with its
        // value row by row.
        table.addCell(tc1);
        table.addCell(tc2);
        table.addCell(tc3);
        table.addCell(tc4);
        table.addCell(tc5);
        table.addCell(tc6);
        table.addCell(tc7);
        table.addCell(tc8);
        
        headerTable.addCell(getPdfPCell(table,white,this.repborder,0.5f));
        headerTable.addCell(getDummyTable());        
        document.add(headerTable); 
        
       
        // The icon is loaded once and the same phrase is placed in every device header.
        Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
        imgObj.scalePercent(70);
        Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, -2));
        
        int count=0;
        Row statusRow;
		// Each status row produces one header block, one response block and a spacer, in that
		// order.
		for (Iterator itr = dobj.getRows("NCMBulkExecutionStatus"); itr.hasNext();) {
            count = 1 + count;
            
            statusRow = (Row) itr.next();
            String status = (String) statusRow.get("STATUS");
            Long auditID = (Long) statusRow.get("AUDIT_ID");
            String hostName = (String) statusRow.get("RESOURCENAME");
            String resID = String.valueOf((Long) statusRow.get("RESOURCEID"));
        	//getting ipAddress
            String ipAddress = RESTApiQueryUtil.getInstance().getIpAddress(resID);
            
            //Table And Cell with header and command entered by us -- not from device
            PdfPTable mainTable=getPdfPTable(1, 100, 0, 4, 0);        
            mainTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            PdfPTable table1=getPdfPTable(1, 100, 4, 8, 0);
            table1.getDefaultCell().setPadding(50f);
            
            String headerStr = " Hostname : "+hostName;
            if(ipAddress != null)
            {
            	headerStr = " Hostname : "+hostName+" \\ IPAddress : "+ipAddress;
            }
            Phrase phrase = new Phrase(headerStr,flt);
            //To add the devices_icon
            phrase.add(0, imgPhrase);
            
            //1st Column
            cell = getPdfPCell(phrase,repbg, repborder,0.5f,4f);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setNoWrap(true);
            cell.setBorder(Rectangle.BOTTOM);
            table1.addCell(cell);
            
            //table2 for "Device Response" and "Executed Command" legend
            PdfPTable table2=getPdfPTable(5, 100, 0, 4, 0);
            // Widths are relative: a wide empty spacer then icon, label, icon, label for the
            // legend, summing to 100.
            int[] t2w={63,2,15,2,18};
            table2.setWidths(t2w);
            table2.setHorizontalAlignment(Element.ALIGN_CENTER);
            Image greenImage = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/cmdexecuted_icon.gif");
            greenImage.scalePercent(75);
            
            Image blackImage = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/icon_deviceresponse_pdf.gif");
            blackImage.scalePercent(75);
            PdfPCell t2c1 = getPdfPCell(new Phrase("  ",blackBoldFont),grey, grey,0);
            PdfPCell t2c2 = getPdfPCell(new Phrase(new Chunk(blackImage, 0, -2)),grey, grey,0);//device response icon
            PdfPCell t2c3 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.DeviceResponse"),f0),grey, grey,0);
            PdfPCell t2c4 = getPdfPCell(new Phrase(new Chunk(greenImage, 0, -2)),grey, grey,0);//executed command icon
            PdfPCell t2c5 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.ExecutedCommand")+" ",f0),grey, grey,0);
            t2c5.setFixedHeight(15f);
            table2.addCell(t2c1);
            table2.addCell(t2c2);
            table2.addCell(t2c3);
            table2.addCell(t2c4);
            table2.addCell(t2c5);
            
            //add header and legend tables to the main table
            mainTable.addCell(new PdfPCell(table1));
            mainTable.addCell(new PdfPCell(table2));
            document.add(mainTable);
            
           //Table which will have the device response
            PdfPTable innerTable=getPdfPTable(1, 100,  0, 0, 0);
            
            String noResponseStr = NmsUtil.GetString("ncm.ReportPdfUtil.DeviceResponseNotAvailable");
            // A saved audit id means the device response is stored and is shown; otherwise the row
            // status picks a message.
            if(auditID != null)
            {
                Row auditRow = new Row("NCMOperationAudit");
                auditRow.set("OPERATION_AUDIT_ID",auditID);
                // The audit row is expected to be in the same DataObject; a missing match would
                // fail on the next get.
                auditRow = dobj.findRow(auditRow);

                //the device response may be null
                String contents="";
                InputStream is = (InputStream)auditRow.get("DEVICE_RESPONSE");
                if (is != null){
                    // Bytes are decoded with the platform default charset.
                    contents = new String(VersionUtils.getByteArrayFromStream(is));
                }
                // The response is passed through variable processing tied to this execution before
                // the markers are parsed.
                String newContent = NCMProConfigletVariableUtil.getInstance().getProcessedResponse(contents,executionId);

                while(true)
                {
                    // The device response is walked as repeated marker pairs; each pass consumes
                    // one response block and one command block from the front of newContent, so
                    // the loop ends only when neither start marker is left or the no-response
                    // command is met.
                    int responseStartIndex = newContent.indexOf("[RESPONSE_START]");
                    int responseEndIndex = newContent.indexOf("[RESPONSE_END]");
                    int commandStartIndex = newContent.indexOf("[COMMAND_START]");
                    newContent.indexOf("[COMMAND_END]");
                    String command = "";
                    Font commandCSS = greenBoldFont;

                    String deviceResponse = "";
                    boolean isPassword=false;
                    if(responseStartIndex > -1 || commandStartIndex > -1){
                        // Taken before newContent is trimmed, so it is an offset in the untrimmed
                        // text and can be compared with commandStartIndex, which was taken from
                        // the same text.
                        int nextResponseStartIndex = newContent.indexOf("[RESPONSE_START]",responseEndIndex);
                        if(responseStartIndex > -1)
                        {
                            // 16 is the length of "[RESPONSE_START]", so the substring holds only
                            // the text between the start and end markers.
                            deviceResponse = newContent.substring(responseStartIndex+16,responseEndIndex);
                            // 14 is the length of "[RESPONSE_END]"; dropping everything up to it
                            // makes the next indexOf calls find the following block.
                            newContent = newContent.substring(responseEndIndex+14, newContent.length());
                        }
                        
                        //if the device asks for a password, the command is shown masked
                        if(deviceResponse.contains("Password:"))isPassword=true;
                        
                        ArrayList list = CustomTemplateUtil.getInstance().getDeviceResponseAsList(deviceResponse);
                        if(commandStartIndex > -1)
                        {
                            commandCSS = greenBoldFont;
                            // Indexes are looked up again because newContent may have just been
                            // shortened by the response step, which makes commandStartIndex stale.
                            int newCommandStartIndex = newContent.indexOf("[COMMAND_START]");
                            int newCommandEndIndex = newContent.indexOf("[COMMAND_END]");
                            // 15 is the length of "[COMMAND_START]" and 13 below is the length of
                            // "[COMMAND_END]".
                            command = newContent.substring(newCommandStartIndex+15,newCommandEndIndex);
                            newContent = newContent.substring(newCommandEndIndex+13, newContent.length());
                            if(command.equals("LOGGED_INTO_ENABLE_MODE"))
                            {
                                command = NmsUtil.GetString("ncm.ReportPdfUtil.EnteredIntoEnable");
                                commandCSS = enableBoldFont;
                            }
                            else if(command.equals(noResponseStr))
                            {
                            	PdfPCell t1c1 = getPdfPCell(new Phrase(noResponseStr,greySmallTitleFont),white,grey,0.5f);
                                t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                                t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                            	t1c1.setFixedHeight(75f);
                                innerTable.addCell(t1c1);
                                // Leaving the loop here skips any remaining blocks; the bottom
                                // border cell below is still added.
                                break;
                            }
                       }
                        
                       //mask the command when it answers a password prompt
                       command = !isPassword?command:"***********";
                         String printableResponse = "";
                        for(int i=0;i<list.size();i++){
                             printableResponse = (String) list.get(i);
                             if(i == list.size()-1) //last one
                             {
                                 // When the next response starts before this command, the command
                                 // is printed on its own row after a spacer; otherwise it is
                                 // appended to the last response line as one phrase.
                                 if(commandStartIndex > nextResponseStartIndex) //have the command in separate line
                                 {
                                    PdfPCell t3c1= getPdfPCell(new Phrase(" "+printableResponse,blackFont),white,grey,0.5f);
                                    PdfPCell t3c2= getPdfPCell(new Phrase(" ",f0),white,grey,0.5f);
                                    PdfPCell t3c3=  getPdfPCell(new Phrase(" "+command,commandCSS),white,grey,0.5f);
                                    t3c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                                    t3c2.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                                    t3c3.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                                    innerTable.addCell(t3c1);
                                    innerTable.addCell(t3c2);
                                    innerTable.addCell(t3c3);
                                 }
                                 else
                                 {

                                    Chunk chunk = new Chunk(printableResponse, blackFont);
                                    phrase = new Phrase(chunk);
                                    chunk = new Chunk(" "+command, commandCSS);
                                    phrase.add(chunk);
                                    PdfPCell t3c1= getPdfPCell(phrase,white,grey,0.5f);
                                    t3c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                                    innerTable.addCell(t3c1);
                                 }
                             }
                             else
                             {
                                 PdfPCell t3c1= getPdfPCell(new Phrase(" "+printableResponse,blackFont),white,grey,0.5f);
                                 t3c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                                 innerTable.addCell(t3c1);
                             }
                         }

                    }
                    else{
                        // Reached when no markers remain; the placeholder is shown only when the
                        // device returned nothing at all, not after blocks were already printed.
                        if(contents.equals(""))
                        {
                        	PdfPCell t1c1 = getPdfPCell(new Phrase(noResponseStr,greySmallTitleFont),white,grey,0.5f);
                        	t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        	t1c1.setFixedHeight(75f);
                            t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                            innerTable.addCell(t1c1);
                        }
                        break;
                    }
                }

                // Closes the left and right borders of the response rows with a bottom edge.
                PdfPCell bottomCell = getPdfPCell(new Phrase(" ",blackFont),white,grey,0.5f);
                bottomCell.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM | Rectangle.LEFT);
                innerTable.addCell(bottomCell);
                document.add(innerTable);
            }
            else if(status.equals("INPROGRESS"))
            {
            	//It will show the message as "Operation is in progress"
            	PdfPCell t1c1 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.OperationIsInProgress"),greySmallTitleFont),white,grey,0.5f);
            	t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            	t1c1.setFixedHeight(75f);
            	innerTable.addCell(t1c1);
            	document.add(innerTable);
            }
            else if(status.equals("INTERRUPTED"))
            {
            	//It will show the message as "Execution is Interrupted"
            	PdfPCell t1c1 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.ExecutionIsInterrupted"),greySmallTitleFont),white,grey,0.5f);
            	t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            	t1c1.setFixedHeight(75f);
            	innerTable.addCell(t1c1);
            	document.add(innerTable);
            }
            else
            {
            	PdfPCell t1c1 = getPdfPCell(new Phrase(noResponseStr,greySmallTitleFont),white,grey,0.5f);
            	t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            	t1c1.setFixedHeight(75f);
            	innerTable.addCell(t1c1);
            	document.add(innerTable);
            }
            // Spacer between devices.
            document.add(getDummyTable());        
        }
        document.add(getBottomTable(nodatamessage));
        endPDFDoc(document,request);
        // An empty cell is returned after the document is closed; the content itself has already
        // been written to the document.
        return getPdfPCell(new Phrase(""),white,white,0);
    }
    
    /**
     * Returns up to the five newest version ids for the resource's config files, newest first.
     */
    public DataObject getRecentChanges(Long resourceId) throws Exception
    {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
		// Range is 1-based here: start at row 1 and take 5 rows.
		Range first_5_range = new Range(1,5);
		sq.setRange(first_5_range);
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		sq.addSortColumn(new SortColumn("NCMVersion", "TIMESTAMP", false));
		// Join type 2 is used for both joins, so only versions tied to a file of this resource
		// remain.
		sq.addJoin(new Join("NCMVersion", "NCMConfigFileVersion", new String[] {"VERSION_ID"}, new String[] {"VERSION_ID"}, 2));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMResourceConfigFile", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));

		Criteria cri1 = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0);
		// Comparator 1 on VERSION_NO with 1 keeps versions other than the first, so the initial
		// backup is not listed as a change.
		Criteria cri2 = new Criteria ( new Column("NCMVersion", "VERSION_NO"), new Integer(1),1);

		sq.setCriteria(cri1.and(cri2));
        DataObject recentChangesDO = persistence.get(sq);
        return recentChangesDO;
    }

    /**
     * Builds a map from version id to its details and contents for the given ids; an id with no
     * row is absent from the map.
     */
    public HashMap getVersionDetails(Long[] versionIds) throws Exception
    {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFile"));
        sq.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
        sq.addSelectColumn(new Column("NCMVersion", "CHANGED_BY"));
        sq.addSelectColumn(new Column("NCMVersion", "TIMESTAMP"));
        sq.addSelectColumn(new Column("NCMVersion", "ANNOTATION"));
        sq.addSelectColumn(new Column("NCMVersion", "FILE_CONTENTS"));
        sq.addJoin(new Join("NCMConfigFile" , "NCMConfigFileVersion",new String[]{"FILE_ID"} ,new String[]{"FILE_ID"} ,2));
        sq.addJoin(new Join("NCMConfigFileVersion" , "NCMVersion",new String[]{"VERSION_ID"} ,new String[]{"VERSION_ID"} ,2));
        SortColumn sortColumn1 = new SortColumn(new Column("NCMVersion", "VERSION_ID"),false);
        sq.addSortColumn(sortColumn1);

		// Comparator 8 matches VERSION_ID against the whole array of ids.
		Criteria cri = new Criteria(new Column("NCMVersion", "VERSION_ID"),(Object)versionIds ,8);
		sq.setCriteria(cri);

        CVTableModel cvTableModel = NCMServerUtil.getCVModelUsingSQ("RecentConfigChangesGet",sq);
        logger.finest("Recent Config Changes Data "+cvTableModel);
        HashMap toReturn = new HashMap();
        // Column indexes follow the order of addSelectColumn above; adding or reordering columns
        // must change these indexes too.
        for(int rowCount=0;rowCount < cvTableModel.getRowCount(); rowCount++ ){
            String fileType = (String)cvTableModel.getValueAt(rowCount,0);
            Long versionId = (Long)cvTableModel.getValueAt(rowCount,1);
            Integer versionNo = (Integer)cvTableModel.getValueAt(rowCount,2);
            String changedBy = (String)cvTableModel.getValueAt(rowCount,3);
            java.sql.Timestamp timeStamp = (java.sql.Timestamp)cvTableModel.getValueAt(rowCount,4);
            String annotation = (String)cvTableModel.getValueAt(rowCount,5);
            byte[] fileContents = new byte[0];                 
            InputStream inputStream = (InputStream)cvTableModel.getValueAt(rowCount,6);
            fileContents = VersionUtils.getByteArrayFromStream(inputStream);
            RecentConfigChangesData data = new RecentConfigChangesData(versionId);
            data.fileType = fileType;
            data.versionNo = versionNo;
            data.annotation = annotation;
            data.changedBy = changedBy;
            data.timeStamp = timeStamp;
            data.fileContents = fileContents;
            // Keyed by version id, so a version joined to several file rows keeps only the last
            // one read.
            toReturn.put(versionId,data);
        }
        return toReturn;

    }
    

}
