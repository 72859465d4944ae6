package com.adventnet.netflow.schedule;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Saves, removes, holds and resumes scheduled flow reports, and checks a new or changed
 * schedule against the others. Each saved schedule also holds its name in the task schedules
 * (Schedule), the name space a new schedule's name is checked against; a change gives the name
 * up first (deleteScheduler) and takes it again when saved.
 */
public class ScheduleUtil
{
	/** The answer of deleteScheduler's check when another schedule makes the same report of the same sources at the same time. */
	public static final long SAME_REPORT_AT_SAME_TIME = 1;

	/**
	 * Saves the schedule: a schedule of the same name (any case) is changed in place, its
	 * sources and filters replaced; else a new one is added.
	 */
	public void execute(ScheduleBean b) throws Exception
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		LinkedList p = new LinkedList();
		p.add(b.getScheduleName());
		String id = db.executeQueryForSingleValue("select ID from ScheduleDetails where lower(SCHEDULE_NAME) = lower(?)", p);
		Timestamp gen = (Timestamp) b.getRepGenTime();
		String genTime = (gen == null) ? "0:0:0" : gen.getHours() + ":" + gen.getMinutes() + ":" + gen.getSeconds();
		LinkedList v = new LinkedList();
		v.add(b.getScheduleName());
		v.add(b.getScheduleDesc());
		v.add(b.getScheduleSrc());
		v.add(b.getReportSchedule());
		v.add(b.getEmailId());
		v.add(b.getEmailSubject());
		v.add(b.getEmailMessage());
		v.add(b.getTimeZone());
		v.add(Long.valueOf(b.getRepGenType()));
		v.add(b.getReportType());
		v.add(b.getMatCriteria());
		v.add(Long.valueOf(b.getReportConstant()));
		v.add(b.getStartTime());
		v.add(b.getEndTime());
		v.add(b.getRepDate());
		v.add(b.getRepDay());
		v.add(genTime);
		v.add(Boolean.valueOf(b.getWeekDay()));
		v.add(Long.valueOf(b.getIpaddDns()));
		v.add(Long.valueOf(b.getSpeedUtil()));
		v.add(Long.valueOf(b.getZipPdf()));
		v.add(Long.valueOf(b.getPdfCount()));
		v.add(Long.valueOf(b.getQosOption()));
		v.add(Long.valueOf(b.getMaxRow()));
		v.add(b.getIPType());
		v.add(b.getGeoBased());
		v.add(b.getDataDirection());
		v.add(options(b.getConsReportOptions()));
		v.add(options(b.getWlcConsReportOptions()));
		String cols = "SCHEDULE_NAME, SCHEDULE_DESC, SCHEDULE_SRC, REPORT_SCHEDULE, EMAIL_ID, EMAIL_SUBJECT, EMAIL_MESSAGE, TIMEZONE, REP_GEN_TYPE, REPORT_TYPE, MAT_CRITERIA, "
			+ "REPORT_CONSTANT, START_TIME, END_TIME, REP_DATE, REP_DAY, REP_GEN_TIME, WEEKDAY, IP_DNS, SPEED_UTILIZATION, ZIP_PDF, ENTRY, QOS_OPTION, MAX_ROW_COUNT, IPTYPE, "
			+ "GEO_BASED, DATA_DIRECTION, CONS_OPTIONS, WLC_CONS_OPTIONS";
		if (id == null)
		{
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < v.size(); i++)
			{
				marks.append((i == 0) ? "?" : ", ?");
			}
			id = db.executeQueryForSingleValue("insert into ScheduleDetails (" + cols + ") values (" + marks + ") returning ID", v);
			if (id == null)
			{
				throw new Exception("schedule " + b.getScheduleName() + " not saved");
			}
		}
		else
		{
			v.add(Long.valueOf(id));
			if (!db.executeUpdate("update ScheduleDetails set (" + cols + ") = (" + cols.replaceAll("[A-Z_]+", "?") + ") where ID = ?", v))
			{
				throw new Exception("schedule " + b.getScheduleName() + " not saved");
			}
			LinkedList idp = new LinkedList();
			idp.add(Long.valueOf(id));
			db.executeUpdate("delete from ScheduleSource where ID = ?", idp);
			db.executeUpdate("delete from ScheduleFilter where ID = ?", idp);
		}
		Long sid = Long.valueOf(id);
		b.setScheduleID(sid);
		if (b.getSource() != null)
		{
			for (String src : b.getSource())
			{
				db.executeUpdate("insert into ScheduleSource (ID, SOURCE_ID) values (?, ?)", list(sid, src));
			}
		}
		saveFilters(sid, "ip", b.getIPCriteria());
		saveFilters(sid, "mac", b.getMACCriteria());
		saveFilters(sid, "ssid", b.getSSIDCriteria());
		saveFilters(sid, "dscp", b.getDSCPCriteria());
		saveApps(sid, "app", b.getCriteriaAppList());
		saveApps(sid, "nbar", b.getCriteriaNBAR2AppList());
		db.executeUpdate("insert into Schedule (SCHEDULE_NAME) values (?) on conflict (SCHEDULE_NAME) do nothing", list(b.getScheduleName()));
	}

	/**
	 * With delete set, removes the schedule (its sources and filters go with it) and answers 0.
	 * Without, gives up the task schedule name of a schedule being changed (id not 0) and
	 * checks the schedule about to be saved (id 0 for a new one) against the others:
	 * SAME_REPORT_AT_SAME_TIME when another one makes the report of check's "repType" for the
	 * same sources ("interColl", a Vector of ids, empty for all) at the same server time of
	 * day ("fortimeexist", H:mm), else 0.
	 */
	public long deleteScheduler(long id, boolean delete, Hashtable check)
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		if (id != 0)
		{
			db.executeUpdate("delete from Schedule where SCHEDULE_NAME = (select SCHEDULE_NAME from ScheduleDetails where ID = ?)", list(Long.valueOf(id)));
		}
		if (delete)
		{
			db.executeUpdate("delete from ScheduleDetails where ID = ?", list(Long.valueOf(id)));
			return 0;
		}
		if (check == null)
		{
			return 0;
		}
		Vector devs = (Vector) check.get("interColl");
		String time = (String) check.get("fortimeexist");
		String repType = (String) check.get("repType");
		Vector others = new ScheduleConfig().getScheduleBeans(-1);
		for (int i = 0; i < others.size(); i++)
		{
			ScheduleBean o = (ScheduleBean) others.get(i);
			if (o.getScheduleID().longValue() == id || o.getReportType() == null || repType == null || !o.getReportType().startsWith(repType))
			{
				continue;
			}
			if (!serverTime(o).equals(time))
			{
				continue;
			}
			Vector<String> osrc = o.getSource();
			boolean allBoth = (devs == null || devs.isEmpty()) || (osrc == null || osrc.isEmpty());
			boolean shared = false;
			for (int j = 0; devs != null && osrc != null && j < devs.size() && !shared; j++)
			{
				shared = osrc.contains(String.valueOf(devs.get(j)));
			}
			if (allBoth || shared)
			{
				return SAME_REPORT_AT_SAME_TIME;
			}
		}
		return 0;
	}

	/** "enable" runs the schedule again (status 0); anything else holds it (status 1). */
	public void enableDisable(long id, String task)
	{
		DBQueryUtil.getInstance().executeUpdate("update ScheduleDetails set STATUS = ? where ID = ?", list(Long.valueOf("enable".equalsIgnoreCase(task) ? 0L : 1L), Long.valueOf(id)));
	}

	/** The schedule's time of day (given in its own time zone) in the server's zone, as H:mm. */
	static String serverTime(ScheduleBean b)
	{
		Timestamp t = (Timestamp) b.getRepGenTime();
		Calendar cal = Calendar.getInstance((b.getTimeZone() == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(b.getTimeZone()));
		cal.set(Calendar.HOUR_OF_DAY, t.getHours());
		cal.set(Calendar.MINUTE, t.getMinutes());
		Calendar srv = Calendar.getInstance();
		srv.setTimeInMillis(cal.getTimeInMillis());
		int min = srv.get(Calendar.MINUTE);
		return srv.get(Calendar.HOUR_OF_DAY) + ":" + ((min < 10) ? "0" : "") + min;
	}

	private void saveFilters(Long sid, String kind, Vector crit)
	{
		for (int i = 0; crit != null && i < crit.size(); i++)
		{
			ScheduleCriteria c = (ScheduleCriteria) crit.get(i);
			DBQueryUtil.getInstance().executeUpdate("insert into ScheduleFilter (ID, KIND, TYPE, VALUE1, VALUE2, VALUE3, SIDE, EXCLUDE) values (?, ?, ?, ?, ?, ?, ?, ?)",
				list(sid, kind, c.getType(), c.getValue1(), c.getValue2(), c.getValue3(), c.getSource(), Boolean.valueOf(c.isExclude())));
		}
	}

	private void saveApps(Long sid, String kind, ArrayList apps)
	{
		for (int i = 0; apps != null && i < apps.size(); i++)
		{
			ArrayList a = (ArrayList) apps.get(i);
			Object excl = a.get(1);
			DBQueryUtil.getInstance().executeUpdate("insert into ScheduleFilter (ID, KIND, TYPE, VALUE1, EXCLUDE) values (?, ?, ?, ?, ?)",
				list(sid, kind, (a.size() > 2) ? a.get(2) : "Application", a.get(0), Boolean.valueOf(Boolean.TRUE.equals(excl) || "true".equals(excl))));
		}
	}

	private static String options(HashMap<String, Boolean> map)
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Boolean> e : map.entrySet())
		{
			if (Boolean.TRUE.equals(e.getValue()))
			{
				sb.append((sb.length() == 0) ? "" : ",").append(e.getKey());
			}
		}
		return sb.toString();
	}

	private static LinkedList list(Object... values)
	{
		LinkedList l = new LinkedList();
		for (Object o : values)
		{
			l.add(o);
		}
		return l;
	}
}
