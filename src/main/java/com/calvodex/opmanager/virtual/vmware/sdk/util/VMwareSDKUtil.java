/*
 * Wraps lists of object references as typed entity objects bound to a server connection, and reads
 * chosen properties of a single object into a map from property name to value. Conversion first
 * counts the references whose type string equals the requested type, sizes an array of the
 * matching entity class to that count, then fills it in list order. The property reads build a
 * single-object filter spec, page through the results with continuation tokens, and merge every
 * returned property into one map. The two property-read overloads differ only in where they get
 * the service content and port.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.util;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.ClusterComputeResource;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.ComputeResource;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.Datacenter;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.Datastore;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.DistributedVirtualPortgroup;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.Folder;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.HostSystem;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.ManagedEntity;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.Network;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.ResourcePool;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.VirtualApp;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.VirtualMachine;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.VmwareDistributedVirtualSwitch;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.RetrieveOptions;
import com.vmware.vim25.RetrieveResult;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers and keeps no state between calls.
 */
public class VMwareSDKUtil {

    /**
     * Example: for references [VirtualMachine vm-1, HostSystem host-2, VirtualMachine vm-3] and
     * entityType "VirtualMachine", the count is 2 and the result is a VirtualMachine array that
     * wraps vm-1 and vm-3 in that order. The array's runtime type is the specific subclass array,
     * so callers can cast the returned ManagedEntity[] to it.
     */
    public static ManagedEntity[] createManagedEntitiesFromMORef(List<ManagedObjectReference> moRefList,
                                                                 ServerConnection service, String entityType) {
        // Counting first gives the exact array length, because each typed case below skips
        // references of any other type.
        int entityCount = 0;
        for (ManagedObjectReference moref : moRefList) {
            if (moref.getType().equals(entityType)) {
                entityCount++;
            }
        }
        // Next free slot in the array being filled; only one case runs, so a single counter serves
        // them all.
        int index = 0;
        // A Java switch on a String compares with equals, and a null entityType throws
        // NullPointerException here when the list is non-empty.
        switch (entityType) {

            case "VirtualMachine":
                VirtualMachine vms[] = new VirtualMachine[entityCount];
                // The loop walks the whole list while index advances only on a type match, so the
                // array fills from slot 0 with no gaps and ends exactly at entityCount.
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        vms[index++] = new VirtualMachine(moRefList.get(i), service);
                    }
                }
                return vms;
            // Every named case repeats the same count-and-fill pattern and differs only in the
            // entity class it constructs.
            case "HostSystem":
                HostSystem hosts[] = new HostSystem[entityCount];
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        hosts[index++] = new HostSystem(moRefList.get(i), service);
                    }
                }
                return hosts;
            case "Network":
                Network networks[] = new Network[entityCount];
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        networks[index++] = new Network(moRefList.get(i), service);
                    }
                }
                return networks;
            case "Folder":
                Folder folders[] = new Folder[entityCount];
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        folders[index++] = new Folder(moRefList.get(i), service);
                    }
                }
                return folders;
            case "ResourcePool":
                ResourcePool resourcePools[] = new ResourcePool[entityCount];
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        resourcePools[index++] = new ResourcePool(moRefList.get(i), service);
                    }
                }
                return resourcePools;
            case "ComputeResource":
                ComputeResource computeResource[] = new ComputeResource[entityCount];
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        computeResource[index++] = new ComputeResource(moRefList.get(i), service);
                    }
                }
                return computeResource;
            case "ClusterComputeResource":
                ClusterComputeResource clusters[] = new ClusterComputeResource[entityCount];
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        clusters[index++] = new ClusterComputeResource(moRefList.get(i), service);
                    }
                }
                return clusters;
            case "Datastore":
                Datastore datastore[] = new Datastore[entityCount];
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        datastore[index++] = new Datastore(moRefList.get(i), service);
                    }
                }
                return datastore;
            case "Datacenter":
                Datacenter datacenter[] = new Datacenter[entityCount];
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        datacenter[index++] = new Datacenter(moRefList.get(i), service);
                    }
                }
                return datacenter;
            case "VmwareDistributedVirtualSwitch":
                VmwareDistributedVirtualSwitch vmwareDVSwitch[] = new VmwareDistributedVirtualSwitch[entityCount];
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        vmwareDVSwitch[index++] = new VmwareDistributedVirtualSwitch(moRefList.get(i), service);
                    }
                }
                return vmwareDVSwitch;
            // The type names here must equal the reference type strings exactly, since the same
            // string is used both to count and to pick the case.
            case "DistributedVirtualPortgroup":
                DistributedVirtualPortgroup dvVirtualPortGroup[] = new DistributedVirtualPortgroup[entityCount];
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        dvVirtualPortGroup[index++] = new DistributedVirtualPortgroup(moRefList.get(i), service);
                    }
                }
                return dvVirtualPortGroup;
            case "VirtualApp":
                VirtualApp vApp[] = new VirtualApp[entityCount];
                for (int i = 0; i < moRefList.size(); i++) {
                    if (moRefList.get(i).getType().equals(entityType)) {
                        vApp[index++] = new VirtualApp(moRefList.get(i), service);
                    }
                }
                return vApp;

            // Any other type name wraps every reference as a plain ManagedEntity whatever its own
            // type, so the length is the list size rather than entityCount. Example: "StoragePod"
            // with 4 references of mixed types gives 4 entries. This constructor takes the
            // connection first and the reference second, the reverse of the typed constructors.
            default:
                ManagedEntity me[] = new ManagedEntity[moRefList.size()];
                for (int i = 0; i < moRefList.size(); i++) {
                    me[index++] = new ManagedEntity(service, moRefList.get(i));
                }
                return me;
        }
    }

    /**
     * Gets the connection from rootFolder and otherwise behaves like the overload that takes the
     * service content and port directly; the map is returned with raw types, keyed by property
     * name.
     */
    public static Map getDataFromParent(ManagedObjectReference mor, Folder rootFolder, String morefType, String... properties)
            throws RuntimeFaultFaultMsg, InvalidPropertyFaultMsg {
        // The varargs property names become the property list of a spec that covers only mor.
        PropertyFilterSpec propertyFilterSpecs = PropertyCollectorUtil.createPropertyFilterSpecsForSingleMOR(mor, morefType, properties);

        ServerConnection sc = rootFolder.getServerConnection();
        ServiceContent serviceContent = sc.getServiceContent();
        VimPortType vimPort = sc.getVimService();
        ManagedObjectReference propertyCollector = serviceContent.getPropertyCollector();
        List<PropertyFilterSpec> propertyFilterSpecsList = new ArrayList<PropertyFilterSpec>();
        propertyFilterSpecsList.add(propertyFilterSpecs);

        RetrieveResult results = vimPort.retrievePropertiesEx(propertyCollector, propertyFilterSpecsList, new RetrieveOptions());
        String token = null;
        // Properties from every page land in this one map, and a name seen again replaces its
        // earlier value.
        Map<String, Object> entityProps = new HashMap<String, Object>();
        // The loop stops on a null result or an empty object list; an empty first page yields an
        // empty map, not null.
        while (results != null && !results.getObjects().isEmpty()) {
            storeResultsInMap(results, entityProps, morefType);
            token = results.getToken();
            results = (token == null ? null : vimPort.continueRetrievePropertiesEx(propertyCollector, token));
        }
        return entityProps;
    }

    /**
     * For callers that already hold service content and a port and have no Folder to take them
     * from; the retrieval and paging are the same as in the other overload.
     */
    public static Map getDataFromParent(ManagedObjectReference mor, ServiceContent serviceContent, VimPortType vimPort, String morefType, String... properties)
            throws RuntimeFaultFaultMsg, InvalidPropertyFaultMsg {
        PropertyFilterSpec propertyFilterSpecs = PropertyCollectorUtil.createPropertyFilterSpecsForSingleMOR(mor, morefType, properties);
        ManagedObjectReference propertyCollector = serviceContent.getPropertyCollector();

        List<PropertyFilterSpec> propertyFilterSpecsList = new ArrayList<PropertyFilterSpec>();
        propertyFilterSpecsList.add(propertyFilterSpecs);

        RetrieveResult results = vimPort.retrievePropertiesEx(propertyCollector, propertyFilterSpecsList, new RetrieveOptions());
        String token = null;
        Map<String, Object> entityProps = new HashMap<String, Object>();
        while (results != null && !results.getObjects().isEmpty()) {
            storeResultsInMap(results, entityProps, morefType);
            token = results.getToken();
            results = (token == null ? null : vimPort.continueRetrievePropertiesEx(propertyCollector, token));
        }
        return entityProps;
    }

    /**
     * Copies each returned property into entityProps under its name. When several objects are
     * returned, a later object's property replaces an earlier one with the same name; the
     * morefType argument does not affect the result.
     */
    private static void storeResultsInMap(RetrieveResult results, Map<String, Object> entityProps, String morefType) {
        List<ObjectContent> oCont = (results != null ? results.getObjects() : null);
        if (oCont != null) {
            for (ObjectContent oc : oCont) {
                List<DynamicProperty> props = oc.getPropSet();
                if (props != null) {
                    for (DynamicProperty prop : props) {
                        String key = prop.getName();
                        Object value = prop.getVal();
                        // HashMap accepts null values, so a property whose value is null is still
                        // stored with its name as the key.
                        entityProps.put(key, value);
                    }
                }
            }
        }
    }
}
