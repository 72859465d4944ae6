/*
 * Wraps a Property element: its name, supported and type attributes, its Value and Range children,
 * and optional Radio children that hold values per radio mode.
 */
package com.adventnet.wifi.mediation.metadata;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Property extends MetaBaseElement
{

	public Property(Element elem)
    {
        super(elem);
    }

    public String getName()
    {
        return getAttribute("name");
    }

    /**
     * A missing supported attribute means supported; any value other than true, ignoring case,
     * means not supported.
     */
    public boolean isSupported()
    {
        String supported = getAttribute("supported");
        if (supported != null)
        {
            return supported.equalsIgnoreCase("true");
        }
        return true;
    }

    /**
     * Radio mode codes: BG is 0, A is 1 and BGN is 2. Radio.getMode uses the same codes, and the
     * merge routes only 0 and 1.
     */
    public static final int BGN = 2;
    public static final int A = 1;
    public static final int BG = 0;

    /**
     * A case-insensitive A or BG maps to its code; anything else, including a missing attribute,
     * gives BGN.
     */
    public int getRadioMode()
    {
        String attr = getAttribute("radioMode");
        if ("A".equalsIgnoreCase(attr))
        {
            return A;
        }
        else
        if ("BG".equalsIgnoreCase(attr))
        {
            return BG;
        }
        return BGN;
    }

    public boolean hasRadios()
    {
        List childSubTagsByName = getChildSubTagsByName("Radio");
        if (childSubTagsByName == null || childSubTagsByName.size() == 0)
        {
            return false;
        }
        return true;
    }

    public List getValues()
    {
        List valueElements = getValueElements();
        List values = new ArrayList(10);
        for (int i = 0; i < valueElements.size(); i++)
        {
            values.add(((Value)valueElements.get(i)).getValue());
        }
        return values;
    }

    public List getValueElements()
    {
        return getChildSubTagsByName("Value");
    }

    public List getRangeElements()
    {
        return getChildSubTagsByName("Range");
    }

    /**
     * Returns the first Range child, or null when there is none.
     */
    public Range getRange()
    {
        List range = getRangeElements();
        if (range == null || range.size() == 0)
        {
            return null;
        }
        return (Range) range.get(0);
    }

    /**
     * Returns the Value children of the first Radio whose mode matches, or null when none does.
     */
    public List getRadioValues(int mode)
    {
        List values = getChildSubTagsByName("Radio");
        for (int i = 0; i < values.size(); i++)
        {
            Radio radio = (Radio) values.get(i);
            if (mode == radio.getMode())
            {
                return radio.getValues();
            }
        }
        return null;
    }

    public boolean isAppend()
    {
        return isTrue("append");
    }

    public int getType()
    {
        return getAttributeAsInt("type");
    }
}
