package com.adventnet.nms.eventdb;

import java.util.HashMap;
import java.util.Map;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * The trap settings of the server parameters (TRAP_ENABLED, TRAP_PORT, TRAP_PROCESSOR_ENABLED,
 * TRANSIENT_PDU, DROP_TRAP_WHILE_UNMANAGED, TRAPS_PER_HOUR_LIMIT) and the count of the traps of
 * each source in the current hour.
 */
public class TrapUtil
{
	private static TrapUtil instance = null;

	private final Map<String, Integer> countPerSource = new HashMap<String, Integer>();

	public static synchronized TrapUtil getInstance()
	{
		if (instance == null)
		{
			instance = new TrapUtil();
		}
		return instance;
	}

	private static boolean flag(String name, boolean dflt)
	{
		String v = NmsUtil.getParameter(name);
		return v == null ? dflt : "true".equalsIgnoreCase(v.trim());
	}

	public boolean getTrapEnabled()
	{
		return flag("TRAP_ENABLED", true);
	}

	public int getTrapPort()
	{
		String v = NmsUtil.getParameter("TRAP_PORT");
		return v == null ? 162 : Integer.parseInt(v.trim());
	}

	public boolean isTrapProcessorEnabled()
	{
		return flag("TRAP_PROCESSOR_ENABLED", true);
	}

	/** Whether the trap travels with the event made of it. */
	public boolean getTransientPDU()
	{
		return flag("TRANSIENT_PDU", false);
	}

	public boolean getDropTrapWhileUnmanaged()
	{
		return flag("DROP_TRAP_WHILE_UNMANAGED", false);
	}

	/**
	 * Counts the event's trap for its source; true when the source went over the limit of
	 * traps per hour (0, the default, is no limit).
	 */
	public synchronized boolean updateTrapCollectedPerHour(Event event)
	{
		String v = NmsUtil.getParameter("TRAPS_PER_HOUR_LIMIT");
		int limit = v == null ? 0 : Integer.parseInt(v.trim());
		String source = String.valueOf(event.getSource());
		Integer count = countPerSource.get(source);
		int n = count == null ? 1 : count.intValue() + 1;
		countPerSource.put(source, Integer.valueOf(n));
		if (limit > 0 && n > limit)
		{
			if (n == limit + 1)
			{
				NmsLogMgr.trapLog.log("Traps from " + source + " went over " + limit + " in this hour; the rest of the hour's are dropped", 2);
			}
			return true;
		}
		return false;
	}

	/** Starts a new hour of counting. */
	public synchronized void resetCache()
	{
		countPerSource.clear();
	}
}
