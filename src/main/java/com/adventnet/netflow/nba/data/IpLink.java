/*
 * Pairs two IPv4 addresses into a directed link whose identity is one 64-bit key, with the first
 * address in the high four bytes and the second in the low four. Hashing, equality and ordering
 * all compare that key, so (a, b) and (b, a) are different links.
 */
package com.adventnet.netflow.nba.data;

import java.math.BigInteger;
import java.net.Inet4Address;

public class IpLink implements Comparable
{
	private Inet4Address ip1=null;
	private Inet4Address ip2=null;
	private Long iplink=null;

	public IpLink(Inet4Address ip1,Inet4Address ip2)
	{
		this.ip1=ip1;
		this.ip2=ip2;
	}

	public Inet4Address getIp1()
	{
		return ip1;
	}

	public Inet4Address getIp2()
	{
		return ip2;
	}

	public Long getKey()
	{
		if(iplink!=null)
		{
			return iplink;
		}

		if(getIp1()==null || getIp2()==null)
		{
			return null;
		}
		
		byte ip1_bytes[]=ip1.getAddress();
		byte ip2_bytes[]=ip2.getAddress();
		
		// both 4-byte addresses packed into one 64-bit key
		byte iplink_bytes[]= new byte[]{ip1_bytes[0],ip1_bytes[1], ip1_bytes[2], ip1_bytes[3],ip2_bytes[0],ip2_bytes[1],ip2_bytes[2], ip2_bytes[3]};
		BigInteger bigint=new BigInteger(iplink_bytes);
		iplink=new Long(bigint.longValue());
		return iplink;
	}

	public int hashCode()
	{
		return getKey().hashCode();
	}

	public boolean equals(Object k)
	{
		return compareTo(k)==0;
	}

	public int compareTo(Object k)
	{
		return getKey().compareTo(((IpLink)k).getKey());
	}

	public String toString()
	{
		return ip1.getHostAddress() + "_" + ip2.getHostAddress(); // No I18N
	}

}
