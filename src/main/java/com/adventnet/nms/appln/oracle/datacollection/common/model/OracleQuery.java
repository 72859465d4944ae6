/*
 * Holds one SQL statement with its map entries: an ordered list of map names and a Properties
 * table from each name to its threshold text.
 */
package com.adventnet.nms.appln.oracle.datacollection.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public class OracleQuery implements Serializable
{
	private String sql = null;
	private Properties map = new Properties();
	private ArrayList mapNames = new ArrayList();

	public void setSql(String sql)
	{
		this.sql = sql;
	}

	public String getSql()
	{
		return this.sql;
	}

	public void setMapProperty(String k, String v)
	{
		this.map.setProperty(k, v);
	}

	public String getMapProperty(String k)
	{
		return this.map.getProperty(k);
	}

	public Properties getMapProperties()
	{
		return this.map;
	}

	public ArrayList getMapNames()
	{
		return mapNames;
	}

	public void setMapNames(ArrayList al)
	{
		this.mapNames = al;
	}

	/**
	 * Overwrites only keys already in this map, with trimmed values: map {reads=None} with p
	 * {reads=" 80 ", writes=5} becomes {reads=80}.
	 */
	public void putMapProperties(Properties p)
	{
		Iterator i = (Iterator)this.map.propertyNames();
		while(i.hasNext())
		{
			String key = (String)i.next();
			String val = p.getProperty(key);
			if(val != null)
			{
				this.map.setProperty(key, val.trim());
			}

		}
	}
}
