package com.adventnet.netutils.fw.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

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
}
