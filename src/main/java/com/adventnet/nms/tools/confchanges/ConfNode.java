package com.adventnet.nms.tools.confchanges;

import org.w3c.dom.Element;

/**
 * The entry of a configuration change in the changes file, as handed to the change.
 */
public class ConfNode
{
	private final Element element;

	public ConfNode(Element element)
	{
		this.element = element;
	}

	public Element getElement()
	{
		return element;
	}
}
