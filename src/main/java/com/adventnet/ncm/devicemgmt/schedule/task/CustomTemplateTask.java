/*
 * Runs one scheduled configlet over the devices NCMScheduleTask gathered. It loads the schedule's
 * NCMScheduleConfiglet row by INSTANCE_ID and the template that row names, then fills the
 * template's variables from the stored JSON values. The finished script, all device ids and the
 * backup flags go to CustomTemplateUtil.executeTemplate in a single call. The returned execution
 * id is then used to read per-device success and failure for the mail.
 */
package com.adventnet.ncm.devicemgmt.schedule.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The task of a "Custom Template" schedule: runs the schedule's configlet (NCMScheduleConfiglet), its
 * variables ($name or ${name}) filled with the schedule's values (the values of a list one a line), on the
 * schedule's devices with the backups before and after that the schedule asks
 * (CustomTemplateUtil.executeTemplate, kept as an execution), and mails each device's result, unless the
 * schedule skips mail.
 */
public class CustomTemplateTask extends NCMScheduleTask
{
	private static final Logger LOGGER = Logger.getLogger(CustomTemplateTask.class.getName());
	/**
	 * Matches $name and ${name}, each brace optional on its own; group 1 is the name, which must
	 * start with a letter or underscore, so $1 is left alone.
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{?([A-Za-z_][A-Za-z0-9_]*)\\}?");

	@Override
	public void executeSchedule(TaskContext taskContext, DataObject resourcesDO) throws TaskExecutionException
	{
		Row input = taskContext.getTaskInputRow();
		try
		{
			Object scheduleId = input.get("SCHEDULE_ID");
			String scheduleName = NCMServerUtil.getScheduleName(scheduleId);
			Row configlet = DataAccess.get("NCMScheduleConfiglet", new Criteria(new Column("NCMScheduleConfiglet", "INSTANCE_ID"), input.get("INSTANCE_ID"), QueryConstants.EQUAL)).getFirstRow("NCMScheduleConfiglet");
			Row template = DataAccess.get("NCMTemplate", new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"), configlet.get("TEMPLATE_ID"), QueryConstants.EQUAL)).getFirstRow("NCMTemplate");
			JSONObject values = new JSONObject((String) configlet.get("VARIABLES"));
			// The template contents are turned into bytes and decoded as UTF-8; the finished
			// script is encoded back to UTF-8 for executeTemplate.
			Matcher m = VARIABLE.matcher(new String(VersionUtils.toBytes(template.get("TEMPLATE_CONTENTS")), StandardCharsets.UTF_8));
			StringBuffer script = new StringBuffer();
			while(m.find())
			{
				// A name missing from the values gives null, and the match is written back as
				// found, so the device sees $name unchanged.
				Object value = values.opt(m.group(1));
				// A JSON array becomes its values one a line: ${ports} with ["1/1","1/2"] becomes
				// 1/1, a newline, 1/2; any other value is written with String.valueOf, so 10 gives
				// 10.
				if(value instanceof JSONArray)
				{
					ArrayList lines = new ArrayList();
					for(int i = 0; i < ((JSONArray) value).length(); i++)
					{
						lines.add(String.valueOf(((JSONArray) value).get(i)));
					}
					value = String.join("\n", lines);
				}
				// quoteReplacement keeps a $ or backslash inside a value from being read as a
				// group reference.
				m.appendReplacement(script, Matcher.quoteReplacement(value == null ? m.group() : String.valueOf(value)));
			}
			// Copies the text after the last variable; without it the script would end at the last
			// replacement.
			m.appendTail(script);
			ArrayList resourceIds = new ArrayList();
			for(Iterator it = resourcesDO.getRows("NCMResource"); it.hasNext();)
			{
				resourceIds.add(((Row) it.next()).get("RESOURCEID"));
			}
			// Rebuilds the backup flags under the same keys createCustomTemplateSchedule read them
			// from.
			HashMap backupEnabled = new HashMap();
			backupEnabled.put("BACKUP_BEFORE_TEMPLATE", configlet.get("BACKUP_BEFORE_TEMPLATE"));
			backupEnabled.put("BACKUP_AFTER_TEMPLATE", configlet.get("BACKUP_AFTER_TEMPLATE"));
			String templateName = (String) template.get("TEMPLATE_NAME");
			Long executionId = CustomTemplateUtil.getInstance().executeTemplate(String.valueOf(template.get("TEMPLATE_ID")), templateName, (String) template.get("TEMPLATE_TYPE"),
					resourceIds, NCMServerUtil.getScheduleCreatedLoginName(scheduleId), script.toString().getBytes(StandardCharsets.UTF_8), backupEnabled);
			if(!NCMServerUtil.getScheduleReportNotifType(scheduleId))
			{
				HashMap status = CustomTemplateUtil.getInstance().getDevicesExecutionStatus(executionId, true);
				SchedulingUtils.getInstance().executeEmailWorkFlow(input.get("INSTANCE_ID"), "Configlet " + templateName + " succeeded on " + status.get("SUCCESS_NAMES") + ", failed on " + status.get("FAILURE_NAMES"),
						!((ArrayList) status.get("FAILURE_LIST")).isEmpty(), false, "Custom Template: " + scheduleName);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Configlet schedule " + taskContext.getScheduleID() + " failed", e);
			throw new TaskExecutionException(e.getMessage());
		}
	}
}
