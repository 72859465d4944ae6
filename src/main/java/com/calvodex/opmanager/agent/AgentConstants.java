package com.calvodex.opmanager.agent;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings and shared state of the monitoring agents.
 */
public class AgentConstants
{
	/** Whether an agent may report a new IP address for its device (system property agent.dynamicip.update, default on). */
	public static final boolean isDynamicIPUpdateAllowed = !"false".equalsIgnoreCase(System.getProperty("agent.dynamicip.update"));

	/** Names of network path monitors just added, whose configuration goes to the agent at its next sync. */
	public static final Set<String> agent_NPMonitorAddSyncCache = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
}
