package com.adventnet.nms.tools.confchanges;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.PureUtils;

/**
 * Applies (or takes back) the configuration changes of a changes file: each element with a
 * classname attribute names an AbstractConfChanges, which is given the element. Install runs
 * them in order, revert in the reverse order. Both return 1 when all went well, 0 otherwise.
 */
public class UpdateConfChanges
{
	private static String fileName = null;

	/** The changes file (a path, or a name under the conf directory). */
	public static void setFileName(String name)
	{
		fileName = name;
	}

	private static List<Element> entries() throws Exception
	{
		File f = new File(fileName);
		if (!f.isAbsolute() && !f.exists())
		{
			f = new File(FileConstants.CONF_DIR, fileName);
		}
		Document doc = XMLUtil.parse(f);
		List<Element> list = new ArrayList<Element>();
		NodeList all = doc.getDocumentElement().getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
		{
			Node n = all.item(i);
			if (n instanceof Element && ((Element) n).getAttribute("classname").length() > 0)
			{
				list.add((Element) n);
			}
		}
		return list;
	}

	private static AbstractConfChanges change(Element e) throws Exception
	{
		return (AbstractConfChanges) Class.forName(e.getAttribute("classname")).getDeclaredConstructor().newInstance();
	}

	private static int prevBuild(Properties p)
	{
		String b = p == null ? null : p.getProperty("BaseBuild");
		return b == null ? -1 : Integer.parseInt(b.trim());
	}

	public int install(Properties p)
	{
		try
		{
			for (Element e : entries())
			{
				if (!change(e).update(new ConfNode(e), new File(FileConstants.CONF_DIR), new File(PureUtils.rootDir), new File(FileConstants.CONF_BACKUP_DIR), prevBuild(p)))
				{
					System.out.println("Configuration change " + e.getAttribute("classname") + " failed");
					return 0;
				}
			}
			return 1;
		}
		catch (Exception ex)
		{
			System.out.println("Configuration changes of " + fileName + " failed: " + ex);
			return 0;
		}
	}

	public int revert(Properties p)
	{
		try
		{
			List<Element> list = entries();
			Collections.reverse(list);
			for (Element e : list)
			{
				change(e).revert(new ConfNode(e), new File(FileConstants.CONF_DIR), new File(PureUtils.rootDir), new File(FileConstants.CONF_BACKUP_DIR), prevBuild(p));
			}
			return 1;
		}
		catch (Exception ex)
		{
			System.out.println("Reverting the configuration changes of " + fileName + " failed: " + ex);
			return 0;
		}
	}
}
