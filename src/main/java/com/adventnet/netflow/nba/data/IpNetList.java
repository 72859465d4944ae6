/*
 * Counts how often each IPv4 or IPv6 network/mask pair is added, keeping each family in its own
 * sorted map of XLong counters. Both maps are created by the first add of their family, so every
 * reader treats a null map as empty. getTopIps caches its ranked result in topips, and add, remove
 * and clear drop that cache so the next call rebuilds it from the current counts.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.util.XLong;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class IpNetList {

	/**
	 * Keys are IpNetMask or Ipv6NetMask, ordered by their compareTo; values are XLong counters
	 * updated in place.
	 */
	private TreeMap ipv4List = null;
	private TreeMap ipv6List = null;

	private Map.Entry[] topips = null;

	public long ipv4size(){
		return ipv4List == null ? 0 : ipv4List.size();
	}
	public long ipv6size(){
		return ipv6List == null ? 0 : ipv6List.size();
	}
	public long size(){
		return ipv4size() + ipv6size();
	}

	/**
	 * Returns 0 both when nothing is stored and when this network was never added.
	 */
	public long getIPV4Count(IpNetMask value){
		XLong cnt = (ipv4size() == 0 ? null : (XLong)ipv4List.get(value));
		return (cnt != null ? cnt.getlong() : 0);
	}

	public long getIPV6Count(Ipv6NetMask value){
		XLong cnt = (ipv6size() == 0 ? null : (XLong)ipv6List.get(value));
		return (cnt != null ? cnt.getlong() : 0);
	}
	
	/**
	 * Any argument that is not an IpNetMask is cast to Ipv6NetMask, so other types throw
	 * ClassCastException.
	 */
	public long getXLong(Object o){
		if(o instanceof IpNetMask){
			return getIPV4Count((IpNetMask)o);
		}
		else{
			return getIPV6Count((Ipv6NetMask)o);
		}
	}

	/**
	 * Keys come back in ascending key order, or null rather than an empty array.
	 */
	public Object[] getIpv4List(){
		if(ipv4size() == 0) return null;
		return (Object[])ipv4List.keySet().toArray();
	}

	public Object[] getIpv6List(){
		if(ipv6size() == 0) return null;
		return (Object[])ipv6List.keySet().toArray();
	}

	/**
	 * A null address or mask is ignored; the first add of a pair stores a counter at zero and
	 * increments it to 1.
	 */
	public void add(Inet4Address nip, Byte mask){
		if(nip == null || mask == null) return;
		if(ipv4List == null) ipv4List = new TreeMap();
		topips = null;
		IpNetMask netmask = new IpNetMask(nip, mask);
		XLong xl_nmask = (XLong)ipv4List.get(netmask);
		if(xl_nmask == null){
			xl_nmask = new XLong();
			ipv4List.put(netmask, xl_nmask);
		}
		xl_nmask.setlong(xl_nmask.getlong()+1);
	}

	public void add(Inet6Address nip, Byte mask){
		if(nip == null || mask == null) return;
		if(ipv6List == null) ipv6List = new TreeMap();
		topips = null;
		Ipv6NetMask netmask = new Ipv6NetMask(nip, mask);
		XLong xl_nmask = (XLong)ipv6List.get(netmask);
		if(xl_nmask == null){
			xl_nmask = new XLong();
			ipv6List.put(netmask, xl_nmask);
		}
		xl_nmask.setlong(xl_nmask.getlong()+1);
	}
	
	/**
	 * Drops the whole count, not one occurrence; the map stays allocated even when it becomes
	 * empty.
	 */
	public void remove(IpNetMask netmask){
		if(netmask == null || ipv4List == null) return;
		ipv4List.remove(netmask);
		topips = null;
	}
	
	public void remove(Ipv6NetMask netmask){
		if(netmask == null || ipv6List == null) return;
		ipv6List.remove(netmask);
		topips = null;
	}

	public void clear(){
		ipv4List = null;
		ipv6List = null;
		topips = null;
	}

	/**
	 * Returns up to depth entries across both families, highest count first; null for a negative
	 * depth or when neither map exists.
	 */
	public Map.Entry[] getTopIps(long depth){
		// The cache is reused only when its length equals depth capped at size(), so a different
		// depth rebuilds it.
		if(topips != null && topips.length == Math.min(depth, size())){
			return topips;
		}

		if(depth < 0) return null;
		if(ipv4List == null && ipv6List == null) return null;
			
		Set ipv4set = (ipv4List == null ? null : ipv4List.entrySet());
		Map.Entry[] ipv4entries = (ipv4set == null ? null : 
			(Map.Entry[]) ipv4set.toArray(new Map.Entry[ipv4set.size()]));

		Set ipv6set = (ipv6List == null ? null : ipv6List.entrySet());
		Map.Entry[] ipv6entries = (ipv6set == null ? null : 
			(Map.Entry[]) ipv6set.toArray(new Map.Entry[ipv6set.size()]));

		Map.Entry[] entries = merge(ipv4entries, ipv6entries);
		if(depth > entries.length) depth = entries.length;
		topips = new Map.Entry[(int)depth];

		// insertion into a fixed-size array kept in descending order of count
		for(int i=0;i<entries.length;i++){
			Map.Entry value = entries[i];
			for(int j=0;j<topips.length;j++){
				if(topips[j] == null){
					topips[j] = value;
					break;
				}
				else{
					Map.Entry t = topips[j];
					// Only a strictly larger count takes a slot; the displaced entry moves down
					// and whatever falls off the end is dropped. With depth 2 and counts 3, 7, 5:
					// 3 fills slot 0, 7 takes slot 0 and pushes 3 to slot 1, then 5 replaces 3,
					// giving [7, 5]. Equal counts keep encounter order, IPv4 before IPv6.
					if(((XLong)value.getValue()).getlong() > ((XLong)t.getValue()).getlong()){
						topips[j] = value;
						value = t;
					}
				}
			}
		}

		return topips;
	}

	/**
	 * Puts entries1 before entries2 in a new array; if only one is non-null that same array is
	 * returned.
	 */
	public Map.Entry[] merge(Map.Entry[] entries1, Map.Entry[] entries2){
		boolean empty1 = entries1 == null;
		boolean empty2 = entries2 == null;
		if(empty1 && empty2) return null;
		if(empty1) return entries2;
		if(empty2) return entries1;

		Map.Entry[] entries = new Map.Entry[entries1.length + entries2.length];
 		System.arraycopy( entries1, 0, entries, 0, entries1.length );
		System.arraycopy( entries2, 0, entries, entries1.length, entries2.length);	
		return entries;
	}

	public Map.Entry[] merge(){
		if(ipv4List == null && ipv6List == null) return null;
			
		Set ipv4set = (ipv4List == null ? null : ipv4List.entrySet());
		Map.Entry[] entries1 = (ipv4set == null ? null : 
			(Map.Entry[]) ipv4set.toArray(new Map.Entry[ipv4set.size()]));

		Set ipv6set = (ipv6List == null ? null : ipv6List.entrySet());
		Map.Entry[] entries2 = (ipv6set == null ? null : 
			(Map.Entry[]) ipv6set.toArray(new Map.Entry[ipv6set.size()]));

		return merge(entries1, entries2);
	}

	/**
	 * Produces "total: [a/m, b/m, ...]" with IPv4 networks first; null when empty or if formatting
	 * throws.
	 */
	public String toString(){
		if(size() == 0) return null;
		StringBuffer content = new StringBuffer();
		try{
			content.append((size()+": ["));
			Object[] ipv4list = getIpv4List();
			if(ipv4list != null){
				for(int i=0;i<ipv4list.length;i++){
					IpNetMask ipnmask = (IpNetMask)ipv4list[i]; 
					content.append(ipnmask.toString());
					if(i != (ipv4list.length-1)) content.append(", ");
				}
			}
			Object[] ipv6list = getIpv6List();
			if(ipv6list != null){
				if(ipv4list != null) content.append(", ");
				for(int i=0;i<ipv6list.length;i++){
					Ipv6NetMask ipv6nmask = (Ipv6NetMask)ipv6list[i];
					content.append(ipv6nmask.toString());
					if(i != (ipv6list.length-1)) content.append(", ");
				}
			}
			content.append("]");
			return content.toString();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
}
