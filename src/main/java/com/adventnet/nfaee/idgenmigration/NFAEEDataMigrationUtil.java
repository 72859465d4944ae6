package com.adventnet.nfaee.idgenmigration;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Moves the flow IDs of a collector into the collector's own ID range (probe-ID migration):
 * status values of NFAProbeIDMigrationTableList, the alter queries of the flow data tables, and the
 * IDGen clean-up around the move. Offsets come keyed by ID family: 1 routers, 2 interfaces (with
 * AP MACs, sensors, SSIDs and AS maps), 3 network interfaces.
 */
public class NFAEEDataMigrationUtil {

    private static final Logger LOGGER = Logger.getLogger(NFAEEDataMigrationUtil.class.getName());

    public static final Integer YETTOSTART = 0;
    public static final Integer COMPLETEDSUCCESSFULLY = 1;
    public static final Integer ERROROCCURRED = 2;

    public static final Integer EXECUTEDURINGPPM = 1;
    public static final Integer EXECUTEAFTERPRODUCTSTART = 2;

    /** ERROR_QUERY of NFAProbeIDMigrationTableList holds at most this many characters. */
    private static final int ERROR_QUERY_LENGTH = 3000;

    /** The owner tables of the IDs that IDGen hands out (ID family 2, and the business views). */
    private static final String[][] IDGEN_OWNER_TABLES = new String[][]{
        {"NetFlow_Interface", "INTERFACE_ID"},
        {"NetFlow_APMAC", "APMAC_ID"},
        {"NetFlow_Sensor", "SENSOR_ID"},
        {"NetFlow_SSID", "SSID_ID"},
        {"NetFlow_AS_Map", "AS_ID"},
        {"BusinessView", "BUSS_ID"}
    };

    /** Map tables that hold IDGen IDs (interfaces). */
    private static final String[][] ID_MAP_TABLES = new String[][]{
        {"GrpInterfaceID", "INTERFACE_ID"},
        {"ProfileToInterfaceMap", "INTERFACE_ID"},
        {"Router_SnmpScan_Map", "INTERFACE_ID"},
        {"InterfaceToModelMap", "INTERFACE_ID"}
    };

    /** Data-table columns and the ID family whose offset they take. */
    private static final Map<String, Long> DATA_COLUMN_FAMILY = new LinkedHashMap<>();

    static {
        DATA_COLUMN_FAMILY.put("ROUTER_ID", 1L);
        DATA_COLUMN_FAMILY.put("RID", 1L);
        DATA_COLUMN_FAMILY.put("SRC_IF", 2L);
        DATA_COLUMN_FAMILY.put("DST_IF", 2L);
        DATA_COLUMN_FAMILY.put("IF_ID", 2L);
        DATA_COLUMN_FAMILY.put("INTERFACE_ID", 2L);
        DATA_COLUMN_FAMILY.put("IP_GROUP_ID", 2L);
        DATA_COLUMN_FAMILY.put("APMAC_ID", 2L);
        DATA_COLUMN_FAMILY.put("AP_MACID", 2L);
        DATA_COLUMN_FAMILY.put("SSID_ID", 2L);
    }

    private final HashMap<Long, Long> calcValueMap;

    public NFAEEDataMigrationUtil(HashMap<Long, Long> calcValueMap) {
        this.calcValueMap = calcValueMap;
    }

    /**
     * One map per YETTOSTART row of NFAProbeIDMigrationTableList of the execution type: tableID,
     * tableName, lookupTableName, metaTableName, isMssql, updateExecutionStatus and qryList, the
     * queries that widen int ID columns to bigint and add the family offset to every positive ID.
     * Only a DE collector moves its IDs. A tableID above 0 takes that row only, a limit above 0 at
     * most that many rows.
     */
    public ConcurrentLinkedQueue<HashMap> prepareAlterTableQryMapList(Integer executionType, boolean isDECollector, int limit, long tableID, boolean isMssql) throws SQLException {
        ConcurrentLinkedQueue<HashMap> queue = new ConcurrentLinkedQueue<>();
        if (!isDECollector) {
            return queue;
        }
        String sql = "SELECT ID, METATABLE_NAME, TABLE_NAME, LOOKUP_TABLENAME FROM NFAProbeIDMigrationTableList WHERE EXECUTION_TYPE = ? AND STATUS = ?" + (tableID > 0 ? " AND ID = ?" : "") + " ORDER BY ID";
        try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, executionType);
            ps.setInt(2, YETTOSTART);
            if (tableID > 0) {
                ps.setLong(3, tableID);
            }
            List<HashMap> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next() && (limit <= 0 || rows.size() < limit)) {
                    HashMap map = new HashMap();
                    map.put("tableID", rs.getLong(1));
                    map.put("metaTableName", rs.getString(2));
                    map.put("tableName", rs.getString(3));
                    map.put("lookupTableName", rs.getString(4));
                    map.put("isMssql", isMssql);
                    map.put("updateExecutionStatus", Boolean.TRUE);
                    rows.add(map);
                }
            }
            for (HashMap map : rows) {
                String lookupTable = (String) map.get("lookupTableName");
                map.put("qryList", getAlterQueries(conn.getMetaData(), lookupTable, isMssql));
                map.put("tableDebugMessage", "Migrating IDs of " + lookupTable + " of " + map.get("metaTableName"));
                queue.add(map);
            }
        }
        return queue;
    }

    private List<String> getAlterQueries(DatabaseMetaData md, String tableName, boolean isMssql) throws SQLException {
        List<String> qryList = new ArrayList<>();
        Map<String, Integer> columns = getColumnTypes(md, tableName);
        for (Map.Entry<String, Long> e : DATA_COLUMN_FAMILY.entrySet()) {
            String column = e.getKey();
            Long calcValue = calcValueMap.get(e.getValue());
            if (!columns.containsKey(column) || calcValue == null || calcValue == 0) {
                continue;
            }
            if (columns.get(column) != Types.BIGINT) {
                qryList.add(isMssql ? "ALTER TABLE " + tableName + " ALTER COLUMN " + column + " BIGINT" : "ALTER TABLE " + tableName + " ALTER COLUMN " + column + " TYPE BIGINT");
            }
            qryList.add("UPDATE " + tableName + " SET " + column + " = " + column + " + " + calcValue + " WHERE " + column + " > 0");
        }
        return qryList;
    }

    private static Map<String, Integer> getColumnTypes(DatabaseMetaData md, String tableName) throws SQLException {
        Map<String, Integer> columns = new HashMap<>();
        for (String name : new String[]{tableName, tableName.toLowerCase()}) {
            try (ResultSet rs = md.getColumns(null, null, name, null)) {
                while (rs.next()) {
                    columns.put(rs.getString("COLUMN_NAME").toUpperCase(), rs.getInt("DATA_TYPE"));
                }
            }
            if (!columns.isEmpty()) {
                break;
            }
        }
        return columns;
    }

    /**
     * On MSSQL a primary-key column cannot change its type: when the alter queries change one, the
     * key is dropped before them and added back after them. PostgreSQL rebuilds the key itself.
     */
    public static void addIndexAndConstraintQry(HashMap alterQueryMap, Connection conn) throws SQLException {
        if (!Boolean.TRUE.equals(alterQueryMap.get("isMssql"))) {
            return;
        }
        List<String> qryList = (List<String>) alterQueryMap.get("qryList");
        String tableName = (String) alterQueryMap.get("lookupTableName");
        String pkName = null;
        List<String> pkColumns = new ArrayList<>();
        try (ResultSet rs = conn.getMetaData().getPrimaryKeys(null, null, tableName)) {
            while (rs.next()) {
                pkName = rs.getString("PK_NAME");
                pkColumns.add(rs.getString("COLUMN_NAME").toUpperCase());
            }
        }
        boolean altersKey = false;
        for (int i = 0; i < qryList.size(); i++) {
            String qry = qryList.get(i);
            for (String col : pkColumns) {
                if (qry.toUpperCase().startsWith("ALTER TABLE") && qry.toUpperCase().contains(" ALTER COLUMN " + col + " ")) {
                    altersKey = true;
                    qryList.set(i, qry + " NOT NULL");
                }
            }
        }
        if (altersKey && pkName != null) {
            qryList.add(0, "ALTER TABLE " + tableName + " DROP CONSTRAINT " + pkName);
            qryList.add("ALTER TABLE " + tableName + " ADD CONSTRAINT " + pkName + " PRIMARY KEY (" + String.join(",", pkColumns) + ")");
        }
    }

    /** The queries joined with "; ", for the table cut to what ERROR_QUERY holds. */
    public static String getAlterQueryStringForErrorTracking(List<String> qryList, boolean isForDB) {
        if (qryList == null) {
            return null;
        }
        String joined = String.join("; ", qryList);
        return isForDB && joined.length() > ERROR_QUERY_LENGTH ? joined.substring(0, ERROR_QUERY_LENGTH) : joined;
    }

    public static String getRenameQry(boolean isMSSQL, String oldTableName, String newTableName) {
        if (isMSSQL) {
            return "EXEC sp_rename '" + oldTableName + "', '" + newTableName + "'";
        }
        return "ALTER TABLE " + oldTableName + " RENAME TO " + newTableName;
    }

    public static boolean isTableExists(Connection conn, String tableName) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        for (String name : new String[]{tableName, tableName.toLowerCase()}) {
            try (ResultSet rs = md.getTables(null, null, name, new String[]{"TABLE"})) {
                if (rs.next()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Rows of the ID map tables whose ID IDGen no longer holds are deleted. */
    public static void cleanUnusedIDsFromMapTables(Connection conn, boolean isMssql) throws SQLException {
        for (String[] tc : ID_MAP_TABLES) {
            if (!isTableExists(conn, tc[0])) {
                continue;
            }
            String qry = "DELETE FROM " + tc[0] + " WHERE " + tc[1] + " > 0 AND NOT EXISTS (SELECT 1 FROM IDGen WHERE IDGen.UNQ_ID = " + tc[0] + "." + tc[1] + ")";
            try (PreparedStatement ps = conn.prepareStatement(qry)) {
                LOGGER.log(Level.INFO, "{0} unused IDs removed from {1}", new Object[]{ps.executeUpdate(), tc[0]});
            }
        }
    }

    /** The IDGen IDs that no owner table uses are copied into IDGen_UnusedBackup before they go. */
    public static void backupUnusedIDsFromIDGen() throws SQLException {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
                PreparedStatement ps = conn.prepareStatement("INSERT INTO IDGen_UnusedBackup (UNQ_ID, BACKUP_TIME) SELECT UNQ_ID, ? FROM IDGen WHERE " + getOrphanCondition(conn))) {
            ps.setLong(1, System.currentTimeMillis());
            LOGGER.log(Level.INFO, "{0} unused IDGen IDs backed up", ps.executeUpdate());
        }
    }

    /** Deletes the IDGen rows that no owner table and no table with a foreign key to IDGen uses. */
    public static String getDeleteQuery_IDGenOrphanRows() throws SQLException {
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            return "DELETE FROM IDGen WHERE " + getOrphanCondition(conn);
        }
    }

    private static String getOrphanCondition(Connection conn) throws SQLException {
        List<String[]> users = new ArrayList<>();
        for (String[] tc : IDGEN_OWNER_TABLES) {
            if (isTableExists(conn, tc[0])) {
                users.add(tc);
            }
        }
        users.addAll(getIDGenChildren(conn));
        StringBuilder sb = new StringBuilder("1=1");
        for (String[] tc : users) {
            sb.append(" AND NOT EXISTS (SELECT 1 FROM ").append(tc[0]).append(" WHERE ").append(tc[0]).append('.').append(tc[1]).append(" = IDGen.UNQ_ID)");
        }
        return sb.toString();
    }

    private static List<String[]> getIDGenChildren(Connection conn) throws SQLException {
        List<String[]> children = new ArrayList<>();
        for (String name : new String[]{"IDGen", "idgen"}) {
            try (ResultSet rs = conn.getMetaData().getExportedKeys(null, null, name)) {
                while (rs.next()) {
                    children.add(new String[]{rs.getString("FKTABLE_NAME"), rs.getString("FKCOLUMN_NAME")});
                }
            }
            if (!children.isEmpty()) {
                break;
            }
        }
        return children;
    }

    /**
     * Flow alerts keep the interface ID as text in SOURCE and inside ENTITY: both move by the
     * interface offset for the IDs within [minValue, maxValue].
     */
    public static void handleAlertSpecialHandling(Connection conn, boolean isMssql, Long minValue, Long maxValue, Long calcValue) throws SQLException {
        if (minValue == null || maxValue == null || calcValue == null || calcValue == 0 || maxValue == 0) {
            return;
        }
        String qry;
        if (isMssql) {
            qry = "UPDATE Alert SET ENTITY = REPLACE(ENTITY, SOURCE, CAST(CAST(SOURCE AS BIGINT) + ? AS VARCHAR(250))), SOURCE = CAST(CAST(SOURCE AS BIGINT) + ? AS VARCHAR(250)) "
                    + "WHERE (CASE WHEN SOURCE NOT LIKE '%[^0-9]%' AND SOURCE <> '' THEN CAST(SOURCE AS BIGINT) ELSE NULL END) BETWEEN ? AND ?";
        } else {
            qry = "UPDATE Alert SET ENTITY = REPLACE(ENTITY, SOURCE, CAST(CAST(SOURCE AS BIGINT) + ? AS VARCHAR)), SOURCE = CAST(CAST(SOURCE AS BIGINT) + ? AS VARCHAR) "
                    + "WHERE (CASE WHEN SOURCE ~ '^[0-9]+$' THEN CAST(SOURCE AS BIGINT) ELSE NULL END) BETWEEN ? AND ?";
        }
        try (PreparedStatement ps = conn.prepareStatement(qry)) {
            ps.setLong(1, calcValue);
            ps.setLong(2, calcValue);
            ps.setLong(3, minValue);
            ps.setLong(4, maxValue);
            LOGGER.log(Level.INFO, "{0} flow alerts moved to the new interface IDs", ps.executeUpdate());
        }
    }

    /**
     * With triggers off the foreign keys to IDGen were not checked during the move: every ID that a
     * table with a foreign key to IDGen holds and IDGen lacks is added to IDGen.
     */
    public static void checkAndUpdateIDGenTableIDs(Connection conn, boolean isMssql) throws SQLException {
        for (String[] tc : getIDGenChildren(conn)) {
            String qry = "INSERT INTO IDGen (UNQ_ID) SELECT DISTINCT c." + tc[1] + " FROM " + tc[0] + " c WHERE c." + tc[1] + " IS NOT NULL AND NOT EXISTS (SELECT 1 FROM IDGen i WHERE i.UNQ_ID = c." + tc[1] + ")";
            try (PreparedStatement ps = conn.prepareStatement(qry)) {
                LOGGER.log(Level.INFO, "{0} IDs of {1} added to IDGen", new Object[]{ps.executeUpdate(), tc[0]});
            }
        }
    }
}
