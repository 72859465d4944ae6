/*
 * Groups queries under one ID, and passes map thresholds down to each query it holds or gathers
 * them up from all of them.
 */
package com.adventnet.nms.appln.oracle.datacollection.common.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class OracleQueryGroup implements Serializable
{
	private String queryGroupId = null;
	private Vector queryObjects = new Vector();

	public void setId(String id)
	{
		this.queryGroupId = id;
	}

	public String getId()
	{
		return this.queryGroupId;
	}

	public void setQuery(OracleQuery query)
	{
		queryObjects.add(query);
	}

	/**
	 * Removes and returns the oldest added query, so each call consumes one; an empty group makes
	 * Vector.remove throw.
	 */
	public OracleQuery getQuery()
	{
		return (OracleQuery)queryObjects.remove(0);
	}

	public Vector getAllQuerys()
	{
		return queryObjects;
	}

	/**
	 * Later queries overwrite earlier ones on a shared map name.
	 */
	public Properties getMapProperties()
	{
		Iterator i = queryObjects.iterator();
		Properties p = new Properties();
		while(i.hasNext())
		{
			p.putAll(((OracleQuery)i.next()).getMapProperties());
		}
		return p;
	}

	public void putMapProperties(Properties p)
	{
		Iterator i = queryObjects.iterator();
		while(i.hasNext())
		{
			((OracleQuery)i.next()).putMapProperties(p);
		}
	}
}
