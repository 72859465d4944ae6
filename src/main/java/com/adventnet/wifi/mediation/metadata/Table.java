/*
 * Wraps a Table element whose Property children are looked up by their name attribute and filtered
 * by support status. The definition attribute tells the merge how to treat properties that are
 * missing from a device table.
 */
package com.adventnet.wifi.mediation.metadata;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Table extends MetaBaseElement
{

	public Table(Element elem)
    {
        super(elem);
    }

    public String getName()
    {
        return getAttribute("name");
    }

    public List getProperties()
    {
        return getChildSubTagsByName("Property");
    }

    public List getPropertyNames()
    {
        List properties  = getProperties();
        List names = new ArrayList(10);
        for (int i = 0; i < properties.size(); i++)
        {
            names.add(((Property)properties.get(i)).getName());
        }
        return names;
    }

    /**
     * True only when the named property exists and is supported; a missing property counts as
     * unsupported.
     */
    public boolean getTextNodeValue(String name)
    {
        Property property = extractChildTexts(name);
        if (property == null)
        {
            return false;
        }
        return property.isSupported();
    }
    
   	/**
   	 * Returns the first Property with this name, or null. The name must not be null, since it is
   	 * the receiver of equals.
   	 */
   	public Property extractChildTexts(String name)
    {
        List properties = getProperties();
        for (int i = 0; i < properties.size(); i++)
        {
            Property property = (Property) properties.get(i);
            if (name.equals(property.getName()))
            {
                return property;
            }
        }
        return null;
    }

    public List getSupportedProperties()
    {
        return findProperties(true, true);
    }

    public List getSupportedPropertyNames()
    {
        return findProperties(true, false);
    }

    public List getUnsupportedProperties()
    {
        return findProperties(false, true);
    }

    public List getUnsupportedPropertyNames()
    {
        return findProperties(false, false);
    }

    /**
     * supported picks which properties qualify by isSupported. property chooses whether Property
     * objects or their names are collected, in document order.
     */
    private List findProperties(boolean supported, boolean property)
    {
        List properties = getProperties();
        List returnValue  = new ArrayList(10);

        for (int i = 0; i < properties.size(); i++)
        {
            Property current = (Property) properties.get(i);
            if (supported == current.isSupported())
            {
                if (property)
                {
                    returnValue.add(current);
                }
                else
                {
                    returnValue.add(current.getName());
                }
            }
        }
        return returnValue;
    }
    
    /**
     * No definition attribute means absolute; under absolute, merging marks base properties that
     * are absent from this table as unsupported.
     */
    public String getDefinitionType()
    {
    	String def = getAttribute("definition");
    	if (def == null)
    	{
    		def = "absolute";
    	}
    	return def;
    }
}
