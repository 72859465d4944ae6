package com.adventnet.nba.meta;

/**
 * The kinds of events the engine makes: 1 source-destination aggregation of flows (SDAgg), 2
 * origin-target correlation of aggregates (OTCor).
 */
public class DataKindCatalog implements Catalog
{
	private static final DataKind[] KINDS = {
		new DataKind(Long.valueOf(1), "SDAgg", "Source-Destination Aggregation"),
		new DataKind(Long.valueOf(2), "OTCor", "Origin-Target Correlation")
	};
	private static final DataKindCatalog INSTANCE = new DataKindCatalog();

	public static DataKindCatalog getInstance()
	{
		return INSTANCE;
	}

	/** The kind of an id; null for an unknown id. */
	public DataKind get(Long id)
	{
		return (id == null || id < 1 || id > KINDS.length) ? null : KINDS[(int) (id - 1)];
	}

	public boolean isInit()
	{
		return true;
	}

	public void reinit()
	{
	}
}
