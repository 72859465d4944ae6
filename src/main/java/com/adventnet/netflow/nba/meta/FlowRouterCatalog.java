/*
 * Caches routers from the NetFlow_Router table, indexed by router id and by address. IPv4
 * addresses are held as longs and IPv6 ones as Ipv6 values. The three maps exist only while the
 * cache is non-empty and are kept consistent by add and remove. The get methods fall back on a
 * miss to selectConf, which queries by the ROUTER_IP text and feeds each row to add; getId and
 * getFlowRouter read only the cache.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.TreeMap;

public class FlowRouterCatalog implements Catalog
{
	private static FlowRouterCatalog routerCatalogOne = null;

	private TreeMap routerMap = null;

	/**
	 * IPv4 address as a long to router id. A router whose address text contains ":" has an entry
	 * only in ripv6IdMap.
	 */
	private TreeMap ripIdMap = null;

	private TreeMap ripv6IdMap = null;

	static
	{
		routerCatalogOne = new FlowRouterCatalog();
	}

	private FlowRouterCatalog()
	{
		;
	}

	public static FlowRouterCatalog getInstance()
	{
		return routerCatalogOne;
	}

	public long size() 
	{
		return ((this.routerMap == null) ? 0 : this.routerMap.size());
	}

	public Long getId(Long ip) 
	{
		return ((size() == 0) ? null : (Long)this.ripIdMap.get(ip));
	}
	
	public Long getId(Ipv6 ipv6) 
	{
		return ((size() == 0) ? null : (Long)this.ripv6IdMap.get(ipv6));
	}
	
	public String getName(Long id)
	{
		FlowRouter r = getFlowRouter(id);
		return ((r == null) ? null : r.getName());
	}

	public Long[] getIdList() 
	{
		if (size() == 0) return null;
		
		Object[] keys = this.routerMap.keySet().toArray();
		Long[] idList = new Long[keys.length];
		System.arraycopy(keys, 0, idList, 0, keys.length);
		return idList;
	}

	/**
	 * Returns IPv4 keys in ascending order; routers known only by an IPv6 address are absent from
	 * the list.
	 */
	public Long[] getIpList() 
	{
		if (size() == 0) return null;
		
		Object[] keys = this.ripIdMap.keySet().toArray();
		Long[] ripList = new Long[keys.length];
		System.arraycopy(keys, 0, ripList, 0, keys.length);
		return ripList;
	}
	
	public Ipv6[] getIpv6List() 
	{
		if (size() == 0) return null;
		
		Object[] keys = this.ripv6IdMap.keySet().toArray();
		Ipv6[] ripList = new Ipv6[keys.length];
		System.arraycopy(keys, 0, ripList, 0, keys.length);
		return ripList;
	}
	
	public FlowRouter[] getList()   
	{
		if (size() == 0) return null;
		
		Object[] values = this.routerMap.values().toArray();
		FlowRouter[] routerList = new FlowRouter[values.length];
		System.arraycopy(values, 0, routerList, 0, values.length);
		return routerList;
	}
	
	/**
	 * Reads the cache only and never queries, unlike get.
	 */
	public FlowRouter getFlowRouter(Long id)
	{
		return ((size() == 0) ? null : (FlowRouter)this.routerMap.get(id));
	}

	/**
	 * On a cache miss the long is turned back into address text with NbaUtil.toAddr,
	 * NetFlow_Router is queried by ROUTER_IP, and the lookup is repeated; an address with no row
	 * returns null.
	 */
	public FlowRouter get(Long ip)  
	{
		if (ip == null) return null;
		
		Long routerid = ((size() == 0) ? null : (Long)this.ripIdMap.get(ip));
		if (routerid != null) return (FlowRouter)this.routerMap.get(routerid);
		
        selectConf(NbaUtil.toAddr(ip));
		
        routerid = ((size() == 0) ? null : (Long)this.ripIdMap.get(ip));

		return ((routerid == null) ? null : (FlowRouter)this.routerMap.get(routerid));
	}

	public FlowRouter get(Ipv6 ipv6)  
	{
		if (ipv6 == null) return null;
		
		Long routerid = ((size() == 0) ? null : (Long)this.ripv6IdMap.get(ipv6));
		if (routerid != null) return (FlowRouter)this.routerMap.get(routerid);
		
        selectConf(ipv6.getValue());
		
        routerid = ((size() == 0) ? null : (Long)this.ripv6IdMap.get(ipv6));

		return ((routerid == null) ? null : (FlowRouter)this.routerMap.get(routerid));
	}

	public void add(FlowRouter router)
	{
		// Routers failing FlowRouter.isValid, such as those with a null or non-positive id or a
		// blank name, are ignored without error.
		if (!FlowRouter.isValid(router)) return;
		
		if (size() == 0)
		{
			this.routerMap = new TreeMap();
			this.ripIdMap = new TreeMap();
			this.ripv6IdMap = new TreeMap();
		}
		
		// Replacing a router removes its old ip keys before the new ones are added.
		FlowRouter prevR = (FlowRouter)this.routerMap.put(router.getId(), router);
		if (prevR != null)
		{
			if (prevR.getIp() != null) this.ripIdMap.remove(prevR.getIp());
			if (prevR.getIpv6() != null) this.ripv6IdMap.remove(prevR.getIpv6());
		}
		
		if (router.getIp() != null) this.ripIdMap.put(router.getIp(), router.getId());
		if (router.getIpv6() != null) this.ripv6IdMap.put(router.getIpv6(), router.getId());
	}

	public void remove(Long id)
	{
		if ((id == null) || (size() == 0)) return;
		
		FlowRouter prevR = (FlowRouter)this.routerMap.remove(id);
		if (prevR != null) 
		{
			if (prevR.getIp() != null) this.ripIdMap.remove(prevR.getIp());
			if (prevR.getIpv6() != null) this.ripv6IdMap.remove(prevR.getIpv6());
		}
		
		// Nulling the maps when the last router goes restores the empty state that add tests
		// through size() before recreating them.
		if (size() == 0) clear();
	}

	public void clear()
	{
		this.routerMap = null;
		this.ripIdMap = null;
		this.ripv6IdMap = null;
	}
	
	public boolean isInit()
	{
		return (size() != 0);
	}
	
	public void reinit()
	{
		clear();
		selectConf(null);
	}

	/**
	 * Loads all routers when key is null, otherwise only rows whose ROUTER_IP matches key. An
	 * address containing ":" becomes an Ipv6; any other is converted to a long by NbaUtil.tolong.
	 * The name is the display name followed by the address in parentheses, so core1 at address A
	 * becomes "core1(A)". Rows without ROUTER_ID are skipped. An exception is printed and ends the
	 * load, and routers already added stay cached.
	 */
	public void selectConf(String key)
	{
		SelectQuery sqry = new SelectQueryImpl(new Table("NetFlow_Router"));
		sqry.addSelectColumn(new Column(null, "*"));
		
		if (key != null) sqry.setCriteria(new Criteria(new Column("NetFlow_Router", "ROUTER_IP"), key, 0));
		
		try
		{
			DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
						
			Iterator i = sqrydo.getRows("NetFlow_Router");

			for (long cnt = 0L; i.hasNext();)
			{
				FlowRouter router = new FlowRouter();
					
				Row row = (Row)i.next();
				if (row != null)
				{
					Long id = (Long)row.get("ROUTER_ID");
					String rip = (String)row.get("ROUTER_IP");
					String rname = (String)row.get("ROUTER_DISPLAYNAME");
						
					if (id != null) 
					{
						router.setId(id);
						if (rip.indexOf(":") != -1)
					    {
							router.setIpv6(new Ipv6(rip));
					    }
					    else
				        {
						    router.setIp(new Long(NbaUtil.tolong(rip)));
					    }
						router.setName(rname+"("+rip+")");
						
						add(router);			
					}
				}
	
				cnt++;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
		
	public void toTestLog()
	{
		String content = toString();
		
		if ((content == null) || (content.trim().equals(""))) return;
		
		try
		{
			File f = new File(System.getProperty("server.home")+File.separator+"NBA"+File.separator+"logs"+File.separator+"FlowRouterCatalog_TestLog.xml");
			FileWriter fwriter = new FileWriter(f, true);
			BufferedWriter bwriter = new BufferedWriter(fwriter);
			
			try
			{
				// The file is appended to but written only while it is still empty, so the first
				// dump survives later calls.
				if (f.length() == 0)
				{
					bwriter.write(content);
					bwriter.flush();
				}
			}
			finally
			{
				bwriter.close();
			}
		}	
		catch (Exception ioex)
		{
			ioex.printStackTrace();
		}
	}
	
	/**
	 * Renders one FlowRouter element per line, in ascending id order, or returns null when the
	 * cache is empty.
	 */
	public String toString()
	{
		if (size() == 0) return null;
		
		FlowRouter[] routerlist = getList();
		if ((routerlist == null) || (routerlist.length == 0)) return null;
		
		StringBuffer content = new StringBuffer();
		content.append("<FlowRouterCatalog>\r\n");
		
		for (int i = 0; i < routerlist.length; i++)
		{
			content.append("   "+routerlist[i].toString()+"\r\n");  
		}
		
		content.append("</FlowRouterCatalog>");
		
		return content.toString();
	}
}
