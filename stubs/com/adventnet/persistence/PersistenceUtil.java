// Stand-in for the persistence platform's helper (com.adventnet.persistence.PersistenceUtil).
package com.adventnet.persistence;

public final class PersistenceUtil {
	private static final Persistence PERSISTENCE = new DataAccessPersistence();

	private PersistenceUtil() {
	}

	public static Persistence getPersistence() {
		return PERSISTENCE;
	}

	/** Adds a (child) row into the DataObject unless a row with its key is there already. */
	public static void addChildRowIntoDO(DataObject dataObject, Row row) throws DataAccessException {
		if (dataObject.findRow(row) == null) {
			dataObject.addRow(row);
		}
	}
}
