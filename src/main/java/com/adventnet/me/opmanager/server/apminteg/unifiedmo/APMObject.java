package com.adventnet.me.opmanager.server.apminteg.unifiedmo;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A monitor of the application-monitoring plug-in as an object of the topology, named "APM_" +
 * its resource id. Its own values come with the properties APMHandler gives it: APM_NAME,
 * RESOURCEID, APM_TYPE and APM_SOURCE (the device it runs on); they are kept as the object's
 * properties and, by RelationalAPMObject, in the APMObject table.
 */
public class APMObject extends ManagedObject
{
	private static final long serialVersionUID = 1L;

	public APMObject()
	{
		setType("APM");//No I18N
	}

	/** The plug-in's name of the monitor (APM_ + resource id), the object's name when none was given. */
	public String getApmName()
	{
		String name = getUserProperty("APM_NAME");//No I18N
		return name != null ? name : getName();
	}

	public String getResourceID()
	{
		return getUserProperty("RESOURCEID");//No I18N
	}

	public String getApmType()
	{
		return getUserProperty("APM_TYPE");//No I18N
	}

	/** The device the monitor runs on. */
	public String getSource()
	{
		return getUserProperty("APM_SOURCE");//No I18N
	}

	/** The business views (maps, MapSymbol.MAPNAME) the monitor is placed in; null when none. */
	public List<String> getGroupNames() throws DataAccessException
	{
		List<String> maps = new ArrayList<String>();
		Iterator rows = DataAccess.get("MapSymbol", new Criteria(new Column("MapSymbol", "OBJNAME"), getName(), QueryConstants.EQUAL)).getRows("MapSymbol");//No I18N
		while (rows.hasNext())
		{
			String map = (String) ((Row) rows.next()).get("MAPNAME");//No I18N
			if (!maps.contains(map))
			{
				maps.add(map);
			}
		}
		return maps.isEmpty() ? null : maps;
	}
}
