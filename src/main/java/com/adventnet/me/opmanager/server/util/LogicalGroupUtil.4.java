package com.adventnet.me.opmanager.server.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityDataTableHandler;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.widgets.WidgetParams;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.layer2.Layer2DBHandler;
import com.calvodex.opmanager.server.re.group.LogicalGroupRuleEvaluator;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class LogicalGroupUtil {
	private TopoAPI topoAPI = null;
	public boolean useImprovedCriteria = false;
	public List getMoNamesFromRules(Properties rules, String groupName,String groupType,String logicalForm,String customerID,String probeID ){ 
		List groupMemberMONames = new ArrayList();
		// The "rules" entry must hold a Properties object; a missing entry makes ruleSet null, and
		// the improved-criteria branch below then throws before any query runs.
		Properties ruleSet = (Properties)rules.get("rules");
		LogicalGroupRuleEvaluator groupRuleEvalObj = new LogicalGroupRuleEvaluator();
		if ( useImprovedCriteria ) {
			String displayName;
			if ( rules.get("#groupDisplayName") != null ) {
				// remove() takes the display name out of the caller's rules object, so a second
				// call with the same object falls back to groupName.
				displayName = (String)rules.remove("#groupDisplayName");
			}
			else {
				displayName = groupName;
			}
			ruleSet.setProperty("groupName", displayName);
		}
		PreparedStatement preparedStmt = groupRuleEvalObj.getRuleProperties(ruleSet,groupType, logicalForm,customerID,probeID);
		OpManagerLogger.printLog(3, "[LogicalGroupUtil] Query for Group Criteria is Group Name :: "+groupName+" Query ::  "+preparedStmt);
		ResultSet rs = null;
		try {
			rs = APIDBUtil.getInstance().getResultSet(preparedStmt); 
			if( rs != null ){
				while(rs.next()){
					// to avoid group name checking itself for adding to the group 
					if (groupName.equalsIgnoreCase(rs.getString(1)) 
							|| groupName.equalsIgnoreCase(rs.getString(2))) {
						continue;
					}
					Properties prop = new Properties();
					prop.put("key",rs.getString(1));
					prop.put("value",rs.getString(2));
					// Only interface rule queries return a third column, the parent device name;
					// reading it for other types would fail.
					if(groupType.equals("interface")) {
						prop.put("deviceName",getDisplayName(rs.getString(3)));
					}
					groupMemberMONames.add(prop);			
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if( rs != null ){
					rs.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}

		}
		return groupMemberMONames;
	}
	public boolean isGroupNameExist(String groupNames) {

	  ArrayList groupNameList= new ArrayList();
		try
		{
			SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
			addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));     
			DataObject addGroupIdDO =DataAccess.get(addGroupIdSQI);
			if(addGroupIdDO!=null){
				Iterator itr=addGroupIdDO.getRows("LOGICALGROUP");
				while(itr.hasNext()){
					Row r=(Row)itr.next();
					// String.valueOf turns a null NAME into the text "null", so that row never
					// matches a real name.
					String othergroupNames=String.valueOf(r.get("NAME"));
					groupNameList.add(othergroupNames);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// With no groups stored at all, the answer is false even for an empty input string.
		if(groupNameList.isEmpty()){
			  return false;
		}
		else{
		// Names are split on commas without trimming and compared case-sensitively, so "a, b"
		// fails on " b". The result is true only when every name exists.
		String[] groupNamesArray=groupNames.split(",");
		for(String groupName :groupNamesArray){
		   if(groupNameList.contains(groupName)){
			   continue;
		   }
		   else
		   {
			   return false;
		   }
		}
		return true;
		}
	}
	public boolean deleteLogicalGroup(String groupName){
		return deleteLogicalGroup(groupName, null);
	}
	public boolean deleteLogicalGroup(String groupNames, Properties apiThreadLocalProps){ // Support for multiple group deletion in a single call
		Properties auditProps = new Properties();
		HashMap auditOperations = OpManagerServerUtil.auditOperations;
		String displayName = "", clientAddress;
		try {
			// Deletes that run on a probe with no API caller are audited as the system user from
			// the central server. Values in apiThreadLocalProps replace these in the finally
			// block.
			if ((NmsUtil.isOPMProbe_OR_OPMPlusProbe || NmsUtil.isMSPProbe) && (APIThreadLocal.get() == null)) {
				auditProps.put("USERNAME", "System");
				auditProps.put("CLIENTADDRESS", "Central");
			}
			String[] groupNameArray = groupNames.split(",");
			int groupsCount = groupNameArray.length;
			for(String groupName : groupNameArray){
				// Each group has its own try block, so a failure on one name is printed and the
				// remaining names are still deleted.
				try {
					OpManagerLogger.printLog(1,  " [LogicalGroupUtil] Gonna delete Group ::: "+groupName);
					ManagedObject logicalGroupObject = topoAPI.getByName(groupName);
					if(logicalGroupObject != null){
						displayName += logicalGroupObject.getDisplayName() + ",";
						long groupID = logicalGroupObject.getMoID();
						logicalGroupObject.setName(groupName);
						String groupType = getGroupType(groupName);
						// Interface groups skip this step. For other types it runs before the
						// topology and database rows are removed, because groupMemberList reads
						// the members by groupID. If the maintenance update fails, the group is
						// still deleted.
						try {
							if(!"interface".equals(groupType)) {
								Properties dtgrpProps = new Properties();
								dtgrpProps.setProperty("filterType", "GROUP");
								dtgrpProps.setProperty("isGroupUpdate", "true");
								dtgrpProps.setProperty("selectedLogicalGroups", groupName);
								dtgrpProps.setProperty("logicalGroupID", String.valueOf(groupID));
								dtgrpProps.setProperty("groupType", groupType);
								List updateRemoveList = groupMemberList(groupID, getTableNamefromType(groupType));
								dtgrpProps.put("removedElements", updateRemoveList);
								dtgrpProps.setProperty("isDeleteGroup", "true");
								// The total number of groups in this call travels with each
								// per-group update.
								dtgrpProps.put("groupsCount",groupsCount);
								if ("device".equals(groupType)){
									OpmanagerLogicalGroupCache.getInstance().removeDeviceFromPollConfigGrpMap(updateRemoveList,groupName);
								}
								APIUtil.getInstance().associateMaintenanceElements(dtgrpProps);
							}
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}
						
						topoAPI.deleteObjectAndSubElements(logicalGroupObject.getName());
						DataAccess.delete(new Criteria(new Column("MANAGEDOBJECTID", "MOID"), new Long(groupID), QueryConstants.EQUAL));
						DataAccess.delete(new Criteria(new Column("RULESET", "NAME"), groupName, QueryConstants.EQUAL));

						// These cache and report clean-ups use only the name and ID captured
						// above, because the group object and its rows are gone by now.
						NotificationHandler.getInstance().deleteFromAssociatedProfile(groupName);	// delete the associated notification profiles		 
						getInstance().updateGroupStateStatusAfterMODeletion(groupName);
						OpmanagerLogicalGroupCache.getInstance().deleteGroupFromMONamesvsGroupIDCache(groupID);
						OpmanagerLogicalGroupCache.getInstance().deletegroupIDFromCache(groupID);
						GroupUserUtil.getInstance().removeGroupFromCache(groupID);
						OpmanagerReportCache reportCache = OpmanagerReportCache.getInstance();
						reportCache.handleGroupModification(groupID);
						if("device".equals(groupType) || "interface".equals(groupType)) {
							ReportUtil.getInstance().deleteIntegratedReportForGroup(groupID);
						}
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			Layer2DBHandler.getInstance().deleteL2GroupMapping(groupNameArray);
			// Each found group added "name,", so this drops the final comma before the name list
			// goes into the audit message.
			displayName = displayName.trim().substring(0, displayName.length() - 1);
			auditProps.put("TIME", System.currentTimeMillis()+"");
			auditProps.put("LEVEL", 3);
			auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.delete.success")+"");
			auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.delete.success"), displayName));
			// Rule sets used by discovery are reloaded once after all deletions, so later
			// discovery no longer applies deleted groups' rules.
			DiscoveryUtil.ruleSets=LogicalGroupUtil.getInstance().getRuleSets();
		} catch (Exception e) {
			auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.delete.failure")+"");
			auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.delete.failure"), displayName.trim()));
			e.printStackTrace();
			return true;
		}
		finally {
			if(apiThreadLocalProps != null) {
				String userName = (String) apiThreadLocalProps.getProperty("USERNAME");
				if(userName != null) {
					auditProps.put("USERNAME", userName);
				}
				clientAddress = apiThreadLocalProps.getProperty("clientAddress");
				if(clientAddress != null) {
					auditProps.put("CLIENTADDRESS",clientAddress);
				}
			}
			// An audit entry is written on both paths, success or failure.
			auditLogicalGroup(auditProps, displayName);
		}
		return true;
	}

	public void deleteFailedLogicalGroup(String groupName){
		try 
		{
			if(groupName != null){
				ManagedObject logicalGroupObject = topoAPI.getByName(groupName);
				if(logicalGroupObject != null){
					long groupID = logicalGroupObject.getMoID();                
					logicalGroupObject.setName(groupName);
					// Unlike deleteLogicalGroup, this removes only the group object and its two
					// rows, with no cache, notification or report clean-up.
					topoAPI.deleteObject(logicalGroupObject);

					// A zero ID means no MANAGEDOBJECTID row is deleted by ID. The RULESET row is
					// still deleted by name.
					if(groupID != 0){
						DataAccess.delete(new Criteria(new Column("MANAGEDOBJECTID", "MOID"), new Long(groupID), QueryConstants.EQUAL));
					}
					DataAccess.delete(new Criteria(new Column("RULESET", "NAME"), groupName, QueryConstants.EQUAL));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	public LinkedHashMap getAvailabilityForGroups(TimeObject timeObj,WidgetParams params) throws DataAccessException {
		ResultSet rs = null;

		PreparedStatementWrapper ps = null;
		LinkedHashMap avail = new LinkedHashMap();
		try {
			// This overwrites tableName on the caller's TimeObject. The hourly table name is the
			// base used to look up the tables covering the time range.
			timeObj.tableName = "ElementAvailabilityHourly";
			List<String> tableList = AvailabilityDataTableHandler.getInstance().getTableListForTimeFrame(new Long(timeObj.startTime.getTime()),new Long(timeObj.endTime.getTime()), timeObj.tableName);
			StringBuffer sb = new StringBuffer();

			// Each table gives one grouped SELECT, and the SELECTs are joined with UNION ALL. Only
			// the last table gets no trailing UNION ALL.
			for(String table : tableList){
				sb.append(" select DISPLAYNAME,mo.NAME,mo.PARENTKEY,"
						+"SUM(UPTIME) AS UPTIME,"
						+"SUM(ONHOLD) AS ONHOLD,"
						+"SUM(ONMAINTENANCE) AS ONMAINTENANCE,"
						+"SUM(DEPENDENTUNAVAILABLE) AS DEPENDENTUNAVAILABLE,"
						+"SUM(PARENTDOWN) AS PARENTDOWN,"
						+"SUM(ELEMENTDOWN) AS ELEMENTDOWN,"
						+"SUM(NOTMONITORED) AS  NOTMONITORED,"
						+ "ROUND(((1-(((ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE)*1.0)/(ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE+UPTIME+.0001)))*100), 3) as avail,"
						+ "SUM(UPTIME+ONHOLD+ONMAINTENANCE+DEPENDENTUNAVAILABLE+PARENTDOWN+ELEMENTDOWN) as totaltime from ");
				sb.append(table);
				sb.append(" , ManagedObject mo,LogicalGroup LGrp"
						+ " where ELEMENTID=LGrp.GROUPID AND mo.NAME=LGrp.NAME "
						+" AND COLLECTIONTIME >= '");
				sb.append(timeObj.startTime);
				sb.append("' AND COLLECTIONTIME <= '");
				sb.append(timeObj.endTime); 
				sb.append("'  group by mo.NAME,mo.DISPLAYNAME,mo.PARENTKEY,PARENTDOWN,ELEMENTDOWN,DEPENDENTUNAVAILABLE,UPTIME");
				   if(tableList.indexOf(table) != tableList.size()-1  )
				     {
				       sb.append(" UNION ALL ");
				     }
			}
		
			// The outer query sums across all tables per group and computes availability from
			// those sums. The per-table avail column is not used here. The .0001 keeps the divisor
			// above zero. Example: ELEMENTDOWN 30, UPTIME 570 and the rest 0 gives (1 -
			// 30/600.0001)*100 = 95.00. All zeros gives 100.00.
			String query = "select NAME,ROUND(((1-(((TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE)*1.0)/(TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE+TEMPUPTIME+.0001)))*100), 2) as avail from "+
		               "(select DISPLAYNAME,NAME,PARENTKEY,"
		               +"SUM(UPTIME) AS TEMPUPTIME,"
		               +"SUM(ONHOLD) AS TEMPONHOLD,"
		               +"SUM(ONMAINTENANCE) AS TEMPONMAINTENANCE,"
		               +"SUM(DEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE,"
		               +"SUM(PARENTDOWN) AS TEMPPARENTDOWN,"
		               +"SUM(ELEMENTDOWN) AS TEMPELEMENTDOWN,"
		               +"SUM(TOTALTIME) as TEMPTOTALTIME,"
		               +"SUM(NOTMONITORED) AS NOTMONITORED from"
		               + " ("+sb.toString()+" ) as TEMP group by NAME,DISPLAYNAME,PARENTKEY ) as finalBlock order by avail DESC";

			OpManagerLogger.printLog(4,"WidgetID : "+params.reportID+" : "+params.name+" Widget Availability Query : \n" + query); 

			
			int prepareStmtForGroupAvailID = NmsUtil.relapi.getPreparedStatementID(query);
			ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGroupAvailID);
			PreparedStatement preparedStmt = ps.getPreparedStatement();
			rs = APIDBUtil.getInstance().getResultSet(preparedStmt); 
			while(rs.next()){
				Float availability = rs.getFloat("avail");
				// Negative results are reported as 0.
				availability = availability<0 ? 0.0f : availability ;
				// The LinkedHashMap keeps the query's descending-availability order, keyed by
				// group name.
				avail.put(rs.getString("NAME"), availability);
			}
		} 
		catch(Exception ex ){
			ex.printStackTrace();
		}
		finally {
			try {
				if(rs != null){
					rs.close();
				}
				NmsUtil.relapi.returnPreparedStatement(ps);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return avail;
	}
	
public HashMap getLogicalGroupsAvailability(WidgetParams params, boolean isAllGroups) {
         
	HashMap groupsMap=new HashMap();
	PreparedStatement preparedStatement=null;
	boolean isIntfGrpScopeUser = UserUtil.getInstance().isIntfGroupUser(params.userId);
	boolean isDeviceGrpScopeUser = UserUtil.getInstance().isDeviceGroupScopedUser(params.userId);
	Map<Long,Properties> allGroupsDetails = getAllGroupDetails();
	try {
		String query = "SELECT LG.GROUPID AS ID,MO.NAME AS GROUPNAME,"
				+ "*FROM LOGICALGROUP LG "
				+ "INNER JOIN ManagedObject MO ON LG.NAME=MO.NAME "
				+ "LEFT JOIN ((Select GROUPID,count(MOID) AS DeviceCount FROM LOGICALGROUPTODEVICE LGT group by GROUPID)) AS DeviceTable ON DeviceTable.GROUPID=LG.GROUPID "
				+ "LEFT JOIN ((Select GROUPID,count(MOID) AS IntfCount FROM LOGICALGROUPTOINTERFACE LGT group by GROUPID)) AS IntfTable ON IntfTable.GROUPID=LG.GROUPID "
				+ "LEFT JOIN ((SELECT GROUPID,count(MOID) AS SubGroupcount FROM LOGICALGROUPTOSUBGROUP LGT group by GROUPID)) AS SubGroupTable ON SubGroupTable.GROUPID=LG.GROUPID ";
		// Three scopes apply. With a report, only that report's default groups are read. A scoped
		// user gets only the authorised groups. Everyone else gets all groups.
		if(!isAllGroups){
			query = query + " LEFT JOIN ReportDefaultLogicalGroup RDP ON RDP.LOGICALGROUPID = LG.GROUPID WHERE REPORTID = ?";
		    preparedStatement=ConnectionPool.getInstance().getPreparedStatement(query);
	        preparedStatement.setLong(1,params.reportID);
        } else if (isIntfGrpScopeUser || isDeviceGrpScopeUser){
        	int i=1;
        	long loginId = UserUtil.getInstance().getLoginIdFromUserId(params.userId);
			// If the user is scoped to both interface and device groups, the interface group scope
			// is used.
			List<Long> authGroups = GroupUserUtil.getInstance().getAuthorisedGroupIDs(loginId, (isIntfGrpScopeUser? "interface" : "device"));
			query = query + " WHERE LG.GROUPID IN ( ";
			for(Long authGroup : authGroups) {
				// One placeholder is added per authorised group. The substring then drops the
				// final comma before the closing bracket.
				query = query + " ? ," ;
			}
			query = query.substring(0, query.length()-1) + ")";
			preparedStatement=ConnectionPool.getInstance().getPreparedStatement(query);
			for(Long authGroup : authGroups) {
				preparedStatement.setLong(i++,authGroup);
			}
		} else {
        	 preparedStatement=ConnectionPool.getInstance().getPreparedStatement(query);
        }
        List groupsList = getAllGroups(preparedStatement);
            Iterator itr=groupsList.iterator();
            while(itr.hasNext()){
                Properties prop=(Properties)itr.next();
                String groupname=prop.getProperty("groupName");
                // "NA" is the default and is never replaced in this method. problematicMembers is
                // copied only when the group's ID appears in the details map.
                prop.setProperty("availability", "NA");
                if ( allGroupsDetails != null && !allGroupsDetails.isEmpty() && prop.containsKey("groupID") && prop.getProperty("groupID") != null && !prop.getProperty("groupID").isEmpty() && allGroupsDetails.containsKey(Long.parseLong(prop.getProperty("groupID")))) {
            	prop.setProperty("problematicMembers", allGroupsDetails.get(Long.parseLong(prop.getProperty("groupID"))).getProperty("problematicMembers"));
     			}
                groupsMap.put(groupname,prop);
            }
		        // A report with no default groups falls back to the all-groups view, and the
		        // user's scope still applies in that call.
		        if(groupsList.isEmpty() && !isAllGroups){
			        groupsMap  =getLogicalGroupsAvailability(params, true);
		        }
       } catch (Exception e) {
		e.printStackTrace();
	}
	return groupsMap;
 
}

public ArrayList getAllDeviceAndInterfaceGroups() {
    ArrayList groupsList = new ArrayList();
    try
    {
        SelectQueryImpl getGroupSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
        getGroupSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
        getGroupSQI.addSelectColumn(new Column("ManagedObject", "*"));
		// The inner join leaves out groups that have no matching ManagedObject row.
		getGroupSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[] {
    			"NAME"
			}, new String[] {
	    		"NAME"
	        }, Join.INNER_JOIN));
        DataObject dObj = DataAccess.get(getGroupSQI);
        groupsList = getDeviceAndInterfaceGroupProperty(dObj);   
    }
    catch(Exception e){
      e.printStackTrace();  
   }
    return groupsList;
}

public ArrayList getAllLogicalGroups(){
	// Nulls and FALSE are the defaults for the no-argument form.
	return getAllLogicalGroups(null, null, Boolean.FALSE);
}

}
