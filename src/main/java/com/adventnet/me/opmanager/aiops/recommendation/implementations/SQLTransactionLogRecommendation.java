/*
 * Builds impact and sizing text for forecast alerts on an MSSQL instance's transaction log.
 * getImpact gathers database names from two places. It first reads the instance keys of the
 * polled-data cache entry for the given poll. It falls back to a database lookup by poll ID when
 * the cache gives nothing. It then drops _Total and formats the names with the same one, two or
 * more pattern used by the other recommendations. getRecommendation reads the transaction-log
 * monitor values for the device. It turns the first recognised monitor into free GB, and
 * calculateRecommendation converts that into extra space as a daily rate times the rule's rearm
 * value.
 */
package com.adventnet.me.opmanager.aiops.recommendation.implementations;

import com.adventnet.me.opmanager.aiops.forecastalert.ForecastRule;
import com.adventnet.me.opmanager.aiops.recommendation.model.ImpactResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationTemplate;
import com.adventnet.me.opmanager.aiops.recommendation.util.RecommendationDBUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.PolledDataCache;
import com.me.opmanager.server.cache.PolledDataCacheHandler;
import com.me.opmanager.server.cache.PolledDataCacheUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class SQLTransactionLogRecommendation extends Recommendation {

    private static SQLTransactionLogRecommendation object = null;

    private SQLTransactionLogRecommendation() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static SQLTransactionLogRecommendation getInstance() {
        if (object == null) {
            object = new SQLTransactionLogRecommendation();
        }
        return object;
    }

    @Override
    public String getTitle(Row resourceForecastAlertRow, ForecastRule forecastRuleObject, RecommendationTemplate recommendation) {
        return NmsUtil.GetString(recommendation.getTitle());
    }

    @Override
    public ImpactResult getImpact(Row resourceForecastAlertRow, ForecastRule forecastRuleObject, RecommendationTemplate recommendation, long pollID, String protocol, String groupname) {
        ImpactResult impact = new ImpactResult();
        List<String> dbNames = null;
        if (PolledDataCacheUtil.isCacheEnabled()) {
            PolledDataCache pdc = PolledDataCacheHandler.getInstance().getPolledData(pollID, protocol, groupname);
            if (pdc != null) {
                // The key set is copied into a new ArrayList while the cache entry is locked, so
                // the later _Total removal and sorting work on the copy rather than on the cache's
                // own map.
                synchronized (pdc) {
                    Map instanceValuesMap = PolledDataCacheUtil.getInstanceValuesMap(pdc);
                    if(instanceValuesMap!=null){
                        dbNames = new ArrayList<>(instanceValuesMap.keySet());
                    }
                }
            }
        }
        // The database lookup runs when the cache is disabled, when no cache entry exists for this
        // poll, or when the entry has no instances.
        if(dbNames==null || dbNames.isEmpty()){
            dbNames = RecommendationDBUtil.getInstance().getAssociatedDBsForSQLInstance(pollID);
        }
        // _Total is an aggregate instance, not a database, so it is left out of the names.
        // Removal happens before the emptiness check, so a list holding only _Total gets the
        // backup message.
        if(dbNames != null && dbNames.contains("_Total")){
            dbNames.remove("_Total");
        }
        if (dbNames != null && !dbNames.isEmpty()) {
            // The names are sorted before use, so the first two shown are the alphabetically
            // smallest.
            List<String> sortedDBNames = dbNames.stream().sorted().collect(Collectors.toList());
            String databases = sortedDBNames.get(0);
            if (sortedDBNames.size() == 1) {
                impact.setMessage(NmsUtil.GetString(recommendation.getImpactMessage()).replace("$DB", databases));
                return impact;
            }
            databases = databases + ", " + sortedDBNames.get(1);
            if (sortedDBNames.size() == 2) {
                impact.setMessage(NmsUtil.GetString(recommendation.getImpactMessage()).replace("$DB", databases));
                return impact;
            }
            // With five databases [a, b, c, d, e] the message shows "a, b" with $NUM = 3, and the
            // full sorted list is stored under $DB.
            impact.setImpactProps("$DB", sortedDBNames);
            impact.setMessage(NmsUtil.GetString("webclient.zia.recommendation.sqltransactionlog.impact.other").replace("$DB", databases).replace("$NUM", (sortedDBNames.size() - 2) + ""));
        } else {
            // The backup text is used when neither source produced a database name other than
            // _Total.
            impact.setMessage(NmsUtil.GetString(recommendation.getImpactMessageBackup()));
        }
        return impact;
    }

    @Override
    public RecommendationResult getRecommendation(Row resourceForecastAlertRow, ForecastRule forecastRuleObject, RecommendationTemplate recommendation, int timeToFillResource, double currentUsage, long pollID, String protocol, String groupname) {
        RecommendationResult recommendationResult = new RecommendationResult();
        // The backup text stays in place when the map is empty or none of its keys matches a known
        // monitor.
        recommendationResult.setMessage(NmsUtil.GetString(recommendation.getRecommedationMessageBackup()));
        Map<String, Properties> map = RecommendationDBUtil.getInstance().getMSSQLTransactionLogMonitorsDetails(resourceForecastAlertRow.getString("MONAME"));
        if (map != null && !map.isEmpty()) {
            // Only the first key in the map's iteration order that matches a case is used, because
            // every case returns; keys that match no case are skipped.
            for (String pdName : map.keySet()) {
                // The cast from Object unboxes through Double, so VAL has to be stored as a
                // Double.
                double val = (double) map.get(pdName).get("VAL");
                double usedSizeGB;
                double freeSpaceGB;
                double totalSpaceGB;
                switch (pdName) {
                    case "MSSQLLogFilesUsedSizeKB":
                        // KB is divided by 1024 × 1024 to get GB, and total size is recovered from
                        // the usage percentage. Example: 2,097,152 KB used is 2 GB; at 50% usage
                        // the total is 4 GB and free space is 2 GB.
                        usedSizeGB = val / (1024 * 1024);
                        totalSpaceGB = usedSizeGB / (currentUsage / 100);
                        freeSpaceGB = totalSpaceGB - usedSizeGB;
                        calculateRecommendation(forecastRuleObject, recommendation, timeToFillResource, freeSpaceGB, recommendationResult);
                        return recommendationResult;
                    case "MSSQLLogFilesFreeSizeKB":
                        freeSpaceGB = val / (1024 * 1024);
                        calculateRecommendation(forecastRuleObject, recommendation, timeToFillResource, freeSpaceGB, recommendationResult);
                        return recommendationResult;
                    case "MSSQLLogFilesFreeSizeInGB":
                        freeSpaceGB = val;
                        calculateRecommendation(forecastRuleObject, recommendation, timeToFillResource, freeSpaceGB, recommendationResult);
                        return recommendationResult;
                    case "MSSQLLogFileSizeInGB":
                        // The free share of a log file of known size, for example 10 GB at 30%
                        // usage, leaves 7 GB free.
                        freeSpaceGB = val - ((val * currentUsage) / 100);
                        calculateRecommendation(forecastRuleObject, recommendation, timeToFillResource, freeSpaceGB, recommendationResult);
                        return recommendationResult;
                }
            }
        }
        return recommendationResult;
    }

    /**
     * Example: 7 GB free over 14 days is 0.5 GB per day, and with rearm 4 the message suggests 2
     * GB. The message is overwritten on the shared result object rather than returned.
     */
    private void calculateRecommendation(ForecastRule forecastRuleObject, RecommendationTemplate recommendation, int timeToFillResource, double freeSpace, RecommendationResult recommendationResult) {
        double perDayResourceConsumption = freeSpace / timeToFillResource;
        double extraSpaceRequired = perDayResourceConsumption * forecastRuleObject.getRearm();
        recommendationResult.setMessage(NmsUtil.GetString(recommendation.getRecommendationMessage()).replace("$NUM", ReportUtil.getGraphDecimalFormat(extraSpaceRequired)).replace("$UNITS", "GB"));
    }
}
