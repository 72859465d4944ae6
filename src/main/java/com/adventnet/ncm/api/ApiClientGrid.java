package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A grid of the web client: its columns (each searched by the index the client sends, here the
 * column's name), those shown unless a user chose others, and each user's choice (the
 * comma-separated columns of the UserPreference NCM_GRID_COLUMNS_<grid>).
 */
public class ApiClientGrid
{
	private static final Logger LOGGER = Logger.getLogger(ApiClientGrid.class.getName());

	private final String name;
	private final List<String> columns;
	private final List<String> defaultColumns;

	ApiClientGrid(String name, List<String> columns, List<String> defaultColumns)
	{
		this.name = name;
		this.columns = columns;
		this.defaultColumns = defaultColumns;
	}

	/** The columns the user shows (of the grid's columns), else the default ones. */
	public List<String> getVisibleColumns(Long userId)
	{
		try
		{
			DataObject dobj = DataAccess.get("UserPreference", new Criteria(new Column("UserPreference", "USER_ID"), userId, QueryConstants.EQUAL)
					.and(new Criteria(new Column("UserPreference", "PROPERTYNAME"), "NCM_GRID_COLUMNS_" + name, QueryConstants.EQUAL)));
			Object value = dobj.isEmpty() ? null : dobj.getFirstValue("UserPreference", "PROPERTYVALUE");
			if(value != null)
			{
				List<String> chosen = new ArrayList<>();
				for(String col : String.valueOf(value).split(","))
				{
					if(columns.contains(col.trim()))
					{
						chosen.add(col.trim());
					}
				}
				if(!chosen.isEmpty())
				{
					return chosen;
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Unable to read the " + name + " grid columns of user " + userId, e);
		}
		return new ArrayList<>(defaultColumns);
	}

	/** The column each search index stands for. */
	public Map getIndexNameMap()
	{
		Map map = new LinkedHashMap();
		for(String col : columns)
		{
			map.put(col, col);
		}
		return map;
	}

	static List<String> list(String... names)
	{
		return Arrays.asList(names);
	}
}
