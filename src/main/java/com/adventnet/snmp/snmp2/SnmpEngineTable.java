package com.adventnet.snmp.snmp2;

import com.adventnet.utils.DatabaseOperations;
import com.adventnet.utils.DatabaseTableParams;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

/** The known SNMP engines (v3 agents): engine id, boots and time per host and port. */
public class SnmpEngineTable implements Serializable
{
	private static final String serFileName = "SnmpEngine.ser";

	private Hashtable table = new Hashtable();
	/** table and columns of the engine table when v3 settings are kept in a database */
	DatabaseTableParams engParams = new DatabaseTableParams("SnmpEngineTable",
			new String[] { "HASHKEY", "HOST", "PORT", "ENGINENAME", "ENGINEID", "ENGINEBOOTS", "ENGINETIME" });
	private transient DatabaseOperations dbOps;

	/** The key of an engine entry: numeric host and port. */
	public static Object getKey(String host, int port)
	{
		String h = host;
		try {
			if (port >= 0) h = InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			h = host;
		}
		return h + ":" + port;
	}

	/** The bytes as lower-case hex, two digits each. */
	public static String getByteString(byte[] b, int off, int len)
	{
		if (b == null || off < 0 || len < 0 || off + len > b.length) return "";
		StringBuffer sb = new StringBuffer();
		for (int i = off; i < off + len; i++) {
			int ch = b[i] & 0xff;
			if (ch < 0x10) sb.append('0');
			sb.append(Integer.toHexString(ch));
		}
		return sb.toString();
	}

	/** An engine id for this stack (RFC 3411 format 4: enterprise, then random octets). */
	static byte[] localEngineID()
	{
		byte[] id = new byte[13];
		id[0] = (byte) 0x80;
		id[1] = 0;
		id[2] = 0;
		id[3] = 0x09;
		id[4] = 0x05;
		byte[] r = new byte[8];
		new SecureRandom().nextBytes(r);
		System.arraycopy(r, 0, id, 5, 8);
		return id;
	}

	DatabaseOperations getDbOps()
	{
		if (dbOps == null) dbOps = new DatabaseOperations();
		return dbOps;
	}

	public synchronized boolean addEntry(SnmpEngineEntry entry)
	{
		if (entry == null) return false;
		table.put(entry.getHashKey(), entry);
		return true;
	}

	public synchronized boolean removeEntry(SnmpEngineEntry entry)
	{
		return entry != null && table.remove(entry.getHashKey()) != null;
	}

	/** Removes the entry of host and port (port -1: the entry keyed by a transport's session id). */
	public synchronized boolean removeEntry(String host, int port)
	{
		Object key = port == -1 ? (Object) host : getKey(host, port);
		return table.remove(key) != null;
	}

	public synchronized SnmpEngineEntry getEntry(String host, int port)
	{
		if (host == null) return null;
		Object key = port == -1 ? (Object) host : getKey(host, port);
		return (SnmpEngineEntry) table.get(key);
	}

	/** The entry whose engine id this is, or null. */
	public synchronized SnmpEngineEntry getEntry(byte[] engineID)
	{
		for (Enumeration e = table.elements(); e.hasMoreElements();) {
			SnmpEngineEntry en = (SnmpEngineEntry) e.nextElement();
			if (en.engineID != null && java.util.Arrays.equals(en.engineID, engineID)) return en;
		}
		return null;
	}

	public Enumeration getEnumeration()
	{
		return table.elements();
	}

	/** Saves the table to SnmpEngine.ser in the working directory. */
	public synchronized void serialize()
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(serFileName))) {
			out.writeObject(table);
		} catch (Exception e) {
			SnmpAPI.logErrorMessage("Cannot save the engine table: " + e.getMessage());
		}
	}

	/** Loads the table saved by serialize, if any. */
	public synchronized void deSerialize()
	{
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(serFileName))) {
			table = (Hashtable) in.readObject();
		} catch (Exception e) {
			// nothing saved
		}
	}
}
