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
