/*
 * Identifies an IPv4 network by address and mask byte, with equality, hashing and ordering all
 * taken from one cached numeric key, so it can key a sorted map.
 */
package com.adventnet.netflow.nba.data;

import java.math.BigInteger;
import java.net.Inet4Address;

public class IpNetMask implements Comparable{

	private Inet4Address nip = null;
	private Byte mask = null; 
	private Long ipnetmask = null;

	public IpNetMask(Inet4Address nip, Byte mask){
		this.nip = nip;
		this.mask = mask;
	}

	public Inet4Address getNetIp(){
		return nip;
	}
	
	public Byte getMask(){
		return mask;
	}

	public Long getKey(){
		if(ipnetmask != null) return ipnetmask;
		if(getNetIp() == null || getMask() == null) return null;
		byte[] nip_bytes = nip.getAddress();
		byte maskbyte = mask;
		byte[] nipmask_bytes = {
			nip_bytes[0],
			nip_bytes[1],
			nip_bytes[2],
			nip_bytes[3],
			maskbyte,
		};
		BigInteger bigint = new BigInteger(nipmask_bytes);
		ipnetmask = new Long(bigint.longValue());
		return ipnetmask;
	}

	public int hashCode(){
		return getKey().hashCode();
	}

	public boolean equals(Object k){
		return compareTo(k) == 0;
	} 
       
	public int compareTo(Object k){ 
		return getKey().compareTo(((IpNetMask)k).getKey());
	}

	public String toString(){
		return (nip.getHostAddress()+"/"+mask);
	}
}
