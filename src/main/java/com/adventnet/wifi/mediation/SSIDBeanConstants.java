/*
 * Key strings for service set settings: name and VLAN, broadcast and association limit, RADIUS
 * entries, and WEP, TKIP and authentication switches.
 */
package com.adventnet.wifi.mediation;

public interface SSIDBeanConstants 
{
    public static final String SSID_NAME				= "ssid_name";
    public static final String VLAN_ID					= "vlan_id";
    public static final String NETWORK_ID				= "network_id";
    public static final String BROADCAST_SSID			= "broadcast_ssid";
    public static final String MU_ASSOCIATION_LIMIT		= "mu_association_limit";
    /**
     * These five keys repeat RadiusBeanConstants field for field, in both name and value. A class
     * implementing both interfaces gets an ambiguous-reference compile error if it uses one of
     * these names unqualified.
     */
    public static final String RADIUS_HOST				= "radius_host";
    public static final String RADIUS_PORT				= "radius_port";
    public static final String RADIUS_RETRIES			= "radius_retries";
    public static final String RADIUS_TIMEOUT			= "radius_timeout";
    public static final String RADIUS_ADD				= "radius_add";
    public static final String EAP_RADIUS_ADD			= "eap_radius_add";
    public static final String MAC_RADIUS_ADD			= "mac_radius_add";
    public static final String MAC_AUTHENTICATION		= "mac_auth";
    public static final String ENABLE_WEP				= "enable_wep";
    public static final String WEP_KEY					= "wep_key";
    public static final String TRANSMIT_WEP_KEY			= "transmit_wep_key";
    public static final String WEP_KEY_LEN				= "wep_key_len";
    public static final String ENABLE_TKIP				= "enable_tkip";
    public static final String OPEN_AUTH				= "open_auth";
    public static final String SHARED_AUTH				= "shared_auth";
    public static final String EAP_AUTH					= "eap_auth";
    /**
     * Holds the same string as MAC_AUTHENTICATION, so either name reaches the one "mac_auth" key.
     */
    public static final String MAC_AUTH					= "mac_auth";

}
