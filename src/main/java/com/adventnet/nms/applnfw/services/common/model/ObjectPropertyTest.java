/*
 * Holds a list of string-compare checks, each a Properties with testProperty, testCondition and
 * expectedValue keys, plus an optional object id. The XML constructor fills the list from child
 * nodes, and setProps or setObjectPropertyTest replace it. validate checks the list, and
 * createXmlElement writes it back as STRING-COMPARE children under an OBJECT-PROPERTY-TEST node.
 */
package com.adventnet.nms.applnfw.services.common.model;

import com.adventnet.nms.util.XMLNode;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ObjectPropertyTest implements Serializable
{
	private Vector objectPropertyTestVector = new Vector();
	private String name = "";
	String objectId = null;
	
	public  ObjectPropertyTest()
	{
		this.setTestName("OBJECT-PROPERTY-TEST");
	}
	
	/**
	 * Fails on an empty list or on any blank value; a check Properties with no keys has no values
	 * to test and so passes.
	 */
	public boolean validate()
	{
		if(objectPropertyTestVector.size() == 0)
		{
			return false;
		}
		Enumeration opTestVector = objectPropertyTestVector.elements();
		while(opTestVector.hasMoreElements())
		{
			Properties opTestPropertyTemp = (Properties)opTestVector.nextElement();
			Enumeration OPTProperty = opTestPropertyTemp.keys();
			while(OPTProperty.hasMoreElements())
			{
				String propValue = opTestPropertyTemp.getProperty((String)OPTProperty.nextElement());
				if(propValue == null || propValue.trim().length() == 0)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Every child becomes one check whatever its name, holding only the attributes it carries,
	 * while objID is read from the node itself. The test name is set inside the loop, so with no
	 * children it stays "".
	 */
	public  ObjectPropertyTest(XMLNode xmlnode)
	{
		Vector nodeList = xmlnode.getChildNodes();
		objectId = (String)xmlnode.getAttribute("objID");
		for(int i=0;i<nodeList.size();i++)
		{
			XMLNode child = (XMLNode)nodeList.get(i);
			String testProperty = "";
			String testCondition = "";
			String expectedValue = "";
			Properties objectProps =  new Properties();	
				if((String)child.getAttribute("testProperty") != null)
				{
				testProperty = (String)child.getAttribute("testProperty");
				objectProps.put("testProperty",testProperty);
				}
			if((String)child.getAttribute("testCondition") != null)
			{
				testCondition = (String)child.getAttribute("testCondition");
				objectProps.put("testCondition",testCondition);
			}
			if((String)child.getAttribute("expectedValue") != null)
			{
				expectedValue = (String)child.getAttribute("expectedValue");
				objectProps.put("expectedValue",expectedValue);
			}	
			objectPropertyTestVector.add(objectProps);
			this.setTestName("OBJECT-PROPERTY-TEST");
		}
		
	}
	public Vector getObjectPropertyTest()
	{
		return this.objectPropertyTestVector;
	}
	
	public void setObjectPropertyTest(Vector objectPOA)
	{
		this.objectPropertyTestVector = objectPOA;
	}
	
	public String getTestName(){
		return this.name;

	}
	
	public String getID()
	{
		return objectId;
	}	
	
	public void setProps(Vector objectPOA)
	{
		this.setObjectPropertyTest(objectPOA);		
	}

	public void setTestName(String name){
		this.name = name;
	}  	
	public void setID(String objectId)
	{
		this.objectId = objectId;
	}

public XMLNode createXmlElement()
{
	Vector objectPOA = this.getObjectPropertyTest();
	XMLNode xmlNode = new XMLNode();
	xmlNode.setNodeType(1);
	xmlNode.setNodeName("OBJECT-PROPERTY-TEST");
	// The id is trimmed on output, so " r1 " is written as "r1".
	if(this.getID() != null)
		xmlNode.setAttribute("objID",this.getID().trim());
	
	// Each check becomes one STRING-COMPARE child in list order; an empty check still adds a
	// child, with no attributes set.
	for(int j=0;j<objectPOA.size();j++){
	Hashtable props = (Hashtable) objectPOA.get(j);
	XMLNode childNode = new XMLNode();
	childNode.setNodeType(1);
	childNode.setNodeName("STRING-COMPARE");
		if(props != null && props.size() > 0)
		{
			String testProperty = (String)props.get("testProperty");
			String testCondition= (String)props.get("testCondition");
			String expectedValue = (String)props.get("expectedValue");
				childNode.setAttribute("testProperty",testProperty);
				childNode.setAttribute("testCondition",testCondition);
				childNode.setAttribute("expectedValue",expectedValue);
		}
		xmlNode.addChildNode(childNode);
	}
	return xmlNode;
}

/**
 * Shows the object id when one is set, otherwise the test name, which can be "" for an instance
 * built from a node without children.
 */
public String toString()
{
	String toStringValue = "";
	if (this.getID() != null)
		toStringValue = this.getID();
	else
		toStringValue = this.getTestName();

	return toStringValue;
}	
	  

}
