/*
 * Wraps a Command element. Its getters read XML attributes or child text and return null or -1
 * when these are absent. Child lists come from BaseElement, which builds each child as the class
 * in this package named after its tag when such a class exists, so Attribute and Table children
 * arrive typed and can be cast.
 */
package com.adventnet.wifi.mediation.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * <code>Command</code> class extends BaseElement class..<br>
 * <code>Command</code> class wrapper class for Snmp/Cli command or Snmp Table.
 * <br><code>Command</code> contains the command that is sent as a request to the AP.
 */
public class Command extends BaseElement
{
	public Command (Element element)
	{
		super(element);
	}
	
	public String getCommand()
	{
		return getAttribute("command");
	}
	
	public String getOid()
	{
		return getAttribute("oid");
	}
	
	
	public String getPlaceHolder()
	{
		return getAttribute("placeHolder");
	}
	
	public String getCmdId()
	{
		return getAttribute("cmd_id");
	}

	public List getCmdIds()
	{
		return getTextNodesAsList("cmd_id");
	}
	
	/**
	 * -1 when no err_sev child carries text.
	 */
	public int getErrSev()
	{
		return getTextNodeAsInt("err_sev");
	}
	
	public String getPrePlaceHolder()
	{
		return getAttribute("prePlaceHolder");
	}
	
	public List getAttributes()
	{
		return getChildSubTagsByName("Attribute");
	}
	
	public List getTables()
	{
		return getChildSubTagsByName("Table");
	}
	
	public boolean isAppendToParent()
	{
		return isTrue("appendToParent");
	}
	
	/**
	 * True when attrRequired is "true" in any letter case, or when a requiredAttrName attribute
	 * exists at all, even if it is empty.
	 */
	public boolean hasRequiredAttr()
	{
		boolean isNeed = isTrue("attrRequired");
		if(isNeed)
			return isNeed;
		String reqName = getRequiredAttrName();
		if(reqName == null)
			return false;
		return true;
	}
	
	public String getRequiredAttrName()
	{
		return getAttribute("requiredAttrName");
	}
	
	public List getOids()
	{
		return getChildSubTagsByName("OID");
	}
	
	/**
	 * OIDs come only from the first Index child; with no Index child a new empty list is returned.
	 */
	public List getIndexOids()
	{
		List indexList = new ArrayList(10);
		List indexes = getChildSubTagsByName("Index");
		if(indexes.size() == 0)
			return indexList;
		else
			return ((BaseElement)indexes.get(0)).getChildSubTagsByName("OID");
	}
	
	/**
	 * Retuns the <code>Attribute</code> object whose prefix matches the specified
	 * name.
	 *
	 * @param attributeName
	 * @return Attribute
	 */
	public Attribute getAttributeByPrefix(String attributeName)
	{
		if(attributeName == null)
		{
			return null;
		}
		List list = getAttributes();
		for(int index=0;index<list.size();index++)
		{
			Attribute attribute = (Attribute)list.get(index);
			// The prefix match ignores case; an Attribute without a prefix never matches.
			if(attributeName.equalsIgnoreCase(attribute.getPrefix()))
			{
				return attribute;
			}
		}
		return null;
	}
	
	public List getPromptActions()
	{
		return getChildSubTagsByName("PromptAction");
	}

}
