package com.adventnet.wifi.mediation.beans;

/**
 This class holds the configuration of the Main Primary SSID for the Access Point.
 */
public class MainSSIDBean extends SSIDBean
{        
}
