package com.calvodex.opmanager.agent.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.calvodex.opmanager.agent.logger.AgentLogger;

/**
 * Server side of the monitoring agents. An agent reaches the server, not the other way round: requests
 * for a device wait in its queue until the device's agent collects them at its next contact, and the
 * agent's last contact decides whether the device is reachable. This tree has no agent receiver, so
 * no agent ever answers: requests are queued and time out, and availability falls back to ping.
 */
public class AgentUtil
{
	/** How long an agent may stay silent before its device counts as unreachable (ms). */
	private static final long AGENT_CONTACT_TIMEOUT = Long.getLong("agent.contact.timeout", 5 * 60 * 1000L);

	/** How long a request for data waits for the agent's answer (ms). */
	private static final long AGENT_RESPONSE_TIMEOUT = Long.getLong("agent.response.timeout", 30 * 1000L);

	/** Last contact time of the agent of each device. */
	private static final Map<String, Long> LAST_CONTACT = new ConcurrentHashMap<String, Long>();

	/** Requests waiting for the agent of each device. */
	private static final Map<String, Queue<Properties>> PENDING = new ConcurrentHashMap<String, Queue<Properties>>();

	/** Answers given by agents, by request. */
	private static final Map<Properties, Map> RESPONSES = new ConcurrentHashMap<Properties, Map>();

	/**
	 * Availability of a device judged by its agent: "result" is true while the agent has been in touch
	 * within the contact timeout; "DEVICE_DOWN" is true when the agent has been heard from before but
	 * has gone silent (so a ping is not tried).
	 */
	public static Properties getAgentAvailProps(String deviceName)
	{
		Properties props = new Properties();
		Long last = LAST_CONTACT.get(deviceName);
		boolean up = last != null && System.currentTimeMillis() - last <= AGENT_CONTACT_TIMEOUT;
		props.setProperty("result", String.valueOf(up));
		props.setProperty("DEVICE_DOWN", String.valueOf(last != null && !up));
		return props;
	}

	/** Queues a status request for the agent of a device that has just come back, so it resends its data. */
	public static void sendRequestToAgentDevice(String deviceName)
	{
		Properties request = new Properties();
		request.setProperty("REQUEST_TYPE", "DEVICE_STATUS");
		request.setProperty("actionToCall", "sync");
		queueRequest(deviceName, request);
		AgentLogger.printLog(2, "Status request queued for the agent of " + deviceName);
	}

	/**
	 * Hands a request to the agent of a device. When waitForResponse is true, waits up to the response
	 * timeout for the agent's answer and returns it; a request no agent answers gives a map with ErrMsg.
	 */
	public static Object getDataforRequestViaAgent(Properties requestDetails, String deviceName, Boolean waitForResponse)
	{
		queueRequest(deviceName, requestDetails);
		if (!Boolean.TRUE.equals(waitForResponse))
		{
			return null;
		}
		long end = System.currentTimeMillis() + AGENT_RESPONSE_TIMEOUT;
		synchronized (requestDetails)
		{
			while (!RESPONSES.containsKey(requestDetails) && System.currentTimeMillis() < end)
			{
				try
				{
					requestDetails.wait(Math.max(1, end - System.currentTimeMillis()));
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		Map response = RESPONSES.remove(requestDetails);
		if (response != null)
		{
			return response;
		}
		Queue<Properties> queue = PENDING.get(deviceName);
		if (queue != null)
		{
			queue.remove(requestDetails);
		}
		Map err = new HashMap();
		err.put("ErrMsg", "No response from the agent of " + deviceName);
		AgentLogger.printLog(1, "No response from the agent of " + deviceName + " for " + requestDetails.getProperty("REQUEST_TYPE"));
		return err;
	}

	private static void queueRequest(String deviceName, Properties request)
	{
		Queue<Properties> queue = PENDING.computeIfAbsent(deviceName, k -> new ConcurrentLinkedQueue<Properties>());
		if (!queue.contains(request))
		{
			queue.add(request);
		}
	}
}
