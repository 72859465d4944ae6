package com.adventnet.wifi.mediation.config;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;
import com.adventnet.wifi.mediation.xml.BaseElement;
import com.adventnet.wifi.mediation.xml.Command;
import com.adventnet.wifi.mediation.xml.Table;
import com.adventnet.wifi.mediation.xml.Template;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Runs a template operation against a device. Each Table of the template runs once for each row
 * of that table in the operation's data (once with no values when the data has none), and each
 * Command of the table for the row:
 * <ul>
 * <li>an SNMP command (oid attribute) sets the object oid + instance to the row's value of the
 * command's placeHolder column, or to the command's fixed value attribute. The instance is the row's
 * values of the placeHolder columns of the command's Index OIDs, dot-joined, else 0 (a scalar);</li>
 * <li>a CLI command (command attribute) is not sent: this build has no CLI session to devices, so
 * it is reported NOT_EXECUTED.</li>
 * </ul>
 * A command whose placeHolder column the row does not have is left out: the row asks only for the
 * values it holds. Each command's result is kept under its cmd_id (else its placeHolder, else the
 * object id); the operation succeeds when every command sent did, fails when none did, and is
 * partly successful otherwise.
 */
public class ConfigExecutor
{
	public static ConfigResult execute(ConfigOperation operation, Device device) throws MediationException
	{
		Template template = TemplateParser.getInstance().getTemplate(device, operation.getName());
		Util.printLog("Executing " + operation.getName() + " on " + device);
		LinkedHashMap attributeResults = new LinkedHashMap();
		List failed = new ArrayList();
		int sent = 0;
		int succeeded = 0;
		List tables = template.getTables();
		for (int t = 0; t < tables.size(); t++)
		{
			Table table = (Table) tables.get(t);
			List rows = operation.getDataObject().getRows(table.getName());
			if (rows == null || rows.isEmpty())
			{
				rows = new ArrayList();
				rows.add(new Row(table.getName()));
			}
			List commands = table.getCommands();
			for (int r = 0; r < rows.size(); r++)
			{
				Row row = (Row) rows.get(r);
				for (int c = 0; c < commands.size(); c++)
				{
					Command command = (Command) commands.get(c);
					ConfigCommandResult result = runCommand(device, command, row);
					if (result == null)
					{
						continue;
					}
					if (result.getStatus() != ConfigResult.NOT_EXECUTED)
					{
						sent++;
					}
					if (result.getStatus() == ConfigResult.SUCCESS)
					{
						succeeded++;
					}
					else if (result.getStatus() != ConfigResult.NOT_EXECUTED)
					{
						failed.add(result);
					}
					addResult(attributeResults, resultKey(command, result), result);
				}
			}
		}
		int status;
		if (sent == 0)
		{
			status = ConfigResult.NOT_EXECUTED;
		}
		else if (succeeded == sent && failed.isEmpty())
		{
			status = ConfigResult.SUCCESS;
		}
		else if (succeeded == 0)
		{
			status = ConfigResult.FAILURE;
		}
		else
		{
			status = ConfigResult.PARTIAL_SUCCESS;
		}
		ConfigResultData data = new ConfigResultData(status == ConfigResult.FAILURE, status);
		data.getAttributeResults().putAll(attributeResults);
		for (int i = 0; i < failed.size(); i++)
		{
			data.addFailedResult((ConfigCommandResult) failed.get(i));
		}
		if (!failed.isEmpty())
		{
			data.setErrorDescription(failed.size() + " of the commands of " + operation.getName() + " failed");
		}
		return new ConfigResult(data);
	}

	public static ConfigResult execute(Device device, String templateName, DataObject data) throws MediationException
	{
		return execute(new ConfigOperation(templateName, data), device);
	}

	public static ConfigResult executeTemplate(Device device, String templateName, DataObject data) throws MediationException
	{
		return execute(new ConfigOperation(templateName, data), device);
	}

	public static ConfigResult executeOperation(ConfigOperation operation, Device device) throws MediationException
	{
		return execute(operation, device);
	}

	/** The command's result, or null when the row holds no value for it. */
	private static ConfigCommandResult runCommand(Device device, Command command, Row row)
	{
		String placeHolder = command.getPlaceHolder();
		String value;
		if (placeHolder != null)
		{
			if (!row.isColumnPresent(placeHolder))
			{
				return null;
			}
			value = row.getAsString(placeHolder);
		}
		else
		{
			value = command.getAttribute("value");
		}
		String oid = command.getOid();
		if (oid == null)
		{
			ConfigCommandResult result = new ConfigCommandResult(command.getCommand(), ConfigResult.NOT_EXECUTED);
			result.setErrorMessage("CLI commands are not sent to devices in this build");
			return result;
		}
		if (value == null)
		{
			return null;
		}
		String instance = oid + "." + getInstance(command, row);
		SnmpTarget target = DeviceSessionReleaser.getSnmpTarget(device);
		target.setObjectID(instance);
		String set = target.snmpSet(value);
		if (set == null)
		{
			ConfigCommandResult result = new ConfigCommandResult(instance, ConfigResult.FAILURE);
			result.setErrorCode(target.getErrorCode());
			result.setErrorMessage(target.getErrorString());
			return result;
		}
		ConfigCommandResult result = new ConfigCommandResult(instance, ConfigResult.SUCCESS);
		result.setResponse(set);
		return result;
	}

	private static String getInstance(Command command, Row row)
	{
		List indexOids = command.getIndexOids();
		if (indexOids.isEmpty())
		{
			return "0";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < indexOids.size(); i++)
		{
			String column = ((BaseElement) indexOids.get(i)).getAttribute("placeHolder");
			if (sb.length() > 0)
			{
				sb.append('.');
			}
			sb.append(row.getAsString(column));
		}
		return sb.toString();
	}

	private static String resultKey(Command command, ConfigCommandResult result)
	{
		String key = command.getCmdId();
		if (key == null)
		{
			key = command.getPlaceHolder();
		}
		return (key == null) ? result.getId() : key;
	}

	private static void addResult(LinkedHashMap results, String key, ConfigCommandResult result)
	{
		Object old = results.get(key);
		if (old == null)
		{
			results.put(key, result);
		}
		else if (old instanceof List)
		{
			((List) old).add(result);
		}
		else
		{
			List list = new ArrayList();
			list.add(old);
			list.add(result);
			results.put(key, list);
		}
	}
}
