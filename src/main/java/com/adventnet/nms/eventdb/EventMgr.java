package com.adventnet.nms.eventdb;

import java.awt.Color;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPIImpl;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * The event module: events are queued and handled in order by one thread, which hands each to
 * the fault manager to raise, change or clear its alert. It owns the trap input and the trap
 * forwarder.
 */
public class EventMgr implements EventAPI, Runnable
{
	public static EventMgr emgr = new EventMgr();

	/** Told of every trap received, to send it on to the trap forwarding destinations. */
	public static Observer trapforwarder = new TrapForwarder();

	private static FaultMgr faultMgr = new FaultMgr(new AlertAPIImpl());

	private static final EventToTopoIfc eventToTopo = new EventToTopoIfc()
	{
		public String doDNSmod(InetAddress address)
		{
			return doDNSmod(address.getHostAddress());
		}

		public String doDNSmod(String address)
		{
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			try
			{
				String name = topo == null ? null : topo.getNodeNameByIP(address);
				return name == null ? address : name;
			}
			catch (Exception e)
			{
				return address;
			}
		}

		public boolean isNodeUnmanaged(String name)
		{
			TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			try
			{
				ManagedObject mo = topo == null ? null : topo.getByName(name);
				return mo != null && !mo.getManaged();
			}
			catch (Exception e)
			{
				return false;
			}
		}
	};

	public volatile boolean shutDownFlag = false;

	private static final Vector filterClients = new Vector();

	private final LinkedBlockingQueue<Event> inQ = new LinkedBlockingQueue<Event>();
	private int inQLimit = 10000;
	private TrapInput trapInput = null;
	private Thread thread = null;

	public static FaultMgr getFaultMgr()
	{
		return faultMgr;
	}

	public static EventToTopoIfc getEventToTopoImpl()
	{
		return eventToTopo;
	}

	/** Adds a filter that each event, and each alert it raises, passes through. */
	public void addFilterClient(FilterClient filter)
	{
		filter.init();
		filterClients.addElement(filter);
	}

	/** The alert after the filters; null when one of them drops it. */
	public static Alert filterAlert(Alert alert)
	{
		Vector v = (Vector) filterClients.clone();
		for (int i = 0; i < v.size() && alert != null; i++)
		{
			alert = ((FilterClient) v.elementAt(i)).filter(alert);
		}
		return alert;
	}

	private static Event filterEvent(Event event)
	{
		Vector v = (Vector) filterClients.clone();
		for (int i = 0; i < v.size() && event != null; i++)
		{
			event = ((FilterClient) v.elementAt(i)).filter(event);
		}
		return event;
	}

	/** Starts handling the queued events, and the trap input. */
	public synchronized void start() throws Exception
	{
		String limit = NmsUtil.getParameter("EVENT_QUEUE_LIMIT");
		if (limit != null)
		{
			inQLimit = Integer.parseInt(limit.trim());
		}
		faultMgr.alertapi.load();
		shutDownFlag = false;
		thread = new Thread(this, "EventMgr");
		thread.setDaemon(true);
		thread.start();
		trapInput = new TrapInput(true);
	}

	public synchronized void shutDown()
	{
		shutDownFlag = true;
		if (thread != null)
		{
			thread.interrupt();
		}
	}

	public TrapInput getTrapInput()
	{
		return trapInput;
	}

	public void addEvent(InputEvent event)
	{
		addEvent(event.toEvent());
	}

	/** Queues an event for its alert. */
	public void addEvent(Event event)
	{
		if (event == null)
		{
			return;
		}
		if (event.getTime() == 0L)
		{
			event.setTime(System.currentTimeMillis());
		}
		inQ.offer(event);
	}

	/** Records an event that raises no alert. */
	public void addEventAlone(Event event)
	{
		if (event != null)
		{
			NmsLogMgr.eventAudit.log("Event " + event.getProperties(), 3);
		}
	}

	/** Whether more events wait than the queue limit (EVENT_QUEUE_LIMIT, 10000). */
	public boolean is_inQ_SizeBeyondLimit()
	{
		return inQ.size() > inQLimit;
	}

	public void run()
	{
		while (!shutDownFlag)
		{
			try
			{
				Event event = inQ.take();
				NmsLogMgr.eventAudit.log("Event " + event.getProperties(), 4);
				event = filterEvent(event);
				if (event != null)
				{
					faultMgr.processEvent(event);
				}
			}
			catch (InterruptedException e)
			{
				return;
			}
			catch (Exception e)
			{
				NmsLogMgr.faultErr.fail("Unable to process an event", e);
			}
		}
	}

	/** The colour of a severity as #rrggbb. */
	public String getFaultSeverityColor(int severity)
	{
		Color c = SeverityInfo.getInstance().getColor(severity);
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	/** The colours of the severities 1 to 7 as #rrggbb. */
	public Map<Integer, String> getFaultSeverityColors()
	{
		Map<Integer, String> colors = new LinkedHashMap<Integer, String>();
		for (int s = 1; s <= 7; s++)
		{
			colors.put(Integer.valueOf(s), getFaultSeverityColor(s));
		}
		return colors;
	}
}
