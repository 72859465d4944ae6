package com.adventnet.netutils.ciscomgmt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.SnmpPing;

/**
 * Checks the router a user gave to a Cisco tool before the tool reads it: a host name that
 * resolves, a community, and an SNMP agent that answers with that community. The reason of a
 * refusal is kept for the page.
 */
public class InputUtil
{
	private static final Logger LOGGER = Logger.getLogger(InputUtil.class.getName());

	/** Seconds the agent is given to answer the check. */
	private static final int TIMEOUT = 5;

	private final String userName;
	private String errorMessage = "";

	public InputUtil(String userName)
	{
		this.userName = userName;
	}

	public boolean verifyInput(String host, String community, int port, int retries)
	{
		errorMessage = "";
		if (host == null || host.trim().length() == 0)
		{
			errorMessage = I18nUtil.getMsg("opu.remarks.UNKNOWN_HOST");
			return false;
		}
		try
		{
			InetAddress.getByName(host.trim());
		}
		catch (UnknownHostException ex)
		{
			LOGGER.log(Level.INFO, "InputUtil: {0} (user {1}) does not resolve", new Object[] {host, userName});
			errorMessage = I18nUtil.getMsg("opu.remarks.UNKNOWN_HOST");
			return false;
		}
		if (community == null || community.length() == 0)
		{
			errorMessage = I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP");
			return false;
		}
		if (!new SnmpPing().snmpping(host.trim(), community, port, retries, TIMEOUT))
		{
			LOGGER.log(Level.INFO, "InputUtil: {0} (user {1}) does not answer SNMP", new Object[] {host, userName});
			errorMessage = I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP");
			return false;
		}
		return true;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
