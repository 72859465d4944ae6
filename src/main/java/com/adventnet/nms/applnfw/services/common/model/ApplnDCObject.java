/*
 * Groups one data collection setup (an ID, an optional match criterion and a list of components)
 * stored as an APPLN-DATA-COLLECTION XML element. The XML constructor hands MATCH-CRITERIA
 * children to ApplnCriteria and each CONFIG-PARAMS child to ApplnComponent. createXmlElement asks
 * the same classes to write their parts back.
 */
package com.adventnet.nms.applnfw.services.common.model;

import com.adventnet.nms.util.XMLNode;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * This class models the properties of  DC object.
 *
 */
public class ApplnDCObject implements Serializable
{
    /**
     * Starts empty, so addComponent works on a new object; setComponentVector replaces it with the
     * caller's vector.
     */
    private Vector DCComponents = new Vector();
    private ApplnCriteria DCCriteria = null;
    private String id = null;
    /**
     * Default no-argument constructor for creating <code>ApplnDCObject</code> object
     */
    public ApplnDCObject()
    {
    }

    
    /**
     * Constructs <code>ApplnDCObject</code>  from XMLNode.
     *
     * @param xmlelement XMLNode representing the ApplnDCObject
     */
    public ApplnDCObject(XMLNode xmlelement)
    {
           Vector vect = xmlelement.getChildNodes();
           XMLNode xmlnodechild = null;

           String attrib = (String)xmlelement.getAttribute("ID"); /* IGNORE_NLS */ 
           if (attrib != null)
               this.setID(attrib);

           for ( int i = 0 ; i < vect.size() ; i++ )
           {
              xmlnodechild = (XMLNode)vect.get(i);  
              if (xmlnodechild.getNodeType()==Node.CDATA_SECTION_NODE)
                 continue;
              // A later MATCH-CRITERIA replaces an earlier one, while every CONFIG-PARAMS child
              // adds a component in document order.
              if (xmlnodechild.getNodeName().equals("MATCH-CRITERIA")) /* IGNORE_NLS */
                 DCCriteria = new ApplnCriteria(xmlnodechild);
              else if (xmlnodechild.getNodeName().equals("CONFIG-PARAMS")) /* IGNORE_NLS */
                 this.addComponent(new ApplnComponent(xmlnodechild));
           }
    }

    public XMLNode createXmlElement()
    {
      XMLNode xmlnode = new XMLNode();
      xmlnode.setNodeType(Node.ELEMENT_NODE);
      xmlnode.setNodeName("APPLN-DATA-COLLECTION"); /* IGNORE_NLS */
      xmlnode.setAttribute("ID", id); /* IGNORE_NLS */

      // The criterion is written first, then the components in list order, and no MATCH-CRITERIA
      // element appears when none is set.
      if ( DCCriteria!= null)
         xmlnode.addChildNode(DCCriteria.createXmlElement());

      for(int i = 0 ; i < DCComponents.size() ; i++)
      {  
          xmlnode.addChildNode(((ApplnComponent)DCComponents.elementAt(i)).createXMLElement());
      }

      return xmlnode;
    }

    public Vector getComponentVector()
    {
       return DCComponents;        
    }
    public void setComponentVector(Vector components)
    {
       DCComponents = components;        
    }
    public ApplnCriteria getCriteria()
    {
       return DCCriteria;        
    }
    public void setCriteria(ApplnCriteria criteria)
    {
       DCCriteria = criteria;        
    }
    public void setID(String id)
    {
       this.id = id;
    }
    /**
     * The ID is the display text, so an object with no ID returns null here.
     */
    public String toString()
    {
        return getID();
    }
    
    public String getID()
    {
        return id;
    }
    public void addComponent(ApplnComponent component)
    {
        DCComponents.add(component);
    }

    public static void main(String a[])
    {
    }

}
