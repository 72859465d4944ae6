/*
 * Runs queued WMI poll tasks on one or two named thread pools, and restarts a pool when too many
 * of its threads stay busy on long polls. Callers add tasks through scheduleNow, and each pool
 * subclass pulls them from its own shared queue through getTheWork, but only while that pool's
 * creation flag is set. One background executor clears leftover refresh and thread-block alerts
 * once after startup, then every five minutes compares poll start times from WMIUtil against the
 * pool size. When the share of long-running polls crosses a threshold, it notifies FailedPDUtil
 * for each device, starts a thread dump and rebuilds the pool, moving the pool's unstarted tasks
 * to the front of the queue. Device alerts raised here are tracked in two maps, so
 * checkForClearEventGeneration can have clear events sent on the next check.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.credential.ScheduleTestCredentialUtil;
import com.adventnet.me.opmanager.server.hostresource.WMIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDBackgroundActions;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDCacheHandler;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDUtil;
import com.adventnet.me.opmanager.watchdog.dc.Protocols;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.poll.DataCollectionThreadManagerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.diagnostics.GenerateThreadDump;
import com.calvodex.opmanager.server.info.OpManagerInfoFetcher;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class WMIScheduler {

    /**
     * Singleton instance; assigned only after initialize has built the schedulers and started the
     * checker, and reset to null by releaseResources.
     */
    private static volatile WMIScheduler handle = null;
    /**
     * Queue cap used by scheduleNow. The check is "size > MAX_TASKS", so a task is still accepted
     * when a queue holds exactly 25000 entries.
     */
    static final int MAX_TASKS = 25000;
    /**
     * Pending tasks for the WMI_EXEC pool. A Vector is used because scheduleNow callers and
     * scheduler threads add and remove entries concurrently.
     */
    private Vector<Runnable> runnableList = new Vector<>();
    /**
     * Pending tasks for the WMI_EXEC_HIGH pool; used only when WMIUtil reports the high-latency
     * scheduler as enabled.
     */
    private Vector<Runnable> latencyPollRunnableList = new Vector<>();
    /**
     * Current WMI_EXEC pool; null while it is being recreated, and volatile so the checker thread
     * sees the replacement.
     */
    private volatile WMIDataCollScheduler scheduler = null;
    private volatile WMIHighLatencyPollsDatacollScheduler highLatScheduler = null;
    /**
     * Number of times each pool has been rebuilt since this instance was created; compared against
     * noOfRefreshesToAlert to decide when a refresh alert is raised.
     */
    private AtomicInteger recreationCount = null;
    private AtomicInteger highLatRecreationCount = null;

    /**
     * Single-threaded executor that runs the startup alert clearing and the periodic
     * checkPollTimings task; null when the checker is not started.
     */
    private ScheduledExecutorService pollTimingChecker = null;
    /**
     * Last explicit thread count used for each pool, or -1 if none was known; reused on recreation
     * when no count is configured.
     */
    private int wmiExecSchedulerThreadCount = -1;
    private int wmiExecHighSchedulerThreadCount = -1;
    private boolean refreshSchedulerOnThreadBlocks = true; // by default feature is enabled
    private boolean enabledAlerting = false; // by default alerting is disabled
    private boolean enableDeviceSpecificAlerting = false; // by default device specific alerts are not generated
    private int noOfRefreshesToAlert = 3; // alert after 3 refreshes
    private int blockingThreadsDurationInSeconds = 1800; // consider a monitor as blocked if poll is running for more than 30 mins
    private int blockedThreadsPercentageThresh = 50; // 50% of threads are blocked for 30 mins, then refresh scheduler

    /**
     * Gate read by getRunnable and getLatencyPollRunnable: while false, workers get no tasks, so
     * queued tasks wait during a rebuild instead of going to a stopping pool.
     */
    private AtomicBoolean wmiExecSchedulerCreationCompleted = new AtomicBoolean(Boolean.FALSE);
    private AtomicBoolean wmiExecHighLatSchedulerCreationCompleted = new AtomicBoolean(Boolean.FALSE);

    // List of devices for which alerts have been raised (and clear alerts not generated yet)
    private ConcurrentHashMap<String, String> alertRaisedDevices = new ConcurrentHashMap<>();
    // List of devices for which clear alerts are to be generated
    private ConcurrentHashMap<String, String> rearmNeededDevices = new ConcurrentHashMap<>();

    /**
     * Throws BadInitializeException when a scheduler of another type already holds the name
     * WMI_EXEC or WMI_EXEC_HIGH.
     */
    public static WMIScheduler getInstance() throws BadInitializeException
    {
        // Double-checked locking. handle is volatile, and the local tempHandle ensures handle
        // is assigned only after initialize has completed. If initialize throws, handle stays null
        // and the next call tries again.
        if(handle == null)
        {
            synchronized(WMIScheduler.class)
            {
                if(handle == null)
                {
                    WMIScheduler tempHandle = null;
                    tempHandle = new WMIScheduler();
                    tempHandle.initialize();
                    handle = tempHandle;
                }
            }
        }
        return handle;
    }

    /**
     * The counters start at zero and are never reset, so refresh alert cadence counts every
     * rebuild over this instance's lifetime.
     */
    private WMIScheduler()
    {
        this.recreationCount = new AtomicInteger();
        this.highLatRecreationCount = new AtomicInteger();
    }

    /**
     * Config must be read first, because the refresh-task setup checks
     * refreshSchedulerOnThreadBlocks and the thresholds that checkPollTimings later uses.
     */
    private void initialize() throws BadInitializeException {
    	initializeSchedulerRefreshProps();
        createWMIDataCollScheduler();
        createWMIHighLatencyPollsDatacollScheduler();
        checkAndStartSchedulerRefreshTask();
    }

    /**
     * Starts background tasks only when NmsUtil.isOPM or isOPMPLUS is set and isCentral is not;
     * otherwise pollTimingChecker stays null and no check or startup clearing runs.
     */
    private void checkAndStartSchedulerRefreshTask() {
        if((NmsUtil.isOPM || NmsUtil.isOPMPLUS) && !NmsUtil.isCentral) {
            // One-shot task that clears refresh alerts and WMI thread-block alerts left over from
            // a previous run, since the blocked state they describe no longer applies after
            // startup.
            Runnable alertCleraingRunnable = new Runnable()  {
                public void run() {
                    String entity = "WMISchdulerRefresh";
                    String highLatEntity = "WMIHigLatSchdulerRefresh";

                    WMIScheduler.this.clearSchedulerRefreshAlert(entity, MessageFormat.format(NmsUtil.GetString("schulder.threads.refreshed.rearm.startup"), "WMI"));
                    WMIScheduler.this.clearSchedulerRefreshAlert(highLatEntity, MessageFormat.format(NmsUtil.GetString("schulder.threads.refreshed.rearm.startup"), "WMI latency"));

                    // On a probe, the refresh alerts are raised with the probe ID appended to the
                    // entity, so both the plain and the suffixed entities are cleared.
                    if(NmsUtil.isProbe){
                        long probeId = NOCServerCommAPI.getInstance().getProbeID();
                        entity = entity + "_" + probeId;
                        highLatEntity = highLatEntity + "_" + probeId;
                        WMIScheduler.this.clearSchedulerRefreshAlert(entity, MessageFormat.format(NmsUtil.GetString("schulder.threads.refreshed.rearm.startup"), "WMI"));
                        WMIScheduler.this.clearSchedulerRefreshAlert(highLatEntity, MessageFormat.format(NmsUtil.GetString("schulder.threads.refreshed.rearm.startup"), "WMI latency"));
                    }

                    WMIScheduler.this.clearActiveWmiThreadBlockAlerts();
                }
            };

            // Because the executor has one thread, the startup clearing and the five-minute checks
            // never run at the same time.
            pollTimingChecker = Executors.newSingleThreadScheduledExecutor();
            // only for one time as on server startup available alarm should get cleared
            pollTimingChecker.schedule(alertCleraingRunnable, 30, TimeUnit.SECONDS);

            // The blocked-poll check is scheduled only when WMIThreadsRefresh_Enabled is true;
            // with it off, pools are never rebuilt automatically.
            if (refreshSchedulerOnThreadBlocks) {
                // task to check for blocked polls
                Runnable runnable = new Runnable() {
                    public void run() {
                        checkPollTimings();
                    }
                };
                // Fixed delay, so each check starts five minutes after the previous one finishes,
                // and a slow check never overlaps the next.
                pollTimingChecker.scheduleWithFixedDelay(runnable, 5, 5, TimeUnit.MINUTES);

                MonitoringLogger.monitoringOut.log("WMIScheduler :: checkPollTimings task has been scheduled", 1);
            } else {
                MonitoringLogger.monitoringOut.log("WMIScheduler :: checkPollTimings task is not started. Enable status "+refreshSchedulerOnThreadBlocks, 1);
            }
        }
    }

    /**
     * Reads the refresh feature settings from FailedPDCacheHandler, falling back to the defaults
     * given as the second argument when a key is not set.
     */
    private void initializeSchedulerRefreshProps() {
        refreshSchedulerOnThreadBlocks = FailedPDCacheHandler.getBooleanConfigValue("WMIThreadsRefresh_Enabled", true);
        blockedThreadsPercentageThresh = FailedPDCacheHandler.getIntegerConfigValue("WMIThreadsRefresh_BlockedPercentage", 50);
        // The setting is in minutes and is stored in seconds; for example, 45 becomes 2700.
        blockingThreadsDurationInSeconds = FailedPDCacheHandler.getIntegerConfigValue("WMIThreadsRefresh_BlockedTimeInMins", 30) * 60;
        enabledAlerting = FailedPDCacheHandler.getBooleanConfigValue("WMIThreadsRefresh_EnableAlerting", false);
        enableDeviceSpecificAlerting = FailedPDCacheHandler.getBooleanConfigValue("WMIThreadsRefresh_EnableDeviceSpecificAlerting", false);
        noOfRefreshesToAlert = FailedPDCacheHandler.getIntegerConfigValue("WMIThreadsRefresh_AlertAfterNRefreshes", 3);
        MonitoringLogger.monitoringOut.log("WMIScheduler :: Refresh scheduler on thread blocks : ["+refreshSchedulerOnThreadBlocks + "], when "+blockedThreadsPercentageThresh  +"% threads are blocked for "+blockingThreadsDurationInSeconds+" seconds | Raise alert ["+enabledAlerting+"] when refreshed ["+noOfRefreshesToAlert+"] times. | Raise device specific alerts ["+enableDeviceSpecificAlerting+"] | Enable High Latency polls scheduler ["+WMIUtil.getInstance().enableHighLatencyScheduler() +"]", 1);
    }

    /**
     * Creates the WMI_EXEC pool if none is held, or adopts an existing scheduler with that name.
     * Synchronized with the recreate methods so only one pool is built at a time.
     */
    private synchronized WMIDataCollScheduler createWMIDataCollScheduler() throws BadInitializeException
    {
        if(scheduler == null)
        {
            OpManagerLogger.WMI_JNI.log("WMIScheduler :: Trying to create WMI scheduler", 1);
            String name = "WMI_EXEC";
            // Scheduler.getScheduler looks up by name, so a pool left from an earlier instance is
            // reused. A different Scheduler type under the same name is an error.
            Scheduler sch=Scheduler.getScheduler(name);
            if(sch != null) {
                if(sch instanceof WMIDataCollScheduler){
                    OpManagerLogger.WMI_JNI.log("WMIScheduler :: Scheduler with the name  "+name+" already exists. Reusing that", 1);
                    scheduler= (WMIDataCollScheduler) sch;
                    return scheduler;
                }
                else{
                    OpManagerLogger.WMI_JNI.log("WMIScheduler :: Cannot instantiate WMI scheduler.  Scheduler with the name  "+name+" already exists", 1);
                    throw new BadInitializeException("Cannot instantiate WMI scheduler.  Scheduler with the name  "+name+" already exists");
                }
            }

            // Thread count comes from the configured value for WMI_EXEC, replaced by the
            // auto-thread-management count when that feature is enabled and reports more than
            // zero.
            int maxThreadNo=Scheduler.getNoOfThreadsSpecified(name);
            if(DataCollectionThreadManagerUtil.getInstance().isAutoThreadManagementEnabled(name)){
                int atmThreadCount=DataCollectionThreadManagerUtil.getInstance().getCurrentThreadCount(name);
                if(atmThreadCount > 0){
                    maxThreadNo=atmThreadCount;
                }
            }
            WMIDataCollScheduler weSch = null;
            // With no configured count (-1), the count from an earlier creation is reused; if
            // there was none, the base Scheduler's default constructor decides.
            if (maxThreadNo != -1) {
                wmiExecSchedulerThreadCount = maxThreadNo;
                weSch=new WMIDataCollScheduler(name,maxThreadNo);
            } else if(wmiExecSchedulerThreadCount != -1) {
                // set earlier created scheduler thread count
                weSch=new WMIDataCollScheduler(name,wmiExecSchedulerThreadCount);
            } else {
                weSch=new WMIDataCollScheduler(name);
            }
            // The pool is configured and started before the creation flag is set, so workers only
            // begin taking tasks from a running pool.
            weSch.initialize();
            weSch.start();
            wmiExecSchedulerCreationCompleted.set(Boolean.TRUE);
            scheduler = weSch;
        }
        return scheduler;
    }

    /**
     * Same flow as createWMIDataCollScheduler, for WMI_EXEC_HIGH. Returns null without creating
     * anything when the high-latency scheduler is disabled.
     */
    private synchronized WMIHighLatencyPollsDatacollScheduler createWMIHighLatencyPollsDatacollScheduler() throws BadInitializeException {
        if(WMIUtil.getInstance().enableHighLatencyScheduler() && highLatScheduler == null) {
            OpManagerLogger.WMI_JNI.log("WMIScheduler :: Trying to create WMI high lantency scheduler", 1);
            String name = "WMI_EXEC_HIGH";
            Scheduler sch=Scheduler.getScheduler(name);
            if(sch != null){
                if(sch instanceof WMIHighLatencyPollsDatacollScheduler) {
                    OpManagerLogger.WMI_JNI.log("WMIScheduler :: Scheduler with the name  "+name+" already exists. Reusing that", 1);
                    highLatScheduler = (WMIHighLatencyPollsDatacollScheduler) sch;
                    return highLatScheduler;
                }
                else{
                    OpManagerLogger.WMI_JNI.log("WMIScheduler :: Cannot instantiate WMI high latency scheduler.  Scheduler with the name  "+name+" already exists", 1);
                    throw new BadInitializeException("Cannot instantiate WMI high latency scheduler.  Scheduler with the name  "+name+" already exists");
                }
            }
            // The thread count is read for WMI_EXEC, not WMI_EXEC_HIGH, because this pool is sized
            // as a share of the main pool.
            int maxThreadNo=Scheduler.getNoOfThreadsSpecified("WMI_EXEC");
            if(DataCollectionThreadManagerUtil.getInstance().isAutoThreadManagementEnabled("WMI_EXEC")){
                int atmThreadCount=DataCollectionThreadManagerUtil.getInstance().getCurrentThreadCount("WMI_EXEC");
                if(atmThreadCount > 0){
                    maxThreadNo=atmThreadCount;
                }
            }
            WMIHighLatencyPollsDatacollScheduler weSch = null;
            if (maxThreadNo != -1) {
                // Half of the main pool, rounded up; for example, 25 threads gives ceil(12.5) =
                // 13.
                maxThreadNo = (int)Math.ceil(maxThreadNo * 0.5); // calculate thread count for this scheduler based on WMI_EXEC scheduler thread count. use 50% of WMI pool
                wmiExecHighSchedulerThreadCount = maxThreadNo;
                weSch=new WMIHighLatencyPollsDatacollScheduler(name, maxThreadNo);
            } else if(wmiExecHighSchedulerThreadCount != -1){
                // set earlier created scheduler thread count
                weSch=new WMIHighLatencyPollsDatacollScheduler(name, wmiExecHighSchedulerThreadCount);
            } else {
                weSch=new WMIHighLatencyPollsDatacollScheduler(name);
            }
            weSch.initialize();
            weSch.start();
            wmiExecHighLatSchedulerCreationCompleted.set(Boolean.TRUE);
            highLatScheduler = weSch;
        }
        return highLatScheduler;
    }

    /**
     * Rebuilds the WMI_EXEC pool after its threads were found blocked. The duration parameter is
     * used only in the alert text, converted to minutes.
     */
    public synchronized void stopAndRecreateWMIDataCollScheduler(List<Long> pdIdsToRemoveFromCache, Set<String> longRunningDeviceDisplayNames, long blockingThreadsDurationInSeconds) throws BadInitializeException {
        if(scheduler != null) {
            OpManagerLogger.WMI_JNI.log("WMIScheduler :: Going to stop and recreate WMI scheduler. Old scheduler main thread ID "+scheduler.getId(), 1);
            // Clearing the flag first stops getRunnable from handing tasks to the old pool while
            // it shuts down.
            wmiExecSchedulerCreationCompleted.set(Boolean.FALSE);
            scheduler.stopThis();
            // Ready tasks are copied before cleanUp so they are not lost when the old pool is torn
            // down.
            Vector leftOver = new Vector(scheduler.getReadyTasks());
            scheduler.cleanUp();
            scheduler = null;
            boolean addedToQueue = false;
            if(leftOver.size() > 0) {
                // Leftover tasks are inserted at index 0, so they run before tasks queued while
                // the pool was down.
                addedToQueue = runnableList.addAll(0, leftOver);
            }
            OpManagerLogger.WMI_JNI.log("WMIScheduler :: Stopped WMI scheduler. Already recreated scheduler "+recreationCount.get()+" times. Left over tasks count "+leftOver.size()+". Added to queue "+addedToQueue, 1);
            // Start times of the old pool's polls no longer describe busy threads, so they are
            // cleared to keep the next check from counting them.
            WMIUtil.getInstance().clearPollTimingMap();
            // remove pd ids from cache so that background health check is performed again
            WMIUtil.getInstance().removeUsingIDList(pdIdsToRemoveFromCache);
            // The count is incremented before the new pool is created, so it counts refresh
            // attempts even when creation throws.
            recreationCount.incrementAndGet();
            createWMIDataCollScheduler();

            // An alert is raised on every Nth rebuild; with noOfRefreshesToAlert = 3, rebuilds 3,
            // 6 and 9 raise one, and rebuilds 1, 2, 4 and 5 do not.
            if(enabledAlerting && recreationCount.get() % this.noOfRefreshesToAlert == 0) {
                String alertEntity = "WMISchdulerRefresh";
                if(NmsUtil.isProbe){
                    alertEntity = alertEntity + "_"+NOCServerCommAPI.getInstance().getProbeID();
                }
                // For example, 1800 seconds is shown as 30 minutes.
                String message = MessageFormat.format(NmsUtil.GetString("schulder.threads.refreshed.message.alarm"), "WMI", recreationCount.get(), (int)blockingThreadsDurationInSeconds/60);

                String bannerKey = "WMIThreadRefresh";
                String bannerMessage = MessageFormat.format(NmsUtil.GetString("schulder.threads.refreshed.message.banner"), "WMI", recreationCount.get(), (int)blockingThreadsDurationInSeconds/60);

                MonitoringLogger.printLog(1, "WMIScheduler :: Going to generate WMI scheduler refresh alert. Refreshed "+recreationCount.get()+" times");
                generateSchedulerRefreshAlert(alertEntity, message, bannerKey, bannerMessage, longRunningDeviceDisplayNames);
            }
        }
    }

    /**
     * Same steps as stopAndRecreateWMIDataCollScheduler, for the high-latency pool, with its own
     * queue, poll timing map, counter and alert entity.
     */
    public synchronized void stopAndRecreateWMIHighLatencyDataCollScheduler(List<Long> pdIdsToRemoveFromCache, Set<String> longRunningDeviceDisplayNames, long blockingThreadsDurationInSeconds) throws BadInitializeException {
        if(highLatScheduler != null) {
            OpManagerLogger.WMI_JNI.log("WMIScheduler :: Going to stop and recreate WMI high Latency scheduler. Old scheduler main thread ID "+highLatScheduler.getId(), 1);
            wmiExecHighLatSchedulerCreationCompleted.set(Boolean.FALSE);
            highLatScheduler.stopThis();
            Vector leftOver = new Vector(highLatScheduler.getReadyTasks());
            highLatScheduler.cleanUp();
            highLatScheduler = null;
            boolean addedToQueue = false;
            if(leftOver.size() > 0) {
                addedToQueue = latencyPollRunnableList.addAll(0, leftOver);
            }
            OpManagerLogger.WMI_JNI.log("WMIScheduler :: Stopped WMI high Latency scheduler. Already recreated scheduler "+highLatRecreationCount.get()+" times. Left over tasks count "+leftOver.size()+". Added to queue "+addedToQueue, 1);
            WMIUtil.getInstance().clearHighLatencyPollTimingMap();
            // remove pd ids from cache so that background health check is performed again
            WMIUtil.getInstance().removeUsingIDList(pdIdsToRemoveFromCache);
            highLatRecreationCount.incrementAndGet();
            createWMIHighLatencyPollsDatacollScheduler();

            if(enabledAlerting && highLatRecreationCount.get() % this.noOfRefreshesToAlert == 0) {
                String alertEntity = "WMIHigLatSchdulerRefresh";
                if(NmsUtil.isProbe){
                    alertEntity = alertEntity + "_"+NOCServerCommAPI.getInstance().getProbeID();
                }
                String message = MessageFormat.format(NmsUtil.GetString("schulder.threads.refreshed.message.alarm"), "WMI latency", highLatRecreationCount.get(), (int)blockingThreadsDurationInSeconds/60);

                String bannerKey = "WMIHighLatThreadRefresh";
                String bannerMessage = MessageFormat.format(NmsUtil.GetString("schulder.threads.refreshed.message.banner"), "WMI latency", highLatRecreationCount.get(), (int)blockingThreadsDurationInSeconds/60);

                MonitoringLogger.printLog(1, "WMIScheduler :: Going to generate WMI  high Latency scheduler refresh alert. Refreshed "+highLatRecreationCount.get()+" times");
                generateSchedulerRefreshAlert(alertEntity, message, bannerKey, bannerMessage, longRunningDeviceDisplayNames);
            }
        }
    }

    /**
     * Stops the pool and drops every queued task. The scheduler field keeps its reference, so this
     * is used only when the whole instance is released.
     */
    private void stopWMIDataCollScheduler()
    {
        if(scheduler != null)
        {
            scheduler.stopThis();
            scheduler.cleanUp();
        }
        runnableList.clear();
    }

    private void stopHighLatencyWMIDataCollScheduler()
    {
        if(highLatScheduler != null)
        {
            highLatScheduler.stopThis();
            highLatScheduler.cleanUp();
        }
        latencyPollRunnableList.clear();
    }

    /**
     * Check if we need to refresh scheduler due to threads getting blocked by polls
     * Clear existing alerts
     */
    private void checkPollTimings() {
        // Any exception is logged and swallowed, so one failed check does not cancel the
        // fixed-delay task on the executor.
        try {
            // Thread name includes the current time, so a thread dump shows when this check
            // started.
            Thread.currentThread().setName("WMI Poll Timing checker :: "+new java.util.Date());

            // Null when no mail recipients are configured, in which case alert mails are sent with
            // a null recipient list.
            String[] toAddr = getThreadBlockToMailConfig();
            boolean isParamConfigured = toAddr!=null;

            if(scheduler != null) {
                int threadCount = scheduler.getNumThreads();
                Map<String, Long> pollTimingMap = WMIUtil.getInstance().getPollTimingMap();
                MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+scheduler.getName()+" :: Scheduler threads count ["+threadCount+"] :: PollTimingMap is ["+pollTimingMap.size()+"] :: "+pollTimingMap, 1);

                List<String> pdKeys = new ArrayList<>();
                List<String> longRunningPDKeys = new ArrayList<>();
                // Fills pdKeys with every key in the timing map and longRunningPDKeys with those
                // older than the threshold, then returns the long-running share of the pool's
                // threads.
                int blockedPercentage = getLongRunningThreadsPercentage(pollTimingMap, blockingThreadsDurationInSeconds, threadCount, longRunningPDKeys, pdKeys);

                MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+scheduler.getName()+" :: Primary :: Threshold percentage is "+blockedThreadsPercentageThresh+"%. Currently ["+blockedPercentage+"%] threads are running for more than "+blockingThreadsDurationInSeconds+" seconds. \nPDKeys list ["+longRunningPDKeys.size()+"] :: "+longRunningPDKeys, 1);

                // Primary case: enough threads have been busy past the configured duration, so the
                // affected devices are reported and the pool is rebuilt.
                if(blockedPercentage >= blockedThreadsPercentageThresh) {
                    Set<String> longRunningDevices = new HashSet<>();
                    Set<String> longRunningDeviceDispNames = new HashSet<>();
                    List<Long> pdIdsToRemoveFromCache = new ArrayList<>();
                    // Maps the long-running keys to device names and display names, and collects
                    // PD IDs whose cached state is dropped after the rebuild.
                    this.extractDeviceAndPdIds(longRunningPDKeys, pdKeys, longRunningDevices, longRunningDeviceDispNames, pdIdsToRemoveFromCache);

                    MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+scheduler.getName()+" :: Primary :: Long running PD agents ["+longRunningDevices.size()+"] :: "+longRunningDevices+" | PD IDs to remove from cache ["+pdIdsToRemoveFromCache.size()+"] :: "+pdIdsToRemoveFromCache+" :: Mail param configured ["+isParamConfigured+"]", 1);

                    // Each affected device is reported to FailedPDUtil as a background action for
                    // the WMI protocol, and gets a device alert when alerting is on.
                    for (String agent : longRunningDevices) {
                        FailedPDUtil.getInstance().reactForBackgroundAction(new FailedPDBackgroundActions(agent, Protocols.valueOf("WMI"), 33, "Threads are occupied for more than "+blockingThreadsDurationInSeconds/60+" minutes"));
                        MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+scheduler.getName()+" :: Primary :: DCM has been notified for suspending WMI monitors of "+agent, 1);
                        if (enabledAlerting) {
                            generateDeviceSpecificThreadBlockAlert(agent, blockingThreadsDurationInSeconds / 60, toAddr, false);
                        }
                    }

                    // Thread dump runs on its own thread, so it records the blocked pool while the
                    // rebuild goes ahead.
                    new Thread(() -> GenerateThreadDump.getInstance().generate(2, 30)).start();
                    stopAndRecreateWMIDataCollScheduler(pdIdsToRemoveFromCache, longRunningDeviceDispNames, blockingThreadsDurationInSeconds);
                } else if (blockedPercentage > 0) {
                    // check & alert for threads blocked for more than alert duration threshold
                    pdKeys.clear();
                    longRunningPDKeys.clear();
                    // Secondary case: some polls are long but under the primary threshold, so the
                    // check is repeated with a one-hour duration and half the threshold. With the
                    // default of 50, at least 25% of threads busy for over an hour still triggers
                    // a rebuild.
                    long durationForAlertingInSeconds = TimeUnit.HOURS.toSeconds(1);
                    blockedPercentage = getLongRunningThreadsPercentage(pollTimingMap, durationForAlertingInSeconds, threadCount, longRunningPDKeys, pdKeys);
                    MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+scheduler.getName()+" :: Secondary :: Threshold percentage is "+blockedThreadsPercentageThresh/2+"%. Currently ["+blockedPercentage+"%] threads are running for more than "+durationForAlertingInSeconds+" seconds. \nPDKeys list ["+longRunningPDKeys.size()+"] :: "+longRunningPDKeys, 1);
                    if(blockedPercentage >= blockedThreadsPercentageThresh/2) {
                        Set<String> longRunningDevices = new HashSet<>();
                        Set<String> longRunningDeviceDispNames = new HashSet<>();
                        List<Long> pdIdsToRemoveFromCache = new ArrayList<>();
                        this.extractDeviceAndPdIds(longRunningPDKeys, pdKeys, longRunningDevices, longRunningDeviceDispNames, pdIdsToRemoveFromCache);

                        MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+scheduler.getName()+" :: Secondary :: Long running PD agents ["+longRunningDevices.size()+"] :: "+longRunningDevices+" | PD IDs to remove from cache ["+pdIdsToRemoveFromCache.size()+"] :: "+pdIdsToRemoveFromCache+" :: Mail param configured ["+isParamConfigured+"]", 1);

                        for (String agent : longRunningDevices) {
                            FailedPDUtil.getInstance().reactForBackgroundAction(new FailedPDBackgroundActions(agent, Protocols.valueOf("WMI"), 33, "Threads are occupied for more than "+(int)(durationForAlertingInSeconds/60)+" minutes"));
                            MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+scheduler.getName()+" :: Secondary :: DCM has been notified for suspending WMI monitors of "+agent, 1);
                            if (enabledAlerting) {
                                generateDeviceSpecificThreadBlockAlert(agent, (int)(durationForAlertingInSeconds/60), toAddr, false);
                            }
                        }

                        new Thread(() -> GenerateThreadDump.getInstance().generate(2, 30)).start();
                        stopAndRecreateWMIDataCollScheduler(pdIdsToRemoveFromCache, longRunningDeviceDispNames, durationForAlertingInSeconds);
                    } else if (blockedPercentage > 0) {
                        // check for alerting alone
                        Set<String> longRunningDevices = new HashSet<>();
                        Set<String> longRunningDeviceDispNames = new HashSet<>();
                        List<Long> pdIdsToRemoveFromCache = new ArrayList<>();
                        this.extractDeviceAndPdIds(longRunningPDKeys, pdKeys, longRunningDevices, longRunningDeviceDispNames, pdIdsToRemoveFromCache);

                        MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+scheduler.getName()+" :: Alert :: Long running PD agents ["+longRunningDevices.size()+"] :: "+longRunningDevices+" :: Mail param configured ["+isParamConfigured+"]", 1);

                        for (String agent : longRunningDevices) {
                            if (enabledAlerting) {
                                generateDeviceSpecificThreadBlockAlert(agent, (int)(durationForAlertingInSeconds/60), toAddr, false);
                            }
                        }
                    }
                }
            }

            // The high-latency pool is checked with the same three cases, using its own timing map
            // and rebuild method.
            if(WMIUtil.getInstance().enableHighLatencyScheduler()) {
                if(highLatScheduler != null) {
                    int threadCount = highLatScheduler.getNumThreads();
                    Map<String, Long> pollTimingMap = WMIUtil.getInstance().getHighLatencyPollTimingMap();
                    MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+highLatScheduler.getName()+" :: Scheduler threads count ["+threadCount+"] :: PollTimingMap is ["+pollTimingMap.size()+"] :: "+pollTimingMap, 1);

                    List<String> pdKeys = new ArrayList<>();
                    List<String> longRunningPDKeys = new ArrayList<>();
                    int blockedPercentage = getLongRunningThreadsPercentage(pollTimingMap, blockingThreadsDurationInSeconds, threadCount, longRunningPDKeys, pdKeys);

                    MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+highLatScheduler.getName()+" :: Primary :: Threshold percentage is "+blockedThreadsPercentageThresh+"%. Currently ["+blockedPercentage+"%] threads are running for more than "+blockingThreadsDurationInSeconds+" seconds. \nPDKeys list ["+longRunningPDKeys.size()+"] :: "+longRunningPDKeys, 1);

                    if(blockedPercentage >= blockedThreadsPercentageThresh) {
                        Set<String> longRunningDevices = new HashSet<>();
                        Set<String> longRunningDeviceDispNames = new HashSet<>();
                        List<Long> pdIdsToRemoveFromCache = new ArrayList<>();
                        this.extractDeviceAndPdIds(longRunningPDKeys, pdKeys, longRunningDevices, longRunningDeviceDispNames, pdIdsToRemoveFromCache);

                        MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+highLatScheduler.getName()+" :: Primary :: Long running PD agents ["+longRunningDevices.size()+"] :: "+longRunningDevices+" | PD IDs to remove from cache ["+pdIdsToRemoveFromCache.size()+"] :: "+pdIdsToRemoveFromCache+" :: Mail param configured ["+isParamConfigured+"]", 1);

                        for (String agent : longRunningDevices) {
                            FailedPDUtil.getInstance().reactForBackgroundAction(new FailedPDBackgroundActions(agent, Protocols.valueOf("WMI"), 33, "Threads are occupied for more than "+blockingThreadsDurationInSeconds/60+" minutes"));
                            MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+highLatScheduler.getName()+" :: Primary :: DCM has been notified for suspending WMI monitors of "+agent, 1);
                            if (enabledAlerting) {
                                generateDeviceSpecificThreadBlockAlert(agent, blockingThreadsDurationInSeconds / 60, toAddr, false);
                            }
                        }

                        new Thread(() -> GenerateThreadDump.getInstance().generate(2, 30)).start();
                        stopAndRecreateWMIHighLatencyDataCollScheduler(pdIdsToRemoveFromCache, longRunningDeviceDispNames, blockingThreadsDurationInSeconds);
                    } else if (blockedPercentage > 0) {
                        // check & alert for threads blocked for more than alert duration threshold
                        pdKeys.clear();
                        longRunningPDKeys.clear();
                        long durationForAlertingInSeconds = TimeUnit.HOURS.toSeconds(1);
                        blockedPercentage = getLongRunningThreadsPercentage(pollTimingMap, durationForAlertingInSeconds, threadCount, longRunningPDKeys, pdKeys);
                        MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+highLatScheduler.getName()+" :: Secondary :: Threshold percentage is "+blockedThreadsPercentageThresh/2+"%. Currently ["+blockedPercentage+"%] threads are running for more than "+durationForAlertingInSeconds+" seconds. \nPDKeys list ["+longRunningPDKeys.size()+"] :: "+longRunningPDKeys, 1);
                        if(blockedPercentage >= blockedThreadsPercentageThresh/2) {
                            Set<String> longRunningDevices = new HashSet<>();
                            Set<String> longRunningDeviceDispNames = new HashSet<>();
                            List<Long> pdIdsToRemoveFromCache = new ArrayList<>();
                            this.extractDeviceAndPdIds(longRunningPDKeys, pdKeys, longRunningDevices, longRunningDeviceDispNames, pdIdsToRemoveFromCache);

                            MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+highLatScheduler.getName()+" :: Secondary :: Long running PD agents ["+longRunningDevices.size()+"] :: "+longRunningDevices+" | PD IDs to remove from cache ["+pdIdsToRemoveFromCache.size()+"] :: "+pdIdsToRemoveFromCache+" :: Mail param configured ["+isParamConfigured+"]", 1);

                            for (String agent : longRunningDevices) {
                                FailedPDUtil.getInstance().reactForBackgroundAction(new FailedPDBackgroundActions(agent, Protocols.valueOf("WMI"), 33, "Threads are occupied for more than "+(int)(durationForAlertingInSeconds/60)+" minutes"));
                                MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+highLatScheduler.getName()+" :: Secondary :: DCM has been notified for suspending WMI monitors of "+agent, 1);
                                if (enabledAlerting) {
                                    generateDeviceSpecificThreadBlockAlert(agent, (int)(durationForAlertingInSeconds/60), toAddr, false);
                                }
                            }

                            new Thread(() -> GenerateThreadDump.getInstance().generate(2, 30)).start();
                            stopAndRecreateWMIHighLatencyDataCollScheduler(pdIdsToRemoveFromCache, longRunningDeviceDispNames, durationForAlertingInSeconds);
                        } else if (blockedPercentage > 0) {
                            // check for alerting alone
                            Set<String> longRunningDevices = new HashSet<>();
                            Set<String> longRunningDeviceDispNames = new HashSet<>();
                            List<Long> pdIdsToRemoveFromCache = new ArrayList<>();
                            this.extractDeviceAndPdIds(longRunningPDKeys, pdKeys, longRunningDevices, longRunningDeviceDispNames, pdIdsToRemoveFromCache);

                            MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: "+highLatScheduler.getName()+" :: Alert :: Long running PD agents ["+longRunningDevices.size()+"] :: "+longRunningDevices+" :: Mail param configured ["+isParamConfigured+"]", 1);

                            for (String agent : longRunningDevices) {
                                if (enabledAlerting) {
                                    generateDeviceSpecificThreadBlockAlert(agent, (int)(durationForAlertingInSeconds/60), toAddr, false);
                                }
                            }

                        }
                    }
                }
            }
            // now check if any alerts and related components need to be cleared
            MonitoringLogger.monitoringOut.log("WMIScheduler.checkPollTimings() :: Alert raised devices : ["+alertRaisedDevices.size()+"] - "+alertRaisedDevices+" :: Rearm needed devices : ["+rearmNeededDevices.size()+"] - "+rearmNeededDevices,1);

            // Devices queued by checkForClearEventGeneration are removed from both maps before
            // their clear event is sent, so a device can be raised and cleared again later.
            if(!rearmNeededDevices.isEmpty()){
                for(String deviceMoName:rearmNeededDevices.keySet()){
                    alertRaisedDevices.remove(deviceMoName);
                    rearmNeededDevices.remove(deviceMoName);
                    generateDeviceSpecificThreadBlockAlert(deviceMoName,-1,null,true);
                }
            }

            // Once no device alert is outstanding, both refresh banners are removed, even if the
            // refresh alert events are still active.
            if(alertRaisedDevices.isEmpty()){
                this.stopBannerMessage();
            }
        } catch(Exception ex) {
            MonitoringLogger.printErr(1, "WMIScheduler.checkPollTimings() :: Exception ", ex);
        }
    }

    /**
     * Returns the share of threads whose current poll has run longer than the threshold, as a
     * whole percentage. Both lists are filled as a side effect for extractDeviceAndPdIds.
     */
    private int getLongRunningThreadsPercentage(Map<String, Long> pollTimingMap, long threadsDurationThresholdInSeconds, int totalThreadsCount, List<String> longRunningPDKeys, List<String> pdKeys) {
        int longRunningThreads = 0;
        long currentTime = System.currentTimeMillis();

        long blockingThreadsDurationInMs = threadsDurationThresholdInSeconds * 1000L; // value is in seconds
        for(String key : pollTimingMap.keySet()) {
            pdKeys.add(key);
            // store pd ids for reference
            Long pollStartTime = pollTimingMap.get(key);
            // A key removed from the map between keySet and get yields null and is skipped, since
            // the map is read while polls add and remove entries.
            if(pollStartTime != null) {
                long duration = currentTime - pollStartTime;
                if(duration > blockingThreadsDurationInMs) {
                    longRunningThreads++;
                    // store long running pds
                    longRunningPDKeys.add(key);
                }
            }
        }
        // Integer arithmetic truncates; for example, 6 long polls on 10 threads gives 60, and 3 on
        // 7 gives 300 / 7 = 42.
        return (longRunningThreads*100) / totalThreadsCount; 
    }

    /**
     * Keys are tab-separated: the second token is the device name and every token after the third
     * is a PD ID. For example, a\tdev1\tb\t101\t102 gives device dev1 and IDs 101 and 102.
     */
    private void extractDeviceAndPdIds(List<String> longRunningPDKeys, List<String> pdKeys, Set<String> longRunningDevices, Set<String> longRunningDeviceDispNames, List<Long> pdIdsToRemoveFromCache) {
        for(String key : pdKeys) {
            // PD IDs are collected from every key in pdKeys, not only long-running ones, while
            // devices and display names come only from long-running keys.
            StringTokenizer st = new StringTokenizer(key, "\t");
            st.nextToken();
            String agent = st.nextToken();
            if(longRunningPDKeys.contains(key)) {
                longRunningDevices.add(agent);
                DeviceCache dc = DeviceCacheHandler.getInstance().getDevice(agent);
                // Falls back to the device name when the cache has no entry or an empty display
                // name, so each long-running device appears once in the alert text.
                if(dc != null && dc.getDisplayName() != null && !dc.getDisplayName().isEmpty()){
                    longRunningDeviceDispNames.add(dc.getDisplayName());
                } else {
                    longRunningDeviceDispNames.add(agent);
                }
            }
            st.nextToken();
            while(st.hasMoreTokens()){
                pdIdsToRemoveFromCache.add(Long.parseLong(st.nextToken()));
            }
        }
    }

    /**
     * Returns the next WMI_EXEC task in first-in order, or null when the queue is empty or the
     * pool is being recreated.
     */
    private Runnable getRunnable(){
        if(wmiExecSchedulerCreationCompleted.get()) {
            if(!runnableList.isEmpty()) {
                return runnableList.remove(0);
            } else {
                return null;
            }
        }
        return null;
    }

    private Runnable getLatencyPollRunnable(){
        if(wmiExecHighLatSchedulerCreationCompleted.get()) {
            if(!latencyPollRunnableList.isEmpty()) {
                return latencyPollRunnableList.remove(0);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * A high-latency task goes to the separate queue only while that pool is enabled; otherwise it
     * joins the main queue. Returns false when the target queue is over MAX_TASKS, and the task is
     * then not queued.
     */
    public boolean scheduleNow(Runnable task, boolean isHighLatencyPd)
    {
        if(isHighLatencyPd && WMIUtil.getInstance().enableHighLatencyScheduler()) {
            if(latencyPollRunnableList.size() > MAX_TASKS) {
                return false;
            }
            return latencyPollRunnableList.add(task);
        }

        if(runnableList.size() > MAX_TASKS)
        {
            return false;
        }
        return runnableList.add(task);
    }

    /**
     * Shuts down the checker, stops both pools and clears both queues. handle is reset even on
     * failure, so the next getInstance builds a fresh instance.
     */
    public void releaseResources()
    {
        try
        {
            if(handle.pollTimingChecker != null)
            {
                handle.pollTimingChecker.shutdownNow();
            }
            handle.stopWMIDataCollScheduler();
            handle.stopHighLatencyWMIDataCollScheduler();
            handle = null;
        }
        catch(Exception ex)
        {
            handle = null;
            ex.printStackTrace();
        }
    }

    /**
     * Pool for ordinary WMI polls; as an inner class it draws work from the enclosing instance's
     * runnableList.
     */
    class WMIDataCollScheduler extends Scheduler
    {
        WMIDataCollScheduler(String name)
        {
            super(name);
        }

        WMIDataCollScheduler(String name, int maxThreads)
        {
            super(name, maxThreads);
        }

        private void initialize()
        {
            // Sets a wait time of 5 and a runnable control count of twice the maximum thread
            // count, for example 20 for 10 threads.
            this.setWaitTime(5);
            this.setRunnableControlCount(this.getMaxThreads() * 2);
            OpManagerLogger.WMI_JNI.log("WMIDataCollScheduler :: Instantiated "+this.getName()+" scheduler with "+this.getNumThreads()+" threads.", 1);
        }

        /**
         * Overrides getTheWork so this pool takes tasks from the outer queue, and gets null while
         * the creation flag is false.
         */
        protected synchronized Runnable getTheWork()
        {
            return WMIScheduler.this.getRunnable();
        }
    }

    /**
     * Pool for high-latency polls; draws work from latencyPollRunnableList through
     * getLatencyPollRunnable.
     */
    class WMIHighLatencyPollsDatacollScheduler extends Scheduler {
        WMIHighLatencyPollsDatacollScheduler(String name)
        {
            super(name);
        }

        WMIHighLatencyPollsDatacollScheduler(String name, int maxThreads)
        {
            super(name, maxThreads);
        }

        private void initialize()
        {
            this.setWaitTime(5);
            this.setRunnableControlCount(this.getMaxThreads() * 2);
            OpManagerLogger.WMI_JNI.log("WMIHighLatencyPollsDatacollScheduler :: Instantiated "+this.getName()+" scheduler with "+this.getNumThreads()+" threads ", 1);
        }

        protected synchronized Runnable getTheWork()
        {
            return WMIScheduler.this.getLatencyPollRunnable();
        }
    }

    /**
     * Raises or clears the WMI thread-block alert for one device. The duration is used only in the
     * raise message, so clear calls pass -1.
     */
    private void generateDeviceSpecificThreadBlockAlert(String deviceMOName, int blockingThreadsDurationInMins, String[] mailToAddr, boolean isClearAlert) {
        try {
            String message = isClearAlert ? NmsUtil.GetString("opm.device.wmi.queries.responsive") : MessageFormat.format(NmsUtil.GetString("opm.device.wmi.queries.unresponsive"), blockingThreadsDurationInMins);
            String generatedAt = NmsUtil.GetString("webclient.reports.ataglance.genat")+" "+new Date();
            String alertMessage = message;
            String entity = "WMIThreadBlocks_"+deviceMOName;
            String alarmCode = isClearAlert ? "WMIThreadBlocks_Up" : "WMIThreadBlocks_Down";
            DeviceCache device = DeviceCacheHandler.getInstance().getDevice(deviceMOName);
            String displayName;
            // Display name falls back to the device name, and category to an empty string, when
            // the device is not cached.
            String alertDisplayName = device != null && (displayName = device.getDisplayName()) != null ? displayName : deviceMOName;
            String category;
            String alertCategory = device != null && (category = device.getCategory()) != null ? category : "";
            String eventType = "WMI_THREAD_BLOCKS";
            // The device is recorded as alerted even when device-specific alerting is off, so the
            // refresh banner stays until checkForClearEventGeneration and the next check clear it.
            if (!isClearAlert) {
                alertRaisedDevices.putIfAbsent(deviceMOName, deviceMOName);
                // An event and a mail go out only when device-specific alerting is enabled and the
                // device is not under alarm suppression.
                if (this.enableDeviceSpecificAlerting) {
                    // avoid alert if the device is under suppression
                    if (!SuppressAlarmDBUtil.isDeviceInSuppressionState(deviceMOName, "Devices")) {
                        // generate alert
                        OpManagerServerUtil.generateEvent(deviceMOName, OpManagerUtil.getInstance().getAttentionSeverity(), entity, alertCategory, alertMessage, alarmCode, alertDisplayName, eventType, -1);
                        String productName = WMIUtil.getInstance().getProductDetails();
                        String subject = productName + " : " + alertDisplayName + " - " + alertMessage;
                        String mailBody = message + "\n\n" + NmsUtil.GetString("opm.advreports.deviceDetails") + ": " + alertDisplayName + "\n\n" + generatedAt;
                        SendEmail se = new SendEmail();
                        se.sendMail(mailBody, null, null, null, subject, mailToAddr, null, null);
                        MonitoringLogger.monitoringOut.log("WMIScheduler.generateDeviceSpecificThreadAlert() :: Device specific alert and mail have been generated for device " + deviceMOName + " :: Mail IDs param Configured - " + (mailToAddr != null), 1);
                    } else {
                        MonitoringLogger.monitoringOut.log("WMIScheduler.generateDeviceSpecificThreadAlert() :: Device is in alarm suppression " + deviceMOName, 1);
                    }
                }
            } else {
                // check if the alert state is in trouble
            	Alert alert = ScheduleTestCredentialUtil.getInstance().getAlert(entity);
                // A clear event is sent only when an alert exists for the entity and is not
                // already at clear severity, so repeated clears add no duplicate events.
                if (alert != null && alert.getSeverity() != OpManagerUtil.getInstance().getClearSeverity()) {
                    // notify clear for this device
                    OpManagerServerUtil.generateEvent(deviceMOName, OpManagerUtil.getInstance().getClearSeverity(), entity, alertCategory, alertMessage, alarmCode, alertDisplayName, eventType, -1);
                    MonitoringLogger.monitoringOut.log("WMIScheduler.generateDeviceSpecificThreadAlert() :: Device is responding to WMI queries. Clear alert has been generated for device " + deviceMOName, 1);
                }
            }
        } catch(Exception ex) {
            MonitoringLogger.printErr(1, "WMIScheduler.generateDeviceSpecificThreadAlert() :: Exception while raising alert for "+deviceMOName, ex);
        }
    }

    /**
     * Raises a critical data-collection alert from the "System" source after a pool rebuild, mails
     * it, and shows an admin banner under bannerKey.
     */
    private void generateSchedulerRefreshAlert(String alertEntity, String message, String bannerKey, String bannerMessage, Set<String> longRunningDevices) {
        try {
            String generatedAt = NmsUtil.GetString("webclient.reports.ataglance.genat")+" "+new Date();
            String alertMessage = message;
            // Lists the display names of the long-running devices, joined with commas, and adds
            // them to the alert text and the mail body.
            String deviceDetails = NmsUtil.GetString("opm.advreports.deviceDetails") + ": " + String.join(", ", longRunningDevices);
            String productName = WMIUtil.getInstance().getProductDetails();
            String subject = productName + " : " + alertMessage;
            alertMessage = alertMessage + " "+ deviceDetails;

            String[] toAddr = getThreadBlockToMailConfig();
            // generate alert
            String source = "System";
            String displayName = "";
            // On a probe, the event carries the probe's display name; otherwise the display name
            // stays empty.
            if(NmsUtil.isProbe){
                displayName = OpmeeHandler.getInstance().getProbeDisplayName(NOCServerCommAPI.getInstance().getProbeID());
            }
            OpManagerServerUtil.generateEvent(source, OpManagerUtil.getInstance().getCriticalSeverity(), alertEntity, "Data Collection", alertMessage, "DataCollection_SchedulerRefreshWMI_DOWN", displayName, "DataCollection_DOWN");
            String mailBody = message + "\n\n" + deviceDetails + "\n\n" + generatedAt;
            SendEmail se = new SendEmail();
            se.sendMail(mailBody, null, null, null, subject, toAddr, null, null);
            this.initiateBannerMessage(bannerKey, bannerMessage);
        } catch(Exception ex) {
            MonitoringLogger.printErr(1, "WMIScheduler :: Exception while sending alert/mail for WMI Scheduler threads refresh", ex);
        }
    }

    /**
     * Registers an admin-only banner through OpManagerInfoFetcher with a notify interval of 3600;
     * failures are logged and do not stop the refresh.
     */
    private void initiateBannerMessage(String bannerKey, String message) {
        try {
            java.util.Properties dataProps = new Properties();
            dataProps.put("showInstantNotification", (Object)message);
            JSONObject jsonObj = APIUtil.getInstance().propertiesToJSONObject(dataProps);
            // A Properties object is used as a Map here, so non-string values such as Boolean.TRUE
            // and 3600 can be stored.
            java.util.Map notifProps = new Properties();
            notifProps.put("data", jsonObj.toString());
            notifProps.put("showAdminOnly", Boolean.TRUE);
            notifProps.put("notifyInterval", 3600);
            OpManagerInfoFetcher.getInstance().addInstantAlert(bannerKey, notifProps);
            MonitoringLogger.printLog(1, "WMIScheduler :: Initiated banner message for WMI Scheduler threads refresh");
        } catch(Exception ex) {
            MonitoringLogger.printErr(1, "WMIScheduler :: Exception while initiating banner message for WMI Scheduler threads refresh", ex);
        }
    }

    /**
     * Removes both banner keys in one call, whichever pool raised them.
     */
    private void stopBannerMessage() {
        OpManagerInfoFetcher.getInstance().removeInstantAlert("WMIThreadRefresh");
        OpManagerInfoFetcher.getInstance().removeInstantAlert("WMIHighLatThreadRefresh");
    }

    /**
     * Sends a clear event only when the refresh alert for the entity is currently at critical
     * severity, the level generateSchedulerRefreshAlert raises.
     */
    private void clearSchedulerRefreshAlert(String entity, String message) {
        Alert alert = ScheduleTestCredentialUtil.getInstance().getAlert(entity);
        if (alert != null && alert.getSeverity() == OpManagerUtil.getInstance().getCriticalSeverity()) {
            // notify clear for this scheduler refresh alert
            String source="System";
            String displayName="";
            if(NmsUtil.isProbe){
                displayName = OpmeeHandler.getInstance().getProbeDisplayName(NOCServerCommAPI.getInstance().getProbeID());
            }
            OpManagerServerUtil.generateEvent(source, OpManagerUtil.getInstance().getClearSeverity(), entity, "Data Collection", message, "DataCollection_SchedulerRefreshWMI_UP", displayName, "DataCollection_UP");
        }
    }

    /**
     * Clears every open WMI thread-block alert found in the Alert table and writes an audit entry
     * for each. Runs once at startup.
     */
    private void clearActiveWmiThreadBlockAlerts() {
        ResultSet rs = null;
        try {
            // Selects WMI_THREAD_BLOCKS alerts, excluding rows whose SEVERITY is 5.
            String selQuery = "Select SOURCE, ENTITY, ALARMCODE, MMESSAGE from Alert where EVENTTYPE='WMI_THREAD_BLOCKS' and SEVERITY!=5";
            rs = ConnectionPool.getInstance().executeQueryStmt(selQuery);
            List<Map<String, String>> alertList = new ArrayList<Map<String, String>>();
            while (rs.next()) {
                Map<String, String> details = new HashMap<String, String>();
                details.put("SOURCE", rs.getString("SOURCE"));
                details.put("ENTITY", rs.getString("ENTITY"));
                details.put("ALARMCODE", rs.getString("ALARMCODE"));
                details.put("MESSAGE", rs.getString("MMESSAGE"));
                alertList.add(details);
            }

            // All rows are read into a list first, so the result set is fully consumed before any
            // alert is cleared; the finally block closes it.
            if(alertList.isEmpty()) {
                return;
            }

            MonitoringLogger.monitoringOut.log("WMIScheduler.clearActiveWmiThreadBlockAlerts :: Going to clear active WMI thread block alerts :: ["+alertList.size()+"] :: "+alertList, 1);
            OpManagerServerUtil util = new OpManagerServerUtil();
            int count = 0;
            for (Map<String, String> details : alertList) {
                String source = null;
                String entity = null;
                String message = null;
                String alarmCode = null;
                try {
                    source = details.get("SOURCE");
                    entity = details.get("ENTITY");
                    alarmCode = details.get("ALARMCODE");
                    message = details.get("MESSAGE");

                    // Each alert is cleared in its own try block, so one failure is logged and the
                    // rest are still processed.
                    util.actionForClearOrDeleteAlarm(source, entity, "Clear", "System");

                    Properties auditProps = new Properties();
                    // MOID is written as -1 when no managed object is found for the entity.
                    Long MoId = OpManagerDBUtil.getInstance().getMoIDForEntity(entity);
                    if (MoId != null) {
                        auditProps.put("MOID", MoId+"");
                    } else {
                        auditProps.put("MOID", -1);
                    }
                    auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.clearalert")+""); // NO I18N
                    auditProps.put("TIME", System.currentTimeMillis()+"");
                    auditProps.put("DESCRIPTION", message + "-" + NmsUtil.GetString("webclient.fault.alarm.clear.status.success"));
                    auditProps.put("LEVEL", 3);
                    auditProps.put("USERNAME", "System"); // NO I18N
                    // Falls back to localhost when the local host name cannot be resolved, so the
                    // audit entry is still written.
                    try{
                        auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
                    } catch (Exception ex) {
                        auditProps.put("CLIENTADDRESS", "localhost");
                    }
                    AuditUtil.getInstance().auditEntry(auditProps);

                    // Pauses two seconds after every tenth cleared alert; for example, 25 alerts
                    // pause after the 10th and 20th.
                    ++count;
                    if (count % 10 == 0) {
                        try {
                            Thread.sleep(2000L);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                } catch (Exception ex) {
                    MonitoringLogger.printErr(1, "WMIScheduler.clearActiveWmiThreadBlockAlerts :: Exception while clearing - "+entity, ex);
                }
            }
        } catch (Exception ex) {
            MonitoringLogger.printErr(1, "WMIScheduler.clearActiveWmiThreadBlockAlerts :: Exception", ex);
        } finally {
            APIDBUtil.getInstance().closeResultSet(rs);
        }
    }

    /**
     * Called when a device answers WMI queries again. It only queues the device; the clear event
     * is sent by the next checkPollTimings run.
     */
    public void checkForClearEventGeneration(String deviceMoName) {
        try {
            // Keys and values are the same device name, so the value check done by contains
            // matches the key. putIfAbsent returns null only on the first add, so the log line is
            // written once per pending clear.
            if(alertRaisedDevices.contains(deviceMoName) && rearmNeededDevices.putIfAbsent(deviceMoName, deviceMoName) == null) {
                OpManagerLogger.WMI_JNI.log("WMIScheduler :: Device has been added for clear alert generation - "+deviceMoName, 1);
            }
        } catch (Exception ex) {
            OpManagerLogger.WMI_JNI.log("WMIScheduler.checkForClearEventGeneration :: Exception ",1);
            OpManagerLogger.WMI_JNI.logException(ex,1);
        }
    }

    /**
     * Converts the comma separated mail addresses parameter into a string array
    **/
    private String[] getThreadBlockToMailConfig() {
        // key WMI_THREAD_BLOCK_TO_MAILS
        // list of Email addresses to receive alert email when WMI threads are blocked
        // multiple email ids would be separated by comma
        String mailToAddr = NmsUtil.getParameter("WMI_THREAD_BLOCK_TO_MAILS");
        // Stays null when the parameter is missing or blank, when it holds 20 or more
        // comma-separated tokens, or when every token is blank.
        String[] toAddr=null;
        if (mailToAddr != null && !mailToAddr.trim().isEmpty()) {
            List<String> tempList = new ArrayList<> ();
            // mail addresses will be separated by comma
            StringTokenizer st = new StringTokenizer(mailToAddr, ",");
            // Token count includes blank entries; for example, "p, ,q" counts 3 tokens and yields
            // the two entries p and q.
            if (st.countTokens() < 20) {
                while (st.hasMoreElements()) {
                    String token = st.nextToken().trim();
                    if (!token.isEmpty()) {
                        tempList.add(token);
                    }
                }
                if (!tempList.isEmpty()) {
                    toAddr = tempList.toArray(new String[] {});
                }
            }
        }
        return toAddr;
    }

}
