/*
 * Wraps a Table element, giving access to its Property children by type, its first DataFormatter
 * and its nested tables.
 */
package com.adventnet.wifi.mediation.outputparser;

import java.util.List;

import org.w3c.dom.Element;

public class Table extends ParserBaseElement {
	public Table(Element element) {
		super(element);
	}

	public String getName() {
		return getAttribute("name");
	}

	public List getProperties() {
		return getChildSubTagsByName("Property");
	}

	public boolean hasIndexProperty() {
		return hasProperty("index");
	}

	public boolean hasTableProperty() {
		return hasProperty("table");
	}

	public Property getIndexProperty() {
		return findProperty("index");
	}

	public Property getTableProperty() {
		return findProperty("table");
	}

	public Property getDefaultProperty() {
		return findProperty(null);
	}

	public DataFormatter getDataFormatter() {
		List formatters = getChildSubTagsByName("DataFormatter");
		if ((formatters == null) || (formatters.size() == 0)) {
			return null;
		}
		// Only the first DataFormatter child is used; any others are ignored.
		return ((DataFormatter) formatters.get(0));
	}

	public Format findFormat(String substring) {
		DataFormatter dfObject = getDataFormatter();
		if (dfObject == null) {
			return null;
		}
		// With no formatter the result is null, otherwise the formatter's first matching Format.
		return dfObject.getFormat(substring);
	}

	private boolean hasProperty(String substring) {
		Property p = findProperty(substring);
		if (p == null) {
			return false;
		}
		return true;
	}

	// A null type matches the property without a type attribute
	private Property findProperty(String substring) {
		List pList = getProperties();
		for (int i = 0; i < pList.size(); i++) {
			Property p = (Property) pList.get(i);
			// A property is skipped unless its type equals the argument ignoring case or both are
			// null, so getDefaultProperty returns the first untyped property and the first match
			// in order wins.
			if (((substring != null) || (p.getType() != null))
					&& ((substring == null) || (!(substring
							.equalsIgnoreCase(p.getType())))))
				continue;
			return p;
		}

		return null;
	}

	public List getChildTables() {
		return getChildSubTagsByName("Table");
	}
}
