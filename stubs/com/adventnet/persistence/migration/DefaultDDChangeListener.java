// Stand-in for the persistence platform's default data-dictionary change hook
// (com.adventnet.persistence.migration.DefaultDDChangeListener): lets every change through.
package com.adventnet.persistence.migration;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.AlterTableQuery;

/**
 * The migration type is INSTALL until set, and each hook ignores its argument and returns true.
 */
public class DefaultDDChangeListener implements DDChangeListener {
	private MigrationType migrationType = MigrationType.INSTALL;

	public MigrationType getMigrationType() {
		return migrationType;
	}

	public void setMigrationType(MigrationType migrationType) {
		this.migrationType = migrationType;
	}

	public boolean preInvokeForCreateTable(TableDefinition tableDefinition) throws Exception {
		return true;
	}

	public boolean preInvokeForAlterTable(AlterTableQuery query) throws Exception {
		return true;
	}

	public boolean preInvokeForDropTable(TableDefinition tableDefinition) throws Exception {
		return true;
	}
}
