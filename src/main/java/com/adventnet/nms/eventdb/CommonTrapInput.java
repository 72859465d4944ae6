package com.adventnet.nms.eventdb;

import java.io.File;
import java.util.Vector;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

/**
 * Reads the trap processors of conf/trap.parsers.xml: a TRAP_PARSERS element with one PARSER
 * element per processor, whose attributes are the settings of a TrapParser. No file means no
 * processors.
 */
public class CommonTrapInput
{
	public Vector loadParsers() throws Exception
	{
		Vector parsers = new Vector();
		File f = new File(FileConstants.CONF_DIR + "trap.parsers.xml");
		if (!f.exists())
		{
			return parsers;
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
			if (node.getNodeType() == XMLNode.ELEMENT && "PARSER".equals(node.getNodeName()))
			{
				parsers.addElement(new TrapParser(node.getAttributeList()));
			}
		}
		return parsers;
	}
}
