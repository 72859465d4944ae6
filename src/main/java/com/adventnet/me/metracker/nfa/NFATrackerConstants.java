/*
 * Holds string constants for NFA flow export tracking. They cover the tracker's class name, form
 * and module names, and event keys grouped by connection test, access method, SNMP and device
 * state, execution outcome, terminal actions, custom settings, and pattern-analysis report clicks.
 * Apart from the class, form and module names, each value is its constant's name without the
 * NFAFLOWEXPORT_ or NFA prefix.
 */
package com.adventnet.me.metracker.nfa;

public class NFATrackerConstants {

    /**
     * Equals the fully qualified name of NFAFlowExportTracker, so moving or renaming that class
     * means changing this string too.
     */
    public static final String NFAFLOWEXPORT_CLASSNAME = "com.adventnet.me.metracker.nfa.NFAFlowExportTracker";

    public static final String NFAFLOWEXPORT_FORMNAME = "input_nfaflowexport";
    /**
     * NFAFlowExportTracker uses this as both key and value of its module map.
     */
    public static final String NFAFLOWEXPORT_MODULE = "NFA_flow_export";

    /**
     * Connection-test outcomes: CLI success or failure, SNMP success or failure, plus plain CLI
     * and ping test markers.
     */
    public static final String NFAFLOWEXPORT_TEST_CLI = "TEST_CLI";
    public static final String NFAFLOWEXPORT_TEST_CLI_SUCCESS = "TEST_CLI_SUCCESS";
    public static final String NFAFLOWEXPORT_TEST_CLI_FAILED = "TEST_CLI_FAILED";
    public static final String NFAFLOWEXPORT_TEST_SNMP_SUCCESS = "TEST_SNMP_SUCCESS";
    public static final String NFAFLOWEXPORT_TEST_SNMP_FAILED = "TEST_SNMP_FAILED";
    public static final String NFAFLOWEXPORT_TEST_PING = "TEST_PING";

    /**
     * CLI access method (SSH or Telnet) and the SNMP result, including the case of no interface
     * found.
     */
    public static final String NFAFLOWEXPORT_CLI_SSH = "CLI_SSH";
    public static final String NFAFLOWEXPORT_CLI_TELNET = "CLI_TELNET";
    public static final String NFAFLOWEXPORT_SNMP_SUCCESS = "SNMP_SUCCESS";
    public static final String NFAFLOWEXPORT_SNMP_FAILED = "SNMP_FAILED";
    public static final String NFAFLOWEXPORT_SNMP_NO_INTERFACE = "SNMP_NO_INTERFACE";

    /**
     * Device state as available, unavailable or changed.
     */
    public static final String NFAFLOWEXPORT_DEVICE_AVAILABLE = "DEVICE_AVAILABLE";
    public static final String NFAFLOWEXPORT_DEVICE_UNAVAILABLE = "DEVICE_UNAVAILABLE";
    public static final String NFAFLOWEXPORT_DEVICE_CHANGED = "DEVICE_CHANGED";

    /**
     * Automatic and manual execution results are kept as separate keys, so one outcome counts
     * under only its own mode.
     */
    public static final String NFAFLOWEXPORT_AUTO_EXECUTION_SUCCESS = "AUTO_EXECUTION_SUCCESS";
    public static final String NFAFLOWEXPORT_AUTO_EXECUTION_FAILED = "AUTO_EXECUTION_FAILED";

    public static final String NFAFLOWEXPORT_MANUAL_EXECUTION_SUCCESS = "MANUAL_EXECUTION_SUCCESS";
    public static final String NFAFLOWEXPORT_MANUAL_EXECUTION_FAILED = "MANUAL_EXECUTION_FAILED";

    /**
     * Terminal-view actions: device change and execution.
     */
    public static final String NFAFLOWEXPORT_TERMINAL_DEVICE_CHANGED = "TERMINAL_DEVICE_CHANGED";
    public static final String NFAFLOWEXPORT_TERMINAL_EXECUTION = "TERMINAL_EXECUTION";

    /*
     * Custom Settings
     */
    public static final String NFAFLOWEXPORT_CUSTOM_ENABLE_USERNAME = "CUSTOM_ENABLE_USERNAME";
    /**
     * These values are setting names, not the settings themselves.
     */
    public static final String NFAFLOWEXPORT_CUSTOM_ENABLE_PASSWORD = "CUSTOM_ENABLE_PASSWORD";
    public static final String NFAFLOWEXPORT_CUSTOM_ENABLE_COMMAND = "CUSTOM_ENABLE_COMMAND";
    public static final String NFAFLOWEXPORT_CUSTOM_ENABLE_PROMPT = "CUSTOM_ENABLE_PROMPT";
    public static final String NFAFLOWEXPORT_CUSTOM_CLI_PORT = "CUSTOM_CLI_PORT";
    public static final String NFAFLOWEXPORT_CUSTOM_ENABLE_USER_PROMPT = "CUSTOM_ENABLE_USER_PROMPT";
    public static final String NFAFLOWEXPORT_CUSTOM_ENABLE_PASS_PROMPT = "CUSTOM_ENABLE_PASS_PROMPT";
    public static final String NFAFLOWEXPORT_CUSTOM_LOGIN_PROMPT = "CUSTOM_LOGIN_PROMPT";
    public static final String NFAFLOWEXPORT_CUSTOM_PASS_PROMPT = "CUSTOM_PASS_PROMPT";
    public static final String NFAFLOWEXPORT_CUSTOM_PREFIX_PROMPT = "CUSTOM_PREFIX_PROMPT";
    public static final String NFAFLOWEXPORT_CUSTOM_PREFIX = "CUSTOM_PREFIX";

    /**
     * These values drop the NFA prefix that the constant names carry.
     */
    public static final String NFAPATTERNANALYSIS_REPORT_CLICK="PATTERNANALYSIS_REPORT";

    public static final String NFAPATTERNANALYSIS_SUB_REPORT_CLICK="PATTERNANALYSIS_SUB_REPORT";
    


}
