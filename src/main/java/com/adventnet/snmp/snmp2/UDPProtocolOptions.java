package com.adventnet.snmp.snmp2;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/** UDP addressing: the remote host and port, the local addresses and port to bind. */
public class UDPProtocolOptions implements ProtocolOptions, Serializable
{
	String remoteHost;
	InetAddress remoteAddress;
	int remotePort = SnmpAPI.SNMP_PORT;
	String[] localAddresses;
	int localPort;
	int localAddressIndex = 0;
	int receiveBufferSize;
	boolean gcjFlag;

	public UDPProtocolOptions()
	{
	}

	public UDPProtocolOptions(String remoteHost)
	{
		setRemoteHost(remoteHost);
	}

	public UDPProtocolOptions(String remoteHost, int remotePort)
	{
		setRemoteHost(remoteHost);
		this.remotePort = remotePort;
	}

	public UDPProtocolOptions(InetAddress address, int remotePort)
	{
		setRemoteAddress(address);
		this.remotePort = remotePort;
	}

	public UDPProtocolOptions(InetAddress address)
	{
		setRemoteAddress(address);
	}

	public String getRemoteHost()
	{
		if (remoteHost != null) return remoteHost;
		return remoteAddress == null ? null : remoteAddress.getHostAddress();
	}

	public void setRemoteHost(String host)
	{
		remoteHost = host;
		remoteAddress = null;
	}

	/** The remote address; a host name is resolved on first use (null when it cannot be). */
	public InetAddress getRemoteAddress()
	{
		if (remoteAddress == null && remoteHost != null) {
			try {
				remoteAddress = InetAddress.getByName(remoteHost);
			} catch (UnknownHostException e) {
				return null;
			}
		}
		return remoteAddress;
	}

	/** The remote address in numeric form, or the host as given when it cannot be resolved. */
	public String getRemoteAddressAsString()
	{
		InetAddress a = getRemoteAddress();
		return a == null ? remoteHost : a.getHostAddress();
	}

	public void setRemoteAddress(InetAddress address)
	{
		remoteAddress = address;
		remoteHost = null;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int port)
	{
		remotePort = port;
	}

	public String[] getLocalAddresses()
	{
		return localAddresses;
	}

	public void setLocalAddresses(String[] addresses)
	{
		localAddresses = addresses;
	}

	public int getLocalPort()
	{
		return localPort;
	}

	public void setLocalPort(int port)
	{
		localPort = port;
	}

	/** Index in getLocalAddresses() of the address the socket is bound to; -1 when none could be. */
	public int getLocalAddressIndex()
	{
		return localAddressIndex;
	}

	void setLocalAddressIndex(int index)
	{
		localAddressIndex = index;
	}

	public int getReceiveBufferSize()
	{
		return receiveBufferSize;
	}

	public void setReceiveBufferSize(int size)
	{
		receiveBufferSize = size;
	}

	public void setGCJFlag(boolean flag)
	{
		gcjFlag = flag;
	}

	public String getSessionId()
	{
		return getRemoteHost() + ":" + remotePort;
	}

	public UDPProtocolOptions copy()
	{
		UDPProtocolOptions o = new UDPProtocolOptions();
		o.remoteHost = remoteHost;
		o.remoteAddress = remoteAddress;
		o.remotePort = remotePort;
		o.localAddresses = localAddresses;
		o.localPort = localPort;
		o.localAddressIndex = localAddressIndex;
		o.receiveBufferSize = receiveBufferSize;
		o.gcjFlag = gcjFlag;
		return o;
	}
}
