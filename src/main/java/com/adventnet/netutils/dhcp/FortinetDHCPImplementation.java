package com.adventnet.netutils.dhcp;

import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.persistence.Row;

/**
 * DHCP of a Fortinet firewall. Its scopes and leases are read over telnet/SSH (FortinetDevices,
 * scan by "CLI") the same way as the CLI scan of the other firewalls (PaloAltoImplementation);
 * the REST-API login of the firewall is kept in FortinetDHCP (FortinetDHCPUtil), but no scan
 * over that API is made, so such a server is refused.
 */
public class FortinetDHCPImplementation extends PaloAltoImplementation
{
	private static final Logger LOGGER = Logger.getLogger(FortinetDHCPImplementation.class.getName());

	@Override
	public String scanAndAddDHCPServer(String dhcpServerIP, HttpServletRequest request, String requestType)
	{
		if (!"CLI".equalsIgnoreCase(request.getParameter("scanBy")))
		{
			LOGGER.log(Level.INFO, "FortinetDHCPImplementation: {0} refused, scan by {1}", new Object[] {dhcpServerIP, request.getParameter("scanBy")});
			return I18nUtil.getMsg("opu.ipam.DHCP_SCAN_BY_CLI_ONLY");
		}
		return super.scanAndAddDHCPServer(dhcpServerIP, request, requestType);
	}

	@Override
	public LinkedHashMap getDHCPCredentialDetails(Row serverRow)
	{
		if ("RestAPI".equalsIgnoreCase("" + serverRow.get("Scanby")))
		{
			String dhcpServerIP = "" + serverRow.get("ServerAddress");
			LinkedHashMap map = new FortinetDHCPUtil().getFortinetDHCPUserName(dhcpServerIP);
			if (map == null)
			{
				map = new LinkedHashMap();
			}
			map.put("dhcp-server-address", dhcpServerIP);
			map.put("scan-by", "RestAPI");
			return map;
		}
		return super.getDHCPCredentialDetails(serverRow);
	}

	@Override
	public String updateDHCPCredentialDetails(Row serverRow, HttpServletRequest request)
	{
		if ("RestAPI".equalsIgnoreCase("" + serverRow.get("Scanby")))
		{
			String timeout = request.getParameter("timeout");
			String retries = request.getParameter("retries");
			return new FortinetDHCPUtil().updateFortinetFirewall("" + serverRow.get("ServerAddress"), request.getParameter("loginName"), request.getParameter("password"),
					timeout != null && timeout.matches("\\d+") ? Integer.parseInt(timeout) : 10, retries != null && retries.matches("\\d+") ? Integer.parseInt(retries) : 1);
		}
		return super.updateDHCPCredentialDetails(serverRow, request);
	}
}
