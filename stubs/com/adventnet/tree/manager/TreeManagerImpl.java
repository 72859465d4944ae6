// Stand-in for the platform's tree module (com.adventnet.tree): trees of resources kept in a node table.
package com.adventnet.tree.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tree.DefaultHierarchyNode;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.tree.TreeException;
import com.adventnet.tree.TreeManagerUtility;

/**
 * The trees of a tree definition, kept in its node table: one row (CONTAINERNAME, RESOURCEID,
 * PARENTID) per node. Node data is the resource's row of the key table.
 */
public class TreeManagerImpl implements TreeManager
{
	private final String nodeTable;
	private final String keyTable;

	public TreeManagerImpl(DataObject treeDefinition)
	{
		this.nodeTable = TreeManagerUtility.getNodeTable(treeDefinition);
		this.keyTable = TreeManagerUtility.getKeyTable(treeDefinition);
	}

	private static Object container(Row treeIdentifier)
	{
		return treeIdentifier.get("CONTAINERNAME");
	}

	private Criteria inTree(Row treeIdentifier)
	{
		return new Criteria(new Column(nodeTable, "CONTAINERNAME"), container(treeIdentifier), 0);
	}

	/** The node row of the resource in the tree, or null. */
	private Row nodeRow(Row treeIdentifier, Object id) throws Exception
	{
		DataObject d = DataAccess.get(nodeTable, inTree(treeIdentifier).and(new Column(nodeTable, "RESOURCEID"), id, 0));
		return d.isEmpty() ? null : d.getFirstRow(nodeTable);
	}

	/** Ids of the nodes whose parent is the resource. */
	private List<Object> childIds(Row treeIdentifier, Object id) throws Exception
	{
		List<Object> ids = new ArrayList<Object>();
		DataObject d = DataAccess.get(nodeTable, inTree(treeIdentifier).and(new Column(nodeTable, "PARENTID"), id, 0));
		for (Iterator it = d.getRows(nodeTable); it.hasNext();)
		{
			ids.add(((Row) it.next()).get("RESOURCEID"));
		}
		return ids;
	}

	/** Ids of the resource's ancestors, the nearest first; empty when it isn't in the tree or is at the top. */
	public List<Object> getAncestorIds(Row treeIdentifier, Object id) throws TreeException
	{
		List<Object> ids = new ArrayList<Object>();
		try
		{
			Row row = nodeRow(treeIdentifier, id);
			while (row != null && row.get("PARENTID") != null && !ids.contains(row.get("PARENTID")))
			{
				Object parent = row.get("PARENTID");
				ids.add(parent);
				row = nodeRow(treeIdentifier, parent);
			}
			return ids;
		}
		catch (Exception e)
		{
			throw new TreeException("Unable to read the ancestors of " + id, e);
		}
	}

	/** Ids of all the nodes under the resource, to the depth given (-1: all). */
	public List<Object> getDescendantIds(Row treeIdentifier, Object id, int depth) throws TreeException
	{
		List<Object> ids = new ArrayList<Object>();
		try
		{
			List<Object> level = childIds(treeIdentifier, id);
			int d = 1;
			while (!level.isEmpty() && (depth < 0 || d <= depth))
			{
				List<Object> next = new ArrayList<Object>();
				for (Object c : level)
				{
					if (!ids.contains(c) && !c.equals(id))
					{
						ids.add(c);
						next.addAll(childIds(treeIdentifier, c));
					}
				}
				level = next;
				d++;
			}
			return ids;
		}
		catch (Exception e)
		{
			throw new TreeException("Unable to read the nodes under " + id, e);
		}
	}

	/** A query of the key table rows of the resource's ancestors. */
	public SelectQuery getAncestorQuery(Row treeIdentifier, Row key) throws TreeException, QueryConstructionException
	{
		List<Object> ids = getAncestorIds(treeIdentifier, key.get("RESOURCEID"));
		SelectQuery q = new SelectQueryImpl(new Table(keyTable));
		q.addSelectColumn(new Column(keyTable, "*"));
		q.setCriteria(new Criteria(new Column(keyTable, "RESOURCEID"), ids.isEmpty() ? new Object[] { Long.valueOf(-1L) } : ids.toArray(), 8));
		return q;
	}

	private HierarchyNode makeNode(Row treeIdentifier, Object id, Object parent) throws Exception
	{
		DefaultHierarchyNode node = new DefaultHierarchyNode();
		Row key = new Row(keyTable);
		key.set("RESOURCEID", id);
		node.setKey(key);
		if (parent != null)
		{
			Row pk = new Row(keyTable);
			pk.set("RESOURCEID", parent);
			node.setParentKey(pk);
		}
		node.setDataObject(DataAccess.get(keyTable, new Criteria(new Column(keyTable, "RESOURCEID"), id, 0)));
		return node;
	}

	public void addNode(Row treeIdentifier, HierarchyNode node) throws TreeException
	{
		Object id = node.getKey().get("RESOURCEID");
		Object parent = node.getParentKey() == null ? null : node.getParentKey().get("RESOURCEID");
		try
		{
			Row existing = nodeRow(treeIdentifier, id);
			if (existing != null)
			{
				existing.set("PARENTID", parent);
				DataAccess.update(existing);
				return;
			}
			Row row = new Row(nodeTable);
			row.set("CONTAINERNAME", container(treeIdentifier));
			row.set("RESOURCEID", id);
			row.set("PARENTID", parent);
			DataObject d = DataAccess.constructDataObject();
			d.addRow(row);
			DataAccess.add(d);
		}
		catch (Exception e)
		{
			throw new TreeException("Unable to add the node " + id, e);
		}
	}

	public HierarchyNode getNode(Row treeIdentifier, Row key) throws TreeException
	{
		try
		{
			Row row = nodeRow(treeIdentifier, key.get("RESOURCEID"));
			if (row == null)
			{
				return null;
			}
			return subtree(treeIdentifier, row.get("RESOURCEID"), row.get("PARENTID"), new ArrayList<Object>());
		}
		catch (TreeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new TreeException("Unable to read the node " + key, e);
		}
	}

	private HierarchyNode subtree(Row treeIdentifier, Object id, Object parent, List<Object> seen) throws Exception
	{
		seen.add(id);
		HierarchyNode node = makeNode(treeIdentifier, id, parent);
		for (Object c : childIds(treeIdentifier, id))
		{
			if (!seen.contains(c))
			{
				node.addChild(subtree(treeIdentifier, c, id, seen));
			}
		}
		return node;
	}

	public HierarchyNode getAncestors(Row treeIdentifier, Row key) throws TreeException
	{
		Object id = key.get("RESOURCEID");
		try
		{
			if (nodeRow(treeIdentifier, id) == null)
			{
				return null;
			}
			List<Object> ancestors = getAncestorIds(treeIdentifier, id);
			HierarchyNode bottom = makeNode(treeIdentifier, id, ancestors.isEmpty() ? null : ancestors.get(0));
			HierarchyNode top = bottom;
			for (int i = 0; i < ancestors.size(); i++)
			{
				HierarchyNode n = makeNode(treeIdentifier, ancestors.get(i), i + 1 < ancestors.size() ? ancestors.get(i + 1) : null);
				n.addChild(top);
				top = n;
			}
			return top;
		}
		catch (TreeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new TreeException("Unable to read the ancestors of " + id, e);
		}
	}

	public Map getAncestors(Row treeIdentifier, List keys) throws TreeException
	{
		Map result = new HashMap();
		for (Object k : keys)
		{
			result.put(k, getAncestors(treeIdentifier, (Row) k));
		}
		return result;
	}

	public int levelOfElement(Row treeIdentifier, Row key) throws TreeException
	{
		try
		{
			if (nodeRow(treeIdentifier, key.get("RESOURCEID")) == null)
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			throw new TreeException("Unable to read the node " + key, e);
		}
		return getAncestorIds(treeIdentifier, key.get("RESOURCEID")).size();
	}
}
