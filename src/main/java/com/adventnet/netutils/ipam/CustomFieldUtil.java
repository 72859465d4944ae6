package com.adventnet.netutils.ipam;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

/**
 * Custom fields of IP address management and the switch-port mapper: the field tables
 * (CFTableList TABLE_ID, TABLE_NAME) and their columns (CFColumnList).
 */
public class CustomFieldUtil
{
	private static final Logger LOGGER = Logger.getLogger(CustomFieldUtil.class.getName());

	/** TABLE_ID of the custom field table of that name, or null. */
	public Long getCFTableID(String tableName)
	{
		try
		{
			Row row = DataAccess.get("CFTableList", new Criteria(new Column("CFTableList", "TABLE_NAME"), tableName, 0)).getRow("CFTableList");
			return row == null ? null : Long.valueOf(String.valueOf(row.get("TABLE_ID")));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the custom field table " + tableName, ex);
			return null;
		}
	}
}
