package com.adventnet.netutils.spm.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.util.CommonUtil;

/**
 * Helpers shared by the switch-port mapper screens and scans.
 */
public class SPMCommonUtil
{
	private static final Logger LOGGER = Logger.getLogger(SPMCommonUtil.class.getName());
	private static volatile String opUtilsMachineIP;

	/**
	 * The address of this server, looked up once before scans start, so that the MAC found for it
	 * on a switch port can be told apart from the other hosts.
	 */
	public static String getIPofOpUtilsMachine()
	{
		if (opUtilsMachineIP == null)
		{
			opUtilsMachineIP = CommonUtil.getServerIP();
			LOGGER.log(Level.INFO, "SPMCommonUtil: address of this server {0}", opUtilsMachineIP);
		}
		return opUtilsMachineIP;
	}
}
