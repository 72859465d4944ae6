/*
 * Lazily created singleton ForecastManager. For perfgroups listed in
 * ForecastConstants.singleInstanceMonitorsVsInstance, its query carries the mapped instance;
 * otherwise it uses the plain table and column query. The rows are read, checked against the
 * rule's minimum point count and forecast through AIOpsUtil, with severity and message taken from
 * ForecastAlertUtil.
 */
package com.adventnet.me.opmanager.aiops.forecastalert.implementations;

import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.AIOpsUtil;
import com.adventnet.me.opmanager.aiops.forecastalert.ForecastAlertUtil;
import com.adventnet.me.opmanager.aiops.forecastalert.ForecastConstants;
import com.adventnet.me.opmanager.aiops.forecastalert.ForecastRule;
import com.adventnet.me.opmanager.aiops.recommendation.model.ForecastResult;
import com.zlabs.ml.timeseries.forecast.ForecastParameters;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Map;

public class ForecastSingleInstanceManager implements ForecastManager {

    private static ForecastSingleInstanceManager obj;

    private ForecastSingleInstanceManager() {
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static ForecastSingleInstanceManager getInstance() {
        if (obj == null) {
            obj = new ForecastSingleInstanceManager();
        }
        return obj;
    }

    @Override
    public PreparedStatement getQuery(long pollID, long startTime, long currentTime, ForecastRule rule) {
        // Perfgroups found in the map pass their mapped instance value to the query; all others
        // fall through to the unfiltered query.
        if (ForecastConstants.singleInstanceMonitorsVsInstance.containsKey(rule.getPerfgroup())) {
            return AIOpsUtil.getInstance().getDataFetchingQueryForInstance(pollID, startTime, currentTime, rule.getTableName(), rule.getColumnName(), ForecastConstants.singleInstanceMonitorsVsInstance.get(rule.getPerfgroup()));
        }
        return AIOpsUtil.getInstance().getDataFetchingQuery(pollID, startTime, currentTime, rule.getTableName(), rule.getColumnName());
    }

    @Override
    public ForecastResult forecastAndGetResults(PreparedStatement ps, String deviceName, long pollID, ForecastParameters params,ForecastRule forecastRule, Map<Long, Map<String, String>> pollidVsPDProps) throws Exception {
        long timeTaken;
        int severity;
        String message;
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            // An empty result set is reported as an exception, which the caller logs for this poll
            // ID.
            if (!rs.isBeforeFirst()) {
                AIOpsLogger.printLog(1, "ForecastAlertTask.forecastAndGetResults :: No data collected");
                throw new Exception("No data present for this pollid ");
            }
            ArrayList<Long> timestamps = new ArrayList<>();
            ArrayList<Double> valSeries = new ArrayList<>();
            while (rs.next()) {
                timestamps.add(rs.getLong(1));
                valSeries.add(rs.getDouble(2));
            }
            // Fewer rows than the rule's minimum, for example 7 against 10, throws before any
            // forecast is computed.
            if (timestamps.size() < forecastRule.getMinimumDataPoints()) {
                AIOpsLogger.printLog(1, "ForecastAlertTask.forecastAndGetResults :: Less than minimumdatapoints");
                throw new Exception("Less than minimumdatapoints ");
            }
            timeTaken = AIOpsUtil.getInstance().calculateTimeToReachThreshold(timestamps, valSeries,params, forecastRule.getThresholdValue(), forecastRule.isAvailableResourceIndicator());
            severity = ForecastAlertUtil.getInstance().getSeverityForTimeTaken(forecastRule, timeTaken);
            message = ForecastAlertUtil.getInstance().createAlertMessage(forecastRule, pollID, timeTaken, valSeries.get(valSeries.size() - 1), severity, pollidVsPDProps);
            ForecastResult result = new ForecastResult();
            result.setMessage(message)
                    .setSeverity(severity)
                    .setTimeTaken((int)timeTaken)
                    .setCurrentUsage(valSeries.get(valSeries.size()-1));
            return result;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ee) {
                AIOpsLogger.printErr(1, "ForecastAlertTask.forecastAndGetResults" + pollidVsPDProps, ee);
            }
        }
    }

}
