/*
 * Builds the switch port mapper's dashboard widget payloads from SPMSummary and SwitchPort rows.
 * Each public method assembles a query and adds the user-scope join from OpUtilsUserScopeUtil. It
 * then runs the query and shapes the rows into JSON or maps. Both top-ten variants feed the shared
 * topTen ranking helper, while the port map, availability bar and summary chart shape their own
 * results. The methods share no state besides the logger, and failures are logged and turned into
 * null or an empty or partly filled result instead of being thrown.
 */
package com.adventnet.netutils.api.spm;

import com.adventnet.db.api.RelationalAPI;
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
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.admin.AdminAPIUtil;
import com.adventnet.netutils.api.admin.ColorConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIWidgetUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dashboard widgets of the switch port mapper: the switches and groups with the most used or free
 * ports (SPMSummary), the port map of a switch (SwitchPort AVAILABILITY: used 1, transient 2,
 * available 5) and the port availability bar.
 */
public class SPMAPIWidgetUtil
{
	private static Logger logger = Logger.getLogger("OpUtilsAPI");

	/**
	 * The ten switches (widget 1: most used, 2: most free) or switch groups (3: most used, 4: most
	 * free) by the percentage of their ports, as WidgetData entries (displayName, value, name);
	 * null when there is none.
	 */
	public JSONObject getTopTenSummaryDatav2(String widgetId)
	{
		try
		{
			// The pattern admits exactly one digit from 1 to 4 after trimming, so " 2 " passes
			// while "12", "0" or null return null before any query runs; this also keeps parseInt
			// below from throwing.
			if (widgetId == null || !widgetId.trim().matches("[1-4]"))
			{
				return null;
			}
			int id = Integer.parseInt(widgetId.trim());
			// Widgets 1 and 3 rank by USED, widgets 2 and 4 by AVAILABLE; the chosen name becomes
			// the second select column of either query.
			String column = (id == 1 || id == 3) ? "USED" : "AVAILABLE";
			// Ids 1 and 2 rank single switches, ids 3 and 4 rank switch groups.
			JSONArray topTen = (id <= 2) ? getTopTenSwitches(column) : getTopTenGroups(column);
			// An empty ranking yields null rather than an object holding an empty array.
			if (topTen.length() == 0)
			{
				return null;
			}
			JSONObject resultJson = new JSONObject();
			resultJson.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"), topTen);
			return resultJson;
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Exception occured in getTopTenSummaryDatav2() in SPMAPIWidgetUtil.java ==>{0} ", ex);
			return null;
		}
	}

	/**
	 * One row per summarised switch, with columns name, count, total and CONFIG_ID in the
	 * positions 0 to 3 that topTen reads; the TOTAL > 0 criterion drops switches without ports
	 * before any percentage is taken.
	 */
	private JSONArray getTopTenSwitches(String column) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new Table("SPMSummary"));
		query.addJoin(new Join("SPMSummary", "SPMInputConfig", new String[] {"CONFIG_ID"}, new String[] {"CONFIG_ID"}, Join.INNER_JOIN));
		query.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
		query.addSelectColumn(new Column("SPMSummary", column));
		query.addSelectColumn(new Column("SPMSummary", "TOTAL"));
		query.addSelectColumn(new Column("SPMSummary", "CONFIG_ID"));
		query.setCriteria(new Criteria(new Column("SPMSummary", "TOTAL"), Integer.valueOf(0), QueryConstants.GREATER_THAN));
		// The user-scope join is added to the fully built query, right before topTen turns it into
		// SQL.
		new OpUtilsUserScopeUtil().addSPMSwitchSummaryJoin(query);
		// Entry names become "SWITCH_" plus the CONFIG_ID, for example "SWITCH_7".
		return topTen(query, "SWITCH_");
	}

	/**
	 * Sums the chosen column and TOTAL over each group's switches through SPMTreeToSwitch, so a
	 * switch in two groups counts in both; the select order matches the switch query so topTen can
	 * read either.
	 */
	private JSONArray getTopTenGroups(String column) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new Table("SPMSummary"));
		query.addJoin(new Join("SPMSummary", "SPMTreeToSwitch", new String[] {"CONFIG_ID"}, new String[] {"CONFIG_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("SPMTreeToSwitch", "SPMTreeGroups", new String[] {"GID"}, new String[] {"GID"}, Join.INNER_JOIN));
		Column name = new Column("SPMTreeGroups", "GROUPNAME");
		Column gid = new Column("SPMTreeGroups", "GID");
		query.addSelectColumn(name);
		query.addSelectColumn(new Column("SPMSummary", column).summation());
		query.addSelectColumn(new Column("SPMSummary", "TOTAL").summation());
		query.addSelectColumn(gid);
		List groupBy = new ArrayList();
		groupBy.add(name);
		groupBy.add(gid);
		// Grouping by GID as well as name keeps two groups with the same name apart; unlike the
		// switch query there is no TOTAL filter, so topTen's positive checks do that job here.
		query.setGroupByClause(new GroupByClause(groupBy));
		new OpUtilsUserScopeUtil().addSPMSwitchSummaryJoin(query);
		return topTen(query, "GROUP_");
	}

	/** Rows of name, count, total, id to the ten entries with the highest percentage, highest first. */
	private JSONArray topTen(SelectQuery query, String prefix) throws Exception
	{
		// The generated SQL is run as text and the cells are read by position, so the select
		// column order above is what gives each index its meaning.
		TableModel tm = SQLQueryAPI.getAsTableModel(RelationalAPI.getInstance().getSelectSQL(query), null);
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (int i = 0; i < tm.getRowCount(); i++)
		{
			// A null cell counts as 0, and the check below then skips that row.
			long count = tm.getValueAt(i, 1) == null ? 0 : Long.parseLong("" + tm.getValueAt(i, 1));
			long total = tm.getValueAt(i, 2) == null ? 0 : Long.parseLong("" + tm.getValueAt(i, 2));
			// Rows with zero count are skipped too, so a switch using 0 of 48 ports never appears
			// in a most-used ranking.
			if (total <= 0 || count <= 0)
			{
				continue;
			}
			JSONObject entry = new JSONObject();
			entry.put("displayName", "" + tm.getValueAt(i, 0));
			entry.put("value", IPAMAPIWidgetUtil.getPercentage(count, total));
			entry.put("name", prefix + tm.getValueAt(i, 3));
			entries.add(entry);
		}
		// Sorts highest percentage first; values are compared through getLong, so percentages
		// differing only in their fraction tie and keep query row order because List.sort is
		// stable.
		entries.sort((a, b) -> Long.compare(b.getLong("value"), a.getLong("value")));
		JSONArray topTen = new JSONArray();
		// At most ten entries are kept; with fewer, all are returned.
		for (int i = 0; i < entries.size() && i < 10; i++)
		{
			topTen.put(entries.get(i));
		}
		return topTen;
	}

	/**
	 * The port map of the switch (its name; the first scanned switch when none is given): WidgetData
	 * holds List (each port: deviceName, displayName, statusStr, statusNum) and Details (Label,
	 * Status, Count per status); WidgetAdditionalData the switch. Only the ports of the statuses of
	 * severity (comma separated keys of ColorConstants.PORT_MAPPING) when it is given.
	 */
	public JSONObject getSPMSwitchUsageMapv2(String switchAddress, String severity)
	{
		// Created before the try so the caller always gets an object; on failure it may be empty
		// or hold only the entries put before the exception.
		JSONObject resultJson = new JSONObject();
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
			// The inner join keeps only switches with at least one SwitchPort row, matched by
			// SWITCH_ID to RESOURCEID.
			query.addJoin(new Join("SPMInputConfig", "SwitchPort", new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN));
			query.addSelectColumn(new Column("SPMInputConfig", "*"));
			query.addSelectColumn(new Column("SwitchPort", "*"));
			if (IPAMAPIUtil.isNotNull(switchAddress))
			{
				query.setCriteria(new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchAddress, QueryConstants.EQUAL));
			}
			else
			{
				// With no switch name, any switch with a recorded scan time qualifies, and the
				// first SPMInputConfig row of the result is the one shown.
				query.setCriteria(new Criteria(new Column("SPMInputConfig", "LAST_SCAN_TIME"), null, QueryConstants.NOT_EQUAL));
			}
			query.addSortColumn(new SortColumn(new Column("SPMInputConfig", "CONFIG_ID"), true));
			query.addSortColumn(new SortColumn(new Column("SwitchPort", "IFINDEX"), true));
			new OpUtilsUserScopeUtil().addSPMSwitchJoin(query);
			DataObject dataObject = DataAccess.get(query);
			// Null when nothing matched; then List and Details stay empty and switchAddress stays
			// as passed, possibly null.
			Row switchRow = dataObject.getFirstRow("SPMInputConfig");
			// A null array means no status filter.
			Integer[] statuses = IPAMAPIUtil.isNotNull(severity) ? ColorConstants.getSeverityAsIntegerArray(ColorConstants.PORT_MAPPING, severity) : null;
			// Maps the AVAILABILITY codes 1, 2 and 5 to message keys; a code's position here is
			// also its slot in counts, and any other code is skipped.
			String[][] labels = {{"1", "opu.views.USED"}, {"2", "opu.views.TRANSIENT"}, {"5", "opu.views.AVAILABLE"}};
			int[] counts = new int[labels.length];
			List portList = new ArrayList();
			if (switchRow != null)
			{
				// Replaces the argument with the stored name, so WidgetAdditionalData names the
				// switch actually shown even when none was requested.
				switchAddress = (String) switchRow.get("SWITCHNAME");
				// Without a name the DataObject may hold ports of several switches; this keeps
				// only those of the chosen switch.
				Iterator ports = dataObject.getRows("SwitchPort", new Criteria(new Column("SwitchPort", "RESOURCEID"), switchRow.get("SWITCH_ID"), QueryConstants.EQUAL));
				while (ports.hasNext())
				{
					Row port = (Row) ports.next();
					String availability = IPAMAPIUtil.getNullCheck("" + port.get("AVAILABILITY"));
					int index = -1;
					// The trimmed value is matched against the codes, so "5" gives index 2
					// (available).
					for (int i = 0; i < labels.length; i++)
					{
						if (labels[i][0].equals(availability.trim()))
						{
							index = i;
						}
					}
					// Skips unknown codes and, when a severity was given, statuses outside it; if
					// severity resolves to [1], only used ports are listed and counted, so Details
					// shows only the used row.
					if (index < 0 || (statuses != null && !java.util.Arrays.asList(statuses).contains(Integer.valueOf(labels[index][0]))))
					{
						continue;
					}
					HashMap portMap = new HashMap();
					// The display name falls back to IFINDEX when IFNAME is empty, while
					// deviceName is always IFINDEX.
					String portName = IPAMAPIUtil.isNotNull(port.get("IFNAME")) ? "" + port.get("IFNAME") : "" + port.get("IFINDEX");
					portMap.put("deviceName", "" + port.get("IFINDEX"));
					portMap.put("displayName", portName);
					portMap.put("statusStr", I18nUtil.getMsg(labels[index][1]));
					portMap.put("statusNum", labels[index][0]);
					portList.add(portMap);
					counts[index]++;
				}
			}
			List detailsList = new ArrayList();
			for (int i = 0; i < labels.length; i++)
			{
				// Statuses with no listed port are left out of Details.
				if (counts[i] > 0)
				{
					HashMap details = new HashMap();
					details.put("Label", I18nUtil.getMsg(labels[i][1]));
					details.put("Status", labels[i][0]);
					details.put("Count", counts[i]);
					detailsList.add(details);
				}
			}
			HashMap widgetData = new HashMap();
			widgetData.put("List", portList);
			widgetData.put("Details", detailsList);
			// The Object cast makes the call resolve to put(String, Object) rather than the Map
			// overload.
			resultJson.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"), (Object) widgetData);
			HashMap additionalData = new HashMap();
			additionalData.put("switchAddress", switchAddress);
			resultJson.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetAdditionalData"), (Object) additionalData);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Exception occured in getSPMSwitchUsageMapv2() in SPMAPIWidgetUtil.java ==>{0} ", ex);
		}
		return resultJson;
	}

	/**
	 * The port availability bar of the switch (its name) or of all switches: barData (per status a
	 * series with the percentage of the ports) and legendData (per status the count).
	 */
	public JSONObject getPortAvailabilityWidgetv2(String switchAddress)
	{
		// Stays empty when no row comes back or the query fails.
		JSONObject availability = new JSONObject();
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("SPMSummary"));
			query.addJoin(new Join("SPMSummary", "SPMInputConfig", new String[] {"CONFIG_ID"}, new String[] {"CONFIG_ID"}, Join.INNER_JOIN));
			// Without a GROUP BY the sums over all in-scope switches, or over the named one, come
			// back as a single row.
			query.addSelectColumn(new Column("SPMSummary", "TOTAL").summation());
			query.addSelectColumn(new Column("SPMSummary", "USED").summation());
			query.addSelectColumn(new Column("SPMSummary", "TRANSIENT").summation());
			query.addSelectColumn(new Column("SPMSummary", "AVAILABLE").summation());
			if (IPAMAPIUtil.isNotNull(switchAddress))
			{
				query.setCriteria(new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchAddress, QueryConstants.EQUAL));
			}
			new OpUtilsUserScopeUtil().addSPMSwitchSummaryJoin(query);
			TableModel tm = SQLQueryAPI.getAsTableModel(RelationalAPI.getInstance().getSelectSQL(query), null);
			// An aggregate row with null sums, when nothing matches, passes this check; the null
			// checks below then turn those sums into "0".
			if (tm.getRowCount() == 0)
			{
				return availability;
			}
			String total = tm.getValueAt(0, 0) == null ? "0" : "" + tm.getValueAt(0, 0);
			String[] keys = {"opu.views.USED", "opu.views.TRANSIENT", "opu.views.AVAILABLE"};
			JSONArray barData = new JSONArray();
			JSONArray legendData = new JSONArray();
			// A single-element array [0] is shared by all three series as their y-axis column
			// order.
			JSONArray order = new JSONArray();
			order.put(0);
			for (int i = 0; i < keys.length; i++)
			{
				// Result column i + 1 pairs with keys[i], for example i = 0 reads the summed USED
				// column.
				String count = tm.getValueAt(0, i + 1) == null ? "0" : "" + tm.getValueAt(0, i + 1);
				JSONArray point = new JSONArray();
				point.put(I18nUtil.getMsg(keys[i]));
				// Each series holds one point: its label and the percentage of the total ports.
				point.put(IPAMAPIWidgetUtil.getPercentage(count, total));
				JSONArray data = new JSONArray();
				data.put(point);
				JSONObject series = new JSONObject();
				series.put("seriesname", I18nUtil.getMsg(keys[i]));
				series.put("yaxiscolumnorder", order);
				series.put("data", data);
				barData.put(series);
				JSONArray legend = new JSONArray();
				legend.put(I18nUtil.getMsg(keys[i]));
				// The legend shows the raw count, formatted by AdminAPIUtil, rather than the
				// percentage.
				legend.put(AdminAPIUtil.getFormattedValue(count));
				legendData.put(legend);
			}
			availability.put("barData", barData);
			availability.put("legendData", legendData);
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Exception occured in getPortAvailabilityWidgetv2() in SPMAPIWidgetUtil.java ==>{0} ", ex);
		}
		return availability;
	}

	/**
	 * A chart of the ports of the request's switch (switchIP) or group (groupId): "chart" AVAILABILITY
	 * (used, transient, available), OPERSTATUS or ADMINSTATUS (up, down); each entry label,
	 * percentage, count. null for another chart.
	 */
	public JSONArray getSPMSummaryCharts(javax.servlet.http.HttpServletRequest request)
	{
		// The chart name is compared ignoring case; a missing or other value reaches the final
		// branch and returns null.
		String chart = request.getParameter("chart");
		String[][] values;
		String column;
		if ("AVAILABILITY".equalsIgnoreCase(chart))
		{
			column = "AVAILABILITY";
			values = new String[][] {{"1", "opu.views.USED"}, {"2", "opu.views.TRANSIENT"}, {"5", "opu.views.AVAILABLE"}};
		}
		else if ("OPERSTATUS".equalsIgnoreCase(chart) || "ADMINSTATUS".equalsIgnoreCase(chart))
		{
			// The OPERSTATUS request name reads the OPERATIONALSTATUS column.
			column = "OPERSTATUS".equalsIgnoreCase(chart) ? "OPERATIONALSTATUS" : "ADMINSTATUS";
			values = new String[][] {{"1", "opu.common.UP"}, {"2", "opu.common.DOWN"}};
		}
		else
		{
			return null;
		}
		JSONArray result = new JSONArray();
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table("SwitchPort"));
			query.addJoin(new Join("SwitchPort", "SPMInputConfig", new String[] {"RESOURCEID"}, new String[] {"SWITCH_ID"}, Join.INNER_JOIN));
			Column status = new Column("SwitchPort", column);
			query.addSelectColumn(status);
			// Counts ports per distinct status value of the chosen column.
			query.addSelectColumn(new Column("SwitchPort", "IFINDEX").count());
			Criteria criteria = null;
			String switchName = request.getParameter("switchIP");
			String groupId = SPMAPIUtil.removeProbeIDFromGroup(request.getParameter("groupId"));
			// A switch name takes precedence over a group id.
			if (IPAMAPIUtil.isNotNull(switchName))
			{
				criteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName.trim(), QueryConstants.EQUAL);
			}
			else if (IPAMAPIUtil.isNotNull(groupId) && groupId.replaceAll("[^0-9]", "").length() > 0)
			{
				List switches = new com.adventnet.netutils.spm.SPMTreeAction().getSwitchIdFromGroup(groupId.replaceAll("[^0-9]", ""));
				if (switches.isEmpty())
				{
					// A group without switches gives an empty chart rather than one for the whole
					// network.
					return result;
				}
				criteria = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), switches.toArray(), QueryConstants.IN);
			}
			// A null criteria covers all switches, subject only to the scope join.
			query.setCriteria(criteria);
			new OpUtilsUserScopeUtil().addSPMSwitchJoin(query);
			List groupBy = new ArrayList();
			groupBy.add(status);
			query.setGroupByClause(new GroupByClause(groupBy));
			TableModel tm = SQLQueryAPI.getAsTableModel(RelationalAPI.getInstance().getSelectSQL(query), null);
			long total = 0;
			long[] counts = new long[values.length];
			for (int i = 0; i < tm.getRowCount(); i++)
			{
				// The total includes rows whose status is not listed, so percentages are of all
				// ports: with 30 used, 5 transient, 10 available and 5 ports of another code, used
				// is 30 of 50.
				long count = Long.parseLong("" + tm.getValueAt(i, 1));
				total += count;
				for (int v = 0; v < values.length; v++)
				{
					if (values[v][0].equals(("" + tm.getValueAt(i, 0)).trim()))
					{
						counts[v] += count;
					}
				}
			}
			// A zero total yields an empty array; otherwise every listed status gets an entry,
			// even one with a count of 0.
			for (int v = 0; v < values.length && total > 0; v++)
			{
				JSONArray entry = new JSONArray();
				entry.put(I18nUtil.getMsg(values[v][1]));
				entry.put(IPAMAPIWidgetUtil.getPercentage(counts[v], total));
				entry.put(counts[v]);
				result.put(entry);
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Exception occured in getSPMSummaryCharts() in SPMAPIWidgetUtil.java ==>{0} ", ex);
		}
		return result;
	}
}
