package com.adventnet.nms.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of an XML tree read by XMLDataReader or written by XMLDataWriter: its name, type
 * (ELEMENT 1, DOCUMENT 2, ENTITY_REFERENCE 3, COMMENT 4), text value, attributes and children.
 */
public class XMLNode implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final int ELEMENT = 1;
	public static final int DOCUMENT = 2;
	public static final int ENTITY_REFERENCE = 3;
	public static final int COMMENT = 4;

	private String nodeName = null;
	private int nodeType = ELEMENT;
	private String nodeValue = null;
	private Hashtable attributes = new Hashtable();
	private Vector childNodes = new Vector();
	private XMLNode parentNode = null;

	public String getNodeName()
	{
		return nodeName;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}

	public int getNodeType()
	{
		return nodeType;
	}

	public void setNodeType(int nodeType)
	{
		this.nodeType = nodeType;
	}

	/** The text of the node (of a comment, its comment). */
	public String getNodeValue()
	{
		return nodeValue;
	}

	public void setNodeValue(String nodeValue)
	{
		this.nodeValue = nodeValue;
	}

	public XMLNode getParentNode()
	{
		return parentNode;
	}

	public void setParentNode(XMLNode parentNode)
	{
		this.parentNode = parentNode;
	}

	public Object getAttribute(String name)
	{
		return name == null ? null : attributes.get(name);
	}

	/** Sets an attribute; a null value removes it. */
	public void setAttribute(String name, Object value)
	{
		if (name == null)
		{
			return;
		}
		if (value == null)
		{
			attributes.remove(name);
		}
		else
		{
			attributes.put(name, value);
		}
	}

	public Hashtable getAttributeList()
	{
		return attributes;
	}

	/** Replaces the attributes with (a copy of) those given. */
	public void setAttributeList(Hashtable list)
	{
		attributes = list == null ? new Hashtable() : new Hashtable(list);
	}

	/** The attribute names, in no particular order. */
	public Vector getAttrKeysVector()
	{
		return new Vector(attributes.keySet());
	}

	public void addChildNode(XMLNode child)
	{
		if (child != null)
		{
			child.setParentNode(this);
			childNodes.addElement(child);
		}
	}

	public void deleteChildNode(XMLNode child)
	{
		if (childNodes.removeElement(child))
		{
			child.setParentNode(null);
		}
	}

	public Vector getChildNodes()
	{
		return childNodes;
	}

	public int getChildCount()
	{
		return childNodes.size();
	}

	public Enumeration children()
	{
		return childNodes.elements();
	}

	public String toString()
	{
		return nodeName;
	}
}
