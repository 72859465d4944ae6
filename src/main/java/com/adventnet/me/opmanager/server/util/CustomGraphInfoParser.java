package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads conf/opmanager_diagnostics.xml: which monitor (graph name + protocol) carries which
 * diagnostic, e.g. <Graph name="WMI-CPUUtilization" protocol="WMI" diagnosticName="CPU"/>.
 * Alarms of a monitor that has a diagnostic get the top processes of that diagnostic.
 */
public class CustomGraphInfoParser
{
	private static final Logger LOGGER = Logger.getLogger("CustomGraphInfoParser");//No I18N
	static final String DIAGNOSTICS_FILE = "conf" + File.separator + "opmanager_diagnostics.xml";//No I18N
	private static CustomGraphInfoParser parser = null;

	private final Map<String, String> diagnosticNames = new HashMap<String, String>();

	CustomGraphInfoParser(File file)
	{
		if (!file.exists())
		{
			return;
		}
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);//No I18N
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			NodeList graphs = doc.getElementsByTagName("Graph");//No I18N
			for (int i = 0; i < graphs.getLength(); i++)
			{
				Element graph = (Element) graphs.item(i);
				String diagnostic = graph.getAttribute("diagnosticName");//No I18N
				if (!diagnostic.equals(""))
				{
					diagnosticNames.put(key(graph.getAttribute("name"), graph.getAttribute("protocol")), diagnostic);//No I18N
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Unable to read " + file, e);//No I18N
		}
	}

	public static synchronized CustomGraphInfoParser getInstance()
	{
		if (parser == null)
		{
			parser = new CustomGraphInfoParser(new File(System.getProperty("server.home", "."), DIAGNOSTICS_FILE));//No I18N
		}
		return parser;
	}

	private static String key(String name, String protocol)
	{
		return name + "\u0000" + protocol;
	}

	/** Diagnostic name of the monitor, or null when it has none. */
	public String getDiagnosticName(String name, String protocol)
	{
		return diagnosticNames.get(key(name, protocol));
	}
}
