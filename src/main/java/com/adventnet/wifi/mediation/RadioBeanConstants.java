/*
 * Lower-case key strings for radio settings such as channel, thresholds, retry counts, antennas,
 * transmit power and data rate. As interface fields they are implicitly public static final, and a
 * class implementing the interface can use them unqualified.
 */
package com.adventnet.wifi.mediation;

public interface RadioBeanConstants 
{
    public static final String ENABLE_RADIO				= "enable_radio";
    public static final String CHANNEL					= "channel";
    public static final String RADIO_PREAMBLE			= "radio_preamble";
    public static final String RTS_THRESHOLD			= "rts_threshold";
    public static final String RTS_RETRIES				= "rts_retries";
    public static final String FRAGMENT_THRESHOLD		= "fragment_threshold";
    public static final String DATA_RETRIES				= "data_retries";
    public static final String BEACON_PERIOD			= "beacon_period";
    public static final String DTIM_PERIOD				= "dtim_period";
    public static final String RECEIVE_ANTENNA			= "receive_antenna";
    public static final String TRANSMIT_ANTENNA			= "transmit_antenna";
    public static final String TRANSMIT_POWER			= "transmit_power";
    public static final String DATA_RATE				= "data_rate";
}
