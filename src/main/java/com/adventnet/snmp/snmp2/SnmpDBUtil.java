package com.adventnet.snmp.snmp2;

import java.sql.ResultSet;
import java.util.Map;

/**
 * <P>
 * SnmpDBUtil has operations to access USMTable database, specifically
 * designed for SNMP related requirements.
 * </P>
 * <STRONG>Facility Service for SNMP Application SubSystem</STRONG>.
 *
 */
public class SnmpDBUtil {

	/**
	 * <P>
	 * Query the USMTable. This implementation does not access any database.
	 * </P>
	 * @param      query the query to be executed.
	 * @return     always <code>null</code>.
	 */
	public synchronized ResultSet queryUSMTableDB(String query)
	{
		// Callers must handle a null result, because no rows are ever returned here.
		return null;
	}
	/** 
	 * <P>
	 * Update the <CODE>USMUserTable</CODE> table. This implementation does not access any database.
	 * </P>
	 * @param htData   Map containing the key as the column name and value as the updated value.
	 * @param appendNull unused by this implementation.
	 * @param targetColumns unused by this implementation.
	 * @return       always 0.
	 */
	public synchronized int updateUSMTableDB(Map htData,boolean appendNull,boolean targetColumns)
	{
		// Zero rows reported as updated; the map and flags are never read.
		return 0;
	}
	/** 
	 * <P>
	 * Adds a new entry in USMTable. This implementation does nothing.
	 * </P>
	 * @param row the row to be added to the table
	 */
	public synchronized void addUSMEntryInDB(String row[])
	{
		// The row is discarded, so later queries will not see it.
		return;
	}
}
