/*
 * Adds a FolderTimeViolate status row for each folder monitor on a device whose agent type is
 * MON-AGENT. fetchFolderMonitorIDsForAgentDevices collects the monitor ids with plain SQL over a
 * RelationalAPI connection, then executeUpdate inserts one filemonitorstatus row per id through
 * DataAccess.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class AgentFolderMonitorInstanceUpdater implements DBMigrationIfc{
	@Override
	public void executeUpdate(Hashtable args) {
		OpManagerLogger.printLog(1, "@@@@@@@ Entering into AgentFolderMonitorInstanceUpdater.executeUpdate() @@@@@@@");
		Set monitorIDs = fetchFolderMonitorIDsForAgentDevices();
		OpManagerLogger.printLog(1,
				"AgentFolderMonitorInstanceUpdater.executeUpdate :: MonitorID(s) to be updated -> " + monitorIDs);
		// Each id gets its own DataObject and try block, so a failed insert for one monitor is
		// logged and the rest still proceed.
		for (Object monitorID : monitorIDs) {
			try {
				DataObject dataObject = new WritableDataObject();
				Row statusRow = new Row("filemonitorstatus");
				// The set holds boxed Long values from getLong, which this cast unboxes.
				statusRow.set("filemonitorid", (long)monitorID);
				statusRow.set("instance", "FolderTimeViolate");
				statusRow.set("status", 5);
				statusRow.set("failurecount", 0);
				statusRow.set("errorcode", 0);
				dataObject.addRow(statusRow);
				DataAccess.add(dataObject);
			} catch (DataAccessException e) {
				OpManagerLogger.printErr(1,"AgentFolderMonitorInstanceUpdater.executeUpdate :: Error occured while adding FolderTimeViolate instance " + e, null);
				e.printStackTrace();
			}
		}
		OpManagerLogger.printLog(1, "@@@@@@@ Exiting AgentFolderMonitorInstanceUpdater.executeUpdate() @@@@@@@");
	}

	@Override
	public void executeRevert(Hashtable args) {

	}

	/**
	 * Returns the ids read; on an error it logs and returns whatever was collected so far,
	 * possibly none, and executeUpdate then inserts only those.
	 */
	private Set fetchFolderMonitorIDsForAgentDevices() {
		ResultSet rs = null;
		Set toRet = new HashSet();
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			stmt = conn.createStatement();
			String query = "Select foldermonitorid from foldermonitors fm inner join filemonitorsvsmoid fmvm on fm.foldermonitorid=fmvm.filefoldermonitorid where deviceid in ( select moid from ManagedObject mo inner join OpManagerObject oo on mo.NAME=oo.NAME where AGENTTYPE='MON-AGENT')";
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				// A set keeps a monitor joined to several filemonitorsvsmoid rows from being added
				// twice.
				toRet.add(rs.getLong(1));
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(1,
					"AgentFolderMonitorInstanceUpdater.executeUpdate :: Error occured while getting the Folder MonitorIDs "
							+ e, null);
			e.printStackTrace();
		} finally {
			// Closes result set, statement and connection in reverse order of opening, each only
			// if it was created.
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return toRet;
	}
}
