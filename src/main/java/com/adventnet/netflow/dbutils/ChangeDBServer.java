package com.adventnet.netflow.dbutils;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The database the server persists to, as conf/customer-config.xml gives it to the persistence
 * layer: the "DBName" configuration entry and, for a database that needs one, the "MasterKey"
 * entry (the encrypted master key of its encrypted columns).
 */
public class ChangeDBServer
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");

	/**
	 * Writes the database name and the encrypted master key (left as it is when null) into
	 * customer-config.xml, making the file when there is none.
	 */
	public static synchronized void setPersistence(String dbName, String masterKey) throws Exception
	{
		File configFile = new File(FileConstants.CUSTOMER_CONFIG_XML);
		Document doc;
		if (configFile.exists())
		{
			doc = XmlUtil.parseXML(configFile);
		}
		else
		{
			DocumentBuilder builder = XmlUtil.getSafeDocumentBuilder();
			doc = builder.newDocument();
			doc.appendChild(doc.createElement("customer-config"));
			configFile.getParentFile().mkdirs();
		}
		setConfiguration(doc, "DBName", dbName);
		if (masterKey != null)
		{
			setConfiguration(doc, "MasterKey", masterKey);
		}
		XmlUtil.saveDocument(doc, configFile);
		LOGGER.log(Level.INFO, "Persistence set to " + dbName + " in " + configFile);
	}

	private static void setConfiguration(Document doc, String name, String value)
	{
		NodeList list = doc.getElementsByTagName("configuration");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element e = (Element) list.item(i);
			if (name.equals(e.getAttribute("name")))
			{
				e.setAttribute("value", value);
				return;
			}
		}
		Element e = doc.createElement("configuration");
		e.setAttribute("name", name);
		e.setAttribute("value", value);
		doc.getDocumentElement().appendChild(e);
	}
}
