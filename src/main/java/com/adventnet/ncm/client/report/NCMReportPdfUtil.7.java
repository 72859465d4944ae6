package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.reporting.utils.UserAccessReport;
import com.adventnet.ncm.util.NCMLookupUtil;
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
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Builds PDF report content for NCM.
 */
public class NCMReportPdfUtil
{
    private  Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
    public  Color white = new Color(255,255,255);
    public  Font f0= new Font(font,9,Font.NORMAL,Color.BLACK);
    public  Font ftitle = new Font(font,12,Font.BOLD,new Color(0xf26522));
    public  Font flt = new Font(font,11,Font.BOLD,Color.WHITE);
    
    public  Color repbg = new Color(0x84ACD4);
    public  Color repborder = new Color(0x84ACD4);
    public  Color innerTableHeader = new Color(0x84ACD4);
    public  Color ifHdrColor = new Color(0xbbe3fd);
    public  Color ifBorderColor = new Color(0x95c4d9);
    public  Font  greySmallTitleFont = new Font(font,9,Font.BOLD,new Color(0x93a2b1));
    public  Font  greySmallFont = new Font(font,9,Font.NORMAL,new Color(0x93a2b1));
    public  Font  smallTitleFont = new Font(font,10,Font.BOLD,new Color(0x0a4687));
    public  Font  ifHeaderFont = new Font(font,10,Font.BOLD,new Color(0x1c1668));
    public  Font  ifFont = new Font(font,9,Font.NORMAL,new Color(0x3caa));
    public String serverhome = System.getProperty("server.home");
    
    /**
     * Writes the user access report into an already-open document: a section per configured user,
     * then the list of all available devices, then a closing message table. startPDFDoc runs first
     * and endPDFDoc last, so everything added here sits between them.
     */
    public void getUserAccessReport(HttpServletRequest request, Document document) throws BadElementException,Exception {
    	this.startPDFDoc(document,request,NmsUtil.GetString("jsp.report.Report.UserAccessReport"));
    	UserAccessReport report = new UserAccessReport();
    	ReportUtil.getInstance();
    	Vector tableData = report.generateReport((Criteria) null);
    	PdfPTable table = null;	
    	String nodatamessage =  "" ; 
    	// The message stays empty when users exist. Both headed sections are still written when
    	// there are no users; only the closing table carries the no-users text.
    	if (tableData.size()==0)
    		nodatamessage = NmsUtil.GetString("ncm.ReportPdfUtil.NoUserCreated");
		PdfPTable headerTable = getPdfPTable(1, 100, 4, 0,0);
		Phrase phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ConfiguredUsers"), ftitle);
		PdfPCell cell = getPdfPCell(phrase,white,repborder,1.0f, 4.0f);
		cell.setNoWrap(true);
		cell.setBorder(Rectangle.BOTTOM);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		headerTable.addCell(cell);
		document.add(headerTable);
		document.add(getDummyTable());
		// One padded blank cell is shared by every outer table as a left gutter. With the 2/98
		// column widths it indents each nested table by about 2% of the page width.
		PdfPCell emptyCell = getPdfPCell(new Phrase(" ",f0),white,repborder,0.0f, 0.0f);
		for (int i = 0; i < tableData.size();i++ ) {
			HashMap rowData = (HashMap)tableData.elementAt(i);
			String loginName = (String) rowData.get("loginName");
			Long loginId = (Long) rowData.get("loginID");
			String accessLevel = (String) rowData.get("accessLevel");
			String emailAddress = (String) rowData.get("emailAddress");
            Long queryID = (Long) rowData.get("queryID");
            // The unboxing expects every row to carry IS_DG_USED; a missing value stops the whole
            // report here.
            boolean isDGUsed = (Boolean) rowData.get("IS_DG_USED");
			table = getPdfPTable(2, 100, 4, 0,0);
			Image imgObj = null;
			// The icon is loaded again for every user from the server.home folder, so that
			// property must point at an install that holds this image.
			imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/users_ico.gif");
			imgObj.scalePercent(80f);
			phrase = new Phrase("",smallTitleFont);
			phrase.add(new Chunk(imgObj,0,-2));
			phrase.add(loginName);
			if (emailAddress!=null)
				phrase.add(new Phrase("  ( "+emailAddress+" )",greySmallFont));
			cell = getPdfPCell(phrase,white,repborder,0.5f, 4.0f);
			cell.setNoWrap(true);
			cell.setBorder(Rectangle.BOTTOM);
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			table.addCell(cell);
			phrase = new Phrase("", greySmallTitleFont);
			phrase.add(NmsUtil.GetString("ncm.ReportPdfUtil.AccessLevel"));
			phrase.add(new Phrase(accessLevel,greySmallFont));
			cell = getPdfPCell(phrase,white,repborder,0.5f, 4.0f);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
			cell.setNoWrap(true);
			cell.setBorder(Rectangle.BOTTOM);
			table.addCell(cell);
			document.add(table);
			// Administrators get a single "Administrator" line in place of a device list, so no
			// device query runs for them.
			if (NCMUserMgmtUtil.getInstance().isAdminServer(loginId)) {
				table = getPdfPTable(1, 100, 0, 0,0);
				phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.AccessibleDevices")+ ": " ,smallTitleFont);
				phrase.add(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Administrator"),greySmallFont));
				cell = getPdfPCell(phrase,white,innerTableHeader,0.5f, 4.0f);
				cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
				cell.setBorder(Rectangle.NO_BORDER);
				table.addCell(cell);
				document.add(table);							
			}
			else {
                boolean isDefaultGroup = false;
                // When a device group is used, its name and description are shown in a nested box
                // before the decision on whether to list devices.
                if(isDGUsed) {
                    String dgName = (String) rowData.get("DG_NAME");
                    
                    String dgDesc = (String) rowData.get("DG_DESCRIPTION");
                    
                    if(dgDesc!=null) {
                    	// The stored description is treated as a resource key and passed through
                    	// the string lookup before it is printed.
                    	dgDesc = NmsUtil.GetString(dgDesc);
                    }
                    
                    table = getPdfPTable(1, 100,4,0,0);
                    cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.UsedDeviceGroup"), smallTitleFont),white,repborder,0f,4.0f);
                    table.addCell(cell);
                    document.add(table);

                    phrase = new Phrase(":   ",f0);
                    phrase.add("  "+dgName);
                    table = getPdfPTable(2, 100,0,0,0);
                    // The label column takes 20% and the value column 80%; the value cells begin
                    // with ":" so the colons line up.
                    table.setWidths(new int[]{ 20,80});
                    table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceGroupName"), f0),white,white,0f,4.0f));
                    table.addCell(getPdfPCell(phrase,white,white,0f,4.0f));
                    table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Description"), f0),white,white,0f,4.0f));
                    table.addCell(getPdfPCell(new Phrase(":   "+dgDesc, f0),white,white,0f,4.0f));
                    PdfPTable outerTable = getPdfPTable(2, 100,4,0,0);
                    outerTable.setWidths(new int[]{ 2,98 });
                    outerTable.addCell(emptyCell);
                    cell = getPdfPCell(table,innerTableHeader,innerTableHeader,0.5f, 0.5f);
                    outerTable.addCell(cell);
                    document.add(outerTable);
                   // A user bound to the group named exactly "All Devices Group" sees every
                   // device, so the per-user device table is replaced by a one-line note. The
                   // comparison is on the raw name, not on the translated text.
                   isDefaultGroup = dgName.equals("All Devices Group")? true : false;
                 
                }
                // This branch also runs when no device group is used, so such users always get
                // their own device table.
                if(!isDefaultGroup) {
                    table = getPdfPTable(1, 100,4,0,0);
                    cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.AccessibleDevices"), smallTitleFont),white,repborder,0f,4.0f);
                    table.addCell(cell);
                    document.add(table);
                    PdfPTable innerTable = getUserAssignedViewTable(loginId);
                    PdfPTable outerTable = getPdfPTable(2, 100,4,0,0);
                    outerTable.setWidths(new int[]{ 2,98 });
                    outerTable.addCell(emptyCell);
                    cell = getPdfPCell(innerTable,innerTableHeader,innerTableHeader,0.5f, 0.5f);
                    outerTable.addCell(cell);
                    document.add(outerTable);
			    }    
				else {
				    table = getPdfPTable(1, 100, 0, 0,0);
                    phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.AccessibleDevices")+ ": " ,smallTitleFont);
                    phrase.add(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.AllDevicesPresent"), greySmallFont));
                    cell = getPdfPCell(phrase,white,innerTableHeader,0.5f, 4.0f);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cell);
                    document.add(table);
				} 
            }                                             

			// Each user section ends with a spacer table.
			document.add(getDummyTable());
		}
		// Two spacers separate the last user section from the available devices header.
		document.add(getDummyTable());
		document.add(getDummyTable());
	    headerTable = getPdfPTable(1, 100, 4, 0,0);
		phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.AvailableDevices"), ftitle);
		phrase.add(new Phrase(" ( "+NmsUtil.GetString("ncm.ReportPdfUtil.ListedBelow")+" )", greySmallFont)); 
		cell = getPdfPCell(phrase,white,repborder,1.0f, 4.0f);
		cell.setNoWrap(true);
		cell.setBorder(Rectangle.BOTTOM);
		cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
		headerTable.addCell(cell);
		document.add(headerTable);
		// The device list under this header is built with login ID 1, not with any ID from the
		// user rows above.
		PdfPTable innerTable = getUserAssignedViewTable(new Long("1"));
		PdfPTable outerTable = getPdfPTable(2, 100,4,0,0);
		outerTable.setWidths(new int[]{ 2,98 });
		outerTable.addCell(emptyCell);
		cell = getPdfPCell(innerTable,innerTableHeader,innerTableHeader,0.5f, 0.5f);
		outerTable.addCell(cell);
		document.add(outerTable);
		document.add(getDummyTable());
    	// The closing table is always added. It shows the no-users message, or empty text when
    	// users exist.
    	document.add(this.getBottomTable(nodatamessage));
    	endPDFDoc(document,request);
   }
   
    
    /**
     * Builds a three-column device table with widths of 30/30/40: host name, IP address and device
     * type. The first row is the header, then one row per device. If no devices are found, only
     * the header row appears.
     */
    private PdfPTable getUserAssignedViewTable(Long loginId) throws Exception {
    	Vector tableData = this.getUserAssignedDevicesData(loginId);
    		PdfPTable table = this.getPdfPTable(3, 100,0,0,1);
    		int[] setW = {30,30,40};
    		table.setWidths(setW);
    		table.getDefaultCell().setBorderColor(repborder);
    		PdfPCell hdrCell1 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Hostname"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4.0f);
    		PdfPCell hdrCell2 = this.getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.IP_Address"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4.0f);
    		PdfPCell hdrCell3 = this.getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4.0f);
    		table.addCell(hdrCell1);
    		table.addCell(hdrCell2);
    		table.addCell(hdrCell3);
    		Iterator ifItr = tableData.iterator();
    		while (ifItr.hasNext()) {
    			HashMap rowData = (HashMap) ifItr.next();
    			String resName= (String)rowData.get("resourceName");
    			String ipAddr = (String)rowData.get("ipAddress");
    			String displayType = (String)rowData.get("displayType");
    			PdfPCell cell1 = getPdfPCell(new Phrase(resName,ifFont),Color.WHITE,ifBorderColor,0.5f,4.0f);
    			PdfPCell cell2 = getPdfPCell(new Phrase(ipAddr,ifFont),Color.WHITE,ifBorderColor,0.5f,4.0f);
    			cell2.setVerticalAlignment(Element.ALIGN_MIDDLE);
    			// The address cell does not wrap, so an IP stays on one line and may spread past
    			// its 30% column.
    			cell2.setNoWrap(true);
    			PdfPCell cell3 = getPdfPCell(new Phrase(displayType,ifFont),Color.WHITE,ifBorderColor,0.5f,4.0f);
    			table.addCell(cell1);
    			table.addCell(cell2);
    			table.addCell(cell3);
 
    		}
    		return table;
    }
    
    /**
     * Returns one map per device, keyed resourceName, ipAddress and displayType. Any failure is
     * logged and yields the rows gathered so far, possibly an empty vector, and is never thrown to
     * the caller.
     */
    public Vector getUserAssignedDevicesData(Long loginId) throws Exception {
    	Vector tableData = new Vector();
    	try
    	{
    		SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
    		// The resource query is widened to include the address column, since the IP is read
    		// from each row below.
    		sq.addSelectColumn(new Column("NCMResource", "ADDRESS"));
    		Criteria criteria = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(loginId);
    		sq.setCriteria(criteria);
    		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
    		DataObject dobj = persistence.get(sq);
    		// These single spaces are only starting values; each row overwrites all three before
    		// it is stored.
    		String resourceName = " ";
    		String ipAddress = " ";
    		String deviceType = " ";
    		// An empty result skips row reading and returns an empty vector.
    		if (!dobj.isEmpty())
    		{
    			Iterator itr = dobj.getRows("NCMResource");
    			while (itr.hasNext())
    			{
    				HashMap rowData = new HashMap();
    				Row resRow = (Row) itr.next();
    				resourceName = (String)resRow.get("RESOURCENAME");
    				deviceType = (String )resRow.get("DISPLAYTYPE");
    				ipAddress = (String)resRow.get("ADDRESS");    			
    				rowData.put("resourceName",resourceName);
    				rowData.put("ipAddress",ipAddress);
    				rowData.put("displayType",deviceType);
    				tableData.add(rowData);
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		// Logged at Level.ALL, which any logger level that is not OFF lets through.
    		logger.log(Level.ALL,"Exception in getting getUserAssignedDevicesData",e);
    	}
    	return tableData;
    }
   
    /**
     * This method is to form the PCI Compliance Pie Graph based on 
     * the conditions 'PCI Reviewed,PCI Pending, PCI Not Assigned'
     *
     * @param resMap for the pie graph
     * @return PdfPTable
     * @exception Exception
     */ 
    private PdfPTable getPCIReviewGraph(HashMap resMap)throws Exception {
        // The connection is taken before the try block and is closed in finally, both on the
        // normal return paths and after an exception.
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = relapi.getConnection();
        try {
           
           Map map = RESTApiQueryUtil.getInstance().pciReviewStatusMap(conn, resMap);
           // The status map must hold Integer values under Reviewed, Pending and NotAssigned; a
           // missing key fails the unboxing and falls through to the catch block.
           int reviewed=(Integer)map.get("Reviewed");
           int pending =(Integer)map.get("Pending");
           int notAssigned = (Integer)map.get("NotAssigned");
            int total = reviewed+pending+notAssigned;
            // With no devices in any state, a "data not available" table is returned in place of
            // the chart. For example, 0 + 0 + 0 gives 0, so no pie is drawn from empty slices.
            if(total==0){
              return  getBottomTable(NmsUtil.GetString("jsp.commonstr.DataNotAvailable"));
                
            }
           JSONArray jsonArr = new JSONArray();
           // Slice colours, in order: reviewed green, pending red, not assigned amber. The total
           // is passed in so that each slice is sized as count / total.
           JSONObject reviewedJsonObj = getChartData(NmsUtil.GetString("jsp.commonstr.PCIReviewed"),reviewed, 0x68BE51);
           JSONObject pendingJsonObj = getChartData(NmsUtil.GetString("jsp.commonstr.PCIPending"),pending, 0xFF0000);
           JSONObject notAssignedJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.pciNotAssigned"),notAssigned, 0xFFB51E);
           jsonArr.put(reviewedJsonObj);
           jsonArr.put(pendingJsonObj);
           jsonArr.put(notAssignedJsonObj);
           java.awt.Image img = createPieChartImage(jsonArr, total, 150,100);
           
           // The left column holds the legend and the right column holds the pie, at 50% each,
           // under a header spanning both.
           PdfPTable table = new PdfPTable(2);
           table.setWidths(new int[] {50,50});
           table.getDefaultCell().setPadding(4);
           table.setWidthPercentage(100);
           
           PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.ReportConstruction.PCIReportStatusSnapShot"), flt),repbg,repborder,0.5f);
           cell.setColspan(2);
           cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
           cell.setPadding(4);
           table.addCell(cell);
                      
           PdfPTable innerTable = new PdfPTable(4);
           // Legend columns: icon 5%, label 65%, colon 5%, count 25%. Each status adds exactly
           // four cells so the rows stay aligned.
           innerTable.setWidths(new int[]{5,65,5,25});
           Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/unchanged_bg.gif");
	       imgObj.scalePercent(70f);
           // Each legend icon is a GIF scaled to 70%, paired in the same order as the slices.
           PdfPCell _cell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0f, 0f)),Color.WHITE,Color.WHITE,0.0f);
           PdfPCell _cell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.PCIReviewed"),f0),Color.WHITE,Color.WHITE,0.0f);
           PdfPCell _cell_3 = getPdfPCell(new Phrase(":",f0),Color.WHITE,Color.WHITE,0.0f);
           PdfPCell _cell_4 = getPdfPCell(new Phrase(String.valueOf(reviewed),f0),Color.WHITE,Color.WHITE,0.0f);
           innerTable.addCell(_cell_1);
           innerTable.addCell(_cell_2);
           innerTable.addCell(_cell_3);
           innerTable.addCell(_cell_4);
           imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/conflict_bg.gif");
	       imgObj.scalePercent(70f);          
           _cell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0f, 0f)),Color.WHITE,Color.WHITE,0.0f);
           _cell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.PCIPending"),f0),Color.WHITE,Color.WHITE,0.0f);
           _cell_3 = getPdfPCell(new Phrase(":",f0),Color.WHITE,Color.WHITE,0.0f);
           _cell_4 = getPdfPCell(new Phrase(String.valueOf(pending),f0),Color.WHITE,Color.WHITE,0.0f);
           innerTable.addCell(_cell_1);
           innerTable.addCell(_cell_2);
           innerTable.addCell(_cell_3);
           innerTable.addCell(_cell_4);
           imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/changed_bg.gif");
	       imgObj.scalePercent(70f);          
           _cell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0f, 0f)),Color.WHITE,Color.WHITE,0.0f);
           _cell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.Util.GraphUtil.pciNotAssigned"),f0),Color.WHITE,Color.WHITE,0.0f);
           _cell_3 = getPdfPCell(new Phrase(":",f0),Color.WHITE,Color.WHITE,0.0f);
           _cell_4 = getPdfPCell(new Phrase(String.valueOf(notAssigned),f0),Color.WHITE,Color.WHITE,0.0f);
           innerTable.addCell(_cell_1);
           innerTable.addCell(_cell_2);
           innerTable.addCell(_cell_3);
           innerTable.addCell(_cell_4);
           
           cell = getPdfPCell(innerTable,Color.WHITE,repborder,0.5f);
           cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
           // Only the left and bottom borders are drawn here and only the right and bottom on the
           // chart cell, so the two cells together form one box under the header.
           cell.setBorder(Rectangle.LEFT | Rectangle.BOTTOM);
           table.addCell(cell);
           // The AWT image is turned into a PDF image on a white background, then scaled to 70%
           // like the legend icons.
           imgObj = Image.getInstance(img, Color.WHITE);
           imgObj.scalePercent(70f);
           Chunk chunk = new Chunk(imgObj, 0f, 0f);
           cell = getPdfPCell(new Phrase(chunk),Color.WHITE,repborder,0.5f);
           cell.setHorizontalAlignment(Element.ALIGN_LEFT);
           cell.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
           table.addCell(cell);
           return table;
           
        }
        catch (Exception e) {
            logger.log(Level.INFO,"EXCEPTION IN Getting PCI PieGraph",e);
            
        }finally{
            conn.close();
        }
        // Reached only after an exception, so a failed chart leaves a spacer table rather than
        // stopping the report.
        return getDummyTable();
    }
}
