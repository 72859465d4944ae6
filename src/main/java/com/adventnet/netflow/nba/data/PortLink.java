/*
 * Identifies an ordered pair of ports by one cached long key used for equality, hashing and
 * ordering.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.util.NbaUtil;

import java.math.BigInteger;

public class PortLink implements Comparable{

	private Long port1 = null, port2 = null; 
	private Long portlink = null;

	public PortLink(Long port1, Long port2){
		this.port1 = port1;
		this.port2 = port2;
	}

	public Long getPort1(){
		return port1;
	}
	
	public Long getPort2(){
		return port2;
	}

	/**
	 * The two bytes NbaUtil.toBytes gives for each port, port1 first, are read as a signed
	 * four-byte number, so port1 decides the order before port2 and the pair is
	 * direction-sensitive. Either port null yields null, making hashCode and compareTo throw.
	 */
	public Long getKey(){
		if(portlink != null) return portlink;
		if(getPort1() == null || getPort2() == null) return null;
		byte[] port1_bytes = NbaUtil.toBytes(getPort1(), 2);
		byte[] port2_bytes = NbaUtil.toBytes(getPort2(), 2);
		byte[] portlink_bytes = {
			port1_bytes[0],
			port1_bytes[1],
			port2_bytes[0],
			port2_bytes[1]
		};
		BigInteger bigint = new BigInteger(portlink_bytes);
		portlink = new Long(bigint.longValue());
		return portlink;
	}

	public int hashCode(){
		return getKey().hashCode();
	}

	public boolean equals(Object k){
		return compareTo(k) == 0;
	} 
       
	public int compareTo(Object k){ 
		return getKey().compareTo(((PortLink)k).getKey());
	}

	public String toString(){
		return (getPort1()+"_"+getPort2());
	}

}
