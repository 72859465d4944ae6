package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

	private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
	public Color white = new Color(255, 255, 255);
	public Color repborder = new Color(8694996);
	public Color ifHdrColor = new Color(12313597);
	public Color ifBorderColor = new Color(9815257);
	public Font orangeSmallTitleFont = new Font(font, 9.0f, 1, new Color(15885602));
	public Font greySmallFont = new Font(font, 9.0f, 0, new Color(9675441));
	public Font smallTitleFont = new Font(font, 10.0f, 1, new Color(673415));
	public Font ifHeaderFont = new Font(font, 10.0f, 1, new Color(1840744));
	public Font ifFont = new Font(font, 9.0f, 0, new Color(15530));
	public String serverhome = System.getProperty("server.home");
	 /**
	  * Builds a seven column interface table with a header row and one row per map in the list.
	  * Each map must hold String values under the keys read below. On any exception the trace is
	  * printed and an empty one column table is returned instead, so callers always get a table.
	  */
	 private PdfPTable getInterfacePdfPTable(final List interfaceList) {
		 try
		 {
			final PdfPTable interfaceTable = this.getPdfPTable(7, 100, 0, 0, 0);
			// Relative column widths; they must stay seven entries to match the column count.
			final int[] setW={15,10,15,5,5,8,8};
			interfaceTable.setWidths(setW);
			interfaceTable.getDefaultCell().setBorderColor(ifBorderColor);
			final PdfPCell ifNameHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Interface_Name"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell ipAddressHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell typeHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("opu.views.TYPE"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell adminHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("opu.views.ADMIN_STATUS"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell operHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.interface.operStat"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell inSpeedHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("index.Inspeed"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			final PdfPCell outSpeedHdrCell = this.getPdfPCell(new Phrase(NmsUtil.GetString("index.Outspeed"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
			interfaceTable.addCell(ifNameHdrCell);
			interfaceTable.addCell(ipAddressHdrCell);
			interfaceTable.addCell(typeHdrCell);
			interfaceTable.addCell(adminHdrCell);
			interfaceTable.addCell(operHdrCell);
			interfaceTable.addCell(inSpeedHdrCell);
			interfaceTable.addCell(outSpeedHdrCell);
			final Iterator ifItr = interfaceList.iterator();
			while (ifItr.hasNext()) {
				final HashMap map = (HashMap)ifItr.next();
				final String interfaceName = (String)map.get("InterfaceName");
				final String ipaddress = (String)map.get("IpAddress");
				final String type = (String)map.get("Type");
				final String adminStatus = (String)map.get("AdminStatus");
				final String operStatus = (String)map.get("OperStatus");
				final String inSpeed = (String)map.get("InSpeed");
				final String outSpeed = (String)map.get("OutSpeed");
				final PdfPCell ifNameCell = this.getPdfPCell(new Phrase(interfaceName, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell ipAddressCell = this.getPdfPCell(new Phrase(ipaddress, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell typeCell = this.getPdfPCell(new Phrase(type, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell adminStatCell = this.getPdfPCell(new Phrase(adminStatus, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell operStatCell = this.getPdfPCell(new Phrase(operStatus, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell inSpeedCell = this.getPdfPCell(new Phrase(inSpeed, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				final PdfPCell outSpeedCell = this.getPdfPCell(new Phrase(outSpeed, this.ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				interfaceTable.addCell(ifNameCell);
				interfaceTable.addCell(ipAddressCell);
				interfaceTable.addCell(typeCell);
				interfaceTable.addCell(adminStatCell);
				interfaceTable.addCell(operStatCell);
				interfaceTable.addCell(inSpeedCell);
				interfaceTable.addCell(outSpeedCell);
			}
			return interfaceTable;
		 }
		 catch(Exception e)
		 {
			e.printStackTrace();
		 }
		 return new PdfPTable(1);
	 }
	 /**
	  * Looks up the resource row whose RESOURCEID equals the given row's, using an equality
	  * criteria, and returns its ADDRESS. Throws if the data object has no such row, because the
	  * result is used without a null check.
	  */
	 public String getIpAddress(final DataObject dobj, final Row resourceRow) throws Exception {
		 Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceRow.get("RESOURCEID"), 0);
		 final Row resRow = dobj.getRow("NCMResource", cri);
		 final String address = (String)resRow.get("ADDRESS");
		 return address;
	 }

	 /**
	  * Writes the network health status report into an already created document: report header,
	  * info table, one row per device, then a spacer and a bottom table. The document must be open
	  * and ready for content, and endPDFDoc is always the last step on success.
	  */
	 public void getScheduleNetworkHealthStatusReport(final HttpServletRequest request, final Document document) throws BadElementException, Exception {
	        this.startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.NetworkHealthStatusReport"));
	        PdfPTable infoTable = (PdfPTable)this.getReportInfoTable(request, false);
	        document.add(infoTable);
	        // Fetches every row before the table is built. On query failure this is an empty
	        // vector, so the report still renders with only the header row and the "no device"
	        // message below it.
	        final Vector tableData=getNetworkHealthStatusData(request);
	        PdfPTable devStatusTable = null;

	        // Seven columns; the header cells and the per-row cells below must be added in the
	        // same order (host, IP, type, model, last backup, conflict, compliance), or values
	        // land under the wrong headings.
	        devStatusTable = this.getPdfPTable(7,100, 0, 0, 1);
	        // Relative widths, not points; they sum to 100, so each number is that column's share
	        // of the table width.
	        final int[] setW = { 20,20,15,10,15,10,10 };
	        devStatusTable.setWidths(setW);
	        devStatusTable.getDefaultCell().setBorderColor(this.repborder);
	        final PdfPCell hdrCell1 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell7 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell2 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell3 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell4 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Last_Backup_at"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell5 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Startup-Running_Conflict_Status"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        final PdfPCell hdrCell6 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Compliance_Status"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5f, 4.0f);
	        devStatusTable.addCell(hdrCell1);
	        devStatusTable.addCell(hdrCell7);
	        devStatusTable.addCell(hdrCell2);
	        devStatusTable.addCell(hdrCell3);
	        devStatusTable.addCell(hdrCell4);
	        devStatusTable.addCell(hdrCell5);
	        devStatusTable.addCell(hdrCell6);
	        PdfPCell cell1=null;
	        PdfPCell cell2=null;
	        PdfPCell cell3=null;
	        PdfPCell cell4=null;
	        PdfPCell cell5=null;
	        PdfPCell cell6=null;
	        PdfPCell cell9=null;
	        // Each map comes from getNetworkHealthStatusData, so the keys read here must match the
	        // ones it puts.
	        final Iterator ifItr = tableData.iterator();
	        while(ifItr.hasNext()){
	            final HashMap rowData = (HashMap)ifItr.next();
	            final String resourceName=(String)rowData.get("ResourceName");
	            final String ipAddr=(String)rowData.get("ipAddr");
	            final String deviceType=(String)rowData.get("DeviceType");
	            final String model=(String)rowData.get("Model");
	            final String lastBackupAt=(String)rowData.get("LastBackupAt");
	            final String isConflict=(String)rowData.get("ConflictStatus");
	            final String compStatus=(String)rowData.get("ComplianceStatus");
	            Image ImgObj = null;
	            cell1=this.getPdfPCell(new Phrase( resourceName,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
	            cell9=this.getPdfPCell(new Phrase( ipAddr,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
	            cell2=this.getPdfPCell(new Phrase( deviceType,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
	            cell3=this.getPdfPCell(new Phrase( model,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
	            cell4=this.getPdfPCell(new Phrase( lastBackupAt,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);

	            // Starts from the "no config" icon and the NA label; these stay only when the
	            // conflict status is neither "true" nor "false", which covers the "[NA]"
	            // placeholder for a null ISCONFLICT value.
	            ImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/no_config_ico.gif");
	            ImgObj.scalePercent(70);
	            Phrase conflictImgPhrase = new Phrase(new Chunk(ImgObj, 0.0f, 0.0f));
	            String conflictStr = NmsUtil.GetString("jsp.commonstr.NA");
	            // The status is compared as text because the data map stores Boolean.toString(),
	            // so only the exact lowercase strings "true" and "false" match.
	            if("true".equals(isConflict)){
                    final Image vioObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/conflict_ico.gif");
                    vioObj.scalePercent(70);
                    conflictImgPhrase = new Phrase(new Chunk(vioObj, 0.0f, 0.0f));
                    conflictStr = NmsUtil.GetString("jsp.commonstr.Conflict");
	            }
	            else if("false".equals(isConflict)){
                    final Image vioObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/no_conflict_ico.gif");
                    vioObj.scalePercent(70);
                    conflictImgPhrase = new Phrase(new Chunk(vioObj, 0.0f, 0.0f));
                    conflictStr = NmsUtil.GetString("jsp.commonstr.InSync");
                }
	            // The leading space separates the text from the icon, which is inserted at index 0
	            // so it shows before the label.
	            Phrase conflictStrPhrase = new Phrase(" " + conflictStr, this.ifFont);
                conflictStrPhrase.add(0, conflictImgPhrase);
	            cell5=this.getPdfPCell(conflictStrPhrase, Color.WHITE, ifBorderColor,0.5f, 4.0f);
	            cell5.setHorizontalAlignment(5);

	            // Same fallback pattern as the conflict cell: only the exact strings "Compliant"
	            // and "Violation" get their own icon and label, and anything else, including
	            // "[NA]", shows the no config icon with NA.
	            ImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/no_config_ico.gif");
                ImgObj.scalePercent(70);
                Phrase compImgPhrase = new Phrase(new Chunk(ImgObj, 0.0f, 0.0f));
                String compStr = NmsUtil.GetString("jsp.commonstr.NA");
                if("Compliant".equals(compStatus)){
                    ImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/compliant_ico.gif");
                    ImgObj.scalePercent(70);
                    compImgPhrase = new Phrase(new Chunk(ImgObj, 0.0f, 0.0f));
                    compStr = NmsUtil.GetString("jsp.commonstr.Compliant");
                }else if("Violation".equals(compStatus)){
                    ImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/violation_ico.gif");
                    ImgObj.scalePercent(70);
                    compImgPhrase = new Phrase(new Chunk(ImgObj, 0.0f, 0.0f));
                    compStr = NmsUtil.GetString("jsp.commonstr.Violation");
                }

                Phrase compStrPhrase = new Phrase(" " + compStr, this.ifFont);
                compStrPhrase.add(0, compImgPhrase);
                cell6=this.getPdfPCell(compStrPhrase, Color.WHITE, ifBorderColor,0.5f, 4.0f);
                cell6.setHorizontalAlignment(5);

	            devStatusTable.addCell(cell1);
	            devStatusTable.addCell(cell9);
	            devStatusTable.addCell(cell2);
	            devStatusTable.addCell(cell3);
	            devStatusTable.addCell(cell4);
	            devStatusTable.addCell(cell5);
	            devStatusTable.addCell(cell6);

	        }
	        document.add(devStatusTable);

            // Spacer between the device table and the bottom table.
            document.add(this.getDummyTable());
        // An empty message is passed when there is data, so the bottom table is still added in
        // both cases.
        String nodatamessage = "";
        if(tableData.size()==0)
        	nodatamessage = NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable");
        PdfPTable interfaceTable = this.getBottomTable(nodatamessage);
        document.add(interfaceTable);
        this.endPDFDoc(document, request);
	 }

	/**
	 * Runs the device status query filtered by the resources in the request and turns each result
	 * row into a map keyed for the PDF table. Never returns null; any failure is logged and yields
	 * the rows gathered so far.
	 */
	private Vector getNetworkHealthStatusData(HttpServletRequest request) {
		Vector tableData=new Vector();
		try
		{
        SelectQuery sq=RESTApiQueryUtil.getInstance().deviceStatusReportQuery();
        Criteria cri=getResourceCriteriaFromRequest(request);
        sq.setCriteria(cri);
        Connection conn = null;
        DataSet ds = null;
        try
        {
            RelationalAPI relapi=RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds=relapi.executeQuery(sq, conn);
            while(ds.next())
             {
            	HashMap rowData=new HashMap();
                 // resId is stored in the map but not read by the PDF table builder.
                 Long resId=(Long)ds.getValue("RESOURCEID");
                 String resourceName=(String)ds.getValue("RESOURCENAME");
                 String ipAddr=(String)ds.getValue("ADDRESS");
                 String deviceType=(String)ds.getValue("DISPLAYTYPE");
                 // "[NA]" is the placeholder for every optional column, and the renderer relies on
                 // it not matching any real status value.
                 String model="[NA]";
                 String lastBackupAt="[NA]";
                 String isConflict="[NA]";
                 String compStatus="[NA]";
                 Object modelObj = ds.getValue("MODEL");
                 model = modelObj!=null ? (String)modelObj : "[NA]";
                 // -1 marks "never backed up", since the column can be null; any stored time is
                 // formatted, so a real time of -1 would also show as "[NA]".
                 long lastBackup = -1;
                 if(ds.getValue("LASTBACKUPOPERATIONTIME")!=null){
                    lastBackup = (Long)ds.getValue("LASTBACKUPOPERATIONTIME");
                 }
                 lastBackupAt = lastBackup==-1 ? "[NA]" : NCMClientUtil.getInstance().getFormatedDateString(lastBackup);
                 Boolean isconflictBool=(Boolean)ds.getValue("ISCONFLICT");
                 // Stores the Boolean as its string form, "true" or "false", which is what the
                 // renderer compares against.
                 if(isconflictBool!=null) isConflict=isconflictBool.toString();
                 Object compSt = ds.getValue("COMPLIANCE_STATUS");
                 compStatus = compSt!=null ? (String)compSt : "[NA]";
                
                 rowData.put("resId", resId);
                 rowData.put("ResourceName", resourceName);
                 rowData.put("ipAddr", ipAddr);
                 rowData.put("DeviceType", deviceType);
                 rowData.put("Model", model);
                 rowData.put("LastBackupAt", lastBackupAt);
                 rowData.put("ConflictStatus", isConflict);
                 rowData.put("ComplianceStatus", compStatus);
                
                 tableData.add(rowData);
             }
        }
         catch (Exception e) {
             logger.log(Level.ALL, "Exception in getting PCI Data for PDF : ",e);
         }
         finally{

             // Closed in finally so the data set and the pooled connection are released even when
             // reading a row throws; the data set is closed before its connection.
             NCMServerUtil.closeDataSet(ds);
             NCMServerUtil.closeConnection(conn);
         }

		}
		catch(Exception ex)
		{
			logger.log(Level.ALL, "Exception in getting DeviceSTatus Data"+ex);
		}
		return tableData;
	}
	

	 /**
	  * Writes the firmware inventory report: for each device type, OS type and OS version group it
	  * adds a title bar with the device count, then a table of the matching devices and a spacer.
	  */
	 public void getScheduleFirmwareReport(final HttpServletRequest request, final Document document) throws BadElementException, Exception {
	        this.startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.FirmfareInventoryReport"));
	        PdfPTable infoTable = (PdfPTable)this.getReportInfoTable(request, false);
	        document.add(infoTable);
	        final NCMLookupUtil lookUpUtil=NCMLookupUtil.getInstance();
	        // The returned persistence object is not kept; only the call is made.
	        lookUpUtil.getPersistence();
	        final Criteria criteria=getResourceCriteriaFromRequest(request);
	        final HashMap dataMap=getDeviceOSVersionCountDataMap(criteria);
	        // Each row is read as [device type, OS type, OS version, device count]; the loop
	        // depends on at least four entries per row.
	        final String[][] rowData=(String[][])dataMap.get("STRING_DATA");
	        String nodatamessage = "";
	        // With no groups the loop adds nothing, and the message set here is not added to the
	        // document in this method.
	        if(rowData.length==0)	
	        	nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
	        for(int i=0;i<rowData.length;i++)
	        {
	        	String deviceType = rowData[i][0];
	        	String osType = rowData[i][1];
	        	String osVersion = rowData[i][2];
	        	String deviceCount = rowData[i][3];
	        	// Two-cell title bar: the left cell has the device type and count, the right cell,
	        	// right aligned, has the OS type and version.
	        	final PdfPTable table = this.getPdfPTable(2, 100, 4, 0, 0);
	            Phrase phrase = new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType") +": ", smallTitleFont);
	            phrase.add(new Phrase(deviceType, orangeSmallTitleFont));
	            phrase.add(new Phrase("  ( ", greySmallFont));
	            phrase.add(new Phrase(deviceCount, orangeSmallTitleFont));
	            phrase.add(new Phrase(NmsUtil.GetString("jsp.schedule.ScheduleProperties.Devices")+" )", greySmallFont));
	            PdfPCell cell = this.getPdfPCell(phrase, white, this.repborder, 0.5f, 4.0f);
	            // No wrap keeps each title on one line; border 2 draws only the bottom edge as an
	            // underline, and vertical alignment 6 puts the text at the bottom of the cell.
	            cell.setNoWrap(true);
	            cell.setBorder(2);
	            cell.setVerticalAlignment(6);
	            table.addCell(cell);
	            phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.OSTypeOSVersion"), smallTitleFont);
	            phrase.add(new Phrase(" "+ osType +",  "+osVersion , orangeSmallTitleFont));
	            cell = this.getPdfPCell(phrase, white, this.repborder, 0.5f, 4.0f);
	            cell.setHorizontalAlignment(2);
	            cell.setVerticalAlignment(6);
	            cell.setNoWrap(true);
	            cell.setBorder(2);
	            table.addCell(cell);
	            document.add(table);
	             
	            // Runs once per group, so the number of lookups grows with the number of OS
	            // version groups.
	            final Vector tableData=getOSVersionInnerTableData(request,deviceType,osType,osVersion);
	            PdfPTable innerTable = null;
		        innerTable = this.getPdfPTable(4, 100, 0, 0, 1);
		        // Relative widths that sum to 100 for host, IP, series and model; the header and
		        // row cells must stay in this order.
		        final int[] setW = { 35, 20, 25, 20 };
		        innerTable.setWidths(setW);
		        innerTable.getDefaultCell().setBorderColor(this.repborder);
		        PdfPCell hdrCell1 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
		        PdfPCell hdrCell2 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
		        PdfPCell hdrCell3 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
		        PdfPCell hdrCell4 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4.0f);
		        innerTable.addCell(hdrCell1);
		        innerTable.addCell(hdrCell2);
		        innerTable.addCell(hdrCell3);
		        innerTable.addCell(hdrCell4);
		        PdfPCell cell1=null;
		        PdfPCell cell2=null;
		        PdfPCell cell3=null;
		        PdfPCell cell4=null;
		        final Iterator ifItr = tableData.iterator();
		        while(ifItr.hasNext()){
		            final HashMap rowData1 = (HashMap)ifItr.next();
		            final String resourceName=(String)rowData1.get("ResourceName");
		            final String ipAddress=(String)rowData1.get("IpAddress");
		            final String model=(String)rowData1.get("Model");
		            final String series=(String)rowData1.get("Series");
		             
		             // Each host name is shown with the device icon placed before a space and the
		             // name, in the same way as the status cells.
		             Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
		             imgObj.scalePercent(70);
		             Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0.0f, 0.0f));
		             Phrase phrase1 = new Phrase(" " + resourceName, this.ifFont);
		             phrase1.add(0, imgPhrase);
		             cell1=this.getPdfPCell(phrase1, Color.WHITE, ifBorderColor,0.5f, 4.0f);
		             cell1.setVerticalAlignment(5);
		             cell1.setNoWrap(true);
		             cell2=this.getPdfPCell(new Phrase( ipAddress,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
		             cell3=this.getPdfPCell(new Phrase( series,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
		             cell4=this.getPdfPCell(new Phrase( model,this.ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
		             innerTable.addCell(cell1);
		             innerTable.addCell(cell2);
		             innerTable.addCell(cell3);
		             innerTable.addCell(cell4);
		        }
		        document.add(innerTable);
	            document.add(this.getDummyTable());
	        	
	        }
	          
	        this.endPDFDoc(document, request);
	 }
}
