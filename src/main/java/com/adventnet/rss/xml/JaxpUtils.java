package com.adventnet.rss.xml;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides some functions that are useful how to parse XML documents. Used
 * JAXP as a parser
 */
public class JaxpUtils {

	/**
	 * Shared factory document for getElementNode; stays null if the static block fails, and every
	 * element created here is owned by this one document.
	 */
	static Document doc = null;

	/**
	 * Built with new String, so these are distinct objects from the "T" and "F" literals; compare
	 * them with equals, not ==.
	 */
	private static final String TRUE_STRING = new String("T");
	private static final String FALSE_STRING = new String("F");

	static {
		try {
			// Step 1: create a DocumentBuilderFactory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Step 2: create a DocumentBuilder
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Step 3: create the Document
			doc = db.newDocument();
		} catch (Exception e) {
			// Failure is only printed, so the class still loads and doc remains null.
			e.printStackTrace();
		}
	}
	

	/**
	 * Returns a <code>Node</code> that is a child of the parent node and
	 * which matches the specified node name or <code>null</code>. 
	 * @param parent - <code>Node</code> which is the parent node.
	 * @param name - node name of the child.
	 * @return <code>Node</code> which is the first child of <code>parent</code>
	 *   and whose node name is <code>name</code> or <code>null</code>.
	 */
	public static Node getNodeByName(Node parent, String name) {
		// Only direct children are searched, whatever their node type, so text or comment nodes
		// match when name is "#text" or "#comment".
		NodeList nodeList =  parent.getChildNodes();
		int nodeList_length = nodeList.getLength();
		for(int i=0; i<nodeList_length; i++) {
			Node childNode = nodeList.item(i);
			String childNodeName = childNode.getNodeName();
			// A null name never matches and the method returns null; a null parent throws
			// NullPointerException.
			if (name.equals(childNodeName)) {
				return childNode;
			}			
		}
		return null;
	}	
    
	/**
	 * Returns the first element <code>Node</code> of the <code>NodeList</code>
	 * which matches the specified node name or <code>null</code>. 
	 * @param parent - <code>NodeList</code> to search.
	 * @param name - node name of the element.
	 * @return the first element <code>Node</code> in <code>parent</code>
	 *   whose node name is <code>name</code> or <code>null</code>.
	 */    
    public static Node getNodeByName(NodeList parent, String name) {
	
		// A null list is treated as having no match rather than as an error.
		if (parent != null) {
	    	
	    	int cnt = parent.getLength();
	    	Node child;
	    	for (int j = 0; j < cnt; j++) {
				child = parent.item(j);
				// Unlike the Node overload, only element nodes can match, so "#text" never returns
				// a text node.
				if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
		    		return child;
				}				
	    	}
	    	return null;
		}
		return null;
    }
	
    /**
	 * Returns a list of <code>Node</code> objects which are children of a node
	 * and match the specified node name. 
	 * @param parent - <code>Node</code> which is the parent node.
	 * @param name - name name of the child.
	 * @return <code>ArrayList</code> which contains all children of
	 *  <code>parent</code> with name <code>name</code>. Might be an empty list.
	 */    
	public static ArrayList getNodeListByName(Node parent, String name) {
		// Matches direct children of any node type in document order; a null parent throws
		// NullPointerException.
		NodeList nodeList = parent.getChildNodes();
		int nodeList_length = nodeList.getLength();
		ArrayList list = new ArrayList();
		for ( int i=0; i<nodeList_length; i++) {
			Node childNode = nodeList.item(i);
			String childNodeName = childNode.getNodeName();
			if (name.equals(childNodeName)) {
				list.add(childNode);
			}
		}
		// An empty list, never null, when no child matches.
		return list;
	}
	
	/**
	 * Returns the first child of the node with name <code>name</code> or 
	 * <code>null</code>.
	 * @param parent - <code>Node</code> which is the parent node
	 * @param name - node name of the child of which the child should be
	 * returned.
	 * @return <code>Node</code> which is the first child of the first
	 * child of <code>parent</code> whose node name is <code>name</code> 
	 * or <code>null</code>.
	 */
	public static Node getFirstChildOfNodeByName(Node parent, String name) {
		// The first matching child is taken even if it has no children, in which case null is
		// returned.
		Node firstNode = getNodeByName(parent, name);
		if(firstNode != null) {
			return firstNode.getFirstChild();
		}
		return null;
	}	
    
	/**
	 * Creates a new element owned by the shared DOM document and returns it.
	 * Is useful when nodes of a document have to be created for modification
	 * of the document.
	 * @return <code>Element</code> which has been created by the shared
	 * document and which is empty.
	 */    
	public static Element getElementNode(String elementName) {
		// Elements belong to the shared document, so inserting them into another document needs
		// importNode or adoptNode first; throws NullPointerException if that document was never
		// created.
		return doc.createElement(elementName);
	}
}
