// Stand-in for the patch installer of the update manager (com.adventnet.tools.update.installer): a small working replacement.
package com.adventnet.tools.update.installer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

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

	/** Reads the file (or url when isUrl); validate asks for a validating parse. */
	public void readDocument(String file, boolean isUrl, boolean validate) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
		f.setValidating(validate);
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		f.setFeature("http://xml.org/sax/features/external-general-entities", false);
		Document doc = isUrl ? f.newDocumentBuilder().parse(file) : f.newDocumentBuilder().parse(new File(file));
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
