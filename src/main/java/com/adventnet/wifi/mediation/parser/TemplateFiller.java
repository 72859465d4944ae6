package com.adventnet.wifi.mediation.parser;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.xml.Command;
import com.adventnet.wifi.mediation.xml.Table;
import com.adventnet.wifi.mediation.xml.Template;

import java.util.List;

/**
 * Completes the rows of a template operation with the template's defaults: a Command with a
 * placeHolder and a default attribute gives its column that value in every row of its table that
 * has no value for it.
 */
public class TemplateFiller
{
	private final Device device;
	private final DataObject data;
	private final Template template;
	private final boolean addMissingRows;

	/**
	 * @param addMissingRows true: a table of the template without rows gets one row of its defaults
	 */
	public TemplateFiller(Device device, DataObject data, Template template, boolean addMissingRows)
	{
		this.device = device;
		this.data = data;
		this.template = template;
		this.addMissingRows = addMissingRows;
	}

	/** Fills only the tables that have rows. */
	public TemplateFiller(Device device, DataObject data, Template template)
	{
		this(device, data, template, false);
	}

	public void fill()
	{
		List tables = template.getTables();
		for (int t = 0; t < tables.size(); t++)
		{
			Table table = (Table) tables.get(t);
			List rows = data.getRows(table.getName());
			if (rows.isEmpty())
			{
				if (!addMissingRows)
				{
					continue;
				}
				data.addRow(new Row(table.getName()));
				rows = data.getRows(table.getName());
			}
			List commands = table.getCommands();
			for (int r = 0; r < rows.size(); r++)
			{
				Row row = (Row) rows.get(r);
				for (int c = 0; c < commands.size(); c++)
				{
					Command command = (Command) commands.get(c);
					String column = command.getPlaceHolder();
					String value = command.getAttribute("default");
					if (column != null && value != null && !row.isColumnPresent(column))
					{
						row.set(column, value);
					}
				}
			}
		}
	}
}
