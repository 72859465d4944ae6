/*
 * Turns alert events into alarm cycle history rows on a background thread. listenAlert, called by
 * the alert framework, places each received Alert on an unbounded queue. A thread started in the
 * constructor takes alerts one at a time, passes each to AlarmNotesHandler and, when the
 * ALARM_CYCLE_ENABLED parameter is "true", records cycle history. A move to a cleared severity
 * closes this entity's open AlarmCycleHistory rows, and a move away from cleared adds a new open
 * row with ENDTIME -1.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.me.opmanager.server.alert.AlarmNotesHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.fault.util.FaultSettingsHandler;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AlarmCycleObserver implements AlertListener {
     /**
      * Shared by the listener callers and the consumer thread. Being unbounded, put does not wait
      * for space.
      */
     BlockingQueue<Alert> queue = new LinkedBlockingQueue<Alert>();
    private Thread alertThread = null;
    
    /**
     * Each instance starts its own consumer thread, which runs processAlert for as long as the
     * process lives.
     */
    public AlarmCycleObserver() {
        if(alertThread == null){
            Runnable runnableObj = () -> processAlert();
            alertThread = new Thread(runnableObj);
            alertThread.start();
        }
    }
    @Override
    public void listenAlert(AlertActionInformer actionInformer) {
        try {
            Alert alt = null;            
            // In a batch, elements that are not Alert objects are skipped. A single alert may be
            // null, and addAlertToQueue drops it.
            if (actionInformer.isBatchUpdate()) {
                Vector alertVectors = actionInformer.getAlertList();
                Enumeration e = alertVectors.elements();
                while (e.hasMoreElements()) {
                    Object obj = e.nextElement();
                    if(obj instanceof Alert){
                        alt = (Alert) obj;
                        addAlertToQueue(alt);
                    }
                }
            } else {
                addAlertToQueue(actionInformer.getAlert());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            OpManagerLogger.printLog(2, "Exception in AlarmCycleObserver " + ex.getMessage());
        }
    }

    public void addAlertToQueue(Alert alert) {
        try {
            if (alert != null) {
                queue.put(alert);
            }
        } catch (Exception ex) {
            NmsLogMgr.faultErr.fail("AlarmCycleObserver :: Exception occured while adding alert to Queue: ",ex);
        }
    }

    /**
     * take blocks until an alert arrives. Each alert is handled inside its own try, so one failing
     * alert does not stop the loop.
     */
    private void processAlert() {
        while (true) {
            try {
                Alert alert = queue.take();
                AlarmNotesHandler.getInstance().handleAlarmCycle(alert.getProperties());
                // The parameter is read again for every alert rather than once at start-up.
                if("true".equals(NmsUtil.getParameter("ALARM_CYCLE_ENABLED"))){
                    handleAlarmCycleHistory(alert);
                }
            } catch (Exception ex) {
                NmsLogMgr.faultErr.fail("AlarmCycleObserver :: Exception occured while processing alert in Queue: ",ex);
            }
        }
    }

    @Override
    public void update(XMLNode arg0) {
    }
    /**
     * Forecast alarms are never recorded. Only a severity change between a cleared and a
     * non-cleared value writes history.
     */
    private void handleAlarmCycleHistory(Alert alert){
        try{
            if(!("Forecast Alarm".equals(alert.getProperties().get("EVENTTYPE")))) {
                // Syslog, eventlog and trap alarms are recorded only when cycles are enabled for
                // all alerts. An alert without EVENTTYPE is skipped by the null check below.
                if(FaultSettingsHandler.getInstance().isAllAlertsCycleEnabled() || !String.valueOf((String)alert.getProperties().get("EVENTTYPE")).matches("Syslog Alarm Down|Eventlog Alarm|Trap|Syslog Alarm Cleared")) {
                    if(alert.getSeverity() != alert.getPreviousSeverity() && alert.getProperties().get("EVENTTYPE")!=null) {
                        // Severity 5 and the special-purpose severity both count as cleared. For
                        // example, 2 to 5 closes the open cycle, 5 to 2 opens a new one, and 1 to
                        // 2 records nothing.
                        if(alert.getSeverity() == SeverityInfo.getInstance().getSpecialPurposeSeverity() || alert.getSeverity() == 5){
                            updateAlarmCycleHistory(alert);   //Current Severity Cleared
                        }else if(alert.getPreviousSeverity() == SeverityInfo.getInstance().getSpecialPurposeSeverity() || alert.getPreviousSeverity() == 5){                    
                            addAlarmCycleHistory(alert);  //Previous Severity Cleared
                        }                    
                    }
                }
            }            
        }
        catch(Exception ex){
            NmsLogMgr.faultErr.fail("AlarmCycleObserver :: Exception occured in handling AlarmCycle History. ",ex);
        }
    }

    /**
     * Closes every row of this entity whose ENDTIME is still -1 by setting ENDTIME to the alert's
     * modTime. Synchronized on the instance, as is addAlarmCycleHistory, so the two calls do not
     * interleave. A missing or non-numeric modTime throws NumberFormatException, which is caught
     * by handleAlarmCycleHistory.
     */
    synchronized void updateAlarmCycleHistory(Object alt) throws NmsStorageException, UserTransactionException {
        try {    
            Properties altProps = ((Alert)alt).getProperties(); 
            Criteria currentCycleRow = new Criteria(new Column("AlarmCycleHistory", "ENTITY"), (String) altProps.get("entity"), 0).and(new Criteria(new Column("AlarmCycleHistory", "ENDTIME"), -1, 0) );
                UpdateQuery updateQuery = new UpdateQueryImpl("AlarmCycleHistory");
                updateQuery.setCriteria(currentCycleRow);
                updateQuery.setUpdateColumn("ENDTIME", Long.parseLong((String) altProps.get("modTime")));
                DataAccess.update(updateQuery);
                NmsLogMgr.ALERT_AUDITUSER.log("AlarmCycleObserver :: Alarm Cycle updated for ent : "+ (String) altProps.get("entity") + " updated with endTime : "+ (String) altProps.get("modTime"), 4);               
        } catch (DataAccessException daExcep) {
            NmsLogMgr.faultErr.fail("AlarmCycleObserver :: update AlarmCycleHistory Object failed", daExcep);
        }
    }

    /**
     * Inserts one open cycle row, with ENDTIME -1, that a later cleared alert for the same entity
     * closes through updateAlarmCycleHistory.
     */
    synchronized void addAlarmCycleHistory(Object alt) throws NmsStorageException, UserTransactionException {

        try {
            DataObject alertDO = DataAccess.constructDataObject();
            Row alarmCycleObj = new Row("AlarmCycleHistory");
            Properties altProps = ((Alert)alt).getProperties();            
            // The device cache is queried twice. A source that is not cached gives MOID -1.
            long moid = DeviceCacheHandler.getInstance().getDeviceMoID((String) altProps.get("source")) != null ? DeviceCacheHandler.getInstance().getDeviceMoID((String) altProps.get("source")) : -1;
            alarmCycleObj.set("CYCLE_ID", ((Alert)alt).getCycleId());
            alarmCycleObj.set("MOID", moid );
            // No element is tied to the cycle, so ELEMENT_ID is fixed at -1.
            alarmCycleObj.set("ELEMENT_ID", -1);
            alarmCycleObj.set("ENTITY", (String) altProps.get("entity"));
            alarmCycleObj.set("SEVERITY", ((Alert)alt).getSeverity());
            alarmCycleObj.set("STARTTIME", Long.parseLong((String) altProps.get("modTime")));
            alarmCycleObj.set("ENDTIME", -1);
            alarmCycleObj.set("ALARMCODE", (String) altProps.get("ALARMCODE"));
            alarmCycleObj.set("EVENTTYPE", (String) altProps.get("EVENTTYPE"));           
            alertDO.addRow(alarmCycleObj);
            DataAccess.add(alertDO);
            NmsLogMgr.ALERT_AUDITUSER.log("AlarmCycleObserver :: New Alarm Cycle added for ent : "+ (String) altProps.get("entity") + " updated with startTime : "+ (String) altProps.get("modTime"), 4);
        } catch (DataAccessException daExcep) {
            NmsLogMgr.faultErr.fail("AlarmCycleObserver :: Add AlarmCycleHistory Object failed", daExcep);
        }
    }

}
