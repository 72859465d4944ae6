package com.adventnet.wifi.mediation;

/**
 * CiscoSSIDConstants are used to hold the values for radius server configuration for Cisco Access Points.
 * Use these constants to set the radius server configuration  values in the bean.
 *
 * @see SSIDBean
 */

public interface CiscoSSIDConstants extends SSIDBeanConstants {

    /**
     * Radius server group name for Cisco Access Points.
     * Use this constant to set the group name in SSID bean.
     *
     * @see SSIDBean
     */
    public int RADIUS_GROUP_NAME = 100;

    /**
     * Radius server list name for Cisco Access Points.
     * Use this constant to set the list name in SSID bean
     *
     * @see SSIDBean
     */
    public int RADIUS_LIST_NAME = 101;


}
