package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class LogicalGroupUtil {

    private TopoAPI topoAPI = null;

    public boolean verifyGroupNameRegex(String groupDisplayName) {
        boolean groupNamePatternMatches = true;
        try {
            // Accepts one or more letters, digits, whitespace, hyphens or any character outside
            // Basic Latin. An empty name fails because of the trailing +, and ASCII punctuation
            // such as an underscore or dot is rejected.
            Pattern pattern = Pattern.compile("^([\\p{L}\\p{N}\\P{InBasicLatin}\\s\\-])+$");
            Matcher matcher = pattern.matcher(groupDisplayName);
            groupNamePatternMatches = matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNamePatternMatches;
    }
    public Map<Long, Properties> getAllGroupDetails(String classification) {
        Map<Long, Properties> groupDetails = new HashMap<>();
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            if (classification != null && classification.equals("Network")) {
                APIDBUtil apidbUtil = APIDBUtil.getInstance();
				ArrayList psStmtValues = new ArrayList();
				ArrayList<Integer> psStmtValTypes = new ArrayList();
                String categoriesList = apidbUtil.getCategoryListForClassification(classification);
                // A member comes from the device, subgroup or interface link, taking the first
                // non-null moid in that order.
                String joinQuery = "FROM LogicalGroup lg " +
                                   "LEFT JOIN LogicalGroupToDevice lgtd ON lg.groupid = lgtd.groupid " +
                                   "LEFT JOIN LogicalGroupToInterface lgti ON lg.groupid = lgti.groupid " +
                                   "LEFT JOIN LogicalGroupToSubgroup lgto ON lg.groupid = lgto.groupid " +
                                   "LEFT JOIN ManagedObject mo ON COALESCE(lgtd.moid, lgto.moid, lgti.moid) = mo.moid " +
                                   "LEFT JOIN OpManagerObject oo ON mo.name = oo.name";

                // In this branch both counts only include members whose OpManagerObject category
                // is in the classification's list. The other branch counts every member.
                String query = "WITH ProblematicMembers AS (" +
                               "SELECT lg.groupid, COUNT(DISTINCT CASE WHEN mo.name = oo.name " +
                               "AND oo.category IN " + apidbUtil.getInCondtionPS(categoriesList) + " THEN COALESCE(lgtd.moid, " +
                               "lgto.moid, lgti.moid) ELSE NULL END) AS problematic_member_count " + joinQuery + " " +
                               "WHERE mo.status < 5 " +
                               "GROUP BY lg.groupid" +
                               "), MemberCounts AS (" +
                               "SELECT lg.groupid, COUNT(DISTINCT CASE WHEN mo.name = oo.name " +
                               "AND oo.category IN " + apidbUtil.getInCondtionPS(categoriesList) + " THEN COALESCE(lgtd.moid, " +
                               "lgto.moid, lgti.moid) ELSE NULL END) AS member_count " + joinQuery + " " +
                               "WHERE lg.grouptype IN ('group', 'device', 'interface') " +
                               "GROUP BY lg.groupid" +
                               ") SELECT lg.groupid, " +
                               "lg.name, " +
                               "lg.grouptype, " +
                               "mo.displayname AS displayName, " +
                               "mo.status AS group_status, " +
                               "COALESCE(mc.member_count, 0) AS member_count, " +
                               "COALESCE(pm.problematic_member_count, 0) AS problematic_member_count, " +
                               "COUNT(gc.child_count) AS child_group_count " +
                               "FROM LogicalGroup lg " +
                               "LEFT JOIN LogicalGroupToDevice lgtd ON lg.groupid = lgtd.groupid " +
                               "LEFT JOIN LogicalGroupToInterface lgti ON lg.groupid = lgti.groupid " +
                               "LEFT JOIN LogicalGroupToSubgroup lgto ON lg.groupid = lgto.groupid " +
                               "LEFT JOIN ManagedObject mo ON lg.groupid = mo.moid " +
                               "LEFT JOIN OpManagerObject oo ON mo.name = oo.name " +
                               "LEFT JOIN (" +
                               "SELECT lg.groupid, COUNT(*) AS child_count FROM LogicalGroup lg " +
                               "WHERE lg.grouptype = 'group' GROUP BY lg.groupid" +
                               ") gc ON lg.groupid = gc.groupid " +
                               "LEFT JOIN ProblematicMembers pm ON lg.groupid = pm.groupid " +
                               "LEFT JOIN MemberCounts mc ON lg.groupid = mc.groupid " +
                               "WHERE lg.grouptype IN ('group', 'device', 'interface') " +
                               "GROUP BY lg.groupid, lg.name, lg.grouptype, mo.displayname, " +
                               "mo.status, gc.child_count, pm.problematic_member_count, mc.member_count " +
                               "ORDER BY lg.groupid";
        		// One string value is bound per comma-separated category, in the order the
        		// classification returns them.
        		for (String categoryStr : categoriesList.split(",")) {
        			psStmtValues.add(categoryStr);
					psStmtValTypes.add(TopoDBUtil.STRING);
				}
        		
				// the category IN list appears twice in the query
				psStmtValues.addAll(psStmtValues);
				psStmtValTypes.addAll(psStmtValTypes);
				TopoDBUtil.getInstance();
				resultSet = TopoDBUtil.getResultSet(statement, query, psStmtValues, psStmtValTypes);    
                
            } else {
                // Same shape as the Network query, but with no category filter, so no parameters
                // are bound.
                String query = "WITH ProblematicMembers AS ( " +
                               "SELECT lg.groupid, COUNT(DISTINCT COALESCE(lgtd.moid, lgto.moid, lgti.moid)) AS problematic_member_count " +
                               "FROM LogicalGroup lg " +
                               "LEFT JOIN LogicalGroupToDevice lgtd ON lg.groupid = lgtd.groupid " +
                               "LEFT JOIN LogicalGroupToInterface lgti ON lg.groupid = lgti.groupid " +
                               "LEFT JOIN LogicalGroupToSubgroup lgto ON lg.groupid = lgto.groupid " +
                               "LEFT JOIN ManagedObject mo ON COALESCE(lgtd.moid, lgto.moid, lgti.moid) = mo.moid " +
                               "WHERE mo.status < 5 " +
                               "GROUP BY lg.groupid " +
                               ") " +
                               "SELECT lg.groupid, " +
                               "lg.name, " +
                               "lg.grouptype, " +
                               "mo.displayname AS displayName," +
                               "mo.status AS group_status, " +
                               "COUNT(DISTINCT COALESCE(lgtd.moid, lgto.moid, lgti.moid)) AS member_count, " +
                               "COALESCE(pm.problematic_member_count, 0) AS problematic_member_count, " +
                               "COUNT(gc.child_count) AS child_group_count " +
                               "FROM LogicalGroup lg " +
                               "LEFT JOIN LogicalGroupToDevice lgtd ON lg.groupid = lgtd.groupid " +
                               "LEFT JOIN LogicalGroupToInterface lgti ON lg.groupid = lgti.groupid " +
                               "LEFT JOIN LogicalGroupToSubgroup lgto ON lg.groupid = lgto.groupid " +
                               "LEFT JOIN ManagedObject mo ON lg.groupid = mo.moid " +
                               "LEFT JOIN ( " +
                               "SELECT lg.groupid, COUNT(*) AS child_count FROM LogicalGroup lg " +
                               "WHERE lg.grouptype = 'group' GROUP BY lg.groupid " +
                               ") gc ON lg.groupid = gc.groupid " +
                               "LEFT JOIN ProblematicMembers pm ON lg.groupid = pm.groupid " +
                               "WHERE (lg.grouptype = 'group' OR lg.grouptype = 'device' OR lg.grouptype = 'interface') " +
                               "GROUP BY lg.groupid, lg.name, lg.grouptype, mo.displayname," +
                               "mo.status, gc.child_count, pm.problematic_member_count " +
                               "ORDER BY lg.groupid";
            statement = ConnectionPool.getInstance().getPreparedStatement(query);
            resultSet = statement.executeQuery();
            }
            // getInt yields 0 for a SQL NULL, so a group with no ManagedObject row reports status
            // 0. A null name or display name makes setProperty throw, and the catch below then
            // returns only the groups read so far.
            while (resultSet.next()) {
                Properties groupProperties = new Properties();
                long groupID = resultSet.getLong("groupid");
                groupProperties.setProperty("groupID", String.valueOf(groupID));
                groupProperties.setProperty("groupName", resultSet.getString("name"));
                groupProperties.setProperty("groupType", resultSet.getString("grouptype"));
                groupProperties.setProperty("groupStatus", String.valueOf(resultSet.getInt("group_status")));
                groupProperties.setProperty("totalMembers", String.valueOf(resultSet.getInt("member_count")));
                groupProperties.setProperty("problematicMembers", String.valueOf(resultSet.getInt("problematic_member_count")));
                groupProperties.setProperty("childrenCount", String.valueOf(resultSet.getInt("child_group_count")));
                groupProperties.setProperty("groupDisplayName", resultSet.getString("displayName"));
                // Keyed by group id, so a later row for the same id replaces the earlier one.
                groupDetails.put(groupID, groupProperties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groupDetails;
    }

    /**
     * Only settings that already have a GroupSettings row are updated. Unknown parameters are
     * ignored and no rows are inserted. Only the first value of each parameter array is used.
     * Returns true even when nothing changed.
     */
    public boolean updateGroupSettings(Map<String, String[]> paramMap) {
        Properties auditProps = new Properties();
        boolean isUpdated = Boolean.FALSE;
        boolean isChanged = Boolean.FALSE;
        try {
			OpManagerLogger.printLog(4, "[LogicalGroupUtil] Group Properties :: Group Settings while updating--> " + paramMap);
			auditProps.put("TIME", String.valueOf(System.currentTimeMillis()));
			SelectQuery selQ = new SelectQueryImpl(new Table("GroupSettings"));
			selQ.addSelectColumn(new Column("GroupSettings", "*"));
			selQ.addSortColumn(new SortColumn("GroupSettings", "PROPNAME", true));
			DataObject dataObj = DataAccess.get(selQ);
			Iterator itr = dataObj.getRows("GroupSettings");
			while(itr.hasNext()) {
				Row dataRow = (Row) itr.next();
				String propName = (String) dataRow.get("PROPNAME");
				String oldPropValue = (String) dataRow.get("PROPVAL");
				if (paramMap.containsKey(propName)) {
					String newPropValue = paramMap.get(propName)[0];
					// Compared ignoring case, so a case-only change such as "true" to "TRUE" is
					// not saved.
					if (!oldPropValue.equalsIgnoreCase(newPropValue)) {
						dataRow.set("PROPVAL", newPropValue);
						dataObj.updateRow(dataRow);
						isChanged = Boolean.TRUE;
					}
				}
			}
			
			// The database is written only when at least one row actually differs.
			if (isChanged) {
				DataAccess.update(dataObj);
			}
			isUpdated = Boolean.TRUE;
			auditProps.put("OPERATIONID",
					String.valueOf(OpManagerServerUtil.auditOperations.get("webclient.logicalgroup.threshold.settings.success")));
			auditProps.put("DESCRIPTION", NmsUtil.GetString("webclient.audit.logicalgroup.settings.success"));
			auditProps.put("LEVEL", 3);
			
		} catch (Exception ex) {
			auditProps.put("OPERATIONID",
					String.valueOf(OpManagerServerUtil.auditOperations.get("webclient.logicalgroup.threshold.settings.failure")));
			auditProps.put("DESCRIPTION", NmsUtil.GetString("webclient.audit.logicalgroup.settings.failure"));
			auditProps.put("LEVEL", 1);
			OpManagerLogger.printLog(1, "[LogicalGroupUtil] Group Properties :: Group Settings failed while updating");
			ex.printStackTrace();
		} finally {
            // Reloads on success and on failure, so the in-memory settings follow whatever the
            // table now holds.
            loadGroupConfigProperties(); // Reload the group configuration properties
			// No audit entry is written when nothing changed. A failure entry appears only if a
			// row had already been marked changed before the exception.
			if (isChanged) {
				AuditUtil.getInstance().auditEntry(auditProps);
			}
		}
		return isUpdated;
	}

    public Map getGroupSettingsMap() {
        Map groupSettingMap = new HashMap();
        try {
            List<String> paramGroupList = new ArrayList<>();
            paramGroupList.add("GROUP_ALARMS");
            // SMART_GROUPING is exposed only outside probe, MSP and RMM editions. A key missing
            // from the settings is put with a null value.
            if(!NmsUtil.isProbe && !NmsUtil.isMSPEdition && !NmsUtil.isRMMEdition){
            	paramGroupList.add("SMART_GROUPING");
            }
            Properties groupSettingsProp = getGroupSettingsProps();
            for (String key : paramGroupList) {
                String value = (String) groupSettingsProp.get(key);
                groupSettingMap.put(key, value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return groupSettingMap;
    }

    public int getLogicalMembersCount(long groupId, String groupType){
		Connection con=null;
		DataSet ds=null;
		try {
			String table = "LOGICALGROUPTODEVICE";
			// Any other type, including null, counts device members.
			if("Interface_Group".equals(groupType)){
				table = "LOGICALGROUPTOINTERFACE";
			}
			SelectQueryImpl query = new SelectQueryImpl(new Table(table));
			// Counts non-null MOIDs linked to the group.
			Column countCol = new Column(table, "MOID").count();
			countCol.setColumnAlias("COUNT");
			query.addSelectColumn(countCol);
			query.setCriteria(new Criteria(new Column(table, "GROUPID"), groupId, 0));
			con = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, con);
            if(ds.next()) {
                Long count = (Long)ds.getAsLong("COUNT");
                return count.intValue();
            }
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "Exception occured in getLogicalMembersCount, Message "+ e.getMessage() ,e);
		} finally {
			if(ds!=null) {
				try {
					ds.close();
			} catch (SQLException e) {
				OpManagerLogger.printErr(1, "Exception occured in getLogicalMembersCount, Message "+ e.getMessage() ,e);
			}
		}
			if(con!=null) {
				try {
					con.close();
				} catch (SQLException e) {
					OpManagerLogger.printErr(1, "Exception occured in getLogicalMembersCount, Message "+ e.getMessage() ,e);
				}
			}
		}
		
		// -1 means the query failed or returned no row, as distinct from a real count of 0.
		return -1;
	}
        
        public String getDisplayNameOfGroupForFilter(String groupDisplayName, long groupId){
            // Only on probes: a cached group with a non-zero syncStatus gets the localized central
            // suffix. Groups missing from the cache keep their name unchanged.
            if (NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
                Properties groupProps = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupId);
                if (groupProps != null && ((Integer) groupProps.get("syncStatus")) != 0) {
                    groupDisplayName = groupDisplayName + " [" + NmsUtil.GetString("webclient.audit.central") + "]";
                }
            }
            return groupDisplayName;
        }
        
        /**
         * A null row leaves the name unchanged.
         */
        private String getDisplayNameOfGroupForFilter(String groupDisplayName, Row groupRow) {
            if (groupRow != null) {
                Long groupId = (Long) groupRow.getLong("GROUPID");
                return getDisplayNameOfGroupForFilter(groupDisplayName, groupId.longValue());
            }
            return groupDisplayName;
        }
        
        /**
         * Does nothing outside probes. Sets syncStatus to 0 on the topology object first and then
         * in the cache. If the topology update throws, the cache and parent groups are left
         * untouched.
         */
        public void convertToProbeSpecificGroup(String groupName){
            LogicalGroupObject logicalGroupObject = null;
            try {
                if (!NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
                    return;
                }
                logicalGroupObject = (LogicalGroupObject) topoAPI.checkOut(groupName, 5);
                logicalGroupObject.setSyncStatus(0);
                topoAPI.updateObject(logicalGroupObject, true, true);
                OpManagerLogger.printLog(3, "[LogicalGroupUtil] Group MO updated :: " + logicalGroupObject.getProperties());
                long groupId = getGroupId(groupName);
                OpmanagerLogicalGroupCache.getInstance().updateSyncStatusInCache(groupId, 0);
               
                removeGroupsFromSyncedParentGroups(groupId , groupName);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when checkOut failed, in which case it gets null.
                unlockTopo(logicalGroupObject);
            }
        }
       private void removeGroupsFromSyncedParentGroups(long groupId, String groupName)
     {
           // Parents missing from the cache are skipped. The user-group cache is reloaded once,
           // after all parents, and only when there was at least one parent.
           List<Long> syncedParentGroupIds =   LogicalGroupSyncUtil.getInstance().getSyncedParentGroupList(groupId);
           if (!syncedParentGroupIds.isEmpty()) {

                OpManagerLogger.printLog(3, "[LogicalGroupUtil] Group Membership updated by removing the converted group in synced parent group :: " + syncedParentGroupIds);
                for (Long parentGrpId : syncedParentGroupIds) {
                    Properties groupProps = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(parentGrpId);
                    if (groupProps != null) {
                        String parentGrpName =(String) groupProps.get("groupName");
                        Map<String, Properties> grpMapData = LogicalGroupSyncUtil.getInstance().getGroupPropsForOPMEESync(parentGrpName);
                        groupProps = grpMapData.get(parentGrpName);
                        // Stored as a Long, since the props come from the sync lookup without the
                        // id.
                        groupProps.put("groupID", parentGrpId);
                        // The member list is stored under the key named by the group's own type
                        // value.
                        String memberNames = (String) groupProps.get((String) groupProps.get("groupType"));
                        ArrayList groupMembersMONames = new ArrayList();
                        groupMembersMONames.addAll(Arrays.asList(memberNames.split(",")));
                        // ArrayList.remove(Object) drops only the first match, e.g. "a,b,c"
                        // becomes "a,c" after removing "b".
                        groupMembersMONames.remove(groupName);
                        groupProps.put((String) groupProps.get("groupType"), String.join(",", groupMembersMONames));

                        String statusNotificationMOList = (String) groupProps.get("selectedMembers");
                        ArrayList selectedMembers = new ArrayList();
                        selectedMembers.addAll(Arrays.asList(statusNotificationMOList.split(",")));
                        // selectedMembers holds ids as strings, so the id is compared by its
                        // decimal text.
                        selectedMembers.remove(String.valueOf(groupId));
                        groupProps.put("selectedMembers", String.join(",", selectedMembers));

                        updateLogicalGroup(groupProps, new JSONObject(groupProps));
                    }

                }
                GroupUserUtil.getInstance().reloadUserGroupsCache();
            }
     }
        
        public Map<String, Properties> getGroupsVSBasicProps() {
            Map<String, Properties> displayNamevsProp = new HashMap<>();
            try {
                SelectQueryImpl getGroupSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
                getGroupSQI.addSelectColumn(new Column("ManagedObject", "*"));
                getGroupSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
                getGroupSQI.addSelectColumn(new Column("RULESET", "*"));
                getGroupSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[] { "NAME" }, new String[] { "NAME" },2));
                getGroupSQI.addJoin(new Join("LOGICALGROUP", "RULESET", new String[] { "NAME" }, new String[] { "NAME" },1));
                DataObject getGroupDO = DataAccess.get(getGroupSQI);
                Iterator groupRow = getGroupDO.getRows("LOGICALGROUP");
                while (groupRow.hasNext()) {
                    Properties prop = new Properties();
                    Row r = (Row) groupRow.next();
                    String groupType = (String) r.get("GROUPTYPE");
                    prop.put("groupType", groupType);
                    prop.put("groupName", (String) r.get("NAME"));
                    prop.put("groupID", (Long) r.get("GROUPID"));
                    Row moRow = getGroupDO.getRow("ManagedObject", r);
                    String displayName = (String) moRow.get("DISPLAYNAME");
                    prop.put("displayName", displayName);
                    Row ruleRow = getGroupDO.getRow("RULESET", r);
                    if (ruleRow != null) {
                        // A matching RULESET row means selectionType 2, otherwise 1.
                        prop.put("selectionType", 2);
                    } else {
                        prop.put("selectionType", 1);
                    }
                    // Keyed by lower-cased display name, so names differing only in case collapse
                    // and the later row wins. A group with no ManagedObject row makes displayName
                    // access throw, which ends the loop with a partial map.
                    displayNamevsProp.put(displayName.toLowerCase(), prop);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return displayNamevsProp;
        }
        public Map<String, Properties> runPeriodicSmartGroup() {
            Map<String, Properties> customFieldGroup = new HashMap<>();    
            try {
                OpManagerLogger.printLog(3," Smart Group Scheduler - runPeriodicSmartGroup is invoked");
                // Device groups run before interface groups and both fill the same map. An
                // exception in the device pass skips the interface pass, and the partial map is
                // returned.
                runPeriodicDeviceGroup(customFieldGroup);
                runPeriodicInterfaceGroup(customFieldGroup);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return customFieldGroup;
        }
}
