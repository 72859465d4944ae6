package com.adventnet.me.opmanager.server.util;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class LogicalGroupUtil {

    /**
     * -1 means the limit is unset, and the checks that test for -1 are then skipped.
     */
    private static Long groupElementCount = -1L;
    private static Long maxElementCountInGrp = -1L;
    private static Long totalMaxElementGroups = -1L;
    public static boolean allowHigherGroups = false;
    public static String defaultAlertType = "STATUS";
    public static boolean disableGroupStatus = false;
    private static List groupStatusList = Collections.synchronizedList(new ArrayList());

    public String getInterfaceLogicalGroupChildGroups(String strGroupName) {
        long groupId = getInstance().getGroupId(strGroupName);
        return getInterfaceLogicalGroupChildGroups(groupId);
        
    }

    // Comma separated ids of the interface child groups, or the group id itself when it has none
    public String getInterfaceLogicalGroupChildGroups(long groupID) {
        String groupids = "";
        Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(Long.valueOf(groupID));
        if (prop != null) {
            List interfaceGroupsList = (List) prop.get("interfaceChildGroupList");
            if (interfaceGroupsList != null && !interfaceGroupsList.isEmpty()) {
                for (int i = 0; i < interfaceGroupsList.size(); i++) {
                    groupids = groupids + "," + interfaceGroupsList.get(i);
                }
                // This drops the leading comma. For example, [12, 15] builds ",12,15" and returns
                // "12,15".
                groupids = groupids.substring(1);
            } else {
                groupids = groupids + groupID;
            }
        } else {
            groupids = groupids + groupID;
        }
        return groupids;
    }

    public Set<Long> getAllInterfaceLogicalGroupChildGroups(List<Long> groupIds) {
        Set<Long> allChildGroupIds = new HashSet();
        for (Long groupId : groupIds) {
            allChildGroupIds.add(groupId);
            Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupId);
            if (prop != null) {
                List interfaceGroupsList = (List) prop.get("interfaceChildGroupList");
                if (interfaceGroupsList != null && !interfaceGroupsList.isEmpty()) {
                    allChildGroupIds.addAll(interfaceGroupsList);
                } else {
                    // A group with no interface children is taken back out of the result. Its
                    // subgroups are still walked below.
                    allChildGroupIds.remove(groupId);
                }
                List<Long> subGroupsList = (List) prop.get("subGroupsList");
                if (subGroupsList != null && !subGroupsList.isEmpty()) {
                    // This recurses into subgroups. The set absorbs ids reached through more than
                    // one path.
                    allChildGroupIds.addAll(getAllInterfaceLogicalGroupChildGroups(subGroupsList));
                }
            }
        }
        return allChildGroupIds;
    }

    public Properties getParentNodeAndTypeForIntfDisc(String name) {
        Properties intfMap = new Properties();
        ResultSet rs = null;
        PreparedStatementWrapper ps = null;
        try {
            String query = "select INTERFACEDEFINITIONTEMPLATE.NAME,SNMPINTERFACE.NAME,PARENTNODE,man.DISPLAYNAME from SNMPINTERFACE inner join INTERFACEDEFINITIONTEMPLATE on PHYSMEDIA=TYPEID  inner join IPADDRESS ON SNMPINTERFACE.NAME=IPADDRESS.NAME inner join ManagedObject as man on man.NAME=IPADDRESS.PARENTNODE where SNMPINTERFACE.NAME=?";
            int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
            ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);

            PreparedStatement preparedStmt = ps.getPreparedStatement();
            preparedStmt.setString(1, name);
            rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
            if (rs != null) {
                // If several rows match, the values from the last row are kept.
                while (rs.next()) {
                    intfMap.setProperty("PARENTNODE", rs.getString(3));
                    intfMap.setProperty("TYPE", rs.getString(1));
                    intfMap.setProperty("DISPLAYNAME", rs.getString(4));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        // The Properties are empty when nothing matched or the query failed.
        return intfMap;
    }
    
    public Map getMinStatusOfGroup(List groupNames,boolean isManage) {
        Map statusVsGroupNameMap = new HashMap();
        ResultSet rs = null;
        PreparedStatementWrapper ps = null;
        try {
            if (groupNames != null && !groupNames.isEmpty()) {

                StringBuilder query = new StringBuilder();
                // One "?" is appended per list element, so the placeholder count always matches
                // the ids bound below.
                query.append("select").append(" ").append("min(status) as STATUS").append(",").append("LG.GROUPID").append(" ").append("from ManagedObject MO INNER JOIN LOGICALGROUPMEMBERTOALERT LG on LG.MEMBERID=MO.MOID where").
                        append(" ").append("LG.GROUPID in").append("(");
                String groupids = "";
                Iterator itr = groupNames.iterator();
                while (itr.hasNext()) {
                    itr.next();
                    groupids = groupids +""+  "," + "?";
                }
                if (!groupids.equals("")) {
                    groupids = groupids.substring(1);
                }
                query.append(groupids).append(" ").append(")").append("group by LG.GROUPID");
                int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query.toString());
                ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);

                PreparedStatement preparedStmt = ps.getPreparedStatement();
                int index = 1;
                itr = groupNames.iterator();
                while (itr.hasNext()) {
                    // The list holds Long group ids. Any other element type throws here, and the
                    // caught exception leaves the map empty.
                    Long tempName = (Long) itr.next();
                    preparedStmt.setLong(index++, tempName);
                }
                rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
                while (rs.next()) {
                    // Groups with no member rows get no entry. Callers have to supply their own
                    // default.
                    statusVsGroupNameMap.put(rs.getLong("GROUPID"), rs.getInt("STATUS"));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        return statusVsGroupNameMap;
    }
    public Map getMinStatusAfterMoDeletion(List groupNames,String moName) {
        Map statusVsGroupNameMap = new HashMap();
        ResultSet rs = null;
        PreparedStatementWrapper ps = null;
        try {
            if (groupNames != null && !groupNames.isEmpty()) {

                StringBuilder query = new StringBuilder();
                query.append("select").append(" ").append("min(status)").append(",").append("LG.GROUPID").append(" ").append("from ManagedObject MO INNER JOIN LOGICALGROUPMEMBERTOALERT LG on LG.MEMBERID=MO.MOID where").
                        append(" ").append("LG.GROUPID in").append("(");
                String groupids = "";
                Iterator itr = groupNames.iterator();
                while (itr.hasNext()) {
                    itr.next();
                    groupids = groupids +""+  "," + "?";
                }
                if (!groupids.equals("")) {
                    groupids = groupids.substring(1);
                }
                query.append(groupids).append(" ").append(")").append(" ").append("and").append(" ").
                        append("NAME!=").append(" ").append("?").append(" ").append("group by LG.GROUPID");
                int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query.toString());
                ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);

                PreparedStatement preparedStmt = ps.getPreparedStatement();
                int index = 1;
                itr = groupNames.iterator();
                while (itr.hasNext()) {
                    Long tempName = (Long) itr.next();

                    preparedStmt.setLong(index++, tempName);
                }
                 // The MO name placeholder follows all the group id placeholders, so index
                 // continues from the last id.
                 preparedStmt.setString(index++, moName);

                rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
                while (rs.next()) {
                    // Values are read by position: column 1 is the minimum status and column 2 is
                    // GROUPID.
                    statusVsGroupNameMap.put(rs.getLong(2), rs.getInt(1));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        return statusVsGroupNameMap;
    }
    
    public Map getMinStateAfterMoDeletion(List groupNames,String moName) {
        Map statusVsGroupNameMap = new HashMap();
        ResultSet rs = null;
        PreparedStatementWrapper ps = null;
        try {
            if (groupNames != null && !groupNames.isEmpty()) {

                StringBuilder query = new StringBuilder();
                query.append("select").append(" ").append("STATE").append(",").append("LG.GROUPID").append(" ").append("from ManagedObject MO INNER JOIN LOGICALGROUPMEMBERTOALERT LG on LG.MEMBERID=MO.MOID where").
                        append(" ").append("LG.GROUPID in").append("(");
                String groupids = "";
                Iterator itr = groupNames.iterator();
                while (itr.hasNext()) {
                    itr.next();
                    groupids = groupids +""+  "," + "?";
                }
                if (!groupids.equals("")) {
                    groupids = groupids.substring(1);
                }
                query.append(groupids).append(" ").append(")").append(" ").append("and").append(" ").
                        append("NAME!=").append(" ").append("?").append(" ").append("and STATE=2").append(" ").append("group by LG.GROUPID,STATE");
                int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query.toString());
                ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);

                PreparedStatement preparedStmt = ps.getPreparedStatement();
                int index = 1;
                itr = groupNames.iterator();
                while (itr.hasNext()) {
                    Long tempName = (Long) itr.next();

                    preparedStmt.setLong(index++, tempName);
                }
                 preparedStmt.setString(index++, moName);

                rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
                while (rs.next()) {
                    statusVsGroupNameMap.put(rs.getLong(2), rs.getInt(1));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        return statusVsGroupNameMap;
    }
    
    public void updateGroupStateStatusAfterMODeletion(String moName){
        updateGroupStateStatusAfterMODeletion(moName, null);
    }

    public void updateGroupStateStatusAfterMODeletion(String moName, String category) {
        try {
            // When group status is disabled, nothing is recomputed.
            if(disableGroupStatus)
            {
                return;
            }
            ArrayList statusMoListForGroup = new ArrayList();
            // The cache is keyed by MO name here, and "statusList" holds the ids of the groups
            // whose status depends on this MO.
            Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(moName);
            if (prop != null) {
                statusMoListForGroup = (ArrayList) prop.get("statusList");
            }
            // If the cache has no entry, the list stays empty and the loop does nothing.
            if (statusMoListForGroup != null) {
                Map statusVsGroupIdMap = getMinStatusAfterMoDeletion(statusMoListForGroup, moName);
                Map groupVsStateMap = null;
                if(defaultAlertType.equalsIgnoreCase("STATE"))
                {
                    groupVsStateMap = getMinStateAfterMoDeletion(statusMoListForGroup, moName);
                }
                for (int i = 0; i < statusMoListForGroup.size(); i++) {
                    // These defaults apply when no other member of the group remains after
                    // excluding moName.
                    int minStatus = 5;
                    int minState = 1;
                    Long groupID = (Long) statusMoListForGroup.get(i);
                    if (statusVsGroupIdMap.containsKey(groupID)) {
                        minStatus = (Integer) statusVsGroupIdMap.get(groupID);
                    }
                    // This guard keeps one group from being updated twice at once. The return
                    // leaves the whole method, so groups later in the list are not updated in this
                    // call.
                    if(groupStatusList.contains(groupID))
                    {
                        OpManagerLogger.printLog(3,"The same Group is getting updated "+groupID );
                        return;
                    }
                    groupStatusList.add(groupID);
                    if(defaultAlertType.equalsIgnoreCase("STATE"))
                    {
                        if (groupVsStateMap != null && groupVsStateMap.containsKey(groupID)) {
                            minState = (Integer) groupVsStateMap.get(groupID);
                        }
                    }
                    // Any remaining minimum status other than 5 forces state 2. For example,
                    // minStatus 1 gives state 2 even when the state query found nothing. Only an
                    // all-5 group keeps the state from the query, or 1.
                    minState = minStatus != 5 ? 2 : minState;
                    getInstance().updateGroupStateStatus(groupID, minStatus, minState);
                    // groupID is a Long, so this calls remove(Object) and drops the id, not an
                    // entry by index.
                    groupStatusList.remove(groupID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    public boolean isInterfaceGroup(String groupName){
        boolean status = false;
        // The name may be a comma-separated list. The result is true if any listed name is an
        // interface group.
        String[] groupNameArr = groupName.split(",");
        String param = "";
        for(int i = 0; i < groupNameArr.length; i++){
            param += "?,";
        }
        
        String query = "select count(*) as COUNT from LOGICALGROUP where GROUPTYPE = 'interface' and NAME IN ( ";
        // The trailing comma of the placeholder list is cut off. For example, two names give
        // "?,?".
        query = query + param.substring(0, param.length() - 1) + ")";
        
        int index = 1;
        
        int prepareStmtForIsInterfaceID = NmsUtil.relapi.getPreparedStatementID(query);
        PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForIsInterfaceID);
        ResultSet rs = null;
        try {
            PreparedStatement preparedStmt = ps.getPreparedStatement();
            for(String gName : groupNameArr){
                preparedStmt.setString(index++, gName);
            }
            rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
            if (rs.next()) {
                if(rs.getInt("COUNT") != 0){
                    status = true;
                }else{
                    status = false;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        return status;
    }
    
    // Starts the group element count code.
    
    public int checkMaxElementGroupsCount(){

		// This counts the groups whose joined device, interface and subgroup rows number more than
		// groupElementCount.
		int groupsCount = 0; PreparedStatement ps = null; ResultSet rs = null;
		try {
	        String query = "Select COUNT(*) as MaxGroups from (Select COUNT(LG.GROUPID) as Groupcount from LOGICALGROUP LG left join LOGICALGROUPTODEVICE LGD on LG.GROUPID=LGD.GROUPID left " +
	            		   "join LOGICALGROUPTOINTERFACE LGI on LG.GROUPID=LGI.GROUPID LEFT join LOGICALGROUPTOSUBGROUP LGS on LG.GROUPID=LGS.GROUPID GROUP " +
	            		   "BY LG.GROUPID having COUNT(LG.GROUPID) > ? ) as MAXELEMENTGROUPS";
	
			NmsUtil.relapi.getConnectionPool();
	        ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
	        ps.setLong(1, groupElementCount);
	        rs = APIDBUtil.getInstance().getResultSet(ps);
	        while(rs.next())
	        {
	        	groupsCount = rs.getInt("MaxGroups");
	        }		
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return groupsCount;
    }

    /**
     * Returns 7507 when the group has too many elements, 7509 when too many oversized groups
     * already exist, and 0 otherwise. For example, with allowHigherGroups true, groupElementCount
     * 100, totalMaxElementGroups 5, groupsCount 5 and elementsCount 150, the result is 7509.
     */
    public int validateMaxElementsinGroup(int elementsCount, int groupsCount)
    {
        int errMsg = 0;
        // A limit of -1 means the check is not set and is skipped.
        if (allowHigherGroups && maxElementCountInGrp != -1 && elementsCount > maxElementCountInGrp){
            return 7507;
        }
        if (allowHigherGroups && groupsCount != 0 && elementsCount > groupElementCount && groupsCount >= totalMaxElementGroups){
            return 7509;
        }
        if(!allowHigherGroups && groupElementCount != -1 && elementsCount > groupElementCount){
            return 7507;
        }
        return errMsg;
    }

    public int addToGroup(String groupName,String groupType,ArrayList newMOIDList, String associatedTableName){
    
    	int errMsg = 0;
    	// The count is read once, and all three validations below compare against this same value.
    	int groupsCount = checkMaxElementGroupsCount();
    	try {
			// The incoming list is checked on its own before the existing members are loaded.
			errMsg = validateMaxElementsinGroup(newMOIDList.size(), groupsCount );
			if(errMsg != 0)
			{
				return errMsg;
			}
			Long groupID =getGroupId(groupName);
			DataObject dObj = new WritableDataObject();
			// The WritableDataObject built above is replaced here. A null result returns 0 without
			// adding anything.
			dObj =getGroupMembersFromMappingTables(groupType,groupID);
			if(dObj==null){
    			return errMsg;
			}
			ArrayList oldMOIDList = new ArrayList();
	        Iterator groupRow = dObj.getRows(associatedTableName);
			while(groupRow.hasNext()) {
	            Row r1 = (Row) groupRow.next();
	            oldMOIDList.add((Long) (r1.get("MOID")));
	        }
			// The existing membership is checked again so that an already oversized group is
			// rejected.
			errMsg = validateMaxElementsinGroup(oldMOIDList.size(), groupsCount );
			if(errMsg != 0)
			{
				return errMsg;
			}
			// Remove the duplicate values.
			newMOIDList.removeAll(oldMOIDList);
			// After the duplicates are removed this is the size of the union. For example, new
			// [1,2,3] and old [2,3,4] leave new as [1], so count is 4. The caller's list is
			// changed in place.
			int count = newMOIDList.size() + oldMOIDList.size();
			errMsg = validateMaxElementsinGroup(count, groupsCount );
			if(errMsg == 0)
			{
				// The rows are added to dObj first, and DataAccess.update then persists them in
				// one call.
				addSelectedMembersToGroup(groupName,groupType,newMOIDList,associatedTableName,dObj,groupID);
				DataAccess.update(dObj);
				// Maintenance association runs only when new members were actually added and the
				// group is not an interface group.
				if(!newMOIDList.isEmpty() && !"interface".equals(groupType)){
	            	Properties dtgrpProps = new Properties();
	            	dtgrpProps.setProperty("filterType","GROUP");
	            	dtgrpProps.setProperty("isGroupUpdate", "true");
	            	dtgrpProps.setProperty("selectedLogicalGroups", groupName);
	            	dtgrpProps.setProperty("logicalGroupID", String.valueOf(groupID));
	            	dtgrpProps.setProperty("groupType", groupType);
	            	dtgrpProps.put("removedElements", new ArrayList());
	            	dtgrpProps.setProperty("isAddToGroup", "true");
                        APIUtil.getInstance().associateMaintenanceElements(dtgrpProps);
                    }
                if (NmsUtil.isOPMCentral_OR_OPMPlusCentral) {

                    int syncStatus = LogicalGroupSyncUtil.getInstance().getGroupSyncStatus(groupName);
                    // Only groups with a non-zero sync status are pushed from the central server.
                    if (syncStatus != 0) {
                        Map<String, Properties> grpProps = LogicalGroupSyncUtil.getInstance().getGroupPropsForOPMEESync(groupName);
                        com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
                        sendDo.setObjectData(grpProps.get(groupName));
                        ITOMEEDataTransfer.getInstance().sendData("update", sendDo, 555, null, 1);
                        OpManagerLogger.printLog(1, "addToGroup - sent group update request to Probes. Group Name : " + groupName);
                    }
                }
            }
            return errMsg;
		}	catch (Exception e) {
			e.printStackTrace();
			// Any exception returns 7505, including one raised during the central sync after
			// DataAccess.update has already saved the rows.
			return 7505;
		}
    }
    // Ends the code for Group Element count Validation .
    
}
