/*
 * Fetches the HOST-RESOURCES-MIB storage table from a device over SNMP and returns it as a
 * two-dimensional String array. getHrStorageTableArray drives the flow: setUpTarget builds an
 * SnmpTarget from the credential map into the shared target field, getTableArray calls
 * setObjectIDList to put the table's column OIDs on that target and then issues snmpGetAllList,
 * and the target goes back to the factory in a finally block. Every step works through the one
 * target field, so the public method is synchronized and calls on the same instance run one at a
 * time. Failures are logged and reported as a null result.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HostResourceValuesRetriever {

    /**
     * Starts null and is created on first use, so it must be read through getLogger.
     */
    private Logger logger;
    private SnmpTarget target = null;
    /**
     * Source of the SnmpTarget for SNMP versions other than 3; every target, version 3 included,
     * is handed back through returnSnmpTarget.
     */
    private NetUtilsSnmpTargetFactory factory = NetUtilsSnmpTargetFactory.getInstance();
    private boolean getNextOIDListSet;

    /**
     * Builds target from the credential map; a null map leaves target null, which the caller
     * treats as a failure.
     */
    private void setUpTarget(String host, Hashtable snmpCredentialMap) {

        // Cleared first so a target from an earlier call is never reused; the caller's null check
        // depends on this.
        target = null;
        try {
            if (snmpCredentialMap != null) {
                // Parsing "" + value accepts an Integer or a numeric String alike; a missing key
                // becomes the string "null" and throws NumberFormatException, which the catch
                // logs, and since no target has been taken yet target stays null.
                int snmpport = Integer.parseInt("" + snmpCredentialMap.get("snmpPort"));
                int snmptimeout = Integer.parseInt("" + snmpCredentialMap.get("snmpTimeOut"));
                int snmpretries = Integer.parseInt("" + snmpCredentialMap.get("snmpRetries"));
                int snmpversion = Integer.parseInt("" + snmpCredentialMap.get("snmpVersionInt"));
                // Version 3 targets are built by SnmpPing from the same map, and create_v3_tables
                // is called on them before use.
                if (snmpversion == 3) {
                    SnmpPing ping = new SnmpPing();
                    target = ping.getSnmpV3Taraget(snmpport, snmpretries, snmptimeout, snmpCredentialMap);
                    target.create_v3_tables();
                } else {
                    target = factory.getSnmpTarget();
                    target.setTargetHost((String)snmpCredentialMap.get("switchIP"));
                    target.setCommunity((String)snmpCredentialMap.get("readCommunity"));
                    target.setTimeout(snmptimeout);
                    target.setRetries(snmpretries);
                    target.setTargetPort(snmpport);
                    //For SNMP-V1
                    if (snmpversion == 1) {
                        // The map's version number is converted to the library's zero-based SNMP
                        // version codes: 1 becomes 0 and 2 becomes 1; any other value besides 3
                        // leaves the version the factory's target already had.
                        target.setSnmpVersion(0);
                    } //For SNMP-V2c
                    else if (snmpversion == 2) {
                        target.setSnmpVersion(1);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and its stack trace printed instead of being thrown to the
            // caller.
            getLogger().log(Level.SEVERE, "Framework : HostResourceValuesRetriever : setUpTarget() : Exeption while settings up target.");
            ex.printStackTrace();
        }
    }

    // Reads hrStorageTable (.1.3.6.1.2.1.25.2.3) from HOST-RESOURCES-MIB
    public synchronized String[][] getHrStorageTableArray(String host, Hashtable credetialMap) {
        // Returns null without sending any request when setUpTarget left target null, for example
        // for a null credential map; in that case nothing is handed back to the factory.
        setUpTarget(host, credetialMap);
        if (target == null) {
            return (String[][])null;
        }
        String[][] tArray;
        try {
            tArray = getTableArray(".1.3.6.1.2.1.25.2.3");
        } finally {
            factory.returnSnmpTarget(target);
        }
        return tArray;
    }

    private String[][] getTableArray(String tableOIDString) {
        // Sets the column OIDs first because snmpGetAllList queries the target's current object-ID
        // list. A null answer means the request failed or timed out; the target's error string is
        // logged at INFO and null goes back to the caller.
        setObjectIDList(tableOIDString);
        String[][] result = target.snmpGetAllList();
        if (result == null) {
            log("Framework : HostResourceValuesRetriever : getTableArray() : Request failed or timed out. " + target.getErrorString());
            return (String[][])null;
        }
        return result;
    }

    private void setObjectIDList(String tableOIDString) {
        // Resolves the table OID to a MIB node, loading HOST-RESOURCES-MIB on a miss, and sets the
        // table's columns, from the first accessible one onward, as the target's object-ID list.
        // With a null MibOperations, or a node still missing after the load, it returns without
        // changing that list.
        MibOperations mibOps = target.getMibOperations();

        if (mibOps == null) {
            return;
        }

        SnmpOID tableOID = mibOps.getSnmpOID(tableOIDString);
        MibNode tableNode = mibOps.getMibNode(tableOID);

        // A null node means the MIB is not yet loaded on this target; after loadMibs the OID and
        // node are looked up again. Load errors are only logged, and the second null check then
        // ends the method.
        if (tableNode == null) {
            String mib = "HOST-RESOURCES-MIB";
            try {
                String mibPath = CommonUtil.getMibPath(mib);
                target.loadMibs(mibPath);
                tableOID = mibOps.getSnmpOID(tableOIDString);
                tableNode = mibOps.getMibNode(tableOID);
            } catch (FileNotFoundException e) {
                getLogger().log(Level.SEVERE, "Framework : HostResourceValuesRetriever : setObjectIDList() : File not found exception while setting object ID list.");
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, "Framework : HostResourceValuesRetriever : setObjectIDList() : Exception while setting object ID list.");
            }
        }
        if (tableNode == null) {
            return;
        }
        Vector columns = tableNode.getTableItems();

        // An empty column list is only logged; the loop below is then skipped and an empty OID
        // array is set.
        if (columns == null || columns.size() == 0) {
            log("Framework : HostResourceValuesRetriever : setObjectIDList() : Not a table.  No columns ");
        }

        // Drops columns from the front until one has an access code equal to one of the two
        // accepted values; columns after that one are kept whatever their access. Example: columns
        // [a inaccessible, b accessible, c inaccessible] give the list [b, c]. If no column
        // qualifies, the vector empties and an empty array is set.
        while (columns.size() > 0) {
            SnmpOID firstOID = mibOps.getSnmpOID((String)columns.elementAt(0));
            MibNode firstNode = mibOps.getMibNode(firstOID);
            if ((firstNode.getAccess() == 43690)
                    || (firstNode.getAccess() == 43706)) {
                break; // we found an accessible column
            }
            log("Framework : HostResourceValuesRetriever : setObjectIDList() : Column inaccessible.  Drop: " +
                    firstNode);
            columns.removeElementAt(0);
        }

        String[] oids = new String[columns.size()];
        for (int i = 0; i < oids.length; i++) {
            oids[i] = (String)columns.elementAt(i);
        }
        target.setObjectIDList(oids);
    }

    private void log(String msg) {
        getLogger().log(Level.INFO, msg);
    }

    private Logger getLogger() {
        // Creates the logger on first use and caches it in the field for later calls.
        if (this.logger == null) {
            NetUtilsLogManager.getInstance();
            this.logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return this.logger;
    }
}
