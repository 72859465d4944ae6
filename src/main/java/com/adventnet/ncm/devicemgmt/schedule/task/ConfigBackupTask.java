/*
 * Runs one scheduled configuration backup over the devices NCMScheduleTask gathered. Each device
 * is backed up in turn; a new highest Running version id marks a changed configuration, and an
 * exception marks a failure without stopping the loop. Progress goes to the schedule audit under a
 * run key after every device. The per-device report text, the failure flag and the change flag
 * then feed the mail workflow.
 */
package com.adventnet.ncm.devicemgmt.schedule.task;

import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The task of a "Configuration Backup" schedule: backs up the running configuration of each device
 * of the schedule, keeps the run's progress in NCMScheduleResultAudit (devices done, failed) and
 * hands the outcome to the schedule's mail workflow, which mails it as the schedule's notification
 * settings say (always, on a failed backup, on a changed configuration), unless the schedule skips mail.
 */
public class ConfigBackupTask extends NCMScheduleTask
{
	private static final Logger LOGGER = Logger.getLogger(ConfigBackupTask.class.getName());

	@Override
	public void executeSchedule(TaskContext taskContext, DataObject resourcesDO) throws TaskExecutionException
	{
		Row input = taskContext.getTaskInputRow();
		try
		{
			Object scheduleId = input.get("SCHEDULE_ID");
			String scheduleName = NCMServerUtil.getScheduleName(scheduleId);
			String runBy = NCMServerUtil.getScheduleCreatedLoginName(scheduleId);
			// The run key joins the schedule id and the start time in milliseconds, e.g. 7_1000
			// for schedule 7; every audit update of this run uses it.
			String key = scheduleId + "_" + System.currentTimeMillis();
			// The audit is opened with the number of devices in this run.
			SchedulingUtils.getInstance().addScheduleAudit(taskContext, "", key, resourcesDO.size("NCMResource"));
			int done = 0;
			int failed = 0;
			boolean changed = false;
			StringBuilder report = new StringBuilder();
			for(Iterator it = resourcesDO.getRows("NCMResource"); it.hasNext();)
			{
				Row device = (Row) it.next();
				Long resourceId = (Long) device.get("RESOURCEID");
				report.append(device.get("RESOURCENAME")).append(": ");
				try
				{
					// Reading the highest Running version before and after the backup tells
					// whether it stored a new version: 12 before and 13 after means changed, 12
					// both times means unchanged; Objects.equals also covers a device with no
					// version yet (null before).
					Long before = VersionUtils.getInstance().getMaxVersionId(resourceId, "Running");
					DeviceMgmtUtils.getInstance().backupConfiguration(resourceId, runBy, "Schedule: " + scheduleName, "Scheduled configuration backup");
					boolean stored = !Objects.equals(before, VersionUtils.getInstance().getMaxVersionId(resourceId, "Running"));
					changed |= stored;
					report.append(stored ? "backed up, the configuration changed" : "backed up, the configuration has not changed");
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "Scheduled backup of resource " + resourceId + " failed", e);
					failed++;
					report.append("backup failed: ").append(e.getMessage());
				}
				report.append('\n');
				// done counts every device, failed ones included, so the final count equals the
				// device count.
				SchedulingUtils.getInstance().updateScheduleAudit(key, ++done, null);
			}
			SchedulingUtils.getInstance().updateScheduleAudit(key, done, "COMPLETED", failed);
			// When this returns false, the whole report goes to the mail workflow with the failure
			// and change flags.
			if(!NCMServerUtil.getScheduleReportNotifType(scheduleId))
			{
				SchedulingUtils.getInstance().executeEmailWorkFlow(input.get("INSTANCE_ID"), report.toString(), failed > 0, changed, "Configuration Backup: " + scheduleName);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Configuration backup schedule " + taskContext.getScheduleID() + " failed", e);
			// Any failure outside the per-device catch ends the run; only the message is kept in
			// the TaskExecutionException, and the stack trace is in the log.
			throw new TaskExecutionException(e.getMessage());
		}
	}
}
