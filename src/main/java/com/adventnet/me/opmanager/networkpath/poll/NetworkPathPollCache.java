package com.adventnet.me.opmanager.networkpath.poll;

import com.adventnet.nms.poll.PolledData;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The network path polls that are scheduled or running, so that a path is not polled again
 * while its poll is in hand. A poll whose collection is suspended stays in the cache.
 */
public class NetworkPathPollCache
{
	private static final NetworkPathPollCache INSTANCE = new NetworkPathPollCache();

	private final Set<Long> polls = ConcurrentHashMap.newKeySet();

	public static NetworkPathPollCache getInstance()
	{
		return INSTANCE;
	}

	/** Takes the poll in hand; false when it is already. */
	public boolean addPoll(PolledData pd)
	{
		return polls.add(pd.getId());
	}

	public void removePoll(PolledData pd)
	{
		polls.remove(pd.getId());
	}
}
