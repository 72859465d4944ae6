/*
 * Drops aged flow tables listed in several metadata tables, then, while disk free space is below a
 * configured percentage, keeps dropping the oldest hour of tables and may send a low-space mail.
 * setConfig must run before executeProcess, because executeNormalProcess reads its SQL templates
 * from the stored process config. Each listing query yields rows of table name and index through
 * getRawMetaTblList. dropTables or dropTables1 then runs a drop statement and a metadata delete
 * for every listed table on one connection, choosing the foreign-table drop when getCstoreTables
 * reports the table as one. The static query helpers each open and close their own connection and
 * print errors instead of throwing, so a failed query looks like an empty result.
 */
package com.adventnet.netflow.utils.dm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.la.util.TransactionHandler;
import com.adventnet.netflow.la.util.dm.DMProcessConfig;
import com.adventnet.netflow.la.util.dm.DMProcessHandler;
import com.adventnet.netflow.la.util.dm.DMTask;
import com.adventnet.netflow.la.util.dm.DMTaskConfig;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NFRawCleanUpProcessor extends DMProcessHandler {

    DMProcessConfig config = null;
    protected DMTaskConfig taskConfig = null;
    /**
     * Directory whose free space is measured to decide whether the space-driven cleanup loop must
     * run.
     */
    private String dbhome;
    /**
     * Read once at construction and compared with "postgres" and "mysql" through equals, so the
     * dbType system property must be set before the first run.
     */
    String dbType = System.getProperty("dbType");
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Separate logger that records only the start and completion of each cleanup run.
     */
    private static final Logger RAWPERFLOGGER = Logger.getLogger("com.adventnet.netflow.RawPerf");

    RelationalAPI rapi = RelationalAPI.getInstance();

    public NFRawCleanUpProcessor() {
        // Prefers the db.data property and falls back to server.home when it is absent.
        dbhome = System.getProperty("db.data");
        if (dbhome == null) {
            dbhome = System.getProperty("server.home");
        }
    }

    @Override
    public void setConfig(DMProcessConfig config, DMTaskConfig taskConfig, DMTask task) {
        super.setConfig(config, taskConfig, task);
        this.config = config;
        this.taskConfig = taskConfig;
    }

    public void executeProcess() throws Exception {
        // The start time is captured here so the completion message can report when the run began.
        final long st = System.currentTimeMillis();
        RAWPERFLOGGER.info("RawCleanup process is started...");
        executeNormalProcess();
        RAWPERFLOGGER.info("RawCleanup process is completed..., started on " + new Timestamp(st));
    }

    public void executeNormalProcess() throws Exception {
        // Only the keys of this map are used, and each key is itself an SQL string; a
        // LinkedHashMap keeps insertion order, so the configured order fixes which template lands
        // at which index below.
        final LinkedHashMap queries = this.config.getProcessSQL();
        long freeSpace = -1;
        long totalSpace = -1;
        // Holds at most 19 templates, and more keys would overflow the array. Index 1 is the drop
        // template shared by every table set, even indexes from 0 list tables and the following
        // odd index deletes their metadata rows.
        final String sql[] = new String[19];
        int count = 0;
        for (Iterator i = queries.keySet().iterator(); i.hasNext(); ) {
            sql[count] = (String) i.next();
            if (sql == null) {
                continue;
            }
            count++;
        }

        try {
            // On postgres any open transaction is committed first, so the reads and the per-table
            // begin/commit pairs below start from a clean state.
            if (dbType.equals("postgres")) {
                TransactionHandler.getInstance().commit();
            }
            long timeInterval = 0;
            // The retention in hours is turned into milliseconds; for example 24 hours gives 24 *
            // 60 * 60 * 1000 = 86,400,000 ms, and tables whose index is older than now minus that
            // are dropped.
            final Vector v = executeQuery("select RAW_CLEANUP_HOURS from NetFlow_Properties");
            if (v.size() > 0) {
                timeInterval = Long.parseLong((String) v.get(0)) * 60 * 60 * 1000;
            }
            // A missing or zero setting falls back to one hour, 3,600,000 ms.
            if (timeInterval == 0) {
                timeInterval = 60 * 60 * 1000;
            }
            final Timestamp time2Weekb4 = new Timestamp(System.currentTimeMillis()
                    - timeInterval);

            // Eight table sets share the same cutoff: listing query sql[0], sql[3], and so on up
            // to sql[15], each paired with the delete template at the next index.
            dropTables(sql[0], sql[1], sql[2], time2Weekb4);
            dropTables(sql[3], sql[1], sql[4], time2Weekb4);
            dropTables(sql[5], sql[1], sql[6], time2Weekb4);
            dropTables(sql[7], sql[1], sql[8], time2Weekb4);
            dropTables(sql[9], sql[1], sql[10], time2Weekb4);
            dropTables(sql[11], sql[1], sql[12], time2Weekb4);
            dropTables(sql[13], sql[1], sql[14], time2Weekb4);
            dropTables(sql[15], sql[1], sql[16], time2Weekb4);
            // DPI tables use their own retention and are processed only when both the cstore DPI
            // mode and the DPI dumper are enabled.
            if (CstoreUtil.isCstoreDPI() && DPIDataDumper.dpiEnabled) {
                // The 60L literals force long arithmetic; for example retainDPIHrs of 48 gives
                // 172,800,000 ms before now as the cutoff.
                long dpiLeastIndex = System.currentTimeMillis() - DPIDataDumper.retainDPIHrs * 60L * 60L * 1000L;
                Timestamp dpiTS = new Timestamp(dpiLeastIndex);
                dropTables(sql[17], sql[1], sql[18], dpiTS);
            }


            // Either value is -1 when it cannot be read, and then the whole space check and mail
            // step is skipped.
            freeSpace = NetFlowUtil.getFreeSpace(dbhome);
            totalSpace = NetFlowUtil.getTotalDiskSpace();
            if ((totalSpace != -1) && (freeSpace != -1)) {
                long percentage = 0;
                long mailPercentage = 0;
                // The map is keyed by PARAMETER and holds PARAMVALUE, so each setting is looked up
                // by name; a missing one stays 0, which turns that feature off.
                HashMap paramValues = executeQueryVal("select PARAMVALUE,PARAMETER from System_Properties where PARAMETER='RAW_CLEANUP_PERCENTAGE' or PARAMETER='FREESPACE_MAIL_PERCENTAGE'");
                if (!paramValues.isEmpty()) {
                    if (paramValues.containsKey("RAW_CLEANUP_PERCENTAGE")) {
                        percentage = Long.parseLong((String) paramValues.get("RAW_CLEANUP_PERCENTAGE"));
                    }
                    if (paramValues.containsKey("FREESPACE_MAIL_PERCENTAGE")) {
                        mailPercentage = Long.parseLong((String) paramValues.get("FREESPACE_MAIL_PERCENTAGE"));
                    }
                }
                // Each flag records that its metadata table had no closed rows in the current
                // pass. The loop runs only for mysql or postgres and only when the cleanup
                // percentage is non-zero, and stops once every table is empty or free space can no
                // longer be read.
                boolean isEmpty = false;
                boolean isAppEmpty = false;
                boolean isMediaEmpty = false;
                boolean isAVCEmpty = false;
                boolean isQosEmpty = false;
                boolean isQoSDrop = false;
                boolean isURLEmpty = false;
                boolean isWLCEmpty = false;
                // Drop the oldest hour of flow tables until free disk space is back above the configured percentage
                while (((((float) freeSpace / totalSpace) * 100) < percentage) && (percentage != 0) && (dbType.equals("mysql") || dbType.equals("postgres"))) {
                    // min always returns one row, but on an empty table its value is null, which
                    // executeQuery leaves out, so an empty vector means no closed tables remain.
                    Vector rawVec = executeQuery("select min(START_INDEX) from RawMetaTable where END_INDEX != -1");
                    if (rawVec.size() > 0) {
                        long minStartIndex = Long.parseLong((String) rawVec.get(0));
                        // Selects every closed table that starts within one hour of the oldest;
                        // for example a minimum of 1,000,000 picks START_INDEX below 1,000,000 +
                        // 3,600,000 = 4,600,000.
                        String query = "select LOOKUP_TABLENAME, END_INDEX from RawMetaTable where START_INDEX < " + minStartIndex + " + " + (1000 * 60 * 60) + " and  END_INDEX != -1";
                        nfLogger.finer("query is :" + query);
                        dropTables1(query, sql[1], sql[2]);
                    } else {
                        isEmpty = true;
                        nfLogger.info("No Data is available from  RawMetaTable");
                    }

                    Vector mediaVec = executeQuery("select min(START_INDEX) from MEDIANET_MetaTable where END_INDEX != -1");
                    if (mediaVec.size() > 0) {
                        long minStartIndex = Long.parseLong((String) mediaVec.get(0));
                        String query = "select LOOKUP_TABLENAME, END_INDEX from MEDIANET_MetaTable where START_INDEX < " + minStartIndex + " + " + (1000 * 60 * 60) + " and  END_INDEX != -1";
                        dropTables1(query, sql[1], sql[4]);
                    } else {
                        isMediaEmpty = true;
                        nfLogger.info("No Data is available from  MEDIANET_MetaTable");
                    }


                    Vector appVec = executeQuery("select min(START_INDEX) from APPFLOW_MetaTable where END_INDEX != -1");
                    if (appVec.size() > 0) {
                        long minStartIndex = Long.parseLong((String) appVec.get(0));
                        String query = "select LOOKUP_TABLENAME, END_INDEX from APPFLOW_MetaTable where START_INDEX < " + minStartIndex + " + " + (1000 * 60 * 60) + " and  END_INDEX != -1";
                        dropTables1(query, sql[1], sql[6]);
                    } else {
                        isAppEmpty = true;
                        nfLogger.info("No Data is available from  APPFLOW_MetaTable ");
                    }
                    Vector avcVec = executeQuery("select min(START_INDEX) from ArtFlow_MetaTable where END_INDEX != -1");
                    if (avcVec.size() > 0) {
                        long minStartIndex = Long.parseLong((String) avcVec.get(0));
                        String query = "select LOOKUP_TABLENAME, END_INDEX from ArtFlow_MetaTable where START_INDEX < " + minStartIndex + " + " + (1000 * 60 * 60) + " and  END_INDEX != -1";
                        dropTables1(query, sql[1], sql[8]);
                    } else {
                        isAVCEmpty = true;
                        nfLogger.info("No Data is available from  AVC_MetaTable ");
                    }
                    Vector qosVec = executeQuery("select min(START_INDEX) from QoSFlow_MetaTable where END_INDEX != -1");
                    if (qosVec.size() > 0) {
                        long minStartIndex = Long.parseLong((String) qosVec.get(0));
                        String query = "select LOOKUP_TABLENAME, END_INDEX from QoSFlow_MetaTable where START_INDEX < " + minStartIndex + " + " + (1000 * 60 * 60) + " and  END_INDEX != -1";
                        dropTables1(query, sql[1], sql[10]);
                    } else {
                        isQosEmpty = true;
                        nfLogger.info("No Data is available from  QoSFlow_MetaTable ");
                    }
                    Vector qosDropVec = executeQuery("select min(START_INDEX) from QoSDrop_MetaTable where END_INDEX != -1");
                    if (qosDropVec.size() > 0) {
                        long minStartIndex = Long.parseLong((String) qosDropVec.get(0));
                        String query = "select LOOKUP_TABLENAME, END_INDEX from QoSDrop_MetaTable where START_INDEX < " + minStartIndex + " + " + (1000 * 60 * 60) + " and  END_INDEX != -1";
                        dropTables1(query, sql[1], sql[12]);
                    } else {
                        isQoSDrop = true;
                        nfLogger.info("No Data is available from  QoSDrop_MetaTable ");
                    }
                    Vector urlVec = executeQuery("select min(START_INDEX) from UrlFlow_MetaTable where END_INDEX != -1");
                    if (urlVec.size() > 0) {
                        long minStartIndex = Long.parseLong((String) urlVec.get(0));
                        String query = "select LOOKUP_TABLENAME, END_INDEX from UrlFlow_MetaTable where START_INDEX < " + minStartIndex + " + " + (1000 * 60 * 60) + " and  END_INDEX != -1";
                        dropTables1(query, sql[1], sql[14]);
                    } else {
                        isURLEmpty = true;
                        nfLogger.info("No Data is available from  URLFlow_MetaTable ");
                    }
                    Vector wlcVec = executeQuery("select min(START_INDEX) from WLCFlow_MetaTable where END_INDEX != -1");
                    if (wlcVec.size() > 0) {
                        long minStartIndex = Long.parseLong((String) wlcVec.get(0));
                        String query = "select LOOKUP_TABLENAME, END_INDEX from WLCFlow_MetaTable where START_INDEX < " + minStartIndex + " + " + (1000 * 60 * 60) + " and  END_INDEX != -1";
                        dropTables1(query, sql[1], sql[16]);
                    } else {
                        isWLCEmpty = true;
                        nfLogger.info("No Data is available from  WLCFlow_MetaTable ");
                    }
                    // Without this exit the loop would spin forever once nothing remains to drop
                    // while free space is still below the threshold.
                    if (isAppEmpty && isMediaEmpty && isEmpty && isURLEmpty && isQoSDrop && isAVCEmpty && isQosEmpty && isWLCEmpty) {
                        nfLogger.info("No Data is available Quit from Infinite Loop");
                        break;
                    }

                    // Only free space is measured again; totalSpace keeps its first value for the
                    // ratio in every pass.
                    freeSpace = NetFlowUtil.getFreeSpace(dbhome);
                    nfLogger.info("free space after cleaning " + freeSpace);
                    if (freeSpace == -1) {
                        nfLogger.info("free space after cleaning returns -1 hence Quiting");
                        break;
                    }
                }
                // The mail flag lives in NetFlowUtil and persists across runs; it is cleared only
                // after the free percentage climbs back above the mail threshold, so one mail is
                // sent per low-space episode.
                if (NetFlowUtil.mailsentFlag && (((float) freeSpace / totalSpace) * 100) > mailPercentage) {
                    NetFlowUtil.mailsentFlag = false;
                    nfLogger.finer("Resetting mailsent flag : " + (((float) freeSpace / totalSpace) * 100));
                }
                nfLogger.finer("mailsentflag value : " + NetFlowUtil.mailsentFlag);

                // Mails only when none is outstanding, the threshold is non-zero and free space is
                // known. For example 8 GB free of 100 GB is 8%, which is below a threshold of 10
                // and triggers the mail.
                if (!NetFlowUtil.mailsentFlag && (mailPercentage != 0) && (freeSpace != -1) && (((float) freeSpace / totalSpace) * 100) < mailPercentage) {
                    MailServerSettings newmail = MailServerSettings.getInstance();
                    boolean success = newmail.sendFreespaceMail(mailPercentage, null);
                    // The flag is set only after a successful send, so a failed mail is tried
                    // again on the next run.
                    if (success) {
                        NetFlowUtil.mailsentFlag = true;
                    }
                }
            }
        } catch (Exception ex) {
            // The trace is printed and the exception rethrown, so executeProcess skips its
            // completion log line.
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Converts the task's interval and interval_unit parameters to milliseconds; for example 30
     * with "minute" gives 30 * 60,000 = 1,800,000. Either parameter missing returns 0, and an
     * unknown unit leaves the multiplier 0, which also gives 0.
     */
    private long getDropInterval() {
        String interval_unit = (String) taskConfig.getParameter("interval_unit");
        String interval = (String) taskConfig.getParameter("interval");
        long mul = 0;
        if ((interval_unit != null && interval != null)) {
            if (interval_unit.equalsIgnoreCase("hour")) {
                mul = 60 * 60 * 1000;
            } else if (interval_unit.equalsIgnoreCase("minute")) {
                mul = 60 * 1000;
            } else if (interval_unit.equalsIgnoreCase("second")) {
                mul = 1000;
            }
            // A non-numeric interval throws NumberFormatException here.
            Long val = new Long(interval);
            return (mul * val);
        } else {
            return mul;
        }
    }

    /**
     * Drops every table listed by sql1 whose index time is before the cutoff, using drop template
     * sql2 and then metadata delete template sql3, both filled in through the $#dropTblName#
     * placeholder. Errors stop the remaining tables of this set but are printed, not thrown, so
     * the caller goes on to the next set.
     */
    private void dropTables(String sql1, String sql2, String sql3, Timestamp time2Weekb4) {
        Connection con = null;
        try {
            Vector tblList = getRawMetaTblList(sql1);
            // Null when NetFlowUtil.dbType is 1; the membership check below is guarded by the
            // dbType test, so the null list is never dereferenced.
            List<String> cstoreForeignTableList = getCstoreTables(tblList);
            nfLogger.log(Level.FINER, "RawCleanup cstoreForeignTableList1 : {0} ", cstoreForeignTableList);
            con = getConnection();
            for (int j = 0; j < tblList.size(); j++) {
                Vector v = (Vector) tblList.get(j);
                String dropTblName = (String) v.get(0);

                // The second column holds the table's index time in milliseconds; a SQL NULL reads
                // as 0 and therefore counts as older than any cutoff.
                Timestamp tblTime = new Timestamp(((Long) v.get(1)).longValue());

                if (tblTime.before(time2Weekb4)) {
                    String dropSql = null;
                    // The list holds lower-cased names, so the table name is lower-cased before
                    // the lookup.
                    if (NetFlowUtil.dbType == 0 && cstoreForeignTableList.contains(dropTblName.toLowerCase())) {
                        dropSql = getCstoreDropTableQry(dropTblName);
                    } else {
                        dropSql = sql2.replaceAll("\\$#dropTblName#", dropTblName);
                    }
                    // On postgres the drop and its metadata delete run inside one begin/commit
                    // pair.
                    if (dbType.equals("postgres")) {
                        TransactionHandler.getInstance().begin();
                    }
                    boolean result = executeUpdate(dropSql, con);
                    // The metadata delete runs whether or not the drop succeeded, since
                    // executeUpdate reports failure only through its return value.
                    String delSql = sql3.replaceFirst("\\$#dropTblName#", dropTblName);
                    nfLogger.log(Level.FINER, "dropTables1:: {0} {1}", new Object[]{dropSql, delSql});

                    result = executeUpdate(delSql, con);
                    if (dbType.equals("postgres")) {
                        TransactionHandler.getInstance().commit();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Same drop-and-delete sequence as dropTables but with no cutoff test, because the caller's
     * query already limits rows to the oldest hour. Returns true when the listing query returned
     * no rows.
     */
    private boolean dropTables1(String sql1, String sql2, String sql3) {
        boolean isEmpty = true;
        Connection con = null;
        try {
            Vector tblList = getRawMetaTblList(sql1);
            List<String> cstoreForeignTableList = getCstoreTables(tblList);
            nfLogger.log(Level.FINER, "RawCleanup cstoreForeignTableList2 : {0} ", cstoreForeignTableList);
            con = getConnection();
            for (int j = 0; j < tblList.size(); j++) {
                // Any listed row marks the set as not empty, even if its drop later fails.
                isEmpty = false;
                Vector v = (Vector) tblList.get(j);
                String dropTblName = (String) v.get(0);

                Timestamp tblTime = new Timestamp(((Long) v.get(1)).longValue());

                String dropSql = null;
                if (NetFlowUtil.dbType == 0 && cstoreForeignTableList.contains(dropTblName.toLowerCase())) {
                    dropSql = getCstoreDropTableQry(dropTblName);
                } else {
                    dropSql = sql2.replaceAll("\\$#dropTblName#", dropTblName);
                }

                if (dbType.equals("postgres")) {
                    TransactionHandler.getInstance().begin();
                }
                boolean result = executeUpdate(dropSql, con);
                String delSql = sql3.replaceFirst("\\$#dropTblName#", dropTblName);
                nfLogger.log(Level.FINER, "dropTables2:: {0} {1}", new Object[]{dropSql, delSql});
                result = executeUpdate(delSql, con);
                if (dbType.equals("postgres")) {
                    TransactionHandler.getInstance().commit();
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception ee) {
            }
        }
        return isEmpty;
    }

    /**
     * Returns one two-element Vector per row, a String from column 1 and a Long from column 2; on
     * any error it returns the rows read so far, possibly none.
     */
    public static Vector getRawMetaTblList(String query) {
        Vector wholeVector = new Vector();
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            con = getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                Vector v = new Vector();
                v.addElement(rs.getString(1));
                v.addElement(rs.getLong(2));
                wholeVector.add(v);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
            }
        }
        return wholeVector;
    }

    /**
     * Runs one statement on the caller's connection and closes only the statement, so the caller
     * keeps ownership of the connection. Returns false and prints the trace on failure.
     */
    public static boolean executeUpdate(String query, Connection con) {
        Statement stmt = null;
        try {

            stmt = con.createStatement();
            stmt.executeUpdate(query);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

            try {
                if (stmt != null) {
                    stmt.close();
                }

            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Collects column 1 of every row as a String; errors yield an empty or partial vector rather
     * than an exception.
     */
    public static Vector executeQuery(String query) {
        Vector wholeVector = new Vector();
        ResultSet rs = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                // Null values are skipped, so the vector can be shorter than the row count.
                if (rs.getString(1) != null) {
                    wholeVector.addElement(rs.getString(1));
                }
            }
        } catch (Exception e) {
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

        return wholeVector;
    }

    /**
     * Maps column 2 to column 1 for every row; when a key repeats, the later row overwrites the
     * earlier one.
     */
    public static HashMap executeQueryVal(String query) {
        HashMap wholeVector = new HashMap();
        ResultSet rs = null;
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                wholeVector.put(rs.getString(2), rs.getString(1));
            }
        } catch (Exception e) {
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

        return wholeVector;
    }

    /**
     * Returns null when no connection can be obtained, and callers then fail inside their own try
     * blocks.
     */
    public static Connection getConnection() {
        Connection con = null;

        try {
            con = RelationalAPI.getInstance().getConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return con;
    }

    /**
     * IF EXISTS lets the drop succeed when the table is already gone, and CASCADE also removes
     * objects that depend on it.
     */
    public String getCstoreDropTableQry(String tableName) {
        return "DROP FOREIGN TABLE IF EXISTS " + tableName + "  CASCADE";
    }

    /**
     * Asks the database which of the listed table names are foreign tables and returns them
     * lower-cased; the result decides which drop statement dropTables and dropTables1 use.
     */
    private List<String> getCstoreTables(Vector<Vector> tblList) {
        // When NetFlowUtil.dbType is 1 no lookup is made and null is returned.
        if (NetFlowUtil.dbType == 1) {
            return null;
        }
        String[] tableNameArr = new String[tblList.size()];
        int i = 0;
        for (Vector tab : tblList) {
            tableNameArr[i++] = ((String) tab.get(0)).toLowerCase();
        }
        LinkedList whereCri = new LinkedList();
        // The whole name array goes in as a single parameter, matching the one placeholder in "=
        // ANY (?)".
        whereCri.add(tableNameArr);
        return DBQueryUtil.getInstance().executeQueryForSingleColumn(getCstoreForeignTableQry(), whereCri);
    }

    /**
     * Both sides are lower-cased, so the match ignores case and the returned names can be compared
     * with lower-cased table names.
     */
    private String getCstoreForeignTableQry() {
        return "SELECT lower(foreign_table_name) FROM information_schema.foreign_tables WHERE lower(foreign_table_name) = ANY (?)";
    }

}
