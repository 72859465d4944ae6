package com.adventnet.netflow.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens the ports of the server's listeners (flow collector, trap listener, ...) in the Windows
 * firewall. Elsewhere the host's firewall is not managed by the program.
 */
public class PortCheckApiHandler
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final PortCheckApiHandler INSTANCE = new PortCheckApiHandler();

	public static PortCheckApiHandler getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Adds a firewall rule named ruleName for the port and protocol ("UDP"/"TCP") in the direction
	 * ("IN"/"OUT") with the new action (e.g. "Allow" where it was "Block"); enabled says whether
	 * the rule is on. Answers whether the rule was added.
	 */
	public boolean addFireWallPort(String ruleName, String port, String group, String protocol, String oldAction, String newAction, String direction, boolean enabled)
	{
		if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows"))
		{
			LOGGER.log(Level.FINE, "no firewall rule added for {0} ({1}/{2}): not a Windows host", new Object[] {ruleName, protocol, port});
			return false;
		}
		try
		{
			Process p = new ProcessBuilder("netsh", "advfirewall", "firewall", "add", "rule", "name=" + ruleName,
				"dir=" + ("OUT".equalsIgnoreCase(direction) ? "out" : "in"), "action=" + newAction.toLowerCase(),
				"protocol=" + protocol, "localport=" + port, "enable=" + (enabled ? "yes" : "no")).redirectErrorStream(true).start();
			return p.waitFor() == 0;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not add the firewall rule " + ruleName, e);
			return false;
		}
	}
}
