/*
 * Sends firmware vulnerability data, or an import audit record, to probe servers. run builds a map
 * holding the resource as the table name and the action from the task properties. For "audit" it
 * copies the version, user, IP address and status, with defaults; for any other action it encrypts
 * the row data. The map goes to the probe named by regionId, or to each region from NCMEEUtil when
 * none is named, skipping probes that are not alive. A failure removes the resource from scheduler
 * 3, and post-processing runs in finally either way.
 */
package com.adventnet.ncm.schedulers;

import com.adventnet.ncm.api.NCMPrioritizedScheduler;
import com.adventnet.ncm.api.NCMPrioritizedTask;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnEnterpriseManager;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMFirmVulnDataTransferTask extends NCMPrioritizedTask {
    
    private static Logger logger = Logger.getLogger(NCMFirmVulnDataTransferTask.class.getName());

    public NCMFirmVulnDataTransferTask(final Properties taskProperties) {
        super(3, taskProperties);
    }
    
    @Override
    public void run() {
        try {
            HashMap detMap = new HashMap();
            detMap.put("tableName", this.resource);
            // A missing key becomes "" through the default; the return below still passes through
            // finally, so post-processing runs even then.
            String action = String.valueOf(taskProperties.getOrDefault("action", ""));
            if(action.equals("")) {
                return;
            }
            detMap.put("action", action);
            if(action.equals("audit")) {
                // Defaults apply for absent keys: version "-1", blank user and IP, and status
                // "FAILURE".
                detMap.put("File_version", taskProperties.getOrDefault("File_version", "-1"));
                detMap.put("userName", taskProperties.getOrDefault("userName", ""));
                detMap.put("ipAddress", taskProperties.getOrDefault("ipAddress", ""));
                detMap.put("status", taskProperties.getOrDefault("status", "FAILURE"));
                logger.log(Level.SEVERE, "################### UPDATING AUDIT TO PROBE "+taskProperties.getProperty("regionId", "ALL"));
            } else {
                // Any action other than "audit" is treated as a data transfer; a missing rowData
                // becomes the text "null" before it is encrypted.
                detMap.put("rowData", NCMClientUtil.encryptString(1, String.valueOf(taskProperties.get("rowData"))));
                // Integer division: 1500 bytes of encrypted text logs as 1Kb, and anything under
                // 1024 bytes logs as 0Kb.
                logger.log(Level.SEVERE, "################### SENDING VULNERABILITY DATA TO PROBE "+this.resource+" = "+(detMap.get("rowData").toString().getBytes().length/1024)+"Kb");
            
            }
            
            // getProperty gives the null default both when the key is absent and when its value is
            // not a String, and either case sends to all regions.
            String probeName = taskProperties.getProperty("regionId", null);
            if(probeName==null) {
                List<String> probeRegion = NCMEEUtil.getInstance().getRegionIds();
                Iterator<String> iter = probeRegion.iterator();
                while(iter.hasNext()) {
                    String probe = iter.next();
                    // A probe that is not alive is skipped without a retry, so it misses this
                    // data.
                    if(NCMFirmVulnEnterpriseManager.getInstance().isProbeServerAlive(probe)) { //send only to probes that are alive
                        NCMEEDataCollector.getInstance().distributeVulnerabilityToProbes(detMap, probe);
                    }
                }
            } else {
                if(NCMFirmVulnEnterpriseManager.getInstance().isProbeServerAlive(probeName)) { //send only if the probe is alive
                    NCMEEDataCollector.getInstance().distributeVulnerabilityToProbes(detMap, probeName);
                }
            }
            // run returns only 15 seconds after sending, which holds the task for that long.
            Thread.sleep(15000);
        } catch (Exception e) {
            NCMPrioritizedScheduler.getScheduler(3).removeResource(this.resource);
            logger.log(Level.SEVERE, "@@@ Exception while sending encrypted data to probe for resource " + this.resource
                            + " in NCMFirmVulnDataTransferTask @@@", e);
            e.printStackTrace();
        } finally {
            if(NCMPrioritizedScheduler.getScheduler(this.type).allowsPostProcessing())
            {
                postProcessing();
            }
        }
    }

}
