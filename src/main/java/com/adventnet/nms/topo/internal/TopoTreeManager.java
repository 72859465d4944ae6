package com.adventnet.nms.topo.internal;

import com.adventnet.tree.TreeManagerUtility;
import com.adventnet.tree.manager.TreeManagerImpl;

/**
 * The manager of the topology tree (tree type "TopoTree") that BeanUtil.lookup("TopoTreeManager")
 * hands out to the status propagation and the resource containment.
 */
public class TopoTreeManager extends TreeManagerImpl
{
	public TopoTreeManager() throws Exception
	{
		super(TreeManagerUtility.getTreeDefinition("TopoTree"));
	}
}
