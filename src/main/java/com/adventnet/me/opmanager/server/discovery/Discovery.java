package com.adventnet.me.opmanager.server.discovery;

import java.util.HashMap;
import java.util.Map;

import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpPDU;

/**
 * A discovery run: what the SNMP probe (SnmpAsyncPing) hands back for each address, an answer with
 * the system group when a credential worked, or the address alone when none did; and the netmask
 * of a prefix length for CIDR ranges.
 */
public abstract class Discovery
{
	private final Map<String, String> netMaskMap = new HashMap<String, String>();

	/** The device at ipAddress answered with the credential row given: pdu holds sysDescr, sysObjectID, sysName, ipForwarding. */
	public abstract void processSnmp(String ipAddress, SnmpPDU pdu, Row credentialObj);

	/** No SNMP credential worked for the address: it is discovered as a non-SNMP device. */
	public abstract void addNonSnmpTempList(String hostIP);

	/** Fills the prefix length (0..32) to dotted netmask map. */
	protected void setNetMaskMap()
	{
		synchronized (netMaskMap)
		{
			if (!netMaskMap.isEmpty())
			{
				return;
			}
			for (int bits = 0; bits <= 32; bits++)
			{
				long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
				netMaskMap.put(String.valueOf(bits), CIDRCalculator.toIp(mask));
			}
		}
	}

	/** The dotted netmask of a prefix length ("24" gives 255.255.255.0); null when it is not 0..32. */
	protected String getNetMask(String maskBits)
	{
		synchronized (netMaskMap)
		{
			return maskBits == null ? null : netMaskMap.get(maskBits.trim());
		}
	}
}
