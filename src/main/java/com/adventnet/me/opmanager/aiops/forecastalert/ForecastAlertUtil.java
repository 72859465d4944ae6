/*
 * Runs forecast-based alerting: a daily forecast task is scheduled for 1:30 AM, and at startup
 * stored forecast alerts are raised now, deferred to the start of business hours, or discarded,
 * depending on the current time against the configured business hours. The global switch and the
 * business-hours string are cached in static fields of ForecastRule and in
 * OpManagerServerUtil.systemSettingsProps, and the time checks read the latter. Other helpers load
 * rules with their recommendation templates, validate and store rule severities, turn a forecast
 * time into a severity, build alert and clear messages, and choose a forecast manager per poll ID.
 * The business-hours value is expected in the form "h:mm a - h:mm a", for example "9:00 AM - 6:00
 * PM".
 */
package com.adventnet.me.opmanager.aiops.forecastalert;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.me.itom.framework.concurrent.ITOMScheduledThreadPoolExecutor;
import com.adventnet.me.itom.framework.concurrent.ITOMThread;
import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.forecastalert.implementations.ForecastManager;
import com.adventnet.me.opmanager.aiops.forecastalert.implementations.ForecastMultipleInstanceManager;
import com.adventnet.me.opmanager.aiops.forecastalert.implementations.ForecastSingleInstanceManager;
import com.adventnet.me.opmanager.aiops.recommendation.implementations.Recommendation;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationTemplate;
import com.adventnet.me.opmanager.aiops.recommendation.util.RecommendationDBUtil;
import com.adventnet.me.opmanager.aiops.recommendation.util.RecommendationUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.virtual.vmware.util.VMwareDBUtil;
import com.calvodex.opmanager.virtual.vmware.util.VMwareUtil;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.zlabs.ml.algo.regression.ols.OLSRegressionParameters;
import com.zlabs.ml.timeseries.forecast.ForecastParameters;
import com.zlabs.ml.wrapper.exception.MLException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * Singleton that owns the two schedulers and the shared AlertAPI handle; get it through
 * getInstance and call initialize once at startup so the schedulers and caches exist before the
 * update methods use them.
 */
public class ForecastAlertUtil {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static ForecastAlertUtil forecastAlertUtil = null;

    /**
     * Runs ForecastAlertTask once a day; startForecastScheduler shuts down any previous executor
     * and replaces it.
     */
    ITOMScheduledThreadPoolExecutor forecastScheduler = null;
    /**
     * Static so the startup thread and getAlertAPI share it; it stays null until NmsUtil returns
     * the API, and each lookup retries while it is null.
     */
    private static AlertAPI alertAPI = null;
    /**
     * One-shot executor for ForecastAlertRaisingTask; it is shut down right after scheduling, so
     * it only ever holds the single pending task that isAlertSchedulerRunning inspects.
     */
    ITOMScheduledThreadPoolExecutor alertScheduler = null;

    private ForecastAlertUtil() {
    }

    public static ForecastAlertUtil getInstance() {
        if (forecastAlertUtil == null) {
            forecastAlertUtil = new ForecastAlertUtil();
        }
        return forecastAlertUtil;
    }

    /**
     * Order matters: the forecast scheduler starts first, then the AlertAPI lookup, then the
     * static cache from the database, before the branch that decides what to do with stored
     * alerts. Any exception stops the remaining steps and is only logged, so a failed cache load
     * also skips the stored-alert handling.
     */
    public void initialize() {
        try {
            startForecastScheduler();
            initializeAlertAPI();
            initializeCache();
            initializeSingleInstanceMonitorsVsInstanceMap();
            // previousAlertsRaised returns true when its query finds no rows, so this negation is
            // true when rows were found; alerts are raised immediately only if the current time is
            // also inside business hours.
            if (!previousAlertsRaised() && isCurrentTimeWithinBusinessHours()) {
                raisePreviouslyStoredAlertsNow();
            } else if (isCurrentTimeWithin130AMAndStartOfBusinessHour()) {
                startAlertScheduler();
            } else {
                //Cleaning up the data modeled to raise the alerts now
                RecommendationUtil.getInstance().deleteRecommendationsThatAreNotRaisedYet();
                ForecastAlertDBUtil.getInstance().deleteForecastAlerts();
            }
        } catch (Exception ex) {
            AIOpsLogger.printErr(1, "ForecastAlertUtil.initialize:: unable to initialize forecastAndGetResults alerts", ex);
        }

    }

    private void initializeSingleInstanceMonitorsVsInstanceMap() {
        // getForecastManager sends every perfgroup present in this map to the single-instance
        // manager; here one perfgroup is tied to the fixed instance "_Total".
        ForecastConstants.singleInstanceMonitorsVsInstance.put("MSSQLLogFilesUsedPercent", "_Total");
    }

    /**
     * Builds a PROPNAME to PROPVAL map from the SystemSettings rows; Collectors.toMap throws on a
     * duplicate PROPNAME or a null PROPVAL, and a missing FORECAST_ALERTS parses as false.
     */
    private void initializeCache() throws DataAccessException {
        DataObject globalForecastConfigs = ForecastAlertDBUtil.getInstance().getGlobalForecastConfigs();
        Map<String, String> systemSettings = globalForecastConfigs.getRowsAsStream("SystemSettings")
                .collect(Collectors.toMap(
                        key -> key.getString("PROPNAME"),
                        value -> value.getString("PROPVAL")));

        ForecastRule.forecastAlertGlobalSwitch = Boolean.parseBoolean(systemSettings.get("FORECAST_ALERTS"));
        ForecastRule.businessHours = systemSettings.get("FORECASTALERT_BUSINESSHOURS");
        AIOpsLogger.printLog(1, "ForecastAlertUtil.initializeCache :: Cache initialized successfully "
                + ForecastRule.forecastAlertGlobalSwitch
                + "," + ForecastRule.businessHours);
    }

    /**
     * Computes the seconds until the next local 1:30:00 and repeats every 86400 seconds. Example:
     * at 23:00 today's 1:30 gives a negative delay, so tomorrow's is used and the delay is 9000
     * seconds; at 00:45 the delay is 2700 seconds.
     */
    private void startForecastScheduler() {
        stopForecastScheduler();
        forecastScheduler = new ITOMScheduledThreadPoolExecutor("FORECAST_ALERT_TASK", 1);
        ZonedDateTime now = ZonedDateTime.now(); // Current time
        ZonedDateTime nextRun = now.withHour(1).withMinute(30).withSecond(0);

        // A negative delay means today's 1:30 AM has already passed.
        long delay = Duration.between(now, nextRun).getSeconds();
        if (delay < 0) {
            // If it's already past 1:30 AM, schedule for the next day
            nextRun = nextRun.plusDays(1);
        }
        // Recalculate delay based on the adjusted nextRunTime
        delay = Duration.between(now, nextRun).getSeconds();
        // Integer division, so the logged minutes are truncated.
        AIOpsLogger.printLog(1, "ForecastAlertUtil.initialize :: Forecast Alert task scheduled at " + delay / 60 + " minutes");
        ForecastAlertTask dailyTask = new ForecastAlertTask();

        // Schedule the task to run daily at the calculated delay
        forecastScheduler.scheduleAtFixedRate(dailyTask, delay, TimeUnit.DAYS.toSeconds(1), TimeUnit.SECONDS);

    }

    /**
     * A null result from NmsUtil leaves the field null, so the next call looks it up again.
     */
    private void initializeAlertAPI() {
        if (alertAPI == null) {
            alertAPI = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        }
    }

    /**
     * May still return null if the alert module has not registered the API yet; canWeRaiseAlert
     * relies on it being available.
     */
    public AlertAPI getAlertAPI() {
        initializeAlertAPI();
        return alertAPI;
    }

    /**
     * Returns true when the query from ForecastAlertDBUtil.previousAlertsRaised finds no rows.
     */
    private boolean previousAlertsRaised() throws DataAccessException {
        DataObject dObj = ForecastAlertDBUtil.getInstance().previousAlertsRaised();
        return dObj.isEmpty();

    }

    /**
     * Returns as soon as the worker thread starts; the alerts are raised later on that thread,
     * after AlertAPI becomes available.
     */
    protected void raisePreviouslyStoredAlertsNow() throws DataAccessException {
        DataObject dObj = ForecastAlertDBUtil.getInstance().getForecastAlertsFromDB();
        if (dObj.isEmpty()) {
            AIOpsLogger.printLog(1, "ForecastAlertUtil.raisePreviouslyStoredAlertsNow :: No alerts present in table");
            return;
        }

        //since we are dependent on AlertAPI from Alert's Module, we are waiting for the APi to be initialized.
        ITOMThread thread = new ITOMThread(() -> {
            // Polls every 5 seconds for as long as the lookup returns null; an interrupt is logged
            // and the loop keeps going.
            while (alertAPI == null) {
                try {
                    Thread.sleep(5000);
                } catch (Exception ex) {
                    AIOpsLogger.printErr(1, "ForecastAlertUtil.raisePreviouslyStoredAlertsNow waiting thread", ex);
                }
                alertAPI = (AlertAPI) NmsUtil.getAPI("AlertAPI");
            }
            try {
                // Uses the DataObject read before the thread started; any failure while raising is
                // logged and the thread ends.
                raisePreviouslyStoredAlertsNow(dObj);
            } catch (Exception e) {
                AIOpsLogger.printErr(1, "ForecastAlertUtil.raisePreviouslyStoredAlertsNow", e);
            }
        });
        thread.setName("Forecast Alert Startup");
        thread.start();
    }

    /**
     * shutdownNow drops the pending raising task, but the executor reference is kept, so
     * isAlertSchedulerRunning then sees an empty queue.
     */
    public void stopAlertScheduler() {
        if (alertScheduler != null) {
            alertScheduler.shutdownNow();
        }
    }

    /**
     * Reports true only while the executor's queue still holds a task, meaning the delayed raising
     * task has not been taken for execution.
     */
    public boolean isAlertSchedulerRunning() {
        if (alertScheduler != null) {
            return !alertScheduler.getQueue().isEmpty();

        }
        return false;
    }

    /**
     * Cancels the daily forecast task; startForecastScheduler builds a new executor rather than
     * reusing this one.
     */
    public void stopForecastScheduler() {
        if (forecastScheduler != null) {
            forecastScheduler.shutdownNow();
        }
    }

    /**
     * Creates a new scheduler that runs the alert raising task once at the start of today's business hours,
     * then shuts the scheduler down so it accepts no further tasks.
     */
    protected void startAlertScheduler() {
        // Takes the text before " - " from systemSettingsProps, for example "9:00 AM" from "9:00
        // AM - 6:00 PM"; a missing setting throws here.
        String alertStartTime = ((String) OpManagerServerUtil.systemSettingsProps.get("FORECASTALERT_BUSINESSHOURS")).split(" - ")[0];

        // Parse the string into LocalTime using the formatter
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("h:mm a");
        LocalTime localTime = LocalTime.parse(alertStartTime, formatter);

        ZonedDateTime now = ZonedDateTime.now(); // Current time
        // Today's date at the business-hours start, with seconds and nanos zeroed.
        ZonedDateTime startOfBusinessHour = now.withHour(localTime.getHour()).withMinute(localTime.getMinute()).withSecond(0).withNano(0);

        // Example: now 7:30 and start 9:00 gives 5400 seconds; if the start has already passed,
        // the delay is negative.
        long delay = Duration.between(now, startOfBusinessHour).getSeconds();

        ForecastAlertRaisingTask task = new ForecastAlertRaisingTask();
        alertScheduler = new ITOMScheduledThreadPoolExecutor("FORECAST_ALERT_RAISE", 1);
        alertScheduler.schedule(task, delay, TimeUnit.SECONDS);
        AIOpsLogger.printLog(1, "ForecastAlertUtil.initialize :: Forecast Alert Raising task scheduled at " + delay / 60 + " minutes");
        // Called after schedule, so the queued task stays in place while the executor accepts no
        // new tasks.
        alertScheduler.shutdown();

    }

    /**
     * Requires the start to fall strictly after today's 4:00 AM, and an unparsable value returns
     * false. fourAM keeps the current nanos, so "4:00 AM" itself normally fails while "4:30 AM"
     * passes.
     */
    public boolean isStarTimeAfterFourAM(String startTimeOfBusinessHour) {

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("h:mm a");

        // Parse the string into LocalTime using the formatter
        LocalTime startTime;
        try {
            startTime = LocalTime.parse(startTimeOfBusinessHour, formatter);
        } catch (Exception e) {
            return false;
        }

        // Get the current date and time with zone
        ZonedDateTime now = ZonedDateTime.now();

        ZonedDateTime fourAM = now.withHour(4).withMinute(0).withSecond(0);

        // Create a ZonedDateTime object with the parsed start time and current date
        ZonedDateTime alertStaringTime = ZonedDateTime.of(LocalDate.now(), startTime, now.getZone());

        return alertStaringTime.isAfter(fourAM);

    }

    /**
     * Any parse problem returns false, including a null value or a missing " - " separator,
     * because the split and indexing happen inside the try blocks. Example: "9:00 AM - 6:00 PM"
     * gives true, while "10:00 PM - 6:00 AM" and equal times give false.
     */
    public boolean isStarTimeBeforeEndTime(String businessHour) {

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("h:mm a");

        // Parsing the string into LocalTime using the formatter
        LocalTime startTime;
        try {
            startTime = LocalTime.parse(businessHour.split(" - ")[0], formatter);
        } catch (Exception e) {
            return false;
        }
        LocalTime endTime;
        // Parsing the string into LocalTime using the formatter
        try {
            endTime = LocalTime.parse(businessHour.split(" - ")[1], formatter);
        } catch (Exception e) {
            return false;
        }
        // Get the current date and time with zone
        ZonedDateTime now = ZonedDateTime.now();

        // Create a ZonedDateTime object with the parsed start time and current date
        ZonedDateTime startDateTime = ZonedDateTime.of(LocalDate.now(), startTime, now.getZone());

        // Create a ZonedDateTime object with the parsed end time and current date
        ZonedDateTime endDateTime = ZonedDateTime.of(LocalDate.now(), endTime, now.getZone());

        // Check if the start time is before the end time
        return startDateTime.isBefore(endDateTime);
    }

    /**
     * True only strictly between today's 1:30 AM and today's business-hours start; a missing or
     * unparsable setting returns false. Example: with a 9:00 AM start, 8:15 gives true and 1:00
     * gives false, and a start at or before 1:30 AM never gives true.
     */
    private boolean isCurrentTimeWithin130AMAndStartOfBusinessHour() {

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("h:mm a");

        // Parse the string into LocalTime using the formatter
        LocalTime startTime;
        try {
            startTime = LocalTime.parse(((String) OpManagerServerUtil.systemSettingsProps.get("FORECASTALERT_BUSINESSHOURS")).split(" - ")[0], formatter);
        } catch (Exception e) {
            return false;
        }
        ZonedDateTime now = ZonedDateTime.now(); // Current time

        ZonedDateTime one30AM = now.withHour(1).withMinute(30).withSecond(0);

        // Create a ZonedDateTime object with the parsed start time and current date
        ZonedDateTime alertStaringTime = ZonedDateTime.of(LocalDate.now(), startTime, now.getZone());

        return now.isAfter(one30AM) && now.isBefore(alertStaringTime);
    }

    /**
     * The settings lookup and split run outside the try, so a missing setting throws to the caller
     * instead of returning false; only the parsing is guarded.
     */
    public boolean isCurrentTimeWithinBusinessHours() {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("h:mm a");

        String[] times = ((String) OpManagerServerUtil.systemSettingsProps.get("FORECASTALERT_BUSINESSHOURS")).split(" - ");
        // split never returns null, so only the length check matters; a string without exactly one
        // " - " returns false.
        if (times == null || times.length != 2) {
            return false;
        }
        // Parsing the string into LocalTime using the formatter
        LocalTime startTime;
        LocalTime endTime;
        try {
            startTime = LocalTime.parse(times[0], formatter);
            endTime = LocalTime.parse(times[1], formatter);
        } catch (Exception e) {
            return false;
        }
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime startZonedTime = ZonedDateTime.of(LocalDate.now(), startTime, now.getZone());
        ZonedDateTime endZonedTime = ZonedDateTime.of(LocalDate.now(), endTime, now.getZone());

        // Both ends are inclusive. In the overnight branch, for "10:00 PM - 6:00 AM", 23:00 and
        // 03:00 give true and 12:00 gives false; equal start and end make the overnight branch
        // true at every time.
        if (startZonedTime.isBefore(endZonedTime)) {
            return !now.isBefore(startZonedTime) && !now.isAfter(endZonedTime);
        } else {
            // business hours span midnight
            return !now.isBefore(startZonedTime) || !now.isAfter(endZonedTime);
        }

    }

    /**
     * Returns the POLLID of every GRAPHTOPOLLMAP row the query returns, or an empty list if there
     * are none.
     */
    public List<Long> getPDsToBeForecastedForPerfgroup(String perfgroup) throws DataAccessException {
        DataObject dObj = ForecastAlertDBUtil.getInstance().getPDsToBeForecastedForPerfgroup(perfgroup);
        return dObj.getRowsAsStream("GRAPHTOPOLLMAP").map(row -> row.getLong("POLLID"))
                .collect(Collectors.toList());
    }

    /**
     * Same as the perfgroup variant, but the rows are selected by graph name.
     */
    public List<Long> getPDsToBeForecastedForGraphName(String graphName) throws DataAccessException {
        DataObject dObj = ForecastAlertDBUtil.getInstance().getPDsToBeForecastedForGraphName(graphName);
        return dObj.getRowsAsStream("GRAPHTOPOLLMAP").map(row -> row.getLong("POLLID"))
                .collect(Collectors.toList());
    }

    /**
     * For each GRAPHTOPOLLMAP row, follows the joined GRAPHDETAILS row, and from it the
     * PROTOCOLDETAILS and GRAPHTYPE rows, so all three must be present in the DataObject. A
     * repeated POLLID keeps the last row's properties.
     */
    public Map<Long, Map<String, String>> getPollIDVsGraphProps(List<Long> pollIDs) throws DataAccessException {
        Map<Long, Map<String, String>> pollidVsGraphProps = new HashMap<>();
        DataObject dObj = ForecastAlertDBUtil.getInstance().getPollIDVsGraphProps(pollIDs);

        Iterator<Row> iter = dObj.getRows("GRAPHTOPOLLMAP");
        while (iter.hasNext()) {
            Row graphToPollMap = iter.next();
            Row graphdetails = dObj.getRow("GRAPHDETAILS", graphToPollMap);
            Row protocolDetails = dObj.getRow("PROTOCOLDETAILS", graphdetails);
            Row graphType = dObj.getRow("GRAPHTYPE", graphdetails);

            // The keys used here (displayname, units, protocol, graphtype) are the ones the
            // message builders and getForecastManager read.
            Map<String, String> graphProps = new HashMap();
            graphProps.put("displayname", graphdetails.getString("DISPLAYNAME"));
            graphProps.put("units", graphdetails.getString("YAXISTEXT"));
            graphProps.put("protocol", protocolDetails.getString("PROTOCOLNAME"));
            graphProps.put("graphtype", graphType.getString("GRAPHTYPENAME"));
            pollidVsGraphProps.put(graphToPollMap.getLong("POLLID"), graphProps);

        }

        return pollidVsGraphProps;

    }

    /**
     * Raises each stored alert that passes canWeRaiseAlert, then deletes every stored row,
     * including the skipped ones. Entities of non-clear alerts have their recommendation status
     * updated, and those of clear alerts have their recommendations deleted. If an exception
     * escapes the loop, the delete is not reached and the rows stay stored.
     */
    public void raisePreviouslyStoredAlertsNow(DataObject dObj) throws DataAccessException, RemoteException {
        List<String> nonRearmAlerts = new ArrayList<>();
        List<String> rearmAlerts = new ArrayList<>();
        // One timestamp serves both the 24-hour age check and the event time of every alert in
        // this batch.
        long currentTime = System.currentTimeMillis();
        Iterator<Row> forecastAlerts = dObj.getRows("FORECAST_ALERT");
        while (forecastAlerts.hasNext()) {
            Row alert = forecastAlerts.next();
            if (!canWeRaiseAlert(alert, currentTime)) {
                AIOpsLogger.printLog(1, "ForecastAlertUtil.raisePreviouslyStoredAlertsNow :: Skipping to raise this alert " + alert);
                continue;
            }

            raiseAlert(alert, currentTime);

            // Entities are split by the stored severity after raising, so each raised entity lands
            // in exactly one of the two lists.
            if (alert.getInt("SEVERITY") != SeverityInfo.getInstance().getClear()) {//Recommendation status is updated only for non-clear alerts
                nonRearmAlerts.add(alert.getString("ENTITY"));

            } else {//we would delete instead of updating it
                rearmAlerts.add(alert.getString("ENTITY"));
            }

        }

        // Runs after the loop so that a failure while raising leaves the stored alerts in the
        // table.
        ForecastAlertDBUtil.getInstance().deleteForecastAlerts();//deleting stored alerts after raising them

        if (!nonRearmAlerts.isEmpty()) {
            RecommendationDBUtil.getInstance().updateRecommendationStatus(nonRearmAlerts);
        }

        if (!rearmAlerts.isEmpty()) {
            RecommendationUtil.getInstance().deleteRecommendations(rearmAlerts.toArray(new String[0]));

        }
    }

    /**
     * For a datastore, the event is generated against the name returned by getVcNameForDsMoName,
     * and the category and display name come from that device's cache entry instead of the stored
     * row; that cache entry must exist.
     */
    private void raiseAlert(Row alert, long currentTime) {
        String moname = alert.getString("MONAME");
        String category=alert.getString("CATEGORY");
        String displayname=alert.getString("DISPLAYNAME");
        if(VMwareDBUtil.getInstance().isDataStore(moname)){
            moname= VMwareUtil.getInstance().getVcNameForDsMoName(moname);
            DeviceCache cache = DeviceCacheHandler.getInstance().getDevice(moname);
            category=cache.getCategory();
            displayname=cache.getDisplayName();
        }
        OpManagerServerUtil.generateEvent(moname, alert.getInt("SEVERITY"),
                alert.getString("ENTITY"),category,
                alert.getString("MMESSAGE"), alert.getString("ALARMCODE"), displayname,
                alert.getString("EVENTTYPE"), currentTime, alert.getLong("POLLID"));

    }

    /**
     * Checks run in this order and the first failure returns false. Example: an alert created 30
     * hours ago is rejected before any device checks.
     */
    private boolean canWeRaiseAlert(Row alert, long currentTime) throws RemoteException {
        int severity = alert.getInt("SEVERITY");
        String entity = alert.getString("ENTITY");
        Alert existingAlert = getAlertAPI().getAlert(entity);
        String moName = alert.getString("MONAME");
        DeviceCache moCache = DeviceCacheHandler.getInstance().getDevice(moName);

        long createdTime = alert.getLong("CREATED_TIME");
        // toHours truncates, so an alert 23 h 59 min old counts as 23 hours and is still allowed.
        long hoursElapsed = TimeUnit.MILLISECONDS.toHours(currentTime - createdTime);

        if (hoursElapsed >= 24) {//stored alerts older than 24 hours are not raised
            return false;
        }
        // Skips an entity that already has an active alert at the same severity, so no duplicate
        // is raised; a different severity is still raised.
        if (existingAlert != null && existingAlert.getSeverity() == severity) {//if same alert is raised
            return false;
        }
        // For non-Threshold alerts the device must still be in the cache; this check must stay
        // ahead of the getState call below, which needs moCache to be non-null.
        if (moCache == null && !alert.getString("CATEGORY").equals("Threshold")) {//device is removed
            return false;
        }
        // A Threshold alert is raised only if its MO is still a datastore.
        if (alert.getString("CATEGORY").equals("Threshold") && !VMwareDBUtil.getInstance().isDataStore(moName)) {//It was datastore, now it is removed as vc is removed
            return false;
        }
        // Non-Threshold alerts are not raised when the cached device state is 4 or 5.
        if (!alert.getString("CATEGORY").equals("Threshold") && (moCache.getState() == 4 || moCache.getState() == 5)) {
            return false;

        }
        if (SuppressAlarmDBUtil.isDeviceInSuppressionState(moName, "Devices")) {//device is in suppressed state
            return false;
        }
        return true;
    }

    /**
     * Example: 12.50 gives "12.5" and 3.0 gives "3"; values in exponent form such as 1.0E-5 are
     * returned unchanged, and a null input gives "null".
     */
    public String removeTrailingZeros(Double input) {
        String str = String.valueOf(input);
        if (str.contains(".") && !str.contains("E")) {
            // The first regex removes the zeros at the end and the second removes a dot left with
            // nothing after it.
            str = str.replaceAll("0*$", "").replaceAll("\\.$", "");
        }
        return str;
    }

    /**
     * Builds one map per FORECAST_RULE row for display; for rules with IS_PERF_GROUP false, the
     * perfgroup name is replaced by the joined graph's display name when that row exists. The
     * global alert switch and business hours come from systemSettingsProps, not from this query.
     */
    public Map getForecastRulesFromDB() throws DataAccessException {
        List rules = new ArrayList<>();
        Map<String, Object> result = new HashMap<>();
        DataObject dObj = ForecastAlertDBUtil.getInstance().getForecastRulesFromDB();
        Iterator<Row> itr = dObj.getRows("FORECAST_RULE");
        while (itr.hasNext()) {
            Map<String, Object> ruleObject = new HashMap<>();
            Row forecastRule = itr.next();
            Long ruleID = forecastRule.getLong("ID");
            ruleObject.put("ruleID", ruleID);
            ruleObject.put("ruleName", forecastRule.getString("RULE_NAME"));
            ruleObject.put("perfgroupName", forecastRule.getString("PERFGROUPNAME"));
            
            if (!forecastRule.getBoolean("IS_PERF_GROUP")) {
                Row graphdetails = dObj.getRow("GRAPHDETAILS", forecastRule);
                if (graphdetails != null) {
                ruleObject.put("perfgroupName", graphdetails.getString("DISPLAYNAME"));
                }
            }
            ruleObject.put("alert", forecastRule.getBoolean("RAISE_ALERT"));

            String columnName = forecastRule.getString("VALUE_COLUMN_NAME");

            ruleObject.put("valueColumnName", columnName);
            ruleObject.put("columnDisplayName", getColumnDisplayName(columnName));
            rules.add(ruleObject);

        }
        result.put("alert", OpManagerServerUtil.systemSettingsProps.get("FORECAST_ALERTS"));
        result.put("businessHours", OpManagerServerUtil.systemSettingsProps.get("FORECASTALERT_BUSINESSHOURS"));
        result.put("rules", rules);

        return result;
    }

    /**
     * AVG, MIN and MAX map to localized labels and any other value is returned unchanged; a null
     * name throws, because switch on a String rejects null.
     */
    private String getColumnDisplayName(String columnName) {
        switch (columnName) {
            case "AVG":
                return NmsUtil.GetString("webclient.admin.schedulereports.avgavailrep");
            case "MIN":
                return NmsUtil.GetString("opu.common.MINIMUM");
            case "MAX":
                return NmsUtil.GetString("webclient.reports.max");
            default:
                return columnName;
        }
    }

    /**
     * A missing severity parameter becomes -1 (unset) and a non-numeric one throws
     * NumberFormatException. Severities are validated only when alerting is enabled, so a disabled
     * rule is stored with whatever values arrived, -1 included.
     */
    public void updateForecastRule(int ruleID, HttpServletRequest request) throws Exception {//Input validation

        String valueColumnName = request.getParameter("valueColumnName");
        String criticalSev = request.getParameter("critical");
        String attentionSev = request.getParameter("attention");
        String troubleSev = request.getParameter("trouble");
        String rearmSev = request.getParameter("rearm");
        String selCustomerID = request.getParameter("selCustomerID");
        boolean alertEnabled = Boolean.parseBoolean(request.getParameter("alert"));

        int critical = criticalSev == null ? -1 : Integer.parseInt(criticalSev);
        int trouble = troubleSev == null ? -1 : Integer.parseInt(troubleSev);
        int attention = attentionSev == null ? -1 : Integer.parseInt(attentionSev);
        int rearm = rearmSev == null ? -1 : Integer.parseInt(rearmSev);

        if (alertEnabled && invalidSeverityConfiguration(critical, trouble, attention, rearm)) {
            AIOpsLogger.printLog(1, "ForecastAlertUtil.updateForecastRules :: invalid severity configuration");
            throw new Exception("Invalid input configuration for Forecast Rule");
        }
        ForecastAlertDBUtil.getInstance().updateForecastRule(ruleID, valueColumnName, alertEnabled, critical, trouble, attention, rearm,selCustomerID);

    }

    /**
     * The restarted task uses whatever business hours systemSettingsProps holds at call time, so
     * callers must update that value before calling this.
     */
    private void rescheduleAlertScheduler() {
        stopAlertScheduler();
        startAlertScheduler();
    }

    /**
     * -1 means unset. Rearm is required and at least one of the other three must be set; the set
     * values must satisfy critical < trouble < attention, and each must be at most rearm. Example:
     * 2, 5, 10 with rearm 10 is valid; critical 5 with trouble 3 is invalid; 2, unset, 7 with
     * rearm 14 is valid.
     */
    private boolean invalidSeverityConfiguration(int critical, int trouble, int attention, int rearm) {
        if (rearm == -1) {
            return true;
        }
        if (critical == -1 && trouble == -1 && attention == -1) {
            return true;
        }
        if (critical != -1 && ((trouble != -1 && critical >= trouble) || (attention != -1 && critical >= attention) || critical > rearm)
                || (trouble != -1 && ((attention != -1 && trouble >= attention) || trouble > rearm))
                || (attention != -1 && (attention > rearm))) {
            return true;
        }
        return false;
    }

    /**
     * True when the query for this ID returns at least one row.
     */
    public boolean ruleIDExists(int ruleID) throws DataAccessException {
        DataObject dObj = ForecastAlertDBUtil.getInstance().ruleIDExists(ruleID);
        return !dObj.isEmpty();
    }

    /**
     * Reloads the global settings, refreshes the static switch and hours, and maps each rule to
     * its recommendation template, or to null when the rule has no mapping or template. Any
     * exception, such as a template class that fails to load, is logged and the map built so far
     * is returned.
     */
    protected Map<ForecastRule, RecommendationTemplate> getForecastRulesVsRecommendations() {
        Map<ForecastRule, RecommendationTemplate> ruleToRecommendation = new HashMap();

        try {

            DataObject dObj = ForecastAlertDBUtil.getInstance().getGlobalForecastConfigs();
            Map<String, String> systemSettings = dObj.getRowsAsStream("SystemSettings")
                    .collect(Collectors.toMap(
                            row -> row.getString("PROPNAME"),
                            row -> row.getString("PROPVAL")));
            // Only a missing value or the exact text "false" turns alerting off; then the cached
            // hours are cleared and no rules are loaded.
            if (systemSettings.get("FORECAST_ALERTS") == null || systemSettings.get("FORECAST_ALERTS").equals("false")) {

                ForecastRule.forecastAlertGlobalSwitch = false;
                ForecastRule.businessHours = null;
                return ruleToRecommendation;
            }

            ForecastRule.forecastAlertGlobalSwitch = true;
            ForecastRule.businessHours = systemSettings.get("FORECASTALERT_BUSINESSHOURS");

            DataObject dataObj = ForecastAlertDBUtil.getInstance().getForecastRulesAndRecommendationsFromDB();

            Iterator<Row> itr = dataObj.getRows("FORECAST_RULE");

            while (itr.hasNext()) {
                Row forecastRuleRow = itr.next();
                Row mappingRow = dataObj.getRow("FORECASTRULE_TO_RCMNTEMPLATE", forecastRuleRow);
                ForecastRule rule = createRuleObject(forecastRuleRow);
                Row recommendationRow = null;
                if (mappingRow != null) {
                    recommendationRow = dataObj.getRow("RECOMMENDATIONTEMPLATE", mappingRow);

                }

                RecommendationTemplate recommendation = null;
                if (recommendationRow != null) {
                    recommendation = createRecommendationTemplateObject(recommendationRow);
                }
                ruleToRecommendation.put(rule, recommendation);
            }

        } catch (Exception ex) {
            AIOpsLogger.printErr(1, "ForecastAlertTask.getForecastRules Unable to get forecastAndGetResults rules from DB", ex);

        }
        return ruleToRecommendation;
    }

    /**
     * Copies the template columns, then loads CLASSNAME by reflection and calls its static
     * no-argument getInstance; a class without that method or whose instance is not a
     * Recommendation throws to the caller.
     */
    private RecommendationTemplate createRecommendationTemplateObject(Row row) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        RecommendationTemplate recommendation = new RecommendationTemplate();
        recommendation.setName(row.getString("RECOMMENDATION_NAME"));
        recommendation.setTitle(row.getString("RECOMMENDATION_TITLE"));
        recommendation.setClassname(row.getString("CLASSNAME"));
        recommendation.setImpactMessage(row.getString("IMPACTMESSAGE"));
        recommendation.setImpactMessageBackup(row.getString("IMPACTMESSAGE_BACKUP"));
        recommendation.setRecommendationMessage(row.getString("RECOMMENDATIONMESSAGE"));
        recommendation.setRecommedationMessageBackup(row.getString("RECOMMENDATIONMESSAGE_BACKUP"));
        recommendation.setRecommendationID(row.getLong("RECOMMENDATIONTEMPLATE_ID"));

        Class<?> cls = Class.forName(recommendation.getClassname());
        Method method = cls.getDeclaredMethod("getInstance");

        Recommendation object = (Recommendation) method.invoke(null);
        recommendation.setRecommendationObject(object);
        return recommendation;
    }

    /**
     * Maps one FORECAST_RULE row to a ForecastRule; a null VALUE_COLUMN_NAME throws during the
     * column mapping.
     */
    private ForecastRule createRuleObject(Row row) {
        ForecastRule rule = new ForecastRule();
        String ruleName = row.getString("RULE_NAME");
        rule.setName(ruleName);
        rule.setPerfgroup(row.getString("PERFGROUPNAME"));
        rule.setRaiseAlerts(row.getBoolean("RAISE_ALERT"));
        rule.setHistoricalData(row.getInt("HISTORICAL_DATA"));
        String columnName = row.getString("VALUE_COLUMN_NAME");
        // AVG becomes VAL, MIN becomes MINVALUE, MAX becomes MAXVALUE, and any other value falls
        // back to VAL.
        columnName = (columnName.equals("AVG")) ? "VAL" : ((columnName.equals("MIN")) ? "MINVALUE" : ((columnName.equals("MAX")) ? "MAXVALUE" : "VAL"));
        rule.setColumnName(columnName);
        rule.setCritical(row.getInt("CRITICAL"));
        rule.setTrouble(row.getInt("TROUBLE"));
        rule.setAttention(row.getInt("ATTENTION"));
        rule.setRearm(row.getInt("REARM"));
        rule.setAlgorithm(row.getString("ALGORITHM"));
        rule.setPercentageBased(row.getBoolean("PERCENTAGE_BASED_PERFGROUP"));
        rule.setSuppressNegatives(row.getBoolean("SUPPRESS_NEGATIVES"));
        rule.setTableName(row.getString("METATABLE"));
        rule.setThresholdValue(row.getLong("THRESHOLD_VALUE"));
        rule.setHistoricalData(row.getInt("HISTORICAL_DATA"));
        rule.setMinimumDataPoints(row.getInt("MINIMUM_DATAPOINTS"));
        rule.setAvailableResourceIndicator(row.getBoolean("AVAILABLE_RESOURCE_INDICATOR"));
        // The boolean overload of setPerfgroup receives IS_PERF_GROUP, separately from the
        // perfgroup name set earlier; unboxing a null column throws.
        rule.setPerfgroup(row.getBoolean("IS_PERF_GROUP").booleanValue());
        rule.setInstanceSpecific(row.getBoolean("INSTANCE_BASED"));
        return rule;
    }

    /**
     * Runs the given update queries first, then starts or stops the forecast scheduler only when
     * the new switch value differs from the cached one. The cache is updated afterwards, and a
     * pending raising task is rescheduled only when enabled business hours changed. Exceptions are
     * logged, not thrown.
     */
    public void updateGlobalForecastRule(Object objectData, Properties userProperties) {
        try {

            List<UpdateQuery> updateQueries = (List<UpdateQuery>) objectData;
            ForecastAlertDBUtil.getInstance().executeUpdateQueries(updateQueries);
            String globalForecastSwitch = userProperties.getProperty("FORECAST_ALERTS");
            String businessHours = userProperties.getProperty("FORECASTALERT_BUSINESSHOURS");

            // Computed before updateCache so the comparison is against the previously cached
            // hours.
            boolean businessHourChanged = (Boolean.parseBoolean(globalForecastSwitch) && businessHours != null && !(businessHours.equals(ForecastRule.businessHours)));
            if ("false".equals(globalForecastSwitch) && ForecastRule.forecastAlertGlobalSwitch) {
                stopForecastScheduler();
            } else if ("true".equals(globalForecastSwitch) && !ForecastRule.forecastAlertGlobalSwitch) {
                startForecastScheduler();

            }
            // Must follow the transition checks above, because they compare against the old cached
            // switch.
            updateCache(globalForecastSwitch, businessHours);

            if (businessHourChanged) {
                if (isAlertSchedulerRunning()) {
                    rescheduleAlertScheduler();
                }
            }

        } catch (Exception ex) {
            AIOpsLogger.printErr(1, "ForecastAlertUtil.updateGlobalForecastRule" + objectData + userProperties, ex);

        }
    }

    /**
     * The switch is always written, but the hours are written only when the switch is "true", so
     * disabling keeps the previous hours in the cache.
     */
    public void updateCache(String globalAlert, String businessHours) {
        updateGlobalAlertCache(globalAlert);
        if (globalAlert != null && Boolean.parseBoolean(globalAlert)) {
            updateBusinessHourCache(businessHours);

        }

    }

    private void updateBusinessHourCache(String businessHours) {
        ForecastRule.businessHours = businessHours;
        OpManagerServerUtil.systemSettingsProps.put("FORECASTALERT_BUSINESSHOURS", businessHours);
    }

    private void updateGlobalAlertCache(String globalAlert) {
        ForecastRule.forecastAlertGlobalSwitch = Boolean.parseBoolean(globalAlert);

        OpManagerServerUtil.systemSettingsProps.put("FORECAST_ALERTS", globalAlert);
    }

    /**
     * Returns an empty map when no row matches; if several rows come back, the last one's values
     * remain.
     */
    public Map getForecastRule(int ruleID) throws DataAccessException {

        DataObject dObj = ForecastAlertDBUtil.getInstance().getforecastRule(ruleID);
        Iterator<Row> itr = dObj.getRows("FORECAST_RULE");
        Map<String, Object> rule = new HashMap<>();
        while (itr.hasNext()) {
            Row row = itr.next();
            rule.put("ruleName", row.getString("RULE_NAME"));
            rule.put("perfgroupName", row.getString("PERFGROUPNAME"));
            if (!row.getBoolean("IS_PERF_GROUP")) {
                Row graphDetails = dObj.getRow("GRAPHDETAILS", row);
                if (graphDetails != null) {
                    rule.put("perfgroupName", graphDetails.getString("DISPLAYNAME"));
                }
            }
            rule.put("alert", row.getBoolean("RAISE_ALERT"));
            String columnName = row.getString("VALUE_COLUMN_NAME");
            rule.put("valueColumnName", columnName);
            rule.put("columnDisplayName", getColumnDisplayName(columnName));
            rule.put("critical", row.getInt("CRITICAL"));
            rule.put("trouble", row.getInt("TROUBLE"));
            rule.put("attention", row.getInt("ATTENTION"));
            rule.put("rearm", row.getInt("REARM"));
        }

        return rule;

    }

    /**
     * Rejects a start time not after 4:00 AM, so "3:30 AM - 6:00 PM" throws. On a central server
     * only the database is updated and both schedulers are left alone. This method does not write
     * the cached ForecastRule fields.
     */
    public void setGlobalForecastRule(String alert, String businessHour, String selCustomerID) throws Exception {

        if (!isStarTimeAfterFourAM(businessHour.split(" - ")[0])) {
            AIOpsLogger.printLog(1, "ForecastAlertUtil.invalidAlertRule :: Start time is before 4 AM");
            throw new Exception("Invalid input configuration for Forecast Rule");
        }
        // Compared against the cached hours before anything is stored.
        boolean businessHourChanged = (businessHour != null && !businessHour.equals(ForecastRule.businessHours));
        if (!NmsUtil.isCentral && "false".equals(alert) && ForecastRule.forecastAlertGlobalSwitch) {
            stopForecastScheduler();
        } else if (!NmsUtil.isCentral && "true".equals(alert) && !ForecastRule.forecastAlertGlobalSwitch) {
            startForecastScheduler();

        }
        ForecastAlertDBUtil.getInstance().updateGlobalRule(alert, businessHour, selCustomerID);

        if (businessHourChanged && !NmsUtil.isCentral) {
            if (isAlertSchedulerRunning()) {
                rescheduleAlertScheduler();
            }

        }

    }

    /**
     * Rearm is checked first, so reaching rearm always clears. Then the first set threshold that
     * timeTaken does not exceed decides, and unset thresholds (-1) are skipped. Example with
     * critical 2, trouble 5, attention 10 and rearm 14: 1 gives critical, 4 gives trouble, 7 gives
     * attention, 12 and 20 give clear.
     */
    public int getSeverityForTimeTaken(ForecastRule forecastRule, long timeTaken) {
        if (timeTaken >= forecastRule.getRearm()) {
            return SeverityInfo.getInstance().getClear();
        } else if (forecastRule.getCritical() != -1 && timeTaken <= forecastRule.getCritical()) {
            return SeverityInfo.getInstance().getValue("critical");
        } else if (forecastRule.getTrouble() != -1 && timeTaken <= forecastRule.getTrouble()) {
            return SeverityInfo.getInstance().getValue("trouble");
        } else if (forecastRule.getAttention() != -1 && timeTaken <= forecastRule.getAttention()) {
            return SeverityInfo.getInstance().getValue("attention");
        } else {
            return SeverityInfo.getInstance().getClear();
        }

    }

    /**
     * Fills the localized template's placeholders from the poll ID's properties and the rule
     * threshold; two perfgroups get a prefix, either an instance name looked up from the OID key
     * or the DISPLAYNAME value. The poll ID must be present in the map.
     */
    protected String getViolationMessage(ForecastRule forecastRule, long pollID, Map<Long, Map<String, String>> pollidVsPDProps, String currentValue, long timeTaken, String i18nTime) {
        String message = NmsUtil.GetString("webclient.alarmmessage.forecastalert.alarmmsg").replace("$MONITOR", pollidVsPDProps.get(pollID).get("displayname"))
                .replace("$PROTOCOL", pollidVsPDProps.get(pollID).get("protocol"))
                .replace("$CURRENTVALUE", currentValue).
                replace("$THRESHOLD", forecastRule.getThresholdValue() + "").
                replace("$NUM_TIME", timeTaken + "").
                replace("$TIME", i18nTime)
                .replaceAll("\\$UNITS", pollidVsPDProps.get(pollID).get("units"));

        if (forecastRule.getPerfgroup().equals("MSSQLLogFilesUsedPercent")) {
            return OpmCommonUtil.getInstance().getMSSQLInstanceFromPD(pollidVsPDProps.get(pollID).get("OID")) + message;
        } else if(forecastRule.getPerfgroup().equals("VMware-datastoreSummaryFreeSpacePercentage")){
            return pollidVsPDProps.get(pollID).get("DISPLAYNAME") + " - " + message;
        }

        return message;
    }

    /**
     * Same substitution as the violation message, but without threshold or time, and with the same
     * prefix rules for the two perfgroups.
     */
    protected String getClearMessage(ForecastRule forecastRule, long pollID, Map<Long, Map<String, String>> pollidVsPDProps, String currentValue) {
        String message = NmsUtil.GetString("webclient.alarmmessage.forecastalert.clearmsg").replace("$MONITOR", pollidVsPDProps.get(pollID).get("displayname"))
                .replace("$PROTOCOL", pollidVsPDProps.get(pollID).get("protocol"))
                .replace("$CURRENTVALUE", currentValue).
                replaceAll("\\$UNITS", pollidVsPDProps.get(pollID).get("units"));

        if (forecastRule.getPerfgroup().equals("MSSQLLogFilesUsedPercent")) {
            return OpmCommonUtil.getInstance().getMSSQLInstanceFromPD(pollidVsPDProps.get(pollID).get("OID")) + message;
        }  else if(forecastRule.getPerfgroup().equals("VMware-datastoreSummaryFreeSpacePercentage")){
            return pollidVsPDProps.get(pollID).get("DISPLAYNAME") + " - " + message;
        }
        return message;
    }

    /**
     * The window comes from the rule's historical data. Only the exact algorithm name
     * "LinearRegression" selects the linear OLS model, and any other value, null included, uses
     * BLEND_2.
     */
    protected ForecastParameters getForecastParametersForRule(ForecastRule forecastRule) throws MLException {
        ForecastParameters params = new ForecastParameters()
                .setAsPercentage(forecastRule.isPercentageBased())
                .setSuppressNegatives(forecastRule.isSuppressNegatives()).setWindow(forecastRule.getHistoricalData());

        if (forecastRule.getAlgorithm() != null && forecastRule.getAlgorithm().equals("LinearRegression")) {
            params = params.setForecastModels(new ForecastParameters.ForecastModel[]{ForecastParameters.ForecastModel.REGRESSION_MODELS})
                    .setRegressionParameters(new OLSRegressionParameters[]{new OLSRegressionParameters().setRegressionModel(OLSRegressionParameters.RegressionModel.LINEAR)});
        } else {
            params = params.setForecastModels(new ForecastParameters.ForecastModel[]{ForecastParameters.ForecastModel.BLEND_2});
        }
        return params;
    }

    /**
     * For the STATSDATA_DAILY table timeTaken counts days, and for any other table it counts
     * hours; the singular word is used only when it is exactly 1. A clear severity selects the
     * clear message.
     */
    public String createAlertMessage(ForecastRule forecastRule, long pollID, long timeTaken, Double currentValueDouble, int severity, Map<Long, Map<String, String>> pollidVsPDProps) {
        String i18nTime = "";
        if (forecastRule.getTableName().equals("STATSDATA_DAILY")) {
            i18nTime = (timeTaken == 1) ? NmsUtil.GetString("webclient.discovery.reports.day") : NmsUtil.GetString("webclient.discovery.reports.days");
        } else {
            i18nTime = (timeTaken == 1) ? NmsUtil.GetString("webclient.discovery.reports.hour") : NmsUtil.GetString("webclient.map.filemonitor.fileage.hours");
        }
        String message = "";
        String currentValue = removeTrailingZeros(currentValueDouble);
        if (severity == SeverityInfo.getInstance().getClear()) {
            message = getClearMessage(forecastRule, pollID, pollidVsPDProps, currentValue);
        } else {
            message = getViolationMessage(forecastRule, pollID, pollidVsPDProps, currentValue, timeTaken, i18nTime);
        }
        return message;

    }

    /**
     * Builds the entity as agent + "_FORECAST_" + pollID, so agent "srv01" with poll ID 42 gives
     * "srv01_FORECAST_42".
     */
    public void deleteForecastAlertsForPD(String agent, long pollID) {
        String entity = agent + "_FORECAST_" + pollID;
        OpManagerUtil.getInstance().removeAlert(entity);
    }

    /**
     * A perfgroup listed in the single-instance map always gets the single-instance manager.
     * Otherwise the multiple-instance manager is used only when the graph type is "multiple" and
     * the rule is instance-specific; the poll ID must be in the map for this check.
     */
    public ForecastManager getForecastManager(Map<Long, Map<String, String>> pollidVsGraphProps, long pollID, ForecastRule rule) {
        if (ForecastConstants.singleInstanceMonitorsVsInstance.containsKey(rule.getPerfgroup())) {
            return ForecastSingleInstanceManager.getInstance();
        }
        boolean isMultiple = "multiple".equals(pollidVsGraphProps.get(pollID).get("graphtype"));
        if (isMultiple && rule.isInstanceSpecific()) {
            return ForecastMultipleInstanceManager.getInstance();
        }
        return ForecastSingleInstanceManager.getInstance();

    }
}
