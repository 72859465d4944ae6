/*
 * Holds a datastore's vSphere properties and fills them from a property map fetched through the
 * root folder. getData runs two levels: setDatastoreProps claims and removes the datastore keys,
 * and whatever remains goes to the managed-entity setter. Virtual machines are kept as
 * VirtualMachine wrappers that share this entity's connection and are not populated here.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.calvodex.opmanager.virtual.vmware.sdk.util.VMwareSDKUtil;
import com.vmware.vim25.ArrayOfDatastoreHostMount;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.DatastoreCapability;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.StorageIORMInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Datastore extends ManagedEntity{
    
    DatastoreCapability capability;
    /**
     * Kept as the SDK's list, unlike vm, which is turned into an array of wrappers.
     */
    List<DatastoreHostMount> host;
    DatastoreInfo info;
    StorageIORMInfo iormConfiguration;
    DatastoreSummary summary;
    /**
     * Each element only wraps a reference and the connection; its own properties need a separate
     * getData call.
     */
    VirtualMachine[] vm;

    public Datastore(ManagedObjectReference mor, ServerConnection sc) {
        super(sc, mor);
    }

    public DatastoreCapability getCapability() {
        return capability;
    }

    public void setCapability(DatastoreCapability capability) {
        this.capability = capability;
    }

    public List<DatastoreHostMount> getHost() {
        return host;
    }

    public void setHost(List<DatastoreHostMount> host) {
        this.host = host;
    }

    public DatastoreInfo getInfo() {
        return info;
    }

    public void setInfo(DatastoreInfo info) {
        this.info = info;
    }

    public StorageIORMInfo getIormConfiguration() {
        return iormConfiguration;
    }

    public void setIormConfiguration(StorageIORMInfo iormConfiguration) {
        this.iormConfiguration = iormConfiguration;
    }

    public DatastoreSummary getSummary() {
        return summary;
    }

    public void setSummary(DatastoreSummary summary) {
        this.summary = summary;
    }

    public VirtualMachine[] getVms() {
        return vm;
    }

    public void setVms(VirtualMachine[] vm) {
        this.vm = vm;
    }
    
    /**
     * The datastore setter runs first and removes its keys; the managed-entity setter runs only if
     * any entries remain.
     */
    public void getData(String... requiredProps)throws RuntimeFaultFaultMsg,InvalidPropertyFaultMsg{
        Folder rootFolder = service.getServiceInstance().getRootFolder();
        Map<String, Object> datastoreProps = VMwareSDKUtil.getDataFromParent(getMOR(), rootFolder,"Datastore",requiredProps);
        setDatastoreProps(datastoreProps);

        if (!datastoreProps.isEmpty()) {
            setManagedEntityProps(datastoreProps);
        }
    }
    
    /**
     * This setter has no default branch, so an unmatched key leaves found false and the entry
     * stays in the map. A null value for "host" throws when it is unwrapped.
     */
    public void setDatastoreProps(Map<String, Object> datastoreProps){
        Iterator<Map.Entry<String, Object>> iterator = datastoreProps.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String,Object> entry = iterator.next();
            boolean found = false;
            switch(entry.getKey()){
                case "capability":
                    this.capability = (DatastoreCapability)entry.getValue();
                    found = true;
                    break;
                case "host":
                    this.host = ((ArrayOfDatastoreHostMount) entry.getValue()).getDatastoreHostMount() ;
                    found = true;
                    break;
                case "vm":
                    ArrayOfManagedObjectReference vmArray = (ArrayOfManagedObjectReference)entry.getValue();
                    // A null vm array leaves vm unchanged, but the key is still removed. Two
                    // references produce an array of two VirtualMachine wrappers that share
                    // this.service.
                    if(vmArray != null)
                    {
                        List<ManagedObjectReference> vmMoref = vmArray.getManagedObjectReference();
                        int vmCount = vmMoref.size();
                        vm = new VirtualMachine[vmCount];                
                        for(int i=0;i<vmCount;i++)
                        {
                            vm[i] = new VirtualMachine(vmMoref.get(i),this.service);
                        }
                    }
                    found = true;
                    break;
                case "summary":
                    this.summary = (DatastoreSummary)entry.getValue();
                    found = true;
                    break;
                case "info":
                    this.info = (DatastoreInfo)entry.getValue();
                    found = true;
                    break;
                case "iormConfiguration":
                    this.iormConfiguration = (StorageIORMInfo)entry.getValue();
                    found = true;
                    break;
            }
            if(found){
                iterator.remove();
            }
        }
    }
}
