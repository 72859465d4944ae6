/*
 * Reads and writes folder monitor rows through DataAccess. getMonitorDetailsDO gathers one
 * monitor's threshold associations and merges in their threshold and rearm value rows, so a single
 * DataObject carries all three tables. The two status methods find a FILEMONITORSTATUS row by
 * monitor id and instance through statusCriteria: one creates a missing row, the other overwrites
 * or adds it. getFolderDetails goes from device to monitor ids in FILEMONITORSVSMOID, then reads
 * those monitors. Failures in the status and folder methods are logged rather than thrown, while
 * getMonitorDetailsDO passes them to its caller.
 */
package com.adventnet.me.opmanager.server.filefolder;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Folder monitor rows: the monitors of a device (FOLDERMONITORS, FILEMONITORSVSMOID), their
 * thresholds (COMMONTHRESHOLDASSOCIATION, COMMONTHRESHOLDVALUES, COMMONREARMVALUES) and the state
 * of each checked instance (FILEMONITORSTATUS).
 */
public class FileMonitorDBUtil {
	private static final Logger LOGGER = Logger.getLogger(FileMonitorDBUtil.class.getName());
	/**
	 * One shared instance; the class keeps no per-call state, so callers can use it from any
	 * thread.
	 */
	private static final FileMonitorDBUtil INSTANCE = new FileMonitorDBUtil();

	public static FileMonitorDBUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The threshold associations of one monitor of the given type ("FOLDER", "FILE") with their
	 * threshold and rearm values (keyed by COMMONASSOCIATIONID).
	 */
	public DataObject getMonitorDetailsDO(String monitorType, long monitorId) throws DataAccessException {
		Criteria assocCri = new Criteria(new Column("COMMONTHRESHOLDASSOCIATION", "COMMONPOLLID"), monitorId, QueryConstants.EQUAL)
				.and(new Criteria(new Column("COMMONTHRESHOLDASSOCIATION", "MONITORTYPE"), monitorType, QueryConstants.EQUAL));
		DataObject details = DataAccess.get("COMMONTHRESHOLDASSOCIATION", assocCri);
		List<Long> ids = new ArrayList<>();
		// An unknown monitor or type yields no rows here, and the empty DataObject is returned as
		// is.
		Iterator it = details.getRows("COMMONTHRESHOLDASSOCIATION");
		while (it.hasNext()) {
			ids.add((Long) ((Row) it.next()).get("COMMONASSOCIATIONID"));
		}
		// The value rows are keyed by the association id itself, so the same ids select both
		// tables; skipping an empty list avoids an IN criterion with no values.
		if (!ids.isEmpty()) {
			Long[] idArray = ids.toArray(new Long[0]);
			details.merge(DataAccess.get("COMMONTHRESHOLDVALUES", new Criteria(new Column("COMMONTHRESHOLDVALUES", "COMMONTHRESHOLDID"), idArray, QueryConstants.IN)));
			details.merge(DataAccess.get("COMMONREARMVALUES", new Criteria(new Column("COMMONREARMVALUES", "COMMONREARMID"), idArray, QueryConstants.IN)));
		}
		return details;
	}

	/** The state row of one instance of a monitor; a missing one is created cleared (status 5). */
	public Row getFileMonitorStatusDetails(long monitorId, String instance) {
		try {
			DataObject dobj = DataAccess.get("FILEMONITORSTATUS", statusCriteria(monitorId, instance));
			// When several rows match, only the first is used.
			if (!dobj.isEmpty()) {
				return dobj.getFirstRow("FILEMONITORSTATUS");
			}
			// A missing row is stored with status 5, failure count 0 and error code 0 and then
			// returned; a failure while reading or adding gives null, so callers must handle null.
			Row row = new Row("FILEMONITORSTATUS");
			row.set("FILEMONITORID", monitorId);
			row.set("INSTANCE", instance);
			row.set("STATUS", 5);
			row.set("FAILURECOUNT", 0);
			row.set("ERRORCODE", 0);
			DataObject added = new WritableDataObject();
			added.addRow(row);
			DataAccess.add(added);
			return row;
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Cannot read the status of folder monitor " + monitorId + " " + instance, e);
			return null;
		}
	}

	/** Stores the state of one instance of a monitor (adding the row when it is missing). */
	public void updateFileMonitorStatus(long monitorId, String instance, int status, int failureCount, int errorCode) {
		try {
			DataObject dobj = DataAccess.get("FILEMONITORSTATUS", statusCriteria(monitorId, instance));
			// When the row exists, the fetched row is changed so that updateRow and update act on
			// it; otherwise a fresh row is filled with the same values.
			Row row = dobj.isEmpty() ? new Row("FILEMONITORSTATUS") : dobj.getFirstRow("FILEMONITORSTATUS");
			row.set("FILEMONITORID", monitorId);
			row.set("INSTANCE", instance);
			row.set("STATUS", status);
			row.set("FAILURECOUNT", failureCount);
			row.set("ERRORCODE", errorCode);
			// dobj has not changed since the row was chosen, so this test gives the same answer as
			// the one above.
			if (dobj.isEmpty()) {
				dobj.addRow(row);
				DataAccess.add(dobj);
			} else {
				dobj.updateRow(row);
				DataAccess.update(dobj);
			}
		} catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Cannot store the status of folder monitor " + monitorId + " " + instance, e);
		}
	}

	/** The folder monitors of a device, one Properties each ("foldermonitorid", "foldername", "displayname"). */
	public List getFolderDetails(long moid) {
		List folders = new ArrayList();
		try {
			DataObject map = DataAccess.get("FILEMONITORSVSMOID", new Criteria(new Column("FILEMONITORSVSMOID", "DEVICEID"), moid, QueryConstants.EQUAL));
			List<Long> ids = new ArrayList<>();
			Iterator it = map.getRows("FILEMONITORSVSMOID");
			while (it.hasNext()) {
				ids.add((Long) ((Row) it.next()).get("FILEFOLDERMONITORID"));
			}
			// A device with no mapped monitors returns the empty list without querying
			// FOLDERMONITORS.
			if (ids.isEmpty()) {
				return folders;
			}
			DataObject monitors = DataAccess.get("FOLDERMONITORS", new Criteria(new Column("FOLDERMONITORS", "FOLDERMONITORID"), ids.toArray(new Long[0]), QueryConstants.IN));
			it = monitors.getRows("FOLDERMONITORS");
			while (it.hasNext()) {
				Row row = (Row) it.next();
				Properties p = new Properties();
				// String.valueOf turns a null column into the text "null".
				p.setProperty("foldermonitorid", String.valueOf(row.get("FOLDERMONITORID")));
				p.setProperty("foldername", String.valueOf(row.get("FOLDERNAME")));
				p.setProperty("displayname", String.valueOf(row.get("DISPLAYNAME")));
				folders.add(p);
			}
		} catch (DataAccessException e) {
			// On failure the list is returned empty, or with the monitors read before the error.
			LOGGER.log(Level.SEVERE, "Cannot read the folder monitors of device " + moid, e);
		}
		return folders;
	}

	private Criteria statusCriteria(long monitorId, String instance) {
		// Both the monitor id and the exact instance text must match.
		return new Criteria(new Column("FILEMONITORSTATUS", "FILEMONITORID"), monitorId, QueryConstants.EQUAL)
				.and(new Criteria(new Column("FILEMONITORSTATUS", "INSTANCE"), instance, QueryConstants.EQUAL));
	}
}
