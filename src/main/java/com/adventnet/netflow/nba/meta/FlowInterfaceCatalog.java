/*
 * Caches flow interfaces read from the NetFlow_Interface table joined with NetFlow_Router, keyed
 * both by interface id and by a display name of the form "router display name (link name)". One
 * shared instance holds two maps that are null whenever the cache is empty, so every reader checks
 * size() before touching them. Lookups by id or name try the cache first. On a miss they call
 * selectConf, which queries the database and passes each row back through add, and then they read
 * the refreshed maps. reinit drops everything and reloads all rows.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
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

import org.apache.commons.lang3.StringUtils;

public class FlowInterfaceCatalog implements Catalog
{
	private static FlowInterfaceCatalog intfCatalogOne = null;

	/**
	 * Interface id to FlowInterface, sorted by id, so getIdList and getList return ascending ids.
	 */
	private TreeMap intfMap = null;

	/**
	 * Display name to interface id, kept in step with intfMap by add and remove; a later interface
	 * with an equal name takes over that entry.
	 */
	private HashMap nameIdMap = null;

	static
	{
		intfCatalogOne = new FlowInterfaceCatalog();
	}

	private FlowInterfaceCatalog()
	{
		;
	}

	public static FlowInterfaceCatalog getInstance()
	{
		return intfCatalogOne;
	}

	public long size()
	{
		return ((this.intfMap == null) ? 0 : this.intfMap.size());
	}

	/**
	 * Resolves a display name or a numeric id string to an interface id. A digit string is parsed
	 * and returned at once if a cached interface has that id; otherwise it is queried by
	 * INTERFACE_ID. A name such as "edge1 (Gi0/1)" is queried by "Gi0/1", the text between its
	 * last parentheses, and the id then comes from the full display name in the refreshed cache.
	 * Any other text, the empty string included, leaves the criterion null, so selectConf reloads
	 * every interface. A digit string beyond the long range makes parseLong throw
	 * NumberFormatException out of this method.
	 */
	public Long getId(String name)
	{
		if (name == null) return null;

		Long interfaceID = ((size() == 0) ? null : (Long)this.nameIdMap.get(name));

		if (interfaceID != null) return interfaceID;

		Object intfNameorID = null;

		if (StringUtils.isNumeric(name))
		{
			interfaceID = Long.parseLong(name);
			if ((size() != 0) && this.nameIdMap.containsValue(interfaceID)) return interfaceID;

			intfNameorID = interfaceID;
		}
		else if(name.indexOf("(") != -1 && name.indexOf(")") != -1)
		{
			intfNameorID = name.substring((name.lastIndexOf("(")+1), (name.lastIndexOf(")")));
		}

		FlowInterface flowInterface = selectConf(intfNameorID);

		// A numeric id matches at most one row; any other name is resolved through the cache that
		// the query has just filled, so only the exact display name yields an id.
		if (!(intfNameorID instanceof Long)) return ((size() == 0) ? null : (Long)this.nameIdMap.get(name));

		return ((flowInterface == null) ? null : (flowInterface.getId()));
	}

	public String getName(Long id)
	{
		FlowInterface f = get(id);
		return ((f == null) ? null : f.getName());
	}

	public Long[] getIdList()
	{
		if (size() == 0) return null;

		Object[] keys = this.intfMap.keySet().toArray();
		Long[] idList = new Long[keys.length];
		System.arraycopy(keys, 0, idList, 0, keys.length);
		return idList;
	}

	/**
	 * Names come in HashMap order, unlike getIdList and getList, which follow ascending id.
	 */
	public String[] getNameList()
	{
		if (size() == 0) return null;

		Object[] keys = this.nameIdMap.keySet().toArray();
		String[] nameList = new String[keys.length];
		System.arraycopy(keys, 0, nameList, 0, keys.length);
		return nameList;
	}

	public FlowInterface[] getList()
	{
		if (size() == 0) return null;

		Object[] values = this.intfMap.values().toArray();
		FlowInterface[] intfList = new FlowInterface[values.length];
		System.arraycopy(values, 0, intfList, 0, values.length);
		return intfList;
	}

	/**
	 * On a cache hit the interface is returned directly. On a miss only that INTERFACE_ID is
	 * queried and the cache is read again, so an id with no database row returns null.
	 */
	public FlowInterface get(Long id)
	{
		if (id == null) return null;

		FlowInterface intf = ((size() == 0) ? null : (FlowInterface)this.intfMap.get(id));

		if (intf != null)  return intf;

		selectConf(id.longValue());

		return ((size() == 0) ? null : (FlowInterface)this.intfMap.get(id));
	}

	/**
	 * Only a cached display name resolves without a query. Otherwise the link name between the
	 * last "(" and ")" is queried, and the result is looked up again by the full name, so the
	 * router part must match as well. A name lacking either parenthesis makes substring throw; the
	 * exception is printed and null is returned.
	 */
	public FlowInterface get(String name)
	{
		if (name == null) return null;

		Long intfid = ((size() == 0) ? null : (Long)this.nameIdMap.get(name));

		if (intfid != null) return (FlowInterface)this.intfMap.get(intfid);

		String intfname = null;

		try
		{
			intfname = name.substring((name.lastIndexOf("(")+1), (name.lastIndexOf(")")));
		}
		catch (Exception siex)
		{
			siex.printStackTrace();
			return null;
		}

		selectConf(intfname);

		intfid = ((size() == 0) ? null : (Long)this.nameIdMap.get(name));

		return ((intfid == null) ? null : (FlowInterface)this.intfMap.get(intfid));
	}

	/**
	 * Interfaces failing FlowInterface.isValid are dropped. The maps are created on the first add
	 * into an empty cache. Replacing an id first removes its old display name, so a renamed
	 * interface leaves no stale name entry.
	 */
	public void add(FlowInterface intf)
	{
		if (!FlowInterface.isValid(intf)) return;

		if (size() == 0)
		{
			this.intfMap = new TreeMap();
			this.nameIdMap = new HashMap();
		}
		else
		{
			FlowInterface prevI = (FlowInterface)this.intfMap.get(intf.getId());
			if (prevI != null) this.nameIdMap.remove(prevI.getName());
		}

		this.intfMap.put(intf.getId(), intf);
		this.nameIdMap.put(intf.getName(), intf.getId());
	}

	public void remove(Long id)
	{
		if ((id == null) || (size() == 0)) return;

		FlowInterface prevI = (FlowInterface)this.intfMap.remove(id);
		if (prevI != null) this.nameIdMap.remove(prevI.getName());

		// Once the last interface is gone both maps are nulled, giving the same empty state clear
		// leaves, which add relies on before recreating them.
		if (size() == 0) clear();
	}

	public void clear()
	{
		this.intfMap = null;
		this.nameIdMap = null;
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
	 * A Long value filters on INTERFACE_ID, a String on LINK_NAME, and null loads all rows. Every
	 * row goes through add, and the last interface built is returned. The result is null when no
	 * row matched or the query threw, since exceptions are only printed.
	 */
	public FlowInterface selectConf(Object value)
	{
		FlowInterface flowInterface = null;
		try
		{
			String tablA = "NetFlow_Interface";
			String tablB = "NetFlow_Router";
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tablA));
			selectQuery.addSelectColumn(new Column(tablA,"INTERFACE_ID"));
			selectQuery.addSelectColumn(new Column(tablA,"ROUTER_ID"));
			selectQuery.addSelectColumn(new Column(tablA,"INTERFACE_INDEX"));
			selectQuery.addSelectColumn(new Column(tablA,"LINK_NAME"));
			selectQuery.addSelectColumn(new Column(tablB,"ROUTER_ID"));
            selectQuery.addSelectColumn(new Column(tablB,"ROUTER_DISPLAYNAME"));
			String[] matchColumns={"ROUTER_ID"};
			selectQuery.addJoin(new Join(tablA,tablB,matchColumns,matchColumns,1));
			if (value != null)
			{
				if (value instanceof Long)
				{
					selectQuery.setCriteria(new Criteria(new Column(tablA,"INTERFACE_ID"),(Long)value,0));
				}
				else if (value instanceof java.lang.String)
				{
					selectQuery.setCriteria(new Criteria(new Column(tablA,"LINK_NAME"),(String)value,0));
				}
			}
			DataObject dataObject = NbaPersistenceRemote.getPersistence().get(selectQuery);
			Iterator rowItr= dataObject.getRows(tablA);
			while(rowItr.hasNext())
			{
				Row row = (Row)rowItr.next();
				Long routerID = (Long)row.get("ROUTER_ID");
				String interfaceName = (String)row.get("LINK_NAME");
				flowInterface = new FlowInterface();
				flowInterface.setRouterId(routerID);
				flowInterface.setId((Long)row.get("INTERFACE_ID"));
				flowInterface.setIndex((Long)row.get("INTERFACE_INDEX"));
				// The join places the router rows in the same DataObject. The row whose ROUTER_ID
				// matches supplies the display name; without one, the interface gets no name.
				Iterator subRowItr = dataObject.getRows(tablB,new Criteria(new Column(tablB,"ROUTER_ID"),routerID,0));
				if(subRowItr.hasNext())
				{
					Row subrow = (Row)subRowItr.next();
					String name = (String)subrow.get("ROUTER_DISPLAYNAME") + " (" + interfaceName + ")";
					flowInterface.setName(name);
				}

				FlowInterfaceCatalog.getInstance().add(flowInterface);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return flowInterface;
	}

	public void toTestLog()
	{
		String content = toString();

		if ((content == null) || (content.trim().equals(""))) return;

		try
		{
			File f = new File(System.getProperty("server.home")+File.separator+"NBA"+File.separator+"logs"+File.separator+"FlowInterfaceCatalog_TestLog.xml");
			FileWriter fwriter = new FileWriter(f, true);
			BufferedWriter bwriter = new BufferedWriter(fwriter);

			try
			{
				// The file is opened for appending but written only while it is empty, so the
				// first dump after the file is created is the one kept.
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
	 * Renders one FlowInterface element per line, in ascending id order with CRLF line ends, or
	 * returns null when the cache is empty.
	 */
	public String toString()
	{
		if (size() == 0) return null;

		FlowInterface[] intfList = getList();
		if ((intfList == null) || (intfList.length == 0)) return null;

		StringBuffer content = new StringBuffer();
		content.append("<FlowInterfaceCatalog>\r\n");

		for (int i = 0; i < intfList.length; i++)
		{
			content.append("   "+intfList[i].toString()+"\r\n");  
		}

		content.append("</FlowInterfaceCatalog>");

		return content.toString();
	}
}
