/*
 * Scheduler form input is turned into a schedule for the task engine. getRecurrenceProperties
 * turns the request parameters into a map of schedule fields, and createSchedule passes that map
 * to applySchedule. applySchedule finds or builds the Schedule row, adds a Periodic row for the
 * Minutely and Hourly types or a Calendar row for the other types, and hands it to the Scheduler
 * bean. For a schedule that already exists, it then replaces the Periodic and Calendar rows in the
 * database directly. getInstance creates the single instance lazily.
 */
package com.adventnet.netutils.fw.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Scheduler;

/**
 * Recurrence of the tools' scheduled tasks: reads the recurrence a user chose on the scheduler page
 * and applies it to the tool's schedule (the schedule is named after the tool).
 */
public class SchedulerUtil
{
	private static final Logger LOGGER = Logger.getLogger(SchedulerUtil.class.getName());
	private static SchedulerUtil instance;

	public static synchronized SchedulerUtil getInstance()
	{
		if (instance == null)
		{
			instance = new SchedulerUtil();
		}
		return instance;
	}

	/**
	 * The recurrence of the request: SCHEDULE_TYPE (Minutely, Hourly, Daily, Weekly, Monthly or
	 * Once Only), its period or calendar fields, and RECURRENCE_DETAILS, the text shown for it.
	 */
	public HashMap getRecurrenceProperties(HttpServletRequest request)
	{
		HashMap prop = new HashMap();
		// A missing or unknown type returns a map holding only SCHEDULE_TYPE, which applySchedule
		// turns into a Calendar row with empty fields.
		String type = request.getParameter("SCHEDULE_TYPE");
		prop.put("SCHEDULE_TYPE", type);
		if ("Minutely".equals(type) || "Hourly".equals(type))
		{
			String prefix = type.toUpperCase();
			String interval = request.getParameter(prefix + "_INTERVAL");
			// The interval parameter must be present and numeric; otherwise the exception reaches
			// the caller, since this method catches nothing.
			prop.put("TIME_PERIOD", Long.valueOf(interval.trim()));
			prop.put("UNIT_OF_TIME", "Minutely".equals(type) ? "minutes" : "hours");
			// The start is the moment of saving, so the first run comes one period after it.
			prop.put("START_DATE", Long.valueOf(System.currentTimeMillis()));
			prop.put("RECURRENCE_DETAILS", "every " + interval.trim() + ("Minutely".equals(type) ? " minute(s)" : " hour(s)"));
		}
		else if ("Daily".equals(type) || "Weekly".equals(type) || "Monthly".equals(type) || "Once Only".equals(type))
		{
			// "Once Only" contains a space, so its parameters use ONCEONLY, e.g.
			// ONCEONLY_START_TIME_HOUR; Daily uses DAILY_START_TIME_HOUR.
			String prefix = "Once Only".equals(type) ? "ONCEONLY" : type.toUpperCase();
			int hour = Integer.parseInt(request.getParameter(prefix + "_START_TIME_HOUR").trim());
			int min = Integer.parseInt(request.getParameter(prefix + "_START_TIME_MIN").trim());
			String time = pad(hour) + " : " + pad(min);
			// Seconds after midnight: 9:30 gives 9*3600 + 30*60 = 34200, and the text "09 : 30".
			prop.put("TIME_OF_DAY", Integer.valueOf(hour * 3600 + min * 60));
			if ("Daily".equals(type))
			{
				prop.put("RECURRENCE_DETAILS", "At " + time + ", everyday");
			}
			else if ("Weekly".equals(type))
			{
				ArrayList days = new ArrayList();
				StringBuilder names = new StringBuilder();
				// At least one WEEKLY_DAYS value must be sent, because getParameterValues returns
				// null when there is none.
				for (String day : request.getParameterValues("WEEKLY_DAYS"))
				{
					// each value is "number,label", e.g. "2,Monday"
					String[] parts = day.split(",", 2);
					days.add(Integer.valueOf(parts[0].trim()));
					// The values "2,Monday" and "4,Wednesday" give days [2, 4] and the text
					// "Monday,Wednesday"; a value without a comma uses its number as the label.
					names.append(names.length() == 0 ? "" : ",").append(parts.length > 1 ? parts[1] : parts[0]);
				}
				prop.put("DAYS_OF_WEEK", days);
				prop.put("RECURRENCE_DETAILS", "At " + time + " on " + names);
			}
			else if ("Monthly".equals(type))
			{
				String date = request.getParameter("MONTHLY_DATE_OF_MONTH").trim();
				prop.put("DATE_OF_MONTH", Integer.valueOf(date));
				prop.put("RECURRENCE_DETAILS", "At " + time + " every Day " + date);
			}
			else
			{
				// the date as MM/DD/YYYY
				String startDate = request.getParameter("ONCEONLY_START_DATE").trim();
				Calendar cal = Calendar.getInstance();
				// clear() zeroes seconds and milliseconds, so the run starts exactly on the minute
				// in the default time zone.
				cal.clear();
				// Year from character 6 on, month from characters 0 and 1 less one (Calendar
				// months count from zero), day from characters 3 and 4.
				cal.set(Integer.parseInt(startDate.substring(6)), Integer.parseInt(startDate.substring(0, 2)) - 1,
						Integer.parseInt(startDate.substring(3, 5)), hour, min);
				prop.put("START_DATE", Long.valueOf(cal.getTimeInMillis()));
				prop.put("RECURRENCE_DETAILS", "At " + startDate + ", " + time);
			}
		}
		return prop;
	}

	/**
	 * Applies the recurrence to the schedule named toolName: its Periodic (or Calendar) row is
	 * written and the task engine runs the tool's task at the new period.
	 */
	public void createSchedule(String toolName, HashMap data)
	{
		if (data == null)
		{
			return;
		}
		try
		{
			applySchedule(toolName, data);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "SchedulerUtil: could not set the schedule of " + toolName, e);
		}
	}

	private void applySchedule(String toolName, HashMap data) throws Exception
	{
		Criteria byName = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), toolName, QueryConstants.EQUAL);
		DataObject existing = DataAccess.get("Schedule", byName);
		// Reusing the stored row keeps its SCHEDULE_ID; a new row has none yet.
		Row schRow = existing.isEmpty() ? null : existing.getFirstRow("Schedule");
		DataObject schedule = DataAccess.constructDataObject();
		if (schRow == null)
		{
			schRow = new Row("Schedule");
			schRow.set("SCHEDULE_NAME", toolName);
		}
		schedule.addRow(schRow);
		// Read before the Scheduler call, so it stays null for a new schedule, and the direct
		// rewrite below is then skipped.
		Object scheduleId = schRow.get("SCHEDULE_ID");
		// TIME_PERIOD is set only for Minutely and Hourly, so every other type gets a Calendar
		// row.
		if (data.get("TIME_PERIOD") != null)
		{
			Row periodic = new Row("Periodic");
			periodic.set("SCHEDULE_ID", scheduleId);
			periodic.set("TIME_PERIOD", data.get("TIME_PERIOD"));
			periodic.set("UNIT_OF_TIME", data.get("UNIT_OF_TIME"));
			periodic.set("START_DATE", data.get("START_DATE"));
			schedule.addRow(periodic);
		}
		else
		{
			Row calendar = new Row("Calendar");
			calendar.set("SCHEDULE_ID", scheduleId);
			calendar.set("REPEAT_FREQUENCY", data.get("SCHEDULE_TYPE"));
			calendar.set("TIME_OF_DAY", data.get("TIME_OF_DAY"));
			calendar.set("DATE_OF_MONTH", data.get("DATE_OF_MONTH"));
			// Stored as the list's text, e.g. "[2, 4]".
			calendar.set("DAY_OF_WEEK", data.get("DAYS_OF_WEEK") == null ? null : data.get("DAYS_OF_WEEK").toString());
			calendar.set("START_DATE", data.get("START_DATE"));
			schedule.addRow(calendar);
		}
		Scheduler scheduler = (Scheduler) BeanUtil.lookup("Scheduler");
		try
		{
			// Any exception from the update falls back to creating the schedule.
			scheduler.updateSchedule(schedule);
		}
		catch (Exception e)
		{
			// not known to the task engine yet
			scheduler.createSchedule(schedule);
		}
		if (scheduleId != null)
		{
			// Both kinds of row are deleted before the new one is added, so a change from periodic
			// to calendar leaves only the Calendar row.
			DataAccess.delete("Periodic", new Criteria(new Column("Periodic", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
			DataAccess.delete("Calendar", new Criteria(new Column("Calendar", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
			DataObject rows = DataAccess.constructDataObject();
			if (schedule.containsTable("Periodic"))
			{
				rows.addRow(schedule.getFirstRow("Periodic"));
			}
			else
			{
				rows.addRow(schedule.getFirstRow("Calendar"));
			}
			DataAccess.add(rows);
		}
		LOGGER.log(Level.INFO, "SchedulerUtil: schedule {0} set to {1}", new Object[]{toolName, data.get("RECURRENCE_DETAILS")});
	}

	/** The time in the given format as milliseconds since the epoch, or 0 when it does not parse. */
	public long convertDateToLong(String date, String format)
	{
		// The text "null" is treated like an empty value.
		if (date == null || date.trim().length() == 0 || "null".equals(date.trim()))
		{
			return 0L;
		}
		try
		{
			// An invalid format pattern throws IllegalArgumentException, which is not caught here.
			return new SimpleDateFormat(format).parse(date.trim()).getTime();
		}
		catch (ParseException e)
		{
			LOGGER.log(Level.FINE, "SchedulerUtil: {0} is not a date of {1}", new Object[]{date, format});
			return 0L;
		}
	}

	private static String pad(int value)
	{
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
