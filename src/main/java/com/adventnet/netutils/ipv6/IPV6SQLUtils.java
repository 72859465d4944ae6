package com.adventnet.netutils.ipv6;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

/**
 * Queries of the IPv6 address pages.
 */
public class IPV6SQLUtils
{
	/**
	 * The history of an IPv6 address (IPV6_HISTORY; of the prefix, when its id is given): first column the MAC address seen
	 * with it, then the time, newest first.
	 */
	public static SelectQuery getIPv6HistorySelectQuery(String ipv6SubnetID, String v6IPaddress)
	{
		SelectQuery query = new SelectQueryImpl(new Table("IPV6_HISTORY"));
		query.addSelectColumn(new Column("IPV6_HISTORY", "MACADDRESS"));
		query.addSelectColumn(new Column("IPV6_HISTORY", "SEEN_TIME"));
		Criteria criteria = new Criteria(new Column("IPV6_HISTORY", "IPV6_ADDRESS"), v6IPaddress, 0);
		if (ipv6SubnetID != null && ipv6SubnetID.matches("\\d+"))
		{
			query.addJoin(new Join("IPV6_HISTORY", "IPV6_DETAILS", new String[] {"IPV6_ADDRESS"}, new String[] {"IPV6_ADDRESS"}, Join.INNER_JOIN));
			criteria = criteria.and(new Criteria(new Column("IPV6_DETAILS", "SUBNET_V6_ID"), Long.valueOf(ipv6SubnetID), 0));
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("IPV6_HISTORY", "SEEN_TIME"), false));
		return query;
	}
}
