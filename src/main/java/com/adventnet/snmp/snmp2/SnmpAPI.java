package com.adventnet.snmp.snmp2;

import com.adventnet.snmp.snmp2.security.community.SnmpCommunityTable;
import com.adventnet.snmp.snmp2.usm.USMUserTable;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpUtils;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * The SNMP stack of one process: its constants, the open sessions, the request id source, the
 * security provider with the USM user and community tables, the engine and target tables, and
 * the thread that retries and times out the requests of all sessions.
 */
public class SnmpAPI extends Thread
{
	/* versions */
	public static final int SNMP_V1 = 0;
	public static final int SNMP_V2 = 1;
	public static final int SNMP_V3 = 3;
	public static final int SNMP_PORT = 161;

	/* PDU commands */
	public static final byte GETREQ = (byte) 0xA0;
	public static final byte GETNEXTREQ = (byte) 0xA1;
	public static final byte GETRESP = (byte) 0xA2;
	public static final byte SETREQ = (byte) 0xA3;
	public static final byte TRPREQ = (byte) 0xA4;
	public static final byte GETBULKREQ = (byte) 0xA5;
	public static final byte INFORM_REQ = (byte) 0xA6;
	public static final byte TRP2REQ = (byte) 0xA7;
	public static final byte REPORT = (byte) 0xA8;
	public static final byte GET_REQ_MSG = GETREQ;
	public static final byte GETNEXT_REQ_MSG = GETNEXTREQ;
	public static final byte GET_RSP_MSG = GETRESP;
	public static final byte SET_REQ_MSG = SETREQ;
	public static final byte TRP_REQ_MSG = TRPREQ;
	public static final byte GETBULK_REQ_MSG = GETBULKREQ;
	public static final byte INFORM_REQ_MSG = INFORM_REQ;
	public static final byte TRP2_REQ_MSG = TRP2REQ;
	public static final byte REPORT_MSG = REPORT;

	/* variable types */
	public static final byte INTEGER = 0x02;
	public static final byte BITSTRING = 0x03;
	public static final byte STRING = 0x04;
	public static final byte NULLOBJ = 0x05;
	public static final byte OBJID = 0x06;
	public static final byte IPADDRESS = 0x40;
	public static final byte COUNTER = 0x41;
	public static final byte GAUGE = 0x42;
	public static final byte UNSIGNED32 = 0x42;
	public static final byte TIMETICKS = 0x43;
	public static final byte OPAQUE = 0x44;
	public static final byte COUNTER64 = 0x46;
	public static final byte NOSUCHOBJECTEXP = (byte) 0x80;
	public static final byte NOSUCHINSTANCEEXP = (byte) 0x81;
	public static final byte ENDOFMIBVIEWEXP = (byte) 0x82;

	/* v3 */
	public static final int NO_AUTH = 20;
	public static final int MD5_AUTH = 21;
	public static final int SHA_AUTH = 22;
	public static final int NO_PRIV = 51;
	public static final int CBC_DES = 50;
	public static final int CFB_AES_128 = 49;
	/** the user name of engine-id discovery requests */
	public static final String v3EngineIDUserName = "initial";

	/** prints the traffic of all sessions */
	public boolean DEBUG = false;

	private static int debugLevel = 0;
	private static int performanceLevel = 0;

	Vector sessionList = new Vector();
	private Hashtable groups = new Hashtable();

	SecurityProvider securityProvider;
	boolean commAuthFlag = false;
	SnmpNotifyModule notifyModule;
	private boolean notificationFiltering = false;

	private SnmpEngineTable engineTable = new SnmpEngineTable();
	private SnmpTargetAddrTable targetAddrTable = new SnmpTargetAddrTable();
	private SnmpTargetAddrExtTable targetAddrExtTable = new SnmpTargetAddrExtTable();
	private SnmpTargetParamsTable targetParamsTable = new SnmpTargetParamsTable();
	private ACMProvider acmProvider = new ACMProvider();
	private byte[] snmpEngineID;
	private boolean v3DatabaseFlag = false;

	private static final Random random = new Random();
	private int reqid = random.nextInt(0x3fffffff) + 1;
	private int msgid = random.nextInt(0x3fffffff) + 1;

	private boolean started = false;
	private volatile boolean closed = false;

	public SnmpAPI()
	{
		super("SnmpAPI");
		setDaemon(true);
		securityProvider = new SecurityProvider(this);
		snmpEngineID = SnmpEngineTable.localEngineID();
		start();
	}

	/** Starts the request monitor; it runs once however often this is called. */
	public synchronized void start()
	{
		if (started) return;
		started = true;
		super.start();
	}

	/** Retries and times out the outstanding requests of every open session. */
	public void run()
	{
		while (!closed) {
			Object[] s = sessionList.toArray();
			for (int i = 0; i < s.length; i++) {
				try {
					((SnmpSession) s[i]).monitorRequests();
				} catch (RuntimeException e) {
					debugPrintHigh(String.valueOf(e));
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Closes every open session and stops the monitor. */
	public void close()
	{
		Object[] s = sessionList.toArray();
		for (int i = 0; i < s.length; i++) ((SnmpSession) s[i]).close();
		closed = true;
	}

	public synchronized int genReqID()
	{
		if (++reqid <= 0) reqid = 1;
		return reqid;
	}

	public synchronized int genMsgID()
	{
		if (++msgid <= 0) msgid = 1;
		return msgid;
	}

	/* ---------------- groups (snmp group counters per local port) ---------------- */

	Object getGroupKey(String address, int port)
	{
		return address + ":" + port;
	}

	void addElement(Object key, SnmpGroup group)
	{
		groups.put(key, group);
	}

	void removeElement(String address, int port)
	{
		groups.remove(getGroupKey(address, port));
	}

	/** v3 settings kept in a database are not used by this stack. */
	void setDatabaseOperations() throws SQLException
	{
	}

	/* ---------------- security ---------------- */

	public SecurityProvider getSecurityProvider()
	{
		return securityProvider;
	}

	public USMUserTable getUSMTable()
	{
		return (USMUserTable) securityProvider.getTable(3);
	}

	public SnmpCommunityTable getCommunityTable()
	{
		return (SnmpCommunityTable) securityProvider.getTable(1);
	}

	/** Authenticate received v1/v2c messages against the community table. */
	public void setCommunityAuthentication(boolean flag)
	{
		commAuthFlag = flag;
	}

	public SnmpEngineTable getSnmpEngine()
	{
		return engineTable;
	}

	public byte[] getSnmpEngineID()
	{
		return (byte[]) snmpEngineID.clone();
	}

	public void setSnmpEngineID(byte[] id)
	{
		if (id != null) snmpEngineID = (byte[]) id.clone();
	}

	/** The database connection of the v3 tables; null, as this stack keeps them in memory. */
	public static java.sql.Connection getConnection()
	{
		return null;
	}

	public boolean isV3DatabaseFlag()
	{
		return v3DatabaseFlag;
	}

	public SnmpTargetAddrTable getTargetAddrTable()
	{
		return targetAddrTable;
	}

	public SnmpTargetAddrExtTable getTargetAddrExtTable()
	{
		return targetAddrExtTable;
	}

	public SnmpTargetParamsTable getTargetParamsTable()
	{
		return targetParamsTable;
	}

	public ACMProvider getACMProvider()
	{
		return acmProvider;
	}

	public boolean isNotificationFiltering()
	{
		return notificationFiltering;
	}

	/** Sends notifications through the notify, target and filter tables (SnmpSession.sendNotification). */
	public void setNotificationFiltering(boolean flag)
	{
		notificationFiltering = flag;
		if (flag && notifyModule == null) notifyModule = new SnmpNotifyModule();
	}

	/* ---------------- logging ---------------- */

	public void setDebug(boolean debug)
	{
		DEBUG = debug;
	}

	public boolean getDebug()
	{
		return DEBUG;
	}

	/** Level of the method-level debug log: 0 off, 1 public calls, 2 internal calls too. */
	public static void setDebugLevel(int level)
	{
		debugLevel = level;
	}

	public static void setPerformanceLevel(int level)
	{
		performanceLevel = level;
	}

	public static boolean isDebugLog(int level)
	{
		return debugLevel >= level && debugLevel > 0;
	}

	public static boolean isPerformanceLog(int level)
	{
		return performanceLevel >= level && performanceLevel > 0;
	}

	public static void debugLogging(String method, String cls, String msg)
	{
		log(cls + "." + method + ": " + msg);
	}

	public static void performanceLogging(String method, String cls, long millis)
	{
		log(cls + "." + method + " took " + millis + " ms");
	}

	/** Translates a message through the resource bundle of the stack. */
	public static String i18n(String msg)
	{
		return SnmpUtils.getString(msg);
	}

	public void logMessage(String msg)
	{
		log(msg);
	}

	public static void debugPrintLow(String msg)
	{
		log(msg);
	}

	public static void debugPrintMedium(String msg)
	{
		log(msg);
	}

	public static void debugPrintHigh(String msg)
	{
		log(msg);
	}

	public static void logErrorMessage(String msg)
	{
		if (LogManager.getLogClients() != null) LogManager.logErrorMessage(msg);
		else System.err.println(msg);
	}

	private static void log(String msg)
	{
		if (LogManager.getLogClients() != null) LogManager.logMessage(msg);
	}
}
