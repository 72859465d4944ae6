package com.adventnet.netutils.fw.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.ipam.RunNmap;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Recounts the address summary of subnets (IPAMSummary: NETID, USED, TRANSIENT, AVAILABLE,
 * NOTSCAN, TOTAL, IPUSAGE) from the addresses (IPResources STATUS 1 used, 2 transient, 3
 * available, 5 not scanned) between the subnet's first and last host address. Run for one subnet,
 * or for all when made with no NETID. Made for one subnet it is the follow-up of the subnet's scan, which it
 * marks finished (RunNmap.updateStatus with the counts).
 */
public class IPAMSummaryUpdator implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(IPAMSummaryUpdator.class.getName());

	private static final int USED = 1;
	private static final int TRANSIENT = 2;
	private static final int AVAILABLE = 3;
	private static final int NOTSCAN = 5;

	private final Long netId;

	public IPAMSummaryUpdator(Long netId)
	{
		this.netId = netId;
	}

	/** Used addresses as a percentage of the total, to two decimals (0 when the total is 0). */
	public static Float getIPUsage(int usedCount, int totalSize)
	{
		if (totalSize <= 0)
		{
			return Float.valueOf(0f);
		}
		return Float.valueOf(Math.round(usedCount * 10000f / totalSize) / 100f);
	}

	/** Recounts the summary of every subnet. */
	public static void updateIPAMSummary()
	{
		new IPAMSummaryUpdator(null).run();
	}

	public void run()
	{
		try
		{
			Criteria subnetCriteria = netId == null ? null : new Criteria(new Column("SubNetwork", "NETID"), netId, 0);
			DataObject subnets = DataAccess.get("SubNetwork", subnetCriteria);
			Iterator rows = subnets.getRows("SubNetwork");
			while (rows.hasNext())
			{
				updateSubnet((Row) rows.next());
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot update the IP address summary of " + (netId == null ? "the subnets" : "subnet " + netId), ex);
		}
	}

	private void updateSubnet(Row subnet) throws Exception
	{
		Object id = subnet.get("NETID");
		Object start = subnet.get("HOSTIPSTART");
		Object end = subnet.get("HOSTIPEND");
		int used = 0, transientCount = 0, available = 0, notScanned = 0;
		if (start != null && end != null)
		{
			SelectQuery query = new SelectQueryImpl(new Table("IPResources"));
			query.addSelectColumn(new Column("IPResources", "RESOURCEID"));
			query.addSelectColumn(new Column("IPResources", "STATUS"));
			query.setCriteria(new Criteria(new Column("IPResources", "ADDRINLONG"), start, 4).and(new Criteria(new Column("IPResources", "ADDRINLONG"), end, 6)));
			Iterator ips = DataAccess.get(query).getRows("IPResources");
			while (ips.hasNext())
			{
				Object status = ((Row) ips.next()).get("STATUS");
				int code = status == null ? 5 : Integer.parseInt(status.toString());
				if (code == USED)
				{
					used++;
				}
				else if (code == TRANSIENT)
				{
					transientCount++;
				}
				else if (code == AVAILABLE)
				{
					available++;
				}
				else if (code == NOTSCAN)
				{
					notScanned++;
				}
			}
		}
		int total = subnet.get("SUBNET_SIZE") != null ? Integer.parseInt(subnet.get("SUBNET_SIZE").toString()) : used + transientCount + available + notScanned;
		DataObject summary = DataAccess.get("IPAMSummary", new Criteria(new Column("IPAMSummary", "NETID"), id, 0));
		Row row = summary.getRow("IPAMSummary");
		boolean isNew = row == null;
		if (isNew)
		{
			row = new Row("IPAMSummary");
			row.set("NETID", id);
		}
		row.set("USED", Integer.valueOf(used));
		row.set("TRANSIENT", Integer.valueOf(transientCount));
		row.set("AVAILABLE", Integer.valueOf(available));
		row.set("NOTSCAN", Integer.valueOf(notScanned));
		row.set("TOTAL", Integer.valueOf(total));
		row.set("IPUSAGE", getIPUsage(used, total));
		if (isNew)
		{
			summary.addRow(row);
			DataAccess.add(summary);
		}
		else
		{
			DataAccess.update(row);
		}
		if (netId != null)
		{
			// the follow-up of the subnet's scan: the scan is finished, with these counts
			Map details = new HashMap();
			details.put("netid", id);
			details.put("USED", Integer.valueOf(used));
			details.put("TRANSIENT", Integer.valueOf(transientCount));
			details.put("AVAILABLE", Integer.valueOf(available));
			details.put("TOTAL", Integer.valueOf(total));
			details.put("IPUSAGE", getIPUsage(used, total));
			new RunNmap().updateStatus(RunNmap.FINISHED_SCAN, details);
		}
	}
}
