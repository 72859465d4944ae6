/*
 * Builds, for one switch, the ifIndex-to-port and port-to-ifIndex maps plus the VLAN membership
 * and MAC forwarding rows of a DataObject. Each SNMP query is repeated per VLAN, using community
 * "community@vlan" for v1/v2c or the v3 context "vlan-<id>", and then once more with the
 * configured community or context. The SNMPDCContext is shared state. Its community and the
 * "coname" entry of its v3 credentials are changed in place during the loops and put back
 * afterwards, and the merged port maps are cached in it so getIndexPortMap collects only once. The
 * public fillPortMacData gets those maps first and writes SPMVlan rows from VLAN membership, then
 * FDBTable rows per MAC, taken either from SNMP per VLAN or, when a CLI credential is configured
 * for the device, from a parsed CLI MAC table; it ends by updating duplex modes and multi-VLAN
 * flags.
 */
package com.adventnet.netutils.spm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.cli.CLIUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.SnmpPing;
import com.adventnet.netutils.fw.util.SnmpUtilities;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no per-device state in fields; all of it travels in the SNMPDCContext and DataObject
 * arguments.
 */
public class CiscoPortMacRetreiver extends DefaultPortMACRetreiver implements PortMacRetreiver {
    Logger logger = Logger.getLogger(CiscoPortMacRetreiver.class.getName());

    /**
     * Runs one SNMP collection of the "SwitchPortIfData" set with whatever community or v3 context
     * snmpDC currently holds, so callers must set the per-VLAN view before calling it.
     * SPMUtil.getIndexPortMaps splits the result into maps[0], stored under INDEX_PORT, and
     * maps[1], stored under PORT_INDEX. The first call stores these maps as they are. Later calls
     * merge into them with putAll, so a key seen in a later view overwrites the value from an
     * earlier one. Once INDEX_PORT exists, PORT_INDEX is expected to exist too.
     */
    private void setPortMaps(SNMPDCContext snmpDC) throws Exception {
        int snmpVersion = snmpDC.getSnmpVersion();
        String msg = "Flow trace snmpVersion--> {0} getIpOrHost-->{1} ";
        this.logger.logp(Level.WARNING, "CiscoPortMacRetreiver", "setPortMaps", msg, new Object[]{Integer.valueOf(snmpVersion), snmpDC.getIpOrHost()});
        Hashtable v3Credentials = null;
        // Only SNMPv3 passes credentials; for other versions null goes down and the community
        // string is used.
        if (snmpVersion == 3) {
            v3Credentials = snmpDC.getSnmpV3Credentials();
        }
        Map snmpData = null;
        // SNMP_SCAN_TYPE must be set on the input config row. SPM_SCAN_TYPE_SNMPTABLE selects a
        // table fetch; any other value selects a grouped fetch run on the common thread pool.
        Integer scan_type = (Integer) snmpDC.getSpmInputConfigRow().get("SNMP_SCAN_TYPE");
        if (scan_type.equals(SPMConstant.SPM_SCAN_TYPE_SNMPTABLE)) {
            snmpData = SnmpUtilities.getInstance().getSnmpTableData(snmpDC.getIpOrHost(), snmpDC.getCommunity(), snmpDC.getPort(), snmpDC.getRetries(), snmpDC.getTimeOut(), "SwitchPortIfData", "default", false, true, v3Credentials, snmpVersion);
        } else {
            snmpData = SnmpUtilities.getInstance().getGroupSnmpData(snmpDC.getIpOrHost(), snmpDC.getCommunity(), snmpDC.getPort(), snmpDC.getRetries(), snmpDC.getTimeOut(), "SwitchPortIfData", CommonUtil.getCommonThreadPool(), "default", false, true, v3Credentials, snmpVersion);
        }
        this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "setPortMaps", "host-->{0} fetched snmp data-->{1} snmpVersion-->{2}", new Object[]{SPMUtil.getSwitchName(), snmpData, Integer.valueOf(snmpVersion)});
        Map[] maps = SPMUtil.getIndexPortMaps(snmpData);
        Map indexMap = (Map) snmpDC.getValue(SPMConstant.INDEX_PORT);
        Map portMap = (Map) snmpDC.getValue(SPMConstant.PORT_INDEX);
        // First collection for this context: the fresh maps are handed over as they are, since
        // there is nothing to merge into yet.
        if (indexMap == null) {
            snmpDC.addKeyValue(SPMConstant.INDEX_PORT, maps[0]);
            snmpDC.addKeyValue(SPMConstant.PORT_INDEX, maps[1]);
            return;
        }
        // Null halves from a view that returned nothing are skipped so existing entries survive.
        if (maps[0] != null) {
            indexMap.putAll(maps[0]);
        }
        if (maps[1] != null) {
            portMap.putAll(maps[1]);
        }
    }

    /**
     * Collects and caches the port maps only when INDEX_PORT is not yet in snmpDC; otherwise it
     * returns the cached map with no SNMP traffic. For v1/v2c each VLAN is queried with
     * community@vlan, then the original community. For v3 each vlan-<id> context that answers a
     * probe is queried, and the final query with the configured context is skipped when that
     * context is itself one of the vlan-<id> names. Example: coname "vlan-10" with VLANs {1, 10}
     * queries only vlan-1 and vlan-10. setPortMaps merges the results from all views.
     */
    @Override
    public Map getIndexPortMap(SNMPDCContext snmpDC) throws Exception {
        Object indexMap = snmpDC.getValue(SPMConstant.INDEX_PORT);
        if (indexMap == null) {
            Collection vlanList = null;
            VLANRetreiver vlanRetreiver = snmpDC.getVlanRetreiver();
            if (vlanRetreiver != null) {
                this.logger.log(Level.WARNING, "CiscoPortMacRetreiver getIndexPortMap() Flow Trace");
                vlanList = vlanRetreiver.getVlans(snmpDC);
            }
            this.logger.log(Level.WARNING, "CiscoPortMacRetreiver getIndexPortMap() vlanList " + vlanList);
            SPMUtil.writeSPMAccessLogger(snmpDC.getIpOrHost(), "Port vs Index data collection Started", System.currentTimeMillis());
            boolean orgCom = true;
            // For v1/v2c orgCom stays true, so the original community is always queried after the
            // VLAN loop, also when there are no VLANs.
            if (snmpDC.getSnmpVersion() != 3) {
                if (vlanList != null && vlanList.size() > 0) {
                    String orgCommunity = snmpDC.getCommunity();
                    Iterator vlanIterator = vlanList.iterator();
                    while (vlanIterator.hasNext()) {
                        Integer vlan = (Integer) vlanIterator.next();
                        // per-VLAN data is reached through community string indexing (community@vlan)
                        String community = orgCommunity + "@" + vlan.toString();
                        this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "getIndexPortMap", "{0} goint to fetch port vs index fori community {1}", new Object[]{SPMUtil.getSwitchName(), "com@" + vlan.toString()});
                        // The shared context is changed in place because setPortMaps reads the
                        // community from it; an exception inside the loop leaves the VLAN
                        // community set.
                        snmpDC.setCommunity(community);
                        setPortMaps(snmpDC);
                    }
                    this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "getIndexPortMap", "{0} going to fetch port vs index fori original  community", new Object[]{SPMUtil.getSwitchName()});
                    // Restoring matters: later collections on this context would otherwise keep
                    // using the last VLAN's community.
                    snmpDC.setCommunity(orgCommunity);
                }
            } else {
                // SNMPv3 requires credentials here. contextName is the configured context,
                // possibly null, and is remembered so it can be restored.
                Hashtable credential = snmpDC.getSnmpV3Credentials();
                String contextName = (String) credential.get("coname");
                String ciscoContext = "vlan";
                this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "getIndexPortMap", "{0} going to fill port ifindex data fori ciscoContext {1}", new Object[]{SPMUtil.getSwitchName(), ciscoContext});
                // A null VLAN list gives an empty loop, so the restore and the final collection
                // still run.
                Iterator vlanSnmpV3 = vlanList != null ? vlanList.iterator() : new ArrayList().iterator();
                SnmpPing snmpPing = new SnmpPing();
                while (vlanSnmpV3.hasNext()) {
                    Integer vlanid = (Integer) vlanSnmpV3.next();
                    this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "getIndexPortMap", "{0} going to fill port ifindex data fori vlanid {1}", new Object[]{SPMUtil.getSwitchName(), vlanid});
                    // SNMPv3: per-VLAN data is reached through the context name vlan-<id>
                    snmpDC.getSnmpV3Credentials().put("coname", ciscoContext + "-" + vlanid);
                    // Probes the context with one retry; contexts that do not answer are skipped
                    // and add no map entries.
                    if (snmpPing.snmpping(snmpDC.getPort(), 1, snmpDC.getTimeOut(), snmpDC.getSnmpV3Credentials())) {
                        this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "getIndexPortMap", "{0} going to fill port ifindex data... Going to fetch MAC for ciscoContext name --> {1}", new Object[]{SPMUtil.getSwitchName(), ciscoContext + "-" + vlanid});
                        setPortMaps(snmpDC);
                    } else {
                        this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "getIndexPortMap", "{0} going to fill port ifindex data... No Response to SNMP query for ciscoContext name --> {1}", new Object[]{SPMUtil.getSwitchName(), ciscoContext + "-" + vlanid});
                    }
                    // A configured context equal to this vlan-<id> has just been collected, so the
                    // final query would only repeat it.
                    if (contextName != null && (ciscoContext + "-" + vlanid).equals(contextName)) {
                        orgCom = false;
                        this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "getIndexPortMap", "{0}  do not collect data for original ciscoContext name --> {1}", new Object[]{SPMUtil.getSwitchName(), ciscoContext + "-" + vlanid});
                    }
                }
                restoreContextName(snmpDC, contextName);
            }
            if (orgCom) {
                // Collects with the original community or restored context, covering ports outside
                // the VLAN views.
                setPortMaps(snmpDC);
            }
            SPMUtil.writeSPMAccessLogger(snmpDC.getIpOrHost(), "Port vs Index data collection Completed", System.currentTimeMillis());
        }
        this.logger.logp(Level.WARNING, "CiscoPortMacRetreiver", "getIndexPortMap", "{0} Final consolidated IndexVsPort {1} : \n portVsIndex {2}", new Object[]{SPMUtil.getSwitchName(), snmpDC.getValue(SPMConstant.INDEX_PORT), snmpDC.getValue(SPMConstant.PORT_INDEX)});
        return (Map) snmpDC.getValue(SPMConstant.INDEX_PORT);
    }

    /**
     * PORT_INDEX is only filled as a side effect of getIndexPortMap, so a missing value triggers
     * that collection. If INDEX_PORT is already cached while PORT_INDEX is not, getIndexPortMap
     * collects nothing and null is returned.
     */
    @Override
    public Map getPortIndexMap(SNMPDCContext snmpDC) throws Exception {
        Object portMap = snmpDC.getValue(SPMConstant.PORT_INDEX);
        if (portMap == null) {
            getIndexPortMap(snmpDC);
            portMap = snmpDC.getValue(SPMConstant.PORT_INDEX);
        }
        return (Map) portMap;
    }

    /**
     * Fills the DataObject for one device; IFINDEX_LIST limits which ifIndexes get rows. The order
     * matters. The port maps must exist before VLAN membership rows are built, and membership must
     * remove ports from nonVlanPortList before the MAC passes. The per-VLAN MAC passes must run
     * before the final pass without a VLAN, which only takes MACs for ports still unclaimed.
     * Multi-VLAN flags are set last, once all FDBTable rows are in place.
     */
    @Override
    public void fillPortMacData(SNMPDCContext snmpDC, DataObject data) throws Exception {
        List ifIndexList = (List) snmpDC.getValue(SPMConstant.IFINDEX_LIST);
        VLANRetreiver vlanRetreiver = snmpDC.getVlanRetreiver();
        Collection vlanList = null;
        // cacheDO is the lookup used to find or add SPMVlan rows so the same membership is not
        // added twice in this run.
        DefaultPortMACRetreiver.CacheSPMVlanDO cacheDO = new DefaultPortMACRetreiver.CacheSPMVlanDO(data);
        new ArrayList<>();
        boolean update = false;
        // Existing SPMVlan rows mean the device was stored before; in that case the VLAN names of
        // memberships are refreshed below.
        if (data.getRow("SPMVlan") != null) {
            update = true;
            this.logger.log(Level.INFO, "vlan updataion ready to done");
        }
        if (vlanRetreiver != null) {
            vlanList = vlanRetreiver.getVlans(snmpDC);
        }
        Map indexPortMap = getIndexPortMap(snmpDC);
        Map portIndexMap = getPortIndexMap(snmpDC);
        // Starts as every port value of the index map. Ports are removed as they gain a VLAN
        // membership or MAC rows, leaving those with neither.
        List nonVlanPortList = SPMUtil.cloneValues(indexPortMap);
        // The resource id comes from column 1 of the first OpUtilsResources row.
        Object resourceID = data.getFirstValue("OpUtilsResources", 1);
        String vlanName = null;
        boolean originalContext = true;
        String ipAddress = (String) snmpDC.getValue(SPMConstant.IPADDRESS);
        // A CLI credential configured for this address switches MAC collection from SNMP walks to
        // a CLI MAC table; VLAN membership still comes from SNMP.
        String cliCredential = new SPMUtil().getCLICredentialFromProp(ipAddress);
        this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData ", " CLI Credential {0} for device {1}", new Object[]{cliCredential, ipAddress});
        boolean isCLICall = false;
        if (cliCredential != null) {
            isCLICall = true;
        }
        // vlanList can only be non-empty when vlanRetreiver is set, so using it below is covered.
        if (vlanList != null && vlanList.size() > 0) {
            String orgCommunity = snmpDC.getCommunity();
            // vlanVsIndex maps a VLAN id to a list of member ifIndex strings. The VLAN_NAME map,
            // keyed by VLAN id as a string, must be present.
            Map vlanVsIndex = vlanRetreiver.getVlanVsIndexMap(snmpDC);
            Map vlanNameVsPortMap = (Map) snmpDC.getValue(SPMConstant.VLAN_NAME);
            this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData vlanNameVsPortMap ", "{0} ", new Object[]{vlanNameVsPortMap});
            Iterator vlanIterator = vlanVsIndex.keySet().iterator();
            while (vlanIterator.hasNext()) {
                Integer vlan = (Integer) vlanIterator.next();
                List indexList = (List) vlanVsIndex.get(vlan);
                Iterator indexIterator = indexList.iterator();
                vlanName = (String) vlanNameVsPortMap.get(vlan.toString());
                if (vlanName == null) {
                    vlanName = "";
                }
                while (indexIterator.hasNext()) {
                    Object ifIndex = indexIterator.next();
                    // The ifIndex is parsed before the IFINDEX_LIST check, so a non-numeric entry
                    // throws even when it would be skipped.
                    Integer index = new Integer((String) ifIndex);
                    if (ifIndexList.contains(ifIndex)) {
                        // Columns 2, 3 and 4 take the resource id, ifIndex and VLAN id. The row is
                        // added only when cacheDO.findRow finds no match.
                        Row spmVlanRow = new Row("SPMVlan");
                        spmVlanRow.set(2, resourceID);
                        spmVlanRow.set(3, index);
                        spmVlanRow.set(4, vlan);
                        spmVlanRow.set("VLAN_NAME", CommonUtil.convertHexaDecimal(vlanName));
                        Object port = indexPortMap.get(ifIndex);
                        Row tempRow = cacheDO.findRow(spmVlanRow);
                        if (tempRow == null) {
                            cacheDO.addRow(spmVlanRow);
                        }
                        // The port now has a VLAN, so the final non-VLAN MAC pass will not record
                        // its MACs.
                        nonVlanPortList.remove(port);
                        if (update) {
                            updateVlanNameInDO(index, vlanName, vlan, data);
                        }
                    }
                }
            }
            // With CLI the per-VLAN SNMP MAC walks are skipped; the CLI pass below covers all
            // ports at once.
            if (!isCLICall) {
                SPMUtil.writeSPMAccessLogger(snmpDC.getIpOrHost(), "MAC vs Port data collection Started", System.currentTimeMillis());
                vlanIterator = vlanList.iterator();
                if (snmpDC.getSnmpVersion() != 3) {
                    while (vlanIterator.hasNext()) {
                        Integer vlan = (Integer) vlanIterator.next();
                        vlanName = (String) vlanNameVsPortMap.get(vlan.toString());
                        if (vlanName == null) {
                            vlanName = "";
                        }
                        // Same community@vlan scheme as in getIndexPortMap; the community is set
                        // on the shared context before each per-VLAN fill.
                        String community = orgCommunity + "@" + vlan.toString();
                        snmpDC.setCommunity(community);
                        this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData(snmpDC ,  data", "{0} going to fill port mac data for community {1}", new Object[]{SPMUtil.getSwitchName(), "org@" + vlan.toString()});
                        this.logger.log(Level.WARNING, "CiscoPortMacRetreiver FLOW Trace for CISCO fillPortMacData Switch ->{0}  vlanid -->{1} ", new Object[]{SPMUtil.getSwitchName(), vlan});
                        fillPortMacData(snmpDC, cacheDO, data, vlan, vlanName, portIndexMap, nonVlanPortList);
                    }
                    // Restored so the final pass and later users of snmpDC see the original
                    // community.
                    snmpDC.setCommunity(orgCommunity);
                    this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData(snmpDC ,  data", "{0} going to fill port mac data fori orgCommunity", new Object[]{SPMUtil.getSwitchName()});
                } else {
                    Hashtable credential = snmpDC.getSnmpV3Credentials();
                    String contextName = (String) credential.get("coname");
                    String ciscoContext = "vlan";
                    this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData", "{0} going to fill port mac data fori ciscoContext {1}", new Object[]{SPMUtil.getSwitchName(), "context name "});
                    if (ciscoContext != null && !ciscoContext.equals("")) {
                        Iterator vlanSnmpV3 = vlanList.iterator();
                        SnmpPing snmpPing = new SnmpPing();
                        while (vlanSnmpV3.hasNext()) {
                            Integer vlanid = (Integer) vlanSnmpV3.next();
                            this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData", "{0} going to fill port mac data fori vlanid {1}", new Object[]{SPMUtil.getSwitchName(), vlanid});
                            vlanName = (String) vlanNameVsPortMap.get(vlanid.toString());
                            if (vlanName == null) {
                                vlanName = "";
                            }
                            // The probe and MAC fetch for each VLAN run under context vlan-<id>,
                            // set in the shared credential table; restoreContextName puts the
                            // configured context back after the loop.
                            snmpDC.getSnmpV3Credentials().put("coname", ciscoContext + "-" + vlanid);
                            if (snmpPing.snmpping(snmpDC.getPort(), 1, snmpDC.getTimeOut(), snmpDC.getSnmpV3Credentials())) {
                                this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData", "{0} going to fill port mac data... Going to fetch MAC for ciscoContext name --> {1}", new Object[]{SPMUtil.getSwitchName(), ciscoContext + "-" + vlanid});
                                fillPortMacData(snmpDC, cacheDO, data, vlanid, vlanName, portIndexMap, nonVlanPortList);
                            } else {
                                this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData", "{0} going to fill port mac data... No Response to SNMP query for ciscoContext name --> {1}", new Object[]{SPMUtil.getSwitchName(), ciscoContext + "-" + vlanid});
                            }
                            // As in getIndexPortMap, a configured context equal to a vlan-<id>
                            // clears originalContext, so the final SNMP pass does not collect that
                            // view again.
                            if (contextName != null && (ciscoContext + "-" + vlanid).equals(contextName)) {
                                originalContext = false;
                                this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData", "{0}  do not collect data for original ciscoContext name --> {1}", new Object[]{SPMUtil.getSwitchName(), ciscoContext + "-" + vlanid});
                            }
                        }
                        restoreContextName(snmpDC, contextName);
                    }
                }
            }
        }
        // Runs whether or not VLANs were found; a missing DUPLEX map ends in the helper's catch
        // without stopping collection.
        updateDuplexModeInDO(data, (Map) snmpDC.getValue(SPMConstant.DUPLEX));
        if (!isCLICall) {
            if (originalContext) {
                // Final SNMP pass with the original community or context. vlan and vlanName are
                // null, and only ports still in nonVlanPortList get MAC rows.
                fillPortMacData(snmpDC, cacheDO, data, null, null, portIndexMap, nonVlanPortList);
            }
        } else {
            this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData", "{0} has enabled CLI", new Object[]{SPMUtil.getSwitchName()});
            CLIUtil cliUtil = new CLIUtil();
            // When the CLI returns no MAC output, no MAC rows are added in this pass, though the
            // VLAN rows and flags still apply.
            Hashtable cliCredDetails = cliUtil.getCLICredential(cliCredential, ipAddress);
            String macData = cliUtil.getCiscoSwitchMACAddressWithCLI(cliCredDetails);
            if (macData != null) {
                Map portMACList = new SPMUtil().getPortMacAddressFromCisco(macData, snmpDC);
                this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData", "{0} CLI portMACList {1}", new Object[]{SPMUtil.getSwitchName(), portMACList});
                // Passing the parsed map makes the worker skip its SNMP fetch and the
                // nonVlanPortList filter.
                fillPortMacData(snmpDC, cacheDO, data, null, null, portIndexMap, nonVlanPortList, portMACList);
            }
        }
        updateMultiVlanStatus(data, ifIndexList, resourceID);
        SPMUtil.writeSPMAccessLogger(snmpDC.getIpOrHost(), "MAC vs Port data collection Completed", System.currentTimeMillis());
    }

    /** Puts the credentials' own context name back after the per-VLAN contexts; a credential without one gets none. */
    private void restoreContextName(SNMPDCContext snmpDC, String contextName) {
        // The credential Hashtable belongs to snmpDC and was overwritten in place by the loops, so
        // without this later v3 queries would use the last vlan-<id> context.
        if (contextName != null) {
            snmpDC.getSnmpV3Credentials().put("coname", contextName);
        } else {
            snmpDC.getSnmpV3Credentials().remove("coname");
        }
    }

    /**
     * For each listed ifIndex, walks the SPMVlan rows of this resource on that ifIndex and looks
     * up one FDBTable row whose VLAN_ID equals the SPMVlan ID. The first such FDB row found gets
     * IS_MULTIMAC_VLAN false and each later one true. Example: ifIndex 5 is in VLAN 10 and VLAN
     * 20, both with MACs; if VLAN 10 is walked first, its row gets false and VLAN 20's gets true.
     * Any exception is logged and ends the update for the remaining ifIndexes.
     */
    private void updateMultiVlanStatus(DataObject data, List ifIndexList, Object resourceID) {
        try {
            Iterator itr = ifIndexList.iterator();
            Criteria cri1 = new Criteria(new Column("SPMVlan", "RESOURCEID"), resourceID, 0);
            while (itr.hasNext()) {
                // Calling toString before parsing accepts either String or Integer entries.
                Integer index = new Integer(itr.next().toString());
                Criteria cri2 = new Criteria(new Column("SPMVlan", "IFINDEX"), index, 0);
                Iterator multiItr = data.getRows("SPMVlan", cri1.and(cri2));
                boolean multiVlanFlag = false;
                while (multiItr.hasNext()) {
                    Row row = (Row) multiItr.next();
                    Criteria cri = new Criteria(new Column("FDBTable", "VLAN_ID"), row.get("ID"), 0);
                    Row fdbRow = data.getRow("FDBTable", cri);
                    if (fdbRow != null) {
                        fdbRow.set("IS_MULTIMAC_VLAN", Boolean.valueOf(multiVlanFlag));
                        multiVlanFlag = true;
                        data.updateRow(fdbRow);
                    }
                }
            }
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "CiscoPortMacRetreiver$ Exception while updateMultiVlanStatus ex==>{0}", ex);
        }
    }

    /**
     * Used by the per-VLAN and final SNMP passes; a null MAC map makes the worker fetch MACs over
     * SNMP.
     */
    private void fillPortMacData(SNMPDCContext snmpDC, DefaultPortMACRetreiver.CacheSPMVlanDO cacheDO, DataObject data, Integer vlan, String vlanName, Map portIndexMap, List nonVlanPortList) throws Exception {
        fillPortMacData(snmpDC, cacheDO, data, vlan, vlanName, portIndexMap, nonVlanPortList, null);
    }

    /**
     * Writes FDBTable rows for one view. portMacMap maps each port to a map whose keys are MAC
     * strings. A port is skipped when it has no ifIndex, when a SwitchPort row matching its
     * ifIndex and STATUS 0 exists, or when its ifIndex is not in IFINDEX_LIST. Each recorded MAC
     * becomes an FDBTable row tied to the SPMVlan row for this resource, ifIndex and VLAN, which
     * is found in or added to cacheDO.
     */
    private void fillPortMacData(SNMPDCContext snmpDC, DefaultPortMACRetreiver.CacheSPMVlanDO cacheDO, DataObject data, Integer vlan, String vlanName, Map portIndexMap, List nonVlanPortList, Map portMacList) throws Exception {
        List ifIndexList = (List) snmpDC.getValue(SPMConstant.IFINDEX_LIST);
        Object resourceID = data.getFirstValue("OpUtilsResources", "RESOURCEID");
        this.logger.log(Level.WARNING, "CiscoPortMacRetreiver fillPortMacData flow tracee");
        Map portMacMap = null;
        boolean isCLIMAC = false;
        if (portMacList == null) {
            // Without a supplied map, MACs are fetched over SNMP for the view currently set on
            // snmpDC.
            portMacMap = getPortMacMap(snmpDC, data);
        } else {
            isCLIMAC = true;
            portMacMap = portMacList;
        }
        String stackCount = snmpDC.getStackedPortCount();
        String trunkPortStatus = snmpDC.getExcludeTrunkPort();
        // A blank stacked-port count defaults to 2; ports with more MACs than this count are
        // treated as trunk or stacked ports.
        if (stackCount == null || stackCount.length() == 0) {
            stackCount = String.valueOf(2);
        }
        int stackedPortCount = new Integer(stackCount).intValue();
        Iterator pmacIterator = portMacMap.keySet().iterator();
        int mapSize = 0;
        boolean trunkPortFlag = true;
        // An exclude-trunk setting of "1" turns trunkPortFlag off, so ports above the count get no
        // MAC rows at all; the setting must not be null.
        if (trunkPortStatus.equals("1")) {
            trunkPortFlag = false;
        }
        this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData", "trunkPortFlag--> {0} stackedPortCount--> {1} nonVlanPortList {2}", new Object[]{Boolean.valueOf(trunkPortFlag), Integer.valueOf(stackedPortCount), nonVlanPortList});
        while (pmacIterator.hasNext()) {
            boolean isUpdateMacFlag = true;
            Object port = pmacIterator.next();
            Object ifIndex = portIndexMap.get(port);
            // Ports with no ifIndex, including the text "null" or an empty string, are logged and
            // skipped.
            if (ifIndex == null || ifIndex.equals("null") || ifIndex.equals("")) {
                this.logger.log(Level.INFO, "CiscoPortMacRetreiver @@@@ IfIndex not available for port number -->" + port);
            } else {
                Integer index = new Integer((String) ifIndex);
                Criteria cri = new Criteria(new Column("SwitchPort", "IFINDEX"), index, 0);
                Criteria criExc = new Criteria(new Column("SwitchPort", "STATUS"), new Integer(0), 0);
                Row excludeStatusRow = data.getRow("SwitchPort", cri.and(criExc));
                this.logger.log(Level.INFO, "CiscoPortMacRetreiver  excludeStatusRow-->{0}", excludeStatusRow);
                if (excludeStatusRow == null) {
                    Map stackedMap = (Map) portMacMap.get(port);
                    // The port's MAC count drives the trunk decision; the port's entry must not be
                    // null.
                    mapSize = stackedMap.size();
                    if (ifIndexList.contains(ifIndex)) {
                        Row spmVlanRow = new Row("SPMVlan");
                        spmVlanRow.set(2, resourceID);
                        spmVlanRow.set(3, index);
                        spmVlanRow.set(4, vlan);
                        spmVlanRow.set("VLAN_NAME", CommonUtil.convertHexaDecimal(vlanName));
                        // In the final SNMP pass only ports that nobody has claimed yet are
                        // recorded, so MACs on ports already tied to a VLAN are dropped there.
                        // VLAN passes and CLI data are recorded regardless and claim the port.
                        if (!isCLIMAC && vlan == null && !nonVlanPortList.contains(port)) {
                            this.logger.log(Level.INFO, "CiscoPortMacRetreiver We lose these mac address port {0}  stackedMap -->{1} ", new Object[]{port, stackedMap});
                        } else {
                            nonVlanPortList.remove(port);
                            Map rowList = (Map) portMacMap.get(port);
                            Iterator rowIterator = rowList.keySet().iterator();
                            while (rowIterator.hasNext() && isUpdateMacFlag) {
                                // mapSize is fixed per port, so this test gives the same answer
                                // for each MAC: either every MAC of the port is written, or the
                                // flag stops the loop on the first MAC with none written. Example
                                // with count 2: a port with 3 MACs gets 3 rows marked trunk when
                                // trunks are kept, and none when they are excluded. A port with 1
                                // MAC while excluding gets ISTRUNKPORT false. With exactly 2 MACs,
                                // ISTRUNKPORT is not set.
                                if (mapSize <= stackedPortCount || trunkPortFlag) {
                                    String mac = (String) rowIterator.next();
                                    Row fdbRow = new Row("FDBTable");
                                    fdbRow.set(2, mac);
                                    if (mapSize > stackedPortCount && trunkPortFlag) {
                                        fdbRow.set("ISTRUNKPORT", new Boolean(true));
                                    } else if (mapSize < stackedPortCount && !trunkPortFlag) {
                                        fdbRow.set("ISTRUNKPORT", new Boolean(false));
                                    } else if (mapSize > stackedPortCount && !trunkPortFlag) {
                                        fdbRow.set("ISTRUNKPORT", Boolean.TRUE);
                                    }
                                    // The cached SPMVlan row is reused when present, so FDB rows
                                    // point at the existing membership; column 1 of the row held
                                    // after the add is copied into the FDB row.
                                    Row tempRow = cacheDO.findRow(spmVlanRow);
                                    if (tempRow == null) {
                                        cacheDO.addRow(spmVlanRow);
                                    } else {
                                        spmVlanRow = tempRow;
                                    }
                                    fdbRow.set(1, spmVlanRow.get(1));
                                    try {
                                        data.addRow(fdbRow);
                                    } catch (DataAccessException ex) {
                                        // A failed add is tolerated only when an equal FDB row
                                        // already exists; any other failure aborts the whole fill
                                        // as a RuntimeException.
                                        if (data.findRow(fdbRow) == null) {
                                            throw new RuntimeException(ex);
                                        }
                                        String msg = "Switch Name {0} - The FDBRow Already exist in the DataObject the Row is {1} ";
                                        this.logger.logp(Level.INFO, "CiscoPortMacRetreiver", "fillPortMacData", msg, new Object[]{SPMUtil.getSwitchName(), fdbRow});
                                    }
                                } else {
                                    isUpdateMacFlag = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites VLAN_NAME on the SPMVlan row for this ifIndex and VLAN. When the port has a
     * SwitchPort row matching STATUS 0 and an SPMVlan row already exists, the stored name is
     * written back in place of the fetched one. A missing SPMVlan row changes nothing. Exceptions
     * are printed and logged, not thrown.
     */
    private void updateVlanNameInDO(Integer index, String vlanName, Integer vlanId, DataObject data) {
        try {
            Criteria cri = new Criteria(new Column("SwitchPort", "IFINDEX"), index, 0);
            Criteria criExc = new Criteria(new Column("SwitchPort", "STATUS"), new Integer(0), 0);
            Row excludeStatusRow = data.getRow("SwitchPort", cri.and(criExc));
            this.logger.log(Level.INFO, "CiscoPortMacRetreiver$ updateVlanNameInDO  excludeStatusRow-->{0}", excludeStatusRow);
            if (excludeStatusRow != null) {
                this.logger.log(Level.INFO, "CiscoPortMacRetreiver$ updateVlanNameInDO  vlanId-->{0} index-->{1}", new Object[]{vlanId, index});
                Criteria cri1 = new Criteria(new Column("SPMVlan", "VLAN"), vlanId, 0);
                Criteria cri2 = new Criteria(new Column("SPMVlan", "IFINDEX"), index, 0);
                Row excludeVlanRow = data.getRow("SPMVlan", cri1.and(cri2));
                if (excludeVlanRow != null) {
                    vlanName = (String) excludeVlanRow.get("VLAN_NAME");
                }
            }
            Criteria criteria = new Criteria(new Column("SPMVlan", "IFINDEX"), index, 0);
            Criteria subCriteria = new Criteria(new Column("SPMVlan", "VLAN"), vlanId, 0);
            Criteria conditionCriteria = criteria.and(subCriteria);
            Row row = data.getRow("SPMVlan", conditionCriteria);
            if (row != null) {
                row.set("VLAN_NAME", CommonUtil.convertHexaDecimal(vlanName));
                data.updateRow(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.logp(Level.WARNING, "CiscoPortMacRetreiver", "updateVlanNameInDO(index ,vlanName,  data", "{0} going to update the vlan name {1}", e);
        }
    }

    /**
     * Copies each duplex value onto the OpUtilsSNMPInterface row with the same ifIndex; keys are
     * ifIndex strings, trimmed before parsing. ifIndexes with no row are skipped. Any exception,
     * such as a null map or a non-numeric key, stops the loop and is only printed, leaving the
     * remaining entries unchanged.
     */
    private void updateDuplexModeInDO(DataObject data, Map duplexMap) {
        try {
            Iterator iterateIfIndex = duplexMap.keySet().iterator();
            while (iterateIfIndex.hasNext()) {
                String key = (String) iterateIfIndex.next();
                String value = (String) duplexMap.get(key);
                Criteria criteria = new Criteria(new Column("OpUtilsSNMPInterface", "IFINDEX"), new Integer(key.trim()), 0);
                Row row = data.getRow("OpUtilsSNMPInterface", criteria);
                if (row != null) {
                    row.set("DUPLEX", value);
                    data.updateRow(row);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
