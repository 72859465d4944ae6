package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the flow reports: volumes and speeds in readable units (decimal or binary, as
 * NetFlowUtil.volCalcWith1024 says), the divisor of a graph's unit, and report times.
 */
public class ReportDetailsUtil
{
	private static final ReportDetailsUtil INSTANCE = new ReportDetailsUtil();

	public static ReportDetailsUtil getInstance()
	{
		return INSTANCE;
	}

	/** The unit divisor for a graph whose largest value is max: giga, mega, kilo or 1. */
	public long getDivisor(double max)
	{
		if (max >= NetFlowUtil.giga)
		{
			return NetFlowUtil.giga;
		}
		if (max >= NetFlowUtil.mega)
		{
			return NetFlowUtil.mega;
		}
		return (max >= NetFlowUtil.kilo) ? NetFlowUtil.kilo : 1;
	}

	/** A volume in bytes as text, e.g. 1500000 is "1.5 MB" (or "1.43 MiB" in binary units). */
	public String getKiloMegaBytes(double bytes)
	{
		boolean bin = NetFlowUtil.volCalcWith1024;
		return scaled(bytes, bin ? new String[] {"B", "KiB", "MiB", "GiB"} : new String[] {"B", "KB", "MB", "GB"});
	}

	/** A speed in bits per second as text, e.g. 2000 is "2 Kbps". */
	public String getKiloMegaBytesPS(double bps)
	{
		boolean bin = NetFlowUtil.volCalcWith1024;
		return scaled(bps, bin ? new String[] {"bps", "Kibps", "Mibps", "Gibps"} : new String[] {"bps", "Kbps", "Mbps", "Gbps"});
	}

	private String scaled(double value, String[] units)
	{
		long div = getDivisor(value);
		int unit = (div == NetFlowUtil.giga) ? 3 : (div == NetFlowUtil.mega) ? 2 : (div == NetFlowUtil.kilo) ? 1 : 0;
		return new DecimalFormat("#.##").format(value / div) + " " + units[unit];
	}

	/** A time in ms as "yyyy-MM-dd HH:mm:ss" (the form Timestamp.valueOf reads). */
	public String getTimeStamp(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/** A time in ms as a timestamp value of a query, to the second. */
	public Timestamp getQryTimeStamp(long time)
	{
		return new Timestamp((time / 1000L) * 1000L);
	}

	/** Whether an application value is a name rather than an application id (digits). */
	public boolean isName(String app)
	{
		return app == null || !app.trim().matches("\\d+");
	}

	/** The name of an IP protocol number (the protocol catalog); the number itself when it has none. */
	public String getProtNameFromProtID(long protocol)
	{
		String name = com.adventnet.netflow.nba.meta.ProtocolCatalog.getInstance().getName(Long.valueOf(protocol));
		return (name == null) ? String.valueOf(protocol) : name;
	}
}
