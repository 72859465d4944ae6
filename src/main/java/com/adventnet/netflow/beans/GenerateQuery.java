package com.adventnet.netflow.beans;

/**
 * Report query helpers of the flow module: how a value stored per time slot of a report table
 * is turned into the unit of the graph.
 */
public class GenerateQuery
{
	private static final GenerateQuery INSTANCE = new GenerateQuery();

	public static GenerateQuery getInstance()
	{
		return INSTANCE;
	}

	/**
	 * What the bytes of one time slot are divided by, after multiplying by 10, for the graph: 1
	 * for a volume; for a speed (bits per second) the slot's seconds times 10 / 8, e.g. 375 for
	 * "5Min" (bytes * 10 / 375 = bytes * 8 / 300). Slots: 5Min, 10Min, 30Min, hourly, 6Hour,
	 * 24Hour (case does not matter). The interface speed does not change a speed or volume.
	 */
	public long getDivideValue(String graphOption, String tablePeriod, long speed)
	{
		if ("volume".equalsIgnoreCase(graphOption))
		{
			return 1L;
		}
		return slotSeconds(tablePeriod) * 10L / 8L;
	}

	private static long slotSeconds(String tablePeriod)
	{
		switch (tablePeriod.toLowerCase())
		{
			case "5min":
				return 300L;
			case "10min":
				return 600L;
			case "30min":
				return 1800L;
			case "hourly":
				return 3600L;
			case "6hour":
				return 21600L;
			case "24hour":
			case "daily":
				return 86400L;
			default:
				throw new IllegalArgumentException("unknown time slot: " + tablePeriod);
		}
	}
}
