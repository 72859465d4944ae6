/*
 * Wraps a Radio element that groups Value children for one radio mode. getMode maps the mode
 * attribute to Property's codes and reads anything but A or BG as BGN.
 */
package com.adventnet.wifi.mediation.metadata;

import java.util.List;

import org.w3c.dom.Element;

public class Radio extends MetaBaseElement
{

	public Radio(Element elem)
    {
    	
        super(elem);
    }

    public int getMode()
    {
        String attr = getAttribute("mode");
        if ("A".equalsIgnoreCase(attr))
        {
            return Property.A;
        }
        else
        if ("BG".equalsIgnoreCase(attr))
        {
            return Property.BG;
        }
        return Property.BGN;
    }

    public List getValues()
    {
        return getChildSubTagsByName("Value");
    }
}
