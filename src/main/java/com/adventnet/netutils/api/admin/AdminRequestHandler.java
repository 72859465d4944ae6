package com.adventnet.netutils.api.admin;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Administration of the tools module: the schedules of its scans and the time of the last
 * Active Directory user fetch.
 */
public class AdminRequestHandler
{
	private static final Logger LOGGER = Logger.getLogger(AdminRequestHandler.class.getName());

	/** Records now as the time of the last Active Directory scan (IPAMProperty LAST_AD_SCAN_TIME). */
	public void updateADLastScanTime() throws Exception
	{
		CommonUtil.updatePropertyMapInDB("IPAMProperty", java.util.Collections.singletonMap("LAST_AD_SCAN_TIME", "" + new Timestamp(System.currentTimeMillis())));
	}

	/** Time of the next run of the named schedule, as text ("-" when it has none). */
	public String getNextScanTime(String schedulerName, Object unused)
	{
		return CommonUtil.getNextScanTime(schedulerName);
	}

	/**
	 * The named schedule: its name, id, recurrence (OputilsScheduler RECURRENCE_TYPE and
	 * RECURRENCE_DETAILS), period in minutes and start (Periodic), and its next run.
	 */
	public LinkedHashMap getSchedulerDetailsForGroupId(String schedulerName)
	{
		LinkedHashMap details = new LinkedHashMap();
		details.put("SCHEDULE_NAME", schedulerName);
		try
		{
			DataObject schedule = DataAccess.get("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_NAME"), schedulerName, 0));
			Row scheduleRow = schedule.getRow("Schedule");
			if (scheduleRow == null)
			{
				return details;
			}
			Object id = scheduleRow.get("SCHEDULE_ID");
			details.put("SCHEDULE_ID", id);
			Row recurrence = DataAccess.get("OputilsScheduler", new Criteria(new Column("OputilsScheduler", "SCHEDULE_ID"), id, 0)).getRow("OputilsScheduler");
			if (recurrence != null)
			{
				details.put("RECURRENCE_TYPE", recurrence.get("RECURRENCE_TYPE"));
				details.put("RECURRENCE_DETAILS", recurrence.get("RECURRENCE_DETAILS"));
			}
			Row periodic = DataAccess.get("Periodic", new Criteria(new Column("Periodic", "SCHEDULE_ID"), id, 0)).getRow("Periodic");
			if (periodic != null)
			{
				details.put("TIME_PERIOD", periodic.get("TIME_PERIOD"));
				details.put("START_DATE", periodic.get("START_DATE"));
			}
			details.put("NEXT_SCAN_TIME", CommonUtil.getNextScanTime(schedulerName));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the schedule " + schedulerName, ex);
		}
		return details;
	}
}
