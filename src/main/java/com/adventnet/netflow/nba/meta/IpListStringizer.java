/*
 * Renders an IpList as one bracketed string, the IPv4 entries in dotted form first and then the
 * IPv6 values; the parse methods always give null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.meta.Formatizer;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.nba.data.IpList;

import java.math.BigInteger;

public class IpListStringizer implements Formatizer
{

	public Long toLong(String value)
	{
		return null;
	}


	public BigInteger toBigInteger(String value)
	{
		return null;
	}


	public String toString(Object iplist)
	{
		if(iplist == null) return null;

		// cast
		try
		{
			IpList values = (IpList) iplist;
			long size = values.size();
			StringBuffer content = new StringBuffer();
			// The count comes from the list's own size(), not from the number of entries printed.
			content.append(size + ": [");

			// ipv4
			Object[] ipv4list = values.getIpv4List();
			if(ipv4list != null)
			{
				for(int i=0;i<ipv4list.length; i++)
				{
					// conversion from any format to dotted-addr
					Long ip = (Long) ipv4list[i];
					content.append(NbaUtil.toAddr(ip.longValue()));
					if(i != (ipv4list.length-1))
						content.append(", ");
				}
			}


			// ipv6
			Object[] ipv6list = values.getIpv6List();
			if(ipv6list != null)
			{
				// The joining comma depends only on ipv4list being non-null, not on its length, so
				// one IPv4 and one IPv6 entry give "2: [<ipv4>, <ipv6>]".
				if(ipv4list != null)
					content.append(", ");

				for(int i=0;i<ipv6list.length; i++)
				{
					// An entry that is not an Ipv6, or any other failure, is caught below and
					// turns the whole result into null.
					Ipv6 ipv6 = (Ipv6) ipv6list[i];
					content.append(ipv6.getValue());
					if(i != (ipv6list.length-1))
						content.append(", ");
				}
			}

			content.append("]");
			return content.toString();
		}
		catch(Exception ex)
		{ return null; }
	}

}
