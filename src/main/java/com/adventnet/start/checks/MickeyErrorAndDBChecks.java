/*
 * Decides at startup whether the database side is usable and, when it is not, turns the failure
 * into one numeric code that selects the text shown on the maintenance page. invoke runs its own
 * checks (database type against the central server and, for MSSQL, authentication, log, data and
 * disk space, and Express filegroup size) and leaves a code in errorCode. setValues then keeps
 * that code or, when a startup failure exception was passed in, derives one from the exception's
 * cause chain, and hands it to setLogsDetails and setErrorAndSolution. invokeWatchDog may
 * afterwards schedule a timer task that keeps probing the database and restarts the server once
 * the probe passes. The SQLException constructor is a separate runtime path that requests a
 * service restart at most once per process for a set of handled MSSQL errors.
 */
package com.adventnet.start.checks;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.metracker.MeTrackUninstallUploads;
import com.adventnet.me.opmanager.dbmanager.ITOMPostgresDBAdapter;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.mfw.ServerFailureException;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.opm.util.DBParamsParser;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.zoho.mickey.ha.HAHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

public class MickeyErrorAndDBChecks extends StartupChecks {
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("STARTUPLOG");
    /**
     * Startup failure given to the constructor; null unless the ServerFailureException constructor
     * was used, and setValues consults it only when it is non-null.
     */
    private ServerFailureException exception = null;
    /**
     * Connection settings read once in the constructor; checks, messages and watchdogs all take
     * host, port, names and credentials from here.
     */
    private DBParamsParser databaseParams = null;
    /**
     * True when the configured database name equals MSSQL ignoring case; gates the MSSQL-only
     * checks, the runtime SQLException handling and the disk-space watchdog.
     */
    private boolean isMssql = false;
    /**
     * Major engine version read by sqlVersion; stays -1 when that query fails, which makes
     * sqlDiskSpaceCheck skip the space test, and later decides how the drive is worded in the
     * low-disk message.
     */
    private long sqlVersion = -1L;
    /**
     * Code found by invoke's own checks, zero when they all pass. getMSSQLFailureCode also
     * overwrites it with a raw SQL error number so the generic failure message can print that
     * number.
     */
    private int errorCode = 0;
    /**
     * Code actually shown: set in setValues from errorCode or from the exception, and read
     * afterwards by invokeWatchDog and startWatchDog, so setValues has to run before them.
     */
    private int returnCode = 0;

    /**
     * Minimum free MB fetched in validateSQLDiskSpace; kept so the low-disk solution text can show
     * the limit that was compared against.
     */
    private long minSqlDiskSpaceInMB = -1L;
    /**
     * 31000 and 32000 sit outside the 300xx range but are handled with it: both are in the list
     * that attaches PGSQL log content, and getPgsqlFailureCode assigns them from command output.
     */
    private final int suModuleException = 31000;
    private final int fsyncException = 32000;

    /**
     * Drive name, optional mount point and free MB from the last disk query; shared between the
     * space check and the sqlDiskSpaceLow message, which reads the mount point only when
     * sqlVersion is above 10.
     */
    private Properties sqlDiskProps = null;

    /**
     * Timer created by invokeWatchDog; each timer task cancels it itself once its probe succeeds.
     */
    private java.util.Timer watchDog = null;

    // PGSQL error codes
    private final int pgsqlDBStartFailed = 30000;
    /**
     * Codes from 30000 upward are assigned in getPgsqlFailureCode from the recovery state,
     * exception messages and captured command output; they are not numbers reported by PostgreSQL
     * itself.
     */
    private final int pgsqlPortOccupied = 30001;
    private final int pgsqlPortOccupiedByOtherApp = 30002;
    private final int pgsqlVersionMismatch = 30003;
    private final int pgsqlVersionFetchFailed = 30004;
    private final int pgsqlRecoveryMode = 30005;
    private final int pgsqlPermissionDenied = 30006;
    private final int pgsqlAccountUnavailable = 30007;
    private final int pgsqlAntivirusException = 30008;
    private final int pgsqlXlogsException = 30009;
    private final int pgsqlEventLogException = 30011;
    // MSSQL error codes - our custom codes
    private final int unableToConnectSqlDB = 40000;
    /**
     * Codes from 40000 upward are chosen in this class from connection messages or its own checks,
     * so they do not overlap the server error numbers listed below.
     */
    private final int sqlHostNotReachable = 40001;
    private final int sqlFailureCode = 40002;
    private final int sqlGeneralFailure = 40003;
    private final int sqlDiskSpaceLow = 40004;
    private final int sqlExpressEditionFGFull = 40005;
    private final int noValidCertificate = 40006;
    private final int windowsAuthNotSupported = 40007;
    // MSSQL - SQL server error codes
    private final int sqlCannotOpenDB = 4060;
    /**
     * Error numbers as returned by SQLException.getErrorCode; getMSSQLFailureCode returns them
     * unchanged when listed in getSQLErrorCodes, so each such number needs a matching case in
     * setErrorAndSolution.
     */
    private final int readOnlyDB = 3906;
    private final int sqlDataFile1101 = 1101;
    private final int sqlDataFile1105 = 1105;
    private final int transactionLogsFull = 9002;
    private final int sqlAccountLocked = 15113;
    private final int pswdValidationFailed15114 = 15114;
    private final int pswdValidationFailed15115 = 15115;
    private final int sqlInvalidCredential = 15343;
    private final int sqlServicePaused = 17142;
    private final int untrustedDomainLogin = 18452;
    private final int loginFailed = 18456;
    private final int sqlAccountLocked_18379 = 18379;
    private final int sqlScriptUpgradeMode = 18401;
    private final int sqlAccountLocked_18486 = 18486;
    private final int sqlAccountDisabled = 18470;
    private final int sqlPswdExpired = 18487;
    private final int inSufficientUserPrivilege = 15247;
    private final int wrongSqlMasterKey = 15313;
    // CUSTOM
    private final int crossDBConfiguration = 25000;

    /**
     * Volatile so a thread that sees the list non-null also sees it fully built;
     * getHandledRuntimeSQLErrorCodes fills a local list before publishing it here.
     */
    private static volatile List<Integer> handledRunTimeErrorCode = null;
    /**
     * Lazily built lists shared by every instance, filled on first use by their getters.
     */
    private static List<Integer> sqlErrorCodes = null;
    private static List<Integer> pgsqlErrorCodes = null;
    private static List<Integer> sfeErrorCodes = null;

    /**
     * Set by restartService under the class lock so at most one restart is requested for the whole
     * process; being public, other classes can read or set it.
     */
    public static boolean isRestartInvokedAlready = false;
    /**
     * Process-wide flag raised once a handled runtime error has led to a restart request; later
     * SQLExceptions are then passed over by sqlErrorHandling.
     */
    private static boolean sqlErrorHandlingDone = false;
    /**
     * Holds the central and probe database types found by crossDBChecks so the cross-database
     * message can name both; empty strings are shown when the check never set them.
     */
    private Properties dbProps = new Properties();

    /**
     * Runs the cross-database check before the MSSQL checks, so a type mismatch reports 25000
     * without opening any connection. Both failures report status 1; sqlChecks sets errorCode
     * itself, so nothing is assigned for it here.
     */
    @Override
    protected void invoke() throws Exception {
        if (crossDBChecks()) {
            errorCode = crossDBConfiguration;
            setStatus(1);
            return;
        }
        if (!sqlChecks()) {
            setStatus(1);
            return;
        }
    }

    /**
     * Every constructor goes through here; setMssql reads databaseParams, so setDatabaseParams has
     * to run first.
     */
    protected MickeyErrorAndDBChecks() {
        setDatabaseParams();
        setMssql();
    }

    /**
     * Startup-failure path: the exception is only stored here and interpreted later in setValues.
     */
    public MickeyErrorAndDBChecks(ServerFailureException exception) {
        this();
        this.exception = exception;
    }


    /**
     * Runtime path: the object is built only to react to a live SQLException. Handling is skipped
     * for non-MSSQL setups, once the skipMSSQLExceptionHandler property has been set by an earlier
     * handled error, for a null exception, and when NmsUtil reports the database connection as
     * already gone.
     */
    public MickeyErrorAndDBChecks(SQLException sqlException) {
        this();
        LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks() :: isMssql :" + isMssql);
        if (isMssql && System.getProperty("skipMSSQLExceptionHandler") == null && sqlException != null) {
            if (NmsUtil.isDBConnectionAlive) {
                sqlErrorHandling(sqlException);
            } else {
                LOGGER.log(Level.INFO, "DB has been disconnected already. Hence, skipping sqlerrorHandling..");
            }
        }
    }

    /**
     * Restarts on the first handled error number found, testing the top-level exception before its
     * causes. Example: a wrapper with code 0 whose cause carries 18456 misses the first test, then
     * the cause walk finds 18456 and restarts. The system property and the static flag stop later
     * calls; restartService keeps its own guard in case the walk meets a second handled number.
     */
    private void sqlErrorHandling(SQLException sqlException) {
        try {
            int mssqlErrorCode = sqlException.getErrorCode();
            // Handled once per process: sqlErrorHandlingDone is checked before either branch runs.
            if (getHandledRuntimeSQLErrorCodes().contains(mssqlErrorCode) && !sqlErrorHandlingDone) {
                StartupLogUtil.getInstance().writeStartupAction("MickeyErrorAndDBChecks() :: SQLException thrown. SQLErrorCode:" + mssqlErrorCode + " restarting service", true);
                System.setProperty("skipMSSQLExceptionHandler", "true");
                sqlErrorHandlingDone = true;
                restartService();
            } else if (!sqlErrorHandlingDone) {
                // The walk covers the exception itself again, then each getCause; links that are
                // not SQLExceptions are passed over but their causes are still followed.
                Throwable cause = sqlException;
                while (cause != null) {
                    if (cause instanceof SQLException) {
                        mssqlErrorCode = ((SQLException) cause).getErrorCode();
                        if (getHandledRuntimeSQLErrorCodes().contains(mssqlErrorCode)) {
                            StartupLogUtil.getInstance().writeStartupAction("MickeyErrorAndDBChecks() :: ELSE :: SQLException thrown. SQLErrorCode:" + mssqlErrorCode + " restarting service", true);
                            System.setProperty("skipMSSQLExceptionHandler", "true");
                            sqlErrorHandlingDone = true;
                            restartService();
                        }
                    }
                    cause = cause.getCause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class so concurrent runtime errors request ShutDownServer.restartService
     * at most once; setting the doNotRestartOnRunTimeMSSQLFailure property turns the restart into
     * a logged no-op.
     */
    private synchronized static void restartService() {
        if (System.getProperty("doNotRestartOnRunTimeMSSQLFailure") == null && !isRestartInvokedAlready) {
            isRestartInvokedAlready = true;
            ShutDownServer.restartService();
        } else {
            StartupLogUtil.getInstance().writeStartupAction("MickeyErrorAndDBChecks() :: restartService skipped as doNotRestartOnRunTimeMSSQLFailure property is enabled or restartInvoked already. isRestartInvokedAlready::" + isRestartInvokedAlready, true);
        }
    }

    /**
     * MSSQL-only checks in a fixed order: Windows authentication first because it needs no
     * connection, then file free space, volume free space and finally the Express filegroup size.
     * The first failure ends the run with its code. Other databases pass at once.
     */
    private boolean sqlChecks() throws Exception {
        if (!isMssql) {
            return true;
        }
        Connection connection = null;

        try {
            // Check for windows authentication
            if (!isWindowsAuthSupported()) {
                errorCode = windowsAuthNotSupported;
                return false;
            }

            // DB SIZE LOGS FULL CHECK
            connection = getDBConnection();
            // validateLogSize sets errorCode itself, to 9002 or 1101 depending on which file type
            // ran short, so nothing is assigned here.
            if (!transactionLogsDataSizeCheck(connection)) {
                return false;
            }

            // DATA DISK SPACE CHECK
            if (!sqlDiskSpaceCheck(connection)) {
                errorCode = sqlDiskSpaceLow;
                return false;
            }

            // SQL Express Edition - PRIMARY FILE GROUP SIZE CHECK
            if (!primaryFileGroupCheck(connection)) {
                errorCode = sqlExpressEditionFGFull;
                return false;
            }
        } finally {
            closeResource(connection, null, null, null);
        }
        return true;
    }

    /**
     * Connection from the persistence layer's RelationalAPI; callers close it, sqlChecks in
     * finally and the disk watchdog through try-with-resources.
     */
    private Connection getDBConnection() throws SQLException {
        return RelationalAPI.getInstance().getConnection();
    }

    /**
     * Reads free space for each online data (type 0) and log (type 1) file that has a size
     * ceiling, maps file type to its free MB and lets validateLogSize judge it. Any query error
     * counts as a pass, so a failed measurement never blocks startup.
     */
    private boolean transactionLogsDataSizeCheck(Connection connection) {
        Map<String, String> typeVsSize = new HashMap<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            // Sizes in sys.database_files are 8 KB pages, so dividing by 128 gives MB: MAX_SIZE
            // 25600 pages is 200.00 MB. Free space is measured against the maximum size, not the
            // current allocation. MAX_SIZE > 0 drops files with unlimited (-1) or no (0) growth,
            // which have no fixed ceiling to compare.
            String logsAndDataSizeQuery = "SELECT  NAME, PHYSICAL_NAME, TYPE, " +
                    "CONVERT(DECIMAL(12,2),ROUND(MAX_SIZE/128.000,2)) AS [MAX_FILE_SIZE_MB], " +
                    "CONVERT(DECIMAL(12,2),ROUND(SIZE/128.000,2)) AS [CURRENT_FILE_SIZE_MB], " +
                    "CONVERT(DECIMAL(12,2), ROUND(FILEPROPERTY(NAME,'SPACEUSED')/128.000,2)) AS [SPACE_USED_MB] ,  " +
                    "CONVERT(DECIMAL(12,2), ROUND((MAX_SIZE-FILEPROPERTY(NAME,'SPACEUSED'))/128.000,2)) AS [ACTUAL_FREE_SPACE_MB]  " +
                    "FROM SYS.DATABASE_FILES WHERE TYPE IN (0,1) AND STATE=0 AND MAX_SIZE > 0";
            ps = connection.prepareStatement(logsAndDataSizeQuery);
            rs = ps.executeQuery();
            // Keyed by TYPE, so with several files of one type only the last row read is kept;
            // column 7 is ACTUAL_FREE_SPACE_MB.
            while (rs.next()) {
                typeVsSize.put(rs.getString(3), rs.getString(7));
            }
            return validateLogSize(typeVsSize);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.transactionLogsDataSizeCheck() :: Error occured.", e);
            return true;
        } finally {
            closeResource(null, rs, ps, null);
        }
    }

    private void sqlVersion(Connection conn) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "select @@MICROSOFTVERSION / POWER(2,24) as sqlVersion";
            ps = conn.prepareStatement(query);
            rs = ps.executeQuery();
            if (rs.next()) {
                // Read by the column alias given in the query.
                sqlVersion = rs.getLong("sqlVersion");
                startupHandlerUtil.setLocalStartupProperties("sqlVersion", sqlVersion + "");
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.sqlVersion() :: Error occured ", e);
        } finally {
            closeResource(null, rs, ps, null);
        }
    }

    /**
     * Chooses the query by major version: above 10 uses sys.dm_os_volume_stats, 10 and below use
     * the helper stored procedure. A negative version means the version query failed, and the
     * check passes rather than blocking startup. The disk watchdog calls this again on every run.
     */
    private boolean sqlDiskSpaceCheck(Connection conn) {
        sqlVersion(conn);
        LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.sqlDiskSpaceCheck() :: sqlVersion is :: " + sqlVersion);
        if(sqlVersion < 0) {
        	LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.sqlDiskSpaceCheck() :: Skipping SQL Disk space check due to invalid SQL version.");
        	return true;
        }
        return sqlVersion > 10 ? sqlDiskSpaceAvailable(conn) : sql2008DiskSpaceAvailable(conn);
    }

    /**
     * Builds the CREATE PROCEDURE text. The procedure fills a scratch table from xp_fixeddrives
     * (one row per drive letter with free MB), takes the physical path of the online data file,
     * cuts it before the first colon to get the drive letter, returns that drive's row and drops
     * the table. Example: D:\Data\db.mdf gives ColonPosition 2 and DriveName D.
     */
    private String getSQL2008DiskSpaceStoredProcedure() {
        StringBuilder sql2008DiskSpaceSP = new StringBuilder();
        // Create a stored procedure
        sql2008DiskSpaceSP.append("CREATE PROCEDURE sp_getSHSQLServerDriveFreeSpace AS ");
        sql2008DiskSpaceSP.append("BEGIN ");
        sql2008DiskSpaceSP.append("DECLARE @DrivePath nvarchar(50) ");
        sql2008DiskSpaceSP.append("DECLARE @ColonPosition int ");
        sql2008DiskSpaceSP.append("DECLARE @DriveName nvarchar(50) ");
        sql2008DiskSpaceSP.append("CREATE TABLE SH_SQLServerDrives (DRIVE char, [FREE] bigint); ");
        sql2008DiskSpaceSP.append("INSERT INTO SH_SQLServerDrives EXEC xp_fixeddrives ");
        sql2008DiskSpaceSP.append("SET @DrivePath = (SELECT PHYSICAL_NAME FROM SYS.DATABASE_FILES WHERE TYPE=0 AND STATE=0) ");
        sql2008DiskSpaceSP.append("SET @ColonPosition = (SELECT CHARINDEX(':', @DrivePath) AS MatchPosition) ");
        sql2008DiskSpaceSP.append("SET @DriveName = (SELECT SUBSTRING(@DrivePath, 1, (@ColonPosition - 1))) ");
        sql2008DiskSpaceSP.append("SELECT * FROM  SH_SQLServerDrives WHERE DRIVE=@DriveName ");
        sql2008DiskSpaceSP.append("DROP TABLE SH_SQLServerDrives ");
        sql2008DiskSpaceSP.append("END ");

        return sql2008DiskSpaceSP.toString();
    }

    /**
     * Creates the helper procedure only while the SQL2008_DISK_SP_EXECUTED startup property is
     * absent, then calls it and validates the returned free MB. Errors during creation are
     * swallowed and the flag is left unset, so creation is attempted again on the next start; the
     * call below still decides the result.
     */
    private boolean sql2008DiskSpaceAvailable(Connection conn) {
        Properties startupProperties = startupHandlerUtil.getStartupProperties();

        ResultSet rs = null;
        PreparedStatement ps = null;
        CallableStatement cs = null;

        try {
            // Create stored procedure
            if (startupProperties.getProperty("SQL2008_DISK_SP_EXECUTED") == null) {
                ps = conn.prepareStatement(getSQL2008DiskSpaceStoredProcedure());
                ps.execute();
                // Persisted only after execute succeeded.
                startupProperties.setProperty("SQL2008_DISK_SP_EXECUTED", "true");
                startupHandlerUtil.updateStartupProperties(startupProperties);
                LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.sql2008DiskSpaceAvailable() :: Disk space check Stored Procedure has been executed successfully.");
            }
        } catch (Exception e) {
        }

        try {
            // Reset before the call, so a call that returns no row leaves freeSpaceInMB absent
            // instead of reusing an earlier value, and validateSQLDiskSpace then passes.
            sqlDiskProps = new Properties();
            cs = conn.prepareCall("{call sp_getSHSQLServerDriveFreeSpace}");
            rs = cs.executeQuery();

            if (rs.next()) {
                sqlDiskProps.setProperty("driveName", rs.getString("DRIVE"));
                // Stored as a Long object with put rather than as a string, because
                // validateSQLDiskSpace casts it back to Long.
                sqlDiskProps.put("freeSpaceInMB", rs.getLong("FREE"));
                LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.sql2008DiskSpaceAvailable() :: sqlDiskProps ::" + sqlDiskProps);
            }
            return validateSQLDiskSpace(sqlDiskProps);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.sql2008DiskSpaceAvailable() :: Error occured ", e);
            return true;
        } finally {
            closeResource(null, rs, ps, cs);
        }
    }

    /**
     * Checks the volumes holding the product database's files on servers above major version 10.
     */
    private boolean sqlDiskSpaceAvailable(Connection conn) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            sqlDiskProps = new Properties();
            // One row per distinct volume holding any file of the named database; available_bytes
            // / 1048576.0 is MB, so 5368709120 bytes become 5120. Ascending order puts the
            // emptiest volume first, and only that row is read, so one short volume is enough to
            // fail the check.
            String query = "SELECT DISTINCT DB_NAME(dovs.database_id) DBName,dovs.logical_volume_name AS LogicalName," +
                    "dovs.volume_mount_point AS Drive, " +
                    "CONVERT(INT,dovs.available_bytes/1048576.0) AS FreeSpaceInMB " +
                    "FROM sys.master_files mf " +
                    "CROSS APPLY sys.dm_os_volume_stats(mf.database_id, mf.FILE_ID) dovs where " +
                    "DB_NAME(dovs.database_id)=? " +
                    "ORDER BY FreeSpaceInMB ASC";
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.sqlDiskSpaceAvailable() :: query :: " + query);
            ps = conn.prepareStatement(query);
            // The database name is bound as a parameter and compared with DB_NAME(database_id).
            ps.setString(1, this.databaseParams.getProductDBName());
            rs = ps.executeQuery();
            if (rs.next()) {
                sqlDiskProps.setProperty("driveName", rs.getString(2));
                sqlDiskProps.setProperty("drive", rs.getString(3));
                sqlDiskProps.put("freeSpaceInMB", rs.getLong(4));
            }
            return validateSQLDiskSpace(sqlDiskProps);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.sqlDiskSpaceAvailable() :: Error occured ", e);
            return true;
        } finally {
            closeResource(null, rs, ps, null);
        }
    }

    /**
     * Fails on the first file type whose free MB is below the limit StartupHandlerUtil returns for
     * that type, setting errorCode to 9002 for log files (type "1") and 1101 otherwise. Example:
     * type 1 with 150.00 free against a 200 limit gives 9002. An empty map passes, and a value
     * that cannot be parsed throws into the catch and passes too.
     */
    private boolean validateLogSize(Map<String, String> typeVsSize) {
        try {
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.validateLogSize() :: typeVsSize :: " + typeVsSize);

            String type;
            double freeSizeInMB, minSizeInMB;
            Set<Map.Entry<String, String>> entrySet = typeVsSize.entrySet();
            Iterator iterator = entrySet.iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                type = entry.getKey();
                freeSizeInMB = Double.parseDouble(entry.getValue());
                minSizeInMB = startupHandlerUtil.getSQLTransactionOrDataLimitInMB(type);
                if (freeSizeInMB < minSizeInMB) {
                    LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.validateLogSize() :: Type :: " + type + " :: freeSizeInMB :: " + freeSizeInMB + " minSizeInMB :: " + minSizeInMB);
                    errorCode = "1".equals(type) ? transactionLogsFull : sqlDataFile1101;
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.validateLogSize() :: Error occured.", e);
            return true;
        }
    }

    /**
     * Express is detected from SERVERPROPERTY('EngineEdition'); any error is treated as a
     * non-Express server, which skips the filegroup limit.
     */
    private boolean isMSSQLExpressEdition(Connection conn) {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            String query = "SELECT SERVERPROPERTY('EngineEdition') AS Edition";
            statement = conn.prepareStatement(query);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                // Engine edition 4 is the Express edition
                if (resultSet.getInt(1) == 4) {
                    LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.isMSSQLExpressEdition() :: The SQL Edition was identified as Express Edition.");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.isMSSQLExpressEdition() :: Error occured ", e);
            return false;
        } finally {
            closeResource(null, resultSet, statement, null);
        }
    }

    private double getPrimaryFileGroupSize(Connection conn) {
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            // Sums size (8 KB pages) of every ROWS file of the current database: pages times 8
            // gives KB, two divisions by 1024 give GB. Example: 1300000 pages is 10400000 KB,
            // about 9.92 GB.
            String query = "SELECT CAST(SUM(size * 8) / 1024.0 / 1024.0 AS DECIMAL(10, 2)) AS PrimaryFilegroupSizeGB "
                    + "FROM sys.master_files "
                    + "WHERE database_id = DB_ID() AND type_desc = 'ROWS'";

            statement = conn.prepareStatement(query);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                double primaryFileGroupSize = resultSet.getDouble(1);
                LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.getPrimaryFileGroupSize() :: 'PRIMARY' File group size is " + primaryFileGroupSize + " GB.");
                return primaryFileGroupSize;
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.getPrimaryFileGroupSize() :: Error occured ", e);
        } finally {
            closeResource(null, resultSet, statement, null);
        }
        // Returned on error or when no row comes back, which keeps the caller's limit test from
        // failing.
        return 0.0;
    }

    private boolean primaryFileGroupCheck(Connection conn) {
        // The filegroup size is queried only for Express servers; every other edition passes.
        if (isMSSQLExpressEdition(conn)) {
            double currentFGSize = getPrimaryFileGroupSize(conn);
            // Example: 9.92 GB passes, while 9.95 GB or more fails and sqlChecks reports code
            // 40005.
            if (currentFGSize >= 9.95) {
                LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.primaryFileGroupCheck() :: Switching to maintenance mode.");
                return false;
            }
        }
        return true;
    }

    /**
     * Passes only when free MB is strictly greater than the configured minimum, so equal values
     * fail. The limit is kept in minSqlDiskSpaceInMB for the message. If no row was read,
     * assigning the missing Long to a long throws, and the check passes.
     */
    private boolean validateSQLDiskSpace(Properties sqlDiskProps) {
        try {
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.validateSQLDiskSpace() :: sqlDiskProps :: " + sqlDiskProps);
            long freeSpaceInMB = (Long) sqlDiskProps.get("freeSpaceInMB");
            minSqlDiskSpaceInMB = startupHandlerUtil.getSQLDiskSpaceLimitInMB();
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.validateSQLDiskSpace() :: freeSpaceInMB :: " + freeSpaceInMB + " minSqlDiskSpaceInMB :: " + minSqlDiskSpaceInMB);
            return freeSpaceInMB > minSqlDiskSpaceInMB;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.validateSQLDiskSpace() :: Error occured.", e);
            return true;
        }
    }

    /**
     * Domain login is refused only on non-Windows hosts with a non-empty domain name; a null or
     * empty domain, or any Windows host, passes. The OS name is lower-cased before the match.
     */
    private boolean isWindowsAuthSupported() {
        if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
            String domainName = databaseParams.getDomainName();
            if (domainName != null && domainName.isEmpty() == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs only on a cold start when isFWADistributed is set or isNetFlowDE is set on a collector
     * server; elsewhere it reports no mismatch. It reads the central database type from that
     * setup's properties file and compares it with this node's database name, case-insensitively
     * through upper-casing.
     */
    private boolean crossDBChecks() {
        LOGGER.log(java.util.logging.Level.INFO, "MickeyErrorAndDBChecks.crossDBChecks() :: Invoked..!!");
        boolean isColdStart = Boolean.parseBoolean(StartupHandlerUtil.getInstance().getStartupPropValue("IS_COLD_START"));
        if (isColdStart && (NmsUtil.isFWADistributed || (NmsUtil.isNetFlowDE && NFAEEUtil.getInstance().isCollectorServer()))) {
            String propFileLoc = null;
            String propName = null;
            if (NmsUtil.isFWADistributed) {
                LOGGER.log(java.util.logging.Level.INFO, "MickeyErrorAndDBChecks.crossDBChecks() :: FWA DE Cross DB Checks.");
                // isFWADistributed reads AdminDBType from enterprise.txt in the root directory;
                // isNetFlowDE reads CentralDBType from conf/NFAEE/Collector.properties.
                propFileLoc = PureUtils.rootDir + File.separator + "enterprise.txt";
                propName = "AdminDBType";
            } else if (NmsUtil.isNetFlowDE) {
                LOGGER.log(java.util.logging.Level.INFO, "MickeyErrorAndDBChecks.crossDBChecks() :: NFA DE Cross DB Checks.");
                propFileLoc = PureUtils.rootDir + File.separator + "conf" + File.separator + "NFAEE" + File.separator + "Collector.properties";
                propName = "CentralDBType";
            }
            FileInputStream fi = null;
            try {
                fi = new FileInputStream(propFileLoc);
                Properties prop = new Properties();
                prop.load(fi);
                if(NmsUtil.isFWADistributed) {
                    // A node whose server.type is AS, in any case, skips the comparison and
                    // passes.
                    if(prop.getProperty("server.type", "").equalsIgnoreCase("AS")) {
                        return false;
                    }
                }
                // A missing property makes toUpperCase throw, which lands in the catch below and
                // ends with a mismatch result.
                String centralDBType = prop.getProperty(propName).toUpperCase();
                String probeDBType = databaseParams.getDatabaseName().toUpperCase();

                // Saved before comparing so the message can name both types. Example: central
                // PGSQL and probe MSSQL differ and return true, which invoke turns into code
                // 25000.
                dbProps.setProperty("CentralDBType", centralDBType);
                dbProps.setProperty("ProbeDBType", probeDBType);

                LOGGER.log(java.util.logging.Level.INFO,
                        "MickeyErrorAndDBChecks.crossDBChecks() :: CentralDBType = {0} :: ProbeDBType = {1}.",
                        new Object[]{centralDBType, probeDBType});
                return (centralDBType != null && !centralDBType.equals(probeDBType));
            } catch (Exception ex) {
                LOGGER.log(java.util.logging.Level.SEVERE, "MickeyErrorAndDBChecks.crossDBChecks() :: Exception occurred while loading DE properties file for DB check.", ex);
            } finally {
                try {
                    if (fi != null) {
                        fi.close();
                    }
                } catch (Exception ex) {
                    LOGGER.log(java.util.logging.Level.SEVERE, "MickeyErrorAndDBChecks.crossDBChecks() :: Exception occurred closing FileInputStream.", ex);
                }
            }
            // Reached only after an exception, so an unreadable properties file is also reported
            // as a mismatch.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Must run after invoke: returnCode starts as invoke's errorCode and is replaced by the
     * exception-derived code only when isMickeyFailure is true and an exception was given. Logs,
     * message and solution are then chosen from that single code, and the watchdog logic reads it
     * afterwards.
     */
    @Override
    public void setValues() {
        super.setValues();
        returnCode = errorCode;
        LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.setValues() :" + "isMickeyFailure : " + startupHandlerUtil.isMickeyFailure());
        if (startupHandlerUtil.isMickeyFailure() && exception != null) {
            returnCode = getCodeFromMickeyException();
        }
        LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.setValues() :" + "returnCode : " + returnCode);
        setLogsDetails(returnCode);
        setErrorAndSolution(returnCode);
    }

    /**
     * Attaches the PGSQL log text to the page for the listed codes, or the event-log lines for
     * 30011; nothing is attached for MSSQL or other codes.
     */
    private void setLogsDetails(int returnCode) {
        // Built on first use and shared by all instances; includes 31000 and 32000 besides the
        // 300xx start failures.
        if (pgsqlErrorCodes == null) {
            pgsqlErrorCodes = new ArrayList<>();
            pgsqlErrorCodes.add(pgsqlDBStartFailed);
            pgsqlErrorCodes.add(pgsqlAntivirusException);
            pgsqlErrorCodes.add(pgsqlPermissionDenied);
            pgsqlErrorCodes.add(pgsqlAccountUnavailable);
            pgsqlErrorCodes.add(pgsqlXlogsException);
            pgsqlErrorCodes.add(suModuleException);
            pgsqlErrorCodes.add(fsyncException);
        }

        //Setting logs details
        if ((startupHandlerUtil.getInstance().isPgsql()) && pgsqlErrorCodes.contains(returnCode)) {
            LOGGER.log(java.util.logging.Level.INFO, "MickeyErrorAndDBChecks.setLogsDetails() :: PGSQL Startup Failed. Setting logs details :: PgsqlErrorHandler.getInstance().getLogContent() :: " + PgsqlErrorHandler.getInstance().getLogContent());
            setLogContent(PgsqlErrorHandler.getInstance().getLogContent());
        } else if ((startupHandlerUtil.getInstance().isPgsql()) && returnCode == pgsqlEventLogException) {
            List<String> eventLogOutput = PgsqlErrorHandler.getInstance().getEventLogOutput();
            // Each event-log entry becomes one line of the shown content.
            setLogContent(String.join("\n", eventLogOutput));
        }
    }

    /**
     * Schedules a watchdog, chosen by the return code, that periodically retries
     * the failed check and recovers the server once the check passes again.
     */
    @Override
    public void invokeWatchDog() {
        // Codes that call for no watchdog return here before any Timer is created.
        try {
            if (!startWatchDog()) {
                return;
            }
            // The interval is minutes times 60 times 1000, so 5 gives 300000 ms; the first run
            // waits one full interval before the probe starts repeating.
            watchDog = new java.util.Timer();
            //WatchDog retry interval is in mins
            long interval = StartupHandlerUtil.getInstance().getDBWatchDogRetryIntervalInMins() * 60 * 1000;

            // Recovery mode is tested first, whatever the code, so a PGSQL server still recovering
            // gets the readiness poller; MSSQL low disk space gets the disk recheck, and every
            // other accepted code gets the host-and-login probe.
            if (PgSqlPortHandler.getInstance().isPgsqlServerInRecoveryMode()) {
                watchDog.scheduleAtFixedRate(new PGSQLRecoveryWatchDog(), interval, interval);
            } else if (isMssql && returnCode == sqlDiskSpaceLow) {
                watchDog.scheduleAtFixedRate(new SQLDiskSpaceCheckWatchDog(), interval, interval);
            } else {
                watchDog.scheduleAtFixedRate(new DBConnectionWatchDog(), interval, interval);
            }
        } catch (Exception e) {
            LOGGER.log(java.util.logging.Level.INFO, "MickeyErrorAndDBChecks.invokeWatchDog() :: " + "Error occured.", e);
        }
        LOGGER.log(java.util.logging.Level.INFO, "MickeyErrorAndDBChecks.invokeWatchDog() : invoked ");
    }

    /**
     * Decides from returnCode whether a failure may clear by itself: a remote PGSQL that failed to
     * start, a local PGSQL in recovery mode, an unreachable MSSQL service or host, script upgrade
     * mode, or low MSSQL disk space. StartDBServer false is taken as a remote PGSQL. Every other
     * code leaves the maintenance page without retries.
     */
    private boolean startWatchDog() throws Exception {
        boolean startDB = Boolean.parseBoolean(PersistenceInitializer.getConfigurationValue("StartDBServer"));
        LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.startWatchDog() : " + "startDB :: " + startDB + " :: returnCode :: " + returnCode);
        // The PGSQL branches require the matching StartDBServer value, so a local server that
        // failed to start with 30000 gets no watchdog.
        if (startupHandlerUtil.getInstance().isPgsql() && !startDB && returnCode == pgsqlDBStartFailed) { // remote pgsql
            StartupLogUtil.getInstance().writeStartupAction("MickeyErrorAndDBChecks.startWatchDog() :: Remote Pgsql :: going to invoke watchdog ", true);
            return true;
        } else if (startupHandlerUtil.getInstance().isPgsql() && startDB && returnCode == pgsqlRecoveryMode) { // local pgsql
            StartupLogUtil.getInstance().writeStartupAction("MickeyErrorAndDBChecks.startWatchDog() :: Pgsql in recovery mode :: going to invoke watchdog ", true);
            return true;
        } else if (returnCode == unableToConnectSqlDB || returnCode == sqlHostNotReachable || returnCode == sqlScriptUpgradeMode) { // mssql unreachable/host unknown/script upgrade mode
            StartupLogUtil.getInstance().writeStartupAction("MickeyErrorAndDBChecks.startWatchDog() :: MSSQL - Service Stopped/Netowrk failures/Script upgrade :: going to invoke watchdog ", true);
            return true;
        } else if (isMssql && returnCode == sqlDiskSpaceLow) { // mssql on low disk space in SQL server
            StartupLogUtil.getInstance().writeStartupAction("MickeyErrorAndDBChecks.startWatchDog() :: MSSQL - Low disk space in SQL server :: going to invoke watchdog ", true);
            return true;
        } else {
            LOGGER.log(java.util.logging.Level.INFO, "MickeyErrorAndDBChecks.startWatchDog() :: " + " Skipping watch dog for other cases.");
            return false;
        }
    }

    /**
     * The four codes listed in getServerFailureExceptionCodes pass through unchanged; any other
     * code is analysed per database type.
     */
    private int getCodeFromMickeyException() {
        // Reading getErrorCode needs a non-null exception; setValues checks that before calling.
        if (getServerFailureExceptionCodes().contains(exception.getErrorCode())) {
            return exception.getErrorCode();
        }
        if (isMssql) { // MSSQL
            return getMSSQLFailureCode();
        } else { // PGSQL
            return getPgsqlFailureCode();
        }
    }

    /**
     * Built into a local list and published only when complete, so a concurrent reader never sees
     * a half-filled list; two first calls at once may both build it, with the same content.
     */
    private List<Integer> getHandledRuntimeSQLErrorCodes() {
        if (handledRunTimeErrorCode != null) {
            return handledRunTimeErrorCode;
        }
        List<Integer> handledRunTimeErrorCode = new ArrayList<>();
        handledRunTimeErrorCode.add(untrustedDomainLogin);
        handledRunTimeErrorCode.add(loginFailed);
        handledRunTimeErrorCode.add(sqlDataFile1101);
        handledRunTimeErrorCode.add(sqlDataFile1105);
        handledRunTimeErrorCode.add(transactionLogsFull);
        handledRunTimeErrorCode.add(sqlCannotOpenDB);
        handledRunTimeErrorCode.add(readOnlyDB);

        MickeyErrorAndDBChecks.handledRunTimeErrorCode = handledRunTimeErrorCode;
        return handledRunTimeErrorCode;
    }

    /**
     * MSSQL error numbers that getMSSQLFailureCode returns as they are, each with its own message
     * in setErrorAndSolution; any other non-zero number becomes 40002. 40004 is listed too,
     * although this class assigns it rather than the server.
     */
    private List<Integer> getSQLErrorCodes() {
        if (sqlErrorCodes != null) {
            return sqlErrorCodes;
        }
        sqlErrorCodes = new ArrayList<>();
        sqlErrorCodes.add(sqlAccountLocked);
        sqlErrorCodes.add(sqlAccountLocked_18379);
        sqlErrorCodes.add(sqlAccountLocked_18486);
        sqlErrorCodes.add(pswdValidationFailed15114);
        sqlErrorCodes.add(pswdValidationFailed15115);
        sqlErrorCodes.add(sqlInvalidCredential);
        sqlErrorCodes.add(sqlServicePaused);
        sqlErrorCodes.add(untrustedDomainLogin);
        sqlErrorCodes.add(loginFailed);
        sqlErrorCodes.add(sqlAccountDisabled);
        sqlErrorCodes.add(sqlDataFile1101);
        sqlErrorCodes.add(sqlDataFile1105);
        sqlErrorCodes.add(transactionLogsFull);
        sqlErrorCodes.add(sqlDiskSpaceLow);
        sqlErrorCodes.add(inSufficientUserPrivilege);
        sqlErrorCodes.add(sqlPswdExpired);
        sqlErrorCodes.add(wrongSqlMasterKey);
        sqlErrorCodes.add(sqlCannotOpenDB);
        sqlErrorCodes.add(readOnlyDB);
        return sqlErrorCodes;
    }

    /**
     * Exception codes that need no database-specific analysis; getCodeFromMickeyException returns
     * them as they are and setErrorAndSolution has a case for each.
     */
    private List<Integer> getServerFailureExceptionCodes() {
        if (sfeErrorCodes != null) {
            return sfeErrorCodes;
        }

        sfeErrorCodes = new ArrayList<>();

        sfeErrorCodes.add(10005);
        sfeErrorCodes.add(10002);
        sfeErrorCodes.add(10006);
        sfeErrorCodes.add(10004);

        return sfeErrorCodes;
    }

    /**
     * Picks the PGSQL code in a fixed priority: recovery mode, then 19000 and 5050, then known
     * RuntimeException messages in the cause chain, then markers in the captured command and log
     * output, then event-log entries, then a foreign process on the port, and finally 30000.
     */
    private int getPgsqlFailureCode() {
        if (PgSqlPortHandler.getInstance().isPgsqlServerInRecoveryMode()) {
            LOGGER.log(java.util.logging.Level.INFO, "MickeyErrorAndDBChecks.getPgsqlFailureCode() : " + "pgsqlServerInRecoveryMode :: " + true);
            return pgsqlRecoveryMode;
        }
        Throwable cause = exception;
        while (cause != null) {
            // Tested against the top-level exception on each pass, so these codes are returned in
            // the first iteration whenever the outer exception carries them.
            if (19000 == exception.getErrorCode()) {
                return 19000;
            }
            if (5050 == exception.getErrorCode()) {
                return 5050;
            }
            // The toString test together with instanceof matches a plain RuntimeException, or any
            // RuntimeException whose message mentions that class name.
            if (cause.toString().contains("java.lang.RuntimeException") && cause instanceof RuntimeException) {
                String errorMessage = cause.getMessage();
                // Each message fragment maps to one code: another postgres instance on the port
                // gives 30001, a failed version check 30003, a failed version fetch 30004; other
                // RuntimeExceptions fall through to the next cause.
                if (errorMessage.contains("since another instance of postgres is running in this port")) {
                    return pgsqlPortOccupied;
                } else if (errorMessage.contains("Version Check failed")) {
                    return pgsqlVersionMismatch;
                } else if (errorMessage.contains("PostgreSQL version fetching failed")) {
                    return pgsqlVersionFetchFailed;
                }
            }
            cause = cause.getCause();
        }
        // First match wins: output containing both Permission denied and could not fork gives
        // 30006. The su: marker counts only when the OS name lacks Windows.
        String cmdOutput = PgsqlErrorHandler.getInstance().getCmdAndLogsOutput();
        if (cmdOutput.contains("Permission denied")) {
            return pgsqlPermissionDenied;
        } else if (cmdOutput.contains("This account is currently not available") || cmdOutput.contains("nologin: invalid option")) {
            return pgsqlAccountUnavailable;
        } else if (cmdOutput.contains("could not fork")) {
            return pgsqlAntivirusException;
        } else if (cmdOutput.contains("required WAL directory \"\"pg_wal\"\" does not exist")) {
            return pgsqlXlogsException;
        } else if (!System.getProperty("os.name").contains("Windows") && cmdOutput.contains("su: ")) {
            return suModuleException;
        } else if (cmdOutput.contains("could not fsync")) {
            return fsyncException;
        } else if (PgsqlErrorHandler.getInstance().getEventsCount() > 0) {
            return pgsqlEventLogException;
        } else {
            LOGGER.log(java.util.logging.Level.INFO, "MickeyErrorAndDBChecks.getPgsqlFailureCode() : " + "isPgsqlPortOccupiedByOtherApp :: " + PgSqlPortHandler.getInstance().isPgsqlPortOccupiedByOtherApp());
            // Nothing else matched: a port held by another process gives 30002, otherwise the
            // generic 30000.
            if (PgSqlPortHandler.getInstance().isPgsqlPortOccupiedByOtherApp()) {
                return pgsqlPortOccupiedByOtherApp;
            }
        }
        return pgsqlDBStartFailed;
    }

    /**
     * Falls back to the bare message if printing the trace fails; the result is appended to the
     * 30000 error text.
     */
    private String getErrorStackTrace(Exception e) {
        String error = e.getMessage();
        try {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            error = sw.toString(); // stack trace as a string
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return error;
    }

    /**
     * Scans the chain in order; the top-level code is tested for 9002, 19000 and 5050 on every
     * pass, so those win first. For each SQLException a listed number is returned as is, then
     * message fragments map to connection, host, password, certificate and script-upgrade codes,
     * and any other non-zero number is saved in errorCode and reported as 40002. Example: number
     * 208 yields errorCode 208 and result 40002, whose solution prints 208. A chain without any
     * match gives 40003.
     */
    public int getMSSQLFailureCode() {
        // Check MSSQL failure exceptions for possibilities
        Throwable cause = exception;
        while (cause != null) {
            if (transactionLogsFull == exception.getErrorCode()) {
                return transactionLogsFull;
            }
            if (19000 == exception.getErrorCode()) {
                return 19000;
            }
            if (5050 == exception.getErrorCode()) {
                return 5050;
            }
            if (cause instanceof SQLException) {
                int sqlErrorCode = ((SQLException) cause).getErrorCode();
                String msg = ((SQLException) cause).getMessage();
                // A number of 0 is classified from its message text alone; if no fragment matches,
                // the walk moves to the next cause.
                if (getSQLErrorCodes().contains(sqlErrorCode)) {
                    return sqlErrorCode;
                } else if (msg.indexOf("Network error IOException: Connection refused") != -1 || msg.indexOf("Network error IOException: Connection timed out") != -1 || msg.indexOf("Make sure that an instance of SQL Server is running on the host") != -1) {
                    return unableToConnectSqlDB;
                } else if (msg.indexOf("Unknown server host name") != -1) {
                    return sqlHostNotReachable;
                } else if (msg.indexOf("Password validation failed") != -1) {
                    return pswdValidationFailed15115;
                } else if (msg.contains("unable to find valid certification path to requested target")) {
                    return noValidCertificate;
                } else if (msg.toLowerCase().indexOf("Server is in script upgrade mode. Only administrator can connect at this time".toLowerCase()) != -1) {
                    return sqlScriptUpgradeMode;
                } else if (sqlErrorCode != 0) {
                    errorCode = sqlErrorCode;
                    return sqlFailureCode;
                }
            }
            cause = cause.getCause();
        }
        return sqlGeneralFailure;
    }

    /**
     * Maps the final code to message-resource keys, mostly UnableToStartMessage_<code> and
     * SolutionDetails_<code>, filling placeholders with product, host, port, user or database
     * name. Codes without a case set nothing here. Several cases share keys: the three
     * account-locked numbers use 15113's text, and script upgrade mode reuses 40000's text.
     */
    protected void setErrorAndSolution(int code) {
        StartupLogUtil.getInstance().writeStartupAction("MickeyErrorAndDBChecks.setErrorAndSolution() :: ShowMaintanenceModePage :: Error Code :: " + code);
        switch (code) {
            case 10005:
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_" + code));
                setContactSupportMsg(MessageFormat.format(NmsUtil.GetString("ContactSupportMsg_" + code), logsUploadLink));
                break;

            case 10004:
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_" + "ColdStartInterrupted"));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + "ColdStartInterrupted"), getProduct()));
                break;

            // Placeholder {0} of the message is the configured PGSQL port.
            case pgsqlPortOccupied:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), String.valueOf(databaseParams.getPort())));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), getProduct()));
                break;

            case 10006:
                setErrorMessage(NmsUtil.GetString("webclient.start.initalize.service.failure.msg"));
                break;

            // Uses the types saved by crossDBChecks; an empty string is shown for a type that was
            // never recorded.
            case crossDBConfiguration:
                setPageHeading(NmsUtil.GetString("UnableToStartPageHeader_FailedDBCompatibility"));
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_" + "CrossDBConfiguration"));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + "CrossDBConfiguration"), dbProps.getProperty("CentralDBType", ""), dbProps.getProperty("ProbeDBType", "")));
                break;

            case 10002:
                // A module failure shows the predicted-error reasons when GeneralStartupHandler
                // reports any, otherwise the generic module failure text.
                if (GeneralStartupHandler.getInstance().predictedModuleFailureErrorsExists()) {
                    setErrorMessageForPredictedErrors();
                } else {
                    setErrorMessage(NmsUtil.GetString("webclient.start.module.failure.msg"));
                }
                break;
            case sqlInvalidCredential:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct()));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), databaseParams.getUserName(), getProductDisplayName(), getProduct()));
                break;
            case sqlServicePaused:
            case unableToConnectSqlDB:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct()));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), getProduct()));
                break;
            case sqlHostNotReachable:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct(), databaseParams.getDbHost()));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), getProduct()));
                break;
            case sqlFailureCode:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct()));
                // Shows the raw server error number that getMSSQLFailureCode saved in errorCode,
                // not 40002.
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), String.valueOf(errorCode)));
                break;
            case transactionLogsFull:
            case sqlDataFile1101:
            case sqlDataFile1105:
            case readOnlyDB:
                // For full or read-only data and log files the solution names the product
                // database; with HA enabled the Solution_restart_fos text is appended, and if the
                // HA lookup throws, the base solution is still shown.
                String solution = MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), databaseParams.getProductDBName(), getProduct());
                try {
                    if (HAHelper.isHAEnabled()) {
                        solution += NmsUtil.GetString("Solution_restart_fos");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct(), databaseParams.getProductDBName()));
                setSolutionDetails(solution);
                break;

            // The message names the product database; the solution text has no placeholders.
            case sqlExpressEditionFGFull:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), databaseParams.getProductDBName()));
                setSolutionDetails(NmsUtil.GetString("SolutionDetails_" + code));
                break;

            case noValidCertificate:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct()));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), getProduct()));
                break;

            case sqlGeneralFailure:
            case sqlAccountLocked:
            case sqlAccountLocked_18379:
            case sqlAccountLocked_18486:
                // The two other account-locked numbers are folded onto 15113 so all three use one
                // pair of resource keys.
                if(code == sqlAccountLocked_18379 || code==sqlAccountLocked_18486) {
                    code = sqlAccountLocked;
                }
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct()));
                setSolutionDetails(NmsUtil.GetString("SolutionDetails_" + code));
                break;
            case sqlAccountDisabled:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct(), databaseParams.getUserName()));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), getProduct()));
                break;

            case pswdValidationFailed15114:
            case pswdValidationFailed15115:
            case untrustedDomainLogin:
            case loginFailed:
                // Password and login failures name the SQL user; with HA enabled the same
                // Solution_restart_fos text is appended.
                String solDetails = MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), getProductDisplayName(), getProduct());
                try {
                    if (HAHelper.isHAEnabled()) {
                        solDetails += NmsUtil.GetString("Solution_restart_fos");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct(), databaseParams.getUserName()));
                setSolutionDetails(solDetails);
                break;
            case sqlCannotOpenDB:
                String solutionDetails = MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), databaseParams.getProductDBName(), getProduct());
                try {
                    if (HAHelper.isHAEnabled()) {
                        solutionDetails += NmsUtil.GetString("Solution_restart_fos");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct()));
                setSolutionDetails(solutionDetails);
                break;

            case sqlDiskSpaceLow:
                // Wording depends on which query filled sqlDiskProps: above version 10 it is
                // volume name plus mount point, such as Data (D:\); at 10 or below only a drive
                // letter is known, shown as (D:).
                String driveName = sqlVersion > 10 ? sqlDiskProps.getProperty("driveName") + " (" + sqlDiskProps.getProperty("drive") + ")" : "(" + sqlDiskProps.getProperty("driveName") + ":)";
                // Free MB is the Long put by the disk query; the minimum comes from the last
                // validateSQLDiskSpace run.
                String availableSpace = String.valueOf(sqlDiskProps.get("freeSpaceInMB")) + " MB";
                String minSpace = String.valueOf(minSqlDiskSpaceInMB) + " MB";
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct(), driveName, availableSpace));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), minSpace));
                break;

            case sqlPswdExpired:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.sql.pswd.expired.msg"), getProduct(), databaseParams.getUserName()));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.sql.pswd.expired.solution"), getProductDisplayName(), getProduct()));
                break;
            case wrongSqlMasterKey:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct()));
                break;
            case sqlScriptUpgradeMode:
                // Script upgrade mode reuses the 40000 message and solution texts.
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + unableToConnectSqlDB), getProduct()));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + unableToConnectSqlDB), getProduct()));
                break;
            case windowsAuthNotSupported:
                setPageHeading(NmsUtil.GetString("UnableToStartPageHeader_FailedToConnectDB"));
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_MSSQLWindowsAuthNotSupported_Linux"));
                setSolutionDetails(NmsUtil.GetString("SolutionDetails_MSSQLWindowsAuthNotSupported_Linux"));
                break;

            case inSufficientUserPrivilege:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.sql.user.role.msg"), getProduct(), databaseParams.getUserName()));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.sql.user.role.solution"), databaseParams.getProductDBName(), getProduct()));
                break;

            // For PGSQL
            case pgsqlRecoveryMode:
                // Recovery mode sets the heading field directly and queues the PGSQL log files
                // chosen for code 30000 for upload.
                pageHeading = NmsUtil.GetString("RecoveryMode.PageHeading");
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), getProduct()));
                setContactSupportMsg(MessageFormat.format(NmsUtil.GetString("ContactSupportMsg_" + pgsqlDBStartFailed), logsUploadLink));
                MeTrackUninstallUploads.setFileNamesToUpload(PgsqlErrorHandler.getInstance().getPgLogFilesForMeTrack(pgsqlDBStartFailed));
                break;
            case pgsqlPortOccupiedByOtherApp:
                // On Windows the message also names the executable holding the port, looked up by
                // port number.
                if(startupHandlerUtil.isWindows()) {
                    String processName =  startupHandlerUtil.getEXENameFromPort(databaseParams.getPort());
                    setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code +"_windows"), String.valueOf(databaseParams.getPort()), processName));
                }else {
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), String.valueOf(databaseParams.getPort())));
                }
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code),product));
                break;
            case pgsqlDBStartFailed:
                String errorMsg = NmsUtil.GetString("UnableToStartMessage_" + code);
                // isXen runs an external command on each call; on a match the .xen message
                // replaces the generic one and no support message is set.
                if (isXen()) {
                    errorMsg = NmsUtil.GetString("webclient.notify.pgsqlmigrationstats.unabletostartmessage.xen");
                    setErrorMessage(errorMsg);
                } else {
                    setErrorMessage(errorMsg);
                    setContactSupportMsg(MessageFormat.format(NmsUtil.GetString("ContactSupportMsg_" + code), logsUploadLink));
                }
                // The trace is joined to the message with || into a single string.
                setErrorStackTrace(errorMsg + "||" + getErrorStackTrace(exception));
                MeTrackUninstallUploads.setFileNamesToUpload(PgsqlErrorHandler.getInstance().getPgLogFilesForMeTrack(pgsqlDBStartFailed));
                break;

            case pgsqlVersionMismatch:
                if (isXen()) {
                    setErrorMessage(NmsUtil.GetString("webclient.notify.pgsqlmigrationstats.unabletostartmessage.xen"));
                } else if (!Boolean.parseBoolean(PersistenceInitializer.getConfigurationValue("StartDBServer"))) { // remote pgsql
                    // Placeholders receive the full expected PostgreSQL version and the part
                    // before its first dot.
                    setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.notify.pgsqlmigrationstats.remote.pgsql.version.mismatch.error"), ITOMPostgresDBAdapter.getExpectedPGVersion(), ITOMPostgresDBAdapter.getExpectedPGVersion().split("\\.")[0]));
                    setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.notify.pgsqlmigrationstats.remote.pgsql.version.mismatch.solution"), ITOMPostgresDBAdapter.getExpectedPGVersion(), ITOMPostgresDBAdapter.getExpectedPGVersion().split("\\.")[0]));
                } else {
                    setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.notify.pgsqlmigrationstats.pgsql.version.mismatch"), ITOMPostgresDBAdapter.getExpectedPGVersion(), ITOMPostgresDBAdapter.getExpectedPGVersion().split("\\.")[0]));
                }
                break;

            case pgsqlVersionFetchFailed:
                setErrorMessage(NmsUtil.GetString("webclient.notify.pgsqlmigrationstats.pgsql.version.fetch.failed"));
                break;
            case pgsqlPermissionDenied:
                // The script named in the solution follows the host OS: initPgsql.bat on Windows,
                // initPgsql.sh elsewhere.
                if(startupHandlerUtil.isWindows()) {
                    setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), "initPgsql.bat", product));
                }else {
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), "initPgsql.sh", product));
                }
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_" + code));
                setContactSupportMsg(MessageFormat.format(NmsUtil.GetString("ContactSupportMsg_" + pgsqlDBStartFailed), logsUploadLink));
                break;
            case pgsqlAccountUnavailable:
            case pgsqlAntivirusException:
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_" + code));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), product));
                setContactSupportMsg(MessageFormat.format(NmsUtil.GetString("ContactSupportMsg_" + pgsqlDBStartFailed), logsUploadLink));
                break;
            case pgsqlXlogsException:
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_" + code));
                setContactSupportMsg(MessageFormat.format(NmsUtil.GetString("ContactSupportMsg_" + pgsqlDBStartFailed), logsUploadLink));
                break;
            case pgsqlEventLogException:
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_" + code));
                setSolutionDetails(NmsUtil.GetString("SolutionDetails_" + code));
                break;
            case 19000:
                // The message names the URL and host that BEFailOverManager records as already
                // using the product database.
                Properties dbOccupiedInstance = BEFailOverManager.getInstance().getDbOccupiedInstance();
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("webclient.start.db.in.use.msg"), databaseParams.getProductDBName(), dbOccupiedInstance.getProperty("url"), dbOccupiedInstance.getProperty("hostName")));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.db.in.use.solution"), dbOccupiedInstance.getProperty("hostName"), getProduct()));
                break;
            // The only case with literal English text instead of resource keys.
            case 5050:
                setErrorMessage("RestAPI configuration validation error");
                setSolutionDetails("Please search for the keyword \"APIConfigValidator\" in \"opmanager_serverOut_0.txt\" log file to find detailed information. Modify the API configuration in RestApi.xml, reinitialize the DB and try again");
                break;
            case suModuleException:
                setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_" + code), String.valueOf(databaseParams.getPort())));
                setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code), getProduct()));
                break;
            case fsyncException:
                setErrorMessage(NmsUtil.GetString("UnableToStartMessage_" + code));
                // The solution key depends on edition and OS: standalone editions get _Windows or
                // _Linux, all others the _Distributed variant; other OS names set no solution.
                boolean isStandaloneEdition = false;
                String edition = LicenseUtil.getInstance().getLicenseTypeString();
                Set<String> standaloneEditions = new HashSet<String>();
                standaloneEditions.add("NETFLOW");
                standaloneEditions.add("NCM");
                standaloneEditions.add("OPUTILS");
                standaloneEditions.add("FIREWALL");
                standaloneEditions.add("Essential");
                standaloneEditions.add("Professional");
                standaloneEditions.add("Standard");
                standaloneEditions.add("Lite");
                standaloneEditions.add("OPMPLUS");
                // The edition string must match exactly, including case: Essential matches,
                // ESSENTIAL does not.
                if (standaloneEditions.contains(edition)) {
                    isStandaloneEdition = true;
                }
                LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.setErrorAndSolution() edition:: " + edition);
                LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.setErrorAndSolution() isStandaloneEdition:: " + isStandaloneEdition);
                LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.setErrorAndSolution() os.name:: " + System.getProperty("os.name"));
                if (System.getProperty("os.name").contains("Windows")) {
                    if (isStandaloneEdition) {
                        setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code + "_Windows"), getProduct()));
                    } else {
                        setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code + "_Windows_Distributed"), getProduct()));
                    }
                } else if (System.getProperty("os.name").contains("Linux")) {
                    if (isStandaloneEdition) {
                        setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code + "_Linux"), getProduct()));
                    } else {
                        setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_" + code + "_Linux_Distributed"), getProduct()));
                    }
                }
                break;
        }
    }

    /**
     * Appends an HTML reason list to the module failure text; TABLE_LOAD_FAILED is the only
     * failure it names, and a null string leaves the plain text.
     */
    private void setErrorMessageForPredictedErrors() {
        String moduleTesting = startupHandlerUtil.getModuleFailureErrors();
        String message = NmsUtil.GetString("webclient.start.module.failure.msg");
        if (moduleTesting != null) {
            message += NmsUtil.GetString("ReasonHeader");
            message += "<ul>";
            if (moduleTesting.contains("TABLE_LOAD_FAILED")) {
                message += NmsUtil.GetString("UnableToStartMessage_TABLELOADFAILED");
            }
            message += "</ul>";
        }
        setErrorMessage(message);
    }

    private void setDatabaseParams() {
        databaseParams = startupHandlerUtil.getDbParamsParser();
    }

    private void setMssql() {
        // Case-insensitive, so mssql and MSSQL both enable the MSSQL paths; a null name gives
        // false.
        isMssql = "MSSQL".equalsIgnoreCase(databaseParams.getDatabaseName());
    }

    /**
     * Closes result set, statements, then connection, skipping nulls. All closes share one try, so
     * an exception from one is logged and the ones after it are not attempted.
     */
    private void closeResource(Connection connection, ResultSet rs, PreparedStatement ps, CallableStatement cs) {
        try {
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
            if (cs != null) {
                cs.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "MickeyErrorAndDBChecks.closeResource() :: Error occured while closing resource.", e);
        }
    }

    /**
     * Timer task for unreachable databases: a plain TCP connect to host and port comes first, and
     * a full JDBC login is tried only when that succeeds; on success it cancels the shared timer
     * and restarts the service.
     */
    class DBConnectionWatchDog extends java.util.TimerTask {

        @Override
        public void run() {
            // Both probes must pass in the same run; otherwise the timer simply fires again after
            // the next interval.
            if (isAlive() && isDBConnected()) {
                // Cancelling the timer first stops later runs from requesting another restart.
                watchDog.cancel();
                ShutDownServer.restartService();
            }
        }

        private boolean isAlive() {
            try {
                // The socket is closed at once by try-with-resources; only whether the connect
                // succeeded matters.
                try (Socket s = new Socket(databaseParams.getDbHost(), databaseParams.getPort())) {
                    LOGGER.log(java.util.logging.Level.INFO, "DBConnectionWatchDog.isAlive() :: DB host/port is reachable. Check for DB connection");
                    return true;
                }
            } catch (Exception e) {
                LOGGER.log(java.util.logging.Level.INFO, "DBConnectionWatchDog.isAlive() :: Unable to reach DB host/port. Going to retry later");
            }
            return false;
        }

        private boolean isDBConnected() {
            try {
                // Loads the configured driver class before DriverManager is asked for a
                // connection; failure means no login attempt this round.
                Class.forName(databaseParams.getDriverName());
            } catch (Exception e) {
                LOGGER.log(java.util.logging.Level.INFO, "DBConnectionWatchDog.isAlive() :: Unable to load driver class :: " + databaseParams.getDriverName());
                return false;
            }

            try {
                // Opens a connection with the stored URL and credentials through DriverManager
                // rather than RelationalAPI and closes it immediately.
                try (Connection connection = DriverManager.getConnection(databaseParams.getURL(), databaseParams.getUserName(), databaseParams.getPassword())) {
                    LOGGER.log(java.util.logging.Level.INFO, "DBConnectionWatchDog.isDBConnected() :: DB connection is established successfully. Gonna restart service.");
                    return true;
                }
            } catch (Exception e) {
                LOGGER.log(java.util.logging.Level.INFO, "DBConnectionWatchDog.isAlive() :: Unable to establish DB connection." + "Going to retry later");
            }
            return false;
        }
    }

    /**
     * Rechecks volume space with a new connection on each run and restarts once the check passes.
     * sqlDiskSpaceCheck also passes when the version or space cannot be read, so such an error
     * ends the polling with a restart too.
     */
    class SQLDiskSpaceCheckWatchDog extends java.util.TimerTask {
        @Override
        public void run() {
            try (Connection connection = getDBConnection()) {
                if (sqlDiskSpaceCheck(connection)) {
                    watchDog.cancel();
                    ShutDownServer.restartService();
                }
            } catch (Exception e) {
                LOGGER.log(java.util.logging.Level.INFO, "SQLDiskSpaceCheckWatchDog.run() :: " + "Error occurred.", e);
            }
        }
    }

    /**
     * Runs a script through cscript on Windows, or dmidecode for system version and manufacturer
     * elsewhere, and reads its output. A line containing 4.4.1-xs has its last five characters
     * parsed as a number and compared with 90192; the first line containing Xen ends the read and
     * returns that comparison. No such line, a failed command or any error gives false.
     */
    private boolean isXen() {
        try {
            ArrayList command = new ArrayList();
            String osName = System.getProperty("os.name");
            LOGGER.log(java.util.logging.Level.INFO, osName);
            // The script lives under the conf directory of the root directory, which is also the
            // process working directory.
            String xenIdentifier = PureUtils.rootDir + File.separator + "conf" + File.separator + "OpManager" + File.separator + "application" + File.separator + "scripts" + File.separator + "xen_identifier.vbs";
            if (osName.contains("Windows")) {
                command.add(FileConstants.WIN_SYS_ROOT + "cscript.exe");
                command.add(xenIdentifier);
            } else {
                command.add("/bin/sh");
                command.add("-c");
                command.add("dmidecode -s system-version; dmidecode -s system-manufacturer");
            }
            String line = null;
            boolean flag = false;

            ProcessBuilder processBuilder = new ProcessBuilder(command);
            // Error output is merged into standard output, so the first loop sees both.
            processBuilder.redirectErrorStream(true);
            processBuilder.directory(new File(PureUtils.rootDir));

            Process process = processBuilder.start();
            BufferedReader input = null;
            InputStreamReader isr = null;
            InputStream is = null;

            try {
                BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
                while ((line = stdout.readLine()) != null) {
                    if (line.contains("4.4.1-xs")) {
                        // Example: a line ending in 90200 sets the flag, which stays set until a
                        // line containing Xen returns it.
                        int version = Integer.parseInt(line.substring(line.length() - 5, line.length()));
                        if (version >= 90192) {
                            flag = true;
                        }
                    }
                    // Stdout is closed and the process destroyed before returning, without waiting
                    // for it to exit.
                    if (line.contains("Xen")) {
                        stdout.close();
                        process.destroy();
                        return flag;
                    }
                }
                is = process.getErrorStream();
                isr = new InputStreamReader(is);
                input = new BufferedReader(isr);
                while ((line = input.readLine()) != null) {
                    LOGGER.log(java.util.logging.Level.INFO, line);
                }
                input.close();
                stdout.close();
                // Reached only when no Xen line appeared; waits for the process and logs a
                // non-zero exit.
                process.waitFor();
                if (process.exitValue() != 0) {
                    LOGGER.log(java.util.logging.Level.INFO, "Problem while executing .{0}", command);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (isr != null) {
                        isr.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Polls PGSQL readiness while the server recovers; any value other than 1 from isPgReady
     * cancels the timer and hands over to handlePgsqlFailure.
     */
    class PGSQLRecoveryWatchDog extends java.util.TimerTask {
        @Override
        public void run() {
            int isPgReady = PgSqlPortHandler.getInstance().isPgReady();
            LOGGER.log(java.util.logging.Level.INFO, "PGSQLRecoveryWatchDog :: Check if recovery process is completed. isPgReady :: " + isPgReady);
            if (isPgReady != 1) {
                watchDog.cancel();
                PgSqlPortHandler.getInstance().handlePgsqlFailure(true, true);
            }
        }
    }
}
