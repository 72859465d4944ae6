package com.adventnet.netflow.dbutils;

import java.io.File;

/**
 * Where the flow module's installation files lie under server.home.
 */
public class NFInstallUtil
{
	private static String home()
	{
		return System.getProperty("server.home", ".");
	}

	/** conf/netflow/nfa.properties: the flow module's settings (working mode, raw table list, ...). */
	public static String getNFPropertiesFile()
	{
		return home() + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";
	}

	/** conf/server.xml: the web server's connectors (ports). */
	public static String getServerXML()
	{
		return home() + File.separator + "conf" + File.separator + "server.xml";
	}
}
