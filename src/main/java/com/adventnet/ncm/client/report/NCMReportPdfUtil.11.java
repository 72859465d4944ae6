package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.ReportUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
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
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

	public Color white = new Color(255, 255, 255);
	public Color repbg = new Color(8694996);
	public Color repborder = new Color(8694996);
	public Color repinnertitlebg = new Color(15856113);
	public Color ifHdrColor = new Color(12313597);
	public Color ifBorderColor = new Color(9815257);
	public Color innerBody = new Color(13292508);
	public Font f0 = new Font(font, 9f, 0, Color.BLACK);
	public Font f1 = new Font(font, 10f, 0, Color.BLACK);
	public Font flt = new Font(font, 11f, 1, Color.WHITE);
	public Font smallTitleFont = new Font(font, 10f, 1, new Color(673415));
	public Font ifHeaderFont = new Font(font, 10f, 1, new Color(1840744));
	public Font ifFont = new Font(font, 9f, 0, new Color(15530));
	public String serverhome = System.getProperty("server.home");
	
	/**
	 * 
	 * Called to get the devices that have startup vs running conflict
	 *
	 */
	public void getStartupRunningConflictReportTablePdf(Document document,
			HttpServletRequest request) throws Exception {
		ReportUtils repUtils=ReportUtils.getInstance();
		VersionUtils.getInstance();
		String nodatamessage = NmsUtil.GetString("ncm.ReportPdfUtil.ConflictDevicesNotAvailable");

		Criteria criteria =getResourceCriteriaFromRequest(request);
		// The resource ids come from the left side of the request criteria when it is compound,
		// otherwise from the criteria itself; either way the value must be a Long[], or the cast
		// fails before any output is written.
		Long[] resourceIdArray = criteria.getLeftCriteria()!=null ?(Long[]) criteria.getLeftCriteria().getValue(): (Long[]) criteria.getValue();

        Image imgObj=null;
        Phrase imgPhrase=null;
		document.add(getHeaderTable(NmsUtil.GetString("jsp.report.ReportConstruction.DeviceswithStartup")));
		
		imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
		imgObj.scalePercent(70f);
		imgPhrase= new Phrase(new Chunk(imgObj, 0, 0));
		
		// With server role 1 and a valid installation, only a summary table of conflicting devices
		// is written; all other setups get a full startup-versus-running diff for each device.
		if(NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation())
		{
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));

			sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
			sq.addSelectColumn(new Column("NCMResource", "SERIES"));              
			sq.addSelectColumn(new Column("NCMResource", "MODEL"));
			sq.addSelectColumn(new Column("NCMResourcesConfConflict", "ISCONFLICT"));

			// Join type 1 is used here for the conflict table, while the per-device query below
			// joins with type 2.
			sq.addJoin(new Join("NCMResource","NCMResourcesConfConflict",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},1));

			SortColumn sortColumn = new SortColumn(new Column("NCMResource", "RESOURCENAME"),true);
			sq.addSortColumn(sortColumn);

			// Only devices flagged with a conflict are listed, and the IN criteria (type 8) limits
			// them to the requested ids.
			Criteria cri = new Criteria(new Column("NCMResourcesConfConflict", "ISCONFLICT"), (Boolean)Boolean.TRUE, 0);
			cri = cri.and(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceIdArray, 8));
			sq.setCriteria(cri);
			
			DataSet ds = null;
	        Connection conn = null;
	        try{
	          conn = RelationalAPI.getInstance().getConnection();
	          ds =RelationalAPI.getInstance().executeQuery(sq, conn);
	          
	          PdfPTable table = getPdfPTable(3,100,0,0,0);

			  // The three column widths are relative weights (40:30:30) and must match the three
			  // cells added per row.
			  table.setWidths(new int[]{40,30,30});
			  table.getDefaultCell().setPadding(4);
			  table.setHorizontalAlignment(Element.ALIGN_LEFT);
			  table.setWidthPercentage(100); 
			  PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"),ifHeaderFont),ifHdrColor,ifBorderColor, 0.5f,4);
			  PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series"),ifHeaderFont),ifHdrColor,ifBorderColor, 0.5f,4);
			  PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"),ifHeaderFont),ifHdrColor,ifBorderColor, 0.5f,4);
			  table.addCell(hdrCell1);
			  table.addCell(hdrCell2);
			  table.addCell(hdrCell3);
			  boolean hasData = false;
			  
			  while(ds.next())
			  {
				  // Clearing the message on the first row stops the bottom table from printing the
				  // "no conflict devices" text once at least one device was listed.
				  nodatamessage="";
				  hasData = true;
                  PdfPCell cell1 = getPdfPCell(new Phrase(ds.getAsString("RESOURCENAME"),ifFont),Color.WHITE,ifBorderColor, 0.5f,4);
				  PdfPCell cell2 = getPdfPCell(new Phrase(ds.getAsString("SERIES"),ifFont),Color.WHITE,ifBorderColor, 0.5f,4);
				  PdfPCell cell3 = getPdfPCell(new Phrase(ds.getAsString("MODEL"),ifFont),Color.WHITE,ifBorderColor, 0.5f,4);
				  table.addCell(cell1);								
				  table.addCell(cell2);								
				  table.addCell(cell3);	
			  }
              
			  // The table is added only when rows came back; otherwise the header cells are
			  // dropped and the no-data text is shown at the bottom instead.
			  if(hasData)
			  {
			    document.add(table);
				document.add(getDummyTable());
				document.add(getDummyTable());
			  }
			} 
	        catch(Exception e){
			  e.printStackTrace();
		    } 
			finally{
                              NCMServerUtil.closeDataSet(ds);
                              NCMServerUtil.closeConnection(conn);
		    }	
		}
        
		else
		{
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMConfigFile"));
		
			Column fileIdColumn = new Column("NCMConfigFile","FILE_ID");
			Column fileTypeColumn = new Column("NCMConfigFile","FILE_TYPE");
			Column fileFormatColumn = new Column("NCMConfigFile","FILE_FORMAT");
		
		
			queryImpl.addSelectColumn(fileIdColumn);
			queryImpl.addSelectColumn(fileTypeColumn);
			queryImpl.addSelectColumn(fileFormatColumn);
			
			queryImpl.addSelectColumn(new Column("NCMVersion", "*"));
			queryImpl.addSelectColumn(new Column("NCMConfigFileMaxVersion", "*"));
			queryImpl.addSelectColumn(new Column("NCMResourceConfigFile","*"));
			queryImpl.addSelectColumn(new Column("NCMResource", "*"));
		
		
			queryImpl.addJoin(new Join("NCMConfigFile","NCMResourceConfigFile",new String[] {"FILE_ID"},new String[]{"FILE_ID"},2));
			queryImpl.addJoin(new Join("NCMResourceConfigFile","NCMResource",new String[]{"RESOURCEID"},new String[] {"RESOURCEID"},2));
		
			queryImpl.addJoin(new Join("NCMConfigFile","NCMConfigFileMaxVersion",new String[] {"FILE_ID"},new String[]{"FILE_ID"},2));
			queryImpl.addJoin(new Join("NCMConfigFileMaxVersion","NCMVersion",new String[] {"MAX_VERSION_ID"},new String[]{"VERSION_ID"},2));
			
			queryImpl.addJoin(new Join("NCMResource","NCMResourcesConfConflict",new String[]{"RESOURCEID"},new String[] {"RESOURCEID"},2));

		
			repUtils.joinResourcesWithDeviceTemplate(queryImpl);	
			repUtils.getDeviceVendor(queryImpl);
			repUtils.getDevicePersonality(queryImpl);
		
			// Rows are sorted by resource and then by file id, so the getFirstValue calls below
			// read values in a fixed order.
			SortColumn sortColumn = new SortColumn(new Column("NCMResource", "RESOURCEID"),true);
			queryImpl.addSortColumn(sortColumn);
			sortColumn = new SortColumn(fileIdColumn, true);
			queryImpl.addSortColumn(sortColumn);
		
			Criteria cri = new Criteria(new Column("NCMResourcesConfConflict", "ISCONFLICT"), (Boolean)Boolean.TRUE, 0);		
			// Only startup and running files are fetched, because each device section compares
			// exactly that pair.
			cri = cri.and(new Criteria(fileTypeColumn, new String[]{"Startup","Running"}, 8));
            boolean containsData = false;
			// Each device is queried on its own by adding its id to the shared criteria, so one
			// device's rows are never mixed with another's.
			for(int i=0 ; i<resourceIdArray.length ; i++){	
				Criteria newCri = cri.and(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceIdArray[i], 0));
    		
				queryImpl.setCriteria(newCri);
				DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
			

				Row scversionrow=null;
				Row rcversionrow = null;

				new HashMap();
				// A device without any NCMVersion row has no backed up configuration to compare,
				// so it is skipped and the no-data message is left as it is.
				if(!dObj.containsTable("NCMVersion")) continue;
				nodatamessage="";
				String hostName = (String)dObj.getFirstValue("NCMResource","RESOURCENAME");
				String personality = (String)dObj.getFirstValue("NCMPersonality", "PERSONALITYNAME");
				String model = (String)dObj.getFirstValue("NCMResource","MODEL");
				String make = (String)dObj.getFirstValue("NCMVendor","VENDORNAME");

				Column fileTypeCol = new Column("NCMConfigFile", "FILE_TYPE");
			
				Criteria scCri = new Criteria(fileTypeCol,"Startup", 0);
				Criteria rcCri = new Criteria(fileTypeCol,"Running", 0);
				
				Row scConfigFileRow = dObj.getRow("NCMConfigFile",scCri);
				Row rcConfigFileRow = dObj.getRow("NCMConfigFile",rcCri);

				// The format of the startup file alone decides whether a text diff is drawn; the
				// running file's format is not checked.
				String file_format = (String)scConfigFileRow.get("FILE_FORMAT");

				// The max version row is found through its reference to the startup config file
				// row, and the version row through the max version row, so each lookup depends on
				// the one before it.
				Row scCFVRow = dObj.getRow("NCMConfigFileMaxVersion", scConfigFileRow);
				scversionrow = dObj.getRow("NCMVersion", scCFVRow);

				String scCapturedTime = NCMClientUtil.getInstance().getFormatedDateString(((Timestamp)scversionrow.get("TIMESTAMP")).getTime());
				String scUserName =  (String)scversionrow.get("CHANGED_BY");
				String scAnnotation = (String)scversionrow.get("ANNOTATION");
				String scVersion =  ((Integer)scversionrow.get("VERSION_NO")).toString();
				byte config1[] = VersionUtils.getByteArrayFromStream((InputStream) scversionrow.get("FILE_CONTENTS"));

				Row rcCFMVRow = dObj.getRow("NCMConfigFileMaxVersion", rcConfigFileRow);
				rcversionrow = dObj.getRow("NCMVersion", rcCFMVRow);

				String rcCapturedTime = NCMClientUtil.getInstance().getFormatedDateString(((Timestamp)rcversionrow.get("TIMESTAMP")).getTime());
				String rcUserName =  (String)rcversionrow.get("CHANGED_BY");
				String rcAnnotation = (String)rcversionrow.get("ANNOTATION");
				String rcVersion =  ((Integer)rcversionrow.get("VERSION_NO")).toString();
				byte config2[] = VersionUtils.getByteArrayFromStream((InputStream) rcversionrow.get("FILE_CONTENTS"));
		    
			 PdfPTable table = getPdfPTable(1,100,0,0,0);
			 table.getDefaultCell().setPadding(25);   
			 Phrase phrase = new Phrase(" "+hostName, flt);
			 // The device icon is placed at index 0, before the host name, so it shows to the left
			 // of the name.
			 phrase.add(0,imgPhrase);
			 PdfPCell innerHeadCell= getPdfPCell(phrase,repbg,repborder, 0.0f,4) ;
			 innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			 innerHeadCell.setNoWrap(true);
			 table.addCell(innerHeadCell);
			 PdfPCell spaceCell = getPdfPCell(new Phrase(" : ", f0),repinnertitlebg, innerBody, 0.0f,0); 
			 PdfPTable table2 = getPdfPTable(6,100,0,0,0);
			 // Six columns hold label, colon, value twice over; widths 14:1:35 repeat for each
			 // half, and the cells are added in that same order.
			 int[] t2w = {14,1,35,14,1,35};
			 table2.setWidths(t2w);
			 table2.setHorizontalAlignment(Element.ALIGN_CENTER);
			 PdfPCell t2c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType"),f0),repinnertitlebg, repborder, 0.0f,4);
			 PdfPCell t2c2 = getPdfPCell(new Phrase(personality, f0),repinnertitlebg, repborder, 0.0f,4);
			 PdfPCell t2c3 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.Model"),f0),repinnertitlebg, repborder, 0.0f,4);
			 PdfPCell t2c4 = getPdfPCell(new Phrase(model, f0),repinnertitlebg, repborder, 0.0f,4);

			 t2c1.setPaddingBottom(8);		
			 t2c2.setPaddingBottom(8);
			 t2c3.setPaddingBottom(8);
			 t2c4.setPaddingBottom(8);
			 spaceCell.setPaddingBottom(4);		

			 table2.addCell(t2c1);
			 table2.addCell(spaceCell);
			 table2.addCell(t2c2);
			 table2.addCell(t2c3);
			 table2.addCell(spaceCell);
			 table2.addCell(t2c4);
			 table.addCell(new PdfPCell(table2));
		
			 // The same spaceCell object is reused in several tables, so its bottom padding is set
			 // back to 0 before its later uses.
			 spaceCell.setPaddingBottom(0);		
			 document.add(table);
			 PdfPTable header = getPdfPTable(1,100,0,0,0);
			 header.getDefaultCell().setPadding(25);   
			 Font innerHeaerFont = new Font(Font.HELVETICA,10,Font.BOLD,new Color(15885602));
			 PdfPCell headcell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.VersionDetails"), innerHeaerFont),white ,repborder, 0.0f);
			 headcell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
			 headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
			 headcell.setBorderWidth(0f);
			 headcell.setPaddingTop(4);
			 header.addCell(headcell);
			 imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/login_mid.gif");
			 imgObj.scalePercent(100);
			 headcell= new PdfPCell(imgObj);
			 headcell.setBorderWidth(0f);
			 headcell.setVerticalAlignment(Element.ALIGN_TOP);
			 header.addCell(getPdfPCell(new Phrase("", f0),white,repborder, 0f));
    		
			 document.add(header);
			 PdfPTable table3 = getPdfPTable(6,98,0,0,0);
			 int[] t3w = {14,1,35,14,1,35};
			 table3.setWidths(t3w);
			 table3.setHorizontalAlignment(Element.ALIGN_CENTER);
			 PdfPCell t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.StartupConfigVersion")+" "+scVersion,smallTitleFont),innerBody, innerBody, 0.5f,5);
			 t3c1.setColspan(3);
			 // Setting only the right border draws a divider between the startup half and the
			 // running half of the table.
			 t3c1.setBorder(Rectangle.RIGHT);
			 PdfPCell t3c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.RunningConfigVersion")+" "+rcVersion,smallTitleFont),innerBody, innerBody, 0.0f,5);
			 t3c2.setColspan(3);
			  	 	
			 table3.addCell(t3c1);
			 table3.addCell(t3c2);
    		
			 t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.BackedupOn"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 t3c2 = getPdfPCell(new Phrase(scCapturedTime, f0),repinnertitlebg, innerBody, 0.5f,4);
			 t3c2.setBorder(Rectangle.RIGHT);
    		        	
			 PdfPCell t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.BackedupOn"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 PdfPCell t3c4 = getPdfPCell(new Phrase(rcCapturedTime, f0),repinnertitlebg, innerBody, 0.0f,4);
			 
			 table3.addCell(t3c1);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c2);
			 table3.addCell(t3c3);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c4);  
    		
			 t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 t3c2 = getPdfPCell(new Phrase(scUserName, f0),repinnertitlebg, innerBody, 0.5f,4);
			 t3c2.setBorder(Rectangle.RIGHT);
    		
			 t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 t3c4 = getPdfPCell(new Phrase(rcUserName, f0),repinnertitlebg, innerBody, 0.0f,4);
			 
			 table3.addCell(t3c1);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c2);
			 table3.addCell(t3c3);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c4);   
			 
			 t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 t3c2 = getPdfPCell(new Phrase(scAnnotation, f0),repinnertitlebg, innerBody, 0.5f,4);
			 t3c2.setBorder(Rectangle.RIGHT);
			 
			 t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"), f0),repinnertitlebg, innerBody, 0.0f,4);
			 t3c4 = getPdfPCell(new Phrase(rcAnnotation, f0),repinnertitlebg, innerBody, 0.0f,4);
    		         
			 table3.addCell(t3c1);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c2);
			 table3.addCell(t3c3);
			 table3.addCell(spaceCell);
			 table3.addCell(t3c4);
    
			 document.add(table3);
			 header = getPdfPTable(1,100,0,0,0);
			 header.getDefaultCell().setPadding(25);   
			 headcell = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.Annotation"), innerHeaerFont),white ,repborder, 0.0f);
			 headcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			 headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
			 headcell.setBorderWidth(0f);
			 headcell.setPaddingTop(8);
			 header.addCell(headcell);
			
			 imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/login_mid.gif");
			 imgObj.scalePercent(100);
			 
			 headcell= new PdfPCell(imgObj);
			 headcell.setBorderWidth(0f);
			 headcell.setVerticalAlignment(Element.ALIGN_TOP);

			 header.addCell(getPdfPCell(new Phrase("", smallTitleFont),white,repborder, 0f));
			 document.add(header);
				
			if(!"Text".equalsIgnoreCase(file_format))
			{
				PdfPTable table_nonText = getPdfPTable(1,98,0,0,0);
				int[] tnt_w = {98};
				table_nonText.setWidths(tnt_w);
				table_nonText.setHorizontalAlignment(Element.ALIGN_CENTER);
				
				// Files that are not plain text are not diffed; the file format is put into a
				// localized message instead.
				PdfPCell tnt_c1 = getPdfPCell(new Phrase("\n"+MessageFormat.format(NmsUtil.GetString("ncm.DevicePollerTask.diffReport.nonTextFile"),file_format)+"\n\n", f0),repinnertitlebg, innerBody, 0.05f, 4);
				table_nonText.addCell(tnt_c1);
				document.add(table_nonText);
			}	
			else
			{
				Map resourceMap = new HashMap();
				resourceMap.put("resourceId_1",resourceIdArray[i]);
				resourceMap.put("resourceId_2",resourceIdArray[i]);
			
				// Both resource id entries hold the same device because startup and running
				// configs of one device are compared with each other.
				HashMap diff = VersionUtils.getDiff(config1, config2,personality,personality,resourceMap);
				// The context-specific pass works on the plain diff; the five vectors read from it
				// are indexed together by j in the loop below, so they must stay the same length.
				diff = VersionUtils.getContextSpecificDiff(diff,personality);
				Vector originalContents    = (Vector)diff.get("firstFile");
				Vector modifiedContents    = (Vector)diff.get("secondFile");
				Vector firstDiff   	 = (Vector)diff.get("firstDiff");
				Vector secondDiff  	 = (Vector)diff.get("secondDiff");
				Vector showStatus  	 = (Vector)diff.get("showStatus");

				diff = null;

				PdfPTable table4 = getPdfPTable( 3, 98, 0, 0, 0);
				int[] t4w = {6,47,47};
				table4.setWidths(t4w);
				table4.getDefaultCell().setPadding(25);
				table4.setHorizontalAlignment(Element.ALIGN_CENTER);

				String oldver = NmsUtil.GetString("ncm.ReportPdfUtil.StartupConfigVersion")+" "+scVersion;
				String newver = NmsUtil.GetString("ncm.ReportPdfUtil.RunningConfigVersion")+" "+rcVersion;
				
				PdfPCell t4c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Line"),smallTitleFont),repinnertitlebg,innerBody, 0.5f,4);
				PdfPCell t4c2 = getPdfPCell(new Phrase(oldver,smallTitleFont),repinnertitlebg,innerBody, 0.5f,4);
				PdfPCell t4c3 = getPdfPCell(new Phrase(newver,smallTitleFont),repinnertitlebg,innerBody, 0.5f,4);
				
				t4c1.setHorizontalAlignment( Element.ALIGN_CENTER );
				t4c2.setHorizontalAlignment( Element.ALIGN_CENTER );
				t4c3.setHorizontalAlignment( Element.ALIGN_CENTER );

				table4.addCell(t4c1);
				table4.addCell(t4c2);
				table4.addCell(t4c3);

				String showData = null;
				String lineno = null;
				for( int j=0; j<showStatus.size(); j++)
				{
					showData = (String) showStatus.get( j );

					// Only status entries longer than two characters produce a row, so the report
					// shows changed lines only and not the whole file.
					if( showData.length() > 2 )
					{
						String value1 = (String) firstDiff.elementAt(j);
						Color c1Color = getBackgroundColor(value1);
						
						String value2 = (String) secondDiff.elementAt(j);
						Color c2Color = getBackgroundColor(value2);

						String c1content = (String) originalContents.elementAt(j);
						String c2content = (String) modifiedContents.elementAt(j);

						// The line number is the index in the aligned diff vectors plus one, so
						// index 0 is printed as line 1; it counts aligned diff rows, not lines of
						// either original file.
						lineno = String.valueOf(j+1);
                                                
						PdfPCell t4cz= getPdfPCell(new Phrase(lineno,f1),white,innerBody, 0.5f,3);
						PdfPCell t4cx= getPdfPCell(new Phrase(c1content,f0),c1Color,innerBody, 0.5f,3);
						PdfPCell t4cy= getPdfPCell(new Phrase(c2content,f0),c2Color,innerBody, 0.5f,3);

						table4.addCell(t4cz);
						table4.addCell(t4cx);
						table4.addCell(t4cy);
					}
				}			
				document.add(table4);						
			}
		  } 
		  // The two empty tables add vertical space after all devices; this happens even when
		  // every device was skipped.
		  document.add(getDummyTable());			
		  document.add(getDummyTable());		
		}		
		// The bottom table always closes the report; it gets an empty string when data was written
		// and the localized no-data text otherwise.
		document.add(getBottomTable(nodatamessage));
	}
	
}
