/*
 * Runs a scheduled compliance check on the devices of one schedule run, writes the results as a
 * PDF or CSV report, emails the report and records a schedule audit entry. executeSchedule reads
 * device IDs and names from the NCMResource rows of the given data object. With no devices it
 * sends failure mail and push notifications and returns without checking. Otherwise it runs the
 * multi-device check and passes the violations flag to sendCompReportEmail, which builds the
 * report, mails it and writes the audit. Failures inside sendCompReportEmail are only logged; any
 * other failure writes an audit with no report path and is rethrown as TaskExecutionException.
 */
package com.adventnet.ncm.devicemgmt.schedule.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.client.report.NCMReportCSVGenerator;
import com.adventnet.ncm.client.report.ScheduleReportPdfGenerator;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.reporting.utils.ReportSchedulingUtils;
import com.adventnet.ncm.util.NCMHttpRequestWrapper;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMMessageUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduled task that runs compliance checks on devices and reports the results.
 */
public class ComplianceCheckTask extends NCMScheduleTask {

        
        private Logger logger = Logger.getLogger(ComplianceCheckTask.class.getName());
        /**
         * Platform path separator, used to build absolute report paths under the shared or home
         * directory.
         */
        private static final String FS = System.getProperty("file.separator");
        /**
         * Report folder relative to the shared path or home directory. It is also joined with "/"
         * to form the relative path that is stored in the schedule audit.
         */
        private static final String BACKUP_DIR = "schedule_results/compliancecheck";

        /**
         * Collects the devices, runs the check and delegates reporting. Any exception thrown
         * before the delegated reporting step is turned into an audit entry and a
         * TaskExecutionException.
         */
        @Override
        public void executeSchedule(TaskContext taskContext, DataObject dObj) throws TaskExecutionException {
            logger.log(Level.FINEST, "executeTask in ComplianceCheckTask called " + taskContext);
            Row taskInputRow = null;
            FileOutputStream out = null;
            String scheduleName = null;
            String generatedTime = null;
            boolean skipMail = false;
            try {
            taskInputRow = taskContext.getTaskInputRow();
            Object scheduleId = taskInputRow.get("SCHEDULE_ID");
            String checkRunBy = NCMServerUtil.getScheduleCreatedLoginName(scheduleId);
            // The cast assumes SCHEDULE_ID holds a Long; any other type throws ClassCastException,
            // which the outer catch turns into a failed-task audit.
            Long loginId = NCMServerUtil.getScheduleCreatedLoginID((Long) scheduleId);
            String resNameList = null;
            ArrayList resIdList = new ArrayList();
            Iterator itrTemp = dObj.getRows("NCMResource");
            int resourceCount = 0;
            Row resRow = null;
            scheduleName = NCMServerUtil.getScheduleName(scheduleId);
            
            generatedTime = NCMClientUtil.getInstance().getFormatedDateString(new Date().getTime());
            // A true value suppresses the schedule's mail notifications in both the no-device path
            // and the report path.
            skipMail = NCMServerUtil.getScheduleReportNotifType(scheduleId);
            
            // Builds the ID list and a comma-joined name string for the log. For example, rows
            // named R1 and R2 give "R1, R2", and the count reaches 2.
            while(itrTemp.hasNext())
            {
            	resRow = (Row)itrTemp.next();
            	resIdList.add(resRow.get("RESOURCEID"));
            	
            	if(resNameList != null)
            		resNameList = resNameList + ", " + (String)resRow.get("RESOURCENAME");
            	else
            		resNameList = (String)resRow.get("RESOURCENAME");
            	
            	resourceCount++;
            }
            
            // A schedule with no attached devices never runs the check or writes a report. It only
            // sends notices.
            if(resourceCount == 0)
            {
            	logger.severe("*** No devices available for compliance check ***");
            	String type = "Compliance Check";
            	// This failure mail is sent whatever skipMail says; only the email workflow below
            	// honours skipMail.
            	SchedulingUtils.getInstance().sendScheduleFailedEmail(IAMEncoder.encodeHTML(scheduleName), type, loginId);
            	
                if(skipMail == false)
                {
            	logger.severe("### Proceeding with mail notification for Compliance Check");	
            	String subject = MessageFormat.format(NmsUtil.GetString("ncm.Schedule.NoDeviceAvailableSubject"), type, scheduleName);	
            	SchedulingUtils.getInstance().executeEmailWorkFlow(taskInputRow.get("INSTANCE_ID"), MessageFormat.format(NmsUtil.GetString("ncm.Schedule.DeviceNotAvailableBody"), scheduleName), "", false, false, subject);
                }
            	// Push payload shared by the admin broadcast and the creator's personal alert; the
            	// content is the HTML-encoded schedule name followed by the failure messages.
            	Map notificationData = new HashMap();
				notificationData.put("Content", IAMEncoder.encodeHTML(scheduleName)+":"+NmsUtil.GetString("ncm.Error.ExecutionFailed")+". "+NmsUtil.GetString("ncm.Schedule.NoDeviceAvailableForExecution"));
				notificationData.put("formattedDate", generatedTime);
				notificationData.put("CreatedUserId", loginId);
				notificationData.put("Type", "ScheduleFailure");
				NCMPushNotificationUtil.getInstance().alertAllAdminsInstantly("opm_loadScheduleNotification", notificationData);
				// The creator gets an individual alert only when isAdminServer returns false for
				// their login ID.
				if(!NCMUserMgmtUtil.getInstance().isAdminServer(loginId)) {
					List userIds=new ArrayList();
					userIds.add(loginId);
					NCMPushNotificationUtil.getInstance().alertInstantly("opm_loadScheduleNotification", notificationData, userIds);
				}
            	// Returns normally, so this path writes no schedule audit entry and does not
            	// throw.
            	return;
            }
            logger.finest("Going to check compliance for the following resources : " + resNameList);
            // Unboxes each ID into the primitive array the checker needs; a null or non-Long
            // RESOURCEID would throw here and be handled by the outer catch.
            long[] resIdArr = new long[resourceCount];
            for(int i=0; i<resourceCount; i++)
            	resIdArr[i] = (Long)resIdList.get(i);
            
            boolean violationsPresent = false;
            ComplianceChecker compChecker = ComplianceChecker.getInstance();
            HashMap returnMap = compChecker.runMulDeviceComplianceCheck(resIdArr, checkRunBy, false);
            
			/* returns true if violations present
			 * returns false if no violations present
			*/
            violationsPresent = ((Boolean)returnMap.get("VIOLATIONS_PRESENT")).booleanValue();
            // Report and mail errors are caught here, so the task still ends normally. Those
            // errors also skip the "Not Available" audit in the outer catch.
            try
            {
            	sendCompReportEmail(taskInputRow.get("INSTANCE_ID"), taskContext, loginId, resIdList, resIdArr, violationsPresent, (Long)scheduleId);
            }
            catch(Exception e)
            {
            	logger.log(Level.SEVERE, "Exception while sending email after execution of Compliance check task", e);
            }
          } 
              catch(Exception e) {
              logger.log(Level.SEVERE, "Exception in ComplianceCheckTask", e);
              // The audit call has its own try block, so a failing audit cannot hide the original
              // exception rethrown below.
              try {
	        	  String relativeFilePathName = "Not Available";
	        	  SchedulingUtils.getInstance().addScheduleAudit(taskContext, relativeFilePathName);}
              catch (Exception ex) {
            	  logger.log(Level.SEVERE, "Exception in ComplianceCheckTask while adding Schedule AuditTask", ex);
                }
              throw new TaskExecutionException("Exception while executing ComplianceCheckTask", e);
              }
              finally{
                 if( out != null){
                     try{
                         out.close();
                     }catch(IOException e) {
                         logger.log(Level.SEVERE, "IOException while closing output stream in ComplianceCheckTask", e);
                     }
                 }   
              }	
            }
	    
        /**
         * Writes the report, sends it to the stored recipients under the notify-on-error rule and
         * records the audit with the report's relative path. Any exception raised before the send
         * step propagates to the caller.
         */
        private void sendCompReportEmail(Object taskInputInstance, TaskContext store, Long createdLoginID, ArrayList resIdList, long[] resIdArr, boolean violationsPresent, Long scheduleID) throws Exception{
                
        	boolean skipMail = false;
            int toAddrCount = 0;
        	String fromAddress = null;
        	ArrayList toAddress = new ArrayList();
        	String subject = null;
        	boolean notifyOnError = false;
        	// The instance ID is parsed from its string form, so any numeric type or numeric
        	// string works.
        	Long inst_Id = Long.parseLong(taskInputInstance.toString());
        	String fileType = ReportSchedulingUtils.getInstance().getReportFileType(inst_Id);
        	// Reads the notification flag again, so mail settings are looked up only when mail is
        	// wanted.
        	skipMail = NCMServerUtil.getScheduleReportNotifType(scheduleID);
        	// When mail is skipped, the recipient lookup is bypassed and toAddrCount stays 0, so
        	// the send step below is never entered.
        	if(skipMail == false)
        	{
            	Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                Row emailRecipientsRow = new Row("NCMEmailRecipients");
                emailRecipientsRow.set("INSTANCE_ID", taskInputInstance);
                DataObject dObj = persistence.get("NCMEmailRecipients", emailRecipientsRow);
                // The recipients row for this instance must exist. Without it the cast or unboxing
                // throws, and the whole report is abandoned.
                notifyOnError = ((Boolean) dObj.getFirstValue("NCMEmailRecipients", "NOTIFY_ON_ERROR")).booleanValue();
                logger.finest("Notify on Error : " + notifyOnError);
                logger.finest("Compliance Violations Present : " + violationsPresent);
                // The input ID links the recipients row to the subject row and the address rows
                // read next.
                Long inputId = (Long) dObj.getFirstValue("NCMEmailRecipients", "NCM_INPUT_ID");
                logger.log(Level.FINEST, "Email Task Input Id : {0}", inputId);
                Row emailRow = new Row("NCM_Email_Task_Input");
                emailRow.set("NCM_INPUT_ID", inputId);
                dObj = persistence.get("NCM_Email_Task_Input", emailRow);
                emailRow = dObj.getFirstRow("NCM_Email_Task_Input");
                subject = (String)emailRow.get("SUBJECT");
              
                // get the email id's corresponding to the id which are present in the taskObject
                fromAddress = NCMClientUtil.getInstance().getDefaultFromAddress();
               
                // Recipient addresses are the NCM_To_Address rows selected by the input ID found
                // above; each one increases toAddrCount.
                Criteria criteria = new Criteria(new Column("NCM_To_Address", "NCM_INPUT_ID"), (Object)inputId, 0);
    	        dObj = persistence.get("NCM_To_Address", criteria);
    	        java.util.Iterator iterator= dObj.getRows("NCM_To_Address");
    	        
    	        Row toRow = null;
    	        while(iterator.hasNext())
                {
                	toRow = (Row)iterator.next();
                	toAddress.add(toRow.get("NCM_TO_ADDRESS"));
                	toAddrCount++;
                }
          	}
              	// The body text is fixed and says the check succeeded, even when violations were
              	// found.
              	StringBuffer msgBuffer = new StringBuffer();
                msgBuffer.append("Hello<br><br>");
                msgBuffer.append("Compliance Check operation executed successfully. Compliance Report is attached.<br><br>");
                msgBuffer.append(NCMMessageUtil.getInstance().getProductName() +" Support");
                String message = msgBuffer.toString();
                
                // The file name carries the schedule ID and the year, so runs of different
                // schedules or years get separate files. For example, schedule 5 run at 14:05:09 on
                // March 3 2024 gives "ComplianceReport_5_2024_Mar_3_14_05_09.pdf".
                SimpleDateFormat df = new SimpleDateFormat("yyyy_MMM_d_H_mm_ss");
            
                FileOutputStream fos = null;
            
                /* Create the report file (PDF or CSV) */ 
            
                String filePath;
                String relativeFilePathName;
                // Only the exact string "PDF" selects the PDF branch; any other value writes a
                // CSV, and a null file type throws NullPointerException.
                if (fileType.equals("PDF")) {        
                String fname = "ComplianceReport_" + scheduleID + "_" +df.format(new Date()) + ".pdf";
                
                // The folder is created when it is missing, so the FileOutputStream below can open
                // the file.
                File pdfFileHome = new File(ITOMFosUtil.getInstance().getSharedPathOrHomeDir() + FS + BACKUP_DIR);
                if(!pdfFileHome.exists())
                {
                	pdfFileHome.mkdirs();
                }
                String pdfFileName = pdfFileHome.getAbsolutePath() + FS + fname;
                // The audit stores this relative path, not the absolute one.
                relativeFilePathName = BACKUP_DIR + "/" + fname;
                File f = new File(pdfFileName);
                filePath = f.toString();
                try { 
                    //prepare the http request wrapper
                    HashMap parameterMap = new HashMap();
                    parameterMap.put("CUSTOMIZE_DATA_VIEWNAME","NCMCompCheckSchReportView");
                    NCMHttpRequestWrapper requestWrapper = new NCMHttpRequestWrapper("/", parameterMap, new HashMap());
                    requestWrapper.setAttribute("CREATED_LOGIN_ID", createdLoginID);
                    requestWrapper.setAttribute("RESOURCEID_LIST", resIdList);
                    // The PDF view gets the devices both as a list and as the array used for the
                    // check. The CSV branch passes them through a resource criteria instead.
                    requestWrapper.setAttribute("RESOURCES_FOR_DG", resIdArr);
                    requestWrapper.setAttribute("SCHEDULE_ID", scheduleID);
                    fos = new FileOutputStream(f);
                    ScheduleReportPdfGenerator pdfGen = new ScheduleReportPdfGenerator();
                    pdfGen.generatePDF("NCMCompCheckSchReportView", requestWrapper, fos);
                    }
                    finally {
                    // The stream is closed even when PDF generation throws, and the exception
                    // still propagates.
                    if(fos != null)
                    {
                        fos.close();
                    } 
                }
                }
		else {

					String fname = "ComplianceReport_" + scheduleID + "_" + df.format(new Date()) + ".csv";
					
					File csvFileHome = new File(ITOMFosUtil.getInstance().getSharedPathOrHomeDir() + FS + BACKUP_DIR);
					if (!csvFileHome.exists()) {
						csvFileHome.mkdirs();
					}
					String csvFileName = csvFileHome.getAbsolutePath() + FS + fname;
					relativeFilePathName = BACKUP_DIR + "/" + fname;
					File f = new File(csvFileName);
					filePath = f.toString();
					// prepare the http request wrapper
					HashMap parameterMap = new HashMap();
					parameterMap.put("CUSTOMIZE_DATA_VIEWNAME", "NCMCompCheckSchReportView");
					NCMHttpRequestWrapper requestWrapper = new NCMHttpRequestWrapper("/", parameterMap,
							new HashMap());
					requestWrapper.setAttribute("CREATED_LOGIN_ID", createdLoginID);
					requestWrapper.setAttribute("SCHEDULE_ID", scheduleID);
					
						NCMReportCSVGenerator csvGen = new NCMReportCSVGenerator();
						HashMap csvDetailsMap = new HashMap();
						// Builds a criteria over every checked resource ID, converting the list to
						// a Long array.
						Criteria resCriteria = new Criteria(new Column("NCMResource", "RESOURCEID"), (Long[])resIdList.toArray(new Long[resIdList.size()]),
								8);
						try {
						fos = new FileOutputStream(f);
            			csvDetailsMap.put("RES_CRITERIA", resCriteria);
            			csvDetailsMap.put("SCHEDULE_ID", scheduleID);
            			csvGen.generateCSV(requestWrapper, fos, csvDetailsMap);
						} catch (Exception e) {
							e.printStackTrace();
							throw e;
						} finally {
							if (fos != null) {
								fos.close();
							}
						}
		}
                // This message is logged for CSV files too.
                logger.log(Level.FINEST, "PDF generated successfully at location : " + filePath);

            if(skipMail == false)
            {
        	logger.log(Level.SEVERE, "### Proceeding with mail notification for compliance schedule");
                try{
                		// Mail is sent only when there is at least one recipient. If notifyOnError
                		// is false the report always goes out; if it is true it goes out only when
                		// violations were found. For example, with notify-on-error on and a clean
                		// run, no mail is sent.
                		if(toAddrCount != 0) {
                        	if(notifyOnError == false) EmailReportUtil.getInstance().sendEmail(fromAddress, toAddress, new ArrayList(), subject, message, filePath, true);
	                        else if(notifyOnError == true && violationsPresent == true) EmailReportUtil.getInstance().sendEmail(fromAddress, toAddress, new ArrayList(), subject, message, filePath, true);
		        	
				}    		
                 }
    	       catch(Exception e){
    		// Send failures are logged at INFO level and do not stop the audit entry below.
    		logger.log(Level.INFO, "Exception while sending email after successful generation of report", e);
	    }
            }
            
            // The audit runs last, so it records only reports that were fully written, whether or
            // not mail was sent.
            SchedulingUtils.getInstance().addScheduleAudit(store, relativeFilePathName);
        }
}
