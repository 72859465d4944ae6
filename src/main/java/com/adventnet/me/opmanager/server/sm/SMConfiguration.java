/*
 * Holds the settings and latest reading of one self-monitoring monitor, identified by ID and name,
 * and builds its instant notification text. The constructor sets name-based defaults for severity,
 * notification interval and admin-only status. On the first reading of the CPU and disk monitors,
 * setValue restores the previous severity from SelfMonitoringUtil and hands this object to its
 * instant notification push. Many branches match on the monitor name, so renaming a monitor
 * changes its defaults and its message.
 */
package com.adventnet.me.opmanager.server.sm;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.SystemInfoUtil;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public class SMConfiguration {

    private Long monitorID;
    private String monitorName;
    private boolean isEnabled;
    private boolean isShowNotification;
    private boolean isSendEmail = false;
    private int severity;
    //in seconds
    private int notifyInterval = 3600; //60 min
    /**
     * Latest reading, whose type depends on the monitor; the DiskSpaceMonitor message needs a Long
     * here.
     */
    private Object value;
    private Long collectedTime;
    /**
     * Extra details read by getValue(String) and by the DataArchiving message, which uses the
     * tableName and errorMsg keys.
     */
    private Map data ;
    private Long lastCollectedTime ;
    private Long alertInterval;
    private Long nfaThreshold;
    private Long apmPollInterval;
    private Long apmRestartCount;
    private boolean isAdminOnly=false;
        
    /**
     * Severity starts at the clear level, and the else-if chain applies at most one name rule.
     * matches needs the whole name to equal one of the CPU or memory names, which lowers
     * notifyInterval from 3600 to 300 seconds. The three rate monitors get severity 7 when dbUtil
     * reports the named device unavailable. Any other name containing BCP, checked last, gets
     * severity 4 and admin-only.
     */
    public SMConfiguration(Long monitorID, String monitorName) {
        this.monitorID = monitorID;
        this.monitorName = monitorName;
        this.severity = SeverityInfo.getInstance().getClear();
        OpManagerDBUtil dbUtil=OpManagerDBUtil.getInstance();
        
        if (((monitorName.matches("JavaCpuUtilization|PgsqlCpuUtilization|JavaMemoryUtilization|PgsqlMemoryUtilization")))) {
            notifyInterval = 5 * 60;
        }
        else if(monitorName.equals("NFAFlowRate")) {
            if(!dbUtil.isDeviceAvailable("NetFlow_Router")) {
                this.severity = 7;
            }
        }
        else if(monitorName.equals("FWALogsRate")) {
            if(!dbUtil.isDeviceAvailable("Resources")) {
                this.severity = 7;
            }
        }
        else if(monitorName.equals("NCMBackupRate")) {
            if(!dbUtil.isDeviceAvailable("NCMDevices")) {
                this.severity = 7;
            }
        }
        else if(monitorName.contains("BCP")){
            this.severity=4;
            isAdminOnly=true;
        }
    }

    public Long getMonitorID() {
        return monitorID;
    }

    
    public String getMonitorName() {
        return monitorName;
    }

    public Object getValue() {
        return value;
    }
    
    public Object getValue(String key) {
        return data!=null ? data.get(key) : null;
    }

    public Boolean isEnabled() {
        return isEnabled;
    }

    public Boolean isNotificationEnabled() {
        return isShowNotification;
    }

    public Boolean isSendEmailEnabled() {
        return isSendEmail;
    }

    public Integer getSeverity() {
        return severity;
    }

    /**
     * Clear severity yields an empty message. Otherwise the text comes from a localized pattern
     * chosen by monitor name, and a name matching no branch also yields an empty string.
     */
    public String getInstantNotificationMessage() {
        if (severity == SeverityInfo.getInstance().getClear()) {
            return "";
        }

        String productName = SelfMonitoringUtil.getInstance().getProductName();
        String msg = "";
        
        if (monitorName.equals("JavaCpuUtilization")) {
            msg = MessageFormat.format(NmsUtil.GetString("webclient.sm.notification.cpuviolated"), (productName + " Process"), value);
        }
        else if (monitorName.equals("PgsqlCpuUtilization")) {
            msg = MessageFormat.format(NmsUtil.GetString("webclient.sm.notification.cpuviolated"), (productName + " DataBase"), value);
        }
        else if (monitorName.equals("SystemCpuUtilization")) {
            msg = MessageFormat.format(NmsUtil.GetString("webclient.sm.notification.systemcpuviolated"), productName, value);
        }
        else if (monitorName.equals("DiskSpaceMonitor")) {
            // value must be a Long; it is divided by 1024 and shown with one decimal, so 2560
            // becomes "2.5 GB".
            Double valueInGB = new Double((Long)value) /1024.0;
            msg = MessageFormat.format(NmsUtil.GetString("webclient.sm.notification.diskspacenotenough"), productName, String.format("%.1f %s", valueInGB, "GB"));
        }
        else if (monitorName.equals("DataCollection")) {
            msg = MessageFormat.format(NmsUtil.GetString("webclient.sm.notification.datacollectionfailedcritical"), "\'"+SelfMonitoringUtil.getInstance().getDataCollectionReportId()+"\'");
        }
        else if (monitorName.equals("DataArchiving")) {
            // Without a data map the message stays empty; with one, both tableName and errorMsg
            // must be present.
            if(data != null){
                String tableName = data.get("tableName").toString();
                String errorMsg = data.get("errorMsg").toString();
                msg = MessageFormat.format(NmsUtil.GetString("webclient.sm.notification.dataarchivingfailed"), tableName, errorMsg);
            }
        }
        else if(monitorName.contains("BCP")){
           // The resource key ends with the lowercased monitor name, so each BCP monitor needs its
           // own key.
           msg = NmsUtil.GetString("webclient.sm.notification.bcperror."+monitorName.toLowerCase());
        }
        else if(monitorName.contains("NetFlow")){
            if(monitorName.contains("RawToTable")){
                msg = NmsUtil.GetString("nfa.selfMonitoring.rawToTableTitle");
            }
            else{
                msg = NmsUtil.GetString("nfa.selfMonitoring.rawToTableAlarm");
            }
        }
        return msg;
    }

    /**
     * The first true product flag wins, checked in the order NCM, NetFlow, FWA, OpUtils, with
     * OpManager as the default.
     */
    private String getProductName() {
        if (NmsUtil.isNCM) {
            return "NCM";
        }
        else if (NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
            return "NetFlow Analyzer";
        }
        else if(NmsUtil.isFWA) {
            return "FireWall Analyzer";
        } else if (NmsUtil.isOpUtils) {
            return "OpUtils";
        }
        return "OpManager";
    }

    public void setEnabled(boolean isEnabled) {
        // DataCollection and DataArchiving stay disabled, whatever is passed, unless the product
        // is OPM or OPMPLUS and the server role is not 1.
        if(monitorName.matches("DataCollection|DataArchiving") && (!(NmsUtil.isOPM || NmsUtil.isOPMPLUS) || NmsUtil.getServerRole() == 1)){
            this.isEnabled = false;
        }
        else{
            this.isEnabled = isEnabled;
        }
    }

    public void setShowNotification(boolean isShowNotification) {
        this.isShowNotification = isShowNotification;
    }

    public void setSendEmail(boolean isSendEmail) {
        this.isSendEmail = isSendEmail;
    }

    public void setSeverity(Integer severity) {
        this.severity = severity;
    }

    public void setValue(Object val) {
        //value will be null for only init case.
        if (value == null && monitorName.matches("SystemCpuUtilization|PgsqlCpuUtilization|JavaCpuUtilization|DiskSpaceMonitor")) {
            this.value = val;
            SelfMonitoringUtil util = SelfMonitoringUtil.getInstance();
            severity = util.getPreviousSeverity(monitorName);
            if (this.severity != SeverityInfo.getInstance().getClear()) {
                util.pushInstantNotification(this);
            }
        }
        this.value = val;
    }
    
    public void setData(Map hash) {
        this.data = hash;
    }
    
    public void setCollectedTime(Long collectedTime) {
        this.collectedTime = collectedTime;
    }

    public Integer getNotifyInterval() {
        return notifyInterval;
    }

    public void setLastCollectedTime(Long lastCollectedTime) {
        this.lastCollectedTime = lastCollectedTime;
    }

    public Long getLastCollectedTime() {
        return lastCollectedTime;
    }

    public void setAlertInterval(Long alertInterval){
            this.alertInterval = alertInterval;
    }
    
    public Long getAlertInterval(){
        return alertInterval;
    }
    
    public void setNfaThreshold(Long nfaThreshold){
            this.nfaThreshold = nfaThreshold;
    }
    
    public Long getNfaThreshold(){
        return nfaThreshold;
    }         
    
    public void setAPMPollInterval(Long apmPollInterval) {
        this.apmPollInterval = apmPollInterval;
    }
    
    public Long getAPMPollInterval() {
        return apmPollInterval;
    }
    
    public void setAPMRestartCount(Long apmRestartCount){
        this.apmRestartCount = apmRestartCount;
    }
    public Long getAPMRestartCount(){
        return apmRestartCount;
    }
    
    public boolean isAdminOnly(){
        return isAdminOnly;
    }

    /**
     * Lists the top cnt processes for the monitor type in the map's insertion order. java at 12
     * and postgres at 5 give "java - 12%; postgres - 5%."
     */
    public static String getTopProcessesForAlert(String monitorType, int cnt) {
        String message = new String();
        LinkedHashMap<String, String> processes = SystemInfoUtil.getInstance().getProcessVsUsage(monitorType, cnt);
        for(Map.Entry<String, String> entry: processes.entrySet()){
            String process = entry.getKey();
            String usage = entry.getValue();
            message += process+" - "+usage+"%; ";
        }
        // Drops the trailing "; " before adding the period; an empty map gives an empty
        // string.
        message = message.isEmpty() ? message : message.substring(0, message.length()-2)+".";
        return message;
    }
}
