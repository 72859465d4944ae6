package com.adventnet.me.opmanager.networkpath.poll;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the trace runs of one poll found: per hop the address that answered and the round-trip
 * times of its probes (lost probes count as loss), and per run whether the destination was reached
 * and in how long.
 */
public class TraceTCPCMDOutput
{
	/** One hop of the path, over all the runs of the poll. */
	public static class HopDetails
	{
		private final int hopNumber;
		private String ipAddress;
		private final List<Double> rtts = new ArrayList<Double>();

		HopDetails(int hopNumber)
		{
			this.hopNumber = hopNumber;
		}

		public int getHopNumber()
		{
			return hopNumber;
		}

		/** Address that answered last for the hop; null when none answered. */
		public String getIpAddress()
		{
			return ipAddress;
		}

		/** Average round-trip time (ms) of the probes that were answered; null when none was. */
		public Double getAvgRTT()
		{
			double sum = 0;
			int n = 0;
			for (Double rtt : rtts)
			{
				if (rtt != null)
				{
					sum += rtt;
					n++;
				}
			}
			return n == 0 ? null : sum / n;
		}

		/** Share of the probes of the hop that got no answer, in percent. */
		public double getPacketLossPercentage()
		{
			if (rtts.isEmpty())
			{
				return 100;
			}
			int lost = 0;
			for (Double rtt : rtts)
			{
				if (rtt == null)
				{
					lost++;
				}
			}
			return lost * 100.0 / rtts.size();
		}
	}

	private final String destination;
	private final int port;
	private final Map<Integer, HopDetails> hops = new TreeMap<Integer, HopDetails>();
	/** Run number to the time (ms) the destination answered in; null when it was not reached. */
	private final Map<Integer, Double> runLatency = new TreeMap<Integer, Double>();

	public TraceTCPCMDOutput(String destination, int port)
	{
		this.destination = destination;
		this.port = port;
	}

	public String getDestination()
	{
		return destination;
	}

	public int getPort()
	{
		return port;
	}

	/** Adds a probe of a hop: the address that answered (or null) and its time, null when lost. */
	void addProbe(int hopNumber, String ipAddress, Double rtt)
	{
		HopDetails hop = hops.get(hopNumber);
		if (hop == null)
		{
			hop = new HopDetails(hopNumber);
			hops.put(hopNumber, hop);
		}
		if (ipAddress != null)
		{
			hop.ipAddress = ipAddress;
		}
		hop.rtts.add(rtt);
	}

	void setRunResult(int run, Double latency)
	{
		runLatency.put(run, latency);
	}

	public List<HopDetails> getAllHopDetailsList()
	{
		return new ArrayList<HopDetails>(hops.values());
	}

	/** Average time the destination answered in, over the runs that reached it; null when none did. */
	public Double getOverAllAvgLatency()
	{
		double sum = 0;
		int n = 0;
		for (Double latency : runLatency.values())
		{
			if (latency != null)
			{
				sum += latency;
				n++;
			}
		}
		return n == 0 ? null : sum / n;
	}

	public boolean isDestinationReachable()
	{
		return getOverAllAvgLatency() != null;
	}

	/** Share of the runs that did not reach the destination, in percent. */
	public double getPacketLossPercentage()
	{
		if (runLatency.isEmpty())
		{
			return 100;
		}
		int lost = 0;
		for (Double latency : runLatency.values())
		{
			if (latency == null)
			{
				lost++;
			}
		}
		return lost * 100.0 / runLatency.size();
	}
}
