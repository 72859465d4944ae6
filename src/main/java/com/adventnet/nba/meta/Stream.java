package com.adventnet.nba.meta;

import com.adventnet.nba.engine.DbMaplet;
import com.adventnet.nba.engine.Rationalizelet;
import com.adventnet.nba.engine.ResourceMaplet;
import com.adventnet.nba.engine.Transformlet;

/**
 * A stream of the engine: its id and name, its type (1 an event stream kept per resource, 2 a
 * record stream, 0 an input stream of translated records), its state (1 enabled), and the
 * plug-ins that work on its data: the transformlet that makes its data, the resource maplet that
 * maps its data to resources, the DB maplet that turns its data into rows and the rationalizelet;
 * its settings, and the fields its data carries.
 */
public class Stream
{
	/** Data for this stream dropped because the stream was disabled. */
	public long discards_stmDis = 0;

	private final Long id;
	private final String name;
	private String alias = null;
	private Long type = Long.valueOf(0);
	private Long state = Long.valueOf(1);
	private Transformlet transformlet = null;
	private ResourceMaplet rsrcMaplet = null;
	private DbMaplet dbMaplet = null;
	private Rationalizelet rationalizelet = null;
	private ParameterSet paramset = new ParameterSet();
	private Long[] fieldlist = new Long[0];

	public Stream(Long id, String name)
	{
		this.id = id;
		this.name = name;
	}

	public Long getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/** The name shown to users; the stream's name when it has no alias. */
	public String getAlias()
	{
		return (alias == null) ? name : alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public Long getType()
	{
		return type;
	}

	public void setType(Long type)
	{
		this.type = type;
	}

	public Long getState()
	{
		return state;
	}

	public void setState(Long state)
	{
		this.state = state;
	}

	public Transformlet getTransformlet()
	{
		return transformlet;
	}

	public void setTransformlet(Transformlet transformlet)
	{
		this.transformlet = transformlet;
	}

	public ResourceMaplet getRsrcMaplet()
	{
		return rsrcMaplet;
	}

	public void setRsrcMaplet(ResourceMaplet rsrcMaplet)
	{
		this.rsrcMaplet = rsrcMaplet;
	}

	public DbMaplet getDbMaplet()
	{
		return dbMaplet;
	}

	public void setDbMaplet(DbMaplet dbMaplet)
	{
		this.dbMaplet = dbMaplet;
	}

	public Rationalizelet getRationalizelet()
	{
		return rationalizelet;
	}

	public void setRationalizelet(Rationalizelet rationalizelet)
	{
		this.rationalizelet = rationalizelet;
	}

	/** The stream's settings (never null). */
	public ParameterSet getParameterSet()
	{
		return paramset;
	}

	public void setParameterSet(ParameterSet paramset)
	{
		this.paramset = paramset;
	}

	/** The ids (FieldCatalog) of the fields the stream's data carries. */
	public Long[] getFieldList()
	{
		return fieldlist.clone();
	}

	public void setFieldList(Long[] fieldlist)
	{
		this.fieldlist = fieldlist.clone();
	}

	public String toString()
	{
		return "<Stream id=\"" + id + "\" name=\"" + name + "\" type=\"" + type + "\" state=\"" + state + "\"/>";
	}
}
