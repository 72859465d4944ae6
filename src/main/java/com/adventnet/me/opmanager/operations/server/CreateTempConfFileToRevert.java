package com.adventnet.me.opmanager.operations.server;

import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Joins conf-change files (of the conf folder) into one temporary file, so that they are reverted
 * in one pass: the root of the first file with the entries of all of them, in the order given.
 */
public class CreateTempConfFileToRevert
{
	static final String TEMP_FILE = "TempConfFileToRevert.xml";//No I18N

	/** Name (in the conf folder) of the joined file; null when no file could be read. */
	public String getTempConfFileName(List confFiles)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);//No I18N
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document joined = null;
			for (Object name : confFiles)
			{
				File file = new File(FileConstants.CONF_DIR + name);
				if (!file.isFile())
				{
					System.err.println("CreateTempConfFileToRevert: missing conf change file " + file);//No I18N
					continue;
				}
				Document doc = builder.parse(file);
				if (joined == null)
				{
					joined = doc;
					continue;
				}
				Element root = joined.getDocumentElement();
				for (Node child = doc.getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling())
				{
					root.appendChild(joined.importNode(child, true));
				}
			}
			if (joined == null)
			{
				return null;
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");//No I18N
			transformer.transform(new DOMSource(joined), new StreamResult(new File(FileConstants.CONF_DIR + TEMP_FILE)));
			return TEMP_FILE;
		}
		catch (Exception e)
		{
			System.err.println("CreateTempConfFileToRevert: cannot join the conf change files " + confFiles + " : " + e);//No I18N
			return null;
		}
	}
}
