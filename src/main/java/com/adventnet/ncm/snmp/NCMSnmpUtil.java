/*
 * Configures SNMP request servers and targets for v1/v2c or v3, reads single values, value lists
 * and column walks from them, and uses those reads to refresh stored device details. The v3 path
 * turns protocol names or numeric strings from a credential map, or codes from database rows, into
 * numeric codes, derives the security level, then creates or manages the v3 tables and raises
 * NCMException when the library reports an error. The read helpers retry a failing version-0
 * target as version 1 and leave it at that version. startSyslocDescUpdation and
 * startSysOIDUpdation try each device's associated SNMP profile first, then the supplied profiles
 * in order, remap the device to the first fallback that works, and audit or log failures. State
 * shared across calls sits in static fields: the lazily created singleton, a five-thread
 * scheduler, and public OID strings and lists.
 */
package com.adventnet.ncm.snmp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.deviceconfig.util.MessageBoard;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.beans.SnmpTarget;
import com.calvodex.opmanager.server.util.SnmpDevice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every field is static, so instances carry no state of their own; the private constructor leaves
 * getInstance as the way to obtain one.
 */
public class NCMSnmpUtil {
    
    private static Logger logger = Logger.getLogger(NCMSnmpUtil.class.getName());

    /**
     * Set lazily by getInstance; volatile, so a thread that reads a non-null value outside the
     * lock also sees a fully constructed object.
     */
    private static volatile NCMSnmpUtil instance = null ;
    /**
     * These system-group OIDs end in .0, the scalar instance, so they are read with single gets
     * and get-lists rather than walks.
     */
    public static final String SYSOBJECTID_OID = ".1.3.6.1.2.1.1.2.0";
    public static final String SYSLOCATION_OID = ".1.3.6.1.2.1.1.6.0";
    public static final String SYSDESCRIPTION_OID = ".1.3.6.1.2.1.1.1.0";
    public static final String SYSCONTACT_OID = ".1.3.6.1.2.1.1.4.0";
    public static final String HOSTNAME_OID = ".1.3.6.1.2.1.1.5.0";
    /**
     * Column OIDs with no instance suffix, so they serve as walk roots for snmpGetAllList, as
     * getInterfaceIndex does with ifIndexOid and getInterfaceIPAddress with ifIpAddrOid. They are
     * public and not final, so any code can replace them at run time.
     */
    public static String ifIndexOid = ".1.3.6.1.2.1.2.2.1.1";
    public static String ifDescOid = ".1.3.6.1.2.1.2.2.1.2";
    public static String ifTypeOid = ".1.3.6.1.2.1.2.2.1.3";
    public static String ifSpeedOid = ".1.3.6.1.2.1.2.2.1.5";
    public static String macAddressOid = ".1.3.6.1.2.1.2.2.1.6";
    public static String adminStatusOid = ".1.3.6.1.2.1.2.2.1.7";
    public static String operStatusOid = ".1.3.6.1.2.1.2.2.1.8";
    public static String ifIpAddrOid = ".1.3.6.1.2.1.4.20.1.1";
    public static String ifIpIndexOid = ".1.3.6.1.2.1.4.20.1.2";
    public static String ifIpNetMaskOid = ".1.3.6.1.2.1.4.20.1.3";

    /**
     * Keys looked up in the credential maps taken by the map-based v3 initializers and by
     * updateSyslocationDetails; there SNMP_VERSION must hold the exact string "3" for the v3 path
     * to be chosen.
     */
    public static final String HOSTNAME = "hostname";
    public static final String SNMP_PORT = "port";
    public static final String READ_COMMUNITY = "community";   
    public static final String WRITE_COMMUNITY = "WriteCommunity";
    public static final String SNMP_VERSION = "VER_TYPE";
    public static final String CONTEXT_NAME = "contextName";
    public static final String USER_NAME = "userName";
    public static final String AUTH_PROTOCOL = "authProtocol";
    public static final String AUTH_PASSWORD = "authPassword";
    public static final String PRIV_PROTOCOL = "privProtocol";   
    public static final String PRIV_PASSWORD = "privPassword";

    /**
     * Numeric protocol codes passed unchanged to setAuthProtocol and setPrivProtocol; NO_AUTH and
     * NO_PRIV also decide the security level. The map-based initializers also accept these numbers
     * in string form, and two more auth codes, 23 and 24, appear in the code only as literals.
     */
    public static final int NO_AUTH = 20;
    public static final int NO_PRIV = 51;
    public static final int MD5_AUTH = 21;
    public static final int SHA_AUTH = 22;
    public static final int DES = 50;
    public static final int AES_128 = 49;
    public static final int AES_192 = 48;
    public static final int AES_256 = 47;
    
    
    /**
     * Public, static and mutable, so an addition or removal by any caller is seen by every other
     * user of the class; it holds the interface-table column OIDs declared above except the index
     * column.
     */
    public static ArrayList<String> interfaceList = new ArrayList<String>(Arrays.asList(ifDescOid,ifTypeOid,ifSpeedOid,ifSpeedOid,adminStatusOid,operStatusOid,macAddressOid));
    /**
     * Equally shared and mutable; holds the address-table columns other than the address column
     * that getInterfaceIPAddress walks.
     */
    public static ArrayList<String> interfaceIpList = new ArrayList<String>(Arrays.asList(ifIpIndexOid,ifIpNetMaskOid));

    
    /**
     * Binary multiples: the L suffix keeps each product in long arithmetic, so MEGABYTES is 1024 ×
     * 1024 = 1,048,576 and GIGABYTES is 1,073,741,824.
     */
    public static final long KILOBYTES = 1024L;
    public static final long MEGABYTES = 1024L * 1024L;
    public static final long GIGABYTES = 1024L * 1024L * 1024L; 
    
    /**
     * One pool with five core threads, created when the class loads; getScheduledExecutor returns
     * this same static pool from any instance.
     */
    private static ScheduledThreadPoolExecutor snmpScheduler = new ScheduledThreadPoolExecutor(5);
    public ScheduledThreadPoolExecutor getScheduledExecutor()
    {
        return snmpScheduler;
    }
    
	private NCMSnmpUtil() {		
	}
	
	/**
	 * The null test is repeated inside the class lock, so threads racing on the first call all
	 * receive the one object created by whichever thread enters the lock first; once the field is
	 * set, later calls skip the lock.
	 */
	public static NCMSnmpUtil getInstance() {
		
        logger.log(Level.FINEST, "############################### NCMSnmpUtil getInstance begins");
		if (instance == null) {
			synchronized (NCMSnmpUtil.class) {
				instance = (instance==null) ? new NCMSnmpUtil() : instance;
			}
		}
		logger.log(Level.FINEST, "############################### NCMSnmpUtil getInstance returning result and ends");
        return instance;
    }
	
    /**This initializes the SnmpRequestServer for SNMP v1
     * @param snmpReqServ - SnmpRequestServer instance
     * @param hostname - ipaddress/hostname
     * @param port - integer value indicating the port
     * @param community - snmp community string for fetching
     * @param timeOut - time out value for the request server
     * @param snmpRetries - integer value indicating the retry count
     */
    
    public void initSNMPV1RequestServer(SnmpRequestServer snmpReqServ,String hostname, int port, String community,int timeOut, int snmpRetries){
        // Delegates with debug turned off.
        initSNMPV1RequestServer(snmpReqServ, hostname, port, community,timeOut, snmpRetries, Boolean.FALSE.booleanValue());       
    }
    /**
     * Version 0 is the v1 setting that the snmpGet and snmpGetList fallbacks test for. This method
     * only assigns fields and, unlike the v3 initializers, creates no v3 tables and throws
     * nothing.
     */
    public void initSNMPV1RequestServer(SnmpRequestServer snmpReqServ,String hostname, int port, String community,int timeOut, int snmpRetries, boolean debug){
        snmpReqServ.setTargetHost(hostname);
        snmpReqServ.setTimeout(timeOut);
        snmpReqServ.setRetries(snmpRetries);
        snmpReqServ.setTargetPort(port);
        snmpReqServ.setSnmpVersion(0);
        snmpReqServ.setCommunity(community);
        snmpReqServ.setDebug(debug);
    }
    /**
     * Translates a string-valued credential map into the numeric form the full overload takes. The
     * map must hold non-null authProtocol and privProtocol entries, because equals is called on
     * them directly and a missing key throws NullPointerException; the other entries are passed on
     * as found.
     */
    public void initSNMPV3RequestServer(SnmpRequestServer snmpReqServ,String hostname, int port,int timeOut,int snmpRetries,Map snmpV3Credentials) throws NCMException
    {
        String userName = (String)snmpV3Credentials.get(NCMSnmpUtil.USER_NAME);
        String contextName = (String)snmpV3Credentials.get(NCMSnmpUtil.CONTEXT_NAME);
        String authProtocol = (String)snmpV3Credentials.get(NCMSnmpUtil.AUTH_PROTOCOL);
        String authPassword= (String)snmpV3Credentials.get(NCMSnmpUtil.AUTH_PASSWORD);
        String privProtocol = (String)snmpV3Credentials.get(NCMSnmpUtil.PRIV_PROTOCOL);
        String privPassword = (String)snmpV3Credentials.get(NCMSnmpUtil.PRIV_PASSWORD);
        String v3Debug = (String)snmpV3Credentials.get("snmpv3Debug");
        int authProtocolVal = NCMSnmpUtil.NO_AUTH;
        int privProtocolVal = NCMSnmpUtil.NO_PRIV;
        // Names and their numeric strings are both accepted: "SHA" or "22" give SHA_AUTH, and
        // "SHA-256" or "23" give 23. Matching is exact and case-sensitive, so any other value,
        // including "sha" or "NONE", leaves NO_AUTH.
        if(authProtocol.equals("MD5") || authProtocol.equals(NCMSnmpUtil.MD5_AUTH+""))
        {
            authProtocolVal = NCMSnmpUtil.MD5_AUTH;
        }
        else if(authProtocol.equals("SHA") || authProtocol.equals(NCMSnmpUtil.SHA_AUTH+""))
        {
            authProtocolVal = NCMSnmpUtil.SHA_AUTH;
        }
        else if(authProtocol.equals("SHA-256") || authProtocol.equals("23"))
        {
            authProtocolVal = 23;
        }
        else if(authProtocol.equals("SHA-512") || authProtocol.equals("24"))
        {
            authProtocolVal = 24;
        }
        // Privacy is resolved in two steps: the name or its number is first rewritten to a
        // canonical label, then the switch below turns that label into a code. The accepted names
        // use a space, so "AES 128" or "49" become AES-128, while an input of "AES-128" matches no
        // branch and ends as NO_PRIV.
        if(privProtocol.equals("DES") || privProtocol.equals(NCMSnmpUtil.DES+""))
        {
            privProtocol = "DES";
        }
        else if(privProtocol.equals("AES 128") || privProtocol.equals(NCMSnmpUtil.AES_128+""))
        {
            privProtocol = "AES-128";
        }
        else if(privProtocol.equals("AES 192") || privProtocol.equals(NCMSnmpUtil.AES_192+""))
        {
            privProtocol = "AES-192";
        }
        else if(privProtocol.equals("AES 256") || privProtocol.equals(NCMSnmpUtil.AES_256+""))
        {
            privProtocol = "AES-256";
        }
        else
        {
            privProtocol = "NO_PRIV";
        }
        // A String switch compares with equals; any label not listed, including "NO_PRIV", takes
        // the default.
        switch (privProtocol) {
        case "DES":
            privProtocolVal = NCMSnmpUtil.DES;
            break;
        case "AES-128":
            privProtocolVal = NCMSnmpUtil.AES_128;
            break;
        case "AES-192":
            privProtocolVal = NCMSnmpUtil.AES_192;
            break;
        case "AES-256":
            privProtocolVal = NCMSnmpUtil.AES_256;
            break;
        default:
            privProtocolVal = NCMSnmpUtil.NO_PRIV;
            break;
        }
        // A password is dropped when its protocol resolved to none, so the library never gets a
        // password for a protocol that is off. For example, auth "MD5" with an unmatched priv
        // keeps authPassword and nulls privPassword.
        authPassword = (authProtocolVal == NCMSnmpUtil.NO_AUTH) ? null : authPassword;
        privPassword = (privProtocolVal == NCMSnmpUtil.NO_PRIV) ? null : privPassword;
        // Security model 3 is fixed here. Boolean.valueOf yields true only for "true" in any
        // letter case, so a missing snmpv3Debug entry turns debugging off.
        initSNMPV3RequestServer(snmpReqServ,hostname, port,timeOut,snmpRetries,userName, contextName, authProtocolVal, authPassword, privProtocolVal, privPassword, 3,Boolean.valueOf(v3Debug).booleanValue() );
    }
    
    /**
     * Reads the SnmpV3ConnectionSpec and USMParams rows from the given data object. AuthProtocol,
     * PrivProtocol and SecurityModel are unboxed, so a null in any of them throws
     * NullPointerException. The stored codes are used as they are, with no name translation and no
     * nulling of passwords for disabled protocols, and debug is off.
     */
    public void initSnmpV3TargetUsingDO(SnmpRequestServer snmpReqServ,String ipAddress, int port, int timeOut, int retries,DataObject cSpecDO) throws DataAccessException, NCMException
    {
        Row v3CSpecRow = cSpecDO.getRow("SnmpV3ConnectionSpec");
        Row usmParamsRow = cSpecDO.getRow("USMParams");
        String contextName=(String)v3CSpecRow.get("ContextName");
        String userName = (String) usmParamsRow.get("UserName");
        Integer authProtocol = (Integer) usmParamsRow.get("AuthProtocol");
        String authPassword = (String) usmParamsRow.get("AuthPassword");
        Integer privProtocol = (Integer) usmParamsRow.get("PrivProtocol");
        String privPassword = (String) usmParamsRow.get("PrivPassword");
        Integer securityModel = (Integer) usmParamsRow.get("SecurityModel");
        initSNMPV3RequestServer(snmpReqServ,ipAddress, port, timeOut, retries, userName, contextName, authProtocol.intValue(), authPassword, privProtocol.intValue(), privPassword, securityModel.intValue(), false);
    }
    
    /**
     * Shorthand for the full overload with security model 3 and debug off.
     */
    public void initSNMPV3RequestServer(SnmpRequestServer snmpReqServ,String ipAddress, int port,int timeOut,int retries, String userName, String contextName, int authProtocol, String authPassword, int privProtocol, String privPassword) throws NCMException  
    {
        initSNMPV3RequestServer(snmpReqServ,ipAddress, port, timeOut, retries, userName, contextName, authProtocol, authPassword, privProtocol, privPassword, 3, false);
    }
     
    /**
     * Full overload with debug off.
     */
    public void initSNMPV3RequestServer(SnmpRequestServer snmpReqServ,String ipAddress, int port,int timeOut,int retries, String userName, String contextName, int authProtocol, String authPassword, int privProtocol, String privPassword, int securityModel) throws NCMException  
    {
        initSNMPV3RequestServer(snmpReqServ,ipAddress, port, timeOut, retries, userName, contextName, authProtocol, authPassword, privProtocol, privPassword, securityModel, false);
    }
     
    /**
     * Applies the connection and USM settings to the request server, then creates its v3 tables as
     * the last step, after every setting is in place. Throws NCMException when table creation or
     * management reports an error.
     */
    public void initSNMPV3RequestServer(SnmpRequestServer snmpReqServ,String ipAddress, int port,int timeOut,int retries, String userName, String contextName, int authProtocol, String authPassword, int privProtocol, String privPassword, int securityModel, boolean debug) throws NCMException  
    {
        //setting target host
        snmpReqServ.setTargetHost(ipAddress);
     
        //setting port number
        snmpReqServ.setTargetPort(port);
     
        //setting timeout value
        snmpReqServ.setTimeout(timeOut);
     
        //setting no of retries  
        snmpReqServ.setRetries(retries);
     
        //specify the snmp version
        snmpReqServ.setSnmpVersion(3);
     
        snmpReqServ.setAttemptPartial(true);
     
        //setting security model
        snmpReqServ.setSecurityModel(securityModel);
     
        snmpReqServ.validateUser(true);
     
        //determines the security level which gives the control over the criteria of providing the authentication and protection for SNMP message
        byte securityLevel=0;
        // The level is 0 when auth is off, 1 for auth without privacy, and 3 for auth with
        // privacy. Privacy without auth also gives 0: NO_AUTH with DES fails both tests because
        // each requires auth to be on.
        if (authProtocol!=NO_AUTH && privProtocol==NO_PRIV)
        securityLevel=1;
        else if (authProtocol!=NO_AUTH && privProtocol!=NO_PRIV)
        securityLevel=3;
        snmpReqServ.setSecurityLevel(securityLevel);
     
        // The user name is set even when null or empty; only the context name below is skipped
        // when blank.
        snmpReqServ.setPrincipal(userName);
     
        //context name is set only when one is given
        if((contextName!=null)&&(contextName.length()>0))
        snmpReqServ.setContextName(contextName);
     
        //setting the authentication protocol type
        snmpReqServ.setAuthProtocol(authProtocol);
     
        //Setting the authentication password. 
        if((authPassword!=null)&&(authPassword.length()>0))
        snmpReqServ.setAuthPassword(authPassword);
        else
        snmpReqServ.setAuthPassword(null);
     
        //Setting the privacy protocol
        snmpReqServ.setPrivProtocol(privProtocol);
     
        //Setting the privacy password
        if((privPassword!=null)&&(privPassword.length()>0))
        snmpReqServ.setPrivPassword(privPassword);
        else
        snmpReqServ.setPrivPassword(null);
            
        snmpReqServ.setDebug(debug);
        
        // Called only after all security settings above are applied. Its result, together with the
        // library error code read afterwards, decides below whether setup failed.
        int result = snmpReqServ.create_v3_tables();
        
        
        logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target result : "+result);
        
        boolean alreadyExists = false;
        // -3: the v3 entries already exist, so they are managed instead
        if (result == -3)
        {
             alreadyExists = true;
             snmpReqServ.manage_v3_tables();
        }
        
        logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target target.getErrorCode() : "+snmpReqServ.getErrorCode());
        
        
        // A result of -3 passes this first test because the tables were managed instead, and any
        // other negative result fails. Independently, any error code other than -1 fails, so -1 is
        // the value treated as no error. The message carries the raw code, its text from
        // getErrorMsgforCode and the library's error string.
        if((!alreadyExists && result < 0) || (snmpReqServ.getErrorCode() != -1))
        {
            int errorCode = snmpReqServ.getErrorCode();
            logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorCode() : "+snmpReqServ.getErrorCode());
            logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorString() : "+snmpReqServ.getErrorString());
            throw new NCMException("Exception while creating or managing Snmp V3 tables : Error Code : "+errorCode + " Error Message : "+getErrorMsgforCode(errorCode) + " Error String : "+snmpReqServ.getErrorString() );
        }
    }
    
    /**
     * Maps library error codes to localized texts through resource keys. 52 and 46 share the
     * time-sync message, and any unlisted code, including the -1 that the v3 setup treats as no
     * error, returns the literal "NoError".
     */
    public String getErrorMsgforCode(int errorCode)
    {
        String errorString = "NoError";
        if(errorCode == 51)
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.discoveryfailed");
        }
        else if(errorCode == 52)
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.timesyncfailed");
        }
        else if(errorCode == 48)
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectauthprotocol");
        }
        else if(errorCode == 49)
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectprivprotocol");
        }
        else if(errorCode == 47)
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectengineid");
        }
        else if(errorCode == 46)
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.timesyncfailed");
        }
        else if(errorCode == 44)
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectsecuritylevel");
        }
        return errorString;
    }
    
    /**
     * Delegates with debug turned off.
     */
    public void initSnmpV1Target(SnmpTarget target, String hostname, int port, String community,int timeOut, int snmpRetries)
    {
        initSnmpV1Target(target, hostname, port, community,timeOut, snmpRetries, Boolean.FALSE.booleanValue());       
    }
    
    /**
     * SnmpTarget counterpart of initSNMPV1RequestServer, with the same field settings and version
     * 0.
     */
    public void initSnmpV1Target(SnmpTarget target, String hostname, int port, String community,int timeOut, int snmpRetries, boolean debug)
    {
        target.setTargetHost(hostname);
        target.setTimeout(timeOut);
        target.setRetries(snmpRetries);
        target.setTargetPort(port);
        target.setSnmpVersion(0);
        target.setCommunity(community);
        target.setDebug(debug);
    }
    
    /**
     * SnmpTarget counterpart of the map-based initSNMPV3RequestServer: the same name and number
     * translation, the same nulling of passwords for disabled protocols, and the same fixed
     * security model 3.
     */
    public void initSnmpV3Target(SnmpTarget target, String hostname, int port,int timeOut,int snmpRetries,Map snmpV3Credentials) throws NCMException
    {
        String userName = (String)snmpV3Credentials.get(NCMSnmpUtil.USER_NAME);
        String contextName = (String)snmpV3Credentials.get(NCMSnmpUtil.CONTEXT_NAME);
        String authProtocol = (String)snmpV3Credentials.get(NCMSnmpUtil.AUTH_PROTOCOL);
        String authPassword= (String)snmpV3Credentials.get(NCMSnmpUtil.AUTH_PASSWORD);
        String privProtocol = (String)snmpV3Credentials.get(NCMSnmpUtil.PRIV_PROTOCOL);
        String privPassword = (String)snmpV3Credentials.get(NCMSnmpUtil.PRIV_PASSWORD);
        String v3Debug = (String)snmpV3Credentials.get("snmpv3Debug");
        int authProtocolVal = NCMSnmpUtil.NO_AUTH;
        int privProtocolVal = NCMSnmpUtil.NO_PRIV;
        if(authProtocol.equals("MD5") || authProtocol.equals(NCMSnmpUtil.MD5_AUTH+""))
        {
            authProtocolVal = NCMSnmpUtil.MD5_AUTH;
        }
        else if(authProtocol.equals("SHA") || authProtocol.equals(NCMSnmpUtil.SHA_AUTH+""))
        {
            authProtocolVal = NCMSnmpUtil.SHA_AUTH;
        }
        else if(authProtocol.equals("SHA-256") || authProtocol.equals("23"))
        {
            authProtocolVal = 23;
        }
        else if(authProtocol.equals("SHA-512") || authProtocol.equals("24"))
        {
            authProtocolVal = 24;
        }
        // As in the request-server version, "AES 256" or "47" becomes AES-256, and any unmatched
        // string becomes NO_PRIV.
        if(privProtocol.equals("DES") || privProtocol.equals(NCMSnmpUtil.DES+""))
        {
            privProtocol = "DES";
        }
        else if(privProtocol.equals("AES 128") || privProtocol.equals(NCMSnmpUtil.AES_128+""))
        {
            privProtocol = "AES-128";
        }
        else if(privProtocol.equals("AES 192") || privProtocol.equals(NCMSnmpUtil.AES_192+""))
        {
            privProtocol = "AES-192";
        }
        else if(privProtocol.equals("AES 256") || privProtocol.equals(NCMSnmpUtil.AES_256+""))
        {
            privProtocol = "AES-256";
        }
        else
        {
            privProtocol = "NO_PRIV";
        }
        switch (privProtocol) {
        case "DES":
            privProtocolVal = NCMSnmpUtil.DES;
            break;
        case "AES-128":
            privProtocolVal = NCMSnmpUtil.AES_128;
            break;
        case "AES-192":
            privProtocolVal = NCMSnmpUtil.AES_192;
            break;
        case "AES-256":
            privProtocolVal = NCMSnmpUtil.AES_256;
            break;
        default:
            privProtocolVal = NCMSnmpUtil.NO_PRIV;
            break;
        }
        authPassword = (authProtocolVal == NCMSnmpUtil.NO_AUTH) ? null : authPassword;
        privPassword = (privProtocolVal == NCMSnmpUtil.NO_PRIV) ? null : privPassword;
        initSnmpV3Target(target,hostname, port,timeOut,snmpRetries,userName, contextName, authProtocolVal, authPassword, privProtocolVal, privPassword, 3,Boolean.valueOf(v3Debug).booleanValue() );
    }
    
    /**
     * Reads the same two rows as the request-server variant and passes the stored SecurityModel
     * through; a null in either numeric protocol column throws on unboxing.
     */
    public void initSnmpV3TargetUsingDO(SnmpTarget target,String ipAddress, int port, int timeOut, int retries,DataObject cSpecDO) throws DataAccessException, NCMException
    {
        Row v3CSpecRow = cSpecDO.getRow("SnmpV3ConnectionSpec");
        Row usmParamsRow = cSpecDO.getRow("USMParams");
        String contextName=(String)v3CSpecRow.get("ContextName");
        String userName = (String) usmParamsRow.get("UserName");
        Integer authProtocol = (Integer) usmParamsRow.get("AuthProtocol");
        String authPassword = (String) usmParamsRow.get("AuthPassword");
        Integer privProtocol = (Integer) usmParamsRow.get("PrivProtocol");
        String privPassword = (String) usmParamsRow.get("PrivPassword");
        Integer securityModel = (Integer) usmParamsRow.get("SecurityModel");
        initSnmpV3Target(target,ipAddress,port,timeOut,retries,userName,contextName, authProtocol.intValue(), authPassword, privProtocol.intValue(), privPassword,securityModel.intValue() ,false);
    }
    
    /**
     * Shorthand with security model 3 and debug off.
     */
    public void initSnmpV3Target(SnmpTarget target,String ipAddress, int port, int timeOut, int retries,String userName, String contextName, int authProtocol, String authPassword, int privProtocol, String privPassword) throws NCMException  
    {
         initSnmpV3Target(target, ipAddress, port,timeOut, retries, userName, contextName, authProtocol,authPassword, privProtocol, privPassword, 3,false);
    }
     
    /**
     * Full overload with debug off.
     */
    public void initSnmpV3Target(SnmpTarget target,String ipAddress, int port, int timeOut, int retries, String userName, String contextName, int authProtocol, String authPassword, int privProtocol, String privPassword, int securityModel) throws NCMException
    {
        initSnmpV3Target(target,ipAddress, port, timeOut,retries, userName, contextName, authProtocol, authPassword, privProtocol, privPassword, securityModel, false);
    }
     
    /**
     * Same sequence and failure rule as the request-server overload, applied to an SnmpTarget.
     * Because setSnmpVersion(3) is applied here, a later snmpGet or snmpGetAllList exception on
     * this target throws at once instead of being retried.
     */
    public void initSnmpV3Target(SnmpTarget target,String ipAddress, int port, int timeOut, int retries, String userName, String contextName, int authProtocol, String authPassword, int privProtocol, String privPassword, int securityModel, boolean debug) throws NCMException  
    {
        //setting target host
        target.setTargetHost(ipAddress);
     
        //setting port number
        target.setTargetPort(port);
     
        //setting timeout value
        target.setTimeout(timeOut);
     
        //setting no of retries  
        target.setRetries(retries);
     
        //specify the snmp version
        target.setSnmpVersion(3);
     
        target.setAttemptPartial(true);
     
        //setting security model
        target.setSecurityModel(securityModel);
     
        target.validateUser(true);
     
        //determines the security level which gives the control over the criteria of providing the authentication and protection for SNMP message
        byte securityLevel=0;
        // Same level rule. For example, SHA_AUTH (22) with AES_128 (49) gives 3, and SHA_AUTH with
        // NO_PRIV (51) gives 1.
        if (authProtocol!=NO_AUTH && privProtocol==NO_PRIV)
        securityLevel=1;
        else if (authProtocol!=NO_AUTH && privProtocol!=NO_PRIV)
        securityLevel=3;
        target.setSecurityLevel(securityLevel);
     
        target.setPrincipal(userName);
     
        //context name is set only when one is given
        if((contextName!=null)&&(contextName.length()>0))
        target.setContextName(contextName);
     
        //setting the authentication protocol type
        target.setAuthProtocol(authProtocol);
     
        //Setting the authentication password. 
        if((authPassword!=null)&&(authPassword.length()>0))
        target.setAuthPassword(authPassword);
        else
        target.setAuthPassword(null);
     
        //Setting the privacy protocol
        target.setPrivProtocol(privProtocol);
     
        //Setting the privacy password
        if((privPassword!=null)&&(privPassword.length()>0))
        target.setPrivPassword(privPassword);
        else
        target.setPrivPassword(null);
            
        target.setDebug(debug);
        
        // Runs after every setting above, as in the request-server version.
        int result = target.create_v3_tables();
        
        
        logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target result : "+result);
        
        boolean alreadyExists = false;
        // -3: the v3 entries already exist, so they are managed instead
        if (result == -3)
        {
             alreadyExists = true;
             target.manage_v3_tables();
        }
        
        logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target target.getErrorCode() : "+target.getErrorCode());
        
        
        // As in the request-server version, -3 is accepted only when the error code after
        // manage_v3_tables is -1.
        if((!alreadyExists && result < 0) || (target.getErrorCode() != -1))
        {
            int errorCode = target.getErrorCode();
            logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorCode() : "+target.getErrorCode());
            logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorString() : "+target.getErrorString());
            throw new NCMException("Exception while creating or managing Snmp V3 tables : Error Code : "+errorCode + " Error Message : "+getErrorMsgforCode(errorCode) + " Error String : "+target.getErrorString() );
        }
    }
    
    
    /**
     * Builds a v3 target from an SnmpDevice's stored settings, with security model fixed at 3 and
     * debug off; the level rule, password handling and table error handling match
     * initSnmpV3Target.
     */
    public void initSnmpV3TargetfromDevice(SnmpTarget target, SnmpDevice snmpDevice) throws NCMException
    {
        //setting target host
        target.setTargetHost(snmpDevice.getTargetHost());
        
        //setting port number
        target.setTargetPort(snmpDevice.getTargetPort());
     
        //setting timeout value
        target.setTimeout(snmpDevice.getTimeout());
     
        //setting no of retries  
        target.setRetries(snmpDevice.getRetries());
     
        //specify the snmp version
        target.setSnmpVersion(3);
     
        target.setAttemptPartial(true);
     
        //setting security model to user based 
        target.setSecurityModel(3);
     
        target.validateUser(true);
     
        //determines the security level which gives the control over the criteria of providing the authentication and protection for SNMP message
        byte securityLevel=0;
        int authProtocol = snmpDevice.getAuthProtocol();
        int privProtocol = snmpDevice.getPrivProtocol();
        // The level comes from the device's stored protocol codes under the same NO_AUTH/NO_PRIV
        // rule.
        if (authProtocol!=NO_AUTH && privProtocol==NO_PRIV)
        securityLevel=1;
        else if (authProtocol!=NO_AUTH && privProtocol!=NO_PRIV)
        securityLevel=3;
        target.setSecurityLevel(securityLevel);
     
        target.setPrincipal(snmpDevice.getUserName());
     
        //context name is set only when one is given
        String contextName = snmpDevice.getContextName();
        if((contextName!=null)&&(contextName.length()>0))
        target.setContextName(contextName);
     
        //setting the authentication protocol type
        target.setAuthProtocol(authProtocol);
     
        //Setting the authentication password. 
        String authPassword = snmpDevice.getAuthPassword();
        if((authPassword!=null)&&(authPassword.length()>0))
        target.setAuthPassword(authPassword);
        else
        target.setAuthPassword(null);
     
        //Setting the privacy protocol
        target.setPrivProtocol(privProtocol);
     
        //Setting the privacy password
        String privPassword = snmpDevice.getPrivPassword();
        if((privPassword!=null)&&(privPassword.length()>0))
        target.setPrivPassword(privPassword);
        else
        target.setPrivPassword(null);
            
        target.setDebug(false);
        
        int result = target.create_v3_tables();
        
        
        logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target result : "+result);
        
        boolean alreadyExists = false;
        // -3: the v3 entries already exist, so they are managed instead
        if (result == -3)
        {
             alreadyExists = true;
             target.manage_v3_tables();
        }
        
        logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target target.getErrorCode() : "+target.getErrorCode());
        
        
        // Same failure test as the other v3 initializers: a negative result other than -3, or any
        // error code other than -1.
        if((!alreadyExists && result < 0) || (target.getErrorCode() != -1))
        {
            int errorCode = target.getErrorCode();
            logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorCode() : "+target.getErrorCode());
            logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorString() : "+target.getErrorString());
            throw new NCMException("Exception while creating or managing Snmp V3 tables : Error Code : "+errorCode + " Error Message : "+getErrorMsgforCode(errorCode) + " Error String : "+target.getErrorString() );
        }
    }
   
    /**
     * Copies the device's own version instead of forcing 0, so a device stored as version 1 keeps
     * it. In that case the snmpGet fallback never applies, because the fallback only switches
     * version-0 targets.
     */
    public void initSnmpV1TargetfromDevice(SnmpTarget target, SnmpDevice snmpDevice)
    {
        target.setTargetHost(snmpDevice.getTargetHost());
        target.setTimeout(snmpDevice.getTimeout());
        target.setRetries(snmpDevice.getRetries());
        target.setTargetPort(snmpDevice.getTargetPort());
        target.setSnmpVersion(snmpDevice.getVersion());
        target.setCommunity(snmpDevice.getCommunity());
        target.setDebug(false);
    }
    /**
     * Versions 0 and 1 take the community setup, and every other value, not only 3, takes the v3
     * setup, which can throw NCMException.
     */
    public void getVlanSnmpTargetfromDevice(SnmpTarget target, SnmpDevice snmpDevice) throws NCMException
    {
        if(snmpDevice.getVersion() == 0 || snmpDevice.getVersion() == 1)
        {
              initSnmpV1TargetfromDevice( target,  snmpDevice);
            
        }
        else
            initSnmpV3TargetfromDevice(target,snmpDevice);            
    }
    
    /**Gets the values for the OIDs set on the target
     * @param target - snmpTarget instance
     * @return String array of values corresponding to the OIDs
     * @throws NCMException 
     */
    public String[] snmpGetList(SnmpTarget target) throws NCMException
    {
        logger.log(Level.FINEST, "############################### snmpGetList target begins");        
        String[] values = null;
        // Reads every OID in the target's object ID list in one request. The returned array
        // follows the order of the list the caller set, which getSysObjIdAndDesc and
        // getSysLocAndDesc rely on.
        values = target.snmpGetList();
        // Success here needs a non-null array and an error code of exactly 0.
        if (values == null || target.getErrorCode() != 0 )
        {
            logger.log(Level.SEVERE, "############################### snmpGetList target getErrorString : "+target.getErrorString());
            logger.log(Level.SEVERE, "############################### snmpGetList target getErrorCode : "+target.getErrorCode());
            // Only a version-0 target is retried, after it is switched to version 1 (logged as
            // 2C), and it stays at version 1 afterwards. For any other version the failure is
            // logged and values is returned as it is, possibly null, with no exception.
            if(target.getSnmpVersion() == 0){
                target.setSnmpVersion(1);
                values = target.snmpGetList();
                if(values == null || target.getErrorCode() != 0){
                    logger.log(Level.SEVERE, "############################### snmpGetList target getErrorString for Version 2C : "+target.getErrorString());
                    logger.log(Level.SEVERE, "############################### snmpGetList target getErrorCode for Version 2C : "+target.getErrorCode());
                    throw new NCMException("Exception while fetching SnmpGetList : "+target.getErrorString());
                }
            }
        }
        logger.log(Level.FINEST, "############################### snmpGetList target ends");
        return values;
    }
    
    public String[][] snmpGetAllList(SnmpTarget target) throws NCMException
    {
        // Walks from the single object ID set on the target, as getInterfaceIndex and
        // getInterfaceIPAddress set it.
        String[][] values=null;
        try {
            values = target.snmpGetAllList();
        }catch(Exception ex){
            // Exceptions are fatal only for version 3; for other versions they are logged, and
            // values stays null.
            logger.log(Level.FINEST, "############################### SnmpGetAllList failed for version : "+target.getSnmpVersion());
            if (3 == target.getSnmpVersion()) {
                throw new NCMException("Exception while fetching SnmpGetAllList for Version 3 Error String : "
                        + target.getErrorString() + " Error Code : " + target.getErrorCode());
            }
        }
        // A version-0 target is retried as version 1 when the first walk gave null or a nonzero
        // error code. The retry's result is returned without being checked, so only an exception
        // from it raises NCMException, and the target stays at version 1 afterwards.
        if(0 == target.getSnmpVersion() && (values == null || target.getErrorCode() != 0)){
            logger.log(Level.FINEST, "############################### retrying with SNMP Version 2 ");
            try {
                target.setSnmpVersion(1);
                values = target.snmpGetAllList();
            } catch (Exception e) {
                throw new NCMException("Exception while fetching SnmpGetAllList : " + target.getErrorString()+ " Error Code : " + target.getErrorCode());
            }
        }
        return values;
    }
    
    /**Gets the value for the OID set on the target. If a version 1 request fails, it is retried with version 2c.
     * @param target
     * @return String value for the object ID
     * @throws NCMException 
     */
    public String snmpGet(SnmpTarget target) throws NCMException
    {
        logger.log(Level.FINEST, "############################### snmpGet target begins");
        logger.log(Level.FINEST, "############################### snmpGet target OID : "+target.getObjectID());        
        String value = null;
        try {
            // Reads the single OID set by setObjectID.
            value = target.snmpGet();
        }catch(Exception ex) {
            logger.log(Level.FINEST, "############################### snmpGet failed for version : "+target.getSnmpVersion());
            // Same rule as snmpGetAllList: an exception ends the call only for version 3.
            if (3 == target.getSnmpVersion()) {
                throw new NCMException("Exception while fetching SnmpGet for Version 3 Error String : "
                        + target.getErrorString() + " Error Code : " + target.getErrorCode());
            }
        }
        // A version-0 target whose get threw, returned null or left a nonzero error code is
        // switched to version 1 and asked once more, and that second value is returned even if it
        // is null. A version-1 target whose get fails returns null with no exception.
        if(0 == target.getSnmpVersion() && (value == null || target.getErrorCode() != 0)){
            logger.log(Level.FINEST, "############################### retrying with SNMP Version 2 ");
            try {
                target.setSnmpVersion(1);
                value = target.snmpGet();
            } catch (Exception e) {
                throw new NCMException("Exception while fetching SnmpGet : " + target.getErrorString()
                        + " Error Code : " + target.getErrorCode());
            }
        }
        logger.log(Level.FINEST, "############################### snmpGet target ends");
        return value;
    }
    
    /**This will fetch the sys description and Sys Object ID of the target.
     * @param target
     * @return String array with sys description as first element and sysoid 
     * as second element.
     * @throws NCMException 
     */
    public String[] getSysObjIdAndDesc(SnmpTarget target) throws NCMException
    {
        // Result index 0 is sysDescr and index 1 is sysObjectID, matching the order of this list.
        String[] oidList = {SYSDESCRIPTION_OID,SYSOBJECTID_OID};
        target.setObjectIDList(oidList);        
        return snmpGetList(target);
    }
    
    /**
     * Index 0 is the description, 1 the location and 2 the contact; updateSyslocationDetails
     * depends on both this order and the length of three.
     */
    public String[] getSysLocAndDesc(SnmpTarget target) throws NCMException {
        String[] oidList = {SYSDESCRIPTION_OID,SYSLOCATION_OID,SYSCONTACT_OID};
        target.setObjectIDList(oidList);        
        return snmpGetList(target);
    }
    
    /**This will fetch the device host name using SNMP
     * @param target
     * @return String deviceHostName
     * @throws NCMException 
     */
    public String getHostname(SnmpTarget target) throws NCMException
    {
        // Uses the single-OID path, so a version-0 target may be switched to version 1 by the
        // snmpGet fallback.
        target.setObjectID(HOSTNAME_OID);        
        return snmpGet(target);
    }
    
    /**This will fetch the device interfaces as SNMP String array.
     * @param target
     * @return 2D String array of the results.
     * @throws NCMException 
     */
    public String[][] getInterfaceIndex(SnmpTarget target) throws NCMException
    {
        // Walks the ifIndex column; the snmpGetAllList fallback may switch a version-0 target to
        // version 1.
        target.setObjectID(ifIndexOid);        
        return snmpGetAllList(target);
    }
    public String[][] getInterfaceIPAddress(SnmpTarget target) throws NCMException
    {
        // Walks the address column of the IP address table in the same way.
        target.setObjectID(ifIpAddrOid);        
        return snmpGetAllList(target);
    }
    /**
     * For each resource ID, reads the description, location and contact over SNMP and stores them,
     * trying the associated profile first and then snmpProfiles in order until one succeeds. Each
     * resource is handled inside its own try, so one device's failure does not stop the loop.
     */
    public void startSyslocDescUpdation(long[] resourceIDs, String user, String[] snmpProfiles) 
    {
        String ipAddress=null;
        String COMMAND_START = "[COMMAND_START]";
        String COMMAND_END   = "[COMMAND_END]";
        for(int i=0;i<resourceIDs.length;i++)
        {
            long r_id=resourceIDs[i];
            ArrayList result = new ArrayList();
            try {
                // The address is looked up before any profile is tried; if the lookup throws, no
                // SNMP read is made and the catch below writes the failure record.
                ipAddress = MessageBoard.getInstance().getIpAddress(r_id);
                boolean fetched_Value = false;
                String profile = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(r_id);
                if(profile!=null) {
                    // substring(5) removes the five-character prefix of the associated profile
                    // name, giving the bare name that the snmpProfiles entries and the "Snmp_"
                    // lookup below use.
                    fetched_Value = updateSyslocationDetails(profile.substring(5),r_id,ipAddress,user,result);
                }
                if(!fetched_Value) {
                    // Fallback profiles are tried in array order, and the loop stops at the first
                    // success. An exception from an attempt other than NCMException leaves the
                    // loop and reaches the catch below.
                    for(String snmpProfile:snmpProfiles) {
                        fetched_Value = updateSyslocationDetails(snmpProfile,r_id,ipAddress,user,result);
                        if(fetched_Value) {
                            // A working fallback profile becomes the device's mapped profile. Its
                            // ID is found by the "Snmp_" prefixed name, and -1 means no such
                            // profile, in which case the mapping is left as it was.
                            long profileId = RESTApiQueryUtil.getInstance().getSNMPProfileIDFromName("Snmp_"+snmpProfile);
                            if(profileId!=-1L) {
                                RESTApiQueryUtil.getInstance().updateDeviceSNMPMapping(new long[] {r_id},profileId);                              
                            }
                            break;
                        }
                    }
                }
                // Reached when the associated profile was absent or failed and no fallback worked,
                // including when snmpProfiles is empty. result already holds one message per
                // failed attempt, so this summary record carries all of them plus its own.
                if(!fetched_Value) {
                    result.add(COMMAND_START + new String("Error while fetching syslocation and description, please try again")+COMMAND_END);
                    byte[] deviceResponse=getResponseBytes(result);
                    InputStream contentStream = new ByteArrayInputStream(deviceResponse);
                    NCMAudit.getInstance().addOperationAuditRecord(Long.valueOf(r_id), "System location & Description Update", "FAILURE", user, "System location & description update failed", contentStream);
                    logger.log(Level.FINEST,"Error while fetching syslocation and description" + ipAddress + " so Added the failure report");
                }
               
            }catch (Exception ee) {
                // Any other exception, including one thrown by the audit write above, is caught
                // per resource so the loop moves on to the next ID. The failure record is written
                // again here, and an exception from that write is only printed.
                ee.printStackTrace();
                try {
                    result.add(COMMAND_START + new String("Error while fetching syslocation and description, please try again")+COMMAND_END);
                    byte[] deviceResponse=getResponseBytes(result);
                    InputStream contentStream = new ByteArrayInputStream(deviceResponse);
                    NCMAudit.getInstance().addOperationAuditRecord(Long.valueOf(r_id), "System location & Description Update", "FAILURE", user, "System location & description update failed", contentStream);
                    logger.log(Level.FINEST,"Error while fetching syslocation and description" + ipAddress + " so Added the failure report");
                }
                catch (Exception eee) {
                    eee.printStackTrace();
                }
            }
        }
        
    }
    /**
     * Reads the three system values through one named profile and writes them into the resource's
     * NCMResource row. On an NCMException it records an audit failure and returns false. Other
     * exceptions, such as a non-numeric port, propagate to the caller after the pooled target has
     * been returned.
     */
    private boolean updateSyslocationDetails(String snmpProfile,long r_id,String ipAddress,String user,ArrayList result) throws Exception {
        NCMSnmpTarget ncmSnmpTarget = null;;
        NCMSnmpUtil ncmSnmpUtil = null;
        String[] snmpGetArr = null;
        String COMMAND_START = "[COMMAND_START]";
        String COMMAND_END   = "[COMMAND_END]";
        Persistence persistence = null;
        // Starts as true, so a null target from the factory makes the method return true without
        // reading or writing anything.
        boolean fetched_Value=true;
        // The same timeout of 5 and single retry are used for every profile tried.
        int snmpTimeOut = 5;
        int snmpRetries=1;
        Row drRow = null;
        HashMap<String, String> credentials = null;
        try {
                ncmSnmpTarget = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
                ncmSnmpUtil = NCMSnmpUtil.getInstance();
                persistence = NCMLookupUtil.getInstance().getPersistence();
                // The settings of the NCM SNMP profile "Snmp_" + snmpProfile, as the other SNMP readers take them.
                credentials = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(snmpProfile);
                // Integer.parseInt throws NumberFormatException for a missing or non-numeric port.
                // That is not an NCMException, so it skips the audit write below and reaches
                // startSyslocDescUpdation's catch.
                int remotePort = Integer.parseInt(credentials.get(SNMP_PORT));
               
              if(ncmSnmpTarget != null)
              {
                  // Only the exact string "3" selects v3; every other version value, including a
                  // missing one, uses the community path at version 0.
                  if("3".equals(credentials.get(SNMP_VERSION))){
                      ncmSnmpUtil.initSnmpV3Target(ncmSnmpTarget,ipAddress,remotePort,snmpTimeOut,snmpRetries,credentials);
                  }
                  else {
                      String community = credentials.get(READ_COMMUNITY);
                      ncmSnmpUtil.initSnmpV1Target(ncmSnmpTarget, ipAddress, remotePort,community, snmpTimeOut, snmpRetries);
                  }
                  // For a version-0 target, snmpGetList may switch it to version 1 and retry
                  // before returning.
                  snmpGetArr=ncmSnmpUtil.getSysLocAndDesc(ncmSnmpTarget);                 
                  // Anything other than exactly three values counts as a failure, so a partial
                  // reply is never written.
                  if(snmpGetArr==null || snmpGetArr.length!=3){
                      throw new NCMException("Exception while fetching and updating syslocation and sys description");
                  }
                  // Selects the resource's row by RESOURCEID, fetching only the ID and the three
                  // system columns, so those are the only columns the update carries.
                  Criteria ncmRescriteria  =  new Criteria(new Column("NCMResource","RESOURCEID"),Long.valueOf(r_id),0);
                  SelectQuery ncmResSq = new SelectQueryImpl(new Table("NCMResource"));         
                  ncmResSq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
                  ncmResSq.addSelectColumn(new Column("NCMResource","SYSTEMLOCATION"));
                  ncmResSq.addSelectColumn(new Column("NCMResource","SYSTEMDESCRIPTION"));
                  ncmResSq.addSelectColumn(new Column("NCMResource","SYSTEMCONTACT"));
                  ncmResSq.setCriteria(ncmRescriteria);
                  DataObject ncmDobj = persistence.get(ncmResSq);
                  Row ncmResRow = ncmDobj.getFirstRow("NCMResource");
                  // A null value leaves the stored column unchanged rather than clearing it.
                  if(snmpGetArr[1] != null){
                      ncmResRow.set("SYSTEMLOCATION",snmpGetArr[1]);
                  }
                  if(snmpGetArr[0] != null){
                      ncmResRow.set("SYSTEMDESCRIPTION", snmpGetArr[0]);
                  }
                  if(snmpGetArr[2] != null) {
                      ncmResRow.set("SYSTEMCONTACT", snmpGetArr[2]);
                  }
                  
                  ncmDobj.updateRow(ncmResRow);
                  // The clone is taken after updateRow and before persistence.update, so the copy
                  // forwarded below holds the new values and is a separate object from the one
                  // being persisted.
                  DataObject distObj = (DataObject) ncmDobj.clone(); //this object is sent to central
                  persistence.update(ncmDobj);
                  
                  // Forwarding happens only when the server role is 2 and the installation check
                  // passes, with the copy stored under the key "DEV_EDIT_UPDATE_OBJECT"; otherwise
                  // only the local update is made.
                  if ((NmsUtil.getServerRole() == 2)
                      && NCMEEUtil.getInstance().isValidInstallation()) {
                      HashMap distMap = new HashMap();
                      distMap.put("DEV_EDIT_UPDATE_OBJECT", distObj);
                      NCMEEDataCollector.getInstance().sendEditDeviceDetToCentral(distMap);
                      logger.severe("############# SystemDetails sent to Central for the resourceid: "+ r_id);
                  }
              }
            }
            catch(NCMException ncmEx){
              // Covers v3 setup errors, failed get-lists and the length check. result is shared
              // with the caller across all profile attempts, so each audit record also carries the
              // messages of every earlier failed attempt for this resource.
              result.add(COMMAND_START + new String("Error while updating the device, Please try again.")+COMMAND_END);
              byte[] deviceResponse=getResponseBytes(result);
              InputStream contentStream = new ByteArrayInputStream(deviceResponse);
              NCMAudit.getInstance().addOperationAuditRecord(Long.valueOf(r_id), "System location & Description Update", "FAILURE", user, "System location & description update failed", contentStream);
              fetched_Value=false;
              logger.finest("Error while updating the Device--" + ipAddress + "-- so Added the failure report--" + ncmEx.getCause());

          } finally {
              // Runs on success and on every exception, so the pooled target goes back to the
              // factory even when the read fails.
              NCMSnmpTargetFactory.getInstance().returnSnmpTarget(ncmSnmpTarget);
          }
        return fetched_Value;
    }
    /**
     * Joins the list's strings, in order, into one byte array. Each pass takes element i and then,
     * after ++i, element i+1, so the loop advances two at a time: for ["a","b","c"] it appends
     * "a"+"b", then "c"+"", giving "abc". A non-String element throws ClassCastException, and
     * getBytes uses the platform default charset.
     */
    public byte[] getResponseBytes(ArrayList result) throws Exception{
        String devResponse="";
        String command = "";
        String outputString = "";
        for(int i = 0; i < result.size(); i++) 
        {   
           devResponse = ((i >= result.size()) ? "" :(String) result.get(i));
           command = ((++i >= result.size()) ? "" : (String) result.get(i));
           outputString+=(devResponse + command);
        }
          return outputString.getBytes();
       }
              
    /**
     * For each resource, resolves a host address and calls updateDeviceSysOIDMapping, first with
     * the associated profile and then with each of snmpProfiles until one returns true. An
     * exception from a profile attempt is logged with its stack trace, and the next profile is
     * tried.
     */
    public void startSysOIDUpdation(List<Long> resourceIDs, String user, String[] snmpProfiles) {
        HashMap<String, String> cred = new HashMap<String, String>();
        for(long resourceId :resourceIDs) {
            String hostname = null;
                try{
                    // The IP address is preferred, and the host name is used only if that lookup
                    // throws. The fallback lookup and getAssociatedSNMPProfile sit outside any
                    // try, so an exception from either ends the whole method and skips the
                    // remaining resources.
                    hostname = RESTApiQueryUtil.getInstance().ipAddrforResId(resourceId);
                }catch(Exception e) {
                    hostname = RESTApiQueryUtil.getInstance().getHostNameForResourceID(resourceId);
                }
                // A null address and name means the resource is skipped with no log entry.
                if(hostname!=null) {
                    String profile = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId);
                    boolean updated = false;
                    if(profile!=null) {
                        cred.clear();
                        try {
                           // The same five-character prefix removal as in startSyslocDescUpdation
                           // gives the bare profile name that getCredentialMapFromSNMPProfile
                           // takes.
                           cred = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profile.substring(5));
                           updated = RESTApiQueryUtil.getInstance().updateDeviceSysOIDMapping(resourceId,hostname,cred);
                        }catch(Exception e) {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e.printStackTrace(pw);
                            String sStackTrace = sw.toString(); // stack trace as a string
                            logger.log(Level.SEVERE, "Exception occurred while updating sysoid for :: "+resourceId +" :: " + hostname + " :: Exception : " + sStackTrace);
                        }
                    }
                    // Fallback profiles run when there was no associated profile, when it threw,
                    // or when its update returned false; a success remaps the device in the same
                    // way as startSyslocDescUpdation.
                    if(!updated) {
                        for(String snmpProfile:snmpProfiles) {
                            cred.clear();
                        try {
                            cred = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(snmpProfile);
                            updated = RESTApiQueryUtil.getInstance().updateDeviceSysOIDMapping(resourceId,hostname,cred);
                            if(updated) {
                                long profileId = RESTApiQueryUtil.getInstance().getSNMPProfileIDFromName("Snmp_"+snmpProfile);
                                if(profileId!=-1L) {
                                    RESTApiQueryUtil.getInstance().updateDeviceSNMPMapping(new long[]{resourceId},profileId);                          
                                }
                                break;
                            }
                        }catch(Exception e) {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e.printStackTrace(pw);
                            String sStackTrace = sw.toString(); // stack trace as a string
                            logger.log(Level.SEVERE, "Exception occurred while updating sysoid for :: "+resourceId +" :: " + hostname + " :: Exception : " + sStackTrace);
                        }
                        }
                    }
                }
               
            
        }
    }
    /**
     * Records the current time and a SUCCESS or FAILURE status for one resource in
     * NCMIntfVlanTimeDetails. The resource's row is inserted on first use and updated on later
     * calls.
     */
    public void modifyIntfVlanLastUpdatedTime(Long resourceID, String type, boolean isSuccess) throws Exception{
        
        try{
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.constructDataObject();
            SelectQuery sq= new SelectQueryImpl(new Table("NCMIntfVlanTimeDetails"));
            sq.addSelectColumn(new Column("NCMIntfVlanTimeDetails", "*"));
            Criteria criteria1 = new Criteria(new Column("NCMIntfVlanTimeDetails","RESOURCEID"),resourceID, 0);
            sq.setCriteria(criteria1);
            dobj=persistence.get(sq);
            Row row = null;
            // Column names are built by prefixing type, so a type of X writes XLASTCHANGE and
            // XSTATUS; a prefix that names no existing columns makes the write fail, and the catch
            // only logs that failure.
            String status = isSuccess?"SUCCESS":"FAILURE"; 
            Timestamp timestamp= new Timestamp(new Date().getTime());
            
            // An empty result means the resource has no row yet, so one is created with RESOURCEID
            // set, and the columns for other prefixes are left unset.
            if(dobj.isEmpty()){
                row = new Row("NCMIntfVlanTimeDetails");
                row.set("RESOURCEID",resourceID);
                row.set(type+ "LASTCHANGE", timestamp);
                row.set(type+ "STATUS", status);
                dobj.addRow(row);    
            }
            else {
               row = dobj.getFirstRow("NCMIntfVlanTimeDetails");
               row.set(type+ "LASTCHANGE", timestamp);
               row.set(type+ "STATUS", status);
               dobj.updateRow(row);
            }
            // A single update call persists either the new row or the modified one.
            persistence.update(dobj);
        }catch(Exception e) {
            // Every failure is logged and swallowed, so callers never see an exception despite the
            // throws clause.
            logger.log(Level.SEVERE, "Exception while updating lastmodified time of interface/vlan", e);
        }
    }
}
