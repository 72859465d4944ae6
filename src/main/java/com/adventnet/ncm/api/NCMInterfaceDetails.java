/*
 * Refreshes the stored interface details of one managed device and is meant to run on a background
 * thread through run(). run() first uses the device's REST interface when the resource has REST
 * credentials and REST interface collection is enabled. If that path is not taken or throws, it
 * queries SNMP at the stored address. If SNMP throws, it falls back to a CLI/SSH or SNMP populator
 * chosen by the device personality. The result of the SNMP/command path is saved as the INTERFACE
 * last-updated state. The static helpers read a resource's management protocol from the database
 * and need no instance.
 */
package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.deviceconfig.util.ResourceInterfacesInfoPopulator;
import com.adventnet.ncm.devicemgmt.utils.CLICiscoInventoryPopulator;
import com.adventnet.ncm.devicemgmt.utils.CLIInterfacesInfoPopulator;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.NCMDeviceRESTUtil;
import com.adventnet.ncm.snmp.NCMSnmpDeviceInterface;
import com.adventnet.ncm.snmp.NCMSnmpUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance carries one device's address, SNMP profile name and resource id, set in the
 * constructor and read by run().
 */
public class NCMInterfaceDetails implements Runnable {

    String profileName = null;
    String ipAddress = null;
    Long resourceID = null;
    private String ip;
    private static final Logger LOGGER = Logger.getLogger(NCMInterfaceDetails.class.getName());

    /**
     * IpAddr may be null; run() then makes only the REST attempt.
     */
    public NCMInterfaceDetails(String IpAddr, String profileName, Long resourceID) {
        this.ipAddress = IpAddr;
        this.profileName = profileName;
        this.resourceID = resourceID;
    }

    /**
     * Every exception is caught and logged, so a failed refresh does not propagate to the thread
     * running this task.
     */
    public void run() {
        try {
            // updateIntf stays true unless the REST populate returns without throwing, and that
            // flag alone decides whether the SNMP path runs next.
            boolean updateIntf = true;
            if ((NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceID)) && NCMConfigletDBUtil.getInstance().isRESTInterfaceEnabledForResource(resourceID)) {
                LOGGER.severe("Updating interface with REST API");
                try {
                    NCMDeviceRESTUtil.getInstance().populateInterfaceDetails(resourceID);
                    updateIntf = false;
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "@@@ Exception while discovering interface details @@@", e);
                }
            }
            // With a null address the SNMP and command fallback is skipped entirely, even when the
            // REST attempt failed.
            if (updateIntf && ipAddress != null) {
                populateInterfaceDetails(ipAddress);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@ Exception in NCMInterfaceDetails run method @@@", e);
        }
    }

    /**
     * isSuccess starts true and becomes false only when SNMP threw and the command fallback then
     * returned false.
     */
    private void populateInterfaceDetails(String ip) throws Exception {
        boolean isSuccess = true;
        try {
            NCMSnmpDeviceInterface ncmDevIntfIndex = new NCMSnmpDeviceInterface(ip, profileName, resourceID);
            ncmDevIntfIndex.fetchInterfaceDetails();
        } catch (Exception e) {
            // SNMP fetch failed, fall back to the device commands
            isSuccess = addInterfaceDetailsUsingCommand(resourceID, null, null);
        }
        // Written whichever path ran; after the fallback, true only means protocol and personality
        // were both known, because addInterfaceDetailsUsingCommand returns true even when no
        // populator matched.
        NCMSnmpUtil.getInstance().modifyIntfVlanLastUpdatedTime(resourceID, "INTERFACE", isSuccess);

    }

    /**
     * Picks an interface populator from protocol and personality. If both are null they are looked
     * up for resID; if only one is null, no lookup happens and the method returns false. Example:
     * CiscoSwitch over SSH runs the Cisco CLI populator, while CiscoSwitch over any protocol other
     * than CLI, SSH or SNMP runs nothing yet returns true.
     */
    public static boolean addInterfaceDetailsUsingCommand(Long resID, String protocol, String personality) throws Exception {
        // Personalities handled by the Cisco CLI populator, or by ResourceInterfacesInfoPopulator
        // over SNMP; matching is exact and case-sensitive.
        ArrayList ifPopulationCiscoList = new ArrayList();
        ifPopulationCiscoList.add("CiscoRouter");
        ifPopulationCiscoList.add("CiscoSwitch");
        ifPopulationCiscoList.add("CiscoIAD");
        ifPopulationCiscoList.add("CiscoAccessPoint");
        ifPopulationCiscoList.add("CiscoAccessServer");
        ifPopulationCiscoList.add("AdtranNetvantaRouter");
        if (protocol == null && personality == null) {
            protocol = getProtocolNameForResource(resID);
            personality = NCMServerUtil.getPersonality(resID);
        }
        LOGGER.severe("Protocol : " + protocol + " Personality : " + personality);
        DeviceMgmtUtils.getInstance();
        CLIInterfacesInfoPopulator cliInterfacePopulator = CLIInterfacesInfoPopulator.getInstance();

        if (protocol == null || personality == null) {
            LOGGER.severe("### Device protocols are not valid. Hence interface details cannot be updated ###");
            return false;
        } else {
            if (ifPopulationCiscoList.contains(personality)) {
                if (protocol.equals("CLI")||protocol.equals("SSH")) {
                    cliInterfacePopulator.populateCiscoInterfacesInfo(resID);
                } else if (protocol.equals("SNMP")) {
                    ResourceInterfacesInfoPopulator.populate(resID, personality, protocol);
                }
            }
            // The Alaxala and Foundry checks do not depend on the list above and act only for CLI
            // or SSH.
            if (personality.equals("AlaxalaSwitch") && (protocol.equals("CLI")||protocol.equals("SSH")))
            {
                cliInterfacePopulator.populateAlaxalaInterfacesInfo(resID);
            }
            if(personality.equals("FoundrySwitch") && (protocol.equals("CLI")||protocol.equals("SSH"))){
               cliInterfacePopulator.populateFoundryInterfacesInfo(resID,personality,protocol);
            }
        }
        return true;
    }

    /**
     * Joins the resource's NCMResourcesProtocol row through NCMProtocolCombination to NCMProtocol
     * to find its management protocol name. Returns null when no row matches or when the query
     * throws, since that exception is logged and swallowed.
     */
    public static String getProtocolNameForResource(Long resID) throws Exception {
        String protocol = null;
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj = persistence.constructDataObject();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesProtocol"));
            sq.addSelectColumn(new Column("NCMResourcesProtocol", "*"));
            sq.addSelectColumn(new Column("NCMProtocolCombination", "*"));
            sq.addSelectColumn(new Column("NCMProtocol", "*"));
            Join join = new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[]{"DEVICEPROTOCOLID"}, new String[]{"DEVICEPROTOCOLID"}, 2);
            sq.addJoin(join);
            join = new Join("NCMProtocolCombination", "NCMProtocol", new String[]{"MANAGEMENTPROTOCOLID"}, new String[]{"PROTOCOLID"}, 2);
            sq.addJoin(join);
            Criteria cri = new Criteria(new Column("NCMResourcesProtocol", "RESOURCEID"), resID, QueryConstants.EQUAL);
            sq.setCriteria(cri);
            dObj = persistence.get(sq);
            if (!dObj.isEmpty() && dObj.containsTable("NCMProtocol")) {
                // If the resource has several protocol rows, the first value returned is used.
                protocol = (String) dObj.getFirstValue("NCMProtocol", "PROTOCOLNAME");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@ Exception while fetching protocol name for resource : " + resID);
        }
        return protocol;
    }

    /**
     * Runs the Cisco inventory populator only when the personality, looked up if null, contains
     * "cisco" in any case, such as CiscoRouter; errors are logged and not rethrown.
     */
    public static void updateCiscoInventory(Long resID, String personality) {
        try {
            if (personality == null) {
                personality = NCMServerUtil.getPersonality(resID);
            }
            if (personality != null && personality.toLowerCase().contains("cisco")) {
                CLICiscoInventoryPopulator.getInstance().populateCiscoInterfacesInfo(resID);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while populating inventory details", e);
        }
    }

    private String getIP(String host) {
        InetSocketAddress isa;
        if (host == null) {
            return null;
        }
        try {
            isa = new InetSocketAddress(host, 0);
            if (isa.getAddress() == null) {
                return null;
            }

            return isa.getAddress().getHostAddress();

        } catch (Exception er) {
            LOGGER.log(Level.SEVERE, "Error in resolving IP.." + er);
            return null;
        }
    }

    private boolean removeInterfaceDetailsForResource(Long resID) throws Exception
    {
        boolean deleted = false;
        try
        {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            Criteria cri = new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resID, QueryConstants.EQUAL);
            persistence.delete(cri);
            deleted = true;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"@@@ Exception in removeInterfaceDetailsForResource ...",e);
            deleted = false;
        }
        return deleted;
    }
}
