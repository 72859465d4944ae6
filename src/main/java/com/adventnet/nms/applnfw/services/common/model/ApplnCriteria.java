/*
 * Models a match criterion: an optional condition string plus two ordered lists, one of object
 * property tests and one of SNMP property tests, read from and written to a MATCH-CRITERIA XML
 * element. The XML constructor sorts child elements into the two lists by name. createXmlElement
 * writes them back with every object test ahead of every SNMP test, whatever their original order.
 */
package com.adventnet.nms.applnfw.services.common.model;

import com.adventnet.nms.util.XMLNode;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * This class models the properties of Application Match-Criteria parameter.
 *
 */

public class ApplnCriteria implements  Serializable
{
      /**
       * Null means no condition attribute is written.
       */
      private String condition = null;
      private Vector  objpropTest;
      private Vector  snmppropTest;
      
      /** Default constructor */
      public ApplnCriteria()
      {
         objpropTest = new Vector();
         snmppropTest = new Vector();
      }
      
      /**
       *  Gets the <code>ApplnCriteria</code> object from the XML-Node parameter. 
       *  The xmlelement should be MATCH-CRITERIA. 
       *  
       *  @param xmlelement XMLNode representing the ApplnCriteria
       */
      public ApplnCriteria(XMLNode xmlelement)
      {
           objpropTest = new Vector();
           snmppropTest = new Vector();
           String value = null;
           XMLNode xmlnodechild = null;
           Vector vect = xmlelement.getChildNodes();

           value = (String)xmlelement.getAttribute("condition"); /* IGNORE_NLS */
           if(value != null)
              this.setCondition(value);
           // CDATA text nodes are skipped first, and children with any other name are ignored.
           for (int i=0 ; i < vect.size() ; i++ )
           {
              xmlnodechild = (XMLNode)vect.get(i);
              if (xmlnodechild.getNodeType()==Node.CDATA_SECTION_NODE) 
                 continue;
              if (xmlnodechild.getNodeName().equals("OBJECT-PROPERTY-TEST")) /* IGNORE_NLS */
                 this.addObjectPropertyTest(new ObjectPropertyTest(xmlnodechild));

              else if (xmlnodechild.getNodeName().equals("SNMP-PROPERTY-TEST")) /* IGNORE_NLS */
                 this.addSnmpPropertyTest(new SnmpPropertyTest(xmlnodechild));
           }
      }
      
      public XMLNode createXmlElement()
      {
        XMLNode xmlnode = new XMLNode();
        xmlnode.setNodeType(Node.ELEMENT_NODE);
        xmlnode.setNodeName("MATCH-CRITERIA"); /* IGNORE_NLS */

        if(condition != null)
            xmlnode.setAttribute("condition", condition); /* IGNORE_NLS */

        for(int i = 0 ; i < objpropTest.size() ; i++)
        {  
           XMLNode node = ((ObjectPropertyTest)objpropTest.elementAt(i)).createXmlElement();  
           // A test whose element comes back with no children is dropped from the output, so an
           // empty test does not survive a write and reread.
           if(node.getChildCount() > 0)
               xmlnode.addChildNode(node);
        }

        for(int i = 0 ; i < snmppropTest.size() ; i++)
        {  
           XMLNode node = ((SnmpPropertyTest)snmppropTest.elementAt(i)).createXmlElement();  
           if(node.getChildCount() > 0)
               xmlnode.addChildNode(node);
        }

        return xmlnode;
      }

      /**
       * Appends to the current list, so after setObjPropertyTest the test lands in the vector
       * passed there, which must not be null.
       */
      public void addObjectPropertyTest(ObjectPropertyTest test)
      {
         objpropTest.add(test);
      }
   
      public void addSnmpPropertyTest(SnmpPropertyTest test)
      { 
         snmppropTest.add(test);
      }

      public void setCondition(String condition)
      {
         this.condition = condition;
      }
      public String getCondition()
      {
         return condition;
      }
      /**
       * Stores the caller's vector itself rather than a copy, so later changes on either side show
       * in both.
       */
      public void setObjPropertyTest(Vector vect)
      {
         this.objpropTest = vect;
      }
      public Vector getObjPropertyTest()
      {
         return objpropTest;
      }
      public void setSnmpPropertyTest(Vector vect)
      {
         this.snmppropTest = vect;
      }
      public Vector getSnmpPropertyTest()
      {
         return snmppropTest;
      }
}
