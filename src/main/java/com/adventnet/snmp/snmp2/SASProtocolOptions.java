/*
 * Holds the remote host and port, local port, protocol number, applet and relay client that a
 * session uses to reach agents through the relay; getSessionId joins host and port into one key,
 * and copy builds a new options object with the same field values.
 */
package com.adventnet.snmp.snmp2;

import java.applet.Applet;

/** Addressing of a session that reaches its agents through the applet-server relay (SAS). */
public class SASProtocolOptions implements ProtocolOptions
{
	private String remoteHost;
	private int remotePort = SnmpAPI.SNMP_PORT;
	private int localPort;
	private int protocol = 1;
	private Applet applet;
	private SASClient client;

	public SASProtocolOptions()
	{
	}

	public SASProtocolOptions(String remoteHost, int remotePort)
	{
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
	}

	public String getRemoteHost()
	{
		return remoteHost;
	}

	public void setRemoteHost(String host)
	{
		remoteHost = host;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int port)
	{
		remotePort = port;
	}

	public void setLocalPort(int port)
	{
		localPort = port;
	}

	public int getProtocol()
	{
		return protocol;
	}

	public void setProtocol(int protocol)
	{
		this.protocol = protocol;
	}

	public void setApplet(Applet applet)
	{
		this.applet = applet;
	}

	public SASClient getSASClient()
	{
		return client;
	}

	public String getSessionId()
	{
		// With host "agent1" and the default port this gives "agent1:161"; a null host gives
		// "null:161".
		return remoteHost + ":" + remotePort;
	}

	public SASProtocolOptions copy()
	{
		SASProtocolOptions o = new SASProtocolOptions(remoteHost, remotePort);
		o.localPort = localPort;
		o.protocol = protocol;
		// The copy shares the same applet and client objects rather than duplicates of them.
		o.applet = applet;
		o.client = client;
		return o;
	}
}
