package com.adventnet.me.opmanager.server.discovery.customdiscovery;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;

/**
 * The custom device templates, conf/customdiscovery/CustomDeviceTemplates.xml: one element
 * &lt;template type="device type" class="collector class"/&gt; per custom device type, the class
 * implementing DeviceDiscoveryInterface.
 */
public class CustomTemplateParser
{
	private static final String TEMPLATES_FILE = FileConstants.CONF_DIR + "customdiscovery" + File.separator + "CustomDeviceTemplates.xml";//No I18N

	private static CustomTemplateParser instance = new CustomTemplateParser();

	public static CustomTemplateParser getInstance()
	{
		return instance;
	}

	/** Device type to collector class name; empty when there are no templates. */
	public Map<String, String> getTypeVsClassMap()
	{
		Map<String, String> typeVsClass = new HashMap<String, String>();
		File file = new File(TEMPLATES_FILE);
		if (!file.isFile())
		{
			return typeVsClass;
		}
		try
		{
			Document doc = XmlUtil.getSafeDocumentBuilder().parse(file);
			NodeList templates = doc.getElementsByTagName("template");//No I18N
			for (int i = 0; i < templates.getLength(); i++)
			{
				Element template = (Element) templates.item(i);
				String type = template.getAttribute("type");//No I18N
				String cls = template.getAttribute("class");//No I18N
				if (!type.isEmpty() && !cls.isEmpty())
				{
					typeVsClass.put(type, cls);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CustomTemplateParser :: cannot read " + TEMPLATES_FILE, e);//No I18N
		}
		return typeVsClass;
	}
}
