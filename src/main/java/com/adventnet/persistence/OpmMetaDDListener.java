/*
 * Blocks table creation and table alteration unless the JVM system property isAllowDBChanges is
 * set; otherwise it defers to the base listener.
 */
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.persistence.migration.MetaDDListener;

import java.util.logging.Logger;

public class OpmMetaDDListener extends MetaDDListener {

	private static final Logger LOGGER = Logger.getLogger(OpmMetaDDListener.class.getName());
	
	@Override
	public boolean preInvokeForAlterTable(AlterTableQuery atq) throws Exception {
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case.
		// If the property is unset, the alteration is refused.
		if (!Boolean.getBoolean("isAllowDBChanges")) {
			return false;
		}
		return super.preInvokeForAlterTable(atq);
	}

	@Override
	public boolean preInvokeForCreateTable(TableDefinition tabDef) throws Exception {
		if (!Boolean.getBoolean("isAllowDBChanges")) {
			return false;
		}
		return super.preInvokeForCreateTable(tabDef);
	}
	
}
