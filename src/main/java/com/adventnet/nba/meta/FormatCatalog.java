package com.adventnet.nba.meta;

/**
 * The flow formats the engine takes in, one per flow record stream (same name and id), with the
 * translatelet of each.
 */
public class FormatCatalog implements Catalog
{
	private static final String[][] FORMATS = {
		{"NetFlow_V5_Flow", "com.adventnet.netflow.nba.engine.NFv5Translatelet"},
		{"NetFlow_V9_Flow", "com.adventnet.netflow.nba.engine.NFv9Translatelet"},
		{"SFlow", "com.adventnet.netflow.nba.engine.SFlowTranslatelet"},
		{"IpFix", "com.adventnet.netflow.nba.engine.IpFixTranslatelet"}
	};
	private static final FormatCatalog INSTANCE = new FormatCatalog();
	private volatile Format[] list = null;

	public static FormatCatalog getInstance()
	{
		return INSTANCE;
	}

	public Format[] getList()
	{
		if (list == null)
		{
			reinit();
		}
		return list.clone();
	}

	public boolean isInit()
	{
		return list != null;
	}

	public synchronized void reinit()
	{
		Format[] l = new Format[FORMATS.length];
		for (int i = 0; i < FORMATS.length; i++)
		{
			l[i] = new Format(StreamCatalog.getInstance().getId(FORMATS[i][0]), FORMATS[i][0], FORMATS[i][1]);
		}
		list = l;
	}
}
