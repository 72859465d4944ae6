/*
 * Holds a distributed virtual portgroup's config, key and port keys, and fills them from a
 * property map fetched through the root folder. getData passes the map down three levels: this
 * class's setter, then the network setter, then the managed-entity setter. Each level receives
 * only the entries that earlier levels did not claim.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.calvodex.opmanager.virtual.vmware.sdk.util.VMwareSDKUtil;
import com.vmware.vim25.ArrayOfString;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;

import java.util.Iterator;
import java.util.Map;

public class DistributedVirtualPortgroup extends Network{

    DVPortgroupConfigInfo config;
    String key;
    /**
     * Unwrapped from the SDK's ArrayOfString list into a plain array.
     */
    String[] portKeys;    

    
    public DistributedVirtualPortgroup(ManagedObjectReference mor,ServerConnection sc){
        super(mor,sc);
    }

    public DVPortgroupConfigInfo getConfig() {
        return config;
    }

    public void setConfig(DVPortgroupConfigInfo config) {
        this.config = config;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String[] getPortKeys() {
        return portKeys;
    }

    public void setPortKeys(String[] portKeys) {
        this.portKeys = portKeys;
    }
    
     /**
      * Each lower-level setter runs only if entries remain; the second check is evaluated after
      * the network setter has run.
      */
     public void getData(String... requiredProps) throws RuntimeFaultFaultMsg,InvalidPropertyFaultMsg{
        Folder rootFolder = service.getServiceInstance().getRootFolder();
        Map<String, Object> dvportgropuProps = VMwareSDKUtil.getDataFromParent(getMOR(), rootFolder,"DistributedVirtualPortgroup",requiredProps);
        setDVPortgroupProps(dvportgropuProps);

        if (!dvportgropuProps.isEmpty()) {
            setNetworkProps(dvportgropuProps);
        }
        if (!dvportgropuProps.isEmpty()) {
            setManagedEntityProps(dvportgropuProps);
        }
    }

    /**
     * Removes the config, key and portKeys entries and leaves others for the parent setters. A
     * null portKeys value throws when it is unwrapped, while null config or key values are simply
     * stored.
     */
    public void setDVPortgroupProps(Map<String, Object> dvportgropuProps) {
        Iterator<Map.Entry<String, Object>> iterator = dvportgropuProps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            boolean found = false;

            switch (entry.getKey()) {
                case "config":
                    config = (DVPortgroupConfigInfo) entry.getValue();
                    found = true;
                    break;
                case "key":
                    key = (String) entry.getValue();
                    found = true;
                    break;
                case "portKeys":
                    portKeys = ((ArrayOfString) entry.getValue()).getString().toArray(new String[0]);
                    found = true;
                    break;
                default:
                    break;
            }

            if (found) {
                iterator.remove();
            }

        }
    }
}
