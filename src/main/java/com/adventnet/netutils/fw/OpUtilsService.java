/*
 * A service whose start launches one background thread, chosen by whether this is a fresh start:
 * PostProcessServerStart on a restart and InstallThirdParties on a fresh install. Both threads end
 * by renaming the nmap directory and installing its dependencies. start does not wait for the
 * thread, so the logged start time covers only the launch. stop and destroy both launch
 * operating-system commands that force-kill nmap processes. startTrapService reads trap settings
 * from static properties, pushes them into the trap settings bean and the cache, and writes the
 * listener outcome back to TRAP_LISTENER.
 */
package com.adventnet.netutils.fw;

import com.adventnet.mfw.service.Service;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.nmap.utils.NmapUpgradeUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.HistoryUtil;
import com.adventnet.netutils.fw.util.OpUtilsAutoDiscovery;
import com.adventnet.netutils.ipam.LoggedOnUserHandler;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.start.checks.StartupLogUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpUtilsService implements Service {
  
  private static Logger logger = Logger.getLogger(OpUtilsService.class.getName());
    
  public void start() throws Exception
  {
    try 
    {
        long startTime = System.currentTimeMillis();
        StartupLogUtil.getInstance().logMessage("OpUtilsService", "[Start Method Called]");
        logger.log(Level.WARNING, "OpUtils Service ::: NmsUtil.isFreshStart() ::: {0}", NmsUtil.isFreshStart());
        // Set before the thread is launched, so any code in it that reads this system property
        // sees "true".
        System.setProperty("isMultiPdtSupported","true");
        if (!NmsUtil.isFreshStart())  {
            PostProcessServerStart postProcessServerStart = new PostProcessServerStart();
            postProcessServerStart.start();
        } else {
            InstallThirdParties installThirdParties = new InstallThirdParties();
            installThirdParties.start();
        } 
        StartupLogUtil.getInstance().logMessage("OpUtilsService", "[Started]", (System.currentTimeMillis() - startTime));
    } catch (Exception ex)
    {
        // Exceptions are logged and not rethrown, so start still returns and logs the service as
        // started.
        logger.log(Level.WARNING, "Exception Occurred while setting value in OpUtils Service");
        ex.printStackTrace();
    }
    logger.log(Level.WARNING, "OpUtilsService Started...");
  }

  public void create(DataObject d) throws Exception {
      
  }

  public void stop() throws Exception
  {
      long stopTime = System.currentTimeMillis();
      StartupLogUtil.getInstance().logMessage("OpUtilsService", "[Stop Method Called]");
      // The kill commands are only launched, not awaited, so the logged stop time does not include
      // their run.
      killNmapProcess();
      StartupLogUtil.getInstance().logMessage("OpUtilsService", "[Stopped]", (System.currentTimeMillis()-stopTime));
  }

  public void destroy() throws Exception
  {
      killNmapProcess();
  }
  
    private void killNmapProcess(){
        try {
            // Detects Windows by a case-insensitive "windows" in os.name; every other OS takes the
            // second branch.
            if (System.getProperty("os.name").toLowerCase().indexOf("windows") > -1) { // if windows
                ArrayList commandList = new ArrayList();
                // taskkill /F /IM nmap.exe force-ends every process with that image name.
                commandList.add("taskkill");
                commandList.add("/F");
                commandList.add("/IM");
                commandList.add("nmap.exe");
                ProcessBuilder pb = new ProcessBuilder(commandList);
                pb.redirectErrorStream(true);
                pb.start();
            } else {
                ArrayList commandList = new ArrayList();
                // Two commands are launched, kill -9 and pkill, each given the name nmap. Neither
                // is awaited, and their output and exit codes are not read.
                commandList.add("kill");
                commandList.add("-9");
                commandList.add("nmap");
                ArrayList commandList1 = new ArrayList();
                commandList1.add("pkill");
                commandList1.add("nmap");
                ProcessBuilder pb1 = new ProcessBuilder(commandList);
                ProcessBuilder pb2 = new ProcessBuilder(commandList1);
                pb1.redirectErrorStream(true);
                pb2.redirectErrorStream(true);
                pb1.start();
                pb2.start();
            }
        } catch (Exception ex) {
            // Fail silently
        }
    } // killNmapProcess()

    /**
     * Restart path: it resets scan states left by the previous run, adds SPM import CSV devices
     * not yet added, and restarts the trap listener. It then runs the one-time probe data
     * migration for distributed editions and prepares nmap.
     */
    private class PostProcessServerStart extends Thread {

        @Override
        public void run() {
            try {
                OpUtilsLicenseManager.hideAddonLicenseMsgtoLicensedCustomer();
                HistoryUtil.updateScanStatusInProgressAndWaitingInQueue();
                HistoryUtil.updateInProgressIntoNotScannedForSPM();

                SPMAPIUtil spmAPIUtil = new SPMAPIUtil();
                spmAPIUtil.addSPMImportCSVDevicesIfNotAdded();
                LoggedOnUserHandler.getInstance().changeLoUWorkflowTimeInterval();

                startTrapService();

                // Migrate probe data for central, probe and enterprise editions if not done yet
                if((NmsUtil.isOPMCentral_OR_OPMPlusCentral) || (NmsUtil.isOPMProbe_OR_OPMPlusProbe) || (NmsUtil.isOPMEE_OR_OPMPlusEE)) {
                    String val = CommonUtil.getStaticPropertyValue("IsProbeDataMigrated");
                    logger.log(Level.WARNING, "PostProcessServerStart  IsProbeDataMigrated value is {0}", val);
                    if(val==null) {
                        val = "false";
                        CommonUtil.addStaticPropertyValue("IsProbeDataMigrated",val);
                    } if(val!=null && val.equals("false")) {
                        logger.log(Level.WARNING, "PostProcessServerStart calling probe data migration ");
                        new OputilsDistributionUtil().updateProbeIdIPAMSPM();
                        new OputilsDistributionUtil().ipamDataMigrationtoCentral();
                        new OputilsDistributionUtil().spmDataMigrationtoCentral();
                        CommonUtil.updateStaticPropertyValue("IsProbeDataMigrated", "true");
                    }
                }
                // Reached only if every earlier step succeeded, because one try block covers the
                // whole run.
                NmapUpgradeUtil.getInstance().renameNmapDirectory(); //rename the nmap directory files
                NmapUpgradeUtil.getInstance().installNmapDependencies();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception While executing the PostProcessServerStart run method {0}",
                              new Object[]{ex});
            }
        }
    }

    /**
     * Fresh-start path: it starts auto discovery and sets the IPAM add-on license flag to false.
     * It also stamps creation times on the three default groups, resets the import and scan-all
     * statuses to "0", and then prepares nmap.
     */
    private class InstallThirdParties extends Thread {

        @Override
        public void run() {
            try {
                OpUtilsAutoDiscovery.getInstance().initiateAutoDiscovery();
                OpUtilsPostProcessor.getInstance().setIPAMAddonLicenseFalseInOPM();
                HistoryUtil.updateDefaultGroupCreationTime("Default IPv4 Task", "IP_ADDRESS_MANAGER");
                HistoryUtil.updateDefaultGroupCreationTime("Default IPv6 Task", "IP_ADDRESS_MANAGER");
                HistoryUtil.updateDefaultGroupCreationTime("Default Group", "SWITCH_PORT_MAPPER");
                SPMUtil.updateStatusForImporting("0"); // import status will be 0 at the time of server startup
                SPMUtil.updateScanAllStatus("0");// scanAll status will be 0 at the time of server startup
                NmapUpgradeUtil.getInstance().renameNmapDirectory(); //rename the nmap directory files
                NmapUpgradeUtil.getInstance().installNmapDependencies();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception While executing the InstallThirdParties run method {0}",
                              new Object[]{ex});
                ex.printStackTrace();
            }
        }
    }
    
    private void startTrapService() {
        try {
            // Returns early unless TRAP_LISTENER is exactly "1"; a null property value makes
            // equals throw, and the catch below logs that as a startup error.
            String trapListener = CommonUtil.getStaticPropertyValue("TRAP_LISTENER");
            if (!trapListener.equals("1")) {
                return;
            }
            logger.log(Level.INFO, "FrameWork : OpUtilsService : startTrapService() : Starting Trap Service");
            // A listener left running is stopped before the settings below are applied and
            // listening starts again.
            if (TrapSettingsUseBean.getInstance().isListening()) {
                TrapSettingsUseBean.getInstance().stopListening();
            }
            // The port is fixed at 162 and only logged here; it is not passed to startListening.
            int port = 162;
            logger.log(Level.INFO, "FrameWork : OpUtilsService : startTrapService() : The Trap port is :: {0}", port);

            // Setting credential to be used for trap listener
            String trapCredential = CommonUtil.getStaticPropertyValue("TRAP_COMMUNITY");
            // parseBoolean treats null or anything other than "true" in any case as false, so a
            // missing property turns off community-based listening.
            boolean isTrapCommunityEnabled = Boolean.parseBoolean(CommonUtil.getStaticPropertyValue("LISTEN_TRAP_THROUGH_COMMUNITY"));

            if (!isTrapCommunityEnabled) {

                // To set Trap community enable as false
                CacheManager.getCacheRepository().addToCache("LISTEN_TRAP_THROUGH_COMMUNITY", false);

                // To set trap community as empty in TrapSettingsUseBean object
                TrapSettingsUseBean.getInstance().setCredential("");
            } else {
                // To set Trap community enable as true
                CacheManager.getCacheRepository().addToCache("LISTEN_TRAP_THROUGH_COMMUNITY", true);

                // To set trap community in TrapSettingsUseBean object
                if (IPAMAPIUtil.isNotNull(trapCredential)) {
                    // When listening through community is enabled but TRAP_COMMUNITY fails
                    // isNotNull, the bean keeps whatever credential it had before.
                    TrapSettingsUseBean.getInstance().setCredential(trapCredential);
                }
            }
            // A result of -1 sets TRAP_LISTENER to "0", so later startups return early; any other
            // result marks the bean as listening and keeps "1".
            int result = TrapSettingsUseBean.getInstance().startListening();
            if (result == -1) {
                CommonUtil.updateStaticPropertyValue("TRAP_LISTENER", "0");
                logger.log(Level.SEVERE, "FrameWork : OpUtilsService : startTrapService() : Error occured while starting the trap service");
            } else {
                TrapSettingsUseBean.getInstance().setListening(true);
                CommonUtil.updateStaticPropertyValue("TRAP_LISTENER", "1");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE,
                    "FrameWork : OpUtilsService : startTrapService() : Error occured while starting the trap service");
            ex.printStackTrace();
        }
    }
    
}
