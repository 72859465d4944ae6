/*
 * Runs one-off setup and upgrade steps for the OpUtils module, each as a separate public method on
 * a lazily created singleton. Most steps read or rewrite rows through DataAccess: tool-to-task
 * mappings and their schedules, publish column names, static and system properties, module flags,
 * subnet credentials, AD domain scan status and Owner rows. Other steps work on files and
 * processes: they delete tray icon executables, add-on license XML files and MIB files, rewrite
 * the brand properties file, run the tray icon batch script, and upgrade Nmap on a worker thread
 * with a time limit. The step methods catch and log their own exceptions, so a failing step does
 * not throw into its caller.
 */
package com.adventnet.netutils.fw;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.message.handler.OPUMsgHandler;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.nmap.utils.NmapUpgradeUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Holds no per-call state, since its only fields are static, so every caller works through the one
 * shared instance.
 */
public class OpUtilsPostProcessor {

    /**
     * Shared by all methods and by the Nmap upgrade task. Most messages, including plain progress
     * messages, are logged at WARNING.
     */
    private static Logger logger = Logger.getLogger(OpUtilsPostProcessor.class.getName());
    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static OpUtilsPostProcessor oputilsPostProcessor = null;

    /**
     * Synchronized so that two threads making the first call at the same moment cannot each create
     * an instance. Later calls return the same object.
     */
    public static synchronized OpUtilsPostProcessor getInstance() {
        if (oputilsPostProcessor == null) {
            oputilsPostProcessor = new OpUtilsPostProcessor();
        }
        return oputilsPostProcessor;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private OpUtilsPostProcessor() {
    }

    /**
     * Makes sure that each of the three workflow tasks for config file viewing, bandwidth data
     * dump and bandwidth monitoring has a matching OpUtilsToolToTask row, plus schedule rows where
     * needed. It inserts only mappings that are missing, so running it again adds nothing for
     * tools that are already mapped.
     */
    public void addNetworkingToolsTasks() {
        try {
            // Removes old mappings and task rows for scheduled reports and database backup first.
            // Any failure here is swallowed so that the mapping work below still runs.
            try {
                Criteria criteria = new Criteria(new Column("OpUtilsToolToTask", "WFTOOL_ID"), new String[]{"SPM_SCHREP_", "FB_DATABASE_BACKUP"}, 8);
                DataAccess.delete("OpUtilsToolToTask", criteria);
                criteria = new Criteria(new Column("TaskEngine_Task", "TASK_NAME"), new String[]{"SCHEDULED_REPORTwflow", "FB_DATABASE_BACKUPwflow"}, 8);
                DataAccess.delete("TaskEngine_Task", criteria);
            } catch (Exception e) {

            }
            // Selects the mapping rows that may already exist for the three tools. They are loaded
            // once and then looked up in memory inside the loop, not queried again for each task.
            Criteria criteria = new Criteria(new Column("OpUtilsToolToTask", "WFTOOL_ID"), new String[]{"CONFIGFILEVIEWER", "BM_DATADUMP", "BANDWIDTH_MONITOR"}, 8);
            // Loading TaskEngine_Task and Scheduled_Task together in one DataObject lets the loop
            // find a task's schedule row without another query.
            List tableNames = new ArrayList();
            tableNames.add("TaskEngine_Task");
            tableNames.add("Scheduled_Task");

            DataObject toolToTaskObj = DataAccess.get("OpUtilsToolToTask", criteria);
            criteria = new Criteria(new Column("TaskEngine_Task", "TASK_NAME"), new String[]{"CONFIGFILEVIEWERwflow", "BM_DATADUMPwflow", "BANDWIDTH_MONITORwflow"}, 8);
            DataObject taskEngObj = DataAccess.get(tableNames, criteria);

            Iterator itr = taskEngObj.getRows("TaskEngine_Task");
            while (itr.hasNext()) {
                Row taskEngineRow = (Row) itr.next();
                if (taskEngineRow != null) {
                    // Prefixing with an empty string turns a null value into the text "null",
                    // which matches no branch below. The ID string is later parsed back into a
                    // Long.
                    String taskName = "" + taskEngineRow.get("TASK_NAME");
                    String taskId = "" + taskEngineRow.get("TASK_ID");

                    // Matches the Scheduled_Task row by TASK_ID to find the SCHEDULE_ID. The
                    // BM_DATADUMP and BANDWIDTH_MONITOR branches use that ID as the key for their
                    // scheduler rows.
                    criteria = new Criteria(new Column("Scheduled_Task", "TASK_ID"), new Long(taskId), 0);
                    Row scheduledTaskRow = taskEngObj.getRow("Scheduled_Task", criteria);
                    String scheduleId = "" + scheduledTaskRow.get("SCHEDULE_ID");

                    // Task names are compared without regard to case, so a row stored in a
                    // different letter case still takes the right branch.
                    if (taskName.equalsIgnoreCase("CONFIGFILEVIEWERwflow")) {
                        criteria = new Criteria(new Column("OpUtilsToolToTask", "WFTOOL_ID"), new String[]{"CONFIGFILEVIEWER"}, 8);
                        Row toolToTaskRow = toolToTaskObj.getRow("OpUtilsToolToTask", criteria);
                        // Inserts only when no mapping exists for this tool. An existing row is
                        // left untouched, even if its fields differ from the values set here.
                        if (toolToTaskRow == null) {
                            // Each insert has its own try, so a failed insert for one tool is
                            // logged and the loop goes on to the next task.
                            try {
                                toolToTaskRow = new Row("OpUtilsToolToTask");
                                toolToTaskRow.set("TOOL_ID", "CONFIGFILEVIEWER");
                                toolToTaskRow.set("TOOLNAME", "Config File Manager");
                                toolToTaskRow.set("WFTOOL_ID", "CONFIGFILEVIEWER");
                                toolToTaskRow.set("TASK_ID", new Long(taskId));
                                toolToTaskRow.set("TYPE", "Daily");

                                // A config file viewer mapping adds no scheduler rows. Its type is
                                // Daily, not Minutely.
                                DataObject dataObject = new WritableDataObject();
                                dataObject.addRow(toolToTaskRow);
                                DataAccess.add(dataObject);
                            } catch (Exception e) {
                                logger.log(Level.WARNING, "Exception occurred while adding CONFIGFILEVIEWER tool to task mapping in addNetworkingToolsTasks() in OpUtilsPostProcessor.java", e);
                            }
                        }
                    } else if (taskName.equalsIgnoreCase("BM_DATADUMPwflow")) {
                        criteria = new Criteria(new Column("OpUtilsToolToTask", "WFTOOL_ID"), new String[]{"BM_DATADUMP"}, 8);
                        Row toolToTaskRow = toolToTaskObj.getRow("OpUtilsToolToTask", criteria);
                        if (toolToTaskRow == null) {
                            try {
                                toolToTaskRow = new Row("OpUtilsToolToTask");
                                toolToTaskRow.set("TOOL_ID", "BANDWIDTH_MONITOR");
                                toolToTaskRow.set("TOOLNAME", "BW Data compressor");
                                toolToTaskRow.set("WFTOOL_ID", "BM_DATADUMP");
                                toolToTaskRow.set("TASK_ID", new Long(taskId));
                                toolToTaskRow.set("TYPE", "Minutely");

                                // The data dump gets three rows in one add: the mapping, an
                                // OputilsScheduler row and a Periodic row. All three share the
                                // schedule ID taken from Scheduled_Task.
                                Row opuScheRow = new Row("OputilsScheduler");
                                opuScheRow.set("SCHEDULE_ID", new Long(scheduleId));
                                opuScheRow.set("RECURRENCE_DETAILS", "On 00 : 10, every 15 minutes(s)");
                                opuScheRow.set("RECURRENCE_TYPE", "Minutely");

                                Row periodicRow = new Row("Periodic");
                                periodicRow.set("SCHEDULE_ID", new Long(scheduleId));
                                // The period of 15 matches the "every 15 minutes" text in
                                // RECURRENCE_DETAILS above.
                                periodicRow.set("TIME_PERIOD", new Long("15"));
                                // The start date is the current time in epoch milliseconds, taken
                                // when the row is built.
                                periodicRow.set("START_DATE", Calendar.getInstance().getTimeInMillis());

                                DataObject dataObject = new WritableDataObject();
                                dataObject.addRow(toolToTaskRow);
                                dataObject.addRow(opuScheRow);
                                dataObject.addRow(periodicRow);
                                DataAccess.add(dataObject);
                            } catch (Exception e) {
                                logger.log(Level.WARNING, "Exception occurred while adding BM_DATADUMP tool to task mapping in addNetworkingToolsTasks() in OpUtilsPostProcessor.java", e);
                            }
                        }
                    } else if (taskName.equalsIgnoreCase("BANDWIDTH_MONITORwflow")) {
                        criteria = new Criteria(new Column("OpUtilsToolToTask", "WFTOOL_ID"), new String[]{"BANDWIDTH_MONITOR"}, 8);
                        Row toolToTaskRow = toolToTaskObj.getRow("OpUtilsToolToTask", criteria);
                        if (toolToTaskRow == null) {
                            try {
                                toolToTaskRow = new Row("OpUtilsToolToTask");
                                toolToTaskRow.set("TOOL_ID", "BANDWIDTH_MONITOR");
                                toolToTaskRow.set("TOOLNAME", "Band Width Monitor");
                                toolToTaskRow.set("WFTOOL_ID", "BANDWIDTH_MONITOR");
                                toolToTaskRow.set("TASK_ID", new Long(taskId));
                                toolToTaskRow.set("TYPE", "Minutely");

                                // Unlike the data dump, the bandwidth monitor gets only a
                                // scheduler row with a 5-minute recurrence text. No Periodic row
                                // is added here.
                                Row opuScheRow = new Row("OputilsScheduler");
                                opuScheRow.set("SCHEDULE_ID", new Long(scheduleId));
                                opuScheRow.set("RECURRENCE_DETAILS", "On 00 : 10, every 5 minutes(s)");
                                opuScheRow.set("RECURRENCE_TYPE", "Minutely");

                                DataObject dataObject = new WritableDataObject();
                                dataObject.addRow(toolToTaskRow);
                                dataObject.addRow(opuScheRow);
                                DataAccess.add(dataObject);
                            } catch (Exception e) {
                                logger.log(Level.WARNING, "Exception occurred while adding BANDWIDTH_MONITOR tool to task mapping in addNetworkingToolsTasks() in OpUtilsPostProcessor.java", e);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Reached when the fetch or the loop itself fails. The remaining tasks in the
            // iteration are then skipped.
            logger.log(java.util.logging.Level.WARNING, "Exception Occurred in addNetworkingToolsTasks() in OpUtilsPostProcessor.java, {0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Renames three publish column entries from the SNMPInterface table to OpUtilsSNMPInterface
     * and rewrites their quoted aliases to match.
     */
    public void updateSPMPublishColumnName() {
        try {
            SelectQuery selQuery = new SelectQueryImpl(new Table("OPPublishColumns"));
            selQuery.addSelectColumn(new Column(null, "*"));

            // Fetches only the rows that still carry one of the old names. After a successful run
            // nothing matches, so later calls do nothing.
            Criteria criteria = new Criteria(new Column("OPPublishColumns", "ColumnName"), new String[]{"SNMPInterface.IFINDEX", "SNMPInterface.IFSPEED", "SNMPInterface.IFDESCR"}, 8);
            selQuery.setCriteria(criteria);
            DataObject dataObject = DataAccess.get(selQuery);
            // Each of the three rows is looked up separately because any subset of them may exist.
            // A missing row is simply skipped.
            if (dataObject != null && dataObject.size("OPPublishColumns") > 0) {
                criteria = new Criteria(new Column("OPPublishColumns", "ColumnName"), "SNMPInterface.IFINDEX", 0);
                Row row = dataObject.getRow("OPPublishColumns", criteria);
                if (row != null) {
                    // The alias is written with each part in double quotes, for example
                    // "OpUtilsSNMPInterface"."IFINDEX" for the IFINDEX row.
                    row.set("ColumnName", "OpUtilsSNMPInterface.IFINDEX");
                    row.set("ColumnAlias", "\"OpUtilsSNMPInterface\".\"IFINDEX\"");
                    dataObject.updateRow(row);
                }
                criteria = new Criteria(new Column("OPPublishColumns", "ColumnName"), "SNMPInterface.IFSPEED", 0);
                row = dataObject.getRow("OPPublishColumns", criteria);
                if (row != null) {
                    row.set("ColumnName", "OpUtilsSNMPInterface.IFSPEED");
                    row.set("ColumnAlias", "\"OpUtilsSNMPInterface\".\"IFSPEED\"");
                    dataObject.updateRow(row);
                }
                criteria = new Criteria(new Column("OPPublishColumns", "ColumnName"), "SNMPInterface.IFDESCR", 0);
                row = dataObject.getRow("OPPublishColumns", criteria);
                if (row != null) {
                    row.set("ColumnName", "OpUtilsSNMPInterface.IFDESCR");
                    row.set("ColumnAlias", "\"OpUtilsSNMPInterface\".\"IFDESCR\"");
                    dataObject.updateRow(row);
                }
                // One update writes every row changed above, so the renames are saved together or
                // not at all.
                DataAccess.update(dataObject);
            }
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occurred in updateSPMPublishColumnName123059() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Resets the license-reached flags for IPAM and the switch port mapper to "0". If the first
     * call throws, the second one does not run.
     */
    public void updateLicenseCheckProperty() {
        try {
            CommonUtil.updateStaticPropertyValue("IPAM_IS_LICENSE_REACHED", "0");
            CommonUtil.updateStaticPropertyValue("SPM_IS_LICENSE_REACHED", "0");
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occurred in updateLicenseCheckInDataBase() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Installs the tray icon only on Windows when the proType system property is OPUTILS, and only
     * once. The TrayIconStatus static property records that the install succeeded.
     */
    public void installOpUtilsTrayIcon() {
        FileOutputStream defaultRebrandOutput = null;
        try {
            String osName = System.getProperty("os.name");
            String edition = System.getProperty("proType");
            logger.log(java.util.logging.Level.WARNING, "installOpUtilsTrayIcon method:: Trayicon intall osName : {0} , edition : {1}", new Object[]{osName, edition});
            // A missing os.name or proType property throws here, and the outer catch logs it.
            if (osName.startsWith("Win") && edition.equals("OPUTILS")) {
                String productHome = PureUtils.rootDir + File.separator;
                // Icon executables of other modules are deleted from the bin folder on every
                // matching run, even when the icon is already installed.
                deleteOtherModuleTrayIcon(productHome + "bin" + File.separator);
                String statusVal = CommonUtil.getStaticPropertyValue("TrayIconStatus");
                logger.log(java.util.logging.Level.WARNING, "OpUtils TrayIconStatus in db : {0}", statusVal);
                // A null status means no earlier run recorded a successful install. Once the row
                // holds "true", this whole block is skipped.
                if (statusVal == null) {
                    File defaultRebrandFile = new File(productHome + "conf" + File.separator + "OpManager" + File.separator + "DefaultBrandProps.properties");
                    Properties defaultBrandProps = new Properties();
                    // The existing brand properties are loaded first, so that storing them again
                    // changes only the tray display name.
                    try (FileInputStream defaultRebrandInput = new FileInputStream(defaultRebrandFile)) {
                        defaultBrandProps.load(defaultRebrandInput);
                    }
                    defaultBrandProps.setProperty("trayDisplayName", "CalvoDex OpUtils");
                    // The output stream is kept in a field declared before the try, so the finally
                    // block can close it.
                    defaultRebrandOutput = new FileOutputStream(defaultRebrandFile);
                    defaultBrandProps.store(defaultRebrandOutput, null);
                    // Removes any existing icon before adding the shortcut. The result of the
                    // removal is ignored, and only the add decides success.
                    runTrayIconCommand("removeTrayIcon");
                    boolean result = runTrayIconCommand("addTrayIconShortcut");
                    // The status row is written only after the add succeeds. After a failure the
                    // next call tries the whole install again.
                    if (result) {
                        DataObject dobj = DataAccess.constructDataObject();
                        Row sRow = new Row("StaticProperty");
                        sRow.set("KEY", "TrayIconStatus");
                        sRow.set("VALUE", "true");
                        dobj.addRow(sRow);
                        DataAccess.add(dobj);
                    } else {
                        logger.log(java.util.logging.Level.WARNING, "Unable to install OpUtils Tray Icon....");
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occurred in installOpUtilsTrayIcon() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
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
     * Runs trayIcon.bat from the bin directory with the arguments for the given action. Returns
     * true only when the script exits with code 0 within the time limit.
     */
    private boolean runTrayIconCommand(String trayIconAction) {
        try {
            List<String> cmdList = new ArrayList<>();
            // The script path is wrapped in quotes so that a bin directory whose path contains
            // spaces still forms a single argument.
            cmdList.add("\"" + FileConstants.BIN_DIR + "trayIcon.bat\"");
            if (trayIconAction.equalsIgnoreCase("removeTrayIcon")) {
                cmdList.add("-r");
                cmdList.add("l");
            } else if (trayIconAction.equalsIgnoreCase("addTrayIconShortcut")) {
                cmdList.add("-shortcut");
                cmdList.add("7");
            } else {
                // Any action other than the two known ones returns false without starting a
                // process.
                return false;
            }
            logger.log(java.util.logging.Level.WARNING, "Execution command :: {0} in runTrayIconCommand() in OpUtilsPostProcessor.java ", cmdList);
            ProcessBuilder pb = new ProcessBuilder(cmdList);
            // The working directory comes from the server.dir system property plus bin, which is
            // separate from FileConstants.BIN_DIR used for the script path.
            pb.directory(new File(System.getProperty("server.dir") + File.separator + "bin"));
            pb.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            Process p = pb.start();
            // The error stream is closed at once and standard output goes to this JVM's output, so
            // the child process's output needs no reading loop here.
            p.getErrorStream().close();
            long now = System.currentTimeMillis();
            // Add waiting time
            long timeoutInMillis = 90000;
            long finish = now + timeoutInMillis;
            boolean timedOut = false;
            // Polls every 10 ms. After the deadline it calls destroy and keeps polling until the
            // process has actually exited, so exitValue below cannot throw.
            while (isAlive(p)) {
                Thread.sleep(10);
                if (System.currentTimeMillis() > finish) {
                    p.destroy();
                    timedOut = true;
                }
            }
            // A timed-out run counts as failure even if the destroyed process reports exit code 0.
            return !timedOut && p.exitValue() == 0;
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occurred in runTrayIconCommand() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the process is still running.
     * That exception is turned into true, and a normal return into false.
     */
    public boolean isAlive(Process p) {
        try {
            p.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    /**
     * Removes the listed tray icon executables from the given directory when they exist. The
     * result of each delete is ignored.
     */
    private void deleteOtherModuleTrayIcon(String dir) {
        try {
            String[] otherModules = {"OpManagerTrayIcon.exe", "OpManagerProbeTrayIcon.exe", "OpManagerCentralTrayIcon.exe", "FirewallAnalyzerTrayIcon.exe", "NetFlowAnalyzerTrayIcon.exe", "NetworkConfigurationManagerTrayIcon.exe", "OpManagerPlusCentralTrayIcon.exe", "OpManagerPlusProbeTrayIcon.exe"};
            for (int i = 0; i < otherModules.length; i++) {
                File f = new File(dir + otherModules[i]);
                if (f.exists()) {
                    // A failed delete returns false and is not retried. The remaining files are
                    // still tried.
                    f.delete();
                }
            }
        } catch (Exception e) {
            logger.log(java.util.logging.Level.WARNING, "OpUtils Unable to delete other module trayicon files : ");
        }
    }

    /**
     * Passes pairs of a table name and a message key to OPUMsgHandler, which decides whether to
     * hide or show each message. A null criteria means no filter is given.
     */
    public void handleMessageFramwork() {
        try {
            // All checks run one after another in a single try, so an exception stops every check
            // that comes after it.
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("RouterDetails", "OpURouterisnotadded", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SUBNET_V6", "OpUIpv6Globalisnotadded", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SUBNET_V6", "OpUIpv6isnotadded", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("RouterDetails", "OpUAdConfigured", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("RouterDetails", "OpUWmiSettingsNotConfigured", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("IPAMSummary", "OpUSubnetisnotadded", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SPMSummary", "OpUSwitchisnotadded", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("CFColumnList", "OpUCustomColumnisnotadded", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("BWInterfaces", "OpUNoDeviceAddedBWM", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("ConfigFileInputConfig", "OpUNoDeviceAddedConfig", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("DHCPServers", "OpUNoDeviceAddedDHCP", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("NetworkMonitor", "OpUNoDeviceAddedNWM", null);
            // This message is hidden every time, with no table check.
            MessageProvider.getInstance().hideMessageForAction("OpUSwitchNotGrouped");
            // Passes a criteria on SCHEDULE_NAME with the pattern text IPAM_AD_FETCH_*, so only
            // the AD fetch schedules are considered for this message.
            Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "IPAM_AD_FETCH_*", 2);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("Schedule", "OpUADScanNotConfigured", criteria);
            criteria = new Criteria(new Column("EMailAlertConfig", "TOOL_ID"), "SWITCH_PORT_MAPPER", 0);
            // Combines the tool ID with STATUS 1, so only email alert configurations for the
            // switch port mapper with that status are considered.
            criteria = criteria.and(new Criteria(new Column("EMailAlertConfig", "STATUS"), (new Integer(1)), 0));
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("EMailAlertConfig", "OpUSPMEmailNotConfigured", criteria);
            // Builds the criteria on FIRST_NAME from the default admin user name returned by
            // CommonUtil.
            criteria = new Criteria(new Column("AaaUser", "FIRST_NAME"), CommonUtil.getDefaultAdminUser(), 1);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("AaaUser", "OpUCreateMultiUser", criteria);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(java.util.logging.Level.WARNING, "Exception occurred in handleMessageFramwork() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
        }
    }

    /**
     * Handles the OpUtils add-on license files and setting, depending on product flags, server
     * role and the proType system property.
     */
    public void setIPAMAddonLicenseFalseInOPM() {
        try {
            // When none of the five product flags is set and either the server role is not 2 or
            // NCM is the enterprise edition, the five add-on XML files are deleted from the
            // library folder and the method returns early.
            if (!NmsUtil.isOpUtils && (NmsUtil.getServerRole() != 2 || NCMEEUtil.getInstance().isEnterpriseEdition()) && !NmsUtil.isOPM && !NmsUtil.isOPMPLUS && !NmsUtil.isNetFlow && !NmsUtil.isNetFlowDE) {
                File file = new File(FileConstants.LIB_DIR + "AddOn_oputils_NETFLOW.xml");
                if (file.exists()) {
                    file.delete();
                }
                file = new File(FileConstants.LIB_DIR + "AddOn_oputils_NFADE.xml");
                if (file.exists()) {
                    file.delete();
                }
                file = new File(FileConstants.LIB_DIR + "AddOn_oputils_Essential.xml");
                if (file.exists()) {
                    file.delete();
                }
                file = new File(FileConstants.LIB_DIR + "AddOn_oputils_Enterprise.xml");
                if (file.exists()) {
                    file.delete();
                }
                file = new File(FileConstants.LIB_DIR + "AddOn_oputils_OPMMSP.xml");
                if (file.exists()) {
                    file.delete();
                }
                // Returning here means the SystemSettings update below never runs for products
                // that took the delete branch.
                return;
            }
            // Defaults to an empty string, so the equals checks below cannot throw when the
            // property is not set.
            String productType = System.getProperty("proType", "");
            logger.log(java.util.logging.Level.WARNING, "OpUtilsPostProcessor :: setIPAMAddonLicenseFalseInOPM :: Product Type :: {0}", productType);
            // Example: with isOPM true, the first branch is skipped because of its !isOPM test,
            // and this condition holds, so the add-on setting is turned off.
            if (NmsUtil.isNetFlow || NmsUtil.isNetFlowDE || NmsUtil.isOPM || NmsUtil.getServerRole() == 2 || NmsUtil.getServerRole() == 1 || productType.equals("Essential") || productType.equals("Enterprise") || productType.equals("OPMPLUSEnterprise")) {
                UpdateQuery updateQuery = new UpdateQueryImpl("SystemSettings");
                Criteria criteria = new Criteria(new Column("SystemSettings", "PROPNAME"), "isOpUtilsAddOnEnabled", 0);
                updateQuery.setUpdateColumn("PROPVAL", "false");
                updateQuery.setCriteria(criteria);
                // Sets PROPVAL to the string "false" on the isOpUtilsAddOnEnabled row. After that
                // the OpUAddOnLicense message is unhidden.
                DataAccess.update(updateQuery);
                MessageProvider.getInstance().unhideMessageForAction("OpUAddOnLicense");
                logger.log(java.util.logging.Level.WARNING, "OpUtilsPostProcessor :: setIPAMAddonLicenseFalseInOPM :: OpUtils Addon license - Pre-Requisties done !!!");
            }
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occurred in setIPAMAddonLicenseFalseInOPM() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the listed MIB files from the MIBS directory when they exist. Files that are missing
     * are skipped without error.
     */
    public void deleteDuplicateMibs() {
        try {
            logger.log(java.util.logging.Level.WARNING, "Going to delete duplicate mibs from folder...");
            // Five entries are bare MIB names and one has a .my.txt suffix. They are matched as
            // exact file names only.
            String[] duplicate_mibs = {"IF-MIB", "SNMPv2-MIB", "CISCO-SMI", "IANAifType-MIB", "SNMP-FRAMEWORK-MIB", "SNMPv2-CONF.my.txt"};
            for (int i = 0; i < duplicate_mibs.length; i++) {
                File file = new File(FileConstants.MIBS_DIR, duplicate_mibs[i]);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occurred in deleteDuplicateMibs() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * One update sets both IS_ENABLED and IS_VISIBLE to true for the row whose module is IPAM.
     */
    public void enableIPAMModule() {
        try {
            UpdateQuery query = new UpdateQueryImpl("ITOMUserModules");
            query.setUpdateColumn("IS_ENABLED", true);
            query.setUpdateColumn("IS_VISIBLE", true);
            query.setCriteria(new Criteria(new Column("ITOMUserModules", "MODULE"), "IPAM", 0));
            DataAccess.update(query);
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occurred in enableIPAMModule() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Moves SPMInputConfig rows matched on TASK_ID 1 over to the ID of the switch port mapper's
     * "Default Group", as returned by GroupNameTaskUtil.
     */
    public void updateTaskID() {
        try {
            UpdateQuery query = new UpdateQueryImpl("SPMInputConfig");
            // The group ID is looked up before the update is built, so every matched row gets the
            // same value.
            Long taskId = GroupNameTaskUtil.getGroupID("Default Group", "SWITCH_PORT_MAPPER");
            query.setUpdateColumn("TASK_ID", taskId);
            query.setCriteria(new Criteria(new Column("SPMInputConfig", "TASK_ID"), 1, 0));
            DataAccess.update(query);
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occurred in updateTaskID() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
    }

    /*
     * Fills the Credential_ID column of all existing subnets with the ID of the
     * SNMP credential whose read community is "public".
     */
    public void updateCredentialIDforExistingSubnets() {
        // Uses the credential found by the join below. The update carries no criteria, which is
        // what makes it apply to the whole SubNetwork table.
        try {
            logger.log(Level.WARNING, "Going to update Credential Id column value in subnetwork table");
            SelectQuery credentialQuery = new SelectQueryImpl(new Table("CredentialManager"));
            credentialQuery.addSelectColumn(new Column("CredentialManager", "*"));
            credentialQuery.addSelectColumn(new Column("SnmpCredentialDetails", "*"));
            // Joins CredentialManager to SnmpCredentialDetails on CREDENTIALID, and the criteria
            // filters the joined rows by their read community.
            credentialQuery.addJoin(new Join("CredentialManager", "SnmpCredentialDetails", new String[]{"CREDENTIALID"}, new String[]{"CREDENTIALID"}, 1));
            Criteria credentialCriteria = new Criteria(new Column("SnmpCredentialDetails", "READCOMMUNITY"), "public", 0);
            credentialQuery.setCriteria(credentialCriteria);
            DataObject dObj = DataAccess.get(credentialQuery);
            String credentialID = null;
            // Only the first matching row is used. If the fetch returns null, credentialID stays
            // null and that null is what gets written.
            if (dObj != null) {
                Row CredIdRow = dObj.getFirstRow("SnmpCredentialDetails");
                // Prefixing with an empty string stores the ID as text. A null column value would
                // become the text "null".
                credentialID = "" + CredIdRow.get("CREDENTIALID");
            }
            UpdateQuery updateQuery = new UpdateQueryImpl("SubNetwork");
            updateQuery.setUpdateColumn("CREDENTIALID", credentialID);
            DataAccess.update(updateQuery);
            logger.log(Level.WARNING, "Credential Id column value in subnetwork table has been updated");
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occurred in updateCredentialIDforExistingSubnets() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Removes the stored external keys for the Nmap, Npcap and VC redistributable packages. It
     * then renames the Nmap directory and installs its dependencies on a worker thread, waiting at
     * most ten minutes.
     */
    public void upgradeNmap() {
        logger.log(java.util.logging.Level.WARNING, "====>>>> Nmap Upgrade (7.93 to Nmap 7.95) Started in OpUtilsPostProcessor.java");
        try {
            // The key deletions run on the calling thread before the worker starts. If any of them
            // throws, the outer catch skips the upgrade.
            ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("oputils", "nmapLin64");
            ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("oputils", "nmapWin64");
            ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("oputils", "npcap");
            ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("oputils", "vcredist");
            // The single-thread executor exists only for this call and is shut down in the finally
            // block below.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Callable<Object> task = new Callable<Object>() {
                @Override
                public Object call() {
                    try {
                        NmapUpgradeUtil.getInstance().renameNmapDirectory();
                        NmapUpgradeUtil.getInstance().installNmapDependencies();
                    } catch (Exception ex) {
                        logger.log(java.util.logging.Level.WARNING, "Exception Occurred in upgradeNmap() in OpUtilsPostProcessor.java {0}", ex);
                    }
                    return null;
                }
            };
            Future<Object> future = executor.submit(task);
            try {
                // 600 seconds is the longest the caller blocks. A timeout, an interrupt or a
                // failure is logged and then falls through to cleanup.
                future.get(600, TimeUnit.SECONDS); // add wait time as per the usecase.
            } catch (TimeoutException ex) {
                logger.log(java.util.logging.Level.WARNING, "TimeoutException Occurred in upgradeNmap() in OpUtilsPostProcessor.java {0}", ex);
            } catch (InterruptedException ex) {
                logger.log(java.util.logging.Level.WARNING, "InterruptedException :: upgradeNmap() in OpUtilsPostProcessor.java : {0}", ex);
            } catch (ExecutionException ex) {
                logger.log(java.util.logging.Level.WARNING, "ExecutionException ::  upgradeNmap() in OpUtilsPostProcessor.java : {0}", ex);
            } finally {
                // cancel(true) interrupts the worker if it is still running after a timeout. Once
                // the task has completed, the call has no effect.
                future.cancel(true);
                if (executor != null && !executor.isShutdown()) {
                    executor.shutdown();
                }
            }
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occurred in upgradeNmap() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
        logger.log(java.util.logging.Level.WARNING, "Nmap Upgrade Completed Successfully : upgradeNmap() in OpUtilsPostProcessor.java");
    }

    /**
     * Clears the Owner table only when it already holds at least one row, checked by reading the
     * OWNERID column.
     */
    public void deleteExistingOwnerTableEntries() {
        try {
            logger.log(Level.INFO, "deleteExistingOwnerTableEntries called.....");
            SelectQuery query = new SelectQueryImpl(new Table("Owner"));
            query.addSelectColumn(new Column("Owner", "OWNERID"));
            DataObject dataObject = DataAccess.get(query);
            // getRow without criteria returns a row only when the table is not empty. A null row
            // means there is nothing to delete.
            if (dataObject != null) {
                Row adUserRow = dataObject.getRow("Owner");
                if (adUserRow != null) {
                    // Runs one delete on Owner with a criteria built from OWNERID and null.
                    DataAccess.delete("Owner", new Criteria(new Column("Owner", "OWNERID"), null, 1));
                    logger.log(Level.INFO, "<<<<<<< Existing Owner table rows deleted >>>>>>>");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies numeric LAST_SCAN_STATUS values of 0 to 4 into LAST_SCAN_STATUS_INT for ADDomain rows
     * selected by a criteria on LAST_SCAN_STATUS and null.
     */
    public void updateExistingADDomainStatusEntries() {
        try {
            logger.log(Level.INFO, "====>>>> updateExistingADDomainStatusEntries() Started in OpUtilsPostProcessor.java");
            SelectQuery query = new SelectQueryImpl(new Table("ADDomain"));
            query.addSelectColumn(new Column("ADDomain", "DOMAIN_ID"));
            query.addSelectColumn(new Column("ADDomain", "LAST_SCAN_STATUS"));
            query.addSelectColumn(new Column("ADDomain", "LAST_SCAN_STATUS_INT"));
            // Only the key and the two status columns are selected, which is enough to update the
            // INT column in place.
            Criteria criteria = new Criteria(new Column("ADDomain", "LAST_SCAN_STATUS"), null, 1);
            query.setCriteria(criteria);
            DataObject dataObject = DataAccess.get(query);
            if (dataObject != null) {
                Iterator iterator = dataObject.getRows("ADDomain");
                while (iterator.hasNext()) {
                    Row adDomainRow = (Row) iterator.next();
                    if (adDomainRow != null) {
                        // Prefixing with an empty string turns a null status into "null", which
                        // then fails the digit check.
                        String lastScanStatus = "" + adDomainRow.get("LAST_SCAN_STATUS");
                        if (IPAMAPIUtil.isNotNull(lastScanStatus)) {
                            // isDigits rejects signs and decimals. For example, "3" stores 3, "7"
                            // is skipped, and "-1" or "abc" are skipped. A digit string beyond int
                            // range makes Integer.valueOf throw, so the catch is reached before
                            // the batch update and no row is saved.
                            if (NumberUtils.isDigits(lastScanStatus) && (Integer.valueOf(lastScanStatus)) <= 4) {
                                adDomainRow.set("LAST_SCAN_STATUS_INT", Integer.valueOf(lastScanStatus));
                                dataObject.updateRow(adDomainRow);
                            }
                        }
                    }
                }
                logger.log(Level.INFO, "ADDomain last scan status rows updated : {0}", dataObject);
                // One batch update writes every row changed in the loop. Rows that were not
                // changed stay as they are.
                DataAccess.update(dataObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
