package com.adventnet.wifi.mediation.ericsson;

import com.adventnet.wifi.mediation.CmdResult;
import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.DataRateSettings;
import com.adventnet.wifi.mediation.beans.EncryptionSettings;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.ResponseParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the command line templates of an Ericsson access point and reads their replies.
 */
public class EricssonConfigHelper
{
	/**
	 * Runs the operation and gives the reply of its command of the result attribute: the reply
	 * text, or the List of the replies when the command ran once per row. An operation that did
	 * not succeed fails the read.
	 */
	public static Object execute(ConfigOperation operation, Device device, String attribute) throws MediationException
	{
		return execute(operation, device, new String[] {attribute})[0];
	}

	/** As execute for one attribute, the replies of each attribute in order (null for none). */
	public static Object[] execute(ConfigOperation operation, Device device, String[] attributes) throws MediationException
	{
		ConfigResult result = ConfigExecutor.execute(operation, device);
		if (result.getStatus() != ConfigResult.SUCCESS)
		{
			throw new MediationException("Failed to fetch " + operation.getName() + " from " + device.getDeviceName());
		}
		HashMap byAttribute = result.getAttributeResult();
		Object[] replies = new Object[attributes.length];
		for (int i = 0; i < attributes.length; i++)
		{
			Object item = byAttribute.get(attributes[i]);
			if (item instanceof CmdResult)
			{
				replies[i] = ((CmdResult) item).getCommandOutput();
			}
			else if (item instanceof List)
			{
				List outputs = new ArrayList();
				for (int r = 0; r < ((List) item).size(); r++)
				{
					outputs.add(((CmdResult) ((List) item).get(r)).getCommandOutput());
				}
				replies[i] = outputs;
			}
		}
		return replies;
	}

	/** Runs the template with one empty row of the table and gives the reply of the attribute. */
	public static Object executeGet(Device device, String templateName, String tableName, String attribute) throws MediationException
	{
		DataObject data = new DataObject();
		data.addRow(new Row(tableName));
		return execute(new ConfigOperation(templateName, data), device, attribute);
	}

	/**
	 * A table of a reply: the header line holding the key column's name, then rows of values split
	 * at "|" (at blanks when the line has none). Each row's value of the key column maps to the
	 * List of its other values, in order.
	 */
	public static Map parseTable(String reply, String keyColumn) throws MediationException
	{
		LinkedHashMap table = new LinkedHashMap();
		if (reply == null)
		{
			return table;
		}
		String[] lines = reply.split("\r?\n|\r");
		int keyIndex = -1;
		for (int i = 0; i < lines.length; i++)
		{
			String[] cells = cells(lines[i]);
			if (keyIndex == -1)
			{
				for (int c = 0; c < cells.length; c++)
				{
					if (cells[c].equals(keyColumn))
					{
						keyIndex = c;
					}
				}
				continue;
			}
			if (cells.length <= keyIndex || lines[i].trim().matches("[-=+|\\s]*"))
			{
				continue;
			}
			List values = new ArrayList();
			for (int c = 0; c < cells.length; c++)
			{
				if (c != keyIndex)
				{
					values.add(cells[c]);
				}
			}
			table.put(cells[keyIndex], values);
		}
		if (keyIndex == -1)
		{
			throw new MediationException("No " + keyColumn + " column in the reply");
		}
		return table;
	}

	private static String[] cells(String line)
	{
		String text = line.trim();
		if (text.indexOf('|') == -1)
		{
			return (text.length() == 0) ? new String[0] : text.split("\\s+");
		}
		String[] parts = text.split("\\|");
		List cells = new ArrayList();
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i].trim().length() > 0 || (i > 0 && i < parts.length - 1))
			{
				cells.add(parts[i].trim());
			}
		}
		return (String[]) cells.toArray(new String[cells.size()]);
	}

	/** The radio row of the bean (RadioConfigurationTable of RadioConfigurationTemplate). */
	public static ConfigOperation buildRadioOperation(Device device, RadioBean bean) throws MediationException
	{
		Row row = new Row("RadioConfigurationTable");
		row.copyValues((Row) bean.getData());
		DataObject data = new DataObject();
		data.addRow(row);
		ConfigOperation operation = new ConfigOperation("RadioConfigurationTemplate", data);
		operation.setBean(bean);
		return operation;
	}

	/**
	 * The index of the first polled row that holds every value of the row configured, -1 when
	 * none does (the configuration did not take).
	 */
	public static int compareRows(List pollRows, Row configRow)
	{
		List columns = configRow.getColumns();
		for (int i = 0; pollRows != null && i < pollRows.size(); i++)
		{
			Row poll = (Row) pollRows.get(i);
			boolean same = true;
			for (int c = 0; c < columns.size() && same; c++)
			{
				String column = (String) columns.get(c);
				Object value = configRow.get(column);
				same = value == null || String.valueOf(value).equals(poll.getAsString(column));
			}
			if (same)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The WEP settings of "port wireless show": WepEncryption (disabled, 64bit or 128bit), the
	 * keys of that type (64bitWepKey1 to 4, as "0a-1b-..") and transmitKey (1 to 4).
	 */
	public static void fillEncryptionSettings(Device device, EncryptionSettings settings, ResponseParser reply)
	{
		String type = reply.getString("WepEncryption");
		if (type == null || !(type.equals("64bit") || type.equals("128bit")))
		{
			return;
		}
		int length = type.equals("64bit") ? EncryptionSettings.WEP_KEYLEN_64 : EncryptionSettings.WEP_KEYLEN_128;
		int transmit = reply.getInt("transmitKey") - 1;
		for (int i = 0; i < 4; i++)
		{
			String key = reply.getString(type + "WepKey" + (i + 1));
			if (key != null && key.length() > 0)
			{
				settings.enableWEPEncryption(i, ConfigLoader.regroup(key, "-", 2, ""), length, i == transmit);
			}
		}
	}

	/**
	 * The radio values of "port wireless show" ("key=value" lines) named by the keys, in this
	 * order: the channel, the transmit power (a number, or "max"), the basic rates, whether the
	 * radio is on (off for a key naming Disable), the RTS threshold and the fragmentation threshold.
	 */
	public static void fillRadioBean(RadioBean bean, ResponseParser reply, String[] keys, String separator)
	{
		int channel = reply.getInt(keys[0]);
		if (channel > 0)
		{
			bean.setChannel(channel);
			bean.setRadioMode((channel <= 14) ? 0 : 1);
		}
		String power = reply.getString(keys[1]);
		if (power != null)
		{
			bean.setTransmitPower(power.toLowerCase().startsWith("max") ? RadioBean.MAXIMUM_POWER : reply.getInt(keys[1]));
		}
		String rates = reply.getString(keys[2]);
		if (rates != null)
		{
			DataRateSettings settings = new DataRateSettings();
			settings.setBasicDataRate(ConfigLoader.parseDataRates(rates));
			bean.setDataRate(settings);
		}
		if (reply.getString(keys[3]) != null)
		{
			boolean flag = reply.getBoolean(keys[3]);
			bean.setEnableRadio(keys[3].indexOf("Disable") != -1 ? !flag : flag);
		}
		if (reply.getInt(keys[4]) >= 0)
		{
			bean.setRTSThreshold(reply.getInt(keys[4]));
		}
		if (reply.getInt(keys[5]) >= 0)
		{
			bean.setFragmentationThreshold(reply.getInt(keys[5]));
		}
	}
}
