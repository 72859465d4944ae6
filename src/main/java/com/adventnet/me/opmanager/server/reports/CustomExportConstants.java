/*
 * Holds sixteen string codes, "1" through "16", each naming one kind of export or report view, so
 * code that passes an export type as a string can compare it with a named constant.
 */
package com.adventnet.me.opmanager.server.reports;

public class CustomExportConstants
{

    /**
     * The values are strings, not ints, so compare them with equals. Each code is used only once
     * in this class.
     */
    public static final String EXPORT_RCA = "1";
    public static final String REPBUILDER_GRAPH = "2";
    public static final String REPBUILDER_TABLE = "3";
    public static final String INTF_AT_AGLANCE = "4";
    public static final String AVAILABILITY_GRAPH = "5";
    public static final String DEVICEDEPENDENCY_TREE_EXPORT = "6";
    public static final String VPN_SUMMARY_REPORT = "7";
    public static final String DEV_AT_A_GLANCE = "8";
    public static final String MONITOR_SNAPSHOT_DETAILS = "9";
    public static final String DEFAULT_POLICYNAME = "10";
    public static final String FORECAST_TREND_REPORTS = "11";
    public static final String DEVICE_GRAPHS_REPORT = "12";
    public static final String AVAILABILITY_DASHBOARD_PIE_GRAPH = "13";
    public static final String BGP_GRAPHS_REPORTS = "14";
    public static final String OVERVIEW_REPORTS = "15";
    public static final String LINE_CHART_IMAGE_EXPORT = "16";
}
