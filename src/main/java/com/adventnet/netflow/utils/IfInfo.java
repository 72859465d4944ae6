package com.adventnet.netflow.utils;

import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts of what the flow module manages: interfaces and access points (from the database) and
 * the DPI engines added.
 */
public class IfInfo
{
	private static final IfInfo INSTANCE = new IfInfo();
	private final AtomicLong dpiCount = new AtomicLong();

	public static IfInfo getIfInfoInstance()
	{
		return INSTANCE;
	}

	/** Interfaces (NetFlow_Interface) and access points (NetFlow_APMac) the flow module holds. */
	public long getManagedIfAndAPCountFromDB()
	{
		return DBQueryUtil.getInstance().getLong("select (select count(*) from NetFlow_Interface) + (select count(*) from NetFlow_APMac)", null);
	}

	/**
	 * The managed interfaces and access points (STATE 0) of the flow devices of each probe
	 * (NetFlow_RouterProbeMap); probes without any are absent.
	 */
	public java.util.Map<Long, Integer> getProbeVsManagedNFACount()
	{
		return probeCounts("select m.PROBE_ID, (select count(*) from NetFlow_Interface i join NetFlow_RouterProbeMap mi on mi.ROUTER_ID = i.ROUTER_ID where mi.PROBE_ID = m.PROBE_ID and i.STATE = 0)"
				+ " + (select count(*) from NetFlow_APMac a join NetFlow_RouterProbeMap ma on ma.ROUTER_ID = a.ROUTER_ID where ma.PROBE_ID = m.PROBE_ID and a.STATE = 0) from NetFlow_RouterProbeMap m group by m.PROBE_ID");
	}

	/** The managed DPI engines (NetFlow_DPI STATE 0) of each probe (DPIEngine_ProbeMap); probes without any are absent. */
	public java.util.Map<Long, Integer> getProbeVsManagedDPIEngineCount()
	{
		return probeCounts("select m.PROBE_ID, count(distinct d.SENSOR_ID) from DPIEngine_ProbeMap m join NetFlow_DPI d on d.SENSOR_ID = m.SENSOR_ID where d.STATE = 0 group by m.PROBE_ID");
	}

	private static java.util.Map<Long, Integer> probeCounts(String sql)
	{
		java.util.Map<Long, Integer> counts = new java.util.HashMap<Long, Integer>();
		for (Object o : DBQueryUtil.getInstance().getResult(sql, 2, null))
		{
			java.util.Vector row = (java.util.Vector) o;
			int count = Integer.parseInt((String) row.get(1));
			if (count > 0)
			{
				counts.put(Long.valueOf((String) row.get(0)), count);
			}
		}
		return counts;
	}

	/**
	 * Whether one more DPI engine may be enabled: fewer are enabled than the licence allows for
	 * the DPI module.
	 */
	public boolean allowDPI()
	{
		LicenseFrameWorkAPI licence = LicenseFrameWorkAPI.getInstance();
		return dpiCount.get() < licence.getAllowedModuleCount(licence.getModuleId("DPI"));
	}

	public void incrementDPICount()
	{
		dpiCount.incrementAndGet();
	}

	public void decrementDPICount()
	{
		dpiCount.updateAndGet(c -> (c > 0) ? c - 1 : 0);
	}
}
