package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    private  Color repborder = new Color(0x84ACD4);
    private  Color ifHdrColor = new Color(0xBBE3FD);
    private  Color ifBorderColor = new Color(0x95C4D9);

    private Font filterFont = new Font(font,9,Font.BOLD,new Color(0x1C1668));
    private Font ifHeaderFont = new Font(font,10,Font.BOLD,new Color(0x1C1668));
    private Font ifFont = new Font(font,9,Font.NORMAL,new Color(0x3CAA));

    private void getConnectedIPDetailsReport(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        Long[] groupIdArr                          = IPAMAPIUtil.getParamValuesAsLong(request, "groupId");
        Long[] vlanIdArr                           = IPAMAPIUtil.getParamValuesAsLong(request, "vlanId");
        String switchIPArr[]                       = IPAMAPIUtil.getParamValues(request, "switchIp");
        String viewAs                              = request.getParameter("viewAs");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns           = new ArrayList<String>();
        HashMap visibleColumnsMap                  = new HashMap<>();
        // to get inventory info based on MOID or OPM Device Name based on param
        String moidArr                             = request.getParameter("moid");
        if (moidArr != null) {
            String[] switchIPArr1                  = new SPMAPIUtil().getSwitchNameFromMOID(new Long[] {Long.valueOf(moidArr)});
            if (switchIPArr1 != null) {
                switchIPArr = switchIPArr1;
            }
        }
        String[] devicesArr                        = IPAMAPIUtil.getParamValues(request, "devicename");
        if (devicesArr != null) {
            String[] switchIPArr1                  = new SPMAPIUtil().getSwitchesFromOPMDeviceName(devicesArr);
            if (switchIPArr1 != null) {
                switchIPArr = switchIPArr1;
            }
        }
        // a MOID or device name was given but no switches are known to SPM, so stop here
        if ((devicesArr != null || moidArr != null) && switchIPArr==null) {
            logger.log(Level.WARNING, "getConnectedIPDetailsReport() No switches matching with SPM. So no need to continue");
            return;
        }
        Connection connection                      = null;
        DataSet dataset                            = null;
        try {
            PdfPTable devStatusTable               = null;
            
            String headerData1                     = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            String headerData2                     = I18nUtil.getMsg("opu.views.PORT");
            String headerData3                     = I18nUtil.getMsg("opu.views.IFINDEX");
            String headerData4                     = I18nUtil.getMsg("opu.views.IFNAME");
            String headerData5                     = I18nUtil.getMsg("opu.views.VLANID");
            String headerData6                     = I18nUtil.getMsg("opu.views.VLAN_NAME");
            String headerData7                     = I18nUtil.getMsg("opu.views.CONNECTED_IP");
            String headerData8                     = I18nUtil.getMsg("opu.views.CONNECTED_MAC");
            String headerData9                     = I18nUtil.getMsg("opu.views.CONNECTED_DNS");
            String headerData10                    = I18nUtil.getMsg("opu.views.LAST_ALIVE_TIME");
            String headerData11                    = I18nUtil.getMsg("opu.views.STATUS");
            String headerData12                    = I18nUtil.getMsg("opu.views.AVAILABILITY");
            String headerData13                    = I18nUtil.getMsg("opu.views.ADMIN_STATUS");
            String headerData14                    = I18nUtil.getMsg("opu.views.LAST_CHANGE_TIME");
            String headerData15                    = I18nUtil.getMsg("IfAlias");
            String headerData16                    = I18nUtil.getMsg("IfDesc");
            String headerData17                    = I18nUtil.getMsg("ncm.acd.ifType");
            String headerData18                    = I18nUtil.getMsg("opu.views.SYS_NAME");
            String apiKey                          = request.getParameter("apiKey");
            Long userId                            = getUserId(apiKey);
            visibleColumnsMap                      = getColumnsIfExist(userId, "OpUtils_Reports_ConnectedIPDetails");
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap!= null) {
                JSONArray jsonArr                          = new JSONArray();
                jsonArr                                    = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_ConnectedIPDetails");
                for(int j=0; j<jsonArr.length(); j++){
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else {
                    String[] visibleColumn             = {"switch-name","connected-switch-port","connected-port-ifindex","connected-port-ifname",
                                                            "vlan","vlan-name","connected-ip","connected-mac","connected-dns",
                                                            "status-change-time"}; // added to set default columns
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            String[] headerData                    = {headerData1,headerData2,headerData3,headerData4,headerData5,headerData6,
                                                        headerData7,headerData8,headerData9,headerData10,headerData11,headerData12,
                                                        headerData13,headerData14,headerData15,headerData16,headerData17,headerData18};
            String [] headerAttributes             = {"switch-name","connected-switch-port","connected-port-ifindex","connected-port-ifname",
                                                        "vlan","vlan-name","connected-ip","connected-mac","connected-dns",
                                                        "last-alive-time","operational-status","availability","admin-status",
                                                        "status-change-time","connected-port-ifalias","connected-port-ifdesc",
                                                        "connected-port-iftype","system-name"};
            int[] widthSize                        = {10, 6, 6, 6, 10, 10, 10, 10, 9, 6, 6, 8, 8, 10, 6, 6, 6, 9};
            int noOfCol                            = visibleColumns.size();
            ArrayList visibleHeaderList            = new ArrayList();
            int [] setW                            = new int[noOfCol];
            int j                                  = 0;
            for (int i=0; i<headerAttributes.length; i++){
                if (visibleColumns.contains(headerAttributes[i])) {
                    visibleHeaderList.add(headerData[i]);
                    setW[j] = widthSize[i];
                    j++;                   
                }
            }
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            } else if (viewAs.equals("PDF")) {
                PdfPTable devFilterTable           = null;
                devFilterTable                     = getPdfPTable(5, 100, 0, 0, 1); // ---    filters in headertable
                int [] setWidth                    = {20,20,20,20,20};
                devFilterTable.setWidths(setWidth);
                String switch_name                 = "";
                String group_name                  = "";
                String vlan_name                   = "";
                if(switchIPArr != null && switchIPArr.length > 0) {
                    switch_name                    = Arrays.asList(switchIPArr).toString();
                } else {
                    switch_name                    = I18nUtil.getMsg("All");
                }
                if(vlanIdArr != null && vlanIdArr.length > 0) {
                    vlan_name                      = Arrays.asList(vlanIdArr).toString();
                } else {
                    vlan_name                      = I18nUtil.getMsg("All");
                }
                if(groupIdArr != null && groupIdArr.length > 0) {
                    group_name                     = SPMAPIUtil.getSPMGroupNameListFromId(groupIdArr).toString();
                } else {
                    group_name                     = I18nUtil.getMsg("All");
                }
                PdfPCell cell1                     = getPdfPCell(new Phrase("",filterFont),Color.WHITE,Color.WHITE,0f,0f);
                PdfPCell cell2                     = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE,Color.WHITE,0.0f,0.0f);
                cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                PdfPCell cell3                     = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.VLANID")+": "+vlan_name, filterFont), Color.WHITE,Color.WHITE,0.0f,0.0f);
                cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PdfPCell cell4                     = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH")+": "+switch_name, filterFont), Color.WHITE,Color.WHITE,0.0f,0.0f);
                cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PdfPCell cell5                     = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.GROUP_NAME")+": "+group_name, filterFont), Color.WHITE,Color.WHITE,0.0f,0.0f);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
                devStatusTable                     = getPdfPTable(noOfCol, 105, 0, 0, 1);
                int sumOfWidth                     = Arrays.stream(setW).sum();
                if (sumOfWidth < 121) {
                    int widthSizeBalance           = (121 - sumOfWidth)/noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable                     = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
            SelectQuery selectQuery                = ReportsAPIGetQuery.getConnectedDetailsQuery();
            Criteria criteria                      = new Criteria(new Column("SwitchPort", "MULTIMACPORT"), new Integer(0), 0);// Multimac - false
            criteria                               = criteria.and(new Criteria(new Column("SwitchPort", "STATUS"), new Integer(1), 0)); // Status - up            
            selectQuery.setCriteria(criteria);
            if (vlanIdArr != null && vlanIdArr.length > 0) {
                Criteria vlanCriteria              = new Criteria(new Column("SPMVlan", "VLAN"), vlanIdArr, 8);
                criteria                           = vlanCriteria.and(selectQuery.getCriteria());
                selectQuery.setCriteria(criteria);
            }
            if (groupIdArr != null && groupIdArr.length > 0) {
                selectQuery.addJoin(new Join("SPMInputConfig", "SPMTreeToSwitch", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 1));
                selectQuery.addJoin(new Join("SPMTreeToSwitch", "SPMTreeRelation", new String[]{"GID"}, new String[]{"GID"}, 2));
                selectQuery.addJoin(new Join("SPMTreeRelation", "SPMTreeGroups",   new String[]{"GID"}, new String[]{"GID"}, 2));
                Criteria groupCriteria             = new Criteria(new Column("SPMTreeRelation", "GID"), SPMTreeAction.getNodeIDSArr(groupIdArr), 8);
                criteria                           = groupCriteria.and(selectQuery.getCriteria());
                selectQuery.setCriteria(criteria);
            }
            if (switchIPArr != null && switchIPArr.length > 0) {
                Criteria switchCriteria            = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchIPArr, 8);
                criteria                           = switchCriteria.and(selectQuery.getCriteria());
                selectQuery.setCriteria(criteria);
            }
            SortColumn sortColumn                  = new SortColumn(new Column("SwitchPort", "PORTNO"), true);
            selectQuery.addSortColumn(sortColumn);
            OpUtilsUserScopeUtil opuscopeuser      = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            String actualSQL                       = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "getConnectedIPDetailsReport() :: actualSQL :: {0}",
                    actualSQL);
            LinkedHashMap portDetailsMap           = getConnectedIPDetails(selectQuery, request);
            Iterator itr                           = portDetailsMap.keySet().iterator();
            int datasetSize                        = portDetailsMap.size();
            while (itr.hasNext()) {
                Object itrObj                      = portDetailsMap.get(itr.next());
                if (!(itrObj instanceof LinkedHashMap)) { // to check for instance of LinkedHashMap
                    continue;
                }
                LinkedHashMap portDetails          = (LinkedHashMap) itrObj;
                String rowData1                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("switch-name"));
                String rowData2                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-switch-port"));
                String rowData3                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifindex"));
                String rowData4                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifname"));
                String rowData5                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("vlan"));
                String rowData6                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("vlan-name"));
                String rowData7                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-ip"));
                String rowData8                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-mac"));
                String rowData9                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-dns"));
                String rowData10                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("last-alive-time"));
                String rowData11                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("operational-status"));
                String rowData12                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("availability"));
                String rowData13                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("admin-status"));
                String rowData14                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("status-change-time"));
                String rowData15                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifalias"));
                String rowData16                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifdesc"));
                String rowData17                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-iftype"));
                String rowData18                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("system-name"));
                String [] rowData                  = {rowData1,rowData2,rowData3,rowData4,rowData5,rowData6,
                                                        rowData7,rowData8,rowData9,rowData10,rowData11,rowData12,
                                                        rowData13,rowData14,rowData15,rowData16,rowData17,rowData18};
                String [] rowAttributes            = {"switch-name","connected-switch-port","connected-port-ifindex","connected-port-ifname",
                                                        "vlan","vlan-name","connected-ip","connected-mac","connected-dns",
                                                        "last-alive-time","operational-status","availability","admin-status",
                                                        "status-change-time","connected-port-ifalias","connected-port-ifdesc",
                                                        "connected-port-iftype","system-name"};
                ArrayList visibleRowList            = new ArrayList();
                for (int i=0; i<rowAttributes.length; i++){
                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(rowData[i]);
                    }
                }
              if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable); 
                document.add(getDummyTable()); 
                String nodatamessage               = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getConnectedIPDetailsReport() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getConnectedIPDetailsReport() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getConnectedIPDetailsReport() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getConnectedIPDetailsReport() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getConnectedIPDetailsReport() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    private PdfPTable generatePdfRow(ArrayList rowList, PdfPTable devStatusTable) {
    // check if rowList not null and contains some values
        if (rowList == null || rowList.size() == 0) {
            return devStatusTable;
        }
        int rowSize                                = rowList.size();
        for (int i=0; i<rowSize; i++) {
            String rowData                         = (String) rowList.get(i);
            rowData                                = IPAMAPIUtil.isNull(rowData) ? "-" : rowData;
            PdfPCell cell                          = getPdfPCell(new Phrase(rowData, ifFont),Color.WHITE,ifBorderColor,0.5f, 4);
            devStatusTable.addCell(cell);
        }
        return devStatusTable;
    }

    private PdfPTable generatePdfHeaderRow(ArrayList rowList, PdfPTable devStatusTable) {
        if (rowList == null || rowList.size() == 0) {
            return devStatusTable;
        }
        int rowSize                                = rowList.size();
        for (int i=0; i<rowSize; i++) {
            String rowData                         = (String) rowList.get(i);
            PdfPCell cell                          = getPdfPCell(new Phrase(rowData, ifHeaderFont), ifHdrColor,ifBorderColor,0.5f,4);
            devStatusTable.addCell(cell);
        }
        return devStatusTable;
    }
}
