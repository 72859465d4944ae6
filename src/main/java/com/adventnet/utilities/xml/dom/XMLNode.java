package com.adventnet.utilities.xml.dom;

/** A node of an XML document held in memory (the same node as com.adventnet.nms.util.XMLNode). */
public class XMLNode extends com.adventnet.nms.util.XMLNode
{
}
