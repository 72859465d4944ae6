// Stand-in for the persistence platform's data-dictionary change hook (com.adventnet.persistence.migration.DDChangeListener):
// asked before a table is created, altered or dropped during an install or upgrade; false skips the change.
package com.adventnet.persistence.migration;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.AlterTableQuery;

public interface DDChangeListener {
	enum MigrationType {
		INSTALL, UPGRADE
	}

	MigrationType getMigrationType();

	boolean preInvokeForCreateTable(TableDefinition tableDefinition) throws Exception;

	boolean preInvokeForAlterTable(AlterTableQuery query) throws Exception;

	boolean preInvokeForDropTable(TableDefinition tableDefinition) throws Exception;
}
