/*
 * Polls for report schedules due in the next five minutes and hands each one to a single-thread
 * executor, which runs the report at its due time. getInstance creates the singleton and records
 * the start of the first polling window. The first run blocks until the next five-minute mark on
 * the clock and then creates the named Scheduler. Every run calls triggerSchedulerTask, which
 * queues the due schedules and registers this object with the Scheduler again for the end of the
 * window. scheduleCache maps schedule ids to their pending futures so that an id is queued only
 * once, and scheduleImmediateTask lets an edited schedule be queued again or dropped between
 * polls.
 */
package com.adventnet.me.opmanager.server.ScheduleReports;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.server.BadInitializeException;
import com.adventnet.me.opmanager.server.util.ScheduleReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduleRefresh implements Runnable {

    /**
     * Length of each polling window in milliseconds, which is five minutes.
     */
    private static final long WAIT_TIME = 300000;
    private static ScheduleRefresh handle = null;
    private static Scheduler scheduler = null;
    /**
     * Lower bound of the next polling window. It is static, so all instances share it, and it
     * moves to the window end after each successful poll.
     */
    private static long lastExecutedTime = -1;
    private boolean started = false;
    /**
     * Pending futures by schedule id. An entry is removed when its task starts, when it is
     * cancelled, or when queuing it fails.
     */
    private Map<Long, ScheduledFuture> scheduleCache = new ConcurrentHashMap<Long, ScheduledFuture>();
    /**
     * The pool has one thread, so queued reports run one after another, and a report that falls
     * due while another is running waits for it to finish.
     */
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    public static synchronized ScheduleRefresh getInstance() throws BadInitializeException {
        if (handle == null) {
            handle = new ScheduleRefresh();
            createScheduler();
        }
        return handle;
    }

    /**
     * Only records the current time as the start of the first polling window; the Scheduler itself
     * is created later, in waitAndStart.
     */
    private static void createScheduler() throws BadInitializeException {
        Calendar rightnow = Calendar.getInstance();
        lastExecutedTime = rightnow.getTimeInMillis();
    }

    /**
     * Sleeps until the next wall-clock minute that is a multiple of five, then creates and starts
     * the Scheduler. At 10:07:30 the minute is 7 and mod is 2, so three minutes are added to reach
     * 10:10:30, and clearing the seconds gives 10:10:00, a delay of 150000 ms. At 10:05:20 mod is
     * 0, so five minutes are added and the target is also 10:10:00. Failures are only logged.
     */
    private void waitAndStart() {
        try {
            String name = "SCHEDULE_REPORTS";
            Calendar cal = Calendar.getInstance();
            int minutes = cal.get(Calendar.MINUTE);
            int mod = minutes % 5;
            if (minutes < 5 && minutes > 0) {
                mod = minutes;
            }
            cal.add(Calendar.MINUTE, mod == 0 ? 5 : 5 - mod);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long delay = cal.getTimeInMillis() - System.currentTimeMillis();
            OpManagerLogger.printLog(1, " ScheduleReports thread will be started in " + delay + "ms");
            if (delay >= 0) {
                Thread.sleep(delay);
            }
            scheduler = Scheduler.createScheduler(name, 1);
            scheduler.start();
            OpManagerLogger.printLog(1, " ScheduleReports started...");
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "Error in schedule wait ", ex);
        }
    }

    @Override
    public void run() {
        // Only the first run waits for the five-minute boundary; later runs come from the
        // Scheduler, because triggerSchedulerTask registers this object again each time.
        if (!started) {
            waitAndStart();
            started = true;
        }
        triggerSchedulerTask();
    }

    public void triggerSchedulerTask() {
        Calendar rightnow = Calendar.getInstance();
        long endTime = rightnow.getTimeInMillis() + WAIT_TIME;
        try {
            //Next run is five minutes ahead, truncated to the whole minute
            rightnow.setTimeInMillis(endTime);
            rightnow.set(Calendar.SECOND, 0);
            rightnow.set(Calendar.MILLISECOND, 0);
            endTime = rightnow.getTimeInMillis();
            if (!NmsUtil.isOPMStandardEdition) {
                // Schedules are fetched for the span from the previous window end up to this
                // window end. The standard edition queues none but still keeps the polling cycle
                // going.
                Map<Long, ScheduleReportUtil.ScheduleObject> scheduleMap = ScheduleReportUtil.getInstance().getScheduleObjects(lastExecutedTime, endTime);
                for (Map.Entry<Long, ScheduleReportUtil.ScheduleObject> schedules : scheduleMap.entrySet()) {
                    Long scheduleID = schedules.getKey();
                    ScheduleReportUtil.ScheduleObject scheduleObj = schedules.getValue();

                    Long time = scheduleObj.getTime();
                    scheduleTask(scheduleID, time);
                    OpManagerLogger.printLog(1, " ScheduleReports: " + scheduleObj.toString());
                }
            }
            OpManagerLogger.printLog(4, " ScheduleReports: Next schedule time: " + new Date(endTime));
            // Reached only on success. After an exception the old lower bound stays, so the next
            // poll covers the missed span again.
            lastExecutedTime = endTime;
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "Error in trigger schedule reports ", ex);
        } finally {
            // Runs even after a failure, so polling repeats every five minutes; a poll at
            // 10:10:00.200 registers the next run for 10:15:00.
            scheduler.scheduleTask(this, endTime);
        }
    }

    /**
     * Queues a report for one schedule id unless that id already has a pending future. A due time
     * that has already passed gives zero delay, so that report runs as soon as the executor thread
     * is free.
     */
    private synchronized void scheduleTask(Long scheduleId, long scheduleTime) {
        try {
            if (!scheduleCache.containsKey(scheduleId)) {
                ScheduleReports schRep = new ScheduleReports();
                ScheduleCallable schedule = new ScheduleCallable(schRep, scheduleId);
                long delay = scheduleTime - System.currentTimeMillis();
                delay = delay <= 0 ? 0 : delay;
                ScheduledFuture future = executor.schedule(schedule, delay, TimeUnit.MILLISECONDS);
                scheduleCache.put(scheduleId, future);
                OpManagerLogger.printLog(1, " ScheduleReports: scheduleId: " + scheduleId + " - scheduled with delay " + delay + "ms");
            } else {
                OpManagerLogger.printLog(1, " ScheduleReports: Schedule task already present in cache, Hence skipped. Schedule Id: " + scheduleId
                        + "ScheduleTime: "+ new Date(scheduleTime));
            }
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, " ScheduleReports: Exception occurred in scheduling task, ScheduleId:  " + scheduleId, ex);
            // Drops any cache entry for the id so that a later poll or edit can queue it again.
            if (scheduleCache.containsKey(scheduleId)) {
                scheduleCache.remove(scheduleId);
            }
        }
    }

    private synchronized void cancelScheduledTask(Long scheduleId) {
        if (scheduleCache.containsKey(scheduleId)) {
            ScheduledFuture future = scheduleCache.get(scheduleId);
            scheduleCache.remove(scheduleId);
            // Passing false lets a report that has already started run to the end. The entry is
            // removed first, so the id can be queued again at once.
            future.cancel(false);
            OpManagerLogger.printLog(1, " ScheduleReports: Canceled the schedule report, scheduleId: " + scheduleId);
        }
    }

    /**
     * Handles a created or edited schedule between polls. The window runs from now to now plus
     * five minutes, truncated to the minute: at 10:12:40 it ends at 10:17:00, so a schedule due at
     * 10:16 is queued here, while one due at 10:20 only cancels the old entry.
     */
    public void scheduleImmediateTask(long oldScheduleId, long scheduleId, long scheduleTime) {
        try {
            long startTime = System.currentTimeMillis();
            long endTime = startTime + WAIT_TIME;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(endTime);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            endTime = cal.getTimeInMillis();

            if (scheduleTime > startTime && scheduleTime <= endTime) {
                // The old entry goes first, so an edit that keeps the id is queued at its new time
                // instead of being skipped as already queued.
                cancelScheduledTask(oldScheduleId);
                scheduleTask(scheduleId, scheduleTime);
            } else {
                cancelScheduledTask(oldScheduleId);
            }

        } catch (Exception e) {
            OpManagerLogger.printErr(1, "ScheduleReports: Error in schedule immediate task ", e);
        }
    }

    /**
     * Runs one schedule's report on the executor thread and returns the schedule's id.
     */
    class ScheduleCallable implements Callable<Long> {

        final ScheduleReports schrep;
        final Long scheduleID;

        ScheduleCallable(ScheduleReports schrep, Long scheduleID) {
            this.schrep = schrep;
            this.scheduleID = scheduleID;
        }

        @Override
        public Long call() throws Exception {
            OpManagerLogger.printLog(1, "ScheduleReports-DEBUG: Triggering Schedule Report for scheduleId : "+ scheduleID);
            // The entry is removed before the report runs, so the same id can be queued again
            // while this report is still running.
            if (scheduleCache.containsKey(scheduleID)) {
                scheduleCache.remove(scheduleID);
            }
            schrep.scheduleReportForID(scheduleID);
            return scheduleID;
        }
    }
}
