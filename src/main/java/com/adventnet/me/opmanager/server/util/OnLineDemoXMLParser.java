package com.adventnet.me.opmanager.server.util;

import java.io.File;

import org.w3c.dom.Document;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;

/**
 * Whether the server runs as a public online demo, in which changes are refused: set by
 * conf/OnLineDemo.xml, whose root element has enabled="true". Read once.
 */
public class OnLineDemoXMLParser
{
	public static final String ONLINE_DEMO_XML = FileConstants.CONF_DIR + "OnLineDemo.xml";//No I18N

	private static OnLineDemoXMLParser instance = null;

	private final boolean onLineDemo;

	private OnLineDemoXMLParser()
	{
		boolean demo = false;
		File f = new File(ONLINE_DEMO_XML);
		if (f.isFile())
		{
			try
			{
				Document doc = XmlUtil.parseXML(f);
				demo = "true".equalsIgnoreCase(doc.getDocumentElement().getAttribute("enabled"));//No I18N
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "OnLineDemoXMLParser :: cannot read " + ONLINE_DEMO_XML, e);//No I18N
			}
		}
		onLineDemo = demo;
	}

	public static synchronized OnLineDemoXMLParser getInstance()
	{
		if (instance == null)
		{
			instance = new OnLineDemoXMLParser();
		}
		return instance;
	}

	public boolean isOnLineDemo()
	{
		return onLineDemo;
	}
}
