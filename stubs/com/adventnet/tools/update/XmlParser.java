// Stand-in for the update manager of the framework, which installs patches (com.adventnet.tools.update): a small working replacement.
package com.adventnet.tools.update;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the inf.xml of a patch: the root's attributes productName, productVersion, patchVersion
 * and patchDescription; one Context element (name) per context with FileGroup elements of File,
 * Jar and Delete elements (name), and MarkForDelete elements (name).
 */
public class XmlParser
{
	private final XmlData data = new XmlData();

	/** A file that cannot be read or parsed throws an IllegalArgumentException. */
	public XmlParser(String infXml)
	{
		Document doc;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setExpandEntityReferences(false);
			doc = f.newDocumentBuilder().parse(new File(infXml));
		}
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			throw new IllegalArgumentException("cannot read " + infXml, e);
		}
		Element root = doc.getDocumentElement();
		data.productName = root.getAttribute("productName");
		data.productVersion = root.getAttribute("productVersion");
		data.patchVersion = root.getAttribute("patchVersion");
		data.patchDescription = root.getAttribute("patchDescription");
		for (Element ctx : children(root, "Context"))
		{
			UpdateData ud = new UpdateData();
			for (Element fgEl : children(ctx, "FileGroup"))
			{
				FileGroup fg = new FileGroup();
				for (Element e : children(fgEl, "File"))
				{
					fg.addFile(e.getAttribute("name"));
				}
				for (Element e : children(fgEl, "Jar"))
				{
					fg.addJar(e.getAttribute("name"));
				}
				for (Element e : children(fgEl, "Delete"))
				{
					fg.addDeleted(e.getAttribute("name"));
				}
				ud.getContextVector().addElement(fg);
			}
			for (Element e : children(ctx, "MarkForDelete"))
			{
				ud.getFilesMarkedForDelete().add(e.getAttribute("name"));
			}
			data.getContextTable().put(ctx.getAttribute("name"), ud);
		}
	}

	private static java.util.List<Element> children(Element parent, String name)
	{
		java.util.List<Element> list = new java.util.ArrayList<Element>();
		NodeList nl = parent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n = nl.item(i);
			if (n instanceof Element && name.equals(n.getNodeName()))
			{
				list.add((Element) n);
			}
		}
		return list;
	}

	public XmlData getXmlData()
	{
		return data;
	}
}
