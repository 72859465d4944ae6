package com.adventnet.snmp.snmp2;

/** The transport addressing of a session or PDU (UDP, TCP, SAS). */
public interface ProtocolOptions
{
	/** A text that names the peer, such as host:port; also the key of its engine entry. */
	String getSessionId();
}
