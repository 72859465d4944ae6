package com.adventnet.nba.dstruct;

/**
 * A closed range of values of a field, as a filter rule holds it: the texts the user gave for
 * its ends, and whether the range excludes rather than includes.
 */
public abstract class Range
{
	private String startString = null;
	private String endString = null;
	private boolean excl = false;

	public void setStartString(String startString)
	{
		this.startString = startString;
	}

	public void setEndString(String endString)
	{
		this.endString = endString;
	}

	public void setExcl(boolean excl)
	{
		this.excl = excl;
	}
}
