package com.adventnet.netflow.dbutils;

import com.adventnet.netflow.flow.util.NetFlowParamsHandler;

import java.io.File;
import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Port checks of the flow module: whether the flow listener ports (UDP) are free, and the web
 * server's ports as its server.xml connectors give them.
 */
public class PortCheckerUtil
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final PortCheckerUtil INSTANCE = new PortCheckerUtil();
	private final HashMap webServerPort = new HashMap();

	public static PortCheckerUtil getInstance()
	{
		return INSTANCE;
	}

	/** The flow listener ports, comma separated. */
	public static String getNetFlowPort()
	{
		return NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT");
	}

	/**
	 * The ports of the comma separated list that another program holds (a UDP socket cannot be
	 * bound to them), comma separated; "" when all are free.
	 */
	public static String checkPorts(String ports)
	{
		StringBuilder taken = new StringBuilder();
		for (String p : ports.split(","))
		{
			String port = p.trim();
			if (port.isEmpty())
			{
				continue;
			}
			try (DatagramSocket socket = new DatagramSocket(Integer.parseInt(port)))
			{
				socket.getLocalPort();
			}
			catch (Exception e)
			{
				taken.append((taken.length() == 0) ? "" : ",").append(port);
			}
		}
		return taken.toString();
	}

	/**
	 * Reads the HTTP connectors of a web server's server.xml: a secure one (SSLEnabled, secure or
	 * scheme https) gives HTTPS_PORT, another HTTP_PORT; AJP connectors are left out.
	 */
	public synchronized void parseXml(String serverXml)
	{
		webServerPort.clear();
		File f = new File(serverXml);
		if (!f.exists())
		{
			return;
		}
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(f);
			NodeList connectors = doc.getElementsByTagName("Connector");
			for (int i = 0; i < connectors.getLength(); i++)
			{
				Element c = (Element) connectors.item(i);
				if (c.getAttribute("protocol").toUpperCase().startsWith("AJP") || c.getAttribute("port").isEmpty())
				{
					continue;
				}
				boolean secure = "true".equalsIgnoreCase(c.getAttribute("SSLEnabled")) || "true".equalsIgnoreCase(c.getAttribute("secure")) || "https".equalsIgnoreCase(c.getAttribute("scheme"));
				webServerPort.put(secure ? "HTTPS_PORT" : "HTTP_PORT", c.getAttribute("port"));
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read " + serverXml, e);
		}
	}

	/** The ports the last parseXml found, HTTP_PORT and/or HTTPS_PORT. */
	public synchronized HashMap getWebServerPort()
	{
		return new HashMap(webServerPort);
	}
}
