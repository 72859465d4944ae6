package com.adventnet.nms.tools.confchanges;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * XML helpers of the configuration changes.
 */
public class XMLUtil
{
	/** The document of the file; external entities and DTDs are not loaded. */
	public static Document parse(File file) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		f.setXIncludeAware(false);
		f.setExpandEntityReferences(false);
		DocumentBuilder b = f.newDocumentBuilder();
		return b.parse(file);
	}
}
