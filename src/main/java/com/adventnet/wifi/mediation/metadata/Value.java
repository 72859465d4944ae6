/*
 * Wraps a Value element with a value attribute and an optional deviceValue. The device getters
 * fall back to value when deviceValue is null or, for the int form, reads as -1.
 */
package com.adventnet.wifi.mediation.metadata;

import org.w3c.dom.Element;

public class Value extends MetaBaseElement
{

	public Value(Element elem)
    {
        super(elem);
    }

    public String getValue()
    {
        return getAttribute("value");
    }

    public int getIntValue()
    {
        return getAttributeAsInt("value");
    }

    public String getDeviceValue()
    {
        String deviceValue =  getAttribute("deviceValue");
        if (deviceValue == null)
        {
            deviceValue = getValue();
        }
        return deviceValue;
    }

    public int getDeviceIntValue()
    {
        int deviceValue =  getAttributeAsInt("deviceValue");
        if (deviceValue == -1)
        {
            deviceValue = getIntValue();
        }
        return deviceValue;
    }
}
