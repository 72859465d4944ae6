package com.adventnet.netutils.fw.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * First-start discovery of the tools module: the subnet of this server is added to IP address
 * management (or approved where it was found already) and scanned.
 */
public class OpUtilsAutoDiscovery
{
	private static final Logger LOGGER = Logger.getLogger(OpUtilsAutoDiscovery.class.getName());
	private static final OpUtilsAutoDiscovery INSTANCE = new OpUtilsAutoDiscovery();

	public static OpUtilsAutoDiscovery getInstance()
	{
		return INSTANCE;
	}

	public void initiateAutoDiscovery()
	{
		LOGGER.log(Level.INFO, "OpUtilsAutoDiscovery: adding and scanning the local subnet of {0}", CommonUtil.getServerIP());
		IPResourceUtil.addOrApproveLocalSubnet();
	}
}
