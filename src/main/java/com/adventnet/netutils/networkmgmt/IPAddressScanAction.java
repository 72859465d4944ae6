/*
 * Maps a subnet address and mask to its NETID, and turns a list of NETIDs into RunNmap scan jobs.
 * For each id it reads the SubNetwork row and copies the address, mask, scan options and DNS
 * server setting into an IPManagerInputData. It adds a publish map and places the job on the
 * on-demand or scheduler queue of SubnetNmapScanManager. A failing id is logged and skipped, so
 * the remaining ids are still queued.
 */
package com.adventnet.netutils.networkmgmt;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.ipam.RunNmap;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Starts scans of subnets of IP address management: each subnet goes to the scan queue of the
 * subnet scan manager (on-demand or scheduled).
 */
public class IPAddressScanAction
{
	private static final Logger LOGGER = Logger.getLogger(IPAddressScanAction.class.getName());

	/** NETID of the subnet of that address and mask, or null when it is not known. */
	public Long getSubNetId(String subnetAddress, String subnetMask)
	{
		try
		{
			// The subnet must match on both address and mask.
			Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress, 0).and(new Criteria(new Column("SubNetwork", "SUBNETMASKADDRESS"), subnetMask, 0));
			DataObject dobj = DataAccess.get("SubNetwork", criteria);
			Row row = dobj.getRow("SubNetwork");
			// NETID is converted through its text, so any numeric column type works.
			return row == null ? null : Long.valueOf(String.valueOf(row.get("NETID")));
		}
		catch (Exception ex)
		{
			// A read error gives null, just like an unknown subnet.
			LOGGER.log(Level.WARNING, "Cannot read the subnet " + subnetAddress + "/" + subnetMask, ex);
			return null;
		}
	}

	/** Queues a scan of each subnet of the NETIDs. */
	public void scanSelectedSubnets(List netIds, boolean onDemand)
	{
		SubnetNmapScanManager manager = SubnetNmapScanManager.getInstance();
		// The manager is started once, before any job is queued.
		if (!SubnetNmapScanManager.isScanManagerStarted())
		{
			manager.startScanManager();
		}
		// The DNS server is read once and shared by every job of this call.
		String dnsServer = CommonUtil.getStaticPropertyValue("DNS_SERVER");
		for (Object id : netIds)
		{
			try
			{
				// Ids may be of any type whose text is a number: "42" and Integer 42 both give
				// 42L. Non-numeric text throws, and the catch below handles it.
				Long netId = Long.valueOf(String.valueOf(id));
				DataObject dobj = DataAccess.get("SubNetwork", new Criteria(new Column("SubNetwork", "NETID"), netId, 0));
				Row row = dobj.getRow("SubNetwork");
				if (row == null)
				{
					LOGGER.log(Level.WARNING, "No subnet of NETID {0} to scan", netId);
					continue;
				}
				IPManagerInputData inputData = new IPManagerInputData();
				inputData.setNetID(netId);
				inputData.setSubnetInAction((String) row.get("NETWORKADDRESS"));
				inputData.setNetMaskInAction((String) row.get("SUBNETMASKADDRESS"));
				inputData.setScanDetail((String) row.get("SCAN_DETAILS"));
				inputData.setDnsServer(dnsServer);
				Hashtable publish = new Hashtable();
				publish.put("NETWORKADDRESS", row.get("NETWORKADDRESS"));
				publish.put("SUBNETMASKADDRESS", row.get("SUBNETMASKADDRESS"));
				// A subnet that has never been scanned gets the current time as its last scan
				// time.
				publish.put("LAST_SCAN_TIME", row.get("LAST_SCAN_TIME") != null ? row.get("LAST_SCAN_TIME") : new Timestamp(System.currentTimeMillis()));
				inputData.setPulishMap(publish);
				RunNmap scan = new RunNmap(inputData);
				// The onDemand flag alone decides the queue.
				if (onDemand)
				{
					manager.addToOnDemandQue(scan);
				}
				else
				{
					manager.addToSchedulerQue(scan);
				}
			}
			catch (Exception ex)
			{
				// Each id has its own catch, so one bad id does not stop the loop.
				LOGGER.log(Level.WARNING, "Cannot queue the scan of subnet " + id, ex);
			}
		}
	}
}
