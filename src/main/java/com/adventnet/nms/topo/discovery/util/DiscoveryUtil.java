/*
 * Static helpers for the discovery module: they look up service beans (topology, mapper, IP,
 * severity, persistence, work engine) and cache most of them, run persistence queries that resolve
 * configuration rows, schedules, networks and the local device, and drive per-address discovery
 * tasks. Most helpers wrap any failure in TopoException with the original message and cause.
 * enableSchedule registers each NetworkDiscoveryStartTask in a shared map keyed by ADDRESSID
 * before running it, so stopDiscovery can signal that task and remove can drop it. The
 * local-device lookups share static caches: getLocalDeviceAddress builds a flat list once, and
 * getLocalResourceID keeps the ID it derives from that list.
 */
package com.adventnet.nms.topo.discovery.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.service.ServiceUtil;
import com.adventnet.nms.severity.Severity;
import com.adventnet.nms.topo.TopoAPI;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.wf.network.task.NetworkDiscoveryStartTask;
import com.adventnet.nms.topo.mapper.MapperAPI;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.config.RAConfigurationAPI;
import com.adventnet.protocol.ip.IPAPI;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.service.WorkEngineService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryUtil {

    private static Logger logger = Logger.getLogger(DiscoveryUtil.class.getName());
  
    /**
     * Service beans cached by their getters after the first successful lookup; each stays null
     * until then, so a failed lookup is retried on the next call.
     */
    private static TopoAPI imApi = null;
    private static IPAPI ipAPI =null;
    private static MapperAPI mapApi = null;
    private static Severity severity = null;
    /**
     * Holds whichever bean getPersistence(String) looked up last; it is overwritten on every call
     * and never returned as a cache.
     */
    private static Persistence persistence = null;
    /**
     * Bean looked up under "Persistence" once by getCachePersistence and reused afterwards.
     */
    private static Persistence cachepersistence = null;
    private static RAConfigurationAPI raConfigAPI = null;
    /**
     * Result of getLocalResourceID; once set it is returned without querying again.
     */
    private static Long localIPID = null;
    /**
     * Raw "localip" response from IPAPI, a list of lists, fetched once by getLocalDeviceAddress.
     */
    private static List ipList = null ;
    /**
     * Flattened address list built from ipList; once non-null, getLocalDeviceAddress returns it as
     * is.
     */
    private static List retipList = null;
    private static MapperUtil mapp = null;
    /**
     * Discovery work engine cached by getWorkEngine.
     */
    private static WorkEngine we = null;
    /**
     * Indicates whether the local interface has been discovered.
     */
    public static boolean localInterfaceDiscovered = false;
    
    /**
     * Maps an ADDRESSID to the NetworkDiscoveryStartTask that enableSchedule created for it; every
     * access in this class synchronizes on the map itself.
     */
    private static HashMap ndstToaddrRow = new HashMap();
    
    /**
     * Signals the discovery task registered for the address to stop.
     * @param addrId
     *          Corresponds to the ADDRESSID of IPv4AddressConfiguration.
     */
    public static void stopDiscovery(Long addrId) {
      NetworkDiscoveryStartTask task;
      synchronized (ndstToaddrRow) {
        task = (NetworkDiscoveryStartTask)ndstToaddrRow.get(addrId);
      }
      // The task is read under the map's lock, but setProceed is called after the lock is
      // released; an address with no registered task makes this a no-op.
      if(task != null)
    	task.setProceed(false);
    }
    


	/**
	 * Looks up WorkEngineService through ServiceUtil, asks it for the engine named "discovery" and
	 * caches the result in we; any lookup failure becomes a TopoException.
	 */
	public static WorkEngine getWorkEngine() throws TopoException {
		if(we != null) {
			return we;
		}
		try {
            WorkEngineService weSvc = (WorkEngineService)ServiceUtil.lookup("WorkEngineService");
            we = weSvc.getWorkEngine("discovery");
            return we;
        }
        catch (Exception ne) {
	        throw new TopoException(ne.getMessage(), ne);
        }
	}




    /**
     * Same lazy pattern as getWorkEngine: the "Topo" bean is looked up once and reused.
     */
    public static TopoAPI getTopoAPI() throws TopoException {
        if(imApi != null) {
            return imApi;
        }
        try {
            imApi = (TopoAPI)BeanUtil.lookup("Topo");
            return imApi;
        }
        catch (Exception me) {
	        throw new TopoException(me.getMessage(), me);
        }
    }
    /**
     * Lazily looks up and caches the "MapperAPI" bean.
     */
    public static MapperAPI getMapperAPI() throws TopoException {
        if(mapApi != null) {
            return mapApi;
        }
        try {
            mapApi = (MapperAPI)BeanUtil.lookup("MapperAPI");
            return mapApi;
        }
        catch (Exception me) {
	        throw new TopoException(me.getMessage(), me);
        }
    }
    /**
     * Lazily looks up and caches the "RAConfigurationAPI" bean; the return sits after the try
     * block, with the same outcome as the other getters.
     */
    public static RAConfigurationAPI getRAConfigurationAPI() throws TopoException {
    	if(raConfigAPI != null) {
    	    return raConfigAPI;
    	}
    	try {
	        raConfigAPI = (RAConfigurationAPI) BeanUtil.lookup("RAConfigurationAPI");
        }
        catch (Exception me) {
	        throw new TopoException(me.getMessage(), me);
        }
	    return raConfigAPI;
    }
    
    /**
     * Shorthand for the bean named "Persistence"; every call performs a fresh lookup.
     */
    public static Persistence getPersistence() throws TopoException {
        return getPersistence("Persistence");
    }
    
    /**
     * Looks up the named bean on every call and stores it in the shared persistence field.
     * getConfigurationRecord, getNetwork, the getInterfaceID variants and
     * getTypeRecordConfiguration read through this path, while getSchedules,
     * getIPv4AddressConfiguration and getDO use getCachePersistence.
     */
    public static Persistence getPersistence(String jndiName) throws TopoException {
        try {
            persistence = (Persistence) BeanUtil.lookup(jndiName);
        }
        catch (Exception me) {
	        throw new TopoException(me.getMessage(), me);
        }
	    return persistence;
    }
    
    /**
     * Uses the same "Persistence" name as getPersistence(), but looks it up only once and keeps it
     * in cachepersistence.
     */
    public static Persistence getCachePersistence() throws TopoException {
        if(cachepersistence != null) {
            return cachepersistence;
        }
        try {
            cachepersistence = (Persistence) BeanUtil.lookup("Persistence");
            return cachepersistence;
        }
        catch (Exception me) {
	        throw new TopoException(me.getMessage(), me);
        }
    }
    
    /**
     * Lazily looks up and caches the "Severity" bean.
     */
    public static Severity getSeverityAPI() throws TopoException {
        if (severity != null) {
            return severity;
        }
        try {
            severity = (Severity) BeanUtil.lookup("Severity");
            return severity;
        }
        catch (Exception me) {
	        throw new TopoException(me.getMessage(), me);
        }
    }
    
    /**
     * Lazily looks up and caches the "IPAPI" bean, which getLocalDeviceAddress uses to read the
     * local addresses.
     */
    public static IPAPI getIpAPI() throws TopoException {
        if(ipAPI != null) {
            return ipAPI;
        }
        try {
            ipAPI = (IPAPI)BeanUtil.lookup("IPAPI");
            return ipAPI;
        }
        catch (Exception me) {
	        throw new TopoException(me.getMessage(), me);
        }
    }

    /**
     * Removes the discovery task registered for the address.
     * @param addrId Corresponds to ADDRESSID of IPv4AddressConfiguration.
     */
    public static void remove(Object addrId) {
      // Dropping the mapping means stopDiscovery no longer reaches the task; removing an unknown
      // ID leaves the map unchanged.
      synchronized (ndstToaddrRow) {
        ndstToaddrRow.remove(addrId);
      }
    }
    
    /**
     * Returns the SCHEDULENAME of the first schedule row found by getSchedules whose SCHEDULETYPE
     * equals scheduleType. It returns null when there are no schedules or none of that type. For
     * example, rows (daily, D1) and (weekly, W1) with scheduleType "weekly" yield W1.
     */
    public static String getScheduleName(Row netConfig,String scheduleType) throws TopoException {
        Object[] param ={netConfig,scheduleType};
        logger.entering("DiscoveryUtil","getScheduleName",param);
        
        String retString = null;
        try{
            Iterator scheduleIt = getSchedules(netConfig);
            // getSchedules returns null for tables other than NetworkConfiguration and
            // NetworkElementConfiguration.
            if(scheduleIt == null) {
            	logger.log(Level.FINEST,"schedule is null");
            	return retString;
            }
            while(scheduleIt.hasNext()) {
            	Row tempSch = (Row)scheduleIt.next();
            	if(tempSch.get("SCHEDULETYPE").equals(scheduleType)) {
            		retString = (String)tempSch.get("SCHEDULENAME");
            		break;
            	}
            }
        }
        finally {
        	// Runs on every exit path, including the early null return and exceptions, so the
        	// entering and exiting log records stay paired.
        	logger.exiting("DiscoveryUtil","getScheduleName",retString);
        }
        return retString;
    }
    
    /**
     * For each schedule of the configuration, fetches the scheduler's task inputs for that
     * schedule and the configuration's workflow. It then sets admin status 3 on each task input
     * whose NETWORKNAME equals the configuration's NAME.
     */
    public static void startSchedule (Scheduler sc,Row netConf ) throws TopoException {
        logger.log(Level.INFO,"Starting Schedules for Network{0}",netConf);
        // Called before the try, so a TopoException from getSchedules reaches the caller
        // unwrapped.
        Iterator netSchedules =getSchedules(netConf);
        try {
        	while(netSchedules.hasNext()) {
        	    Row tempSch = (Row)netSchedules.next();
        	    String scheduleName = (String)tempSch.get("SCHEDULENAME");
        	    // The workflow name depends only on netConf, so it is the same for every schedule
        	    // in the loop.
        	    String workflowname = getWorkFlowName(netConf,null);
        	    List tiList = sc.getAllTaskInput(scheduleName,workflowname);
        	    // A schedule with no task inputs is skipped.
        	    if(tiList == null) {
        	        continue;
        	    }
        	    for(int j=0;j<tiList.size();j++) {
        	        Row ti = (Row)tiList.get(j);
        	        logger.log(Level.INFO,"TaskInput of Schedule is {0}",ti);
        	        
        	        // Only task inputs for this network are changed; other networks sharing the
        	        // same schedule keep their status.
        	        if(ti.get("NETWORKNAME").equals(netConf.get("NAME"))) {
        	           sc.setTaskInputAdminStatus((Long)ti.get("INSTANCEID"),3);
        	        }
        	    }
        	}
        }
        catch (Exception se) {
	        throw new TopoException(se.getMessage(), se);
        }
    }
    
    /**
     * Walks the same schedule and task-input lists as startSchedule, but reads each entry as a
     * DataObject and takes its first DiscoveryTaskInput row.
     */
    public static void stopSchedule (Scheduler sc,Row netConf,boolean unschedule) throws TopoException {
        logger.log(Level.INFO,"Stopping Schedules for Network{0}",netConf);
        Iterator netSchedules =getSchedules(netConf);
        try {
        	while(netSchedules.hasNext()) {
        	    Row tempSch = (Row)netSchedules.next();
        	    String scheduleName = (String)tempSch.get("SCHEDULENAME");
        	    String workflowname = getWorkFlowName(netConf,null);
        	    List tiList = sc.getAllTaskInput(scheduleName,workflowname);
        	    if(tiList == null) {
        	        continue;
        	    }
        	    for(int j=0;j<tiList.size();j++) {
        	    	DataObject tiDO = (DataObject)tiList.get(j);
        	    	Row ti = null;
        	    	try {
	        	        ti = tiDO.getFirstRow("DiscoveryTaskInput");
        	    	}catch (DataAccessException dae) {
        	    		throw new TopoException(dae.getMessage(), dae);
        	    	}
        	    }
        	}
        }
        catch (Exception se) {
	        throw new TopoException(se.getMessage(), se);
        }
    }
    
    /**
     * Logs the first DiscoveryTaskInput row, then hands the whole DataObject to the scheduler to
     * unschedule; a failure from either step becomes a TopoException.
     */
    public static void unSchedule(Scheduler sc,DataObject discTIP) throws TopoException {
    	try {
    		logger.log(Level.INFO,"UnScheduling the schedule :: TaskInput is {0}",discTIP.getFirstRow("DiscoveryTaskInput"));
    		sc.unscheduleTaskInput(discTIP);
    	}catch (DataAccessException dae) {
    		throw new TopoException(dae.getMessage(), dae);
    	}catch (Exception dae) {
    		throw new TopoException(dae.getMessage(), dae);
    	}
    }

    /**
     * Variant that unschedules by the task input's numeric ID instead of its DataObject.
     */
    public static void unSchedule(Scheduler sc,long discTIP) throws TopoException {
    	try {
    		logger.log(Level.INFO,"UnScheduling the schedule :: TaskInput is {0}",new Long(discTIP));
    		sc.unscheduleTaskInput(discTIP);
    	}catch (Exception dae) {
    		throw new TopoException(dae.getMessage(), dae);
    	}
    }

    /**
     * Creates a new NetworkDiscoveryStartTask, registers it under the address's ADDRESSID, then
     * calls executeTask with discoveryMode as a string. Registration comes first so stopDiscovery
     * can reach the task while executeTask runs; a later call for the same address replaces the
     * earlier mapping.
     */
    public static void enableSchedule(Scheduler sc,Row netConf,String scheduleName,int discoveryMode,Row addrConfig) 
                                        throws TopoException {
        logger.log(Level.INFO,"Enabling Schedule :: scheduleName{0}:: discoveryMode ::{1} :: For Network :: {2}",
                new Object[]{scheduleName,new Integer(discoveryMode),addrConfig});
        
        try {
           NetworkDiscoveryStartTask ndst = new NetworkDiscoveryStartTask();
           synchronized (DiscoveryUtil.ndstToaddrRow) {
               DiscoveryUtil.ndstToaddrRow.put(addrConfig.get("ADDRESSID"),ndst);
           }
           // The configuration's NAME goes into the third argument for a network and into the
           // fourth for a network element; for any other table the task is registered but not
           // executed.
           if(netConf.getTableName().equals("NetworkConfiguration")) {
        	   ndst.executeTask(String.valueOf(discoveryMode),(Long)addrConfig.get("ADDRESSID"),
                           (String)netConf.get("NAME"),null);
           } else if(netConf.getTableName().equals("NetworkElementConfiguration")) {
        	   ndst.executeTask(String.valueOf(discoveryMode),(Long)addrConfig.get("ADDRESSID"),
                       null,(String)netConf.get("NAME"));
           } 
        }
        catch (Exception dae) {
        	// The failure is logged with its stack trace before it is wrapped.
        	logger.logp(Level.WARNING,"DiscoveryUtil","enableSchedule",dae.getMessage(),dae);
	        throw new TopoException(dae.getMessage(), dae);
        }
    }
    
    /**
     * Copies the remaining elements of the iterator into a new ArrayList. It returns null, not an
     * empty list, when the iterator is null or already exhausted, so callers must check for null.
     */
    public static List getList(Iterator it) {
    	List retList = null;
    	if(it != null) {
        	while(it.hasNext()) {
        	    if(retList == null) {
        	        retList = new ArrayList();
        	    }
        	    retList.add(it.next());
        	}
    	} 
    	return retList;
    }
    
    /**
     * Both supported configuration tables are handled the same way: it reads, through the cached
     * persistence bean, the DiscoverySchedules rows whose NAME is the configuration's
     * DISCOVERYSCHEDULENAME. For any other table retIt stays null and null is returned.
     */
    public static Iterator getSchedules(Row netConfig) throws TopoException {
        Object[] param ={netConfig};
        logger.entering("DiscoveryUtil","getSchedules",param);
        Iterator retIt = null;
     try{ 
        if(netConfig.getTableName().equals("NetworkConfiguration")) {
            Criteria ct  = new Criteria(new Column("DiscoverySchedules","NAME"),
                    netConfig.get("DISCOVERYSCHEDULENAME"),0);
            DataObject scheduleDO = getCachePersistence().get("DiscoverySchedules",ct);
            retIt = scheduleDO.getRows("DiscoverySchedules");
        } else if(netConfig.getTableName().equals("NetworkElementConfiguration")) {
        	Criteria ct  = new Criteria(new Column("DiscoverySchedules","NAME"),
                    netConfig.get("DISCOVERYSCHEDULENAME"),0);
            DataObject scheduleDO = getCachePersistence().get("DiscoverySchedules",ct);
            retIt = scheduleDO.getRows("DiscoverySchedules");
        }
     }catch (Exception dae) {
        throw new TopoException(dae.getMessage(), dae);
     }
     finally {
         logger.exiting("DiscoveryUtil","getSchedules",retIt);
     }
     return retIt;
    }

    /**
     * Builds a primary-key row holding only ADDRESSID, fetches that Ipv4AddressConfiguration
     * record through the cached persistence bean and returns its first row.
     */
    public static Row getIPv4AddressConfiguration(Long addressID) throws TopoException {
    	try {
             Row addrPK = new Row("Ipv4AddressConfiguration");
             addrPK.set("ADDRESSID",addressID);
             DataObject addrDO = getCachePersistence().get("Ipv4AddressConfiguration",addrPK);
             return addrDO.getFirstRow("Ipv4AddressConfiguration");
         } catch (Exception dae) {
             throw new TopoException(dae.getMessage(), dae);
         }
    }
    /**
     * Fetches the record for the primary-key row and returns the first row of the same table. A
     * TopoException from getConfigurationRecord passes through unchanged; only a
     * DataAccessException from reading the row is wrapped here.
     */
    public static Row getFirstConfRow(Row confPK) throws TopoException {
    	try {
    	    DataObject confDO = getConfigurationRecord(confPK);
    	    return confDO.getFirstRow(confPK.getTableName());
        }catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    /**
     * Merges address rows into confDO in place and returns that same object. addrCond is added
     * first; then, for every table of addrDO except AddressConfiguration, the rows addrDO.getRows
     * returns for addrCond are copied over. addrDO is only read.
     */
    public static DataObject combineAddrDO(DataObject confDO,DataObject addrDO,Row addrCond ) throws TopoException {
        try { 
           List tableList = addrDO.getTableNames();
           confDO.addRow(addrCond);
           for (int i = 0; i < tableList.size(); i++) {
               String tempTableName = (String)tableList.get(i);
               if(!tempTableName.equals("AddressConfiguration")) {
                   Iterator confIt = addrDO.getRows(tempTableName, addrCond);
                   while (confIt.hasNext()) {
                       confDO.addRow((Row) confIt.next());
                   }
               }
           }
           return confDO;
        }catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    /**
     * Finds the Network whose network address and subnet mask, both in the row's DOMAINNAME, match
     * the IPADDRESS and NETMASK of ipv4addr. It returns the resulting DataObject, which holds
     * Network.RESOURCEID.
     */
    public static DataObject getNetwork(Row ipv4addr) throws TopoException{
		try {
			String[] base = {"RESOURCEID"};
			String[] intfaddress = {"NETWORKADDRESSID"};
			String[] address = {"ADDRESSID"};
			String[] maskaddress = {"SUBNETMASKID"};
			
			SelectQuery ipquery = new SelectQueryImpl(new Table("Network"));
			ipquery.addSelectColumn(new Column("Network", "RESOURCEID"));
			// IPv4Address is joined twice under aliases, IP1 through NETWORKADDRESSID and IP2
			// through IPNetwork.SUBNETMASKID, so the criteria can constrain the network address
			// and the mask separately.
			ipquery.addJoin(new Join("Network", "IPNetwork", base, base, 2));
			ipquery.addJoin(new Join("Network", "IPv4Address", intfaddress, address, "Network", "IP1",2));
			ipquery.addJoin(new Join("IPNetwork", "IPv4Address", maskaddress, address,"IPNetwork", "IP2",2));
			
			//Criteria for matching the network address and netmask in the domain
			Criteria ct = new Criteria(new Column("IP1","ADDRESS"),ipv4addr.get("IPADDRESS"),0);
			ct = ct.and(new Criteria(new Column("IP1","DOMAINNAME"),ipv4addr.get("DOMAINNAME"),0));
			ct = ct.and(new Criteria(new Column("IP2","ADDRESS"),ipv4addr.get("NETMASK"),0));
			ct = ct.and(new Criteria(new Column("IP2","DOMAINNAME"),ipv4addr.get("DOMAINNAME"),0));
			ipquery.setCriteria(ct);
			return getPersistence().get(ipquery);
		} catch (Exception dae) {
			throw new TopoException(dae.getMessage(), dae);
		}
	}
    /**
     * Fetches the record from the primary-key row's own table through a fresh persistence lookup.
     */
    public static DataObject getConfigurationRecord(Row pk) throws TopoException {
    	try {
            return getPersistence().get(pk.getTableName(), pk);
        } catch (Exception e) {
            throw new TopoException(e.getMessage(), e);
        }
    }

    /**
     * Fetches the record for pk under the named personality rather than from a single table.
     */
    public static DataObject getConfigurationRecord(Row pk, String personality)
        throws TopoException {
        try {
            return getPersistence().getForPersonality(personality, pk);
        } catch (Exception e) {
            throw new TopoException(e.getMessage(), e);
        }
    }

    /**
     * Runs any select query through getPersistence; getDiscoveryConfiguration(String, String,
     * String) builds its query and runs it here.
     */
    public static DataObject getConfigurationRecord(SelectQuery squery) throws TopoException {
        try {
		    return getPersistence().get(squery);
        }catch (Exception e) {
	        throw new TopoException(e.getMessage(), e);
        }
    }

    /**
     * Selects every column of tableName under the given criteria and a single sort column, reading
     * through the cached persistence bean.
     */
    public static DataObject getDO(String tableName,Criteria ct, SortColumn sortCmn) throws TopoException {
		try {
            Table t  = new Table (tableName);
            SelectQuery query = new SelectQueryImpl(t);
            query.addSelectColumn(new Column(tableName,"*"));
            query.setCriteria(ct);
            query.addSortColumn(sortCmn);
            return getCachePersistence().get(query);
        }catch (Exception dae) {
	        throw new TopoException(dae.getMessage(), dae);
        }
    }

 
  
  /**
   * Returns the cached ID when present; otherwise derives it from the local address list through
   * getInterfaceID and caches it, so the lookups repeat only until one succeeds.
   */
  public static Long getLocalResourceID() throws TopoException {
	  if(localIPID != null) {
		  return localIPID;
	  }
	  List tempList = getLocalDeviceAddress();
      localIPID = getInterfaceID(tempList);
      return localIPID;
  }
  
  /**
   * Fetches the "localip" response once and flattens it into retipList. The first inner list is
   * adopted as is; each later one adds its first two elements unless its first element is already
   * in the list. For example, [[a1,x1],[a2,x2],[a1,x1]] gives [a1,x1,a2,x2].
   */
  public static List getLocalDeviceAddress() throws TopoException {
	  //Using IPAPI for reading local IP
	  try{
       if(ipList == null){
	      ipList = getIpAPI().getParsedResponse("localip",null);
       }
       if(retipList != null){
    	  return retipList;
       } 
	   for(int i=0;i<ipList.size();i++) {
		  List tempList = (List)ipList.get(i);
	 	if(retipList == null) {
			  // The first inner list itself becomes retipList, so the additions below go into that
			  // same list object.
			  retipList = tempList;
		  } else if(!retipList.contains(tempList.get(0))) {
			  retipList.add(tempList.get(0));
			  retipList.add(tempList.get(1));
		  }
	  }
    } catch (Exception e) {
       throw new TopoException(e.getMessage(), e);
    }  
	   
    return retipList;  
  }
  
  /**
   * Finds the NCM device that owns an interface with one of the given addresses and returns its
   * RESOURCEID. The criteria are OR-ed together; when several devices match, the first NCMDevices
   * row is used.
   */
  public static Long getInterfaceID(List ipList) throws TopoException {
    try
    {
      String[] base = { "RESOURCEID" };
      String[] intfaddress = { "NEINTERFACEADDRESSID" };
      String[] address = { "ADDRESSID" };
      String[] maskaddress = { "SUBNETMASKID" };
      
      SelectQuery ipquery = new SelectQueryImpl(new Table("NEComponent"));
      ipquery.addSelectColumn(new Column("NCMDevices", "*"));
      
      ipquery.addJoin(new Join("NEComponent", "NEInterface", base, base, 2));
      ipquery.addJoin(new Join("NEComponent", "NCMDevices", base, base, 2));
      ipquery.addJoin(new Join("NEInterface", "IPInterface", base, base, 2));
      // IPv4Address is joined twice: IP1 is the interface's address through NEINTERFACEADDRESSID
      // and IP2 its mask through IPInterface.SUBNETMASKID.
      ipquery.addJoin(new Join("NEInterface", "IPv4Address", intfaddress, address, "NEInterface", 
        "IP1", 2));
      
      ipquery.addJoin(new Join("IPInterface", "IPv4Address", maskaddress, address, "IPInterface", 
        "IP2", 2));
      
      Criteria ct = null;
      // The list is read in pairs as getLocalDeviceAddress builds it, so the step of 2 uses only
      // even positions; [a1,x1,a2,x2] yields IP1.ADDRESS criteria for a1 or a2.
      for (int i = 0; i < ipList.size(); i+=2)
      {
        Criteria ct1 = new Criteria(new Column("IP1", "ADDRESS"), ipList.get(i), 0);
        if (ct == null) {
          ct = ct1;
        } else {
          ct = ct.or(ct1);
        }
      }
      ipquery.setCriteria(ct);
      DataObject retDO = getPersistence().get(ipquery);
      
      // Any exception from the query or from reading the row is wrapped in TopoException.
      Row localIPRow = retDO.getFirstRow("NCMDevices");
      return (Long)localIPRow.get("RESOURCEID");
    }
    catch (Exception dae)
    {
      throw new TopoException(dae.getMessage(), dae);
    }
  }
  
  /**
   * Uses the same joins and OR-ed address criteria as getInterfaceID(List), but selects
   * NEComponent and returns its NETWORKELEMENTID; the result is not cached, so each call queries
   * again.
   */
  public static Long getLocalNeID() throws TopoException {
	    try
	    {
	      List ipList = getLocalDeviceAddress();
	      
	      String[] base = { "RESOURCEID" };
	      String[] intfaddress = { "NEINTERFACEADDRESSID" };
	      String[] address = { "ADDRESSID" };
	      String[] maskaddress = { "SUBNETMASKID"};
	      
	      SelectQuery ipquery = new SelectQueryImpl(new Table("NEComponent"));
	      ipquery.addSelectColumn(new Column("NEComponent", "*"));
	      
	      ipquery.addJoin(new Join("NEComponent", "NEInterface", base, base, 2));
	      ipquery.addJoin(new Join("NEComponent", "NCMDevices", base, base, 2));
	      ipquery.addJoin(new Join("NEInterface", "IPInterface", base, base, 2));
	      ipquery.addJoin(new Join("NEInterface", "IPv4Address", intfaddress, address, "NEInterface", "IP1", 
	        2));
	      ipquery.addJoin(new Join("IPInterface", "IPv4Address", maskaddress, address, "IPInterface", "IP2",
	        2));
	      
	      Criteria ct = null;
	      for (int i = 0; i < ipList.size(); i+=2)
	      {
	        Criteria ct1 = new Criteria(new Column("IP1", "ADDRESS"), ipList.get(i), 0);
	        if (ct == null) {
	          ct = ct1;
	        } else {
	          ct = ct.or(ct1);
	        }
	      }
	      ipquery.setCriteria(ct);
	      logger.log(Level.FINEST,"Query Framed for local NE is {0}",ipquery);
	      DataObject retDO = getPersistence().get(ipquery);
	      Row localIPRow = retDO.getFirstRow("NEComponent");
	      return (Long)localIPRow.get("NETWORKELEMENTID");
	    }
	    catch (Exception dae)
	    {
	      throw new TopoException(dae.getMessage(), dae);
	    }
	  }
  /**
   * Same joins as getInterfaceID(List), but it applies one address to the interface address (IP1)
   * and the netmask to the mask (IP2) together. It returns the RESOURCEID of the first NCMDevices
   * row.
   */
  public static Long getInterfaceID(String ipAddress,String netmask) throws TopoException {
      try {
          String[] base = {"RESOURCEID"};
          String[] intfaddress = {"NEINTERFACEADDRESSID"};
          String[] address = {"ADDRESSID"};
          String[] maskaddress = {"SUBNETMASKID"};
          
          SelectQuery ipquery = new SelectQueryImpl(new Table("NEComponent"));
          ipquery.addSelectColumn(new Column("NCMDevices", "*"));
          
          ipquery.addJoin(new Join("NEComponent", "NEInterface", base, base,2));
          ipquery.addJoin(new Join("NEComponent", "NCMDevices", base, base,2));
          ipquery.addJoin(new Join("NEInterface", "IPInterface", base, base,2));
          ipquery.addJoin(new Join("NEInterface", "IPv4Address", intfaddress, address,"NEInterface", "IP1",2));
          ipquery.addJoin(new Join("IPInterface", "IPv4Address", maskaddress, address,"IPInterface", "IP2",2));
          
          Criteria ct = new Criteria (new Column("IP1","ADDRESS"),ipAddress,0);
          ct = ct.and(new Criteria (new Column("IP2","ADDRESS"),netmask,0));
          ipquery.setCriteria(ct);
          DataObject retDO = getPersistence().get(ipquery);
          Row localIPRow = retDO.getFirstRow("NCMDevices");
          return (Long)localIPRow.get("RESOURCEID");
      }
      catch (Exception dae) {
	        throw new TopoException(dae.getMessage(), dae);
   }
  }
  /**
  * @return the mapp
  */
  public static MapperUtil getMapper() {
	  return mapp;
  }

	/**
	 * Reads attribute, or WORKFLOWNAME when attribute is null, from the configuration row. Each
	 * path ends with netConfig.get(attribute): a NetworkConfiguration returns at once, a
	 * NetworkElementConfiguration returns when the value is non-null, and every other case reads
	 * it again below.
	 */
	public static String getWorkFlowName(Row netConfig,String attribute) throws TopoException {
        Object[] param ={netConfig};
        logger.entering("DiscoveryUtil","getWorkFlowName",param);
        if(attribute == null ) {
        	attribute = "WORKFLOWNAME";
        }
        String retString = null;
        try{
            if(netConfig.getTableName().equals("NetworkConfiguration")) {
                retString = (String)netConfig.get(attribute);
                return retString;
            } else if(netConfig.getTableName().equals("NetworkElementConfiguration")) {
            	retString = (String)netConfig.get(attribute);
            	if(retString != null){
            	   return retString;
            	}
            }
            retString = (String)netConfig.get(attribute);
        }
        finally {
           // Logs the exit on every path, including the early returns inside the try.
           logger.exiting("DiscoveryUtil","getWorkFlowName",retString);
        }
        return retString;
	}
	
    /**
     * Gets the configuration row of the given table whose
     * Ipv4AddressConfiguration matches the address and netmask.
     */
    public static Row getDiscoveryConfiguration(String tableName, String address,
            String netmask) throws TopoException {

        // Joins tableName to Ipv4AddressConfiguration on ADDRESSID, selects all columns of
        // tableName constrained by IPADDRESS and NETMASK, and returns only the first row. A
        // TopoException from getConfigurationRecord passes through unwrapped.
        try {
            Table ent = new Table(tableName);
            SelectQuery selectQuery = new SelectQueryImpl(ent);
            String[] base = {"ADDRESSID"};

            selectQuery.addJoin(new Join(tableName, "Ipv4AddressConfiguration", base,
                    base, 2));
            selectQuery.addSelectColumn(new Column(tableName, "*"));
            Criteria ct = new Criteria(new Column("Ipv4AddressConfiguration", "IPADDRESS"),
                    address, 0);
            ct = ct.and(new Criteria(new Column("Ipv4AddressConfiguration", "NETMASK"),
                    netmask, 0));
            selectQuery.setCriteria(ct);

            DataObject confDO = getConfigurationRecord(selectQuery);
            return confDO.getFirstRow(tableName);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }

    }
    
    /**
     * Gets NetworkConfigRow for this IPv4AddressConfigRow
     * if it has NETWORKCONFIGNAME in it.
     * Else null.
     */
    public static Row getNetworkConfiguration(Row neCtxtRow) throws TopoException {
      // The lookup goes through getFirstConfRow, so it uses a fresh persistence lookup rather than
      // the cached bean.
      Object netName = neCtxtRow.get("NETWORKCONFIGNAME");
      if(netName == null) {
        return null;
      } 
      Row netPK = new Row("NetworkConfiguration");
      netPK.set("NAME", netName);
      return getFirstConfRow(netPK);
    }
    
    /**
     * Gets NetworkElementConfigRow for this IPv4AddressConfigRow
     * if it has NECONFIGNAME in it.
     * Else null.
     */
    public static Row getNetworkElementConfiguration(Row neCtxtRow) throws TopoException {
      // Same pattern as getNetworkConfiguration, keyed by NECONFIGNAME.
      Object neName = neCtxtRow.get("NECONFIGNAME");
      if(neName == null) {
        return null;
      }
      Row nePK = new Row("NetworkElementConfiguration");
      nePK.set("NAME", neName);
      return getFirstConfRow(nePK);
    }

    /**
     * Returns null when the row has no TYPENAME. Otherwise it fetches the TypeRecordConfiguration
     * rows constrained by both the TYPENAME and TYPE of the given row and returns the first one.
     */
    public static Row getTypeRecordConfiguration(Row neCtxtRow) throws TopoException {
      if(neCtxtRow.get("TYPENAME") == null) {
        return null;
      }
      Row typeRecRow = null;
      try {
        Criteria criteria = new Criteria(new Column("TypeRecordConfiguration", "TYPENAME"), neCtxtRow
            .get("TYPENAME"), 0);
        criteria = criteria.and(new Criteria(new Column("TypeRecordConfiguration", "TYPE"), neCtxtRow
            .get("TYPE"), 0));
        DataObject typeRecConf = getPersistence().get("TypeRecordConfiguration",criteria);
        typeRecRow = typeRecConf.getFirstRow("TypeRecordConfiguration");
        return typeRecRow;
      } catch (Exception re) {
        throw new TopoException(re.getMessage(), re);
      }
    }
    
    /*
     * Gets the DiscoveryConfiguration row named by the first primary key
     * column of discConf, or null if there is none.
     */
    public static Row getDiscoveryConfiguration(Row discConf) throws TopoException {
      Row discConfRow = null;
      try {        
        // Whatever table discConf belongs to, the value of its first primary-key column is used as
        // the DiscoveryConfiguration NAME.
        List pkCols = discConf.getPKColumns(); 
        String discConfName = (String)discConf.get((String)pkCols.get(0));
        Row row = new Row("DiscoveryConfiguration");
        row.set("NAME",discConfName);
        DataObject discConfDO = getPersistence().get("DiscoveryConfiguration",row);
        // Checking containsTable first makes a missing record return null rather than reading a
        // row from an empty result.
        if (discConfDO.containsTable("DiscoveryConfiguration")) {
          discConfRow = discConfDO.getFirstRow("DiscoveryConfiguration");
        }
      } catch (Exception se) {
        throw new TopoException(se.getMessage(), se);
      }
      return discConfRow;
    }
    
    
}
