/*
 * Looks up configuration templates, checks that schedule values fill a template's variables, runs
 * CLI templates on devices and reads back their results. executeTemplate writes one
 * NCMBulkExecution row and then, for each device, upserts that device's NCMBulkExecutionStatus row
 * through setExecutionStatus: first as INPROGRESS, then as COMPLETED with a RESULT. The readers
 * getCustomTemplateResultDO, getExecutionResultInfo and getDevicesExecutionStatus query those same
 * rows by execution id. getAllowedTemplateCriteria and getOnlyCLIConfiglets build criteria for
 * getAllCustomTemplates, where a null criteria means no filter. The single lazily created instance
 * keeps no per-call state.
 */
package com.adventnet.ncm.client.configtemplates.custom;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.NCMConfigurationUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Configuration templates (configlets, NCMTemplate) and the results of running them on devices
 * (NCMBulkExecution, one row per device in NCMBulkExecutionStatus with STATUS and
 * DEVICE_RESPONSE).
 */
public class CustomTemplateUtil
{
	private static final Logger LOGGER = Logger.getLogger(CustomTemplateUtil.class.getName());

	public static final String FS = File.separator;

	/**
	 * Matches a variable written as $name or ${name}, and group 1 is the bare name, so "set
	 * ${port}" and "set $port" both yield port. Each brace is optional on its own, so "$port}"
	 * also matches.
	 */
	private static final Pattern TEMPLATE_VARIABLE = Pattern.compile("\\$\\{?([A-Za-z_][A-Za-z0-9_]*)\\}?");

	private static CustomTemplateUtil instance = null;

	private CustomTemplateUtil()
	{
	}

	/**
	 * Synchronized so that two first callers cannot each create an instance.
	 */
	public static synchronized CustomTemplateUtil getInstance()
	{
		if(instance == null)
		{
			instance = new CustomTemplateUtil();
		}
		return instance;
	}

	/**
	 * Where template files uploaded for schedules are kept (templates under the server home).
	 */
	public String getTemplateFileLocation()
	{
		// Joined with the platform separator, so on a Unix-like system this is
		// SERVER_HOME/ncm/templates.
		return NCMServerUtil.SERVER_HOME + FS + "ncm" + FS + "templates";
	}

	/**
	 * The templates the user may use: all for administrators (null), else the user's own
	 * (OWNER_NAME) and the shared ones (IS_SHARED).
	 */
	public Criteria getAllowedTemplateCriteria(String userName, Long loginId)
	{
		// Administrators get a null criteria, and getAllCustomTemplates then applies no filter, so
		// every template is returned.
		if(NCMUserMgmtUtil.getInstance().isAdminServer(loginId))
		{
			return null;
		}
		Criteria own = new Criteria(new Column("NCMTemplate", "OWNER_NAME"), userName, QueryConstants.EQUAL);
		// Owner match OR shared flag: a user's own unshared templates and any user's shared ones
		// both pass.
		return own.or(new Criteria(new Column("NCMTemplate", "IS_SHARED"), Boolean.TRUE, QueryConstants.EQUAL));
	}

	/**
	 * The CLI configlets; with includeRest the REST configlets too.
	 */
	public Criteria getOnlyCLIConfiglets(boolean includeRest)
	{
		if(includeRest)
		{
			// Every row with an id meets TEMPLATE_ID not equal to null, so this filters nothing by
			// type while still handing the caller a non-null Criteria.
			return new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"), null, QueryConstants.NOT_EQUAL);
		}
		// Only rows whose TEMPLATE_TYPE is exactly REST are excluded; every other type is treated
		// as CLI.
		return new Criteria(new Column("NCMTemplate", "TEMPLATE_TYPE"), "REST", QueryConstants.NOT_EQUAL);
	}

	public DataObject getAllCustomTemplates(Criteria criteria) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMTemplate"));
		sq.addSelectColumn(new Column("NCMTemplate", "*"));
		if(criteria != null)
		{
			sq.setCriteria(criteria);
		}
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	public String getTemplateName(Long templateId) throws Exception
	{
		if(templateId == null)
		{
			return null;
		}
		DataObject dobj = DataAccess.get("NCMTemplate", new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL));
		// A null id and an unknown id both give null rather than an exception.
		return dobj.isEmpty() ? null : (String) dobj.getFirstValue("NCMTemplate", "TEMPLATE_NAME");
	}

	/**
	 * Device id to name.
	 */
	public HashMap getResourceNameMap(List resourceIds) throws Exception
	{
		HashMap map = new HashMap();
		// Returns before querying, so an IN criteria is never built from an empty array.
		if(resourceIds == null || resourceIds.isEmpty())
		{
			return map;
		}
		DataObject dobj = DataAccess.get("NCMResource", new Criteria(new Column("NCMResource", "RESOURCEID"), resourceIds.toArray(), QueryConstants.IN));
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			// Keys are the RESOURCEID values as read from the rows, so callers must look names up
			// with values of the same type, as getDevicesExecutionStatus does with ids taken from
			// status rows.
			map.put(row.get("RESOURCEID"), row.get("RESOURCENAME"));
		}
		return map;
	}

	/**
	 * Checks that the values given for a schedule fill every variable of the template; throws
	 * NCMException naming the missing ones.
	 */
	public void validateConfigletParamsInSchedule(JSONObject values, String templateId, Long loginId) throws Exception
	{
		// templateId must parse as a long, otherwise NumberFormatException; an unknown id raises
		// NCMException before any matching is done.
		DataObject dobj = DataAccess.get("NCMTemplate", new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"), Long.valueOf(templateId), QueryConstants.EQUAL));
		if(dobj.isEmpty())
		{
			throw new NCMException("Template " + templateId + " not found");
		}
		Object contents = dobj.getFirstValue("NCMTemplate", "TEMPLATE_CONTENTS");
		LinkedHashSet<String> missing = new LinkedHashSet<>();
		// The stored contents are turned into bytes and decoded as UTF-8, so the pattern runs on
		// the template text.
		Matcher m = TEMPLATE_VARIABLE.matcher(new String(com.adventnet.ncm.versioning.utils.VersionUtils.toBytes(contents), StandardCharsets.UTF_8));
		while(m.find())
		{
			String name = m.group(1);
			// A variable counts as missing when its key is absent or its value is blank after
			// String.valueOf and trim. The LinkedHashSet keeps first-seen order and drops repeats.
			// Example: with "host ${name} ip ${ip} ${ip}" and values {"name":"r1"}, the message
			// lists [ip] once.
			if(!values.has(name) || String.valueOf(values.get(name)).trim().isEmpty())
			{
				missing.add(name);
			}
		}
		if(!missing.isEmpty())
		{
			throw new NCMException("Values are missing for the template variables " + missing);
		}
	}

	// ------------------------------------------------------------------ execution

	/**
	 * Runs the configlet on the devices one after another over their CLI (the contents are the
	 * script, as NCMConfigurationUtil reads it), with a configuration backup before and after
	 * when backupEnabled says so ("BACKUP_BEFORE_TEMPLATE", "BACKUP_AFTER_TEMPLATE"). The run is
	 * kept as an execution (NCMBulkExecution) with one status row a device: STATUS INPROGRESS,
	 * then COMPLETED with RESULT SUCCESS or FAILURE and the DEVICE_RESPONSE. The execution id is
	 * returned.
	 */
	public Long executeTemplate(String templateId, String templateName, String templateType, ArrayList resourceList, String loginName, byte[] fileContents, HashMap backupEnabled) throws Exception
	{
		// The check is case-insensitive and a substring match, so a type of "rest_api" is rejected
		// before any row is written.
		if(templateType != null && templateType.toUpperCase().contains("REST"))
		{
			throw new NCMException("The configlet " + templateName + " is a REST configlet; it does not run over the CLI");
		}
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject execDO = persistence.constructDataObject();
		Row exec = new Row("NCMBulkExecution");
		exec.set("TEMPLATE_ID", templateId == null ? null : Long.valueOf(templateId));
		exec.set("TEMPLATE_NAME", templateName);
		exec.set("EXECUTED_BY", loginName);
		exec.set("START_TIME", new Timestamp(System.currentTimeMillis()));
		execDO.addRow(exec);
		// The generated EXECUTION_ID is read from the DataObject that persistence.add returns, not
		// from the one built above.
		execDO = persistence.add(execDO);
		Long executionId = (Long) execDO.getFirstValue("NCMBulkExecution", "EXECUTION_ID");
		// Backups default to on: only an explicit Boolean.FALSE turns one off, while a null map, a
		// missing key or the string "false" leave it on.
		boolean before = backupEnabled == null || !Boolean.FALSE.equals(backupEnabled.get("BACKUP_BEFORE_TEMPLATE"));
		boolean after = backupEnabled == null || !Boolean.FALSE.equals(backupEnabled.get("BACKUP_AFTER_TEMPLATE"));
		HashMap userInput = new HashMap();
		// The script is decoded once and the same input map is reused for every device.
		userInput.put(NCMConfigurationUtil.COMMAND_KEY, new String(fileContents, StandardCharsets.UTF_8));
		for(Object res : resourceList)
		{
			// Going through String.valueOf lets the list hold either Long ids or numeric strings.
			Long resourceId = Long.valueOf(String.valueOf(res));
			// The INPROGRESS row is written before any work on the device, so result readers see
			// it as running; the same row is overwritten at the end.
			setExecutionStatus(executionId, resourceId, "INPROGRESS", null, null);
			// Starts as FAILURE, so any exception below, including a failed backup taken before
			// the run, leaves the device marked failed. The catch stores the exception message as
			// the response, and the loop goes on to the next device.
			String result = "FAILURE";
			String response;
			try
			{
				if(before)
				{
					// If this backup throws, the configlet is not run on this device.
					DeviceMgmtUtils.getInstance().backupConfiguration(resourceId, loginName, null, "Configuration backup taken before executing the configlet " + templateName);
				}
				HashMap executionMap = NCMConfigurationUtil.getInstance().executeCommandAndGetResult("ScriptExecution", resourceId, userInput, executionId);
				// The execution info is stored before success is checked, so it is kept for failed
				// runs too.
				DeviceMgmtUtils.getInstance().updateExecutionInfo(resourceId, executionMap);
				response = (String) executionMap.get("response");
				if(Boolean.TRUE.equals(executionMap.get("isSuccess")))
				{
					result = "SUCCESS";
					if(after)
					{
						// The after-backup is taken only when the run succeeded.
						DeviceMgmtUtils.getInstance().backupConfiguration(resourceId, loginName, "NCM User: " + loginName, "Configuration backup taken after executing the configlet " + templateName);
					}
				}
				else
				{
					// On failure the status message is put in front of the device output,
					// separated by a newline.
					response = executionMap.get("statusMsg") + "\n" + response;
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Configlet " + templateName + " failed on the device " + resourceId, e);
				response = e.getMessage();
			}
			// COMPLETED is always written, whatever the outcome, which is what
			// getDevicesExecutionStatus filters on.
			setExecutionStatus(executionId, resourceId, "COMPLETED", result, response);
		}
		return executionId;
	}

	/**
	 * Upserts the single row for (execution, device): the first call inserts it and later calls
	 * update it. A null result or response clears the stored value.
	 */
	private void setExecutionStatus(Long executionId, Long resourceId, String status, String result, String response) throws Exception
	{
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		Criteria cri = new Criteria(new Column("NCMBulkExecutionStatus", "EXECUTION_ID"), executionId, QueryConstants.EQUAL).and(new Column("NCMBulkExecutionStatus", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
		DataObject dobj = persistence.get("NCMBulkExecutionStatus", cri);
		Row row = dobj.isEmpty() ? new Row("NCMBulkExecutionStatus") : dobj.getFirstRow("NCMBulkExecutionStatus");
		row.set("EXECUTION_ID", executionId);
		row.set("RESOURCEID", resourceId);
		row.set("STATUS", status);
		row.set("RESULT", result);
		row.set("DEVICE_RESPONSE", response);
		row.set("UPDATED_TIME", new Timestamp(System.currentTimeMillis()));
		if(dobj.isEmpty())
		{
			dobj.addRow(row);
			persistence.add(dobj);
		}
		else
		{
			dobj.updateRow(row);
			persistence.update(dobj);
		}
	}

	// ------------------------------------------------------------------ execution results

	public DataObject getCustomTemplateResultDO(Long executionId) throws Exception
	{
		return getCustomTemplateResultDO(executionId, null);
	}

	/**
	 * The execution with its per-device results and the devices, for one device when given.
	 */
	public DataObject getCustomTemplateResultDO(Long executionId, Long resourceId) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMBulkExecution"));
		sq.addSelectColumn(new Column("NCMBulkExecution", "*"));
		sq.addSelectColumn(new Column("NCMBulkExecutionStatus", "*"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
		// Left joins keep the execution row even when it has no status rows, and give one device
		// name per status row.
		sq.addJoin(new Join("NCMBulkExecution", "NCMBulkExecutionStatus", new String[]{"EXECUTION_ID"}, new String[]{"EXECUTION_ID"}, Join.LEFT_JOIN));
		sq.addJoin(new Join("NCMBulkExecutionStatus", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		Criteria cri = new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), executionId, QueryConstants.EQUAL);
		if(resourceId != null)
		{
			// The device filter applies to status rows only.
			cri = cri.and(new Column("NCMBulkExecutionStatus", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
		}
		sq.setCriteria(cri);
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	/**
	 * The number of devices per execution state (COMPLETED, INTERRUPTED, INPROGRESS, ...).
	 */
	public HashMap getExecutionResultInfo(Long executionId) throws Exception
	{
		HashMap counts = new HashMap();
		DataObject dobj = DataAccess.get("NCMBulkExecutionStatus", new Criteria(new Column("NCMBulkExecutionStatus", "EXECUTION_ID"), executionId, QueryConstants.EQUAL));
		Iterator itr = dobj.getRows("NCMBulkExecutionStatus");
		while(itr.hasNext())
		{
			Object status = ((Row) itr.next()).get("STATUS");
			// A null STATUS counts as INPROGRESS. Example: statuses COMPLETED, COMPLETED and null
			// give {COMPLETED=2, INPROGRESS=1}.
			String key = status == null ? "INPROGRESS" : String.valueOf(status);
			counts.put(key, counts.containsKey(key) ? (Integer) counts.get(key) + 1 : 1);
		}
		return counts;
	}

	/**
	 * The completed devices split by outcome: "SUCCESS_LIST" and "FAILURE_LIST" (device ids; a
	 * completed run whose RESULT is FAILURE failed); with names, "SUCCESS_NAMES" and
	 * "FAILURE_NAMES" too.
	 */
	public HashMap getDevicesExecutionStatus(Long executionId, boolean withNames) throws Exception
	{
		DataObject dobj = getCustomTemplateResultDO(executionId);
		ArrayList success = new ArrayList();
		ArrayList failure = new ArrayList();
		Iterator itr = dobj.getRows("NCMBulkExecutionStatus");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			// Devices not yet COMPLETED appear in neither list.
			if(!"COMPLETED".equals(row.get("STATUS")))
			{
				continue;
			}
			// Any RESULT other than FAILURE, null included, counts as success.
			if("FAILURE".equals(row.get("RESULT")))
			{
				failure.add(row.get("RESOURCEID"));
			}
			else
			{
				success.add(row.get("RESOURCEID"));
			}
		}
		HashMap result = new HashMap();
		result.put("SUCCESS_LIST", success);
		result.put("FAILURE_LIST", failure);
		if(withNames)
		{
			// Names are fetched for every status row, including rows that are not completed, in
			// one query.
			HashMap names = getResourceNameMap(new ArrayList(dobj.isEmpty() ? new ArrayList() : collectIds(dobj)));
			result.put("SUCCESS_NAMES", namesOf(success, names));
			result.put("FAILURE_NAMES", namesOf(failure, names));
		}
		return result;
	}

	private static List collectIds(DataObject dobj) throws Exception
	{
		List ids = new ArrayList();
		Iterator itr = dobj.getRows("NCMBulkExecutionStatus");
		while(itr.hasNext())
		{
			ids.add(((Row) itr.next()).get("RESOURCEID"));
		}
		return ids;
	}

	private static ArrayList namesOf(List ids, HashMap names)
	{
		ArrayList list = new ArrayList();
		for(Object id : ids)
		{
			// An id with no name adds null, so each name keeps the position of its id.
			list.add(names.get(id));
		}
		return list;
	}

	/**
	 * The names of the devices in the result, comma-separated.
	 */
	public String getDeviceNamesAsString(DataObject dobj) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			Object name = ((Row) itr.next()).get("RESOURCENAME");
			if(name != null)
			{
				// The separator goes only between names, and null names are skipped; with no names
				// the result is an empty string.
				if(sb.length() > 0)
				{
					sb.append(", ");
				}
				sb.append(name);
			}
		}
		return sb.toString();
	}

	/**
	 * The device's reply split into lines (line endings of any kind).
	 */
	public ArrayList getDeviceResponseAsList(String response)
	{
		ArrayList list = new ArrayList();
		if(response != null)
		{
			// \r\n is tried before \r, so a CRLF counts as one break. Example: "a\r\nb\nc" gives
			// [a, b, c]. String.split drops trailing empty lines.
			for(String line : response.split("\r\n|\r|\n"))
			{
				list.add(line);
			}
		}
		return list;
	}
}
