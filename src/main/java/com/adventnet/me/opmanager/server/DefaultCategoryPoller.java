package com.adventnet.me.opmanager.server;

import java.util.Vector;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;

/**
 * The poller of one device category: initialized with its category (or key attribute), then called
 * at each status poll of a device of that category with the poll's data. It returns the events the
 * poll raised. By default a category has nothing of its own to poll.
 */
public class DefaultCategoryPoller
{
	public void initialize(String category)
	{
	}

	public Vector poll(OpManagerObject opmObj, PolledData pdata, CollectedInfo info, MultiplePolledData mpd)
	{
		return new Vector();
	}
}
