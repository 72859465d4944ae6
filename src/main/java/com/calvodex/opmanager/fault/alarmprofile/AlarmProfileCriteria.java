/*
 * Describes one criteria column: its name, label, type code, default filters, unit and table join
 * details, held in public fields that the constructor fills.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmProfileCriteria {
    public String columnName;
    
    public String displayName;

    public Integer columnType;

    public ArrayList<HashMap<String,String>> defaultFilter;

    public String unit;

    public String tableJoin;

    public String tableAlias;
    
    public AlarmProfileCriteria(String name, String displayName, String type, ArrayList<HashMap<String,String>> defaultFilter, String unit, String tableJoin, String tableAlias) {
        this.columnName = name;
        this.displayName = displayName;
        // Matching is exact and case-sensitive; any other string leaves columnType null, and a
        // null type throws NullPointerException from the switch.
        switch (type) {
            case "NUMERIC":
                this.columnType = AlarmProfileConstants.NUMERIC;
                break;

            case "IPRANGE":
                this.columnType = AlarmProfileConstants.IPRANGE;
                break;

            case "BOOLEAN":
                this.columnType = AlarmProfileConstants.BOOLEAN;
                break;

            case "TEXT":
                this.columnType = AlarmProfileConstants.TEXT;
                break;
        }
        // The filter list is stored as passed, so the caller and this object share it.
        this.defaultFilter = defaultFilter;
        this.unit = unit;
        this.tableAlias = tableAlias;
        this.tableJoin = tableJoin;
    }
}
