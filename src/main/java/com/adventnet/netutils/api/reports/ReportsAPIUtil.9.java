package com.adventnet.netutils.api.reports;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    private Color white = new Color(255, 255, 255);
    private Color  repborder = new Color(0x84ACD4), replabelbg = new Color(0xF1F1F1);
    private Font grayFont = new Font(font, 9, Font.NORMAL, Color.GRAY);
    private Font greySmallTitleFont = new Font(font, 9, Font.BOLD, new Color(0x93A2B1));
    public void endPDFDoc(Document document) throws BadElementException, Exception {
        try {
            PdfPTable dummy = new PdfPTable(1);
            dummy.setWidthPercentage(100);
            dummy.getDefaultCell().setPadding(5);
            dummy.setSpacingBefore(20);
            PdfPCell dcell = new PdfPCell(new Phrase(""));
            dcell.setPadding(1);
            dcell.setBackgroundColor(white);
            dcell.setBorder(1);
            dcell.setBorderColor(replabelbg);
            dcell.setBorderWidth(2);
            dummy.addCell(dcell);
            document.add(dummy);
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.getDefaultCell().setPadding(0);
            String supportMailId = I18nUtil.getMsg("opu.url.support_email");
            String companyName = I18nUtil.getMsg("ncm.NCMMessageUtil.ZOHO Corp");
            String conf = I18nUtil.getMsg("ncm.NCMMessageUtil.Notes", companyName, supportMailId);
            PdfPCell dataCell = new PdfPCell(new Phrase(conf, grayFont));
            dataCell.setPadding(0);
            dataCell.setBackgroundColor(white);
            dataCell.setBorder(Rectangle.NO_BORDER);
            dataCell.setLeading(0f, 1.5f);
            dataCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(dataCell);
            document.add(table);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while constructing EndPDFDoc in reportPDFCreator() ReportsRequestHandler.java ==>{0} ",e);
        }
    }

    public PdfPTable getBottomTable(String message) throws Exception {
        PdfPTable bottom =getPdfPTable(1,100,0,0,1);
        PdfPCell bottomcell1=getPdfPCell (new Phrase(message, greySmallTitleFont), white, white, 0.5f);
        bottomcell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        bottom.addCell(bottomcell1);
        return bottom;
    }
    
    private void getAdvancedIPAM_SubnetView(HttpServletRequest request, Document document, OutputStream responseOutputStream,String reportName) {
    String viewAs = request.getParameter("viewAs");
    DataObject dobj = null;
    PdfPTable devStatusTable = null;
    HashMap visibleColumnsMap = new HashMap();
    ArrayList<String> visibleColumns = new ArrayList();
    try {
            String headerData1 = I18nUtil.getMsg("opu.views.SUBNET_ADDRESS");
            String headerData2 = I18nUtil.getMsg("opu.views.NAME");
            String headerData3 = I18nUtil.getMsg("opu.views.SUBNET_MASK");
            String headerData4 = I18nUtil.getMsg("opu.views.SIZE");
            String headerData13 = I18nUtil.getMsg("opu.views.USED");
            String headerData5 = I18nUtil.getMsg("opu.views.AVAILABLE");
            String headerData6 = I18nUtil.getMsg("opu.views.TRANSIENT");
            String headerData7 = I18nUtil.getMsg("opu.views.LAST_SCAN_TIME");
            String headerData8 = I18nUtil.getMsg("opu.views.RESERVED_USED");
            String headerData9 = I18nUtil.getMsg("opu.views.RESERVED_AVAILABLE");
            String headerData10 = I18nUtil.getMsg("opu.views.RESERVED_TRANSIENT");
            String headerData11 = I18nUtil.getMsg("opu.views.RESERVEDIP_COUNT");
            String headerData12 = I18nUtil.getMsg("opu.views.LOCATION");
            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            String headerData[] = new String[9];
            String headerAttributes[] = new String[9];
            int widthSize[] = new int[9];
            int i;
            int noOfCol = 0;
            if (reportName.equals("UnusedIPAddress_SubnetView") || reportName.equals("IPUsageSummary_SubnetView")) {
                if (reportName.equals("UnusedIPAddress_SubnetView")){
                   visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_UnUsedSubnetView"); 
                }else {
                   visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_UsageSummarySubnetView"); 
                }
                if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                    JSONArray jsonArr = new JSONArray();
                    if (reportName.equals("UnusedIPAddress_SubnetView")){
                        jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_UnUsedSubnetView");
                    }
                    else{
                        jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_UsageSummarySubnetView");
                    }
                    for (i = 0; i < jsonArr.length(); i++) {
                        visibleColumns.add(jsonArr.getString(i));
                    }
                } else {
                    String visibleColumn[] = {};
                    if(reportName.equals("UnusedIPAddress_SubnetView")){
                        visibleColumn = new String[]{"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "availableCount", "transientCount", "last-scan-time", "location"};
                    }
                    else{
                        visibleColumn = new String[]{"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "usedCount", "availableCount", "transientCount", "last-scan-time", "location"};
                    }
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }
                if (reportName.equals("UnusedIPAddress_SubnetView"))                
                {
                    headerData= new String[]{headerData1, headerData2, headerData3,headerData4,headerData5,headerData6, headerData7, headerData12};
                    headerAttributes= new String[]{"subnet-address", "subnet-name","subnet-mask","subnet-size", "availableCount","transientCount", "last-scan-time", "location"};
                    widthSize = new int[]{13, 15, 13, 8, 8, 8, 15, 9};
                } else {
                    headerData= new String[]{headerData1, headerData2, headerData3,headerData4, headerData13 ,headerData5,headerData6, headerData7, headerData12};
                    headerAttributes= new String[]{"subnet-address", "subnet-name","subnet-mask","subnet-size","usedCount","availableCount","transientCount", "last-scan-time", "location"};
                    widthSize = new int[]{13, 15, 13, 6, 6, 6, 6, 15,9};
                }
                noOfCol = visibleColumns.size();
            } else if (reportName.equals("ReservedStaticIPAddress_SubnetView")) {
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_StaticIPSubnetView");
                if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                    JSONArray jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_StaticIPSubnetView");
                    for (i = 0; i < jsonArr.length(); i++) {
                        visibleColumns.add(jsonArr.getString(i));
                    }
                } else {
                    String visibleColumn[] = {"subnet-address", "subnet-name","subnet-mask","subnet-size","reserved-used","reserved-available","reserved-transient", "reserved-count","location"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }
                headerData = new String []{headerData1, headerData2, headerData3,headerData4,headerData8,headerData9,headerData10, headerData11,headerData12};
                headerAttributes = new String []{"subnet-address", "subnet-name","subnet-mask","subnet-size","reserved-used","reserved-available", "reserved-transient", "reserved-count","location"};
                noOfCol = visibleColumns.size();
                widthSize = new int[]{15, 15, 13, 6, 8, 8, 8, 8, 10};
            }
            ArrayList visibleHeaderList = new ArrayList();
            int[] setW = new int[noOfCol];
            ArrayList<String> headerAttributesList = new ArrayList();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData,widthSize,setW);
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, 190/noOfCol, 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 110) {
                    int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i1 -> setW[i1] + widthSizeBalance);
                }
                devStatusTable.setSpacingBefore(10);
                devStatusTable.setWidthPercentage(90);
                devStatusTable.getDefaultCell().setPadding(3);
                devStatusTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                devStatusTable.getDefaultCell().setVerticalAlignment(1);
                devStatusTable.getDefaultCell().setMinimumHeight(15);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
            }
            SelectQuery subnetQuery = new SelectQueryImpl(new Table("SubNetwork"));
            subnetQuery.addSelectColumn(new Column("SubNetwork", "NETID"));
            subnetQuery.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
            subnetQuery.addSortColumn(new SortColumn(new Column("SubNetwork", "NETWORKADDRESS"), true));
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addIPAMSubnetJoin(subnetQuery);
            dobj = DataAccess.get(subnetQuery);
            int dataSize = 1;
            if (dobj == null || dobj.size("SubNetwork") <= 0) {
                dataSize = 0;
            }
            if (dobj != null) {
            Iterator iterator = dobj.getRows("SubNetwork");
            while (iterator.hasNext()) {
                Row curRow = (Row) iterator.next();
                String netAddr = curRow.get("NETWORKADDRESS") + "";
                Criteria subnetCriteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), netAddr, QueryConstants.EQUAL);
                subnetCriteria = subnetCriteria.and(new Criteria(new Column("SubNetwork", "STATUS"), "3", QueryConstants.NOT_EQUAL));
                SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork"));
                query1.addSelectColumn(new Column(null, "*"));
                Join join = new Join("SubNetwork", "IPAMSummary", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                query1.addJoin(join);
                query1.setCriteria(subnetCriteria);
                DataObject dataObject = DataAccess.constructDataObject();
                dataObject = DataAccess.get(query1);
                if (dataObject != null && dataObject.size("SubNetwork") > 0) {
                    Row subnetRow = dataObject.getRow("SubNetwork");
                    subnetCriteria = new Criteria(new Column("IPAMSummary", "NETID"), subnetRow.get("NETID"), QueryConstants.EQUAL);
                    Row ipamSummaryRow = dataObject.getRow("IPAMSummary", subnetCriteria);
                    if (ipamSummaryRow == null) {
                        ipamSummaryRow = new Row("IPAMSummary");
                    }
                    String rowData1 = "" + subnetRow.get("NETWORKADDRESS") + "/" + new IPAMUtil().getCIDRNotation().get("" + subnetRow.get("SUBNETMASKADDRESS"));
                    String rowData2 = IPAMAPIUtil.getNullCheck(subnetRow.get("SUBNET_NAME") + "");
                    String rowData3 = subnetRow.get("SUBNETMASKADDRESS") + "";
                    String rowData4 = subnetRow.get("SUBNET_SIZE") + "";
                    String rowData13 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("USED"));
                    String rowData5 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("AVAILABLE"));
                    String rowData6 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("TRANSIENT"));
                    String rowData7 = IPAMAPIUtil.getCorrectDate(subnetRow.get("LAST_SCAN_TIME") + "");
                    String rowData8 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("RESERVED_USED"));
                    String rowData9 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("RESERVED_AVAILABLE"));
                    String rowData10 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("RESERVED_TRANSIENT"));
                    String rowData11 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("RESERVED"));
                    String rowData12 = IPAMAPIUtil.getNullCheck(subnetRow.get("PHYSICAL_LOC") + "");
                    String rowData[] = new String[9];
                    String rowAttributes[] = new String[9];
                    if (reportName.equals("UnusedIPAddress_SubnetView")){
                        rowData = new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData12};
                        rowAttributes = new String[]{"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "availableCount", "transientCount", "last-scan-time", "location"};
                    }
                    else if(reportName.equals("IPUsageSummary_SubnetView")){
                        rowData = new String[]{rowData1, rowData2, rowData3, rowData4, rowData13, rowData5, rowData6, rowData7, rowData12};
                        rowAttributes = new String[]{"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "usedCount", "availableCount", "transientCount", "last-scan-time", "location"};
                    }
                    else if(reportName.equals("ReservedStaticIPAddress_SubnetView")){
                        rowData = new String[]{rowData1, rowData2, rowData3, rowData4, rowData8, rowData9, rowData10, rowData11, rowData12};
                        rowAttributes = new String[]{"subnet-address", "subnet-name","subnet-mask","subnet-size","reserved-used","reserved-available","reserved-transient", "reserved-count","location"};
                    }
                    ArrayList visibleRowList = new ArrayList();
                    ArrayList<String> rowAttributesList = new ArrayList();
                    rowAttributesList.addAll(Arrays.asList(rowAttributes));
                    visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData);
                    if (viewAs.equals("CSV")) {
                        generateCsvRow(visibleRowList, responseOutputStream);
                    }
                    if (viewAs.equals("PDF")) {
                        devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                        generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
                    }
                }
            }
        }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getAdvancedIPAM_SubnetView() in ReportsAPIUtil.java ==>{0} ",ex);
            ex.printStackTrace();
        }
    }

}
