/*
 * Holds one application entry (an ID, a discover-all-instances flag kept as text, a topology class
 * name and one test group) and converts it to and from an XML element. The XML constructor reads
 * the three attributes and builds the test group from the TEST-GROUP child. createXmlElement
 * writes a RESOURCE-TYPE element back, taking its child from the test group passed in. clone
 * produces a copy whose strings go through Java serialization and whose test group is cloned on
 * its own.
 */
package com.adventnet.nms.applnfw.services.common.model;

import com.adventnet.nms.util.XMLNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * This is the application data. Holds the details of the Application.
 */
public class ApplicationData implements Serializable,Cloneable
{
    /**
     * Kept as the string "false" rather than a boolean, so it can be written straight into the XML
     * attribute of the same name.
     */
    private String discoverAllInstances = "false";
    private String ID = ""; /* IGNORE_NLS */
    /**
     * Default topology class, kept when the XML gives no topologyClass attribute.
     */
    private String topologyClass = "com.adventnet.nms.applnfw.discovery.server.model.InetService"; /* IGNORE_NLS */
    private TestGroupData testGroupData = null;

    public Object clone() throws CloneNotSupportedException
    {
        System.out.println("ApplicationData clone called");
        // super.clone copies all four references first, and the steps below then replace them one
        // by one. Any exception in the try block is discarded, so every field not yet replaced
        // stays shared with this object.
        ApplicationData appData = (ApplicationData)super.clone();
        try
        {
            appData.discoverAllInstances = (String)getCopy(discoverAllInstances);
            appData.ID = (String)getCopy(ID);
            appData.topologyClass = (String)getCopy(topologyClass);
            appData.testGroupData = (TestGroupData)testGroupData.clone();
        }
        catch(Exception ex)
        {
        }
        return appData;
    }

    /**
     * Deep-copies a Serializable value by writing it to an in-memory byte buffer and reading it
     * back, so the result shares no objects with the argument. A value that is not Serializable
     * makes writeObject throw. The 1000 is only the starting buffer size, which grows as needed.
     */
    public Object getCopy(Object value) throws Exception
    {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream(1000);
        ObjectOutputStream oos = new ObjectOutputStream(outstream);
        oos.writeObject(value);
        byte[] ba = outstream.toByteArray();
        oos.close();
        ByteArrayInputStream instream = new ByteArrayInputStream(ba);
        ObjectInputStream ois = new ObjectInputStream(instream);
        Object object = ois.readObject();
        ois.close();
        return object;
    }

    /**
     * Constructs ApplicationData object from XMLNode
     *
     * @param xmlelement XMLNode representing the ApplicationData
     */
    public ApplicationData (XMLNode xmlelement)
    {
           Vector vect = xmlelement.getChildNodes();
		   if (xmlelement != null)
           {
               // Each attribute replaces its default only when present, so a missing ID keeps the
               // empty string and a missing topologyClass keeps the InetService default.
               String appid = (String)xmlelement.getAttribute("ID");
               String discoverAllInstances = (String)xmlelement.getAttribute("discoverAllInstances");
               String topologyClass = (String)xmlelement.getAttribute("topologyClass");
               if (appid != null)
                   setApplicationID(appid);
               if (discoverAllInstances != null)
                   setDiscoverAllInstances(discoverAllInstances);
               if (topologyClass != null)
                   setTopologyClass(topologyClass);
           }
           XMLNode xmlnodechild = null;
           // Each TEST-GROUP child replaces the test group built before it, so the last one wins;
           // children with other names are ignored.
           for ( int i = 0 ; i < vect.size() ; i++ )
           {
               xmlnodechild = (XMLNode)vect.get(i);
               if (xmlnodechild.getNodeName().equals("TEST-GROUP")) /* IGNORE_NLS */
                   testGroupData = new TestGroupData(xmlnodechild);
           }
    }

    public ApplicationData ()
    {
    }

    /**
     * Builds a RESOURCE-TYPE element from this object's three attributes, but the nested test
     * group element comes from the argument rather than the testGroupData field, so the caller
     * decides which group is written. A null argument makes the addChildNode line throw.
     */
    public XMLNode createXmlElement(TestGroupData testGroupData)
    {
        XMLNode xmlnode = new XMLNode();
        xmlnode.setNodeType(Node.ELEMENT_NODE);
        xmlnode.setNodeName("RESOURCE-TYPE"); /* IGNORE_NLS */
        xmlnode.setAttribute("ID",ID); /* IGNORE_NLS */
        xmlnode.setAttribute("discoverAllInstances",getDiscoverAllInstances()); /* IGNORE_NLS */
        xmlnode.setAttribute("topologyClass",getTopologyClass()); /* IGNORE_NLS */
        xmlnode.addChildNode(testGroupData.createXmlElement());

        return xmlnode;
    }

    public String getDiscoverAllInstances()
    {
        return discoverAllInstances;
    }

    public void setDiscoverAllInstances(String flag)
    {
        discoverAllInstances = flag;
    }

    public TestGroupData getTestGroupData()
    {
        return testGroupData;
    }

    public void setTestGroupData(TestGroupData testGroupData)
    {
        this.testGroupData=testGroupData;
    }

    public String getTopologyClass()
    {
        return topologyClass;
    }

    public void setTopologyClass(String topologyClass)
    {
        this.topologyClass = topologyClass;
    }

    public String getApplicationID()
    {
        return ID;
    }

    public void setApplicationID(String ID)
    {
        this.ID=ID;
    }

    /**
     * Returns the ID alone, so an object built with no ID prints as an empty string.
     */
    public String toString()
    {
        return ID;
    }
}
