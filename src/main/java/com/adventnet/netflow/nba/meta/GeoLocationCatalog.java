package com.adventnet.netflow.nba.meta;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nba.dstruct.Range;
import com.adventnet.nba.dstruct.RangeIndex;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterCatalog;
import com.adventnet.netflow.beans.LoadTable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.TreeMap;

/**Catalog of all GeoLocation objects.
The JDBC database schema supplies the data catalog.
The GeoLocations are loaded on demand by the ip address ranges they cover.
Singleton class has only one instance.
<BR>typical application:
<PRE>
GeoLocationCatalog gcatalog = GeoLocationCatalog.getInstance();
GeoLocation gloc = gcatalog.get(ip);
</PRE>*/
public class GeoLocationCatalog implements Catalog
{
	private RangeIndex rix=null;
	private Long maxsize=null;
	private Boolean isScoringOn=null;
	private TreeMap lscoreMap=null;
	private long locscore=0;	
	private static GeoLocationCatalog geoLocCtlgOne=null;
	private String[] namelist=null;

	//set static instance handler
	static
	{
		geoLocCtlgOne=null;
		geoLocCtlgOne=new GeoLocationCatalog();
	}

	private GeoLocationCatalog()
	{
	}

	/**Singleton function
	 * @return the instance of this class
	*/	
	public static GeoLocationCatalog getInstance()
	{
		return geoLocCtlgOne;
	}

	/**no. of objects in the catalog
	@return counter
	*/
	public long size()
	{
		return (rix==null) ? 0 : rix.size();
	}

	/**check catalog
	@return true is empty
	*/	
	public boolean isEmpty()
	{
		return (rix==null) ? true : rix.isEmpty();
	}

    /**check catalog in database
     * with reference to isGeoLocationPopulated() method of LoadTable.
	@return true is populated
	  * @see LoadTable
	*/
	public boolean isTablePopulated()
	{
		boolean istablepopulated=false;
		try
		{
			istablepopulated=(boolean)LoadTable.getInstance().isGeoLocationPopulated();

			return istablepopulated;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return istablepopulated;
		}
	}
	
	/**true if scoring enabled; scoring is on by default        <PRE>
        <parameter id="GEOLOCATION_SCORING">
                <value>ON</value>
        </parameter></PRE>
	@return true if scoring enabled
	*/
	public boolean isScoringOn()
	{
		if(isScoringOn != null) return isScoringOn.booleanValue();

		try
		{
			Parameter param=(Parameter)ParameterCatalog.getInstance().get("GEOLOCATION_SCORING");
			String value=param.getValue();
				if(value.trim().equalsIgnoreCase("ON")) setScoringOn(true);
				else setScoringOn(false);
		}
		catch(Exception ex) {setScoringOn(true);}

		return isScoringOn.booleanValue();
	}

	/**set scoring on
	@param isscoringon true to switch on        <PRE>
        <parameter id="GEOLOCATION_SCORING">
                <value>ON</value>
        </parameter></PRE>
	*/	
	public void setScoringOn(boolean isscoringon)
	{
		this.isScoringOn=new Boolean(isscoringon);
		if(!isScoringOn()) lscoreMap=null;
	}

	/**GeoLocations overlapping a range
	@param r range
	@return overlapping GeoLocations
	*/
	public GeoLocation[] getOverlapList(Range r)
	{
		if(isEmpty()) return null;

		Range[] rlist=rix.getOverlapList(r);
	
		if(rlist==null || rlist.length==0) return null;
		GeoLocation[] loclist=new GeoLocation[rlist.length];
		System.arraycopy(rlist,0,loclist,0,rlist.length);
		
		return loclist;
	}

	/**all objects in the catalog
	 * @return array list
	 * @see #getNameList
	 */
	public GeoLocation[] getList()
	{
		Range[] rlist=rix.getList();
		if(rlist==null || rlist.length==0) return null;
		GeoLocation[] loclist=new GeoLocation[rlist.length];
		System.arraycopy(rlist,0,loclist,0,rlist.length);
		
		return loclist;
	}
	
	/**
	get method
	@param ip to search in range
	@return GeoLocation object or null
	*/	
	public GeoLocation get(Long ip)
	{
		return get(ip,Boolean.TRUE.booleanValue());
	}
	
	/**
	get method
	@param ip decimal address 
	@param toScore true to increment score
	@return GeoLocation object or null
	 */
	public GeoLocation get(Long ip,boolean toScore)
	{
		GeoLocation loc=(isEmpty()) ? null : (GeoLocation)rix.get(ip);

		if(loc!=null)
		{
			// A hit is moved to a fresh, higher score so recently used ranges are evicted last.
			if(isScoringOn() && toScore) {removeScore(loc);addScore(loc);}
			return loc;
		}

		//not cached: load from the database
		selectConf(new Long(ip.longValue()),toScore);
		// After the load the index is queried again; null means the database holds no range for
		// this ip, or add() refused to store it.
		return (isEmpty()) ? null : (GeoLocation)rix.get(ip);
	}

	/**get all country names/codes for parameterization
	@return country names/codes
	*/	
	public String[] getNameList()
	{
		// The name list is cached after the first successful query and reset by clear().
		if(namelist != null) return namelist;
		
		if(!isTablePopulated()) return null;

		String query="select country_name,country_code from CountryCodeOnly where country_code != '-' AND country_name != '-' group by country_code,country_name order by country_name";

		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
		ArrayList resultset=null;

		String name=null;

		try
		{
			conn=RelationalAPI.getInstance().getConnection();
			stmt=conn.createStatement();

			rs=stmt.executeQuery(query);

			resultset=new ArrayList();

			//collect "name(code)" entries
			while(rs.next())
			{
				name=rs.getString(1).trim()+"("+rs.getString(2).trim()+")";

				resultset.add(name);
			}
		}
		catch(Exception e) {e.printStackTrace();resultset=null;}
		finally {try {if(rs!=null) rs.close();if(stmt!=null) stmt.close();if(conn!=null) conn.close();} catch(Exception e){}}
		
		if(resultset==null || resultset.size()==0) return null;

		Object[] values=resultset.toArray();

		namelist=new String[values.length];
		System.arraycopy(values,0,namelist,0,values.length);	

		return namelist;
	}	

	/**
	add GeoLocation
	@param loc
	*/
	public void add(GeoLocation loc,boolean toScore)
	{
		if(!GeoLocation.isValid(loc)) return;
		if(getMaxSize() == 0) return;
		// Without scoring there is no eviction order, so once full a new range is refused rather
		// than making room.
		if((!isScoringOn()) && getMaxSize()>0 && (size()>=getMaxSize())) return;
		
		// The index is rebuilt whenever the catalog is empty, which also drops any cleared index
		// object.
		if(size()==0) rix=new RangeIndex(new GeoLocation());

		// Result 1 means newly stored and 2 means already present; any other value means nothing
		// was stored and the method returns before the size check.
		long s=rix.add(loc);
		//increment score
		if(s==1)
		{
			if(isScoringOn() && toScore) addScore(loc);
		}
		else if(s==2) 
		{
			if(isScoringOn() && toScore) {removeScore(loc);addScore(loc);}
		}
		else return;

		//limit size
		if(isScoringOn() && toScore && getMaxSize()>0 && size()>getMaxSize()) setMaxSize(getMaxSize());
	}

	/**
	remove GeoLocation
	@param loc
	*/
	public void remove(GeoLocation loc)
	{
		if(loc==null || isEmpty()) return;

		//if actually removed
		if(rix.remove(loc) == 3 && isScoringOn()) removeScore(loc);
	}

	//increment score
	private void addScore(GeoLocation loc)
	{
		// The map is ordered by score, so firstKey() is always the least recently scored entry.
		if(lscoreMap==null) lscoreMap=new TreeMap(new GeoLocationScore());
		
		// Scores come from one counter that only grows, so each call gives a unique score, e.g. 1,
		// 2, 3 for three successive hits.
		loc.setScore(++locscore);

		long score=loc.getScore();

		GeoLocationScore newlscore=new GeoLocationScore(score);
		//check if score already present
		GeoLocationScore prevlscore=(GeoLocationScore)lscoreMap.put(newlscore,newlscore);

		newlscore.add(loc);

		if(prevlscore==null) return;

		//add all previous glocations w/ same score
		GeoLocation[] prevloclist=prevlscore.getList();
		if(prevloclist==null) return;

		for(int i=0;i<prevloclist.length;i++)
			newlscore.add(prevloclist[i]);
	}

	//decrement score
	private void removeScore(GeoLocation loc)
	{
		//score is zero if not incremented
		if(lscoreMap==null || loc.getScore()<=0) return;

		//retrieve old score map
		GeoLocationScore oldlscore=(GeoLocationScore)lscoreMap.remove(new Long(loc.getScore()));
		//no such map for glocation
		if(oldlscore==null) return;

		// A single-member entry stays removed; a larger one is put back without this GeoLocation.
		if(oldlscore.size()>1)
		{
			//remove from old score map
			oldlscore.remove(loc);
			//put back the remaining glocations
			lscoreMap.put(oldlscore,oldlscore);
		}
	}
	
	/**get maximum size
	@return max. size as limited by parameterization
	*/	
	public long getMaxSize()
	{
		if(maxsize!=null) return maxsize.longValue();
		
		try
		{
			Parameter geoparam=(Parameter)ParameterCatalog.getInstance().get("GEOLOCATION_MAXSIZE");
			String value=geoparam.getValue();
			setMaxSize(Long.parseLong(value.trim()));
		}
		catch(Exception ex) {setMaxSize(10000);}

		return maxsize.longValue();	
	}

	/**set maximum size
	if(maxsize==0) all GeoLocations are removed
	@param maxsize
	@return overflow
	*/	
	public long setMaxSize(long maxsize)
	{
		this.maxsize=new Long(maxsize);
		// A negative limit means unlimited, so nothing is evicted.
		if(isEmpty() || size()<=maxsize || maxsize<0) return 0;
		if(maxsize == 0 || size()==1) {long s=size();clear();return s;}
		
		//without scores there is no order to evict by, so clear all
		if(!isScoringOn()) {long s=size();clear();return s;}

		long x=0;

		synchronized(this)
		{
			// Example: size 12 and limit 10 gives overflows 2, so two lowest-scored ranges are
			// removed.
			long overflows=size()-maxsize;

			try
			{
				//evict lowest scored GeoLocations first
				for(x=0;x<overflows && !isEmpty() && size()>maxsize;x++)
				{
					GeoLocationScore minscore=(GeoLocationScore)lscoreMap.firstKey();

					if(minscore==null) {x+=size();clear();return x;}

					GeoLocation[] loclist=minscore.getList();
	
					if(loclist==null || loclist.length==0)
					{
						if(lscoreMap.remove(minscore)==null) {x+=size();clear();return x;}
						// An empty score entry is dropped without counting it as an eviction.
						x--;
					}
					else remove(loclist[0]);
				}
			}
			catch (Exception nseex) {x+=size();clear();return x;}
			catch (Error error) {x+=size();clear();return x;}
		}

		return x;
	}

	/**reset catalog to empty
	*/	
	public void clear()
	{
		if(rix != null) rix.clear();
		lscoreMap=null;
		namelist=null;
	}
	
	/**true once the catalog holds any GeoLocation
	@return true if not empty
	*/
	public boolean isInit()
	{
		return !isEmpty();
	}

	/**reload catalog
	*/
	public void reinit()
	{
		clear();
		selectConf(null);
	}

	/**load the GeoLocations containing an ip address into the catalog
	@param key decimal ip address; null loads nothing
	@see #get
	*/
	public void selectConf(Long key)
	{
		selectConf(key,Boolean.TRUE.booleanValue());
	}

	/**
	load the GeoLocations containing an ip address into the catalog
	@param key decimal ip address; null loads nothing
	@param toScore true to score the loaded GeoLocations
	*/
	public void selectConf(Long key,boolean toScore)
	{
		// Nothing is loaded unless LoadTable reports the geolocation table as populated.
		if(key==null || !isTablePopulated()) return;

		StringBuffer query=new StringBuffer();

		query.append("select * from CountryCodeOnly where ");
		query.append("ip_from <=");		
		query.append(key.longValue());
		query.append(" and ");
		query.append("ip_to >=");
		query.append(key.longValue());			

		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;

		try
		{
			conn=RelationalAPI.getInstance().getConnection();
			stmt=conn.createStatement();

			rs=stmt.executeQuery(query.toString());

			while(rs.next()) 
			{
				GeoLocation gloc=new GeoLocation();

				// Columns are read by position, so the table order must be ip_from, ip_to, country
				// code, country name.
				gloc.setStart(rs.getLong(1));
				gloc.setEnd(rs.getLong(2));
				gloc.setCountryCode(rs.getString(3));
				gloc.setCountryName(rs.getString(4));

				String name=gloc.getCountryName().trim()+"("+gloc.getCountryCode().trim()+")";				
				gloc.setName(name);
				// A range from the database goes through add(), so the size limit and scoring
				// apply to it.
				add(gloc,toScore);
			}
		}
		catch(Exception e) {e.printStackTrace();}
		finally {try {if(rs!=null) rs.close();if(stmt!=null) stmt.close();if(conn!=null) conn.close();} catch(Exception e){}}
	}

	//for testing only
	public void toTestLog()
	{
		String content=toString();
		if(content==null || content.trim().equals("")) return;

		try 
		{
			File f=new File(System.getProperty("server.home")+File.separator+"NBA"+File.separator+"logs"+File.separator+"GeoLocationCatalog_TestLog.xml");
			FileWriter fwriter=new FileWriter(f,true);
			BufferedWriter bwriter=new BufferedWriter(fwriter);
			// The file is appended only while empty, so a snapshot is written once per file.
			try
			{
				if(f.length()==0)
				{
					bwriter.write(content);
					bwriter.flush();
				}
			}
			finally {bwriter.close();}
		}
		catch(Exception ioex) {ioex.printStackTrace();}
	}

	/**
	String representation
	@return formatted data
	*/
	public String toString()
	{
		if(size()==0) return null;

		StringBuffer content=new StringBuffer();

		content.append("<GeoLocationCatalog>\r\n");
			GeoLocation[] loclist=getList();
			if(loclist == null) return null;

			for(int i=0;i < loclist.length;i++)
			{
				content.append("       " + loclist[i].toString() + "\r\n");
			}
		content.append("</GeoLocationCatalog>");

		return content.toString();
	}

}
