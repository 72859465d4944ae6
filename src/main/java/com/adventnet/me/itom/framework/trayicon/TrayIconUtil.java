/*
 * Chooses the tray-icon executable for the running product and context, then drives it on Windows
 * through trayIcon.bat in BIN_DIR. A lazily created singleton builds a name-to-id table, picks the
 * executable name from FrameworkUtil flags and the product context, and maps each TrayIconAction
 * to a command-line flag. start, stop and reinstall check that the executable exists and call
 * execute. execute builds the command, runs it while a reader thread captures its output, and
 * after a STOP also forces the process down with taskkill. A probe with a region-specific
 * executable sends a base id plus the region ID instead of a table lookup.
 */
package com.adventnet.me.itom.framework.trayicon;

import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.nms.util.FileConstants;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrayIconUtil {

    /**
     * Created by the first getInstance call; because the constructor is private, the loading steps
     * run only that once.
     */
    private static TrayIconUtil trayIconUtil;
    private static final Logger LOGGER = Logger.getLogger(TrayIconUtil.class.getName());
    /**
     * Static, but written by the constructor, so it holds whatever the single instance computed
     * for the rest of the process.
     */
    private static boolean isWindows;
    private static Map<String, Integer> trayIconIds;
    private String trayIconName;
    /**
     * Set to true only when a region-specific probe executable was found in BIN_DIR. execute then
     * sends a fixed base id and the region ID instead of looking the name up in trayIconIds.
     */
    private boolean isCustomProbeTrayIcon;
    private Map<TrayIconAction, String> actionVsCmd;

    /**
     * Synchronized so that concurrent first calls create only one instance and the constructor's
     * file checks run once.
     */
    public static synchronized TrayIconUtil getInstance() {
        if (trayIconUtil == null) {
            trayIconUtil = new TrayIconUtil();
        }
        return trayIconUtil;
    }

    private TrayIconUtil() {
        trayIconName = null;
        isCustomProbeTrayIcon = false;
        actionVsCmd = null;
        // Any os.name containing "windows", ignoring case, counts. Elsewhere, start, stop,
        // reinstall and killProcess do nothing.
        isWindows = System.getProperty("os.name").trim().toLowerCase(Locale.ENGLISH).indexOf("windows") >= 0;
        loadTrayIconIds();
        loadTrayIconName();
        loadActionVsCmd();
    }

    /**
     * Numeric ids passed to trayIcon.bat after the action flag. A region-specific probe name is
     * absent from this table, which is why execute handles that case separately.
     */
    private void loadTrayIconIds() {
        trayIconIds = new HashMap<>();
        trayIconIds.put("OpManagerTrayIcon.exe", 1);
        trayIconIds.put("OpManagerCentralTrayIcon.exe", 2);
        trayIconIds.put("OpManagerProbeTrayIcon.exe", 3);
        trayIconIds.put("FirewallAnalyzerTrayIcon.exe", 4); //No I18N
        trayIconIds.put("NetworkConfigurationManagerTrayIcon.exe", 5);//No I18N
        trayIconIds.put("NetFlowAnalyzerTrayIcon.exe", 6);//No I18N
        trayIconIds.put("OpUtilsTrayIcon.exe", 7);//No I18N
        trayIconIds.put("NCMCentralTrayIcon.exe", 8);// No I18N
        trayIconIds.put("NCMProbeTrayIcon.exe", 9); // No I18N
        trayIconIds.put("OpManagerPlusCentralTrayIcon.exe", 10); //No I18N
        trayIconIds.put("OpManagerPlusProbeTrayIcon.exe", 11); //No I18N
        LOGGER.log(Level.INFO, "loadTrayIconIds() :: " + trayIconIds); //No I18N
    }

    /**
     * Flags passed as the first argument to trayIcon.bat. The map is wrapped as unmodifiable so it
     * cannot change after loading.
     */
    private void loadActionVsCmd() {
        if (actionVsCmd == null) {
            Map<TrayIconAction, String> cmdMap = new HashMap<>();
            cmdMap.put(TrayIconAction.START, "-start"); //No I18N
            cmdMap.put(TrayIconAction.STOP, "-stop"); //No I18N
            cmdMap.put(TrayIconAction.REMOVE, "-r"); //No I18N
            cmdMap.put(TrayIconAction.INSTALL, "-i"); //No I18N
            actionVsCmd = Collections.unmodifiableMap(cmdMap);
        }
    }

    /**
     * Tests the product flags in a fixed order, and the first true flag wins. In the isOPM branch,
     * contexts 1 and 5 pick the central executable and 2 and 6 the probe one; isOPMPLUS and isNCM
     * use only 1 and 2. For a probe, a file named with "-" plus the region ID before ".exe" in
     * BIN_DIR is preferred and marks the icon as custom. When no flag matches, trayIconName stays
     * null.
     */
    private void loadTrayIconName() {
        if (FrameworkUtil.isOPM) {
            if ((FrameworkUtil.getProductContext() == 1 || FrameworkUtil.getProductContext() == 5)) {
                trayIconName = "OpManagerCentralTrayIcon.exe";//No I18N
            } else if ((FrameworkUtil.getProductContext() == 2 || FrameworkUtil.getProductContext() == 6)) {
                String probeName = NOCServerCommAPI.getInstance().getRegionID();
                if (new File(FileConstants.BIN_DIR + "OpManagerProbeTrayIcon-" + probeName + ".exe").exists()) {
                    trayIconName = "OpManagerProbeTrayIcon-" + probeName + ".exe";//No I18N
                    isCustomProbeTrayIcon = true;
                } else {
                    trayIconName = "OpManagerProbeTrayIcon.exe";//No I18N
                }
            } else {
                trayIconName = "OpManagerTrayIcon.exe";//No I18N
            }
        } else if (FrameworkUtil.isOPMPLUS) {
            if (FrameworkUtil.getProductContext() == 1) {
                trayIconName = "OpManagerPlusCentralTrayIcon.exe";//No I18N
            } else if (FrameworkUtil.getProductContext() == 2) {
                String probeName = NOCServerCommAPI.getInstance().getRegionID();
                if (new File(FileConstants.BIN_DIR + "OpManagerPlusProbeTrayIcon-" + probeName + ".exe").exists()) {
                    trayIconName = "OpManagerPlusProbeTrayIcon-" + probeName + ".exe";//No I18N
                    isCustomProbeTrayIcon = true;
                } else {
                    trayIconName = "OpManagerPlusProbeTrayIcon.exe";//No I18N
                }
            } else {
                trayIconName = "OpManagerTrayIcon.exe";//No I18N
            }
        } else if (FrameworkUtil.isFWA || FrameworkUtil.isFWADistributed) {
            trayIconName = "FirewallAnalyzerTrayIcon.exe";//No I18N
        } else if (FrameworkUtil.isNCM) {
            if (FrameworkUtil.getProductContext() == 1) {
                trayIconName = "NCMCentralTrayIcon.exe";//No I18N
            } else if (FrameworkUtil.getProductContext() == 2) {
                trayIconName = "NCMProbeTrayIcon.exe";//No I18N
            } else {
                trayIconName = "NetworkConfigurationManagerTrayIcon.exe";//No I18N
            }
        } else if (FrameworkUtil.isNetFlow) {
            trayIconName = "NetFlowAnalyzerTrayIcon.exe";//No I18N
        } else if (FrameworkUtil.isOpUtils) {
            trayIconName = "OpUtilsTrayIcon.exe";//No I18N
        }
        LOGGER.log(Level.INFO, "loadTrayIconName() :: trayIconName :: " + trayIconName + " :: isCustomProbeTrayIcon :: " + isCustomProbeTrayIcon); //No I18N
    }

    /**
     * Retries the choice only while the name is null; once set, it is never recomputed.
     */
    public String getTrayIconName() {
        if (trayIconName == null) {
            loadTrayIconName();
        }
        return trayIconName;
    }

    private boolean isCustomProbeTrayIcon() {
        return isCustomProbeTrayIcon;
    }

    /**
     * Each public action does nothing off Windows, and logs and skips when the executable is
     * missing from BIN_DIR.
     */
    public void start() {
        if (!isWindows) {
            return;
        }
        if (!new File(FileConstants.BIN_DIR + getTrayIconName()).exists()) {
            LOGGER.log(Level.INFO, "Skipping start() as " + getTrayIconName() + " file does not exists."); //No I18N
            return;
        }
        execute(TrayIconAction.START);
    }

    public void stop() {
        if (!isWindows) {
            return;
        }
        if (!new File(FileConstants.BIN_DIR + getTrayIconName()).exists()) {
            LOGGER.log(Level.INFO, "Skipping stop() as " + getTrayIconName() + " file does not exists."); //No I18N
            return;
        }
        execute(TrayIconAction.STOP);
    }

    public void reinstall() {
        if (!isWindows) {
            return;
        }
        if (!new File(FileConstants.BIN_DIR + getTrayIconName()).exists()) {
            LOGGER.log(Level.INFO, "Skipping reinstall() as " + getTrayIconName() + " file does not exists."); //No I18N
            return;
        }

        // Runs STOP, REMOVE, INSTALL and START in order. Each execute waits for its script, and
        // the STOP step also runs killProcess, so the executable is forced down before removal.
        // Errors are only logged, so later steps still run after an earlier one fails.
        LOGGER.log(Level.INFO, "reinstall() before Stop " + getTrayIconName());
        execute(TrayIconAction.STOP);
        LOGGER.log(Level.INFO, "reinstall() After Stop " + getTrayIconName());

        execute(TrayIconAction.REMOVE);
        LOGGER.log(Level.INFO, "reinstall() After Remove " + getTrayIconName());

        execute(TrayIconAction.INSTALL);
        LOGGER.log(Level.INFO, "reinstall() After Install " + getTrayIconName());

        execute(TrayIconAction.START);
        LOGGER.log(Level.INFO, "reinstall() After Start " + getTrayIconName());
    }

    /**
     * Builds the command "trayIcon.bat <flag> <id>", adding the region ID for a custom probe.
     * Example: START for a name with id 7 gives BIN_DIR + "trayIcon.bat", "-start", "7". A custom
     * probe in region R1 gives "-start", "3", "R1" or "-start", "11", "R1".
     */
    private void execute(TrayIconAction action) {
        List<String> command = new ArrayList<>();
        command.add(FileConstants.BIN_DIR + "trayIcon.bat");//No I18N
        command.add(actionVsCmd.get(action));
        if (isCustomProbeTrayIcon()) {
            LOGGER.log(Level.INFO, "Multi-instance probe : Starting " + getTrayIconName());//No I18N
            // A custom probe name includes the region ID and so is not a key in trayIconIds. The
            // id therefore comes from the name prefix: 11 for the prefix tested here, otherwise 3,
            // matching the two base probe entries in the table.
            if (getTrayIconName().startsWith("OpManagerPlusProbeTrayIcon")) {
                command.add("11");//No I18N
            } else {
                command.add("3");//No I18N
            }
            command.add(NOCServerCommAPI.getInstance().getRegionID());
        } else {
            command.add(String.valueOf(trayIconIds.get(getTrayIconName())));
        }
        LOGGER.log(Level.INFO, "execute() Action :: " + action + " :: trayIconName :: " + getTrayIconName() + " :: command :: " + command); //No I18N

        Process p = null;
        try {
            Properties prop = new Properties();
            ProcessBuilder pb = new ProcessBuilder(command);
            // Merging stderr into stdout lets one reader thread drain all output, so the child
            // cannot block on a full error pipe.
            pb.redirectErrorStream(true);
            pb.directory(new File(FileConstants.BIN_DIR));
            p = pb.start();
            // Closing the child's stdin gives the script end-of-input at once, so anything it
            // reads from input does not wait.
            p.getOutputStream().close();
            StringBuilder sb = new StringBuilder();
            CommandOutputListener col = new CommandOutputListener(p, sb);
            col.start();
            // The Integer exit code and the trimmed output are collected in prop only so they are
            // logged together.
            prop.put("exitCode", p.waitFor());
            // waitFor may return before the reader thread has appended all output, so the thread
            // is joined before the output is read; a child left running with the output open
            // would keep it alive, so the wait is bounded.
            col.join(5000);
            prop.setProperty("output", sb.toString().trim());
            if (col.isAlive()) {
                col.interrupt();
            }
            LOGGER.log(Level.INFO, "execute() output prop :: " + prop); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "execute() Error occurred ", e); //No I18N
        } finally {
            // destroy runs after every outcome, including exceptions. A STOP always ends with
            // killProcess, even when the script failed.
            if (p != null) {
                p.destroy();
            }
            if (action == TrayIconAction.STOP) {
                killProcess();
            }
        }
    }

    /**
     * Force-kills the chosen executable with taskkill /F /IM from WIN_SYS_ROOT, appending ".exe"
     * when the name lacks it, and runs the command in the server.dir directory. Output is logged
     * line by line. Because stderr is merged, the error-stream loop reads nothing. A non-zero exit
     * code is logged, and the process is destroyed in every case.
     */
    private void killProcess() {
        try {
            String processName = getTrayIconName();
            if (isWindows) {
                String[] taskKill = {FileConstants.WIN_SYS_ROOT + "taskkill", "/F", "/IM", ""};
                if (processName.endsWith(".exe")) {
                    taskKill[3] = processName;
                } else {
                    taskKill[3] = processName + ".exe";
                }
                List<String> cmdList = Arrays.asList(taskKill);
                LOGGER.log(Level.INFO, "killProcess() Executing :: " + cmdList);
                ProcessBuilder processBuilder = new ProcessBuilder(cmdList);
                processBuilder.redirectErrorStream(true);
                processBuilder.directory(new File(System.getProperty("server.dir")));
                Process p = processBuilder.start();
                BufferedReader br = null;
                InputStreamReader isr = null;
                InputStream is = null;
                try {
                    BufferedReader brr = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String outLine = null;
                    while ((outLine = brr.readLine()) != null) {
                        LOGGER.log(Level.INFO, outLine);
                    }
                    is = p.getErrorStream();
                    isr = new InputStreamReader(is);
                    br = new BufferedReader(isr);
                    String line;
                    while ((line = br.readLine()) != null) {
                        LOGGER.log(Level.INFO, line);
                    }
                    // Both streams are read to the end before waitFor, so the child never stalls
                    // on a full output pipe before it exits.
                    p.waitFor();
                    if (p.exitValue() != 0) {
                        LOGGER.log(Level.INFO, "killProcess() Problem while executing .{0}", cmdList);
                        throw new IOException("Problem while executing ." + cmdList);
                    }
                } catch (Exception e) {
                } finally {
                    p.destroy();
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "TrayIconUtil.killProcess()", ex);
        }
    }

    /**
     * Reader thread that copies the child's merged output, decoded as UTF-8, into the caller's
     * StringBuilder. Lines are joined with "\n" and no trailing newline is added. The caller reads
     * the builder after join or after the join timeout.
     */
    private class CommandOutputListener extends Thread {

        Process p;
        StringBuilder sb;

        private CommandOutputListener(Process p, StringBuilder sb) {
            this.p = p;
            this.sb = sb;
        }

        @Override
        public void run() {
            Scanner s = null;
            try {
                s = new Scanner(new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8")));
                // The first line is appended without a separator and each later line is prefixed
                // with "\n". Example: output "a\nb\n" becomes "a\nb".
                if (s.hasNextLine()) {
                    sb.append(s.nextLine());
                }
                while (s.hasNextLine()) {
                    sb.append("\n").append(s.nextLine());
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "TrayIconUtil.CommandOutputListener ", ex);
            } finally {
                try {
                    if (s != null) {
                        s.close();
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "TrayIconUtil.CommandOutputListener ", ex);
                }
            }
        }
    }
}
