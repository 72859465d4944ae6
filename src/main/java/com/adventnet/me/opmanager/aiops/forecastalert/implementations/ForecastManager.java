/*
 * Contract for fetching a poll ID's historical series and turning it into a forecast result:
 * ForecastAlertTask calls getQuery, skips the poll ID on null, and otherwise passes the statement
 * to forecastAndGetResults.
 */
package com.adventnet.me.opmanager.aiops.forecastalert.implementations;

import com.adventnet.me.opmanager.aiops.forecastalert.ForecastRule;
import com.adventnet.me.opmanager.aiops.recommendation.model.ForecastResult;
import com.zlabs.ml.timeseries.forecast.ForecastParameters;

import java.sql.PreparedStatement;
import java.util.Map;

public interface ForecastManager {

    public PreparedStatement getQuery(long pollID, long startTime, long currentTime, ForecastRule rule);

    public ForecastResult forecastAndGetResults(PreparedStatement ps, String deviceName, long pollID, ForecastParameters params, ForecastRule forecastRule, Map<Long, Map<String, String>> pollidVsGraphProps) throws Exception;
}
