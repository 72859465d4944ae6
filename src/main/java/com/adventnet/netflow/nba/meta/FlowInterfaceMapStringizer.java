/*
 * Renders the keys of a TreeMap of interface ids as a count and a bracketed list. For example, ids
 * 5 and 9, with only 5 known, give "2: [edge1 (Gi0/1), 9]". Names come from
 * FlowInterfaceCatalog.getName, which queries the database on a cache miss. A non-TreeMap argument
 * or non-Long keys throw, and that is returned as null. The number conversions return null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;

public class FlowInterfaceMapStringizer implements Formatizer
{
	private FlowInterfaceCatalog fici = null;
	public FlowInterfaceMapStringizer()
	{
		this.fici = FlowInterfaceCatalog.getInstance();
	}

	public Long toLong(String value)
	{
		return null;
	}

	public BigInteger toBigInteger(String value)
	{
		return null;
	}

	public String toString(Object intmap)
	{
		if (intmap == null) return null;

		try
		{
			Object[] values = ((TreeMap)intmap).keySet().toArray();

			if ((values == null) || (values.length == 0)) return null;

			StringBuffer content = new StringBuffer();
			content.append(values.length+": [");
			Long intf = null;
			String intfname = null;
			for (int i = 0; i < values.length; i++)
			{
				intf = (Long)values[i];
				intfname = this.fici.getName(intf);
				if(intfname != null)
				{
					content.append(intfname);
				}
				else
				{
					content.append(intf.longValue());
				}

				if (i != (values.length - 1)) content.append(", ");
			}
			content.append("]");
			return content.toString();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
