package com.adventnet.wifi.mediation.parser;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.config.DeviceSessionReleaser;
import com.adventnet.wifi.mediation.exception.MediationException;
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
 * Reads a template's values from the device over SNMP into rows named after its tables, one
 * column per Command (the command's placeHolder; the value of its oid).
 * <ul>
 * <li>A command without Index OIDs is a scalar: oid.0, read into the table's one row.</li>
 * <li>A command with Index OIDs is a table column. The rows the caller gives for its table ask
 * for their instances: the values of the index placeHolder columns, dot-joined. Without such rows
 * the column is walked and a row made for each instance, its index columns taken from the
 * instance (the whole instance in the first index column when the counts differ).</li>
 * </ul>
 * The rows given are filled in place and returned with the others in the result.
 */
public class TemplateDataFetcher
{
	public static DataObject fetch(Device device, String templateName) throws MediationException
	{
		return fetchWith(device, templateName, null, null, true);
	}

	public static DataObject fetch(Device device, String templateName, DataObject input) throws MediationException
	{
		return fetchWith(device, templateName, input, null, true);
	}

	public static DataObject fetch(Device device, String templateName, ColumnSelector selector) throws MediationException
	{
		return fetchWith(device, templateName, null, selector, true);
	}

	public static DataObject fetchTemplateData(Device device, String templateName) throws MediationException
	{
		return fetchWith(device, templateName, null, null, true);
	}

	public static DataObject fetchTemplate(Device device, String templateName) throws MediationException
	{
		return fetchWith(device, templateName, null, null, true);
	}

	public static DataObject fetchDataObject(Device device, String templateName) throws MediationException
	{
		return fetchWith(device, templateName, null, null, true);
	}

	public static DataObject fetchDataObject(Device device, String templateName, ColumnSelector selector) throws MediationException
	{
		return fetchWith(device, templateName, null, selector, true);
	}

	public static DataObject fetchData(Device device, String templateName, ColumnSelector selector) throws MediationException
	{
		return fetchWith(device, templateName, null, selector, true);
	}

	public static DataObject fetch(Device device, String templateName, DataObject input, ColumnSelector selector) throws MediationException
	{
		return fetchWith(device, templateName, input, selector, true);
	}

	/**
	 * @param strict true: a value the device does not give fails the read; false: the column is
	 * left unset and the read goes on
	 */
	public static DataObject fetchWith(Device device, String templateName, DataObject input, ColumnSelector selector, boolean strict) throws MediationException
	{
		Template template = TemplateParser.getInstance().getTemplate(device, templateName);
		DataObject result = (input == null) ? new DataObject() : input;
		SnmpTarget target = DeviceSessionReleaser.getSnmpTarget(device);
		List tables = template.getTables();
		for (int t = 0; t < tables.size(); t++)
		{
			Table table = (Table) tables.get(t);
			String tableName = table.getName();
			if (selector != null && !selector.isTableSelected(tableName))
			{
				continue;
			}
			List given = result.getRows(tableName);
			List commands = table.getCommands();
			LinkedHashMap walked = new LinkedHashMap();
			for (int c = 0; c < commands.size(); c++)
			{
				Command command = (Command) commands.get(c);
				String column = command.getPlaceHolder();
				String oid = command.getOid();
				if (oid == null || column == null || (selector != null && !selector.isColumnSelected(tableName, column)))
				{
					continue;
				}
				List indexOids = command.getIndexOids();
				if (indexOids.isEmpty())
				{
					Row row = result.getFirstRow(tableName);
					if (row == null)
					{
						row = new Row(tableName);
						result.addRow(row);
					}
					read(target, oid + ".0", row, column, strict);
				}
				else if (given != null && !given.isEmpty())
				{
					for (int r = 0; r < given.size(); r++)
					{
						Row row = (Row) given.get(r);
						read(target, oid + "." + instanceOf(row, indexOids), row, column, strict);
					}
				}
				else
				{
					walk(target, tableName, oid, column, indexOids, walked, strict);
				}
			}
			if (!walked.isEmpty())
			{
				result.addRows(new ArrayList(walked.values()));
			}
		}
		Util.printLog("Fetched " + templateName + " from " + device + ": " + result);
		return result;
	}

	public static DataObject fetchInto(Device device, String templateName, DataObject input, ColumnSelector selector, boolean strict) throws MediationException
	{
		return fetchWith(device, templateName, input, selector, strict);
	}

	private static void read(SnmpTarget target, String instance, Row row, String column, boolean strict) throws MediationException
	{
		target.setObjectID(instance);
		String value = target.snmpGet();
		if (value == null)
		{
			if (strict)
			{
				throw new MediationException("Failed to read " + instance + ": " + target.getErrorString());
			}
			return;
		}
		row.set(column, value);
	}

	private static void walk(SnmpTarget target, String tableName, String oid, String column, List indexOids, LinkedHashMap rows, boolean strict) throws MediationException
	{
		String root = trimDots(oid);
		target.setObjectID(oid);
		SnmpVarBind[][] found = target.snmpGetAllVariableBindings();
		if (found == null)
		{
			if (strict && target.getErrorCode() != 0)
			{
				throw new MediationException("Failed to walk " + oid + ": " + target.getErrorString());
			}
			return;
		}
		for (int i = 0; i < found.length; i++)
		{
			SnmpVarBind vb = found[i][0];
			if (vb == null)
			{
				continue;
			}
			String name = trimDots(vb.getObjectID().toString());
			String instance = name.substring(Math.min(name.length(), root.length() + 1));
			Row row = (Row) rows.get(instance);
			if (row == null)
			{
				row = new Row(tableName);
				setIndex(row, indexOids, instance);
				rows.put(instance, row);
			}
			row.set(column, vb.getVariable().toString());
		}
	}

	private static String instanceOf(Row row, List indexOids)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < indexOids.size(); i++)
		{
			if (i > 0)
			{
				sb.append('.');
			}
			sb.append(row.getAsString(((BaseElement) indexOids.get(i)).getAttribute("placeHolder")));
		}
		return sb.toString();
	}

	private static void setIndex(Row row, List indexOids, String instance)
	{
		String[] parts = instance.split("\\.");
		if (parts.length == indexOids.size())
		{
			for (int i = 0; i < parts.length; i++)
			{
				row.set(((BaseElement) indexOids.get(i)).getAttribute("placeHolder"), parts[i]);
			}
		}
		else
		{
			row.set(((BaseElement) indexOids.get(0)).getAttribute("placeHolder"), instance);
		}
	}

	private static String trimDots(String oid)
	{
		int i = 0;
		while (i < oid.length() && oid.charAt(i) == '.')
		{
			i++;
		}
		return oid.substring(i);
	}
}
