package com.adventnet.nba.meta;

/**
 * A catalog of named meta entries of the behaviour-analysis engine (protocols, routers,
 * interfaces, applications, agent metrics, ...). Each catalog is a singleton that can be
 * (re)loaded.
 */
public interface Catalog
{
	/** Clears the catalog and loads it again. */
	public void reinit();

	/** Whether the catalog has been loaded. */
	public boolean isInit();
}
