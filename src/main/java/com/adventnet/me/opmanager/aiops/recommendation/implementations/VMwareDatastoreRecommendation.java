/*
 * Builds the impact and recommendation messages for a datastore forecast alert by filling
 * placeholders in localized message templates. getImpact names the VMs stored only on the alerted
 * datastore, and getRecommendation estimates the extra space needed over the rule's rearm period
 * and names snapshots or large disk files that could be removed. Both read the datastore from the
 * alert's MONAME column and fall back to the template's backup message when data is missing.
 * Snapshot and disk details come from the vCenter connection of the datastore's parent device.
 */
package com.adventnet.me.opmanager.aiops.recommendation.implementations;

import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.forecastalert.ForecastRule;
import com.adventnet.me.opmanager.aiops.recommendation.model.ImpactResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationResult;
import com.adventnet.me.opmanager.aiops.recommendation.model.RecommendationTemplate;
import com.adventnet.me.opmanager.aiops.recommendation.util.RecommendationDBUtil;
import com.adventnet.me.opmanager.aiops.recommendation.util.RecommendationUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.virtual.vmware.poll.VMwareSessionHandler;
import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.VirtualMachine;
import com.calvodex.opmanager.virtual.vmware.util.VMwareUtil;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualMachineFileLayoutEx;
import com.vmware.vim25.VirtualMachineFileLayoutExFileInfo;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VMwareDatastoreRecommendation extends Recommendation {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static VMwareDatastoreRecommendation object;

    private VMwareDatastoreRecommendation() {

    }

    /**
     * Creates the instance lazily on first use, and every later call returns that same object.
     */
    public static VMwareDatastoreRecommendation getInstance() {

        if(object == null) {
            object = new VMwareDatastoreRecommendation();
        }
        return object;
    }

    @Override
    public String getTitle(Row alert, ForecastRule forecastRule, RecommendationTemplate recommendation) {
        return NmsUtil.GetString(recommendation.getTitle());
    }

    @Override
    public ImpactResult getImpact(Row alert, ForecastRule forecastRule, RecommendationTemplate recommendation, long pollID, String protocol, String groupname) {
        ImpactResult impact = new ImpactResult();
        List<String> vmNames = RecommendationDBUtil.getInstance().getVMsExclusiveForThisDatastore(alert.getString("MONAME"));

        // With no exclusive VMs there is nothing to name, so the template's backup impact message
        // is used.
        if(vmNames == null || vmNames.isEmpty()) {
            impact.setMessage(NmsUtil.GetString(recommendation.getImpactMessageBackup()));
            return impact;
        }

        String virtualMachines = vmNames.get(0);

        if(vmNames.size() == 1) {
            impact.setMessage(NmsUtil.GetString(recommendation.getImpactMessage()).replace("$VMS", virtualMachines));
            return impact;
        }

        virtualMachines = virtualMachines+", "+vmNames.get(1);

        if(vmNames.size() == 2) {
            impact.setMessage(NmsUtil.GetString(recommendation.getImpactMessage()).replace("$VMS", virtualMachines));
            return impact;
        }

        // Example: VMs [a, b, c, d] give "$VMS" = "a, b" and "$NUM" = 2, with all four names kept
        // in the properties.
        impact.setImpactProps("$VMS", vmNames);

        impact.setMessage(NmsUtil.GetString("webclient.zia.recommendation.vmwaredatastore.impact.other")
                .replace("$VMS", virtualMachines)
                .replace("$NUM", (vmNames.size()-2)+""));

        return impact;
    }

    @Override
    public RecommendationResult getRecommendation(Row alert, ForecastRule forecastRule, RecommendationTemplate recommendation, int timeToFillResource, double currentUsage, long pollID, String protocol, String groupname) {
        RecommendationResult recommendationResult = new RecommendationResult();

        Map<String, Long> datastoreStorageDetails = null;
        try {
            datastoreStorageDetails = RecommendationUtil.getInstance().getDatastoreStorageDetails(alert.getString("MONAME"));
        } catch (DataAccessException e) {
            recommendationResult.setMessage(NmsUtil.GetString(recommendation.getRecommedationMessageBackup()));
            return recommendationResult;
        }

        // Both FREESPACE_MB and CAPACITY_MB are read below, so fewer than two entries means the
        // backup message.
        if(datastoreStorageDetails == null || datastoreStorageDetails.size() < 2) {
            recommendationResult.setMessage(NmsUtil.GetString(recommendation.getRecommedationMessageBackup()));
            return recommendationResult;
        }

        // MB values are divided by 1024 to give GB, matching the "GB" units placed in the
        // messages.
        double freeSpace = datastoreStorageDetails.get("FREESPACE_MB") / (double)1024;
        double totalCapacity = datastoreStorageDetails.get("CAPACITY_MB") / (double)1024;

        double usedSpace = totalCapacity - freeSpace;

        // Example: 51200 MB free is 50 GB, and with 10 units to fill this is 5 GB per unit, so a
        // rearm of 3 needs 15 GB. A timeToFillResource of 0 gives Infinity here, since this is
        // double division.
        double perDayResourceConsumption = freeSpace / timeToFillResource;

        // space that would be consumed during the rearm period
        double extraSpaceRequired = (perDayResourceConsumption * forecastRule.getRearm());


        // Holds snapshot names when the scanned VM has snapshots, otherwise disk file names
        // ordered largest first.
        List<String> snapshots = getVMSnapshotDetails(alert.getString("MONAME"));

        // Without anything to name, the message only states the space required.
        if(snapshots == null || snapshots.isEmpty()) {
            recommendationResult.setMessage(NmsUtil.GetString("webclient.zia.recommendation.vmwaredatastore.message.other")
                    .replace("$NUM", ReportUtil.getGraphDecimalFormat(extraSpaceRequired))
                    .replace("$UNITS", "GB"));
            return recommendationResult;
        }

        String snapshotName = snapshots.get(0);

        if(snapshots.size() == 1) {
            recommendationResult.setMessage(NmsUtil.GetString("webclient.zia.recommendation.vmwaredatastore.message.snapshot")
                    .replace("$SNAPSHOTS", snapshotName)
                    .replace("$NUM", ReportUtil.getGraphDecimalFormat(extraSpaceRequired))
                    .replace("$UNITS", "GB"));

            return recommendationResult;
        }

        snapshotName = snapshotName+", "+snapshots.get(1);

        if(snapshots.size() == 2) {
            recommendationResult.setMessage(NmsUtil.GetString("webclient.zia.recommendation.vmwaredatastore.message.snapshot")
                    .replace("$SNAPSHOTS", snapshotName)
                    .replace("$NUM", ReportUtil.getGraphDecimalFormat(extraSpaceRequired))
                    .replace("$UNITS", "GB"));

            return recommendationResult;
        }

        recommendationResult.setRecommendationProps("$SNAPSHOTS", snapshots);

        // Example: five snapshots give two names inline, "$NUM_1" = 3 and "$NUM_2" set to the
        // space required.
        recommendationResult.setMessage(NmsUtil.GetString(recommendation.getRecommendationMessage())
                .replace("$SNAPSHOTS", snapshotName)
                .replace("$NUM_1", (snapshots.size()-2)+"")
                .replace("$NUM_2", ReportUtil.getGraphDecimalFormat(extraSpaceRequired))
                .replace("$UNITS", "GB"));

        return recommendationResult;
    }

    /**
     * Scans the VMs stored only on this datastore and returns the snapshot names of the first one
     * that has any. If none has snapshots, it returns the -flat.vmdk and -sesparse.vmdk files of
     * all scanned VMs, largest first.
     */
    private List<String> getVMSnapshotDetails(String moName){

        List<String> vmMORs = RecommendationDBUtil.getInstance().getVMsMORsExclusiveForThisDatastore(moName);

        String parentDevice = VMwareUtil.getInstance().getVcNameForDsMoName(moName);
        ServerConnection sc=VMwareSessionHandler.getInstance().getServerConnection(parentDevice);
        ManagedObjectReference mobj =  new ManagedObjectReference();
        // One reference object is reused, and its value is set to each VM's MOR inside the loop.
        mobj.setType("VirtualMachine");

        // Keys are sizes in GB in descending order. Two files of exactly the same size share a
        // key, and both are kept in the order they were seen.
        TreeMap<Double, List<String>> map =new TreeMap<>(Collections.reverseOrder());

        for(String mor : vmMORs) {

            mobj.setValue(mor);
            VirtualMachine vm = new VirtualMachine(mobj, sc);
            try{
                // Fetches only the layoutEx and snapshot properties used below, and a VM whose
                // fetch fails is logged and skipped.
                vm.getData("layoutEx","snapshot");
            }
            catch (Exception e) {
                AIOpsLogger.printErr(4,"VMwareDatastore.getVMSnapshotDetails Skipping this VM"+moName,e);
                continue;
            }

            VirtualMachineSnapshotInfo snapshot = vm.getSnapshot();

            if(snapshot == null) {
                continue;
            }

            List<VirtualMachineSnapshotTree> rootSnapshotList = snapshot.getRootSnapshotList();
            final List<String> snapshots = new ArrayList<>();
            getAllSnapshots(snapshots, rootSnapshotList);

            // Returns at the first VM with snapshots, so later VMs are not examined.
            if(snapshots != null && !snapshots.isEmpty()) {
                return snapshots;
            }

            VirtualMachineFileLayoutEx layoutEx = vm.getLayoutEx();

            if(layoutEx == null) {
                continue;
            }

            List<VirtualMachineFileLayoutExFileInfo> files = layoutEx.getFile();
            for (VirtualMachineFileLayoutExFileInfo file : files) {
                if(file.getName().contains("-flat.vmdk") || file.getName().contains("-sesparse.vmdk")) {
                    // Bytes are divided by 2^30 to give GB, and the result is the TreeMap key.
                    double snapshotSize = file.getSize() / (double)1073741824;
                    map.computeIfAbsent(snapshotSize, k -> new ArrayList<>()).add(file.getName());
                }
            }
        }
        // Flattens the map in key order, so the largest files come first.
        List<String> fileNames = new ArrayList<String>();
        for (List<String> names : map.values()) {
            fileNames.addAll(names);
        }
        return fileNames;
    }

    /**
     * Appends names depth first, each parent before its children, and stops at a null child list.
     */
    private void getAllSnapshots(List<String> snapshots, List<VirtualMachineSnapshotTree> rootSnapshotList) {
        if(rootSnapshotList == null) {
            return;
        }
        for (VirtualMachineSnapshotTree snap : rootSnapshotList) {
            snapshots.add(snap.getName());
            getAllSnapshots(snapshots, snap.getChildSnapshotList());
        }
    }
}
