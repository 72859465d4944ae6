package com.adventnet.netutils.spm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netflow.dbutils.NFInstallUtil;
import com.adventnet.netflow.dbutils.PortCheckerUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.math.NumberUtils;

public class SPMUtil
{

    private static Logger logger = Logger.getLogger(SPMUtil.class.getName());

    public static Properties ciscoSnmpV3Switches = null;       // Switch name to SNMPv3 context, loaded lazily from conf/CiscoSwitches.properties

    private static String portScheme = null;
    private static String opPort = null;



    public String getSwitchDeviceType(String sqlquery,String selgroupid){
        Hashtable ht = new Hashtable();
        String row1="<tr class=evenRow><td width=10 align=right height=20></td><td width=85 nowrap class=txt>DeviceTypeTD1</td><td width=5 class=txt>&nbsp;Collen1&nbsp;</td><td width=50  class=txt>  DeviceTypeCount1  </td><td width=10 align=right height=20></td><td width=85 nowrap class=txt>DeviceTypeTD2</td><td width=5 class=txt>&nbsp;Collen2&nbsp;</td><td width=50 height=25 class=txt>DeviceTypeCount2</td></tr>"
                +"<tr class=oddrow><td width=10 align=right height=20></td><td width=85 nowrap class=txt>DeviceTypeTD3</td><td width=5 class=txt>&nbsp;Collen3&nbsp;</td><td width=50  class=txt>DeviceTypeCount3</td><td width=10 align=right height=20></td><td width=85 nowrap class=txt>DeviceTypeTD4</td><td width=5 class=txt>&nbsp;Collen4&nbsp;</td><td width=50 height=25 class=txt>DeviceTypeCount4</td></tr>"
                +"<tr class=evenRow><td width=10 align=right height=20></td><td width=85 nowrap= class=txt>DeviceTypeTD5</td><td width=5 class=txt>&nbsp;Collen5&nbsp;</td><td width=80pk nowrap  class=txt>DeviceTypeCount5</td><td align=right height=25 colspan=3></td></tr>";
        try
        {
            TableModel tm = SQLQueryAPI.getAsTableModel(sqlquery ,null);

            logger.log(Level.INFO," getSwitchDeviceType sqlquery  {0}",sqlquery);
            int rc = tm.getRowCount();
            for(int i=0;i<rc;i++)
            {
                Object count = tm.getValueAt(i,0);
                Object deviceType = tm.getValueAt(i,1);
                ht.put(deviceType,count);
                if(i==4)
                {
                   break;
                }


            }
            Iterator itr = ht.keySet().iterator();
            int i = 1;
            while(itr.hasNext()){
                Object  devicetype = itr.next();
                Object count  = ht.get(devicetype);
                row1 = row1.replace("DeviceTypeTD"+i, devicetype+"");
                String url = "<a href=/MainLayout.do?selectedToolID=SWITCH_PORT_MAPPER&selectedTab=SPM_GROUP&actionFrom=switchPortView&SwitchOIDData.TYPE="+devicetype+"&SwitchGID="+selgroupid+" class=linktxt>";
                url = url+count+"</a>";
                row1 = row1.replace("DeviceTypeCount"+i, url);
                row1 = row1.replace("Collen"+i,":");
                i++;
            }
            if(ht.size()<=2){
                row1= row1.replaceAll("oddrow","evenRow");
            }
            // blank out the placeholders of unused cells
            for(int j = i;j<=5;j++){
                row1 = row1.replace("DeviceTypeTD"+j,"&nbsp;");
                row1 = row1.replace("DeviceTypeCount"+j,"&nbsp;");
                row1 = row1.replace("Collen"+j,"&nbsp;");
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            logger.log(Level.WARNING,"Exception in getSwitchDeviceType  {0}",ex);
        }
        return row1;
    }


     public static String getCiscoSNMPV3SwitchContext(String switchName)
      {
                if(SPMUtil.ciscoSnmpV3Switches == null){
                    logger.log(Level.WARNING,"getCiscoSNMPV3SwitchContext > ciscoSnmpV3Switches is null  {0}", switchName);
                    SPMUtil.ciscoSnmpV3Switches = new Properties();
                    String propFile = CommonUtil.getRootDir()+File.separator+"conf"+File.separator+"CiscoSwitches.properties";
                    logger.log(Level.WARNING,"getCiscoSNMPV3SwitchContext ->  property file >> {0}", propFile);
                    File ciscoProp = new File(propFile);
                    if(ciscoProp.isFile()){
                           logger.log(Level.WARNING,"getCiscoSNMPV3SwitchContext ->  property file available into conf dir " );
                           SPMUtil.ciscoSnmpV3Switches = CommonUtil.getPropertiesObject(ciscoProp);
                    }

                    logger.log(Level.WARNING,"getCiscoSNMPV3SwitchContext ->  all cisco snmp v3 switches  {0}", SPMUtil.ciscoSnmpV3Switches);
                }
                return (String) SPMUtil.ciscoSnmpV3Switches.get(switchName);

      }

    /**
     * This method is to delete switch managed by deleting the switch in OpManager
     * @param switches list of switch names
     */
    public static void deleteSwitchFromOpUtils(List<String> switches){
           try {
                String switchDevice;
                for (Iterator<String> itr = switches.iterator(); itr.hasNext();) {
                    switchDevice = itr.next();
                    if(NmsUtil.getServerRole() == 2){
                        switchDevice = IPAMAPIUtil.removeProbeIdFrmSubnet(switchDevice);
                    }
                    SPMUtil.deleteSwitchFromOpUtils(switchDevice);
                }
            }catch (Exception e) {
                logger.log(Level.WARNING, "SPMUtil.deleteSwitchFromOpUtils() :: Exception occurred - {0}", e);
            }
    }


  public static boolean deleteSwitchFromOpUtils(String switchName)
   {
           try
             {
                String switchIp = NetUtilities.getIP(switchName);
                switchName = getSwitchName(switchName, switchIp);
                logger.log(Level.WARNING, "Delete Switch called from OpManager:RestAPIDiscoveryHandler :: switchName Final ::: {0}", switchName);
                if (switchName != null) {
                         Criteria criteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName, 0);
                         DataObject dataObj = DataAccess.get("SPMInputConfig", criteria);
                         if (dataObj != null && dataObj.size("SPMInputConfig") > 0) {
                             DataAccess.getTransactionManager().begin();
                             Object resourceId = dataObj.getFirstRow("SPMInputConfig").get("SWITCH_ID");
                             DataAccess.delete("SPMInputConfig", criteria);
                             if (resourceId != null && NumberUtils.isDigits("" + resourceId)) {
                                 criteria = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), resourceId, 0);
                                 DataAccess.delete("OpUtilsSNMPInterface", criteria);
                                 criteria = new Criteria(new Column("SPMVlan", "RESOURCEID"), resourceId, 0);
                                 DataAccess.delete("SPMVlan", criteria);
                                 criteria = new Criteria(new Column("StaticProperty", "KEY"), "spm_"+resourceId, 0);
                                 DataAccess.delete("StaticProperty", criteria);
                             }
                             DataAccess.getTransactionManager().commit();
                           if (NmsUtil.getServerRole() == 2) {
				   new OputilsDistributionUtil().deleteSPMDataInCentral(new Criteria(new Column("OpUtilsResources","RESOURCEID"),resourceId,0));
                            }
                             OpUtilsLicenseManager.updateSPMLicenseCache();                            
                         }
                
                }
                return true;
            }
            catch (Exception ex)
            {
                logger.log(Level.WARNING,"Exception while deleting device in SPM... This Delete call is from OpManager.RestAPIDiscoveryHandler.java" );
                ex.printStackTrace();
                return false;
            }
       }
  
  public static void getHttpPortFromServerSettings() {
        String httpsPort, httpPort;
        PortCheckerUtil.getInstance().parseXml(NFInstallUtil.getServerXML());
        HashMap portDet = PortCheckerUtil.getInstance().getWebServerPort();
        if (portDet != null && !portDet.isEmpty()) {
            if (portDet.containsKey("HTTP_PORT")) {
                httpPort = (String) portDet.get("HTTP_PORT");
                opPort = httpPort;
                portScheme = "HTTP";
            } else if (portDet.containsKey("HTTPS_PORT")) {
                httpsPort = (String) portDet.get("HTTPS_PORT");
                opPort = httpsPort;
                portScheme= "HTTPS";
            }
        }
    }
  
   public static Hashtable getSNMPCredentialDetails(DataObject snmpCredDO){
       Row snmpRow;
       try{
      if(snmpCredDO.isEmpty()){
          return null;
      }
       Hashtable opuCredMap = new Hashtable();
       if((snmpRow = snmpCredDO.getRow("SNMPV3CREDENTIALDETAILS"))!=null){
            opuCredMap.put("snmpVersion","v3");
            opuCredMap.put("username",""+(snmpRow.get("USERNAME")));
            opuCredMap.put("coname", snmpRow.get("CONTEXTNAME")==null ? "" : snmpRow.get("CONTEXTNAME"));
              if (snmpRow.get("AUTHPROTOCOL") != null) {
                opuCredMap.put("authProtocol", (String) snmpRow.get("AUTHPROTOCOL"));
                opuCredMap.put("authPassword", (String) snmpRow.get("AUTHPASSWORD"));
                String privProtocal = (String) snmpRow.get("PRIVPROTOCOL");
                if (privProtocal != null && !(privProtocal.trim().equals(""))) {
                    opuCredMap.put("privProtocol", (String) snmpRow.get("PRIVPROTOCOL"));
                    opuCredMap.put("privPassword", (String) snmpRow.get("PRIVPASSWORD"));
                }
            }
            opuCredMap.put("port", snmpRow.get("PORT"));
            opuCredMap.put("timeout", snmpRow.get("TIMEOUT"));
            opuCredMap.put("retries", snmpRow.get("RETRIES"));
            opuCredMap.put("securityLevel", (Integer) snmpRow.get("SECURITYLEVEL"));
      }else if((snmpRow = snmpCredDO.getRow("SnmpCredentialDetails"))!=null){
                opuCredMap.put("snmpVersion","v2");
                String community = (String) snmpRow.get("READCOMMUNITY");
                opuCredMap.put("community", community);
                opuCredMap.put("port", snmpRow.get("PORT"));
                opuCredMap.put("timeout", snmpRow.get("TIMEOUT"));
                opuCredMap.put("retries", snmpRow.get("RETRIES"));
      }
           return opuCredMap;
       }catch(Exception ex){
           ex.printStackTrace();
           logger.log(Level.WARNING,"getSNMPCredentialDetails()Exception   {0}",ex);
           return null;
       }
   }
   
   
    /**
     * This method is to update Switch snmp scan type
     * @param sname  string
     * @param scanType  int
     */
   public static void updateSwitchSnmpScanType(String sname, int scanType) {
        try {
                logger.log(Level.WARNING, " updateSwitchSnmpScanType() Switch scan type change for Switch Name {0} & switch scan type {1}", new Object[]{sname, scanType});
                Criteria criteria;
                UpdateQuery updateQuery = new UpdateQueryImpl("SPMInputConfig");
                updateQuery.setUpdateColumn("SNMP_SCAN_TYPE", (java.lang.Object) scanType);
                criteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), (java.lang.Object) sname, 0);
                updateQuery.setCriteria(criteria);
                DataAccess.update(updateQuery);
                logger.log(Level.WARNING, " updateSwitchSnmpScanType() Switch scan type change Successfully for switch {0}", new Object[]{sname});
        } catch (Exception e) {
                logger.log(Level.WARNING, "updateSwitchSnmpScanType() Exception ", e);
        }
   }


     /**
     * This method returns whether the switch is a cisco device using snmpv3
     * @param sname  string
     * @param sysOID  string
     * @param snmpv   int
     * @return
     */

      public static boolean isCiscoSnmpV3SwitchForContext(String sname,String sysOID,int snmpv){
        try {
            if (((sysOID != null) && (sysOID.startsWith(".1.3.6.1.4.1.9") || sysOID.startsWith(".1.3.6.1.4.1.197"))) && snmpv == 3 && SPMUtil.ciscoSnmpV3Switches != null) {
                if (!SPMUtil.ciscoSnmpV3Switches.containsKey(sname)) {
                    return true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "isCiscoSnmpV3SwitchForContext() Exception ", e);
        }

        return false;
    }



   public ArrayList getMultiMacAddressIndex(String resourceId){
        ArrayList ifindex = new ArrayList();
          try{

            SelectQuery selquery = new SelectQueryImpl(new Table("SwitchPort"));
            selquery.addSelectColumn(new Column("SwitchPort","IFINDEX"));
            Criteria joinCriteria = new Criteria(new Column("SwitchPort","IFINDEX"), new Column("SPMVlan","IFINDEX"), 0);
            joinCriteria = joinCriteria.and(new Criteria(new Column("SwitchPort","RESOURCEID"), new Column("SPMVlan","RESOURCEID"), 0));
            selquery.addJoin(new Join("SwitchPort", "SPMVlan", joinCriteria, 2));
            selquery.addJoin(new Join("SPMVlan", "FDBTable", new String[]{"ID"}, new String[]{"VLAN_ID"}, 2));
            selquery.setCriteria(new Criteria(new Column("SwitchPort","RESOURCEID"),Long.valueOf(resourceId),0));
            List groupList = new ArrayList();
            groupList.add(new Column("SwitchPort","RESOURCEID"));
            groupList.add(new Column("SwitchPort","IFINDEX"));
            // ports whose distinct MAC count lies between 1 and the stacked port limit
            Criteria havingCri = new Criteria(new Column("FDBTable","MACADDRESS").distinct().count(),1,5);
            havingCri = havingCri.and(new Criteria(new Column("FDBTable","MACADDRESS").distinct().count(), Integer.parseInt(getStackedPortCount()), 6));
            selquery.setGroupByClause(new GroupByClause(groupList, havingCri));
            String query = RelationalAPI.getInstance().getSelectSQL(selquery);
            logger.logp(Level.INFO,"SPMUtil","getMultiMacAddressIndex"," getMultiMacAddressIndex query {0}", query);
            TableModel tm = SQLQueryAPI.getAsTableModel(query ,null);
            int rc = tm.getRowCount();
            for(int i=0;i<rc;i++){
                Object index = tm.getValueAt(i,0);
                ifindex.add(index);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            logger.logp(Level.WARNING,"SPMUtil","getMultiMacAddressIndex"," Exception {0}",ex);
        }
        return ifindex;
    }

    public String getCredentialIdForDevice(String ipaddress){
        String credentialId = null;
        try{
        SelectQuery selquery = new SelectQueryImpl(new Table("ManagedObject"));
        selquery.addSelectColumn(new Column("ManagedObject", "NAME", "ManagedObject.NAME"));
        selquery.addSelectColumn(new Column("ManagedObject", "MOID", "ManagedObject.MOID"));
        selquery.addSelectColumn(new Column("ManagedObject", "OWNERNAME", "ManagedObject.OWNERNAME"));
        selquery.addJoin(new Join("ManagedObject", "TopoObject", new String[]{"NAME"}, new String[]{"NAME"}, 2));
        selquery.addSelectColumn(new Column("TopoObject", "NAME", "TopoObject.NAME"));
        selquery.addSelectColumn(new Column("TopoObject", "OWNERNAME", "TopoObject.OWNERNAME"));
        selquery.addJoin(new Join("ManagedObject", "SNMPCredentialMap", new String[]{"MOID"}, new String[]{"MOID"}, 2));
        selquery.addSelectColumn(new Column("SNMPCredentialMap", "CREDENTIALID", "SNMPCredentialMap.CREDENTIALID"));
        selquery.addSelectColumn(new Column("SNMPCredentialMap", "MOID", "SNMPCredentialMap.MOID"));
        selquery.setCriteria(new Criteria(new Column("TopoObject", "IPADDRESS"), ipaddress, 0).and(new Column("TopoObject", "ISNODE"), true, 0));
        DataObject dob = DataAccess.get(selquery);
        if(dob.getFirstValue("SNMPCredentialMap", "CREDENTIALID")!=null){
            credentialId = ""+dob.getFirstRow("SNMPCredentialMap").get("CREDENTIALID");
        }
        }catch(Exception ex){
            ex.printStackTrace();
            logger.logp(Level.WARNING,"SPMUtil","getCredentialIdForDevice"," Exception {0}",ex);
        }

        return credentialId;
    }


     public static String getSNMPReadCommunity(Long credentialId){
        String readcommunity = null;
        try{
            DataObject snmpCredDO    = CredentialsUtil.getInstance().getSNMPCredentialDO(credentialId);
            if(snmpCredDO!=null && snmpCredDO.size("SnmpCredentialDetails")>0){
                Row r = snmpCredDO.getFirstRow("SnmpCredentialDetails");
                readcommunity = (String) r.get("READCOMMUNITY");
            }
            else{
                logger.logp(Level.WARNING,"SPMUtil","getSNMPReadCommunity"," IMPORTANT ::: Error :: read community is null for credential id ",credentialId);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            logger.logp(Level.WARNING,"SPMUtil","getSNMPReadCommunity"," Exception {0}",ex);
        }
        return readcommunity;
    }


    private DataObject getAllSwitchDO(){
       
        try{
                SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
                selectquery.addJoin(new Join("SPMInputConfig","IPResources",new String[]{"SWITCH_ID"},new String[]{"RESOURCEID"}, 2));
                selectquery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
                selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
                selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));
                selectquery.addSelectColumn(new Column("SPMInputConfig", "SNMP_VERSION"));
                selectquery.addSelectColumn(new Column("IPResources", "RESOURCEID"));
                selectquery.addSelectColumn(new Column("IPResources", "IPADDRESS"));
                selectquery.addSelectColumn(new Column("IPResources", "IP_INDEX"));
                DataObject dObj = DataAccess.get(selectquery);
            return dObj;
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception Occured in getAllSwitchDO() :  Exception  : {0}",new Object[]{ex});
        }
        return null;
    }

     public static String getPortGroupCount(){
         String pgcount = CommonUtil.spmPortGroupCount;
    try
    {
        if (pgcount == null || pgcount.equals("")) {
            CommonUtil.spmPortGroupCount = Integer.parseInt(CommonUtil.getStaticPropertyValue("SPM_PORT_GROUP_COUNT") + "") + "";
            pgcount = CommonUtil.spmPortGroupCount;
        }

        if (pgcount == null || pgcount.equals("")) {
            CommonUtil.spmPortGroupCount = "16";
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
        logger.log(Level.WARNING," Exception ", e);
    }
    return CommonUtil.spmPortGroupCount;
    }

    public static String displayNameOnSPMTree(){
        try
        {
           String treeDisplay = CommonUtil.getStaticPropertyValue("SPM_TREE_DISPLAY_OPTION");
           return treeDisplay;
        }
        catch (Exception e)
        {
            e.printStackTrace();
           logger.log(Level.WARNING," Exception in displayNameOnSPMTree ", e);
        }
        return null;
    }

     public DataObject getIPResourceRows(String macaddr, String ipaddr){
         try{
            Criteria cr = null;
             Criteria cr1;
	    if (IPAMAPIUtil.isNotNull(ipaddr))
              cr = new Criteria(new Column("IPResources","IPADDRESS"),ipaddr,0);
		if (IPAMAPIUtil.isNotNull(macaddr)) {
                    cr1 = new Criteria(new Column("IPResources", "MACADDRESS"), macaddr, 0);
                    cr = cr != null ? cr.or(cr1) : cr1;
  		}
	    DataObject dataObj = DataAccess.get("IPResources", cr);
	    return dataObj;
          } catch(Exception ex){
	    ex.printStackTrace();
            logger.log(Level.WARNING,"Exception Occured in getIPResourceRows() :  Exception  : {0}",new Object[]{ex});
        }
         return null;
     }

}
