/*
 * Renders a TreeMap keyed by IPv4 addresses held as Long values as a count followed by the dotted
 * addresses; the parse methods always give null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;
import com.adventnet.nba.util.NbaUtil;

import java.math.BigInteger;
import java.util.TreeMap;

public class IpMapStringizer implements Formatizer
{

	// returns null
	public Long toLong(String value)
	{
		return null;
	}


	// returns null
	public BigInteger toBigInteger(String value)
	{
		return null;
	}


	public String toString(Object longmap)
	{
		if(longmap == null) return null;

		// cast
		try
		{
			// Only the keys are printed, in ascending numeric order; an empty map gives null
			// rather than "0: []".
			Object[] values = ((TreeMap) longmap).keySet().toArray();		
			if( (values == null) || (values.length == 0))
				return null;

			StringBuffer content = new StringBuffer();
			content.append(values.length + ": [");
			
			for(int i=0;i<values.length;i++)
			{
				// conversion from any format to dotted-addr
				Long ip = (Long) values[i];
				// A key that is not a Long throws ClassCastException, which the catch turns into a
				// null result.
				content.append(NbaUtil.toAddr(ip.longValue()));
				if(i != (values.length-1))
					content.append(", ");
			}
			content.append("]");
			
			return content.toString();
		}
		catch(Exception ex)
		{ return null; }
	}

}
