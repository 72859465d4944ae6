// Stand-in for the platform's tree module (com.adventnet.tree): trees of resources kept in a node table.
package com.adventnet.tree;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * A node of a tree of resources: its key (the resource's key row), the key of its parent, the
 * resource's data and its child nodes.
 */
public interface HierarchyNode
{
	public Row getKey();

	public void setKey(Row key);

	/** Key of the parent node; null for a node at the top. */
	public Row getParentKey();

	public void setParentKey(Row parentKey);

	public DataObject getDataObject();

	public void setDataObject(DataObject dataObject);

	public int getChildCount();

	public HierarchyNode getChildAt(int index);

	public void addChild(HierarchyNode child);
}
