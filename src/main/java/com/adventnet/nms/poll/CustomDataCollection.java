package com.adventnet.nms.poll;

/**
 * Says whether the data of an agent may be collected now (for instance, while its connection is
 * up).
 */
public interface CustomDataCollection
{
	public boolean canProceedDataCollection(String agent);
}
