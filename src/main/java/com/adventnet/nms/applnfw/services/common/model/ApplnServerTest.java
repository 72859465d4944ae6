/*
 * Models a server test: common arguments (a class name and an optional timeout), a list of port
 * numbers, and a list of test-case tables mapping a test property to its expected value. It can be
 * filled from an APPLN-SERVER-TEST XML element or from one flat property table through setProps.
 * validate checks it, and createXmlElement writes it back. Both constructors fix the test name to
 * APPLN-SERVER-TEST, which is what toString returns.
 */
package com.adventnet.nms.applnfw.services.common.model;

import com.adventnet.nms.util.XMLNode;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * This class models the properties of ServerTest parameters 
 *
 */
public class ApplnServerTest implements Serializable
{
     /**
      * Holds only className and timeout, and both readers put a key only when its value is
      * present.
      */
     Properties commonArgProps = new Properties();
     /**
      * Each element is a table of test property to expected value; validate casts each one to
      * Properties.
      */
     Vector testCaseVector = new Vector();
     // Variable to maintain the port no.'s as a Vector
     Vector portVector = new Vector();
     String name = "";
 
     /**
      * Constructs <code>ApplnServerTest</code> object.
      */
     public ApplnServerTest()
     {
        this.setTestName("APPLN-SERVER-TEST");
     }

     /**
      * Passes only when className is non-blank and every entry of every test-case table has a
      * non-blank key and value. An entry whose key and value are both blank is skipped. For
      * example, an entry "status" to "" fails, while "" to "" is ignored, and having no test cases
      * at all still passes.
      */
     public boolean validate()
     {
        String className = commonArgProps.getProperty("className"); /* IGNORE_NLS */
        if(className == null || className.trim().length() == 0)
           return false;
        if(testCaseVector.size() > 0)
        {
          for(int i = 0 ; i < testCaseVector.size() ; i++)
          {
             Hashtable table = (Properties)testCaseVector.get(i);
             Enumeration en = table.keys();
             while(en.hasMoreElements())
             {
                String key = (String)en.nextElement();
                String value = (String)table.get(key);

                if((key.trim().length() == 0 && value.trim().length() == 0))
                   continue;
                if(key == null || key.trim().length() == 0 || value == null
                                      || value.trim().length() == 0)
                   return false;
             }
          }
        }
        return true;
     }


     /**
      * Gets the <code>ApplnServerTest</code> object from the XML-Node parameter. 
      * The xmlelement should be APPLN-SERVER-TEST. 
      *  
      *  @param xmlelement XMLNode representing the ApplnServerTest
      */
     public ApplnServerTest(XMLNode xmlelement)
     {
          XMLNode xmlnodechild = null;
          Vector vect = xmlelement.getChildNodes();

          // Child names other than COMMON-ARGS and TEST-CASE are ignored. Several COMMON-ARGS
          // children add their ports to the same vector, and later className and timeout values
          // overwrite earlier ones.
          for (int i=0 ; i < vect.size() ; i++)
          {
             xmlnodechild = (XMLNode)vect.get(i);

             if (xmlnodechild.getNodeName().equals("COMMON-ARGS")) /* IGNORE_NLS */
             {
                // className is put only when present, since Properties rejects nulls.
                String className = (String)xmlnodechild.getAttribute("className"); /* IGNORE_NLS */
                String timeout = (String)xmlnodechild.getAttribute("timeout"); /* IGNORE_NLS */
                if(className != null)
                    commonArgProps.put("className",className); /* IGNORE_NLS */
                if(timeout != null)
                    commonArgProps.put("timeout",timeout); /* IGNORE_NLS */
                Vector childs = xmlnodechild.getChildNodes();
                String number=null;
                XMLNode childNode = null;
                // Every child of COMMON-ARGS with a number attribute is taken as a port.
                for(int j=0;j<(childs.size());j++){
                   childNode=(XMLNode)childs.get(j);
                   number=(String)childNode.getAttribute("number"); /* IGNORE_NLS */
                   // To maintain the port no.'s in the portVector
                   if(number != null)
                      portVector.add(number);
                }
             }
             else if (xmlnodechild.getNodeName().equals("TEST-CASE")) /* IGNORE_NLS */
             {
                 // Each TEST-CASE becomes its own one-entry table; entries with no expectedValue
                 // or testProperty are dropped.
                 Hashtable testCase = new Properties();
                 String property = (String)xmlnodechild.getAttribute("testProperty"); /* IGNORE_NLS */
                 String value = (String)xmlnodechild.getAttribute("expectedValue"); /* IGNORE_NLS */
                 if(value != null && property != null)
                 {
                    testCase.put(property, value);
                    testCaseVector.add(testCase);
                 }
             }

          }                      
          this.setTestName("APPLN-SERVER-TEST");
     }

    public Properties getCommonArgs()
    {
      return commonArgProps;
    }

    /**
     * Port numbers are nested inside COMMON-ARGS as PORT elements, with blank ones skipped, and a
     * blank timeout is left out. The COMMON-ARGS element is written even when it has no
     * attributes.
     */
    public XMLNode createXmlElement()
    {
        Hashtable commonArgs = this.getCommonArgs();
        Vector portArgs = this.getPortNumber();
        XMLNode xmlnode = new XMLNode();
        xmlnode.setNodeType(Node.ELEMENT_NODE);
        xmlnode.setNodeName("APPLN-SERVER-TEST"); /* IGNORE_NLS */

        XMLNode commonargnode = new XMLNode();
        commonargnode.setNodeType(Node.ELEMENT_NODE);
        commonargnode.setNodeName("COMMON-ARGS"); /* IGNORE_NLS */

        if(commonArgs.get("className") != null) /* IGNORE_NLS */
           commonargnode.setAttribute("className", (String)commonArgs.get("className")); /* IGNORE_NLS */

        String timeout = (String)commonArgs.get("timeout"); /* IGNORE_NLS */
        if(timeout != null && timeout.trim().length() != 0)
           commonargnode.setAttribute("timeout", timeout); /* IGNORE_NLS */

        xmlnode.addChildNode(commonargnode);
        if(portArgs != null)
        {
           for(int i = 0 ; i < portArgs.size() ; i++)
           {
             String value = (String)portArgs.get(i);
             if(value.trim().length() != 0)
             {
                XMLNode node = new XMLNode();
                node.setNodeType(Node.ELEMENT_NODE);
                node.setNodeName("PORT"); /* IGNORE_NLS */
                node.setAttribute("number", value); /* IGNORE_NLS */
                commonargnode.addChildNode(node);
             }
           } 
        }

        // Every test case table is written out.
        for(int t = 0 ; testCaseVector != null && t < testCaseVector.size() ; t++)
        {
           // Each entry of a table becomes a separate TEST-CASE element, so a three-entry table
           // built by setProps comes back from the XML constructor as three one-entry tables.
           Hashtable table = (Hashtable)testCaseVector.get(t);
           if(table.size() > 0)
           {
              Enumeration en = table.keys();
              while(en.hasMoreElements())
              {
                 String key = (String)en.nextElement();
                 String value = (String)table.get(key);
                 XMLNode node = new XMLNode();
                 node.setNodeType(Node.ELEMENT_NODE);
                 node.setNodeName("TEST-CASE"); /* IGNORE_NLS */
                 node.setAttribute("testProperty", key); /* IGNORE_NLS */
                 node.setAttribute("expectedValue", value); /* IGNORE_NLS */
                 xmlnode.addChildNode(node);
              }
           }
        }

        return xmlnode;
    }

    public void setCommonArgs(Properties commonArgProps)
    {
         this.commonArgProps = commonArgProps;
    }

    public Vector getTestCaseProps()
    {
         return testCaseVector;
    }

    public void setTestCaseProps(Vector vect)
    {
        testCaseVector = vect;
    }
      /** 
       * Sets properties of the <code>ApplnServerTest</code>.
       */
     public void setProps(Properties props)
     {
       // New common-argument and port holders are built here. className, timeout and Port are
       // removed from the given table, so the caller's table loses those keys.
       Properties commonArgs = new Properties();
       Vector test = new Vector();
       Vector portTest = new Vector();

       if(props.get("className") != null) /* IGNORE_NLS */
       {
          commonArgs.put("className",(String)props.get("className")); /* IGNORE_NLS */
          props.remove("className"); /* IGNORE_NLS */
       }

       if(props.get("timeout") != null) /* IGNORE_NLS */
       {
          commonArgs.put("timeout",(String)props.get("timeout")); /* IGNORE_NLS */
          props.remove("timeout"); /* IGNORE_NLS */
       }

       if(props.get("Port") != null)
       {
         String key = (String)props.remove("Port"); /* IGNORE_NLS */
         // A comma-separated value is split into trimmed tokens, so "80, 8080" gives "80" and
         // "8080", while a single value such as " 80" is stored untrimmed.
         if(key.indexOf(",") != -1)
         {
           StringTokenizer tokenizer = new StringTokenizer(key, ",");
           while(tokenizer.hasMoreTokens())
           {
            portTest.add(tokenizer.nextToken().trim());
           }
         }
         else
            portTest.add(key);
       }

        // The caller's own table, minus the removed keys, becomes the only test case and replaces
        // any earlier ones; it is not copied.
        test.add(props);
        this.setCommonArgs(commonArgs);
        this.setTestCaseProps(test);
        this.setPortNumber(portTest);
     }

     public String getTestName()
     {
        return name;
     }
 
     public void setTestName(String name)
     {
        this.name = name;
     }

     /**
      * Returns the live vector, so changes made through it change what createXmlElement writes.
      */
     public Vector getPortNumber()
     {
        return portVector;
     }

     public void setPortNumber(Vector portVector)
     {
        this.portVector = portVector;
     }

     public String toString()
     {
        return getTestName();
     }
}
