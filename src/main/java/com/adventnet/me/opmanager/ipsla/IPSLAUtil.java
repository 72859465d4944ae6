package com.adventnet.me.opmanager.ipsla;

import java.util.Iterator;
import java.util.Map;

/**
 * Helpers of the IP SLA reports.
 */
public class IPSLAUtil
{
	/** The values of the map, in its order, joined with the separator. */
	public static String getValuesAsString(Map map, String separator)
	{
		StringBuilder sb = new StringBuilder();
		for (Iterator it = map.values().iterator(); it.hasNext();)
		{
			sb.append(it.next());
			if (it.hasNext())
			{
				sb.append(separator);
			}
		}
		return sb.toString();
	}
}
