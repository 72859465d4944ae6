// Stand-in for the persistence platform's dynamic-value configuration of a column (com.adventnet.persistence.xml.DVHandlerTemplate):
// which DynamicValueHandler turns the column's values into data-file attributes and back.
package com.adventnet.persistence.xml;

public class DVHandlerTemplate {
	private DynamicValueHandler handler;

	public void setDynamicValueHandler(DynamicValueHandler handler) {
		this.handler = handler;
	}
}
