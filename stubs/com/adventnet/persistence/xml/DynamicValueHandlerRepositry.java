// Stand-in for the persistence platform's registry of dynamic-value handlers
// (com.adventnet.persistence.xml.DynamicValueHandlerRepositry, the platform's spelling): the DVHandlerTemplate of each
// "Table:COLUMN" whose values the data files give through a handler.
package com.adventnet.persistence.xml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DynamicValueHandlerRepositry {
	public static final Map<String, DVHandlerTemplate> dynamicHandlers = new ConcurrentHashMap<String, DVHandlerTemplate>();

	private DynamicValueHandlerRepositry() {
	}
}
