package com.adventnet.me.opmanager.server.hostresource;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.me.opmanager.watchdog.dc.FailedPDCacheHandler;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.FileConstants;

/**
 * Book-keeping of the WMI polls. A poll (PolledData id) is "in use" from the moment it is handed
 * to a WMI thread until its data is saved, so that a slow device is not polled again while the
 * previous poll still runs. The poll timing maps (key: thread, agent, display name and poll ids,
 * tab separated; value: start time) are filled by the WMI collection while a poll runs, and the
 * WMI scheduler reads them to find blocked threads; the high-latency set holds the polls that the
 * high-latency scheduler (setting WMIHighLatencyScheduler_Enabled) runs apart.
 */
public class WMIUtil
{
	/** The WMI authentication method of polling: 0 NTLM, 1 Kerberos (setting WMIAuthMethod). */
	public static int authMethod = FailedPDCacheHandler.getIntegerConfigValue("WMIAuthMethod", 0);//No I18N

	private static WMIUtil instance = new WMIUtil();

	private final Set<Long> pdsInUse = ConcurrentHashMap.newKeySet();
	private final Set<Long> highLatencyPds = ConcurrentHashMap.newKeySet();
	private final Map<String, Long> pollTimingMap = new ConcurrentHashMap<String, Long>();
	private final Map<String, Long> highLatencyPollTimingMap = new ConcurrentHashMap<String, Long>();
	private String productDetails;

	public static WMIUtil getInstance()
	{
		return instance;
	}

	/** Whether discovery logs in over NTLM whatever the polling method is (setting WMINTLMBasedDiscovery). */
	public static boolean isNTLMBasedDiscoveryForWMI()
	{
		return FailedPDCacheHandler.getBooleanConfigValue("WMINTLMBasedDiscovery", true);//No I18N
	}

	public boolean enableHighLatencyScheduler()
	{
		return FailedPDCacheHandler.getBooleanConfigValue("WMIHighLatencyScheduler_Enabled", false);//No I18N
	}

	/**
	 * Marks the polls of the list in use and takes out of the list those already in use (still
	 * being polled); gives the ids it marked.
	 */
	public List<Long> updatePDList(Vector polledList)
	{
		List<Long> added = new ArrayList<Long>();
		for (Iterator it = polledList.iterator(); it.hasNext();)
		{
			long id = ((PolledData) it.next()).getId();
			if (pdsInUse.add(id))
			{
				added.add(id);
			}
			else
			{
				it.remove();
			}
		}
		return added;
	}

	public void removeUsingPDList(Vector polledList)
	{
		for (Object pd : polledList)
		{
			pdsInUse.remove(((PolledData) pd).getId());
		}
	}

	public void removeUsingIDList(List<Long> ids)
	{
		if (ids != null)
		{
			pdsInUse.removeAll(ids);
		}
	}

	public void removePD(Long id)
	{
		pdsInUse.remove(id);
	}

	public Map<String, Long> getPollTimingMap()
	{
		return pollTimingMap;
	}

	public Map<String, Long> getHighLatencyPollTimingMap()
	{
		return highLatencyPollTimingMap;
	}

	public void clearPollTimingMap()
	{
		pollTimingMap.clear();
	}

	public void clearHighLatencyPollTimingMap()
	{
		highLatencyPollTimingMap.clear();
	}

	public Set<Long> getHighLatencyPdSet()
	{
		return highLatencyPds;
	}

	/** The product's display name from the brand settings, put before the subject of alert mails. */
	public synchronized String getProductDetails()
	{
		if (productDetails == null)
		{
			Properties brand = new Properties();
			try (InputStream in = new FileInputStream(FileConstants.DEFAULTBRANDPROP_PROPERTIES))
			{
				brand.load(in);
			}
			catch (Exception e)
			{
				// no brand settings: the name below
			}
			productDetails = brand.getProperty("trayDisplayName", brand.getProperty("productName", "Network Monitoring Server"));//No I18N
		}
		return productDetails;
	}
}
