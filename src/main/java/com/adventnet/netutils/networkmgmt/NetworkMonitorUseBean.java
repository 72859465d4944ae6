package com.adventnet.netutils.networkmgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Page bean of the network monitor: the monitored hosts and the scan intervals the schedule offers.
 */
public class NetworkMonitorUseBean
{
	/** The scan intervals offered, in minutes (the schedule's Periodic TIME_PERIOD). */
	private static final int[] SCHEDULE_MINUTES = {1, 2, 5, 10, 15, 30, 60};

	/** The monitored hosts (NetworkMonitor, by address): address to DNS name (the address when it has none). */
	public Map<String, String> populateHostAlertMap() throws Exception
	{
		Map<String, String> hosts = new LinkedHashMap<String, String>();
		SelectQuery query = new SelectQueryImpl(new Table("NetworkMonitor"));
		query.addSelectColumn(new Column("NetworkMonitor", "*"));
		query.addSortColumn(new SortColumn(new Column("NetworkMonitor", "ADDRINLONG"), true));
		DataObject dataObject = DataAccess.get(query);
		Iterator rows = dataObject.getRows("NetworkMonitor");
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			String ipAddress = (String) row.get("IPADDRESS");
			String dns = (String) row.get("DNS");
			hosts.put(ipAddress, (dns == null || dns.trim().length() == 0) ? ipAddress : dns);
		}
		return hosts;
	}

	/** Scan interval (minutes, as text) to its display. */
	public LinkedHashMap populateScheduleHash()
	{
		LinkedHashMap schedules = new LinkedHashMap();
		for (int minutes : SCHEDULE_MINUTES)
		{
			schedules.put(String.valueOf(minutes), minutes + " " + I18nUtil.getMsg("opu.common.MINUTES"));
		}
		return schedules;
	}
}
