package com.adventnet.snmp.snmp2;

import java.io.IOException;

/**
 * Transport through the applet-server relay (SAS). No relay server is part of this program,
 * so opening it fails the way an unreachable relay does.
 */
public class SASTransportImpl implements SnmpTransportProvider
{
	public void open(ProtocolOptions options) throws IOException
	{
		throw new IOException("Unable to create SASClient");
	}

	public int read(SnmpTransportPacket packet) throws IOException
	{
		throw new IOException("SAS transport not open");
	}

	public void write(SnmpTransportPacket packet) throws IOException
	{
		throw new IOException("SAS transport not open");
	}

	void write(SnmpTransportPacket packet, long timeout) throws IOException
	{
		write(packet);
	}

	public void close() throws IOException
	{
	}
}
