package com.adventnet.netutils.api.reports;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.api.NCMClientPropsUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.persistence.DataAccessException;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    private Color repborder = new Color(0x84acd4);
    private Font filterFont = new Font(font, 9, Font.BOLD, new Color(0x1c1668));

    private void getSubnet_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName)
    {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            ArrayList columnlistHeader = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName));
            ArrayList cusColList = IPAMAPIUtil.getCustomColumnList("SubnetLevelCustomField");
            if(cusColList != null && cusColList.size()>0){
                cusColList = (ArrayList) cusColList.get(0); // contains list of custom columns
                columnlistHeader.addAll(cusColList);
            }
            boolean subAddrCol = false;
            boolean subnetNameCol = false;
            HashMap gridColDetails = getGridColumnChoosers(request);
            if (viewAs.equals("CSV"))
            {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)gridColDetails.get("OpUtils_Subnets");
                    if(jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();
                        for(int j=0;j<jsonArr.length();j++) {
                            // mandatory fields (Subnet Address, Subnet Name) chosen by the client are not prepended again
                            if (jsonArr.getString(j).equals("subnet-address-cidr")) {
                                subAddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("subnet-name")) {
                                subnetNameCol = true;
                            }

                            JSONObject val = ReportsAPIConstants.SUBNET_COLUMN_DETAILS.get(jsonArr.getString(j));
                            String valueToAdd = val == null? jsonArr.getString(j) : val.getString("title");

                            headerList.add(valueToAdd);
                        }
                        int indx=0;
                        if (!subAddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.SUBNET_ADDRESS"));
                        }
                        if (!subnetNameCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.SUBNET_NAME"));
                        }
                        generateCsvRow(headerList, responseOutputStream);
                    } else {
                        generateCsvRow(columnlistHeader, responseOutputStream);
                    }
                } else {
                    generateCsvRow(columnlistHeader, responseOutputStream);
                }
            }
            if (viewAs.equals("PDF"))
            {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)gridColDetails.get("OpUtils_Subnets");
                    if(jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();
                        List<Integer> setWList = new ArrayList<Integer>();
                        for(int j=0;j<jsonArr.length();j++) {
                            // mandatory fields (Subnet Address, Subnet Name) chosen by the client are not prepended again
                            if (jsonArr.getString(j).equals("subnet-address-cidr")) {
                                subAddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("subnet-name")) {
                                subnetNameCol = true;
                            }
                            JSONObject val = ReportsAPIConstants.SUBNET_COLUMN_DETAILS.get(jsonArr.getString(j));
                            String valueToAdd = val == null? jsonArr.getString(j) : val.getString("title");
                            int columnWidth = val == null? 10 : val.getInt("size");

                            setWList.add(columnWidth);
                            headerList.add(valueToAdd);
                        }
                        int indx=0;
                        if (!subAddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.SUBNET_ADDRESS"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!subnetNameCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.SUBNET_NAME"));
                            setWList.add(indx - 1, 10);
                        }
                        devStatusTable = getPdfPTable(headerList.size(), 100, 0, 0, 1);
                        int[] setW = setWList.stream().mapToInt(i->i).toArray();
                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);
                        generatePdfHeaderRow(headerList, devStatusTable);
                    }
                } else {
                    devStatusTable = getPdfPTable(columnlistHeader.size(), 100, 0, 0, 1);
                    int[] setW = {10,10,6,6,6,6,13,10,10,13,13,10,10,10};
                    if(cusColList != null) {
                        setW = addCustomColumnWidths(setW, cusColList.size());
                    }
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(columnlistHeader, devStatusTable);
                }
                
                // add filter row
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {20,20,20,20,20};
                devFilterTable.setWidths(setWidth);

                PdfPCell cell1 = getPdfPCell(new Phrase("",filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                PdfPCell cell2 = getPdfPCell(new Phrase("",filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                PdfPCell cell3 = getPdfPCell(new Phrase("",filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                PdfPCell cell4 = getPdfPCell(new Phrase("",filterFont), Color.WHITE, Color.WHITE, 0f, 0f);

                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);

                String groupId = request.getParameter("groupId");
                if(IPAMAPIUtil.isNotNull(groupId) && groupId.contains("GROUP_")) {
                    String group = ipamutil.getGroupName(request.getParameter("groupId"));
                    String groupName = group;
                    if(IPAMAPIUtil.isNotNull(I18nUtil.getMsg(group))){
                        groupName = I18nUtil.getMsg(group);
                    }
                    PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.GROUP_NAME")+": "+groupName, filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell5);
                } else if(IPAMAPIUtil.isNotNull(groupId) && groupId.contains("SUPERNET_")) {
                    String supernet = ipamutil.getSupernetAddress(groupId);
                    PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.audit.SUPERNET_ADDRESS")+": "+supernet, filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell5);
                }
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            LinkedHashMap ipdetMap = ipamutil.getAllSubnetSummary(request);
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0)
            {
                dataSize = 0;
            }
            if (ipdetMap != null)
            {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if (ipdetMap.get(key) instanceof String || ipdetMap.get(key) instanceof JSONArray) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        if (gridColDetails != null && !gridColDetails.isEmpty()) {
                            JSONArray jsonArr = (JSONArray)gridColDetails.get("OpUtils_Subnets");
                            if(jsonArr.length() > 0) {
                                keyList = new ArrayList();
                                for(int j=0;j<jsonArr.length();j++) {
                                    keyList.add(jsonArr.getString(j));
                                }
                                int indx=0;
                                if (!subAddrCol) {
                                    keyList.add(indx++, "subnet-address-cidr");
                                }
                                if (!subnetNameCol) {
                                    keyList.add(indx++, "subnet-name");
                                }
                            }
                        } else {
                            if(cusColList != null && cusColList.size()>0) {
                                keyList.addAll(cusColList);
                            }
                        }
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.get(key.toString()).toString());
                        }
                         if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0  ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSubnet_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private void getDHCP_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(10, 100, 0, 0, 1);
                int[] setW = {10,10,10,6,6,6,6,6,10,10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);
                document.add(getDummyTable());
            }
            LinkedHashMap ipdetMap = ipamutil.getDHCPServersSummary(request, null);
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0)
            {
                dataSize = 0;
            }
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if (ipdetMap.get(key) instanceof String || ipdetMap.get(key) instanceof JSONArray) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            if (jsonObject.has(key.toString())) {
                                rowList.add(jsonObject.getString(key.toString()));
                            } else {
                                rowList.add("-");
                            }
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);

                        }
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                 document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCP_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
    private Long getUserId(String apikey){
        Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(apikey);
		if(userDetailsForKey != null){
			Long userId = Long.parseLong(userDetailsForKey.getProperty("LOGIN_ID"));
			return userId;
		}
        return -1L;
    }

    private HashMap getGridColumnChoosers(HttpServletRequest request) throws DataAccessException {
		String reportName = request.getParameter("reportName");
		String apiKey = request.getParameter("apiKey");
		Long userId = getUserId(apiKey);
		
		if(IPAMAPIUtil.isNotNull(reportName)) {
			if("IPAMReport".equalsIgnoreCase(reportName)) {
				return getColumnsIfExist(userId, "OpUtils_IPs");
			} else if("SubnetReport".equalsIgnoreCase(reportName)) {
				return getColumnsIfExist(userId, "OpUtils_Subnets");
			} else if("SPMPortReport".equalsIgnoreCase(reportName)) {
				return getColumnsIfExist(userId, "OpUtils_SnapShot_Ports");
			} else if("SPMSwitchReport".equalsIgnoreCase(reportName)) {
				return getColumnsIfExist(userId, "OpUtils_Switches");
			}
		}
        return null;
	}    

    private int getGridColumnCount(HttpServletRequest request) throws DataAccessException {
        String reportName = request.getParameter("reportName");
        String apiKey = request.getParameter("apiKey");
        Long userId = getUserId(apiKey);
        
        if(IPAMAPIUtil.isNotNull(reportName)) {
            if("IPAMReport".equalsIgnoreCase(reportName)) {
				HashMap returnMap = getColumnsIfExist(userId, "OpUtils_IPs");
                if(returnMap != null && !returnMap.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)returnMap.get("OpUtils_IPs");
                    if(jsonArr != null && jsonArr.length() > 0) {
                        return jsonArr.length();
                    }
                    return 0;
                }
                return 0;
			} else if("SubnetReport".equalsIgnoreCase(reportName)) {
				HashMap returnMap = getColumnsIfExist(userId, "OpUtils_Subnets");
                if(returnMap != null && !returnMap.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)returnMap.get("OpUtils_Subnets");
                    if(jsonArr != null && jsonArr.length() > 0) {
                        return jsonArr.length();
                    }
                    return 0;
                }
                return 0;
			} else if("SPMPortReport".equalsIgnoreCase(reportName)) {
				HashMap returnMap = getColumnsIfExist(userId, "OpUtils_SnapShot_Ports");
                if(returnMap != null && !returnMap.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)returnMap.get("OpUtils_SnapShot_Ports");
                    if(jsonArr != null && jsonArr.length() > 0) {
                        return jsonArr.length();
                    }
                    return 0;
                }
                return 0;
			} else if("SPMSwitchReport".equalsIgnoreCase(reportName)) {
				HashMap returnMap = getColumnsIfExist(userId, "OpUtils_Switches");
                if(returnMap != null && !returnMap.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)returnMap.get("OpUtils_Switches");
                    if(jsonArr != null && jsonArr.length() > 0) {
                        return jsonArr.length();
                    }
                    return 0;
                }
                return 0;
			}

        }
        return 0;
    }

    private HashMap getColumnsIfExist(long userId, String gridId) {
       
        HashMap returnMap = new HashMap();
        try {
            String gridColDetails = NCMClientPropsUtil.getInstance().getUserPreferenceValue(userId,"GRID_COLUMNCHOOSER");
            JSONObject jsonObject = new JSONObject();
            if (gridColDetails != null && !"".equals(gridColDetails)) {
                jsonObject = new JSONObject(gridColDetails);
            }
            if (jsonObject.has(gridId)) {
                JSONArray columns = jsonObject.getJSONArray(gridId);
                if (gridId.equals("OpUtils_Subnets")) {
                    removeItem(columns, "subnetid"); // subnetid is left out of the subnet report columns
                }
                returnMap.put(gridId, columns);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getColumnsIfExist() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return returnMap;
    }

    private static void removeItem(JSONArray jsonArray, String itemToRemove) {
        List<Object> list = jsonArray.toList();
        if (list.contains(itemToRemove)) {
            list.remove(itemToRemove);
            jsonArray.clear();
            list.forEach(jsonArray::put);
        }
    }
}
