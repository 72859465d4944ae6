// Stand-in for the patch installer of the update manager (com.adventnet.tools.update.installer): a small working replacement.
package com.adventnet.tools.update.installer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The patches installed, from the installer's specs.xml: one Version element (its text the
 * patch version) per patch, the oldest first.
 */
public class VersionProfile
{
	private static VersionProfile instance = null;
	private String[] versions = null;

	public static synchronized VersionProfile getInstance()
	{
		if (instance == null)
		{
			instance = new VersionProfile();
		}
		return instance;
	}

	/**
	 * Reads the file (or url when isUrl); validate asks for a validating parse. A file that cannot
	 * be read or parsed throws an IllegalArgumentException.
	 */
	public void readDocument(String file, boolean isUrl, boolean validate)
	{
		Document doc;
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
			f.setValidating(validate);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			doc = isUrl ? f.newDocumentBuilder().parse(file) : f.newDocumentBuilder().parse(new File(file));
		}
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			throw new IllegalArgumentException("cannot read " + file, e);
		}
		NodeList nl = doc.getElementsByTagName("Version");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < nl.getLength(); i++)
		{
			list.add(nl.item(i).getTextContent().trim());
		}
		versions = list.isEmpty() ? null : list.toArray(new String[0]);
	}

	/** The versions installed, null when none. */
	public String[] getTheVersions()
	{
		return versions;
	}
}
