package com.adventnet.nms.eventdb.trapstore;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;

/**
 * Completes a trap read from the wire: its header is read with the message; the enterprise,
 * agent address, trap types, up time and variable bindings are decoded here.
 */
public class TrapPDUDecode
{
	public void decode(SnmpPDU pdu) throws SnmpException
	{
		if (!pdu.decode())
		{
			throw new SnmpException("Unable to decode the trap from " + pdu.getRemoteHost());
		}
	}
}
