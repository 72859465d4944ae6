/*
 * Lazily created singleton ForecastManager. getQuery builds a plain query on the rule's table and
 * column over the time window. forecastAndGetResults reads the rows and checks there are enough
 * points. It then asks AIOpsUtil for the time to reach the threshold and derives severity and
 * message through ForecastAlertUtil.
 */
package com.adventnet.me.opmanager.aiops.forecastalert.implementations;

import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.AIOpsUtil;
import com.adventnet.me.opmanager.aiops.forecastalert.ForecastAlertUtil;
import com.adventnet.me.opmanager.aiops.forecastalert.ForecastRule;
import com.adventnet.me.opmanager.aiops.recommendation.model.ForecastResult;
import com.zlabs.ml.timeseries.forecast.ForecastParameters;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Map;

public class ForecastMultipleInstanceManager implements ForecastManager {

    private static ForecastMultipleInstanceManager obj;

    private ForecastMultipleInstanceManager() {
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static ForecastMultipleInstanceManager getInstance() {
        if (obj == null) {
            obj = new ForecastMultipleInstanceManager();
        }
        return obj;
    }

    @Override
    public PreparedStatement getQuery(long pollID, long startTime, long currentTime, ForecastRule rule) {
        // No instance value is passed here, unlike the single-instance manager's query for mapped
        // perfgroups.
        return AIOpsUtil.getInstance().getDataFetchingQuery(pollID, startTime, currentTime, rule.getTableName(), rule.getColumnName());
    }

    @Override
    public ForecastResult forecastAndGetResults(PreparedStatement ps, String deviceName, long pollID, ForecastParameters params,ForecastRule forecastRule, Map<Long, Map<String, String>> pollidVsGraphProps) throws Exception {
        long timeTaken;
        int severity;
        String message;
        ForecastResult result;
        ResultSet rs = null;
        try {
            rs = ps.executeQuery();
            // isBeforeFirst returns false for an empty result set, so no rows becomes an exception
            // that the caller logs for this poll ID.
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
            // For example, a rule needing 10 points with only 7 rows read throws, so no alert is
            // evaluated from a short history.
            if (timestamps.size() < forecastRule.getMinimumDataPoints()) {
                AIOpsLogger.printLog(1, "ForecastAlertTask.forecastAndGetResults :: Less than minimumdatapoints");
                throw new Exception("Less than minimumdatapoints ");
            }
            timeTaken = AIOpsUtil.getInstance().calculateTimeToReachThreshold(timestamps, valSeries,params, forecastRule.getThresholdValue(), forecastRule.isAvailableResourceIndicator());
            severity = ForecastAlertUtil.getInstance().getSeverityForTimeTaken(forecastRule, timeTaken);
            // The last value in the series serves as current usage in both the message and the
            // result.
            message = ForecastAlertUtil.getInstance().createAlertMessage(forecastRule, pollID, timeTaken, valSeries.get(valSeries.size() - 1), severity, pollidVsGraphProps);
            result = new ForecastResult();
            result.setMessage(message)
                    .setSeverity(severity)
                    .setTimeTaken((int)timeTaken)
                    .setCurrentUsage(valSeries.get(valSeries.size()-1));
        } catch (Throwable e) {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ee) {
                AIOpsLogger.printErr(1, "ForecastAlertTask.forecastAndGetResults" + pollidVsGraphProps, ee);
                throw new Exception("Unable to close preparedstatement/resultset");
            }
            throw e;
        }
        // On the success path a close failure discards the computed result and throws instead.
        try {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        } catch (Exception ee) {
            AIOpsLogger.printErr(1, "ForecastAlertTask.forecastAndGetResults" + pollidVsGraphProps, ee);
            throw new Exception("Unable to close preparedstatement/resultset");
        }
        return result;
    }

}
