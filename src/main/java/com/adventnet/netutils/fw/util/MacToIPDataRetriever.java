package com.adventnet.netutils.fw.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import java.util.List;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVarBind;

/**
 * Finds the MAC address of IP addresses from the ARP tables of routers and Linux hosts.
 */
public class MacToIPDataRetriever
{
	/**
	 * Login name and password the user set for reading the ARP table of Linux hosts (LYNXSettings
	 * of the user's Settings, else of the server-wide Settings whose USER_NAME is null), or null.
	 */
	public String[] getLYNXLoginAndPassword(String userName) throws Exception
	{
		List tables = new ArrayList();
		tables.add("Settings");
		tables.add("LYNXSettings");
		List optional = new ArrayList();
		optional.add("LYNXSettings");
		Criteria criteria = new Criteria(new Column("Settings", "USER_NAME"), userName, 0).or(new Criteria(new Column("Settings", "USER_NAME"), null, 0));
		SelectQuery query = QueryConstructor.get(tables, optional, criteria);
		DataObject dobj = DataAccess.get(query);
		Row fallback = null;
		java.util.Iterator settings = dobj.getRows("Settings");
		while (settings.hasNext())
		{
			Row settingsRow = (Row) settings.next();
			Row lynx = dobj.getRow("LYNXSettings", settingsRow);
			if (lynx == null)
			{
				continue;
			}
			if (settingsRow.get("USER_NAME") != null)
			{
				return new String[]{(String) lynx.get("LOGIN_NAME"), (String) lynx.get("PASSWORD")};
			}
			fallback = lynx;
		}
		return fallback == null ? null : new String[]{(String) fallback.get("LOGIN_NAME"), (String) fallback.get("PASSWORD")};
	}

	/**
	 * The MAC address of a Linux host's own IPv4 address, read over SSH (port 22, system property
	 * netutils.ssh.port) with the login: "ip -o link" gives the MAC of each interface, "ip -o -4
	 * addr" the addresses on it. The table holds the host's address with its MAC when the host has
	 * it, else every IPv4 address of the host with the MAC of its interface.
	 */
	public Hashtable getIPMACFromLinux(String ipAddress, String loginName, String password) throws Exception
	{
		JSch jsch = new JSch();
		Session session = jsch.getSession(loginName, ipAddress, Integer.getInteger("netutils.ssh.port", 22).intValue());
		session.setPassword(password);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect(15000);
		try
		{
			String links = run(session, "ip -o link");
			String addresses = run(session, "ip -o -4 addr");
			return parseIPMAC(ipAddress, links, addresses);
		}
		finally
		{
			session.disconnect();
		}
	}

	/** The address-to-MAC table of the outputs of "ip -o link" and "ip -o -4 addr". */
	static Hashtable parseIPMAC(String ipAddress, String links, String addresses)
	{
		Map<String, String> macByInterface = new HashMap<String, String>();
		for (String line : links.split("\\r?\\n"))
		{
			String[] fields = line.trim().split("\\s+");
			if (fields.length < 2)
			{
				continue;
			}
			String name = fields[1].replaceAll(":$", "").replaceAll("@.*$", "");
			for (int i = 0; i < fields.length - 1; i++)
			{
				if (fields[i].equals("link/ether"))
				{
					macByInterface.put(name, fields[i + 1].toUpperCase());
				}
			}
		}
		Hashtable all = new Hashtable();
		for (String line : addresses.split("\\r?\\n"))
		{
			String[] fields = line.trim().split("\\s+");
			for (int i = 0; i < fields.length - 1; i++)
			{
				if (fields[i].equals("inet") && fields.length > 1)
				{
					String address = fields[i + 1].replaceAll("/.*$", "");
					String mac = macByInterface.get(fields[1].replaceAll(":$", ""));
					if (mac != null)
					{
						all.put(address, mac);
					}
				}
			}
		}
		if (all.containsKey(ipAddress))
		{
			Hashtable one = new Hashtable();
			one.put(ipAddress, all.get(ipAddress));
			return one;
		}
		return all;
	}

	private static String run(Session session, String command) throws Exception
	{
		ChannelExec channel = (ChannelExec) session.openChannel("exec");
		channel.setCommand(command);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		channel.setOutputStream(out);
		channel.connect(15000);
		long end = System.currentTimeMillis() + 15000;
		while (!channel.isClosed() && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}
		channel.disconnect();
		return out.toString("UTF-8");
	}

	private static final Logger ARP_LOGGER = Logger.getLogger(MacToIPDataRetriever.class.getName());

	/** ipNetToMediaPhysAddress of IP-MIB: the ARP table, indexed by ifIndex and IPv4 address. */
	private static final String ARP_PHYS_ADDRESS = ".1.3.6.1.2.1.4.22.1.2";

	/** Rows queued in one batch. */
	private static final int BATCH = 500;

	/**
	 * Reads the ARP table of a router or switch with a v1/v2c community and queues its IP to MAC
	 * pairs into the stored addresses (with a DNS look-up when asked). The version is the one of
	 * the agent as the tools number it (2: v2c, else v1).
	 */
	public void startFetchMacIPDataAndAddQue(String host, String community, int port, int retries, int timeout, boolean resolveDNS, int snmpVersion)
	{
		SnmpTarget target = new SnmpTarget();
		try
		{
			target.setTargetHost(host);
			target.setCommunity(community);
			target.setTargetPort(port);
			target.setRetries(retries);
			target.setTimeout(timeout);
			target.setSnmpVersion(snmpVersion == 2 ? SnmpTarget.SNMP_VERSION_2C : SnmpTarget.SNMP_VERSION_1);
			addArpTable(host, target, resolveDNS);
		}
		finally
		{
			target.releaseResources();
		}
	}

	/** The same for a device reached with SNMPv3 credentials (switchIP names the device). */
	public void startFetchMacIPDataAndAddQue(int port, int retries, int timeout, boolean resolveDNS, Hashtable snmpV3Credentials)
	{
		SnmpTarget target = new SnmpPing().getSnmpV3Taraget(port, retries, timeout, snmpV3Credentials);
		try
		{
			target.create_v3_tables();
			addArpTable((String) snmpV3Credentials.get("switchIP"), target, resolveDNS);
		}
		finally
		{
			target.releaseResources();
		}
	}

	/**
	 * The ARP collection of a switch scan: the ARP table is one per device, so the switch's VLANs
	 * do not change what is read.
	 */
	public void startFetchMacIPDataAndAddQue(String host, String community, int port, int retries, int timeout, boolean resolveDNS, int snmpVersion, Map vlanList, boolean deviceFromSPM)
	{
		startFetchMacIPDataAndAddQue(host, community, port, retries, timeout, resolveDNS, snmpVersion);
	}

	public void startFetchMacIPDataAndAddQue(int port, int retries, int timeout, boolean resolveDNS, Hashtable snmpV3Credentials, Map vlanList, boolean deviceFromSPM)
	{
		startFetchMacIPDataAndAddQue(port, retries, timeout, resolveDNS, snmpV3Credentials);
	}

	private void addArpTable(String host, SnmpTarget target, boolean resolveDNS)
	{
		target.setObjectID(ARP_PHYS_ADDRESS);
		SnmpVarBind[][] rows = target.snmpGetAllVariableBindings();
		if (rows == null)
		{
			ARP_LOGGER.log(Level.INFO, "No ARP table from {0}: {1}", new Object[] {host, target.getErrorString()});
			return;
		}
		try
		{
			DataObject batch = DataAccess.constructDataObject();
			int count = 0;
			for (SnmpVarBind[] row : rows)
			{
				String[] entry = arpEntry(row[0]);
				if (entry == null)
				{
					continue;
				}
				Row ipRow = new Row("IPResources");
				ipRow.set("IPADDRESS", entry[0]);
				ipRow.set("MACADDRESS", entry[1]);
				batch.addRow(ipRow);
				if (++count % BATCH == 0)
				{
					IPResPersistQue.getInstance().addDataCheckQueSize(batch, new IPMACCacheProcessor(), resolveDNS, 0, null, false, count);
					batch = DataAccess.constructDataObject();
				}
			}
			if (count % BATCH != 0)
			{
				IPResPersistQue.getInstance().addDataCheckQueSize(batch, new IPMACCacheProcessor(), resolveDNS, 0, null, false, count);
			}
			ARP_LOGGER.log(Level.INFO, "{0} ARP entries of {1} queued", new Object[] {count, host});
		}
		catch (Exception ex)
		{
			ARP_LOGGER.log(Level.WARNING, "Cannot queue the ARP table of " + host, ex);
		}
	}

	/** The IPv4 address (the last four numbers of the index) and MAC of an ARP entry, or null. */
	static String[] arpEntry(SnmpVarBind binding)
	{
		if (binding == null || !(binding.getVariable() instanceof SnmpString))
		{
			return null;
		}
		int[] oid = binding.getObjectID().toIntArray();
		byte[] mac = ((SnmpString) binding.getVariable()).toBytes();
		if (oid.length < 4 || mac == null || mac.length != 6)
		{
			return null;
		}
		String ip = oid[oid.length - 4] + "." + oid[oid.length - 3] + "." + oid[oid.length - 2] + "." + oid[oid.length - 1];
		StringBuilder text = new StringBuilder();
		for (byte b : mac)
		{
			if (text.length() > 0)
			{
				text.append(':');
			}
			text.append(String.format("%02X", b & 0xff));
		}
		if (!CommonUtil.validateMAC(text.toString()))
		{
			return null;
		}
		return new String[] {ip, text.toString()};
	}
}
