package com.me.opmanager.server.cache;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One cached interface of a device: its name, its thresholds (rows of the interface threshold
 * data object, by column) and the polled data last collected for it.
 */
public class InterfaceCache {

	private final Long moID;
	private String name;
	private String displayName;
	private final Map<String, Object> thresholds = new ConcurrentHashMap<String, Object>();
	private volatile PolledData lastPolledData;

	public InterfaceCache(SnmpInterface intf) {
		moID = intf.getMoID();
		updateDetails(intf);
	}

	public void updateDetails(SnmpInterface intf) {
		name = intf.getName();
		displayName = intf.getDisplayName();
	}

	/** Keeps every non-null column of every row of the data object's tables. */
	public void updateThresholdDetails(DataObject intfThDO) {
		thresholds.clear();
		if (intfThDO == null) {
			return;
		}
		try {
			for (Object table : intfThDO.getTableNames()) {
				Iterator it = intfThDO.getRows((String) table);
				while (it.hasNext()) {
					Row row = (Row) it.next();
					for (Object col : row.getColumns()) {
						Object v = row.get((String) col);
						if (v != null) {
							thresholds.put((String) col, v);
						}
					}
				}
			}
		} catch (Exception ex) {
			thresholds.clear();
		}
	}

	void setLastPolledData(PolledData pd) {
		lastPolledData = pd;
	}

	public void clearLastValues() {
		lastPolledData = null;
	}

	public Long getMoID() { return moID; }
	public String getName() { return name; }
	public String getDisplayName() { return displayName; }
}
