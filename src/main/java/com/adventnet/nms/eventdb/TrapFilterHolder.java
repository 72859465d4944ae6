package com.adventnet.nms.eventdb;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;

/**
 * A configured trap filter: its name, the class that does the filtering and the traps it
 * applies to (an SNMPv1 enterprise or an SNMPv2c/v3 trap OID; none means every trap).
 */
public class TrapFilterHolder
{
	private final String filterName;
	private final String oid;
	private final TrapFilter filter;

	public TrapFilterHolder(String filterName, String oid, TrapFilter filter)
	{
		this.filterName = filterName;
		this.oid = oid;
		this.filter = filter;
	}

	public String getFilterName()
	{
		return filterName;
	}

	public boolean matchTrap(SnmpPDU pdu)
	{
		if (oid == null || oid.length() == 0)
		{
			return true;
		}
		String trapOid = pdu.getVersion() == 0 ? TrapParser.getOIDString(pdu.getEnterprise()) : TrapParser.getOIDString(pdu.getVariable(1));
		if (trapOid == null)
		{
			return false;
		}
		String p = oid.startsWith(".") ? oid : "." + oid;
		return trapOid.equals(p) || trapOid.startsWith(p + ".");
	}

	/** What the filter makes of the trap: an Event, a trap, or null to drop it. */
	public Object parseTrapPdu(SnmpPDU pdu)
	{
		return filter.applyTrapFilter(pdu);
	}
}
