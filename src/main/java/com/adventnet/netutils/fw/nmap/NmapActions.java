package com.adventnet.netutils.fw.nmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.nmap.objects.NmapScan;
import com.adventnet.netutils.fw.nmap.utils.NmapCmdExecutor;
import com.adventnet.netutils.fw.nmap.utils.NmapUtil;
import com.adventnet.netutils.ipam.IPAMConstant;

/**
 * Scans of the tools run with nmap: the command of the caller is run for the hosts with its
 * output written to an XML file, which is read back as an NmapScan and deleted.
 */
public class NmapActions
{
	private static final Logger LOGGER = Logger.getLogger(NmapActions.class.getName());

	/** The scan of the IPv4 hosts, or null when nmap wrote no result. */
	public NmapScan scanIPV4Hosts(String[] hosts, List<String> commandList) throws Exception
	{
		long time = NmapUtil.getCurrentTimeMillis();
		File xmlFile = new File(IPAMConstant.NMAP_DIR, NmapUtil.getOutputXMLFileName(time));
		List<String> command = new ArrayList<String>(commandList);
		for (String host : hosts)
		{
			command.add(host);
		}
		command.add(NmapUtil.getXmlFileCreationOption());
		command.add(xmlFile.getAbsolutePath());
		new NmapCmdExecutor().runNmapCommand(command);
		if (!xmlFile.exists())
		{
			LOGGER.log(Level.WARNING, "NmapActions: nmap wrote no result for {0} hosts", hosts.length);
			return null;
		}
		try
		{
			return NmapScan.parse(xmlFile);
		}
		finally
		{
			xmlFile.delete();
		}
	}
}
