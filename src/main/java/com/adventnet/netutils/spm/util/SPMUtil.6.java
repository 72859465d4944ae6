package com.adventnet.netutils.spm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.fw.ErrorUtil;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.StandardErrorCodes;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.DataPersister;
import com.adventnet.netutils.fw.util.InputValidator;
import com.adventnet.netutils.fw.util.NetUtilsSnmpTargetFactory;
import com.adventnet.netutils.fw.util.SnmpPing;
import com.adventnet.netutils.fw.util.SnmpUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.table.TableModel;

public class SPMUtil {

    private static Logger logger = Logger.getLogger(SPMUtil.class.getName());
    private static String highPortUtil = "";

    private static String[] formDecription(String value, String link, String severity) throws Exception {
        String[] retValue = new String[2];
        value = value.replace("[", "#");
        value = value.replace("]", "@");
        String[] split = value.split("#");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            String splitedVal = split[i];
            if (i == 0) {
                sb.append(splitedVal + " # ");
            } else {
                String[] splitByCom = splitedVal.split(",");
                for (String com1 : splitByCom) {
                    if (com1.contains("@")) {//no i18n
                        if (com1.contains("to")) {//no i18n
                            com1 = com1.substring(0, com1.length() - 5);
                            com1 = link + ">" + com1.trim() + "</a> @ to # ";//no i18n
                        } else {
                            com1 = com1.substring(0, com1.length() - 1);
                            if(severity.equals("4")){
                                retValue[1] = com1.trim();
                            }
                                com1 = link + ">" + com1.trim() + "</a> @";//no i18n
                        }
                    } else {
                        com1 = link + ">" + com1.trim() + "</a> , ";//no i18n
                    }
                    sb.append(com1);
                }
            }
        }
        value = sb.toString().replace("#", "[");
        value = value.replace("@", "]");
        value = value.replaceAll("index.jsp\\[", "index.jsp\\#");//no i18n
        retValue[0] = value;
        return retValue;
    }
    
    private static String getMessageForMail(TableModel tm,String severity,String ipOrHost,String headerMsg,Object id,Object taskId,String sysName) throws Exception{
        StringBuilder sb = new StringBuilder();
         if(tm != null && tm.getRowCount() >0){
                String header = getSwitchHiberLink(id,taskId,ipOrHost,headerMsg,sysName);
                sb.append(header);
                int row = tm.getRowCount();
                int col = tm.getColumnCount();
                for(int r=0;r<row;r++){
                    for(int c=0;c<col;c++){
                        String value = "" +tm.getValueAt(r, c);
                        String columnName = ((String) tm.getColumnName(c)); 
                        if (!severity.equals("8")) {
                            String contentTr = "<tr style=\"background-color: #FFFFFF;\">";//no i18n
                            if( c % 2 == 0){
                                contentTr = "<tr style=\"background-color: #F8F8F8;\">";//no i18n
                            }                             
                            if(columnName.equals("opu.views.PORT_USAGE")){
                                Double d = new Double(value);
                                DecimalFormat dec = new DecimalFormat("###.##");
                                value = dec.format(d) + " %";//no i18n
                            }
                            if(columnName.equals("opu.views.TOTAL")){
                                sb.append("<br><table style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 13px;color: #000000;border: 1px solid #7FB6DF;\" width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");//no i18n   
                                sb.append("<tr><td style=\"height:5px;color: #000000;background-color:#74c9f9;\"></td></tr>");//no i18n
                                sb.append("<tr style=\"font-size: 14px;color: #000000;background-color:#74c9f9;font-family: Verdana, Arial, Helvetica, sans-serif;\">");//no i18n
                                sb.append("<td align=\"left\">"+I18nUtil.getOSLocaleMsg("opu.views.PORT_DETAILS")+"</td>"+"</tr>");//no i18n  
                                sb.append("<tr><td style=\"height:5px;color: #000000;background-color:#74c9f9;\"></td></tr>");//no i18n
                                sb.append("</table>");//no i18n  
                                sb.append("<table style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 13px;color: #000000; border: 1px solid #7FB6DF;\" width=\"100%\" border=\"0\" cellpadding=\"3\" cellspacing=\"3\" >");//no i18n   
                                sb.append(contentTr);                                                   
                            }else{ 
                                sb.append(contentTr);                               
                            }
                            sb.append("<td width=\"50%\" align=\"left\">"+I18nUtil.getOSLocaleMsg(columnName)+"</td>"+"<td width=\"50%\" align=\"left\">"+value+""+"</td>"+"</tr>");//no i18n
                        } else {
                            value = getErrorMsgForEmailAlert(value, ipOrHost);
                            if (value != null && !value.equalsIgnoreCase("null")) {
                                String s = "<tr><td nowrap width=30% class=txtbold>" + I18nUtil.getOSLocaleMsg("opu.common.SOLUTION") + "</td><td>:</td><td nowrap>" + value + "</td></tr></table>";//no i18n
                                int index = sb.indexOf("</table>");//no i18n
                                if (index > -1) {
                                    sb.delete(index, index + 8);
                                    sb.insert(index, s);
                                }

                            }
                        }
                    }
                }
                if (severity.equals("9")) {//no i18n
                    String lowPortUtil = CommonUtil.getStaticPropertyValue("LOW_PORT_UTILIZATION_SL");//no i18n
                    sb.append("<tr><td width=\"50%\" align=\"left\">" + I18nUtil.getOSLocaleMsg("opu.maiL.ALLOWED_USED_PERCENTAGE_LIMIT") + "</td>" + "<td width=\"50%\" align=\"left\">" + lowPortUtil + " %" + "</td>" + "</tr>");//no i18n

                } else if(severity.equals("10")){
                     sb.append("<tr><td width=\"50%\" align=\"left\">" + I18nUtil.getOSLocaleMsg("opu.maiL.ALLOWED_USED_PERCENTAGE_LIMIT") + "</td>" + "<td width=\"50%\" align=\"left\">" + highPortUtil + " %" + "</td>" + "</tr>");//no i18n
                }
                sb.append("</table>");//no i18n
            }
         if(sb.length()>0){
             return sb.toString();
         }
         return null;
    }
    public static Long getMaxIdForResource(Long resId) throws Exception {
        logger.log(Level.INFO, "getMaxIdForResource : resId - {0}  ", new Object[]{resId});  // No I18N
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
        SelectQuery selectquery = new SelectQueryImpl(new Table("StaticProperty"));
        selectquery.addSelectColumn(new Column(null, "*")); // No I18N
        Criteria criteria = new Criteria(new Column("StaticProperty", "KEY"), "spm_" + resId, 0);
        DataObject dataObject = DataAccess.get(selectquery);
        Row row = dataObject.getRow("StaticProperty", criteria);
        String maxId = "0";
        if (row == null) {
            row = new Row("StaticProperty");
            row.set("KEY", "spm_" + resId);
            row.set("VALUE", maxId);
            dataObject.addRow(row);
            persistence.update(dataObject);
        } else {
            maxId = (String) row.get("VALUE");
        }
        logger.log(Level.INFO, "getMaxIdForResource : maxId - {0} for host {1} ", new Object[]{maxId, resId});  // No I18N
        return new Long(maxId);
    }

    private static void updateNewMaxId(Long resId, Long newMaxId) throws Exception {
        logger.log(Level.INFO, "getMaxIdForResource : resId - {0} newMaxId : {1}  ", new Object[]{resId, newMaxId});  // No I18N
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
        SelectQuery query = new SelectQueryImpl(new Table("StaticProperty"));
        query.addSelectColumn(new Column(null, "*")); // No I18N
        DataObject propDO = persistence.get(query);
        Criteria criteria = new Criteria(new Column("StaticProperty", "KEY"), "spm_" + resId, 0);
        Row row = propDO.getRow("StaticProperty", criteria);
        if (row != null) {
            row.set("VALUE", newMaxId);
            propDO.updateRow(row);
            persistence.update(propDO);
        }
        logger.log(Level.INFO, "getMaxIdForResource : End ");  // No I18N
    }

    private static synchronized Long getMaxId(Long id) throws Exception {
        SelectQuery selquery = new SelectQueryImpl(new Table("SPMAlerts"));
        selquery.addSelectColumn(new Column("SPMAlerts", "ALERTID").maximum());
        selquery.setCriteria(new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0));
        String query = RelationalAPI.getInstance().getSelectSQL(selquery);
        TableModel tm = SQLQueryAPI.getAsTableModel(query, null);
        if (tm != null && tm.getRowCount() != -1) {
            return (Long) tm.getValueAt(0, 0);
        }
        return null;
    }

    public static synchronized void updateMaxIdInSPMAlert(Long configId, Long switchId) {
        try {
            Long maxId = getMaxId(configId);
            if (maxId != null) {
                Long oldMaxId = getMaxIdForResource(switchId);
                if (oldMaxId != null && !oldMaxId.equals(maxId)) {
                    updateNewMaxId(switchId, maxId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " Exception in updateMaxIdInSPMAlert {0}", ex);  // No I18N
        }
    }
    
    public static int getcsvimportDevices(int status) {
        try {
            ReadOnlyPersistence pers = (ReadOnlyPersistence) BeanUtil.lookup("PureCachedPersistence");
            SelectQuery query = new SelectQueryImpl(new Table("CSVSPMInputConfig"));  // No I18n
            query.addSelectColumn(new Column(null, "*"));  // No I18n
            Criteria cri = new Criteria(new Column("CSVSPMInputConfig", "STATUS"), new Integer(status), 0); // No I18n 
            query.setCriteria(cri);
            String sqlQuery = RelationalAPI.getInstance().getSelectSQL(query);
            logger.log(Level.INFO, " getValitityExpiredDevices() : sqlQuery : {0}", sqlQuery);  // No I18N
            DataObject rogueMaxRowDO = DataAccess.get(query);
            if (rogueMaxRowDO != null && rogueMaxRowDO.size("CSVSPMInputConfig") > -1) { // No I18n
                int count = rogueMaxRowDO.size("CSVSPMInputConfig");
                logger.log(Level.INFO, " getValitityExpiredDevices() : rogueMaxRowDO : count {0}", count);  // No I18N
                return count;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, " extendTempValidSystems() : Exception : ", e);  // No I18N
        }
        return 0;
    }

    public static String validateSwitchAndRouter(Hashtable snmpV3Credentials) {
        String errorMessage = null;
        GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
        try {
            int port = settings.getSNMPPort();
            int timeOut = settings.getSNMPTimeout();
            int snmpRetries = settings.getSNMPRetries();
            String switchName = (String) snmpV3Credentials.get("switchIP");

            logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter() snmp V3 ", "settings port--> {0} , timeOut--> {1} , snmpRetries--> {2} ", new Object[]{port + "", timeOut + "", snmpRetries + ""});  // No I18N

            SnmpPing snmpPing = new SnmpPing();
            if (!snmpPing.snmpping(port, snmpRetries, timeOut, snmpV3Credentials)) {
                errorMessage = InputValidator.checkAliveness(switchName);
                if (errorMessage == null) {
                    logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Ping check succeeded for ip {0}", new Object[]{switchName});  // No I18N
                    errorMessage = StandardErrorCodes.getErrorStr(2001, switchName);
                }
            } else if (!SnmpUtil.getIsSwitch(port, snmpRetries, timeOut, snmpV3Credentials)) {
                errorMessage = StandardErrorCodes.getErrorStr(1003, switchName);
                logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorMessage});  // No I18N
            }
            logger.log(Level.WARNING, "SPMUtil$ validateSwitchAndRouter() Error msg SNMP V3 -->{0}", errorMessage);  // No I18N
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ validateSwitchAndRouter() Exception occured while checking SNMP V3 ", ex);  // No I18N
        }
        return errorMessage;


    }

    public static String validateSwitchAndRouterNew(Hashtable snmpV3Credentials) {
        String errorKey = null;
        GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
        try {
            int port = settings.getSNMPPort();
            int timeOut = settings.getSNMPTimeout();
            int snmpRetries = settings.getSNMPRetries();
            String switchName = (String) snmpV3Credentials.get("switchIP");

            logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter() snmp V3 ", "settings port--> {0} , timeOut--> {1} , snmpRetries--> {2} ", new Object[]{port + "", timeOut + "", snmpRetries + ""});  // No I18N

            SnmpPing snmpPing = new SnmpPing();
            if (!snmpPing.snmpping(port, snmpRetries, timeOut, snmpV3Credentials)) {
                errorKey = InputValidator.checkAlivenessNew(switchName);
                if (errorKey == null) {
                    logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Ping check succeeded for ip {0}", new Object[]{switchName});  // No I18N
                    errorKey = "opu.ql.NO_RESPONSE_SNMP";
                }
            } else if (!SnmpUtil.getIsSwitch(port, snmpRetries, timeOut, snmpV3Credentials)) {
                errorKey = "opu.errorcode.NOT_A_SWITCH";
                logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorKey});  // No I18N
            }
            logger.log(Level.WARNING, "SPMUtil$ validateSwitchAndRouter() Error msg SNMP V3 -->{0}", errorKey);  // No I18N
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ validateSwitchAndRouter() Exception occured while checking SNMP V3 ", ex);  // No I18N
        }
        return errorKey;
    }

    public static synchronized String validateSwitchAndRouter(String switchName, String switchCommunity, String snmpVersion) {

        GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
        String errorMessage = null;
        try {
            int snmpv = 0;
            if (snmpVersion != null) {
                if (snmpVersion.equals("snmpV1")) {   // NO I18N
                    snmpv = 1;
                } else if (snmpVersion.equals("snmpV2")) {  // NO I18N
                    snmpv = 2;
                }
            }
            if (switchCommunity == null) {
                switchCommunity = settings.getDefaultSNMPCommunity();
            }
            int port = settings.getSNMPPort();
            int timeOut = settings.getSNMPTimeout();
            int snmpRetries = settings.getSNMPRetries();

            logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter", "settings port {0} , timeOut {1} , snmpRetries {2} snmpVersion -->{3}", new Object[]{port + "", timeOut + "", snmpRetries + "", snmpVersion});  // No I18N

            SnmpPing snmpPing = new SnmpPing();
            if (!snmpPing.snmpping(switchName, switchCommunity, port, snmpRetries, timeOut, snmpv)) {
                logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter", "SNMP Ping check failed for ip {0}", new Object[]{switchName});  // No I18N
                errorMessage = InputValidator.checkAliveness(switchName);
                if (errorMessage == null) {
                    logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Ping check succeeded for ip {0}", new Object[]{switchName});  // No I18N
                    errorMessage = StandardErrorCodes.getErrorString(2001, switchName);
                }
            } else if (!SnmpUtil.getIsSwitch(switchName, switchCommunity, port, timeOut, snmpRetries, snmpv)) {
                errorMessage = StandardErrorCodes.getErrorString(1003, switchName);
                logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorMessage});  // No I18N
            }
            if (errorMessage == null) {
                return errorMessage;
            }
            logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorMessage});  // No I18N
            return errorMessage;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception ", e);  // No I18N
            return errorMessage;
        }

    }

    public static synchronized String validateSwitchAndRouterNew(String switchName, String switchCommunity, String snmpVersion) {
        return validateSwitchAndRouterNew(switchName, switchCommunity, snmpVersion, false);
    }

    public static synchronized String validateSwitchAndRouterNew(String switchName, String switchCommunity, String snmpVersion, boolean isImportedbySPM) {

        GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
        String errorMessage = null;
        try {
            int snmpv = 0;
            if (snmpVersion != null) {
                if (snmpVersion.equalsIgnoreCase("snmpV1")) {  // NO I18N
                    snmpv = 1;
                } else if (snmpVersion.equalsIgnoreCase("snmpV2")) {  // NO I18N
                    snmpv = 2;
                }
            }
            if (switchCommunity == null) {
                switchCommunity = settings.getDefaultSNMPCommunity();
            }
            int port = settings.getSNMPPort();
            int timeOut = settings.getSNMPTimeout();
            int snmpRetries = settings.getSNMPRetries();
            if (isImportedbySPM) {
                snmpRetries = getRetriesCountForImportSwitch();
            }

            logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter", "settings port {0} , timeOut {1} , snmpRetries {2} snmpVersion -->{3}", new Object[]{port + "", timeOut + "", snmpRetries + "", snmpVersion});  // No I18N

            SnmpPing snmpPing = new SnmpPing();
            if (!snmpPing.snmpping(switchName, switchCommunity, port, snmpRetries, timeOut, snmpv)) {
                logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter", "SNMP Ping check failed for ip {0}", new Object[]{switchName});  // No I18N
                errorMessage = InputValidator.checkAlivenessNew(switchName);
                if (errorMessage == null) {
                    logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Ping check succeeded for ip {0}", new Object[]{switchName});  // No I18N
                    errorMessage = ErrorUtil.getRemarksENMsg("opu.ql.NO_RESPONSE_SNMP", switchName);
                }
            } else if (!SnmpUtil.getIsSwitch(switchName, switchCommunity, port, timeOut, snmpRetries, snmpv)) {
                errorMessage = ErrorUtil.getRemarksENMsg("opu.errorcode.NOT_A_SWITCH", switchName);
                logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorMessage});  // No I18N
            }
            if (errorMessage == null) {
                return errorMessage;
            }
            logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorMessage});  // No I18N
            return errorMessage;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception ", e);  // No I18N
            return errorMessage;
        }

    }


    public static String getNoOfPorts(String switchName, String switchCommunity, String snmpVersion) throws Exception {
        GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");

        if (switchCommunity == null) {
            switchCommunity = settings.getDefaultSNMPCommunity();
        }
        int port = settings.getSNMPPort();
        int timeOut = settings.getSNMPTimeout();
        int snmpRetries = settings.getSNMPRetries();

        SnmpTarget target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();

        if (snmpVersion != null && snmpVersion.equalsIgnoreCase("snmpV2")) {
            target.setSnmpVersion(1);
        } else {
            target.setSnmpVersion(0);
        }
        target.setTargetHost(switchName);
        target.setRetries(snmpRetries);
        target.setTimeout(timeOut);
        target.setTargetPort(port);
        target.setCommunity(switchCommunity);
        target.setObjectID(".1.3.6.1.2.1.17.1.2.0"); // dot1dBaseNumPorts
        String noOfports = target.snmpGet();
        NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
        
        return noOfports;
    }
}
