/*
 * Integer codes for vendors and their models. Vendors take 1 to 9, and each model code is its
 * vendor code times 100 plus a number counted from 1 with no gaps. Integer division by 100
 * therefore recovers the vendor: DLINK_2200 is 809, and 809 / 100 gives 8, which is DLINK. Nothing
 * here enforces this scheme, so a new model must follow it by hand.
 */
package com.adventnet.wifi.mediation;

public class VendorConstants 
{
    /**
     * CISCO and AIRONET are separate vendor codes, 1 and 2, with model ranges 101–106 and 201–202.
     */
    public static final int CISCO						= 1;    
    public static final int CISCO_IOS_350				= 101;
    public static final int CISCO_IOS_1100				= 102;
    public static final int CISCO_IOS_1130				= 103;
    public static final int CISCO_IOS_1200				= 104;
    public static final int CISCO_IOS_1300				= 105;
    public static final int CISCO_IOS_1400				= 106;
    
    public static final int AIRONET						= 2;
    public static final int VXWORKS_350					= 201;
    public static final int VXWORKS_1200				= 202;
    
    public static final int PROXIM						= 3;
    public static final int PROXIM_4000					= 301;
    public static final int PROXIM_2000					= 302;
    public static final int PROXIM_600					= 303;
    
    public static final int A3COM						= 4;        
    public static final int A3COM_8750					= 401;
    public static final int A3COM_8760					= 402;
    
    public static final int ERICSSON					= 5;
    public static final int ERICSSON_HN294DP			= 501;
    public static final int ERICSSON_ABS2200			= 502;
    public static final int ERICSSON_ABS1000			= 503;
    public static final int ERICSSON_ABS2100			= 504;
    
    public static final int SYMBOL						= 6;
    public static final int SYMBOL_4131					= 601;
    
    public static final int NETGEAR						= 7;
    public static final int NETGEAR_WG102				= 701;
    public static final int NETGEAR_WG302				= 702;
    public static final int NETGEAR_WAG302				= 703;
    
    public static final int DLINK						= 8;
    public static final int DLINK_WS_1008				= 801;
    public static final int DLINK_3200					= 802;
    public static final int DLINK_8200					= 803;
    public static final int DLINK_2700					= 804;
    public static final int DLINK_7700					= 805;
    public static final int DLINK_7100					= 806;
    public static final int DLINK_2100					= 807;
    public static final int DLINK_7200					= 808;
    public static final int DLINK_2200					= 809;
    
    public static final int INTEL						= 9;
    public static final int INTEL_2011					= 901;
}
