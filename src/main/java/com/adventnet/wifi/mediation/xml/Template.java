/*
 * Wraps a Template element. getTable scans its Table children in order and returns the first one
 * whose name attribute equals the argument, or null if none does.
 */
package com.adventnet.wifi.mediation.xml;

import java.util.List;

import org.w3c.dom.Element;

/**
 * <code>Template</code> class extends BaseElement class.
 * <code>Template</code> class wrapper class for Templates
 *
 * @see com.adventnet.wifi.mediation.xml.Table
 */
public class Template extends BaseElement {

	public Template(Element element) {
		super(element);
	}	
	
	public String getName() {
		return getAttribute("name");
	}
	public List getTables() {
		return getChildSubTagsByName("Table");
	}
	
	public Table getTable(String tableName) {
		List tables = getTables();
		for(int index = 0; index < tables.size();index++) {
			Table table = (Table)tables.get(index);
			// The comparison is case-sensitive; a Table without a name never matches.
			if(tableName.equals(table.getName())) {
				return table;
			}
		}
		return null;
	}
}
