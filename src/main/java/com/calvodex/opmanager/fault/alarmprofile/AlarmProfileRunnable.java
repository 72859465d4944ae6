/*
 * Evaluates one alarm profile per run: it reads the profile by ID, checks source-device
 * suppression and the business-hour window, then runs the trigger query or queries and raises a
 * trigger event once enough consecutive runs have matched. After that, if the profile's entity
 * already has an uncleared alarm, it runs the rearm queries and may raise a rearm event. The run
 * method stores the profile in a field that generateAlarm and the query helpers read, so those
 * helpers only work after run has set it. The consecutive-match counter is kept on the profile
 * object, not on this runnable.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.me.opmanager.server.util.OpmanagerLogicalGroupCache;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.severity.SeverityInfo;
import com.calvodex.opmanager.fault.framework.ITOMFaultGenerateEvent;
import com.me.opmanager.server.cache.AlarmCache;
import com.me.opmanager.server.cache.AlarmCacheHandler;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class AlarmProfileRunnable implements Runnable {
    /**
     * Stays null until a run looks the profile up, which is why the catch block in run falls back
     * to the ID.
     */
    private AlarmProfile alarmProfile = null;
    private long alarmProfileID = -1;

    /**
     * Stores only the ID, so a runnable can be built before its profile is in the map.
     */
    public AlarmProfileRunnable(long profileID) {
        this.alarmProfileID = profileID;
    }

    @Override
    public void run() {
        // Collects one log line for the whole run; if a step throws, the catch block logs whatever
        // was collected so far, which shows how far evaluation got.
        StringBuilder logDetail = new StringBuilder();
        try {
            // The profile is read afresh on each run, so edits to the map apply on the next cycle.
            // If the ID is missing, the next line throws and the catch block logs it. That log
            // call then names the profile by its ID.
            alarmProfile = AlarmProfileUtil.alarmProfiles.get(alarmProfileID);
            long startTime = System.currentTimeMillis();
            boolean triggerSatisfied;
            logDetail.append(alarmProfile.getProfileName()).append(" ->> ExecutionDetails : ").append("timeInterval=").append(alarmProfile.getTimeInterval()).append(" ").append(alarmProfile.getTimeUnit());
            boolean proceed = false, isDeviceSuppressed = false;
            // A source of -1 means no source device, so no suppression check is made. A device
            // missing from the cache is treated as not suppressed.
            if (alarmProfile.getAlarmSource() != -1) {
                DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(alarmProfile.getAlarmSource());//No I18N
                if (deviceCache != null && SuppressAlarmDBUtil.isDeviceInSuppressionState(deviceCache.getName(), "Devices")) {//No I18N
                    logDetail.append(", sourceDeviceSuppressed=true");//No I18N
                    isDeviceSuppressed = true;
                } else {
                    logDetail.append(", sourceDeviceSuppressed=false");//No I18N
                }
            }
            // A time window of -1 means no business-hour rule; otherwise validBusinessHour decides
            // whether this run may proceed.
            if (alarmProfile.getTimeWindow() == -1) {
                logDetail.append(", businessHourRule=false");//No I18N
                proceed = true;
            } else {
                logDetail.append(", businessHourRule=true");//No I18N
                proceed = AlarmProfileUtil.getInstance().validBusinessHour(alarmProfile.getTimeWindow());
                if (proceed) {
                    logDetail.append(", businessHourRuleValidated=True");//No I18N
                } else {
                    logDetail.append(", businessHourRuleValidated=False");//No I18N
                }
            }
            if (proceed) {
                AlarmProfileAPIHandler.getInstance().updateLastTriggeredTime(alarmProfile.getProfileID()); //Need to add here to update for both matching and not matching trigger criteria
                logDetail.append(", proceedForExecution=Success");//No I18N
                triggerSatisfied = false;
                // A suppressed source only skips trigger evaluation. The existing-alarm block
                // below still runs with triggerSatisfied false, so resetTrigger can still clear an
                // alarm.
                if (!isDeviceSuppressed) {
                    // Module 1, and group sub-module 2, use one count query. Other group
                    // sub-modules run one query per criterion and combine the results by criterion
                    // ID.
                    if(alarmProfile.getModule() == 1){
                        logDetail.append(", module=DeviceInterfaces");//No I18N
                        triggerSatisfied = executeQuery(alarmProfile.getTriggerQuery().buildPreparedStatement());
                    } else {
                        logDetail.append(", module=Groups");//No I18N
                        if(alarmProfile.getSubModule() == 2){
                            triggerSatisfied = executeQuery(alarmProfile.getTriggerQuery().buildPreparedStatement());
                        } else {
                            Map<Integer,Boolean> resultMap = executeMultipleQueries(true);
                            logDetail.append(", multipleResultMap=").append(resultMap);//No I18N
                            // With a single result, its value is read under key 1. Otherwise
                            // validateCondition merges the per-ID results using the trigger match
                            // condition.
                            if(resultMap.size() == 1){
                                triggerSatisfied = resultMap.get(1);
                            } else {
                                triggerSatisfied = AlarmProfileUtil.getInstance().validateCondition(alarmProfile.getTriggerMatchCondition(), resultMap);
                            }
                        }
                    }
                    logDetail.append(", triggerSucceeded=").append(triggerSatisfied);//No I18N

                    if(triggerSatisfied){
                        // A consecutive time of -1 raises the alarm on the first match. With 3,
                        // the first two matching runs raise the counter to 1 and 2 and return
                        // early. The third run reaches 3, raises the alarm and resets the counter.
                        if(alarmProfile.getConsecutiveTime() != -1){
                            alarmProfile.incrementConsecutiveTimeCounter();
                            logDetail.append(", ++consecutiveTimeInCreased=").append(alarmProfile.getConsecutiveTimeCounter());//No I18N
                            if(alarmProfile.getConsecutiveTimeCounter() < alarmProfile.getConsecutiveTime()){
                                logDetail.append(", notMatchedConsecutiveTime hence skipping for next round");//No I18N
                                OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, logDetail.toString());
                                // Returning here skips the existing-alarm and rearm check and the
                                // timing entry for this run.
                                return;
                            }
                        }
                        logDetail.append(", generateTriggerAlarm=True");//No I18N
                        generateAlarm(false);
                        if(alarmProfile.getConsecutiveTime() != -1){
                            alarmProfile.resetConsecutiveTimeCounter();
                            logDetail.append(", resetConsecutiveTime=").append(alarmProfile.getConsecutiveTimeCounter());//No I18N
                        }

                    }
                }
                // Looked up by the same entity that generateAlarm sends, so the rearm logic acts
                // on the alarm this profile raised. An alarm already at clear severity counts as
                // absent.
                AlarmCache enCache = AlarmCacheHandler.getInstance().getAlarmCache(alarmProfile.getAlarmEntity());
                if(enCache != null && enCache.getSeverity() != SeverityInfo.getInstance().getClear()){
                    logDetail.append(", existingAlarmPresent=True");//No I18N
                    boolean rearmSatisfied = false;
                    // With no rearm criteria, rearmSatisfied stays false, so only the resetTrigger
                    // branch can clear the alarm.
                    if(!alarmProfile.getRearmCriteria().isEmpty()){
                        rearmSatisfied = AlarmProfileUtil.getInstance().validateCondition(alarmProfile.getRearmMatchCondition(), executeMultipleQueries(false));
                    } else {
                        logDetail.append(", rearmIsEmpty=True");//No I18N
                    }
                    logDetail.append(", rearmSatisfied=").append(rearmSatisfied);//No I18N
                    if(rearmSatisfied){
                        //Rearm Alarm --> Clear event generation
                        generateAlarm(true);
                    } else if (!triggerSatisfied && alarmProfile.getResetTrigger()) {
                        logDetail.append(", resetTrigger=True");//No I18N
                        generateAlarm(true);
                    }
                } else {
                    logDetail.append(", existingAlarmPresent=False");//No I18N
                }
                logDetail.append(", timeTakenForExecution:").append((System.currentTimeMillis() - startTime)).append(" ms");//No I18N
                OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, logDetail.toString());
            } else {
                logDetail.append(", proceedForExecution=Failed %%%%%%%%%%");//No I18N
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, logDetail.toString());
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE,(alarmProfile != null ? alarmProfile.getProfileName() : String.valueOf(alarmProfileID))+" ->> Failed to process the criteria : " + logDetail, e);
        }
    }

    /**
     * Builds and sends one event for this profile. With isRearm true, it uses the rearm message
     * and severity instead of the trigger ones.
     */
    private void generateAlarm(boolean isRearm) {
        // The entity comes from the profile, matching the AlarmCache lookup in run.
        String entity = alarmProfile.getAlarmEntity();
        // Defaults used when no source device or group applies. For example, profile ID 42 gives
        // source and alarm code "AlarmProfile_42", with the profile name as display name.
        String alarmSource = "AlarmProfile_"+alarmProfile.getProfileID();//No I18N
        String category = "Correlated Alarms";//No I18N
        String message =  isRearm ? alarmProfile.getRearmMessage() : alarmProfile.getTriggerMessage();
        // The "$RuleName" placeholder in the message is replaced by the profile name.
        message = message.replace("$RuleName",alarmProfile.getProfileName());
        String alarmCode = "AlarmProfile_"+alarmProfile.getProfileID();//No I18N
        String eventType = "AlarmProfile";//No I18N
        String displayName = alarmProfile.getProfileName();
        int severity = isRearm ? alarmProfile.getRearmSeverity() : alarmProfile.getTriggerSeverity();

        Properties userProps = new Properties();

        // For module 1, the device's name, category and display name replace the defaults, but
        // only when the device is in the cache. For module 2, the group's properties supply the
        // name and display name.
        if(alarmProfile.getAlarmSource() != -1 && alarmProfile.getModule() == 1){
            DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(alarmProfile.getAlarmSource());//No I18N
            if(deviceCache != null){
                alarmSource = deviceCache.getName();
                category = deviceCache.getCategory();
                displayName = deviceCache.getDisplayName();
            }
        } else if(alarmProfile.getAlarmSource() != -1 && alarmProfile.getModule() == 2){
            Properties props = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(alarmProfile.getAlarmSource());//No I18N
            alarmSource = props.getProperty("groupName");//No I18N
            displayName = props.getProperty("displayName");//No I18N
            category = "LogicalGroup";//No I18N
        }

        userProps.setProperty("displayName", displayName);
        userProps.setProperty("category",category);

        // The alarm code stays profile-based in every branch, so trigger and rearm events from one
        // profile share a code.
        ITOMFaultGenerateEvent.getInstance().generateEvent(entity, severity, message, alarmSource, alarmCode, eventType, userProps);
    }

    /**
     *
     * @param isTrigger - To differentiate trigger criteria and Rearm criteria
     * @return trigger criteria match
     * @throws Exception
     */
    private Map<Integer,Boolean> executeMultipleQueries(boolean isTrigger) throws Exception {
        // Runs each query in the trigger or rearm query map and stores its result under the same
        // ID. That ID is also the criteria key used inside executeQuery. An exception from any
        // query stops the loop and propagates to run.
        Map<Integer,Boolean> triggerMatchValues = new HashMap<>();
        Iterator<Integer> triggerIDs = isTrigger ? alarmProfile.getMultipleTriggerQueries().keySet().iterator() : alarmProfile.getMultipleRearmQueries().keySet().iterator();
        while(triggerIDs.hasNext()){
            int id = triggerIDs.next();
            AlarmProfileQueryBuilder apqb = isTrigger ? alarmProfile.getMultipleTriggerQueries().get(id) : alarmProfile.getMultipleRearmQueries().get(id);
            triggerMatchValues.put(id,executeQuery(apqb.buildPreparedStatement(),id,isTrigger));
        }
        return triggerMatchValues;
    }

    /**
     *
     * @param pStatement query to be executed
     * @return trigger criteria match
     * @throws Exception
     */
    private boolean executeQuery(PreparedStatement pStatement) throws Exception{
        // The single-query path passes ID -1. It is used only for module 1 or sub-module 2, where
        // executeQuery takes the count branch and never looks up criteria.
        return executeQuery(pStatement,-1,true);
    }

    /**
     *
     * @param pStatement query to be executed
     * @param criteriaLogicId logicalGroupCriteria criteria ID
     * @param isTrigger - To differentiate trigger criteria and Rearm criteria
     * @return trigger criteria match
     * @throws Exception
     */
    private boolean executeQuery(PreparedStatement pStatement,Integer criteriaLogicId,boolean isTrigger) throws Exception{
        ResultSet rs = null;
        boolean toRet = false;
        try {
            rs = pStatement.executeQuery();
            // An empty result set leaves the result false.
            if(rs.next()){
                // In count mode the first column is a row count, and any value above zero matches.
                if(alarmProfile.getModule() == 1 || alarmProfile.getSubModule() == 2){
                    if(rs.getInt(1) > 0){
                        toRet = true;
                    }
                } else if(rs.getObject(1) instanceof Boolean){
                    toRet = rs.getBoolean(1);
                } else {
                    // Criteria are looked up by the same ID as the query map, among the trigger or
                    // the rearm criteria that the query was built from.
                    CriteriaModel criteriaModel = (isTrigger ? alarmProfile.getTriggerCriteria() : alarmProfile.getRearmCriteria()).get(criteriaLogicId);
                    // Percentage scope divides the first column by the member count of the first
                    // selected group. That count is the size of the list stored under the key
                    // named by the group's groupType property. For example, 5 of 20 members is
                    // 25%, which matches a scope percentage of 25 or lower.
                    if(criteriaModel.scopePercentage != -1){
                        Properties props = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(alarmProfile.getSelectedItems().get(0));//No I18N
                        double membersCount = ((ArrayList)props.get(props.getProperty("groupType"))).size();//No I18N
                        double currentPercentage = (rs.getDouble(1) / membersCount) * 100;
                        toRet =  currentPercentage  >= criteriaModel.scopePercentage;
                    } else if(criteriaModel.scopeNValue != -1 && rs.getInt(1) >= criteriaModel.scopeNValue){
                        toRet = true;
                    } else if(criteriaModel.scopeNValue == -1 && criteriaModel.scopePercentage == -1 && rs.getInt(1) > 0){
                        toRet = true;
                    }
                }

                OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, alarmProfile.getProfileName()+" ->> Criteria Completed Query="+pStatement+", CriteriaMatched="+(toRet));
            }

        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, alarmProfile.getProfileName()+" ->> ## Execution failed for " + alarmProfile.getProfileName() + ", Query=" + pStatement, e);
            throw e;
        } finally {
            // Each prepared statement is built per call, so the result set and the statement are
            // both closed here. A failure while closing is only logged and does not change the
            // result.
            try {
                if(rs != null){
                    rs.close();
                }
                if(pStatement != null){
                    pStatement.close();
                }
            } catch (Exception e) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, alarmProfile.getProfileName()+" ->> Error occurred while closing the statement in alarmRunnable", e);
            }
        }
        return toRet;
    }

}
