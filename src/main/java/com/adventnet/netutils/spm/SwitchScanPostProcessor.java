/*
 * Post-processes one switch's freshly collected port data after an SNMP scan, for the SwitchPort
 * rows selected with OPERATIONALSTATUS 1 and MULTIMACPORT 0. For each such port it compares the
 * MACs now seen with the MACs the context recorded earlier. It back-fills a lone missing MAC,
 * raises SPMAlerts and global alerts for added, changed, moved or removed devices, and gathers
 * port-history rows. The public entry method runs the steps in a fixed order: per-port fill and
 * alert, then pruning of MACs on previously empty entries using the new MACs gathered across all
 * ports, then one write of the history data. The collected DataObject is edited in place, while
 * device-move handling deletes FDB rows and adds alerts in the database directly.
 */
package com.adventnet.netutils.spm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.fw.GlobalAlertPersist;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.cache.CacheManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps no data between scans apart from the logger and the two message fields. Its methods are
 * either synchronized on the instance or called only from synchronized methods, so one pass runs
 * at a time per instance.
 */
public class SwitchScanPostProcessor {

    Logger logger = Logger.getLogger(SwitchScanPostProcessor.class.getName());

    /**
     * Runs the whole post-scan pass for the switch in context. Any exception outside the history
     * write is logged and ends the pass, so later ports and the pruning step are skipped. The
     * context must supply the SPM DataObject with an SPMInputConfig row, the old MAC map keyed by
     * ifIndex, and the last scan time as a timestamp string.
     */
    public synchronized void startSwitchScanPostOperationsSynchronically(SNMPDCContext context) {
        try {
            logger.log(Level.INFO, "performPostScanSwitchOperationsSynchronically() called in SwitchScanPostProcessor.java for the switch :: {0}", SPMUtil.getSwitchName());
            // Only SwitchPort rows with OPERATIONALSTATUS 1 and MULTIMACPORT 0 are processed; any
            // other port gets no back-fill, no alert and no history row here.
            Criteria operationalStatusCriteria = new Criteria(new Column("SwitchPort", "OPERATIONALSTATUS"), new Integer(1), 0);
            Criteria stackedPortCritria = new Criteria(new Column("SwitchPort", "MULTIMACPORT"), new Integer(0), 0);
            Criteria criteria = stackedPortCritria.and(operationalStatusCriteria);
            String stackCount = context.getStackedPortCount();
            // A missing or empty stacked port count falls back to 2, which is then the largest
            // number of FDB rows a port may carry and still raise an alert.
            if (stackCount == null || ((stackCount != null) && (stackCount.length() == 0))) {
                stackCount = String.valueOf(2);
            }

            Map oldMacAddressMap = context.getOldMacAddressMap();
            DataObject portDO = context.getSPMData();
            // A non-numeric count throws here, and the outer catch ends the whole pass.
            final int stackedPortCount = new Integer(stackCount).intValue();
            Row spminputRow = portDO.getRow("SPMInputConfig");
            // One timestamp is shared by every alert raised through this method in this pass, so
            // they all carry the same LASTUPDATETIME.
            long alertGenTime = System.currentTimeMillis();
            Iterator portIterator = portDO.getRows("SwitchPort", criteria);
            // Collects every MAC newly seen on any processed port; it must be complete before the
            // pruning step below reads it.
            List<String> reallyConnectedMacList = new ArrayList<String>();
            // Port-history rows from all ports accumulate here and are written once after the
            // loop.
            DataObject portHistoryDo = DataAccess.constructDataObject();
            long initTime = System.currentTimeMillis();
            // The last scan time must be in JDBC timestamp format; Timestamp.valueOf throws
            // otherwise, and the outer catch then skips the pass.
            boolean isdeleteduplicate = getSpecialValForDeleteDuplicatMAC(Timestamp.valueOf(context.getSwitchLastScanTime()).getTime());
            logger.log(Level.WARNING, "getSpecialValForDeleteDuplicatMAC() called in SwitchScanPostProcessor.java, for the switch :: {0} || isdeleteduplicate :: {1}", new Object[]{SPMUtil.getSwitchName(), isdeleteduplicate});
            while (portIterator.hasNext()) {
                Row newSwitchPortRow = (Row) portIterator.next();
                // Column index 2 of SwitchPort is the value logged as ifIndex; it keys the old MAC
                // map, and a port without an entry gets a null list.
                Object ifIndex = newSwitchPortRow.get(2);
                List oldMacAddressList = (ArrayList) oldMacAddressMap.get(ifIndex);
				// Back-filling must come before alerting: a restored MAC linked to the port's
				// SPMVlan row is then matched against the old list instead of being reported as
				// removed.
				fillOldMacIfMacNotFoundInUsedPort(oldMacAddressList, newSwitchPortRow, portDO);
                deleteDuplicateMacAndGenerateSPMAlerts(context, oldMacAddressList, spminputRow, newSwitchPortRow, portDO, portHistoryDo, stackedPortCount, alertGenTime, reallyConnectedMacList, isdeleteduplicate);
            }
            logger.log(Level.WARNING, "Time Taken to Fill Mac Address for Mac Missed Used Ports and For Delete Duplicate Mac Address in Other Switches, Perform Alerts for the Switch :: {0} is {1} Milliseconds", new Object[]{SPMUtil.getSwitchName(), (System.currentTimeMillis() - initTime)});
            initTime = System.currentTimeMillis();
            // Runs only after all ports are processed, because it keeps just the MACs present in
            // reallyConnectedMacList.
            deleteDuplicateMacAddressInCollectedDO(context, reallyConnectedMacList, portDO);
            logger.log(Level.WARNING, "Time Taken to Delete Duplicate Mac Address in Collected DO for the Switch :: {0} is {1} Milliseconds", new Object[]{SPMUtil.getSwitchName(), (System.currentTimeMillis() - initTime)});
            try {
                // A failed history write is only logged; alerts and edits already made to portDO
                // stay.
                DataAccess.add(portHistoryDo);
                logger.log(Level.INFO, "portHistoryDo in performPostScanSwitchOperationsSynchronically() in SwitchScanPostProcessor -->{0}", new Object[]{portHistoryDo});
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception Occured while add portHistoryDo in performPostScanSwitchOperationsSynchronically() in SwitchScanPostProcessor-->{0}", ex);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occured in performPostScanSwitchOperationsSynchronically() in SwitchScanPostProcessor For the Switch : {0}: Exception  : {1}", new Object[]{SPMUtil.getSwitchName(), ex});
        }
    }
	
	/**
	 * Restores a port's single previous MAC into the collected data when the scan found no FDB row
	 * for the port. Example: old list [M], no FDB row on the port, and M on no FDB row in portDO.
	 * An SPMVlan row is created if needed, and an FDB row holding M is added. With zero or several
	 * old MACs, nothing is added.
	 */
	private synchronized void fillOldMacIfMacNotFoundInUsedPort(List oldMacAddressList, Row newSwitchPortRow, DataObject portDO){
		try{
			// Only the first SPMVlan row matching the ifIndex is checked. If it has any FDB row,
			// the port already has a MAC and nothing is filled.
			Criteria ifIndexCriteria = new Criteria(new Column("SPMVlan", "IFINDEX"), newSwitchPortRow.get("IFINDEX"), 0);
			Row newSPMVLanRow = portDO.getRow("SPMVlan", ifIndexCriteria);
			if(newSPMVLanRow != null){
				Criteria vlanCriteria = new Criteria(new Column("FDBTable", "VLAN_ID"), newSPMVLanRow.get("ID"), 0);
				Row fdbTableRow = portDO.getRow("FDBTable", vlanCriteria);
				if(fdbTableRow != null){
					return;
				}
			}
			if(oldMacAddressList != null && oldMacAddressList.size() == 1){
				Criteria oldMacCriteria = new Criteria(new Column("FDBTable","MACADDRESS"), oldMacAddressList.get(0), 0);
				// The MAC is searched across all FDB rows of portDO, not only this port's; if any
				// port already reports it, it is not copied back here.
				Row newFDBRow = portDO.getRow("FDBTable", oldMacCriteria);
				if(newSPMVLanRow == null){
					// The new SPMVlan row takes RESOURCEID and IFINDEX from SwitchPort columns 1
					// and 2, and has no VLAN.
					newSPMVLanRow = new Row("SPMVlan");
					newSPMVLanRow.set("RESOURCEID",newSwitchPortRow.get(1));
					newSPMVLanRow.set("IFINDEX",newSwitchPortRow.get(2));
					newSPMVLanRow.set("VLAN", null);
					portDO.addRow(newSPMVLanRow);
				}
				if(newFDBRow == null){
					Row ftbRow = new Row("FDBTable");
					// SPMVlan column 1 is the value that FDB rows are matched on through VLAN_ID
					// in the alert step, which ties the restored MAC to this port.
					ftbRow.set("VLAN_ID", newSPMVLanRow.get(1));
					ftbRow.set("MACADDRESS", oldMacAddressList.get(0));
					portDO.addRow(ftbRow);
				}
			}
		}catch(Exception ex){
			// Failures are logged with the inputs, and portDO stays as far as it was changed; the
			// caller still runs the alert step for the port.
			logger.log(Level.WARNING, "Exception Occured in fillOldMacIfMacNotFoundInUsedPort() in SwitchScanPostProcessor For the Switch : {0}: Exception  :{1}", new Object[]{SPMUtil.getSwitchName(), ex});
			logger.log(Level.WARNING, "Parameters in fillOldMacIfMacNotFoundInUsedPort() in SwitchScanPostProcessor For the Switch : {0}: Old MacAddress List  :{1} || Switch Port Row :: {2} || Data Object :: {3}", new Object[]{SPMUtil.getSwitchName(), oldMacAddressList, newSwitchPortRow, portDO});
		}
	}

    /**
     * this method will send alerts for various scenario
     *
     * @param oldMacAddressList
     * @param spminputRow
     * @param newSwitchPortRow
     * @param portDO
     * @param stackedPortCount
     * @param alertGenTime
     */
    private synchronized void deleteDuplicateMacAndGenerateSPMAlerts(SNMPDCContext context,
            List oldMacAddressList, Row spminputRow, Row newSwitchPortRow, DataObject portDO,
            DataObject portHistoryDo, int stackedPortCount, long alertGenTime, List reallyConnectedMacList, boolean isdeleteduplicate) {
        // Sorts each current FDB MAC of the port into newly found or still present. Still-present
        // MACs are removed from the passed list, so afterwards that list holds only MACs that left
        // the port.
        try {
            Map availableMacMap = new Hashtable();
            Map newlyDiscovedMacMap = new Hashtable();
            // A port with no earlier record is treated as having had no MACs, so every MAC found
            // counts as new.
            if (oldMacAddressList == null) {
                oldMacAddressList = new ArrayList();
            }
            Criteria ifIndexCriteria = new Criteria(new Column("SPMVlan", "IFINDEX"),
                    newSwitchPortRow.get("IFINDEX"), 0);
            logger.log(Level.WARNING, "SwitchScanPostProcessor deleteDuplicateMacAndGenerateSPMAlerts switchName -->{0}  ifIndexCriteria-->{1} ", new Object[]{SPMUtil.getSwitchName(), ifIndexCriteria});
            Iterator newSPMVLanItr = portDO.getRows("SPMVlan", ifIndexCriteria);
            // macCount counts every FDB row across all of the port's SPMVlan rows, repeats
            // included, and is the value tested against the stacked-port threshold.
            int macCount = 0;

            while (newSPMVLanItr.hasNext()) {
                Row spmVLanRow = (Row) newSPMVLanItr.next();
                Object vlanID = spmVLanRow.get(1);
                Criteria newMacCriteria = new Criteria(new Column("FDBTable", "VLAN_ID"), vlanID,
                        0);
                logger.log(Level.WARNING, "SwitchScanPostProcessor deleteDuplicateMacAndGenerateSPMAlerts switchName -->{0}  newMacCriteria -->{1} ", new Object[]{SPMUtil.getSwitchName(), newMacCriteria});
                Iterator newMacItr = portDO.getRows("FDBTable", newMacCriteria);
                while (newMacItr.hasNext()) {
                    Row ftbRow = (Row) newMacItr.next();
                    macCount++;
                    logger.log(Level.WARNING, "SwitchScanPostProcessor deleteDuplicateMacAndGenerateSPMAlerts switchName -->{0}  macCount-->{1}  ftbRow --> {2}",
                            new Object[]{SPMUtil.getSwitchName(), macCount, ftbRow});
                    Object newMac = ftbRow.get(2);
					// Example: old list [A, B] and FDB rows A and C. A is removed from the old
					// list and marked available, C goes into the new map and the shared list,
					// leaving old list [B].
					if (!oldMacAddressList.contains(newMac)) {
                        logger.logp(Level.INFO, "SwitchScanPostProcessor", "deleteDuplicateMacAndAlert", SPMUtil.getSwitchName() + " New Mac Found============= : {0} ", newMac);
                        newlyDiscovedMacMap.put(newMac, "");
                        // The shared list keeps each MAC once, even if several ports report it.
                        if (!(newMac == null) && !reallyConnectedMacList.contains((String) newMac)) {
                            reallyConnectedMacList.add((String) newMac);
                        }
                    } else {
                        oldMacAddressList.remove(newMac);
						availableMacMap.put(newMac, "");
                    }
                }
               
            }

            logger.log(Level.WARNING, "SwitchScanPostProcessor deleteDuplicateMacAndGenerateSPMAlerts switchName -->{0}  availableMacMap-->{1} ", new Object[]{SPMUtil.getSwitchName(), availableMacMap});
            logger.log(Level.WARNING, "SwitchScanPostProcessor deleteDuplicateMacAndGenerateSPMAlerts switchName -->{0}  oldMacAddressList-->{1} ", new Object[]{SPMUtil.getSwitchName(), oldMacAddressList});
            logger.log(Level.WARNING, "SwitchScanPostProcessor deleteDuplicateMacAndGenerateSPMAlerts switchName -->{0}  reallyConnectedMacList-->{1} ", new Object[]{SPMUtil.getSwitchName(), reallyConnectedMacList});
            logger.log(Level.WARNING, "SwitchScanPostProcessor deleteDuplicateMacAndGenerateSPMAlerts switchName -->{0}  newlyDiscovedMacMap-->{1} ", new Object[]{SPMUtil.getSwitchName(), newlyDiscovedMacMap});
            logger.log(Level.WARNING, "SwitchScanPostProcessor deleteDuplicateMacAndGenerateSPMAlerts switchName -->{0} macCount -->{1}  stackedPortCount-->{2}", new Object[]{SPMUtil.getSwitchName(), macCount, stackedPortCount});

            // Ports with more FDB rows than the threshold get no alert and no history row; with
            // the default 2, a port showing three MACs is skipped.
            if (stackedPortCount >= macCount) {
                Set keySet = newlyDiscovedMacMap.keySet();
                String description = null;
                String spmAlertDescI18nKey = null;
                String spmAlertDescI18nArgs = null;

                String description_i18nKey = "opu.alert.DEVICE_CHANGED_";
                String description_i18nArgs = spminputRow.get("SWITCHNAME") + "@@@" + newSwitchPortRow.get(2);

                // Severity 0 and a null description stay if no case below applies, for example
                // when nothing was added or removed, and then no alert is raised.
                Integer severity = new Integer(0);
                // Several new MACs set a severity 6 multi-device alert, but the chain below
                // overrides it whenever old MACs also left the port, so it survives only with an
                // empty old list. Example: threshold 2, new {A, B}, old list empty gives severity
                // 6.
                if (stackedPortCount >= macCount && keySet.size() > 1 && stackedPortCount >= keySet.size()) {
                    severity = new Integer(6);
                    description = "Multiple Device(MAC) is Detected in a Port " + keySet.toString();
                    description_i18nKey = "opu.alert.MULTI_DEVICE_DETECTED";
                    description_i18nArgs += "@@@" + keySet.toString();
                    spmAlertDescI18nKey = "opu.alert.SPM_MULTIPLE_DEVICE_DETECTED";
                    spmAlertDescI18nArgs = keySet.toString();
                }

                logger.log(Level.INFO, "SwitchScanPostProcessor deleteDuplicateMacAndAlert switchName -->{0} Newly Discovered Mac Data -->{1} keySet.size() -->{2}", new Object[]{SPMUtil.getSwitchName(), newlyDiscovedMacMap, keySet.size()});

                StringBuffer switchDetails = new StringBuffer();
                switchDetails.append("Switch Name  : " + spminputRow.get("SWITCHNAME") + "\n ifIndex : " + newSwitchPortRow.get(2) + "\n");
                Object resoureId = newSwitchPortRow.get("RESOURCEID");
                Object ifIndex = newSwitchPortRow.get(2);

                // Cases are tested in order: one MAC swapped for one other, several changed,
                // exactly one new MAC with none gone, then MACs only removed. The first and last
                // cases record a history row with the old MACs, as kinds 1 and 3.
                if (keySet.size() == 1 && oldMacAddressList.size() == 1) {
                    severity = new Integer(2);
                    description = "MAC Address changed from " + oldMacAddressList + " to " + keySet.toString();
                    spmAlertDescI18nKey = "opu.alert.SPM_MAC_ADDRESS_CHANGED";
                    spmAlertDescI18nArgs = oldMacAddressList + "@@@" + keySet.toString();
                    description_i18nKey = "opu.alert.MAC_ADDRESS_CHANGED";
                    description_i18nArgs += "@@@" + oldMacAddressList + "@@@" + keySet.toString();

                    PortHistory pHistory = new PortHistory();
                    pHistory.getPortHistoryDetails(portHistoryDo, portDO, resoureId, ifIndex, oldMacAddressList, 1, null);
                } else if (keySet.size() > 0 && oldMacAddressList.size() > 0) {
                    severity = new Integer(2);
                    description = "MAC Addresses changed. \n Previous MAC : " + oldMacAddressList + " \n Current MAC : " + keySet.toString();
                    spmAlertDescI18nKey = "opu.alert.SPM_MULTI_MAC_ADDRESS_CHANGED";
                    spmAlertDescI18nArgs = oldMacAddressList + "@@@" + keySet.toString();
                    description_i18nKey = "opu.alert.MAC_ADDRESS_CHANGED_PREVCUR";
                    description_i18nArgs += "@@@" + oldMacAddressList + "@@@" + keySet.toString();
                } else if (keySet.size() > 0 && keySet.size() < 2) {
                    severity = new Integer(3);
                    description = deleteMacAddrIfSameDiffSwitch(newlyDiscovedMacMap.keySet().toArray(), newSwitchPortRow,true);
                    if (description == null) {
                        description = "New device(s) added to the Port " + keySet.toString();
                        spmAlertDescI18nKey = "opu.alert.SPM_NEW_DEVICE_ADDED";
                        spmAlertDescI18nArgs = keySet.toString();
                        description_i18nKey = "opu.alert.NEW_DEVICE_ADDED";
                        description_i18nArgs += "@@@" + keySet.toString();
                    } else {
                        // The fields are read only when a message was returned, and the helper
                        // sets them in the same call that builds that message.
                        description_i18nKey = message_i18nKey;
                        spmAlertDescI18nKey = message_i18nKey;
                        description_i18nArgs = message_i18nArgs;
                        spmAlertDescI18nArgs = message_i18nArgs;
                    }
                    boolean isSwitchAddedNewly = context.getAddSwitchFlag();
                    // In this one-new-MAC case, a port of an existing switch that already had an
                    // alert gets no further one. For a newly added switch the alert is still
                    // raised, but no history row is written.
                    if (!isSwitchAddedNewly && ((Boolean) newSwitchPortRow.get("INITIAL_ALERT_GENERATED"))) {
                        description = null;
                    }
                    if (!isSwitchAddedNewly && description != null) {
                        PortHistory pHistory = new PortHistory();
                        pHistory.getPortHistoryDetails(portHistoryDo, portDO, resoureId, ifIndex, null, 2, keySet);
                    }
                } else if (oldMacAddressList.size() > 0) {
                    severity = new Integer(4);
                    description = "Device(s) removed from the port " + oldMacAddressList;
                    spmAlertDescI18nKey = "opu.alert.SPM_DEVICE_REMOVED_FROM_PORT";
                    spmAlertDescI18nArgs = "" + oldMacAddressList;
                    description_i18nKey = "opu.alert.DEVICE_REMOVED";
                    description_i18nArgs += "@@@" + oldMacAddressList;
                    PortHistory pHistory = new PortHistory();
                    pHistory.getPortHistoryDetails(portHistoryDo, portDO, resoureId, ifIndex, oldMacAddressList, 3, null);
                }

                if (description != null) {
                    // Marks the port so that the one-new-MAC case above stays silent on later
                    // scans of an existing switch.
                    newSwitchPortRow.set("INITIAL_ALERT_GENERATED", true);
                    Row spmAlertsRow = new Row("SPMAlerts");
                    spmAlertsRow.set("SWITCHCONFIGID", spminputRow.get("CONFIG_ID"));
                    spmAlertsRow.set("IFINDEX", newSwitchPortRow.get(2));

                    // Conditions longer than 1500 characters are cut to their first 1480; 1600
                    // characters become 1480.
                    if (description != null && description.length() > 1500) {
                        logger.log(Level.WARNING, "SwitchScanPostProcessor deleteDuplicateMacAndAlert length of description -->{0}", description.length());
                        description = description.substring(0, 1480);
                    }

                    spmAlertsRow.set("CONDITION", description);
                    spmAlertsRow.set("SEVERITY", severity);
                    Timestamp lastUpdate = new Timestamp(alertGenTime);
                    spmAlertsRow.set("LASTUPDATETIME", lastUpdate);
                    spmAlertsRow.set("DESCRIPTION_I18NKEY", spmAlertDescI18nKey);
                    spmAlertsRow.set("DESCRIPTION_I18NARGS", spmAlertDescI18nArgs);
                    portDO.addRow(spmAlertsRow);
                    switchDetails.append(description);
                    try {
                        logger.log(Level.WARNING, "SwitchScanPostProcessor deleteDuplicateMacAndAlert length of description -->{0}", switchDetails.toString().length());
                        // delete(1480, length - 1) keeps the first 1480 characters plus the final
                        // one, so 1600 characters become 1481.
                        if (switchDetails != null && switchDetails.length() > 1500) {
                            switchDetails.delete(1480, switchDetails.length() - 1);
                        }
                        // The global alert is built from the same portDO that now holds the
                        // SPMAlerts row; a failure here is logged and leaves that row in place.
                        GlobalAlertPersist.addAlertIntoGlobalAlert(portDO, "SWITCH_PORT_MAPPER", switchDetails.toString(), description_i18nKey, description_i18nArgs, "opu.alert.DEVICE_CHANGED", alertGenTime, "GlobalAlertToSPM", spmAlertsRow.get("ALERTID"));
                    } catch (Exception e) {
                        logger.logp(Level.WARNING, "SwitchScanPostProcessor", "deleteDuplicateMacAndAlert", SPMUtil.getSwitchName() + "Excption  : {0} ", e);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occured in deleteDuplicateMacAndAlert() in SwitchScanPostProcessor For the Switch : {0}: Exception  : {1}", new Object[]{SPMUtil.getSwitchName(), ex});
        }
    }

    /**
     * Drops MACs from the collected data when they sit on SPMVlan entries that, per the query and
     * its log text, had no MAC stored before this scan, unless a processed port found the MAC as
     * new. Example: a stored entry with no MAC now shows M; if M is absent from
     * reallyConnectedMacList, its FDB row is deleted from portDO.
     */
    private synchronized void deleteDuplicateMacAddressInCollectedDO(SNMPDCContext context, List reallyConnectedMacList, DataObject portDO) {
        try {
            logger.log(Level.INFO, "deleteDuplicateMacAddressInCollectedDO() called in SwitchScanPostProcessor.java");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SwitchPort"));
            Join join = new Join("SwitchPort", "SPMVlan", new String[]{"RESOURCEID", "IFINDEX"}, new String[]{"RESOURCEID", "IFINDEX"}, 2);
            selectQuery.addJoin(join);
            join = new Join("SwitchPort", "SPMInputConfig", new String[]{"RESOURCEID"}, new String[]{"SWITCH_ID"}, 2);
            selectQuery.addJoin(join);
            join = new Join("SPMVlan", "FDBTable", new String[]{"ID"}, new String[]{"VLAN_ID"}, 1);
            selectQuery.addJoin(join);

            // Restricts the stored data to the current switch. Together with the FDBTable join,
            // the null MACADDRESS criteria picks the entries the log describes as ports without a
            // MAC.
            Criteria currentSwitchCriteria = new Criteria(new Column("SPMInputConfig", "SWITCH_ID"), context.getSpmInputConfigRow().get("SWITCH_ID"), 0);
            Criteria nullMacCriteria = new Criteria(new Column("FDBTable", "MACADDRESS"), (null), 0);
            Criteria criteria = currentSwitchCriteria.and(nullMacCriteria);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("SwitchPort", "RESOURCEID"));
            selectQuery.addSelectColumn(new Column("SwitchPort", "PORTNO"));
            selectQuery.addSelectColumn(new Column("SwitchPort", "AVAILABILITY"));
            selectQuery.addSelectColumn(new Column("SwitchPort", "OPERATIONALSTATUS"));
            selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));
            selectQuery.addSelectColumn(new Column("SPMVlan", "IFINDEX"));
            selectQuery.addSelectColumn(new Column("SPMVlan", "ID"));
            selectQuery.addSelectColumn(new Column("FDBTable", "VLAN_ID"));
            selectQuery.addSelectColumn(new Column("FDBTable", "MACADDRESS"));

            // The generated SQL is only logged; the rows themselves are read through
            // DataAccess.get.
            String query = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.INFO, "deleteDuplicateMacAddressInCollectedDO query to get the ports which has no MacAddress --->: {0} ", new Object[]{query});
            DataObject dataObject = DataAccess.get(selectQuery);
            int size = dataObject.size("SPMVlan");
            if (size > 0) {
                logger.log(Level.WARNING, "From DB Data i.e. Before Scanning of Switch , No of Ports without MAC(No Of Vlan Rows Without Mac) {0} || For the Switch{1}", new Object[]{size, SPMUtil.getSwitchName()});
                Iterator itr = dataObject.getRows("SPMVlan");
                while (itr.hasNext()) {
                    Row spmVlanRow = (Row) itr.next();
                    // Stored SPMVlan IDs are matched against the VLAN_ID of the newly collected
                    // FDB rows, so only collected rows tied to a stored empty entry are examined.
                    criteria = new Criteria(new Column("FDBTable", "VLAN_ID"), spmVlanRow.get("ID"), 0);
                    Iterator fdbItr = portDO.getRows("FDBTable", criteria);
                    while (fdbItr.hasNext()) {
                        Row fdbTableRow = (Row) fdbItr.next();
                        try {
                            String macAddress = (String) fdbTableRow.get("MACADDRESS");
                            // A failure on one row is logged, and the loop moves on to the next
                            // row.
                            if (macAddress != null && !reallyConnectedMacList.contains(macAddress)) {
                                logger.log(Level.WARNING, "Duplicate MacAddress ''{0}'' Removed from newly Collected Switch port data of the Switch''{1}''", new Object[]{macAddress, SPMUtil.getSwitchName()});
                                portDO.deleteRow(fdbTableRow);
                            }
                        } catch (Exception ex) {
                            logger.log(Level.WARNING, "Exception Occurred in deleteDuplicateMacAddressInCollectedDO() while deleting duplicate Mac Address from newly collected DataObject || For the Switch ::{0} FDBTable Row :: {1} || SPMVlan Row ::{2} || Exception :: {3}", new Object[]{SPMUtil.getSwitchName(), fdbTableRow, spmVlanRow, ex});
                        }
                    }
                }
            }
            logger.log(Level.INFO, "After Deleting Duplicate Entries, Data Collected Switch DO: {0} ", new Object[]{portDO});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occured in deleteDuplicateMacAddressInCollectedDO() in SwitchScanPostProcessor For the Switch :: {0} || Exception : {1} Newly Collected DO :: {2}", new Object[]{SPMUtil.getSwitchName(), ex, portDO});
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when the SPMDeleteDuplicateMac value, read from the cache or else from the
     * static properties, is a number greater than the switch's last scan time in milliseconds. For
     * example, 1000 against 900 gives true, and 1000 against 1000 gives false. Any error,
     * including a non-numeric value, yields false.
     */
    private boolean getSpecialValForDeleteDuplicatMAC(Long switchLastScannedTime) throws Exception {
        try {
            // String.valueOf turns an absent cache entry into the text "null", which is why the
            // checks below compare strings.
            String deleteDuplicateMac = String.valueOf(CacheManager.getCacheRepository().getFromCache("SPMDeleteDuplicateMac"));
            if (deleteDuplicateMac == null || deleteDuplicateMac.equals("null")) {
                String keyVal = CommonUtil.getStaticPropertyValue("SPMDeleteDuplicateMac");
                if (keyVal != null && !keyVal.equalsIgnoreCase("null")) {
                    deleteDuplicateMac = keyVal;
                    // The property is cached as a Long so later calls skip the property lookup; a
                    // non-numeric value throws here, and the method returns false.
                    CacheManager.getCacheRepository().addToCache("SPMDeleteDuplicateMac", Long.valueOf(keyVal));
                }
            }
            logger.log(Level.WARNING, "getSpecialValForDeleteDuplicatMAC() called in SwitchScanPostProcessor.java, for the switch :: {0} || PPM Applied Time :: {1} && Switch Last Scan Time :: {2}", new Object[]{SPMUtil.getSwitchName(),
                (deleteDuplicateMac != null && !deleteDuplicateMac.equalsIgnoreCase("null")) ? Long.valueOf(deleteDuplicateMac).toString() : "null", switchLastScannedTime});
            if (deleteDuplicateMac == null || deleteDuplicateMac.equals("null") || Long.valueOf(deleteDuplicateMac) <= switchLastScannedTime) {
                return false;
            }else{
                return true;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occured in getSpecialValForDeleteDuplicatMAC() in SwitchScanPostProcessor For the Switch :: {0} || Exception : {1}", new Object[]{SPMUtil.getSwitchName(), ex});
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Set by deleteMacAddrIfSameDiffSwitch and read by the alert method; they keep the values of
     * the last moved-device match across calls.
     */
    private String message_i18nKey = "opu.alert.NEW_DEVICE_ADDED_TO_PORT";
    private String message_i18nArgs = null;

    /**
     * Finds stored FDB rows that carry any of the given MACs on ports selected by the query. Each
     * match on a non-trunk, non-multi-MAC port is deleted straight from the database, and when
     * alertgenerate is set a severity 4 moved-device alert is written for that old port. Returns a
     * previously-connected message only when the query found exactly one FDB row; otherwise, or on
     * any error, it returns null.
     */
    private String deleteMacAddrIfSameDiffSwitch(Object[] newMacAddr, Row currentRow, boolean alertgenerate) {
        try {
            logger.log(Level.INFO, "deleteMacAddrIfSameDiffSwitch newMacAddr {0}  , currentRow ->: {1}   ", new Object[]{newMacAddr.toString(), currentRow});
            // Only a non-multi-MAC current port is looked up; for any other port the caller keeps
            // the generic new-device text.
            if (((Integer) currentRow.get("MULTIMACPORT")).intValue() != SPMConstant.NON_MULTIMAC_PORT.intValue()) {
                return null;
            }
            String message = null;
            SelectQuery sq = new SelectQueryImpl(new Table("FDBTable"));
            Join join = new Join("FDBTable", "SPMVlan", new String[]{"VLAN_ID"}, new String[]{"ID"}, 2);
            sq.addJoin(join);
            join = new Join("SPMVlan", "SPMInputConfig", new String[]{"RESOURCEID"}, new String[]{"SWITCH_ID"}, 2);
            sq.addJoin(join);

            join = new Join("SPMVlan", "SwitchPort", new String[]{"RESOURCEID", "IFINDEX"}, new String[]{"RESOURCEID", "IFINDEX"}, 2);
            sq.addJoin(join);

            // The current RESOURCEID, the MAC array and MULTIMAC_PORT criteria are combined with
            // AND, and the array form lets one query cover every MAC passed in.
            Criteria startCriteria = new Criteria(new Column("SPMVlan", "RESOURCEID"), currentRow.get("RESOURCEID"), 1);
            Criteria macCriteria = new Criteria(new Column("FDBTable", "MACADDRESS"), newMacAddr, 8);
            Criteria trunkPortCriteria = new Criteria(new Column("SwitchPort", "MULTIMACPORT"), SPMConstant.MULTIMAC_PORT, 1);
            startCriteria = startCriteria.and(macCriteria).and(trunkPortCriteria);
            sq.setCriteria(startCriteria);
            sq.addSelectColumn(new Column(null, "*"));

            logger.log(Level.INFO, "deleteMacAddrIfSameDiffSwitch sq --->: {0} ", new Object[]{sq});
            String query = RelationalAPI.getInstance().getSelectSQL(sq);
            logger.log(Level.WARNING, "deleteMacAddrIfSameDiffSwitch query --->: {0} ", new Object[]{query});
            DataObject dataObject = DataAccess.get(sq);
            Iterator itr = dataObject.getRows("FDBTable");
            int size = dataObject.size("FDBTable");
            if (size > 0) {
                logger.log(Level.WARNING, "deleteMacAddrIfSameDiffSwitch dataObject --->: {0} ", new Object[]{dataObject});
            }
            while (itr.hasNext()) {
                Row fdbrow = (Row) itr.next();
                // Each FDB row's SPMVlan, SPMInputConfig and SwitchPort rows are found in the same
                // result. A missing SPMVlan or config row throws, and the method returns null
                // while keeping deletions already made.
                Row spmvlanRow = dataObject.getRow("SPMVlan", new Criteria(new Column("SPMVlan", "ID"), fdbrow.get("VLAN_ID"), 0));
                Criteria spmInputConfigCriteria = new Criteria(new Column("SPMInputConfig", "SWITCH_ID"), spmvlanRow.get("RESOURCEID"), 0);
                Row spminconRow = dataObject.getRow("SPMInputConfig", spmInputConfigCriteria);
                String switchname = (String) spminconRow.get("SWITCHNAME");
                Integer ifindex = (Integer) spmvlanRow.get("IFINDEX");
                Criteria switchPortRidCritria = new Criteria(new Column("SwitchPort", "RESOURCEID"), spminconRow.get("SWITCH_ID"), 0);
                Criteria switchPortIfIndexCritria = new Criteria(new Column("SwitchPort", "IFINDEX"), ifindex, 0);
                Criteria switchPortCriteria = switchPortRidCritria.and(switchPortIfIndexCritria);
                Row switchport = dataObject.getRow("SwitchPort", switchPortCriteria);

                // ISTRUNKPORT must be false, and the matching SwitchPort must be present and
                // non-multi-MAC, before the row is deleted.
                if (!((Boolean) fdbrow.get("ISTRUNKPORT")) && (switchport != null) && ((Integer) switchport.get("MULTIMACPORT")).intValue() == SPMConstant.NON_MULTIMAC_PORT.intValue()) {
                    Criteria fdbTableCriteria = new Criteria(new Column("FDBTable", "MACADDRESS"), fdbrow.get("MACADDRESS"), 0).and(new Column("FDBTable", "VLAN_ID"), fdbrow.get("VLAN_ID"), 0);
                    // The delete goes to the database at once by MAC and VLAN_ID, outside portDO
                    // and the caller's history data.
                    DataAccess.delete(fdbTableCriteria);
                    logger.log(Level.WARNING, "deleteMacAddrIfSameDiffSwitch deleted switchname --> {0} startCriteria --->: {1} switchport --> {2} ", new Object[]{switchname,fdbTableCriteria,switchport});
                    if (alertgenerate) {
                        String description = "Device[" + fdbrow.get("MACADDRESS") + "] has been moved from this port to Switch: <b>" + SPMUtil.getSwitchName() + "</b> at Port: <b>" + currentRow.get("PORTNO") + "</b> ";
                        String spmAlertDescI18nKey = "opu.alert.DEVICE_MOVED";
                        String spmAlertDescI18nArgs = fdbrow.get("MACADDRESS") + "@@@" + SPMUtil.getSwitchName() + "@@@" + currentRow.get("PORTNO");
                        String description_i18nKey = "opu.alert.DEVICE_MOVED";
                        String description_i18nArgs = fdbrow.get("MACADDRESS") + "@@@" + SPMUtil.getSwitchName() + "@@@" + currentRow.get("PORTNO");

                        Row spmAlertsRow = new Row("SPMAlerts");
                        // The alert targets the old port: its switch's CONFIG_ID and ifIndex, with
                        // a timestamp of its own rather than the caller's.
                        spmAlertsRow.set("SWITCHCONFIGID", spminconRow.get("CONFIG_ID"));
                        spmAlertsRow.set("IFINDEX", ifindex);
                        spmAlertsRow.set("CONDITION", description);
                        spmAlertsRow.set("SEVERITY", new Integer(4));
                        spmAlertsRow.set("DESCRIPTION_I18NKEY", spmAlertDescI18nKey);
                        spmAlertsRow.set("DESCRIPTION_I18NARGS", spmAlertDescI18nArgs);
                        long alertGenTime = System.currentTimeMillis();
                        Timestamp lastUpdate = new Timestamp(alertGenTime);
                        spmAlertsRow.set("LASTUPDATETIME", lastUpdate);
                        WritableDataObject newAlertDataObj = new WritableDataObject();
                        newAlertDataObj.addRow(spmAlertsRow);
                        StringBuffer switchDetails = new StringBuffer();
                        switchDetails.append(description);
                        try {
                            // The global alert is written before the SPMAlerts row is added; a
                            // failure in either is logged, and the remaining matches are still
                            // handled.
                            GlobalAlertPersist.addAlertIntoGlobalAlert(newAlertDataObj, "SWITCH_PORT_MAPPER", switchDetails.toString(), description_i18nKey, description_i18nArgs, "opu.alert.DEVICE_CHANGED", alertGenTime, "GlobalAlertToSPM", spmAlertsRow.get("ALERTID"));
                            DataAccess.add(newAlertDataObj);
                        } catch (Exception e) {
                            logger.log(Level.WARNING, "Exception in deleteMacAddrIfSameDiffSwitch while adding alert ->  {0} ", e);
                        }
                    }
                    // size counts all FDB rows in the result, so when the MAC sat on several
                    // stored ports those rows are still deleted and alerted, but no message is
                    // returned.
                    if (size == 1) {
                        message = "New device added to the port [" + fdbrow.get("MACADDRESS") + "] that was previously connected to Switch: <b>" + switchname + "</b> at Port: <b>" + switchport.get("PORTNO") + "</b> ";
                        message_i18nKey = "opu.alert.NEW_DEVICE_ADDED_TO_PORT";
                        message_i18nArgs = fdbrow.get("MACADDRESS") + "@@@" + switchname + "@@@" + switchport.get("PORTNO");
                    }
                }

            }
            return message;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in deleteMacAddrIfSameDiffSwitch ->  {0} ", ex);
            return null;
        }
    }
}
