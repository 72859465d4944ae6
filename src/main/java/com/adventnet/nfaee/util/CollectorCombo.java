package com.adventnet.nfaee.util;

import java.util.HashMap;

/**
 * How the collector selection box of a page of the reporting server behaves
 * (CSRequestorList.xml, CollCombo): whether it offers "all collectors" (or only that), whether
 * it is disabled, and which query parameter values make it read-only.
 */
public class CollectorCombo
{
	private final boolean showOnlyAllColl;
	private final boolean showAllColl;
	private final boolean disabled;
	private final HashMap readOnlyList;

	/** A box that offers only "all collectors". */
	public CollectorCombo(boolean showOnlyAllColl)
	{
		this.showOnlyAllColl = showOnlyAllColl;
		this.showAllColl = showOnlyAllColl;
		this.disabled = false;
		this.readOnlyList = null;
	}

	public CollectorCombo(boolean showAllColl, boolean disabled, HashMap readOnlyList)
	{
		this.showOnlyAllColl = false;
		this.showAllColl = showAllColl;
		this.disabled = disabled;
		this.readOnlyList = readOnlyList;
	}

	public boolean getShowAllColl()
	{
		return showAllColl;
	}
}
