/*
 * Pings every host address of the SPMSubnets rows in the given data. The pings only create
 * traffic, and their results are discarded. addHosts expands each subnet into its usable
 * addresses, with at most 4096 in total. pingSweep then sends each address one isReachable probe
 * of 500 ms on a pool of up to 32 threads and waits for the pool to finish.
 */
package com.adventnet.netutils.spm;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Before the MAC data of a switch is read, the hosts of its subnets (SPMSubnets rows of the scan)
 * are pinged once so that the switch and the routers learn their MAC and ARP entries.
 */
public class SPMNmapPingSweep
{
	private static final Logger LOGGER = Logger.getLogger(SPMNmapPingSweep.class.getName());
	private static final int MAX_HOSTS = 4096;
	private static final int TIMEOUT_MS = 500;

	public void pingSweep(DataObject data) throws Exception
	{
		List<String> hosts = new ArrayList<String>();
		for (Iterator it = data.getRows("SPMSubnets"); it.hasNext();)
		{
			Row subnet = (Row) it.next();
			addHosts(hosts, String.valueOf(subnet.get("SUBNETADDRESS")), String.valueOf(subnet.get("SUBNETMASK")));
		}
		if (hosts.isEmpty())
		{
			return;
		}
		// Pool size is capped at 32 and at the host count, so 5 hosts use 5 threads.
		ExecutorService pool = Executors.newFixedThreadPool(Math.min(32, hosts.size()));
		try
		{
			for (final String host : hosts)
			{
				pool.execute(new Runnable()
				{
					public void run()
					{
						try
						{
							// The reachability result is ignored, and a failure is only logged at
							// FINE.
							InetAddress.getByName(host).isReachable(TIMEOUT_MS);
						}
						catch (Exception ex)
						{
							LOGGER.log(Level.FINE, "ping sweep {0}: {1}", new Object[] {host, ex.getMessage()});
						}
					}
				});
			}
		}
		finally
		{
			pool.shutdown();
			// shutdown lets the queued pings finish. If the five-minute wait runs out, pingSweep
			// returns while the remaining pings still run.
			pool.awaitTermination(5, TimeUnit.MINUTES);
		}
		// The count is of addresses probed, not of hosts that answered.
		LOGGER.log(Level.INFO, "SPMNmapPingSweep: {0} hosts pinged", hosts.size());
	}

	static void addHosts(List<String> hosts, String address, String mask)
	{
		long addr;
		long maskLong;
		try
		{
			addr = NetUtilities.getAddrLong(address);
			maskLong = NetUtilities.getAddrLong(mask);
		}
		catch (RuntimeException ex)
		{
			LOGGER.log(Level.INFO, "SPMNmapPingSweep: not a subnet {0}/{1}", new Object[] {address, mask});
			return;
		}
		if (addr <= 0 || maskLong <= 0)
		{
			return;
		}
		long network = addr & maskLong;
		long broadcast = network | (~maskLong & 0xFFFFFFFFL);
		// Network and broadcast are excluded, which gives .1 to .254 in that example. A /31 or /32
		// adds nothing. The 4096 cap applies to the shared list, so after a /16 later subnets add
		// nothing.
		for (long ip = network + 1; ip < broadcast && hosts.size() < MAX_HOSTS; ip++)
		{
			hosts.add(((ip >> 24) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 8) & 255) + "." + (ip & 255));
		}
	}
}
