/*
 * Keeps one fixed-rate task per alarm profile on a shared scheduled executor, keyed by profile ID,
 * and keeps AlarmProfileUtil.alarmProfiles in step with the registered tasks. getInstance lazily
 * creates a single handler. initiateScheduler schedules every loaded profile except on a central
 * server. notifyUpdate is the entry point for add, update, delete and manage changes.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.concurrent.ITOMScheduledThreadPoolExecutor;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.logging.Level;

public class AlarmProfileHandler {
    /**
     * Profile ID to its running future; removeScheduler and updateScheduler use it to find the
     * task to cancel.
     */
    private ConcurrentHashMap<Long, ScheduledFuture> profileVsSchedulers = new ConcurrentHashMap<>();
    private static AlarmProfileHandler handler=null;
    ITOMScheduledThreadPoolExecutor schExecutor = null;

    private AlarmProfileHandler() {
        // Called before alarmProfiles is read for the size logged below.
        AlarmProfileUtil.getInstance();
        schExecutor = new ITOMScheduledThreadPoolExecutor("AlarmProfile", FrameworkUtil.getThreadCount("AlarmProfile"));
        OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, "AlarmProfile:: Initial Size : "+AlarmProfileUtil.alarmProfiles.size());
    }

    /**
     * Synchronized so that concurrent first calls create only one handler and one executor.
     */
    public static synchronized AlarmProfileHandler getInstance(){
        if(handler == null){
            handler = new AlarmProfileHandler();
        }
        return handler;
    }

    public void initiateScheduler() {
        if (NmsUtil.isCentral) {
            OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, "AlarmProfile:: Not initiated for Central");
            return;
        }
        OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, "AlarmProfile:: Scheduling All AlarmProfiles");
        for (AlarmProfile alarmProfile : AlarmProfileUtil.alarmProfiles.values()) {
            addScheduler(alarmProfile);
        }
    }

    /**
     * Cancels with false, so a run already in progress finishes. It also drops the profile from
     * alarmProfiles. When no task is registered, it returns false and leaves that map untouched.
     */
    public boolean removeScheduler(Long profileID){
        ScheduledFuture profileExecutor = profileVsSchedulers.remove(profileID);
        if(profileExecutor != null){
            boolean toRet = profileExecutor.cancel(false);
            AlarmProfile alarmProfile  = AlarmProfileUtil.alarmProfiles.remove(profileID);
            OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, "AlarmProfile:: "+alarmProfile.getProfileName()+" has been removed from scheduler");
            return toRet;
        }
        return false;
    }

    public void addScheduler(AlarmProfile alarmProfile) {
        AlarmProfileRunnable profileRunner = new AlarmProfileRunnable(alarmProfile.getProfileID());
        // The interval is both the initial delay and the period: 5 with MINUTES runs first after 5
        // minutes, then every 5.
        ScheduledFuture task = schExecutor.scheduleAtFixedRate(profileRunner, alarmProfile.getTimeInterval(), alarmProfile.getTimeInterval(), alarmProfile.getTimeUnit());
        // put replaces any earlier future, which is then cancelled so only one task runs per ID.
        ScheduledFuture previous = profileVsSchedulers.put(alarmProfile.getProfileID(), task);
        if (previous != null) {
            previous.cancel(false);
        }
        // putIfAbsent keeps any entry already stored, such as the one notifyUpdate has just put.
        AlarmProfileUtil.alarmProfiles.putIfAbsent(alarmProfile.getProfileID(), alarmProfile);
        OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, "AlarmProfile:: " + alarmProfile.getProfileName() + ", executionInterval=" + alarmProfile.getTimeInterval() + " has been added into scheduler");
    }

    public void updateScheduler(AlarmProfile alarmProfile){
        if(profileVsSchedulers.get(alarmProfile.getProfileID()) == null){
            addScheduler(alarmProfile);
        }else{
            // Removal also deletes the profile from alarmProfiles, and addScheduler then puts it
            // back through putIfAbsent.
            removeScheduler(alarmProfile.getProfileID());
            addScheduler(alarmProfile);
        }
        OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, "AlarmProfile:: "+alarmProfile.getProfileName()+" is updated with new details in the scheduler");
    }

    public void notifyUpdate(AlarmProfile alarmProfile, String operation, boolean manage){
        // Every operation stores the profile first; an unrecognised operation string leaves it
        // stored with no change to scheduling.
        AlarmProfileUtil.alarmProfiles.put(alarmProfile.getProfileID(), alarmProfile);
        switch (operation) {
            case "add":
                addScheduler(alarmProfile);
                break;
            case "update":
                updateScheduler(alarmProfile);
                break;
            case "delete":
                removeScheduler(alarmProfile.getProfileID());
                AlarmProfileUtil.alarmProfiles.remove(alarmProfile.getProfileID());
                break;
            case "manage":
                // "manage" schedules when manage is true; when false, it removes both the task and
                // the profile entry.
                if (manage)
                    addScheduler(alarmProfile);
                else
                    removeScheduler(alarmProfile.getProfileID());
                break;
        }
    }
}
