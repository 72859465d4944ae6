/*
 * Builds a tree of XMLNode objects from XML that comes from a URL, a file path or an input stream.
 * Each constructor and public load method hands its source to parse, which sets up a DOM parser
 * with external entities, external DTD loading and XInclude turned off and can validate and report
 * through a supplied ErrorHandler. It then converts the document element recursively through
 * getXMLNode and getChildNodesV and stores the result in rootNode for getRootNode and
 * getRootChildNodes. doValidate, errHdlr and className are read during parsing, so the
 * constructors set them before calling load. The EJB_APPLICATION path reads the stream into a
 * string and cuts out the DOCTYPE declaration before parsing.
 */
package com.adventnet.rss.xml;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class	XMLDataReader	implements Serializable
{
		/**
		 * Null until a parse succeeds; each later successful parse replaces it.
		 */
		private XMLNode	rootNode;
		/**
		 * Fully qualified name of the class to create for every tree node; null means plain
		 * XMLNode.
		 */
		private String className;

		/**
		 * When null, the DocumentBuilder keeps its default error handling.
		 */
		private ErrorHandler errHdlr = null;

		/**
		 * Passed to load(InputStream, int): EJB_APPLICATION selects DOCTYPE stripping, and any
		 * other value parses the stream as it is.
		 */
		public static final int EJB_APPLICATION = 1;
		public static final int APPLICATION = 0;

		/**
		 * Parse failures are printed and swallowed, so getRootNode returns null afterwards.
		 */
		public XMLDataReader(InputStream inputStream, int applicationType )
		{
			this();
			try
			{
				load(inputStream,applicationType);
			}catch(Exception eee){
				System.out.println("Exception while parsing XML Data:"+eee.getMessage());
				eee.printStackTrace();
			}
		}
		public XMLDataReader(String urlString ) 
		{
			this();
			load( urlString );
		}
		/**
		 * className is assigned before load because getXMLNode reads it for every node it creates.
		 */
		public XMLDataReader(String urlString, String ClassNameForXMLNode) 
		{
			this();
			className = ClassNameForXMLNode;			
			load( urlString );       
		}

		/**
		 * When isUrl is false, the name is turned into an absolute file: URI by the private load
		 * method.
		 */
		public XMLDataReader(String fileName, boolean isUrl) throws Exception {
			this();
			load(fileName, isUrl);
		}

		/**
		 * Read by parse, so it must be set before load runs, as the constructors below do.
		 */
		boolean doValidate = false;
		public XMLDataReader(String fileName, boolean isUrl, boolean doValidate
		) throws Exception {
			this();
			this.doValidate = doValidate;
			load(fileName, isUrl);
		}
	    public XMLDataReader(String fileName, boolean isUrl, boolean doValidate, 
			ErrorHandler errHandler) throws Exception {
			this();
			this.doValidate = doValidate;
			this.errHdlr = errHandler;
			load(fileName, isUrl);
		}



		public	XMLDataReader(InputStream istream ) throws Exception
		{
			this();
			load(istream);		
		}	
		/**
		 * Failures are printed and not thrown; a SAXParseException reports its system id and line.
		 */
		public XMLDataReader(InputStream istream, String ClassNameForXMLNode)
		{
			this();
			className = ClassNameForXMLNode;

			try {
				load(istream);
			} catch(org.xml.sax.SAXParseException err) {
				System.out.println ("Error occured while parsing the uri " + err.getSystemId() + ", at line " + err.getLineNumber() );
				System.out.println ("   " + err.getMessage());
			} catch(org.xml.sax.SAXException e) {
				// A SAXException may wrap another exception, and the wrapped cause is printed when
				// there is one.
				Exception x = e.getException();
				((x == null) ? e : x).printStackTrace();
			} catch(Throwable t) {
				t.printStackTrace();
			}		
		}
		public	XMLDataReader()
		{
		}
		private void parse(InputSource source)
			throws Exception
	    {
			if (doValidate) {
			}

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			if (doValidate) {
				docBuilderFactory.setValidating(true);
			}
			// Comment nodes are dropped by the parser, so the comment branch in getXMLNode
			// normally sees none from this path.
			docBuilderFactory.setIgnoringComments(true);
			// do not resolve external general entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// do not resolve external parameter entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// do not load the external DTD when not validating
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setXIncludeAware(false);

			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

			if (errHdlr != null) {
				docBuilder.setErrorHandler(errHdlr);
			}

			// Malformed input throws here, before rootNode is touched, so it keeps any earlier
			// value.
			Document doc = docBuilder.parse (source);

		    // The document element becomes the root and gets no parent.
		    rootNode = getXMLNode(doc.getDocumentElement(), null);
		}

		private void load(String urlString, boolean isUrl )
		    throws Exception
	    {
			// A relative name such as conf/a.xml with working directory /home/app becomes
			// file:/home/app/conf/a.xml; on systems whose separator is a backslash the slashes are
			// turned forward.
			String uri = isUrl ? urlString : "file:"+
                		new File(urlString).getAbsolutePath().replace(File.separatorChar, '/');

			InputSource source = new InputSource(uri);
			parse(source);
	    }

		/**
		 * Treats the argument as a URL and reports parse errors on standard output instead of
		 * throwing.
		 */
		public void load(String urlString ) 
		{
			try {
				load(urlString, true);
			} catch(org.xml.sax.SAXParseException err) {
				System.out.println ("Error occured while parsing the uri " + err.getSystemId() + ", at line " + err.getLineNumber() );
				System.out.println ("   " + err.getMessage());
			} catch(org.xml.sax.SAXException e) {
				Exception x = e.getException();
				((x == null) ? e : x).printStackTrace();
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		public void load(InputStream istream)
		    throws Exception
	    {
			InputSource source = new InputSource(istream);

			parse(source);		
		}
		public	XMLNode getRootNode()
		{
			return	rootNode;
		}
		/**
		 * Copies the root's children into a new Vector; rootNode must already be set.
		 */
		public Vector getRootChildNodes(){
			Vector v = new Vector();
	
			Enumeration e = rootNode.children();
	
			while ( e.hasMoreElements() )
				v.addElement ( e.nextElement() ); 
			return v;
		}
		/**
		 * Converts one DOM node and, for elements, its whole subtree, depth first, giving the new
		 * node pNode as its parent.
		 */
		private	XMLNode getXMLNode(Node node, XMLNode pNode)
		{
			XMLNode xmlNode = null;
	  		// If the class can't be loaded, instantiated or cast, every failure falls back to a
	  		// plain XMLNode.
	  		if(className  != null)
			{
				try
				{		
	 				Class clsObj = Class.forName(className);
	 				if(clsObj != null)
	 	       			xmlNode = (XMLNode)clsObj.newInstance();
				}
				catch (Exception ex )
				{
						xmlNode = new XMLNode();
				}
			}
			else
			{
				xmlNode = new XMLNode();
			}	   
			
		  	xmlNode.setParentNode(pNode);

			// XMLNode types: 1 element, 2 document, 3 entity reference, 4 comment
			if ( node.getNodeType() == Node.COMMENT_NODE ) 
			{
				xmlNode.setNodeType(4);
				xmlNode.setNodeName(node.getNodeName());
				xmlNode.setNodeValue(node.getNodeValue());
			} 
			else if ( node.getNodeType() == Node.ELEMENT_NODE ) 
			{
				xmlNode.setNodeType(1);
			} 
			else if ( node.getNodeType() == Node.DOCUMENT_NODE ) 
			{
				xmlNode.setNodeType(2);
			} 	
			else if ( node.getNodeType() == Node.ENTITY_REFERENCE_NODE )
			{
				xmlNode.setNodeType(3);
			}			
			// The value is the concatenation of direct text children only, so <a>x<b/>y</a> gives
			// a the value "xy"; CDATA sections are a different node type and are not included.
			NodeList nl = node.getChildNodes();
			int cnt = nl.getLength();
			Node tmp1Node = null;
			String tmpStr ="";



			for(int i = 0; i < cnt; i++)
			{
				tmp1Node = nl.item(i);
				if(tmp1Node.getNodeType() == Node.TEXT_NODE )
				{
					tmpStr = tmpStr+tmp1Node.getNodeValue();
				}
			}
			xmlNode.setNodeValue(tmpStr);
			// Comments stop here, keeping no attributes or children.
			if(xmlNode.getNodeType() == 4)
			{	
				return xmlNode;			
			}						


			
			xmlNode.setNodeName(node.getNodeName());
			// Entity references get a name and text value but no attributes or children.
			if(xmlNode.getNodeType() == 3)
			{	
				return xmlNode;			
			}						
			xmlNode.setAttributeList(getAttributeList(node));         
			// Children are converted before they are attached, and each child's parent link is
			// cleared before addChildNode takes it.
			Vector childNodes = getChildNodesV(node, xmlNode);
			for(int i = 0; i < childNodes.size(); i++)
			{
				((XMLNode)childNodes.elementAt(i)).setParentNode(null);
				xmlNode.addChildNode((XMLNode)childNodes.elementAt(i));
			}
			return xmlNode;
		}
		/**
		 * Returns null for nodes that have no attribute map and also for elements with no
		 * attributes, since the table is only made when there is at least one; keys are the
		 * qualified names as written.
		 */
		private Hashtable getAttributeList(Node eNode)
		{
			NamedNodeMap list = eNode.getAttributes(); 			
	
			if(list== null)
				return null;
	
			int length = list.getLength();
			Hashtable attrList = null;
			if(length>0)
				attrList = new Hashtable(length);
			for ( int i=0; i<length; i++) 
			{		
				Attr nextAttr = (Attr)list.item(i);
				String attrName = nextAttr.getName();
				String attrValue = nextAttr.getValue();			       
				attrList.put(attrName, attrValue);			
			}
			return attrList;	
		}
		private Vector getChildNodesV(Node parentNode,  XMLNode pNodeRef)
		{
			Vector childNodesV = new Vector();    
			NodeList nodeList =  parentNode.getChildNodes();
			int length = nodeList.getLength();			
			for(int i = 0; i < length; i++)
			{
				Node childNode = nodeList.item(i);
	           	// Text is skipped because getXMLNode has already folded it into the parent's
	           	// value; every other child type is converted recursively.
	           	if((childNode.getNodeType() != Node.TEXT_NODE) && (childNode.getNodeType() != Node.COMMENT_NODE))
				{				
					XMLNode childXMLNode = getXMLNode(childNode, pNodeRef);
					childNodesV.addElement(childXMLNode);
				}
			}    
			return childNodesV;
		}	
		/**
		 * In EJB mode each byte read becomes one char, so a character stored as several bytes
		 * turns into several chars before parsing.
		 */
		public void load(InputStream inputStream, int applicationType ) throws Exception
		{
			if(applicationType == EJB_APPLICATION) {
				StringBuffer buffy =  new StringBuffer();
				int read = -1;
				char c;
				while ((read = inputStream.read()) != -1) {
              				c = (char)read;
                        		buffy.append(c);
				}
				String readStr = buffy.toString();
				readStr = removeDocType(readStr);

				// A source built on a StringReader has no system id.
				InputSource source = new InputSource(new StringReader( readStr ));
			      	parse(source);
			} else {
				load(inputStream);
			}
		}
		/**
		 * Counts '<' and '>' from the DOCTYPE start until they balance, so an internal subset goes
		 * too: "<!DOCTYPE a [<!ENTITY e 'x'>]><a/>" reaches two of each at the final '>' of the
		 * declaration and leaves "<a/>".
		 */
		private String removeDocType(String xmlStr) {
			int docStart = xmlStr.indexOf("<!DOCTYPE");
			if(docStart != -1) {
				int ltCount = 0;
				int gtCount = 0;
				int docEnd = 0;
				int i = docStart;
				while(true) {
					char c = xmlStr.charAt(i);
					if(c == '<') {
						ltCount++;
					} else if (c == '>') {
						gtCount++;
					}
					if(ltCount == gtCount) {
						docEnd = i+1;
						break;
					}
					i++;
				}
				String s1 = xmlStr.substring(0,docStart);
				String s2 = xmlStr.substring(docEnd);
				xmlStr = s1.concat(s2);
			}
			return xmlStr;	
		}	
		
		/**
		 * Scans a string by hand: it finds the next tag after close, parses its name and
		 * name="value" attributes, looks for the matching end tag text, and either recurses into
		 * the content as children or stores it as the value, then goes on scanning from there.
		 */
		private XMLNode parseXMLStr(XMLNode myRootNode, String readStr, int close) {
			int open = -1;
			open = readStr.indexOf("<", close);
			close = readStr.indexOf(">" ,open);
			if(open == -1 || close == -1)
               {
         	          return myRootNode;
              	}		
			String subString = readStr.substring(open+1, close);
			// The XML declaration and markup starting with '!' are passed over.
			if(subString.toLowerCase().indexOf("xml version") != -1 || subString.startsWith("!")) {
				    return parseXMLStr(myRootNode, readStr, close);
				
			}
			XMLNode childNode = new XMLNode();
			childNode.setNodeName(subString);
			
			int space = subString.indexOf(" ");
			int valueStart = subString.indexOf("=\"");
			Hashtable myTable = new Hashtable();
			int valueEnd;
			boolean firstTime = true;
			// A tag with no quoted attributes keeps its whole inner text as its name; for item
			// id="7", space is 4 and valueStart is 7, giving name "id" and value "7" from indices
			// 9 to 10.
			while((space != -1) && (valueStart != -1)) {
	                    if(firstTime) {
                               	String myString = subString.substring(0,space).trim();
				childNode.setNodeName(myString);
				firstTime = false;
				}
		             String name = subString.substring(space+1, valueStart).trim();
		             valueEnd = subString.indexOf("\"", valueStart+2);
                           String value = subString.substring(valueStart+2, valueEnd).trim();
		             myTable.put(name, value);
                           space = valueEnd + 2;
                           valueStart = subString.indexOf("=\"", valueEnd);
                    }
                    childNode.setAttributeList(myTable); 


			

			// Uses the first "</name>" after the start tag, so nested elements with the same name
			// pair with the inner end tag.
			String endString = appendEndTags(childNode.getNodeName());
			String value = null;
			int i=-1;
			if((i=readStr.indexOf(endString, close)) != -1) {
				if((close+1)>=readStr.length()) {
					return myRootNode;
				}
				value = readStr.substring(close+1, i);
				if(value.length() == 0) {
					value = null;
				} else {
					// A negative start index makes indexOf search from 0, so the nested scan
					// begins at the start of the content.
					if(value.indexOf("<") != -1) {
						parseXMLStr(childNode, value, -1);
					} else {
						if(value != null ) {
							childNode.setNodeValue(value);
						}
					}
				}
			}

			// The first tag found becomes the root; tags whose names start with '/' are never
			// added as children.
			if(myRootNode == null) {
				myRootNode = childNode;
			}else if(!(childNode.getNodeName().startsWith("/"))) {
				myRootNode.addChildNode(childNode);
			}
			// Scanning resumes at the end tag when one was found, otherwise right after the start
			// tag.
			if(i!= -1)
				parseXMLStr(myRootNode, readStr, i);
			else 
				parseXMLStr(myRootNode, readStr, close);
			return myRootNode;
		}
		/**
		 * For "item" it returns "</item>"; the capacity of 3 plus the name length matches the
		 * result exactly.
		 */
		private String appendEndTags(String str) {
			StringBuffer buff = new StringBuffer(3+str.length());
			return buff.append("</").append(str).append(">").toString();
		}
    		
    		/**
    		 * Parses the file path given as the only argument, with validation on, then prints the
    		 * root, its child count and each child's value and attributes.
    		 */
    		public	static	void	main( String args[] ) throws Exception
    		{
    			if(args.length != 1) {
    					System.out.println("Usage : com.adventnet.utilities.xml.dom.XMLDataReader <xmlFilePath>");
    					System.exit(1);
    			}
    			XMLDataReader  reader = new XMLDataReader(args[0], false, true);
    		
    			XMLNode	root = reader.getRootNode();
    			System.out.println("Root : " + root);
    			Vector	childNodes = root.getChildNodes();
    			System.out.println("Child count for " + root + " = " + childNodes.size());
    			for(int i=0,size=childNodes.size();i<size;i++)	{
    					XMLNode	childNode = (XMLNode)childNodes.get(i);
    					System.out.println("Child Node " + i + " = " + childNode.getNodeValue());
    					Hashtable	hash = childNode.getAttributeList();
    					if(hash != null) {
    							System.out.println("Att list for " + childNode + " = " + hash);
    					} 
    			}
    		
    		}
    
}
