/*
 * Identifies an IPv4 or IPv6 address-and-port endpoint by a cached BigInteger key that drives
 * equality, hashing and ordering.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.util.NbaUtil;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;

public class IpPort implements Comparable{

	private Inet4Address ip = null;
	private Inet6Address ipv6 = null;
	private Long port = null; 
	private BigInteger ipport = null;

	/**
	 * Leaves every field null, so getKey returns null and hashing or comparing this instance
	 * throws.
	 */
	public IpPort(){};

	public IpPort(Inet4Address ip, Inet6Address ipv6, Long port){
		this.ip = ip;
		this.ipv6 = ipv6;
		this.port = port;
	}

	public Inet4Address getIp(){
		return ip;
	}
	
	public Inet6Address getIpv6(){
		return ipv6;
	}

	public Long getPort(){
		return port;
	}
	
	/**
	 * The 4 or 16 address bytes are followed by the two bytes NbaUtil.toBytes gives for the port
	 * and read as a signed number. When both addresses are set the IPv6 one is used. A first
	 * address byte with its high bit set gives a negative key, sorting before lower addresses.
	 */
	public BigInteger getKey(){
		if(ipport != null) return ipport;
		if((getIp() == null && getIpv6() == null) || getPort() == null) return null;
		byte[] ip_bytes = null;
		byte[] port_bytes = NbaUtil.toBytes(getPort(), 2);
		if(ipv6 == null){
			byte[] ipv4_bytes = ip.getAddress();
			ip_bytes = new byte[]{
				ipv4_bytes[0],
				ipv4_bytes[1],
				ipv4_bytes[2],
				ipv4_bytes[3],
				port_bytes[0],
				port_bytes[1]
			};
		}else{
			byte[] ipv6_bytes = ipv6.getAddress();
			ip_bytes = new byte[]{
				ipv6_bytes[0],
				ipv6_bytes[1],
				ipv6_bytes[2],
				ipv6_bytes[3],
				ipv6_bytes[4],
				ipv6_bytes[5],
				ipv6_bytes[6],
				ipv6_bytes[7],
				ipv6_bytes[8],
				ipv6_bytes[9],
				ipv6_bytes[10],
				ipv6_bytes[11],
				ipv6_bytes[12],
				ipv6_bytes[13],
				ipv6_bytes[14],
				ipv6_bytes[15],
				port_bytes[0],
				port_bytes[1]
			};
		}
		ipport = new BigInteger(ip_bytes);
		return ipport;
	}

	public int hashCode(){
		return getKey().hashCode();
	}

	public boolean equals(Object k){
		return compareTo(k) == 0;
	} 
       
	public int compareTo(Object k){ 
		return getKey().compareTo(((IpPort)k).getKey());
	}

	/**
	 * Prints the address chosen as in getKey, then "-" and the port.
	 */
	public String toString(){
		return ((ipv6 != null ? ipv6.getHostAddress() : ip.getHostAddress())+"-"+getPort());
	}
}
