package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Business views as stored: the symbols of an object in the views (MapSymbol rows whose OBJNAME
 * is the object).
 */
public class BusinessViewDBUtil
{
	private static final BusinessViewDBUtil INSTANCE = new BusinessViewDBUtil();

	public static BusinessViewDBUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Of the given views, those in which the object's symbol still carries the old display name
	 * as its label (a label the user changed is left alone).
	 */
	public List<String> getBVListForUpdate(List<String> bvNames, String oldLabel, String objName) throws DataAccessException
	{
		List<String> toUpdate = new ArrayList<String>();
		Iterator rows = DataAccess.get("MapSymbol", symbolsOf(bvNames, objName)).getRows("MapSymbol");//No I18N
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			String map = (String) row.get("MAPNAME");//No I18N
			if (oldLabel != null && oldLabel.equals(row.get("LABEL")) && !toUpdate.contains(map))//No I18N
			{
				toUpdate.add(map);
			}
		}
		return toUpdate;
	}

	/** Gives the object's symbols in the given views the new label. */
	public void updateLabel(List<String> bvNames, String newLabel, String objName) throws DataAccessException
	{
		DataObject symbols = DataAccess.get("MapSymbol", symbolsOf(bvNames, objName));//No I18N
		Iterator rows = symbols.getRows("MapSymbol");//No I18N
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			row.set("LABEL", newLabel);//No I18N
			symbols.updateRow(row);
		}
		DataAccess.update(symbols);
	}

	private Criteria symbolsOf(List<String> bvNames, String objName)
	{
		return new Criteria(new Column("MapSymbol", "OBJNAME"), objName, QueryConstants.EQUAL)//No I18N
				.and(new Criteria(new Column("MapSymbol", "MAPNAME"), bvNames.toArray(new String[0]), QueryConstants.IN));//No I18N
	}
}
