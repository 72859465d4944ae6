/*
 * Rediscovers an F5 load balancer over SNMP and reconciles what it finds with what is already
 * stored. A run starts through rediscoverF5LoadBalancer on a RediscoverRunnable. It refreshes
 * version and serial number, then handles pools, nodes, virtual servers and pool members in that
 * order, each read as a set of column walks joined by instance suffix into one map per entry. Each
 * entry is matched against the LB caches: unknown instances are created, changed ones are updated,
 * and cached ones missing from the walk are marked not responding. Pools and nodes become database
 * rows, while virtual servers and pool members become topology objects that raise state-change
 * events.
 */
package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler;
import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.me.opmanager.server.util.GraphInfoDBUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpIpv4Address;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;
import com.calvodex.opmanager.server.monitor.MonitorHandler;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.server.loadbalancer.F5LoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.topoobject.LBPMObject;
import com.me.opmanager.server.loadbalancer.topoobject.LBVSObject;
import com.me.opmanager.server.util.DeviceSnapShotDialsHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Singleton that keeps only a topology API handle and two severity levels read once at
 * construction. All per-LB data it works on lives in the LoadBalancerUtil caches, the database and
 * the topology, so one instance can serve every load balancer.
 */
public class F5TopoUtil {
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static F5TopoUtil util = null;

    /**
     * Used to fetch virtual server and pool member objects by name and to add or update them in
     * the topology.
     */
    private TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");

    /**
     * Clear and critical severity give the enable status of a virtual server or pool member. A
     * clear status also lets a state change through even while alarms are suppressed.
     */
    private int clearSeverity = OpManagerUtil.getInstance().getClearSeverity();
    private int criticalSeverity = OpManagerUtil.getInstance().getCriticalSeverity();

    /**
     * Synchronized so that two threads calling for the first time cannot each build an instance.
     */
    public static synchronized F5TopoUtil getInstance() {
        if (util == null) {
            util = new F5TopoUtil();
        }
        return util;
    }

    private F5TopoUtil() {
    }

    /**
     * Inner (non-static) class, so run() calls the enclosing singleton's methods directly. One
     * runnable handles exactly one load balancer managed object.
     */
    class RediscoverRunnable implements Runnable {
        ManagedObject managedObject;

        RediscoverRunnable(ManagedObject managedObject) {
            this.managedObject = managedObject;
        }

        @Override
        public void run() {
            // Declared outside the try so the finally block can release it. It stays null if
            // getSnmpTarget throws.
            SnmpTarget target = null;
            try {
                target = OPMSNMPUtils.getSnmpTarget(managedObject);
                addLoadbalancerDetails(managedObject, target);
                // Suppression is read once per run and passed to all four steps. In the virtual
                // server and pool member steps it decides whether a non-clear state change is
                // applied and raises an event.
                boolean isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceInSuppressionState(managedObject.getName(), "Devices");
                // Pools and nodes run first and write their rows to the LB caches. The virtual
                // server and pool member steps afterwards look up pool and node ids in caches of
                // the same LB, so the order of these calls matters.
                rediscoverPool(managedObject, target, isAlarmSuppressed);
                rediscoverNode(managedObject, target, isAlarmSuppressed);
                rediscoverVirtualServer(managedObject, target, isAlarmSuppressed);
                rediscoverPoolMember(managedObject, target, isAlarmSuppressed);
                // Passing true means only the association of missing monitors is done; the
                // device-type graph setup is skipped.
                addLBMonitorsToDeviceAndDT(managedObject, true);
            } catch (Exception e) {
                OpManagerLogger.LBERR.log("RediscoverRunnable.run:: Exception while rediscovering LB:: Error message:: " + e.getMessage(), 1);
                e.printStackTrace();
            } finally {
                // Resources are released on every path, including failure, as long as a target was
                // obtained.
                if(target != null)
                {
                    target.releaseResources();
                }
            }
        }
    }

    /**
     * Returns the argument unchanged. The rediscovery itself is done by the runnable handed to
     * executeThread, so the caller does not get the refreshed data from this call.
     */
    public ManagedObject rediscoverF5LoadBalancer(ManagedObject managedObject) {
        try {
            RediscoverRunnable runnable = new RediscoverRunnable(managedObject);
            // A failure to hand over the runnable is logged here, and the same managed object is
            // still returned.
            LoadBalancerTopoUtil.getInstance().executeThread(runnable);
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.rediscoverF5LoadBalancer:: Exception while rediscovering LB:: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
        return managedObject;
    }

    /**
     * Reads version, build and serial number with single SNMP gets. The stored hardware details
     * are written only when something new is learned.
     */
    private void addLoadbalancerDetails(ManagedObject managedObject, SnmpTarget target) {
        try {
            target.setSnmpOID(F5LoadBalancerConstants.LB_VERSION);
            String version = target.snmpGet();
            // With no version answer, build and serial are not read either, and nothing is
            // written.
            if (version == null) {
                return;
            }
            target.setSnmpOID(F5LoadBalancerConstants.LB_BUILD);
            String oidResponse = target.snmpGet();
            // The build answer is appended as is. For example, version V and build B give "V Build
            // B"; a null build gives "V Build null" through Java string concatenation.
            version = version + " Build " + oidResponse;

            target.setSnmpOID(F5LoadBalancerConstants.LB_SERIAL_NUMBER);
            String serialNumber = target.snmpGet();
            // The stored values, under HW_OSVERSION and HW_SERIALNUMBER, are what the new values
            // are compared against.
            TreeMap hwDetails = HardwareSensorUtil.getHardwareInformation(managedObject.getMoID());

            String oldVersion = (String) hwDetails.get("HW_OSVERSION");
            String oldSerialNumber = (String) hwDetails.get("HW_SERIALNUMBER");

            // Any difference in the combined version string, or no stored version at all, counts
            // as an update.
            boolean updateVersion = oldVersion == null || !oldVersion.equals(version);
            // The serial number is only filled in, never overwritten. A stored "" or null with a
            // non-null answer sets it; any stored non-empty serial stays even if the device
            // reports another one.
            boolean addSerialNumber = (oldSerialNumber == null || "".equals(oldSerialNumber)) && (serialNumber != null);

            // When both flags are false, no write happens. The flags are passed on so the callee
            // knows which of the two values to store.
            if (updateVersion || addSerialNumber) {
                OpManagerLogger.LBOUT.log("F5TopoUtil.addLoadbalancerDetails:: LoadBalancer mo name:: " + managedObject.getName() + " :: Old version: " + oldVersion + " :: New  version:: " + version + " :: Old Serial Number:: " + oldSerialNumber + " :: New Serial Number: " + serialNumber, 1);
                LoadBalancerUtil.getInstance().updateLoadBalancerVersionAndSerialNumber(managedObject, version, serialNumber, updateVersion, addSerialNumber);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.addLoadbalancerDetails:: Exception while fetching data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the pool rows of one LB. The cached pools, keyed by pool id, are the baseline that
     * the new walk is compared against.
     */
    private void rediscoverPool(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {
        try {
            Map<Long, Map<String, Object>> oldPoolMap = LoadBalancerUtil.getInstance().getPoolFromCache(managedObject.getName());
            // A null cache is treated as having no known pools.
            if (oldPoolMap == null) {
                oldPoolMap = new HashMap();
            }
            Map<String, Map> allPoolMap = discoverPoolInventoryOids(managedObject, target, true);
            // A null or empty walk leaves everything untouched. In that case no pool is marked not
            // responding, because checkAndUpdatePoolDetails is never reached.
            if (allPoolMap != null && !allPoolMap.isEmpty()) {
                checkAndUpdatePoolDetails(managedObject, oldPoolMap, allPoolMap, isAlarmSuppressed);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.rediscoverPool:: Exception while fetching Pool data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Builds a map from instance suffix to pool details (name, instance, lbMethod, minUpMembers,
     * minUpEnable, availState, enableState, statusReason) from seven column walks. It is
     * synchronized on the singleton, so walks for different load balancers run one at a time. It
     * returns null only when the name walk returns null.
     */
    public synchronized Map<String, Map> discoverPoolInventoryOids(ManagedObject managedObject, SnmpTarget target, boolean isRediscover) {
        Map<String, Map> retMap = new HashMap();
        int logLevel = 1;
        // Rediscovery logs the per-instance values at level 4 instead of level 1.
        if (isRediscover) {
            logLevel = 4;
        }
        try {
            target.setSnmpOID(F5LoadBalancerConstants.POOL_NAME);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            // Only the first walk is checked for null. It decides whether the LB has any pools at
            // all.
            if (varbinds == null) {
                OpManagerLogger.LBERR.log("F5TopoUtil.discoverPoolInventoryOids:: There is no Pool in Load balancer:: LB name: " + managedObject.getName(), 1);
                return null;
            }
            int varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                Map<String, Object> poolDetails = new HashMap();
                // The instance is the varbind OID with the column OID removed by replaceFirst. For
                // column ".1.2.3" and varbind ".1.2.3.5.7" this gives ".5.7". The removed prefix
                // is a regular expression, but its dots also match themselves, so the literal
                // prefix goes away. The same suffix is what joins all later columns to this entry.
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.POOL_NAME.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                poolDetails.put("name", oidValue);
                poolDetails.put("instance", instanceStr);
                // Every pool gets its entry here. A later column whose suffix is not in this map
                // is logged and dropped rather than creating an entry.
                retMap.put(instanceStr, poolDetails);
                OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPoolInventoryOids:: pool Instance:: " + instanceStr + " :: Name:: " + oidValue, logLevel);
            }
            //For Lb Method
            target.setSnmpOID(F5LoadBalancerConstants.POOL_LB_METHOD);
            // Later walks are not null-checked. A null answer throws on length, and the catch then
            // returns the map as filled so far, with some keys missing.
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.POOL_LB_METHOD.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                // The raw value must be numeric: Integer.valueOf throws otherwise, which ends the
                // walks through the catch. A code that is absent from LB_METHOD_MAP is stored as
                // "Unknown".
                String lbMethod = F5LoadBalancerConstants.LB_METHOD_MAP.get(Integer.valueOf(oidValue));
                if (lbMethod == null) {
                    lbMethod = "Unknown";
                }
                Map poolDetails = retMap.get(instanceStr);
                if (poolDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPoolInventoryOids:: Pool instance: " + instanceStr + " lb method: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    poolDetails.put("lbMethod", lbMethod);
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPoolInventoryOids:: pool Instance:: " + instanceStr + " :: lb method:: " + oidValue + " ::lbMethodStr: " + lbMethod, logLevel);
                }
            }
            //For min up members
            target.setSnmpOID(F5LoadBalancerConstants.POOL_MIN_UP_MEMBERS);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.POOL_MIN_UP_MEMBERS.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map poolDetails = retMap.get(instanceStr);
                if (poolDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPoolInventoryOids:: Pool instance: " + instanceStr + " Min Up Members: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Stored as Integer, so comparePool can compare it with equals against the
                    // cached value.
                    poolDetails.put("minUpMembers", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPoolInventoryOids:: pool Instance:: " + instanceStr + " :: Min Up Members:: " + oidValue, logLevel);
                }
            }
            //For min up members enable
            target.setSnmpOID(F5LoadBalancerConstants.POO_MIN_UP_MEM_ENABLE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.POO_MIN_UP_MEM_ENABLE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map poolDetails = retMap.get(instanceStr);
                if (poolDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPoolInventoryOids:: Pool instance: " + instanceStr + " min up enable: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Any value other than "0" after trimming counts as enabled. For example, "1"
                    // gives true, " 0 " gives false and "2" gives true.
                    poolDetails.put("minUpEnable", !"0".equals(oidValue.trim()));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPoolInventoryOids:: pool Instance:: " + instanceStr + " :: min up enable:: " + oidValue, logLevel);
                }
            }
            //For avail state
            target.setSnmpOID(F5LoadBalancerConstants.POOL_AVAIL_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.POOL_AVAIL_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map poolDetails = retMap.get(instanceStr);
                if (poolDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPoolInventoryOids:: Pool instance: " + instanceStr + " avail state: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Stored as the raw Integer code. The state map lookup only feeds the log
                    // text.
                    poolDetails.put("availState", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPoolInventoryOids:: pool Instance:: " + instanceStr + " ::  avail state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.POOL_AVAIL_STATE_MAP.get(Integer.valueOf(oidValue)), logLevel);
                }
            }
            //For enable state
            target.setSnmpOID(F5LoadBalancerConstants.POOL_ENABLE_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.POOL_ENABLE_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map poolDetails = retMap.get(instanceStr);
                if (poolDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPoolInventoryOids:: Pool instance: " + instanceStr + " enable state: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Kept as the raw Integer code, the same as availState, and compared that way
                    // in comparePool.
                    poolDetails.put("enableState", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPoolInventoryOids:: pool Instance:: " + instanceStr + " ::  enable state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.POOL_ENABLE_STATE_MAP.get(Integer.valueOf(oidValue)), logLevel);
                }
            }
            //For status Reason
            target.setSnmpOID(F5LoadBalancerConstants.POOL_STATUS_REASON);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.POOL_STATUS_REASON.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map poolDetails = retMap.get(instanceStr);
                if (poolDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPoolInventoryOids:: Pool instance: " + instanceStr + " Status Reason: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Stored untrimmed. comparePool calls equals on every new value, so an entry
                    // that missed any column would fail there.
                    poolDetails.put("statusReason", oidValue);
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPoolInventoryOids:: pool Instance::" + instanceStr + " :: Status Reason:: " + oidValue, logLevel);
                }
            }
        } catch (Exception e) {
            // Any exception ends all remaining walks, but the partial map is still returned rather
            // than null.
            OpManagerLogger.LBERR.log("F5TopoUtil.discoverPoolInventoryOids:: Exception while fetching Pool data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * Compares one walk's pools with the cached ones. It creates rows for unknown instances,
     * rewrites rows whose values changed and flags rows whose instance no longer answers. Then it
     * persists and re-caches each group.
     */
    private void checkAndUpdatePoolDetails(ManagedObject managedObject, Map<Long, Map<String, Object>> oldPoolMap, Map<String, Map> allPoolMap, boolean isAlarmSuppressed) {
        try {
            // Maps instance suffix to pool id. An instance missing from it is treated as a new
            // pool.
            Map<String, Long> instanceMap = LoadBalancerUtil.getInstance().getPoolInstanceFromCache(managedObject.getName());
            if (instanceMap == null) {
                instanceMap = new HashMap();
            }
            // Collects only the rows for new pools. Existing rows are edited inside selDO, which
            // holds this LB's stored pool rows.
            DataObject dataObject = new WritableDataObject();
            LoadBalancerUtil.getInstance().getSeverityMap("F5VirtualServer");
            DataObject selDO = LoadBalancerUtil.getInstance().getAllPoolDO(managedObject.getMoID());
            List<Map> newPoolList = new ArrayList();
            List<Map> updatedPoolList = new ArrayList();
            for (Map.Entry<String, Map> entry : allPoolMap.entrySet()) {
                String instance = entry.getKey();
                Map poolDetails = entry.getValue();
                Long poolId = instanceMap.get(instance);
                if (poolId == null) {
                    fillPoolValuesInDO(dataObject, poolDetails, managedObject);
                    newPoolList.add(poolDetails);
                } else {
                    // Removing each matched pool is what leaves oldPoolMap holding only pools
                    // absent from this walk. checkNotRespondingStateForPool relies on that after
                    // the loop.
                    Map oldPool = oldPoolMap.remove(poolId);
                    OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePoolDetails:: Discovered pool details::" + poolDetails, 4);
                    boolean update = comparePool(poolDetails, oldPool);
                    if (update) {
                        OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePool:: values changed for Pool :" + poolDetails.get("name"), 4);
                        // The existing row is found in selDO by POOLID equal to the id cached for
                        // this instance.
                        Row poolRow = selDO.getRow("LBPoolDetails", new Criteria(new Column("LBPoolDetails", "POOLID"), instanceMap.get(instance), 0));
                        updatePoolValuesInDO(selDO, poolDetails, poolRow);
                        updatedPoolList.add(poolDetails);
                    }
                }
            }
            // Must run after the loop so that only unmatched pools remain. Any pool it flags is
            // added to updatedPoolList, so the update block below also runs when nothing else
            // changed.
            checkNotRespondingStateForPool(oldPoolMap, updatedPoolList, selDO);
            if (!newPoolList.isEmpty()) {
                // The rows re-cached are taken from the DataObject that add returns, not from the
                // one that was built.
                dataObject = DataAccess.add(dataObject);
                Iterator<Row> itr = dataObject.getRows("LBPoolDetails");
                while (itr.hasNext()) {
                    Row poolRow = itr.next();
                    LoadBalancerUtil.getInstance().setPoolRowToCache(managedObject.getName(), poolRow);
                }
                // When the server role is 2, the added rows are also sent on through
                // ITOMEEDataTransfer with the codes shown.
                if (NmsUtil.getServerRole() == 2) {
                    ITOMEEDataTransfer.getInstance().sendData(dataObject, 567, 0, 2);
                }
            }
            if (!updatedPoolList.isEmpty()) {
                // The update receives a clone. The rows re-cached afterwards come from selDO
                // itself, and that is every stored pool row of the LB, not only the changed ones.
                DataAccess.update((DataObject) selDO.clone());
                Iterator<Row> itr = selDO.getRows("LBPoolDetails");
                while (itr.hasNext()) {
                    Row poolRow = itr.next();
                    LoadBalancerUtil.getInstance().setPoolRowToCache(managedObject.getName(), poolRow);
                }
                if (NmsUtil.getServerRole() == 2) {
                    ITOMEEDataTransfer.getInstance().sendData(selDO, 567, 1, 2);
                }
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.checkAndUpdatePoolDetails:: Exception while update Pool details for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Builds one new LBPoolDetails row from a discovered map and appends it to poolDo. POOLID and
     * RESPONSESTATE are not set here. Nothing is written until the caller adds poolDo.
     */
    public void fillPoolValuesInDO(DataObject poolDo, Map poolDetails, ManagedObject lbMo) throws Exception {
        Row poolRow = new Row("LBPoolDetails");
        poolRow.set("LBMOID", Long.valueOf(lbMo.getMoID()));
        poolRow.set("POOLINSTANCE", poolDetails.get("instance"));
        poolRow.set("POOLNAME", poolDetails.get("name"));
        poolRow.set("LBMETHOD", poolDetails.get("lbMethod"));
        poolRow.set("MINUPMEMBERS", poolDetails.get("minUpMembers"));
        poolRow.set("MINUPMEMEBERSENABLE", poolDetails.get("minUpEnable"));
        poolRow.set("AVAILSTATE", poolDetails.get("availState"));
        poolRow.set("ENABLESTATE", poolDetails.get("enableState"));
        poolRow.set("STATUSREASON", poolDetails.get("statusReason"));
        poolDo.addRow(poolRow);
    }

    /**
     * Rewrites only the mutable columns. Instance, name and LB id stay as stored. RESPONSESTATE
     * becomes true because the pool answered in this walk.
     */
    public void updatePoolValuesInDO(DataObject poolDo, Map poolDetails, Row poolRow) throws Exception {
        poolRow.set("LBMETHOD", poolDetails.get("lbMethod"));
        poolRow.set("MINUPMEMBERS", poolDetails.get("minUpMembers"));
        poolRow.set("MINUPMEMEBERSENABLE", poolDetails.get("minUpEnable"));
        poolRow.set("AVAILSTATE", poolDetails.get("availState"));
        poolRow.set("ENABLESTATE", poolDetails.get("enableState"));
        poolRow.set("STATUSREASON", poolDetails.get("statusReason"));
        poolRow.set("RESPONSESTATE", Boolean.valueOf(true));
        poolDo.updateRow(poolRow);
    }

    /**
     * Returns true on the first differing field, checked in this order, so only that first
     * difference is logged. The new values are the receivers of equals, so every one of them must
     * be non-null.
     */
    private boolean comparePool(Map<String, Object> poolDetails, Map<String, Object> oldPool) {
        if (!poolDetails.get("availState").equals(oldPool.get("availState"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePool:: availState not equal..new availState::  " + poolDetails.get("availState") + " ::old availState " + oldPool.get("availState"), 1);
            return true;
        }
        if (!poolDetails.get("enableState").equals(oldPool.get("enableState"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePool:: enableState not equal..new enableState::  " + poolDetails.get("enableState") + " ::old enableState " + oldPool.get("enableState"), 1);
            return true;
        }
        if (!poolDetails.get("lbMethod").equals(oldPool.get("lbMethod"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePool:: lbMethod not equal..new lbMethod::  " + poolDetails.get("lbMethod") + " ::old lbMethod " + oldPool.get("lbMethod"), 1);
            return true;
        }
        if (!poolDetails.get("minUpMembers").equals(oldPool.get("minUpMembers"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePool:: minUpMembers not equal..new minUpMembers::  " + poolDetails.get("minUpMembers") + " ::old minUpMembers " + oldPool.get("minUpMembers"), 1);
            return true;
        }
        if (!poolDetails.get("minUpEnable").equals(oldPool.get("minUpEnable"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePool:: minUpEnable not equal..new minUpEnable::  " + poolDetails.get("minUpEnable") + " ::old minUpEnable " + oldPool.get("minUpEnable"), 1);
            return true;
        }
        if (!poolDetails.get("statusReason").equals(oldPool.get("statusReason"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePool:: Pool statusReason not equal..new statusReason::  " + poolDetails.get("statusReason") + " ::old statusReason " + oldPool.get("statusReason"), 1);
            return true;
        }
        // Even with equal values, a pool previously marked not responding counts as changed. That
        // way updatePoolValuesInDO sets RESPONSESTATE back to true.
        if (!((Boolean) oldPool.get("responseState")).booleanValue()) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePool:: old Pool responseState is false. now we got response for:: " + poolDetails.get("name"), 1);
            return true;
        }
        return false;
    }

    /**
     * Handles pools that are cached but absent from the current walk. Each one that was still
     * marked responding gets RESPONSESTATE false in selDO.
     */
    public void checkNotRespondingStateForPool(Map<Long, Map<String, Object>> oldPoolMap, List<Map> updatedVs, DataObject selDO) throws Exception {
        for (Map.Entry<Long, Map<String, Object>> entry : oldPoolMap.entrySet()) {
            Map<String, Object> oldPool = (Map) entry.getValue();
            boolean previousResponseState = ((Boolean) oldPool.get("responseState")).booleanValue();
            OpManagerLogger.LBOUT.log("F5TopoUtil.checkNotRespondingStateForPool:: Didn't get response for Pool name:" + oldPool.get("poolName"), 1);
            // A pool already marked not responding is left alone, so its row is written only once
            // per outage.
            if (previousResponseState) {
                // The id comes from the cached map's poolId entry. The log line uses its poolName
                // key, which is a different key from the name used in discovered maps.
                Row poolRow = selDO.getRow("LBPoolDetails", new Criteria(new Column("LBPoolDetails", "POOLID"), oldPool.get("poolId"), 0));
                poolRow.set("RESPONSESTATE", Boolean.valueOf(false));
                selDO.updateRow(poolRow);
                // The cached map, not a discovered one, is added. The list only needs to be
                // non-empty so that the caller's update block runs.
                updatedVs.add(oldPool);
            }
        }
    }

    /**
     * Refreshes the node rows of one LB the same way rediscoverPool does for pools. A null or
     * empty walk skips the whole reconcile, including the not-responding check.
     */
    private void rediscoverNode(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {
        try {
            Map<Long, Map<String, Object>> oldNodeMap = LoadBalancerUtil.getInstance().getNodeFromCache(managedObject.getName());
            if (oldNodeMap == null) {
                oldNodeMap = new HashMap();
            }
            Map<String, Map> allNodeMap = discoverNodeInventoryOids(managedObject, target, true);
            if (allNodeMap != null && !allNodeMap.isEmpty()) {
                checkAndUpdateNodeDetails(managedObject, oldNodeMap, allNodeMap, isAlarmSuppressed);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.rediscoverPool:: Exception while fetching Pool data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Builds a map from instance suffix to node details (name, instance, ipAddress,
     * connectionLimit, availState, enableState, statusReason) from six column walks. Suffixes are
     * derived as in the pool walk. It returns null only when the name walk returns null.
     */
    public synchronized Map<String, Map> discoverNodeInventoryOids(ManagedObject managedObject, SnmpTarget target, boolean isRediscover) {
        Map<String, Map> retMap = new HashMap();
        int logLevel = 1;
        if (isRediscover) {
            logLevel = 4;
        }
        try {
            target.setSnmpOID(F5LoadBalancerConstants.NODE_NAME);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            if (varbinds == null) {
                OpManagerLogger.LBERR.log("F5TopoUtil.discoverNodeInventoryOids:: There is no Node in Load balancer:: LB name: " + managedObject.getName(), 1);
                return null;
            }
            int varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.NODE_NAME.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map<String, Object> nodeMap = new HashMap();
                nodeMap.put("name", oidValue);
                nodeMap.put("instance", instanceStr);
                retMap.put(instanceStr, nodeMap);
                OpManagerLogger.LBOUT.log("F5TopoUtil.discoverNodeInventoryOids:: Node Instance::" + instanceStr + " :: Name:: " + oidValue, logLevel);
            }
            //For Node IP
            target.setSnmpOID(F5LoadBalancerConstants.NODE_IP);
            // Like the pool walks, only the name walk above is null-checked. A later null answer
            // ends discovery through the catch, leaving a partial map.
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.NODE_IP.toString(), "");
                // The address arrives as raw bytes and is wrapped in SnmpIpv4Address. Its string
                // form is what gets stored and compared.
                SnmpIpv4Address ipv4Address = new SnmpIpv4Address(varbinds[i][0].getVariable().toBytes());
                Map nodeDetails = retMap.get(instanceStr);
                if (nodeDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverNodeInventoryOids:: Node instance: " + instanceStr + " IP: " + ipv4Address + " not available in map: " + retMap, 1);
                } else {
                    nodeDetails.put("ipAddress", ipv4Address.toString());
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverNodeInventoryOids:: Node Instance::" + instanceStr + " :: IP:: " + ipv4Address, logLevel);
                }
            }
            //For Node Connection limit
            target.setSnmpOID(F5LoadBalancerConstants.NODE_CONNECTION_LIMIT);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.NODE_CONNECTION_LIMIT.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map nodeDetails = retMap.get(instanceStr);
                if (nodeDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverNodeInventoryOids:: Node instance: " + instanceStr + " connection limit: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Stored as Integer. A non-numeric value throws and ends the remaining walks.
                    nodeDetails.put("connectionLimit", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverNodeInventoryOids:: Node Instance::" + instanceStr + " :: connection limit:: " + oidValue, logLevel);
                }
            }
            //For Node Avail state
            target.setSnmpOID(F5LoadBalancerConstants.NODE_AVAIL_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.NODE_AVAIL_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map nodeDetails = retMap.get(instanceStr);
                if (nodeDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverNodeInventoryOids:: Node instance: " + instanceStr + " avail state: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // The raw Integer code is stored. The state map is used only for the log text.
                    nodeDetails.put("availState", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverNodeInventoryOids:: Node Instance::" + instanceStr + " :: avail state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.NODE_AVAIL_STATE_MAP.get(Integer.valueOf(oidValue)), logLevel);
                }
            }
            //For Node Enable state
            target.setSnmpOID(F5LoadBalancerConstants.NODE_ENABLE_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.NODE_ENABLE_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map nodeDetails = retMap.get(instanceStr);
                if (nodeDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverNodeInventoryOids:: Node instance: " + instanceStr + " enable state: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    nodeDetails.put("enableState", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverNodeInventoryOids:: Node Instance::" + instanceStr + " :: enable state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.NODE_ENABLE_STATE_MAP.get(Integer.valueOf(oidValue)), logLevel);
                }
            }
            //For Node Status Reason
            target.setSnmpOID(F5LoadBalancerConstants.NODE_STATUS_REASON);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.NODE_STATUS_REASON.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map nodeDetails = retMap.get(instanceStr);
                if (nodeDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverNodeInventoryOids:: Node instance: " + instanceStr + " Status Reason: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Stored untrimmed and compared with equals in compareNode.
                    nodeDetails.put("statusReason", oidValue);
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverNodeInventoryOids:: Node Instance::" + instanceStr + " :: Status Reason:: " + oidValue, logLevel);
                }
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.discoverNodeInventoryOids:: Exception while fetching Node data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * Reconciles one node walk with the cached nodes using the same pattern as
     * checkAndUpdatePoolDetails: new rows for unknown instances, edited rows for changed ones and
     * a not-responding flag for missing ones.
     */
    private void checkAndUpdateNodeDetails(ManagedObject managedObject, Map<Long, Map<String, Object>> oldNodeMap, Map<String, Map> allNodeMap, boolean isAlarmSuppressed) {
        try {
            Map<String, Long> instanceMap = LoadBalancerUtil.getInstance().getNodeInstanceFromCache(managedObject.getName());
            if (instanceMap == null) {
                instanceMap = new HashMap();
            }
            OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateNodeDetails:: ReDiscovered All Node details::" + allNodeMap, 4);
            OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateNodeDetails:: Node instance Map::" + instanceMap, 4);
            DataObject dataObject = new WritableDataObject();
            LoadBalancerUtil.getInstance().getSeverityMap("F5VirtualServer");
            // Holds this LB's stored node rows. Changed and not-responding rows are edited here
            // before the single update below.
            DataObject selDO = LoadBalancerUtil.getInstance().getAllNodeDO(managedObject.getMoID());
            List<Map> newNodeList = new ArrayList();
            List<Map> updatedNodeList = new ArrayList();
            for (Map.Entry<String, Map> entry : allNodeMap.entrySet()) {
                String instance = entry.getKey();
                Map nodeDetails = entry.getValue();
                Long nodeId = instanceMap.get(instance);
                if (nodeId == null) {
                    fillNodeValuesInDO(dataObject, nodeDetails, managedObject);
                    newNodeList.add(nodeDetails);
                } else {
                    // Removing each matched node leaves only absent nodes for
                    // checkNotRespondingStateForNode.
                    Map oldNode = oldNodeMap.remove(nodeId);
                    OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateNodeDetails:: Discovered Node details::" + nodeDetails, 4);
                    boolean update = compareNode(nodeDetails, oldNode);
                    if (update) {
                        OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateNodeDetails:: values changed for Node :" + nodeDetails.get("name"), 4);
                        // Looked up by NODEID equal to the cached id of this instance.
                        Row nodeRow = selDO.getRow("LBNodeDetails", new Criteria(new Column("LBNodeDetails", "NODEID"), instanceMap.get(instance), 0));
                        updateNodeValuesInDO(selDO, nodeDetails, nodeRow);
                        updatedNodeList.add(nodeDetails);
                    }
                }
            }
            // Runs after the loop so only unmatched nodes are left. Flagged nodes make
            // updatedNodeList non-empty.
            checkNotRespondingStateForNode(oldNodeMap, updatedNodeList, selDO);
            if (!newNodeList.isEmpty()) {
                OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateNodeDetails:: Going to add new Node DO::" + dataObject, 4);
                // Generated ids come back in the returned DataObject, so its rows are what get
                // cached.
                dataObject = DataAccess.add(dataObject);
                Iterator<Row> itr = dataObject.getRows("LBNodeDetails");
                while (itr.hasNext()) {
                    Row nodeRow = itr.next();
                    LoadBalancerUtil.getInstance().setNodeRowToCache(managedObject.getName(), nodeRow);
                }
                if (NmsUtil.getServerRole() == 2) {
                    ITOMEEDataTransfer.getInstance().sendData(dataObject, 567, 0, 2);
                }
            }
            if (!updatedNodeList.isEmpty()) {
                OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateNodeDetails:: Going to update Node DO::" + selDO, 4);
                // A clone is updated, and then every node row in selDO is pushed to the cache
                // again.
                DataAccess.update((DataObject) selDO.clone());
                Iterator<Row> itr = selDO.getRows("LBNodeDetails");
                while (itr.hasNext()) {
                    Row nodeRow = itr.next();
                    LoadBalancerUtil.getInstance().setNodeRowToCache(managedObject.getName(), nodeRow);
                }
                if (NmsUtil.getServerRole() == 2) {
                    ITOMEEDataTransfer.getInstance().sendData(selDO, 567, 1, 2);
                }
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.checkAndUpdateNodeDetails:: Exception while update NOde details for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Builds one new LBNodeDetails row; NODEID and RESPONSESTATE are not set. The row is stored
     * only when the caller adds nodeDo.
     */
    public void fillNodeValuesInDO(DataObject nodeDo, Map nodeDetails, ManagedObject lbMo) throws Exception {
        Row nodeRow = new Row("LBNodeDetails");
        nodeRow.set("LBMOID", Long.valueOf(lbMo.getMoID()));
        nodeRow.set("NODEINSTANCE", nodeDetails.get("instance"));
        nodeRow.set("NODENAME", nodeDetails.get("name"));
        nodeRow.set("NODEIPADDRESS", nodeDetails.get("ipAddress"));
        nodeRow.set("CONNECTIONLIMIT", nodeDetails.get("connectionLimit"));
        nodeRow.set("AVAILSTATE", nodeDetails.get("availState"));
        nodeRow.set("ENABLESTATE", nodeDetails.get("enableState"));
        nodeRow.set("STATUSREASON", nodeDetails.get("statusReason"));
        nodeDo.addRow(nodeRow);
    }

    /**
     * The node name and instance are not rewritten. RESPONSESTATE is set true because the node
     * answered.
     */
    public void updateNodeValuesInDO(DataObject nodeDo, Map nodeDetails, Row nodeRow) throws Exception {
        nodeRow.set("NODEIPADDRESS", nodeDetails.get("ipAddress"));
        nodeRow.set("CONNECTIONLIMIT", nodeDetails.get("connectionLimit"));
        nodeRow.set("AVAILSTATE", nodeDetails.get("availState"));
        nodeRow.set("ENABLESTATE", nodeDetails.get("enableState"));
        nodeRow.set("STATUSREASON", nodeDetails.get("statusReason"));
        nodeRow.set("RESPONSESTATE", Boolean.valueOf(true));
        nodeDo.updateRow(nodeRow);
    }

    /**
     * Returns true at the first difference. The cached maps use their own key names, so a new
     * field is compared against a differently named old key.
     */
    private boolean compareNode(Map<String, Object> nodeDetails, Map<String, Object> oldNode) {
        if (!nodeDetails.get("availState").equals(oldNode.get("availState"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareNode:: availState not equal..new availState::  " + nodeDetails.get("availState") + " ::old availState " + oldNode.get("availState"), 1);
            return true;
        }
        if (!nodeDetails.get("enableState").equals(oldNode.get("enableState"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareNode:: enableState not equal..new enableState::  " + nodeDetails.get("enableState") + " ::old enableState " + oldNode.get("enableState"), 1);
            return true;
        }
        // The discovered ipAddress is compared with the cached nodeIpAddress. A mismatch in key
        // naming here would make every node look changed on every run.
        if (!nodeDetails.get("ipAddress").equals(oldNode.get("nodeIpAddress"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareNode:: ipAddress not equal..new lbMethod::  " + nodeDetails.get("ipAddress") + " ::old lbMethod " + oldNode.get("nodeIpAddress"), 1);
            return true;
        }
        if (!nodeDetails.get("connectionLimit").equals(oldNode.get("connectionLimit"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareNode:: connectionLimit not equal..new connectionLimit::  " + nodeDetails.get("connectionLimit") + " ::old connectionLimit " + oldNode.get("connectionLimit"), 1);
            return true;
        }
        if (!nodeDetails.get("statusReason").equals(oldNode.get("statusReason"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareNode:: Node statusReason not equal..new statusReason::  " + nodeDetails.get("statusReason") + " ::old statusReason " + oldNode.get("statusReason"), 1);
            return true;
        }
        // A node coming back after being marked not responding counts as changed, so
        // updateNodeValuesInDO restores RESPONSESTATE to true.
        if (!((Boolean) oldNode.get("responseState")).booleanValue()) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareNode:: old Node responseState is false. now we got response for:: " + nodeDetails.get("name"), 1);
            return true;
        }
        return false;
    }

    /**
     * Marks nodes absent from the current walk as not responding. Only nodes still flagged
     * responding are changed, and each is added to updatedNode so the caller's update block runs.
     */
    public void checkNotRespondingStateForNode(Map<Long, Map<String, Object>> oldNodeMap, List<Map> updatedNode, DataObject selDO) throws Exception {
        for (Map.Entry<Long, Map<String, Object>> entry : oldNodeMap.entrySet()) {
            Map<String, Object> oldNode = (Map) entry.getValue();
            boolean previousResponseState = ((Boolean) oldNode.get("responseState")).booleanValue();
            OpManagerLogger.LBOUT.log("F5TopoUtil.checkNotRespondingStateForNode:: Didn't get response for Node name:" + oldNode.get("nodeName"), 1);
            if (previousResponseState) {
                // Found by the cached nodeId. The log uses the cached nodeName key.
                Row nodeRow = selDO.getRow("LBNodeDetails", new Criteria(new Column("LBNodeDetails", "NODEID"), oldNode.get("nodeId"), 0));
                nodeRow.set("RESPONSESTATE", Boolean.valueOf(false));
                selDO.updateRow(nodeRow);
                updatedNode.add(oldNode);
            }
        }
    }

    /**
     * Refreshes the virtual server objects of one LB from the cached objects, which are keyed by
     * managed object id. A null or empty walk skips the whole reconcile.
     */
    private void rediscoverVirtualServer(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {
        try {
            Map<Long, Map<String, Object>> oldVsMap = LoadBalancerUtil.getInstance().getVSFromCache(managedObject.getName());
            if (oldVsMap == null) {
                oldVsMap = new HashMap();
            }
            Map<String, Map> allVSMap = discoverVSInventoryOids(managedObject, target, true);
            if (allVSMap != null && !allVSMap.isEmpty()) {
                checkAndUpdateVS(managedObject, oldVsMap, allVSMap, isAlarmSuppressed);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.rediscoverVirtualServer:: Exception while fetching VS data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Matches discovered virtual servers to cached ones by instance. It creates topology objects
     * for new instances, updates changed ones and raises enable and availability events when their
     * state changes. Servers that vanished from the walk are marked not responding. The add and
     * update calls to the topology come last, each as one batch.
     */
    private void checkAndUpdateVS(ManagedObject managedObject, Map<Long, Map<String, Object>> oldVsMap, Map<String, Map> allVSMap, boolean isAlarmSuppressed) {
        try {
            // Maps instance suffix to the managed object id of the virtual server.
            Map<String, Long> instanceMap = LoadBalancerUtil.getInstance().getVSInstanceFromCache(managedObject.getName());
            // Maps pool name to pool id. It is used to turn a virtual server's default pool name
            // into an id.
            Map<String, Long> poolNameVsIdMap = LoadBalancerUtil.getInstance().getPoolNameVsIdFromCache(managedObject.getName());
            OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateVS:: PoolNameVsId Map:: " + poolNameVsIdMap, 4);
            if (instanceMap == null) {
                instanceMap = new HashMap();
            }
            if (poolNameVsIdMap == null) {
                poolNameVsIdMap = new HashMap();
            }
            // Instances listed here are treated like a suppressed device: only changes to a clear
            // status are applied.
            List<String> alarmSuppressedVSInstanceFromCache = LoadBalancerUtil.getInstance().getAlarmSuppressedVSInstanceFromCache(managedObject.getName());
            if (alarmSuppressedVSInstanceFromCache == null) {
                alarmSuppressedVSInstanceFromCache = new ArrayList();
            }
            List<LBVSObject> newVsList = new ArrayList();
            List<LBVSObject> updatedVs = new ArrayList();
            // Keyed by the avail state code as a string. For example, avail code 1 is looked up as
            // "1".
            Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("F5VirtualServer");
            String lbMoName = managedObject.getName();
            long probeID = -1L;
            // When the server role is 2, the probe key is stripped from the LB name before child
            // names are built and added back at the end. For example, probe 17 and LB "lb.17" give
            // a base of "lb", and virtual server "web" is then named "lb_VS_web.17".
            if (NmsUtil.getServerRole() == 2) {
                probeID = Long.parseLong(NmsUtil.getProbeKey());
                if (lbMoName.endsWith("." + probeID)) {
                    lbMoName = lbMoName.substring(0, lbMoName.length() - ("." + probeID).length());
                }
            }
            for (Map.Entry<String, Map> entry : allVSMap.entrySet()) {
                String instance = entry.getKey();
                Map<String, Object> vsDetails = entry.getValue();
                Long moId = instanceMap.get(instance);
                if (moId == null) {
                    String vsName = (String) vsDetails.get("name");
                    OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateVS:: New VS found:: vs Name::  " + vsName + " :: Details:: " + vsDetails, 1);
                    LBVSObject vsObject = new LBVSObject();
                    String moName;
                    if (NmsUtil.getServerRole() == 2) {
                        moName = lbMoName + "_VS_" + vsName + "." + probeID;
                    } else {
                        moName = lbMoName + "_VS_" + vsName;
                    }
                    vsObject.setName(moName);
                    // The display name is the plain virtual server name, without the LB prefix or
                    // probe suffix.
                    vsObject.setDisplayName((String) vsDetails.get("name"));
                    // This also obtains the new managed object id, which is read on the next line.
                    fillVsObjectValues(vsObject, vsDetails, severityMap, managedObject, poolNameVsIdMap);
                    // The new id is recorded under its instance in the instance map obtained
                    // above.
                    instanceMap.put(instance, Long.valueOf(vsObject.getMoID()));
                    newVsList.add(vsObject);
                    // A new virtual server is only queued for adding. The compare and event logic
                    // below is for known instances only.
                    continue;
                }
                    // Removing each matched virtual server leaves only absent ones for
                    // checkNotRespondingStateForVS.
                    Map<String, Object> oldVs = oldVsMap.remove(moId);
                    String moName = (String) oldVs.get("name");

                    OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateVS:: collected vs details:: " + vsDetails,4);
                    String displayName = (String) oldVs.get("displayName");
                    boolean updated = compareVs(vsDetails, oldVs, poolNameVsIdMap);
                    if (updated) {
                        OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateVS:: values changed for mo :" + moName + " :: displayname::: " + displayName, 4);
                        // The live topology object is fetched by its stored name, and any change
                        // is made to that object.
                        LBVSObject vsObject = (LBVSObject) topoAPI.getByName(moName);
                        int enableState = ((Integer) vsDetails.get("enableState")).intValue();
                        int availState = ((Integer) vsDetails.get("availState")).intValue();
                        // The severity for the new availability state. If it is the clear level,
                        // the change is applied even under suppression.
                        int availStatus = severityMap.get(availState + "").intValue();
                        // The enable status is clear only when the new state equals
                        // VS_ENABLE_STATE_ENABLED; any other state is critical.
                        int enableStatus = enableState == F5LoadBalancerConstants.VS_ENABLE_STATE_ENABLED ? this.clearSeverity : this.criticalSeverity;
                        // Becomes true only when an enable or availability change is actually
                        // applied. updateVsObject recomputes status only in that case.
                        boolean updateState = false;
                        if (!vsDetails.get("enableState").equals(oldVs.get("enableState"))) {
                            // Because && binds tighter than ||, this reads (device not suppressed
                            // and instance not suppressed) or the new status is clear. For
                            // example, with the device suppressed, a change to enabled still
                            // passes, but a change to disabled is neither applied nor raised.
                            if (!isAlarmSuppressed && !alarmSuppressedVSInstanceFromCache.contains(instance) || enableStatus == this.clearSeverity) {
                                updateState = true;
                                vsObject.setEnableState(enableState);
                                // The old and new codes are turned into display text through the
                                // state map and the resource strings.
                                String oldStateStr = NmsUtil.GetString(F5LoadBalancerConstants.VS_ENABLE_STATE_MAP.get((Integer) oldVs.get("enableState")));
                                String newStateStr = NmsUtil.GetString(F5LoadBalancerConstants.VS_ENABLE_STATE_MAP.get(Integer.valueOf(enableState)));
                                Properties evtPrp = new Properties();
                                evtPrp.put("EVENTTYPE", "F5_VS_ENABLE_STATE");
                                evtPrp.put("displayName", managedObject.getDisplayName());
                                String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.lb.vs.enable.status.changed"), new Object[]{vsObject.getVsName(), oldStateStr, newStateStr});
                                // The alarm code and the entity string both carry the virtual
                                // server's managed object id, so each virtual server has its own
                                // enable alarm.
                                evtPrp.put("ALARMCODE", "F5_VS_ENABLE_STATE_" + vsObject.getMoID());
                                int status = vsDetails.get("enableState").equals(F5LoadBalancerConstants.VS_ENABLE_STATE_ENABLED) ? this.clearSeverity : this.criticalSeverity;
                                // The event is raised against the LB device name and category, not
                                // against the virtual server object.
                                OpManagerServerUtil.generateEvent(managedObject.getName(), status, "F5_VS_ENABLE_" + vsObject.getMoID(), ((OpManagerObject) managedObject).getCategory(), alarmMsg, evtPrp);
                                OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateVS::Virtual Server (" + vsObject.getVsName() + ") enable state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                            }
                        }
                        // Uses the same suppression rule as the enable branch, with the clear test
                        // taken from the severity of the new availability state.
                        if (!vsDetails.get("availState").equals(oldVs.get("availState")) && (
                                !isAlarmSuppressed && !alarmSuppressedVSInstanceFromCache.contains(instance) || availStatus == this.clearSeverity)) {
                            updateState = true;
                            vsObject.setAvailState(availState);
                            String oldStateStr = NmsUtil.GetString(F5LoadBalancerConstants.VS_AVAIL_STATE_MAP.get((Integer) oldVs.get("availState")));
                            String newStateStr = NmsUtil.GetString(F5LoadBalancerConstants.VS_AVAIL_STATE_MAP.get(Integer.valueOf(availState)));
                            Properties evtPrp = new Properties();
                            evtPrp.put("EVENTTYPE", "F5_VS_AVAIL_STATE");
                            evtPrp.put("displayName", managedObject.getDisplayName());
                            String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.lb.vs.avail.status.changed"), new Object[]{vsObject.getVsName(), oldStateStr, newStateStr});
                            evtPrp.put("ALARMCODE", "F5_VS_AVAIL_STATE_" + vsObject.getMoID());
                            // The event severity comes directly from the severity map for the new
                            // availability state.
                            OpManagerServerUtil.generateEvent(managedObject.getName(), severityMap.get(availState + "").intValue(), "F5_VS_AVAIL_" + vsObject.getMoID(), ((OpManagerObject) managedObject).getCategory(), alarmMsg, evtPrp);
                            OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateVS::Virtual Server (" + vsObject.getVsName() + ") availability state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                        }
                        // Always runs for a changed virtual server, so address, port, protocol,
                        // type and default pool are refreshed even when a state change was held
                        // back by suppression.
                        updateVsObject(vsObject, vsDetails, severityMap, poolNameVsIdMap, updateState);
                        updatedVs.add(vsObject);
                    }
                    OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdateVS:: old vs values:: " + oldVs, 4);

            }
            // Flagged virtual servers are added to updatedVs, so they reach updateVSMO together
            // with the changed ones.
            checkNotRespondingStateForVS(oldVsMap, updatedVs);
            if (!newVsList.isEmpty()) {
                // The full LB name, with any probe suffix, is passed on to the cache and audit
                // calls.
                addVSMO(managedObject.getName(), newVsList);
            }
            if (!updatedVs.isEmpty()) {
                updateVSMO(managedObject.getName(), updatedVs);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.checkAndUpdateVS:: Exception while checking VS data with old Vs:: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Handles virtual servers that are cached but absent from the walk. The first miss records a
     * down time and sets the poll-miss count to 1. Each later miss increments that count.
     */
    public void checkNotRespondingStateForVS(Map<Long, Map<String, Object>> oldVsMap, List<LBVSObject> updatedVs) throws Exception {
        for (Map.Entry<Long, Map<String, Object>> entry : oldVsMap.entrySet()) {
            long moId = entry.getKey().longValue();
            Map<String, Object> oldVs = (Map) entry.getValue();
            String moName = (String) oldVs.get("name");
            boolean previousResponseState = ((Boolean) oldVs.get("responseState")).booleanValue();
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareVs:: Didn't get response for vs instance:" + oldVs.get("vsInstance") + " :: vs name::: " + oldVs.get("vsName"), 1);
            if(previousResponseState) {
                Map<String, String> propUpdateMap = new HashMap<String, String>();
                // The down time is the current epoch milliseconds, stored as a string additional
                // parameter.
                propUpdateMap.put("downTime", System.currentTimeMillis()+"");
                propUpdateMap.put("NoOfPollMiss", "1");
                APIUtil.getInstance().updateDeviceAdditionalParams(moId, propUpdateMap);
                // The object is marked not responding and queued for the topology update.
                LBVSObject vsObject = (LBVSObject) topoAPI.getByName(moName);
                vsObject.setResponseState(false);
                updatedVs.add(vsObject);
            }
            else
            {
                // A server already flagged not responding only gets its NoOfPollMiss value raised
                // by one. For example, a stored "2" becomes "3". Nothing happens if that parameter
                // row is missing.
                DataObject dataObject = APIUtil.getInstance().getDeviceAdditionalParamsDo(moId, "NoOfPollMiss");
                if(!dataObject.isEmpty()) {
                    Row row = dataObject.getRow("DeviceAdditionalParams");
                    int misPoll = Integer.parseInt(row.getString("PROPVALUE"));
                    row.set("PROPVALUE", ++misPoll+"");
                    dataObject.updateRow(row);
                    DataAccess.update(dataObject);
                }
            }
        }
    }

    /**
     * Fills a new virtual server object from a discovered map. Every field the map is expected to
     * carry must be present, because port and the states are unboxed.
     */
    public void fillVsObjectValues(LBVSObject vsObject, Map<String, Object> vsDetails, Map<String, Integer> severityMap, ManagedObject lbMo, Map<String, Long> poolNameMap) {
        // The managed object id is obtained here, before the object is added to the topology, and
        // is stored both as the MO id and as the virtual server MO id.
        long moId = MODBUtil.getInstance().addMODetails((ManagedObject) vsObject);
        vsObject.setMoID(moId);
        vsObject.setParentKey(lbMo.getName());
        vsObject.setLbMoId(lbMo.getMoID());
        vsObject.setTester("usertest");
        vsObject.setType("F5 LB Virtual Server");
        vsObject.setVsMoId(moId);
        vsObject.setVsInstance((String) vsDetails.get("instance"));
        vsObject.setVsName((String) vsDetails.get("name"));
        vsObject.setVsIpAddress((String) vsDetails.get("ipAddress"));
        vsObject.setVsPort(((Integer) vsDetails.get("port")).intValue());
        vsObject.setVsProtocol((String) vsDetails.get("protocol"));
        vsObject.setVsType((String) vsDetails.get("type"));
        String defaultPool = (String) vsDetails.get("defaultPool");
        // An empty default pool name leaves the default pool unset. A name missing from the pool
        // map also leaves it unset, after the lookup is logged.
        if (!"".equals(defaultPool)) {
            Long poolId = poolNameMap.get(defaultPool);
            OpManagerLogger.LBOUT.log("F5TopoUtil.fillVsObjectValues:: Pool ID for VS details:" + vsDetails + " :: pool id::: " + poolId, 4);
            if (poolId != null) {
                vsObject.setDefaultPool(poolId.longValue());
            }
        }
        int enableState = ((Integer) vsDetails.get("enableState")).intValue();
        int availState = ((Integer) vsDetails.get("availState")).intValue();
        vsObject.setEnableState(enableState);
        vsObject.setAvailState(availState);
        // Only state 1 derives status from the severity map and the shared status-to-state
        // mapping. Any other enable state gets the fixed status 1 and state 2.
        if (enableState == 1) {
            int moStatus = severityMap.get(availState + "").intValue();
            vsObject.setStatus(moStatus);
            vsObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(Integer.valueOf(moStatus)).intValue());
        } else {
            vsObject.setStatus(1);
            vsObject.setState(2);
        }
        vsObject.setStatusReason((String) vsDetails.get("statusReason"));
        vsObject.setEnabled(F5LoadBalancerConstants.VS_ENABLED);
        // A new object starts as responding; checkNotRespondingStateForVS changes this only on a
        // later miss.
        vsObject.setResponseState(true);
    }

    /**
     * As in fillVsObjectValues, a default pool name that is missing from the cache leaves the
     * default pool as it was. An empty name stores -1.
     */
    private void updateVsObject(LBVSObject vsObject, Map<String, Object> vsDetails, Map<String, Integer> severityMap, Map<String, Long> poolNameVsId, boolean updateState) {
        // These descriptive fields are always taken from the walk, whatever the suppression
        // outcome.
        vsObject.setVsIpAddress((String) vsDetails.get("ipAddress"));
        vsObject.setVsPort(((Integer) vsDetails.get("port")).intValue());
        vsObject.setVsProtocol((String) vsDetails.get("protocol"));
        vsObject.setVsType((String) vsDetails.get("type"));
        // The states are read back from the object, not from the walk. A change held back by
        // suppression therefore still leaves the old state in place, and status is derived from
        // that.
        int enableState = vsObject.getEnableState();
        int availState = vsObject.getAvailState();
        String defaultPool = (String) vsDetails.get("defaultPool");
        if (!"".equals(defaultPool)) {
            Long poolId = poolNameVsId.get(defaultPool);
            if (poolId != null) {
                vsObject.setDefaultPool(poolId.longValue());
            }
        } else {
            vsObject.setDefaultPool(-1L);
        }
        // Status, state and status reason change only when a state change was applied above, so a
        // suppressed change does not move the status.
        if (updateState) {
            if (enableState == 1) {
                int moStatus = severityMap.get(availState + "").intValue();
                vsObject.setStatus(moStatus);
                vsObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(Integer.valueOf(moStatus)).intValue());
            } else {
                vsObject.setStatus(1);
                vsObject.setState(2);
            }
            vsObject.setStatusReason((String) vsDetails.get("statusReason"));
        }
        // Marks the object responding, which clears a not-responding flag on any server seen in
        // this walk.
        vsObject.setResponseState(true);
    }

    /**
     * The default pool is compared through its id. An empty name maps to -1, matching what
     * updateVsObject stores; a name missing from the pool cache is not compared. A virtual server
     * that returns after being marked not responding first has its not-responding entries removed.
     */
    private boolean compareVs(Map<String, Object> vsDetails, Map<String, Object> oldVs, Map<String, Long> poolNameVsId) {
        // The discovered map uses ipAddress, port, protocol and type, while the cached map uses
        // vsIpAddress, vsPort, vsProtocol and vsType. The first difference found returns true.
        if (!vsDetails.get("availState").equals(oldVs.get("availState"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareVs:: availState not equal..new availState::  " + vsDetails.get("availState") + " ::old availState " + oldVs.get("availState"), 1);
            return true;
        }
        if (!vsDetails.get("enableState").equals(oldVs.get("enableState"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareVs:: enableState not equal..new enableState::  " + vsDetails.get("enableState") + " ::old enableState " + oldVs.get("enableState"), 1);
            return true;
        }
        if (!vsDetails.get("ipAddress").equals(oldVs.get("vsIpAddress"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareVs:: vs ipAddress not equal..new ipAddress::  " + vsDetails.get("ipAddress") + " ::old ipAddress " + oldVs.get("vsIpAddress"), 1);
            return true;
        }
        if (!vsDetails.get("port").equals(oldVs.get("vsPort"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareVs:: vs Port not equal..new Port::  " + vsDetails.get("port") + " ::old Port " + oldVs.get("vsPort"), 1);
            return true;
        }
        // Objects.equals is used here because protocol is null when the code is not in
        // VS_PROTOCOL_MAP.
        if (!Objects.equals(vsDetails.get("protocol"), oldVs.get("vsProtocol"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareVs:: vs protocol not equal..new protocol::  " + vsDetails.get("protocol") + " ::old protocol " + oldVs.get("vsProtocol"), 1);
            return true;
        }
        if (!vsDetails.get("type").equals(oldVs.get("vsType"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareVs:: vs type not equal..new type::  " + vsDetails.get("type") + " ::old type " + oldVs.get("vsType"), 1);
            return true;
        }
        String defaultPool = (String) vsDetails.get("defaultPool");
        // An empty name stands for pool id -1, and a known name gives its id. An unknown name
        // gives null, and the check is then skipped.
        Long poolId = Long.valueOf(-1L);
        if (!"".equals(defaultPool)) {
            poolId = poolNameVsId.get(defaultPool);
        }
        if (poolId != null && !poolId.equals(oldVs.get("defaultPool"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareVs:: vs default pool not equal..new pool name::  " + vsDetails.get("defaultPool") + " ::new pool id: " + poolId + " ::old pool id " + oldVs.get("defaultPool"), 1);
            return true;
        }

        if (!vsDetails.get("statusReason").equals(oldVs.get("statusReason"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareVs:: vs statusReason not equal..new statusReason::  " + vsDetails.get("statusReason") + " ::old statusReason " + oldVs.get("statusReason"), 1);
            return true;
        }
        if (!((Boolean) oldVs.get("responseState")).booleanValue()) {
            // A server coming back after a miss counts as changed, so updateVsObject can set it
            // responding again. Its not-responding entries are removed first through KempTopoUtil.
            KempTopoUtil.getInstance().removeNotReponseStateEntries((Long)oldVs.get("vsMoId"));
            OpManagerLogger.LBOUT.log("F5TopoUtil.compareVs:: old vs responseState is false. now we got response for:: " + vsDetails.get("name"), 1);
            return true;
        }
        return false;
    }

    /**
     * Adds each new virtual server to the topology and the LB cache. When the server role is 2, it
     * then sends the whole list as one DataObject and records an audit entry for the batch. An
     * exception stops the remaining objects and skips the send and audit.
     */
    public synchronized void addVSMO(String lbMoName, List<LBVSObject> vsObjectList) {
        try {
            for (LBVSObject lbvsObject : vsObjectList) {
                OpManagerLogger.LBOUT.log("F5TopoUtil.addVSMO:: VS object props:: " + lbvsObject.getProperties(), 1);
                this.topoAPI.addObject(lbvsObject);
                LoadBalancerUtil.getInstance().setVsObjToCache(lbMoName, lbvsObject);
            }
            if (NmsUtil.getServerRole() == 2) {
                ITOMEEDataTransfer.getInstance().sendData(DataObjectUtil.getDataObject(vsObjectList), 566, 1, null, null, null);
            }
            KempTopoUtil.getInstance().addAuditForAddObject(lbMoName, vsObjectList);
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.addVSMO:: Exception while while add VS MO:: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Writes each changed or flagged virtual server back to the topology and refreshes its cache
     * entry. A failure stops the rest of the list.
     */
    public synchronized void updateVSMO(String lbMoName, List<LBVSObject> vsObjectList) {
        try {
            for (LBVSObject vsObj : vsObjectList) {
                this.topoAPI.updateObject((ManagedObject) vsObj);
                LoadBalancerUtil.getInstance().setVsObjToCache(lbMoName, vsObj);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.updateVSMO:: Exception while while update VS MO:: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Builds a map from instance suffix to virtual server details (name, instance, ipAddress,
     * port, protocol, type, defaultPool, availState, enableState, statusReason) from nine column
     * walks. It returns null only when the name walk returns null; any later failure returns a
     * partial map.
     */
    public synchronized Map<String, Map> discoverVSInventoryOids(ManagedObject managedObject, SnmpTarget target, boolean isRediscover) {
        Map<String, Map> retMap = new HashMap();
        int logLevel = 1;
        if (isRediscover) {
            logLevel = 4;
        }
        try {
            target.setSnmpOID(F5LoadBalancerConstants.VS_NAME);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            if (varbinds == null) {
                OpManagerLogger.LBERR.log("F5TopoUtil.discoverVSInventoryOids:: There is no virtual server in Load balancer:: LB name: " + managedObject.getName(), 1);
                return null;
            }
            int varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                Map<String, Object> vsDetails = new HashMap();
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_NAME.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                vsDetails.put("name", oidValue);
                vsDetails.put("instance", instanceStr);
                retMap.put(instanceStr, vsDetails);
                OpManagerLogger.LBOUT.log("F5TopoUtil.discoverVSInventoryOids:: Vs Instance:: " + instanceStr + " :: Name:: " + oidValue, logLevel);
            }
            target.setSnmpOID(F5LoadBalancerConstants.VS_IP);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_IP.toString(), "");
                // The raw address bytes are wrapped in SnmpIpv4Address, and its string form is
                // stored.
                SnmpIpv4Address ipv4Address = new SnmpIpv4Address(varbinds[i][0].getVariable().toBytes());
                Map vsDetails = retMap.get(instanceStr);
                if (vsDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverVSInventoryOids:: Vs instance: " + instanceStr + " IpAddress: " + ipv4Address + " not available in map: " + retMap, 1);
                } else {
                    vsDetails.put("ipAddress", ipv4Address.toString());
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverVSInventoryOids:: Vs Instance:: " + instanceStr + " :: IpAddress:: " + ipv4Address, logLevel);
                }
            }
            target.setSnmpOID(F5LoadBalancerConstants.VS_PORT);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_PORT.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map vsDetails = retMap.get(instanceStr);
                if (vsDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverVSInventoryOids:: Vs instance : " + instanceStr + " port: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Stored as Integer and later unboxed by fillVsObjectValues and
                    // updateVsObject.
                    vsDetails.put("port", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverVSInventoryOids:: Vs Instance:: " + instanceStr + " :: port:: " + oidValue, logLevel);
                }
            }
            target.setSnmpOID(F5LoadBalancerConstants.VS_PROTOCOL);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_PROTOCOL.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map vsDetails = retMap.get(instanceStr);
                if (vsDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverVSInventoryOids:: Vs instance : " + instanceStr + " protocol: " + F5LoadBalancerConstants.VS_PROTOCOL_MAP.get(Integer.valueOf(oidValue)) + " not available in map: " + retMap, 1);
                } else {
                    // No fallback is applied here, unlike type: an unmapped code stores null.
                    vsDetails.put("protocol", F5LoadBalancerConstants.VS_PROTOCOL_MAP.get(Integer.valueOf(oidValue)));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverVSInventoryOids:: Vs Instance:: " + instanceStr + " :: protocol:: " + F5LoadBalancerConstants.VS_PROTOCOL_MAP.get(Integer.valueOf(oidValue)), logLevel);
                }
            }
            target.setSnmpOID(F5LoadBalancerConstants.VS_TYPE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_TYPE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                // An unmapped type code becomes "Unknown", so compareVs can call equals on it
                // safely.
                String typeStr = F5LoadBalancerConstants.VS_TYPE_MAP.get(Integer.valueOf(oidValue));
                if (typeStr == null) {
                    typeStr = "Unknown";
                }
                Map vsDetails = retMap.get(instanceStr);
                if (vsDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverVSInventoryOids:: Vs instance : " + instanceStr + " type: " + typeStr + " not available in map: " + retMap, 1);
                } else {
                    vsDetails.put("type", typeStr);
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverVSInventoryOids:: Vs Instance:: " + instanceStr + " :: type:: " + typeStr, logLevel);
                }
            }
            target.setSnmpOID(F5LoadBalancerConstants.VS_DEFAULT_POOL);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_DEFAULT_POOL.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map vsDetails = retMap.get(instanceStr);
                if (vsDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverVSInventoryOids:: Vs instance : " + instanceStr + " default pool: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Trimmed so that a blank answer becomes "", which the fill, update and
                    // compare methods treat as no default pool.
                    vsDetails.put("defaultPool", oidValue.trim());
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverVSInventoryOids:: Vs Instance:: " + instanceStr + " :: default pool:: " + oidValue, logLevel);
                }
            }
            target.setSnmpOID(F5LoadBalancerConstants.VS_AVAIL_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_AVAIL_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map vsDetails = retMap.get(instanceStr);
                if (vsDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverVSInventoryOids:: Vs instance : " + instanceStr + " availability state: " + F5LoadBalancerConstants.VS_AVAIL_STATE_MAP.get(Integer.valueOf(oidValue)) + " not available in map: " + retMap, 1);
                } else {
                    // The raw code is stored; the severity map later looks it up by its string
                    // form.
                    vsDetails.put("availState", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverVSInventoryOids:: Vs Instance:: " + instanceStr + " :: availability state:: " + F5LoadBalancerConstants.VS_AVAIL_STATE_MAP.get(Integer.valueOf(oidValue)), logLevel);
                }
            }
            target.setSnmpOID(F5LoadBalancerConstants.VS_ENABLE_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_ENABLE_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map vsDetails = retMap.get(instanceStr);
                if (vsDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverVSInventoryOids:: Vs instance : " + instanceStr + " enable state: " + F5LoadBalancerConstants.VS_ENABLE_STATE_MAP.get(Integer.valueOf(oidValue)) + " not available in map: " + retMap, 1);
                } else {
                    vsDetails.put("enableState", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverVSInventoryOids:: Vs Instance:: " + instanceStr + " :: enable state:: " + F5LoadBalancerConstants.VS_ENABLE_STATE_MAP.get(Integer.valueOf(oidValue)), logLevel);
                }
            }
            target.setSnmpOID(F5LoadBalancerConstants.VS_STATUS_REASON);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.VS_STATUS_REASON.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map vsDetails = retMap.get(instanceStr);
                if (vsDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverVSInventoryOids:: Vs instance : " + instanceStr + " status reason: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Stored untrimmed and compared with equals in compareVs.
                    vsDetails.put("statusReason", oidValue);
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverVSInventoryOids:: Vs Instance:: " + instanceStr + " :: status reason:: " + oidValue, logLevel);
                }
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.discoverVSInventoryOids:: Exception while fetching VS data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * Refreshes the pool member objects of one LB from its cached members, keyed by managed object
     * id. A null or empty walk skips the reconcile.
     */
    private void rediscoverPoolMember(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed) {
        try {
            Map<Long, Map<String, Object>> oldPMMap = LoadBalancerUtil.getInstance().getPoolMemberFromCache(managedObject.getName());
            if (oldPMMap == null) {
                oldPMMap = new HashMap();
            }
            Map<String, Map> allPMMap = discoverPollMemberInventoryOids(managedObject, target, true);
            if (allPMMap != null && !allPMMap.isEmpty()) {
                checkAndUpdatePM(managedObject, oldPMMap, allPMMap, isAlarmSuppressed);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.rediscoverVirtualServer:: Exception while fetching VS data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Works like checkAndUpdateVS, but a new pool member is created only when both its pool name
     * and node name resolve to ids. The object name is built from the LB, pool, node address and
     * port. Changed members go through the same suppression rule before events are raised.
     */
    private void checkAndUpdatePM(ManagedObject managedObject, Map<Long, Map<String, Object>> oldPMMap, Map<String, Map> allPMMap, boolean isAlarmSuppressed) {
        try {
            Map<String, Long> instanceMap = LoadBalancerUtil.getInstance().getPoolMemberInstanceFromCache(managedObject.getName());
            Map<String, Long> poolNameVsIdMap = LoadBalancerUtil.getInstance().getPoolNameVsIdFromCache(managedObject.getName());
            Map<String, Long> nodeNameVsIdMap = LoadBalancerUtil.getInstance().getNodeNameVsIdFromCache(managedObject.getName());
            // The node cache, which rediscoverNode refreshed earlier in the same run, supplies the
            // node address used in the member's name.
            Map<Long, Map<String, Object>> allNodeMap = LoadBalancerUtil.getInstance().getNodeFromCache(managedObject.getName());
            OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM:: PoolNameVsId Map:: " + poolNameVsIdMap, 4);
            OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM:: NodeNameVsId Map:: " + nodeNameVsIdMap, 4);
            if (instanceMap == null) {
                instanceMap = new HashMap();
            }
            if (poolNameVsIdMap == null) {
                poolNameVsIdMap = new HashMap();
            }
            if (nodeNameVsIdMap == null) {
                nodeNameVsIdMap = new HashMap();
            }
            if (allNodeMap == null) {
                allNodeMap = new HashMap();
            }
            List<String> alarmSuppressedPMInstanceFromCache = LoadBalancerUtil.getInstance().getAlarmSuppressedPMInstanceFromCache(managedObject.getName());
            if (alarmSuppressedPMInstanceFromCache == null) {
                alarmSuppressedPMInstanceFromCache = new ArrayList();
            }
            List<LBPMObject> newPMList = new ArrayList();
            List<LBPMObject> updatedPM = new ArrayList();
            // Pool members use their own severity map, keyed by avail code as a string.
            Map<String, Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("F5PoolMember");
            String lbMoName = managedObject.getName();
            long probeID = -1L;
            if (NmsUtil.getServerRole() == 2) {
                probeID = Long.parseLong(NmsUtil.getProbeKey());
                if (lbMoName.endsWith("." + probeID)) {
                    lbMoName = lbMoName.substring(0, lbMoName.length() - ("." + probeID).length());
                }
            }
            for (Map.Entry<String, Map> entry : allPMMap.entrySet()) {
                String instance = entry.getKey();
                Map<String, Object> pmDetails = entry.getValue();
                Long moId = instanceMap.get(instance);
                if (moId == null) {
                    String pmName = (String) pmDetails.get("nodeName");
                    OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM:: New Pool Member found:: PM Node Name::  " + pmName + " :: Details:: " + pmDetails, 1);
                    LBPMObject pmObject = new LBPMObject();
                    String poolName = (String) pmDetails.get("poolName");
                    Long poolId = poolNameVsIdMap.get(poolName);
                    // A pool name with no cached id means no object is made. The instance stays
                    // unknown, so the next run tries again.
                    if (poolId != null) {
                        pmObject.setPoolId(poolId.longValue());
                        String nodeName = (String) pmDetails.get("nodeName");
                        Long nodeId = nodeNameVsIdMap.get(nodeName);
                        if (nodeId != null) {
                            // The node address is read from the cached node map under
                            // nodeIpAddress.
                            Map nodeDetails = (Map) allNodeMap.get(nodeId);
                            String nodeIp = (String) nodeDetails.get("nodeIpAddress");
                            pmObject.setNodeId(nodeId.longValue());
                            // Names are cut to their first 25 characters. For example, a
                            // 30-character pool name keeps its first 25.
                            if (poolName.length() > 25) {
                                poolName = poolName.substring(0, 25);
                            }
                            // The shortened LB name is kept for the rest of the loop. A second cut
                            // has no effect because it is already at most 25 characters.
                            if (lbMoName.length() > 25) {
                                lbMoName = lbMoName.substring(0, 25);
                            }
                            String moName;
                            if (NmsUtil.getServerRole() == 2) {
                                moName = lbMoName + "_PM_" + poolName + "_" + nodeIp + ":" + pmDetails.get("port") + "." + probeID;
                            } else {
                                moName = lbMoName + "_PM_" + poolName + "_" + nodeIp + ":" + pmDetails.get("port");
                            }
                            pmObject.setName(moName);
                            if (poolName.length() > 200) {
                                poolName = poolName.substring(0, 200);
                            }
                            pmObject.setDisplayName(poolName + "_" + nodeIp + ":" + pmDetails.get("port"));
                            fillPMObjectValues(pmObject, pmDetails, severityMap, managedObject);
                            newPMList.add(pmObject);
                        } else {
                            // With no node id, the member is skipped and retried on a later run.
                            OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM:: Node name not available in node Map.. PM instance:: " + instance + " ::Node Name::" + nodeName, 1);
                            OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM:: Node name not available in node Map.. Pool Member Map::" + pmDetails + " :: Node Name VS Id Map:: " + nodeNameVsIdMap + " ::: All Node Map:: " + allNodeMap, 1);
                        }
                    } else {
                        OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM:: Pool Name not available in Pool Map:: PM instance:: " + instance + ":: Pool Name" + poolName, 1);
                        OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM:: Pool Name not available in Pool Map.. Pool Member Map::" + pmDetails + " :: Pool NameVsPoolId Map:: " + poolNameVsIdMap, 1);
                    }
                } else {
                    // Removing each matched member leaves only absent ones for
                    // checkNotRespondingStateForPM.
                    Map<String, Object> oldPM = oldPMMap.remove(moId);
                    String moName = (String) oldPM.get("name");
                    OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM:: collected Pool Member details:: " + pmDetails, 4);
                    String displayName = (String) oldPM.get("displayName");
                    boolean updated = comparePoolMember(pmDetails, oldPM);
                    if (updated) {
                        OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM:: values changed for mo :" + moName + " :: displayname::: " + displayName, 4);
                        // The live topology object, found by its stored name, is the one that gets
                        // changed.
                        LBPMObject pmObject = (LBPMObject) topoAPI.getByName(moName);
                        int enableState = ((Integer) pmDetails.get("enableState")).intValue();
                        int availState = ((Integer) pmDetails.get("availState")).intValue();
                        int availStatus = severityMap.get(availState + "").intValue();
                        // Only PM_ENABLE_STATE_ENABLED gives the clear level; any other enable
                        // state is critical.
                        int enableStatus = enableState == F5LoadBalancerConstants.PM_ENABLE_STATE_ENABLED ? this.clearSeverity : this.criticalSeverity;
                        boolean updateState = false;
                        // The same precedence applies as for virtual servers: (device not
                        // suppressed and instance not suppressed) or the new status is clear.
                        if (!pmDetails.get("enableState").equals(oldPM.get("enableState")) && (
                                !isAlarmSuppressed && !alarmSuppressedPMInstanceFromCache.contains(instance) || enableStatus == this.clearSeverity)) {
                            updateState = true;
                            pmObject.setEnableState(enableState);
                            String oldStateStr = NmsUtil.GetString(F5LoadBalancerConstants.PM_ENABLE_STATE_MAP.get((Integer) oldPM.get("enableState")));
                            String newStateStr = NmsUtil.GetString(F5LoadBalancerConstants.PM_ENABLE_STATE_MAP.get(Integer.valueOf(enableState)));
                            Properties evtPrp = new Properties();
                            evtPrp.put("EVENTTYPE", "F5_PM_ENABLE_STATE");
                            evtPrp.put("displayName", managedObject.getDisplayName());
                            String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.lb.pm.enable.status.changed"), new Object[]{pmObject.getDisplayName(), oldStateStr, newStateStr});
                            evtPrp.put("ALARMCODE", "F5_PM_ENABLE_STATE_" + pmObject.getMoID());
                            // The event severity is recomputed from the new state the same way as
                            // enableStatus above.
                            int status = pmDetails.get("enableState").equals(F5LoadBalancerConstants.PM_ENABLE_STATE_ENABLED) ? this.clearSeverity : this.criticalSeverity;
                            // Raised against the LB device, with the pool member's managed object
                            // id in the entity string and alarm code.
                            OpManagerServerUtil.generateEvent(managedObject.getName(), status, "F5_PM_ENABLE_" + pmObject.getMoID(), ((OpManagerObject) managedObject).getCategory(), alarmMsg, evtPrp);
                            OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM::Pool Member (" + pmObject.getDisplayName() + ") enable state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                        }
                        if (!pmDetails.get("availState").equals(oldPM.get("availState")) && (
                                !isAlarmSuppressed && !alarmSuppressedPMInstanceFromCache.contains(instance) || availStatus == this.clearSeverity)) {
                            updateState = true;
                            pmObject.setAvailState(availState);
                            String oldStateStr = NmsUtil.GetString(F5LoadBalancerConstants.PM_AVAIL_STATE_MAP.get((Integer) oldPM.get("availState")));
                            String newStateStr = NmsUtil.GetString(F5LoadBalancerConstants.PM_AVAIL_STATE_MAP.get(Integer.valueOf(availState)));
                            Properties evtPrp = new Properties();
                            evtPrp.put("EVENTTYPE", "F5_PM_AVAIL_STATE");
                            evtPrp.put("displayName", managedObject.getDisplayName());
                            String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.lb.pm.avail.status.changed"), new Object[]{pmObject.getDisplayName(), oldStateStr, newStateStr});
                            evtPrp.put("ALARMCODE", "F5_PM_AVAIL_STATE_" + pmObject.getMoID());
                            // The availability event severity comes from the pool member severity
                            // map.
                            OpManagerServerUtil.generateEvent(managedObject.getName(), severityMap.get(availState + "").intValue(), "F5_PM_AVAIL_" + pmObject.getMoID(), ((OpManagerObject) managedObject).getCategory(), alarmMsg, evtPrp);
                            OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM::Pool Member (" + pmObject.getDisplayName() + ") availability state has been changed from " + oldStateStr + " to " + newStateStr, 1);
                        }
                        // The weight is refreshed even when a state change was suppressed.
                        updatePMObject(pmObject, pmDetails, severityMap, updateState);
                        updatedPM.add(pmObject);
                    }
                    OpManagerLogger.LBOUT.log("F5TopoUtil.checkAndUpdatePM:: old pool Member values:: " + oldPM, 4);
                }
            }
            // Flagged members join updatedPM, so they are written in the same batch as the changed
            // ones.
            checkNotRespondingStateForPM(oldPMMap, updatedPM);
            if (!newPMList.isEmpty()) {
                addPoolMemberMO(managedObject.getName(), newPMList);
            }
            if (!updatedPM.isEmpty()) {
                updatePoolMemberMO(managedObject.getName(), updatedPM);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.checkAndUpdatePM:: Exception while checking Pool member data with old pool member:: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Builds a map from instance suffix to pool member details (instance, poolName, nodeName,
     * port, weight, availState, enableState, statusReason) from seven column walks. The pool walk
     * is the one that creates entries. It returns null only when that walk returns null.
     */
    public synchronized Map<String, Map> discoverPollMemberInventoryOids(ManagedObject managedObject, SnmpTarget target, boolean isRediscovery) {
        Map<String, Map> retMap = new HashMap();
        try {
            int logLevel = 1;
            if (isRediscovery) {
                logLevel = 4;
            }
            target.setSnmpOID(F5LoadBalancerConstants.PM_POOL);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            if (varbinds == null) {
                OpManagerLogger.LBERR.log("F5TopoUtil.discoverPollMemberInventoryOids:: There is no Pool Member in Load balancer:: LB name: " + managedObject.getName(), 1);
                return null;
            }
            int varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.PM_POOL.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map<String, Object> pmDetails = new HashMap();
                pmDetails.put("instance", instanceStr);
                // The pool name is kept as text. checkAndUpdatePM resolves it to an id through the
                // pool cache.
                pmDetails.put("poolName", oidValue);
                retMap.put(instanceStr, pmDetails);
                OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member Instance::" + instanceStr + " :: Pool Name:: " + oidValue, logLevel);
            }
            target.setSnmpOID(F5LoadBalancerConstants.PM_NODE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.PM_NODE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map pmDetails = retMap.get(instanceStr);
                if (pmDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member instance: " + instanceStr + " Node Name: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Resolved to a node id through the node name cache when a new member is
                    // built.
                    pmDetails.put("nodeName", oidValue);
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member Instance::" + instanceStr + " :: Node Name:: " + oidValue, logLevel);
                }
            }
            target.setSnmpOID(F5LoadBalancerConstants.PM_PORT);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.PM_PORT.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map pmDetails = retMap.get(instanceStr);
                if (pmDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member instance: " + instanceStr + " port: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Stored as Integer and used in the member's name and its port field.
                    pmDetails.put("port", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member Instance::" + instanceStr + " :: port:: " + oidValue, logLevel);
                }
            }
            target.setSnmpOID(F5LoadBalancerConstants.PM_WEIGHT);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.PM_WEIGHT.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map pmDetails = retMap.get(instanceStr);
                if (pmDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member instance: " + instanceStr + " weight: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Weight is the only non-state field compared for existing members.
                    pmDetails.put("weight", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member Instance::" + instanceStr + " :: weight:: " + oidValue, logLevel);
                }
            }
            target.setSnmpOID(F5LoadBalancerConstants.PM_AVAIL_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.PM_AVAIL_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map pmDetails = retMap.get(instanceStr);
                if (pmDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member instance: " + instanceStr + " avail state: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // The raw avail code is stored; the state map only feeds the log.
                    pmDetails.put("availState", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member Instance::" + instanceStr + " :: avail state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.PM_AVAIL_STATE_MAP.get(Integer.valueOf(oidValue)), logLevel);
                }
            }
            //For enable state
            target.setSnmpOID(F5LoadBalancerConstants.PM_ENABLE_STATE);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.PM_ENABLE_STATE.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map pmDetails = retMap.get(instanceStr);
                if (pmDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member instance: " + instanceStr + " enable state: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    pmDetails.put("enableState", Integer.valueOf(oidValue));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member Instance::" + instanceStr + " :: enable state:: " + oidValue + " ::stateStr: " + F5LoadBalancerConstants.PM_ENABLE_STATE_MAP.get(Integer.valueOf(oidValue)), logLevel);
                }
            }
            //For status Reason
            target.setSnmpOID(F5LoadBalancerConstants.PM_STATUS_REASON);
            varbinds = target.snmpGetAllVariableBindings();
            varLength = varbinds.length;
            for (int i = 0; i < varLength; i++) {
                String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(F5LoadBalancerConstants.PM_STATUS_REASON.toString(), "");
                String oidValue = varbinds[i][0].getVariable().toString();
                Map pmDetails = retMap.get(instanceStr);
                if (pmDetails == null) {
                    OpManagerLogger.LBERR.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member instance: " + instanceStr + " Status Reason: " + oidValue + " not available in map: " + retMap, 1);
                } else {
                    // Stored untrimmed; comparePoolMember compares it with equals.
                    pmDetails.put("statusReason", oidValue);
                    OpManagerLogger.LBOUT.log("F5TopoUtil.discoverPollMemberInventoryOids:: pool member Instance::" + instanceStr + " :: Status Reason:: " + oidValue, logLevel);
                }
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.discoverPollMemberInventoryOids:: Exception while fetching Pool Member data for :: " + managedObject.getName() + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
        return retMap;
    }

    /**
     * Compares state, weight and status reason, and returns true on the first difference. Pool,
     * node and port are not compared, so a change to them alone never updates an existing member.
     */
    private boolean comparePoolMember(Map<String, Object> pmDetails, Map<String, Object> oldPM) {
        if (!pmDetails.get("availState").equals(oldPM.get("availState"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePoolMember:: availState not equal..new availState::  " + pmDetails.get("availState") + " ::old availState " + oldPM.get("availState"), 1);
            return true;
        }
        if (!pmDetails.get("enableState").equals(oldPM.get("enableState"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePoolMember:: enableState not equal..new enableState::  " + pmDetails.get("enableState") + " ::old enableState " + oldPM.get("enableState"), 1);
            return true;
        }
        if (!pmDetails.get("weight").equals(oldPM.get("weight"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePoolMember:: pool member weight not equal..new weight::  " + pmDetails.get("weight") + " ::old weight " + oldPM.get("weight"), 1);
            return true;
        }
        if (!pmDetails.get("statusReason").equals(oldPM.get("statusReason"))) {
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePoolMember:: Pool Member statusReason not equal..new statusReason::  " + pmDetails.get("statusReason") + " ::old statusReason " + oldPM.get("statusReason"), 1);
            return true;
        }
        if (!((Boolean) oldPM.get("responseState")).booleanValue()) {
            // A member coming back after a miss counts as changed. Its not-responding entries are
            // removed through KempTopoUtil first.
            KempTopoUtil.getInstance().removeNotReponseStateEntries((Long)oldPM.get("pmMoId"));
            OpManagerLogger.LBOUT.log("F5TopoUtil.comparePoolMember:: old Pool Member responseState is false. now we got response for::pool name: " + pmDetails.get("poolName") + " :: node name:: " + pmDetails.get("nodeName") + " ::port: " + pmDetails.get("port"), 1);
            return true;
        }
        return false;
    }

    /**
     * Handles members that are cached but absent from the walk. The first miss stores the current
     * time as downTime and sets NoOfPollMiss to 1. Each later miss increments NoOfPollMiss.
     */
    public void checkNotRespondingStateForPM(Map<Long, Map<String, Object>> oldPMMap, List<LBPMObject> updatedPM) throws Exception {
        for (Map.Entry<Long, Map<String, Object>> entry : oldPMMap.entrySet()) {
            long moId = entry.getKey().longValue();
            Map<String, Object> oldPM = (Map) entry.getValue();
            String moName = (String) oldPM.get("name");
            boolean previousResponseState = ((Boolean) oldPM.get("responseState")).booleanValue();
            OpManagerLogger.LBOUT.log("F5TopoUtil.checkNotRespondingStateForPM:: Didn't get response for pm instance:" + oldPM.get("pmInstance") + " :: poolName::: " + oldPM.get("poolName") + " :: nodeName: " + oldPM.get("nodeName") + " :: port: " + oldPM.get("pmPort"), 1);
            if(previousResponseState) {
                Map<String, String> propUpdateMap = new HashMap<String, String>();
                propUpdateMap.put("downTime", System.currentTimeMillis()+"");
                propUpdateMap.put("NoOfPollMiss", "1");
                // Only the first miss writes these parameters, because previousResponseState is
                // false on every later miss.
                APIUtil.getInstance().updateDeviceAdditionalParams(moId, propUpdateMap);
                LBPMObject pmObject = (LBPMObject) topoAPI.getByName(moName);
                pmObject.setResponseState(false);
                updatedPM.add(pmObject);
            }
            else
            {
                DataObject dataObject = APIUtil.getInstance().getDeviceAdditionalParamsDo(moId, "NoOfPollMiss");
                if(!dataObject.isEmpty()){
                    Row row = dataObject.getRow("DeviceAdditionalParams");
                    int misPoll = Integer.parseInt(row.getString("PROPVALUE"));
                    // The stored count is parsed, raised by one and written back. For example, "4"
                    // becomes "5".
                    row.set("PROPVALUE", ++misPoll+"");
                    dataObject.updateRow(row);
                    DataAccess.update(dataObject);
                }
            }
        }
    }

    /**
     * Fills a new pool member object. The caller has already set name, display name, pool id and
     * node id. Port, weight and both states are unboxed, so each must be present in the map.
     */
    public void fillPMObjectValues(LBPMObject pmObject, Map<String, Object> pmDetails, Map<String, Integer> severityMap, ManagedObject lbMo) {
        // The managed object id comes from MODBUtil before the object is added to the topology,
        // and is also stored as the pool member MO id.
        long moId = MODBUtil.getInstance().addMODetails((ManagedObject) pmObject);
        pmObject.setMoID(moId);
        pmObject.setParentKey(lbMo.getName());
        pmObject.setTester("usertest");
        pmObject.setType("F5 LB Pool Member");
        pmObject.setPmMoId(moId);
        pmObject.setPmInstance((String) pmDetails.get("instance"));
        pmObject.setPmPort(((Integer) pmDetails.get("port")).intValue());
        pmObject.setWeight(((Integer) pmDetails.get("weight")).intValue());
        int enableState = ((Integer) pmDetails.get("enableState")).intValue();
        int availState = ((Integer) pmDetails.get("availState")).intValue();
        pmObject.setEnableState(enableState);
        pmObject.setAvailState(availState);
        // Enable state 1 derives status from the pool member severity map and state from the
        // shared status-to-state mapping. Any other enable state gets the fixed status 1 and state
        // 2.
        if (enableState == 1) {
            int moStatus = severityMap.get(availState + "").intValue();
            pmObject.setStatus(moStatus);
            pmObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(Integer.valueOf(moStatus)).intValue());
        } else {
            pmObject.setStatus(1);
            pmObject.setState(2);
        }
        pmObject.setStatusReason((String) pmDetails.get("statusReason"));
        pmObject.setEnabled(F5LoadBalancerConstants.PM_ENABLED);
        pmObject.setResponseState(true);
    }

    /**
     * Weight and response state are always refreshed. Status follows the object's own states,
     * which checkAndUpdatePM changes only when a change was applied.
     */
    private void updatePMObject(LBPMObject pmObject, Map<String, Object> pmDetails, Map<String, Integer> severityMap, boolean updateState) {
        pmObject.setWeight(((Integer) pmDetails.get("weight")).intValue());
        if(updateState) {
            int enableState = pmObject.getEnableState();
            int availState = pmObject.getAvailState();
            if (enableState == 1) {
                int moStatus = severityMap.get(availState + "").intValue();
                pmObject.setStatus(moStatus);
                pmObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(Integer.valueOf(moStatus)).intValue());
            } else {
                pmObject.setStatus(1);
                pmObject.setState(2);
            }
            pmObject.setStatusReason((String) pmDetails.get("statusReason"));
        }
        pmObject.setResponseState(true);
    }

    /**
     * Adds each new pool member to the topology and cache. When the server role is 2, it sends the
     * list on as one DataObject, then audits the batch. An exception stops the rest.
     */
    public synchronized void addPoolMemberMO(String lbMoName, List<LBPMObject> pmList) {
        try {
            for (LBPMObject lbpmObject : pmList) {
                OpManagerLogger.LBOUT.log("F5TopoUtil.addPoolMemberMO:: Pool Member object props:: " + lbpmObject.getProperties(), 1);
                this.topoAPI.addObject(lbpmObject);
                LoadBalancerUtil.getInstance().setPMObjToCache(lbMoName, lbpmObject);
            }
            if (NmsUtil.getServerRole() == 2) {
                ITOMEEDataTransfer.getInstance().sendData(DataObjectUtil.getDataObject(pmList), 566, 1, null, null, null);
            }
            KempTopoUtil.getInstance().addAuditForAddObject(lbMoName, pmList);
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.addPoolMemberMO:: Exception while adding Pool Member MO details :: " + pmList + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }


    /**
     * Writes changed and flagged members back to the topology and cache. It does not send or
     * audit.
     */
    public synchronized void updatePoolMemberMO(String lbMoName, List<LBPMObject> pmList) {
        try {
            for (LBPMObject lbpmObject : pmList) {
                OpManagerLogger.LBOUT.log("F5TopoUtil.updatePoolMemberMO:: Pool Member object props:: " + lbpmObject.getProperties(), 4);
                this.topoAPI.updateObject((ManagedObject) lbpmObject);
                LoadBalancerUtil.getInstance().setPMObjToCache(lbMoName, lbpmObject);
            }
        } catch (Exception e) {
            OpManagerLogger.LBERR.log("F5TopoUtil.updatePoolMemberMO:: Exception while update Pool Member MO details :: " + pmList + ":: Error message:: " + e.getMessage(), 1);
            e.printStackTrace();
        }
    }

    /**
     * Associates the LB monitors from ALL_MONITOR_LIST that are not yet on this LB. The device
     * type is first linked to those graphs, and dial graphs are added, only on first discovery and
     * only when none of the graphs is linked to the device type yet. Errors are only printed.
     */
    public void addLBMonitorsToDeviceAndDT(ManagedObject lbMo, boolean isRediscovery) {
        try {
            String deviceType = lbMo.getType();
            Map<String, Long> notAssociatedMonitors = LoadBalancerUtil.getInstance().getNotAssociatedMonitors(lbMo.getName(), F5LoadBalancerConstants.ALL_MONITOR_LIST);
            // An empty result means every listed monitor is already associated, and nothing is
            // done.
            if (!notAssociatedMonitors.isEmpty()) {
                if (!isRediscovery) {
                    Long devTypeID = DevicePackageHandler.getInstance().getDeviceTypeId(deviceType);
                    // Counts the existing device-type links to these graph ids. Even one existing
                    // link skips the whole device-type setup.
                    int graphSize = checkDevicePackageGraphIds(devTypeID,
                            new ArrayList(notAssociatedMonitors.values()));
                    OpManagerLogger.LBOUT.log("F5TopoUtil.addLBMonitorsToDeviceAndDT:: Not associated Monitors in DT count:: " + graphSize, 1);
                    if (graphSize <= 0) {
                        Long vendorId = ((OpManagerObject) lbMo).getVendorID();
                        String category = ((OpManagerObject) lbMo).getCategory();
                        OpManagerLogger.LBOUT.log("F5TopoUtil.addLBMonitorsToDeviceAndDT:: deviceType:: " + deviceType + " :: deviceTypeId:: " + devTypeID + " ::vendorId:: " + vendorId + " ::category:: " + category, 1);
                        DataObject devTypeDO = new WritableDataObject();
                        // The graph ids are joined with commas, for example [4, 9] gives "4,9".
                        // The list is never empty here because of the emptiness check above.
                        String graphIDs = getNameWithComma(new ArrayList(notAssociatedMonitors.values()));
                        OpManagerLogger.LBOUT.log("F5TopoUtil.addLBMonitorsToDeviceAndDT:: NotAssociatedGraphMap:: " + notAssociatedMonitors, 1);
                        OpManagerLogger.LBOUT.log("F5TopoUtil.addLBMonitorsToDeviceAndDT:: graphIdsWithCommaSeparated:: " + graphIDs, 1);
                        APIDBUtil.getInstance().addDeviceTypeToGraphs(null, graphIDs, category, devTypeDO, devTypeID, vendorId);
                        // The device type to graph rows built by addDeviceTypeToGraphs are stored
                        // in this single add.
                        DataAccess.add(devTypeDO);
                        // The dial monitors are looked up by name. Those that resolve to ids are
                        // added as snapshot dials of the device type.
                        Map<String, Long> dialGraph = GraphInfoDBUtil.getInstance().getGraphIds(F5LoadBalancerConstants.DIAL_MONITOR_LIST.toArray(new String[0]));
                        OpManagerLogger.LBOUT.log("F5TopoUtil.addLBMonitorsToDeviceAndDT:: DialGraphIds:: " + dialGraph, 1);
                        if (!dialGraph.isEmpty()) {
                            DeviceSnapShotDialsHandler.getInstance().addAll(devTypeID, dialGraph.values().toArray(new Long[0]));
                        }
                        // The template of the device type is pushed to central after the device
                        // type graph changes.
                        MonitorHandler.getInstance().pushCustomTemplateToCentral(devTypeID);
                    }
                }
                // Runs on both first discovery and rediscovery, and associates every still-missing
                // monitor with this one LB.
                MonitorHandler.getInstance().associateMonitors(notAssociatedMonitors.values().toArray(new Long[0]), new String[]{lbMo.getName()}, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the ids with commas by appending "," after each id and then dropping the last
     * character.
     */
    private String getNameWithComma(List<Long> graphIds) {
        String graph = "";
        for (Long graphId : graphIds) {
            graph = graph + graphId + ",";
        }
        // For an empty list this substring would get an end of -1 and throw, so callers must pass
        // at least one id.
        graph = graph.substring(0, graph.length() - 1);
        return graph;
    }

    /**
     * Returns how many DevicePackageToGraph rows match the device type and the passed graph ids.
     */
    private int checkDevicePackageGraphIds(Long deviceTypeID, ArrayList<Long> graphIDs) {
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("DevicePackageToGraph"));
            sq.addSelectColumn(new Column("DevicePackageToGraph", "*"));
            sq.setCriteria(new Criteria(new Column("DevicePackageToGraph", "DEVICETYPEID"), deviceTypeID, 0).and(new Criteria(new Column("DevicePackageToGraph", "GRAPHID"), graphIDs.toArray(), 8)));
            DataObject selDo = DataAccess.get(sq);
            OpManagerLogger.LBOUT.log("F5TopoUtil.checkDevicePackageGraphIds:: SelectDO:: " + selDo, 4);
            return selDo.size("DevicePackageToGraph");
        } catch (Exception e) {
            e.printStackTrace();
            // A failed query reports 0, so the caller goes on to link the device type to the
            // graphs as if none were linked.
            return 0;
        }

    }
}
