package com.adventnet.me.itom.framework.customviews;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The custom view settings of the modules, read once from conf/CustomViewConfig.xml: a View
 * element a module (attributes module, reportModuleID, columns, headerSequence, sortBy, groupBy,
 * permissions and ignoreColumnFilterandFunction, both comma separated) with DisplayableColumn
 * (id, name), OverrideCustomFunction (column, function) and CustomizedFetchColumn (id) elements,
 * the last holding Fetch elements whose attributes are the display names and fetches.
 */
public class CustomViewConfigParser
{
	static final String CONF_FILE = FileConstants.CONF_DIR + "CustomViewConfig.xml";//No I18N

	private static CustomViewConfigParser instance = null;
	private final Map<String, ViewConfig> views = new HashMap<String, ViewConfig>();

	private CustomViewConfigParser()
	{
		File f = new File(CONF_FILE);
		if (!f.isFile())
		{
			OpManagerLogger.printLog(2, "CustomViewConfigParser :: no custom view settings at " + f);//No I18N
			return;
		}
		try
		{
			Document doc = XmlUtil.parseXML(f);
			NodeList list = doc.getElementsByTagName("View");//No I18N
			for (int i = 0; i < list.getLength(); i++)
			{
				Element v = (Element) list.item(i);
				views.put(v.getAttribute("module"), parse(v));//No I18N
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CustomViewConfigParser :: cannot read " + f, e);//No I18N
		}
	}

	public static synchronized CustomViewConfigParser getInstance()
	{
		if (instance == null)
		{
			instance = new CustomViewConfigParser();
		}
		return instance;
	}

	/** The settings of the module's custom views; null for a module that has none. */
	public ViewConfig getViewConfig(String module)
	{
		return views.get(module);
	}

	private static ViewConfig parse(Element v)
	{
		Map<String, String> names = new HashMap<String, String>();
		NodeList list = v.getElementsByTagName("DisplayableColumn");//No I18N
		for (int i = 0; i < list.getLength(); i++)
		{
			Element e = (Element) list.item(i);
			names.put(e.getAttribute("id"), e.getAttribute("name"));//No I18N
		}
		Map<String, String> functions = new HashMap<String, String>();
		list = v.getElementsByTagName("OverrideCustomFunction");//No I18N
		for (int i = 0; i < list.getLength(); i++)
		{
			Element e = (Element) list.item(i);
			functions.put(e.getAttribute("column"), e.getAttribute("function"));//No I18N
		}
		Map<String, List<Map<String, String>>> fetches = new HashMap<String, List<Map<String, String>>>();
		list = v.getElementsByTagName("CustomizedFetchColumn");//No I18N
		for (int i = 0; i < list.getLength(); i++)
		{
			Element e = (Element) list.item(i);
			List<Map<String, String>> values = new ArrayList<Map<String, String>>();
			NodeList fl = e.getElementsByTagName("Fetch");//No I18N
			for (int j = 0; j < fl.getLength(); j++)
			{
				Map<String, String> m = new HashMap<String, String>();
				NamedNodeMap attrs = fl.item(j).getAttributes();
				for (int k = 0; k < attrs.getLength(); k++)
				{
					m.put(attrs.item(k).getNodeName(), attrs.item(k).getNodeValue());
				}
				values.add(m);
			}
			fetches.put(e.getAttribute("id"), values);//No I18N
		}
		return new ViewConfig(Integer.parseInt(v.getAttribute("reportModuleID").trim()), v.getAttribute("columns"), v.getAttribute("headerSequence"), attr(v, "sortBy"), attr(v, "groupBy"),//No I18N
				split(v.getAttribute("permissions")), split(v.getAttribute("ignoreColumnFilterandFunction")).toArray(new String[0]), names, functions, fetches);//No I18N
	}

	private static String attr(Element e, String name)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static Set<String> split(String list)
	{
		Set<String> set = new LinkedHashSet<String>();
		for (String s : list.split(","))
		{
			if (!s.trim().isEmpty())
			{
				set.add(s.trim());
			}
		}
		return set;
	}
}
