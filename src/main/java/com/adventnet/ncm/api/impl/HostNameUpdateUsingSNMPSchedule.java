/*
 * Reads device host names over SNMP and stores them as resource names for a list of resource IDs.
 * For each resource, run first tries the SNMP profile already associated with it. It then falls
 * back to the selected profiles in order until one yields a host name. updateHostForResource
 * borrows an SNMP target from the factory and sets it up for SNMPv3 or v1 from a credential map.
 * It then reads the host name, writes it to NCMResource, notifies the grid and may forward the
 * change, returning the target in its finally block.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.NCMSnmpUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class HostNameUpdateUsingSNMPSchedule implements Runnable {

    private static Logger logger = Logger.getLogger(HostNameUpdateUsingSNMPSchedule.class.getName());
    /**
     * Elements are expected to be Long resource IDs; run casts each one.
     */
    List resourceIds = new ArrayList();
    /**
     * Profile names tried in array order when the associated profile yields no host name.
     */
    String[] selectedProfiles = null;

    public HostNameUpdateUsingSNMPSchedule(List resourceIds, String[] selectedProfiles) {
        this.resourceIds = resourceIds;
        this.selectedProfiles = selectedProfiles;
    }

    @Override
    public void run() {
        logger.log(Level.INFO, "HostName updation initiated..........");
        for (int i = 0; i < resourceIds.size(); i++) {
            Long resId = (Long) resourceIds.get(i);
            HashMap<String, String> credentialDetails = null;
            String profileName = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resId);
            boolean hostUpdated = false;
            if (profileName != null) {
                logger.log(Level.INFO, "Resource : " + resId + " is associated to profile : " + profileName);
                // Drops the first five characters of the associated profile name before fetching
                // its credential map.
                profileName = profileName.substring(5);
                credentialDetails = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profileName);
                hostUpdated = updateHostForResource(resId, credentialDetails);
            }
            // Reached when the resource has no associated profile or when updating with it
            // returned false.
            if (!hostUpdated) {
                logger.log(Level.INFO, "###Proceeding to update host name using selected profiles for resource : " + resId);
                for (String snmpProfile : selectedProfiles) {
                    // Each fallback profile has its own try, so an exception with one profile is
                    // logged and the next is tried.
                    try {
                        credentialDetails = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(snmpProfile);
                        hostUpdated = updateHostForResource(resId, credentialDetails);
                        // The first success stops the loop; later profiles are not tried.
                        if (hostUpdated) {
                            break;
                        }
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "###Exception occurred while updating hostname for :: " + resId + " using profile : " + snmpProfile);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a non-null host name was read and the database update, notification
     * and forwarding ran without an exception reaching the outer catch. Any failure is logged and
     * yields false.
     */
    private boolean updateHostForResource(Long resourceID, HashMap<String, String> credentialDetails) {
        String ip = null;
        boolean hostUpdated = false;
        NCMSnmpTarget ncmSnmpTarget = null;
        NCMSnmpUtil ncmSnmpUtil = null;
        try {
            ncmSnmpTarget = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
            ncmSnmpUtil = NCMSnmpUtil.getInstance();
            ip = RESTApiQueryUtil.getInstance().ipAddrforResId(resourceID);
            logger.log(Level.INFO, "### Updating Hostname for resource : " + resourceID + " IP : " + ip);

            SnmpTarget target = null;
            boolean isSuccess = true;
            String statusMsg = null;
            // port, timeout and retries must be numeric strings in the map; a missing or
            // non-numeric value throws, is caught below and the method returns false.
            int port = Integer.valueOf(credentialDetails.get("port"));
            int timeout = Integer.valueOf(credentialDetails.get("timeout"));
            int retries = Integer.valueOf(credentialDetails.get("retries"));
            String snmpVersion = credentialDetails.get("VER_TYPE");
            // Only VER_TYPE "3" selects SNMPv3; any other value, or none, uses v1 with the
            // community string.
            if (snmpVersion != null && snmpVersion.equalsIgnoreCase("3")) {
                try {
                    ncmSnmpUtil.initSnmpV3Target(ncmSnmpTarget, ip, port, timeout, retries, credentialDetails);
                } catch (Exception ncmEx) {
                    isSuccess = false;
                    logger.log(Level.SEVERE, "###Exception while initialising SNMPv3 target for device : " + ip, ncmEx);
                    // Returning here still runs the finally block, so the borrowed target goes
                    // back to the factory.
                    return hostUpdated;
                }
            } else {
                logger.log(Level.INFO, "### V1 version");
                String community = credentialDetails.get("community");
                ncmSnmpUtil.initSnmpV1Target(ncmSnmpTarget, ip, port, community, timeout, retries);
            }
            String hostName = ncmSnmpUtil.getHostname(ncmSnmpTarget);
            logger.log(Level.INFO, "### HostName : " + hostName);
            // A null host name skips the database work and leaves the result false, so run moves
            // on to another profile.
            if (hostName != null) {
                SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
                sq.addSelectColumn(new Column("NCMResource", "*"));
                Criteria criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceID, 0);
                sq.setCriteria(criteria);
                Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                DataObject dobj = persistence.get(sq);
                Row row = null;
                // If no row exists for the ID, dobj is unchanged, yet the update, notification and
                // forwarding still run and the result is true.
                if (!dobj.isEmpty()) {
                    row = dobj.getFirstRow("NCMResource");
                    row.set("RESOURCENAME", hostName);
                    dobj.updateRow(row);
                }
                DataObject clonedObj = (DataObject) dobj.clone();
                persistence.update(dobj);
                NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("UPDATE", "NCMResource");
                if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 2){
                    try {
                        NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(clonedObj, false, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                hostUpdated = true;
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "###Exception while fetching hostname for device : " + ip, e);
        } finally {
            // Called on every exit path, including when getSnmpTarget failed and ncmSnmpTarget is
            // still null.
            NCMSnmpTargetFactory.getInstance().returnSnmpTarget(ncmSnmpTarget);
        }
        return hostUpdated;
    }
}
