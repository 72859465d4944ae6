/*
 * Keeps one shared pool of SnmpRequestServer beans spread over a capped number of utility SNMP
 * sessions, and routes their asynchronous results to per-request handlers. Callers take a server
 * with get(), configure it with initSNMPV1RequestServer or an initSNMPV3RequestServer variant,
 * register a handler under the request ID with put(), and must hand the server back with
 * returnRequestServer. Each server's listener removes the matching handler from requestMap and
 * calls processResponse. If no handler is registered yet, the event goes onto reqSvrEvtQueue,
 * where a background thread retries the lookup for about a second before logging it. A second
 * thread evicts handlers left in requestMap for more than 15 minutes.
 */
package com.adventnet.ncm.snmp;

import com.adventnet.me.opmanager.server.snmp.OPMSnmpAPIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMSNMPRequestServer{
	
	 private static Logger logger = Logger.getLogger(NCMSNMPRequestServer.class.getName());

    /**
     * Volatile so the double-checked null test in getInstance sees a fully constructed instance.
     */
    private static volatile NCMSNMPRequestServer reqServer = null;
    /**
     * Pool of idle servers; its capacity equals the number of servers created at startup.
     */
    private ArrayBlockingQueue<SnmpRequestServer> reqSvrQueue;
    private ArrayBlockingQueue<SnmpRequestServer> reqSvrQueueForInterface;
    private LinkedBlockingQueue<ResultEvent> reqSvrEvtQueue ;
    /**
     * These three statics are assigned in the constructor from polling properties, so they hold
     * valid values only once getInstance has run.
     */
    private static int maxSnmpReqServerPerSession;
    private static int snmpSessionCount;
    private static int maxSnmpSessionCount;
    private MibOperations mibOps;
    private int i = 0;
    /**
     * Pending handlers keyed by SNMP request ID. Result listener threads, the processor thread,
     * the cleanup thread and callers of put all touch it concurrently, hence ConcurrentHashMap.
     */
    private Map<Integer, NCMSnmpReponseHandler> requestMap;
    private OPMSnmpAPIUtil opmSnmpAPIUtil = OPMSnmpAPIUtil.getInstance();
    
    public static final String HOSTNAME = "hostname";
    public static final String SNMP_PORT = "port";
    public static final String READ_COMMUNITY = "community";
    public static final String WRITE_COMMUNITY = "WriteCommunity";
    public static final String SNMP_VERSION = "VER_TYPE";
    public static final String CONTEXT_NAME ="contextName";
    public static final String USER_NAME ="userName";
    public static final String AUTH_PROTOCOL ="authProtocol";
    public static final String AUTH_PASSWORD ="authPassword";
    public static final String PRIV_PROTOCOL ="privProtocol";
    public static final String PRIV_PASSWORD ="privPassword";
    
    /**
     * Numeric protocol codes passed straight to SnmpRequestServer; the map-based V3 initializer
     * also accepts them in their string form, for example "21" for MD5_AUTH.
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
     * The first call builds the pool and starts both background threads; later calls return the
     * same instance.
     */
    public static NCMSNMPRequestServer getInstance() {

        if (reqServer == null) {

            synchronized (NCMSNMPRequestServer.class) {

                reqServer = reqServer == null ? new NCMSNMPRequestServer()
                        : reqServer;
            }
        }

        return reqServer;
    }

    /**
     * A non-numeric property value makes parseInt throw here, so getInstance fails and no instance
     * is stored.
     */
    private NCMSNMPRequestServer() {
        mibOps = new MibOperations();
        maxSnmpReqServerPerSession = Integer.parseInt(opmSnmpAPIUtil.getPollingProperty("MAX_REQSVR_PER_SESSION"));
        maxSnmpSessionCount = Integer.parseInt(opmSnmpAPIUtil.getPollingProperty("MAX_SNMP_SESSION"));
        snmpSessionCount = Integer.parseInt(opmSnmpAPIUtil.getPollingProperty("SNMP_SESSION_COUNT"));
        // Clamps the session count, e.g. SNMP_SESSION_COUNT 5 with MAX_SNMP_SESSION 4 gives 4;
        // with MAX_REQSVR_PER_SESSION 10 the pool then holds 40 servers. A product below 1 makes
        // the ArrayBlockingQueue constructor throw IllegalArgumentException.
        snmpSessionCount = (snmpSessionCount > maxSnmpSessionCount ? maxSnmpSessionCount : snmpSessionCount);
        reqSvrQueue = new ArrayBlockingQueue<SnmpRequestServer>(maxSnmpReqServerPerSession * snmpSessionCount);
        reqSvrEvtQueue = new LinkedBlockingQueue<ResultEvent>();
        // requestMap and reqSvrEvtQueue are created before the threads start, because both threads
        // read them from their first loop pass.
        requestMap = new ConcurrentHashMap<Integer, NCMSnmpReponseHandler>();
        (new Thread(new NCMSnmpResponseProccessor())).start();
        (new Thread(new NCMSnmpRespHandlerCleanupThread())).start();
        initializeSnmpRequestServer();
    }

    private void initializeSnmpRequestServer() {
        // Fills the queue to exactly its capacity, so put never has to wait here.
        int maxSnmpReqServer = maxSnmpReqServerPerSession * snmpSessionCount;
        for (int i = 0; i < maxSnmpReqServer; i++) {
            try {
                SnmpRequestServer reqSvr = createRequestServer();
                reqSvrQueue.put(reqSvr);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Assigns sessions round-robin through the instance counter i, not the loop variable of the
     * same name in initializeSnmpRequestServer. With 4 sessions, names run _0, _1, _2, _3, _0,
     * ..., so 40 servers end up 10 per session.
     */
    private SnmpRequestServer createRequestServer() {
        String sessionName;
        if (snmpSessionCount > 1) {
            sessionName = "NCMSnmpSession_Utility_" + (i++);
            if (i == snmpSessionCount) {
                i = 0;
            }
        } else {
            sessionName = "NCMSnmpSession_Utility";
        }
        return createRequestServer(sessionName);
    }

    /**
     * Builds a server bound to the named utility session. Its debug flag is on when either
     * SNMPV3LOG or SNMPLOG in the system settings is "true".
     */
    private SnmpRequestServer createRequestServer(String sessionName) {
        SnmpSession snmpSession = OPMSnmpAPIUtil.getInstance().getSnmpSessionForUtility(sessionName);
        SnmpRequestServer reqSvr = new SnmpRequestServer(snmpSession, mibOps);
        Map map = OpManagerServerUtil.systemSettingsProps ;
        String v3Debug = (String) map.get("SNMPV3LOG");
        String debug = (String) map.get("SNMPLOG");
        if("true".equals(v3Debug) || "true".equals(debug)) {
        	reqSvr.setDebug(true);
        }
        else {
        	reqSvr.setDebug(Boolean.FALSE);
        }
        // Runs once per result. Removing the handler rather than reading it makes sure each
        // handler is processed at most once, whichever thread finds it first.
        ResultListener listener = new ResultListener() {

            public void setResult(ResultEvent evt) {
                try{
                    NCMSnmpReponseHandler handler = requestMap.remove(evt.getRequestID());
                    if(handler != null){
                        handler.processResponse(evt);
                    } else {
                        String error = evt.getErrorString() ;
                        if(error != null && (error.contains("Session Remote Host Unknown") ||
                                error.contains("Failed to authenticate the SecurityParameters for user"))) {
                            // unknown host and authentication failures are dropped
                        } else {
                            // This covers a response that arrives before the caller has called put
                            // for its request ID; the processor thread retries the lookup.
                            reqSvrEvtQueue.put(evt);
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // Only setResult is used; string and numeric results are ignored.
            public void setStringResult(String result) {
            }

            public void setNumericResult(long result) {
            }
        };
        reqSvr.addResultListener(listener);
        return reqSvr;
    }

    /**
     * Blocks until a server is free. The method is synchronized, so only one caller at a time
     * waits on the queue.
     */
    public synchronized SnmpRequestServer get() throws Exception {
        return reqSvrQueue.take();
    }

    /**
     * Every server taken with get must come back here. A server that is never returned shrinks the
     * pool for good, and once all are gone get blocks forever.
     */
    public void returnRequestServer(SnmpRequestServer reqSvr) {
        try {
            reqSvrQueue.put(reqSvr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    

    /**
     * The insert time is what the cleanup thread ages handlers by. A second put with the same
     * request ID replaces the earlier handler.
     */
    public void put(int reqID, NCMSnmpReponseHandler responseHandler) {
    	responseHandler.setInsertTime(System.currentTimeMillis());
        requestMap.put(reqID, responseHandler);
    }

    public void initSNMPV1RequestServer(SnmpRequestServer snmpReqServ,
                                        String hostname,
                                        int port,
                                        String community,
                                        int timeOut, int snmpRetries) {

        // Same as the full overload, with debug off.
        initSNMPV1RequestServer(snmpReqServ, hostname, port, community, timeOut,
                snmpRetries, Boolean.FALSE.booleanValue());
    }


	public void initSNMPV1RequestServer(SnmpRequestServer snmpReqServ,
			String hostname, int port, String community, int timeOut,
			int snmpRetries, boolean debug) {
        snmpReqServ.setTargetHost(hostname);
        snmpReqServ.setTimeout(timeOut);
        snmpReqServ.setRetries(snmpRetries);
        snmpReqServ.setTargetPort(port);
        snmpReqServ.setSnmpVersion(0);
        snmpReqServ.setCommunity(community);
        snmpReqServ.setDebug(debug);
    }
	
	/**
	 * Accepts protocol names or their numeric strings, e.g. "SHA" or "22" gives SHA_AUTH, and "AES
	 * 128" or "49" gives AES_128. Anything unrecognised falls back to NO_AUTH or NO_PRIV. Both
	 * protocol entries must be non-null because equals is called on them. A missing "snmpv3Debug"
	 * entry gives false through Boolean.valueOf.
	 */
	public void initSNMPV3RequestServer(SnmpRequestServer snmpReqServ,
			String hostname, int port, int timeOut, int snmpRetries,
			Map snmpV3Credentials) throws NCMException
	{
		String userName = (String)snmpV3Credentials.get(USER_NAME);
		String contextName = (String)snmpV3Credentials.get(CONTEXT_NAME);
		String authProtocol = (String)snmpV3Credentials.get(AUTH_PROTOCOL);
		String authPassword = (String)snmpV3Credentials.get(AUTH_PASSWORD);
		String privProtocol = (String)snmpV3Credentials.get(PRIV_PROTOCOL);
		String privPassword = (String)snmpV3Credentials.get(PRIV_PASSWORD);
		String v3Debug = (String)snmpV3Credentials.get("snmpv3Debug");
		int authProtocolVal = NO_AUTH;
		int privProtocolVal = NO_PRIV;
		if(authProtocol.equals("MD5") || authProtocol.equals(""+MD5_AUTH))
		{
			authProtocolVal = MD5_AUTH;
		}
		else if(authProtocol.equals("SHA") || authProtocol.equals(""+SHA_AUTH))
		{
			authProtocolVal = SHA_AUTH;
		}
		else if(authProtocol.equals("SHA-256") || authProtocol.equals("23"))
		{
			authProtocolVal = 23;
		}
		else if(authProtocol.equals("SHA-512") || authProtocol.equals("24"))
		{
			authProtocolVal = 24;
		}
		else
		{
			authProtocolVal = NO_AUTH;
		}
		// The privacy protocol is first normalised to a label here, then the switch below maps
		// that label to its numeric code.
		if(privProtocol.equals(""+DES) || privProtocol.equals("DES"))
		{
			privProtocol = "DES";
		}
		else if(privProtocol.equals(""+AES_128) || privProtocol.equals("AES 128"))
		{
			privProtocol = "AES-128";
		}
		else if(privProtocol.equals(""+AES_192) || privProtocol.equals("AES 192"))
		{
			privProtocol = "AES-192";
		}
		else if(privProtocol.equals(""+AES_256) || privProtocol.equals("AES 256"))
		{
			privProtocol = "AES-256";
		}
		else
		{
			privProtocol = "NO_PRIV";
		}
		switch(privProtocol){
		case "DES":
		{
			privProtocolVal = DES;
			break;
		}
		case "AES-128":
		{
			privProtocolVal = AES_128;
			break;
		}
		case "AES-192":
		{
			privProtocolVal = AES_192;
			break;
		}
		case "AES-256":
		{
			privProtocolVal = AES_256;
			break;
		}
		default:
		{
			privProtocolVal = NO_PRIV;
			break;
		}
		}
		// Passwords are dropped when their protocol is off, so the later level computation and
		// password setters see null.
		authPassword = ((authProtocolVal == NO_AUTH) ? null : authPassword);
		privPassword = ((privProtocolVal == NO_PRIV) ?  null : privPassword);
		// Uses security model 3 for this map-based path.
		initSNMPV3RequestServer(snmpReqServ, hostname, port, timeOut, snmpRetries, userName, contextName, authProtocolVal, authPassword, privProtocolVal, privPassword, 3,Boolean.valueOf(v3Debug).booleanValue());
		
		
	}
	
	/**
	 * Reads the credentials from the SnmpV3ConnectionSpec and USMParams rows. AuthProtocol,
	 * PrivProtocol and SecurityModel must be non-null, since intValue is called on each.
	 */
	public void initSnmpV3TargetUsingDO(SnmpRequestServer snmpReqServ, String ipAddress, int port, int timeOut, int retries, DataObject cSpecDO) throws DataAccessException, NCMException {
		Row v3CSpecRow = cSpecDO.getRow("SnmpV3ConnectionSpec");
        Row usmParamsRow = cSpecDO.getRow("USMParams");
        String contextName = (String) v3CSpecRow.get("ContextName");
        String userName = (String) usmParamsRow.get("UserName");
        Integer authProtocol = (Integer) usmParamsRow.get("AuthProtocol");
        String authPassword = (String) usmParamsRow.get("AuthPassword");
        Integer privProtocol = (Integer) usmParamsRow.get("PrivProtocol");
        String privPassword = (String) usmParamsRow.get("PrivPassword");
        Integer securityModel = (Integer) usmParamsRow.get("SecurityModel");
        
        initSNMPV3RequestServer(snmpReqServ,ipAddress, port,timeOut, retries, userName, contextName, authProtocol.intValue(),
                authPassword, privProtocol.intValue(), privPassword, securityModel.intValue(), false);
	}

	public void initSNMPV3RequestServer(SnmpRequestServer snmpReqServ,
			String ipAddress, int port, int timeOut, int retries,
			String userName, String contextName,
			 int authProtocol, String authPassword,
			 int privProtocol, String privPassword) throws NCMException {
		// Defaults to security model 3 with debug off.
		initSNMPV3RequestServer(snmpReqServ,ipAddress, port,timeOut, retries, userName, contextName, authProtocol,
                authPassword, privProtocol, privPassword, 3, false);
	}
	
	
	public void initSNMPV3RequestServer(SnmpRequestServer snmpReqServ,
			String ipAddress, int port, int timeOut, int retries,
			String userName, String contextName,
			 int authProtocol, String authPassword,
			 int privProtocol, String privPassword, int securityModel) throws NCMException {
		// Same as the full overload, with debug off.
		initSNMPV3RequestServer(snmpReqServ,ipAddress, port,timeOut, retries, userName, contextName, authProtocol,
                authPassword, privProtocol, privPassword, securityModel, false);
	}


	/**
	 * Fully reconfigures a pooled server for SNMPv3, setting every credential field, so nothing
	 * carries over from an earlier caller.
	 */
	public void initSNMPV3RequestServer(SnmpRequestServer snmpReqServ,
			String ipAddress, int port, int timeOut, int retries,
			String userName, String contextName,
			 int authProtocol, String authPassword,
			 int privProtocol, String privPassword, int securityModel, boolean debug) throws NCMException {
		
        snmpReqServ.setTargetHost(ipAddress);
        snmpReqServ.setTargetPort(port);
        snmpReqServ.setTimeout(timeOut);
        snmpReqServ.setRetries(retries);
        snmpReqServ.setSnmpVersion(3);
        snmpReqServ.setAttemptPartial(true);
        snmpReqServ.setSecurityModel(securityModel);
        snmpReqServ.validateUser(true);
        byte securityLevel = 0;
        // Security level from the protocols: no auth gives 0, auth without privacy gives 1, auth
        // with privacy gives 3. Privacy without auth still gives 0.
        if (authProtocol != NO_AUTH && privProtocol == NO_PRIV)
            securityLevel = 1;
        else if (authProtocol != NO_AUTH && privProtocol != NO_PRIV)
            securityLevel = 3;
        snmpReqServ.setSecurityLevel(securityLevel);
        snmpReqServ.setPrincipal(userName);

        
        // An empty context name is set when none is given, so a pooled server never keeps one set
        // by an earlier caller.
        if (contextName != null && contextName.length() > 0) {
            snmpReqServ.setContextName(contextName);
        } else {
            snmpReqServ.setContextName("");
        }

        snmpReqServ.setAuthProtocol(authProtocol);
        // An empty password is passed as null, the same as an absent one.
        if (authPassword != null && authPassword.length() > 0) {
            snmpReqServ.setAuthPassword(authPassword);
        } else {
            snmpReqServ.setAuthPassword(null);
        }

        snmpReqServ.setPrivProtocol(privProtocol);
        if (privPassword != null && privPassword.length() > 0) {
            snmpReqServ.setPrivPassword(privPassword);
        } else {
            snmpReqServ.setPrivPassword(null);
        }
        snmpReqServ.setDebug(debug);
        
        // A result of -3 is treated as the v3 entry already existing; in that case
        // manage_v3_tables is called instead of failing.
        int result = snmpReqServ.create_v3_tables();
        logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target result : "+result);
        boolean alreadyExists = false;
        if(result == -3){
        	snmpReqServ.manage_v3_tables();
        	alreadyExists = true;
        }
        logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target target.getErrorCode() : "+snmpReqServ.getErrorCode());
        // Because && binds tighter than ||, this throws when creation failed with a negative
        // result other than -3, or whenever the error code is anything but -1, even after
        // manage_v3_tables.
        if ((!alreadyExists) && result < 0 || snmpReqServ.getErrorCode() != -1) {

            int errorCode = snmpReqServ.getErrorCode();
            logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorCode() : "+snmpReqServ.getErrorCode());
            logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorString() : "+snmpReqServ.getErrorString());
            throw new NCMException("Exception while creating or managing Snmp V3 tables : Error Code : " + errorCode
                    + " Error Message : " + getErrorMsgforCode(errorCode) + " Error String : " +  snmpReqServ.getErrorString());
        }
	}
	
	/**
	 * Maps selected v3 error codes to localised messages; 52 and 46 share one message, and any
	 * other code returns "NoError".
	 */
	public String getErrorMsgforCode(int errorCode) {
        String errorString = "NoError";
        if(errorCode ==  51) {
            errorString =  NmsUtil.GetString("webclient.admin.devicetype.discoveryfailed");
        } else if(errorCode == 52) {
            errorString =  NmsUtil.GetString("webclient.admin.devicetype.timesyncfailed");
        }else if(errorCode == 48) {
            errorString =  NmsUtil.GetString("webclient.admin.devicetype.incorrectauthprotocol");
        }else if(errorCode == 49) {
            errorString =  NmsUtil.GetString("webclient.admin.devicetype.incorrectprivprotocol");
        }else if(errorCode == 47) {
            errorString =  NmsUtil.GetString("webclient.admin.devicetype.incorrectengineid");
        }else if(errorCode == 46) {
            errorString =  NmsUtil.GetString("webclient.admin.devicetype.timesyncfailed");
        }else if(errorCode == 44) {
            errorString =  NmsUtil.GetString("webclient.admin.devicetype.incorrectsecuritylevel");
        }
	return errorString; 
	}

    /**
     * Drains events whose handler was not registered when the listener ran.
     */
    private class NCMSnmpResponseProccessor implements Runnable{

        public void run() {
            while (true) {
            try {
            	ResultEvent evt = reqSvrEvtQueue.take();
                int reqID = evt.getRequestID();
                NCMSnmpReponseHandler handler = requestMap.remove(reqID);
                int wait = 0;
                // Retries up to 10 times, 100 ms apart, for about a second in total. A handler
                // found at once leaves wait at 0 and one found after the first sleep leaves it at
                // 1, neither of which is logged. If none is found, the loop ends with wait at 11.
                while(handler == null && ++wait <= 10){
                    Thread.sleep(100);
                    handler = requestMap.remove(reqID);
                }
                if(wait>1){
                    NmsLogMgr.POLLUSER.log("OpmSnmpRequestServer: waitCount: "+wait+" reqID- "+reqID+" - handler:"+handler, 3);
                }
                if(handler != null){
                    handler.processResponse(evt);
                } else {
                    // Unmatched event: logs the request ID, the remote host, and the error string.
                    // When the event carries no error string, the text is derived from the PDU's
                    // error status.
                    SnmpPDU pdu = (SnmpPDU) evt.getResponse();
                    String errString = evt.getErrorString() ;
                    StringBuilder sb = new StringBuilder();
                    sb.append("OpmSnmpRequestServer: Error in response for event id ").append(evt.getRequestID());
                    if(pdu != null){
                        sb.append(" - ").append(pdu.getRemoteHost());
                        if(errString == null) {
                            errString = ErrorMessages.getErrorString(pdu.getErrstat()) ;
                        }
                    }
                    if(errString != null){
                        sb.append(" - ").append(errString) ;
                    }
                    NmsLogMgr.POLLUSER.log(sb.toString(), 3);
                }
            } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Sweeps every 15 minutes (900000 ms) and removes handlers older than that interval. Because
     * sweeps happen only every interval, a handler can survive nearly 30 minutes. For example, one
     * inserted just after a sweep is just under 15 minutes old at the next sweep, so it is kept
     * and removed only at the one after.
     */
    private class NCMSnmpRespHandlerCleanupThread implements Runnable{
        private long interval = 900000;
        public void run() {
            while (true){
                try {
                    Thread.sleep(interval);
                    NmsLogMgr.POLLUSER.log("NCMSNMPRequestServer: Inside SnmpRespHandlerCleanupThread loop.", 3);
                    Iterator<Map.Entry<Integer,NCMSnmpReponseHandler>> ite=requestMap.entrySet().iterator();
                    while (ite.hasNext()) {
                        Map.Entry<Integer,NCMSnmpReponseHandler> entry = (Map.Entry<Integer,NCMSnmpReponseHandler>)ite.next();
                        NCMSnmpReponseHandler handler = entry.getValue();
                        long diff = System.currentTimeMillis() - handler.getInsertTime();
                        if(diff > interval){
                            NmsLogMgr.POLLUSER.log("OpmSnmpRequestServer: Removing stray entry - "+entry.getKey()+" - "+handler, 3);
                            ite.remove();
                        }
                    }
                    // Logs pending handler and queued event counts after each sweep.
                    NmsLogMgr.POLLUSER.log("requestMap.size():"+requestMap.size()+", reqSvrEvtQueue.size():"+reqSvrEvtQueue.size(), 3);

                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
