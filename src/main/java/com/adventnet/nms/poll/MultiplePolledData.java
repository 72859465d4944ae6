package com.adventnet.nms.poll;

import java.util.Vector;

/**
 * A poll of several instances at once (a table column, or one value per instance); its values
 * are stored per instance.
 */
public class MultiplePolledData extends PolledData
{
	private static final long serialVersionUID = 1L;

	public MultiplePolledData()
	{
		setIsMultiplePolledData(true);
	}

	/** The thresholds checked on an instance: those of the poll, the same for every instance. */
	public Vector getThresholdNames(String instance)
	{
		return getThresholdNames();
	}
}
