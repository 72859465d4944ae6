package com.adventnet.me.opmanager.networkpath.poll;

import com.adventnet.me.opmanager.networkpath.server.NetworkPathDetails;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns the hops of a trace into the links of the path: from the source to the first answering
 * hop, then from each answering hop to the next (hops that never answered are passed over).
 */
public class TraceTCPComputation
{
	/** Links keyed "sourceIP--destinationIP", in path order. */
	public static Map<String, TraceTCPLinkDetails> computePathDetails(NetworkPathDetails pathDetails, TraceTCPCMDOutput output)
	{
		Map<String, TraceTCPLinkDetails> links = new LinkedHashMap<String, TraceTCPLinkDetails>();
		String previousIP = sourceAddress(pathDetails.getSource());
		double previousRTT = 0;
		for (TraceTCPCMDOutput.HopDetails hop : output.getAllHopDetailsList())
		{
			if (hop.getIpAddress() == null || hop.getIpAddress().equals(previousIP))
			{
				continue;
			}
			Double hopRTT = hop.getAvgRTT();
			Double linkRTT = hopRTT == null ? null : Math.max(0d, hopRTT - previousRTT);
			links.put(previousIP + "--" + hop.getIpAddress(), new TraceTCPLinkDetails(previousIP, hop.getIpAddress(), linkRTT, hop.getPacketLossPercentage()));//No I18N
			previousIP = hop.getIpAddress();
			if (hopRTT != null)
			{
				previousRTT = hopRTT;
			}
		}
		return links;
	}

	/** Address of the source device; its name when it cannot be resolved. */
	static String sourceAddress(String source)
	{
		try
		{
			return InetAddress.getByName(source).getHostAddress();
		}
		catch (Exception e)
		{
			return source;
		}
	}
}
