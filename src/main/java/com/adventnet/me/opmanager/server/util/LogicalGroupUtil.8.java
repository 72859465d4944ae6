package com.adventnet.me.opmanager.server.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.appmanager.AppManagerUtil;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.apminteg.unifiedmo.APMObject;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Utility methods for Logical Group Management
 */
public class LogicalGroupUtil {



    /**
     * When set, a group with status "7" is labelled disabled instead of unmanaged.
     */
    public  static boolean disableGroupStatus = false;
    
 
    /**
     * Method to get the count of alarms for a Group and the count of members of group in a 
     * particular status.
     * 
     * @param groupName the GroupName of the Group
     * @return List the List contains the counts of alarms and Members with status.
     */
    
    public List getGroupAlertCountAndMemberStatusCount(String groupName, String groupType){
        List<Integer> alertAndStatusCountList = new ArrayList<Integer>();
        String tableName=getTableNamefromType(groupType);
        // The OR join links every member row to any alert whose SOURCE is the group itself. The
        // DISTINCT counts keep those repeated rows from being counted more than once. The inner
        // joins and the member STATUS filter mean the group's own alerts are counted only when at
        // least one member has STATUS below 5.
        String query="select count(DISTINCT Alert.ID) as alertCount "
        		+ ",count(DISTINCT  ManagedObject.NAME) as statusCount from Alert "
        		+ "inner join ManagedObject on  ManagedObject.NAME=Alert.SOURCE or Alert.SOURCE =? "
        		+ "inner join "+tableName+" on "+tableName+".MOID=ManagedObject.MOID "
        		+ "inner join LOGICALGROUP on LOGICALGROUP.GROUPID="+tableName+".GROUPID "
        		+ "where LOGICALGROUP.NAME=?  and Alert.SEVERITY <5 and ManagedObject.STATUS <5  ";
                
            ArrayList psStmtValues = new ArrayList();
            ArrayList<Integer> psStmtValTypes = new ArrayList<Integer>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try{
        		// The bind order follows the placeholders: the first binds Alert.SOURCE and the
        		// second binds LOGICALGROUP.NAME. Both take the group name.
        		psStmtValues.add(groupName);
        		psStmtValTypes.add(TopoDBUtil.STRING);
        		psStmtValues.add(groupName);
        		psStmtValTypes.add(TopoDBUtil.STRING);
                rs=TopoDBUtil.getInstance().getResultSet(ps, query, psStmtValues, psStmtValTypes);
            	if(rs.next()){
            		alertAndStatusCountList.add(rs.getInt(1));
            		alertAndStatusCountList.add(rs.getInt(2));
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }finally{
            	OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
            }
        return alertAndStatusCountList;
    	
    }
    
    
    public Properties getGroupPropsForSummary(String groupName) {
        Properties prop = new Properties();
        // The type is looked up first only to pick the member table. It is overwritten below by
        // the GROUPTYPE read from the row.
        String groupType = getGroupType(groupName);
        String tableName=getTableNamefromType(groupType);
        // The left join keeps a group with no members in the result. count() on the member column
        // skips the resulting NULL, so an empty group reports DEVICECOUNT 0 rather than 1.
        String query="select LOGICALGROUP.NAME,LOGICALGROUP.GROUPID,LOGICALGROUP.GROUPTYPE,LOGICALGROUP.DESCRIPTION,"
        		+ "ManagedObject.DISPLAYNAME,ManagedObject.STATUS, count("+tableName+".GROUPID) as DEVICECOUNT, "
        		+ "LOGICALGROUP.SYNCSTATUS FROM LOGICALGROUP inner join ManagedObject on ManagedObject.NAME=LOGICALGROUP.NAME "
        		+ "left join "+tableName+" on "+tableName+".GROUPID=LOGICALGROUP.GROUPID where LOGICALGROUP.NAME=? "
        		+ "group by LOGICALGROUP.NAME,LOGICALGROUP.GROUPID,LOGICALGROUP.GROUPTYPE,LOGICALGROUP.DESCRIPTION,"
        		+ "ManagedObject.DISPLAYNAME,ManagedObject.STATUS, LOGICALGROUP.SYNCSTATUS";
                
            ArrayList psStmtValues = new ArrayList();
            ArrayList<Integer> psStmtValTypes = new ArrayList<Integer>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try{
                psStmtValues.add(groupName);
                psStmtValTypes.add(TopoDBUtil.STRING);
                rs = TopoDBUtil.getInstance().getResultSet(ps, query, psStmtValues, psStmtValTypes);
                if(rs!=null){
            	while(rs.next()) {
                     String id = rs.getString(2);
                     groupType = rs.getString(3);
                     String status=rs.getString(6);
                     prop.put("groupName", rs.getString(1));
                     prop.put("groupID", id);
                     // This capitalises the first letter, e.g. "device" becomes "Device". An empty
                     // type throws, leaving the properties filled so far.
                     String upperGroupType=groupType.substring(0, 1).toUpperCase() + groupType.substring(1);
                     prop.put("groupType", upperGroupType);
                     String desc=rs.getString(4);
                     // A null value, the literal text "NULL" in any case, and an empty string are
                     // all treated as having no description.
                     if((desc !=null) && !(desc.equalsIgnoreCase("NULL")) && !(desc.equalsIgnoreCase(""))){
                    	 prop.put("description", desc);
                     }else{
                    	 prop.put("description", "No Description");
                     }
                     prop.put("groupDisplayName", rs.getString(5));
                     prop.put("status", status);
                     // A status of "7" gets the disabled or unmanaged label depending on
                     // disableGroupStatus. Any other value is turned into a severity name and then
                     // localised.
                     if(status.equals("7")) {
                    	 if(disableGroupStatus)
                    		 prop.put("statusLabel", NmsUtil.GetString("webclient.devices.intftypes.disabled"));
                    	 else 
                    		 prop.put("statusLabel", NmsUtil.GetString("webclient.map.view.unmanaged"));
                     } else{
                     // A non-numeric status throws NumberFormatException, and a null status throws
                     // at the equals above. Either way the outer catch returns the properties
                     // filled so far.
                     prop.put("statusLabel", NmsUtil.GetString(SeverityInfo.getInstance().getName(Integer.parseInt(status))));
                     }
                     // For example, status 3 gives "/images/devices/status3.gif".
                     prop.put("statusImg", "/images/devices/status"+ Integer.parseInt(status) +".gif");
                     int count=rs.getInt(7);
                     switch (groupType) {
             		case "group":
             			prop.setProperty("displayGroupType", NmsUtil.GetString("webclient.audit.logicalgroup"));
             			break;
             		case "device":
             			prop.setProperty("displayGroupType", NmsUtil.GetString("webclient.wf.category.device"));
             			break;
             		case "interface":
             			prop.setProperty("displayGroupType", NmsUtil.GetString("webclient.snapshot.desc.interface"));
             			break;
             		}
                     // For type "device" the key becomes "deviceDevice_Count".
                     prop.put(groupType+upperGroupType+"_Count", String.valueOf(count));
                     prop.put("count", String.valueOf(count));
    		    	 // Interface groups count matched alerts in Java. Other types use the single
    		    	 // count query.
    		    	 if(groupType.equals("interface")){
                         List groupAlertMap = getGroupAlerts(Long.parseLong(id), groupType,groupName);
                     	 prop.put("alertCount", groupAlertMap.size());
                     	 prop.put("statusChangeCount", getGroupMemberStatusCount(groupName,groupType));
    		    	 }
    		    	 else{
    		    		 // The count query always returns one row unless it fails. On failure the
    		    		 // list is empty and alertCount and statusChangeCount are left unset.
    		    		 List alertAndStatusCountList=getGroupAlertCountAndMemberStatusCount(groupName,groupType);
    		    		 if(!alertAndStatusCountList.isEmpty() && alertAndStatusCountList!=null){
    		    			 prop.put("alertCount",alertAndStatusCountList.get(0));
    		    			 prop.put("statusChangeCount", alertAndStatusCountList.get(1));
    		    		 }
    		    	 }
                     // SYNCSTATUS is read only on probe installations; any non-zero value counts
                     // as synced.
                     if(NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
                     	prop.put("isSyncedFromCentral", (0 != rs.getInt(8)));
                     }
                }
              }
                
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return prop;
    }
    
    /**
     * Method that builds the basic and additional details shown in a group's tooltip
     * @param group the Group Name
     * @return Map holding the "basicDetails" and "moreDetails" maps
     */
    public Map getGroupToolTipInfo(String group){
    	 Map moreDetails = new HashMap<>();
         Map basicDetails = new HashMap<>();
         Map resultSet = new HashMap<>();
         // Keys missing from the summary are copied as null values.
         Properties summaryList  = (Properties) LogicalGroupUtil.getInstance().getGroupPropsForSummary(group);
         basicDetails.put("groupId", summaryList.get("groupID"));
         basicDetails.put("statusText", summaryList.get("statusLabel"));
         basicDetails.put("status", summaryList.get("status"));
         basicDetails.put("name", summaryList.get("groupName"));
         basicDetails.put("displayName", summaryList.get("groupDisplayName"));
         moreDetails.put("groupType", summaryList.get("displayGroupType"));
         moreDetails.put("count", summaryList.get("count"));
         moreDetails.put("alertCount", summaryList.get("alertCount"));
         // "NA" stays when there is no recent alert. Otherwise the first returned alert replaces
         // it.
         basicDetails.put("alarm", "NA");
         List recentAlrm=APIDBUtil.getInstance().getRecentAlertAndItsNote(group, "Group");
         if(recentAlrm.size()>0){
        	 basicDetails.put("alarm", recentAlrm.get(0));
         }
         resultSet.put("basicDetails", basicDetails);
         resultSet.put("moreDetails", moreDetails);
         return resultSet;
    	
    }
    
    public Properties getGroupPropsForSnapshot(String groupName) {
        Properties prop = new Properties();
        String query="select LOGICALGROUP.NAME,LOGICALGROUP.GROUPID,LOGICALGROUP.GROUPTYPE,LOGICALGROUP.DESCRIPTION,"
        		+ "ManagedObject.DISPLAYNAME, LOGICALGROUP.SYNCSTATUS FROM LOGICALGROUP inner join ManagedObject "
        		+ "on ManagedObject.NAME=LOGICALGROUP.NAME where LOGICALGROUP.NAME=? ";
                
            ArrayList psStmtValues = new ArrayList();
            ArrayList<Integer> psStmtValTypes = new ArrayList<Integer>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try{
                psStmtValues.add(groupName);
                psStmtValTypes.add(TopoDBUtil.STRING);
                rs = TopoDBUtil.getInstance().getResultSet(ps, query, psStmtValues, psStmtValTypes);
                if(rs!=null){
            	while (rs.next()) {
                    String id = rs.getString(2);
                    String groupType = rs.getString(3);
                    prop.put("groupName", rs.getString(1));
                    prop.put("groupID", id);
                    String upperGroupType=groupType.substring(0, 1).toUpperCase() + groupType.substring(1);
                    prop.put("groupType", upperGroupType);
                    String desc=rs.getString(4);
                    if((desc !=null) && !(desc.equalsIgnoreCase("NULL")) && !(desc.equalsIgnoreCase("")))
                   	 prop.put("description", desc);
                    else
                    prop.put("description", "No Description");
                    prop.put("groupDisplayName", rs.getString(5));
                    if(NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
                    	prop.put("isSyncedFromCentral", (0 != rs.getInt(6)));
                    }
               }
            }
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return prop;
    }
    
    public List getGroupAlerts(String groupName){
    	Properties prop = getGroupProperties(groupName);
    	// Auto-unboxing throws NullPointerException when "groupId" is absent. "groupType" must be
    	// a String.
    	long groupID = (Long) prop.get("groupId");
    	String groupType = (String)prop.get("groupType");
    	List groupAlertMap =  getGroupAlerts(groupID,groupType,groupName);
    	
    	return groupAlertMap;
    }
    
    public List getGroupAlerts(long groupID, String groupType, String groupName){
    	APIUtil util = APIUtil.getInstance();

    	List groupAlertMap = new ArrayList();
        ArrayList groupMemberMOList = new ArrayList();
        Long userID;
        // The thread's APIThreadLocal must hold Properties with a numeric USERID. A missing or
        // non-numeric value throws out of this method, because this line sits outside the try.
        userID = Long.parseLong(((Properties) APIThreadLocal.get()).getProperty("USERID"));
        String userName = APIUtil.getInstance().getUserNameWithDomainName(userID);
        // Admin NOC users are looked up under "admin" when resolving the APM role.
        String tempName = AppManagerUtil.isAdminNoc(userName) ? "admin" : userName;
        String apmRole = UserCacheUtil.getInstance().getAPMRole(userID, tempName);

        
        groupMemberMOList = groupMemberList(groupID, getTableNamefromType(groupType));
	try {
		// Add the MOIDs of APM monitors attached to the group members
		if (AppManagerUtil.getInstance().isAPMEscalationSupported() && ("ADMIN".equals(apmRole) || "USERS".equals(apmRole) ||"ENTERPRISEADMIN".equals(apmRole))) {
			List<String> apmMonitorsList = new ArrayList<>();
			
			groupMemberMOList.forEach(member->{
				DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice((Long)member);
				
                		if(devCache != null) {
                        apmMonitorsList.addAll(util.getAPMMonitors(devCache.getName()));
                         }
                  
			});
			// APM MOIDs are gathered in a separate list and added only after every lookup
			// succeeds. A failing device or cache lookup therefore leaves the member list with no
			// APM entries at all.
			List<String> apmMOList = new ArrayList<>();
			for (String apm : apmMonitorsList) {
				Long moID = ((APMObject) ITOMCacheUtil.getInstance().get("APMObjectCache", apm)).getMoID();
				apmMOList.add(Long.toString(moID));
			}
			groupMemberMOList.addAll(apmMOList);
		}
	} catch(Exception e) {
		e.printStackTrace();
	}
        // A group with no members returns no alerts, not even alerts raised on the group itself.
        if (!groupMemberMOList.isEmpty()) {
        	if (groupType.equals("device")  || groupType.equals("group")){ 
        		// The extra last slot holds the group's own ID, so alerts raised on the group are
        		// fetched along with its members' alerts. getAlertFromTable writes that slot after
        		// the members.
        		String[] groupMemberMOarray = new String[groupMemberMOList.size()+1];
                getAlertFromTable(groupMemberMOList,groupAlertMap,groupID,groupMemberMOarray,groupType);
        	}
        else if(groupType.equals("interface")){
        		// Interface member alerts are matched by entity name. The group's own alerts are
        		// then fetched by its ID alone. A null list is passed so the one-element array is
        		// used as it stands.
        		getInterfaceAlerts(groupMemberMOIDvsMONameList(groupID, getTableNamefromType(groupType)),groupAlertMap,groupName,groupID);
                  String []groupMemberMOarray= new String[] {String.valueOf(groupID)};
	        	  getAlertFromTable(null,groupAlertMap,groupID,groupMemberMOarray,groupType);
        	}

        }
		return groupAlertMap;
        
	}
    
    public void getInterfaceAlerts(ArrayList groupMemberMOList,List groupAlertMap,String groupName,long groupID){
    	
    	List alertMap = new ArrayList();
    	String queryBuf = new String();
        PreparedStatementWrapper ps = null;
    	// SQL LIKE treats '_' as a single-character wildcard, so these patterns fetch more than
    	// entities beginning with the literal "IF_". The query is also not limited to this group.
    	// The exact per-member matching is done in Java further down.
    	queryBuf ="select MMESSAGE,SEVERITY,MODTIME,ID,ENTITY from Alert where ENTITY like 'IF_%_%' or ENTITY like 'IF-%_Poll'";
    	ResultSet rs = null;
        try {
        	// The prepared statement comes from a shared pool and is handed back in the finally
        	// block.
        	int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(queryBuf);
            ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
            PreparedStatement preparedStmt = ps.getPreparedStatement();
            rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
            if(rs != null){
            	while (rs.next()){
            		Properties prop = new Properties();
    				prop.put("message",rs.getString(1));
    				int status= rs.getInt(2);
    				prop.put("status",status );
    				prop.put("severity",NmsUtil.GetString(SeverityInfo.getInstance().getName(status)));
    				prop.put("severityString","/images/devices/status"+ status +".gif");
    				prop.put("modTime",ReportUtil.getInstance().formatDefaultTime(rs.getLong(3)));
    				// The alert ID is stored as a String under both "entity" and "alarmId".
    				String alarmId=Integer.toString(rs.getInt(4));
    				prop.put("entity",alarmId);
    				prop.put("entityName",rs.getString(5));
    				prop.put("groupType", "interface");
    				prop.put("alarmId",alarmId);
    				alertMap.add(prop);
            		
            	}
            	
            }
            // Match interface alerts to group members by "<name>_Poll" or "IF_..._<moid>" entities
            for(int i=0;i<groupMemberMOList.size();i++){
            	Properties prop = (Properties) groupMemberMOList.get(i);
            	String intfName=(String) prop.get("moName");
            	long moid=(Long) prop.get("moid");
            	for(int j=0;j<alertMap.size();j++){
            		Properties prop1=(Properties)alertMap.get(j);
            		// A null entity throws at startsWith and ends the matching. Alerts already
            		// added to groupAlertMap stay there.
            		String entity=(String)prop1.get("entityName");
            		String temp= "_" + moid;
            		String name=intfName+"_Poll";
            		if(name.equals(entity)){
            			prop1.put("name", intfName);
        				prop1.put("displayName",(String)prop.get("displayName"));
        				groupAlertMap.add(prop1);
            		}
            		else if ((entity.startsWith("IF_"))&&(entity.endsWith(temp))){
        				prop1.put("name", intfName);
        				prop1.put("displayName",(String)prop.get("displayName"));
        				groupAlertMap.add(prop1);
        				
        			}
            	}

            }
            } 
        catch (final Exception e) {
            e.printStackTrace();
        }
			finally {
				try {
					if (rs != null) {
						rs.close();
					}
					NmsUtil.relapi.returnPreparedStatement(ps);
				} catch (final Exception ee) {
					ee.printStackTrace();
				}

        }
    	
    }
    
    public List getAlertFromTable(ArrayList groupMemberMOList,List groupAlertMap,long groupID,String[] groupMemberMOarray,String groupType){
    	
    	// groupType is tested first, so the null list passed for interface groups is never
    	// dereferenced here. For scoped users, only authorised group IDs are kept. Array slots
    	// past the retained entries stay null.
    	if((groupType.equals("group"))&&(UserUtil.getInstance().isDeviceGroupScopedUser(APIUtil.getInstance().getUserId()) || UserUtil.getInstance().isIntfGroupUser(APIUtil.getInstance().getUserId())) ){
    		groupMemberMOList.retainAll(GroupUserUtil.getInstance().getAuthorisedGroupIDs(APIUtil.getInstance().getUserId(),groupType));
			}
    	
    	if(groupMemberMOList!=null && !groupMemberMOList.isEmpty()){
	 for (int i=0; i<groupMemberMOList.size(); i++) {
			groupMemberMOarray[i]=String.valueOf(groupMemberMOList.get(i));
		}
   groupMemberMOarray[groupMemberMOList.size()]=String.valueOf(groupID);
	}
    try{
    	SelectQueryImpl getGroupIdSQI=new SelectQueryImpl(new Table("Alert"));
    	getGroupIdSQI.addSelectColumn(new Column("Alert","*"));
    	getGroupIdSQI.addSelectColumn(new Column("ManagedObject","*"));
    	Join join1=new Join("Alert","ManagedObject",new String[] {"SOURCE"}, new String[] {"NAME"},2);
    	Criteria crit = new Criteria(new Column("ManagedObject","MOID"), groupMemberMOarray, 8);
    	crit = crit.and(new Criteria(new Column("Alert","SEVERITY"), Integer.valueOf(5), 7));
    	// Users who lack complete admin access and are not MSP customer admins get an extra
    	// ALARMCODE condition on "AlarmProfile_*".
    	if(!UserUtil.getInstance().isOPMCompleteAccessAdminUser() && !UserUtil.getInstance().isMSPCustomerAdmin()){
    		crit = crit.and(new Criteria(new Column("Alert","ALARMCODE"),"AlarmProfile_*", 3));
    	}
	    getGroupIdSQI.setCriteria(crit);
	    getGroupIdSQI.addJoin(join1);
	    DataObject addGroupIdDO = DataAccess.get(getGroupIdSQI);
	    Iterator itr = addGroupIdDO.getRows("Alert");
	    while(itr.hasNext()){
	    	Row r = (Row)itr.next();
	    	Properties prop = new Properties();
	    	String name=(String)r.get(("SOURCE"));
	        prop.put("name", name);
	        prop.put("displayName",(String)r.get("DISPLAYNAME"));
	    	prop.put("message",r.get("MMESSAGE"));
	    	prop.put("status",r.get("SEVERITY"));
			prop.put("severity",NmsUtil.GetString(SeverityInfo.getInstance().getName((Integer)r.get("SEVERITY"))));
			prop.put("severityString","/images/devices/status"+ (Integer)r.get("SEVERITY") +".gif");
			prop.put("modTime",ReportUtil.getInstance().formatDefaultTime((Long)r.get("MODTIME")));
			prop.put("entity",r.get("ID"));
			prop.put("alarmId",r.get("ID"));
			prop.put("groupType",groupType);
			String type=groupType;
			// Only "group" keeps its own type. Interface and device groups both label their alerts
			// "device".
			if(type.equalsIgnoreCase("group")){
				prop.put("type", "group");
			}
			else {
				prop.put("type", "device");
			}
			groupAlertMap.add(prop);
			
    	}
    	
    }catch(Exception e){
    	e.printStackTrace();
    }
    return groupAlertMap;
		
    }
    
    public ArrayList groupMemberList(long groupID,String tableName){
    	
    	ArrayList memberList=new ArrayList();
		
    	try{
    		
    		DataObject getGroupDO = getGroupDO(groupID,tableName);
    		if(getGroupDO!=null && !getGroupDO.isEmpty()){
    			Iterator groupRow = getGroupDO.getRows(tableName);
    			while(groupRow.hasNext()){
    	    		Row r1 = (Row)groupRow.next();
    	    		// Going through String.valueOf accepts any numeric MOID column type. The list
    	    		// always holds Long values.
    	    		String deviceId=(String.valueOf(r1.get("MOID")));
    	    		memberList.add(Long.parseLong(deviceId));
    	    			    		
    	    	 }
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return memberList;
    	
    	
    }
    
    
public ArrayList groupMemberMOIDvsMONameList(long groupID,String tableName){
    	
    	ArrayList memberList=new ArrayList();
		
    	try{
    		
    		DataObject getGroupDO = getGroupDO(groupID,tableName);
    		if(getGroupDO!=null && !getGroupDO.isEmpty()){
    			// This reads the ManagedObject rows of the same DataObject, not the member table
    			// rows. The moid is stored as read, and getInterfaceAlerts casts it to Long.
    			Iterator groupRow = getGroupDO.getRows("ManagedObject");
    			while(groupRow.hasNext()){
    	    		Row r1 = (Row)groupRow.next();
    	    		
    	    		Properties prop=new Properties();
    				prop.put("moid",r1.get("MOID"));
    				prop.put("moName",r1.get("NAME"));
    				prop.put("displayName", r1.get("DISPLAYNAME"));
    	    		memberList.add(prop);
    	    			    		
    	    	 }
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return memberList;
    	
    	
    }

public String getMoName(long moid){
	String moName = "";
	try{
		SelectQueryImpl sqi = new SelectQueryImpl(new Table("ManagedObject"));
		sqi.addSelectColumn(new Column("ManagedObject", "*"));
		Criteria crit = new Criteria(new Column("ManagedObject", "MOID"), Long.valueOf(moid), 0);
		sqi.setCriteria(crit);
		DataObject dobj = DataAccess.get(sqi);
		moName = (String) dobj.getFirstValue("ManagedObject", "NAME");
	}catch(Exception e){
		e.printStackTrace();
	}
	// Returns an empty string when the lookup throws.
	return moName;
}

}
