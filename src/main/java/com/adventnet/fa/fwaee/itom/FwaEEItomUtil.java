package com.adventnet.fa.fwaee.itom;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import com.adventnet.netflow.utils.DBQueryUtil;

/**
 * The firewall log analysis of a distributed set-up: each firewall device (resource) is managed
 * by one probe (FwaEE_ResourceProbeMap).
 */
public class FwaEEItomUtil
{
	private static final FwaEEItomUtil INSTANCE = new FwaEEItomUtil();

	public static FwaEEItomUtil getInstance()
	{
		return INSTANCE;
	}

	/** The firewall devices each probe manages; probes without any are absent. */
	public Map<Long, Integer> getProbeVsManagedResourceCount()
	{
		Map<Long, Integer> counts = new HashMap<Long, Integer>();
		for (Object o : DBQueryUtil.getInstance().getResult("select PROBE_ID, count(distinct RESOURCE_ID) from FwaEE_ResourceProbeMap group by PROBE_ID", 2, null))//No I18N
		{
			Vector row = (Vector) o;
			counts.put(Long.valueOf((String) row.get(0)), Integer.valueOf((String) row.get(1)));
		}
		return counts;
	}
}
