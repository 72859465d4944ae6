// Stand-in for the persistence platform's patch-time handler of page references
// (com.adventnet.persistence.xml.UIPagesPPMDynamicValueHandler): during a patch the UIPages rows keep the ids their data
// file gives them (the patch updates UIPages by PAGE_ID, see OpmPatchPostProcessor), so a reference to a page
// (MsgGroupToPage.PAGE_ID) is that id as written in the file.
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataObject;
import java.util.Properties;

public class UIPagesPPMDynamicValueHandler implements DynamicValueHandler {
	private DataObject dataObject;

	public DataObject get() {
		return dataObject;
	}

	public void set(Object object) {
		dataObject = (DataObject) object;
	}

	public String getAttributeValue(String tableName, String columnName, Properties configuredProperties, Object columnValue)
			throws DynamicValueHandlingException {
		return columnValue == null ? null : String.valueOf(columnValue);
	}

	public Object getColumnValue(String tableName, String columnName, Properties configuredProperties, String attributeValue)
			throws DynamicValueHandlingException {
		if (attributeValue == null) {
			return null;
		}
		try {
			return Long.valueOf(attributeValue.trim());
		} catch (NumberFormatException e) {
			throw new DynamicValueHandlingException("Not a page id of " + tableName + "." + columnName + ": " + attributeValue);
		}
	}
}
