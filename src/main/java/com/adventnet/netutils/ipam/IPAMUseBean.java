/*
 * Serves the IP address tree and the subnet-group screens. processRequest reads the actionFrom
 * parameter and either creates, renames or adds a scheduler group, or loads the subnet IDs under a
 * tree node and the report subnet list into this bean's fields. Group changes rewrite TASK_ID on
 * SubNetwork rows for IPv4 subnets and on SCHEDULERTASK_INFO rows tagged IPV6 for IPv6 subnets,
 * then write an audit entry; failures come back through the request's errorMessage attribute.
 * Static helpers build the jsTree-style JSON node array from one joined TreeGroups query, list
 * subnets for group pickers, and read or write key/value properties. Instance fields are filled by
 * one loader call and read afterwards by getters, so each getter assumes its loader ran first.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.netutils.fw.util.MsgBoard;
import com.adventnet.netutils.fw.util.NetUtilsData;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.ipv6.IPV6SubnetsUtil;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.netutils.report.util.ReportUtil;
import com.adventnet.netutils.spm.util.SPMCommonUtil;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
 * Keeps per-request tree and subnet state in instance fields, while most database work is done in
 * static helpers that need no instance.
 */
public class IPAMUseBean {

    /**
     * Query-string fragment of child subnet IDs in the form TD=a&TD=b, as returned by
     * IPAMTreeAction.getChildSubnetNodes. getChildNodeIDS resets it to empty on each call, and
     * sets it to TD=0 when a non-root node has no subnets.
     */
    private String childNodeSubnetIDS = "";
    private java.util.List subnetList = new ArrayList();
    /**
     * Stays null until getSubnetLevelDetails gets a usable GID. The start, end and range getters
     * dereference it directly, so they need that call to have run first.
     */
    private Map subnetSummary = null;
    /**
     * Set only by getChildNodeIDS: true when the request carried a rootURL parameter, false
     * otherwise.
     */
    private boolean isRootNode = false;

    /**
     * ID of the default IP_ADDRESS_MANAGER group. editGroupName moves IPv4 subnets back to this
     * group before it renames a group.
     */
    public static Long defaultSubnetGroupID = null;
    private static Logger logger = Logger.getLogger(IPAMUseBean.class.getName());

    static {
        // Resolved once when the class loads, so every instance and static method shares this same
        // value.
        defaultSubnetGroupID = GroupNameTaskUtil.getDefaultGroupID("IP_ADDRESS_MANAGER");
    }

    public void processRequest(HttpServletRequest request) {
        // Swaps in the wrapped request first, so every later parameter and attribute call goes
        // through the object that getMFRequest returns.
        request = WebClientUtilities.getMFRequest(request);
        String actionFrom = request.getParameter("actionFrom");
        // At most one action runs. A non-null actionFrom that matches none of the three names does
        // nothing, and a missing actionFrom loads the tree node data instead.
        if (actionFrom != null && actionFrom.equals("saveAddNewGroup")) {
            configNewGroupName(request);
        } else if (actionFrom != null && actionFrom.equals("saveModifyGroup")) {
            editGroupName(request);
        } else if (actionFrom != null && actionFrom.equals("saveAddGroup")) {
            configGroupName(request);
        } else if (actionFrom == null) {
            getChildNodeIDS(request);
        }

    }

    /**
     * Creates a group with an hourly schedule bound to SubnetGroupTask. Only when creation returns
     * no error text does it move the selected subnets into the group and write the audit. Any
     * exception replaces the message with a localized generic error. errorMessage is always set on
     * the request, and it is empty on success.
     */
    public void configNewGroupName(HttpServletRequest request) {
        String errorMessage = "";
        String groupName = "";
        try {
            groupName = request.getParameter("GROUP_NAME_NEW");
            // The raw name is normalised through actualGrpName before the blank check and before
            // it is used for the lookup.
            groupName = GroupNameTaskUtil.actualGrpName(groupName);
            String selectedSubnetID = request.getParameter("selectedSubnetID");
            // A null or blank name skips creation, subnet moves and audit alike, and leaves
            // errorMessage empty.
            if (groupName != null && groupName.trim().length() > 0) {
                errorMessage = GroupNameTaskUtil.addNewGroupName(request, "Hourly", "com.adventnet.netutils.ipam.SubnetGroupTask");
                if (errorMessage == null || errorMessage.trim().length() == 0) {
                    // Has to come after addNewGroupName, because updateGroupNameToSubnet finds the
                    // target group ID by name and the group must already exist.
                    updateGroupNameToSubnet(request, groupName);

                    // List used only for the audit: the selected IDs, cut down for a scoped user
                    // to the subnets associated with that user. For example, "11,12" with only 12
                    // associated gives [12].
                    ArrayList idsList = new ArrayList();
                    if (IPAMAPIUtil.isNotNull(selectedSubnetID)) {
                        // The list keeps the string tokens. The scope filter parses each one to
                        // Long only for the check, and removes through the iterator so the loop
                        // does not throw ConcurrentModificationException.
                        idsList = new ArrayList(Arrays.asList(selectedSubnetID.split(",")));
                        OpUtilsUserScopeUtil opuScopeUser = new OpUtilsUserScopeUtil();
                        if (opuScopeUser.isIPAMScopeUser()) {
                            Iterator iterator = idsList.iterator();
                            while (iterator.hasNext()) {
                                Long element = Long.valueOf((String) iterator.next());
                                if (!opuScopeUser.isIPAMSubnetAssociateWithUser(element)) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                    // The audit records both the raw selectedSubnetID string and the filtered
                    // list. The acting user is read from the session attribute userName.
                    Audit.traceIPAMChanges("ADD_GROUP", "opu.common.SETTINGS", selectedSubnetID, groupName, idsList, "SUBNET_GROUP_LEVEL", (String) request.getSession().getAttribute("userName"));
                }
            }
        } catch (Exception e) {
            errorMessage = I18nUtil.getMsg("opu.ipam.ERROR_WHILE_ADDING_GROUP");
            logger.log(Level.WARNING, " addNewGroupName() : Exception : ", e);
        }
        request.setAttribute("errorMessage", errorMessage);
    }

    /**
     * Assigns subnets to the group named groupName by rewriting TASK_ID to that group's ID.
     * selectedSubnetID carries IPv4 NETIDs and selectedSubnetIDV6 carries IPv6 job IDs. Each is
     * comma-separated and is handled only when non-empty. Exceptions go to the caller.
     */
    private void updateGroupNameToSubnet(HttpServletRequest request, String groupName) throws Exception {
        String selectedSubnetID = request.getParameter("selectedSubnetID");
        if (selectedSubnetID != null && selectedSubnetID.length() > 0) {
            StringTokenizer token = new StringTokenizer(selectedSubnetID, ",");
            ArrayList resIDs = new ArrayList();

            OpUtilsUserScopeUtil opuScopeUser = new OpUtilsUserScopeUtil();
            boolean isIpamScopeUser = opuScopeUser.isIPAMScopeUser();

            while (token.hasMoreTokens()) {
                String id = token.nextToken();
                // Non-numeric tokens are dropped, and for a scoped user a token is kept only if
                // its subnet is associated with that user. For example, "5,x,9" for an unscoped
                // user gives [5, 9].
                if (CommonUtil.isNumber(id) && (!isIpamScopeUser || opuScopeUser.isIPAMSubnetAssociateWithUser(Long.valueOf(id)))) {
                    resIDs.add(new Long(id));
                }
            }
            // Sets TASK_ID on every SubNetwork row whose NETID is in the kept list.
            UpdateQuery updateQuery = new UpdateQueryImpl("SubNetwork");
            updateQuery.setUpdateColumn("TASK_ID", GroupNameTaskUtil.getGroupID(groupName, "IP_ADDRESS_MANAGER"));
            Criteria statusCriteria = new Criteria(new Column("SubNetwork", "NETID"), (Long[]) resIDs.toArray(new Long[resIDs.size()]), QueryConstants.IN);
            updateQuery.setCriteria(statusCriteria);
            DataAccess.update(updateQuery);
        }
        String selectedSubnetIDV6 = request.getParameter("selectedSubnetIDV6");
        if (selectedSubnetIDV6 != null && selectedSubnetIDV6.length() > 0) {
            StringTokenizer token = new StringTokenizer(selectedSubnetIDV6, ",");
            ArrayList resIDs = new ArrayList();
            // IPv6 tokens go through no numeric or scope check, and new Long throws
            // NumberFormatException on a bad token. That exception reaches the caller's catch,
            // after the IPv4 update has already run.
            while (token.hasMoreTokens()) {
                String id = token.nextToken();
                resIDs.add(new Long(id));
            }

            UpdateQuery updateQuery = new UpdateQueryImpl("SCHEDULERTASK_INFO");
            updateQuery.setUpdateColumn("TASK_ID", GroupNameTaskUtil.getGroupID(groupName, "IP_ADDRESS_MANAGER"));

            Criteria statusCriteria = new Criteria(new Column("SCHEDULERTASK_INFO", "JOB_ID"), (Long[]) resIDs.toArray(new Long[resIDs.size()]), QueryConstants.IN);
            Criteria criteria = (new Criteria(new Column("SCHEDULERTASK_INFO", "TASK_FOR"), "IPV6", QueryConstants.EQUAL));
            // Only rows tagged IPV6 whose JOB_ID is one of the selected IDs get the new TASK_ID,
            // so IPv4 scheduler rows stay as they are.
            updateQuery.setCriteria(criteria.and(statusCriteria));

            DataAccess.update(updateQuery);

            String adminStatus = request.getParameter("adminStatus");
            // Any adminStatus other than exactly Disabled, including a missing one, updates
            // message-board entry 204 with a false status.
            if (!"Disabled".equals(adminStatus)) {
                String[] ids = {"204"};
                MsgBoard.updateMsgStatus(ids, "", false, null);
            }

        }
    }

    /**
     * Renames group GROUP_ID to GROUP_NAME_NEW after a duplicate check. A default-group name only
     * updates that default's configuration. Other groups first release all their subnets to the
     * IPv4 default group or the IPv6 default task, then are renamed, and then the still-selected
     * subnets are put back, so deselected subnets end up in the default. The audit runs whenever
     * the duplicate check passes.
     */
    public void editGroupName(HttpServletRequest request) {
        String errorMessage = "";
        String groupName = "";
        try {
            groupName = request.getParameter("GROUP_NAME_NEW");
            groupName = GroupNameTaskUtil.actualGrpName(groupName);

            String adminStatus = request.getParameter("adminStatus");
            // Builds the audit text. For example, "Enable" gives " Group has been modifed and
            // Scheduler has been enabled", and any other value leaves only " Group has been
            // modifed".
            if (adminStatus != null && adminStatus.equals("Enable")) {
                adminStatus = " and Scheduler has been enabled";
            } else {
                adminStatus = "";
            }
            Object groupID = request.getParameter("GROUP_ID");
            adminStatus = " Group has been modifed" + adminStatus;
            // A duplicate name puts a localized error on the request. Nothing is changed and no
            // audit is written.
            if (GroupNameTaskUtil.isGroupNameDuplicate("IP_ADDRESS_MANAGER", groupName, groupID)) {
                errorMessage = I18nUtil.getMsg("opu.general.GROUP_NAME_ALREADY_EXISTS", groupName);
            } else {
                SelectQuery query = new SelectQueryImpl(new Table("GroupTaskName"));
                query.addSelectColumn(new Column(null, "*"));

                Criteria criteria = new Criteria(new Column("GroupTaskName", "TASK_ID"), groupID, QueryConstants.EQUAL);
                query.setCriteria(criteria);

                DataObject data = DataAccess.get(query);
                // grpName is the name stored before the rename. The branches below use it to keep
                // the default tasks from being turned into custom groups.
                Row rogueConfigRow = data.getFirstRow("GroupTaskName");
                String grpName = (String) rogueConfigRow.get("TASK_NAME");

                // When the new name equals a default name, ignoring case, only the default group's
                // configuration is updated and a scheduler message is hidden. Subnet membership is
                // left as it is.
                if (groupName != null && (groupName.equalsIgnoreCase("Default IPv4 Task") || groupName.equalsIgnoreCase("Default Group"))) {
                    GroupNameTaskUtil.updateDefaultGroupConfig(request, grpName, "" + groupID);
                    MessageProvider.getInstance().hideMessageForAction("OpUSubnetScheduler");
                } else if (groupName != null && (groupName.equalsIgnoreCase("Default IPv6 Task") || groupName.equalsIgnoreCase("Default Group"))) {
                    GroupNameTaskUtil.updateDefaultGroupConfig(request, grpName, "" + groupID);
                    String[] ids = {"204"};
                    MsgBoard.updateMsgStatus(ids, "", false, null);
                } else if (data != null && data.size("GroupTaskName") > 0 && (!grpName.equalsIgnoreCase("Default IPv4 Task")) && !grpName.equalsIgnoreCase("Default IPv6 Task")) {
                    String featureId = request.getParameter("FEATURE_ID");
                    // FEATURE_ID decides which membership to release. IPv6 rewrites scheduler
                    // rows; any other value rewrites SubNetwork rows.
                    if (featureId != null && featureId.equalsIgnoreCase("IPv6")) {
                        UpdateQuery updateQuery = new UpdateQueryImpl("SCHEDULERTASK_INFO");
                        // Every IPV6 scheduler row of this group is moved to the default IPv6
                        // task, so the reassignment at the end adds back only the subnets that are
                        // still selected.
                        updateQuery.setUpdateColumn("TASK_ID", GroupNameTaskUtil.getDefaultGroupIPv6ID("IP_ADDRESS_MANAGER", "Default IPv6 Task", "IPv6"));

                        Criteria schedulerCriteria = new Criteria(new Column("SCHEDULERTASK_INFO", "TASK_FOR"), "IPV6", QueryConstants.EQUAL);
                        schedulerCriteria = schedulerCriteria.and(new Criteria(new Column("SCHEDULERTASK_INFO", "TASK_ID"), groupID, QueryConstants.EQUAL));
                        updateQuery.setCriteria(schedulerCriteria);

                        DataAccess.update(updateQuery);
                    } else {
                        UpdateQuery updateQuery = new UpdateQueryImpl("SubNetwork");
                        // Every IPv4 subnet of this group goes back to the shared default group ID
                        // before the rename.
                        updateQuery.setUpdateColumn("TASK_ID", defaultSubnetGroupID);
                        Criteria statusCriteria = new Criteria(new Column("SubNetwork", "TASK_ID"), groupID, QueryConstants.EQUAL);
                        updateQuery.setCriteria(statusCriteria);
                        DataAccess.update(updateQuery);
                    }
                    // The rename must come before updateGroupNameToSubnet, which resolves the
                    // group ID from the new name.
                    GroupNameTaskUtil.updateGroupName(request, groupID, groupName);

                    updateGroupNameToSubnet(request, groupName);
                } else {
                    logger.log(Level.WARNING, " editGroupName(): Default Task name can't be changeable.");
                }
                Audit.traceIPAMChanges("MODIFY_GROUP", "opu.common.OTHERS", groupID.toString(), adminStatus, null, "SUBNET_GROUP_LEVEL", (String) request.getSession().getAttribute("userName"));
            }
        } catch (Exception e) {
            errorMessage = I18nUtil.getMsg("opu.general.ERROR_WHILE_MODIFYING_GROUP_NAME", groupName);
            logger.log(Level.WARNING, " addNewGroupName() : Exception : ", e);
        }
        request.setAttribute("errorMessage", errorMessage);
    }

    /**
     * Only creates the group, with the same hourly schedule and task class as configNewGroupName.
     * No subnets are assigned and no audit is written. errorMessage is always set on the request.
     */
    public void configGroupName(HttpServletRequest request) {
        String errorMessage = "";
        String groupName = "";
        try {
            groupName = request.getParameter("GROUP_NAME_NEW");
            groupName = GroupNameTaskUtil.actualGrpName(groupName);

            if (groupName != null && groupName.trim().length() > 0) {
                errorMessage = GroupNameTaskUtil.addNewGroupName(request, "Hourly", "com.adventnet.netutils.ipam.SubnetGroupTask");
            }
        } catch (Exception e) {
            errorMessage = I18nUtil.getMsg("opu.general.ERROR_WHILE_MODIFYING_GROUP_NAME", groupName);
            logger.log(Level.WARNING, " addNewGroupName() : Exception : ", e);
        }
        request.setAttribute("errorMessage", errorMessage);
    }

    /**
     * With no rootURL, finds the child subnet IDs of treeNodeID. A missing, "null" or "undefined"
     * node is treated as root "0". A non-root node with no subnets gets the placeholder TD=0,
     * while the root with none stays empty. The result is stored in the field and on the request
     * as CHILDSUBNETIDS, and then the report subnet list is loaded.
     */
    public void getChildNodeIDS(HttpServletRequest request) {
        String rootURL = request.getParameter("rootURL");
        childNodeSubnetIDS = "";
        if (rootURL == null) {
            isRootNode = false;
            String treeNodeID = request.getParameter("treeNodeID");
            if (treeNodeID == null || treeNodeID.equalsIgnoreCase("null") || treeNodeID.equalsIgnoreCase("undefined")) {
                treeNodeID = "0";
            }
            childNodeSubnetIDS = IPAMTreeAction.getChildSubnetNodes(treeNodeID);

            if (childNodeSubnetIDS.length() == 0 && !treeNodeID.equalsIgnoreCase("0")) {
                childNodeSubnetIDS = "TD=0";
            }
        } else {
            isRootNode = true;
        }
        setchildNodeSubnetIDS(childNodeSubnetIDS);
        request.setAttribute("CHILDSUBNETIDS", childNodeSubnetIDS);
        getSubnetList(request);
    }

    /**
     * Recomputes from IPAMTreeAction.deleteNodeID only when the field is null. An empty string is
     * returned as it is.
     */
    public String getchildNodeSubnetIDS() {
        if (childNodeSubnetIDS == null && IPAMTreeAction.deleteNodeID != null) {
            childNodeSubnetIDS = IPAMTreeAction.getChildSubnetNodes(IPAMTreeAction.deleteNodeID);
        }
        return childNodeSubnetIDS;
    }

    private void setchildNodeSubnetIDS(String childNodeSubnetIDS) {
        this.childNodeSubnetIDS = childNodeSubnetIDS;
    }

    /**
     * Turns the TD= fragment into a plain comma list. For example, "TD=5&TD=7" becomes "5,7" and
     * "TD=0" becomes "0". replaceAll takes regex patterns, and these two contain no special
     * characters.
     */
    public String getChildIDSCommaSP() {
        String subnetChidlIDS = childNodeSubnetIDS;
        subnetChidlIDS = subnetChidlIDS.replaceAll("&TD=", ",");
        subnetChidlIDS = subnetChidlIDS.replaceAll("TD=", "");
        return subnetChidlIDS;
    }

    public int getSubnetCount() {
        return subnetList.size();
    }

    /**
     * Loads the report subnet list for this request through ReportUtil and stores it for
     * getSubnetList and getSubnetCount.
     */
    public void getSubnetList(HttpServletRequest request) {
        java.util.List subnet = ReportUtil.getSubnetList(request);
        setSubnet(subnet);
    }

    public void setSubnet(java.util.List subnetList) {
        this.subnetList = subnetList;
    }

    public java.util.List getSubnetList() {
        return subnetList;
    }

    /**
     * Ignores a null, "null" or blank GID and keeps any earlier summary. Otherwise it fetches the
     * summary map for the TreeToSubNet row with that trimmed GID.
     */
    public void getSubnetLevelDetails(String treeToSubnetGID) {
        if (treeToSubnetGID != null && !treeToSubnetGID.equalsIgnoreCase("null") && treeToSubnetGID.trim().length() > 0) {
            Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), treeToSubnetGID.trim(), QueryConstants.EQUAL);
            Map subnetSummaryValue = IPAMUtil.getSummaryDetails(criteria);
            setSubnetSummayMap(subnetSummaryValue);
        }
    }

    public void setSubnetSummayMap(Map subnetSummary) {
        this.subnetSummary = subnetSummary;
    }

    /**
     * Reads the HOSTIPSTART entry of the summary map.
     */
    public String getSubnetStartAddress() {
        return (String) subnetSummary.get("HOSTIPSTART");
    }

    public String getSubnetEndAddress() {
        return (String) subnetSummary.get("HOSTIPEND");
    }

    public Map getSubnetSummary() {
        return subnetSummary;
    }

    /**
     * Returns a two-element array: start address first, end address second.
     */
    public String[] getSubnetRange() {
        String[] range = {(String) subnetSummary.get("HOSTIPSTART"), (String) subnetSummary.get("HOSTIPEND")};
        return range;
    }

    /**
     * The JSON from the static builder is not kept here. treeTableModel changes only through
     * setTreeTableModel.
     */
    public void getToolLevelProperty() {
        retriveTreeTableModel();
    }

    private TableModel treeTableModel = null;

    public void setTreeTableModel(TableModel tm) {
        this.treeTableModel = tm;
    }

    public TableModel getTreeTableModel() {
        return treeTableModel;
    }

    /**
     * Builds the tree with a null probe ID.
     */
    public static JSONArray retriveTreeTableModel() {
        return retriveTreeTableModel(null);
    }
    /**
     * Builds a flat node list for the tree from one query. TreeGroups is inner-joined with
     * TreeRelation, so only nodes that have a relation row appear, and left-joined with the subnet
     * and supernet tables. ISLEAF picks the node type: 1 gives a subnet or DHCP server node, 2 a
     * group, 3 a supernet followed by its inclusive subnets, and any other value a plain node.
     * IPv6 nodes are appended at the end. Any exception prints the stack trace and returns null
     * instead of a partial array.
     */
    public static JSONArray retriveTreeTableModel(String probeid) {

        JSONArray jsonArr = new JSONArray();
        try {
            final IPAMUtil ipUtil = new IPAMUtil();
            final HashMap cidrMap = ipUtil.getCIDRNotation();

            SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
            Join treeJoin = new Join(new Table("TreeGroups"), new Table("TreeRelation"), new String[]{"GID"}, new String[]{"GID"}, Join.INNER_JOIN);
            query.addJoin(treeJoin);
            treeJoin = new Join(new Table("TreeGroups"), new Table("TreeToSubNet"), new String[]{"GID"}, new String[]{"GID"}, Join.LEFT_JOIN);
            query.addJoin(treeJoin);
            treeJoin = new Join(new Table("TreeToSubNet"), new Table("SubNetwork"), new String[]{"NETID"}, new String[]{"NETID"}, Join.LEFT_JOIN);
            query.addJoin(treeJoin);

            treeJoin = new Join(new Table("TreeGroups"), new Table("TreeToSuperNet"), new String[]{"GID"}, new String[]{"GID"}, Join.LEFT_JOIN);
            query.addJoin(treeJoin);
            treeJoin = new Join(new Table("TreeToSuperNet"), new Table("SuperNetwork"), new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, Join.LEFT_JOIN);
            query.addJoin(treeJoin);
            // The loop reads columns by position: 0 GID, 1 GROUPNAME, 2 PID, 3 ISLEAF, 4 mask, 5
            // SUBNET_NAME, 6 HOSTIPSTART, 7 PROBEID, 8 to 12 supernet (10 start, 11 ID, 12 mask),
            // and 13 to 14 custom field. Adding or reordering select columns shifts these indices.
            query.addSelectColumn(new Column("TreeGroups", "GID"));
            query.addSelectColumn(new Column("TreeGroups", "GROUPNAME"));
            query.addSelectColumn(new Column("TreeRelation", "PID"));
            query.addSelectColumn(new Column("TreeRelation", "ISLEAF"));
            query.addSelectColumn(new Column("SubNetwork", "SUBNETMASKADDRESS"));
            query.addSelectColumn(new Column("SubNetwork", "SUBNET_NAME"));
            query.addSelectColumn(new Column("SubNetwork", "HOSTIPSTART"));
            query.addSelectColumn(new Column("SubNetwork", "PROBEID"));
            query.addSelectColumn(new Column("SuperNetwork", "NETWORKADDRESS", "SUPERNETWORK.NETWORKADDRESS"));
            query.addSelectColumn(new Column("SuperNetwork", "SUPERNET_NAME", "SUPERNETWORK.SUPERNET_NAME"));
            query.addSelectColumn(new Column("SuperNetwork", "HOSTIPSTART", "SUPERNETWORK.HOSTIPSTART"));
            query.addSelectColumn(new Column("SuperNetwork", "SUPERNETID", "SUPERNETWORK.SUPERNETID"));
            query.addSelectColumn(new Column("SuperNetwork", "NETWORKMASK", "SUPERNETWORK.NETWORKMASK"));

            // Colour coding runs only when the COLOR_CODE_COLUMN_NAME property is set. Columns 13
            // and 14 are added only if the SubnetLevelCustomField table definition also exists.
            String colorCustomColumnName = CommonUtil.getStaticPropertyValue("COLOR_CODE_COLUMN_NAME");
            LinkedHashMap colorCodeMap = null;
            if (colorCustomColumnName != null && !colorCustomColumnName.isEmpty()) {
                colorCodeMap = getColorCodeMap();
                TableDefinition tDef = MetaDataUtil.getTableDefinitionByName("SubnetLevelCustomField");
                if (tDef != null) {
                    Criteria cfCriteria = new Criteria(new Column("SubNetwork", "NETID"), new Column("SubnetLevelCustomField", "NETID"), 0);
                    // A left join on NETID, so subnets without a custom-field row still appear,
                    // with null in the colour column.
                    Join cfJoin = new Join(new Table("SubNetwork"), new Table("SubnetLevelCustomField"), cfCriteria, Join.LEFT_JOIN);
                    query.addJoin(cfJoin);
                    query.addSelectColumn(new Column("SubnetLevelCustomField", "NETID", "SUBNETLEVELCUSTOMFIELD.NETID"));
                    query.addSelectColumn(new Column("SubnetLevelCustomField", colorCustomColumnName, "SUBNETLEVELCUSTOMFIELD." + colorCustomColumnName));
                }
                
            }

            // Sorts by subnet start address and then by group name.
            ArrayList sortColumnList = new ArrayList();
            sortColumnList.add(new SortColumn(new Column("SubNetwork", "HOSTIPSTART"), true));
            sortColumnList.add(new SortColumn(new Column("SubNetwork", "HOSTIPSTART"), true));
            sortColumnList.add(new SortColumn(new Column("TreeGroups", "GROUPNAME"), true));
            query.addSortColumns(sortColumnList);
            // Built once before the loop so that DHCP server nodes can show a DNS name looked up
            // by IP address.
            final LinkedHashMap DnsNameIPAddressMap = getDnsNameIPAddressMap();
            OpUtilsUserScopeUtil opuusc = new OpUtilsUserScopeUtil();
            // A scoped user sees rows whose parent is one of their selected groups, or whose GID
            // is a parent node returned by IPAMTreeAction, so the path down to permitted groups
            // can still render.
            if (opuusc.isIPAMScopeUser()) {
                Long[] selGroup = opuusc.getIPAMSelectedGroups();
                if (selGroup != null) {
                    Criteria cri = new Criteria(new Column("TreeRelation", "PID"), selGroup, QueryConstants.IN);
                    ArrayList allpids = IPAMTreeAction.getAllParentNodeIDS(); // get all parent Node
                    if (allpids != null) {
                        query.setCriteria(cri.or(new Criteria(new Column("TreeRelation", "GID"), allpids.toArray(new Long[allpids.size()]), QueryConstants.IN)));
                    }
                }
            }
            // The query is rendered to SQL and run through SQLQueryAPI as a TableModel, which is
            // why every value below is read by column index.
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
            TableModel tm = SQLQueryAPI.getAsTableModel(actualSQL, null);
            for (int i = 0; i < tm.getRowCount(); i++) {
                // Values are joined onto empty strings, so a null ISLEAF reads as "null". Every
                // node starts with GROUP_ prefixes on its own ID and its parent ID.
                String isLeaf = "" + tm.getValueAt(i, 3);
                String cid = "GROUP_" + tm.getValueAt(i, 0);
                String pID = "GROUP_" + tm.getValueAt(i, 2);
                String nodeAsSubnet = "" + tm.getValueAt(i, 1);
                String icon = "newfolder";
                String sortValue = null;
                String subnetName = null;
                JSONObject iconObject = new JSONObject();
                JSONArray icon2 = new JSONArray();
                // Leaf rows under GROUP_3 become DHCP_ nodes and other leaves become SUBNET_
                // nodes. Their text is GROUPNAME plus "/prefix" when the mask is in cidrMap, and
                // their sortValue is the start address.
                if (isLeaf.equalsIgnoreCase("1")) {
                    if (pID.equalsIgnoreCase("GROUP_3")) { // child of the DHCP servers group
                        cid = "DHCP_" + tm.getValueAt(i, 0);
                        icon = "dhcp_child";
                    } else {
                        cid = "SUBNET_" + tm.getValueAt(i, 0);
                        icon = "v4_icon1_1";
                    }
                    String subnetNameOrAddress = "" + tm.getValueAt(i, 1);
                    subnetName = (String) tm.getValueAt(i, 5);
                    sortValue = "" + tm.getValueAt(i, 6);
                    Object obj = cidrMap.get(tm.getValueAt(i, 4));
                    if (obj != null) {
                        nodeAsSubnet = subnetNameOrAddress + "/" + cidrMap.get(tm.getValueAt(i, 4));
                    } else {
                        nodeAsSubnet = subnetNameOrAddress;
                    }
                }
                // Reserved group names are stored as message keys and are localized here. The
                // discovered IPv6 hosts and discovered subnets groups are skipped with continue
                // for users without ipamWrite, so those nodes never reach the array.
                if (nodeAsSubnet.equals("opu.ipam.DHCP_SERVERS")) { // group name - DHCP servers
                    nodeAsSubnet = I18nUtil.getMsg(nodeAsSubnet);
                    icon = "dhcp";
                } else if (nodeAsSubnet.equals("opu.ipv6.AVAILABLE_V6_HOSTS")) { // group name - discovered IPv6 hosts
                    nodeAsSubnet = I18nUtil.getMsg(nodeAsSubnet);
                    icon = "discovered_v6_hosts";
                    if (!com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil.checkUserPermission(Long.valueOf(com.adventnet.me.opmanager.server.api.APIUtil.getInstance().getUserId()),"ipamWrite")) {
                        continue;
                    }
                } else if (nodeAsSubnet.equals("opu.common.DEFAULT_GROUP")) {
                    nodeAsSubnet = I18nUtil.getMsg(nodeAsSubnet);
                    icon = "defaultgroup";
                } else if (nodeAsSubnet.equals("opu.common.DISCOVERED_SUBNETS")) {
                    nodeAsSubnet = I18nUtil.getMsg(nodeAsSubnet); // Discovered_subnets
                    icon = "discovered_subnets";
                    if (!com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil.checkUserPermission(Long.valueOf(com.adventnet.me.opmanager.server.api.APIUtil.getInstance().getUserId()),"ipamWrite")) {
                        continue;
                    }
                }

                // Nodes that have no start address sort by their display text.
                if (IPAMAPIUtil.isNull(sortValue)) {
                    sortValue = nodeAsSubnet;
                }

                // Group rows get newfolder icons, and both their text and sortValue are the
                // localized group name. GROUP_0 becomes the root: its parent is set to "#" and its
                // icon to yourcompany.
                if (isLeaf.equalsIgnoreCase("2")) { //Groups
                    JSONObject jsonObj = new JSONObject();
                    icon = "newfolder";
                    cid = "GROUP_" + tm.getValueAt(i, 0);
                    jsonObj.put("id", cid);
                    jsonObj.put("parent", tm.getValueAt(i, 2));
                    String groupName = I18nUtil.getMsg("" + tm.getValueAt(i, 1));
                    if (cid.equalsIgnoreCase("GROUP_0")) { //Your Company
                        jsonObj.put("parent", "#");
                        icon = "yourcompany";
                    }
                    jsonObj.put("text", groupName);
                    jsonObj.put("sortValue", groupName);
                    jsonObj.put("icon", icon);
                    jsonArr.put(jsonObj);
                } else if (isLeaf.equalsIgnoreCase("3")) { //SuperNet
                    JSONObject jsonObj = new JSONObject();
                    icon = "supernet_icon";
                    cid = "SUPERNET_" + tm.getValueAt(i, 0);
                    jsonObj.put("id", cid);
                    jsonObj.put("parent", pID);
                    String groupName = I18nUtil.getMsg("" + tm.getValueAt(i, 1));
                    Object obj = cidrMap.get(tm.getValueAt(i, 12));
                    if (obj != null) {
                        groupName = groupName + "/" + cidrMap.get(tm.getValueAt(i, 12));
                    }
                    jsonObj.put("text", groupName);
                    jsonObj.put("sortValue", "" + tm.getValueAt(i, 10));
                    jsonObj.put("icon", icon);
                    jsonArr.put(jsonObj);
                    // The cast unboxes column 11, so a null SUPERNETID throws. The outer catch
                    // then returns null for the whole tree.
                    long supernetId = (long) tm.getValueAt(i, 11);
                    SupernetUtils supernetUtils = new SupernetUtils();
                    JSONArray inclusiveObjects = supernetUtils.getInclusiveSubnetsforTree(supernetId);
                    for (int k = 0; k < inclusiveObjects.length(); k++) {
                        jsonArr.put(inclusiveObjects.getJSONObject(k));
                    }
                } else {
                    // org.json drops a key that is put with a null value, so subnetName is absent
                    // for unnamed subnets. The reassignment below turns a null name into the text
                    // "null" for the display checks.
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("id", cid);
                    jsonObj.put("parent", pID);
                    jsonObj.put("icon", icon);
                    jsonObj.put("subnetName", subnetName);
                    jsonObj.put("sortValue", sortValue);
                    subnetName = "" + tm.getValueAt(i, 5);

                    String DnsName = "" + DnsNameIPAddressMap.get(nodeAsSubnet);
                    // Only SUBNET_ nodes are coloured. A null custom value falls back to the
                    // "default,Value" entry, and the colour string goes into data.icons.
                    if (IPAMAPIUtil.isNotNull(colorCustomColumnName) && cid.startsWith("SUBNET_") && colorCodeMap != null) {
                        String colorCodeName = "" + tm.getValueAt(i, 14);
                        String colorHexCode = "";
                        if (!colorCodeName.equals("null")) {
                            colorHexCode = "" + colorCodeMap.get(colorCodeName);
                        } else {
                            colorHexCode = "" + colorCodeMap.get("default,Value");
                        }
                        if (IPAMAPIUtil.isNotNull(colorHexCode)) {
                            icon2.put(colorHexCode);
                            iconObject.put("icons", icon2);
                            jsonObj.put("data", iconObject);
                        }
                    }
                    // Node GROUP_1 gets li_attr classes that mark it as a leaf and tag it
                    // hide-discovered-subnet.
                    if (cid.equalsIgnoreCase("GROUP_1")) {
                        JSONObject liAttr = new JSONObject();
                        liAttr.put("class", "jstree-leaf hide-discovered-subnet");
                        jsonObj.put("li_attr", liAttr);
                    }
                    // Text choice: a DHCP child with a known DNS name shows that name and keeps
                    // its IP in ipAddress. Otherwise, when the display setting is on and a name
                    // exists, the subnet name is shown and the address goes in subnetAddress.
                    // Otherwise the address itself is shown.
                    if (pID.equalsIgnoreCase("GROUP_3") && !DnsName.equals("null") && !DnsName.equals("")) {
                        jsonObj.put("text", DnsName);
                        jsonObj.put("ipAddress", nodeAsSubnet);
                    } else if (IPAMUtil.isDisplaySubnetNameOnIPAMTree() && !subnetName.equals("null")) {
                        jsonObj.put("text", subnetName);
                        jsonObj.put("subnetAddress", nodeAsSubnet);
                    } else {
                        jsonObj.put("text", nodeAsSubnet);
                    }
                    // When NmsUtil reports server role 1, a subnetWithProbe field is added, made
                    // of GROUPNAME and PROBEID joined by a dot.
                    if (NmsUtil.getServerRole() == 1) {
                        jsonObj.put("subnetWithProbe", tm.getValueAt(i, 1) + "." + tm.getValueAt(i, 7));
                    }
                    jsonArr.put(jsonObj);
                }
            }
            // IPv6 nodes are added to the same array after all the IPv4 nodes.
            IPV6SubnetsUtil.getIPV6TreeStructureJson(jsonArr);
            return jsonArr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a map from allowed value to colour for the custom column named by
     * COLOR_CODE_COLUMN_NAME in SubnetLevelCustomField. Only the first matching column row is
     * used. The map is empty when the property is unset or no row matches.
     */
    public static LinkedHashMap getColorCodeMap() throws Exception {
        LinkedHashMap colorCodeMap = new LinkedHashMap();
        String columnName = CommonUtil.getStaticPropertyValue("COLOR_CODE_COLUMN_NAME");
        if(columnName != null && !columnName.isEmpty()){
            SelectQuery query = new SelectQueryImpl(new Table("CFColumnList"));
            Join join = new Join(new Table("CFColumnList"), new Table("CFTableList"), new String[]{"TABLE_ID"}, new String[]{"TABLE_ID"}, Join.LEFT_JOIN);
            query.addJoin(join);
            query.addSelectColumn(new Column("CFColumnList", "COLOR_CODE"));
            query.addSelectColumn(new Column("CFColumnList", "COLUMN_ID"));
            query.addSelectColumn(new Column("CFColumnList", "COLUMN_NAME"));
            query.addSelectColumn(new Column("CFColumnList", "ALLOWED_VALUES"));
            query.addSelectColumn(new Column("CFColumnList", "DEFAULT_VALUE"));
            query.addSelectColumn(new Column("CFTableList", "TABLE_ID"));
            query.addSelectColumn(new Column("CFTableList", "TABLE_NAME"));
            Criteria criteria = new Criteria(new Column("CFColumnList", "COLUMN_NAME"), columnName, 0);
            Criteria criteria1 = new Criteria(new Column("CFTableList", "TABLE_NAME"), "SubnetLevelCustomField", 0);
            query.setCriteria(criteria.and(criteria1));
            DataObject dataObj = DataAccess.get(query);
            if (dataObj.size("CFColumnList") > 0) {
                Row customColumn = dataObj.getFirstRow("CFColumnList");
                String colorCodeValue = "" + customColumn.get("COLOR_CODE");
                String colorCodeName = "" + customColumn.get("ALLOWED_VALUES");
                String defaultValue = "" + customColumn.get("DEFAULT_VALUE");
                // ALLOWED_VALUES and COLOR_CODE are parallel comma lists zipped by position. For
                // example, "Red,Green" with "#f00,#0f0" gives Red to #f00 and Green to #0f0.
                String[] colorCodesNames = colorCodeName.split(",");
                String[] colorCodes = colorCodeValue.split(",");
                // The loop runs over the names, so COLOR_CODE needs at least as many entries as
                // ALLOWED_VALUES, or the index throws ArrayIndexOutOfBoundsException.
                for (int ind = 0; ind < colorCodesNames.length; ind++) {
                    colorCodeMap.put(colorCodesNames[ind], colorCodes[ind]);
                }
                if (IPAMAPIUtil.isNotNull(defaultValue)) {
                    // The key "default,Value" contains a comma, and names come from splitting on
                    // commas, so this key can never clash with an allowed value.
                    colorCodeMap.put("default,Value", colorCodeMap.get(defaultValue));
                }
            }
        }
        return colorCodeMap;
    }

    /**
     * Maps IP address to DNS name for DHCP servers whose IPResources row, joined on server address
     * equal to IPADDRESS, has a non-null DNSNAME. Errors are logged, and whatever was collected so
     * far is returned.
     */
    public static LinkedHashMap getDnsNameIPAddressMap() {
        LinkedHashMap DnsNameIPAddressMap = new LinkedHashMap();
        DataObject dataObject = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPServers"));
            Join join = new Join("DHCPServers", "IPResources", new String[]{"ServerAddress"}, new String[]{"IPADDRESS"}, Join.INNER_JOIN);
            Criteria criteria = new Criteria(new Column("IPResources", "DNSNAME"), null, QueryConstants.NOT_EQUAL);
            selectQuery.addJoin(join);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("DHCPServers", "DHCPServerID")); //DHCP ID
            selectQuery.addSelectColumn(new Column("DHCPServers", "ServerAddress")); //DHCP Server Address
            selectQuery.addSelectColumn(new Column("IPResources", "IP_INDEX"));
            selectQuery.addSelectColumn(new Column("IPResources", "RESOURCEID"));
            selectQuery.addSelectColumn(new Column("IPResources", "DNSNAME"));
            selectQuery.addSelectColumn(new Column("IPResources", "IPADDRESS"));
            dataObject = DataAccess.get(selectQuery);
            Iterator itr;
            Row ipresourceRow;

            if (dataObject != null && dataObject.size("DHCPServers") > 0) {
                itr = dataObject.getRows("IPResources");
                while (itr.hasNext()) {
                    ipresourceRow = (Row) itr.next();
                    String dnsName = "" + ipresourceRow.get("DNSNAME");
                    String ipAddress = "" + ipresourceRow.get("IPADDRESS");
                    DnsNameIPAddressMap.put(ipAddress, dnsName);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured getDnsNameIPAddressMap IPAMUseBean.java  ==>{0} ", ex);
            ex.printStackTrace();
        }
        return DnsNameIPAddressMap;
    }

    /**
     * Lists subnets that are not in groupID and whose STATUS is not "3", sorted by start address,
     * with the user-scope join added. A null or blank groupID drops the group filter. Rows come
     * back as value/displayName JSON objects.
     */
    public JSONArray getSubnetListForGroup(String groupID) throws Exception {
        String query = "";
        SelectQuery selquery = new SelectQueryImpl(new Table("SubNetwork"));
        selquery.addSelectColumn(new Column("SubNetwork", "NETID"));
        selquery.addSelectColumn(new Column("SubNetwork", "HOSTIPSTART"));
        selquery.addSelectColumn(new Column("SubNetwork", "SUBNETMASKADDRESS"));
        selquery.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
        SortColumn sortColumn = new SortColumn(new Column("SubNetwork", "HOSTIPSTART"), true);
        selquery.addSortColumn(sortColumn);
        Criteria criteria = new Criteria(new Column("SubNetwork", "STATUS"), "3", QueryConstants.NOT_EQUAL);

        if (IPAMAPIUtil.isNotNull(groupID)) {
            criteria = criteria.and(new Criteria(new Column("SubNetwork", "TASK_ID"), groupID, QueryConstants.NOT_EQUAL));
        }
        selquery.setCriteria(criteria);
        OpUtilsUserScopeUtil opuusc = new OpUtilsUserScopeUtil();
        opuusc.addIPAMSubnetJoin(selquery);

        // subnetList reads columns by position: 1 NETID, 3 mask, 4 NETWORKADDRESS. The select
        // order above must keep these positions.
        query = RelationalAPI.getInstance().getSelectSQL(selquery);
        return subnetList(query);
    }

    /**
     * Lists leaf IPv6 subnets that have a parent, each as "id_prefix", for example "42_" followed
     * by the prefix. "All" or a blank groupID lists every subnet. A null or "null" groupID returns
     * an empty list. Exceptions are logged and the list collected so far is returned.
     */
    public java.util.List getSubnetListForIPv6Group(String groupID, String actionFrom, int queryConstant) throws Exception {
        java.util.List ipv6SubnetList = new ArrayList();
        try {
            if (groupID != null && !groupID.equalsIgnoreCase("null")) {
                SelectQuery selquery = new SelectQueryImpl(new Table("SUBNET_V6"));
                selquery.addSelectColumn(new Column("SUBNET_V6", "SUBNET_V6_ID"));
                selquery.addSelectColumn(new Column("SUBNET_V6", "ADDRESS_PREFIX"));
                SortColumn sortColumn = new SortColumn(new Column("SUBNET_V6", "ADDRESS_PREFIX"), true);
                selquery.addSortColumn(sortColumn);
                Criteria criteria = (new Criteria(new Column("SUBNET_V6", "IS_LEAF"), Boolean.valueOf(true), QueryConstants.EQUAL));
                criteria = criteria.and(new Criteria(new Column("SUBNET_V6", "PARENT_ID"), null, QueryConstants.NOT_EQUAL));

                if (!groupID.equalsIgnoreCase("All") && groupID.trim().length() > 0) {
                    Join join = new Join(new Table("SUBNET_V6"), new Table("SCHEDULERTASK_INFO"), new String[]{"SUBNET_V6_ID"}, new String[]{"JOB_ID"}, Join.LEFT_JOIN);
                    selquery.addJoin(join);
                    criteria = criteria.and(new Criteria(new Column("SCHEDULERTASK_INFO", "TASK_FOR"), "IPV6", QueryConstants.EQUAL));
                    // Only when actionFrom is modifyGroupName does the TASK_ID comparison use the
                    // caller's queryConstant operator. Every other case matches the group exactly.
                    if (actionFrom != null && !actionFrom.equalsIgnoreCase("null") && actionFrom.trim().length() > 0 && actionFrom.trim().equalsIgnoreCase("modifyGroupName")) {
                        criteria = criteria.and(new Criteria(new Column("SCHEDULERTASK_INFO", "TASK_ID"), groupID, queryConstant));
                    } else {
                        criteria = criteria.and(new Criteria(new Column("SCHEDULERTASK_INFO", "TASK_ID"), groupID, QueryConstants.EQUAL));
                    }
                }
                selquery.setCriteria(criteria);
                DataObject dataObjIPv6 = DataAccess.get(selquery);
                Iterator itr;
                Row subnetV6Row;
                String subnetV6id;
                String subnetV6Address;
                String listElement;
                if (dataObjIPv6.size("SUBNET_V6") > 0) {
                    itr = dataObjIPv6.getRows("SUBNET_V6");
                    while (itr.hasNext()) {
                        subnetV6Row = (Row) itr.next();
                        subnetV6id = subnetV6Row.get("SUBNET_V6_ID").toString();
                        subnetV6Address = subnetV6Row.get("ADDRESS_PREFIX").toString();
                        listElement = subnetV6id + "_" + subnetV6Address;
                        ipv6SubnetList.add(listElement);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured getting IPv6 Subnetlist from IPAMUseBean.java  ==>{0} ", ex);
            ex.printStackTrace();
        }
        return ipv6SubnetList;
    }

    /**
     * Lists subnets whose TASK_ID equals groupID and whose STATUS is not 3, with no user-scope
     * join. A null or "null" groupID compares TASK_ID with null. A non-numeric groupID throws
     * NumberFormatException to the caller.
     */
    public JSONArray getGroupSubnetList(String groupID) throws Exception {
        Long groupIDLong = null;
        if (groupID != null && !groupID.equalsIgnoreCase("null")) {
            groupIDLong = Long.parseLong(groupID);
        }
        SelectQuery sq = new SelectQueryImpl(new Table("SubNetwork"));
        sq.addSelectColumn(new Column("SubNetwork", "NETID"));
        sq.addSelectColumn(new Column("SubNetwork", "HOSTIPSTART"));
        sq.addSelectColumn(new Column("SubNetwork", "SUBNETMASKADDRESS"));
        sq.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
        SortColumn sortColumn = new SortColumn(new Column("SubNetwork", "HOSTIPSTART"), true);
        sq.addSortColumn(sortColumn);
        Criteria cr = new Criteria(new Column("SubNetwork", "TASK_ID"), groupIDLong, QueryConstants.EQUAL);
        cr = cr.and(new Criteria(new Column("SubNetwork", "STATUS"), Integer.valueOf(3), QueryConstants.NOT_EQUAL));
        sq.setCriteria(cr);
        String query = RelationalAPI.getInstance().getSelectSQL(sq);
        return subnetList(query);
    }

    private JSONArray subnetList(String query) throws Exception {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        IPAMUtil ipUtil = new IPAMUtil();
        HashMap cidrMap = ipUtil.getCIDRNotation();
        JSONArray selectedListArr = new JSONArray();
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            conn = relAPI.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                JSONObject selectedListJsonObj = new JSONObject();
                // Column 1 must come back as a Long, or this cast throws ClassCastException.
                Long subnetID = (Long) rs.getObject(1);
                String subnetAddress = "" + rs.getObject(4);
                String subnetMask = "" + rs.getObject(3);
                Object obj = cidrMap.get(subnetMask);
                if (obj != null) {
                    subnetAddress = subnetAddress + "/" + cidrMap.get(subnetMask);
                }
                selectedListJsonObj.put("value", "" + subnetID);
                selectedListJsonObj.put("displayName", subnetAddress);
                selectedListArr.put(selectedListJsonObj);
            }
        } catch (SQLException sqle) {
            throw sqle;
        } finally {
            if(stmt!= null){
                stmt.close();
            }
            if(conn != null){
                conn.close(); 
                   }
            if(rs!= null){
                rs.close(); 
                   }
        }
        return selectedListArr;
    }

    /**
     * Upserts key/value pairs into tableName: it loads the existing rows for the keys, updates
     * VALUE where a row exists and adds rows for missing keys, then saves everything in one
     * update. keys and values are parallel, so values must be at least as long as keys. Exceptions
     * are printed and swallowed.
     */
    public void setPublishProperty(String[] keys, String[] values, String tableName) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table(tableName));
            query.addSelectColumn(new Column(null, "*"));
            Criteria cri = new Criteria(new Column(tableName, "KEY"), keys, QueryConstants.IN);
            query.setCriteria(cri);
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            DataObject publishDO = per.get(query);

            if (publishDO != null && publishDO.size(tableName) != -1) {
                Row row;
                String value;
                // Each key is matched against the loaded rows. An existing row with a null new
                // value keeps its old VALUE but is still passed to updateRow.
                for (int i = 0; i < keys.length; i++) {
                    cri = new Criteria(new Column(tableName, "KEY"), keys[i], QueryConstants.EQUAL);
                    row = publishDO.getRow(tableName, cri);
                    if (row != null) {
                        value = (String) values[i];
                        if (value != null) {
                            row.set("VALUE", values[i]);
                        }
                        publishDO.updateRow(row);
                    } else {
                        setRow(keys[i], values[i], publishDO, tableName);
                    }
                }
            } else {
                // No existing rows were found, so every key with a non-null value is added as a
                // new row.
                for (int i = 0; i < keys.length; i++) {
                    setRow(keys[i], values[i], publishDO, tableName);
                }
            }
            per.update(publishDO);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds nothing for a null value, so this method never writes a row with a null VALUE.
     */
    private void setRow(String key, String value, DataObject publishDO, String tableName) throws Exception {
        Row row;
        if (value != null) {
            row = new Row(tableName);
            row.set("KEY", key);
            row.set("VALUE", value);
            publishDO.addRow(row);
        }
    }

    /**
     * Returns the five stored publish keys plus two derived paths and FOLDER_FORMAT. FOLDER_FORMAT
     * is today's date as abbreviated weekday, month, day and two-digit year joined by underscores,
     * in the default locale.
     */
    public Hashtable getIPAMPublishProperty() {
        String[] keys = {"IPAM_BACKUP_HISTORY", "IPAM_PUBLISH_BACKUP_TYPE", "IPAM_PUBLISH_FILE_TYPE", "IPAM_PUBLISH_LOCATION_FLAG", "IPAM_PUBLISH_NO_BACKUP"};
        Hashtable publishTable = getIPAMPropertyString(keys);
        String ipamHistoryRoot = CommonUtil.getspmHistoryRoot(NetUtilsData.ipamPublishRoot);

        String histHtmlRoot = CommonUtil.getspmHistoryRoot(NetUtilsData.ip_IPAMPUBLISH_DIR);
        publishTable.put("IPAM_PUBLISH_PATH", ipamHistoryRoot);
        publishTable.put("IPAM_PUBLISH_HTML_PATH", histHtmlRoot);

        Date date = new Date();
        String DATE_FORMAT = "EEE_MMM_d_yy";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String folderFormat = sdf.format(date);
        publishTable.put("FOLDER_FORMAT", folderFormat);

        return publishTable;
    }

    /**
     * Builds the VIEW_PUBLISHED_DATA link as scheme, host, port and the HTML path from its
     * IPAMPublish segment onward. For example, C:\a\IPAMPublish\h becomes /IPAMPublish/h. A backup
     * type of "1" adds LastScanData to the path. A missing backup type throws; the catch logs it,
     * and no attribute is set.
     */
    public void getIPAMPublishProperty(HttpServletRequest request) {
        try {
            String fs = File.separator;
            Hashtable publishTable = getIPAMPublishProperty();
            String portScheme = request.getScheme();
            if (portScheme != null) {
                String opPort = "" + request.getServerPort();
                String publishLink;
                int index;
                String indexHome = (String) publishTable.get("IPAM_PUBLISH_HTML_PATH");
                String publishBackupType = (String) publishTable.get("IPAM_PUBLISH_BACKUP_TYPE");
                if (publishBackupType.equals("1")) {
                    indexHome = indexHome + "LastScanData";
                }
                index = indexHome.indexOf("IPAMPublish");
                indexHome = (index != -1 ? fs + indexHome.substring(index) : indexHome);
                indexHome = indexHome.replace(fs, "/");

                // Called before reading SPMUtil.opsInstalledHost, which supplies the host part of
                // the link.
                SPMCommonUtil.getIPofOpUtilsMachine();
                publishLink = portScheme.toLowerCase() + "://" + SPMUtil.opsInstalledHost + ":" + opPort + indexHome;

                publishTable.put("VIEW_PUBLISHED_DATA", publishLink);
            }
            request.setAttribute("ipamPublishTable", publishTable);
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getIPAMPublishProperty() : Exception -->{0} ", ex);
        }
    }

    /**
     * Fetches all keys in one query, then looks each one up in the result. Keys with no row are
     * left out. Hashtable rejects null values, so a row with a null VALUE throws; the catch logs
     * it and returns the entries collected so far.
     */
    public static Hashtable<String, String> getIPAMPropertyString(String... keys) {
        Hashtable<String, String> stPropTab = new Hashtable<String, String>();
        try {
            SelectQuery stPropQuery = new SelectQueryImpl(new Table("IPAMProperty"));
            stPropQuery.addSelectColumn(new Column(null, "*"));
            Criteria cri = new Criteria(new Column("IPAMProperty", "KEY"), keys, QueryConstants.IN);
            stPropQuery.setCriteria(cri);
            DataObject stPropDo = DataAccess.get(stPropQuery);
            if (stPropDo != null) {
                Row row;
                String value;
                for (String stProp : keys) {
                    Criteria cr = new Criteria(new Column("IPAMProperty", "KEY"), stProp, QueryConstants.EQUAL);
                    row = stPropDo.getRow("IPAMProperty", cr);
                    if (row != null) {
                        value = (String) row.get("VALUE");
                        stPropTab.put(stProp, value);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getIPAMPropertyString() : Exception -->{0} ", ex);
        }
        return stPropTab;
    }

    /**
     * Reads the cache first. A null, "null" or blank cached value is reloaded from IPAMProperty
     * and cached again. Any exception yields "byAddress".
     */
    public static String getTypeOfTreeView() {
        String ipamTreeViewType = null;
        try {
            ipamTreeViewType = (String) CacheManager.getCacheRepository().getFromCache("IPAMTREE_VIEW_TYPE");
            if (ipamTreeViewType == null || ipamTreeViewType.trim().equalsIgnoreCase("null") || ipamTreeViewType.trim().length() == 0) {
                ipamTreeViewType = CommonUtil.getPropertyValueFromDB("IPAMProperty", "IPAMTREE_VIEW_TYPE");
                CacheManager.getCacheRepository().addToCache("IPAMTREE_VIEW_TYPE", ipamTreeViewType);
            }
            return ipamTreeViewType;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getTypeOfTreeView() : Exception --> {0} || ipamTreeViewType :: {1}", new Object[]{ex, ipamTreeViewType});
            return "byAddress";
        }
    }

    /**
     * Deletes the SCHEDULERTASK_INFO rows for taskFor whose JOB_ID matches no SUBNET_V6_ID, using
     * a subquery, so scheduler entries left after IPv6 subnets are removed are cleared. Errors are
     * logged and swallowed.
     */
    public static void deleteFromSchedulerTaskInfo(String taskFor) {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
            SelectQuery subQuery = new SelectQueryImpl(new Table("SUBNET_V6"));
            subQuery.addSelectColumn(new Column("SUBNET_V6", "SUBNET_V6_ID"));
            Criteria delCri = new Criteria(new Column("SCHEDULERTASK_INFO", "JOB_ID"), new DerivedColumn("SUBNET_V6_ID", subQuery), QueryConstants.NOT_IN);
           delCri = delCri.and(new Criteria(new Column("SCHEDULERTASK_INFO", "TASK_FOR"), taskFor, QueryConstants.EQUAL));
            persistence.delete(delCri);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured :: deleteFromSchedulerTaskInfo :: while delete job(ScheduledTask) from schedulertask_info table  ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
    /**
     * Parses a fixed literal into tree node objects with the same keys that retriveTreeTableModel
     * produces. Returns null if parsing throws.
     */
    public JSONArray getDemoIPAMTree(){
        JSONArray spmTree = new JSONArray();
    try {
        String data = "{parent=GROUP_0,sortValue=India,icon=newfolder,id=GROUP_601,text=India},{parent=GROUP_0,sortValue=Default Group,icon=defaultgroup,id=GROUP_2,text=Default Group},{parent=GROUP_0,sortValue=Discovered Subnets,icon=discovered_subnets,id=GROUP_1,text=Discovered Subnets},{parent=#,sortValue=Your Company,icon=yourcompany,id=GROUP_0,text=Your Company},{parent=GROUP_0,sortValue=DHCP Servers,icon=dhcp,id=GROUP_3,text=DHCP Servers},{parent=GROUP_0,sortValue=Discovered v6 Hosts,icon=discovered_v6_hosts,id=GROUP_4,text=Discovered v6 Hosts},{parent=GROUP_0,sortValue=USA,icon=newfolder,id=GROUP_615,text=USA},{parent=GROUP_615,sortValue=2887111169,icon=v4_icon1_1,id=SUBNET_604,text=172.21.210.0/24},{parent=GROUP_601,sortValue=2887111425,icon=v4_icon1_1,id=SUBNET_606,text=172.21.211.0/24,subnetName=US_Subnet},{parent=GROUP_615,sortValue=2887111681,icon=v4_icon1_1,id=SUBNET_607,text=172.21.212.0/24,subnetName=US_Subnet},{parent=GROUP_601,sortValue=2887112193,icon=v4_icon1_1,id=SUBNET_609,text=172.21.214.0/24},{parent=GROUP_601,sortValue=2887112449,icon=v4_icon1_1,id=SUBNET_610,text=172.21.215.0/24,subnetName=Admin Team},{parent=GROUP_601,sortValue=2887286785,icon=v4_icon1_1,id=SUBNET_614,text=172.24.128.0/24,subnetName=Discovered},{parent=GROUP_2,sortValue=2887291905,icon=v4_icon1_1,id=SUBNET_302,text=172.24.148.0/24},{parent=GROUP_615,sortValue=3232261121,icon=v4_icon1_1,id=SUBNET_301,text=192.168.100.0/24}";
        String[] row = data.split("},");
        for(int i =0; i < row.length; i++)
        {
            // Records are split on "}," and then stripped of braces. ", " is turned into ","
            // before fields are split on commas and keys from values on "=".
            String sRow = row[i].replace("{", "").replace("}", "").replace(", ", ",");
            String[] srA = sRow.split(",");
            JSONObject or = new JSONObject();
            for(int j = 0; j < srA.length; j++)
            {
                String[] kv = srA[j].split("=");
                // A field without exactly one "=" keeps its key with an empty value. For example,
                // "a=b=c" stores key "a" with "".
                if(kv.length == 2){
                    or.put(kv[0], kv[1]);
                }else{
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
}
