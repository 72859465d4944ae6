package com.me.opmanager.itomee.fw.sync;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.DataAccess;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;

import java.util.Properties;

/**
 * Applies the rows that the central server syncs to a probe: rows are added or updated (user
 * property "Operation"), a criteria deletes rows, an update query is run.
 */
public class EEDataSyncHandler {
	private static final EEDataSyncHandler INSTANCE = new EEDataSyncHandler();

	public static EEDataSyncHandler getInstance() {
		return INSTANCE;
	}

	public void handleSync(DataObject dataObject) throws Exception {
		Object data = dataObject.getObjectData();
		Properties userProps = dataObject.getUserProperties();
		String operation = userProps == null ? "" : userProps.getProperty("Operation", "");
		if (data instanceof com.adventnet.persistence.DataObject) {
			if (operation.toLowerCase().startsWith("add")) {
				DataAccess.add((com.adventnet.persistence.DataObject) data);
			} else {
				DataAccess.update((com.adventnet.persistence.DataObject) data);
			}
		} else if (data instanceof Criteria) {
			DataAccess.delete((Criteria) data);
		} else if (data instanceof UpdateQuery) {
			DataAccess.update((UpdateQuery) data);
		}
	}
}
