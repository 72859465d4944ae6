/*
 * Schedules the tasks of one task group, either on a shared scheduler from DMUtility or on a
 * private single-thread executor, as the group's "scheduler" property chooses. Construction picks
 * the scheduler and schedules every task not marked schedule-on-need. Each Future is recorded by
 * task name in taskIds and each DMTask in taskHash. Archive and table-split tasks on _nfa, _ipg or
 * _as data spaces are first scheduled once at a staggered slot, and when that run fires, DMTask
 * calls scheduleCyclic to continue at a fixed rate. stopTaskGroup and startTaskGroup pause and
 * rebuild these schedules, while cancelTask, reScheduleTask and scheduleCyclic act on single tasks
 * by name.
 */
package com.adventnet.netflow.la.util.dm;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class DMTaskGroup {

    private static Logger logger = Logger.getLogger(DMTaskGroup.class.getName());
    /**
     * This is static, so every group constructed overwrites it. Only reScheduleTask reads it
     * (DataManagement.runTaskGroupNow sets it around its calls); scheduling at start uses the
     * option from the group's own config.
     */
    public static boolean START_IMMEDIATELY = false;

    public DMTaskGroup(DMTaskGroupConfig config, DMContext context) {
        this.config = config;
        this.context = context;
        initializeTaskGroup();
        // Only reScheduleTask reads this; scheduleTasks uses this group's own option.
        START_IMMEDIATELY = config.getScheduleOption();
        scheduleTasks();
    }
    DMTaskGroupConfig config = null;
    /**
     * Task name to the Future of its current schedule; each new schedule for a name replaces the
     * entry.
     */
    Hashtable taskIds = new Hashtable();
    DMContext context = null;
    ScheduledThreadPoolExecutor scheduler = null;
    private boolean stopped = false;

    /**
     * A global group shares DMUtility's scheduler with other groups; any other value gives this
     * group its own one-thread executor, so this group's tasks run one at a time.
     */
    private void initializeTaskGroup() {
        if ("global".equalsIgnoreCase(getProperty("scheduler"))) {
            scheduler = DMUtility.getScheduler();
        } else {

            scheduler = new ScheduledThreadPoolExecutor(1);
            scheduler.setThreadFactory(new DMThreadFactory(context));

        }
    }

    public void startTaskGroup() {
        // The constructor already scheduled the tasks; a group stopped since gets a new
        // scheduler with its tasks again.
        if (scheduler == null || scheduler.isShutdown() || stopped) {
            stopped = false;
            initializeTaskGroup();
            scheduleTasks();
        }
    }


    /**
     * A shared scheduler keeps serving other groups, so only this group's futures are cancelled,
     * without interrupting a run in progress, and stopped tells startTaskGroup to reschedule. A
     * private executor is shut down instead, which under the executor's default policy drops
     * periodic schedules but still runs pending one-shot delays.
     */
    public void stopTaskGroup() {
        if ("global".equalsIgnoreCase(getProperty("scheduler"))) {
            for (Object id : taskIds.values()) {
                ((Future) id).cancel(false);
            }
            stopped = true;
        } else {
            scheduler.shutdown();
        }
    }
    LinkedHashMap taskHash = new LinkedHashMap();

    private void scheduleTasks() {
        Vector taskConfigs = config.getTasks();
        for (int i = 0; i < taskConfigs.size(); i++) {
            DMTaskConfig taskConfig = (DMTaskConfig) taskConfigs.elementAt(i);
            if (!taskConfig.scheduleOnNeed()) {
                scheduleTask(taskConfig);
            }
        }
    }

    /**
     * Stores the returned Future and the task under the config name; a duplicate name overwrites
     * the earlier entries in both maps.
     */
    private void scheduleTask(DMTaskConfig taskConfig) {
        String name = taskConfig.getName();
        logger.info(" scheduling :::::::::: " + name);
        String type = taskConfig.getType();
        DMTask task = taskConfig.getTaskInstance();
        task.setTaskGroup(this);
        long interval = taskConfig.getIntervalInMillis();
        boolean startNow = config.getScheduleOption();
        Object id = scheduleTask(task, interval, type, startNow);
        taskIds.put(name, id);
        taskHash.put(name, task);
    }
    /**
     * Midnight UTC of the day this class was loaded, in epoch milliseconds: the current time
     * truncated to whole days. getCtTime counts slots from this base.
     */
    private static final long DMSTTIME = System.currentTimeMillis() / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24);
    /**
     * Number of staggered slots, read from the dBCount system property with 15 as default; a
     * non-numeric value makes construction fail with NumberFormatException.
     */
    private long dBaseCnt = Long.parseLong(System.getProperty("dBCount", "15"));

    // Returns the delay until this data space's staggered slot in the coming interval
    private long getCtTime(long millis, long dCount, String dBase) {
        // Slot index from the data space suffix: "_nfa3" gives 4 and "_as0" gives 1, while "_ipg"
        // names stay 0. The suffix must parse as a long, and the result is taken modulo dCount, so
        // with 15 slots "_nfa14" gives 0.
        long dBcnt = 0;
        if (dBase.startsWith("_nfa")) {
            dBcnt = Long.parseLong(dBase.replace("_nfa", "")) + 1;
        } else if (dBase.startsWith("_as")) {
            dBcnt = Long.parseLong(dBase.replace("_as", "")) + 1;
        }
        dBcnt = dBcnt % dCount;

        // Start of the current interval, as the largest multiple of millis since DMSTTIME added
        // back to DMSTTIME; millis must be positive or the division throws.
        long toDayStart = ((System.currentTimeMillis() - DMSTTIME) / millis) * millis;
        toDayStart = toDayStart + DMSTTIME;

        // The interval in whole hours, computed in long arithmetic.
        long val = millis / (1000 * 60 * 60);
        float interVal = millis / (float) dCount;
        logger.info(" dBase " + dBase + " dCount " + dCount + "toDayStart " + toDayStart + " val " + val + " interVal " + interVal + " dBcnt" + dBcnt);
        // Intervals of a day or longer stagger by 30 minutes per slot and step forward a day at a
        // time; with a daily interval, slot 2 lands at 01:00 UTC, the next such time still ahead.
        if (val >= 24) {
            toDayStart += dBcnt * 30 * 60 * 1000;
            for (; toDayStart <= System.currentTimeMillis(); toDayStart += 1000 * 60 * 60 * 24) {
            }
        } else {
            // Shorter intervals split evenly: hourly with 15 slots gives 4-minute slots, so slot 4
            // lands 16 minutes past the interval start, moved on by whole intervals until it is in
            // the future.
            toDayStart += (dBcnt * interVal);
            for (; toDayStart <= System.currentTimeMillis(); toDayStart += millis) {
            }
        }
        logger.info(" scheduling the task @ " + dBase + " for " + new Date(toDayStart));
        return toDayStart - System.currentTimeMillis();
    }

    public DMTask getTask(String taskName) {
        return (DMTask) taskHash.get(taskName);

    }

    /**
     * Schedules only the first config whose name matches case-insensitively, using
     * START_IMMEDIATELY, and an unknown name does nothing. An existing schedule for that name is
     * not cancelled here; only its id in taskIds is replaced.
     */
    public void reScheduleTask(String taskName) {
        logger.info(" TRYING TO RESCHEDULE TASK ===" + taskName);
        Vector taskConfigs = config.getTasks();
        for (int i = 0; i < taskConfigs.size(); i++) {
            DMTaskConfig taskConfig = (DMTaskConfig) taskConfigs.elementAt(i);
            String name = taskConfig.getName();
            if (!name.equalsIgnoreCase(taskName)) {
                continue;
            }
            logger.info(" scheduling :::::::::: " + name);
            String type = taskConfig.getType();
            DMTask task = taskConfig.getTaskInstance();
            task.setTaskGroup(this);
            long interval = taskConfig.getIntervalInMillis();
            boolean startNow = START_IMMEDIATELY;
            Object id = scheduleTask(task, interval, type, startNow);
            taskIds.put(name, id);
            taskHash.put(name, task);
            return;
        }

    }

    /**
     * A periodic archive or _tblsplit task on a matching data space is scheduled once at its slot
     * with the reschedule flag set, so its first run moves it to a fixed rate via scheduleCyclic.
     * Every other task has the flag cleared: "once" runs a single time after interval, and the
     * rest repeat every interval, starting now or after one interval.
     */
    private Object scheduleTask(DMTask task, long interval, String type, boolean startNow) {

        DMTaskConfig taskConfig = task.getTaskConfig();
        if (!"once".equalsIgnoreCase(taskConfig.getType())) {
            String taskname = taskConfig.getName().toLowerCase();
            String dataSpace = taskConfig.getTableSpace().toLowerCase();
            if ((dataSpace.startsWith("_nfa") || dataSpace.startsWith("_ipg")
                    || dataSpace.startsWith("_as")) && (taskname.endsWith("archive") || taskname.endsWith("_tblsplit"))) {
                task.setReSchedule(true);

                long delay = getCtTime(taskConfig.getIntervalInMillis(), dBaseCnt, dataSpace);
                // getTaskInstance returns the cached instance, the same object as task.
                return scheduler.schedule(taskConfig.getTaskInstance(), delay, TimeUnit.MILLISECONDS);
            }
        }

        logger.info(" interval :: " + interval);
        task.setReSchedule(false);
        return ("once".equalsIgnoreCase(type)) ? scheduler.schedule(task, interval, TimeUnit.MILLISECONDS) : scheduler.scheduleAtFixedRate(task, (startNow) ? 0 : interval, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * Called from DMTask.run on the first staggered run; the first cyclic run comes one interval
     * later, keeping the slot alignment, and the new Future replaces the one-shot's entry so
     * cancelTask reaches it.
     */
    public void scheduleCyclic(DMTaskConfig taskConfig) {

        Object id = scheduler.scheduleAtFixedRate(taskConfig.getTaskInstance(), (taskConfig.getIntervalInMillis()), (taskConfig.getIntervalInMillis()), TimeUnit.MILLISECONDS);
        logger.info("reSchedule is called for " + taskConfig.getName() + " and new ID is " + id);
        taskIds.put(taskConfig.getName(), id);

    }

    /**
     * Removes the task's queued schedule from the executor; an unknown name is ignored, and a run
     * already in progress is not interrupted.
     */
    public void cancelTask(String name) {
        Object id = taskIds.get(name);
        if (id != null) {
            scheduler.remove((Runnable) id);
        }
    }

    public DMContext getContext() {
        return context;
    }

    public String getProperty(String name) {
        return config.getProperty(name);
    }

    public DMTaskGroupConfig getConfig() {
        return config;
    }

    public LinkedHashMap getAllTasks() {
        return taskHash;
    }

    /**
     * Sets the table spaces for the tasks in a task Group
     * @param tableSpace
     */
    public void setTableSpace(String tableSpace) {

        Vector taskConfigs = config.getTasks();

        if (taskConfigs == null || taskConfigs.isEmpty()) {
            return;
        }
        DMTaskConfig taskConfig = null;
        // Every task config gets the same value, which affects staggering only for schedules made
        // afterward.
        for (int count = 0; count < taskConfigs.size(); count++) {
            taskConfig = (DMTaskConfig) taskConfigs.get(count);
            taskConfig.setTableSpace(tableSpace);
        }
    }

    /**
     * Assigns the same array reference to every task config, so later changes to its elements are
     * seen by all of them; a null or empty task list leaves nothing to do.
     */
    public void setTaskParams(String[] taskParams) {

        Vector taskConfigs = config.getTasks();

        if (taskConfigs == null || taskConfigs.isEmpty()) {
            return;
        }
        DMTaskConfig taskConfig = null;
        for (int count = 0; count < taskConfigs.size(); count++) {
            taskConfig = (DMTaskConfig) taskConfigs.get(count);
            taskConfig.setTaskParameterList(taskParams);
        }

    }
}
