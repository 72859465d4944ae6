package com.adventnet.wifi.mediation.xml;

import java.util.List;

import org.w3c.dom.Element;

/**
 * <code>Table</code> class extends BaseElement class.
 * <code>Table</code> class wrapper class for Table Templates
 *
 * @see com.adventnet.wifi.mediation.xml.Template
 */
public class Table extends BaseElement
{
	public Table(Element element)
	{
		super(element);
	}	
	
	public String getName()
	{
		return getAttribute("name");
	}
	/**
	 * Children named Command are wrapped as Command objects through the reflection lookup.
	 */
	public List getCommands()
	{
		return getChildSubTagsByName("Command");
	}
	
	
}
