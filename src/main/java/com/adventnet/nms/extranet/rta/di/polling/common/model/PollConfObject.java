/*
 * Models a polling configuration and converts it between an XMLNode tree and Properties and
 * Vectors. The tree is a POLLING_OBJECT root holding MATCH_CRITERIA and DATA_COLLECTION. The XML
 * constructor parses the tree into fields through setCompareVec, setUserClassVec, setMCProperties,
 * setCommonProperties and setProperties. createXmlElement builds the same tree back from those
 * fields. setProperties is where the data is normalised: it settles the polling period, reads the
 * prefix, copies dataIdentifier into oid and records name::oid::type keys.
 */
package com.adventnet.nms.extranet.rta.di.polling.common.model;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class PollConfObject implements Serializable
{
    /**
     * Compare entries read from MO_PROPERTIES. getMCProperties and getProperties return this same
     * Vector.
     */
    private Vector compareObjects           = null;
    /**
     * Class names that getMCProperties returns. Only setMCProperties, through
     * instantiateUserClass, fills this list.
     */
    private Vector userClassNames           = null;
    /**
     * Filled while parsing USER_CLASS, but setMCProperties resets it, so it does not stay the
     * parsed list.
     */
    private Vector userClassVec             = null;
    private Vector collectionVec            = null;
    private Properties props  	            = new Properties();
    private Properties commProps 	    = new Properties();
    /**
     * Set by setProperties from pollingPeriod. It falls back to 300 when the period is missing,
     * negative or not a number.
     */
    private int groupInterval               = 0;
    private String prefix                   = "";
    private String updateMO                 = "false";
    Vector propsVect;
    
    public PollConfObject() 
    {
	// Seeds a default period so that addDataCollNode writes a pollingPeriod attribute even when no
	// common criteria were ever set.
	commProps.setProperty("pollingPeriod","300");
    }
    
    public XMLNode createXmlElement()
    {
	XMLNode root=new XMLNode();
	root.setNodeType(1);
	root.setNodeName("POLLING_OBJECT");
	root.setAttribute("name",name);

	// The match node is built before the data collection node and added first, which is the order
	// the XML constructor reads them in.
	XMLNode matchChild=addMatchNode();
	XMLNode collectChild=addDataCollNode();
	root.addChildNode(matchChild);
	root.addChildNode(collectChild); 
	return root;
 
    }
    /**
     * Class names come through getMCProperties, so they reflect userClassNames rather than
     * userClassVec. MO_PROPERTIES is always added, even with no Compare entries. USER_CLASS is
     * added only when there is at least one class name.
     */
    public XMLNode addMatchNode()    
    {

	XMLNode matchChild=new XMLNode();
        matchChild.setNodeType(1);
	matchChild.setNodeName("MATCH_CRITERIA");

	Properties props = getMCProperties();
	Vector clNames=(Vector)props.get("Class");
	Vector comp=(Vector)props.get("Compare"); 

	XMLNode moProps=new XMLNode();
	moProps.setNodeType(1);
	moProps.setNodeName("MO_PROPERTIES");
	
	if(comp!=null)
	{ 
	    for(int i=0;i<comp.size();i++)
	    {
	        Compare comObj=(Compare)comp.get(i);
	        String Ctype=comObj.getType();
	        String Cprop=comObj.getProperty();
                String Cvalue=comObj.getValue();
                String Ccond=comObj.getCondition();
				
                XMLNode propChild=new XMLNode();
	        propChild.setNodeType(1);
			
	        if(Ctype.equals("STRING_TYPE"))
                    propChild.setNodeName("STRING_TYPE");
		else if(Ctype.equals("NUMERIC_TYPE"))
		    propChild.setNodeName("NUMERIC_TYPE");

		propChild.setAttribute("property",Cprop);
		propChild.setAttribute("value",Cvalue);
		propChild.setAttribute("condition",Ccond);
		
		moProps.addChildNode(propChild);
	    }	
	}
	matchChild.addChildNode(moProps); 
	
	String clString=null; 
	if(clNames!=null && clNames.size()>0)
	{
            XMLNode ucChild=new XMLNode();
	    ucChild.setNodeType(1);
	    ucChild.setNodeName("USER_CLASS");
	    for(int i=0;i<clNames.size();i++) 
	    {
                clString=(String)clNames.get(i);
                XMLNode clChild=new XMLNode();
		clChild.setNodeType(1);
		clChild.setNodeName("CLASS_NAME");
		clChild.setAttribute("class",clString);
		ucChild.addChildNode(clChild);
	    }
	    matchChild.addChildNode(ucChild);
	    return matchChild;
	}
	else
	{
	    return matchChild;
	}
    }
    public String getUpdateMO(){
        return updateMO;
    }
    public void setUpdateMO(String updateMO){
        this.updateMO = updateMO;
    }
    /**
     * The common properties become the attributes of DATA_COLLECTION. Each Properties in
     * CollectionCriteria becomes one DATA_TO_POLL child. Calling getProperties here also writes
     * name, Class, Compare and CollectionCriteria back into the stored props.
     */
    public XMLNode addDataCollNode()
    {
	XMLNode dataCollChild=new XMLNode();
	dataCollChild.setNodeType(1);
	dataCollChild.setNodeName("DATA_COLLECTION");
	Properties common = getCommonProperties();
	dataCollChild.setAttributeList(common);
	Properties criteria=getProperties();
	Vector dataVec=(Vector)criteria.get("CollectionCriteria");
	
	if(dataVec!=null)
	{
	    for(int i=0;i<dataVec.size();i++)
	    {
	        XMLNode dataChild=new XMLNode();
	        dataChild.setNodeType(1);
	        dataChild.setNodeName("DATA_TO_POLL");
	        Properties po=(Properties)dataVec.get(i);
	        Properties poC=new Properties();
	        // The node gets a fresh shallow copy, so it does not share the stored criteria object.
	        poC.putAll(po);
	        dataChild.setAttributeList(poC);
	        dataCollChild.addChildNode(dataChild);
	    }
	    return dataCollChild;
	}
	else
	{
	    return dataCollChild;
	}
    }

    /**
     * Nothing is parsed unless the node has a name attribute. One local props map is shared across
     * all children, and setProperties runs after each child, so the last call sees both parts.
     * Example: MATCH_CRITERIA followed by DATA_COLLECTION with pollingPeriod="600" leaves
     * groupInterval at 600.
     */
    public PollConfObject(XMLNode node)
    {
        Vector children = node.getChildNodes();
	Properties props = new Properties();
	String Pname=null;
	
	
	Pname=(String)node.getAttribute("name");
	if(Pname!=null)
	{
	    setName(Pname);
	    
	    for(int i=0;i<children.size();i++)
	    {	
                XMLNode child = (XMLNode)children.get(i);
			
		if(child.getNodeName().equals("MATCH_CRITERIA"))
		{
		    Vector grandChild = child.getChildNodes();
				
		    for(int k=0;k<grandChild.size();k++)
		    {
			XMLNode grand = (XMLNode)grandChild.get(k);

			if(grand.getNodeName().equals("MO_PROPERTIES"))
			{
			    compareObjects = setCompareVec(grand);
			}
			else if(grand.getNodeName().equals("USER_CLASS"))
			{
			    userClassVec=setUserClassVec(grand);		        
			}
	            }
		    if(compareObjects!=null)
	                props.put("Compare",compareObjects);
		    if(userClassVec!=null)
	                props.put("Class",userClassVec);
		    // setMCProperties rebuilds userClassNames from the parsed class list. setProperties
		    // then removes Compare and Class from props, because those live in fields.
		    setMCProperties(props);
		}
		else if(child.getNodeName().equals("DATA_COLLECTION"))
		{
		    Properties common = new Properties();
		    Vector cVec = child.getAttrKeysVector();
		    for(int b=0;b<cVec.size();b++)
		    {
			String property = (String)cVec.get(b);
			String value = (String)child.getAttribute(property);
			common.put(property,value);
		    }
		    // The same common object is stored both under CommonCriteria and as commProps, so the
		    // normalised pollingPeriod that setProperties writes shows up in both.
		    props.put("CommonCriteria",common);
		    setCommonProperties(common);

		    Vector collectionChildren = child.getChildNodes();
		    Vector collectionCriteria = new Vector();
		
		    for(int d=0;d<collectionChildren.size();d++)
		    {
			XMLNode collectionGrandChild = (XMLNode)collectionChildren.get(d);
			if(collectionGrandChild.getNodeName().equals("DATA_TO_POLL"))
			{
		            Properties colCrt = new Properties();
			    Vector kVec = collectionGrandChild.getAttrKeysVector();
 
			    // A DATA_TO_POLL element with no attributes adds no criteria entry.
			    if(kVec.size()>0)
			    {
			        for(int e=0;e<kVec.size();e++)
			        {
			            String prop = (String)kVec.get(e);
			            String value = (String)collectionGrandChild.getAttribute(prop);
				    colCrt.put(prop,value);
			        }
			        collectionCriteria.add(colCrt);
			    }
			}
		    } 
		    props.put("CollectionCriteria",collectionCriteria);
	            setCollectionVec(collectionCriteria);
		}
		setProperties(props);
	    }
	}
    }

    /**
     * Only STRING_TYPE and NUMERIC_TYPE children become Compare objects. Each is built with
     * property, condition, value and type in that order, and the element name is used as the type.
     */
    public Vector setCompareVec(XMLNode objCompare)
    {
	Vector cVec = new Vector();
	Vector graChil = objCompare.getChildNodes();
	String compareType="NUMERIC_TYPE";
	String compareProp=null;
	String compareCond=null; 
	String compareValue=null;
		
	for(int l=0;l<graChil.size();l++)
	{
	    XMLNode granNode = (XMLNode)graChil.get(l);
	    // STRING_TYPE and NUMERIC_TYPE entries written by addMatchNode are both read back.
	    if(granNode.getNodeName().equals("STRING_TYPE") || granNode.getNodeName().equals("NUMERIC_TYPE"))
	    {
		compareType=granNode.getNodeName();
		compareProp=(String)granNode.getAttribute("property");
		compareCond=(String)granNode.getAttribute("condition");
		compareValue=(String)granNode.getAttribute("value");

		Compare obj = new Compare(compareProp,compareCond,compareValue,compareType);
		cVec.add(obj);
	    }
	}
	return cVec;
    }
    /**
     * Besides returning the list, this assigns the userClassVec field directly. Only CLASS_NAME
     * children are read.
     */
    public Vector setUserClassVec(XMLNode userClas)
    { 
	userClassVec=new Vector();  
	Vector grandChild = userClas.getChildNodes();
	String classString=null;

	for(int j=0;j<grandChild.size();j++)
	{
	    XMLNode grand = (XMLNode)grandChild.get(j);		
	    if(grand.getNodeName().equals("CLASS_NAME"))
	    {
		classString=(String)grand.getAttribute("class");
		userClassVec.add(classString);
	    }
	}
	return userClassVec;
    }

    /**
     * A null or empty name is ignored, so the name stays "Polling_Object" or its last valid value.
     */
    public void setName(String ruleName) 
    {
        if(ruleName!=null && !ruleName.equals(""))
	{
	    name=ruleName;
	}
    }
    public String getName() 
    {
	return name;
    }   

    public void setCommonProperties(Properties criteria) 
    {
	// Null is ignored and the default seeded by the constructor stays. Otherwise the object is
	// kept by reference, not copied.
	if(criteria==null)
	    return;
	commProps = criteria;
    }
    public Properties getCommonProperties()
    {
	return commProps;
    }


    public void setCollectionVec(Vector colVector)
    {
	if(colVector==null)
	    return;
	this.collectionVec = colVector;
    }

    public Vector getCollectionVec()
    {
	return collectionVec;
    }


    /**
     * A null map is ignored. When a Class list is present, the class names are rebuilt from it,
     * and userClassVec ends up as an empty Vector, or null if the list is empty. Compare is always
     * replaced and becomes null when the key is absent.
     */
    public void setMCProperties(Properties props) 
    {
        if(props==null)
	    return;
        Vector classNames=(Vector)props.get("Class");
        
	if(classNames!=null)
	{
	    String className;
	    userClassNames=null;
            userClassVec=null;
	    Enumeration se = classNames.elements();
            while(se.hasMoreElements())
	    {
		className = (String)se.nextElement();
		instantiateUserClass(className);
	    }
	}
        
	compareObjects=(Vector) props.get("Compare");	
    }
    private void instantiateUserClass(String className)
    {
	if(className!=null)
	{
	    if(userClassVec==null)
	    {
			userClassVec=new Vector();
	    }
            if(userClassNames==null)                                           
	    {
		userClassNames=new Vector();
	    }
	    userClassNames.addElement(className);
	}
    }

    /**
     * Returns a new Properties object that refers to the same Vectors the fields hold.
     */
    public Properties getMCProperties()
    {
	Properties props=new Properties();
	if(userClassNames!=null)
	{
	    props.put("Class",userClassNames);
	}
	if(compareObjects!=null)
	{
	    props.put("Compare",compareObjects);
	}
	return props;	
    }

    /**
     * Keeps the given map by reference. Compare and Class are removed because the fields own them,
     * and getProperties puts them back.
     */
    public void setProperties(Properties props)
    {
        if(props==null)
	    return;
	this.props=props;
	this.props.remove("Compare");
	this.props.remove("Class");
	int interval=1;
	groupInterval=300;
	Properties common = (Properties)this.props.get("CommonCriteria");
	if(common!=null)
	{
	    String poolperiod=(String)common.get("pollingPeriod");
	    // Example: "600" gives 600, "-5" gives 300, and "abc" is logged and gives 300. In each
	    // case the result is written back as a string. A missing or empty period leaves
	    // groupInterval at 300 and common unchanged.
	    if((poolperiod!=null) && (!poolperiod.equals("")))
            {
		try
		{
		    groupInterval=Integer.parseInt(poolperiod);
			if(groupInterval<0)
			{
			    groupInterval=300;
			}
	    }
		catch(NumberFormatException e)
	    {
			System.err.println(NmsUtil.GetString("Polling period in the polling object - ")+name+NmsUtil.GetString("should be a number."));
		groupInterval=300;
	    }
                common.put("pollingPeriod",Long.toString(groupInterval));
	    }
	    prefix=common.getProperty("prefix","");
	}
	 
        propsVect=(Vector) this.props.get("CollectionCriteria");
	
	String oid="";
	if(propsVect!=null)
	{
	    setCollectionVec(propsVect);
	    Enumeration e = propsVect.elements();
            while(e.hasMoreElements())
	    {
		Properties dataProps = (Properties)e.nextElement(); 
		
		// When present, dataIdentifier overwrites any existing oid with its own value.
		if(dataProps.get("dataIdentifier")!=null)	
		{
                    dataProps.put("oid",(String)dataProps.get("dataIdentifier"));
		}
		if(dataProps.get("oid")!=null)
		{
		    oid=(String)dataProps.get("oid");
		    
		    // Keys take the form name::oid::type, with "null" in place of a missing name or type.
		    // A key already in oidKeys is not added again.
		    if(firstTime)
		    {
			String keyForOidsVector = (String)dataProps.get("name") + "::" +
			    oid + "::" + (String)dataProps.get("type");
			if(!oidKeys.contains(keyForOidsVector))
			{
			    oidKeys.addElement(keyForOidsVector);
			}
		    }
                }    
	    }
	}
    }
    
    /**
     * Returns the live props map after writing name, Class, Compare and CollectionCriteria into
     * it, so a caller's changes affect this object.
     */
    public Properties getProperties()
    {
        if(props==null)
	{
	    return null;
	}
	props.put("name",getName());
			
	if(userClassNames!=null)
	{
	    props.put("Class",userClassNames);
	}
	if(compareObjects!=null)
	{
	    props.put("Compare",compareObjects);
	}
	if(collectionVec!=null)
	{
	    props.put("CollectionCriteria",collectionVec);	
	}

	
	Vector allTNames = new Vector();
	if(allTNames==null)
	    return props;
	   
	for(int i=1;i<=allTNames.size();i++)
	{
	    props.put("thresholdName"+i,(String)allTNames.elementAt(i-1));
	}
	return props;
    }
    public String toString()
    {
	return name;
    }

    /**
     * The default name used until setName receives a non-empty value. It is also what toString
     * returns.
     */
    private String name="Polling_Object";
    /**
     * Holds the distinct name::oid::type keys gathered by setProperties.
     */
    private Vector oidKeys=new Vector();
    boolean firstTime = true;
}
