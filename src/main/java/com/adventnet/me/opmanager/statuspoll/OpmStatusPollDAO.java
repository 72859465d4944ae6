package com.adventnet.me.opmanager.statuspoll;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.me.opmanager.server.statuspoll.PingPatternHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How each device's availability is polled: by a TCP connection to its port when it has one,
 * else by ping, with the ping library (ICMP_DLL) where it is loaded and enabled for the device's
 * address family, else with the ping command (ICMP).
 */
public class OpmStatusPollDAO
{
	/** MOID (as text) to the poll method last worked out for the device. */
	public static final Map<String, String> deviceCache = new ConcurrentHashMap<String, String>();

	private static final OpmStatusPollDAO INSTANCE = new OpmStatusPollDAO();

	public static OpmStatusPollDAO getInstance()
	{
		return INSTANCE;
	}

	/** true when the device is pinged with the ping library. */
	public boolean useDLLCheck(OpManagerObject device, boolean isAvailMonDllLoaded)
	{
		boolean useDll = isAvailMonDllLoaded && (device.getIsIpv6() ? PingPatternHandler.useDLLv6Global : PingPatternHandler.useDLLv4Global);
		deviceCache.put(String.valueOf(device.getMoID()), device.getPortNumber() != 0 ? "TCP" : (useDll ? PingPatternHandler.ICMPDLLPROTOCOL : "ICMP"));//No I18N
		return useDll;
	}

	/** "pollUsing" (TCP, ICMP_DLL or ICMP) and, for TCP, "port" of the device. */
	public Map<String, Object> getStatusPollProps(Object object)
	{
		Map<String, Object> props = new HashMap<String, Object>();
		if (!(object instanceof OpManagerObject))
		{
			return props;
		}
		OpManagerObject device = (OpManagerObject) object;
		String moid = String.valueOf(device.getMoID());
		String pollUsing = deviceCache.get(moid);
		if (pollUsing == null)
		{
			useDLLCheck(device, com.adventnet.nms.util.OpManagerPing.isAvailMonDllLoaded);
			pollUsing = deviceCache.get(moid);
		}
		props.put("pollUsing", pollUsing);//No I18N
		if (device.getPortNumber() != 0)
		{
			props.put("port", device.getPortNumber());//No I18N
		}
		return props;
	}
}
