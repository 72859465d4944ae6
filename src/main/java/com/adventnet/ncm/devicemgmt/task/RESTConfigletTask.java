/*
 * Runs one REST API configlet against one device as a scheduled task and reports the outcome.
 * executeSchedule reads its inputs from the task's user-object map and optionally backs up the
 * running configuration before and after the call. It sends the HTTP request with growing
 * connection timeouts until one attempt succeeds or the retries run out, and records the result
 * through DeviceMgmtUtils and back into that same map. It then schedules a one-shot timer that
 * builds a config-diff mail, a failure mail, or both, from the values left in the map. The diff
 * mail compares the running version read before the request with the newest running version at the
 * moment the timer fires.
 */
package com.adventnet.ncm.devicemgmt.task;

import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.NCMAPIUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.api.DeviceRESTAPIConnectionMgr;
import com.adventnet.ncm.devicemgmt.api.DeviceRESTAPIConnector;
import com.adventnet.ncm.devicemgmt.api.DeviceRESTAPIConnectorUtil;
import com.adventnet.ncm.devicemgmt.api.DeviceRestAPIConnectionException;
import com.adventnet.ncm.devicemgmt.api.NCMGenericRestApi;
import com.adventnet.ncm.devicemgmt.api.NCMGenericRestApiResponse;
import com.adventnet.ncm.devicemgmt.api.NCMRestApiObject;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.schedule.task.NCMScheduleTask;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.util.NCMHtmlReader;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * Scheduled task whose executeSchedule is the entry point; the private helpers only build and send
 * the mails started from its timer.
 */
public class RESTConfigletTask extends NCMScheduleTask {

    private static final Logger LOGGER = Logger.getLogger(RESTConfigletTask.class.getName());

    /**
     * Every exception is caught inside this method, so the declared TaskExecutionException is
     * never thrown from this body and the scheduler sees a normal return. Outcomes are reported
     * only through updateExecutionInfo and the ERRORCODE key, which is -1 on success and 1 on any
     * failure.
     */
    @Override
    public void executeSchedule(TaskContext taskContext, DataObject resourcesDO) throws TaskExecutionException {
        try {
            DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
            Object userObject = taskContext.getUserObject();
            // The user object must be a HashMap; a cast failure here, before resourceId exists,
            // lands in the outermost catch and is only printed.
            HashMap executionDetails = (HashMap) userObject;
            final Long resourceId = (Long) executionDetails.get("RESOURCEID");

            try {
                String loginName = (String) executionDetails.get("INVOKED_BY");
                Boolean backupEnabled = (Boolean) executionDetails.get("backupEnabled");
                Long bulkExecutionId = (Long) executionDetails.get("BULKEXECUTIONID");

                // OPERATION_NATURE is rewritten before each phase (pre backup, main request, post
                // backup), so it always names the phase that is currently running.
                executionDetails.put("OPERATION_NATURE", "RESTAPIConfigletExecution");
                // Unboxes the Boolean directly, so this flag must be present in the map.
                if (backupEnabled) {
                    LOGGER.severe("****************** backupConfiguration BEFORE *************   " + backupEnabled);
                    executionDetails.put("OPERATION_NATURE", "PRE_OPERATION");
                    deviceMgmtUtils.backupConfiguration(resourceId, loginName, null, "Configuration backup taken before script execution");
                    LOGGER.severe("****************** backupConfiguration BEFORE DONE *************   " + backupEnabled);
                }

                // Read after the pre-execution backup and before the request, so this is the
                // baseline that sendConfigDiffMail compares against later.
                final Long currentVersion = VersionUtils.getInstance().getMaxVersionId(resourceId, "Running");

                // Clears earlier execution info first, so the updateExecutionInfo calls below
                // describe only this run.
                deviceMgmtUtils.deleteExecutionInfo(resourceId);
                executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");

                String url = (String) executionDetails.get("apiURL");
                Object reqTypeInput = executionDetails.get("requestType");
                // The raw request type may be of any type; the connector utility turns it into the
                // int code that NCMRestApiObject expects.
                int requestType = DeviceRESTAPIConnectorUtil.getInstance().getCheckRequestType(reqTypeInput);
                String post_jsonData = (String) executionDetails.get("postJSONData");

                HashMap<String, String> postData = null;
                // postData is accepted either as a ready map or as a JSON string converted by
                // NCMAPIUtil.toStringMap; any other type leaves postData null.
                if (executionDetails.get("postData") != null) {
                    if (executionDetails.get("postData") instanceof HashMap) {
                        postData = (HashMap) executionDetails.get("postData");
                    } else if (executionDetails.get("postData") instanceof String) {
                        JSONObject postJson = new JSONObject((String) executionDetails.get("postData"));
                        postData = NCMAPIUtil.getInstance().toStringMap(postJson);
                    }
                }

                int retry = 0;
                try {
                    // If the property is missing or not a number, retry stays 0, which still
                    // allows exactly one attempt because the loop bound is inclusive.
                    retry = Integer.parseInt(SystemProperties.getInstance().get("ncm.rest.configlets.execution.failure.retryCount", "0"));
                    LOGGER.log(Level.SEVERE, "@@@@ REST Configlets Retry Count: " + retry);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while fetching REST Configlets Retry Count", e);
                }

                int defaultConnectionTimeout = 10000;
                int defaultReadTimeout = 60000;
                NCMRestApiObject restApiObj = null;
                // With retry = 2 there are three attempts, with connection timeouts of 10000,
                // 15000 and 20000 ms; the read timeout stays at 60000 ms throughout.
                for (int retryCount = 0; retryCount <= retry; retryCount++) {
                    // Each retry waits 5 seconds longer to connect
                    int connectionTimeout = (retryCount * 5000) + defaultConnectionTimeout;

                    // A fresh request object and NCMGenericRestApi are built on every attempt so
                    // that each one carries its own timeout.
                    restApiObj = new NCMRestApiObject(url, requestType, connectionTimeout, defaultReadTimeout, post_jsonData, postData);
                    restApiObj.setResponsePath((String) executionDetails.get("RESPONSE_PATH"));
                    restApiObj.setResponseType((String) executionDetails.get("RESPONSE_TYPE"));
                    NCMGenericRestApi restApi = new NCMGenericRestApi(resourceId);
                    restApi.addRestApiObject(restApiObj);

                    NCMGenericRestApiResponse response = (NCMGenericRestApiResponse) restApi.execute();
                    if (response != null) {
                        // Only the first response is used; it is marked as a REST configlet result
                        // before being stored.
                        HashMap devResponse = response.getSingleResponse().toHashMap();
                        devResponse.put("IS_REST_CONFIGLET", true);
                        Boolean isSuccess = (Boolean) devResponse.get("isSuccess");
                        // After a success, the loop ends. If the previous run failed, the
                        // recovery event is raised first.
                        if (isSuccess) {
                            deviceMgmtUtils.updateExecutionInfo(resourceId, devResponse);
                            executionDetails.put("ERRORCODE", -1);
                            executionDetails.put("restExecutionFailed", false);
                            // The event is raised only when the previous status of this configlet
                            // on this resource, looked up by bulk execution id, was FAILURE.
                            Map map = RESTApiQueryUtil.getInstance().getRestApiConfigletDetails(bulkExecutionId);
                            String prevOperationStatus = RESTApiQueryUtil.getInstance().getPrevScriptExeStatus(map, resourceId, "RESTAPIConfigletExecution");
                            if ("FAILURE".equalsIgnoreCase(prevOperationStatus)) {
                                String resName = NCMClientUtil.getInstance().getResourceName(resourceId);
                                String configletName = (String) map.get("operationName");
                                String eventMsg = "NCM '" + configletName + "' REST API Configlet Execution Operation Success for " + resName;
                                // The event key uses the trimmed configlet name while the message
                                // text keeps it as given. For example, device core1 and configlet
                                // " vlan " give the key
                                // core1_NCM_REST_API_Configlet_Execution_Failure_vlan.
                                NCMAudit.getInstance().sendEventToOPM(resourceId, resName, eventMsg, 5, "NCM_REST API Configlet Execution", resName + "_NCM_REST_API_Configlet_Execution_Failure_" + (configletName).trim(), "NCM_EVENT");
                            }
                            break;
                        } else {
                            // A failed device response is recorded only on the last attempt, so
                            // earlier failures leave no execution info or error code behind. The
                            // failure mail depends on restExecutionFailed, which is set to true only here
                            // or in the null-response branch.
                            if (retryCount == retry) {
                                // A map without a response key still records ERRORCODE 1, but
                                // restExecutionFailed stays unset, so sendRESTConfigletFailureMail
                                // later returns without mailing.
                                deviceMgmtUtils.updateExecutionInfo(resourceId, devResponse);
                                executionDetails.put("ERRORCODE", 1);
                                if (devResponse != null && devResponse.containsKey("response")) {
                                    executionDetails.put("restExecutionFailed", true);
                                    executionDetails.put("deviceResponse", (String) devResponse.get("response"));
                                }
                            }
                        }
                    } else {
                        // When execute returns null, a failure record is written on every attempt
                        // and the loop continues, so the record from the last attempt is the one
                        // that remains.
                        HashMap devResponse = new HashMap();
                        devResponse.put("IS_REST_CONFIGLET", true);
                        devResponse.put("isSuccess", false);
                        // The status text comes from the connection exception's own message for
                        // that code, so it matches what the connector reports elsewhere.
                        String deviceResponse = new DeviceRestAPIConnectionException(9).getMessage();
                        devResponse.put("statusMsg", deviceResponse);
                        deviceMgmtUtils.updateExecutionInfo(resourceId, devResponse);
                        executionDetails.put("ERRORCODE", 1);
                        executionDetails.put("restExecutionFailed", true);
                        executionDetails.put("deviceResponse", deviceResponse);
                    }
                }
                LOGGER.finest("Going to upload configuration after script execution " + resourceId);
                if (backupEnabled) {
                    LOGGER.severe("****************** backupConfiguration AFTER *************   " + backupEnabled);
                    executionDetails.put("OPERATION_NATURE", "POST_OPERATION");
                    // Unlike the pre-execution backup, this call passes a user label, so the
                    // post-execution version is attributed to the invoking user.
                    deviceMgmtUtils.backupConfiguration(resourceId, loginName, "NCM User: " + loginName, "Configuration backup taken after script execution");
                    LOGGER.severe("****************** backupConfiguration AFTER DONE *************   " + backupEnabled);
                }

                // Both mail switches default to false, so no timer is created unless one of them
                // is enabled.
                boolean sendConfigDiffMailForRESTConfiglet = Boolean.parseBoolean(SystemProperties.getInstance().get("sendConfigDiffMailForRESTConfiglet", "false"));
                boolean sendMailForRESTConfigletFailure = Boolean.parseBoolean(SystemProperties.getInstance().get("sendMailForRESTConfigletFailure", "false"));
                DeviceRESTAPIConnector connector = DeviceRESTAPIConnectionMgr.getConnector(resourceId);
                if (sendConfigDiffMailForRESTConfiglet || sendMailForRESTConfigletFailure) {
                    // A new Timer runs the mail work once, after the delay, on its own thread; it
                    // reads executionDetails after this method has already returned.
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (sendConfigDiffMailForRESTConfiglet) {
                                sendConfigDiffMail(resourceId, currentVersion, executionDetails);
                            }
                            if (sendMailForRESTConfigletFailure) {
                                sendRESTConfigletFailureMail(resourceId, executionDetails);
                            }
                        }
                    }, (connector != null ? connector.configDiffMailDelay : 30) * 1000L);
                }
            } catch (NCMException e) {
                // An NCMException gets a fixed status text, while other exceptions below record
                // their own message, which may be null. Neither path sets restExecutionFailed or
                // schedules any mail.
                HashMap devResponse = new HashMap();
                devResponse.put("IS_REST_CONFIGLET", true);
                devResponse.put("isSuccess", false);
                devResponse.put("statusMsg", "Unknown Error Occurred");
                deviceMgmtUtils.updateExecutionInfo(resourceId, devResponse);
                executionDetails.put("ERRORCODE", 1);
            } catch (Exception e) {
                HashMap devResponse = new HashMap();
                devResponse.put("IS_REST_CONFIGLET", true);
                devResponse.put("isSuccess", false);
                devResponse.put("statusMsg", e.getMessage());
                deviceMgmtUtils.updateExecutionInfo(resourceId, devResponse);
                executionDetails.put("ERRORCODE", 1);
            }
        } catch (Exception exe) {
            // This is also reached when updateExecutionInfo itself fails inside the inner catch
            // blocks.
            exe.printStackTrace();
        }
    }

    /**
     * Mails an HTML diff between the baseline version and the newest running version. It returns
     * early when no recipients are configured, and any failure is only logged.
     */
    private void sendConfigDiffMail(Long resourceId, long currentVersion, HashMap executionDetails) {
        try {
            String receivers = SystemProperties.getInstance().get("mailIdsForRESTConfigletsConfigDiff");
            if (receivers == null || receivers.trim().isEmpty()) {
                return;
            }

            // Read when the timer fires, so it includes the post-execution backup whenever that
            // backup produced a new version.
            long newVersion = VersionUtils.getInstance().getMaxVersionId(resourceId, "Running");

            String subject = "Config Diff after REST Configlet Execution";

            StringBuilder emailMessage = new StringBuilder();
            String resName = RESTApiQueryUtil.getInstance().getHostNameForResourceID(resourceId);
            // These labelled lines are plain text at this point; appendEncodedLines later
            // HTML-encodes them and turns each line into a line ending in <br>.
            emailMessage.append("Device Name").append(" : ").append(resName).append(System.lineSeparator());
            emailMessage.append("Invoked By").append(" : ").append((String) executionDetails.get("INVOKED_BY")).append(System.lineSeparator());
            emailMessage.append("API URL").append(" : ").append((String) executionDetails.get("apiURL")).append(System.lineSeparator());
            emailMessage.append("Method").append(" : ").append(executionDetails.get("requestType")).append(System.lineSeparator());

            // When no new Running version appeared, the message text is mailed without a diff
            // table.
            StringBuffer configDiffBuffer = new StringBuffer();
            // Equal version ids mean no running version was stored after the baseline, so the mail
            // carries only the encoded message lines.
            if (currentVersion == newVersion) {
                emailMessage.append("No Diff Found.").append(System.lineSeparator()).append("There must be an error on the device end while applying the changes.");
                appendEncodedLines(emailMessage, configDiffBuffer);
            } else {
                HashMap diff = VersionUtils.getInstance().getDiffFromVersionId(currentVersion, newVersion);

                configDiffBuffer.append("<body><table width='100%' border='0' cellspacing='0' cellpadding='0' style='font-family: arial, verdana, helvetica, sans-serif;font-size: 12px;font-weight: normal;color: #000000;padding: 0px;'><tr><td>");
                appendEncodedLines(emailMessage, configDiffBuffer);
                configDiffBuffer.append("</td></tr>");
                // The diff map returned above is replaced by its context-specific form before it
                // is rendered.
                diff = VersionUtils.getContextSpecificDiff(diff, "");
                appendDiffContents(diff, configDiffBuffer);
                configDiffBuffer.append("</table></body></html>");
            }

            String fromAddress = NCMClientUtil.getInstance().getDefaultFromAddress();
            // The recipient property is split on commas only; each piece is passed to sendEmail as
            // written.
            ArrayList<String> receiversList = Stream.of(receivers.split(",")).collect(Collectors.toCollection(ArrayList::new));
            EmailReportUtil.getInstance().sendEmail(fromAddress, receiversList, null, subject, configDiffBuffer.toString(), null);
        } catch (Exception e) {
            LOGGER.severe("Exception occurred while sending config diff mail" + e);
            e.printStackTrace();
        }
    }

    /**
     * Sends the templated failure mail, but only when the run set restExecutionFailed to true and
     * recipients are configured; any failure is only logged.
     */
    private void sendRESTConfigletFailureMail(Long resourceId, HashMap executionDetails) {
        try {
            // Boolean.TRUE.equals treats a missing or null value as not failed.
            boolean restExecutionFailed = Boolean.TRUE.equals(executionDetails.get("restExecutionFailed"));
            if (!restExecutionFailed) {
                return;
            }
            String receivers = SystemProperties.getInstance().get("mailIdsForRESTConfigletsFailure");
            if (receivers == null || receivers.trim().isEmpty()) {
                return;
            }

            String resName = RESTApiQueryUtil.getInstance().getHostNameForResourceID(resourceId);
            String plainResName = resName;
            // The resource name is encoded for the template, while the subject uses the plain
            // name.
            resName = IAMEncoder.encodeHTML(resName);
            String restObjectName = (String) executionDetails.get("NAME");
            String restAction = (String) executionDetails.get("action");
            Object requestTypeValue = executionDetails.get("requestType");
            // requestType may be stored as any object, so its string form goes into the template,
            // and null is kept as null.
            String requestType = requestTypeValue != null ? requestTypeValue.toString() : null;
            String restURL = (String) executionDetails.get("apiURL");
            String postJSONData = (String) executionDetails.get("postJSONData");
            String deviceResponse = (String) executionDetails.get("deviceResponse");

            Properties defaultBrandProps = StartupHandlerUtil.getInstance().loadProperties(FileConstants.DEFAULTBRANDPROP_PROPERTIES);
            String productName = defaultBrandProps.getProperty("productName", "CalvoDex Network Configuration Manager");
            // The product name is HTML-encoded before it reaches the template.
            productName = IAMEncoder.encodeHTML(productName);

            Map<String, String> htmlDetails = new HashMap<>();
            htmlDetails.put("restObjectName", restObjectName);
            htmlDetails.put("restAction", restAction);
            htmlDetails.put("requestType", requestType);
            htmlDetails.put("restURL", restURL);
            htmlDetails.put("restExecutedDevices", resName);
            htmlDetails.put("operationStatus", NmsUtil.GetString("opu.common.Failure"));
            htmlDetails.put("postJSONData", postJSONData);
            htmlDetails.put("deviceResponse", deviceResponse);
            // Names longer than 50 characters are shortened. For example, a 60-character name
            // becomes its first 50 characters plus "...", 53 characters in total.
            htmlDetails.put("productName", productName.length() > 50 ? productName.substring(0, 50) + "..." : productName);
            htmlDetails.put("brandName", NmsUtil.GetString("ncm.NCMMessageUtil.CalvoDex"));

            NCMHtmlReader htmlReader = new NCMHtmlReader();
            String mailContent = htmlReader.processTemplate("NCMRESTConfigletMail.html", htmlDetails);

            // The subject pattern gets the unencoded resource name as its first argument.
            String mailSubject = MessageFormat.format(NmsUtil.GetString("ncm.server.rest.configlet.failure.subject"), plainResName);
            ArrayList<String> receiversList = Stream.of(receivers.split(",")).collect(Collectors.toCollection(ArrayList::new));
            // A null from address is passed here, whereas the diff mail passes the default from
            // address.
            EmailReportUtil.getInstance().sendEmail(null, receiversList, null, mailSubject, mailContent, null);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while sending REST configlet failure mail : ", e);
        }
    }

    /**
     * Splits the text on line breaks, HTML-encodes each line and appends it followed by <br>;
     * empty text appends nothing. For example, "A : x\nB : <y>" becomes "A : x<br>B :
     * &lt;y&gt;<br>".
     */
    private void appendEncodedLines(StringBuilder text, StringBuffer configDiffBuffer) throws IOException {
        String line;
        BufferedReader buffReader = new BufferedReader(new StringReader(text.toString()));
        while ((line = buffReader.readLine()) != null) {
            configDiffBuffer.append(IAMEncoder.encodeHTML(line)).append("<br>");
        }
    }

    /**
     * Appends the diff section: a heading, a colour legend, a two-column header, and one row per
     * selected diff entry. The diff map must hold five Vectors (firstFile, secondFile, firstDiff,
     * secondDiff and showStatus) that share the same indexes.
     */
    private void appendDiffContents(HashMap diffMap, StringBuffer configDiffBuffer) {
        configDiffBuffer.append("<tr><td><br>");
        configDiffBuffer.append("<table width='100%' border='0' cellpadding='0' cellspacing='0'>");
        configDiffBuffer.append("<tr><td style='font-family: arial, verdana, helvetica, sans-serif;font-size: 12px; font-weight: bold; color: #000000; height: 25px; padding-left: 3px;border-bottom: 0px solid #cccccc;'>").append(NmsUtil.GetString("ncm.vct.Configuration_Changes")).append("</td></tr>");
        configDiffBuffer.append("</tbody></table></td></tr>");
        configDiffBuffer.append("<tr><td><table width='98%' border='0' align='center' cellpadding='0' cellspacing='0'>");
        configDiffBuffer.append("<tr><td width='41%' valign='top'>&nbsp; </td>");
        configDiffBuffer.append("<td width='59%' align='right' valign='top'> <table border='0' cellspacing='0' cellpadding='2' style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;color: #333333;'>");
        configDiffBuffer.append("<tr><td>&nbsp;</td>");
        configDiffBuffer.append("<td style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;background-color: #EEEEEE;padding: 2px;color: #33CC00;'>").append(NmsUtil.GetString("jsp.reports.ViewChangesDiff.Added")).append("</td><td>&nbsp;</td>");
        configDiffBuffer.append("<td style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;background-color: #EEEEEE;padding: 2px;color: #3366FF;'>").append(NmsUtil.GetString("jsp.commonstr.Modified")).append("</td><td>&nbsp;</td>");
        configDiffBuffer.append("<td style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;background-color: #EEEEEE;padding: 2px;color: #FF6666;'>").append(NmsUtil.GetString("jsp.reports.ViewChangesDiff.Deleted")).append("</td>");
        configDiffBuffer.append("</tr></table></td></tr></table></td></tr>");
        configDiffBuffer.append("<tr><td>");
        configDiffBuffer.append("<table align='center' border='0' cellpadding='0' cellspacing='1' width='98%' style='font-family: arial, verdana, helvetica, sans-serif;font-size: 12px;font-weight: normal;color: #333333;border: 1px solid #cccccc;'>");
        configDiffBuffer.append("<tbody><tr>");
        configDiffBuffer.append("<td style='font-family: arial, verdana, helvetica, sans-serif;font-size: 12px;font-weight: bold;color: #555555;background-color: #E1E1E1;height: 20px;padding-left: 2px;'>").append(NmsUtil.GetString("ncm.ChangeManagementTask.ExistingVersion")).append("</td>")
                .append("<td style='font-family: arial, verdana, helvetica, sans-serif;font-size: 12px;font-weight: bold;color: #555555;background-color: #E1E1E1;height: 20px;padding-left: 2px;'>").append(NmsUtil.GetString("ncm.ChangeManagementTask.NewVersion")).append("</td>");
        configDiffBuffer.append("</tr>");
        // showStatus sets the loop length, so the other four vectors must have at least as many
        // elements, or elementAt throws.
        Vector firstFile = (Vector) diffMap.get("firstFile");
        Vector secondFile = (Vector) diffMap.get("secondFile");
        Vector firstDiff = (Vector) diffMap.get("firstDiff");
        Vector secondDiff = (Vector) diffMap.get("secondDiff");
        Vector showStatus = (Vector) diffMap.get("showStatus");
        String style1, style2;
        for (int j = 0; j < showStatus.size(); j++) {
            // Only entries whose showStatus string is longer than two characters become table
            // rows; all other indexes are skipped.
            if (((String) showStatus.get(j)).length() > 2) {
                String val1 = (String) firstDiff.elementAt(j);
                style1 = "style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;background-color: #EEEEEE;padding: 2px;'";
                // The codes 3, 2 and 1 pick the same text colours as the Modified, Deleted and
                // Added legend cells built above; any other code keeps the plain grey style.
                if (val1.equals("3")) {
                    style1 = "style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;background-color: #EEEEEE;padding: 2px;color: #3366FF;'";
                } else if (val1.equals("2")) {
                    style1 = "style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;background-color: #EEEEEE;padding: 2px;color: #FF6666;'";
                } else if (val1.equals("1")) {
                    style1 = "style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;background-color: #EEEEEE;padding: 2px;color: #33CC00;'";
                }
                // The right-hand cell is styled separately from its own code, so the two sides of
                // one row can show different colours.
                String val2 = (String) secondDiff.elementAt(j);
                style2 = "style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;background-color: #EEEEEE;padding: 2px;'";
                if (val2.equals("3")) {
                    style2 = "style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;background-color: #EEEEEE;padding: 2px;color: #3366FF;'";
                } else if (val2.equals("2")) {
                    style2 = "style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;background-color: #EEEEEE;padding: 2px;color: #FF6666;'";
                } else if (val2.equals("1")) {
                    style2 = "style='font-family: arial, verdana, helvetica, sans-serif;font-size: 11px;font-weight: normal;background-color: #EEEEEE;padding: 2px;color: #33CC00;'";
                }

                configDiffBuffer.append("<tr><td ").append(style1).append(">");
                // Configuration lines are HTML-encoded so that device text containing markup
                // characters is shown as text inside the cell.
                configDiffBuffer.append(IAMEncoder.encodeHTML(firstFile.elementAt(j).toString())).append("</td>");
                configDiffBuffer.append("<td ").append(style2).append(">");
                configDiffBuffer.append(IAMEncoder.encodeHTML(secondFile.elementAt(j).toString())).append("</td></tr>");
            }
        }
        configDiffBuffer.append("</tbody></table><br></td></tr></table></td></tr></table></td></tr></table></td><tr>");
    }

}
