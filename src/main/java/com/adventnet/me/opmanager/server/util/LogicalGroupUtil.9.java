package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Read and write helpers for logical groups, built on the ManagedObject and LOGICALGROUP tables
 * and the group-to-device and group-to-interface mapping tables. Every method catches any
 * exception, prints the stack trace and returns whatever it had built so far. An empty result can
 * therefore mean either that no rows matched or that the query failed.
 */
public class LogicalGroupUtil {

    /**
     * Returns null for a null or empty id list, but an empty map when the query matches nothing or
     * throws, so callers must handle both. Keys are MOIDs and values are the NAME column.
     */
    public HashMap getMoNames(ArrayList moid) {
        HashMap<Long, String> moNamesList = new HashMap<Long, String>();
        try {
            if (moid == null || moid.isEmpty()) {
                return null;
            }
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("ManagedObject"));
            sqi.addSelectColumn(new Column("ManagedObject", "*"));
            // The whole id list goes into one criteria, so a single query runs however many ids
            // are passed.
            Criteria crit = new Criteria(new Column("ManagedObject", "MOID"), moid.toArray(), 8);
            sqi.setCriteria(crit);
            DataObject dobj = DataAccess.get(sqi);
            Iterator iter = dobj.getRows("ManagedObject");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                moNamesList.put((Long) row.get("MOID"), (String) row.get("NAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moNamesList;
    }

    public Map getGroupNames(String groupids) {
        // The split runs outside the try, so a null groupids throws NullPointerException to the
        // caller. "1,2," becomes ["1","2"] because trailing empty strings are dropped. The ids are
        // matched against MOID as strings.
        String[] groupID = groupids.split(",");
        Map groupNames = new HashMap();
        try {
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("ManagedObject"));
            sqi.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("ManagedObject", "MOID"), groupID, 8);
            sqi.setCriteria(crit);
            DataObject dObj = DataAccess.get(sqi);
            if (!dObj.isEmpty()) {
                Iterator itr = dObj.getRows("ManagedObject");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    String name = (String) r.get("NAME");
                    String displayName = (String) r.get("DISPLAYNAME");
                    // The map is keyed by NAME, not by the ids passed in, so two rows with the
                    // same NAME leave only the later display name.
                    groupNames.put(name, displayName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    /**
     * Joins the "key" property of each Properties entry with commas. For example, keys "a" and "b"
     * build ",a,b", which is returned as "a,b". An empty list returns "".
     */
    public String getAllMembersForCriteria(Properties groupProp) {
        List moNamesofElementsinGroups = getMoNamesFromRules(groupProp);
        int elementsSize = moNamesofElementsinGroups.size();
        String members = "";
        for (int i = 0; i < elementsSize; i++) {
            Properties prop = (Properties) moNamesofElementsinGroups.get(i);
            members = members + "," + ((String) prop.get("key"));
        }
        // Drops the leading comma that the loop adds before every entry, including the first.
        if (members != null && !members.equalsIgnoreCase("")) {
            members = members.substring(1);
        }
        return members;
    }

    public ArrayList getGroupDisplayNameList() {
        ArrayList groupNames = new ArrayList();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("ManagedObject", "TYPE"), "LogicalGroup", 0);
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                // Appending "" turns a null DISPLAYNAME into the text "null" instead of skipping
                // the row.
                groupNames.add(r.get("DISPLAYNAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public ArrayList getDisplayNamebasedTypeList(String groupType) {
        ArrayList displayNameList = new ArrayList();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), groupType, 0);
            // Rows whose GROUPTYPE is "group" are always included, whatever groupType is passed.
            // The same rule holds in the other type-filtered queries here.
            crit = crit.or(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "group", 0));
            addGroupIdSQI.setCriteria(crit);
            addGroupIdSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[]{"NAME"}, new String[]{"NAME"}, 2));
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                String groupDisplayName = r.get("DISPLAYNAME") + "";
                // On probe editions the display name is rewritten using the LOGICALGROUP row
                // joined to this ManagedObject row. Otherwise the raw DISPLAYNAME is used.
                if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
                  groupDisplayName = getDisplayNameOfGroupForFilter(groupDisplayName, addGroupIdDO.getRow("LOGICALGROUP", r));
                }
                displayNameList.add(groupDisplayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayNameList;
    }

    public ArrayList getGroupNamesbasedOnType(String groupType) {
        ArrayList groupNames = new ArrayList();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), groupType, 0);
            crit = crit.or(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "group", 0));
            addGroupIdSQI.setCriteria(crit);
            addGroupIdSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[]{"NAME"}, new String[]{"NAME"}, 2));
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                groupNames.add(r.get("NAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public ArrayList getGroupNamesList() {
        ArrayList groupNames = new ArrayList();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("LOGICALGROUP");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                groupNames.add(r.get("NAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public ArrayList getGroupIDList(String groupType) {
        ArrayList groupIDs = new ArrayList();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), groupType, 0);
            crit = crit.or(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "group", 0));
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("LOGICALGROUP");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                groupIDs.add(r.getLong("GROUPID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupIDs;
    }

    /**
     * Maps each matching group's MOID to its display name. Matching uses the same
     * groupType-or-"group" rule and the same probe rewrite as getDisplayNamebasedTypeList.
     */
    public HashMap getMoidGroupNamesForWidget(String groupType,String name) {
        HashMap groupNames = new HashMap<Long, String>();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            addGroupIdSQI.addJoin(new Join("ManagedObject", "LOGICALGROUP", new String[]{"NAME"}, new String[]{"NAME"}, 2));
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), groupType, 0);
            crit = crit.or(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "group", 0));
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                String groupDisplayName = r.get("DISPLAYNAME") + "";
                if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
                  groupDisplayName = getDisplayNameOfGroupForFilter(groupDisplayName, addGroupIdDO.getRow("LOGICALGROUP", r));
                }
                groupNames.put(r.get("MOID"), groupDisplayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public HashMap getMoidGroupNames() {
        HashMap groupNames = new HashMap<Long, String>();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("ManagedObject", "TYPE"), "LogicalGroup", 0);
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                groupNames.put(r.get("MOID"), r.get("DISPLAYNAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public HashMap getGroupandDisplayNames() {
        HashMap groupNames = new HashMap<String, String>();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("ManagedObject", "TYPE"), "LogicalGroup", 0);
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                groupNames.put(r.get("NAME"), r.get("DISPLAYNAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    /**
     * The MSP flag is checked first, so it wins if both edition flags are set. Returns null when
     * neither flag is set.
     */
    public HashMap getCentralVsProbeSyncedGroupNameMap() {
        if (NmsUtil.isMSPEdition) {
            return getLowerCaseGroupNameVsDisplayNameMap();
        } else if (NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
            return LogicalGroupSyncUtil.getInstance().getAllCentralVsProbeGroupNames();
        }
        return null;
    }

    private HashMap getLowerCaseGroupNameVsDisplayNameMap() {
        HashMap groupMONameVsDisplayMap = new HashMap();
        try {
            SelectQueryImpl groupSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            groupSQI.addSelectColumn(new Column("ManagedObject", "*"));
            groupSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            groupSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[]{"NAME"}, new String[]{"NAME"}, 2));
            DataObject getGroupMONameDO = DataAccess.get(groupSQI);
            Iterator groupRow = getGroupMONameDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                // Keys are lower-cased display names and values are NAME. Display names that
                // differ only by case, such as "Core" and "CORE", share the key "core", and the
                // later row wins.
                groupMONameVsDisplayMap.put((r.get("DISPLAYNAME") + "").toLowerCase(), r.get("NAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupMONameVsDisplayMap;
    }

    public HashMap getGroupNamesForFilters(String groupType) {
        HashMap groupNames = new HashMap();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            addGroupIdSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[]{"NAME"}, new String[]{"NAME"}, 2));
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), groupType, 0);
            crit = crit.or(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "group", 0));
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                String groupDisplayName = r.get("DISPLAYNAME") + "";
                if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
                  groupDisplayName = getDisplayNameOfGroupForFilter(groupDisplayName, addGroupIdDO.getRow("LOGICALGROUP", r));
                }
                // The "group_" prefix keys entries by MOID, so MOID 42 becomes "group_42".
                groupNames.put("group_" + r.get("MOID"), groupDisplayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public DataObject getDevicesDO(long groupID) {
        // Starts as an empty writable object, so callers get a non-null result even when the query
        // throws. It is replaced only when the query succeeds.
        DataObject addGroupIdDO = new WritableDataObject();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUPTODEVICE"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUPTODEVICE", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUPTODEVICE", "GROUPID"), Long.valueOf(groupID), 0);
            addGroupIdSQI.setCriteria(crit);
            addGroupIdSQI.addJoin(new Join("LOGICALGROUPTODEVICE", "ManagedObject", new String[]{"MOID"}, new String[]{"MOID"}, 1));
            addGroupIdDO = DataAccess.get(addGroupIdSQI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addGroupIdDO;
    }

    public DataObject getMultipleGroupsDevicesDO(String[] groupID) {
        DataObject addGroupIdDO = new WritableDataObject();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUPTODEVICE"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUPTODEVICE", "*"));
            // The ids stay strings from the caller and are matched against GROUPID in one query.
            Criteria crit = new Criteria(new Column("LOGICALGROUPTODEVICE", "GROUPID"), groupID, 8);
            addGroupIdSQI.setCriteria(crit);
            addGroupIdSQI.addJoin(new Join("LOGICALGROUPTODEVICE", "ManagedObject", new String[]{"MOID"}, new String[]{"MOID"}, 1));
            addGroupIdDO = DataAccess.get(addGroupIdSQI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addGroupIdDO;
    }

    public ArrayList getDevices(long groupID) {
        ArrayList deviceList = new ArrayList();
        try {
            DataObject addGroupIdDO = getDevicesDO(groupID);
            Iterator groupRow = addGroupIdDO.getRows("LOGICALGROUPTODEVICE");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                // MOIDs are returned as strings, so 1001L becomes "1001". A null MOID would become
                // "null".
                deviceList.add(r.get("MOID") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    public Vector getDeviceNames(String groupName) {
        // The group name is resolved to an id first, and the devices are then looked up by that
        // id.
        long groupID = getGroupId(groupName);
        Vector deviceNames = new Vector();
        try {
            DataObject addGroupIdDO = getDevicesDO(groupID);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                deviceNames.add(r.get("NAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceNames;
    }

    public Vector getDeviceNamesFromMultipleGroups(String groupids) {
        // Same splitting as getGroupNames: a null groupids throws before the try, and trailing
        // empty ids are dropped.
        String[] groupID = groupids.split(",");
        Vector deviceNames = new Vector();
        try {
            DataObject addGroupIdDO = getMultipleGroupsDevicesDO(groupID);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                deviceNames.add(r.get("NAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceNames;
    }

    public DataObject getInterfaceDO(long groupID) {
        DataObject addGroupIdDO = new WritableDataObject();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUPTOINTERFACE"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUPTOINTERFACE", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUPTOINTERFACE", "GROUPID"), Long.valueOf(groupID), 0);
            addGroupIdSQI.setCriteria(crit);
            addGroupIdSQI.addJoin(new Join("LOGICALGROUPTOINTERFACE", "ManagedObject", new String[]{"MOID"}, new String[]{"MOID"}, 1));
            addGroupIdDO = DataAccess.get(addGroupIdSQI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addGroupIdDO;
    }

    public Vector getInterfaceNames(String groupName) {
        long groupID = getGroupId(groupName);
        Vector interfaceNames = new Vector();
        try {
            DataObject addGroupIdDO = getInterfaceDO(groupID);
            if (addGroupIdDO != null && !addGroupIdDO.isEmpty()) {
                Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
                while (groupRow.hasNext()) {
                    Row r = (Row) groupRow.next();
                    interfaceNames.add(r.get("NAME") + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return interfaceNames;
    }

    public boolean getIsEnabled(String groupName) {
        // Defaults to true, so a group with no LOGICALGROUP row, or a failed query, reads as
        // enabled. If ISENABLED is null, the unboxing throws before the assignment, the exception
        // is caught, and true is returned. If more than one row matches the name, only the first
        // value is read.
        boolean isEnable = true;
        try {
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "NAME"), groupName, 0);
            SelectQueryImpl getStatusSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            getStatusSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            getStatusSQI.setCriteria(crit);
            DataObject getStatusDO = DataAccess.get(getStatusSQI);
            if (getStatusDO != null && !getStatusDO.isEmpty()) {
                isEnable = (Boolean) getStatusDO.getFirstValue("LOGICALGROUP", "ISENABLED");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnable;
    }

    /**
     * Inserts one mapping row without checking whether the pair already exists. Any exception from
     * the insert is printed and not rethrown, so the caller cannot tell whether the row was added.
     */
    public void adddeviceToMapTable(long moid, long groupID) {
        try {
            DataObject addGroupDO = new WritableDataObject();
            Row addGroupRow1 = new Row("LOGICALGROUPTODEVICE");
            addGroupRow1.set("GROUPID", Long.valueOf(groupID));
            addGroupRow1.set("MOID", Long.valueOf(moid));
            addGroupDO.addRow(addGroupRow1);
            DataAccess.add(addGroupDO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as adddeviceToMapTable, but writes to the interface mapping table.
     */
    public void addInterfaceToMapTable(long moid, long groupID) {
        try {
            DataObject addGroupDO = new WritableDataObject();
            Row addGroupRow1 = new Row("LOGICALGROUPTOINTERFACE");
            addGroupRow1.set("GROUPID", Long.valueOf(groupID));
            addGroupRow1.set("MOID", Long.valueOf(moid));
            addGroupDO.addRow(addGroupRow1);
            DataAccess.add(addGroupDO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
