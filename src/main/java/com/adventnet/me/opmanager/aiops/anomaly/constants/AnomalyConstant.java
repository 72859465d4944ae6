/*
 * Shared settings for anomaly detection. It holds fixed time spans, result-field names, SQL
 * fragments for PostgreSQL and MSSQL, and tuning values. The non-final statics can be changed at
 * run time, and deviceVsModel is one shared mutable map from string keys to Model.
 */
package com.adventnet.me.opmanager.aiops.anomaly.constants;

import com.adventnet.me.opmanager.aiops.anomaly.model.Model;

import java.util.HashMap;
import java.util.Map;

public class AnomalyConstant {

    public enum MetricType {


        PERFORMANCE_MONITORS(1);

        public final int value;


        MetricType(final int typeValue) {
            this.value = typeValue;
        }

    }

    public static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    /**
     * The default deviation filter that every new Model starts with.
     */
    public static final double DP_FILTER = 0.2f;
    public static double minPercentToFillIntervals =  25.0 ;

    public static Map<String, Model> deviceVsModel =  new HashMap<>();

    public static final String EXPECTED = "Expected";
    public static final String ACTUAL = "Actual";
    public static final String DIFFERENCE = "Difference";

    public static final String DEVIATION_PERCENT = "DeviationPercentage";
    public static final String CONTEXTUAL_SIGNIFICANCE = "ContextualSignificance";


    public static final String RAWTABLE = "#RAWTABLE";
    public static final String STATSDATA = "STATSDATA";
    public static final String N = "#N";
    /**
     * Two placeholders, bound as lower then upper time; both bounds are exclusive.
     */
    public static final String TTIME_FILTER = " ttime>? and ttime<? ";
    public static final String TIME_FILTER = "#TIME_FILTER";

    public static final String PGSQL_AVG_VAL_ROUNDOFF = "ROUND(avg(val),2) ";
    /**
     * ROUND with a third argument of 0 rounds rather than truncates in MSSQL, and the cast fixes
     * the result to two decimal places, matching the PostgreSQL form.
     */
    public static final String MSSQL_AVG_VAL_ROUNDOFF = "CAST(ROUND(avg(val),2,0) as decimal(30,2)) ";


    public static final String AVG_VAL= "#AVG_VAL";
    public static int maxQueueSize = 3000;

    //configuration
    public static int schedulerInterval = 60; // in minutes

    public static int lastNMinInterval = 15;   // in minutes
    public static long newPDWaitingTime = ONE_DAY;
    public static final int TRAININGDATASET_MINIMUM = 7; // in Days
    /**
     * 8 × 60 = 480 minutes.
     */
    public static final long LAST_N_MIN_INTERVAL_MODELCREATION = 8 * 60;   // 8 hours in minutes
    public static final String DBTYPE_POSTGRESQL = "POSTGRESQL";
    public static final String DBTYPE_MSSQL = "MSSQL";

    public static double anomalyThresholdInsideWindow = 0.7;
    /**
     * Computed once at class load: (3 × 24 × 60) / 15 = 4320 / 15 = 288 intervals. A later change
     * to lastNMinInterval does not update it.
     */
    public static  int windowSize =( 3 * 24 *60 )/AnomalyConstant.lastNMinInterval;  // number of intervals in 3 days

    public static int schedulerStartingMinute = 20; // in minutes

    public static final int MAX_PD_SIZE = 180;


}
