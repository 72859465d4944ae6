/*
 * Mirrors the latest polled values of PolledData entries into the CurrentPollStatistics table, one
 * row per collected instance, for alarm profile conditions. Callers use dumpPD or removePD, which
 * only queue a request, and a single background worker started by the singleton's constructor
 * takes each request and writes or deletes the rows. On startup the constructor caches each poll
 * ID's managed object ID, name and policy name so that inserts rarely need a query. Requests are
 * applied in queue order, so a removal queued after a dump for the same poll ID runs after it.
 */
package com.calvodex.opmanager.server.pd;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileUtil;
import com.me.opmanager.server.cache.PolledDataCacheUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CurrentPollStatistics {

	/**
	 * Worker that drains pdQueue; one is started for the single instance.
	 */
	LastPolledValueUpdateThread thread = null;

	/**
	 * Unbounded queue of requests; a map with an "isRemove" key is a deletion, any other map is an
	 * insert.
	 */
	BlockingQueue<HashMap<String, Object>> pdQueue = new LinkedBlockingQueue<>();

	private static CurrentPollStatistics instanceObj = null;

	/**
	 * Cache of poll ID to its MOID, NAME and POLICYNAME, filled at startup and extended by
	 * getPDDetails on a cache miss.
	 */
	private final HashMap<Long, HashMap<String, Object>> pdDetailMap = new HashMap<>();
	/**
	 * Must match the PROTOCOL exclusion list in the startup query, so a change here needs the same
	 * change there.
	 */
	List<String> pdNotSupportedProtocols = new ArrayList<String>() {
		{
			add("HWMON");
			add("EMCVNX_FILE");
			add("INTF");
			add("NCM");
			add("SM_POLL");
			add("FOSSM_POLL");
			add("EE_SM_POLL");
			add("IPAM");
			add("IPMI");
		}
	};

	/**
	 * Must match the NAME exclusion list in the startup query.
	 */
	List<String> pdNotSupportedNames = new ArrayList<String>() {
		{
			add("hrStorageType_RAM");
			add("hrStorageAllocationUnits_RAM");
			add("hrStorageUsed_RAM");			
			add("hrStorageType");			
			add("hrStorageAllocationUnits");			
			add("esxTotal_RAM");			
			add("vmUsed_RAM");			
		}
	};

	/**
	 * Synchronized so concurrent first calls create only one instance and therefore only one
	 * worker thread.
	 */
	public synchronized static CurrentPollStatistics getInstance() {
		if (instanceObj == null) {
			instanceObj = new CurrentPollStatistics();
		}

		return instanceObj;
	}

	/**
	 * The cache is loaded before the worker starts, so the worker does not begin with an empty
	 * cache.
	 */
	private CurrentPollStatistics() {
		initialise();

		if (thread == null) {
			thread = new LastPolledValueUpdateThread();
			new Thread(thread).start();
		}
	}

	private void initialise() {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			// The join keeps only poll entries whose AGENT matches a ManagedObject NAME, which is
			// where the MOID comes from.
			ps = NmsUtil.relapi.getPreparedStatement("select ManagedObject.MOID,PolledData.ID,PolledData.NAME,PolledData.POLICYNAME from PolledData inner join ManagedObject on ManagedObject.NAME=PolledData.AGENT WHERE PROTOCOL NOT IN ('HWMON','EMCVNX_FILE','INTF','NCM','SM_POLL','FOSSM_POLL','EE_SM_POLL','IPAM','IPMI') and PolledData.NAME NOT IN ('hrStorageType_RAM','hrStorageAllocationUnits_RAM','hrStorageUsed_RAM','hrStorageType','hrStorageAllocationUnits','esxTotal_RAM','vmUsed_RAM') ");// No I18N
			rs = NmsUtil.relapi.executeQuery(ps);
			HashMap<String, Object> tempMap;
			while (rs.next()) {
				tempMap = new HashMap<>();
				tempMap.put("MOID", rs.getLong("MOID"));
				tempMap.put("NAME", rs.getString("NAME"));
				tempMap.put("POLICYNAME", rs.getString("POLICYNAME"));
				// If the query fails partway, the rows read so far stay cached and the error is
				// only logged.
				pdDetailMap.put(rs.getLong("ID"), tempMap);
			}

		} catch (Exception e) {
			OpManagerLogger.printErr(1, "Error occurred while processing for currentpollstatistics during initialization", e);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ee) {
				OpManagerLogger.printErr(1, "Error occurred while closing the connection for currentpollstatistics during initialization", ee);
			}
		}
	}

	/**
	 * Returns null when the poll ID has no row joined to a managed object, and caches any row it
	 * does find.
	 */
	private HashMap<String, Object> getPDDetails(Long pollID) {
		HashMap<String, Object> resMap = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = NmsUtil.relapi.getPreparedStatement("select ManagedObject.MOID,PolledData.ID,PolledData.NAME,PolledData.POLICYNAME from PolledData inner join ManagedObject on ManagedObject.NAME=PolledData.AGENT WHERE PolledData.ID=?");// No
																																																									// I18N
			ps.setLong(1, pollID);
			rs = NmsUtil.relapi.executeQuery(ps);
			// If the join yields several rows, the last one read is the one returned and cached.
			while (rs.next()) {
				resMap = new HashMap<>();
				resMap.put("MOID", rs.getLong("MOID"));
				resMap.put("NAME", rs.getString("NAME"));
				resMap.put("POLICYNAME", rs.getString("POLICYNAME"));
				pdDetailMap.put(rs.getLong("ID"), resMap);
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "Error occurred while getting PD details for currentpollstatistics", e);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ee) {
				OpManagerLogger.printErr(1, "Error occurred while closing the connection for currentpollstatistics", ee);
			}
		}

		return resMap;
	}

	/**
	 * Queues a request that clears every stored row for this poll ID.
	 */
	public void removePD(long pollid) {

		// With no alarm profile nothing is queued, matching dumpPD, which also stores nothing in
		// that case.
		if (AlarmProfileUtil.getInstance().isAlarmProfileEmpty()) {
			return;
		}
		HashMap<String, Object> pdMap = new HashMap<>();
		pdMap.put("PollID", pollid);// No I18N
		pdMap.put("isRemove", true);// No I18N
		pdQueue.add(pdMap);

	}

	public void dumpPD(PolledData pd, Map<String, Object> collectedValues) {

		if (NmsUtil.isCentral) {
			return;
		}
		if (AlarmProfileUtil.getInstance().isAlarmProfileEmpty()) {
			// Add PD only when Alarm Profile is added with condition based on PD (eg.
			// Condition 'IIS stopped' or '/ disk space')
			return;
		}
		// Excluded entries are dropped before queuing, so they never reach the table.
		if (pdNotSupportedProtocols.contains(pd.getProtocol()) || pdNotSupportedNames.contains(pd.getName())) {
			return;
		}
		HashMap<String, Object> pdMap = new HashMap<>();
		pdMap.put("pdData", pd);// No I18N
		pdMap.put("collectedValues", collectedValues);// No I18N
		pdQueue.add(pdMap);
	}

	/**
	 * Replaces the stored rows for one poll ID; runs only on the worker thread.
	 */
	private void doInsertPD(PolledData pd, Map<String, Object> collectedValues) throws DataAccessException {

		if (NmsUtil.isCentral) {
			return;
		}

		Long pollID = pd.getId();
		// Old rows are removed first so instances missing from this poll do not linger.
		deletePD(pollID);
		// An empty value map leaves the poll ID with no rows.
		if (collectedValues.isEmpty()) {
			return;
		}
		HashMap pdMap = pdDetailMap.get(pollID);
		// When lookup also fails, nothing is inserted, but the earlier delete has already cleared
		// the rows.
		if (pdMap == null) {
			pdMap = getPDDetails(pollID);
		}
		if (pdMap != null) {
			DataObject doObj = DataAccess.constructDataObject();
			Row pdRow;
			// Each key becomes its own row; for example {"C:"=40.5, "D:"=12} gives two rows with
			// INSTANCE "C:" and "D:", the same POLLID and the same TTIME.
			for (String key : collectedValues.keySet()) {
				pdRow = new Row("CurrentPollStatistics");
				pdRow.set("MOID", pdMap.get("MOID"));// No I18N
				pdRow.set("POLLID", pollID);// No I18N
				pdRow.set("NAME", pdMap.get("NAME"));// No I18N
				pdRow.set("POLICYNAME", pdMap.get("POLICYNAME"));// No I18N
				pdRow.set("INSTANCE", key);// No I18N
				pdRow.set("TTIME", pd.getLastTimeValue());// No I18N
				pdRow.set("VAL", PolledDataCacheUtil.getDoubleValue(collectedValues.get(key)));// No I18N
				doObj.addRow(pdRow);
			}
			DataAccess.add(doObj);
		}
	}

	/**
	 * Deletes CurrentPollStatistics rows selected by a criteria on POLLID.
	 */
	private void deletePD(Long pollid) throws DataAccessException {
		DataAccess.delete(new Criteria(new Column("CurrentPollStatistics", "POLLID"), pollid, 0));// No I18N
	}

	class LastPolledValueUpdateThread implements Runnable {
		@Override
		public void run() {
			// The outer catch ends the loop and the worker, for example when take is interrupted,
			// after which queued requests are no longer processed.
			try {
				while (true) {
					HashMap<String, Object> pdMap = pdQueue.take();

					// Each request's failure is logged and skipped so later requests still run.
					try {
						// Only the key's presence is tested; removePD always sets it, and dumpPD
						// never does.
						if (pdMap.get("isRemove") == null) {
							doInsertPD((PolledData) pdMap.get("pdData"), (Map) pdMap.get("collectedValues"));
						} else {
							deletePD((Long) pdMap.get("PollID"));
						}

					} catch (Exception ee) {
						OpManagerLogger.printErr(1, "Error occurred while processing *** " + pdMap, ee);
					}
				}
			} catch (Exception ex) {
				OpManagerLogger.printErr(1, "Error occurred while processing pd operation for currentpollstatistics thread", ex);
			}
		}
	}
}
