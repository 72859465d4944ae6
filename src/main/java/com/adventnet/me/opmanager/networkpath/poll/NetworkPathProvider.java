package com.adventnet.me.opmanager.networkpath.poll;

import com.adventnet.me.itom.framework.concurrent.ITOMThreadPoolExecutor;
import com.adventnet.me.opmanager.networkpath.server.NetworkPathConstants;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The provider of the network path polls (protocol NETWORKPATH of conf/polling.conf): each path's poll runs as a
 * NetworkPathPoller on a pool of SCHEDULER_MAX_TASKS threads, unless that path's poll is already in hand
 * (NetworkPathPollCache).
 */
public class NetworkPathProvider implements ProtocolProvider
{
	private ExecutorService pool;

	public void collectData(Vector pdatas)
	{
		synchronized (this)
		{
			if (pool == null)
			{
				pool = new ITOMThreadPoolExecutor("NETWORK_PATH_POLL", NetworkPathConstants.SCHEDULER_MAX_TASKS, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());//No I18N
			}
		}
		for (Object o : pdatas)
		{
			PolledData pd = (PolledData) o;
			if (NetworkPathPollCache.getInstance().addPoll(pd))
			{
				pool.execute(new NetworkPathPoller(pd));
			}
		}
	}
}
