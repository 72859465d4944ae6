package com.adventnet.me.appmanager;

import java.io.File;
import java.util.HashMap;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The application discovery table of the plug-in (working/conf/ADMProcessList.xml of its
 * home): for each process name, the texts that, found in its command line, tell the application
 * type it runs:
 * <pre>
 * &lt;processes&gt;
 *   &lt;process name="java"&gt;&lt;search key="catalina" type="Tomcat Server"/&gt;&lt;/process&gt;
 * &lt;/processes&gt;
 * </pre>
 */
public class ADMXMLHandler
{
	/** Process name to search text to application type; empty when the plug-in has no table. */
	public static TreeMap<String, HashMap<String, String>> getProcessMap()
	{
		TreeMap<String, HashMap<String, String>> map = new TreeMap<String, HashMap<String, String>>();
		File file = new File(CommonUtil.APM_HOME + CommonUtil.FS + "working" + CommonUtil.FS + "conf" + CommonUtil.FS + "ADMProcessList.xml");//No I18N
		if (!file.isFile())
		{
			return map;
		}
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);//No I18N
			factory.setExpandEntityReferences(false);
			Document doc = factory.newDocumentBuilder().parse(file);
			NodeList processes = doc.getElementsByTagName("process");//No I18N
			for (int i = 0; i < processes.getLength(); i++)
			{
				Element process = (Element) processes.item(i);
				HashMap<String, String> searches = map.computeIfAbsent(process.getAttribute("name"), k -> new HashMap<String, String>());//No I18N
				NodeList keys = process.getElementsByTagName("search");//No I18N
				for (int k = 0; k < keys.getLength(); k++)
				{
					Element search = (Element) keys.item(k);
					searches.put(search.getAttribute("key"), search.getAttribute("type"));//No I18N
				}
			}
		}
		catch (Exception e)
		{
			APMPluginLogger.error(1, "ADMXMLHandler : cannot read " + file, e);//No I18N
		}
		return map;
	}
}
