/*
 * Gathers relationships between monitored elements from several sources and returns them as lists
 * of ITOMRelationship grouped by module: layer-2 links, switch-port data, uplink dependencies,
 * virtualization hierarchies and an APM REST API. Each source item becomes a pair of ITOMElement
 * objects. An element is identified by a formatted MAC address, a virtualization unique ID or an
 * APM name, and extra device details are stored as JSON in its sub type. One shared instance
 * relies on the RDBService passed to setService, which also supplies the loggers, so setService
 * must run before any other call. collectRelationships fills two instance maps as side effects,
 * and later steps read them: APM resource IDs to MOIDs, used when APM monitors are enriched, and
 * virtualization unique IDs, used by getUniqueIndentifier. The remaining methods convert unmapped
 * element IDs to CI IDs, report which integrations are enabled, write audit entries and work out
 * the current user's module access.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.appmanager.AppManagerRequestUtil;
import com.adventnet.me.appmanager.CommonUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.UserCacheUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIJoinModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIServiceMapDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.RDBSchedulerInterface;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.TPIHandlerInterface;
import com.adventnet.me.opmanager.service.tpiservice.handler.TPINotifier;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceMap;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPDao;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIServiceFactory;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.spmrdb.SPMRDBDetailUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.layer2.Layer2Util;
import com.calvodex.opmanager.virtual.util.VirtualizationUtil;
import com.calvodex.opmanager.virtual.vcache.HyperVDeviceCache;
import com.calvodex.opmanager.virtual.vcache.VMwareDeviceCache;
import com.calvodex.opmanager.virtual.vcache.VirtualDeviceCacheHandler;
import com.calvodex.opmanager.virtual.vcache.XenDeviceCache;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the relationship-collection handler, the scheduler callback and the notifier. State is
 * split between static fields (the instance and the service) and per-instance maps that each
 * collection run refreshes.
 */
public class RDBHandler implements TPIHandlerInterface, RDBSchedulerInterface, TPINotifier {

    /**
     * Lazily created single instance, returned by getInstance.
     */
    private static RDBHandler handle = null;
    /**
     * Static, so every caller shares the service from the most recent setService call. It stays
     * null until then.
     */
    static RDBService service = null;
    /**
     * Assigned only in setService. Any method that logs before that call throws
     * NullPointerException.
     */
    private static Logger rdbLogout;
    private static Logger rdbLogerr;
    /**
     * Maps MOID to the unique ID string used for vCenter, HyperV host and Nutanix entities.
     * loadAllOPMVirtualData replaces the whole map on every run.
     */
    private HashMap<Long, String> vmUniqueIdentifiers = new HashMap<>();
    /**
     * Maps APM resource ID to MOID. collectRelationships reloads it at the start of each run, and
     * fetchAdditionalDetailsforAPMMonitors reads it to add a "moid" field.
     */
    private Map<Long, Long> apmUniqueIDvsopmMOID = new HashMap<>();

    /**
     * The first null check skips the lock once the instance exists. The second check inside the
     * lock means that two threads which both saw null end up creating one instance.
     */
    public static RDBHandler getInstance() {
        if (handle == null) {
            synchronized (RDBHandler.class) {
                handle = (handle != null) ? handle : new RDBHandler();
            }
        }
        return handle;
    }

    @Override
    public void setService(TPIService tpiService) {
        // The cast throws ClassCastException unless the service passed in is an RDBService.
        service = (RDBService) tpiService;
        // The loggers come from the service, which is why setService must be called before any
        // collection method.
        rdbLogout = service.getTpilogout();
        rdbLogerr = service.getTpilogout();
    }

    @Override
    public TPIService getService() {
        return service;
    }

    /**
     * Calls each source in a fixed order and stores its list under the matching module key. The
     * order matters because of the two shared maps. If a step throws, the steps after it are
     * skipped and the partly filled map is returned.
     */
    @Override
    public HashMap<RDBConstants.ITOMModule, List<ITOMRelationship>> collectRelationships() {
        rdbLogout.log(Level.INFO, "*** Collecting relationships in RDBhandler ***");
        HashMap<RDBConstants.ITOMModule, List<ITOMRelationship>> relationshipBulkData = new HashMap<>();
        HashMap<String, List<ITOMRelationship>> opmVirtualData = new HashMap<>();
        try {
            // Loaded first because getRelationshipsFromAPM, which runs later, reaches
            // fetchAdditionalDetailsforAPMMonitors, and that method looks up MOIDs in this map.
            this.apmUniqueIDvsopmMOID = RDBDao.getInstance().getAPMUniqueIDvsMOID(service);
            relationshipBulkData.put(RDBConstants.ITOMModule.ITOM_OPM_LAYER2, getLayer2MapRelationships());
            // Must run before getAllOPMUplinkData. This call refreshes vmUniqueIdentifiers, and
            // the uplink path reads that map through createElement and getUniqueIndentifier.
            opmVirtualData = loadAllOPMVirtualData();
            relationshipBulkData.put(RDBConstants.ITOMModule.ITOM_OPU_SPM, getAllOPUSwitchPortData());
            relationshipBulkData.put(RDBConstants.ITOMModule.ITOM_OPM_UPLINK, getAllOPMUplinkData());
            // The string keys match the values returned by getModuleType. A missing key is
            // replaced with an empty list, so each virtualization module is present in the result
            // even when nothing was found for it.
            relationshipBulkData.put(RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_VMWARE, opmVirtualData.get("ITOM_OPM_VIRTUALIZATION_VMWARE") != null ? opmVirtualData.get("ITOM_OPM_VIRTUALIZATION_VMWARE") : new ArrayList<>());
            relationshipBulkData.put(RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_HYPERV, opmVirtualData.get("ITOM_OPM_VIRTUALIZATION_HYPERV") != null ? opmVirtualData.get("ITOM_OPM_VIRTUALIZATION_HYPERV") : new ArrayList<>());
            relationshipBulkData.put(RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_NUTANIX, opmVirtualData.get("ITOM_OPM_VIRTUALIZATION_NUTANIX") != null ? opmVirtualData.get("ITOM_OPM_VIRTUALIZATION_NUTANIX") : new ArrayList<>());
            relationshipBulkData.put(RDBConstants.ITOMModule.ITOM_OPM_VIRTUALIZATION_XEN, opmVirtualData.get("ITOM_OPM_VIRTUALIZATION_XEN") != null ? opmVirtualData.get("ITOM_OPM_VIRTUALIZATION_XEN") : new ArrayList<>());
            // When APM is installed, its module lists are whatever the API returned. Otherwise
            // each ITOMAPMModule name gets an empty list. That requires every ITOMAPMModule name
            // to be an ITOMModule name too, because valueOf throws for an unknown name.
            if (CommonUtil.isAppManagerInstalled()) {
                Map<RDBConstants.ITOMModule, List<ITOMRelationship>> apmRelationships = getRelationshipsFromAPM() ;
                if (apmRelationships != null) {
                    // putAll replaces any list already stored under the same module key by the
                    // earlier steps.
                    relationshipBulkData.putAll(apmRelationships);
                }
            } else {
                rdbLogout.log(Level.INFO, "APM is not installed in the server");
                for (RDBConstants.ITOMAPMModule module : RDBConstants.ITOMAPMModule.values()) {
                    relationshipBulkData.put(RDBConstants.ITOMModule.valueOf(module.name()), new ArrayList<>());
                }
            }
        } catch (Exception e) {
            // This catch also covers a failed valueOf or a cast error in any step. The map
            // returned keeps only the modules stored before the failure.
            rdbLogout.log(Level.INFO, "Exception occurred while collecting relationships :: ", e);//NO I18N
            e.printStackTrace();
        }
        return relationshipBulkData;
    }

    /**
     * Reads a map from VirtualizationUtil.getVirtualizationCMDB. Under "parentdetails" it maps a
     * parent name to its properties (moID, vType, deviceName). Under "relationshipdetails" it maps
     * a parent name to a list of child property maps. The result is keyed by the module string
     * from getModuleType.
     */
    public HashMap<String, List<ITOMRelationship>> loadAllOPMVirtualData() throws IOException {
        rdbLogout.log(Level.INFO, "Loading OPM virtualization relationship data :: ");//NO I18N
        // Refreshed here so that getUniqueIndentifier, called below and later by the uplink path,
        // sees current vCenter, HyperV host and Nutanix IDs.
        vmUniqueIdentifiers = loadVMUniqueIdentifiers(service);
        HashMap<String, List<ITOMRelationship>> toRet = new HashMap<>();
        Map virtualData = VirtualizationUtil.getVirtualizationCMDB();
        // An empty map returns the empty result, and vmUniqueIdentifiers has already been
        // refreshed by then.
        if (virtualData.isEmpty()) {
            return toRet;
        }
        Map parentDetails = new HashMap();
        Map relationShipDetails = new HashMap();
        if (virtualData != null && virtualData.get("parentdetails") != null) {
            parentDetails = (Map) virtualData.get("parentdetails");
        }
        if (virtualData != null && virtualData.get("relationshipdetails") != null) {
            relationShipDetails = (Map) virtualData.get("relationshipdetails");
        }
        // Each parent produces one batch of relationships, which is then merged into its module's
        // list.
        for (Object parent : relationShipDetails.keySet()) {
            List<ITOMRelationship> relationshipList = new ArrayList<>();
            String source = (String) parent;
            // A new map is created for each parent. A child's "hostName" can therefore only be
            // resolved against host entries already seen under this parent: the parent itself, or
            // children that come earlier in the list.
            Map hostDetails = new HashMap<>();
            Map parentProps = (Map) parentDetails.get(source);
            // The stored moID must be a boxed Long for this cast. A missing moID gives 0.
            long parentMoid = (parentProps.get("moID") != null) ? (long) parentProps.get("moID") : 0l;//NO I18N
            String virtualType = (parentProps.get("vType") != null) ? parentProps.get("vType").toString() : "";//NO I18N
            // Can return null when vType has a prefix that getUniqueIndentifier does not handle,
            // or when the looked-up map has no entry for this MOID.
            String parentUniqueID = getUniqueIndentifier(virtualType, parentMoid);
            // Returns null when no known prefix matches. The batch is then stored under a null
            // key, which HashMap allows.
            String moduleType = getModuleType(virtualType);
            // Host entries are keyed by deviceName so that children of this parent can find the
            // properties of the host they name.
            if (virtualType.equals("VMware-Host") || virtualType.equals("Nutanix-Host") || virtualType.equals("Xen-Host") || virtualType.equals("HyperV-Host")) {
                hostDetails.put(parentProps.get("deviceName"), parentProps);
            }
            // The category comes from vType with its hyphens removed, so "VMware-Host" becomes
            // "VMwareHost". The result must be an ElementCategory name, otherwise valueOf throws
            // and the whole collection step stops.
            ITOMElement parentElement = new ITOMElement(parentUniqueID, RDBConstants.ITOMElementType.DEVICE, "", String.valueOf(parentMoid), RDBConstants.ElementCategory.valueOf(virtualType.replace("-", "")), RDBConstants.ITOMApplication.OPM);//NO I18N
            parentElement.setTableName("Managedobject");
            // Each entry in the list is a property map with the same moID and vType keys as the
            // parent.
            ArrayList childList = (ArrayList) relationShipDetails.get(source);
            for (int i = 0; i < childList.size(); i++) {
                Map childProps = (Map) childList.get(i);
                long childmoid = childProps.get("moID") != null ? (long) childProps.get("moID") : 0l;//NO I18N
                String childVirtualType = (childProps.get("vType") != null) ? childProps.get("vType").toString() : "";//NO I18N
                String childUniqueID = getUniqueIndentifier(childVirtualType, childmoid);
                ITOMElement childElement = new ITOMElement(childUniqueID, RDBConstants.ITOMElementType.DEVICE, "", String.valueOf(childmoid), RDBConstants.ElementCategory.valueOf(childVirtualType.replace("-", "")), RDBConstants.ITOMApplication.OPM);//NO I18N
                childElement.setTableName("Managedobject");
                // A child that is itself a host is recorded so that later siblings naming it in
                // "hostName" can be linked to it.
                if (childVirtualType.equals("VMware-Host") || childVirtualType.equals("Nutanix-Host") || childVirtualType.equals("Xen-Host") || childVirtualType.equals("HyperV-Host")) {
                    hostDetails.put(childProps.get("deviceName"), childProps);
                }
                // When "hostName" is present, the relationship links the named host to the child
                // as Virtualizes and skips the parent. Otherwise the parent Manages the child. For
                // example, a vCenter parent with a VM child whose hostName is H gives "H
                // Virtualizes VM".
                if (childProps.containsKey("hostName")) {//NO I18N
                    String hostSource = (String) childProps.get("hostName");//NO I18N
                    // The named host must already be in hostDetails for this lookup to return its
                    // properties.
                    Map hostProps = (Map) hostDetails.get(hostSource);
                    long hostParentMoid = (hostProps.get("moID") != null) ? (long) hostProps.get("moID") : 0l;//NO I18N
                    String hostParentVirtualType = (hostProps.get("vType") != null) ? hostProps.get("vType").toString() : "";//NO I18N
                    String hostSourceUniqueID = getUniqueIndentifier(hostParentVirtualType, hostParentMoid);
                    ITOMElement hostParentElement = new ITOMElement(hostSourceUniqueID, RDBConstants.ITOMElementType.DEVICE, "", String.valueOf(hostParentMoid), RDBConstants.ElementCategory.valueOf(hostParentVirtualType.replace("-", "")), RDBConstants.ITOMApplication.OPM);//NO I18N
                    hostParentElement.setTableName("Managedobject");
                    ITOMRelationship relationshipType = new ITOMRelationship(hostParentElement, childElement, RDBConstants.ITOMRelationshipType.Virtualizes, "");//NO I18N
                    // fetchAdditionalDetailsfromElement sets the sub type on the element it
                    // receives and returns that same object. Calling it after the relationship is
                    // built therefore still enriches the elements the relationship holds.
                    hostParentElement = fetchAdditionalDetailsfromElement(hostParentElement, "virtualization"); //NO I18N
                    childElement = fetchAdditionalDetailsfromElement(childElement, "virtualization");//NO I18N
                    relationshipList.add(relationshipType);
                } else {
                    ITOMRelationship relationshipType = new ITOMRelationship(parentElement, childElement, RDBConstants.ITOMRelationshipType.Manages, "");//NO I18N
                    parentElement = fetchAdditionalDetailsfromElement(parentElement, "virtualization");//NO I18N
                    childElement = fetchAdditionalDetailsfromElement(childElement, "virtualization");//NO I18N
                    relationshipList.add(relationshipType);
                }
            }
            // Parents with the same module type add to one shared list. For example, two vCenters
            // both add their relationships to the "ITOM_OPM_VIRTUALIZATION_VMWARE" list.
            toRet.computeIfAbsent(moduleType, k -> new ArrayList<>()).addAll(relationshipList);
        }
        return toRet;
    }

    /**
     * Elements whose resource ID is "-5", as the layer-2 path creates them, are returned
     * unchanged. Any other ID is parsed as a long, so a non-numeric ID throws, and looked up in
     * the device cache. On a hit, the sub type is replaced with JSON holding ipAddress, MoName,
     * displayName, category and moid. On a miss, the element is left as it was.
     */
    private ITOMElement fetchAdditionalDetailsfromElement(ITOMElement element, String module) {
        String resourceID = "-5";
        resourceID = element.getResourceID();//NO I18N
        if (!resourceID.equals("-5")) {//NO I18N
            DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(Long.parseLong(resourceID));
            if (devCache != null) {
                JSONObject devicefields = new JSONObject();
                devicefields.put("ipAddress", devCache.getIpAddress());//NO I18N
                devicefields.put("MoName", devCache.getName());//NO I18N
                devicefields.put("displayName", devCache.getDisplayName());//NO I18N
                devicefields.put("category", devCache.getCategory());//NO I18N
                devicefields.put("moid", devCache.getMoID());//NO I18N
                element.setSubType(devicefields.toString());
            }
        }
        return element;
    }

    /**
     * Checks the prefixes in a fixed order and the first match wins. "HyperV-VM" maps to the
     * HyperV module, and a type containing none of the prefixes returns null.
     */
    private String getModuleType(String virtualType) {
        String type = null;
        if (virtualType.contains("VMware")) {//NO I18N
            type = "ITOM_OPM_VIRTUALIZATION_VMWARE";
        } else if (virtualType.contains("HyperV")) {//NO I18N
            type = "ITOM_OPM_VIRTUALIZATION_HYPERV";
        } else if (virtualType.contains("Nutanix")) {//NO I18N
            type = "ITOM_OPM_VIRTUALIZATION_NUTANIX";
        } else if (virtualType.contains("Xen")) {//NO I18N
            type = "ITOM_OPM_VIRTUALIZATION_XEN";
        }
        return type;

    }

    /**
     * Uses the text before the first hyphen to choose the vendor branch, then the full type to
     * choose the source. "VMware-VM" gives the cached uuid and instanceUuid joined by an
     * underscore, so uuid A and instanceUuid B give "A_B". "VMware-vCenter", "HyperV-Host" and any
     * Nutanix type are read from vmUniqueIdentifiers, so loadVMUniqueIdentifiers must run first.
     * Other types are read from the device caches, and any other prefix returns null.
     */
    private String getUniqueIndentifier(String virtualType, long moid) {
        // An empty type splits to a single empty string, so no case matches and the method returns
        // null.
        String vType = virtualType.split("-")[0];//NO I18N
        String uniqueId = null;
        switch (vType) {
            case "VMware":
                VMwareDeviceCache vCache = VirtualDeviceCacheHandler.getInstance().getVMwareDevice(moid);
                if (virtualType.equals("VMware-VM")) {//NO I18N
                    uniqueId = vCache.getUuid() + "_" + vCache.getInstanceUuid();//No I18N
                } else if (virtualType.equals("VMware-vCenter")) {//NO I18N
                    uniqueId = vmUniqueIdentifiers.get(moid);
                } else {
                    uniqueId = vCache.getUuid();
                }
                break;
            case "HyperV":
                if (virtualType.equals("HyperV-Host")) {//NO I18N
                    uniqueId = vmUniqueIdentifiers.get(moid);
                } else {
                    HyperVDeviceCache hCache = VirtualDeviceCacheHandler.getInstance().getHyperVDevice(moid);
                    uniqueId = hCache.getVMUuid();
                }
                break;
            case "Xen":
                XenDeviceCache xenCache = VirtualDeviceCacheHandler.getInstance().getXenDevice(moid);
                uniqueId = xenCache.getUuid();
                break;
            case "Nutanix":
                uniqueId = vmUniqueIdentifiers.get(moid);
                break;
        }
        return uniqueId;
    }

    /**
     * Builds the MOID-to-unique-ID map from four lookups. A later lookup overwrites an earlier one
     * for the same MOID. The first query runs outside the try, so a failure there propagates to
     * the caller. A failure inside the try skips the remaining lookups but keeps the entries
     * already added.
     */
    public HashMap<Long, String> loadVMUniqueIdentifiers(RDBService service) {
        HashMap<Long, String> toRet = new HashMap<>();
        // These rows give MOID to INSTANCE_UUID, and getUniqueIndentifier reads that value for
        // "VMware-vCenter".
        List<Map<String, Object>> queryRecord = service.getDBHandler().queryRecord("VwVCENTERPROPS", service);
        for (Map<String, Object> rowList : queryRecord) {
            toRet.put(Long.valueOf(rowList.get("MOID").toString()), rowList.get("INSTANCE_UUID").toString());
        }
        try {
            String[] table = {"HyperVHostprops", "HyperVEntityMOMap"};
            TPIModelList<TPIJoinModel> joinList = new TPIModelList<>();
            // Joins HyperVHostprops.HOSTID to HyperVEntityMOMap.ENTITYID, giving MOID to UUID for
            // the "HyperV-Host" case.
            TPIJoinModel joinModel = new TPIJoinModel("HyperVHostprops", "HyperVEntityMOMap", new String[]{"HOSTID"}, new String[]{"ENTITYID"}, 2);
            joinList.add(joinModel);
            queryRecord = service.getDBHandler().joinTablesAndQueryRecord(table, joinList, service);
            for (Map<String, Object> rowList : queryRecord) {
                toRet.put(Long.valueOf(rowList.get("MOID").toString()), rowList.get("UUID").toString());
            }

            // Nutanix clusters: NXEntityProps.ENTITY_ID is joined to NXCLUSTERTOMOMAP.CLUSTER_ID
            // so that each entity's ENTITY_UUID can be stored under the cluster's MOID.
            SelectQuery selectQuery = new SelectQueryImpl(new Table("NXEntityProps"));
            selectQuery.addSelectColumn(new Column("NXEntityProps", "ENTITY_ID"));
            selectQuery.addSelectColumn(new Column("NXEntityProps", "ENTITY_UUID"));
            selectQuery.addSelectColumn(new Column("NXCLUSTERTOMOMAP", "CLUSTER_ID"));
            selectQuery.addSelectColumn(new Column("NXCLUSTERTOMOMAP", "MOID"));
            selectQuery.addJoin(new Join("NXEntityProps", "NXCLUSTERTOMOMAP", new String[]{"ENTITY_ID"}, new String[]{"CLUSTER_ID"}, 2));

            DataObject dataObj = DataAccess.get(selectQuery);
            Iterator rows = dataObj.getRows("NXEntityProps");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                // getRow with the base row fetches the joined NXCLUSTERTOMOMAP row that belongs to
                // this entity, which is where the MOID comes from.
                Row row1 = dataObj.getRow("NXCLUSTERTOMOMAP", row);
                toRet.put((Long) row1.get("MOID"), (String) row.get("ENTITY_UUID"));
            }

            // The same pattern for Nutanix hosts, joined on HOST_ID.
            selectQuery = new SelectQueryImpl(new Table("NXEntityProps"));
            selectQuery.addSelectColumn(Column.getColumn("NXEntityProps", "ENTITY_ID"));
            selectQuery.addSelectColumn(new Column("NXEntityProps", "ENTITY_UUID"));
            selectQuery.addSelectColumn(Column.getColumn("NXHOSTTOMOMAP", "HOST_ID"));
            selectQuery.addSelectColumn(new Column("NXHOSTTOMOMAP", "MOID"));
            selectQuery.addJoin(new Join("NXEntityProps", "NXHOSTTOMOMAP",
                            new String[]{"ENTITY_ID"}, new String[]{"HOST_ID"}, 2));

            dataObj = DataAccess.get(selectQuery);
            rows = dataObj.getRows("NXEntityProps");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Row row1 = dataObj.getRow("NXHOSTTOMOMAP", row);
                toRet.put((Long) row1.get("MOID"), (String) row.get("ENTITY_UUID"));
            }
            // The same pattern for Nutanix VMs, joined on VM_ID. All three Nutanix lookups write
            // to one map, which the "Nutanix" case reads.
            selectQuery = new SelectQueryImpl(new Table("NXEntityProps"));
            selectQuery.addSelectColumn(new Column("NXEntityProps", "ENTITY_ID"));
            selectQuery.addSelectColumn(new Column("NXEntityProps", "ENTITY_UUID"));
            selectQuery.addSelectColumn(new Column("NXVMTOMOMAP", "MOID"));
            selectQuery.addSelectColumn(new Column("NXVMTOMOMAP", "VM_ID"));
            selectQuery.addJoin(new Join("NXEntityProps", "NXVMTOMOMAP", new String[]{"ENTITY_ID"}, new String[]{"VM_ID"}, 2));
            dataObj = DataAccess.get(selectQuery);
            rows = dataObj.getRows("NXEntityProps");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Row row1 = dataObj.getRow("NXVMTOMOMAP", row);
                toRet.put((Long) row1.get("MOID"), (String) row.get("ENTITY_UUID"));
            }
        } catch (Exception e) {
            rdbLogout.log(Level.SEVERE, "Exception while load Nutanix unique identifiers  | Exception Message : {0}", e.getMessage());
        }
        return toRet;
    }

    /**
     * Turns the layer-2 map into ConnectedTo relationships, each going from the link's source
     * device to its destination and labelled with the link's "ifname". A link is skipped when an
     * endpoint name is null or empty, or when either device's properties are missing or empty. On
     * an exception, the list built so far is returned.
     */
    public List<ITOMRelationship> getLayer2MapRelationships() {

        List<ITOMRelationship> relationshipList = new ArrayList<>();
        rdbLogout.log(Level.INFO, " RDBHandler -------------- getLayer2MapRelationships ----------- ");//NO I18N
        try {
            // The set of ElementCategory names allows a membership check first, so valueOf is
            // called only with names that exist.
            Set<String> elementcategoryList = new HashSet<>(Arrays.asList(Arrays.stream(RDBConstants.ElementCategory.values()).map(Enum::name).toArray(String[]::new)));
            Map map = Layer2Util.getInstance().getLayer2MappingForRDB();
            if (map == null || map.isEmpty()) {
                return relationshipList;
            }
            // "devicePropMap" maps a device key to its Properties. "linkProperties" holds one
            // Properties object per link, with source, destination and ifname.
            HashMap<String, java.util.Properties> deviceProp = (HashMap<String, java.util.Properties>) map.get("devicePropMap");      //NO I18N
            List<java.util.Properties> linkProp = (List<java.util.Properties>) map.get("linkProperties");//NO I18N
            for (java.util.Properties link : linkProp) {
                String source = (String) link.get("source"); //NO I18N
                String destination = (String) link.get("destination"); //NO I18N
                if (source != null && destination != null) {
                    if (!(source.isEmpty()) && !(destination.isEmpty())) {
                        java.util.Properties sourceProp = deviceProp.get(source);
                        java.util.Properties destProps = deviceProp.get(destination);
                        if (sourceProp != null && destProps != null) {
                            if (!(sourceProp.isEmpty()) && !(destProps.isEmpty())) {
                                String sourceCategory = sourceProp.getProperty("category");//NO I18N
                                String destCategory = destProps.getProperty("category");//NO I18N
                                RDBConstants.ElementCategory sourceElementCategory = RDBConstants.ElementCategory.Unknown;
                                RDBConstants.ElementCategory destinationElementCategory = RDBConstants.ElementCategory.Unknown;
                                // A category that is empty or not an ElementCategory name stays
                                // Unknown.
                                if (!sourceCategory.isEmpty() && elementcategoryList.contains(sourceCategory)) {
                                    sourceElementCategory = RDBConstants.ElementCategory.valueOf(sourceCategory);
                                }
                                if (!destCategory.isEmpty() && elementcategoryList.contains(destCategory)) {
                                    destinationElementCategory = RDBConstants.ElementCategory.valueOf(destCategory);
                                }
                                String connectedVia = link.getProperty("ifname");//NO I18N
                                // The element name is the device's MAC address, formatted by
                                // convertMacAddress. When macAddress is "NA" in any case, the raw
                                // device key is used instead. For example, "00-1a-2b-3c-4d-5e"
                                // becomes "00:1A:2B:3C:4D:5E".
                                String sourceElementName = sourceProp.getProperty("macAddress").equalsIgnoreCase("NA") ? source : sourceProp.getProperty("macAddress");//NO I18N
                                if (!sourceProp.getProperty("macAddress").equalsIgnoreCase("NA")) {
                                    sourceElementName = convertMacAddress(sourceElementName);
                                }
                                String destElementName = destProps.getProperty("macAddress").equalsIgnoreCase("NA") ? destination : destProps.getProperty("macAddress");//NO I18N
                                if (!destProps.getProperty("macAddress").equalsIgnoreCase("NA")) {
                                    destElementName = convertMacAddress(destElementName);
                                }
                                // The resource ID "-5" makes fetchAdditionalDetailsfromElement
                                // skip these elements. The sub type is copied from the device
                                // properties and no table name is set.
                                ITOMElement parentElement = new ITOMElement(sourceElementName, RDBConstants.ITOMElementType.DEVICE, sourceProp.getProperty("subType"), "-5", sourceElementCategory, RDBConstants.ITOMApplication.OPM);//NO I18N
                                ITOMElement childElement = new ITOMElement(destElementName, RDBConstants.ITOMElementType.DEVICE, destProps.getProperty("subType"), "-5", destinationElementCategory, RDBConstants.ITOMApplication.OPM);//NO I18N
                                ITOMRelationship relationshipType = new ITOMRelationship(parentElement, childElement, RDBConstants.ITOMRelationshipType.ConnectedTo, connectedVia);
                                relationshipList.add(relationshipType);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relationshipList;
    }

    /**
     * For each switch in the "results" array and each port in its "ports" array, emits a
     * ConnectedTo relationship from the switch MAC to the port MAC, labelled "port " plus the
     * connected switch port. The parent element uses "switch-id" as its resource ID and table
     * SPMParent. The child uses the raw port MAC as its resource ID and table SPMChild.
     */
    public List<ITOMRelationship> getAllOPUSwitchPortData() {

        List<ITOMRelationship> relationshipList = new ArrayList<>();
        rdbLogout.log(Level.INFO, " RDBHandler -------------- getAllOPUSwitchPortData ----------- ");//NO I18N
        try {
            LinkedHashMap<String, Object> switchPortData = new SPMRDBDetailUtil().getSPMSwitchPortDetailsforRDB();
            Set<String> elementcategoryList = new HashSet<>(Arrays.asList(Arrays.stream(RDBConstants.ElementCategory.values()).map(Enum::name).toArray(String[]::new)));
            // With no switch-port data, the empty list is returned without building any JSON.
            if (!switchPortData.isEmpty()) {
                IPAMAPIUtil ipamUtil = new IPAMAPIUtil();
                JSONObject jsonData = ipamUtil.createJsonObject(switchPortData);
                JSONArray resultArray = jsonData.getJSONArray("results");//NO I18N
                for (Object switchObj : resultArray) {
                    JSONObject switchDetail = (JSONObject) switchObj;
                    JSONArray portsArray = switchDetail.getJSONArray("ports");//NO I18N
                    for (Object portObj : portsArray) {
                        JSONObject portDetail = (JSONObject) portObj;
                        String source = switchDetail.get("mac-address").toString();//NO I18N
                        String destination = portDetail.get("mac-address").toString();//NO I18N
                        String devicebaseType = "";
                        // The child stays Unknown_SPM unless "connected-device-basetype" is a
                        // known category whose unique identifier is MACADDRESS. That condition
                        // matches the fact that the child is identified by its MAC.
                        RDBConstants.ElementCategory destinationElementCategory = RDBConstants.ElementCategory.Unknown_SPM;
                        if (portDetail.has("connected-device-basetype")) {//NO I18N
                            devicebaseType = portDetail.get("connected-device-basetype").toString();//NO I18N
                            if (!devicebaseType.isEmpty() && elementcategoryList.contains(devicebaseType)) {
                                RDBConstants.UniqueIdentifier destinationUniqueIdentifier = RDBDataStore.getInstance().getCategoryVsUniqueIdentifier(RDBConstants.ElementCategory.valueOf(devicebaseType));
                                if (destinationUniqueIdentifier.equals(RDBConstants.UniqueIdentifier.MACADDRESS)) {
                                    destinationElementCategory = RDBConstants.ElementCategory.valueOf(devicebaseType);
                                }
                            }
                        }

                        // Switch details use the keys shared with the other sources: ip-address is
                        // renamed to ipAddress, system-name to displayName, and switch-name is
                        // kept as it is.
                        JSONObject parentAdditionalInfo = new JSONObject();
                        String[] keys = {"ip-address", "system-name", "switch-name"};//NO I18N
                        parentAdditionalInfo.put("category", "Switch");//NO I18N
                        for (String key : keys) {
                            if (switchDetail.has(key)) {
                                String jsonKey = key.equals("ip-address") ? "ipAddress" : (key.equals("system-name") ? "displayName" : key);//NO I18N
                                parentAdditionalInfo.put(jsonKey, switchDetail.get(key).toString());
                            }
                        }
                        // With a switch-moid, a device-cache hit overrides displayName and
                        // supplies MoName. Without one, MoName is "SPM_" plus the switch name, so
                        // "core1" gives "SPM_core1".
                        if (switchDetail.has("switch-moid")) {//NO I18N
                            parentAdditionalInfo.put("moid", switchDetail.get("switch-moid"));//NO I18N
                            DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(Long.parseLong(switchDetail.get("switch-moid").toString()));//NO I18N
                            if (devCache != null) {
                                parentAdditionalInfo.put("displayName", devCache.getDisplayName());//NO I18N
                                parentAdditionalInfo.put("MoName", devCache.getName());//NO I18N
                            }
                        } else if (switchDetail.has("switch-name")) {//NO I18N
                            parentAdditionalInfo.put("MoName", "SPM_" + switchDetail.get("switch-name").toString());//NO I18N
                        }
                        ITOMElement parentElement = new ITOMElement(convertMacAddress(source), RDBConstants.ITOMElementType.DEVICE, "", switchDetail.get("switch-id").toString(), RDBConstants.ElementCategory.Switch, RDBConstants.ITOMApplication.OPU);//NO I18N
                        parentElement.setTableName("SPMParent");
                        parentElement.setSubType(parentAdditionalInfo.toString());
                        ITOMElement childElement = new ITOMElement(convertMacAddress(destination), RDBConstants.ITOMElementType.DEVICE, "", portDetail.get("mac-address").toString(), destinationElementCategory, RDBConstants.ITOMApplication.OPU);//NO I18N
                        childElement.setTableName("SPMChild");
                        JSONObject childAdditionalInfo = new JSONObject();
                        // The child's displayName is its formatted MAC address.
                        childAdditionalInfo.put("displayName", childElement.getElementName());
                        if (portDetail.has("ip-address")) {
                            childAdditionalInfo.put("ipAddress", portDetail.get("ip-address").toString());//NO I18N
                        }
                        // The JSON category is always "Unknown_SPM", even when
                        // destinationElementCategory was set to a known category above.
                        childAdditionalInfo.put("category", "Unknown_SPM");//NO I18N
                        // The child MoName combines the switch name and the port, so "core1" and
                        // port "Gi0/1" give "SPM_core1 Gi0/1". This requires that the parent got a
                        // MoName, either from a cache hit or from the switch name.
                        if (parentAdditionalInfo.has("MoName") && portDetail.has("connected-switch-port") && switchDetail.has("switch-name")) {
                            childAdditionalInfo.put("MoName", "SPM_" + switchDetail.get("switch-name").toString() + " " + portDetail.get("connected-switch-port").toString());//NO I18N
                        }
                        childElement.setSubType(childAdditionalInfo.toString());
                        // opt returns null when the port key is absent, and the label then reads
                        // "port null".
                        ITOMRelationship relationshipType = new ITOMRelationship(parentElement, childElement, RDBConstants.ITOMRelationshipType.ConnectedTo, "port " + (String) portDetail.opt("connected-switch-port"));//NO I18N
                        relationshipList.add(relationshipType);
                    }
                }
            }
            rdbLogout.log(Level.INFO, " RDBHandler -------------- getAllOPUSwitchPortData -----------input data ----- " + relationshipList);//NO I18N      
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relationshipList;
    }

    /**
     * For each device name that has an uplink dependency, loads its ManagedObject and the
     * ManagedObject named by its "dependent" property. It keeps the pair only when both categories
     * are identified by MACADDRESS or UUID. A name that does not resolve, or a category that is
     * not an ElementCategory name, throws and ends the loop, and the relationships already
     * collected are returned.
     */
    public List<ITOMRelationship> getAllOPMUplinkData() {
        List<ITOMRelationship> relationshipList = new ArrayList<>();
        rdbLogout.log(Level.INFO, "  RDBHandler -------------- getAllOPMUplinkData ----------- ");//NO I18N
        try {
            List dependencies = (List) SDPDao.getInstance().getAllUDevicesWithUpLinkDependency();
            rdbLogout.log(Level.INFO, " -------------- Uplink Db data ----------- ");//NO I18N
            rdbLogout.log(Level.INFO, "Dependencies {0}", dependencies);//NO I18N
            for (Object device : dependencies) {
                rdbLogout.log(Level.INFO, "Dependencies Name... {0}", device.toString());//NO I18N
                ManagedObject mobj = getManagedObject(device.toString());
                String dependentDevice = mobj.getProperties().getProperty("dependent");//NO I18N
                ManagedObject childMo = APIUtil.getInstance().getMO(dependentDevice);
                String childcat = childMo.getProperties().getProperty("category");//NO I18N
                String parentcat = mobj.getProperties().getProperty("category");//NO I18N
                RDBConstants.UniqueIdentifier parentUIName = RDBDataStore.getInstance().getCategoryVsUniqueIdentifier(RDBConstants.ElementCategory.valueOf(parentcat));
                RDBConstants.UniqueIdentifier childUIName = RDBDataStore.getInstance().getCategoryVsUniqueIdentifier(RDBConstants.ElementCategory.valueOf(childcat));
                rdbLogout.log(Level.INFO, "parentUIName {0}", parentUIName);//NO I18N
                rdbLogout.log(Level.INFO, "childUIName {0}", childUIName);//NO I18N
                // This gate uses only the categories. The identifier actually used to build each
                // element is chosen below and may come from the virtual type instead.
                if ((parentUIName.equals(RDBConstants.UniqueIdentifier.MACADDRESS) || parentUIName.equals(RDBConstants.UniqueIdentifier.UUID))
                        && (childUIName.equals(RDBConstants.UniqueIdentifier.MACADDRESS) || childUIName.equals(RDBConstants.UniqueIdentifier.UUID))) {
                    String parentvirtualdevicetype = mobj.getProperties().getProperty("virtualType");//NO I18N
                    String childvirtualType = childMo.getProperties().getProperty("virtualType");//NO I18N
                    // A non-empty virtualType takes precedence over the category once its hyphens
                    // are removed, so "VMware-VM" is looked up as "VMwareVM".
                    RDBConstants.UniqueIdentifier parentUI = (parentvirtualdevicetype != null && !parentvirtualdevicetype.equals("") && !parentvirtualdevicetype.isEmpty())
                            ? RDBDataStore.getInstance().getCategoryVsUniqueIdentifier((RDBConstants.ElementCategory.valueOf(parentvirtualdevicetype.replace("-", ""))))
                            : RDBDataStore.getInstance().getCategoryVsUniqueIdentifier(RDBConstants.ElementCategory.valueOf(parentcat));
                    RDBConstants.UniqueIdentifier childUI = (childvirtualType != null && !childvirtualType.equals("") && !childvirtualType.isEmpty())
                            ? RDBDataStore.getInstance().getCategoryVsUniqueIdentifier((RDBConstants.ElementCategory.valueOf(childvirtualType.replace("-", ""))))
                            : RDBDataStore.getInstance().getCategoryVsUniqueIdentifier(RDBConstants.ElementCategory.valueOf(childcat));
                    // createElement returns null when the required MAC address or unique ID is
                    // missing, or when the identifier is neither MACADDRESS nor a UUID kind. That
                    // pair is then skipped.
                    ITOMElement parentElement = createElement(mobj, parentUI);
                    ITOMElement childElement = createElement(childMo, childUI);
                    if (parentElement != null && childElement != null) {
                        parentElement.setSubType(fetchAdditionalDetailsfromMO(mobj).toString());
                        childElement.setSubType(fetchAdditionalDetailsfromMO(childMo).toString());
                        // The dependent device is the source and the device that has the uplink is
                        // the target.
                        ITOMRelationship relationshipType = new ITOMRelationship(childElement, parentElement, RDBConstants.ITOMRelationshipType.ConnectedTo, "");
                        relationshipList.add(relationshipType);
                    }
                }
            }
            rdbLogout.log(Level.INFO, " RDBHandler -------------- UPLINK DATA  -----------input data ----- {0} ", relationshipList);//NO I18N
        } catch (Exception e) {
            rdbLogout.log(Level.INFO, "Exception occurred while collecting uplink relation ship data :: ", e);//NO I18N
            e.printStackTrace();
        }
        return relationshipList;
    }

    /**
     * Copies five ManagedObject properties into JSON, renaming moID to moid and name to MoName. A
     * null object gives an empty JSON object. Because org.json's put removes a key when the value
     * is null, properties that are absent are left out.
     */
    public JSONObject fetchAdditionalDetailsfromMO(ManagedObject mobj) {
        JSONObject parentAdditionalInfo = new JSONObject();
        List<String> keys = new ArrayList<>(Arrays.asList("ipAddress", "name", "displayName", "category", "moID"));//NO I18N
        if (mobj != null) {
            for (String key : keys) {
                String jsonKey = key.equals("moID") ? "moid" : (key.equals("name") ? "MoName" : key);//NO I18N;
                parentAdditionalInfo.put(jsonKey, mobj.getProperties().get(key));
            }
        }
        return parentAdditionalInfo;
    }

    /**
     * For MACADDRESS, the name is the formatted MAC and the category is the object's category. For
     * UUID or UUID_INSTANCE_UUID, the name comes from getUniqueIndentifier and the category is
     * virtualType with its hyphens removed. The result is null if the needed value is missing or
     * the identifier is of any other kind.
     */
    public ITOMElement createElement(ManagedObject mobj, RDBConstants.UniqueIdentifier uniqueIdentifier) {
        ITOMElement element = null;
        if (RDBConstants.UniqueIdentifier.MACADDRESS == uniqueIdentifier) {
            if (mobj.getProperties().getProperty("macAddress") != null) {//NO I18N
                String macaddressValue = convertMacAddress(mobj.getProperties().getProperty("macAddress"));//NO I18N
                element = new ITOMElement(macaddressValue, RDBConstants.ITOMElementType.DEVICE, "", String.valueOf(mobj.getMoID()), RDBConstants.ElementCategory.valueOf(mobj.getProperties().getProperty("category")), RDBConstants.ITOMApplication.OPM);//NO I18N
                element.setTableName("Managedobject");
            }
        } else if ((RDBConstants.UniqueIdentifier.UUID == uniqueIdentifier)
                || (RDBConstants.UniqueIdentifier.UUID_INSTANCE_UUID == uniqueIdentifier)) {
            String uniqueID = getUniqueIndentifier(mobj.getProperties().getProperty("virtualType"), mobj.getMoID());//NO I18N
            if (uniqueID != null && !uniqueID.equals("") && !uniqueID.isEmpty()) {
                element = new ITOMElement(uniqueID, RDBConstants.ITOMElementType.DEVICE, "", String.valueOf(mobj.getMoID()), RDBConstants.ElementCategory.valueOf(mobj.getProperties().getProperty("virtualType").replace("-", "")), RDBConstants.ITOMApplication.OPM);//NO I18N
                element.setTableName("Managedobject");
            }

        }
        return element;
    }

    /**
     * Keeps only hex digits and writes them in colon-separated pairs in upper case, so "aa-bb.cc"
     * gives "AA:BB:CC" and an empty input gives "". The cleaned string must have an even number of
     * digits, because an odd count makes the last substring call run past the end and throw.
     */
    public String convertMacAddress(String macaddress) {
        String cleanedMacAddress = macaddress.replaceAll("[^a-fA-F0-9]", "");
        StringBuilder formattedMacAddress = new StringBuilder();
        for (int i = 0; i < cleanedMacAddress.length(); i += 2) {
            formattedMacAddress.append(cleanedMacAddress.substring(i, i + 2));
            if (i < cleanedMacAddress.length() - 2) {
                formattedMacAddress.append(":");
            }
        }
        return formattedMacAddress.toString().toUpperCase();
    }

    /**
     * Looks up a device by name through the TopoAPI. It returns null when that API is unavailable,
     * when the name is not found, or when the lookup throws.
     */
    public ManagedObject getManagedObject(String objName) {
        ManagedObject obj = null;
        TopoAPI tApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");//NO I18N
        try {
            if (tApi == null) {
                return null;
            }
            obj = tApi.getByName(objName);
            if (obj == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * Has an empty body. The loggers are taken from the service in setService instead.
     */
    @Override
    public void setLogger(Logger rdbLogout, Logger rdbLogerr) {
    }

    /**
     * Has an empty body.
     */
    public void notifyIntegration() {

    }

    /**
     * Scans the TPI settings of each mapped service for SDPRelationshipSync set to "true",
     * ignoring case. Every match stores its tpi id under the single key "SDPOP", so the last match
     * found wins. An exception returns the matches collected so far.
     */
    @Override
    public HashMap<String, Long> integratedTPIProductID() {
        List<TPIServiceMap> tpiServiceMapList = new ArrayList<>();
        HashMap<String, Long> enabledTPI = new HashMap<>();
        try {
            tpiServiceMapList = TPIServiceMapDao.getInstance().getAllTPIServiceMappings();
            Iterator<TPIServiceMap> serviceMapIterator = tpiServiceMapList.iterator();
            while (serviceMapIterator.hasNext()) {
                TPIServiceMap map = serviceMapIterator.next();
                String productName = map.getProductName();
                // This local variable hides the static service field for the rest of the loop.
                TPIService service = TPIServiceFactory.getService(productName);
                if (service != null && service.getTpiSettings() != null) {
                    for (TPIProps iter : service.getTpiSettings().getTpiProps()) {
                        java.lang.Long tpiID = iter.getTpi_id();
                        String property = iter.getProperty();
                        String value = iter.getValue();
                        if (property.equals("SDPRelationshipSync") && value.equalsIgnoreCase("true")) {//NO I18N
                            enabledTPI.put("SDPOP", tpiID);//NO I18N
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabledTPI;
    }

    /**
     * Calls the APM relationships endpoint. The response carries a "data" array of modules, each
     * with "elements" (resource_id, name, category) and "relationships" (source, target,
     * relationship). Each module whose name is an ITOMModule name is turned into one list. An
     * exception returns the modules already stored.
     */
    public Map<RDBConstants.ITOMModule, List<ITOMRelationship>> getRelationshipsFromAPM() {
        Map<RDBConstants.ITOMModule, List<ITOMRelationship>> relationshipBulkData = new HashMap<>();
        try {
            String result = AppManagerRequestUtil.getAPIResponse("/api/v3/integrations/relationships", "", "GET");
            // Enrichment runs before the result is checked, because
            // fetchAdditionalDetailsforAPMMonitors handles a null or empty result itself and
            // returns an empty map.
            Map<String, JSONObject> resourceMap = fetchAdditionalDetailsforAPMMonitors(result);
            if (result != null && !"".equals(result)) {
                JSONObject jsonOutput = new JSONObject(result);
                // get throws when "message" is missing, and the catch below then returns an empty
                // map.
                if (jsonOutput.get("message").equals("success")) {
                    JSONArray data = jsonOutput.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        List<ITOMRelationship> relationshipList = new ArrayList<>();
                        JSONObject dataObj = data.getJSONObject(i);
                        JSONArray elements = dataObj.getJSONArray("elements");
                        String moduleName;
                        if (dataObj.has("module")) {
                            moduleName = dataObj.get("module").toString();
                        } else {
                            moduleName = "";
                        }
                        // Module names that are not in ITOMModule, including the empty name used
                        // when "module" is absent, are skipped. If the same module appears twice,
                        // the later list replaces the earlier one.
                        boolean isapmmoduleAllowed = Arrays.stream(RDBConstants.ITOMModule.values()).anyMatch(enumValue -> enumValue.name().equals(moduleName));
                        rdbLogout.log(Level.INFO, "isapmmoduleAllowed: {0} .... ModuleName: {1}", new Object[]{isapmmoduleAllowed, moduleName});
                        if (isapmmoduleAllowed) {
                            RDBConstants.ITOMModule module = RDBConstants.ITOMModule.valueOf(moduleName);
                            // Elements are indexed by their resource_id string, so the source and
                            // target IDs in each relationship can be resolved to their element
                            // objects.
                            Map elementDetails = new HashMap<>();
                            for (int j = 0; j < elements.length(); j++) {
                                JSONObject element = elements.getJSONObject(j);
                                elementDetails.put(element.get("resource_id").toString(), element);
                            }
                            JSONArray relationships = dataObj.getJSONArray("relationships");
                            for (int j = 0; j < relationships.length(); j++) {
                                JSONObject relationship = relationships.getJSONObject(j);
                                JSONObject sourceElement = (JSONObject) elementDetails.get(relationship.get("source").toString());
                                JSONObject targetElement = (JSONObject) elementDetails.get(relationship.get("target").toString());
                                String sourceCategory = sourceElement.get("category").toString();
                                String targetCategory = targetElement.get("category").toString();
                                // A "Server" category becomes a DEVICE element. Every other
                                // category becomes APM_MONITORS.
                                RDBConstants.ITOMElementType sourceType = "Server".equals(sourceCategory) ? RDBConstants.ITOMElementType.DEVICE : RDBConstants.ITOMElementType.APM_MONITORS;
                                RDBConstants.ITOMElementType targetType = "Server".equals(targetCategory) ? RDBConstants.ITOMElementType.DEVICE : RDBConstants.ITOMElementType.APM_MONITORS;

                                ITOMElement source = null;
                                ITOMElement target = null;
                                // The element's resource ID is the relationship's source ID, not a
                                // field of the element. The category must be an ElementCategory
                                // name, otherwise valueOf throws and the remaining modules are
                                // lost.
                                if (sourceElement.has("name") && relationship.has("source") && (sourceElement.has("category"))) {//NO I18N
                                    source = new ITOMElement(sourceElement.get("name").toString(), sourceType, "", relationship.get("source").toString(), RDBConstants.ElementCategory.valueOf(sourceElement.get("category").toString()), RDBConstants.ITOMApplication.APM);//NO I18N
                                    source.setTableName("APMObject");
                                }
                                if (targetElement.has("name") && relationship.has("target") && (targetElement.has("category"))) {//NO I18N
                                    target = new ITOMElement(targetElement.get("name").toString(), targetType, "", relationship.get("target").toString(), RDBConstants.ElementCategory.valueOf(targetElement.get("category").toString()), RDBConstants.ITOMApplication.APM);//NO I18N
                                    target.setTableName("APMObject");
                                }
                                if (source != null && target != null) {
                                    // Monitor details are matched by resource ID string. Elements
                                    // without a match keep an empty sub type.
                                    if (resourceMap.get(String.valueOf(source.getResourceID())) != null) {
                                        source.setSubType(resourceMap.get(String.valueOf(source.getResourceID())).toString());
                                    }
                                    if (resourceMap.get(String.valueOf(target.getResourceID())) != null) {
                                        target.setSubType(resourceMap.get(String.valueOf(target.getResourceID())).toString());
                                    }
                                    // The type is resolved from the relationship's display name.
                                    // No connected-via text is given for APM relationships.
                                    ITOMRelationship relationshipType = new ITOMRelationship(source, target, RDBConstants.ITOMRelationshipType.fromDisplayName(relationship.get("relationship").toString()));//NO I18N
                                    relationshipList.add(relationshipType);

                                }
                            }
                            relationshipBulkData.put(module, relationshipList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relationshipBulkData;

    }

    /**
     * Gathers every element's resource_id into a comma-separated list and asks the APM monitors
     * API for those resources as the super-admin user. Each RESOURCEID returned is mapped to JSON
     * holding MoName, moid, displayName, ipAddress and category. An exception is logged and the
     * entries added so far are returned.
     */
    public Map<String, JSONObject> fetchAdditionalDetailsforAPMMonitors(String result) {

        Map<String, JSONObject> resourceMap = new HashMap<>();
        try {
            String apmUserName = ITOMAAAUtil.getSuperAdminUserName();
            // Without a non-empty result and a super-admin name, no request is made and the map
            // stays empty.
            if (result != null && !result.isEmpty() && apmUserName != null && !apmUserName.isEmpty()) {
                JSONObject jsonOutput = new JSONObject(result);
                if ("success".equals(jsonOutput.optString("message"))) {
                    JSONArray data = jsonOutput.optJSONArray("data");
                    if (data != null) {
                        StringBuilder resourceIds = new StringBuilder();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataObj = data.optJSONObject(i);
                            if (dataObj != null) {
                                JSONArray elements = dataObj.optJSONArray("elements");
                                if (elements != null) {
                                    for (int j = 0; j < elements.length(); j++) {
                                        JSONObject element = elements.optJSONObject(j);
                                        if (element != null) {
                                            // An element without resource_id adds an empty entry,
                                            // so the list can contain ",,".
                                            resourceIds.append(element.optString("resource_id", "")).append(",");
                                        }
                                    }
                                }
                            }
                        }

                        if (resourceIds.length() > 0) {
                            // Drops the final comma, so "11,12," becomes "11,12".
                            resourceIds.setLength(resourceIds.length() - 1);
                        }
                        String monitorDetails = AppManagerRequestUtil.getAPMMonitors("?resourceid=" + resourceIds, apmUserName);
                        JSONObject monitorJson = new JSONObject(monitorDetails);
                        JSONArray resultArray = new JSONArray();
                        if (monitorJson.has("response") && monitorJson.getJSONObject("response").has("result")) {
                            resultArray = monitorJson.getJSONObject("response").getJSONArray("result");
                        }
                        // Results are used only when response-code equals "4000". Any other code
                        // leaves the map empty.
                        if (monitorJson.has("response-code") && monitorJson.get("response-code").toString().equals("4000")) {
                            if (resultArray != null) {
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject resourceObject = resultArray.optJSONObject(i);
                                    if (resourceObject != null) {
                                        String resourceId = resourceObject.optString("RESOURCEID", null);
                                        String displayName = resourceObject.optString("DISPLAYNAME", null);
                                        String hostIp = resourceObject.optString("HOSTIP", null);
                                        String type = resourceObject.optString("TYPESHORTNAME", null);
                                        if (resourceId != null) {
                                            JSONObject resourceDetails = new JSONObject();
                                            // MoName is "APM_" followed by the resource ID, so
                                            // resource 11 gives "APM_11".
                                            resourceDetails.put("MoName", "APM_" + resourceId);
                                            // A non-numeric RESOURCEID throws here, which ends the
                                            // loop through the catch below.
                                            Long id = Long.valueOf(resourceId);
                                            // moid is set only when collectRelationships loaded an
                                            // OPM MOID for this APM resource in the current run.
                                            if (this.apmUniqueIDvsopmMOID.containsKey(id)) {
                                                resourceDetails.put("moid", this.apmUniqueIDvsopmMOID.get(id));
                                            }
                                            if (displayName != null) {
                                                resourceDetails.put("displayName", displayName);
                                            }
                                            if (hostIp != null) {
                                                resourceDetails.put("ipAddress", hostIp);
                                            }
                                            if (type != null) {
                                                resourceDetails.put("category", type);
                                            }
                                            resourceMap.put(resourceId, resourceDetails);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            rdbLogerr.log(Level.SEVERE, "Exception getting in TPIRelationshipProcessor | Exception message : {0}", e.getMessage());
        }
        return resourceMap;
    }

    /**
     * For each application, APM resource IDs are converted to CI IDs through getCIIDsFromApm, and
     * any other application gets an empty map. Exceptions are caught without logging and the map
     * built so far is returned.
     */
    public Map<RDBConstants.ITOMApplication, Map<Object, Object>> appUniqueIDtoCIIDConversion(Map<RDBConstants.ITOMApplication, Set<Long>> applicationVsResIdMap) {
        Map<RDBConstants.ITOMApplication, Map<Object, Object>> applicationIDvsCIIDs = new HashMap<>();
        try {
            for (RDBConstants.ITOMApplication application : applicationVsResIdMap.keySet()) {
                Map<Object, Object> uniqueIDtoCIID = new HashMap<>();
                Set<Long> resIds = applicationVsResIdMap.get(application);
                if (application == RDBConstants.ITOMApplication.APM) {
                    uniqueIDtoCIID = getCIIDsFromApm(resIds);

                }
                applicationIDvsCIIDs.put(application, uniqueIDtoCIID);
            }
        } catch (Exception e) {
        }
        return applicationIDvsCIIDs;
    }

    /**
     * Sends each application's table-to-IDs map to its converter: OPU goes to
     * TPIUnManagedObject.SDPOPAssetSyncFlow and APM to apmElementIDvsCIIDconversion. Other
     * applications are ignored. All results are merged into one map, and a later key replaces an
     * earlier one.
     */
    public Map<Object, Object> unmappedElements(Map<RDBConstants.ITOMApplication, Map<String, Set<Object>>> unmappedElements, Map<String, Long> rdbApplicationIDUniqueIDvsElementID
    ) {
        Map<Object, Object> unmappedElement = new HashMap<>();
        Map<Object, Object> tempMap = new HashMap<>();

        try {

            for (Map.Entry<RDBConstants.ITOMApplication, Map<String, Set<Object>>> outerEntry : unmappedElements.entrySet()) {
                RDBConstants.ITOMApplication application = outerEntry.getKey();
                Map<String, Set<Object>> tablename = outerEntry.getValue();
                if (application.equals(RDBConstants.ITOMApplication.OPU)) {
                    tempMap = new TPIUnManagedObject().SDPOPAssetSyncFlow(
                            application, outerEntry.getValue(), service, rdbApplicationIDUniqueIDvsElementID
                    );
                    unmappedElement.putAll(tempMap);

                }
                if (application.equals(RDBConstants.ITOMApplication.APM)) {
                    tempMap = apmElementIDvsCIIDconversion(application, outerEntry.getValue(),
                            rdbApplicationIDUniqueIDvsElementID);
                    unmappedElement.putAll(tempMap);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unmappedElement;
    }

    /**
     * Only String resource IDs under the "APMObject" table are looked up. A non-numeric string
     * throws, and the exception is logged before the map built so far is returned.
     */
    public Map<Object, Object> apmElementIDvsCIIDconversion(RDBConstants.ITOMApplication application, Map<String, Set<Object>> data, Map<String, Long> rdbApplicationIDUniqueIDvsElementID) {
        Map<Object, Object> elementidvsCIID = new HashMap();
        try {
            Map<Object, Object> uniqueIDtoCIID = new HashMap<>();
            Set<Object> apmList = new HashSet<>();
            if (data.containsKey("APMObject")) {
                apmList = data.get("APMObject");

            }
            // Only String entries are parsed. Entries of other types are skipped.
            Set<Long> resIds = new HashSet<>();
            for (Object obj : apmList) {
                if (obj instanceof String) {
                    Long longValue = Long.parseLong((String) obj);
                    resIds.add(longValue);
                }
            }
            if (application == RDBConstants.ITOMApplication.APM) {
                // The APM database is queried only when there are APM entries.
                if (!apmList.isEmpty()) {
                    uniqueIDtoCIID = getCIIDsFromApm(resIds);

                }

            }
            rdbLogout.log(Level.INFO, "APM UniqueIDtoCIIDList... {0}", uniqueIDtoCIID);
            for (Map.Entry<Object, Object> entry : uniqueIDtoCIID.entrySet()) {
                // The lookup key is the application ID and the resource ID joined by an
                // underscore. With an application ID of 3 and resource 11, the key is "3_11". A
                // key that is not found gives a null element ID, which HashMap accepts.
                Long elementid = rdbApplicationIDUniqueIDvsElementID.get(RDBDataStore.getInstance().getApplicationID(application) + "_" + entry.getKey().toString());
                elementidvsCIID.put(elementid, entry.getValue().toString());
            }
            rdbLogout.log(Level.INFO, "APM ElementtoCIIDconversion... {0}", elementidvsCIID);

        } catch (Exception e) {
            rdbLogerr.log(Level.SEVERE, "Exception getting in apmElementIDvsCIIDconversion | Exception message : {0}", e.getMessage());
        }
        return elementidvsCIID;
    }

    /**
     * An operationStatus of exactly "success" selects the success operation and description. Any
     * other value selects the failure ones, with ": " and the message appended when a message is
     * given.
     */
    public void auditEntry(String operationStatus, String message) {
        Properties auditProps = new Properties();
        Map auditOperations = OpManagerServerUtil.auditOperations;

        if (operationStatus.equals("success")) {
            // The + "" turns the operation ID into a string. A missing key becomes the text
            // "null".
            auditProps.put("OPERATIONID", auditOperations.get("webclient.rdb.relationship.success") + "");
            auditProps.put("DESCRIPTION", NmsUtil.GetString("webclient.rdb.relationship.update.success"));
        } else {
            auditProps.put("OPERATIONID", auditOperations.get("webclient.rdb.relationship.failure") + "");
            auditProps.put("DESCRIPTION", NmsUtil.GetString("webclient.rdb.relationship.updatefailure"));
            if (message != null) {
                auditProps.put("DESCRIPTION", NmsUtil.GetString("webclient.rdb.relationship.updatefailure") + " : " + message);
            }
        }
        auditProps.put("LEVEL", 3);
        // Stores the time as epoch milliseconds in string form.
        auditProps.put("TIME", System.currentTimeMillis() + "");
        auditProps.put("MOID", "-1");

        AuditUtil.getInstance().auditEntry(auditProps);
    }

    /**
     * Reads RESOURCEID, CIID and SYSID for the given IDs from the APM database and maps each
     * resource ID to its CIID, or to its SYSID when the CIID is 0. It returns an empty map when no
     * connection is available or the query fails. resIds must not be empty, because the
     * deleteCharAt call below assumes there is a trailing comma to remove.
     */
    private Map<Object, Object> getCIIDsFromApm(Set<Long> resIds) {
        Connection connection = null;
        Statement stmt = null;
        ResultSet rs = null;
        Map<Object, Object> uniqueIDtoCIID = new HashMap<>();
        try {
            connection = CommonUtil.getAPMDBConnection();
            if (connection != null) {
                StringBuilder query = new StringBuilder("SELECT RESOURCEID,CIID,SYSID FROM AM_CMDB_CI WHERE RESOURCEID IN (");
                // The IDs are Long values, so only numbers are appended to the SQL text.
                for (Long resId : resIds) {
                    query.append(resId).append(",");

                }
                // Removes the trailing comma, so "IN (11,12," becomes "IN (11,12" before the
                // closing parenthesis is added.
                query.deleteCharAt(query.length() - 1);
                query.append(")");
                stmt = connection.createStatement();
                rs = stmt.executeQuery(query.toString());
                while (rs.next()) {
                    Long ciid = 0L;
                    String sysId = null;
                    // getLong returns 0 for SQL NULL as well as for a stored 0, and both cases
                    // fall back to the SYSID string.
                    if (rs.getLong("CIID") != 0L) {//NO I18N
                        ciid = rs.getLong("CIID");//NO I18N
                        uniqueIDtoCIID.put(rs.getLong("RESOURCEID"), ciid);//NO I18N
                    } else {
                        sysId = rs.getString("SYSID");//NO I18N
                        uniqueIDtoCIID.put(rs.getLong("RESOURCEID"), sysId);//NO I18N
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uniqueIDtoCIID;
    }

    /**
     * Always maps "SDPOP" to the SDP handler's service, whether or not the sync setting is
     * enabled.
     */
    @Override
    public HashMap<String, Object> integratedProductServiceClass() {
        HashMap<String, Object> enabledTPIService = new HashMap<>();
        try {
            enabledTPIService.put("SDPOP", SDPTPIHandler.getInstance().getService());//NO I18N
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabledTPIService;
    }

    /**
     * APM access is granted only when the user's cached visibility flag is true and their APM role
     * is ADMIN or ENTERPRISEADMIN. OPU access is granted only when the module is enabled and
     * visible and the user is not a scoped SPM user. An exception before a put leaves that
     * application's key out of the map.
     */
    public Map<RDBConstants.ITOMApplication, Boolean> modulevsUserAccess() {
        Map<RDBConstants.ITOMApplication, Boolean> moduleAccess = new HashMap<>();
        try {
            final Long userID = APIUtil.getInstance().getUserId();
            String userName = APIUtil.getInstance().getUserNameWithDomainName(userID);
            // The API cache entry is keyed by user ID. When it is missing, isAPMVisible stays
            // false.
            OpManagerAPICache apicache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", userID);//NO I18N
            Boolean isAPMVisible = false;
            if (apicache != null) {
                isAPMVisible = apicache.getVisibleModuleMap().get("isAPMVisible");//NO I18N                             
            }
            String apmRole = UserCacheUtil.getInstance().getAPMRole(userID, userName);
            // If the cache has no isAPMVisible flag, the APM module is treated as not visible.
            if (Boolean.TRUE.equals(isAPMVisible) && apmRole != null && ("ADMIN".equals(apmRole) || "ENTERPRISEADMIN".equals(apmRole))) {//NO I18N   
                moduleAccess.put(RDBConstants.ITOMApplication.APM, true);
            } else {
                moduleAccess.put(RDBConstants.ITOMApplication.APM, false);
            }
            Boolean isOPUModuleVisible = com.adventnet.netutils.fw.util.CommonUtil.checkforOPUModuleEnableandVisibled();
            // Users with a scope are denied OPU even when the module is visible.
            boolean isopuScopeUser = new OpUtilsUserScopeUtil().isSPMScopeUser();
            if (isOPUModuleVisible) {
                if (isopuScopeUser) {
                    moduleAccess.put(RDBConstants.ITOMApplication.OPU, false);
                } else {
                    moduleAccess.put(RDBConstants.ITOMApplication.OPU, true);

                }
            } else {
                moduleAccess.put(RDBConstants.ITOMApplication.OPU, false);
            }
        } catch (Exception e) {
            rdbLogerr.log(Level.SEVERE, "Exception getting in modulevsUserAccess | Exception message : {0}", e.getMessage());
        }
        rdbLogout.log(Level.INFO, "Module Access Data: {0}", moduleAccess);
        return moduleAccess;
    }

}
