/*
 * Runs one consumer thread that takes alerts from a bounded queue, finds each alert's alarm
 * profile and carries out its configured actions. Producers hand alerts in through
 * notifyAlertProps. For each alert the run loop parses a profile ID from ALARMCODE and, on a clear
 * alert, resets the profile's counter. Manually cleared alerts stop there; all others go on to
 * triggerActions. Non-clear alerts start the trigger workflow and notification, and clear alerts
 * start the rearm ones. Workflows run on a separate single-thread executor, so the loop does not
 * wait for them to finish.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.me.itom.framework.concurrent.ITOMThread;
import com.adventnet.me.opmanager.server.NoDataFoundException;
import com.adventnet.me.opmanager.server.NotificationFilter;
import com.adventnet.me.opmanager.server.rba.ExecuteRunBook;
import com.adventnet.me.opmanager.server.rba.TaskInput;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.NotificationHandler;
import com.adventnet.me.opmanager.server.util.NotificationUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.severity.SeverityInfo;

import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

public class AlarmProfileActionThread extends ITOMThread {
    NotificationHandler handler = null;

    NotificationFilter notifFilter = null;

    /**
     * Holds at most 200 alerts; put blocks producers while it is full instead of dropping alerts.
     */
    BlockingQueue<Alert> alertQueue = new LinkedBlockingQueue<>(200);

    public AlarmProfileActionThread() {

        super("AlarmProfileActions");

        this.handler = NotificationHandler.getInstance();

        this.notifFilter = NotificationFilter.getInstance();
		
    }

    public void notifyAlertProps(Alert alert) {

        try {

            // Blocks while the queue is full; if the wait is interrupted, the alert is not queued
            // and the exception is only logged.
            this.alertQueue.put(alert);

        } catch (Exception e) {

            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Failed to add alert properties for alarmProfile actions",e);
            
        }

    }

    public void run() {
        
        // Loops until interrupted; each failure is logged and the next alert is taken, so one bad alert does
        // not stop the thread.
        while (true) {

			try {

                Alert alert = this.alertQueue.take();

                String alarmCode = (String) alert.getProperties().get("ALARMCODE");

                // The ID is the text between the first and second underscore: "AlarmProfile_17"
                // gives 17. A code with no underscore, or with non-numeric text there, throws, and
                // the loop's catch logs it.
                Long profileID = Long.valueOf(alarmCode.split("_")[1]);

                // Null when no profile is loaded under that ID; the calls below then throw
                // NullPointerException, which the catch-all logs.
                AlarmProfile alarmProfile = AlarmProfileUtil.alarmProfiles.get(profileID);

                // The reset happens before the manual-clear check, so a manually cleared alarm
                // still zeroes the counter even though no actions run.
                if(alert.getSeverity() == SeverityInfo.getInstance().getClear() ) {

                   resetAlarmProfileOnClear(alarmProfile);

                }

                // For manually cleared alarms, we don't trigger AlarmProfileActions
                if("true".equals(alert.getUserProperty("isManualClear"))) {
                    continue;
                }

                triggerActions(alert, alarmProfile);
            }
            catch (InterruptedException ie) {
                // Restores the interrupt flag and returns, which ends the thread; this is the only
                // way out of the loop.
                Thread.currentThread().interrupt();
                return;
            }
            catch (Exception ee) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Unable to take alertProperties from alertQueue", ee);
            }
        }
    }

    private void resetAlarmProfileOnClear(AlarmProfile alarmProfile) {
        alarmProfile.resetConsecutiveTimeCounter();
    }

    private void triggerActions(Alert alert, AlarmProfile alarmProfile) {
        // Gathers a single log line for all actions taken; if a workflow ID is -1, the message
        // starts with the notification part instead.
        String logMessage = "";

        if(alert.getSeverity() != SeverityInfo.getInstance().getClear()){
            if(alarmProfile.getTriggerWorkflow() != -1){
                logMessage += "triggerWorkflowID="+alarmProfile.getTriggerWorkflow()+", triggerInitiated=True";
                triggerWorkflow(alarmProfile.getTriggerWorkflow(), alert);
                logMessage += ", triggerWorkflowCompleted=True";
            }
            if(alarmProfile.getTriggerNotification() != -1){
                logMessage += ", notificationProfile_"+alarmProfile.getTriggerNotification();
                // One-element vector holding the notification ID; getProfilesForTemplates returns
                // the enabled profiles for it, and an empty result means nothing is sent.
                Vector<Long> triggerTemplateVec = new Vector<Long>() {
                    {
                        add(new Long(alarmProfile.getTriggerNotification()));
                    }
                };
                Vector<Long> enabledTemplateIDList = new NotificationUtil().getProfilesForTemplates(triggerTemplateVec,alert);
                if (enabledTemplateIDList.isEmpty()) {
                    logMessage += ", TriggerNotificationTemplateID_"+alarmProfile.getTriggerNotification()+"_DisabledProfileNotProcessed";
                }
                else {
                    // Looks up the filter action by the notification ID as a string, then sends
                    // the alert through the shared NotificationHandler.
                    handler.notifyNFAAlert(alarmProfile.getTriggerNotification(), notifFilter.getFilterAction(alarmProfile.getTriggerNotification() + ""), alert);
                    logMessage += ", TriggerNotificationTemplateID_"+alarmProfile.getTriggerNotification()+"_Completed";
                }
            }
        }
        else if(alert.getSeverity() == SeverityInfo.getInstance().getClear()){
            if(alarmProfile.getRearmWorkflow() != -1){
                logMessage += "rearmWorkflowID="+alarmProfile.getRearmWorkflow()+", rearmTriggerInitiated=True";
                triggerWorkflow(alarmProfile.getRearmWorkflow(), alert);
                logMessage += ", rearmWorkflowCompleted=True";
            }
            if(alarmProfile.getRearmNotification() != -1){
                logMessage += ", notificationProfile_"+alarmProfile.getRearmNotification();
                Vector<Long> triggerTemplateVec = new Vector<Long>() {
                    {
                        add(new Long(alarmProfile.getRearmNotification()));
                    }
                };
                Vector<Long> enabledTemplateIDList = new NotificationUtil().getProfilesForTemplates(triggerTemplateVec,alert);
                if (enabledTemplateIDList.isEmpty()) {
                    logMessage += ", RearmNotificationTemplateID_"+alarmProfile.getRearmNotification()+"_DisabledProfileNotProcessed";
                }
                else {
                    handler.notifyNFAAlert(alarmProfile.getRearmNotification(), notifFilter.getFilterAction(alarmProfile.getRearmNotification() + ""), alert);
                    logMessage += ", RearmNotificationTemplateID_"+alarmProfile.getRearmNotification()+"_Completed";
                }
            }
        }
        OpManagerLogger.ALARMPROFILE_OUT.log(Level.INFO, "AlarmProfileActions Trigger : "+logMessage);
    }

    /**
     * Resolves the device MOID from the alert source and fills a TaskInput with the workflow ID,
     * the alert entity and that MOID. It initializes the run book on the calling thread, then
     * hands execute to a new one-thread pool. Because shutdown still lets the task already
     * submitted finish, the consumer loop does not wait for it.
     */
    private void triggerWorkflow(long wfID, Alert alert){

        try {

            long moID = MODBUtil.getInstance().getMoID(alert.getSource());

            ExecutorService executor = Executors.newFixedThreadPool(1);

            TaskInput tInput = new TaskInput(1);

            tInput.rbID = wfID;

            tInput.trigger.instance = alert.getEntity();

            tInput.moID = moID;

            ExecuteRunBook execRB = new ExecuteRunBook(tInput);

            execRB.initialize();

            executor.execute(() -> {
                try 
                {
                    execRB.execute();

                } 
                catch (NoDataFoundException nde) {
                     
                    // Only NoDataFoundException is caught inside the task; it is logged here, on
                    // the pool thread, not in the outer catch.
                    OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfile Action failed",nde);
                } 

            });
            executor.shutdown();
        }
        catch(Exception e){

            // Covers failures before the task is handed off, such as the MOID lookup or
            // initialize, and logs the entity, source and workflow ID.
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Exception occurred while triggering workflow for alarmProfile alarm : entity="+alert.getEntity()+", source="+alert.getSource()+", workflowID="+wfID, e);

        }

    }

    
}
