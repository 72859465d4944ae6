package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SecurityProvider;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.usm.USMUserTable;
import com.adventnet.utils.SnmpUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * What the SNMP beans share: the agent (host, port, version, community or v3 user), timeout and
 * retries, the MIBs, the error of the last request, and one SNMP session of the process through
 * which all beans that were not given a session of their own send.
 */
public class SnmpServer implements Serializable, CustomizerTemplate
{
	public static final int SNMP_VERSION_1 = 0;
	public static final int SNMP_VERSION_2C = 1;
	public static final int SNMP_VERSION_3 = 3;

	private static SnmpAPI sharedApi;
	private static SnmpSession sharedSession;
	private static int sharedUsers;
	private static MibOperations sharedMibs;

	transient SnmpSession session;
	private transient boolean ownSession;
	transient MibOperations mibOps;

	String targetHost = "localhost";
	int targetPort = 161;
	String community = "public";
	String writeCommunity;
	int version = SNMP_VERSION_1;
	/** milliseconds */
	int timeout = 5000;
	int retries = 0;
	boolean debug;
	boolean pduDebug;
	int clientID;

	String principal = "";
	String authPassword;
	String privPassword;
	int authProtocol = SnmpAPI.NO_AUTH;
	int privProtocol = SnmpAPI.NO_PRIV;
	byte securityLevel = 0;
	int securityModel = 3;
	String contextName;
	String contextID;
	boolean validateUser = true;
	/** 1: the agent is addressed by host and port */
	int protocol = 1;
	/** listeners of the asynchronous v3 handshake */
	Vector discoveryTimeSyncListener = new Vector();

	int errorCode;
	String errorString = "";

	public SnmpServer()
	{
		synchronized (SnmpServer.class) {
			if (sharedSession == null || !sharedSession.isSessionEstablished()) {
				if (sharedApi == null) sharedApi = new SnmpAPI();
				SnmpSession s = new SnmpSession(sharedApi);
				try {
					s.open();
				} catch (SnmpException e) {
					errorCode = ErrorMessages.SESSION_ERROR;
					errorString = e.getMessage();
				}
				sharedSession = s;
			}
			if (sharedMibs == null) sharedMibs = new MibOperations();
			sharedUsers++;
			session = sharedSession;
			mibOps = sharedMibs;
		}
	}

	/** A bean that sends through the given session and resolves names with the given MIBs. */
	public SnmpServer(SnmpSession session, MibOperations mibOps)
	{
		this.session = session;
		this.ownSession = true;
		this.mibOps = mibOps == null ? new MibOperations() : mibOps;
	}

	/** Lets go of the shared session; it is closed when its last bean lets go. */
	public void releaseResources()
	{
		if (ownSession) return;
		synchronized (SnmpServer.class) {
			if (session == sharedSession && --sharedUsers <= 0) {
				sharedSession.close();
				sharedSession = null;
				sharedUsers = 0;
			}
			session = null;
		}
	}

	SnmpSession session()
	{
		if (session == null) {
			SnmpServer s = new SnmpServer();
			session = s.session;
		}
		return session;
	}

	/* ---------------- settings ---------------- */

	public String getTargetHost()
	{
		return targetHost;
	}

	public void setTargetHost(String host)
	{
		targetHost = host;
	}

	public int getTargetPort()
	{
		return targetPort;
	}

	public void setTargetPort(int port)
	{
		if (port > 0 && port < 65536) targetPort = port;
	}

	public String getCommunity()
	{
		return community;
	}

	public void setCommunity(String community)
	{
		this.community = community;
	}

	public void setWriteCommunity(String community)
	{
		writeCommunity = community;
	}

	public int getSnmpVersion()
	{
		return version;
	}

	/** 0 v1, 1 v2c, 3 v3 (other values are ignored). */
	public void setSnmpVersion(int version)
	{
		if (version == SNMP_VERSION_1 || version == SNMP_VERSION_2C || version == SNMP_VERSION_3) this.version = version;
	}

	/** Timeout in seconds. */
	public int getTimeout()
	{
		return timeout / 1000;
	}

	public void setTimeout(int seconds)
	{
		if (seconds >= 0) timeout = seconds * 1000;
	}

	public void setTimeoutInMilliSec(int millis)
	{
		if (millis >= 0) timeout = millis;
	}

	public int getRetries()
	{
		return retries;
	}

	public void setRetries(int retries)
	{
		if (retries >= 0) this.retries = retries;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public boolean getDebug()
	{
		return debug;
	}

	/** Prints the packets of this bean's requests to the log clients. */
	public void enableDebugForPDU(boolean debug)
	{
		pduDebug = debug;
	}

	/** The log client (LogManager) that gets this bean's packet debug output. */
	public void setClientID(int id)
	{
		clientID = id;
	}

	public void setTimeToWait(int millis)
	{
		session().setTimeToWait(millis);
	}

	public void setPrincipal(String principal)
	{
		this.principal = principal == null ? "" : principal;
	}

	public String getPrincipal()
	{
		return principal;
	}

	public void setAuthPassword(String password)
	{
		authPassword = password;
	}

	public void setPrivPassword(String password)
	{
		privPassword = password;
	}

	/** 20 none, 21 MD5, 22 SHA. */
	public void setAuthProtocol(int protocol)
	{
		authProtocol = protocol;
	}

	/** 51 none, 50 DES, 49 AES-128. */
	public void setPrivProtocol(int protocol)
	{
		privProtocol = protocol;
	}

	/** 0 noAuthNoPriv, 1 authNoPriv, 3 authPriv. */
	public void setSecurityLevel(byte level)
	{
		securityLevel = level;
	}

	public void setSecurityModel(int model)
	{
		securityModel = model;
	}

	public void setContextName(String name)
	{
		contextName = name;
	}

	public void setContextID(String id)
	{
		contextID = id;
	}

	/** Whether create_v3_tables checks the user by synchronizing the time. */
	public void validateUser(boolean validate)
	{
		validateUser = validate;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorString()
	{
		return errorString;
	}

	void setError(int code)
	{
		errorCode = code;
		errorString = ErrorMessages.getErrorString(code);
	}

	void setError(int code, String text)
	{
		errorCode = code;
		errorString = text;
	}

	void clearError()
	{
		errorCode = 0;
		errorString = "";
	}

	public MibOperations getMibOperations()
	{
		return mibOps;
	}

	public void setMibOperations(MibOperations mibOps)
	{
		if (mibOps != null) this.mibOps = mibOps;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		synchronized (SnmpServer.class) {
			if (sharedMibs == null) sharedMibs = new MibOperations();
			mibOps = sharedMibs;
		}
	}

	/** Loads the space-separated MIB files (or modules) for name resolution. */
	public void loadMibs(String mibs) throws Exception
	{
		mibOps.loadMibModules(mibs);
	}

	public SecurityProvider getSecurityProvider()
	{
		return session().getSnmpAPI().getSecurityProvider();
	}

	/* ---------------- v3 ---------------- */

	public boolean isSupportedSecurityModel(int model)
	{
		return getSecurityProvider().isSupportedSecurityModel(model);
	}

	/** Registers the USM security model (3) when it is not yet. */
	public void initSecurityProvider() throws SnmpException
	{
		SecurityProvider sp = getSecurityProvider();
		if (!sp.isSupportedSecurityModel(3)) {
			sp.registerSecurityModel(3, "com.adventnet.snmp.snmp2.usm.USMUserTable", "com.adventnet.snmp.snmp2.usm.USMUserEntry");
			sp.createTable(3);
		}
	}

	/** The v3 tables live in memory and are not saved to files. */
	public boolean isSerialize()
	{
		return false;
	}

	public SnmpEngineTable getSnmpEngineTable()
	{
		return session().getSnmpAPI().getSnmpEngine();
	}

	public USMUserTable getUSMTable()
	{
		return session().getSnmpAPI().getUSMTable();
	}

	public boolean isV3DatabaseFlag()
	{
		return session().getSnmpAPI().isV3DatabaseFlag();
	}

	/** Gives the user the protocols and passwords, so its keys are localized to engineID. */
	public void updateEntry(USMUserEntry user, byte[] engineID, int authProtocol, String authPassword,
			String privPassword, int privProtocol)
	{
		user.setEngineID(engineID);
		boolean auth = (authProtocol == SnmpAPI.MD5_AUTH || authProtocol == SnmpAPI.SHA_AUTH)
				&& authPassword != null && authPassword.length() > 0;
		user.setAuthProtocol(auth ? authProtocol : SnmpAPI.NO_AUTH);
		user.setAuthPassword(auth ? authPassword.getBytes() : null);
		boolean priv = auth && privPassword != null && privPassword.length() > 0
				&& (privProtocol == SnmpAPI.CBC_DES || privProtocol == SnmpAPI.CFB_AES_128);
		user.setPrivProtocol(priv ? privProtocol : SnmpAPI.NO_PRIV);
		user.setPrivPassword(priv ? privPassword.getBytes() : null);
	}

	/**
	 * Makes the v3 user of this bean usable (error code -1 then): 1 when it was set up now, -3 when it already was
	 * with these settings, 0 when the version is not v3, -1 when the engine could not be
	 * discovered, -2 when the time could not be synchronized.
	 */
	public int create_v3_tables()
	{
		if (version != SNMP_VERSION_3) {
			setError(ErrorMessages.NOT_V3);
			return 0;
		}
		SnmpEngineEntry engine = getSnmpEngineTable().getEntry(targetHost, targetPort);
		if (engine != null && engine.getEngineID() != null && engine.getEngineID().length > 0) {
			USMUserEntry u = getUSMTable().getEntry(principal.getBytes(), engine.getEngineID());
			if (u != null && sameSettings(u)) {
				// a ready v3 user reads error code -1 (no request failed), as the callers test
				setError(-1, "");
				return -3;
			}
		}
		return manage_v3_tables();
	}

	private boolean sameSettings(USMUserEntry u)
	{
		USMUserEntry probe = new USMUserEntry(principal.getBytes(), u.getEngineID());
		updateEntry(probe, u.getEngineID(), authProtocol, authPassword, privPassword, privProtocol);
		return probe.getAuthProtocol() == u.getAuthProtocol() && probe.getPrivProtocol() == u.getPrivProtocol()
				&& Arrays.equals(probe.getAuthPassword(), u.getAuthPassword())
				&& Arrays.equals(probe.getPrivPassword(), u.getPrivPassword());
	}

	/** Discovers the engine, registers the user anew and synchronizes the time; codes as create_v3_tables. */
	public int manage_v3_tables()
	{
		if (version != SNMP_VERSION_3) {
			setError(ErrorMessages.NOT_V3);
			return 0;
		}
		SnmpSession s = session();
		SnmpEngineEntry engine = new SnmpEngineEntry(targetHost, targetPort);
		byte[] engineID;
		try {
			engineID = engine.discoverSnmpEngineID(s, timeout, retries);
		} catch (Exception e) {
			engineID = null;
		}
		if (engineID == null || engineID.length == 0) {
			setError(ErrorMessages.DISCOVERY_FAILED);
			return -1;
		}
		engine.setEngineID(engineID);
		getSnmpEngineTable().addEntry(engine);
		USMUserEntry user = new USMUserEntry(principal.getBytes(), engineID);
		updateEntry(user, engineID, authProtocol, authPassword, privPassword, privProtocol);
		user.setEngineEntry(engine);
		getUSMTable().removeEntry(user.getUserName(), engineID, engine.getRemoteHost());
		getUSMTable().addEntry(user, engine.getRemoteHost());
		if (user.getSecurityLevel() != 0 && validateUser) {
			SnmpPDU pdu = newPDU(SnmpAPI.GETREQ);
			pdu.addNull(new SnmpOID(".1.3.6.1.2.1.1.3.0"));
			SnmpPDU resp = request(pdu);
			if (resp == null) {
				if (errorCode == ErrorMessages.REQUEST_TIMED_OUT) setError(ErrorMessages.TIME_SYNC_FAILED);
				return -2;
			}
		}
		setError(-1, "");
		return 1;
	}

	public void addV3HandShakeResultListener(V3HandShakeResultListener listener)
	{
		discoveryTimeSyncListener.addElement(listener);
	}

	public void removeV3HandShakeResultListener(V3HandShakeResultListener listener)
	{
		discoveryTimeSyncListener.removeElement(listener);
	}

	/**
	 * Discovers the engine and synchronizes the time of this bean's v3 user in the background
	 * (AsyncV3HandShake); the handshake listeners are told how it ended.
	 */
	public void performV3HandShake()
	{
		session();
		AsyncV3HandShake h = new AsyncV3HandShake(this);
		h.setTargetHost(targetHost);
		h.setTargetPort(targetPort);
		h.setPrincipal(principal);
		h.setAuthProtocol(authProtocol);
		h.setPrivProtocol(privProtocol);
		// the handshake's passwords default to "" (it takes no null password)
		if (authPassword != null) h.setAuthPassword(authPassword);
		if (privPassword != null) h.setPrivPassword(privPassword);
		session.addSnmpClient(h);
		h.performDiscoveryTimeSync();
	}

	/* ---------------- requests ---------------- */

	/** A PDU addressed to the target with this bean's version and security. */
	SnmpPDU newPDU(byte command)
	{
		SnmpPDU pdu = new SnmpPDU();
		pdu.setCommand(command);
		pdu.setVersion(version);
		pdu.setRemoteHost(targetHost);
		pdu.setRemotePort(targetPort);
		pdu.setTimeout(timeout);
		pdu.setRetries(retries);
		pdu.setDebug(pduDebug);
		if (clientID != 0) pdu.setClientID(clientID);
		if (version == SNMP_VERSION_3) {
			pdu.setUserName(principal.getBytes());
			if (contextName != null) pdu.setContextName(contextName.getBytes());
			if (contextID != null && contextID.length() > 0) pdu.setContextID(contextID.getBytes());
		} else {
			pdu.setCommunity(community);
			if (writeCommunity != null) pdu.setWriteCommunity(writeCommunity);
		}
		return pdu;
	}

	private static final String USM_STATS = ".1.3.6.1.6.3.15.1.1.";

	/**
	 * Sends and waits; gives the response, or null with the error set (timeout, report, or the
	 * error status of the response, which is also returned).
	 */
	SnmpPDU request(SnmpPDU pdu)
	{
		clearError();
		if (targetHost == null || pdu.getAddress() == null) {
			setError(ErrorMessages.UNKNOWN_ERROR, SnmpUtils.getString("Unknown host") + " " + targetHost);
			return null;
		}
		SnmpPDU resp;
		try {
			resp = session().syncSend(pdu);
		} catch (SnmpException e) {
			setError(ErrorMessages.UNKNOWN_ERROR, e.getMessage());
			return null;
		}
		if (resp == null) {
			setError(ErrorMessages.REQUEST_TIMED_OUT);
			return null;
		}
		if (resp.getCommand() == SnmpAPI.REPORT) {
			setError(reportCode(resp));
			return null;
		}
		if (resp.getErrstat() != 0) setError(resp.getErrstat());
		return resp;
	}

	/** The error code of a v3 report (the usmStats counter it carries). */
	static int reportCode(SnmpPDU resp)
	{
		String oid = resp.getVariableBindings().isEmpty() ? "" : resp.getObjectID(0).toString();
		if (oid.startsWith(USM_STATS) && oid.length() > USM_STATS.length()) {
			switch (oid.charAt(USM_STATS.length())) {
				case '1': return ErrorMessages.UNSUPPORTED_SEC_LEVEL;
				case '2': return ErrorMessages.NOT_IN_TIME_WINDOW;
				case '3': return ErrorMessages.UNKNOWN_USER;
				case '4': return ErrorMessages.UNKNOWN_ENGINE_ID;
				case '5': return ErrorMessages.WRONG_DIGEST;
				case '6': return ErrorMessages.DECRYPTION_ERROR;
				default: break;
			}
		}
		return ErrorMessages.UNKNOWN_ERROR;
	}

	/** Whether oid lies in the subtree of root. */
	public static boolean isInSubTree(SnmpOID root, SnmpOID oid)
	{
		return oid != null && root != null && oid.isUnder(root);
	}
}
