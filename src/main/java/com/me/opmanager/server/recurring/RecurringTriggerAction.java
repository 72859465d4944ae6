/*
 * Runs one scheduled recurring or delayed notification for an alert entity and returns the
 * RecurringObject with its reschedule flag updated. call hands off to triggerAction, which holds a
 * per-entity lock, reads the alert and decides whether the notification profile still applies. If
 * it does, runAction dispatches the profile's filter action by its concrete type, then writes sent
 * and success logs under a static fair lock. The finally block in triggerAction unlocks the alert,
 * drops one-shot or vanished triggers from the runnable set, and releases the entity lock in that
 * order.
 */
package com.me.opmanager.server.recurring;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.server.NotificationFilter;
import com.adventnet.me.opmanager.server.eventdb.WebhookAction;
import com.adventnet.me.opmanager.server.eventdb.WebhookCITAction;
import com.adventnet.me.opmanager.server.sms.SMSUtility;
import com.adventnet.me.opmanager.server.util.CriteriaUtil;
import com.adventnet.me.opmanager.server.util.LogVariables;
import com.adventnet.me.opmanager.server.util.NotificationHandler;
import com.adventnet.me.opmanager.server.util.NotificationSentLogs;
import com.adventnet.me.opmanager.server.util.PersistLogs;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.eventdb.MailServerMonitor;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.eventdb.SendSMS;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

public class RecurringTriggerAction implements Callable<RecurringObject>{
    private final RecurringObject ro;
    private final AlertAPI alertAPI;
    /**
     * Fair lock shared by every instance, so the log-writing step in runAction runs for one
     * trigger at a time, across all entities and threads.
     */
    private static final ReentrantLock LOCKER = new ReentrantLock(true);
    /**
     * Keyed lock on the entity string, so two triggers for the same alert entity do not check and
     * notify at the same moment.
     */
    private static final RLock<String> RLOCK = new RLock<String>();
    private LogUser notificationLogs = LogMgr.getLogUser("NOTIFLOGS");

    protected RecurringTriggerAction(RecurringObject ro) {
        this.ro = ro; //Recurring object
        alertAPI = (AlertAPI)NmsUtil.getAPI("AlertAPI"); //To handle alert object
    }

    @Override
    public RecurringObject call() {
        return triggerAction();
    }

    private RecurringObject triggerAction(){
        Alert alert = null;
        RLock.LockEntry lockEntry = null;
        
        try{
            // Taken before the alert is read so the checks and the dispatch see a consistent
            // alert; lockEntry stays null if this call throws and is still passed to unLock in
            // finally.
            lockEntry = RLOCK.lock(ro.getEntity());
            alert = alertAPI.getAlert(ro.getEntity()); //to get the alert object from alertdb
            
            // Returning here still runs finally: a missing alert removes the trigger and clears
            // reschedule, while a clear alert with a nonzero interval leaves the reschedule flag
            // as it was.
            if(alert == null || alert.getSeverity()==5) { //If severity is clear, no need to send notification
                return ro;
            }
            
            final List<String> severityList = ro.getSeverityList();
            final String alarmcode = alert.getProperties().getProperty("ALARMCODE");
            final Long profileId = ro.getProfileId();
            
            // Reschedule is set before the notify conditions are tested, so a trigger whose
            // conditions fail this time still recurs; only a device that left the group removes
            // the trigger.
            if(NotificationHandler.getInstance().checkIfDeviceStillBelongsToAssociatedGroup(profileId, alert)) {
            	ro.setReschedule(true);
                // String.matches needs the whole code to equal one of the three alternatives, not
                // just contain it.
                boolean isDeviceDownAlarm = alarmcode.matches("ONE POLL|THREE POLL|DEVICE DOWN");//To check if alarm code is of Device unavailablity
                //Device down alarms are notified only for managed devices whose status poll check allows it
                
                if(( (DeviceCacheHandler.getInstance().getDevice(alert.getSource()).getManaged() && isDeviceDownAlarm && CriteriaUtil.getInstance().checkStatusPollAndNotify(alarmcode,ro.getStatusPoll()) ) //For Device Down condition filter out while checking
                  ||(!isDeviceDownAlarm && severityList.size() >0 && severityList.contains(String.valueOf(alert.getSeverity())) ) ) //If severity matches and it is not a Device Down Condition, trigger action
                  &&(!ro.getAcknowledge() || alert.getProperties().getProperty("who").equals("Unacknowledge")) ) { //If Acknowledge is true ,order recurring notifications only if alert is not acknowledged
                    // Example: not a device-down code, severity 2, severity list ["1","2"],
                    // acknowledge false, so the second branch holds and the action runs; with
                    // acknowledge true it runs only while the alert's "who" property is
                    // "Unacknowledge".
                    runAction(alert, NotificationFilter.getInstance().getFilterAction(String.valueOf(profileId)), profileId); //if device still belong to associated group or event, run action
                }
            }else {
            	RecurringDBUtil.getInstance().removeFromRunnable(ro.getTriggerId());
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        } finally {
            try{
                if(alert!=null){alertAPI.unlock(alert);}
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
        	// Example: interval 0 means a single delayed notification, so the trigger is removed
        	// after this one run whether or not an action was sent.
        	if(alert==null || ro.getTriggerInterval() == 0L) { //If trigger Interval is 0, recurring is considered as a delay and need not be run twice. So we can remove from recurring queue
        		RecurringDBUtil.getInstance().removeFromRunnable(ro.getTriggerId());
        		ro.setReschedule(false); //once completed , remove it from queue
        	}
            // Runs even after an exception, so the entity key is never left locked by this call.
            RLOCK.unLock(lockEntry); //release lock
        }
        return ro;
    }

    /**
     * Any exception from dispatch or logging is caught here, so triggerAction always reaches its
     * finally block normally.
     */
    private void runAction(Alert alert, FilterAction action, long profileId) {
        try {
            String notifType = "Recurring";
            if(ro.getTriggerInterval() == 0L) { //if it is a delay
                notifType = "Delay";
            }
            
            // Tells the action whether this send is "Recurring" or "Delay" and passes both
            // intervals along before it runs.
            action.setTriggerType(notifType,ro.getTriggerInterval(),ro.getDelayInterval());
            notificationLogs.log("Sending " + notifType + " Notification for " + alert.getSource() + ":: profileId ::  " + profileId + " Entity: " + alert.getEntity() +  " triggerID ::" + ro.getTriggerId(), 1);
            
            if(action instanceof SendSMS){
                // The action's gatewayTypeId property must hold an integer; a non-numeric value
                // throws and skips both the send and the logs.
                String gatewayTypeName = SMSUtility.getInstance().getGatewayTypeName(Integer.parseInt(action.getProperties().getProperty("gatewayTypeId")));
                notificationLogs.log("Sending Recurring SMS Notification for " + alert.getSource() + ":: profileId ::   " + profileId + " :: gatewayTypeName ::  "+gatewayTypeName, 4);
                ((SendSMS)action).runAction(alert,gatewayTypeName,String.valueOf(profileId));
            }else if(action instanceof SendEmail && "true".equals(MailServerMonitor.getInstance().getMailServerProperties().getProperty("mailserver.retry.once"))) {
                ((SendEmail)action).setRetryMailConnection(true);
                // Reached only when the mail server setting "mailserver.retry.once" is "true";
                // other email actions fall through to the generic runAction at the end.
                action.runAction(alert);
            }else if(action instanceof WebhookAction) {
            	// Webhook failures are caught here, so the sent and success logs below are still
            	// written.
            	try {
            		WebhookAction webhookAction = (WebhookAction)action;
            		webhookAction.actionTrigger(alert,String.valueOf(profileId));
				}catch(Exception e) {
					e.printStackTrace();
				}
            }else if(action instanceof WebhookCITAction) {
            	try {
            		WebhookCITAction webhookCITAction = (WebhookCITAction)action;
            		webhookCITAction.actionTrigger(alert,String.valueOf(profileId));
				}catch(Exception e) {
					e.printStackTrace();
				}
            }
            else{
                action.runAction(alert);
            }
            try{
                LOCKER.lock();
                // Only delay sends get an in-memory sent-log entry; recurring sends skip it.
                if(notifType.equals("Delay")) {
                	NotificationSentLogs.getInstance().addNotifSentLog(profileId, alert,0,true); //add delay notification sent log in memory
                }

                // A success entry is persisted only when the action did not already log an error.
                if(!action.isErrorLogged){
                    new PersistLogs().addNotificationLog(alert.getSource(), profileId, LogVariables.getInstance().info,
                            NmsUtil.GetString("webclient.admin.qcw.notif.type")+": "+NmsUtil.GetString(action.name)+"-"+NmsUtil.GetString(notifType)+" ," +NmsUtil.GetString("webclient.fault.alarm.severity")+": "+ NmsUtil.GetString("widget.status.success")+" "+ NmsUtil.GetString("webclient.admin.syslogrules.eventmessage") +" "+ alert.getMessage(), alert.getEntity());
                }
            }finally{
                    LOCKER.unlock();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
