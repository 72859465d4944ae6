/*
 * Sends stored webhooks as outbound HTTP requests and manages custom integration templates, whose
 * add, update, close and reopen actions each point at a stored webhook row. setService puts the
 * WebhookService into a static field that invokeWebhook, the template methods, the OAuth token
 * lookup and the join query all read, so it has to run before them. invokeWebhook turns a
 * Webhook's props into headers, body and query parameters, picks the plain or proxy client, maps
 * the status code to a TPIException and reports the outcome to TPINotificationReportHandler.
 * Template writes go through WebhookDao and WebhookCIDao, mostly inside
 * TransactionUtil.withTransaction. Small helpers write audit rows, usage entries and queue tasks.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.certificate.OPMCertificateManager;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.ProxyUtil;
import com.adventnet.me.opmanager.server.util.TPINotificationReportHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICriteriaModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIJoinModel;
import com.adventnet.me.opmanager.service.tpiservice.dao.WebhookCIDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.CustomIntegration;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookParams;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookProps;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.WebhookDao;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.util.TPIMETrackUtil;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPIQueueHandler;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPIRequestQueueTask;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.WebhookService;
import com.adventnet.me.opmanager.service.tpiservice.util.WebhookCIUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.zoho.mickey.api.TransactionUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler for the webhook integration. Its service, loggers and singleton are static fields, so
 * every instance, including the one getInstance returns, sees the same WebhookService and loggers.
 */
public class WebhookTPIHandler implements TPIHandlerInterface {

    /**
     * Maps audit resource keys to operation ids for addAuditForCITemplate. Values are read with
     * get(...) + "", so a key missing from the map yields the text "null" as the operation id
     * rather than an exception.
     */
    private static Map auditOperations = OpManagerServerUtil.auditOperations;
    /**
     * Static, so one service is shared by all instances. It stays null until setService succeeds,
     * and the methods that dereference it fail with NullPointerException before then.
     */
    private static WebhookService service;
    /**
     * setLogger overwrites this pair of statics, so the most recent caller decides the loggers for
     * every instance.
     */
    private static Logger tpilogout = Logger.getLogger(SlackTPIHandler.class.getName());
    private static Logger tpilogerr = Logger.getLogger(SlackTPIHandler.class.getName());
    LogUser notificationLogs = LogMgr.getLogUser("NOTIFLOGS");
    /**
     * Lazily created by getInstance; the class also has an implicit public constructor, so
     * getInstance is not the only way to obtain an instance.
     */
    private static WebhookTPIHandler handle;

    /**
     * Startup hook for the webhook integration. Exceptions are logged through the common error
     * logger and printed, not rethrown, so a failed start leaves the handler in whatever state it
     * reached.
     */
    @Override
    public void setService(TPIService tpiService) {
        try {
            // If tpiService is not a WebhookService the cast throws before the assignment, so the
            // field keeps its previous value and the catch below logs the error.
            service = (WebhookService) tpiService;
            if (service != null) {
                // The Webhook queue is started here only when at least one webhook profile already
                // exists; addWebhook starts it later for installs that have none yet.
                if (WebhookDao.getInstance().isWebhookProfilePresent()) {
                    TPIQueueHandler.getInstance().initializeQueue(Integration.Webhook);
                }
            }
            // The CITemplate queue is started unconditionally, even when the service is null,
            // because template triggers go through addCITemplateTaskQueue independently of webhook
            // profiles.
            TPIQueueHandler.getInstance().initializeQueue(Integration.CITemplate);
            // Startup work for "Webhook" runs on its own thread, so setService returns without
            // waiting for it; nothing here joins or tracks that thread.
            TPIStartupHandler tpiForcedemoHandler = new TPIStartupHandler("Webhook");
            Thread t = new Thread(tpiForcedemoHandler);
            t.start();
        } catch (Exception e) {
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while initializing service - Webhook " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public WebhookService getService() {
        return service;
    }

    /**
     * Replaces both static loggers at once; passing null for either leaves that field null.
     */
    @Override
    public void setLogger(Logger tpiLogout, Logger tpiLogerr) {
        tpilogout = tpiLogout;
        tpilogerr = tpiLogerr;
    }

    /**
     * The unsynchronized first check skips locking once the instance exists; the check repeated
     * inside the lock keeps two threads that both saw null from each creating an instance.
     */
    public static WebhookTPIHandler getInstance() {
        if (handle == null) {
            synchronized (WebhookTPIHandler.class) {
                handle = handle == null ? new WebhookTPIHandler() : handle;
            }
        }
        return handle;
    }

    /**
     * Imports the server certificate for an https URL and then rebuilds the HTTP clients. Failures
     * are turned into plain Exceptions whose messages are built from resource strings for display.
     * Non-https URLs and null are ignored.
     */
    public void trustCertificate(String url) throws Exception {

        // The https test reads the first five characters, so a non-null URL shorter than five
        // characters throws StringIndexOutOfBoundsException here, outside the try block and
        // without the logging below.
        if (url != null && url.substring(0, 5).equalsIgnoreCase("https")) {
            try {

                // The certificate must be trusted before the clients are rebuilt, so the new
                // clients are created after the trust store changes.
                OPMCertificateManager.getInstance().trustCertificateFromURL(url, true);

                // Proxy settings are re-read on each call; propsToProxyprops returning null means
                // no proxy, in which case only the plain client is rebuilt.
                Properties opmproxyProps = ProxyUtil.getInstance().getProxyProps();
                ProxyProps proxyProps = TPIService.propsToProxyprops(opmproxyProps);

                WebhookTPIHandler.getInstance().getService().initializeHTTPClient();
                OpManagerLogger.printLog(4, "WEBHOOK httpclient initialized :: " + getService().getHttpClient());
                if (proxyProps != null) {
                    WebhookTPIHandler.getInstance().getService().initializeHTTPClientWithProxy(proxyProps);
                    OpManagerLogger.printLog(4, "WEBHOOK httpclient with proxy initialized :: " + getService().getHttpClientWithProxy());
                }
            } catch (SSLException ex) {
                ex.printStackTrace();
                getService().getTpilogerr().log(Level.SEVERE, "Webhook :: SSL Exception occured when fetching certificate for URL | " + url + " |, Exception : " + ex.getMessage());
                // The URL is HTML-encoded before it goes into the anchor, because the message is
                // built as HTML with a link.
                String encodedUrl = IAMEncoder.encodeHTML(url);
                // MessageFormat fills the {0} placeholder in the joined resource strings with the
                // link; apostrophes in those strings are treated as quote characters by
                // MessageFormat.
                throw new Exception(MessageFormat.format(NmsUtil.GetString("webclient.admin.url.ssl.errormsg") + " "
                        + NmsUtil.GetString("webclient.tpi.webhook.invokefailed.goback"), "<a href=\"" + encodedUrl + "\" target=\"_blank\" class=\"opm_link\">" + encodedUrl + "</a>"));
            } catch (IOException ioEx) {
                getService().getTpilogerr().log(Level.SEVERE, "Webhook :: IO Exception occured when fetching certificate for URL | " + url + " |, Exception : " + ioEx.getMessage());
                ioEx.printStackTrace();
                // Unlike the SSL case, the IO message receives the raw URL as its argument, not an
                // encoded link.
                throw new Exception(
                        MessageFormat.format(NmsUtil.GetString("webclient.sdp.ioexception.msg") + " "
                                + NmsUtil.GetString("webclient.tpi.webhook.invokefailed.goback"), url));
            } catch (Exception ex) {
                getService().getTpilogerr().log(Level.SEVERE, "Webhook :: Exception occured when fetching certificate for URL | " + url + " |, Exception : " + ex.getMessage());
                ex.printStackTrace();
                // Any other exception is rethrown unchanged after logging, so callers may see
                // runtime exceptions from the certificate or client code.
                throw ex;
            }
        }

    }

    /**
     * Both queues are started before the insert, so the first webhook added after a startup with
     * no profiles still has a Webhook queue. The template methods call this once per action, and
     * initializeQueue runs each time.
     */
    public Webhook addWebhook(Webhook webhook) throws TPIException {
        TPIQueueHandler.getInstance().initializeQueue(Integration.Webhook);
        TPIQueueHandler.getInstance().initializeQueue(Integration.CITemplate);

        return WebhookDao.getInstance().addWebhook(webhook);
    }

    /**
     * Delegates to WebhookDao.updateWebHook; the webhook's id chooses which row is replaced.
     */
    public Webhook updateWebhook(Webhook webhook) throws TPIException {
        return WebhookDao.getInstance().updateWebHook(webhook);
    }

    public Webhook getWebhook(Long id) throws TPIException {
        return WebhookDao.getInstance().getWebhookData(id);
    }

    /**
     * Returns the id of the add-action webhook for a template id, as looked up by WebhookDao.
     */
    public long getAddWebhookIdForCIT(Long id) throws TPIException {
        return WebhookDao.getInstance().getAddWebhookIdFromCITId(id);
    }

    /**
     * Builds and sends one HTTP request from a stored Webhook and returns the client's response.
     * Non-success statuses and any other failure become TPIException with code 7050. Success and
     * failure are both reported to TPINotificationReportHandler with the source, profile, entity
     * and description taken from props. The Webhook passed in is changed in place: $recurring
     * tokens are replaced and a query string is removed from its URL.
     */
    public OpManagerResponse invokeWebhook(Webhook data, Properties props) throws TPIException {

        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        OpManagerResponse response = null;
        HttpEntity entity = null;
        String requestBodyType = "";

        String contentType = "";

        List<Header> headerList = new ArrayList<>();
        List<NameValuePair> formDataParams = new ArrayList<>();
        List<NameValuePair> urlEncodeParams = new ArrayList<>();
        List<NameValuePair> queryParams = new ArrayList<>();

        //Notification Report
        String NotifyEntity = props.getProperty("entity");
        // source falls back to "" because Properties, being a Hashtable, rejects null values in
        // put.
        String notifySource = props.containsKey("source") ? props.getProperty("source") : "";

        String profileID = props.getProperty("profileID");
        // The puts below run before the try, so if props lacks "entity", "profileID" or
        // "ticketDescription", put throws NullPointerException and nothing is reported.
        Properties reportProps = new Properties();
        reportProps.put("source", notifySource);
        reportProps.put("profileID", profileID);
        reportProps.put("entity", NotifyEntity);
        reportProps.put("ticketDescription", props.get("ticketDescription"));
        reportProps.put("action", "WebhookAction");

        try {
            OpManagerLogger.printLog(4, "Webhook debug print starts");

            // getUserAgent must not be null, since isEmpty is called on it. A non-empty user agent
            // goes in as the first header, and User-Agent props are skipped below so the header is
            // not sent twice.
            if (!data.getUserAgent().isEmpty()) {
                headerList.add(new BasicHeader("User-Agent", data.getUserAgent()));
            }

            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("Webhook ::: Is Recurring Trigger :: " + data.getRecurring());
            }

            // Each prop is sorted by type into headers, auth headers, form fields or the raw body.
            // Header and authentication props are applied for every method; body props are dropped
            // for GET, HEAD and DELETE.
            for (WebhookProps prop : data.getWebhookProps()) {
                if (isDebugLogsEnabled) {
                    TPIConstants.getDebugLogger().log("Webhook ::: Invoke Webhook :: Properties contains recurring value: " + prop.getValue().contains("$recurring"));
                }

                // setValue writes back into the prop, so after the first call the token is gone
                // from the stored object. Example: "Down $recurring" becomes "Down " plus the
                // recurring-trigger resource string when getRecurring is true, and "Down " when it
                // is false.
                if (prop.getValue().contains("$recurring") && data.getRecurring()) {
                    prop.setValue(prop.getValue().replace("$recurring", NmsUtil.GetString("webclient.tpi.webhook.recurring.trigger")));
                } else if (prop.getValue().contains("$recurring") && !data.getRecurring()) {
                    prop.setValue(prop.getValue().replace("$recurring", ""));
                }

                if (prop.getType().equals("header")) {
                    if (prop.getKey().equals("User-Agent") && !data.getUserAgent().isEmpty()) {
                        continue;
                    } else if (prop.getKey().equals("Content-Type")) {
                        contentType = prop.getValue();
                        if (contentType.equalsIgnoreCase("multipart/form-data")) {
                            continue;
                        }
                    }

                    headerList.add(new BasicHeader(prop.getKey(), prop.getValue()));
                    // Keys are lowercased before matching, so "Authorization", "X-API-Token" and
                    // "ApiKey" are logged as ***** while "Accept" is logged with its value.
                    if (prop.getKey().toLowerCase().contains("key") || prop.getKey().toLowerCase().contains("api") || prop.getKey().toLowerCase().contains("auth")) {
                        OpManagerLogger.printLog(4, "Webhook Header :: " + prop.getKey() + " : " + "*****");
                    } else {
                        OpManagerLogger.printLog(4, "Webhook Header :: " + prop.getKey() + " : " + prop.getValue());
                    }
                } else if (prop.getType().equals("authentication")) {
                    // The key must be exactly "Oauth"; the value is an OAuth row id, and a
                    // non-numeric value makes Long.valueOf throw NumberFormatException, which the
                    // generic catch wraps as invoke_failed.
                    if (prop.getKey().equals("Oauth")) {
                        String accessToken = getOauthAccessTokenForID(Long.valueOf(prop.getValue()));
                        // With no stored token the request is still sent, just without an
                        // Authorization header.
                        if (accessToken != null) {
                            headerList.add(new BasicHeader("Authorization", "Bearer " + accessToken));
                        }
                    } else {
                        // Any other authentication key is used as the user name and the value as
                        // the password for WebhookCIUtil.getBasicAuthAsEncodedString.
                        headerList.add(new BasicHeader("Authorization", WebhookCIUtil.getBasicAuthAsEncodedString(prop.getKey(), prop.getValue())));
                    }
                } else if (data.getMethodType().equals("GET") || data.getMethodType().equals("HEAD") || data.getMethodType().equals("DELETE")) {
                    continue;
                } else if (prop.getType().equals("form-urlencoded")) {
                    // requestBodyType is overwritten on each body prop, so the last body prop's
                    // type wins, while the url-encoded and form-data lists keep adding pairs.
                    requestBodyType = prop.getType();
                    urlEncodeParams.add(new BasicNameValuePair(prop.getKey(), prop.getValue()));
                    OpManagerLogger.printLog(4, "Webhook Input form-urlencoded :: " + prop.getKey() + " : " + prop.getValue());

                } else if (prop.getType().equals("form-data")) {
                    requestBodyType = prop.getType();
                    formDataParams.add(new BasicNameValuePair(prop.getKey(), prop.getValue()));
                    OpManagerLogger.printLog(4, "Webhook Input form-data :: " + prop.getKey() + " : " + prop.getValue());

                } else {
                    // Any type not matched above is treated as a raw body. entity is reassigned
                    // per raw prop, so with two raw props only the second is sent.
                    requestBodyType = prop.getType();

                    String rawParam = prop.getValue();
                    OpManagerLogger.printLog(4, "Webhook Input Raw Before Encoding: " + rawParam);
                    //Replace % with its HTML-encoded form when TPI_WEBHOOK_ENCODEHTML is enabled
                    if (NmsUtil.getParameter("TPI_WEBHOOK_ENCODEHTML") != null && NmsUtil.getParameter("TPI_WEBHOOK_ENCODEHTML").equals("true")) {
                        rawParam = rawParam.replaceAll("%", IAMEncoder.encodeHTML("%"));
                    }

                    // The body is encoded as UTF-8; no content type is set on the entity itself,
                    // so it rests on the Content-Type header props.
                    entity = new StringEntity(rawParam, "UTF-8");
                    OpManagerLogger.printLog(4, "Webhook Input Raw After Encoding : " + rawParam);

                }

            }
            // Headers are frozen into an array here, so anything added to headerList later would
            // not be sent.
            int headerLength = headerList.size();
            Header[] headerArray = headerList.toArray(new Header[headerLength]);

            // Move the query string of the URL into queryParams
            if ((data.getUrl().contains("?")) && (data.getUrl().length() != (data.getUrl().indexOf("?") + 1))) {
                String url = data.getUrl();
                String tempURL = url.substring(url.indexOf("?") + 1);
                if (url.contains("&")) {
                    String[] queryPairs = tempURL.split("&");
                    for (String pair : queryPairs) {
                        String name = "";
                        String value = "";
                        // An empty piece, as in "a=1&&b=2", adds the pair ("", ""); a piece with
                        // no "=" becomes a name with an empty value.
                        if (pair.length() > 0 && pair.contains("=")) {
                            name = pair.substring(0, pair.indexOf("=")).trim();
                            value = pair.substring(pair.indexOf("=") + 1).trim();
                        } else if (pair.length() > 0) {
                            name = pair;
                        }
                        queryParams.add(new BasicNameValuePair(name, value));
                        OpManagerLogger.printLog(4, "Webhook Input query params :: " + name + " : " + value);

                    }
                } else {
                    String name = "";
                    String value = "";
                    // With a single pair nothing is trimmed, unlike the multi-pair branch, so
                    // spaces around the name or value are kept.
                    if (tempURL.contains("=")) {
                        name = tempURL.substring(0, tempURL.indexOf("="));
                        value = tempURL.substring(tempURL.indexOf("=") + 1);
                    } else {
                        name = tempURL;
                    }
                    queryParams.add(new BasicNameValuePair(name, value));
                    OpManagerLogger.printLog(4, "Webhook Input query params :: " + name + " : " + value);
                }

                // The stored Webhook's URL loses its query string, so calling invokeWebhook again
                // with the same object sends no query parameters.
                data.setUrl(url.substring(0, url.indexOf("?")).trim());
            }

            // Collects everything built above for service.invokeWebhook; the URL here is the one
            // already stripped of its query string.
            WebhookParams params = new WebhookParams();

            params.setUrl(data.getUrl());
            params.setMethodType(data.getMethodType());
            params.setEntity(entity);
            params.setFormDataParams(formDataParams);
            params.setUrlEncodeParams(urlEncodeParams);
            params.setQueryParams(queryParams);
            params.setRequestBodyType(requestBodyType);
            params.setHeaderArray(headerArray);

            params.setTimeOut(data.getTimeOut());

            // The plain client is the default and is swapped for the proxy client only when
            // isProxyRequired says so for this URL.
            OpManagerHTTPClient httpClient = service.getHttpClient();

            Properties opmproxyProps = ProxyUtil.getInstance().getProxyProps();
            ProxyProps proxyProps = TPIService.propsToProxyprops(opmproxyProps);

            if (proxyProps != null) {
                // proxyExcludedHosts is a shared static that is refreshed here as a side effect;
                // when no proxy is configured it keeps whatever value an earlier call left.
                TPIConstants.proxyExcludedHosts = proxyProps.getExcludedHosts();
            }

            boolean proxyEnabled = false;
            if (proxyProps != null) {
                proxyEnabled = true;
            }

            // isProxyRequired receives both the target URL and whether a proxy exists, so a host
            // on the excluded list can still go through the plain client.
            boolean enableProxy = service.isProxyRequired(params.getUrl(), proxyEnabled);
            OpManagerLogger.printLog(4, "Webhook proxy | enableProxy :: " + enableProxy);
            if (enableProxy) {
                httpClient = service.getHttpClientWithProxy();
            }

            response = service.invokeWebhook(params, httpClient);

            OpManagerLogger.printLog(4, "Webhook url :: " + data.getUrl());
            OpManagerLogger.printLog(4, "Webhook Response : " + response.getContent());
            OpManagerLogger.printLog(4, "Webhook debug print ends");
            // Parsed as isSuccess() || (2xx), so a 2xx status counts as success even when
            // isSuccess is false. A null response or status line fails here and falls into the
            // generic catch.
            if (response.isSuccess() || response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() <= 299) {
                getService().getTpilogout().log(Level.INFO, "Webhook has been invoked successfully " + data.getId());

            } else if (response.getStatusLine().getStatusCode() == 400 || response.getStatusLine().getStatusCode() == 401 || response.getStatusLine().getStatusCode() == 403 || response.getStatusLine().getStatusCode() == 404 || response.getStatusLine().getStatusCode() == 405 || response.getStatusLine().getStatusCode() == 407) {
                getService().getTpilogerr().log(Level.SEVERE, TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed") + ", Response Code : " + response.getStatusLine().getStatusCode() + ", Response : " + response.getContent());
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get(String.valueOf(response.getStatusLine().getStatusCode())), 7050);

            } else {
                getService().getTpilogerr().log(Level.SEVERE, TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed") + ", Response Code : " + response.getStatusLine().getStatusCode() + ", Response : " + response.getContent());
                throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed"), 7050);
            }

            // The success report is built only after the status checks pass, so a thrown status
            // error never produces a success report.
            String Notifymessage = "Webhook:" + NmsUtil.GetString("jsp.commonstr.Success") + " , ID: " + data.getId();
            reportProps.put("message", Notifymessage);

            TPINotificationReportHandler.getInstance().report(true, reportProps);

        } catch (TPIException e) {
            String Notifymessage = "Webhook : " + NmsUtil.GetString("webclient.tpi.webhook.invokefailed") + ", " + NmsUtil.GetString("webclient.general.error") + ": " + e.getMessage() + "::" + e.getErrorCode();
            reportProps.put("message", Notifymessage);

            TPINotificationReportHandler.getInstance().report(false, reportProps);

            throw e;
        } catch (Exception ex) {
            ex.printStackTrace();
            String Notifymessage = "Webhook : " + NmsUtil.GetString("webclient.tpi.webhook.invokefailed") + ", " + NmsUtil.GetString("webclient.general.error") + ex.getMessage();
            reportProps.put("message", Notifymessage);

            TPINotificationReportHandler.getInstance().report(false, reportProps);

            throw new TPIException(TPIConstants.WEBHOOK_ERROR_CODES.get("invoke_failed") + "\n" + ex.getMessage(), 7050);

        }
        return response;
    }

    // CI Template
    public void addAuditForCITemplate(String operation, boolean isSuccess, String integrationName, boolean isInternal) {
        Properties auditProps = new Properties();
        String operationId = "";
        String description = "Custom Integration ( " + integrationName + " ) - ";
        // Internal integrations replace the "Custom Integration ( name ) - " prefix with "name |
        // ", and their texts format the name into the resource message.
        if (isInternal) {
            description = integrationName + " | ";
        }
        try {
            if (operation != null && !operation.equalsIgnoreCase("")) {
                if (operation.equalsIgnoreCase("add") && isSuccess) {
                    if (isInternal) {
                        operationId = auditOperations.get("webclient.audit.TPI_FRESHDESK.add.success") + "";
                    } else {
                        operationId = auditOperations.get("webclient.audit.cit.add.success") + "";
                    }
                    if (isInternal) {
                        description = description + "add - " + MessageFormat.format(NmsUtil.GetString("webclient.cit.internal.addintegrationsuccess"), integrationName);
                    } else {
                        description = description + NmsUtil.GetString("webclient.opm.tpi.cit.addsuccess");
                    }
                } else if (operation.equalsIgnoreCase("add") && !isSuccess) {
                    if (isInternal) {
                        operationId = auditOperations.get("webclient.audit.TPI_FRESHDESK.add.failure") + "";
                    } else {
                        operationId = auditOperations.get("webclient.audit.cit.add.failure") + "";
                    }
                    if (isInternal) {
                        description = description + "add - " + MessageFormat.format(NmsUtil.GetString("webclient.cit.internal.addintegrationfailure"), integrationName);
                    } else {
                        description = description + NmsUtil.GetString("webclient.opm.tpi.cit.addfailure");
                    }
                } else if (operation.equalsIgnoreCase("update") && isSuccess) {
                    // For internal integrations the update branches reuse the add success and
                    // failure resource keys, with "update - " in front.
                    if (isInternal) {
                        operationId = auditOperations.get("webclient.audit.TPI_FRESHDESK.update.success") + "";
                    } else {
                        operationId = auditOperations.get("webclient.audit.cit.update.success") + "";
                    }
                    if (isInternal) {
                        description = description + "update - " + MessageFormat.format(NmsUtil.GetString("webclient.cit.internal.addintegrationsuccess"), integrationName);
                    } else {
                        description = description + NmsUtil.GetString("webclient.opm.tpi.cit.updatesuccess");
                    }
                } else if (operation.equalsIgnoreCase("update") && !isSuccess) {
                    if (isInternal) {
                        operationId = auditOperations.get("webclient.audit.TPI_FRESHDESK.update.failure") + "";
                    } else {
                        operationId = auditOperations.get("webclient.audit.cit.update.failure") + "";
                    }
                    if (isInternal) {
                        description = description + "update - " + MessageFormat.format(NmsUtil.GetString("webclient.cit.internal.addintegrationfailure"), integrationName);
                    } else {
                        description = description + NmsUtil.GetString("webclient.opm.tpi.cit.updatefailure");
                    }
                } else if (operation.equalsIgnoreCase("delete") && isSuccess) {
                    if (isInternal) {
                        operationId = auditOperations.get("webclient.audit.TPI_FRESHDESK.delete.success") + "";
                    } else {
                        operationId = auditOperations.get("webclient.audit.cit.delete.success") + "";
                    }
                    if (isInternal) {
                        description = description + "delete - " + MessageFormat.format(NmsUtil.GetString("webclient.cit.internal.deleteintegration"), integrationName);
                    } else {
                        description = description + NmsUtil.GetString("webclient.opm.tpi.cit.deletesuccess");
                    }
                } else if (operation.equalsIgnoreCase("delete") && !isSuccess) {
                    if (isInternal) {
                        operationId = auditOperations.get("webclient.audit.TPI_FRESHDESK.delete.failure") + "";
                    } else {
                        operationId = auditOperations.get("webclient.audit.cit.delete.failure") + "";
                    }
                    if (isInternal) {
                        description = description + "delete - " + MessageFormat.format(NmsUtil.GetString("webclient.cit.internal.deleteintegrationfailed"), integrationName);
                    } else {
                        description = description + NmsUtil.GetString("webclient.opm.tpi.cit.deletefailure");
                    }
                } else if (isInternal && operation.equalsIgnoreCase("checkConnectivity") && !isSuccess) {
                    operationId = auditOperations.get("webclient.audit.TPI_FRESHDESK.connectivity.failure") + "";
                    description = description + "connectivity - " + NmsUtil.GetString("nfa.audit.accessfailed");
                } else if (isInternal && operation.equalsIgnoreCase("checkConnectivity") && isSuccess) {
                    operationId = auditOperations.get("webclient.audit.TPI_FRESHDESK.connectivity.success") + "";
                    description = description + "connectivity - " + NmsUtil.GetString("nfa.audit.accesssuccess");
                }
                auditProps.put("TIME", System.currentTimeMillis() + "");
                auditProps.put("LEVEL", 3);
                auditProps.put("USERNAME", "System");
                // The client address is this host's canonical name; a lookup failure here jumps to
                // the catch, which still audits the props set so far.
                auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
                auditProps.put("MOID", "-1");
                auditProps.put("OPERATIONID", operationId);
                auditProps.put("DESCRIPTION", description);

                AuditUtil.getInstance().auditEntry(auditProps);
            }
        } catch (Exception e) {
            // The fallback row has whatever keys were set before the failure plus the failure
            // text, so it may lack the time, level or operation id.
            auditProps.put("DESCRIPTION", description + NmsUtil.GetString("webclient.audit.tpi.failure"));

            AuditUtil.getInstance().auditEntry(auditProps);
            e.printStackTrace();
        }
    }

    /**
     * True only when none of the eight edition flags below is set; any one of them being true
     * turns custom integration templates off.
     */
    public boolean isCITSupportedEdition() {
        boolean isSuppported = false;
        if (!(NmsUtil.isNetFlow) && !(NmsUtil.isFWA) && !(NmsUtil.isFWADistributed) && !(NmsUtil.isNetFlowDE) && !(NmsUtil.isRMMEdition) && !(NmsUtil.isMSPProbe) && !(NmsUtil.isNCM) && !(NmsUtil.isNCMEE)) {
            isSuppported = true;
        }
        return isSuppported;
    }

    public CustomIntegration getCustomIntegrationModel(Long integrationId) {
        return WebhookCIDao.getCustomIntegration(integrationId, service);
    }

    /**
     * Returns a template as JSON for display. A null or empty id gives an empty object; a
     * non-numeric id throws NumberFormatException, which this catch does not handle. Only
     * TPIException is logged and rethrown here.
     */
    public JSONObject getCustomIntegration(String integrationId) throws TPIException {

        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        JSONObject jsonObject = new JSONObject();
        try {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CI Template | " + "$$$ WebhookTPIHandler getCustomIntegration $$$ starts | templateId : " + integrationId);
            }
            if (integrationId != null && !integrationId.equals("")) {
                Long integrationID = Long.valueOf(integrationId);
                CustomIntegration customIntegration = getCustomIntegrationModel(integrationID);
                // External templates are returned with their fields and up to four webhooks;
                // internal templates go to the settings branch below.
                if (!customIntegration.isInternal()) {

                    Webhook addWebhook = null, updateWebhook = null, closeWebhook = null, reopenWebhook = null;
                    // An action whose webhook id is null or 0 is not loaded, and its key is then
                    // absent from the JSON rather than set to null.
                    if (customIntegration.getAddwebhookId() != null && customIntegration.getAddwebhookId() != 0) {
                        addWebhook = getWebhook(customIntegration.getAddwebhookId());
                    }
                    if (customIntegration.getUpdateWebhookId() != null && customIntegration.getUpdateWebhookId() != 0) {
                        updateWebhook = getWebhook(customIntegration.getUpdateWebhookId());
                    }
                    if (customIntegration.getCloseWebhookId() != null && customIntegration.getCloseWebhookId() != 0) {
                        closeWebhook = getWebhook(customIntegration.getCloseWebhookId());
                    }
                    if (customIntegration.getReopenWebhookId() != null && customIntegration.getReopenWebhookId() != 0) {
                        reopenWebhook = getWebhook(customIntegration.getReopenWebhookId());
                    }

                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CI Template | " + "WebhookTPIHandler getCustomIntegration | integrationId : " + customIntegration.getTemplateId());
                        TPIConstants.getDebugLogger().log("CI Template | " + "WebhookTPIHandler getCustomIntegration | integrationName : " + customIntegration.getTemplateName());
                        TPIConstants.getDebugLogger().log("CI Template | " + "WebhookTPIHandler getCustomIntegration | integrationType : " + customIntegration.getTemplateType());
                        TPIConstants.getDebugLogger().log("CI Template | " + "WebhookTPIHandler getCustomIntegration | integrationDesc : " + customIntegration.getTemplateDescription());
                        TPIConstants.getDebugLogger().log("CI Template | " + "WebhookTPIHandler getCustomIntegration | expression : " + customIntegration.getExpression());
                        TPIConstants.getDebugLogger().log("CI Template | " + "WebhookTPIHandler getCustomIntegration | reopenDays : " + customIntegration.getReopenDays());
                    }

                    jsonObject.put("integrationId", customIntegration.getTemplateId());
                    jsonObject.put("integrationName", customIntegration.getTemplateName());
                    jsonObject.put("integrationType", customIntegration.getTemplateType());
                    jsonObject.put("integrationDesc", customIntegration.getTemplateDescription());
                    jsonObject.put("expression", customIntegration.getExpression());
                    jsonObject.put("reopenDays", customIntegration.getReopenDays());

                    if (addWebhook != null) {
                        // Each webhook is converted by WebhookCIUtil.webhookToJSONObject, so the
                        // per-action JSON shape is decided there.
                        jsonObject.put("addWebhook", WebhookCIUtil.webhookToJSONObject(addWebhook));
                    }

                    if (updateWebhook != null) {
                        jsonObject.put("updateWebhook", WebhookCIUtil.webhookToJSONObject(updateWebhook));

                    }

                    if (closeWebhook != null) {
                        jsonObject.put("closeWebhook", WebhookCIUtil.webhookToJSONObject(closeWebhook));
                    }

                    if (reopenWebhook != null) {
                        jsonObject.put("reopenWebhook", WebhookCIUtil.webhookToJSONObject(reopenWebhook));
                    }
                } else if (customIntegration.getTemplateName().equalsIgnoreCase("TPI_FRESHDESK")) {
                    // The template counts as configured when a TPI settings row with this product
                    // name exists.
                    TPISettings settings = TPIDao.getInstance().getTPISerivce("TPI_FRESHDESK");
                    if (settings != null) {
                        jsonObject.put("integrationId", customIntegration.getTemplateId());
                        jsonObject.put("isInternal", true);
                        jsonObject.put("isConfigured", true);
                        jsonObject.put("displayName", "Freshdesk");
                        jsonObject.put("PRODUCTNAME", settings.getProductName());
                        jsonObject.put("SERVERURL", settings.getServerURL());
                        // APIKEY is returned blank in both branches, so the stored key is never
                        // sent back to the caller.
                        jsonObject.put("APIKEY", "");
                        jsonObject.put("CONSENTSTATUS", settings.getConsentStatus());
                        // reopenDays is shown only when positive; 0 or less is returned as an
                        // empty string.
                        if (customIntegration.getReopenDays() > 0) {
                            jsonObject.put("reopenDays", customIntegration.getReopenDays());
                        } else {
                            jsonObject.put("reopenDays", "");
                        }
                        TPIConstants.getDebugLogger().log("CI Template internal | " + "WebhookTPIHandler getCustomIntegration | isConfigured : " + jsonObject.get("isConfigured"));
                        TPIConstants.getDebugLogger().log("CI Template internal | " + "WebhookTPIHandler getCustomIntegration | displayName : " + jsonObject.get("displayName"));
                        TPIConstants.getDebugLogger().log("CI Template internal | " + "WebhookTPIHandler getCustomIntegration | PRODUCTNAME : " + settings.getProductName());
                        TPIConstants.getDebugLogger().log("CI Template internal | " + "WebhookTPIHandler getCustomIntegration | SERVERURL : " + settings.getServerURL());
                        TPIConstants.getDebugLogger().log("CI Template internal | " + "WebhookTPIHandler getCustomIntegration | CONSENTSTATUS : " + settings.getConsentStatus());
                        TPIConstants.getDebugLogger().log("CI Template internal | " + "WebhookTPIHandler getCustomIntegration | reopenDays : " + customIntegration.getReopenDays());

                    } else {
                        jsonObject.put("integrationId", customIntegration.getTemplateId());
                        jsonObject.put("isInternal", true);
                        jsonObject.put("isConfigured", false);
                        jsonObject.put("displayName", "Freshdesk");
                        // With no settings row, PRODUCTNAME carries the template name and consent
                        // is reported as false.
                        jsonObject.put("PRODUCTNAME", customIntegration.getTemplateName());
                        jsonObject.put("SERVERURL", "");
                        jsonObject.put("APIKEY", "");
                        jsonObject.put("CONSENTSTATUS", false);
                        jsonObject.put("reopenDays", "");

                        TPIConstants.getDebugLogger().log("CI Template internal | " + "WebhookTPIHandler getCustomIntegration | isConfigured : " + jsonObject.get("isConfigured"));
                        TPIConstants.getDebugLogger().log("CI Template internal | " + "WebhookTPIHandler getCustomIntegration | displayName : " + jsonObject.get("displayName"));
                        TPIConstants.getDebugLogger().log("CI Template internal | " + "WebhookTPIHandler getCustomIntegration | PRODUCTNAME : " + customIntegration.getTemplateName());
                        TPIConstants.getDebugLogger().log("CI Template internal | " + "WebhookTPIHandler getCustomIntegration | reopenDays : " + jsonObject.get("reopenDays"));

                    }

                }
            }
            return jsonObject;
        } catch (TPIException tpiException) {
            tpiException.printStackTrace();
            getService().getTpilogerr().log(Level.SEVERE, "Custom Integration : TPIException in getCustomIntegration : " + tpiException.getMessage());
            throw tpiException;
        }
    }

    public JSONArray getAllCustomIntegration() throws TPIException {
        return WebhookCIDao.getAllCustomIntegration(service);
    }

    /**
     * Creates a template from request parameters: the add-action webhook is always created, and
     * the update, close and reopen webhooks only when their URL parameter is non-empty. Any
     * Throwable is logged and rethrown unchanged. Usage is tracked only after the DAO reports the
     * template as added.
     */
    public boolean addCustomIntegrationTemplate(HttpServletRequest request) throws Throwable {
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        // A lambda can only use effectively final locals, so the outcome is passed out of the
        // transaction body through this holder.
        AtomicBoolean isAdded = new AtomicBoolean(false);
        try {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CI Template " + "$$$ WebhookTPIHandler addCustomIntegrationTemplate $$$ starts");
                TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : Before Transaction block");
            }
            TransactionUtil.withTransaction((TransactionUtil.TransactionalRunnable) () -> {
                if (isDebugLogsEnabled) {
                    TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : Transaction block started");

                    TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : integrationName : " + request.getParameter("integrationName"));
                    TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : integrationType : " + request.getParameter("integrationType"));
                    TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : integrationDesc : " + request.getParameter("integrationDesc"));
                    TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : reopenDays : " + request.getParameter("reopenDays"));
                }

                // reopenDays must be present and numeric; Long.parseLong throws
                // NumberFormatException on null or other text, which aborts the whole transaction
                // body.
                CustomIntegration customIntegration = new CustomIntegration(request.getParameter("integrationName"),
                        request.getParameter("integrationType"),
                        request.getParameter("integrationDesc"),
                        Long.parseLong(request.getParameter("reopenDays"))
                );

                if (isDebugLogsEnabled) {
                    TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : addWebhook starts ");
                }

                // The header and custom parameters must hold JSON array text and webhookAuth, when
                // present, JSON object text; parse errors abort the body. Passing null as the id
                // makes paramsToWebhookObject build a new webhook.
                Webhook retaddWebhook = addWebhook(WebhookCIUtil.paramsToWebhookObject(null,
                        request.getParameter("webhookurl"),
                        request.getParameter("webhookmethodtype"),
                        request.getParameter("webhookuseragent"),
                        request.getParameter("webhooktimeout"),
                        new JSONArray(request.getParameter("webhookheaders")),
                        new JSONArray(request.getParameter("webhookcustoms")),
                        request.getParameter("webhookAuth") != null ? new JSONObject(request.getParameter("webhookAuth")) : null,
                        service)
                );

                customIntegration.setAddwebhookId(retaddWebhook.getId());

                if (isDebugLogsEnabled) {
                    TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : addWebhook ends ");
                }
                // The update, close and reopen webhooks reuse the add webhook's user agent,
                // timeout and webhookAuth; only URL, method, headers and customs come from their
                // own parameters.
                if (request.getParameter("updateWebhookurl") != null && !request.getParameter("updateWebhookurl").equals("")) {
                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : expression : " + request.getParameter("expression"));
                        TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : updateWebhook starts ");
                    }

                    // The expression is stored only when an update or close webhook is present;
                    // with just add and reopen actions it stays unset.
                    customIntegration.setExpression(request.getParameter("expression"));
                    Webhook retupdateWebhook = addWebhook(WebhookCIUtil.paramsToWebhookObject(null,
                            request.getParameter("updateWebhookurl"),
                            request.getParameter("updateWebhookmethodtype"),
                            request.getParameter("webhookuseragent"),
                            request.getParameter("webhooktimeout"),
                            new JSONArray(request.getParameter("updateWebhookheaders")),
                            new JSONArray(request.getParameter("updateWebhookcustoms")),
                            request.getParameter("webhookAuth") != null ? new JSONObject(request.getParameter("webhookAuth")) : null,
                            service)
                    );

                    customIntegration.setUpdateWebhookId(retupdateWebhook.getId());
                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : updateWebhook ends ");
                    }

                }
                if (request.getParameter("closeWebhookurl") != null && !request.getParameter("closeWebhookurl").equals("")) {
                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : closeWebhook starts ");
                    }

                    customIntegration.setExpression(request.getParameter("expression"));
                    Webhook retcloseWebhook = addWebhook(WebhookCIUtil.paramsToWebhookObject(null,
                            request.getParameter("closeWebhookurl"),
                            request.getParameter("closeWebhookmethodtype"),
                            request.getParameter("webhookuseragent"),
                            request.getParameter("webhooktimeout"),
                            new JSONArray(request.getParameter("closeWebhookheaders")),
                            new JSONArray(request.getParameter("closeWebhookcustoms")),
                            request.getParameter("webhookAuth") != null ? new JSONObject(request.getParameter("webhookAuth")) : null,
                            service)
                    );

                    customIntegration.setCloseWebhookId(retcloseWebhook.getId());
                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : CloseWebhook ends ");
                    }

                }
                if (request.getParameter("reopenWebhookurl") != null && !request.getParameter("reopenWebhookurl").equals("")) {
                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : reopenWebhook starts ");
                    }
                    Webhook retreopenWebhook = addWebhook(WebhookCIUtil.paramsToWebhookObject(null,
                            request.getParameter("reopenWebhookurl"),
                            request.getParameter("reopenWebhookmethodtype"),
                            request.getParameter("webhookuseragent"),
                            request.getParameter("webhooktimeout"),
                            new JSONArray(request.getParameter("reopenWebhookheaders")),
                            new JSONArray(request.getParameter("reopenWebhookcustoms")),
                            request.getParameter("webhookAuth") != null ? new JSONObject(request.getParameter("webhookAuth")) : null,
                            service)
                    );

                    customIntegration.setReopenWebhookId(retreopenWebhook.getId());
                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : reopenWebhook ends ");
                    }

                }
                if (isDebugLogsEnabled) {
                    TPIConstants.getDebugLogger().log("CI Template : addCustomIntegrationTemplate : Transaction block ended");
                }

                // The template row is written last, after every webhook id it references has been
                // set.
                isAdded.set(WebhookCIDao.addCustomIntegration(customIntegration, service));
            }, 200);
            if (isAdded.get()) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CustomIntegration");
                // Usage is classified from the add-action URL only; the other actions' URLs are
                // not tracked.
                addTPIMETrackFeatureUsage(request.getParameter("webhookurl"));
            }
            return isAdded.get();
        } catch (Throwable t) {
            t.printStackTrace();
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CI Template " + "$$$ WebhookTPIHandler addCustomIntegrationTemplate $$$ exception : " + t.getMessage());
            }
            getService().getTpilogerr().log(Level.SEVERE, "Custom Integration : Throwable Exception on addCustomIntegrationTemplate : " + t.getMessage());
            throw t;
        }
    }

    /**
     * Edits a template in place. Returns true without changes when integrationId is missing or
     * empty, false when the stored template has no name, and otherwise the DAO's update result. A
     * non-numeric id throws NumberFormatException, which is logged and rethrown like any
     * Throwable.
     */
    public boolean updateCustomIntegrationTemplate(HttpServletRequest request) throws Throwable {
        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        try {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CI Template " + "$$$ WebhookTPIHandler updateCustomIntegrationTemplate $$$ starts | tempId : " + request.getParameter("integrationId"));
            }
            if (request.getParameter("integrationId") != null && !request.getParameter("integrationId").equals("")) {
                Long integrationId = Long.valueOf(request.getParameter("integrationId"));
                CustomIntegration customIntegrationObject = getCustomIntegrationModel(integrationId);
                if (isDebugLogsEnabled) {
                    TPIConstants.getDebugLogger().log("CI Template : templateName : " + customIntegrationObject.getTemplateName());
                }

                if (customIntegrationObject.getTemplateName() != null) {
                    // The stored ids are copied into locals before the transaction, since the
                    // lambda needs effectively final values and the choice of update, add or
                    // delete rests on what existed before the edit.
                    Long finalAddWebhookId = customIntegrationObject.getAddwebhookId();
                    Long finalUpdateWebhookId = customIntegrationObject.getUpdateWebhookId();
                    Long finalCloseWebhookId = customIntegrationObject.getCloseWebhookId();
                    Long finalReopenWebhookId = customIntegrationObject.getReopenWebhookId();

                    if (isDebugLogsEnabled) {
                        TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : finalAddWebhookId : " + finalAddWebhookId);
                        TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : finalUpdateWebhookId : " + finalUpdateWebhookId);
                        TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : finalCloseWebhookId : " + finalCloseWebhookId);
                        TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : finalReopenWebhookId : " + finalReopenWebhookId);
                        TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : Before Transaction block");
                    }

                    AtomicBoolean isUpdated = new AtomicBoolean(false);
                    TransactionUtil.withTransaction((TransactionUtil.TransactionalCallable) () -> {
                        if (isDebugLogsEnabled) {
                            TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : Transaction block started");

                            TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : integrationId : " + integrationId);
                            TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : integrationName : " + request.getParameter("integrationName"));
                            TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : integrationType : " + request.getParameter("integrationType"));
                            TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : integrationDesc : " + request.getParameter("integrationDesc"));
                            TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : reopenDays : " + request.getParameter("reopenDays"));
                        }
                        // The template object is built fresh, so any action id not set on it
                        // below, including one whose webhook is deleted, is not carried over.
                        CustomIntegration customIntegration = new CustomIntegration(
                                integrationId,
                                request.getParameter("integrationName"),
                                request.getParameter("integrationType"),
                                request.getParameter("integrationDesc"),
                                Long.parseLong(request.getParameter("reopenDays"))
                        );

                        // The add-action webhook is only updated here; it is never created or
                        // deleted, and an empty webhookurl leaves its id unset on the new object.
                        if (request.getParameter("webhookurl") != null && !request.getParameter("webhookurl").equals("") && finalAddWebhookId != 0) {
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : addWebhook(update) starts ");
                            }
                            Webhook retaddWebhook = updateWebhook(WebhookCIUtil.paramsToWebhookObject(finalAddWebhookId,
                                    request.getParameter("webhookurl"),
                                    request.getParameter("webhookmethodtype"),
                                    request.getParameter("webhookuseragent"),
                                    request.getParameter("webhooktimeout"),
                                    new JSONArray(request.getParameter("webhookheaders")),
                                    new JSONArray(request.getParameter("webhookcustoms")),
                                    request.getParameter("webhookAuth") != null ? new JSONObject(request.getParameter("webhookAuth")) : null,
                                    service)
                            );
                            customIntegration.setAddwebhookId(retaddWebhook.getId());
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : addWebhook(update) ends ");
                            }

                        }
                        // If update url has a value and the updatewebhookid is configured -> update, if no value -> delete, else if updatewebhookid is not configured and the url has a value -> insert

                        if (request.getParameter("updateWebhookurl") != null && !request.getParameter("updateWebhookurl").equals("") && finalUpdateWebhookId != null && finalUpdateWebhookId != 0) {
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : expression : " + request.getParameter("expression"));
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : updateWebhook(update) starts ");
                            }
                            customIntegration.setExpression(request.getParameter("expression"));
                            Webhook retupdateWebhook = updateWebhook(WebhookCIUtil.paramsToWebhookObject(finalUpdateWebhookId,
                                    request.getParameter("updateWebhookurl"),
                                    request.getParameter("updateWebhookmethodtype"),
                                    request.getParameter("webhookuseragent"),
                                    request.getParameter("webhooktimeout"),
                                    new JSONArray(request.getParameter("updateWebhookheaders")),
                                    new JSONArray(request.getParameter("updateWebhookcustoms")),
                                    request.getParameter("webhookAuth") != null ? new JSONObject(request.getParameter("webhookAuth")) : null,
                                    service)
                            );

                            customIntegration.setUpdateWebhookId(retupdateWebhook.getId());
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : updateWebhook(update) ends ");
                            }

                        } else if (request.getParameter("updateWebhookurl") != null && !request.getParameter("updateWebhookurl").equals("")) {
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : expression : " + request.getParameter("expression"));
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : updateWebhook(add) starts ");
                            }

                            customIntegration.setExpression(request.getParameter("expression"));
                            Webhook retupdateWebhook = addWebhook(WebhookCIUtil.paramsToWebhookObject(null,
                                    request.getParameter("updateWebhookurl"),
                                    request.getParameter("updateWebhookmethodtype"),
                                    request.getParameter("webhookuseragent"),
                                    request.getParameter("webhooktimeout"),
                                    new JSONArray(request.getParameter("updateWebhookheaders")),
                                    new JSONArray(request.getParameter("updateWebhookcustoms")),
                                    request.getParameter("webhookAuth") != null ? new JSONObject(request.getParameter("webhookAuth")) : null,
                                    service)
                            );

                            customIntegration.setUpdateWebhookId(retupdateWebhook.getId());
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : updateWebhook(add) ends ");
                            }

                        } else if (finalUpdateWebhookId != null && finalUpdateWebhookId != 0) {
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : updateWebhook(delete)");
                            }
                            deleteWebhook(finalUpdateWebhookId);
                        }
                        if (request.getParameter("closeWebhookurl") != null && !request.getParameter("closeWebhookurl").equals("") && finalCloseWebhookId != null && finalCloseWebhookId != 0) {
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : closeWebhook(update) starts");
                            }
                            customIntegration.setExpression(request.getParameter("expression"));
                            Webhook retcloseWebhook = updateWebhook(WebhookCIUtil.paramsToWebhookObject(finalCloseWebhookId,
                                    request.getParameter("closeWebhookurl"),
                                    request.getParameter("closeWebhookmethodtype"),
                                    request.getParameter("webhookuseragent"),
                                    request.getParameter("webhooktimeout"),
                                    new JSONArray(request.getParameter("closeWebhookheaders")),
                                    new JSONArray(request.getParameter("closeWebhookcustoms")),
                                    request.getParameter("webhookAuth") != null ? new JSONObject(request.getParameter("webhookAuth")) : null,
                                    service)
                            );
                            customIntegration.setCloseWebhookId(retcloseWebhook.getId());
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : closeWebhook(update) ends");
                            }
                        } else if (request.getParameter("closeWebhookurl") != null && !request.getParameter("closeWebhookurl").equals("")) {
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : closeWebhook(add) starts");
                            }

                            customIntegration.setExpression(request.getParameter("expression"));
                            Webhook retcloseWebhook = addWebhook(WebhookCIUtil.paramsToWebhookObject(null,
                                    request.getParameter("closeWebhookurl"),
                                    request.getParameter("closeWebhookmethodtype"),
                                    request.getParameter("webhookuseragent"),
                                    request.getParameter("webhooktimeout"),
                                    new JSONArray(request.getParameter("closeWebhookheaders")),
                                    new JSONArray(request.getParameter("closeWebhookcustoms")),
                                    request.getParameter("webhookAuth") != null ? new JSONObject(request.getParameter("webhookAuth")) : null,
                                    service)
                            );

                            customIntegration.setCloseWebhookId(retcloseWebhook.getId());
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : closeWebhook(add) ends");
                            }
                        } else if (finalCloseWebhookId != null && finalCloseWebhookId != 0) {
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : closeWebhook(delete)");
                            }
                            deleteWebhook(finalCloseWebhookId);
                        }

                        // Reopen follows the same update, add or delete choice as update and
                        // close, but does not set the expression.
                        if (request.getParameter("reopenWebhookurl") != null && !request.getParameter("reopenWebhookurl").equals("") && finalReopenWebhookId != null && finalReopenWebhookId != 0) {
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : reopenWebhook(update) starts");
                            }
                            Webhook retreopenWebhook = updateWebhook(WebhookCIUtil.paramsToWebhookObject(finalReopenWebhookId,
                                    request.getParameter("reopenWebhookurl"),
                                    request.getParameter("reopenWebhookmethodtype"),
                                    request.getParameter("webhookuseragent"),
                                    request.getParameter("webhooktimeout"),
                                    new JSONArray(request.getParameter("reopenWebhookheaders")),
                                    new JSONArray(request.getParameter("reopenWebhookcustoms")),
                                    request.getParameter("webhookAuth") != null ? new JSONObject(request.getParameter("webhookAuth")) : null,
                                    service)
                            );
                            customIntegration.setReopenWebhookId(retreopenWebhook.getId());
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : reopenWebhook(update) ends");
                            }
                        } else if (request.getParameter("reopenWebhookurl") != null && !request.getParameter("reopenWebhookurl").equals("")) {

                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : reopenWebhook(add) starts");
                            }
                            Webhook retreopenWebhook = addWebhook(WebhookCIUtil.paramsToWebhookObject(null,
                                    request.getParameter("reopenWebhookurl"),
                                    request.getParameter("reopenWebhookmethodtype"),
                                    request.getParameter("webhookuseragent"),
                                    request.getParameter("webhooktimeout"),
                                    new JSONArray(request.getParameter("reopenWebhookheaders")),
                                    new JSONArray(request.getParameter("reopenWebhookcustoms")),
                                    request.getParameter("webhookAuth") != null ? new JSONObject(request.getParameter("webhookAuth")) : null,
                                    service)
                            );

                            customIntegration.setReopenWebhookId(retreopenWebhook.getId());
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : reopenWebhook(add) ends");
                            }
                        } else if (finalReopenWebhookId != null && finalReopenWebhookId != 0) {
                            if (isDebugLogsEnabled) {
                                TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : reopenWebhook(delete)");
                            }
                            deleteWebhook(finalReopenWebhookId);
                        }
                        if (isDebugLogsEnabled) {
                            TPIConstants.getDebugLogger().log("CI Template : updateCustomIntegrationTemplate : Transaction block ends");
                            TPIConstants.getDebugLogger().log("CI Template " + "$$$ WebhookTPIHandler updateCustomIntegrationTemplate $$$ ends | tempId : " + request.getParameter("integrationId"));
                        }
                        // The callable's return value is not used by this method; the result is
                        // read back from isUpdated after withTransaction returns.
                        isUpdated.set(WebhookCIDao.updateCustomIntegration(customIntegration, service));
                        return isUpdated.get();
                    }, 200);
                    return isUpdated.get();
                }
                return false;
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CI Template | " + "$$$ WebhookTPIHandler updateCustomIntegrationTemplate $$$ exception " + t.getMessage() + " | tempId : " + request.getParameter("integrationId"));
            }
            getService().getTpilogerr().log(Level.SEVERE, "Custom Integration : Throwable Exception on updateCustomIntegrationTemplate : " + t.getMessage());
            throw t;
        }
    }

    /**
     * Entry point for saving a template: with an integrationId it updates, otherwise it checks the
     * name and adds. Any Throwable, including the duplicate-name TPIException below, is caught
     * here and rethrown as a TPIException with code 8002 and the original message, so callers
     * receive 8002 rather than 8000.
     */
    public boolean addUpdateCustomIntegrationTemplate(HttpServletRequest request) throws TPIException {

        boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
        try {
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CI Template | " + "$$$ WebhookTPIHandler addUpdateCustomIntegrationTemplate $$$ | tempId : " + request.getParameter("integrationId"));
            }
            if (request.getParameter("integrationId") != null && !request.getParameter("integrationId").equals("")) {
                return updateCustomIntegrationTemplate(request);
            } else {
                // isIntegrationNameAvailable returns true when the name is already stored, so true
                // here rejects the add.
                if (isIntegrationNameAvailable(request.getParameter("integrationName"))) {
                    throw new TPIException(NmsUtil.GetString("webclient.cit.namealreadyexist"), 8000);
                } else {
                    return addCustomIntegrationTemplate(request);
                }
            }
        } catch (Throwable throwbleException) {
            throwbleException.printStackTrace();
            getService().getTpilogerr().log(Level.SEVERE, "Custom Integration : Throwable Exception on addUpdateCustomIntegrationTemplate : " + throwbleException.getMessage());
            if (isDebugLogsEnabled) {
                TPIConstants.getDebugLogger().log("CI Template | " + "$$$ WebhookTPIHandler addUpdateCustomIntegrationTemplate $$$ exception : " + throwbleException.getMessage() + " | tempId : " + request.getParameter("integrationId"));
            }
            throw new TPIException(throwbleException.getMessage(), 8002);
        }
    }

    /**
     * Returns true when a CITemplate row has this TEMPLATENAME, i.e. when the name is taken; a
     * null or empty query result gives false.
     */
    public boolean isIntegrationNameAvailable(String integrationName) {

        Map<String, Object> criteria = new HashMap<>();
        criteria.put("TEMPLATENAME", integrationName);
        Object templateName = getService().getDBHandler().queryColumnRecordWithCriteria("CITemplate", criteria, "TEMPLATENAME", getService());

        if (templateName != null && !templateName.equals("")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Deletes a template inside a transaction; a null or empty id returns true without doing
     * anything. A non-numeric id fails inside the transaction and comes back as TPIException code
     * 8002.
     */
    public boolean deleteCustomIntegrationTemplate(String integrationId) throws TPIException {
        try {
            if (integrationId != null && !integrationId.equals("")) {
                TransactionUtil.withTransaction(() -> WebhookCIDao.deleteCustomIntegration(Long.valueOf(integrationId), service));
            }
            return true;
        } catch (Throwable throwbleException) {
            throwbleException.printStackTrace();
            getService().getTpilogerr().log(Level.SEVERE, "Custom Integration : Throwable Exception on deleteCustomIntegrationTemplate : " + throwbleException.getMessage());
            throw new TPIException(throwbleException.getMessage(), 8002);
        }
    }

    // CI : Updating Internal Integration DB table
    public boolean addUpdateCITInternalIntegration(String productName, String integrationId, String url, String apiKey, Long reopenDays) throws TPIException {

        try {

            TPIConstants.getDebugLogger().log("CI Template internal | " + "$$$ WebhookTPIHandler addUpdateCITInternalIntegration $$$ | productName : " + productName);

            TPISettings citSettings = TPIDao.getInstance().getTPISerivce(productName);
            // First save: the template id is kept as a CITID prop, consent is set to true, and a
            // usage entry is recorded.
            if (citSettings == null) {
                citSettings = new TPISettings(productName);
                ArrayList<TPIProps> propsList = new ArrayList<>();
                TPIProps templateID = new TPIProps("CITID", integrationId);
                propsList.add(templateID);
                citSettings.setProductName(productName);
                citSettings.setServerURL(url);
                // A null or empty API key is not stored on creation.
                if (apiKey != null && !apiKey.equalsIgnoreCase("")) {
                    citSettings.setApikey(apiKey);
                }
                citSettings.setTpiProps(propsList);
                citSettings.setConsentStatus(true);
                TPIDao.getInstance().addTPIService(citSettings);
                // On creation only a positive reopenDays is written, while an update also writes
                // 0; reopenDays is unboxed, so null throws and ends up as code 8002.
                if (reopenDays > 0) {
                    WebhookCIDao.updateCITReopenDaysForInternalInteg(Long.valueOf(integrationId), reopenDays, service);
                }
                TPIMETrackUtil.getInstance().addMETrackEntry("TPI_FRESHDESK");
                return true;
            } else {
                // The URL and key are replaced only when non-empty and different ignoring case, so
                // a change in letter case alone is not saved.
                if (url != null && !url.equalsIgnoreCase("") && !citSettings.getServerURL().equalsIgnoreCase(url)) {
                    citSettings.setServerURL(url);
                }
                if (apiKey != null && !apiKey.equalsIgnoreCase("") && !citSettings.getApikey().equalsIgnoreCase(apiKey)) {
                    citSettings.setApikey(apiKey);
                }

                // The settings row is written back on every update call, even when neither field
                // changed.
                TPIDao.getInstance().updateTPIService(citSettings);
                if (reopenDays >= 0) {
                    WebhookCIDao.updateCITReopenDaysForInternalInteg(Long.valueOf(integrationId), reopenDays, service);
                }
                return true;
            }
        } catch (Throwable throwbleException) {
            throwbleException.printStackTrace();
            getService().getTpilogerr().log(Level.SEVERE, "Custom Integration : Throwable Exception on addUpdateCustomIntegrationTemplate : " + throwbleException.getMessage());
            TPIConstants.getDebugLogger().log("CI Template | " + "$$$ WebhookTPIHandler addUpdateCustomIntegrationTemplate $$$ exception : " + throwbleException.getMessage() + " | tempId : " + integrationId);
            throw new TPIException(throwbleException.getMessage(), 8002);
        }
    }

    // CI : Deleting Internal Integration DB table
    public boolean deleteCITInternalIntegration(String productName) throws TPIException {
        try {
            if (productName != null && !productName.equals("")) {
                TransactionUtil.withTransaction((TransactionUtil.TransactionalRunnable) () -> {
                    TPIDao.getInstance().removeTPIService(productName);
                    WebhookCIDao.deleteCustomFieldsTable(productName, service);
                }, 200);
            }
            return true;
        } catch (Throwable throwbleException) {
            throwbleException.printStackTrace();
            getService().getTpilogerr().log(Level.SEVERE, "Custom Integration : Throwable Exception on deleteCustomIntegrationTemplate : " + throwbleException.getMessage());
            throw new TPIException(throwbleException.getMessage(), 8002);
        }
    }

    // CI : check connectivity
    public boolean checkIntegrationsConnectivity(Properties apiProperties) throws TPIException {
        Properties opmproxyProps = ProxyUtil.getInstance().getProxyProps();
        ProxyProps proxyProps = TPIService.propsToProxyprops(opmproxyProps);

        boolean proxyEnabled = proxyProps != null;

        if (proxyProps != null) {
            TPIConstants.proxyExcludedHosts = proxyProps.getExcludedHosts();
        }
        return getService().checkConnectivity(apiProperties, service.isProxyRequired(apiProperties.getProperty("serverURL"), proxyEnabled));
    }

    // Delete webhhook ids
    public boolean deleteWebhook(Long webhookId) {
        return WebhookCIDao.deleteWebhook(webhookId, service);
    }

    // add profile mapping - CITemplateVsActionProfileMapping - triggers
    public boolean addCIProfileMapping(String feature, Long templateId, Long profileId) {
        return WebhookCIDao.addProfileMapping(feature, templateId, profileId, service);
    }

    // get feature id
    public Long getFeatureId(String feature) {
        return WebhookCIDao.getFeatureId(feature, service);
    }

    // get template id
    public Long getTemplateId(Long citId) {
        return WebhookCIDao.getTemplateId(citId, service);
    }

    // trigger
    public boolean triggerCITemplate(String featureName, String triggeringPID, String triggerName, String mapValue, Map<String, Properties> dynamicVariableProps, Map<String, Properties> otherProps) throws Exception {
        Properties opmproxyProps = ProxyUtil.getInstance().getProxyProps();
        ProxyProps proxyProps = TPIService.propsToProxyprops(opmproxyProps);
        boolean proxyenabled = false;
        // As in invokeWebhook, a configured proxy refreshes the shared excluded-hosts list; the
        // proxy client is only read here for logging.
        if (proxyProps != null) {
            proxyenabled = true;
            TPIConstants.proxyExcludedHosts = proxyProps.getExcludedHosts();
            OpManagerLogger.printLog(4, "WEBHOOK httpclient with proxy initialized :: " + getService().getHttpClientWithProxy());
        }
        OpManagerLogger.printLog(4, "WEBHOOK httpclient with proxy enabled :: proxyenabled :: " + proxyenabled);
        
        Map<String, Object> triggerReturnProps =  service.triggerCITemplateProfile(featureName,triggeringPID,triggerName,mapValue,dynamicVariableProps,otherProps,proxyenabled);

        // The feature name is compared exactly, so only "Notification Profile" triggers a
        // notification report.
        if(featureName.equals("Notification Profile")){
            TPINotificationReportHandler.getInstance().report((boolean) triggerReturnProps.get("npTriggersuccess"),(Properties)triggerReturnProps.get("npReportProps"));
        }
        return (boolean) triggerReturnProps.get("triggerSuccess");
    }

    
    /**
     * Queues a template trigger instead of running it now. Note the key renames: featureName goes
     * in as "feature" and triggeringPID as "profileId", so the task consumer must read those keys.
     */
    public void addCITemplateTaskQueue(String featureName, String triggeringPID, String triggerName, String mapValue, Map<String, Properties> dynamicVariableProps, Map<String, Properties> otherProps) throws Exception {

        Map<String, Object> details = new HashMap<>();
        details.put("feature", featureName);
        details.put("profileId", triggeringPID);
        details.put("triggerName", triggerName);
        details.put("mapValue", mapValue);
        details.put("dynamicVariableProps", dynamicVariableProps);
        details.put("otherProps", otherProps);

        TPIRequestQueueTask task = new TPIRequestQueueTask(details, Integration.CITemplate);

        TPIQueueHandler.getInstance().addTaskInQueue(task);
    }

    // Add METrack entry for CI
    public void addTPIMETrackFeatureUsage(String url) {

        if (url != null && !url.isEmpty()) {
            if (url.contains("graph.facebook.com")) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CIT_WhatsApp");
            } else if (url.contains("twilio")) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CIT_WhatsApp_Twilio");
            } else if (url.contains("freshdesk.com")) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CIT_Freshdesk");
            } else if (url.contains("pagerduty.com")) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CIT_PagerDuty");
            } else if (url.contains("zendesk.com")) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CIT_Zendesk");
            } else if (url.contains("api.telegram.org")) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CIT_Telegram");
            } else if (url.contains("webexapis.com")) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CIT_Webex");
            } else if (url.contains("office.com")) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CIT_MSTeams");
            } else if (url.contains("slack.com")) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CIT_Slack");
            } else if (url.contains("opsgenie.com")) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CIT_Opsgenie");
            } else if (url.contains("atlassian")) {
                TPIMETrackUtil.getInstance().addMETrackEntry("CIT_JiraCloud");
            }
        }
    }

    /**
     * Runs the URL classification over every stored webhook, skipping null entries and null or
     * empty URLs, so each webhook adds at most one usage entry.
     */
    public void addMeTrackFeatureUsageForAllWebhooks() {
        List<Webhook> allWebhook = WebhookDao.getInstance().getAllWebhook();
        for (int i = 0; i < allWebhook.size(); i++) {
            if (allWebhook.get(i) != null && allWebhook.get(i).getUrl() != null && !allWebhook.get(i).getUrl().isEmpty()) {
                addTPIMETrackFeatureUsage(allWebhook.get(i).getUrl());
            }
        }

    }

    /**
     * Converts an auth JSON object into an Authorization header prop. A key of "Oauth", in any
     * letter case, reads the value as a numeric OAuth id and gives a Bearer header, or null when
     * no token is stored. Any other key with a value gives a basic header; a missing key gives
     * null.
     */
    public WebhookProps webhookHeaderForAuth(JSONObject obj) throws TPIException {
        WebhookProps webhookProps = null;
        if (obj.has("key") && obj.getString("key").equalsIgnoreCase("Oauth")) {
            String accessToken = getOauthAccessTokenForID((obj.getLong("value")));
            if (accessToken != null) {
                webhookProps = new WebhookProps("header", "Authorization", "Bearer " + accessToken);
            }
        } else if (obj.has("key") && obj.has("value")) {
            webhookProps = new WebhookProps("header", "Authorization", WebhookCIUtil.getBasicAuthAsEncodedString(obj.getString("key"), obj.getString("value")));
        }
        return webhookProps;
    }

    /**
     * Reads ACCESS_TOKEN from the first matching OAuthProviderDetails row, or returns null when
     * the query returns null or no rows.
     */
    private static String getOauthAccessTokenForID(long oauthId) {
        Map criteriaMap = new HashMap();
        criteriaMap.put("OAUTH_ID", oauthId);
        List<Map<String, Object>> oAuthDetails = getInstance().getService().getDBHandler().queryRecordWithCriteria("OAuthProviderDetails", criteriaMap, getInstance().getService());
        if (oAuthDetails != null && !oAuthDetails.isEmpty()) {
            return (String) oAuthDetails.get(0).get("ACCESS_TOKEN");
        }
        return null;
    }

    // Get Template name For NPId
    public static String getTemplateNameForNPId(Long id) {
        // NPCITemplateMapping                 - PROFILEID - CITMAPID
        // CITemplateVsActionProfileMapping    - CITMAPID  - TEMPLATEID
        // CITemplate                          - TEMPLATEID - TEMPLATENAME

        String templateName = "";

        Map<String, Map<String, Object>> NPDetails = getNPDetaildForID(id);
        if (NPDetails.containsKey("CITemplate")) {
            Map<String, Object> templateTableDetails = NPDetails.get("CITemplate");
            if (templateTableDetails.containsKey("TEMPLATENAME") && templateTableDetails.get("TEMPLATENAME") != null) {
                templateName = templateTableDetails.get("TEMPLATENAME").toString();
                TPIConstants.getDebugLogger().debugLog("CITemplate : WebhookTPIHandler : getTemplateNameForNPId : templateName : " + templateName);
            }
        }
        return templateName;
    }

    /**
     * Joins the three mapping tables on CITMAPID and TEMPLATEID and filters on
     * NPCITemplateMapping.PROFILEID; the result is keyed by table name, which
     * getTemplateNameForNPId relies on when it reads "CITemplate".
     */
    public static Map<String, Map<String, Object>> getNPDetaildForID(Long id) {
        String[] table = new String[]{"NPCITemplateMapping", "CITemplateVsActionProfileMapping", "CITemplate"};
        TPIModelList<TPIJoinModel> joinList = new TPIModelList<>();
        TPIModelList<TPICriteriaModel> joinCriteriaList1 = new TPIModelList<>();
        TPICriteriaModel joinCriteriaModel1 = new TPICriteriaModel("NPCITemplateMapping", "CITMAPID", new Column("CITemplateVsActionProfileMapping", "CITMAPID"), 0, "");
        joinCriteriaList1.add(joinCriteriaModel1);
        TPIJoinModel joinModel = new TPIJoinModel("NPCITemplateMapping", "CITemplateVsActionProfileMapping", joinCriteriaList1, 2);
        joinList.add(joinModel);
        TPIModelList<TPICriteriaModel> joinCriteriaList2 = new TPIModelList<>();
        TPICriteriaModel joinCriteriaModel2 = new TPICriteriaModel("CITemplateVsActionProfileMapping", "TEMPLATEID", new Column("CITemplate", "TEMPLATEID"), 0, "");
        joinCriteriaList2.add(joinCriteriaModel2);
        TPIJoinModel joinModel1 = new TPIJoinModel("CITemplateVsActionProfileMapping", "CITemplate", joinCriteriaList2, 2);
        joinList.add(joinModel1);

        TPIModelList<TPICriteriaModel> criteriaList = new TPIModelList<>();
        TPICriteriaModel criteriaModel = new TPICriteriaModel("NPCITemplateMapping", "PROFILEID", id, 0, "");
        criteriaList.add(criteriaModel);

        return service.getDBHandler().joinTablesAndQueryRecordWithCriteria(table, criteriaList, joinList, service);
    }

   
    /**
     * Delegates to WebhookCIDao using the shared static service.
     */
    public static boolean isOauthConfigured(long id){
        return WebhookCIDao.isOauthConfigured(id,service);
    }
}
