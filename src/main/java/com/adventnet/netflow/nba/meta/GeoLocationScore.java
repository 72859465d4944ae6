package com.adventnet.netflow.nba.meta;

import java.util.Comparator;
import java.util.HashMap;

/**Score card for GeoLocation scoring 
 * 
 * Implements comparable/comparator and can be accessed over an ordered list.
 * Map the scores to a no. of GeoLocations.
<BR>typical application:
<PRE>
TreeMap lscoreMap = new TreeMap(new GeoLocationScore());
GeoLocationScore gscore = new GeoLocationScore(loc.getScore());
gscore.add(loc);
lscoreMap.put(gscore, gscore);
</PRE>*/
public class GeoLocationScore implements Comparable,Comparator
{
	private long score=-1;
	private GeoLocation glocone=null;
	private HashMap glocMap=null;

	/**
     * default constructor
     */
	public GeoLocationScore()
	{
	}

	/**constructor
	 @param score the score
	 */
	public GeoLocationScore(long score)
	{
		this.score=score;
	}

	/**
     * get score
     * @return score
     */
	public long getScore()
	{
		return score;
	}

	/**
     * set score
     * @param score
     */
	public void setScore(long score)
	{
		this.score=score;
	}

	public int hashCode()
	{
		// Same folding of a long into an int as Long.hashCode, so equal scores hash alike.
		return (int)(getScore() ^ (getScore() >>> 32));
	}	

	public boolean equals(Object o)
	{
		try
		{
			// Equality is by score alone; the GeoLocations held have no part in it.
			return (compare(this,o)==0);
		}
		catch(Exception ex) {return false;}
	}
	
	public int compareTo(Object o)
	{
		return compare(this,o);
	}
	
	/**
     * compare of objects. 
     * @param o1 object1 may be a GeoLocationScore or a long score
     * @param o2 object2 may be a GeoLocationScore or a long score
     * @return 0, +/- one  
	*/
	public int compare(Object o1,Object o2)
	{
		// Mixed Long and GeoLocationScore arguments are allowed so a map keyed by score entries
		// can be searched with a bare Long.
		long l1=0,l2=0;

		if(o1 instanceof GeoLocationScore && o2 instanceof GeoLocationScore)
		{
			l1=((GeoLocationScore)o1).getScore();
			l2=((GeoLocationScore)o2).getScore();
		}
		else if(o1 instanceof Long && o2 instanceof GeoLocationScore)
		{
			l1=((Long)o1).longValue();
			l2=((GeoLocationScore)o2).getScore();
		}
		else if(o1 instanceof GeoLocationScore && o2 instanceof Long)
		{
			l1=((GeoLocationScore)o1).getScore();
			l2=((Long)o2).longValue();
		}
		else if(o1 instanceof Long && o2 instanceof Long)
		{
			l1=((Long)o1).longValue();
			l2=((Long)o2).longValue();
		}
		else if(o1!=null && o2 !=null)
		{
			GeoLocationScore r1=(GeoLocationScore)o1;
			GeoLocationScore r2=(GeoLocationScore)o2;
			// Any other pair of non-null objects returns -100, so such objects never compare
			// equal.
			return -100;
		}
		else if(o1.equals(o1)) return -100;
		else if(o2.equals(o2)) return -100;
		
		// Example: scores 3 and 7 give -1, so a TreeMap keeps lower scores first.
		return (l1 < l2) ? -1 : (l1 == l2) ? 0 : 1; 
	}

	/**
	length
	@return length
	*/
	public long size()
	{
		// Exactly one of glocone and glocMap is used: glocone holds a single member, the map holds
		// two or more.
		if(glocone != null) return 1;
		return (glocMap == null) ? 0 : glocMap.size();
	}
	
	/**contains GeoLocation
	@param loc
	@return true if one of GeoLocations
	*/
	public boolean contains(GeoLocation loc)
	{
		return (get(loc) != null);
	}
	
	/**get GeoLocation
	@param loc
	@return loc if present; null otherwise
	*/
	public GeoLocation get(GeoLocation loc)
	{
		if(loc==null) return null;
		if(glocone!=null) return (glocone.equals(loc)) ? glocone : null;
		if(glocMap!=null) return (GeoLocation)glocMap.get(loc);
		return null;
	}

	/**get array list of scored GeoLocations
	@return loclist (null if no GeoLocation object for score)
	*/
	public GeoLocation[] getList()
	{
		if(glocone!=null) return new GeoLocation[]{glocone};
		if(glocMap!=null && glocMap.size()>0)
		{
			Object[] keys=glocMap.keySet().toArray();
			GeoLocation[] loclist=new GeoLocation[keys.length];
			System.arraycopy(keys,0,loclist,0,keys.length);
			return loclist; 
		}
		return null;
	}	

	/**add a GeoLocation 
	@param loc
	*/
	public void add(GeoLocation loc)
	{
		if(loc==null) return;
		
		// The first member, or the same one again, is held in glocone without building a map.
		if(size() == 0 || (size()==1 && glocone.equals(loc)))
		{
			glocone=loc;
			return;
		}
		// A second distinct member moves glocone into a new map before the add.
		if(size()==1)
		{
			glocMap=new HashMap();
			glocMap.put(glocone,glocone);
			glocone=null;
		}
		glocMap.put(loc,loc);
	}
	
	/**remove a GeoLocation 
	@param loc
	*/
	public void remove(GeoLocation loc)
	{
		if(loc==null) return;
		if(glocone!=null)
		{
			if(glocone.equals(loc)) glocone=null;
			return;
		}
		if(glocMap!=null) 
		{
			glocMap.remove(loc);
			// Shrinking back to one member returns it to glocone, keeping the single-member rule.
			if(glocMap.size()==0) glocMap=null;
			else if(glocMap.size()==1)
			{
				Object[] objlist=glocMap.values().toArray();
				GeoLocation gloc=(GeoLocation)glocMap.remove(objlist[0]);
				glocone=gloc;
				glocMap=null;
			}			
		}
	}

	/**remove all GeoLocations
	*/		
	public void clear()
	{
		glocone=null;
		glocMap=null;
	}
}
