package com.adventnet.netflow.flow.util;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.netflow.dbutils.NFInstallUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The ports of the flow module: the flow listener ports (NETFLOW_LISTENER_PORT, comma separated)
 * kept in conf/netflow/NetFlowPorts.xml under server.home (a properties XML file), and the web
 * server port the flow generators are told to report to.
 */
public class NetFlowParamsHandler
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final NetFlowParamsHandler INSTANCE = new NetFlowParamsHandler();

	public static NetFlowParamsHandler getInstance()
	{
		return INSTANCE;
	}

	private static File portFile()
	{
		return new File(System.getProperty("server.home", "."), "conf" + File.separator + "netflow" + File.separator + "NetFlowPorts.xml");
	}

	private synchronized Properties load()
	{
		Properties props = new Properties();
		File f = portFile();
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				props.loadFromXML(in);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "could not read " + f, e);
			}
		}
		return props;
	}

	/** The port setting of this name; the listener port (NetFlowUtil.NETFLOW_LISTENER_PORT) when none is saved. */
	public String getPort(String name)
	{
		String port = load().getProperty(name);
		if (port == null && "NETFLOW_LISTENER_PORT".equals(name))
		{
			port = NetFlowUtil.NETFLOW_LISTENER_PORT;
		}
		return port;
	}

	/** Saves the given port settings over the saved ones. */
	public synchronized void updatePortXml(Properties ports)
	{
		Properties props = load();
		props.putAll(ports);
		File f = portFile();
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f))
		{
			props.storeToXML(out, "flow module ports");
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not write " + f, e);
		}
	}

	/**
	 * Writes new web server ports into the connectors of conf/server.xml: HTTPS_PORT to the
	 * secure connector (SSLEnabled, secure or scheme https), HTTP_PORT to the other HTTP one;
	 * AJP connectors are left alone. Nothing is written when the file is not there.
	 */
	public synchronized void updateSeverXML(Properties ports)
	{
		File f = new File(NFInstallUtil.getServerXML());
		if (!f.exists())
		{
			LOGGER.log(Level.WARNING, "no web server settings at " + f + "; ports not updated");
			return;
		}
		try
		{
			Document doc = XmlUtil.parseXML(f);
			NodeList connectors = doc.getElementsByTagName("Connector");
			for (int i = 0; i < connectors.getLength(); i++)
			{
				Element c = (Element) connectors.item(i);
				if (c.getAttribute("protocol").toUpperCase().startsWith("AJP"))
				{
					continue;
				}
				boolean secure = "true".equalsIgnoreCase(c.getAttribute("SSLEnabled")) || "true".equalsIgnoreCase(c.getAttribute("secure")) || "https".equalsIgnoreCase(c.getAttribute("scheme"));
				String port = ports.getProperty(secure ? "HTTPS_PORT" : "HTTP_PORT");
				if (port != null)
				{
					c.setAttribute("port", port.trim());
				}
			}
			XmlUtil.saveDocument(doc, f);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not update " + f, e);
		}
	}

	/** The web server's port in use: HTTPS_PORT when HTTPS is on, else HTTP_PORT. */
	public HashMap getWebServerPort()
	{
		String key = NmsUtil.isHttpsEnabled() ? "HTTPS_PORT" : "HTTP_PORT";
		HashMap port = new HashMap();
		port.put(key, NmsUtil.getWebServerPortDetails().get(key));
		return port;
	}
}
