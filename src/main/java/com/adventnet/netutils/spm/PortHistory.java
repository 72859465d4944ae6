/*
 * Handles the history of switch-port changes: deleting PortHistory rows, building one new
 * PortHistory row per detected port event, and loading port and switch data into request
 * attributes for display. deletePortHistory removes rows by id, by switch or all at once, and
 * returns a status code. getPortHistoryDetails gathers switch-port, interface, VLAN and config
 * rows from a DataObject the caller has already loaded, adds IP, DNS and MAC details through
 * getDnsAndIP, and appends the row to a DataObject the caller supplies. getCurrentPortDetails and
 * getSwitchList run their own queries and publish maps under the "currentPortDetails" and
 * "switchList" request attributes, and getSwitchId turns a CONFIG_ID into its SWITCH_ID.
 */
package com.adventnet.netutils.spm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.IDCValidator;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no state besides the logger, so one instance can serve any number of calls.
 */
public class PortHistory  { 	
	



    private Logger logger = Logger.getLogger(PortHistory.class.getName());

	/**
	 * Returns 1 when isIDC_Ext is true (nothing is deleted), 2 on success and 3 when actionFrom is
	 * null or any step throws. An actionFrom that matches neither branch, or a "deletePortHistory"
	 * call with ids null or empty, still returns 2 without deleting anything.
	 */
	public Integer deletePortHistory(HttpServletRequest request,String actionFrom,String[] ids){
        Integer retValue =3; //Failure
			try {
				boolean isIDC_Ext = IDCValidator.isIDC_Ext();
				logger.log(Level.WARNING,"PortHistory$ deletePortHistory() isIDC_Ext-->{0} actionFrom-->{1} ids-->{2}",new Object[]{isIDC_Ext, actionFrom, ids});
				if(isIDC_Ext) {
					retValue=1;
				}
				else { 
					// retValue is set to 2 before any delete runs, and the catch block puts it
					// back to 3. A non-numeric id such as "12a" therefore makes new Long throw,
					// and the call returns 3 with no rows removed.
					if(actionFrom!=null) {
						retValue=2; //Success 
						if(actionFrom.equals("deletePortHistory") && ids!=null) {
							ArrayList<Long> resIDs = new ArrayList<Long>();
							for (String s : ids) {
								resIDs.add(new Long(s));
							}     
							logger.log(Level.WARNING,"port History resIDs ==>{0}",resIDs);
							if(resIDs.size()>0) {
								Persistence pers = (Persistence)BeanUtil.lookup("PurePersistence");
								// Every parsed id goes into a single Criteria on PortHistory.ID,
								// so one delete call removes all the selected rows together.
								Criteria cr=new Criteria(new Column("PortHistory", "ID"),resIDs.toArray( new Long[resIDs.size()]),8);
								pers.delete(cr);
							}
						}
						else if(actionFrom.endsWith("deleteAllPortHistory")) {
							String switchId=request.getParameter("SWITCH_ID");
							// When the request carries a SWITCH_ID, only that switch's history is
							// removed. Otherwise the call below passes no criteria, which is the
							// "clear all" path.
							if(SPMAPIUtil.isNotNull(switchId)) {
								Persistence pers = (Persistence)BeanUtil.lookup("PurePersistence");
								Criteria cr=new Criteria(new Column("PortHistory", "SWITCH_ID"),new Long(switchId),0);
								pers.delete(cr); 
							}	
							else {  //clear all 
								DataAccess.delete("PortHistory",(Criteria)null);
							}		 
						}
					}	
				}	 
				
			} catch (Exception ex) {
				retValue=3;
				logger.log(Level.WARNING,"PortHistory$ deletePortHistory() Exception ex-->{0}",ex);
			}
			return retValue;
	
	}

	/**
	 * Parses both request parameters as Integer. If either is missing or not numeric, the
	 * exception is logged and "currentPortDetails" is never set.
	 */
	public void getCurrentPortDetails(HttpServletRequest request) {
		try {
									    	
			String imgUp="Up";
			String imgDown="Down";

			String ifIndex = request.getParameter("SwitchPort.IFINDEX");
			String resourceID  = request.getParameter("SwitchPort.RESOURCEID");

			SelectQuery selectQuery = new SelectQueryImpl(new Table("SwitchPort"));
			selectQuery.addSelectColumn(new Column((String) null,"*"));

			// SwitchPort is joined to its interface and VLAN rows on the pair (RESOURCEID,
			// IFINDEX). FDBTable and IPResources are then chained on VLAN id and MAC address, so
			// the connected device's IP and DNS name can come back in the same query.
			Join join = new Join("SwitchPort","OpUtilsSNMPInterface",new String[]{"RESOURCEID","IFINDEX"},new String[]{"RESOURCEID","IFINDEX"},2);
			selectQuery.addJoin(join);
			
			join = new Join("SwitchPort","SPMVlan",new String[]{"RESOURCEID","IFINDEX"},new String[]{"RESOURCEID","IFINDEX"},1);
			selectQuery.addJoin(join);
			
			join = new Join("SPMVlan","FDBTable",new String[]{"ID"},new String[]{"VLAN_ID"},1);
			selectQuery.addJoin(join);
			
			join = new Join("FDBTable","IPResources",new String[]{"MACADDRESS"},new String[]{"MACADDRESS"},1);
			selectQuery.addJoin(join);
			
			Criteria resCri=new Criteria(new Column("SwitchPort","RESOURCEID"),new Integer(resourceID),0);
			Criteria ifIndexCri=new Criteria(new Column("SwitchPort","IFINDEX"),new Integer(ifIndex),0);
			resCri=resCri.and(ifIndexCri); 
			selectQuery.setCriteria(resCri);
			
			DataObject data =DataAccess.get(selectQuery);
			
			// Every label is first entered with "-" in display order. A LinkedHashMap keeps a
			// key's first position when its value is later replaced, so the order stays the same
			// no matter which joined rows are present. A missing row simply leaves its fields as
			// "-".
			LinkedHashMap<String,String> currentDetailsMap = new LinkedHashMap<String,String>();
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.PORT_NO"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.IFINDEX"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.CONNECTED_IP"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.IFNAME"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.CONNECTED_DNS"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.IF_SPEED"),"-"); 
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.CONNECTED_MAC"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.IF_DESCR"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.AVAILABILITY"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.IFMTU"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.VLANID"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.IF_TYPE"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.VLAN_NAME"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.PHYSICAL_LOCATION"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.ADMIN_STATUS"),"-");
			currentDetailsMap.put(I18nUtil.getMsg("opu.views.OPERATIONAL_STATUS"),"-");
			
			Row tempRow = data.getRow("IPResources");
			
			if(tempRow != null) {
				
				String value = (String)tempRow.get("IPADDRESS");
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.CONNECTED_IP"),value != null ? value : "-");
				value = (String)tempRow.get("DNSNAME");
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.CONNECTED_DNS"),value != null ? value : "-");
				value = (String)tempRow.get("MACADDRESS");
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.CONNECTED_MAC"),value != null ? value : "-");
			}
			tempRow =  data.getRow("SwitchPort");
			if(tempRow != null) {
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.IFINDEX"),tempRow.get("IFINDEX") + "");
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.PORT_NO"),tempRow.get("PORTNO")+ "");
				 Object value = tempRow.get("AVAILABILITY");
				// A null value becomes "" so that the equals calls below cannot throw. For
				// example, AVAILABILITY 2 maps to the AVAILABLE message, while null or 4 falls
				// through to "-".
				value = value==null?"":value;
				value =  value.equals(Integer.valueOf(1))?I18nUtil.getMsg("opu.views.USED"):value.equals(Integer.valueOf(2))?I18nUtil.getMsg("opu.views.AVAILABLE"):value.equals(Integer.valueOf(3))?I18nUtil.getMsg("opu.views.TRANSIENT"):"-";
				
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.AVAILABILITY"),value +"");
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.IFNAME"),tempRow.get("IFNAME")+"");
				value = tempRow.get("ADMINSTATUS");
				value = value==null?"":value;
				// Status 1 shows "Up", 2 shows "Down" and anything else, null included, shows "-".
				// The same mapping is repeated for OPERATIONALSTATUS below.
				value =  value.equals(Integer.valueOf(1))?imgUp:value.equals(Integer.valueOf(2))?imgDown:"-";
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.ADMIN_STATUS"),value +"");
				
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.PHYSICAL_LOCATION"),tempRow.get("LOCATION") ==null?"-": tempRow.get("LOCATION")+ "");
				value = tempRow.get("OPERATIONALSTATUS");
				value = value==null?"":value;
				value =  value.equals(Integer.valueOf(1))?imgUp:value.equals(Integer.valueOf(2))?imgDown:"-";
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.OPERATIONAL_STATUS"),value +"");
			}
			
			tempRow =  data.getRow("OpUtilsSNMPInterface");
			if(tempRow != null) {
				
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.IF_DESCR"),tempRow.get("IFDESCR")+"");
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.IFMTU"),tempRow.get("IFMTU")+"");
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.IF_TYPE"),tempRow.get("IFTYPE")+"");
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.IF_SPEED"),tempRow.get("BAUDRATE")+"");
			}
			
			 tempRow =  data.getRow("SPMVlan");
			if(tempRow != null) {
				Object value = tempRow.get("VLAN");
				value= value == null ? "-":value;
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.VLANID"),value + "");
				value = tempRow.get("VLAN_NAME");
				value= value == null ? "-":value;
				currentDetailsMap.put(I18nUtil.getMsg("opu.views.VLAN_NAME"),value + "");
			}
			request.setAttribute("currentPortDetails", currentDetailsMap);

			// The SQL text is built only for logging, after the attribute has been set, so a
			// failure here cannot stop the details from being published.
			String actionSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			logger.log(Level.WARNING, "actionSQL ======>" + actionSQL);
		    
		} catch (Exception ex) {
			logger.log(Level.WARNING,"PortHistory$ getCurrentPortDetails() Exception ex-->{0}",ex);
		}
		
	}
	
	/**
	 * Looks up the IP address, DNS name and MAC address of the first resource matching one of the given MACs.
	 */
	private ArrayList getDnsAndIP(List macList) throws Exception {
		ArrayList<Object> macIpList = new ArrayList<Object>();
		
		SelectQuery selectQuery = new SelectQueryImpl(new Table("IPResources"));
		selectQuery.addSelectColumn(new Column("IPResources","RESOURCEID"));
		selectQuery.addSelectColumn(new Column("IPResources","IP_INDEX"));
		selectQuery.addSelectColumn(new Column("IPResources","IPADDRESS"));
		selectQuery.addSelectColumn(new Column("IPResources","DNSNAME"));
		selectQuery.addSelectColumn(new Column("IPResources","MACADDRESS"));
		
		Criteria resCri=new Criteria(new Column("IPResources","MACADDRESS"),macList.toArray( new String[macList.size()]),8);
		selectQuery.setCriteria(resCri);
		
		DataObject data=DataAccess.get(selectQuery);
		
		logger.log(Level.INFO,"PortHistory$ getDnsAndIP() data Object -->{0} macList -->{1}",new Object[]{data, macList});
		
		// Only the single row returned by getRow is used, even when several IPResources rows match
		// the MAC list.
		if(data != null && data.size("IPResources") > 0) {
			
			Row ipRow = data.getRow("IPResources");
			if(ipRow != null) {
				Object ipAddress = ipRow.get("IPADDRESS");
				Object dns = ipRow.get("DNSNAME");
				macIpList.add(ipAddress);
				macIpList.add(dns);
				macIpList.add(ipRow.get("MACADDRESS"));
				
			}
		}
		return macIpList;
	}
	
	/**
	 * Publishes "switchList" as an ordered map from switch id to switch name, with an "all" entry
	 * first. The attribute is set after the finally block, so it is present even when the query
	 * fails; in that case it may be empty.
	 */
	public void getSwitchList(HttpServletRequest request)
	{
		LinkedHashMap<String,String> switchList = new LinkedHashMap<String,String>();
		Connection conn = null;
		DataSet dataSet = null;


		try
		{

			RelationalAPI relAPI = RelationalAPI.getInstance();
			SelectQuery selectQuery = new SelectQueryImpl(new Table("PortHistory"));
			// Starting from PortHistory and grouping by switch name and id gives one entry per
			// switch that has history, instead of one per history row.
			Join join  = new Join("PortHistory","SPMInputConfig",new String[]{"SWITCH_ID"},new String[]{"SWITCH_ID"},2);
			selectQuery.addJoin(join);
			
			
			join  = new Join("SPMInputConfig","SPMTreeToSwitch",new String[]{"CONFIG_ID"},new String[]{"CONFIG_ID"},2);
			selectQuery.addJoin(join);
			
			String switchGrouIds=(String)request.getAttribute("SwitchGroupID");
			if(switchGrouIds!=null) {
					// The SwitchGroupID attribute is a comma-separated list of group ids. For
					// example, "4,7" becomes {"4","7"} and limits the list to switches mapped to
					// those groups.
					Criteria criteria=new Criteria(new Column("SPMTreeToSwitch","GID"),switchGrouIds.split(","),8);
					selectQuery.setCriteria(criteria);
			}	
				
		 	
			Column groupByID = new Column("SPMInputConfig","SWITCH_ID");
			Column groupByName = new Column("SPMInputConfig","SWITCHNAME");
			// Name is added as the first select column and id as the second. That matches
			// getValue(1) and getValue(2) in the loop below, where indexes start at 1.
			selectQuery.addSelectColumn(groupByName);
			selectQuery.addSelectColumn(groupByID);
			List grbyCols = new ArrayList();
			grbyCols.add(groupByName);
			grbyCols.add(groupByID);
			GroupByClause gbc = new GroupByClause(grbyCols);
			selectQuery.setGroupByClause(gbc);
		
			conn = relAPI.getConnection();
			dataSet = relAPI.executeQuery(selectQuery,conn);
			// Put before any switch so that "all" stays the first entry in the LinkedHashMap.
			switchList.put("all",I18nUtil.getMsg("opu.common.ALL"));  
			while(dataSet != null && dataSet.next()){
				String switchName = dataSet.getValue(1)+"";
				String switchID = dataSet.getValue(2)+"";
				switchList.put(switchID, switchName);

			}


		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING,"PortHistory$ getSwitchList() Exception ex-->{0}",ex);
		}
		finally
		{
			try
			{
				// The data set is closed before the connection it was read through. One catch
				// covers both closes, so if closing the data set fails, conn.close is skipped.
				if(dataSet != null)
				{
					dataSet.close();
				}
				if(conn != null)
				{
					conn.close();
				}
			}
			catch(Exception ex)
			{
				logger.log(Level.WARNING,"PortHistory$ getSwitchList() inner Exception ex-->{0}",ex);
			}
		}


		request.setAttribute("switchList", switchList);
	}

	/**
	 * Builds a PortHistory row for the given port from the switch, interface, VLAN and IP details
	 * and adds it to portHistoryDo.
	 */
	public void getPortHistoryDetails(DataObject portHistoryDo,DataObject dataObj,Object resourceID,Object ifIndex,List macList,int status,Set keySet) {
		try {
			if(macList == null && keySet != null) {
				macList = new ArrayList();
				Iterator itr = keySet.iterator();
				while(itr.hasNext()) {
					macList.add(itr.next());
				}
			}
			ArrayList macIpList = getDnsAndIP(macList);
			logger.log(Level.INFO,"macIpList ==>" + macIpList + "\n macList ===" + macList+" status ==" + status);
			Criteria resCri = new Criteria(new Column("SwitchPort","RESOURCEID"),resourceID,0);
			Criteria ifIndexCri = new Criteria(new Column("SwitchPort","IFINDEX"),ifIndex,0);
			resCri = resCri.and(ifIndexCri);
			// Switch-port, interface and VLAN rows are chosen from dataObj by the same
			// (RESOURCEID, IFINDEX) pair. The SPMInputConfig row is taken without criteria, so
			// dataObj is expected to hold a single switch's config.
			Row switchPortRow =  dataObj.getRow("SwitchPort",resCri);
			
			 resCri = new Criteria(new Column("OpUtilsSNMPInterface","RESOURCEID"),resourceID,0);
			 ifIndexCri = new Criteria(new Column("OpUtilsSNMPInterface","IFINDEX"),ifIndex,0);
			resCri = resCri.and(ifIndexCri);
			Row interfaceRow =  dataObj.getRow("OpUtilsSNMPInterface",resCri);
			
			 resCri = new Criteria(new Column("SPMVlan","RESOURCEID"),resourceID,0);
			 ifIndexCri = new Criteria(new Column("SPMVlan","IFINDEX"),ifIndex,0);
			resCri = resCri.and(ifIndexCri);
			Row vlanRow =  dataObj.getRow("SPMVlan",resCri);
			Row spmInputConfigRow = dataObj.getRow("SPMInputConfig");
			logger.log(Level.WARNING,"switchPortRow -"+switchPortRow+" | interfaceRow --"+interfaceRow + "\n vlanRow"+vlanRow+" \n"+spmInputConfigRow);
		    // status 2 records a new device and status 3 a removal. Any other value, including 1
		    // and 0, is recorded as a MAC address change.
		    String description = "opu.spm.MAC_ADDRESS_CHANGED";
		    if(status==2) {
		    	description = "opu.alert.NEW_DEVICE_DETECTED";
		    }else if (status==3) {
		    	description = "opu.spm.DEVICE_REMOVED";
		    }
		    Row portHistoryRow = new Row("PortHistory");
		    // The detection time is when this row is built, not when the caller saw the change.
		    Timestamp detectedTime = new Timestamp(System.currentTimeMillis());
			portHistoryRow.set("DETECTEDTIME", detectedTime);
			portHistoryRow.set("DESCRIPTION",description);
			if(spmInputConfigRow != null) {
				portHistoryRow.set("SWITCH_ID", spmInputConfigRow.get("SWITCH_ID"));
			}
			if(switchPortRow != null) {
				portHistoryRow.set("IFINDEX", switchPortRow.get("IFINDEX"));
				portHistoryRow.set("PORTNO", switchPortRow.get("PORTNO"));
				portHistoryRow.set("IFALIASNAME", switchPortRow.get("IFALIASNAME"));
			}
			if(interfaceRow != null) {
				portHistoryRow.set("IFDESCR", interfaceRow.get("IFDESCR"));
				portHistoryRow.set("BAUDRATE", interfaceRow.get("BAUDRATE"));
				portHistoryRow.set("DUPLEX", interfaceRow.get("DUPLEX"));
				portHistoryRow.set("IFTYPE", interfaceRow.get("IFTYPE"));
				portHistoryRow.set("IFMTU", interfaceRow.get("IFMTU"));
			}
			if(vlanRow != null) {
				portHistoryRow.set("VLAN", vlanRow.get("VLAN"));
				portHistoryRow.set("VLAN_NAME", vlanRow.get("VLAN_NAME"));
			}
			// A size of 3 means getDnsAndIP found a matching IPResources row. If no row matched,
			// only the MAC is stored, taken from the first element of macList.
			if(macIpList.size() == 3) {
				portHistoryRow.set("IPADDRESS", macIpList.get(0));
				portHistoryRow.set("DNSNAME", macIpList.get(1));
				portHistoryRow.set("MACADDRESS", macIpList.get(2));
			}else if(macList != null && macList.size() > 0) {
				portHistoryRow.set("MACADDRESS", macList.get(0));
			}
			// The row is only added to portHistoryDo. Saving it to the database is left to whoever
			// holds that DataObject.
			portHistoryDo.addRow(portHistoryRow);
			logger.log(Level.INFO,"PortHistory$ getPortHistoryDetails() portHistoryDo -->{0}",portHistoryDo);
		} catch(Exception ex) {
			logger.log(Level.WARNING,"PortHistory$ getPortHistoryDetails()  Exception ex-->{0}",ex);
		}
	}
	/**
	 * Looks up the SPMInputConfig row whose CONFIG_ID equals the parsed switchId and returns that
	 * row's SWITCH_ID. If no row matches, the input string comes back unchanged. A non-numeric
	 * argument throws NumberFormatException to the caller.
	 */
	public String getSwitchId(String switchId) throws Exception {

		SelectQuery selectQuery = new SelectQueryImpl(new Table("SPMInputConfig"));
		selectQuery.addSelectColumn(new Column((String) null,"*"));
		Criteria resCri=new Criteria(new Column("SPMInputConfig","CONFIG_ID"),new Long(switchId),0);
		selectQuery.setCriteria(resCri);
		DataObject data =DataAccess.get(selectQuery);
		logger.log(Level.INFO, "data ==========>" + data);
		if(data != null && data.size("SPMInputConfig") > 0)
		{

			Row row = data.getRow("SPMInputConfig");
			// A matching row with a null SWITCH_ID makes toString throw, and that exception also
			// propagates to the caller.
			switchId = row.get("SWITCH_ID").toString();
		}

		return switchId;
		   
	}
}
