package com.adventnet.wifi.mediation.config;

import com.adventnet.wifi.mediation.CmdResult;
import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.outputparser.Column;
import com.adventnet.wifi.mediation.outputparser.DataFormatter;
import com.adventnet.wifi.mediation.outputparser.Format;
import com.adventnet.wifi.mediation.outputparser.Parser;
import com.adventnet.wifi.mediation.outputparser.Property;
import com.adventnet.wifi.mediation.outputparser.Table;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;
import com.adventnet.wifi.mediation.xml.Command;
import com.adventnet.wifi.mediation.xml.Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a template's values from a device into rows named after its tables.
 * <ul>
 * <li>The SNMP commands (oid) of the template are read through TemplateDataFetcher. The input
 * rows that hold values ask for those instances; rows without columns only name the table, whose
 * columns are then walked.</li>
 * <li>The CLI commands (command) of a template without SNMP commands are run through
 * ConfigExecutor, and their replies parsed with the
 * model's output parser: the Parser file that the device attribute parserFile names, relative to
 * the mediation package. CLI commands are not sent in this build, so they give no rows.</li>
 * </ul>
 * The output parser's Command (by name, or one of its Name texts) is the command sent; each of
 * its Tables makes rows of its name from the reply, between the startString and endString of its
 * Property: a table Property reads a column table (header line unless tableHeader is false, values
 * split at the delimiter, or the groups of regEx in the order of the Column elements), the
 * Property without type reads "key separator value" lines, one row. The table's DataFormatter
 * renames keys (displayName) and converts values (Format type); without a Format a key is kept
 * only when addAllKeys is not false.
 */
public class ConfigReader
{
	private static final HashMap parsers = new HashMap();

	public static DataObject fetch(Device device, String templateName, DataObject input) throws MediationException
	{
		Template template = TemplateParser.getInstance().getTemplate(device, templateName);
		DataObject result = new DataObject();
		boolean snmp = hasCommands(template, true);
		if (snmp)
		{
			DataObject asked = new DataObject();
			if (input != null)
			{
				List tables = input.getTableNames();
				for (int t = 0; t < tables.size(); t++)
				{
					List rows = input.getRows((String) tables.get(t));
					for (int r = 0; r < rows.size(); r++)
					{
						Row row = (Row) rows.get(r);
						if (!row.getColumns().isEmpty())
						{
							asked.add(row);
						}
					}
				}
			}
			result.merge(TemplateDataFetcher.fetchWith(device, templateName, asked, null, true));
		}
		// a template that reads over SNMP is not run: running it would set its fixed values
		if (!snmp && hasCommands(template, false))
		{
			ConfigResult reply = ConfigExecutor.execute(device, templateName, input);
			result.merge(parse(device, templateName, reply));
		}
		return result;
	}

	/** The rows the output parser makes of the replies of the template's CLI commands. */
	public static DataObject parse(Device device, String templateName, ConfigResult result) throws MediationException
	{
		DataObject parsed = new DataObject();
		if (result == null)
		{
			return parsed;
		}
		List replies = result.getResultList();
		Parser parser = null;
		for (int i = 0; i < replies.size(); i++)
		{
			CmdResult reply = (CmdResult) replies.get(i);
			String output = reply.getCommandOutput();
			if (output == null || output.trim().length() == 0)
			{
				continue;
			}
			if (parser == null)
			{
				parser = getParser(device);
			}
			com.adventnet.wifi.mediation.outputparser.Command command = parser.getCommand(reply.getCommand().trim());
			if (command == null)
			{
				Util.printLog("No output parser for " + reply.getCommand() + " of " + templateName);
				continue;
			}
			List tables = command.getTables();
			for (int t = 0; t < tables.size(); t++)
			{
				parseTable((Table) tables.get(t), output, parsed);
			}
		}
		return parsed;
	}

	private static boolean hasCommands(Template template, boolean snmp)
	{
		List tables = template.getTables();
		for (int t = 0; t < tables.size(); t++)
		{
			List commands = ((com.adventnet.wifi.mediation.xml.Table) tables.get(t)).getCommands();
			for (int c = 0; c < commands.size(); c++)
			{
				Command command = (Command) commands.get(c);
				if (snmp ? command.getOid() != null : command.getCommand() != null)
				{
					return true;
				}
			}
		}
		return false;
	}

	private static synchronized Parser getParser(Device device) throws MediationException
	{
		String file = TemplateParser.getInstance().getDeviceAttr(device, "parserFile");
		Parser parser = (Parser) parsers.get(file);
		if (parser == null)
		{
			try
			{
				parser = (Parser) TemplateParser.getBaseElement("com/adventnet/wifi/mediation/" + file);
			}
			catch (Exception ex)
			{
				throw new MediationException(ex);
			}
			parsers.put(file, parser);
		}
		return parser;
	}

	private static void parseTable(Table table, String output, DataObject parsed)
	{
		Property property = table.hasTableProperty() ? table.getTableProperty() : table.getDefaultProperty();
		if (property == null)
		{
			return;
		}
		String[] lines = section(output, property.getStartString(), property.getEndString()).split("\r?\n");
		if (property.isTable())
		{
			parseColumns(table, property, lines, parsed);
			return;
		}
		Row row = new Row(table.getName());
		String separator = property.getSeparator();
		for (int i = 0; i < lines.length; i++)
		{
			int at = lines[i].indexOf(separator);
			if (at <= 0)
			{
				continue;
			}
			put(table, row, lines[i].substring(0, at).trim(), lines[i].substring(at + separator.length()).trim());
		}
		if (!row.getColumns().isEmpty())
		{
			parsed.add(row);
		}
	}

	private static void parseColumns(Table table, Property property, String[] lines, DataObject parsed)
	{
		List names = new ArrayList();
		List columns = table.getChildSubTagsByName("Column");
		for (int i = 0; i < columns.size(); i++)
		{
			names.add(((Column) columns.get(i)).getName());
		}
		String regEx = property.getRegEx();
		Pattern pattern = (regEx == null) ? null : Pattern.compile(regEx);
		String split = Pattern.quote(property.getDelimiter()) + "+";
		boolean header = property.isTableHeader() && pattern == null;
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();
			if (line.length() == 0 || line.matches("[-=\\s]+"))
			{
				continue;
			}
			String[] values;
			if (pattern != null)
			{
				Matcher m = pattern.matcher(line);
				if (!m.find())
				{
					continue;
				}
				values = new String[m.groupCount()];
				for (int g = 0; g < values.length; g++)
				{
					values[g] = m.group(g + 1);
				}
			}
			else
			{
				values = line.split(split);
			}
			if (header)
			{
				if (names.isEmpty())
				{
					for (int v = 0; v < values.length; v++)
					{
						names.add(values[v].trim());
					}
				}
				header = false;
				continue;
			}
			Row row = new Row(table.getName());
			for (int v = 0; v < values.length && v < names.size(); v++)
			{
				if (values[v] != null && !isSkipped(columns, v))
				{
					put(table, row, (String) names.get(v), values[v].trim());
				}
			}
			parsed.add(row);
		}
	}

	private static boolean isSkipped(List columns, int index)
	{
		return index < columns.size() && ((Column) columns.get(index)).isStoreColumnDisabled();
	}

	private static void put(Table table, Row row, String key, String value)
	{
		DataFormatter formatter = table.getDataFormatter();
		Format format = (formatter == null) ? null : formatter.getFormat(key);
		if (format == null)
		{
			if (formatter == null || formatter.isAddAllKeys())
			{
				row.set(key, value);
			}
			return;
		}
		row.set(format.getDisplayName(), format.formatValue(value));
	}

	/** The text between the first start and the following end; the whole text without them. */
	private static String section(String output, String start, String end)
	{
		int from = 0;
		if (start != null)
		{
			int at = output.indexOf(start);
			if (at == -1)
			{
				return "";
			}
			from = at + start.length();
		}
		int to = output.length();
		if (end != null)
		{
			int at = output.indexOf(end, from);
			if (at != -1)
			{
				to = at;
			}
		}
		return output.substring(from, to);
	}
}
