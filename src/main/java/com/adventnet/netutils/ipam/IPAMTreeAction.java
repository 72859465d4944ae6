/*
 * Maintains the IPAM group tree stored in the TreeGroups, TreeRelation and TreeToSubNet tables,
 * where each node is a group row linked to its parent through a TreeRelation row carrying PID and
 * an ISLEAF flag, and subnet leaves also get a TreeToSubNet row pointing at a NETID.
 * Request-driven methods (add, edit, delete group) check the user's IPAM scope first, change the
 * tables, update scope tables and write an audit entry. Recursive helpers walk a TreeRelation
 * snapshot loaded by getTreeDO to collect descendant ids, which feed subnet lookups, node-id lists
 * and batched deletion. Deletions and subnet moves are also pushed to the central server through
 * OputilsDistributionUtil.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.DeleteSubnetAction;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.di.probe.RegionalLicenseListener;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IPAMTreeAction {

	/**
	 * Created per instance in the constructor and used for the audit entries of addNewGroup and
	 * editGroup.
	 */
	Audit audit = null;
	private static Logger logger = Logger.getLogger(IPAMTreeAction.class.getName());
	/**
	 * Shared integer constants with the values 1, 2 and 3.
	 */
	public static Integer nonReservedIP = new Integer(1);
	public static Integer reservedIP = new Integer(2);
	public static Integer reservedStaticIP = new Integer(3);

	public static String deleteNodeID = null;

	public IPAMTreeAction() {
		audit = new Audit();
	}

	/**
	 * Creates a child group under the request's parentID and returns null when it succeeds, when
	 * the user lacks scope on the parent, or when an exception is caught. It returns a localized
	 * message only when the name already exists under that parent. On success the new id is
	 * exposed as the request attribute "groupId".
	 */
	public String addNewGroup(HttpServletRequest request, String groupName) {
		try {
			String parentID = request.getParameter("parentID");
			OpUtilsUserScopeUtil opuUserScope = new OpUtilsUserScopeUtil();
			// The scope check is skipped for a missing parent and for the top level "0", so any
			// user may create top-level groups.
			if (parentID != null && !parentID.equals("0")) {
				if (!opuUserScope.isIPAMGroupAssociateWithUser(Long.valueOf(parentID))) /// IPAM USER SCOPE
				{
					logger.log(Level.WARNING, "ipam create new . parent group id : {0} Failure Msg: {1}",
							new Object[] { parentID, "This group is not mapped to this user" });
					return null;
				}
			}
			// A parent id that IPAMAPIUtil.isNull rejects is treated as the top level "0" before
			// it is used in the query and in the scope insert.
			if (IPAMAPIUtil.isNull(parentID))
				parentID = "0";
			// The duplicate check matches the same name under the same parent only, and ignores
			// relation rows whose ISLEAF is 3, so such a row does not block a new group of that
			// name.
			Criteria criteria = new Criteria(new Column("TreeGroups", "GROUPNAME"), groupName, SelectQuery.EQUAL,
					false).and(new Column("TreeRelation", "PID"), parentID, SelectQuery.EQUAL);
			criteria = criteria.and(new Criteria(new Column("TreeRelation", "ISLEAF"), new Integer(3),
					SelectQuery.NOT_EQUAL));
			SelectQuery selectQuery = new SelectQueryImpl(new Table("TreeGroups"));
			selectQuery.addSelectColumn(new Column(null, "*"));
			Join join = new Join(new Table("TreeGroups"), new Table("TreeRelation"), new String[] { "GID" },
					new String[] { "GID" }, 2);
			selectQuery.addJoin(join);
			selectQuery.setCriteria(criteria);

			DataObject dataObj = DataAccess.get(selectQuery);
			if (dataObj == null || dataObj.isEmpty()) {
				String groupId = createNewTreeNode(groupName, parentID);

				request.setAttribute("groupId", groupId);
				// The new group is registered in the scope table under its parent, so the creating
				// user's scope extends to it.
				opuUserScope.addIPAMGroupINScopeTable(groupId, Long.valueOf(parentID));
				audit.addAuditData("IP_ADDRESS_MANAGER", 1, "opu.audit.tree",
						"Tree Node \"" + groupName + "\" has been created ( "
								+ I18nUtil.getMsg("opu.views.GROUPS") + " > " + groupName + " )",
						"opu.audit.TREE_NODE_CREATED",
						groupName + "@@@" + request.getParameter("parentPath"),
						(String) request.getSession().getAttribute("userName"));
			} else {
				return I18nUtil.getMsg("opu.ipam.NODE_ALREADY_EXISTS", groupName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Finds or creates the top-level group named by the key "opu.common.DISCOVERED_SUBNETS" and
	 * returns its id as text. On an exception it logs and returns null.
	 */
	public static String createNewLearnedGroup() {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
			Criteria cri = new Criteria(new Column("TreeGroups", "GROUPNAME"),
					"opu.common.DISCOVERED_SUBNETS", SelectQuery.EQUAL);
			query.setCriteria(cri);
			query.addSelectColumn(new Column(null, "*"));
			DataObject data = DataAccess.get(query);
			Row treeGroup = data.getRow("TreeGroups");
			if (treeGroup == null) {
				return "" + createNewTreeNode("opu.common.DISCOVERED_SUBNETS", "0");
			} else {
				// Column 1 of the TreeGroups row is read as the group id, the same value
				// createNewTreeNode returns.
				return "" + treeGroup.get(1);
			}
		}

		catch (Exception e) {
			logger.log(Level.INFO, " createNewLearnedGroup called $$$$$$$$$$$$$$$$$$  ");
		}
		return null;
	}

	/**
	 * Returns the id of the group named "opu.common.DEFAULT_GROUP". When no such row exists, or
	 * the lookup fails, the fixed id "2" is returned instead.
	 */
	public static String getDefaultGroupId() {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
			Criteria cri = new Criteria(new Column("TreeGroups", "GROUPNAME"), "opu.common.DEFAULT_GROUP",
					SelectQuery.EQUAL);
			query.setCriteria(cri);
			query.addSelectColumn(new Column(null, "*"));
			DataObject data = DataAccess.get(query);
			Row treeGroup = data.getRow("TreeGroups");
			if (treeGroup == null) {
				return "2";
			} else {
				return "" + treeGroup.get(1);
			}
		}

		catch (Exception e) {
			logger.log(Level.INFO, "Exception occurred in getDefaultGroupId() in IPAMTreeAction.java");
		}
		return "2";
	}

	/**
	 * Inserts a group row and its TreeRelation row with ISLEAF 0 in one DataObject, so both rows
	 * are added together. Returns the new group id, or null after logging a failure.
	 */
	public static String createNewTreeNode(String groupName, String parentID) {
		try {
			logger.log(Level.INFO, " createNewTreeNode called $$$$$$$$$$$$$$$$$$  ");
			Row treeGroup = new Row("TreeGroups");
			treeGroup.set("GROUPNAME", groupName);
			Row treeRelationRow = new Row("TreeRelation");
			// The relation row takes its GID from the new group row so that the two rows stay
			// linked when they are added together. The id returned below is read again after the
			// add.
			treeRelationRow.set("GID", treeGroup.get(1));
			treeRelationRow.set("PID", parentID);
			treeRelationRow.set("ISLEAF", new Long(0));
			DataObject data = DataAccess.constructDataObject();
			data.addRow(treeGroup);
			data.addRow(treeRelationRow);
			DataAccess.add(data);
			return "" + treeGroup.get(1);
		} catch (Exception e) {
			logger.log(Level.WARNING, " createNewTreeNode called $$$$$$$$$$$$$$$$$$  ", e);
		}
		return null;
	}

	/**
	 * Request form of addNewSubnet: the subnet address from the NETWORKADDRESS parameter becomes
	 * the leaf's display name.
	 */
	public static String addNewSubnet(HttpServletRequest request, HttpServletResponse response, Long netID) {
		String groupName = request.getParameter("NETWORKADDRESS");
		String parentID = request.getParameter("parentID");
		return addNewSubnet(netID, groupName, parentID);
	}

	/**
	 * Adds a subnet leaf: a group row, a TreeRelation row with ISLEAF 1 under parentID, and a
	 * TreeToSubNet row mapping the new GID to netID, all added in one DataObject. Returns the new
	 * GID as text, or null on failure.
	 */
	public static String addNewSubnet(Long netID, String groupName, String parentID) {
		try {

			Row treeGroup = new Row("TreeGroups");
			treeGroup.set("GROUPNAME", groupName);
			Row treeRelationRow = new Row("TreeRelation");
			treeRelationRow.set("GID", treeGroup.get(1));
			treeRelationRow.set("PID", parentID);
			treeRelationRow.set("ISLEAF", new Integer(1));
			Row treeToSubnetRow = new Row("TreeToSubNet");
			treeToSubnetRow.set("GID", treeGroup.get(1));
			treeToSubnetRow.set("NETID", netID);
			DataObject data = DataAccess.constructDataObject();
			data.addRow(treeGroup);
			data.addRow(treeRelationRow);
			data.addRow(treeToSubnetRow);
			DataAccess.add(data);
			return "" + treeGroup.get(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Appends every subnet leaf (ISLEAF 1) under the rows matching cri to sbf as "TD=<gid>" parts
	 * joined by "&", descending depth-first into other non-leaf nodes. Rows with ISLEAF 2 are
	 * skipped along with their whole subtree. Example: group 5 holding leaf 8 and subgroup 6 with
	 * leaf 9 yields "TD=8&TD=9". Column 1 is read as GID and column 3 as ISLEAF, both cast to
	 * Long.
	 */
	private static void getChildNodeIDS(Criteria cri, DataObject dataObject, StringBuffer sbf) throws Exception {
		Iterator itr = dataObject.getRows("TreeRelation", cri);
		Row treeRelationRow = null;
		Long gID = null;
		Long isLeaf = null;
		while (itr.hasNext()) {
			treeRelationRow = (Row) itr.next();
			gID = (Long) treeRelationRow.get(1);
			isLeaf = (Long) treeRelationRow.get(3);
			// skip nodes with ISLEAF 2
			if (isLeaf.equals(new Long(2)))
				continue;
			// leaf node found
			if (isLeaf.equals(new Long(1))) {
				// A separator is added only when something is already in the buffer, so the result
				// never starts with "&".
				if (sbf.toString().length() > 0) {
					sbf.append("&");
				}
				sbf.append("TD=" + gID);
			} else {
				Criteria criteria = new Criteria(new Column("TreeRelation", "PID"), gID, SelectQuery.EQUAL);
				getChildNodeIDS(criteria, dataObject, sbf);
			}
		}
	}

	/**
	 * Loads the TreeRelation rows matching criteria, or the whole table when criteria is null. The
	 * recursive walkers filter this in-memory snapshot instead of querying once per level.
	 */
	public synchronized static DataObject getTreeDO(Criteria criteria) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(new Table("TreeRelation"));
		selectQuery.addSelectColumn(new Column(null, "*"));
		if (criteria != null) {
			selectQuery.setCriteria(criteria);
		}
		return DataAccess.get(selectQuery);
	}

	public synchronized static DataObject getTreeDO() throws Exception {
		return getTreeDO(null);
	}

	/**
	 * Loads tree rows joined through group, subnet mapping, subnetwork and IPAM summary.
	 * SubNetwork rows with STATUS 3 are always excluded, and that filter is ANDed onto any
	 * criteria passed in.
	 */
	public static DataObject getTreeDOForAPI(Criteria criteria) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(new Table("TreeRelation"));
		selectQuery.addJoin(new Join("TreeRelation", "TreeGroups", new String[] { "GID" }, new String[] { "GID" },
				1));
		selectQuery.addJoin(new Join("TreeGroups", "TreeToSubNet", new String[] { "GID" }, new String[] { "GID" },
				1));
		selectQuery.addJoin(new Join("TreeToSubNet", "SubNetwork", new String[] { "NETID" }, new String[] { "NETID" },
				1));
		selectQuery.addJoin(new Join("SubNetwork", "IPAMSummary", new String[] { "NETID" }, new String[] { "NETID" },
				1));
		selectQuery.addSelectColumn(new Column(null, "*"));
		Criteria notApprovedcriteria = new Criteria(new Column("SubNetwork", "STATUS"), new Integer(3),
				SelectQuery.NOT_EQUAL);
		criteria = criteria != null ? criteria.and(notApprovedcriteria) : notApprovedcriteria;
		selectQuery.setCriteria(criteria);
		return DataAccess.get(selectQuery);
	}

	/**
	 * Loads only the id, parent, size and usage columns needed for group summaries. Rows without a
	 * subnet mapping and subnetworks with STATUS 3 are excluded.
	 */
	public static DataObject getTreeDOForAPIGroupSummary() throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(new Table("TreeGroups"));
		selectQuery.addJoin(new Join("TreeGroups", "TreeToSubNet", new String[] { "GID" }, new String[] { "GID" },
				1));
		selectQuery.addJoin(new Join("TreeGroups", "TreeRelation", new String[] { "GID" }, new String[] { "GID" },
				1));
		selectQuery.addJoin(new Join("TreeToSubNet", "SubNetwork", new String[] { "NETID" }, new String[] { "NETID" },
				1));
		selectQuery.addJoin(new Join("SubNetwork", "IPAMSummary", new String[] { "NETID" }, new String[] { "NETID" },
				1));
		selectQuery.addSelectColumn(new Column("TreeGroups", "GID"));
		selectQuery.addSelectColumn(new Column("TreeRelation", "GID"));
		selectQuery.addSelectColumn(new Column("TreeRelation", "PID"));
		selectQuery.addSelectColumn(new Column("TreeToSubNet", "GID"));
		selectQuery.addSelectColumn(new Column("TreeToSubNet", "NETID"));
		selectQuery.addSelectColumn(new Column("SubNetwork", "NETID"));
		selectQuery.addSelectColumn(new Column("SubNetwork", "SUBNET_SIZE"));
		selectQuery.addSelectColumn(new Column("IPAMSummary", "NETID"));
		selectQuery.addSelectColumn(new Column("IPAMSummary", "USED"));
		selectQuery.addSelectColumn(new Column("IPAMSummary", "TRANSIENT"));
		selectQuery.addSelectColumn(new Column("IPAMSummary", "AVAILABLE"));
		selectQuery.addSelectColumn(new Column("IPAMSummary", "NOTSCAN"));
		selectQuery.addSelectColumn(new Column("IPAMSummary", "TOTAL"));
		Criteria criteria = new Criteria(new Column("SubNetwork", "STATUS"), new Integer(3), SelectQuery.NOT_EQUAL);
		criteria = criteria.and(new Criteria(new Column("TreeToSubNet", "NETID"), null, SelectQuery.NOT_EQUAL));
		selectQuery.setCriteria(criteria);
		return DataAccess.get(selectQuery);
	}

	/**
	 * Returns the "TD=<gid>&..." string of subnet leaves below nodeID, or "" when there are none.
	 * On any failure, including a nodeID that is not a number, it returns "TD=0".
	 */
	public synchronized static String getChildSubnetNodes(String nodeID) {
		try {
			DataObject dataObject = getTreeDO();
			StringBuffer childNodeIDs = new StringBuffer("");
			Criteria criteria = new Criteria(new Column("TreeRelation", "PID"), new Long(nodeID),
					SelectQuery.EQUAL);
			getChildNodeIDS(criteria, dataObject, childNodeIDs);
			return childNodeIDs.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "TD=0";
	}

	/**
	 * Places subnet netID under parentID. If the subnet already has a tree node, only that node's
	 * PID is changed, so the node moves with its GID kept, and the change is sent to central.
	 * Otherwise the subnet is added to the parent's user scope and a new leaf named groupName is
	 * created. Returns the GID, or null on failure.
	 */
	public synchronized static String importSubnet(Long netID, String groupName, String parentID) {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("TreeToSubNet"));
			Criteria cri = new Criteria(new Column("TreeToSubNet", "NETID"), netID, SelectQuery.EQUAL);
			query.setCriteria(cri);
			query.addSelectColumn(new Column(null, "*"));
			Join join = new Join(new Table("TreeToSubNet"), new Table("TreeRelation"), new String[] { "GID" },
					new String[] { "GID" }, 1);
			query.addJoin(join);
			DataObject data = DataAccess.get(query);
			Row treeToSubnet = data.getRow("TreeToSubNet");
			if (treeToSubnet != null) {
				// The join brings in the TreeRelation row of the same GID, and that row's parent
				// link is the one rewritten.
				Row treeRelationRow = data.getRow("TreeRelation");

				treeRelationRow.set("PID", parentID);
				data.updateRow(treeRelationRow);
				DataAccess.update(data);

				new OputilsDistributionUtil().updateIPAMDataObjectToCentral(data);
				return "" + treeRelationRow.get(1);
			} else {
				OpUtilsUserScopeUtil opuUserScope = new OpUtilsUserScopeUtil();
				opuUserScope.addSubnetINScopeTable(Long.valueOf(parentID), netID);
				return addNewSubnet(netID, groupName, parentID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// #### EDIT GROUP USING HTTP SERVLET REQUEST ####//

	public String editGroup(HttpServletRequest request, HttpServletResponse response) {
		try {
			String treeID = request.getParameter("parentID");
			OpUtilsUserScopeUtil opuUserScope = new OpUtilsUserScopeUtil();
			if (treeID != null && !treeID.equals("0")) {
				if (!opuUserScope.isIPAMGroupAssociateWithUser(Long.valueOf(treeID))) /// IPAM USER SCOPE
				{
					logger.log(Level.WARNING, "ipam edit tree group .  group id : {0} Failure Msg: {1}",
							new Object[] { treeID, "This group is not mapped to this user" });
					return null;
				}
			}
			String groupName = request.getParameter("groupName");
			SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
			Criteria cri = new Criteria(new Column("TreeGroups", "GID"), treeID, SelectQuery.EQUAL);
			query.setCriteria(cri);
			query.addSelectColumn(new Column(null, "*"));
			DataObject data = DataAccess.get(query);
			Row treeGroup = data.getRow("TreeGroups");
			treeGroup.set("GROUPNAME", groupName);
			data.updateRow(treeGroup);
			DataAccess.update(data);

			String oldGName = request.getParameter("oldGName");
			String parentPath = request.getParameter("parentPath");
			audit.addAuditData("IP_ADDRESS_MANAGER", 2, "opu.audit.tree",
					"Tree Node name \"" + oldGName + "\" from \"" + groupName + "\" has been modified ( "
							+ parentPath + " )",
					"opu.audit.TREE_NODE_MODIFIED", oldGName + "@@@" + groupName + "@@@" + parentPath,
					(String) request.getSession().getAttribute("userName"));
			return "" + treeGroup.get(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Reports whether any group in the whole tree has exactly this name, regardless of parent.
	 * When the lookup throws, it reports true, so callers treat a failed lookup as a name already
	 * in use.
	 */
	public static boolean isGroupAlreadyExist(String groupName)

	{
		try {
			SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
			Criteria cri = new Criteria(new Column("TreeGroups", "GROUPNAME"), groupName, SelectQuery.EQUAL);
			query.setCriteria(cri);
			query.addSelectColumn(new Column(null, "*"));

			Persistence per = (Persistence) BeanUtil.lookup("Persistence");
			DataObject data = per.get(query);
			Row treeGroup = data.getRow("TreeGroups");
			if (treeGroup != null) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();

			return true;
		}

		return false;
	}

	/**
	 * @purpose : For validating groupName exists
	 * @param groupName
	 *            :retrived groupname
	 * @return groupId of the groupName, or null if it does not exist
	 */
	public static Long getGroupIdIfExist(String groupName)

	{
		Long groupId = null;
		try {
			SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
			Criteria cri = new Criteria(new Column("TreeGroups", "GROUPNAME"), groupName, SelectQuery.EQUAL);
			query.setCriteria(cri);
			query.addSelectColumn(new Column(null, "*"));

			// Any exception in the lookup is only printed, and the method then returns null as for
			// an unknown name.
			Persistence per = (Persistence) BeanUtil.lookup("Persistence");
			DataObject data = per.get(query);
			Row treeGroup = data.getRow("TreeGroups");
			if (treeGroup == null) {
				return groupId;
			}
			groupId = (Long) treeGroup.get("GID");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupId;
	}

	/**
	 * Loads the full TreeRelation snapshot and returns the ids of every descendant of nodeID, both
	 * groups and leaves, in depth-first order. nodeID itself is not in the list.
	 */
	private static synchronized ArrayList getAllChildNodeIDS(String nodeID) throws Exception {
		DataObject dataObject = getTreeDO();

		ArrayList childNodeIDs = new ArrayList();
		Criteria criteria = new Criteria(new Column("TreeRelation", "PID"), new Long(nodeID), SelectQuery.EQUAL);
		getAllTreeChildNodeIDS(criteria, dataObject, childNodeIDs);
		return childNodeIDs;
	}

	/**
	 * Unlike getChildNodeIDS, this walk adds every node, with ISLEAF 2 rows included, and descends
	 * into any node whose ISLEAF is not 1.
	 */
	private static void getAllTreeChildNodeIDS(Criteria cri, DataObject dataObject, ArrayList resIDs)
			throws Exception {
		Iterator itr = dataObject.getRows("TreeRelation", cri);
		Row treeRelationRow = null;
		Long gID = null;
		Long isLeaf = null;
		while (itr.hasNext()) {
			treeRelationRow = (Row) itr.next();
			gID = (Long) treeRelationRow.get(1);
			isLeaf = (Long) treeRelationRow.get(3);

			// leaf node found
			if (isLeaf.equals(new Long(1))) {
				resIDs.add(gID);
			} else {
				resIDs.add(gID);
				Criteria criteria = new Criteria(new Column("TreeRelation", "PID"), gID, SelectQuery.EQUAL);
				getAllTreeChildNodeIDS(criteria, dataObject, resIDs);
			}
		}
	}

	/**
	 * Deletes the group in parentID with every descendant group and subnet leaf, their IP data and
	 * their user-scope entries, then audits the deletion. Returns "Sucess", or null when scope is
	 * denied or an exception is caught.
	 */
	public String deleteAllChildGroups(HttpServletRequest request, HttpServletResponse response) {
		try {
			String parentID = request.getParameter("parentID");
			Persistence pers;
			// The descendant list is built before the scope check, so a non-numeric parentID fails
			// here and ends in the catch with null.
			ArrayList resIDs = getAllChildNodeIDS(parentID);// send Childlist and Add Root delete it from BD

			OpUtilsUserScopeUtil opuUserScope = new OpUtilsUserScopeUtil();
			if (parentID != null) {
				if (!opuUserScope.isIPAMGroupAssociateWithUser(Long.valueOf(parentID))) /// IPAM USER SCOPE
				{
					logger.log(Level.WARNING, "ipam delete tree group .  group id : {0} Failure Msg: {1}",
							new Object[] { parentID, "This group is not mapped to this user" });
					return null;
				}
			}

			// The scope cleanup later uses the non-leaf descendants plus the parent id (kept as a
			// String), and the subnet ids are gathered now, before the tree rows are deleted.
			ArrayList ipamgroups = getAllChildGroupIDs(parentID);
			ipamgroups.add(parentID);
			ArrayList ipamnetid = getSubnetIdFromGroup(parentID);

			// The group with id "1" keeps its own row; only its descendants are deleted.
			if (parentID != null && !parentID.equals("1"))
				resIDs.add(new Long(parentID));

			// delete in batches of 100
			while (resIDs.size() > 0) {
				ArrayList subList;
				if (resIDs.size() >= 100) {
					subList = new ArrayList(resIDs.subList(0, 100));
					resIDs.subList(0, 100).clear();
				} else {
					subList = new ArrayList(resIDs);
					resIDs.clear();

				}
				pers = (Persistence) BeanUtil.lookup("PurePersistence");
				Criteria cr = new Criteria(new Column("TreeGroups", "GID"), subList.toArray(new Long[subList.size()]),
						SelectQuery.IN);

				if (subList.size() > 0)
				{
					DeleteSubnetAction delAction = new DeleteSubnetAction();
					// IPs under this batch are removed before the group rows are deleted, and the
					// license counts are then refreshed: sent to the NOC when the server role is
					// 2, or recalculated in the local cache otherwise.
					delAction.deleteIPsWithoutSPMResources("ON_TREE_GROUPS", subList);
					if (NmsUtil.getServerRole() == 2)
					{
						int requestId = LicenseQueryUtil.getInstance().getRequestId();
						RegionalLicenseListener.getInstance().sendLicenseDataToNOC(9, requestId, 13);
					} else {
						OpUtilsLicenseManager.updateIPAMLicenseCache();
					}
				}
				// The same IN criteria is replayed on the central server, so both sides delete the
				// same batch of groups.
				pers.delete(cr);
				new OputilsDistributionUtil().deleteIPAMDataInCentral(cr);

			}
			opuUserScope.deleteIPAMUserScopeGroups(ipamgroups, ipamnetid);

			String groupName = request.getParameter("groupName");
			String parentPath = request.getParameter("parentPath");

			Audit aa = new Audit();

			aa.addAuditData("IP_ADDRESS_MANAGER", 3, "opu.audit.tree",
					"Tree Node \"" + groupName + "\" has been deleted ( " + parentPath + " )",
					"opu.audit.TREE_NODE_DELETED", groupName + "@@@" + parentPath,
					(String) request.getSession().getAttribute("userName"));

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return "Sucess";
	}

	/**
	 * Turns a tree node id such as "TD_15" (or a bare "15"; null means the top level "0") into an
	 * array of the subnet-leaf GIDs below it. Example: "TD=21&TD=22" becomes "21,22" and then
	 * {"21","22"}. With no leaves the result is a single empty string, and on a lookup failure it
	 * is {"0"}.
	 */
	public String[] getNodeIDS(String nodeID) {
		if (nodeID != null && nodeID.contains("TD_")) {
			String[] ids = nodeID.split("_");
			nodeID = ids[1];
		} else if (nodeID == null) {
			nodeID = "0";
		}
		String inNodeList = getChildSubnetNodes(nodeID);
		inNodeList = inNodeList.replaceAll("&TD=", ",");
		inNodeList = inNodeList.replaceAll("TD=", "");
		return inNodeList.split(",");
	}

	/**
	 * Returns the NETIDs mapped to any descendant of nodeID, or an empty list when there are no
	 * descendants or on any failure. The id array is needed because the IN criteria takes an array
	 * of values.
	 */
	public synchronized static ArrayList getSubnetIdFromGroup(String nodeID) throws Exception {

		Long[] fgid;

		ArrayList subnetids = new ArrayList();

		try {
			ArrayList groupid = getAllChildNodeIDS(nodeID);

			if (groupid.size() > 0) {
				SelectQuery selectQuery = new SelectQueryImpl(new Table("TreeToSubNet"));
				selectQuery.addSelectColumn(new Column(null, "*"));
				fgid = new Long[groupid.size()];
				for (int i = 0; i < groupid.size(); i++) {
					fgid[i] = (Long) groupid.get(i);
				}

				selectQuery
						.setCriteria(new Criteria(new Column("TreeToSubNet", "GID"), fgid, SelectQuery.IN));
				DataObject dataObject = DataAccess.get(selectQuery);

				Iterator itr = dataObject.getRows("TreeToSubNet");
				Row treeRelationRow = null;
				Long netid = null;
				while (itr.hasNext()) {
					treeRelationRow = (Row) itr.next();
					netid = (Long) treeRelationRow.get("NETID");
					subnetids.add(netid);
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.INFO, "  Exception in getSubnetIdFromGroup  " + ex);
		}

		return subnetids;
	}

	/**
	 * Returns 0 followed by each group selected in the user's scope and every ancestor of those
	 * groups, found by following PID links up to 0. Example: a selection of 7, with 7 under 4 and
	 * 4 under 0, yields [0, 7, 4].
	 */
	public static ArrayList getAllParentNodeIDS() throws Exception {
		OpUtilsUserScopeUtil opuUserScope = new OpUtilsUserScopeUtil();
		Long[] gid = opuUserScope.getIPAMSelectedGroups();

		ArrayList parentGroupIDs = new ArrayList();
		try {
			DataObject dataObject;

			parentGroupIDs.add(Long.parseLong("0"));
			if (gid != null) {
				dataObject = getTreeDO();
				for (int i = 0; i < gid.length; i++) {
					boolean endLoop = true;
					Long ipamGroupId = gid[i];
					// Selected ids are added without a duplicate check; only ancestors reached on
					// the way up are checked with contains().
					parentGroupIDs.add(ipamGroupId);

					while (endLoop) {
						Row r = dataObject.getRow("TreeRelation",
								new Criteria(new Column("TreeRelation", "GID"), ipamGroupId, SelectQuery.EQUAL));
						// A group with no relation row makes r null, and the exception leaves the
						// method returning the list built so far.
						ipamGroupId = Long.parseLong("" + r.get("PID"));
						if (ipamGroupId == 0l) {
							endLoop = false;
						} else {
							if (!parentGroupIDs.contains(ipamGroupId)) {
								parentGroupIDs.add(ipamGroupId);
							}
						}
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.INFO, "  Exception in getAllParentNodeIDS  " + ex);
		}

		return parentGroupIDs;
	}

	// This method will return all but leaf group under the groupID
	public synchronized ArrayList getAllChildGroupIDs(String groupID) throws Exception {

		// The snapshot holds only ISLEAF 0 rows, so the walk never reaches leaves and visits only
		// group nodes. The result is every group below groupID, without groupID itself.
		DataObject dataObject = getTreeDO(
				new Criteria(new Column("TreeRelation", "ISLEAF"), new Integer(0), SelectQuery.EQUAL));

		ArrayList childNodeIDs = new ArrayList();
		Criteria criteria = new Criteria(new Column("TreeRelation", "PID"), new Long(groupID),
				SelectQuery.EQUAL);
		getAllChildGroupIDs(criteria, dataObject, childNodeIDs);
		return childNodeIDs;

	}

	/**
	 * Depth-first recursion over the filtered snapshot. A failure is logged here and the ids
	 * collected so far are kept.
	 */
	private void getAllChildGroupIDs(Criteria criteria, DataObject dataObject, ArrayList childGroupIDs)
			throws Exception {
		try {
			Iterator itr = dataObject.getRows("TreeRelation", criteria);

			Row treeRelationRow = null;
			Long gID = null;
			Long isLeaf = null;
			while (itr.hasNext()) {
				treeRelationRow = (Row) itr.next();
				gID = (Long) treeRelationRow.get("GID");
				isLeaf = (Long) treeRelationRow.get("ISLEAF");

				// group (non-leaf) node found
				if (isLeaf.equals(new Long(0))) {
					childGroupIDs.add(Long.valueOf(gID));
					Criteria criteria1 = new Criteria(new Column("TreeRelation", "PID"), gID, SelectQuery.EQUAL);
					getAllChildGroupIDs(criteria1, dataObject, childGroupIDs);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.WARNING, " Exception in getAllChildGroupIDs  ", ex);
		}
	}

	// @ params groupName, pidcrite=null to search without a parent condition
	public Long getIPAMGroupID(String groupname, Criteria pidcrite) {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
			Criteria cri = new Criteria(new Column("TreeGroups", "GROUPNAME"), groupname, SelectQuery.EQUAL,
					false);
			if (pidcrite != null) {
				Join join = new Join(new Table("TreeGroups"), new Table("TreeRelation"),
						new String[] { "GID" }, new String[] { "GID" }, 2);
				query.addJoin(join);
				cri = cri.and(pidcrite);
			}
			query.addSelectColumn(new Column(null, "*"));
			query.setCriteria(cri);
			DataObject dataObj = DataAccess.get(query);
			if (dataObj == null || dataObj.isEmpty()) {
				return null;
			} else {
				Row r = dataObj.getRow("TreeGroups");
				if (r == null) {
					return null;
				}
				return (Long) r.get("GID");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.WARNING, " Exception in getIPAMGroupID  ", ex);
		}
		return null;
	}

	/**
	 * Returns the NETID mapped to group gid, or null when the group is not a subnet leaf, does not
	 * exist, or the query fails.
	 */
	public Long getSubnetIDFromGID(Long gid) {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
			query.addJoin(new Join("TreeGroups", "TreeToSubNet", new String[] { "GID" },
					new String[] { "GID" }, 1));
			Criteria cri = new Criteria(new Column("TreeGroups", "GID"), gid, SelectQuery.EQUAL, false);

			query.addSelectColumn(new Column(null, "*"));
			query.setCriteria(cri);
			DataObject dataObj = DataAccess.get(query);
			if (dataObj == null || dataObj.isEmpty()) {
				return null;
			} else {
				Row r = dataObj.getRow("TreeToSubNet");
				if (r == null) {
					return null;
				}
				return (Long) r.get("NETID");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.WARNING, " Exception in getSubnetAddrFromGID  ", ex);
		}
		return null;
	}

}
