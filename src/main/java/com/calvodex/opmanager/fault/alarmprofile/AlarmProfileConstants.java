/*
 * Integer codes for sub-module kinds, scope selections, trigger/rearm criteria types, the 24-hour
 * time window and column types; AlarmProfileCriteria maps its type strings to the last four.
 */
package com.calvodex.opmanager.fault.alarmprofile;

public interface AlarmProfileConstants {

   // Module - sub module
    int SUBMODULE_DEVICE_ONLY = 1;

    int SUBMODULE_INTF_ONLY = 2;

    int SUBMODULE_MIXED = 3;

    // SCOPE
    int DEVICE_INTERFACES = 1;
    
    int GROUPS = 2;

    // CRITERIA_TYPE
    int TRIGGER = 1;

    int REARM = 2;

    // TIME WINDOW
    int TIMEWINDOW_24HRS = -1;


    //Type of Scope
    int SCOPE_ALL = -1;

    int SCOPE_SELECT_DEVICES_ONLY = 1;

    int SCOPE_N_PERCENTAGE_OF_DEVICES = 2;

    int SCOPE_N_NUMBER_OF_DEVICES = 3;

    int NUMERIC = 1;

    int TEXT = 2;

    int IPRANGE = 3;

    int BOOLEAN = 4;

}
