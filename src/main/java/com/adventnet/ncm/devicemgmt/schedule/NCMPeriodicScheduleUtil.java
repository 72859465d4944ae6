/*
 * Builds and stores the three kinds of periodic schedule defined here: device discovery, custom
 * template and PCI review. Each create method builds a task-input DataObject whose Task_Input row
 * is tied to a detail row by INSTANCE_ID. It then hands that DataObject to
 * SchedulingUtils.createSchedule, along with a workflow name and a description prefixed by the
 * schedule's kind. The PCI review method also stores its reviewer in a separate row, keyed by the
 * new schedule's id, which the scheduled task looks up at run time.
 */
package com.adventnet.ncm.devicemgmt.schedule;

import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Periodic schedules of the module's other tasks: device discovery of address ranges with SNMP
 * profiles (NCMScheduleDiscovery: IPRANGE, SNMP_PROFILES), configlet (custom template) runs on the
 * schedule's devices (NCMScheduleConfiglet: the configlet, its variables and the backups around it)
 * and PCI reviews of the schedule's devices by a reviewer (NCMSchedulePCIReview).
 */
public class NCMPeriodicScheduleUtil
{
	/**
	 * These workflow names are given to createSchedule; the custom template and PCI review names
	 * are the task classes in the schedule.task package that run those schedules.
	 */
	static final String DISCOVERY_WORKFLOW = "com.adventnet.ncm.devicemgmt.polling.task.ScheduleDeviceDiscovery";
	static final String CUSTOM_TEMPLATE_WORKFLOW = "com.adventnet.ncm.devicemgmt.schedule.task.CustomTemplateTask";
	static final String PCI_REVIEW_WORKFLOW = "com.adventnet.ncm.devicemgmt.schedule.task.PCIReviewTask";
	private static final NCMPeriodicScheduleUtil INSTANCE = new NCMPeriodicScheduleUtil();

	public static NCMPeriodicScheduleUtil getInstance()
	{
		return INSTANCE;
	}

	public DataObject createDeviceDiscoverySchedule(Long tagId, String scheduleName, String fromAddress, String[] toAddress, String ipRange,
			String snmpProfiles, HashMap prop, long loginId) throws Exception
	{
		DataObject taskInput = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
		Row input = new Row("Task_Input");
		taskInput.addRow(input);
		Row discovery = new Row("NCMScheduleDiscovery");
		// Copies the INSTANCE_ID of the new Task_Input row so the discovery row belongs to the
		// same task input.
		discovery.set("INSTANCE_ID", input.get("INSTANCE_ID"));
		discovery.set("IPRANGE", ipRange);
		discovery.set("SNMP_PROFILES", snmpProfiles);
		taskInput.addRow(discovery);
		return SchedulingUtils.getInstance().createSchedule(tagId, scheduleName, DISCOVERY_WORKFLOW, fromAddress, toAddress, "Device Discovery: " + scheduleName,
				taskInput, prop, "Device Discovery", loginId);
	}

	public DataObject createCustomTemplateSchedule(Long tagId, String scheduleName, String fromAddress, String[] toAddress, Long templateId,
			HashMap variables, HashMap deviceMap, HashMap prop, HashMap backupEnabled, Long loginId, String reportFileType) throws Exception
	{
		DataObject taskInput = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
		Row input = new Row("Task_Input");
		taskInput.addRow(input);
		// Lets SchedulingUtils add the device selection in deviceMap to the same task input before
		// the configlet row is added.
		SchedulingUtils.getInstance().fillDGInfoInDataObject(deviceMap, taskInput, loginId);
		Row configlet = new Row("NCMScheduleConfiglet");
		configlet.set("INSTANCE_ID", input.get("INSTANCE_ID"));
		configlet.set("TEMPLATE_ID", templateId);
		// Stores the variables as JSON text, which CustomTemplateTask parses back; a List value
		// becomes a JSON array and is later joined one value a line, so ports=[1/1, 1/2] gives the
		// script text 1/1, a newline, 1/2.
		configlet.set("VARIABLES", new JSONObject(variables).toString());
		// Both flags are read from backupEnabled by key and handed on unchanged to the task's
		// backup options.
		configlet.set("BACKUP_BEFORE_TEMPLATE", backupEnabled.get("BACKUP_BEFORE_TEMPLATE"));
		configlet.set("BACKUP_AFTER_TEMPLATE", backupEnabled.get("BACKUP_AFTER_TEMPLATE"));
		taskInput.addRow(configlet);
		return SchedulingUtils.getInstance().createSchedule(tagId, scheduleName, CUSTOM_TEMPLATE_WORKFLOW, fromAddress, toAddress, "Custom Template: " + scheduleName,
				taskInput, prop, "Custom Template", loginId);
	}

	public DataObject createPCIReviewSchedule(Long tagId, String scheduleName, String fromAddress, String[] toAddress, Long reviewerId,
			HashMap deviceMap, HashMap prop, Long loginId) throws Exception
	{
		DataObject taskInput = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
		taskInput.addRow(new Row("Task_Input"));
		SchedulingUtils.getInstance().fillDGInfoInDataObject(deviceMap, taskInput, loginId);
		// The schedule is created first because the reviewer row below needs the SCHEDULE_ID it
		// assigns.
		DataObject schedule = SchedulingUtils.getInstance().createSchedule(tagId, scheduleName, PCI_REVIEW_WORKFLOW, fromAddress, toAddress, "PCI Review: " + scheduleName,
				taskInput, prop, "PCI Review", loginId);
		DataObject review = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
		Row reviewer = new Row("NCMSchedulePCIReview");
		// PCIReviewTask finds the reviewer by this SCHEDULE_ID at run time, so the row must carry
		// the id of the NCMSchedule row just created.
		reviewer.set("SCHEDULE_ID", schedule.getFirstValue("NCMSchedule", "SCHEDULE_ID"));
		reviewer.set("REVIEWER_ID", reviewerId);
		review.addRow(reviewer);
		NCMLookupUtil.getInstance().getPersistence().add(review);
		return schedule;
	}
}
