/*
 * Builds the select queries behind the network monitor API, each starting from NetworkMonitor or
 * NetMonState and joining the host's IPResources row by IP address. Each call returns a new query
 * object, so a caller may add criteria or ranges without affecting later calls. The host list and
 * the two widgets read NetworkMonitor with its resource rows, the alert list reads NetMonState
 * with its host and severity, and the count query groups one host's alerts by alert id.
 */
package com.adventnet.netutils.api.nwm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.api.admin.ColorConstants;
import com.adventnet.netutils.networkmgmt.HostMonitorUsingNmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries of the network monitor API: monitored hosts (NetworkMonitor) with their address and
 * SNMP details, and their alerts (NetMonState, severity from ParentConfig).
 */
public class NWMAPIGetQuery
{
	/** Number of hosts the dashboard widgets list. */
	private static final int WIDGET_ROWS = 10;

	/** The monitored hosts with their IPResources and SNMPResources rows. */
	public static SelectQuery getNWMIpDetailsSelectQuery()
	{
		SelectQuery query = new SelectQueryImpl(new Table("NetworkMonitor"));
		// Left joins keep hosts that have no IPResources row; SNMPResources is reached through
		// IPResources by RESOURCEID, so such hosts also get null SNMP columns.
		query.addJoin(new Join("NetworkMonitor", "IPResources", new String[] {"IPADDRESS"}, new String[] {"IPADDRESS"}, Join.LEFT_JOIN));
		query.addJoin(new Join("IPResources", "SNMPResources", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("NetworkMonitor", "*"));
		query.addSelectColumn(new Column("IPResources", "*"));
		query.addSelectColumn(new Column("SNMPResources", "*"));
		query.addSortColumn(new SortColumn(new Column("NetworkMonitor", "ADDRINLONG"), true));
		return query;
	}

	/** The hosts that answered slowest (polls missed left out), slowest first. */
	public static SelectQuery getNWMSlowResponseDeviceDetailsSelectQuery()
	{
		SelectQuery query = new SelectQueryImpl(new Table("NetworkMonitor"));
		query.addJoin(new Join("NetworkMonitor", "IPResources", new String[] {"IPADDRESS"}, new String[] {"IPADDRESS"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("NetworkMonitor", "*"));
		query.addSelectColumn(new Column("IPResources", "*"));
		// Rows with a negative RESPONSETIME_NUM are dropped before sorting, so they never take a
		// widget slot; Range(1, WIDGET_ROWS) then keeps the first 10 rows of the descending order.
		query.setCriteria(new Criteria(new Column("NetworkMonitor", "RESPONSETIME_NUM"), Integer.valueOf(0), QueryConstants.GREATER_EQUAL));
		query.addSortColumn(new SortColumn(new Column("NetworkMonitor", "RESPONSETIME_NUM"), false));
		query.setRange(new Range(1, WIDGET_ROWS));
		return query;
	}

	/** The hosts that are down with their critical alerts (NetMonState), latest change first. */
	public static SelectQuery getNWMCriticalDeviceDetailsSelectQuery()
	{
		SelectQuery query = new SelectQueryImpl(new Table("NetworkMonitor"));
		query.addJoin(new Join("NetworkMonitor", "IPResources", new String[] {"IPADDRESS"}, new String[] {"IPADDRESS"}, Join.LEFT_JOIN));
		query.addJoin(new Join("NetworkMonitor", "NetMonState", new String[] {"IPADDRESS"}, new String[] {"IPADDRESS"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("NetworkMonitor", "*"));
		query.addSelectColumn(new Column("IPResources", "*"));
		query.addSelectColumn(new Column("NetMonState", "*"));
		Criteria criteria = new Criteria(new Column("NetworkMonitor", "STATUS"), HostMonitorUsingNmap.IPSTATUS_DOWN, QueryConstants.EQUAL);
		// The ALERT_ID test sits in the WHERE clause, so a host with no NetMonState row (null
		// ALERT_ID) is dropped even though the join is LEFT; a host with several critical rows
		// appears once per row and can fill several of the 10 slots.
		criteria = criteria.and(new Criteria(new Column("NetMonState", "ALERT_ID"), ColorConstants.NWM_ALERT_MAPPING.get("critical"), QueryConstants.EQUAL));
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("NetMonState", "STATECHANGETIME"), false));
		query.setRange(new Range(1, WIDGET_ROWS));
		return query;
	}

	/** The alerts with their host and their severity (ParentConfig). */
	public static SelectQuery getNWMAlertsSelectQuery()
	{
		SelectQuery query = new SelectQueryImpl(new Table("NetMonState"));
		query.addJoin(new Join("NetMonState", "NetworkMonitor", new String[] {"IPADDRESS"}, new String[] {"IPADDRESS"}, Join.LEFT_JOIN));
		// Severity comes from the ParentConfig row whose PID equals the alert's ALERT_ID; an alert
		// with no such row, or whose IP has no NetworkMonitor row, is still returned with nulls in
		// those columns.
		query.addJoin(new Join("NetMonState", "ParentConfig", new String[] {"ALERT_ID"}, new String[] {"PID"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("NetMonState", "*"));
		query.addSelectColumn(new Column("NetworkMonitor", "*"));
		query.addSelectColumn(new Column("ParentConfig", "*"));
		return query;
	}

	/** The number of alerts of the host per alert (ALERT_ID, count). */
	public static SelectQuery getNWMAlertsCountQuery(String ipAddress)
	{
		SelectQuery query = new SelectQueryImpl(new Table("NetMonState"));
		Column alertId = new Column("NetMonState", "ALERT_ID");
		query.addSelectColumn(alertId);
		// The bare ALERT_ID and its COUNT are selected and grouped by that same column object,
		// giving one row per alert id; a host with no alerts yields no rows rather than a zero
		// count.
		query.addSelectColumn(new Column("NetMonState", "ALERT_ID").count());
		query.setCriteria(new Criteria(new Column("NetMonState", "IPADDRESS"), ipAddress, QueryConstants.EQUAL));
		List columns = new ArrayList();
		columns.add(alertId);
		query.setGroupByClause(new GroupByClause(columns));
		return query;
	}
}
