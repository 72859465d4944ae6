package com.adventnet.snmp.snmp2;

/** InetAddressIPv4 textual convention: four octets in an OCTET STRING, shown dotted. */
public class SnmpIpv4Address extends SnmpString
{
	public SnmpIpv4Address(byte[] address)
	{
		super(address);
	}

	public Object toValue()
	{
		return toString();
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length; i++) {
			if (i > 0) sb.append('.');
			sb.append(value[i] & 0xff);
		}
		return sb.toString();
	}
}
