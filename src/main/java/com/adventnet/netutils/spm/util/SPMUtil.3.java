package com.adventnet.netutils.spm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.NetUtilsUserHistory;
import com.adventnet.netutils.fw.alert.SPMAlert;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.report.util.ReportUtil;
import com.adventnet.netutils.spm.SNMPDCContext;
import com.adventnet.netutils.spm.SPMConstant;
import com.adventnet.netutils.spm.SwitchPortData;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.lang.reflect.Constructor;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.table.TableModel;

/**
 * Utility methods for the Switch Port Mapper: searching port data, persisting
 * port and MAC data, and creating and sending port alerts.
 */
public class SPMUtil {
    private static Logger logger= Logger.getLogger(SPMUtil.class.getName());
    public static boolean flag = true;
    public static List searchSPMData(List dataList, String search, int[] viewIdx){
        search          = search.trim();
        List searchData = new ArrayList();
        String npStr = new String();
        Map numberMap = new HashMap();
        Iterator iter = dataList.iterator();
        int size = viewIdx.length;
        while(iter.hasNext()){
            SwitchPortData checkData = (SwitchPortData)iter.next();
            for(int i=0; i<size; i++){
                int colIdx      = viewIdx[i];
                Object checkObj = checkData.getValueAt(colIdx);
                if(checkObj instanceof Collection){
                    if(((Collection)checkObj).contains(search)){
                        searchData.add(checkData);
                        break;
                    }else{
                        Collection elementData = (Collection)checkObj;
                        boolean flag = false;
                        Iterator<Object> elemntItr = elementData.iterator();
                        while(elemntItr.hasNext()){
                            Object dataObj = elemntItr.next();
                            if(dataObj instanceof String){
                                String data = (String)dataObj;
                                if(data != null && data.toLowerCase().indexOf(search.toLowerCase()) != -1){
                                    searchData.add(checkData);
                                    flag = true;
                                    break;
                                }
                            }
                        }
                    }
                }else if(checkObj instanceof Number){
                    Class numberClass   = checkObj.getClass();
                    String className     = numberClass.getName();
                    Object searchNum     = (Object)numberMap.get(className);
                    if(searchNum == null){
                        try{
                            Constructor valueArgCons = numberClass.getConstructor(new Class[]{String.class});
                            searchNum   = valueArgCons.newInstance(new Object[]{search});
                            if(searchNum != null){
                                numberMap.put(className, searchNum);
                            }
                        }catch(Exception e){
                            numberMap.put(className, npStr);
                        }
                    }
                    if(searchNum != null && (searchNum instanceof Number) && searchNum.equals(checkObj)){
                        searchData.add(checkData);
                    }
                }else if(checkObj instanceof String){
                    String check = (String)checkObj;
                    int tokCnt = 0;
                    StringTokenizer stk = new StringTokenizer(search,".");
                    if((tokCnt = stk.countTokens()) != 0){
                        //checking for the string is an IP Address
                        if(tokCnt == 4){
                            if(check!=null && check.toLowerCase().equals(search.toLowerCase())){
                                searchData.add(checkData);
                                break;
                            }
                        }else{
                            if(check!=null && check.toLowerCase().indexOf(search.toLowerCase()) != -1){
                                searchData.add(checkData);
                                break;
                            }
                        }
                    }else{
                        if(check!=null && check.toLowerCase().indexOf(search.toLowerCase()) != -1){
                            searchData.add(checkData);
                            break;
                        }
                    }
                }
            }
        }
        return searchData;
    }


    public static void addUpPortMacInDB(DataObject scannedSwitch)throws Exception{
        HashMap idVsIfIndex = new HashMap();
        HashMap ifIndexVsMacList  = new HashMap();
        Iterator iter  = scannedSwitch.getRows("SPMVlan");
        Row row= null;
        while(iter.hasNext()){
            row = (Row)iter.next();
            Object ifIndex = row.get(3);
            Object id  = row.get(1);
            idVsIfIndex.put(id,ifIndex);
        }
        iter  = scannedSwitch.getRows("FDBTable");
        while(iter.hasNext()){
            row = (Row)iter.next();
            Object mac = row.get(2);
            Object id  = row.get(1);
            Object ifIndex = idVsIfIndex.get(id);
            ArrayList list = (ArrayList)ifIndexVsMacList.get(ifIndex);
            if(list == null){
                list = new ArrayList();
                ifIndexVsMacList.put(ifIndex,list);
            }
            list.add(mac);
        }
        HashSet macData = new HashSet();
        iter = scannedSwitch.getRows("SwitchPort");
        while(iter.hasNext()){
            row = (Row) iter.next();
            Integer status = (Integer)row.get(4);
            int statusValue = status.intValue();
            if(statusValue == 1){
                Object ifIndex = row.get(2);
                ArrayList list = (ArrayList)ifIndexVsMacList.get(ifIndex);
                if(list != null){
                    int size = list.size();
                    for(int i=0;i<size;i++){
                        macData.add(list.get(i));
                        if(macData.size() == 1450) {
                            IPResPersistQue.getInstance().addMacData(macData);
                           //Start a new batch
                            macData = new HashSet();
                        }
                    }
                }
            }
        }
        if(macData.size() > 0){
            IPResPersistQue.getInstance().addMacData(macData);
        }
    }

    private static void updateFDBTableTruckPortStatus(DataObject data, Row switchPortRow, Boolean isTrunkPort) {
        try {
            Criteria idxCrt = new Criteria(new Column("SPMVlan", "IFINDEX"), switchPortRow.get("IFINDEX"), 0);
            idxCrt = idxCrt.and(new Criteria(new Column("SPMVlan", "RESOURCEID"), switchPortRow.get("RESOURCEID"), 0));
            Iterator spmVlanItr = data.getRows("SPMVlan", idxCrt);
            while (spmVlanItr.hasNext()) {
                Row sVlanRow = (Row) spmVlanItr.next();
                Criteria cri = new Criteria(new Column("FDBTable", "VLAN_ID"), sVlanRow.get("ID"), 0);
                Iterator itr = data.getRows("FDBTable", cri);
                while (itr.hasNext()) {
                    Row fdbTableTrunckRow = (Row) itr.next();
                    if (fdbTableTrunckRow != null) {
                        fdbTableTrunckRow.set("ISTRUNKPORT", isTrunkPort);
                        data.updateRow(fdbTableTrunckRow);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occured in updateFDBTableTruckPortStatus() :: {0}", ex);
        }
    }
    static class PrintActionInfo {
        List aInfoList = null;

        PrintActionInfo(List aInfoList) {
            this.aInfoList = aInfoList;
        }

        public String toString() {
            StringBuffer buff = new StringBuffer();
            if(aInfoList != null) {
                Iterator iterator = aInfoList.iterator();
                while(iterator.hasNext()) {
                    ActionInfo info = (ActionInfo)iterator.next();
                    int operation = info.getOperation();
                    String operationStr = null;
                    switch(operation) {
                        case 1:
                            operationStr = "INSERT";
                            break;

                        case 2:
                            operationStr = "UPDATE";
                            break;

                        case 3:
                            operationStr = "DELETE";
                            break;

                        case 4:
                            operationStr = "ON_DELETE_CASCADE";
                            break;

                        default:
                            operationStr = "Unknown Operation";
                    }
                    buff.append("<").append(operationStr);
                    Criteria condition = info.getCondition();
                    if(condition != null) {
                        buff.append(" CRITERIA= \"").append(condition).append("\" ");
                    }
                    int cause = info.getCause();
                    if(cause != -1) {
                        buff.append(" CAUSE= \"").append(cause).append("\" ");
                    }
                    buff.append(">");
                    if(info.getValue() != null) {
                        buff.append(info.getValue());
                    }
                    buff.append("</").append(operation).append(">");
                    buff.append(" , ");
                }
            }
            return buff.toString();
        }
    }

    public static void setMultiMacFalse(DataObject data) throws Exception{
        Row resRow = data.getRow("OpUtilsResources", (Row)null);
        Object resourceId = resRow.get(1);
        Iterator iterator = data.getRows("SwitchPort");
        while(iterator.hasNext()){
            Row row = (Row)iterator.next();
            row.set(8,SPMConstant.NON_MULTIMAC_PORT);
            data.updateRow(row);
            updateFDBTableTruckPortStatus(data, row, false);
        }        
    }

    //SELECT SwitchPort.IFINDEX
    // FROM SwitchPort INNER JOIN SPMVlan ON (SwitchPort.IFINDEX = SPMVlan.IFINDEX AND SwitchPort.RESOURCEID = SPMVlan.RESOURCEID)
    // INNER JOIN FDBTABLE ON (SPMVlan.ID = FDBTABLE.VLAN_ID)
    // WHERE SwitchPort.RESOURCEID=<<resId>>
    // GROUP BY SwitchPort.RESOURCEID, SwitchPort.IFINDEX
    // HAVING COUNT(DISTINCT FDBTABLE.MACADDRESS) compared against <<stackPortCount>>
    public static void setMultiMacPortStatus(SNMPDCContext context,DataObject data)throws Exception{
        Row resRow = data.getRow("OpUtilsResources", (Row)null);
        Object resourceId = resRow.get(1);
        String stackCount = context.getStackedPortCount();
        if(stackCount == null || stackCount.length() == 0){
            stackCount = String.valueOf(2);
        }
        String resId = resourceId.toString();
        SelectQuery selquery = new SelectQueryImpl(new Table("SwitchPort"));
        selquery.addSelectColumn(new Column("SwitchPort","IFINDEX"));
        Criteria joinCriteria = new Criteria(new Column("SwitchPort","IFINDEX"),new Column("SPMVlan","IFINDEX"),0);
        joinCriteria = joinCriteria.and(new Criteria(new Column("SwitchPort","RESOURCEID"),new Column("SPMVlan","RESOURCEID"),0));
        selquery.addJoin(new Join("SwitchPort","SPMVlan", joinCriteria,2));
        selquery.addJoin(new Join("SPMVlan","FDBTable",new String[]{"ID"},new String[]{"VLAN_ID"},2));
        Criteria whereCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"),resId,0);
        selquery.setCriteria(whereCriteria);
        List groupList  = new ArrayList();
        groupList.add(new Column("SwitchPort","RESOURCEID"));
        groupList.add(new Column("SwitchPort","IFINDEX"));
        Criteria havingCri = new Criteria(new Column("FDBTable", "MACADDRESS").distinct().count(),stackCount,5);
        selquery.setGroupByClause(new GroupByClause(groupList, havingCri));
        String query = RelationalAPI.getInstance().getSelectSQL(selquery);
        logger.logp(Level.INFO, "SPMUtil", "setMultiMacPortStatus", " setMultiPortstatus query {0}" ,query);
        TableModel tableModel = SQLQueryAPI.getAsTableModel(query,null);
        int rowCount = tableModel.getRowCount();
        for(int i=0;i<rowCount;i++){
            Object ifIndex = tableModel.getValueAt(i,0);
            Row spRow = new Row("SwitchPort");
            spRow.set(1,resourceId);
            spRow.set(2,ifIndex);
            spRow = data.getRow("SwitchPort", spRow);
            spRow.set("MULTIMACPORT",SPMConstant.MULTIMAC_PORT);
            data.updateRow(spRow);
            updateFDBTableTruckPortStatus(data, spRow, true);
        }
    }

    public static void checkAndSetPortAlert(Row oldRow,String condition,DataObject data, String ipAddress) {
        try {
            logger.log(Level.INFO, "checkAndSetPortAlert condition -->{0} | data--{1}", new Object[]{condition, data});
            Long id = (Long) data.getFirstValue("SPMInputConfig", "CONFIG_ID");
            Integer ifIndex = (Integer) oldRow.get("IFINDEX");
            String switchName = (String) data.getFirstValue("SPMInputConfig", "SWITCHNAME");
            String description = "Port status changed to - " + condition + "\n Switch Name - " + switchName + "\n For IfIndex - " + ifIndex;
            String description_i18nKey = "opu.alert.PORT_STATUS_CHANGED";
            String description_i18nArgs = "@@@" + switchName + "@@@" + ifIndex;
            String condition1 = "Port status changed to " + condition;
            String spmAlertDescI18nKey = "opu.alert.SPM_PORT_STATUS_CHANGED";
            String spmAlertDescI18nArgs = "";
            String severity = "opu.alert.PORT_STATE_CHANGED";
            String alertSeverity = "1";
            if (condition.equals("Portdisabled")) {
                description = "Port administratively disabled";
                description_i18nKey = "opu.alert.PORT_ADMIN_DISABLED";
                description_i18nArgs = "";
                condition1 = "Port disabled";
                spmAlertDescI18nKey = description_i18nKey;
                severity = description_i18nKey;
                alertSeverity = "5";
            } else if (condition.equals("Available")) {
                alertSeverity = "11";
                spmAlertDescI18nArgs = "opu.views.AVAILABLE";
            } else if (condition.equals("Used")) {
                spmAlertDescI18nArgs = "opu.views.USED";
            }
            description_i18nArgs = spmAlertDescI18nArgs + description_i18nArgs;
            Row spmAlertsRow = new Row("SPMAlerts");
            spmAlertsRow.set("SWITCHCONFIGID", id);
            spmAlertsRow.set("IFINDEX", ifIndex);
            spmAlertsRow.set("CONDITION", condition1);
            spmAlertsRow.set("SEVERITY", alertSeverity);
            spmAlertsRow.set("DESCRIPTION_I18NKEY", spmAlertDescI18nKey);
            spmAlertsRow.set("DESCRIPTION_I18NARGS", spmAlertDescI18nArgs);
            Timestamp lastUpdate = new Timestamp(System.currentTimeMillis());
            spmAlertsRow.set("LASTUPDATETIME", lastUpdate);
            data.addRow(spmAlertsRow);
        } catch (Exception exp) {
            logger.log(Level.INFO, "checkAndSetPortAlert : Exception while setting alerts");
            exp.printStackTrace();
        }
    }
	
	// Checks whether new alerts have to be sent, and sends mail for each selected alert type
    public static synchronized void checkAndSendNewAlerts(DataObject spmInputDO,String ipOrHost) {
        try {
            logger.log(Level.INFO, "checkAndSendNewAlerts ipOrHost -->{0} ", new Object[]{ipOrHost});
            logger.log(Level.WARNING, "checkAndSendNewAlerts : check if new alerts are there" );
            SelectQuery query = new SelectQueryImpl(new Table("EMailAlertConfig"));
            query.addSelectColumn(new Column(null, "*"));
            Criteria cri = new Criteria(new Column("EMailAlertConfig", "TOOL_ID"), "SWITCH_PORT_MAPPER", 0);
            DataObject dataObj = DataAccess.get(query);
            Row emailRow = dataObj.getRow("EMailAlertConfig", cri);
            Integer mailAlertEnabled = (Integer)emailRow.get("STATUS");
            String toAddress = (String)emailRow.get("TO_ADDRESS");
            logger.log(Level.INFO, "checkAndSendNewAlerts : mailAlertEnable - {0}", new Object[]{mailAlertEnabled});
            Object id =  spmInputDO.getFirstValue("SPMInputConfig", "CONFIG_ID");
            Long resId = (Long)spmInputDO.getFirstValue("SPMInputConfig", "SWITCH_ID");
            Object taskId =  spmInputDO.getFirstValue("SPMInputConfig", "TASK_ID");
            logger.log(Level.INFO, "checkAndSendNewAlerts : resourceID - {0} for host {1} ", new Object[]{resId, ipOrHost} );
            if(resId == null) {
                return;
            }
            Long oldMaxId = getMaxIdForResource(resId);
            logger.log(Level.INFO, "checkAndSendNewAlerts : oldMaxId - {0} for host {1} ", new Object[]{oldMaxId, ipOrHost} );
            Long newMaxId = getMaxId((Long)id);
            logger.log(Level.INFO, "checkAndSendNewAlerts : newMaxId - {0} for host {1} ", new Object[]{newMaxId, ipOrHost} );
            if(newMaxId != null) {
                int compareResult = newMaxId.compareTo(oldMaxId);
                logger.log(Level.INFO, "checkAndSendNewAlerts : compareResult - {0} for host {1} ", new Object[]{compareResult, ipOrHost} );
                if(compareResult > 0) {
                    GeneralSettings settings = (GeneralSettings)NetUtilsUserHistory.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
                    String senderAddr =  settings.getSmtpFromAddress();
                    String headerMsg = null;
                    String subject = "";
                    String severity = "2";
                    String selectedAlerts = SPMAlert.getInstance().getOnlySelectedAlerts();
                    if(selectedAlerts.length() == 0){
                        logger.log(Level.WARNING, " sendSyslogAlerts() Syslog Alerts not enabled for SPM");
                        return;
                    }
                    String[] keys = selectedAlerts.split(",");
                    for(String key : keys){
                        subject = ""; 
                        String productname = I18nUtil.getOSLocaleMsg(ReportUtil.getProductName("SPM"));
                        if( key != null && key.equals("statusChanged") ) {
                            severity = "1";
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_PORT_STATUS_CHANGED", productname, ipOrHost);
                            headerMsg =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_PORT_STATUS_HAS_CHANGED");
                        } else if(key.equals("macChanged")) {
                            severity = "2";
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_DEVICE_CONNECTED_IN_PORT_CHANGED", productname, ipOrHost);
                            headerMsg =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_DEVICE_CONNECTED_IS_PORT_CHANGED");
                        } else if (key.equals("MAC_DETECTED")) {
                            severity = "3";
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_NEW_DEVICE_IS_ADDED", productname, ipOrHost);
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_NEW_DEVICE_IS_ADDED");
                        } else if (key.equals("MAC_DELETED")) {
                            severity = "4";
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_DEVICE_IS_REMOVED", productname, ipOrHost);
                            headerMsg =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_DEVICE_IS_REMOVED");
                        } else if (key.equals("PORT_DISABLED")) {
                            severity = "5";
                            subject =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_PORT_ADMINISTRATIVELY_DISABLED", productname, ipOrHost);
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_PORT_ADMINISTRATIVELY_DISABLED");
                        } else if (key.equals("MULTIMAC_DETECTED")) {
                            severity = "6";
                            subject =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_MULTIPLE_DEVICES_ARE_DETECTED", productname, ipOrHost);
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_MULTIPLE_DEVICES_ARE_DETECTED");
                        } else if(key.equals("VIRTUALIP_DETECTED")) {
                            severity = "7";
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_VIRTUAL_IP_ADDRESSES_ARE_DETECTED", productname, ipOrHost);
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_VIRTUAL_IP_ADDRESSES_ARE_DETECTED");
                        } else if (key.equals("SWITCH_DOWN")) {
                            severity = "8";
                            subject =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_SWITCH_NOT_RESPONDING_TO_SNMP", productname, ipOrHost);
                            headerMsg =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_SWITCH_NOT_RESPONDING_TO_SNMP");
                        } else if (key.equals("LOW_PORT_UTL")) {
                            severity = "9";
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_PORT_UTILIZATION_IS_LOW");
                            subject =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_PORT_UTILIZATION_IS_LOW", productname, ipOrHost);
                        }else if (key.contains("HIGH_PORT_UTL")) {
                            severity = "10";
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_PORT_UTILIZATION_IS_HIGH");
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_PORT_UTILIZATION_IS_HIGH", productname, ipOrHost);
                        } else if (key.contains("STATUS_CHANGED_TO_AVAIL")) {
                            severity = "11";     
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_PORT_STATUS_HAS_CHANGED_TO_AVAILABLE", productname);
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_PORT_STATUS_HAS_CHANGED_TO_AVAILABLE");
                        }
                        getMailConfigValues(ipOrHost, senderAddr, toAddress, headerMsg, subject, key, severity, id, oldMaxId, taskId, resId);
                    }
                }
                updateNewMaxId(resId, newMaxId);
            }
        } catch(Exception exp) {
            logger.log(Level.WARNING, "checkAndSendNewAlerts : Exception while sending new alerts{0}", exp);
            exp.printStackTrace();
        }
    }

}
