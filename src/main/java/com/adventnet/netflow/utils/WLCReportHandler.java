package com.adventnet.netflow.utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports on the flows a wireless LAN controller exports. The flows of each exporter are kept in
 * the raw tables RawMetaTable lists for it (DEVICE_ID, START_INDEX, END_INDEX, END_INDEX -1 for
 * the table being written), one row a flow with the fields the flow decoders name: APP, OCTETS,
 * LASTON (ms), and SSID for a controller's flows.
 */
public class WLCReportHandler
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final WLCReportHandler INSTANCE = new WLCReportHandler();

	/** The raw table field each report grouping sums by. */
	private static final String[][] GROUP_FIELDS = {{"application", "APP"}, {"ssid", "SSID"}};

	public static WLCReportHandler getInstance()
	{
		return INSTANCE;
	}

	private static String groupField(String groupBy)
	{
		for (String[] g : GROUP_FIELDS)
		{
			if (g[0].equalsIgnoreCase(groupBy))
			{
				return g[1];
			}
		}
		throw new IllegalArgumentException("no such grouping: " + groupBy);
	}

	private static String critField(String field)
	{
		for (String[] g : GROUP_FIELDS)
		{
			if (g[1].equalsIgnoreCase(field))
			{
				return g[1];
			}
		}
		return groupField(field);
	}

	/**
	 * The trouble-shooting report of a controller: its flows that ended between startTime and
	 * endTime and meet the criteria (each a CustomBean on SSID or APP; joined with criteriaJoin
	 * "AND" or "OR"), summed by the groupBy field, the rowCount largest first, after the first
	 * startIndex. Each row is a Vector {name, octets (Long)}; empty for no controller (routerID
	 * null) or one with no flow tables for the time.
	 */
	public Vector getWlcTroubleShootReport(long startTime, long endTime, String routerID, String direction, String criteriaJoin, ArrayList criteriaList, String resolveType, int rowCount, int startIndex, int unit, String groupBy, long reportTime, Object filter, String isBussHour, int bussId, long apId, boolean isAPReport, int sortIndex, int sortOrder, String timeZone)
	{
		Vector result = new Vector();
		if (routerID == null)
		{
			return result;
		}
		String field = groupField(groupBy);
		LinkedList params = new LinkedList();
		params.add(Long.valueOf(routerID));
		params.add(Long.valueOf(endTime));
		params.add(Long.valueOf(startTime));
		List tables = DBQueryUtil.getInstance().executeQueryForSingleColumn("select LOOKUP_TABLENAME from RawMetaTable where DEVICE_ID = ? and START_INDEX <= ? and (END_INDEX = -1 or END_INDEX >= ?) order by START_INDEX", params);
		if (tables == null || tables.isEmpty())
		{
			return result;
		}
		StringBuilder where = new StringBuilder(" where LASTON >= ? and LASTON <= ?");
		List rowParams = new ArrayList();
		rowParams.add(Long.valueOf(startTime));
		rowParams.add(Long.valueOf(endTime));
		StringBuilder crit = new StringBuilder();
		List critParams = new ArrayList();
		for (Object o : (criteriaList == null) ? new ArrayList() : criteriaList)
		{
			CustomBean c = (CustomBean) o;
			if (c.getValue() == null)
			{
				continue;
			}
			crit.append((crit.length() == 0) ? "" : ("AND".equalsIgnoreCase(criteriaJoin) ? " and " : " or "));
			crit.append(critField(c.getField())).append(c.isInclude() ? " = ?" : " <> ?");
			critParams.add(c.getValue());
		}
		if (crit.length() > 0)
		{
			where.append(" and (").append(crit).append(")");
			rowParams.addAll(critParams);
		}
		StringBuilder union = new StringBuilder();
		List allParams = new ArrayList();
		for (Object t : tables)
		{
			union.append((union.length() == 0) ? "" : " union all ").append("select ").append(field).append(" as NAME, OCTETS from ").append(t).append(where);
			allParams.addAll(rowParams);
		}
		allParams.add(Integer.valueOf(rowCount));
		allParams.add(Integer.valueOf(startIndex));
		String sql = "select NAME, sum(OCTETS) as TOTAL from (" + union + ") flows group by NAME order by TOTAL desc limit ? offset ?";
		try
		{
			for (Object o : DBQueryUtil.getInstance().getResult(sql, 2, allParams))
			{
				Vector row = (Vector) o;
				Vector r = new Vector();
				r.add(row.get(0));
				r.add(Long.valueOf((row.get(1) == null) ? 0L : (long) Double.parseDouble((String) row.get(1))));
				result.add(r);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "trouble-shooting report of controller " + routerID + " failed", e);
		}
		return result;
	}
}
