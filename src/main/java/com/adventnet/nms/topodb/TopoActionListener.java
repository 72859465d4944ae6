package com.adventnet.nms.topodb;

import com.adventnet.nms.util.XMLNode;

/**
 * Told of the objects being deleted from the topology database: deleteObject gets a DELETE
 * node with one OBJECT child per object (its properties as attributes); deleteNode and
 * deleteNodes get the name, or the names separated by commas, of the nodes deleted.
 */
public interface TopoActionListener
{
	public boolean deleteObject(XMLNode node);

	public boolean deleteNode(String name);

	public boolean deleteNodes(String names);
}
