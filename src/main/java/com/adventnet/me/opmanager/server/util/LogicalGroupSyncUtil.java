/*
 * Moves logical group definitions between a central server and its probes and records which groups
 * have already been sent. On the central side, group properties are assembled from
 * LogicalGroupUtil and the group cache, trimmed, and tagged with the central name and id. They are
 * then either returned as one startup payload by getDataForProbe or pushed through
 * ITOMEEDataTransfer, after which the new sync status is written to the LogicalGroup table and the
 * cache. On a probe, syncLogicalGroupsFromCentral narrows member lists to local managed objects,
 * creates each group and stores a central-to-probe pair in CentralToProbeGroupMapping. Status 0
 * marks a group as not yet synced, and subgroup trees are walked through LOGICALGROUPTOSUBGROUP
 * rows so that descendants are collected ahead of the group that contains them.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Keeps no per-instance state; one shared instance comes from getInstance, and every method works
 * through the database, the group cache or LogicalGroupUtil.
 */
public class LogicalGroupSyncUtil {
	
	/**
	 * Created by the first getInstance call and reused by every later call.
	 */
	private static LogicalGroupSyncUtil syncUtil=null;
	/**
	 * Each row pairs a central group id and name with the probe group id and name created from it;
	 * addSyncedGroupMapping writes these rows and the two lookups at the end read them.
	 */
	public static final String SYNCED_GROUP_MAPPING_TABLE = "CentralToProbeGroupMapping";
	
	private LogicalGroupSyncUtil() {
		
	}

	public static LogicalGroupSyncUtil getInstance() {
		if(syncUtil==null) {
			syncUtil = new LogicalGroupSyncUtil(); 
		}
		return syncUtil;
	}

/*
 * This method is to get the group's Sync_Enabled status(add/Edit/Delete) by passing the group name
 */
	public int getGroupSyncStatus(String groupName) {
		// The name is resolved to an id through LogicalGroupUtil, and the status itself comes from
		// the cache through the long overload.
		long groupId = LogicalGroupUtil.getInstance().getGroupId(groupName);
		return getGroupSyncStatus(groupId);
	}
/*
 * This method is to get the group's Sync_Enabled status(add/Edit/Delete) by passing the group id
 */
	public int getGroupSyncStatus(long groupId) {
		Properties centralGroupProps = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupId);
		// A group with no cache entry reads as status 0, the same value that marks a group as
		// never synced.
		if (centralGroupProps != null) {
			return (Integer) centralGroupProps.get("syncStatus");
		}
		return 0;
	}
/*
 * This method is to get all sync enabled groups (group id vs group name) from disk.
 * When isLeafGroups is set, only device and interface groups are returned.
 */
	private Map<String,String> getSyncEnabledGroupData(boolean isLeafGroups) {
		// Keyed by the group id as a string and valued by the name; callers use only the values.
		// On a query failure the trace is printed and whatever was collected, possibly nothing, is
		// returned.
		Map<String,String> syncedGroupData = new HashMap<>();
		try {
			SelectQueryImpl selLogicalGrps = new SelectQueryImpl(new Table("LogicalGroup"));
			selLogicalGrps.addSelectColumn(new Column("LogicalGroup", "*"));
			// The SYNCSTATUS criterion picks the sync-enabled rows; with isLeafGroups, the
			// GROUPTYPE criterion narrows them to the two leaf types.
			Criteria crit = new Criteria(new Column("LogicalGroup", "SYNCSTATUS"), Integer.valueOf(0), 1);
			if(isLeafGroups) {
				crit=crit.and(new Criteria(new Column("LogicalGroup", "GROUPTYPE"), new String[] { "device", "interface" },8));
			}
			selLogicalGrps.setCriteria(crit);
			DataObject dObj = DataAccess.get(selLogicalGrps);
			if (!dObj.isEmpty()) {
				Iterator<Row> itr = dObj.getRows("LogicalGroup");
				while (itr.hasNext()) {
					Row groupRow = itr.next();
					String groupName = (String) groupRow.get("NAME");
					String groupId = String.valueOf(((Long) groupRow.get("GROUPID")).longValue());
					syncedGroupData.put(groupId, groupName);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return syncedGroupData;
	}
	
/*
 * This method is to update the Sync Status of the group in disk
 * and then update the cached group properties with this sync status.
 */
	private void updateSyncStatus(String groupName, int syncStatus) {
		try {
			// The disk row is updated first; the cache entry is then replaced by deleting it and
			// re-adding the same Properties object carrying the new status.
			long groupId = LogicalGroupUtil.getInstance().getGroupId(groupName);
			UpdateQuery addGroupRow = new UpdateQueryImpl("LogicalGroup");		
			Criteria crit = new Criteria(new Column("LogicalGroup", "GROUPID"), Long.valueOf(groupId),0);
			addGroupRow.setCriteria(crit);
			addGroupRow.setUpdateColumn("SYNCSTATUS", syncStatus);
			DataAccess.update(addGroupRow);
			
			// If the group has no cache entry, groupProps is null and the put throws; the catch
			// only prints it, and the disk update has already been made by then.
			Properties groupProps = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupId);
			groupProps.put("syncStatus", syncStatus); 
			OpmanagerLogicalGroupCache.getInstance().deletegroupIDFromCache(groupId); 
			OpmanagerLogicalGroupCache.getInstance().addGroupPropsCache(groupId, groupProps); 

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
/*
 * This method is to get the group Properties(name,type and so on) based on group name
 */
	public Map<String, Properties> getGroupPropsForOPMEESync(String groupName) {
		// Wraps the single name in a list; the result holds at most one entry and holds none when
		// building that group fails.
		return getGroupPropsForOPMEESync(Arrays.asList(groupName));
	}
/*
 * This method is to get the group Properties(name,type and so on) based on group name . List of groupnames should be passed
 */
	public Map<String, Properties> getGroupPropsForOPMEESync(List<String> groupNames) {
		// Reassigned for every name from getGroupEditDetails, so its initial empty map is never
		// read.
		Map groupSyncProps = new LinkedHashMap();
		Map<String, Properties> updateDetails = new LinkedHashMap<>();
		// Display names are fetched once for the whole batch and looked up per group near the end
		// of each pass.
		HashMap<String, String> groupDisplayNameMap = LogicalGroupUtil.getInstance().getDisplayNameofGroups();
		for (String groupName : groupNames) {
			try {
				
				Properties groupProps = new Properties();
				groupSyncProps = LogicalGroupUtil.getInstance().getGroupEditDetails(groupName);
				// Each pass reuses the map returned for this group. A failure on any name skips
				// only that group, and the loop goes on with the next one.
				long groupId = Long.parseLong((String) groupSyncProps.get("groupID"));
				String groupType = (String) groupSyncProps.get("groupType");
				
				// These keys are not sent as read: the id travels separately as sync_groupId from
				// the callers, pollInterval is dropped, and selectedMembers is rebuilt just below.
				groupSyncProps.remove("groupID");
				groupSyncProps.remove("pollInterval");
				groupSyncProps.remove("selectedMembers");
				
				// selectedMembers becomes the comma-joined key of each notification entry, so
				// entries with keys a and b give "a,b"; with no entries the key stays absent.
				List<Properties> statusNotificationMOList = LogicalGroupUtil.getInstance().getStatusNotificationMemberList(groupName);
				if ((statusNotificationMOList != null) && (!statusNotificationMOList.isEmpty())) {
					List<String> selectedMembers = new ArrayList<>();
					for (Properties notificationMO : statusNotificationMOList) {
						selectedMembers.add((String) notificationMO.get("key"));
					}
					groupSyncProps.put("selectedMembers", String.join(",", selectedMembers));
				}
				
				Map ruleMap = LogicalGroupUtil.getInstance().getGroupRulesEditProps(groupName); // get rule data
				if (ruleMap.isEmpty()) { // explicit group
					groupSyncProps.put("selectionType", 1);
					// Members are stored under a key equal to the group type value, so a "device"
					// group keeps them under "device"; setApplicableDataInPropsForProbe reads them
					// back through the same key.
					List<Properties> groupMembersMOList = LogicalGroupUtil.getInstance().getGroupMembersNameVsDisplayName(groupId, groupType);
					if (!groupMembersMOList.isEmpty()) {
						List<String> groupMembers = new ArrayList<>();
						for (Properties groupMembersMO : groupMembersMOList) {
							groupMembers.add((String) groupMembersMO.get("key"));
						}
						groupSyncProps.put(groupType, String.join(",", groupMembers));
					}
				} else { // implicit group
					groupSyncProps.put("selectionType", 2);
					groupSyncProps.put("logicalForm", ruleMap.get("RuleLogic")); // for eg AND x OR Y
					List ruleTypes = (List) ruleMap.get("RULETYPES");
					Iterator it = ruleTypes.iterator();
					Vector rulesMap = new Vector();
					while (it.hasNext()) {
						Properties ruleObj = new Properties();
						Map ruleProp = (Map) it.next();
						ruleObj.put("value", (String) ruleProp.get("ruleValue"));
						ruleObj.put("operator", Integer.valueOf((String) ruleProp.get("operatorId")));
						// Only the text before the first underscore of ruleKey is kept, so
						// "type_2" becomes "type"; a non-numeric operatorId throws and the catch
						// skips the whole group.
						ruleObj.put("key", ((String) ruleProp.get("ruleKey")).split("_")[0]);
						rulesMap.add(ruleObj);
					}
					// The rules end up nested as a Vector under PROPERTIES, inside rules, inside
					// ruleSet.
					Properties props = new Properties();
					props.put("PROPERTIES", rulesMap);
					Properties ruleProps = new Properties();
					ruleProps.put("rules", props);
					groupSyncProps.put("ruleSet", ruleProps);
				}
				groupSyncProps.put("displayName", groupDisplayNameMap.get(groupName));
				groupSyncProps.put("isEnabled", true);
				// This is the current cached status; the senders overwrite it with the status they
				// are about to set.
				groupSyncProps.put("syncStatus", getGroupSyncStatus(groupName));
				groupProps.putAll(groupSyncProps);
				// Keys keep the order of the input names because the map is a LinkedHashMap.
				updateDetails.put(groupName, groupProps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return updateDetails;
	}

	/**
	 * Returns the NAME of each MANAGEDOBJECT row that the query returns for the comma-split names,
	 * so "a,b,c" with only a and c present gives [a, c]. Order follows the query result, and any
	 * failure yields an empty list.
	 */
	private List<String> getApplicableMONames(String moNames) {
		ArrayList applicableMoNamesList = new ArrayList<>();
		try {
			String[] moNamesArr = moNames.split(",");
			SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
			addGroupIdSQI.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
			Criteria crit = new Criteria(new Column("MANAGEDOBJECT", "NAME"), moNamesArr, 8);
			addGroupIdSQI.setCriteria(crit);
			DataObject dObj = DataAccess.get(addGroupIdSQI);
			if (!dObj.isEmpty()) {
				Iterator itr = dObj.getRows("MANAGEDOBJECT");
				while (itr.hasNext()) {
					Row r = (Row) itr.next();
					String moName = String.valueOf(r.get("NAME"));
					applicableMoNamesList.add(moName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return applicableMoNamesList;
	}
	
	/**
	 * Changes the given Properties in place and returns the same object. Example: members "a,b",
	 * selectedMembers "b,x" and a lookup returning [a, b] leave members as "a,b" and
	 * selectedMembers as "b".
	 */
	public Properties setApplicableDataInPropsForProbe(Properties groupTobeSynced) {
		List<String> applicableMOs = new ArrayList<>();
		String groupType = (String) groupTobeSynced.get("groupType");
		if (groupTobeSynced.get(groupType) != null) {
			String groupElements = (String) groupTobeSynced.get(groupType);
			applicableMOs = getApplicableMONames(groupElements);
			groupTobeSynced.put(groupType, String.join(",", applicableMOs));
		}

		if (groupTobeSynced.get("selectedMembers") != null) {
			String selectedMembers = (String) groupTobeSynced.get("selectedMembers");
			List<String> selMembersList = new ArrayList<>();
			selMembersList.addAll(Arrays.asList(selectedMembers.split(",")));
			// When the member key was absent or its lookup found nothing, the selected members are
			// looked up on their own so that retainAll has a list to keep against.
			if (applicableMOs.isEmpty()) {
				applicableMOs = getApplicableMONames(selectedMembers);
			}
			selMembersList.retainAll(applicableMOs);
			groupTobeSynced.put("selectedMembers", String.join(",", selMembersList));
		}
		
		return groupTobeSynced;
	}

/*
 * This method is to sync the groups which are only associated to users(when group is created and assigned to user in one go)
 * new groups and already available groups
 */
	public void initiateUserAssociatedGroupSyncRequest(String[] groupNames, Map<String, Long> allGroupsMap) {
		// Only names whose cached status is 0 are kept; a name unknown to the cache also reads as
		// 0 and is kept.
		List<String> groupsToBeSynced = new ArrayList<>();
		for (String grpName : groupNames) {
			int gprSyncStatus = getGroupSyncStatus(grpName);
			if (gprSyncStatus == 0) { // sync only groups which are not synced(new groups and existing groups)
				groupsToBeSynced.add(grpName);
			}
		}
		try {
			if (!groupsToBeSynced.isEmpty()) {
				Map groupSyncData = getGroupPropsForOPMEESync(groupsToBeSynced);
				for (String groupName : groupsToBeSynced) {
					// Disk and cache are marked as synced only after the data is sent. A group
					// with no props is not sent and stays at status 0 for a later call.
					Properties groupPropsObj = (Properties) groupSyncData.get(groupName);
					if (groupPropsObj == null) {
						continue;
					}
					// For a group of groups, its not-yet-synced descendants go out in their own
					// send first, before this batch is sent.
					if (groupPropsObj.get("groupType").equals("group")) {
						initiateSyncToSubGroups(groupName, 2);
					}
					groupPropsObj.put("syncStatus", 2);
					
					// Everything from the last hyphen on is cut off for groupName, so "web-east-7"
					// gives "web-east", while the full name travels as sync_groupMOName. A name
					// with no hyphen makes substring throw, and the catch ends the call before
					// anything is sent.
					String actualGrpName = groupName.substring(0, groupName.lastIndexOf("-"));
					groupPropsObj.put("groupName", actualGrpName);
					groupPropsObj.put("sync_groupId", LogicalGroupUtil.getInstance().getGroupId(groupName));
					groupPropsObj.put("sync_groupMOName", groupName);
					groupSyncData.put(groupName, groupPropsObj);
				}
				OpManagerLogger.printLog(4, "groupSyncData :: " + groupSyncData);
				com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
				sendDo.setObjectData(groupSyncData);
				OpManagerLogger.printLog(1,
						"initiateUserAssociatedGroupSyncRequest() :: sending logical group creation data to Probes since it is associated to user. GroupNames : "
								+ groupSyncData.keySet());

				ITOMEEDataTransfer.getInstance().sendData("add",sendDo,594,null,1);
				for (Object syncedGroupName : groupSyncData.keySet()) {
					updateSyncStatus((String) syncedGroupName, 2);
				}
			} else {
				OpManagerLogger.printLog(1,
						"initiateUserAssociatedGroupSyncRequest() :: All groups associated to user were already synced to Probes");
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1,
					"initiateUserAssociatedGroupSyncRequest():: Exception Occured during groups sync : ", ex);
		}
	}
/*
 * This method is to get group data to be sent for Probe
 */
	public com.me.opmanager.extranet.remote.communication.fw.DataObject getDataForProbe(String regionID) {
		// The payload is built in a fixed order: sync-enabled device and interface groups first,
		// then each top-level parent's sync-enabled descendants followed by the parent, then every
		// other sync-enabled group not yet present.
		Map<String, Properties> reqMap = new LinkedHashMap<>();
		try {
			// # Get sync enabled device and interface group data to be sent to Probe
			Map<String,String> syncEnabledLeafGroupData = getSyncEnabledGroupData(true);
			OpManagerLogger.DISTOUT.log("SyncLogicalGroupsAtStartup :: Sync enabled Leaf Groups in Central : " + syncEnabledLeafGroupData.values() , 3);
			reqMap = getGroupPropsForOPMEESync(new ArrayList<>(syncEnabledLeafGroupData.values()));
			
			// # Get the groups of the subgroup table whose group id is not among the parent group map keys
			Map<String, Map<String, String>> allParentGroupsMap = LogicalGroupUtil.getInstance().getAllParentGroupsMap();
			Set<String> subGroupsMOIds = allParentGroupsMap.keySet();
			// The keys are parsed back to longs for the criterion; a non-numeric key throws, and
			// the method then returns null.
			long[] longSubGrpIds = subGroupsMOIds.stream().mapToLong(Long::parseLong).toArray();			
			DataObject subGroupDO = LogicalGroupUtil.getInstance().getAllSubGroupDO();
			// The criterion filters the subgroup DataObject that is already loaded, so no second
			// query is made.
			Criteria crit = new Criteria(Column.getColumn("LOGICALGROUPTOSUBGROUP", "GROUPID"), longSubGrpIds,9);
			Iterator<Row> parentGroupRows = subGroupDO.getRows("LOGICALGROUPTOSUBGROUP",crit);
			List<String> parentGroupNames = new ArrayList<>();
			while (parentGroupRows.hasNext()) {
				Row parentGrpRow = parentGroupRows.next();
				Long groupId = (Long) parentGrpRow.getLong("GROUPID");
				// A parent id missing from the cache leaves groupProp null, and the resulting
				// exception makes the whole method return null. A parent with several subgroup
				// rows is listed once per row, and each repeat rebuilds the same entries.
				Properties groupProp = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupId); //fetch from cache
				String groupName =  (String) groupProp.get("groupName");
				parentGroupNames.add(groupName);
			}
			
			// get the List of group and its Subgroup MO Name
			for (String groupName : parentGroupNames) {
				// Children enter reqMap before their parent because the walk adds deeper groups
				// first; a key that is already present keeps its first position in the
				// LinkedHashMap.
				getAllChildGroupsList(groupName, reqMap, subGroupDO);
				// The parent itself is included only when its own status is not 0.
				if (getGroupSyncStatus(groupName) != 0 ) {
					reqMap.putAll(getGroupPropsForOPMEESync(groupName));
				}
			}
			
			// # Get the remaining sync enabled group data to be sent to Probe
			Map<String,String> allSyncEnabledGroups = getSyncEnabledGroupData(false);
			for(String groupName : allSyncEnabledGroups.values()) {
				if (!reqMap.containsKey(groupName)) {
					reqMap.putAll(getGroupPropsForOPMEESync(groupName));	
				}
			}
			// Replacing the value of an existing key is not a structural change, so calling put
			// while iterating keySet does not fail.
			for (String groupName : reqMap.keySet()) {
				Properties groupPropsObj =  reqMap.get(groupName);
				// This uses the same hyphen cut as initiateUserAssociatedGroupSyncRequest; a name
				// without a hyphen makes the whole result null.
				String actualGrpName = groupName.substring(0, groupName.lastIndexOf("-"));
				groupPropsObj.put("groupName", actualGrpName);
				groupPropsObj.put("sync_groupId", LogicalGroupUtil.getInstance().getGroupId(groupName));
				groupPropsObj.put("sync_groupMOName", groupName);
				reqMap.put(groupName, groupPropsObj);
			}
			OpManagerLogger.DISTOUT.log("SyncLogicalGroupsAtStartup :: successfully constructed groups data to be sent for Probe : " + reqMap.keySet() , 3);
			return DataObjectUtil.getDataObject(reqMap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// null signals a failure at any step above; no partial payload is returned.
		return null;
	}
/*
 * This method is to sync the group data from Central to probe
 */
	public boolean syncLogicalGroupsFromCentral(Map<String, Properties> groupSyncData) {
		// Returns true in every case; failures show only in the log and in the cleanup done by the
		// catch.
		Set<String> groupNamesTobeSynced = groupSyncData.keySet();
		for (String groupName : groupNamesTobeSynced) {
			Properties prop = groupSyncData.get(groupName);
			try {
				// On a probe, a name already present in the central-to-probe name map is skipped,
				// so a repeated add request creates no second group.
				if (NmsUtil.isOPMProbe_OR_OPMPlusProbe && isGroupSyncedFromCentral(groupName.toLowerCase())) {
					OpManagerLogger.printLog(1, "Add Group request received for already synced Group. So ignoring the request. GroupName : " + groupName);
					continue;
				} else {
					if (LogicalGroupUtil.getInstance().isDisplayNameExist(groupName.toLowerCase())) { // Group display Name already
																								// Exist, Create Group by using
																								// MO name.
						prop.put("groupName", groupName.toLowerCase() + "#noc");
					}
					// Groups of groups have their subgroup names resolved by LogicalGroupUtil;
					// other types have their member and selectedMembers lists narrowed to local
					// managed objects.
					String groupType = (String) prop.get("groupType");
					if ("group".equalsIgnoreCase(groupType)) {
						prop = LogicalGroupUtil.getInstance().setSubGroupNamesForGroups(prop);
					} else {
						prop = setApplicableDataInPropsForProbe(prop);
					}
					OpManagerLogger.printLog(1, "Processing add Group request received from Central. GroupName : " + groupName);
					LogicalGroupUtil.getInstance().addLogicalGroup(prop, new JSONObject(prop));
					// addSyncedGroupMapping reads groupID from prop, a key the sender removed, so
					// it has to be present by this point or no mapping row is written.
					addSyncedGroupMapping(prop);
				}		
			} catch (Exception e) {
				OpManagerLogger.printErr(1, "Exception while processing addLogicalGroup request from Central for group : " + groupName, e);
				// On failure, the probe group that the name map gives for this central name is
				// passed to deleteFailedLogicalGroup.
				HashMap map = LogicalGroupUtil.getInstance().getCentralVsProbeSyncedGroupNameMap();
				if (groupName != null) {
					LogicalGroupUtil.getInstance().deleteFailedLogicalGroup(LogicalGroupUtil.getInstance().getProbeGroupName(groupName, map));
				}
			}
		}
		return true;
	}
/*
 * This method  is to initiate sync to subgroups which were affected by add/Edit
 */
	public void initiateSyncToSubGroups(String groupName, int updatedSyncStatus) {
		// Sends only descendants whose status is 0, stamps them with updatedSyncStatus, and writes
		// that status after the send; the starting group itself is never part of this batch.
		Map<String, Properties> subGroupSyncData = new LinkedHashMap<>();
		try {
			DataObject subGroupDO = LogicalGroupUtil.getInstance().getAllSubGroupDO();
			getAllChildGroupsList(groupName,subGroupSyncData, subGroupDO, true);
			if (subGroupSyncData.isEmpty()) { // no group data available
				return;
			}
			for (String subGrpName : subGroupSyncData.keySet()) {
				Properties groupPropsObj = subGroupSyncData.get(subGrpName);
				groupPropsObj.put("syncStatus", updatedSyncStatus);
				
				String actualGrpName = subGrpName.substring(0, subGrpName.lastIndexOf("-"));
				groupPropsObj.put("groupName", actualGrpName);
				groupPropsObj.put("sync_groupId", LogicalGroupUtil.getInstance().getGroupId(subGrpName));
				groupPropsObj.put("sync_groupMOName", subGrpName);
				subGroupSyncData.put(subGrpName, groupPropsObj);
			}
			OpManagerLogger.printLog(1, "subGroupSyncData :: " + subGroupSyncData);
			com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
			sendDo.setObjectData(subGroupSyncData);
			OpManagerLogger.printLog(1,"initiateSyncToSubGroups() :: sending logical group creation data to Probes since it is a part of subgroup. GroupNames : " + subGroupSyncData.keySet());
			ITOMEEDataTransfer.getInstance().sendData("add",sendDo,594,null,1);	
			for (String subGrpName : subGroupSyncData.keySet()) {
				updateSyncStatus(subGrpName, updatedSyncStatus);
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(1,"initiateSyncToSubGroups():: Exception Occured during subgroups sync : ", e);
		}
	}
	
	/**
	 * Walks only subgroups whose status is not 0.
	 */
	private List<String> getAllChildGroupsList(String groupName, Map<String, Properties> subGroupSyncData,DataObject subGroupDO) {
		return getAllChildGroupsList(groupName, subGroupSyncData,subGroupDO, false);
	}
/*
 * This method is to get  all child groups for a given group
 */
	private List<String> getAllChildGroupsList(String groupName, Map<String, Properties> subGroupSyncData,DataObject subGroupDO,boolean isSyncDisabledGroups) {
		// A depth-first walk that puts props for qualifying descendants into subGroupSyncData,
		// deepest first. It returns the direct subgroups not yet in the map, or [groupName] when
		// there is no qualifying subgroup. Trace: A holds B, and B holds leaves C and D. The call
		// for C returns [C], which is added, and D is added the same way. [C, D] minus the keys is
		// empty, so B's call returns []. In A, [B] minus the keys is [B], which is added, giving
		// the order C, D, B.
		long groupID = LogicalGroupUtil.getInstance().getGroupId(groupName);
		List<String> subGroupList = getSubGroupList(groupID, subGroupDO,isSyncDisabledGroups);
		// A subgroup that fails the status filter is neither added nor walked, so its own
		// descendants are skipped as well.
		if(!subGroupList.isEmpty()) {
			for (int i = 0; i < subGroupList.size(); i++) {
				List<String> leafChildGroups = getAllChildGroupsList(subGroupList.get(i), subGroupSyncData, subGroupDO, isSyncDisabledGroups);
				// Names already in the map are dropped so that no group's props are built twice.
				leafChildGroups.removeAll(subGroupSyncData.keySet());
				
				if(!leafChildGroups.isEmpty()) {
					Map<String, Properties> syncData = getGroupPropsForOPMEESync(leafChildGroups);
					subGroupSyncData.putAll(syncData);
				}
			}
			subGroupList.removeAll(subGroupSyncData.keySet());
			
			if(!subGroupList.isEmpty()) {
				Map<String, Properties> parentsSyncData = getGroupPropsForOPMEESync(subGroupList);
				subGroupSyncData.putAll(parentsSyncData);
			}	
		} else {
			subGroupList.add(groupName);
		}
		return subGroupList;
	}
/*
 * This method is to get the subgroup names of the given group id, filtered by their sync status
 */
	private List<String> getSubGroupList(long groupID, DataObject dObj,boolean isSyncDisabledGroups) {
		// Returns a LinkedList, which the caller goes on to change with add and removeAll.
		List<String> subGroupList = new LinkedList<>();
		try {
			if (dObj != null) {
				Criteria crit = new Criteria(new Column("LOGICALGROUPTOSUBGROUP", "GROUPID"), Long.valueOf(groupID),0);
				Iterator itr = dObj.getRows("LOGICALGROUPTOSUBGROUP", crit);					
				while (itr.hasNext()) {
					Row gRow = (Row) itr.next();
					// Reads the name from the LOGICALGROUP row linked to this mapping row in the
					// same DataObject.
					Row r = dObj.getFirstRow("LOGICALGROUP", gRow);					
					String groupName = (String) r.get("NAME");
					// true keeps subgroups with status 0; false keeps those with any other status.
					if(isSyncDisabledGroups) {					
						if (0 == getGroupSyncStatus(groupName)) {
							subGroupList.add(groupName);
						}
					} else {
						if (0 != getGroupSyncStatus(groupName)) {
							subGroupList.add(groupName);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subGroupList;
	}

	public boolean isGroupSyncedFromCentral(String groupName) {
		// The lowercased name is checked against the keys of the central-to-probe name map from
		// LogicalGroupUtil.
		HashMap map = LogicalGroupUtil.getInstance().getCentralVsProbeSyncedGroupNameMap();
		if (map.containsKey(groupName.toLowerCase())) {
			return true;
		}
		return false;
	}

	/*
	 * This method is to get the ids of the sync enabled parent groups of the given group.
	 */
	public ArrayList getSyncedParentGroupList(long groupID) {
		ArrayList parentList = new ArrayList();
		try {
			// Matches rows whose MOID is the given id and returns, as a Long, the GROUPID of each
			// row whose cached status is not 0.
			Criteria crit = new Criteria(new Column("LOGICALGROUPTOSUBGROUP", "MOID"), Long.valueOf(groupID),0);
			SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUPTOSUBGROUP"));
			addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUPTOSUBGROUP", "*"));
			addGroupIdSQI.setCriteria(crit);
			DataObject dObj = DataAccess.get(addGroupIdSQI);
			if (!dObj.isEmpty()) {
				Iterator itr = dObj.getRows("LOGICALGROUPTOSUBGROUP");
				while (itr.hasNext()) {
					Row r = (Row) itr.next();
					long subGroupId = (long) r.getLong("GROUPID");
					int syncStatus = getInstance().getGroupSyncStatus(subGroupId);
					if (syncStatus != 0) {
						parentList.add(subGroupId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return parentList;
	}
/*
 * This method is to add the synced group mapping in table(Central group as well probe group name)
 */
	public void addSyncedGroupMapping(Properties groupProps) {
		try {
			// Only probes keep this mapping; on any other install the call does nothing.
			if (!NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
				return;
			}
			String centralGrpName = (String) groupProps.get("sync_groupMOName");
			// Both ids are unboxed from Long, so a missing value throws and the catch prints it
			// without adding a row.
			long centralGrpId  = (Long) groupProps.get("sync_groupId");
			String probeGrpName = (String) groupProps.get("groupName");
			long probeGrpId = (Long) groupProps.get("groupID");
			DataObject dobj = DataAccess.constructDataObject();
			Row syncedGroupMapping = new Row(LogicalGroupSyncUtil.SYNCED_GROUP_MAPPING_TABLE);
			syncedGroupMapping.set("CENTRAL_GROUPID", centralGrpId);
			syncedGroupMapping.set("PROBE_GROUPID", probeGrpId);
			syncedGroupMapping.set("CENTRAL_MONAME", centralGrpName);
			syncedGroupMapping.set("PROBE_MONAME", probeGrpName);
			dobj.addRow(syncedGroupMapping);
			DataAccess.add(dobj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getCentralGroupNameInProbe(String probeGroupName) {
		String centralGroupName = null;
		 try {
		        SelectQueryImpl syncedGroupData = new SelectQueryImpl(new Table(LogicalGroupSyncUtil.SYNCED_GROUP_MAPPING_TABLE));
		        syncedGroupData.addSelectColumn(new Column(LogicalGroupSyncUtil.SYNCED_GROUP_MAPPING_TABLE, "*"));
		        // The value is the CENTRAL_MONAME of the first row whose PROBE_MONAME equals the
		        // given name; it stays null when there is no such row or the query fails.
		        Criteria crit = new Criteria(new Column(LogicalGroupSyncUtil.SYNCED_GROUP_MAPPING_TABLE, "PROBE_MONAME"), probeGroupName,0);
		        syncedGroupData.setCriteria(crit);
		        DataObject dObj = DataAccess.get(syncedGroupData);
		        if (!dObj.isEmpty()) {
		        	Row groupRow = dObj.getFirstRow(LogicalGroupSyncUtil.SYNCED_GROUP_MAPPING_TABLE);
		            centralGroupName = (String) groupRow.get("CENTRAL_MONAME");   
		        }             
		    } catch (Exception ex) {
		        ex.printStackTrace();
		    }
		return centralGroupName;
	}
	
	public HashMap getAllCentralVsProbeGroupNames() {
		HashMap groupCentralMOVsProbeMOMap = new HashMap();
		 try {
		        SelectQueryImpl syncedGroupData = new SelectQueryImpl(new Table(LogicalGroupSyncUtil.SYNCED_GROUP_MAPPING_TABLE));
		        syncedGroupData.addSelectColumn(new Column(LogicalGroupSyncUtil.SYNCED_GROUP_MAPPING_TABLE, "*"));
		        DataObject dObj = DataAccess.get(syncedGroupData);
		        if (!dObj.isEmpty()) {
		        	Iterator<Row> itr = dObj.getRows(LogicalGroupSyncUtil.SYNCED_GROUP_MAPPING_TABLE);
		        	while(itr.hasNext()){
		        		Row groupRow = itr.next();
		                String centralGroupName = (String) groupRow.get("CENTRAL_MONAME"); 
		                String probeGroupName = (String) groupRow.get("PROBE_MONAME");
		                // Keyed by central name; if two rows share a central name, the row read
		                // later wins.
		                groupCentralMOVsProbeMOMap.put(centralGroupName, probeGroupName);
		        	}
		            
		        }             
		    } catch (Exception ex) {
		        ex.printStackTrace();
		    }
		return groupCentralMOVsProbeMOMap;
	}
}
