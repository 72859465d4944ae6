/*
 * Sends outgoing HTTP webhook calls and runs a per-template action lifecycle of add, update, close
 * and reopen, whose state is kept in the CITemplateActionDetails table. invokeWebhook picks a
 * WebhookInvoker call from the HTTP method and body type. triggerCITemplateProfile joins five
 * template tables to find the template and any earlier action row for a mapping value, then picks
 * one lifecycle branch. It sends the matching webhook through invokeWebhook and, on a 2xx result,
 * inserts, updates or deletes the action row. The inherited plain and proxied HTTP clients are
 * shared: propertyChange rebuilds them when proxy settings change and refreshes the global
 * excluded-host list that isProxyRequired reads for each call.
 */
package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.api.WebhookInvoker;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.WebhookConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIColumnModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICriteriaModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIJoinModel;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookCITriggerModel;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookParams;
import com.adventnet.me.opmanager.service.tpiservice.util.TPIParserUtil;
import com.adventnet.me.opmanager.service.tpiservice.util.WebhookCIUtil;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Extends TPIService, which supplies the error logger, the database handler and the plain and
 * proxied HTTP clients used throughout; the construct, destroy and propertyChangeConstruct hooks
 * are left empty here.
 */
public class WebhookService extends TPIService {

    /**
     * Hands the factory model to the base service; no state of its own is kept by this class.
     */
    public WebhookService(TPIServiceFactoryModel tpiModel) {
        super(tpiModel);
    }

    /**
     * Builds the service with no factory model; nothing is set up here.
     */
    public WebhookService() {}

    /**
     * Delegates to the base implementation without change.
     */
    @Override
    public TPISettings getTpiSettings() {
        return super.getTpiSettings();
    }

    /**
     * Dispatches on the method type, compared case-insensitively. POST, PATCH, PUT and DELETE send
     * a body whose encoding comes from getRequestBodyType; HEAD and GET send only headers and
     * query parameters. Any other method matches no branch and null is returned, so callers that
     * read the response must pass one of these six. A TPIException from the invoker is logged and
     * rethrown unchanged; any other exception is logged and replaced by a TPIException built from
     * the invoke_failed message.
     */
    public OpManagerResponse invokeWebhook(WebhookParams model, OpManagerHTTPClient httpclient) throws TPIException {
        // Stays null until an invoker returns, so the catch blocks log response content only if it
        // was already assigned.
        OpManagerResponse response = null;
        try {
            // A null method type throws NullPointerException on this line, and the generic catch
            // turns it into the invoke_failed TPIException.
            if (model.getMethodType().equalsIgnoreCase("POST") || model.getMethodType().equalsIgnoreCase("PATCH") || model.getMethodType().equalsIgnoreCase("PUT") || model.getMethodType().equalsIgnoreCase("DELETE")) {
                // A switch on a null String throws NullPointerException, which also ends in the
                // invoke_failed TPIException. Any body type other than the two literal cases,
                // whatever its text, falls to the raw-entity branch.
                switch (model.getRequestBodyType()) {
                    case "form-urlencoded": {
                        // The URL-encoded body is built from getUrlEncodeParams; query parameters
                        // are passed separately to every invoker call in this method.
                        response = WebhookInvoker.invokeWebhookwithURLEncodedContent(httpclient, model.getUrl(), model.getMethodType(), model.getTimeOut(), model.getHeaderArray(), model.getUrlEncodeParams(), model.getQueryParams());
                        break;
                    }
                    case "form-data": {
                        // The multipart body is built from getFormDataParams; the method type is
                        // passed through, so the same call serves POST, PATCH, PUT and DELETE.
                        response = WebhookInvoker.invokeWebhookwithFormDataContent(httpclient, model.getUrl(), model.getMethodType(), model.getTimeOut(), model.getHeaderArray(), model.getFormDataParams(), model.getQueryParams());
                        break;
                    }
                    // This is the last case, so no break is needed; the entity from getEntity is
                    // sent as given.
                    default: {
                        response = WebhookInvoker.invokeWebhookwithRawContent(httpclient, model.getUrl(), model.getMethodType(), model.getTimeOut(), model.getHeaderArray(), model.getEntity(), model.getQueryParams());
                    }
                }
            } else if (model.getMethodType().equalsIgnoreCase("HEAD")) {
                // HEAD and GET take no method argument because each has its own invoker call.
                response = WebhookInvoker.invokeHeadWebhook(httpclient, model.getUrl(), model.getTimeOut(), model.getHeaderArray(), model.getQueryParams());
            } else if (model.getMethodType().equalsIgnoreCase("GET")) {
                response = WebhookInvoker.invokeGetWebhook(httpclient, model.getUrl(), model.getTimeOut(), model.getHeaderArray(), model.getQueryParams());
            }
        } catch(TPIException tpiexe) {
            // Only the message is logged, not the stack trace; the exception is rethrown so its
            // own error code reaches the caller.
            getTpilogerr().log(Level.SEVERE, "INVOKE WEBHOOK TPI EXCEPTION :: " + tpiexe.getMessage());
            if(response != null) {
                getTpilogerr().log(Level.SEVERE, "INVOKE WEBHOOK TPI RESPONSE :: " + response.getContent());
            }
            throw tpiexe;
        } catch (Exception e) {
            // Checked and runtime failures other than TPIException all end here and are wrapped,
            // so callers of this method see only TPIException.
            getTpilogerr().log(Level.SEVERE, "INVOKE WEBHOOK EXCEPTION :: " + e.getMessage());
            if (response != null) {
                getTpilogerr().log(Level.SEVERE, "INVOKE WEBHOOK RESPONSE :: " + response.getContent());
            }
            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"), 7050);
        }
        return response;
    }
    /**
     * Runs one lifecycle step of a custom-integration template for a triggering profile and
     * mapping value. dynamicVariableProps is changed in place, since an Expression entry may be
     * added, and is then used to fill in the chosen webhook. On success the returned map holds
     * triggerSuccess true and, when a branch ran, npTriggersuccess true and npReportProps. On
     * failure the map is filled with npTriggersuccess false but the exception is rethrown, so the
     * map never reaches the caller.
     */
    public Map<String, Object> triggerCITemplateProfile(String featureName, String triggeringPID, String triggerName, String mapValue, Map<String, Properties> dynamicVariableProps, Map<String, Properties> otherProps, boolean proxyenabled) throws Exception {
        Map<String, Object> returnMap = new HashMap();
        Properties reportProps = new Properties();
        // Stays empty unless a lifecycle branch succeeds; the check after the branches uses that
        // to decide whether to add a report.
        String notifymessage = "";
        // Declared outside the try so both catch blocks can name the template when the lookup got
        // that far.
        WebhookCITriggerModel triggerData = null;
        // Sampled once; every debug block in this method tests this local value.
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        try {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CITemplate : $$$ WebhookTPIHandler : triggerCITemplateProfile $$$ starts");
                TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : featureName : " + featureName);
                TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : triggeringPID : " + triggeringPID);
                TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : triggerName : " + triggerName);
                TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : mapValue : " + mapValue);
            }
            // Rejects feature names not listed in CI_TEMPLATE_FEATURES before any database work;
            // the exception is handled by the TPIException catch below and rethrown.
            if (!(WebhookConstants.CI_TEMPLATE_FEATURES.contains(featureName))) {
                throw new TPIException(TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: Invalid feature name : " + featureName, 8010);
            }

            // Tables in the join. Features link to triggers and to the profile mapping by
            // FEATUREID, the mapping links to the template by TEMPLATEID, and the mapping links to
            // action details by CITMAPID.
            String[] table = {"CITemplateFeatures", "CITemplateFeatureTriggers", "CITemplateVsActionProfileMapping", "CITemplate", "CITemplateActionDetails"};

            // Joins are added in the order the tables are reached from CITemplateFeatures; the
            // first three are inner joins, so a missing feature, trigger, mapping or template row
            // yields no match.
            TPIModelList<TPIJoinModel> joinList = new TPIModelList();

            TPIModelList<TPICriteriaModel> joinCriteriaList1 = new TPIModelList();
            // Each join criterion compares a column of the left table with a column of the right
            // table, given as a TPIColumnModel.
            TPICriteriaModel joinCriteriaModel1 = new TPICriteriaModel("CITemplateFeatures", "FEATUREID", new TPIColumnModel("CITemplateFeatureTriggers", "FEATUREID"), 0, "");
            joinCriteriaList1.add(joinCriteriaModel1);
            TPIJoinModel joinModel = new TPIJoinModel("CITemplateFeatures", "CITemplateFeatureTriggers", joinCriteriaList1, TPIConstants.getInnerJoin());
            joinList.add(joinModel);

            TPIModelList<TPICriteriaModel> joinCriteriaList2 = new TPIModelList();
            TPICriteriaModel joinCriteriaModel2 = new TPICriteriaModel("CITemplateFeatures", "FEATUREID", new TPIColumnModel("CITemplateVsActionProfileMapping", "FEATUREID"), 0, "");
            joinCriteriaList2.add(joinCriteriaModel2);
            TPIJoinModel joinModel1 = new TPIJoinModel("CITemplateFeatures", "CITemplateVsActionProfileMapping", joinCriteriaList2, TPIConstants.getInnerJoin());
            joinList.add(joinModel1);

            TPIModelList<TPICriteriaModel> joinCriteriaList3 = new TPIModelList();
            TPICriteriaModel joinCriteriaModel3 = new TPICriteriaModel("CITemplateVsActionProfileMapping", "TEMPLATEID", new TPIColumnModel("CITemplate", "TEMPLATEID"), 0, "");
            joinCriteriaList3.add(joinCriteriaModel3);
            TPIJoinModel joinModel2 = new TPIJoinModel("CITemplateVsActionProfileMapping", "CITemplate", joinCriteriaList3, TPIConstants.getInnerJoin());
            joinList.add(joinModel2);

            TPIModelList<TPICriteriaModel> joinCriteriaList4 = new TPIModelList();
            // The action-details join has two conditions, the CITMAPID link and MAPPINGVALUE equal
            // to mapValue. As a left join it still returns the template when no action row exists
            // for this mapping value. The action columns are then empty, which the branches below
            // read as no prior action.
            TPICriteriaModel joinCriteriaModel4 = new TPICriteriaModel("CITemplateVsActionProfileMapping", "CITMAPID", new TPIColumnModel("CITemplateActionDetails", "CITMAPID"), 0, "");
            joinCriteriaList4.add(joinCriteriaModel4);
            TPICriteriaModel joinCriteriaModel5 = new TPICriteriaModel("CITemplateActionDetails", "MAPPINGVALUE", mapValue, 0, "");
            joinCriteriaList4.add(joinCriteriaModel5);
            TPIJoinModel joinModel3 = new TPIJoinModel("CITemplateVsActionProfileMapping", "CITemplateActionDetails", joinCriteriaList4, TPIConstants.getLeftJoin());
            joinList.add(joinModel3);

            // Filters rows to the feature named by the literal "Notification Profile", the trigger
            // equal to triggerName, and the mapping whose TRIGGERINGPROFILEID is triggeringPID.
            TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList();
            TPICriteriaModel criteriaModel = new TPICriteriaModel("CITemplateFeatures", "FEATURE", "Notification Profile", 0, "");
            criteriaList.add(criteriaModel);
            TPICriteriaModel criteriaModel1 = new TPICriteriaModel("CITemplateFeatureTriggers", "TRIGGERS", triggerName, 0, "");
            criteriaList.add(criteriaModel1);
            TPICriteriaModel criteriaModel2 = new TPICriteriaModel("CITemplateVsActionProfileMapping", "TRIGGERINGPROFILEID", triggeringPID, 0, "");
            criteriaList.add(criteriaModel2);

            // The result is turned into one WebhookCITriggerModel whose webhook IDs, action times
            // and trigger flags pick the branch below.
            Map<String, Map<String, Object>> tableData = getDBHandler().joinTablesAndQueryRecordWithCriteria(table, criteriaList, joinList, this);
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : tableData : " + tableData);
            }
            triggerData = WebhookCIUtil.getTriggerDataToModel(tableData);
            // When the template has an expression and the earlier action row stored a response
            // attribute, both go into dynamicVariableProps as key and value under Expression. The
            // webhook built next then receives the value captured from the earlier add response.
            if (triggerData.getCit_expression() != null && triggerData.getCitActionData_responseAttribute() != null) {
                Properties expressionProperties = new Properties();
                expressionProperties.put("key", triggerData.getCit_expression());
                expressionProperties.put("value", triggerData.getCitActionData_responseAttribute());
                dynamicVariableProps.put("Expression", expressionProperties);
            }
            Map<String, Properties> otherProperties = otherProps;
            // Report properties are filled only for the Notification Profile feature. A missing
            // NotificationProfile entry throws NullPointerException. source defaults to an empty
            // string, but a missing entity, profileID or ticketDescription makes Properties.put
            // throw NullPointerException, which the generic catch reports as a failure and
            // rethrows.
            if (featureName.equals("Notification Profile")) {
                Properties ntrProps = otherProps.get("NotificationProfile");
                String NotifyEntity = ntrProps.getProperty("entity");
                String notifySource = ntrProps.containsKey("source") ? ntrProps.getProperty("source") : "";
                String profileID = ntrProps.getProperty("profileID");
                reportProps.put("source", notifySource);
                reportProps.put("profileID", profileID);
                reportProps.put("entity", NotifyEntity);
                reportProps.put("ticketDescription", ntrProps.get("ticketDescription"));
                reportProps.put("action","CITemplate");
            }
            if (isDebugLogsEnabled) {
                // Logs both clients so the later per-URL client choice can be traced.
                TPIConstants.getDebugLogger().log("CITemplate : WebhookService.triggerCITemplateProfile :: proxyenabled :: " + proxyenabled + " :: httpclient :: " + getHttpClient() + " :: httpclientwithproxy :: " + getHttpClientWithProxy());
            }
            OpManagerResponse response;
            // The branches are tested in this order: add only, first add with update or close
            // configured, update, close, and reopen. Exactly one runs, or none. When none matches,
            // for example an add trigger on a row that already has ADDEDTIME and no other trigger
            // flag set, no webhook is sent and notifymessage stays empty. Add only writes nothing
            // to CITemplateActionDetails.
            if (triggerData.getCit_addWebhookId() != 0 && triggerData.getCit_updateWebhookId() == 0 && triggerData.getCit_closeWebhookId() == 0 && triggerData.isCitFTriggers_addTrigger()) { //Add Only
                WebhookParams params = WebhookCIUtil.processAndGetWebhookModelForId(featureName, triggerData.getCit_addWebhookId(), dynamicVariableProps, this);
                // The client is chosen per URL: the proxied one only when proxyenabled is true and
                // the URL matches no excluded host.
                response = this.invokeWebhook(params, this.getHttpClient(params.getUrl(), proxyenabled));
                if (isDebugLogsEnabled) {
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : Add Webhook ");
                    if (response != null) {
                        TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : Add Webhook response : " + response.getContent());
                    }
                }
                // Success is either the response's own flag or a status from 200 to 299, for
                // example 201 or 204. The client errors listed next, 400, 401, 403, 404, 405 and
                // 407, add a message looked up in WEBHOOK_ERROR_CODES by the status text. Any
                // other status, such as 500, throws without that message. All such throws end in
                // the TPIException catch below.
                if (response.isSuccess() || (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 299)) {
                    notifymessage = "Custom Integration  : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("success") + " | Template Name: " + triggerData.getCit_templateName() + " | Operation : Add Only";
                } else if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401 || response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404 || response.getStatusLine().getStatusCode() == 405 || response.getStatusLine().getStatusCode() == 407) {
                    getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Add Only | Response : " + response.getContent());
                    throw new TPIException("Operation : Add Only" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode() + " | Message : " + TPIConstants.WEBHOOK_ERROR_CODES.get(String.valueOf(response.getStatusLine().getStatusCode())), 8011);
                } else {
                    getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Add Only | Response : " + response.getContent());
                    throw new TPIException("Operation : Add Only" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode(), 8011);
                }
            } else if (triggerData.getCit_addWebhookId() != 0 && (triggerData.getCit_updateWebhookId() != 0 || triggerData.getCit_closeWebhookId() != 0) && triggerData.isCitFTriggers_addTrigger() && triggerData.getCitActionData_addedtime() == null) { //Add and Update/close on Db - Having Update/Close webhook involved here       
                WebhookParams params = WebhookCIUtil.processAndGetWebhookModelForId(featureName, triggerData.getCit_addWebhookId(), dynamicVariableProps, this);
                response = this.invokeWebhook(params, this.getHttpClient(params.getUrl(), proxyenabled));
                if (isDebugLogsEnabled) {
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : Add and update DB Webhook ");
                    if (response != null) {
                        TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : Add and update DB Webhook response : " + response.getContent());
                    }
                }
                if (response.isSuccess() || (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 299)) {
                    Map<String, Object> rowData = new HashMap();
                    rowData.put("CITMAPID", triggerData.getCitVsProfileMap_citMapId());
                    // Stored as epoch milliseconds; the reopen branch later parses CLOSEDTIME,
                    // written the same way, with Long.parseLong.
                    rowData.put("ADDEDTIME", System.currentTimeMillis());
                    // The add response body must be a JSON object. A non-JSON body throws here
                    // after the webhook has already succeeded, and then no row is written. The
                    // template expression selects the stored attribute, which later calls feed
                    // back through the Expression entry.
                    Object responseAttribute = TPIParserUtil.processResponseAndReturnAttribute(new JSONObject(response.getContent()), triggerData.getCit_expression());
                    rowData.put("RESPONSEATTRIBUTE", responseAttribute);
                    // MAPPINGVALUE ties the row to mapValue so the left join finds it on the next
                    // call for the same value.
                    rowData.put("MAPPINGVALUE", mapValue);
                    // Only a successful add creates the row; a failed add leaves ADDEDTIME null,
                    // so the next add trigger tries this branch again.
                    this.getDBHandler().addRecord("CITemplateActionDetails", rowData, this);
                    notifymessage = "Custom Integration  : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("success") + " | Template Name: " + triggerData.getCit_templateName() + " | Operation : Add ";
                } else if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401 || response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404 || response.getStatusLine().getStatusCode() == 405 || response.getStatusLine().getStatusCode() == 407) {
                    getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Add | Response : " + response.getContent());
                    throw new TPIException("Operation : Add" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode() + " | Message : " + TPIConstants.WEBHOOK_ERROR_CODES.get(String.valueOf(response.getStatusLine().getStatusCode())), 8011);
                } else {
                    getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Add | Response : " + response.getContent());
                    throw new TPIException("Operation : Add" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode(), 8011);
                }
            } else if (triggerData.getCitActionData_addedtime() != null && triggerData.getCitActionData_closedtime() == null && triggerData.isCitFTriggers_updateTrigger() && triggerData.getCit_updateWebhookId() != 0) { //Update 
                WebhookParams params = WebhookCIUtil.processAndGetWebhookModelForId(featureName, triggerData.getCit_updateWebhookId(), dynamicVariableProps, this);
                response = this.invokeWebhook(params, this.getHttpClient(params.getUrl(), proxyenabled));
                if (isDebugLogsEnabled) {
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : update Webhook ");
                    if (response != null) {
                        TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile :update Webhook response : " + response.getContent());
                    }
                }
                if (response.isSuccess() || (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 299)) {
                    Map<String, Object> rowData = new HashMap();
                    rowData.put("UPDATEDTIME", System.currentTimeMillis());
                    Map<String, Object> criteriaMap = new HashMap();
                    // Rows are addressed by the action row ID read through the join, not by
                    // mapping value.
                    criteriaMap.put("ID", triggerData.getCitActionData_id());
                    this.getDBHandler().updateRecord("CITemplateActionDetails", rowData, criteriaMap, this);
                    notifymessage = "Custom Integration  : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("success") + " | Template Name: " + triggerData.getCit_templateName() + " | Operation : Update ";
                } else if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401 || response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404 || response.getStatusLine().getStatusCode() == 405 || response.getStatusLine().getStatusCode() == 407) {
                    getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Update | Response : " + response.getContent());
                    throw new TPIException("Operation : Update" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode() + " | Message : " + TPIConstants.WEBHOOK_ERROR_CODES.get(String.valueOf(response.getStatusLine().getStatusCode())), 8012);
                } else {
                    getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Update | Response : " + response.getContent());
                    throw new TPIException("Operation : Update" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode(), 8012);
                }
            } else if (triggerData.getCitActionData_addedtime() != null && triggerData.getCitActionData_closedtime() == null && triggerData.isCitFTriggers_closeTrigger() && triggerData.getCit_closeWebhookId() != 0) {  // Close
                // A positive reopen window keeps the row and stamps CLOSEDTIME so a later reopen
                // trigger can measure the window. A window of zero or less deletes the row on
                // success, so the next add trigger starts fresh.
                if (triggerData.getCit_reopenDays() > 0) {
                    WebhookParams params = WebhookCIUtil.processAndGetWebhookModelForId(featureName, triggerData.getCit_closeWebhookId(), dynamicVariableProps, this);
                    response = this.invokeWebhook(params, this.getHttpClient(params.getUrl(), proxyenabled));
                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : close and update DB Webhook ");
                        if (response != null) {
                            TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile :close and update DB Webhook response : " + response.getContent());
                        }
                    }
                    if (response.isSuccess() || (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 299)) {
                        Map<String, Object> rowData = new HashMap();
                        rowData.put("CLOSEDTIME", System.currentTimeMillis());
                        Map<String, Object> criteriaMap = new HashMap();
                        criteriaMap.put("ID", triggerData.getCitActionData_id());
                        // Setting CLOSEDTIME moves the row out of the update and close conditions
                        // and into the reopen condition.
                        this.getDBHandler().updateRecord("CITemplateActionDetails", rowData, criteriaMap, this);
                        notifymessage = "Custom Integration  : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("success") + " | Template Name: " + triggerData.getCit_templateName() + " | Operation : Close ";
                    } else if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401 || response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404 || response.getStatusLine().getStatusCode() == 405 || response.getStatusLine().getStatusCode() == 407) {
                        getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Close(Reopen Enabled) | Response : " + response.getContent());
                        throw new TPIException("Operation : Close(Reopen Enabled)" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode() + " | Message : " + TPIConstants.WEBHOOK_ERROR_CODES.get(String.valueOf(response.getStatusLine().getStatusCode())), 8013);
                    } else {
                        getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Close | Response(Reopen Enabled) : " + response.getContent());
                        throw new TPIException("Operation : Close(Reopen Enabled)" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode(), 8013);
                    }
                } else {
                    // With reopen disabled the close webhook is sent the same way, but success
                    // deletes the action row instead of marking it closed.
                    WebhookParams params = WebhookCIUtil.processAndGetWebhookModelForId(featureName, triggerData.getCit_closeWebhookId(), dynamicVariableProps, this);
                    response = this.invokeWebhook(params, this.getHttpClient(params.getUrl(), proxyenabled));
                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : close and delete DB Webhook ");
                        if (response != null) {
                            TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile :close and delete DB Webhook response : " + response.getContent());
                        }
                    }
                    if (response.isSuccess() || (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 299)) {
                        Map<String, Object> criteriaMap = new HashMap();
                        criteriaMap.put("ID", triggerData.getCitActionData_id());
                        this.getDBHandler().deleteRecord("CITemplateActionDetails", criteriaMap, this);
                        notifymessage = "Custom Integration  : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("success") + " | Template Name: " + triggerData.getCit_templateName() + " | Operation : Close(Reopen Disabled) ";
                    } else if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401 || response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404 || response.getStatusLine().getStatusCode() == 405 || response.getStatusLine().getStatusCode() == 407) {
                        getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Close(Reopen Disabled) | Response : " + response.getContent());
                        throw new TPIException("Operation : Close(Reopen Disabled)" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode() + " | Message : " + TPIConstants.WEBHOOK_ERROR_CODES.get(String.valueOf(response.getStatusLine().getStatusCode())), 8011);
                    } else {
                        getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Close(Reopen Disabled) | Response : " + response.getContent());
                        throw new TPIException("Operation : Close(Reopen Disabled)" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode(), 8011);
                    }
                }

            } else if (triggerData.getCitActionData_closedtime() != null && triggerData.getCit_reopenWebhookId() != 0 && triggerData.isCitFTriggers_reopenTrigger()) { // Reopen
                // Whole days since CLOSEDTIME, truncated by long division: a close 36 hours ago
                // gives 129,600,000 / 86,400,000 = 1. A non-numeric CLOSEDTIME throws
                // NumberFormatException, which the generic catch reports and rethrows.
                Long daysdiff = (System.currentTimeMillis() - Long.parseLong(triggerData.getCitActionData_closedtime())) / (24 * 60 * 60 * 1000L);
                if (isDebugLogsEnabled) {
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : Reopen Webhook daysdiff :  " + daysdiff);
                    TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : Reopen Webhook Cit_reopenDays() :  " + triggerData.getCit_reopenDays());
                }
                // Within the window, for example daysdiff 1 with reopen days 3, the reopen webhook
                // reuses the same row. At or past the window, for example daysdiff 3 with reopen
                // days 3, the old row is deleted and a fresh add is sent.
                if (daysdiff < triggerData.getCit_reopenDays()) {
                    WebhookParams params = WebhookCIUtil.processAndGetWebhookModelForId(featureName, triggerData.getCit_reopenWebhookId(), dynamicVariableProps, this);
                    response = this.invokeWebhook(params, this.getHttpClient(params.getUrl(), proxyenabled));
                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : Reopen and update DB Webhook ");
                        if (response != null) {
                            TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : Reopen and update DB Webhook response : " + response.getContent());
                        }
                    }
                    if (response.isSuccess() || (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 299)) {
                        Map<String, Object> rowData = new HashMap();
                        rowData.put("ADDEDTIME", System.currentTimeMillis());
                        // Clearing UPDATEDTIME and CLOSEDTIME returns the row to the open state
                        // that the update and close branches test for.
                        rowData.put("UPDATEDTIME", null);
                        rowData.put("CLOSEDTIME", null);
                        Map<String, Object> criteriaMap = new HashMap();
                        criteriaMap.put("ID", triggerData.getCitActionData_id());
                        this.getDBHandler().updateRecord("CITemplateActionDetails", rowData, criteriaMap, this);
                        notifymessage = "Custom Integration  : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("success") + " | Template Name: " + triggerData.getCit_templateName() + " | Operation : Reopen(Reopening) ";
                    } else if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401 || response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404 || response.getStatusLine().getStatusCode() == 405 || response.getStatusLine().getStatusCode() == 407) {
                        getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Reopen(Reopening) | Response : " + response.getContent());
                        throw new TPIException("Operation : Reopen(Reopening)" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode() + " | Message : " + TPIConstants.WEBHOOK_ERROR_CODES.get(String.valueOf(response.getStatusLine().getStatusCode())), 8014);
                    } else {
                        getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Reopen(Reopening) | Response : " + response.getContent());
                        throw new TPIException("Operation : Reopen(Reopening)" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode(), 8014);
                    }
                } else {
                    // The old row is deleted before the add webhook is sent, so if the add fails
                    // no row remains for this mapping value and the next add trigger is treated as
                    // a first add.
                    Map<String, Object> criteriaMap = new HashMap();
                    criteriaMap.put("ID", triggerData.getCitActionData_id());
                    this.getDBHandler().deleteRecord("CITemplateActionDetails", criteriaMap, this);
                    // Uses the add webhook, not the reopen one, and on success records a new row
                    // exactly as the first-add branch does.
                    WebhookParams params = WebhookCIUtil.processAndGetWebhookModelForId(featureName, triggerData.getCit_addWebhookId(), dynamicVariableProps, this);
                    response = this.invokeWebhook(params, this.getHttpClient(params.getUrl(), proxyenabled));
                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : Reopen and delete DB old Webhook ");
                        if (response != null) {
                            TPIConstants.getDebugLogger().log("CITemplate : WebhookTPIHandler : triggerCITemplateProfile : Reopen and delete DB old Webhook response : " + response.getContent());
                        }
                    }
                    if (response.isSuccess() || (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 299)) {//new add webhook and update DB
                        Map<String, Object> rowData = new HashMap();
                        rowData.put("CITMAPID", triggerData.getCitVsProfileMap_citMapId());
                        rowData.put("ADDEDTIME", System.currentTimeMillis());
                        Object responseAttribute = TPIParserUtil.processResponseAndReturnAttribute(new JSONObject(response.getContent()), triggerData.getCit_expression());
                        rowData.put("RESPONSEATTRIBUTE", responseAttribute);
                        rowData.put("MAPPINGVALUE", mapValue);
                        this.getDBHandler().addRecord("CITemplateActionDetails", rowData, this);
                        notifymessage = "Custom Integration  : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("success") + " | Template Name: " + triggerData.getCit_templateName() + " | Operation : Reopen(Adding new) ";
                    } else if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401 || response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404 || response.getStatusLine().getStatusCode() == 405 || response.getStatusLine().getStatusCode() == 407) {
                        getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Reopen(Adding new) | Response : " + response.getContent());
                        throw new TPIException("Operation : Reopen(Adding new)" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode() + " | Message : " + TPIConstants.WEBHOOK_ERROR_CODES.get(String.valueOf(response.getStatusLine().getStatusCode())), 8011);
                    } else {
                        getTpilogerr().log(Level.SEVERE, "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | Operation : Reopen(Adding new) | Response : " + response.getContent());
                        throw new TPIException("Operation : Reopen(Adding new)" + " | " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("gen_error") + " :: " + " Response code : " + response.getStatusLine().getStatusCode(), 8011);
                    }
                }
            }
            // Only a branch that succeeded sets notifymessage, so a call that matched no branch
            // returns a map holding only triggerSuccess.
            if (!notifymessage.equalsIgnoreCase("")) {
                reportProps.put("message", notifymessage);
                returnMap.put("npTriggersuccess", true);
                returnMap.put("npReportProps", reportProps);
            }
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CITemplate : $$$ WebhookTPIHandler : triggerCITemplateProfile $$$ ends  ");
            }
        } catch (TPIException tpiException) {
            // triggerData is still null when the failure came before the lookup finished, and the
            // concatenation then prints null as the template name.
            notifymessage = "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | " + tpiException.getMessage();
            reportProps.put("message", notifymessage);
            returnMap.put("npTriggersuccess", false);
            returnMap.put("npReportProps", reportProps);
            getTpilogerr().log(Level.SEVERE, tpiException.getMessage());
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CITemplate : $$$ WebhookTPIHandler : triggerCITemplateProfile $$$ exception : " + tpiException.getMessage());
            }
            // Rethrown after filling returnMap, so callers get the exception and never the failure
            // report built here.
            throw tpiException;
        } catch (Exception exception) {
            // Handles runtime failures such as a missing NotificationProfile entry or a non-JSON
            // add response; the original exception is rethrown, not wrapped.
            notifymessage = "Custom Integration : " + TPIConstants.CIT_TEMPLATE_ERROR_CODES.get("triggerfailed") + " | Template Name: " + (triggerData != null ? triggerData.getCit_templateName() : triggerData) + " | " + exception.getMessage();
            reportProps.put("message", notifymessage);
            returnMap.put("npTriggersuccess", false);
            returnMap.put("npReportProps", reportProps);
            getTpilogerr().log(Level.SEVERE, exception.getMessage());
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CITemplate : $$$ WebhookTPIHandler : triggerCITemplateProfile $$$ exception : " + exception.getMessage());
            }
            throw exception;
        }
        // Reached only when nothing was thrown, including the case where no branch ran.
        returnMap.put("triggerSuccess", true);
        return returnMap;
    }

    /**
     * Returns true only when productName equals the single product code checked here (ignoring
     * case), serverURL is non-empty, and a GET to serverURL followed by /api/v2/account succeeds
     * by flag or 2xx status. Any other properties return false without a request. A request that
     * fails in transport throws TPIException from invokeWebhook instead of returning false.
     */
    public boolean checkConnectivity(Properties apiProperties, boolean isProxyRequired) throws TPIException {
        boolean isReachable = false;
        if (apiProperties.containsKey("productName") && apiProperties.getProperty("productName").equalsIgnoreCase("TPI_FRESHDESK")) {
            WebhookParams params = new WebhookParams();
            if (apiProperties.containsKey("serverURL") && !apiProperties.getProperty("serverURL").equalsIgnoreCase("")) {
                params.setUrl(apiProperties.getProperty("serverURL") + "/" + "api/v2/account");
                params.setMethodType("GET");
                ArrayList<Header> headerList = new ArrayList();
                // With a non-empty apiKey, the Authorization header is built by WebhookCIUtil from
                // the key and the literal X. Without a key the request is sent with no headers at
                // all.
                if (apiProperties.containsKey("apiKey") && !apiProperties.getProperty("apiKey").equalsIgnoreCase("")) {
                    headerList.add(new BasicHeader("Authorization", WebhookCIUtil.getBasicAuthAsEncodedString(apiProperties.getProperty("apiKey"), "X")));
                }
                // The header list is copied into an array because WebhookParams holds headers as
                // Header[].
                params.setHeaderArray(headerList.toArray(new Header[headerList.size()]));
                params.setTimeOut(100);
                // Unlike the trigger path, the proxy choice here rests on the caller's flag alone,
                // and excluded hosts are not consulted.
                OpManagerResponse freshDeskResponse = this.invokeWebhook(params, isProxyRequired ? getHttpClientWithProxy() : getHttpClient());
                // Any non-success status, such as 401 for a wrong key, simply leaves isReachable
                // false.
                if (freshDeskResponse.isSuccess() || (freshDeskResponse.getStatusLine().getStatusCode() >= 200 && freshDeskResponse.getStatusLine().getStatusCode() <= 299)) {
                    isReachable = true;
                }
            }
        }
        return isReachable;
    }

    @Override
    protected void construct() {
    }

    @Override
    protected void destroy() {
    }

    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {
    }

    /**
     * Only proxyProps events are handled, and any other property name passes through the switch. A
     * null property name would make the switch throw NullPointerException. Both clients are closed
     * first, then the plain client is rebuilt. The proxied client and the global excluded-host
     * list are rebuilt only when the new value has status "true".
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        switch (evt.getPropertyName()) {
            case "proxyProps": {
                TPIConstants.getDebugLogger().log("TPI WebhookServive :: Proxy change detected. Reinitializing httpclient.!");
                if (getHttpClient() != null) {
                    getHttpClient().closeClient();
                }
                if (getHttpClientWithProxy() != null) {
                    getHttpClientWithProxy().closeClient();
                }
                // The cast expects the event's new value to be a Properties object or null; any
                // other type throws ClassCastException.
                Properties proxyProps = (Properties) evt.getNewValue();
                initializeHTTPClient();
                TPIConstants.getDebugLogger().log("TPI WebhookServive :: Webhook Httpclient initialized :: " + getHttpClient());
                if (proxyProps != null && proxyProps.getProperty("status") != null && proxyProps.getProperty("status").equals("true")) {
                    ProxyProps propsObject = propsToProxyprops(proxyProps);
                    initializeHTTPClientWithProxy(propsObject);
                    // propsToProxyprops may return null, as this check allows; in that case the
                    // excluded-host list keeps its earlier value.
                    if (propsObject != null) {
                        TPIConstants.proxyExcludedHosts = propsObject.getExcludedHosts();
                    }
                    TPIConstants.getDebugLogger().log("TPI WebhookServive :: Webhook Httpclient with proxy initialized :: " + getHttpClientWithProxy());
                }
            }
            break;
        }
    }

    /**
     * Picks the client for one trigger call: the plain client, unless proxy is enabled and the URL
     * matches no excluded host. isProxyRequired tests proxyenabled again, so the first test only
     * short-circuits.
     */
    private OpManagerHTTPClient getHttpClient(String url, boolean proxyenabled) {
        OpManagerHTTPClient httpClient = this.getHttpClient();
        if (proxyenabled && isProxyRequired(url, proxyenabled)) {
            TPIConstants.getDebugLogger().log("Webhook proxy required for url :: " + url);
            httpClient = this.getHttpClientWithProxy();
        }
        return httpClient;
    }

    public boolean isProxyRequired(String url, boolean proxyenabled) {
        TPIConstants.getDebugLogger().log("TPI WebhookService.isProxyRequired :: proxyenabled :: " + proxyenabled);
        Boolean applyProxy = false;
        if(proxyenabled) {
            applyProxy = true;
            if (url != null && !url.isEmpty() && TPIConstants.proxyExcludedHosts != null) {
                for (String eachProxy : TPIConstants.proxyExcludedHosts) {
                    TPIConstants.getDebugLogger().log("Webhook proxy compare :: " + url + " ==? " + eachProxy);
                    // The first matching excluded host ends the loop; the order of the list does
                    // not change the result.
                    if (url.contains(eachProxy)) {
                        applyProxy = false;
                        break;
                    }
                }
            }
        }
        return applyProxy;
    }
}
