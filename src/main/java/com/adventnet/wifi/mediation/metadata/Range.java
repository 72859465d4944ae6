/*
 * Wraps a Range element and reads its minValue and maxValue attributes as ints.
 */
package com.adventnet.wifi.mediation.metadata;

import org.w3c.dom.Element;

public class Range extends MetaBaseElement
{

	public Range(Element elem)
    {
        super(elem);
    }

    public int getMinValue()
    {
        return getAttributeAsInt("minValue");
    }

    public int getMaxValue()
    {
        return getAttributeAsInt("maxValue");
    }
}
