package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The definitions of how each hardware fact is collected, from DeviceMetrics.xml (the file of
 * conf/DeviceMetrics of the server home, else the one shipped with the server):
 * &lt;metric name="RAM" protocol="SNMP" vendor="*" deviceType="*" oid="..." functionalExpression="..." units="KBytes"/&gt;.
 * Every attribute of a matching element is given to the collector (value, oid, class, columns,
 * criteria, functionalExpression, units).
 */
public class DeviceMetricsXMLParser
{
	static final String RESOURCE = "/conf/DeviceMetrics/DeviceMetrics.xml";//No I18N

	private static volatile List<Map<String, String>> definitions;

	static List<Map<String, String>> load() throws Exception
	{
		File file = new File(System.getProperty("server.home", "."), RESOURCE.substring(1));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);//No I18N
		Document doc;
		if (file.isFile())
		{
			try (InputStream in = Files.newInputStream(file.toPath()))
			{
				doc = factory.newDocumentBuilder().parse(in);
			}
		}
		else
		{
			try (InputStream in = DeviceMetricsXMLParser.class.getResourceAsStream(RESOURCE))
			{
				if (in == null)
				{
					return new ArrayList<Map<String, String>>();
				}
				doc = factory.newDocumentBuilder().parse(in);
			}
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		NodeList metrics = doc.getElementsByTagName("metric");//No I18N
		for (int i = 0; i < metrics.getLength(); i++)
		{
			NamedNodeMap attrs = ((Element) metrics.item(i)).getAttributes();
			Map<String, String> def = new HashMap<String, String>();
			for (int a = 0; a < attrs.getLength(); a++)
			{
				def.put(attrs.item(a).getNodeName(), attrs.item(a).getNodeValue());
			}
			list.add(def);
		}
		return list;
	}

	private static boolean matches(String pattern, String value)
	{
		return pattern == null || "*".equals(pattern) || (value != null && pattern.equalsIgnoreCase(value));
	}

	/**
	 * Definitions of the fact for the protocol that fit the vendor and device type: those naming
	 * the vendor or type first, then the general ones (vendor and type "*" or absent).
	 */
	public static List<Map> getMetricInfo(String metricName, String protocol, String vendorName, String deviceType) throws Exception
	{
		if (definitions == null)
		{
			definitions = load();
		}
		List<Map> specific = new ArrayList<Map>();
		List<Map> general = new ArrayList<Map>();
		for (Map<String, String> def : definitions)
		{
			if (!metricName.equals(def.get("name")) || !protocol.equalsIgnoreCase(def.get("protocol")))//No I18N
			{
				continue;
			}
			String vendor = def.get("vendor");//No I18N
			String type = def.get("deviceType");//No I18N
			if (!matches(vendor, vendorName) || !matches(type, deviceType))
			{
				continue;
			}
			Map<String, String> info = new HashMap<String, String>(def);
			info.remove("name");//No I18N
			info.remove("protocol");//No I18N
			info.remove("vendor");//No I18N
			info.remove("deviceType");//No I18N
			boolean isGeneral = (vendor == null || "*".equals(vendor)) && (type == null || "*".equals(type));
			(isGeneral ? general : specific).add(info);
		}
		specific.addAll(general);
		return specific;
	}
}
