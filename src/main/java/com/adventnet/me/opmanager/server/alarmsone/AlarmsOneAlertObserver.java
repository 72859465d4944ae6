/*
 * Receives alert events and, when the AlarmsOne integration is enabled, puts the affected alert on
 * a shared bounded queue. It also starts a single AOneThread the first time an alert is queued.
 */
package com.adventnet.me.opmanager.server.alarmsone;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.util.XMLNode;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AlarmsOneAlertObserver implements AlertListener{
	private static AOneThread aoThread = null;
	public static BlockingQueue<Alert> queue = new ArrayBlockingQueue<>(1000);
	public void listenAlert(AlertActionInformer actionInformer) throws RemoteException {
        try {
            // AlarmsOneUtil is asked about the flag only while the flag is false, and the constant
            // is read again afterwards to decide whether to go on.
            if (!AlarmsOneConstants.isAOIntegEnabled) {
        		AlarmsOneUtil.isAOIntegEnabled();
            }
            if (!AlarmsOneConstants.isAOIntegEnabled) {
            	return;
            }

            // Any other operation code leaves the queue untouched.
            int oprnType = actionInformer.getOperation();
            Alert alertVar = null;
            // Operations 37 and 41 carry a single alert, 43 carries an alert list
            if(oprnType == 37 || oprnType == 41){
            	Alert alt = actionInformer.getAlert();
				alertVar = alt;
            }else if(oprnType == 43){
				Vector alertVectors = actionInformer.getAlertList();
				Enumeration e = alertVectors.elements();
				// Only the first alert in the list is queued.
				Object obj = e.nextElement();
				Alert alertNMS = (Alert)obj;
				alertVar = alertNMS;
        	}
            if(oprnType == 37 || oprnType == 41 || oprnType == 43){
            	// put blocks while the queue holds 1000 alerts, so the listener waits until space
            	// frees up.
            	queue.put(alertVar);
            	if(aoThread == null){
					aoThread = new AOneThread();
					(new Thread(aoThread)).start();
            	}
            }
        }catch(Exception e){
        	e.printStackTrace();
        	OpManagerLogger.printLog(2,"Exception in AlarmsOneAlertObserver "+e.getMessage());
        	}
	}
	public void update(XMLNode xmlNode) throws RemoteException {
	}
}
