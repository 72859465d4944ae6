package com.adventnet.nba.meta;

/**
 * The data categories of the behaviour analysis engine: flow records as the exporters send them,
 * the aggregate events made from them, and the correlation events made from those. Ids are given
 * in the order of CATEGORIES, from 1.
 */
public class DataCtgyCatalog implements Catalog
{
	private static final String[] CATEGORIES = {"Flow", "Aggregate", "Correlate"};
	private static final DataCtgyCatalog INSTANCE = new DataCtgyCatalog();

	public static DataCtgyCatalog getInstance()
	{
		return INSTANCE;
	}

	/** The id of the named category; null for an unknown name. */
	public Long getId(String name)
	{
		for (int i = 0; i < CATEGORIES.length; i++)
		{
			if (CATEGORIES[i].equals(name))
			{
				return Long.valueOf(i + 1);
			}
		}
		return null;
	}

	/** The name of a category id; null for an unknown id. */
	public String getName(Long id)
	{
		return (id == null || id < 1 || id > CATEGORIES.length) ? null : CATEGORIES[(int) (id - 1)];
	}

	public boolean isInit()
	{
		return true;
	}

	public void reinit()
	{
	}
}
