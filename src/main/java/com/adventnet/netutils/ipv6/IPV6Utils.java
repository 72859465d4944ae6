/*
 * Recounts the usage summary of every IPv6 prefix. It reads all prefixes, all addresses and all
 * stored summaries, tallies the status counts in memory, then adds or updates one IPV6_SUMMARY row
 * per prefix. The method is synchronized on the class, so two recounts cannot both add a summary
 * for the same prefix.
 */
package com.adventnet.netutils.ipv6;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * IPv6 helpers: the usage summary of each prefix (IPV6_SUMMARY) counted from its addresses
 * (IPV6_DETAILS STATUS 1 used, 2 transient, 3 available, 5 not scanned).
 */
public class IPV6Utils
{
	private static final Logger LOGGER = Logger.getLogger(IPV6Utils.class.getName());

	/**
	 * Writes the summary of every prefix again (onlyMissing: only of the prefixes that have none
	 * yet).
	 */
	public static synchronized void createIPv6Summary(Boolean onlyMissing)
	{
		try
		{
			SelectQuery prefixes = new SelectQueryImpl(new Table("SUBNET_V6"));
			prefixes.addSelectColumn(new Column(null, "*"));
			DataObject subnets = DataAccess.get(prefixes);
			SelectQuery addresses = new SelectQueryImpl(new Table("IPV6_DETAILS"));
			addresses.addSelectColumn(new Column(null, "*"));
			DataObject details = DataAccess.get(addresses);
			// Keys are the text of the id, so a Long and an Integer with the same value meet. The
			// slots hold used, transient, available and the rest, in that order.
			Map<Object, int[]> counts = new HashMap<Object, int[]>();
			for (Iterator it = details.getRows("IPV6_DETAILS"); it.hasNext();)
			{
				Row row = (Row) it.next();
				Object subnet = row.get("SUBNET_V6_ID");
				if (subnet == null)
				{
					// Addresses that belong to no prefix are left out of every summary.
					continue;
				}
				int[] c = counts.get("" + subnet);
				if (c == null)
				{
					c = new int[4];
					counts.put("" + subnet, c);
				}
				Object status = row.get("STATUS");
				// A status outside 1 to 3, or a null one, counts as not scanned. A status that is
				// not a number throws, which ends the run in the catch before any summary is
				// written.
				int s = status == null ? 5 : Integer.parseInt("" + status);
				if (s == 1)
				{
					c[0]++;
				}
				else if (s == 2)
				{
					c[1]++;
				}
				else if (s == 3)
				{
					c[2]++;
				}
				else
				{
					c[3]++;
				}
			}
			SelectQuery stored = new SelectQueryImpl(new Table("IPV6_SUMMARY"));
			stored.addSelectColumn(new Column(null, "*"));
			DataObject summaries = DataAccess.get(stored);
			for (Iterator it = subnets.getRows("SUBNET_V6"); it.hasNext();)
			{
				Object id = ((Row) it.next()).get("SUBNET_V6_ID");
				Row summary = null;
				// This is a linear search per prefix, and the last matching row wins.
				for (Iterator s = summaries.getRows("IPV6_SUMMARY"); s.hasNext();)
				{
					Row row = (Row) s.next();
					if (("" + id).equals("" + row.get("SUBNET_V6_ID")))
					{
						summary = row;
					}
				}
				if (summary != null && Boolean.TRUE.equals(onlyMissing))
				{
					continue;
				}
				// A prefix with no addresses gets a summary of all zeros.
				int[] c = counts.containsKey("" + id) ? counts.get("" + id) : new int[4];
				boolean isNew = summary == null;
				if (isNew)
				{
					summary = new Row("IPV6_SUMMARY");
					summary.set("SUBNET_V6_ID", id);
				}
				summary.set("USED", c[0]);
				summary.set("TRANSIENT", c[1]);
				summary.set("AVAILABLE", c[2]);
				summary.set("NOTSCAN", c[3]);
				// Each prefix is written on its own. A failure stops the later prefixes but keeps
				// those already written.
				DataObject data = DataAccess.constructDataObject();
				data.addRow(summary);
				if (isNew)
				{
					DataAccess.add(data);
				}
				else
				{
					DataAccess.update(summary);
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "IPV6Utils: cannot write the IPv6 summary", ex);
		}
	}
}
