package com.adventnet.ncm.reporting.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Report schedules: the report a schedule makes (NCMScheduleRT: REPORT_NAME, REPORT_DURATION,
 * FILE_TYPE, REPORT_ID of an advanced report) on the devices chosen, run by the report
 * generator task. A run writes the report under REPORT_DIR of the server home, audits it and
 * mails it; the hardware inventory report (as CSV) is the one report a schedule can make here.
 */
public class ReportSchedulingUtils
{
	public static final String REPORT_DIR = "schedule_results";
	static final String INVENTORY_REPORT = "HardwareInventoryReport_RTab";
	/** The inventory columns of the report, in order. */
	static final String[] INVENTORY_COLUMNS = {"HOSTNAME", "IPADDRESS", "DEVICETYPE", "VENDOR", "SERIES", "MODEL", "OSTYPE", "OSVERSION",
			"SERIALNUMBER", "LASTBACKUPDATE", "ENDOFSALEDATE", "ENDOFSUPPORTDATE"};
	static final String WORKFLOW = "com.adventnet.ncm.reporting.task.ReportGeneratorTask";
	private static final ReportSchedulingUtils INSTANCE = new ReportSchedulingUtils();

	public static ReportSchedulingUtils getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Creates the schedule; deviceMap (device group or device query) may be null for reports
	 * that take no devices.
	 */
	public DataObject createSchedule(Long tagId, String scheduleName, String fromAddress, String[] toAddress, String reportName, String reportDuration,
			HashMap deviceMap, HashMap prop, Long loginId, String fileType, Properties inputProperties) throws Exception
	{
		DataObject taskInput = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
		Row input = new Row("Task_Input");
		taskInput.addRow(input);
		Row report = new Row("NCMScheduleRT");
		report.set("INSTANCE_ID", input.get("INSTANCE_ID"));
		report.set("REPORT_NAME", reportName);
		report.set("REPORT_DURATION", reportDuration);
		report.set("FILE_TYPE", fileType);
		if(inputProperties != null && inputProperties.get("REPORT_ID") != null)
		{
			report.set("REPORT_ID", inputProperties.get("REPORT_ID"));
		}
		taskInput.addRow(report);
		if(deviceMap != null)
		{
			SchedulingUtils.getInstance().fillDGInfoInDataObject(deviceMap, taskInput, loginId);
		}
		return SchedulingUtils.getInstance().createSchedule(tagId, scheduleName, WORKFLOW, fromAddress, toAddress, "Scheduled report: " + scheduleName,
				taskInput, prop, "Report Generation", loginId);
	}

	/**
	 * The file type (PDF, CSV, XLSX) of the report of the schedule's task input; PDF when none
	 * was chosen.
	 */
	public String getReportFileType(Long instanceId) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMScheduleRT", new Criteria(new Column("NCMScheduleRT", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
		Object type = dobj.isEmpty() ? null : dobj.getFirstValue("NCMScheduleRT", "FILE_TYPE");
		return type == null ? "PDF" : String.valueOf(type);
	}

	/**
	 * Makes the report of the schedule's task input, records it in the schedule audit and mails
	 * it to the schedule's recipients.
	 */
	public void executeEmailWorkFlowForScheduledReports(Long instanceId, TaskContext taskContext, Object scheduleId) throws Exception
	{
		DataObject rt = DataAccess.get("NCMScheduleRT", new Criteria(new Column("NCMScheduleRT", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
		String reportName = rt.isEmpty() ? null : (String) rt.getFirstValue("NCMScheduleRT", "REPORT_NAME");
		if(!INVENTORY_REPORT.equals(reportName))
		{
			throw new Exception("Report " + reportName + " can not be made by a schedule");
		}
		List<Long> devices = getScheduleDevices(instanceId);
		Vector rows = devices.isEmpty() ? new Vector() : new GenerateNetworkInventoryReport().generateReport(
				new Criteria(new Column("NCMResource", "RESOURCEID"), devices.toArray(new Long[0]), QueryConstants.IN));
		StringBuilder csv = new StringBuilder(String.join(",", INVENTORY_COLUMNS)).append("\n");
		for(Object r : rows)
		{
			Map row = (Map) r;
			List<String> cells = new ArrayList<>();
			for(String column : INVENTORY_COLUMNS)
			{
				Object value = row.get(column);
				String text = value == null ? "" : String.valueOf(value);
				cells.add(text.contains(",") || text.contains("\"") || text.contains("\n") ? "\"" + text.replace("\"", "\"\"") + "\"" : text);
			}
			csv.append(String.join(",", cells)).append("\n");
		}
		String fileName = "HardwareInventoryReport_" + new SimpleDateFormat("MMM_d_H_mm_ss").format(new Date()) + ".csv";
		File dir = new File(NCMServerUtil.SERVER_HOME, REPORT_DIR);
		dir.mkdirs();
		File file = new File(dir, fileName);
		Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
		SchedulingUtils.getInstance().addScheduleAudit(taskContext, REPORT_DIR + "/" + fileName);
		String subject = RESTApiQueryUtil.getInstance().getScheduleSubject(instanceId);
		SchedulingUtils.getInstance().executeEmailWorkFlow(instanceId, "The scheduled hardware inventory report is attached.", file.getAbsolutePath(),
				false, false, subject == null ? "Hardware Inventory Report" : subject);
	}

	/**
	 * The devices of the task input: those of its device group (NCMPollingDeviceGroup) or of its
	 * device query (NCMPollingCriteria).
	 */
	private List<Long> getScheduleDevices(Long instanceId) throws Exception
	{
		Long queryId = null;
		DataObject dg = DataAccess.get("NCMPollingDeviceGroup", new Criteria(new Column("NCMPollingDeviceGroup", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
		if(!dg.isEmpty())
		{
			DataObject group = DataAccess.get("NCMDeviceGroup", new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), dg.getFirstValue("NCMPollingDeviceGroup", "DEVICE_GROUP_ID"), QueryConstants.EQUAL));
			queryId = group.isEmpty() ? null : (Long) group.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");
		}
		else
		{
			DataObject criteria = DataAccess.get("NCMPollingCriteria", new Criteria(new Column("NCMPollingCriteria", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
			queryId = criteria.isEmpty() ? null : (Long) criteria.getFirstValue("NCMPollingCriteria", "QUERYID");
		}
		List<Long> ids = new ArrayList<>();
		if(queryId == null)
		{
			return ids;
		}
		SelectQuery sq = QueryUtil.getSelectQuery(queryId);
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		Iterator itr = NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("NCMResource");
		while(itr.hasNext())
		{
			ids.add((Long) ((Row) itr.next()).get("RESOURCEID"));
		}
		return ids;
	}
}
