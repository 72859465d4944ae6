/*
 * Adds one STANDARDDETAILS row whose name and description are both "Storage Monitors". Any
 * exception from the add is printed and swallowed. executeRevert is empty, so a revert leaves the
 * row in place.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;

public class StorageMonitorWidget implements DBMigrationIfc {

	@Override
	public void executeUpdate(Hashtable args) {
		try {
			DataObject dObj = DataAccess.constructDataObject();
			Row standardDetails = new Row("STANDARDDETAILS");
			standardDetails.set("NAME", "Storage Monitors");
			standardDetails.set("DESCRIPTION", "Storage Monitors");
			dObj.addRow(standardDetails);
			DataAccess.add(dObj);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void executeRevert(Hashtable args) {
	}

}
