/*
 * Waits for the server startup notification, then looks up the Topo API bean, runs a startup
 * discovery and subscribes to persistence changes on the AddressConfiguration table. Each change
 * notification registers a transaction Synchronization, and only after that transaction commits
 * does a new thread run DiscoveryInitializer. For each changed address configuration,
 * DiscoveryInitializer makes sure a Network record exists, creating one if needed, and then starts
 * network or network-element discovery. The shared discAPI field is set by the startup listener
 * and cleared by stop(). onMessage ignores changes while it is null. The link-discovery methods
 * load a LinkDiscovery implementation by class name on each call.
 */
package com.adventnet.nms.topo.discovery.service;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.message.DataObjectFilter;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.Service;
import com.adventnet.nms.topo.TopoAPI;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.LinkDiscovery;
import com.adventnet.nms.topo.discovery.model.NetworkDiscoveryStateConstants;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.wf.network.task.NetworkDiscoveryStartTask;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.internal.IpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;

/**
 * Service for initializing and triggering Device Discovery
 * 
 */
public class DiscoveryService implements Service, MessageListener
{
	private Logger logger = Logger.getLogger(DiscoveryService.class.getName());
	/**
	 * Set by StartUpListener once the server has started and reset to null by stop(); onMessage
	 * uses null to mean that no discovery should be triggered.
	 */
	private TopoAPI discAPI = null;
	private boolean listenNotification = false;

	public DiscoveryService() throws Exception
	{
	}

	public void create(DataObject DO) throws Exception {

	}
	
	/**
	 * Only registers for the startup notification; discovery and the address-configuration
	 * subscription wait until that notification arrives.
	 */
	public void start() throws Exception 
	{
		listenForServerStartup();
	}

	public void destroy() throws Exception 
	{
	}

	/**
	 * Service API for start discovery
	 */
	public void startDiscovery() throws TopoException 
	{
		try
		{
			// Relies on discAPI having been set by the startup listener; any exception from this
			// call, including one raised before startup, is rethrown as a TopoException.
			this.discAPI.startDiscovery();
		}
		catch (Exception e)
		{
			throw new TopoException(e.getMessage(), e);
		}
	}

	public void stop() throws Exception
	{
		logger.entering("DiscoveryService", "stopService");
		try
		{
			// Clearing the reference makes onMessage ignore later address-configuration changes
			// until the next startup notification sets it again.
			this.discAPI = null;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	/**
	 * Set true or false for discovery started based on persistence trigger
	 * @param value
	 */
	public void setListenNotification(String value){
		// Boolean.valueOf is true only for "true" in any letter case; any other text, including
		// null, gives false.
		listenNotification=Boolean.valueOf(value);
		logger.log(Level.FINEST,"init listenNotification {0}",String.valueOf(listenNotification));
	}
	/**
	 * discover layer2 links using the given classname
	 * 
	 * @param className classname
	 */ 
	public void discoverLayer2Links(String className) 
	throws TopoException
	{
		try
		{
			// The class must implement LinkDiscovery and have an accessible no-argument
			// constructor; a class that does not implement it fails the cast with an unchecked
			// ClassCastException, which is not wrapped as the checked loading errors below are.
			LinkDiscovery dc = (LinkDiscovery)Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
			logger.log(Level.FINEST,"Layer2 Discovery {0}",className);
			dc.discoverLayer2Links();
		}
		catch (ClassNotFoundException e)
		{
			throw new TopoException(e.getMessage(), e);
		}
		catch (IllegalAccessException e)
		{
			throw new TopoException(e.getMessage(), e);
		}
		catch (InstantiationException e)
		{
			throw new TopoException(e.getMessage(), e);
		}       
		
	}
	/**
	 * discover layer3 links using the given classname
	 * 
	 * @param className classname
	 */
	public void discoverLayer3Links(String className) 
	throws TopoException
	{
		try
		{
			// Same loading rules as discoverLayer2Links; a new instance is created on every call,
			// so no state is kept between calls.
			LinkDiscovery dc = (LinkDiscovery)Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
			logger.log(Level.FINEST,"Layer3 Discovery {0}",className);
			dc.discoverLayer3Links();
		}
		catch (ClassNotFoundException e)
		{
			throw new TopoException(e.getMessage(), e);
		}
		catch (IllegalAccessException e)
		{
			throw new TopoException(e.getMessage(), e);
		}
		catch (InstantiationException e)
		{
			throw new TopoException(e.getMessage(), e);
		}
	}
/**
 * 
 * analyze Discovered Devices using the given classname.
 *  
 * @param className classname
 */
	public void analyzeDiscoveredDevices(String className) 
	throws TopoException
	{
		try{
		// Loaded the same way as the link-discovery methods, but runs the device analysis step on
		// the new instance.
		LinkDiscovery dc = (LinkDiscovery)Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
		logger.log(Level.FINEST,"analyzeDiscoveredDevices {0}",className);
		dc.analyzeDiscoveredDevices();
		}
		catch(ClassNotFoundException e){
			throw new TopoException(e.getMessage(), e);
		}
		catch(IllegalAccessException e){
			throw new TopoException(e.getMessage(), e);
		}
		catch(InstantiationException e){
			throw new TopoException(e.getMessage(), e);
		}
	}
	
	private void initAddressConfigTrigger() throws Exception{
		
		// The filter limits notifications to the AddressConfiguration table and operation type 1,
		// so onMessage only receives those changes.
		DataObjectFilter dobjFilter  = new DataObjectFilter();		
		List tableList = new ArrayList();
		tableList.add("AddressConfiguration");
		dobjFilter.setTableList(tableList);		
		dobjFilter.setOperationType(1);		
		Messenger.subscribe("DataModelTopic",this,true,dobjFilter);
		logger.log(Level.FINEST," Successfully subscribed");
	}
	
	/**
	 * Runs inside the transaction that made the change, so discovery is deferred to a
	 * Synchronization instead of reading data that is not yet committed.
	 */
	public void onMessage(Object msgArg) 
	{
			if(discAPI == null){
				// The service is stopped; no discovery is started for this change.
				return;
			}
			try{
				// Discovery is started only after the transaction commits
				Synchronizer sync = new Synchronizer(msgArg);			
				// If there is no current transaction to register with, or registration fails, the
				// error is only printed and this change starts no discovery.
				Transaction tm = DataAccess.getTransactionManager().getTransaction();
				tm.registerSynchronization(sync);
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	private void listenForServerStartup() throws Exception {
		
		// StartUpListener receives the notification; until then discAPI stays null.
		Messenger.subscribe("startupNotification", new StartUpListener(), true, null);
		System.out.println("Test Print=successfully registered server startup==");
	}
	
	class StartUpListener implements MessageListener {
		public void onMessage(Object msgObj) {
			try {
				// Order matters: discAPI is set and the startup discovery started before the
				// subscription is made, so change messages only arrive once discAPI is usable. Any
				// failure is logged and rethrown as a RuntimeException.
				discAPI = (TopoAPI)BeanUtil.lookup("Topo");
				// Startup discovery
				discAPI.startDiscovery(true);
				initAddressConfigTrigger();
			} 
			catch (Exception e) {
				logger.log(Level.SEVERE,"Exception while processing server startup message");
				e.printStackTrace();
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		
	}

	class DiscoveryInitializer implements Runnable{
		/**
		 * Holds the notification message, which run() expects to be an OperationInfo carrying the
		 * changed rows.
		 */
		Object toDiscover = null;
		public DiscoveryInitializer(Object obj){
			this.toDiscover = obj;
		}
		
		public void run(){
			try{
			OperationInfo oInfo = (OperationInfo)toDiscover;

    		DataObject dobj = oInfo.getDataObject();
    		
    	
    		logger.log(Level.FINEST," The DataObject obtained through Persistence Notification is {0}",dobj);
    		// Rows with NETWORKNAME take the network path and rows with NENAME take the
    		// network-element path; a row with neither column set is skipped.
    		Iterator addrConfIter = dobj.getRows("AddressConfiguration");
    		while(addrConfIter.hasNext()){
    		    
    		    Row net = (Row)addrConfIter.next();
				logger.log(Level.FINEST,"Row "+net);
    		    if(net.get("NETWORKNAME")!= null) {
    		        
    		        //To find out if a network already by table Network
    		        //if yes start discovery on the network otherwise create Network object for the configuration
    		        Row ipv4AddrConf = new Row("Ipv4AddressConfiguration");
    		        // ADDRESSID links the configuration row to its Ipv4AddressConfiguration row,
    		        // and that IP row is what is used to find an existing Network.
    		        ipv4AddrConf.set("ADDRESSID",net.get("ADDRESSID"));
    		        DataObject ipv4AddDO = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration",ipv4AddrConf);
    		        ipv4AddrConf = ipv4AddDO.getFirstRow("Ipv4AddressConfiguration");
    		        DataObject dao = DiscoveryUtil.getNetwork(ipv4AddrConf);
    		        if(!dao.containsTable("Network")){
    		            
    		            // Create a Network and start the discovery
    		            DataObject networkDO = NetworkDiscoveryStartTask.modelNetwork(ipv4AddrConf);
    		            // A newly modelled network starts in state SHALLOW_DISCOVERY_STARTED (1).
    		            networkDO.set("Network","DISCOVERYSTATE",new Integer(NetworkDiscoveryStateConstants.SHALLOW_DISCOVERY_STARTED));
    		            try{
    		            	// The insert runs in its own transaction. A failure whose cause is a
    		            	// DataAccessException with error code 1001 is logged and discovery
    		            	// goes on; any other failure is rethrown and stops processing of the
    		            	// remaining rows.
    		            	discAPI.addResourceInNewTransaction(networkDO);
    		            }catch(Exception dae){
    		            	boolean throwExp = true;
    		                  if (dae.getCause() instanceof DataAccessException)
    		                  {
    		                      int errorCode=((DataAccessException) dae.getCause()).getErrorCode();
    		                      if (errorCode == 1001)
    		                      {
    		                          //The network is already in the DB
		                        	  logger.log(Level.INFO, "Network for the configuration " + ipv4AddrConf + " is already  available in the DB. Proceeding with the discovery.");
    		                          throwExp = false;
    		                      }
    		                  }
    		                  if(throwExp)
    		                  {
    		                	  throw dae;  
    		                  }            		            	
    		            }
    		        }
    		        // Reached both when the network already existed and when it was just created
    		        // or reported as present.
    		        discAPI.startDiscovery(net);
                    
    		    }else if(net.get("NENAME") != null){
    		        
    		        /*If there is a configuration based on NE name, check if a network is already created for the configuration
    		        If yes start the discovery on the network, otherwise create network for the configuration*/
    		        Row ipv4AddrConf = new Row("Ipv4AddressConfiguration");
    		        ipv4AddrConf.set("ADDRESSID",net.get("ADDRESSID"));
    		        DataObject ipv4AddDO = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration",ipv4AddrConf);
    		        ipv4AddrConf = ipv4AddDO.getFirstRow("Ipv4AddressConfiguration");
    		        
    		        //get the network address using netmask and ip address from ipv4addressconfiguration
    		        String netAddress = IpUtil.getNetAddr((String)ipv4AddrConf.get("IPADDRESS"),(String)ipv4AddrConf.get("NETMASK"));
    		        // Only the fetched row object is changed here; it is not written back, and it
    		        // is used for the lookup and for modelling the network.
    		        ipv4AddrConf.set("IPADDRESS",netAddress);
    		        DataObject dao = DiscoveryUtil.getNetwork(ipv4AddrConf);
    		        if(!dao.containsTable("Network")){

    		            DataObject networkDO = NetworkDiscoveryStartTask.modelNetwork(ipv4AddrConf);
    		            networkDO.set("Network","DISCOVERYSTATE",new Integer(NetworkDiscoveryStateConstants.SHALLOW_DISCOVERY_STARTED));
    		            try{
    		            	discAPI.addResourceInNewTransaction(networkDO);
    		            }catch(Exception dae){
    		            	boolean throwExp = true;
    		                  if (dae.getCause() instanceof DataAccessException)
    		                  {
    		                      int errorCode=((DataAccessException) dae.getCause()).getErrorCode();
    		                      if (errorCode == 1001)
    		                      {
    		                          //The network is already in the DB
		                        	  logger.log(Level.INFO, "Network for the configuration " + ipv4AddrConf + " is already  available in the DB. Proceeding with the discovery.");
    		                          throwExp = false;
    		                      }
    		                  }
    		                  if(throwExp)
    		                  {
    		                	  throw dae;  
    		                  }     		            	
    		            }
    		        }
    		        // Element-level discovery is started for the configuration row instead of
    		        // discovery of the whole network.
    		        discAPI.startNetworkElementDiscovery(net);
    		        
    		    }
    		}
			}catch(TopoException te){
				// Any failure ends this discovery thread with a RuntimeException, and rows after
				// the failing one are not processed.
				throw new RuntimeException(te.getMessage(), te);
			}catch(Exception e){
				throw new RuntimeException(e.getMessage(), e);				
			}		    
    		
    		
		}
	}

	private class Synchronizer implements Synchronization{
		Object obj = null;
		public Synchronizer(Object msgArg){
			obj = msgArg;
		}
		

		public void afterCompletion(int status)
		{
			try{
			// Discovery runs only for a committed transaction; a rolled-back change starts
			// nothing. It runs on a new thread so that it stays outside the completion callback.
			if(status == javax.transaction.Status.STATUS_COMMITTED){
			Thread disc = new Thread(new DiscoveryInitializer(obj));
			disc.start();
			}
			}catch(Exception e){
				e.printStackTrace();
			}	
		}

		public void beforeCompletion()
		{
		}		
	}
}
