/*
 * Parses an XML file into a DOM document with external entities, external DTD loading and XInclude
 * turned off. It keeps the child nodes of the document element for getRootNodeList. Parse errors
 * are printed and swallowed, so the list stays null. processNodeList walks a node list depth
 * first, and processNode removes each text node whose value is exactly empty.
 */
package com.adventnet.rss.xml;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLReader implements Serializable {
    private Element rootElement = null;
    /**
     * Null until a file parses; it is a live DOM list, so later changes to the tree show up in it.
     */
    private NodeList rootNodeList = null;

    public XMLReader(InputStream inputStream) {
        this();
    }
    
    public XMLReader(){}
    
    public XMLReader(String fileName) {
        this(new File(fileName));
    }

    public XMLReader(File file) {
        this();
        try {
            parse(file);
        }catch (Exception ce) {
            System.out.println("Exception while parsing XML Data:"+ce.getMessage());
            ce.printStackTrace();
        }
    }

    private void parse(File source)  throws Exception {
        try {
	    // Step 1: create a DocumentBuilderFactory
	    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
	    // do not resolve external general entities
	    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    // do not resolve external parameter entities
	    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // do not load the external DTD
	    docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    docBuilderFactory.setXIncludeAware(false);
	    
	    // Step 2: create a DocumentBuilder
	    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	    
	    // Step 3: parse the input file to get a Document object
	    Document doc = docBuilder.parse(source);
	    
	    // Step 4: get the root element
	    Element rootElement = doc.getDocumentElement();

            rootNodeList = rootElement.getChildNodes();

	} catch(Exception pe) {
            pe.printStackTrace();
        }
    } 


    /**
     * Each node is handled before its own children, and recursion goes as deep as the tree.
     */
    private void processNodeList(NodeList nodeList) {
        try{
	    if(nodeList == null) return;
	    int nodeList_length = nodeList.getLength();
	    for (int i = 0; i < nodeList_length; i++) {
		// Get an item in the node list
		Node pr_node = nodeList.item(i);
		processNode(pr_node);
		NodeList pr_node_list = pr_node.getChildNodes();
		processNodeList(pr_node_list);
	    }
	} catch(Exception pe) {
            pe.printStackTrace();
        }
    } 
    /**
     * Only text with an empty value is removed; whitespace-only text stays.
     */
    private void processNode(Node node) {
        try {
	    short nodeType = node.getNodeType();
	    
	    if (nodeType == Node.TEXT_NODE) {
		String value=node.getNodeValue();
		if(value.equals("")) {
		    Node parentNode = node.getParentNode();
		    if(parentNode != null) parentNode.removeChild(node);
		}
	    }
	} catch(Exception pe) {
            pe.printStackTrace();
        }
    }

    /**
     * Returns null when the file could not be parsed.
     */
    public NodeList getRootNodeList() {
        return rootNodeList;
    }
}
