/*
 * Holds message keys for error and status conditions as string constants, and links a subset of
 * them to knowledge-base URLs read from general properties. All state is static and built once,
 * when the class is first loaded. getReadKB answers lookups against that key-to-URL map. The three
 * remarks methods turn a key into text through I18nUtil and can append a quoted argument to it.
 */
package com.adventnet.netutils.fw;

import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.GeneralPropertyUtil;

import java.util.HashMap;

public class ErrorUtil {

    /**
     * Each constant in this block is a message key rather than display text, which is the kind of
     * value the remarks methods accept as key; changing a value changes which text is looked up.
     */
    public static final String UNKNOWN_HOST = "opu.common.UnknownHost";
    public static final String UNREACHABLE_HOST = "opu.errorcode.UNREACHABLE_HOST"; 
    
    public static final String NOT_A_SWITCH = "opu.errorcode.NOT_A_SWITCH";
    
    public static final String NOT_A_ROUTER = "opu.errorcode.NOT_A_ROUTER";
    public static final String MAC_NOT_AVAILABLE_IN_CACHE = "opu.errorcode.MAC_NOT_AVAILABLE_IN_CACHE";
    
    public static final String NO_RESPONSE_TO_SNMP_QUERIES = "opu.ql.NO_RESPONSE_SNMP";
    
    public static final String OID_NOT_IMPLEMENTED = "opu.errorcode.OID_NOT_IMPLEMENTED";
    
    public static final String UNABLE_TO_PERFORM_SNMP_SET = "opu.errorcode.UNABLE_TO_PERFORM_SNMP_SET";
    
    public static final String NO_WRITE_PERMISSION_FOR_COMMUNITY = "opu.errorcode.NO_WRITE_PERMISSION_FOR_COMMUNITY";
    
    public static final String PARTIALLY_IMPLEMENTED_MIB = "opu.errorcode.PARTIALLY_IMPLEMENTED_MIB";
    
    public static final String NO_MAC_ADDRESS = "opu.errorcode.NO_MAC_ADDRESS";
   
    public static final String NOT_A_TABLE_OID = "opu.errorcode.NOT_A_TABLE_OID";
    
    public static final String OPERATION_TIMED_OUT = "opu.errorcode.OPERATION_TIMED_OUT";
    
    public static final String NOT_A_CISCO_ROUTER = "opu.errorcode.NOT_A_CISCO_ROUTER";

    public static final String WRONG_CLI_AUTH_PARAMS = "opu.errorcode.WRONG_CLI_AUTH_PARAMS";
    
    public static final String DOWNLOAD_ABORTED = "opu.errorcode.DOWNLOAD_ABORTED";
    
    public static final String INVALID_INPUT_DATA = "opu.errorcode.INVALID_INPUT_DATA";
    
    public static final String NOT_A_CISCO_DEVICE = "opu.errorcode.NOT_A_CISCO_DEVICE";
    
    public static final String ROUTER_ALREADY_ADDED = "opu.router.ROUTER_ALREADY_ADDED";
    
    public static final String NO_ACCESSLISTS_AVAILABLE = "opu.errorcode.NO_ACCESSLISTS_AVAILABLE"; 
 
    public static final String SWITCH_ALREADY_ADDED ="opu.errorcode.SWITCH_ALREADY_ADDED" ;
    
    public static final String UNRECOGNIZED_OID = "opu.errorcode.UNRECOGNIZED_OID" ;
    
    public static final String INVALID_OID = "opu.errorcode.INVALID_OID" ;
    
    public static final String UNABLE_TO_BIND_TO_PORT = "opu.errorcode.UNABLE_TO_BIND_TO_PORT";
    
    public static final String INCORRECT_OLD_PASSWORD = "opu.errorcode.INCORRECT_OLD_PASSWORD";
    
    public static final String SEND_MAIL_FAILED = "opu.errorcode.SEND_MAIL_FAILED";
    
    public static final String USER_ALREADY_EXISTS = "opu.errorcode.USER_ALREADY_EXISTS";
    
    public static final String SUBNET_ALREADY_ADDED = "opu.errorcode.SUBNET_ALREADY_ADDED";
    
    public static final String SUPPORTS = "opu.errorcode.SUPPORTS";
    
    public static final String NO_CONNECTION = "opu.errorcode.NO_CONNECTION";
    
    public static final String DISCONNECTION_FAIL = "opu.errorcode.DISCONNECTION_FAIL";
   
    public static final String NOT_SERVER = "opu.errorcode.NOT_SERVER";
   
    /**
     * DHCP_SUPPORTS and DHCP_ONLY_SUPPORTS hold the same key string, so either name yields the
     * same message text.
     */
    public static final String DHCP_SUPPORTS = "opu.errorcode.DHCP_ONLY_SUPPORTS";
   
    public static final String NOT_A_DHCP_SERVER = "opu.errorcode.NOT_A_DHCP_SERVER";
    
    public static final String SERVER_ALREADY_ADDED = "opu.errorcode.SERVER_ALREADY_ADDED";
    
    public static final String ALREADY_ADDED = "opu.errorcode.ALREADY_ADDED";
    
    public static final String ACCESS_TO_THIS_NETWORK_DENIED = "opu.general.ACCESS_TO_THIS_NETWORK_DENIED";
    
    public static final String SPM_SWITCH_DOWN_NO_RESPONSE_TO_SNMP="opu.alert.SPM_SWITCH_DOWN_NO_RESPONSE_TO_SNMP";
    
    public static final String SPM_SWITCH_DOWN_UNKNOWN_HOST="opu.alert.SPM_SWITCH_DOWN_UNKNOWN_HOST";
    
    public static final String SPM_SWITCH_DOWN_UNREACHABLE_HOST="opu.alert.SPM_SWITCH_DOWN_UNREACHABLE_HOST";
    
    public static final String SWITCH_IS_DOWN="opu.alert.SWITCH_IS_DOWN";
    
    public static final String SCAN_IN_PROGRESS="opu.common.SCAN_IN_PROGRESS";
    
    public static final  String LOGIN_FAILED_PASSWORD_INCORRECT="opu.router.LOGIN_FAILED_PASSWORD_INCORRECT";
    
    public static final  String UNABLE_TO_CONNECT="opu.router.UNABLE_TO_CONNECT";
    
    public static final  String ENSURE_SSH_ENABLED="opu.router.ENSURE_SSH_ENABLED";
    
    public static final  String UNABLE_TO_HANDLE="opu.router.UNABLE_TO_HANDLE";
    
    public static final  String INPUT_COULD_NOT_BE_NULL="opu.common.INPUT_COULD_NOT_BE_NULL";
    
    public static final  String SWITCH_ALREADY_EXIST="opu.spm.SWITCH_ALREADY_EXIST";
    
    public static final  String INVALID_CHARACTERS="opu.spm.INVALID_CHARACTERS";
    
    public static final String CISCO_COPY_CONFIG_MIB_NOT_SUPPORTED = "opu.errorcode.CISCO_COPY_CONFIG_MIB_NOT_SUPPORTED";
    
    public static final String CONFIG_RETRIEVED_SUCCESSFULLY = "opu.errorcode.CONFIG_RETRIEVED_SUCCESSFULLY";
    
    public static final String ERROR_RETRIEVING_CONFIG = "opu.errorcode.ERROR_RETRIEVING_CONFIG";
    
     public static final String TCP_RESET_SUPPORTS_SWICTES_AND_ROUTERS = "opu.errorcode.TCP_RESET_SUPPORTS_SWICTES_AND_ROUTERS";
    
    public static final String TCP_CONNECTION_NOT_ESTABILISHED = "opu.errorcode.TCP_CONNECTION_NOT_ESTABILISHED";
    
    public static final String DHCP_ONLY_SUPPORTS = "opu.errorcode.DHCP_ONLY_SUPPORTS";
	
    /**
     * These URL constants are assigned during static initialization in declaration order, each
     * through GeneralPropertyUtil.getInstance(), so that singleton must be usable when ErrorUtil
     * first loads; an exception here would surface as an ExceptionInInitializerError and leave the
     * class unusable.
     */
    public static final String UNKNOWN_HOST_URL = GeneralPropertyUtil.getInstance().getGeneralPropertyUrl("UNKNOWN_HOST_URL");
    
    public static final String UNREACHABLE_HOST_URL = GeneralPropertyUtil.getInstance().getGeneralPropertyUrl("UNREACHABLE_HOST_URL");
    
    public static final String NOT_A_SWITCH_URL = GeneralPropertyUtil.getInstance().getGeneralPropertyUrl("NOT_A_SWITCH_URL");
    
    public static final String NO_RESPONSE_TO_SNMP_QUERIES_URL =  GeneralPropertyUtil.getInstance().getGeneralPropertyUrl("NO_RESPONSE_TO_SNMP_QUERIES_URL");
    
    public static final String NOT_A_CISCO_DEVICE_URL = GeneralPropertyUtil.getInstance().getGeneralPropertyUrl("NOT_A_CISCO_DEVICE_URL");
    
    public static final String UNABLE_TO_BIND_PORT_URL = GeneralPropertyUtil.getInstance().getGeneralPropertyUrl("UNABLE_TO_BIND_PORT_URL");
	
	/**
	 * The property names read here, CISCO_KB1_URL and CISCO_KB5_URL, differ from the constant
	 * names, so renaming a constant does not change which property it reads.
	 */
	public static final String CISCO_COPY_CONFIG_MIB_NOT_SUPPORTED_URL =  GeneralPropertyUtil.getInstance().getGeneralPropertyUrl("CISCO_KB1_URL");
	
	public static final String ERROR_RETRIEVING_CONFIG_URL = GeneralPropertyUtil.getInstance().getGeneralPropertyUrl("CISCO_KB5_URL");
	
	public static final String OID_NOT_IMPLEMENTED_URL = GeneralPropertyUtil.getInstance().getGeneralPropertyUrl("OID_NOT_IMPLEMENTED_URL");
    
    
    /**
     * The anonymous HashMap subclass fills itself in an instance initializer, which runs when this
     * static field is assigned; the URL constants must be declared above it, because static fields
     * initialize in textual order, and moving this declaration earlier would store null values.
     * The nine keys are all distinct, so no entry overwrites another.
     */
    private static final HashMap<String, String> READ_KB_MAP = new HashMap<String, String>() {  
	{
	    put(UNKNOWN_HOST, UNKNOWN_HOST_URL);
	    put(UNREACHABLE_HOST, UNREACHABLE_HOST_URL);
	    put(NOT_A_SWITCH, NOT_A_SWITCH_URL);
	    put(NO_RESPONSE_TO_SNMP_QUERIES, NO_RESPONSE_TO_SNMP_QUERIES_URL);
	    put(NOT_A_CISCO_DEVICE, NOT_A_CISCO_DEVICE_URL);
	    put(UNABLE_TO_BIND_TO_PORT, UNABLE_TO_BIND_PORT_URL);
	    put(CISCO_COPY_CONFIG_MIB_NOT_SUPPORTED, CISCO_COPY_CONFIG_MIB_NOT_SUPPORTED_URL);
	    put(ERROR_RETRIEVING_CONFIG, ERROR_RETRIEVING_CONFIG_URL);
	    put(OID_NOT_IMPLEMENTED,OID_NOT_IMPLEMENTED_URL );
	}
	};
    
    /**
     * Returns the URL mapped to key, or null when key has no entry; for example NOT_A_SWITCH gives
     * NOT_A_SWITCH_URL while SUPPORTS gives null. A null key also gives null, since HashMap
     * accepts null in containsKey. If a property lookup stored null as a URL, callers see the same
     * null as for an unknown key.
     */
    public static String  getReadKB(String key){
	String readKB = null;
	if(isExistsKB(key))
	{
	    return READ_KB_MAP.get(key);
	}
	return readKB;
    }
      /**
       * Returns a boxed Boolean, which is auto-unboxed by the if test in getReadKB.
       */
      private static Boolean isExistsKB(String key)
    {
	if(READ_KB_MAP.containsKey(key))
	{
	    return true;
	}
	return false;
    }
    /**
     * Returns an empty string when IPAMAPIUtil.isNull(key) is true; otherwise returns the English
     * text for key from I18nUtil.getENMsg. For example, with args "sw1" the result is that text
     * followed by " - 'sw1'".
     */
    public static String getRemarksENMsg(String key,String args)
    {
        if(IPAMAPIUtil.isNull(key))
        {
            return "";
        }
        else
        {
             String result = I18nUtil.getENMsg(key);
            // The null test comes before equals so that a null args is skipped rather than
            // dereferenced; null or empty args leaves the looked-up text unchanged. Args is
            // inserted as given, with no quoting of characters inside it.
            if(args!=null&&!args.equals(""))
             {
                 result += " - '"+args+"'";
             }
            return result;
        }
	
    }
    
    
     /**
      * Has the same shape as getRemarksENMsg, an empty string for a null key and a quoted suffix
      * for non-empty args; it differs only in resolving the text through I18nUtil.getMsg.
      */
     public static String getRemarksMsg(String key,String args)
    {
        if(IPAMAPIUtil.isNull(key))
        {
            return "";
        }
        else
        {
            String result = I18nUtil.getMsg(key);
             // The same null-before-equals order applies here, so a null args leaves the text
             // without a suffix.
             if(args!=null&&!args.equals(""))
             {
                 result += " - '"+args+"'";
             }
            return result;
            
        }
	
    }
    
    /**
     * Has the same shape again, but takes the text from I18nUtil.getOSLocaleMsg. Callers that need
     * the English form or the getMsg form should use the two methods above instead.
     */
    public static String getErrorMsgForEmailOSLocale(String key,String args)
    {
        if(IPAMAPIUtil.isNull(key))
        {
            return "";
        }
        else
        {
             String result = I18nUtil.getOSLocaleMsg(key);
            // A non-empty args is added as " - 'args'", matching the other two methods, so all
            // three produce the same suffix format.
            if(args!=null&&!args.equals(""))
             {
                 result += " - '"+args+"'";
             }
            return result;
        }
	
    }
    
   
}
