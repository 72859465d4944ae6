package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;

/**
 * Start-time helpers of the web server settings: the default server.xml kept in
 * conf/server_bkp_xml replaces a corrupted conf/server.xml, and the web server is switched
 * between http and https.
 */
public class OpmStartupUtil
{
	public static final String SERVER_XML_BACKUP = FileConstants.CONF_DIR + "server_bkp_xml" + File.separator + "server.xml";//No I18N

	private static final OpmStartupUtil INSTANCE = new OpmStartupUtil();

	private OpmStartupUtil()
	{
	}

	public static OpmStartupUtil getInstance()
	{
		return INSTANCE;
	}

	/** Puts the default server.xml in place of conf/server.xml; false when it could not. */
	public boolean updateAndReplaceServerXML()
	{
		try
		{
			Files.copy(new File(SERVER_XML_BACKUP).toPath(), new File(FileConstants.SERVER_XML).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			OpManagerLogger.printErr(1, "OpmStartupUtil.updateAndReplaceServerXML :: cannot copy " + SERVER_XML_BACKUP, e);//No I18N
			return false;
		}
	}

	public boolean isHttpsEnabled()
	{
		return NmsUtil.isHttpsEnabled();
	}

	/**
	 * Switches the web server to the protocol ("https" or "http") when the state is "Enable"
	 * (to the other one when "Disable"): the Connector of conf/server.xml gets SSLEnabled, scheme
	 * and secure for it, and conf/serverparameters.conf gets HTTPS_ENABLED, which is read again.
	 */
	public void setHttpsProperties(String protocol, String state) throws Exception
	{
		boolean https = "https".equalsIgnoreCase(protocol) == "Enable".equalsIgnoreCase(state);//No I18N
		File serverXml = new File(FileConstants.SERVER_XML);
		Document doc = XmlUtil.parseXML(serverXml);
		NodeList connectors = doc.getElementsByTagName("Connector");//No I18N
		for (int i = 0; i < connectors.getLength(); i++)
		{
			Element connector = (Element) connectors.item(i);
			connector.setAttribute("SSLEnabled", String.valueOf(https));//No I18N
			connector.setAttribute("scheme", https ? "https" : "http");//No I18N
			connector.setAttribute("secure", String.valueOf(https));//No I18N
		}
		XmlUtil.saveDocument(doc, serverXml);

		File params = new File(FileConstants.SERVERPARAMETERS_CONF);
		List<String> lines = params.exists() ? Files.readAllLines(params.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
		String entry = "HTTPS_ENABLED " + https;//No I18N
		boolean replaced = false;
		for (int i = 0; i < lines.size(); i++)
		{
			String line = lines.get(i).trim();
			if (line.matches("HTTPS_ENABLED([\\s=:].*)?"))//No I18N
			{
				lines.set(i, entry);
				replaced = true;
			}
		}
		if (!replaced)
		{
			lines.add(entry);
		}
		Files.write(params.toPath(), lines, StandardCharsets.UTF_8);
		NmsUtil.readServerParams();
		OpManagerLogger.printLog(2, "OpmStartupUtil.setHttpsProperties :: web server set to " + (https ? "https" : "http"));//No I18N
	}
}
