package com.adventnet.ncm.devicemgmt.schedule;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;

/**
 * Periodic schedules of the module's other tasks: device discovery of address ranges with SNMP
 * profiles (NCMScheduleDiscovery: IPRANGE, SNMP_PROFILES), configlet (custom template) runs and
 * PCI reviews. Configlet and PCI review schedules are refused: the module has no periodic task
 * that runs them.
 */
public class NCMPeriodicScheduleUtil
{
	static final String DISCOVERY_WORKFLOW = "com.adventnet.ncm.devicemgmt.polling.task.ScheduleDeviceDiscovery";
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
		throw new NCMException("No scheduled task runs configlet " + templateId);
	}

	public DataObject createPCIReviewSchedule(Long tagId, String scheduleName, String fromAddress, String[] toAddress, Long reviewerId,
			HashMap deviceMap, HashMap prop, Long loginId) throws Exception
	{
		throw new NCMException("No scheduled task runs PCI reviews");
	}
}
