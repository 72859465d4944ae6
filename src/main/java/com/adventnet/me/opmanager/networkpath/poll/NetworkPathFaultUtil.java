/*
 * Raises and clears network-path alarms from the result of a path trace, and keeps a separate
 * checksum alarm. updateAvailabilityStatus looks up the path's ManagedObject by path name, flips
 * its state when reachability changes, records down time and emits an UP or DOWN event. When the
 * link-threshold setting is on, it then calls notifyLinkThresholdViolation, which checks each
 * traced link against latency and packet-loss thresholds and clears link alarms for links that are
 * no longer violating. The checksum flag is loaded once when the singleton is built, and
 * generateChecksumAlert then keeps it in step with the events it sends.
 */
package com.adventnet.me.opmanager.networkpath.poll;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.networkpath.api.NetworkPathAPIUtil;
import com.adventnet.me.opmanager.networkpath.server.NetworkPathDBUtils;
import com.adventnet.me.opmanager.networkpath.server.NetworkPathDetails;
import com.adventnet.me.opmanager.server.availability.AvailabilityHandler;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ThresholdObject;
import com.adventnet.nms.poll.ThresholdUtil;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.Arrays;
import java.util.Map;

/**
 * Lazily created singleton; the constructor is private, so getInstance is the only way to obtain
 * it.
 */
public class NetworkPathFaultUtil {
	
	/**
	 * Created on the first getInstance call; the method is synchronized so two threads cannot
	 * build two instances and run the checksum lookup twice.
	 */
	private static NetworkPathFaultUtil faultUtil = null;

	/**
	 * Prefix for availability alarm codes and event types ("UP"/"DOWN" are appended) and for the
	 * alarm entity, which is this prefix plus the path's MoID.
	 */
	public static final String AVAILABITIY_ALARM_CODE = "NETWORK_PATH_";
	public static final String CHECKSUM_ALARM_CODE = "NETWORK_PATH_CHECKSUM";
	/**
	 * Static and shared by all callers: true while the checksum alarm is considered raised, so
	 * generateChecksumAlert sends each raise or clear only once.
	 */
	public static boolean checkSumAlertAvailable = false;
	
	public static synchronized NetworkPathFaultUtil getInstance() {
		if (faultUtil == null) {
			faultUtil = new NetworkPathFaultUtil();
		}
		return faultUtil;
	}
	
	/**
	 * Reads the stored checksum alarm before the instance is used, so a raise after a restart is
	 * not duplicated.
	 */
	private NetworkPathFaultUtil() {
		initializeChecksumAlert();
	}
	
	/**
	 * Throws RuntimeException when no ManagedObject matches the path name; a lookup exception is
	 * printed and ends in that same throw.
	 */
	void updateAvailabilityStatus(NetworkPathDetails pathDetails, TraceTCPCMDOutput cmdOutput, long storeTime, PolledData polledData, Map<String, TraceTCPLinkDetails> linkDetailsLst) {
		ManagedObject mo = null;
		
		// First get the ManagedObject corresponding to the network path
		TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		if (topoAPI != null) {
			try {
				mo = topoAPI.getByName(pathDetails.getPathName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (mo == null) {
			throw new RuntimeException("Not able to retrive ManagedObject: " + pathDetails.getPathName());
		}
		
		// Finalize according to the availability state whether the network path is up or down
		int currentSeverity = OpManagerUtil.getInstance().getClearSeverity();
		String alarmCode = null, eventType = null, eventMsg = null;
		boolean destinationReachable = cmdOutput.isDestinationReachable();
		// The code moves state 1 to 2 when the destination becomes unreachable and 2 back to 1
		// when it answers again; any other state/reachability pair leaves alarmCode null, so no
		// availability event is sent and only the link check below runs.
		if (!destinationReachable && mo.getState() == 1) {
			currentSeverity = OpManagerUtil.getInstance().getCriticalSeverity();
			// Perform operations, such as: generate event, update MO status and state, start down state in AvailabilityHandler
			updateMOStateAndStatus(mo.getName(), 2, currentSeverity);
			// Down time is opened here and closed in the branch below by endDownState, keyed by
			// MoID and the poll's storeTime.
			AvailabilityHandler.getInstance().startDownState(mo.getMoID(), storeTime);
			
			alarmCode = AVAILABITIY_ALARM_CODE + "DOWN";
			eventType = AVAILABITIY_ALARM_CODE + "DOWN";
			eventMsg = NmsUtil.GetString("webclient.alarmmessage.networkpath.down");
		} else if (destinationReachable && mo.getState() == 2) {
			// Perform operations, such as: generate event, update MO status and state, end down state in AvailabilityHandler
			currentSeverity = OpManagerUtil.getInstance().getClearSeverity();
			updateMOStateAndStatus(mo.getName(), 1, currentSeverity);
			AvailabilityHandler.getInstance().endDownState(mo.getMoID(), storeTime);
			
			alarmCode = AVAILABITIY_ALARM_CODE + "UP";
			eventType = AVAILABITIY_ALARM_CODE + "UP";
			eventMsg = NmsUtil.GetString("webclient.alarmmessage.networkpath.up");
		}
		// Set only when a transition happened, so a path that stays up or stays down produces no
		// repeated event.
		if (alarmCode != null && eventType != null) {
			String source = pathDetails.getPathName();
			String entity = AVAILABITIY_ALARM_CODE + mo.getMoID();
			String displayName = mo.getDisplayName();
			OpManagerServerUtil.generateEvent(source, currentSeverity, entity, "NetworkPath", eventMsg, alarmCode, displayName, eventType, storeTime);
		}
		// The setting is read on every poll; a missing value or anything other than "true" parses
		// to false and skips link threshold checks.
		boolean islinkthresholdviolation = Boolean.parseBoolean(NetworkPathDBUtils.getInstance().getNetworkPathSettings("IS_LINK_THRESHOLD_VIOLATION_ENABLED"));
		if(islinkthresholdviolation){
			notifyLinkThresholdViolation(pathDetails,polledData,linkDetailsLst,mo.getDisplayName(),storeTime);
		}				
	}
	
	/**
	 * Works on existingLinksAlerts, the path's currently stored link latency and packet-loss DOWN
	 * alerts keyed by entity. Each link handled in the loop removes its entity from that map, so
	 * whatever remains afterwards belongs to alerts that this poll did not touch, and those get a
	 * clear event.
	 */
	void notifyLinkThresholdViolation(NetworkPathDetails pathDetails,PolledData polledData, Map<String, TraceTCPLinkDetails> linkDetailsLst,String displayName,long storeTime){
		Map<Integer, ThresholdObject> latencythresObj = ThresholdUtil.getThresholdObjects(polledData.getId(), "NETWORK_PATH_LINK_LATENCY");
		Map<Integer, ThresholdObject> packetLossthresObj = ThresholdUtil.getThresholdObjects(polledData.getId(), "NETWORK_PATH_LINK_PACKETLOSS");
		
		String alarmCode = "NETWORK_PATH";
		String source = pathDetails.getPathName();
		
		// Entities are built as prefix + source IP + "--" + destination IP, and must match the
		// keys of this map for removal and clearing to work.
		Map<String, Map<String, String>> existingLinksAlerts =NetworkPathAPIUtil.getInstance().getLinksAlerts(source, Arrays.asList("NETWORK_PATH_LINK_LATENCY_DOWN","NETWORK_PATH_LINK_PACKETLOSS_DOWN"));
		String linkLatencyClsMsg = null;
		String linkPacketLossClsMsg = null;
		// Display names are resolved per link so event text shows device names in place of IPs
		// where available.
		for(String linkId : linkDetailsLst.keySet()){
			TraceTCPLinkDetails eachLinkDetails= linkDetailsLst.get(linkId);
			String eventBase = "Network Path Link ";
			
			String srcDisplayName = NetworkPathDBUtils.getInstance().getDisplayName(eachLinkDetails.getSourceIP());
			String destDisplayName = NetworkPathDBUtils.getInstance().getDisplayName(eachLinkDetails.getDestinationIP());
			
			// An empty threshold map means no latency threshold is configured, so latency is not
			// evaluated and existing latency alerts are left in the map.
			if(!latencythresObj.isEmpty()){
				String entity = "NETWORK_PATH_LINK_LATENCY" + eachLinkDetails.getSourceIP()+"--"+eachLinkDetails.getDestinationIP();
				Map tst = NetworkPathAPIUtil.getInstance().computeThresholdAndGetEventMessage(eachLinkDetails.getAvgRTTValue(), latencythresObj);
				// Only the first link's clear message is kept; it is reused for every stale
				// latency clear after the loop.
				if(linkLatencyClsMsg==null){
					linkLatencyClsMsg = (String) tst.get("clsMessage");
				}
				// A rearm result with a stored alert whose Severity is not 5 sends the _UP alarm
				// code at the computed severity and drops the entity from the map.
				if((tst.containsKey("rearm")) && (existingLinksAlerts.get(entity) !=null) && ((Integer.parseInt((existingLinksAlerts.get(entity)).get("Severity").toString())!=5))){
					String eventMsg = eventBase+" Latency "+tst.get("message");
					eventMsg = eventMsg.replace("$MONITOR", srcDisplayName + "--" +destDisplayName);
					eventMsg = eventMsg.replace("$CURRENTVALUE", String.valueOf(eachLinkDetails.getAvgRTTValue()!=null? Math.round(eachLinkDetails.getAvgRTTValue()):null));
					eventMsg = eventMsg.replace("$THRESHOLDVALUE", tst.get("thresholdValue").toString());
					eventMsg = eventMsg.replace("$UNITS", "ms");
					String eventType = "NETWORK_PATH_LATENCY";
					OpManagerServerUtil.generateEvent(source,Integer.parseInt(tst.get("severity").toString()), entity, "NetworkPath", eventMsg, alarmCode+"_LINK_LATENCY_UP", displayName, eventType, storeTime);
					existingLinksAlerts.remove(entity);
				}else if(Integer.parseInt(tst.get("severity").toString())!=5){
					String eventMsg = eventBase+" Latency "+tst.get("message");
					eventMsg = eventMsg.replace("$MONITOR", srcDisplayName + "--" + destDisplayName);
					eventMsg = eventMsg.replace("$CURRENTVALUE", String.valueOf(eachLinkDetails.getAvgRTTValue()!=null? Math.round(eachLinkDetails.getAvgRTTValue()):null));
					eventMsg = eventMsg.replace("$THRESHOLDVALUE", tst.get("thresholdValue").toString());
					eventMsg = eventMsg.replace("$UNITS", "ms");
					String eventType = "NETWORK_PATH_LATENCY";
					OpManagerServerUtil.generateEvent(source,Integer.parseInt(tst.get("severity").toString()), entity, "NetworkPath", eventMsg, alarmCode+"_LINK_LATENCY_DOWN", displayName, eventType, storeTime);
					if(existingLinksAlerts.containsKey(entity)){
						existingLinksAlerts.remove(entity);							
					}
				}else if(existingLinksAlerts.containsKey(entity)){
					existingLinksAlerts.remove(entity);	
				}
			}
			// Same three-way handling as latency, with packet-loss percentage, "%" units and the
			// NETWORK_PATH_LINK_PACKETLOSS entity prefix.
			if(!packetLossthresObj.isEmpty()){
				Map packetDetails = NetworkPathAPIUtil.getInstance().computeThresholdAndGetEventMessage(eachLinkDetails.getPacketLossPercentage(), packetLossthresObj);
				String entityPack = "NETWORK_PATH_LINK_PACKETLOSS"+ eachLinkDetails.getSourceIP()+"--"+eachLinkDetails.getDestinationIP();
				if(linkPacketLossClsMsg==null){
					linkPacketLossClsMsg = (String) packetDetails.get("clsMessage");	
				}
				if((packetDetails.containsKey("rearm")) && (existingLinksAlerts.get(entityPack) !=null) && ((Integer.parseInt((existingLinksAlerts.get(entityPack)).get("Severity").toString())!=5))){
					String eventMsg = eventBase+" Packet Loss "+packetDetails.get("message");
					eventMsg = eventMsg.replace("$MONITOR", srcDisplayName + "--" +destDisplayName);
					eventMsg = eventMsg.replace("$CURRENTVALUE", String.valueOf(Math.round(eachLinkDetails.getPacketLossPercentage())));
					eventMsg = eventMsg.replace("$THRESHOLDVALUE", packetDetails.get("thresholdValue").toString());
					eventMsg = eventMsg.replace("$UNITS", "%");
					String eventType = "NETWORK_PATH_PACKET";
					OpManagerServerUtil.generateEvent(source,Integer.parseInt(packetDetails.get("severity").toString()), entityPack, "NetworkPath", eventMsg, alarmCode+"_LINK_PACKETLOSS_UP", displayName, eventType, storeTime);
					existingLinksAlerts.remove(entityPack);
				}else if(Integer.parseInt(packetDetails.get("severity").toString())!=5){
					String eventMsg = eventBase+" Packet Loss "+packetDetails.get("message");
					eventMsg = eventMsg.replace("$MONITOR", srcDisplayName + "--" + destDisplayName);
					eventMsg = eventMsg.replace("$CURRENTVALUE", String.valueOf(Math.round(eachLinkDetails.getPacketLossPercentage())));
					eventMsg = eventMsg.replace("$THRESHOLDVALUE", packetDetails.get("thresholdValue").toString());
					eventMsg = eventMsg.replace("$UNITS", "%");
					String eventType = "NETWORK_PATH_PACKET";
					OpManagerServerUtil.generateEvent(source,Integer.parseInt(packetDetails.get("severity").toString()), entityPack, "NetworkPath", eventMsg, alarmCode+"_LINK_PACKETLOSS_DOWN", displayName, eventType, storeTime);
					if(existingLinksAlerts.containsKey(entityPack)){
						existingLinksAlerts.remove(entityPack);							
					}
				}else if(existingLinksAlerts.containsKey(entityPack)){							
					existingLinksAlerts.remove(entityPack);	
				}
			}
		}
		
		// Remaining entries are stored alerts for links that were not handled above, for example a
		// link missing from this trace.
		for(Map.Entry<String, Map<String, String>> entry : existingLinksAlerts.entrySet()){
			String alertType=null;
			String srcDevice = null;
			String destinDevice = null;
			if(entry.getKey().startsWith("NETWORK_PATH_LINK_LATENCY")){
				alertType = (entry.getKey()).substring(25);		
				 srcDevice = entry.getKey().substring(25,(entry.getKey()).indexOf("--"));
				 destinDevice = entry.getKey().substring((entry.getKey()).indexOf("--")+2,(entry.getKey()).length());
			}
			else if(entry.getKey().startsWith("NETWORK_PATH_LINK_PACKETLOSS")){
				// 28 is the length of "NETWORK_PATH_LINK_PACKETLOSS", split at "--" the same way.
				alertType = (entry.getKey()).substring(28);
				srcDevice = entry.getKey().substring(28,(entry.getKey()).indexOf("--"));
				destinDevice = entry.getKey().substring((entry.getKey()).indexOf("--")+2,(entry.getKey()).length());
			}else{
				continue;
			}
			// Falls back to the raw IP when the device is not in the cache.
			DeviceCache deviceSrcCache = DeviceCacheHandler.getInstance().getDevice(DiscoveryUtil.getMOName(srcDevice));
			DeviceCache deviceDestinCache = DeviceCacheHandler.getInstance().getDevice(DiscoveryUtil.getMOName(destinDevice));
			String srcDisplayName = deviceSrcCache == null ? srcDevice : deviceSrcCache.getDisplayName();
			String destDisplayName = deviceDestinCache == null ? destinDevice : deviceDestinCache.getDisplayName();
						
			// A stored latency DOWN alert is cleared only while latency thresholds exist;
			// $CURRENTVALUE is set to "0" and the clear severity is used, and continue skips the
			// packet-loss check for this entry.
			if(!latencythresObj.isEmpty() && ((entry.getValue().get("AlarmCode")).equalsIgnoreCase("NETWORK_PATH_LINK_LATENCY_DOWN"))) {
				if(linkLatencyClsMsg == null)
				{
				  linkLatencyClsMsg = NmsUtil.GetString("webclient.alarmmessage.atthreshold.clearalarmmsg");
				}
				String eventMsg = "Network Path Link Latency "+linkLatencyClsMsg;
				eventMsg = eventMsg.replace("$MONITOR", srcDisplayName+"--"+destDisplayName);					
				eventMsg = eventMsg.replace("$CURRENTVALUE","0");
				eventMsg = eventMsg.replace("$UNITS", "ms");
				OpManagerServerUtil.generateEvent(source,OpManagerUtil.getInstance().getClearSeverity(), entry.getKey(), "NetworkPath", eventMsg, alarmCode+"_LINK_LATENCY_UP", displayName, "NETWORK_PATH_LATENCY", storeTime);
				continue;
		    }
			// Clears a stale packet-loss DOWN alert under the same rules, with "%" units.
			if(!packetLossthresObj.isEmpty() && (entry.getValue().get("AlarmCode")).equalsIgnoreCase("NETWORK_PATH_LINK_PACKETLOSS_DOWN")){
				if(linkPacketLossClsMsg == null)
				{
				  linkPacketLossClsMsg = NmsUtil.GetString("webclient.alarmmessage.atthreshold.clearalarmmsg");
				}
				String eventMsg = "Network Path Link Packet Loss "+linkPacketLossClsMsg;
				eventMsg = eventMsg.replace("$MONITOR", srcDisplayName+"--"+destDisplayName);					
				eventMsg = eventMsg.replace("$CURRENTVALUE","0");
				eventMsg = eventMsg.replace("$UNITS", "%");
				OpManagerServerUtil.generateEvent(source,OpManagerUtil.getInstance().getClearSeverity(), entry.getKey(), "NetworkPath", eventMsg, alarmCode+"_LINK_PACKETLOSS_UP", displayName, "NETWORK_PATH_PACKET", storeTime);
			}
		 }
	}
	

	/**
	 * Marks the checksum alarm as raised only when the stored Alert row has the trouble severity;
	 * a missing row or a query failure leaves the flag false.
	 */
	void initializeChecksumAlert() {
		try {
			SelectQuery sqi = new SelectQueryImpl(new Table("Alert"));
			sqi.addSelectColumn(new Column("Alert", "*"));
			Criteria crit = new Criteria(new Column("Alert", "ALARMCODE"), CHECKSUM_ALARM_CODE, QueryConstants.EQUAL);
			sqi.setCriteria(crit);
			DataObject dataObj = DataAccess.get(sqi);
			// Only one row is read, since the criteria match a single alarm code.
			Row row = dataObj.getRow("Alert");
			if(row != null) {
				int severity = Integer.parseInt(row.get("SEVERITY").toString());
				if(severity == OpManagerUtil.getInstance().getTroubleSeverity()) {
					checkSumAlertAvailable = true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * true sends a clear, false a raise at trouble severity; both use the fixed "localhost" source
	 * and the entity "localhost_OpManager".
	 */
	void generateChecksumAlert(boolean isClearEvent) {
		// Skips a raise while already raised and a clear while nothing is raised, so repeated
		// calls with the same argument send one event.
		if((checkSumAlertAvailable && !isClearEvent) || (!checkSumAlertAvailable && isClearEvent)) {
			return;
		}
		String source = "localhost";
		String entity = source + "_" + "OpManager";
		String eventMsg = NmsUtil.GetString("webclient.alarmmessage.networkpath.checkSum.down");
		int severity = OpManagerUtil.getInstance().getTroubleSeverity();
		
		// The flag is updated before the event is sent, so a failing generateEvent still leaves
		// the flag changed.
		if(isClearEvent) {
			severity = OpManagerUtil.getInstance().getClearSeverity();
			eventMsg = NmsUtil.GetString("webclient.alarmmessage.networkpath.checkSum.up");
			checkSumAlertAvailable = false;
		} else {
			checkSumAlertAvailable = true;
		}
		OpManagerServerUtil.generateEvent(source, severity, entity, "NetworkPath", eventMsg, CHECKSUM_ALARM_CODE, source, CHECKSUM_ALARM_CODE);
	}
	
	/**
	 * Checks the object out under the topology lock, writes status and state, and saves it; errors
	 * are printed, not thrown, so the caller continues with availability and event handling.
	 */
	private void updateMOStateAndStatus(String moName, int state, int currentSeverity) {
		ManagedObject mo = null;
		try {
			TopoAPI tApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			// The lock timeout comes from the topology database; checkOut holds the object until
			// the unlock in finally.
			mo = tApi.checkOut(moName, DBServer.topodb.getLockTimeout());
			// The status is set to the new severity, so a clear replaces an earlier critical status.
			mo.setStatus(currentSeverity);
			mo.setState(state);
			tApi.updateObject(mo, false, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Unlock runs in finally so a failed update does not leave the object checked out for
			// later polls.
			try {
				DBServer.topodb.unlock(mo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}

}
