package com.adventnet.rss.xml;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One node of an XML document as the readers build it: type (1 element, 2 document, 3 entity
 * reference, 4 comment), name, text value, attributes and child nodes.
 */
public class XMLNode implements Serializable
{
	private int nodeType;
	private String nodeName;
	private String nodeValue;
	private Hashtable attributeList;
	private XMLNode parentNode;
	private final Vector childNodes = new Vector();

	public int getNodeType() { return nodeType; }
	public void setNodeType(int nodeType) { this.nodeType = nodeType; }

	public String getNodeName() { return nodeName; }
	public void setNodeName(String nodeName) { this.nodeName = nodeName; }

	public String getNodeValue() { return nodeValue; }
	public void setNodeValue(String nodeValue) { this.nodeValue = nodeValue; }

	/** The attributes by name; null when the node has none. */
	public Hashtable getAttributeList() { return attributeList; }
	public void setAttributeList(Hashtable attributeList) { this.attributeList = attributeList; }

	public Object getAttribute(String name)
	{
		return attributeList == null ? null : attributeList.get(name);
	}

	public XMLNode getParentNode() { return parentNode; }
	public void setParentNode(XMLNode parentNode) { this.parentNode = parentNode; }

	/** Appends the child and makes this node its parent. */
	public void addChildNode(XMLNode child)
	{
		child.setParentNode(this);
		childNodes.addElement(child);
	}

	public Vector getChildNodes()
	{
		return childNodes;
	}

	public Enumeration children()
	{
		return childNodes.elements();
	}

	public String toString()
	{
		return "<" + nodeName + (attributeList == null ? "" : " " + attributeList) + ">" + (nodeValue == null ? "" : nodeValue.trim());
	}
}
