/*
 * Writes a DOM document to a file through the JDK's identity transform, using one lazily created
 * shared instance.
 */
package com.adventnet.ncm.api;

import java.io.File;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML helpers of the module.
 */
public class XMLUtil
{
	private static XMLUtil instance = null;

	private XMLUtil()
	{
	}

	public static synchronized XMLUtil getInstance()
	{
		if(instance == null)
		{
			instance = new XMLUtil();
		}
		return instance;
	}

	/**
	 * Writes the document to the file (UTF-8, indented), creating its folder when needed.
	 */
	public void tranformDomTofile(Document doc, String path) throws Exception
	{
		File file = new File(path);
		// A bare file name such as "out.xml" has no parent, so no folder is made and the file
		// lands in the working directory.
		if(file.getParentFile() != null)
		{
			file.getParentFile().mkdirs();
		}
		TransformerFactory factory = TransformerFactory.newInstance();
		// With no stylesheet given, the transformer copies the tree unchanged.
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(file));
	}
}
