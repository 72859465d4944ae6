package com.adventnet.ncm.client.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.reporting.utils.ReportUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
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
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

/**
 * Builds the PDF body of the configuration changes report with iText tables. The colors and fonts
 * below are shared by every cell this class creates.
 */
public class NCMReportPdfUtil {
    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
    
    // colors
    public Color white = new Color(255,255,255);
    public Color repborder = new Color(0x84acd4);
    public Color repinnertitlebg = new Color(0xf1f1f1);
    public Color innerTableHeader = new Color(0x84acd4);
    public Color innerBody = new Color(0xcad3dc);
   
    //fonts
    public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
    public Font f1 = new Font(font, 10, Font.NORMAL, Color.BLACK);
    public Font flt = new Font(font, 11, Font.BOLD , Color.WHITE);
    public Font whiteFont = new Font(font, 9, Font.NORMAL, Color.WHITE);
    public Font smallTitleFont = new Font(font, 10, Font.BOLD, new Color(0x0a4687));
    public String serverhome = System.getProperty("server.home");
    public String usedDB = PersistenceInitializer.getConfigurationValue("DBName");
    
    /**
     * this method creates Configuration Changes Report as a Pdf
     * @param document
     * @param request
     */
    public void getConfigChangesReportTablePdf(Document document , HttpServletRequest request)throws Exception {
        
        // Builds the Configuration Changes report. For each requested resource, every config file
        // version after version 1 is paired with the version just before it. Each pair gets a
        // summary block, a details table and, unless disabled, a line-by-line diff.
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Criteria resourceCriteria = getResourceCriteriaFromRequest(request);
        Criteria timeCriteria = getTimeCriteriaOfScheduleReport(request);
        long startTime = System.currentTimeMillis();
        long timeTaken = 0L;
        
        document.add(getHeaderTable(NmsUtil.GetString("jsp.report.ReportConstruction.DevicesWithConfig")));
        
        Image img = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
        img.scalePercent(70);
        Phrase imgPhrase = new Phrase(new Chunk(img, 0, 0));
        
        // Only VERSION_ID and VERSION_NO are selected from NCMVersion. That is why each version
        // row is fetched again in full before CHANGE_TYPE, TIMESTAMP or FILE_CONTENTS is read.
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMVersion"));
        queryImpl.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
        Column versionNoColumn = new Column("NCMVersion", "VERSION_NO");
        queryImpl.addSelectColumn(versionNoColumn);
        queryImpl.addSelectColumn(new Column("NCMConfigFileVersion", "*"));
        Column fileIdColumn = new Column("NCMConfigFile", "FILE_ID");
        queryImpl.addSelectColumn(fileIdColumn);
        queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
        queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_FORMAT"));
        queryImpl.addSelectColumn(new Column("NCMResource", "*"));
        
        queryImpl.addJoin(new Join("NCMVersion", "NCMConfigFileVersion",new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},Join.INNER_JOIN));
        queryImpl.addJoin(new Join("NCMConfigFileVersion", "NCMConfigFile",new String[]{"FILE_ID"},new String[]{"FILE_ID"},Join.INNER_JOIN));
        queryImpl.addJoin(new Join("NCMConfigFileVersion", "NCMResourceConfigFile",new String[]{"FILE_ID"},new String[]{"FILE_ID"},Join.INNER_JOIN));
        queryImpl.addJoin(new Join("NCMResourceConfigFile", "NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN));
        ReportUtils reportUtils = ReportUtils.getInstance();
        VersionUtils.getInstance();
     // Join resources with device templates.
        reportUtils.joinResourcesWithDeviceTemplate(queryImpl);
     // join NCMPersonality with NCMResource and select personality
        reportUtils.getDevicePersonality(queryImpl);
     // Join NCMVendor with NCMPersonality and select vendor
        reportUtils.getDeviceVendor(queryImpl);

        // Sort by resource, then file, then version number descending. Within a file the iteration
        // therefore visits version n before n-1. The MAX_VER_ROW reuse further down relies on this
        // order.
        SortColumn sortColumn = new SortColumn(new Column("NCMResource","RESOURCEID"), true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(fileIdColumn, true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(versionNoColumn, false);
        queryImpl.addSortColumn(sortColumn);
                
        // A compound resource criteria keeps the resource ids on its left side; a simple one holds
        // them directly. Either way the value is cast to Long[], so any other value type fails
        // here with a ClassCastException.
        Long[] resourceIdArray = null;
        if(resourceCriteria.getLeftCriteria() != null) {
            resourceIdArray = (Long[])((Long[])resourceCriteria.getLeftCriteria().getValue());
        }
        else {
            resourceIdArray = (Long[])((Long[])resourceCriteria.getValue());
        }
        List list = new ArrayList();
        list.add("NCMVersion");
        list.add("NCMConfigFileVersion");
        list.add("NCMConfigFile");
        boolean containsData = false;
        // Runs one query per resource, so each DataObject holds only one device's rows. The
        // getFirstValue header lookups below depend on this.
        for(int i=0; i<resourceIdArray.length; i++) {
            Criteria newReportCriteria = new Criteria(new Column("NCMResource","RESOURCEID"), resourceIdArray[i], QueryConstants.EQUAL);
            newReportCriteria = newReportCriteria.and(timeCriteria);
            queryImpl.setCriteria(newReportCriteria);
            
           
            // Per-resource query time is logged at FINEST only.
            long startTime1 = System.currentTimeMillis();
            DataObject dObj = (DataObject)persistence.get(queryImpl);
            timeTaken = System.currentTimeMillis() - startTime1;
            logger.log(Level.FINEST, "Time taken to fetch version info for the resourceid="+resourceIdArray[i]+" is "+timeTaken+" ms");
            HashMap versionContentMap = new HashMap();
            // Resources with no versions inside the time window produce no output and leave
            // containsData unchanged.
            if(dObj.containsTable("NCMVersion")) {
                /*This is Header Part*/
                String ipAddress = (String)dObj.getFirstValue("NCMResource","ADDRESS");
                String hostName = (String)dObj.getFirstValue("NCMResource","RESOURCENAME");
                Long resourceId = (Long) dObj.getFirstValue("NCMResource","RESOURCEID");
                String deviceType = (String)dObj.getFirstValue("NCMPersonality","PERSONALITYNAME");
                String model = (String)dObj.getFirstValue("NCMResource","MODEL");
                String make = (String)dObj.getFirstValue("NCMVendor","VENDORNAME");
                Iterator itr = dObj.getRows("NCMVersion");
                while(itr.hasNext()){
                    boolean isNewAuthorized, isPrevAuthorized;
                    Row maxVerRow = (Row)itr.next();
                    Long versionId = (Long)maxVerRow.get("VERSION_ID");
                    int versionNo = (Integer)maxVerRow.get("VERSION_NO");
                    // Version 1 has no earlier version to compare against, so it gets no report
                    // block.
                    if(versionNo == 1) {
                        continue;
                    }
                    // On MySQL the previous iteration caches its older row, version n-1, under
                    // MAX_VER_ROW. Because versions run in descending order, that row is usually
                    // the next one visited. When the ids match, the cached full row is used and
                    // the fetch below is skipped.
                    Row tempMaxVerRow = (Row)versionContentMap.get("MAX_VER_ROW");
                    boolean fetchMaxInfo=true;
                    if(tempMaxVerRow != null) {
                        Long maxVerID = (Long)tempMaxVerRow.get("VERSION_ID");
                        if(versionId.longValue() == maxVerID.longValue()){
                            fetchMaxInfo=false;
                            maxVerRow = tempMaxVerRow ;
                        }
                    }
                    if(fetchMaxInfo) {
                        // Loads the complete NCMVersion row, including the file contents, for the
                        // version being reported.
                        maxVerRow = persistence.get("NCMVersion",maxVerRow).getRow("NCMVersion");
                    }
                    String newVersion = ""+versionNo;
                    String prevVersion = ""+(versionNo - 1);
                    
                    // Narrows the result to rows linked to this version, so configFileRow is the
                    // file this version belongs to.
                    DataObject subDO = dObj.getDataObject(list, maxVerRow);
                    Row configFileRow = subDO.getFirstRow("NCMConfigFile");
                    Object fileID = configFileRow.get("FILE_ID");
                    String file_format = (String)configFileRow.get("FILE_FORMAT");
                    
                    SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
                    sq.addSelectColumn(new Column("NCMVersion","*"));
                    sq.addJoin(new Join("NCMVersion", "NCMConfigFileVersion",new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},Join.INNER_JOIN));
                    // Looks up the preceding version of the same file. For example, versionNo 5
                    // with FILE_ID 12 queries version 4 of file 12.
                    Criteria prevVerCri = new Criteria(new Column("NCMVersion", "VERSION_NO"), new Integer(prevVersion), QueryConstants.EQUAL);
                    prevVerCri = prevVerCri.and(new Criteria(new Column("NCMConfigFileVersion", "FILE_ID"), fileID, QueryConstants.EQUAL));
                    sq.setCriteria(prevVerCri);
                    
                    Row minVerRow = persistence.get(sq).getRow("NCMVersion");
                    // If the preceding version is not stored, no pair can be shown and this
                    // version is skipped.
                    if(minVerRow == null){
                        continue;
                    }
                    int maxchangeType = (Integer)maxVerRow.get("CHANGE_TYPE");
                    int minchangeType = (Integer)minVerRow.get("CHANGE_TYPE");
                    
                    // A CHANGE_TYPE of 0 is treated as authorized. Any other value is shown as
                    // unauthorized.
                    isPrevAuthorized = (minchangeType == 0)? true : false;
                    isNewAuthorized = (maxchangeType == 0) ? true : false;
                                    
                    String nvCapturedTime = NCMClientUtil.getInstance().getFormatedDateString( 
                            ((Timestamp) maxVerRow.get("TIMESTAMP")).getTime());
                    String nvUserName = (String)maxVerRow.get("CHANGED_BY");
                    String nvAnnotation = (String)maxVerRow.get("ANNOTATION");
                    String configType = (String)configFileRow.get("FILE_TYPE");
                    String nvapprovedBy = (String)maxVerRow.get("APPROVED_BY");
                    String nvcomments = (String)maxVerRow.get("COMMENTS");
                    
                    InputStream inputStream = (InputStream)maxVerRow.get("FILE_CONTENTS");
                    byte[] modContents = VersionUtils.getByteArrayFromStream(inputStream);
                    // On MySQL the stream is rewound after being read. This lets the same row, if
                    // reused from MAX_VER_ROW, be read again in the next iteration.
                    if(usedDB.equals("mysql")) inputStream.reset();
                    containsData = true;
                    
                    String pvCapturedTime = NCMClientUtil.getInstance().getFormatedDateString(
                            ((Timestamp) minVerRow.get("TIMESTAMP")).getTime());
                    String pvUserName = (String)minVerRow.get("CHANGED_BY");
                    String pvAnnotation = (String)minVerRow.get("ANNOTATION");
                    inputStream = (InputStream)minVerRow.get("FILE_CONTENTS");
                    String pvapprovedBy = (String)minVerRow.get("APPROVED_BY");
                    String pvcomments = (String)minVerRow.get("COMMENTS");
                    byte[] orgContents = VersionUtils.getByteArrayFromStream(inputStream);
                    // Only on MySQL is the older row rewound and cached for reuse as the next
                    // iteration's newer version. On other databases every version is fetched
                    // again.
                    if(usedDB.equals("mysql")) {
                        inputStream.reset();
                        versionContentMap.put("MAX_VER_ROW", minVerRow);
                    }
                    
                    // This one ":" separator cell is added many times. Its bottom padding is
                    // changed in between to match the neighboring rows.
                    PdfPCell spaceCell = getPdfPCell(new Phrase(" : ",f0), repinnertitlebg,  innerBody, 0.0f, 0.0f);
                    PdfPTable table1 = getPdfPTable(2, 100, 0, 0, 0);
                    // The host name column takes 75% of the header width and the authorization
                    // badge takes 25%.
                    int[] w1={75,25};
                    table1.setWidths(w1);
                    table1.getDefaultCell().setPadding(25.0f);
                    // The device icon is inserted at index 0 so it appears before the host name.
                    Phrase phrase = new Phrase(" "+hostName, flt); 
                    phrase.add(0, imgPhrase);
                    PdfPCell innerHeadCell = getPdfPCell(phrase, innerTableHeader, innerTableHeader, 0.0f, 0.0f);
                    innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    innerHeadCell.setNoWrap(true);
                    table1.addCell(innerHeadCell);                    
                    PdfPTable imgTable = getPdfPTable(2, 100, 0, 0, 0);
                    int[] w1x={10,90};
                    imgTable.setWidths(w1x);
                    Image imgObj=null;
                    String authStr = NmsUtil.GetString("ncm.ReportPdfUtil.AuthorizedChanges");
                    // The badge and its label reflect only the newer version's authorization
                    // state.
                    if(isNewAuthorized){
                        imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/authorized_change_ico.gif");
                    }else{
                        authStr = NmsUtil.GetString("ncm.ReportPdfUtil.UnauthorizedChanges");
                        imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/unauthorized_change_ico.gif");
                    }
                    imgObj.scalePercent(70);
                    innerHeadCell = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0.0f);
                    innerHeadCell.setHorizontalAlignment(Element.ALIGN_RIGHT);                    
                    innerHeadCell.setBackgroundColor(innerTableHeader);
                    imgTable.addCell(innerHeadCell);
                    imgTable.addCell(getPdfPCell(new Phrase(authStr,whiteFont), innerTableHeader, innerTableHeader, 0.0f, 0.0f));
                    innerHeadCell = new PdfPCell(imgTable);
                    innerHeadCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    innerHeadCell.setBackgroundColor(innerTableHeader);
                    table1.addCell( innerHeadCell);
                    
                    PdfPTable table2 = getPdfPTable(6, 100, 0, 0, 0);
                    // Label, separator and value for two fields per row. The weights 14+1+35 for
                    // each half give 50 of the 100 total.
                    int[] t2w = {14,1,35,14,1,35};
                    table2.setWidths(t2w);
                    table2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    PdfPCell t2c1 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.DeviceType"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    PdfPCell t2c2 = getPdfPCell(new Phrase(deviceType,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    PdfPCell t2c3 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.Vendor"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    PdfPCell t2c4 = getPdfPCell(new Phrase( make,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    PdfPCell t2c5 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.Model"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t2c5.setPaddingBottom(8);
                    PdfPCell t2c6 = getPdfPCell(new Phrase(model,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    t2c6.setPaddingBottom(8);
                    PdfPCell t2c7 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.ConfigType"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t2c7.setPaddingBottom(8);
                    PdfPCell t2c8 = getPdfPCell(new Phrase(configType,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    t2c8.setPaddingBottom(8);
                    
                    table2.addCell( t2c1);
                    table2.addCell( spaceCell);
                    table2.addCell( t2c2);
                    table2.addCell( t2c3);
                    table2.addCell( spaceCell);
                    // Extra bottom padding applies to the separators in the last two rows,
                    // matching the 8-point padding on the model and config type cells.
                    spaceCell.setPaddingBottom(4);
                    table2.addCell( t2c4); 
                    table2.addCell( t2c5);
                    table2.addCell( spaceCell);
                    table2.addCell( t2c6); 
                    table2.addCell( t2c7);
                    table2.addCell( spaceCell);
                    table2.addCell( t2c8); 
                    PdfPCell cell = new PdfPCell(table2);
                    cell.setColspan(2);
                    table1.addCell( cell);
                    document.add(table1);
                    // Padding is restored to 0 so the next version's tables start from the same
                    // spacing.
                    spaceCell.setPaddingBottom(0);
                    
                    PdfPTable header = getPdfPTable(1, 100, 0, 0, 0);
                    header.getDefaultCell().setPadding(25.0f);
                    Font innerHeaerFont = new Font(Font.HELVETICA, 10, Font.BOLD, new Color(0xF26522));
                    PdfPCell headcell = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.VersionDetails"),innerHeaerFont), white, repborder, 0.0f);
                    headcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    headcell.setBorderWidth(0.0f);headcell.setPaddingTop(4);
                    header.addCell( headcell);
                    imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/login_mid.gif");
                    imgObj.scalePercent(100);
                    headcell = new PdfPCell(imgObj);
                    headcell.setBorderWidth(0.0f);
                    headcell.setVerticalAlignment(Element.ALIGN_TOP);
                    // An empty cell below the section title acts as a spacer row.
                    header.addCell(getPdfPCell(new Phrase("",f0), white, repborder, 0.0f));
                    document.add(header);
                    
                    
                    
                    /*Contents-table-1*/
                    PdfPTable table3 = getPdfPTable(6, 98, 0, 0, 0);
                    // Same six-column layout at 98% width, with the left three columns for the
                    // older version and the right three for the newer one. The 0.5 border on the
                    // older side's value cells forms the dividing line.
                    int[] t3w = {16,1,33,16,1,33};
                    table3.setWidths(t3w);
                    table3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    PdfPCell t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Version-")+prevVersion,smallTitleFont), innerBody, innerBody, 0.5f, 5.0f);
                    t3c1.setColspan(3);t3c1.setBorder(Rectangle.RIGHT);
                    PdfPCell t3c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Version-")+newVersion,smallTitleFont), innerBody, innerBody, 0.0f, 5.0f);
                    t3c2.setColspan(3);
                    table3.addCell( t3c1); table3.addCell( t3c2);
                    t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.BackedupOn"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c2 = getPdfPCell(new Phrase(pvCapturedTime,f0), repinnertitlebg, innerBody, 0.5f, 4.0f);
                    t3c2.setBorder(Rectangle.RIGHT);
                    PdfPCell t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.BackedupOn"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    PdfPCell t3c4 = getPdfPCell(new Phrase(nvCapturedTime,f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    table3.addCell( t3c1);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c2);
                    table3.addCell( t3c3);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c4);
                    
                    t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c2 = getPdfPCell(new Phrase( pvUserName,f0), repinnertitlebg,  innerBody, 0.5f, 4.0f);
                    t3c2.setBorder(Rectangle.RIGHT);
                    t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ChangedBy"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c4 = getPdfPCell(new Phrase( nvUserName,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    table3.addCell( t3c1);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c2);
                    table3.addCell( t3c3);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c4);
                    
                    t3c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c2 = getPdfPCell(new Phrase(pvAnnotation,f0), repinnertitlebg,  innerBody, 0.5f, 4.0f);
                    t3c2.setBorder(Rectangle.RIGHT);
                    t3c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Annotation"),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c4 = getPdfPCell(new Phrase( nvAnnotation,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    table3.addCell( t3c1);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c2);
                    table3.addCell( t3c3);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c4);
                    
                    t3c1 = getPdfPCell(new Phrase(getDisplayString(isPrevAuthorized, false),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c2 = getPdfPCell(new Phrase(pvapprovedBy,f0), repinnertitlebg,  innerBody, 0.5f, 4.0f);
                    t3c2.setBorder(Rectangle.RIGHT);
                    
                    // For an authorized change whose approver is the literal "Not Available", the
                    // approval is attributed to the system instead.
                    if(isPrevAuthorized && pvapprovedBy.equals("Not Available")){
                        t3c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.System"),f0),repinnertitlebg, innerBody, 0.5f, 4.0f);
                        t3c2.setBorder(Rectangle.RIGHT);
                    }
                    t3c3 = getPdfPCell(new Phrase(getDisplayString(isNewAuthorized, false),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    t3c4 = getPdfPCell(new Phrase( nvapprovedBy,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    
                    if(isNewAuthorized && nvapprovedBy.equals("Not Available")){
                        t3c4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.System"),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    }
                    table3.addCell( t3c1);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c2);
                    table3.addCell( t3c3);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c4);
                    
                    t3c1 = getPdfPCell(new Phrase(getDisplayString(isPrevAuthorized, true),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    // Comments fall back first to the system-comment text when the change is
                    // authorized, and otherwise to "not available".
                    if(pvcomments != null){
                        t3c2 = getPdfPCell(new Phrase(pvcomments,f0), repinnertitlebg,  innerBody, 0.5f, 4.0f);
                    }else if(isPrevAuthorized && pvcomments == null){
                        t3c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SystemComments"),f0),repinnertitlebg, innerBody, 0.5f, 4.0f);
                    }else{
                        t3c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.NotAvailable"),f0),repinnertitlebg, innerBody, 0.5f, 4.0f);
                    }
                    t3c2.setBorder(Rectangle.RIGHT);
                    t3c3 = getPdfPCell(new Phrase(getDisplayString(isNewAuthorized, true),f0), repinnertitlebg, innerBody, 0.0f, 4.0f);
                    if(nvcomments != null){
                        t3c4 = getPdfPCell(new Phrase(nvcomments,f0), repinnertitlebg,  innerBody, 0.0f, 4.0f);
                    }else if(isNewAuthorized && nvcomments == null){
                        t3c4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SystemComments"),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    }else{
                        t3c4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.NotAvailable"),f0),repinnertitlebg, innerBody, 0.0f, 4.0f);
                    }
                    table3.addCell( t3c1);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c2);
                    table3.addCell( t3c3);
                    table3.addCell( spaceCell);
                    table3.addCell( t3c4);
                    
                    document.add(table3);
                    document.add(getDummyTable());
                    document.add(getDummyTable());                    
                    String changeDiff = System.getProperty("INCLUDE_CONFIG_CHANGES_DIFF");
		    // Any value of INCLUDE_CONFIG_CHANGES_DIFF, even an empty one, turns off the
		    // difference section.
		    if(changeDiff == null){  // Add the diff only when INCLUDE_CONFIG_CHANGES_DIFF is not set in System properties.                    
                        header = getPdfPTable(1, 100, 0, 0, 0);
                        header.getDefaultCell().setPadding(25.0f);
                        headcell = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.ReportPdfUtil.VersionDifferences"),innerHeaerFont), white, repborder, 0.0f);
                        headcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        headcell.setBorderWidth(0.0f);headcell.setPaddingTop(8);
                        header.addCell( headcell);
                        imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/login_mid.gif");
                        imgObj.scalePercent(100);
                        headcell = new PdfPCell(imgObj);
                        headcell.setBorderWidth(0.0f);headcell.setVerticalAlignment(Element.ALIGN_TOP);
                        header.addCell(getPdfPCell(new Phrase("",smallTitleFont), white, repborder, 0.0f));
                        document.add(header);

                        // Only files whose format is "Text", in any case, are diffed. Other
                        // formats, including a null format, get a message naming the format
                        // instead.
                        if(!"Text".equalsIgnoreCase(file_format)) {
                            PdfPTable table_nonText = getPdfPTable(1,98,0,0,0);
                            int[] tnt_w = {98};
                            table_nonText.setWidths(tnt_w);
                            table_nonText.setHorizontalAlignment(Element.ALIGN_CENTER);
                            PdfPCell tnt_c1 = getPdfPCell(new Phrase("\n"+MessageFormat.format(NmsUtil.GetString("ncm.DevicePollerTask.diffReport.nonTextFile"), file_format)+"\n\n", f0), repinnertitlebg, innerBody, 0.05f, 4.0f);
                            table_nonText.addCell(tnt_c1);
                            document.add(table_nonText);
                        }
                        else {
                            Map resourceMap = new HashMap();
                            // Both sides of the diff come from the same device, so the same
                            // resource id is passed twice.
                            resourceMap.put("resourceId_1",resourceId);
                            resourceMap.put("resourceId_2",resourceId);

                            // The older contents are passed first, so firstFile and firstDiff
                            // describe the previous version and secondFile and secondDiff describe
                            // the newer one.
                            HashMap diff =VersionUtils.getDiff(orgContents,modContents,deviceType,deviceType,resourceMap);
                            diff=VersionUtils.getContextSpecificDiff(diff,deviceType);
                            Vector originalContents = (Vector)diff.get("firstFile");
                            Vector modifiedContents = (Vector)diff.get("secondFile");
                            Vector firstDiff = (Vector)diff.get("firstDiff");
                            Vector secondDiff = (Vector)diff.get("secondDiff");
                            Vector showStatus = (Vector)diff.get("showStatus");

                            PdfPTable table4 = getPdfPTable(3, 98, 0, 0, 0);
                            // A narrow line-number column and two equal content columns, 6+47+47
                            // out of 100.
                            int[] t4w = {6,47,47};
                            table4.setWidths(t4w);
                            table4.getDefaultCell().setPadding(25.0f);
                            table4.setHorizontalAlignment(Element.ALIGN_CENTER);
                            String oldver = NmsUtil.GetString("ncm.ReportPdfUtil.Version-")+prevVersion;
                            String newver = NmsUtil.GetString("ncm.ReportPdfUtil.Version-")+newVersion;
                            PdfPCell t4c1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Line"),smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4.0f);
                            PdfPCell t4c2 = getPdfPCell(new Phrase(oldver,smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4.0f);
                            PdfPCell t4c3 = getPdfPCell(new Phrase(newver,smallTitleFont), repinnertitlebg, innerBody, 0.5f, 4.0f);
                            t4c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t4c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                            t4c3.setHorizontalAlignment(Element.ALIGN_CENTER);
                            table4.addCell(t4c1);
                            table4.addCell(t4c2);
                            table4.addCell(t4c3);
                            String showData = null;
                            // All five diff vectors are indexed by the same j. Only entries whose
                            // status string is longer than 2 characters are printed.
                            for(int j=0; j<showStatus.size(); j++){
                                showData = (String)showStatus.get(j);
                                if(showData.length()>2){
                                    String value1 = (String)firstDiff.elementAt(j);
                                    Color c1Color = getBackgroundColor(value1);
                                    String value2 = (String)secondDiff.elementAt(j);
                                    Color c2Color = getBackgroundColor(value2);
                                    String c1content = (String)originalContents.elementAt(j);
                                    String c2content = (String)modifiedContents.elementAt(j);
                                    // Line numbers are 1-based positions in the diff vectors. For
                                    // example, j = 0 prints "1".
                                    String lineno = String.valueOf(j+1);
                                    PdfPCell t4cz = getPdfPCell(new Phrase(lineno, f1), white, innerBody, 0.5f, 3.0f);
                                    PdfPCell t4cx = getPdfPCell(new Phrase(c1content, f0), c1Color, innerBody, 0.5f, 3.0f);
                                    PdfPCell t4cy = getPdfPCell(new Phrase(c2content, f0), c2Color, innerBody, 0.5f, 3.0f);
                                    table4.addCell( t4cz);
                                    table4.addCell(t4cx);
                                    table4.addCell(t4cy);
                                }
                            }

                            document.add(table4);
                        }
                    }
                    // Spacer tables separate one version pair from the next.
                    document.add(getDummyTable());document.add(getDummyTable());
                } // while itr for version
            }
        }
        
        // The no-data message is empty whenever at least one version pair was rendered.
        String nodatamessage  = containsData ? "" : NmsUtil.GetString("ncm.ReportPdfUtil.DevicesWithConfiguration");
        document.add(getBottomTable(nodatamessage));
        timeTaken = System.currentTimeMillis() - startTime;
        logger.log(Level.FINEST, "Time taken to create ConfigChangesReport PDF is "+timeTaken+" ms");
        document.add(getBottomTable(nodatamessage));
       
    }
    
}
