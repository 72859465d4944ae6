package com.adventnet.nba.meta;

/**
 * The types of the values of the engine's fields (FieldCatalog): the Java values flow records
 * carry, and the accumulators events keep (counts, distributions, address lists, ranges). Ids
 * are given in the order of TYPES, from 1.
 */
public class DataTypeCatalog implements Catalog
{
	static final String[] TYPES = {
		"Long", "Short", "Byte", "Timestamp", "Inet4Address", "Inet6Address",
		"XLong", "TreeMap", "MinMax", "ConnectionSet", "IpList", "IpNetList"
	};
	private static final DataTypeCatalog INSTANCE = new DataTypeCatalog();

	public static DataTypeCatalog getInstance()
	{
		return INSTANCE;
	}

	/** The id of the named type; null for an unknown name. */
	public Long getId(String name)
	{
		for (int i = 0; i < TYPES.length; i++)
		{
			if (TYPES[i].equals(name))
			{
				return Long.valueOf(i + 1);
			}
		}
		return null;
	}

	public boolean isInit()
	{
		return true;
	}

	public void reinit()
	{
	}
}
