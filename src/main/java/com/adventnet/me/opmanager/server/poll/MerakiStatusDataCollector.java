/*
 * Polls availability for a Meraki controller and its devices that have advanced monitoring on. It
 * makes one device-status API call and turns the result into topology state, debounce counts and
 * poll alarms. run() decides from the triggering object whether the whole controller or one device
 * is polled, and reads the controller's org ID and API key. It then calls the status API and
 * records the controller as up or down before walking the device rows. handleCurrentAvailability
 * is shared by controller and devices: it derives a state, applies dependency and debounce checks,
 * persists changes, raises or clears the alarm, and may start the category poller. It reads
 * instance state that run() fills first.
 */
package com.adventnet.me.opmanager.server.poll;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.statuspoll.DevicePollingConfigurations;
import com.adventnet.me.opmanager.server.util.AvailabilityUtil;
import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.DefaultLogger;
import com.adventnet.me.opmanager.wireless.meraki.discovery.MerakiDiscoveryDBUtil;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiDevice;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPIErrorResponse;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPIExecutorQueue;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPINames;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPIObject;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.topo.CoreTopoUtil;
import com.me.opmanager.server.topo.DeviceTopoUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class MerakiStatusDataCollector extends OpManagerDataCollector implements Runnable
{
    /**
     * Working copy of the controller's topology object built in run(). Its name drives the
     * credential lookup, and it is passed as the parent when a device's dependency is checked
     * outside scalability mode.
     */
    private OpManagerObject newObj = null;
    /**
     * Controller object as read from topology; handleCurrentAvailability compares it with newObj
     * to detect changes in the controller's state, status or debounce count.
     */
    private OpManagerObject oldObj = null;
    /**
     * The object this collector was created for: either the controller itself (category
     * MerakiController) or a single Meraki device.
     */
    private OpManagerObject opmObj = null;
    private String controllerMOName = null;
    private String merakiAPIKey = null;
    private String controllerOrgID = null;
    private int totalMerakiDevices = 0;
    private int totalMonitoredMerakiDevices = 0;
    private TopoAPI tApi;

    /**
     * Maps serial number to status text from the last status API response. It stays null when
     * run() returns early for an unmanaged controller and is empty after an API error, so in both
     * cases no device serial matches.
     */
    private Map<String, String> statusMap = null;
    /**
     * Poll count put in place of "$n" in the alarm message; set by the severity branches of
     * handleCurrentAvailability.
     */
    int msgPollCount = -1;
    
    /**
     * True when the whole controller is polled, false when run() polls a single device; compared
     * with isMerakiController to decide whose category poller runs.
     */
    private boolean skipUplinkPollerForDevice = true;

    public MerakiStatusDataCollector(OpManagerObject opmObj, TopoAPI tApi)
    {
        this.opmObj = opmObj;
        this.tApi = tApi;
    }

    /**
     * Order matters here: controllerMOName must be set before getMerakiMonitoredDeviceDO for the
     * controller case, and newObj must be named before populateMerakiRequiredDetails reads its
     * name.
     */
    public void run() {
        boolean skipCountCheck = false;
        DataObject dObj=null;
        Map<String, Object> requestParams = new HashMap<>();

        // For a controller, every detail row under it is fetched. For a device, the query uses the
        // device's own name, so the first detail row gives its controller and serial.
        if("MerakiController".equalsIgnoreCase(opmObj.getCategory())){
            this.controllerMOName = opmObj.getName();
            dObj = getMerakiMonitoredDeviceDO(true);
        }else{
            dObj = getMerakiMonitoredDeviceDO(false);
            try{
                if(dObj!=null){
                    Row row = dObj.getRow("MerakiDeviceDetails");
                    if(row!=null){
                        this.controllerMOName = (String) row.get("CONTROLLERMONAME");
                        // Filters the status API to this serial, so only the device's status comes
                        // back. The flag change below makes only the device's category poller run
                        // later.
                        requestParams.put("serials[]", row.get("SERIALNUMBER"));
                        skipCountCheck = true;
                        skipUplinkPollerForDevice = false;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Nothing is polled when the object is neither a controller nor linked to one in
        // MerakiDeviceDetails.
        if (this.controllerMOName == null){
            return;
        }

        try
        {
            newObj = new OpManagerObject();
            oldObj = null;

            // If the controller is missing from topology, getProperties throws and the error is
            // printed, leaving newObj with only its name.
            oldObj = (OpManagerObject) tApi.getByName(controllerMOName);
            newObj.setName(controllerMOName);
            newObj.setProperties(oldObj.getProperties());

        } catch (Exception e) {
            e.printStackTrace();
        }

        populateMerakiRequiredDetails();

        // Without both the org ID and the API key no request can be built, so polling stops
        // without logging.
        if (merakiAPIKey == null || controllerOrgID == null)
        {
            return;
        }

        int currControllerState = 1;

        // Controller states 4 and 5 are logged as unmanaged, and the API call is skipped. Devices
        // are handled with that state, which marks them dependent-unavailable; statusMap is still
        // null at this point.
        if (newObj.getState() == 4 || newObj.getState() == 5) {

            DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Meraki Controller is in unmanaged state. Stopping polling for the device - " +
	                newObj.getName() + ", state - " + newObj.getState());

            currControllerState = newObj.getState();

            initiateAvailabilityHandlingForMerakiDevices(dObj, currControllerState);
            return;
        }

        // The org ID fills the URL's orgId block. requestParams is empty for a controller poll, so
        // the statuses of all the organization's devices are requested.
        Map<String, String> urlBlockParams = new HashMap<>();
        urlBlockParams.put("orgId", controllerOrgID);

        MerakiAPIObject fetchOrgsAPI = new MerakiAPIObject(MerakiAPINames.FETCH_DEVICE_STATUSES, merakiAPIKey, urlBlockParams, requestParams);

        Map<String, Object> additionalData = new HashMap<>();
        additionalData.put("controllerID", controllerOrgID);
        
        // The response map is keyed by API name; its value is either a MerakiAPIErrorResponse or
        // data that MerakiDevice parses into the serial-to-status map.
        Map<String, Object> response = MerakiAPIExecutorQueue.getInstance().executeAPI(fetchOrgsAPI, 2, additionalData);
        statusMap = new HashMap<String, String>();

        // An API error is taken as the controller being down (state 2). statusMap stays empty, so
        // every device then follows the dependent-unavailable path.
        if (response.get(MerakiAPINames.FETCH_DEVICE_STATUSES.name()) instanceof MerakiAPIErrorResponse) {
	            MerakiAPIErrorResponse errorResponse = (MerakiAPIErrorResponse) response.get(MerakiAPINames.FETCH_DEVICE_STATUSES.name());
	            DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE,
	                "MerakiStatusDataCollector.run :: Error response received from Meraki Status API for " + this.controllerMOName + ". Error: " + errorResponse.getErrorMessage());
	            currControllerState = 2;

            handleCurrentAvailability(newObj, oldObj, true, currControllerState, null,getPolledDataForDevice(this.controllerMOName));

        } else {

            // A successful response counts as the controller being up (state 1), even when
            // individual devices report offline.
            handleCurrentAvailability(newObj, oldObj, true, currControllerState, null, getPolledDataForDevice(this.controllerMOName));

            statusMap = MerakiDevice.parseAndGetCurrentStatus(response);

            DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE,
                "MerakiStatusDataCollector.run :: Meraki Status Map for " + this.controllerMOName + " ->  "+ statusMap);
        }

        try
        {
             Thread.sleep(1000);
            // Devices are handled after the controller's own update. Each one receives
            // currControllerState, which decides between the dependent-unavailable path and the
            // device's own status.
            initiateAvailabilityHandlingForMerakiDevices(dObj, currControllerState);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only detail rows whose ADVANCEMONITORING value is "true" are handled. Each device runs in
     * its own try block, so one failing device does not stop the rest. A null dObj throws in
     * getRows and is caught by the outer block.
     */
    public void initiateAvailabilityHandlingForMerakiDevices(DataObject dObj, int currControllerState){

            try {

               Iterator<Row> itr = dObj.getRows("MerakiDeviceDetails",new Criteria(new Column("MerakiDeviceDetails", "ADVANCEMONITORING"), "true", 0));
               while(itr.hasNext()){
                    try {
                        
                        OpManagerObject newDevObj = new OpManagerObject();
                        OpManagerObject oldDevObj = null;

                        Row merakiDevRow = itr.next();
                        String serialNumber = (String) merakiDevRow.get("SERIALNUMBER");
                        // Fetches the joined ManagedObject row. Devices without one are skipped,
                        // since the name is needed for the topology and polled-data lookups.
                        Row moRow = dObj.getRow("ManagedObject",merakiDevRow);

                        if(moRow == null){
                           continue;
                        }

                        String moName = (String) moRow.get("NAME");
                        PolledData pd = getPolledDataForDevice(moName);

                        try {
                            // A deactivated PolledData means status polling is disabled for the
                            // device. A missing PolledData (null) does not skip the device; it
                            // only disables the category poller later.
                            if (pd != null && !pd.getActive()){
                                DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Device Status Polling has been disabled for - " + moName);
                                continue;

                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }

                        // The topology object is copied into a fresh one, so the checks can change
                        // newDevObj while oldDevObj keeps the previous state, status and debounce
                        // count for comparison.
                        oldDevObj = (OpManagerObject) tApi.getByName(moName);
                        newDevObj.setName(oldDevObj.getName());
                        newDevObj.setProperties(oldDevObj.getProperties());

                        handleCurrentAvailability(newDevObj, oldDevObj, false, currControllerState, serialNumber, pd);

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
        }

    }

        /**
         * Works out the current state from the controller result or from the device's entry in
         * statusMap. Dependency and debounce checks then give a severity in currStatus, where a
         * value of zero or less means no event. State and debounce are persisted when state,
         * status or debounce changed, and the "_Poll" alarm is raised or cleared. Last, the
         * category poller may run.
         */
        public void handleCurrentAvailability(OpManagerObject newDevObj, OpManagerObject oldDevObj, boolean isMerakiController, int currControllerState, String serialNumber, PolledData pdata)
        {

        try
        {
            String moName = newDevObj.getName();
            // The static call runs before the pollConfigMap lookup for this name. The three
            // thresholds tested next are static fields, and all three at -1 is only logged;
            // processing continues.
            DevicePollingConfigurations.getDevicePollingConfigurations(moName);
            DevicePollingConfigurations devicePoll = OpManagerDataCollector.getInstance().pollConfigMap.get(moName);

            if (DevicePollingConfigurations.attentionPollCount == - 1 && DevicePollingConfigurations.troublePollCount == -1 && DevicePollingConfigurations.criticalPollCount == -1)
            {
                DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Device polling configuration map pollConfigMap is Empty for the device - " + moName);
            }

            int currState = 2;
                boolean orgDepCheck = true;
                int prevState = 0;
                int prevStatus = 0;
                int debCountBeforeUpdate = 0;
                int prevDebounceCount = oldDevObj.getDebounceCount();
                int currStatus = 0;
                String dependent = newDevObj.getDependent();
                boolean depCheck = true;
                int currDebounceCount = newDevObj.getDebounceCount();

                // The controller is up (1) unless the API call failed (2). Controller states 4 and
                // 5 never reach here, because run() returns before this call.
                if(isMerakiController){

                    if(currControllerState == 2){
                        currState = 2;
                     }else{
                        currState = 1;
                     }
                }else {

                    // Devices in state 4 or 5 are left untouched: no topology write, no event and
                    // no category poller.
                    if (newDevObj.getState() == 4 || newDevObj.getState() == 5) {
	                    DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Device is in unmanaged state. Stopping polling for the device - " + newDevObj.getName() + ", state - " + newDevObj.getState());
                        return;
                    }

                    // With scalability enabled, the parent's poll properties come from
                    // DeviceTopoUtil; otherwise the controller copy newObj is passed as the
                    // parent. currStatus takes whatever status the check left on newDevObj.
                    if (dependent != null && !dependent.isEmpty()) {

                    	if((CoreTopoUtil.isScalabilityEnabled)){
		                        Map dependentDeviceMap = DeviceTopoUtil.getInstance().getDeviceSPollProps(dependent);
		                        depCheck = depChk.checkDependency(newDevObj, dependentDeviceMap, tApi,oldDevObj);
	                    }
	                    else {
		                        depCheck = depChk.checkDependency(newDevObj, this.newObj, tApi);
	                    }

                        currStatus = newDevObj.getStatus();
                         DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Status after dependency check for - " + moName + " - " + currStatus);
                    }

                    // When the controller is down or unmanaged and the dependency allows polling,
                    // a debounce of -1 and state 3 mark the device as dependent-unavailable rather
                    // than down. Example: an API error gives controller state 2, so every
                    // monitored device gets state 3 and debounce -1.
                    if(depCheck && (currControllerState == 2 || currControllerState == 4 || currControllerState == 5)){
                        currDebounceCount = -1;
                        currState = 3;
                        DownDevices.getInstance().addDependentUnavailable(moName);
                    }


                    // A failed dependency check ends handling here, with no update or event.
                    if(!depCheck) {
                        DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Dependency not allowing to poll for the Meraki device -> " + moName);
                        return;
                    }

                    // The null check matters for the unmanaged-controller path, where statusMap
                    // was never assigned.
                    if (statusMap != null && statusMap.containsKey(serialNumber)) {
	                        currState = getStateForDeviceStatus(statusMap.get(serialNumber));

                        // A previous debounce of -1 means the last poll marked the device
                        // dependent-unavailable. Now that it appears in the response, its status
                        // is refreshed and the marker removed. currStatus becomes clearSeverity
                        // unless the refreshed status already equals it.
                        if(prevDebounceCount == -1) {
	                            devPoll.updateDeviceStatus(newDevObj, devicePoll);
	                            DownDevices.getInstance().removeDependentUnavailable(newDevObj.getName());
                            DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "clearing status since parent is up for the Meraki device -> " + moName + ", Status after updateStatus Action - " + newDevObj.getStatus());
                             if(newDevObj.getStatus() != clearSeverity) {
                                currStatus = clearSeverity;
                             }

                        }
                    }

                }

                prevState = oldDevObj.getState();
                prevStatus = oldDevObj.getStatus();
                // This is the debounce count before checkDebounce changes it. It is used below to
                // spot a device leaving the -1 marker already at or past the critical count.
                debCountBeforeUpdate = newDevObj.getDebounceCount();


                // Dependent-unavailable devices raise no alarm (status -1); those already carrying
                // the -1 marker get their status refreshed.
                if ((!isMerakiController && (currControllerState == 2 || currControllerState == 4 || currControllerState == 5))) {
                    currStatus = -1;
                    if(prevDebounceCount == -1){
                        devPoll.updateDeviceStatus(newDevObj, devicePoll);
                    }
                }
                else if(currState == 1) {
                    currStatus = dchk.checkDebounce(newDevObj, true, devicePoll);
                    currDebounceCount = newDevObj.getDebounceCount();
                } else {
                    // Only a poll whose count hits exactly one of the thresholds keeps its
                    // severity. Example with attention 1, trouble 3, critical 5: counts 1, 3 and 5
                    // raise events, while 2, 4 and 6 give -1. Once the previous count reached 5,
                    // further down polls stay silent.
                    currStatus = dchk.checkDebounce(newDevObj, false, devicePoll);
                    currDebounceCount = newDevObj.getDebounceCount();
                    if ((currDebounceCount != DevicePollingConfigurations.attentionPollCount && currDebounceCount != DevicePollingConfigurations.troublePollCount && currDebounceCount != DevicePollingConfigurations.criticalPollCount) ||
                            ((prevDebounceCount == -1) && (debCountBeforeUpdate >= DevicePollingConfigurations.criticalPollCount)) || (prevDebounceCount >= DevicePollingConfigurations.criticalPollCount)) {
                        currStatus = -1;
                    }
                }

                // Topology is written only when state, status or debounce count differs from the
                // stored object.
                if ((prevState != currState || prevStatus != currStatus || prevDebounceCount != currDebounceCount))
                {

                    OpManagerObject currNewObj = new OpManagerObject();

                    // In scalability mode the MO properties come from DeviceTopoUtil, and debounce
                    // and state are written through two update queries. The write happens only
                    // when those properties report Managed as true, and the status written is the
                    // stored one.
                    if((CoreTopoUtil.isScalabilityEnabled)){
                                currNewObj.setName(newDevObj.getName());
                                currNewObj.setProperties(newDevObj.getProperties());
                                Properties props = null;
                                props = DeviceTopoUtil.getInstance().getMOProps(newDevObj.getName());
                                if(props!=null && (boolean) props.get("Managed") == true) {
                                    // Debounce is stored only when the device is at clear severity
                                    // or not in alarm suppression, so a suppressed device keeps
                                    // its stored count; state is always written.
                                    if(newDevObj.getStatus() == clearSeverity || !SuppressAlarmDBUtil.isDeviceInSuppressionState(moName,"Devices")){
                                        currNewObj.setDebounceCount(currDebounceCount);
                                    }
                                    currNewObj.setState(currState);
                                    currNewObj.setStatus((int) props.get("Status"));
                                    CoreTopoUtil.getInstance().updateDebounceByQuery(oldDevObj,currNewObj);
                                    CoreTopoUtil.getInstance().updateStateByQuery(oldDevObj,currNewObj);
                                }

                    } else {


                        try {
                            // Checkout locks the object for update. A failure leaves currNewObj
                            // null, which sets currStatus to -1 and so suppresses the event.
                            currNewObj = (OpManagerObject) DBServer.topodb.checkOut(moName, DBServer.topodb.getLockTimeout());
                        } catch (Exception e) {
                            currNewObj = null;
                            e.printStackTrace();
                        }
                        try {
                            if (currNewObj == null) {
                                DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Unable to check out OpManagerObject - " + moName);
                                currStatus = -1;
                            } else {
                                if (currNewObj.getManaged() == true) {
                                    if(currNewObj.getStatus() == clearSeverity || !SuppressAlarmDBUtil.isDeviceInSuppressionState(moName,"Devices")){
	                                    currNewObj.setDebounceCount(currDebounceCount);
                                    }
                                    currNewObj.setState(currState);
                                    tApi.updateObject(currNewObj, false, true);
                                } else {

                                    DBServer.topodb.unlock(currNewObj);
                                    currStatus = -1;
                                }
                                // The stored properties, minus name, are copied back, so the event
                                // below reads the current category and display name.
                                Properties currentProps = currNewObj.getProperties();
                                currentProps.remove("name");
                                newDevObj.setProperties(currentProps);

                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Releases the checkout lock whenever checkout returned an object,
                            // including when updateObject throws.
                            if (currNewObj != null) {
                                DBServer.topodb.unlock(currNewObj);
                            }
                        }
                       
                    }
                   
                    // Severity mapping: 1 is critical, 2 trouble, 3 attention and 5 clear. Any
                    // other value leaves alarmCode empty, so no event is generated.
                    if(currStatus > 0)
                    {
                        String source = newDevObj.getName();
                        String entity = source+"_Poll";
                        String category = newDevObj.getCategory();
                        String errorMsg = null;
                        String alarmCode = "";
                        String eventType = "";
                        switch (currStatus) {
                            case 1:
                                errorMsg = DevicePollingConfigurations.criticalMsg;
                                msgPollCount = DevicePollingConfigurations.criticalPollCount;
                                alarmCode = "DEVICE DOWN";
                                eventType = "Device Down";
                                // For critical and trouble, a device already in state 2 is not
                                // added to the down list again; attention always adds it.
                                if(prevState != 2) {
                                    DownDevices.getInstance().addDown(source);
                                }
                                break;
                            case 2:
                                errorMsg = DevicePollingConfigurations.troubleMsg;
                                msgPollCount = DevicePollingConfigurations.troublePollCount;
                                alarmCode = "THREE POLL";
                                eventType = "THREE POLL";
                                if(prevState != 2) {
                                    DownDevices.getInstance().addDown(source);
                                }
                                break;
                            case 3:
                                errorMsg = DevicePollingConfigurations.attentionMsg;
                                msgPollCount = DevicePollingConfigurations.attentionPollCount;
                                alarmCode = "ONE POLL";
                                eventType = "ONE POLL";
                                DownDevices.getInstance().addDown(source);
                                break;
                            case 5:
                                // The clear message includes the down duration only when
                                // downTimeInAlarmMessage is on and a duration is recorded for this
                                // MO ID.
                                String currDownDuration = AvailabilityUtil.getInstance().popCurrDownDuration(newDevObj.getMoID());
                                errorMsg = DiscoveryUtil.getInstance().downTimeInAlarmMessage && currDownDuration != null  ? MessageFormat.format(deviceUpMsgWithDownTime, currDownDuration) : deviceUpMsg;
                                DownDevices.getInstance().removeDown(source);
                                Properties alertProps = new Properties();
                                try {
                                    alertProps = EventMgr.getFaultMgr().getPropertiesOfAlert(newDevObj.getName() + "_Poll");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // The clear code matches the code of the open "_Poll" alarm. With
                                // no alarm, or a code other than the three listed, alarmCode stays
                                // empty and no clear is sent.
                                if (alertProps != null) {
                                    if ("ONE POLL".equals(alertProps.getProperty("ALARMCODE"))) {
                                        alarmCode = "ONE-POLL-CLEAR";
                                        eventType = "ONE-POLL-CLEAR";
                                    } else if ("THREE POLL".equals(alertProps.getProperty("ALARMCODE"))) {
                                        alarmCode = "THREE-POLL-CLEAR";
                                        eventType = "THREE-POLL-CLEAR";
                                    }else if ("DEVICE DOWN".equals(alertProps.getProperty("ALARMCODE"))) {
                                        alarmCode = "DEVICE-DOWN-CLEAR";
                                        eventType = "Device Up";
                                    }
                                }
                                break;
                            default:
                                ;
                        }
                        // Events for a device in alarm suppression are dropped unless they are
                        // clears.
                        if(alarmCode != null && !alarmCode.isEmpty() && eventType != null && !eventType.isEmpty() && (currStatus == clearSeverity || !SuppressAlarmDBUtil.isDeviceInSuppressionState(moName,"Devices"))){
                            // Example: a trouble message "down for $n polls" with troublePollCount
                            // 3 becomes "down for 3 polls".
                            if(errorMsg.contains("$n")){
                                errorMsg=errorMsg.replace("$n",String.valueOf(msgPollCount));
                            }

                            DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Event is generated with errormsg -> " + errorMsg +" ,alarmcode -> " + alarmCode + " ,entity -> " + entity + " for the Meraki Device -> " + moName);

                            // The severity may be remapped per the device's poll configuration
                            // before the event is generated.
                            currStatus =OpManagerDataCollector.getInstance().handleSeverityForPollConfig(currStatus, newDevObj.getMoID());

                            OpManagerServerUtil.generateEvent(moName,currStatus,entity,category,errorMsg, alarmCode,newDevObj.getDisplayName(),eventType);

                            DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Event is generated successfully for the Meraki device-> " + newDevObj.getName());
                        }
                    }

                }

            // The category poller gets a CollectedInfo stamped with the current time and a
            // MultiplePolledData copied from the device's polled data. Its schedule time is set
            // only when stats are enabled.
            if(pdata != null){

                CollectedInfo info = new CollectedInfo();

                info.setAgent(pdata.getAgent());
                info.setTime(System.currentTimeMillis());
                
                MultiplePolledData mpd = new MultiplePolledData();
                mpd.setId(pdata.getId());
                mpd.setProperties(pdata.getProperties());
                mpd.enableStats(pdata.isStatsEnabled());
                mpd.setThreadProcessID(pdata.getThreadProcessID());
                if (mpd.isStatsEnabled())
                {
                    mpd.setScheduleTime(info.getTime());
                }

                /**
                 * When skipUplinkPollerForDevice is true - the collectors are no longer needed for
                 * Meraki Controller's than Meraki Devices and vice--versa
                 */
                if(isMerakiController == skipUplinkPollerForDevice){
                    // Example: a controller run (flag true) runs the controller's poller and skips
                    // the devices'. A single-device run (flag false) skips the controller's poller
                    // and runs the device's.
                    OpManagerDataCollector.getInstance().runCategoryPollerForMeraki(newDevObj, mpd, pdata, currStatus,false, info);
                }

            }

	            DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "prevState -> " + prevState + ",PrevStatus -> " + prevStatus + ",prevDebounceCount -> " + prevDebounceCount+ ",empObj -> " + currState + ", " + currDebounceCount + " is returned at the end of the block for the device :: " + newDevObj.getName());



        }catch (Exception e){
            e.printStackTrace();
        }
    }


        /**
         * Selects all columns of MerakiDeviceDetails and ManagedObject joined on MOID. Controller
         * mode filters by controllerMOName, so that field must be set first; device mode filters
         * by the triggering object's name. Any exception is printed and yields null or whatever
         * was fetched.
         */
        public DataObject getMerakiMonitoredDeviceDO(boolean isMerakiController)
        {
        DataObject dObj = null;
        try
        {
            SelectQuery sq = new SelectQueryImpl(new Table("MerakiDeviceDetails"));
            sq.addSelectColumn(new Column("MerakiDeviceDetails", "*"));
        sq.addSelectColumn(new Column("ManagedObject", "*"));
        sq.addJoin(new Join("MerakiDeviceDetails", "ManagedObject", new String[]{"MOID"}, new String[]{"MOID"}, 1));

            if(isMerakiController){
            sq.setCriteria(new Criteria(new Column("MerakiDeviceDetails", "CONTROLLERMONAME"), this.controllerMOName, 0));
            }
            else {
                sq.setCriteria(new Criteria(new Column("ManagedObject", "NAME"), this.opmObj.getName(), 0));
            }
            
            dObj = DataAccess.get(sq);

            if(dObj == null){
                return dObj;
            }
            
            if(isMerakiController) {
                totalMerakiDevices = dObj.size("MerakiDeviceDetails");
                if (totalMerakiDevices > 0) {
                    DataObject subDO = dObj.getDataObject("MerakiDeviceDetails", (new Criteria(new Column("MerakiDeviceDetails", "ADVANCEMONITORING"), "true", 0)));
                    if (subDO != null) {
                        totalMonitoredMerakiDevices = subDO.size("MerakiDeviceDetails");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dObj;
    }

    public void populateMerakiRequiredDetails() {

    // Credentials are looked up by newObj's name, which is the controller name set in run(). When
    // nothing is found both fields stay null and run() stops.
    Properties ctrlrProps = MerakiDiscoveryDBUtil.getInstance().getControllerDetailsWithAPIKey(this.newObj.getName());
        if(ctrlrProps!=null){
            try
            {
	                this.controllerOrgID = ctrlrProps.getProperty("controllerID");
	                this.merakiAPIKey = ctrlrProps.getProperty("merakiAPIKey");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    public int getStateForDeviceStatus(String status)
    {
        // "Online" and "Alerting", in any letter case, count as up (1); any other text, such as
        // "offline", counts as down (2).
        if (status.equalsIgnoreCase("Online") || status.equalsIgnoreCase("Alerting"))
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }

    private PolledData getPolledDataForDevice(String agent)
    {
        try
        {
            // The key is tab-joined, and the agent is lowercased so the lookup does not depend on
            // the name's letter case. Any exception, including one from a null agent, yields null.
            String key = "stat" + "\t" + agent.toLowerCase() + "\t" + "2.2.1.16";
            PollAPI pollAPI = (PollAPI) OpManagerServerUtil.getAPI("PollAPI");
            return (PolledData) pollAPI.getPolledData(key);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
