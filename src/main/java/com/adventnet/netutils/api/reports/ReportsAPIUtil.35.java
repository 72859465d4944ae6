package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.netutils.api.admin.ColorConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;

public class ReportsAPIUtil
{
    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    private void generateCsvRow (ArrayList rowList, OutputStream responseOutputStream) throws IOException{

        if(rowList == null || rowList.size() == 0){
            return;
        }

        int rowSize = rowList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rowSize ; i++) {
            String rowData = (String) rowList.get(i);
            if (IPAMAPIUtil.isNull(rowData)) {
                rowData = "-";
            }

            if (rowData.indexOf("\"") != -1) {
                rowData = rowData.replace("\"", "\"\"");
            }

            if (rowData.indexOf(",") != -1 || rowData.indexOf("\n") != -1) {
                rowData = "\"" + rowData + "\"";
            }
            sb.append(rowData);
            if (i != rowSize - 1) {
                sb.append(",");
            }
        }

        sb.append("\n");
        writeData(responseOutputStream, sb.toString());
    }

    private PdfPTable generateAdvancedPdfRow (ArrayList rowList, PdfPTable devStatusTable, boolean isHeader) {

        PDFUtil pdfUtilAccessObject = new PDFUtil();
        Font newCellValueFont = pdfUtilAccessObject.newCellValueFont;
        Font newCellHeaderFont = pdfUtilAccessObject.newCellHeaderFont;

        if(rowList == null || rowList.size() == 0){
            return devStatusTable;
        }

        int rowSize = rowList.size();


        if(isHeader){
            for (int i = 0; i < rowSize; i++) {
                String rowData = (String) rowList.get(i);
                PdfPCell cell = pdfUtilAccessObject.generateCellForAdvancedReport(new Phrase(rowData,
                        newCellHeaderFont), true);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
                devStatusTable.addCell(cell);
            }
        }
        else{
            for (int i = 0; i < rowSize ; i++) {
                String rowData = (String) rowList.get(i);
                PdfPCell cell = null;
                if(!rowData.isEmpty() && rowData.length()!=0){
                    cell = pdfUtilAccessObject.generateCellForAdvancedReport(new Phrase(rowData,
                        newCellValueFont), false);
                }
                else {
                    cell = pdfUtilAccessObject.generateCellForAdvancedReport(new Phrase("-" ,
                        newCellValueFont), false);
                }
                cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
                devStatusTable.addCell(cell);
            }
        }

        return devStatusTable;
    }

    private void writeData(OutputStream os, String sb) throws IOException {
        os.write(sb.getBytes("UTF-8"));

    }

    public SelectQuery getDHCPIPAddressesSelectQuery (HttpServletRequest request) {
        String dhcpServerId =  request.getParameter("dhcpServerId");
        String dhcpScopeId = request.getParameter("dhcpScopeId");
        String dhcpStatus = request.getParameter("dhcpStatus");
        String ipStatus =  request.getParameter("status");
        String startIndex = request.getParameter("page");
        String sortByColumn = request.getParameter("sortByColumn");
        String sortByType = request.getParameter("sortByType");
        String numOfObjects = (String) request.getParameter("rows");
        SelectQuery selectQuery=null;
        try {
            selectQuery = ReportsAPIGetQuery.getDHCPIPAddresses();
            Criteria criteria=null;
            if (isNotNull(dhcpStatus)) {
                if (dhcpStatus.equals("ISLEASED")) {
                    criteria = new Criteria(new Column("DHCPResources", "ISLEASED"), true, 0);
                    Criteria baseCriteria = selectQuery.getCriteria();
                    if (baseCriteria != null) {
                        criteria = baseCriteria.and(criteria);
                    }
                    selectQuery.setCriteria(criteria);
                } else if (dhcpStatus.equals("ISRESERVED")) {
                    criteria = new Criteria(new Column("DHCPResources", "ISRESERVED"), true, 0);
                    Criteria baseCriteria = selectQuery.getCriteria();
                    if (baseCriteria != null) {
                        criteria = baseCriteria.and(criteria);
                    }
                    selectQuery.setCriteria(criteria);
                } else if (dhcpStatus.equals("AvailableIPsForLease")) {
                    criteria = new Criteria(new Column("DHCPResources", "ISLEASED"), false, 0);
                    criteria = criteria.and(new Criteria(new Column("DHCPResources", "ISRESERVED"), false, 0));
                    Criteria baseCriteria = selectQuery.getCriteria();
                    if (baseCriteria != null) {
                        criteria = baseCriteria.and(criteria);
                    }
                    selectQuery.setCriteria(criteria);
                }
            }

            if(isNotNull(ipStatus)){
                Integer[] filterValues = ColorConstants.getSeverityAsIntegerArray(ColorConstants.IP_MAPPING,ipStatus);
                criteria = new Criteria(new Column("IPResources","STATUS"), filterValues, 8);
                Criteria baseCriteria = selectQuery.getCriteria();
                if (baseCriteria != null) {
                    criteria = baseCriteria.and(criteria);
                }
                selectQuery.setCriteria(criteria);
            }

            if (isNotNull(dhcpServerId)) {
                if (NumberUtils.isDigits(dhcpServerId)) {
                    criteria = new Criteria(new Column("DHCPServers","DHCPServerID"), new Long(dhcpServerId), 0);

                } else if (CommonUtil.validateIP(dhcpServerId)) {
                    criteria = new Criteria(new Column("DHCPServers","ServerAddress"), dhcpServerId, 0);
                }
            }
            if (isNotNull(dhcpScopeId) && NumberUtils.isDigits(dhcpScopeId)) {
                if (criteria == null) {
                    criteria = new Criteria(new Column("DHCPResources","DHCPScopeID"), new Long(dhcpScopeId), 0);

                } else {
                    criteria = criteria.and(new Criteria(new Column("DHCPResources", "DHCPScopeID"), new Long(dhcpScopeId), 0));
                }

            }

            if (criteria != null) {
                Criteria addedCriteria = selectQuery.getCriteria();
                if (addedCriteria == null) {
                    selectQuery.setCriteria(criteria);
                } else {
                    selectQuery.setCriteria(addedCriteria.and(criteria));
                }

            }

            // Turn the requested page number into the row offset of the range
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                startIndex = new Integer(startIndex).intValue() - 1 + "";
                if (new Integer(startIndex).intValue() > 0) {
                    startIndex = new Integer(startIndex).intValue() * new Integer(numOfObjects).intValue() + 1 + "";
                } else {
                    startIndex = new Integer("0").toString();
                }
            }
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                Range range = new Range(new Integer(startIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }

            List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                Column column = null;
                if(sortByColumn.equalsIgnoreCase("last-scan-time")){
                    column = new Column("IPResources", "LASTUPDATETIME");
                }
                else if(sortByColumn.equalsIgnoreCase("ip-address")){
                    column = new Column("IPResources","ADDRINLONG");
                }
                else if(sortByColumn.equalsIgnoreCase("dhcp-server-address")){
                    column = new Column("DHCPServers", "ServerAddress");
                }
                else{
                    column = IPAMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }
                SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc"));
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            } else {
                selectQuery.addSortColumn(new SortColumn(new Column("DHCPServers", "ServerAddress"), true));
            }
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns(sortColumnList);
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCPIPAddressesSelectQuery() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return selectQuery;
    }

    public LinkedHashMap getDHCPIPAddresses (HttpServletRequest request) {
        String numOfObjects =  request.getParameter("rows");
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        SelectQuery selectQuery = null;
        Connection connection = null;
        DataSet dataset = null;
        try {
            selectQuery = getDHCPIPAddressesSelectQuery(request);
            RelationalAPI.getInstance().getSelectSQL(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {
                LinkedHashMap dhcpResourceDetails = new LinkedHashMap();
                String ipAddress = NetUtilities.convertAddr(new Long("" + dataset.getValue("DHCPRESOURCES.ADDRINLONG")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), ipAddress);
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DHCPClientName"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTNAME")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("LeaseExpiryDate"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.LEASEEXPIRYDATE")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DHCPClientOwner"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTOWNER")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DHCPClientComment"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTCOMMENT")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("ScopeName"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSCOPES.SCOPENAME")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("ServerAddress"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSERVERS.SERVERADDRESS")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DHCPServerID"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSERVERS.DHCPSERVERID")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.MACADDRESS")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"), IPAMAPIUtil.getNullCheckDnsName(ipAddress, "" + dataset.getValue("IPRESOURCES.DNSNAME")));

                Integer status = (Integer) dataset.getValue("IPRESOURCES.STATUS");
                dhcpResourceDetails.put("scan-status-int", IPAMAPIUtil.getNullCheck(status+""));
                if (status != null) {
                    Map ipStatusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("IPResources_STATUS");
                    HashMap subMap = (HashMap) ipStatusMap.get(status);
                    dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("STATUS"), IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY")+""));
                }
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SYSLOCATION"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SNMPRESOURCES.SYSLOCATION")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SYSDESCR"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SNMPRESOURCES.SYSDESCR")));
                linkedHashMap.put(ipAddress+"_"+""+dataset.getValue("DHCPSERVERS.DHCPSERVERID"), dhcpResourceDetails);
            }

            if(isNotNull(numOfObjects)&& NumberUtils.isDigits(numOfObjects)) {
            LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        linkedHashMap.put(me.getKey(), me.getValue());
                    }
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getDHCPIPAddresses() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getDHCPIPAddresses() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getDHCPIPAddresses() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDHCPIPAddresses() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDHCPIPAddresses() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
        return linkedHashMap;
    }

}
