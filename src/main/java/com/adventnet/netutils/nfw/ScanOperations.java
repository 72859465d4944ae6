/*
 * discoverHosts runs readNeighbours, which starts the command and turns each output line into an
 * address and MAC pair with parseNeighbour. Each pair is stored through storeAddress, and then the
 * subnets and the summary are recomputed. scanSelectedSubnets parses the prefix ids, loads the
 * matching rows and pings each one. It writes STATUS and LAST_SEEN in a single update and then
 * rebuilds the summary.
 */
package com.adventnet.netutils.nfw;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.ipv6.IPV6SubnetsUtil;
import com.adventnet.netutils.ipv6.IPV6Utils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * IPv6 address discovery and scans. Discovery reads the IPv6 neighbour table of this machine
 * ("ip -6 neigh", the command in the system property netutils.ip) into IPV6_DETAILS (with a
 * history row per address and MAC); a scan pings the addresses of the prefixes: answering ones
 * are used (STATUS 1), the others transient (2). The prefix summaries are written afterwards.
 */
public class ScanOperations
{
	private static final Logger LOGGER = Logger.getLogger(ScanOperations.class.getName());
	/**
	 * This is the ping timeout per address in milliseconds. Addresses are pinged one after
	 * another, so silent hosts can add up to about one second each.
	 */
	private static final int TIMEOUT_MS = 1000;

	public void discoverHosts(Boolean onDemand) throws Exception
	{
		// readNeighbours never throws. If the command fails it returns an empty list, and the
		// subnets and summary are still refreshed.
		List<String[]> neighbours = readNeighbours();
		for (String[] entry : neighbours)
		{
			// Each entry holds the address at index 0 and the upper-case MAC at index 1.
			storeAddress(entry[0], entry[1]);
		}
		// Subnet assignment and the summary run only after all addresses are stored.
		IPV6SubnetsUtil.updateAllIPV6Subnets();
		IPV6Utils.createIPv6Summary(Boolean.FALSE);
		LOGGER.log(Level.INFO, "ScanOperations: {0} IPv6 neighbours read (on demand {1})", new Object[] {neighbours.size(), onDemand});
	}

	/** Pings the stored addresses of the prefixes (SUBNET_V6_ID, comma separated). */
	public void scanSelectedSubnets(boolean onDemand, String prefixIds) throws Exception
	{
		if (prefixIds == null || prefixIds.trim().isEmpty())
		{
			return;
		}
		List<Long> ids = new ArrayList<Long>();
		for (String id : prefixIds.split(","))
		{
			// Non-numeric ids are dropped silently, so "3, x,7" gives [3, 7].
			if (CommonUtil.isNumber(id.trim()))
			{
				ids.add(Long.valueOf(id.trim()));
			}
		}
		if (ids.isEmpty())
		{
			return;
		}
		// The rows of all listed prefixes are loaded in a single query.
		DataObject data = DataAccess.get("IPV6_DETAILS", new Criteria(new Column("IPV6_DETAILS", "SUBNET_V6_ID"), ids.toArray(new Long[0]), 8));
		for (Iterator it = data.getRows("IPV6_DETAILS"); it.hasNext();)
		{
			Row row = (Row) it.next();
			boolean alive;
			try
			{
				alive = InetAddress.getByName(String.valueOf(row.get("IPV6_ADDRESS"))).isReachable(TIMEOUT_MS);
			}
			catch (Exception ex)
			{
				// An address that cannot be resolved or pinged counts as not answering.
				alive = false;
			}
			// Answering addresses get STATUS 1 and others get 2. LAST_SEEN moves forward only for
			// answering addresses.
			row.set("STATUS", Integer.valueOf(alive ? 1 : 2));
			if (alive)
			{
				row.set("LAST_SEEN", new Timestamp(System.currentTimeMillis()));
			}
			data.updateRow(row);
		}
		// The changes collected in data are written in one update, after all pings.
		DataAccess.update(data);
		IPV6Utils.createIPv6Summary(Boolean.FALSE);
		LOGGER.log(Level.INFO, "ScanOperations: IPv6 prefixes {0} scanned (on demand {1})", new Object[] {prefixIds, onDemand});
	}

	static List<String[]> readNeighbours()
	{
		List<String[]> result = new ArrayList<String[]>();
		// The command name can be replaced through the system property; the default is "ip".
		String ip = System.getProperty("netutils.ip", "ip");
		try
		{
			// Error output is merged into the read lines. Those lines have no "lladdr", so
			// parseNeighbour drops them.
			Process process = new ProcessBuilder(ip, "-6", "neigh", "show").redirectErrorStream(true).start();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					String[] entry = parseNeighbour(line);
					if (entry != null)
					{
						result.add(entry);
					}
				}
			}
			// The wait for the process ends after at most 30 seconds, once its output has been
			// read to the end.
			process.waitFor(30, TimeUnit.SECONDS);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.INFO, "ScanOperations: no IPv6 neighbour table: {0}", ex.getMessage());
		}
		return result;
	}

	/** "addr dev if lladdr mac STATE" to {address, MAC}; null for entries without a MAC. */
	static String[] parseNeighbour(String line)
	{
		// For example, "fe80::1 dev eth0 lladdr 00:11:22:aa:bb:cc REACHABLE" finds "lladdr" at
		// index 3 and gives {"fe80::1", "00:11:22:AA:BB:CC"}. Entries in state FAILED, or whose
		// address has no ':', give null. The loop bounds keep parts[i + 1] in range.
		String[] parts = line.trim().split("\\s+");
		for (int i = 1; i + 1 < parts.length; i++)
		{
			if ("lladdr".equals(parts[i]) && parts[0].contains(":") && !parts[parts.length - 1].equals("FAILED"))
			{
				return new String[] {parts[0], parts[i + 1].toUpperCase()};
			}
		}
		return null;
	}

	private static void storeAddress(String address, String mac) throws Exception
	{
		Timestamp now = new Timestamp(System.currentTimeMillis());
		DataObject stored = DataAccess.get("IPV6_DETAILS", new Criteria(new Column("IPV6_DETAILS", "IPV6_ADDRESS"), address, 0));
		DataObject data = DataAccess.constructDataObject();
		// A new address row goes into the batch, while a known address's row is updated right
		// away.
		if (stored == null || stored.isEmpty())
		{
			Row row = new Row("IPV6_DETAILS");
			row.set("IPV6_ADDRESS", address);
			row.set("MACADDRESS", mac);
			row.set("STATUS", Integer.valueOf(1));
			row.set("LAST_SEEN", now);
			data.addRow(row);
		}
		else
		{
			Row row = stored.getFirstRow("IPV6_DETAILS");
			row.set("MACADDRESS", mac);
			row.set("STATUS", Integer.valueOf(1));
			row.set("LAST_SEEN", now);
			DataAccess.update(row);
		}
		// Every call adds one history row, even when the MAC has not changed.
		Row history = new Row("IPV6_HISTORY");
		history.set("IPV6_ADDRESS", address);
		history.set("MACADDRESS", mac);
		history.set("SEEN_TIME", now);
		data.addRow(history);
		// The batch holds the new address row and the history row, or only the history row when
		// the address was already known.
		DataAccess.add(data);
	}
}
