/*
 * Keeps two process-wide flags, isIDC and isIDC_Ext, cached in static fields and backed by
 * NetUtilsData. isIDC() and isIDC_Ext() load their flag from the store on the first call, mark it
 * with the matching Checked string, and answer from the cache afterwards; setIDC and setIDC_Ext
 * write the cache and persist the value. getIDC and getIDC_Ext only log and return the cache, so
 * before any load or set they return false.
 */
package com.adventnet.netutils.fw.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class IDCValidator {
    private static boolean isIDC=false;
    private static boolean isIDC_Ext = false;
    /**
     * Non-null once isIDC() has read the store and never cleared, so later calls answer from the
     * cached isIDC; setIDC keeps that cache current by writing it directly.
     */
    private static String isIDCChecked=null;
    private static String isIDC_Ext_Checked = null;
    private static Logger logger;

    public static String isValidIDCIPRange(String startIP, String endIP) {
        return null;
    }

    private static Logger getLogger() {
        if ( logger == null ) {
            logger = Logger.getAnonymousLogger();
        }

        return logger;
    }

    public static String validateIDCNetwork(String ipAddress) {
        return null;
    }

    public static String validateIDCNetworkNew(String ipAddress) {
        return null;
    }

    public static String validateIDCRouter(String ipAddress) {
        return null;
    }

    public static String validateIDCSwitch(String ipAddress) {
        return null;
    }

    public static String validateIDCNetworkIP(String ipAddress) {
        return null;
    }

    public static String validateDHCPScopeIP(String ipAddress) {
        return null;
    }

    public static String validateTCPResetIP(String ipAddress) {
       return null;
    }

    public static synchronized boolean isIDC() {
        // Synchronized on the class, so concurrent first calls read the store once. Only the exact
        // string "true" gives true; null, "false" or "TRUE" all give false.
        if(isIDCChecked!=null) return(isIDC);
        isIDCChecked="true";
        String isIDCString = NetUtilsData.getInstance().getNetUtilsMap(NetUtilsData.ISIDC);
        if(isIDCString==null) {isIDC=false;return(isIDC);}
        isIDC = isIDCString.equals("true")?true:false;
        return(isIDC);
    }

    public static synchronized boolean isIDC_Ext() {
        if(isIDC_Ext_Checked != null) return(isIDC_Ext);
        isIDC_Ext_Checked = "true";
        String isIDCExtString = NetUtilsData.getInstance().getNetUtilsMap(NetUtilsData.ISIDC_EXT);
        if(isIDCExtString == null) {isIDC_Ext = false; return(isIDC_Ext);}
        isIDC_Ext = isIDCExtString.equals("true")?true:false;
        return(isIDC_Ext);
    }

    /**
     * Updates the cache, then persists the flag as the string "true" or "false" under the
     * GeneralProperty group with the ISIDC key that isIDC() reads. The isIDCChecked marker is left
     * alone, so if isIDC() has not run yet it reads back the value just stored.
     */
    public static void setIDC(boolean idc){
        getLogger().log(Level.WARNING,"IDC setup jsp called : setIDC() method called : idc value is {0}",idc);
        isIDC = idc;
        String tempidc = idc+"";
        NetUtilsData.getInstance().storeNetutilsData("GeneralProperty",NetUtilsData.ISIDC, tempidc);
        return;
    }

    /**
     * Works like setIDC, using the ISIDC_EXT key that isIDC_Ext() reads.
     */
    public static void setIDC_Ext(boolean idcExt){
        getLogger().log(Level.WARNING,"IDC setup jsp called : setIDC_Ext() method called : idcExt value is {0}",idcExt);
        isIDC_Ext = idcExt;
        String tempidcExt = idcExt+"";
        NetUtilsData.getInstance().storeNetutilsData("GeneralProperty",NetUtilsData.ISIDC_EXT, tempidcExt);
        return;
    }

    /**
     * Logs at WARNING with {0} replaced by the flag and returns the cached value without reading
     * the store, so it reports false until isIDC() or setIDC has run.
     */
    public static boolean getIDC(){
        getLogger().log(Level.WARNING,"IDC setup jsp called : getIDC() method called : isIDC value is {0}",isIDC);
        return(isIDC);
    }

    public static boolean getIDC_Ext(){
        getLogger().log(Level.WARNING,"IDC setup jsp called : getIDC_Ext() method called : idcExt value is {0}",isIDC_Ext);
        return(isIDC_Ext);
    }

}
