package com.adventnet.nms.topodb;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the tree of a container object: named by the key of its object, with the objects
 * whose parent key is that key as children.
 */
public class NmsTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;

	private final String nodeName;

	/** A node without object (the root of a tree). */
	public NmsTreeNode(String nodeName)
	{
		super(nodeName);
		this.nodeName = nodeName;
	}

	/**
	 * The node of an object, with the nodes of all the objects under it (from the topology
	 * database); the object is kept in the nodes when storeUserObject is true.
	 */
	public NmsTreeNode(ManagedObject obj, TopoDB topodb, boolean storeUserObject)
	{
		super(storeUserObject ? obj : obj.getKey());
		this.nodeName = obj.getKey();
		Vector children = topodb.getObjects(null, null);
		for (int i = 0; i < children.size(); i++)
		{
			ManagedObject child = (ManagedObject) children.elementAt(i);
			if (nodeName != null && nodeName.equals(child.getParentKey()) && !nodeName.equals(child.getKey()))
			{
				add(new NmsTreeNode(child, topodb, storeUserObject));
			}
		}
	}

	public String getNodeName()
	{
		return nodeName;
	}

	/** The node of that key in the tree under this node (this node included), or null. */
	public NmsTreeNode getNmsTreeNode(String key)
	{
		if (key == null)
		{
			return null;
		}
		for (Enumeration e = breadthFirstEnumeration(); e.hasMoreElements();)
		{
			NmsTreeNode n = (NmsTreeNode) e.nextElement();
			if (key.equals(n.nodeName))
			{
				return n;
			}
		}
		return null;
	}

	/** The names of the nodes from the top of the tree down to this one. */
	public String[] getStringPath()
	{
		javax.swing.tree.TreeNode[] path = getPath();
		String[] names = new String[path.length];
		for (int i = 0; i < path.length; i++)
		{
			names[i] = ((NmsTreeNode) path[i]).nodeName;
		}
		return names;
	}
}
