package com.adventnet.me.opmanager.server.bgp;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * The alarms of the BGP traps of the routers (entity "&lt;device&gt;_bgp"): queued, then one
 * thread polls the peers of the trap's device at once (BGPPeerPollHandler), so that the peer
 * states and their alarms follow the trap without waiting for the next status poll.
 */
public class BgpServer
{
	private static BgpServer bgpServer = null;

	private final BlockingQueue<Properties> trapQueue = new LinkedBlockingQueue<Properties>();

	private BgpServer()
	{
		Thread t = new Thread(this::processTraps, "BgpTrapProcessor");//No I18N
		t.setDaemon(true);
		t.start();
	}

	public static synchronized BgpServer getInstance()
	{
		if (bgpServer == null)
		{
			bgpServer = new BgpServer();
		}
		return bgpServer;
	}

	/** The properties of a BGP trap's alarm (source: the device). */
	public void addBgpTrapToQueue(Properties alertProps)
	{
		if (alertProps != null)
		{
			trapQueue.add(alertProps);
		}
	}

	private void processTraps()
	{
		while (true)
		{
			Properties props;
			try
			{
				props = trapQueue.take();
			}
			catch (InterruptedException e)
			{
				return;
			}
			String source = props.getProperty("source");//No I18N
			try
			{
				if (source == null || !BGPMonitoringUtil.getInstance().isBGPDevice(source))
				{
					continue;
				}
				TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
				ManagedObject mo = topo == null ? null : topo.getByName(source);
				if (mo instanceof OpManagerObject && ((OpManagerObject) mo).getIsSNMP())
				{
					BGPPeerPollHandler.getInstance().executeThread(BGPPeerPollHandler.getInstance().new BGPPeerStatusPoll((OpManagerObject) mo));
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "BgpServer :: BGP trap of " + source + " not handled", e);//No I18N
			}
		}
	}
}
