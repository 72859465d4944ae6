package com.adventnet.netutils.fw;

import java.io.File;

/**
 * Names of the tools module's files.
 */
public class NetUtilsConstants
{
	/** Settings file of the module (logger level, ...), relative to the server home. */
	public static final String NETUTILS_DATA_CONFIG_FILE = "conf" + File.separator + "NetUtilsData.xml";
}
