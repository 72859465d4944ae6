// Stand-in for the persistence platform's helper (com.adventnet.persistence.PersistenceUtil).
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import java.util.List;

public final class PersistenceUtil {
	private static final Persistence PERSISTENCE = new DataAccessPersistence();

	private PersistenceUtil() {
	}

	public static Persistence getPersistence() {
		return PERSISTENCE;
	}

	/**
	 * Adds a (child) row into the DataObject unless a row with its key is there already; key columns it lacks
	 * are taken, along its foreign keys, from the parent rows in the DataObject.
	 */
	public static void addChildRowIntoDO(DataObject dataObject, Row row) throws DataAccessException {
		try {
			TableDefinition td = MetaDataUtil.getTableDefinitionByName(row.getTableName());
			for (ForeignKeyDefinition fk : td == null ? List.<ForeignKeyDefinition>of() : td.getForeignKeyList()) {
				Row parent = dataObject.getFirstRow(fk.getMasterTableName());
				for (ForeignKeyColumnDefinition c : parent == null ? List.<ForeignKeyColumnDefinition>of() : fk.getForeignKeyColumns()) {
					if (row.get(c.getLocalColumnDefinition().getColumnName()) == null) {
						row.set(c.getLocalColumnDefinition().getColumnName(), parent.get(c.getReferencedColumnDefinition().getColumnName()));
					}
				}
			}
		} catch (MetaDataException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
		if (dataObject.findRow(row) == null) {
			dataObject.addRow(row);
		}
	}
}
