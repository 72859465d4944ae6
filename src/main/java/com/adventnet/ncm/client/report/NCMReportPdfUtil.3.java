package com.adventnet.ncm.client.report;

import com.adventnet.ncm.api.NCMAPIUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

public class NCMReportPdfUtil
{
    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
    
    public Color white = new Color(0xFF, 0xFF, 0xFF);
    public Color repbg = new Color(0x84acd4);
    public Color repborder = new Color(0x84acd4);
    public Color ifHdrColor = new Color(0xbbe3fd);
    public Color ifBorderColor  = new Color(0x95c4d9);
    
    public Font f0 = new Font(font,9,Font.NORMAL,Color.BLACK);
    public Font f3 = new Font(font,10,Font.BOLD,Color.BLACK);
    public Font flt = new Font(font,11,Font.BOLD,Color.WHITE);
    public Font whiteFont = new Font(font,9,Font.NORMAL,Color.WHITE);
    public Font orangeSmallTitleFont = new Font(font,9,Font.BOLD,new Color(0xf26522));
    public Font ifHeaderFont = new Font(font,10,Font.BOLD,new Color(0x1c1668));
    public Font ifFont = new Font(font,9,Font.NORMAL,new Color(0x3caa));
    
    /**
     * Writes one block per row of tableData: a header bar with the host name and last backup time,
     * followed by general, chassis, optional custom column, interface and inventory sections. Each
     * row map is expected to hold a RESOURCEID of type Long, plus HARDWARE_MAP and SEQUENCE_LIST
     * for the chassis section.
     */
    private void addHardwareInventoryPdfPTable(com.lowagie.text.Document document ,java.util.Vector tableData) throws Exception
    {
    	String hostName, ipAddress, lastBackupDate, value1, value2, value3;
        value1 = value2 = value3 = "";
    	
    	List resIds = new ArrayList();
    	HashMap rowData = null;
    	for(int i=0;i<tableData.size();i++) 
    	{
    		rowData = (HashMap)tableData.elementAt(i);
    		String addressVal =  (String) rowData.get("HOSTNAME");
            Long resId = (Long) rowData.get("RESOURCEID");
            resIds.add(resId);
    	}
    	Map resInvMap = new HashMap();
        Map resIntfMap = new HashMap();
    	// Inventory and interface data are fetched once for all devices rather than per row. With
    	// no rows, both lookups are skipped and the maps stay empty, so every containsKey check
    	// below is false.
    	if(resIds.size() > 0)
    	{
    		resInvMap = com.adventnet.ncm.api.NCMAPIUtil.getInstance().getCiscoInventory(resIds);
            resIntfMap = NCMAPIUtil.getInstance().interfaceList(resIds);
    	}
    	String serverhome = System.getProperty("server.home");
    	for(int i=0;i<tableData.size();i++) 
        {
        	rowData = (HashMap)tableData.elementAt(i);
	    	PdfPTable table = getPdfPTable(2, 100, 0 , 0, 4);
	        table.getDefaultCell().setPadding(25);
	        
	        hostName = (String) rowData.get("HOSTNAME");
	        ipAddress = (String) rowData.get("IPADDRESS");
	        lastBackupDate = (String) rowData.get("LASTBACKUPDATE");
	        value1 = (String)rowData.get("COLUMNVALUE1"); 
	        value2 = (String)rowData.get("COLUMNVALUE2");  
	        value3 = (String)rowData.get("COLUMNVALUE3");; 
	        
	        // The custom column details are read again for every device, so all devices see the
	        // same fallback values and column names.
	        DataObject cusDobj = NCMServerUtil.getCustomColumnDetails();
	        // A blank, missing or "[NA]" value for this device falls back to the first row of the
	        // shared custom column details. It becomes "[NA]" only when no such details exist. The
	        // same rule is applied to the second and third values below.
	        if("".equals(value1) || value1 == null || value1.equals("[NA]"))
	        {
	        	if(cusDobj.isEmpty())
	        	{
	        		value1 = "[NA]";
	        	}
	        	else
	        		value1 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE1"); 
	        }
	        
	        if("".equals(value2) || value2 == null || value2.equals("[NA]"))
	        {
	        	if(cusDobj.isEmpty())
	        	{
	        		value2 = "[NA]";
	        	}
	        	else
	        		value2 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE2");  
	        }
	        
	        if("".equals(value3) || value3 == null || value3.equals("[NA]"))
	        {
	        	if(cusDobj.isEmpty())
	        	{
	        		value3 = "[NA]";
	        	}
	        	else
	        		value3 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE3");  
	        }
	        // HOST NAME    
	        Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
	        // Scaling the icon to 70 percent keeps it near the height of the 11-point host name
	        // font.
	        imgObj.scalePercent(70);
	        Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
	        
	        Phrase phrase = new Phrase(" "+hostName,flt);
	        // Inserting at index 0 puts the device icon before the host name text in the same
	        // cell.
	        phrase.add(0,imgPhrase);
	        PdfPCell cell = getPdfPCell(phrase,repbg,repborder,0,4);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        // No-wrap keeps the host name and the backup time each on one line in the two-column
	        // header bar.
	        cell.setNoWrap(true);
	        table.addCell(cell);
	
	        cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.LastBackupAt")+" : "+lastBackupDate,whiteFont),repbg,repborder,0,4);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setNoWrap(true);
	        table.addCell(cell);
	        document.add(table);
	
	
	        // General Properties
	        PdfPCell emptyCell = getPdfPCell(new Phrase(" ", f0) , white, repborder, 0);
	        table = getPdfPTable( 5, 100, 0 ,0 ,0);
	        // The narrow first column acts as an indent. Every later row therefore starts with
	        // emptyCell so that labels line up under the section heading, which spans the
	        // remaining four columns.
	        table.setWidths(new int[]{2, 24 , 25, 24 , 25});
	        table.addCell(emptyCell);
	        cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.GeneralProperties"),orangeSmallTitleFont),white,repborder,0.5f,4);
	        // Spanning four columns after the indent cell fills the row of five, leaving only a
	        // bottom rule as the heading's underline.
	        cell.setColspan(4);
	        cell.setBorder(Rectangle.BOTTOM);
	        cell.setBorderColorBottom(repborder);
	        table.addCell(cell);
	        table.addCell(emptyCell);
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+ipAddress,f0),white,repborder,0,3));
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SeriesModel"),f3),white,repborder,0,3));
	        // The "" + prefix turns a null series or model into the text "null" rather than
	        // failing inside Phrase.
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("SERIES")+", "+rowData.get("MODEL"),f0),white,repborder,0,3));
	        table.addCell(emptyCell);
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("DEVICETYPE"),f0),white,repborder,0,3));
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.OSTypeOSVersion"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("OSTYPE")+", "+rowData.get("OSVERSION"),f0),white,repborder,0,3));
	        table.addCell(emptyCell);
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SystemLocation"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("SYSTEMLOCATION"),f0),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.EOSD"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("ENDOFSALEDATE"),f0),white,repborder,0,3));
	        table.addCell(emptyCell);
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SystemDescription"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("SYSTEMDESCRIPTION"),f0),white,repborder,0,3));
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.EOSUD"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("ENDOFSUPPORTDATE"),f0),white,repborder,0,3));
	        String eosd = (String)rowData.get("ENDOFSUPPORTDATE");
	        logger.finest("The eosd is"+eosd);
	        table.addCell(emptyCell);
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SystemContact"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+rowData.get("SYSTEMCONTACT"),f0),white,repborder,0,3));
	
	
	        // add blank line
	        cell = getPdfPCell(new Phrase(" ", f3), white, repborder, 0);
	        // A five-column span makes the blank spacer fill a whole row, which closes the table
	        // before it is added to the document.
	        cell.setColspan(5);
	        table.addCell(cell);
	        document.add(table);
	
	        // Chassis properties
	        table = getPdfPTable( 5, 100, 0 ,0 , 0);
	        table.setWidths(new int[]{2, 24 , 25, 24 , 25});
	        table.addCell(emptyCell);
	
	        cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChassisDetails"),orangeSmallTitleFont),white,repborder,0.5f,4);
	        cell.setColspan(4);
	        cell.setBorder(Rectangle.BOTTOM);
	        cell.setBorderColorBottom(repborder);
	        table.addCell(cell);
	
	        HashMap hardwareMap = (HashMap) rowData.get("HARDWARE_MAP");
	        List sequenceList = (List) rowData.get("SEQUENCE_LIST");
	        String macAddress = (String)rowData.get("MACADDRESS");
	        String imageFile = (String)rowData.get("IMAGEFILENAME");
	        String serialNo = (String)rowData.get("SERIALNUMBER");
	        table.addCell(emptyCell);
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SerialNumber"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+serialNo,f0),white,repborder,0,3));
	
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.MACAddress"),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+macAddress,f0),white,repborder,0,3));

	        // hardware entries are laid out two per row
	        for(Iterator itr = sequenceList.iterator();itr.hasNext();)
	        {
	            String key = (String)itr.next();
	            table.addCell(emptyCell);
	            table.addCell(getPdfPCell(new Phrase(key,f3),white,repborder,0,3));
	            table.addCell(getPdfPCell(new Phrase(" "+hardwareMap.get(key),f0),white,repborder,0,3));
	            if(itr.hasNext())
	            {
	                key = (String)itr.next();
	                table.addCell(getPdfPCell(new Phrase(key,f3),white,repborder,0,3));
	                table.addCell(getPdfPCell(new Phrase(""+hardwareMap.get(key),f0),white,repborder,0,3));
	            }
	            else
	            {
	                table.addCell(emptyCell);
	                table.addCell(emptyCell);
	            }
	        }
	        table.addCell(emptyCell);
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ImageFileName"),f3),white,repborder,0,3));
	        // The image file name spans the last three columns, so this row has five cells in
	        // total: the indent, the label and the value.
	        cell = getPdfPCell(new Phrase(""+imageFile,f0),white,repborder,0,3);
	        cell.setColspan(3);
	        table.addCell(cell);
	
	        // add blank line
	        cell = getPdfPCell(new Phrase(" ", f3), white, repborder, 0);
	        cell.setColspan(5);
	        table.addCell(cell);
	        document.add(table);
	
	        //add custom columns
	        String colName1 = "[NA]";
	        String colName2 = "[NA]";
	        String colName3 = "[NA]";
	        if(!cusDobj.isEmpty())
	        {
	        	colName1 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME1");
	        	colName2 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME2");
	        	colName3 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME3");
	        }
	        // A column name still equal to "[NA]", either because no details exist or because that
	        // name was never set, is replaced by the default localized label for that column slot.
	        if("[NA]".equalsIgnoreCase(colName1))
	        	colName1 = NmsUtil.GetString("ncm.CustomColumn1");
	        if("[NA]".equalsIgnoreCase(colName2))
	        	colName2 = NmsUtil.GetString("ncm.CustomColumn2");
	        if("[NA]".equalsIgnoreCase(colName3))
	        	colName3 = NmsUtil.GetString("ncm.CustomColumn3");
	        
	        boolean col1NotBlank=false,col2NotBlank=false,col3NotBlank=false;
	        if(!"[NA]".equalsIgnoreCase(value1))
	        	col1NotBlank=true;
	        if(!"[NA]".equalsIgnoreCase(value2))
	        	col2NotBlank=true;
	        if(!"[NA]".equalsIgnoreCase(value3))
	        	col3NotBlank=true;
	
	        // The custom column block is emitted only when at least one of the three values
	        // resolved to something other than "[NA]" (case-insensitive). If all three are "[NA]",
	        // the heading and rows are left out entirely.
	        if(col1NotBlank||col2NotBlank||col3NotBlank)
	        {
	        table = getPdfPTable( 5, 100, 0 ,0 , 0);
	        table.setWidths(new int[]{2, 24 , 25, 24 , 25});
	        table.addCell(emptyCell);
	
	        cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.customColumnDetails"),orangeSmallTitleFont),white,repborder,0.5f,4);
	        cell.setColspan(4);
	        cell.setBorder(Rectangle.BOTTOM);
	        cell.setBorderColorBottom(repborder);
	        table.addCell(cell);
	
	        table.addCell(emptyCell);
	        
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString(colName1),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+value1,f0),white,repborder,0,3));
	        
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString(colName2),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+value2,f0),white,repborder,0,3));
	        
	        table.addCell(emptyCell);
	        
	        table.addCell(getPdfPCell(new Phrase(NmsUtil.GetString(colName3),f3),white,repborder,0,3));
	        table.addCell(getPdfPCell(new Phrase(""+value3,f0),white,repborder,0,3));
	        
	        // add blank line
	        cell = getPdfPCell(new Phrase(" ", f3), white, repborder, 0);
	        cell.setColspan(5);
	        table.addCell(cell);
	        document.add(table);
	        }
	        
	        // add interface information 
	        Long resId = (Long) rowData.get("RESOURCEID");
	        // The interface section is added only for devices present in the interface map. Its
	        // heading and trailing spacer table are still added when the stored list is null or
	        // empty; only the data table is skipped.
	        if(resIntfMap.containsKey(resId))
	        {
	            table = getPdfPTable( 2, 100, 0 ,0 , 0);
	            // A two-column layout with widths 2 and 98 keeps the same small indent as the
	            // five-column sections above it.
	            table.setWidths(new int[]{2, 98});
	            table.addCell(emptyCell);
	            table.setSpacingAfter(5f);
	
	            cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.InterfaceDetails"),orangeSmallTitleFont),white,repborder,0.5f,4);
	            cell.setBorder(Rectangle.BOTTOM);
	            cell.setBorderColorBottom(repborder);
	            table.addCell(cell);
	            //add element to the document
	            document.add(table);
	
	            List interfaceList = (List) resIntfMap.get(resId);
	            if(interfaceList != null && ! interfaceList.isEmpty() )
	            {
	                PdfPTable interfaceTable = getInterfacePdfPTable(interfaceList);
	                document.add(interfaceTable);
	            }
	            document.add(getDummyTable());
	        }
	        // add Inventory Details
	        if(resInvMap.containsKey(resId))
	        {
	            table = getPdfPTable( 2, 100, 0 ,0 , 0);
	            table.setWidths(new int[]{2, 98});
	            table.addCell(emptyCell);
	            table.setSpacingAfter(5f);
	
	            cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.vct.Inventory_Details"),orangeSmallTitleFont),white,repborder,0.5f,4);
	            cell.setBorder(Rectangle.BOTTOM);
	            cell.setBorderColorBottom(repborder);
	            table.addCell(cell);
	            //add element to the document
	            document.add(table);
	
	            List invList = (List) resInvMap.get(resId);
	            if(invList != null && ! invList.isEmpty() )
	            {
	                PdfPTable invTable = getCiscoInvPdfTable(invList);
	                document.add(invTable);
	            }
	            document.add(getDummyTable());
	        }
        }
    }
    /**
     * Builds the inventory grid: one header row of name, description, PID, VID and serial number,
     * then one row per map in invList, keyed by NAME, DESCR, PID, VID and SN. Any exception is
     * printed and a blank one-column table is returned, so the caller always gets something it can
     * add to the document.
     */
    private PdfPTable getCiscoInvPdfTable(List invList)
    {
        try
        {
            PdfPTable ciscoInvTable = getPdfPTable(5, 100, 0, 0, 0);
            // The widths are relative weights: of the total 100, the description column takes 40
            // and the other four columns take 15 each.
            int[] setW = {15, 40, 15,15, 15};
            ciscoInvTable.setWidths(setW);
            ciscoInvTable.getDefaultCell().setBorderColor(ifBorderColor);
            
            PdfPCell ifNameHdrCell = 
                getPdfPCell(new Phrase(NmsUtil.GetString("opu.views.NAME"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
            PdfPCell ipAddressHdrCell = 
                getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Description"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
            PdfPCell pidHdrCell = 
                getPdfPCell(new Phrase(NmsUtil.GetString("webclient.ncm.cisco.inventory.pid"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
            PdfPCell vidHdrCell = 
                getPdfPCell(new Phrase(NmsUtil.GetString("webclient.ncm.cisco.inventory.vid"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
            PdfPCell snHdrCell = 
                getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SerialNumber"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);

            ciscoInvTable.addCell(ifNameHdrCell);
            ciscoInvTable.addCell(ipAddressHdrCell);
            ciscoInvTable.addCell(pidHdrCell);
            ciscoInvTable.addCell(vidHdrCell);
            ciscoInvTable.addCell(snHdrCell);
            
            for(Iterator ifItr=invList.iterator();ifItr.hasNext();)
            {
                // Each element must be a HashMap; any other type throws ClassCastException, which
                // the catch below turns into the blank fallback table.
                HashMap map = (HashMap) ifItr.next();
                String name = (String) map.get("NAME");
                String desc = (String) map.get("DESCR");
                String pid = (String) map.get("PID");
                String vid = (String) map.get("VID");
                String sn= (String) map.get("SN");
                
                PdfPCell nameCell = getPdfPCell(new Phrase(name,ifFont),Color.WHITE, ifBorderColor, 0.5F, 4);
                PdfPCell descCell = getPdfPCell(new Phrase(desc,ifFont),Color.WHITE, ifBorderColor, 0.5F, 4);
                PdfPCell pidCell = getPdfPCell(new Phrase(pid, ifFont),Color.WHITE, ifBorderColor, 0.5F, 4);
                PdfPCell vidCell = getPdfPCell(new Phrase(vid , ifFont),Color.WHITE, ifBorderColor, 0.5F, 4);
                PdfPCell snCell = getPdfPCell(new Phrase(sn , ifFont),Color.WHITE, ifBorderColor, 0.5F, 4);
                
                ciscoInvTable.addCell(nameCell);
                ciscoInvTable.addCell(descCell);
                ciscoInvTable.addCell(pidCell);
                ciscoInvTable.addCell(vidCell);
                ciscoInvTable.addCell(snCell);
            }
            return ciscoInvTable;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return new PdfPTable(1);
    }
}
