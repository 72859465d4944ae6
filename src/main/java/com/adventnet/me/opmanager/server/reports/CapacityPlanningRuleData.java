/*
 * Holds one capacity-planning rule or one metric of it: a monitor or performance-group name, a
 * threshold, a condition, a unit and a type, plus lists of dynamic and static metrics and monitor
 * names. The set* methods append to these lists rather than replace, so the totals count every
 * call. getCriteria pulls the AND/OR joiners out of criteriaPattern.
 */
package com.adventnet.me.opmanager.server.reports;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CapacityPlanningRuleData
{
    String perfGroupOrMonitorName;
    String threshold;
    int condition;
    String unit;
    String type;
    /**
     * Nested entries of this same class, so one instance can serve as the rule and the entries in
     * it as its metrics.
     */
    public List<CapacityPlanningRuleData> metrics = new ArrayList<CapacityPlanningRuleData>();
    public List<String> perfGroupOrmonitorList = new ArrayList<String>();
    public List<CapacityPlanningRuleData> staticMetrics = new ArrayList<CapacityPlanningRuleData>();
    public List<String> staticMonitorList = new ArrayList<String>();
    String timeThreshold;
    int timeCondition;
    String criteriaPattern;
    CapacityPlanningRuleData(){ }

    /**
     * Appends; calling it twice with the same entry stores that entry twice.
     */
    public void setMetrics(CapacityPlanningRuleData metricsdata) {
        this.metrics.add(metricsdata);
    }
    public void setStaticMetrics(CapacityPlanningRuleData metricsdata) {
        this.staticMetrics.add(metricsdata);
    }
    public void setPerfGroupOrMonitorName(String perfGroupOrMonitorName){
        this.perfGroupOrmonitorList.add(perfGroupOrMonitorName);
    }
    public void setStaticMonitorList(String monitorName){
        this.staticMonitorList.add(monitorName);
    }
    public List getMetrics(){
        return this.metrics;
    }
    /**
     * Counts the names added through setPerfGroupOrMonitorName, duplicates included.
     */
    public int getTotalDynamicMonitors(){
        return perfGroupOrmonitorList.size();
    }
    public int getTotalStaticMonitors(){
        return staticMonitorList.size();
    }
    public List<String> getCriteria()
    {
        List<String> criteriaList = new ArrayList<String>();
        // Collects the AND/OR operators of the criteria pattern in order.
        Pattern p = Pattern.compile("(?i)(AND|OR)");
        // criteriaPattern must be set before this call. For example, "cpu AND mem or disk" gives
        // [AND, or], each kept in the case it was written in.
        Matcher m = p.matcher(criteriaPattern);
        while(m.find())
        {
            criteriaList.add(m.group());
        }
        return criteriaList;
    }
}
