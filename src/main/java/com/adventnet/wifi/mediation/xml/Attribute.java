/*
 * Wraps an Attribute element and exposes its prefix and placeHolder attributes, or null when they
 * are absent.
 */
package com.adventnet.wifi.mediation.xml;

import org.w3c.dom.Element;

public class Attribute extends BaseElement
{
	public Attribute(Element element)
	{
		super(element);
	}
	
 	public String getPrefix()
 	{
 		return getAttribute("prefix"); //No I18N
 	}
 	
 	public String getPlaceHolder()
 	{
 		return getAttribute("placeHolder"); //No I18N
 	}
 	
}
