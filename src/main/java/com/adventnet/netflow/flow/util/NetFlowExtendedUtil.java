package com.adventnet.netflow.flow.util;

import com.adventnet.nfaee.util.NFAEEConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the flow module beyond NetFlowUtil: DNS resolution of flow addresses, and the id
 * range of the interfaces of a probe (collector) whose ids were moved into its own range.
 */
public class NetFlowExtendedUtil
{
	/** Whether flow addresses are resolved to names automatically. */
	public static boolean resolveDNS = Boolean.parseBoolean(System.getProperty("nfa.resolveDNS", "false"));
	/** Whether this probe's interface and sensor ids were moved into its own id range. */
	public static boolean isOPMEE_Probe_NFAIDChange = false;
	public static boolean isNFADE_Probe_NFAIDChange = false;
	/** The last known state of each DPI engine, by its sensor id (DPIDetails.DPI_ENABLED, ...). */
	public static Map<Long, Long> dpiStateMap = new ConcurrentHashMap<Long, Long>();
	/** The last known state of each sensor, by its id (SensorUtil.SENSOR_ENABLED, ...). */
	public static Map<Long, Long> sensorStateMap = new ConcurrentHashMap<Long, Long>();

	private static final NetFlowExtendedUtil INSTANCE = new NetFlowExtendedUtil();

	public static NetFlowExtendedUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The first id of this collector's range (collector id times
	 * NFAEEConstants.LONG_ID_GEN_PER_COLL); 0 when this server is no collector.
	 */
	public long getProbeInterfaceBaseID()
	{
		return (NFAEEConstants.collDetails == null) ? 0 : NFAEEConstants.collDetails.getCollID() * NFAEEConstants.LONG_ID_GEN_PER_COLL;
	}

	/**
	 * The notification templates of a flow alarm: its entity is
	 * &lt;id&gt;_&lt;alarm type&gt;_&lt;template id&gt;..._&lt;collector id&gt;, the ids between the type and the
	 * collector naming NotificationProfile rows (0 for none).
	 */
	public List<Long> getTemplateIDsForNFAAlarm(Properties alertProps)
	{
		List<Long> ids = new ArrayList<Long>();
		String entity = alertProps == null ? null : alertProps.getProperty("entity");//No I18N
		if (entity == null)
		{
			return ids;
		}
		String[] parts = entity.split("_");
		for (int i = 2; i < parts.length - 1; i++)
		{
			try
			{
				long id = Long.parseLong(parts[i].trim());
				if (id > 0 && !ids.contains(id))
				{
					ids.add(id);
				}
			}
			catch (NumberFormatException e)
			{
				// not a template id
			}
		}
		return ids;
	}

	/** Whether an alarm code is one the flow module raises ("NFA_..."). */
	public boolean isAlarmFromNFA(String alarmCode)
	{
		return alarmCode != null && alarmCode.startsWith("NFA_");
	}
}
