/*
 * Identifies an IPv6 network by address and mask byte, with equality, hashing and ordering taken
 * from one cached BigInteger key.
 */
package com.adventnet.netflow.nba.data;

import java.math.BigInteger;
import java.net.Inet6Address;

public class Ipv6NetMask implements Comparable{
   
	private Inet6Address nip = null;
	private Byte mask = null;
 	private BigInteger ipv6netmask = null;

	public Ipv6NetMask(Inet6Address nip, Byte mask){
		this.nip = nip;
		this.mask = mask;
	}
 
	public Inet6Address getNetIp(){
		return nip;
	}

	public Byte getMask(){ 
		return mask;
	}
	
	/**
	 * The sixteen address bytes then the mask byte are read as a signed number, so fe80::/64
	 * (first byte FE) is negative and sorts before 2001:db8::/32 (first byte 20). The same address
	 * with different masks gives different keys; a null part yields null.
	 */
	public BigInteger getKey(){
		if(ipv6netmask != null) return ipv6netmask;
		if(getNetIp() == null || getMask() == null) return null;	
		byte[] nip_bytes = nip.getAddress();
		byte maskbyte = mask;
		byte[] nipmask_bytes = {
			nip_bytes[0],
			nip_bytes[1],
			nip_bytes[2],
			nip_bytes[3],
			
			nip_bytes[4],
			nip_bytes[5],
			nip_bytes[6],
			nip_bytes[7],

			nip_bytes[8],
			nip_bytes[9],
			nip_bytes[10],
			nip_bytes[11],

			nip_bytes[12],
			nip_bytes[13],
			nip_bytes[14],
			nip_bytes[15],			
			
			maskbyte
		};
		ipv6netmask = new BigInteger(nipmask_bytes);
		return ipv6netmask;
	}

	public int hashCode(){
		return getKey().hashCode();
	}

	public boolean equals(Object k){
		return compareTo(k) == 0;
	} 
	
	public int compareTo(Object k){
		return getKey().compareTo(((Ipv6NetMask)k).getKey());
	}

	public String toString(){
		return (nip.getHostAddress()+"/"+mask);
	}

}
