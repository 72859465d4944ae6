package com.adventnet.nms.applnfw.services.common.model;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import com.adventnet.nms.util.XMLNode;

/**
 * The tests of an application (a TEST-GROUP element): the group's attributes and its test
 * elements, kept as they were read and written back the same.
 */
public class TestGroupData implements Serializable, Cloneable
{
	private XMLNode group;

	public TestGroupData(XMLNode xmlnode)
	{
		this.group = copy(xmlnode);
	}

	private static XMLNode copy(XMLNode n)
	{
		XMLNode c = new XMLNode();
		c.setNodeType(n.getNodeType());
		c.setNodeName(n.getNodeName());
		c.setNodeValue(n.getNodeValue());
		c.setAttributeList(new Hashtable(n.getAttributeList()));
		Vector children = n.getChildNodes();
		for (int i = 0; i < children.size(); i++)
		{
			c.addChildNode(copy((XMLNode) children.elementAt(i)));
		}
		return c;
	}

	public XMLNode createXmlElement()
	{
		return copy(group);
	}

	public Object clone()
	{
		try
		{
			TestGroupData t = (TestGroupData) super.clone();
			t.group = copy(group);
			return t;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
}
