/*
 * Common base for the metadata element types; it only reports this package's name through the
 * getPackage override.
 */
package com.adventnet.wifi.mediation.metadata;

import com.adventnet.wifi.mediation.xml.BaseElement;

import org.w3c.dom.Element;

public class MetaBaseElement extends BaseElement
{

	public MetaBaseElement(Element elem)
    {
        super(elem);
    }

    protected String getPackage()
    {
        return "com.adventnet.wifi.mediation.metadata";
    }
}
