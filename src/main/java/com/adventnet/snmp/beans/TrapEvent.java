package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.util.EventObject;

/** A received trap or inform. */
public class TrapEvent extends EventObject
{
	private final SnmpPDU pdu;

	public TrapEvent(Object source, SnmpPDU pdu)
	{
		super(source);
		this.pdu = pdu;
	}

	public SnmpPDU getTrapPDU()
	{
		return pdu;
	}

	public String getRemoteHost()
	{
		return pdu.getRemoteHost();
	}

	public int getVersion()
	{
		return pdu.getVersion();
	}

	/** The generic trap type of a v1 trap (0 to 6). */
	public int getTrapType()
	{
		return pdu.getTrapType();
	}

	public int getSpecificType()
	{
		return pdu.getSpecificType();
	}

	/** The agent address of a v1 trap, else the sender. */
	public String getAgentAddress()
	{
		if (pdu.getCommand() == SnmpAPI.TRPREQ && pdu.getAgentAddr() != null) return pdu.getAgentAddr();
		return pdu.getRemoteHost();
	}

	public String toString()
	{
		return "Trap from " + getRemoteHost() + " version " + getVersion() + "\n" + pdu.printVarBinds();
	}
}
