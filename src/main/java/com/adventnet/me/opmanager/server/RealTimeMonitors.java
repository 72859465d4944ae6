package com.adventnet.me.opmanager.server;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;

/**
 * The real-time polls of the widgets: while a widget is shown, the traffic of its interface is
 * read from the device every poll interval (seconds) over SNMP (the 64-bit octet counters of
 * the IF-MIB, the 32-bit ones of agents that lack them) and kept for the time window (minutes).
 * Each value is the rate in bits per second since the reading before, or for a BWUtilization
 * widget that rate in percent of the interface's speed. A poll whose data nobody asked for
 * during five minutes (the widget is no longer shown) stops itself.
 */
public class RealTimeMonitors
{
	private static final RealTimeMonitors INSTANCE = new RealTimeMonitors();

	private static final long IDLE_TIME = 5 * 60 * 1000L;
	private static final int DEFAULT_POLL_INTERVAL = 10;
	private static final int DEFAULT_TIME_WINDOW = 10;
	private static final String[] HC_OCTETS = {".1.3.6.1.2.1.31.1.1.1.6.", ".1.3.6.1.2.1.31.1.1.1.10."};//No I18N
	private static final String[] OCTETS = {".1.3.6.1.2.1.2.2.1.10.", ".1.3.6.1.2.1.2.2.1.16."};//No I18N

	private final Map<String, TrafficPoll> polls = new ConcurrentHashMap<String, TrafficPoll>();
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "RealTimeMonitor");//No I18N
		t.setDaemon(true);
		return t;
	});

	private RealTimeMonitors()
	{
	}

	public static RealTimeMonitors getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Starts the poll of the widget (request parameter widgetAssocID) on the interface its
	 * request attributes name (deviceName, ifIndex, ifInSpeed, ifOutSpeed, pollInterval,
	 * timeWindow, widgetType); a poll already running on the same settings goes on.
	 */
	public void startWidgetTrafficPoll(HttpServletRequest request)
	{
		String id = request.getParameter("widgetAssocID");//No I18N
		if (id == null && request.getAttribute("widgetAssocID") != null)//No I18N
		{
			id = String.valueOf(request.getAttribute("widgetAssocID"));//No I18N
		}
		String agent = attribute(request, "deviceName");//No I18N
		String ifIndex = attribute(request, "ifIndex");//No I18N
		if (id == null || agent == null || ifIndex == null)
		{
			return;
		}
		TrafficPoll poll = new TrafficPoll(agent, ifIndex.trim(), "BWUtilization".equals(request.getAttribute("widgetType")), number(attribute(request, "ifInSpeed"), 0), number(attribute(request, "ifOutSpeed"), 0),//No I18N
				(int) number(attribute(request, "pollInterval"), DEFAULT_POLL_INTERVAL), (int) number(attribute(request, "timeWindow"), DEFAULT_TIME_WINDOW));//No I18N
		synchronized (polls)
		{
			TrafficPoll running = polls.get(id);
			if (running != null && running.sameAs(poll))
			{
				running.lastRead = System.currentTimeMillis();
				return;
			}
			if (running != null)
			{
				running.stop();
			}
			polls.put(id, poll);
			String key = id;
			poll.future = scheduler.scheduleAtFixedRate(() -> poll.collect(key), 0, poll.interval, TimeUnit.SECONDS);
		}
	}

	/**
	 * The values the poll of the widget collected in its time window: "In" and "Out", each a
	 * list of [time, value] oldest first; empty lists when the widget has no poll. A read with
	 * markShown counts as the widget being shown, which keeps its poll going.
	 */
	public HashMap getRealTimeCollectedData(String id, boolean markShown)
	{
		HashMap data = new HashMap();
		TrafficPoll poll = id == null ? null : polls.get(id);
		ArrayList in = new ArrayList();
		ArrayList out = new ArrayList();
		if (poll != null)
		{
			if (markShown)
			{
				poll.lastRead = System.currentTimeMillis();
			}
			synchronized (poll)
			{
				for (double[] v : poll.values)
				{
					in.add(Arrays.asList((long) v[0], v[1]));
					out.add(Arrays.asList((long) v[0], v[2]));
				}
			}
		}
		data.put("In", in);//No I18N
		data.put("Out", out);//No I18N
		return data;
	}

	/** Stops the poll of the widget; its values are dropped. */
	public void stopPolling(String id, HttpServletRequest request)
	{
		TrafficPoll poll = id == null ? null : polls.remove(id);
		if (poll != null)
		{
			poll.stop();
		}
	}

	private static String attribute(HttpServletRequest request, String name)
	{
		Object v = request.getAttribute(name);
		return v == null ? null : v.toString();
	}

	private static long number(String text, long dflt)
	{
		try
		{
			return text == null ? dflt : Long.parseLong(text.trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	/** The SNMP settings of the device: those of its interface traffic poll (PolledData IntfStats). */
	private static PolledData snmpSettings(String agent) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT PROPERTIES FROM PolledData WHERE NAME = ? AND AGENT = ?"))//No I18N
		{
			ps.setString(1, "IntfStats");//No I18N
			ps.setString(2, agent);
			try (ResultSet rs = ps.executeQuery())
			{
				Properties p = new Properties();
				if (rs.next() && rs.getString(1) != null)
				{
					p.load(new StringReader(rs.getString(1)));
				}
				p.setProperty("agent", agent);//No I18N
				PolledData pd = new PolledData();
				pd.setProperties(p);
				return pd;
			}
		}
	}

	private class TrafficPoll
	{
		final String agent;
		final String ifIndex;
		final boolean utilization;
		final long inSpeed;
		final long outSpeed;
		final int interval;
		final int window;
		/** time, in value, out value */
		final ArrayList<double[]> values = new ArrayList<double[]>();
		volatile long lastRead = System.currentTimeMillis();
		ScheduledFuture<?> future;
		private String[] oids = HC_OCTETS;
		private long[] last;

		TrafficPoll(String agent, String ifIndex, boolean utilization, long inSpeed, long outSpeed, int interval, int window)
		{
			this.agent = agent;
			this.ifIndex = ifIndex;
			this.utilization = utilization;
			this.inSpeed = inSpeed;
			this.outSpeed = outSpeed;
			this.interval = interval > 0 ? interval : DEFAULT_POLL_INTERVAL;
			this.window = window > 0 ? window : DEFAULT_TIME_WINDOW;
		}

		boolean sameAs(TrafficPoll p)
		{
			return agent.equals(p.agent) && ifIndex.equals(p.ifIndex) && utilization == p.utilization && interval == p.interval && window == p.window
					&& (!utilization || (inSpeed == p.inSpeed && outSpeed == p.outSpeed));
		}

		void stop()
		{
			if (future != null)
			{
				future.cancel(false);
			}
		}

		void collect(String id)
		{
			long now = System.currentTimeMillis();
			if (now - lastRead > IDLE_TIME)
			{
				polls.remove(id, this);
				stop();
				return;
			}
			long[] counters = read();
			if (counters == null)
			{
				return;
			}
			synchronized (this)
			{
				if (last != null && now > last[0])
				{
					double in = rate(counters[0], last[1], now - last[0], inSpeed);
					double out = rate(counters[1], last[2], now - last[0], outSpeed);
					values.add(new double[] {now, in, out});
					for (Iterator<double[]> it = values.iterator(); it.hasNext();)
					{
						if (it.next()[0] < now - window * 60000L)
						{
							it.remove();
						}
					}
				}
				last = new long[] {now, counters[0], counters[1]};
			}
		}

		/** bits per second (in percent of the speed for utilization) from the octet counter change; a counter that wrapped counts on from its top (the 64-bit ones do so by their unsigned difference). */
		private double rate(long counter, long before, long millis, long speed)
		{
			long delta = counter - before;
			if (delta < 0 && oids == OCTETS)
			{
				delta += 0xFFFFFFFFL + 1;
			}
			double bps = delta * 8 * 1000.0 / millis;
			if (utilization)
			{
				return speed > 0 ? bps * 100 / speed : 0;
			}
			return bps;
		}

		private long[] read()
		{
			SnmpTarget target = null;
			try
			{
				PolledData pd = snmpSettings(agent);
				target = new SnmpTarget();
				target.setTargetHost(pd.getDnsName());
				target.setTargetPort(pd.getPort());
				String timeout = NmsUtil.getParameter("SNMP_TIMEOUT");//No I18N
				target.setTimeout(timeout == null ? 5 : Integer.parseInt(timeout.trim()));
				target.setRetries(0);
				if ("v3".equals(pd.getSnmpVersion()))//No I18N
				{
					target.setSnmpVersion(3);
					target.setPrincipal(pd.getUserName());
					target.setContextName(pd.getContextName());
				}
				else
				{
					target.setSnmpVersion("v2".equals(pd.getSnmpVersion()) ? 1 : 0);//No I18N
					target.setCommunity(pd.getCommunity());
				}
				long[] counters = get(target, oids);
				if (counters == null && oids == HC_OCTETS)
				{
					counters = get(target, OCTETS);
					if (counters != null)
					{
						oids = OCTETS;
					}
				}
				return counters;
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "RealTimeMonitors :: cannot read the traffic of " + agent + " interface " + ifIndex, e);//No I18N
				return null;
			}
			finally
			{
				if (target != null)
				{
					target.releaseResources();
				}
			}
		}

		private long[] get(SnmpTarget target, String[] columns)
		{
			target.setObjectIDList(new String[] {columns[0] + ifIndex, columns[1] + ifIndex});
			String[] result = target.snmpGetList();
			if (result == null || result.length < 2 || result[0] == null || result[1] == null)
			{
				return null;
			}
			try
			{
				return new long[] {Long.parseUnsignedLong(result[0].trim()), Long.parseUnsignedLong(result[1].trim())};
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
	}
}
