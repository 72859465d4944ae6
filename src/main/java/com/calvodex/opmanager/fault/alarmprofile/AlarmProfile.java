/*
 * Holds one alarm profile's settings as plain mutable fields behind getters and setters. The
 * settings cover scope (module, sub-module, selected MOIDs), timing, and trigger and rearm
 * severity, message, workflow and notification, along with criteria maps and query builders.
 * ctCounter is runtime state that other code raises and resets. AlarmProfileActionThread reads the
 * workflow and notification IDs and resets the counter on a clear alert. Every setter stores the
 * reference it is given, so maps and lists passed in stay shared with the caller.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AlarmProfile {
    
    /**
     * Key part of getAlarmEntity's result; defaults to 0 until setProfileID is called.
     */
    private long profileID;

    private String profileName;

    private String description;

    private boolean manage;

    private  int module;

    // MOIDs of the selected items
    private ArrayList<Long> selectedItems;

    private int timeInterval;

    /**
     * Null until setTimeUnit runs, and only ever MINUTES or HOURS after that.
     */
    private TimeUnit timeUnit;

    private long timeWindow;

    /**
     * Configured count, kept apart from ctCounter, which is the running count changed at runtime.
     */
    private int consecutiveTime;

    private int triggerSeverity;

    private String triggerMessage;

    private long alarmSource;

    /**
     * AlarmProfileActionThread skips the trigger workflow only when this is -1; the field starts
     * at 0, not -1, until set.
     */
    private long triggerWorkflow;

    /**
     * Skipped by the action thread only when -1, the same rule as triggerWorkflow.
     */
    private long triggerNotification;

    private int rearmSeverity;

    private String rearmMessage;

    /**
     * Rearm counterpart of triggerWorkflow: run on a clear alert unless it is -1.
     */
    private long rearmWorkflow;

    /**
     * Rearm counterpart of triggerNotification: sent on a clear alert unless -1 or its profile is
     * reported disabled.
     */
    private long rearmNotification;

    private boolean resetTrigger;

    /**
     * Keyed by Integer and null until setTriggerCriteria is called; the stored map is the caller's
     * own instance.
     */
    private HashMap<Integer,CriteriaModel> triggerCriteria;

    private HashMap<Integer,CriteriaModel> rearmCriteria;

    /**
     * Null until set, unlike triggerQuery, which has an explicit null default.
     */
    private HashMap<Integer,AlarmProfileQueryBuilder> multipleTriggerQueries;

    private HashMap<Integer,AlarmProfileQueryBuilder> multipleRearmQueries;

    private String triggerMatchCondition;

    private String rearmMatchCondition;

    /**
     * Starts at -1 and keeps that value until setRegionID stores another.
     */
    private long regionID = -1;

    /**
     * Starts at -1 and keeps that value until setCustomerID stores another.
     */
    private long customerID = -1;

    /**
     * Running count with no upper bound; incrementConsecutiveTimeCounter adds one per call and a
     * clear alert sets it back to 0.
     */
    private int ctCounter = 0;

    /**
     * Default -1 matches none of the SUBMODULE_* codes (1 to 3) in AlarmProfileConstants.
     */
    private int subModule = -1;

    private AlarmProfileQueryBuilder triggerQuery = null;

    private AlarmProfileQueryBuilder rearmQuery = null;

    public void setProfileID(long profileID) {
        this.profileID = profileID;
    }

    public long getProfileID() {
        return this.profileID;
    }

    public void setProfileName (String name) {
        this.profileName = name;
    }

    public String getProfileName () {
        return this.profileName;
    }

    public void setDesc (String desc) {
        this.description = desc;
    }

    public String getDesc () {
        return this.description;
    }

    public void setManage (boolean manage) {
        this.manage = manage;
    }

    public boolean getManage () {
        return this.manage;
    }

    public void setModule (int selectedModule) {
        this.module = selectedModule;
    }

    public int getModule () {
        return this.module;
    }

    public void setSubModule (int subModuleID) {
        this.subModule = subModuleID;
    }

    public int getSubModule () {
        return this.subModule;
    }

    public void setSelectedItems (ArrayList<Long> selectedMOIDs) {
        this.selectedItems = selectedMOIDs;
    }

    public ArrayList<Long> getSelectedItems () {
        return this.selectedItems;
    }

    public void setTimeInterval (int interval) {
        this.timeInterval = interval;
    }

    /**
     * Returns the stored int widened to long, so callers get a long even though setTimeInterval
     * takes an int.
     */
    public long getTimeInterval () {
        return this.timeInterval;
    }

    public void setTimeUnit (String timeUnitStr) {
        // Only the exact string "minutes" gives MINUTES; any other value, such as "hours" or
        // "Minutes", gives HOURS, and a null argument throws NullPointerException.
        this.timeUnit = timeUnitStr.equals("minutes") ? TimeUnit.MINUTES : TimeUnit.HOURS;
    }

    public TimeUnit getTimeUnit() {
        return this.timeUnit;
    }

    public void setTimeWindow(long timeWindow) {
        this.timeWindow = timeWindow;
    }

    public long getTimeWindow() {
        return this.timeWindow;
    }

    public void setConsecutiveTime(int consecutiveTimes) {
        this.consecutiveTime = consecutiveTimes;
    }

    public int getConsecutiveTime() {
        return this.consecutiveTime;
    }

    public void setTriggerSeverity(int triggerSev) {
        this.triggerSeverity = triggerSev;
    }

    public int getTriggerSeverity() {
        return this.triggerSeverity;
    }

    public void setTriggerMessage(String message) {
        this.triggerMessage = message;
    }

    public String getTriggerMessage() {
        return this.triggerMessage;
    }

    public void setTriggerWorkflow(long rbID) {
        this.triggerWorkflow = rbID;
    }

    public long getTriggerWorkflow() {
        return this.triggerWorkflow;
    }

    public void setTriggerNotification(long nID) {
        this.triggerNotification = nID;
    }

    public long getTriggerNotification() {
        return this.triggerNotification;
    }

    public void setRearmSeverity(int rearmSeverity) {
        this.rearmSeverity = rearmSeverity;
    }

    public int getRearmSeverity() {
        return this.rearmSeverity;
    }

    public void setRearmMessage(String rearmMsg) {
        this.rearmMessage = rearmMsg;
    }

    public String getRearmMessage() {
        return this.rearmMessage;
    }

    public void setRearmWorkflow(long rbID) {
        this.rearmWorkflow = rbID;
    }

    public long getRearmWorkflow() {
        return this.rearmWorkflow;
    }

    public void setRearmNotification(long rbID) {
        this.rearmNotification = rbID;
    }

    public long getRearmNotification() {
        return this.rearmNotification;
    }

    public void setAlarmSource(long moid) {
        this.alarmSource = moid;
    }

    public long getAlarmSource() {
        return this.alarmSource;
    }

    public void setResetTrigger(boolean resetAlarm) {
        this.resetTrigger = resetAlarm;
    }

    public boolean getResetTrigger() {
        return this.resetTrigger;
    }

    public void setTriggerCriteria(HashMap<Integer,CriteriaModel> triggerCriteria) {
        this.triggerCriteria = triggerCriteria;
    }

    public HashMap<Integer,CriteriaModel> getTriggerCriteria() {
        return this.triggerCriteria;
    }

    public void setRearmCriteria(HashMap<Integer,CriteriaModel> rearmCriteria) {
        this.rearmCriteria = rearmCriteria;
    }

    public HashMap<Integer,CriteriaModel> getRearmCriteria() {
        return this.rearmCriteria;
    }

    public void setTriggerMatchCondition(String matchCond) {
        this.triggerMatchCondition = matchCond;
    }

    public String getTriggerMatchCondition() {
        return this.triggerMatchCondition;
    }

    public void setRearmMatchCondition(String matchCond) {
        this.rearmMatchCondition = matchCond;
    }

    public String getRearmMatchCondition() {
        return this.rearmMatchCondition;
    }

    public void setRegionID(long probeID) {
        this.regionID = probeID;
    }

    public long getRegionID() {
        return this.regionID;
    }

    public void setCustomerID(long csID) {
        this.customerID = csID;
    }

    public long getCustomerID() {
        return this.customerID;
    }

    /**
     * Plain int increment; after Integer.MAX_VALUE calls it would wrap to a negative value.
     */
    public void incrementConsecutiveTimeCounter() {
        this.ctCounter++;
    }

    public int getConsecutiveTimeCounter() {
        return this.ctCounter;
    }

    /**
     * Called by AlarmProfileActionThread on every clear-severity alert for this profile, including
     * manually cleared ones.
     */
    public void resetConsecutiveTimeCounter() {
        this.ctCounter = 0;
    }

    public void setTriggerQuery(AlarmProfileQueryBuilder query){
        this.triggerQuery = query;
    }

    public AlarmProfileQueryBuilder getTriggerQuery(){
        return this.triggerQuery;
    }

    public void setRearmQuery(AlarmProfileQueryBuilder query){
        this.rearmQuery = query;
    }

    public AlarmProfileQueryBuilder getRearmQuery(){
        return this.rearmQuery;
    }

    public void setMultipleTriggerQueries(HashMap<Integer,AlarmProfileQueryBuilder> triggerQueries){
        this.multipleTriggerQueries = triggerQueries;
    }

    public HashMap<Integer,AlarmProfileQueryBuilder> getMultipleTriggerQueries(){
        return this.multipleTriggerQueries;
    }

    public void setMultipleRearmQueries(HashMap<Integer,AlarmProfileQueryBuilder> rearmQueries){
        this.multipleRearmQueries = rearmQueries;
    }

    public HashMap<Integer,AlarmProfileQueryBuilder> getMultipleRearmQueries(){
        return this.multipleRearmQueries;
    }

    public String getAlarmEntity() {
        // For profileID 42 this returns "AlarmProfile_42", the same prefix-underscore-ID shape
        // that the action thread splits on.
        return "AlarmProfile_"+this.profileID;
    }

    
}
