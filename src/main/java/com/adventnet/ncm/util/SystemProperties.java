package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The module's own settings (NCMSystemProperties: PROP_NAME, PROP_VALUE). A setting that is not
 * stored falls back to the JVM system property of the same name.
 */
public class SystemProperties
{
	private static final Logger LOGGER = Logger.getLogger(SystemProperties.class.getName());

	private static SystemProperties instance = null;

	private SystemProperties()
	{
	}

	public static synchronized SystemProperties getInstance()
	{
		if(instance == null)
		{
			instance = new SystemProperties();
		}
		return instance;
	}

	private static Criteria nameCriteria(String key)
	{
		return new Criteria(new Column("NCMSystemProperties", "PROP_NAME"), key, QueryConstants.EQUAL);
	}

	/**
	 * The stored value, else the system property, else null.
	 */
	public String get(String key)
	{
		try
		{
			DataObject dobj = DataAccess.get("NCMSystemProperties", nameCriteria(key));
			if(!dobj.isEmpty())
			{
				return (String) dobj.getFirstValue("NCMSystemProperties", "PROP_VALUE");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read setting " + key, e);
		}
		return System.getProperty(key);
	}

	public String get(String key, String defaultValue)
	{
		String value = get(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Stores the setting, replacing an earlier value.
	 */
	public synchronized void put(String key, String value) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMSystemProperties", nameCriteria(key));
		if(dobj.isEmpty())
		{
			DataObject add = new WritableDataObject();
			Row row = new Row("NCMSystemProperties");
			row.set("PROP_NAME", key);
			row.set("PROP_VALUE", value);
			add.addRow(row);
			DataAccess.add(add);
		}
		else
		{
			Row row = dobj.getFirstRow("NCMSystemProperties");
			row.set("PROP_VALUE", value);
			dobj.updateRow(row);
			DataAccess.update(dobj);
		}
	}

	public void put(Map<String, String> configurations) throws Exception
	{
		for(Map.Entry<String, String> entry : configurations.entrySet())
		{
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * The name the user gave custom column "cc1" .. "cc3" (NCMCustomColumnDetails COLUMNVALUE1 ..
	 * 3); the id itself when none is given.
	 */
	public String getCustomColumnName(String columnId)
	{
		if(columnId != null && columnId.startsWith("cc"))
		{
			try
			{
				DataObject dobj = NCMServerUtil.getCustomColumnDetails();
				if(!dobj.isEmpty())
				{
					Object name = dobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE" + columnId.substring(2));
					if(name != null && !String.valueOf(name).trim().isEmpty())
					{
						return String.valueOf(name);
					}
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Unable to read custom column name " + columnId, e);
			}
		}
		return columnId;
	}
}
