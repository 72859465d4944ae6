/*
 * Collects REST API data for the monitors of one parent device. The constructor resolves
 * credentials, host and port and loads the device model. Polled data is queued with addPD and
 * drained by run or startDataCollection inside one login/logout session, while getAvailStatus
 * handles a single polled data synchronously. Both synchronized methods use the model's additional
 * properties and the same builder, and they never run at once on one instance.
 */
package com.calvodex.opmanager.server.restapi.fw;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.nms.poll.PolledData;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.configs.DeviceConfig;
import com.calvodex.opmanager.server.restapi.configs.TableConfig;
import com.calvodex.opmanager.server.restapi.parsers.xml.CategoryRestAPIMapXMLParser;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An individual instance of this class will be created for every new device
 */
public class DataCollectionHandler extends RestAPIHitter implements Runnable{
	
	/**
	 * Unbounded queue of pending PolledData; addPD may add entries while a run is draining it.
	 */
	private LinkedBlockingQueue pdList = null;
	private String parentDevice = null;
	private RESTAPIInstanceBuilder builder = null;
	/**
	 * Used only to load the device model file; builder carries the API calls.
	 */
	private RESTAPIInstanceBuilder versionBuilder = null;
	private DeviceConfig deviceModel = null;
	private AtomicBoolean schedulerStatus = new AtomicBoolean(false);
	/**
	 * Credentials, the parentObj entry and the model's additional properties, passed to every
	 * login.
	 */
	Properties additionalProps = new Properties();
	
	public DataCollectionHandler(String parentDevice) throws Exception{
		this.parentDevice = parentDevice;
		pdList = new LinkedBlockingQueue();
		initialize();
	}
	
	/**
	 * Initialization for invoking the APIs
	 */
	private void initialize() throws Exception {
		// Missing credentials or a poll host that cannot be found abort construction with an
		// exception, so no handler exists without both.
		DeviceCache cache = DeviceCacheHandler.getInstance().getDevice(parentDevice); 
		String deviceType = cache.getDeviceType(); 
		String category = cache.getCategory();
		Properties credentialDetails = RestAPIV2Util.getCredentialsForDevice(parentDevice);
		if(credentialDetails == null){
			throw new Exception("Credential not available");
		}
		additionalProps.putAll(credentialDetails);
		//getting the port number here
		Integer port = Integer.parseInt((String)credentialDetails.get("port"));
		//getting the protocol details here
		String protocol = (String)additionalProps.get("protocol");
		additionalProps.put("parentObj", parentDevice);
		String hostName =APIUtil.getInstance().getPollUsing(parentDevice);
		if(hostName == null){
			RESTAPILogger.critical("Unable to get the for url for hosted server ... ");
			throw new Exception("unable to get Report server");
		}
		versionBuilder = new RESTAPIInstanceBuilder(hostName,port + "",protocol,"");
		builder = new RESTAPIInstanceBuilder(hostName,port + "",protocol,"");//here version should get from the root
		try{
			// String.valueOf turns a missing timeout into the text null, so the check is made on
			// the raw value; a non-numeric timeout is logged, and both builders keep their
			// default.
			String timeOut = String.valueOf(credentialDetails.get("timeout"));
			if(credentialDetails.get("timeout") != null){
				versionBuilder.timeout = Integer.parseInt(timeOut);
				builder.timeout = Integer.parseInt(timeOut);
			}
		}catch(Exception e){
			RESTAPILogger.error("Exception when getting timeout :: ",e);
		}
		// The model is chosen by category and device type, using versionBuilder.
		deviceModel = CategoryRestAPIMapXMLParser.getInstance().getModelFile(category, deviceType,versionBuilder);
		additionalProps.putAll(deviceModel.getAdditionalProps());
	}
	/**
	 * Add the polled data to the queue
	 * @param pd
	 */
	public void addPD(PolledData pd){
		pdList.add(pd);
	}
	
	/**
	 * starts the data collection work for the queued polled data
	 */
	@Override
	public void run() {
		startDataCollection();
	}	
	/**
	 * The flag keeps overlapping runs from draining the queue together. The check-and-set is
	 * atomic, so only one thread gets past it.
	 */
	public synchronized void startDataCollection(){
		if(!schedulerStatus.compareAndSet(false, true)){
			return;
		}
		try {
			// One login covers the whole drain, and entries added during the loop are handled in
			// the same session.
			login();
			PolledData pd = null;
			Properties add = deviceModel.getAdditionalProps();
			while(!pdList.isEmpty()){
				pd = (PolledData) pdList.take();
				DeviceCache cache = DeviceCacheHandler.getInstance().getDevice(pd.getAgent());
				// A shallow clone of the model's properties is taken before each entry and set
				// back afterwards, so the model leaves each entry with the properties as they were
				// before it.
				Properties propsBeforePD = (Properties)add.clone();
				processPD(pd,cache);
				deviceModel.setAdditionalProps(propsBeforePD);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The flag is cleared and the session closed even when an exception is thrown.
			schedulerStatus.set(false);
			try{
				logout();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds a PDProps row for the polled data, then runs the monitor or discovery APIs. It returns
	 * null when the device is not cached, the response properties of the matched config, or empty
	 * Properties when neither config names the monitor. Only monitor configs get an MOProps row
	 * and response processing.
	 */
	private Properties processPD(PolledData pd,DeviceCache cache){
		Properties pdProps = new Properties();
		if(pd != null){
			pdProps.put("agent", pd.getAgent());
			pdProps.put("pollid", pd.getId());
			pdProps.put("polledtime", System.currentTimeMillis());
			Properties prop = new Properties();
			prop.put("ROW_0", pdProps);
			deviceModel.addAdditionalProps("PDProps", prop);
		}
		if(cache == null){
			RESTAPILogger.debug(MessageFormat.format("RESTAPI DataCollection Device cache not found for device {0} for Monitor {1} so returning",pd.getAgent(),pd.getName()));
			return null;
		}
		String monitorName = pd.getName();
		RESTAPILogger.debug(MessageFormat.format("RESTAPI DataCollection invoked for device {0} for Monitor {1} ",cache.getName(),monitorName));
		TableConfig currentMonitor = null;
		boolean isMonitor = false;
		if(deviceModel.hasMonitor(monitorName)){
			currentMonitor = deviceModel.getMonitor(monitorName);
			Properties prop = new Properties();
			Properties moProps = new Properties();
			moProps.put("moname", cache.getName());
			moProps.put("moid", cache.getMoID());
			prop.put("ROW_0", moProps);
			deviceModel.addAdditionalProps("MOProps", prop);
			isMonitor = true;
		}else if (deviceModel.hasDiscoveryConfig(monitorName)){
			currentMonitor =  deviceModel.getDiscoveryTableConfig(monitorName);
		}
		if(currentMonitor != null){
			startAPIs(deviceModel, currentMonitor,builder);
			if(isMonitor){
				processAPIResponseForMonitoring(pd, currentMonitor,currentMonitor.getResponseProps());	
			}
			return currentMonitor.getResponseProps();
		}else{
			RESTAPILogger.critical(" Table config is missing for "+monitorName + "  , thus unable to monitor the data");
		}
		return new Properties();
	}
	
	public boolean getSchedulerStatus(){
		return schedulerStatus.get();
	}
	/**
	 * Runs one polled data in its own session and returns processPD's result, which is null for an
	 * uncached device.
	 */
	public synchronized Properties getAvailStatus(PolledData pd) throws Exception{
		login();
		DeviceCache cache = DeviceCacheHandler.getInstance().getDevice(pd.getAgent()); 
		Properties toBeReturned = processPD(pd, cache);
		logout();
		return toBeReturned;
	}
	/**
	 * Login and logout delegate to the device model with the shared builder; login also passes
	 * additionalProps.
	 */
	public boolean login(){
		 return deviceModel.login(builder,additionalProps);
	}
	public boolean logout(){
		return deviceModel.logout(builder);	 
	}
	
}
