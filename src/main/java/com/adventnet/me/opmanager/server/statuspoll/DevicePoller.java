/*
 * Decides whether a monitored device is reachable and turns each poll into a debounced severity.
 * getTestProps picks one of two checks: a TCP connect check (getTcpCheckProps through checkSocket)
 * when the device has a port and the DLL check does not apply, or a ping check (getProps)
 * otherwise. It then normalises response time and packet loss from the ping text. Both checks pass
 * failures and successes through DebounceCheck and the poll-count thresholds in
 * DevicePollingConfigurations, restore a missing debounce count from the device's "_Poll" alert
 * through updateDeviceStatus, and write a changed status, debounce count or state back to the
 * topology store. HA pairs also poll a secondary address, and a device that went critical may have
 * its IP address re-resolved and pushed to its interface and services.
 */
package com.adventnet.me.opmanager.server.statuspoll;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.application.statuspoll.ApplicationStatusPoller;
import com.adventnet.me.opmanager.server.OpmRemotePoller;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.server.poll.OpManagerDataCollector;
import com.adventnet.me.opmanager.server.util.AvailabilityUtil;
import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.statuspoll.OpmStatusPollDAO;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.DefaultLogger;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.FaultToTopoIfc;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StartIntfPoll;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.IPv6UtilManager;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.OpManagerPing;
import com.calvodex.opmanager.agent.AgentStatusHandler;
import com.calvodex.opmanager.agent.utils.AgentUtil;
import com.calvodex.opmanager.server.restapi.fw.AvailStatusUpdater;
import com.calvodex.opmanager.server.restapi.fw.RestAPIProtocolManager;
import com.calvodex.opmanager.server.sdn.ACIUtil;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.statuspoll.PingPatternHandler;
import com.me.opmanager.server.topo.CoreTopoUtil;
import com.me.opmanager.server.topo.DeviceTopoUtil;

import java.net.InetAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The instance holds the resolved severity levels and a DebounceCheck, and the poll methods change
 * the passed device objects in place. After a call, the caller therefore sees the updated status,
 * debounce count and state on its own object.
 */
public class DevicePoller {

	private SeverityInfo severity = SeverityInfo.getInstance();
	/**
	 * Counts consecutive failed polls; its checkDebounce result is the raw severity that the poll
	 * methods then filter against the poll-count thresholds.
	 */
	private DebounceCheck dchk = null;
	private ApplicationStatusPoller appPoll = null;
	/**
	 * Message templates for HA pair alerts; alertCheckforHADevices fills placeholder {0} through
	 * MessageFormat with the primary's display name or the secondary IP.
	 */
	private final String haPrimaryDownMsg = NmsUtil.GetString("webclient.alert.haPrimary.down");
	private final String haSecondaryDownMsg = NmsUtil.GetString("webclient.alert.haSecondary.down");
	private final String haPrimaryUpMsg = NmsUtil.GetString("webclient.alert.haPrimary.up");
	private final String haSecondaryUpMsg = NmsUtil.GetString("webclient.alert.haSecondary.up");
	/**
	 * Resolved once in the constructor from the severity iterator, so comparisons with device
	 * status follow whatever numbering SeverityInfo defines.
	 */
	private int clearSeverity,criticalSeverity,warningSeverity,majorSeverity,minorSeverity;
	private TopoAPI tApi;
	/**
	 * Created on first use by getRestAPIStatus.
	 */
	private AvailStatusUpdater statusUtil = null;
	
	public DevicePoller()
	{
		
		// Blocks until the TopoAPI is registered, retrying every 100 ms with no upper limit,
		// because status and address updates later go through tApi.
		while (tApi == null) {
			tApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
			try
			{
				Thread.sleep(100);
			}catch(Exception e){}
		}
		dchk = new DebounceCheck();
		
		SeverityIterator iter=SeverityInfo.getInstance().getIterator();
		iter.moveToHighest();
		criticalSeverity=iter.getCurrent();
		// Each level below critical is found by resetting to clear and stepping back with
		// getPrevious: three steps for major, two for minor and one for warning. The reset before
		// each step keeps the steps from adding up.
		iter.moveToClear();
		majorSeverity=iter.getPrevious(3);
		iter.moveToClear();
		minorSeverity=iter.getPrevious(2);
		iter.moveToClear();
		warningSeverity=iter.getPrevious(1);
		iter.moveToClear();
		
		// Clear is the iterator's position right after moveToClear.
		clearSeverity=iter.getCurrent();
	}
	
	/**
	 * Runs only the ping path and parses its severity, where -1 means there is no change to
	 * report.
	 */
	public int test(ManagedObject managedObject, TopoAPI topoApi) {
		int severity = -1;
		Properties p = this.getProps(managedObject,topoApi);
		severity =  Integer.parseInt(p.getProperty("severity"));
		return severity;
	}
	
	public Properties getTestProps(ManagedObject managedObject, TopoAPI topoApi){
		return getTestProps(managedObject, topoApi, null);
	}
	
	public Properties getTestProps(ManagedObject managedObject, TopoAPI topoApi, ManagedObject oldObj){
		return getTestProps(managedObject, topoApi, oldObj, false);
	}
   
	
	/**
	 * The isAgentDevice flag rules out the TCP route and the packet-loss handling. oldObj is
	 * forwarded only in scalability mode, where it is handed to the query-based updates.
	 */
	public Properties getTestProps(ManagedObject managedObject, TopoAPI topoApi, ManagedObject oldObj, boolean isAgentDevice){
		 
		 
		OpManagerObject empObj = null;
		if(managedObject instanceof OpManagerObject)
		{
		empObj = (OpManagerObject)managedObject;
		}
		Properties prop= null;
		// A TCP connect check is used only for a non-zero port on a non-agent device when the
		// DLL-based check does not apply; every other case goes through ping.
		if(empObj.getPortNumber() !=0 && !isAgentDevice && !OpmStatusPollDAO.getInstance().useDLLCheck(empObj, OpManagerPing.isAvailMonDllLoaded))
		{
		if(CoreTopoUtil.isScalabilityEnabled && oldObj != null) {
		     prop=getTcpCheckProps(managedObject, topoApi, oldObj);
		}
		else {
		     prop=getTcpCheckProps(managedObject, topoApi);
		}
		}
		 else{
		if(CoreTopoUtil.isScalabilityEnabled && oldObj != null) {
		     prop = getProps(managedObject, topoApi, oldObj);
		}
		else {
		     prop = getProps(managedObject, topoApi);
		}
		}
		int t = -1;
		int packetLoss=-1;
		
		// Ping may report packet loss as a decimal string. It is rounded to a whole percent here,
		// so 33.3 becomes 33, and the later Integer.parseInt on Windows can read it.
		if(!isAgentDevice)
			if (prop.getProperty("packetLoss")!=null)
			{
				packetLoss = (int)Math.round(Double.parseDouble(prop.getProperty("packetLoss")));
				prop.setProperty("packetLoss", (packetLoss + ""));
				DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, String.format("Packet loss %% for the device (%s :: %s :: %s :: %b) : %d%%",managedObject.getDisplayName(),
						managedObject.getName(), managedObject.getMoID(), isAgentDevice, packetLoss));
			}
		
		// set default values for response time
		if (prop.getProperty("responseTime") == null)
		{
			// A default of -1 guarantees the property exists even if no parsing below succeeds.
			prop.setProperty("responseTime", String.valueOf(t));
		}
		try
		{
			String output = prop.getProperty("output");
			if (output == null)
			return prop;
			// All whitespace is removed before matching, so the ping-output patterns are matched
			// without spaces; the Unix summary pattern is stripped the same way below.
			String result = output.replaceAll("\\s+", "");
			String osname = System.getProperty("os.name");
			if (osname.startsWith("Windows")) {
			// State 2 is what the poll methods set after a reported failure; a device in that
			// state keeps t at -1.
			if (managedObject.getState() != 2) {
				//Check if the output is preprocessed
					if (prop.containsKey("responseTime")){
						t = Integer.parseInt(prop.getProperty("responseTime"));
					}
					else{
						t = getDeviceOutputForPingResponse(result, OpManagerPing.windows_ResponseTimePattern);
					}
				}
				
				// Windows packet loss comes from the existing property when present and is
				// otherwise parsed from the output.
				if (empObj.getPortNumber() == 0 || !isAgentDevice) {
					
					if (prop.containsKey("packetLoss"))
					{
						packetLoss = Integer.parseInt(prop.getProperty("packetLoss"));
					}
					else
					{
						packetLoss = getDeviceOutputForPingResponse(result, OpManagerPing.windows_PacketLossPattern);
					}
					DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, String.format("Windows Packet loss %% for the device (%s :: %s :: %s :: %b) : %d%%, Ping Output : %s",managedObject.getDisplayName(),
							managedObject.getName(), managedObject.getMoID(), isAgentDevice, packetLoss, output));
				}
			}
			else {
				// response time
				Pattern p = Pattern.compile((PingPatternHandler.unix_matcher).replaceAll("\\s", ""));
				// Response time is read only when all three patterns match: the Unix summary
				// pattern, a slash-separated number run ending in a unit, and a unit run.
				Matcher linMatch = p.matcher(result);
				// Each number here needs at least two digits and the run must end in word
				// characters, so a match is the first run of three slash-separated numbers
				// followed by a unit-like suffix.
				Pattern floatPattern = Pattern.compile("(\\d+\\.?\\d+)/(\\d+\\.?\\d+)/(\\d+\\.?\\d+)\\w+");
				Matcher floatMatcher = floatPattern.matcher(result);
				Pattern unitPattern = Pattern.compile("((\\d+(\\.\\d+)?)/)+(\\d+(\\.\\d+)?)(\\w+)");
				Matcher unitMatcher = unitPattern.matcher(result);
				if (linMatch.find() && floatMatcher.find() && unitMatcher.find())
				{
					if(managedObject.getState() != 2)
					{
						try
						{
							// The second captured number is used. The trailing lowercase letters
							// of the unit match pick the divisor, and only "usec" divides by 1000:
							// 2500 usec becomes 2.5 and rounds to 3. "ms", "msec" and any other
							// unit leave the value as it is.
							float f = Float.parseFloat(floatMatcher.group(2));
							String unit = unitMatcher.group();
							Pattern unitfinderPattern = Pattern.compile("[a-z]+$");
							Matcher unitfinderMatcher = unitfinderPattern.matcher(unit);
							String unitFinder = (unitfinderMatcher.find())?unitfinderMatcher.group():"";
							int scale = (unitFinder.equals("ms") || unitFinder.equals("msec"))?1:(unitFinder.equals("usec"))?1000:1;
							t = Math.round(f/scale);
						}
						catch(Exception e)
						{
							e.printStackTrace();
							t = -1;
						}
					}
				}
		       if (!isAgentDevice)
		          {
		             // Unix packet loss is parsed only for ping-checked devices (port 0). It is
		             // reset to -1 first, so a missing match leaves -1 rather than the earlier
		             // rounded value.
		             if (empObj.getPortNumber() == 0) {
				
		                packetLoss = -1;
		                try
		                {
		                    Matcher m = OpManagerPing.unix_PacketLossPattern.matcher(result);
		                    if (m.find())
		                    packetLoss = (int)Math.round(Double.parseDouble(m.group(1)));
		                }
		                catch (Exception e)
						{
		                	DefaultLogger.AVAIL_DEBUG.printErr(Level.FINE, "Exception during Unix Packet loss derivation, Ping Output : "+output, e);
		                    e.printStackTrace();
		                }
		                DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, String.format("Unix Packet loss %% for the device (%s :: %s :: %s :: %b) : %d%%, Ping Output : %s",managedObject.getDisplayName(),
								managedObject.getName(), managedObject.getMoID(), isAgentDevice, packetLoss, output));
						// an out-of-range value is logged together with the integer-only parse for comparison
						if (packetLoss<0 || packetLoss>100){
							try
							{
								int oldRegexParsedValue = -1;
								// Accepts only an integer before the punctuation and "packetloss",
								// giving an integer-only reading to log next to the float-aware
								// one.
								Pattern oldUnixPacketLossPattern = Pattern.compile("(\\d+)\\p{Punct}"+ "packet loss".replaceAll("\\s+", ""), Pattern.CASE_INSENSITIVE);
								Matcher m = oldUnixPacketLossPattern.matcher(output);
								oldRegexParsedValue = m.find()?Integer.parseInt(m.group(1)):-1;

								DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Unix Packet Loss % abnormal value detected :: OldRegex(integer-only) parsed value :: "+oldRegexParsedValue +" | NewRegex(float-aware) parsed value :: "+packetLoss+" | Ping output :: "+output);
							}
							catch(Exception e)
							{
								DefaultLogger.AVAIL_DEBUG.printErr(Level.FINE, "Exception during Unix Packet loss derivation, Ping Output :  "+output, e);
								e.printStackTrace();
							}
						}
		                	
		             }
		             // Written back for every non-agent device, including -1 when nothing was
		             // parsed.
		             prop.setProperty("packetLoss",(packetLoss + ""));
		          }
		}
		}
		catch(Exception e)
		{
			t = -1;
			e.printStackTrace();
		}	
		// A ping-checked device left in state 2 always reports 100% loss, whatever the output
		// said.
		if(!isAgentDevice)
		   if(empObj.getPortNumber() == 0 && managedObject.getState()==2 && packetLoss!=100)
		       packetLoss = 100;
	    OpManagerLogger.printLog(5, "Response Time for the Device "+managedObject.getName()+ " is : "+t);
	    OpManagerLogger.printLog(5, " Output from Ping Command "+prop.getProperty("output"));
	    // A measured 0 is stored as 1, which keeps 0 out of the stored response time while -1
	    // still marks no measurement.
	    t = (t==0)?1:t;
	    prop.setProperty("responseTime", String.valueOf(t));
	    // Only a derived loss value replaces the property; -1 leaves the property as it stands.
	    if(packetLoss!=-1)
	    	prop.setProperty("packetLoss",(packetLoss + ""));
	    return (prop);
	}
	
	/**
	 * Utility to retrieve values from ping output
	 * @param output, to get from
	 * @param pattern, to derive from
	 * @return, parsed value
	 */
	private int getDeviceOutputForPingResponse(String output, Pattern pattern)
	{	
		// Returns -1 when the pattern does not match or its first group is not an integer.
		int toReturn = -1;
		try
		{
			Matcher m = pattern.matcher(output);
			toReturn = (m.find())?Integer.parseInt(m.group(1)):-1;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Fetches the device status over REST for the polled data and hands it to AvailStatusUpdater
	 * as the "result" property. Failures are printed and the method returns nothing, so results
	 * flow only through the updater.
	 */
	public void getRestAPIStatus(ManagedObject managedObject, TopoAPI topoApi, ManagedObject oldObj, PolledData pd){
		
		if(statusUtil == null) {
			statusUtil = new AvailStatusUpdater();
		}
		
		OpManagerObject empObj = null;
		if(managedObject instanceof OpManagerObject)
		{
			empObj = (OpManagerObject)managedObject;
		}	
		Properties p =new Properties();	
		try {
			p = RestAPIProtocolManager.getInstance().getStatusForDevice(pd);
			Properties responseProps = new Properties();
			// String.valueOf turns a missing status into the text "null" instead of failing.
			responseProps.setProperty("result", String.valueOf(p.get("status")));
			statusUtil.processData(responseProps, pd, empObj);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public Properties getTcpCheckProps(ManagedObject managedObject, TopoAPI topoApi) {
		return getTcpCheckProps(managedObject, topoApi, null);
	}

	/**
	 * Connect-check counterpart of getProps, with the same debounce, threshold and write-back
	 * steps. Reachability comes from checkSocket and the response time from the connect duration.
	 * An object that is not an OpManagerObject yields severity -1 without any check.
	 */
	public Properties getTcpCheckProps(ManagedObject managedObject, TopoAPI topoApi, ManagedObject oldObj){
		Properties retProps = new Properties();
		int severity = -1;
		int t = -1;		
		OpManagerObject empObj = null;
		if(managedObject instanceof OpManagerObject)
		{
			empObj = (OpManagerObject)managedObject;
		}
		else
		{
			retProps.setProperty("severity", String.valueOf(severity));
			return retProps;
		}
		String source = empObj.getName();
		int portNumber = empObj.getPortNumber();
		// The status, state and debounce count before the poll; they decide whether anything is
		// written back at the end.
		int prevStatus = empObj.getStatus();
		int prevState = empObj.getState();
		int prevDebCount = empObj.getDebounceCount();
		DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(empObj.getName());
		Properties prop = checkSocket(empObj);
		// For an HA pair in mode 2 the secondary is checked too, and its result replaces the
		// primary's when only the primary is down.
		if(deviceCache != null && deviceCache.getIsHAPair() && deviceCache.getHAMode() == 2)
		{
			prop = pollForHADevices(empObj, deviceCache, prop);
		}
		if(deviceCache == null)
		{
			DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "DeviceCache is empty for the device -> "+empObj.getName());
		}
		boolean connected = Boolean.valueOf(prop.getProperty("connected"));
		
		DevicePollingConfigurations devicePoll = OpManagerDataCollector.getInstance().pollConfigMap.get(empObj.getName());

	    // A debounce count of -1 means the count was never set. updateDeviceStatus restores it
	    // from the device's "_Poll" alert before checkDebounce runs, and the restored value is
	    // kept for the threshold test below.
	    if(!connected){
    		int debCountBeforeUpdate = prevDebCount;
	    	if(prevDebCount == -1)
	    	{
	    		updateDeviceStatus(empObj, devicePoll);
				debCountBeforeUpdate = empObj.getDebounceCount();
				if(oldObj != null)
				{
					oldObj.setProperties(empObj.getProperties());	
				}
	    	}
 		    severity = dchk.checkDebounce(empObj, false, devicePoll);
		    retProps.setProperty("severity", String.valueOf(severity));
			// Only a critical result triggers a DNS re-resolution of the device's address.
			if(severity == criticalSeverity) {
				//method to check for IP Address change
				updateIpAddress(empObj);
			}
			// Severity is reported only when the count lands exactly on one of the three
			// thresholds and neither the previous count nor a freshly restored count had already
			// reached critical. With attention 1, trouble 3 and critical 5, a count moving from 2
			// to 3 reports, a count moving from 3 to 4 gives -1, and a previous count of 5
			// suppresses reporting whatever the new count is.
			int debounceCount = empObj.getDebounceCount();
				// report only when a poll-count threshold is newly reached
				if(!(debounceCount == DevicePollingConfigurations.attentionPollCount ||
					debounceCount == DevicePollingConfigurations.troublePollCount ||
					debounceCount == DevicePollingConfigurations.criticalPollCount ) ||
					( prevDebCount == -1 &&
						debCountBeforeUpdate >= DevicePollingConfigurations.criticalPollCount) ||
						prevDebCount >= DevicePollingConfigurations.criticalPollCount )
				{
					severity =-1;
				}
				
				// The device is marked state 2 in three cases: a level was reported, the count had
				// to be restored, or the previous count was already past critical while the state
				// was still recorded as 1.
				if((severity !=-1) ||
						(prevDebCount == -1) ||
						((prevDebCount >= DevicePollingConfigurations.criticalPollCount) &&
						 (prevState == 1))
						)
				{
					empObj.setState(2);
					
				}
   		    // A failed connect reports response time -1 and the socket error text as the log
   		    // message.
   		    retProps.setProperty("responseTime", String.valueOf(t));
			retProps.setProperty("logMsg", prop.getProperty("tcpErrorMsg"));
		}
		else
		{
  		    // On success the connect duration in milliseconds becomes the response time.
  		    retProps.setProperty("responseTime", prop.getProperty("respTime"));
			retProps.setProperty("logMsg", prop.getProperty("tcpErrorMsg"));
		
		// A device recovering from a state other than 1 with a positive count reports clear, and a
		// device whose status was critical re-resolves its address first.
		if(empObj.getState()!=1 && empObj.getDebounceCount()>0){
				OpManagerLogger.printLog(4, ">>>> Not in clear severity "+empObj.getName());
				
					severity = clearSeverity;
					if(empObj.getStatus() == criticalSeverity) {
						//method to check for IP Address change
						updateIpAddress(empObj);
					}
				
			}
			// An unset count is restored from the alert, so a device whose alert is still active
			// gets cleared. The device is also dropped from the dependent-unavailable list.
			if(empObj.getDebounceCount()==-1){
				updateDeviceStatus(empObj, devicePoll);
				DownDevices.getInstance().removeDependentUnavailable(empObj.getName());
				
				if(oldObj != null)
				{
					oldObj.setProperties(empObj.getProperties());
				}
				if(empObj.getStatus()!=clearSeverity) {
					severity =  clearSeverity;
				}	
			}
			
			if(oldObj != null)
			{
				oldObj.setProperties(empObj.getProperties());
			}
		   retProps.setProperty("severity", String.valueOf(clearSeverity));
			// Success always ends with a debounce count of 0 and state 1.
			empObj.setDebounceCount(0);
			empObj.setState(1);
		}
		// Writes back only when the status, count or state changed, so steady polls do not touch
		// the store.
		if(! (empObj.getStatus() == prevStatus &&
				empObj.getDebounceCount() == prevDebCount &&
				empObj.getState() == prevState)
				)
		{
			OpManagerObject newOpmObj = new OpManagerObject();
			// In scalability mode the update is built from oldObj's properties and applied by
			// query, and only for devices whose stored Managed flag is true.
			if(CoreTopoUtil.isScalabilityEnabled)
			{
				if(oldObj != null){
					newOpmObj.setName(empObj.getName());
					newOpmObj.setProperties(oldObj.getProperties());
				}
				else
				{
					newOpmObj = empObj;
				}
				DeviceTopoUtil.getInstance();
				Properties props = DeviceTopoUtil.getMOProps(empObj.getName());
				if(props != null && ((Boolean)props.get("Managed")).booleanValue())
				{
					// The debounce count is stored only when the device is clear or not in alarm
					// suppression. A suppressed failing device therefore keeps its stored count
					// while its state still changes.
					if(empObj.getStatus() == clearSeverity || !SuppressAlarmDBUtil.isDeviceInSuppressionState(empObj.getName(), "Devices")){
						newOpmObj.setDebounceCount(empObj.getDebounceCount());
					}
					newOpmObj.setState(empObj.getState());
					CoreTopoUtil.getInstance().updateDebounceByQuery(oldObj, newOpmObj);
					CoreTopoUtil.getInstance().updateStateByQuery(oldObj, newOpmObj);
				}
			}
			else
			{
				// Otherwise the object is checked out with the store's lock timeout, updated and
				// then unlocked in finally. An unmanaged object is unlocked unchanged and the poll
				// reports -1.
				try
				{
					newOpmObj = (OpManagerObject)DBServer.topodb.checkOut(
					empObj.getName(),DBServer.topodb.getLockTimeout());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					// A failed checkout leaves null, and the poll reports -1 instead of a change
					// that was never stored.
					if (newOpmObj == null) {
						severity =  -1;
					}
					else {
						if(newOpmObj.getManaged())
						{
							if(empObj.getStatus() == clearSeverity || !SuppressAlarmDBUtil.isDeviceInSuppressionState(empObj.getName(), "Devices")){
								newOpmObj.setDebounceCount(empObj.getDebounceCount());
							}
							newOpmObj.setState(empObj.getState());
							try
							{
								tApi.updateObject(newOpmObj,false,true);
							}
							finally
							{
								DBServer.topodb.unlock(newOpmObj);
							}
						}
						else
						{
							DBServer.topodb.unlock(newOpmObj);
							severity = -1;
						}
						// The stored properties, minus "name", are copied back into the polled
						// object so the caller continues with the persisted values.
						Properties currentProps = newOpmObj.getProperties();
						currentProps.remove("name");
						empObj.setProperties(currentProps);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	    	// This assignment decides the returned severity for both branches.
	    	retProps.setProperty("severity", String.valueOf(severity));
		return (retProps);
	}
	
	public Properties checkSocket(OpManagerObject empObj)
	{
		// ACI objects are polled at their out-of-band address and other devices at their IP
		// address. When the device is not set to poll by IP, the DNS name is used instead.
		boolean isACIObject = ACIUtil.getInstance().isACIObject(empObj);
		String outOfBandIp = isACIObject ? ACIUtil.getInstance().getOOBIpAddress(empObj.getName()) :  empObj.getIpAddress();
		DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE,empObj.getName()+"isACIObject value :: "+isACIObject+" | Polling ACI device with OOBip :: "+outOfBandIp);
		String source = (empObj.getPollUsingIPAddress()).equalsIgnoreCase("true") ? outOfBandIp : empObj.getDnsName();
		int portNumber = empObj.getPortNumber();
		return checkSocket(source, portNumber);
	}
	
	/**
	 * Success means a TCP connection could be opened and closed. respTime is the wall-clock
	 * duration and includes name resolution. reqSentTime and respRecTime are stored as Long
	 * objects with put, so getProperty does not return them.
	 */
	public Properties checkSocket(String source, int portNumber)
	{
		Properties retProps = new Properties();
		long startTime = System.currentTimeMillis();
		Socket sock = null;
	    try {
		sock  = new Socket(source, portNumber);
		sock.close();
		long endTime = System.currentTimeMillis();
		long respTime = endTime - startTime;
		retProps.setProperty("connected", "true");
		retProps.setProperty("respTime", String.valueOf(respTime));
		retProps.put("reqSentTime", startTime);
		retProps.put("respRecTime", endTime);
		retProps.put("tcpErrorMsg", " \n connected Source : "+source+" portNumber : "+portNumber);
		return (retProps);

	    }
	    catch(Exception excep) {
	       	// Any exception, such as a refusal, a timeout or an unknown host, counts as not
	       	// connected, and its message goes into tcpErrorMsg.
	       	retProps.setProperty("connected", "false");
			retProps.setProperty("tcpErrorMsg", excep.getMessage() +" \n Source : "+source+" portNumber : "+portNumber);			
			excep.printStackTrace();
			return (retProps);
	    }	
	}
	
	public Properties getProps(ManagedObject managedObject, TopoAPI topoApi) {
		return getProps(managedObject, topoApi, null);
	}
		 /**
		  * Ping path: up to two ping attempts, followed by the same debounce, threshold and
		  * write-back steps as the TCP check. An object that is not an OpManagerObject gives
		  * severity -1, and on any exception the error is logged and the severity reached so far
		  * is returned.
		  */
		 public Properties getProps(ManagedObject managedObject, TopoAPI topoApi, ManagedObject oldObj) {
		Properties retProps = new Properties();
		int severity = -1;
		String tcpErrorMsg = null;
		String output = null;
        try
        {
			OpManagerObject empObj = null;
			if(managedObject instanceof OpManagerObject)
			{
				empObj = (OpManagerObject)managedObject;
			}
			else
			{
				retProps.setProperty("severity", String.valueOf(severity));
				return retProps;
			}
			boolean isAgentDevice=("MON-AGENT".equalsIgnoreCase(empObj.getAgentType()));
			Properties pingProps = null;
			int prevStatus = empObj.getStatus();
			int prevState = empObj.getState();
			int prevDebCount = empObj.getDebounceCount();
   		boolean isRemotePollerEnabled = false;
		    
			// set the time when the polling request is sent and initializing polling time 
			retProps.put("reqSentTime", System.currentTimeMillis());
			long respRecTime = 0L, totalOffset = 0L;
			int reqSent = 0;
			// Per-device polling configuration, passed to DebounceCheck and updateDeviceStatus; it
			// is null when the map holds no entry for the device.
			DevicePollingConfigurations devPoll =  OpManagerDataCollector.getInstance().pollConfigMap.get(empObj.getName());
			// the counter is advanced inside the loop; a failed first poll is retried once
			for(int i = 0; i < 2; ) {
				// t1 marks the start of this attempt. Each attempt's duration is added to
				// totalOffset and reqSent counts attempts: a failed ping of 1200 ms followed by a
				// retry of 800 ms gives totalOffset 2000 and reqSent 2.
				long t1 = System.currentTimeMillis();
				boolean result = false;
				boolean isAgentDevDownStatus = false;
				// Agent devices rely first on the agent's own availability report, and a reachable
				// agent device gets a fixed response time of 1.
				if(isAgentDevice) {
					if(i == 2){
						Thread.sleep(1*1000);
					}
					
					Properties agentAvailProps = AgentUtil.getAgentAvailProps(empObj.getName());
					result = Boolean.parseBoolean(agentAvailProps.getProperty("result"));
					isAgentDevDownStatus = Boolean.parseBoolean(agentAvailProps.getProperty("DEVICE_DOWN"));
					DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Agent-monitored device Reachable -> "+ result + " for the device -> "+empObj.getName());
					if(result) {
						pingProps = new Properties();
						pingProps.setProperty("responseTime", "1");
					} else {
						// Ping is tried only when agent ping checks are allowed and the agent did
						// not report the device down. Otherwise the response time is -1 and the
						// device counts as unreachable.
						if(AgentStatusHandler.isAgentPingCheckAllowed && !isAgentDevDownStatus){
							DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Agent-monitored device checking for ping response :: device -> "+ empObj.getName());
							pingProps = OpManagerPing.getPingResult(empObj, pingProps, false, true);
							result = Boolean.parseBoolean(pingProps.getProperty("result")); 
						}
						else{
							pingProps = new Properties();
	   					    pingProps.setProperty("responseTime", "-1");
						}
					}
					
				}else {
					isRemotePollerEnabled = OpmRemotePoller.getInstance().isRemotePollerEnabled();
					DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(empObj.getName());
					if(deviceCache == null )
					{
						DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "DeviceCache is empty for the device -> "+empObj.getName());
					}
					// The ping result is taken before the HA check because pollForHADevices reads
					// it as the primary's result.
					pingProps = OpManagerPing.getPingResult(empObj, pingProps, false, true);
					// checking for availability for HA Device.
					if(deviceCache != null && deviceCache.getIsHAPair() && deviceCache.getHAMode() == 2)
					{
						pingProps = pollForHADevices(empObj, deviceCache, pingProps);
						// HA devices are never retried: setting i to 2 ends the loop after this
						// pass.
						i = 2;
					}
					result = Boolean.parseBoolean(pingProps.getProperty("result"));

					// With a remote poller enabled, the raw result is also recorded under the DNS
					// name.
					if(isRemotePollerEnabled) {
						StartIntfPoll.addPingResult(empObj.getDnsName(), result);
					}
				}


				// checking the response time of each poll in polling cycles and sum of it
				respRecTime = System.currentTimeMillis();
				totalOffset += (respRecTime - t1);
				reqSent = reqSent + 1;

				if(!result){
					DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "pingprops -> "+pingProps + " for the device -> "+empObj.getName());
				}	

				// When a failed device has the user property DeviceReachable set to "no", the raw
				// ping properties are returned at once with timing added. This skips debounce and
				// write-back, so no severity is set.
				if (!result)
				if((empObj.getUserProperty("DeviceReachable")!=null) && (empObj.getUserProperty("DeviceReachable").equalsIgnoreCase("no")))
				{
					pingProps.put("reqSentTime", t1);
					pingProps.put("respRecTime", respRecTime);
					pingProps.put("totalOffset", totalOffset);
					pingProps.put("reqSent", reqSent);
					return pingProps;
				}
				 // Ping fields are copied into the result on every attempt, so after a retry the
				 // second attempt's values win; a tcpErrorMsg overrides the output as the log
				 // message.
				 output = pingProps.getProperty("output");
				 tcpErrorMsg = pingProps.getProperty("tcpErrorMsg");
				 String responseTime = pingProps.getProperty("responseTime");
				String packetLoss = pingProps.getProperty("packetLoss");
				String isIPDriverFailure = pingProps.getProperty("isIPDriverFailure");
				
				if(pingProps.containsKey("ttlExpired"))
				{
					retProps.setProperty("ttlExpired", (pingProps.getProperty("ttlExpired")));
				}
				
				if (output!=null)
				{
					retProps.setProperty("output", output);
					retProps.setProperty("logMsg", output);
				}
				if (tcpErrorMsg!=null)
				{
					retProps.setProperty("logMsg", tcpErrorMsg);
				}
				if (responseTime!=null)
				{
					retProps.setProperty("responseTime", responseTime);
				}
				if(!isAgentDevice)
				{
					if (packetLoss!=null)
					{
						retProps.setProperty("packetLoss", packetLoss);
					}
				}
				if (isIPDriverFailure!=null) {
					retProps.setProperty("isIPDriverFailure", isIPDriverFailure);
				}
				
				// A failure advances i. The first failure of a device that was in state 1 and not
				// reported down by its agent retries with the configured retry packet count, so
				// such a device needs two failed pings in one poll before it is debounced.
				if(!result) {
					i = i + 1;	
					if((i < 2)&&((prevState == 1)&&(!isAgentDevDownStatus))){
						pingProps = new Properties();
						pingProps.put("RetryPacketCount", PingPatternHandler.retryPacketCount);
						continue;
					}
					// From here the failure handling matches getTcpCheckProps: restore an unset
					// count from the alert, run checkDebounce, report only on a newly reached
					// threshold, and mark state 2.
					int debCountBeforeUpdate = prevDebCount;
			    	if(prevDebCount == -1)
			    	{
			    		updateDeviceStatus(empObj, devPoll);
						debCountBeforeUpdate = empObj.getDebounceCount();
						if(oldObj != null)
						{
							oldObj.setProperties(empObj.getProperties());	
						}
				    }
					severity = dchk.checkDebounce(empObj, false, devPoll);
					// report only when a poll-count threshold is newly reached
					if(!(empObj.getDebounceCount() == DevicePollingConfigurations.attentionPollCount ||
							empObj.getDebounceCount() == DevicePollingConfigurations.troublePollCount ||
							empObj.getDebounceCount() == DevicePollingConfigurations.criticalPollCount) ||
						( prevDebCount == -1 &&
							debCountBeforeUpdate >= DevicePollingConfigurations.criticalPollCount) ||
							prevDebCount >= DevicePollingConfigurations.criticalPollCount )
					{
						severity =-1;
					}
					if((severity !=-1) ||
							(prevDebCount == -1) ||
							((prevDebCount >= DevicePollingConfigurations.criticalPollCount) &&
							 (prevState == 1))
							)
					{
						empObj.setState(2);
					}
					break;
				}
				else
				{
					if(empObj.getState()!=1 && empObj.getDebounceCount()>0){
						OpManagerLogger.printLog(4, ">>>> Not in clear severity "+empObj.getName());
						severity = clearSeverity;
						// Agent devices never re-resolve their address on recovery.
						if(!isAgentDevice && empObj.getStatus() == criticalSeverity){ 
							updateIpAddress(empObj);
						}
					}
					if(empObj.getDebounceCount()==-1){
						updateDeviceStatus(empObj, devPoll);
						DownDevices.getInstance().removeDependentUnavailable(empObj.getName());
						if(empObj.getStatus()!=clearSeverity) {
							severity =  clearSeverity;
						}
						if(oldObj != null)
						{
							oldObj.setProperties(empObj.getProperties());
						}
					}
					if(oldObj != null)
					{
						oldObj.setProperties(empObj.getProperties());
					}
					empObj.setDebounceCount(0);
					empObj.setState(1);
					break;
				}
			}
			// set the last poll response received time ,total polling time and request sent count of this poll
			retProps.put("respRecTime", respRecTime);
			retProps.put("totalOffset", totalOffset);
			retProps.put("reqSent", reqSent);
			
			if(! (empObj.getStatus() == prevStatus &&
					empObj.getDebounceCount() == prevDebCount &&
					empObj.getState() == prevState)
					)
			{
				OpManagerObject newOpmObj = new OpManagerObject();
				if(CoreTopoUtil.isScalabilityEnabled)
				{
					if(oldObj != null){
						newOpmObj.setName(empObj.getName());
						newOpmObj.setProperties(oldObj.getProperties());	
					}
					else
					{
						newOpmObj = empObj;
					}
					DeviceTopoUtil.getInstance();
					Properties props = DeviceTopoUtil.getMOProps(empObj.getName());
					if(props != null)
					{
						try
						{
							if(((Boolean)props.get("Managed")).booleanValue())
							{
								// The suppression check here uses the poll's severity rather than
								// the device status, so a recovery reported as clear always stores
								// the count.
								if(severity == clearSeverity || !SuppressAlarmDBUtil.isDeviceInSuppressionState(empObj.getName(), "Devices")){
									newOpmObj.setDebounceCount(empObj.getDebounceCount());
									DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "debouncecount is updated as "+newOpmObj.getDebounceCount()+ " for the device -> "+newOpmObj.getName());
								}
								newOpmObj.setState(empObj.getState());
								// The state is written before the debounce count here, the reverse
								// of the order in the TCP path.
								CoreTopoUtil.getInstance().updateStateByQuery(oldObj, newOpmObj);
								CoreTopoUtil.getInstance().updateDebounceByQuery(oldObj, newOpmObj);
								// An agent device leaving state 3 gets a request sent to its agent
								// after the update.
								if(isAgentDevice && prevState==3)
								{
									AgentUtil.sendRequestToAgentDevice(newOpmObj.getName());
								}
							}
						}
						catch(Exception rt)
						{			
							rt.printStackTrace();
						}
					}
				}
				else
				{	
					// Checked out through tApi, then updated and unlocked in finally, even when
					// the update throws.
					try {
						newOpmObj = (OpManagerObject)tApi.
						checkOut(empObj.getName(), DBServer.topodb.getLockTimeout());
					}
					catch(Exception e) {
						DefaultLogger.AVAIL_DEBUG.printErr(Level.FINE, "Exception occured while checkout opmanagerObject -> "+empObj.getName(), e);
						e.printStackTrace();
					}
					if (newOpmObj == null) {
						severity = -1;
					}
					else {
						
						if(newOpmObj.getManaged())
						{
						if(severity == clearSeverity || !SuppressAlarmDBUtil.isDeviceInSuppressionState(empObj.getName(), "Devices")){
							newOpmObj.setDebounceCount(empObj.getDebounceCount());
							DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "debouncecount is updated as "+newOpmObj.getDebounceCount()+ " for the device -> "+newOpmObj.getName());
						}
						newOpmObj.setState(empObj.getState());
						try
						{
							tApi.updateObject(newOpmObj,false,true);
						}			
						catch(Exception ec)
						{
							DefaultLogger.AVAIL_DEBUG.printErr(Level.FINE, "Exception occured while updating the newopmobj -> "+newOpmObj.getName(), ec);
							ec.printStackTrace();
						}			
						finally
						{
							DBServer.topodb.unlock(newOpmObj);
						}			
						if(isAgentDevice && prevState==3)
						{
							AgentUtil.sendRequestToAgentDevice(newOpmObj.getName());
						}	
					}
					else
					{
						DBServer.topodb.unlock(newOpmObj);
						severity = -1;
					}
					Properties currentProps = newOpmObj.getProperties();
					currentProps.remove("name");
					empObj.setProperties(currentProps);
					}
				}
			}
		}
		catch(Exception e)
		{
			DefaultLogger.AVAIL_DEBUG.printErr(Level.FINE, "Exception occured in device status poller -> "+managedObject.getName(), e);
			e.printStackTrace();
		}
    	retProps.setProperty("severity", String.valueOf(severity));
		return (retProps);
	}
	/**
	 * The primary's result comes from "result" for ping devices (port 0) or from "connected" for
	 * TCP devices, and the secondary is polled the same way. When the primary is down and the
	 * secondary answers, the secondary's properties are returned so the pair counts as reachable;
	 * otherwise the primary's properties return unchanged. HA monitoring details are updated only
	 * when either side raised or cleared an alert.
	 */
	private Properties pollForHADevices(OpManagerObject empObj, DeviceCache deviceCache, Properties retProps)
	{
		try{
			boolean isPrimaryDown = false;
			int primaryState = 1, secondaryState = 1;
			int primarySeverity = 0, secondarySeverity = 0;
			boolean result = true;
			result = 	empObj.getPortNumber() == 0 ? 
						Boolean.parseBoolean(retProps.getProperty("result")) :
						Boolean.parseBoolean(retProps.getProperty("connected"));
			
			if(!result){
				DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "retProps -> "+retProps+" for the device -> "+empObj.getName());
				isPrimaryDown = true;
				primaryState = 2;
			}

			primarySeverity = alertCheckforHADevices(empObj, deviceCache, result, true, retProps);

			Properties secondaryPollProps = new Properties();
			if(empObj.getPortNumber() == 0){
				// The secondary is pinged at the cached secondary IP with the device's IPv6 flag
				// and DLL choice.
				secondaryPollProps = OpManagerPing.getPingResult(deviceCache.getSecondaryIP(), null, empObj.getIsIpv6(), true, OpmStatusPollDAO.getInstance().useDLLCheck(empObj, OpManagerPing.isAvailMonDllLoaded),empObj,true);
				result = Boolean.parseBoolean(secondaryPollProps.getProperty("result"));
			}else{
				secondaryPollProps = checkSocket(deviceCache.getSecondaryIP(), empObj.getPortNumber());
				result = Boolean.parseBoolean(secondaryPollProps.getProperty("connected"));
			}



			if(isPrimaryDown && result){
				retProps = secondaryPollProps;
			}

			if(!result){
				DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "secondaryPollProps -> "+secondaryPollProps+" for the device -> "+empObj.getName());
				secondaryState = 2;
			}

			secondarySeverity = alertCheckforHADevices(empObj, deviceCache, result, false, secondaryPollProps);
			if(primarySeverity != 0 || secondarySeverity != 0){
				AvailabilityUtil.getInstance().updateHAMonitoringDetails(empObj.getMoID(), empObj.getName(), deviceCache.getHASecondaryMoID(), deviceCache.getSecondaryIP(), primaryState, secondaryState, deviceCache.getHAMode(), false, false);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return retProps;
	}
	/**
	 * Returns 0 when the server's cached state does not change. It returns minor when a server in
	 * state 1 is now unreachable, and clear when a server in state 2 answers. The entity is
	 * "<name>_PrimaryServer" or "<name>_SecondaryServer", so each side has its own alert.
	 */
	public int alertCheckforHADevices(OpManagerObject empObj, DeviceCache deviceCache, boolean isPingReachable, boolean isPrimary, Properties props){

		String source = empObj.getName();
		String entity= "", category = empObj.getCategory();
		String errorMsg = "", alarmCode = "HAPair_ServerUp";
		String eventType = "HAPair", output = null;


		int currentSeverity = 0;

		if(props != null){
			// The error text for the audit log prefers ping output, then the TCP error, then an
			// SNMP error.
			output = props.getProperty("output") != null ? props.getProperty("output") : 
					( props.getProperty("tcpErrorMsg") != null ? props.getProperty("tcpErrorMsg") : props.getProperty("snmpErrorMsg") );
		}

		if(!isPingReachable){
			alarmCode = "HAPair_ServerDown";
			if(isPrimary && deviceCache.getPrimaryState() == 1){

				entity = empObj.getName()+"_PrimaryServer";
				errorMsg = MessageFormat.format(haPrimaryDownMsg, empObj.getDisplayName());
				currentSeverity = minorSeverity;
			}else if( !isPrimary && deviceCache.getSecondaryState() == 1){
				entity = empObj.getName()+"_SecondaryServer";
				errorMsg = MessageFormat.format(haSecondaryDownMsg, deviceCache.getSecondaryIP());
				currentSeverity = minorSeverity;
			}
		}else{
			if(isPrimary && deviceCache.getPrimaryState() == 2){
				entity = empObj.getName()+"_PrimaryServer";
				errorMsg = MessageFormat.format(haPrimaryUpMsg, empObj.getDisplayName());
				currentSeverity = clearSeverity;
			}else if(!isPrimary && deviceCache.getSecondaryState() == 2){
				entity = empObj.getName()+"_SecondaryServer";
				errorMsg = MessageFormat.format(haSecondaryUpMsg, deviceCache.getSecondaryIP());
				currentSeverity = clearSeverity;
			}
		}

		// An event is raised for every transition, except that a down event is withheld while the
		// device is in alarm suppression; the return value is the same either way.
		if((currentSeverity != 0) && (currentSeverity == clearSeverity || (!SuppressAlarmDBUtil.isDeviceInSuppressionState(source, "Devices")))) {   
			DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "IPAddress Event is generated with errormsg -> "+errorMsg+" ,alarmcode -> "+alarmCode+" ,entity -> "+entity+" for the device -> "+empObj.getName());
			OpManagerServerUtil.generateEvent(source, currentSeverity, entity, category, errorMsg, alarmCode, empObj.getDisplayName(), eventType);
			// a server going down is also recorded in the data collection audit log
			if(output != null)
			{
				if(currentSeverity == minorSeverity)
				{
					String errorLogMsg = errorMsg+" :: "+output;
					// The audit entry is attached to the device's status polled data, which is
					// null if that lookup fails.
					PolledData pd = getPolledDataForDevice(empObj.getName());
        			DataCollectionAudit.getInstance().logDevicePollFailure(pd, errorLogMsg);
        		}
			}
		}				
		return currentSeverity;
	}
	/**
	 * Looks up polled data by a key made of "stat", a tab, the device name, a tab and a fixed
	 * suffix; returns null on any error.
	 */
	public PolledData getPolledDataForDevice(String agent)
	{
		try{
			String pdKey = "stat"+"\t"+agent+"\t"+"2.2.1.16"; //No i18n  
			PollAPI pollAPI = (PollAPI)(NmsUtil.getAPI("PollAPI"));
			return (PolledData)pollAPI.getPolledData(pdKey);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns 0 when no row matches the MOID or the query fails; the statement and result set are
	 * closed in finally.
	 */
	public int getPortNumberFromMoid(Long moid)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		int portNumber = 0;
		String query = "select PORTNUMBER from OpManagerObject oo inner join ManagedObject mo on oo.NAME=mo.NAME and MOID= ?";   //No I18N

		try{
			ps = ConnectionPool.getInstance().getPreparedStatement(query);
			ps.setLong(1, moid);
			rs = ps.executeQuery();

			if(rs.next())
			{
				portNumber = rs.getInt(1);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		} 
		finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return portNumber;
	}
	
	/**
	 * Rebuilds the debounce count and status from the device's "_Poll" alert when the count is
	 * unknown. The alarm code picks the threshold and severity, falling back when a threshold is
	 * -1. With attention 1 and trouble 3, "ONE POLL" gives count 1 and minor; with attention -1 it
	 * gives trouble minus 1, which is 2. No alert, a clear alert or any other code gives count 0
	 * and clear.
	 */
	public void updateDeviceStatus(OpManagerObject empObj, DevicePollingConfigurations devPoll){
		FaultToTopoIfc fault2Topo = EventMgr.getFaultMgr().getFaultToTopoImpl();
		try
		{
			Properties alertProps = EventMgr.getFaultMgr().getPropertiesOfAlert(empObj.getName()+"_Poll");

			if(alertProps != null &&  
					Integer.parseInt(alertProps.getProperty("severity")) != clearSeverity)  // No I18N
			{
				if(alertProps.getProperty("ALARMCODE").equals("ONE POLL"))  // No I18N
				{
					if(DevicePollingConfigurations.attentionPollCount != -1)
					{
						empObj.setDebounceCount(DevicePollingConfigurations.attentionPollCount);
					}
					else if(DevicePollingConfigurations.troublePollCount != -1)
					{
						empObj.setDebounceCount(DevicePollingConfigurations.troublePollCount-1);					  
					}
					else
					{
						empObj.setDebounceCount(DevicePollingConfigurations.criticalPollCount-1);						  
					}
					empObj.setStatus(minorSeverity);					  
				}
				else if(alertProps.getProperty("ALARMCODE").equals("THREE POLL"))  // No I18N
				{ 
					if(DevicePollingConfigurations.troublePollCount != -1)
					{
						empObj.setDebounceCount(DevicePollingConfigurations.troublePollCount);
					}
					else if(DevicePollingConfigurations.criticalPollCount != -1)
					{
						empObj.setDebounceCount(DevicePollingConfigurations.criticalPollCount-1);					  
					}
					else
					{
						empObj.setDebounceCount(DevicePollingConfigurations.attentionPollCount);						  
					}
					empObj.setStatus(majorSeverity);
				}
				else if(alertProps.getProperty("ALARMCODE").equals("DEVICE DOWN"))  // No I18N
				{
					if(DevicePollingConfigurations.criticalPollCount != -1)
					{
						empObj.setDebounceCount(DevicePollingConfigurations.criticalPollCount);
						
					}
					else if(DevicePollingConfigurations.troublePollCount != -1)
					{
						empObj.setDebounceCount(DevicePollingConfigurations.troublePollCount);						  
					}
					else
					{
						empObj.setDebounceCount(DevicePollingConfigurations.attentionPollCount);						  
					}
					empObj.setStatus(criticalSeverity);						  
				}
				else
				{					  
					empObj.setDebounceCount(0);				  
					empObj.setStatus(clearSeverity);
				}
			}					
			else
			{				  
				empObj.setDebounceCount(0);			  
				empObj.setStatus(clearSeverity);
			}
			// Runs for every case above, pushing the fault manager's status for the device to the
			// topology.
			fault2Topo.updateStatus(empObj.getName(), EventMgr.getFaultMgr().getStatus(empObj.getName()));
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	/**
	 * Re-resolves the DNS name when a device went critical or is recovering from critical. Nothing
	 * changes when polling by IP, when the address is unchanged or equals the object's name, or
	 * when another non-interface object already owns the new address. Otherwise the interface, the
	 * inet services and the device are updated in that order, because updateInterfaceAddress
	 * matches the interface by the old address before replacing it.
	 */
	public void updateIpAddress(OpManagerObject empObj) {
		String prevIpAddress = empObj.getIpAddress();
		try{
			String pollUsingIP = empObj.getPollUsingIPAddress();
			if("true".equalsIgnoreCase(pollUsingIP)) {
				DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "IPAddress update is restricted as pollUsingIP is configured for device ::: "+empObj.getName());
				return;
			}

			DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(empObj.getName());
			if(deviceCache == null )
			{
				DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "DeviceCache is empty for the device -> "+empObj.getName());
			}
			// A resolution failure throws, is logged, and leaves the object untouched.
			InetAddress addr = InetAddress.getByName(empObj.getDnsName());
			String  newIpAddress = addr.getHostAddress().trim();
			if(prevIpAddress.equals(newIpAddress) || empObj.getName().equals(newIpAddress)) {
				return;
			}
			String newMOName = getMOName(newIpAddress);
			if (newMOName != null) {
				OpManagerLogger.printLog(1, "DevicePoller::UpdateIPAddress Device name :: "+empObj.getName()+" prevIPAddress "+prevIpAddress+" new IPAddress "+newIpAddress+" is already associated with "+newMOName);// No I18N
			}
			else {
				updateInterfaceAddress(empObj,tApi, newIpAddress);
				
				updateInetServices(empObj.getName(), newIpAddress, tApi);
				
				tApi.updateObject(empObj,false,false);
				DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "New IPAddress ::: "+newIpAddress+"is updated for device ::: "+empObj.getName());
			}
		}catch(Exception e){
			DefaultLogger.AVAIL_DEBUG.printErr(Level.FINE, "Exception occured while updating IPAddress for the device -> "+empObj.getName(), e);
		}
	}
	
	/**
	 * Repoints each polled data entry whose dnsName is the old address. It points to the agent
	 * name when the server role is not 2 and the agent differs from the old address, and to the
	 * new address otherwise. The owner is cleared before modifyPoll.
	 */
	public static void updatePolledData(String agent,String prevIpAddress,String newIpAddress)
	{
		try
		{	
			PollAPI pollApi = (PollAPI)NmsUtil.getAPI("PollAPI");			
			Properties p = new Properties();
			p.put("dnsName",prevIpAddress);
			Vector pdKeys = pollApi.getObjects("PolledData",p) ;
	        for(int i=0;i<pdKeys.size();i++)
            {
				PolledData pd = (PolledData)pdKeys.elementAt(i);
				if(pd != null)
				{
					if((NmsUtil.getServerRole() != 2) && (!prevIpAddress.equals(agent)))
					{
						pd.setDnsName(agent);
					}
					else {
						pd.setDnsName(newIpAddress);
					}			
					pd.setOwnerName(null);		
					pollApi.modifyPoll(pd,true);
				}
			}			
		}
		catch(Exception e)
		{
			OpManagerLogger.printLog(4,"exception while updating polledData "+e);// No I18N
			e.printStackTrace();
		}
	}
	/**
	 * Returns "" for a null or blank address, null when no non-interface topology object has the
	 * address, and the last row's name when several do.
	 */
	private String getMOName(String ipAddress) {
		if(ipAddress == null || ("".equals(ipAddress.trim()))) {
			return "";
		}
		String objName = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ArrayList psStmtValues = new ArrayList();
			ArrayList psStmtValTypes = new ArrayList();
			String query = "select NAME from TopoObject where IPADDRESS=? AND ISINTERFACE='false'";//No I18N
			psStmtValues.add(ipAddress);
			psStmtValTypes.add(TopoDBUtil.STRING);
			rs = TopoDBUtil.getInstance().getResultSet(ps,query,psStmtValues,psStmtValTypes);//No I18N
			if(rs != null) {
				while (rs.next()) {
					objName = rs.getString(1);
				}
			}
		} catch(Exception e) {
			OpManagerLogger.printLog(4, "RH3 : changeRouterInterfaceName method : exception "+e);// No I18N
		}
		finally 
		{
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return objName;
	}
	/**
	 * For SNMP nodes, the first IpAddress object matching the parent and the current address is
	 * updated if it is an SnmpInterface. A node's dnsName is replaced only when it equalled the
	 * old address, so real host names stay. The new address is set on the object last, after any
	 * store update, so the caller must store the object again.
	 */
	public static void updateInterfaceAddress(OpManagerObject omobj,TopoAPI topoAPI,String ipAddress){
		try{
			if (omobj instanceof SnmpNode) {
				Properties matchCriteria = new Properties();
				matchCriteria.setProperty("parentNode", omobj.getName()); //No I18N
				matchCriteria.setProperty("ipAddress", omobj.getIpAddress()); //No I18N
				Vector interfaceObjects = topoAPI.getObjects( "IpAddress", matchCriteria);   //No I18N
				if (interfaceObjects != null && !interfaceObjects.isEmpty()) {
					IpAddress ia = (IpAddress)interfaceObjects.get(0);
					if ((Object)ia instanceof SnmpInterface) {
						SnmpInterface si = (SnmpInterface)(Object)ia;
						si.setIpAddress(ipAddress);
						topoAPI.updateObject(si, false, false);
					}
				}
			}
			
			String prevIpAddress = omobj.getIpAddress(); 
			
			if(omobj instanceof Node)
			{
				Node node = (Node)omobj;
				boolean isIPv6Addr = IPv6UtilManager.getIpv6Util().isIpv6Address(ipAddress);		    
				omobj.setIsIpv6(isIPv6Addr);
				Properties nodeProps = node.getProperties();
				String dnsName = nodeProps.getProperty("dnsName");
				if(prevIpAddress.equals(dnsName))
				{
					nodeProps.setProperty("dnsName", ipAddress); // No I18N
					node.setProperties(nodeProps);
					try{
						topoAPI.updateObject(node,false,false);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			omobj.setIpAddress(ipAddress);


		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Every object whose interfaceName property equals the given name is checked out and gets the
	 * new target address; updateIpAddress passes the device name. Any exception ends the loop and
	 * leaves later services unchanged.
	 */
	public static void updateInetServices(String interfaceName,String ipAddress,TopoAPI tApi){

		Properties prop = new Properties();
		prop.setProperty( "interfaceName", interfaceName); //No I18N
		try {
			Vector services = tApi.getObjectNamesWithProps(prop);
			if (services != null) {
				for (Enumeration enu = services.elements();enu.hasMoreElements();) {	
					String serviceName = (String)enu.nextElement();
					InetService inetServ = (InetService)tApi.checkOut(serviceName);
					inetServ.setTargetAddress(ipAddress);
					tApi.updateObject(inetServ,false,true);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
