/*
 * Runs a remediation template against one device resource as a prioritized task. run takes
 * templateID and loginName from the task properties and asks RESTApiQueryUtil for the template's
 * name, type, contents, variable list and backup flags. It then hands them, with a one-element
 * resource list, to CustomTemplateUtil.executeTemplate. Templates with variables are refused,
 * because no values for them are supplied here. A failure removes the resource from scheduler 0
 * and is logged; post-processing then runs when the task's scheduler allows it.
 */
package com.adventnet.ncm.schedulers;

import com.adventnet.ncm.api.NCMPrioritizedScheduler;
import com.adventnet.ncm.api.NCMPrioritizedTask;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMComplianceRemeditionTask extends NCMPrioritizedTask
{
    
    private static Logger logger = Logger.getLogger(NCMComplianceRemeditionTask.class.getName());
    
    public NCMComplianceRemeditionTask(final Properties taskProperties)
    {
        // Passes 0; the same number is used below to look up the scheduler from which the resource
        // is removed.
        super(0, taskProperties);
    }
    
    public void run()
    {
        try
        {
            Map templateDetails = new HashMap();
            // The property must be a Long; a missing or differently typed value throws a
            // NullPointerException or ClassCastException, which the catch below handles.
            final String templateID = String.valueOf(((Long)taskProperties.get("templateID")).longValue());
            templateDetails.put("templateId", templateID);
            templateDetails = (Map)RESTApiQueryUtil.getInstance().templatePreRenders((HashMap)templateDetails);
            final ArrayList resourceList = new ArrayList<String>();
            resourceList.add(this.resource);
            final String templateName = (String)templateDetails.get("templateName");
            final String templateType = (String)templateDetails.get("templateType");
            final String contents = (String)templateDetails.get("TEMPLATE_CONTENTS");
            final ArrayList varnameList = (ArrayList)templateDetails.get("TEMPLATE_VAR_LIST");
            // Unboxing a missing flag throws a NullPointerException, which is handled by the same
            // catch.
            final boolean backupBeforeTemplate = (boolean)templateDetails.get("BACKUP_BEFORE_TEMPLATE");
            final boolean backupAfterTemplate = (boolean)templateDetails.get("BACKUP_AFTER_TEMPLATE");
            final HashMap backupEnabled = new HashMap();
            backupEnabled.put("BACKUP_AFTER_TEMPLATE", backupAfterTemplate);
            backupEnabled.put("BACKUP_BEFORE_TEMPLATE", backupBeforeTemplate);
            final String loginName = (String)this.taskProperties.get("loginName");
            // Example: a template with one variable is rejected, while a null or empty list lets
            // execution go ahead.
            if (varnameList != null && varnameList.size() > 0) {
                final NCMPrioritizedScheduler.NCMPrioritizedDS scheduler = NCMPrioritizedScheduler.getScheduler(0);
                scheduler.removeResource(this.resource);
                NCMComplianceRemeditionTask.logger.log(Level.SEVERE, "@@@ Cannot execute remediation template as it contains dynamic params @@@");
                // Returning here leaves run before the post-processing check at its end, so a
                // rejected template gets no post-processing, whereas a template that throws does
                // get it.
                return;
            }
            // getBytes with no charset uses the platform's default encoding.
            final byte[] fileContents = contents.getBytes();
            final CustomTemplateUtil util = CustomTemplateUtil.getInstance();
            util.executeTemplate(templateID, templateName, templateType, resourceList, loginName, fileContents, backupEnabled);
        }
        catch (final Exception e)
        {
            // After the resource is dropped from scheduler 0 and the error is logged, control
            // continues to the post-processing check.
            final NCMPrioritizedScheduler.NCMPrioritizedDS scheduler2 = NCMPrioritizedScheduler.getScheduler(0);
            scheduler2.removeResource(this.resource);
            NCMComplianceRemeditionTask.logger.log(Level.SEVERE, "@@@ Exception while executing configlet for resource " + this.resource + " in NCMComplianceRemediationTask @@@", (Throwable)e);
        }
        if (NCMPrioritizedScheduler.getScheduler(this.type).allowsPostProcessing()) {
            this.postProcessing();
        }
    }
}
