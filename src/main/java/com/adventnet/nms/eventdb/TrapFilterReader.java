package com.adventnet.nms.eventdb;

import java.io.File;
import java.util.Vector;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

/**
 * Reads the trap filters of conf/trap.filters.xml: a TRAP_FILTERS element with one FILTER
 * element per filter (attributes name, className of a TrapFilter, oid, enable). No file means
 * no filters.
 */
public class TrapFilterReader
{
	public Vector getTheTrapFilters() throws Exception
	{
		Vector filters = new Vector();
		File f = new File(FileConstants.CONF_DIR + "trap.filters.xml");
		if (!f.exists())
		{
			return filters;
		}
		XMLNode root = new XMLDataReader(f.getPath(), false).getRootNode();
		if (root == null)
		{
			throw new Exception("Unable to read " + f);
		}
		Vector children = root.getChildNodes();
		for (int i = 0; i < children.size(); i++)
		{
			XMLNode node = (XMLNode) children.elementAt(i);
			if (node.getNodeType() != XMLNode.ELEMENT || !"FILTER".equals(node.getNodeName()) || "false".equalsIgnoreCase((String) node.getAttribute("enable")))
			{
				continue;
			}
			TrapFilter filter = (TrapFilter) Class.forName((String) node.getAttribute("className")).getDeclaredConstructor().newInstance();
			filters.addElement(new TrapFilterHolder((String) node.getAttribute("name"), (String) node.getAttribute("oid"), filter));
		}
		return filters;
	}
}
