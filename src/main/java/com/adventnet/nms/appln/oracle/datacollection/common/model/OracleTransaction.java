/*
 * Models one table's collection setup: its name, a static flag kept as text, and an ordered list
 * of query groups whose map thresholds it merges or pushes down as a unit. It also answers which
 * map names are configurable, from a fixed list that each new instance copies into its own Vector.
 */
package com.adventnet.nms.appln.oracle.datacollection.common.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class OracleTransaction implements Serializable
{
	private String name = null;
	/**
	 * Stored as given; parse fills it with the attribute text, which is "null" when the attribute
	 * is absent.
	 */
	private String isStatic = null;
	private String maps[] =
		{
			"bufferHitRatio", "dictionaryHitRatio", "libraryHitRatio", "freeMemorySize", "bufferCacheSize",
			"fixedSize", "redologBufferSize", "sharedPoolSize", "dataDictCacheSize", "libraryCacheSize",
			"sqlAreaSize", "dataFiles", "allocatedBytes", "allocatedBlocks", "reads",
			"writes", "readTime", "writeTime", "freeBytes", "freeBlocks",
			"thread", "sequence", "bytes", "members", "elapsedTime",
			"cpuUsed", "memorySorts", "tableScans", "physicalReads", "logicalReads",
			"diskSorts", "blocksChanged", "chainedRows", "commits", "cursors",
			"buffercacheHitRatio", "initialExtent", "nextExtent", "minExtent", "maxExtent", "currentSize", "blocks", "gets", "waits", "hwmsize",
			"shrinks", "wraps", "extend", "createBytes", "reads", "writes", "avgrdTime", "avgwrTime", "dbsize", "avgUsers",
			"avgExecs", "reads", "writes", "blockSize"
		};
	private Vector configurableMaps = null;
	private Vector queryGroups = new Vector();

	public OracleTransaction()
	{
		int i = 0;
		configurableMaps = new Vector();
		for(i = 0; i < maps.length; i++)
		{
			configurableMaps.add(maps[i]);
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public void setStatic(String isStatic)
	{
		this.isStatic = isStatic;
	}

	public String getStatic()
	{
		return this.isStatic;
	}

	public void setQueryGroup(OracleQueryGroup qg)
	{
		queryGroups.add(qg);
	}

	/**
	 * Removes the first group, so repeated calls empty the list; use getAllQueryGroups to read
	 * without consuming.
	 */
	public OracleQueryGroup getQueryGroup()
	{
		return (OracleQueryGroup)queryGroups.remove(0);
	}

	public Vector getAllQueryGroups()
	{
		return queryGroups;
	}

	/**
	 * Merged across groups in order, so a later group's threshold wins for a repeated map name.
	 */
	public Properties getMapProperties()
	{
		Iterator i = queryGroups.iterator();
		Properties p = new Properties();
		while(i.hasNext())
		{
			p.putAll(((OracleQueryGroup)i.next()).getMapProperties());
		}
		return p;
	}

	public void putMapProperties(Properties p)
	{
		Iterator i = queryGroups.iterator();
		while(i.hasNext())
		{
			((OracleQueryGroup)i.next()).putMapProperties(p);
		}
	}

	public String toString()
	{
		return name;
	}

	/**
	 * Exact, case-sensitive match through Vector.contains: "bufferHitRatio" is configurable,
	 * "BufferHitRatio" is not.
	 */
	public boolean isConfigurable(String name)
	{
		if(configurableMaps.contains(name))
			return true;
		return false;
	}
}
