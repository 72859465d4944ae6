package com.adventnet.netutils.api.bwm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.CredentialTest;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.networkmgmt.BWMonitorUseBean;
import com.adventnet.netutils.networkmgmt.NetworkMonitorUseBean;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.json.JSONArray;
import org.json.JSONObject;

public class BWMAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    private static HashMap bwmDeviceInterfaceMap = new HashMap();

    @SuppressWarnings("rawtypes")
    public LinkedHashMap getInventorySummaryForBWM(HttpServletRequest request) {
        LinkedHashMap inventorySummaryMap = new LinkedHashMap();
        JSONArray ipSummary = getBWMSummaryByStatus();
        inventorySummaryMap.put("byOverall", ipSummary);
        JSONArray ifSpeedBySummary = getInventorySummaryByIfSpeed(request);
        inventorySummaryMap.put("byIfSpeed", ifSpeedBySummary);
        return inventorySummaryMap;
    }

    private JSONArray getBWMSummaryByStatus() {
        JSONArray bwmSummaryJSONArr = new JSONArray();
        try {
            Long upCount = 0L, downCount = 0L;
            SelectQuery selectQuery = BWMAPIGetQuery.getBWMInterfaceCountQuery();
            String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlStringQuery, null);
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                String ifStatus = tableModel.getValueAt(i, 0).toString();
                if (ifStatus.equalsIgnoreCase("1")) // if it is UP
                {
                    upCount = upCount + Long.parseLong(tableModel.getValueAt(i, 1) != null ? "" + tableModel.getValueAt(i, 1) : "0");
                } else {
                    downCount = downCount + Long.parseLong(tableModel.getValueAt(i, 1) != null ? "" + tableModel.getValueAt(i, 1) : "0");
                }
            }
            JSONObject resultJSON = new JSONObject();
            resultJSON.put("Label", I18nUtil.getMsg("opu.common.UP"));
            resultJSON.put("Count", upCount);
            resultJSON.put("Status", "5");
            bwmSummaryJSONArr.put(resultJSON);
            resultJSON = new JSONObject();
            resultJSON.put("Label", I18nUtil.getMsg("opu.common.DOWN"));
            resultJSON.put("Count", downCount);
            resultJSON.put("Status", "1");
            bwmSummaryJSONArr.put(resultJSON);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWMSummaryByStatus() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return bwmSummaryJSONArr;
    }

    @SuppressWarnings("unchecked")
    private JSONArray getInventorySummaryByIfSpeed(HttpServletRequest request) {
        JSONArray summaryJSONArr = new JSONArray();
        try {
            String mainFilter = request.getParameter("severity");
            Criteria criteria = null;
            if (IPAMAPIUtil.isNotNull(mainFilter)) {
                List statusList = Arrays.asList(IPAMAPIUtil.getParamValues(request, "severity"));
                List<Long> statusInList = new ArrayList<Long>();
                if (statusList != null && statusList.size() > 0) {
                    if (statusList.contains("5")) {
                        statusInList.add(new Long(1));
                    }
                    if (statusList.contains("1")) {
                        statusInList.add(new Long(2));
                        statusInList.add(new Long(3));
                        statusInList.add(new Long(4));
                        statusInList.add(new Long(5));
                        statusInList.add(new Long(6));
                        statusInList.add(new Long(7));
                        statusInList.add(new Long(8));
                    }
                }
                criteria = new Criteria(new Column("BWInterfaces", "IF_STATUS"), statusInList.toArray(), QueryConstants.IN);
            }
            SelectQuery selectQuery = new SelectQueryImpl(new Table("BWInterfaces"));// No I18N
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }
            Column selectCol = new Column("BWInterfaces", "BAUDRATE_IFSPEED");

            selectQuery.addSelectColumn(selectCol);

            List columnList = new ArrayList();

            columnList.add(selectCol);

            Column selectColCount = selectCol.count();
            selectColCount.setColumnAlias("Count");
            selectQuery.addSelectColumn(selectColCount);

            Column selectColOper = new Column("BWInterfaces", "IF_STATUS");
            selectQuery.addSelectColumn(selectColOper);
            columnList.add(selectColOper);

            GroupByClause groupByClause = new GroupByClause(columnList);
            selectQuery.setGroupByClause(groupByClause);

            selectQuery.addSortColumn(new SortColumn(selectCol, true));
            String strQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(strQuery, null);

            String ifSpeed = null;
            long totalCount = 0;
            JSONObject ifSpeedJSON = null;
            JSONArray severityArr = null;
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                if (tableModel.getValueAt(i, 0) != null && tableModel.getValueAt(i, 1) != null) {
                    if (!tableModel.getValueAt(i, 0).toString().equalsIgnoreCase(ifSpeed)) {
                        if (ifSpeedJSON != null) {
                            ifSpeedJSON.put("severity", severityArr);
                            ifSpeedJSON.put("value", totalCount);
                            summaryJSONArr.put(ifSpeedJSON);
                        }
                        totalCount = 0;
                        ifSpeed = tableModel.getValueAt(i, 0).toString();
                        ifSpeedJSON = new JSONObject();
                        ifSpeedJSON.put("searchkey", ifSpeed);
                        ifSpeedJSON.put("key", ifSpeed);

                        severityArr = new JSONArray();
                    }

                    long tempCount = Long.parseLong(tableModel.getValueAt(i, 1) != null ? "" + tableModel.getValueAt(i, 1) : "0");
                    totalCount += tempCount;
                    JSONObject resultJSON = new JSONObject();
                    Integer colorStatus = new Integer("5");
                    if (!(tableModel.getValueAt(i, 2) + "").trim().equalsIgnoreCase("1")) {
                        colorStatus = new Integer("1");
                    }
                    resultJSON.put("status", colorStatus);
                    resultJSON.put("count", tempCount);
                    severityArr.put(resultJSON);
                }
            }
            if (ifSpeedJSON != null) {
                ifSpeedJSON.put("severity", severityArr);
                ifSpeedJSON.put("value", totalCount);
                summaryJSONArr.put(ifSpeedJSON);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getInventorySummaryByIfSpeed() in SPMAPIUtil.java==>{0} ", ex);
            ex.printStackTrace();
        }

        return summaryJSONArr;
    }

    @SuppressWarnings("unchecked")
    public JSONArray getNewInterfaces(HttpServletRequest request) {
        JSONArray interfaceJSONArray = new JSONArray();
        try {
            String ipOrHost = request.getParameter("ipOrHost");
            String deviceCredential = request.getParameter("credentialNames");
            String credNames[] = deviceCredential.split(",");
            credNames = SPMAPIUtil.trimArray(credNames);
            String actualDeviceCredential = null;
            for (String credentialNameTemp : credNames) {
                CredentialTest credentialTest = new CredentialTest();
                Properties prop = credentialTest.checkSnmpWithRetries(ipOrHost, credentialNameTemp);
                if (prop == null) {
                    request.setAttribute("errorMessage", MessageFormat.format(NmsUtil.GetString("webclient.api.adddevice.crednotexist"), new Object[]{deviceCredential}));
                    return null;
                }
                String result = prop.getProperty("result");
                if (result != null && result.equalsIgnoreCase("true")) {
                    actualDeviceCredential = credentialNameTemp;
                    break;
                }
            }
            if (actualDeviceCredential == null) {
                request.setAttribute("errorMessage", I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP"));
                return null;
            }
            DataObject snmpCredDO = CredentialsUtil.getInstance().getSnmpCredentialDO(actualDeviceCredential);
            String switchCommunity = null;
            Row snmpRow;
            if (!snmpCredDO.isEmpty() && ((snmpRow = snmpCredDO.getRow("SnmpCredentialDetails")) != null)) {
                switchCommunity = (String) snmpRow.get("READCOMMUNITY");
            }
            if (IPAMAPIUtil.isNull(switchCommunity)) {
                request.setAttribute("errorMessage", MessageFormat.format(NmsUtil.GetString("webclient.api.adddevice.crednotexist"), new Object[]{deviceCredential}));
                return null;
            }
            bwmDeviceInterfaceMap = new BWMonitorUseBean().getDeviceInterfaces(ipOrHost, actualDeviceCredential, request);
            String errorMessage = "" + request.getAttribute("errorMessage");
            if (IPAMAPIUtil.isNotNull(errorMessage)) {
                return null;
            }
            HashMap deviceInterfacesMap = (HashMap) bwmDeviceInterfaceMap.get(ipOrHost);
            if (deviceInterfacesMap.size() > 0) {
                HashMap existingInterfacesMap = (HashMap) deviceInterfacesMap.get("existingInterfacesMap");
                HashMap newInterfacesMap = (HashMap) deviceInterfacesMap.get("newInterfacesMap");
                if (existingInterfacesMap != null && existingInterfacesMap.size() > 0) {
                    Iterator itr = existingInterfacesMap.keySet().iterator();
                    while (itr.hasNext()) {
                        Integer ifIndex = (Integer) itr.next();
                        JSONObject jsonObject = new JSONObject();
                        Row ifRow = (Row) existingInterfacesMap.get(ifIndex);
                        Integer ifStatus = (Integer) ifRow.get("IF_STATUS");
                        jsonObject.put("ifStatusInt", ifStatus);
                        String existIfStatus = I18nUtil.getMsg("opu.common.DOWN");
                        if (ifStatus != null && ifStatus.equals(new Integer(1))) {
                            existIfStatus = I18nUtil.getMsg("opu.common.UP");
                        }
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), ifIndex);
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IF_STATUS"), existIfStatus);
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + ifRow.get("IFNAME")));
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"), IPAMAPIUtil.getNullCheck("" + ifRow.get("IFSPEED")));
                        jsonObject.put("isAdded", Boolean.TRUE);
                        interfaceJSONArray.put(jsonObject);
                    }
                }
                if (newInterfacesMap != null && newInterfacesMap.size() > 0) {
                    Iterator itr = newInterfacesMap.keySet().iterator();
                    while (itr.hasNext()) {
                        Integer ifIndex = (Integer) itr.next();
                        JSONObject jsonObject = new JSONObject();
                        Row ifRow = (Row) newInterfacesMap.get(ifIndex);
                        Integer ifStatus = (Integer) ifRow.get("IF_STATUS");
                        jsonObject.put("ifStatusInt", ifStatus);
                        String existIfStatus = I18nUtil.getMsg("opu.common.DOWN");
                        if (ifStatus != null && ifStatus.equals(new Integer(1))) {
                            existIfStatus = I18nUtil.getMsg("opu.common.UP");
                        }
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), ifIndex);
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IF_STATUS"), existIfStatus);
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + ifRow.get("IFNAME")));
                        jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"), IPAMAPIUtil.getNullCheck("" + ifRow.get("IFSPEED")));
                        jsonObject.put("isAdded", Boolean.FALSE);
                        interfaceJSONArray.put(jsonObject);
                    }
                } else {
                    return interfaceJSONArray;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in addBWMDevice() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return interfaceJSONArray;
    }

    public static long getBWMCount() {
        Long interfacecount = 0L;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("BWInterfaces"));

            Column countColumn = new Column(null, "*").count();
            selectQuery.addSelectColumn(countColumn);

            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            if (tableModel != null && tableModel.getRowCount() > 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    interfacecount = Long.parseLong("" + tableModel.getValueAt(0, 0));
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBWMCount() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return interfacecount;
    }

    public boolean addBWMInterfaces(HttpServletRequest request) {
        try {
            new BWMonitorUseBean().addNewBWMInterfaces(request, bwmDeviceInterfaceMap);
            String errorMessage = "" + request.getAttribute("errorMessage");
            if (IPAMAPIUtil.isNotNull(errorMessage)) {
                return false;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in addBWMInterfaces() in BWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    LinkedHashMap getDeviceList() {
        LinkedHashMap deviceListMap = new LinkedHashMap();
        try {
            NetworkMonitorUseBean nwmUseBean = new NetworkMonitorUseBean();
            Map<String, String> deviceList = nwmUseBean.populateHostAlertMap();
            JSONArray deviceListJSONArr = new JSONArray();
            for (Map.Entry<String, String> entry : deviceList.entrySet()) {
                String key = entry.getKey();
                deviceListJSONArr.put(key);
            }
            deviceListMap.put(BWMAPIConstants.DB_TO_API_MAPPING.get("deviceList"), deviceListJSONArr);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDeviceList() in NWMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return deviceListMap;
    }

}
