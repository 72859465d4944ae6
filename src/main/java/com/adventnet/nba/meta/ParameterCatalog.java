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
 * The settings of the behaviour analysis engine, read from its parameter file:
 * &lt;parameter id="..."&gt;&lt;value&gt;...&lt;/value&gt;&lt;/parameter&gt; elements, from
 * conf/nba/Parameters.xml under server.home when there is one, else from the one shipped on the
 * class path. A setting not in the file is null (the callers then take their default).
 */
public class ParameterCatalog implements Catalog
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nba");
	private static final String FILE = "conf/nba/Parameters.xml";
	private static final ParameterCatalog INSTANCE = new ParameterCatalog();
	private volatile HashMap<String, Parameter> params = null;

	public static ParameterCatalog getInstance()
	{
		return INSTANCE;
	}

	public Parameter get(String id)
	{
		if (params == null)
		{
			reinit();
		}
		return params.get(id);
	}

	public boolean isInit()
	{
		return params != null;
	}

	public synchronized void reinit()
	{
		HashMap<String, Parameter> map = new HashMap<String, Parameter>();
		File f = new File(System.getProperty("server.home", "."), FILE);
		try (InputStream in = f.isFile() ? new FileInputStream(f) : ParameterCatalog.class.getResourceAsStream("/" + FILE))
		{
			if (in != null)
			{
				Document doc = XmlUtil.getSafeDocumentBuilder().parse(in);
				NodeList list = doc.getElementsByTagName("parameter");
				for (int i = 0; i < list.getLength(); i++)
				{
					Element e = (Element) list.item(i);
					NodeList values = e.getElementsByTagName("value");
					String value = (values.getLength() == 0) ? null : values.item(0).getTextContent().trim();
					map.put(e.getAttribute("id"), new Parameter(e.getAttribute("id"), value));
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read " + FILE, e);
		}
		params = map;
	}
}
