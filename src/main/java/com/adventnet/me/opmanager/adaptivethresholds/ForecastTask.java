/*
 * Builds a forecast for one poll id and instance from its hourly statistics and stores the result.
 * run() picks a start time and lists the hourly tables for that span. It reads (timestamp, value)
 * rows up to one hour before now. If the stored model id is one of the sentinel values and at
 * least 330 points came back, it trains a new model; otherwise it queries the existing one. The
 * forecast JSON and the current time are written to the ATDetails row, passed to
 * AdaptiveThresholdDBUtil, and cached in three static maps of AdaptiveThresholdUtil under the key
 * pollID_instance.
 */
package com.adventnet.me.opmanager.adaptivethresholds;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.persistence.DataAccess;
import com.zlabs.ml.timeseries.forecast.Forecast;
import com.zlabs.ml.timeseries.forecast.ForecastParameters;
import com.zlabs.ml.timeseries.forecast.ForecastQuery;
import com.zlabs.ml.timeseries.forecast.ForecastTrainer;
import com.zlabs.ml.wrapper.api.ModelKey;
import com.zlabs.ml.wrapper.api.algorithm.Algorithm;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForecastTask implements Runnable
{
    /**
     * pollID and instance together form the cache key; the empty default is always replaced by the
     * constructor's argument, which may be null.
     */
    long pollID; String instance = "";
    long lastForecastTime;
    /**
     * The value "-1" or "-2" (compared ignoring case) sends run() down the training branch; any
     * other value is used as an existing model id. After training, run() overwrites this field
     * with the newly assigned id.
     */
    String modelID;
    ForecastParameters params;
    /**
     * 3,600,000 ms; subtracted from now to get the end of the data window.
     */
    static final long ONE_HOUR = 60 * 60 * 1000L;
    /**
     * 1,209,600,000 ms; the look-back used when no earlier forecast time is known.
     */
    static final long FOURTEEN_DAYS = 14 * 24 * 60 * 60 * 1000L;

    public ForecastTask(long pollID, String instance, long lastForecastTime, String modelID, ForecastParameters params)
    {
        this.pollID = pollID;
        this.instance = instance;
        this.lastForecastTime = lastForecastTime;
        this.modelID = modelID;
        this.params = params;
    }

    public void run()
    {
        AIOpsLogger.printLog(4,"ForecastTask.run "+pollID+instance+lastForecastTime+modelID+params);
        long currentTime = System.currentTimeMillis();
        // A lastForecastTime of 0 or less means no earlier forecast, so the window starts 14 days
        // back; e.g. with now = 2,000,000,000,000 it starts at 1,998,790,400,000.
        long startTime = lastForecastTime > 0 ? lastForecastTime : currentTime - FOURTEEN_DAYS;

        List tableList = DynamicTableHandler.getInstance().getTables("STATSDATA_HOURLY", startTime, currentTime);

        // Returning here happens before any statement is built, so nothing needs closing.
        if(tableList.isEmpty()) {
            AIOpsLogger.printLog(4, "[AdaptiveThresholds] "+"No hourly tables returned for time between "+startTime+" & "+currentTime);
            return ;
        }

        PreparedStatement ps = null;
        // Rows are read only up to one hour before now; e.g. now = 2,000,000,000,000 gives
        // 1,999,996,400,000.
        long endTime = currentTime - ONE_HOUR;

        // Only the instances "Device" and "Packet_Loss" use the instance-specific query; every
        // other value, null included, uses the general per-pollID query. The null test comes
        // first, so equals is never called on null.
        if(instance != null && (instance.equals("Device") || instance.equals("Packet_Loss")))
        {
            ps = AdaptiveThresholdUtil.getInstance().getDataFetchingQueryForInstance(pollID, tableList, startTime, instance, endTime);
        }
        else
        {
            ps = AdaptiveThresholdUtil.getInstance().getDataFetchingQuery(pollID, tableList, startTime, endTime);
        }




        ResultSet rs = null;
        try{
            rs = ps.executeQuery();
            // isBeforeFirst() is false for an empty result, which is how a window with no rows is
            // detected without consuming a row.
            if(!rs.isBeforeFirst())
            {
                AIOpsLogger.printLog(4, "[AdaptiveThresholds] "+"::No data collected for the pollID::"+pollID+" instance :"+instance+" after the time "+lastForecastTime);
            }
            else {
                ArrayList<Long> timestamps = new ArrayList<>();;
                ArrayList<Double> valSeries = new ArrayList<>();;
                // Column 1 is read as the timestamp in ms and column 2 as the value, so both
                // queries must return their columns in that order.
                while (rs.next()) {
                    timestamps.add(rs.getLong(1));
                    valSeries.add(rs.getDouble(2));
                }
                try {
                    ModelKey modelKey = new ModelKey(Algorithm.getAlgorithm("forecast"));
                    if (!modelID.equalsIgnoreCase("-1") && !modelID.equalsIgnoreCase("-2")) { // model already exists, just update it
                        AIOpsLogger.printLog(4, "[::AdaptiveThresholds::] Updating model for :: "+pollID+ "Model ID is :"+modelID+ " with timestamp as "+timestamps + " valseries as "+valSeries);
                        modelKey.setModelId(modelID);
                        // The library is given the new points together with the existing model id
                        // and returns a forecast; modelID is not changed on this path.
                        Forecast forecast = new ForecastQuery().query(timestamps, valSeries, params, modelKey);
                        org.json.JSONObject forecastValues = forecast.getForecast();
                        UpdateQueryImpl updtQuery = new UpdateQueryImpl("ATDetails");
                        Criteria cri = new Criteria(new Column("ATDetails", "POLLID"), pollID, 0);
                        updtQuery.setCriteria(cri);
                        updtQuery.setUpdateColumn("FORECAST_VALUE", forecastValues.toString());
                        updtQuery.setUpdateColumn("LASTFORECAST_TIME", currentTime);
                        // The database row is updated before the caches, so an exception here
                        // leaves the three maps unchanged.
                        DataAccess.update(updtQuery);
                        AdaptiveThresholdDBUtil.getInstance().addForecastedValues(pollID,modelID,instance,currentTime,forecastValues.toString());
                        // Keys are pollID + "_" + instance, e.g. 42 and "Device" give "42_Device",
                        // and a null instance gives "42_null".
                        AdaptiveThresholdUtil.pdVsModel.put(pollID+"_"+instance, modelID);
                        AdaptiveThresholdUtil.pdVsForecastValues.put(pollID+"_"+instance,forecastValues);
                        AdaptiveThresholdUtil.pdVsLastForeCastTime.put(pollID+"_"+instance,currentTime);
                        AIOpsLogger.printLog(4, "[::AdaptiveThresholds::] Updated model for :: "+pollID+ "Model ID is :"+modelID);

                    } else {
                        // A new model needs at least 330 points. Fourteen days span 336 hours, so
                        // with one row per hour the first run needs nearly the whole default
                        // window.
                        if(timestamps.size() >= 330) {

                            AIOpsLogger.printLog(4,"[::AdaptiveThresholds::] Creating model for :: "+pollID+" with timestamp as "+timestamps + " valseries as "+valSeries);
                            Forecast forecast = new ForecastTrainer().train(timestamps, valSeries, params, modelKey);
                            // train() assigns an id through the ModelKey it was given. That id is
                            // read back here and used for MODEL_ID, the DB util call and the
                            // cache.
                            modelID = modelKey.getModelId();
                            org.json.JSONObject forecastValues = forecast.getForecast();
                            UpdateQueryImpl updtQuery = new UpdateQueryImpl("ATDetails");
                            Criteria cri = new Criteria(new Column("ATDetails", "POLLID"), pollID, 0);
                            updtQuery.setCriteria(cri);
                            updtQuery.setUpdateColumn("MODEL_ID", modelID);
                            updtQuery.setUpdateColumn("CREATED_TIME", currentTime);
                            updtQuery.setUpdateColumn("FORECAST_VALUE", forecastValues.toString());
                            updtQuery.setUpdateColumn("LASTFORECAST_TIME", currentTime);
                            DataAccess.update(updtQuery);
                            AdaptiveThresholdDBUtil.getInstance().addForecastedValues(pollID,modelID,instance,currentTime,forecastValues.toString());
                            AdaptiveThresholdUtil.pdVsModel.put(pollID+"_"+instance,modelID);
                            AdaptiveThresholdUtil.pdVsForecastValues.put(pollID+"_"+instance,forecastValues);
                            AdaptiveThresholdUtil.pdVsLastForeCastTime.put(pollID+"_"+instance,currentTime);
                            AIOpsLogger.printLog(4, "[::AdaptiveThresholds::] Created model for :: "+pollID);
                        } else {
                            AIOpsLogger.printLog(4, "[AdaptiveThresholds] "+"::Less than 330 data points are available for ::"+pollID+" instance :"+instance);
                        }
                    }
                } catch (Exception ex) {
                    // Training, querying or saving failures are logged here and not rethrown; the
                    // finally block still closes the result set and statement.
                    AIOpsLogger.printErr(1,"[::AdaptiveThresholds::] unable to Create or update model for the PD :"+pollID+instance+lastForecastTime+modelID+params,ex);
                }
            }

        }catch (Exception e){
            AIOpsLogger.printErr(1,"ForecastTask.run "+pollID+instance+lastForecastTime+modelID+params,e);
        } finally {
            // The result set is closed before its statement; a failure in either close is only
            // logged.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e){
                AIOpsLogger.printErr(1,"ForecastTask.run"+pollID+instance+lastForecastTime+modelID+params,e);
            }


        }


    }
}
