/*
 * Keeps the working state of layer-2 discovery runs in static maps keyed by map id, reached
 * through one lazily created singleton. A run calls initializeCache to create its per-map sets,
 * seeds subnet ranges, groups, credentials, indexes and counters through the setters, then lets
 * discovery workers query and update them, and finally calls clearCache to drop most entries for
 * that id. Every map is wrapped with Collections.synchronizedMap, so each single get or put is
 * atomic, while compound read-then-write steps lock the map or inner collection they change.
 * Config props, map names, scheduled futures, the LLDP remote-address map, the inventory flag and
 * the interface/IP lists outlive clearCache.
 */
package com.calvodex.opmanager.server.layer2;

import com.adventnet.me.opmanager.server.discovery.CIDRCalculator;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantLock;

public class Layer2Cache
{

    /**
     * Volatile so that a thread reading the reference outside the synchronized block in
     * getInstance sees a fully built instance.
     */
    private static volatile Layer2Cache l2Cache = null;
    /**
     * Fair lock; only getRemainingCount takes it.
     */
    private final ReentrantLock syncLock = new ReentrantLock(true); 
    String ipAddressPattern = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + 
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + 
			"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    /**
     * Per-map configuration properties; clearCache leaves these in place.
     */
    private static Map<Long, Map> mapIdVsConfigProps = Collections.synchronizedMap(new HashMap<Long, Map>());
    private static Map<Long, Properties> mapIdVsRouterIntfProps = Collections.synchronizedMap(new HashMap<Long, Properties>());
    /**
     * Remaining device count per map; decRemainingCount lowers it and getRemainingCount reads it.
     */
    private static Map<Long, Integer> mapIdVsDeviceCount = Collections.synchronizedMap(new HashMap<Long, Integer>());
    /**
     * Per-map latch that decLevelRemainingCount counts down once per call.
     */
    private static Map<Long, CountDownLatch> mapIdVsLevelDevicesCount = Collections.synchronizedMap(new HashMap<Long, CountDownLatch>());
    /**
     * Addresses already handled for each map, read by isAlreadyDone and filled by addCompletedList
     * and addToCompletedSet.
     */
    protected static Map<Long, Set> mapIdVsDeviceList = Collections.synchronizedMap(new HashMap<Long, Set>());
    /**
     * For each map, a list of inclusive ranges, each a map whose "startIp" and "endIp" keys hold
     * the four octets as integers.
     */
    private static Map<Long, List<Map<String,Integer[]> >> mapIdVsSubnetRange = Collections.synchronizedMap(new HashMap<Long, List<Map<String,Integer[]> >>());
    private static Map<Long,  DataObject> mapIdVsCredList = Collections.synchronizedMap(new HashMap<Long, DataObject>());
    protected static Map<Long,  DataObject> devicePropsDO = Collections.synchronizedMap(new HashMap<Long, DataObject>());
    /**
     * At most one scheduled task per map; removeScheduledFuture removes and cancels it.
     */
    private static Map<Long, ScheduledFuture> scheduledFutureMap = Collections.synchronizedMap(new HashMap<Long, ScheduledFuture>());
    private static Map<Long, Map<String, Map<String,String>>> mapIdVsDeviceIntfMap = Collections.synchronizedMap(new HashMap<Long, Map<String, Map<String,String>>>());
    private static Map<Long, Map<String, Map<String,String>>> mapIdVsLLDPDeviceIntfMap = Collections.synchronizedMap(new HashMap<Long, Map<String, Map<String,String>>>());
    private static Map<Long, Map<String, Map<String,String>>> mapIdVsPortIntfMap = Collections.synchronizedMap(new HashMap<Long, Map<String, Map<String,String>>>());
    private static Map<Long, Map<String,String>> macVsIPMap = Collections.synchronizedMap(new HashMap<Long, Map<String, String>>());                
    /**
     * Normalized chassis MAC to the first device IP registered for it.
     */
    private static Map<Long, Map<String,String>> mapIdVsChassisMacIndex = Collections.synchronizedMap(new HashMap<Long, Map<String, String>>());                
    /**
     * Normalized device name to device IP; addLiveNameToIndex adds live names and drops names that
     * turn out to be shared.
     */
    private static Map<Long, Map<String,String>> mapIdVsNameIndex = Collections.synchronizedMap(new HashMap<Long, Map<String, String>>());                
    /**
     * IPs whose name is already known from the database, so needsLiveSysName returns false for
     * them.
     */
    private static Map<Long, Set<String>> mapIdVsDbNamedIps = Collections.synchronizedMap(new HashMap<Long, Set<String>>());                
    /**
     * Names seen on two unrelated IPs; addLiveNameToIndex refuses to index them again.
     */
    private static Map<Long, Set<String>> mapIdVsAmbiguousNames = Collections.synchronizedMap(new HashMap<Long, Set<String>>());                
    private static Map<Long, Boolean> mapIdVsChassisPrePassDone = Collections.synchronizedMap(new HashMap<Long, Boolean>());                
    /**
     * Device IP to its swept Layer2SnmpDevice, filled only after setSweptDevices has installed a
     * map for the id.
     */
    private static Map<Long, Map<String,Layer2SnmpDevice>> mapIdVsSweptDevices = Collections.synchronizedMap(new HashMap<Long, Map<String, Layer2SnmpDevice>>());                
    /**
     * Poller codes chosen for a map; isLLDPSelected and isArpSelected test for the values 2 and 4.
     */
    private static Map<Long, List<Integer>> mapIdVsPollerPerDevice = Collections.synchronizedMap(new HashMap<Long, List<Integer>>());
    private static Map<Long,Integer> mapIdVsPollerCount = Collections.synchronizedMap(new HashMap<Long, Integer>());
    private static Map<Long, Set>  mapIdVsSysName= Collections.synchronizedMap(new HashMap<Long, Set>());
    private static Map<Long, Set>  mapIdVsmultipleIPList= Collections.synchronizedMap(new HashMap<Long, Set>());    
    private static Map<Long, Set>  mapIdVslldpSysName= Collections.synchronizedMap(new HashMap<Long, Set>());    
    private static Map<Long, Set>  mapIdDeviceNotReachable= Collections.synchronizedMap(new HashMap<Long, Set>());    
    private static Map<Long, Set>  mapIdVsArpDevices= Collections.synchronizedMap(new HashMap<Long, Set>());    
    private static Map<Long, ArrayList<String>> mapIdVsGroupList = Collections.synchronizedMap(new HashMap<Long, ArrayList<String>>());
    private static Map<Long, String> mapIdVsmapName = Collections.synchronizedMap(new HashMap<Long, String>());
    private static Map<Long, List<Properties>>  mapIdVsIgnoredeviceList = Collections.synchronizedMap(new HashMap<Long, List<Properties>>());    
    /**
     * Keyed by device name rather than map id, so clearCache does not touch it;
     * clearlldpIndexRemAddressMap removes entries one device at a time.
     */
    private static Map<String, Map<String,List<String>>> lldpIndexRemAddressMap = Collections.synchronizedMap(new HashMap<String, Map<String, List<String>>>());    
    /**
     * Instance fields shared by every map id, replaced as a whole by setIntfIpMapping rather than
     * merged.
     */
    private ArrayList<String> deviceIpList = new ArrayList<String>();
    private Map<String, ArrayList<String>>intfIpMapping = new HashMap<String, ArrayList<String>>();
    
   
    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from each building one.
     */
    public static Layer2Cache getInstance() {
        if (l2Cache == null) {
            synchronized (Layer2Cache.class) {
            	l2Cache = (l2Cache == null) ? new Layer2Cache() : l2Cache;
            }
        }
        return l2Cache;
    }
    
    /**
     * Package-private, so code outside the package has to go through getInstance.
     */
    Layer2Cache(){
    }
    
    /**
     * Reuses any set already stored for the id, so a second call keeps earlier entries. It has to
     * run before setMultipleIPAddress, setDeviceNotReachable, setLLDPSysName and isSysNameExist,
     * which use these sets without a null check.
     */
    public void initializeCache(long mapId){
        
        Set deviceList=mapIdVsSysName.get(mapId);
        if (deviceList==null){
            deviceList=new HashSet();
        }
        mapIdVsSysName.put(mapId, deviceList);
        
        deviceList=mapIdVsmultipleIPList.get(mapId);
        if (deviceList==null){
            deviceList=new HashSet();
        }
        mapIdVsmultipleIPList.put(mapId, deviceList);
        
        deviceList=mapIdVslldpSysName.get(mapId);
        if (deviceList==null){
            deviceList=new HashSet();
        }
        mapIdVslldpSysName.put(mapId, deviceList);
        
        deviceList=mapIdDeviceNotReachable.get(mapId);
        if (deviceList==null){
            deviceList=new HashSet();
        }
        mapIdDeviceNotReachable.put(mapId, deviceList);
    }
    
    public void setCredentialDO(long mapId,DataObject credDO) {
             mapIdVsCredList.put(mapId, credDO);
    }
    
    /**
     * Loads the ranges from the database on the first query for a map. If loading throws, the
     * stack trace is printed and the range check still runs, returning false because no list was
     * stored.
     */
    public boolean isDeviceAvailableInSubnet(long mapId,String address) {
        List<Map<String,Integer[]>> subnets = mapIdVsSubnetRange.get(mapId);
        if(subnets == null) {
            try {
                List<Properties> props = Layer2DBHandler.getInstance().getSubnetIpRange(mapId);
                setSubnetDeviceList(mapId, props);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isInTheSubnetRange(mapId, address);
    }
    
    public void setSubnetDeviceList(long mapId,List<Properties> subnetList) {
        List<Map<String,Integer[]> > subnets = new ArrayList<Map<String,Integer[]>>();
        for (Properties subnetProps: subnetList) {
            String startIp = subnetProps.getProperty("startIp");
            String endIp = subnetProps.getProperty("endIp");
            Integer[] startIps = new Integer[4];
            Integer[] endIps = new Integer[4];
            String[] tempStartIp = startIp.split("\\.");
            String[] tempEndIp = endIp.split("\\.");

            for(int i =0;i<4;i++) {
                startIps[i] = Integer.parseInt(tempStartIp[i]);
                endIps[i] = Integer.parseInt(tempEndIp[i]);
            }
            Map<String,Integer[]> subnet = new HashMap<String,Integer[]>();
            subnet.put("startIp", startIps);
            subnet.put("endIp", endIps);
            subnets.add(subnet);
        }        

        mapIdVsSubnetRange.put(mapId, subnets);
    }
    public void setMapidVsGroup(long mapId,ArrayList groupsList){
    	mapIdVsGroupList.put(mapId, groupsList);
    }
    
    public void setIgnoreProps(long mapId,List<Properties> ignoreProps){
    	mapIdVsIgnoredeviceList.put(mapId, ignoreProps);
    }
    
    public List<Properties> getIgnoreProps(long mapId){
    	return mapIdVsIgnoredeviceList.get(mapId);
    }
    // mapIds whose inventory discovery is currently in progress.
    private final Set<Long> mapIdVsInventoryDiscoveryInProgress = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

    /**
     * The set is backed by a ConcurrentHashMap, so add is atomic: it returns false when the map is
     * already marked, which lets only one caller start inventory discovery for a map at a time.
     */
    public boolean markInventoryDiscoveryStart(long mapId) {
        return mapIdVsInventoryDiscoveryInProgress.add(mapId);
    }

    public void markInventoryDiscoveryEnd(long mapId) {
        mapIdVsInventoryDiscoveryInProgress.remove(mapId);
    }

    /**
     * Besides the inventory flag, any subnet-range or group-list entry for the id counts as a run
     * in progress; both are stored while a run is set up and removed by clearCache.
     */
    public boolean isLayer2DiscoveryInProgress(long mapId) {
        if (mapIdVsInventoryDiscoveryInProgress.contains(mapId)) {
            return true;
        }
        if(mapIdVsSubnetRange == null && mapIdVsGroupList == null) {
            return false;
        }else if (mapIdVsSubnetRange.containsKey(mapId) || mapIdVsGroupList.containsKey(mapId)) {
            return true;
        }else {
           return false;
        }
    }
    
    public boolean isInTheSubnetRange(long mapId,String deviceAddress) {
         // Avoids ArrayIndexOutOfBoundsException in the split()/indexing below
         if (!deviceAddress.matches(ipAddressPattern)) {
             return false;
         }
         // No ranges stored, or an empty list, means no address can match.
         List<Map<String,Integer[]> > subnets = mapIdVsSubnetRange.get(mapId);
         
         if (subnets == null || subnets.isEmpty()) {
             return false;
         }
         for (Map<String,Integer[]> subnet: subnets) {
             Integer[] startIpArr = subnet.get("startIp");
             Integer[] endIpArr = subnet.get("endIp");
             String[] deviceIp = deviceAddress.split("\\.");
             Integer[] deviceIpArr = new Integer[4];

             for(int i =0;i<4;i++) {
                 deviceIpArr[i] = Integer.parseInt(deviceIp[i]);
             }

             if(!(ipToLong(deviceIpArr) >= ipToLong(startIpArr) && ipToLong(deviceIpArr) <= ipToLong(endIpArr))) {
                 continue;
             }
             else {
                 return true;
             }
         }
         return false;
     }

    private static long ipToLong(Integer[] ip) {
        return ((long) ip[0] << 24) | ((long) ip[1] << 16) | ((long) ip[2] << 8) | (long) ip[3];
    }
    /**
     * Adds the names to the set made by initializeCache; a null or empty list changes nothing.
     */
    public void setLLDPSysName(long mapId,List<String> sysName){
        if(sysName == null || sysName.isEmpty()) {
            return;
        }
        Set sysNameList=mapIdVslldpSysName.get(mapId);
        sysNameList.addAll(sysName);
        mapIdVslldpSysName.put(mapId, sysNameList);
    }
    
    public boolean isLLDPSysName (long mapId,String deviceAddress){
        Set sysNameList=mapIdVslldpSysName.get(mapId);
        if (sysNameList==null){
            return false;
        }
        return sysNameList.contains(deviceAddress);
    }
    
    /**
     * Replaces the map's ARP set rather than merging; a null or empty argument keeps the previous
     * set.
     */
    public void setARPDevices(long mapId,Set arpDevices){
        if(arpDevices==null || arpDevices.isEmpty()) {
            return;
        }
        mapIdVsArpDevices.put(mapId, arpDevices);
    }
    
    public boolean isArpDevices(long mapId,String deviceAddress) {
        Set arpDevices=mapIdVsArpDevices.get(mapId);
        if(arpDevices==null){
            return false;
        }
        return arpDevices.contains(deviceAddress);
    }
    
    public void setMapConfigProps(long mapId,Map props) {
        mapIdVsConfigProps.put(mapId, props);
    }
    
    public Map getMapConfigProps(long mapId) {
        return mapIdVsConfigProps.get(mapId);
    }
    
    /**
     * Always overwrites the count, but a null latch leaves any previously stored latch in place.
     */
    public void setRemainingCount(long mapId,int remainingCount,CountDownLatch cDownLatch) {
        mapIdVsDeviceCount.put(mapId, remainingCount);
        if (cDownLatch!=null){
            mapIdVsLevelDevicesCount.put(mapId, cDownLatch);
        }
        
    }
    
    public void decRemainingCount(long mapId) {
        decRemainingCount(mapId, 1, false);
    }
    
    /**
     * Collections.synchronizedMap uses the wrapper itself as its lock, so synchronizing on it
     * makes this get-then-put atomic against other calls on the map. A missing count is left
     * alone, and the value has no floor: 5 with decCount 2 becomes 3, and 1 with decCount 2
     * becomes -1. The latch is counted down only once, whatever decCount is.
     */
    public void decRemainingCount(long mapId, int decCount, boolean downLatch) {
        synchronized(mapIdVsDeviceCount) {
            Integer cnt = mapIdVsDeviceCount.get(mapId);
            if(cnt != null) {
                mapIdVsDeviceCount.put(mapId,cnt.intValue()-decCount);
            }
        }
        if(downLatch){
            decLevelRemainingCount(mapId);
        }
    }
    /**
     * No-op when no latch was stored; storing it again puts back the same object.
     */
    public void decLevelRemainingCount(long mapId){
        CountDownLatch cDownLatch=mapIdVsLevelDevicesCount.get(mapId);
        if (cDownLatch!=null){
            cDownLatch.countDown();
            mapIdVsLevelDevicesCount.put(mapId, cDownLatch);
        }
        
    }
    
    public DataObject getCredentialDO(long mapId) {
        return mapIdVsCredList.get(mapId);
    }
    
    public void setRouterIntfProps(long mapId,Properties props) {
        mapIdVsRouterIntfProps.put(mapId, props);
    }
    
    /**
     * Expects addCompletedList to have created the map's set first, since the set is used without
     * a null check.
     */
    public void addToCompletedSet(long mapId,String deviceAddress) {
       Set completedSet = mapIdVsDeviceList.get(mapId);
       completedSet.add(deviceAddress);
       mapIdVsDeviceList.put(mapId, completedSet);
    }
    
    /**
     * Returns true when the name is already recorded. Otherwise it returns false and, when isAdd
     * is set, records the name, so of several threads claiming the same new name only the first
     * sees false. The check and add both run under the set's lock, and a null name returns false
     * without touching the set.
     */
    public boolean isSysNameExist(long mapId,String sysName,boolean isAdd) {
        Set sysNameList = mapIdVsSysName.get(mapId);
        if (sysName == null) {
            return false;
        }
        synchronized(sysNameList) {
            if(sysNameList.contains(sysName)) {
                return true;
            }else if(isAdd){
                sysNameList.add(sysName);
                mapIdVsSysName.put(mapId, sysNameList);
            }
        }
        return false;
    }    
    
    public void setMultipleIPAddress(long mapId,String deviceAddress) {
        Set multipleIPs=mapIdVsmultipleIPList.get(mapId);
        multipleIPs.add(deviceAddress);
        mapIdVsmultipleIPList.put(mapId, multipleIPs);
    }
    
    public boolean isMultipleIPAddress(long mapId,String deviceAddress){
        Set multipleIPs=mapIdVsmultipleIPList.get(mapId);
        if (multipleIPs==null){
            return false;
        }
        return multipleIPs.contains(deviceAddress);
    }
    
    public void setDeviceNotReachable(long mapId,String deviceAddress) {
        Set deviceList = mapIdDeviceNotReachable.get(mapId);
        deviceList.add(deviceAddress);
        mapIdDeviceNotReachable.put(mapId, deviceList);
    }
    
    /**
     * With no unreachable set for the map, every address counts as reachable.
     */
    public boolean isDeviceReachable(long mapId,String deviceAddress) {
        Set deviceNotReachableList = mapIdDeviceNotReachable.get(mapId);
        if(deviceNotReachableList == null){
            return true;
        }
        return !(deviceNotReachableList.contains(deviceAddress));
    }
    /**
     * Creates the map's device-to-interface map on first use and replaces any earlier entry for
     * the device.
     */
    public void setIntfMap(long mapId,String deviceName,Map<String,String> intfDeviceMap) {
        Map<String, Map<String,String>> tempMap = getIntfMap(mapId);
        if(tempMap != null) {
            tempMap.put(deviceName, intfDeviceMap);
        } else {
            tempMap = new HashMap<String, Map<String,String>>();
            tempMap.put(deviceName, intfDeviceMap);
        }
        mapIdVsDeviceIntfMap.put(mapId,tempMap);
    }    
    public void setLLDPPortMap(long mapId,String deviceName,Map<String,String> intfDeviceMap) {
        Map<String, Map<String,String>> tempMap = getLLDPIntfMap(mapId);
        if(tempMap != null) {
            tempMap.put(deviceName, intfDeviceMap);
        } else {
            tempMap = new HashMap<String, Map<String,String>>();
            tempMap.put(deviceName, intfDeviceMap);
        }
        mapIdVsLLDPDeviceIntfMap.put(mapId,tempMap);
    }    
    public Map<String, Map<String,String>> getIntfMap(long mapId) {
        return mapIdVsDeviceIntfMap.get(mapId);
    }
    
    public Map<String, Map<String,String>> getLLDPIntfMap(long mapId) {
        return mapIdVsLLDPDeviceIntfMap.get(mapId);
    }
    
    public Map<String,String> getIntfMapForDevice(long mapId,String deviceName) {
        Map<String, Map<String,String>> intfMap = getIntfMap(mapId);
        if(intfMap != null) {
           return intfMap.get(deviceName);
        }
        return null;
    }
    public Map<String,String> getLLDPMapForDevice(long mapId,String deviceName) {
        Map<String, Map<String,String>> LLDPintfMap = getLLDPIntfMap(mapId);
        if(LLDPintfMap != null) {
           return LLDPintfMap.get(deviceName);
        }
        return null;
    }

    public void setPortVsIfIndexMap(long mapId,String deviceName,Map<String,String> intfDeviceMap) {
        Map<String, Map<String,String>> tempMap = getPortVsIfIndexMap(mapId);
        if(tempMap != null) {
            tempMap.put(deviceName, intfDeviceMap);
        } else {
            tempMap = new HashMap<String, Map<String,String>>();
            tempMap.put(deviceName, intfDeviceMap);
        }
        mapIdVsPortIntfMap.put(mapId,tempMap);
    }    
    public Map<String, Map<String,String>> getPortVsIfIndexMap(long mapId) {
        return mapIdVsPortIntfMap.get(mapId);
    }
    
    public Map<String,String> getPortVsIfIndexMapForDevice(long mapId,String deviceName) {
        Map<String, Map<String,String>> intfMap = getPortVsIfIndexMap(mapId);
        if(intfMap != null) {
           return intfMap.get(deviceName);
        }
        return null;
    }
    
    public DataObject getDevicePropsDO(long mapId) {
        return devicePropsDO.get(mapId);
    }
    
    /**
     * Removes null elements from the caller's set in place, then merges the rest into the map's
     * completed set, creating that set when absent. A null argument does nothing.
     */
    public void addCompletedList(long mapId,Set deviceSet) {
        if (deviceSet !=null){
            deviceSet.removeAll(Collections.singleton(null));
            Set completedSet = mapIdVsDeviceList.get(mapId);
            if(completedSet == null) {
                completedSet = new HashSet<>();
            }
            completedSet.addAll(deviceSet);
            mapIdVsDeviceList.put(mapId,completedSet);
        }
        
    }
    
    /**
     * Looks the address up in the map's router-interface properties and returns the mapped value,
     * or the address unchanged when there is no mapping or no properties.
     */
    public String getRouterIntfAddress(long mapId,String deviceAddress) {
        Properties props = mapIdVsRouterIntfProps.get(mapId);
        if (props !=null){
            deviceAddress = (props.getProperty(deviceAddress) !=null)?props.getProperty(deviceAddress):deviceAddress;
        }
        return deviceAddress;
    }
    
    public boolean isRouterInterface(long mapId,String deviceAddress) {
        Properties props = mapIdVsRouterIntfProps.get(mapId);
        if (props !=null){
            String deviceIntf =(props.getProperty(deviceAddress) !=null)?props.getProperty(deviceAddress):deviceAddress;
            return !deviceIntf.equalsIgnoreCase(deviceAddress);
        }
        return false;
    }
    
    public boolean isAlreadyDone(long mapId,String deviceAddress) {
        Set deviceList = mapIdVsDeviceList.get(mapId);
        if(deviceList != null)
            return deviceList.contains(deviceAddress);
        return false;
    }
    
    /**
     * Drops the per-run state for the id. Config props, the map name, the scheduled future, the
     * inventory flag, the LLDP remote-address map and the interface/IP lists are not removed here.
     */
    public void clearCache(long mapId) {
        mapIdVsDeviceCount.remove(mapId);
        mapIdVsLevelDevicesCount.remove(mapId);
        mapIdVsDeviceList.remove(mapId);
        mapIdVsCredList.remove(mapId);
        mapIdVsRouterIntfProps.remove(mapId);
        mapIdVsDeviceIntfMap.remove(mapId);
        mapIdVsPortIntfMap.remove(mapId);
        devicePropsDO.remove(mapId);
        mapIdVsSubnetRange.remove(mapId);
        mapIdVsGroupList.remove(mapId);
        macVsIPMap.remove(mapId);
        mapIdVsChassisMacIndex.remove(mapId);
        mapIdVsNameIndex.remove(mapId);
        mapIdVsDbNamedIps.remove(mapId);
        mapIdVsAmbiguousNames.remove(mapId);
        mapIdVsChassisPrePassDone.remove(mapId);
        mapIdVsSweptDevices.remove(mapId);
        mapIdVsPollerPerDevice.remove(mapId);
        mapIdVsPollerCount.remove(mapId);
        mapIdVsSysName.remove(mapId);
        mapIdVslldpSysName.remove(mapId);
        mapIdVsmultipleIPList.remove(mapId);
        mapIdDeviceNotReachable.remove(mapId);
        mapIdVsArpDevices.remove(mapId);
        mapIdVsLLDPDeviceIntfMap.remove(mapId);
        mapIdVsIgnoredeviceList.remove(mapId);
    }
    
    public void setScheduledFuture(long mapId,ScheduledFuture scheduledFuture) {
        scheduledFutureMap.put(mapId, scheduledFuture);
        
    }
        
    /**
     * Removes the future first and then cancels it with interruption, so a later call finds
     * nothing to cancel.
     */
    public void removeScheduledFuture(long mapId) {        
        ScheduledFuture scheduledFuture = scheduledFutureMap.remove(mapId);
        if (scheduledFuture!=null){
                scheduledFuture.cancel(true);
        }
        
    }
                    
    /**
     * A missing count makes the unboxing throw NullPointerException, which is caught, printed and
     * turned into 0.
     */
    public int getRemainingCount(long mapId){
        try {
            syncLock.lock();
            return mapIdVsDeviceCount.get(mapId);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        } finally {
            syncLock.unlock();
        }
    }
    
    /**
     * The start and end addresses go to CIDRCalculator, which gives the address count used to
     * build the list.
     */
    protected List getDeviceList(String startIp,String endIp) {
        CIDRCalculator cidrCal = new CIDRCalculator();
        int totalAddr = cidrCal.checkIP(startIp, endIp);
        return cidrCal.getDevicesList(startIp, totalAddr);
    }

    /**
     * A missing entry yields a new empty map that is not stored, so changes to it stay local
     * unless passed to setlldpIndexRemAddressMap. getMacVsIPMap, getChassisMacIndex, getNameIndex
     * and getMapIdVsPollerPerDevice return defaults the same way.
     */
    public Map<String,List<String>> getlldpIndexRemAddressMap(String deviceName){
        Map<String,List<String>> lldpindexaddressmap =null;
        if((lldpindexaddressmap =lldpIndexRemAddressMap.get(deviceName))==null){
            lldpindexaddressmap = new HashMap<>();
        }
        return lldpindexaddressmap;
    }

    public void setlldpIndexRemAddressMap(String deviceName,Map<String,List<String>> macIPMap){
        lldpIndexRemAddressMap.put(deviceName,macIPMap);
    }


    public void clearlldpIndexRemAddressMap(String deviceName){
        lldpIndexRemAddressMap.remove(deviceName);
    }

    public void setMacVsIPMap(Long mapId,Map<String,String> macIPMap){
        macVsIPMap.put(mapId, macIPMap);
    }   
    
    public Map<String,String> getMacVsIPMap(Long mapId){
        Map<String,String> macIPMap = null;
        if((macIPMap=macVsIPMap.get(mapId))==null){
            macIPMap = new HashMap<String, String>();
        }    
        return macIPMap;
    }   

    public void setChassisMacIndex(Long mapId, Map<String,String> chassisMacIdx) {
        mapIdVsChassisMacIndex.put(mapId, chassisMacIdx);
    }

    public Map<String,String> getChassisMacIndex(Long mapId) {
        Map<String,String> idx = null;
        if((idx = mapIdVsChassisMacIndex.get(mapId)) == null) {
            idx = new HashMap<String, String>();
        }
        return idx;
    }

    /**
     * First registration wins: a later, different IP for the same MAC is only logged as a
     * collision. Nothing happens when setChassisMacIndex has not installed an index for the map.
     */
    public void addToChassisMacIndex(Long mapId, String normMac, String deviceIp) {
        if(normMac == null || normMac.isEmpty() || deviceIp == null) {
            return;
        }
        Map<String,String> idx = mapIdVsChassisMacIndex.get(mapId);
        if(idx == null) {
            return;
        }
        synchronized(idx) {
            if(!idx.containsKey(normMac)) {
                idx.put(normMac, deviceIp);
                OpManagerLogger.printLog(1, "Layer2Cache: addToChassisMacIndex: mapId "+mapId+" registered chassis MAC :::: "+normMac+" -> "+deviceIp);
            }
            else if(!idx.get(normMac).equals(deviceIp)) {
                OpManagerLogger.printLog(1, "Layer2Cache: addToChassisMacIndex: mapId "+mapId+" chassis MAC collision :::: "+normMac+" kept :::: "+idx.get(normMac)+" ignored :::: "+deviceIp);
            }
        }
    }

    public void setNameIndex(Long mapId, Map<String,String> nameIdx) {
        mapIdVsNameIndex.put(mapId, nameIdx);
    }

    public Map<String,String> getNameIndex(Long mapId) {
        Map<String,String> idx = null;
        if((idx = mapIdVsNameIndex.get(mapId)) == null) {
            idx = new HashMap<String, String>();
        }
        return idx;
    }

    public void setAmbiguousNames(Long mapId, Set<String> names) {
        mapIdVsAmbiguousNames.put(mapId, names);
    }

    public void setDbNamedIps(Long mapId, Set<String> ips) {
        mapIdVsDbNamedIps.put(mapId, ips);
    }

    /**
     * True when no database-named set exists, the IP is null, or the IP is not in the set.
     */
    public boolean needsLiveSysName(Long mapId, String ip) {
        Set<String> ips = mapIdVsDbNamedIps.get(mapId);
        return (ips == null || ip == null || !ips.contains(ip));
    }

    public void markIpNamed(Long mapId, String ip) {
        Set<String> ips = mapIdVsDbNamedIps.get(mapId);
        if(ips != null && ip != null) {
            ips.add(ip);
        }
    }

    public void addLiveNameToIndex(Long mapId, String normName, String deviceIp) {
        if(normName == null || normName.isEmpty() || deviceIp == null) {
            return;
        }
        Map<String,String> idx = mapIdVsNameIndex.get(mapId);
        if(idx == null) {
            return;
        }
        Set<String> ambiguous = mapIdVsAmbiguousNames.get(mapId);
        synchronized(idx) {
            if(ambiguous != null && ambiguous.contains(normName)) {
                return;
            }
            String existing = idx.get(normName);
            if(existing == null) {
                idx.put(normName, deviceIp);
                OpManagerLogger.printLog(1, "Layer2Cache: addLiveNameToIndex: mapId "+mapId+" registered live name :::: "+normName+" -> "+deviceIp);
            }
            else if(!existing.equals(deviceIp)) {
                OpManagerLogger.printLog(1, "Layer2Cache: addLiveNameToIndex: mapId "+mapId+" duplicate live name :::: "+normName+" existing :::: "+existing+" new :::: "+deviceIp);
                Set<String> dbNamedIps = mapIdVsDbNamedIps.get(mapId);
                if(dbNamedIps != null && dbNamedIps.contains(existing)) {
                    OpManagerLogger.printLog(1, "Layer2Cache: addLiveNameToIndex: mapId "+mapId+" keeping authoritative DB name :::: "+normName+" -> "+existing+", ignoring live claim :::: "+deviceIp);
                    return;
                }
                // The shared interface mapping is looked up by device IP, and each value lists the
                // other addresses tied to that IP.
                Map<String,ArrayList<String>> intfMap = Layer2Cache.getInstance().getIntfVsdeviceIpMap();
                ArrayList<String> ownersOfNew = intfMap.get(deviceIp);
                ArrayList<String> ownersOfExisting = intfMap.get(existing);
                if((ownersOfNew != null && ownersOfNew.contains(existing)) || (ownersOfExisting != null && ownersOfExisting.contains(deviceIp))) {
                    return;
                }
                // When no ambiguous set was installed, the name is only removed, so a later claim
                // can register it again.
                idx.remove(normName);
                if(ambiguous != null) {
                    ambiguous.add(normName);
                    OpManagerLogger.printLog(1, "Layer2Cache: addLiveNameToIndex: mapId "+mapId+" live name blacklisted as ambiguous :::: "+normName+" ips :::: "+existing+" / "+deviceIp);
                }
            }
        }
    }

    public void setSweptDevices(Long mapId, Map<String,Layer2SnmpDevice> sweptDevices) {
        mapIdVsSweptDevices.put(mapId, sweptDevices);
    }

    /**
     * Null arguments, or no map installed by setSweptDevices, make this a no-op.
     */
    public void addSweptDevice(Long mapId, String deviceIp, Layer2SnmpDevice l2SnmpDevice) {
        if(deviceIp == null || l2SnmpDevice == null) {
            return;
        }
        Map<String,Layer2SnmpDevice> swept = mapIdVsSweptDevices.get(mapId);
        if(swept == null) {
            return;
        }
        synchronized(swept) {
            swept.put(deviceIp, l2SnmpDevice);
        }
    }

    public Layer2SnmpDevice getSweptDevice(Long mapId, String deviceIp) {
        Map<String,Layer2SnmpDevice> swept = mapIdVsSweptDevices.get(mapId);
        if(swept == null || deviceIp == null) {
            return null;
        }
        synchronized(swept) {
            return swept.get(deviceIp);
        }
    }

    public void setChassisPrePassDone(Long mapId) {
        mapIdVsChassisPrePassDone.put(mapId, Boolean.TRUE);
    }

    /**
     * Boolean.TRUE.equals treats a missing entry as false.
     */
    public boolean isChassisPrePassDone(Long mapId) {
        return Boolean.TRUE.equals(mapIdVsChassisPrePassDone.get(mapId));
    }

    /**
     * True only when the map's poller list contains the value 2.
     */
    public boolean isLLDPSelected(Long mapId){
        List<Integer> pollerPerDevice = mapIdVsPollerPerDevice.get(mapId);      
        if(pollerPerDevice!=null && pollerPerDevice.contains(2))
            return true;
        else
            return false;
    } 

    public void setMapIdVsPollerPerDevice(Long mapId,List<Integer> pollerPerDevice){
        mapIdVsPollerPerDevice.put(mapId, pollerPerDevice);
    }

    public List<Integer> getMapIdVsPollerPerDevice(Long mapId){
        List<Integer> pollerPerDevice = null;
        if((pollerPerDevice=mapIdVsPollerPerDevice.get(mapId))==null){
            pollerPerDevice = new ArrayList<Integer>();
        }
        return pollerPerDevice;
    }

    /**
     * True only when the map's poller list contains the value 4.
     */
    public boolean isArpSelected(Long mapId){
        List<Integer> pollerPerDevice = mapIdVsPollerPerDevice.get(mapId);      
        if(pollerPerDevice!=null && pollerPerDevice.contains(4))
            return true;
        else
            return false;
    }

    public void setMapIdVsPollerCount(Long mapId,int pollerCount){
        mapIdVsPollerCount.put(mapId, pollerCount);
    }

    /**
     * 0 when no count was set.
     */
    public int getMapIdVsPollerCount(Long mapId) {
        int pollerCount = 0;
        if (mapIdVsPollerCount.get(mapId) != null) {
            pollerCount = mapIdVsPollerCount.get(mapId);
        }
        return pollerCount;
    }

    public void setL2MapCache(Long mapId,String mapName){
        mapIdVsmapName.put(mapId,mapName);
    }

    /**
     * Falls back to the database on a cache miss and caches only a non-null name; a lookup error
     * is logged and null is returned.
     */
    public String getL2MapName(Long mapId){
    	String mapName=mapIdVsmapName.get(mapId);
    	if(mapName==null && mapId!=null){
    		try{
    			mapName=Layer2DBHandler.getInstance().getMapName(mapId); 
    			if(mapName!=null)setL2MapCache(mapId,mapName);
    		}catch(Exception e){
    			OpManagerLogger.printErr(1, "Layer2Cache: getL2MapName: Error Occurred while fetching mapName from DB for MapId:::: "+mapId, e);
    		}
    	}
    	return mapName; 
    }

    public void deleteL2MapCache(Long mapId){
        mapIdVsmapName.remove(mapId);
    }
    /**
     * Checks only the in-memory cache, unlike getL2MapName, which also asks the database.
     */
    public boolean isL2MapExist(Long mapId){
        String mapName=mapIdVsmapName.get(mapId);
        if(mapName!=null){
            return true;
        }else{
            return false;
        }
    }
    
    public Set getmapIdvsDeviceList(long mapId) {
        return mapIdVsDeviceList.get(mapId);
    }
    
    /**
     * Stores the given objects themselves; a null or empty argument leaves the current value, so
     * neither field can be reset to empty through here.
     */
    public void setIntfIpMapping(Map<String, ArrayList<String>> intfIpMap, ArrayList<String> deviceIp){
       if (intfIpMap != null && !intfIpMap.isEmpty()) {
           intfIpMapping = intfIpMap;
        }
       if (deviceIp != null && !deviceIp.isEmpty()) {
           deviceIpList = deviceIp;
        }
   } 
    
    public ArrayList<String> getdeviceIpList(){ 
        return deviceIpList;
    }
    
    public Map<String,ArrayList<String>> getIntfVsdeviceIpMap(){ 
        return intfIpMapping;
    }
    /**
     * True while a group list is stored for the map, that is until clearCache removes it.
     */
    public boolean isGroupMap(long mapId){ 
        return mapIdVsGroupList.containsKey(mapId)? true:false;
    }
}
