/*
 * Exports archived historic data to CSV files on a background thread. Each run first loads two
 * static maps from DataArchiveHistoricTables: which lookup tables each module archives per
 * interval, and each table's data type and column. It then reads MetaTable once. For every
 * caller-supplied hourly or daily period it finds the archive tables covering that period, builds
 * a module-specific time criteria string and hands the parameters to DumpHistoricData. A static
 * counter, changed under the class lock at the start and end of each run, backs the flag that
 * reports whether any sync is active.
 */
package com.adventnet.me.opmanager.server.dataarchiver.historic;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistoricDataSync extends Thread {

  /**
   * The flag is static and is read through isSyncInProgress to report whether a manual sync thread
   * is active. It is cleared, on normal completion or exception, once no run remains active.
   */
  private static volatile boolean syncInProgress = false;

  /**
   * Number of runs currently between their start and end; it is changed only inside
   * updateSyncState, so concurrent increments and decrements are serialized by the class lock.
   */
  private static int activeSyncCount = 0;

  /**
   * Applies +1 or -1 and recomputes the flag from the count, so with two overlapping runs the flag
   * stays true until the second finishes (count 2 → 1 → 0).
   */
  private static synchronized void updateSyncState(int delta) {
    activeSyncCount += delta;
    syncInProgress = activeSyncCount > 0;
  }

  public static boolean isSyncInProgress() {
    return syncInProgress;
  }

  /**
   * Maps module name to interval code ("HY" or "DY") to a set of lookup table names; interface
   * _Sum/_Rate rows are stored under their base name such as IfHourly. Static, so it is filled
   * once and shared by all instances.
   */
  private static Map<String, Map<String, Set<String>>> moduleVsLookUpTableNamesMap = new HashMap<>();
  /**
   * Maps lookup table name, including the _Sum and _Rate forms, to its "dataType" and "columnName"
   * values read from DataArchiveHistoricTables.
   */
  private static Map<String, Map<String, String>> lookupTableVsPropsMap = new HashMap<>();
  private ReportsLogger logger = new ReportsLogger(HistoricDataSync.class.getName());
  /**
   * Static, so each new instance replaces the module list read by getMetaTableDO and
   * initManualFileArchive of every instance.
   */
  private static String[] moduleTypes;
  /**
   * Per module, the keys "HOURLY" and "DAILY" map to lists of two-element arrays, where index 0 is
   * the period start and index 1 the period end.
   */
  private Map<String, Map<String, List<long[]>>> timeIntervalsPerModule;

  public HistoricDataSync(String[] moduleTypes, Map<String, Map<String, List<long[]>>> timeIntervalsPerModule) {
    HistoricDataSync.moduleTypes = moduleTypes;
    this.timeIntervalsPerModule = timeIntervalsPerModule;
  }

  /**
   * Returns false without exporting when no intervals were given, and true after each listed
   * module is processed. Any exception from a query or a dump stops the remaining modules and
   * periods and propagates to run.
   */
  private boolean initManualFileArchive() throws Exception {
    loadLookupTableNamesForEachModule();
    if (timeIntervalsPerModule != null && !timeIntervalsPerModule.isEmpty()) {
      // Fetched once and used as the in-memory source for every period's filter in
      // getArchiveTableNames.
      DataObject metaTableDO = getMetaTableDO();
      for (String eachModule : moduleTypes) {
        // This is null when the module has no DataArchiveHistoricTables rows, and such a module is
        // skipped.
        Map<String, Set<String>> intervalVsLookUpTables = moduleVsLookUpTableNamesMap.get(eachModule);
        if (intervalVsLookUpTables != null && timeIntervalsPerModule.containsKey(eachModule)) {
          Map<String, List<long[]>> timeIntervals = timeIntervalsPerModule.get(eachModule);

          // Interval keys differ between the two maps. The caller's map uses "HOURLY"/"DAILY",
          // while DataArchiveHistoricTables INTERVAL values are read as "HY"/"DY". If a module has
          // no row for that interval, that interval is skipped.
          if (timeIntervals.containsKey("HOURLY") && intervalVsLookUpTables.containsKey("HY")) {
            Set<String> lookupTablesPerModule = intervalVsLookUpTables.get("HY");
            List<long[]> hourlyTimePeriods = timeIntervals.get("HOURLY");
            for (long[] hourlyTimePeriod : hourlyTimePeriods) {
              // Each entry pairs a lookup table name with its archive table; for interface tables
              // the key is the _Sum or _Rate name, which is also the key into
              // lookupTableVsPropsMap.
              Map<String, String> archiveTableNames = getArchiveTableNames(hourlyTimePeriod, lookupTablesPerModule, metaTableDO);
              archiveTableNames.forEach((lookupTable, archiveTable) -> {
                String startTime = hourlyTimePeriod[0] + "";
                String endTime = hourlyTimePeriod[1] + "";
                Map<String, String> propMap = lookupTableVsPropsMap.get(lookupTable);
                String dataType = propMap.get("dataType");
                HistoricDataParams hParams = new HistoricDataParams(lookupTable, archiveTable, startTime, endTime, dataType, propMap.get("columnName"));
                // The criteria must be set before dumping; the module and "HOURLY" choose the
                // comparison form, and for Timestamp data the bounds are converted first.
                setHParamsriteria(hParams, eachModule, "HOURLY", startTime, endTime);
                DumpHistoricData dhd = new DumpHistoricData();
                dhd.dumpDataInCSVFile(hParams);
              });
            }

          }

          // Daily periods go through the same steps as hourly ones, using the "DY" lookup tables
          // and passing "DAILY" to the criteria builder.
          if (timeIntervals.containsKey("DAILY") && intervalVsLookUpTables.containsKey("DY")) {
            List<long[]> dailyTimePeriods = timeIntervals.get("DAILY");
            Set<String> lookupTablesPerModule = intervalVsLookUpTables.get("DY");
            for (long[] dailyTimePeriod : dailyTimePeriods) {
              Map<String, String> archiveTableNames = getArchiveTableNames(dailyTimePeriod, lookupTablesPerModule, metaTableDO);
              archiveTableNames.forEach((lookupTable, archiveTable) -> {
                String startTime = dailyTimePeriod[0] + "";
                String endTime = dailyTimePeriod[1] + "";
                Map<String, String> propMap = lookupTableVsPropsMap.get(lookupTable);
                String dataType = propMap.get("dataType");
                HistoricDataParams hParams = new HistoricDataParams(lookupTable, archiveTable, startTime, endTime, dataType, propMap.get("columnName"));
                setHParamsriteria(hParams, eachModule, "DAILY", startTime, endTime);
                DumpHistoricData dhd = new DumpHistoricData();
                dhd.dumpDataInCSVFile(hParams);
              });
            }
          }

        }
      }
      return true;
    }

    return false;
  }

  /**
   * Selects all MetaTable columns, with a subquery of LOOKUPTABLENAME values restricted to the
   * current moduleTypes; per-period filtering happens later in getArchiveTableNames.
   */
  private DataObject getMetaTableDO() throws Exception {
    SelectQuery query = new SelectQueryImpl(new Table("MetaTable"));
    SelectQuery subQuery = new SelectQueryImpl(new Table("DataArchiveHistoricTables"));
    subQuery.addSelectColumn(new Column("DataArchiveHistoricTables", "LOOKUPTABLENAME"));
    subQuery.setCriteria(new Criteria(new Column("DataArchiveHistoricTables", "MODULE"), moduleTypes, 8));
    DerivedColumn column = new DerivedColumn("LOOKUPTABLENAME", subQuery);
    query.addSelectColumn(new Column("MetaTable", "*"));
    subQuery.setCriteria(new Criteria(new Column("MetaTable", "LOOKUPTABLENAME"), column, 8));
    return DataAccess.get(query);
  }

  /**
   * Builds the WHERE text for the dump from the period bounds. For the "Timestamp" data type, both
   * millisecond strings are replaced by the string form of a timestamp built from them, and only
   * the start has its nanos cleared.
   */
  private void setHParamsriteria(HistoricDataParams historicDataParams, String module, String interval, String startTime, String endTime) {
    if (historicDataParams.getDataType().equals("Timestamp")) {
      Timestamp currTime = new OpManagerTimeStamp(Long.parseLong(startTime));
      currTime.setNanos(0);
      startTime = currTime.toString();
      currTime = new OpManagerTimeStamp(Long.parseLong(endTime));
      endTime = currTime.toString();
    }
    switch (module) {
      // Availability matches a single instant: the period end for hourly and the period start for
      // daily.
      case "Availability":
        if (interval.equals("HOURLY")) {
          historicDataParams.setCriteriaString("COLLECTIONTIME = '" + endTime + "'");
        } else {
          historicDataParams.setCriteriaString("COLLECTIONTIME = '" + startTime + "'");
        }
        break;
      // These modules take the half-open range (start, end] on COLLECTIONTIME, with quoted bounds.
      case "Intf":
      case "Process":
      case "VMMonitor":
        historicDataParams.setCriteriaString("COLLECTIONTIME > '" + startTime + "' and COLLECTIONTIME <= '" + endTime + "'");
        break;
      // These modules compare TTIME unquoted over (start, end]; for example, start 100 and end 200
      // give "TTIME > 100 and TTIME <= 200".
      case "Stats":
      case "Statsum":
      case "Storage":
        historicDataParams.setCriteriaString("TTIME > " + startTime + " and TTIME <= " + endTime);
        break;
      // These modules use [start, end) instead. Any module not listed in this switch gets no
      // criteria string.
      case "TotalStats":
      case "RoundTime":
      case "Errors":
      case "VOIP":
        historicDataParams.setCriteriaString("COLLECTIONTIME >= '" + startTime + "' and COLLECTIONTIME < '" + endTime + "'");
    }
  }

  /**
   * Finds, for one period, which archive table holds each lookup table's rows. The filter keeps
   * MetaTable rows whose LOOKUPTABLENAME is in the given set, compares FROMTIME with the period
   * end, and compares ENDTIME with the period start, accepting ENDTIME -1 as the alternative to
   * that end check.
   */
  private Map<String, String> getArchiveTableNames(long[] timePeriod, Set<String> lookupTables, DataObject metaTableDO) throws Exception {
    Map<String, String> archiveTables = new HashMap<>();
    Criteria criteria = new Criteria(new Column("MetaTable", "LOOKUPTABLENAME"), lookupTables.toArray(), 8).and(new Criteria(new Column("MetaTable", "FROMTIME"), Long.valueOf(timePeriod[1]), 7).and(new Criteria(new Column("MetaTable", "ENDTIME"), Long.valueOf(timePeriod[0]), 5).or(new Criteria(new Column("MetaTable", "ENDTIME"), new Long(-1L), 0))));
    Iterator rows = metaTableDO.getRows("MetaTable", criteria);
    while (rows.hasNext()) {
      Row eachRow = (Row) rows.next();
      String archivetablename = eachRow.get("ARCHIVETABLENAME").toString();
      String lookuptablename = eachRow.get("LOOKUPTABLENAME").toString();
      // Availability archive tables are addressed by the lookup name followed by the stored
      // archive name; for example, lookup "XAvailability" with archive "A1" gives
      // "XAvailabilityA1".
      if (lookuptablename.contains("Availability")) {
        archivetablename = lookuptablename + archivetablename;
        archiveTables.put(lookuptablename, archivetablename);
      } else if (lookuptablename.equals("IfHCHourly") || lookuptablename.equals("IfHCDaily") || lookuptablename.equals("IfHourly") || lookuptablename.equals("IfDaily")) {
        // interface tables are archived as separate sum and rate tables
        String intfLookUpNameSum = null;
        String intfLookUpNameRate = null;
        switch (lookuptablename) {
          case "IfHourly":
            intfLookUpNameSum = "IfHourly_Sum";
            intfLookUpNameRate = "IfHourly_Rate";
            break;
          case "IfDaily":
            intfLookUpNameSum = "IfDaily_Sum";
            intfLookUpNameRate = "IfDaily_Rate";
            break;
          case "IfHCHourly":
            intfLookUpNameSum = "IfHCHourly_Sum";
            intfLookUpNameRate = "IfHCHourly_Rate";
            break;
          case "IfHCDaily":
            intfLookUpNameSum = "IfHCDaily_Sum";
            intfLookUpNameRate = "IfHCDaily_Rate";
            break;
        }
        // For example, IfHourly with archive T yields IfHourly_Sum → IfHourlySUM_T and
        // IfHourly_Rate → IfHourlyRATE_T, whose keys match lookupTableVsPropsMap.
        archiveTables.put(intfLookUpNameSum, lookuptablename + "SUM_" + archivetablename);
        archiveTables.put(intfLookUpNameRate, lookuptablename + "RATE_" + archivetablename);
      } else {
        archiveTables.put(lookuptablename, archivetablename);
      }
    }
    return archiveTables;
  }

  /**
   * Fills both static maps from all DataArchiveHistoricTables rows, but only while the module map
   * is still empty, so later runs reuse the first load. If the table is empty, the maps stay empty
   * and the next run queries again.
   */
  private void loadLookupTableNamesForEachModule() throws Exception {
    if (moduleVsLookUpTableNamesMap.isEmpty()) {
      SelectQuery query = new SelectQueryImpl(new Table("DataArchiveHistoricTables"));
      query.addSelectColumn(new Column("DataArchiveHistoricTables", "*"));
      DataObject dataObject = DataAccess.get(query);
      if (!dataObject.isEmpty()) {
        Iterator rows = dataObject.getRows("DataArchiveHistoricTables");
        while (rows.hasNext()) {
          Row eachRow = (Row) rows.next();
          String lookupTableName = eachRow.get("LOOKUPTABLENAME").toString();
          String dataType = eachRow.get("DATATYPE").toString();
          String colName = eachRow.get("COLUMNNAME").toString();
          Map<String, String> propMap = new HashMap<>();
          propMap.put("dataType", dataType);
          propMap.put("columnName", colName);
          lookupTableVsPropsMap.put(lookupTableName, propMap);
          // The properties were stored under the full _Sum/_Rate name above. The module map gets
          // the base name so it matches the MetaTable names that getArchiveTableNames expands
          // back, and the Set collapses the two rows into one entry.
          switch (lookupTableName) {
            case "IfHourly_Sum":
            case "IfHourly_Rate":
              lookupTableName = "IfHourly";
              break;
            case "IfDaily_Sum":
            case "IfDaily_Rate":
              lookupTableName = "IfDaily";
              break;
            case "IfHCHourly_Sum":
            case "IfHCHourly_Rate":
              lookupTableName = "IfHCHourly";
              break;
            case "IfHCDaily_Sum":
            case "IfHCDaily_Rate":
              lookupTableName = "IfHCDaily";
              break;
          }
          String module = eachRow.get("MODULE").toString();
          String interval = eachRow.get("INTERVAL").toString();
          // Builds module → interval → set of names, creating the inner map and set the first time
          // each module or interval appears.
          if (moduleVsLookUpTableNamesMap.containsKey(module)) {
            Map<String, Set<String>> hrDrMap = moduleVsLookUpTableNamesMap.get(module);
            if (hrDrMap.containsKey(interval)) {
              hrDrMap.get(interval).add(lookupTableName);
            } else {
              Set<String> lookupTableNames = new HashSet<>();
              lookupTableNames.add(lookupTableName);
              hrDrMap.put(interval, lookupTableNames);
            }
          } else {
            Set<String> lookupTableNames = new HashSet<>();
            lookupTableNames.add(lookupTableName);
            Map<String, Set<String>> hrDrMap = new HashMap<>();
            hrDrMap.put(interval, lookupTableNames);
            moduleVsLookUpTableNamesMap.put(module, hrDrMap);
          }
        }
      }
    }
  }

  @Override
  public void run() {
    try {
      logger.info("Manual Creation of DataArchiveHistoricFiles has started");
      // Counted before the export starts, so isSyncInProgress reports true for the whole run.
      updateSyncState(1);
      initManualFileArchive();
      logger.info("Manual Creation of DataArchiveHistoricFiles has finished");
      updateSyncState(-1);
    } catch (Exception e) {
      logger.warning("Exception in running Manual HistoricDataSync, Message " + e.getMessage());
      logger.throwing(e);
      // The catch also decrements because the try's decrement is skipped when
      // initManualFileArchive throws; without it the count would never return to zero.
      updateSyncState(-1);
    }
  }
}
