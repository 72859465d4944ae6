/*
 * Captures a support snapshot of a possibly hung JVM: main asks the shared SupportAnalysisTool for
 * an output folder, starts one thread for CPU and one for memory process data written into it,
 * then prunes older folders and logs this JVM's process id. The collector threads are never
 * joined, so the folder roll and id lookup run while they may still be writing.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible of collecting all the data.
 *
 *
 */
public class JVMHungDataCollector {

    /**
     * LOGGER object.
     */
    private static final Logger LOGGER = HealthReportLogger.getInstance().getLogger();

    /**
     * This is main class and entry point of this program.
     * 
     * @param args
     */
    public static void main(String[] args) {
        String folderPath = SupportAnalysisTool.getInstance(true).getFolderNameWithPath();
        try {
            LOGGER.log(Level.INFO, "JVMHungDataCollector :: ----------------------------");
            LOGGER.log(Level.INFO, "JVMHungDataCollector :: Going to write the CPU Info");
            // Both threads receive the same folder path captured above, so CPU and memory results
            // land in one folder.
            new Thread(() -> {
                SupportAnalysisTool.getInstance(true).collectAllAndTopNProcesses("CPU", folderPath);
            }).start();
            LOGGER.log(Level.INFO, "JVMHungDataCollector :: Going to write the Memory Info");
            new Thread(() -> {
                SupportAnalysisTool.getInstance(true).collectAllAndTopNProcesses("Memory", folderPath);
            }).start();
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        }
        finally {
            /* Rolling only folder count as 100 so max 100 folder will be there in folder. */
            String root_Dir = System.getProperty("user.dir");
            String LOGS_DIR = root_Dir + File.separator + "logs" + File.separator;
            String supportAnalysis = LOGS_DIR + "supportAnalysis" + File.separator;
            LOGGER.log(Level.INFO, "JVMHungDataCollector :: Folder Path : " + supportAnalysis);
            SupportAnalysisTool.getInstance(true).rollFolder(supportAnalysis, 100);
        }
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        String processName = runtimeMXBean.getName();
        // The runtime name is split at "@" and its leading part parsed as the id; a name without a
        // numeric prefix throws NumberFormatException here, outside the try.
        long pid = Long.parseLong(processName.split("@")[0]);
        LOGGER.log(Level.INFO, "JVMHungDataCollector :: Java Process ID :- {0}", pid);
    }

}
