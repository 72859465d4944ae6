/*
 * Stops the tray icon executables in the home bin folder before a patch is applied. It fails when
 * any of them that the patch package also ships is still held by a process. Outside a health
 * check, invoke calls isTrayIconStopped. On Windows, for each listed executable that exists, it
 * finds the processes using the file, requests a stop, and falls back to a kill. Executables still
 * in use are kept only if they are bundled under bin/ in the package, or are custom probe tray
 * icons whose base name is bundled; any that remain produce error 1701. A tray icon seen running
 * and then stopped sets the hasTrayIconStopped system property.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.me.opmanager.operations.util.OpmPostInvocationUtil;
import com.adventnet.tools.update.FileGroup;
import com.adventnet.tools.update.UpdateData;
import com.adventnet.tools.update.UpdateManagerUtil;
import com.adventnet.tools.update.XmlData;
import com.zoho.toolkit.win.file.NativeFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TrayIconChecks extends PPMPreChecks {

    private static final Logger LOGGER = Logger.getLogger(TrayIconChecks.class.getName());

    /**
     * Set only when isTrayIconStopped returns false, and read by invoke right after.
     */
    private PreCheckErrorObject preCheckErrorObject = null;

    @Override
    protected String getProgressMsg() {
        return "Validating TrayIcon status";
    }

    @Override
    protected void preInvoke() {

    }

    @Override
    protected void invoke() throws Exception {
        // In a health check the stop logic never runs, because it would stop a running tray icon;
        // the check is recorded as skipped instead.
        if (isHealthCheck || !isTrayIconStopped()) {
            if (isHealthCheck) {
                setHealthCheckSkip("TrayIconChecks.isTrayIconStopped()", "The check will result in stopping the running TrayIcon. Hence it is skipped for server health check flow");
            } else {
                setExitInfo(preCheckErrorObject, true);
            }
        }
    }

    @Override
    public void preExit() {

    }

    /**
     * Returns true on non-Windows systems, when no tray icon names are listed, when nothing
     * remains in use, or when nothing still in use is bundled in the package. Otherwise it stores
     * error 1701 and returns false.
     */
    private boolean isTrayIconStopped() {
        LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: Entered");
        if (!preCheckHandler.isWindows()) {
            LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: System OS is not windows. Hence, skipping TrayIconChecks.");
            return true;
        }

        List<String> trayExeNameList = OpmPostInvocationUtil.getInstance().getTrayIconList(false);
        LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: TrayIcons to Check :: {0}", trayExeNameList);

        if (trayExeNameList == null || trayExeNameList.size() == 0) {
            LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: No TrayIcon files found to check and stop.");
            return true;
        } else {
            final String trayExePath = preCheckHandler.getHomeDir() + File.separator + "bin" + File.separator;
            // Maps each executable still in use to its remaining processes, as name to pid, or to
            // null when looking them up threw.
            Map<String, Map<String, Integer>> prErrMap = new HashMap<String, Map<String, Integer>>();
            boolean isTrayIconRunning;

            for (String trayExeName : trayExeNameList) {
                try {
                    File trayExeFile = new File(trayExePath + trayExeName);
                    if (!trayExeFile.exists()) {
                        LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: The TrayIcon file {0} does not exists. Hence skipping its validation.", trayExeFile.getAbsolutePath());
                        continue;
                    }

                    // Reset for each executable, so only a tray icon seen running before the stop
                    // can set hasTrayIconStopped.
                    isTrayIconRunning = false;

                    Map<String, Integer> prDetails = getTrayIconProcesses(trayExeFile);

                    // Processes may be named with or without .exe, so both forms are matched. A
                    // listed name without .exe makes lastIndexOf return -1, substring throws, and
                    // the catch records that executable with a null entry.
                    String trayExeNameWithoutExtn = trayExeName.substring(0, trayExeName.lastIndexOf(".exe"));

                    if (prDetails.containsKey(trayExeName) || prDetails.containsKey(trayExeNameWithoutExtn)) {
                        isTrayIconRunning = true;
                    }

                    LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: isTrayIconRunning :: {0}", isTrayIconRunning);

                    // Stop TrayIcon process
                    OpmPostInvocationUtil.getInstance().stopTrayIconProcess(trayExeName);

                    // To check whether the TrayIcon process is stopped.
                    prDetails = getTrayIconProcesses(trayExeFile);

                    // To use kill command
                    if (!prDetails.isEmpty()) {
                        LOGGER.log(Level.SEVERE, "TrayIconChecks.isTrayIconStopped() :: {0} is still running with details [ {1} ]. Retrying to terminate TrayIcon process using kill command", new Object[]{trayExeName, prDetails});

                        // The kill is tried only once. Whatever still uses the file afterwards
                        // goes into the error map.
                        OpmPostInvocationUtil.getInstance().killProcess(trayExeName);

                        // To check again whether the TrayIcon process is stopped.
                        prDetails = getTrayIconProcesses(trayExeFile);
                        if (!prDetails.isEmpty()) {
                            prErrMap.put(trayExeName, prDetails);
                        }
                    }

                    // Uses the latest process map, so the property is set once the tray icon
                    // itself no longer appears, even if other processes still hold the file.
                    if (isTrayIconRunning && !prDetails.containsKey(trayExeName) && !prDetails.containsKey(trayExeNameWithoutExtn)) {
                        System.setProperty("hasTrayIconStopped", "true");
                        LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: {0} is stopped :: hasTrayIconStopped :: {1}", new Object[]{trayExeName, Boolean.getBoolean("hasTrayIconStopped")});
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "TrayIconChecks.isTrayIconStopped() :: Exception occurred while stopping {0}", trayExeName);
                    LOGGER.log(Level.SEVERE, "TrayIconChecks.isTrayIconStopped() :: Exception occurred while stopping TrayIcon :: ", e);
                    // A null value marks an executable whose processes could not be read, whether
                    // in the lookup, the stop or the kill. It becomes an error line later if the
                    // executable is bundled.
                    prErrMap.put(trayExeName, null);
                }
            }

            if (!prErrMap.isEmpty()) {

                // Only executables the package also ships can fail the check; others still in use
                // are ignored.
                List<String> filesInPPM = fileExistsInPPM(trayExeNameList, "bin/");

                String opmCustProbeExe = System.getProperty("opmCustomProbeTrayIconName");
                LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: opmCustomProbeTrayIconName :: {0}", opmCustProbeExe);
                // A custom probe tray icon named base-suffix counts as bundled when base.exe is
                // bundled. Example: "Tray-Site1.exe" splits to "Tray", so it is added when
                // Tray.exe is in the package.
                if (opmCustProbeExe != null && trayExeNameList.contains(opmCustProbeExe)) {
                    String[] baseopmCustProbeExe = opmCustProbeExe.split("-");
                    if (baseopmCustProbeExe.length > 1 && filesInPPM.contains(baseopmCustProbeExe[0] + ".exe")) {
                        filesInPPM.add(opmCustProbeExe);
                    }
                }

                String opmplusCustProbeExe = System.getProperty("opmPlusCustomProbeTrayIconName");
                LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: OpmPlusCustomProbeTrayIconName :: {0}", opmplusCustProbeExe);
                if (opmplusCustProbeExe != null && trayExeNameList.contains(opmplusCustProbeExe)) {
                    String[] baseopmplusCustProbeExe = opmplusCustProbeExe.split("-");
                    if (baseopmplusCustProbeExe.length > 1 && filesInPPM.contains(baseopmplusCustProbeExe[0] + ".exe")) {
                        filesInPPM.add(opmplusCustProbeExe);
                    }
                }

                LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: TrayIcons bundled in PPM :: {0} :: Running TrayIcons :: {1}", new Object[]{filesInPPM, prErrMap});

                // If no listed tray icon is bundled, nothing can be overwritten, so leftover
                // processes do not fail the check.
                if (filesInPPM.isEmpty()) {
                    LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: No TrayIcons are bundled in PPM. Hence skipping TrayIcons processes validation.");
                    return true;
                }

                StringBuilder runProcSB = new StringBuilder();
                int prCount = 0;
                for (Map.Entry<String, Map<String, Integer>> trayEntry : prErrMap.entrySet()) {
                    if (filesInPPM.contains(trayEntry.getKey())) {
                        if (trayEntry.getValue() == null) {
                            prCount++;
                            runProcSB.append(prCount + ". An error occurred while fetching the process details of " + trayEntry.getKey() + "\n");
                        } else {
                            for (Map.Entry<String, Integer> prDetailsEntry : trayEntry.getValue().entrySet()) {
                                prCount++;
                                runProcSB.append(prCount + ". " + trayEntry.getKey() + " is being used by the process [ " + prDetailsEntry.getKey() + " ], with the Process id = " + prDetailsEntry.getValue() + "\n");
                            }
                        }
                    }
                }

                LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: TrayIcons bundled in PPM and still on use :: [ {0} ]", runProcSB.toString().replaceAll("\n", " "));

                // An empty message means no executable still in use is bundled, so the method
                // falls through to return true.
                if (!runProcSB.toString().isEmpty()) {
                    preCheckErrorObject = preCheckErrorHandler.getError("1701").setErrorParams(runProcSB.toString()).setSolutionParams(preCheckHandler.getHomeDir());
                    return false;
                }
            } else {
                LOGGER.log(Level.INFO, "TrayIconChecks.isTrayIconStopped() :: TrayIcon is stopped.");
            }
        }
        return true;
    }

    /**
     * To fetch TrayIcon running process details like process name, pid etc.
     *
     * @return Map<String, Integer>
     */
    private Map<String, Integer> getTrayIconProcesses(File trayIconFile) {
        // Any failure of the native lookup is rethrown as IllegalStateException, so the caller's
        // catch records that executable. Keys are process names, so two processes with the same
        // name keep only the last pid.
        LOGGER.log(Level.INFO, "TrayIconChecks.getTrayIconProcesses() :: Going to fetch processes details of TrayIcon :: {0}", trayIconFile.getAbsolutePath());

        Map<String, Integer> processMap = new HashMap<String, Integer>();
        try {
            Set<NativeFileManager.Process> processes = NativeFileManager.getProcessesUsing(trayIconFile.toPath());
            if (!processes.isEmpty()) {
                for (NativeFileManager.Process process : processes) {
                    processMap.put(process.name(), process.pid());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "TrayIconChecks.getTrayIconProcesses() :: Exception occurred while trying to get current running TrayIcon processes :: ", e);
            throw new IllegalStateException("Unable to fetch processes of " + trayIconFile.getName(), e);
        }

        LOGGER.log(Level.INFO, "TrayIconChecks.getTrayIconProcesses() :: TrayIcon name :: {0} and TrayIcon process details :: {1}", new Object[]{trayIconFile.getName(), processMap});
        return processMap;
    }

    /**
     * Lists the names in fileList that appear directly under folderPath in the file groups of the
     * update data for the context system property. Returns an empty list when that context or its
     * file groups are missing, or when an error occurs. Example: "bin/Tray.exe" with folderPath
     * "bin/" yields "Tray.exe", which is kept only if Tray.exe is in fileList.
     */
    private List<String> fileExistsInPPM(List<String> fileList, String folderPath) {
        boolean isFileExist = false;
        List<String> ppmFiles = new ArrayList<String>();
        try {
            XmlData xmlData = UpdateManagerUtil.getXmlData();
            UpdateData updateData = (UpdateData) xmlData.getContextTable().get(System.getProperty("context"));
            if (updateData == null) {
                return ppmFiles;
            }
            Vector<?> contextVect = updateData.getContextVector();
            if (contextVect == null) {
                return ppmFiles;
            }
            FileGroup fg = null;
            for (Object value : contextVect) {
                fg = (FileGroup) value;
                if (fg == null) {
                    continue;
                }
                for (Object o : fg.getFileNameVector()) {
                    String ppmFile = o.toString();
                    if (ppmFile.startsWith(folderPath)) {
                        ppmFile = ppmFile.split(folderPath)[1];
                        if(fileList.contains(ppmFile)){
                            ppmFiles.add(ppmFile);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "TrayIconChecks.fileExistsInPPM() :: Exception occurred while verifying the existence of the TrayIcon in PPM :: ", e);
        }
        return ppmFiles;
    }
}
