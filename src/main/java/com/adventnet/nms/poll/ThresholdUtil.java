/*
 * Checks polled monitor values against configured threshold objects and turns violations and
 * recoveries into alarm events. The checkThreshold overloads for text, long and double values get
 * the monitor's ThresholdObjects from the shared threshHash, keyed by severity. Each check first
 * tests whether a raised alarm should clear (rearm), then tests for a violation, counting
 * consecutive failures in the PolledData before it raises anything. Suppression of the device,
 * monitor, load-balancer child or BGP peer turns a raised severity into clear and sends no event.
 * Messages get their $-placeholders filled by customizeMessage and are sent by genEvent through
 * the static pfIfc; while pfIfc is null, every check returns the previous severity.
 */
package com.adventnet.nms.poll;

import com.adventnet.me.opmanager.adaptivethresholds.AdaptiveThresholdUtil;
import com.adventnet.me.opmanager.server.MonitoringLogger;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.bgp.BGPMonitoringUtil;
import com.adventnet.me.opmanager.server.bgp.BGPPeerMonitorHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.server.util.OpmDataUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.server.util.ThresholdSupport;
import com.adventnet.me.opmanager.urlmonitor.UrlObject;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.api.handler.ReportApiHandler;
import com.adventnet.netflow.utils.CustomBean;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.WLCReportHandler;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpCounter64;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.me.opmanager.server.loadbalancer.F5LoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.util.LoadBalancerUtil;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

/**
 * All members are static, so threshHash, pfIfc and the formatter are shared by every poll checked
 * in the process.
 */
public class ThresholdUtil {
    static Hashtable policyOidThreshHash = new Hashtable();
    /**
     * Maps a threshold name to its ThresholdObject. getThreshObjectsForOID and getThresholdObjects
     * resolve a monitor's threshold names through this table, and names missing from it are
     * skipped. addThresholds replaces the whole content; addThreshold and removeThreshold change
     * one entry.
     */
    public static Hashtable<String, ThresholdObject> threshHash = new Hashtable<String, ThresholdObject>();
    /**
     * Receives every generated event through genEvent. While it is null, each checkThreshold
     * overload returns the previous severity at once, so no threshold is checked and no counter
     * changes.
     */
    static transient PollToFaultIfc pfIfc = null;
    /**
     * Timeout given to the SnmpTarget that fetches the total for percentage thresholds.
     */
    static int SNMP_TIMEOUT;
    /**
     * Rounds to at most two decimals. The Locale.ROOT symbols keep '.' as the decimal separator,
     * so Double.parseDouble can read the formatted text back. For example, 12.3456 is formatted as
     * "12.35" and parsed to 12.35.
     */
    static DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.ROOT));
    /**
     * Shared helper used for placeholder replacement, graph display details and the
     * poll-to-threshold map.
     */
    static OpmDataUtil graphUtil = OpmDataUtil.getInstance();

    /**
     * Checks and returns the new severity status based on the string threshold values.
     */
    static int checkThreshold(String val, String policyname, PolledData pd) {
        // Text thresholds: returns the severity the monitor should now have. While an alarm is
        // raised, the first text threshold that has disallowed values decides whether the value
        // rearms, which returns that threshold's reset severity. Otherwise the first text
        // threshold whose allowed values match sets its trigger severity, once enough consecutive
        // failures have built up. Kinds that are not text are ignored here.
        int previousSeverity = pd.getPreviousSeverity();
        //if AlarmEngine has failed or there is no value
        if ((pfIfc == null) || (val == null)) {
            return previousSeverity;
        }

        // A TreeMap keyed by severity, so thresholds are visited in ascending order of severity
        // number. Only one threshold per severity can be present.
        Map<Integer, ThresholdObject> thMap = getThreshObjectsForOID(policyname, pd);

        ThresholdObject tobj = null;
        String allowed = null;
        String disallowed = null;
        String thresholdType = "";
        // The clear severity code. It tells whether a rearm check is needed and is also the value
        // that suppression falls back to.
        int severVal = SeverityInfo.getInstance().getClear();
        String clrmessage = null, message = null;
        // Becomes false after the first text threshold that reaches the rearm test, so later
        // thresholds are only tested for violation.
        boolean needToCheckRearm = true;
        int severity = 0, resetVal = 0;

        // Worked out once per poll, before the loop. It decides both whether the failure counter
        // restarts and whether an event is sent.
        boolean isAlarmSuppressed = checkForDeviceOrMonitorSuppressed(pd);

        for (Map.Entry<Integer, ThresholdObject> entry : thMap.entrySet()) {
            tobj = entry.getValue();
            if (tobj != null) {
                // Only kinds whose name starts with "string" take part; numeric kinds belong to
                // the long and double overloads.
                if (tobj.getKind().startsWith("string")) {

                    severity = tobj.getTriggerSeverity();
                    thresholdType = tobj.getThresholdType();

                    if ((needToCheckRearm) && (previousSeverity != severVal)) {
                        disallowed = tobj.getDisAllowedValues();
                        // While an alarm is raised, a threshold without disallowed values is
                        // skipped entirely, including its violation test below, and the rearm
                        // check moves on to the next threshold.
                        if (disallowed == null) {
                            continue;
                        }
                        resetVal = tobj.getResetSeverity();
                        // When the value matches the rearm text, the threshold's reset severity is
                        // returned at once and the failure counter restarts. A clear message is
                        // sent only when the threshold asks for one.
                        if (OpmCommonUtil.checkTextualRearmValue(val, tobj.getRearmTextualType(), disallowed)) {
                            previousSeverity = resetVal;
                            if (tobj.getSendClearStatus()) {
                                clrmessage = tobj.getClrMessage();
                                String mesgtosend = customizeMessage(pd, policyname, val, allowed, clrmessage);
                                genEvent(previousSeverity, mesgtosend, tobj.getCategory(), pd);
                            }
                            pd.setFailureCount(0);

                            return previousSeverity;
                        }
                    }
                    needToCheckRearm = false;
                    //now check whether threshold is violated...
                    allowed = tobj.getAllowedValues();
                    // A true result from checkTextualThresholdValue for the allowed text under
                    // this threshold type counts as a violation.
                    if (OpmCommonUtil.checkTextualThresholdValue(val, thresholdType, allowed)) {

                        // This happens on every violation, including one that leaves the severity
                        // unchanged or is still waiting for more failures.
                        if (pd.getSaveOnThreshold()) {
                            pd.setSavePollCount(-1);
                        }
                        if (severity == previousSeverity) {
                            //already in the same state, so not interested....
                            return previousSeverity;
                        } else {
                            //threshold failed, so set the previous severity and disarm the object
                            //let us check whether failure conditions are met in the polldata for continuous failures
                            if (getFailureStatus(false, true, pd)) {
                                // getFailureStatus has already counted this poll and returned true
                                // because the consecutive count is still below the failure
                                // threshold. Under suppression the count restarts, so suppressed
                                // polls never build toward an alarm.
                                if(isAlarmSuppressed){
                                    pd.setFailureCount(0);
                                }
                                //the failure status threshold has not been violated, so dont set severity
                                return previousSeverity;
                            }
                            pd.setFailureCount(0);//simply reset it to zero
                            // The counter restarts so that the next alarm again needs a full run
                            // of failures.
                            previousSeverity = severity;

                            // Suppression turns a non-clear result into clear and sends nothing. A
                            // clear trigger severity, or no suppression, produces the event with
                            // the threshold's message.
                            if ((previousSeverity != severVal) && isAlarmSuppressed) {
                                previousSeverity = severVal;
                            } else {
                                message = tobj.getMessage();
                                String mesgtosend = customizeMessage(pd, policyname, val, allowed, message);
                                genEvent(previousSeverity, mesgtosend, tobj.getCategory(), pd);
                            }
                            return previousSeverity;
                        }
                    }
                }
            }
        }
        // No threshold matched, so the failure streak is broken: the counter restarts and the
        // severity stays as it was, including a raised alarm that did not rearm.
        pd.setFailureCount(0);
        return previousSeverity;
    }

    /**
     * Asks SuppressAlarmDBUtil whether alarms for this poll are suppressed. The order of the
     * branches matters. The three oid prefixes are tested first, then the SCRIPT protocol, then
     * the "stat" name, and any other poll counts as a performance monitor keyed by its poll id. An
     * exception is logged and the result stays false, so a failed lookup does not suppress.
     */
    private static boolean checkForDeviceOrMonitorSuppressed(PolledData pd) {
        boolean isAlarmSuppressed  = Boolean.FALSE;
        try{
            String oid = pd.getOid();
            if(oid.startsWith("Exchange")){
                isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceOrMonitorInSuppressionState(pd.getAgent(),SuppressAlarmDBUtil.EXCHANGE_MONITOR,pd.getId()+"");
            }else if(oid.startsWith("MSSQL")){
                isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceOrMonitorInSuppressionState(pd.getAgent(),SuppressAlarmDBUtil.MSSQL_MONITOR,pd.getId()+"");
            }else if(oid.startsWith("AD")){
                isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceOrMonitorInSuppressionState(pd.getAgent(),SuppressAlarmDBUtil.AD_MONITOR,pd.getId()+"");
            }else if(pd.getProtocol().equals("SCRIPT")){
                isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceOrMonitorInSuppressionState(pd.getAgent(),SuppressAlarmDBUtil.SCRIPT_MONITOR,pd.getId()+"");
            }else if(pd.getName().equals("stat")) { // No I18N
                if(pd.getInstance().equals("Url")){ // No I18N
                    TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI"); // No I18N
                    UrlObject empObj = (UrlObject) topoAPI.getByName(pd.getParentObj());
                    // If no URL object is found, the result stays false.
                    if(empObj != null){
                        isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceOrMonitorInSuppressionState(empObj.getParentKey(),SuppressAlarmDBUtil.URL_MONITOR,empObj.getMoID()+"");
                    }
                }else if(pd.getInstance().equals("Device") || pd.getInstance().equals("Packet_Loss")){ //No I18N
                    isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceInSuppressionState(pd.getAgent(),"Devices");
                }else {
                    String serviceMoid = SuppressAlarmDBUtil.getServiceMOIDForPD(pd);
                    isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceOrMonitorInSuppressionState(pd.getAgent(),SuppressAlarmDBUtil.SERVICE_MONITOR,serviceMoid);
                }
            }else{
                isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceOrMonitorInSuppressionState(pd.getAgent(),SuppressAlarmDBUtil.PERFORMANCE_MONITOR,pd.getId()+"");
            }
        }catch(Exception ex){
            MonitoringLogger.printErr(1, "Exception while checking suppression status of Monitor",ex);
        }
        return isAlarmSuppressed;
    }

    /**
     * Replaces the variables in the message with the values of the polled data.
     */
    private static String customizeMessage(PolledData pd, String policyName, String curVal, String thresVal, String message) {
        // Fills $MONITOR, $CURRENTVALUE, $THRESHOLDVALUE and $INSTANCE for text thresholds. Dots
        // in the instance become spaces and the ends are trimmed, so ".2.1" turns into "2 1".
        String instance = pd.getInstance().replace('.', ' ').trim();

        // An empty or -1 instance on a poll whose name differs from its policy shows the poll
        // name. Other multi-instance polls, except "stat", show the InstanceData value, which
        // falls back to the raw instance.
        if (!pd.getName().equals(pd.getPolicyName()) && (instance.equals("-1") || instance.equals(""))) {
            instance = pd.getName();
        } else if (pd.getIsMultiplePolledData() && !pd.getName().equals("stat")) {
            instance = getInstanceData(pd.getId(), pd.getInstance());
        }
        Properties graphProps = getBasicGraphDetails(pd, instance);
        // The patterns are regular expressions (hence \\$). Backslashes and dollar signs in the
        // instance are therefore escaped before it is used as replacement text.
        instance = graphUtil.findAndReplaceAll(instance, "\\\\", "\\\\\\\\");
        instance = graphUtil.findAndReplaceAll(instance, "\\$", "\\\\\\$");
        // DISPLAYNAME from the graph details takes priority over the policy name, and backslashes
        // in it are escaped the same way.
        String monitor = NmsUtil.GetString(graphProps.getProperty("DISPLAYNAME", policyName)).replaceAll("\\\\","\\\\\\\\");
        message = graphUtil.findAndReplaceAll(message, "\\$MONITOR", monitor);
        message = graphUtil.findAndReplaceAll(message, "\\$CURRENTVALUE", curVal);
        message = graphUtil.findAndReplaceAll(message, "\\$THRESHOLDVALUE", thresVal);
        message = graphUtil.findAndReplaceAll(message, "\\$INSTANCE", instance);
        // Carriage returns, line feeds and double quotes become spaces, which keeps the message on
        // one line and free of quotes.
        return message.replaceAll("(\\r|\\n|\")", " ");
    }

    /**
     * Numeric check with fixed limits: adaptive mode is off.
     */
    static int checkThreshold(long val, String policyname, PolledData pd) {
        return checkThreshold(val, policyname, pd, false);
    }
    /**
     * Checks and returns the new severity for the specified oid with the given value.
     */
    static int checkThreshold(long val, String policyname, PolledData pd, boolean isAT) {
        // Whole-number check for the kinds long, percentage and multipleLong. With isAT, the
        // limits are built around the current hour's forecast instead of the configured values.
        // For each threshold in severity order the code works out the limits, turns the reading
        // into a percentage if needed, tries rearm (only for the first eligible threshold while an
        // alarm is raised), and then tests for a violation. Every violation path returns, so the
        // first match decides the result.
        int previousSeverity = pd.getPreviousSeverity();
        //if AlarmEngine has failed
        if (pfIfc == null) {
            return previousSeverity;
        }

        Map<Integer, ThresholdObject> thMap = null;
        // BGP peer polls get their thresholds by poll id and instance; all other polls get them
        // through the poll's threshold names.
        if (BGPMonitoringUtil.getInstance().isBGPPD(pd)) {
            thMap = getThresholdObjects(pd.getId(), pd.getInstance());
        } else {
            thMap = getThreshObjectsForOID(policyname, pd);
        }
        // orgVal keeps the raw reading, because val is overwritten for each threshold with a
        // percentage when the kind is percentage.
        long orgVal = val;
        ThresholdObject tobj = null;
        String thresholdType = "";
        long thresholdValue = 0, rearmValue = 0, forecastValue = 0;
        int deviationType = 2; //default is absolute

        int severVal = SeverityInfo.getInstance().getClear();
        String kind = "";
        boolean needToCheckRearm = true;
        //for VI protocols the agent is taken from the parent object
        String agent = pd.getAgent();
        if ((pd.getProtocol().equals("VIWMI") || pd.getProtocol().equals("VIWebService")) && (!pd.getAgent().equalsIgnoreCase(pd.getParentObj()))) {
            agent = pd.getParentObj();
        }
        boolean isAlarmSuppressed = checkForDeviceOrMonitorSuppressed(pd);
        // Adaptive mode needs a forecast; without one the severity stays unchanged. The forecast
        // is rounded up, so 40.2 becomes 41.
        if (isAT) {
            Double forecastVal = AdaptiveThresholdUtil.getInstance().getCurrentHrForecastValueForPD(pd.getId(), policyname, pd.getInstance());
            if (forecastVal == null) {
                NmsLogMgr.POLLUSER.log("No forecasted values available. hence cannot check for adaptive thresholds " + pd.getId() + "," + policyname, 3);
                return previousSeverity;
            }
            forecastValue = (long) Math.ceil(forecastVal);
        }
        boolean isKempAlarmSuppression  = Boolean.FALSE;
        boolean isLBChildAlarmSuppression = false;
        try {
            // Load-balancer children on a parent that isKempLB accepts: for multi-instance polls
            // whose policy is in the virtual-server or real-server list, the instance without its
            // leading dot is parsed as an index, so ".7" becomes 7, and looked up in the unmanaged
            // list. A match suppresses only this child. A non-numeric instance throws and is
            // caught below, which leaves the flag false.
            if(! isAlarmSuppressed && LoadBalancerUtil.getInstance().isKempLB(pd.getParentObj())) {
                if (pd.getIsMultiplePolledData()) {
                    String instance = pd.getInstance();
                    if (KempLoadBalancerConstants.VS_PDLIST.contains(policyname)) {
                        if(instance.startsWith(".")){
                            instance = instance.substring(1);
                        }
                        List<Integer> unmanagedVs = LoadBalancerUtil.getInstance().getKempUnmanagedVsIndexFromCache(pd.getParentObj());
                        if (unmanagedVs != null && unmanagedVs.contains(new Integer(instance))) {
                            isKempAlarmSuppression = true;
                        }
                    } else if (KempLoadBalancerConstants.RS_PDLIST.contains(policyname)) {
                        List<Integer> unmanagedRs = LoadBalancerUtil.getInstance().getKempUnmanagedRsIndex(pd.getParentObj());
                        if(instance.startsWith(".")){
                            instance = instance.substring(1);
                        }
                        if (unmanagedRs != null && unmanagedRs.contains(new Integer(instance))) {
                            isKempAlarmSuppression = true;
                        }
                    }
                }
            }else if(! isAlarmSuppressed && LoadBalancerUtil.getInstance().isLBDevice(pd.getParentObj())){
                // For other load-balancer devices the instance is a display name. It maps to an
                // id, the cached details for that id give the child's instance string, and the
                // alarm-suppressed list decides. An unknown name leaves the flag false.
                if(pd.getIsMultiplePolledData()){
                    String instance = pd.getInstance();
                    if(F5LoadBalancerConstants.VS_PDLIST.contains(policyname)) {
                        Map<String, Long> vsNameMap = LoadBalancerUtil.getInstance().getVSNameFromCache(pd.getParentObj());
                        if(vsNameMap != null && !vsNameMap.isEmpty()){
                            if(vsNameMap.get(instance) != null){
                                Map<String,Object> vsDetails = LoadBalancerUtil.getInstance().getVSFromCache(pd.getParentObj(),vsNameMap.get(instance));
                                String vsInstance = (String)vsDetails.get("vsInstance");
                                List<String> suppressedVs = LoadBalancerUtil.getInstance().getAlarmSuppressedVSInstanceFromCache(pd.getParentObj());
                                if (suppressedVs != null && suppressedVs.contains(vsInstance)) {
                                    isLBChildAlarmSuppression = true;
                                }
                            }
                        }
                    }else{
                        if(F5LoadBalancerConstants.PM_PDLIST.contains(policyname)){
                            Map<String, Long> displayNameMap = LoadBalancerUtil.getInstance().getPoolMemberDisplayNameFromCache(pd.getParentObj());
                            if(displayNameMap != null && !displayNameMap.isEmpty()){
                                if(displayNameMap.get(instance) != null){
                                    Map<String,Object> pmDetails = LoadBalancerUtil.getInstance().getPoolMemberFromCache(pd.getParentObj(),displayNameMap.get(instance));
                                    String pmInstance = (String)pmDetails.get("pmInstance");
                                    List<String> unmanagedPM = LoadBalancerUtil.getInstance().getAlarmSuppressedPMInstanceFromCache(pd.getParentObj());
                                    if (unmanagedPM != null && unmanagedPM.contains(pmInstance)) {
                                        isLBChildAlarmSuppression = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failed lookup leaves the child suppression flags as they were, and the check
            // continues.
            e.printStackTrace();
        }
        
        boolean isBGPAlarmSuppression  = Boolean.FALSE;
        // BGP peers: the instance without its leading dot is checked against the cached suppressed
        // index list. The system property disableBGPPeerMonitorAlert=true suppresses all BGP peer
        // alarms. The result is merged into isAlarmSuppressed.
        if(! isAlarmSuppressed && BGPMonitoringUtil.getInstance().isBGPPD(pd)) {
            String instance = pd.getInstance();
            List<String> suppressList = BGPMonitoringUtil.getInstance().getBGPSuppressedIndexFromCache(pd.getParentObj()); 
            if(instance.startsWith(".")){
                String insStr = instance.substring(1);
                if (suppressList != null && suppressList.contains(insStr)) {
                    isBGPAlarmSuppression = true;
                }
            }
            isAlarmSuppressed = isAlarmSuppressed || isBGPAlarmSuppression || Boolean.parseBoolean(System.getProperty("disableBGPPeerMonitorAlert","false"));   // No I18N 
        }

        for (Map.Entry entry : thMap.entrySet()) {
            tobj = (ThresholdObject) entry.getValue();
            if (tobj == null) {
                continue;
            }
            String isAtEnabled = tobj.isATEnabled();
            // A threshold marked for adaptive use cannot be judged without the forecast model. The
            // whole check then stops and keeps the previous severity, not just this threshold.
            if (isAtEnabled != null && isAtEnabled.equals("true") && !isAT) {
                NmsLogMgr.POLLUSER.log("AT enabled in thresholdobj, but not in ATdetails(model not available). hence cannot check for adaptive thresholds " + pd.getId() + "," + policyname, 3);
                return previousSeverity;
            }

            // Deviation type 2 adds or subtracts fixed amounts around the forecast, and type 1
            // adds or subtracts a percentage of it. Outside adaptive mode the configured values
            // are used as they are.
            deviationType = Integer.parseInt(tobj.getDeviationType());
            kind = tobj.getKind();
            // Only the long, percentage and multipleLong kinds are checked here; other kinds are
            // left to the text or decimal overloads.
            if (!(kind.equalsIgnoreCase("long") || kind.equalsIgnoreCase("percentage") || kind.equalsIgnoreCase("multipleLong"))) {
                continue;
            }
            int severity = tobj.getSeverity();
            thresholdType = tobj.getThresholdType();

            if (!isAT) {
                rearmValue = (long) (tobj.getRearmValue());
                thresholdValue = (long) (tobj.getThresholdValue());
            } else if (deviationType == 2) {
                if ("max".equals(tobj.getThresholdType())) {
                    thresholdValue = forecastValue + (long) (tobj.getThresholdValue());
                    rearmValue = forecastValue + (long) (tobj.getRearmValue());
                } else if ("min".equals(tobj.getThresholdType())) {
                    thresholdValue = forecastValue - (long) (tobj.getThresholdValue());
                    rearmValue = forecastValue - (long) (tobj.getRearmValue());
                } else {
                    NmsLogMgr.POLLUSER.log(" Only max and min is supported. But got " + tobj.getThresholdType() + pd.getId() + "," + policyname, 3);
                    return previousSeverity;
                }
            } else if (deviationType == 1) {
                if ("max".equals(tobj.getThresholdType())) {
                    thresholdValue = forecastValue + (long) ((tobj.getThresholdValue()) * forecastValue / 100);
                    rearmValue = forecastValue + (long) ((tobj.getRearmValue()) * forecastValue / 100);
                } else if ("min".equals(tobj.getThresholdType())) {
                    thresholdValue = forecastValue - (long) ((tobj.getThresholdValue()) * forecastValue / 100);
                    rearmValue = forecastValue - (long) ((tobj.getRearmValue()) * forecastValue / 100);
                } else {
                    NmsLogMgr.POLLUSER.log(" Only max and min is supported. But got " + tobj.getThresholdType() + pd.getId() + "," + policyname, 3);
                    return previousSeverity;
                }
            }

            //percentage
            if (kind.equalsIgnoreCase("percentage")) {
                // The percentage kind divides the reading by a total fetched over SNMP from the
                // threshold's own OID. A result of -1 means the total was zero, and the check
                // stops with the previous severity.
                val = getPercentageValueFromValue(orgVal, pd, tobj);
                if (val == -1) {
                    NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Cannot calculate percentage ,Zero value returned when getting Value for the oid given"), 3);
                    return previousSeverity;
                }
            } else {
                val = orgVal;
            }
            //we need to check rearm only if we are in failed threshold state
            ArrayList rearmArr = new ArrayList();

            // multipleLong keeps several rearm values as '|'-separated text in its disallowed
            // values, so "2|5" gives 2 and 5, and each is tried in turn. A token that is not a
            // number throws NumberFormatException out of this method.
            if (kind.equalsIgnoreCase("multipleLong")) {
                StringTokenizer disSt = new StringTokenizer(tobj.getDisAllowedValues(), "|");
                while (disSt.hasMoreTokens()) {
                    rearmArr.add(Long.parseLong(disSt.nextToken()));
                }
            } else {
                rearmArr.add(rearmValue);
            }
            Iterator itrRearm = rearmArr.iterator();
            while (itrRearm.hasNext()) {
                rearmValue = (Long)itrRearm.next();
                // checkRearmValue decides from the threshold type, the limit and the rearm value
                // whether the reading has recovered. genClear always returns the clear code, so a
                // recovery ends the check with clear.
                if ((needToCheckRearm) && (previousSeverity != severVal)) {
                    if (OpmCommonUtil.checkRearmValue(val, thresholdType, thresholdValue, rearmValue)) {
                        previousSeverity = checkForRearmCondition(val, pd, previousSeverity, severVal, tobj);
                        if (previousSeverity == severVal) {
                            return previousSeverity;
                        }
                    }
                }
            }
            // From here on no later threshold can clear the alarm; it can only be tested for
            // violation.
            needToCheckRearm = false;
            //now check whether threshold is violated...
            ArrayList thresArr = new ArrayList();
            // multipleLong reads its trigger values from the allowed-values text, split on '|'
            // like the rearm list.
            if (kind.equalsIgnoreCase("multipleLong")) {
                StringTokenizer allSt = new StringTokenizer(tobj.getAllowedValues(), "|");
                while (allSt.hasMoreTokens()) {
                    thresArr.add(Long.parseLong(allSt.nextToken()));
                }
            } else {
                thresArr.add(thresholdValue);
            }
            Iterator itrSev = thresArr.iterator();
            while (itrSev.hasNext()) {
                thresholdValue = (Long)itrSev.next();
                if (OpmCommonUtil.checkThresholdValue(val, thresholdType, thresholdValue)) {
                    // Set on every violation, including one that changes nothing.
                    if (pd.getSaveOnThreshold()) {
                        pd.setSavePollCount(-1);
                    }
                    if (severity == previousSeverity) {
                        //already in the same state, so not interested....
                        return previousSeverity;
                    } else {
                        //threshold failed, so set the previous severity and disarm the object
                        //let us check whether failure conditions are met in the polldata for continuous failures
                        if (getFailureStatus(false, true, pd)) {
                            // Still below the failure threshold. Under suppression the streak
                            // restarts, so suppressed polls never build toward an alarm.
                            if(isAlarmSuppressed){
                                pd.setFailureCount(0);
                            }
                            //the failure status threshold has not been violated, so dont set severity
                            return previousSeverity;
                        }
                        if(BGPMonitoringUtil.getInstance().isBGPPD(pd)){
                            // BGP peers keep a second consecutive-failure counter in
                            // BGPPeerMonitorHandler. While it reports that the condition is not
                            // yet met, the alarm waits as well, and under suppression that counter
                            // is reset.
                            if(BGPPeerMonitorHandler.getInstance().checkForBGPFailureStatus(pd.getId(),pd.getInstance())){
                                if(isAlarmSuppressed){
                                        BGPPeerMonitorHandler.getInstance().resetFailureThreshold(pd.getId(),pd.getInstance());
                                }
                                return previousSeverity;
                            }
                        }
                        // Both counters restart once the alarm is about to be raised.
                        if(BGPMonitoringUtil.getInstance().isBGPPD(pd)){
                            BGPPeerMonitorHandler.getInstance().resetFailureThreshold(pd.getId(),pd.getInstance());
                        }
                        pd.setFailureCount(0);//simply reset it to zero
                        previousSeverity = severity;

                        // Suppression is applied by parent type. A load-balancer parent uses its
                        // child flag, which is also set when the whole monitor is suppressed. In
                        // every branch a suppressed non-clear result becomes clear with no event;
                        // otherwise the violation message is sent.
                        if (LoadBalancerUtil.getInstance().isKempLB(pd.getParentObj())) {
                            if(isAlarmSuppressed) {
                                isKempAlarmSuppression =  true;
                            }
                            if ((previousSeverity != severVal) && (isKempAlarmSuppression)) {
                                previousSeverity = severVal;
                            } else {
                                mygenevent(previousSeverity, tobj, val, pd, forecastValue);
                            }
                        } else if (LoadBalancerUtil.getInstance().isLBDevice(pd.getParentObj())) {
                            if(isAlarmSuppressed) {
                                isLBChildAlarmSuppression =  true;
                            }
                            if ((previousSeverity != severVal) && (isLBChildAlarmSuppression)) {
                                previousSeverity = severVal;
                            } else {
                                mygenevent(previousSeverity, tobj, val, pd, forecastValue);
                            }
                        } else {
                            if ((previousSeverity != severVal) && (isAlarmSuppressed)) {
                                previousSeverity = severVal;
                            } else {
                                mygenevent(previousSeverity, tobj, val, pd, forecastValue);
                            }
                        }
                        return previousSeverity;
                    }
                }
            }
        }
        // No threshold was violated and none cleared: both failure counters restart and the
        // previous severity is kept.
        if(BGPMonitoringUtil.getInstance().isBGPPD(pd)){
            BGPPeerMonitorHandler.getInstance().resetFailureThreshold(pd.getId(),pd.getInstance());
        }
        pd.setFailureCount(0);
        return previousSeverity;
    }

    /**
     * Decimal check with fixed limits: adaptive mode is off.
     */
    static int checkThreshold(double val, String policyname, PolledData pd) {
        return checkThreshold(val, policyname, pd, false);
    }

    /**
     * Decimal version of the whole-number check, for the kinds double, percentage and
     * multipleDouble. NetworkPath polls get their thresholds and failure threshold by poll id and
     * instance. Forecasts and percentage deviations are rounded to two decimals with df.
     * Suppression from every source is combined in a single test just before the event.
     */
    static int checkThreshold(double val, String policyname, PolledData pd, boolean isAT) {
        int previousSeverity = pd.getPreviousSeverity();
        //if AlarmEngine has failed
        if (pfIfc == null) {
            return previousSeverity;
        }

        Map<Integer, ThresholdObject> thMap = null;
        if (pd.getName().equals("NetworkPath")) {
            thMap = getThresholdObjects(pd.getId(), pd.getInstance());
            // The failure threshold is looked up by poll id and instance joined as text, so id 12
            // and instance NETWORK_PATH_LATENCY give "12NETWORK_PATH_LATENCY". It is stored on the
            // poll before failures are counted.
            pd.setFailureThreshold(ThresholdSupport.getInstance().getFailureThreshold(pd.getId() + pd.getInstance()));
        } else {
            thMap = getThreshObjectsForOID(policyname, pd);
        }
        double orgVal = val;
        ThresholdObject tobj = null;
        String thresholdType = "";
        double thresholdValue = 0, rearmValue = 0, forecastValue = 0;
        int deviationType = 2; //default is absolute

        int severVal = SeverityInfo.getInstance().getClear();
        String kind = "";
        boolean needToCheckRearm = true;
        //for VI protocols the agent is taken from the parent object
        String agent = pd.getAgent();
        if ((pd.getProtocol().equals("VIWMI") || pd.getProtocol().equals("VIWebService")) && (!pd.getAgent().equalsIgnoreCase(pd.getParentObj()))) {
            agent = pd.getParentObj();
        }
        boolean isAlarmSuppressed = checkForDeviceOrMonitorSuppressed(pd);
        if (isAT) {
            Double forecastVal = AdaptiveThresholdUtil.getInstance().getCurrentHrForecastValueForPD(pd.getId(), policyname, pd.getInstance());
            if (forecastVal == null) {
                NmsLogMgr.POLLUSER.log("No forecasted values available. hence cannot check for adaptive thresholds " + pd.getId() + "," + policyname, 3);
                return previousSeverity;
            }
            // The forecast is rounded to two decimals, so 40.456 becomes 40.46.
            forecastValue = Double.parseDouble(df.format(forecastVal));
        }
        boolean isKempAlarmSuppression  = Boolean.FALSE;
        boolean isLBChildAlarmSuppression = false;
        try {
            // This branch runs whether or not the monitor is already suppressed; all suppression
            // flags are ORed together at the decision below.
            if (LoadBalancerUtil.getInstance().isKempLB(pd.getParentObj())) {
                if (pd.getIsMultiplePolledData()) {
                    String instance = pd.getInstance();
                    if (KempLoadBalancerConstants.VS_PDLIST.contains(policyname)) {
                        if(instance.startsWith(".")){
                            instance = instance.substring(1);
                        }
                        List<Integer> unmanagedVs = LoadBalancerUtil.getInstance().getKempUnmanagedVsIndexFromCache(pd.getParentObj());
                        if (unmanagedVs != null && unmanagedVs.contains(new Integer(instance))) {
                            isKempAlarmSuppression = true;
                        }
                    } else if (KempLoadBalancerConstants.RS_PDLIST.contains(policyname)) {
                        List<Integer> unmanagedRs = LoadBalancerUtil.getInstance().getKempUnmanagedRsIndex(pd.getParentObj());
                        if(instance.startsWith(".")){
                            instance = instance.substring(1);
                        }
                        if (unmanagedRs != null && unmanagedRs.contains(new Integer(instance))) {
                            isKempAlarmSuppression = true;
                        }
                    }
                }
            }else if(! isAlarmSuppressed && LoadBalancerUtil.getInstance().isLBDevice(pd.getParentObj())){
                if(pd.getIsMultiplePolledData()){
                    String instance = pd.getInstance();
                    if(F5LoadBalancerConstants.VS_PDLIST.contains(policyname)) {
                        Map<String, Long> vsNameMap = LoadBalancerUtil.getInstance().getVSNameFromCache(pd.getParentObj());
                        if(vsNameMap != null && !vsNameMap.isEmpty()){
                            if(vsNameMap.get(instance) != null){
                                Map<String,Object> vsDetails = LoadBalancerUtil.getInstance().getVSFromCache(pd.getParentObj(),vsNameMap.get(instance));
                                String vsInstance = (String)vsDetails.get("vsInstance");
                                List<String> suppressedVs = LoadBalancerUtil.getInstance().getAlarmSuppressedVSInstanceFromCache(pd.getParentObj());
                                if (suppressedVs != null && suppressedVs.contains(vsInstance)) {
                                    isLBChildAlarmSuppression = true;
                                }
                            }
                        }
                    }else{
                        if(F5LoadBalancerConstants.PM_PDLIST.contains(policyname)){
                            Map<String, Long> displayNameMap = LoadBalancerUtil.getInstance().getPoolMemberDisplayNameFromCache(pd.getParentObj());
                            if(displayNameMap != null && !displayNameMap.isEmpty()){
                                if(displayNameMap.get(instance) != null){
                                    Map<String,Object> pmDetails = LoadBalancerUtil.getInstance().getPoolMemberFromCache(pd.getParentObj(),displayNameMap.get(instance));
                                    String pmInstance = (String)pmDetails.get("pmInstance");
                                    List<String> unmanagedPM = LoadBalancerUtil.getInstance().getAlarmSuppressedPMInstanceFromCache(pd.getParentObj());
                                    if (unmanagedPM != null && unmanagedPM.contains(pmInstance)) {
                                        isLBChildAlarmSuppression = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        

        for (Map.Entry entry : thMap.entrySet()) {
            tobj = (ThresholdObject) entry.getValue();
            if (tobj == null) {
                continue;
            }
            String isAtEnabled = tobj.isATEnabled();
            if (isAtEnabled != null && isAtEnabled.equals("true") && !isAT) {
                NmsLogMgr.POLLUSER.log("AT enabled in thresholdobj, but not in ATdetails(model not available). hence cannot check for adaptive thresholds " + pd.getId() + "," + policyname, 3);
                return previousSeverity;
            }

            deviationType = Integer.parseInt(tobj.getDeviationType());
            kind = tobj.getKind();
            if (!(kind.equalsIgnoreCase("double") || kind.equalsIgnoreCase("percentage") || kind.equalsIgnoreCase("multipleDouble"))) {
                continue;
            }
            int severity = tobj.getSeverity();
            thresholdType = tobj.getThresholdType();

            if (!isAT) {
                thresholdValue = tobj.getThresholdValue();
                rearmValue = tobj.getRearmValue();
            } else if (deviationType == 2) {
                if ("max".equals(tobj.getThresholdType())) {
                    thresholdValue = forecastValue + tobj.getThresholdValue();
                    rearmValue = forecastValue + tobj.getRearmValue();
                } else if ("min".equals(tobj.getThresholdType())) {
                    thresholdValue = forecastValue - tobj.getThresholdValue();
                    rearmValue = forecastValue - tobj.getRearmValue();
                } else {
                    NmsLogMgr.POLLUSER.log(" Only max and min is supported. But got " + tobj.getThresholdType() + pd.getId() + "," + policyname, 3);
                    return previousSeverity;
                }
            } else if (deviationType == 1) {
                if ("max".equals(tobj.getThresholdType())) {
                    // Percentage deviation rounded to two decimals. For example, forecast 33.33
                    // and threshold 10 with type max give 3.333, rounded to 3.33, for a limit of
                    // about 36.66.
                    thresholdValue = forecastValue + Double.parseDouble(df.format((tobj.getThresholdValue()) * forecastValue / 100));
                    rearmValue = forecastValue + Double.parseDouble(df.format((tobj.getRearmValue()) * forecastValue / 100));
                } else if ("min".equals(tobj.getThresholdType())) {
                    thresholdValue = forecastValue - Double.parseDouble(df.format((tobj.getThresholdValue()) * forecastValue / 100));
                    rearmValue = forecastValue - Double.parseDouble(df.format((tobj.getRearmValue()) * forecastValue / 100));
                } else {
                    NmsLogMgr.POLLUSER.log(" Only max and min is supported. But got " + tobj.getThresholdType() + pd.getId() + "," + policyname, 3);
                    return previousSeverity;
                }
            }

            if (kind.equalsIgnoreCase("percentage")) {
                // The reading is cut to a whole number before the percentage is taken, so 12.9
                // counts as 12.
                val = getPercentageValueFromValue((long) orgVal, pd, tobj);
                if (val == -1) {
                    NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Cannot calculate percentage ,Zero value returned when getting Value for the oid given"), 3);
                    return previousSeverity;
                }
            } else {
                val = orgVal;
            }
            //we need to check rearm only if we are in failed threshold state
            ArrayList rearmArr = new ArrayList();

            // The rearm values are '|'-separated and parsed as decimals.
            if (kind.equalsIgnoreCase("multipleDouble")) {
                StringTokenizer disSt = new StringTokenizer(tobj.getDisAllowedValues(), "|");
                while (disSt.hasMoreTokens()) {
                    rearmArr.add(Double.parseDouble(disSt.nextToken()));
                }
            } else {
                rearmArr.add(rearmValue);
            }
            Iterator itrRearm = rearmArr.iterator();
            while (itrRearm.hasNext()) {
                rearmValue = (Double)itrRearm.next();
                if ((needToCheckRearm) && (previousSeverity != severVal)) {
                    if (OpmCommonUtil.checkRearmValue(val, thresholdType, thresholdValue, rearmValue)) {
                        previousSeverity = checkForRearmCondition(val, pd, previousSeverity, severVal, tobj);
                        if (previousSeverity == severVal) {
                            return previousSeverity;
                        }
                    }
                }
            }
            needToCheckRearm = false;
            //now check whether threshold is violated...
            ArrayList thresArr = new ArrayList();
            if (kind.equalsIgnoreCase("multipleDouble")) {
                StringTokenizer allSt = new StringTokenizer(tobj.getAllowedValues(), "|");
                while (allSt.hasMoreTokens()) {
                    thresArr.add(Double.parseDouble(allSt.nextToken()));
                }
            } else {
                thresArr.add(thresholdValue);
            }
            Iterator itrSev = thresArr.iterator();
            while (itrSev.hasNext()) {
                thresholdValue = (Double)itrSev.next();
                if (OpmCommonUtil.checkThresholdValue(val, thresholdType, thresholdValue)) {
                    if (pd.getSaveOnThreshold()) {
                        pd.setSavePollCount(-1);
                    }
                    if (severity == previousSeverity) {
                        //already in the same state, so not interested....
                        return previousSeverity;
                    } else {
                        //threshold failed, so set the previous severity and disarm the object
                        //let us check whether failure conditions are met in the polldata for continuous failures
                        if (getFailureStatus(false, true, pd)) {
                            if(isAlarmSuppressed){
                                pd.setFailureCount(0);
                            }
                            //the failure status threshold has not been violated, so dont set severity
                            return previousSeverity;
                        }
                        pd.setFailureCount(0);//simply reset it to zero
                        previousSeverity = severity;

                        // Any of the three suppression sources turns a non-clear result into
                        // clear, and no event is sent.
                        if ((previousSeverity != severVal) && (isAlarmSuppressed || isKempAlarmSuppression || isLBChildAlarmSuppression)) {
                            previousSeverity = severVal;
                        } else {
                            mygenevent(previousSeverity, tobj, val, pd, forecastValue);
                        }

                        return previousSeverity;
                    }
                }
            }
        }
        // No violation and no rearm: the counter restarts and the severity is kept.
        pd.setFailureCount(0);
        return previousSeverity;
    }

    /**
     * Builds the violation message for the given severity and sends it with the threshold's
     * category. A severity without a name sends nothing.
     */
    private static void mygenevent(int sever, ThresholdObject genThreshObj, long val, PolledData pd, long forecastVal) {
        String message = genThreshObj.getMessage();
        String instance = pd.getInstance().replace('.', ' ');
        String sevName = SeverityInfo.getInstance().getName(sever);
        String pdName = pd.getName();
        if (pdName.equals("stat")) { // No I18N
            pdName = "Response Time"; // No I18N
        } else if (!pdName.equals(pd.getPolicyName())) {
            pdName = pd.getPolicyName() + " - " + pdName;
        }
        if (!((instance.trim().equals("")) || (instance.trim().equals("-1")))) { // NO I18N
            pdName = pdName + " , Instance = " + instance.trim();
        }
        if (sevName == null) {
            return;
        }
        String mesgtosend = customizeMessage(pd, genThreshObj, val, sevName, genThreshObj.getMessage(), forecastVal);
        genEvent(sever, mesgtosend, genThreshObj.getCategory(), pd);
    }

    /**
     * Decimal version: the same naming check, then the decimal message builder.
     */
    private static void mygenevent(int sever, ThresholdObject genThreshObj, double val, PolledData pd, double forecastVal) {
        String message = genThreshObj.getMessage();
        String instance = pd.getInstance().replace('.', ' ');
        String sevName = SeverityInfo.getInstance().getName(sever);
        String pdName = pd.getName();
        if (pdName.equals("stat")) { // No I18N
            pdName = "Response Time"; // No I18N
        } else if (!pdName.equals(pd.getPolicyName())) {
            pdName = pd.getPolicyName() + " - " + pdName;
        }
        if (!((instance.trim().equals("")) || (instance.trim().equals("-1")))) { // NO I18N
            pdName = pdName + " , Instance = " + instance.trim();
        }
        if (sevName == null) {
            return;
        }
        String mesgtosend = customizeMessage(pd, genThreshObj, val, sevName, genThreshObj.getMessage(), forecastVal);
        genEvent(sever, mesgtosend, genThreshObj.getCategory(), pd);
    }


    /**
     * This returns a customized message
     */
    private static String customizeMessage(PolledData pd, ThresholdObject genThreshObj, long val, String sevName, String message, long forecastVal) {
        // Fills the placeholders for whole-number thresholds, choosing the instance text by
        // protocol and poll name first. There are four endings: multipleLong, adaptive, a
        // lookup-table match, and the plain fallback. Only the fallback appends the
        // top-application text built for the SSID byte-count policies.
        String instance = pd.getInstance();
        //special handling for the VIWebService protocol for properly replacing the fields in the message.
        if (pd.getProtocol().equals("VIWebService")) {
            // Web-service protocol: the partition-details policy shows the poll name. An instance
            // that is empty, -1 or equal to the parent shows the policy name. Multi-instance polls
            // show the InstanceData value.
            if (pd.getPolicyName().equals("VMware-vmPartitionDetails")) //No I18N
            {
                instance = pd.getName();
            } else if ((instance.equals("-1")) || (instance.equals("")) || pd.getParentObj().equals(instance)) //No I18N
            {
                instance = pd.getPolicyName();
            } else {
                if (pd.getIsMultiplePolledData()) //checking to avoid DB calls if the data is not available
                {
                    instance = getInstanceData(pd.getId(), pd.getInstance());
                }
            }
        } else if (pd.getName().equals("DiskSpaceMonitor")) {
            // Disk space values are divided by 1024 and labelled GB, so 5120 becomes 5; integer
            // division drops the rest, so 1500 becomes 1. Here the instance keeps its raw form.
            Long thrshVal = (long) genThreshObj.getThresholdValue(); //No I18N
            thrshVal = thrshVal / 1024;
            Long rearmVal = (long) genThreshObj.getRearmValue(); //No I18N
            rearmVal = rearmVal / 1024;
            Long value = val / 1024;
            message = graphUtil.findAndReplaceAll(message, "\\$CURRENTVALUE", value.toString()); //No I18N
            message = graphUtil.findAndReplaceAll(message, "\\$THRESHOLDVALUE", thrshVal.toString()); //No I18N
            message = graphUtil.findAndReplaceAll(message, "\\$REARMVALUE", rearmVal.toString()); //No I18N
            message = graphUtil.findAndReplaceAll(message, "\\$UNITS", "GB"); //No I18N
        } else {
            instance = pd.getInstance().replace('.', ' ').trim();
            if (!pd.getName().equals(pd.getPolicyName()) && (instance.equals("-1") || instance.equals(""))) {
                instance = pd.getName(); //No I18N
            } else if (pd.getIsMultiplePolledData() && !pd.getName().equals("stat")) {
                instance = getInstanceData(pd.getId(), pd.getInstance());
            }
        }
        
        // When isMSSQLMonitor holds for the poll id, the instance name from getMSSQLInstanceFromPD
        // is put in front of the message.
        String mssqlInstanceName = ""; //No I18N
        boolean mssqlMonitor = OpmCommonUtil.getInstance().isMSSQLMonitor(pd.getId());
        if (mssqlMonitor) {
            mssqlInstanceName = OpmCommonUtil.getInstance().getMSSQLInstanceFromPD(pd);
        }
        message = mssqlInstanceName + message;
        
        Properties graphProps = getBasicGraphDetails(pd, instance);
        instance = graphUtil.findAndReplaceAll(instance, "\\\\", "\\\\\\\\");
        instance = graphUtil.findAndReplaceAll(instance, "\\$", "\\\\\\$");
        StringBuffer sb = new StringBuffer();
        
        // For the four SSID byte-count policies, the agent's AP MAC id is looked up through the
        // APDetails and NetFlow_APMac tables. If one is found, a troubleshooting report over the
        // last ten minutes (10*60*1000 ms) for the poll's SSID yields the top applications. They
        // are added to sb as "app (traffic)" items, separated by commas.
        if(pd.getPolicyName().equals("BSSIDTransmittedBytes") || pd.getPolicyName().equals("BSSIDReceivedBytes") || pd.getPolicyName().equals("H3CAPSSIDTransmittedBytes") || pd.getPolicyName().equals("H3CAPSSIDReceivedBytes")){ //No I18N
            LinkedList whereCri = new LinkedList();
            whereCri.add(pd.getAgent());
            String nfaAPID = DBQueryUtil.getInstance().executeQueryForSingleValue("select APMAC_ID from NetFlow_APMac where APMAC=(select MACADDRESS from APDetails where NAME=?)",whereCri); //No I18N
            if(nfaAPID != null) {
                String routerID = ApiDBUtil.getInstance().getWLCRouterID(nfaAPID);
                ArrayList<CustomBean> criteriaList = new ArrayList(); 
                // The same criteria list is reused with the poll instance to read its SSID from
                // InstanceData. If that fails, the error is printed and the report runs without
                // the SSID criterion.
                whereCri.set(0,pd.getInstance());
                try {
                    CustomBean criteria = new CustomBean("SSID",DBQueryUtil.getInstance().executeQueryForSingleValue("select  DISTINCT(value) from InstanceData where INSTANCE=?",whereCri), true); //No I18N
                    criteriaList.add(criteria);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Vector result = WLCReportHandler.getInstance().getWlcTroubleShootReport(System.currentTimeMillis()-(10*60*1000), System.currentTimeMillis(), routerID,"IN", "OR", criteriaList, "ipaddress", 2, 0,1, "application", System.currentTimeMillis(), null, "false", 0,Long.parseLong(nfaAPID), false, 0, 0, TimeZone.getDefault().getID()); //No I18N
                ArrayList res = new ReportApiHandler().processWlcTShootData(result,"application","false",routerID);//No I18N
                if(!res.isEmpty()) {
                    sb.append(". "+NmsUtil.GetString("opm.nfa.alert.topapp")+" : ");  // No I18N
                    for(int i=0;i<res.size();i++) {
                        HashMap temp = (HashMap)res.get(i);
                        sb.append(temp.get("app")); // No I18N
                        sb.append(" ("+temp.get("traffic")+") "); // No I18N
                        
                        if(i != res.size()-1) {
                            sb.append(", "); // No I18N
                        }
                    }
                }
            }
        }
        
        // Dollar signs in the display name are escaped because it is used as replacement text.
        String valueToReplace = NmsUtil.GetString(graphProps.getProperty("DISPLAYNAME", pd.getPolicyName()));
        valueToReplace=graphUtil.findAndReplaceAll(valueToReplace, "\\$", "\\\\\\$");
        // multipleLong messages show the reading itself as both the current and the threshold
        // value, and the '|'-separated disallowed text as the rearm value. When the policy has a
        // lookup table and one of its keys equals the reading, the current value also gets that
        // key's label, so 3 with label L becomes "3(L)".
        if (genThreshObj.getKind().equalsIgnoreCase("multipleLong")) { // No I18N
            Map mappingMon = APIDBUtil.getInstance().lookupValueForMonitors();
            if (mappingMon.containsKey(pd.getPolicyName())) {
                try {
                    HashMap map = (HashMap) mappingMon.get(pd.getPolicyName());
                    HashMap<Integer, String> lookval = (HashMap) map.get("lookupValues"); // No I18N
                    for (Map.Entry<Integer, String> entry : lookval.entrySet()) {
                        Integer index = entry.getKey();
                        if (index.longValue() == val) {
                            message = graphUtil.findAndReplaceAll(message, "\\$MONITOR", valueToReplace);
                            message = graphUtil.findAndReplaceAll(message, "\\$UNITS", graphProps.getProperty("UNITS", "%"));
                            message = graphUtil.findAndReplaceAll(message, "\\$THRESHOLDVALUE", Long.toString(val));
                            message = graphUtil.findAndReplaceAll(message, "\\$REARMVALUE", genThreshObj.getDisAllowedValues());
                            message = graphUtil.findAndReplaceAll(message, "\\$CURRENTVALUE", (Long.toString(val) + "(" + entry.getValue() + ")"));
                            message = graphUtil.findAndReplaceAll(message, "\\$SEVERITY", sevName);
                            message = graphUtil.findAndReplaceAll(message, "\\$INSTANCE", instance);
                            return message;
                        }
                    }
                } catch (Exception ex) {
                    MonitoringLogger.printErr(1, "Exception thrown while customizemessage", ex);
                }
            }
            message = graphUtil.findAndReplaceAll(message, "\\$MONITOR", valueToReplace);
            message = graphUtil.findAndReplaceAll(message, "\\$UNITS", graphProps.getProperty("UNITS", "%"));
            message = graphUtil.findAndReplaceAll(message, "\\$THRESHOLDVALUE", Long.toString(val));
            message = graphUtil.findAndReplaceAll(message, "\\$REARMVALUE", genThreshObj.getDisAllowedValues());
            message = graphUtil.findAndReplaceAll(message, "\\$CURRENTVALUE", Long.toString(val));
            message = graphUtil.findAndReplaceAll(message, "\\$SEVERITY", sevName);
            message = graphUtil.findAndReplaceAll(message, "\\$INSTANCE", instance);
            return message;
        }
        // Adaptive messages show the limit worked out from the forecast, cut to a whole number,
        // and put the forecast itself into $EXPECTEDVALUE. The rearm value stays the configured
        // one. The starting value, threshold plus forecast, is kept only for threshold types other
        // than max and min.
        if (genThreshObj.isATEnabled().equalsIgnoreCase("true")) {
            double threshVal = genThreshObj.getThresholdValue() + forecastVal;
            int deviationType = Integer.parseInt(genThreshObj.getDeviationType());

            if (deviationType == 2) {
                if ("max".equals(genThreshObj.getThresholdType())) {
                    threshVal = forecastVal + genThreshObj.getThresholdValue();
                } else if ("min".equals(genThreshObj.getThresholdType())) {
                    threshVal = forecastVal - genThreshObj.getThresholdValue();
                }
            } else if (deviationType == 1) {
                if ("max".equals(genThreshObj.getThresholdType())) {
                    threshVal = forecastVal + Double.parseDouble(df.format((genThreshObj.getThresholdValue()) * forecastVal / 100));
                } else if ("min".equals(genThreshObj.getThresholdType())) {
                    threshVal = forecastVal - Double.parseDouble(df.format((genThreshObj.getThresholdValue()) * forecastVal / 100));
                }
            }
            String threshValue = Long.toString((long) threshVal);
            message = graphUtil.findAndReplaceAll(message, "\\$MONITOR", valueToReplace);
            message = graphUtil.findAndReplaceAll(message, "\\$UNITS", graphProps.getProperty("UNITS", "%"));
            message = graphUtil.findAndReplaceAll(message, "\\$THRESHOLDVALUE", threshValue);
            message = graphUtil.findAndReplaceAll(message, "\\$REARMVALUE", Long.toString((long) genThreshObj.getRearmValue()));
            message = graphUtil.findAndReplaceAll(message, "\\$CURRENTVALUE", Long.toString(val));
            message = graphUtil.findAndReplaceAll(message, "\\$SEVERITY", sevName);
            message = graphUtil.findAndReplaceAll(message, "\\$INSTANCE", instance);
            message = graphUtil.findAndReplaceAll(message, "\\$EXPECTEDVALUE", forecastVal + "");
            return message;
        }
        // Not adaptive: a matching lookup label is added to the current value as above. Otherwise
        // the fallback fills in the configured threshold and rearm values, cut to whole numbers.
        Map mappingMon = APIDBUtil.getInstance().lookupValueForMonitors();
        if (mappingMon.containsKey(pd.getPolicyName())) {
            try {
                HashMap map = (HashMap) mappingMon.get(pd.getPolicyName());
                HashMap<Integer, String> lookval = (HashMap) map.get("lookupValues"); // No I18N
                for (Map.Entry<Integer, String> entry : lookval.entrySet()) {
                    Integer index = entry.getKey();
                    if (index.longValue() == val) {
                        message = graphUtil.findAndReplaceAll(message, "\\$MONITOR", valueToReplace);
                        message = graphUtil.findAndReplaceAll(message, "\\$UNITS", graphProps.getProperty("UNITS", "%"));
                        message = graphUtil.findAndReplaceAll(message, "\\$THRESHOLDVALUE", Long.toString((long) genThreshObj.getThresholdValue()));
                        message = graphUtil.findAndReplaceAll(message, "\\$REARMVALUE", Long.toString((long) genThreshObj.getRearmValue()));
                        message = graphUtil.findAndReplaceAll(message, "\\$CURRENTVALUE", (Long.toString(val) + "(" + entry.getValue() + ")"));
                        message = graphUtil.findAndReplaceAll(message, "\\$SEVERITY", sevName);
                        message = graphUtil.findAndReplaceAll(message, "\\$INSTANCE", instance);
                        return message;
                    }
                }
            } catch (Exception ex) {
                MonitoringLogger.printErr(1, "Exception thrown while customizemessage", ex);
            }
        }
        message = graphUtil.findAndReplaceAll(message, "\\$MONITOR", valueToReplace);
        message = graphUtil.findAndReplaceAll(message, "\\$UNITS", graphProps.getProperty("UNITS", "%")); //No I18N
        message = graphUtil.findAndReplaceAll(message, "\\$THRESHOLDVALUE", Long.toString((long) genThreshObj.getThresholdValue())); //No I18N
        message = graphUtil.findAndReplaceAll(message, "\\$REARMVALUE", Long.toString((long) genThreshObj.getRearmValue())); //No I18N
        message = graphUtil.findAndReplaceAll(message, "\\$CURRENTVALUE", Long.toString(val)); //No I18N
        message = graphUtil.findAndReplaceAll(message, "\\$SEVERITY", sevName); //No I18N
        message = graphUtil.findAndReplaceAll(message, "\\$INSTANCE", instance); //No I18N
        // Only this ending carries the top-application text from sb.
        return message + sb.toString();
    }

    /**
     * This returns a customized message
     */
    private static String customizeMessage(PolledData pd, ThresholdObject genThreshObj, double val, String sevName, String message, double forecastVal) {
        // Decimal version. Values are written with ReportUtil.getGraphDecimalFormat, and there is
        // no lookup-table step and no SSID report.
        String instance = pd.getInstance();
        //special handling for the VIWebService protocol for properly replacing the fields in the message.
        if (pd.getProtocol().equals("VIWebService")) {
            if (pd.getPolicyName().equals("VMware-vmPartitionDetails")) //No I18N
            {
                instance = pd.getName();
            } else if ((instance.equals("-1")) || (instance.equals("")) || pd.getParentObj().equals(instance)) //No I18N
            {
                instance = pd.getPolicyName();
            } else {
                if (pd.getIsMultiplePolledData()) //checking to avoid DB calls if the data is not available
                {
                    instance = getInstanceData(pd.getId(), pd.getInstance());
                }
            }
        } else if (pd.getName().equals("DiskSpaceMonitor")) {
            // Disk space: only when the threshold's oid type is GB are the current, threshold and
            // rearm values divided by 1024, so 2048.0 becomes 2. $UNITS takes the oid type,
            // whatever it is.
            String unit = genThreshObj.getOidType();
            if (unit.equals("GB")) {
                Double thrshVal = (Double) genThreshObj.getThresholdValue(); //No I18N
                thrshVal = thrshVal / 1024;
                Double rearmVal = (Double) genThreshObj.getRearmValue(); //No I18N
                rearmVal = rearmVal / 1024;
                Double value = val / 1024;
                message = graphUtil.findAndReplaceAll(message, "\\$CURRENTVALUE", ReportUtil.getGraphDecimalFormat(value)); //No I18N
                message = graphUtil.findAndReplaceAll(message, "\\$THRESHOLDVALUE", ReportUtil.getGraphDecimalFormat(thrshVal)); //No I18N
                message = graphUtil.findAndReplaceAll(message, "\\$REARMVALUE", ReportUtil.getGraphDecimalFormat(rearmVal)); //No I18N
            }
            message = graphUtil.findAndReplaceAll(message, "\\$UNITS", unit); //No I18N
        } else {
            instance = pd.getInstance().replace('.', ' ').trim();
            if (!pd.getName().equals(pd.getPolicyName()) && (instance.equals("-1") || instance.equals(""))) {
                instance = pd.getName(); //No I18N
            } else if (pd.getIsMultiplePolledData() && !pd.getName().equals("stat")) {
                instance = getInstanceData(pd.getId(), pd.getInstance());
            }
        }
        
        String mssqlInstanceName = ""; //No I18N
        boolean mssqlMonitor = OpmCommonUtil.getInstance().isMSSQLMonitor(pd.getId());
        if (mssqlMonitor) {
            mssqlInstanceName = OpmCommonUtil.getInstance().getMSSQLInstanceFromPD(pd);
        }
        message = mssqlInstanceName + message;
        
        Properties graphProps = getBasicGraphDetails(pd, instance);
        instance = graphUtil.findAndReplaceAll(instance, "\\\\", "\\\\\\\\");
        instance = graphUtil.findAndReplaceAll(instance, "\\$", "\\\\\\$");
        String valueToReplace = NmsUtil.GetString(graphProps.getProperty("DISPLAYNAME", pd.getPolicyName()));
        valueToReplace=graphUtil.findAndReplaceAll(valueToReplace, "\\$", "\\\\\\$");
        // multipleDouble shows the reading as both the current and the threshold value, and the
        // '|'-separated disallowed text as the rearm value.
        if (genThreshObj.getKind().equalsIgnoreCase("multipleDouble")) {
            message = graphUtil.findAndReplaceAll(message, "\\$MONITOR", valueToReplace);
            message = graphUtil.findAndReplaceAll(message, "\\$UNITS", graphProps.getProperty("UNITS", "%"));
            message = graphUtil.findAndReplaceAll(message, "\\$THRESHOLDVALUE", Double.toString(val));
            message = graphUtil.findAndReplaceAll(message, "\\$REARMVALUE", genThreshObj.getDisAllowedValues());
            message = graphUtil.findAndReplaceAll(message, "\\$CURRENTVALUE", Double.toString(val));
            message = graphUtil.findAndReplaceAll(message, "\\$SEVERITY", sevName);
            message = graphUtil.findAndReplaceAll(message, "\\$INSTANCE", instance);
            return message;
        }
        // The limit is worked out from the forecast in the same way as in the check, with
        // two-decimal rounding for percentage deviation. This ending leaves $REARMVALUE unfilled.
        if (genThreshObj.isATEnabled().equalsIgnoreCase("true")) {
            double threshVal = genThreshObj.getThresholdValue() + forecastVal;
            int deviationType = Integer.parseInt(genThreshObj.getDeviationType());

            if (deviationType == 2) {
                if ("max".equals(genThreshObj.getThresholdType())) {
                    threshVal = forecastVal + genThreshObj.getThresholdValue();
                } else if ("min".equals(genThreshObj.getThresholdType())) {
                    threshVal = forecastVal - genThreshObj.getThresholdValue();
                }
            } else if (deviationType == 1) {
                if ("max".equals(genThreshObj.getThresholdType())) {
                    threshVal = forecastVal + Double.parseDouble(df.format((genThreshObj.getThresholdValue()) * forecastVal / 100));
                } else if ("min".equals(genThreshObj.getThresholdType())) {
                    threshVal = forecastVal - Double.parseDouble(df.format((genThreshObj.getThresholdValue()) * forecastVal / 100));
                }
            }
            message = graphUtil.findAndReplaceAll(message, "\\$MONITOR", valueToReplace);
            message = graphUtil.findAndReplaceAll(message, "\\$UNITS", graphProps.getProperty("UNITS", "%"));
            message = graphUtil.findAndReplaceAll(message, "\\$THRESHOLDVALUE", ReportUtil.getGraphDecimalFormat(threshVal));
            message = graphUtil.findAndReplaceAll(message, "\\$CURRENTVALUE", ReportUtil.getGraphDecimalFormat(val));
            message = graphUtil.findAndReplaceAll(message, "\\$SEVERITY", sevName);
            message = graphUtil.findAndReplaceAll(message, "\\$INSTANCE", instance);
            message = graphUtil.findAndReplaceAll(message, "\\$EXPECTEDVALUE", forecastVal + "");
            return message;
        }
        message = graphUtil.findAndReplaceAll(message, "\\$MONITOR", valueToReplace);
        message = graphUtil.findAndReplaceAll(message, "\\$UNITS", graphProps.getProperty("UNITS", "%")); //No I18N
        message = graphUtil.findAndReplaceAll(message, "\\$THRESHOLDVALUE", ReportUtil.getGraphDecimalFormat(genThreshObj.getThresholdValue())); //No I18N
        message = graphUtil.findAndReplaceAll(message, "\\$REARMVALUE", ReportUtil.getGraphDecimalFormat(genThreshObj.getRearmValue())); //No I18N
        message = graphUtil.findAndReplaceAll(message, "\\$CURRENTVALUE", ReportUtil.getGraphDecimalFormat(val)); //No I18N
        message = graphUtil.findAndReplaceAll(message, "\\$SEVERITY", sevName); //No I18N
        message = graphUtil.findAndReplaceAll(message, "\\$INSTANCE", instance); //No I18N
        return message;
    }

    /**
     * Retrieves basic details required for graph
     */
    private static Properties getBasicGraphDetails(PolledData pd, String instance) {
        // Display name and units for the message placeholders. "stat" and NetworkPath polls get
        // fixed values chosen by instance; every other poll uses the graph details stored for its
        // policy name.
        Properties toRet = null;
        if (pd.getName().equals("stat")) {
            toRet = new Properties();
            // Only the exact instance Packet_Loss selects packet loss in percent; any other stat
            // instance is shown as response time in ms.
            if (instance.equals("Packet_Loss")) {
                toRet.setProperty("DISPLAYNAME", "Packet Loss");
                toRet.setProperty("UNITS", "%");
            } else {
                toRet.setProperty("DISPLAYNAME", "Response Time");
                toRet.setProperty("UNITS", "ms");
            }
            return toRet;
        } else if (pd.getName().equals("NetworkPath")) {
            toRet = new Properties();
            // Only NETWORK_PATH_LATENCY is treated as latency in ms; any other NetworkPath
            // instance is reported as packet loss in percent.
            if (instance.equals("NETWORK_PATH_LATENCY")) {
                toRet.setProperty("DISPLAYNAME", "Network Path Latency");
                toRet.setProperty("UNITS", "ms");
            } else {
                toRet.setProperty("DISPLAYNAME", "Network Path Packet Loss");
                toRet.setProperty("UNITS", "%");
            }
            return toRet;
        }
        return graphUtil.getBasicGraphDetails(pd.getPolicyName());
    }

    /**
     * Sends the threshold's clear message, with the name of the clear severity filled in and -1
     * passed as the forecast argument.
     */
    private static void mygenClearEvent(int sever, ThresholdObject tobj, long val, PolledData pd) {
        String mesg = tobj.getClrMessage();
        String pdName = pd.getName();
        String instance = pd.getInstance().replace('.', ' ');
        if (pdName.equals("stat")) {
            pdName = "Response Time";
        } else if (!pdName.equals(pd.getPolicyName())) {
            pdName = pd.getPolicyName() + " - " + pdName;
        }
        if (!((instance.trim().equals("")) || (instance.trim().equals("-1")))) {
            pdName = pdName + " , Instance  " + instance.trim();
        }
        String mesgtosend = customizeMessage(pd, tobj, val, SeverityInfo.getInstance().getName(sever), tobj.getClrMessage(), -1);
        genEvent(sever, mesgtosend, tobj.getCategory(), pd);
    }

    /**
     * Decimal version, built the same way.
     */
    private static void mygenClearEvent(int sever, ThresholdObject tobj, double val, PolledData pd) {
        String mesg = tobj.getClrMessage();
        String pdName = pd.getName();
        String instance = pd.getInstance().replace('.', ' ');
        if (pdName.equals("stat")) {
            pdName = "Response Time";
        } else if (!pdName.equals(pd.getPolicyName())) {
            pdName = pd.getPolicyName() + " - " + pdName;
        }
        if (!((instance.trim().equals("")) || (instance.trim().equals("-1")))) {
            pdName = pdName + " , Instance  " + instance.trim();
        }
        String mesgtosend = customizeMessage(pd, tobj, val, SeverityInfo.getInstance().getName(sever), tobj.getClrMessage(), -1);
        genEvent(sever, mesgtosend, tobj.getCategory(), pd);
    }

    /**
     * Each event goes to pfIfc twice: once with the PolledData and once with agent, oid and
     * instance as separate values. pfIfc must not be null; the checkThreshold guards return before
     * any path reaches this call.
     */
    private static void genEvent(int sev, String msg, String category, PolledData pd) {
        pfIfc.genInputEvent(sev, msg, category, pd);
        pfIfc.genInputEvent(sev, msg, pd.getAgent(), pd.getOid(), category, pd.getInstance());
    }

    /**
     * Looks up each of the poll's threshold names in threshHash and returns the results keyed by
     * severity in a TreeMap, so of two thresholds with the same severity only the last one listed
     * is kept. Multi-instance polls resolve names for their current instance. A poll without a
     * name gives null; an empty name list gives an empty map.
     */
    public static Map<Integer, ThresholdObject> getThreshObjectsForOID(String policyname, PolledData pd) {
        ThresholdObject obj = null;
        Map<Integer,ThresholdObject> retMap = new TreeMap<Integer,ThresholdObject>();
        Vector namesVect = new Vector();
        if (pd.getName() == null) return null;

        if (pd.getIsMultiplePolledData()) {
            namesVect = ((MultiplePolledData) pd).getThresholdNames(pd.getInstance());

        } else {
            namesVect = pd.getThresholdNames();
        }
        if ((namesVect != null) && (namesVect.size() != 0)) {
            Enumeration en = namesVect.elements();
            while (en.hasMoreElements()) {
                obj = threshHash.get(en.nextElement());
                if (obj != null) {
                    retMap.put(obj.getSeverity(),obj);
                }
            }
            return retMap;
        } else {
            return retMap;
        }
    }

    /**
     * Returns thresholds mapped to this monitor as a map
     */
    public static Map<Integer, ThresholdObject> getThresholdObjects(long pollID, String instance) {
        // Returns the same kind of map, but the names come from the poll-to-threshold map for the
        // poll id, selected by instance. A missing map or instance entry gives an empty map. An
        // exception is printed, and whatever was collected so far is returned.
        Map<Integer,ThresholdObject> retMap = new TreeMap<Integer,ThresholdObject>();
        try {
            Hashtable instanceVsThreshNames = graphUtil.getPoll2ThresholdMap(pollID);
            if (instanceVsThreshNames == null || instanceVsThreshNames.isEmpty()) {
                return retMap;
            }
            Vector thresholdNames = (Vector) instanceVsThreshNames.get(instance);
            if (thresholdNames == null) {
                return retMap;
            }

            Enumeration en = thresholdNames.elements();

            while (en.hasMoreElements()) {
                String thresName = (String) en.nextElement();
                ThresholdObject obj = threshHash.get(thresName);
                if (obj != null) {
                    retMap.put(obj.getSeverity(), obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * Replaces all thresholds at once while holding the threshHash lock. When two entries share a
     * name, the later one wins.
     */
    static void addThresholds(Vector threshVec) {
        synchronized (threshHash) {
            threshHash.clear();
            Enumeration en = threshVec.elements();
            while (en.hasMoreElements()) {
                ThresholdObject thObj = (ThresholdObject) en.nextElement();
                threshHash.put(thObj.getName(), thObj);
            }
        }
    }

    /**
     * Adds a single threshold, or overwrites one with the same name.
     */
    static void addThreshold(ThresholdObject thObj) {
        threshHash.put(thObj.getName(), thObj);
    }

    /**
     * Removes a threshold by name; an unknown name changes nothing.
     */
    static void removeThreshold(ThresholdObject thObj) {
        threshHash.remove(thObj.getName());
    }

    /**
     * Returns the reading as a whole percent of a total fetched by an SNMP GET on the threshold's
     * OID. For example, 250 of 1000 gives 25, and 333 of 1000 gives 33 because of integer
     * division. It returns 0 when the GET yields nothing, has an unexpected type or fails, and -1
     * when the total is 0.
     */
    private static long getPercentageValueFromValue(long val, PolledData pd, ThresholdObject tobj) {
        Long Val = null;
        SnmpTarget target = new SnmpTarget();
        try {
            // Version strings map to SNMP version codes: v3 to 3, with user and context; any v2
            // variant to 1; v1 to 0. Any other string leaves the target's default.
            if (pd.getSnmpVersion().equals("v3")) {
                target.setSnmpVersion(3);
                target.setPrincipal(pd.getUserName());
                target.setContextName(pd.getContextName());
            } else if (pd.getSnmpVersion().startsWith("v2")) {
                target.setSnmpVersion(1);
            } else if (pd.getSnmpVersion().equals("v1")) {
                target.setSnmpVersion(0);
            }
            target.setTimeout(SNMP_TIMEOUT);
            target.setCommunity(pd.getCommunity());
            target.setTargetHost(pd.getDnsName());
            target.setTargetPort(pd.getPort());
            SnmpVar var = target.snmpGet(new SnmpOID(ThresholdUtil.getOidWithSuffix(tobj,pd)));

            if (var == null) {
                return 0;
            } else if (var.getType() == 2) {
                Val = new Long(((Integer) var.toValue()).longValue());
            } else if (var.getType() == 70) {
                BigInteger Value = ((SnmpCounter64) var).toBigInteger();
                Val = new Long(Value.longValue());
            } else {
                try {
                    Val = (Long)var.toValue();
                } catch (java.lang.ClassCastException cce) {
                    NmsLogMgr.POLLUSER.fail(NmsUtil.GetString("Exception while calculating percentage ") + cce, cce);
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The SNMP target is released on every path, including the early returns.
            cleanUp(target);
        }
        if (Val.longValue() == 0) {
            return -1;
        }
        return ((val * 100) / Val.longValue());
    }

    /**
     * cleans the snmptarget and closes the snmpsession associated with it.
     */
    static void cleanUp(SnmpTarget target) {
        // Releases the target's resources; a null target is ignored.
        if (target != null) {
            target.releaseResources();
            target = null;
        }
    }

    /**
     * Returns the appropriate OID to snmp with
     */
    private static String getOidWithSuffix(ThresholdObject tobj, PolledData pd) {
        // Builds the OID to query from the threshold's oid type. node adds 0 to an OID ending in a
        // dot, so "x.y." becomes "x.y.0". multiple drops a trailing dot and appends the poll
        // instance, so "x.y." with ".5" gives "x.y.5". interface makes sure there is a dot and
        // appends the poll suffix. Other types leave the OID unchanged.
        String oid = tobj.getOidValue();
        String oidType = tobj.getOidType();
        if (oidType.equalsIgnoreCase("node")) {
            if (oid.endsWith(".")) {
                oid = oid + "0";
            }
        } else if (oidType.equalsIgnoreCase("multiple")) {
            if (oid.endsWith(".")) {
                int len = oid.length() - 1;
                oid = oid.substring(0, len);
            }
            oid = oid + pd.getInstance();
        } else if (oidType.equalsIgnoreCase("interface")) {
            if (!oid.endsWith(".")) {
                oid = oid + ".";
            }
            NmsLogMgr.POLLUSER.log("WARNING :::: Trying to fetch interface index from polleddata. This will create problem in LEE.", 3);
            oid = oid + pd.getSuffix();
        }
        return oid;
    }

    /**
     * returns the current status of the failure. If generatePoll is specified, then the failure variable will be
     * incremented to indicate the poll failure.
     */
    private static boolean getFailureStatus(boolean armed, boolean generatePoll, PolledData pd) {
        // When generatePoll is set, this poll is counted as a failure; a negative count restarts
        // at 1. The method returns true while the count is still below the failure threshold,
        // meaning the alarm must wait. With a threshold of 3, the first two violations return true
        // and the third returns false.
        if (generatePoll) {
            if (pd.getFailureCount() >= 0) {
                pd.setFailureCount(pd.getFailureCount() + 1);
            } else {
                pd.setFailureCount(1);
            }
        }
        if (pd.getFailureCount() >= pd.getFailureThreshold()) {
            return false;
        }
        return true;
    }

    /**
     * Resets to the clear severity and generates clear event
     */
    private static int checkForRearmCondition(long val, PolledData pd, int previousSeverity, int clearVal, ThresholdObject tobj) {
        // Both overloads hand off to genClear and so always return clearVal.
        return genClear(tobj, clearVal, pd, val, previousSeverity);
    }

    /**
     * Resets to the clear severity and generates clear event
     */
    private static int checkForRearmCondition(double val, PolledData pd, int previousSeverity, int clearVal, ThresholdObject tobj) {
        return genClear(tobj, clearVal, pd, val, previousSeverity);
    }

    /**
     * Sets severity to clear and resets fault count. Generates an clear event if required.
     */
    private static int genClear(ThresholdObject tobj, int clearVal, PolledData pd, long val, int previousSeverity) {
        // Resets the failure counters, including the BGP peer counter for BGP polls, returns the
        // clear code, and sends a clear message only when the threshold asks for one.
        if(BGPMonitoringUtil.getInstance().isBGPPD(pd)){
            BGPPeerMonitorHandler.getInstance().resetFailureThreshold(pd.getId(),pd.getInstance());
        }
        pd.setFailureCount(0);
        previousSeverity = clearVal;
        if (tobj.getSendClearStatus()) {
            mygenClearEvent(clearVal, tobj, val, pd);
        }
        return previousSeverity;
    }

    /**
     * Sets severity to clear and resets fault count. Generates an clear event if required.
     */
    private static int genClear(ThresholdObject tobj, int clearVal, PolledData pd, double val, int previousSeverity) {
        // Decimal version; it resets only the poll's own counter.
        pd.setFailureCount(0);
        previousSeverity = clearVal;
        if (tobj.getSendClearStatus()) {
            mygenClearEvent(clearVal, tobj, val, pd);
        }
        return previousSeverity;
    }

    /**
     * Retrieves the value of the "VALUE" column for the corresponding instance pollid pair from the InstanceData table.
     *
     * @param id PollID
     * @param instance Instancename from which the value has to be got
     * @return  VALUE column value from the database row. If rows does not exist, then instance name will be returned.
     */
    public static String getInstanceData(long id, String instance) {
        // A database error is printed and also falls back to returning the instance.
        Row row = new Row("InstanceData");
        row.set("POLLID",id);
        row.set("INSTANCE", instance);
        DataObject data;
        try {
            data = DataAccess.get("InstanceData", row);
            if (data.isEmpty()) {
                return instance;
            }
            return (String) data.getFirstRow("InstanceData").get("VALUE");
        } catch (Exception e) {
            e.printStackTrace();
            return instance;
        }
    }

    /**
     * Sets the save-poll count to -1 when the poll saves on threshold, and returns
     * triggerSeverity.
     */
    private static int genThresholdEvent(PolledData pd, ThresholdObject tobj, int triggerSeverity, int previousSeverity, boolean armed, int genInt, String genMesg, String genCategory) {
        if (pd.getSaveOnThreshold()) {
            pd.setSavePollCount(-1);
        }
        genInt = triggerSeverity;
        genMesg = tobj.getMessage();
        genCategory = tobj.getCategory();
        return genInt;
    }
}
