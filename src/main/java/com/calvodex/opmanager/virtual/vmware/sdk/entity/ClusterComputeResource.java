/*
 * Holds the cluster-specific vSphere properties of one cluster reference and fills them from a
 * property map. getData fetches the requested properties through the root folder.
 * setClusterComputeResourceProps claims the cluster keys it recognises, and the remaining entries
 * then go to the compute-resource setter and finally the managed-entity setter. Each matched entry
 * is removed here, so only keys not claimed at this level reach the next one.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.entity;

import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.calvodex.opmanager.virtual.vmware.sdk.util.VMwareSDKUtil;
import com.vmware.vim25.ArrayOfClusterActionHistory;
import com.vmware.vim25.ArrayOfClusterDrsFaults;
import com.vmware.vim25.ArrayOfClusterDrsMigration;
import com.vmware.vim25.ArrayOfClusterDrsRecommendation;
import com.vmware.vim25.ArrayOfClusterRecommendation;
import com.vmware.vim25.ClusterActionHistory;
import com.vmware.vim25.ClusterComputeResourceHCIConfigInfo;
import com.vmware.vim25.ClusterConfigInfo;
import com.vmware.vim25.ClusterConfigInfoEx;
import com.vmware.vim25.ClusterDrsFaults;
import com.vmware.vim25.ClusterDrsMigration;
import com.vmware.vim25.ClusterDrsRecommendation;
import com.vmware.vim25.ClusterRecommendation;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;

import java.util.Iterator;
import java.util.Map;

public class ClusterComputeResource extends ComputeResource {

    /**
     * These fields stay null until getData or a setter fills them; array fields are unwrapped from
     * the SDK's ArrayOf list wrappers.
     */
    ClusterActionHistory[] actionHistory;
    ClusterConfigInfo configuration;
    ClusterDrsFaults[] drsFault;
    ClusterDrsRecommendation[] drsRecommendation;
    ClusterComputeResourceHCIConfigInfo hciConfig;
    ClusterDrsMigration[] migrationHistory;
    ClusterRecommendation[] recommendation;
    /**
     * Filled from the "configurationEx" property key, not from a key named after this field.
     */
    ClusterConfigInfoEx clusterConfigurationEx;

    public ClusterComputeResource(ManagedObjectReference mor, ServerConnection sc) {
        super(mor, sc);
    }
    
    public ClusterActionHistory[] getActionHistory() {
        return actionHistory;
    }

    public void setActionHistory(ClusterActionHistory[] actionHistory) {
        this.actionHistory = actionHistory;
    }

    public ClusterConfigInfo getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ClusterConfigInfo configuration) {
        this.configuration = configuration;
    }

    public ClusterDrsFaults[] getDrsFault() {
        return drsFault;
    }

    public void setDrsFault(ClusterDrsFaults[] drsFault) {
        this.drsFault = drsFault;
    }

    public ClusterDrsRecommendation[] getDrsRecommendation() {
        return drsRecommendation;
    }

    public void setDrsRecommendation(ClusterDrsRecommendation[] drsRecommendation) {
        this.drsRecommendation = drsRecommendation;
    }

    public ClusterComputeResourceHCIConfigInfo getHciConfig() {
        return hciConfig;
    }

    public void setHciConfig(ClusterComputeResourceHCIConfigInfo hciConfig) {
        this.hciConfig = hciConfig;
    }

    public ClusterDrsMigration[] getMigrationHistory() {
        return migrationHistory;
    }

    public void setMigrationHistory(ClusterDrsMigration[] migrationHistory) {
        this.migrationHistory = migrationHistory;
    }

    public ClusterRecommendation[] getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(ClusterRecommendation[] recommendation) {
        this.recommendation = recommendation;
    }

    public ClusterConfigInfoEx getClusterConfigurationEx() {
        return clusterConfigurationEx;
    }

    public void setClusterConfigurationEx(ClusterConfigInfoEx configurationEx) {
        this.clusterConfigurationEx = configurationEx;
    }
      
    /**
     * requiredProps are property names to fetch. The resulting map is consumed top-down by the
     * cluster setter, then the compute-resource setter, then the managed-entity setter.
     */
    public void getData(String... requiredProps)throws RuntimeFaultFaultMsg,InvalidPropertyFaultMsg{
        Folder rootFolder = service.getServiceInstance().getRootFolder();
        Map<String, Object> clusterComputeResourceProps = VMwareSDKUtil.getDataFromParent(getMOR(), rootFolder,"ClusterComputeResource",requiredProps);
        setClusterComputeResourceProps(clusterComputeResourceProps);

        // Skips the lower-level setters once every key has been claimed; the second check is
        // evaluated again after the compute-resource setter has run.
        if (!clusterComputeResourceProps.isEmpty()) {
            setComputeResourceProps(clusterComputeResourceProps);
        }

        if (!clusterComputeResourceProps.isEmpty()) {
            setManagedEntityProps(clusterComputeResourceProps);
        }
    }
    
    /**
     * Consumes recognised keys and leaves unknown ones in the map. For example, a map holding
     * configuration and name keeps only name afterwards. Array-valued keys are cast to their
     * wrapper and unwrapped, so a null value there throws, while a null for a plain-object key
     * just stores null.
     */
    public void setClusterComputeResourceProps(Map<String, Object> clusterComputeResourceProps) {
        Iterator<Map.Entry<String, Object>> iterator = clusterComputeResourceProps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            boolean found = false;

            switch (entry.getKey()) {
                case "actionHistory":
                    // toArray with a zero-length array allocates a result sized to the list, so a
                    // list of 3 entries gives an array of length 3.
                    actionHistory = ((ArrayOfClusterActionHistory) entry.getValue()).getClusterActionHistory().toArray(new ClusterActionHistory[0]);
                    found = true;
                    break;
                case "configuration":
                    configuration = (ClusterConfigInfo) entry.getValue();
                    found = true;
                    break;
                case "drsFault":
                    drsFault = ((ArrayOfClusterDrsFaults) entry.getValue()).getClusterDrsFaults().toArray(new ClusterDrsFaults[0]);
                    found = true;
                    break;
                case "drsRecommendation":
                    drsRecommendation = ((ArrayOfClusterDrsRecommendation) entry.getValue()).getClusterDrsRecommendation().toArray(new ClusterDrsRecommendation[0]);
                    found = true;
                    break;
                case "hciConfig":
                    hciConfig = (ClusterComputeResourceHCIConfigInfo) entry.getValue();
                    found = true;
                    break;
                case "migrationHistory":
                    migrationHistory = ((ArrayOfClusterDrsMigration) entry.getValue()).getClusterDrsMigration().toArray(new ClusterDrsMigration[0]);
                    found = true;
                    break;
                case "recommendation":
                    recommendation = ((ArrayOfClusterRecommendation) entry.getValue()).getClusterRecommendation().toArray(new ClusterRecommendation[0]);
                    found = true;
                    break;
                case "configurationEx":
                    clusterConfigurationEx = (ClusterConfigInfoEx) entry.getValue();
                    found = true;
                    break;
                default:
                    break;
            }

            // Removing through the iterator keeps the traversal valid; removing through the map
            // directly would throw ConcurrentModificationException on the next step.
            if (found) {
                iterator.remove();
            }

        }
    }


}
