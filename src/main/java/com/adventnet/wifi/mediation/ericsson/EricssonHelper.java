package com.adventnet.wifi.mediation.ericsson;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.ResultParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the command line templates of an Ericsson ABS access point and reads their replies, as
 * EricssonConfigHelper does for the HN models.
 */
public class EricssonHelper
{
	public static ConfigOperation buildRadioOperation(Device device, RadioBean bean) throws MediationException
	{
		return EricssonConfigHelper.buildRadioOperation(device, bean);
	}

	/** Runs the template with one empty row of the table; the reply of the attribute. */
	public static Object executeCommand(Device device, String templateName, String tableName, String attribute) throws MediationException
	{
		return EricssonConfigHelper.executeGet(device, templateName, tableName, attribute);
	}

	/** The reply of the attribute: its text, or the List of its texts when it ran once per row. */
	public static Object executeOperation(ConfigOperation operation, Device device, String attribute) throws MediationException
	{
		return EricssonConfigHelper.execute(operation, device, attribute);
	}

	/** The replies of the attributes, in order (an Object[]). */
	public static Object executeForAliases(ConfigOperation operation, Device device, String[] attributes) throws MediationException
	{
		return EricssonConfigHelper.execute(operation, device, attributes);
	}

	public static int findRowIndex(List pollRows, Row configRow)
	{
		return EricssonConfigHelper.compareRows(pollRows, configRow);
	}

	public static void populateRadioBean(RadioBean bean, ResultParser reply, String[] keys, String separator)
	{
		EricssonConfigHelper.fillRadioBean(bean, reply.getResponseParser(), keys, separator);
	}

	/**
	 * A table of a reply (see EricssonConfigHelper.parseTable): each row's value of the key column
	 * to its other value when it has one, else to the List of its other values. An empty reply
	 * gives an empty map.
	 */
	public static HashMap splitByKey(String reply, String keyColumn) throws MediationException
	{
		HashMap split = new LinkedHashMap();
		if (reply == null || reply.indexOf(keyColumn) == -1)
		{
			return split;
		}
		Map table = EricssonConfigHelper.parseTable(reply, keyColumn);
		for (Iterator it = table.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry) it.next();
			List values = (List) entry.getValue();
			split.put(entry.getKey(), (values.size() == 1) ? values.get(0) : values);
		}
		return split;
	}

	/**
	 * The transports of each radio: radio index (the Port key of the radio list, whose first value
	 * is the radio's name) to the List of the names of the transports (first value) whose Radio
	 * key is that index or that name.
	 */
	public static HashMap mergeDetails(HashMap radios, HashMap transports)
	{
		HashMap merged = new LinkedHashMap();
		for (Iterator it = radios.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry radio = (Map.Entry) it.next();
			Object name = first(radio.getValue());
			List names = new ArrayList();
			for (Iterator t = transports.entrySet().iterator(); t.hasNext();)
			{
				Map.Entry transport = (Map.Entry) t.next();
				if (transport.getKey().equals(radio.getKey()) || transport.getKey().equals(name))
				{
					names.add(first(transport.getValue()));
				}
			}
			merged.put(radio.getKey(), names);
		}
		return merged;
	}

	/** The replies as a List: a single reply text gives a List of it, none an empty List. */
	public static List toResultList(Object result)
	{
		if (result instanceof List)
		{
			return (List) result;
		}
		List list = new ArrayList(1);
		if (result != null)
		{
			list.add(result);
		}
		return list;
	}

	private static Object first(Object value)
	{
		return (value instanceof List) ? (((List) value).isEmpty() ? null : ((List) value).get(0)) : value;
	}
}
