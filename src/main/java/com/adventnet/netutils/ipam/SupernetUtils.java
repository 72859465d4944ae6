/*
 * Manages supernets, which are IP ranges stored in the SuperNetwork table that group the
 * SubNetwork rows inside them, and shows them in the IPAM group tree. Adding a supernet writes its
 * SuperNetwork row, its SuperNetwork_Inclusions links and its TreeGroups, TreeToSuperNet and
 * TreeRelation rows in one DataAccess.add. It can then add, file and scan subnets chosen by the
 * user. Tree callers name a supernet by a node id of the form SUPERNET_<n>, where n is the GID in
 * TreeToSuperNet, so those lookups join through that table; updateSupernetDetails takes a raw
 * SUPERNETID instead. Other methods list included subnets as tree nodes, summarise a supernet,
 * propose free subnets inside a range page by page, and link one subnet to the supernets found by
 * getContainingSupernets.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.netutils.networkmgmt.IPAddressScanAction;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state, and every call builds its own queries. Most methods catch their own
 * exceptions and return an empty or partial result, or a message string, instead of throwing.
 */
public class SupernetUtils {

    /**
     * Shared by every method, which log their SQL text, results and caught exceptions here, mostly
     * at WARNING.
     */
    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    /**
     * Creates a supernet from the request's address and mask. Returns null on success, the
     * ALREADY_EXISTS message when the duplicate check finds a SuperNetwork row, or the
     * ErrorOccurred message when any step throws. Nothing here undoes steps that already ran, so a
     * failure while adding selected subnets still leaves the supernet stored.
     */
    public String addSupernet(HttpServletRequest request) {
        String result = null;
        String supernetAddress = request.getParameter("supernetAddress");
        String supernetMask = request.getParameter("supernetMask");
        String supernetName = request.getParameter("supernetName");
        String supernetDesc = request.getParameter("desc");
        // Optional JSON array of objects with subnetAddress, subnetMask, groupName and subnetName;
        // these subnets are created and filed only after the supernet is stored.
        String getSubnetCollections = request.getParameter("selectedSubnets");
        try {
            // range[0] and range[1] are stored as HOSTIPSTART and HOSTIPEND, and every range query
            // in this class compares against these two columns.
            long[] range = NetUtilities.getIPRange(supernetAddress, supernetMask);
            Long start = new Long(range[0]);
            Long end = new Long(range[1]);

            //supernet already covering the same range
            Criteria startcriteria = new Criteria(new Column("SuperNetwork", "HOSTIPSTART"), start, 0);
            Criteria endcriteria = new Criteria(new Column("SuperNetwork", "HOSTIPEND"), end, 0);
            DataObject dObj = DataAccess.get("SuperNetwork", startcriteria.and(endcriteria));
            // Any row matching both bounds makes the method return ALREADY_EXISTS before anything
            // is written.
            if (dObj.getRow("SuperNetwork") == null) {
                Row row = new Row("SuperNetwork");
                long currentTime = System.currentTimeMillis();
                row.set("NETWORKADDRESS", supernetAddress);
                row.set("NETWORKMASK", supernetMask);
                row.set("SUPERNET_NAME", supernetName);
                row.set("SUPERNET_DESC", supernetDesc);
                row.set("HOSTIPSTART", start);
                row.set("HOSTIPEND", end);
                row.set("ADDEDTIME", new Timestamp(currentTime));
                DataObject dataObject = new WritableDataObject();
                dataObject.addRow(row);
                // The id is read from the row already placed in the DataObject, so the inclusion
                // and TreeToSuperNet rows built below carry the same SUPERNETID value and are
                // written with it in the single add.
                Row supernetWorkRow = dataObject.getRow("SuperNetwork");
                Object supernet_id = supernetWorkRow.get("SUPERNETID");
                // Links the subnets already stored inside the new bounds; addSupernetInclusion
                // links a single subnet to its supernets from the other side.
                List<Long> netID_list = getInclusiveSubnets(start, end);
                for (Long netID : netID_list) {
                    Row inclusions_Row = new Row("SuperNetwork_Inclusions");
                    inclusions_Row.set("SUPERNETID", supernet_id);
                    inclusions_Row.set("NETID", netID);
                    dataObject.addRow(inclusions_Row);
                }
                //audit entry for the added supernet
                Audit audit = new Audit();

                // The tree group is named after the supernet address, and its GID is the number
                // that later arrives in SUPERNET_<n> node ids.
                Row treeGroups_row = new Row("TreeGroups");
                treeGroups_row.set("GROUPNAME", supernetAddress);
                dataObject.addRow(treeGroups_row);
                Row treeGroupsRow = dataObject.getRow("TreeGroups");
                Object gid = treeGroupsRow.get("GID");
                Row treeToSupernet_row = new Row("TreeToSuperNet");
                treeToSupernet_row.set("SUPERNETID", supernet_id);
                treeToSupernet_row.set("GID", gid);
                dataObject.addRow(treeToSupernet_row);
                Row treeRelation_row = new Row("TreeRelation");
                treeRelation_row.set("GID", gid);
                // The node is placed with PID 0 and ISLEAF 3; getSupernetDetails reads this PID
                // back as parentID.
                treeRelation_row.set("PID", Integer.valueOf(0));
                treeRelation_row.set("ISLEAF", Integer.valueOf(3));
                dataObject.addRow(treeRelation_row);
                // One add stores everything collected above: the SuperNetwork row, its inclusions
                // and its three tree rows.
                DataAccess.add(dataObject);
                String auditUser = (String) request.getSession().getAttribute("userName");
                // The audit user falls back from the session userName, to the actual user name of
                // the request, and then to admin.
                audit.addAuditData("IP_ADDRESS_MANAGER", 1, supernetAddress, "Supernet \"" + supernetAddress + "\" has been added", "opu.audit.SUPERNET_ADDED", supernetAddress,
                        IPAMAPIUtil.isNotNull(auditUser) ? auditUser : IPAMAPIUtil.isNotNull(WebClientUtilities.getActualUserName(request)) ? WebClientUtilities.getActualUserName(request) : "admin");
                // A subnet is filed in the tree and scanned only when IPResourceUtil.addSubNet
                // returns a null message; a returned message is just logged and that entry is
                // skipped.
                if (IPAMAPIUtil.isNotNull(getSubnetCollections)) {
                    JSONArray jsonArray = new JSONArray(getSubnetCollections);
                    ArrayList netIds = new ArrayList();
                    IPAddressScanAction ipAddressScanAction = new IPAddressScanAction();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String address = obj.getString("subnetAddress");
                        String mask = obj.getString("subnetMask");
                        String groupName = obj.getString("groupName");
                        String subnetName = obj.getString("subnetName");

                        String message = IPResourceUtil.addSubNet(address, mask, subnetName, request);
                        if (message != null) {
                            logger.log(Level.INFO, "Subnet add message : {0}", message);
                        } else {
                            // The new subnet's NETID is looked up by address and mask after the
                            // add, since addSubNet returns only a message.
                            Long netID = ipAddressScanAction.getSubNetId(address, mask);
                            // A groupName such as GROUP_17 names an existing group by id, so the
                            // text after the six-character prefix, here 17, is used directly. Any
                            // other value is a group name: it is looked up, and if absent it is
                            // created at the root "0" with its own audit entry.
                            if (groupName.contains("GROUP_")) {
                                String subnetGroup = groupName.substring((groupName.indexOf("GROUP_"))+6);
                                IPAMTreeAction.importSubnet(netID, address, subnetGroup);
                            } else {
                                String groupId = "" + IPAMTreeAction.getGroupIdIfExist(groupName);
                                if (IPAMAPIUtil.isNull(groupId)) {
                                    groupId = IPAMTreeAction.createNewTreeNode(groupName, "0");
                                    String userName = (String) request.getSession().getAttribute("userName");
                                    Audit audit1 = new Audit();
                                    audit1.addAuditData("IP_ADDRESS_MANAGER", 1, "opu.audit.tree",
                                            "Tree Node \"" + groupName + "\" has been created ( " + I18nUtil.getMsg("opu.views.GROUPS") + " > " + groupName + " )",
                                            "opu.audit.TREE_NODE_CREATED",
                                            groupName + "@@@" + I18nUtil.getMsg("opu.views.GROUPS") + " > " + groupName,
                                            IPAMAPIUtil.isNotNull(userName) ? userName : IPAMAPIUtil.isNotNull(WebClientUtilities.getActualUserName(request)) ? WebClientUtilities.getActualUserName(request) : "admin");
                                }
                                IPAMTreeAction.importSubnet(netID, address, groupId);
                            }
                            netIds.add(netID);
                        }
                    }
                    // All accepted subnets are scanned in one call after the loop, and only when a
                    // selectedSubnets parameter was given.
                    ipAddressScanAction.scanSelectedSubnets(netIds, true);
                }
            } else {
                return I18nUtil.getMsg("opu.common.ALREADY_EXISTS");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occured in  addSupernet() in SupernetUtils.java==>{0} ", ex);
            result = I18nUtil.getMsg("opu.common.ErrorOccurred");
        }
        return result;
    }

    /**
     * Deletes the supernet whose tree node id is given. For example, SUPERNET_42 yields 42 as the
     * TreeToSuperNet GID, because the prefix is nine characters. Only DataAccessException is
     * caught here, so a non-numeric suffix reaches the caller as a NumberFormatException.
     */
    public void deleteSupernet(String supernetId, HttpServletRequest request) {
        try {
            if (IPAMAPIUtil.isNotNull(supernetId) && supernetId.contains("SUPERNET")) {
                supernetId = supernetId.substring(supernetId.indexOf("SUPERNET_") + 9);
                long supernetIdLong = Long.parseLong(supernetId);

                SelectQuery selectQuery = new SelectQueryImpl(new Table("SuperNetwork"));
                Join join = new Join("SuperNetwork", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2);
                selectQuery.addJoin(join);
                selectQuery.addSelectColumn(new Column("SuperNetwork", "SUPERNETID"));
                selectQuery.addSelectColumn(new Column("SuperNetwork", "NETWORKADDRESS"));
                Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
                selectQuery.setCriteria(criteria);
                DataObject dObj = DataAccess.get(selectQuery);
                // A null DataObject or no SuperNetwork row means no supernet is linked to that
                // tree GID, and nothing is deleted or audited.
                if (dObj != null && dObj.getRow("SuperNetwork") != null) {
                    Row row = dObj.getFirstRow("SuperNetwork");
                    // The row is found through the tree GID but deleted by its SUPERNETID, the
                    // column the delete criteria filters SuperNetwork on.
                    long sid = (Long) row.get("SUPERNETID");
                    String supernetAddress = "" + row.get("NETWORKADDRESS");
                    DataAccess.delete("SuperNetwork", new Criteria(new Column("SuperNetwork", "SUPERNETID"), sid, 0));
                    Audit audit = new Audit();
                    audit.addAuditData("IP_ADDRESS_MANAGER", 3, supernetAddress, "Supernet \"" + supernetAddress + "\" has been deleted", "opu.audit.SUPERNET_DELETED", supernetAddress + "", (String) request.getSession().getAttribute("userName"));
                }
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured in  deleteSupernet() in SupernetUtils.java==>{0} ", ex);
        }
    }

    /**
     * Returns the NETIDs of SubNetwork rows whose HOSTIPSTART and HOSTIPEND are compared with the
     * given bounds under codes 4 and 6, and whose STATUS is compared with 3 under code 1. An
     * exception is logged and the list built so far, possibly empty, is returned, so addSupernet
     * may then store the supernet with fewer inclusions or none.
     */
    private ArrayList getInclusiveSubnets(Long start, Long end) {
        ArrayList inclusive_subnets = new ArrayList();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("SubNetwork"));

            Criteria startCriteria = new Criteria(new Column("SubNetwork", "HOSTIPSTART"), start, 4);
            Criteria endCriteria = new Criteria(new Column("SubNetwork", "HOSTIPEND"), end, 6);
            Criteria statusCriteria = new Criteria(new Column("SubNetwork", "STATUS"), Integer.valueOf(3), 1);

            sq.addSelectColumn(new Column("SubNetwork", "HOSTIPSTART"));
            sq.addSelectColumn(new Column("SubNetwork", "HOSTIPEND"));
            sq.addSelectColumn(new Column("SubNetwork", "NETID"));

            sq.setCriteria(startCriteria.and(endCriteria.and(statusCriteria)));
            // The generated SQL is only logged; the query itself runs through DataAccess.get
            // below.
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(sq);
            logger.log(Level.WARNING, "actualSQL in SupernetUtils.java==>{0} ", actualSQL);
            DataObject dObj = DataAccess.get(sq);
            Iterator itr = dObj.getRows("SubNetwork");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                inclusive_subnets.add((Long) row.get("NETID"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getInclusiveSubnets() in SupernetUtils.java==>{0} ", ex);
        }
        return inclusive_subnets;
    }

    /**
     * Builds one tree node per subnet included in the supernet with this SUPERNETID. Each node is
     * a JSON object with id SUBNETX_<subnet tree GID>, parent SUPERNET_<supernet tree GID>, text,
     * icon and sortValue. On any exception, the nodes built so far are returned.
     */
    public JSONArray getInclusiveSubnetsforTree(long supernetId) {
        JSONArray subnetArray = new JSONArray();
        Connection connection = null;
        DataSet dataset = null;
        try {
            IPAMUtil ipUtil = new IPAMUtil();
            // cidrMap is keyed by mask values, so a SUBNETMASKADDRESS value is turned into the
            // prefix length shown after the slash.
            HashMap cidrMap = ipUtil.getCIDRNotation();
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SubNetwork"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "HOSTIPSTART"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "NETID"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "SUBNETMASKADDRESS"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "SUBNET_NAME"));
            selectQuery.addSelectColumn(new Column("SuperNetwork", "SUPERNETID"));
            selectQuery.addSelectColumn(new Column("TreeToSuperNet", "GID"));
            selectQuery.addSelectColumn(new Column("TreeGroups", "GROUPNAME"));
            // The TreeToSubNet GID gets the alias TREETOSUBNET.GID so it can be read apart from
            // the TreeToSuperNet GID, which is read below as plain GID.
            selectQuery.addSelectColumn(new Column("TreeToSubNet", "GID", "TREETOSUBNET.GID"));
            Join join1 = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 2);
            selectQuery.addJoin(join1);
            Join join2 = new Join("SubNetwork", "SuperNetwork_Inclusions", new String[]{"NETID"}, new String[]{"NETID"}, 2);
            selectQuery.addJoin(join2);
            Join join3 = new Join("SuperNetwork_Inclusions", "SuperNetwork", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2);
            selectQuery.addJoin(join3);
            Join join4 = new Join("SuperNetwork_Inclusions", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2);
            selectQuery.addJoin(join4);
            // The TreeRelation and TreeGroups joins hang off TreeToSubNet, so GROUPNAME is the
            // name of the subnet's own tree group and is used as the node text.
            Join join5 = new Join("TreeToSubNet", "TreeRelation", new String[]{"GID"}, new String[]{"GID"}, 2);
            selectQuery.addJoin(join5);
            Join join6 = new Join("TreeRelation", "TreeGroups", new String[]{"GID"}, new String[]{"GID"}, 2);
            selectQuery.addJoin(join6);
            selectQuery.setCriteria(new Criteria(new Column("SuperNetwork", "SUPERNETID"), supernetId, 0));

            String colorCustomColumnName = CommonUtil.getStaticPropertyValue("COLOR_CODE_COLUMN_NAME");
            LinkedHashMap colorCodeMap = null;

            // Colour codes are used only when the COLOR_CODE_COLUMN_NAME property is set.
            // SubnetLevelCustomField is joined with type 1 and an explicit NETID criteria only if
            // its table definition exists, and the named column is selected under a
            // SUBNETLEVELCUSTOMFIELD. alias.
            if (colorCustomColumnName != null && !colorCustomColumnName.isEmpty()) {
                colorCodeMap = IPAMUseBean.getColorCodeMap();
                TableDefinition tDef = MetaDataUtil.getTableDefinitionByName("SubnetLevelCustomField");
                if (tDef != null) {
                    Criteria cfCriteria = new Criteria(new Column("SubNetwork", "NETID"), new Column("SubnetLevelCustomField", "NETID"), 0);
                    Join cfJoin = new Join(new Table("SubNetwork"), new Table("SubnetLevelCustomField"), cfCriteria, 1);
                    selectQuery.addJoin(cfJoin);
                    selectQuery.addSelectColumn(new Column("SubnetLevelCustomField", "NETID", "SUBNETLEVELCUSTOMFIELD.NETID"));
                    selectQuery.addSelectColumn(new Column("SubnetLevelCustomField", colorCustomColumnName, "SUBNETLEVELCUSTOMFIELD." + colorCustomColumnName));
                }
            }

            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            // Runs on a connection taken here, so columns can be read by alias from the DataSet.
            // The finally block closes the dataset first and then the connection.
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            logger.log(Level.WARNING, "actualSQL in SupernetUtils.java==>{0} ", actualSQL);
            while (dataset.next()) {
                JSONObject jsonObject = new JSONObject();
                JSONArray icon = new JSONArray();
                JSONObject iconObject = new JSONObject();
                String subnetId = "SUBNETX_" + dataset.getValue("TREETOSUBNET.GID");
                String parentId = "SUPERNET_" + dataset.getValue("GID");
                Object obj = dataset.getValue("SUBNET_NAME");
                // mask holds HOSTIPSTART here and becomes sortValue, so nodes can be ordered by
                // their start address.
                String mask = "" + dataset.getValue("HOSTIPSTART");
                String text = "" + dataset.getValue("GROUPNAME");
                if (obj == null) {
                    text = text + "/" + cidrMap.get(dataset.getValue("SUBNETMASKADDRESS"));
                } else {
                    jsonObject.put("subnetName", (String) obj);
                }

                if (IPAMAPIUtil.isNotNull(colorCustomColumnName) && colorCodeMap != null) {
                    String colorCodeName = ("" + dataset.getValue("SUBNETLEVELCUSTOMFIELD." + colorCustomColumnName));
                    String colorHexCode = "";

                    // A missing custom value concatenates to the string null, which selects the
                    // colour stored under the default,Value key.
                    if (!colorCodeName.equals("null")) {
                        colorHexCode = "" + colorCodeMap.get(colorCodeName);
                    } else {
                        colorHexCode = "" + colorCodeMap.get("default,Value");
                    }
                    if (IPAMAPIUtil.isNotNull(colorHexCode)) {
                        icon.put(colorHexCode);
                        iconObject.put("icons", icon);
                        jsonObject.put("data", iconObject);
                    }
                }

                // Every node uses the same icon class; only the optional data.icons colour varies.
                jsonObject.put("icon", "v4_icon1_1");
                jsonObject.put("text", text);
                jsonObject.put("parent", parentId);
                jsonObject.put("id", subnetId);
                jsonObject.put("sortValue", mask);
                subnetArray.put(jsonObject);
            }

            logger.log(Level.WARNING, "subnetArray in SupernetUtils.java==>{0} ", subnetArray);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getInclusiveSubnetsforTree() in SupernetUtils.java==>{0} ", ex);
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getOSTypeAddresses() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getOSTypeAddresses() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
        return subnetArray;
    }

    /**
     * Returns the SUPERNETIDs of SuperNetwork rows whose HOSTIPSTART is compared with the given
     * start under code 6, and whose HOSTIPEND is compared with the given end under code 4. This is
     * the reverse pairing of getInclusiveSubnets(Long, Long). addSupernetInclusion links a subnet
     * to each id returned, and on an exception the list built so far is returned.
     */
    public List<Long> getContainingSupernets(Long startAddrnLong, Long endAddrnLong) {
        List<Long> supernetIds = new ArrayList<Long>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SuperNetwork"));
            Criteria criteria = new Criteria(new Column("SuperNetwork", "HOSTIPSTART"), startAddrnLong, 6);
            criteria = criteria.and(new Criteria(new Column("SuperNetwork", "HOSTIPEND"), endAddrnLong, 4));
            selectQuery.addSelectColumn(new Column("SuperNetwork", "SUPERNETID"));

            selectQuery.setCriteria(criteria);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.INFO, "getContainingSupernets() SupernetUtils {0}", actualSQL);
            DataObject dObj = DataAccess.get(selectQuery);
            Iterator itr = dObj.getRows("SuperNetwork");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                supernetIds.add((Long) row.get("SUPERNETID"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getInclusiveSubnets() in SupernetUtils.java==>{0} ", ex);
        }
        return supernetIds;
    }

    /**
     * Maps a supernet node id such as SUPERNET_42 to the tree GIDs of its included subnets, as
     * strings. It joins SuperNetwork_Inclusions to TreeToSuperNet on SUPERNETID and to
     * TreeToSubNet on NETID. A non-numeric suffix is caught and yields an empty list.
     */
    public List<String> getInclusiveSubnets(String supernetId) {
        List<String> subnetIds = new ArrayList<String>();
        try {
            supernetId = supernetId.substring(supernetId.indexOf("SUPERNET_") + 9);
            long supernetIdLong = Long.parseLong(supernetId);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SuperNetwork_Inclusions"));
            Join join = new Join("SuperNetwork_Inclusions", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2);
            selectQuery.addJoin(join);
            Join join1 = new Join("SuperNetwork_Inclusions", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 2);
            selectQuery.addJoin(join1);
            Criteria supernetCriteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
            selectQuery.addSelectColumn(new Column("TreeToSubNet", "GID"));
            selectQuery.setCriteria(supernetCriteria);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "getInclusiveSubnets() SupernetUtils {0}", actualSQL);
            DataObject dObj = DataAccess.get(selectQuery);
            // Rows are read from the TreeToSubNet table of the result, whose GID is the only
            // selected column.
            Iterator itr = dObj.getRows("TreeToSubNet");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                subnetIds.add(("" + row.get("GID")));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getInclusiveSubnets() in SupernetUtils.java==>{0} ", ex);
        }
        return subnetIds;
    }

    /**
     * Returns the name, CIDR address, description, formatted added time, and first and last IP of
     * the supernet with the given tree node id, in that insertion order. If no row matches, getRow
     * yields null and the exception from the next line is caught, so the map is returned empty.
     */
    public LinkedHashMap getSupernetSummary(String supernetID) {
        LinkedHashMap supernetSummary = new LinkedHashMap();
        try {
            IPAMUtil ipUtil = new IPAMUtil();
            HashMap cidrMap = ipUtil.getCIDRNotation();
            supernetID = supernetID.substring(supernetID.indexOf("SUPERNET_") + 9);
            long subnetIdLong = Long.parseLong(supernetID);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SuperNetwork"));
            Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), subnetIdLong, 0);
            Join join = new Join("SuperNetwork", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2);
            selectQuery.addJoin(join);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column(null, "*"));
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "actualSQL getSupernetDetails() SupernetUtils {0}", actualSQL);
            DataObject dObj = DataAccess.get(selectQuery);
            Row row = dObj.getRow("SuperNetwork");
            // Each value is concatenated to a string, so a null column appears in the summary as
            // the text null.
            String supernetAddress = "" + row.get("NETWORKADDRESS");
            String supernetMask = "" + row.get("NETWORKMASK");
            String supernetName = "" + row.get("SUPERNET_NAME");
            String supernetDesc = "" + row.get("SUPERNET_DESC");
            String addedTime = "" + row.get("ADDEDTIME");
            // The CIDR text is rebuilt from the stored address and mask and then expanded by
            // getStartandEndIP, rather than read from HOSTIPSTART and HOSTIPEND.
            String supernetCidr = supernetAddress + "/" + cidrMap.get(supernetMask);
            String[] startAndEndIP = NetUtilities.getStartandEndIP(supernetCidr);
            supernetSummary.put("supernetName", supernetName);
            supernetSummary.put("supernetAddress-cidr", supernetCidr);
            supernetSummary.put("description", supernetDesc);
            supernetSummary.put("added-time", IPAMAPIUtil.getCorrectDate(addedTime));
            supernetSummary.put("startIP", startAndEndIP[0]);
            supernetSummary.put("endIP", startAndEndIP[1]);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getInclusiveSubnetsforTree() in SupernetUtils.java==>{0} ", ex);
        }
        return supernetSummary;
    }

    /**
     * Proposes free subnets of the requested mask inside the supernet range, one page at a time.
     * The returned map holds up to rows entries keyed by subnet address, then records (an
     * estimated count), total (the number of pages) and page. Candidates that contain a stored
     * SubNetwork row or a subnet listed in selectedSubnetList are left out. On an exception, such
     * as a missing parameter or an unknown mask, the entries built so far are returned without the
     * paging keys.
     */
    public LinkedHashMap getSubnetCollections(HttpServletRequest request) {
        LinkedHashMap subnetList = new LinkedHashMap();
        String supernetAddress = request.getParameter("supernetAddress");
        String supernetMask = request.getParameter("supernetMask");
        String subnetMask = request.getParameter("subnetMask");
        String startIndex = request.getParameter("page");
        String numOfObjects = request.getParameter("rows");
        String getSubnetCollections = request.getParameter("selectedSubnetList");
        JSONArray dbSubnetList = new JSONArray();

        try {
            // SUBNETMASK_LENGTH is keyed by the mask with dots replaced by dashes; its value is
            // the block length used as the stride unit below.
            long subnetLength = IPAMAPIConstants.SUBNETMASK_LENGTH.get(subnetMask.replace(".", "-")).intValue();

            long[] range = NetUtilities.getIPRange(supernetAddress, supernetMask); // IP start and End for supernet IP range whose subnet has to be identified
            Long start = range[0];//gives IP start
            Long end = range[1];//Gives IP end
            // For example, a range with start 100 and end 1123 gives a supernetLength of 1024.
            long supernetLength = end - start + 1;

            //Getting existing subnets list to exclude it from newly displayed subnet list
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SubNetwork"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "NETID"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "HOSTIPSTART"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "HOSTIPSTART"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "HOSTIPEND"));

            // Loads the bounds of stored subnets compared against the supernet range; each
            // candidate below is checked against this list.
            Criteria criteria = new Criteria(new Column("SubNetwork", "HOSTIPSTART"), start, 4);
            criteria = criteria.and(new Criteria(new Column("SubNetwork", "HOSTIPEND"), end, 6));

            selectQuery.setCriteria(criteria);
            DataObject dObj = DataAccess.get(selectQuery);
            Iterator itr = dObj.getRows("SubNetwork");
            while (itr.hasNext()) {
                Row subnetRow = (Row) itr.next();
                JSONObject dbObj = new JSONObject();
                dbObj.put("hostIPStart", (Long) subnetRow.get("HOSTIPSTART"));
                dbObj.put("hostIPEnd", (Long) subnetRow.get("HOSTIPEND"));
                dbSubnetList.put(dbObj);
            }

            //Gets number of subnets can be created from the given IPrange and subnet mask and also accommodating buffer subnet
            float totallength = (float) supernetLength / (subnetLength + 2);    //buffer of 2 subnets
            if (subnetLength == 1) {
                totallength = (float) supernetLength;
            }
            long total = Math.round(totallength);

            // To get number of pages for pagination
            long noOfObj = Long.parseLong(numOfObjects);
            long noOfPages = total / noOfObj;
            if (total % noOfObj > 0) {
                noOfPages = noOfPages + 1;
            }
            if (total < noOfObj) {
                noOfPages = 1;
            }
            long pagenum = Long.parseLong(startIndex);
            // Page p starts (p - 1) full pages of strides past start. For example, page 2 with
            // rows 10 and subnetLength 254 starts at start + 256 * 10 = start + 2560.
            long subnetStart = start + ((subnetLength + 2) * noOfObj) * (pagenum - 1);
            if (subnetLength == 1) {
                subnetStart = start + (noOfObj) * (pagenum - 1);
            }
            long subnetEnd = subnetStart + subnetLength * (noOfObj + 1);

            //Identifies range of the subnet whose value to be checked as available or not
            long subStartLong = subnetStart;
            long subEndLong = subStartLong + subnetLength - 1;

            int rows = Integer.parseInt(numOfObjects);
            JSONArray jsonArray = new JSONArray(getSubnetCollections);
            //Identifies available subnet and archive it to map
            while ((subnetList.size() < rows) && (subEndLong <= end)) {
                boolean notExisting = true;
                for (int i = 0; i < dbSubnetList.length(); i++) {
                    JSONObject dbobj = dbSubnetList.getJSONObject(i);
                    // A candidate counts as used when a stored subnet lies within it, and each hit
                    // lowers the records estimate by one.
                    if (((Long) dbobj.get("hostIPStart")) >= subStartLong && ((Long) dbobj.get("hostIPEnd")) <= subEndLong) {
                        //subnet already exists in db
                        total = total - 1;
                        notExisting = false;
                        break;
                    }
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String address = obj.getString("subnetAddress");
                    String mask = obj.getString("subnetMask");
                    long[] excludeRange = NetUtilities.getIPRange(address, mask);
                    // Subnets listed in selectedSubnetList are excluded the same way, using the
                    // range getIPRange computes for each one.
                    if (excludeRange[0] >= subStartLong && excludeRange[1] <= subEndLong) {
                        total = total - 1;
                        notExisting = false;
                        break;
                    }
                }
                if (notExisting) {
                    LinkedHashMap subnet = new LinkedHashMap();
                    String subnetAddress = null;
                    // For lengths other than one, the listed subnet address is one below the
                    // candidate's first address; a length of one lists the address itself.
                    if (subnetLength == 1) {
                        subnetAddress = NetUtilities.convertAddr(subStartLong);
                    } else {
                        subnetAddress = NetUtilities.convertAddr(subStartLong - 1);
                    }
                    subnet.put("subnetAddress", subnetAddress);
                    subnet.put("startIPLong", NetUtilities.convertAddr(subStartLong));
                    subnet.put("EndIPLong", NetUtilities.convertAddr(subEndLong));
                    subnet.put("subnetMask", subnetMask);
                    subnetList.put(subnetAddress, subnet);
                }
                // With a length of one, the next candidate is the following address. Otherwise it
                // starts three past the last end, which leaves the two-address gap: start 100 and
                // length 254 give end 353, then the next start is 356 and the next end 609.
                if (subnetLength == 1) {
                    subEndLong = subEndLong + 1;
                    subStartLong = subEndLong;
                } else {
                    subStartLong = subEndLong + 3;
                    subEndLong = subStartLong + (subnetLength - 1);
                }
            }
            subnetList.put("records", total + "");
            subnetList.put("total", noOfPages + "");
            subnetList.put("page", startIndex + "");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getSubnetCollections() in SupernetUtils.java==>{0} ", ex);
        }
        return subnetList;
    }

    /**
     * Lists the subnet masks offered for a supernet, under the single key subnetMask, as objects
     * with cidr, a dotted mask and count. Only SUBNETMASK_MAP keys below the supernet's
     * SUBNETMASK_LENGTH value are included.
     */
    public LinkedHashMap getInclusiveSubnetMasks(HttpServletRequest request
    ) {
        LinkedHashMap subnetList = new LinkedHashMap();
        try {
            String supernetMask = request.getParameter("supernetMask");

            int supernetCount = IPAMAPIConstants.SUBNETMASK_LENGTH.get(supernetMask.replace(".", "-")).intValue();//SuperNet count Calculation
            Set<Integer> keys = IPAMAPIConstants.SUBNETMASK_MAP.keySet();
            JSONArray subnetArray = new JSONArray();

            for (Integer key : keys) {

                if (key < supernetCount) {
                    // Key 2 is expanded into two fixed entries, cidr 30 and cidr 31, both with
                    // count 2, instead of reading its map entry.
                    if (key == 2) {

                        JSONObject maskObject = new JSONObject();
                        maskObject.put("cidr", 30);
                        String subnetMask = "255-255-255-252";
                        maskObject.put("mask", subnetMask.replace("-", "."));
                        maskObject.put("count", 2);
                        subnetArray.put(maskObject);
                        maskObject = new JSONObject();
                        maskObject.put("cidr", 31);
                        subnetMask = "255-255-255-254";
                        maskObject.put("mask", subnetMask.replace("-", "."));
                        maskObject.put("count", 2);
                        subnetArray.put(maskObject);

                    } else {

                        // Before the object from SUBNETMASK_MAP is added, count is set to its key
                        // and its dashed mask is rewritten with dots. These put calls act on the
                        // object held by the map.
                        JSONObject maskObject = IPAMAPIConstants.SUBNETMASK_MAP.get(key);
                        maskObject.put("count", key);
                        maskObject.put("mask", maskObject.get("mask").toString().replace("-", "."));
                        subnetArray.put(maskObject);
                    }
                }
            }
            subnetList.put("subnetMask", subnetArray);
        } catch (Exception ex
                ) {
            logger.log(Level.WARNING, "Exception occured in getIPv4GroupList() in IPAMRequestHandler.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return subnetList;

    }

    /**
     * Given a tree node id such as SUPERNET_42, returns a map with one entry keyed by the Long GID
     * 42. Its value holds the supernet's id, address, mask, name, description and tree parent PID,
     * all as strings. Only the first result row is used, no match gives an empty map, and the
     * finally block closes the dataset and connection opened here.
     */
    public LinkedHashMap getSupernetDetails(String supernetAddress) {
        LinkedHashMap subnetDetails = new LinkedHashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {
            String supernetId = supernetAddress.substring(supernetAddress.indexOf("SUPERNET_") + 9);
            long supernetIdLong = Long.parseLong(supernetId);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SuperNetwork"));
            selectQuery.addSelectColumn(new Column("SuperNetwork", "NETWORKADDRESS"));
            selectQuery.addSelectColumn(new Column("SuperNetwork", "SUPERNETID"));
            selectQuery.addSelectColumn(new Column("SuperNetwork", "NETWORKMASK"));
            selectQuery.addSelectColumn(new Column("SuperNetwork", "SUPERNET_NAME"));
            selectQuery.addSelectColumn(new Column("SuperNetwork", "SUPERNET_DESC"));
            selectQuery.addSelectColumn(new Column("TreeRelation", "PID"));
            Join join = new Join("SuperNetwork", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2);
            selectQuery.addJoin(join);
            Join join1 = new Join("TreeToSuperNet", "TreeRelation", new String[]{"GID"}, new String[]{"GID"}, 2);
            selectQuery.addJoin(join1);
            Criteria criteria = new Criteria(new Column("TreeToSuperNet", "GID"), supernetIdLong, 0);
            selectQuery.setCriteria(criteria);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "actualSQL getSupernetDetails() SupernetUtils {0}", actualSQL);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            if (dataset.next()) {
                LinkedHashMap subnet = new LinkedHashMap();
                subnet.put("supernetId", "" + dataset.getValue("SUPERNETID"));
                subnet.put("supernetAddress", "" + dataset.getValue("NETWORKADDRESS"));
                subnet.put("supernetMask", "" + dataset.getValue("NETWORKMASK"));
                subnet.put("supernetName", "" + dataset.getValue("SUPERNET_NAME"));
                subnet.put("supernetDesc", "" + dataset.getValue("SUPERNET_DESC"));
                subnet.put("parentID", "" + dataset.getValue("PID"));
                subnetDetails.put(supernetIdLong, subnet);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPv4GroupList() in IPAMRequestHandler.java ==>{0} ", ex);
            ex.printStackTrace();

        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getOSTypeAddresses() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getOSTypeAddresses() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
        return subnetDetails;
    }

    /**
     * Changes the name and description of a supernet given by its raw SUPERNETID in the supernetId
     * parameter, not by a SUPERNET_ node id. It first checks that a SuperNetwork row comes back
     * from the query joined to TreeToSuperNet and TreeRelation, then runs an UpdateQuery with the
     * same SUPERNETID criteria. Returns null on success, the plain text Supernetwork not present
     * when the check finds nothing, or the ErrorOccurred message when anything throws, including a
     * non-numeric id.
     */
    public String updateSupernetDetails(HttpServletRequest request) {
        String errorMsg = null;
        try {
            String supernetId = request.getParameter("supernetId");
            String supernetName = request.getParameter("supernetName");
            String supernetDesc = request.getParameter("desc");
            Long supernetIdLong = Long.parseLong(supernetId);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SuperNetwork"));
            Criteria criteria = new Criteria(new Column("SuperNetwork", "SUPERNETID"), supernetIdLong, 0);
            Join join = new Join("SuperNetwork", "TreeToSuperNet", new String[]{"SUPERNETID"}, new String[]{"SUPERNETID"}, 2);
            selectQuery.addJoin(join);
            Join join1 = new Join("TreeToSuperNet", "TreeRelation", new String[]{"GID"}, new String[]{"GID"}, 2);
            selectQuery.addJoin(join1);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column(null, "*"));
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "actualSQL getSupernetDetails() SupernetUtils {0}", actualSQL);
            DataObject dObj = DataAccess.get(selectQuery);
            List updateQueryList = new ArrayList();
            if (dObj != null && dObj.getRow("SuperNetwork") != null) {

                UpdateQuery s = new UpdateQueryImpl("SuperNetwork");
                s.setCriteria(criteria);
                s.setUpdateColumn("SUPERNET_DESC", supernetDesc);
                s.setUpdateColumn("SUPERNET_NAME", supernetName);
                updateQueryList.add(s);
                DataAccess.update(s);
            } else {
                return "Supernetwork not present";
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateSupernetDetails() in IPAMRequestHandler.java ==>{0} ", ex);
            ex.printStackTrace();
            errorMsg = I18nUtil.getMsg("opu.common.ErrorOccurred");
        }

        return errorMsg;
    }

    /**
     * Links subnet netID to each supernet that getContainingSupernets returns for the subnet's
     * bounds sStart and sEnd, writing all the inclusion rows in one DataAccess.add. Exceptions are
     * logged and swallowed, so the caller is not told of a failure.
     */
    public void addSupernetInclusion(Long netID, Long sStart, Long sEnd) {
        try {
            List<Long> supernetArr = getContainingSupernets(sStart, sEnd);
            Iterator i = supernetArr.iterator();
            DataObject dataObject = new WritableDataObject();
            while (i.hasNext()) {
                Long supernetId = (Long) i.next();
                Row inclusions_Row = new Row("SuperNetwork_Inclusions");
                inclusions_Row.set("NETID", netID);
                inclusions_Row.set("SUPERNETID", supernetId);
                dataObject.addRow(inclusions_Row);
            }
            // Runs even when no supernet matches the range, with a DataObject that holds no rows.
            DataAccess.add(dataObject);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in addSupernetInclusion()  ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
}
