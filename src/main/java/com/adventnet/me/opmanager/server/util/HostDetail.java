package com.adventnet.me.opmanager.server.util;

/**
 * Hardware figures of a monitored host as they are stored on its OpManagerObject.
 */
public class HostDetail
{
	/** A memory size reported in KB, in whole MB (rounded to the nearest). */
	public int getRamSizeInMB(int sizeInKB)
	{
		return Math.round(sizeInKB / 1024f);
	}
}
