/*
 * Identifies an IPv4 address paired with an ordered pair of ports by one cached long key used for
 * equality, hashing and ordering.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.util.NbaUtil;

import java.math.BigInteger;
import java.net.Inet4Address;

public class IpPortLink implements Comparable{

	private Inet4Address ip = null;
	private Long port1 = null, port2 = null; 
	private Long ipportlink = null;

	public IpPortLink(Inet4Address ip, Long port1, Long port2){
		this.ip = ip;
		this.port1 = port1;
		this.port2 = port2;
	}

	public Inet4Address getIp(){
		return ip;
	}

	public Long getPort1(){
		return port1;
	}
	
	public Long getPort2(){
		return port2;
	}

	/**
	 * Four address bytes plus two bytes per port make eight, exactly a signed long. Swapping the
	 * ports changes the key, so (80, 443) and (443, 80) are distinct. Any null part yields null.
	 */
	public Long getKey(){
		if(ipportlink != null) return ipportlink;
		if(getIp() == null || getPort1() == null || getPort2() == null) return null;
		byte[] ip_bytes = ip.getAddress();
		byte[] port1_bytes = NbaUtil.toBytes(getPort1(), 2);
		byte[] port2_bytes = NbaUtil.toBytes(getPort2(), 2);
		byte[] portlink_bytes = {
			ip_bytes[0],
			ip_bytes[1],
			ip_bytes[2],
			ip_bytes[3],
			port1_bytes[0],
			port1_bytes[1],
			port2_bytes[0],
			port2_bytes[1]
		};
		BigInteger bigint = new BigInteger(portlink_bytes);
		ipportlink = new Long(bigint.longValue());
		return ipportlink;
	}

	public int hashCode(){
		return getKey().hashCode();
	}

	public boolean equals(Object k){
		return compareTo(k) == 0;
	} 
       
	public int compareTo(Object k){ 
		return getKey().compareTo(((IpPortLink)k).getKey());
	}

	public String toString(){
		return (ip.getHostAddress()+"_"+port1+"_"+port2);
	}

}
