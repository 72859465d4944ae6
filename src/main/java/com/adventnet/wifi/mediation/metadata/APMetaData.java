package com.adventnet.wifi.mediation.metadata;

import com.adventnet.wifi.mediation.xml.BaseElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * <p>
 * APMetaData class is a representation of APMetaData.xml
 * presently, these handle the minimal cases well.
 * </p>
 *
 */
public class APMetaData extends MetaBaseElement
{
    private final Set extendedTables = new HashSet();

	public APMetaData(final Element elem)
    {
        super(elem);
    }

    public List getDefinitions()
    {
        return getChildSubTagsByName("Definition");
    }

    /**
     * Linear search by the name attribute; the first match wins, and a null name gives null.
     */
    public Definition getDefinition(String name)
    {
        if (name == null)
        {
            return null;
        }
        List definitions = getDefinitions();
        for (int i = 0, size = definitions.size(); i < size; i++)
        {
            Definition definition = (Definition) definitions.get(i);
            if (name.equals(definition.getName()))
            {
                return definition;
            }
        }
        return null;
    }

    public List getTables()
    {
        return this.getChildSubTagsByName("Table");
    }

    public Table getTable(String name)
    {
        return (Table) APMetaDataParser.getBaseElement(getTables(), "name", name);
    }

    /**
     * Returns the table names listed by a definition, or an empty list when the definition is null
     * or not found.
     */
    public List getTables(String definition)
    {
        Definition defn = getDefinition(definition);
        if (defn == null)
        {
            return new ArrayList(0);
        }
        return defn.getTableNames();
    }

    /**
     * Returns the Table elements whose name is listed by the named definition, in the order they
     * appear in the document, not in the definition's order. An unknown definition gives an empty
     * list.
     */
    public List getTableDefnList(String definition)
    {
        List tables = getTables();
        List tableNames = getTables(definition);

        List properties = new ArrayList(5);
        for (int i = 0; i < tables.size(); i++)
        {
            Table table = (Table) tables.get(i);
            if (tableNames.contains(table.getName()))
            {
                properties.add(table);
                if (table.hasAttribute("extends") && !extendedTables.contains(table.getElement()))
                {
                    // Copies the parent table's Property elements into this table's DOM element,
                    // once per table element. Only a table named in this definition
                    // gets them, and a missing parent table ends in a NullPointerException.
                    List extend = getTable(table.getAttribute("extends")).getChildSubTagsByName("Property");
                    for (int count = 0; count < extend.size(); count++)
                    {
                        BaseElement child = (BaseElement) extend.get(count);
                        table.getElement().appendChild(child.getElement().cloneNode(true));
                    }
                    extendedTables.add(table.getElement());
                }
            }
        }
        return properties;
    }

    /**
     * Check is a particular property is supported for a definition
     * @param definition examples RadioBean, VirtualAPAttributeBean etc.
     * @param property examples UAPThreshold, espType etc. This implies that no two table in a particular
     *  definition has the same property - implies at lest for now.
     * @return true if a table of the definition has the property and it is supported
     */
    public boolean isSupported(String definition, String property)
    {
        // A property counts as supported if any table of the definition has it and it is not
        // marked supported="false".
        List tables = getTableDefnList(definition);
        for (int i = 0; i < tables.size(); i++)
        {
            Table table = (Table) tables.get(i);
            if (table.getTextNodeValue(property))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first property of that name across the definition's tables, whether or not it is
     * marked supported.
     */
    public Property getProperty(String definition, String property)
    {
        List tables = getTableDefnList(definition);
        for (int i = 0; i < tables.size(); i++)
        {
            Table table = (Table) tables.get(i);
            Property prop = table.extractChildTexts(property);
            if (prop != null)
            {
                return prop;
            }
        }
        return null;
    }

}
