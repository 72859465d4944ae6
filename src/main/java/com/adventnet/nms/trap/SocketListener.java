package com.adventnet.nms.trap;

import com.adventnet.snmp.sas.ProtocolDataUnit;

/**
 * Gets each datagram received on the ports it registered for.
 */
public interface SocketListener
{
	public void receivedData(ProtocolDataUnit pdu);
}
