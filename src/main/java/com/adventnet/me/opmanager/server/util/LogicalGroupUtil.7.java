package com.adventnet.me.opmanager.server.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityHandler;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class LogicalGroupUtil {
	private TopoAPI topoAPI = null;
	public static String defaultAlertType = "STATUS";
	public static boolean disableGroupStatus = false;
	public boolean useImprovedCriteria = false;
	private String upMessage = NmsUtil.GetString("webclient.logicalgroup.currently.up");
	private String downMessage = NmsUtil.GetString("webclient.logicalgroup.currently.down");

	public int updateLogicalGroup(Properties groupProp, JSONObject json) {

		LogicalGroupObject logicalGroupObject = null;
		String displayName = null;
		Properties auditProps=new Properties();
		HashMap auditOperations = OpManagerServerUtil.auditOperations;
		int proceed = 0;
		try {
			String groupName = (String) groupProp.get("groupName");
			String groupType = (String) groupProp.get("groupType");
			// checkOut is paired with unlockTopo in the finally block, so the object is released
			// on every return path, including the early validation returns.
			logicalGroupObject = (LogicalGroupObject) topoAPI.checkOut(groupName, 5);
			Long groupID = logicalGroupObject.getMoID();
			displayName = logicalGroupObject.getDisplayName();
			if (useImprovedCriteria) {
				groupProp.setProperty("#groupDisplayName", displayName);
			}
			// Keeps the stored sync status when the caller sent none. updateGroupMO and the sync
			// check near the end both read this key.
			if (!groupProp.containsKey("syncStatus")) {
				groupProp.put("syncStatus", logicalGroupObject.getSyncStatus());
			}
			// THE CODE SNIPPET BELOW IS NEEDED TO CHECK THE COUNT OF GROUP ELEMENTS
			String groupElements = getElementListForGroups(groupProp);
			// The element-count limit is checked before anything is written. A non-zero code is
			// returned to the caller as is.
			if (groupElements != null) {
				String[] elementsArr = groupElements.split(",");
				int groupsCount = checkMaxElementGroupsCount();
				int countExceeded = validateMaxElementsinGroup(elementsArr.length, groupsCount);
				if (countExceeded != 0) {
					return countExceeded;
				}
			}
			HashMap auditNonMODetailsMap = new HashMap();
			// A validation failure returns its code before any write. The audit entry is still
			// written by the finally block.
			int validElements = validateGroupElementsMickey(groupElements, auditNonMODetailsMap, groupType);
			if (validElements != 0) {
				if(!auditNonMODetailsMap.isEmpty()){
					auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.add.failure"), displayName.trim())+auditNonMODetailsMap);	
				}
				auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.add.failure")+"");
				return validElements;
			}
			groupProp.put("isEnabled", logicalGroupObject.getIsEnabled());
			groupProp.put("displayName", displayName);
			groupProp.put("groupID", groupID);
			if (groupType.equalsIgnoreCase("group")) {
				// Only groups of groups can form a cycle, so the loop check is limited to that
				// type and runs before membership changes.
				int isLoopExist = checkallSubGroupsLoop(groupElements, groupID);
				if (isLoopExist != 0) {
					return isLoopExist;
				}
			}
			// Runs before updateGroupMO, which sets the object's status and state from the
			// "status" and "state" keys of groupProp.
			getStatusAndStateForGroups(groupProp, groupElements);
			Set<Long> memberMoids = getMOIDvsMONames(groupElements);
			Set<Long> memberMoidsForStatus = new HashSet<Long>();
			String selectedMembers = (String) groupProp.get("selectedMembers");
			// With no explicit selection, every member gets status notifications.
			if(selectedMembers== null){
				selectedMembers =  groupElements;
				memberMoidsForStatus = memberMoids;
			}else{
				memberMoidsForStatus = getMOIDvsMONames(selectedMembers);
			}
			String tableName = getTableNamefromType(groupType);
			// Must be read before updateMembersToGroup clears the mapping table. Otherwise the
			// removal list would always be empty.
			Set<Long> existingGroupElements = getExistingElementListForGroups(groupID, tableName);
			Set<Long> membersRemovalList = new HashSet<>();

			// Removal list is existing minus new: existing {1,2,3} and new {2,3,4} give {1}.
			for (Long moid : existingGroupElements) {
				if (!memberMoids.contains(moid)) {
					membersRemovalList.add(moid);
				}
			}
			// Also puts "oldStatus" and "oldState" into groupProp, which the alert logic below
			// compares against.
			logicalGroupObject = updateGroupMO(logicalGroupObject, groupProp);
			// Replaces the whole membership, not just the difference.
			updateMembersToGroup(groupID, memberMoids, memberMoidsForStatus, tableName);
			int selectionType = (Integer) groupProp.get("selectionType");
			// Only selectionType 2 rewrites the rule set. logicForm is 1 for "and" and 2 for
			// anything else, including null.
			if (selectionType == 2) {
				String logicalForm = (String) groupProp.get("logicalForm");
				int logicForm = 2;
				if ("and".equalsIgnoreCase(logicalForm)) {
					logicForm = 1;
				}
				Properties ruleSet = (Properties) groupProp.get("ruleSet");
				Properties rules = (Properties) ruleSet.get("rules");
				List ruleList = (List) rules.get("PROPERTIES");
				// Rows for this name are deleted first, so afterwards the rule set holds only
				// ruleList.
				DataAccess.delete(new Criteria(new Column("RULESET", "NAME"), groupName, 0));
				addRuleSet(groupName, groupType, ruleList, logicForm);
			}

			String customerID = (String) groupProp.get("customerID");
			String probeID = (String) groupProp.get("probeID");
			// Only on MSP central with a non-blank probe. A non-numeric id throws here, and the
			// update is then audited as failed.
			if (NmsUtil.isMSPCentral) {
				if (customerID != null && customerID != null && probeID != null && !"".equals(probeID.trim())) {
					CustomerHandler.getInstance().updateSelectedCustomer(groupName, Long.parseLong(customerID),
							Long.parseLong(probeID), "true", groupID.longValue());
				}
			}
			if (groupType.equalsIgnoreCase("group")) {
				getAllChildGroupsList(groupProp, groupID.longValue());
			}

			// Property for member list against which status notification(down/up)has to
			// be sent.
			ArrayList memberMoNamesForStatusList = new ArrayList<>();
			// From here on, "selectedMembers" in groupProp is a list, not a comma-separated
			// string.
			String[] selectedMembersArr = selectedMembers.split(",");
			for (String member : selectedMembersArr) {
				memberMoNamesForStatusList.add(member);
			}
			groupProp.put("selectedMembers", memberMoNamesForStatusList);

			ArrayList groupMembersMOIDList = new ArrayList();
			groupMembersMOIDList.addAll(memberMoids);
			String[] groupElementsArr = groupElements.split(",");

			ArrayList memberMoNamesList = new ArrayList();
			for (String member : groupElementsArr) {
				memberMoNamesList.add(member);
			}

			List groupMembersRemovalList = new ArrayList();
			groupMembersRemovalList.addAll(membersRemovalList);

			// The key named by groupType holds member MOIDs, and groupType + "_Names" holds member
			// names.
			groupProp.put(groupType, groupMembersMOIDList);
			groupProp.put(groupType + "_Names", memberMoNamesList);

			// True whenever the new member set is non-empty, not only when members were actually
			// added.
			boolean newEntriesAdded = groupMembersMOIDList != null && !groupMembersMOIDList.isEmpty();
			boolean entriesRemoved = groupMembersRemovalList != null && !groupMembersRemovalList.isEmpty();
			if(newEntriesAdded || entriesRemoved){
				OpmanagerReportCache reportCache = OpmanagerReportCache.getInstance();
				reportCache.handleGroupModification(groupID);
			}
			

			// Updating the Group MO name vs MOID and member names cache
			OpmanagerLogicalGroupCache.getInstance().updateGroupInMOvsGroupIDCache(memberMoNamesList, memberMoNamesForStatusList, groupProp,
					logicalGroupObject);
			// The group's cached entry is dropped here and rebuilt from groupProp further down.
			OpmanagerLogicalGroupCache.getInstance().deletegroupIDFromCache(groupID);
			OpManagerLogger.printLog(4, groupName + "[LogicalGroupUtil] Group Properties while updating--> " + groupProp);
			OpManagerLogger.printLog(4,
					groupName + "[LogicalGroupUtil] Group status Notification list while updating--> " + memberMoNamesForStatusList);
			OpManagerLogger.printLog(4,
					groupName + "[LogicalGroupUtil] Group Member list while updating--> " + groupMembersMOIDList);

			OpmanagerLogicalGroupCache.getInstance().addGroupPropsCache(groupID, groupProp);
			OpmanagerLogicalGroupCache.getInstance().updateChildGroupsInParentGroup(groupMembersMOIDList, groupMembersRemovalList, groupID, groupName,1);

			if (!disableGroupStatus) {
				// "oldStatus" is only present if updateGroupMO reached topoAPI.updateObject.
				// Otherwise the unboxing throws into the catch.
				int oldStatus = (Integer) groupProp.get("oldStatus");
				if (oldStatus != logicalGroupObject.getStatus()) {
					String message = MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.severity.change"),
							NmsUtil.GetString(SeverityInfo.getInstance().getName(oldStatus)),
							NmsUtil.GetString(SeverityInfo.getInstance().getName(logicalGroupObject.getStatus())));
					if(defaultAlertType.equalsIgnoreCase("STATUS")){
						LogicalGroupUtil.getInstance().generateAlert(groupID, groupName, logicalGroupObject.getStatus(),
							groupName+"_STATUS", "SEVERITY_CHANGE", message);
					}
				}

				int oldState = (Integer) groupProp.get("oldState");
				// State 2 is the down state here. Down periods start and end on every transition,
				// but alerts are raised only when defaultAlertType is STATE.
				if (logicalGroupObject.getState() == 2 && oldState != 2) {
					AvailabilityHandler.getInstance().startDownState(groupID, System.currentTimeMillis());
					if (defaultAlertType.equalsIgnoreCase("STATE")) {
						generateAlert(groupID, groupName, logicalGroupObject.getStatus(),
								groupName + "_STATE", "GROUP_MEMBER_DOWN", downMessage);
					}
				} else if (logicalGroupObject.getState() != 2 && oldState == 2) {
					AvailabilityHandler.getInstance().endDownState(groupID, System.currentTimeMillis());
					if (defaultAlertType.equalsIgnoreCase("STATE")) {
						generateAlert(groupID, groupName, logicalGroupObject.getStatus(),
								groupName + "_STATE", "GROUP_MEMBER_UP", upMessage);
					}
				}
			}
			
				// Removed interfaces are dropped from widgets. Other group types instead
				// re-associate maintenance elements on any membership change.
				if("interface".equals(groupType) && entriesRemoved){
					GroupUserUtil.getInstance().removeWidgetIntfs(groupMembersRemovalList);
				}
				
				if (!"interface".equals(groupType) && (newEntriesAdded || entriesRemoved)){
					Properties dtgrpProps = new Properties();
					dtgrpProps.setProperty("filterType", "GROUP");
					dtgrpProps.setProperty("isGroupUpdate", "true");
					dtgrpProps.setProperty("selectedLogicalGroups", groupName);
					dtgrpProps.setProperty("logicalGroupID", String.valueOf(groupID));
					dtgrpProps.setProperty("groupType", groupType);
					dtgrpProps.put("removedElements", groupMembersRemovalList);
					dtgrpProps.setProperty("isEditGroup", "true");
					APIUtil.getInstance().associateMaintenanceElements(dtgrpProps);
			}

			// Refreshes the shared rule-set list after a possible rule change.
			DiscoveryUtil.ruleSets = LogicalGroupUtil.getInstance().getRuleSets();

			if(groupType.equals("group")){
				if(NmsUtil.isOPMCentral_OR_OPMPlusCentral){
					// Only group-type groups on a central server with a non-zero sync status push
					// to their subgroups.
					int syncStatus = (Integer) groupProp.get("syncStatus"); 
					if(syncStatus != 0) {
						LogicalGroupSyncUtil.getInstance().initiateSyncToSubGroups(groupName, 1);
					}
				}
			}
			auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.update.success")+"");
			auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.update.success"), displayName.trim()));
		} catch (Exception e) {
			auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.update.failure")+"");
			auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.update.failure"), displayName.trim()));
			e.printStackTrace();
			return proceed;
		} finally {
			// Always runs, so the lock is released and an audit entry is written even after early
			// returns.
			unlockTopo(logicalGroupObject);
			auditLogicalGroup(auditProps, displayName);
		}
		return proceed;
	}

	/**
	 * Clears both the alert mapping and the member rows before re-adding them. Errors are only
	 * printed.
	 */
	public void updateMembersToGroup(Long groupID, Set<Long> memberMoids, Set<Long> memberMoidsForStatus, String tableName) {
		try {
			DataAccess.delete(new Criteria(new Column("LOGICALGROUPMEMBERTOALERT", "GROUPID"), groupID, 0));
			DataAccess.delete(new Criteria(new Column(tableName, "GROUPID"), groupID, 0));
			addMembersToGroup(groupID, memberMoids, memberMoidsForStatus, tableName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty set when the group has no rows or the query fails.
	 */
	public Set<Long> getExistingElementListForGroups(Long groupID, String tableName) {
		Set<Long> moidList = new HashSet<>();
		try {
			SelectQueryImpl getElementsSQI = new SelectQueryImpl(new Table(tableName));
			getElementsSQI.addSelectColumn(new Column(tableName, "*"));
			Criteria crit = new Criteria(new Column(tableName, "GROUPID"), groupID, 0);
			getElementsSQI.setCriteria(crit);
			DataObject dObj = DataAccess.get(getElementsSQI);
			if (!dObj.isEmpty()) {
				Iterator itr = dObj.getRows(tableName);
				while (itr.hasNext()) {
					Row r = (Row) itr.next();
					Long moid = (Long) r.get("MOID");
					moidList.add(moid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moidList;
	}

	/**
	 * Always re-enables the group, and sets sync status to 0 if absent. The previous status and
	 * state are saved into groupProp for the caller.
	 */
	public LogicalGroupObject updateGroupMO(LogicalGroupObject logicalGroupObject, Properties groupProp) {
		try {
			String groupName = (String) groupProp.get("groupName");
			int oldStatus = logicalGroupObject.getStatus();
			int oldState = logicalGroupObject.getState();
			logicalGroupObject.setStatus((Integer) groupProp.get("status"));
			logicalGroupObject.setState((Integer) groupProp.get("state"));
			logicalGroupObject.setIsEnabled(true);
			logicalGroupObject.setDescription((String) groupProp.get("description"));
			int syncStatus = groupProp.containsKey("syncStatus") ? (Integer) groupProp.get("syncStatus") : 0; 
			logicalGroupObject.setSyncStatus(syncStatus);
			topoAPI.updateObject(logicalGroupObject);
			groupProp.put("oldState", oldState);
			groupProp.put("oldStatus", oldStatus);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return logicalGroupObject;
	}

	/**
	 * Mutates every argument. Existing {1,2} with members {2,3} leaves removal {1} and members
	 * {3}, and both are taken out of the status set.
	 */
	public void fetchElementListsforUpdate(Set<Long> existingGroupElements, Set<Long> memberMoids, Set<Long> memberMoidsForStatus,
			Set<Long> membersRemovalList) {
		try {
			Iterator i = existingGroupElements.iterator();
			while (i.hasNext()) {
				Long moid = (Long) i.next();
				if (!memberMoids.contains(moid)) {
					membersRemovalList.add(moid);
					if(memberMoidsForStatus.contains(moid)){
						memberMoidsForStatus.remove(moid);
					}
				} else {
					if (memberMoids.contains(moid)) {
						memberMoids.remove(moid);
						if(memberMoidsForStatus.contains(moid)){
							memberMoidsForStatus.remove(moid);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The object may be null if checkOut failed before it was assigned.
	 */
	protected void unlockTopo(ManagedObject mObj) {
		try {
			if (mObj != null)
				topoAPI.unlock(mObj);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * The empty WritableDataObject is always replaced by the result of getGroupDO.
	 */
	public DataObject getGroupMembersFromMappingTables(String groupType,long groupID){
		DataObject dObj=new WritableDataObject();
		dObj = getGroupDO(groupID, getTableNamefromType(groupType));
		return dObj;
	}

	/**
	 * Without "snapType", the dashboard data and summary are returned; with it, only the snapshot.
	 * An error leaves the map partly filled or empty.
	 */
	public Map getGroupSnapShotProps(String groupName,String period,HttpServletRequest request, HttpServletResponse response,String category){
		HashMap summaryList=new HashMap();
		try {
			if(request.getParameter("snapType")==null){
				summaryList.put("DashBoardDetails",APIUtil.getInstance().getAvailabilityDashboardData(period,groupName,request, response,null));
				summaryList.put("GroupDetails",getGroupPropsForSummary(groupName));
			}else{
				summaryList.put("GroupDetails",getGroupPropsForSnapshot(groupName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return summaryList;
	}
	
	/**
	 * groupName is bound twice: once to match alerts whose source is the group itself, and once to
	 * select the group by name. Alerts are grouped by ID so each counts once. Returns 0 when there
	 * is no row or an error occurs.
	 */
	public int getGroupAlertCount(String groupName, String groupType)
	{
		int alertCount = 0;
		String tableName= getTableNamefromType(groupType);
		String query = "select count(*) from (select count(Alert.ID) as Names from Alert inner join ManagedObject on  ManagedObject.NAME=Alert.SOURCE or Alert.SOURCE =? inner join "+tableName+" on "+tableName+".MOID=ManagedObject.MOID inner join LOGICALGROUP on LOGICALGROUP.GROUPID="+tableName+".GROUPID where LOGICALGROUP.NAME=?  and Alert.SEVERITY <5  group by Alert.ID) as count";
		int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
		PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
		ResultSet rs = null;
		try {
			PreparedStatement preparedStmt = ps.getPreparedStatement();
			preparedStmt.setString(1, groupName);
			preparedStmt.setString(2, groupName);
			rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
			if (rs != null) {
				if (rs.next()) {
					alertCount = rs.getInt(1);
				} else if (rs.next()) {
					alertCount = rs.getInt(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try
			{
				if(rs != null)
				 {
					 rs.close();
				 }
				 // Hands the statement back to the pool whether or not the query succeeded.
				 NmsUtil.relapi.returnPreparedStatement(ps);
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		return alertCount;
	}

	/**
	 * Members with STATUS below 5 are counted once per name. Returns 0 when there is no row or an
	 * error occurs.
	 */
	public int getGroupMemberStatusCount(String groupName, String groupType)
	{
		int otherStatusCount = 0;
		String tableName= getTableNamefromType(groupType);
		String query ="select count(*) from (select ManagedObject.NAME as Names from  ManagedObject inner join "+tableName+" on "+tableName+".MOID=ManagedObject.MOID inner join LOGICALGROUP on LOGICALGROUP.GROUPID="+tableName+".GROUPID where LOGICALGROUP.NAME=?  and ManagedObject.STATUS <5  group by ManagedObject.NAME) as count";
		int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
		PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
		ResultSet rs = null;
		try {
			PreparedStatement preparedStmt = ps.getPreparedStatement();
			preparedStmt.setString(1, groupName);
			rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
			if (rs != null) {
				if (rs.next()) {
					otherStatusCount = rs.getInt(1);
				} else if (rs.next()) {
					otherStatusCount = rs.getInt(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try
			{
				if(rs != null)
				 {
					 rs.close();
				 }
				 NmsUtil.relapi.returnPreparedStatement(ps);
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		return otherStatusCount;
	}

}
