/*
 * Models a mail server test that moves between an XML node and three in-memory collections: common
 * arguments (className, timeout), SMTP/POP port pairs, and test cases that map a property name to
 * its expected value. The XML constructor and setProps fill these collections, and validate and
 * createXmlElement read them. Ports are held twice, as "smtp:pop" strings in mailPorts and as
 * Hashtables in portVector. setMailPorts rebuilds portVector from mailPorts, and createXmlElement
 * reads only portVector, so port strings must pass through setMailPorts before they can be
 * written.
 */
package com.adventnet.nms.applnfw.services.common.model;

import com.adventnet.nms.util.XMLNode;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class MailServerTest implements Serializable
{
	Properties commonArgProps = new Properties();
	/**
	 * Port pairs as "smtp:pop" strings; setPortNumber parses them into portVector, one Hashtable
	 * with "smtpPort" and "popPort" keys per pair.
	 */
	Vector mailPorts = new Vector();
	/**
	 * Each element is a Properties mapping a test property to its expected value. From XML it
	 * holds one single-entry Properties per TEST-CASE; from setProps it holds one Properties with
	 * all leftover entries.
	 */
	Vector testCaseVector = new Vector();
	Vector portVector = new Vector();
	String name = "";
	public  MailServerTest()
	{
		this.setTestName("MAIL-SERVER-TEST");
	}
	
	/**
	 * Passes only with a non-blank className and when no test case entry has exactly one of its
	 * key and value blank; for example {"status": ""} fails, while an empty test case list passes.
	 */
	public boolean validate()
	{
		String className = commonArgProps.getProperty("className");
		if(className == null || className.trim().length() == 0)
		{
			return false;
		}
		if(testCaseVector.size() > 0)
		{
			
			for(int i=0;i<testCaseVector.size();i++)
			{
				Properties testProps = (Properties)testCaseVector.get(i);
				Enumeration props = testProps.keys();
				while(props.hasMoreElements())
				{
					String testProperty = (String)props.nextElement();
					String expectedValue = (String)testProps.get(testProperty);
					// a test case needs both a property and an expected value, unless both are blank
					if((testProperty.trim().length() != 0 || expectedValue.trim().length() != 0) && (testProperty == null || testProperty.trim().length() == 0 || expectedValue == null || expectedValue.trim().length() == 0))
					{
						return false;
					}
				}
			}	
		}
		return true;
	}

	/**
	 * Reads only COMMON-ARGS, MAIL-PORTS and TEST-CASE children, matched by name, so their order
	 * does not matter and any other child is ignored.
	 */
	public  MailServerTest(XMLNode xmlnode)
	{
		Vector NodeList = xmlnode.getChildNodes();
		for(int i=0;i<NodeList.size();i++){
			XMLNode child = (XMLNode)NodeList.get(i);
			if(child.getNodeName().equals("COMMON-ARGS")){
				String className = (String)child.getAttribute("className");
				String timeOut = (String)child.getAttribute("timeout");
				
				// className is stored only when the attribute is present, so validate() then sees
				// it as missing.
				if(className!=null)
				commonArgProps.put("className",className);
				if(timeOut!=null)				
				commonArgProps.put("timeout",timeOut);	
			}			
			if(child.getNodeName().equals("MAIL-PORTS")){
				String smtpPort = (String)child.getAttribute("smtpPort");
				String popPort = (String)child.getAttribute("popPort");
				// Joined with ":" so setPortNumber can split it again; for example smtpPort 25 and
				// popPort 110 give "25:110".
				String portPair = smtpPort+":"+popPort;
				mailPorts.add(portPair);
			}	
			if(child.getNodeName().equals("TEST-CASE")){
				
				Properties props = new Properties();			
				String testProperty = (String)child.getAttribute("testProperty");
				String expectedValue = (String)child.getAttribute("expectedValue");
				// A TEST-CASE without expectedValue or testProperty is dropped; each kept one becomes its own
				// single-entry Properties.
				if(expectedValue != null && testProperty != null){
					props.put(testProperty,expectedValue);
					testCaseVector.add(props);
				}
			}
			
		}
		
		// Called after the loop so portVector is built from every collected pair; without it
		// createXmlElement would write no MAIL-PORTS nodes.
		setMailPorts(mailPorts);
		this.setTestName("MAIL-SERVER-TEST");
		
	}
	
	
	/**
	 * Child order is the MAIL-PORTS nodes, one COMMON-ARGS node, then the TEST-CASE nodes;
	 * className is written even when blank, but timeout only when non-blank.
	 */
	public XMLNode createXmlElement()
	{
		Properties props = this.getCommonArgs();
		Vector ports = this.getPortNumber();
		XMLNode mailTestNode = new XMLNode();
		mailTestNode.setNodeType (1);
		mailTestNode.setNodeName("MAIL-SERVER-TEST");
		Hashtable smtpProp;
		if(ports != null && ports.size() > 0)
		{
			
			for(int i=0;i<ports.size();i++)
			{
				smtpProp = (Hashtable)ports.get(i);
				XMLNode smtpNode = new XMLNode();
				smtpNode.setNodeType (1);
				smtpNode.setNodeName("MAIL-PORTS");
				smtpNode.setAttribute("smtpPort",smtpProp.get("smtpPort"));
				smtpNode.setAttribute("popPort",smtpProp.get("popPort"));
				mailTestNode.addChildNode(smtpNode);
			}	
		}
		XMLNode commArg = new XMLNode();
		commArg.setNodeType (1);
		commArg.setNodeName("COMMON-ARGS");
		if(props.get("className") != null)
		{
			String className = (String)props.get("className");
			commArg.setAttribute("className",className);
		}
		String timeOut = (String)props.get("timeout");
		if(timeOut!=null && timeOut.trim().length() != 0)	
		{
			commArg.setAttribute("timeout",timeOut);
		}	
		mailTestNode.addChildNode(commArg);
		// Every Properties in the test case list is written; each of its entries becomes one
		// TEST-CASE node.
		for(int t=0;testCaseVector != null && t<testCaseVector.size();t++)
		{
			Hashtable tProp = (Hashtable)testCaseVector.get(t);
			if(tProp.size() > 0)
			{
				Enumeration props1 = tProp.keys();
				while(props1.hasMoreElements())
				{
					String testProperty = (String)props1.nextElement();
					String expectedValue = (String)tProp.get(testProperty);
					XMLNode cs = new XMLNode();
					cs.setNodeType (1);
					cs.setNodeName("TEST-CASE");
					cs.setAttribute("testProperty",testProperty);
					cs.setAttribute("expectedValue",expectedValue);
					mailTestNode.addChildNode(cs);
				}
			}
		}
		return mailTestNode;
	}
	
	public Properties getCommonArgs()
	{
		return this.commonArgProps;
	}
	
	public void setCommonArgs(Properties commonArgProps)
	{
		this.commonArgProps = commonArgProps;
	}


	public Vector getTestCaseProps()
	{
		return this.testCaseVector;
	}
	public void setTestCaseProps(Vector testCase)
	{
		this.testCaseVector = testCase;
	}
	
	public Vector getPortNumber()
	{
		return this.portVector;	
	}
	
	/**
	 * Trims both halves, so "25 : 110" gives "25" and "110". Tokens past the second are ignored,
	 * and fewer than two tokens make nextToken throw NoSuchElementException; portVector then stays
	 * unchanged, because it is replaced only at the end.
	 */
	public void setPortNumber(Vector portNumber)
	{
		Vector portVector = new Vector();
		for(int i=0;i<portNumber.size();i++)
		{
			String portPair = (String)portNumber.get(i);
			StringTokenizer st = new StringTokenizer(portPair,":");
			String smtpPort = st.nextToken().trim();
			String popPort = st.nextToken().trim();
			Hashtable ports = new Hashtable();
			ports.put("smtpPort",smtpPort);
			ports.put("popPort",popPort);
			portVector.add(ports);
		}
		this.portVector = portVector;
	}
	
	public Vector getMailPorts(){
		return this.mailPorts;
	}
	
	/**
	 * Keeps the given vector itself, not a copy, and rebuilds portVector from it.
	 */
	public void setMailPorts(Vector mailPorts){
		this.mailPorts = mailPorts;
		setPortNumber(this.mailPorts);
	}
	public String getTestName()
	{
		return this.name;
	}
	public void setTestName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Replaces all three collections from one flat Properties. className, timeout and the
	 * "smtpPort: popPort" key are removed from the caller's props, and that same object is then
	 * stored as the only test case, so every other entry becomes a test property.
	 */
	public void setProps(Properties props)
	{
		Properties commonProps = new Properties();
		Vector testCaseVector = new Vector();
		Vector portVector = new Vector();
		
		if(props.get("className") != null)
		{
			commonProps.put("className",(String)props.get("className"));
			props.remove("className");
		}
		if(props.get("timeout") != null)
		{
			commonProps.put("timeout",(String)props.get("timeout"));
			props.remove("timeout");
		}
		if(props.get("smtpPort: popPort") != null)
		{
			String portprops = (String)props.get("smtpPort: popPort");
			// Several pairs may be separated by commas: "25:110, 587:995" gives "25:110" and
			// "587:995", and blank items are dropped. A single value is kept untrimmed because
			// setPortNumber trims each half.
			if((portprops.indexOf(",")) != -1){
				StringTokenizer strtkr = new StringTokenizer(portprops,",");
				String cur;
				while (strtkr.hasMoreTokens())
				{
					cur = strtkr.nextToken().trim ();
					if (!cur.equals("") )
					{
						portVector.add (cur);
					}
				}
			}
			else{
				if(!portprops.trim().equals(""))
					portVector.add(portprops);
			}
			props.remove("smtpPort: popPort");
		}		
		testCaseVector.add(props);
		this.setCommonArgs(commonProps);
		this.setTestCaseProps(testCaseVector);
		this.setMailPorts(portVector);
	}
	 public String toString(){
       return this.getTestName();

	  }
}
