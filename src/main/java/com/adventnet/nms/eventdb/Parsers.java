package com.adventnet.nms.eventdb;

import com.adventnet.snmp.snmp2.SnmpPDU;

/**
 * Helpers of the trap parsers.
 */
public class Parsers
{
	/** Whether the trap is an SNMPv2c or v3 one (not a v1 trap). */
	public static boolean isSnmpV2_V3(SnmpPDU pdu)
	{
		return pdu != null && pdu.getVersion() != 0;
	}
}
