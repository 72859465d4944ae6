package com.adventnet.me.opmanager.wireless.discovery;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.topoobject.WLCAPDetails;
import com.adventnet.me.opmanager.wireless.utils.WLCDBUtils;
import com.adventnet.me.opmanager.wireless.utils.WLCSNMPUtils;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The wireless networks (SSIDs) one access point serves: the WLANs of its controller
 * (AIRESPACE-WIRELESS-MIB bsnDot11EssTable, bsnDot11EssSsid by WLAN index), stored for the access
 * point (WLCAPSSIDDetails: INSTANCE = the WLAN index, SSIDNAME).
 */
public class WLCAPSSIDDiscovery
{
	static final String BSN_DOT11_ESS_SSID = ".1.3.6.1.4.1.14179.2.1.1.1.2";//No I18N

	private final String apMoName;
	private final String apInstance;

	public WLCAPSSIDDiscovery(String apMoName, String apInstance)
	{
		this.apMoName = apMoName;
		this.apInstance = apInstance;
	}

	public void pollAndStoreData()
	{
		try
		{
			WLCAPDetails ap = WLCDBUtils.getAPDetails(apMoName);
			ManagedObject wlc = ap == null || ap.getReportServer() == null ? null : ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(ap.getReportServer());//No I18N
			if (!(wlc instanceof SnmpNode))
			{
				OpManagerLogger.WIRELESS_OUT.log("WLCAPSSIDDiscovery : no SNMP controller for access point " + apMoName + " (" + apInstance + ")", 4);//No I18N
				return;
			}
			Map<String, WLCDiscoverdData> ssids = new LinkedHashMap<String, WLCDiscoverdData>();
			for (Map.Entry<String, SnmpVar> wlan : WLCSNMPUtils.getInstance().walk((SnmpNode) wlc, BSN_DOT11_ESS_SSID).entrySet())
			{
				WLCDiscoverdData data = new WLCDiscoverdData();
				data.put("SSIDNAME", wlan.getValue().toString().trim());//No I18N
				ssids.put(wlan.getKey(), data);
			}
			WLCTopoUtil.getInstance().saveSSIDDetails(apMoName, ssids);
		}
		catch (Exception e)
		{
			OpManagerLogger.WIRELESS_ERR.log("WLCAPSSIDDiscovery : SSIDs of " + apMoName + " not read : " + e, 1);//No I18N
		}
	}
}
