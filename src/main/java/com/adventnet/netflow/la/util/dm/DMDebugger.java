/*
 * Tracks the start times of named processes and reports those running longer than maxDuration.
 * Callers register a name with addProcess and drop it with removeProcess. checkProcess, run
 * periodically by DMDebuggerThread, logs every overdue entry. When an overdue name contains
 * tblsplit, it also dumps the database's current activity through statusQry. Settings come from
 * system properties read once, when the singleton is built.
 */
package com.adventnet.netflow.la.util.dm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class DMDebugger {

    private static volatile DMDebugger instance = null;
    /**
     * Maps each process name to its start time in epoch milliseconds. The map is concurrent so
     * that threads can register names while checkProcess iterates.
     */
    private ConcurrentHashMap<String, Long> processTracker = new ConcurrentHashMap<String, Long>();
    private static Logger dmDebugLogger = Logger.getLogger("com.adventnet.netflow.DMDebugger");
    /**
     * Defaults to five minutes in milliseconds; NFA_DMDebugger_MaxDuration can override it.
     */
    private long maxDuration = 300000l;
    /**
     * The default activity query reads PostgreSQL's pg_stat_activity; the constructor replaces it
     * when dbType is 1.
     */
    private String statusQry = "select pid, usesysid, backend_start, xact_start, query_start, state_change, wait_event, state, query from pg_stat_activity";
    private boolean isDebuggerEnabled = false;

    private DMDebugger() {
        // Defaults to enabled only when FrameworkUtil.isNetFlow is set. Boolean.parseBoolean
        // treats any value other than "true", ignoring case, as false.
        isDebuggerEnabled = Boolean.parseBoolean(System.getProperty("NFA_DMDebugger_Enabled", (FrameworkUtil.isNetFlow ? "true" : "false")));
        maxDuration = getInterval("NFA_DMDebugger_MaxDuration", maxDuration);
        dmDebugLogger.log(Level.SEVERE, "DMDebugger Enabled:{0} with maxDuration:{1} ms", new Object[]{isDebuggerEnabled, maxDuration});
        // dbType 1 is MSSQL
        if (NetFlowUtil.dbType == 1) {
            statusQry = "SELECT SPID = er.session_id, STATUS = ses.STATUS, er.wait_type, Login = ses.login_name, "
                    + "Host = ses.host_name, BlkBy = er.blocking_session_id, DBName = DB_Name(er.database_id), "
                    + "CommandType = er.command, ObjectName = OBJECT_NAME(st.objectid), CPUTime = er.cpu_time, "
                    + "StartTime = er.start_time, TimeElapsed = CAST(GETDATE() - er.start_time AS TIME), "
                    + "SQLStatement = st.text FROM sys.dm_exec_requests er "
                    + "OUTER APPLY sys.dm_exec_sql_text(er.sql_handle) st "
                    + "LEFT JOIN sys.dm_exec_sessions ses ON ses.session_id = er.session_id "
                    + "LEFT JOIN sys.dm_exec_connections con ON con.session_id = ses.session_id "
                    + "WHERE st.text IS NOT NULL;";
        }
    }

    /**
     * Double-checked creation; instance is volatile.
     */
    public static DMDebugger getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (DMDebugger.class) {
            if (instance == null) {
                instance = new DMDebugger();
            }
        }
        return instance;
    }

    public boolean isDebuggerEnabled() {
        return isDebuggerEnabled;
    }

    /**
     * A duplicate name is logged and ignored, so the first start time stays until removeProcess.
     */
    public void addProcess(String processName, long stTime) {
        if (processTracker.containsKey(processName)) {
            dmDebugLogger.log(Level.SEVERE, "Process already exists. ProcessName:" + processName
                    + "  ExistingTime:" + processTracker.get(processName)
                    + " NewTime:" + stTime);
            return;
        }
        processTracker.put(processName, stTime);
    }

    public void removeProcess(String processName) {
        processTracker.remove(processName);
    }

    public void checkProcess() {
        boolean printedQry = false;
        // Example: with now at 1,000,000 ms and maxDuration at 300,000, minTime is 700,000. An
        // entry started at 650,000 is reported, and one started at 750,000 is not.
        long minTime = System.currentTimeMillis() - maxDuration;
        for (Map.Entry<String, Long> entry : processTracker.entrySet()) {
            if (entry.getValue() < minTime) {
                dmDebugLogger.log(Level.INFO, "Process time exceeded for " + entry.getKey() + " StartedAt:" + new Timestamp(entry.getValue()));
                // The match ignores case, and the query dump runs at most once per check however
                // many overdue names match.
                if (entry.getKey().toLowerCase().contains("tblsplit")) {
                    printedQry = true;
                }
            }
        }
        if (printedQry) {
            logAllRunningQueries();
        }
    }

    /**
     * Uses its own connection and closes the result set, the statement and the connection in that
     * order afterwards. Failures are logged, not thrown.
     */
    public void logAllRunningQueries() {
        ResultSet rs = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(statusQry);
            printResult(rs);
        } catch (Exception e) {
            dmDebugLogger.log(Level.SEVERE, "Exception occoured ", e);
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Builds one log message: a tab-separated header of column names, then one line per row. SQL
     * NULL values appear as the text null.
     */
    private void printResult(ResultSet rs) throws SQLException {
        if (rs == null) {
            return;
        }
        StringBuilder str = new StringBuilder(System.lineSeparator());
        ResultSetMetaData columns = rs.getMetaData();
        long colCount = columns.getColumnCount();

        for (int i = 1; i <= colCount; i++) {
            str.append(columns.getColumnName(i)).append("\t");
        }
        str.append(System.lineSeparator());

        while (rs.next()) {
            for (int i = 1; i <= colCount; i++) {
                str.append(rs.getString(i)).append("\t");
            }
            str.append(System.lineSeparator());
        }
        dmDebugLogger.log(Level.INFO, str.toString());
    }

    /**
     * Returns the default when the property is unset, empty or holds anything but digits, so
     * negative values fall back too. Digit strings too large for a long throw inside and also fall
     * back. Example: "600000" gives 600000, while "10m" gives the default.
     */
    public long getInterval(String propName, long defaultValue) {
        String temp;
        try {

            temp = System.getProperty(propName);
            if (StringUtils.isEmpty(temp) || !StringUtils.isNumeric(temp)) {
                return defaultValue;
            }
            return Long.parseLong(temp);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
