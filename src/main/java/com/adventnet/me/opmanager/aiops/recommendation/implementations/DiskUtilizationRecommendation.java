/*
 * Builds the title, impact text and disk-sizing advice for a disk-usage forecast alert on the
 * device named in the alert row's MONAME. getImpact starts from a fallback message and then tries
 * two sources in turn. When AppManager is installed it first lists the applications running on the
 * device; otherwise, or when there are none, it lists the discovered service types. Either way it
 * names up to two entries inline and adds a count for the rest. getRecommendation turns capacity
 * and current usage into free space, divides that by the days left to fill the disk, and
 * multiplies by the rule's rearm value to get the extra GB to suggest.
 */
package com.adventnet.me.opmanager.aiops.recommendation.implementations;

import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.opmanager.aiops.forecastalert.ForecastRule;
import com.adventnet.me.opmanager.aiops.recommendation.model.ImpactResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationTemplate;
import com.adventnet.me.opmanager.aiops.recommendation.util.RecommendationDBUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.Row;

import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

public class DiskUtilizationRecommendation extends Recommendation {
    private static DiskUtilizationRecommendation object = null;

    private DiskUtilizationRecommendation() {
    }

    /**
     * Creates the single instance on the first call and hands back that same instance on every
     * later call.
     */
    public static DiskUtilizationRecommendation getInstance() {
        if (object == null) {
            object = new DiskUtilizationRecommendation();
        }
        return object;
    }

    @Override
    public String getTitle(Row alert, ForecastRule forecastRule, RecommendationTemplate recommendation) {
        return NmsUtil.GetString(recommendation.getTitle());
    }

    @Override
    public ImpactResult getImpact(Row alert, ForecastRule forecastRule, RecommendationTemplate recommendation, long pollID, String protocol, String groupname) {
        ImpactResult impact = new ImpactResult();
        // The fallback is set first, so a device with neither applications nor services still
        // returns readable text.
        impact.setMessage(NmsUtil.GetString(recommendation.getImpactMessageBackup()));
        if (AppManagerAuthUtil.isAppManagerInstalled()) {
            // A non-null result means applications were found and their message replaces the
            // service message; null sends the lookup on to services.
            ImpactResult impact1 = calculateImpactForApps(alert, impact);
            if (impact1 != null) return impact1;
        }
        Vector<InetService> serviceObjects = OpManagerServerUtil.getDiscoveredServiceObjects(alert.getString("MONAME"));
        // Null entries are dropped and the types sorted, so the two names shown are the
        // alphabetically first ones.
        List<String> serviceNames = serviceObjects.stream().filter(Objects::nonNull).map(ManagedObject::getType).sorted().collect(Collectors.toList());
        if (serviceNames != null && !serviceNames.isEmpty()) {
            String service = serviceNames.get(0);
            if (serviceNames.size() == 1) {
                impact.setMessage(NmsUtil.GetString(recommendation.getImpactMessage()).replace("$SERVICES", service));
                return impact;
            }
            service = service + ", " + serviceNames.get(1);
            if (serviceNames.size() == 2) {
                impact.setMessage(NmsUtil.GetString(recommendation.getImpactMessage()).replace("$SERVICES", service));
                return impact;
            }
            // With three or more types, for example [A, B, C, D], the text shows "A, B" with $NUM
            // = 2, and the full sorted list is kept under $SERVICES for the caller.
            impact.setImpactProps("$SERVICES", serviceNames);
            impact.setMessage(NmsUtil.GetString("webclient.zia.recommendation.diskutilization.impact.other").replace("$SERVICES", service).replace("$NUM", (serviceNames.size() - 2) + ""));
            return impact;
        }
        return impact;
    }

    /**
     * Returns the passed-in impact rewritten with application names, or null when the device has
     * none; on null the impact is left untouched. It uses the same one, two or more pattern as the
     * services branch.
     */
    private ImpactResult calculateImpactForApps(Row alert, ImpactResult impact) {
        List<String> applications = RecommendationDBUtil.getInstance().getAppsRunningOnDevice(alert.getString("MONAME"));
        if (applications != null && !applications.isEmpty()) {
            String apps = applications.get(0);
            if (applications.size() == 1) {
                impact.setMessage(NmsUtil.GetString("webclient.zia.recommendation.diskutilization.impact.apm").replace("$APPS", apps));
                return impact;
            }
            apps = apps + ", " + applications.get(1);
            if (applications.size() == 2) {
                impact.setMessage(NmsUtil.GetString("webclient.zia.recommendation.diskutilization.impact.apm").replace("$APPS", apps));
                return impact;
            }
            impact.setImpactProps("$APPS", applications);
            impact.setMessage(NmsUtil.GetString("webclient.zia.recommendation.diskutilization.impact.apm.other").replace("$APPS", apps).replace("$NUM", (applications.size() - 2) + ""));
            return impact;
        }
        return null;
    }

    @Override
    public RecommendationResult getRecommendation(Row alert, ForecastRule forecastRule, RecommendationTemplate recommendation, int timeToFillResource, double currentUsagePercentage, long pollID, String protocol, String groupname) {
        RecommendationResult recommendationResult = new RecommendationResult();
        Long diskCapacity = RecommendationDBUtil.getInstance().getDiskCapacity(alert.getString("MONAME"));
        // A missing or non-positive capacity can't yield a free-space figure, so the template's
        // backup recommendation text is returned instead.
        if (diskCapacity == null || diskCapacity <= 0) {
            recommendationResult.setMessage(NmsUtil.GetString(recommendation.getRecommedationMessageBackup()));
            return recommendationResult;
        }
        // Example: capacity 500 at 80% usage gives 400 used and 100 free; with 10 days to fill
        // that is 10 per day, and with rearm 7 the suggestion is 70. The cast to long truncates
        // the used amount.
        long currentDiskSize = (long) (diskCapacity * (currentUsagePercentage / 100));
        long diskFreeSpace = diskCapacity - currentDiskSize;
        // The cast to double keeps a fractional daily rate when timeToFillResource is an int.
        double perDayResourceConsumption = (double) diskFreeSpace / timeToFillResource;
        double extraSpaceRequired = perDayResourceConsumption * forecastRule.getRearm();

        recommendationResult.setMessage(NmsUtil.GetString(recommendation.getRecommendationMessage()).replace("$NUM", ReportUtil.getGraphDecimalFormat(extraSpaceRequired)).replace("$UNITS", "GB"));
        return recommendationResult;
    }
}
