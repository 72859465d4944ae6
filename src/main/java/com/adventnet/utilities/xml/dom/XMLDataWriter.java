package com.adventnet.utilities.xml.dom;

/** Writes an XMLNode tree to a file as XML (as com.adventnet.nms.util.XMLDataWriter). */
public class XMLDataWriter extends com.adventnet.nms.util.XMLDataWriter
{
	public XMLDataWriter(String fileName, XMLNode root)
	{
		super(fileName, root);
	}
}
