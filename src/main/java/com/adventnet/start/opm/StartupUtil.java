package com.adventnet.start.opm;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Start-time facts of a server installation read from its files.
 */
public class StartupUtil
{
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");//No I18N

	/**
	 * The port the web server of the installation at rootDir answers on: the port of the
	 * connector of conf/server.xml for the protocol in use (the secure one, SSLEnabled, secure or
	 * scheme https, when HTTPS is on; else the other HTTP one); the port of the server
	 * parameters when the file names none.
	 */
	public static String getServerPort(String rootDir)
	{
		boolean https = NmsUtil.isHttpsEnabled();
		File serverXml = new File(rootDir, "conf" + File.separator + "server.xml");//No I18N
		if (serverXml.isFile())
		{
			try
			{
				NodeList connectors = XmlUtil.parseXML(serverXml).getElementsByTagName("Connector");//No I18N
				for (int i = 0; i < connectors.getLength(); i++)
				{
					Element c = (Element) connectors.item(i);
					if (c.getAttribute("protocol").toUpperCase().startsWith("AJP") || c.getAttribute("port").isEmpty())//No I18N
					{
						continue;
					}
					boolean secure = "true".equalsIgnoreCase(c.getAttribute("SSLEnabled")) || "true".equalsIgnoreCase(c.getAttribute("secure")) || "https".equalsIgnoreCase(c.getAttribute("scheme"));//No I18N
					if (secure == https)
					{
						return c.getAttribute("port").trim();//No I18N
					}
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "StartupUtil.getServerPort :: cannot read " + serverXml, e);//No I18N
			}
		}
		return NmsUtil.getWebServerPort();
	}
}
