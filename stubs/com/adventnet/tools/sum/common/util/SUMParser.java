// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.common.util.SUMParser): reads the client's
// settings from SmartUpdateManager.xml (elements General, Client, TransportClient, their
// attributes the settings; SessionClient too) and records the date of the last update check there.
package com.adventnet.tools.sum.common.util;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class SUMParser
{
	private static SUMParser instance = null;
	private Document doc = null;

	public static synchronized SUMParser getInstance()
	{
		if (instance == null)
		{
			instance = new SUMParser();
		}
		return instance;
	}

	private File file()
	{
		return new File(SUMUtil.getSmartConfDir(), "SmartUpdateManager.xml");
	}

	private synchronized Document doc() throws Exception
	{
		if (doc == null)
		{
			doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(file());
		}
		return doc;
	}

	private Properties props(String element)
	{
		Properties p = new Properties();
		try
		{
			NodeList nl = doc().getElementsByTagName(element);
			if (nl.getLength() > 0)
			{
				NamedNodeMap attrs = nl.item(0).getAttributes();
				for (int i = 0; i < attrs.getLength(); i++)
				{
					p.setProperty(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				}
			}
		}
		catch (Exception e)
		{
			SUMUtil.printError("Unable to read " + file() + ": " + e);
		}
		return p;
	}

	/** Whether the client is to look for updates (Client SmartUpdate="true"); fails when the file can't be read. */
	public boolean isSmartUpdateForClient() throws Exception
	{
		doc();
		return "true".equalsIgnoreCase(props("Client").getProperty("SmartUpdate"));
	}

	public Properties getGeneralProps() { return props("General"); }

	public Properties getClientProps() { return props("Client"); }

	public Properties getTransportClientClassProps() { return props("TransportClient"); }

	public Properties getSessionClientClassProps() { return props("SessionClient"); }

	/** Records the time of the last update check (Client LastUpdateDate) in the file. */
	public synchronized void updateDate(long time)
	{
		try
		{
			NodeList nl = doc().getElementsByTagName("Client");
			if (nl.getLength() > 0)
			{
				((Element) nl.item(0)).setAttribute("LastUpdateDate", String.valueOf(time));
				TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(doc()), new StreamResult(file()));
			}
		}
		catch (Exception e)
		{
			SUMUtil.printError("Unable to record the update date: " + e);
		}
	}

	public synchronized void dispose()
	{
		doc = null;
	}
}
