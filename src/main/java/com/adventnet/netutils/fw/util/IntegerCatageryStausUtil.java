package com.adventnet.netutils.fw.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The integer codes of the module's enumerations (IntegerCategorySet: SETNAME, INTVAL,
 * DESCRIPTION, DESCRIPTION_I18NKEY, COLOR, ICON): for a set, each code (Integer) to a map of its
 * columns; read once per set.
 */
public class IntegerCatageryStausUtil
{
	private static final Logger LOGGER = Logger.getLogger(IntegerCatageryStausUtil.class.getName());
	private static final IntegerCatageryStausUtil INSTANCE = new IntegerCatageryStausUtil();

	private final Map<String, Map> sets = new HashMap<String, Map>();

	public static IntegerCatageryStausUtil getInstance()
	{
		return INSTANCE;
	}

	/** The codes of the set, in stored order; null when the set cannot be read. */
	public synchronized Map getCatagerySetMap(String setName)
	{
		Map set = sets.get(setName);
		if (set != null)
		{
			return set;
		}
		try
		{
			DataObject dobj = DataAccess.get("IntegerCategorySet", new Criteria(new Column("IntegerCategorySet", "SETNAME"), setName, 0));
			set = new LinkedHashMap();
			Iterator rows = dobj.getRows("IntegerCategorySet");
			while (rows.hasNext())
			{
				Row row = (Row) rows.next();
				HashMap values = new HashMap();
				for (String column : row.getColumns())
				{
					values.put(column, row.get(column));
				}
				set.put(Integer.valueOf(String.valueOf(row.get("INTVAL"))), values);
			}
			sets.put(setName, set);
			return set;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the category set " + setName, ex);
			return null;
		}
	}
}
