package com.adventnet.netutils.fw;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Removes the addresses of subnets that leave IP address management, keeping the addresses that
 * the switch-port mapper still uses for its switches (SPMInputConfig SWITCH_ID).
 */
public class DeleteSubnetAction
{
	private static final Logger LOGGER = Logger.getLogger(DeleteSubnetAction.class.getName());

	/**
	 * Deletes the IPResources rows (and their OpUtilsResources rows) of the subnets of the ids:
	 * with "ON_TREE_GROUPS" the ids are groups of the IP address tree (TreeGroups GID) and their
	 * subnets are the ones placed under them (TreeToSubNet).
	 */
	public void deleteIPsWithoutSPMResources(String deleteFrom, List ids) throws Exception
	{
		if (!"ON_TREE_GROUPS".equals(deleteFrom))
		{
			LOGGER.log(Level.WARNING, "DeleteSubnetAction: unknown deletion {0}", deleteFrom);
			return;
		}
		if (ids == null || ids.isEmpty())
		{
			return;
		}
		Long[] groupIds = (Long[]) ids.toArray(new Long[ids.size()]);
		DataObject placed = DataAccess.get("TreeToSubNet", new Criteria(new Column("TreeToSubNet", "GID"), groupIds, 8));
		List<Object> netIds = new ArrayList<Object>();
		for (Iterator it = placed.getRows("TreeToSubNet"); it.hasNext();)
		{
			netIds.add(((Row) it.next()).get("NETID"));
		}
		if (netIds.isEmpty())
		{
			return;
		}
		List<Object> switchIds = new ArrayList<Object>();
		DataObject switches = DataAccess.get("SPMInputConfig", (Criteria) null);
		for (Iterator it = switches.getRows("SPMInputConfig"); it.hasNext();)
		{
			Object switchId = ((Row) it.next()).get("SWITCH_ID");
			if (switchId != null)
			{
				switchIds.add(switchId);
			}
		}
		Criteria addresses = new Criteria(new Column("IPResources", "NETID"), netIds.toArray(), 8);
		if (!switchIds.isEmpty())
		{
			addresses = addresses.and(new Criteria(new Column("IPResources", "RESOURCEID"), switchIds.toArray(), 9));
		}
		DataObject doomed = DataAccess.get("IPResources", addresses);
		List<Object> resourceIds = new ArrayList<Object>();
		for (Iterator it = doomed.getRows("IPResources"); it.hasNext();)
		{
			resourceIds.add(((Row) it.next()).get("RESOURCEID"));
		}
		if (resourceIds.isEmpty())
		{
			return;
		}
		Object[] doomedIds = resourceIds.toArray();
		DataAccess.delete(new Criteria(new Column("IPResources", "RESOURCEID"), doomedIds, 8));
		DataAccess.delete(new Criteria(new Column("OpUtilsResources", "RESOURCEID"), doomedIds, 8));
		LOGGER.log(Level.INFO, "DeleteSubnetAction: {0} addresses of {1} subnets deleted, switch addresses kept", new Object[] {resourceIds.size(), netIds.size()});
	}
}
