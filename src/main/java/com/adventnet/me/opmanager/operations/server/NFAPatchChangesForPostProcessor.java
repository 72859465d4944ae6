package com.adventnet.me.opmanager.operations.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;
import com.adventnet.netflow.dflows.NFAFlowSequenceNumber;
import com.adventnet.netflow.stratus.StratusDataConfHandler;
import com.adventnet.nfaee.idgenmigration.NFAEEDataMigrationUtil;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.opmeenfa.service.ProbeDetailHandler;
import com.adventnet.persistence.ConfigurationParser;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.speedTest.util.SpeedTestUtil;
import com.adventnet.tools.update.UpdateManagerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Per-instance state is limited to three lazily filled caches, so callers share the instance from
 * getInstance; the static maps further down carry migration offsets from one method to the next.
 */
public class NFAPatchChangesForPostProcessor {

    /**
     * Created on first use by getInstance and kept for the lifetime of the JVM.
     */
    private static NFAPatchChangesForPostProcessor nfaPatchChangesForPostProcessor = null;
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.NFAPostProcessor");
    /**
     * -1 means either not read yet or the read failed; in both cases getWorkingMode tries the
     * properties file again on its next call.
     */
    private int workingMode = -1;
    /**
     * Null until isInternalCollecor has completed a query; from then on the cached answer is
     * returned without touching the database.
     */
    private Boolean hasInternalCollector = null;
    /**
     * Null until isMssql reads the DBName configuration value; afterwards it holds true for any
     * database name other than postgres.
     */
    private Boolean isMSSqlDB = null;

    /**
     * Once the instance exists it is returned without locking; the first callers synchronize on
     * the class and recheck the field, so concurrent first calls construct a single instance.
     */
    public static NFAPatchChangesForPostProcessor getInstance() {
        if (nfaPatchChangesForPostProcessor != null) {
            return nfaPatchChangesForPostProcessor;
        }
        synchronized (NFAPatchChangesForPostProcessor.class) {
            if (nfaPatchChangesForPostProcessor == null) {
                nfaPatchChangesForPostProcessor = new NFAPatchChangesForPostProcessor();
            }
        }
        return nfaPatchChangesForPostProcessor;
    }

    /**
     * Answers whether Collector_Properties has at least one row with IS_INTERNAL_COLL set to true.
     * The query selects all columns sorted by COLLECTOR_ID, but only the presence of a first row
     * is used.
     */
    public boolean isInternalCollecor() {
        if (hasInternalCollector != null) {
            return hasInternalCollector;
        }
        try {
            String collProp = "Collector_Properties";
            String collID = "COLLECTOR_ID";
            SelectQuery confSel = new SelectQueryImpl(new Table(collProp));
            confSel.addSelectColumn(new Column(collProp, "*"));
            confSel.setCriteria(new Criteria(new Column(collProp, "IS_INTERNAL_COLL"), Boolean.TRUE, 0));
            confSel.addSortColumn(new SortColumn(new Column(collProp, collID), true));

            DataObject confDataObj = DataAccess.get(confSel);
            Iterator confIter = confDataObj.getRows(collProp);
            // The answer is cached only on this success path.
            hasInternalCollector = confIter.hasNext();
            return hasInternalCollector;
        } catch (DataAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True only when the proType system property is exactly NETFLOW or NFADE, compared
     * case-sensitively; an absent property gives false.
     */
    public boolean isNetFlow() {
        String edition = System.getProperty("proType");
        if (!"NETFLOW".equals(edition) && !"NFADE".equals(edition)) {
            return false;
        }
        return true;
    }

    /**
     * Reads WORKING_MODE from conf/netflow/nfa.properties under the product root and caches it.
     * The three isNetFlowDE checks build on this value: isNetFlowDECentral accepts 1,
     * isNetFlowDECollector accepts 2, and isNetFlowDE accepts either.
     */
    private int getWorkingMode() {
        if (this.workingMode != -1) {
            return this.workingMode;
        }
        LOGGER.info("Getting working mode..!!");
        String opmPath = PureUtils.rootDir + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(opmPath);
            Properties p = new Properties();
            p.load(fis);
            workingMode = Integer.parseInt(p.getProperty("WORKING_MODE"));
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        LOGGER.info("NFA workingMode = " + workingMode);
        return workingMode;
    }

    public boolean isNetFlowDE() {
        // isNetFlow is evaluated first and short-circuits, so other editions never read the
        // properties file.
        return isNetFlow() && (getWorkingMode() == 1L || getWorkingMode() == 2L);
    }

    public boolean isNetFlowDECollector() {
        return isNetFlow() && (getWorkingMode() == 2L);
    }

    public boolean isNetFlowDECentral() {
        return isNetFlow() && (getWorkingMode() == 1L);
    }

    /**
     * Installs the tray icon once on Windows. The SYSTEM_PROPERTIES row trayIconStatus acts as the
     * done-marker: when it exists, or the OS name does not start with Win, nothing happens. Only
     * the flow-analysis edition does the work. It rewrites trayDisplayName in the brand file, runs
     * trayIcon.bat twice from the bin directory, and deletes the older tray executable between the
     * two runs. Any exception is printed and swallowed, and the output stream is closed in
     * finally.
     */
    public void installTrayIcon() {
        FileOutputStream defaultRebrandOutput = null;
        try {
            String osName = System.getProperty("os.name");
            DataObject obj = DataAccess.get("SYSTEM_PROPERTIES", new Criteria(new Column("SYSTEM_PROPERTIES", "PARAMETER"), "trayIconStatus", 0));
            // Both conditions must hold. The marker row is written further down only after a
            // successful shortcut run, so a failed installation is tried again on the next call.
            if (osName.startsWith("Win") && obj.isEmpty()) {
                LOGGER.info("NetFlowTrayIcon.exe is not present in system_properties");
                String productHome = PureUtils.rootDir + File.separator;
                ArrayList<String> commands;
                if (isNetFlow()) {
                    File defaultRebrandFile = new File(productHome + "conf" + File.separator + "OpManager" + File.separator + "DefaultBrandProps.properties");
                    Properties defaultBrandProps = new Properties();
                    // The brand file is loaded completely and its input stream closed before the
                    // same file is reopened for writing, because opening a FileOutputStream
                    // truncates the file.
                    try (FileInputStream defaultRebrandInput = new FileInputStream(defaultRebrandFile)) {
                        defaultBrandProps.load(defaultRebrandInput);
                    }

                    int trayIconType = 6;
                    defaultBrandProps.setProperty("trayDisplayName", "CalvoDex NetFlow Analyzer");
                    defaultRebrandOutput = new FileOutputStream(defaultRebrandFile);
                    // Properties.store rewrites the whole file and adds a date comment line, so
                    // comments and key order from the original file are not kept.
                    defaultBrandProps.store(defaultRebrandOutput, null);

                    commands = new ArrayList<>();
                    commands.add(productHome + "bin" + File.separator + "trayIcon.bat");
                    commands.add("-r");
                    commands.add("1");
                    // The outcome of this first command is not checked; only the shortcut command
                    // below decides whether the marker row is written.
                    this.runCommand(commands, productHome + "bin");
                    this.deleteFile(productHome + "bin" + File.separator + "OpManagerTrayIcon.exe");

                    commands = new ArrayList<>();
                    commands.add(productHome + "bin" + File.separator + "trayIcon.bat");
                    commands.add("-shortcut");
                    commands.add("" + trayIconType);

                    boolean result = this.runCommand(commands, productHome + "bin");
                    // On success a trayIconStatus=true row in category Application is added, which
                    // stops later calls at the check above.
                    if (result) {
                        Row row = new Row("SYSTEM_PROPERTIES");
                        row.set("CATEGORY", "Application");
                        row.set("PARAMETER", "trayIconStatus");
                        row.set("PARAMVALUE", "true");
                        DataObject dobj = DataAccess.constructDataObject();
                        dobj.addRow(row);
                        DataAccess.add(dobj);
                    } else {
                        LOGGER.info("Error installing tray icon");
                        System.err.println("Error installing tray icon");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (defaultRebrandOutput != null) {
                    defaultRebrandOutput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Waits for the process, polling every 10 ms. After 90 seconds the process is destroyed, and
     * the loop keeps going until it exits. Returns true only if the process exited with code 0
     * before the timeout.
     */
    private boolean runCommand(ArrayList<String> command, String workingDir) {
        try {
            System.out.println("Running command " + command);
            LOGGER.info("command :" + command);
            ProcessBuilder pb = new ProcessBuilder(command);
            pb.directory(new File(workingDir));
            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            Process p = pb.start();
            // The error stream is closed straight away, so the process's error output is not read
            // here. Its output goes to this process's own output.
            p.getErrorStream().close();
            long now = System.currentTimeMillis();
            long timeoutInMillis = 90000;
            long finish = now + timeoutInMillis;
            boolean timedOut = false;
            while (this.isAlive(p)) {
                Thread.sleep(10);
                if (System.currentTimeMillis() > finish) {
                    p.destroy();
                    timedOut = true;
                }
            }
            return !timedOut && p.exitValue() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the process is still running, so
     * catching that exception is the alive signal.
     */
    private boolean isAlive(Process p) {
        try {
            p.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    /**
     * Deletes the given path; the log text names the tray executable because installTrayIcon, the
     * one caller, passes that file.
     */
    private void deleteFile(String file) {
        try {
            new File(file).delete();
            LOGGER.info("Deleted OpManagerTrayIcon.exe");
        } catch (Exception e) {
            System.err.println("Unable to delete file : " + file);
        }
    }

    /**
     * Chooses file deletions by the build number being upgraded from. Builds below 128454 get
     * deleteDirectories, and builds below 128511 get deleteNetFlowViewProperties. So build 128000
     * gets both, 128500 gets only the second, and 128511 or later gets neither. Exceptions from
     * the deletions propagate to the caller.
     */
    public void handleFileChanges(int buildNumber, boolean isWindows) throws Exception {
        if (buildNumber < 128454) {
            getInstance().deleteDirectories();
        }
        if (buildNumber < 128511) {
            this.deleteNetFlowViewProperties();
        }
    }

    /**
     * Adds one IsSimulatorEnabled=false row to System_Properties in category Application, without
     * looking for an existing row first.
     */
    public void addSysPropEntry() throws Exception {
        DataObject dobj = DataAccess.constructDataObject();
        Row autoSimulatorEnabled = new Row("System_Properties");
        autoSimulatorEnabled.set("CATEGORY", "Application");
        autoSimulatorEnabled.set("PARAMETER", "IsSimulatorEnabled");
        autoSimulatorEnabled.set("PARAMVALUE", "false");
        dobj.addRow(autoSimulatorEnabled);
        DataAccess.add(dobj);

    }
    /**
     * Registers NetFlow_Sensor and NetFlow_DPI in ProbeBackUpConfig with SENT_ID 0, but only when
     * the server role is 2. The lookup fetches rows for either name, and if even one exists both
     * inserts are skipped. The new rows are added to the fetched, empty data object and written
     * with one update.
     */
    protected void addDPIAndSensorTablesToProbeBackupConfig() throws DataAccessException {
        if (NmsUtil.getServerRole() != 2) {
            LOGGER.info("This is not MSP Probe installation, skipping addDPIAndSensorTablesToProbeBackupConfig");
            return;
        }
        Criteria crit = new Criteria(new Column("ProbeBackUpConfig", "TABLE_NAME"), new String[]{"NetFlow_Sensor", "NetFlow_DPI"}, 8);
        DataObject dObj = DataAccess.get("ProbeBackUpConfig", crit);
        if (dObj.size("ProbeBackUpConfig") > 0) {
            LOGGER.info("This is a MSP Probe installation, NetFlow_Sensor & NetFlow_DPI rows already exists, skipping addDPIAndSensorTablesToProbeBackupConfig");
            return;
        }
        String[] baseSyncingNames = new String[]{"NetFlow_Sensor", "NetFlow_DPI"};
        for (String tableName : baseSyncingNames) {
            Row confRow = new Row("ProbeBackUpConfig");
            confRow.set("TABLE_NAME", tableName);
            confRow.set("SENT_ID", 0L);
            dObj.addRow(confRow);
        }
        LOGGER.log(Level.INFO, "addDPIAndSensorTablesToProbeBackupConfig - going to add NetFlow_Sensor & NetFlow_DPI rows {0}", dObj);
        DataAccess.update(dObj);
    }
    
    /**
     * Sets IS_ENABLED and IS_VISIBLE to true on ITOMUserModules rows whose MODULE is NFA. No row
     * is created when none matches, and errors are logged and swallowed.
     */
    protected void enableNFAModule() {
        try {
            UpdateQuery query = new UpdateQueryImpl("ITOMUserModules");
            query.setUpdateColumn("IS_ENABLED", true);
            query.setUpdateColumn("IS_VISIBLE", true);
            query.setCriteria(new Criteria(new Column("ITOMUserModules", "MODULE"), "NFA", 0));
            DataAccess.update(query);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred in enableNFAModule() :: {0}", ex);
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes the build number string into the existing NPS_PPM_BUILD row of System_Properties.
     * When that row is absent the update changes nothing; database errors propagate.
     */
    protected void updateNPSBuildNo(String buildno) throws Exception {
        UpdateQueryImpl upQry = new UpdateQueryImpl("System_Properties");
        upQry.setUpdateColumn("PARAMVALUE", buildno);
        upQry.setCriteria(new Criteria(new Column("System_Properties", "PARAMETER"), "NPS_PPM_BUILD", 0));
        DataAccess.update(upQry);
        LOGGER.info("Updated NPS PPM Build no :: " + buildno);
    }

    /**
     * Sets productName in DefaultBrandProps.properties under FileConstants.CONF_DIR, for the
     * flow-analysis edition only. As in installTrayIcon, the file is read and closed before it is
     * reopened for writing, and store rewrites it in full. An absent file is printed and ignored.
     */
    protected void updateDefaultRebrandProductName() {
        if (!isNetFlow()) {
            return;
        }
        FileOutputStream fos = null;
        try {
            File defaultRebrandFile = new File(FileConstants.CONF_DIR + "DefaultBrandProps.properties");
            Properties defaultBrandProps = new Properties();
            try (FileInputStream fis = new FileInputStream(defaultRebrandFile)) {
                defaultBrandProps.load(fis);
            }
            defaultBrandProps.setProperty("productName", "NetFlow Analyzer");
            fos = new FileOutputStream(defaultRebrandFile);
            defaultBrandProps.store(fos, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the cloudservices task, which runs the Stratus data sync class every 24 hours.
     */
    protected void addCloudUpdateSchedule() throws Exception {
        this.addCloudUpdateSchedule("cloudservices", "com.adventnet.netflow.stratus.StratusDataSyncScheduler", "Hours", "24");
    }

    /**
     * Builds five linked rows in one data object: TaskEngine_Task, Schedule, Periodic,
     * Scheduled_Task and Task_Input. The child rows copy SCHEDULE_ID and TASK_ID from the two
     * parent rows before anything is written, and a single DataAccess.update persists all five
     * together. The first run time comes from StratusDataConfHandler.getNextRuntime and serves as
     * both the periodic START_DATE and the task input's SCHEDULE_TIME. Failures are printed and
     * rethrown.
     */
    private void addCloudUpdateSchedule(String schName, String schClass, String schTimeUnit, String schInterval) throws Exception {
        try {
            LOGGER.info("Adding Schdule " + schName);
            DataObject dataObj = DataAccess.constructDataObject();

            Row taskEngine_Task = new Row("TaskEngine_Task");
            taskEngine_Task.set("TASK_NAME", schName);
            taskEngine_Task.set("CLASS_NAME", schClass);
            dataObj.addRow(taskEngine_Task);

            Row schedule_Row = new Row("Schedule");
            schedule_Row.set("SCHEDULE_NAME", schName);
            dataObj.addRow(schedule_Row);

            Row periodic_Row = new Row("Periodic");
            periodic_Row.set("SCHEDULE_ID", schedule_Row.get("SCHEDULE_ID"));
            periodic_Row.set("TIME_PERIOD", schInterval);
            periodic_Row.set("UNIT_OF_TIME", schTimeUnit);

            // The formatter is used only for the log line below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long time = StratusDataConfHandler.getInstance().getNextRuntime();
            LOGGER.info(schName + "Schedular start time : " + sdf.format(new Date(time)));
            periodic_Row.set("START_DATE", new Timestamp(time));
            dataObj.addRow(periodic_Row);

            Row schTask = new Row("Scheduled_Task");
            schTask.set("SCHEDULE_ID", schedule_Row.get("SCHEDULE_ID"));
            schTask.set("TASK_ID", taskEngine_Task.get("TASK_ID"));
            schTask.set("OFFSET_MS", 0);
            schTask.set("SCHEDULE_MODE", 3);
            dataObj.addRow(schTask);

            Row task_input = new Row("Task_Input");
            task_input.set("SCHEDULE_ID", schedule_Row.get("SCHEDULE_ID"));
            task_input.set("TASK_ID", taskEngine_Task.get("TASK_ID"));
            task_input.set("SCHEDULE_TIME", new Timestamp(time));
            dataObj.addRow(task_input);
            DataAccess.update(dataObj);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * Adds the NetFlow_NetworkInterface row to ProbeBackUpConfig with SENT_ID 0 when the server
     * role is 2. It returns early when a row for that table already exists, so repeated runs add
     * no second row.
     */
    protected void addNWInterfaceProbeBackupConfig() throws Exception {
        LOGGER.info("Going to add NetFlow_NetworkInterface row in table ProbeBackUpConfig");
        if (NmsUtil.getServerRole() != 2) {
            LOGGER.info("This is not Probe installation .. Hence returning..!!");
            return;
        }
        Criteria crit = new Criteria(new Column("ProbeBackUpConfig", "TABLE_NAME"), new String[]{"NetFlow_NetworkInterface"}, 8);
        DataObject dObj = DataAccess.get("ProbeBackUpConfig", crit);
        if (dObj.size("ProbeBackUpConfig") > 0) {
            LOGGER.info("NetFlow_NetworkInterface rows already exists, returning..!!");
            return;
        }
        Row confRow = new Row("ProbeBackUpConfig");
        confRow.set("TABLE_NAME", "NetFlow_NetworkInterface");
        confRow.set("SENT_ID", 0L);
        dObj.addRow(confRow);
        LOGGER.log(Level.INFO, "Going to add NetFlow_NetworkInterface row {0}", dObj);
        DataAccess.update(dObj);
    }

    /**
     * On a distributed collector only, resets SENT_ID to 0 on the CollectorBackUpConfig row for
     * NetFlow_NetworkInterface. This is an update, so nothing is inserted when that row does not
     * exist; the log line prints the query object.
     */
    protected void populateCollBackupConfig() throws Exception {
        LOGGER.info("Going to add NetFlow_NetworkInterface row in table CollectorBackUpConfig");
        String collBackupConfTable = "CollectorBackUpConfig";
        if (!isNetFlowDECollector()) {
            return;
        }

        UpdateQuery upQry = new UpdateQueryImpl(collBackupConfTable);
        upQry.setUpdateColumn("SENT_ID", 0L);
        upQry.setCriteria(new Criteria(new Column(collBackupConfTable, "TABLE_NAME"), "NetFlow_NetworkInterface", 0));
        LOGGER.log(Level.INFO, "Going to add NetFlow_NetworkInterface row {0}", upQry);
        DataAccess.update(upQry);
    }

    /**
     * Replaces the autonomous-system data. All rows of AutonomousSystems and AS_IPInfo are
     * deleted, and a DUMP_ASIP_AFTER_PPM=true flag is added to System_Properties. Then the rows
     * described in conf/netflow/NetFlowASNames.xml under server.home are converted and added.
     * These are separate calls, so a failure while loading the XML leaves both tables empty with
     * the flag already written; the exception is only printed.
     */
    public void updateAutonomousSystem() {
        try {
            DataAccess.delete("AutonomousSystems", (Criteria)null);
            DataAccess.delete("AS_IPInfo", (Criteria)null);
            DataObject dataObj = DataAccess.constructDataObject();
            Row row = new Row("System_Properties");
            row.set("CATEGORY", "Application");
            row.set("PARAMETER", "DUMP_ASIP_AFTER_PPM");
            row.set("PARAMVALUE", "true");
            dataObj.addRow(row);
            DataAccess.add(dataObj);
            new Xml2DoConverter();
            DataObject newDataObj = Xml2DoConverter.transform((new File(System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow" + File.separator + "NetFlowASNames.xml")).getAbsolutePath());
            DataAccess.add(newDataObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Adds eight NFAWidgetDataSource rows and twelve NFAWidget rows, with fixed WIDGET_IDs 10350
     * to 10361 and TYPEID 1 throughout. The source, destination, source-network and
     * destination-network widgets come in IN/OUT pairs that share one data source each (row1 to
     * row4). The four location widgets each point to their own data source (row5 to row8).
     * Everything is written by the single add at the end, so a failure before it writes nothing,
     * and the exception is only printed.
     */
    public void addDeviceOptionToWidget()
    {

        try {
            DataObject dataObj = DataAccess.constructDataObject();
            Row row1 = new Row("NFAWidgetDataSource");
            row1.set("DATASOURCENAME", "Top N Source");
            row1.set("CLASSNAME", "com.adventnet.netflow.dashboard.TopSourceReports");
            row1.set("DESCRIPTION", "Top N Source");
            dataObj.addRow(row1);
            Row row2 = new Row("NFAWidgetDataSource");
            row2.set("DATASOURCENAME", "Top N Destination");
            row2.set("CLASSNAME", "com.adventnet.netflow.dashboard.TopDestinationReports");
            row2.set("DESCRIPTION", "Top N Destination");
            dataObj.addRow(row2);
            Row row3 = new Row("NFAWidgetDataSource");
            row3.set("DATASOURCENAME", "Top N Source Network");
            row3.set("CLASSNAME", "com.adventnet.netflow.dashboard.TopSourceNetworkReports");
            row3.set("DESCRIPTION", "Top N Source Network");
            dataObj.addRow(row3);
            Row row4 = new Row("NFAWidgetDataSource");
            row4.set("DATASOURCENAME", "Top N Destination Network");
            row4.set("CLASSNAME", "com.adventnet.netflow.dashboard.TopDestinationNetworkReports");
            row4.set("DESCRIPTION", "Top N Destination Network");
            dataObj.addRow(row4);
            Row row5 = new Row("NFAWidgetDataSource");
            row5.set("DATASOURCENAME", "Top N Source Locations IN");
            row5.set("CLASSNAME", "com.adventnet.netflow.dashboard.TopSourceReports");
            row5.set("DESCRIPTION", "Top N Source Locations IN");
            dataObj.addRow(row5);
            Row row6 = new Row("NFAWidgetDataSource");
            row6.set("DATASOURCENAME", "Top N Source Locations OUT");
            row6.set("CLASSNAME", "com.adventnet.netflow.dashboard.TopSourceReports");
            row6.set("DESCRIPTION", "Top N Source Locations OUT");
            dataObj.addRow(row6);
            Row row7 = new Row("NFAWidgetDataSource");
            row7.set("DATASOURCENAME", "Top N Destination Locations IN");
            row7.set("CLASSNAME", "com.adventnet.netflow.dashboard.TopDestinationReports");
            row7.set("DESCRIPTION", "Top N Destination Locations IN");
            dataObj.addRow(row7);
            Row row8 = new Row("NFAWidgetDataSource");
            row8.set("DATASOURCENAME", "Top N Destination Locations OUT");
            row8.set("CLASSNAME", "com.adventnet.netflow.dashboard.TopDestinationReports");
            row8.set("DESCRIPTION", "Top N Destination Locations OUT");
            dataObj.addRow(row8);
            // Assigns DATASOURCE_ID to the eight data-source rows before any widget row is built,
            // because each widget below reads its DATASOURCE_ID from one of those rows.
            DataAccess.fillGeneratedValues(dataObj);
            Row nfaWidgetRow1 = new Row("NFAWidget");
            nfaWidgetRow1.set("WIDGET_ID", 10350);
            nfaWidgetRow1.set("WIDGET_NAME", "Top N Source IN");
            nfaWidgetRow1.set("WIDGETDESCRIPTION", "Top N Source IN");
            nfaWidgetRow1.set("DATASOURCE_ID", ((Long) row1.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow1.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow1);
            Row nfaWidgetRow2 = new Row("NFAWidget");
            nfaWidgetRow2.set("WIDGET_ID", 10351);
            nfaWidgetRow2.set("WIDGET_NAME", "Top N Source OUT");
            nfaWidgetRow2.set("WIDGETDESCRIPTION", "Top N Source OUT");
            nfaWidgetRow2.set("DATASOURCE_ID", ((Long) row1.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow2.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow2);
            Row nfaWidgetRow3 = new Row("NFAWidget");
            nfaWidgetRow3.set("WIDGET_ID", 10352);
            nfaWidgetRow3.set("WIDGET_NAME", "Top N Destination IN");
            nfaWidgetRow3.set("WIDGETDESCRIPTION", "Top N Destination IN");
            nfaWidgetRow3.set("DATASOURCE_ID", ((Long) row2.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow3.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow3);
            Row nfaWidgetRow4 = new Row("NFAWidget");
            nfaWidgetRow4.set("WIDGET_ID", 10353);
            nfaWidgetRow4.set("WIDGET_NAME", "Top N Destination OUT");
            nfaWidgetRow4.set("WIDGETDESCRIPTION", "Top N Destination OUT");
            nfaWidgetRow4.set("DATASOURCE_ID", ((Long) row2.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow4.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow4);
            Row nfaWidgetRow5 = new Row("NFAWidget");
            nfaWidgetRow5.set("WIDGET_ID", 10354);
            nfaWidgetRow5.set("WIDGET_NAME", "Top N Source Network IN");
            nfaWidgetRow5.set("WIDGETDESCRIPTION", "Top N Source Network IN");
            nfaWidgetRow5.set("DATASOURCE_ID", ((Long) row3.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow5.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow5);
            Row nfaWidgetRow6 = new Row("NFAWidget");
            nfaWidgetRow6.set("WIDGET_ID", 10355);
            nfaWidgetRow6.set("WIDGET_NAME", "Top N Source Network OUT");
            nfaWidgetRow6.set("WIDGETDESCRIPTION", "Top N Source Network OUT");
            nfaWidgetRow6.set("DATASOURCE_ID", ((Long) row3.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow6.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow6);
            Row nfaWidgetRow7 = new Row("NFAWidget");
            nfaWidgetRow7.set("WIDGET_ID", 10356);
            nfaWidgetRow7.set("WIDGET_NAME", "Top N Destination Network IN");
            nfaWidgetRow7.set("WIDGETDESCRIPTION", "Top N Destination Network IN");
            nfaWidgetRow7.set("DATASOURCE_ID", ((Long) row4.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow7.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow7);
            Row nfaWidgetRow8 = new Row("NFAWidget");
            nfaWidgetRow8.set("WIDGET_ID", 10357);
            nfaWidgetRow8.set("WIDGET_NAME", "Top N Destination Network OUT");
            nfaWidgetRow8.set("WIDGETDESCRIPTION", "Top N Destination Network OUT");
            nfaWidgetRow8.set("DATASOURCE_ID", ((Long) row4.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow8.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow8);
            Row nfaWidgetRow9 = new Row("NFAWidget");
            nfaWidgetRow9.set("WIDGET_ID", 10358);
            nfaWidgetRow9.set("WIDGET_NAME", "Top N Source Locations IN");
            nfaWidgetRow9.set("WIDGETDESCRIPTION", "Top N Source Locations IN");
            nfaWidgetRow9.set("DATASOURCE_ID", ((Long) row5.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow9.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow9);
            Row nfaWidgetRow10 = new Row("NFAWidget");
            nfaWidgetRow10.set("WIDGET_ID", 10359);
            nfaWidgetRow10.set("WIDGET_NAME", "Top N Source Locations OUT");
            nfaWidgetRow10.set("WIDGETDESCRIPTION", "Top N Source Locations OUT");
            nfaWidgetRow10.set("DATASOURCE_ID", ((Long) row6.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow10.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow10);
            Row nfaWidgetRow11 = new Row("NFAWidget");
            nfaWidgetRow11.set("WIDGET_ID", 10360);
            nfaWidgetRow11.set("WIDGET_NAME", "Top N Destination Locations IN");
            nfaWidgetRow11.set("WIDGETDESCRIPTION", "Top N Destination Locations IN");
            nfaWidgetRow11.set("DATASOURCE_ID", ((Long) row7.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow11.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow11);
            Row nfaWidgetRow12 = new Row("NFAWidget");
            nfaWidgetRow12.set("WIDGET_ID", 10361);
            nfaWidgetRow12.set("WIDGET_NAME", "Top N Destination Locations OUT");
            nfaWidgetRow12.set("WIDGETDESCRIPTION", "Top N Destination Locations OUT");
            nfaWidgetRow12.set("DATASOURCE_ID", ((Long) row8.get("DATASOURCE_ID")).longValue());
            nfaWidgetRow12.set("TYPEID", 1);
            dataObj.addRow(nfaWidgetRow12);
            DataAccess.add(dataObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same schedule setup as addCloudUpdateSchedule, under the task name DeviceVendor with the
     * same sync class and 24-hour period.
     */
    protected void addDeviceVendorUpdateSchedule() throws Exception {
        this.addCloudUpdateSchedule("DeviceVendor", "com.adventnet.netflow.stratus.StratusDataSyncScheduler", "Hours", "24");
    }
    
    /**
     * On a distributed central server that has an internal collector, copies the current build
     * number from PostInvocationUtil into BUILD_NUMBER. The update applies to the
     * Collector_Properties rows flagged IS_INTERNAL_COLL.
     */
    protected void updateBuildNumberInNFAEECentralForInternalCollector() throws Exception {
        if (!isNetFlowDECentral() || !isInternalCollecor()) {
            return;
        }
        Long buildnumber = (long) PostInvocationUtil.getInstance().getCurrentBuildNumber();
        LOGGER.log(Level.INFO, "Going to update build number {0} for internal collector in NFA EE Central", buildnumber);
        UpdateQueryImpl upQry = new UpdateQueryImpl("Collector_Properties");
        upQry.setUpdateColumn("BUILD_NUMBER", buildnumber);
        upQry.setCriteria(new Criteria(new Column("Collector_Properties", "IS_INTERNAL_COLL"), Boolean.valueOf(true), 0));
        DataAccess.update(upQry);
        LOGGER.log(Level.INFO, "NFA EE Central - Internal Collector build number updated with value {0}", buildnumber);
    }
    
    /**
     * Removes the ISVWRUNNING and isVWShutdown rows from SYSTEM_PROPERTIES.
     */
    protected void deleteVWData() throws DataAccessException {
        LOGGER.info("Going to delete vectorwise data in system_properties table");
        DeleteQuery dq = new DeleteQueryImpl("SYSTEM_PROPERTIES");
        dq.setCriteria(new Criteria(new Column("SYSTEM_PROPERTIES", "PARAMETER"), new String[]{"ISVWRUNNING", "isVWShutdown"}, 8));
        DataAccess.delete(dq);
    }
    
    /**
     * Decides the database type once from the DBName configuration value. Only postgres, compared
     * without case, counts as PostgreSQL; any other value, including null, is treated as MSSQL.
     */
    private boolean isMssql() {
        if (this.isMSSqlDB != null) {
            return this.isMSSqlDB;
        }
        String dbName = PersistenceInitializer.getConfigurationValue("DBName");
        LOGGER.log(Level.INFO, "Database : {0}", dbName);
        this.isMSSqlDB = !"postgres".equalsIgnoreCase(dbName);
        return this.isMSSqlDB;
    }

    /**
     * Drops the tables named in the first column of the given meta table, then the meta table
     * itself. On MSSQL the select is wrapped in an existence test for a table named
     * waas_metatable; on PostgreSQL, getWAASQryResult runs its own existence test. An empty or
     * absent meta table means nothing is dropped, and errors are printed.
     */
    protected void cleanWAASMetaTable(String metaTableName) {
        try {
            boolean isMssql = this.isMssql();
            String qry = isMssql ? "IF  EXISTS (select * from sysobjects where name='waas_metatable' and xtype='U') select * from " + metaTableName : "SELECT * FROM " + metaTableName;
            List<String[]> tableList = this.getWAASQryResult(qry);
            if (tableList == null || tableList.isEmpty()) {
                return;
            }
            List<String> updateQryList = new ArrayList<>();
            // The listed tables' drop queries go first, so the meta table is dropped last.
            for (String[] tableName : tableList) {
                updateQryList.add(getDropTableQry(tableName[0], isMssql));
            }
            updateQryList.add(getDropTableQry(metaTableName, isMssql));
            executeUpdate(updateQryList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the statements in list order on one connection from RelationalAPI, one
     * PreparedStatement at a time. The first failure stops the remaining statements and is
     * rethrown after the finally block closes the statement and connection. A null or empty list
     * returns at once.
     */
    public void executeUpdate(List<String> qryList) throws Exception {
        if (qryList == null || qryList.isEmpty()) {
            return;
        }
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            for (String qry : qryList) {
                LOGGER.log(Level.INFO, "Executing : {0}", qry);
                stmt = conn.prepareStatement(qry);
                stmt.executeUpdate();
                stmt.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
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
     * Builds a drop statement that tolerates an absent table. For a table Foo on MSSQL it yields
     * IF EXISTS (select * from sysobjects where name='Foo' and xtype='U') drop table Foo. On
     * PostgreSQL it yields drop table if exists Foo CASCADE, which also drops objects that depend
     * on Foo.
     */
    private String getDropTableQry(String lookupTableName, boolean isMssql) {
        if (isMssql) {
            return "IF  EXISTS (select * from sysobjects where name='" + lookupTableName + "' and xtype='U') drop table " + lookupTableName;
        }
        return "drop table if exists " + lookupTableName + "  CASCADE";
    }

    /**
     * Runs a select and returns each row as an array of column strings; it is used for the waas
     * meta-table cleanup. On PostgreSQL it first asks pg_catalog whether public.waas_metatable
     * exists, and returns an empty list when it does not. Query errors are only logged, so callers
     * get the rows read before the failure, or an empty list.
     */
    public List<String[]> getWAASQryResult(String query) throws Exception {
        List<String[]> list = new ArrayList<>();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            if (!this.isMssql()) { // No I18N
                String existQuery = "SELECT EXISTS (SELECT 1 FROM pg_catalog.pg_tables WHERE schemaname = 'public' AND tablename = 'waas_metatable')";
                stmt = conn.prepareStatement(existQuery);
                rs = stmt.executeQuery();
                // The existence-check statement and result set are closed before the real query
                // reuses the same variables, so the finally block closes only the second pair.
                if (rs.next() && (!rs.getBoolean(1))) {
                    LOGGER.log(Level.INFO, "WAAS_Metatable does not exists: " + rs.getBoolean(1));
                    return list;
                }
                rs.close();
                stmt.close();
            }
            stmt = conn.prepareStatement(query);
            LOGGER.log(Level.INFO, "Selecting : " + query);
            rs = stmt.executeQuery();
            int columnCount = rs.getMetaData().getColumnCount();

            while (rs.next()) {
                String[] arr = new String[columnCount];
                for (int i = 1; i <= columnCount; i++) {
                    arr[i - 1] = rs.getString(i);
                }
                list.add(arr);
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Error occured " + e.getMessage());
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
        return list;
    }

    /**
     * Reads rows into string arrays in the same way as getWAASQryResult, but without an existence
     * check; failures here are printed and rethrown rather than swallowed.
     */
    public List<String[]> getListArrResult(String query) throws Exception {
        List<String[]> list = new ArrayList<>();
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            LOGGER.log(Level.INFO, "Selecting : {0}", query);
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            int columnCount = rs.getMetaData().getColumnCount();

            while (rs.next()) {
                String[] arr = new String[columnCount];
                for (int i = 1; i <= columnCount; i++) {
                    arr[i - 1] = rs.getString(i);
                }
                list.add(arr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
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
        return list;
    }

    /**
     * Removes WAASApplication.xml and waas.properties from conf/netflow, plus three directories
     * under the product root. Files.deleteIfExists and commons-io FileUtils.deleteDirectory both
     * treat an absent path as nothing to do. A deletion that fails throws and stops the remaining
     * ones.
     */
    protected void deleteDirectories() throws Exception {
        Files.deleteIfExists(Paths.get(PureUtils.rootDir + File.separator + "conf" + File.separator + "netflow" + File.separator + "WAASApplication.xml"));
        Files.deleteIfExists(Paths.get(PureUtils.rootDir + File.separator + "conf" + File.separator + "netflow" + File.separator + "waas.properties"));
        FileUtils.deleteDirectory(new File(PureUtils.rootDir + File.separator + "Actian"));
        FileUtils.deleteDirectory(new File(PureUtils.rootDir + File.separator + "HighPerformanceReportingEngine"));
        FileUtils.deleteDirectory(new File(PureUtils.rootDir + File.separator + "HighPerfReportingEngine"));
    }
    
    /**
     * Rewrites three stored OID labels in SNMPScanStatus into their $-prefixed form: IfDesc
     * becomes $ifDesc, IfName becomes $ifName and IfAlias becomes $ifAlias. Each is its own
     * update, so an error partway through leaves the earlier ones applied.
     */
    protected void updateOIDFormatInSNMPScanStatusTable() throws Exception {
        LOGGER.info("Updating OID column values in SNMPScanStatus table - Started");

        UpdateQueryImpl updateQuery = new UpdateQueryImpl("SNMPScanStatus");
        updateQuery.setUpdateColumn("OID", "$ifDesc");
        updateQuery.setCriteria(new Criteria(new Column("SNMPScanStatus", "OID"), "IfDesc", 0));
        DataAccess.update(updateQuery);
        LOGGER.info("Updating IfDesc values - Completed");

        updateQuery = new UpdateQueryImpl("SNMPScanStatus");
        updateQuery.setUpdateColumn("OID", "$ifName");
        updateQuery.setCriteria(new Criteria(new Column("SNMPScanStatus", "OID"), "IfName", 0));
        DataAccess.update(updateQuery);
        LOGGER.info("Updating IfName values - Completed");

        updateQuery = new UpdateQueryImpl("SNMPScanStatus");
        updateQuery.setUpdateColumn("OID", "$ifAlias");
        updateQuery.setCriteria(new Criteria(new Column("SNMPScanStatus", "OID"), "IfAlias", 0));
        DataAccess.update(updateQuery);
        LOGGER.info("Updating IfAlias values - Completed");
        LOGGER.info("Updating OID column values in SNMPScanStatus table - Completed");
    }

    /**
     * Deletes IDGen rows whose UNQ_ID is a ROUTER_ID in NetFlow_Router, or an AS_ID in
     * NetFlow_AS_Map or NetFlow_AS. IDGen's triggers, and on MSSQL also its constraints, are
     * switched off while this runs. The inner finally switches them back on even when a delete
     * fails. An SQLException is logged and rethrown after the connection is closed.
     */
    public void idGenTableCleanUp() throws SQLException {
        LOGGER.info("============ IDGen Table Cleanup Started ====================");
        boolean isMssql = this.isMssql();
        LOGGER.log(Level.INFO, "DBType isMssql : {0}", isMssql);
        String[][] tableArray = new String[][]{
            {"NetFlow_Router", "ROUTER_ID"},
            {"NetFlow_AS_Map", "AS_ID"},
            {"NetFlow_AS", "AS_ID"},
        };
        Connection conn = null;
        try {
            // MSSQL and remote PostgreSQL use the normal connection. Local PostgreSQL uses the
            // postgres superuser connection, because disabling all triggers, including the
            // internal foreign-key triggers, needs superuser rights there; if that connection
            // cannot be opened, the normal one is used instead.
            if (isMssql || this.isRemotePgSQL()) {
                conn = RelationalAPI.getInstance().getConnection();
            } else {
                conn = getSuperUserConnection();
            }
            if (conn == null) {
                conn = RelationalAPI.getInstance().getConnection();
            }
            try {
                if (isMssql) {
                    disableForeignKeyConstraintsForMSSQL("IDGen", conn);
                } else {
                    String qry = "ALTER TABLE " + "IDGen" + " DISABLE TRIGGER ALL";
                    try (PreparedStatement ps = conn.prepareStatement(qry)) {
                        LOGGER.log(Level.INFO, "Executing: {0}", qry);
                        ps.executeUpdate();
                    }
                }
                // For {NetFlow_Router, ROUTER_ID} the format gives DELETE FROM IDGen WHERE UNQ_ID
                // IN (SELECT ROUTER_ID FROM NetFlow_Router).
                String deleteQuery = "DELETE FROM IDGen WHERE UNQ_ID IN (SELECT %s FROM %s)"; // No I18N
                for (String[] table : tableArray) {
                    String tableSpecificQuery = String.format(deleteQuery, table[1], table[0]);
                    try (PreparedStatement ps = conn.prepareStatement(tableSpecificQuery)) {
                        LOGGER.log(Level.INFO, "Executing: {0}", tableSpecificQuery);
                        int deletedRowCount = ps.executeUpdate();
                        LOGGER.log(Level.INFO, "Deleted Row Count: {0}", (deletedRowCount));
                    }
                }
            } finally {
                if (isMssql) {
                    enableForeignKeyConstraintsForMSSQL(("IDGen"), conn);
                } else {
                    String qry = "ALTER TABLE " + "IDGen" + " ENABLE TRIGGER ALL";
                    try (PreparedStatement ps = conn.prepareStatement(qry)) {
                        LOGGER.log(Level.INFO, "Executing: {0}", qry);
                        ps.executeUpdate();
                    }
                }
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Error during IDGen Table Cleanup", e);
            throw e;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LOGGER.info("============ IDGen Table Cleanup Ended ====================");
    }

    /**
     * On a distributed edition, empties matching subdirectories of the three NFAEEConstants
     * directories and deletes ConfData_*.zip files from the conf directory. Directory names must
     * match the whole pattern, because Pattern.matches anchors both ends. So Collector12,
     * CriticalData, extracted and unloadedfiles qualify, while Collector or Collector12_old do
     * not. Matching directories remain but lose their contents, and absent base directories are
     * only logged.
     */
    public void cleanUpNFAEEConfigFiles() {
        if (!isNetFlowDE()) {
            return;
        }
        LOGGER.info("============ Config File Cleanup Started====================");
        String[] dirList = new String[]{
            NFAEEConstants.CONF_DIRECTORY,
            NFAEEConstants.TEMP_DIRECTORY,
            NFAEEConstants.RUN_TIME_CONF,
        };
        String dirRegex = "(Collector\\d+|CriticalData|extracted|unloadedfiles)";
        String fileRegex = "(ConfData_.*\\.zip)";

        for (String fileName : dirList) {
            File confFile = new File(fileName);

            if (confFile.exists() && confFile.isDirectory()) {
                File[] directories = confFile.listFiles(file -> file.isDirectory() && Pattern.matches(dirRegex, file.getName()));
                if (directories != null) {
                    for (File dir : directories) {
                        LOGGER.log(Level.INFO, "Cleaning contents of directory: " + dir.getName());
                        deleteContents(dir);
                        LOGGER.log(Level.INFO, "Contents of " + dir.getName() + " deleted.");
                    }
                } else {
                    LOGGER.log(Level.INFO, "No matching directories found in " + fileName);
                }
                // Zip deletion is limited to the conf directory; the temp and runtime directories
                // only have their subdirectories emptied.
                if (fileName.equals(NFAEEConstants.CONF_DIRECTORY)) {
                    File[] files = confFile.listFiles(file -> !file.isDirectory() && Pattern.matches(fileRegex, file.getName()));
                    if (files != null && files.length > 0) {
                        for (File file : files) {
                            if (file.delete()) {
                                LOGGER.log(Level.INFO, "Deleted file: " + file.getName());
                            } else {
                                LOGGER.log(Level.INFO, "Failed to delete file: " + file.getName());
                            }
                        }
                    } else {
                        LOGGER.log(Level.INFO, "No matching files found in " + fileName);
                    }
                }
            } else {
                LOGGER.log(Level.INFO, "confFile directory " + fileName + " does not exist or is not a directory.");
            }
        }
        LOGGER.info("============ Config File Cleanup Ended ====================");
    }

    /**
     * Deletes the contents of dir depth-first, emptying each subdirectory before deleting it,
     * because File.delete cannot remove a non-empty directory. dir itself is kept. Failed deletes
     * are skipped silently, and a null listing ends the call.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file);
                    if (file.delete()) {
                        LOGGER.log(Level.INFO, "Deleted directory: " + file.getAbsolutePath());
                    }
                } else {
                    if (file.delete()) {
                        LOGGER.log(Level.INFO, "Deleted file: " + file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Each pair names a table and the column that holds router IDs. startConfTablesNFAIDMigration
     * adds the router offset to that column wherever the value matches a current NetFlow_Router
     * ROUTER_ID. NetFlow_Router must stay last: the updates match against its IDs, so shifting it
     * earlier would leave the remaining tables with nothing to match. A table may appear more than
     * once, with a different column each time.
     */
    private static final String[][] ROUTER_TABLE_ARRAY = new String[][]{
        {"Router_Snmp_Map", "ROUTER_ID"},
        {"NetFlow_Interface", "ROUTER_ID"},
        {"NetFlow_AS", "ROUTER_ID"},
        {"GroupRouterMap", "ROUTER_ID"},
        {"Router_NBAR_Protocols", "ROUTER_ID"},
        {"Gmap_Locations", "ROUTER_ID"},
        {"NetworkMap", "SRC_ROUTER_ID"},
        {"NetworkMap", "DST_ROUTER_ID"},
        {"QosIdGen", "ROUTER_ID"},
        {"QosPolicyUpdateTime", "ROUTER_ID"},
        {"CredentialMapping", "ROUTER_ID"},
        {"InterfaceIPAddress", "ROUTER_ID"},
        {"NetFlow_APMAC", "ROUTER_ID"},
        {"OPMToNFAMapping", "ROUTERID"},
        {"LANIPAddress", "DEVICE_ID"},
        {"LANIPNetwork", "DEVICE_ID"},
        {"LANIPRange", "DEVICE_ID"},
        {"SNMP_MANAGEMENT_IP", "ROUTER_ID"},
        {"AutoCIDR", "ROUTER_ID"},
        {"RawMetaTable", "DEVICE_ID"},
        {"MEDIANET_MetaTable", "DEVICE_ID"},
        {"APPFLOW_MetaTable", "DEVICE_ID"},
        {"ArtFlow_MetaTable", "DEVICE_ID"},
        {"QoSFlow_MetaTable", "DEVICE_ID"},
        {"QoSDrop_MetaTable", "DEVICE_ID"},
        {"UrlFlow_MetaTable", "DEVICE_ID"},
        {"WLCFlow_MetaTable", "DEVICE_ID"},
        {"DF_MetaTable", "ROUTER_ID"},
        {"NFAWidgetInfo", "DEVICE_ID"},
        {"Snmp_Connection", "SNMP_ID"},
        {"CollectorBackUpConfig", "sent_id"},
        {"Router_Snmp_Map", "SNMP_ID"},
        {"Alert", "SOURCE"},
        {"NetFlow_Router", "ROUTER_ID"},
    };

    /**
     * Tables whose column holds interface-family IDs. They are shifted by the type-2 offset where
     * the value matches an ID in NetFlow_APMAC or NetFlow_Interface. Those two base tables close
     * the list, for the same ordering reason as in ROUTER_TABLE_ARRAY.
     */
    private static final String[][] INTF_TABLE_ARRAY = new String[][]{
        {"IDGen", "UNQ_ID"},
        {"BussDeviceMap", "DEVICE_ID"},
        {"NetFlow_AS_Map", "INTERFACE_ID"},
        {"GrpInterfaceID", "INTERFACE_ID"},
        {"AlertProfileToDevice", "DEVICE_ID"},
        {"ScheduleToDeviceMap", "DEVICE_ID"},
        {"FlowFilter", "INTERFACE_ID"},
        {"BillDeviceMap", "DEVICE_ID"},
        {"BillMetaTable", "DEVICE_ID"},
        {"BillAlertMap", "DEVICE_ID"},
        {"NetworkMap", "LINK_INTERFACE_ID"},
        {"QosIdGen", "INTERFACE_ID"},
        {"ProfileToInterfaceMap", "INTERFACE_ID"},
        {"APGroupMap", "AP_ID"},
        {"Router_SnmpScan_Map", "INTERFACE_ID"},
        {"SSIDGroupAccessPointMap", "APMAC_ID"},
        {"AggregatedAlertDeviceMap", "DEVICE_ID"},
        {"NFA_FavoriteReportToDevice", "DEVICE_ID"},
        {"ACLAppliedInfo", "INTERFACE_ID"},
        {"InterfaceToModelMap", "INTERFACE_ID"},
        {"NFABehaviourAnomalyDeviceMap", "INTERFACE_ID"},
        {"NFA_SNMP_INTERFACE", "NFA_INTERFACE_ID"},
        {"NFASuppressAlarmRules", "DEVICE_ID"},
        {"CollectorBackUpConfig", "sent_id"},
        {"Alert", "SOURCE"},
        {"NetFlow_APMAC", "APMAC_ID"},
        {"NetFlow_Interface", "INTERFACE_ID"},
    };

    /**
     * Network-interface ID tables, shifted by the type-3 offset against NetFlow_NetworkInterface,
     * which stays last.
     */
    private static final String[][] CLOUDINTF_TABLE_ARRAY = new String[][]{
        {"IDGen", "UNQ_ID"},
        {"NFA_FavoriteReportToDevice", "DEVICE_ID"},
        {"CollectorBackUpConfig", "sent_id"},
        {"NetFlow_NetworkInterface", "INTERFACE_ID"},
    };

    /**
     * Sensor ID tables, shifted by the type-2 offset against NetFlow_Sensor, which stays last.
     * DPI_MetaTable is skipped at run time on MSSQL, or when the table does not exist.
     */
    private static final String[][] NPS_SENSOR_TABLE_ARRAY = new String[][]{
        {"IDGen", "UNQ_ID"},
        {"NetFlow_Generator", "SENSOR_ID"},
        {"NFG_STATS", "SENSOR_ID"},
        {"NetFlow_DPI", "SENSOR_ID"},
        {"DPI_ENGINE_STATS", "SENSOR_ID"},
        {"NFG_SENSOR_MAP", "SENSOR_ID"},
        {"DPI_MetaTable", "AGENT_ID"},
        {"SPEED_TEST_SENSOR", "SENSOR_ID"},
        {"SpeedTest_MetaTable", "SENSOR_ID"},
        {"CollectorBackUpConfig", "sent_id"},
        {"Alert", "SOURCE"},
        {"NetFlow_Sensor", "SENSOR_ID"},
    };

    /**
     * SSID ID tables, shifted by the type-2 offset against NetFlow_SSID, which stays last.
     */
    private static final String[][] SSID_TABLE_ARRAY = new String[][]{
        {"IDGen", "UNQ_ID"},
        {"SSIDGroupMap", "SSID_ID"},
        {"CollectorBackUpConfig", "sent_id"},
        {"NetFlow_SSID", "SSID_ID"},
    };
    /**
     * AS ID tables, shifted by the type-2 offset against NetFlow_AS_Map, which stays last.
     */
    private static final String[][] AS_TABLE_ARRAY = new String[][]{
        {"NetFlow_AS", "AS_ID"},
        {"CollectorBackUpConfig", "sent_id"},
        {"NetFlow_AS_Map", "AS_ID"},
    };

    /**
     * Parameter names that addAndUpdateNFACentralTables seeds with YETTOSTART for each external
     * collector.
     */
    private static final String[] CS_PARAM_ARRAY = new String[]{
        "CENTRAL_ID_INCREMENT_MIGRATION_STATUS",
        "SYNC_ALL_CS_CONFIG_STATUS",
        "COL_DATATABLE_MIGRATION_STATUS"
    };

    /**
     * Static maps keyed by range type: 1 for routers, 2 for the interface family, 3 for network
     * interfaces. updateStartEndValuesForDevices fills them, and the favourite-report, alert,
     * config-table and data-table steps read them. They stay empty until that method has run in
     * this JVM, and several of the later reads unbox their values, so they would then throw
     * NullPointerException.
     */
    private static HashMap<Long, Long> minValueMap = new HashMap<>();
    private static HashMap<Long, Long> maxValueMap = new HashMap<>();
    private static HashMap<Long, Long> calcValueMap = new HashMap<>();

    /**
     * Reads the stored password for user postgres from DBCredentialsAudit and opens a JDBC
     * connection to PureServerUtils.url as that user. Returns null when there is no row, no
     * password, or a connection error, leaving the fallback to the caller.
     */
    @Deprecated
    private Connection getSuperUserConnection() {
        Connection conn = null;
        try {
            String superUserPass = null;
            SelectQuery sq = new SelectQueryImpl(new Table("DBCredentialsAudit"));
            sq.addSelectColumn(new Column("DBCredentialsAudit", "*"));
            sq.setCriteria(new Criteria(new Column("DBCredentialsAudit", "USERNAME"), "postgres", 0));
            DataObject dObject = DataAccess.get(sq);
            if (!dObject.isEmpty()) {
                Row row = dObject.getRow("DBCredentialsAudit");
                superUserPass = (String) row.get("PASSWORD");
            }
            if (superUserPass != null) {
                conn = DriverManager.getConnection(PureServerUtils.url, "postgres", superUserPass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Returns {min, max} of the column over rows that match a criteria comparing the column with
     * 0L. The sentinels Long.MAX_VALUE and Long.MIN_VALUE remain when no row or only null
     * aggregates come back, and callers turn them into 0. Errors are printed and rethrown after
     * the data set and connection are closed.
     */
    private long[] getMinValueForTable(String tableName, String columnName) throws Exception {
        long[] minMaxValue = {Long.MAX_VALUE, Long.MIN_VALUE};
        SelectQueryImpl sq = new SelectQueryImpl(new Table(tableName));
        Column minColumn = (new Column(tableName, columnName)).minimum();
        minColumn.setColumnAlias("MinValue");
        sq.addSelectColumn(minColumn);
        Column maxColumn = (new Column(tableName, columnName)).maximum();
        maxColumn.setColumnAlias("MaxValue");
        sq.addSelectColumn(maxColumn);
        sq.setCriteria(new Criteria(new Column(tableName, columnName), 0L, 4));
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sq, conn);
            // Each value is checked with getAsString first, because an aggregate query over no
            // matching rows still returns one row whose values are null.
            if (ds.next()) {
                if (ds.getAsString(1) != null) {
                    minMaxValue[0] = ds.getAsLong(1);
                }
                if (ds.getAsString(2) != null) {
                    minMaxValue[1] = ds.getAsLong(2);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return minMaxValue;

    }

    /**
     * Reports remote PostgreSQL when persistence-configurations.xml names postgres as DBName and
     * StartDBServer is not true. A parse failure is logged and treated as not remote.
     */
    private boolean isRemotePgSQL() {
        boolean isRemotePgSQL = false;
        String dbName = "";
        String persistencePath = PureUtils.rootDir + File.separator + "conf" + File.separator + "Persistence" + File.separator + "persistence-configurations.xml";
        try {
            ConfigurationParser cp = new ConfigurationParser(persistencePath);
            dbName = cp.getConfigurationValue("DBName");
            boolean startDBServer = (Boolean.valueOf(cp.getConfigurationValue("StartDBServer"))).booleanValue();
            LOGGER.log(Level.INFO, "NFAPatchChangesForPostProcessor.isRemotePgSQL() : DBName ::: {0}", dbName);
            LOGGER.log(Level.INFO, "NFAPatchChangesForPostProcessor.isRemotePgSQL() : startDBServer ::: {0}", startDBServer);
            if (dbName.equalsIgnoreCase("postgres") && !startDBServer) {
                isRemotePgSQL = true;
                LOGGER.log(Level.INFO, "NFAPatchChangesForPostProcessor.isRemotePgSQL() : isRemotePgSQL ::: {0}", isRemotePgSQL);
            } else {
                LOGGER.log(Level.INFO, "NFAPatchChangesForPostProcessor.isRemotePgSQL() : isRemotePgSQL ::: {0}", isRemotePgSQL);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "NFAPatchChangesForPostProcessor.isRemotePgSQL() : Exception occured while parsing persistence-configurations.xml ", ex);
        }
        return isRemotePgSQL;
    }

    /**
     * Gives the first Collector_Properties row, in COLLECTOR_ID sort order, a base of COLLECTOR_ID
     * × 10,000,000,000 and writes sub-ranges from that base into the row. For collector 3 the base
     * is 30,000,000,000. ROUTER then runs from 30,000,050,000 to 30,004,999,999, and IDGEN from
     * 30,005,000,000 to 30,499,999,999. NWI_IDGEN runs from 30,500,000,000 to 30,500,099,999. With
     * no rows nothing changes, 0 is returned, and -2 appears as the collector in the log.
     */
    private long updateAndGetBatchStartID() throws DataAccessException {
        long batch_StartID = 0;
        long collector_id = -2;
        String collProp = "Collector_Properties";
        String collID = "COLLECTOR_ID";
        SelectQuery confSel = new SelectQueryImpl(new Table(collProp));
        confSel.addSelectColumn(new Column(collProp, "*"));
        confSel.addSortColumn(new SortColumn(new Column(collProp, collID), true));
        DataObject confDataObj = DataAccess.get(confSel);
        Iterator<Row> confIter = confDataObj.getRows(collProp);
        // Only the first row gets a range; any further rows pass through the update unchanged.
        if (confIter.hasNext()) {
            Row colPropRow = confIter.next();
            collector_id = (Long) colPropRow.get(collID);
            batch_StartID = collector_id * 10000000000L;
            colPropRow.set("ROUTER_START_ID", batch_StartID + 50000L);
            colPropRow.set("ROUTER_END_ID", batch_StartID + 5000000L - 1);
            colPropRow.set("IDGEN_START_ID", batch_StartID + 5000000L);
            colPropRow.set("IDGEN_END_ID", batch_StartID + 500000000L - 1);
            colPropRow.set("NWI_IDGEN_START_ID", batch_StartID + 500000000L);
            colPropRow.set("NWI_IDGEN_END_ID", batch_StartID + 500000000L + 99999L);
            confDataObj.updateRow(colPropRow);
        }
        DataAccess.update(confDataObj);
        LOGGER.log(Level.INFO, "Updated batchStartID {0} for Collector {1} in Collector_Properties table", new Object[]{batch_StartID, collector_id});
        return batch_StartID;
    }

    /**
     * Computes and stores the offsets that move this collector's existing IDs into its range.
     * Router IDs come from NetFlow_Router alone. The interface family combines NetFlow_Interface,
     * NetFlow_APMAC, NetFlow_Sensor, NetFlow_AS_Map and NetFlow_SSID into one span, and network
     * interfaces use NetFlow_NetworkInterface. Each offset is the range start minus the current
     * minimum, so the smallest existing ID lands exactly on the start. NFAProbeIDRange is cleared
     * and refilled with one row per type, and the static maps receive the same numbers.
     */
    private void updateStartEndValuesForDevices() throws Exception {
        long collectorBatchStartID = this.updateAndGetBatchStartID();
        LOGGER.info("Going to update start end values for devices");
        long[] routerMinMax = this.getMinValueForTable("NetFlow_Router", "ROUTER_ID");
        LOGGER.info("Min max value for table NetFlow_Router : Min : " + routerMinMax[0] + ", Max : " + routerMinMax[1]);

        // An empty table leaves the sentinels, which become 0 here; a max of 0 later makes
        // startConfTablesNFAIDMigration skip that type.
        routerMinMax[0] = (routerMinMax[0] == Long.MAX_VALUE) ? 0 : routerMinMax[0];
        routerMinMax[1] = (routerMinMax[1] == Long.MIN_VALUE) ? 0 : routerMinMax[1];

        long[] intfMinMax = this.getMinValueForTable("NetFlow_Interface", "INTERFACE_ID");
        LOGGER.info("Min max value for table NetFlow_Interface : Min : " + intfMinMax[0] + ", Max : " + intfMinMax[1]);

        long[] apMinMax = this.getMinValueForTable("NetFlow_APMAC", "APMAC_ID");
        LOGGER.info("Min max value for table NetFlow_APMAC : Min : " + apMinMax[0] + ", Max : " + apMinMax[1]);

        long[] npsMinMax = this.getMinValueForTable("NetFlow_Sensor", "SENSOR_ID");
        LOGGER.info("Min max value for table NetFlow_Sensor : Min : " + npsMinMax[0] + ", Max : " + npsMinMax[1]);

        long[] asMinMax = this.getMinValueForTable("NetFlow_AS_Map", "AS_ID");
        LOGGER.info("Min max value for table NetFlow_AS_Map : Min : " + asMinMax[0] + ", Max : " + asMinMax[1]);

        long[] ssidMinMax = this.getMinValueForTable("NetFlow_SSID", "SSID_ID");
        LOGGER.info("Min max value for table NetFlow_SSID : Min : " + ssidMinMax[0] + ", Max : " + ssidMinMax[1]);

        // Takes the minimum of the minimums and the maximum of the maximums across the five
        // interface-family tables. Sentinels from empty tables drop out, because MAX_VALUE never
        // wins a min and MIN_VALUE never wins a max, unless all five tables are empty.
        intfMinMax[0] = Collections.min(Arrays.asList(intfMinMax[0], apMinMax[0], npsMinMax[0], asMinMax[0], ssidMinMax[0]));
        intfMinMax[1] = Collections.max(Arrays.asList(intfMinMax[1], apMinMax[1], npsMinMax[1], asMinMax[1], ssidMinMax[1]));

        intfMinMax[0] = (intfMinMax[0] == Long.MAX_VALUE) ? 0 : intfMinMax[0];
        intfMinMax[1] = (intfMinMax[1] == Long.MIN_VALUE) ? 0 : intfMinMax[1];

        long[] cloudIntfMinMax = this.getMinValueForTable("NetFlow_NetworkInterface", "INTERFACE_ID");
        LOGGER.info("Min max value for table NetFlow_NetworkInterface : Min : " + cloudIntfMinMax[0] + ", Max : " + cloudIntfMinMax[1]);
        cloudIntfMinMax[0] = (cloudIntfMinMax[0] == Long.MAX_VALUE) ? 0 : cloudIntfMinMax[0];
        cloudIntfMinMax[1] = (cloudIntfMinMax[1] == Long.MIN_VALUE) ? 0 : cloudIntfMinMax[1];

        // calculateRangeForProbe turns the batch base into three range starts, read here as index
        // 0 for routers, 1 for the interface family and 2 for network interfaces.
        long[] batchStartValues = ProbeDetailHandler.calculateRangeForProbe(collectorBatchStartID);
        // Example: with a router start of 30,000,050,000 and a smallest router ID of 5, the offset
        // is 30,000,049,995. Router 5 then becomes 30,000,050,000 and router 9 becomes
        // 30,000,050,004. With no routers the min is 0, so the offset equals the start itself.
        long routerCalcValue = batchStartValues[0] - routerMinMax[0];
        long intfCalcValue = batchStartValues[1] - intfMinMax[0];
        long cloudIntfCalcValue = batchStartValues[2] - cloudIntfMinMax[0];

        // The delete has no criteria, so all earlier ranges are removed before the three new rows
        // are added; rerunning the method replaces rows rather than accumulating them.
        DeleteQuery dq = new DeleteQueryImpl("NFAProbeIDRange");
        DataAccess.delete(dq);

        Row routerRow = new Row("NFAProbeIDRange");
        routerRow.set("TYPE", Long.valueOf(1));
        routerRow.set("START_ID", Long.valueOf(routerMinMax[0]));
        routerRow.set("END_ID", Long.valueOf(routerMinMax[1]));
        routerRow.set("CALCULATED_ADD_VALUE", routerCalcValue);
        Row intfRow = new Row("NFAProbeIDRange");
        intfRow.set("TYPE", Long.valueOf(2));
        intfRow.set("START_ID", Long.valueOf(intfMinMax[0]));
        intfRow.set("END_ID", Long.valueOf(intfMinMax[1]));
        intfRow.set("CALCULATED_ADD_VALUE", intfCalcValue);
        Row cloudIntfRow = new Row("NFAProbeIDRange");
        cloudIntfRow.set("TYPE", Long.valueOf(3));
        cloudIntfRow.set("START_ID", Long.valueOf(cloudIntfMinMax[0]));
        cloudIntfRow.set("END_ID", Long.valueOf(cloudIntfMinMax[1]));
        cloudIntfRow.set("CALCULATED_ADD_VALUE", cloudIntfCalcValue);
        DataObject dObj = DataAccess.constructDataObject();
        dObj.addRow(routerRow);
        dObj.addRow(intfRow);
        dObj.addRow(cloudIntfRow);
        DataAccess.add(dObj);
        minValueMap.put(1L, routerMinMax[0]);
        minValueMap.put(2L, intfMinMax[0]);
        minValueMap.put(3L, cloudIntfMinMax[0]);
        maxValueMap = new HashMap<>();
        maxValueMap.put(1L, routerMinMax[1]);
        maxValueMap.put(2L, intfMinMax[1]);
        maxValueMap.put(3L, cloudIntfMinMax[1]);
        calcValueMap.put(1L, routerCalcValue);
        calcValueMap.put(2L, intfCalcValue);
        calcValueMap.put(3L, cloudIntfCalcValue);
        LOGGER.info("Start end values for devices for collector");
        LOGGER.info("Minvalue map = " + Arrays.deepToString(minValueMap.entrySet().toArray()));
        LOGGER.info("Maxvalue map = " + Arrays.deepToString(maxValueMap.entrySet().toArray()));
        LOGGER.info("Calcvalue map = " + Arrays.deepToString(calcValueMap.entrySet().toArray()));
    }

    /**
     * For each comma-separated table name except DPI_MetaTable, turns off constraint checking and
     * then all triggers on MSSQL. A blank list does nothing. The first failure is logged and
     * rethrown, so later tables in the list stay untouched while earlier ones remain disabled
     * until the matching enable call.
     */
    private void disableForeignKeyConstraintsForMSSQL(String allTableList, Connection conn) throws SQLException {
        if (StringUtils.isBlank(allTableList)) {
            return;
        }
        for (String tableName : allTableList.split(",")) {
            if ("DPI_MetaTable".equals(tableName)) {
                continue;
            }
            String constraintSQL = "ALTER TABLE " + tableName + " NOCHECK CONSTRAINT ALL";
            String triggerSQL = "ALTER TABLE " + tableName + " DISABLE TRIGGER ALL";
            try (PreparedStatement psConstraint = conn.prepareStatement(constraintSQL)) {
                try (PreparedStatement psTrigger = conn.prepareStatement(triggerSQL)) {
                    LOGGER.log(Level.INFO, "Executing: {0}", constraintSQL);
                    psConstraint.executeUpdate();
                    LOGGER.log(Level.INFO, "Executing: {0}", triggerSQL);
                    psTrigger.executeUpdate();
                }
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "Error while disabling constraints for MSSQL", e);
                throw e;
            }
        }
    }

    /**
     * Reverses disableForeignKeyConstraintsForMSSQL for the same comma-separated list, enabling
     * triggers first and then constraint checks. It skips DPI_MetaTable in the same way, so both
     * passes cover the same tables.
     */
    private void enableForeignKeyConstraintsForMSSQL(String allTableList, Connection conn) throws SQLException {
        if (StringUtils.isBlank(allTableList)) {
            return;
        }
        for (String tableName : allTableList.split(",")) {
            if ("DPI_MetaTable".equals(tableName)) {
                continue;
            }
            String triggerSQL = "ALTER TABLE " + tableName + " ENABLE TRIGGER ALL";
            String constraintSQL = "ALTER TABLE " + tableName + " CHECK CONSTRAINT ALL";
            try (PreparedStatement psTrigger = conn.prepareStatement(triggerSQL)) {
                try (PreparedStatement psConstraint = conn.prepareStatement(constraintSQL)) {
                    LOGGER.log(Level.INFO, "Executing: {0}", triggerSQL);
                    psTrigger.executeUpdate();
                    LOGGER.log(Level.INFO, "Executing: {0}", constraintSQL);
                    psConstraint.executeUpdate();
                }
            } catch (SQLException e) {
                LOGGER.log(Level.SEVERE, "Error while enabling constraints for MSSQL", e);
                throw e;
            }
        }
    }

    /**
     * PostgreSQL counterpart for a single table. DISABLE TRIGGER ALL also switches off the
     * internal triggers that enforce foreign keys, which lets referenced IDs be rewritten without
     * referential errors.
     */
    private void disableForeignKeyConstraintsForPostgreSQL(String tableName, Connection conn) throws SQLException {
        String qry = "ALTER TABLE " + tableName + " DISABLE TRIGGER ALL";
        try (PreparedStatement ps = conn.prepareStatement(qry)) {
            LOGGER.log(Level.INFO, "Executing: {0}", qry);
            ps.executeUpdate();
        }
    }

    private void enableForeignKeyConstraintsForPostgreSQL(String tableName, Connection conn) throws SQLException {
        String qry = "ALTER TABLE " + tableName + " ENABLE TRIGGER ALL";
        try (PreparedStatement ps = conn.prepareStatement(qry)) {
            LOGGER.log(Level.INFO, "Executing: {0}", qry);
            ps.executeUpdate();
        }
    }

    /**
     * Shifts device IDs that favourite-report parameters store as text. First it collects the
     * FAVORITE_IDs of NFA_FavoriteReportToDevice rows whose DEVICE_ID lies within the
     * interface-family min and max bounds. Then each deviceID parameter of those reports gets the
     * type-2 offset added. It has to run before the config-table updates shift
     * NFA_FavoriteReportToDevice, because it compares against the old IDs.
     */
    private void handleFavoriteReportSpecialHandling() throws Exception {
        LOGGER.info("Going to update NFA Favorite reports table");
        ArrayList reportIds = new ArrayList();
        SelectQueryImpl sq = new SelectQueryImpl(new Table("NFA_FavoriteReportToDevice"));
        sq.addSelectColumn(new Column("NFA_FavoriteReportToDevice", "*"));
        Criteria crit = new Criteria(new Column("NFA_FavoriteReportToDevice", "DEVICE_ID"), Long.valueOf(minValueMap.get(2L)), 4);
        sq.setCriteria(crit.and(new Criteria(new Column("NFA_FavoriteReportToDevice", "DEVICE_ID"), Long.valueOf(maxValueMap.get(2L)), 6)));
        DataObject dObj = DataAccess.get(sq);
        Iterator rows = dObj.getRows("NFA_FavoriteReportToDevice");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            reportIds.add((long) row.get("FAVORITE_ID"));
        }
        sq = new SelectQueryImpl(new Table("NFA_FavoriteReportParams"));
        sq.addSelectColumn(new Column("NFA_FavoriteReportParams", "*"));
        sq.setCriteria(new Criteria(new Column("NFA_FavoriteReportParams", "PARAM_NAME"), "deviceID", 0));
        dObj = DataAccess.get(sq);
        rows = dObj.getRows("NFA_FavoriteReportParams");
        // doUpdate only records that some deviceID parameter was read; rows that belong to other
        // reports are left unchanged in the data object.
        boolean doUpdate = false;
        while (rows.hasNext()) {
            doUpdate = true;
            Row row = (Row) rows.next();
            String id = (String) row.get("PARAM_VALUE");
            long reportID = (long) row.get("FAVORITE_ID");
            if (!reportIds.contains(reportID)) {
                continue;
            }
            // Example: PARAM_VALUE 120 with an offset of 30,000,000,000 becomes 30000000120. A
            // non-numeric value throws NumberFormatException out of the method.
            id = Long.toString(Long.parseLong(id) + calcValueMap.get(2L));
            row.set("PARAM_VALUE", id);
            dObj.updateRow(row);
        }
        if (doUpdate) {
            DataAccess.update(dObj);
            LOGGER.info("NFA Favorite reports table updated");
        } else {
            LOGGER.info("No entries to update in NFA Favorite reports table");
        }
    }

    /**
     * On a distributed edition, copies ten config tables into their *_Backup counterparts, for
     * example INSERT INTO NetFlow_Router_Backup SELECT * FROM NetFlow_Router. SELECT * needs each
     * backup table to have the same column order as its source. The first failure is printed and
     * rethrown, stopping the remaining copies. Rows already in a backup table are kept, so a
     * second run inserts them again.
     */
    public void copyTablesIntoBackup() throws SQLException {
        if (!isNetFlowDE()) {
            return;
        }
        LOGGER.log(Level.INFO, "Going to take config table backup for NFADE");
        String[] tablesToBackup = new String[]{"NetFlow_Router", "NetFlow_Interface", "NetFlow_APMAC", "Snmp_Connection", "Router_Snmp_Map", "NetFlow_SSID", "NetFlow_NetworkInterface", "NetFlow_Sensor", "NetFlow_DPI", "IDGen"};
        String query = "INSERT INTO %s_Backup SELECT * FROM %s";
        
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            for (String tableName : tablesToBackup) {
                String qry = String.format(query, tableName, tableName);
                try (PreparedStatement preparedStatement = conn.prepareStatement(qry)) {
                    LOGGER.log(Level.INFO, "Executing {0}", qry);
                    preparedStatement.executeUpdate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * On a distributed edition, runs three steps in order. First NFAEEDataMigrationUtil cleans
     * unused IDs from the map tables over a short-lived connection. Then the unused IDGen IDs are
     * backed up. Last, the util's delete for orphaned IDGen rows runs with IDGen's triggers
     * disabled.
     */
    public void cleanupOrphanIdsFromIDGenTable() throws SQLException {
        if (!isNetFlowDE()) {
            return;
        }
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            NFAEEDataMigrationUtil.cleanUnusedIDsFromMapTables(conn, isMssql());
        }
        LOGGER.log(Level.INFO, "******************************************************************");
        LOGGER.log(Level.INFO, "Going to cleanup IDGen values with child tables before migration");
        NFAEEDataMigrationUtil.backupUnusedIDsFromIDGen();
        String deleteQryForIDGenOrphanRows = NFAEEDataMigrationUtil.getDeleteQuery_IDGenOrphanRows();
        this.disableTriggerAndExecuteQry("IDGen", deleteQryForIDGenOrphanRows);
    }

    /**
     * Runs one statement with the triggers of one table switched off, and on MSSQL its constraint
     * checks as well. The inner finally restores them even when the statement fails. The
     * connection is chosen as in idGenTableCleanUp: superuser for local PostgreSQL, the normal
     * connection otherwise. SQL errors are logged and rethrown after the connection is closed.
     */
    public void disableTriggerAndExecuteQry(String tableName, String qry) throws SQLException {
        boolean isMssql = this.isMssql();
        Connection conn = null;
        try {
            if (isMssql || this.isRemotePgSQL()) {
                conn = RelationalAPI.getInstance().getConnection();
            } else {
                conn = getSuperUserConnection();
            }
            try {
                if (isMssql) {
                    disableForeignKeyConstraintsForMSSQL(tableName, conn);
                } else {
                    disableForeignKeyConstraintsForPostgreSQL(tableName, conn);
                }
                try (PreparedStatement ps = conn.prepareStatement(qry)) {
                    LOGGER.log(Level.INFO, "Executing: {0}", qry);
                    int deletedRowCount = ps.executeUpdate();
                    LOGGER.log(Level.INFO, "Deleted Row Count: {0}", (deletedRowCount));
                }
            } finally {
                if (isMssql) {
                    enableForeignKeyConstraintsForMSSQL(tableName, conn);
                } else {
                    enableForeignKeyConstraintsForPostgreSQL(tableName, conn);
                }
            }
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Error during IDGen Table Cleanup", e);
            throw e;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point of the collector ID migration, which runs only on a distributed collector.
     * updateStartEndValuesForDevices fills the offset maps first. Alert handling and favourite
     * reports come next, before the config tables are shifted, and NFAEEDataMigrationUtil checks
     * the IDGen IDs last. On MSSQL every table in the six arrays has constraints and triggers
     * disabled on the normal connection for the whole run, and re-enabled in finally. PostgreSQL
     * instead toggles triggers table by table inside addConfTableUpdateQuery.
     */
    public void startNFAIDMigration() throws Exception {
        
        if (!isNetFlowDECollector()) {
            return;
        }
        boolean isMssql = this.isMssql();
        LOGGER.info("============ NFADE IDGen Migration for Config Tables ====================");
        LOGGER.info("Going to update Conf tables. DBType isMssql = " + isMssql);
        this.updateStartEndValuesForDevices();
        Connection conn = null;
        Connection superUserConn = null;
        String allTableList = "";
        try {
            conn = RelationalAPI.getInstance().getConnection();
            // The superuser connection is opened only for local PostgreSQL. Otherwise it stays
            // null, and addConfTableUpdateQuery uses the normal connection for its trigger
            // statements.
            if (!isMssql && !this.isRemotePgSQL()) {
                superUserConn = getSuperUserConnection();
            }
            if (isMssql) {
                allTableList = this.getAllTableListAsString();
                disableForeignKeyConstraintsForMSSQL(allTableList, conn);
            }
            NFAEEDataMigrationUtil.handleAlertSpecialHandling(conn, isMssql, minValueMap.get(2L), maxValueMap.get(2L), calcValueMap.get(2L));
            this.handleFavoriteReportSpecialHandling();
            this.startConfTablesNFAIDMigration(conn, superUserConn, isMssql);
            NFAEEDataMigrationUtil.checkAndUpdateIDGenTableIDs(conn, isMssql);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Re-enabling runs before the connections close. If the failure came before
            // allTableList was built, the list is still empty and the enable call returns at once.
            try {
                if (isMssql) {
                    enableForeignKeyConstraintsForMSSQL(allTableList, conn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (superUserConn != null) {
                    superUserConn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LOGGER.info("Conf tables update completed");
    }

    /**
     * Shifts IDs type by type. Routers get the type-1 offset. Interfaces, sensors, SSIDs and AS
     * IDs all share the type-2 offset, and network interfaces get type 3. A type is skipped when
     * its offset or its max is 0, which covers both an empty source table and IDs already starting
     * at the range start.
     */
    private void startConfTablesNFAIDMigration(Connection conn, Connection superUserConn, boolean isMssql) throws Exception {
        LOGGER.info("Going to update NFA config tables of collector ");
        String aggregateAlertTableSpecialQuery = " and DEVICE_TYPE IN (10,13)";
        String netflowSensorTableSpecialQuery = " and SENSOR_ID NOT IN (-1)";
        long calcValue = calcValueMap.get(1L);
        long maxValue = maxValueMap.get(1L);
        if (calcValue != 0 && maxValue != 0) {
            String[][] routerBaseTableList = new String[][]{{"NetFlow_Router", "ROUTER_ID"}};
            for (String[] tableColumn : ROUTER_TABLE_ARRAY) {
                addConfTableUpdateQuery(conn, superUserConn, tableColumn[0], tableColumn[1], calcValue, routerBaseTableList, isMssql, "");
            }
        }
        calcValue = calcValueMap.get(2L);
        maxValue = maxValueMap.get(2L);
        if (calcValue != 0 && maxValue != 0) {
            // Each table in INTF_TABLE_ARRAY is updated once per base table: first against
            // NetFlow_APMAC IDs, then against NetFlow_Interface IDs. AggregatedAlertDeviceMap is
            // additionally filtered to DEVICE_TYPE IN (10,13).
            String[][] intfBaseTableList = new String[][]{{"NetFlow_APMAC", "APMAC_ID"}, {"NetFlow_Interface", "INTERFACE_ID"}};
            for (String[] tableColumn : INTF_TABLE_ARRAY) {
                addConfTableUpdateQuery(conn, superUserConn, tableColumn[0], tableColumn[1], calcValue, intfBaseTableList, isMssql, tableColumn[0].equalsIgnoreCase("AggregatedAlertDeviceMap") ? aggregateAlertTableSpecialQuery : "");
            }
            String[][] npsBaseTableList = new String[][]{{"NetFlow_Sensor", "SENSOR_ID"}};
            for (String[] tableColumn : NPS_SENSOR_TABLE_ARRAY) {
                // The NetFlow_Sensor row itself gets the SENSOR_ID NOT IN (-1) filter, so a sensor
                // with ID -1 keeps that value.
                addConfTableUpdateQuery(conn, superUserConn, tableColumn[0], tableColumn[1], calcValue, npsBaseTableList, isMssql, tableColumn[0].equalsIgnoreCase("NetFlow_Sensor") ? netflowSensorTableSpecialQuery : "");
            }
            String[][] ssidBaseTableList = new String[][]{{"NetFlow_SSID", "SSID_ID"}};
            for (String[] tableColumn : SSID_TABLE_ARRAY) {
                addConfTableUpdateQuery(conn, superUserConn, tableColumn[0], tableColumn[1], calcValue, ssidBaseTableList, isMssql, "");
            }
            String[][] asBaseTableList = new String[][]{{"NetFlow_AS_Map", "AS_ID"}};
            for (String[] tableColumn : AS_TABLE_ARRAY) {
                addConfTableUpdateQuery(conn, superUserConn, tableColumn[0], tableColumn[1], calcValue, asBaseTableList, isMssql, "");
            }
        }
        calcValue = calcValueMap.get(3L);
        minValueMap.get(3L);
        maxValue = maxValueMap.get(3L);
        if (calcValue != 0 && maxValue != 0) {
            String[][] cloudBaseTableList = new String[][]{{"NetFlow_NetworkInterface", "INTERFACE_ID"}};
            for (String[] tableColumn : CLOUDINTF_TABLE_ARRAY) {
                addConfTableUpdateQuery(conn, superUserConn, tableColumn[0], tableColumn[1], calcValue, cloudBaseTableList, isMssql, "");
            }
        }
        LOGGER.info("NFA config tables updated");
    }

    /**
     * Adds calcValue to columnName in tableName for rows whose value is an ID of a base table.
     * There is one prepared update per base table, with calcValue bound to its single placeholder.
     * On PostgreSQL the table's triggers are disabled around the updates, through the superuser
     * connection when there is one, and re-enabled in finally even on failure. On MSSQL the caller
     * has already disabled them for all tables.
     */
    private void addConfTableUpdateQuery(Connection connection, Connection superUserConn, String tableName, String columnName, long calcValue, String[][] baseTableList, boolean isMssql, String addlQuery) throws SQLException {
        // DPI_MetaTable is left alone on MSSQL and when PostgreSQL has no dpi_metatable, so the
        // updates below never reference an absent table.
        if (tableName.equalsIgnoreCase("DPI_MetaTable")) {
            if (isMssql || !NFAEEDataMigrationUtil.isTableExists(connection, "dpi_metatable")) {
                LOGGER.info("Table = DPI_MetaTable , query = Returning as table not present");
                return;
            }
        }
        try {
            if (!isMssql) {
                String disableTriggersQuery = "ALTER TABLE " + tableName + " DISABLE TRIGGER ALL";
                try (PreparedStatement disableStmt = superUserConn != null ? superUserConn.prepareStatement(disableTriggersQuery) : connection.prepareStatement(disableTriggersQuery)) {
                    LOGGER.log(Level.INFO, "Executing : {0} ", disableTriggersQuery);
                    disableStmt.executeUpdate();
                }
            }
            for (String[] baseTable : baseTableList) {
                // NFAWidgetInfo and alert are updated with the casting query; all other tables use
                // the plain numeric addition.
                String updateQuery = (!tableName.equalsIgnoreCase("NFAWidgetInfo") && !tableName.equalsIgnoreCase("alert")) ? this.getUpdateQuery(tableName, columnName, addlQuery, baseTable) : this.getUpdateQueryWithCasting(tableName, columnName, addlQuery, baseTable, isMssql);
                try (PreparedStatement preparedStatement = connection.prepareStatement(updateQuery)) {
                    preparedStatement.setLong(1, calcValue);
                    LOGGER.log(Level.INFO, "Executing : {0} with values {1} ", new Object[]{updateQuery, calcValue});
                    preparedStatement.executeUpdate();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (!isMssql) {
                String enableTriggersQuery = "ALTER TABLE " + tableName + " ENABLE TRIGGER ALL";
                try (PreparedStatement enableStmt = superUserConn != null ? superUserConn.prepareStatement(enableTriggersQuery) : connection.prepareStatement(enableTriggersQuery)) {
                    LOGGER.log(Level.INFO, "Executing : {0} ", enableTriggersQuery);
                    enableStmt.executeUpdate();
                }
            }
        }
    }

    /**
     * For GroupRouterMap.ROUTER_ID against NetFlow_Router this yields UPDATE GroupRouterMap SET
     * ROUTER_ID = (ROUTER_ID + ?) WHERE ROUTER_ID IN (SELECT ROUTER_ID FROM NetFlow_Router),
     * followed by addlQuery. addlQuery is appended as is, so it must begin with its own space and
     * its own and.
     */
    private String getUpdateQuery(String tableName, String columnName, String addlQuery, String[] baseTable) {
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("UPDATE ").append(tableName) // No I18N
                .append(" SET ").append(columnName).append(" = (").append(columnName).append(" + ?) ") // No I18N
                .append("WHERE ").append(columnName).append(" IN (SELECT ").append(baseTable[1]).append(" FROM ").append(baseTable[0]).append(") ").append(addlQuery); // No I18N
        return queryBuilder.toString();
    }

    /**
     * Variant for text columns. On MSSQL, values with any non-digit (LIKE '%[^0-9]%') stay as they
     * are. Digit-only values are cast to BIGINT, increased and cast back to VARCHAR(20), and the
     * base IDs are cast to VARCHAR(20) for the IN test. On PostgreSQL the column is cast to bigint
     * for the addition, and the base IDs are cast to citext for the IN test.
     */
    private String getUpdateQueryWithCasting(String tableName, String columnName, String addlQuery, String[] baseTable, boolean isMssql) {
        StringBuilder queryBuilder = new StringBuilder();
        if (isMssql) {
            queryBuilder.append("UPDATE ").append(tableName) // No I18N
                    .append(" SET ").append(columnName).append(" = ").append("CASE WHEN ") // No I18N
                    .append(columnName).append(" LIKE '%[^0-9]%' THEN ").append(columnName).append(" ELSE CAST(CAST(").append(columnName)
                    .append(" AS BIGINT) + ? ").append(" AS VARCHAR(20)) END ") // No I18N
                    .append("WHERE ").append(columnName).append(" IN ( SELECT CAST(").append(baseTable[1]).append(" as VARCHAR(20)) FROM ").append(baseTable[0]).append(" ) ").append(addlQuery); // No I18N
        } else {
            queryBuilder.append("UPDATE ").append(tableName) // No I18N
                    .append(" SET ") // No I18N
                    .append(columnName) // No I18N
                    .append(" = ( (") // No I18N
                    .append(columnName) // No I18N
                    .append("::bigint) + ? ) ") // No I18N
                    .append("WHERE ").append(columnName).append(" IN ( SELECT ").append(baseTable[1]).append("::citext FROM ").append(baseTable[0]).append(" ) ").append(addlQuery); // No I18N
        }
        return queryBuilder.toString();
    }

    /**
     * Adds two System_Properties flags, NFADE_PROBE_NFA_ID_CHANGE and NFADE_CENTRAL_NFA_ID_CHANGE,
     * set to true or false from the collector and central checks; on a non-distributed install
     * both are false.
     */
    public void addNFADEProperty() throws Exception {
        LOGGER.info("IDMigration ::: Going to add NFADE Property for post ppm handling");
        DataObject dobj = DataAccess.constructDataObject();
        Row row = new Row("System_Properties");
        row.set("CATEGORY", "Application");
        row.set("PARAMETER", "NFADE_PROBE_NFA_ID_CHANGE");
        row.set("PARAMVALUE", (isNetFlowDECollector() ? "true" : "false"));
        dobj.addRow(row);
        row = new Row("System_Properties");
        row.set("CATEGORY", "Application");
        row.set("PARAMETER", "NFADE_CENTRAL_NFA_ID_CHANGE");
        row.set("PARAMVALUE", (isNetFlowDECentral() ? "true" : "false"));
        dobj.addRow(row);
        DataAccess.add(dobj);
        LOGGER.info("IDMigration ::: Added NFADE Property for post ppm handling");
    }

    /**
     * On a distributed central server, seeds NFACentral_Properties with the three CS_PARAM_ARRAY
     * parameters at YETTOSTART for each collector except ID -1 and internal collectors. For
     * collectors -1, 1 (internal), 4 and 7 that makes six rows: three for collector 4 and three
     * for collector 7.
     */
    public void addAndUpdateNFACentralTables() throws DataAccessException {
        if (!isNetFlowDECentral()) {
            return;
        }
        LOGGER.info("Going to add NFADE-Central Migration Tables");
        DataObject dObj = DataAccess.constructDataObject();

        String collProp = "Collector_Properties";
        String collID = "COLLECTOR_ID";
        SelectQuery confSel = new SelectQueryImpl(new Table(collProp));
        confSel.addSelectColumn(new Column(collProp, "*"));
        confSel.addSortColumn(new SortColumn(new Column(collProp, collID), true));
        DataObject confDataObj = DataAccess.get(confSel);
        Iterator confIter = confDataObj.getRows(collProp);
        while (confIter.hasNext()) {
            Row colPropRow = (Row) confIter.next();
            long collectorId = (Long) colPropRow.get("COLLECTOR_ID");
            // IS_INTERNAL_COLL is unboxed, so a row with a null value throws NullPointerException
            // here.
            boolean isInternalColl = (Boolean) colPropRow.get("IS_INTERNAL_COLL");
            if (collectorId != -1L && !isInternalColl) {
                for (String parameter : CS_PARAM_ARRAY) {
                    Row row = new Row("NFACentral_Properties");
                    row.set("COLLECTOR_ID", collectorId);
                    row.set("PARAMETER", parameter);
                    row.set("PARAMVALUE", String.valueOf(NFAEEDataMigrationUtil.YETTOSTART));
                    dObj.addRow(row);
                }
            }
        }
        DataAccess.update(dObj);
        LOGGER.info("Added NFADE-Central Migration Tables");
    }
    /**
     * Raw meta tables whose lookup tables are queued for alteration after product start.
     */
    List<String> rawMetaTableList = Arrays.asList(
            "RawMetaTable",
            "QoSFlow_MetaTable",
            "WLCFlow_MetaTable"
    );
    /**
     * Raw meta tables whose open rows updateEndIndexForRawMetaTables closes; this list contains
     * every entry of rawMetaTableList and five more.
     */
    List<String> allRawMetaTableList = Arrays.asList(
            "RawMetaTable",
            "QoSFlow_MetaTable",
            "WLCFlow_MetaTable",
            "MEDIANET_MetaTable",
            "APPFLOW_MetaTable",
            "ArtFlow_MetaTable",
            "QoSDrop_MetaTable",
            "UrlFlow_MetaTable"
    );
    /**
     * Aggregate meta tables, queued twice: current rows (END_INDEX -1) to run during the update,
     * and older rows to run after product start.
     */
    List<String> aggregateMetaTableList = Arrays.asList(
            "NFA_MetaTable",
            "NBAR_MetaTable",
            "QOS_MetaTable",
            "MATCH_QOS_MetaTable",
            "TopStatsMetaTable",
            "AvcAppMetaTable",
            "WlcMetaTable",
            "WLCTopStatsMetaTable"
    );
    /**
     * Meta tables whose lookup tables are all queued to run during the update, whatever their
     * END_INDEX.
     */
    List<String> specialAggregateMetaTable = Arrays.asList(
            "DF_MetaTable"
    );

    /**
     * Data-table migration on a distributed collector, in a fixed order. The tracking table
     * NFAProbeIDMigrationTableList is emptied and open raw rows are closed. Then lookup tables
     * from the file, aggregate, DF and raw meta tables are queued, duplicates are removed and int
     * columns are flagged. NFAEEDataMigrationUtil builds alter queries from calcValueMap, which
     * must already hold the offsets from startNFAIDMigration in this JVM, and a worker runs them.
     * Finally, DF and SpeedTest lookup tables are renamed and a follow-up flag is set.
     */
    public void handleDataTableMigration() throws DataAccessException, IOException, SQLException {
        if (!isNetFlowDECollector()) {
            return;
        }
        LOGGER.log(Level.INFO, "========= NFA Collector Data Tables Migration Started ====================");
        LOGGER.log(Level.INFO, "handleDataTableMigration with isNetFlowDECollector {0}", isNetFlowDECollector());
        this.cleanupMigrationTrackingTable();
        // Runs before the raw lists are read: stamping END_INDEX turns every open raw row into a
        // closed one, so prepareRawTableList(false) picks them up.
        this.updateEndIndexForRawMetaTables();
        this.prepareFileMetaTableList();
        // Current aggregate rows are queued with EXECUTEDURINGPPM; the later call with false
        // queues the rest with EXECUTEAFTERPRODUCTSTART.
        this.prepareAggTableList(true);
        this.prepareDFMetaTableList();
        this.prepareAggTableList(false);
        this.prepareRawTableList(false);
        this.checkAndRemoveDuplicateLookupTableNames();
        this.updateConvertDataTypeColumn(isMssql());
        LOGGER.log(Level.INFO, "========= NFA Collector MetaTables lookup completed ====================");
        
        LOGGER.log(Level.INFO, "Going to initialize NFAEEDataMigrationUtil with calcValueMap {0}", new Object[]{calcValueMap});
        NFAEEDataMigrationUtil probeMigIns = new NFAEEDataMigrationUtil(calcValueMap);
        // Requests alter queries for EXECUTEDURINGPPM entries; entries marked for after product
        // start are not run here and stay in the tracking table.
        ConcurrentLinkedQueue<HashMap> alterQueryMapList1 = probeMigIns.prepareAlterTableQryMapList(NFAEEDataMigrationUtil.EXECUTEDURINGPPM, isNetFlowDECollector(), -1, -1L, isMssql());
        probeMigIns = null;
        this.doNFADataTableMigration(alterQueryMapList1);
        renameLookupTables(isMssql(), "DF_MetaTable", "ROUTER_ID", "LOOKUP_TABLENAME");
        renameLookupTables(isMssql(), "SpeedTest_MetaTable", "SENSOR_ID", "LOOKUP_TABLENAME");
        this.setOneMinFileAndSchRenameProps();
    }

    /**
     * Queues the LOOKUP_TABLENAME values of the raw meta tables; position -1 makes the meta table
     * name the TABLE_NAME.
     */
    private void prepareRawTableList(boolean isCurrentTable) {
        for (String metaTableName : rawMetaTableList) {
            List<List<String>> resultList = this.getResultList(this.getMetaTableSelectQry(metaTableName, "LOOKUP_TABLENAME", isCurrentTable));
            this.addToMigrationTable(metaTableName, resultList, -1, 0 , isCurrentTable ? NFAEEDataMigrationUtil.EXECUTEDURINGPPM : NFAEEDataMigrationUtil.EXECUTEAFTERPRODUCTSTART);
        }
    }

    private void prepareAggTableList(boolean isCurrentTable) {
        for (String metaTableName : aggregateMetaTableList) {
            String selColumnNames = "TABLE_NAME, LOOKUP_TABLENAME";
            int tableNamePosition = 0;
            int lookupTableNamePosition = 1;
            // NBAR_MetaTable, QOS_MetaTable and MATCH_QOS_MetaTable are read for LOOKUP_TABLENAME
            // only, so TABLE_NAME falls back to the meta table name. The other tables are read for
            // TABLE_NAME and LOOKUP_TABLENAME in that order, so positions 0 and 1 apply.
            switch (metaTableName) {
                case "NBAR_MetaTable":
                case "QOS_MetaTable":
                case "MATCH_QOS_MetaTable":
                    selColumnNames = "LOOKUP_TABLENAME";
                    tableNamePosition = -1;
                    lookupTableNamePosition = 0;
                    break;
                default:
                    break;
            }
            List<List<String>> resultList = this.getResultList(this.getMetaTableSelectQry(metaTableName, selColumnNames, isCurrentTable));
            this.addToMigrationTable(metaTableName, resultList, tableNamePosition, lookupTableNamePosition, isCurrentTable ? NFAEEDataMigrationUtil.EXECUTEDURINGPPM : NFAEEDataMigrationUtil.EXECUTEAFTERPRODUCTSTART);
        }
    }

    /**
     * Writes one NFAProbeIDMigrationTableList row per result row, with STATUS YETTOSTART and the
     * given execution type. A tableNamePosition of -1 stores the meta table name as TABLE_NAME. A
     * database error is printed: that meta table's rows are not written, and later lists are still
     * added.
     */
    private void addToMigrationTable(String metaTableName, List<List<String>> resultList, int tableNamePosition, int lookupTableNamePosition, Integer executionType) {
        try {
            DataObject dObj = DataAccess.constructDataObject();
            for (List<String> rowDet : resultList) {
                Row row = new Row("NFAProbeIDMigrationTableList");
                row.set("METATABLE_NAME", metaTableName);
                row.set("TABLE_NAME", tableNamePosition > -1 ? rowDet.get(tableNamePosition) : metaTableName);
                row.set("LOOKUP_TABLENAME", rowDet.get(lookupTableNamePosition));
                row.set("EXECUTION_TYPE", executionType);
                row.set("STATUS", NFAEEDataMigrationUtil.YETTOSTART);
                dObj.addRow(row);
            }
            DataAccess.update(dObj);

        } catch (DataAccessException dae) {
            dae.printStackTrace();
        }
    }

    /**
     * Example: (NFA_MetaTable, "TABLE_NAME, LOOKUP_TABLENAME", true) gives select TABLE_NAME,
     * LOOKUP_TABLENAME from NFA_MetaTable where END_INDEX = -1 order by START_INDEX desc. With
     * false, the condition becomes END_INDEX != -1.
     */
    public String getMetaTableSelectQry(String metaTableName, String selColNames, boolean isCurrentTable) {
        String condition = isCurrentTable ? "END_INDEX = -1" : "END_INDEX != -1";
        return "select " + selColNames + " from " + metaTableName + " where " + condition + " order by START_INDEX desc";
    }

    /**
     * Concatenates the arguments without escaping; whereCrit goes in verbatim after where.
     */
    public String getSelQryWithCriteria(String metaTableName, String selColNames, String whereCrit) {
        return "select " + selColNames + " from " + metaTableName + " where " + whereCrit;
    }

    public String getAllRowsSelectQry(String metaTableName, String selColNames) {
        return "select " + selColNames + " from " + metaTableName;
    }

    /**
     * Finds FileMetaTable tables by name prefix. On PostgreSQL, pg_stat_user_tables holds
     * lower-case names, so the pattern is lower-case there; MSSQL reads INFORMATION_SCHEMA.TABLES
     * instead.
     */
    private String getFileMetaTableLookupQuery() throws IOException {
        if (!this.isMssql()) {
            return "select relname from pg_stat_user_tables where relname like 'filemetatable%' "; // No I18N
        }
        return "select TABLE_NAME from INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME like 'FileMetaTable%' "; // No I18N
    }

    /**
     * The single result column becomes LOOKUP_TABLENAME and FileMetaTable the meta table name; all
     * of these run during the update.
     */
    private void prepareFileMetaTableList() {
        try {
            int tableNamePosition = -1;
            int lookupTableNamePosition = 0;
            List<List<String>> resultList = this.getResultList(this.getFileMetaTableLookupQuery());
            this.addToMigrationTable("FileMetaTable", resultList, tableNamePosition, lookupTableNamePosition, NFAEEDataMigrationUtil.EXECUTEDURINGPPM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareDFMetaTableList() {
        for (String metaTableName : specialAggregateMetaTable) {
            String selColumnNames = "LOOKUP_TABLENAME";
            int tableNamePosition = -1;
            int lookupTableNamePosition = 0;
            List<List<String>> resultList = this.getResultList(this.getAllRowsSelectQry(metaTableName, selColumnNames));
            this.addToMigrationTable(metaTableName, resultList, tableNamePosition, lookupTableNamePosition, NFAEEDataMigrationUtil.EXECUTEDURINGPPM);
        }
    }

    /**
     * Closes the open rows of each raw meta table by changing END_INDEX from -1 to the current
     * time in milliseconds. There is one update per table, so a table that fails does not stop the
     * others.
     */
    private void updateEndIndexForRawMetaTables() {
        LOGGER.log(Level.INFO, "Going to update END_INDEX for All RawMetaTable List");
        long endIndex = System.currentTimeMillis();
        for (String tableName : allRawMetaTableList) {
            try {
                String qry = "update " + tableName + " set END_INDEX = " + endIndex + " where END_INDEX = -1";
                this.executeUpdateQry(qry);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LOGGER.log(Level.INFO, "--------------------------------------");
    }

    /**
     * Groups the tracking table by upper-cased LOOKUP_TABLENAME and deletes the extra rows when
     * any group has more than one. If the check fails, the error is printed and the migration
     * continues with the duplicates in place.
     */
    private void checkAndRemoveDuplicateLookupTableNames() {
        try {
            LOGGER.log(Level.INFO, "Going to verify duplicate entries in {0}", "NFAProbeIDMigrationTableList");
            String selQry = "select UPPER(LOOKUP_TABLENAME), count(ID) from NFAProbeIDMigrationTableList group by UPPER(LOOKUP_TABLENAME) having count(ID) > 1";
            List<List<String>> resultList = this.getResultList(selQry);
            for (List<String> resLst : resultList) {
                LOGGER.log(Level.INFO, "Duplicate Entries: {0}", resLst);
            }
            if (!resultList.isEmpty()) {
                LOGGER.log(Level.INFO, "Duplicate LOOKUP_TABLENAME found, Going to remove it");
                removeDuplicateLookupTableNames();
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * Keeps the row with the smallest ID for each case-insensitive name. For example, RawTable_1
     * at ID 4 and RAWTABLE_1 at ID 9 leave only ID 4.
     */
    private void removeDuplicateLookupTableNames() throws SQLException {
        String delQry = "delete from NFAProbeIDMigrationTableList where ID not in (select min(ID) from NFAProbeIDMigrationTableList group by UPPER(LOOKUP_TABLENAME))";
        int tableCount = executeUpdateQry(delQry);
        LOGGER.log(Level.INFO, "{0} duplicate lookup_tablenames has been cleared", tableCount);
    }

    /**
     * Sets CONVERT_DATATYPE = '1' on tracking rows whose lookup table has one of the listed ID
     * columns with a 32-bit integer type: int on MSSQL, integer on PostgreSQL. The MSSQL form
     * lower-cases both table and column names. The PostgreSQL form relies on information_schema
     * holding lower-case names and lower-cases only LOOKUP_TABLENAME.
     */
    private void updateConvertDataTypeColumn(boolean isMSSQL) throws SQLException {
        String updateQry = null;
        if (isMSSQL) {
            updateQry = "update NFAProbeIDMigrationTableList set CONVERT_DATATYPE = '1' where LOOKUP_TABLENAME in (select distinct(LOOKUP_TABLENAME) from information_schema.columns inner join NFAProbeIDMigrationTableList on lower(information_schema.columns.table_name) = lower(NFAProbeIDMigrationTableList.LOOKUP_TABLENAME) where lower(column_name) in ('src_if', 'dst_if', 'if_id', 'interface_id', 'ip_group_id', 'router_id', 'rid', 'apmac_id', 'ap_macid', 'ssid_id') and data_type = 'int' ); ";
        } else {
            updateQry = "update NFAProbeIDMigrationTableList set CONVERT_DATATYPE = '1' where LOOKUP_TABLENAME in (select distinct(LOOKUP_TABLENAME) from information_schema.columns inner join NFAProbeIDMigrationTableList on information_schema.columns.table_name = lower(NFAProbeIDMigrationTableList.LOOKUP_TABLENAME) where column_name in ('src_if', 'dst_if', 'if_id', 'interface_id', 'ip_group_id', 'router_id', 'rid', 'apmac_id', 'ap_macid', 'ssid_id') and data_type = 'integer' ); ";
        }
        int tableCount = this.executeUpdateQry(updateQry);
        LOGGER.log(Level.INFO, "{0} Data tables found with integer data type, It will converted from int to bigint during migration", tableCount);
    }

    /**
     * Empties the tracking table so that each run builds its list from scratch.
     */
    private void cleanupMigrationTrackingTable() throws SQLException {
        String delQry = "delete from NFAProbeIDMigrationTableList";// No I18N
        int tableCount = this.executeUpdateQry(delQry);
        LOGGER.log(Level.INFO, "{0} Old entries from {1} has been cleared.", new Object[]{tableCount, "NFAProbeIDMigrationTableList"});
    }

    /**
     * Adds NFADE_COLLECTOR_ONEMIN_SCH_FILE_RENAME_NEEDED=true to System_Properties as the last
     * data-table migration step.
     */
    private void setOneMinFileAndSchRenameProps() throws DataAccessException {
        Row row = new Row("System_Properties");
        row.set("CATEGORY", "Application");
        row.set("PARAMETER", "NFADE_COLLECTOR_ONEMIN_SCH_FILE_RENAME_NEEDED");
        row.set("PARAMVALUE", "true");
        DataObject dobj = DataAccess.constructDataObject();
        dobj.addRow(row);
        DataAccess.add(dobj);
    }

    /**
     * Runs the queued alter-query maps on a fixed pool with one worker, and blocks until the queue
     * is drained and the worker is idle, reporting progress every two seconds. An empty queue
     * returns at once, which also keeps the percentage below from dividing by zero.
     */
    public void doNFADataTableMigration(ConcurrentLinkedQueue<HashMap> alterQueryMapList) {
        if (alterQueryMapList.isEmpty()) {
            LOGGER.info("AlterQueryMapList is empty, returning ");
            return;
        }
        long startTime = System.currentTimeMillis();
        int totalQueriesCnt = alterQueryMapList.size();
        LOGGER.info("Starting NFA table migration queyList size = " + totalQueriesCnt);
        int opmeeTableMigrationExecutorSize = 1;
        ThreadPoolExecutor queryExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(opmeeTableMigrationExecutorSize);
        for (int i = 0; i < opmeeTableMigrationExecutorSize; i++) {
            queryExecutor.submit(new NFATableMigrationThread(alterQueryMapList, null, "Th" + (i + 1)));
        }
        // Both conditions are needed: the queue is empty as soon as the last map is polled, while
        // that map's queries may still be running on the worker.
        while (queryExecutor.getActiveCount() != 0 || !alterQueryMapList.isEmpty()) {
            try {
                int executedCount = totalQueriesCnt - alterQueryMapList.size();
                // executedCount counts maps already taken from the queue, including the one in
                // progress. With 8 maps and 3 polled, the bar shows 3 of 8 and 37 percent, because
                // integer division rounds down.
                this.showProgress("NetFlow table migration is in progress.", executedCount + " of " + totalQueriesCnt + " tables migrated. Please wait...", ((executedCount * 100) / totalQueriesCnt));
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // shutdown lets the idle worker thread end, and the final progress call sets 60 percent.
        queryExecutor.shutdown();
        LOGGER.info("NFA table migration completed. Total time taken = " + (System.currentTimeMillis() - startTime) + " ms");
        this.showProgress("Post invocation in progress", "Applying DB Level Changes", 60);

    }

    /**
     * Worker that takes maps from the shared queue until it is empty, using one connection for all
     * of them. Each map supplies qryList and may also carry tableDebugMessage, lookupTableName,
     * tableName, metaTableName, updateExecutionStatus and tableID.
     */
    private class NFATableMigrationThread implements Runnable {

        private ConcurrentLinkedQueue<HashMap> alterQueryMapList = null;
        private LinkedList whereCri = null;
        private String threadName = "th1";

        public NFATableMigrationThread(ConcurrentLinkedQueue<HashMap> alterQueryMapList, LinkedList whereCri, String threadName) {
            this.alterQueryMapList = alterQueryMapList;
            this.whereCri = whereCri;
            this.threadName = threadName;
        }

        @Override
        public void run() {
            Connection conn = null;
            PreparedStatement pstmt = null;
            try {
                conn = RelationalAPI.getInstance().getConnection();
                // ConcurrentLinkedQueue.poll removes and returns the head, or null when the queue
                // is empty, which ends the loop.
                HashMap alterQueryMap = alterQueryMapList.poll();
                while (alterQueryMap != null) {
                    List<String> alterQryList = (List<String>) alterQueryMap.get("qryList");
                    String qry = null;
                    boolean isSuccess = true;
                    String errorMessage = null;
                    try {
                        if (!alterQryList.isEmpty()) {
                            if (alterQueryMap.containsKey("tableDebugMessage")) {
                                LOGGER.log(Level.INFO, "{0}", alterQueryMap.get("tableDebugMessage"));
                            }
                            // addIndexAndConstraintQry receives the map and connection before any
                            // statement in the list runs.
                            NFAEEDataMigrationUtil.addIndexAndConstraintQry(alterQueryMap, conn);
                            // Statements run in list order. The first failure skips the rest of
                            // this map's list and is recorded, and then the worker moves on to the
                            // next map.
                            for (int i = 0; i < alterQryList.size(); i++) {
                                qry = alterQryList.get(i);
                                LOGGER.log(Level.INFO, "{0} Executing: {1}", new Object[]{threadName, qry});
                                long stTime = System.currentTimeMillis();
                                pstmt = conn.prepareStatement(qry);
                                try {
                                    pstmt.executeUpdate();
                                } finally {
                                    pstmt.close();
                                }
                                LOGGER.log(Level.INFO, "{0} Executed for {1} in {2} ms", new Object[]{threadName, alterQueryMap.get("lookupTableName"), (System.currentTimeMillis() - stTime)});
                            }
                        } else {
                            LOGGER.log(Level.INFO, "Alter table query is empty for {0} - {1} of {2}", new Object[]{alterQueryMap.get("lookupTableName"), alterQueryMap.get("tableName"), alterQueryMap.get("metaTableName")});
                        }
                    } catch (Exception e) {
                        isSuccess = false;
                        errorMessage = e.getMessage();
                        LOGGER.log(Level.INFO, "{0} Exception {1}, alterQryList {2}", new Object[]{threadName, errorMessage, NFAEEDataMigrationUtil.getAlterQueryStringForErrorTracking(alterQryList, false)});
                    } finally {
                        // The status is written back only when the map sets updateExecutionStatus
                        // to TRUE, with tableID identifying the tracking row. A failure to write
                        // the status is printed and does not stop the worker.
                        if (Boolean.TRUE.equals(alterQueryMap.get("updateExecutionStatus"))) {
                            try {
                                updateAlterTableStatus(conn, (Long) alterQueryMap.get("tableID"), isSuccess, errorMessage, alterQryList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    alterQueryMap = alterQueryMapList.poll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (pstmt != null) {
                        pstmt.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends progress to the installer UI when the system property mode is true, as read by
     * Boolean.getBoolean, and to the regular update progress otherwise.
     */
    private void showProgress(String onGoingProcess, String currentStatus, int percent) {
        if (Boolean.getBoolean("mode")) {
            UpdateManagerUtil.updateInstallUIProgress(percent, currentStatus, onGoingProcess);
        } else {
            UpdateManagerUtil.updateProgress(percent, currentStatus, onGoingProcess);
        }
    }

    /**
     * Sets the tracking row's STATUS to COMPLETEDSUCCESSFULLY or ERROROCCURRED. On error it also
     * stores the message cut to its first 597 characters, so a 1,000-character message keeps 597
     * and a 40-character one stays whole. It stores the failed query text from
     * NFAEEDataMigrationUtil as well.
     */
    private void updateAlterTableStatus(Connection conn, Long tableID, boolean isSuccess, String errorMessage, List<String> queryList) throws DataAccessException {
        UpdateQueryImpl upQry = new UpdateQueryImpl("NFAProbeIDMigrationTableList");
        upQry.setCriteria(new Criteria(new Column("NFAProbeIDMigrationTableList", "ID"), tableID, 0));
        if (isSuccess) {
            upQry.setUpdateColumn("STATUS", NFAEEDataMigrationUtil.COMPLETEDSUCCESSFULLY);
        } else {
            upQry.setUpdateColumn("STATUS", NFAEEDataMigrationUtil.ERROROCCURRED);
            upQry.setUpdateColumn("ERROR_TRACE", errorMessage == null ? null : errorMessage.substring(0, Math.min(errorMessage.length(), 597)));
            upQry.setUpdateColumn("ERROR_QUERY", NFAEEDataMigrationUtil.getAlterQueryStringForErrorTracking(queryList, true));
        }
        DataAccess.update(upQry);
    }

    /**
     * Runs a select on its own connection and returns the rows as lists of column strings. Errors
     * are printed rather than thrown, so a failing query looks like an empty result, or a partial
     * one if some rows were read before the failure.
     */
    private List<List<String>> getResultList(String selQuery) {
        PreparedStatement stmt = null;
        Connection conn = null;
        ResultSet rs = null;
        List<List<String>> resultList = new ArrayList<>();
        try {
            conn = RelationalAPI.getInstance().getConnection();
            LOGGER.log(Level.INFO, "Executing: {0}", selQuery);
            stmt = conn.prepareStatement(selQuery);
            rs = stmt.executeQuery();
            ResultSetMetaData rsMetaData = rs.getMetaData();
            int columnCount = rsMetaData.getColumnCount();
            while (rs.next()) {
                List<String> rowList = new ArrayList<>();
                for (int i = 1; i <= columnCount; i++) {
                    rowList.add(rs.getString(i));
                }
                resultList.add(rowList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return resultList;
    }

    /**
     * Runs one update on its own connection and returns the affected row count; SQL errors are
     * printed and rethrown after cleanup.
     */
    private int executeUpdateQry(String updateQry) throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        int updatedCount = -1;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            LOGGER.log(Level.INFO, "Executing: {0}", updateQry);
            pstmt = conn.prepareStatement(updateQry);
            updatedCount = pstmt.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return updatedCount;
    }

    /**
     * Renames the lookup tables listed in the meta table. The new name comes from
     * NFAFlowSequenceNumber for DF_MetaTable, or from SpeedTestUtil for SpeedTest_MetaTable, based
     * on the row's ID column. Rows whose current name already equals the derived one, ignoring
     * case, are skipped. The renames run one by one, and a failed rename is printed without
     * stopping the others; afterwards the new names are stored back in the meta table in one
     * update.
     */
    private void renameLookupTables(boolean isMSSQL, String metaTableName, String idColName, String lookupColName) {
        try {
            LOGGER.log(Level.INFO, "Going to rename {0} lookup tables for NFA Collector", metaTableName);
            DataObject dObj = DataAccess.get(metaTableName, (Criteria) null);
            Iterator<Row> iter = dObj.getRows(metaTableName);
            ArrayList<String> renameQryList = new ArrayList<>();
            while (iter.hasNext()) {
                Row row = iter.next();
                Long routerID = (Long) row.get(idColName);
                String oldTableName = (String) row.get(lookupColName);
                String newTableName = null;
                if ("DF_MetaTable".equalsIgnoreCase(metaTableName)) {
                    newTableName = NFAFlowSequenceNumber.getInstance().getTableName(routerID);
                } else if ("SpeedTest_MetaTable".equalsIgnoreCase(metaTableName)) {
                    newTableName = SpeedTestUtil.getInstance().getTableName(routerID);
                }
                if (oldTableName != null && oldTableName.equalsIgnoreCase(newTableName)) {
                    LOGGER.log(Level.INFO, "old table name {0} and new table name {1} is same, So skipping the rename operation. This table may be a Cloud Device table.", new Object[]{oldTableName, newTableName});
                    continue;
                }
                renameQryList.add(NFAEEDataMigrationUtil.getRenameQry(isMSSQL, oldTableName, newTableName));
                row.set(lookupColName, newTableName);
                dObj.updateRow(row);
            }
            for (String renameQry : renameQryList) {
                try {
                    executeUpdateQry(renameQry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LOGGER.log(Level.INFO, "Going to update {0}", dObj);
            DataAccess.update(dObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the distinct table names from all six ID arrays into one comma-separated string for
     * the MSSQL constraint toggles. HashSet order is unspecified, which does not matter because
     * each table is toggled independently.
     */
    private String getAllTableListAsString() {
        Set<String> tableSet = new HashSet<>();
        String[][][] allTables = {
            ROUTER_TABLE_ARRAY,
            INTF_TABLE_ARRAY,
            CLOUDINTF_TABLE_ARRAY,
            NPS_SENSOR_TABLE_ARRAY,
            SSID_TABLE_ARRAY,
            AS_TABLE_ARRAY
        };
        for (String[][] tableArr : allTables) {
            for (String[] row : tableArr) {
                tableSet.add(row[0]);
            }
        }
        return String.join(",", tableSet);
    }

    /**
     * Deletes conf/netflow/view.properties under the product root; an absent file is not an error.
     */
    private void deleteNetFlowViewProperties() throws Exception {
        Files.deleteIfExists(Paths.get(PureUtils.rootDir + File.separator + "conf" + File.separator + "netflow" + File.separator + "view.properties"));
    }
}
