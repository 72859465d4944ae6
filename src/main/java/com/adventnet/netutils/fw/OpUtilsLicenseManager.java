package com.adventnet.netutils.fw;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

/**
 * Licence of the tools module, as the server's licence framework grants it: IP address
 * management is counted in IP addresses of the managed subnets (licence module 13), the
 * switch-port mapper in switch ports (module 14). A count at or past what the licence allows is
 * exceeded; without a licence nothing is allowed.
 */
public class OpUtilsLicenseManager
{
	private static final Logger LOGGER = Logger.getLogger(OpUtilsLicenseManager.class.getName());

	public static final int IPAM_MODULE_ID = 13;
	public static final int SPM_MODULE_ID = 14;

	private static long usedIPs = -1;
	private static long usedPorts = -1;

	public static boolean isIPAMFreeVersion()
	{
		return "F".equals(LicenseFrameWorkAPI.getInstance().getUserType());
	}

	public static boolean isSPMFreeVersion()
	{
		return "F".equals(LicenseFrameWorkAPI.getInstance().getUserType());
	}

	/** True when the licence grants the tools add-on (either of its modules). */
	public static boolean isOpUtilsAddOnEnabled()
	{
		LicenseFrameWorkAPI api = LicenseFrameWorkAPI.getInstance();
		return api.isAllowed(IPAM_MODULE_ID) || api.isAllowed(SPM_MODULE_ID);
	}

	private static long getAllowedIPs()
	{
		return LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(IPAM_MODULE_ID);
	}

	private static long getAllowedPorts()
	{
		return LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(SPM_MODULE_ID);
	}

	public static synchronized void updateIPAMLicenseCache()
	{
		usedIPs = sumOf(getProbeVsUsedIPsCount());
	}

	public static synchronized void updateSPMLicenseCache()
	{
		usedPorts = sumOf(getProbeVsUsedPortsCount());
	}

	/** Recounts the switch ports after switches were added through the request. */
	public static void updateSPMLicense(HttpServletRequest request)
	{
		updateSPMLicenseCache();
		if (isSPMLicenceExceeded())
		{
			LOGGER.log(Level.WARNING, "Switch ports in use ({0}) reach the licensed count ({1})", new Object[]{Long.valueOf(usedPorts), Long.valueOf(getAllowedPorts())});
		}
	}

	private static synchronized long getUsedIPs()
	{
		if (usedIPs < 0)
		{
			updateIPAMLicenseCache();
		}
		return usedIPs;
	}

	private static synchronized long getUsedPorts()
	{
		if (usedPorts < 0)
		{
			updateSPMLicenseCache();
		}
		return usedPorts;
	}

	public static boolean isIPAMLicenseExceeded()
	{
		return getUsedIPs() >= getAllowedIPs();
	}

	public static boolean isSPMLicenceExceeded()
	{
		return getUsedPorts() >= getAllowedPorts();
	}

	/** Switch ports that may still be added under the licence. */
	public static long getNoOfPortsAllowedToAdd()
	{
		return Math.max(0, getAllowedPorts() - getUsedPorts());
	}

	/**
	 * State of the IP address licence: "errorStatus" is "Exceeded" (no room left), "NearExceed"
	 * (90% used) or "Normal"; "allowedCount" and "usedCount" the counts.
	 */
	public static LinkedHashMap checkForIPAMLicense()
	{
		LinkedHashMap map = new LinkedHashMap();
		long allowed = getAllowedIPs();
		long used = getUsedIPs();
		String status = "Normal";
		if (used >= allowed)
		{
			status = "Exceeded";
		}
		else if (used * 10 >= allowed * 9)
		{
			status = "NearExceed";
		}
		map.put("errorStatus", status);
		map.put("allowedCount", Long.valueOf(allowed));
		map.put("usedCount", Long.valueOf(used));
		return map;
	}

	/** Shows the add-on licence message while the add-on is not licensed, hides it once it is. */
	public static void checkAddOnLicenseHideMessage()
	{
		if (isOpUtilsAddOnEnabled())
		{
			MessageProvider.getInstance().hideMessageForAction("OpUAddOnLicense");
		}
		else
		{
			MessageProvider.getInstance().unhideMessageForAction("OpUAddOnLicense");
		}
	}

	public static void hideAddonLicenseMsgtoLicensedCustomer()
	{
		if (!isIPAMFreeVersion() && isOpUtilsAddOnEnabled())
		{
			MessageProvider.getInstance().hideMessageForAction("OpUAddOnLicense");
		}
	}

	/** IP addresses of the managed subnets per probe (SubNetwork SUBNET_SIZE by PROBEID). */
	public static Map<Long, Integer> getProbeVsUsedIPsCount()
	{
		return countByProbe("SELECT PROBEID, SUM(SUBNET_SIZE) FROM SubNetwork GROUP BY PROBEID");
	}

	/** Switch ports per probe (SwitchPort rows of the switches of SPMInputConfig by PROBEID). */
	public static Map<Long, Integer> getProbeVsUsedPortsCount()
	{
		return countByProbe("SELECT SPMInputConfig.PROBEID, COUNT(*) FROM SwitchPort INNER JOIN SPMInputConfig ON SwitchPort.RESOURCEID = SPMInputConfig.SWITCH_ID GROUP BY SPMInputConfig.PROBEID");
	}

	private static Map<Long, Integer> countByProbe(String sql)
	{
		Map<Long, Integer> counts = new HashMap<Long, Integer>();
		try
		{
			TableModel tm = SQLQueryAPI.getAsTableModel(sql, null);
			for (int i = 0; tm != null && i < tm.getRowCount(); i++)
			{
				Object probe = tm.getValueAt(i, 0);
				Object count = tm.getValueAt(i, 1);
				Long probeId = probe == null ? Long.valueOf(-1) : Long.valueOf(((Number) probe).longValue());
				counts.put(probeId, Integer.valueOf(count == null ? 0 : ((Number) count).intValue()));
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot count the licensed use: " + sql, ex);
		}
		return counts;
	}

	private static long sumOf(Map<Long, Integer> counts)
	{
		long sum = 0;
		for (Integer count : counts.values())
		{
			sum += count.intValue();
		}
		return sum;
	}
}
