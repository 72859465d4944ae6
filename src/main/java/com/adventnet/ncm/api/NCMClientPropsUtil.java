package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The web client's saved settings of a user (grid columns, grid or table views, inventory filters),
 * kept as rows of UserPreference: USER_ID, PROPERTYNAME, PROPERTYVALUE.
 */
public class NCMClientPropsUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMClientPropsUtil.class.getName());
	private static final String TABLE = "UserPreference";//No I18N

	private static NCMClientPropsUtil instance = null;

	private NCMClientPropsUtil()
	{
	}

	public static synchronized NCMClientPropsUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NCMClientPropsUtil();
		}
		return instance;
	}

	/** The value the user saved under the property name, null when none is saved. */
	public String getUserPreferenceValue(long userID, String propertyName)
	{
		try
		{
			Criteria cri = new Criteria(new Column(TABLE, "USER_ID"), userID, QueryConstants.EQUAL)//No I18N
				.and(new Criteria(new Column(TABLE, "PROPERTYNAME"), propertyName, QueryConstants.EQUAL));//No I18N
			DataObject dObj = DataAccess.get(TABLE, cri);
			if(dObj == null || !dObj.containsTable(TABLE))
			{
				return null;
			}
			Object value = dObj.getFirstValue(TABLE, "PROPERTYVALUE");//No I18N
			return value == null ? null : value.toString();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Cannot read the preference " + propertyName + " of the user " + userID, e);//No I18N
			return null;
		}
	}
}
