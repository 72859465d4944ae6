// Stand-in for the persistence platform's DeleteUtil (com.adventnet.persistence): a block delete, one DELETE statement
// for all the rows of a table that match a criteria, without reading them first.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

public class DeleteUtil {
	private DeleteUtil() {
	}

	/** Deletes the rows of the table that match the criteria; returns how many were deleted. */
	public static int executeDelete(String tableName, Criteria criteria) throws DataAccessException {
		return DataAccess.delete(tableName, criteria);
	}
}
