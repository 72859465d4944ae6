package com.adventnet.nba.meta;

/**
 * The record streams of the behaviour analysis engine, one for each flow format the collector
 * takes in (NetFlow v5 and v9, sFlow, IPFIX). Ids are given in the order of STREAMS, from 1.
 */
public class StreamCatalog implements Catalog
{
	private static final String[] STREAMS = {"NetFlow_V5_Flow", "NetFlow_V9_Flow", "SFlow", "IpFix"};
	private static final StreamCatalog INSTANCE = new StreamCatalog();

	public static StreamCatalog getInstance()
	{
		return INSTANCE;
	}

	/** The id of the named stream; null for an unknown name. */
	public Long getId(String name)
	{
		for (int i = 0; i < STREAMS.length; i++)
		{
			if (STREAMS[i].equals(name))
			{
				return Long.valueOf(i + 1);
			}
		}
		return null;
	}

	/** The name of a stream id; null for an unknown id. */
	public String getName(Long id)
	{
		return (id == null || id < 1 || id > STREAMS.length) ? null : STREAMS[(int) (id - 1)];
	}

	public boolean isInit()
	{
		return true;
	}

	public void reinit()
	{
	}
}
