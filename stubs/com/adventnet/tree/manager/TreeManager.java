// Stand-in for the platform's tree module (com.adventnet.tree): trees of resources kept in a node table.
package com.adventnet.tree.manager;

import java.util.List;
import java.util.Map;

import com.adventnet.persistence.Row;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.tree.TreeException;

/**
 * The trees of resources: a tree is named by its identifier row (CONTAINERNAME), its nodes by
 * the key rows of their resources (RESOURCEID).
 */
public interface TreeManager
{
	/** Adds the node (under its parent key, or at the top) to the tree. */
	public void addNode(Row treeIdentifier, HierarchyNode node) throws TreeException;

	/** The node of the key with all the nodes under it; null when it isn't in the tree. */
	public HierarchyNode getNode(Row treeIdentifier, Row key) throws TreeException;

	/** The top ancestor of the key's node, with the chain of nodes down to that node; null when it isn't in the tree. */
	public HierarchyNode getAncestors(Row treeIdentifier, Row key) throws TreeException;

	/** getAncestors of each key row of the list, by key row. */
	public Map getAncestors(Row treeIdentifier, List keys) throws TreeException;

	/** Depth of the key's node (0 at the top); -1 when it isn't in the tree. */
	public int levelOfElement(Row treeIdentifier, Row key) throws TreeException;
}
