/*
 * Wraps a Command element and returns its Table children, substituting any table that imports its
 * definition from another command. The substitution finds the named command through a Parser built
 * on the document root, deep-clones its matching table and renames the clone to the importing
 * table's name.
 */
package com.adventnet.wifi.mediation.outputparser;

import java.util.List;

import org.w3c.dom.Element;

public class Command extends ParserBaseElement {
	public Command(Element element) {
		super(element);
	}

	public String getName() {
		return getAttribute("name");
	}

	public List getTables() {
		return resolveImportedTables(getChildSubTagsByName("Table"));
	}

	public List getDirectTables() {
		return resolveImportedTables(getChildNodes("Table", false));
	}

	// Replaces tables that import their definition from a table of another command
	public List resolveImportedTables(List tableList) {
		for (int i = 0; i < tableList.size(); i++) {
			Table t = (Table) tableList.get(i);
			if (!t.hasAttribute("importFromCommand")) {
				continue;
			}
			String fromCommand = t.getAttribute("importFromCommand");
			String fromTable = t.getAttribute("importFromTable");
			Element rootEle = getElement().getOwnerDocument().getDocumentElement();
			Parser parser = new Parser(rootEle);
			// The source command's own tables go through this resolution too, so chained imports
			// are followed.
			Command subCommand = parser.getCommand(fromCommand);
			List tList = subCommand.getTables();
			for (int j = 0; j < tList.size(); j++) {
				Table subTable = (Table) tList.get(j);
				if (fromTable.equals(subTable.getAttribute("name"))) {
					Element newEle = (Element) subTable.getElement().cloneNode(true);
					Table clonedTable = new Table(newEle);
					clonedTable.setAttribute("name", t.getName());
					// The entry is replaced in place at the same index; if several source tables
					// share the name, the last one wins.
					tableList.set(i, clonedTable);
				}
			}
		}
		return tableList;
	}
}
