/*
 * Converts port strings to Long, giving null for non-numeric text or values outside 0 to 65535;
 * the other two conversions always return null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;

public class PortLongizer implements Formatizer {

	public Long toLong(String port) {

		long pno = -1;
		try  {
			pno  = Long.parseLong(port);
		}catch(Exception nfex){
			nfex.printStackTrace();
			return null;
		}
		if (pno<0L || pno>65535L){
			return null;
		}
		return new Long(pno);
	}

	public BigInteger toBigInteger(String ip){
		return null;
	}
	public String toString (Object obj){
		return null;
	}
}
