/*
 * Keeps the threshold configuration file in step with added, changed and removed ThresholdObjects
 * by reading the whole file as an XML tree, editing it and writing it back. Each public method
 * reads the file, optionally removes the THRESHOLD node with a matching name attribute, rebuilds
 * the root with a fresh header node followed by the surviving type-1 children, optionally appends
 * a node built from the object, backs up the old file and hands the new root to the writer. The
 * delete must run on the reader's root before the rebuild, because the rebuild copies children
 * from whatever root it receives.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is responsible for converting the Thresholds to an XML
 * file.
 */
class ConvertThreshToXML
{
    public ConvertThreshToXML()
    {
    }

    /**
     * This method adds a new ThresholdObject Configuration in the conf.
     * @param to The new ThresholdObject that is to be added to the conf.
     */
    public void addThresholdObject( ThresholdObject to )
    {
	String filename  = FileConstants.THRESHOLD_CONF;
	// A new reader is built on every call, so each change starts from the file as it is on disk at
	// that moment.
	XMLDataReader reader = new XMLDataReader(   filename, false  );
	XMLNode xmlRootNode = reader.getRootNode();
	// The rebuild keeps only type-1 children, so the old header node is dropped and replaced
	// rather than repeated; the new entry is then appended after all existing entries.
	xmlRootNode = addCommentNode( xmlRootNode.getChildNodes() );
	XMLNode node = addToXML( to );
	xmlRootNode.addChildNode( node );
	File f = new File(filename);
	// The backup is taken before the writer is created, so the backup copy holds the file as it
	// was before this change.
	PureServerUtils.backupFile( f , new File( FileConstants.CONF_BACKUP_DIR ));
	XMLDataWriter writer = new XMLDataWriter( filename, xmlRootNode );
    }

    /**
     * This method deletes an existing ThresholdObject Configured in the conf.
     * @param name name of the ThresholdObject that is to be deleted from the conf
     */
    public void deleteThresholdObject( String name )
    {
	String filename = FileConstants.THRESHOLD_CONF;
	XMLDataReader reader = new XMLDataReader(   filename, false  );
	XMLNode xmlRootNode = reader.getRootNode();
	// Removal edits the reader's own root; its remaining children are then copied into the rebuilt
	// root on the next line.
	xmlRootNode = deleteFromXML( name , reader );
	xmlRootNode = addCommentNode( xmlRootNode.getChildNodes() );
	File f = new File(filename);
	PureServerUtils.backupFile( f , new File( FileConstants.CONF_BACKUP_DIR ));
	XMLDataWriter writer = new XMLDataWriter( filename, xmlRootNode );
    }

    /**
     * This method modifies an existing ThresholdObject.The task is to be internally done in 2 steps.
     * First delete the ThresholdObject in the conf and then add the ThresholdObject in the conf.
     * @param to The ThresholdObject that is to be modified
     */
    public void modifyThresholdObject( ThresholdObject to )
    {
	String filename = FileConstants.THRESHOLD_CONF;
	XMLDataReader reader = new XMLDataReader(   filename, false  );
	XMLNode xmlRootNode = reader.getRootNode();
	// A change is a delete by name followed by an append, so the changed entry moves to the end of
	// the file; if no entry has that name this behaves like an add.
	xmlRootNode = deleteFromXML( to.getName() , reader );
	xmlRootNode = addCommentNode( xmlRootNode.getChildNodes() );
	XMLNode node = addToXML( to );
	xmlRootNode.addChildNode( node );
	File f = new File(filename);
	PureServerUtils.backupFile( f , new File( FileConstants.CONF_BACKUP_DIR ));
	XMLDataWriter writer = new XMLDataWriter( filename, xmlRootNode );
    }

    /**
     * Builds one THRESHOLD node whose attributes depend on the kind: "long" and "percentage" get
     * numeric threshold and rearm values, while every other kind gets the textual, allowed and
     * disallowed settings plus trigger and reset severities.
     */
    private XMLNode addToXML( ThresholdObject to )
    {
	XMLNode node = new XMLNode();
	node.setNodeName( "THRESHOLD" );
	node.setNodeType( 1 );
	node.setAttribute( "name", to.getName() );
	String kind = to.getKind();
	node.setAttribute( "kind",kind );
	node.setAttribute( "message",to.getMessage() );
	node.setAttribute( "clrMessage",to.getClrMessage());
	node.setAttribute("sendClear",String.valueOf(to.getSendClearStatus()));
	String category = to.getCategory();
	node.setAttribute("category",category);

	if( kind.equals("long")  || kind.equals("percentage"))
	{
	    node.setAttribute("thresholdValue", String.valueOf(to.getThresholdValue()));
	    node.setAttribute("rearmValue", String.valueOf(to.getRearmValue()));
	    node.setAttribute("severity", String.valueOf(to.getSeverity()));
	    node.setAttribute("thresholdType",to.getThresholdType());
	    // For example kind "long" with category "VirtualDevice" gets oidType and oid, while kind
	    // "long" with any other category gets neither; kind "percentage" always gets both.
	    if(kind.equals("percentage") || "VirtualDevice".equals(category)) {
        	node.setAttribute("oidType",to.getOidType());
        	node.setAttribute("oid",to.getOidValue());
	    }
	}
	else
	{
	    node.setAttribute("thresholdType",to.getThresholdType());
	    node.setAttribute("rearmTextualType",to.getRearmTextualType());
	    node.setAttribute("thresholdTextualType",to.getThresholdTextualType());
	    node.setAttribute("checkNumeric",to.getCheckNumeric());
	    node.setAttribute("rearmTextValue",to.getRearmTextValue());
	    node.setAttribute("thresholdTextValue",to.getThresholdTextValue());
	    node.setAttribute("allowed",to.getAllowedValues());
	    node.setAttribute("disAllowed",to.getDisAllowedValues());
	    node.setAttribute("severity",String.valueOf(to.getSeverity()));
	    node.setAttribute("triggerSeverity",String.valueOf(to.getTriggerSeverity()));
	    node.setAttribute("resetSeverity",String.valueOf(to.getResetSeverity()));
	    // In the textual branch the oid attributes are written only for the "VirtualDevice"
	    // category.
	    if("VirtualDevice".equals(category)) {
        	node.setAttribute("oidType",to.getOidType());
        	node.setAttribute("oid",to.getOidValue());
	    }

	}
	return node;
    }

    /**
     * Walks the root's children in order and removes only the first type-1 THRESHOLD node whose
     * name attribute equals the given name; with no match the root is returned unchanged.
     */
    private XMLNode deleteFromXML( String name , XMLDataReader reader )
    {
	Vector children = reader.getRootChildNodes();
	XMLNode rootNode = reader.getRootNode();
	Enumeration en = children.elements();
	while( en.hasMoreElements() )
	{
	    String pollObjName=null;
	    XMLNode node = (XMLNode)en.nextElement();
	    if( node.getNodeType() == 1 )
	    {
		if( node.getNodeName().equals("THRESHOLD")  )
		{
		    Hashtable indhash = node.getAttributeList();
		    String threshObjName  = (String)indhash.get("name");
		    if( name.equals(threshObjName) )
		    {
			rootNode.deleteChildNode(node);
			return rootNode;
		    }
		}
	    }
	}
	return rootNode;
    }

    /**
     * Creates a new THRESHOLD_CONF root whose first child is a type-4 node carrying the header
     * text, then copies in the given children.
     */
    private XMLNode addCommentNode(Vector childnodes)
    {
	XMLNode rootNode = new XMLNode();
	rootNode.setNodeName("THRESHOLD_CONF");
	rootNode.setNodeType(1);

	XMLNode commentNode = new XMLNode();
	commentNode.setNodeType(4);
	String comm=getCommentsForThresholds();
	commentNode.setNodeValue(comm);
	rootNode.addChildNode(commentNode);

	// Only type-1 children are kept, in their original order; every other node type in the old
	// file is left out of the written tree.
	for(int i=0;i<childnodes.size();i++)
	{
	    XMLNode tempNode = (XMLNode)childnodes.elementAt(i);
	    if(tempNode.getNodeType() == 1)
	    {
		rootNode.addChildNode(tempNode);
	    }
	}
	return rootNode;
    }

    /**
     * Joins the entries with commas and strips the trailing comma, so {"a","b"} gives "a,b", and
     * both a null and an empty array give "".
     */
    private String getStringFromArray(String[] strarr)
    {
	String str ="";
	if(strarr == null) return str;
	StringBuffer sb= new StringBuffer();
	for(int i=0;i<strarr.length;i++)
	{
	    sb.append(strarr[i]);
	    sb.append(",");
	}
	str=sb.toString();
	if(str.endsWith(","))
		str=str.substring(0,str.length()-1);
	return str;
	

    }
    /**
     * Builds the header text with two blank lines before and after it; the lines after the first
     * two go through NmsUtil.GetString, and each line is followed by an explicit newline because
     * appendln adds none.
     */
    private String getCommentsForThresholds()
    {
	StringBuffer buff = new StringBuffer(9600);
	buff.append("\n");
	buff.append("\n");
	appendln(buff,"This is the Thresholds configuration file.");
	buff.append("\n");
	appendln(buff,"You can specify the initial set of Thresholds using this file.");
	buff.append("\n");
	buff.append("\n");
	buff.append(NmsUtil.GetString("The ThresholdObjects can be created using this conf and these "));
	buff.append("\n");
	buff.append(NmsUtil.GetString("threshold objects can be associated with the OIDs to be polled"));
	buff.append("\n");
	buff.append(NmsUtil.GetString("using the Polling.conf.Before editing this file please read the "));
	buff.append("\n");
	buff.append(NmsUtil.GetString("help documentation and look at exampleThreshold.conf which gives"));
	buff.append("\n");
	buff.append(NmsUtil.GetString("the full details of what all can be done and how it should be "));
	buff.append("\n");
	buff.append(NmsUtil.GetString("done. Remember the exampleThreshold.conf file is not read by the "));
	buff.append("\n");
	buff.append(NmsUtil.GetString("Web NMS server, it just serves as example as to how configuration "));
	buff.append("\n");
	buff.append(NmsUtil.GetString("can be done.Only this file is read by the server."));
	buff.append("\n");
	buff.append("\n");
	return buff.toString();
    }

    /**
     * Appends the text without a line break; the caller adds any newline itself.
     */
    private void appendln(StringBuffer buff,String matter)
    {
	 buff.append(matter);
   }
    /**
     * Appends the text exactly as the two-argument form does.
     */
    private void appendln(StringBuffer buff,String matter,int nb_of_spaces) 
    {
     buff.append(matter);
   }
}
