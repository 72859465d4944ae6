package com.adventnet.netflow.ipgroup;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.LinkedList;
import java.util.Vector;

/**
 * Reads the IP groups of the flow module (IPGroups).
 */
public class IPGroupConfiguration
{
	/** The IP group of that id (all, by name, for -1), as IPGroupBeans. */
	public Vector getIPGroupBeans(long id)
	{
		LinkedList params = new LinkedList();
		String sql = "select IP_GROUP_ID, IP_GROUP_NAME, STATE from IPGroups";
		if (id != -1)
		{
			sql += " where IP_GROUP_ID = ?";
			params.add(Long.valueOf(id));
		}
		Vector beans = new Vector();
		for (Object o : DBQueryUtil.getInstance().getResult(sql + " order by IP_GROUP_NAME", 3, params))
		{
			Vector r = (Vector) o;
			beans.add(new IPGroupBean(Long.parseLong((String) r.get(0)), (String) r.get(1), (r.get(2) == null) ? 0L : Long.parseLong((String) r.get(2))));
		}
		return beans;
	}
}
