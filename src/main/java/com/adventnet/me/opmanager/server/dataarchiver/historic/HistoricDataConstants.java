/*
 * Holds the constants shared by historic data archiving: table and column names of
 * DataArchiveHistoricFiles and DataArchiveHistoricTables, archive directory and module names, text
 * separators and string result codes. DUMP_HISTORIC_DATA is the only computed value, and it is
 * fixed when the class is first loaded.
 */
package com.adventnet.me.opmanager.server.dataarchiver.historic;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.util.NmsUtil;

import java.util.Arrays;
import java.util.List;

public class HistoricDataConstants {
    public static final int DUMP_SUCCESS = 1;
    public static final int DUMP_DISABLED = 2;
    public static final int DUMP_FAILED = 3;
    /**
     * True only on the OPM editions allowed here or on non-central OPMPLUS, and only when the
     * DataRetentionFile system setting is the string true in any letter case. A missing setting
     * gives null, which Boolean.parseBoolean treats as false. Changing the setting later does not
     * change this value within the running JVM.
     */
    public static final boolean DUMP_HISTORIC_DATA = ((NmsUtil.isOPM && !NmsUtil.isOPMLiteEdition && !NmsUtil.isOPMStandardEdition && !NmsUtil.isFreeEdition && !NmsUtil.isMSPEdition && !NmsUtil.isRMMEdition && !NmsUtil.isCentral) || (NmsUtil.isOPMPLUS && !NmsUtil.isOPMPlusCentral)) && Boolean.parseBoolean((String) OpManagerServerUtil.systemSettingsProps.get("DataRetentionFile"));
    /**
     * The directory name, under the server root or the failover shared folder, that
     * FileArchiveCleanUpTask uses as the boundary for deleting files and folders.
     */
    public static final String ARCHIVE = "DataRetention";
    public static final String RAW = "RAW";
    /**
     * The cleanup task compares ARCHIVE_TYPE with the literals HOURLY and DAILY, not with these
     * short values.
     */
    public static final String HOURLY = "HY";
    public static final String DAILY = "DY";
    public static final String AVAILABILITY_ARCHIVE = "Availability";
    public static final String STATS_ARCHIVE = "Stats";
    public static final String INTF_ARCHIVE = "Intf";
    public static final String STATSUM_ARCHIVE = "Statsum";
    public static final String PROCESS_ARCHIVE = "Process";
    public static final String STORAGE_ARCHIVE = "Storage";
    public static final String HPMSAP2000 = "HPMSAP2000";
    public static final String PILLAR_AXIOM_600 = "PILAXI600";
    public static final String HPTHREEPAR = "HP3PAR";
    public static final String PURESTORAGE = "PSTORAGE";
    public static final String IBMSVC = "IBMSVC";
    public static final String HDS = "HDS";
    public static final String EMCSYMMETRIC = "EMCSYM";
    public static final String EMCVNXE = "EMCVNXE";
    public static final String SMIS = "SMIS";
    public static final String EMC_ISILON = "EMCISI";
    public static final String UNPROCESSED = "UnProcessed";
    public static final String DELIM_STR = ",";
    public static final String NEWLINE_STR = "\n";
    public static final String NULL_STR = "-";
    /**
     * Table and column names that FileArchiveCleanUpTask uses to select and delete expired archive
     * rows; renaming any of them changes the queries built from them.
     */
    public static final String HISTORIC_TABLE = "DataArchiveHistoricFiles";
    public static final String TIME_COLUMN = "ARCHIVE_TIME";
    public static final String PATH_COLUMN = "FILE_PATH";
    public static final String STATUS_COLUMN = "ARCHIVE_STATUS";
    public static final String STARTTIME_COLUMN = "STARTTIME";
    public static final String ENDTIME_COLUMN = "ENDTIME";
    public static final String PROBEID_COLUMN = "PROBEID";
    public static final String FAILOVER_TYPE_COLUMN = "FAILOVER_TYPE";
    public static final String ARCHIVE_TYPE_COLUMN = "ARCHIVE_TYPE";
    /**
     * NAME_COLUMN and TYPE_COLUMN below are also the keys HistoricDataParams reads from the
     * properties returned for a lookup table.
     */
    public static final String HISTORIC_LOOKUP = "DataArchiveHistoricTables";
    public static final String LOOKUP_COLUMN = "LOOKUPTABLENAME";
    public static final String NAME_COLUMN = "COLUMNNAME";
    public static final String TYPE_COLUMN = "DATATYPE";
    public static final String INTERVAL_COLUMN = "INTERVAL";
    public static final String MODULE_COLUMN = "MODULE";
    public static final String SUBMODULE_COLUMN = "SUBMODULE";
    public static final String TIMESTAMP = "Timestamp";
    public static final String TIMEINMILLIS = "TimeInMillis";
    /**
     * Arrays.asList gives a fixed-size list shared by every caller: add or remove throws
     * UnsupportedOperationException, while set would change the list for everyone.
     */
    public static final List<String> IFHC_SUM_COL_DEF = Arrays.asList(new String[]{"ID", "COLLECTIONTIME", "DELTATIME", "INOCTETS", "OUTOCTETS", "INUCAST", "OUTUCAST", "INDISCARDS", "OUTDISCARDS", "INERRORS", "OUTERRORS", "INUNKNOWNPROTOS", "HCINMCAST", "HCOUTMCAST", "HCINBCAST", "HCOUTBCAST"});
    public static final String HISTORIC_DATA_AUTHKEY = "HISTORIC_DATA_AUTHKEY";
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms.
     */
    public static final long SEVEN_DAYS_MILLIS = 604800000;
    /**
     * Result codes are kept as strings, not numbers.
     */
    public static final String FEATURE_DISABLED = "4000";
    public static final String DATA_EXISTS = "4001";
    public static final String DATA_PARTIALLY_EXISTS = "4002";
    public static final String SYNC_IN_PROGRESS = "4003";
    public static final String SYNC_TRIGGERED = "4004";
    public static final String INTERNAL_ERROR = "4004";
    public static final String TIME_PERIOD_DIFF_ERROR = "4005";
    public static final String TIME_PERIOD_GREATER_ERROR = "4006";
    public static final String TIME_PERIOD_LESSER_ERROR = "4007";

}
