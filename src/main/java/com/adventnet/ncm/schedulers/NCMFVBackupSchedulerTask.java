/*
 * Prioritized task, created with 2 as the first constructor argument, that asks
 * NCMFirmVulnCheckManager to refresh vulnerability data for one resource through
 * updateVulnWithDelay. On any exception the resource is removed from scheduler 2 and the error is
 * logged. run has no post-processing step.
 */
package com.adventnet.ncm.schedulers;

import com.adventnet.ncm.api.NCMPrioritizedScheduler;
import com.adventnet.ncm.api.NCMPrioritizedTask;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckManager;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMFVBackupSchedulerTask extends NCMPrioritizedTask{

    private static Logger logger = Logger.getLogger(NCMFVBackupSchedulerTask.class.getName());

    public NCMFVBackupSchedulerTask(final Properties taskProperties) {
        super(2, taskProperties);
    }
    
    public void run() {
        try {
			Boolean push_to_central = (Boolean) taskProperties.get("push_to_central");
			Long delay = (Long) taskProperties.get("delay");
            Long[] resourceIdArr = new Long[1];
            resourceIdArr[0] =  (Long) this.resource;
            // The resource must be a Long; any other type throws a ClassCastException, which the
            // catch handles.
            NCMFirmVulnCheckManager.getInstance().updateVulnWithDelay((Long) this.resource);
        } 
        catch (final Exception e) {
            final NCMPrioritizedScheduler.NCMPrioritizedDS scheduler = NCMPrioritizedScheduler.getScheduler(2);
            scheduler.removeResource(this.resource);
            logger.log(Level.SEVERE, "@@@ Exception while executing configlet for resource " + this.resource + " in NCMComplianceRemediationTask @@@", (Throwable)e);
        }
        
    }
    
    
}
