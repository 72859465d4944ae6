package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.dstruct.Range;
import com.adventnet.nba.dstruct.RangeIndex;
import com.adventnet.nba.engine.FilterEngine;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.FilterCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.rules.RulesSession;
import com.adventnet.netflow.nba.data.OneTuple;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;

/**
 * Facade over the reserved, topology and geography filters used to classify IP addresses. RESERVED
 * through RESERVEDIPV6 are the tag values; GEOONLY through TOPOOVERGEO form a separate numbering
 * and are not accepted by getFilterKey.
 */
public class IpCtgyCatalog implements Catalog
{
	// =================================================================
	// CONSTANT MEMBERS FOR THE SUB-REGISTRIES
	
	/**	The identification no of a reserved filter */
	public static final long RESERVED	= 0;

	/**	The identification no of a geography filter */
	public static final long GEOGRAPHY	= 1;

	/**	The identification no of a topological filter */
	public static final long TOPOLOGY	= 2;

	/**	The identification no of a reservedipv6 filter */
	public static final long RESERVEDIPV6 	= 3;

	/**	The identification no of the geography-only IP registry */
	public static final long GEOONLY	= 0;


	/**	The identification no of the topology-only IP registry */
	public static final long TOPOONLY	= 1;


	/**	The identification no of the IP registry where geography-level
	*	info takes precedence over topology-level info.
	*/
	public static final long GEOOVERTOPO	= 2;


	/**	The identification no of the IP registry where topology-level
	*	info takes precedence over geography-level info.
	*/
	public static final long TOPOOVERGEO	= 3;


	// =================================================================
	// CLASS MEMBERS
	
	/**	The singleton 'IpCtgyCatalog' instance */
	private static IpCtgyCatalog ipCtgyCatalogOne = null;
	static { ipCtgyCatalogOne = new IpCtgyCatalog(); }
	
	
	
	// =================================================================
	// DATA MEMBERS
	
	/**	The filter instance associated with reserved ips */
	private FilterKey resfkey = null;

	/**	The filter instance associated with reserved ipv6 ips */
	private FilterKey resv6fkey = null;

	/**	The filter instance associated with topological ips (i.e., local ips) */
	private FilterKey topofkey = null;

	/**	The id associated with ipv4 field */
	private Long ipfid = null;

	/**	The id associated with ipv6 field */
	private Long ipv6fid = null;


	
	
	
	// =================================================================
	// METHODS OF 'IpCtgyCatalog'

	/** Constructor is made private to prevent instantiation */
	private IpCtgyCatalog() { }

	public static IpCtgyCatalog getInstance() { return ipCtgyCatalogOne; }
	
	
	/** Lookup the sub-registries based on this input tag */
	public Long[] lookup(long tag, Long ip)
	{
		// The IPv4 variant builds the tuple on the "IP" field, and the BigInteger overload uses
		// "IPV6".
		OneTuple tuple = new OneTuple(getIpField(), ip);
		return FilterEngine.getInstance().lookup(tuple, getFilterKey(tag));
	}

	public Long[] lookup(long tag, BigInteger ip)
	{
		OneTuple tuple = new OneTuple(getIpv6Field(), ip);
		return FilterEngine.getInstance().lookup(tuple, getFilterKey(tag));
	}

	/** 
	*	Returns the location as string corresponding to ip passed 
	*	regardless any precendence.
	* 
	*	@param tag the sub-registry identificator.
	*	@param ip the queried ip
	*/
	public String getLocation(long tag, Long ip ) 
	{ return getLocation(tag, ip, true); }


	/** 
	*	Returns the location as string corresponding to ip passed 
	*	regardless any precendence.
	* 
	*	@param tag the sub-registry identificator.
	*	@param ip the queried ip
	*	@param <code>toScore</code> when the input location is ipv6 and tag is <code>TOPOLOGY</code>
	*			then this parameter is ignored.
	*/
	public String getLocation(long tag, Long ip, boolean toScore)
	{
		// geography
		if(tag == GEOGRAPHY)
		{
			GeoLocation gloc = GeoLocationCatalog.getInstance().get(ip, toScore);
			return (gloc == null ? null : gloc.getName());
		}

		// topology
		else if(tag == TOPOLOGY)
		{
			Long[] topoids = lookup(tag, ip);
			if(topoids == null )
				return null;
	
			// rule-name	
			RuleSet rset = FilterCatalog.getInstance().get(getFilterKey(tag));
			// When several rules match, only the first id returned is used for the name.
			Rule r = ( rset == null ? null : rset.get(topoids[0]) );
			return (r == null ? null : r.getName());
		}
	
		// tag specified is only 'geography','topology' catalogs not reserved catalog.
		else 
		{ return null; } 
	}


	/** 
	*	Returns the location as string corresponding to ip passed 
	*	regardless any precendence.
	* 
	*	@param tag the sub-registry identificator.
	*	@param ip the queried ip
	*/
	public String getLocation(long tag, BigInteger ip ) 
	{ return getLocation(tag, ip, true); }
	

	/** 
	*	Returns the location as string corresponding to ip passed 
	*	regardless any precendence.
	* 
	*	@param tag the sub-registry identificator.
	*	@param ip the queried ip
	*	@param <code>toScore</code> when the input location is ipv6 and tag is <code>TOPOLOGY</code>
	*			then this parameter is ignored.
	*/
	public String getLocation(long tag, BigInteger ip, boolean toScore)
	{
		// geography
		// no support

		// topology
		if(tag == TOPOLOGY)
		{
			Long[] topoids = lookup(tag, ip);
			if(topoids == null )
				return null;
	
			// rule-name	
			RuleSet rset = FilterCatalog.getInstance().get(getFilterKey(tag));
			Rule r = ( rset == null ? null : rset.get(topoids[0]) );
			return (r == null ? null : r.getName());
		}
	
		// tag specified is only 'geography','topology' catalogs not reserved catalog.
		else 
		{ return null; } 
	}



	/** 
	*	Returns the location as string corresponding <code>Range</code> 
	*	regardless any precendence. 
	*   <br>The parameter <code>isipv6</code> decides which type of ips is compared
	*	for the locations.
	* 
	*	@param tag the sub-registry identificator.
	*	@param r the queried ip-range.
	* 	@param isipv6 boolean value stating the two ends of given range are ipv6 rather than ipv4.
	*/
	public String getLocation(long tag, Range r, boolean isipv6)
	{
		// geography
		if(tag == GEOGRAPHY)
		{
			GeoLocation[] loclist = GeoLocationCatalog.getInstance().getOverlapList(r);
			// Only the first overlapping location is reported.
			return ( (loclist == null || loclist[0] == null) ? null : loclist[0].getName());
		}

		// topology
		else if(tag == TOPOLOGY)
		{
			RulesSession rsess = FilterEngine.getInstance().get(getFilterKey(tag));
			Long fid = ( isipv6 ? getIpv6Field() : getIpField());

			RangeIndex rix = (rsess == null ? null : rsess.getRuleSetIndex().getRangeIndex(fid));
	
			// rule-name	
			Range[] rlist = (rix == null ? null : rix.getOverlapList(r));
			// Only the rule set mapped to the first overlapping range supplies the name, and it
			// reports the first name in its list.
			RuleSet rset = ( rlist == null ? null : (RuleSet) rlist[0].getMapping());
			String[] rnamelist = (rset == null ? null : rset.getNameList());
			return (rnamelist == null ? null : rnamelist[0]);
		}
	
		// tag specified is only 'geography', 'topology' catalogs not reserved catalog.
		else 
		{ return null; } 
	}



	/** return the filter identificator corresponding to given tag */
	private FilterKey getFilterKey(long tag)
	{
		// reserved
		if(tag == RESERVED)
		{
			if(resfkey != null) return resfkey;

			// the Filter with fid equal to 5
			resfkey = new FilterKey(5, new Long(-1));
			return resfkey; 
		}

		// reserved-ipv6
		else if(tag == RESERVEDIPV6)
		{
			if(resv6fkey != null) return resv6fkey;

			// the Filter with fid equal to 8
			resv6fkey = new FilterKey(8, new Long(-1));
			return resv6fkey; 
		}


		// tologogy
		else if(tag == TOPOLOGY)
		{
			if(topofkey != null) return topofkey;

			// the Filter with fid equal to 7
			topofkey = new FilterKey(7, new Long(-1));
			return topofkey; 
		}

		else
			return null;
	}

	
	/** return the id associated with ip field */
	private Long getIpField()
	{
		if(ipfid != null) return ipfid;

		// The field id is cached only once it is non-null, so a failed lookup is retried on the
		// next call.
		ipfid = FieldCatalog.getInstance().getId("IP");
		return ipfid;
	}


	/** return the id associated with ipv6 field */
	private Long getIpv6Field()
	{
		if(ipv6fid != null) return ipv6fid;

		ipv6fid = FieldCatalog.getInstance().getId("IPV6");
		return ipv6fid;
	}


	/** return all the location names of the specified tag */
	public String[] getLocationList(long tag)
	{
		// geographical
		if(tag == GEOGRAPHY)
			return GeoLocationCatalog.getInstance().getNameList();

		// topological
		else if(tag == TOPOLOGY)
		{
			RuleSet rset = FilterCatalog.getInstance().get(getFilterKey(tag));
			return (rset == null ? null : rset.getNameList());
		}

		// reserved 
		else 
			return null;
	}

	
	/** return rules session hosting metadata */
	public RulesSession get(long tag)
	{ return FilterEngine.getInstance().get(getFilterKey(tag)); }


	/** return the location id corresponding to given name of specified tag */
	public Long getId(long tag, String name)
	{
		try
		{ return get(tag).getRuleSet().getId(name); }
		catch(Exception ex)
		{ return null; }
	}

	
	/** 
	* Return span of given cid of RuleSet indicated by given tag 
	* or <code>-1</code> when <code>cid</code> doesn't exist.
	*/
	public long getSpan(long tag, Long cid, boolean isipv6)
	{
		RulesSession rses = get(tag);		
		if(rses == null) return -1;

		Rule rule = rses.getRuleSet().get(cid);
		if(rule == null)
			return -1;

		Long fid = (isipv6 ? getIpv6Field() : getIpField());
		Range[] rlist = rule.getRangeList(fid);
		if( (rlist == null) || (rlist.length == 0) )
			return 0;

		long span = 0;
		for(int i=0;i<rlist.length;i++)
		{
			// Null spans are skipped. Example: ranges with spans 256 and 16 give 272; a rule with
			// no ranges for the field gives 0.
			Long l = (Long) rlist[i].getSpan();
			if(l != null)
				span += l;
		}

		return span;
	}


	/** Check whether the given value is a valid tag ( 0 <= tag <= TOPOLOGY ) */
	public static boolean isTag(long tag)
	{ return (tag >= 0 && tag <= TOPOLOGY); }

	
	/** 
	* Reset all the filter wrt ipv4/ipv6 catalogs 
	*/
	public void clear() 
	{
		FilterCatalog fci = FilterCatalog.getInstance();
		FilterEngine fei = FilterEngine.getInstance();

		// Only the reserved and topology filters are removed; the reserved-ipv6 filter is left in
		// place.
		fci.remove(getFilterKey(RESERVED));
		fci.remove(getFilterKey(TOPOLOGY));

		fei.remove(getFilterKey(RESERVED));
		fei.remove(getFilterKey(TOPOLOGY));

		GeoLocationCatalog.getInstance().clear();
	}


	/** 
	* To check whether this catalog is initialized (<code>true</code>) 
	* or not (<code>false</code>)
	* <br> at least one catalog is initialized
	*/
	public boolean isInit()
	{
		// True as soon as any one of the reserved, topology or geography catalogs is loaded.
		if(isInit(RESERVED) || isInit(TOPOLOGY) || GeoLocationCatalog.getInstance().isInit())
			return true;
		else
			return false;
	}


	/** To check whether this specific catalog is initialized (<code>true</code>) or not (<code>false</code>) */
	public boolean isInit(long tag) { return (get(tag) != null); }
	
	
	/** Nothing to reinitialize for this catalog */
	public void reinit() 
	{}
	

	/** 
	* Dump this object's state into a Log file as a xml string, 
	* for testing purpose 
	*/
	public void toTestLog()
	{
		String content = toString();
		if(content == null || content.trim().equals(""))
			return;	

		try
		{
			File f = new File(System.getProperty("server.home")
				+ File.separator + "NBA" + File.separator + "logs" 
				+ File.separator + "IpCtgyCatalog_TestLog.xml");

			// As in the ICMP catalog, the content is written only when the file is empty, so only
			// the first dump is kept.
			FileWriter fwriter = new FileWriter(f, true);
			BufferedWriter bwriter = new BufferedWriter(fwriter);

			try
			{
				if(f.length() == 0)
				{
					bwriter.write(content);
					bwriter.flush();
					bwriter.close();
				}
			}
			finally { bwriter.close(); }
		}
		catch(Exception ioex) { ioex.printStackTrace(); }

	}

	
	/** return the string rep of this */
	public String toString()
	{
		StringBuffer content = new StringBuffer();
		content.append("<IpCtgyCatalog>\r\n");

		RuleSet resrset = (isInit(RESERVED) ? get(RESERVED).getRuleSet() : null);
		if(resrset != null)
		{
			content.append("   <ReservedCatalog>\r\n");
			content.append(resrset.toString());
			content.append("   </ReservedCatalog>\r\n");
		}

		RuleSet toporset = (isInit(TOPOLOGY) ? get(TOPOLOGY).getRuleSet() : null);
		// The topology section is skipped when its rule set is empty, while the reserved section
		// is printed even when empty.
		if(toporset != null && toporset.size() != 0)
		{
			content.append("   <TopologyCatalog>\r\n");
			content.append(toporset.toString());
			content.append("   </TopologyCatalog>\r\n");
		}

		content.append("   " + GeoLocationCatalog.getInstance().toString());
		content.append("</IpCtgyCatalog>");

		return content.toString();
	}
}
