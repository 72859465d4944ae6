/*
 * Runs one wide multi-table query over switch port mapping data and turns the result into nested
 * JSON for RDB migration. getSwitchPortDetailsQueryforRDB starts from SPMInputConfig and joins the
 * switch's IP, SNMP, OID, port, VLAN and forwarding-table rows. It then joins a second, aliased
 * set of IPResources, IPResourcesExt and OSType rows for the devices whose MACs appear in the
 * forwarding table. getSPMSwitchPortDetailsforRDB runs that query once through DataAccess and does
 * every later lookup against the returned DataObject in memory, filtering each table by criteria
 * instead of querying again. The two methods share table aliases: rows fetched under IPResources1,
 * IPResourcesExt1 and OSType1 are read back by those alias names.
 */
package com.adventnet.netutils.api.spm.spmrdb;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.reports.ReportsAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIConstants;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state besides the logger. The query builder is static and the collector is an instance
 * method, so a caller needs an instance only to collect.
 */
public class SPMRDBDetailUtil {
    
    /**
     * Both methods write their warnings through this shared named logger.
     */
    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    /**
     * Builds the query without running it; getSPMSwitchPortDetailsforRDB executes it. If any step
     * throws, the exception is logged and the query as built so far is returned, so callers get a
     * SelectQuery in either case.
     */
    public static SelectQuery getSwitchPortDetailsQueryforRDB() {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("SPMInputConfig"));
        try
        {
            // Switch-side joins: the switch id in SPMInputConfig is matched to the RESOURCEID of
            // IPResources and SNMPResources. The switch's SNMP system OID then leads through
            // OIDData to SwitchOIDData, which supplies the switch TYPE read later.
            selectQuery.addJoin(new Join("SPMInputConfig", "IPResources", new String[]{"SWITCH_ID"}, new String[]{"RESOURCEID"}, 1));
            selectQuery.addJoin(new Join("SPMInputConfig", "SNMPResources", new String[]{"SWITCH_ID"}, new String[]{"RESOURCEID"}, 1));
            selectQuery.addJoin(new Join("SNMPResources", "OIDData", new String[]{"SYSOID"}, new String[]{"OID"}, 1));
            selectQuery.addJoin(new Join("OIDData", "SwitchOIDData", new String[]{"OID"}, new String[]{"OID"}, 1));
            // Of all the joins in this method, this is the one built with join type 2; every other
            // join passes 1.
            selectQuery.addJoin(new Join("SPMInputConfig", "SwitchPort", new String[]{"SWITCH_ID"}, new String[]{"RESOURCEID"}, 2));
            // SPMVlan is tied to a port by two columns at once, resource id and interface index,
            // so VLAN rows are matched per port and not per switch. The collector repeats this
            // same two-column match in memory.
            Criteria criteria = new Criteria(new Column("SwitchPort","RESOURCEID"), new Column("SPMVlan","RESOURCEID"),0);
            Criteria criteria2 = new Criteria(new Column("SwitchPort","IFINDEX"), new Column("SPMVlan","IFINDEX"),0);
            criteria = criteria.and(criteria2);

            selectQuery.addJoin(new Join(new Table("SwitchPort"),new Table("SPMVlan"), criteria, 1));

            // Forwarding-table rows hang off SPMVlan by its ID, so an FDB entry reaches a port
            // only through that port's VLAN row.
            selectQuery.addJoin(new Join("SPMVlan", "FDBTable", new String[]{"ID"}, new String[]{"VLAN_ID"}, 1));
            // OPMToSPMMapping supplies the switch's MOID and is matched by configuration id, not
            // by switch id.
            selectQuery.addJoin(new Join("SPMInputConfig", "OPMToSPMMapping", new String[]{"CONFIG_ID"}, new String[]{"CONFIGID"}, 1));
            
            //ignore recored having empty mac
            Criteria ipCriteria = new Criteria(new Column("IPResources", "MACADDRESS"), null, 1);
            // This filter chain refers to IPResources, FDBTable and SwitchPort, all joined above,
            // and ANDs four conditions together. It is set before the later joins, which add
            // tables and join conditions but no further filters.
            Criteria frdbCriteria1 = ipCriteria.and(new Criteria(new Column("FDBTable", "ISTRUNKPORT"), false, 0));
            Criteria frdbCriteria2 = frdbCriteria1.and(new Criteria(new Column("SwitchPort", "MULTIMACPORT"), 0,0));
            Criteria swCriteria = frdbCriteria2.and(new Criteria(new Column("SwitchPort", "STATUS"), 1, 0));
        
            selectQuery.setCriteria(swCriteria);
            selectQuery.setRange(null);
            
            // Second copy of IPResources under the alias IPResources1. It links each
            // forwarding-table MAC to the IP record of the device that owns it, kept apart from
            // the switch's own IPResources row.
            Join joinOnIPResources1 = new Join(new Table("FDBTable"),
                    new Table("IPResources", "IPResources1"), new String[]{"MACADDRESS"}, new String[]{"MACADDRESS"},1);
            selectQuery.addJoin(joinOnIPResources1);
            
            // The switch's extended IP record is matched on SPMInputConfig.SWITCH_ID even though
            // the join is declared from IPResources. IPResources.RESOURCEID already equals that
            // switch id through the first join.
            Criteria criteria3 = new Criteria(new Column("SPMInputConfig","SWITCH_ID"),new Column("IPResourcesExt","RESOURCEID"),0);
            Join joinOnIPExt1 = new Join(new Table("IPResources"),
            		new Table("IPResourcesExt"), criteria3,1);
            selectQuery.addJoin(joinOnIPExt1);
            
            // OSType gives the switch's OS name and base type. The collector turns these into
            // connected-device-os and connected-device-basetype on the switch object.
            Criteria criteria4 = new Criteria(new Column("IPResourcesExt","OSID"),new Column("OSType","OSID"),0);
            Join joinOnOSType1 = new Join(new Table("IPResourcesExt"),
            		new Table("OSType"), criteria4,1);
            selectQuery.addJoin(joinOnOSType1);

            // The aliased copies IPResourcesExt1 and OSType1 repeat the OS lookup for the
            // connected device found through IPResources1, so both sets of OS rows can sit in one
            // result.
            Criteria criteria5 = new Criteria(new Column("IPResources1","RESOURCEID"),new Column("IPResourcesExt1","RESOURCEID"),0);
            Join joinOnIPExt2 = new Join(new Table("IPResources", "IPResources1"),
            		new Table("IPResourcesExt", "IPResourcesExt1"), criteria5,1);
            selectQuery.addJoin(joinOnIPExt2);
            
            Criteria criteria6 = new Criteria(new Column("IPResourcesExt1","OSID"),new Column("OSType1","OSID"),0);
            Join joinOnOSType2 = new Join(new Table("IPResourcesExt", "IPResourcesExt1"),
            		new Table("OSType", "OSType1"), criteria6,1);
            selectQuery.addJoin(joinOnOSType2);

            // The connected device's interface type and description come from
            // OpUtilsSNMPInterface, keyed on the device's resource id.
            Criteria criteria7 = new Criteria(new Column("IPResources1","RESOURCEID"),new Column("OpUtilsSNMPInterface","RESOURCEID"),0);
            selectQuery.addJoin(new Join(new Table("IPResources", "IPResources1"),
                    new Table("OpUtilsSNMPInterface"), criteria7,1));

            // Select list: each column gets an alias of table.column form. The collector reads
            // values from these columns and matches rows in memory on several of them, such as
            // SWITCH_ID, SYSOID, SPMVlan.ID and FDBTable.MACADDRESS.
            Column configIdColumn = new Column("SPMInputConfig", "CONFIG_ID", "SPMInputConfig.CONFIG_ID");
            selectQuery.addSelectColumn(configIdColumn);
            
            Column switchIdColumn = new Column("SPMInputConfig", "SWITCH_ID", "SPMInputConfig.SWITCH_ID");
            selectQuery.addSelectColumn(switchIdColumn);
            
            Column taskIdColumn = new Column("SPMInputConfig", "TASK_ID", "SPMInputConfig.TASK_ID");
            selectQuery.addSelectColumn(taskIdColumn);

            Column lastScanTimeColumn = new Column("SPMInputConfig", "LAST_SCAN_TIME", "SPMInputConfig.LAST_SCAN_TIME");
            selectQuery.addSelectColumn(lastScanTimeColumn);

            Column switchNameColumn = new Column("SPMInputConfig", "SWITCHNAME", "SPMInputConfig.SWITCHNAME");
            selectQuery.addSelectColumn(switchNameColumn);
            
            Column statusColumn = new Column("SPMInputConfig", "STATUS", "SPMInputConfig.STATUS");
            selectQuery.addSelectColumn(statusColumn);
            
            Column resourceIDip = new Column("IPResources", "RESOURCEID", "IPResources.RESOURCEID");
            selectQuery.addSelectColumn(resourceIDip);
            
            Column ouicolumnIP = new Column("IPResources", "OUI", "IPResources.OUI");
            selectQuery.addSelectColumn(ouicolumnIP);
            
            Column ipIndexColumn = new Column("IPResources", "IP_INDEX", "IPResources.IP_INDEX");
            selectQuery.addSelectColumn(ipIndexColumn);
            
            Column ipAddressColumn = new Column("IPResources", "IPADDRESS", "IPResources.IPADDRESS");
            selectQuery.addSelectColumn(ipAddressColumn);
            
            Column dnsNameColumn = new Column("IPResources", "DNSNAME", "IPResources.DNSNAME");
            selectQuery.addSelectColumn(dnsNameColumn);
            
            Column snmpMacAddressColumn = new Column("IPResources", "MACADDRESS", "IPResources.MACADDRESS");
            selectQuery.addSelectColumn(snmpMacAddressColumn);
            
            Column resourceIDSNMP = new Column("SNMPResources", "RESOURCEID", "SNMPResources.RESOURCEID");
            selectQuery.addSelectColumn(resourceIDSNMP);
            
            Column sysDescrColumn = new Column("SNMPResources", "SYSDESCR", "SNMPResources.SYSDESCR");
            selectQuery.addSelectColumn(sysDescrColumn);
           
            Column sysNameColumn = new Column("SNMPResources", "SYSNAME", "SNMPResources.SYSNAME");
            selectQuery.addSelectColumn(sysNameColumn);
          
            Column sysContactColumn = new Column("SNMPResources", "SYSCONTACT","SNMPResources.SYSCONTACT");
            selectQuery.addSelectColumn(sysContactColumn);
            
            Column sysLocationColumn = new Column("SNMPResources", "SYSLOCATION","SNMPResources.SYSLOCATION");
            selectQuery.addSelectColumn(sysLocationColumn);
            
            // TYPE of the switch model, reached only when both the OIDData and SwitchOIDData joins
            // match.
            Column typeColumn = new Column("SwitchOIDData", "TYPE","SwitchOIDData.TYPE");
            selectQuery.addSelectColumn(typeColumn);
            
            Column scheduleIDColumn = new Column("SPMInputConfig", "PROBEID", "SPMInputConfig.PROBEID");
            selectQuery.addSelectColumn(scheduleIDColumn);
            
            Column resourceIDSwitchPort = new Column("SwitchPort", "RESOURCEID", "SwitchPort.RESOURCEID");
            selectQuery.addSelectColumn(resourceIDSwitchPort);

            Column ifIndexColumn = new Column("SwitchPort", "IFINDEX", "SwitchPort.IFINDEX");
            selectQuery.addSelectColumn(ifIndexColumn);
            
            Column portNoColumn = new Column("SwitchPort", "PORTNO", "SwitchPort.PORTNO");
            selectQuery.addSelectColumn(portNoColumn);
            
            Column sportStatusColumn = new Column("SwitchPort", "STATUS", "SwitchPort.STATUS");
            selectQuery.addSelectColumn(sportStatusColumn);
            
            Column operationalStatusColumn = new Column("SwitchPort", "OPERATIONALSTATUS", "SwitchPort.OPERATIONALSTATUS");
            selectQuery.addSelectColumn(operationalStatusColumn);
            
            Column interfaceNameColumn = new Column("SwitchPort", "IFNAME", "SwitchPort.IFNAME");
            selectQuery.addSelectColumn(interfaceNameColumn);
            
            Column availablityColumn = new Column("SwitchPort", "AVAILABILITY", "SwitchPort.AVAILABILITY");
            selectQuery.addSelectColumn(availablityColumn);
            
            Column locationColumn = new Column("SwitchPort", "LOCATION", "SwitchPort.LOCATION");
            selectQuery.addSelectColumn(locationColumn);
            
            Column adminStatusColumn = new Column("SwitchPort", "ADMINSTATUS", "SwitchPort.ADMINSTATUS");
            selectQuery.addSelectColumn(adminStatusColumn);
            
            Column ifAliasColumn = new Column("SwitchPort", "IFALIASNAME", "SwitchPort.IFALIASNAME");
            selectQuery.addSelectColumn(ifAliasColumn);

            Column multiMacPortColumn = new Column("SwitchPort", "MULTIMACPORT", "SwitchPort.MULTIMACPORT");
            selectQuery.addSelectColumn(multiMacPortColumn);
            
            // The forwarding-table MAC is both an output field and the key later used to find the
            // connected device in IPResources1.
            Column fdbtableIDColumn = new Column("FDBTable", "MACADDRESS", "FDBTable.MACADDRESS");
            selectQuery.addSelectColumn(fdbtableIDColumn);
            
            Column fdbVlanIdColumn=new Column("FDBTable", "VLAN_ID", "FDBTable.VLAN_ID");
            selectQuery.addSelectColumn(fdbVlanIdColumn);

            // SPMVlan.ID is selected because FDBTable rows are found in memory by VLAN_ID equal to
            // this value.
            Column spmVlanID = new Column("SPMVlan", "ID", "SPMVlan.ID");
            selectQuery.addSelectColumn(spmVlanID);

            Column spmResourceId = new Column("SPMVlan", "RESOURCEID", "SPMVlan.RESOURCEID");
            selectQuery.addSelectColumn(spmResourceId);

            Column spmIFIndex = new Column("SPMVlan", "IFINDEX", "SPMVlan.IFINDEX");
            selectQuery.addSelectColumn(spmIFIndex);

            Column SPMVlanID = new Column("SPMVlan", "VLAN", "SPMVlan.VLAN");
            selectQuery.addSelectColumn(SPMVlanID);

            Column osIDColumn = new Column("OSType", "OSID", "OSType.OSID");
            selectQuery.addSelectColumn(osIDColumn);

            Column osNameColumn = new Column("OSType", "OSNAME", "OSType.OSNAME");
            selectQuery.addSelectColumn(osNameColumn);
            
            Column baseTypeColumn = new Column("OSType", "BASE_TYPE", "OSType.BASE_TYPE");
            selectQuery.addSelectColumn(baseTypeColumn);
            
            Column ipExtResourceIDColumn = new Column("IPResourcesExt", "RESOURCEID", "IPResourcesExt.RESOURCEID");
            selectQuery.addSelectColumn(ipExtResourceIDColumn);
            
            Column ipExtOSIDColumn = new Column("IPResourcesExt", "OSID", "IPResourcesExt.OSID");
            selectQuery.addSelectColumn(ipExtOSIDColumn);
            
            Column forwordAddrColumn = new Column("IPResources", "FORWORD_ADDRINLONG", "IPResources.FORWORD_ADDRINLONG");
            selectQuery.addSelectColumn(forwordAddrColumn);

            // The OSType1 and IPResourcesExt1 columns describe the connected device, in parallel
            // with the unaliased OSType and IPResourcesExt columns for the switch.
            Column osIDColumn2 = new Column("OSType1", "OSID", "OSType1.OSID");
            selectQuery.addSelectColumn(osIDColumn2);

            Column osNameColumn2 = new Column("OSType1", "OSNAME", "OSType1.OSNAME");
            selectQuery.addSelectColumn(osNameColumn2);
            
            Column baseTypeColumn2 = new Column("OSType1", "BASE_TYPE", "OSType1.BASE_TYPE");
            selectQuery.addSelectColumn(baseTypeColumn2);            

            Column ipExtResourceIDColumn2 = new Column("IPResourcesExt1", "RESOURCEID", "IPResourcesExt1.RESOURCEID");
            selectQuery.addSelectColumn(ipExtResourceIDColumn2);
            
            Column ipExtOSIDColumn2 = new Column("IPResourcesExt1", "OSID", "IPResourcesExt1.OSID");
            selectQuery.addSelectColumn(ipExtOSIDColumn2);
            
            Column forwordAddrColumn2 = new Column("IPResources1", "FORWORD_ADDRINLONG", "IPResources1.FORWORD_ADDRINLONG");
            selectQuery.addSelectColumn(forwordAddrColumn2);
            
            Column opToSpmMOId = new Column("OPMToSPMMapping" , "MOID","OPMToSPMMapping.MOID");
            selectQuery.addSelectColumn(opToSpmMOId);
            
            Column opToSpmConfigId = new Column("OPMToSPMMapping" , "CONFIGID","OPMToSPMMapping.CONFIGID");
            selectQuery.addSelectColumn(opToSpmConfigId);

            // These OpUtilsSNMPInterface columns take aliases that begin with SNMPInterface rather
            // than the table name.
            Column SNMPResourceIDColumns = new Column("OpUtilsSNMPInterface" , "RESOURCEID","SNMPInterface.RESOURCEID");
            selectQuery.addSelectColumn(SNMPResourceIDColumns);

            Column SNMPIFIndexColumns = new Column("OpUtilsSNMPInterface" , "IFINDEX","SNMPInterface.IFINDEX");
            selectQuery.addSelectColumn(SNMPIFIndexColumns);

            Column SNMPIFDescColumns = new Column("OpUtilsSNMPInterface" , "IFDESCR","SNMPInterface.IFDESCR");
            selectQuery.addSelectColumn(SNMPIFDescColumns);

            Column SNMPIFTypeColumns = new Column("OpUtilsSNMPInterface" , "IFTYPE","SNMPInterface.IFTYPE");
            selectQuery.addSelectColumn(SNMPIFTypeColumns);

            // IPResources1 columns hold the connected device's record, which the port loop reads
            // by its alias.
            Column resourceIDip1 = new Column("IPResources1", "RESOURCEID", "IPResources1.RESOURCEID");
            selectQuery.addSelectColumn(resourceIDip1);

            Column ouicolumnIP1 = new Column("IPResources1", "OUI", "IPResources1.OUI");
            selectQuery.addSelectColumn(ouicolumnIP1);

            Column ipIndexColumn1 = new Column("IPResources1", "IP_INDEX", "IPResources1.IP_INDEX");
            selectQuery.addSelectColumn(ipIndexColumn1);

            Column ipAddressColumn1 = new Column("IPResources1", "IPADDRESS", "IPResources1.IPADDRESS");
            selectQuery.addSelectColumn(ipAddressColumn1);

            Column dnsNameColumn1 = new Column("IPResources1", "DNSNAME", "IPResources1.DNSNAME");
            selectQuery.addSelectColumn(dnsNameColumn1);

            Column snmpMacAddressColumn1 = new Column("IPResources1", "MACADDRESS", "IPResources1.MACADDRESS");
            selectQuery.addSelectColumn(snmpMacAddressColumn1);

        }
        catch (Exception ex)
        {
            // The exception is logged and not rethrown; execution falls through to return the
            // partly built query.
            logger.log(Level.WARNING, "Exception due to getSwitchDetailsQueryforRDB Select Query{0}", ex);

        }
        return selectQuery;
    }

    /*
    * Collects SPM switch and switch port data for RDB migration
    * */
    public LinkedHashMap<String, Object> getSPMSwitchPortDetailsforRDB() {
        // Stays empty when the module check fails or the query returns no SPMInputConfig rows.
        // Otherwise it holds a single key, results, with one JSON object per switch and a ports
        // array inside each.
        LinkedHashMap<String, Object> resultData = new LinkedHashMap<>();
        try {

            // The early return hands back the empty map without running the query. A null from the
            // check would fail on unboxing, and the catch below would rethrow that failure.
            Boolean isOPUModuleVisible=CommonUtil.checkforOPUModuleEnableandVisibled();
            if(!isOPUModuleVisible){
                logger.log(Level.INFO,"Exception in getSPMSwitchPortDatailsforRDB() - OPU module is not enabled.");
                return resultData;
            }
            SelectQuery selectQuery = SPMRDBDetailUtil.getSwitchPortDetailsQueryforRDB();

            // This is the single database read. Every later getRow and getRows call filters this
            // DataObject in memory.
            DataObject dataObject = DataAccess.get(selectQuery);
            if(dataObject.size("SPMInputConfig") > 0) {

                JSONArray allSwitchData = new JSONArray();
                Row spmInputConfigRow = null;
                 // Builds one JSON object per SPMInputConfig row. Keys come from
                 // SPMAPIConstants.DB_TO_API_MAPPING, so the output uses API names instead of
                 // column names.
                 Iterator itr = dataObject.getRows("SPMInputConfig");
                 while(itr.hasNext()) {
                     spmInputConfigRow = (Row)itr.next();
                     JSONObject switchDetails = new JSONObject();
                     // Concatenating with an empty string turns a null column into the text null.
                     // These three fields are therefore always strings, and the getNullCheck
                     // helpers elsewhere receive null as text, not as a Java null.
                     switchDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("CONFIG_ID"), spmInputConfigRow.get("CONFIG_ID")+"");

                     switchDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCH_ID"), spmInputConfigRow.get("SWITCH_ID")+"");

                     switchDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), spmInputConfigRow.get("SWITCHNAME")+"");

                     // The raw status goes through IPAMAPIUtil.getNullCheck and is then translated
                     // into a key of the SPM_STATUS category.
                     switchDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("STATUS"),ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(""+spmInputConfigRow.get("STATUS")), "SPM_STATUS"));

                     // Finds the switch's own IP record, whose RESOURCEID equals the switch id.
                     // When no such row exists, the MAC, IP and DNS keys are left off the switch
                     // object.
                     Criteria joinCriteria = new Criteria(new Column("IPResources", "RESOURCEID"), spmInputConfigRow.get("SWITCH_ID"), 0);
                     Row ipResourceRow = dataObject.getRow("IPResources", joinCriteria);
                     if(ipResourceRow != null) {
                         switchDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS"),SPMAPIUtil.getNullCheck(ipResourceRow.get("MACADDRESS")+""));

                         switchDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"),SPMAPIUtil.getNullCheck(ipResourceRow.get("IPADDRESS")+""));

                         switchDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"),SPMAPIUtil.getNullCheck(ipResourceRow.get("DNSNAME")+""));

                     }
                     // The OS for the switch comes from two lookups: the IPResourcesExt row gives
                     // OSID, and OSID finds the OSType row.
                     Criteria ipextCriteria1 = new Criteria(new Column("IPResourcesExt", "RESOURCEID"), spmInputConfigRow.get("SWITCH_ID"), 0);
                     Row ipResExtRow = dataObject.getRow("IPResourcesExt", ipextCriteria1);
                     if(ipResExtRow != null) {
                         Criteria osCriteria1 = new Criteria(new Column("OSType", "OSID"), ipResExtRow.get("OSID"), 0);
                         Row osTypeRow = dataObject.getRow("OSType", osCriteria1);
                         if(osTypeRow != null) {
                         	// Base-type rule: a Windows base type, in any case, becomes Server
                         	// when OSNAME contains windows server ignoring case, and Desktop
                         	// otherwise; any other base type is copied as is. For example, base
                         	// type WINDOWS with OSNAME Windows Server Standard gives Server, and
                         	// with OSNAME Windows Pro gives Desktop. If the checks fail, the value
                         	// stays empty.
                         	String osBaseType="";
                            if(IPAMAPIUtil.isNotNull(osTypeRow.get("BASE_TYPE") + "")){
                               	if((osTypeRow.get("BASE_TYPE") + "").equalsIgnoreCase("Windows")){
                               		if(IPAMAPIUtil.isNotNull(osTypeRow.get("OSNAME") + "")){
                               			osBaseType=(osTypeRow.get("OSNAME") + "").toLowerCase().contains("windows server")?"Server":"Desktop";
                               		}
                               	}else{
                               		osBaseType=osTypeRow.get("BASE_TYPE") + "";
                               	}
                            }
                            switchDetails.put("connected-device-os",SPMAPIUtil.getNullCheck(osTypeRow.get("OSNAME")+""));
                            // Written even when empty, so once an OSType row is found the switch
                            // object carries this key with an empty string at worst.
                            switchDetails.put("connected-device-basetype",osBaseType);
                         	
                         }
                     }
                     
                     // The MOID lookup reuses joinCriteria but filters on CONFIG_ID, the same key
                     // the query used to join OPMToSPMMapping.
                     joinCriteria = new Criteria(new Column("OPMToSPMMapping", "CONFIGID"), spmInputConfigRow.get("CONFIG_ID"), 0);
                     Row opmtospmMapRow = dataObject.getRow("OPMToSPMMapping", joinCriteria);
                     if(opmtospmMapRow != null) {
                    	 switchDetails.put("switch-moid",SPMAPIUtil.getNullCheck(opmtospmMapRow.get("MOID")+""));
                     }
                     
                     // SNMP system fields are added only when the switch has an SNMPResources row.
                     joinCriteria = new Criteria(new Column("SNMPResources", "RESOURCEID"), spmInputConfigRow.get("SWITCH_ID"), 0);
                     Row snmpResourceRow = dataObject.getRow("SNMPResources", joinCriteria);
                     if(snmpResourceRow != null) {

                         switchDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SYSNAME"),SPMAPIUtil.getNullCheck(snmpResourceRow.get("SYSNAME")+""));

                         switchDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SYSCONTACT"),SPMAPIUtil.getNullCheck(snmpResourceRow.get("SYSCONTACT")+""));

                         switchDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SYSLOCATION"),SPMAPIUtil.getNullCheck(snmpResourceRow.get("SYSLOCATION")+""));

                         // Chained lookup: the switch's SYSOID finds OIDData, whose OID then finds
                         // SwitchOIDData. TYPE is written only when both rows exist.
                         joinCriteria = new Criteria(new Column("OIDData", "OID"), snmpResourceRow.get("SYSOID"), 0);
                         Row oidDataRow = dataObject.getRow("OIDData", joinCriteria);
                         if(oidDataRow != null) {
                             joinCriteria = new Criteria(new Column("SwitchOIDData", "OID"), oidDataRow.get("OID"), 0);
                             Row switchOidDataRow = dataObject.getRow("SwitchOIDData", joinCriteria);
                             if(switchOidDataRow != null) {
                                 switchDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("TYPE"),SPMAPIUtil.getNullCheck(switchOidDataRow.get("TYPE")+""));
                             }
                         }
                     }

                     // The ports of this switch are the SwitchPort rows whose RESOURCEID equals
                     // the switch id.
                     joinCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"), spmInputConfigRow.get("SWITCH_ID"), 0);
                     Iterator portRows = dataObject.getRows("SwitchPort", joinCriteria);
                     JSONArray allPortData = new JSONArray();
                     while(portRows.hasNext()) {
                         Row switchPortRow = (Row) portRows.next();
                         // Same two-column match as the query's SPMVlan join. A port without a
                         // VLAN row adds nothing to ports.
                         Criteria joinCriteria1 = new Criteria(new Column("SPMVlan", "RESOURCEID"),switchPortRow.get("RESOURCEID"), 0);
                         joinCriteria1 =joinCriteria1.and(new Criteria(new Column("SPMVlan", "IFINDEX"),switchPortRow.get("IFINDEX"), 0));
                         Row spmVlanRow=dataObject.getRow("SPMVlan",joinCriteria1);
                         if(spmVlanRow != null){
                           // Every FDBTable row under the port's VLAN becomes its own entry in
                           // ports, repeating the port fields. For example, a port whose VLAN row
                           // has three forwarding entries yields three entries, and a port with
                           // none yields no entry.
                           joinCriteria1 = new Criteria(new Column("FDBTable", "VLAN_ID"),spmVlanRow.get("ID"), 0);
                           Iterator fdbTableRows = dataObject.getRows("FDBTable", joinCriteria1);
                           while(fdbTableRows.hasNext()) {
                               Row fdbTableRow = (Row) fdbTableRows.next();
                               JSONObject portData = new JSONObject();
                               if(fdbTableRow != null) {
                                   portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS"),SPMAPIUtil.getNullCheck(fdbTableRow.get("MACADDRESS")+""));
                                   // The MAC is matched against the aliased IPResources1 rows, so
                                   // this finds the connected device's IP record and not the
                                   // switch's.
                                   joinCriteria1 = new Criteria(new Column("IPResources1", "MACADDRESS", "IPResources1.MACADDRESS"), fdbTableRow.get("MACADDRESS"), 0);
                                   Row ipresources1Row = dataObject.getRow("IPResources1", joinCriteria1);
                                   if(ipresources1Row != null) {
                                       portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("RESOURCEID"),SPMAPIUtil.getNullCheck(ipresources1Row.get("RESOURCEID")+""));
                                       portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"),SPMAPIUtil.getNullCheck(ipresources1Row.get("IPADDRESS")+""));
                                       portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"),SPMAPIUtil.getNullCheck(ipresources1Row.get("DNSNAME")+""));

		                               // The device's OS is found the same way as the switch's,
		                               // but through the aliases IPResourcesExt1 and OSType1.
		                               Criteria ipextCriteria2 = new Criteria(new Column("IPResourcesExt1", "RESOURCEID"), ipresources1Row.get("RESOURCEID"), 0);
		                               Row ipResExtRow1 = dataObject.getRow("IPResourcesExt1", ipextCriteria2);
		                               if(ipResExtRow1 != null) {
		                                   Criteria osCriteria2 = new Criteria(new Column("OSType1", "OSID"), ipResExtRow1.get("OSID"), 0);
		                                   Row osTypeRow1 = dataObject.getRow("OSType1", osCriteria2);
		                                   if(osTypeRow1 != null) {
		                                	   // Unlike the switch-level code, this starts at null.
		                                	   // JSONObject.put with a null value removes the key,
		                                	   // so connected-device-basetype is left out, not set
		                                	   // to empty, when no base type is derived.
		                                	   String osBaseType=null;
				                               if(IPAMAPIUtil.isNotNull(osTypeRow1.get("BASE_TYPE") + "")){
				                            	   	if((osTypeRow1.get("BASE_TYPE") + "").equalsIgnoreCase("Windows")){
				                            	   		if(IPAMAPIUtil.isNotNull(osTypeRow1.get("OSNAME") + "")){
				                            	   			// Same Windows rule as for the switch: Server when
				                            	   			// the lowercased OSNAME contains windows server,
				                            	   			// otherwise Desktop.
				                            	   			osBaseType=(osTypeRow1.get("OSNAME") + "").toLowerCase().contains("windows server")?"Server":"Desktop";
				                            	   		}
				                               		}else{
				                               		osBaseType=osTypeRow1.get("BASE_TYPE") + "";
				                               		}
				                               }
		                                	   portData.put("connected-device-os",SPMAPIUtil.getNullCheck(osTypeRow1.get("OSNAME")+""));
				                               portData.put("connected-device-basetype",osBaseType);
		                                   }
		                               }

                                       // Interface type and description are added only when the
                                       // device has an OpUtilsSNMPInterface row.
                                       joinCriteria1 = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), ipresources1Row.get("RESOURCEID"), 0);
                                       Row snmpInterfaceRow = dataObject.getRow("OpUtilsSNMPInterface", joinCriteria1);
                                       if(snmpInterfaceRow != null) {
                                           portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"),SPMAPIUtil.getNullCheck(snmpInterfaceRow.get("IFTYPE")+""));
                                           portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFDESCR"),SPMAPIUtil.getNullCheck(snmpInterfaceRow.get("IFDESCR")+""));
                                       }
                                   }
                                   // These port fields are written for every FDB entry, whether or
                                   // not a device record matched. They are written after the
                                   // device fields.
                                   portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), switchPortRow.get("IFINDEX")+"");
                                   portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), switchPortRow.get("IFNAME")+"");
                                   portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTNO"), switchPortRow.get("PORTNO")+"");
                                   portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("RESOURCEID"), switchPortRow.get("RESOURCEID")+"");
                                   portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"), switchPortRow.get("IFALIASNAME")+"");
                                   // Operational status and availability are passed through
                                   // getNullCheck and translated within their own SwitchPort
                                   // categories.
                                   portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("OPERATIONALSTATUS"), ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(switchPortRow.get("OPERATIONALSTATUS")+""), "SwitchPort_OPERATIONALSTATUS"));
                                   portData.put(SPMAPIConstants.DB_TO_API_MAPPING.get("AVAILABILITY"), ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(switchPortRow.get("AVAILABILITY")+""), "SwitchPort_AVAILABILITY"));
                               }
                               allPortData.put(portData);
                           }
                         }

                     }
                     
                     // Set even when no port produced entries, so every switch object carries a
                     // ports array, which may be empty.
                     switchDetails.put("ports", allPortData);

                     allSwitchData.put(switchDetails);
                 }
                // Added only when at least one SPMInputConfig row was read. It is also the last
                // step in the try block.
                resultData.put("results", allSwitchData);
            }

        } catch (Exception ex) {
            // Unlike the query builder, failures here are printed, logged and rethrown wrapped in
            // a RuntimeException. Because results is added last, a caller never receives a partly
            // filled map.
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception in getSPMSwitchPortDatailsforRDB: {0}", ex);
            throw new RuntimeException("Failed to collect SPM switch port details for RDB", ex);
        }
        return resultData;
    }
}
