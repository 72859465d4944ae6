package com.adventnet.me.opmanager.switchstack;

import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpNode;

import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class SwitchStackPollHandler {
	private static ThreadPoolExecutor pollExecutor = null;
	private static volatile SwitchStackPollHandler handler = null;
	private static ConcurrentHashMap<Long, Long> stackDevToPoll = new ConcurrentHashMap<Long,Long>();
	
	private SwitchStackPollHandler() {
		Properties threads = OpmCommonUtil.getInstance().readTheConfFile();
		int pollThreadCount = 2;
		try {
			if(threads.containsKey("switchstack_poll")) {
			    // The cast throws if the property holds a String, which the catch turns into the
			    // default of two threads.
			    pollThreadCount = (Integer) threads.get("switchstack_poll");
			}
		}
		catch(Exception ex) {
			OpManagerLogger.printLog(1, "SwitchStackPoll Error while getting thread count value. Default value 2 is set.");
			pollThreadCount = 2;
		}
		
		pollExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(pollThreadCount);
	}
	
	public static SwitchStackPollHandler getInstance() {
		if (handler == null) {
			synchronized (SwitchStackPollHandler.class) {
				// Re-checks under the lock so two racing callers cannot both build a handler; the
				// field is volatile, so a caller that sees it set also sees the executor it built.
				handler = (handler == null) ? new SwitchStackPollHandler(): handler;
			}
		}
		return handler;
	}

	/**
	 * Schedule the switch stack data collection for the device
	 * @param mObj -- Device MO object
	 */
	public void collectData(ManagedObject mObj, boolean isDiscovery) {
		if(!mObj.getManaged()) {
			// Skip pollers for un-managed devices
			return;
		}
		
		Long moID = mObj.getMoID();
		String sysOID = ((SnmpNode)mObj).getSysOID();
		String devType = mObj.getType();
		
		if(devType == null || devType.equalsIgnoreCase("unknown")) {
			OpManagerLogger.printLog(4, "SwitchStackPoll:: Skip Switch Stack Check as Device type is Unknown for "+moID+"-"+mObj.getName()+ " sysOID="+sysOID);
			return;
		}
		
		String[] sysOIDInfo = SwitchStackUtil.getInstance().getSysOIDInfo(sysOID);
		if(sysOIDInfo == null) {
			return;
		}
		
		// Drops the poll instead of queueing when the unbounded executor backlog reaches 10000
		// tasks, keeping memory bounded.
		if(pollExecutor.getQueue().size() >= 10000) {
			OpManagerLogger.printLog(1, "SwitchStackPoll:: Stack Poll pending task exceeds 10000 limit so skipping stack poll for "+mObj.getMoID()+"-"+mObj.getName()+ " sysoid="+sysOID);
			return;
		}

		// Only one poll per device may be outstanding; the entry stays until removePoll clears it,
		// so a collector that never calls removePoll blocks all later polls for that MO.
		if(stackDevToPoll.putIfAbsent(moID, System.currentTimeMillis()) != null) {
			OpManagerLogger.printLog(1, "SwitchStackPoll:: Poll still pending for "+moID+"-"+mObj.getName());
			return;
		}
		
		// The pending entry was recorded atomically by putIfAbsent above, so only one call
		// per MO reaches this submit.
		pollExecutor.submit(new SwitchStackDataCollector(mObj, isDiscovery, sysOIDInfo));
		OpManagerLogger.printLog(4, "SwitchStackPoll:: SwitchStack Poll Scheduled for: "+moID+"-"+mObj.getName());
	}
	
	/**
	 * Shut down the poll handler
	 */
	public void shutDown() {
		// After shutdown the executor rejects new tasks, so collectData must not be called again
		// on this instance.
		stackDevToPoll.clear();
		pollExecutor.shutdown();
	}
	
	/**
	 * Remove the poll entry for the given MO
	 * @param moid -- Device MO ID
	 * @param moName -- Managed Object Name
	 */
	public void removePoll(Long moid, String moName) {
		try {
		    if(moid == null) { // No need to remove when the moid is null
		        return;
		    }
			// Returns null when the MO had no pending entry, in which case nothing is logged.
			if(stackDevToPoll.remove(moid) != null) {
			    OpManagerLogger.printLog(4, "SwitchStackPoll:: Poll Entry cleared for "+moid+"-"+moName);
			}
		}
		catch(Exception ex) {
		    OpManagerLogger.printErr(1, "SwitchStackPoll:: Error while removing poll entry for "+moid+"-"+moName, ex);
		}
	}
}
