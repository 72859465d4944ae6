/*
 * Builds and looks up persistence DataObjects for discovery modeling: templates for network
 * component and address personalities, address rows, status criteria, and queries on Network and
 * NEComponent. getDefaultDataObject and getAddressDefaultDataObject build a template once per
 * personality from its mandatory constituent tables, keep a clone in personalityMap, and hand out
 * clones after that. Status defaults come from fillStatusConfiguration, which reads the
 * StatusUpdateCriteria and StatusPropagateCriteria tables through getStatusDO, and from
 * getClearValue. Checked failures are rethrown as TopoException carrying the original message and
 * cause.
 */
package com.adventnet.nms.topo.discovery.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class ModelingUtil 
{
	private static Logger logger = Logger.getLogger( ModelingUtil.class.getName());
	/**
	 * Maps a personality name to its template DataObject and is shared by getDefaultDataObject and
	 * getAddressDefaultDataObject. Callers only ever receive clones of the entries.
	 */
	private static Hashtable personalityMap = new Hashtable();

	/**
	 * To Create a Select Query to get the Network rows based on the Network Name
	 *
	 * @param  netName name of the network
	 * @return SelectQuery Object
	 */
	public static SelectQuery getNetworkQuery(String netName) 
	{
		Table ent = new Table("Network");
		SelectQuery selectquery = new SelectQueryImpl(ent);
		// Selecting Network.* returns every column of the matched Network rows, and the criteria
		// filters on NETWORKNAME against netName.
		Column selectAtt = new Column("Network", "*");
		selectquery.addSelectColumn(selectAtt);
		Column at = new Column("Network","NETWORKNAME");	
        Criteria ct = new Criteria(at, netName, 0);
        selectquery.setCriteria(ct);

		return selectquery;
	}


    public static int getClearValue() throws TopoException
	{
	   try{
    	  // Reads SEVERITYVALUE from the lowest-severity row. Any failure, including a null row or
    	  // a non-Integer value, is rethrown as TopoException.
    	  Row row = DiscoveryUtil.getSeverityAPI().getSeverityIterator().getLowestSeverityNode();
          java.lang.Integer lowerseverity = (java.lang.Integer) row.get("SEVERITYVALUE");
		  return lowerseverity.intValue();		   
	   }
	   catch(Exception se)
	   {
		   throw new TopoException(se.getMessage(),se);		   
	   }		
	}


	public static Object getAddress(DataObject resourceDO, Object address, Object domainName) throws TopoException
	{
		try 
		{
			Row addr = new Row("Address");
			Row ipaddr = new Row("IPv4Address");

			// The ADDRESSID read from the new Address row is copied into the IPv4Address row, so
			// both rows carry the same id, which is also the return value.
			ipaddr.set("ADDRESSID",addr.get("ADDRESSID"));
			// A null domainName leaves DOMAINNAME unset here, while the two-argument getAddress
			// sets it even when it is null.
			if(domainName != null)
			{
				ipaddr.set("DOMAINNAME",domainName);
			}	
			ipaddr.set("ADDRESS",address);

			resourceDO.addRow(addr);
			resourceDO.addRow(ipaddr);
			return addr.get("ADDRESSID");
		}
		catch(DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
	}


	public static DataObject getAddress(Object address, Object domainName) throws TopoException
	{
		try 
		{
			// Starts from the cached IPv4Address template, whose constituent rows already carry
			// the Address row's ADDRESSID.
			DataObject addrDo = getAddressDefaultDataObject("IPv4Address");
			addrDo.set("IPv4Address","ADDRESS",address);
			addrDo.set("IPv4Address","DOMAINNAME",domainName);
			return addrDo;

		}
		catch(DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
	}

	/**
	 * To Create a DataObject for NetworkComponent Personality with all the Mandatory Constitutent Tables
	 * @param  personality personality of the NetworkComponent
	 * @return DatatObject Object containing Mandatory Constituent Tables required for creating NetworkComponent
	*/
	public static DataObject getDefaultDataObject(String personality) throws TopoException
	{
		logger.entering("ModelingUtil", "getDefaultDataObject", personality);
		try 
		{
			// A cache hit returns a clone, so the stored template object itself is never handed
			// out.
			DataObject retDO = (DataObject)personalityMap.get(personality);
			if( retDO != null)
			{
				return (DataObject)retDO.clone();
			}
			retDO = DiscoveryUtil.getPersistence().constructDataObject();
			// NetworkTopology gets a single empty NetworkTopology row and skips the
			// mandatory-table lookup, but it is cached the same way.
			if(personality.equals("NetworkTopology"))
			{
				Row tempRow = new Row("NetworkTopology");
				retDO.addRow(tempRow);
				personalityMap.put(personality, (DataObject)retDO.clone());
				return retDO;

			}

			List tableList = PersonalityConfigurationUtil.getMandatoryConstituentTables( personality );
			/**
			* The RESOURCEID is created in the row of the first table, ie NCMDevices,
			* and copied into every other constituent table row.
			**/

			Row resources = new Row("NCMDevices");
			resources.set("DISPLAYTYPE" , personality);
			retDO.addRow(resources);

			Iterator itr = tableList.iterator();

			while(itr.hasNext())
			{
				String tempConsTab = (String)itr.next();
				// NCMDevices was already added above, so it is skipped to avoid a second row for
				// that table.
				if(tempConsTab.equals("NCMDevices"))
				{
					continue;
				}
				Row tempRow = new Row(tempConsTab);
				tempRow.set("RESOURCEID", resources.get("RESOURCEID"));
				// AlarmStateHolder rows also get the personality's status criteria names, and both
				// ALARMSTATUS and PROPAGATEDSTATUS start at the lowest severity value from
				// getClearValue.
				if(tempConsTab.equals("AlarmStateHolder"))
				{
					tempRow = fillStatusConfiguration(personality, tempRow);
					int severity = ModelingUtil.getClearValue();
					tempRow.set("ALARMSTATUS", new Integer(severity));
					tempRow.set("PROPAGATEDSTATUS", new Integer(severity));
				}
				retDO.addRow(tempRow);
			}
			// Only a fully built template is cached. If any step above throws, nothing is stored
			// and the next call rebuilds it.
			personalityMap.put(personality, (DataObject)retDO.clone());
			return retDO;
		}
		catch(DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
		catch(Exception dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
	}

  	public static DataObject getAddressDefaultDataObject(String personality) throws TopoException
	{
		logger.entering("ModelingUtil", "getDefaultDataObject", personality);
		try 
		{
			DataObject retDO = (DataObject)personalityMap.get(personality);

			if( retDO != null)
			{
				return (DataObject)retDO.clone();
			}
			retDO = DiscoveryUtil.getPersistence().constructDataObject();
			List tableList = PersonalityConfigurationUtil.getMandatoryConstituentTables( personality );

			// The Address row is created first and its ADDRESSID is copied into each other
			// mandatory table row, the same scheme getDefaultDataObject uses with RESOURCEID.
			Row addr = new Row("Address");
			retDO.addRow(addr);

			Iterator itr = tableList.iterator();

			while(itr.hasNext())
			{
				String tempConsTab = (String)itr.next();
				if(tempConsTab.equals("Address"))
				{
					continue;
				}
				Row tempRow = new Row(tempConsTab);
				tempRow.set("ADDRESSID", addr.get("ADDRESSID"));
				retDO.addRow(tempRow);
			}

			personalityMap.put(personality, retDO.clone());
			return retDO;
		}
		catch(DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
		catch(Exception dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
	}

	/**
	 * Each lookup is wrapped separately and its exceptions are discarded, so a failed
	 * update-criteria lookup does not stop the propagate criteria from being set. The row passed
	 * in is returned, possibly with neither column set.
	 */
	public static Row fillStatusConfiguration(String personality, Row row)
	{
		try
		{
			DataObject dao = ModelingUtil.getStatusDO("StatusUpdateCriteria", personality);	
			String suc = (String) dao.getFirstValue("StatusUpdateCriteria", "SUCNAME");
			row.set("STATUSUPDATECRITERIA", suc);
		}
		catch(DataAccessException dae)
		{
		}
		catch(TopoException dae)
		{
		}
		try
		{
			DataObject dao = ModelingUtil.getStatusDO("StatusPropagateCriteria", personality);	
			String spc = (String) dao.getFirstValue("StatusPropagateCriteria", "SPCNAME");
			row.set("STATUSPROPAGATECRITERIA", spc);
		}
		catch(DataAccessException re)
		{
		}
		catch(TopoException re)
		{
		}
		return row;
	}

	/**
	 * Selects all columns of tableName whose PERSONALITYNAME matches personality, and turns any
	 * failure into a TopoException.
	 */
	private static DataObject getStatusDO(String tableName, String personality) throws TopoException
	{
		try
		{
			SelectQuery query = new SelectQueryImpl(new Table(tableName));
			query.addSelectColumn(new Column(tableName, "*"));
			Criteria criteria = new Criteria(new Column(tableName,"PERSONALITYNAME"),personality, 0);
			query.setCriteria(criteria);
			return DiscoveryUtil.getPersistence().get(query);
		}
		catch(DataAccessException re)
		{
			throw new TopoException(re.getMessage(),re);
		}
		catch(Exception re)
		{
			throw new TopoException(re.getMessage(),re);
		}
	}

	public static DataObject getComponents(String personality, Long neId) throws TopoException
	{
		try
		{
			// Fetches the personality's data restricted to NEComponent rows whose NETWORKELEMENTID
			// matches neId.
			Criteria ct = new Criteria(new Column("NEComponent","NETWORKELEMENTID"), neId,0);
			return DiscoveryUtil.getPersistence().getForPersonality(personality,ct);
		}
		catch(DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
		catch(Exception dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
	}



}
