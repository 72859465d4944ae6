/*
 * Loads scheduled reports from ScheduleDetails into ScheduleBean objects, one per row. For each
 * bean, its sources are then read from ScheduleSource and its filters from ScheduleFilter by
 * schedule id. Nullable numeric columns get defaults that match the bean's own field defaults, and
 * comma lists of options become maps. Each filter row is routed by its KIND into an application
 * list or one of the criteria vectors.
 */
package com.adventnet.netflow.schedule;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Reads the scheduled flow reports back from ScheduleDetails, with their sources
 * (ScheduleSource) and filters (ScheduleFilter).
 */
public class ScheduleConfig
{
	/**
	 * The indexes passed to s and l in getScheduleBeans are positions in this list, and the column
	 * count 32 must equal its length, so adding a column changes all three.
	 */
	static final String COLUMNS = "ID, SCHEDULE_NAME, SCHEDULE_DESC, SCHEDULE_SRC, REPORT_SCHEDULE, EMAIL_ID, EMAIL_SUBJECT, EMAIL_MESSAGE, STATUS, TIMEZONE, REP_GEN_TYPE, "
		+ "REPORT_TYPE, MAT_CRITERIA, REPORT_CONSTANT, START_TIME, END_TIME, REP_DATE, REP_DAY, REP_GEN_TIME, WEEKDAY, LAST_GEN_TIME, IP_DNS, SPEED_UTILIZATION, ZIP_PDF, ENTRY, "
		+ "QOS_OPTION, MAX_ROW_COUNT, IPTYPE, GEO_BASED, DATA_DIRECTION, CONS_OPTIONS, WLC_CONS_OPTIONS";

	/** The schedule of that id, or all schedules (by name) for -1; an empty Vector when none. */
	public Vector getScheduleBeans(long id)
	{
		// When id is -1, params stays empty and the same query reads every schedule.
		LinkedList params = new LinkedList();
		String sql = "select " + COLUMNS + " from ScheduleDetails";
		if (id != -1)
		{
			sql += " where ID = ?";
			params.add(Long.valueOf(id));
		}
		sql += " order by SCHEDULE_NAME";
		Vector beans = new Vector();
		DBQueryUtil db = DBQueryUtil.getInstance();
		for (Object o : db.getResult(sql, 32, params))
		{
			Vector r = (Vector) o;
			ScheduleBean b = new ScheduleBean(s(r, 1), s(r, 2), s(r, 3), s(r, 4), s(r, 5));
			b.setScheduleID(Long.valueOf(s(r, 0)));
			b.setEmailSubject(s(r, 6));
			b.setEmailMessage(s(r, 7));
			// Defaults for null columns follow the bean: status 0 (runs), report constant 1, page
			// count -1, maximum rows 10.
			b.setStatus(Long.valueOf(l(r, 8, 0)));
			b.setTimeZone(s(r, 9));
			b.setRepGenType(l(r, 10, 0));
			b.setReportType(s(r, 11));
			b.setMatCriteria(s(r, 12));
			b.setReportConstant(l(r, 13, 1));
			b.setStartTime(s(r, 14));
			b.setEndTime(s(r, 15));
			b.setRepDate(s(r, 16));
			b.setRepDay(s(r, 17));
			// REP_GEN_TIME is "H:m" or "H:m:s"; for example "9:30" splits into ["9","30"] and
			// gives seconds 0, while null gives midnight. Passing a null zone keeps the zone set
			// just above, because setRepGenTime only replaces a non-null zone.
			String[] hms = (s(r, 18) == null) ? new String[] {"0", "0", "0"} : s(r, 18).split(":");
			b.setRepGenTime(Long.parseLong(hms[0]), Long.parseLong(hms[1]), (hms.length > 2) ? Long.parseLong(hms[2]) : 0L, null);
			b.setWeekday("t".equalsIgnoreCase(s(r, 19)) || "true".equalsIgnoreCase(s(r, 19)));
			// Timestamp.valueOf requires the "yyyy-mm-dd hh:mm:ss" form and throws
			// IllegalArgumentException otherwise.
			b.setLastGenTime((s(r, 20) == null) ? null : Timestamp.valueOf(s(r, 20)));
			b.setIpaddDns(l(r, 21, 0));
			b.setSpeedUtil(l(r, 22, 0));
			b.setZipPdf(l(r, 23, 0));
			b.setPdfCount(l(r, 24, -1));
			b.setQosOption(l(r, 25, 0));
			b.setMaxRow(l(r, 26, 10));
			b.setIPType(s(r, 27));
			b.setGeoBased(s(r, 28));
			b.setDataDirection(s(r, 29));
			b.setConsReportOptions(options(s(r, 30)));
			b.setWlcConsReportOptions(options(s(r, 31)));
			// The parsed id is the only parameter of both child queries.
			LinkedList idp = new LinkedList();
			idp.add(b.getScheduleID());
			Vector<String> src = new Vector<String>();
			for (Object v : db.executeQueryForSingleColumn("select SOURCE_ID from ScheduleSource where ID = ? order by SOURCE_ID", idp))
			{
				src.add((String) v);
			}
			b.setSource(src);
			for (Object f : db.getResult("select KIND, TYPE, VALUE1, VALUE2, VALUE3, SIDE, EXCLUDE from ScheduleFilter where ID = ?", 7, idp))
			{
				addFilter(b, (Vector) f);
			}
			beans.add(b);
		}
		return beans;
	}

	/**
	 * Exclusion is read from column 6 and is true for "t" or "true" in any case. "app" and "nbar"
	 * rows become [VALUE1, exclude] lists, and nbar rows also get TYPE as a third item. Every
	 * other kind builds a ScheduleCriteria from TYPE, VALUE1 to VALUE3 and SIDE: mac, ssid and
	 * dscp go to their own vectors, and anything else, including "ip" or null, goes to the IP
	 * criteria.
	 */
	private static void addFilter(ScheduleBean b, Vector f)
	{
		String kind = s(f, 0);
		boolean excl = "t".equalsIgnoreCase(s(f, 6)) || "true".equalsIgnoreCase(s(f, 6));
		if ("app".equals(kind) || "nbar".equals(kind))
		{
			ArrayList app = new ArrayList();
			app.add(s(f, 2));
			app.add(Boolean.valueOf(excl));
			if ("app".equals(kind))
			{
				b.setCriteriaAppList(app);
			}
			else
			{
				app.add(s(f, 1));
				b.setCriteriaNBAR2AppList(app);
			}
			return;
		}
		ScheduleCriteria c = new ScheduleCriteria(s(f, 1), s(f, 2), s(f, 3), s(f, 4), s(f, 5), excl);
		if ("mac".equals(kind))
		{
			b.addMACCriteria(c);
		}
		else if ("ssid".equals(kind))
		{
			b.addSSIDCriteria(c);
		}
		else if ("dscp".equals(kind))
		{
			b.addDSCPCriteria(c);
		}
		else
		{
			b.addIPCriteria(c);
		}
	}

	/** "a,b" to {a=true, b=true}. */
	static HashMap<String, Boolean> options(String list)
	{
		// A null or empty text gives an empty map. Keys are not trimmed, so "a, b" gives "a" and "
		// b", and repeated keys collapse into one entry.
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		if (list != null && list.length() > 0)
		{
			for (String k : Arrays.asList(list.split(",")))
			{
				map.put(k, Boolean.TRUE);
			}
		}
		return map;
	}

	/**
	 * A null column stays null; a non-String value would throw ClassCastException.
	 */
	private static String s(Vector r, int i)
	{
		return (String) r.get(i);
	}

	/**
	 * The text is trimmed before parsing, null gives dflt, and a non-number throws
	 * NumberFormatException.
	 */
	private static long l(Vector r, int i, long dflt)
	{
		String v = (String) r.get(i);
		return (v == null) ? dflt : Long.parseLong(v.trim());
	}
}
