package com.adventnet.nba.meta;

import com.adventnet.nms.severity.SeverityInfo;

/**
 * The severities of the engine's events: the server's severities (Critical 1, Trouble 2,
 * Attention 3, ...).
 */
public class SeverityCatalog implements Catalog
{
	private static final SeverityCatalog INSTANCE = new SeverityCatalog();

	public static SeverityCatalog getInstance()
	{
		return INSTANCE;
	}

	/** The name of a severity; null for none. */
	public String getName(Long id)
	{
		return (id == null) ? null : SeverityInfo.getInstance().getName(id.intValue());
	}

	public boolean isInit()
	{
		return true;
	}

	public void reinit()
	{
	}
}
