package com.adventnet.netflow.utils;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.ds.query.Column;

/**
 * The flow module's SQL generator for MS SQL: the persistence layer's generator, with the hook
 * through which a column's SQL fragment gets the database's decryption around it.
 */
public class NFAMssqlSQLGenerator extends SQLGenerator
{
	/**
	 * The SQL of a column as the select list writes it. The flow tables keep no column
	 * encrypted in the database, so the fragment stays as it is.
	 */
	public String getDBSpecificDecryptionString(Column tableColumn, String sqlString)
	{
		return sqlString;
	}
}
