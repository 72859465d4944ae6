/*
 * Key strings for RADIUS settings; all five equal the same-named fields in SSIDBeanConstants.
 */
package com.adventnet.wifi.mediation;

public interface RadiusBeanConstants 
{
    public static final String RADIUS_ADD		= "radius_add";
    public static final String RADIUS_HOST		= "radius_host";
    public static final String RADIUS_PORT		= "radius_port";
    public static final String RADIUS_TIMEOUT	= "radius_timeout";
    public static final String RADIUS_RETRIES	= "radius_retries";
    
}
