package com.adventnet.netutils.fw.nmap.utils;

import java.util.ArrayList;
import java.util.List;


/**
 * Builds nmap command lines from the options of NmapUtil.
 */
public class NmapCmdConstructor
{
	/**
	 * The command of a host discovery of IPv4 addresses without a port scan, resolving names
	 * (for the DNS lookups of the tools), each host given at most timeout seconds; the hosts and
	 * the output file are added by the caller.
	 */
	public List<String> getIPv4NmapScanOptions(Integer timeout)
	{
		List<String> command = new ArrayList<String>();
		command.add(NmapUtil.getNmapInitialOption());
		command.addAll(NmapUtil.getNmapOthersOptions());
		command.add(NmapUtil.getNoPortScanOption());
		command.addAll(NmapUtil.getDNSResolveOption());
		command.add("--host-timeout");
		command.add(timeout + "s");
		return command;
	}
}
