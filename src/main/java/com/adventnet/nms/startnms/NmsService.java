package com.adventnet.nms.startnms;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.mfw.StartupSettings;
import com.adventnet.mfw.service.Service;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.FilterClient;
import com.adventnet.nms.poll.PollMgr;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;

/**
 * Starts the server's base modules: the database access, the main scheduler, the topology
 * database (TopoAPI), the event and fault modules (EventAPI, AlertAPI) with the trap input, and
 * the polling (PollAPI) with its data poll scheduler; each module's API is registered by name.
 */
public class NmsService implements Service
{
	private final PollMgr pollMgr = new PollMgr();

	public void create(DataObject configuration) throws Exception
	{
		NmsUtil.readServerParams();
		if (NmsUtil.relapi == null)
		{
			NmsUtil.relapi = new RelationalAPI();
		}
		NmsUtil.scheduler = Scheduler.getScheduler("main");
		if (NmsUtil.scheduler == null)
		{
			NmsUtil.scheduler = Scheduler.createScheduler("main", 4);
		}
		DBServer.topodb.load();
		NmsUtil.setAPI("TopoAPI", DBServer.topodb);
		NmsUtil.setAPI("EventAPI", EventMgr.emgr);
		NmsUtil.setAPI("AlertAPI", EventMgr.getFaultMgr().alertapi);
		NmsUtil.setAPI("PollAPI", pollMgr);
	}

	/**
	 * Starts the modules; the alert listeners and event filters of conf/startup.conf
	 * ("alertlistener &lt;name&gt; &lt;class&gt;", "eventfilter &lt;name&gt; &lt;class&gt;") are added first.
	 * A class that can't be made is logged and left out.
	 */
	public void start() throws Exception
	{
		for (String[] e : StartupSettings.get("alertlistener"))
		{
			try
			{
				EventMgr.getFaultMgr().alertapi.addAlertListener((AlertListener) Class.forName(e[1]).getDeclaredConstructor().newInstance());
			}
			catch (Throwable t)
			{
				NmsLogMgr.faultErr.fail("Alert listener " + e[0] + " not added", t);
			}
		}
		for (String[] e : StartupSettings.get("eventfilter"))
		{
			try
			{
				EventMgr.emgr.addFilterClient((FilterClient) Class.forName(e[1]).getDeclaredConstructor().newInstance());
			}
			catch (Throwable t)
			{
				NmsLogMgr.faultErr.fail("Event filter " + e[0] + " not added", t);
			}
		}
		NmsUtil.scheduler.start();
		EventMgr.emgr.start();
		pollMgr.start();
		NmsUtil.webNMSModulesStarted = true;
	}

	public void stop() throws Exception
	{
		NmsUtil.webNMSModulesStarted = false;
		pollMgr.stop();
		EventMgr.emgr.shutDown();
		NmsUtil.scheduler.stopThis();
	}

	public void destroy() throws Exception
	{
		NmsUtil.unbindObjectFromRegistry("PollAPI");
		NmsUtil.unbindObjectFromRegistry("AlertAPI");
		NmsUtil.unbindObjectFromRegistry("EventAPI");
		NmsUtil.unbindObjectFromRegistry("TopoAPI");
	}
}
