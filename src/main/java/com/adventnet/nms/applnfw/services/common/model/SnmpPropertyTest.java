package com.adventnet.nms.applnfw.services.common.model;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import com.adventnet.nms.util.XMLNode;

/**
 * The SNMP property comparisons of a match criteria (an SNMP-PROPERTY-TEST element): its
 * attributes, and one comparison (the attributes of a child element: oid, testCondition,
 * expectedValue, ...) per child.
 */
public class SnmpPropertyTest implements Serializable
{
	private final Hashtable attributes;
	private final Vector comparisons = new Vector();
	private final Vector comparisonNames = new Vector();

	public SnmpPropertyTest(XMLNode xmlnode)
	{
		attributes = new Hashtable(xmlnode.getAttributeList());
		Vector children = xmlnode.getChildNodes();
		for (int i = 0; i < children.size(); i++)
		{
			XMLNode child = (XMLNode) children.elementAt(i);
			comparisonNames.addElement(child.getNodeName());
			comparisons.addElement(new Hashtable(child.getAttributeList()));
		}
	}

	public XMLNode createXmlElement()
	{
		XMLNode node = new XMLNode();
		node.setNodeType(1);
		node.setNodeName("SNMP-PROPERTY-TEST");
		node.setAttributeList(attributes);
		for (int i = 0; i < comparisons.size(); i++)
		{
			XMLNode child = new XMLNode();
			child.setNodeType(1);
			child.setNodeName((String) comparisonNames.elementAt(i));
			child.setAttributeList((Hashtable) comparisons.elementAt(i));
			node.addChildNode(child);
		}
		return node;
	}
}
