package com.adventnet.wifi.mediation.config;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.DataRateSettings;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.ColumnSelector;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.xml.BaseElement;
import com.adventnet.wifi.mediation.xml.Command;
import com.adventnet.wifi.mediation.xml.Table;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio rows (RadioConfigurationTable of RadioConfigurationTemplate) between a RadioBean and
 * the device.
 */
public class RadioConfigHelper
{
	/**
	 * Puts the bean's data rate settings into the row as the device takes them: basicDataRate and
	 * enableDataRate as blank-separated rates ("1.0 2.0 5.5 11.0"), optimizeDataRate as its factor.
	 */
	public static void prepareRadioRow(Device device, Row row)
	{
		Object settings = row.get("dataRateSettingsObj");
		row.remove("dataRateSettingsObj");
		if (!(settings instanceof DataRateSettings))
		{
			return;
		}
		DataRateSettings rates = (DataRateSettings) settings;
		if (rates.getBasicDataRate() != null)
		{
			row.set("basicDataRate", join(rates.getBasicDataRate()));
		}
		if (rates.getEnableDataRate() != null)
		{
			row.set("enableDataRate", join(rates.getEnableDataRate()));
		}
		if (rates.getDataRateOptimizationFactor() > 0)
		{
			row.set("optimizeDataRate", Integer.valueOf(rates.getDataRateOptimizationFactor()));
		}
	}

	public static void normalizeRow(Device device, Row row)
	{
		prepareRadioRow(device, row);
	}

	/**
	 * Keeps the row's 802.11 timing values within what the standard allows (RTS threshold 0 to
	 * 2347, fragmentation threshold 256 to 2346, beacon period 20 to 1000, DTIM period 1 to 255)
	 * and writes its yes/no values as truth values (see completeRadioRow).
	 */
	public static void applyRadioLimits(Device device, Row row)
	{
		limit(row, "RTSThreshold", 0, 2347);
		limit(row, "fragmentThreshold", 256, 2346);
		limit(row, "beaconPeriod", 20, 1000);
		limit(row, "DTIMPeriod", 1, 255);
		completeRadioRow(device, row);
	}

	/** The radio beans of all the device's radios. */
	public static List fetchRadioConfigs(Device device, ColumnSelector selector) throws MediationException
	{
		return createRadioBeans(device, selector, null);
	}

	/**
	 * The radio beans of all the device's radios, their channel from whichever of the selected
	 * RadioConfigurationTable columns (a radio's channel by its physical layer, such as DSSSChannel
	 * or OFDMChannel) has a value; those columns are left out of the beans. All columns are read.
	 */
	public static List fetchRadioBeans(Device device, ColumnSelector channelColumns) throws MediationException
	{
		if (channelColumns == null)
		{
			return createRadioBeans(device, null, null);
		}
		DataObject data = TemplateDataFetcher.fetchWith(device, "RadioConfigurationTemplate", null, null, false);
		List rows = data.getRows("RadioConfigurationTable");
		List beans = new ArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			List columns = row.getColumns();
			for (int c = 0; c < columns.size(); c++)
			{
				String column = (String) columns.get(c);
				if (!channelColumns.isColumnSelected("RadioConfigurationTable", column))
				{
					continue;
				}
				Object value = row.get(column);
				row.remove(column);
				if (value != null && !row.isColumnPresent("channel") && Integer.parseInt(value.toString().trim()) > 0)
				{
					row.set("channel", Integer.valueOf(value.toString().trim()));
				}
			}
			beans.add(new RadioBean(row));
		}
		return beans;
	}

	/**
	 * Puts the radio's current WEP values (the wep* columns of RadioConfigurationTable in the
	 * device's RadioConfigurationTemplate) into the radio row where it has none, so that writing
	 * the row keeps the radio's WEP settings.
	 */
	public static void setWEPValues(Device device, Row row) throws MediationException
	{
		keepCurrentValues(device, row, "wep");
	}

	/**
	 * Puts the radio's current access control values (the accessControl* columns of
	 * RadioConfigurationTable) into the radio row where it has none, as setWEPValues does.
	 */
	public static void setAccessControlValues(Device device, Row row) throws MediationException
	{
		keepCurrentValues(device, row, "accessControl");
	}

	private static void keepCurrentValues(Device device, Row row, String prefix) throws MediationException
	{
		Table table = TemplateParser.getInstance().getTemplate(device, "RadioConfigurationTemplate").getTable("RadioConfigurationTable");
		if (table == null)
		{
			return;
		}
		ColumnSelector selector = new ColumnSelector();
		boolean any = false;
		List indexColumns = new ArrayList();
		List commands = table.getCommands();
		for (int i = 0; i < commands.size(); i++)
		{
			Command command = (Command) commands.get(i);
			String column = command.getPlaceHolder();
			if (column != null && column.toLowerCase().startsWith(prefix.toLowerCase()) && !row.isColumnPresent(column))
			{
				selector.addColumn("RadioConfigurationTable", column);
				any = true;
			}
			List indexOids = command.getIndexOids();
			for (int x = 0; x < indexOids.size(); x++)
			{
				String index = ((BaseElement) indexOids.get(x)).getAttribute("placeHolder");
				if (!indexColumns.contains(index))
				{
					indexColumns.add(index);
				}
			}
		}
		if (!any)
		{
			// the template has no such column the row lacks
			return;
		}
		Row asked = new Row("RadioConfigurationTable");
		for (int i = 0; i < indexColumns.size(); i++)
		{
			String index = (String) indexColumns.get(i);
			if (!row.isColumnPresent(index))
			{
				throw new MediationException("The radio row names no " + index + " for " + device);
			}
			asked.set(index, row.get(index));
		}
		DataObject input = new DataObject();
		input.add(asked);
		Row current = TemplateDataFetcher.fetchWith(device, "RadioConfigurationTemplate", input, selector, false).getFirstRow("RadioConfigurationTable");
		if (current == null)
		{
			throw new MediationException("No RadioConfigurationTable row of the radio read from " + device);
		}
		List columns = current.getColumns();
		for (int i = 0; i < columns.size(); i++)
		{
			String column = (String) columns.get(i);
			if (!row.isColumnPresent(column))
			{
				row.set(column, current.get(column));
			}
		}
	}

	/**
	 * The level of a preset transmit power of RadioBean, in quarters of the radio's range:
	 * MAXIMUM_POWER 4, HALF_POWER 2, QUARTER_POWER 1, MINIMUM_POWER 0; -1 for a power that is no
	 * preset (a value of the device's own list).
	 */
	public static int getPowerLevel(int power)
	{
		switch (power)
		{
			case RadioBean.MAXIMUM_POWER:
				return 4;
			case RadioBean.HALF_POWER:
				return 2;
			case RadioBean.QUARTER_POWER:
				return 1;
			case RadioBean.MINIMUM_POWER:
				return 0;
			default:
				return -1;
		}
	}

	/**
	 * The value of the device's power list (its supported powers) for the level of getPowerLevel:
	 * the list sorted, level 0 its lowest, 4 its highest, levels between at that fraction of the
	 * list. A power that is no preset is returned as it is; an empty list gives null.
	 */
	public static Integer getPowerValue(List powers, int power, int level)
	{
		if (level < 0)
		{
			return Integer.valueOf(power);
		}
		if (powers == null || powers.isEmpty())
		{
			return null;
		}
		List sorted = new ArrayList(powers);
		java.util.Collections.sort(sorted);
		int index = Math.round((sorted.size() - 1) * Math.min(level, 4) / 4f);
		return (Integer) sorted.get(index);
	}

	/**
	 * The level (see getPowerLevel(int)) of a transmit power within the device's power range, the
	 * first and last of the list its lowest and highest power: a preset keeps its level, a value
	 * is placed in quarters of the range.
	 */
	public static int getPowerLevel(List range, int power)
	{
		int level = getPowerLevel(power);
		if (level != -1 || range == null || range.size() < 2)
		{
			return level;
		}
		int min = ((Integer) range.get(0)).intValue();
		int max = ((Integer) range.get(range.size() - 1)).intValue();
		if (max <= min)
		{
			return 4;
		}
		int clipped = Math.max(min, Math.min(max, power));
		return Math.round(4f * (clipped - min) / (max - min));
	}

	public static int findPowerLevel(List range, int power)
	{
		return getPowerLevel(range, power);
	}

	public static void updateRadioRow(Device device, Row row)
	{
		applyRadioSettings(device, row);
	}

	/** Completes a radio row as the device takes it: data rates, limits and truth values. */
	public static void applyRadioSettings(Device device, Row row)
	{
		prepareRadioRow(device, row);
		applyRadioLimits(device, row);
	}

	private static void limit(Row row, String column, int min, int max)
	{
		if (!row.isColumnPresent(column) || row.get(column) == null)
		{
			return;
		}
		int value = row.getInt(column);
		row.set(column, Integer.valueOf(Math.max(min, Math.min(max, value))));
	}

	/** Writes the row's yes/no values as the SNMP truth values, 1 for true and 2 for false. */
	public static void completeRadioRow(Device device, Row row)
	{
		List columns = row.getColumns();
		for (int i = 0; i < columns.size(); i++)
		{
			String column = (String) columns.get(i);
			Object value = row.get(column);
			if (value instanceof Boolean)
			{
				row.set(column, Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 2));
			}
		}
	}

	/**
	 * Reads RadioConfigurationTemplate into the radio rows given (all radios when none is given)
	 * and makes a RadioBean of each RadioConfigurationTable row; rates read as lists become the
	 * beans' data rate settings.
	 */
	public static List createRadioBeans(Device device, ColumnSelector selector, DataObject radios) throws MediationException
	{
		DataObject data = TemplateDataFetcher.fetch(device, "RadioConfigurationTemplate", radios, selector);
		List rows = data.getRows("RadioConfigurationTable");
		List beans = new ArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			String[] rateColumns = {"basicDataRate", "enableDataRate"};
			for (int c = 0; c < rateColumns.length; c++)
			{
				Object value = row.get(rateColumns[c]);
				if (value instanceof String)
				{
					row.set(rateColumns[c], ConfigLoader.parseDataRates((String) value));
				}
			}
			beans.add(new RadioBean(row));
		}
		return beans;
	}

	private static String join(float[] rates)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rates.length; i++)
		{
			if (i > 0)
			{
				sb.append(' ');
			}
			sb.append(rates[i]);
		}
		return sb.toString();
	}
}
