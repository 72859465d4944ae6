package com.calvodex.opmanager.agent;

/**
 * Status handling of agent-monitored devices.
 */
public class AgentStatusHandler
{
	/** Whether a device whose agent does not answer is pinged before it is marked down (system property agent.pingcheck, default on). */
	public static boolean isAgentPingCheckAllowed = !"false".equalsIgnoreCase(System.getProperty("agent.pingcheck"));
}
