/*
 * Turns the result of a REST API availability check for one device into a new device status, an
 * alarm event, and stored response-time and packet-loss samples. processData is the entry point.
 * It first calls updateDeviceStatus, which runs the debounce logic on the device object, writes
 * any change in status, debounce count or state back to the topology store, and returns a severity
 * code and response time as Properties. processData then maps that code to alarm text and codes,
 * raises the event unless the device is suppressed, and writes the samples through StoreData. The
 * debounce checker, device poller and severity values are created once per instance and shared by
 * every call.
 */
package com.calvodex.opmanager.server.restapi.fw;

import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.me.opmanager.server.statuspoll.DebounceCheck;
import com.adventnet.me.opmanager.server.statuspoll.DevicePoller;
import com.adventnet.me.opmanager.server.statuspoll.DevicePollingConfigurations;
import com.adventnet.me.opmanager.server.util.AvailabilityUtil;
import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.DefaultLogger;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.PollingInfo;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.topo.CoreTopoUtil;
import com.me.opmanager.server.topo.DeviceTopoUtil;
import com.me.opmanager.server.topo.UpdateTopoTable;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;

public class AvailStatusUpdater {

	/**
	 * Topology API handle; the constructor does not return until this is non-null.
	 */
	private TopoAPI tApi;
	private final String deviceUpMsgWithDownTime		= NmsUtil.GetString("webclient.fault.alarms.deviceupmsg.withdowntime");
	private DebounceCheck dchk 							= null;
	/**
	 * Severity values are read once, when the instance is built, and every later comparison uses
	 * these copies.
	 */
	private int clearSeverity 							= SeverityInfo.getInstance().getClear();
	private int criticalSeverity 						= SeverityInfo.getInstance().getValue("Critical");
	private final String deviceUpMsg 					= NmsUtil.GetString("webclient.fault.alarms.deviceupmsg");
	private DevicePoller devPoll						= null;
	
	/**
	 * Asks NmsUtil for the TopoAPI every 100 ms until it is registered, so construction blocks for
	 * as long as it is absent; any exception from the sleep is ignored.
	 */
	public AvailStatusUpdater() {
		while(tApi == null){
			tApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
			
			try {
				Thread.sleep(100);
			}
			catch(Exception e){
				
			}
		}
		
		dchk = new DebounceCheck();
		devPoll = new DevicePoller();
	}
	
	public void processData(Properties respProp , PolledData pd ,OpManagerObject opmObject) {
		
		try {
			CollectedInfo info = null;
			MultiplePolledData mpd = null;
			PollingInfo pInfo	=	null;
			
			// Polling info is attached only when statistics are enabled for the polled data, and
			// its policy name gets a -RESTAPI suffix.
			if(pInfo == null && pd.isStatsEnabled()) { //pInfo is populated in order to get saved in sentry db.
				
				pInfo = new PollingInfo(pd.getScheduleTime(),pd.getProtocol(),pd.getAgent(),pd.getPolicyName()+"-RESTAPI",pd.getPeriod());
				pInfo.setThreadProcessID(pd.getThreadProcessID());
				pInfo.setMinID(pd.getId());
			}
			
			// Must run before the event logic: it changes opmObject's state and debounce count,
			// and it yields the severity code parsed below.
			Properties p = updateDeviceStatus(respProp, opmObject);
						
			info = new CollectedInfo();
			info.setAgent(pd.getAgent());
			info.setTime(System.currentTimeMillis());
			mpd = new MultiplePolledData();
			//update the respective common properties to MULTIPLEPOLLEDDATA
			mpd.setId(pd.getId());
			mpd.setProperties(pd.getProperties());
			if(pInfo!= null) {
				info.addPollingInfo(pInfo);
			}
			
			OpManagerObject empObj 	= 	opmObject; //to get the device properties
			String displayName = empObj.getDisplayName();
			// These values are read after updateDeviceStatus has run, so they hold what it left on
			// the object rather than the state before this check.
			int prevSeverity = empObj.getStatus();
			int prevDebCount = empObj.getDebounceCount();
			int prevState = empObj.getState();
			
			int currentSeverity = 0;
			long lastRun = System.currentTimeMillis();
			int responseTime = 1;

			DevicePollingConfigurations devicePoll = OpManagerDataCollector.getInstance().pollConfigMap.get(empObj.getName());
			
			// Throws NumberFormatException when the returned Properties have no severity, as when
			// updateDeviceStatus fails and hands back its input; the outer catch then skips both
			// the event and the stored sample.
			currentSeverity = Integer.parseInt(p.getProperty("severity"));
			
			// Stays 1 when no responseTime is returned; a value of -1 (unreachable device, or
			// reachable without a time) keeps the sample from being stored further down.
			if(p.getProperty("responseTime") != null) {
				responseTime = Integer.parseInt(p.getProperty("responseTime"));
			}
			
			// Any code of 0 or more reaches the event step; a code with no case below leaves
			// errorMsg null and both codes empty.
			if(currentSeverity >= 0) {
				String source = empObj.getName();
				// The same source_Poll entity is the key used to look up the open alert in the
				// recovery case.
				String entity = source + "_Poll";
				String category = empObj.getCategory();
				String errorMsg = null;
				String alarmCode = "";
				String eventType = "";
				
				switch(currentSeverity) {
			
				case 1: //Critical poll fail
					
					// Each failure message has its $n placeholder filled with the configured poll
					// count for that level.
					errorMsg = DevicePollingConfigurations.criticalMsg.replace("$n", String.valueOf(DevicePollingConfigurations.criticalPollCount));	
					alarmCode = "DEVICE DOWN";
					eventType = "Device Down";
					// Critical and trouble failures add the device to the down list only when its
					// state is not 2, while an attention failure adds it every time.
					if(prevState != 2) {
                        DownDevices.getInstance().addDown(source);
					}
					break;
				
				case 2 : //Trouble pollFail
					
					errorMsg = DevicePollingConfigurations.troubleMsg.replace("$n", String.valueOf(DevicePollingConfigurations.troublePollCount));
					alarmCode = "THREE POLL";
					eventType = "THREE POLL";
					if(prevState != 2) {
                        DownDevices.getInstance().addDown(source);
					}
					break;
				
				
				case 3: //attention poll Fail
					
					errorMsg = DevicePollingConfigurations.attentionMsg.replace("$n", String.valueOf(DevicePollingConfigurations.attentionPollCount));
					alarmCode = "ONE POLL" ;
					eventType = "ONE POLL";
					DownDevices.getInstance().addDown(source);
					break;
					
				case 5: //device up, clear the earlier poll alarm
					
					// The down duration is fetched by MO id before the message is chosen, and it
					// is used only when down time in alarm messages is switched on.
					String currDownDuration = AvailabilityUtil.getInstance().popCurrDownDuration(empObj.getMoID());
					
					if(( DiscoveryUtil.getInstance().downTimeInAlarmMessage ) && (currDownDuration!=null)){
						
					String arguments[] = { currDownDuration };
					errorMsg = MessageFormat.format(deviceUpMsgWithDownTime, arguments);
					}
					else{
						errorMsg = deviceUpMsg;
					}
					
					DownDevices.getInstance().removeDown( source );
                    Properties alertProps = new Properties();
                    try {
                        // The clear code follows the alarm code of the currently open _Poll alert;
                        // a lookup exception leaves the empty Properties made above, so no clear
                        // code is set.
                        alertProps = EventMgr.getFaultMgr().getPropertiesOfAlert( empObj.getName()+"_Poll");
                    } catch (Exception ex) {
                       ex.printStackTrace();
                    }
                    if(alertProps!=null)
                    	{
                    		// If the open alert has no ALARMCODE property, or any other code,
                    		// alarmCode is left empty.
                    		if ("ONE POLL".equals(alertProps.getProperty("ALARMCODE"))) {
                    			alarmCode = "ONE-POLL-CLEAR";
                    			eventType = "ONE-POLL-CLEAR";
                    		}
                    		else if("THREE POLL".equals(alertProps.getProperty("ALARMCODE"))) {
                    			alarmCode = "THREE-POLL-CLEAR";
                    			eventType = "THREE-POLL-CLEAR";
                    		}
                    		else if("DEVICE DOWN".equals(alertProps.getProperty("ALARMCODE")))
                    			{
                    			alarmCode = "DEVICE-DOWN-CLEAR";
                    			eventType = "Device Up";
                    			}
                    	}
                    
				}
				
				// Clear events always go out, and other severities only when the device is not in
				// the Devices suppression state; handleSeverityForPollConfig may replace the
				// severity just before the event is generated.
				if ((currentSeverity == clearSeverity) || !SuppressAlarmDBUtil.isDeviceInSuppressionState(source, "Devices")) {
					DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE,"Event is generated with errormsg -> "+errorMsg+" ,alarmcode -> "+alarmCode+" ,entity -> "+entity+" for the SNMP device -> "+empObj.getName());
					currentSeverity = OpManagerDataCollector.getInstance().handleSeverityForPollConfig(currentSeverity, empObj.getMoID());
					OpManagerServerUtil.generateEvent(source, currentSeverity, entity, category, errorMsg, alarmCode, displayName, eventType);
					DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE,"Event is generated successfully for the RestAPI device-> "+empObj.getName());
				}
			}
			else {
				if(prevDebCount > 0) {
					currentSeverity = prevSeverity;
				}
				else {
					currentSeverity = clearSeverity;
				}
			}
			
			//updating availability// create updating values to collected data format
			if(responseTime != -1) {
				// The response time is stored under the Device key; packet loss is stored under
				// Packet_Loss only when it parses as an integer, and anything else is dropped
				// silently.
				info.setValue(mpd, responseTime, "Device");
			}
			
			
			
			String packetLoss = p.getProperty("packetLoss");
			
			if(packetLoss != null) {
				try{
					info.setValue(mpd, Integer.parseInt(packetLoss), "Packet_Loss");
				}
				catch(NumberFormatException e){
					
				}
			}
			
			
			// The store time is stamped and the collected info written in one step; any exception
			// up to here is only printed.
			info.setStoreTime(System.currentTimeMillis());
			StoreData storeSPOLLData = new StoreData();
			storeSPOLLData.setColinfo(info);
			storeSPOLLData.storeData(); //storing data to sentry db
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	/**
	 * Applies one check result to the device object and returns Properties with severity and
	 * responseTime. A severity of -1 means no alarm: it results when the debounce count did not
	 * just reach a threshold, when the device is unmanaged, when the topology object cannot be
	 * obtained, or when a reachable device was already in state 1 with a real count. An exception
	 * outside the inner handlers returns the input Properties instead.
	 */
	private Properties updateDeviceStatus(Properties prop ,OpManagerObject opmObject) {

		OpManagerObject newOpmObj;
		try {
			Properties retProps = new Properties();
			int severity = -1;
			int t 	= -1;

			OpManagerObject empObj = null;

			empObj=opmObject;

			// Snapshot of the name and properties from before this update; it is passed as the old
			// object to updateObject, and with scalability on it also supplies the properties of
			// the object written back.
			OpManagerObject oldObj = new OpManagerObject();
			oldObj.setName(opmObject.getName());
			oldObj.setProperties(opmObject.getProperties());
			
			int prevStatus = empObj.getStatus();
			int prevState= empObj.getState();
			int prevDebCount = empObj.getDebounceCount();
			
			DefaultLogger.AVAIL_DEBUG.printLog(Level.FINEST,"Property for restapi device "+empObj.getServiceMONames() + " :: Property received :: "+prop);
			
			// Boolean.parseBoolean treats a missing result, or any value other than true, as
			// unreachable.
			boolean connected = Boolean.parseBoolean(prop.getProperty("result"));

			DevicePollingConfigurations devicePoll = OpManagerDataCollector.getInstance().pollConfigMap.get(empObj.getName());
			
			if (!connected) { //host not reachable
				DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE,"RestAPI device Not Reachable -> "+empObj.getName());
				retProps.setProperty("output", "output");
				
				int debCountBeforeUpdate = prevDebCount;
				
				// A debounce count of -1 marks a device whose polled data has not been received;
				// the poller first gives it a real count, which is kept for the threshold test
				// below.
				if(prevDebCount == -1) { //to check HTTP trigger for which polled data is not received. 
					devPoll.updateDeviceStatus(empObj, devicePoll);
					debCountBeforeUpdate = empObj.getDebounceCount(); //updating debounce count for trigger
				}
				
				// Called with false for a failed check; the debounce count read next may differ
				// from the one before this call.
				severity = dchk.checkDebounce(empObj, false, devicePoll);
				
				retProps.setProperty("severity",String.valueOf(severity));

				int debounceCount = empObj.getDebounceCount();
				
				// Severity is dropped unless the new count sits exactly on the attention, trouble
				// or critical count, and also once the device was already at or past critical.
				// With counts 1, 3 and 5, going from 2 to 3 keeps the trouble severity, 3 to 4
				// gives -1, and 5 to 6 gives -1.
				if((debounceCount != DevicePollingConfigurations.attentionPollCount &&
						debounceCount != DevicePollingConfigurations.troublePollCount &&
						debounceCount != DevicePollingConfigurations.criticalPollCount) || 
						(prevDebCount == -1 && debCountBeforeUpdate >= DevicePollingConfigurations.criticalPollCount) || 
						(prevDebCount >= DevicePollingConfigurations.criticalPollCount)) {
					
					severity = -1;	
				}
				
				// State 2 is set when an alarm level was just reached, for a device coming from
				// -1, or for a device past critical whose state was still 1.
				if (severity != -1 || prevDebCount == -1 || (prevDebCount >= DevicePollingConfigurations.criticalPollCount && prevState == 1)) {
					empObj.setState(2);
				}

				
				// t stays -1 here, so processData stores no response time for an unreachable
				// device.
				retProps.setProperty("responseTime", String.valueOf(t));
			} 
			else {
				retProps.setProperty("responseTime", prop.getProperty("responseTime", "-1"));
				
				// Recovery from a state other than 1 with a positive debounce count yields the
				// clear severity; a device at critical severity also has its IP address refreshed.
				if (empObj.getState() != 1 ) {
					if (empObj.getDebounceCount() > 0) {
						severity = clearSeverity; // State change results Debounce count to be
													// cleared off
						if(empObj.getStatus() == criticalSeverity) {
							devPoll.updateIpAddress(empObj);
						}
					}
				}
				// For a device still at -1, the poller sets its status first and dependents are
				// removed from the unavailable list; clear is reported only if the status is not
				// already clear.
				if(empObj.getDebounceCount() == -1) { //Http trigger for APIs which don't send data
					devPoll.updateDeviceStatus(empObj, devicePoll);
					DownDevices.getInstance().removeDependentUnavailable(empObj.getName());
					if(empObj.getStatus() != clearSeverity) {
							severity = clearSeverity;
						}
				}
				
				// A reachable device always ends with debounce count 0 and state 1.
				empObj.setDebounceCount(0);
				
				retProps.setProperty("severity",String.valueOf(clearSeverity));

	
				empObj.setState(1);
			}

			/**
			 * We have to do the update only if any of the 3 attributes 
			 * have been changed
			 */
			
			if ( (empObj.getStatus() != prevStatus) || (empObj.getDebounceCount() != prevDebCount)
					|| (empObj.getState() != prevState) ) {

				// Built only when status, debounce count or state changed. With scalability on it
				// is assembled from the snapshot; otherwise it is checked out of the topology by
				// name, and a failure there leaves it null.
				newOpmObj = new OpManagerObject();

				try {
					if(CoreTopoUtil.isScalabilityEnabled) {
						if(oldObj != null) {
							Properties props = oldObj.getProperties();
							newOpmObj.setName(empObj.getName());
							newOpmObj.setProperties(props);
						}
					} else {
						newOpmObj = (OpManagerObject) DeviceTopoUtil.getInstance().checkOutDeviceObject( empObj.getName() );
					}
				} catch(Exception e) {e.printStackTrace(); newOpmObj = null;}

				try
					{
						// A missing object forces severity -1, as an unmanaged device does below,
						// so processData raises no event.
						if (newOpmObj == null) {
							severity = -1;
						}
						else {							
							UpdateTopoTable updateObj = new UpdateTopoTable();
							if ( CoreTopoUtil.isScalabilityEnabled ) {
								Properties props = DeviceTopoUtil.getInstance().getMOProps(empObj.getName());
								// The debounce count is written back only for a clear status or an
								// unsuppressed device, so a suppressed device keeps its stored
								// count while its state is still updated.
								if( props!=null && (Boolean)props.get("Managed")) {
									if(empObj.getStatus() == clearSeverity || !SuppressAlarmDBUtil.isDeviceInSuppressionState(empObj.getName(), "Devices")){
										newOpmObj.setDebounceCount(empObj.getDebounceCount());
										updateObj.setProperty("OpManagerObject.DEBOUNCECOUNT#@DT@#int", empObj.getDebounceCount() );
									}
									newOpmObj.setState(empObj.getState());
									updateObj.setProperty("ManagedObject.STATE#@DT@#int", empObj.getState() );
									DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE,"newOpmObj for the SNMP device -> "+newOpmObj.getName()+" with status -> "+newOpmObj.getStatus()+", state -> "+newOpmObj.getState()+", debouncecount -> "+newOpmObj.getDebounceCount());
									CoreTopoUtil.getInstance().updateObject(newOpmObj, updateObj, oldObj);
								} else {
									severity = -1;
								}
							}
							else {
								if(newOpmObj.getManaged()) {
									if(empObj.getStatus() == clearSeverity || !SuppressAlarmDBUtil.isDeviceInSuppressionState(empObj.getName(), "Devices")) {
										newOpmObj.setDebounceCount(empObj.getDebounceCount());
										updateObj.setProperty("OpManagerObject.DEBOUNCECOUNT#@DT@#int", empObj.getDebounceCount() );
									}
									newOpmObj.setState(empObj.getState());
									updateObj.setProperty("ManagedObject.STATE#@DT@#int", empObj.getState() );
									DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE,"newOpmObj for the SNMP device -> "+newOpmObj.getName()+" with status -> "+newOpmObj.getStatus()+", state -> "+newOpmObj.getState()+", debouncecount -> "+newOpmObj.getDebounceCount());
									CoreTopoUtil.getInstance().updateObject( newOpmObj, updateObj, oldObj);
								} else {
									// The checked-out object is unlocked here because no update is
									// made for an unmanaged device.
									DBServer.topodb.unlock( newOpmObj );
									severity = -1;
								}
								
								// The caller's object takes the checked-out object's properties,
								// without the name entry.
								Properties currentProps = newOpmObj.getProperties();
								currentProps.remove("name");
								empObj.setProperties(currentProps); // to prevent update of unchanged properties
							}
						}
					}
				catch (Exception ex)
					{
						ex.printStackTrace();
					}
			}
	
			// Replaces the severity entry set in the reachable branch, so the returned value is
			// always the local severity, -1 included.
			retProps.setProperty("severity",String.valueOf(severity));
			
			return retProps;
		}
		catch (Exception x) {
			x.printStackTrace();
		}
		return prop;
	}
	
}
