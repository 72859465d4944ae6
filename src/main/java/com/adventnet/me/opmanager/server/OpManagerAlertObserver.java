/*
 * Receives alert updates from the fault manager and passes each alert on to downstream queues and
 * handlers. The constructor starts four worker threads that listenAlert later hands alerts to, and
 * stores the shared fault manager that performAction needs. For a batch update, each element gets
 * its own routing. Alerts go to the PNSManager and live-alert queues and then to the first handler
 * whose alarm-code prefix or entity suffix matches. InputEvent elements, on a server whose role is
 * 1, are instead applied to the stored alert by performAction, which checks it out, changes it and
 * unlocks it. A single, non-batch update only drives the manual-clear notification, record
 * queueing, web-alarm deletion and recurring-job removal.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.la.util.nf.FwaAlertUtil;
import com.adventnet.me.opmanager.server.alert.AlertRecord;
import com.adventnet.me.opmanager.server.bgp.BgpServer;
import com.adventnet.me.opmanager.server.rba.RunBookUtil;
import com.adventnet.me.opmanager.server.sm.SMEventNotifier;
import com.adventnet.me.opmanager.server.util.NotificationHandler;
import com.adventnet.me.opmanager.server.util.NotificationUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDUtil;
import com.adventnet.ncm.api.NCMAlertListener;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileActionThread;
import com.calvodex.server.pns.PNSManager;
import com.me.opmanager.server.recurring.RecurringDBUtil;

import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class OpManagerAlertObserver implements AlertListener {

    /**
     * Static, so every instance shares it, and each constructor call sets it again; performAction
     * reads it, so it must be set before any InputEvent arrives.
     */
    private static FaultMgr fmgr = null;
    
    /**
     * Worker threads started once in the constructor; listenAlert only passes alerts and profile
     * lists to them through their send or notify methods.
     */
    NotificationThread thread = null;
    NotificationNFAThread nfaThread = null;
    NotificationFWAThread fwaThread = null;
    AlarmProfileActionThread alarmProfileTriggerThread = null;

   
    public OpManagerAlertObserver() {
    	fmgr = EventMgr.getFaultMgr();
    	thread = new NotificationThread();
        thread.start();

        nfaThread = new NotificationNFAThread();
        nfaThread.start();
        
        fwaThread = new NotificationFWAThread();
        fwaThread.start();
        
        alarmProfileTriggerThread = new AlarmProfileActionThread();
        alarmProfileTriggerThread.start();
       
    }
    

    /**
     * The XML update callback does nothing; all alert work happens in listenAlert.
     */
    public void update(XMLNode temp) {
    }
    
    /**
     * Routes every alert carried by the informer: batch updates go element by element through the
     * prefix checks below, single updates take the shorter path at the end.
     */
    public void listenAlert(AlertActionInformer actionInformer) {
        
        String ac=null;
        
        Alert alert=null;
        Alert clonedAlert = null;

        // A batch carries a Vector of mixed InputEvent and Alert objects; a single update carries
        // one alert from getAlert.
        if (actionInformer.isBatchUpdate()){
        	Vector temp = actionInformer.getAlertList();
        	Enumeration e = temp.elements();
        	while (e.hasMoreElements()) {
        		Object obj = e.nextElement();
        		if (obj instanceof InputEvent && NmsUtil.getServerRole() == 1){
        			performAction((InputEvent)obj);
        		} else {
        			alert = (Alert) obj;
				//clone the alert property
				clonedAlert = (Alert)alert.clone();
                                // A missing ALARMCODE becomes the empty string so that the
                                // startsWith and equals checks below never see null; an empty code
                                // falls through to the general notification path.
                                ac = (String)alert.getProperties().get("ALARMCODE");
                                if(ac == null){
                                    ac="";
                                }
				// Every alert reaches both queues before any routing, whatever its code or entity.
				PNSManager.getInstance().addAlertToQueue(alert.getProperties());
                                RealtimeAlertNofitication.getInstance().addLiveAlertToQueue(alert.getProperties());
                                // Only the first matching branch runs, so order decides the
                                // handler: code "SM_X" on entity "r1_bgp" goes to the SM notifier,
                                // never to the BGP queue.
                                if(ac.startsWith("SM_")|| ac.startsWith("FOS_SM_")){
                                    SMEventNotifier.getInstance().notify(alert); 
                                }else if(ac.startsWith("PollFailure")){
                                	FailedPDUtil.getInstance().notify(alert);
                                }else if(alert.getEntity().endsWith("_bgp")){
                                BgpServer.getInstance().addBgpTrapToQueue(alert.getProperties());
                                }else if(ac.startsWith("AlarmProfile")){
                                // The thread gets the clone taken above rather than the alert
                                // object that the other queues received.
                                alarmProfileTriggerThread.notifyAlertProps(clonedAlert);
                                }else
                                {
                                    //check if the alarm is from NFA
                                    if(NetFlowExtendedUtil.getInstance().isAlarmFromNFA(ac)){
                                    // NFA alarms: template IDs are taken from the alert's
                                    // properties and narrowed by NotificationUtil to the enabled
                                    // ones, and only that list is queued on the NFA thread.
                                    List<Long> alltemplateIDList=NetFlowExtendedUtil.getInstance().getTemplateIDsForNFAAlarm(alert.getProperties());
                                    NotificationUtil notiUtil = new NotificationUtil();
                                    Vector<Long> enabledTemplateIDList =notiUtil.getProfilesForTemplates(alltemplateIDList,alert);
                                    OpManagerLogger.printLog(1,"Notification for device "+alert.getSource() +" alarmcode ::"+ac+" enabledTemplateIDList::"+enabledTemplateIDList);
                                    nfaThread.sendNotification(enabledTemplateIDList,alert);       
                                    } else if(ac.startsWith("FWA_")){
                                        //send for FWA
                                        List<Long> alltemplateIDList=FwaAlertUtil.getInstance().getTemplateIDsForFWAAlarm(alert.getProperties());
                                        NotificationUtil notiUtil = new NotificationUtil();
                                        Vector<Long> enabledTemplateIDList =notiUtil.getProfilesForTemplates(alltemplateIDList,alert);
                                        OpManagerLogger.printLog(1,"Notification for device "+alert.getSource() +" alarmcode ::"+ac+" enabledTemplateIDList::"+enabledTemplateIDList);
                                        fwaThread.sendNotification(enabledTemplateIDList,alert);
                                    }
                                    else{
									// NCM_BACKUP alerts are also passed to the NCM queue, but
									// there is no continue, so they still go through the general
									// notification steps below.
									if (ac.equals("NCM_BACKUP")) {						
										NCMAlertListener.getInstance().addAlertToNCMQueue(alert);
				
									}
				
									// Records are queued only when the parameter is exactly
									// "true"; a missing parameter or any other value skips this.
									if ("true".equals(NmsUtil.getParameter("IGNORE_ADVREP_LIMIT"))) {
										AlertRecord.getInstance().addAlertTOQueue(alert.getProperties());
									}
				
									// continue goes straight to the next batch element, so a
									// GROUP_ alert also skips web-alarm deletion and recurring-job
									// removal.
									if (ac.startsWith("GROUP_")) {
										continue;
										//skip group notification
									} else {
					
										String source = alert.getSource();
				
										Vector profileVec = NotificationHandler.getInstance().getAssociatedProfile(alert);
										// Workflow profiles tied to the alert's source are
										// appended to the notification profiles, so one list
										// covers both.
										profileVec.addAll(RunBookUtil.getInstance().getAssociatedWfProfiles(source));
				
										// An alert with no profiles of either kind also goes to
										// the next element, again before the deletion and
										// recurring-removal steps.
										if (profileVec == null || profileVec.size() == 0) {
											continue;
										}
                                        
										OpManagerLogger.printLog(1, "Notification for device "+source +" alarmcode ::"+ac);
                                    
                                        
                                        // The alarm code is expanded by getUpdatedAC first, so an
                                        // event-log code with several rule IDs reaches the thread
                                        // as a comma-separated list.
                                        thread.sendNotification(profileVec, getUpdatedAC(ac), alert);
                                        
                                        boolean delete = false;
                                        if(actionInformer.getOperation() == 38){    
                                            deleteWebAlarms(alert);
                                            delete = true;
                                        }
                                        // The recurring job for the entity is removed when
                                        // operation 38 deleted it, when its severity equals the
                                        // clear severity, or on operation 37.
                                        if(delete || (alert.getSeverity() == OpManagerUtil.getInstance().getClearSeverity()) || (actionInformer.getOperation() == 37))
                                        {
                                        	RecurringDBUtil.getInstance().removeFromRunnable(alert.getEntity());
                                        }
                                    }
                                }
                                } 
			}                       
		}
        } else {
            // Single update: no prefix routing and no queueing to PNSManager or the live-alert
            // queue.
            alert = actionInformer.getAlert();
            boolean delete = false;
	    // Notification on operation 37 happens only when the notifyManualClearAlarms system
	    // property parses as true; it defaults to "false".
	    if((actionInformer.getOperation() == 37)&& (Boolean.parseBoolean(System.getProperty("notifyManualClearAlarms", "false"))) ){				
		String source = alert.getSource();
		Vector profileVec=NotificationHandler.getInstance().getAssociatedProfile(alert);
		profileVec.addAll(RunBookUtil.getInstance().getAssociatedWfProfiles(source));								
		Properties alarmCode = alert.getProperties();
		ac = (String)alarmCode.get("ALARMCODE");
		if(ac == null){
			ac="";
		}
		if(profileVec!= null && profileVec.size()>0){
                    OpManagerLogger.printLog(1, "Notification (Manual Clear) for entity " + alert.getEntity() + " alarmcode ::" + ac);
                	thread.sendNotification(profileVec, getUpdatedAC(ac), alert);	
                	}
                 // AlarmProfile alerts go to the trigger thread as a clone marked with the
                 // isManualClear user property, so the original alert is not changed.
                 if(ac.startsWith("AlarmProfile")){
                    Alert dupAlert=(Alert) alert.clone();
                    dupAlert.setUserProperty("isManualClear", "true");
                    alarmProfileTriggerThread.notifyAlertProps(dupAlert);
                }
	    }
           if ("true".equals(NmsUtil.getParameter("IGNORE_ADVREP_LIMIT"))) {
                AlertRecord.getInstance().addAlertTOQueue(alert.getProperties());
            } 
                              
            if(actionInformer.getOperation() == 38){    
                deleteWebAlarms(alert);
                delete = true;
            }
            
            // Unlike the batch path, severity plays no part here: only operations 38 and 37 remove
            // the recurring job.
            if(delete || (actionInformer.getOperation() == 37))
            {
            	RecurringDBUtil.getInstance().removeFromRunnable(alert.getEntity());
            }
        }
    }
    
    /**
     * Removes the WebAlarms rows whose ENTITY column matches the alert's entity; failures are
     * logged with the alarm code and not rethrown, so listenAlert carries on.
     */
    private void deleteWebAlarms(Alert alt)
    {
        try {
            DataAccess.delete(new Criteria(new Column("WebAlarms", "ENTITY"), alt.getEntity(), 0));
        } catch(Exception e) {
            OpManagerLogger.printErr(1, "WebAlarmNotification delete failed for entity " + alt.getEntity() + " alarmcode ::" + alt.getProperties().get("ALARMCODE"),e);
        }
    } 
    
    /**
     * This method takes the InputEvent and performs the corresponding action
     * based on the event received.
     */
    private void performAction(InputEvent temp){
    	// Declared outside the try so the catch blocks below can name the alert's entity in their
    	// log messages.
    	Alert alt = null;
    	try {
    		Properties prop = temp.getProperties();				
        	String entity = prop.getProperty("entity");        
    		boolean found = true;
    		try {
    			// The entity comes from the event's "entity" property; if checkout throws or finds
    			// nothing, the method returns without changes.
    			alt = fmgr.alertapi.checkOutIfAvailable(entity);
    		} catch (Exception ee) {
    			found = false;
    			if (alt != null) {
    				fmgr.alertapi.unlock(alt);
        		}
            }
    		
    		if (found == false || alt == null) {
    			return;
    		}
    		
    		try {
                // A missing or non-numeric operation throws here, is logged, and the finally still
                // unlocks the alert.
                final int Operation = Integer.parseInt(prop.getProperty("operation"));
                switch (Operation) {
	        		case 37:{
                                    Properties alertProps = alt.getProperties();
                                    String alarmCode = prop.getProperty("ALARMCODE");
                                    alertProps.setProperty("ALARMCODE" ,alarmCode);
                                    alt.setProperties(alertProps);
                                    // The alarm code from the event is written into the alert's
                                    // properties before clearing, and the event's modTime, parsed
                                    // as a long, is passed as the clear time.
                                    fmgr.alertapi.clearAlert(alt,true,Long.parseLong(prop.getProperty("modTime")));
                                    break;
	        		} 
	        		case 38: {
	        			fmgr.alertapi.deleteAlert(alt, true);
	        			break;
	        		} 
	        		case 39: { 
	        			// The "who" field is taken from the event and saved through updateAlert
	        			// with the caller name "rmiuser".
	        			alt.setWho(prop.getProperty("who"));
	        			fmgr.updateAlert(alt, "rmiuser", true, false);
	        			break;
	        		}
	        		case 40: {
	        			alt.setWho("Unacknowledge");
	        			fmgr.updateAlert(alt, "rmiuser", true, false);
	        		}
                }
    		} catch (Exception ee) {
    			NmsLogMgr.faultErr.fail("AlertObserver -> Error occurred for " + alt.getEntity(), ee);
            } finally {
                try {
                	// Runs after every case and after any failure, so a checked-out alert is
                	// always released; unlock errors are only logged.
                	fmgr.alertapi.unlock(alt);
                } catch (Exception ee) {
                    NmsLogMgr.faultErr.fail("AlertObserver -> Error occurred while unlocking the " + alt.getEntity(), ee);
                }
    		}
    	} catch (Exception ee) {
    		NmsLogMgr.faultErr.fail("AlertObserver -> Error occurred while performing the " + alt.getEntity(), ee);
    	}
    }

    /**
     * Splits on '_' after the 20-character prefix, and StringTokenizer skips empty tokens:
     * "EVENTLOG-ALARM-DOWN_A__B" becomes "EVENTLOG-ALARM-DOWN_A,EVENTLOG-ALARM-DOWN_B". A bare
     * prefix is returned as it is, and codes without the prefix come back unchanged.
     */
    private String getUpdatedAC(String ac) {
        // turns EVENTLOG-ALARM-DOWN_ID1_ID2_ID3 into
        // EVENTLOG-ALARM-DOWN_ID1,EVENTLOG-ALARM-DOWN_ID2,EVENTLOG-ALARM-DOWN_ID3
        if (ac.startsWith("EVENTLOG-ALARM-DOWN_")) {
            StringTokenizer ruleTokens = new StringTokenizer(ac.substring(20), "_");
            StringBuffer evtLogAc = new StringBuffer("EVENTLOG-ALARM-DOWN_");
            if (ruleTokens.hasMoreElements()) {
                evtLogAc.append(ruleTokens.nextToken());
            }
            while (ruleTokens.hasMoreElements()) {
                evtLogAc.append(",").append("EVENTLOG-ALARM-DOWN_").append(ruleTokens.nextToken());
            }
            return evtLogAc.toString();
        }
        return ac;
    }
    
    /**
     * Adds a user-props row only when no row has PROPNAME equal to the entity, so repeated calls
     * for one entity add it once. The row's fields are set by position: 1 source, 2 pollID, 3
     * entity, 4 probeID. Database failures are logged and not thrown.
     */
    public void addAlertUserPropsObject(String entity,String source,String pollID,String probeID){
        try{
            DataObject isAlertPropExists = DataAccess.get("alertuserprops",new Criteria(new Column("alertuserprops","PROPNAME"),entity,0));
            if(isAlertPropExists.isEmpty()){
                DataObject alertUserProps = DataAccess.constructDataObject();
                Row alertUserPropsRow = new Row("ALERTUSERPROPS");             
                alertUserPropsRow.set(1, source);
                alertUserPropsRow.set(2, pollID);
                alertUserPropsRow.set(3, entity);
                alertUserPropsRow.set(4, probeID);                         
                alertUserProps.addRow(alertUserPropsRow);
                DataAccess.add(alertUserProps);
        }        
        } 
        catch(DataAccessException excep){
                NmsLogMgr.faultErr.fail("AlertDataSourceProvider :: Adding data to AlertUserProps failed. ", excep);
        }
    }
}
