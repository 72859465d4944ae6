/*
 * Builds impact and sizing text for forecast alerts on a storage device. getImpact finds the
 * device in the device cache by MONAME and lists the hosts connected to it by MO ID.
 * getRecommendation reads a storage summary snapshot and takes FREE_CAPACITY from the first RAID
 * device-info entry. It turns that into extra TB as a daily rate times the rule's rearm value. If
 * the storage server has snapshots, it then rewrites the message to name them. Every lookup
 * failure or empty result returns whichever message was set last, and lookup exceptions are logged
 * first.
 */
package com.adventnet.me.opmanager.aiops.recommendation.implementations;

import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.forecastalert.ForecastRule;
import com.adventnet.me.opmanager.aiops.recommendation.model.ImpactResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationTemplate;
import com.adventnet.me.opmanager.aiops.recommendation.util.RecommendationUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opstor.integration.exception.IntegrationException;
import com.me.opstor.integration.service.OpStorSnapshotService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageServersRecommendation extends Recommendation {
    private static StorageServersRecommendation object = null;

    private StorageServersRecommendation() {
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static StorageServersRecommendation getInstance() {
        if (object == null) {
            object = new StorageServersRecommendation();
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
        // This fallback text is what comes back when the device is not cached, the host lookup
        // throws, or no hosts are returned.
        impact.setMessage(NmsUtil.GetString(recommendation.getRecommedationMessageBackup()));
        String moname = resourceForecastAlertRow.getString("MONAME");
        DeviceCache device = DeviceCacheHandler.getInstance().getDevice(moname);
        if (device == null) return impact;
        List<String> connectedHosts;
        try {
            connectedHosts = RecommendationUtil.getInstance().getStorageConnectedDevices(device.getMoID());
        } catch (DataAccessException e) {
            // The log entry joins every argument into its message so the failing alert can be
            // identified; the fallback impact is then returned.
            AIOpsLogger.printErr(1, "StorageServers.getImpact"+resourceForecastAlertRow+forecastRuleObject+recommendation+pollID+protocol+groupname, e);
            return impact;
        }
        if (connectedHosts != null && !connectedHosts.isEmpty()) {
            String hosts = connectedHosts.get(0);
            if (connectedHosts.size() == 1) {
                impact.setMessage(NmsUtil.GetString(recommendation.getImpactMessage()).replace("$HOSTS", hosts));
                return impact;
            }
            hosts = hosts + ", " + connectedHosts.get(1);
            if (connectedHosts.size() == 2) {
                impact.setMessage(NmsUtil.GetString(recommendation.getImpactMessage()).replace("$HOSTS", hosts));
                return impact;
            }
            // With three or more hosts the text shows the first two plus the count of the rest,
            // and the full list is kept under $HOSTS.
            impact.setImpactProps("$HOSTS", connectedHosts);
            impact.setMessage(NmsUtil.GetString("webclient.zia.recommendation.storageserver.impact.other").replace("$HOSTS", hosts).replace("$NUM", (connectedHosts.size() - 2) + ""));
            return impact;
        }
        return impact;
    }

    @Override
    public RecommendationResult getRecommendation(Row resourceForecastAlertRow, ForecastRule forecastRuleObject, RecommendationTemplate recommendation, int timeToFillResource, double currentUsage, long pollID, String protocol, String groupname) {
        RecommendationResult recommendationResult = new RecommendationResult();
        // The backup text is what every early return before the capacity figure sees.
        recommendationResult.setMessage(NmsUtil.GetString(recommendation.getRecommedationMessageBackup()));
        Map snapshotData = null;
        try {
            snapshotData = new OpStorSnapshotService().getDeviceData(resourceForecastAlertRow.getString("MONAME"), "webclient.storage.summary");
        } catch (IntegrationException e) {
            AIOpsLogger.printErr(1, "StorageServers.getRecommendation"+resourceForecastAlertRow+forecastRuleObject+recommendation+timeToFillResource+currentUsage+pollID+protocol+groupname, e);
            return recommendationResult;
        }
        // Only the first RAID device-info entry is read further down, so its free capacity stands
        // for the whole device.
        List<Map> list = (List) snapshotData.get("opstor.inventory.raid.deviceinfo");
        if (list == null || list.isEmpty()) {
            return recommendationResult;
        }
        String moname = resourceForecastAlertRow.getString("MONAME");
        DeviceCache device = DeviceCacheHandler.getInstance().getDevice(moname);
        // The device has to be in the cache to get the MO ID needed for the snapshot lookup, so a
        // missing device returns the backup text.
        if(device==null) return recommendationResult;
        Map storageDetails = list.get(0);
        // The value is turned into a string and then parsed, so any entry whose text is numeric
        // works. Example: 6 TB free over 30 days is 0.2 TB per day, and with rearm 10 the
        // suggestion is 2 TB.
        double freeCapacity = Double.parseDouble(storageDetails.get("FREE_CAPACITY") + "");
        double perDayResourceConsumption = freeCapacity / timeToFillResource;
        double extraSpaceRequired = perDayResourceConsumption * forecastRuleObject.getRearm();

        // This message, which has no snapshot names, is returned if the snapshot lookup fails or
        // finds no snapshots.
        recommendationResult.setMessage(NmsUtil.GetString("webclient.zia.recommendation.storageserver.message.snapshot").replace("$NUM", ReportUtil.getGraphDecimalFormat(extraSpaceRequired)).replace("$UNITS", "TB"));
        Map<String, Double> map;
        try {
            map = RecommendationUtil.getInstance().getSnapshotsForStorageServer(device.getMoID());
        } catch (DataAccessException e) {
            AIOpsLogger.printErr(1, "StorageServers.getRecommendation"+resourceForecastAlertRow+forecastRuleObject+recommendation+timeToFillResource+currentUsage+pollID+protocol+groupname, e);
            return recommendationResult;
        }
        if (map == null || map.isEmpty()) {
            return recommendationResult;
        }
        // Snapshot names keep the map's key order rather than being sorted, so which two are shown
        // depends on the map that is returned.
        List<String> snapshotNames = new ArrayList<>(map.keySet());
        if (snapshotNames == null || snapshotNames.isEmpty()) {
            return recommendationResult;
        }
        String snapshots = snapshotNames.get(0);
        if (snapshotNames.size() == 1) {
            // For one or two snapshots the template's message takes the names along with the same
            // size figure and TB unit.
            recommendationResult.setMessage(NmsUtil.GetString(recommendation.getRecommendationMessage()).replace("$SNAPSHOTS", snapshots).replace("$NUM", ReportUtil.getGraphDecimalFormat(extraSpaceRequired)).replace("$UNITS", "TB"));
            return recommendationResult;
        }
        snapshots = snapshots + ", " + snapshotNames.get(1);
        if (snapshotNames.size() == 2) {
            recommendationResult.setMessage(NmsUtil.GetString(recommendation.getRecommendationMessage()).replace("$SNAPSHOTS", snapshots).replace("$NUM", ReportUtil.getGraphDecimalFormat(extraSpaceRequired)).replace("$UNITS", "TB"));
            return recommendationResult;
        }
        recommendationResult.setRecommendationProps("$SNAPSHOTS", snapshotNames);
        // With three or more snapshots, $NUM_1 is the count beyond the first two and $NUM_2 is the
        // extra-space figure. For example, five snapshots give $NUM_1 = 3.
        recommendationResult.setMessage(NmsUtil.GetString("webclient.zia.recommendation.storageserver.message.snapshot.other").replace("$SNAPSHOTS", snapshots).replace("$NUM_1", (snapshotNames.size() - 2) + "").replace("$NUM_2", ReportUtil.getGraphDecimalFormat(extraSpaceRequired)).replace("$UNITS", "TB"));
        return recommendationResult;
    }

}
