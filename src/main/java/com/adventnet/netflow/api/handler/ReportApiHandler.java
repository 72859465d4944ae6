package com.adventnet.netflow.api.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Report answers of the flow module's API.
 */
public class ReportApiHandler
{
	private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

	/**
	 * The rows of a controller's trouble-shooting report (each {name, octets}) as the API gives
	 * them: a map per row with the name under "app" (groupBy application) or "name", and
	 * "traffic", the volume in bytes as text with its unit, or its share of the total in percent
	 * when isPercent is "true".
	 */
	public ArrayList processWlcTShootData(Vector result, String groupBy, String isPercent, String routerID)
	{
		ArrayList list = new ArrayList();
		if (result == null)
		{
			return list;
		}
		double total = 0;
		for (Object o : result)
		{
			total += ((Number) ((Vector) o).get(1)).doubleValue();
		}
		for (Object o : result)
		{
			Vector row = (Vector) o;
			double octets = ((Number) row.get(1)).doubleValue();
			HashMap map = new HashMap();
			map.put("application".equalsIgnoreCase(groupBy) ? "app" : "name", row.get(0));
			map.put("traffic", "true".equalsIgnoreCase(isPercent) ? String.format("%.2f %%", (total == 0) ? 0.0 : octets * 100 / total) : volume(octets));
			list.add(map);
		}
		return list;
	}

	private static String volume(double octets)
	{
		int unit = 0;
		while (octets >= 1024 && unit < UNITS.length - 1)
		{
			octets /= 1024;
			unit++;
		}
		return String.format("%.2f %s", octets, UNITS[unit]);
	}
}
