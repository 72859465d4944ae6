package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

/**
 * Report-building code for NCM PDF output: the device OS version and model
 * count data, the device inventory report and the device management status report.
 */
public class NCMReportPdfUtil
{
    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color white = new java.awt.Color(0xffffff), repborder = new java.awt.Color(0x84acd4);
    public Color ifHdrColor = new java.awt.Color(0xbbe3fd), ifBorderColor = new java.awt.Color(0x95c4d9);
    public Font orangeSmallTitleFont = new Font(font, 9f, Font.BOLD, new java.awt.Color(0xf26522));    
    public Font greySmallFont = new Font(font, 9f, Font.NORMAL, new java.awt.Color(0x93a2b1));
    public Font smallTitleFont = new Font(font, 10f, Font.BOLD, new java.awt.Color(0x0a4687));
    public Font ifHeaderFont = new Font(font, 10f, Font.BOLD, new java.awt.Color(0x1c1668));
    public Font ifFont = new Font(font, 9f, Font.NORMAL, new java.awt.Color(0x003caa));

    public String serverhome = System.getProperty("server.home");

    private Vector getOSVersionInnerTableData(HttpServletRequest request, String deviceType, String osType, String osVersion) throws Exception {
        Criteria newCriteria = new Criteria(new Column("NCMResource", "DISPLAYTYPE"), deviceType, QueryConstants.EQUAL);
        newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "OSVERSION"), osVersion, QueryConstants.EQUAL) );
        newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "OSTYPE"), osType, QueryConstants.EQUAL));

        Criteria criteria = getResourceCriteriaFromRequest(request);

        SelectQuery selectQuery = RESTApiQueryUtil.getInstance().getFirmwareInvDataQuery(newCriteria.and(criteria));
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dobj = persistence.get(selectQuery);
        Vector tableData = new Vector();

            if (!dobj.isEmpty()) {
                Iterator itr = dobj.getRows("NCMResource");
                while (itr.hasNext()) {
                    HashMap rowData = new HashMap();
                    Row resourceRow = (Row) itr.next();

                    Long resId = (Long) resourceRow.get("RESOURCEID");
                    String resourceName = (String) resourceRow.get("RESOURCENAME");
                    String ipAddress = " ";
                    String model = "[NA]";
                    String series = "[NA]";

                    Row criRow = new Row("NCMResource");
                    criRow.set("RESOURCEID", resId);
                    // Model and series fall back to "[NA]" when the row or its values are absent.
                    if (dobj.getRow("NCMResource", criRow) != null) {
                        Object modelObj = dobj.getValue("NCMResource", "MODEL", criRow);
                        model = modelObj != null ? (String) modelObj : "[NA]";
                        Object seriesObj = dobj.getValue("NCMResource", "SERIES", criRow);
                        series = seriesObj != null ? (String) seriesObj : "[NA]";
                    }
                    // getIpAddress is called twice; a null result is replaced with a single space
                    // so the PDF cell is never given null text.
                    ipAddress = getIpAddress(dobj, resourceRow) != null ? getIpAddress(dobj, resourceRow) : " ";
                    rowData.put("ResourceName", resourceName);
                    rowData.put("Series", series);
                    rowData.put("Model", model);
                    rowData.put("IpAddress", ipAddress);
                    tableData.add(rowData);
                }
            }

        logger.log(Level.ALL, "OsVersion inner TableData" + tableData);
        return tableData;
    }
        private SelectQuery getDeviceOSVersionCountSQ(Criteria resCriteria) throws Exception {

        Column displayTypeColumn = new Column("NCMResource", "DISPLAYTYPE");
        Column osVersionColumn = new Column("NCMResource", "OSVERSION");
        Column osTypeColumn = new Column("NCMResource", "OSTYPE");

        SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
        sq.addSelectColumn(displayTypeColumn);
        sq.addSelectColumn(osTypeColumn);
        sq.addSelectColumn(osVersionColumn);
        // Column order matters: callers read indexes 1 to 4 as display type, OS type, OS version
        // and count, so reordering these select columns breaks the row arrays.
        sq.addSelectColumn(osVersionColumn.count());
        sq.addSortColumn(new SortColumn(displayTypeColumn, true));
        sq.setCriteria(resCriteria);
        List groupList = new ArrayList();
        groupList.add(displayTypeColumn);
        groupList.add(osVersionColumn);
        groupList.add(osTypeColumn);
        // Every non-aggregate select column must be grouped, otherwise the database rejects the
        // COUNT query.
        sq.setGroupByClause(new GroupByClause(groupList));
        return sq;
    }

    public HashMap getDeviceOSVersionCountDataMap(Criteria resCriteria) throws Exception {
        Connection conn = null;
        DataSet ds = null;
        HashMap map = new HashMap();
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            HashMap osVersionCountMap = new HashMap();
            String deviceType = "";
            // The resource count is read from the left side of a compound criteria, or from the
            // criteria itself, and that side's value must be a Long[] of resource ids; any other
            // shape throws and the catch below returns an empty map. With no ids selected the
            // query is skipped, so STRING_DATA becomes a zero-length array rather than null.
            long resourceCount = resCriteria.getLeftCriteria() != null ? ((Long[]) resCriteria.getLeftCriteria().getValue()).length : ((Long[]) resCriteria.getValue()).length;
            LinkedList valueList = new LinkedList();

            if(resourceCount > 0) {
                SelectQuery sq = getDeviceOSVersionCountSQ(resCriteria);
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {

                    // The key joins the three grouped columns, for example "Router IOS, 12.4"; two
                    // groups that differ only in ways this format hides would collide and the
                    // later row wins in DATA_MAP, while STRING_DATA keeps both.
                    deviceType = (String) ds.getValue(1) +" "+(String) ds.getValue(2)+", "+(String) ds.getValue(3);

                    // COUNT comes back as an Integer here; a different numeric type from the
                    // driver would fail the cast and end in the catch with an empty map.
                    long deviceCount = (Integer) ds.getValue(4);                
                    osVersionCountMap.put(deviceType, new Long(deviceCount));
                    String value[] = {(String) ds.getValue(1), (String) ds.getValue(2),(String) ds.getValue(3), ((Integer) ds.getValue(4)).toString()};

                    valueList.add(value);
                    // This put replaces the Long stored just above under the same key, so DATA_MAP
                    // values end up as String[] rows of type, OS type, version and count, matching
                    // the model count map.
                    osVersionCountMap.put(deviceType, value);
                }
            }
            logger.log(Level.FINEST, "DeviceOSVersionCountGraph : map=" + osVersionCountMap);
            // Rows are copied into a fixed array in query order, sorted by display type, so the
            // PDF lists groups in that order.
            String[][] rowData = new String[valueList.size()][4];

            for (int count = 0; count < valueList.size(); count++) {
                rowData[count] = (String[]) valueList.get(count);
            }

            map.put("DATA_MAP", osVersionCountMap);
            map.put("STRING_DATA", rowData);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return map;
    }

    private SelectQuery getDeviceModelCountSQ(Criteria resCriteria) throws Exception {

        Column displayTypeColumn = new Column("NCMResource", "DISPLAYTYPE");
        Column seriesColumn = new Column("NCMResource", "SERIES");
        Column modelColumn = new Column("NCMResource", "MODEL");

        SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
        // Callers read indexes 1 to 4 as display type, series, model and count, so the select
        // order must stay in step with them.
        sq.addSelectColumn(displayTypeColumn);
        sq.addSelectColumn(seriesColumn);
        sq.addSelectColumn(modelColumn);
        sq.addSelectColumn(modelColumn.count());
        sq.addSortColumn(new SortColumn(displayTypeColumn, true));
        sq.setCriteria(resCriteria);
        List groupList = new ArrayList();
        groupList.add(displayTypeColumn);
        groupList.add(seriesColumn);
        groupList.add(modelColumn);
        sq.setGroupByClause(new GroupByClause(groupList));
        return sq;
    }

    public HashMap getDeviceModelCountDataMap(Criteria resCriteria) throws Exception {
        Connection conn = null;
        DataSet ds = null;
        HashMap map = new HashMap();

        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            HashMap deviceTypeCountMap = new HashMap();
            String deviceType = "";
            // Same rule as the OS version count: the left or sole criteria must carry a Long[] of
            // resource ids, and zero ids skips the query and yields an empty STRING_DATA array.
            long resourceCount = resCriteria.getLeftCriteria() != null ? ((Long[]) resCriteria.getLeftCriteria().getValue()).length : ((Long[]) resCriteria.getValue()).length;
            LinkedList valueList = new LinkedList();

            if (resourceCount > 0) {
                SelectQuery sq = getDeviceModelCountSQ(resCriteria);
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {

                    deviceType = (String) ds.getValue(1) + " " + (String) ds.getValue(2) + ", " + (String) ds.getValue(3);

                    long count = (Integer) ds.getValue(4);
                    String value[] = {(String) ds.getValue(1), (String) ds.getValue(2), (String) ds.getValue(3), ((Integer) ds.getValue(4)).toString()};

                    valueList.add(value);

                    deviceTypeCountMap.put(deviceType, value);
                }
            }
            logger.log(Level.FINEST, "DeviceTypeCountGraph : map=" + deviceTypeCountMap);
            String[][] rowData = new String[valueList.size()][4];

            for (int count = 0; count < valueList.size(); count++) {
                rowData[count] = (String[]) valueList.get(count);
            }
            map.put("DATA_MAP", deviceTypeCountMap);
            map.put("STRING_DATA", rowData);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while executing DeviceType Count graph select queries ", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return map;
    }

    public void getScheduleDeviceInventoryReport(HttpServletRequest request, Document document) throws BadElementException, Exception {

        String nodatamessage = null;
        try {
            startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.DeviceInventoryReport"));
            PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, false);
            document.add(infoTable);

            Criteria criteria = getResourceCriteriaFromRequest(request);
            HashMap dataMap = getDeviceModelCountDataMap(criteria);

            String[][] rowData = (String[][]) dataMap.get("STRING_DATA");
            // An empty result prints the not-available message at the bottom; otherwise the
            // message is empty. If an exception occurs before this line, the message stays null
            // when handed to the bottom table.
            nodatamessage = (rowData.length == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";

            for (int i = 0; i < rowData.length; i++) {
                String deviceType = rowData[i][0];
                String series = rowData[i][1];
                String model = rowData[i][2];
                String deviceCount = rowData[i][3];

                // Two columns: device type with count on the left, series and model aligned right
                // on the same line.
                PdfPTable table = getPdfPTable(2, 100, 4, 0, 1);

                Phrase phrase = new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType") + " : ", smallTitleFont);
                phrase.add(new Phrase(deviceType, orangeSmallTitleFont));
                phrase.add(new Phrase("  ( ", greySmallFont));
                phrase.add(new Phrase(deviceCount, orangeSmallTitleFont));
                phrase.add(new Phrase(" " + NmsUtil.GetString("jsp.schedule.ScheduleProperties.Devices") + ")", greySmallFont));
                PdfPCell cell = getPdfPCell(phrase, white, repborder, 0.5f, 4);
                cell.setVerticalAlignment(Chunk.ALIGN_BOTTOM);
                cell.setNoWrap(true);
                cell.setBorder(2);
                table.addCell(cell);

                phrase = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.SeriesModel") + " ", smallTitleFont);
                phrase.add(new Phrase(series + ",  " + model, orangeSmallTitleFont));
                cell = getPdfPCell(phrase, white, repborder, 0.5f, 4);
                cell.setNoWrap(true);
                cell.setBorder(2);
                cell.setHorizontalAlignment(Chunk.ALIGN_RIGHT);
                cell.setVerticalAlignment(Chunk.ALIGN_BOTTOM);
                table.addCell(cell);

                // Adding upper table to document
                document.add(table);

                // The inner query repeats the request's resource criteria, so only devices in the
                // selected set for this type, series and model are listed.
                Vector tableData = getDeviceInventoryInnerTableData(request, deviceType, series, model); //No I18N
                // Table for InnerTable
                PdfPTable innerTable = getPdfPTable(2, 100, 0, 0, 1);
                // Host name and IP address share the width equally.
                int setW[] = {50, 50};
                innerTable.setWidths(setW);
                innerTable.getDefaultCell().setBorderColor(repborder);

                PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N
                PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N

                innerTable.addCell(hdrCell1);
                innerTable.addCell(hdrCell2);

                Iterator ifItr = tableData.iterator();

                while (ifItr.hasNext()) {
                    HashMap rowData1 = (HashMap) ifItr.next();
                    String resourceName = (String) rowData1.get("ResourceName"); //No I18N
                    String ipAddress = (String) rowData1.get("IpAddress"); //No I18N

                    // The icon is loaded again for every device row from the server home
                    // directory; a missing file throws and the catch below abandons the remaining
                    // groups but still writes the bottom table.
                    Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/devices_ico.gif");
                    imgObj.scalePercent(70f);
                    Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
                    Phrase phrase1 = new Phrase(" "+resourceName, ifFont);
                    // The icon is inserted at position 0 so it sits before the host name.
                    phrase1.add(0, imgPhrase);
                    PdfPCell cell1 = getPdfPCell(phrase1, Color.WHITE, ifBorderColor , 0.5f, 4);
                    cell1.setVerticalAlignment(Chunk.ALIGN_MIDDLE);
                    cell1.setNoWrap(true);
                    PdfPCell cell2 = getPdfPCell(new Phrase(ipAddress, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4); //No I18N
                    innerTable.addCell(cell1);
                    innerTable.addCell(cell2);
                }
                document.add(innerTable);
                // A spacer table separates one device group from the next.
                document.add(getDummyTable());
            }
        } catch (Exception exception) {
            // Errors are only logged, so a partial report is still closed and returned instead of
            // failing the whole schedule.
            logger.log(Level.ALL, "Exception in creating DeviceInventoryTable {0}", exception);
        }
        // The bottom table and document end run even after a failure, so the PDF is always
        // finished.
        document.add(getBottomTable(nodatamessage));
        endPDFDoc(document, request);
    }

    private Vector getDeviceInventoryInnerTableData(HttpServletRequest request, String deviceType, String series, String model) throws Exception {
        Criteria newCriteria = new Criteria(new Column("NCMResource", "DISPLAYTYPE"), deviceType, QueryConstants.EQUAL); //No I18N
        newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "SERIES"), series, QueryConstants.EQUAL)); //No I18N
        newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "MODEL"), model, QueryConstants.EQUAL)); //No I18N

        Criteria criteria = getResourceCriteriaFromRequest(request);

        SelectQuery selectQuery = RESTApiQueryUtil.getInstance().getFirmwareInvDataQuery(newCriteria.and(criteria));
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dobj = persistence.get(selectQuery);
        Vector tableData = new Vector(); //To hold the data of inner Table
        if (!dobj.isEmpty()) {
            Iterator itr = dobj.getRows("NCMResource"); //No I18N
            while (itr.hasNext()) {
                HashMap rowData = new HashMap();
                Row resourceRow = (Row) itr.next();
                Long resId = (Long) resourceRow.get("RESOURCEID"); //No I18N
                String resourceName = (String) resourceRow.get("RESOURCENAME"); //No I18N
                // A missing IP address becomes a single space so the cell has text to render.
                String ipAddress = (getIpAddress(dobj, resourceRow) != null ? getIpAddress(dobj, resourceRow) : " ");

                rowData.put("ResourceName", resourceName); //No I18N;
                rowData.put("IpAddress", ipAddress); //No I18N
                tableData.add(rowData);
            }
        }
        logger.log(Level.ALL, "SeriesModel inner TableData" + tableData); //No I18N
        return tableData;
    }

    public void getScheduleDeviceManagementReport(HttpServletRequest request, Document document) throws BadElementException, Exception {

        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.Report.DeviceManagementStatusReport"));
        PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, false);
        document.add(infoTable);

        Vector tableData = getDeviceMgmtData(request);
        PdfPTable devStatusTable = getPdfPTable(5, 100, 0, 0, 1);
        // Widths are relative parts of 100: host name 30, last backup 20, credentials 12, protocol
        // 23, syslog 15.
        int setW[] = {30, 20, 12, 23, 15};
        devStatusTable.setWidths(setW);
        devStatusTable.getDefaultCell().setBorderColor(repborder);

        PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N
        PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Last_Backup_at"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N
        PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Credentials"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N
        PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Protocol_Used"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N
        PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.devicegroup.DeviceInitialPropertiesView.RealTime"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4); //No I18N

        devStatusTable.addCell(hdrCell1);
        devStatusTable.addCell(hdrCell2);
        devStatusTable.addCell(hdrCell3);
        devStatusTable.addCell(hdrCell4);
        devStatusTable.addCell(hdrCell5);

        Iterator ifItr = tableData.iterator();
        while (ifItr.hasNext()) {
            HashMap rowData = (HashMap) ifItr.next();
            String resourceName = (String) rowData.get("ResourceName"); //No I18N
            String lastBackupAt = (String) rowData.get("LastBackupAt"); //No I18N
            Boolean isCredAvail = (Boolean) rowData.get("CredentialStatus"); //No I18N
            String syslog = (String) rowData.get("SyslogStatus"); //No I18N
            String protocol = (String) rowData.get("Protocol"); //No I18N

            PdfPCell cell1 = getPdfPCell(new Phrase(resourceName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell2 = getPdfPCell(new Phrase(lastBackupAt, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

            Image ImgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/ready_ico.gif");//No I18N
            ImgObj.scalePercent(70f);
            Phrase credAvailImgPhrase = new Phrase(new Chunk(ImgObj, 0, 0));
            // Unboxing a null credential status throws here, so every row from getDeviceMgmtData
            // must carry a Boolean CredentialStatus.
            if (!isCredAvail) {
                Image vioObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/notready_ico.gif");//No I18N
                vioObj.scalePercent(70f);
                credAvailImgPhrase = new Phrase(new Chunk(vioObj, 0, 0));
            }

            PdfPCell cell3 = NCMReportPdfUtil.this.getPdfPCell(credAvailImgPhrase, Color.WHITE, ifBorderColor, 0.5f, 4);
            cell3.setHorizontalAlignment(Chunk.ALIGN_MIDDLE);

            PdfPCell cell4 = getPdfPCell(new Phrase(protocol, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

            // The no-data icon is the default; only the exact strings "Enabled" and "Disabled"
            // switch it to success or failed, and any other value, including null, keeps the
            // default.
            ImgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/no_data_ico.gif");//No I18N
            ImgObj.scalePercent(70f);
            Phrase syslogImgPhrase = new Phrase(new Chunk(ImgObj, 0, 0));
            if ("Enabled".equals(syslog)) { //No I18N
                ImgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/success_ico.gif");//No I18N
                ImgObj.scalePercent(70f);
                syslogImgPhrase = new Phrase(new Chunk(ImgObj, 0, 0));
            } else if ("Disabled".equals(syslog)) { //No I18N
                ImgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/failed_ico.gif");//No I18N
                ImgObj.scalePercent(70f);
                syslogImgPhrase = new Phrase(new Chunk(ImgObj, 0, 0));
            }
            PdfPCell cell5 = getPdfPCell(syslogImgPhrase, Color.WHITE, ifBorderColor, 0.5f, 4);
            cell5.setHorizontalAlignment(Chunk.ALIGN_MIDDLE);

            // Cells must be added in header order, five per row, or values fall under the wrong
            // headings.
            devStatusTable.addCell(cell1);
            devStatusTable.addCell(cell2);
            devStatusTable.addCell(cell3);
            devStatusTable.addCell(cell4);
            devStatusTable.addCell(cell5);
        }

        document.add(devStatusTable);

        // The empty message is decided after the table is added, so an empty report still shows
        // the header row above the message.
        String nodatamessage = (tableData.size() == 0) ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable") : ""; //No I18N
        document.add(getDummyTable());
        document.add(getBottomTable(nodatamessage));
        endPDFDoc(document, request);
    }
}
