package com.adventnet.netflow.ipsla;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The IP SLA report queries of the flow module's VoIP and WAN reports: executeQuery and
 * getDummyDataMap of the IP SLA module's query helper, whose report rows these are.
 */
public class IPSLADBUtil extends com.adventnet.me.opmanager.ipsla.IPSLADBUtil
{
	/**
	 * The rows of the report query. The reports name their columns as the queries spell the
	 * aliases (displayDate, SOURCE_ID, mosAvg), while PostgreSQL gives unquoted aliases in lower
	 * case: a row answers a column in either spelling.
	 */
	public static List executeQuery(String query)
	{
		List rows = com.adventnet.me.opmanager.ipsla.IPSLADBUtil.executeQuery(query);
		List result = new ArrayList(rows.size());
		for (Object row : rows)
		{
			Row r = new Row();
			r.putAll((Map) row);
			result.add(r);
		}
		return result;
	}

	/** A report row whose columns are found by their label or its lower-case form. */
	static class Row extends Properties
	{
		private Object label(Object key)
		{
			if (key instanceof String && !super.containsKey(key))
			{
				return ((String) key).toLowerCase(Locale.ROOT);
			}
			return key;
		}

		@Override
		public synchronized Object get(Object key)
		{
			return super.get(label(key));
		}

		@Override
		public synchronized Object remove(Object key)
		{
			return super.remove(label(key));
		}

		@Override
		public synchronized boolean containsKey(Object key)
		{
			return super.containsKey(label(key));
		}
	}
}
