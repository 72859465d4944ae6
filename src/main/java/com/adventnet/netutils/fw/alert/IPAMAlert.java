package com.adventnet.netutils.fw.alert;

/**
 * Alert types of IP address management (IPv4, IPv6 and DHCP) that send a mail or a syslog message.
 */
public class IPAMAlert extends ToolAlertConfig
{
	private static final IPAMAlert INSTANCE = new IPAMAlert();

	private IPAMAlert()
	{
		super("IP_ADDRESS_MANAGER");
	}

	public static IPAMAlert getInstance()
	{
		return INSTANCE;
	}
}
