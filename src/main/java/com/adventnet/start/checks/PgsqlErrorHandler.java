/*
 * Diagnoses why the bundled PostgreSQL server fails to start. It runs pg_ctl start and then stop
 * against the pgsql data directory under server.home, and captures the command's merged output. It
 * then reads the newest .csv file in the PostgreSQL log directory when that file differs from the
 * one that was newest before the start. On Windows it can also run an event-log script through
 * cscript and keep up to 50 events whose messages mention the pgsql home. One shared instance
 * holds the results, so parseCommandAndLogsOutput must run before getCmdAndLogsOutput,
 * getLogContent or getPgLogFilesForMeTrack return anything useful.
 */
package com.adventnet.start.checks;

import com.adventnet.me.opmanager.server.util.WMICleanUpScheduler;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.opm.util.DBParamsParser;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.zoho.framework.utils.OSCheckUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lazily created singleton whose fields are filled by the diagnostic calls and read back through
 * the getters, so what a getter returns depends on which calls ran before it.
 */
public class PgsqlErrorHandler {

    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");

    private static PgsqlErrorHandler pgsqlErrorHandler = null;
    private StartupHandlerUtil startupHandlerUtil = null;
    private String dataDirectory = "";
    private String dbhome = "";
    /**
     * Merged stdout and stderr of the last pg_ctl start; stays empty until parseStreamOutput runs.
     */
    private String cmdOutput = "";
    /**
     * Set by parseStreamOutput to a whole new log file, or by isPgVersionFileMissing to only the
     * matching lines; whichever ran last wins, and it is null until either runs.
     */
    private String logsOutput = null;
    /**
     * Newest .csv log recorded just before pg_ctl start, used to tell whether the start wrote a
     * new log file.
     */
    private File initialLogFile = null;
    private List<String> eventLogOutput = new ArrayList<>();
    /**
     * -1 means not queried yet; it stays -1 when the script output has no TotalCount line or the
     * OS is not Windows, so both getters query again on every call.
     */
    private int eventsCount = -1;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized PgsqlErrorHandler getInstance() {
        if (pgsqlErrorHandler == null) {
            pgsqlErrorHandler = new PgsqlErrorHandler();
        }
        return pgsqlErrorHandler;
    }

    /**
     * Resolves the pgsql home as server.home/pgsql and the canonical data directory beneath it; on
     * an exception the fields not yet assigned keep their defaults.
     */
    private PgsqlErrorHandler() {
        try {
            dbhome = System.getProperty("server.home") + File.separator + "pgsql";
            dataDirectory = new File(dbhome + File.separator + "data").getCanonicalPath();
            startupHandlerUtil = StartupHandlerUtil.getInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing unless the StartDBServer configuration value parses as true. It records the
     * newest log, starts the server, reads the command output and any new log, and then issues a
     * stop so the diagnostic start does not leave a server running.
     */
    public void parseCommandAndLogsOutput() {
        try {
            boolean startDB = Boolean.parseBoolean(PersistenceInitializer.getConfigurationValue("StartDBServer"));
            LOGGER.log(Level.INFO, "PgSqlErrorHandler.parseCommandAndLogsOutput() : startDB :: " + startDB);

            if (startDB) {
                initialLogFile = getLatestFilefromDir(FileConstants.PGSQL_LOGS_DIR);
                if (initialLogFile != null) {
                    LOGGER.log(Level.INFO, "initialLogFile :: " + initialLogFile.getCanonicalPath());
                }
                DBParamsParser databaseParams = startupHandlerUtil.getDbParamsParser();
                int port = databaseParams.getPort();
                String host = databaseParams.getDbHost();
                String userName = databaseParams.getUserName();

                Thread.sleep(1000);
                // Start the PostgreSQL Server
                Process startDBProcess = executePgCtlUtility(port, host, userName, "start");
                // Null when pg_ctl is missing or could not be launched; the output is then not
                // read, but the stop is still attempted.
                if (startDBProcess != null) {
                    parseStreamOutput(startDBProcess);
                }

                // Stop the DB after executing the pg_ctl command.
                stopDBUsingPgCtlUtility(port, host, userName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getEventsCount() {
        if (eventsCount == -1) {
            queryEventLogs();
        }
        return eventsCount;
    }

    public List<String> getEventLogOutput() {
        if (eventsCount == -1) {
            queryEventLogs();
        }
        return eventLogOutput;
    }

    /**
     * Builds two arguments for the event script: the whole seconds elapsed since
     * StartupTriggeredTime, at least 1, and a filter that keeps non-audit-success messages
     * containing the pgsql home path. For example, a start 90500 ms ago gives 90, and one 400 ms
     * ago gives 0, which is raised to 1.
     */
    private void queryEventLogs() {
        LOGGER.log(Level.INFO, "Going to query Event Logs for any traces related to postgresql...");
        File dbHomeFile = new File(dbhome);
        Vector args = new Vector();
        String dbHomeDir = "";
        String target = "localhost";
        try {
            long startTime = Long.valueOf(System.getProperty("StartupTriggeredTime"));
            long difference = ((System.currentTimeMillis() - startTime) / 1000);
            if (difference < 1) {
                difference = 1;
            }
            // Each backslash in the path is doubled in the filter text, so C:\app\pgsql is written
            // as C:\\app\\pgsql.
            dbHomeDir = dbHomeFile.getCanonicalPath().replace("\\", "\\\\");
            String condition = "Message like '%" + dbHomeDir + "%' and Type <> 'Audit Success' and ";
            args.addElement(new Long(difference));
            args.addElement(condition);
            executeEventCmd(target, args);
            LOGGER.log(Level.INFO, "Successfully queried event logs.");
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Exception occurred while initializing attributes for Event Log :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Windows only. It runs the event script through cscript with the target and then each
     * argument wrapped in double quotes. A 60-second task on the shared cleanup scheduler destroys
     * the process if it is still running, which also ends the blocking read below.
     */
    private void executeEventCmd(String target, Vector args) {

        if (startupHandlerUtil.isWindows()) {
            ScheduledFuture future = null;
            String cmd = FileConstants.EVENT_VBS;
            List<String> scriptExecute = new ArrayList<>(Arrays.asList(new String[]{FileConstants.WIN_SYS_ROOT + "cscript", cmd, target}));
            for (int i = 0; i < args.size(); i++) {
                scriptExecute.add("\"" + args.elementAt(i) + "\"");
            }
            ProcessBuilder pb = new ProcessBuilder(scriptExecute);

            Process p = null;
            BufferedReader br = null;
            try {
                p = pb.start();
                InterruptTimerTask interrupter = new InterruptTimerTask(Thread.currentThread(), p);
                future = WMICleanUpScheduler.cleanUpScheduler.schedule(interrupter, 60, TimeUnit.SECONDS);
                br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                // Earlier results are dropped so the list reflects only this run.
                eventLogOutput.clear();

                String str = null;
                int counter = 0;

                // Reading ends at the end of the output or once 50 event headers have been
                // counted; the 50th header is kept, but the line read after it is discarded and
                // the loop ends, so that event's body is not kept.
                while ((str = br.readLine()) != null && counter < 50) {
                    if (str.contains("TotalCount:")) {
                        // The count is the text after the 11-character prefix, so "TotalCount:7"
                        // gives 7; a line where the prefix is not at the start fails to parse and
                        // ends the read through the catch.
                        int count = Integer.parseInt(str.substring(11));
                        LOGGER.log(Level.INFO, "Total Events Count ::: " + count);
                        eventsCount = count;
                    }
                    if (str.startsWith("Event:")) {
                        counter++;
                        // A line-separator entry goes before each event header so events stay
                        // apart when the list is joined.
                        eventLogOutput.add(System.lineSeparator());
                    }
                    eventLogOutput.add(str);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, "Exception occurred while querying Event Log ::: " + ex.getMessage());
                ex.printStackTrace();
            } finally {
                try {
                    // A done future means the timeout task already ran and destroyed the process;
                    // otherwise it is cancelled without interrupting.
                    if (!future.isDone()) {
                        future.cancel(false);
                    } else {
                        LOGGER.log(Level.INFO, "Thread Interrupted !!! Process Timedout.");
                    }
                    if (br != null) {
                        br.close();
                        br = null;
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "Exception occurred while cancelling future task..!");
                    ex.printStackTrace();
                }
            }
        } else {
            LOGGER.log(Level.INFO, "System OS is not Windows..! Hence, skipping event log query..");
        }

    }

    /**
     * Searches the newest .csv log for lines containing the PG_VERSION message, whose doubled
     * quotes match a quote escaped inside a CSV field. A match stores those lines in logsOutput
     * and returns true; no log file, no match or an exception returns false.
     */
    public boolean isPgVersionFileMissing() {
        try {
            File lastPgLogFile = getLatestFilefromDir(FileConstants.PGSQL_LOGS_DIR);
            LOGGER.log(Level.INFO, "PgsqlErrorHandler.isPgVersionFileMissing() : checking if PgSQL start failed because of missing PG_VERSION file in latest pglog file :" + lastPgLogFile.getCanonicalPath());
            String searchContext = "PG_VERSION\"\" is missing";
            logsOutput = getLatestLogsContent(lastPgLogFile, searchContext);
            if (logsOutput != null && !logsOutput.isEmpty()) {
                LOGGER.log(Level.INFO, "PgsqlErrorHandler.isPgVersionFileMissing() : latest pglog file has trace of PG_VERSION missing");
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * True only when the configured postgresql.conf path does not exist.
     */
    public boolean isPgConfFileMissing() {
        try {
            File pgconfFile = new File(FileConstants.POSTGRESQL_CONF);
            if (!pgconfFile.exists()) {
                LOGGER.log(Level.INFO, "PgsqlErrorHandler.isPgConfFileMissing() : pgsql/data/postgresql.conf file is missing");
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Blocks until the stop command exits; its output is not read.
     */
    private void stopDBUsingPgCtlUtility(int port, String host, String userName) {
        try {
            LOGGER.log(Level.INFO, "PgsqlErrorHandler.stopDBUsingPgCtlUtility() : Going to stop DB Server using pgctl command");
            Process stopDBProcess = executePgCtlUtility(port, host, userName, "stop");
            if (stopDBProcess != null) {
                stopDBProcess.waitFor();
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "PgsqlErrorHandler.stopDBUsingPgCtlUtility() : Exception occured while executing the pg_ctl utility.");
            e.printStackTrace();
        }
    }

    /**
     * Joins the parts in order, so ("a", "/", "b") gives "a/b".
     */
    private String buildString(String... args) {
        String result = "";
        try {
            StringBuilder buffer = new StringBuilder();
            for (String str : args) {
                buffer.append(str);
            }
            return buffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Builds "pg_ctl -w -D <data> -o "-p<port>"" followed by either start or "stop -s -m fast";
     * any other operation gets no action word. It returns the started process, or null when the
     * binary is missing or an exception occurs.
     */
    private Process executePgCtlUtility(int port, String host, String userName, String operation) {
        try {
            boolean isWindows = startupHandlerUtil.isWindows();
            List<String> commandList = new ArrayList<>();
            // Rewrites the dbhome field itself, turning forward slashes into the platform
            // separator before the path is reused.
            dbhome = dbhome.replace("/", File.separator);
            String pgctlPath = buildString(dbhome, File.separator, "bin", File.separator, isWindows ? "pg_ctl.exe" : "pg_ctl");
            File pg_ctl = new File(pgctlPath);
            if (!pg_ctl.exists()) {
                LOGGER.log(Level.INFO, "PgsqlErrorHandler.executePgCtlUtility() : pg_ctl path :: {0}", pgctlPath);
                String errMsg = pgctlPath + " file does not exist. Please check whether the AntiVirus software has quarantined the file.";
                LOGGER.log(Level.INFO, "PgsqlErrorHandler.executePgCtlUtility() : " + errMsg);
                return null;
            }
            commandList.add(pg_ctl.getCanonicalPath());
            commandList.add("-w");
            commandList.add("-D");
            commandList.add(dataDirectory);
            commandList.add("-o");
            // The port is passed to the server through -o with literal quotes around it, so port
            // 5432 becomes "-p5432" including the quote characters.
            commandList.add("\"-p" + port + "\"");
            if ("start".equals(operation)) {
                commandList.add(operation);
            } else if ("stop".equals(operation)) {
                commandList.add(operation);
                // -w waits for the operation to complete; for stop, -s keeps pg_ctl quiet and -m
                // fast selects fast shutdown.
                commandList.add("-s");
                commandList.add("-m");
                commandList.add("fast");
            }
            LOGGER.log(Level.SEVERE, "PgsqlErrorHandler.executePgCtlUtility() : Command :: {0}", commandList);

            // Include the env variable for linux systems
            File extLibDir = new File(dbhome + File.separator + "extlib");

            // Change user
            if (!isWindows && isCurrentUserLinuxRootUser()) {
                // PostgreSQL refuses to run as root, so the whole command is flattened into one
                // string and run through "su - <data directory owner> -c".
                List<String> linuxCmd = new ArrayList<>();
                linuxCmd.add("su");
                linuxCmd.add("-");
                linuxCmd.add(getDataDirectoryOwnerName());
                linuxCmd.add("-c");
                StringBuilder str = new StringBuilder();
                for (String string : commandList) {
                    string = string.replaceAll("\"", "\\\"");
                    str.append(string);
                    str.append(" ");
                }
                // Include the env variable for linux systems
                if (!isWindows && extLibDir.exists()) {
                    String ldLibPath = buildString("/lib:", extLibDir.getCanonicalPath(), ":$LD_LIBRARY_PATH");
                    ldLibPath = "LD_LIBRARY_PATH=" + ldLibPath + " ";
                    linuxCmd.add(ldLibPath + str.toString());
                } else {
                    linuxCmd.add(str.toString());
                }
                LOGGER.log(Level.INFO, "PgsqlErrorHandler.executePgCtlUtility() : Command to be executed {0} ", Arrays.asList(linuxCmd));
                return executeCommand(linuxCmd, null);
            } else {
                Properties envProp = null;
                // Without su, the same library path is given to the child through its environment.
                if (!isWindows && extLibDir.exists()) {
                    envProp = new Properties();
                    String ldLibPath = buildString("/lib:", extLibDir.getCanonicalPath(), ":$LD_LIBRARY_PATH");
                    envProp.put("LD_LIBRARY_PATH", ldLibPath);
                }

                LOGGER.log(Level.INFO, "PgsqlErrorHandler.executePgCtlUtility() : Command to be executed {0} ", commandList);
                return executeCommand(commandList, envProp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Used only to decide whether pg_ctl must be run through su.
     */
    private boolean isCurrentUserLinuxRootUser() {
        boolean isRootUser = false;
        try {
            String currentUserID = PgsqlErrorHandler.getUserID(null);
            // Root is detected by user id 0 from "id -u"; if id fails, getUserID returns null and
            // the trim throws, which is caught and reported as not root.
            isRootUser = currentUserID.trim().equals("0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isRootUser;
    }

    /**
     * Runs "id -u", optionally for a named user, and returns the first output line untrimmed; the
     * process is destroyed once that line is read, and null is returned on failure.
     */
    private static String getUserID(String userName) {
        try {
            List<String> commandToBeExecuted = new ArrayList<>();
            commandToBeExecuted.add("id");
            commandToBeExecuted.add("-u");
            if (userName != null) {
                commandToBeExecuted.add(userName);
            }
            ProcessBuilder process = new ProcessBuilder(commandToBeExecuted);
            Process start = process.start();
            String id = new BufferedReader(
                    new InputStreamReader(start.getInputStream())).readLine();
            start.destroy();
            return id;
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "PgsqlErrorHandler.getUserID() : Exception caught while getting user id. " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Prints the data directory's owner with stat, using "-f %Su" on macOS and "-c %U" elsewhere.
     * It returns the trimmed first line, or null when nothing is printed or the call fails.
     */
    private String getDataDirectoryOwnerName() {
        String dataDirectoryOwnerName = null;
        try {
            List<String> cmd = new ArrayList<>();
            cmd.add("stat");
            if (OSCheckUtil.getOSName().toLowerCase(Locale.ENGLISH).indexOf("mac os") != -1) {
                cmd.add("-f");
                cmd.add("%Su");
            } else {
                cmd.add("-c");
                cmd.add("%U");
            }
            cmd.add(dataDirectory);
            ProcessBuilder ps = new ProcessBuilder(cmd);
            Process ownerProcess = ps.start();
            String ipStream = new BufferedReader(new InputStreamReader(ownerProcess.getInputStream())).readLine();
            if (ipStream != null) {
                dataDirectoryOwnerName = ipStream.trim();
            }
            ownerProcess.destroy();
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "PgsqlErrorHandler.getDataDirectoryOwnerName() : Exception caught while getting data directory owner name. " + ex.getMessage());
            ex.printStackTrace();
        }
        return dataDirectoryOwnerName;
    }

    /**
     * Starts the command with the inherited environment plus the given overrides. Stderr is merged
     * into stdout so one reader sees both, and null is returned if the start fails.
     */
    private Process executeCommand(List<String> commandList, Properties envVariables) {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(commandList);
            Map<String, String> environment = processBuilder.environment();
            //Include the env variable for linux systems
            if (envVariables != null) {
                Enumeration<Object> keys = envVariables.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    environment.put(key, envVariables.getProperty(key));
                }
            }
            processBuilder.redirectErrorStream(true);
            return processBuilder.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Drains the output on a separate thread while waiting for exit, so a full output pipe cannot
     * stall pg_ctl, and stores it in cmdOutput. It then reads the newest .csv log in full into
     * logsOutput, but only when that log is not the one recorded before the start.
     */
    private void parseStreamOutput(Process p) {
        try {
            //Read the output/error message from the process
            StringBuilder inputStream = new StringBuilder();
            //Thread to read the stream
            WriteStreamOutput thread = new WriteStreamOutput(new BufferedReader(new InputStreamReader(p.getInputStream())), inputStream);
            //Start the thread
            thread.start();
            //Wait for the process to finish
            try {
                p.waitFor();
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "PgsqlErrorHandler.parseStreamOutput() : Exception occured while executing the pg_ctl utility.");
                e.printStackTrace();
            }

            // The reader thread is joined, so the snapshot holds every line the process wrote.
            thread.join();
            LOGGER.log(Level.INFO, "PgsqlErrorHandler.parseStreamOutput() : InputStream post executing pg_ctl command :  " + inputStream.toString());
            cmdOutput = inputStream.toString();
            LOGGER.log(Level.INFO, "PgsqlErrorHandler.parseStreamOutput() : CmdOutput post executing pg_ctl command : " + cmdOutput);

            LOGGER.log(Level.INFO, "PgsqlErrorHandler.parseStreamOutput() : Fetching log output...");
            File lastUpdatedPgLogFile = getLatestFilefromDir(FileConstants.PGSQL_LOGS_DIR);
            if (lastUpdatedPgLogFile != null) {
                LOGGER.log(Level.INFO, "lastUpdatedPgLogFile :: " + lastUpdatedPgLogFile.getCanonicalPath());
            }
            if (initialLogFile != null) {
                LOGGER.log(Level.INFO, " initialLogFile :: " + initialLogFile.getCanonicalPath());
            }
            // Paths are compared case-insensitively. For example, with initial log a.csv and
            // newest log b.csv, b is read; if both are the same file, logsOutput keeps its
            // previous value.
            if (lastUpdatedPgLogFile != null
                    && (initialLogFile == null || !lastUpdatedPgLogFile.getCanonicalPath().equalsIgnoreCase(initialLogFile.getCanonicalPath()))) {
                try {
                    logsOutput = getLatestLogsContent(lastUpdatedPgLogFile, null);
                    LOGGER.log(Level.INFO, "PgsqlErrorHandler.parseStreamOutput() : CmdOutput from the latest pgsql log : " + lastUpdatedPgLogFile.getCanonicalPath() + " Log Content : " + logsOutput);
                } catch (Exception ex) {
                    LOGGER.log(Level.INFO, "PgsqlErrorHandler.parseStreamOutput() : Exception while reading the latest pgsql log : " + lastUpdatedPgLogFile.getAbsolutePath() + " Exception : " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the .csv file with the greatest modification time, with the earlier-listed file
     * winning ties; returns null when the directory is missing or unreadable or holds no .csv
     * files.
     */
    private File getLatestFilefromDir(String directoryPath) {
        try {
            File directory = new File(directoryPath);
            File[] files = directory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String fileName) {
                    return fileName.endsWith(".csv");
                }
            });
            if (files == null || files.length == 0) {
                return null;
            }
            File lastUpdatedFile = files[0];
            for (int i = 1; i < files.length; i++) {
                if (lastUpdatedFile.lastModified() < files[i].lastModified()) {
                    lastUpdatedFile = files[i];
                }
            }
            return lastUpdatedFile;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every line, or with a searchContext only the lines containing it, each followed by
     * the system line separator. It returns an empty string if the file cannot be read, and the
     * reader is closed in both cases.
     */
    private String getLatestLogsContent(File file, String searchContext) {
        BufferedReader input = null;
        String line = null;
        StringBuilder logMessage = null;
        try {
            logMessage = new StringBuilder();

            input = new BufferedReader(new FileReader(file));

            while ((line = input.readLine()) != null) {
                if (searchContext != null && !line.contains(searchContext)) {
                    continue;
                }
                logMessage.append(line);
                logMessage.append(System.getProperty("line.separator"));
            }
            return logMessage.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }

    public String getLogContent() {
        return logsOutput;
    }

    /**
     * Log content comes first, then command output; logs "L\n" and command output "C\n" give
     * "L\nC\n", and with neither set the result is empty.
     */
    public String getCmdAndLogsOutput() {
        String result = "";
        if (logsOutput != null && !logsOutput.equals("")) {
            result = logsOutput;
        }
        if (cmdOutput != null) {
            result += cmdOutput;
        }
        return result;
    }

    /**
     * Builds comma-separated log names: for error code 30000 with a recorded initial log, that
     * name and a comma come first, followed by the newest log's name, giving "a.csv,b.csv". The
     * same name can appear twice, and the result ends in a comma when no log exists.
     */
    public String getPgLogFilesForMeTrack(int errorCode) {
        String pglogFilesToUpload = "";
        try {
            if (errorCode == 30000 && initialLogFile != null) {
                pglogFilesToUpload = initialLogFile.getName() + ",";
            }
            File latestFile = getLatestFilefromDir(FileConstants.PGSQL_LOGS_DIR);
            if (latestFile != null) {
                pglogFilesToUpload += latestFile.getName();
            }
            LOGGER.log(Level.INFO, "PgsqlErrorHandler.getPgLogFilesForMeTrack() : errorCode ::" + errorCode + "pglogFilesToUpload ::" + pglogFilesToUpload);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pglogFilesToUpload;
    }

    /*
     Thread class to read the stream
     */
    private class WriteStreamOutput extends Thread {

        //Variable to hold the Stream
        BufferedReader br;
        StringBuilder commandOutput = null;

        /**
         * Constructor to intialize the variables
         *
         * @param br BufferedReader
         * @param commandOutput StringBuilder
         */
        public WriteStreamOutput(BufferedReader br, StringBuilder commandOutput) {
            this.br = br;
            this.commandOutput = commandOutput;
        }

        /**
         * Write the stream output
         */
        public void run() {
            // Appends each line plus the line separator until the stream ends, which happens when
            // the process exits or is destroyed.
            String line = "";
            try {
                while ((line = br.readLine()) != null) {
                    commandOutput.append(line);
                    commandOutput.append(System.getProperty("line.separator"));
                }
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "PgsqlErrorHandler.WriteStreamOutput() : Exception occurred while writing stream output : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Scheduled by executeEventCmd; when it fires it destroys the process, ending the script and
     * its output stream, and the thread is used only for its name in log messages.
     */
    class InterruptTimerTask implements Runnable {

        private Thread thread = null;
        private Process process = null;

        /**
         * Constructor to initialize the variables
         *
         * @param t Thread
         * @param p Process
         */
        public InterruptTimerTask(Thread t, Process p) {
            thread = t;
            process = p;
        }

        /**
         * Method to destroy the running process
         */
        public void run() {

            LOGGER.log(Level.INFO, "Going to interrupt the WMI Thread  == " + thread.getName());
            try {
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception excp) {
                LOGGER.log(Level.INFO, "Error in interrupting the Thread =  " + thread.getName());
                process = null;
                excp.printStackTrace();
            }
        }
    }
}
