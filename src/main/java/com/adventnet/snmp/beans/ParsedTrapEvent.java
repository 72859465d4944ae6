package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.Date;

/** A trap with its times taken apart: when it arrived and the agent's up time it carries. */
public class ParsedTrapEvent extends TrapEvent
{
	/** when the trap was received */
	public Date date = new Date();

	public ParsedTrapEvent(TrapEvent trap)
	{
		super(trap.getSource(), trap.getTrapPDU());
	}

	/** The agent's up time of the trap (v1 time-stamp, v2 sysUpTime.0) as days, h:mm:ss.cc. */
	public String getTimeStamp()
	{
		SnmpPDU pdu = getTrapPDU();
		long ticks;
		if (pdu.getCommand() == SnmpAPI.TRPREQ) {
			ticks = pdu.getUpTime();
		} else {
			SnmpVar v = pdu.getVariable(new com.adventnet.snmp.snmp2.SnmpOID(".1.3.6.1.2.1.1.3.0"));
			if (!(v instanceof SnmpTimeticks)) return null;
			ticks = ((SnmpTimeticks) v).longValue();
		}
		long cs = ticks % 100, s = ticks / 100;
		return (s / 86400) + " days, " + ((s / 3600) % 24) + ":" + pad((s / 60) % 60) + ":" + pad(s % 60) + "." + pad(cs);
	}

	private static String pad(long v)
	{
		return v < 10 ? "0" + v : String.valueOf(v);
	}
}
