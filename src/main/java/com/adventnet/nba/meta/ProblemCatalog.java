package com.adventnet.nba.meta;

import com.adventnet.me.opmanager.server.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The problems the engine can find, by name, read from conf/nba/Problems.xml (under
 * server.home, else on the class path): &lt;problem id name cls severity state/&gt;; a problem
 * without a state is enabled.
 */
public class ProblemCatalog implements Catalog
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nba");
	private static final String FILE = "conf/nba/Problems.xml";
	private static final ProblemCatalog INSTANCE = new ProblemCatalog();
	private volatile HashMap<String, Problem> byName = null;

	public static ProblemCatalog getInstance()
	{
		return INSTANCE;
	}

	/** The problem of that name; null for an unknown name. */
	public Problem get(String name)
	{
		if (byName == null)
		{
			reinit();
		}
		return (name == null) ? null : byName.get(name.trim());
	}

	public boolean isInit()
	{
		return byName != null;
	}

	public synchronized void reinit()
	{
		HashMap<String, Problem> map = new HashMap<String, Problem>();
		File f = new File(System.getProperty("server.home", "."), FILE);
		try (InputStream in = f.isFile() ? new FileInputStream(f) : ProblemCatalog.class.getResourceAsStream("/" + FILE))
		{
			if (in != null)
			{
				Document doc = XmlUtil.getSafeDocumentBuilder().parse(in);
				NodeList list = doc.getElementsByTagName("problem");
				for (int i = 0; i < list.getLength(); i++)
				{
					Element e = (Element) list.item(i);
					Problem p = new Problem(num(e, "id"), e.getAttribute("name"), num(e, "cls"), num(e, "severity"), (num(e, "state") == null) ? Long.valueOf(1) : num(e, "state"));
					map.put(p.getName(), p);
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read " + FILE, e);
		}
		byName = map;
	}

	private static Long num(Element e, String attr)
	{
		String v = e.getAttribute(attr).trim();
		return (v.length() == 0) ? null : Long.valueOf(v);
	}
}
