package com.adventnet.nba.meta;

/**
 * A catalog of the engine that the flow resource maplet holds a handle of; the maplet reads no
 * entry from it, so it holds none.
 */
public class MenTypeCatalog implements Catalog
{
	private static final MenTypeCatalog INSTANCE = new MenTypeCatalog();

	public static MenTypeCatalog getInstance()
	{
		return INSTANCE;
	}

	public boolean isInit()
	{
		return true;
	}

	public void reinit()
	{
	}
}
