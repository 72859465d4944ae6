package com.adventnet.dpi.db;

import com.adventnet.dpi.utils.DPIConfHandler;

/**
 * The DPI (deep packet inspection) data settings: whether DPI data is taken in, how many hours
 * of it are kept, and how many DPI engines a flow analysis server takes (conf/netflow/DPIConf.properties).
 */
public class DPIDataDumper
{
	/** Whether DPI is enabled (DPI_ENABLE_DISABLE). */
	public static volatile boolean dpiEnabled = Boolean.parseBoolean(DPIConfHandler.getProp("DPI_ENABLE_DISABLE", "false"));
	/** Hours of DPI data kept (DPI_CLEANUP_DAYS times 24). */
	public static volatile long retainDPIHrs = Long.parseLong(DPIConfHandler.getProp("DPI_CLEANUP_DAYS", "7")) * 24L;
	/** DPI engines one server takes (DPI_COUNT_PER_NFA). */
	public static volatile long countPerNFA = Long.parseLong(DPIConfHandler.getProp("DPI_COUNT_PER_NFA", "0"));
}
