package com.adventnet.netutils.fw.alert;

/**
 * Alert types of the switch-port mapper that send a mail or a syslog message.
 */
public class SPMAlert extends ToolAlertConfig
{
	private static final SPMAlert INSTANCE = new SPMAlert();

	private SPMAlert()
	{
		super("SWITCH_PORT_MAPPER");
	}

	public static SPMAlert getInstance()
	{
		return INSTANCE;
	}
}
