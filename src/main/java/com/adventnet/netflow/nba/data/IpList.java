/*
 * Counts occurrences of IPv4 addresses, held as Long, and IPv6 addresses in two sorted maps, each
 * address mapped to an XLong counter. getTopIps ranks entries from both maps by count and caches
 * the result in topips; every add, remove and clear drops that cache. The maps are created on the
 * first add, and the size methods treat a missing map as empty.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.nba.util.XLong;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class IpList
{
	/**
	 * Both maps are null until the first add, and clear sets them back to null.
	 */
	private TreeMap ipv4List=null;
	private TreeMap ipv6List=null;
	private Map.Entry topips[]=null;

	public long ipv4size()
	{
		return ipv4List ==null ? 0 : ipv4List.size();
	}

	public long ipv6size()
	{
		return ipv6List ==null ? 0 : ipv6List.size();
	}

	public long size()
	{
		return ipv4size()+ipv6size();
	}

	/**
	 * Returns null rather than an empty array; keys come out in ascending order.
	 */
	public Object[] getIpv4List()
	{
		if(ipv4size()==0)
		{
			return null;
		}

		return ipv4List.keySet().toArray();
	}

	public Object[] getIpv6List()
	{
		if(ipv6size()==0)
		{
			return null;
		}

		return ipv6List.keySet().toArray();
	}

	public long getIPV4Count(Long value)
	{
		XLong cnt = ipv4size()==0 ? null : (XLong)ipv4List.get(value);
		return cnt!=null ? cnt.getlong() : 0;
	}

	public long getIPV6Count(Ipv6 value)
	{
		XLong cnt = ipv6size()==0 ? null : (XLong)ipv6List.get(value);
		return cnt!=null ? cnt.getlong() : 0;
	}

	/**
	 * Any argument that is not a Long is cast to Ipv6.
	 */
	public long getXLong(Object o)
	{
		if(o instanceof Long)
		{
			return getIPV4Count((Long)o);
		}
		else
		{
			return getIPV6Count((Ipv6)o);
		}
	}

	/**
	 * Each call adds one to the address's counter; an unseen address first gets a new counter
	 * stored in the map.
	 */
	public void add(Long ip)
	{
		if(ip==null)
		{
			return;
		}

		if(ipv4List==null)
		{
			ipv4List= new TreeMap();
		}
		topips=null;

		XLong xl_ip=(XLong)ipv4List.get(ip);
		if(xl_ip==null)
		{
			xl_ip=new XLong();
			ipv4List.put(ip,xl_ip);
		}

		xl_ip.setlong(xl_ip.getlong()+1);
	}

	public void add(Ipv6 ipv6)
	{
		if(ipv6==null)
		{
			return;
		}

		if(ipv6List==null)
		{
			ipv6List= new TreeMap();
		}
		topips=null;

		XLong xl_ip=(XLong)ipv6List.get(ipv6);
		if(xl_ip==null)
		{
			xl_ip=new XLong();
			ipv6List.put(ipv6,xl_ip);
		}

		xl_ip.setlong(xl_ip.getlong()+1);
	}

	/**
	 * Drops the address entirely, whatever its count.
	 */
	public void remove(Long ip)
	{
		if(ip==null || ipv4List==null)
		{
			return;
		}

		ipv4List.remove(ip);
		topips=null;
	}

	public void remove(Ipv6 ipv6)
	{
		if(ipv6==null || ipv6List==null)
		{
			return;
		}

		ipv6List.remove(ipv6);
		topips=null;
	}


	public void clear()
	{
		ipv4List=null;
		ipv6List=null;
		topips=null;
	}

	/**
	 * The result is cached until the next add, remove or clear, and is reused only for a call
	 * that asks for the same number of entries.
	 */
	public Map.Entry[] getTopIps(long depth)
	{
		// Reused only when the cached length equals min(depth, size()); a negative depth never
		// matches and returns null below.
		if(topips!=null && topips.length==Math.min(depth,size()))
		{
			return topips;
		}

		if(depth < 0)
		{
			return null;
		}
		if((ipv4List==null) && (ipv6List==null))
		{
			return null;
		}

		Set ipv4set = ipv4List==null ? null : ipv4List.entrySet();
		Map.Entry[] ipv4entries = ipv4set == null ? null : (Map.Entry[]) ipv4set.toArray(new Map.Entry[ipv4set.size()]);

		Set ipv6set = ipv6List==null ? null : ipv6List.entrySet();
		Map.Entry[] ipv6entries = ipv6set == null ? null : (Map.Entry[]) ipv6set.toArray(new Map.Entry[ipv6set.size()]);

		Map.Entry[] entries = merge(ipv4entries,ipv6entries);
		// Depth is capped at the number of entries, so the result never has empty slots.
		if(depth > entries.length)
		{
			depth=entries.length;
		}

		// insertion into a descending top list; displaced entries shift down
		topips = new Map.Entry[(int)depth];
		Map.Entry value = null;
		Map.Entry t = null;
		for(int i=0;i<entries.length;i++)
		{
			value=entries[i];
			for(int j=0;j<topips.length;j++)
			{
				if(topips[j]==null)
				{
					topips[j]=value;
					break;
				}
				t=topips[j];
				// A larger count takes the slot and carries the displaced entry further down. With
				// depth 2 and counts 5, 9, 7: 5 gives [5]; 9 gives [9, 5]; 7 passes 9, displaces
				// 5, gives [9, 7]. Ties keep the earlier entry ahead because the test is strict.
				if(((XLong)value.getValue()).getlong() > ((XLong)t.getValue()).getlong()) 
				{
					topips[j]=value;
					value = t;
				}
			}
		}
		return topips;
	}
	
	/**
	 * When one side is null, the other array is returned as is rather than copied.
	 */
	public Map.Entry[] merge(Map.Entry[] entries1, Map.Entry[] entries2)
	{
		boolean empty1=(entries1==null);
		boolean empty2=(entries2==null);
		if(empty1 && empty2)
		{
			return null;
		}

		if(empty1)
		{
			return entries2;
		}

		if(empty2)
		{
			return entries1;
		}

		Map.Entry[] entries = new Map.Entry[entries1.length+entries2.length];
		System.arraycopy(entries1,0,entries,0,entries1.length);
		System.arraycopy(entries2,0,entries,entries1.length,entries2.length);
		return entries;
	}

	public Map.Entry[] merge()
	{
		if((ipv4List==null) && (ipv6List==null))
		{
			return null;
		}

		Set ipv4set = ipv4List==null ? null : ipv4List.entrySet();
		Map.Entry[] entries1 = ipv4set == null ? null : (Map.Entry[]) ipv4set.toArray(new Map.Entry[ipv4set.size()]);

		Set ipv6set = ipv6List==null ? null : ipv6List.entrySet();
		Map.Entry[] entries2 = ipv6set == null ? null : (Map.Entry[]) ipv6set.toArray(new Map.Entry[ipv6set.size()]);

		return merge(entries1,entries2);
	}

	/**
	 * Formats as "count: [ipv4..., ipv6...]", with IPv4 addresses first; returns null when empty.
	 */
	public String toString()
	{
		if(size()==0)
		{
			return null;
		}
		StringBuffer content=new StringBuffer();
		try
		{
			content.append(size()+": ["); // No I18N
			Object ipv4list[]=getIpv4List();
			if(ipv4list!=null)
			{
				for(int i=0;i<ipv4list.length;i++)
				{
					Long ip=(Long)ipv4list[i];
					content.append(NbaUtil.toAddr(ip.longValue()));
					if(i!=ipv4list.length-1)
					{
						content.append(", ");
					}
				}
			}
			Object ipv6list[]=getIpv6List();
			if(ipv6list!=null)
			{
				if(ipv4list!=null)
				{
					content.append(", ");
				}
				for(int i=0;i<ipv6list.length;i++)
				{
					com.adventnet.nba.dstruct.Ipv6 ipv6=(Ipv6)ipv6list[i];
					content.append(ipv6.getValue());
					if(i!=ipv6list.length-1)
					{
						content.append(", "); // No I18N
					}
				}
			}
			content.append("]"); // No I18N
			return content.toString();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
    }
}
