package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Reads and writes XML files with parsers that resolve no external entity and load no DTD, so a
 * file cannot make the server read other files or hosts.
 */
public class XmlUtil
{
	/** A document builder that loads no external DTD or entity and does no XInclude. */
	public static DocumentBuilder getSafeDocumentBuilder()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);//No I18N
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//No I18N
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);//No I18N
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			return factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException("The XML parser does not support the safe features", e);//No I18N
		}
	}

	public static Document parseXML(InputStream in) throws Exception
	{
		return getSafeDocumentBuilder().parse(in);
	}

	public static Document parseXML(File file) throws Exception
	{
		return getSafeDocumentBuilder().parse(file);
	}

	public static Document parseXML(String fileName) throws Exception
	{
		return parseXML(new File(fileName));
	}

	/** The document of the file at that path. */
	public static Document createDocument(String path)
	{
		try
		{
			return parseXML(new File(path));
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot read the XML file " + path, e);//No I18N
		}
	}

	/** Writes the document to the file, indented, in UTF-8. */
	public static void saveDocument(Document doc, File file)
	{
		try
		{
			TransformerFactory tf = TransformerFactory.newInstance();
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			Transformer t = tf.newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");//No I18N
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");//No I18N
			t.transform(new DOMSource(doc), new StreamResult(file));
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot write the XML file " + file, e);//No I18N
		}
	}
}
