package com.adventnet.snmp.snmp2;

import java.io.IOException;

/** A transport that carries encoded SNMP messages (UDP, TCP, SAS). */
public interface SnmpTransportProvider
{
	void open(ProtocolOptions options) throws IOException;

	/** Blocks for one message; fills the packet's data and options and returns its length. */
	int read(SnmpTransportPacket packet) throws IOException;

	void write(SnmpTransportPacket packet) throws IOException;

	void close() throws IOException;
}
