package com.adventnet.netutils.api.reports;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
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
import com.lowagie.text.Document;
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
    private Color repborder = new Color(8694996);

    private void getIPAM_SubnetView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        DataObject dobj = null;
        PdfPTable devStatusTable=null;
        HashMap visibleColumnsMap = new HashMap();
        ArrayList<String> visibleColumns = new ArrayList();
        try{

            String headerData1=I18nUtil.getMsg("opu.views.SUBNET_ADDRESS");
            String headerData2=I18nUtil.getMsg("opu.views.NAME");
            String headerData3=I18nUtil.getMsg("opu.views.SUBNET_MASK");
            String headerData4=I18nUtil.getMsg("opu.views.SIZE");
            String headerData5=I18nUtil.getMsg("opu.views.USED");
            String headerData6=I18nUtil.getMsg("opu.views.AVAILABLE");
            String headerData7=I18nUtil.getMsg("opu.views.TRANSIENT");
            String headerData8=I18nUtil.getMsg("opu.views.LAST_SCAN_TIME");
            String headerData9=I18nUtil.getMsg("opu.views.RESERVED_USED");
            String headerData10=I18nUtil.getMsg("opu.views.RESERVED_AVAILABLE");
            String headerData11=I18nUtil.getMsg("opu.views.RESERVED_TRANSIENT");
            String headerData12=I18nUtil.getMsg("opu.views.RESERVEDIP_COUNT");
            String headerData13= I18nUtil.getMsg("opu.views.LOCATION");
            String apiKey = request.getParameter("apiKey");
            Long userId = this.getUserId(apiKey);
            String headerData[] = new String[9];

            String headerAttributes[] =new String[9];

            int widthSize[]=new int[9];
            int noOfCol=0;
            if(reportName.equals("UnusedIPAddress_SubnetView") || reportName.equals("IPUsageSummary_SubnetView")) {
                if(reportName.equals("UnusedIPAddress_SubnetView")){
                    visibleColumnsMap=getColumnsIfExist(userId, "OpUtils_Reports_UnUsedSubnetView");
                }
                else{
                    visibleColumnsMap=getColumnsIfExist(userId, "OpUtils_Reports_UsageSummarySubnetView");
                }
                if(visibleColumnsMap.isEmpty() || visibleColumnsMap == null){
                    String[] visibleColumn = {"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "usedCount", "availableCount", "transientCount", "last-scan-time", "location"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }else{
                    
                    JSONArray jsonArr=new JSONArray();
                    if(reportName.equals("UnusedIPAddress_SubnetView")){
                        jsonArr=(JSONArray) visibleColumnsMap.get("OpUtils_Reports_UnUsedSubnetView");
                    }else
                    {
                        jsonArr=(JSONArray)(visibleColumnsMap.get("OpUtils_Reports_UsageSummarySubnetView"));
                    }
                    for(int j=0;j<jsonArr.length();j++){
                        visibleColumns.add(jsonArr.getString(j));
                    }
                }
                headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8, headerData13};
                headerAttributes =new String[]{"subnet-address" , "subnet-name","subnet-mask","subnet-size","usedCount","availableCount","transientCount","last-scan-time","location"};
                noOfCol=visibleColumns.size();
                widthSize = new int[]{12, 14, 12, 9, 6, 9, 9, 15, 9};
            }else if(reportName.equals("ReservedStaticIPAddress_SubnetView")){
                visibleColumnsMap=getColumnsIfExist(userId, "OpUtils_Reports_StaticIPSubnetView");
                if( !visibleColumnsMap.isEmpty() && visibleColumnsMap != null)
                {
                    JSONArray jsonArr=(JSONArray)(visibleColumnsMap.get("OpUtils_Reports_StaticIPSubnetView"));
                    for(int j=0;j<jsonArr.length();j++){
                        visibleColumns.add(jsonArr.getString(j));
                    }
                } else {
                    String[] visibleColumn = {"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "reserved-used", "reserved-available", "reserved-transient", "reserved-count", "location"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }
                headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData10, headerData11, headerData12, headerData13};
                headerAttributes = new String[]{"subnet-address" , "subnet-name","subnet-mask","subnet-size","reserved-used","reserved-available","reserved-transient","reserved-count","location"};
                noOfCol=visibleColumns.size();
                widthSize = new int[]{12, 15, 12, 9, 6, 11, 11, 11, 9};
            }

            ArrayList sourceThree=new ArrayList();
            int j=0;
            int setW[]=new int[noOfCol];
            for(int i=0;i<headerAttributes.length;i++){
                if(visibleColumns.contains(headerAttributes[i])){
                    sourceThree.add(headerData[i]);
                    setW[j]=widthSize[i];
                    j++;
                }
            }
            
            if(viewAs.equals("CSV")){ // NO I18N
                this.generateCsvRow(sourceThree, responseOutputStream);
            }
            if(viewAs.equals("PDF")){ // NO I18N
                devStatusTable = this.getPdfPTable(noOfCol, 100, 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                if(sumOfWidth < 110){
                    int widthSizeBalance = (110 - sumOfWidth)/noOfCol;
                    Arrays.setAll(setW, val -> {
                        val = setW[val] + widthSizeBalance;
                        return val;});
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(this.repborder);
                devStatusTable = this.generatePdfHeaderRow(sourceThree, devStatusTable);
            }
            SelectQuery subnetQuery = new SelectQueryImpl(new Table("SubNetwork"));
            subnetQuery.addSelectColumn(new Column("SubNetwork", "NETID"));
            subnetQuery.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
            subnetQuery.addSortColumn(new SortColumn(new Column("SubNetwork", "NETWORKADDRESS"), true));
            OpUtilsUserScopeUtil opuscopeuser=new OpUtilsUserScopeUtil();
            opuscopeuser.addIPAMSubnetJoin(subnetQuery);
            dobj = DataAccess.get(subnetQuery);
            int dataSize = 1;
            if (dobj == null || dobj.size("SubNetwork") <= 0) {
                dataSize = 0;
            }
            if(dobj != null) {
                Iterator iterator = dobj.getRows("SubNetwork");
                while (iterator.hasNext()) {
                    Row curRow = (Row) iterator.next();
                    String netAddr = ""+curRow.get("NETWORKADDRESS");
                    Criteria subnetCriteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), netAddr, 0);
                    subnetCriteria = subnetCriteria.and(new Criteria(new Column("SubNetwork", "STATUS"), "3", 1));
                    SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork"));
                    query1.addSelectColumn(new Column(null, "*"));
                    Join join = new Join("SubNetwork", "IPAMSummary", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                    query1.addJoin(join);

                    query1.setCriteria(subnetCriteria);
                    DataObject dataObject = DataAccess.constructDataObject();
                    dataObject = DataAccess.get(query1);
                    if (dataObject != null && dataObject.size("SubNetwork") > 0) {
                        Row subnetRow = dataObject.getRow("SubNetwork");
                        subnetCriteria = new Criteria(new Column("IPAMSummary", "NETID"), (subnetRow.get("NETID")), 0);
                        Row ipamSummaryRow = dataObject.getRow("IPAMSummary", subnetCriteria);
                        if(ipamSummaryRow==null)
                            ipamSummaryRow = new Row("IPAMSummary");

                        String rowData1 = ""+subnetRow.get("NETWORKADDRESS")+"/"+new IPAMUtil().getCIDRNotation().get(""+subnetRow.get("SUBNETMASKADDRESS"));
                        String rowData2 = IPAMAPIUtil.getNullCheck(subnetRow.get("SUBNET_NAME")+"");
                        String rowData3 = subnetRow.get("SUBNETMASKADDRESS")+"";
                        String rowData4 = subnetRow.get("SUBNET_SIZE")+"";
                        String rowData5 = IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("USED"));
                        String rowData6 = IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("AVAILABLE"));
                        String rowData7 = IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("TRANSIENT"));
                        String rowData8 = IPAMAPIUtil.getCorrectDate(subnetRow.get("LAST_SCAN_TIME")+"");
                        String rowData9=IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("RESERVED_USED"));
                        String rowData10=IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("RESERVED_AVAILABLE"));
                        String rowData11=IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("RESERVED_TRANSIENT"));
                        String rowData12=IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("RESERVED"));
                        String rowData13 = IPAMAPIUtil.getNullCheck(subnetRow.get("PHYSICAL_LOC")+"");
                        String rowData[] = new String[8];
                        String rowAttributes[] =new String[8];

                        if(reportName.equals("UnusedIPAddress_SubnetView") || reportName.equals("IPUsageSummary_SubnetView")) {
                            rowData =new String[]{rowData1,rowData2,rowData3,rowData4,rowData5,rowData6,rowData7,rowData8,rowData13};
                            rowAttributes=new String[]{"subnet-address" , "subnet-name","subnet-mask","subnet-size","usedCount","availableCount","transientCount","last-scan-time","location"};
                        }else if(reportName.equals("ReservedStaticIPAddress_SubnetView")){
                            rowData=new String[]{rowData1,rowData2,rowData3,rowData4,rowData9,rowData10,rowData11,rowData12,rowData13};
                            rowAttributes=new String[]{"subnet-address" , "subnet-name","subnet-mask","subnet-size","reserved-used","reserved-available","reserved-transient","reserved-count","location"};
                        }

                        ArrayList sourceThree1=new ArrayList();
                        for(int i=0;i<rowAttributes.length;i++){
                            if(visibleColumns.contains(rowAttributes[i])){
                                sourceThree1.add(rowData[i]);
                            }
                        }
                        if(viewAs.equals("CSV")){ // NO I18N
                            this.generateCsvRow(sourceThree1,responseOutputStream);
                        }
                        if(viewAs.equals("PDF")){ // NO I18N
                            devStatusTable=this.generatePdfRow(sourceThree1, devStatusTable);
                        }
                    }
                }

            }
            if(viewAs.equals("PDF")){ // NO I18N
                document.add(devStatusTable);
                document.add(this.getDummyTable()); // NO I18N
                String nodatamessage = dataSize==0?I18nUtil.getMsg("Nodata"):""; // NO I18N
                document.add(this.getBottomTable(nodatamessage));
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPAM_SubnetView() in ReportsAPIUtil.java ==>{0} ",ex);
            ex.printStackTrace();
        }
    }
 }
