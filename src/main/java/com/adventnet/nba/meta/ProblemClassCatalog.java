package com.adventnet.nba.meta;

/**
 * The classes of problems (Problem.getCls), as the flow events' filters name them: 1 bad
 * source-destination pairs, 2 suspect flows, 3 DDoS attacks, 4 scans.
 */
public class ProblemClassCatalog implements Catalog
{
	private static final String[] CLASSES = {"Bad Src-Dst", "Suspect Flows", "DDoS", "Scans"};
	private static final ProblemClassCatalog INSTANCE = new ProblemClassCatalog();

	public static ProblemClassCatalog getInstance()
	{
		return INSTANCE;
	}

	/** The name of a class id; null for an unknown id. */
	public String getName(Long id)
	{
		return (id == null || id < 1 || id > CLASSES.length) ? null : CLASSES[(int) (id - 1)];
	}

	public boolean isInit()
	{
		return true;
	}

	public void reinit()
	{
	}
}
