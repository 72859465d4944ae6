package com.adventnet.netflow.reportfilter;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Stores report filters (FilterDetails, their criteria in FilterToCriteriaMap: one row a value,
 * CRITERIA protocol, app, dscp, tos, or the source/destination type with C1 an address, the
 * "from,to,mask" of a range or the "network,mask" of a network) and report profiles
 * (ReportProfile with ReportProfileDetails, ReportProfileInterface, ReportProfileReport and
 * ReportProfileFilter).
 */
public class ReportFilterUtil
{
	private static final ReportFilterUtil INSTANCE = new ReportFilterUtil();

	public static ReportFilterUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Saves the filter: under its own id when withID (a changed filter), else under a new one,
	 * above every id that filters or criteria rows hold.
	 */
	public void execute(ReportFilterBean f, boolean withID) throws Exception
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		long id = withID ? f.getReportFilterID() : db.getLong("select greatest((select coalesce(max(FILTER_ID), 0) from FilterDetails), (select coalesce(max(FILTER_ID), 0) from FilterToCriteriaMap)) + 1", null);
		if (!db.executeUpdate("insert into FilterDetails (FILTER_ID, FILTER_NAME, TYPE) values (?, ?, ?)", list(Long.valueOf(id), f.getFilterName(), f.getFilterType())))
		{
			throw new Exception("filter " + f.getFilterName() + " not saved");
		}
		f.setReportFilterID(id);
		for (Object p : f.getProtocols())
		{
			criterion(id, "protocol", p);
		}
		for (Object a : f.getApplications())
		{
			criterion(id, "app", a);
		}
		address(id, f.getSourceHash());
		address(id, f.getDestHash());
		Hashtable d = f.getDscpTos();
		ArrayList values = (ArrayList) d.get("values");
		for (int i = 0; values != null && i < values.size(); i++)
		{
			criterion(id, (String) d.get("type"), values.get(i));
		}
	}

	/** Removes the filter and its criteria; false when it failed. */
	public boolean deleteFilter(long id)
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		return db.executeUpdate("delete from FilterToCriteriaMap where FILTER_ID = ?", list(Long.valueOf(id)))
			&& db.executeUpdate("delete from FilterDetails where FILTER_ID = ?", list(Long.valueOf(id)));
	}

	/** Whether the filter is free to remove: true when no report profile uses it. */
	public boolean filterAssociatedWithRP(long id)
	{
		return DBQueryUtil.getInstance().getLong("select count(*) from ReportProfileFilter where FILTER_ID = ?", list(Long.valueOf(id))) == 0;
	}

	/** Saves the profile: under its own id when withID (a changed profile), else under a new one. */
	public void ExecuteForProfileDetails(ReportProfileBean p, boolean withID) throws Exception
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		long id = withID ? p.getReportProfileID() : db.getLong("select coalesce(max(PROFILE_ID), 0) + 1 from ReportProfile", null);
		insert(p, "insert into ReportProfile (PROFILE_ID, PROFILE_NAME) values (?, ?)", list(Long.valueOf(id), p.getProfName()));
		p.setReportProfileID(id);
		Long pid = Long.valueOf(id);
		insert(p, "insert into ReportProfileDetails (PROFILE_ID, BUSS_ID, TIME_PERIOD, START_TIME, END_TIME, WEEKDAY, MATCH_ALL) values (?, ?, ?, ?, ?, ?, ?)",
			list(pid, Long.valueOf(p.getBussID()), Long.valueOf(p.getTimePeriod()), p.getStartTime(), p.getEndTime(), Boolean.valueOf(p.getWeekDay()), p.getProfileType()));
		Vector intf = p.getInterfaceIDs();
		for (int i = 0; i < intf.size(); i++)
		{
			insert(p, "insert into ReportProfileInterface (PROFILE_ID, INTERFACE_ID) values (?, ?)", list(pid, Long.valueOf(String.valueOf(intf.get(i)).trim())));
		}
		ArrayList reports = p.getReportIDs();
		for (int i = 0; i < reports.size(); i++)
		{
			insert(p, "insert into ReportProfileReport (PROFILE_ID, REPORT_ID) values (?, ?)", list(pid, reports.get(i)));
		}
		for (Long f : p.getAssociatedFilterIDs())
		{
			insert(p, "insert into ReportProfileFilter (PROFILE_ID, FILTER_ID) values (?, ?)", list(pid, f));
		}
	}

	/** Removes the profile with its details, interfaces, reports and filter links. */
	public void deleteProfile(long id)
	{
		DBQueryUtil.getInstance().executeUpdate("delete from ReportProfile where PROFILE_ID = ?", list(Long.valueOf(id)));
	}

	private void address(long id, Hashtable h)
	{
		String type = (String) h.get("type");
		if (type == null)
		{
			return;
		}
		if (h.get("host") != null)
		{
			for (Object host : (ArrayList) h.get("host"))
			{
				criterion(id, type, host);
			}
		}
		else if (h.get("fromhost") != null)
		{
			criterion(id, type, h.get("fromhost") + "," + h.get("tohost") + "," + h.get("netmask"));
		}
		else if (h.get("networkip") != null)
		{
			criterion(id, type, h.get("networkip") + "," + h.get("netmask"));
		}
	}

	private void criterion(long id, String criteria, Object value)
	{
		DBQueryUtil.getInstance().executeUpdate("insert into FilterToCriteriaMap (FILTER_ID, CRITERIA, C1) values (?, ?, ?)", list(Long.valueOf(id), criteria, String.valueOf(value).trim()));
	}

	/** One insert of the profile's rows: a failed one stops the save. */
	private static void insert(ReportProfileBean p, String sql, LinkedList values) throws Exception
	{
		if (!DBQueryUtil.getInstance().executeUpdate(sql, values))
		{
			throw new Exception("profile " + p.getProfName() + " not saved");
		}
	}

	static LinkedList list(Object... values)
	{
		LinkedList l = new LinkedList();
		for (Object o : values)
		{
			l.add(o);
		}
		return l;
	}
}
