/*
 * Loads graph definitions joined with their protocol and graph type names into an in-memory map
 * keyed by graph name. The first getInstance call creates the handler and loads every row before
 * publishing it. After that, single graphs can be reloaded or dropped by name. Both loading paths
 * go through populateGraphDetailsCache, so a row whose name is already cached replaces the old
 * entry instead of adding a second one.
 */
package com.me.opmanager.server.cache;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.MonitoringLogger;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches graph details by graph name for lookups without a DB query. The map is a synchronized
 * HashMap, so reloads and removals are synchronized with reads.
 */
public class GraphDetailsCacheHandler {
    private static GraphDetailsCacheHandler instance;

    private final Map<String, GraphDetailsCache> graphDetailsCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * The method is synchronized and instance is set only after initialize returns. No caller gets
     * a handler whose full load has not run, and concurrent first callers wait for that load.
     */
    public static synchronized GraphDetailsCacheHandler getInstance() {
        if (instance == null) {
            GraphDetailsCacheHandler tempHandle = new GraphDetailsCacheHandler();
            tempHandle.initialize();
            instance = tempHandle;
        }

        return instance;
    }

    private GraphDetailsCacheHandler() {
        // Private constructor as singleton class
    }

    private void initialize() {
        loadAllGraphDetails();
    }

    /**
     * Exceptions are logged, not thrown. If the query fails, the handler is still published with
     * whatever rows were read, possibly none.
     */
    private void loadAllGraphDetails() {
        String gdQuery = "SELECT gd.GRAPHID, gd.GRAPHNAME, pd.PROTOCOLNAME, gd.DESCRIPTION, gd.YAXISTEXT, gd.DISPLAYNAME, gt.GRAPHTYPENAME, gd.DATATYPE " +
                "FROM graphdetails gd " +
                "INNER JOIN ProtocolDetails pd ON gd.PROTOCOLID = pd.PROTOCOLID " +
                "INNER JOIN GraphType gt ON gd.GRAPHTYPEID = gt.GRAPHTYPEID";

        PreparedStatement ps = null;
        ResultSet rs = null;
        long startTime = System.currentTimeMillis();
        long count = 0;

        try {
            ps = ConnectionPool.getInstance().getPreparedStatement(gdQuery);
            rs = ps.executeQuery();
            populateGraphDetailsCache(rs);

            MonitoringLogger.printLog(
                    1,
                    "GraphDetailsCacheHandler.loadAllGraphDetails() :: Cache Loaded " + "in "+(System.currentTimeMillis() - startTime)+" ms");
        } catch (Exception ex) {
            MonitoringLogger.printErr(
                    1,
                    "GraphDetailsCacheHandler.loadAllGraphDetails() :: Exception while loading graphdetails cache.", ex);
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
    }

    /**
     * The graph name is bound as a parameter. Its filter sits in an inner join condition, which
     * limits rows the same way a WHERE clause would. If no row matches, the map is left unchanged
     * and any existing entry stays.
     */
    public void loadGraphDetailsCacheByName(String graphName) {
        String gdQuery = "SELECT gd.GRAPHID, gd.GRAPHNAME, pd.PROTOCOLNAME, gd.DESCRIPTION, gd.YAXISTEXT, gd.DISPLAYNAME, gt.GRAPHTYPENAME, gd.DATATYPE " +
                "FROM graphdetails gd " +
                "INNER JOIN ProtocolDetails pd ON gd.GRAPHNAME=? and gd.PROTOCOLID = pd.PROTOCOLID " +
                "INNER JOIN GraphType gt ON gd.GRAPHTYPEID = gt.GRAPHTYPEID";

        PreparedStatement ps = null;
        ResultSet rs = null;
        long startTime = System.currentTimeMillis();
        long count = 0;

        try {
            ps = ConnectionPool.getInstance().getPreparedStatement(gdQuery);
            ps.setString(1, graphName);
            rs = ps.executeQuery();
            populateGraphDetailsCache(rs);

            MonitoringLogger.printLog(
                    1,
                    "GraphDetailsCacheHandler.loadGraphDetailsCacheByName() :: Cache Loaded " + "in "+(System.currentTimeMillis() - startTime)+" ms" + " for graph ["+ graphName +"]");
        } catch (Exception ex) {
            MonitoringLogger.printErr(
                    1,
                    "GraphDetailsCacheHandler.loadGraphDetailsCacheByName() :: Exception while loading graphdetails cache for graph [" + graphName + "]", ex);
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
    }

    /**
     * Columns are read by label, so their order in the SELECT does not matter. If the result holds
     * two rows with the same GRAPHNAME, the later row wins.
     */
    private void populateGraphDetailsCache(ResultSet rs) throws SQLException {
        while (rs.next()) {
            // JDBC getLong returns 0 for SQL NULL, so a null GRAPHID would be stored as 0, not
            // null.
            Long graphId = rs.getLong("GRAPHID");
            String graphName = rs.getString("GRAPHNAME");
            String protocolName = rs.getString("PROTOCOLNAME");
            String description = rs.getString("DESCRIPTION");
            String yAxisText = rs.getString("YAXISTEXT");
            String displayName = rs.getString("DISPLAYNAME");
            String graphTypeName = rs.getString("GRAPHTYPENAME");
            String dataType = rs.getString("DATATYPE");
            GraphDetailsCache graphDetails = new GraphDetailsCache(graphId, graphName, description, yAxisText, displayName, dataType, graphTypeName, protocolName);

            graphDetailsCache.put(graphName, graphDetails);
        }
    }

    /**
     * Returns null for names that were never loaded or have been removed.
     */
    public GraphDetailsCache getGraphDetailsByName(String graphName) {
        return graphDetailsCache.get(graphName);
    }

    /**
     * After removal, lookups return null until loadGraphDetailsCacheByName reloads the name.
     */
    public void removeGraphDetailsCacheByName(String graphname) {
        graphDetailsCache.remove(graphname);
    }
}
