package com.adventnet.snmp.ui;

import com.adventnet.snmp.mibs.MibTC;
import com.adventnet.snmp.mibs.MibTrap;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the MIB tree view. Its user object is a MibModule or MibNode; textual conventions
 * and SMIv1 traps, which have no place in the OID tree, are held in mibTC and mibTrap.
 */
class NodeData extends DefaultMutableTreeNode
{
	MibTC mibTC;
	MibTrap mibTrap;

	NodeData(Object userObject)
	{
		super(userObject);
	}

	NodeData(MibTC tc)
	{
		super(tc.getName());
		mibTC = tc;
	}

	NodeData(MibTrap trap)
	{
		super(trap.getName());
		mibTrap = trap;
	}

	boolean isMibTC()
	{
		return mibTC != null;
	}

	boolean isMibTrap()
	{
		return mibTrap != null;
	}
}
