package com.adventnet.netutils.spm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The group tree of the switch-port mapper: groups (SPMTreeGroups GID, GROUPNAME), their place in
 * the tree (SPMTreeRelation GID, PID, ISLEAF; PID 0 is the root) and the switches of each group
 * (SPMTreeToSwitch GID, CONFIG_ID).
 */
public class SPMTreeAction
{
	/** The groups with their tree relations. */
	public static DataObject getSPMTreeDO() throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new Table("SPMTreeGroups"));
		query.addJoin(new Join("SPMTreeGroups", "SPMTreeRelation", new String[]{"GID"}, new String[]{"GID"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("SPMTreeGroups", "*"));
		query.addSelectColumn(new Column("SPMTreeRelation", "*"));
		return DataAccess.get(query);
	}

	/** The groups and every group below them, each once. */
	public static Long[] getNodeIDSArr(Long[] groupIds) throws Exception
	{
		DataObject tree = DataAccess.get("SPMTreeRelation", (Criteria) null);
		List<Long> ids = new ArrayList<Long>();
		for (Long gid : groupIds)
		{
			addWithChildren(tree, gid, ids);
		}
		return ids.toArray(new Long[0]);
	}

	private static void addWithChildren(DataObject tree, Long gid, List<Long> ids) throws Exception
	{
		if (gid == null || ids.contains(gid))
		{
			return;
		}
		ids.add(gid);
		Iterator rows = tree.getRows("SPMTreeRelation");
		List<Long> children = new ArrayList<Long>();
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			if (row.get("PID") != null && String.valueOf(row.get("PID")).equals(String.valueOf(gid)))
			{
				children.add(Long.valueOf(String.valueOf(row.get("GID"))));
			}
		}
		for (Long child : children)
		{
			addWithChildren(tree, child, ids);
		}
	}

	/** The switches (CONFIG_ID) of the group and of the groups below it, as "TD=id&TD=id..." ("" when none). */
	public static String getChildSwitchNodes(String treeNodeID) throws Exception
	{
		Long[] groups = getNodeIDSArr(new Long[]{Long.valueOf(treeNodeID.trim())});
		DataObject switches = DataAccess.get("SPMTreeToSwitch", new Criteria(new Column("SPMTreeToSwitch", "GID"), groups, 8));
		StringBuilder nodes = new StringBuilder();
		Iterator rows = switches.getRows("SPMTreeToSwitch");
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			if (nodes.length() > 0)
			{
				nodes.append('&');
			}
			nodes.append("TD=").append(row.get("CONFIG_ID"));
		}
		return nodes.toString();
	}

	/** Adds a group of that name below the parent group ("0": the root); returns its GID. */
	public static String createNewTreeNode(String groupName, String parentId) throws Exception
	{
		DataObject dobj = DataAccess.constructDataObject();
		Row group = new Row("SPMTreeGroups");
		group.set("GROUPNAME", groupName);
		dobj.addRow(group);
		DataAccess.add(dobj);
		Object gid = group.get("GID");
		DataObject relation = DataAccess.constructDataObject();
		Row row = new Row("SPMTreeRelation");
		row.set("GID", gid);
		row.set("PID", Long.valueOf(parentId.trim()));
		row.set("ISLEAF", Boolean.FALSE);
		relation.addRow(row);
		DataAccess.add(relation);
		return String.valueOf(gid);
	}

	/** GID of the group of that name whose tree relation meets the criteria, or null. */
	public Long getSPMGroupID(String groupName, Criteria relationCriteria) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new Table("SPMTreeGroups"));
		query.addJoin(new Join("SPMTreeGroups", "SPMTreeRelation", new String[]{"GID"}, new String[]{"GID"}, Join.INNER_JOIN));
		query.addSelectColumn(new Column("SPMTreeGroups", "*"));
		query.addSelectColumn(new Column("SPMTreeRelation", "*"));
		Criteria criteria = new Criteria(new Column("SPMTreeGroups", "GROUPNAME"), groupName, 0);
		query.setCriteria(relationCriteria == null ? criteria : criteria.and(relationCriteria));
		DataObject dobj = DataAccess.get(query);
		Row row = dobj.getRow("SPMTreeGroups");
		return row == null ? null : Long.valueOf(String.valueOf(row.get("GID")));
	}

	/** GIDs of the groups below the group (not the group itself). */
	public ArrayList getAllChildGroupIDs(String groupId) throws Exception
	{
		Long gid = Long.valueOf(groupId.trim());
		ArrayList children = new ArrayList();
		for (Long id : getNodeIDSArr(new Long[]{gid}))
		{
			if (!id.equals(gid))
			{
				children.add(id);
			}
		}
		return children;
	}

	/** CONFIG_IDs of the switches of the group and of the groups below it. */
	public ArrayList getSwitchIdFromGroup(String groupId) throws Exception
	{
		ArrayList switches = new ArrayList();
		Long[] groups = getNodeIDSArr(new Long[]{Long.valueOf(groupId.trim())});
		Iterator rows = DataAccess.get("SPMTreeToSwitch", new Criteria(new Column("SPMTreeToSwitch", "GID"), groups, 8)).getRows("SPMTreeToSwitch");
		while (rows.hasNext())
		{
			Long configId = Long.valueOf(String.valueOf(((Row) rows.next()).get("CONFIG_ID")));
			if (!switches.contains(configId))
			{
				switches.add(configId);
			}
		}
		return switches;
	}

	/**
	 * Adds the group named by the newgroupname parameter (of a switch's add or edit; else groupName,
	 * of the group API) below the group of the parentID parameter (the root group "2" when absent);
	 * returns its GID.
	 */
	public String addNewGroup(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws Exception
	{
		String groupName = request.getParameter("newgroupname");
		if (groupName == null)
		{
			groupName = request.getParameter("groupName");
		}
		String parentId = request.getParameter("parentID");
		if (parentId == null || !parentId.trim().matches("\\d+"))
		{
			parentId = "2";
		}
		return createNewTreeNode(groupName.trim(), parentId);
	}

	/**
	 * Renames the group of the parentID parameter to the groupName parameter; returns its GID, or
	 * null when it is not the user's group, is missing, or another group has that name.
	 */
	public String editGroup(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws Exception
	{
		String groupId = request.getParameter("parentID");
		String groupName = request.getParameter("groupName");
		if (groupId == null || !groupId.trim().matches("\\d+") || groupName == null || groupName.trim().length() == 0)
		{
			return null;
		}
		Long gid = Long.valueOf(groupId.trim());
		if (!new com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil().isSPMGroupAssociateWithUser(gid))
		{
			return null;
		}
		Long existing = getSPMGroupID(groupName.trim(), null);
		if (existing != null && !existing.equals(gid))
		{
			return null;
		}
		DataObject group = DataAccess.get("SPMTreeGroups", new Criteria(new Column("SPMTreeGroups", "GID"), gid, 0));
		Row row = group.getRow("SPMTreeGroups");
		if (row == null)
		{
			return null;
		}
		row.set("GROUPNAME", groupName.trim());
		group.updateRow(row);
		DataAccess.update(group);
		return String.valueOf(gid);
	}

	/**
	 * Deletes the group of the parentID parameter (else the group named by groupName) with the groups
	 * below it (their switches leave the tree, not the tool); returns its GID. The root group and groups
	 * not the user's are not deleted (null, with the request's errorMessage for the root).
	 */
	public String deleteGroups(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws Exception
	{
		String groupId = request.getParameter("parentID");
		if (groupId == null && request.getParameter("groupName") != null)
		{
			groupId = String.valueOf(getSPMGroupID(request.getParameter("groupName").trim(), null));
		}
		if (groupId == null || !groupId.trim().matches("\\d+"))
		{
			return null;
		}
		Long gid = Long.valueOf(groupId.trim());
		Row relation = DataAccess.get("SPMTreeRelation", new Criteria(new Column("SPMTreeRelation", "GID"), gid, 0)).getRow("SPMTreeRelation");
		if (relation == null)
		{
			return null;
		}
		if (relation.get("PID") == null || Long.valueOf(String.valueOf(relation.get("PID"))).longValue() == 0L)
		{
			request.setAttribute("errorMessage", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.spm.ROOT_GROUP_CANNOT_BE_DELETED"));
			return null;
		}
		if (!new com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil().isSPMGroupAssociateWithUser(gid))
		{
			return null;
		}
		DataAccess.delete(new Criteria(new Column("SPMTreeGroups", "GID"), getNodeIDSArr(new Long[]{gid}), 8));
		return String.valueOf(gid);
	}
}
