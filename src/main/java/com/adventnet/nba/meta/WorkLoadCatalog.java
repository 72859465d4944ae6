package com.adventnet.nba.meta;

import java.util.ArrayList;

/**
 * The work loads of the engine (thread groups of its works), as the engine registers them.
 */
public class WorkLoadCatalog implements Catalog
{
	private static final WorkLoadCatalog INSTANCE = new WorkLoadCatalog();
	private final ArrayList<WorkLoad> list = new ArrayList<WorkLoad>();

	public static WorkLoadCatalog getInstance()
	{
		return INSTANCE;
	}

	public synchronized void add(WorkLoad wload)
	{
		if (wload != null && !list.contains(wload))
		{
			list.add(wload);
		}
	}

	public boolean isInit()
	{
		return true;
	}

	public void reinit()
	{
	}

	/** Each work load with its works (child groups) and their active threads. */
	public synchronized String toString()
	{
		StringBuilder sb = new StringBuilder("<WorkLoadCatalog>\r\n");
		for (WorkLoad w : list)
		{
			sb.append("   <WorkLoad name=\"").append(w.getName()).append("\" threads=\"").append(w.activeCount()).append("\">\r\n");
			ThreadGroup[] works = new ThreadGroup[w.activeGroupCount() + 1];
			int n = w.enumerate(works, false);
			for (int i = 0; i < n; i++)
			{
				sb.append("      <Work name=\"").append(works[i].getName()).append("\" threads=\"").append(works[i].activeCount()).append("\"/>\r\n");
			}
			sb.append("   </WorkLoad>\r\n");
		}
		return sb.append("</WorkLoadCatalog>").toString();
	}
}
