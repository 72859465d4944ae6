package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class LogicalGroupUtil {

    /**
     * These fields are static and shared by all instances, so changing them affects every caller.
     */
    public static String defaultAlertType = "STATUS";
    public static boolean alertNotificationProfileEnabled = false;
    public static boolean disableGroupStatus = false;

    /**
     * Rows are only added to dObj here; the caller must persist it. The caches are updated at
     * once, before any write.
     */
    private void addSelectedMembersToGroup(String groupName, String groupType, ArrayList newMOIDList, String tableName, DataObject dObj, Long groupID) {
        try {
            Row addAlertRow;
            // The rule sets are loaded once, outside the per-member loop.
            DataObject ruleObj = getGroupObjWithRuleSet();
            // Names for all members are fetched in one lookup; a missing MOID gives a null name to
            // the cache calls.
            HashMap<Long, String> moidVsMoNameMap = this.getMoNames(newMOIDList);
            Iterator itr = newMOIDList.iterator();
            while (itr.hasNext()) {
                long id = (Long) itr.next();
                Row addGrouprow = new Row(tableName);
                addGrouprow.set("MOID", (long) id);
                addGrouprow.set("GROUPID", groupID);
                dObj.addRow(addGrouprow);
                addAlertRow = new Row("LOGICALGROUPMEMBERTOALERT");
                addAlertRow.set("GROUPID", groupID);
                addAlertRow.set("MEMBERID", (long) id);
                dObj.addRow(addAlertRow);
                String moName = (String) moidVsMoNameMap.get(id);
                OpmanagerLogicalGroupCache.getInstance().addMOvsGroupIDCache(moName, groupID);
                OpmanagerLogicalGroupCache.getInstance().addMoToGroupPropsCache(id, moName, groupID);
                // groupType must not be null.
                if (groupType.equals("interface")) {
                    Iterator it = ruleObj.getRows("RULESET");
                    while (it.hasNext()) {
                        Row dRow = (Row) it.next();
                        String name = (String) dRow.get("NAME");
                        // Only the rule sets whose name equals the group name, ignoring case, get
                        // a definition for the member.
                        if (groupName.equalsIgnoreCase(name)) {
                            APIDBUtil.getInstance().populateRuleDefinition(dObj, MODBUtil.getInstance().getDisplayNameForID(id), 5, "501", dRow.get("SETID").toString(), "7", null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Set getAllDevicesFromGroup(String groupName) {
        Set toRet = new HashSet();
        Vector devices = new Vector();
        // A null group name yields an empty set without querying.
        if (groupName == null) {
            return toRet;
        }
        // The result is a comma-separated list of child group IDs; when it is empty, the group's
        // own ID is used instead.
        String groupIds = getInstance().getLogicalGroupChildGroups(groupName);
        if (groupIds != null && !groupIds.equals("")) {
            devices = getInstance().getDeviceNamesFromMultipleGroups(groupIds);
        } else {
            long groupId = getInstance().getGroupId(groupName);
            devices = getInstance().getDeviceNamesFromMultipleGroups(String.valueOf(groupId));
        }
        // The set removes devices that belong to more than one of the groups.
        toRet.addAll(devices);
        return toRet;
    }

    /**
     * Unlike the bulk path, this writes the row to the database at once.
     */
    public void addToAlertTable(long groupID, long moid) {
        try {
            DataObject addAlertDO = new WritableDataObject();
            Row addAlertRow = new Row("LOGICALGROUPMEMBERTOALERT");
            addAlertRow.set("GROUPID", groupID);
            addAlertRow.set("MEMBERID", moid);
            addAlertDO.addRow(addAlertRow);
            DataAccess.add(addAlertDO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Set<Long> getMOIDvsMONames(String moNames) {
        Set moidList = new HashSet();
        try {
            // A null argument throws inside the try and yields an empty set.
            String[] moNamesArr = moNames.split(",");
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            addGroupIdSQI.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            // The whole array goes into one criteria, so a single query covers all names.
            Criteria crit = new Criteria(new Column("MANAGEDOBJECT", "NAME"), moNamesArr, 8);
            addGroupIdSQI.setCriteria(crit);
            DataObject dObj = DataAccess.get(addGroupIdSQI);
            if (!dObj.isEmpty()) {
                Row r;
                Long moid;
                Iterator itr = dObj.getRows("MANAGEDOBJECT");
                while (itr.hasNext()) {
                    r = (Row) itr.next();
                    moid = (Long) r.get("MOID");
                    moidList.add(moid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moidList;
    }

    public Set<String> getMoNamesFromMoids(Set<Long> moids) {
        Set<String> moidNames = new HashSet();
        try {
            Long[] moidsArray = moids.toArray(new Long[moids.size()]);
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            addGroupIdSQI.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            Criteria crit = new Criteria(new Column("MANAGEDOBJECT", "MOID"), moidsArray, 8);
            addGroupIdSQI.setCriteria(crit);
            DataObject dObj = DataAccess.get(addGroupIdSQI);
            if (!dObj.isEmpty()) {
                Row r;
                String moNames;
                Iterator itr = dObj.getRows("MANAGEDOBJECT");
                while (itr.hasNext()) {
                    r = (Row) itr.next();
                    moNames = (String) r.get("NAME");
                    moidNames.add(moNames);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moidNames;
    }

    /**
     * Returns -1 when nothing matches, the aggregate is null, or the query fails.
     */
    public int getMinValueOfElementMickey(String groupMoMembers, String type) {
        int minimumValue = -1;
        Connection conn = null;
        DataSet ds = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            SelectQuery sq = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            Criteria colCriteria = new Criteria(new Column("MANAGEDOBJECT", "NAME"), groupMoMembers.split(","), 8);
            sq.setCriteria(colCriteria);
            if ("status".equalsIgnoreCase(type)) {
                Column minStatus = new Column("MANAGEDOBJECT", "STATUS").minimum();
                minStatus.setColumnAlias("minValue");
                sq.addSelectColumn(minStatus);
            } else if ("state".equalsIgnoreCase(type)) {
                Column minState = new Column("MANAGEDOBJECT", "STATE");
                minState.setColumnAlias("minValue");
                sq.addSelectColumn(minState);
                // In the state branch the rows are filtered on STATE and grouped by it, so the
                // loop below may see several rows.
                colCriteria = colCriteria.and(new Criteria(new Column("MANAGEDOBJECT", "STATE"), "2", 0));
                sq.setCriteria(colCriteria);
                sq.addGroupByColumn(new Column("MANAGEDOBJECT", "STATE"));
            }
            relAPI.getSelectSQL(sq);
            conn = relAPI.getConnection();
            ds = relAPI.executeQuery(sq, conn);
            if (ds != null) {
                // Only the last row's value survives the loop.
                while (ds.next()) {
                    minimumValue = ds.getValue("minValue") != null ? (Integer) ds.getValue("minValue") : -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return minimumValue;
    }

    /**
     * Returns 0 when every name exists, the input is empty, or no audit map is given; otherwise it
     * returns 7501 for device groups and 7500 for other types, and puts the unknown names in
     * auditMap.
     */
    public int validateGroupElementsMickey(String elementsInGroup, HashMap auditMap, String groupType) {
        try {
            if (elementsInGroup == null || elementsInGroup.equals("")) {
                return 0;
            }
            String[] elemnentsArray = elementsInGroup.split(",");
            List elementList = new ArrayList();
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            addGroupIdSQI.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            Criteria crit = new Criteria(new Column("MANAGEDOBJECT", "NAME"), elemnentsArray, 8);
            addGroupIdSQI.setCriteria(crit);
            DataObject dObj = DataAccess.get(addGroupIdSQI);
            if (!dObj.isEmpty()) {
                Row r;
                String moName;
                Iterator itr = dObj.getRows("MANAGEDOBJECT");
                while (itr.hasNext()) {
                    r = (Row) itr.next();
                    moName = String.valueOf(r.get("NAME"));
                    elementList.add(moName);
                }
            }
            List invalidElementsList = new ArrayList();
            if (elemnentsArray.length != 0) {
                for (String elements : elemnentsArray) {
                    // The comparison is exact and case-sensitive against the stored names.
                    if (elementList.contains(elements)) continue;
                    invalidElementsList.add(elements);
                }
            }
            if (invalidElementsList == null || (invalidElementsList != null && invalidElementsList.isEmpty()) || auditMap == null) {
                return 0;
            }
            if (groupType.equalsIgnoreCase("device")) {
                auditMap.put("Devices", invalidElementsList);
                return 7501;
            }
            auditMap.put("Interfaces", invalidElementsList);
            return 7500;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Map getAlertProps(List groupIDs) {
        Map alertProps = new HashMap();
        try {
            // Group IDs are passed to the criteria as strings.
            String[] groupIDsArray = new String[groupIDs.size()];
            for (int i=0; i<groupIDs.size(); i++) {
                groupIDsArray[i] = String.valueOf(groupIDs.get(i));
            }

            SelectQueryImpl groupSQI = new SelectQueryImpl(new Table("LOGICALGROUPADDITIONALPARAMS"));
            groupSQI.addSelectColumn(new Column("LOGICALGROUPADDITIONALPARAMS", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUPADDITIONALPARAMS", "GROUPID"), groupIDsArray, 8);
            groupSQI.setCriteria(crit);

            DataObject dObj = DataAccess.get(groupSQI);
            if (!dObj.isEmpty()) {
                Iterator itr = dObj.getRows("LOGICALGROUPADDITIONALPARAMS");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    // Rows for the same group are merged into one Properties object: names are
                    // upper-cased and values lower-cased.
                    long groupID = (long)r.get("GROUPID");
                    Properties props = (Properties) alertProps.get(groupID);
                    if (props != null) {
                        props.put(String.valueOf(r.get("PROPNAME")).toUpperCase(), String.valueOf(r.get("PROPVALUE")).toLowerCase());
                    } else {
                        props = new Properties();
                        props.put(String.valueOf(r.get("PROPNAME")).toUpperCase(), String.valueOf(r.get("PROPVALUE")).toLowerCase());
                    }
                    // ALERTTYPE falls back to the class-wide default only while no row for the
                    // group has set it; a later ALERTTYPE row overwrites the default.
                    if (!props.containsKey("ALERTTYPE")) {
                        props.put("ALERTTYPE", defaultAlertType);
                    }

                    // The map is keyed by the primitive group ID boxed to Long, so lookups must
                    // use Long.
                    alertProps.put(groupID, props);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertProps;
    }

    /**
     * Both maps are built from the same query; this one maps name to ID and the next maps ID to
     * name, with both values as strings.
     */
    public HashMap getAllDeviceGroupNamevsIdmap() throws Exception {
        HashMap namevsId = new HashMap();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("LOGICALGROUP"));
            sq.addSelectColumn(new Column("LOGICALGROUP", "*"));
            sq.setCriteria(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "interface", 1, false));
            DataObject dobj = DataAccess.get(sq);
            Iterator groups = dobj.getRows("LOGICALGROUP");
            while (groups.hasNext()) {
                Row group = (Row) groups.next();
                namevsId.put(String.valueOf(group.get("NAME")), String.valueOf(group.get("GROUPID")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return namevsId;
    }

    public HashMap getAllDeviceGroupIdVsNamemap() throws Exception {
        HashMap namevsId = new HashMap();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("LOGICALGROUP"));
            sq.addSelectColumn(new Column("LOGICALGROUP", "*"));
            sq.setCriteria(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "interface", 1, false));
            DataObject dobj = DataAccess.get(sq);
            Iterator groups = dobj.getRows("LOGICALGROUP");
            while (groups.hasNext()) {
                Row group = (Row) groups.next();
                namevsId.put(String.valueOf(group.get("GROUPID")), String.valueOf(group.get("NAME")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return namevsId;
    }

    public void updateInterfaceGroupStatus(Map interfaceMoNames) {
        // disableGroupStatus turns off every group status update in this class.
        if (disableGroupStatus) {
            return;
        }

        Set groupsStatusUpdate = new HashSet();
        try {
            Set entry = interfaceMoNames.entrySet();
            List interfaceList = new ArrayList();
            Iterator itr = entry.iterator();
            while (itr.hasNext()) {
                Map.Entry me = (Map.Entry) itr.next();
                String moName = (String) me.getKey();
                Long moid = (Long) me.getValue();
                interfaceList.add(moName);
                try {
                    // The cache entry for an interface name carries "statusList", the IDs of the
                    // groups whose status depends on it; gathering them into one set means a group
                    // shared by several changed interfaces is recomputed only once.
                    ArrayList statusMoListForGroup = new ArrayList();
                    Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(moName);
                    if (prop != null) {
                        statusMoListForGroup = (ArrayList) prop.get("statusList");
                        groupsStatusUpdate.addAll(statusMoListForGroup);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            List groupsStatusList = new ArrayList(groupsStatusUpdate);
            this.updateInterfaceGroupStatus(groupsStatusList, interfaceList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateInterfaceGroupStatus(List statusMoListForGroup, List interfaceList) {
        try {
            if (disableGroupStatus) {
                return;
            }

            if (statusMoListForGroup != null ) {
                List groupsStatusList = this.getMinStatusAfterintfMoDeletion(statusMoListForGroup, interfaceList);
                // Index 0 holds the group-to-status map and index 1 the group-to-state map;
                // swapping them would write states as statuses.
                Map groupVsStateMap = (Map)groupsStatusList.get(1);
                Map groupVsStatusMap = (Map)groupsStatusList.get(0);
                for (int i = 0; i < statusMoListForGroup.size(); i++) {
                    // A group with no entry in the status map keeps the defaults, status 5 and
                    // state 1.
                    int minStatus = 5;
                    int minState = 1;
                    // Each element must be a Long, because the cast unboxes it; an Integer here
                    // throws ClassCastException.
                    long groupID = (long) statusMoListForGroup.get(i);
                    if (groupVsStatusMap.containsKey(groupID)) {
                        minStatus = (int) groupVsStatusMap.get(groupID);
                    }
                    if (groupVsStateMap.containsKey(groupID)) {
                        if (defaultAlertType.equalsIgnoreCase("STATE")) {
                            minState = (int) groupVsStateMap.get(groupID);
                        } else {
                            // Unless the alert type is STATE, state follows status: status 5 keeps
                            // state 1, any other status gives state 2. For example, status 3
                            // yields state 2.
                            minState = minStatus == 5 ? minState : 2; //Assigning min state based on status
                        }
                    }
                    this.updateGroupStateStatus(groupID, minStatus, minState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDeviceGroupStateStatus(String moName, Long groupID, Long deviceMOID, String moCategory) {
        try {
            if (disableGroupStatus) {
                return;
            }

            Properties prop = this.getMinValues(groupID);
            int minstatus = 5;
            int minstate = 1;
            if (prop != null) {
                minstatus = (int) prop.get("STATUS");
                // Same derivation as for interfaces: state is read from the database only for the
                // STATE alert type.
                if (defaultAlertType.equals("STATE")) {
                    minstate = (int) prop.get("STATE");
                } else {
                    minstate = minstatus == 5 ? minstate : 2;
                }
            }
            // With notification profiles enabled, this path reads the alert properties and group
            // cache entry but never calls updateGroupStateStatus.
            if (alertNotificationProfileEnabled) {
                List groupIDs = new ArrayList();
                groupIDs.add(groupID);
                Map alertProps = LogicalGroupUtil.getInstance().getAlertProps(groupIDs);
                if (alertProps != null && alertProps.containsKey(groupID)) {
                    Properties groupProp = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupID);
                    String s = (String) groupProp.get("groupName");
                }
            } else {
                updateGroupStateStatus(groupID, minstatus, minstate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateMOGroupStateStatus(String moName) {
        if (disableGroupStatus) {
            return;
        }

        Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(moName);
        if (prop != null && !prop.isEmpty()) {
            List groupIDList = (List)prop.get("statusList");
            Map groupVSStatusStateMap = this.getMultiGroupMinValues(groupIDList, moName);
            for (int i =0; i < groupIDList.size(); i++) {
                Long groupID = (Long)groupIDList.get(i);
                int minState = 1;
                int minStatus = 5;
                // Every group in the status list needs at least one alert member row; otherwise
                // groupValues is null on the next line.
                Properties groupValues = (Properties)groupVSStatusStateMap.get(groupID);
                minStatus = (Integer)groupValues.get("STATUS");
                if (defaultAlertType.equals("STATE")) {
                    minState = (Integer)groupValues.get("STATE");
                } else {
                    minState = minStatus == 5 ? minState : 2; //assigning the state based on status value
                }
                this.updateGroupStateStatus(groupID, minStatus, minState);
            }
        }
    }

    public void updateMOGroupStateStatus(Long groupID) {
        this.updateMOGroupStateStatus(groupID, null);
    }

    public void updateMOGroupStateStatus(Long groupID, String moCategory) {
        try {
            if (disableGroupStatus) {
                return;
            }

            Properties prop = this.getMinValues(groupID);
            int minstatus = 5;
            int minstate = 1;
            if (prop != null) {
                minstatus = (int) prop.get("STATUS");
                if (defaultAlertType.equals("STATE")) {
                    minstate = (int) prop.get("STATE");
                } else {
                    minstate = minstatus == 5 ? minstate : 2;
                }
            }

            this.updateGroupStateStatus(groupID, minstatus, minstate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public Map getMultiGroupMinValues(List groupMOList, String moName) {
        Map groupVSStatusStateMap = new HashMap();
        ResultSet rs = null;
        PreparedStatementWrapper ps = null;
        try {
            if (groupMOList != null && !groupMOList.isEmpty()) {
                // One query returns the minimum status and state of the alert members of every
                // listed group, one row per group.
                String query = "select min(STATUS) as STATUS,min(MO.STATE) as STATE,LG.GROUPID from ManagedObject MO INNER JOIN LOGICALGROUPMEMBERTOALERT LG on LG.MEMBERID=MO.MOID where LG.GROUPID in(";
                String groupids = "";
                // Builds one placeholder per group. For three groups the string is ",?,?,?", which
                // becomes "?,?,?" once the leading comma is cut.
                for (int i =0; i < groupMOList.size(); i++) {
                    groupids = groupids + ",?";
                }

                if (!groupids.equals("")) {
                    groupids = groupids.substring(1);
                }
                query = query + groupids + " ) group by LG.GROUPID";
                int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
                ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
                PreparedStatement preparedStmt = ps.getPreparedStatement();
                int index = 1;
                // Parameters bind from index 1 in list order, matching the placeholders above;
                // every element must be a Long.
                for(Object groupId : groupMOList) {
                    preparedStmt.setLong(index++, (long) groupId);
                }
                rs = APIDBUtil.getInstance().getResultSet(preparedStmt);

                while (rs.next()) {
                    Properties groupValues = new Properties();
                    groupValues.put("STATUS" , rs.getInt(1));
                    groupValues.put("STATE" , rs.getInt(2));
                    groupValues.put("GROUPID" , rs.getLong(3));
                    // Keys are Long group IDs, so callers must look results up with a Long, not an
                    // Integer or a String.
                    groupVSStatusStateMap.put(rs.getLong(3), groupValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(rs != null) rs.close();
                // The prepared statement goes back to the pool even when the query fails.
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return groupVSStatusStateMap;
    }

}
