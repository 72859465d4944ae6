/*
 * Builds the AP metadata for a device by loading the base metadata XML and, when the device names
 * its own metaFile, merging that file into the base tree in place. mergeTables pairs tables by
 * name and mergeTable pairs properties by name. The child-node helpers detach, import and append
 * DOM nodes, so a device property can replace the values of the base property, extend them, or
 * spread them over its radio modes. All merging writes into the base document. The device document
 * is only read, except when appended base values are first copied into its Radio elements.
 * getBaseElement is also the name lookup that APMetaData uses.
 */
package com.adventnet.wifi.mediation.metadata;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.util.Util;
import com.adventnet.wifi.mediation.xml.BaseElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * <p>
 * APMetaDataParser is responsible for getting the meta data
 * </p>
 *
 */
public class APMetaDataParser
{
	/**
     * Gets the base AP MetaData XML.
     *
     * @param device The Device
     * @return APMetaData
     * @throws MediationException 
     */
    public static APMetaData getAPMetaData(Device device) throws MediationException
    {
        try
        {
            // The base metadata is loaded first, and it is the object returned whether or not
            // device changes are applied.
            APMetaData metaData = (APMetaData) TemplateParser.getBaseElement("com/adventnet/wifi/mediation/APMetaData.xml");

            String metaFile = null;
            try
            {
                metaFile = TemplateParser.getInstance().getDeviceAttr(device, "metaFile");
            }
            catch (Exception ignore)
            {
                // A failure is swallowed only when its message mentions the metaFile attribute or
                // it has no message. Any other failure is rethrown through Util, so a real lookup
                // error still stops the load.
                String msg = ignore.getMessage();
                if (msg != null && msg.indexOf("attribute metaFile") == -1)
                {
                	Util.throwSpecificException(ignore);
                }
                /*
                 * A missing metaFile attribute is expected; the base metadata is used then.
                 */
            }
            // Without a device metaFile, the base metadata is returned unchanged.
            if (metaFile == null)
            {
                Util.printLog("No Device Specific MetaData Defined, Using the Base MetaData File ");
                return metaData;
            }
            Util.printLog("Device Meta Data is " + metaFile);

            /*
             * applyMetaData modifies the base metaData with the device specific metadata
             */
            applyMetaData(metaData, (APMetaData) TemplateParser.getBaseElement("com/adventnet/wifi/mediation/" + metaFile));
            return metaData;
        }
        catch (Exception e)
        {
        	// Every failure, including one from the merge, goes through throwSpecificException.
        	// Null comes back only if that call returns without throwing.
        	Util.throwSpecificException(e);
            return null;
        }
    }

    /**
     * Only tables are merged, so Definition elements in the device file have no effect.
     */
    private static void applyMetaData(APMetaData baseData, APMetaData incrementalMetaData) throws MediationException
    {
        mergeTables(baseData, incrementalMetaData);
    }

    /*
     * Any child nodes found are deleted and the nodes that have been added to the new list
     */
    private static List detachChildren(BaseElement baseElement)
    {
        // Removes every non-null child from the element's DOM and returns their wrappers in order,
        // so the caller can drop them (replace) or reattach them elsewhere (append). An element
        // without children yields an empty list.
        List nodes = new ArrayList(5);
        List childNodes = baseElement.getChildNodes();
        if (childNodes == null || childNodes.size() == 0)
        {
            return nodes;
        }
        for (int i = 0; i < childNodes.size(); i++)
        {
            BaseElement node = (BaseElement) childNodes.get(i);
            if (node != null)
            {
                baseElement.getElement().removeChild(node.getElement());
                nodes.add(node);
            }
        }
        return nodes;
    }

    private static boolean isRadioList(List nodeList)
    {
        // Only the first entry is checked, so a list counts as radio values when it starts with a
        // Radio. The caller has already returned on an empty list.
        return (((BaseElement)nodeList.get(0)) instanceof Radio);
    }

    /**
     * For the first Radio whose mode equals attr, returns its child nodes or the Radio itself,
     * depending on getChildNodes. Returns null when no Radio matches. Every entry must be a Radio.
     */
    private static Object findRadioChildren(List nodeList, int attr, boolean getChildNodes)
    {
        for (int i = 0; i < nodeList.size(); i++)
        {
            Radio radioNode = (Radio) nodeList.get(i);
            Util.printLog("Radio is " +radioNode);
            Util.printLog("Radio Mode is " + radioNode.getMode());
            if (radioNode.getMode() == attr)
            {
                if (getChildNodes)
                {
                    return  radioNode.getChildNodes();
                }
                return radioNode;
            }
        }
        return null;
    }

    private static void appendChildren(BaseElement baseElement, List childNodes)
    {
        // A plain append: every child is copied, in order, into baseElement alone.
        appendChildrenTo(baseElement, childNodes, false);
    }

    /**
     * With isAppend set and a Property that has Radio children, the targets become those Radios.
     * Old Radio children are then routed by mode, and old plain children go to every Radio.
     * Example: base values v1, v2 and a device Radio A holding v3 leave Radio A with v3, v1, v2.
     */
    private static void appendChildrenTo(BaseElement baseElement, List childNodes, boolean isAppend)
    {
        if (childNodes == null || childNodes.size() == 0)
        {
            return;
        }
        List masters = new ArrayList(3);
        masters.add(baseElement);
        int start = 0;
        if (isAppend && baseElement instanceof Property)
        {
            Property prop = (Property) baseElement;
            if (prop.hasRadios() )
            {
                start = 1;
                masters = prop.getChildSubTagsByName("Radio");
            }
        }

        /*
         * child nodes of radio  - when old is copied to new, old doesn't have radio, but it has master, thus radio will
         * not be in child Nodes for the old one...
         */
        boolean isRadio = false;
        if (isAppend)
        {
            isRadio = isRadioList(childNodes);
        }

        //either add all nodes to the master or each Radio node gets the child node from masters and rs of the master into itself
        for (int radioCount = 0; radioCount < 2 && (radioCount != 1 || isRadio); radioCount++)
        {
            List parents = null;
            List children = null;
            Object child = null;
            // In radio mode the loop runs twice, for BG (0) and then A (1), so BGN Radios are
            // never routed. Otherwise it runs once with the whole list.
            if (isRadio)
            {
                child = findRadioChildren(childNodes, radioCount, true);
                Util.printLog("Child Nodes to Append is " + child);
                // May be null when no Radio of this mode exists; nothing is appended for it then.
                children = (List) child;
                if (children == null)
                {
                    continue;
                }

                // The old Radio's values go to the new Radio of the same mode.
                BaseElement master = (BaseElement) findRadioChildren(masters, radioCount, false);
                if (master == null)
                {
                	// no matching Radio: append to the element itself
                    master = baseElement;
                }
                parents = new ArrayList(4);
                parents.add(master);
            }
            else
            {
                // Without radios, every child is copied into every master, so old plain values
                // land in each new Radio.
                parents  = masters;
                children = childNodes;
            }

            for (int i = 0; i < children.size(); i++)
            {
                BaseElement childNode = (BaseElement) children.get(i);
                if (childNode != null)
                {
                    for (int count = 0; count < parents.size(); count++)
                    {
                        BaseElement parent = (BaseElement) parents.get(count);
                        // Each parent gets its own imported deep copy, because one DOM node cannot
                        // sit under several parents or cross documents.
                        Node node = importElement(parent, childNode);
                        parent.getElement().appendChild(node);
                    }
                }
            }
        }
    }

    /**
     * Only the type attribute is copied, and supported can only be switched off. A device property
     * marked supported leaves an unsupported base property as it is.
     */
    private static void copyAttributes(Property to, Property from)
    {
        String attrs[] = new String[] { "type" };
        for (int i = 0; i < attrs.length; i++)
        {
            if (from.hasAttribute(attrs[i]))
            {
                to.setAttribute(attrs[i], from.getAttribute(attrs[i]));
            }
        }
        if (from.isSupported() != true)
        {
            to.setAttribute("supported", "false");
        }
    }

    /**
     * Walks the base table's properties and looks each one up by name in the device table. On a
     * match, its attributes are copied; if it has children, they either replace the base children
     * or, with append="true", join them. In that case base children stay first when the device
     * property has no Radios, and are folded into its Radios otherwise. A property absent from an
     * absolute device table is marked unsupported; other definition types leave it untouched.
     */
    private static void mergeTable(Table sourceTable, Table targetTable) throws MediationException
    {
        List properties = sourceTable.getProperties();


        String defnType = targetTable.getDefinitionType();

        for (int i = 0; i < properties.size(); i++)
        {
            Property property = (Property) properties.get(i);
            Property newContents = targetTable.extractChildTexts(property.getName());
            if (newContents != null)
            {
                copyAttributes(property, newContents);
                if (hasChildNodes(newContents))
                {
                    if ("true".equalsIgnoreCase(newContents.getAttribute("append")))
                    {
                        /*
                         * Detach the old value and prepend the detached value to new children
                         */
                        if (newContents.hasRadios())
                        {
                            // Detaching first keeps the base values from appearing twice: they
                            // come back to the base property only inside the device Radios.
                            List old = detachChildren(property);
                            appendChildrenTo(newContents, old, true);
                        }
                    }
                    else
                    {
                        // Replace: the base children are dropped before the device children are
                        // copied in.
                        detachChildren(property);
                    }
                    appendChildren(property, newContents.getChildNodes());
                }
            }
            else
            {
                if ("absolute".equalsIgnoreCase(defnType))
                {
                    property.setAttribute("supported", "false");
                }
            }
        }
    }

    private static void mergeTables(APMetaData sourceMetaData, APMetaData targetMetaData) throws MediationException
    {
        // Tables are paired by name. A device table with no base counterpart is ignored, and a
        // base table without a device one is left unchanged.
        List tables = sourceMetaData.getTables();
        for (int i = 0; i < tables.size(); i++)
        {
            Table master = (Table) tables.get(i);
            Table details = targetMetaData.getTable(master.getName());

            if (details == null)
            {
            	continue;
            }
            mergeTable(master, details);
        }
    }

    private static Node importElement(BaseElement parent, BaseElement child)
    {
        // importNode makes a deep copy owned by the parent's document and leaves the source node
        // where it is.
        return parent.getElement().getOwnerDocument().importNode(child.getElement(), true);
    }

    private static boolean hasChildNodes(BaseElement baseElement)
    {
        List childNodes = baseElement.getChildNodes();
        if (childNodes == null || childNodes.size() == 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the first node whose attrName attribute equals attrValue. Returns null for an empty
     * list, for no match, or when attrValue is null.
     */
    public static BaseElement getBaseElement(List nodes, String attrName, String attrValue)
    {
        if (nodes == null || nodes.size() == 0)
        {
            return null;
        }
        for (int i = 0; i < nodes.size(); i++)
        {
            BaseElement node = (BaseElement) nodes.get(i);
            String value = node.getAttribute(attrName);
            if (value != null)
            {
                if (value.equals(attrValue))
                {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Loads the metadata for a sample device with BASE firmware and prints the tables of the
     * RadioBean definition.
     */
    public static void main(String args[]) throws Exception
    {
        final Device dev = new Device("192.168.111.53", 1, 102);
        dev.setCompatibleFirmwareVersion("BASE");
        final APMetaData metaData = getAPMetaData(dev);
        final List result = metaData.getTableDefnList("com.adventnet.wifi.mediation.beans.RadioBean");
        System.out.println("Table Defn List is " + result);
    }
}
