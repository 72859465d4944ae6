// Stand-in for the persistence platform's notice of a data-file change (com.adventnet.persistence.migration.XmlChangeNotifyObject):
// the diff between the rows of a data file as installed and as in the new version, handed to the data-file hooks.
package com.adventnet.persistence.migration;

import com.adventnet.persistence.DataObject;

public class XmlChangeNotifyObject {
	private final DataObject diffDO;

	public XmlChangeNotifyObject(DataObject diffDO) {
		this.diffDO = diffDO;
	}

	/** The rows to insert, update and delete (see WritableDataObject.getActionsFor). */
	public DataObject getXMLDiffDO() {
		return diffDO;
	}
}
