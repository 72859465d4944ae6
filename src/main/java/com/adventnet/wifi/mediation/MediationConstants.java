/*
 * Constant tables shared by the mediation code: a channel-to-frequency map filled once at class
 * initialisation, channel and data-rate lists per band, and integer codes for radio modes,
 * operations, detail categories and traffic counters. It also holds fallback values for unknown
 * data. It has no methods and no other state.
 */
package com.adventnet.wifi.mediation;

import java.util.Properties;

public final class MediationConstants 
{
    /**
     * Channel numbers map to frequencies, and both are strings, so lookups need keys such as "6".
     * getProperty returns null for a channel with no entry. The map is public and mutable, so a
     * put by any caller changes it for every user.
     */
    public static final Properties CHANNELFREQUENCYMAP	= new Properties();
    
    /**
     * This block must stay below the field declaration. Static initialisers run in text order, and
     * because it uses the qualified name, an earlier block would still compile but would hit a
     * null map.
     */
    static 
    {
        // 802.11b / 802.11g channel frequencies
        MediationConstants.CHANNELFREQUENCYMAP.put("1", "2412");
        // In this band the value is 2407 + 5 × channel, so channel 6 gives 2437. Channel 14 is the
        // exception, at 2484 rather than 2479.
        MediationConstants.CHANNELFREQUENCYMAP.put("2", "2417");
        MediationConstants.CHANNELFREQUENCYMAP.put("3", "2422");
        MediationConstants.CHANNELFREQUENCYMAP.put("4", "2427");
        MediationConstants.CHANNELFREQUENCYMAP.put("5", "2432");
        MediationConstants.CHANNELFREQUENCYMAP.put("6", "2437");
        MediationConstants.CHANNELFREQUENCYMAP.put("7", "2442");
        MediationConstants.CHANNELFREQUENCYMAP.put("8", "2447");
        MediationConstants.CHANNELFREQUENCYMAP.put("9", "2452");
        MediationConstants.CHANNELFREQUENCYMAP.put("10", "2457");
        MediationConstants.CHANNELFREQUENCYMAP.put("11", "2462");
        MediationConstants.CHANNELFREQUENCYMAP.put("12", "2467");
        MediationConstants.CHANNELFREQUENCYMAP.put("13", "2472");
        MediationConstants.CHANNELFREQUENCYMAP.put("14", "2484");
        
        // 802.11a Channel Frequencies
        MediationConstants.CHANNELFREQUENCYMAP.put("36", "5180");
        // These values follow 5000 + 5 × channel, so 40 gives 5200 and 149 gives 5745.
        MediationConstants.CHANNELFREQUENCYMAP.put("40", "5200");
        MediationConstants.CHANNELFREQUENCYMAP.put("44", "5220");
        MediationConstants.CHANNELFREQUENCYMAP.put("48", "5240");
        MediationConstants.CHANNELFREQUENCYMAP.put("52", "5260");
        MediationConstants.CHANNELFREQUENCYMAP.put("56", "5280");
        MediationConstants.CHANNELFREQUENCYMAP.put("60", "5300");
        MediationConstants.CHANNELFREQUENCYMAP.put("64", "5320");

        MediationConstants.CHANNELFREQUENCYMAP.put("149", "5745");
        MediationConstants.CHANNELFREQUENCYMAP.put("153", "5765");
        MediationConstants.CHANNELFREQUENCYMAP.put("157", "5785");
        MediationConstants.CHANNELFREQUENCYMAP.put("161", "5805");
    }
    
    public static final int RADIO_BG					= 0;
    public static final int RADIO_A					    = 1;
    public static final int RADIO_DUAL					= 2;
    
    public static final int [] CHANNELS_80211B		    = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
    public static final int [] CHANNELS_80211A 		    = {36, 40, 44, 48, 52, 56, 60, 64, 149, 153, 157, 161, 165};

    public static final float [] DATARATE_80211A = {(float)6, (float)9, (float)12, (float)18, (float)24, (float)36, (float)48, (float)54, (float)72, (float)96, (float)108};
    /**
     * The cast on 5.5 is required, since a double literal cannot go into a float array without
     * one. The other casts only widen small ints, which leaves their values exact.
     */
    public static final float [] DATARATE_80211BG = {(float)1, (float)2, (float)5.5, (float)6, (float)9, (float)11, (float)12, (float)18, (float)24, (float)36, (float)48, (float)54, (float)72, (float)96, (float)108};

    public static final int ADD							= 1;
    public static final int UPDATE						= 2;
    public static final int DELETE						= 3;
    public static final int DELETE_ALL					= 4;
    
    public static final int RADIO_DETAILS				= 1;
    public static final int RADIUS_DETAILS				= 2;
    public static final int SSID_DETAILS				= 3;
    public static final int ACL_DETAILS					= 4;
    public static final int VLAN_DETAILS				= 5;
    public static final int MOBILE_CLIENT_DETAILS		= 6;
    public static final int EXPRESS_DETAILS				= 7;
    public static final int NEIGHBOUR_AP_DETAILS		= 8;
    public static final int SYSTEM_DETAILS				= 9;
    public static final int SERVICES_DETAILS			= 10;
    
    /**
     * Counter codes start at 101, so none of them equals a detail code from 1 to 10.
     */
    public static final int RX_TRAFFIC					= 101;
    public static final int TX_TRAFFIC					= 102;
    public static final int RX_ERRORS					= 103;
    public static final int TX_ERRORS					= 104;
    public static final int WEP_ICV_ERRORS				= 105;
    public static final int WEP_UNDECRYPTABLE_ERRORS	= 106;
    public static final int FCS_ERRORS					= 107;
    public static final int FRAME_RETRIES				= 108;
    
    /**
     * Fallbacks; -1 lies below every code in this class.
     */
    public static final int UNKNOWN_INT					= -1;
    public static final String UNKNOWN_STR				= "UNKNOWN";
}
