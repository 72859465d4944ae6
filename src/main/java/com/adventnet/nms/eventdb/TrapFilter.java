package com.adventnet.nms.eventdb;

import com.adventnet.snmp.snmp2.SnmpPDU;

/**
 * A trap filter class: given a trap it matched, it returns the Event to raise, a changed trap to
 * go on with, or null to drop the trap.
 */
public interface TrapFilter
{
	public Object applyTrapFilter(SnmpPDU pdu);
}
