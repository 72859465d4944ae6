package com.adventnet.me.opmanager.wireless.utils;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.discovery.WLCDiscoverdData;
import com.adventnet.me.opmanager.wireless.discovery.WLCTopoUtil;
import com.adventnet.me.opmanager.wireless.topoobject.WLCAPDetails;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the discoveries of the wireless LAN controllers' access points in a few threads of its own
 * (server parameter WLC_DISCOVERY_THREADS, default 4). The client discovery of an access point
 * walks its controller's stations (AIRESPACE-WIRELESS-MIB bsnMobileStationTable) for those
 * associated to the access point's MAC address and stores them for it (WLCAPClientDetails:
 * INSTANCE = the station's MAC in decimal, MACADDRESS, IPADDRESS, SSIDNAME).
 */
public class WLCThreadDispatcher
{
	static final String BSN_MOBILE_STATION = ".1.3.6.1.4.1.14179.2.1.4.1";//No I18N
	static final String STATION_MAC = BSN_MOBILE_STATION + ".1";//No I18N
	static final String STATION_IP = BSN_MOBILE_STATION + ".2";//No I18N
	static final String STATION_AP_MAC = BSN_MOBILE_STATION + ".4";//No I18N
	static final String STATION_SSID = BSN_MOBILE_STATION + ".7";//No I18N

	private static final WLCThreadDispatcher INSTANCE = new WLCThreadDispatcher();

	private final ExecutorService executor;

	private WLCThreadDispatcher()
	{
		String threads = NmsUtil.getParameter("WLC_DISCOVERY_THREADS");//No I18N
		executor = Executors.newFixedThreadPool(threads != null && threads.trim().matches("[1-9]\\d?") ? Integer.parseInt(threads.trim()) : 4);
	}

	public static WLCThreadDispatcher getInstance()
	{
		return INSTANCE;
	}

	/** Queues the client discovery of the access point (its MAC address in decimal, e.g. 0.11.133.95.129.80). */
	public void initateAPClientDiscovery(String apMoName, String macInDecimal)
	{
		executor.execute(() -> discoverClients(apMoName, macInDecimal));
	}

	/** The MAC address in decimal (0.11.133.95.129.80) as its octets; null when it is not one. */
	static byte[] macOctets(String macInDecimal)
	{
		String[] parts = macInDecimal == null ? new String[0] : macInDecimal.replaceFirst("^\\.", "").split("\\.");
		if (parts.length != 6)
		{
			return null;
		}
		byte[] octets = new byte[6];
		for (int i = 0; i < 6; i++)
		{
			if (!parts[i].matches("\\d{1,3}") || Integer.parseInt(parts[i]) > 255)
			{
				return null;
			}
			octets[i] = (byte) Integer.parseInt(parts[i]);
		}
		return octets;
	}

	void discoverClients(String apMoName, String macInDecimal)
	{
		try
		{
			byte[] apMac = macOctets(macInDecimal);
			WLCAPDetails ap = WLCDBUtils.getAPDetails(apMoName);
			ManagedObject wlc = ap == null || ap.getReportServer() == null ? null : ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(ap.getReportServer());//No I18N
			if (apMac == null || !(wlc instanceof SnmpNode))
			{
				OpManagerLogger.WIRELESS_OUT.log("WLCThreadDispatcher : no client discovery for access point " + apMoName + " (" + macInDecimal + ")", 4);//No I18N
				return;
			}
			SnmpNode node = (SnmpNode) wlc;
			WLCSNMPUtils snmp = WLCSNMPUtils.getInstance();
			Map<String, WLCDiscoverdData> clients = new LinkedHashMap<String, WLCDiscoverdData>();
			for (Map.Entry<String, SnmpVar> station : snmp.walk(node, STATION_AP_MAC).entrySet())
			{
				if (Arrays.equals(apMac, station.getValue().toBytes()))
				{
					clients.put(station.getKey(), new WLCDiscoverdData());
				}
			}
			if (!clients.isEmpty())
			{
				fill(clients, snmp.walk(node, STATION_MAC), "MACADDRESS", true);//No I18N
				fill(clients, snmp.walk(node, STATION_IP), "IPADDRESS", false);//No I18N
				fill(clients, snmp.walk(node, STATION_SSID), "SSIDNAME", false);//No I18N
			}
			WLCTopoUtil.getInstance().saveAPClientDetails(apMoName, clients);
		}
		catch (Exception e)
		{
			OpManagerLogger.WIRELESS_ERR.log("WLCThreadDispatcher : clients of " + apMoName + " not read : " + e, 1);//No I18N
		}
	}

	private static void fill(Map<String, WLCDiscoverdData> clients, Map<String, SnmpVar> column, String columnName, boolean isMac)
	{
		for (Map.Entry<String, WLCDiscoverdData> client : clients.entrySet())
		{
			SnmpVar value = column.get(client.getKey());
			if (value != null)
			{
				client.getValue().put(columnName, isMac ? macText(value.toBytes()) : value.toString().trim());
			}
		}
	}

	private static String macText(byte[] octets)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : octets)
		{
			sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b & 0xff));//No I18N
		}
		return sb.toString();
	}
}
