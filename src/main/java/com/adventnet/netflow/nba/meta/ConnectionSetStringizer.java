/*
 * Formats a ConnectionSet as its connection count followed by each connection's text in brackets;
 * toLong and toBigInteger return null for any key.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;
import com.adventnet.netflow.nba.data.Connection;
import com.adventnet.netflow.nba.data.ConnectionSet;

import java.math.BigInteger;

public class ConnectionSetStringizer implements Formatizer{
	
	public Long toLong(String key){
		return null;
	}
	
	public BigInteger toBigInteger(String key){
		return null;
	}
	
	public String toString(Object connset){
		if(connset == null) return null;
		try{
			Connection[] connlist = ((ConnectionSet)connset).getConnectionList();
			
			if(connlist == null) return null;
			
			StringBuffer content = new StringBuffer();
			content.append(connlist.length + ": [");
			for(int i=0; i<connlist.length; i++){
				content.append(connlist[i].toString());
				// The comma goes only between entries, so two connections printing as a and b give
				// "2: [a,b]".
				if( i != (connlist.length-1 ))
					content.append(",");
			}
			content.append("]");
			
			return content.toString();
		}catch(Exception e){
			// An argument that is not a ConnectionSet, or a null entry in the list, throws here
			// and gives null.
			return null;
		}
	}

}
