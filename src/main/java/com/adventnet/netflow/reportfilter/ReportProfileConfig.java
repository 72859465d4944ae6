/*
 * Rebuilds report profile beans and report filter beans from the database. Each profile row comes
 * from ReportProfile left-joined with ReportProfileDetails, and three more queries per profile
 * fill in its interfaces, reports and filter ids, each ordered by id. Each filter row is followed
 * by a query for its criteria, which are sorted by criterion name into protocol and application
 * lists and into source, destination and DSCP/TOS tables. Every column is read as a String and
 * parsed, with defaults when the details row is missing.
 */
package com.adventnet.netflow.reportfilter;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads report profiles and filters back as ReportFilterUtil stored them.
 */
public class ReportProfileConfig
{
	/** The profile of that id (all profiles, by name, for -1); an empty Vector when none. */
	public Vector getReportProfileBeans(long id)
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		String sql = "select p.PROFILE_ID, p.PROFILE_NAME, d.BUSS_ID, d.TIME_PERIOD, d.START_TIME, d.END_TIME, d.WEEKDAY, d.MATCH_ALL from ReportProfile p left join ReportProfileDetails d on d.PROFILE_ID = p.PROFILE_ID";
		// An id of -1 selects every profile ordered by name; any other id is bound as the only
		// parameter; 8 is the number of selected columns.
		Vector rows = (id == -1) ? db.getResult(sql + " order by p.PROFILE_NAME", 8, null) : db.getResult(sql + " where p.PROFILE_ID = ?", 8, ReportFilterUtil.list(Long.valueOf(id)));
		Vector beans = new Vector();
		for (Object o : rows)
		{
			Vector r = (Vector) o;
			// Ids arrive as text, so a non-numeric value would throw NumberFormatException here.
			Long pid = Long.valueOf((String) r.get(0));
			Vector intf = new Vector();
			intf.addAll(db.executeQueryForSingleColumn("select INTERFACE_ID from ReportProfileInterface where PROFILE_ID = ? order by INTERFACE_ID", ReportFilterUtil.list(pid)));
			ArrayList reports = new ArrayList();
			for (Object rep : db.executeQueryForSingleColumn("select REPORT_ID from ReportProfileReport where PROFILE_ID = ? order by REPORT_ID", ReportFilterUtil.list(pid)))
			{
				reports.add(Long.valueOf((String) rep));
			}
			// Without a details row the left join leaves these columns null, so the group becomes
			// -1 (none) and the time period 0; builtIn is always false for profiles read back.
			ReportProfileBean b = new ReportProfileBean((String) r.get(1), intf, num(r.get(2), -1), reports, num(r.get(3), 0), false, (String) r.get(7));
			b.setReportProfileID(pid.longValue());
			b.setStartTime((r.get(4) == null) ? "00" : (String) r.get(4));
			b.setEndTime((r.get(5) == null) ? "00" : (String) r.get(5));
			// Only "t" or "true", exactly as written, count as true; null or anything else gives
			// false.
			b.setWeekDay("t".equals(r.get(6)) || "true".equals(r.get(6)));
			ArrayList<Long> filters = new ArrayList<Long>();
			for (Object f : db.executeQueryForSingleColumn("select FILTER_ID from ReportProfileFilter where PROFILE_ID = ? order by FILTER_ID", ReportFilterUtil.list(pid)))
			{
				filters.add(Long.valueOf((String) f));
			}
			b.setAssociatedFilterIDs(filters);
			beans.add(b);
		}
		return beans;
	}

	/** The filter of that id (all filters, by name, for -1); an empty Vector when none. */
	public Vector getReportFilterBeans(long id)
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		String sql = "select FILTER_ID, FILTER_NAME, TYPE from FilterDetails";
		Vector rows = (id == -1) ? db.getResult(sql + " order by FILTER_NAME", 3, null) : db.getResult(sql + " where FILTER_ID = ?", 3, ReportFilterUtil.list(Long.valueOf(id)));
		Vector beans = new Vector();
		for (Object o : rows)
		{
			Vector r = (Vector) o;
			Long fid = Long.valueOf((String) r.get(0));
			ArrayList prot = new ArrayList();
			ArrayList apps = new ArrayList();
			Hashtable src = new Hashtable();
			Hashtable dst = new Hashtable();
			Hashtable dscp = new Hashtable();
			// Rows are ordered by C1, so values enter the lists in that order.
			for (Object c : db.getResult("select CRITERIA, C1 from FilterToCriteriaMap where FILTER_ID = ? order by C1", 2, ReportFilterUtil.list(fid)))
			{
				String crit = (String) ((Vector) c).get(0);
				String val = (String) ((Vector) c).get(1);
				if ("protocol".equals(crit))
				{
					prot.add(Long.valueOf(val));
				}
				else if ("app".equals(crit))
				{
					apps.add(Long.valueOf(val));
				}
				else if ("dscp".equals(crit) || "tos".equals(crit))
				{
					// "dscp" and "tos" share one table: "type" keeps the name of the last such row
					// read, and "values" gathers the values of both.
					dscp.put("type", crit);
					if (dscp.get("values") == null)
					{
						dscp.put("values", new ArrayList<Long>());
					}
					((ArrayList) dscp.get("values")).add(Long.valueOf(val));
				}
				else if (crit != null && (crit.startsWith("src") || crit.startsWith("dst")))
				{
					// Names starting with "src" go to the source table, "dst" to the destination
					// table; a criterion that matches no branch is dropped.
					address(crit.startsWith("src") ? src : dst, crit, val);
				}
			}
			ReportFilterBean b = new ReportFilterBean((String) r.get(1), (String) r.get(2), prot, src, dst, apps, dscp);
			b.setReportFilterID(fid.longValue());
			beans.add(b);
		}
		return beans;
	}

	/**
	 * "type" is overwritten on each call, so the last criterion name wins. For example "srcrange"
	 * with "a,b,m" sets fromhost a, tohost b and netmask m; "dstnetwork" with "n,m" sets networkip
	 * and netmask; any other value, including a range with the wrong number of parts, is added to
	 * the "host" list.
	 */
	private static void address(Hashtable h, String type, String val)
	{
		h.put("type", type);
		String[] parts = val.split(",");
		if (type.endsWith("range") && parts.length == 3)
		{
			h.put("fromhost", parts[0]);
			h.put("tohost", parts[1]);
			h.put("netmask", parts[2]);
		}
		else if (type.endsWith("network") && parts.length == 2)
		{
			h.put("networkip", parts[0]);
			h.put("netmask", parts[1]);
		}
		else
		{
			if (h.get("host") == null)
			{
				h.put("host", new ArrayList());
			}
			((ArrayList) h.get("host")).add(val);
		}
	}

	/**
	 * A null column gives dflt; otherwise the text is trimmed and parsed, so " 5" gives 5 and a
	 * non-number throws.
	 */
	private static long num(Object v, long dflt)
	{
		return (v == null) ? dflt : Long.parseLong(((String) v).trim());
	}
}
