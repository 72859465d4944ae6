/*
 * Renders a TreeMap whose values are themselves TreeMaps keyed by interface ids, printing each
 * inner map's keys inside braces; the parse methods always give null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;

public class InterfaceLinkMapStringizer implements Formatizer
{

	public Long toLong(String value)
	{
		return null;
	}


	public BigInteger toBigInteger(String value)
	{
		return null;
	}


	public String toString(Object intflinkmap)
	{
		if(intflinkmap == null) return null;

		// cast
		try
		{
			Object[] intfmaps = ((TreeMap) intflinkmap).values().toArray();		
			if( (intfmaps == null) || (intfmaps.length == 0))
				return null;

			StringBuffer content = new StringBuffer();
			Object[] values = null;
			for(int i=0;i<intfmaps.length;i++)
			{
				// Inner maps with no keys are skipped without output, and a value that is not a
				// TreeMap, or a key that is not a Long, drops into the catch and gives null.
				values = ((TreeMap) intfmaps[i]).keySet().toArray();		
				if( (values == null) || (values.length == 0))
				{
					continue;
				}
					
				content.append("{");
				for(int j=0;j<values.length;j++)
				{
					Long intf = (Long) values[j];
					content.append(intf.longValue());

					if(j != (values.length-1))
						content.append(", ");
				}
				content.append("}");

				// The " * " separator follows only the first value, so values {1, 2} and {5} give
				// "{1, 2} * {5}".
				if(i == 0)
					content.append(" * ");
			}
			
			return content.toString();
		}
		catch(Exception ex)
		{ return null; }

	}

}
