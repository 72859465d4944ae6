package com.adventnet.me.opmanager.server.discovery;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.netwatch.DiscoveryAPI;

/**
 * The automatic scan of the server's own network: while it runs (isAutoScanOfLocalNtwrk),
 * propertyList holds per address what the scan learnt of the device (Category, DeviceType,
 * userProps), and the devices it added are kept as smart-discovered devices.
 */
public class AutoDiscovery
{
	public static volatile boolean isAutoScanOfLocalNtwrk = false;

	public static Map propertyList = new ConcurrentHashMap();

	private static final List<String> SMART_DISCOVERED = new CopyOnWriteArrayList<String>();

	/** Records a device that the automatic scan added. */
	public void addSmartDiscoveredDevices(OpManagerObject opmObj)
	{
		if (opmObj == null || opmObj.getName() == null)
		{
			return;
		}
		((CopyOnWriteArrayList<String>) SMART_DISCOVERED).addIfAbsent(opmObj.getName());
		DiscoveryAPI.println(2, "AutoDiscovery :: device added by the automatic scan: " + opmObj.getName() + " (" + opmObj.getCategory() + ")");//No I18N
	}
}
