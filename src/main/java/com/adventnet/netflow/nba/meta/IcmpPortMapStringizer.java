/*
 * Renders a TreeMap keyed by icmp-port numbers as a display string, naming each port through the
 * IcmpPortCatalog singleton and falling back to the bare number; the two parse methods always give
 * null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;

public class IcmpPortMapStringizer implements Formatizer
{

	public Long toLong(String value)
	{
		return null;
	}


	public BigInteger toBigInteger(String value)
	{
		return null;
	}


	public String toString(Object icmpportmap)
	{
		if(icmpportmap == null) return null;

		// cast
		try
		{
			Object[] values = ((TreeMap) icmpportmap).keySet().toArray();		
			if( (values == null) || (values.length == 0))
				return null;

			StringBuffer content = new StringBuffer();
			// The prefix is the key count and keys come in ascending order, so keys 0 and 8 with
			// only 8 registered as "echo" give "2: [0, echo]".
			content.append(values.length + ": [");
			
			for(int i=0;i<values.length;i++)
			{
				Long iport = (Long) values[i];
				String iportname = IcmpPortCatalog.getInstance().getName(iport);
				if(iportname != null)
					content.append(iportname);
				else
					content.append(iport.longValue());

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
