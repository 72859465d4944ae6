/*
 * Runs one forecasting pass over every configured forecast rule, unless the edition is lite or
 * standard, the global switch is off, or no rules are mapped. For each rule with alerting on,
 * forecast collects the poll IDs for the rule and picks a ForecastManager per poll ID. That
 * manager queries the poll ID's history and predicts the time to reach the threshold. forecast
 * compares the resulting severity with any existing alert and turns each change into alert rows
 * and recommendation changes. These are batched per rule and written by updateDataToDB, which sets
 * raiseAlerts; run then starts the alert scheduler once, after all rules are done.
 */
package com.adventnet.me.opmanager.aiops.forecastalert;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.forecastalert.implementations.ForecastManager;
import com.adventnet.me.opmanager.aiops.recommendation.model.ForecastResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationTemplate;
import com.adventnet.me.opmanager.aiops.recommendation.util.RecommendationDBUtil;
import com.adventnet.me.opmanager.aiops.recommendation.util.RecommendationUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.virtual.vmware.util.VMwareUtil;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.zlabs.ml.timeseries.forecast.ForecastParameters;

import java.io.NotSerializableException;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ForecastAlertTask implements Runnable {

    /**
     * Set to TRUE by updateDataToDB when a rule's batch held at least one alert row; run reads it
     * after the rule loop to decide whether to start the alert scheduler.
     */
    Boolean raiseAlerts = Boolean.FALSE;

    @Override
    public void run() {
        if (NmsUtil.isOPMLiteEdition || NmsUtil.isOPMStandardEdition) {
            AIOpsLogger.printLog(4, "ForecastAlertTask.run :: Not proceeding since this is standard/lite");
            return;
        }
        Map<ForecastRule, RecommendationTemplate> ruleToRecommendation = ForecastAlertUtil.getInstance().getForecastRulesVsRecommendations();
        if (!ForecastRule.forecastAlertGlobalSwitch || ruleToRecommendation == null || ruleToRecommendation.isEmpty()) {
            AIOpsLogger.printLog(4, "ForecastAlertTask.run :: Not proceeding since global switch is disabled or All rules disabled or No rules present");
            return;
        }
        // Each rule runs in its own try, so an exception in one rule is logged and the remaining
        // rules still run.
        for (ForecastRule forecastRule : ruleToRecommendation.keySet()) {
            try {
                if (!forecastRule.isAlertingEnabled()) {
                    AIOpsLogger.printLog(1, "ForecastAlertTask.run :: Alerting disabled for this rule " + forecastRule);
                    continue;
                }
                forecast(forecastRule, ruleToRecommendation.get(forecastRule));
            } catch (Exception e) {
                AIOpsLogger.printErr(1, "ForecastAlertTask.run" + forecastRule, e);
            }
        }
        if (raiseAlerts) {
            ForecastAlertUtil.getInstance().startAlertScheduler();
        }
    }

    /**
     * Builds and writes one rule's batch. The outer catch means a failure before the poll ID loop
     * or in the final write drops the whole rule, while a failure for a single poll ID only skips
     * that poll ID.
     */
    private void forecast(ForecastRule forecastRule, RecommendationTemplate recommendationTemplate) {
        try {
            AIOpsLogger.printLog(1, "ForecastAlertTask.run :: " + forecastRule);
            List<Long> pollIDs = null;
            // isPerfgroup decides whether getPerfgroup is looked up as a perfgroup name or as a
            // graph name when collecting poll IDs.
            if (forecastRule.isPerfgroup()) {
                pollIDs = ForecastAlertUtil.getInstance().getPDsToBeForecastedForPerfgroup(forecastRule.getPerfgroup());
            } else {
                pollIDs = ForecastAlertUtil.getInstance().getPDsToBeForecastedForGraphName(forecastRule.getPerfgroup());
            }
            if (pollIDs == null || pollIDs.isEmpty()) {
                AIOpsLogger.printLog(1, "ForecastAlertTask.forecastAndGetResults :: No PDs to be forecasted");
                return;
            }

            Map<Long, Map<String, String>> pollidVsMOProps = ForecastAlertDBUtil.getInstance().getMOPropsForPollIDs(pollIDs);
            Map<Long, Map<String, String>> pollidVsPDProps = ForecastAlertUtil.getInstance().getPollIDVsGraphProps(pollIDs);
            long currentTime = System.currentTimeMillis();
            // Converts the rule's history length in days to milliseconds. The trailing long
            // literal makes the last multiplication long, so 30 days gives 2,592,000,000 ms, which
            // is beyond int range. The query window is [currentTime minus that, currentTime].
            long startTime = currentTime - forecastRule.getHistoricalData() * 24 * 60 * 60 * 1000l;
            ForecastParameters params = ForecastAlertUtil.getInstance().getForecastParametersForRule(forecastRule);

            // Accumulators shared by every poll ID of this rule: alert rows, new and updated
            // recommendation rows, expired recommendation keys and update queries, all written
            // together after the loop.
            DataObject dObj = new WritableDataObject();
            DataObject recommendationDObj = new WritableDataObject();
            DataObject updateRecommendationDObj = new WritableDataObject();
            List<String> expiredRecommendations = new ArrayList<>();
            List<UpdateQuery> updateQueryList = new ArrayList<>();

            for (Long id : pollIDs) {
                long pollID = id;
                long timeTaken;
                int severity;
                String message;
                AIOpsLogger.printLog(4, "ForecastAlertTask.forecastAndGetResults :: " + pollID);
                PreparedStatement ps = null;
                ForecastResult forecastResult = null;
                try {
                    // Poll IDs without managed-object properties are skipped silently.
                    if (pollidVsMOProps.get(pollID) == null) {
                        continue;
                    }
                    // Merges the managed-object properties into this poll ID's graph property map
                    // in place, so managed-object values win on duplicate keys. The merged map is
                    // what later lookups and the forecast manager see through pollidVsPDProps.
                    pollidVsPDProps.get(pollID).putAll(pollidVsMOProps.get(pollID));
                    Map<String, String> pdProps = pollidVsPDProps.get(pollID);
                    String deviceName = pdProps.get("AGENT");
                    // The manager choice depends on the poll ID's properties and the rule; it
                    // receives the whole property map, not just this poll ID's entry.
                    ForecastManager forecastManager = ForecastAlertUtil.getInstance().getForecastManager(pollidVsPDProps, pollID, forecastRule);
                    DeviceCache device = DeviceCacheHandler.getInstance().getDevice(deviceName);
                    // Only the datastore free-space perfgroup may continue without a device cache
                    // entry; it then takes the "Threshold" category and the DISPLAYNAME property.
                    if (device == null && !forecastRule.getPerfgroup().equals("VMware-datastoreSummaryFreeSpacePercentage")) {
                        AIOpsLogger.printLog(1, "ForecastAlertTask.forecastAndGetResults :: No devicecache for this pd " + pollID);
                        continue;
                    }
                    // A null statement means no data table exists for the range, so the poll ID is
                    // skipped.
                    ps = forecastManager.getQuery(pollID, startTime, currentTime, forecastRule);
                    if (ps == null) {
                        AIOpsLogger.printLog(1, "ForecastAlertTask.forecastAndGetResults :: No " + forecastRule.getTableName() + " table for this range " + startTime);
                        continue;
                    }
                    forecastResult = forecastManager.forecastAndGetResults(ps, deviceName, pollID, params, forecastRule, pollidVsPDProps);
                    message = forecastResult.getMessage();
                    severity = forecastResult.getSeverity();
                    timeTaken = forecastResult.getTimeTaken();
                    double currentUsage = forecastResult.getCurrentUsage();
                    String category = (device != null) ? device.getCategory() : "Threshold";
                    String displayName = (device != null) ? device.getDisplayName() : pdProps.get("DISPLAYNAME");
                    String alarmCode = "FORECAST-DOWN";
                    String eventType = "Forecast Alarm";
                    // Entity key: device "srv1" with poll ID 42 gives "srv1_FORECAST_42". The same
                    // key is used to look up any existing alert.
                    String entity = deviceName + "_FORECAST_" + pollID;
                    // Datastores without a device cache entry are keyed by their vCenter name
                    if (category.equals("Threshold")) {
                        entity = VMwareUtil.getInstance().getVcNameForDsMoName(deviceName) + "_FORECAST_" + pollID;
                    }
                    Alert alert = ForecastAlertUtil.getInstance().getAlertAPI().getAlert(entity);
                    // With no existing alert the prior severity counts as clear, so a clear
                    // forecast then adds no row.
                    int existingSeverity = SeverityInfo.getInstance().getClear();
                    if (alert != null) {
                        existingSeverity = alert.getSeverity();
                    }
                    Row alertRow = null;
                    boolean alertValid = false;
                    // Rows are added only on a change. A clear forecast over a non-clear alert
                    // adds a FORECAST-UP clear row. A non-clear forecast that differs from the
                    // current severity adds a FORECAST-DOWN row, for example existing clear to
                    // critical, or critical to warning. An unchanged severity adds nothing.
                    if (severity == SeverityInfo.getInstance().getClear() && existingSeverity != SeverityInfo.getInstance().getClear()) {
                        alarmCode = "FORECAST-UP";
                        alertRow = ForecastAlertDBUtil.getInstance().addAlertToRowObj(pollID, deviceName, severity, entity, category, message, alarmCode, displayName, eventType, dObj, currentTime);
                        alertValid = true;
                    } else if (severity != SeverityInfo.getInstance().getClear() && severity != existingSeverity) {
                        alarmCode = "FORECAST-DOWN";
                        alertRow = ForecastAlertDBUtil.getInstance().addAlertToRowObj(pollID, deviceName, severity, entity, category, message, alarmCode, displayName, eventType, dObj, currentTime);
                        alertValid = true;
                    }
                    String protocol = pdProps.get("protocol");
                    String groupname = pdProps.get("GROUPNAME");
                    // Recommendations are handled only when an alert row was added and the rule
                    // has a template; alert here is the previously existing alert, possibly null,
                    // and timeTaken is narrowed to int.
                    if (alertValid && recommendationTemplate != null) {
                        RecommendationUtil.getInstance().handleRecommendations(forecastRule, recommendationTemplate, alarmCode, alert, alertRow, recommendationDObj, updateRecommendationDObj, updateQueryList, expiredRecommendations, entity, (int) timeTaken, currentUsage, pollID, protocol, groupname);
                    }
                } catch (Exception e) {
                    AIOpsLogger.printErr(1, "ForecastAlertTask.forecastAndGetResults " + pollID, e);
                }
            }
            // Written once per rule after all poll IDs, so rows gathered before a later poll ID
            // failed are still saved.
            updateDataToDB(dObj, recommendationDObj, expiredRecommendations, updateQueryList, updateRecommendationDObj);
        } catch (Exception ex) {
            AIOpsLogger.printErr(1, "ForecastAlertTask.forecastAndGetResults" + forecastRule, ex);
        }
    }

    /**
     * Writes each non-empty batch in a fixed order: alerts, new recommendations, deletion of
     * expired recommendations, update queries, then updated recommendation rows. An exception from
     * any step stops the remaining steps and reaches forecast's catch.
     */
    private void updateDataToDB(DataObject dObj, DataObject recommendationDObj, List<String> expiredRecommendations, List<UpdateQuery> updateQueryList, DataObject updateRecommendationDObj) throws DataAccessException, NotSerializableException {
        if (!dObj.isEmpty()) {
            ForecastAlertDBUtil.getInstance().addForecastAlertsToDB(dObj);
            raiseAlerts = Boolean.TRUE;
        }
        if (!recommendationDObj.isEmpty()) {
            RecommendationDBUtil.getInstance().addDataObjectToDB(recommendationDObj);
        }
        if (!expiredRecommendations.isEmpty()) {
            RecommendationUtil.getInstance().deleteRecommendations(expiredRecommendations.toArray(new String[0]));
        }
        if (!updateQueryList.isEmpty()) {
            RecommendationDBUtil.getInstance().updateRecommendations(updateQueryList);
        }
        if (!updateRecommendationDObj.isEmpty()) {
            RecommendationDBUtil.getInstance().addDataObjectToDB(updateRecommendationDObj);
        }
    }
}
