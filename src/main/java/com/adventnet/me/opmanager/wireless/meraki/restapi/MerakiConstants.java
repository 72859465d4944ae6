/*
 * Shared values for the API integration: the server host, authentication and user agent headers,
 * poll data and instance names, device templates and categories, and limits on request priority
 * and volume.
 */
package com.adventnet.me.opmanager.wireless.meraki.restapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MerakiConstants {
	public static final String MERAKI_NETWORKS_PD               = "MerakiNetworksPD";
	public static final String NETWORK_MO_DEVICE_TYPE           = "MerakiNetwork";
	public static final String API_SERVER                       = "api.meraki.com";
	public static final String MERAKI_UPLINK_MO_TYPE            = "MerakiUplink";
	public static final String TIME_OUT                         = "30";

	public static final String API_KEY_HEADER_NAME              = "X-Cisco-Meraki-API-Key";
	public static final String USER_AGENT                       = "User-Agent";
	public static final String USER_AGENT_TYPE                  = "OpManager CalvoDex";

	/**
	 * The lists are ArrayList copies, so final fixes only the reference and callers can still
	 * change the contents.
	 */
	public static final List<String> MERAKI_DEVICETEMPLATES     =  new ArrayList<>(Arrays.asList("Meraki MX Series", "Meraki MS Series", "Meraki MV Series", "Meraki MG Series", "Meraki MR Series", "Meraki CW Series", "Meraki Controller"));
	public static final List<String> MERAKI_DEVICE_CATEGORIES   =  new ArrayList<>(Arrays.asList("MerakiSecurity", "MerakiSwitch", "MerakiVision", "MerakiCellularGateway", "MerakiRadio"));

	/**
	 * Two priority levels, where the larger number marks the higher priority.
	 */
	public static final int LOW_PRIORITY_REQUEST                = 1;
	public static final int HIGH_PRIORITY_REQUEST               = 2;

	/**
	 * Both limits are raw numbers, and their units come from the code that reads them.
	 */
	public static final int MERAKI_APIREQUEST_PER_ORG           = 10;
	public static final int MERAKI_APIREQUEST_WAITTIME_LIMIT    = 60000;

	public static final String MERAKI_MX_TYPE                   = "Meraki MX Series";

	public static final String MERAKI_UPLINK_LOSS_LATENCY_PD    = "MerakiUplinkLossAndLatency";
	public static final String MERAKI_UPLINK_USAGE_PD           = "MerakiUplinkUsage";

	public static final String MERAKI_LOSSPERCENT_INSTANCE     = "lossPercent";
	public static final String MERAKI_LATENCY_INSTANCE         = "latencyMs";
	public static final String MERAKI_TXBYTES_INSTANCE         = "txBytes";
	public static final String MERAKI_RXBYTES_INSTANCE         = "rxBytes";

	/**
	 * The stats list is a subset of the monitors list; only the monitors list contains the
	 * networks poll data name.
	 */
	public static final List<String> MERAKI_STATS_PD = new ArrayList<>(Arrays.asList(MERAKI_UPLINK_LOSS_LATENCY_PD, MERAKI_UPLINK_USAGE_PD));
	public static final List<String> MERAKI_MONITORS_PD = new ArrayList<>(Arrays.asList(MERAKI_UPLINK_LOSS_LATENCY_PD, MERAKI_UPLINK_USAGE_PD, MERAKI_NETWORKS_PD));
}
