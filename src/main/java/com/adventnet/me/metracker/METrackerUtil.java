package com.adventnet.me.metracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Ids of this installation for the evaluation tracking.
 */
public class METrackerUtil
{
	static File trackingDir()
	{
		return new File(System.getProperty("server.home", "."), "conf" + File.separator + "METracking");//No I18N
	}

	/** The installation's DID, from conf/METracking/METracking.properties; null when it has none. */
	public static String getDIDValue()
	{
		File file = new File(trackingDir(), "METracking.properties");//No I18N
		if (!file.isFile())
		{
			return null;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			props.load(in);
		}
		catch (Exception e)
		{
			return null;
		}
		return props.getProperty("DID");//No I18N
	}
}
