package com.adventnet.nms.poll;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import com.adventnet.snmp.snmp2.SnmpVar;

/**
 * The SNMP GET of one poll (its oid and suffix) from its agent; the value (numeric unless the
 * poll is a string one) or the error goes into the collected info, then the collector is told.
 * The requests go out on threads of their own, so that the collector has counted every request
 * of a collection before the first answer comes back.
 */
public class SnmpPoll
{
	/** The threads the SNMP requests of the polls run on (SNMP_REQUEST_THREADS, 8 by default). */
	static final ExecutorService REQUESTS = Executors.newFixedThreadPool(threads(), r -> {
		Thread t = new Thread(r, "SnmpPollRequest");
		t.setDaemon(true);
		return t;
	});

	protected final PolledData pd;
	protected CollectedInfo colinfo;

	public SnmpPoll(PolledData pd)
	{
		this.pd = pd;
	}

	private static int threads()
	{
		String n = NmsUtil.getParameter("SNMP_REQUEST_THREADS");
		return n == null ? 8 : Integer.parseInt(n.trim());
	}

	public void init(CollectedInfo colinfo)
	{
		this.colinfo = colinfo;
	}

	/** A target for the agent of the poll, with its SNMP settings. */
	static SnmpTarget getTarget(PolledData pd)
	{
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(pd.getDnsName());
		target.setTargetPort(pd.getPort());
		String timeout = NmsUtil.getParameter("SNMP_TIMEOUT");
		target.setTimeout(timeout == null ? 5 : Integer.parseInt(timeout.trim()));
		String retries = NmsUtil.getParameter("SNMP_RETRIES");
		target.setRetries(retries == null ? 1 : Integer.parseInt(retries.trim()));
		if ("v3".equals(pd.getSnmpVersion()))
		{
			target.setSnmpVersion(3);
			target.setPrincipal(pd.getUserName());
			target.setContextName(pd.getContextName());
		}
		else
		{
			target.setSnmpVersion("v2".equals(pd.getSnmpVersion()) ? 1 : 0);
			target.setCommunity(pd.getCommunity());
		}
		return target;
	}

	/** The value as stored: a number for a numeric poll (Long, or Double when it has a fraction), the text otherwise. */
	static Object toValue(PolledData pd, String text)
	{
		if (pd.getNumericType() == 0 || text == null)
		{
			return text;
		}
		String t = text.trim();
		try
		{
			return Long.valueOf(t);
		}
		catch (NumberFormatException e)
		{
			try
			{
				return Double.valueOf(t);
			}
			catch (NumberFormatException e2)
			{
				return t;
			}
		}
	}

	/** The text of a value; TimeTicks as their number of hundredths of a second. */
	static String text(SnmpVar v)
	{
		return v instanceof SnmpTimeticks ? String.valueOf(((SnmpTimeticks) v).longValue()) : v.toString();
	}

	static void setValue(CollectedInfo colinfo, PolledData pd, Object value, String instance)
	{
		if (value instanceof Long)
		{
			colinfo.setValue(pd, ((Long) value).longValue(), instance);
		}
		else if (value instanceof Double)
		{
			colinfo.setValue(pd, ((Double) value).doubleValue(), instance);
		}
		else
		{
			colinfo.setValue(pd, (String) value, instance);
		}
	}

	public void run(DataCollector collector)
	{
		REQUESTS.execute(() -> collect(collector));
	}

	private void collect(DataCollector collector)
	{
		SnmpTarget target = getTarget(pd);
		try
		{
			String oid = pd.getOid() + (pd.getSuffix() == null ? "" : pd.getSuffix());
			target.setObjectID(oid);
			SnmpVar[] vars = target.snmpGetVariables();
			String result = vars == null || vars.length == 0 || vars[0] == null ? null : text(vars[0]);
			if (result == null)
			{
				colinfo.setErrorMessage(pd, target.getErrorString());
			}
			else
			{
				setValue(colinfo, pd, toValue(pd, result), pd.getInstance());
			}
		}
		catch (Exception e)
		{
			colinfo.setErrorMessage(pd, String.valueOf(e.getMessage()));
		}
		finally
		{
			target.releaseResources();
			collector.setResult();
		}
	}
}
