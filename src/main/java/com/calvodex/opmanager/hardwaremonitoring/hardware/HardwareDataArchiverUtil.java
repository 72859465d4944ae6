/*
 * Registers hardware statistics tables for archiving with DynamicTableHandler and keeps the
 * TableParams of each registered name in a shared map. A raw table name can bring its Hourly and
 * Daily companions with it, each with its own table type and swap time. The single-name lookup
 * returns a name's current table, registering the name first if needed. The range lookup picks
 * raw, hourly or daily tables by how far back the start time lies, and falls back to another
 * granularity when none are found.
 */
package com.calvodex.opmanager.hardwaremonitoring.hardware;

import com.adventnet.me.opmanager.server.dataarchiver.DataMgmtHandler;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.dynamictables.TableParams;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HardwareDataArchiverUtil {
	
	 /**
	 * Data aggregation types
	 */
	public static final int HOURLY_AVERAGE = 0, DAILY_AVERAGE = 1, WEEKLY_AVERAGE = 2, MONTHLY_AVERAGE = 3, NOT_SUPPORTED = 4, RAW_DATA = 5;
	/**
	 * Serializes registration so that the check for an existing entry and the puts that follow
	 * happen as one step.
	 */
	private static Object archiveLock = new Object();

	public static final String HOURLY_TABLE_PREFIX = "Hourly";
	public static final String DAILY_TABLE_PREFIX = "Daily";
	public static final String HARDWARE_STATS_TABLE = "HardwareSensorStatistics";

	private static Map<String, TableParams> tableNameVsParams = new ConcurrentHashMap<>();

	public static void registerForArchiving(String tableName) {
		registerForArchiving(tableName, true);
	}

	public static void registerForArchiving(String lookupTableName, boolean isCentralStartup) {
		synchronized (archiveLock) {
			// Only the given name is checked, so a raw name registered earlier without companions
			// never gains them through this method.
			if (tableNameVsParams.containsKey(lookupTableName)) {
				return;
			}
			// A name ending in neither suffix is raw; for example, HardwareSensorStatistics is raw
			// and HardwareSensorStatisticsHourly is not.
			boolean isRawTable = ((!lookupTableName.endsWith(HOURLY_TABLE_PREFIX)) && (!lookupTableName.endsWith(DAILY_TABLE_PREFIX)));
			String hourlyTblName = lookupTableName;
			String dailyTblName = lookupTableName;
			if (isRawTable) {
				if (isCentralStartup) {
					hourlyTblName = hourlyTblName + HOURLY_TABLE_PREFIX;
					dailyTblName = dailyTblName + DAILY_TABLE_PREFIX;
				}

				TableParams rawTblParams = getRawTableParams(lookupTableName);
				DynamicTableHandler.getInstance().register(rawTblParams);
				tableNameVsParams.put(lookupTableName, rawTblParams);
				OpManagerLogger.printLog(1,
						lookupTableName + " : " + rawTblParams.currentTable + " is added to " + Arrays.asList(tableNameVsParams));
			}

			// When no companions were added, both names still equal the lookup name, so these
			// checks pass only for a name that itself ends in Hourly or Daily;
			// HardwareSensorStatistics at startup registers three tables, but a later lazy call
			// registers only one.
			if (hourlyTblName.endsWith(HOURLY_TABLE_PREFIX)) {
				TableParams hourlyTblParams = getHourlyTableParams(hourlyTblName);
				DynamicTableHandler.getInstance().register(hourlyTblParams);
				tableNameVsParams.put(hourlyTblName, hourlyTblParams);
				OpManagerLogger.printLog(1,
						hourlyTblName + " : " + hourlyTblParams.currentTable + " (hourly) is added to " + Arrays.asList(tableNameVsParams));
			}

			if (dailyTblName.endsWith(DAILY_TABLE_PREFIX)) {
				TableParams dailyTblParams = getDailyTableParams(dailyTblName);
				DynamicTableHandler.getInstance().register(dailyTblParams);
				tableNameVsParams.put(dailyTblName, dailyTblParams);
				OpManagerLogger.printLog(1,
						dailyTblName + " : " + dailyTblParams.currentTable + " (daily) is added to " + Arrays.asList(tableNameVsParams));
			}
		}
	}

	public static void registerForArchiving() {
		
		registerForArchiving(HARDWARE_STATS_TABLE); 
		getCurrentTable(HARDWARE_STATS_TABLE);
		
	}

	public static TableParams getRawTableParams(String tableName) {
		TableParams tableParams = new TableParams(tableName);
		tableParams.tableType = 1;
		tableParams.swapTime = 2;
		return tableParams;
	}

	public static TableParams getHourlyTableParams(String tableName) {
		TableParams tableParams = new TableParams(tableName);
		tableParams.tableType = 2;
		tableParams.swapTime = 3;
		return tableParams;
	}

	public static TableParams getDailyTableParams(String tableName) {
		TableParams tableParams = new TableParams(tableName);
		tableParams.tableType = 3;
		tableParams.swapTime = 4;
		return tableParams;
	}

	public static String getCurrentTable(String name) {
		String currentTable = null;
		// server role 1: only aggregated tables are used
		if (NmsUtil.getServerRole() == 1) {
			if (name.indexOf(HOURLY_TABLE_PREFIX) == -1 && name.indexOf(DAILY_TABLE_PREFIX) == -1) {
				name += HOURLY_TABLE_PREFIX;
			}
		}
		// Lazy registration passes false, so only this name is registered and its companion tables
		// stay unregistered.
		if (!tableNameVsParams.containsKey(name)) {
			registerForArchiving(name, false);
		}
		TableParams tableParams = tableNameVsParams.get(name);
		currentTable = tableParams.currentTable;
		return currentTable;
	}

	public static List getCurrentTable(String name, long startTime, long endTime, boolean isRep) {
		List currentTables = null;
		long currTime = System.currentTimeMillis();
		String lookup = null;
		boolean isDefault = Boolean.FALSE;
		boolean isCentral = NmsUtil.getServerRole() == 1;

		// pick raw, hourly or daily tables depending on how far back the start time lies
		if (!isRep && !isCentral
				&& (startTime > (currTime - DataMgmtHandler.getInstance().getCleanupInterval(1)))) {
			// Raw tables are read only for non-report queries on non-central servers whose start
			// lies within getCleanupInterval(1) of now.
			lookup = name;
			currentTables = DynamicTableHandler.getInstance().getTables(lookup, startTime, endTime);
		} else if (startTime > (currTime - DataMgmtHandler.getInstance().getCleanupInterval(2))) {
			// Otherwise, a start within getCleanupInterval(2) selects hourly tables, e.g. for any
			// report or central query that recent; an empty result falls back to the raw name only
			// when not central, so a central server can receive an empty list.
			lookup = name + HOURLY_TABLE_PREFIX;
			currentTables = DynamicTableHandler.getInstance().getTables(lookup, startTime, endTime);
			if (currentTables.isEmpty() && !isCentral) {
				OpManagerLogger.printLog(4,
						lookup + " is not available for reports for the time between " + startTime + " to " + endTime);
				lookup = name;
				isDefault = Boolean.TRUE;
			}
		} else {
			// Older starts use daily tables and, when none exist, fall back to hourly ones on any
			// server role.
			lookup = name + DAILY_TABLE_PREFIX;
			currentTables = DynamicTableHandler.getInstance().getTables(lookup, startTime, endTime);
			if (currentTables.isEmpty()) {
				OpManagerLogger.printLog(4,
						lookup + " is not available for reports for the time between " + startTime + " to " + endTime);
				lookup = name + HOURLY_TABLE_PREFIX;
				isDefault = Boolean.TRUE;
			}
		}
		// The chosen or fallback name is registered lazily before its params are read below.
		if (!tableNameVsParams.containsKey(lookup)) {
			OpManagerLogger.printLog(4,
					lookup + " is not present in the tableNameVsParams map. So, Registering " + lookup + " for Archiving.");
			registerForArchiving(lookup, false);
		}
		if (isDefault) {
			// The fallback tables are queried again; if none cover the range, the fallback's
			// current table is inserted so that the caller gets at least one name.
			currentTables = DynamicTableHandler.getInstance().getTables(lookup, startTime, endTime);
			if (currentTables.isEmpty()) {
				TableParams tableParams = tableNameVsParams.get(lookup);
				currentTables.add(0, tableParams.currentTable);
			}
			OpManagerLogger.printLog(4,
					"Default table [" + lookup + "] is used for reports for the time between " + startTime + " to " + endTime);
		}
		return currentTables;
	}

	public static Collection getArchivetableList() {
		// Returns a live view of the map's values, so later registrations show up in it.
		return tableNameVsParams.values();
	}
}
