// Stand-in for the platform's tree module (com.adventnet.tree): trees of resources kept in a node table.
package com.adventnet.tree;

import java.util.ArrayList;
import java.util.List;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * A node of a tree of resources, with its children in a list.
 */
public class DefaultHierarchyNode implements HierarchyNode
{
	private Row key;
	private Row parentKey;
	private DataObject dataObject;
	private final List<HierarchyNode> children = new ArrayList<HierarchyNode>();

	public Row getKey() { return key; }
	public void setKey(Row key) { this.key = key; }

	public Row getParentKey() { return parentKey; }
	public void setParentKey(Row parentKey) { this.parentKey = parentKey; }

	public DataObject getDataObject() { return dataObject; }
	public void setDataObject(DataObject dataObject) { this.dataObject = dataObject; }

	public int getChildCount() { return children.size(); }

	public HierarchyNode getChildAt(int index) { return children.get(index); }

	public void addChild(HierarchyNode child) { children.add(child); }
}
