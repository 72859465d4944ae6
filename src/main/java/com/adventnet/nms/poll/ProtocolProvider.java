package com.adventnet.nms.poll;

import java.util.Vector;

/**
 * Collects the values of a group of polls (PolledData of one agent, period and protocol) over
 * its protocol and stores them.
 */
public interface ProtocolProvider
{
	public void collectData(Vector pdatas);
}
