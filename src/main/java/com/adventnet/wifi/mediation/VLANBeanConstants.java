/*
 * Holds one key string, equal to SSIDBeanConstants.VLAN_ID.
 */
package com.adventnet.wifi.mediation;

public interface VLANBeanConstants 
{
    public static final String VLAN_ID					= "vlan_id";
}
