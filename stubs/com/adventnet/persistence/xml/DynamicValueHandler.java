// Stand-in for the persistence platform's value translator of configuration data files
// (com.adventnet.persistence.xml.DynamicValueHandler): turns a column value into the attribute written in a data
// file and back (e.g. a generated key into a name).
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;
import java.util.Properties;

public interface DynamicValueHandler {
	DataObject get();

	void set(Object object);

	String getAttributeValue(String tableName, String columnName, Properties configuredProperties, Object columnValue)
			throws DynamicValueHandlingException;

	Object getColumnValue(String tableName, String columnName, Properties configuredProperties, String attributeValue)
			throws DynamicValueHandlingException;
}
