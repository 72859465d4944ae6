/*
 * Holds registered USM users in a hashtable keyed by user name, "##" and the engine id's byte
 * string, so a name appears at most once per engine. Security processing finds entries by that
 * key, and adding under an existing key replaces the old entry, which is all modifyEntry does. The
 * table can be written to and read from a file by Java serialization, which drops each entry's
 * transient engine link.
 */
package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.SecurityModelEntry;
import com.adventnet.snmp.snmp2.SecurityModelTable;
import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpEngineTable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

/** usmUserTable (RFC 3414): the v3 users, keyed by user name and engine id. */
public class USMUserTable extends SecurityModelTable
{
	private static final String serFileName = "USMUserEntry.ser";
	private Hashtable table = new Hashtable();

	static String key(byte[] userName, byte[] engineID)
	{
		// A null name or engine id is treated as empty.
		byte[] e = engineID == null ? new byte[0] : engineID;
		return new String(userName == null ? new byte[0] : userName) + "##" + SnmpEngineTable.getByteString(e, 0, e.length);
	}

	public synchronized boolean addEntry(SecurityModelEntry entry, String host)
	{
		// Only USM entries are accepted. The host is stored on the entry before keying, and any
		// entry already under the same key is replaced.
		if (!(entry instanceof USMUserEntry)) return false;
		((USMUserEntry) entry).setRemoteHost(host);
		table.put(entry.getKey(), entry);
		return true;
	}

	public boolean addEntry(SecurityModelEntry entry)
	{
		return addEntry(entry, entry instanceof USMUserEntry ? ((USMUserEntry) entry).getRemoteHost() : null);
	}

	public boolean modifyEntry(SecurityModelEntry entry)
	{
		return addEntry(entry);
	}

	public synchronized boolean removeEntry(SecurityModelEntry entry)
	{
		// Uses the entry's current key, so an entry whose name or engine id changed after it was
		// added is not found.
		return entry != null && table.remove(entry.getKey()) != null;
	}

	public synchronized boolean removeEntry(byte[] userName, byte[] engineID, String host)
	{
		// host is ignored; the key is made only of name and engine id.
		return table.remove(key(userName, engineID)) != null;
	}

	public SecurityModelEntry getEntry(Object key)
	{
		return key == null ? null : (SecurityModelEntry) table.get(key);
	}

	public USMUserEntry getEntry(byte[] userName, byte[] engineID)
	{
		return (USMUserEntry) table.get(key(userName, engineID));
	}

	public USMUserEntry getEntry(byte[] userName, byte[] engineID, String host)
	{
		return getEntry(userName, engineID);
	}

	public Enumeration getEnumeration()
	{
		return table.elements();
	}

	/** The users of the engine at host:port, by user name. */
	public synchronized Hashtable<String, USMUserEntry> getHashTableEntry(String host, int port)
	{
		Hashtable<String, USMUserEntry> h = new Hashtable<String, USMUserEntry>();
		String addr = host;
		try {
			// The host is resolved to a numeric address for comparison; if resolution fails, the
			// given text is compared as is.
			addr = InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			addr = host;
		}
		for (Enumeration e = table.elements(); e.hasMoreElements();) {
			USMUserEntry u = (USMUserEntry) e.nextElement();
			SnmpEngineEntry en = u.getEngineEntry();
			// Entries with an engine link match on that engine's host and port; entries without
			// one, such as those read from file, match on their stored host at any port.
			boolean match = en != null ? addr.equals(en.getRemoteHost()) && en.getRemotePort() == port
					: addr.equals(u.getRemoteHost());
			// Keyed by user name, so if the same name matches under two engine ids, only the last
			// one enumerated is kept.
			if (match) h.put(new String(u.getUserName()), u);
		}
		return h;
	}

	public synchronized void serialize(ObjectOutputStream out)
	{
		try {
			out.writeObject(table);
		} catch (Exception e) {
			com.adventnet.snmp.snmp2.SnmpAPI.logErrorMessage("Cannot save the USM table: " + e.getMessage());
		}
	}

	public synchronized void deSerialize(ObjectInputStream in)
	{
		try {
			// Replaces the whole table; on any failure the current table stays.
			table = (Hashtable) in.readObject();
		} catch (Exception e) {
			com.adventnet.snmp.snmp2.SnmpAPI.logErrorMessage("Cannot read the USM table: " + e.getMessage());
		}
	}

	/** Saves the table to USMUserEntry.ser in the working directory. */
	public void serialize()
	{
		// A relative file name, so where it lands depends on the working directory.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(serFileName))) {
			serialize(out);
		} catch (Exception e) {
			com.adventnet.snmp.snmp2.SnmpAPI.logErrorMessage("Cannot save the USM table: " + e.getMessage());
		}
	}

	public void deSerialize()
	{
		// Failing to open the file leaves the table unchanged without logging; read errors are
		// logged by the stream variant.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(serFileName))) {
			deSerialize(in);
		} catch (Exception e) {
			// nothing saved
		}
	}
}
