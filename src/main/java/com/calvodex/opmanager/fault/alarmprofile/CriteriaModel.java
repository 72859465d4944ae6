/*
 * Parses one criterion's JSON into public fields: handler ID, column name and type code,
 * condition, value and scope. It also takes the table alias and a monitor flag from the criteria
 * group. AlarmProfileRunnable reads the scope fields when it compares query counts.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import java.util.ArrayList;

import org.json.JSONObject;

public class CriteriaModel {
    public int handlerID, logicalID, columnType, scopeType;
    public String condition, columnName,criteriaValue,additionalColumn,tableAlias;
    public ArrayList<Long> scopeValues;
    /**
     * Both stay -1 unless the matching scope type sets them, and executeQuery tests for that -1.
     */
    public int scopePercentage = -1,scopeNValue = -1;
    public boolean isMonitor;
    public CriteriaModel(int localLogicalID, JSONObject criteriaMap, AlarmProfileCriteriaGroup aplgroup) {
        this.logicalID=localLogicalID;
        this.handlerID=Integer.parseInt(criteriaMap.get("id").toString());
        this.columnName=criteriaMap.get("name").toString();
        this.columnType = 2;
        // Type codes: NUMERIC gives 1, IPRANGE gives 3, BOOLEAN gives 4, and any other value gives
        // 2.
        if(criteriaMap.get("valueType").toString().equals("NUMERIC")){
            columnType = 1;
        } else if(criteriaMap.get("valueType").toString().equals("IPRANGE")){
            columnType = 3;
        } else if(criteriaMap.get("valueType").toString().equals("BOOLEAN")){
            columnType = 4;
        }
        this.condition=criteriaMap.get("condition").toString();
        this.criteriaValue=criteriaMap.get("value").toString();

        this.scopeType=Integer.parseInt(criteriaMap.get("scopeType").toString());
        // Scope type 3 parses scopeValue as a count and type 2 as a percentage. Any other type
        // splits it on commas into IDs, so "101,102" becomes [101, 102].
        if(scopeType == 3){
            scopeNValue = Integer.parseInt(criteriaMap.get("scopeValue").toString());
        }
        else if(scopeType == 2){
            scopePercentage = Integer.parseInt(criteriaMap.get("scopeValue").toString());
        } else {
            this.scopeValues = new ArrayList<Long>();
            for (String moid : criteriaMap.get("scopeValue").toString().split(",")) {
                scopeValues.add(Long.valueOf(moid));
            }
        }
        this.tableAlias = aplgroup.getTableAlias(this.columnName);
        if("perfMonitor".equals(aplgroup.getDynamicModel())){
            isMonitor = true;
        } else if("inventory".equals(aplgroup.getDynamicModel()) && this.columnName.matches("Packet_Loss|Device")){
            isMonitor = true;
        }
        // When additionalCondition is absent, opt returns null and this stores the string "null".
        additionalColumn = String.valueOf(criteriaMap.opt("additionalCondition"));
    }
}
