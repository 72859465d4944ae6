package com.adventnet.snmp.snmp2;

/** Told when the transport of a session goes down or comes up. */
public interface ConnectionListener
{
	void processConnectionDown(SnmpSession session, ProtocolOptions options);

	void processConnectionUp(SnmpSession session, ProtocolOptions options);
}
