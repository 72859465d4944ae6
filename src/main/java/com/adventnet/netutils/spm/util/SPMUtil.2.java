package com.adventnet.netutils.spm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.spm.DataCollectionContext;
import com.adventnet.netutils.spm.SNMPDCContext;
import com.adventnet.netutils.spm.SPMConstant;
import com.adventnet.netutils.spm.SwitchPortMapperUseBean;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.table.TableModel;

public class SPMUtil {

    private static Logger logger = Logger.getLogger(SPMUtil.class.getName());

    /**
     * fillSwitchInterfacePortData() :fill interface and Port Data into database using SNMP data
     */

    public static void fillSwitchInterfacePortData(DataObject data, Map snmpData, Map ifPortMap, Long sysUptime, DataCollectionContext dc) throws Exception {
        int transAlertMsg =0;
        Vector ifIndexEnabledVector = new Vector();
        TableModel tableModel = (TableModel) snmpData.get("ifTable");
        logger.log(Level.INFO, "SPM $ fillSwitchInterfacePortData () tableModel-->{0} ", tableModel);
        Object resourceID = getResourceID(data);
        Collection ifInVlanList = (Collection) dc.getValue(SPMConstant.IFINDEX_LIST_VLAN);
        boolean ifIndexStatus = dc.getIfIndexInterface();
        String[] oids = new String[] { "ifIndex", "ifDescr", "ifType", "ifSpeed", "ifPhysAddress", "OperationalStatus", "ifLastChange",
                "ifAdminStatus", "ifMtu" };
        int indexArray[] = SPMUtil.getIndexArray(tableModel, oids);
        String sysOID = (String) dc.getValue(SPMConstant.SYSOID);
        Map portIndexMap = (Map) dc.getValue(SPMConstant.PORT_INDEX);
        new SwitchPortMapperUseBean();
        int rowCount = tableModel.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Object ifIndex = tableModel.getValueAt(i, indexArray[0]);
            if(ifIndex !=null && ifIndex.equals("") ){
                logger.log(Level.WARNING, "fillSwitchInterfacePortData Losing this interface Problem ifinex is missing Switch -->{0}  row ->{1} "
                        , new Object [] {dc.getIpOrHost(), i});
                        Row snmpRow=data.getFirstRow("SPMInputConfig");
                        Integer snmpType=Integer.valueOf(snmpRow.get("SNMP_SCAN_TYPE")+"");
                        if(snmpType != 3){
                            String snmpI = "" + (data.getFirstRow("SPMInputConfig").get("SWITCHNAME"));
                            updateSwitchSnmpScanType(snmpI, 3);
                        }
            continue;
            }
            Criteria cri = new Criteria(new Column("SwitchPort", "IFINDEX"), ifIndex, 0);
            Criteria cri1 = new Criteria(new Column("SwitchPort", "STATUS"), new Integer(0), 0);
            Row excludeStatusRow = data.getRow("SwitchPort", cri.and(cri1));
            if (excludeStatusRow != null) {
                continue;
            }
            Object port = ifPortMap.get(ifIndex);
            Object tblValue = tableModel.getValueAt(i, indexArray[5]);
            Object adminStatValue = tableModel.getValueAt(i, indexArray[7]);
            Object iftypeVal = tableModel.getValueAt(i, indexArray[2]);
            Object ifMtu = tableModel.getValueAt(i, indexArray[8]);

            if ((tblValue != null && tblValue.equals("")) || (adminStatValue != null && adminStatValue.equals(""))
                    || (iftypeVal != null && iftypeVal.equals(""))||( ifMtu !=null && ifMtu.equals("")))  {
                logger.log(Level.WARNING, "fillSwitchInterfacePortData Losing this interface Problem/ Error in ifTable data for Switch -->{0}  ifindex ->{1} "
                        , new Object [] {dc.getIpOrHost(), ifIndex});
                        Row snmpRow=data.getFirstRow("SPMInputConfig");
                        Integer snmpType=Integer.valueOf(snmpRow.get("SNMP_SCAN_TYPE")+"");
                        if(snmpType != 3){
                            String snmpI = "" + (data.getFirstRow("SPMInputConfig").get("SWITCHNAME"));
                            updateSwitchSnmpScanType(snmpI, 3);
                        }
            continue;
            }
            Integer operationalStatus = null;
            int opIntValue = -1;
            if (tblValue != null) {
                operationalStatus = new Integer((String) tblValue);
                opIntValue = operationalStatus.intValue();
            }
            if (opIntValue == 6) {
                // skip interfaces whose operational status is notPresent
                continue;
            }
            Integer adminStatus = null;
            if (adminStatValue != null) {
                adminStatus = new Integer((String) adminStatValue);
                opIntValue = adminStatus.intValue();
            }
            if (!ifIndexStatus && port == null) {
                ifIndexEnabledVector.add(ifIndex);
            }
            if (ifIndexStatus && port == null) {
                boolean isPortExist = portIndexMap.containsKey(ifIndex);
                if (!isPortExist) {
                    port = ifIndex;
                    ifPortMap.put(ifIndex, ifIndex);
                    portIndexMap.put(ifIndex, ifIndex);
                }
            }
            if ((ifIndexStatus && ifIndex != null)
                    || (port != null)
                    || ((opIntValue == 2) && (ifInVlanList != null) && ifInVlanList
                    .contains(ifIndex))) {
               Object value = null;
                Integer ifIndexInt = new Integer((String) ifIndex);
                Row ifRow = new Row("OpUtilsSNMPInterface");
                ifRow.set("RESOURCEID", resourceID);
                ifRow.set("IFINDEX", ifIndexInt);
                Row oldRow = data.findRow(ifRow);
                if (oldRow != null) {
                    ifRow = oldRow;
                }
                String descr = (String) tableModel.getValueAt(i, indexArray[1]);
                if (descr != null) {
                    ifRow.set("IFDESCR", descr);
                }
                value = tableModel.getValueAt(i, indexArray[2]);
                if(value != null){
                    ifRow.set("IFTYPE", new Integer((String) value));
                }
                value = tableModel.getValueAt(i, indexArray[3]);
                if(value != null){
                    if(value.toString().trim().length() > 0){
                        ifRow.set("IFSPEED", new Long((String) value));
                        ifRow.set("BAUDRATE",SwitchPortMapperUseBean.getBaudRate(new Long((String) value).longValue()));
                    }
                    else{
                        ifRow.set("IFSPEED", new Long(0));
                        ifRow.set("BAUDRATE",SwitchPortMapperUseBean.getBaudRate(new Long(0).longValue()));
                    }
                }
                value = tableModel.getValueAt(i, indexArray[4]);
                value = CommonUtil.formatMAC((String) value);
                ifRow.set("PHYSADDR", value);
                value = tableModel.getValueAt(i, indexArray[8]);
                if(value != null && value.toString().trim().length() > 0){
                    ifRow.set("IFMTU", new Integer(value.toString()));
                }
                Row portRow = new Row("SwitchPort");
                portRow.set("RESOURCEID", resourceID);
                portRow.set("IFINDEX", ifIndexInt);
                oldRow = data.findRow(portRow);
                if (oldRow != null) {
                    portRow = oldRow;
                }
                // ifIndexStatus = true => no need of port
                if (port != null) {
                    Integer portInt = new Integer((String) port);
                    portRow.set("PORTNO", portInt);
                }
               Object previousOperationalStatus = null;
                Object previousPortAvailability = null;
                Object previousPortSatusCT = null;
                if(oldRow != null) {
                    previousOperationalStatus = oldRow.get("OPERATIONALSTATUS");
                    previousPortAvailability = oldRow.get("AVAILABILITY");
                    previousPortSatusCT = oldRow.get("PORT_STATUS_CHANGED_TIME");
                }
                if (operationalStatus != null) {
                    logger.log(Level.INFO, "SPMUtil class operationalStatus operationalStatus-->{0} sysOID-->{1} portNo --> {2} "
                            , new Object[]{operationalStatus, sysOID, (String) port});
                    if (sysOID != null && (operationalStatus.equals(7))) {
                        portRow.set("OPERATIONALSTATUS", new Integer(2));
                    } else {
                        portRow.set("OPERATIONALSTATUS", operationalStatus);
                    }
                    // Delete the device details from Vlan table which was linked with
                    // the port, as the port was down
                    if (operationalStatus.equals(2)) {
                        data.deleteRows("SPMVlan", new Criteria(new Column("SPMVlan", "IFINDEX"), ifIndexInt,
                                        0));
                    }
                }
                String condition = null;
                if (adminStatValue != null) {
                    Integer previousAdminStatus =(Integer) portRow.get("ADMINSTATUS");
                    logger.log(Level.INFO, "mail send for only admin status changed previousAdminStatus-->{0} " + "adminStatValue-->{1} "
                            , new Object[]{previousAdminStatus, adminStatValue});
                    portRow.set("ADMINSTATUS", adminStatus);
                    if(previousAdminStatus.intValue() == 1 && adminStatus.intValue()==2)
                    {
                        condition = "Portdisabled";
                        checkAndSetPortAlert(oldRow, condition, data, (String) dc.getValue(SPMConstant.IPADDRESS));
                    }
                }
                Integer oldStatus =-1;
                if(oldRow != null)
                {
                    oldStatus =(Integer) oldRow.get("AVAILABILITY");
                }
                value = tableModel.getValueAt(i, indexArray[6]);
                if(((Integer)portRow.get("OPERATIONALSTATUS"))== 1) {
                    portRow.set("AVAILABILITY",SPMConstant.SP_USED);
                    // For port status-"Used"
                    if(oldStatus.intValue() == 2 || 
                            oldStatus.intValue() == 3)
                    {
                        condition = "Used";
                        checkAndSetPortAlert(oldRow, condition, data, (String) dc.getValue(SPMConstant.IPADDRESS));
                    }
                }
                if (value != null && !((String)value).isEmpty()) {
                    Long lastChangeTime = new Long((String) value);
                    long lastChange = ((long) lastChangeTime) * 10; // coverting hundreds of a second to millis
                    lastChange = sysUptime + lastChange;
                    long curMillis = System.currentTimeMillis();
                    if(lastChange > curMillis){
                        // System Up time is rolled over....But the interfce has not modified since the rollover happened.
                        String sysUp =""+ dc.getValue(SPMConstant.SYSUPTIME_ORIGINAL);
                        lastChange = System.currentTimeMillis()-((4294967295l +Long.parseLong(sysUp))*10L)
                                +(10L * lastChangeTime);
                        logger.log(Level.WARNING, "fillSwitchInterfacePortData() future date has been seen an interface. So going back 497days rolled over days.");
                    }
                    // To calculate number of Transient days, in 'SP_DOWN-port' 
                    int numbOfDownDays =0;
                    if(((Integer)portRow.get("OPERATIONALSTATUS"))== 2) 
                    {
                        long msDown = System.currentTimeMillis() - lastChange;
                        numbOfDownDays = (int) (msDown / (24 * 3600 * 1000L));   
                    
                         /* 1. If no. of days < configured days  => Transient  
                          * 2. If no. of days => configured days => Availabe. 
                          */
                        if(numbOfDownDays >=getNumburOfDays(CommonUtil.getDefaultAdminUser()))  {
                            portRow.set("AVAILABILITY",SPMConstant.SP_AVAILABLE);
                            // For port status-"Available"
                            if(oldStatus.intValue() == 3)
                            {
                                condition = "Available";
                                checkAndSetPortAlert(oldRow, condition, data, (String) dc.getValue(SPMConstant.IPADDRESS));
                            }
                        }
                        else  { // Port status "Transient"
                            portRow.set("AVAILABILITY",SPMConstant.SP_TRANSIENT); 
                            transAlertMsg = transAlertMsg+1;
                        }
                    }
                    Timestamp ts = new Timestamp(lastChange);
                    portRow.set("LAST_CHANGE_TIME", ts);
                }
                else if(((Integer)portRow.get("OPERATIONALSTATUS"))== 2) {
                    portRow.set("AVAILABILITY",SPMConstant.SP_TRANSIENT);
                }
                if(((Integer)portRow.get("OPERATIONALSTATUS"))== 2) 
                {
                    if( previousOperationalStatus != null && 
                            ((Integer)previousOperationalStatus).intValue() == 1 
                            && ! isRememberOldMacData())
                    {
                        portRow.set("INITIAL_ALERT_GENERATED", false);
                    }
                    else
                        {
                        portRow.set("INITIAL_ALERT_GENERATED", true);
                    }
                }
                updatePortStatusChangedTime(previousOperationalStatus,portRow,sysUptime,previousPortSatusCT);
                // re-evaluate the availability of an existing port
                if(oldRow!= null) {
                    checkPortStatus(portRow,sysUptime,previousPortAvailability,previousPortSatusCT);
                }
                oldRow = data.findRow(ifRow);
                if (oldRow == null) {
                    data.addRow(ifRow);
                    data.addRow(portRow);
                } else {
                    data.updateRow(ifRow);
                    data.updateRow(portRow);
                }
            }
        }
        
        if (ifIndexStatus) {
            dc.addKeyValue(SPMConstant.INDEX_PORT, ifPortMap);
            dc.addKeyValue(SPMConstant.PORT_INDEX, portIndexMap);
        }
        dc.setIfIndexEnabledData(ifIndexEnabledVector);
    }
    //to update the port status changed time
    private static void updatePortStatusChangedTime(Object oldoperationalstatus,Row currentRow,Long sysUptime,Object lastportchangedtime) {
        try {
            if(oldoperationalstatus != null) {
                Object currectoperationalstatus = currentRow.get("OPERATIONALSTATUS");
                if(((Integer)oldoperationalstatus).intValue() != ((Integer)currectoperationalstatus).intValue()) {
                    currentRow.set("PORT_STATUS_CHANGED_TIME", currentRow.get("LAST_CHANGE_TIME"));
                }
                else {
                    //if sysup time is less than port status changed time then update the portstatuschangetime with lastchangetime
                    long lastChange  = Timestamp.valueOf(lastportchangedtime.toString()).getTime(); 
                    if(sysUptime < lastChange ) {   
                        currentRow.set("PORT_STATUS_CHANGED_TIME",currentRow.get("LAST_CHANGE_TIME"));
                    }
                }
            }
            else {
                currentRow.set("PORT_STATUS_CHANGED_TIME", currentRow.get("LAST_CHANGE_TIME"));
            }
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ updatePortStatusChangedTime exception : ", ex);
        }
    }
    // to set the port availability if port operational status is down and availability changed from available to transient
    private static void checkPortStatus(Row currentRow,Long sysUptime, Object previousPortAvailability ,Object lastportchangedtime) {
        try {
            Object currentPortAvailability = currentRow.get("AVAILABILITY");
            Object portOperationalStatus = currentRow.get("OPERATIONALSTATUS");
            if(((Integer)portOperationalStatus).intValue() == SPMConstant.SP_DOWN.intValue() && ((Integer)previousPortAvailability).intValue() == SPMConstant.SP_AVAILABLE.intValue() && ((Integer)currentPortAvailability).intValue()==SPMConstant.SP_TRANSIENT.intValue() ) {
                long lastChange  = Timestamp.valueOf(lastportchangedtime.toString()).getTime();
                if(sysUptime > lastChange) {  //sysUptime > port last change time  => interface never changed after rolllovertime
                    long msDown = System.currentTimeMillis() - lastChange;
                    int dayDown = (int) (msDown / ( 24*3600*1000) );
                    if(dayDown >= getNumburOfDays(CommonUtil.getDefaultAdminUser())){
                        currentRow.set("AVAILABILITY",SPMConstant.SP_AVAILABLE);  
                    }
                }
            }
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ checkPortStatus exception : ", ex);
        }
    }

    public static void fillSwitchInterfaceifXTableData(DataObject data, Map ifXtableData, Map ifnameVsIfIndex)
            throws Exception {
        TableModel tableModel = (TableModel) ifXtableData.get("ifXTable");
        logger.log(Level.INFO, "SPM $ fillSwitchInterfaceifXTableData() tableModel-->{0} ", tableModel);
        String[] oids = new String[] {"ifIndex", "ifName", "ifAlias", "ifHSpeed"};
        int indexArray[] = SPMUtil.getIndexArray(tableModel, oids);
        int rowCount = tableModel.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Object ifIndex = tableModel.getValueAt(i, indexArray[0]);
            if (IPAMAPIUtil.isNull("" + ifIndex)) {
                logger.log(Level.WARNING, "SPM $ fillSwitchInterfaceifXTableData () "
                        + "ifIndex value is null :  ifIndex -> {0} ", ifIndex);
                continue;
            }
            Criteria cri = new Criteria(new Column("SwitchPort", "IFINDEX"),
                    new Integer("" + ifIndex), 0);
            Row portRow = data.getRow("SwitchPort", cri);
            if (portRow != null) {
                String ifName = (String) tableModel.getValueAt(i, indexArray[1]);
                if (ifName != null && !ifName.equals("")) {
                    portRow.set("IFNAME", ifName);
                    ifnameVsIfIndex.put(ifName, ifIndex);
                }
                String ifAlias = (String) tableModel.getValueAt(i, indexArray[2]);
                if (ifAlias != null && !ifAlias.equals("")) {
                    portRow.set("IFALIASNAME", ifAlias);
                }
                data.updateRow(portRow);
            }
            Criteria criIfXtable = new Criteria(new Column("OpUtilsSNMPInterface",
                    "IFINDEX"), new Integer("" + ifIndex), 0);
            Row snmpInterfaceRow = data.getRow("OpUtilsSNMPInterface", criIfXtable);
            if (snmpInterfaceRow != null) {
                String ifHighSpeed = (String) tableModel.getValueAt(i, indexArray[3]);
                logger.log(Level.INFO, "SPM $ fillSwitchInterfaceifXTableData () ifHighSpeed {0} "
                        , ifHighSpeed);
                if (ifHighSpeed != null && !ifHighSpeed.equals("") && !ifHighSpeed.equals("0")
                        && new Long(ifHighSpeed) > 0) {
                    long ifHSpeedValue = (new Long(ifHighSpeed)) * 1000000;
                    snmpInterfaceRow.set("IFSPEED", ifHSpeedValue);
                    snmpInterfaceRow.set("BAUDRATE", SwitchPortMapperUseBean.getBaudRate(ifHSpeedValue));
                    data.updateRow(snmpInterfaceRow);
                }
            }
        }
    }

    public static synchronized void deleteOnlyIfIndexEnabledData(DataCollectionContext dc, DataObject data) {
        try {
            Vector ifIndexEnableData = dc.getIfIndexEnabledData();
            logger.logp(Level.INFO, "SPMDataFetchBean", "deleteOnlyIfIndexEnabledData", "ifIndexEnableData",
                    ifIndexEnableData);
            Object resourceID = getResourceID(data);
            Object[] arrayIndex = ifIndexEnableData.toArray();
            Criteria deleteCriteria = new Criteria(new Column("OpUtilsSNMPInterface", "IFINDEX"),
                    arrayIndex, 8);
            Criteria resourceIdCriteria = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"),
                    resourceID, 0);
            deleteCriteria = deleteCriteria.and(resourceIdCriteria);
            DataAccess.delete("OpUtilsSNMPInterface", deleteCriteria);
            ifIndexEnableData.clear();
        } catch (Exception e) {
            logger.logp(Level.WARNING, "SPMDataFetchBean", "deleteOnlyIfIndexEnabledData", "exception occur", e);
        }
    }

    /*
     ** Returns ifIndex value based on if index is to be considered for mapping
     * port for Alcatel switch if index is to be considered for mapping as ports are not there
     */
    public static Object getIfIndexValue(SNMPDCContext snmpDC, Object port, Map portIndexMap) {
        String sysOID = (String) snmpDC.getValue(SPMConstant.SYSOID);
        Object ifIndex = port;
        if (!isAlcatelSwitch(sysOID, snmpDC)) {
            ifIndex = portIndexMap.get(port);
        }
        return ifIndex;
    }
    /*
     * Returns true if the OID is of Alcatel Switch
     */

    public static boolean isAlcatelSwitch(String sysOID, SNMPDCContext snmpDC) {
        Boolean isSpecialCase = snmpDC.getIsSpecialCaseSwitch();
        if (isSpecialCase == null) {
            logger.log(Level.WARNING, " isAlcatelSwitch method.. sysOID -->{0}", sysOID);
            if (sysOID != null && (sysOID.startsWith(".1.3.6.1.4.1.6486")
                    || sysOID.startsWith(".1.3.6.1.4.1.171"))) {
                logger.log(Level.WARNING, " isAlcatelSwitch sysOID {0} is alcatel switch......", sysOID);
                snmpDC.setIsSpecialCaseSwitch(true);
                return true;
            }
            snmpDC.setIsSpecialCaseSwitch(false);
            return false;
        } else {
            return isSpecialCase;
        }
    }
    // maps each bridge port to the MAC addresses learned on it
    public static Map getPortMacMap(DataObject data, Map snmpData, Map indexportMap, SNMPDCContext snmpDC) throws Exception {
        Map portMacMap = new HashMap();
        TableModel fdbTableModel = (TableModel) snmpData.get("dot1dTpFdbTable");
        String[] oids = new String[] {"dot1dTpFdbAddress", "dot1dTpFdbPort", "dot1dTpFdbStatus"};
        int[] indexArray = SPMUtil.getIndexArray(fdbTableModel, oids);
        int rowCount = fdbTableModel.getRowCount();
        boolean isMacAvailable = false;
        for (int i = 0; i < rowCount; i++) {
            String status = (String) fdbTableModel.getValueAt(i, indexArray[2]);
            if (status.equals("3")
                    || status.equals("5")
                    || status.equals("1")
                    || status.equals("2")
                    || status.equals("0")) {
                Object swPort = fdbTableModel.getValueAt(i, indexArray[1]);
                Object ifIndex = swPort;
                if (ifIndex == null || (swPort == null)) {
                    continue;
                }
                String mac = (String) fdbTableModel.getValueAt(i, indexArray[0]);
                mac = CommonUtil.formatMAC(mac);
                Map macList = (Map) portMacMap.get(swPort);
                if (macList == null) {
                    isMacAvailable = true;
                    macList = new HashMap();
                    portMacMap.put("" + swPort, macList);
                }
                if (mac != null && mac.trim().length() > 0) {
                    macList.put(mac, "");
                }
            } // if
        } // for
        
        snmpDC.setMacAvailableInBridgeMib(isMacAvailable);
        return portMacMap;
    }
    
    public static List cloneValues(Map map) {
        List values = new ArrayList();
        if (map != null && map.size() > 0) {
            Iterator iterator = map.values().iterator();
            while (iterator.hasNext()) {
                values.add(iterator.next());
            }
        }
        return values;
    }
}
