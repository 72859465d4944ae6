/*
 * Describes one data collection component and converts it to and from a CONFIG-PARAMS XML element.
 * A component has a name, XML and DTD names, configuration and collector class names, a poll
 * interval, three on/off switches and free-form user properties. The scalar fields travel as one
 * attribute table: getProperties turns them into strings, setProperties parses them back, and the
 * XML constructor and createXMLElement use this pair for the element's attributes. User properties
 * are written as a USER-INFO child holding one USER-PROPS element per entry, and are read back
 * from the same layout.
 */
package com.adventnet.nms.applnfw.services.common.model;

import com.adventnet.nms.util.XMLNode;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * This class models the basic properties of Data Collection Components
 *
 */
public class ApplnComponent implements Serializable
{

    private String componentName;
    private String xmlName;
    private String dtdName;
    private String configClass;
    private String dcClass;
    private int pollInterval;
    /**
     * These true defaults hold only for objects built with the no-argument constructor, since
     * setProperties overwrites all three switches from its table and turns a missing key into
     * false.
     */
    private boolean active = true;
    private boolean storeData = true;
    private boolean sendEvent = true;
    /**
     * Stays null until set, and createXMLElement then leaves out the USER-INFO element entirely.
     */
    private Properties userproperties;


    /**
     * Default constructor for <code>ApplnComponent</code> class.
     */
    public ApplnComponent()
    {
    }



    /**
     * Constructs ApplnComponent object from XMLNode
     *
     * @param xmlelement XMLNode representing the ApplnComponent
     */
    public ApplnComponent(XMLNode xmlelement)
    {
           Vector vect = xmlelement.getChildNodes();
           XMLNode xmlnodechild = null;

           // The whole attribute table goes through setProperties, so the element must carry a
           // numeric pollInterval attribute or parsing throws.
           Hashtable hash = xmlelement.getAttributeList();
           if (hash != null)
           {
              setProperties(hash);
           }

           for ( int i = 0 ; i < vect.size() ; i++ )
           {
               xmlnodechild = (XMLNode)vect.elementAt(i);
               // CDATA children, the text between elements, are skipped before the name test.
               if (xmlnodechild.getNodeType()==Node.CDATA_SECTION_NODE)
                   continue;
               // Each USER-INFO element replaces the user properties with a fresh table, so with
               // several USER-INFO children only the last is kept.
               if (xmlnodechild.getNodeName().equals("USER-INFO")) /* IGNORE_NLS */
               {
                  Properties uproperties= new Properties();
                  Vector v = xmlnodechild.getChildNodes();

                  for (int j=0;j<(v.size());j++)
                  {
					  XMLNode node=(XMLNode)v.elementAt(j);
					  // Every non-CDATA child is read whatever its name. Properties rejects null
					  // keys and values, so each child must carry both propertyName and
					  // propertyValue.
					  if (node.getNodeType()==Node.CDATA_SECTION_NODE)
                          continue;
					  Object name = node.getAttribute("propertyName"); /* IGNORE_NLS */
					  Object value = node.getAttribute("propertyValue"); /* IGNORE_NLS */
					  uproperties.put(name,value);
                  }
                  this.setUserProperties(uproperties);
               }
           }
    }


    /**
     * Builds CONFIG-PARAMS with getProperties as its attributes, so componentName must already be
     * set; the XML constructor can read the result back.
     */
    public XMLNode createXMLElement()
    {
       XMLNode node=new XMLNode();
       node.setNodeType(Node.ELEMENT_NODE);
       node.setNodeName("CONFIG-PARAMS"); /* IGNORE_NLS */
       //add attributes
       node.setAttributeList(getProperties());

       //add user properties
       Hashtable userprop = getUserProperties() == null ? null : (Hashtable)getUserProperties().clone();
       if(userprop != null)
       {
          XMLNode node2=new XMLNode();
          node2.setNodeType(Node.ELEMENT_NODE);
          node2.setNodeName("USER-INFO"); /* IGNORE_NLS */

          // The enumeration walks the cloned table, a snapshot that later changes to the live user
          // properties do not affect.
          Enumeration en=userprop.keys();
          while(en.hasMoreElements())
          {
             XMLNode node1=new XMLNode();

             String key=(String)en.nextElement();
             // Values are cast to String, so each user property must hold a String value.
             String value=(String)userprop.get(key);
             node1.setNodeType(Node.ELEMENT_NODE);
             node1.setNodeName("USER-PROPS"); /* IGNORE_NLS */
             node1.setAttribute("propertyName",key); /* IGNORE_NLS */
             node1.setAttribute("propertyValue",value); /* IGNORE_NLS */
             node2.addChildNode(node1);
          }
          node.addChildNode(node2);
       }

       return node;
    }
    public String toString()
    {
        return getComponentName();
    }

    public void setComponentName(String name)
    {
        componentName=name;
    }

    public String getComponentName()
    {
        return componentName;
    }

    public void setXmlName(String xmlName)
    {
        this.xmlName=xmlName;
    }

    public String getXmlName()
    {
        return xmlName;
    }

    public void setDTDName(String dtdName)
    {
        this.dtdName=dtdName;
    }

    public String getDTDName()
    {
        return dtdName;
    }

    public void setConfigClass(String configClass)
    {
        this.configClass=configClass;
    }

    public String getConfigClass()
    {
        return configClass;
    }

    public void setDCClass(String dcClass)
    {
        this.dcClass=dcClass;
    }

    public String getDCClass()
    {
        return dcClass;
    }

    public void setPollInterval(int pollInterval)
    {
        this.pollInterval=pollInterval;
    }

    public int getPollInterval()
    {
        return pollInterval;
    }

    public void setActive(boolean active)
    {
        this.active=active;
    }

    public boolean getActive()
    {
        return active;
    }

    public void setStoreData(boolean store)
    {
        this.storeData=store;
    }

    public boolean getStoreData()
    {
        return storeData;
    }

    public void setSendEvent(boolean sendEvent)
    {
        this.sendEvent=sendEvent;
    }

    public boolean getSendEvent()
    {
        return sendEvent;
    }

    public void setUserProperties(Properties properties)
    {
       this.userproperties=properties;
    }

    public Properties getUserProperties()
    {
       return userproperties;
    }

    /**
     * Copies the five name fields only when their keys are present, leaving the current values
     * otherwise, but always sets the poll interval and the three switches. For example, a table
     * with pollInterval "300" and no active key sets the interval to 300 and active to false,
     * because Boolean.valueOf of null is false. A missing or non-numeric pollInterval makes
     * Integer.parseInt throw NumberFormatException.
     */
    public void setProperties(Hashtable props)
    {
        Hashtable table = props;
        if(table.get("componentName") != null) /* IGNORE_NLS */
        {
           this.setComponentName((String)table.get("componentName")); /* IGNORE_NLS */
        }
        if(table.get("dcXmlName") != null) /* IGNORE_NLS */
        {
           this.setXmlName((String)table.get("dcXmlName")); /* IGNORE_NLS */
        }
        if(table.get("dcDtdName") != null) /* IGNORE_NLS */
        {
           this.setDTDName((String)table.get("dcDtdName")); /* IGNORE_NLS */
        }
        if(table.get("configClass") != null) /* IGNORE_NLS */
        {
           this.setConfigClass((String)table.get("configClass")); /* IGNORE_NLS */
        }
        if(table.get("dcClass") != null) /* IGNORE_NLS */
        {
           this.setDCClass((String)table.get("dcClass")); /* IGNORE_NLS */
        }
        this.setPollInterval(Integer.parseInt((String)table.get("pollInterval"))); /* IGNORE_NLS */
        this.setActive(Boolean.valueOf((String)table.get("active")).booleanValue()); /* IGNORE_NLS */
        this.setStoreData(Boolean.valueOf((String)table.get("storeData")).booleanValue()); /* IGNORE_NLS */
        this.setSendEvent(Boolean.valueOf((String)table.get("sendEvent")).booleanValue()); /* IGNORE_NLS */
    }

    /**
     * Returns a new table on each call. componentName is trimmed and so must not be null, and the
     * optional names are left out when null. The number and switches are stored as strings such as
     * "300" and "true", which setProperties parses back.
     */
    public Hashtable getProperties()
    {
        Hashtable hashtable=new Hashtable();
        hashtable.put("componentName",getComponentName().trim()); /* IGNORE_NLS */
        if(getXmlName() != null) hashtable.put("dcXmlName",getXmlName()); /* IGNORE_NLS */
        if(getDTDName() != null) hashtable.put("dcDtdName",getDTDName()); /* IGNORE_NLS */
        if(getConfigClass() != null) hashtable.put("configClass",getConfigClass()); /* IGNORE_NLS */
        if(getDCClass() != null) hashtable.put("dcClass",getDCClass()); /* IGNORE_NLS */
        hashtable.put("pollInterval",String.valueOf(getPollInterval())); /* IGNORE_NLS */
        hashtable.put("active",String.valueOf(getActive())); /* IGNORE_NLS */
        hashtable.put("storeData",String.valueOf(getStoreData())); /* IGNORE_NLS */
        hashtable.put("sendEvent",String.valueOf(getSendEvent())); /* IGNORE_NLS */

        return hashtable;
    }

}
