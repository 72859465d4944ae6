/*
 * Finds the REST API credentials for a polled data entry and lists the enabled SSIDs of a network.
 * Credentials are cached by controller MO name in a static concurrent map. For the networks poll
 * data the agent is a network MO name, which is first mapped to its controller through
 * MerakiCtrlrNetworkDetails, and that mapping is cached too. Nothing in this class removes entries
 * from either cache.
 */
package com.adventnet.me.opmanager.wireless.meraki.restapi;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MerakiPollDBUtil {
	private static Map<String, Map<String, Object>> orgVsCredential = new ConcurrentHashMap<>();
	private static Map<String, String> networkVsOrgMOName            = new ConcurrentHashMap<>();
	/**
	 * For the networks poll data the agent is looked up as a network; for any other poll data name
	 * the agent is taken as the controller MO name directly.
	 */
	public static Map<String,Object> getRESTAPICredentialDetails(PolledData pd){
		try{
			String pdName = pd.getName();
			String contollerMOName = null;
			if(pdName.equals(MerakiConstants.MERAKI_NETWORKS_PD)){
				contollerMOName = getControllerMOName(pd.getAgent());
			}
			else{
				contollerMOName = pd.getAgent();
			}
			if(contollerMOName == null){
				return null;
			}
			// Two threads that miss the cache at the same time may both load credentials, and the
			// later put wins.
			if(orgVsCredential.containsKey(contollerMOName)){
				return orgVsCredential.get(contollerMOName);
			}
			Map<String, Object> orgCredential = RESTAPIUtil.getInstance().getRESTAPICredentialDetails(contollerMOName,pd.getGroupName());
			orgVsCredential.put(contollerMOName, orgCredential);
			return orgCredential;
		}
		catch(DataAccessException e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null when no detail row exists; null results are not cached, so the lookup runs
	 * again on the next call.
	 */
	private static String getControllerMOName(String networkMOName){
		try{
			if(networkVsOrgMOName.containsKey(networkMOName)){
				return networkVsOrgMOName.get(networkMOName);
			}
			DataObject dObj = DataAccess.get("MerakiCtrlrNetworkDetails",new Criteria(new Column("MerakiCtrlrNetworkDetails", "NETWORKMONAME"), networkMOName, QueryConstants.EQUAL));
			if(dObj == null){
				return null;
			}
			Row row = dObj.getRow("MerakiCtrlrNetworkDetails");
			if(row == null){
				return null;
			}
			String controllerMOName = (String) row.get("CONTROLLERMONAME");
			networkVsOrgMOName.put(networkMOName, controllerMOName);
			return controllerMOName;
		}
		catch(DataAccessException e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Joins SSID rows to device rows on DEVICEMONAME and keeps enabled SSIDs of the given network.
	 * Each result row gives a map with deviceSerial and the SSID number as text. An error or no
	 * matching rows gives an empty list.
	 */
	public static List<Map<String, Object>> getMRSSIDDetails(String networkMOName){
		Connection conn = null;
		DataSet ds = null;
		List<Map<String, Object>> returnLst = new ArrayList<>();
		try{
			RelationalAPI relAPI = RelationalAPI.getInstance();
			SelectQuery mrDetailsQuery = new SelectQueryImpl(new Table("MerakiMRSSIDDetails"));
			// Selects the SSID number as distinct under the alias SSID, which the loop reads as a
			// long and turns into text.
			Column ssid = new Column("MerakiMRSSIDDetails", "SSIDNUMBER").distinct();
			ssid.setColumnAlias("SSID");
			mrDetailsQuery.addSelectColumn(ssid);
			Column serialNum = new Column("MerakiDeviceDetails", "SERIALNUMBER");
			serialNum.setColumnAlias("SERIALNUMBER");
			mrDetailsQuery.addSelectColumn(serialNum);
			mrDetailsQuery.addSelectColumn(new Column("MerakiMRSSIDDetails", "*"));
			mrDetailsQuery.addSelectColumn(new Column("MerakiDeviceDetails", "*"));
			mrDetailsQuery.addJoin(new Join("MerakiMRSSIDDetails", "MerakiDeviceDetails", new String[]{"DEVICEMONAME"}, new String[] {"DEVICEMONAME"}, Join.INNER_JOIN));
			// ENABLED is compared with the string true, not a boolean.
			mrDetailsQuery.setCriteria(new Criteria(new Column("MerakiDeviceDetails", "NETWORKMONAME"), networkMOName, QueryConstants.EQUAL)
											.and(new Criteria(new Column("MerakiMRSSIDDetails", "ENABLED"), "true", QueryConstants.EQUAL)));
			conn = relAPI.getConnection();
			ds = relAPI.executeQuery(mrDetailsQuery, conn);
			while(ds.next()){
				Map<String, Object> mrRequestParams = new HashMap<>();
				mrRequestParams.put("deviceSerial", ds.getAsString("SERIALNUMBER"));
				mrRequestParams.put("ssid", String.valueOf(ds.getAsLong("SSID")));
				returnLst.add(mrRequestParams);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}finally {
			// The data set is closed before the connection it was read from, and both are closed
			// even after an error.
			try {
				if (ds != null) {
					ds.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnLst;
	}
}
