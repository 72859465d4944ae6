package com.adventnet.netutils.fw.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.nms.util.Ping;

/**
 * Checks of a device a user enters: whether its name resolves and it answers a ping.
 */
public class InputValidator
{
	private static final Logger LOGGER = Logger.getLogger(InputValidator.class.getName());

	public static final String UNKNOWN_HOST = "opu.common.UnknownHost";
	public static final String NO_RESPONSE = "opu.common.NoResponse";

	/**
	 * Null when the host resolves and answers a ping, else the i18n key of the reason:
	 * opu.common.UnknownHost or opu.common.NoResponse.
	 */
	public static String checkAlivenessNew(String host)
	{
		if (host == null || host.trim().length() == 0)
		{
			return UNKNOWN_HOST;
		}
		try
		{
			InetAddress.getByName(host.trim());
		}
		catch (UnknownHostException e)
		{
			LOGGER.log(Level.INFO, "InputValidator: {0} does not resolve", host);
			return UNKNOWN_HOST;
		}
		if (!Ping.ping(host.trim()))
		{
			LOGGER.log(Level.INFO, "InputValidator: {0} does not answer a ping", host);
			return NO_RESPONSE;
		}
		return null;
	}

	/** As checkAlivenessNew, but the reason is the message text in the user's language. */
	public static String checkAliveness(String host)
	{
		String key = checkAlivenessNew(host);
		return key == null ? null : I18nUtil.getMsg(key);
	}

	/**
	 * Null when the host's SNMP agent answers with the community, else the i18n key of the reason:
	 * that of checkAlivenessNew, or opu.ql.NO_RESPONSE_SNMP when the host answers a ping only.
	 */
	public static String validateSNMPNode(String host, String community, int port, int retries, int timeout, int snmpVersion)
	{
		if (new SnmpPing().snmpping(host, community, port, retries, timeout, snmpVersion))
		{
			return null;
		}
		String key = checkAlivenessNew(host);
		return key != null ? key : "opu.ql.NO_RESPONSE_SNMP";
	}

	public static String validateSNMPNode(String host, String community, int port, int retries, int timeout)
	{
		return validateSNMPNode(host, community, port, retries, timeout, 1);
	}
}
