package com.adventnet.me.opmanager.watchdog.dc;

/**
 * A data collection of a device that stopped for a reason found in the background (threads
 * blocked, a device template missing): the device, the protocol, the reason code and its text.
 */
public class FailedPDBackgroundActions
{
	private final String agent;
	private final Protocols protocol;
	private final int reasonCode;
	private final String reason;

	public FailedPDBackgroundActions(String agent, Protocols protocol, int reasonCode, String reason)
	{
		this.agent = agent;
		this.protocol = protocol;
		this.reasonCode = reasonCode;
		this.reason = reason;
	}

	String getAgent()
	{
		return agent;
	}

	Protocols getProtocol()
	{
		return protocol;
	}

	int getReasonCode()
	{
		return reasonCode;
	}

	String getReason()
	{
		return reason;
	}
}
