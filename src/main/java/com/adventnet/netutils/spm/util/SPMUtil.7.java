package com.adventnet.netutils.spm.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.fw.ErrorUtil;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.StandardErrorCodes;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.DataPersister;
import com.adventnet.netutils.fw.util.InputValidator;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.SnmpPing;
import com.adventnet.netutils.spm.SPMDataFetchBean;
import com.adventnet.netutils.spm.SwitchPortMapperAction;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.server.pns.PNSProvider;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class SPMUtil 
{
	private static Logger logger = Logger.getLogger(SPMUtil.class.getName());
	
	private static Logger opuAPIlogger = Logger.getLogger("OpUtilsAPI");
	public static Long spmAddedPort = new Long(0);     //No I18N
	public static HashMap pns_sessiionIDVsSwitchCount = new HashMap();
	/**
	 * Used to ping the switch/router
	 */
	public static String validateSpecicOIDImplementsORNOt(String switchName, String switchCommunity) {
		GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(
				CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
		String errorMessage = null;
		int counter = 0;
		try {
			
			if (switchCommunity == null) {
				switchCommunity = settings.getDefaultSNMPCommunity();
			}
			int port = settings.getSNMPPort();
			int timeOut = settings.getSNMPTimeout();
			int snmpRetries = settings.getSNMPRetries();

			logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter",
					"settings port {0} , timeOut {1} , snmpRetries {2} ", new Object[] { port + "", timeOut + "",
							snmpRetries + "" });

			SnmpPing snmpPing = new SnmpPing();
			if (!snmpPing.snmpping(switchName, switchCommunity, port, snmpRetries, timeOut)) 
			{
				logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter",
						"SNMP Ping check failed for ip {0}", new Object[] { switchName });
				errorMessage = InputValidator.checkAliveness(switchName);
				
				if (errorMessage == null) 
				{
					logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter",
							"Ping check succeeded for ip {0}", new Object[] { switchName });
					errorMessage = StandardErrorCodes.getErrorString(2001, switchName);
				}
			}else
			{
				errorMessage = ErrorUtil.getRemarksMsg("opu.errorcode.OID_NOT_IMPLEMENTED", switchName);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception ", e);
		}
		return errorMessage;
	}
	
	public static void updateStatusForImporting(String value)
	{
		updateStatus("SPM_IMPORT_IN_PROGRESS", value);
	}
	public static void updateScanAllStatus(String value)
	{
		updateStatus("SPM_SCAN_ALL_STARTED", value);
		
	}
	public static synchronized void updateStatus(String key,String value)
	{
		try
		{
			CommonUtil.updateStaticPropertyValue(key, value);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "updateStatusForImporting() Exception  ",e);
		}
	}
	private static DataObject getCorrespondingRow(Long configID)
	{
		DataObject dataObject = null;
		try
		{
			SelectQuery selectquery = new SelectQueryImpl(new Table("CSVSPMSubnets"));
			selectquery.addSelectColumn(new Column(null,"*"));
			Criteria configCriteria = new Criteria(new Column("CSVSPMSubnets","SUB_SWITCHID"),configID,0);
			selectquery.setCriteria(configCriteria);
			dataObject = DataAccess.get(selectquery);
			logger.log(Level.INFO, "getCorrespondingRow()  configID-->{0} dataObject-->{1}",new Object[]{configID,dataObject});
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception in getCorrespondingRow() ",e);
		}
		return dataObject;
	}
	public static Object getConfigID(String switchIP) throws Exception{
		Object configID=null;
		SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
		Join rIP_Config = new Join("SPMInputConfig", "IPResources",new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, 1);
		selectquery.addJoin(rIP_Config);

		selectquery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
		selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
		selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));

		selectquery.addSelectColumn(new Column("IPResources", "RESOURCEID"));
		selectquery.addSelectColumn(new Column("IPResources", "IPADDRESS"));
		
		if(NmsUtil.getServerRole() == 2  && switchIP.contains(NmsUtil.getProbeKey())){
			switchIP=switchIP.replaceAll("."+NmsUtil.getProbeKey(), "");
		}

		Criteria switchCriteria = new Criteria(new Column("IPResources", "IPADDRESS"), switchIP,0);
		Criteria hostNameCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchIP,0,false);
		switchCriteria = switchCriteria.or(hostNameCriteria);
		selectquery.setCriteria(switchCriteria);

		DataObject dataobject = DataAccess.get(selectquery);
		if (dataobject.size("SPMInputConfig") > 0) {
			Row row = dataobject.getFirstRow("SPMInputConfig");
			configID = row.get("CONFIG_ID");
		}
		return configID;
	}
	public static Long[] getConfigIDArr(String[] switchIpArr) throws Exception{
		SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
		Join rIP_Config = new Join("SPMInputConfig", "IPResources",new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, 2);
		selectquery.addJoin(rIP_Config);

		selectquery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
		selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
		selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));

		selectquery.addSelectColumn(new Column("IPResources", "RESOURCEID"));
		selectquery.addSelectColumn(new Column("IPResources", "IPADDRESS"));
		
		Criteria switchCriteria = new Criteria(new Column("IPResources", "IPADDRESS"), switchIpArr,8);
		Criteria hostNameCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchIpArr,8);
		switchCriteria = switchCriteria.or(hostNameCriteria);
		selectquery.setCriteria(switchCriteria);

		DataObject dataobject = DataAccess.get(selectquery);
		List<Long> configIdArr = new ArrayList<Long>();
		if (dataobject.size("SPMInputConfig") > 0) {
			Iterator itr = dataobject.getRows("SPMInputConfig");
			while(itr.hasNext()){
				Row row = (Row)itr.next();
				Long configID = (Long) row.get("SWITCH_ID");
				if(!configIdArr.contains(configID)){
					configIdArr.add(configID);
				}
			}
			
		}
		return configIdArr.toArray(new Long[configIdArr.size()]);
	}
	public static void checkAndAddDataCollection(String switchName,Row row,Hashtable snmpV3Credentials, HashMap errorHashMap, String username,String pns_sessionid) throws Exception{

		Map spmBackupcsvDetails = SPMCsvExport.getSPMBackupDetails();
		String switchIp = NetUtilities.getIP(switchName);
		switchIp = switchIp == null?switchName:switchIp; // if switchIP is null then switchName is givenBy the user either ip or hostname.
		boolean isExist = isExist(switchIp,switchName);
		Row switchRow = null;
		if(isExist){
			SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
			query.addSelectColumn(new Column(null,"*"));
			Criteria c1 = new Criteria(new Column("SPMInputConfig","CONFIG_ID"),getConfigID(switchName),0);
			query.setCriteria(c1);
			DataObject spmInputDO = DataAccess.get(query);
			switchRow = spmInputDO.getRow("SPMInputConfig");

			Criteria cri = new Criteria(new Column("SPMSubnets","SUB_SWITCHID"), switchRow.get("CONFIG_ID"),0);
			DataAccess.delete("SPMSubnets", cri);
		}
		else{
			String treeHierar = (String) row.get("TREE_GROUP");
			Map treeNode = SPMTreeUtil.getParentNodeID(treeHierar,username);
			if (treeNode.get("error") != null)
			{
				errorHashMap.put(switchName, treeNode.get("error"));
				return;
			}
			spmBackupcsvDetails.put("pns_session", pns_sessionid);
			spmBackupcsvDetails.put("SPMPrarentName", treeNode.get("GID"));
			spmBackupcsvDetails.put("addSwitchFlag", true);
			
		}
		dataCollectionforDevice(row,spmBackupcsvDetails,snmpV3Credentials);

	}
	public static void dataCollectionforDevice(Row row,Map spmBackupcsvDetails,Hashtable snmpV3Credentials) throws Exception
	{
		try
		{
			Row spmInput =  new Row("SPMInputConfig");
			spmInput.set("SWITCHNAME", row.get("SWITCHNAME"));
			spmInput.set("CREDENTIALID", row.get("CREDENTIALID"));
			spmInput.set("STATUS", new Integer(1));
			spmInput.set("TASK_ID", row.get("TASK_ID"));
			spmInput.set("OWNER", row.get("OWNER"));
			spmInput.set("SNMPSWEEPENABLED", row.get("SNMPSWEEPENABLED"));
			spmInput.set("SNMP_VERSION", row.get("SNMP_VERSION"));

			DataObject data = DataAccess.constructDataObject();
			data.addRow(spmInput);

			//Add SPM Subnets
			Integer isSnmpSweep = (Integer) row.get(9);
			if(isSnmpSweep != null && isSnmpSweep.equals(new Integer(1))){
				DataObject csvSubnetObject = getCorrespondingRow((Long)row.get("CONFIG_ID"));
				logger.log(Level.INFO, "dataCollectionforDevice() csvSubnetObject --> {0} ",new Object[]{csvSubnetObject});
				Iterator itr =  csvSubnetObject.getRows("CSVSPMSubnets");
				while(itr.hasNext()){
					Row csvSubnetRow = (Row)itr.next();
					Row spmSubnetRow = new Row("SPMSubnets");
					spmSubnetRow.set("SUB_SWITCHID", spmInput.get("CONFIG_ID"));
					spmSubnetRow.set("SUBNETADDRESS", csvSubnetRow.get("SUBNETADDRESS"));
					spmSubnetRow.set("SUBNETMASK", csvSubnetRow.get("SUBNETMASK"));
					data.addRow(spmSubnetRow);
					logger.log(Level.WARNING, "dataCollectionforDevice() after add to the data object spmSubnetRow-->{0} ",new Object[]{spmSubnetRow});
				}

			}

			if(((Integer)row.get("SNMP_VERSION")).intValue() == 3){
				new SwitchPortMapperAction();
				
				spmInput.set("SNMP_VERSION",new Integer(3));
			}
			
			ArrayList listenerList = new ArrayList();
			SPMDataFetchBean spmBean = new SPMDataFetchBean();
			SPMCommonUtil.getIPofOpUtilsMachine();

			spmBean.scanSwitch(data, listenerList, false,spmBackupcsvDetails);

		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception while scanning the switch "+row.toString(),e);
		}

	}
	
	
	public static void startSPMCSVImportAction(HashMap errorHashMap, String username, String pns_sessionid)
	{	
		int successedSwitchCount=0;
		try 
		{
			logger.log(java.util.logging.Level.INFO, "SPMUtil :: startSPMCSVImportAction() method invoked"); //No I18N
			SelectQuery selectquery = new SelectQueryImpl(new Table("CSVSPMInputConfig")); //No I18N
			selectquery.addSelectColumn(new Column(null, "*")); //No I18N

			boolean isLicenseExceeded = false;
			spmAddedPort = addedPortCount();
			
			DataObject dataObject = DataAccess.get(selectquery);
			logger.log(java.util.logging.Level.INFO, "SPMUtil :: startSPMCSVImportAction() :: No of devices in CSVSPMINPUTCONFIG.TABLE is : {0}", dataObject.size("CSVSPMInputConfig"));	 //No I18N
			Iterator iterator = dataObject.getRows("CSVSPMInputConfig");

			if(dataObject!=null && dataObject.size("CSVSPMInputConfig")>0 && !(errorHashMap.containsKey("Total") && errorHashMap.get("Total")!=null)) //No I18N
			{
				errorHashMap.put("Total", dataObject.size("CSVSPMInputConfig")); //No I18N
			}

			while (iterator.hasNext()) {

				Row row = (Row) iterator.next();
				try 
				{
					if(!OpUtilsLicenseManager.isSPMLicenceExceeded())
					{
						boolean importResp=addDataFetchBean(row, errorHashMap, username,pns_sessionid);
						if(importResp){
							successedSwitchCount++;
						}
						DataAccess.delete(row);
					}
					
					else
					{ 	
						isLicenseExceeded = true;    		 
						String errorMessage = I18nUtil.getMsg("opu.spm.LINCESE_LIMIT_EXCEED",OpUtilsLicenseManager.getNoOfPortsAllowedToAdd(),LicenseQueryUtil.getTotalSpmPortCount(),I18nUtil.getMsg("opu.url.sales_email"));
						opuAPIlogger.log(java.util.logging.Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: LICENSE EXCEEDED :: {0}",errorMessage);
						logger.log(java.util.logging.Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: LICENSE EXCEEDED :: {0}",errorMessage);
						break;
					}

				} 
				catch (Exception ex)
				{
					logger.log(Level.WARNING, "SwitchPortMapperTask SPMSch-Int-Thread", ex);
				}
			}

			if(isLicenseExceeded){ // If License count is exceeded, add the remaining devices to errorHashMap and delete all the device entries in CSVSPMINPUTCONFIG.TABLE

				selectquery = new SelectQueryImpl(new Table("CSVSPMInputConfig")); //No I18N
				selectquery.addSelectColumn(new Column(null, "*")); //No I18N
				dataObject = DataAccess.get(selectquery);
				iterator = dataObject.getRows("CSVSPMInputConfig");
				String errorMessage = I18nUtil.getMsg("opu.spm.LINCESE_LIMIT_EXCEED",OpUtilsLicenseManager.getNoOfPortsAllowedToAdd(),LicenseQueryUtil.getTotalSpmPortCount(),I18nUtil.getMsg("opu.url.sales_email"));; //No I18N
				while (iterator.hasNext()) 
				{
					Row row = (Row) iterator.next();
					try 
					{
						errorHashMap.put(row.get("SWITCHNAME"), errorMessage);
					}
					catch(Exception ex){
						logger.log(Level.WARNING, "SPMUtil :: Exception occurred while adding entries in errorHashMap", ex);
					}	

				}	
				DataAccess.delete("CSVSPMInputConfig", (Criteria)null);		 //No I18N
				logger.log(java.util.logging.Level.WARNING, "SPMUtil :: startSPMCSVImportAction() :: SPM DEVICE Import is stopped due to insufficient license || ERROR MESSAGE :: {0}",errorMessage);
			}
		} 
		catch (Exception e) 
		{
			logger.log(Level.WARNING, "Exception occurred in startSPMCSVImportAction() while executing SPM CSV import csv from CSVSPMINPUTCONFIG.TABLE");
		}
		finally {
			logger.log(java.util.logging.Level.WARNING, "ADD SWITCH :: IMPORT CSV ::  errorHashMap :: {0}", errorHashMap);
			try {
				JSONObject notifObj = new JSONObject();
				JSONObject errorJson = new JSONObject();
				Object total, errorCount;

				if (!(errorHashMap.containsKey("Total")
						&& errorHashMap.get("Total") != null)) { // if the Total value has not been assigned yet
					errorHashMap.put("Total", errorHashMap.size());
				}
				total = errorHashMap.remove("Total");
				errorCount = errorHashMap.size();
				errorJson.put("failedswitches", errorHashMap);
				errorJson.put("Total", total);
				errorJson.put("errorCount", errorCount);
				
				pns_sessiionIDVsSwitchCount.put(pns_sessionid,
						successedSwitchCount);
				logger.log(
						java.util.logging.Level.WARNING,
						"SPMUtil :: startSPMCSVImportAction() :: errorJson with count :: {0}",errorJson.toString());
				
				notifObj.put("spmImportErrorHashMap", errorJson.toString());            
				PNSProvider.sendToAllConnectedSessions(notifObj.toString());
				
			} catch (Exception e) {
			}
		}
	}

}
