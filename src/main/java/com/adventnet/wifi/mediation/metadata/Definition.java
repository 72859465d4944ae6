/*
 * Wraps a Definition element: its name attribute identifies it, and the texts of its Table
 * children give the table names it covers.
 */
package com.adventnet.wifi.mediation.metadata;

import java.util.List;

import org.w3c.dom.Element;

public class Definition extends MetaBaseElement
{

	public Definition(Element elem)
    {
        super(elem);
    }

    public String getName()
    {
        return getAttribute("name");
    }

    public List getTableNames()
    {
        return getTextNodesAsList("Table");
    }
}
