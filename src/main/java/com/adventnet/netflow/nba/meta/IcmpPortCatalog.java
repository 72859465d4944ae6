package com.adventnet.netflow.nba.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Singleton registry of ICMP ports keyed by port number, with a second map from name to port kept
 * in step with it. Both maps are null while the registry is empty, so every reader checks size()
 * before touching them.
 */
public class IcmpPortCatalog implements Catalog
{
	// =================================================================
	// CLASS MEMBERS
	
	/**	The singleton 'IcmpPortCatalog' instance */
	private static IcmpPortCatalog iportCatalogOne = null;
	static { iportCatalogOne = new IcmpPortCatalog(); }
	
	
	
	// =================================================================
	// DATA MEMBERS
	
	/**	The Icmp-ports available held in a map */
	private TreeMap iportMap = null;

	/**	The map contains the IcmpPort-names (stored in 'iportMap')
	*	held as key and their respective IcmpPort-ids as values.
	*/
	private HashMap nameIdMap = null;
	
	
	
	// =================================================================
	// METHODS OF 'IcmpPortCatalog'

	/** Constructor is made private to prevent instantiation */
	private IcmpPortCatalog() { }

	public static IcmpPortCatalog getInstance() { return iportCatalogOne; }
	
	/** Return number of Icmp-ports registered */
	public long size() { return (iportMap == null ? 0 : iportMap.size()); }

	
	/**	
	* Return a number that is the value of given port-name
	* @param name the name of the icmp-port.
	* @return the port registered under the given name.
	* 		 null is returned when <code>name</code> is not registered
	*		in the <code>IcmpPortCatalog</code>
	*/
	public Long getPort(String name)
	{ 
		// The size check guards against nameIdMap being null; an unknown name also gives null.
		return ((size() == 0) ? null
				: (Long) nameIdMap.get(name));
	}

	/**	Return the name of the given port number.
	 *	<br>Null is returned when the parameter passed is null
	 *	or given port number is not valid in this registry.
	 */
	public String getName(Long port)
	{
		IcmpPort i = get(port);
		return (i == null ? null : i.getName());
	}
	
	/** Return all ports as an array that were available in this registry */
	public Long[] getPortList()
	{ 
		if(size() == 0) return null;	
		// The keys come from a TreeMap, so the returned ports are in ascending numeric order.
		Object[] keys = iportMap.keySet().toArray();
		Long[] portList = new Long[keys.length];
		System.arraycopy(keys, 0, portList, 0, keys.length);
		return portList;
	}
	
	/**	Return all the names of the ports that are available in this registry */
	public String[] getNameList()
	{ 
		if(size() == 0) return null;
		// Names come from a HashMap, so their order is not fixed.
		Object[] keys = nameIdMap.keySet().toArray();
		String[] nameList = new String[keys.length];
		System.arraycopy(keys, 0, nameList, 0, keys.length);
		return nameList;
	}


	/** Return all the Icmp-ports available in this registry. */
	public IcmpPort[] getList()
	{
		if(size() == 0) return null;
		Object[] values = iportMap.values().toArray();
		if( (values == null) || (values.length == 0))
			return null;

		IcmpPort[] iportList = new IcmpPort[values.length];
		System.arraycopy(values, 0, iportList, 0, values.length);
		return iportList;
	}

	/** 
	*	Return <code>IcmpPort</code> instance associated with <code>port</code>
	*	of all <code>IcmpPorts</code> registered for lookup. 
	*/
	public IcmpPort get(Long port)
	{ 
		// Returns null both when the registry is empty and when the port is not registered.
		return (size() == 0 ? null :
				(IcmpPort) iportMap.get(port));
	}
	
	/**	
	* Return <code>IcmpPort</code> instance associated with <code>name</code>
	*	String held in IcmpPort instances of all registered <code>IcmpPorts</code>.
	*/
	public IcmpPort get(String name)
	{
		// An unknown name yields a null key, and any exception during the lookup is reported as
		// null rather than thrown.
		try
		{ return (size() != 0 ? 
				(IcmpPort) iportMap.get(nameIdMap.get(name))
				: null); }
		catch(Exception ex) { return null; }
	}

		
	/**	
	* Add a icmpport to registry.
	* The added icmpport will be replace another Icmpport whose 
	* port-number is same.
	*/
	public void add(IcmpPort iport )
	{
		// don't add null icmpport 
		// / if not valid icmpport (say name is blank, port is null)
		if(!IcmpPort.isValid(iport))
		{
			return;
		}
			
		// if this is the first icmpport
		if(size() == 0) 
		{ 
			// Both maps are created together on the first add and dropped together by clear(), so
			// one is never null while the other is set.
			iportMap = new TreeMap();
			nameIdMap = new HashMap();
		}

		else
		{
			// add/replace a icmpport.
			// if a same icmpport available then it is replaced
			IcmpPort prevI = (IcmpPort) iportMap.get(iport.getPort());
			// The old name must be dropped before the put; otherwise a renamed port would leave
			// its old name mapping to the same number.
			if(prevI != null) nameIdMap.remove(prevI.getName());
		}

		// Two entries with different ports but the same name leave nameIdMap pointing at the later
		// port only, while both stay in iportMap.
		iportMap.put(iport.getPort(), iport );
		nameIdMap.put(iport.getName(), iport.getPort());
		 
	}


	/**	Remove the previously registered IcmpPort associated with given port */
	public void remove(Long port)
	{
		if(size() == 0 ) return;
		IcmpPort prevI = (IcmpPort) iportMap.remove(port);
		 
		if(prevI != null)
			nameIdMap.remove(prevI.getName());

		// set to null if re-configuration completely removes 
		// all icmpports.
		if(size() == 0) clear();
	}
		

	/** Reset the registry */
	public void clear()
	{ 
		iportMap = null;
		nameIdMap = null;
	}

	/**	
	* Boolean value representing whether the registry contains 
	* icmp-ports available for lookup from DB.
	*/
	public boolean isInit() { return (size() != 0); }
	
	/** reinitialize the catalog to get the meta-data from the database */
	public void reinit() 
	{
		clear();
		// -1 selects every row; clear() runs first, so lookups return nothing while the reload is
		// in progress.
		selectConf(-1);
	}


	/**
	 *	Reads the 'IcmpPort' rows from the database (all rows when <code>key</code> is -1,
	 *	otherwise only the row with that port), builds an <code>IcmpPort</code> object
	 *	for each row and adds it to the icmp-port catalog.
	 */
	public void selectConf(long key)	
	{
		SelectQuery sqry = new SelectQueryImpl(new Table("IcmpPort"));
		sqry.addSelectColumn(new Column(null, "*"));
		if(key != -1 )
			sqry.setCriteria(new Criteria(new Column("IcmpPort", "PORT"), Long.valueOf( key), 0));

		try
		{
			DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
			Iterator i = sqrydo.getRows("IcmpPort");
			for( long cnt=0; 
					i.hasNext(); 
				cnt+=1)
			{
				Row row = (Row) i.next();
				if(row == null) { continue;}
				
				Long port=(Long) row.get("PORT");

				String name=(String) row.get("NAME");

				Long type=(Long) row.get("TYPE");

				Long code=(Long) row.get("CODE");

				String desp=(String) row.get("DESP");

				// Rows without a port are skipped; add() also rejects entries that
				// IcmpPort.isValid refuses.
				if(port == null) { continue;}
				IcmpPort icmpPort = new IcmpPort(port, name, type, code, desp);
				// Rows go into the singleton, not into this, which is the same object because the
				// constructor is private.
				IcmpPortCatalog.getInstance().add(icmpPort) ;
			}
		}
		catch(Exception ex)
		{ ex.printStackTrace(); }
	}

	
	/** 
	* Dump this object's state into a Log file as an xml string, 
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
			+ File.separator + "IcmpPortCatalog_TestLog.xml");

			// The file is opened in append mode but is written only when it is still empty, so
			// only the first dump is kept; the writer is closed on every path.
			FileWriter fwriter = new FileWriter(f, true);
			BufferedWriter bwriter = new BufferedWriter(fwriter);
			try
			{
				if(f.length() == 0)
				{
					bwriter.write(content);
					bwriter.flush();
				}
			}
			finally { bwriter.close(); }
		}
		catch(Exception ioex) { ioex.printStackTrace(); }
	}


	/** return a string rep of this */
	public String toString() 
	{ 
		if(size() == 0)
			return null;

		// Entries come out in ascending port order because getList() reads the TreeMap values.
		IcmpPort[] iportList = getInstance().getList();
		if( (iportList == null) || (iportList.length == 0))
			return null;

		StringBuffer content = new StringBuffer();
		content.append("<IcmpPortCatalog>\r\n");
		for(int i=0; i<iportList.length;i++)
			content.append("   " + iportList[i].toString() + "\r\n");
		content.append("</IcmpPortCatalog>");

		return content.toString();
	}	
	
}
