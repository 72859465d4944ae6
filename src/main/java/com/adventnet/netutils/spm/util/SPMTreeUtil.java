/*
 * Builds and edits a tree of switch groups stored in the SPMTreeGroups, SPMTreeRelation and
 * SPMTreeToSwitch tables. In that tree each group or switch node has a GID and a relation row
 * whose PID points to its parent, and GID 0 is the root. The read methods turn query rows into
 * flat lists of JSON node objects, each pointing to its parent by id, for a tree widget. The write
 * methods add switch nodes, create missing groups along a backslash path and move nodes to another
 * group. User scope rules from OpUtilsUserScopeUtil decide which groups a user may see, create
 * under or move.
 */
package com.adventnet.netutils.spm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.spm.SPMConstant;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only field is the logger. Every method except getSPMParentGroupName and getDemoSPMTree is
 * static. Most methods catch their own exceptions, log them and return null or a fallback, but
 * getUserScopeParentNodeIDS lets its exceptions propagate to the caller.
 */
public class SPMTreeUtil {

    private static Logger logger = java.util.logging.Logger.getLogger(SPMTreeUtil.class.getName());

    /**
     * Delegates to the probe-aware overload with a null probe id.
     */
    public static JSONObject getSPMTreeArray() {
        return getSPMTreeArray(null);
    }

    /**
     * Runs one joined query over groups, relations, switch configs and resources, then maps each
     * row to a node object with id, parent, text, icon and sortValue. The nodes are wrapped as
     * {"TreeArray": [...]}. On any exception it logs and returns null, so callers must handle a
     * missing tree.
     */
    public static JSONObject getSPMTreeArray(String probeid) {

        JSONArray jsonArr = new JSONArray();
        try {

            SelectQuery query = new SelectQueryImpl(new Table("SPMTreeGroups"));
            // The type 2 join needs a relation row for every group. The type 1 joins below still
            // return group rows that have no switch, with the switch columns left empty, and the
            // loop builds plain folder nodes from those rows.
            query.addJoin(new Join(new Table("SPMTreeGroups"), new Table("SPMTreeRelation"), new String[]{"GID"}, new String[]{"GID"}, 2));
            query.addJoin(new Join(new Table("SPMTreeGroups"), new Table("SPMTreeToSwitch"), new String[]{"GID"}, new String[]{"GID"}, 1));
            query.addJoin(new Join(new Table("SPMTreeToSwitch"), new Table("SPMInputConfig"), new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 1));
            query.addJoin(new Join("SPMInputConfig", "IPResources", new String[]{"SWITCH_ID"}, new String[]{"RESOURCEID"}, 1));
            query.addJoin(new Join("SPMInputConfig", "SNMPResources", new String[]{"SWITCH_ID"}, new String[]{"RESOURCEID"}, 1));

            // The loop reads these columns by position: 0 GID, 1 GROUPNAME, 2 PID, 3 ISLEAF, 4
            // SWITCHNAME, 5 ADDRINLONG, 6 PROBEID, 7 RESOURCEID, 8 SYSNAME, 9 DNSNAME. Adding or
            // reordering a column shifts every getValueAt index below.
            query.addSelectColumn(new Column("SPMTreeGroups", "GID"));
            query.addSelectColumn(new Column("SPMTreeGroups", "GROUPNAME"));
            query.addSelectColumn(new Column("SPMTreeRelation", "PID"));
            query.addSelectColumn(new Column("SPMTreeRelation", "ISLEAF"));
            query.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
            query.addSelectColumn(new Column("IPResources", "ADDRINLONG"));
            query.addSelectColumn(new Column("SPMInputConfig", "PROBEID"));
            query.addSelectColumn(new Column("SNMPResources", "RESOURCEID"));
            query.addSelectColumn(new Column("SNMPResources", "SYSNAME"));
            query.addSelectColumn(new Column("IPResources", "DNSNAME"));
            String displayName = SPMUtil.displayNameOnSPMTree();
            // Sets the order in which switch labels are tried. A setting of SysName gives
            // [SysName, DnsName, SwitchName], DnsName gives [DnsName, SysName, SwitchName], and
            // any other value leaves only [SwitchName].
            java.util.ArrayList displayNamePriority = new java.util.ArrayList();
            displayNamePriority.add("SwitchName");
            if (displayName.equals("SysName")) {
                displayNamePriority.add(0, "SysName");
                displayNamePriority.add(1, "DnsName");
            } else if (displayName.equals("DnsName")) {
                displayNamePriority.add(0, "DnsName");
                displayNamePriority.add(1, "SysName");
            }
            java.util.ArrayList sortColumnList = new java.util.ArrayList();
            // Rows come back sorted by switch name and then by group name, so nodes are emitted in
            // that order.
            sortColumnList.add(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME"), true));
            sortColumnList.add(new SortColumn(new Column("SPMTreeGroups", "GROUPNAME"), true));
            query.addSortColumns(sortColumnList);

            OpUtilsUserScopeUtil opuusc = new OpUtilsUserScopeUtil();
            // A null result means the user has no group restriction and the query runs without
            // criteria. Otherwise rows are limited to children of the selected groups.
            Long[] selGroup = opuusc.getSPMSelectedGroups();
            if (selGroup != null) {
                Criteria cri = new Criteria(new Column("SPMTreeRelation", "PID"), selGroup, 8);
                ArrayList allpids = getUserScopeParentNodeIDS();
                if (allpids != null) {
                    // The OR with the ancestor ids keeps every group on the path from the root
                    // down to the selected groups, so the restricted tree stays connected.
                    // getUserScopeParentNodeIDS always returns a list, so this criteria is set
                    // whenever selGroup is non-null.
                    query.setCriteria(cri.or(new Criteria(new Column("SPMTreeRelation", "GID"), allpids.toArray(new Long[allpids.size()]), 8)));
                }
            }
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
            TableModel tm = SQLQueryAPI.getAsTableModel(actualSQL, null);
            for (int i = 0; i < tm.getRowCount(); i++) {
                // Concatenating with "" turns a null cell into the text "null", which is why the
                // name checks below compare against "null" as well as the empty string.
                String isLeaf = "" + tm.getValueAt(i, 3);
                String cid = "SPMGROUP_" + tm.getValueAt(i, 0);
                String pID = "SPMGROUP_" + tm.getValueAt(i, 2);
                String groupname = "" + tm.getValueAt(i, 1);
                String sysName = "" + tm.getValueAt(i, 8);
                String dnsName = "" + tm.getValueAt(i, 9);
                JSONObject jsonObj = new JSONObject();
                // A row with ISLEAF 1 is a switch, so its id gets the SWITCH_ prefix instead of
                // SPMGROUP_.
                if (isLeaf.equalsIgnoreCase("1")) {
                    cid = "SWITCH_" + tm.getValueAt(i, 0);

                }
                // An ISLEAF 2 row keeps its raw PID as parent, without the prefix. Group 0 is
                // turned into the top node: its parent becomes "#", its name key is translated and
                // it gets the company icon.
                if (isLeaf.equalsIgnoreCase("2")) {
                    cid = "SPMGROUP_" + tm.getValueAt(i, 0);
                    jsonObj.put("id", cid);
                    jsonObj.put("parent", tm.getValueAt(i, 2));
                    String i18nName = "" + tm.getValueAt(i, 1);
                    if (cid.equals("SPMGROUP_0")) {
                        i18nName = I18nUtil.getMsg(i18nName);
                        jsonObj.put("parent", "#");
                        jsonObj.put("icon", "yourcompany");
                    }
                    jsonObj.put("text", i18nName);
                    jsonObj.put("sortValue", i18nName);
                    jsonArr.put(jsonObj);
                } else {
                    // Rows that are not ISLEAF 2 are plain groups or switches, and their parent is
                    // the prefixed id of the PID.
                    jsonObj = new JSONObject();
                    jsonObj.put("id", cid);
                    jsonObj.put("parent", pID);
                    jsonObj.put("icon", "newfolder");
                    //For Default Group translation
                    if (groupname.equals("opu.common.DEFAULT_GROUP")) {
                        groupname = I18nUtil.getMsg(groupname);
                        jsonObj.put("icon", "defaultgroup");
                    } else if(groupname.equals("opu.spm.DISCOVERED_SWITCHES")){
                        groupname = I18nUtil.getMsg(groupname);
                        continue;
                    }
                    jsonObj.put("sortValue", groupname);
                    if (isLeaf.equalsIgnoreCase("1")) {// for Switches: isLeaf==1
                        jsonObj.put("icon", "switch");
                        // When the switch name passes the IP check, sortValue becomes the numeric
                        // ADDRINLONG column instead of the name. That way addresses sort by value
                        // rather than as text.
                        String sortValue = "" + tm.getValueAt(i, 5);
                        if (CommonUtil.validateIP(groupname)) {
                            jsonObj.put("sortValue", sortValue);
                        }
                        // When the server role is 1, the node also carries the switch name joined
                        // to its probe id with a dot.
                        if (NmsUtil.getServerRole() == 1) {
                            jsonObj.put("switchWithProbe", groupname + "." + tm.getValueAt(i, 6));
                        }
                        // Uses the first label in priority order that is neither blank nor "null",
                        // and stores the other names as extra fields. For example, with priority
                        // [SysName, DnsName, SwitchName], an empty sysName and a set dnsName, the
                        // text is the DNS name. SwitchName always succeeds, so the loop ends with
                        // a label.
                        for (int index = 0; index < displayNamePriority.size(); index++) {
                            if (displayNamePriority.get(index).equals("DnsName")) {
                                if (dnsName.trim().equals("") || dnsName.equals("null")) {
                                    continue;
                                }
                                jsonObj.put("text", dnsName);
                                jsonObj.put("SysName", sysName);
                                jsonObj.put("switchname", groupname);
                                break;
                            } else if (displayNamePriority.get(index).equals("SysName")) {
                                if (sysName.trim().equals("") || sysName.equals("null")) {
                                    continue;
                                }
                                jsonObj.put("text", sysName);
                                jsonObj.put("switchname", groupname);
                                jsonObj.put("DnsName", dnsName);
                                break;
                            } else if (displayNamePriority.get(index).equals("SwitchName")) {
                                jsonObj.put("text", groupname);
                                jsonObj.put("SysName", sysName);
                                jsonObj.put("DnsName", dnsName);
                                break;
                            }
                        }
                    } else {
                        // Plain groups show their stored name, with only the default group name
                        // translated above.
                        jsonObj.put("text", groupname);
                    }

                    jsonArr.put(jsonObj);
                }
            }
            JSONObject treeJSonObject = new JSONObject();
            treeJSonObject.put("TreeArray", jsonArr);
            return treeJSonObject;

        } catch (Exception e) {
            e.printStackTrace();
            logger.log(java.util.logging.Level.WARNING, " Exception in getSPMTreeArray  {0}", e);
        }
        return null;
    }

    /**
     * Lists switches whose config STATUS equals the discovered-switches status, in the same
     * {"TreeArray": [...]} shape, or returns null on failure.
     */
    public static JSONObject getDiscoveredSwitches() {

        JSONArray jsonArr = new JSONArray();
        try {

            SelectQuery query = new SelectQueryImpl(new Table("SPMTreeGroups"));
            Join treeJoin = new Join(new Table("SPMTreeGroups"), new Table("SPMTreeRelation"), new String[]{"GID"}, new String[]{"GID"}, 2);
            query.addJoin(treeJoin);
            treeJoin = new Join(new Table("SPMTreeGroups"), new Table("SPMTreeToSwitch"), new String[]{"GID"}, new String[]{"GID"}, 1);
            query.addJoin(treeJoin);
            treeJoin = new Join(new Table("SPMTreeToSwitch"), new Table("SPMInputConfig"), new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 1);
            query.addJoin(treeJoin);
            Criteria cr1 = new Criteria(new Column("SPMInputConfig", "STATUS"), Integer.valueOf(SPMConstant.SPM_DISCOVERED_SWITCHES_STATUS), 0);
            query.setCriteria(cr1);
            query.addSelectColumn(new Column("SPMTreeGroups", "GID"));
            query.addSelectColumn(new Column("SPMTreeGroups", "GROUPNAME"));
            query.addSelectColumn(new Column("SPMTreeRelation", "PID"));
            query.addSelectColumn(new Column("SPMTreeRelation", "ISLEAF"));
            query.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
            SortColumn sortColumn = new SortColumn(new Column("SPMInputConfig", "SWITCHNAME"), true);
            query.addSortColumn(sortColumn);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
            TableModel tm = SQLQueryAPI.getAsTableModel(actualSQL, null);
            for (int i = 0; i < tm.getRowCount(); i++) {
                String isLeaf = "" + tm.getValueAt(i, 3);
                // Only ISLEAF 1 rows are kept. Their id is the bare GID with no prefix, and their
                // parent uses the GROUP_ prefix instead of the SPMGROUP_ prefix used by
                // getSPMTreeArray.
                String cid = "SWITCH_" + tm.getValueAt(i, 0);
                String pID = "GROUP_" + tm.getValueAt(i, 2);
                String groupname = "" + tm.getValueAt(i, 1);
                if (isLeaf.equalsIgnoreCase("1")) {
                    cid = "" + tm.getValueAt(i, 0);
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("id", cid);
                    jsonObj.put("parent", pID);
                    jsonObj.put("text", groupname);
                    jsonArr.put(jsonObj);
                }
            }
            JSONObject treeJSonObject = new JSONObject();
            treeJSonObject.put("TreeArray", jsonArr);
            return treeJSonObject;

        } catch (Exception e) {
            e.printStackTrace();
            logger.log(java.util.logging.Level.WARNING, " Excemtion in getDiscoveredSwitches  " + e);
        }
        return null;
    }

    /**
     * Creates a group row named after the switch, a leaf relation row under parentID and a mapping
     * row to configID. It returns the new GID as text, or null if the insert fails.
     */
    public static String addNewSwitchInTreeGroup(Long configID, String groupName, String parentID) {
        try {
            logger.log(java.util.logging.Level.WARNING, " addNewSwitchInTreeGroup called $$$$$$$$$$$$$$$$$$  ");

            Row treeGroup = new Row("SPMTreeGroups");
            treeGroup.set("GROUPNAME", groupName);

            Row treeRelationRow = new Row("SPMTreeRelation");
            // The GID of the new group row is set into both child rows before anything is stored,
            // so all three rows share one key.
            treeRelationRow.set("GID", treeGroup.get("GID"));
            treeRelationRow.set("PID", parentID);
            treeRelationRow.set("ISLEAF", new Integer(1));

            Row treeToSwitchRow = new Row("SPMTreeToSwitch");
            treeToSwitchRow.set("GID", treeGroup.get("GID"));
            treeToSwitchRow.set("CONFIG_ID", configID);

            DataObject data = DataAccess.constructDataObject();
            data.addRow(treeGroup);
            data.addRow(treeRelationRow);

            data.addRow(treeToSwitchRow);
            // All three rows go in through a single add call on one DataObject, rather than three
            // separate writes.
            DataAccess.add(data);
            // clear the "switch not grouped" event alert
            MessageProvider.getInstance().hideMessageForAction("OpUSwitchNotGrouped");
            logger.log(java.util.logging.Level.INFO, " addNewSwitchInTreeGroup data $$$$$$$$$$$$$$$$$$ {0} ", data);
            // The GID is read only after the add, so the returned text is the key the new row was
            // stored with.
            return "" + treeGroup.get("GID");
        } catch (Exception e) {

            logger.log(java.util.logging.Level.WARNING, " Excemtion in addNewSwitchInTreeGroup  " + e);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves the path for the current user's scope by passing a null username.
     */
    public static Map getParentNodeID(String path) {
        return getParentNodeID(path, null);

    }

    // Resolves a backslash-separated group path, creating any missing groups on the way
    public static Map getParentNodeID(String path, String username) {
        // A null or blank path falls back to the default group. The returned map always has NAME
        // and GID. It gains an "error" key only when an existing group on the path is outside the
        // user's scope.
        if (path == null || path.trim().length() == 0) {
            path = "Default Group";
        }
        logger.log(Level.WARNING, "getParentNodeID path  : {0} ", path);
        Map rootNodeMap = new HashMap();
        // These values are returned unchanged if the walk below stops on an exception before it
        // reaches any group.
        rootNodeMap.put("NAME", "opu.common.DEFAULT_GROUP");
        rootNodeMap.put("GID", "2");
        if (path != null && path.length() > 0) {
            try {

                // Each backslash is a delimiter, and empty tokens between repeated backslashes are
                // dropped. For example, "Default Group\\Lab" yields [opu.common.DEFAULT_GROUP,
                // Lab].
                StringTokenizer token = new StringTokenizer(path, "\\\\");

                java.util.ArrayList pathValues = new java.util.ArrayList();
                int inc = 0;

                while (token.hasMoreElements()) {
                    String treeNode = token.nextToken();

                    // The user-typed default group name is matched in any letter case and is
                    // swapped for the stored message key.
                    if (treeNode != null && treeNode.equalsIgnoreCase("Default Group")) {
                        treeNode = "opu.common.DEFAULT_GROUP";
                    }
                    pathValues.add(inc, treeNode);

                    inc++;

                }
                SelectQuery selectQuery = new SelectQueryImpl(new Table("SPMTreeGroups"));
                selectQuery.addSelectColumn(new Column(null, "*"));
                Join snmpJoin = new Join(new Table("SPMTreeGroups"), new Table("SPMTreeRelation"), new String[]{"GID"}, new String[]{"GID"}, 2);
                selectQuery.addJoin(snmpJoin);
                // The walk starts under the root (PID 0) and moves one level down per path token.
                // Each step looks for a group with that name whose parent is the previous step's
                // GID.
                Object parentID = "0";
                Row rootNodeRow;
                OpUtilsUserScopeUtil opuusc = new OpUtilsUserScopeUtil(username);
                for (int i = 0; i < pathValues.size(); i++) {
                    Criteria criteria = new Criteria(new Column("SPMTreeGroups", "GROUPNAME"), pathValues.get(i), 0, false);
                    Criteria criteria1 = new Criteria(new Column("SPMTreeRelation", "PID"), parentID, 0);
                    selectQuery.setCriteria(criteria.and(criteria1));
                    DataObject dataObject = DataAccess.get(selectQuery);
                    logger.log(Level.INFO, "getParentNodeID dataObject  : {0} ", dataObject);
                    // Reads the group row from the fetched result using only the name criteria.
                    rootNodeRow = dataObject.getRow("SPMTreeGroups", criteria);
                    if (rootNodeRow != null) {
                        rootNodeMap.put("GID", "" + rootNodeRow.get("GID"));
                        rootNodeMap.put("NAME", "" + rootNodeRow.get("GROUPNAME"));

                        logger.log(Level.INFO, "getParentNodeID parentNodeMap  : {0} ", rootNodeMap);
                        parentID = rootNodeRow.get("GID");
                        // As soon as one existing group on the path is outside the user's scope,
                        // the method returns with the error. Groups created in earlier steps of
                        // this call stay in place.
                        if (!opuusc.isSPMGroupAssociateWithUser(new Long("" + rootNodeRow.get("GID")))) {
                            rootNodeMap.put("error", rootNodeMap.get("NAME") + " group is not associated to this user");
                            return rootNodeMap;
                        }
                    } else {
                        // A missing group is created as a non-leaf (ISLEAF 0) under the current
                        // parent. Its new GID becomes the parent for the next token.
                        Row treeGroup = new Row("SPMTreeGroups");
                        treeGroup.set("GROUPNAME", pathValues.get(i));
                        Row treeRelationRow = new Row("SPMTreeRelation");
                        treeRelationRow.set("GID", treeGroup.get("GID"));
                        treeRelationRow.set("PID", parentID);
                        treeRelationRow.set("ISLEAF", new Integer(0));
                        dataObject.addRow(treeGroup);
                        dataObject.addRow(treeRelationRow);
                        // The new rows were added to the DataObject fetched for this step, so
                        // update stores them.
                        DataAccess.update(dataObject);
                        // clear the "switch not grouped" event alert
                        MessageProvider.getInstance().hideMessageForAction("OpUSwitchNotGrouped");
                        Object preParentID = parentID;
                        parentID = treeGroup.get("GID");

                        rootNodeMap.put("GID", "" + treeGroup.get("GID"));
                        rootNodeMap.put("NAME", "" + treeGroup.get("GROUPNAME"));

                        logger.log(Level.INFO, "getParentNodeID parentNodeMap  : {0} ", rootNodeMap);
                        // Records the new group in the scope table together with the GID of the
                        // group it was created under.
                        opuusc.addSPMGroupINScopeTable(parentID, new Long("" + preParentID));
                    }
                }
                return rootNodeMap;
            } catch (Exception e) {
                e.printStackTrace();
                logger.log(Level.WARNING, "getParentNodeID Exception " + e);
                // On failure the caller gets the last group that was resolved or created, not an
                // error key.
                return rootNodeMap;
            }
        }
        return rootNodeMap;
    }

    /**
     * Joins the array with commas. A null array gives null, an empty array gives "0", and
     * {"4","7"} gives "4,7".
     */
    public static String getStringValueFromArray(String[] strArray) {
        try {
            String str = null;
            if (strArray == null) {
                return null;
            }
            int i = 0;
            for (i = 0; i < strArray.length; i++) {
                if (i == 0) {
                    str = strArray[i];
                } else {
                    str = str + "," + strArray[i];
                }
            }
            // The counter is still 0 only when the array is empty, and "0" is returned for that
            // case.
            if (i == 0) {
                str = "0";
            }
            return str;
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "getStringValueFromArray Exception " + ex);
            return null;
        }
    }

    /**
     * Reads request parameters into a criteria and delegates to the criteria overload. It returns
     * null when neither parameter is present or when lookup fails.
     */
    public static String[] getSwitchConfigIds(HttpServletRequest request) {
        try {
            String switchName = request.getParameter("SwitchNameFrmTree");
            String groupId = request.getParameter("treeGID");
            logger.log(Level.INFO, " getSwitchConfigIds groupId {0}  ", new Object[]{groupId});
            Criteria criteria = null;
            // A switch name, when given, takes precedence over the group id parameter.
            if (switchName != null) {
                criteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName, 0);
            } else if (groupId != null) {
                // A comma list such as "3,8" matches switches under any of those parent groups. A
                // single id is matched by equality.
                if (groupId.contains(",")) {
                    criteria = new Criteria(new Column("SPMTreeRelation", "PID"), groupId.split(","), 8);
                } else {
                    criteria = new Criteria(new Column("SPMTreeRelation", "PID"), groupId, 0);
                }
            }
            if (criteria == null) {
                return null;
            }
            return getSwitchConfigIds(criteria);
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.WARNING, " getSwitchConfigIds Exception " + e);
            return null;
        }
    }

    /**
     * Returns the CONFIG_ID of every switch that has both a tree mapping and a relation row and
     * matches the criteria. It returns null for a null criteria, no matches or an error.
     */
    public static String[] getSwitchConfigIds(Criteria criteria) {
        try {
            logger.log(Level.INFO, " getSwitchConfigIds criteria {0}  configId-->{1}", new Object[]{criteria});
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SPMInputConfig"));
            Join spmJoin = new Join(new Table("SPMInputConfig"), new Table("SPMTreeToSwitch"), new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 2);
            selectQuery.addJoin(spmJoin);
            spmJoin = new Join(new Table("SPMTreeToSwitch"), new Table("SPMTreeRelation"), new String[]{"GID"}, new String[]{"GID"}, 2);
            selectQuery.addJoin(spmJoin);
            selectQuery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
            selectQuery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
            selectQuery.addSelectColumn(new Column("SPMTreeToSwitch", "GID"));
            selectQuery.addSelectColumn(new Column("SPMTreeRelation", "PID"));
            if (criteria == null) {
                return null;
            }
            selectQuery.setCriteria(criteria);
            DataObject dataObject = DataAccess.get(selectQuery);
            Iterator itr = null;
            String configId = null;
            // Builds a comma string and splits it at the end. For example, rows with ids 11 and 12
            // give "11,12" and then ["11","12"].
            itr = dataObject.getRows("SPMInputConfig");
            Row row = null;
            while (itr.hasNext()) {
                row = (Row) itr.next();
                if (configId == null) {
                    configId = "" + row.get("CONFIG_ID");
                } else {
                    configId = configId + "," + row.get("CONFIG_ID");
                }
            }
            logger.log(Level.INFO, " getSwitchConfigIds criteria {0}  configId-->{1}", new Object[]{criteria, configId});
            if (configId == null) {
                return null;
            }
            return configId.split(",");
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.WARNING, " getSwitchConfigIds Exception " + e);
            return null;
        }
    }

    /**
     * Joins the array with commas, like getStringValueFromArray, but returns "" for an empty array
     * instead of "0".
     */
    public static String getStringWithCommaSeparate(String[] arrayStr) {
        String strValue = "";
        for (int i = 0; i < arrayStr.length; i++) {
            if (i == 0) {
                strValue = arrayStr[i];
            } else {
                strValue = strValue + "," + arrayStr[i];
            }
        }
        return strValue;
    }

    /**
     * Finds the switch by its exact stored name. It returns the config id and the parent group id
     * as "CONFIG_ID_PID", for example "305_2". It returns null when the name is null, nothing
     * matches or the query fails.
     */
    public static String getSwitchConfigIDAndTreeID(String ipOrHost) throws Exception {
        String configID = null;
        try {
            if (ipOrHost == null) {
                return null;
            }

            SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selectquery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
            selectquery.addSelectColumn(new Column("SPMTreeToSwitch", "GID"));
            selectquery.addSelectColumn(new Column("SPMTreeRelation", "GID"));
            selectquery.addSelectColumn(new Column("SPMTreeRelation", "PID"));

            Join spmJoin = new Join(new Table("SPMInputConfig"), new Table("SPMTreeToSwitch"), new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 2);
            selectquery.addJoin(spmJoin);

            Join treeReJoin = new Join(new Table("SPMTreeToSwitch"), new Table("SPMTreeRelation"), new String[]{"GID"}, new String[]{"GID"}, 2);
            selectquery.addJoin(treeReJoin);

            Criteria hostNameCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), ipOrHost, 0);

            selectquery.setCriteria(hostNameCriteria);
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            DataObject dataObj = per.get(selectquery);

            // When several rows match, only the first row of each table is used to build the
            // result.
            if (dataObj.size("SPMInputConfig") > 0) {
                Row spminputR = dataObj.getRow("SPMInputConfig");
                dataObj.getRow("SPMTreeToSwitch");
                Row treeReRow = dataObj.getRow("SPMTreeRelation");
                configID = "" + spminputR.get("CONFIG_ID") + "_" + treeReRow.get("PID");
            }

        } catch (Exception exp) {
            exp.printStackTrace();
            logger.log(Level.WARNING, " getSwitchConfigIDAndTreeID Exception " + exp);
        }
        return configID;
    }

    /**
     * Returns the GID of the first group whose name matches exactly, or null if the query fails.
     */
    public static Object getSPMTreeGroupID(String groupName) {
        try {
            SelectQuery selectquery = new SelectQueryImpl(new Table("SPMTreeGroups"));
            selectquery.addSelectColumn(new Column("SPMTreeGroups", "GID"));
            selectquery.addSelectColumn(new Column("SPMTreeGroups", "GROUPNAME"));
            Criteria grpCriteria = new Criteria(new Column("SPMTreeGroups", "GROUPNAME"), groupName, 0);
            selectquery.setCriteria(grpCriteria);
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            DataObject dataObj = per.get(selectquery);
            logger.log(Level.WARNING, " getSPMTreeGroupID method dataObj " + dataObj);
            return dataObj.getFirstValue("SPMTreeGroups", "GID");

        } catch (Exception exp) {
            exp.printStackTrace();
            logger.log(Level.WARNING, "Exception in getSPMTreeGroupID method... " + exp);
            return null;
        }
    }

    /**
     * Sets STATUS to 1 for every config id in the list in a single update. The list must hold Long
     * values, because toArray into a Long array throws ArrayStoreException for any other element
     * type.
     */
    public static void updateDiscoveredSwitchesStatus(java.util.ArrayList confgIdList) {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("SPMInputConfig");
            updateQuery.setUpdateColumn("STATUS", 1);
            Criteria statusCriteria = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), confgIdList.toArray(new Long[confgIdList.size()]), 8);
            updateQuery.setCriteria(statusCriteria);
            DataAccess.update(updateQuery);
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.log(Level.WARNING, "Exception in updateDiscoveredSwitchesStatus method... " + exp);
        }
    }

    /**
     * Two lookups: first the PID of the group with the given name, then the GROUPNAME of the group
     * with that PID. If several groups share the child name, the first PID found is used.
     */
    public Object getSPMParentGroupName(String childgroupName) {
        try {
            SelectQuery selectquery = new SelectQueryImpl(new Table("SPMTreeGroups"));
            selectquery.addJoin(new Join("SPMTreeGroups", "SPMTreeRelation", new String[]{"GID"}, new String[]{"GID"}, 2));
            selectquery.addSelectColumn(new Column("SPMTreeGroups", "GID"));
            selectquery.addSelectColumn(new Column("SPMTreeRelation", "GID"));
            selectquery.addSelectColumn(new Column("SPMTreeRelation", "PID"));
            Criteria grpCriteria = new Criteria(new Column("SPMTreeGroups", "GROUPNAME"), childgroupName, 0);
            selectquery.setCriteria(grpCriteria);
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            DataObject dataObj = per.get(selectquery);
            logger.log(Level.WARNING, " getSPMParentGroupName method dataObj " + dataObj);
            Object pid = dataObj.getFirstValue("SPMTreeRelation", "PID");
            selectquery = new SelectQueryImpl(new Table("SPMTreeGroups"));
            selectquery.setCriteria(new Criteria(new Column("SPMTreeGroups", "GID"), pid, 0));
            selectquery.addSelectColumn(new Column("SPMTreeGroups", "GID"));
            selectquery.addSelectColumn(new Column("SPMTreeGroups", "GROUPNAME"));
            return per.get(selectquery).getFirstValue("SPMTreeGroups", "GROUPNAME");
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.log(Level.WARNING, "Exception in getSPMParentGroupName method... " + exp);
            return null;
        }
    }

    /**
     * Moves the nodes listed in netID, a comma list of SPMGROUP_ and SWITCH_ ids, under the group
     * newID and writes audit entries. It returns null on success or a translated error message
     * when the move is refused or fails.
     */
    public static String updateSpmTreeGroup(HttpServletRequest request) {
        try {
            String netIdArr = request.getParameter("netID");
            String newID = request.getParameter("newID");
            if (IPAMAPIUtil.isNotNull(netIdArr) && IPAMAPIUtil.isNotNull(newID)) {
                // substring(9) removes a nine-character prefix, so "SPMGROUP_15" becomes "15".
                if (newID.contains("GROUP_")) {
                    newID = newID.substring(9);
                }
            }
            OpUtilsUserScopeUtil opuusc = new OpUtilsUserScopeUtil();
            // A scoped user needs access to the target group and to every listed group and switch.
            // The first failed check returns the contact-admin message before anything is changed.
            if (opuusc.isSPMScopeUser()) {
                String errMSG = I18nUtil.getMsg("webclient.addon.contactadmin");
                if (!opuusc.isSPMGroupAssociateWithUser(new Long(newID))) {
                    return errMSG;
                }
                for (String scopeId : netIdArr.split(",")) {
                    if (scopeId.contains("SPMGROUP_")) {
                        if (!opuusc.isSPMGroupAssociateWithUser(new Long(scopeId.substring(9)))) {
                            return errMSG;
                        }
                    }
                    if (scopeId.contains("SWITCH_")) {
                        if (!opuusc.isSPMSwitchAssociateWithUser(new Long(scopeId.substring(7)))) {
                            return errMSG;
                        }
                    }
                }
            }
            // Number parsing here assumes the fixed prefix lengths: 9 characters for SPMGROUP_ and
            // 7 for SWITCH_.
            String[] netIDArray = netIdArr.split(",");
            List<Long> netIdLongArr = new ArrayList<Long>();
            for (String netId : netIDArray) {
                if (netId.contains("SPMGROUP_")) {
                    Long netID = Long.parseLong(netId.substring(9));
                    // the root group (0) and the default group (2) are never moved
                    if (netID.longValue() != 0L && netID.longValue() != 2L) {
                        netIdLongArr.add(netID);
                    }
                } else if (netId.contains("SWITCH_")) {
                    Long netID = Long.parseLong(netId.substring(7));
                    netIdLongArr.add(netID);
                    // A switch may not be moved straight under the root. Even one switch in the
                    // list with target 0 refuses the whole move.
                    if (newID.equals("0")) {
                        return I18nUtil.getMsg("group.err3");
                    }
                }
            }
            // A list that held only the root or default group ends up empty after filtering, and
            // is refused with the same error.
            if (netIdLongArr.size() < 1) {
                return I18nUtil.getMsg("group.err3");
            }
            // a group cannot be moved into itself or into one of its own descendants
            DataObject treeDO = SPMTreeAction.getSPMTreeDO();
            // Walks up from the target through PID links until it reaches 0 or a group with no
            // relation row. For example, moving group 5 into 9, where 9's parent is 5, reaches 5
            // on the second step and is refused.
            Long ancestorId = new Long(newID);
            while (ancestorId.longValue() != 0L) {
                if (netIdLongArr.contains(ancestorId)) {
                    return I18nUtil.getMsg("group.err3");
                }
                Row ancestorRow = treeDO.getRow("SPMTreeRelation", new Criteria(new Column("SPMTreeRelation", "GID"), ancestorId, 0));
                if (ancestorRow == null) {
                    break;
                }
                ancestorId = Long.valueOf("" + ancestorRow.get("PID"));
            }
            logger.log(Level.INFO, " updateSpmTreeGroup() - moving on netID {0} to newID {1}", new Object[]{netIdArr, newID});
            SelectQuery query = new SelectQueryImpl(new Table("SPMTreeRelation"));
            Join treeJoin = new Join(new Table("SPMTreeRelation"), new Table("SPMTreeGroups"), new String[]{"GID"}, new String[]{"GID"}, 2);
            query.addJoin(treeJoin);
            query.addSelectColumn(new Column(null, "*"));
            // Fetches the relation and group rows for all moved GIDs at once. Switch node ids are
            // their own GIDs, so one IN criteria covers both kinds.
            Criteria cri = new Criteria(new Column("SPMTreeRelation", "GID"), netIdLongArr.toArray(), 8);
            query.setCriteria(cri);
            RelationalAPI.getInstance().getSelectSQL(query);
            DataObject data = DataAccess.get(query);
            Iterator rows = data.getRows("SPMTreeRelation");
            String groupNames = "", switches = "";
            while (rows.hasNext()) {
                Row treeRelationRow = (Row) rows.next();
                // Each moved node is re-parented in memory. The rows are written together by the
                // single update after the loop.
                treeRelationRow.set("PID", newID);
                String gid = treeRelationRow.get("GID") + "";
                data.updateRow(treeRelationRow);
                Criteria joinCriteria = new Criteria(new Column("SPMTreeGroups", "GID"), treeRelationRow.get("GID"), 0);
                Row treeGroupRow = data.getRow("SPMTreeGroups", joinCriteria);
                String groupName = treeGroupRow.get("GROUPNAME") + "";
                // The moved node's name is added to the group list or the switch list according to
                // the prefix it had in the request, for the audit text.
                if (Arrays.asList(netIDArray).contains("SPMGROUP_" + gid)) {
                    if (groupNames.equals("")) {
                        groupNames = groupName;
                    } else {
                        groupNames += ", " + groupName;
                    }
                } else if (Arrays.asList(netIDArray).contains("SWITCH_" + gid)) {
                    if (switches.equals("")) {
                        switches = groupName;
                    } else {
                        switches += ", " + groupName;
                    }
                }
            }
            DataAccess.update(data);
            // Reuses the joined query to get the target group's name for the audit path.
            cri = new Criteria(new Column("SPMTreeRelation", "GID"), newID, 0);
            query.setCriteria(cri);
            data = DataAccess.get(query);
            Row row = data.getRow("SPMTreeGroups");
            String toPath = row.get("GROUPNAME") + "";
            // The root and default group names are stored as message keys and are translated
            // before use in the audit text.
            if (toPath.equals("opu.common.YOUR_COMPANY")) {
                toPath = I18nUtil.getMsg(toPath);
            } else if (toPath.equals("opu.common.DEFAULT_GROUP")) {
                toPath = I18nUtil.getMsg(toPath);
            }
            Audit audit = new Audit();
            if (!groupNames.equals("")) {
                // The user for the audit entry comes from the session attribute "userName". The
                // groups and the switches each get their own entry, which is written only if that
                // list is not empty.
                audit.addAuditData("IP_ADDRESS_MANAGER", 2, "opu.audit.tree", "Group(s)  \"" + groupNames + "\" has  been  moved  to \"" + toPath + "\" ", "opu.audit.GROUPS_MOVED_TO", groupNames + "@@@" + toPath, (String) request.getSession().getAttribute("userName"));
            }
            if (!switches.equals("")) {
                audit.addAuditData("IP_ADDRESS_MANAGER", 2, "opu.audit.tree", "Switch(s)  \"" + switches + "\" has  been  moved  to \"" + toPath + "\" ", "opu.audit.SWITCHES_MOVED_TO", switches + "@@@" + toPath, (String) request.getSession().getAttribute("userName"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred in updateSpmTreeGroup() in IPAMAPIUtil.java {0}", e);
            e.printStackTrace();
            return I18nUtil.getMsg("group.err3");
        }

        return null;
    }

    /**
     * Parses a fixed literal into a list of node objects with the same keys that getSPMTreeArray
     * produces, such as id, parent, icon, text and sortValue. It does not touch the database.
     */
    public JSONArray getDemoSPMTree() {
        JSONArray spmTree = new JSONArray();
        try {
            String data = "{parent=SPMGROUP_0,sortValue=Default Group,icon=defaultgroup,id=SPMGROUP_2,text=Default Group},{parent=#,sortValue=Your Company,icon=yourcompany,id=SPMGROUP_0,text=Your Company},{parent=SPMGROUP_2,sortValue=3232248451,icon=switch,id=SWITCH_302,text=172.21.2.101},{parent=SPMGROUP_2,sortValue=3232248450,icon=switch,id=SWITCH_601,text=192.168.50.130},{parent=SPMGROUP_2,sortValue=3232248451,icon=switch,id=SWITCH_902,text=192.168.50.131},{parent=SPMGROUP_2,sortValue=3232248460,icon=switch,id=SWITCH_901,text=192.168.50.140}";
            // Records are split on "},", and then the braces are removed and the fields are split
            // on commas. Because of this, no value in the literal can contain a comma or a brace.
            String[] row = data.split("},");
            for (int i = 0; i < row.length; i++) {
                String sRow = row[i].replace("{", "").replace("}", "").replace(", ", ",");
                String[] srA = sRow.split(",");
                JSONObject or = new JSONObject();
                for (int j = 0; j < srA.length; j++) {
                    // A field with no "=" gets an empty string value. Every value is stored as a
                    // string, numbers included.
                    String[] kv = srA[j].split("=");
                    if (kv.length == 2) {
                        or.put(kv[0], kv[1]);
                    } else {
                        or.put(kv[0], "");
                    }

                }
                spmTree.put(or);
            }
            return spmTree;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred in getDemoSPMTree() in SPMTreeUtil.java {0}", e);
            e.printStackTrace();
            return null;
        }
    }

    // Collects the selected groups of the user scope together with all their ancestors
    public static ArrayList getUserScopeParentNodeIDS() throws Exception {
        // The result is used as an IN list of GIDs, as in getSPMTreeArray. When the user has no
        // selected groups it holds only the root id 0.
        OpUtilsUserScopeUtil opuUserScope = new OpUtilsUserScopeUtil();
        Long[] gid = opuUserScope.getSPMSelectedGroups();
        ArrayList parentGroupIDs = new ArrayList();
        parentGroupIDs.add(Long.valueOf(Long.parseLong("0")));
        if (gid != null) {
            DataObject dataObject = SPMTreeAction.getSPMTreeDO();

            for (int i = 0; i < gid.length; i++) {
                boolean endLoop = true;
                Long ipamGroupId = gid[i];
                parentGroupIDs.add(ipamGroupId);
                // Each selected group is followed upward until a PID of 0. For example, a selected
                // group 7 with parent 4, whose own parent is 0, gives [0, 7, 4]. Every group on
                // the chain needs an SPMTreeRelation row.
                while (endLoop) {
                    Row r = dataObject.getRow("SPMTreeRelation", new Criteria(new Column("SPMTreeRelation", "GID"), ipamGroupId, 0));
                    ipamGroupId = Long.parseLong("" + r.get("PID"));
                    if (ipamGroupId.longValue() == 0L) {
                        endLoop = false;
                    } else {
                        // Ancestors shared by several selected groups are added only once.
                        if (!parentGroupIDs.contains(ipamGroupId)) {
                            parentGroupIDs.add(ipamGroupId);
                        }
                    }
                }

            }
        }
        return parentGroupIDs;
    }
}
