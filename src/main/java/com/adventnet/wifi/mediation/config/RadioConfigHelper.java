package com.adventnet.wifi.mediation.config;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.DataRateSettings;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.ColumnSelector;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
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
