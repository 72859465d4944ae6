// Stand-in for the persistence platform's data dictionary of a module (com.adventnet.db.persistence.metadata.DataDictionary):
// the module's name and the definitions of the tables its data-dictionary.xml declares.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class DataDictionary {
	private final String name;
	private final List<TableDefinition> tableDefinitions = new ArrayList<>();

	public DataDictionary(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<TableDefinition> getTableDefinitions() {
		return tableDefinitions;
	}

	public void addTableDefinition(TableDefinition td) {
		tableDefinitions.add(td);
	}
}
