package com.adventnet.ncm.devicemgmt.polling;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;

/**
 * Schedules of operations on devices (the devices of a group or of a query, or an imported
 * file), run by the task of the operation. An operation the module has no scheduled task for is
 * refused.
 */
public class DevicePollingUtils
{
	private static final DevicePollingUtils INSTANCE = new DevicePollingUtils();

	/** Task type to the task class that runs it. */
	static final Map<String, String> WORKFLOWS = new HashMap<>();

	static
	{
		WORKFLOWS.put("Compliance Check", "com.adventnet.ncm.devicemgmt.schedule.task.ComplianceCheckTask");
		WORKFLOWS.put("Configuration Backup", "com.adventnet.ncm.devicemgmt.schedule.task.ConfigBackupTask");
	}

	public static DevicePollingUtils getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Creates the schedule; reportFileType (compliance checks) is the type of the report mailed
	 * after each run (NCMScheduleRT.FILE_TYPE).
	 */
	public DataObject createSchedule(Long tagId, String scheduleName, String fromAddress, String[] toAddress, HashMap deviceMap, HashMap prop,
			Long loginId, String taskType, String notifCondition, String configChangeCondition, String excludeConfigChangeInMail, String reportFileType) throws Exception
	{
		String workflow = WORKFLOWS.get(taskType);
		if(workflow == null)
		{
			throw new NCMException("No scheduled task runs " + taskType);
		}
		DataObject taskInput = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
		Row input = new Row("Task_Input");
		taskInput.addRow(input);
		SchedulingUtils.getInstance().fillDGInfoInDataObject(deviceMap, taskInput, loginId);
		if(reportFileType != null)
		{
			Row report = new Row("NCMScheduleRT");
			report.set("INSTANCE_ID", input.get("INSTANCE_ID"));
			report.set("FILE_TYPE", reportFileType);
			taskInput.addRow(report);
		}
		return SchedulingUtils.getInstance().createSchedule(tagId, scheduleName, workflow, fromAddress, toAddress, taskType + ": " + scheduleName,
				taskInput, prop, taskType, loginId, notifCondition, configChangeCondition, excludeConfigChangeInMail);
	}

	/**
	 * The devices a schedule runs on: its task input with the device selection query
	 * (NCMPollingCriteria) or the device groups (NCMPollingDeviceGroup) of its instance.
	 */
	public DataObject getScheduleDetailsByScheduleId(Long scheduleId) throws Exception
	{
		com.adventnet.ds.query.SelectQuery sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("Task_Input"));
		sq.addJoin(new com.adventnet.ds.query.Join("Task_Input", "NCMPollingCriteria", new String[]{"INSTANCE_ID"}, new String[]{"INSTANCE_ID"}, com.adventnet.ds.query.Join.LEFT_JOIN));
		sq.addJoin(new com.adventnet.ds.query.Join("Task_Input", "NCMPollingDeviceGroup", new String[]{"INSTANCE_ID"}, new String[]{"INSTANCE_ID"}, com.adventnet.ds.query.Join.LEFT_JOIN));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("Task_Input", "*"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMPollingCriteria", "*"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMPollingDeviceGroup", "*"));
		sq.setCriteria(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("Task_Input", "SCHEDULE_ID"), scheduleId, com.adventnet.ds.query.QueryConstants.EQUAL));
		return com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get(sq);
	}
}
