/*
 * Holds an IpAddress as the raw octets of SnmpString with the IPADDRESS tag. It is built from
 * bytes or from a host string resolved through InetAddress, and shown in dotted decimal.
 */
package com.adventnet.snmp.snmp2;

import com.adventnet.utils.SnmpUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** IpAddress: four octets, shown dotted. */
public class SnmpIpAddress extends SnmpString
{
	public SnmpIpAddress(byte[] address)
	{
		super(address);
		Type = SnmpAPI.IPADDRESS;
	}

	public SnmpIpAddress(String address) throws SnmpException
	{
		super(toOctets(address));
		Type = SnmpAPI.IPADDRESS;
	}

	private static byte[] toOctets(String address) throws SnmpException
	{
		try {
			byte[] b = InetAddress.getByName(address).getAddress();
			// A string that resolves to an IPv6 address gives 16 bytes and is rejected, just like
			// a host that cannot be resolved.
			if (b.length != 4) throw new SnmpException(SnmpUtils.getString("Invalid IpAddress") + " : " + address);
			return b;
		} catch (UnknownHostException e) {
			throw new SnmpException(SnmpUtils.getString("Invalid IpAddress") + " : " + address);
		}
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
			// The & 0xff mask reads each octet as unsigned, so the byte -64 prints as 192.
			sb.append(value[i] & 0xff);
		}
		return sb.toString();
	}
}
