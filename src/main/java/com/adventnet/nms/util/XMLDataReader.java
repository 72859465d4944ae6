/*
 * Parses an XML file or URL with the JDK's DOM parser and copies the document element,
 * recursively, into a tree of XMLNodes held in rootNode. The constructor runs load at once.
 * getRootChildNodes gives the root's direct children, or an empty Vector when nothing was read.
 */
package com.adventnet.nms.util;

import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads an XML file (or url) into a tree of XMLNodes; comments are kept as COMMENT nodes, the
 * text of an element is its node value. External entities and DTDs are not loaded.
 */
public class XMLDataReader implements Serializable
{
	private static final long serialVersionUID = 1L;

	private XMLNode rootNode = null;

	/** Reads the file of that name, or the url when isUrl; the root node stays null when it can't be read. */
	public XMLDataReader(String fileName, boolean isUrl)
	{
		try
		{
			load(fileName, isUrl);
		}
		catch (Exception e)
		{
			NmsLogMgr.MISCERR.fail("Unable to read the XML of " + fileName, e);
		}
	}

	private void load(String fileName, boolean isUrl) throws Exception
	{
		// A plain file name becomes a file: URI, so one InputSource call serves both cases; with
		// isUrl the string goes to the parser as given.
		String uri = isUrl ? fileName : new File(fileName).toURI().toString();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		// A factory that does not know one of these features throws here, and the constructor logs
		// that like any other read failure.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		// Entity references stay as nodes instead of being replaced by their text, so toXMLNode
		// sees them as ENTITY_REFERENCE_NODE.
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(new InputSource(uri));
		rootNode = toXMLNode(doc.getDocumentElement());
	}

	public XMLNode getRootNode()
	{
		return rootNode;
	}

	public Vector getRootChildNodes()
	{
		Vector v = new Vector();
		if (rootNode == null)
		{
			return v;
		}
		for (Enumeration e = rootNode.children(); e.hasMoreElements();)
		{
			v.addElement(e.nextElement());
		}
		return v;
	}

	private static XMLNode toXMLNode(Node node)
	{
		XMLNode xmlNode = new XMLNode();
		xmlNode.setNodeName(node.getNodeName());
		if (node.getNodeType() == Node.COMMENT_NODE)
		{
			xmlNode.setNodeType(XMLNode.COMMENT);
			xmlNode.setNodeValue(node.getNodeValue());
			return xmlNode;
		}
		xmlNode.setNodeType(node.getNodeType() == Node.ENTITY_REFERENCE_NODE ? XMLNode.ENTITY_REFERENCE : XMLNode.ELEMENT);
		// The value joins only the direct text and CDATA children, untrimmed, so whitespace
		// between child elements is kept too: for <a>x<b/>y</a> it is "xy", and b's own text goes
		// to b's node.
		StringBuilder text = new StringBuilder();
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node child = nl.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(child.getNodeValue());
			}
		}
		xmlNode.setNodeValue(text.toString());
		NamedNodeMap attrs = node.getAttributes();
		if (attrs != null)
		{
			for (int i = 0; i < attrs.getLength(); i++)
			{
				xmlNode.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
			}
		}
		// Only elements, comments and entity references become children; text was folded into the
		// value above, and other kinds such as processing instructions are dropped.
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node child = nl.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE || child.getNodeType() == Node.COMMENT_NODE || child.getNodeType() == Node.ENTITY_REFERENCE_NODE)
			{
				xmlNode.addChildNode(toXMLNode(child));
			}
		}
		return xmlNode;
	}
}
