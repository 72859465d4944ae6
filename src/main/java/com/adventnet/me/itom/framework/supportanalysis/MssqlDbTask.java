/*
 * Gathers diagnostics about the Microsoft SQL Server database behind the product and checks
 * whether the bundled bcp tool can export data, storing every result on the shared
 * supportAnalysisInfo object. run() calls the steps in a fixed order: server properties, edition,
 * CPU and memory figures, host URL, collation check, connection parameters, the bcp check and
 * session counts. Each query step opens its own connection from SupportAnalysisTool and closes it
 * before returning. The bcp check relies on fields (server, port, credentials, database name) that
 * getDatabaseParams fills, so it must run after that step.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import com.adventnet.opm.util.DBParamsParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This task collects the MSSQL server details, resource utilization and BCP support information.
 */
public class MssqlDbTask extends SupportAnalysisTasks implements Runnable {
    /**
     * Collects OS, CPU, memory, recovery-model and free-space properties; it is handed to
     * supportAnalysisInfo only when at least one property was set.
     */
    Properties mssqlSeverInfo = new Properties();
    /**
     * Major version number parsed from the driver's product version string, set as a side effect
     * of getMssqlInstallationDriveFreeSpace.
     */
    private int mssqlVersion;

    /**
     * Set first from DB_NAME() by isDatabaseCollationChanged, then replaced by the configured
     * product database name in getDatabaseParams; the bcp test command uses the later value.
     */
    private String dbName = null;
    private String userName = null;
    private String serverName = null;
    private String password = null;
    private int dbPort = -1;
    /**
     * True when the configured JDBC URL contains "Domain=", which makes the bcp test use a trusted
     * connection instead of a user name and password.
     */
    private boolean isWinAuthType = false;
    private static final Logger LOGGER = HealthReportLogger.getInstance().getLogger();
    /**
     * Chooses between bcp.exe and bcp and between the Windows and non-Windows locations of
     * bcp.rll.
     */
    private boolean isWindows = (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows"));

    @Override
    public void run() {
        //add the extra tasks in this function
        long startTime = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "SupportAnalysisTool :: MssqlDbTask  started...........");
        // Each step catches and logs its own exceptions, so a failure in one does not stop the
        // later steps.
        initMssqlServerDetails();
        getSqlServerEdition();
        getMssqlCpuUtilization();
        getMssqlMemoryUtilization();
        getDBHostName();
        isDatabaseCollationChanged();
        // Must run before checkFileDumpSupported, because the bcp test command is built from the
        // fields this call fills.
        getDatabaseParams();
        supportAnalysisInfo.setBCPInstalled(checkFileDumpSupported());
        // Counts only sessions on the current database whose status is 'running'; the next query
        // counts every session on that database.
        supportAnalysisInfo.setActiveSessionCount(getDataAsInt("SELECT COUNT(dbid) as connections FROM sys.sysprocesses WHERE dbid in (select DB_ID()) and status='running';"));
        supportAnalysisInfo.setTotalSessionCount(getDataAsInt("SELECT COUNT(dbid) as connections FROM sys.sysprocesses WHERE dbid in (select DB_ID());"));
        LOGGER.log(Level.INFO, "SupportAnalysisTool :: MssqlDbTask completed in milliseconds :: {0}", (System.currentTimeMillis() - startTime));

    }

    private void initMssqlServerDetails() {
        DecimalFormat dft = new DecimalFormat("#.##");
        try {
            String qry = "select host_distribution from sys.dm_os_host_info;";
            // Each setProperty call throws if its value is null, as Properties does not accept
            // null values. The catch then skips every later property and the hand-off to
            // supportAnalysisInfo.
            mssqlSeverInfo.setProperty("osType", getDataAsString(qry));

            qry = "select cores_per_socket as cores, cpu_count as logicalprocessors, physical_memory_kb as physicalmemory, virtual_machine_type as vmtype from sys.dm_os_sys_info;";
            // Only the first row is read. sys.dm_os_sys_info returns one row per instance.
            List mList = executeAndGetDataAsArrayOfMaps(qry);
            if(mList!=null&&!mList.isEmpty()){
                Map<String, String> data=(Map<String, String>) mList.get(0);
                mssqlSeverInfo.setProperty("numberOfCores", data.get("cores"));
                mssqlSeverInfo.setProperty("logicalProcessors", data.get("logicalprocessors"));
                // Converts KB to GB by dividing by 1024*1024; for example 16777216 KB gives 16,
                // stored as "16 GB".
                float ram = Long.parseLong(data.get("physicalmemory")) / 1048576F;
                mssqlSeverInfo.setProperty("RAM", (dft.format(ram))+" GB");
                mssqlSeverInfo.setProperty("virtualMachineType", data.get("vmtype"));                
            }

            //adding virtual memory data
            qry = "SELECT total_page_file_kb FROM sys.dm_os_sys_memory;";
            // A non-numeric result makes parseLong throw, which skips the remaining properties.
            float virtualMemory = Long.parseLong(getDataAsString(qry)) / 1048576F;
            mssqlSeverInfo.setProperty("virtualMemory", (dft.format(virtualMemory))+" GB");
            
            qry = "select recovery_model_desc AS [Recovery Model] FROM sys.databases where name in (select DB_NAME())";
            mssqlSeverInfo.setProperty("recoveryMode", getDataAsString(qry));

            // For major versions 10 and below the method returns null, so String.valueOf stores
            // the text "null".
            mssqlSeverInfo.setProperty("driveFreeSpace", String.valueOf(getMssqlInstallationDriveFreeSpace()));
            
            // Reached only if no earlier step threw, since the hand-off sits inside the same try
            // block.
            if (!mssqlSeverInfo.isEmpty()) {
                supportAnalysisInfo.setMssqlSeverInfo(mssqlSeverInfo);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        }
    }

    private Integer getMssqlInstallationDriveFreeSpace() {
        //For MSSQL major versions <=10 this feature is not available
        String sqlVersion = getSqlVersion();
        // Takes the text before the first dot, so "15.0.2000.5" gives 15. An empty version string
        // makes parseInt throw, and the exception goes to the caller.
        String temp = sqlVersion.split("\\.")[0];
        mssqlVersion = Integer.parseInt(temp);

        if (mssqlVersion <= 10) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Reports the smallest free space, in MB, across the volumes that hold any database file.
        sb.append("SELECT Top 1 CONVERT(INT,dovs.available_bytes/1048576.0) AS FreeSpaceInMB ")
                .append("FROM sys.master_files mf ")
                .append("CROSS APPLY sys.dm_os_volume_stats(mf.database_id, mf.FILE_ID) dovs ")
                .append("ORDER BY FreeSpaceInMB ASC");
        String qry = sb.toString();
        return getDataAsInt(qry);
    }

    private String getSqlVersion() {
        // Stays empty if the metadata lookup fails. On success the version is also recorded in
        // supportAnalysisInfo.
        String version = new String();
        Connection con = null;
        try {
            con = SupportAnalysisTool.getInstance().getConnection();
            DatabaseMetaData dbm = con.getMetaData();
            version = dbm.getDatabaseProductVersion();
            supportAnalysisInfo.setSqlServerVersion(version);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred", e);
            }
        }
        return version;
    }

    /**
     * Returns the cached map if an earlier call already stored one. An empty result is not cached,
     * so a later call queries again.
     */
    public Map getMssqlCpuUtilization() {
        Map toRet = new HashMap();
        if (supportAnalysisInfo.getMssqlCpuDetails() == null) {
            //CPU usage of MSSQL
            String qry = "select top 1 SQLProcessUtilization AS [SQL Server Process CPU Utilization],100 - SystemIdle - SQLProcessUtilization as [Other Process CPU Utilization] from "
                    + "(select record.value('(./Record/@id)[1]', 'int') as record_id,record.value('(./Record/SchedulerMonitorEvent/SystemHealth/SystemIdle)[1]', 'int') as [SystemIdle],record.value('(./Record/SchedulerMonitorEvent/SystemHealth/ProcessUtilization)[1]','int') as [SQLProcessUtilization], [timestamp] "
                    + "from (select [timestamp], CONVERT(xml, record) as [record] from sys.dm_os_ring_buffers where ring_buffer_type = N'RING_BUFFER_SCHEDULER_MONITOR' and record like '%<SystemHealth>%') as x ) as y "
                    + "order by record_id DESC;";
            ResultSet rs = null;
            PreparedStatement ps = null;
            Connection conn = null;
            try {
                conn = SupportAnalysisTool.getInstance().getConnection();
                ps = conn.prepareStatement(qry);
                rs = ps.executeQuery();
                // The query returns at most one row, the newest scheduler-monitor record.
                // Other-process usage is 100 minus idle minus SQL Server usage. For example, SQL
                // 20 and idle 70 give other 10, so SqlServerCpuUtilization is 30.
                while (rs.next()) {
                    Integer sqlProcessCpuUtilization = rs.getInt(1);
                    Integer otherProcessCpuUtilization = rs.getInt(2);
                    toRet.put("SqlProcessCpuUtilization", sqlProcessCpuUtilization);
                    toRet.put("SqlServerCpuUtilization", (otherProcessCpuUtilization + sqlProcessCpuUtilization));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred", e);
            } finally {
                SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
            }
            if (!toRet.isEmpty()) {
                supportAnalysisInfo.setMssqlCpuDetails(toRet);
            }
            return toRet;
        } else {
            return supportAnalysisInfo.getMssqlCpuDetails();
        }
    }

    //In MSSQL Server there is no direct query to get the memory utilization of the server
    //to know this total physical memory of the server is queried and available memory in the server is queried and using these details memory usage is calculated
    //total physical memory-available physical memory =memory used by MSSQL.
    public Map getMssqlMemoryUtilization() {
        // Returned empty and left uncached when the first query yields no row or fails.
        Map toRet = new HashMap();

        if (supportAnalysisInfo.getMssqlMemoryDetails() == null) {
            DecimalFormat dft = new DecimalFormat("#.##");
            //checking the physical Memory Utilized By SqlServer
            //Qries to get the physical memory utilised by Sql server
            StringBuilder sb = new StringBuilder();
            // Percentage_Used is 100 minus the available share of physical memory. For example,
            // 4096 MB free of 16384 MB gives 75.
            sb.append("select total_physical_memory_kb/1024 AS total_physical_memory_mb,available_physical_memory_kb/1024 as available_memory_mb,")
                    .append(" 100 - (100 * CAST(available_physical_memory_kb AS DECIMAL(18,3))/CAST(total_physical_memory_kb AS DECIMAL(18,3))) ")
                    .append(" AS 'Percentage_Used'") // MemoryUsedBySqlServer
                    .append("from sys.dm_os_sys_memory;");
            String qry = sb.toString();

            String physicalMemory = new String();
            String percentage = new String();
            Float availableMemory = null;

            ResultSet rs = null;
            PreparedStatement ps = null;
            Connection conn = null;
            try {
                conn = SupportAnalysisTool.getInstance().getConnection();
                ps = conn.prepareStatement(qry);
                rs = ps.executeQuery();
                while (rs.next()) {
                    physicalMemory = rs.getString(1);
                    availableMemory = rs.getFloat(2);
                    percentage = dft.format(rs.getFloat(3));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred", e);
            } finally {
                SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
            }
            // The strings start empty, so an empty value means no row was read.
            if(physicalMemory.equalsIgnoreCase("")){
                return toRet;
            }
            Float totalPhysicalMemory = Float.parseFloat(physicalMemory);            
            //put in the hashmap
            toRet.put("MemoryUsedBySqlServer", percentage);
            // Total minus available memory, converted from MB to GB. For example, (16384 - 4096) /
            // 1024 gives "12".
            toRet.put("MemoryUsedBySqlServer_GB",dft.format((totalPhysicalMemory-availableMemory)/1024));

            // Committed virtual address space of the SQL Server process, in MB.
            qry = "select (virtual_address_space_committed_kb/1024 )Total_Memory_UsedBySQLServer_MB from sys. dm_os_process_memory";
            physicalMemory = getDataAsString(qry);
            // If only this second lookup is empty, the map is still cached with the two
            // server-wide entries.
            if(physicalMemory.equalsIgnoreCase("")){
                if (!toRet.isEmpty()) {
                    supportAnalysisInfo.setMssqlMemoryDetails(toRet);
                }
                return toRet;
            }
            Float memoryUsedBySqlProcess = Float.parseFloat(physicalMemory);            
            //put in the hashmap
            toRet.put("MemoryUsedBySqlProcess", dft.format((memoryUsedBySqlProcess / totalPhysicalMemory) * 100));
            toRet.put("MemoryUsedBySqlProcess_GB",dft.format(memoryUsedBySqlProcess/1024));
            if (!toRet.isEmpty()) {
                supportAnalysisInfo.setMssqlMemoryDetails(toRet);
            }
            return toRet;
        } else {
            return supportAnalysisInfo.getMssqlMemoryDetails();
        }
    }

    private void getSqlServerEdition() {
        String qry = "SELECT SERVERPROPERTY('Edition') AS 'Edition'";
        ResultSet rs = null;
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = SupportAnalysisTool.getInstance().getConnection();
            ps = conn.prepareStatement(qry);
            rs = ps.executeQuery();
            if (rs.next()) {
                // Only the first row is read. Nothing is set when the query returns no row.
                supportAnalysisInfo.setSqlServerEdition(rs.getString(1));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
            SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
        }
    }

    /**
     * This will used to get the Database Host name.
     *
     */
    public void getDBHostName() {
        Connection conn = null;
        try {
            conn = SupportAnalysisTool.getInstance().getConnection();
            // Stores the full JDBC connection URL, not just the host part.
            String hostName = conn.getMetaData().getURL();
            supportAnalysisInfo.setDBHostName(hostName);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception occurred", ex);
            }
        }
    }

    /**
     * This will used to check whether database collation is changed
     *
     *
     */
    public void isDatabaseCollationChanged() {
        String qry = "SELECT DB_NAME()";
        ResultSet rs = null;
        PreparedStatement ps = null;
        Connection conn = null;
        try {
            conn = SupportAnalysisTool.getInstance().getConnection();
            ps = conn.prepareStatement(qry);
            rs = ps.executeQuery();
            if (rs.next()) {
                dbName = rs.getString(1);
            }

            // When DB_NAME() yields no row, the collation check is skipped and the flag is never
            // set.
            if (dbName != null) {
                String masterQry = "SELECT DATABASEPROPERTYEX('master', 'Collation') SQLCollation";       // Collation of master database table
                String opmDbQry = "SELECT DATABASEPROPERTYEX(?, 'Collation') SQLCollation"; // Collation of applications database
                String opmTableQry = "SELECT collation_name FROM sys.columns WHERE OBJECT_ID IN  ( SELECT OBJECT_ID   FROM sys.objects  WHERE type = 'U'  AND name = 'PolledData') AND name = 'NAME'"; // Collation of PolledData Table
                String masterTableCollation = "";
                String opmDbCollation = "";
                String opmTableCollation = "";

                // Each earlier statement and result set is closed before the next is prepared.
                // The last pair is passed to closeAllObjects.
                rs.close();
                ps.close();
                ps = conn.prepareStatement(masterQry);
                rs = ps.executeQuery();
                if (rs.next()) {
                    masterTableCollation = rs.getString(1);
                }

                rs.close();
                ps.close();
                ps = conn.prepareStatement(opmDbQry);
                // The database name is bound as a parameter rather than joined into the SQL text.
                ps.setString(1, dbName);
                rs = ps.executeQuery();
                if (rs.next()) {
                    opmDbCollation = rs.getString(1);
                }

                rs.close();
                ps.close();
                ps = conn.prepareStatement(opmTableQry);
                rs = ps.executeQuery();
                if (rs.next()) {
                    opmTableCollation = rs.getString(1);
                }
                /*
                 If the collations of master and application database differ and the master is equal to PolledData table then database collation has been changed
                 */
                if (!masterTableCollation.equals("") && !opmDbCollation.equals("") && !opmTableCollation.equals("")) {
                    if (!masterTableCollation.equals(opmDbCollation)) {
                        if (masterTableCollation.equals(opmTableCollation)) {
                            supportAnalysisInfo.setDBCollationChanged(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
            SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
        }
    }

    public boolean checkFileDumpSupported() {
        boolean fileDumpSupported = true;
        String fileName = SupportAnalysisTool.root_Dir + File.separator + "bin" + File.separator;
        // Builds the same executable path that isBCPFilePresent and getTestBCPCmd use.
        if (isWindows) {
            fileName = fileName + "bcp.exe";
        } else {
            fileName = fileName + "bcp";
        }
        // On non-Windows this call may also copy bcp.rll into share/resources/en_US as a side
        // effect.
        if (!isBCPFilePresent()) {
            fileDumpSupported = false;
            return fileDumpSupported;
        }
        BufferedReader in = null;
        Process p = null;
        try{
                // Runs bcp with no arguments only to confirm the executable starts and prints
                // something. The process is destroyed in the finally block.
                p = Runtime.getRuntime().exec(new String[] { fileName });
                in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                int i = 0;
                //waits up to 30 secs for output
                while (!in.ready()) {
                    if (i == 30) {
                        fileDumpSupported = false;
                        break;
                    }
                    Thread.sleep(1000);
                    i++;
                }
            if (fileDumpSupported == true) {
                Map<String, String> bcpOutput = new HashMap<String, String>();
                bcpOutput = executeTestBCPCmd();
                // Support requires the real export test to leave its output file behind; a missing
                // key counts as failure.
                if (bcpOutput.containsKey("FileCreated") && Boolean.parseBoolean(bcpOutput.get("FileCreated"))) {
                    return fileDumpSupported;
                } else {
                    fileDumpSupported = false;
                }
            }
        }catch (Exception ex) {
            fileDumpSupported = false;
            ex.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return fileDumpSupported;
    }

    public List<String> getTestBCPCmd(String filePath) {
        List<String> query = new ArrayList<String>();
        String bcpFile = SupportAnalysisTool.root_Dir + File.separator + "bin" + File.separator;
        if (isWindows) {
            bcpFile = bcpFile + "bcp.exe";
        } else {
            bcpFile = bcpFile + "bcp";
        }
        query.add(bcpFile);
        // Query that bcp exports: it switches to the configured database and selects the current
        // timestamp.
        query.add("use " + dbName + "; SELECT CURRENT_TIMESTAMP");
        query.add("queryout");
        query.add(filePath);
        query.add("-S");
        // Server and port are joined with a comma, which bcp reads as host,port in -S. serverName
        // has any ":port" suffix removed by getDatabaseParams.
        query.add(serverName + "," + dbPort);
        if (isWinAuthType) {
            query.add("-T");
        } else {
            query.add("-U");
            query.add(userName);
            query.add("-P");
            query.add(password);
        }
        // -c requests character-format output. The list is then passed through
        // modifyCmdListForLinux, which may append an option and strips quotes on non-Windows.
        query.add("-c");
        return modifyCmdListForLinux(query);
    }

    public Map<String, String> executeTestBCPCmd() {
        Map<String, String> bcpOutputMap = new HashMap<String, String>();
        String bcpOutFilePath = SupportAnalysisTool.root_Dir + File.separator + "TestBCPCmd.csv";
        File bcpOutFile = new File(bcpOutFilePath);
        // Removes a file left by an earlier run, so the existence check below reflects only this
        // run.
        if (bcpOutFile.exists()) {
            bcpOutFile.delete();
        }
        BufferedReader in = null;
        Process p = null;
        List<String> bcpQuery = getTestBCPCmd(bcpOutFilePath);
        try {
            ProcessBuilder pb = new ProcessBuilder(bcpQuery);
            p = pb.start();
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            StringBuilder cmdOutput = new StringBuilder();
            // Reading stdout to its end waits until bcp closes its output, so the file check below
            // runs after the export finishes.
            while ((line = in.readLine()) != null) {
                cmdOutput.append(line).append("\n");
            }
            bcpOutputMap.put("CmdOutput", cmdOutput.toString());
            if (!bcpOutFile.exists()) {
                bcpOutputMap.put("FileCreated", "false");
            } else {
                bcpOutputMap.put("FileCreated", "true");
                // The test file is removed once its existence is recorded.
                bcpOutFile.delete();
            }
        } catch (Exception ex) {
            // Any failure to start or read bcp is reported as no file created.
            bcpOutputMap.put("FileCreated", "false");
            LOGGER.log(Level.SEVERE, "Exception occurred", ex);
        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        return bcpOutputMap;
    }

    private void getDatabaseParams() {
        try {
            DBParamsParser params = DBParamsParser.getInstance(new File(SupportAnalysisTool.root_Dir + File.separator + "conf" + File.separator + "database_params.conf"));
            userName = params.getUserName();
            password = params.getPassword();
            dbPort = params.getPort();
            String url = params.getURL();
            dbName = params.getProductDBName();
            serverName = params.getDbHost();
            // Drops a ":port" suffix, so "dbhost:1433" becomes "dbhost". The port comes from
            // getPort instead.
            if (serverName.contains(":")) {
                String[] splitparam = serverName.split(":");
                serverName = splitparam[0];
            }
            if (url.indexOf("Domain=") != -1) {
                isWinAuthType = true;
            }
        } catch (Exception e) {
            // If a value such as the host is null, the exception leaves the fields read so far set
            // and the rest at their defaults.
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        }
    }

    private boolean isBCPFilePresent() {
        try {
            String binDir = SupportAnalysisTool.root_Dir + File.separator + "bin" + File.separator;
            String bcpExecutable = isWindows ? binDir + "bcp.exe" : binDir + "bcp";
            String bcpRllInBin = binDir + "bcp.rll";
            String bcpRllInShare = SupportAnalysisTool.root_Dir + File.separator + "share" + File.separator + "resources" + File.separator + "en_US" + File.separator + "bcp.rll";
            // Windows expects bcp.rll beside the executable. Other systems expect it under
            // share/resources/en_US.
            String bcpRll = isWindows ? bcpRllInBin : bcpRllInShare;
            if (!new File(bcpExecutable).exists()) {
                return false;
            } else if (new File(bcpRll).exists()) {
                return true;
            } else if (isWindows) {
                return false;
            } else {
                // On non-Windows, a bcp.rll found in bin is copied to the share location, creating
                // its directories first. The copy runs only when the share copy is absent, so
                // Files.copy does not meet an existing target.
                if (new File(bcpRllInBin).exists()) {
                    //for linux we might need to create folder structure
                    try {
                        // Keeps the path up to, but not including, the file name, giving the
                        // directory to create.
                        Path bcpRllHomePath = Paths.get(bcpRllInShare.substring(0, bcpRllInShare.indexOf("bcp.rll")));
                        if (!Files.exists(bcpRllHomePath)) {
                            Files.createDirectories(bcpRllHomePath);
                        }
                        Files.copy(Paths.get(bcpRllInBin), Paths.get(bcpRllInShare));
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "isBCPFilePresent():: Exception occurred while copying bcp.rll from bin to share/resource/en_US", ex);
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "isBCPFilePresent() :: Exception occurred while checking BCP file exist. ", ex);
            return false;
        }
    }

    private List modifyCmdListForLinux(List list) {
        try {
            if (isWindows) {
                //nothing to add if its windows
                return list;
            } else {
                if(isEncryptMandatedBCPVersion()){
                    //add -Yo option
                    list.add(System.getProperty("bcp.skip.encrypt.param", "-Yo"));
                }
                //strip the surrounding quotes from every quoted param
                List modifiedList = new ArrayList();
                for (Object listObj : list) {
                    String cmdParam = (String) listObj;
                    // Removes one leading and one trailing character from arguments that begin
                    // with a double quote, so "\"abc\"" becomes abc.
                    if (cmdParam.startsWith("\"")) {
                        cmdParam = cmdParam.trim().substring(1, cmdParam.length() - 1);
                    }
                    modifiedList.add(cmdParam);
                }
                return modifiedList;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "modifyCmdListForLinux() :: Exception occurred while modifying cmd list. ", ex);
            // On any error the list is returned unchanged, including any option already appended.
            return list;
        }
    }
  /**
   * Checks whether the installed BCP version (18 or later) mandates the encrypt parameter
   * @return
   *       True=> if BCP version is mandated with encrypt parameter
   *       False => otherwise, on windows, or if the version could not be determined
   */
    private boolean isEncryptMandatedBCPVersion(){
        BufferedReader reader = null;
        Process process = null;
        try{
            if(isWindows){
                return false;
            }
            if (!isBCPFilePresent()) {
                return false;
            }
            String binDir = SupportAnalysisTool.root_Dir + File.separator + "bin" + File.separator;
            String bcpExecutable = isWindows ? binDir + "bcp.exe" : binDir + "bcp";
            List cmdList = new ArrayList();
            cmdList.add(bcpExecutable);
            cmdList.add("-v");
            ProcessBuilder processBuilder = new ProcessBuilder(cmdList);
            // Runs bcp -v and scans its output for the first line containing "Version".
            process = processBuilder.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            String version="0";
            while ((line = reader.readLine()) != null) {
                if (line.contains("Version")) {
                    // Skips "Version: " and keeps the text up to the first dot. For example,
                    // "Version: 18.2.0001.1" gives "18", which passes the check, while 17 does
                    // not.
                    version = line.substring(line.indexOf("Version")+ ("Version: ".length()));
                    version = version.substring(0, version.indexOf(".")).trim();                    
                    break;
                }
            }
            // With no Version line the default "0" gives false. Non-numeric text makes parseInt
            // throw, and the catch also returns false.
            return Integer.parseInt(version)>=18;
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE, "isEnncryptMandatedBCPVersion() :: Exception occurred while checking for encrypt mandated BCP version. ", ex);
            return false;
        }finally{
            if(reader!=null){
                try {
                    reader.close();
                } catch (Exception e2) {
                    LOGGER.log(Level.SEVERE, "isEnncryptMandatedBCPVersion() :: Exception occurred while closing buffer reader. ", e2);
                }
            }
            if(process!=null){
                try{
                    process.destroy();
                }catch(Exception e1){
                    LOGGER.log(Level.SEVERE, "isEnncryptMandatedBCPVersion() :: Exception occurred while destroying the process. ", e1);    
                }
            }
        }        
    }
}
