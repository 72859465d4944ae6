/*
 * Runs the scheduled fetch of AD user information, except in the IPAM free version. A public
 * static isInProgress flag makes a run skip while another fetch is marked as running; the flag is
 * checked and set without a lock. After a completed fetch, the last AD scan time is updated and a
 * JSON message {"ADUserFetchScanStatusRevAjax":"refreshPage"} is sent to every connected PNS
 * session. Any exception is logged and swallowed, and finally clears the flag when this run set
 * it.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.netutils.api.admin.AdminRequestHandler;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.util.ADComputer;
import com.adventnet.netutils.fw.util.SchedulerTask;
import com.calvodex.server.pns.PNSProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FetchADUserTask extends SchedulerTask {
    
    private static Logger logger = Logger.getLogger(FetchADUserTask.class.getName());

    /**
     * Shared by all instances and readable from other classes; set and cleared only in doTask
     * here.
     */
    public static boolean isInProgress = false;

    /**
     * Executes the scheduled task, which fetches the AD user information.
     */
    public void doTask() throws Exception {
        
        boolean isIPAMFreeVersion = OpUtilsLicenseManager.isIPAMFreeVersion();
        if(isIPAMFreeVersion) {
            logger.log(Level.WARNING,"FetchADUserTask is restricted in IPAM Free version");
            return;
        }

        logger.log(Level.WARNING,"<<<<<========== AD User Scheduler task Started =========>>>>> ");
        boolean startedHere = false;
        try {

            logger.log(Level.WARNING,"AD Scan is in progess, Status >>>>>>>>>>>>>> {0}",isInProgress);
            if (!isInProgress) {
                isInProgress = true;
                startedHere = true;
                ADComputer adComp = new ADComputer();
                adComp.getADUserInfo();
                // The flag is cleared before the scan time update and the notification, so a new
                // run can start while those steps are still running.
                isInProgress = false;
                AdminRequestHandler adminReq = new AdminRequestHandler();
                // When getADUserInfo throws, this update and the notification are skipped, and the
                // catch block handles the error.
                adminReq.updateADLastScanTime();
                JSONObject notifObj = new JSONObject();
                notifObj.put("ADUserFetchScanStatusRevAjax", "refreshPage");
                PNSProvider.sendToAllConnectedSessions(notifObj.toString());
            } else {
                logger.log(Level.WARNING,"AD Scan is in progress, so this scheduled task is going to be Skipped.");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"Exception occurred while executing scheduled task of ADUser Scan ||  {0}",ex.getMessage());
            ex.printStackTrace();
        } finally {
            // startedHere ensures that a skipped run does not clear the flag of a fetch in
            // progress, while a failed run still releases it.
            if (startedHere) {
                isInProgress = false;
            }
            logger.log(Level.WARNING,"<<<<<========== AD User Scheduler task Ended =========>>>>> ");

        }
    }
}
