/*
 * Creates, edits, schedules and runs Layer 2 topology discovery for stored maps, then passes the
 * results on to mapping, device discovery and uplink dependencies. A lazily created singleton
 * loads the Layer 2 properties file and puts a periodic task for each stored map on one scheduler
 * thread. Seed maps (type 1) walk outward level by level from one seed device, while range and
 * group maps (types 2 and 3) and inventory maps (type 10) poll one flat address list. Each wave
 * loads per-map state into Layer2Util, runs one ExecutePoller per address on a pool, waits on a
 * latch and a remaining count, and then builds the map through Layer2Mapping. The static fields
 * credFail and mappingExist carry the outcome back to the discover methods, which read them after
 * their synchronous run ends.
 */
package com.calvodex.opmanager.server.layer2;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.discovery.NetworkDiscovery;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OnLineDemoXMLParser;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.OpManagerPing;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.snmp.beans.SnmpTarget;
import com.calvodex.opmanager.server.dependencymapping.UnifiedLayer2MapSchedule;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Layer2DiscoveryHandler
    {
    /**
     * Read without locking in getInstance; volatile makes a fully built handler visible to threads
     * that skip the synchronized block.
     */
    private static volatile Layer2DiscoveryHandler discHandler = null;
    /**
     * One thread runs every scheduled map poll, so runs of different maps never overlap. A run
     * that outlasts its period delays the next run rather than starting a second copy.
     */
    private ScheduledExecutorService schedExecService = null;
    /**
     * Holds the address of the level-1 device whose SNMP device could not be obtained in the
     * latest wave, or is empty. It is shared by all maps, and the discover methods read it after a
     * run to pick their return code.
     */
    public static String credFail = "";
    /**
     * Set true by the mapping steps when a run produced a map; it is static, so every map's run
     * writes the same flag.
     */
    public static boolean mappingExist = false;
    /**
     * Copied from the UNIQUE_SYSNAME system setting at the start of each run. When true,
     * ExecutePoller skips devices whose sysName checkSysNameExist reports for the map.
     */
    public static boolean uniqueSysName=true;
    /**
     * Starts true and is cleared after a map is added. It is passed to LLDPDiscoveryUtil and
     * decides whether invokeNextLevelPoller runs its delay.
     */
    public boolean isUpdate = true;
    /**
     * Replaced by the file contents when the singleton is built. It stays empty if the file could
     * not be read, so lookups fall back to their defaults.
     */
    public static Properties layer2Properties = new Properties();
    /**
     * Device types listed under layer2DeviceTypesToIgnore; it stays an empty list when that
     * property is absent.
     */
    public static List<String> layer2DeviceTypesToIgnore = new ArrayList<String>();
    
    public static Layer2DiscoveryHandler getInstance()
        {
        if (discHandler == null)
            {
            synchronized (Layer2DiscoveryHandler.class)
                {
                // The second null test inside the lock stops two threads that both saw null from
                // building two handlers, each with its own scheduler and its own copy of every map
                // schedule.
                discHandler = (discHandler == null) ? new Layer2DiscoveryHandler() : discHandler;
                }
            }
        return discHandler;
        }

    private Layer2DiscoveryHandler() {
        // The scheduler must exist before scheduleAllLayer2Configurations runs at the end of this
        // constructor.
        this.schedExecService = Executors.newSingleThreadScheduledExecutor(new Layer2ThreadFactory());
        Layer2Util.getInstance().fFilterList.refreshOIDData();
        // Properties load before the ignore list, which reads layer2Properties, and before any
        // poll reads LLDPDELAY.
        layer2Properties = getLayer2Properties();
        layer2DeviceTypesToIgnore = getLayer2DevicesToIgnore();
        scheduleAllLayer2Configurations();
    }
    
    /**
     * Reads the file named by FileConstants.LAYER2_PROPERTIES. Any failure, including a missing
     * file, is printed, and an empty or partly loaded Properties is returned instead of an
     * exception.
     */
    private Properties getLayer2Properties() {
		String confFilePath=FileConstants.LAYER2_PROPERTIES;
		Properties prop = new Properties();
        try {
			FileInputStream fis = new FileInputStream(new File(confFilePath));
			try {
				prop.load(fis);
			} finally {
				// Closed in finally so the stream is released even when load throws.
				fis.close();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return prop;
	}

    /**
     * Returns the trimmed value, or null for a missing, empty or whitespace-only value, so callers
     * need only one null test; for example " 40 " yields "40".
     */
    public static String getLayer2Property(String key) {
        String value = layer2Properties.getProperty(key);
        return (value == null || value.trim().isEmpty()) ? null : value.trim();
    }

    /**
     * Called once from the constructor to rebuild each stored map's schedule from its last update
     * time. The online demo gets no schedules, and an exception ends the loop, so maps after the
     * failing one stay unscheduled.
     */
    private void scheduleAllLayer2Configurations()
        {
        try
            {
            if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
                return;
            }
            List<Map> l2MapsList = Layer2DBHandler.getInstance().getAllLayer2Configuration();
            if (l2MapsList == null) {
                return;
            }
            long currTime = System.currentTimeMillis();
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: All Layer2 Map List "+l2MapsList);
            for (Iterator ite = l2MapsList.iterator(); ite.hasNext();)
                {
                ScheduledFuture scheduleFuture;
                Map l2Map = (Map)ite.next();
                // The stored interval is in hours; for example 24 becomes 24 * 60 * 60 * 1000 =
                // 86,400,000 ms.
                long scheduleInterval = ((Long)l2Map.get("scheduleInterval")) * 60 * 60 * 1000;
                long lastUpdated = (Long)l2Map.get("lastUpdated");
                long mapId        = (Long)l2Map.get("mapId");
                // mapType is parsed from its string form, so a numeric or string column value both
                // work.
                int mapType = Integer.parseInt(String.valueOf(l2Map.get("mapType")));

                // Inventory maps are not scheduled here
                if(mapType == 10){
	                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Skipping schedule for inventory map "+mapId);
	                continue;
	            }
	            
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Map scheduleInterval "+scheduleInterval+" lastUpdated : " + lastUpdated + " mapId : "+mapId);
                // An overdue map was due before now, so its first run is pushed out a fixed
                // 1,800,000 ms (30 minutes). For example, a map last updated 2 hours ago with a
                // 1-hour interval first runs 30 minutes after startup, then hourly.
                if ((lastUpdated + scheduleInterval ) < currTime )
                    {
                    OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Map "+mapId+" going to schedule after 1800000 millieseconds");
                    // Type 1 maps use seed-device polling; every other type goes through the range
                    // poller.
                    if(mapType == 1){
	                    scheduleFuture = schedExecService.scheduleAtFixedRate(new Layer2Poll(mapId),1800000L , scheduleInterval , TimeUnit.MILLISECONDS);
	                }else
	                {
                		scheduleFuture = schedExecService.scheduleAtFixedRate(new Layer2PollWithRange(mapId),1800000L , scheduleInterval , TimeUnit.MILLISECONDS);
                	}
                    }
                else
                    {
                    OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Map "+mapId+" going to schedule after " + ( (lastUpdated + scheduleInterval ) - currTime ) +" millieseconds");
                    if(mapType == 1){
                    	// A map not yet due waits out the rest of its interval. For example, last
                    	// updated 20 minutes ago with a 1-hour interval, it waits 2,400,000 ms (40
                    	// minutes) and then repeats hourly.
                    	scheduleFuture = schedExecService.scheduleAtFixedRate(new Layer2Poll(mapId),(lastUpdated + scheduleInterval ) - currTime, scheduleInterval, TimeUnit.MILLISECONDS);
                    }else
                    {
                    	scheduleFuture = schedExecService.scheduleAtFixedRate(new Layer2PollWithRange(mapId),(lastUpdated + scheduleInterval ) - currTime, scheduleInterval , TimeUnit.MILLISECONDS);
                   }
                    }
                // Registered per map so that edit and delete can cancel this schedule through
                // removeScheduledFuture.
                Layer2Util.getInstance().setScheduledFuture(mapId, scheduleFuture);
                }
            }
        catch (Exception ex)
            {
            ex.printStackTrace();
            }
        }

    /**
     * Defaults to a seed-device map (type "1") with no extra request properties.
     */
    public int addLayer2Map (String mapName, String seedDevice, int scheduleInterval, String startAddr, String endAddr, String subnetMask, String discoveryProtocols, Set<String> credSet, boolean autoDependency, boolean autoDiscovery, boolean isHide)
        {
        return addLayer2Map(mapName, seedDevice, scheduleInterval, startAddr, endAddr, subnetMask, discoveryProtocols, credSet, autoDependency, autoDiscovery, isHide, "1", new Properties());
        }

    /**
     * Visible-map variant: isHide is false.
     */
    public int addLayer2Map (String mapName, String seedDevice, int scheduleInterval, String startAddr, String endAddr, String subnetMask, String discoveryProtocols, Set<String> credSet, boolean autoDependency, boolean autoDiscovery, String mapType, Properties reqProp)
        {
        return addLayer2Map(mapName, seedDevice, scheduleInterval, startAddr, endAddr, subnetMask, discoveryProtocols, credSet, autoDependency, autoDiscovery,false, mapType, reqProp);
        }
    
    
    /**
     * Stores the configuration row first to get mapId and gathers all child rows in one
     * WritableDataObject. It commits them in one DataAccess.add only when every part was accepted,
     * then schedules the map. Returns 1 on success and -1 on any failure; if the failure came
     * after the row was stored, the row and the cache entry are removed.
     */
    public int addLayer2Map (String mapName, String seedDevice, int scheduleInterval, String startAddr, String endAddr, String subnetMask, String discoveryProtocols, Set<String> credSet, boolean autoDependency, boolean autoDiscovery, boolean isHide,String  mapType, Properties reqProp)
        {
        try
            {
            long mapId = -1;
            Layer2DBHandler l2DBHandler = Layer2DBHandler.getInstance();
            // Kept outside the inner try: if this throws, no row exists to delete, so the outer
            // catch only logs.
            mapId = Layer2DBHandler.getInstance().addLayer2Configuration(mapName, seedDevice, scheduleInterval, autoDependency, autoDiscovery,isHide, mapType);
            try
                {
                DataObject dObj = new WritableDataObject();
                l2DBHandler.addDefaultVisualProps(mapId, dObj);
                // Flags for parts a map type does not use stay true so they do not block the
                // commit: a group map never sets subnetAdded, and other maps never set
                // isGroupAdded.
                boolean subnetAdded = true, credenAdded = true, protocolAdded=true,ignoreRuleadded=true,isGroupAdded=true;
                credenAdded = l2DBHandler.addCredentialMap(mapId, credSet, dObj);
                protocolAdded =l2DBHandler. addDiscoveryProtocolMapping(mapId, discoveryProtocols, dObj);
                //For IgnoreRules
                 ignoreRuleadded = l2DBHandler.handleLayer2DiscoveryIgnoreRules(mapId, dObj,reqProp,false);
                l2DBHandler.handleLayer2MapProps(mapId, dObj,reqProp,false);
                // Type "3" maps take their devices from the selected groups; every other type
                // stores the start address, end address and mask.
                if(mapType.equalsIgnoreCase(String.valueOf(3)))
                    {
                    isGroupAdded = l2DBHandler.handleselectedGroups(dObj, mapId, reqProp, false);
                }
                else
                    {
                    subnetAdded = l2DBHandler.addSubnetConfiguration(mapId, startAddr, endAddr, subnetMask, dObj);
                    }
                // The name is cached before the commit, so each failure path below also calls
                // deleteL2MapCache.
                if (!Layer2Util.getInstance().isL2MapExist(mapId))
                    {
                    Layer2Util.getInstance().setL2MapCache(mapId, mapName);
                    }
                if (subnetAdded && credenAdded && protocolAdded && ignoreRuleadded && isGroupAdded)
                    {
                    DataAccess.add(dObj);
                    // The interval is in hours, as scheduleAllLayer2Configurations reads it, and
                    // is scheduled in minutes; the first run also waits a full interval. For
                    // example, 6 becomes 360 minutes.
                    long scheduleIntervelMin = scheduleInterval * 60;
                    if(Integer.parseInt(mapType) == 1){
                    ScheduledFuture scheduleFuture = schedExecService.scheduleAtFixedRate(new Layer2Poll(mapId), scheduleIntervelMin, scheduleIntervelMin, TimeUnit.MINUTES);
                    Layer2Util.getInstance().setScheduledFuture(mapId, scheduleFuture);
                }
                else
                    {
                    ScheduledFuture scheduleFuture = schedExecService.scheduleAtFixedRate(new Layer2PollWithRange(mapId), scheduleIntervelMin, scheduleIntervelMin, TimeUnit.MINUTES);
                    Layer2Util.getInstance().setScheduledFuture(mapId, scheduleFuture);
                        OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Map "+mapId+" going to schedule at " + ( (scheduleIntervelMin * 60 * 1000) + System.currentTimeMillis()) +" millieseconds");
                }
                }
                else
                    {
                    // A part was rejected: the configuration row stored above is deleted, and the
                    // uncommitted child rows are dropped with dObj.
                    l2DBHandler.deleteLayer2Map(mapId);
                    Layer2Util.getInstance().deleteL2MapCache(mapId);
                    return -1;
                    }
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Map "+mapName+" added successfully");
                }
            catch (Exception ex)
                {
                OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while Adding Layer2 Map:::: "+mapName, ex);
                l2DBHandler.deleteLayer2Map(mapId);
                Layer2Util.getInstance().deleteL2MapCache(mapId);
                return -1;
                }
            }
        catch (Exception ex)
            {
            OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while Adding Layer2 Layer2Configuration:::: "+mapName, ex);
            OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while Adding Layer 2 Map:::: "+mapName, ex);
            return -1;
            }
        // Cleared only after a successful add; later seed-map runs pass false to LLDPDiscoveryUtil
        // and skip its delay.
        isUpdate = false;
        return 1;
        }

    /**
     * Edit without extra request properties.
     */
    public int editLayer2Map (String mapName, String seedDevice, String scheduleInterval, String startAddr, String endAddr, String subnetMask, String discoveryProtocols, Set<String> credSet, Boolean autoDependency, Boolean autoDiscovery)
        {
        return editLayer2Map(mapName, seedDevice, scheduleInterval, startAddr, endAddr, subnetMask, discoveryProtocols, credSet, autoDependency, autoDiscovery, null);
        }
    
    /**
     * Looks the map up by name and refuses to touch a map whose discovery is running, returning 1
     * with no change. It applies the edit through Layer2DBHandler, then replaces the schedule with
     * one whose first run is a full interval from now. Returns -1 when the database edit does not
     * return 1 or when anything throws.
     */
    public int editLayer2Map (String mapName, String seedDevice, String scheduleInterval, String startAddr, String endAddr, String subnetMask, String discoveryProtocols, Set<String> credSet, Boolean autoDependency, Boolean autoDiscovery, Properties reqProp)
        {
        try
            {
            DataObject dObj = Layer2DBHandler.getInstance().getLayer2Configuration(mapName);
            Row confRow = dObj.getRow("LAYER2CONFIGURATION");
            long mapId = (Long)confRow.get("MAPID");
            if (Layer2Util.getInstance().isLayer2DiscoveryInProgress(mapId))
                {
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler:: editLayer2Map : Layer2 Map "+mapName+" Discovery is already initiated.");
                return 1;
                }
            // The stored interval, kept when the caller passes no new one (null).
            int scheduleIntervalMin = Integer.parseInt(confRow.get("SCHEDULEINTERVAL")+"");
            int resp = Layer2DBHandler.getInstance().editLayer2Map(mapName, seedDevice, scheduleInterval, startAddr, endAddr, subnetMask, discoveryProtocols, credSet, autoDependency, autoDiscovery, reqProp);
            if (resp != 1)
                {
                return -1;
                }
            // A new interval string must be numeric; otherwise the parse throws and -1 is returned
            // after the database edit has already been applied.
            scheduleIntervalMin = (scheduleInterval != null) ? Integer.parseInt(scheduleInterval) : scheduleIntervalMin;
            // Converts hours to minutes; for example "12" gives 720. The restarted schedule waits
            // a full interval before its first run.
            scheduleIntervalMin = scheduleIntervalMin * 60;
            // The old schedule is cancelled before the new one is registered, so the map is not
            // left with two periodic tasks.
            Layer2Util.getInstance().removeScheduledFuture(mapId);
            // Map type comes from the row fetched before the edit, so the poller class follows the
            // stored type.
            int mapType = Integer.parseInt(String.valueOf(confRow.get("MAPTYPE")));
            if(mapType == 1){
                ScheduledFuture scheduleFuture = schedExecService.scheduleAtFixedRate(new Layer2Poll(mapId), scheduleIntervalMin, scheduleIntervalMin, TimeUnit.MINUTES);
                Layer2Util.getInstance().setScheduledFuture(mapId, scheduleFuture);
            }
            else
            {
                ScheduledFuture scheduleFuture = schedExecService.scheduleAtFixedRate(new Layer2PollWithRange(mapId), scheduleIntervalMin , scheduleIntervalMin, TimeUnit.MINUTES);
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Map "+mapId+" going to schedule at " + ( (scheduleIntervalMin * 60 * 1000) + System.currentTimeMillis()) +" millieseconds");
                Layer2Util.getInstance().setScheduledFuture(mapId, scheduleFuture);
            }
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Map "+mapName+" edited successfully");
            }
        catch (Exception ex)
            {
            OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while editing Layer2 Map:::: "+mapName, ex);
            return -1;
            }
        return 1;
        }

    /**
     * Runs a seed-map discovery on the caller's thread and turns the shared result fields into a
     * code. It returns 1 when a map was built, when the name is unknown, when a discovery is
     * already running, or when an exception escapes, and 5187 when no mapping was built. It
     * returns 5242 when the seed's SNMP device could not be obtained but the seed answers ping,
     * and 60010 when the ping also fails.
     */
    public int discoverLayer2Map (String mapName)
        {
        try
            {   
            long mapId = Layer2DBHandler.getInstance().getMapId(mapName);
            if (mapId == -1)
                {
                return 1;
                }
            if (Layer2Util.getInstance().isLayer2DiscoveryInProgress(mapId))
                {
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler :: discoverLayer2Map : Layer2 Map "+mapName+" Discovery is already initiated.");
                return 1;
                }
            Layer2Poll l2Poller = new Layer2Poll(mapId);
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Discovery starting for the Map "+mapName+" and MapId "+mapId);
            // run() is called directly, not scheduled, so credFail and mappingExist are read only
            // after the whole level walk has finished.
            l2Poller.run();
            // Checked before mappingExist, so a seed credential failure takes precedence over a
            // built map.
            if (credFail != null && !credFail.trim().isEmpty())
            {
            	OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Discovery Completed for the Map - "+mapName+" and MapId - "+mapId+" : Credential failed for Seed device.");
				if (!OpManagerPing.ping(credFail))
            		return 60010;
	        	return 5242;
            }
            if (mappingExist)
                {
                return 1;
                }
            else
                {
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Discovery Completed for the Map - "+mapName+" and MapId - "+mapId+" : Device mapping not exists.");
                return 5187;
                }
            }
        catch (Exception ex)
            {
            OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while Discover Layer2 Map:::: "+mapName, ex);
            return 1;
            }
        }
    

    /**
     * Same flow and return codes as discoverLayer2Map, but runs the range poller. Range waves poll
     * every address at level 2, and ExecutePoller writes an address into credFail only at level 1,
     * so this path's own poll leaves credFail empty.
     */
    public int discoverLayer2MapWithRange(String mapName)
        {
        try
            {
            long mapId = Layer2DBHandler.getInstance().getMapId(mapName);
            if (mapId == -1)
                {
                return 1;
                    }
            if (Layer2Util.getInstance().isLayer2DiscoveryInProgress(mapId))
                {
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler :: discoverLayer2Map : Layer2 Map "+mapName+" Discovery is already initiated.");
                return 1;
                    }
            Layer2PollWithRange l2Poller = new Layer2PollWithRange(mapId);
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Discovery starting for the Map "+mapName+" and MapId "+mapId);
            l2Poller.run();
            if (credFail != null && !credFail.trim().isEmpty())
            {
            	OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Discovery Completed for the Map - "+mapName+" and MapId - "+mapId+" : Credential failed for Seed device.");
				if (!OpManagerPing.ping(credFail))
            		return 60010;
	        	return 5242;
            }
            if (mappingExist)
                {
                return 1;
                }
            else
                {
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Discovery Completed for the Map - "+mapName+" and MapId - "+mapId+" : Device mapping not exists.");
                return 5187;
                }
            }
        catch (Exception ex)
            {
            OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while Discover Layer2 Map:::: "+mapName, ex);
            return 1;
            }
        }
    
    
    /**
     * Stores an inventory map (type 10) that uses its own name as seed device and is never hidden.
     * It gets protocols 1 and 2 plus ignore rules, but no credential, subnet or group rows. No
     * schedule is created here, so the map runs through discoverLayer2InventoryMap. Returns 1 or
     * -1 with the same cleanup as addLayer2Map.
     */
    public int addLayer2InventoryMap (String mapName, int scheduleInterval, boolean autoDependency, boolean autoDiscovery, Properties reqProp)
    {
    try
        {
        long mapId = -1;
        Layer2DBHandler l2DBHandler = Layer2DBHandler.getInstance();
        mapId = Layer2DBHandler.getInstance().addLayer2Configuration(mapName, mapName, scheduleInterval, autoDependency, autoDiscovery,false, String.valueOf(10));
        try
            {
            DataObject dObj = new WritableDataObject();
            l2DBHandler.addDefaultVisualProps(mapId, dObj);
            boolean protocolAdded =  l2DBHandler.addDiscoveryProtocolMapping(mapId, "1,2", dObj);
             //For IgnoreRules
             boolean ignoreRuleAdded = l2DBHandler.handleLayer2DiscoveryIgnoreRules(mapId, dObj,reqProp,false);
            if (!Layer2Util.getInstance().isL2MapExist(mapId))
                {
                Layer2Util.getInstance().setL2MapCache(mapId, mapName);
                }
            if (protocolAdded && ignoreRuleAdded)
                {
                DataAccess.add(dObj);
            }
            else
                {
                l2DBHandler.deleteLayer2Map(mapId);
                Layer2Util.getInstance().deleteL2MapCache(mapId);
                return -1;
                }
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Inventory Layer2 Map "+mapName+" added successfully (mapId="+mapId+")");
            }
        catch (Exception ex)
            {
            OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while Adding Inventory Layer2 Map:::: "+mapName, ex);
            l2DBHandler.deleteLayer2Map(mapId);
            Layer2Util.getInstance().deleteL2MapCache(mapId);
            return -1;
            }
        }
    catch (Exception ex)
        {
        OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while Adding Inventory Layer2Configuration:::: "+mapName, ex);
        return -1;
        }
    // Cleared as in addLayer2Map.
    isUpdate = false;
    return 1;
    }
    
    
    /**
     * Runs inventory discovery on the caller's thread over every active device, using every stored
     * SNMP credential. Unlike the other discover methods, an unknown map name returns 5187.
     * Missing credentials return 5242 and an empty device list returns 5187; all three cases
     * return before any stored entries are deleted.
     */
    public int discoverLayer2InventoryMap (String mapName)
    {
    try
        {
        long mapId = Layer2DBHandler.getInstance().getMapId(mapName);
        if (mapId == -1)
            {
            return 5187;
            }
        if (Layer2Util.getInstance().isLayer2DiscoveryInProgress(mapId))
            {
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler :: discoverLayer2InventoryMap : Layer2 Map "+mapName+" Discovery is already initiated.");
            return 1;
            }
        DataObject credDO = Layer2DBHandler.getInstance().getAllSnmpCredentialDO();
        if (credDO == null || credDO.isEmpty())
        {
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: discoverLayer2InventoryMap - No SNMP credentials available for Map "+mapName);
            return 5242;
        }

        List<String> ipList = Layer2DBHandler.getInstance().getAllActiveDeviceIps();
        if (ipList == null || ipList.isEmpty())
        {
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: discoverLayer2InventoryMap - No active devices found for Map "+mapName);
            return 5187;
        }

        // Mark discovery start
        if (!Layer2Util.getInstance().markInventoryDiscoveryStart(mapId))
        {
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler :: discoverLayer2InventoryMap : Layer2 Map "+mapName+" Inventory discovery already in progress, ignoring this request.");
            return 1;
        }

        // markInventoryDiscoveryStart turns away a second request that passed the in-progress
        // check at the same time. The finally below releases the marker even when deletion or
        // polling throws.
        try
        {
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Inventory discovery starting for Map "+mapName+" (mapId="+mapId+", devices="+ipList.size()+")");
            // Old entries are deleted only after the start marker is held, so a rejected second
            // request does not wipe a running discovery's data.
            Layer2DBHandler.getInstance().deleteLayer2Entries(mapId);
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Existing entried deleted for the MapId "+mapId);

            // Both shared result fields are reset here because the inventory wave itself only ever
            // sets mappingExist to true.
            mappingExist = false;
            credFail = "";

            // Inventory-specific polling path
            invokeLayer2PollersForInventory(mapId, ipList, credDO);
        }
        finally
        {
            Layer2Util.getInstance().markInventoryDiscoveryEnd(mapId);
        }

        // Same code mapping as discoverLayer2Map: 60010 when the recorded address also fails ping,
        // otherwise 5242.
        if (credFail != null && !credFail.trim().isEmpty())
        {
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Inventory discovery completed for Map "+mapName+" - Credential failed for device "+credFail);
            if (!OpManagerPing.ping(credFail))
                return 60010;
            return 5242;
        }
        if (mappingExist)
            return 1;
        else
        {
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Inventory discovery completed for Map "+mapName+" - Device mapping not exists.");
            return 5187;
        }
        }
    catch (Exception ex)
        {
        OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while Discover Inventory Layer2 Map:::: "+mapName, ex);
        return 1;
        }
    }

	/**
	 * Loads the per-map state that ExecutePoller and the mapping step read: configuration,
	 * credentials, ignore filters, poller counts, the completed set, caches and identity indexes.
	 * It then polls the given devices as one level-2 wave with map type 10. Exceptions are logged,
	 * not thrown, so discoverLayer2InventoryMap still goes on to read the result fields.
	 */
	public void invokeLayer2PollersForInventory(long mapId, List<String> devicesList, DataObject credDO)
    {
        try
        {
			// The cache is cleared before new state is loaded, so values from an earlier run of
			// the same map are not reused.
			Layer2Util.getInstance().clearCache(mapId);
            Map mapProps = Layer2DBHandler.getInstance().getLayer2ConfigurationProps(mapId);
            Layer2Util.getInstance().setMapConfigProps(mapId, mapProps);

            Properties props = new Properties();
            props.put("devicesList", devicesList);
            List<Properties> ignoreProps = Layer2DBHandler.getInstance().getIgnoreFilter(mapId);

            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeLayer2PollersForInventory MapId "+mapId+" device count "+devicesList.size()+" Ignore filter props :: "+ignoreProps);

            uniqueSysName=Boolean.valueOf((String)OpManagerServerUtil.systemSettingsProps.get("UNIQUE_SYSNAME"));
            OpManagerLogger.printLog(4,"Layer2DiscoveryHandler: invokeLayer2PollersForInventory MapId "+mapId+" uniqueSysName "+uniqueSysName);

            Layer2Util.getInstance().setCredentialDO(mapId, credDO);
            Layer2Util.getInstance().setIgnoreProps(mapId, ignoreProps);

            List<Integer> discProtocolList = Layer2DBHandler.getInstance().getLayer2DiscoveryProtocols(mapId);
            Layer2Util.getInstance().setMapIdVsPollerPerDevice(mapId, discProtocolList);
            // Counts poller units per device: one per configured protocol, plus one more when
            // protocol 4 is absent. For example, [1,2] gives 3 and [1,4] gives 2.
            int pollerCount = discProtocolList.size();
            if (!discProtocolList.contains(4)) pollerCount++;
            Layer2Util.getInstance().setMapIdVsPollerCount(mapId, pollerCount);

            // Starts the map's completed-address set empty; ExecutePoller adds each address it
            // polls, so repeats are skipped.
            Set deviceList = new HashSet();
            Layer2Util.getInstance().addCompletedList(mapId, deviceList);
            Layer2Util.getInstance().initializeCache(mapId);
            Layer2Util.getInstance().setDeviceIntfDetails();
            Site24x7Layer2Util.getInstance().initializeIdentityIndexes(mapId);

            // Run a single-level discovery over the given device list
            invokeNextLevelPollerWithRange(mapId, props, ignoreProps, 10);
        }
        catch (Exception ex)
        {
            OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while invokeLayer2PollersForInventory for MapId:::: "+mapId, ex);
        }
    }
    
    /**
     * Deletes the rows of every map first, then cancels each schedule and runs the unified mapping
     * with true for it; ids equal to -1 are skipped after the delete. Returns false if anything
     * throws, including a null element, which fails unboxing in the loop after the database
     * delete.
     */
    public boolean deleteLayer2Map (Long[] mapIdArr)
        {
        try
            {
            Layer2DBHandler.getInstance().deleteLayer2Map(mapIdArr);
            for (long mapId : mapIdArr) {
            	if(mapId != -1) {
            		Layer2Util.getInstance().removeScheduledFuture(mapId);
            		UnifiedLayer2MapSchedule.getInstance().startUnifiedLayer2Mapping(mapId, true);
            	}
            }
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Layer2 Map "+mapIdArr.toString()+" deleted successfully");
            return true;
            }
        catch (Exception ex)
            {
            ex.printStackTrace();
            return false;
            }
        }

    /**
     * Prepares a seed-map run: it loads the seed device, credentials, subnet ranges, ignore
     * filters and poller counts into Layer2Util for mapId, then starts level 1 with the seed
     * alone. The level walk that follows runs on this thread through invokeNextLevelPoller and
     * invokeNextLevel. Any exception ends the run and is only logged.
     */
    public void invokeLayer2Pollers (long mapId)
        {
        try
            {
            Layer2Util.getInstance().clearCache(mapId);
            String seedDevice = Layer2DBHandler.getInstance().getSeedDevice(mapId);
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeLayer2Pollers and MapId "+mapId+":::: Layer2 Disccovery seedDevice "+seedDevice);
            DataObject credDO = Layer2DBHandler.getInstance().getCredentialDO(mapId);
            List<Properties> props = Layer2DBHandler.getInstance().getSubnetIpRange(mapId);
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeLayer2Pollers and MapId "+mapId+":::: Layer2 Disccovery subnet props "+props);
            // Check System DisplayName uniqueness setting.
            uniqueSysName=Boolean.valueOf((String)OpManagerServerUtil.systemSettingsProps.get("UNIQUE_SYSNAME"));
            OpManagerLogger.printLog(4,"Layer2DiscoveryHandler: invokeLayer2Pollers and MapId "+mapId+":::: Layer2 Discovery - Unique System DisplayName : "+uniqueSysName);
            int level = 1;
            Layer2Util.getInstance().setMapConfigProps(mapId, Layer2DBHandler.getInstance().getLayer2ConfigurationProps(mapId));
            Layer2Util.getInstance().setCredentialDO(mapId, credDO);
            // ExecutePoller polls addresses past level 1 only when isInTheSubnetRange accepts them
            // for this map.
            Layer2Util.getInstance().setSubnetDeviceList(mapId, props);
            List<Properties> ignoreProps = Layer2DBHandler.getInstance().getIgnoreFilter(mapId);
            Layer2Util.getInstance().setIgnoreProps(mapId, ignoreProps);
            List<Integer> discProtocolList = Layer2DBHandler.getInstance().getLayer2DiscoveryProtocols(mapId);
            Layer2Util.getInstance().setMapIdVsPollerPerDevice(mapId, discProtocolList);
            // Same count as the inventory path: one per protocol, plus one when protocol 4 is
            // missing.
            int pollerCount = discProtocolList.size();
            if (!discProtocolList.contains(4))
                {
                pollerCount++;
                }
            Layer2Util.getInstance().setMapIdVsPollerCount(mapId, pollerCount);
            Set deviceList = new HashSet();
            Layer2Util.getInstance().addCompletedList(mapId, deviceList);
            Layer2Util.getInstance().initializeCache(mapId);
            Site24x7Layer2Util.getInstance().initializeIdentityIndexes(mapId);
            Layer2Util.getInstance().setDeviceIntfDetails();
            // Level 1 holds only the seed device.
            Set seedDeviceSet = new HashSet();
            seedDeviceSet.add(seedDevice);
            invokeNextLevelPoller(mapId, level, seedDeviceSet);
            }
        catch (Exception ex)
            {
            OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while invokeLayer2Pollers for MapId:::: "+mapId, ex);
            }
        }
    
    /**
     * Prepares a flat run and polls all its addresses as one wave. For type 2 the stored subnet
     * ranges go into props under subnetProps; for type 3 the addresses of the map's groups and
     * subgroups go under devicesList. For any other type, props stays empty.
     */
    public void invokeLayer2PollersWithRange(long mapId)
        {
        try
            {
            Layer2Util.getInstance().clearCache(mapId);
            Map mapProps =  Layer2DBHandler.getInstance().getLayer2ConfigurationProps(mapId);
            Layer2Util.getInstance().setMapConfigProps(mapId, mapProps);
            // mapType must be present in the configuration props; a missing value becomes the
            // string "null" and fails the parse.
            int mapType = Integer.parseInt(String.valueOf(mapProps.get("mapType")));
            DataObject credDO = Layer2DBHandler.getInstance().getCredentialDO(mapId);
            Properties props = new Properties();
            
            if(mapType == 2){
                List<Properties> subNetList = new ArrayList<Properties>();
                subNetList = Layer2DBHandler.getInstance().getSubnetIpRange(mapId);
                Layer2Util.getInstance().setSubnetDeviceList(mapId, subNetList);
                props.put("subnetProps",subNetList);
            }
            else
                if(mapType == 3){
                	
                    ArrayList groupNames =Layer2DBHandler.getInstance().getGroupandSubGroupList(mapId);
                    ArrayList<String> devicesList = Layer2DBHandler.getInstance().getDeviceListFromGroups(mapId,groupNames);
                    Layer2Util.getInstance().setMapidVsGroup(mapId, groupNames);
                    props.put("devicesList", devicesList); 
                }
            List<Properties> ignoreProps = Layer2DBHandler.getInstance().getIgnoreFilter(mapId);
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeLayer2Pollers and MapId "+mapId+":::: Layer2 Disccovery subnet props "+props+" Ignore filter props :: "+ignoreProps);
           // Check System DisplayName uniqueness setting.
            uniqueSysName=Boolean.valueOf((String)OpManagerServerUtil.systemSettingsProps.get("UNIQUE_SYSNAME"));
            OpManagerLogger.printLog(4,"Layer2DiscoveryHandler: invokeLayer2Pollers and MapId "+mapId+":::: Layer2 Discovery - Unique System DisplayName : "+uniqueSysName);           
            Layer2Util.getInstance().setCredentialDO(mapId, credDO);
            Layer2Util.getInstance().setIgnoreProps(mapId, ignoreProps);
            List<Integer> discProtocolList = Layer2DBHandler.getInstance().getLayer2DiscoveryProtocols(mapId);
            Layer2Util.getInstance().setMapIdVsPollerPerDevice(mapId, discProtocolList);
            int pollerCount = discProtocolList.size();
            if (!discProtocolList.contains(4))
                {
                pollerCount++;
                }
            Layer2Util.getInstance().setMapIdVsPollerCount(mapId, pollerCount);
            Set deviceList = new HashSet();
            Layer2Util.getInstance().addCompletedList(mapId, deviceList);
            Layer2Util.getInstance().initializeCache(mapId);
            Layer2Util.getInstance().setDeviceIntfDetails();
            Site24x7Layer2Util.getInstance().initializeIdentityIndexes(mapId);
            invokeNextLevelPollerWithRange(mapId, props, ignoreProps, mapType);
            }
        catch (Exception ex)
            {
            OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while invokeLayer2Pollers for MapId:::: "+mapId, ex);
            }
        }
    
    /**
     * Polls one flat address list at level 2 and builds the map from it without walking further
     * levels. Type 2 expands every stored range into addresses, while types 3 and 10 take
     * devicesList as given. The list is filtered, optionally narrowed by a pre-sweep, polled in
     * parallel and waited for, then passed to startLayer2MappingWithRange. The method only ever
     * sets mappingExist to true and never resets it.
     */
    public void invokeNextLevelPollerWithRange(long mapId,Properties props,List<Properties> ignoreProps, int mapType) throws Exception {
        Layer2Util l2Instance = Layer2Util.getInstance();
        
        // LLDPDELAY defaults to "0"; a non-numeric value throws NumberFormatException out of this
        // method.
        String delay = layer2Properties.getProperty("LLDPDELAY", "0");
        int lldpDelay = Integer.parseInt(delay);
        
        List<String> devicesList= new ArrayList<String>();
        
        if(mapType == 2){
            List<Properties> subNetProps = (List<Properties>) props.get("subnetProps");
            for(Properties subnetprop : subNetProps){
                // Each range contributes every address that getDeviceList lists between its
                // startIp and endIp.
                List devList = Layer2Util.getInstance().getDeviceList(String.valueOf(subnetprop.get("startIp")), String.valueOf(subnetprop.get("endIp")));
                devicesList.addAll(devList);
            }
        }
        else 
              if(mapType == 3 || mapType == 10){
                  devicesList = (List<String>) props.get("devicesList");
              }                                             
        Layer2Util.getInstance().doFilter(ignoreProps,devicesList);           
        Integer pollerPerDevice = l2Instance.getMapIdVsPollerCount(mapId);
        // A count of zero or less means no pollers are configured, so nothing is polled or mapped
        // and the cache is not cleared.
        if (pollerPerDevice <= 0) {
            return;
        }

        // Pre-sweep the addresses for chassis identities; fall back to the full list when none is returned.
        List<String> validDevices = Site24x7Layer2Util.getInstance().preSweepChassisIdentities(mapId, devicesList);
        // A null pre-sweep result falls back to the filtered list, but an empty non-null result is
        // used as is and polls nothing.
        List<String> pollList = (validDevices != null) ? validDevices : devicesList;
        OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeNextLevelPollerWithRange: "
                + "MapId "+mapId+" preSweep list used :::: "+(validDevices != null)+" initial devices :::: "+devicesList.size()+" pollList size :::: "+pollList.size());

        ExecutorService pollExecService = getPollExecutorService(pollList.size());
        // The latch counts devices, while setRemainingCount tracks poller units. For example, 40
        // devices with 3 pollers each give a latch of 40 and a remaining count of 120.
        CountDownLatch cDownLatch = new CountDownLatch(pollList.size());
        l2Instance.setRemainingCount(mapId, pollList.size() * pollerPerDevice, cDownLatch);
        for (Object next : pollList) {
            String nextAddress = next.toString();
            // Each device gets its own Layer2DiscoveryPoller, sized to the per-device poller
            // count.
            Layer2DiscoveryPoller l2Poller = new Layer2DiscoveryPoller(pollerPerDevice, lldpDelay);
            // Level 2 marks these as non-seed addresses; type 3 and 10 addresses skip the
            // subnet-range test in ExecutePoller.
            ExecutePoller exePoller = new ExecutePoller(mapId, nextAddress, 2, l2Poller, mapType);
            pollExecService.execute(exePoller);
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeNextLevelPoller scheduled to execute - MapId "+mapId+" nextAddress::::"+nextAddress);
        }
        awaitPollCompletion(cDownLatch, pollList.size(), mapId, 2);
        if (pollExecService != null) {
            // After a timed-out wait, shutdownNow interrupts the poll tasks still running and
            // drops those not yet started.
            pollExecService.shutdownNow();
        }
        // Mapping runs only after the pool is shut down, over whatever entries the wave stored.
        Layer2Mapping layer2mapping = new Layer2Mapping(mapId, -1);
        layer2mapping.startLayer2MappingWithRange(mapId);

        if (layer2mapping.mappingExist)
            mappingExist = true;

        // The per-map cache is dropped once the map is built.
        Layer2Util.getInstance().clearCache(mapId);
    }

    /**
     * This method is to check and add the tier 2 devices
     * @param lldpDelay
     * @param isUpdate
     * @param mapId
     */
    public void checkAndAddTier2Devices(int lldpDelay, boolean isUpdate, long mapId) {
    
	    // Created before the try; a fresh instance with the same settings is built for each device
	    // in the update loop below.
	    LLDPDiscoveryUtil lldpUtil = new LLDPDiscoveryUtil(lldpDelay, isUpdate, mapId);
	    OpManagerLogger.printLog(1 ,"LLDPDiscoveryUtil.java :: checkAndAddTier2Devices");
	    try
	        {
	    	
	    	// Start L2 mapping - to add connectivity between RRU to BRUP
	    	Layer2Mapping l2Mapping = new Layer2Mapping(mapId, 1);
	        l2Mapping.startLayer2Mapping(mapId);
	        
	    	// Now - add Tier 2 devices
	        Set rrutDeviceList = Layer2DBHandler.getInstance().getNextLevelDevices(mapId, 1);
	        // Only devices that removeNonAddedDevices keeps get property rows and link updates.
	        rrutDeviceList = lldpUtil.removeNonAddedDevices(rrutDeviceList);
	        OpManagerLogger.printLog(1 ,"Layer2DiscoveryHandler.java :: checkAndAddTier2Devices :: rrutDeviceList : "+rrutDeviceList);
	        
	        try{
	        	// All device rows go into one DataObject and are inserted together. If the insert
	        	// fails, the error is printed and the link updates below still run.
	        	DataObject dObj = new WritableDataObject();  // No I18N
	        	for(Object next: rrutDeviceList) {
	        		String rrutDevice = next.toString();          		                   
		            Row row = new Row("LAYER2DEVICEPROPS");  // No I18N
		            row.set("MAPID", mapId); 
		            row.set("DEVICEADDRESS", rrutDevice);            
		            // The rows carry no credential (-1) and fixed identity values, and the address
		            // doubles as the sysName.
		            row.set("CREDENTIALID", -1); 
		            row.set("SYSOID", ".1.3.6.1.4.1.31730.7");  // No I18N	      // MiMOMax RRU-T        
		            row.set("SYSNAME", rrutDevice);                   // No I18N
		            row.set("SYSDESCR", "");                    // No I18N
		            row.set("DEVICETYPE", "MIMOMAX-RRU-T");   // No I18N
		            row.set("CATEGORY", "Wireless");                  // No I18N
		        	
		            dObj.addRow(row);
	        	}
	            OpManagerLogger.printLog(1 ,"Layer2DiscoveryHandler.java :: checkAndAddTier2Devices : dObj : "+dObj);
	            dObj = DataAccess.add(dObj);
	        } catch(Exception e) {
	        	e.printStackTrace();
	        }
	        
	        for(Object next: rrutDeviceList) {
	        
	        	lldpUtil = new LLDPDiscoveryUtil(lldpDelay, isUpdate, mapId);
	        	String rrutDevice = next.toString();
	        	OpManagerLogger.printLog(1 ,"Layer2DiscoveryHandler.java :: checkAndAddTier2Devices : rrutDevice : "+rrutDevice);
		        Map<ManagedObject, Set<String>> moMap = lldpUtil.getBRUPMO(rrutDevice);
		        OpManagerLogger.printLog(1 ,"Layer2DiscoveryHandler.java :: checkAndAddTier2Devices : moMap : "+moMap);

				for (Map.Entry<ManagedObject, Set<String>> entry : moMap.entrySet()) {
		        	ManagedObject mo = entry.getKey();
		        	Set <String> addressList = entry.getValue();
		        	String brupDevice =((TopoObject) mo).getIpAddress();
		        	OpManagerLogger.printLog(1 ,"Layer2DiscoveryHandler.java :: checkAndAddTier2Devices : mo : "+mo);
		        	OpManagerLogger.printLog(1 ,"Layer2DiscoveryHandler.java :: checkAndAddTier2Devices : brupDevice : "+brupDevice);
		        	OpManagerLogger.printLog(1 ,"Layer2DiscoveryHandler.java :: checkAndAddTier2Devices : addressList : "+addressList);
		        	
		        		Layer2Util l2Instance = Layer2Util.getInstance();
		        	    // Links are written only for a found object whose address
		        	    // isDeviceAvailableInSubnet accepts for this map.
		        	    if(mo != null && l2Instance.isDeviceAvailableInSubnet(mapId, brupDevice)) {
		        	    	
		        	    	lldpUtil.updateLLDPMap(mo, rrutDevice, brupDevice, addressList);
		        	    	
		        	    }
		        }
	        } 
	    }catch (Exception e){
			e.printStackTrace();
		}
	}
    
        /**
         * Polls one level of the seed walk, then hands over to invokeNextLevel, which finds the
         * next level and calls back here; each level therefore adds a pair of frames to the call
         * stack. When the isMiMOMaxBuild parameter is "true", level 1 first drops the devices
         * removeNonAddedDevices rejects. In that build, level 2 ends the walk with tier 2
         * handling, dependency setup and the optional delay, and nothing further is polled.
         */
        private void invokeNextLevelPoller(long mapId, int nextLevel, Set nextLevelSet) throws Exception
        {
      
	        Layer2Util l2Instance = Layer2Util.getInstance();
	        
			String delay = layer2Properties.getProperty("LLDPDELAY", "0");
			int lldpDelay = Integer.parseInt(delay);
	        
	        if ("true".equals(NmsUtil.getParameter("isMiMOMaxBuild"))) { // No I18N
	            // This build type always reports a mapping.
	            mappingExist = true;
	            LLDPDiscoveryUtil lldpUtil = new LLDPDiscoveryUtil(lldpDelay, isUpdate, mapId);
	            
	            OpManagerLogger.printLog(1 ,"Layer2DiscoveryHandler.java :: invokeNextLevelPoller :: nextLevel : "+nextLevel);
	            OpManagerLogger.printLog(1 ,"Layer2DiscoveryHandler.java :: invokeNextLevelPoller :: nextLevelSet : "+nextLevelSet);
	            
	        	if (nextLevel == 1) {
	        		nextLevelSet = lldpUtil.removeNonAddedDevices(nextLevelSet);
	        		OpManagerLogger.printLog(1 ,"Layer2DiscoveryHandler.java :: invokeNextLevelPoller :: After removing non-added devices nextLevelSet : "+nextLevelSet);
	        		
	        		// An empty level 1 returns without polling or calling invokeNextLevel, so no
	        		// mapping runs and the cache is not cleared.
	        		if(nextLevelSet.isEmpty()) { // Nothing to do here
	        			return;
	        		}
	        		
				} else if (nextLevel == 2) {
					OpManagerLogger.printLog(1 ,"Layer2DiscoveryHandler.java :: invokeNextLevelPoller :: checkAndAddTier2Devices : ");
					checkAndAddTier2Devices(lldpDelay, isUpdate, mapId);
					
					startDiscoveryAndDependency(mapId);
			        Layer2Util.getInstance().clearCache(mapId);
					// The delay runs only while isUpdate is still true, that is, before any map
					// has been added through this handler.
					if (isUpdate) lldpUtil.delay();
		        	
		        	return;
				}
			}
	        
	        Map mapProps = Layer2Util.getInstance().getMapConfigProps(mapId);
	        // Polls when the map is not hidden, or when it is hidden and this is level 1 or 2. For
	        // example, a hidden map at level 3 goes straight to invokeNextLevel without polling.
	        if((Boolean) mapProps.get("isHide") && nextLevel < 3 || !(Boolean) mapProps.get("isHide")){
	              List<Properties> ignoreProps = Layer2Util.getInstance().getIgnoreProps(mapId);
	              List<String> nextLevelList = new ArrayList<String>(nextLevelSet);
	              Layer2Util.getInstance().doFilter(ignoreProps,nextLevelList);                   
	              // The pool is built before the poller-count test and is sized from the filtered
	              // list.
	              ExecutorService pollExecService =  getPollExecutorService(nextLevelList.size());
	              Integer pollerPerDevice = l2Instance.getMapIdVsPollerCount(mapId);
	              CountDownLatch cDownLatch = new CountDownLatch(nextLevelList.size());
	              // Zero pollers ends the walk here, without calling invokeNextLevel.
	              if(pollerPerDevice <= 0) {
	                  return;
	              }
	              l2Instance.setRemainingCount(mapId, nextLevelList.size() * pollerPerDevice, cDownLatch);
	              for(String nextAddress : nextLevelList) {
	                  Layer2DiscoveryPoller l2Poller = new Layer2DiscoveryPoller(pollerPerDevice, lldpDelay);
	                  // This constructor leaves mapType at 1, so addresses past level 1 must pass
	                  // the subnet-range test.
	                  pollExecService.execute(new ExecutePoller(mapId, nextAddress,nextLevel,l2Poller));
	                  OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeNextLevelPoller scheduled to execute - MapId "+mapId+":::: nextLevel:::: "+nextLevel+" nextAddress::::"+nextAddress);
	              }
	              
	            awaitPollCompletion(cDownLatch, nextLevelList.size(), mapId, nextLevel);
	              if (pollExecService != null) {
	                    pollExecService.shutdownNow();
	              }
	        }
	        	              
	        // Runs whether or not this level was polled.
	        invokeNextLevel(mapId, nextLevel);

    }

    /**
     * Waits for the remaining count to settle, then either finishes the run or recurses into
     * invokeNextLevelPoller with the next level's devices. Finishing means mapping, then auto
     * discovery, dependencies and unified mapping. A hidden map stops after level 2 with a level-1
     * mapping.
     */
    public void invokeNextLevel(long mapId, int level) throws Exception
        {

        int counterVal = 0;
        int appearedVal = 0;
        // Reads the remaining count once a second and stops when it reaches zero or stops
        // changing. Six unchanged readings in a row push counterVal to 6 and the next pass breaks,
        // so a count stuck at 12 ends the wait about eight seconds after it was first read.
        while (true) 
            {
            Thread.sleep(1000);
            int remainingCount = Layer2Util.getInstance().getRemainingCount(mapId);
            if (remainingCount <= 0 || counterVal > 5) {
                break;
            }
            else
                {
                if (appearedVal == remainingCount) 
                    {
                    counterVal++;
                    }
                else 
                    {
                    counterVal = 0;
                    }
                appearedVal = remainingCount;
                }
            }
        OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeNextLevel Level Completed - MapId "+mapId+":::: level:::: "+level);
        Map mapProps = Layer2Util.getInstance().getMapConfigProps(mapId);
        // Hidden maps end after level 2: the mapping is built at level 1, and no dependency or
        // unified mapping step runs.
        if((Boolean) mapProps.get("isHide") && level == 2){
             Layer2Mapping l2Mapping = new Layer2Mapping(mapId, 1);
            l2Mapping.startLayer2Mapping(mapId);
            if (l2Mapping.mappingExist)
                {
                mappingExist = true;
                }
            Layer2Util.getInstance().clearCache(mapId);
            return;
        }
        
        OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeNextLevel Level Completed - MapId "+mapId+":::: level:::: "+level);
        // Devices stored at this level are the candidates for the next one; removeElems gets them
        // together with the router interfaces and returns the set to poll.
        Set nextLevelSet = Layer2DBHandler.getInstance().getNextLevelDevices(mapId, level);
        Set routerIntfList = Layer2DBHandler.getInstance().getRouterInterface(mapId);
        if (nextLevelSet != null && !nextLevelSet.isEmpty())
            {
            Set deviceList = Layer2Util.getInstance().removeElems(mapId, nextLevelSet, routerIntfList);
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeNextLevel - MapId "+mapId+":::: level:::: "+level+" ::::"+deviceList);
            // Nothing new to poll, so the walk ends and the map is built at the current level.
            if (deviceList == null || deviceList.isEmpty())
                {
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeNextLevel Level Completed with empty device set - MapId "+mapId+":::: nextLevel:::: "+level);
                // Reset before mapping so that the flag reflects this run's mapping result.
                mappingExist = false;
                Layer2Mapping l2Mapping = new Layer2Mapping(mapId, level);
                l2Mapping.startLayer2Mapping(mapId);
                
                if (l2Mapping.mappingExist)
                    {
                    mappingExist = true;
                    // Auto discovery, dependencies and unified mapping run only when a mapping was
                    // built.
                    startDiscoveryAndDependency(mapId);
                    startUnifiedLayer2Mapping(mapId);
                    }
                Layer2Util.getInstance().clearCache(mapId);
                return;
                }
                // The next wave is polled at level + 1; for example, level 2 follows the seed.
                level++;
            invokeNextLevelPoller(mapId, level, deviceList);
            }
        else
            {
            // No next-level devices at all, so the run finishes the same way as with an empty
            // filtered set.
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: invokeNextLevel Level Completed with empty device set - MapId "+mapId+":::: nextLevel:::: "+level);
            mappingExist = false;
            Layer2Mapping l2Mapping = new Layer2Mapping(mapId, level);
            l2Mapping.startLayer2Mapping(mapId);
            if (l2Mapping.mappingExist)
                {
                mappingExist = true;
                startDiscoveryAndDependency(mapId);
                startUnifiedLayer2Mapping(mapId);
                }
            Layer2Util.getInstance().clearCache(mapId);
            }
        }
    
    
    /**
     * Creates the pool that polls the devices of one discovery level in parallel. The pool size is
     * the device count, capped at 30 threads or at {@code LAYER2_POLL_THREADS} when that property
     * holds a positive number; a device count of zero yields a pool of 5 threads.
     */
    ExecutorService getPollExecutorService(int numOfDevices) throws Exception
        {
        int maxThreads = 30;
        String poolParam = getLayer2Property("LAYER2_POLL_THREADS");
        if (poolParam != null && !poolParam.trim().isEmpty())
            {
            try
                {
                int parsed = Integer.parseInt(poolParam.trim());
                if (parsed > 0)
                    {
                    maxThreads = parsed;
                }
                else
                    {
                    OpManagerLogger.printLog(1, "Layer2DiscoveryHandler: ignoring LAYER2_POLL_THREADS :::: "+poolParam+" (must be > 0), using "+maxThreads);
                }
                }
            catch (NumberFormatException nfe)
                {
                OpManagerLogger.printLog(1, "Layer2DiscoveryHandler: ignoring non-numeric LAYER2_POLL_THREADS :::: "+poolParam+", using "+maxThreads);
            }
            }
        // For example, 100 devices with no property give 30 threads, 12 devices give 12, and
        // LAYER2_POLL_THREADS=50 with 100 devices gives 50.
        int threadCount = Math.min(numOfDevices, maxThreads);
        // Zero devices still get a 5-thread pool; its latch has count 0, so the wait returns at
        // once.
        return Executors.newFixedThreadPool((threadCount > 0) ? threadCount : 5, new Layer2PollThreadFactory());
        }
    
    /**
     * Resolves the per-level poll-completion wait, in minutes. A positive
     * {@code LAYER2_POLL_TIMEOUT_MINS} wins; otherwise the wait is one minute per started block of
     * 60 devices, clamped between 10 and 45 minutes.
     */
    long getPollLatchTimeoutMins(int numOfDevices)
        {
        String param = getLayer2Property("LAYER2_POLL_TIMEOUT_MINS");
        if (param != null && !param.trim().isEmpty())
            {
            try
                {
                long parsed = Long.parseLong(param.trim());
                if (parsed > 0) {
                    return parsed;
                }
                OpManagerLogger.printLog(1, "Layer2DiscoveryHandler: ignoring LAYER2_POLL_TIMEOUT_MINS :::: "+param+" (must be > 0)");
                }
            catch (NumberFormatException nfe)
                {
                OpManagerLogger.printLog(1, "Layer2DiscoveryHandler: ignoring non-numeric LAYER2_POLL_TIMEOUT_MINS :::: "+param);
            }
        }
        // ceil(numOfDevices / 60), then clamped.
        int poolRoundsEstimate = (numOfDevices + 59) / 60;
        // For example, 100 devices give 2, raised to 10; 700 give 12; 3,000 give 50, capped at 45.
        // Any count up to 600 devices waits 10 minutes.
        return Math.max(10,
                Math.min(45, poolRoundsEstimate));
        }

    /**
     * Waits for every device in a level's poll-wave to be counted down, bounded by
     * {@link #getPollLatchTimeoutMins}. An expired wait is logged and the level still proceeds
     * with the data collected so far.
     */
    void awaitPollCompletion(CountDownLatch cDownLatch, int deviceCount, long mapId, int level)
            throws InterruptedException
        {
        long waitMins = getPollLatchTimeoutMins(deviceCount);
        // await returns false only when the time ran out with devices still counted; an interrupt
        // throws InterruptedException to the caller.
        if (!cDownLatch.await(waitMins, TimeUnit.MINUTES))
            {
            OpManagerLogger.printLog(1, "Layer2DiscoveryHandler: POLL INCOMPLETE - MapId "+mapId+" level "+level+" latch expired after "+waitMins+" min with "+cDownLatch.getCount()+" of "+deviceCount+" devices still pending; the map is being built from PARTIAL data (raise LAYER2_POLL_THREADS / LAYER2_POLL_TIMEOUT_MINS)");
            }
        else
            {
            OpManagerLogger.printLog(1, "Layer2DiscoveryHandler: poll completed - MapId "+mapId+" level "+level+" all "+deviceCount+" devices finished within "+waitMins+" min");
        }
        }
    
    /**
     * Splits the comma-separated property without trimming, so "A, B" yields "A" and " B". The
     * returned list is fixed-size; when the property is absent, the current list is returned
     * unchanged.
     */
    private List<String> getLayer2DevicesToIgnore() {
    	try {
    		String devicesToIgnore = layer2Properties.getProperty("layer2DeviceTypesToIgnore", null);
    		String[] layer2DeviceTypeArray =  devicesToIgnore != null ? devicesToIgnore.split(","):null;
    		if(layer2DeviceTypeArray != null && layer2DeviceTypeArray.length > 0) {
    			layer2DeviceTypesToIgnore =  Arrays.asList(layer2DeviceTypeArray);
    			OpManagerLogger.printLog(2, "Layer2DiscoveryHandler: The deviceTypeIgnoreList contains :: "+layer2DeviceTypesToIgnore);
    		}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return layer2DeviceTypesToIgnore;
    }
    
    /**
     * Names each thread with its creation time; the scheduler uses this factory for its single
     * worker.
     */
    class Layer2ThreadFactory implements ThreadFactory {

        public Layer2ThreadFactory() {
        }

        public Thread newThread(Runnable r) {
            return new Thread(r, "Layer2_" + new Date());
        }
    }

    /**
     * Thread factory for the parallel Layer 2 poll executor only; names threads with a counter
     * kept per factory instance.
     */
    class Layer2PollThreadFactory implements ThreadFactory {

        /**
         * Incremented on each newThread call. getPollExecutorService makes a new factory for every
         * pool, so the numbering restarts with each wave.
         */
        private int count = 0;

        public Layer2PollThreadFactory() {
        }

        public Thread newThread(Runnable r) {
            return new Thread(r, "Layer2Poll_" + ++count + "_" + new Date());
        }
    }

    /**
     * Task for a seed map, either scheduled or run directly: it deletes the map's stored entries
     * and rediscovers from the seed.
     */
    class Layer2Poll implements Runnable
    {
        long mapId = -1;

        public Layer2Poll(long mapId)
            {
            this.mapId = mapId;
            }

        public void run()
            {
            try
                {
                // Free and lite editions return at once on every run, while the schedule itself
                // stays in place.
                if (NmsUtil.isFreeEdition) {
                    OpManagerLogger.printLog(1, "[Layer2DiscoveryHandler] :: Free edition user. Hence stopped scheduling");
                    return;
                }
                if (NmsUtil.isOPMLiteEdition) {
                    return;
                }
                // Entries are deleted before the new run starts, so a run that fails afterwards
                // leaves the map without its previous entries.
                Layer2DBHandler.getInstance().deleteLayer2Entries(mapId);
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Existing entried deleted for the MapId "+mapId);
                invokeLayer2Pollers(mapId);
                }
            catch (Exception ex)
                {
                // Catching here keeps the periodic schedule alive, because an exception escaping a
                // scheduleAtFixedRate task cancels its later runs.
                OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while Layer2Poll for MapId:::: "+mapId, ex);
        }
    }
    }
    /**
     * Same as Layer2Poll, but rebuilds through invokeLayer2PollersWithRange; used for every
     * scheduled map type other than 1.
     */
    class Layer2PollWithRange implements Runnable
        {
        long mapId = -1;
        
        public Layer2PollWithRange(long mapId)
            {
            this.mapId = mapId;
            }
        
        public void run()
            {
            try
                {
                if (NmsUtil.isFreeEdition) {
                    OpManagerLogger.printLog(1, "[Layer2DiscoveryHandler] :: Free edition user. Hence stopped scheduling");
                    return;
                }
                if (NmsUtil.isOPMLiteEdition) {
                    return;
                }
                Layer2DBHandler.getInstance().deleteLayer2Entries(mapId);
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Existing entried deleted for the MapId "+mapId);
                invokeLayer2PollersWithRange(mapId);
                }
            catch (Exception ex)
                {
                OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while Layer2Poll for MapId:::: "+mapId, ex);
                }
            }
        }
    
    /**
     * Polls one address of a wave on a pool thread. On every normal return that does not hand the
     * device to Layer2DiscoveryPoller, it counts off the address's share of the map's remaining
     * count.
     */
    class ExecutePoller implements Runnable
        {

        private long mapId = -1;
        private String nextAddress = null;
        private int nextLevel = -1;
        private Layer2DiscoveryPoller l2Poller;
        /**
         * Stays 1 when the four-argument constructor is used; only the values 3 and 10 change the
         * range test.
         */
        private int mapType = 1;

        public ExecutePoller(long mapId, String nextAddress, int nextLevel, Layer2DiscoveryPoller l2Poller)
            {
            this.mapId = mapId;
            this.nextAddress = nextAddress;
            this.nextLevel = nextLevel;
            this.l2Poller = l2Poller;
            }
        public ExecutePoller(long mapId, String nextAddress, int nextLevel, Layer2DiscoveryPoller l2Poller,int mapType)
            {
            this.mapId = mapId;
            this.nextAddress = nextAddress;
            this.nextLevel = nextLevel;
            this.l2Poller = l2Poller;
            this.mapType = mapType;
            }
        public void run()
            {
            try
                {
                scheduleLayer2Poll();
                }
            catch (Exception ex)
                {
                OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while ExecutePoller for MapId:::: "+mapId+" with nextAddress::::"+nextAddress, ex);
                }
            }

        public void scheduleLayer2Poll() throws Exception
            {
            Layer2Util l2Instance = Layer2Util.getInstance();
            Integer pollerPerDevice = l2Instance.getMapIdVsPollerCount(mapId);
            // An address already in the completed set is counted off as finished without being
            // polled.
            if (l2Instance.isAlreadyDone(mapId, nextAddress))
                {
                OpManagerLogger.printLog(4,"Layer2DiscoveryHandler: ExecutePoller - MapId "+mapId+":::: nextAddress:::: "+nextAddress+" already done");
                l2Instance.decRemainingCount(mapId, pollerPerDevice, true);
                }
            else if ((nextLevel == 1) || (mapType == 3) || (mapType == 10) || l2Instance.isInTheSubnetRange(mapId, nextAddress))
                {
                DataObject credDO = l2Instance.getCredentialDO(mapId);
                // Marked done before the slow SNMP work, so a later task that gets the same
                // address treats it as done.
                l2Instance.addToCompletedSet(mapId, nextAddress);
                // A device already found by the pre-sweep is reused, and only such a device is
                // checked for a duplicate sysName here; otherwise the device is fetched with the
                // map's credentials.
                Layer2SnmpDevice l2SnmpDevice = Layer2Cache.getInstance().getSweptDevice(mapId, nextAddress);
                if(l2SnmpDevice != null ) {
                    if(uniqueSysName){ 
                        SnmpTarget dupTarget = null;
                        try{
                            dupTarget=l2Instance.getSnmpTarget(l2SnmpDevice);
                            if(dupTarget !=null && l2Instance.checkSysNameExist(mapId, dupTarget)){
                                l2SnmpDevice.setError("SysnameExist");
                            }
                        } finally{	// Release dupTarget even when checkSysNameExist throws.
                            if(dupTarget !=null){
                                dupTarget.releaseResources();
                            }
                        }
                    }
                } else {
                	l2SnmpDevice = l2Instance.getLayer2SnmpDevice(mapId, nextAddress, credDO);
                }
                // Every task clears credFail. After a wave it therefore keeps an address only if
                // the last task to pass here was a failed level-1 poll; a seed map has just one
                // level-1 task.
                credFail = "";
                if (l2SnmpDevice == null)
                    {				
					if (nextLevel == 1)
					{
						credFail = nextAddress;
					}
                    // Only addresses that isArpDevices accepts are pinged; the rest count as
                    // reachable and are logged as credential failures only.
                    boolean pingTest = true;
                    if (l2Instance.isArpDevices(mapId, nextAddress))
                        {
                        pingTest = OpManagerPing.ping(nextAddress);
                        }
                    if (!pingTest)
                        {
                        l2Instance.setDeviceNotReachable(mapId, nextAddress);
                        OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: ExecutePoller Credential Failed and Device not Reachable - MapId "+mapId+":::: nextAddress:::: "+nextAddress);
                        }
                    else
                        {
                        OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: ExecutePoller Credential Failed - MapId "+mapId+":::: nextAddress:::: "+nextAddress);
                        }
                    l2Instance.decRemainingCount(mapId, pollerPerDevice, true);
                    return;
                    }
                if (uniqueSysName && "SysnameExist".equals(l2SnmpDevice.getError()))
                    {
                    l2Instance.setMultipleIPAddress(mapId, nextAddress);
                    OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: ExecutePoller Device with same SysName already exist - MapId "+mapId+":::: nextAddress:::: "+nextAddress);
                    l2Instance.decRemainingCount(mapId, pollerPerDevice, true);
                    return;
                    }
                SnmpTarget target = l2Instance.getSnmpTarget(l2SnmpDevice);
                List<Integer> pollerPerDeviceList = l2Instance.getMapIdVsPollerPerDevice(l2SnmpDevice.getMapId());
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: ExecutePoller selected poller for the device ::::"+nextAddress+" is ::::"+pollerPerDeviceList);
                // True for the protocol list [1], any two-entry list containing 2, or any
                // three-entry list containing 1 and 2; for example [2,4] gives true and [1,4]
                // false. When true, the router probe is skipped and the device is typed 17.
                boolean skipValidate = ((pollerPerDeviceList.contains(1) && pollerPerDeviceList.size() == 1) || 
                                        (pollerPerDeviceList.contains(2) && pollerPerDeviceList.size() == 2) || 
                                        (pollerPerDeviceList.contains(1) && pollerPerDeviceList.contains(2) && pollerPerDeviceList.size() == 3));
                OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: ExecutePoller skipValidate for the device ::::"+nextAddress+" is ::::"+skipValidate);
                // The seed is typed 17 and polled without any router or switch probe.
                if (nextLevel == 1)
                    {
                    l2SnmpDevice.setType(17);
                    l2Poller.executeSnmpPoller(nextLevel, l2SnmpDevice);
                    }
                else if ((skipValidate) || (l2Instance.isRouterDevice(target, nextAddress, false)))
                    {
                    OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: ExecutePoller - MapId "+mapId+":::: "+nextAddress+" Is a Router ");
                    l2SnmpDevice.setType(17);
                    l2Poller.executeSnmpPoller(nextLevel, l2SnmpDevice);
                    }
                else if ((skipValidate) || (l2Instance.isSwitchDevice(target)))
                    {
                    OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: ExecutePoller - MapId "+mapId+":::: "+nextAddress+" Is a Switch ");
                    l2SnmpDevice.setType(18);
                    l2Poller.executeSnmpPoller(nextLevel, l2SnmpDevice);
                    }
                else
                    {
                    l2SnmpDevice.setType(19);
                    OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: ExecutePoller - MapId "+mapId+":::: "+nextAddress+" Not a Router/Switch ");
                    // No poller runs for type 19, so its whole share is counted off here; types 17
                    // and 18 are not decremented in this method.
                    l2Instance.decRemainingCount(mapId, pollerPerDevice, true);
                    }
                // Device properties are stored for all three types, 19 included.
                l2Instance.updateDeviceProps(l2SnmpDevice);
                if(target != null) {
                    target.releaseResources();
                }
                }
            else
                {
                OpManagerLogger.printLog(4,"Layer2DiscoveryHandler: ExecutePoller - MapId "+mapId+":::: nextAddress:::: "+nextAddress+" not in the subnet range");
                l2Instance.decRemainingCount(mapId, pollerPerDevice, true);
                }
            }

        }
    
    
    /**
     * Returns at once and does the work on a new thread for each call; exceptions are logged
     * inside startDiscoverL2Devices.
     */
    public void discoverL2Devices(final List<String> deviceList, final String mapName)throws Exception {
        new Thread() {
            public void run() {
                startDiscoverL2Devices(deviceList,mapName);
            }
        }.start();
    }
    
    /**
     * Discovers the given addresses with the map's credentials and, when autoDependency is set,
     * makes each device's parent its uplink. An unknown map name returns without doing anything.
     */
    public void startDiscoverL2Devices(List<String> deviceList ,String mapName) {
        try{
                Map configMap = Layer2DBHandler.getInstance().getLayer2ConfigurationProps(mapName);
                if(configMap.isEmpty()) {
                    return;
                }
        long mapId = (Long)configMap.get("mapId"); 
        List credList = Layer2DBHandler.getInstance().getCredentialArray(mapId);
        String[] credArray = new String[credList.size()];
        credArray = (String[])credList.toArray(credArray);
        // The subnet mask passed to discovery is fixed at 255.255.255.0.
        NetworkDiscovery.getInstance().startDevicesDiscovery(deviceList, credArray, "255.255.255.0");
     if ((Boolean)configMap.get("autoDependency")) { 
         Map parentMap = Layer2DBHandler.getInstance().getParentMap(mapId,deviceList);
         // Parent addresses are added to the lookup, so a parent's name resolves even when the
         // parent is not in deviceList.
         Set<String> deviceNames = new HashSet(parentMap.values());
         deviceNames.addAll(deviceList);
         Map nameMap = getMoNamesForIpaddress(new ArrayList(deviceNames));
         OpManagerLogger.printLog(4,"Layer2DiscoveryHandler: discoverL2Devices parentMap - MapId "+mapId+":::: parentMap "+parentMap);
         for (Iterator<String> ite = deviceList.iterator(); ite.hasNext();) {
            String deviceAddr = ite.next();
            String deviceAddrVal = (String)parentMap.get(deviceAddr);
             // setDependency ignores pairs where either name was not found.
             setDependency((String)nameMap.get(deviceAddr),(String)nameMap.get(deviceAddrVal));
                 }  
                 }                   
        }
    
        
    catch (Exception ex)
        {
        OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while discoverL2Devices for Map::::"+mapName, ex);
        }
    }
                    
    
    /**
     * Last step after a map is built. With autoDiscovery it discovers the map's devices, and
     * autoDiscoverL2Devices also sets dependencies when autoDependency is on. With autoDependency
     * alone it only sets uplinks, and with neither it does nothing. Exceptions are logged.
     */
    public void startDiscoveryAndDependency(long mapId)
        {
        try
            {                
            Map configMap = Layer2DBHandler.getInstance().getLayer2ConfigurationProps(mapId);
        if(configMap == null || configMap.isEmpty() ) {
            return;
               }
            boolean autoDiscovery = (Boolean)configMap.get("autoDiscovery");
            boolean autoDependency = (Boolean)configMap.get("autoDependency");
            String mapName = (String)configMap.get("mapName");
            OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: startDiscoveryAndDependency - MapId "+mapId+":::: autoDiscovery "+autoDiscovery+" ::::autoDependency "+autoDependency);
            List<String> deviceList = Layer2DBHandler.getInstance().getDevicesToDiscover(mapId);
    
            OpManagerLogger.printLog(4,"Layer2DiscoveryHandler: startDiscoveryAndDependency Devices to discover - MapId "+mapId+":::: deviceList "+deviceList);
            
            
            if(autoDiscovery)
            { 
            autoDiscoverL2Devices(deviceList,mapName,configMap);
                return;
            } else if (autoDiscovery || !autoDependency) {
                return;
            }
            Map parentMap = Layer2DBHandler.getInstance().getParentMap(mapId);
        
            parentMap.keySet ();
            // Names are looked up only for deviceList, so a parent resolves only when its address
            // is also in that list, unlike startDiscoverL2Devices, which adds the parents. An
            // empty list makes getMoNamesForIpaddress throw, and the catch below logs it.
            Map nameMap = getMoNamesForIpaddress(deviceList);
            OpManagerLogger.printLog(4,"Layer2DiscoveryHandler: startDiscoveryAndDependency Parent Map - MapId "+mapId+":::: parentMap "+parentMap);
            if (deviceList != null) 
                {	// deviceList may be null
                for (Iterator<String> ite = deviceList.iterator(); ite.hasNext();) {
                    String deviceAddr = ite.next();
                    String deviceAddrVal = (String)parentMap.get(deviceAddr);
                    setDependency((String)nameMap.get(deviceAddr),(String)nameMap.get(deviceAddrVal));
                    }
                }
            }
        catch (Exception ex)
            {
            OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while startDiscoveryAndDependency for MapId::::"+mapId, ex);
            }
        }
    
     /**
      * Discovers deviceList with the map's credentials and, when autoDependency is set, applies
      * parent links with the same name lookup as startDiscoveryAndDependency.
      */
     public void autoDiscoverL2Devices(List<String> deviceList,String mapName,Map configMap)
        {
        try
            {
            long mapId = (Long)configMap.get("mapId");
             List credList = Layer2DBHandler.getInstance().getCredentialArray(mapId);
            String[] credArray = new String[credList.size()];
            credArray = (String[])credList.toArray(credArray);
        NetworkDiscovery.getInstance().startDevicesDiscovery(deviceList, credArray, "255.255.255.0");
     if ((Boolean)configMap.get("autoDependency"))
        { 
        Map parentMap = Layer2DBHandler.getInstance().getParentMap(mapId);
        
        parentMap.keySet ();
        Map nameMap = getMoNamesForIpaddress(deviceList);
        OpManagerLogger.printLog(4,"Layer2DiscoveryHandler: autoDiscoverL2Devices parentMap - MapId "+mapId+":::: parentMap "+parentMap);
        for (Iterator<String> ite = deviceList.iterator(); ite.hasNext();){
            String deviceAddr = ite.next();
            String deviceAddrVal = (String)parentMap.get(deviceAddr);
                    setDependency((String)nameMap.get(deviceAddr),(String)nameMap.get(deviceAddrVal));
                }   
                }              
            }
        catch (Exception ex)
            {
            OpManagerLogger.printErr(1,"Layer2DiscoveryHandler: Error Occurred while autoDiscoverL2Devices for Map::::"+mapName, ex);
            }
        }
        
    
    /**
     * Maps each given IP address to its object's name with one query that has one placeholder per
     * address; addresses with no object are absent from the result. The list must not be empty:
     * trimming the trailing comma would use end index -1 and throw before the try block, so that
     * exception reaches the caller. Query errors are printed, and an empty or partial map is
     * returned.
     */
    public Map getMoNamesForIpaddress(List<String>deviceNames) {
        Map deviceNamekeyMap = new HashMap();
        String query = "select OpManagerObject.name,TopoObject.IPADDRESS from TopoObject INNER JOIN OpManagerObject on OpManagerObject.name=TopoObject.name where IPADDRESS IN(";
        String names = "";
        for (String deviceName : deviceNames) {
            names+="?,";
        }
        names = names.substring(0, (names.length()-1));
        query+= names+")";
        PreparedStatement preparedStmt = null;
        ResultSet rs =null;
        try {
            int index = 1;
            NmsUtil.relapi.getConnectionPool();
            preparedStmt =  ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
            for (String deviceName : deviceNames) {
                // Addresses are bound as parameters, not joined into the SQL text.
                preparedStmt.setString(index++, deviceName);
            }
            rs = preparedStmt.executeQuery();
            if(rs != null) {
                while(rs.next()) {
                    // The key is the IP address (column 2) and the value is the object name
                    // (column 1); for a duplicate IP, the last row wins.
                    deviceNamekeyMap.put(rs.getString(2), rs.getString(1));
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Result set and statement are closed in finally, and close errors are only printed.
            try{
                if(rs != null)rs.close();
                if(preparedStmt != null)preparedStmt.close();
            } catch(Exception ee) {
                ee.printStackTrace();
            }
        }
        return deviceNamekeyMap;
    }
    
    /**
     * Makes parentName the uplink of deviceName and records an audit entry. Nothing happens when
     * either name is null, when the device object is not found, or when its dependent is already
     * parentName.
     */
    public void setDependency(String deviceName, String parentName) throws Exception
        {
        if((parentName != null && deviceName!= null) )
            {
            TopoAPI topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            OpManagerObject obj = (OpManagerObject)topoAPI.getByName(deviceName);
            if (obj != null && (obj.getDependent() == null || !obj.getDependent().equals(parentName)))
                {
                obj.setDependent(parentName);
                obj.setUpDependency(true);
                topoAPI.updateObject(obj, true, false);
                OpManagerLogger.printLog(4,"Layer2DiscoveryHandler: setDependency Parent Updated :::: deviceName "+deviceName+" ParentName "+parentName);
                // Audit failures are logged and do not undo the dependency update made above.
                try
                    {
                    ManagedObject depMO  = topoAPI.getByName(parentName);
                    Properties auditProps = new Properties();
                    Map auditOperations = OpManagerServerUtil.auditOperations;
                    auditProps.put("OPERATIONID",  auditOperations.get("webclient.audit.device.uplinkdependency.update")+"");
                    auditProps.put("TIME", System.currentTimeMillis()+"");
                    auditProps.put("MOID",  String.valueOf(obj.getMoID()));
                    auditProps.put("DESCRIPTION",  MessageFormat.format(NmsUtil.GetString("webclient.audit.device.update.uplinkdependency"), new Object[] {depMO.getDisplayName(), obj.getDisplayName()}));
                    auditProps.put("LEVEL", 1);
                    auditProps.put("USERNAME", WebClientUtilities.getLoggedInUserName());
                    auditProps.put("CLIENTADDRESS", ((Properties)APIThreadLocal.get()).getProperty("clientAddress"));
                    AuditUtil.getInstance().auditEntry(auditProps);
                    }
                catch (Exception e)
                    {
                    OpManagerLogger.printLog(1,"Layer2DiscoveryHandler: Problem while adding audit entry for the device: "+obj.getDisplayName());
                    e.printStackTrace();
                    }
                }
            }
        }

    /**
     * Runs the unified mapping with false, where deleteLayer2Map passes true; failures are
     * printed, not thrown.
     */
    public void startUnifiedLayer2Mapping(long mapId) {
       try{
       UnifiedLayer2MapSchedule.getInstance().startUnifiedLayer2Mapping(mapId,false);
       }catch(Exception e){
           e.printStackTrace();
       }
    }
    
    }
