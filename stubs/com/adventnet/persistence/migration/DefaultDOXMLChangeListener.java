// Stand-in for the persistence platform's default data-file change hook
// (com.adventnet.persistence.migration.DefaultDOXMLChangeListener): while an upgrade applies the data files
// (conf/**/do/*.xml) of the new version to the database as diffs, it is asked whether a file is skipped and, before a
// file's diff is applied, may change the diff. This one lets every file and every change through.
package com.adventnet.persistence.migration;

public class DefaultDOXMLChangeListener {
	/** Before the diff of the file is applied; false leaves the file's diff unapplied. */
	public boolean preInvoke(String xmlFileName, XmlChangeNotifyObject notifyObject) throws Exception {
		return true;
	}

	/** Whether the file is left out of the upgrade altogether. */
	public boolean skipXML(String fileToBeUpdated) throws Exception {
		return false;
	}
}
