package com.adventnet.me.opmanager.networkpath.poll;

/**
 * One link of a traced path, between two answering hops: the time the traffic takes over it
 * and the loss at its far end.
 */
public class TraceTCPLinkDetails
{
	private final String sourceIP;
	private final String destinationIP;
	private final Double avgRTTValue;
	private final double packetLossPercentage;

	public TraceTCPLinkDetails(String sourceIP, String destinationIP, Double avgRTTValue, double packetLossPercentage)
	{
		this.sourceIP = sourceIP;
		this.destinationIP = destinationIP;
		this.avgRTTValue = avgRTTValue;
		this.packetLossPercentage = packetLossPercentage;
	}

	public String getSourceIP()
	{
		return sourceIP;
	}

	public String getDestinationIP()
	{
		return destinationIP;
	}

	/** Round-trip time (ms) added by the link; null when its far hop never answered in time. */
	public Double getAvgRTTValue()
	{
		return avgRTTValue;
	}

	public double getPacketLossPercentage()
	{
		return packetLossPercentage;
	}
}
