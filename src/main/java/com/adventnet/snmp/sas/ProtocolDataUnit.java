package com.adventnet.snmp.sas;

/** A received datagram: its bytes and the host and port it came from. */
public class ProtocolDataUnit
{
	private final byte[] data;
	private final String hostAddress;
	private final int remotePort;

	public ProtocolDataUnit(byte[] data, String hostAddress, int remotePort)
	{
		this.data = data;
		this.hostAddress = hostAddress;
		this.remotePort = remotePort;
	}

	public byte[] getData()
	{
		return data;
	}

	public String getHostAddress()
	{
		return hostAddress;
	}

	public int getRemotePort()
	{
		return remotePort;
	}
}
