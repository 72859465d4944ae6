/*
 * Builds the MAC-to-IP report for a request from IPResources rows, optionally restricted to one
 * subnet and ordered by numeric address. Each record is keyed by the API field names and has its
 * modification time reformatted before return.
 */
package com.adventnet.netutils.api.tools;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;

/**
 * The network tools' API lists.
 */
public class ToolsAPIUtil
{
	/**
	 * The MAC-to-IP list: the addresses whose MAC address is known (of the subnet "subnetId" when
	 * given), lowest address first; the maciplist report rows.
	 */
	public LinkedHashMap getMACIPList(HttpServletRequest request)
	{
		SelectQuery query = new SelectQueryImpl(new Table("IPResources"));
		String[] columns = {"IPADDRESS", "MACADDRESS", "DNSNAME", "LASTUPDATETIME", "STATUS", "OUI"};
		for (String column : columns)
		{
			query.addSelectColumn(new Column("IPResources", column));
		}
		// Both MACADDRESS conditions must hold, and the subnet condition is ANDed onto them below.
		Criteria criteria = new Criteria(new Column("IPResources", "MACADDRESS"), null, 1)
				.and(new Criteria(new Column("IPResources", "MACADDRESS"), "", 1));
		String subnetId = request.getParameter("subnetId");
		if (IPAMAPIUtil.isNotNull(subnetId))
		{
			// A subnet id that getActualSubnetId does not turn into digits makes Long.valueOf
			// throw, which this method does not catch.
			criteria = criteria.and(new Criteria(new Column("IPResources", "NETID"), Long.valueOf(IPAMAPIUtil.getActualSubnetId(subnetId)), 0));
		}
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("IPResources", "ADDRINLONG"), true));
		// The API names follow the select order, so OUI becomes device-type and LASTUPDATETIME
		// becomes last-modified-time.
		LinkedHashMap records = IPAMAPIUtil.getRecords(query, new String[] {"ip-address", "mac-address", "dns-name", "last-modified-time", "status", "device-type"});
		for (Object value : records.values())
		{
			Map record = (Map) value;
			// Rewrites the time in each record in place through getCorrectDate, so the returned
			// map already holds the formatted values.
			record.put("last-modified-time", IPAMAPIUtil.getCorrectDate("" + record.get("last-modified-time")));
		}
		return records;
	}
}
