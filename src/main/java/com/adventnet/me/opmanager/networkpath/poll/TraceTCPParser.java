package com.adventnet.me.opmanager.networkpath.poll;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the output of tracetcp or of the system traceroute/tracert into a TraceTCPCMDOutput.
 * Hop lines start with the hop number and hold the answering address and one time per probe
 * ("12.3 ms", "<1 ms") or "*" for a lost probe. tracetcp ends with a line "Destination Reached in
 * N ms"; for traceroute the destination is reached when the last hop is the destination's address.
 */
public class TraceTCPParser
{
	private static final Pattern HOP_LINE = Pattern.compile("^\\s*(\\d+)\\s+(.*)$");//No I18N
	private static final Pattern IPV4 = Pattern.compile("(?<![\\d.])(\\d{1,3}(?:\\.\\d{1,3}){3})(?![\\d.])");//No I18N
	private static final Pattern RTT_OR_LOST = Pattern.compile("<?(\\d+(?:\\.\\d+)?)\\s*ms|(?<=\\s|^)\\*(?=\\s|$)");//No I18N
	private static final Pattern REACHED = Pattern.compile("Destination Reached in\\s*<?(\\d+(?:\\.\\d+)?)\\s*ms", Pattern.CASE_INSENSITIVE);//No I18N
	private static final Pattern HEADER_ADDRESS = Pattern.compile("^\\s*(?:traceroute to|Tracing route to)\\s+\\S+\\s*[\\[(](\\d{1,3}(?:\\.\\d{1,3}){3})[\\])]", Pattern.CASE_INSENSITIVE);//No I18N
	private static final Pattern ERROR = Pattern.compile("unable to resolve|name or service not known|unknown host|could not resolve|cannot handle|^\\s*error\\b|no route to host|network is unreachable", Pattern.CASE_INSENSITIVE);//No I18N

	/** Adds run number run (from 1) of the output to the result. */
	public static void parseOutput(int run, String output, TraceTCPCMDOutput result) throws TraceTCPError, TraceTCPParserException
	{
		if (output == null || output.trim().isEmpty())
		{
			throw new TraceTCPParserException("The trace gave no output");//No I18N
		}
		String destinationAddress = result.getDestination() != null && IPV4.matcher(result.getDestination()).matches() ? result.getDestination() : null;
		Double latency = null;
		boolean hopFound = false;
		String lastAddress = null;
		List<Double> lastRtts = new ArrayList<Double>();
		for (String line : output.split("\\r?\\n"))
		{
			if (ERROR.matcher(line).find())
			{
				throw new TraceTCPError(line.trim());
			}
			Matcher header = HEADER_ADDRESS.matcher(line);
			if (header.find())
			{
				destinationAddress = header.group(1);
				continue;
			}
			Matcher hopLine = HOP_LINE.matcher(line);
			if (!hopLine.matches())
			{
				continue;
			}
			int hop = Integer.parseInt(hopLine.group(1));
			String rest = hopLine.group(2);
			hopFound = true;
			Matcher reached = REACHED.matcher(rest);
			if (reached.find())
			{
				double ms = Double.parseDouble(reached.group(1));
				String address = lastAddressIn(rest.substring(reached.end()));
				result.addProbe(hop, address != null ? address : destinationAddress, ms);
				latency = ms;
				continue;
			}
			String address = lastAddressIn(rest.replaceAll("<?\\d+(?:\\.\\d+)?\\s*ms", " "));//No I18N
			List<Double> rtts = new ArrayList<Double>();
			Matcher m = RTT_OR_LOST.matcher(rest);
			while (m.find())
			{
				rtts.add(m.group(1) != null ? Double.valueOf(m.group(1)) : null);
			}
			if (rtts.isEmpty())
			{
				rtts.add(null);
			}
			for (Double rtt : rtts)
			{
				result.addProbe(hop, address, rtt);
			}
			lastAddress = address;
			lastRtts = rtts;
		}
		if (!hopFound)
		{
			throw new TraceTCPParserException("No hop found in the trace output");//No I18N
		}
		if (latency == null && lastAddress != null && lastAddress.equals(destinationAddress))
		{
			double sum = 0;
			int n = 0;
			for (Double rtt : lastRtts)
			{
				if (rtt != null)
				{
					sum += rtt;
					n++;
				}
			}
			latency = n == 0 ? null : sum / n;
		}
		result.setRunResult(run, latency);
	}

	private static String lastAddressIn(String text)
	{
		String address = null;
		Matcher m = IPV4.matcher(text);
		while (m.find())
		{
			address = m.group(1);
		}
		return address;
	}
}
