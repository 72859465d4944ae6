package com.adventnet.ncm.diff.changes;

/**
 * One difference between two line lists: the lines [startOriginal, endOriginal) of the original
 * became the lines [startRevised, endRevised) of the revised list.
 */
public class Change
{
	public final DeltaType deltaType;
	public final int startOriginal;
	public final int endOriginal;
	public final int startRevised;
	public final int endRevised;

	public Change(DeltaType deltaType, int startOriginal, int endOriginal, int startRevised, int endRevised)
	{
		this.deltaType = deltaType;
		this.startOriginal = startOriginal;
		this.endOriginal = endOriginal;
		this.startRevised = startRevised;
		this.endRevised = endRevised;
	}

	@Override
	public String toString()
	{
		return deltaType + "[" + startOriginal + "," + endOriginal + ")->[" + startRevised + "," + endRevised + ")";
	}
}
