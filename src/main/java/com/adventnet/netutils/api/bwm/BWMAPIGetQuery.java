/*
 * Builds, without running them, the select queries the bandwidth monitor API executes, and each
 * public method returns a new SelectQuery. The interface listings share addInterfaceColumns for
 * the host and interface columns, aliased as Table.COLUMN. The busiest-interface queries share
 * busiestInterfaces, and the graph queries share traffic; they differ only by table and column.
 * getBWMAlertCriteria reads an existing query and folds the request filters into its criteria, but
 * it returns the result without setting it back on the query.
 */
package com.adventnet.netutils.api.bwm;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The queries of the bandwidth monitor API: the monitored hosts (BandWidthHost) and interfaces
 * (BWInterfaces), their traffic samples (BWCollectedData, the latest one flagged LATEST 1) and the
 * daily, monthly and yearly roll-ups (DailyData, MonthlyData, YearlyData), and the alerts
 * (BWMonitorAlerts: TRAFFIC_TYPE 1 in, 2 out; ALERTTYPE 1 warning, 2 major, 3 critical).
 */
public class BWMAPIGetQuery
{
	/** Number of interfaces of a host the traffic graphs show (the busiest). */
	private static final int TOP_INTERFACES = 10;

	/** Interface status and the number of interfaces in it. */
	public static SelectQuery getBWMInterfaceCountQuery()
	{
		SelectQuery query = new SelectQueryImpl(new Table("BWInterfaces"));
		Column status = new Column("BWInterfaces", "IF_STATUS");
		query.addSelectColumn(status);
		query.addSelectColumn(new Column("BWInterfaces", "ID").count());
		// Grouping by IF_STATUS gives one row per status, e.g. seven interfaces in one status and
		// two in another give the rows {status, 7} and {status, 2}.
		query.setGroupByClause(new GroupByClause(list(status)));
		return query;
	}

	/** The interfaces with their host and whether unicast/broadcast packet collection is blocked. */
	public static SelectQuery getBWMinterfacesQuery()
	{
		SelectQuery query = new SelectQueryImpl(new Table("BWInterfaces"));
		// The inner join drops interfaces whose host row is missing. The left join keeps
		// interfaces with no block entry, and their block columns come back null.
		query.addJoin(new Join("BWInterfaces", "BandWidthHost", new String[] {"HOSTID"}, new String[] {"ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("BWInterfaces", "BlockPacketCollection", new String[] {"ID"}, new String[] {"IFID"}, Join.LEFT_JOIN));
		addInterfaceColumns(query);
		// The aliases keep the table name in the result names, so columns that share a name across
		// joined tables stay distinct.
		query.addSelectColumn(new Column("BlockPacketCollection", "BLOCK_UNICASTPACKETS", "BlockPacketCollection.BLOCK_UNICASTPACKETS"));
		query.addSelectColumn(new Column("BlockPacketCollection", "BLOCK_BROADCOSTPACKETS", "BlockPacketCollection.BLOCK_BROADCOSTPACKETS"));
		return query;
	}

	/** The interfaces with their host and their traffic samples (the caller picks the latest). */
	public static SelectQuery getAllIBWMinterfacesQuery()
	{
		SelectQuery query = new SelectQueryImpl(new Table("BWInterfaces"));
		query.addJoin(new Join("BWInterfaces", "BandWidthHost", new String[] {"HOSTID"}, new String[] {"ID"}, Join.INNER_JOIN));
		// The left join yields one row per sample, and an interface with no samples still yields
		// one row with null sample columns.
		query.addJoin(new Join("BWInterfaces", "BWCollectedData", new String[] {"ID"}, new String[] {"IFID"}, Join.LEFT_JOIN));
		addInterfaceColumns(query);
		String[] data = {"TIME_INTERVAL", "IN_RELATIVE_VALUE", "OUT_RELATIVE_VALUE", "IN_VOLUME", "OUT_VOLUME", "IN_UTIL", "OUT_UTIL",
				"IN_UNICAST_VALUE", "OUT_UNICAST_VALUE", "IN_BROADCAST_VALUE", "OUT_BROADCAST_VALUE"};
		for (String column : data)
		{
			query.addSelectColumn(new Column("BWCollectedData", column, "BWCollectedData." + column));
		}
		return query;
	}

	/**
	 * Adds each column with a Table.COLUMN alias; the query must already join BandWidthHost and
	 * BWInterfaces, as both listing queries do before calling this.
	 */
	private static void addInterfaceColumns(SelectQuery query)
	{
		query.addSelectColumn(new Column("BandWidthHost", "ID", "BandWidthHost.ID"));
		query.addSelectColumn(new Column("BandWidthHost", "NAME", "BandWidthHost.NAME"));
		query.addSelectColumn(new Column("BandWidthHost", "IPADDRESS", "BandWidthHost.IPADDRESS"));
		for (String column : new String[] {"ID", "IFINDEX", "IFNAME", "IFSPEED", "IF_STATUS", "LAST_POLL_TIME"})
		{
			query.addSelectColumn(new Column("BWInterfaces", column, "BWInterfaces." + column));
		}
	}

	/** The alerts with their host and interface, latest first. */
	public static SelectQuery getAllBWMAlertsSelectQuery()
	{
		SelectQuery query = new SelectQueryImpl(new Table("BWMonitorAlerts"));
		// Left joins keep alerts whose host or interface row is gone; their host and interface
		// columns are then null.
		query.addJoin(new Join("BWMonitorAlerts", "BandWidthHost", new String[] {"HOSTID"}, new String[] {"ID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("BWMonitorAlerts", "BWInterfaces", new String[] {"IFID"}, new String[] {"ID"}, Join.LEFT_JOIN));
		for (String column : new String[] {"ID", "ALERTTYPE", "TRAFFIC_TYPE", "ALERT_DATETIME"})
		{
			query.addSelectColumn(new Column("BWMonitorAlerts", column, "BWMonitorAlerts." + column));
		}
		query.addSelectColumn(new Column("BandWidthHost", "ID", "BandWidthHost.ID"));
		query.addSelectColumn(new Column("BandWidthHost", "NAME", "BandWidthHost.NAME"));
		query.addSelectColumn(new Column("BandWidthHost", "IPADDRESS", "BandWidthHost.IPADDRESS"));
		query.addSelectColumn(new Column("BWInterfaces", "ID", "BWInterfaces.ID"));
		query.addSelectColumn(new Column("BWInterfaces", "IFNAME", "BWInterfaces.IFNAME"));
		// Passing false to SortColumn sorts descending, which puts the newest ALERT_DATETIME
		// first.
		query.addSortColumn(new SortColumn(new Column("BWMonitorAlerts", "ALERT_DATETIME"), false));
		return query;
	}

	/**
	 * The alerts of the host, interface, traffic type and alert type given (each when given), added
	 * to the criteria of the query; null when none is given. The API numbers the alert type with
	 * 1 (critical) and 3 (warning) the other way round from the table.
	 */
	public static Criteria getBWMAlertCriteria(SelectQuery query, String hostId, String ifID, String trafficType, String alertType)
	{
		// Starts from the query's current criteria, which may be null, and ANDs on each filter
		// that is given; the query object itself is not modified.
		Criteria criteria = query.getCriteria();
		criteria = and(criteria, "HOSTID", hostId);
		criteria = and(criteria, "IFID", ifID);
		criteria = and(criteria, "TRAFFIC_TYPE", trafficType);
		if (isGiven(alertType))
		{
			String type = alertType.trim();
			// Swaps 1 and 3 and passes any other value through, e.g. API type 1 becomes ALERTTYPE
			// 3, and 2 stays 2.
			criteria = and(criteria, "ALERTTYPE", "1".equals(type) ? "3" : ("3".equals(type) ? "1" : type));
		}
		return criteria;
	}

	/**
	 * A value counts as given unless it is null, blank, or the text "null" or "all" in any case,
	 * so " All " leaves that column unfiltered.
	 */
	private static boolean isGiven(String value)
	{
		return value != null && value.trim().length() > 0 && !value.trim().equalsIgnoreCase("null") && !value.trim().equalsIgnoreCase("all");
	}

	/**
	 * Turns a given value into an equality criterion on a BWMonitorAlerts column. Long.valueOf
	 * throws NumberFormatException on non-numeric text, so each given filter must be a number.
	 */
	private static Criteria and(Criteria criteria, String column, String value)
	{
		if (!isGiven(value))
		{
			return criteria;
		}
		Criteria c = new Criteria(new Column("BWMonitorAlerts", column), Long.valueOf(value.trim()), QueryConstants.EQUAL);
		// The first given filter becomes the whole criteria when there was none; later ones are
		// ANDed onto it.
		return criteria == null ? c : criteria.and(c);
	}

	/** Number of alerts, traffic type, alert type; per traffic and alert type. */
	public static SelectQuery getBWMAlertsSummaryQuery()
	{
		SelectQuery query = new SelectQueryImpl(new Table("BWMonitorAlerts"));
		Column traffic = new Column("BWMonitorAlerts", "TRAFFIC_TYPE");
		Column type = new Column("BWMonitorAlerts", "ALERTTYPE");
		query.addSelectColumn(new Column("BWMonitorAlerts", "ID").count());
		query.addSelectColumn(traffic);
		query.addSelectColumn(type);
		// Grouping by both columns gives one count per pair present, e.g. a row {5, 1, 3} means
		// five in-traffic critical alerts.
		query.setGroupByClause(new GroupByClause(list(traffic, type)));
		return query;
	}

	/** The interfaces of the host with their latest traffic sample. */
	public static SelectQuery getDeviceBandwidthDataQuery(String hostID)
	{
		SelectQuery query = new SelectQueryImpl(new Table("BWInterfaces"));
		Criteria latest = new Criteria(new Column("BWCollectedData", "LATEST"), Integer.valueOf(1), QueryConstants.EQUAL);
		query.addJoin(new Join("BWInterfaces", "BWCollectedData", new String[] {"ID"}, new String[] {"IFID"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("BWInterfaces", "*"));
		query.addSelectColumn(new Column("BWCollectedData", "*"));
		// Long.valueOf needs a numeric host id; otherwise it throws before the query is built.
		Criteria host = new Criteria(new Column("BWInterfaces", "HOSTID"), Long.valueOf(hostID), QueryConstants.EQUAL);
		// The null-IFID branch keeps interfaces that have no sample at all, since the left join
		// gives them a null IFID; without it, only interfaces with a LATEST 1 sample would appear.
		query.setCriteria(host.and(latest.or(new Criteria(new Column("BWCollectedData", "IFID"), null, QueryConstants.EQUAL))));
		query.addSortColumn(new SortColumn(new Column("BWInterfaces", "IFINDEX"), true));
		return query;
	}

	/**
	 * These eight wrappers each pick a table (current samples or the daily, monthly or yearly
	 * roll-up) and a direction column, in or out, for busiestInterfaces.
	 */
	public static SelectQuery getInCurrentDataIFIDByGroup(String hostID)
	{
		return busiestInterfaces("BWCollectedData", "IN_RELATIVE_VALUE", hostID);
	}

	public static SelectQuery getOutCurrentDataIFIDByGroup(String hostID)
	{
		return busiestInterfaces("BWCollectedData", "OUT_RELATIVE_VALUE", hostID);
	}

	public static SelectQuery getInDailyDataIFIDByGroup(String hostID)
	{
		return busiestInterfaces("DailyData", "IN_RELATIVE_VALUE", hostID);
	}

	public static SelectQuery getOutDailyDataIFIDByGroup(String hostID)
	{
		return busiestInterfaces("DailyData", "OUT_RELATIVE_VALUE", hostID);
	}

	public static SelectQuery getInMonthlyDataIFIDByGroup(String hostID)
	{
		return busiestInterfaces("MonthlyData", "IN_RELATIVE_VALUE", hostID);
	}

	public static SelectQuery getOutMonthlyDataIFIDByGroup(String hostID)
	{
		return busiestInterfaces("MonthlyData", "OUT_RELATIVE_VALUE", hostID);
	}

	public static SelectQuery getInYearlyDataIFIDByGroup(String hostID)
	{
		return busiestInterfaces("YearlyData", "IN_RELATIVE_VALUE", hostID);
	}

	public static SelectQuery getOutYearlyDataIFIDByGroup(String hostID)
	{
		return busiestInterfaces("YearlyData", "OUT_RELATIVE_VALUE", hostID);
	}

	/** The ids of the host's interfaces with the most traffic (column) in the table, most first. */
	private static SelectQuery busiestInterfaces(String table, String column, String hostID)
	{
		SelectQuery query = new SelectQueryImpl(new Table(table));
		// The inner join is what makes the HOSTID filter possible, because the sample and roll-up
		// tables are reached by IFID only.
		query.addJoin(new Join(table, "BWInterfaces", new String[] {"IFID"}, new String[] {"ID"}, Join.INNER_JOIN));
		Column ifId = new Column(table, "IFID");
		query.addSelectColumn(ifId);
		// The sum is taken per interface because of the IFID grouping; the alias names it TOTAL in
		// the results.
		Column total = new Column(table, column).summation();
		total.setColumnAlias("TOTAL");
		query.addSelectColumn(total);
		query.setCriteria(new Criteria(new Column("BWInterfaces", "HOSTID"), Long.valueOf(hostID), QueryConstants.EQUAL));
		query.setGroupByClause(new GroupByClause(list(ifId)));
		// Sorts on a second summation of the same column rather than on the alias, descending, so
		// the largest total comes first.
		query.addSortColumn(new SortColumn(new Column(table, column).summation(), false));
		// Limits the answer to the first TOP_INTERFACES rows of that order, i.e. the busiest ten;
		// a host with fewer interfaces returns all of them.
		query.setRange(new Range(1, TOP_INTERFACES));
		return query;
	}

	/**
	 * These four wrappers pair each table with its time column: current samples order by
	 * ABSOLUTE_TIME, and the roll-ups by START_TIME.
	 */
	public static SelectQuery getBWHostCurrentDataSelectQuery(Long[] ifIds)
	{
		return traffic("BWCollectedData", "ABSOLUTE_TIME", ifIds);
	}

	public static SelectQuery getBWHostDailyDataSelectQuery(Long[] ifIds)
	{
		return traffic("DailyData", "START_TIME", ifIds);
	}

	public static SelectQuery getBWHostMonthlyDataSelectQuery(Long[] ifIds)
	{
		return traffic("MonthlyData", "START_TIME", ifIds);
	}

	public static SelectQuery getBWHostYearlyDataSelectQuery(Long[] ifIds)
	{
		return traffic("YearlyData", "START_TIME", ifIds);
	}

	/** The interfaces with their rows of the table, oldest first. */
	private static SelectQuery traffic(String table, String timeColumn, Long[] ifIds)
	{
		SelectQuery query = new SelectQueryImpl(new Table("BWInterfaces"));
		// The inner join drops interfaces that have no rows in the table, so they are absent from
		// the graph data rather than shown empty.
		query.addJoin(new Join("BWInterfaces", table, new String[] {"ID"}, new String[] {"IFID"}, Join.INNER_JOIN));
		query.addSelectColumn(new Column("BWInterfaces", "*"));
		query.addSelectColumn(new Column(table, "*"));
		// The IN criterion takes the id array as given, so only the listed interfaces are
		// returned.
		query.setCriteria(new Criteria(new Column("BWInterfaces", "ID"), ifIds, QueryConstants.IN));
		// Sorts ascending on the time column so each interface's rows come oldest first.
		query.addSortColumn(new SortColumn(new Column(table, timeColumn), true));
		return query;
	}

	/**
	 * Copies the columns into a List in argument order for GroupByClause, so the group-by columns
	 * keep the order they were passed in.
	 */
	private static List list(Column... columns)
	{
		List list = new ArrayList();
		for (Column column : columns)
		{
			list.add(column);
		}
		return list;
	}
}
