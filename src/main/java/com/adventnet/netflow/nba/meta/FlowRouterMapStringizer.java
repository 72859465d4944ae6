/*
 * Renders the keys of a TreeMap of IPv4 addresses held as longs as a count and a bracketed list of
 * router names, such as "core1(A)". Each key goes through FlowRouterCatalog.get, so an uncached
 * address triggers a database query. An address with no router is shown as NbaUtil.toAddr text.
 * Any exception, such as one from a non-TreeMap argument, yields null, and the number conversions
 * always return null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;
import com.adventnet.nba.util.NbaUtil;

import java.math.BigInteger;
import java.util.TreeMap;

public class FlowRouterMapStringizer implements Formatizer
{
	private FlowRouterCatalog frci = FlowRouterCatalog.getInstance();

	public FlowRouterMapStringizer()
	{		
		this.frci = FlowRouterCatalog.getInstance();
	}
	
	public Long toLong(String value) 
	{
		return null;
	}
	
	public BigInteger toBigInteger(String value)
	{
		return null;
	}
	
	public String toString(Object routermap)
	{
		if (routermap == null) return null;
		
		try
		{
			Object[] values = ((TreeMap)routermap).keySet().toArray();
			
			if ((values == null) || (values.length == 0)) return null;
			
			StringBuffer content = new StringBuffer();
			content.append(values.length+": [");
			Long rip = null;
			String rname = null;
			FlowRouter f = null;
			for (int i = 0; i < values.length; i++)
			{
				rip = (Long)values[i];
				f = frci.get(rip);
				rname = ((f == null) ? null : f.getName());
				if ( rname != null) 
				{
					content.append(rname);
				}
				else 				
				{	
					content.append(NbaUtil.toAddr(rip.longValue()));			
				}
				
                if (i != (values.length - 1)) content.append(", ");
			}
			content.append("]");
			return content.toString();
		}
		catch (Exception ex) {	return null;	}		
	}
}
