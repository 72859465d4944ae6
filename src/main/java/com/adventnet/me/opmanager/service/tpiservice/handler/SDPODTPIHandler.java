/*
 * Connects the monitoring server to a remote service desk portal through one SDPODService held in
 * a static field. It stores settings and OAuth clients, turns alarm notifications into tickets
 * that are added, annotated, reopened or closed, and reports each outcome. It also fetches portal
 * catalog data as JSON for the settings screens and creates CI types and user-defined fields.
 * Device data is pushed as CIs either one call at a time or as a zipped bulk import whose job is
 * polled on a Timer, and the results are written back as moID-to-CI mappings. setService must run
 * first, because most methods dereference the service it stores, and state such as status IDs, the
 * trim flag and the pending device map is shared across calls.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.server.alert.AlarmNotesHandler;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.category.CategoryHandler;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.TPINotificationReportHandler;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCI;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIFields;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIMetaInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIType;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODInputData;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODIntegrations;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODListInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODNotes;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODPortal;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequestConfigItem;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequestDetails;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequestFieldValues;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequestStatus;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODSearchCriteria;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODTechnician;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPODDao;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler.SDPODAssetSync;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.util.SDPAssetUtil;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.util.SDPODAssetUtil;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPICIQueueHandler;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPIQueueHandler;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPODService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.dependencymapping.UnifiedLayer2MapSchedule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDPODTPIHandler implements TPIHandlerInterface {

    /**
     * Both loggers start as the same logger named after this class. Because the fields are static,
     * setLogger replaces them for every caller of this class, including the error paths that log
     * through tpilogerr.
     */
    private static Logger tpilogout = Logger.getLogger(SDPODTPIHandler.class.getName());
    private static Logger tpilogerr = Logger.getLogger(SDPODTPIHandler.class.getName());
    /**
     * Map from audit resource keys to operation IDs, read by addEntryInAuditLogsSDPOD. A key
     * missing from it leaves that audit entry unwritten, because the entry is only written when an
     * ID is found.
     */
    private static Map auditOperations = OpManagerServerUtil.auditOperations;
    /**
     * Notification log used by sendRequest when a Clear arrives for an alarm that has no stored
     * request, so that case leaves a trace even though nothing is sent to the portal.
     */
    LogUser notificationLogs = LogMgr.getLogUser("NOTIFLOGS");
    /**
     * Shared by every method of the singleton. It is assigned only in setService, so methods that
     * dereference it need that call to have happened first.
     */
    private static SDPODService service;
    /**
     * Status IDs of the remote Open and Closed statuses, filled by refreshRequestStatuses.
     * sendRequest refreshes them whenever either is still null or empty, and they are copied onto
     * outgoing requests to open, reopen or close them.
     */
    private static String open = null;
    private static String closed = null;
    /**
     * IDs that count as closed when checkTicketValidity decides whether a ticket can take notes.
     * It holds the Closed status ID plus every status whose internal name is listed in the
     * SDPOD_Req_ClosedStatusName server parameter, and it is rebuilt from empty on each refresh.
     */
    private static List<String> CLOSED_STATUS = new ArrayList<String>();
    /**
     * Set to true by parseBulkLoadResponse when an import row failed on the 250-character System
     * Description limit, and toggled by addCI around its single retry. Within this class it also
     * decides whether a full asset resync follows a bulk import.
     */
    public static boolean sysDescrHasMoreChar = false;
    /**
     * Guards bulkDeviceScheduler so AssetSyncTimer is scheduled once; loadCIToList sets it after
     * scheduling and clears it when scheduling fails.
     */
    private static boolean isTimerRunning = false;
    /**
     * Formats the start time that AssetSyncTimer logs as hours, minutes and seconds.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    /**
     * One thread runs the scheduled AssetSyncTimer, so two scheduled batches from the queued map
     * never overlap.
     */
    private ScheduledExecutorService bulkDeviceScheduler = Executors.newScheduledThreadPool(1);
    /**
     * Devices waiting for the next scheduled bulk upload, keyed by moID, so a device queued
     * several times within one interval is sent once with its latest object. Every access in this
     * class synchronizes on the map itself.
     */
    public static Map<Long, ManagedObject> deviceBulkMap = new HashMap<>();
    /**
     * Category names allowed to sync, taken from the comma-separated CI_SYNC_CATEGORIES server
     * parameter; while it is empty no category filter applies. It is reassigned as a fixed-size
     * list and keeps its previous value when the parameter is absent or empty.
     */
    private List<String> allowedCategoryList = new ArrayList<>();
    /**
     * Singleton instance; volatile so a thread that sees it non-null also sees a fully built
     * handler.
     */
    private static volatile SDPODTPIHandler handle;

    @Override
    public void setLogger(Logger tpilogout, Logger tpilogerr) {
        // Assigning the static fields through this changes the loggers used by every method here,
        // not only by this instance.
        this.tpilogout = tpilogout;
        this.tpilogerr = tpilogerr;
    }

    /**
     * get SDP OnDemand Handler
     *
     * @return
     */
    public static SDPODTPIHandler getInstance() {
        // This is double-checked lazy initialisation. The field is volatile, and the second null
        // test inside the lock stops two threads from creating separate instances.
        if (handle == null) {
            synchronized (SDPODTPIHandler.class) {
                handle = (handle == null) ? new SDPODTPIHandler() : handle;
            }
        }
        return handle;
    }

    /**
     * SDPOD integration enabled
     *
     * @return status of sdpod integration
     */
    public boolean isIntegrationEnabled() {
        // Integration counts as enabled only when a service is set, it has settings, and their
        // product name is exactly "SDPOD". Any exception is logged and treated as disabled.
        boolean isIntegrationEnabled = false;
        try {
            isIntegrationEnabled = ((service != null) && (service.getTpiSettings() != null) && (service.getTpiSettings().getProductName() != null) && service.getTpiSettings().getProductName().equals("SDPOD"));
        } catch (Exception e) {
            e.printStackTrace();
            tpilogout.log(Level.INFO, "Exception occurred : IsIntegrationEnabled " + e.getMessage());
        }

        return isIntegrationEnabled;

    }

    /**
     * get the sdpod service instance for the handler
     *
     * @return service
     */
    @Override
    public SDPODService getService() {
        return service;
    }

    /**
     * set the sdpod service instance for the handler
     *
     * @param serv
     */
    @Override
    public void setService(TPIService serv) {
        // The service is stored before any check, even when it is null or set up for another
        // product; only the start-up steps below depend on the product name.
        service = (SDPODService) serv;

        try {
            // For an SDPOD setup the ticket queue and CI queue are initialized first, then the
            // open and closed status IDs are loaded, and only then is the start-up handler
            // started, so queues and status IDs are ready before it runs.
            if ((serv != null) && (serv.getTpiSettings() != null) && (serv.getTpiSettings().getProductName().equals("SDPOD"))) {
                TPIQueueHandler.getInstance().initializeQueue(Integration.SDPCloud);
                TPICIQueueHandler.getInstance().initializeCIQueue(Integration.SDPCloud);
                refreshRequestStatuses();
                TPIStartupHandler handler = new TPIStartupHandler("SDPOD");
                // The start-up handler runs on its own thread so setService returns without
                // waiting for it.
                new Thread(handler).start();
            }
        } catch (Exception e) {
            // Initialization errors are logged to the common error logger and not rethrown, so the
            // service stays set even if queue or status set-up failed.
            Logger.getLogger(TPIConstants.getCommonConfHandler().getErrorLogger()).info("Error while initializing service - SDPCloud " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @param tpiSettings - TPISettings
     * @param oauthClient - sdpOauthclient
     * @throws com.adventnet.me.opmanager.service.tpiservice.exception.TPIException
     * @throws java.io.IOException
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.InstantiationException
     * @throws java.lang.IllegalAccessException
     */
    public void setServiceModel(TPISettings tpiSettings, OauthClient oauthClient) throws TPIException, IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        //Set model in service
        TPISettings newService;
        // Any stored settings for the same product name are removed before the new ones are added,
        // so one settings row per product remains.
        TPISettings existingTPI = TPIDao.getInstance().getTPISerivce(tpiSettings.getProductName());
        if (existingTPI != null) {
            TPIDao.getInstance().removeTPIService(tpiSettings.getProductName());
        }
        newService = TPIDao.getInstance().addTPIService(tpiSettings);
        // The service keeps the settings object returned by addTPIService rather than the
        // argument, so later reads see what was stored.
        service.setTpiSettings(newService);

        // The OnDemandDomain property chooses the accounts base URL from ACCOUNTS_URL_MAP; both
        // the token and the authorization endpoints are built from that same base.
        String domain = newService.getTPIPropWithKey("OnDemandDomain").getValue();
        OauthClient sdpOauthClient;
        // The new client reuses the token response of the passed client and the service's HTTP
        // client, so tokens already held by the caller's client carry into the stored
        // configuration.
        sdpOauthClient = new OauthClient.Builder(service.getConfHandler().getSdp_oauth_client_id(), service.getConfHandler().getSdp_oauth_client_token(), SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/token",
                SDPODConstants.ACCOUNTS_URL_MAP.get(domain) + "/oauth/v2/auth", "SDPOD").setScopes("SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL").setHTTPClient(service.getHttpClient().getHttpClient()).setRedirectURI("https://www.vendor.example/network-monitoring/integration-sdpod.html").setTokenRepsonse(oauthClient.getTokenResponse()).build();

        service.setSdpOauthClient(sdpOauthClient);
        // The queues are initialized again after the new client is set, as setService does for a
        // loaded configuration.
        TPIQueueHandler.getInstance().initializeQueue(Integration.SDPCloud);
        TPICIQueueHandler.getInstance().initializeCIQueue(Integration.SDPCloud);
    }

    /**
     * update sdpod integration details
     *
     * @param model
     * @return
     * @throws TPIException
     */
    public boolean updateTicketDetails(TPISettings model) throws TPIException {
        boolean isUpdated = false;
        try {
            // The service keeps the settings returned by the update. The method returns true on
            // success and otherwise throws: a TPIException passes through unchanged and any other
            // error becomes code 6000 with the failed_updating_ticket_details message.
            service.setTpiSettings(TPIDao.getInstance().updateTPIService(model));
            isUpdated = true;
        } catch (TPIException tpiex) {
            tpilogerr.log(Level.INFO, "UNABLE TO UPDATE SDPOD SETTINGS IN DB: " + tpiex);
            tpiex.printStackTrace();
            throw tpiex;
        } catch (Exception e) {
            tpilogerr.log(Level.INFO, "UNABLE TO UPDATE SDPOD DETAILS: " + e);
            e.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("failed_updating_ticket_details"), 6000);
        }

        return isUpdated;
    }

    /**
     * reset sdpod integration details
     *
     * @return
     * @throws Exception
     */
    public boolean resetDetails() throws Exception {
        boolean reset = false;
        try {
            TPIConstants.getDebugLogger().log("SDPODAssetSync: SDPOD_RECONFIG_WITH_OLDMAPPING: " + NmsUtil.getParameter("SDPOD_RECONFIG_WITH_OLDMAPPING"));
            // With SDPOD_RECONFIG_WITH_OLDMAPPING set to true (ignoring case), only the CIs are
            // deleted while ticket mappings and the queue are kept, as the log line says.
            // Otherwise mapped tickets and CIs are deleted and the queue is flushed.
            if ((NmsUtil.getParameter("SDPOD_RECONFIG_WITH_OLDMAPPING") != null) && (NmsUtil.getParameter("SDPOD_RECONFIG_WITH_OLDMAPPING").equalsIgnoreCase("true"))) {
                TPIConstants.getDebugLogger().log("SDPOD_RECONFIG_WITH_OLDMAPPING is enabled.. So resetting the SDPOD configurtaion without deleting the old mappings..");
                SDPODAssetSync syncobj = new SDPODAssetSync();
                syncobj.deleteAllCI();
                reset = true;
            } else {
                SDPODDao.getInstance().deleteMappedTickets();
                SDPODAssetSync syncobj = new SDPODAssetSync();
                syncobj.deleteAllCI();
                reset = true;
                // reset is already true here, but a flush failure still reaches the catch, which
                // sets it back to false.
                TPIQueueHandler.getInstance().flushQueue(Integration.SDPCloud);
            }
        } catch (Exception e) {
            // Any failure is logged and reported as false instead of being thrown, although the
            // method declares Exception.
            reset = false;
            tpilogerr.log(Level.INFO, "ERROR IN RESETTING SDPOD CONFIGURATION TABLES");
            e.printStackTrace();
        }
        return reset;
    }

    /**
     * get the sdpod integration details
     *
     * @return
     */
    public JSONObject getSDPOnDemandDetails() {
        // Builds the JSON for the settings screen: configured values from the stored properties
        // when settings exist, fixed defaults otherwise, and the domain list in both cases.
        JSONObject object = new JSONObject();
        try {
            TPISettings settings = getService().getTpiSettings();
            if (settings != null) {
                String portalName = "";
                object.put("SDPODCONFIGURED", true);
                object.put("isSelectPortal", true);
                // Each known property is copied under its screen key. The boolean ones go through
                // Boolean.valueOf, so any value other than "true" (ignoring case) becomes false;
                // unknown properties are ignored.
                for (TPIProps iter : settings.getTpiProps()) {
                    if (iter.getProperty().equals("OnDemandReopenTicket")) {
                        object.put("reopenTicket", Boolean.valueOf(iter.getValue()));
                    } else if (iter.getProperty().equals("OnDemandAutoSync")) {
                        object.put("autoSync", Boolean.valueOf(iter.getValue()));
                    } else if (iter.getProperty().equals("OnDemandPortal")) {
                        portalName = iter.getValue();
                        object.put("portalName", iter.getValue());
                    } else if (iter.getProperty().equals("OnDemandRelationshipSync")) {
                        object.put("relationshipSync", Boolean.valueOf(iter.getValue()));
                    } else if (iter.getProperty().equals("OnDemandFutureSync")) {
                        object.put("futureSync", Boolean.valueOf(iter.getValue()));
                    }
                }
                // Configurations stored without these two properties get relationshipSync false
                // and futureSync equal to the autoSync value read above.
                if (!object.has("relationshipSync")) {
                    object.put("relationshipSync", false);
                }
                if (!object.has("futureSync")) {
                    object.put("futureSync", object.get("autoSync"));
                }
                object.put("consentStatus", settings.getConsentStatus());
                // The portal list is fetched live from the remote service, marking the stored
                // portal as selected. If that call throws, the catch below returns the object
                // without portalList and domainDetails.
                object.put("portalList", getSDPOnDemandPortals(service.getSdpOauthClient(), portalName, service.getTpiSettings().getServerURL()));
            } else {
                // Unconfigured state: every flag false, an empty token string and an empty portal
                // list.
                object.put("reopenTicket", false);
                object.put("autoSync", false);
                object.put("SDPODCONFIGURED", false);
                object.put("odoauthToken", "");
                object.put("consentStatus", false);
                object.put("portalList", new JSONArray());
                object.put("isSelectPortal", false);
                object.put("relationshipSync", false);
                object.put("futureSync", false);
            }
            // Added in both branches so the screen can offer a domain choice before any
            // configuration exists.
            object.put("domainDetails", getDomainCenterDetails());
        } catch (Exception e) {
            // Errors are printed and the partly built object is returned.
            e.printStackTrace();
        }

        return object;
    }

    /**
     * get domain center details
     *
     * @return
     */
    public JSONArray getDomainCenterDetails() {
        // Each DOMAIN_MAP entry becomes an object with keys Name and value, in the map's iteration
        // order; an error returns the entries gathered so far.
        JSONArray newArray = new JSONArray();
        try {
            for (Iterator<Map.Entry<String, String>> iter = SDPODConstants.DOMAIN_MAP.entrySet().iterator(); iter.hasNext();) {
                JSONObject newObject = new JSONObject();
                Map.Entry<String, String> entrySet = iter.next();
                newObject.put("Name", entrySet.getKey());
                newObject.put("value", entrySet.getValue());
                newArray.put(newObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newArray;
    }

    /**
     * get the list of sdpod portals
     *
     * @param oauthClient
     * @param portalName
     * @param baseUrl
     * @return
     * @throws TPIException
     */
    public JSONArray getSDPOnDemandPortals(OauthClient oauthClient, String portalName, String baseUrl) throws TPIException {

        // Each portal becomes an entry with isSelected, a display name and its internal name as
        // value. For example, a portal whose internal name equals portalName and whose type is
        // "live" gets isSelected true and a name ending in " [Live]"; any other type gets "
        // [Dormant]".
        JSONArray array = new JSONArray();
        TPIModelList<SDPODPortal> portalTPIModelList;
        try {
            portalTPIModelList = getService().getPortals(oauthClient, baseUrl);
            Iterator iterator = portalTPIModelList.iterator();
            while (iterator.hasNext()) {
                TPIModelInterface iter = (TPIModelInterface) iterator.next();
                JSONObject object = new JSONObject();
                SDPODPortal portalObject = (SDPODPortal) iter;
                // The name comparison is exact, so with portalName empty no portal is selected
                // unless one has an empty name.
                if (portalObject.getPortalName().equals(portalName)) {
                    object.put("isSelected", true);
                } else {
                    object.put("isSelected", false);
                }
                if (portalObject.getPortalType().equalsIgnoreCase("LIVE")) {
                    object.put("name", portalObject.getPortalDisplayName() + " [Live]");
                } else {
                    object.put("name", portalObject.getPortalDisplayName() + " [Dormant]");
                }
                object.put("value", portalObject.getPortalName());
                array.put(object);
            }
        } catch (TPIException ex) {
            // Both a service TPIException and any other error end as a new TPIException with code
            // 6000 and the getting_portals_failed message, so the original error code is not
            // passed on.
            ex.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("getting_portals_failed"), 6000);
        } catch (Exception jsonex) {
            jsonex.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("getting_portals_failed"), 6000);
        }
        return array;
    }

    /**
     * get the work order id from db
     *
     * @param name
     * @param time
     * @return
     */
    public String getWOID(String name, String time) {
        String retwoID = "";
        try {
            // Looks up the stored work order ID for this alarm name and time. An exception yields
            // the empty string, which sendRequest and processSDPODRequest treat the same as no
            // stored request.
            retwoID = SDPODDao.getInstance().getSDPOnDemandWOID(name, time);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return retwoID;
    }

    /**
     * send request to sdpcloud
     *
     * @param severity
     * @param postProps
     * @param woID
     * @param isTest
     * @return
     * @throws TPIException
     * @throws JSONException
     */
    public SDPODRequest sendRequest(String severity, Properties postProps, String woID, boolean isTest) throws TPIException, JSONException {
        SDPODRequest responseRequest = null;
        SDPODRequestConfigItem item = null;
        Map<String, Object> requestDetailsMap = null;
        String ProfileID = "0";
        String Entity = "";
        boolean canAddRequest;
        SDPODRequest model;
//Evaluating the report properties of the request
        String notifySource = (postProps.containsKey("source") ? postProps.getProperty("source") : "");
        // Outcome reports are made only when the isNCM and isNCMEE flags are off and the
        // properties carry a ProfileID. A test action always reports, with profile ID "0" and
        // entity "Test Action".
        canAddRequest = !NmsUtil.isNCM && !NmsUtil.isNCMEE && postProps.containsKey("ProfileID");
        if (isTest) {
            canAddRequest = true;
            Entity = "Test Action";
        } else if (canAddRequest) {
            ProfileID = postProps.getProperty("ProfileID");
            Entity = postProps.getProperty("entity");
        }
        Properties reportProps = new Properties();
        reportProps.put("source", notifySource);
        reportProps.put("profileID", ProfileID);
        reportProps.put("entity", Entity);
        reportProps.put("ticketDescription", postProps.getProperty("ticketDescription"));
        reportProps.put("action", "SDPODFilter");
        // Stored as a Boolean object; processSDPODRequest and closeSDPODRequest cast it back, so
        // it has to stay in the properties under this key.
        reportProps.put("canAddRequest", canAddRequest);
//Reporting properties over
        try {
            // The request is built before any remote call. item is still null here, and the CI is
            // attached below only when the source device maps to one.
            requestDetailsMap = getRequestDetailsMap(postProps);
            model = new SDPODRequest(postProps.getProperty("title"), postProps.getProperty("ticketDescription"), "OpManager", postProps.getProperty("entity"),
                    postProps.getProperty("createTime"), postProps.getProperty("productName"), requestDetailsMap, item);

            // A stored work order ID becomes the request ID, which the close path and the note and
            // reopen paths all rely on.
            if ((woID != null) && !woID.equals("")) {
                model.setId(woID);
            }

            // Custom fields are attached only when customFieldscheck is present and its string
            // form is not empty.
            if (postProps.containsKey("customFieldscheck") && postProps.get("customFieldscheck") != null && !postProps.get("customFieldscheck").toString().isEmpty()) {
                model.setCustomFields((String) postProps.get("customFieldscheck"));

            }

            // The alarm source is a device name; a CI ID of null or 0 means the device is not
            // mapped, and no CI is attached.
            Long ciId = getSDPODAssetIdFromSource(postProps.getProperty("source"));

            if ((ciId != null) && (ciId != 0L)) {
                item = new SDPODRequestConfigItem(ciId);
                model.setCi(item);
            }

            // Status IDs are loaded lazily if setService did not fill them, because both branches
            // below copy one of them onto the request.
            if (open == null || open.equals("") || closed == null || closed.equals("")) {
                refreshRequestStatuses();
            }

            // A Clear closes the stored request when there is one. Without a stored ID nothing is
            // sent, and when reporting applies a line goes to the notification log instead.
            if (severity.equals("Clear")) {

                if ((woID != null) && !woID.equals("")) {

                    responseRequest = closeSDPODRequest(model, reportProps);
                } else if (canAddRequest) {
                    String message = "SDP Cloud : Clear action can not be executed successfully. Request not present in DB , Request Type: Close";
                    notificationLogs.log(message + ", Entity : " + Entity + ", ProfileID: " + postProps.getProperty("ProfileID"), 1);
                }
            } else {
                // Any other severity marks the request as open, then processSDPODRequest chooses
                // between adding, annotating and reopening.
                model.setStatusId(open);
                responseRequest = processSDPODRequest(model, woID, service.getTpiSettings().getPassword(), service.getTpiSettings().getApikey(), isTest, reportProps);
            }
        } catch (TPIException tpiException) {
            // TPIExceptions reach the caller; any other exception is printed and the method
            // returns whatever response was assigned, which may be null.
            tpiException.printStackTrace();
            throw tpiException;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return responseRequest;
    }

    /**
     * refresh request status
     */
    public void refreshRequestStatuses() {
        try {
            // All remote statuses are fetched first; if this throws, the catch leaves open, closed
            // and CLOSED_STATUS as they were.
            TPIModelList<SDPODRequestStatus> statuses = service.getAllRequestStatus();
            List<String> statusList = new ArrayList<String>();
            // The list is cleared before rebuilding, so an exception later in the loop leaves it
            // partly filled.
            CLOSED_STATUS.clear();
            getService().getTpilogout().log(Level.INFO, "SDPODClosed status in serverparams:  " + NmsUtil.getParameter("SDPOD_Req_ClosedStatusName"));
            // The parameter is split on commas without trimming. For example "Resolved,On Hold"
            // adds both names, but "Resolved, On Hold" looks for " On Hold" with a leading space.
            if ((NmsUtil.getParameter("SDPOD_Req_ClosedStatusName") != null) && (NmsUtil.getParameter("SDPOD_Req_ClosedStatusName") != "")) {
                String closeStatus = NmsUtil.getParameter("SDPOD_Req_ClosedStatusName");
                String status[] = closeStatus.split(",");
                statusList = Arrays.asList(status);
                getService().getTpilogout().log(Level.INFO, "SDPODClosed status in serverparam file:  " + statusList);
            }
            Iterator iterator = statuses.iterator();
            while (iterator.hasNext()) {
                TPIModelInterface iter = (TPIModelInterface) iterator.next();
                SDPODRequestStatus status = (SDPODRequestStatus) iter;
                // Statuses with a null or empty internal name, or a null ID, are skipped.
                if ((status != null) && (status.getInternalName() != null) && (!status.getInternalName().equals("")) && (status.getId() != null)) {
                    // Open and Closed match their internal names ignoring case, while names from
                    // the parameter must match exactly. If several statuses match, the last one
                    // seen sets open or closed, while every match is added to CLOSED_STATUS.
                    if (status.getInternalName().equalsIgnoreCase("Open")) {
                        open = status.getId();
                    } else if (status.getInternalName().equalsIgnoreCase("Closed")) {
                        closed = status.getId();
                        CLOSED_STATUS.add(status.getId());
                    } else if (statusList.contains(status.getInternalName())) {
                        CLOSED_STATUS.add(status.getId());
                    }
                }
            }
            getService().getTpilogout().log(Level.INFO, "multipleCloseRequestStatusID  list:  " + CLOSED_STATUS);
        } catch (Exception e) {
            tpilogout.log(Level.SEVERE, "Error while refreshing SDP OnDemand request statuses " + e.getMessage());
        }
    }

    /**
     * Resolves the alarm source to a CI ID in three steps: device name to managed object, its moID
     * property parsed as a long, then the stored moID-to-CI mapping. Null comes back for an empty
     * source, an unknown device, a non-numeric moID or any lookup error.
     */
    private Long getSDPODAssetIdFromSource(String source) {
        Long id = null;
        try {
            if ((source != null) && !source.equals("")) {
                ManagedObject obj = SDPODTPIHandler.getManagedObject(source);
                if (obj != null) {
                    id = SDPODDao.getInstance().getCiidForMoid(Long.parseLong(obj.getProperties().getProperty("moID")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * get ManagedObject
     *
     * @param objName
     * @return
     */
    public static ManagedObject getManagedObject(String objName) {
        // Returns null when the TopoAPI is not available, when no object has this name, or when
        // the lookup throws, so callers need only a null check.
        ManagedObject obj = null;
        TopoAPI tApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        try {
            if ((tApi == null) || ((obj = tApi.getByName(objName)) == null)) {
                return null;
            }
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get request details map
     *
     * @param postProps
     * @return
     */
    private Map<String, Object> getRequestDetailsMap(Properties postProps) {
        // Copies the nine recognized ticket properties into request fields, each wrapped in
        // SDPODRequestDetails; for example ticketCategory=Network becomes category ->
        // SDPODRequestDetails("Network"), and siteName becomes site. Other properties are ignored
        // and an error returns what was gathered.
        Map<String, Object> returnDetailsMap = new HashMap<String, Object>();
        try {
            for (Enumeration iter = postProps.propertyNames(); iter.hasMoreElements();) {
                String key = (String) iter.nextElement();
                String value = postProps.getProperty(key);
                if (key.equals("ticketCategory")) {
                    returnDetailsMap.put("category", new SDPODRequestDetails(value));
                } else if (key.equals("ticketSubCategory")) {
                    returnDetailsMap.put("subcategory", new SDPODRequestDetails(value));
                } else if (key.equals("ticketTechnician")) {
                    returnDetailsMap.put("technician", new SDPODRequestDetails(value));
                } else if (key.equals("ticketGroup")) {
                    returnDetailsMap.put("group", new SDPODRequestDetails(value));
                } else if (key.equals("ticketPriority")) {
                    returnDetailsMap.put("priority", new SDPODRequestDetails(value));
                } else if (key.equals("siteName")) {
                    returnDetailsMap.put("site", new SDPODRequestDetails(value));
                } else if (key.equals("ticketUrgency")) {
                    returnDetailsMap.put("urgency", new SDPODRequestDetails(value));
                } else if (key.equals("ticketImpact")) {
                    returnDetailsMap.put("impact", new SDPODRequestDetails(value));
                } else if (key.equals("ticketItem")) {
                    returnDetailsMap.put("item", new SDPODRequestDetails(value));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnDetailsMap;
    }

    /**
     * process sdpod request
     *
     * @param reqModel
     * @param woID
     * @param pass
     * @param authKey
     * @param isTest
     * @param reportProps
     * @return
     * @throws TPIException
     */
    public SDPODRequest processSDPODRequest(SDPODRequest reqModel, String woID, String pass, String authKey, boolean isTest, Properties reportProps) throws TPIException {
        SDPODRequest retObj = null;
        String RequestType = "";
        boolean updateNotes;
        // Unboxing needs reportProps to carry canAddRequest; sendRequest always puts it there.
        boolean canAddRequest = (Boolean) reportProps.get("canAddRequest");
        try {
            if ((woID != null) && !woID.equals("")) {
                // With a stored ID three lookups decide the action: whether reopening is enabled,
                // whether the ticket can take notes, and whether it still exists on the portal.
                boolean isreopenFlag = Boolean.parseBoolean(TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandReopenTicket").getValue());
                boolean canAddNotes = checkTicketValidity(woID);
                boolean isTicketAvailable = checkRequestAvailability(woID);
                updateNotes = true;
                // TPI_SDPCLOUD_UPDATE can switch note updates off. Once the parameter is set only
                // "true" (ignoring case) keeps them on; when it is absent they stay on.
                if (NmsUtil.getParameter("TPI_SDPCLOUD_UPDATE") != null) {
                    updateNotes = Boolean.parseBoolean(NmsUtil.getParameter("TPI_SDPCLOUD_UPDATE"));
                }
                OpManagerLogger.printLog(4, "SDP Cloud DEBUG :: Request TPI_SDPCLOUD_UPDATE - param - " + NmsUtil.getParameter("TPI_SDPCLOUD_UPDATE"));
                OpManagerLogger.printLog(4, "SDP Cloud DEBUG :: Request TPI_SDPCLOUD_UPDATE - " + updateNotes);
                reqModel.setId(woID);

                // Decision table: a ticket that cannot take notes is reopened if reopening is on
                // and it exists, else a new request is made; a ticket that can take notes, exists
                // and has updates on gets a note; any other case gets a new request. For example a
                // closed, existing ticket with reopening off gets a new request.
                if (!canAddNotes) {
                    if (isreopenFlag && isTicketAvailable) {
                        RequestType = "Reopen";
                        retObj = reopenSDPODRequest(reqModel);
                    } else {
                        RequestType = "Add";
                        retObj = addSDPODRequest(reqModel, isTest);
                    }
                } else if (isTicketAvailable && updateNotes) {
                    RequestType = "Update";
                    retObj = addNotestoSDPODRequest(reqModel);
                } else {
                    RequestType = "Add";
                    retObj = addSDPODRequest(reqModel, isTest);
                }
            } else {
                // Without a stored ID a new request is always created.
                RequestType = "Add";
                retObj = addSDPODRequest(reqModel, isTest);
            }
            // On success the report carries the display ID, falling back to the stored ID, plus
            // the chosen action, for example "|ID:1042|Update".
            if (canAddRequest) {
                String woid_updated = retObj.getDisplayId();
                if (woid_updated == null) {
                    woid_updated = woID;
                }
                String message = "SDP Cloud : " + TPIConstants.NOTIFICATION_REPORT.get("SUCCESS_MESSAGE") + "|ID:" + woid_updated + "|" + RequestType;
                reportProps.put("message", message);
                TPINotificationReportHandler.getInstance().report(true, reportProps);
            }
        } catch (TPIException ex) {
            if (canAddRequest) {
                String errorDetails = "";
                // A failed Add has no ticket yet, so the report uses -1 as the ID.
                if (RequestType.equals("Add")) {
                    woID = "-1";
                }
                // Error code 9911 is reported with extra detail about changing the request status.
                if (ex.getErrorCode() == 9911) {
                    errorDetails = ", Details: " + "Problem in changing the status for the request";
                }
                String message = "SDP Cloud : " + TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE") + ex.getMessage() + "::" + ex.getErrorCode();
                reportProps.put("requestType", RequestType);
                reportProps.put("woID", woID);
                reportProps.put("errorDetails", errorDetails);
                reportProps.put("message", message);
                TPINotificationReportHandler.getInstance().report(false, reportProps);
            }
            // TPIExceptions are rethrown after reporting; other exceptions are reported and
            // swallowed, so the caller gets retObj as it stood, usually null.
            throw ex;
        } catch (Exception e) {
            if (canAddRequest) {
                if (RequestType.equals("Add")) {
                    woID = "-1";
                }
                String message = "SDP Cloud : " + TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE") + e.getMessage();
                reportProps.put("requestType", RequestType);
                reportProps.put("woID", woID);
                reportProps.put("message", message);
                TPINotificationReportHandler.getInstance().report(false, reportProps);
            }
            e.printStackTrace();
        }
        return retObj;
    }

    /**
     * add sdpod request
     *
     * @param model
     * @param isTest
     * @return
     * @throws TPIException
     */
    private SDPODRequest addSDPODRequest(SDPODRequest model, boolean isTest) throws TPIException {
        try {
            // The request goes to the portal named in the stored OnDemandPortal property.
            SDPODRequest retObj = service.addRequest(model, TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue());
            // Test requests are not stored, so a later Clear finds no ID for them; real ones are
            // saved against the model for later updates and closes.
            if (!isTest) {
                SDPODDao.getInstance().addRequestIDtoDB(retObj.getId(), model);
                // With SDP_CLOUD_REQUESTID_IN_ALARM set to true, the display ID is also written as
                // a System note on the alarm entity. If SDP_CLOUD_REQUESTID_IN_ALARM_MSG is set,
                // say to "Ticket", the note reads "Ticket_1042"; without a display ID the note is
                // empty.
                if ((NmsUtil.getParameter("SDP_CLOUD_REQUESTID_IN_ALARM") != null) && NmsUtil.getParameter("SDP_CLOUD_REQUESTID_IN_ALARM").equalsIgnoreCase("true")) {
                    try {
                        Properties noteProps = new Properties();
                        noteProps.setProperty("entity", model.getEntity());
                        if (retObj.getDisplayId() != null) {
                            if ((NmsUtil.getParameter("SDP_CLOUD_REQUESTID_IN_ALARM_MSG") != null) && !NmsUtil.getParameter("SDP_CLOUD_REQUESTID_IN_ALARM_MSG").equalsIgnoreCase("")) {
                                noteProps.setProperty("notes", NmsUtil.getParameter("SDP_CLOUD_REQUESTID_IN_ALARM_MSG") + "_" + retObj.getDisplayId());
                            } else {
                                noteProps.setProperty("notes", retObj.getDisplayId());
                            }
                        } else {
                            noteProps.setProperty("notes", "");
                        }
                        noteProps.setProperty("who", "System");
                        if (AlarmNotesHandler.getInstance().addNote(noteProps)) {
                            OpManagerLogger.printLog(4, "SDP Cloud Request id added as notes in Alarm entity: " + model.getEntity());
                        } else {
                            OpManagerLogger.printLog(4, "Failed to add SDP Cloud Request id notes in Alarm entity: " + model.getEntity());
                        }
                    } catch (Exception e) {
                        // Note failures are only logged; the request is still returned as created.
                        OpManagerLogger.printLog(4, "Exception thrown when adding SDP Cloud Request id notes in Alarm entity: " + model.getEntity());
                        e.printStackTrace();
                    }
                }
            }
            return retObj;
        } catch (TPIException ex) {
            // TPIExceptions pass through; any other error, including a DB failure after the remote
            // add, becomes code 6000 with addrequest_failed.
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("addrequest_failed"), 6000);
        }
    }

    /**
     * add notes to sdpod request
     *
     * @param reqObj
     * @return
     * @throws TPIException
     */
    private SDPODRequest addNotestoSDPODRequest(SDPODRequest reqObj) throws TPIException {
        try {
            SDPODNotes note = null;
            // The request description becomes the note text. The note is set on the request object
            // passed in, which the caller keeps using afterwards.
            String notemsg = reqObj.getDescription();

            note = new SDPODNotes(notemsg, true, true, true);
            reqObj.setNotes(note);

            // The service's response, not the input, is returned to the caller.
            return service.addNotes(reqObj, TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue());
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
            // Non-TPI errors become code 6000 with alterrequest_failed.
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("alterrequest_failed"), 6000);
        }
    }

    /**
     * reopen sdpod request
     *
     * @param model
     * @return
     * @throws TPIException
     */
    private SDPODRequest reopenSDPODRequest(SDPODRequest model) throws TPIException {
        SDPODRequest retObj = null;
        try {
            // A trashed request is not reopened: its ID is cleared and a new, stored request is
            // created instead.
            boolean isTrashed = isRequestTrashed(model.getId());
            if (!isTrashed) {
                // The status is set to the cached open ID, and a note is added only when the
                // portal reports that the status changed; otherwise null is returned.
                model.setStatusId(open);
                boolean isReopened = changeRequestStatus(model).isStatusChanged();
                if (isReopened) {
                    retObj = addNotestoSDPODRequest(model);
                }
            } else {
                model.setId("");
                retObj = addSDPODRequest(model, false);
            }
        } catch (TPIException e) {
            throw e;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("reopenrequest_failed"), 6000);
        }
        return retObj;
    }

    /**
     * close sdpod request
     *
     * @param model
     * @param reportProps
     * @return
     * @throws TPIException
     */
    private SDPODRequest closeSDPODRequest(SDPODRequest model, Properties reportProps) throws TPIException {
        SDPODRequest responseRequest = null;
        // A separate model carries only the ID and the closed status for the status change, while
        // the original model keeps the alarm text that becomes the closing note.
        SDPODRequest closeModel = new SDPODRequest();
        String woID = model.getId();
        // Read before the try so the catch blocks can report failures.
        boolean canAddRequest = (Boolean) reportProps.get("canAddRequest");
        try {
            boolean isTicketAvailable = checkRequestAvailability(model.getId());
            // A request missing from the portal ends with error code 1991, which the catch below
            // reports as not found.
            if (!isTicketAvailable) {
                throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("reopenrequest_failed"), 1991);
            }
            boolean isTrashed = isRequestTrashed(model.getId());
            if (!isTrashed) {
                closeModel.setId(model.getId());
                closeModel.setStatusId(closed);
                // The close goes through setstatusClosed, which passes true as the last argument
                // of changeRequestStatus, unlike the reopen path.
                boolean isClosed = setstatusClosed(closeModel).isStatusChanged();
                if (isClosed) {
                    responseRequest = addNotestoSDPODRequest(model);
                    // When reopening is disabled, the stored mapping is dropped after a successful
                    // close. With reopening on it is kept, so a later alarm can find and reopen
                    // the ticket.
                    if (!Boolean.parseBoolean(TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandReopenTicket").getValue())) {
                        SDPODDao.getInstance().removeSDPODRequestIDfromDB(model);
                    }
                }
            } else {
                // For a trashed request the mapping is removed and a new request is created
                // already in the closed status. It is added as a test request, so it is not
                // stored.
                SDPODDao.getInstance().removeSDPODRequestIDfromDB(model);
                model.setStatusId(closed);
                model.setId("");
                responseRequest = addSDPODRequest(model, true);
            }
        } catch (TPIException e) {
            if (canAddRequest) {
                String errorDetails = "";
                // Codes 1991 and 9911 get detail text for the report; other codes are reported
                // with only the message and code.
                if (e.getErrorCode() == 1991) {
                    errorDetails = ", Details: " + "Request not found in SDP cloud";
                } else if (e.getErrorCode() == 9911) {
                    errorDetails = ", Details: " + "Problem in changing the status for the request";
                }
                String message = "SDP Cloud: " + TPIConstants.NOTIFICATION_REPORT.get("CLEAR_ACTION") + ":" + TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE") + e.getMessage() + "::" + e.getErrorCode();
                reportProps.put("requestType", "Close");
                reportProps.put("woID", woID);
                reportProps.put("errorDetails", errorDetails);
                reportProps.put("message", message);
                TPINotificationReportHandler.getInstance().report(false, reportProps);
            }
            throw e;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (canAddRequest) {
                String message = "SDP Cloud: " + TPIConstants.NOTIFICATION_REPORT.get("CLEAR_ACTION") + ":" + TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE") + ex.getMessage();
                reportProps.put("requestType", "Close");
                reportProps.put("woID", woID);
                reportProps.put("message", message);
                TPINotificationReportHandler.getInstance().report(false, reportProps);
            }
            // Non-TPI errors are reported and then thrown again as code 6000 with the
            // reopenrequest_failed message.
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("reopenrequest_failed"), 6000);
        }
        if (canAddRequest) {
            // responseRequest is null if the close did not change the status. That case is
            // reported as a failed close.
            if (responseRequest == null) {
                String message = "SDP Cloud: " + TPIConstants.NOTIFICATION_REPORT.get("CLEAR_ACTION") + ":" + TPIConstants.NOTIFICATION_REPORT.get("ERROR_MESSAGE") + "Problem in changing the status for the request";
                reportProps.put("requestType", "Close");
                reportProps.put("woID", woID);
                reportProps.put("errorDetails", ", Details: " + "Problem in changing the status for the request");
                reportProps.put("message", message);
                TPINotificationReportHandler.getInstance().report(false, reportProps);
            } else {
                // On success the report carries the display ID from the note response.
                String message = "SDP Cloud: " + TPIConstants.NOTIFICATION_REPORT.get("CLEAR_ACTION") + ":" + TPIConstants.NOTIFICATION_REPORT.get("SUCCESS_MESSAGE") + "|ID:" + responseRequest.getDisplayId();
                reportProps.put("message", message);
                TPINotificationReportHandler.getInstance().report(true, reportProps);
            }
        }
        return responseRequest;
    }

    /**
     * Same as changeRequestStatus except for the true flag passed last. TPIExceptions propagate
     * unchanged, and no other checked exception is caught.
     */
    private SDPODRequest setstatusClosed(SDPODRequest obj) throws TPIException {
        try {
            return service.changeRequestStatus(obj, TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue(), true);
        } catch (TPIException e) {
            throw e;
        }
    }

    /**
     * change request status
     *
     * @param obj
     * @return
     * @throws TPIException
     */
    private SDPODRequest changeRequestStatus(SDPODRequest obj) throws TPIException {
        try {
            // Passes false as the last argument; the reopen path uses this one.
            return service.changeRequestStatus(obj, TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue(), false);
        } catch (TPIException ex) {
            throw ex;
        }
    }

    /**
     * get trash state of sdpod request
     *
     * @param woID
     * @return
     * @throws TPIException
     */
    private boolean isRequestTrashed(String woID) throws TPIException {

        // Queries the trash state with a request object that carries only the ID; non-TPI errors
        // become code 6000 with check_req_validity_failed.
        boolean isTrashed = false;
        try {
            SDPODRequest sdpodRequest = new SDPODRequest();
            sdpodRequest.setId(woID);
            isTrashed = service.isRequestTrashed(sdpodRequest, TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue());
        } catch (TPIException ex) {
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("check_req_validity_failed"), 6000);
        }
        return isTrashed;
    }

    /**
     * check the validity of request
     *
     * @param woID
     * @return
     * @throws TPIException
     */
    private boolean checkRequestAvailability(String woID) throws TPIException {
        try {
            // Non-TPI errors are wrapped with the message that SDP_ERROR_CODES holds under
            // check_req_validity_failed and code 6000.
            return service.checkRequestAvailability(woID, TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue());
        } catch (TPIException e) {
            throw e;
        } catch (Exception ex) {
            throw new TPIException(TPIConstants.SDP_ERROR_CODES.get("check_req_validity_failed"), 6000);
        }
    }

    /**
     * check the validity of sdpod request
     *
     * @param woID
     * @return
     * @throws TPIException
     */
    private boolean checkTicketValidity(String woID) throws TPIException {
        boolean canAddNotes;
        try {
            tpilogout.log(Level.INFO, "Inside checkTicket validity  " + woID);
            SDPODRequest sdpodRequest = new SDPODRequest();
            sdpodRequest.setId(woID);
            // CLOSED_STATUS is passed along with the request, so refreshRequestStatuses should
            // have run first for it to hold any IDs.
            canAddNotes = service.checkTicketValidity(sdpodRequest, TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue(), CLOSED_STATUS);
        } catch (TPIException e) {
            // Error code 404 is turned into false, so processSDPODRequest falls through to the
            // reopen or new-request path instead of failing.
            if (e.getErrorCode() == 404) {
                canAddNotes = false;
            } else {
                throw e;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("check_req_validity_failed"), 6000);
        }
        return canAddNotes;

    }

    /**
     * check for add-on
     *
     * @return
     */
    public boolean checkForAddon() {
        boolean isSDPODEnabled = false;
        // True whenever settings with a product name are present, whatever the product;
        // isIntegrationEnabled is the check that also requires "SDPOD".
        if ((service.getTpiSettings() != null) && (service.getTpiSettings().getProductName() != null)) {
            isSDPODEnabled = true;
        }
        return isSDPODEnabled;
    }

    /**
     * get sdpod categories
     *
     * @return
     * @throws TPIException
     */
    public JSONObject getSDPCategories() throws TPIException {
        JSONObject object = new JSONObject();
        try {
            // With no settings an empty object is returned. Otherwise one remote call per list
            // fills categories, sites, groups and all technicians, and the priority, urgency and
            // impact values come from the request field values.
            if (service.getTpiSettings() != null) {
                TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue();
                JSONArray categoryArray = service.getAllCategories().toJSONArray();
                JSONArray siteArray = service.getAllSites().toJSONArray();

                JSONArray technicianArray = service.getAllTechnicians(null, null).toJSONArray();
                JSONArray groupArray = service.getAllGroups().toJSONArray();
                SDPODRequestFieldValues sdpodRequestFieldValues = service.getRequestFieldValues();

                object.put("categoryDetails", categoryArray);
                object.put("siteDetails", siteArray);
                object.put("groupDetails", groupArray);
                object.put("priorityDetails", sdpodRequestFieldValues.getRequestField("priority").getFieldValues());
                object.put("urgencyDetails", sdpodRequestFieldValues.getRequestField("urgency").getFieldValues());
                object.put("impactDetails", sdpodRequestFieldValues.getRequestField("impact").getFieldValues());
                object.put("technicianDetails", technicianArray);
            }
        } catch (TPIException tpiex) {
            // TPIExceptions pass through; other errors become code 6000 with
            // error_fetching_values.
            throw tpiex;
        } catch (Exception e) {
            e.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values"), 6000);
        }
        return object;

    }

    /**
     * get all groups
     *
     * @return
     * @throws TPIException
     */
    public JSONArray getGroupsNotInAnySite() throws TPIException {
        // Returns all groups with no site filter; exceptions propagate unwrapped.
        return service.getAllGroups().toJSONArray();
    }

    /**
     * get sdpod subcategorie(s)
     *
     * @param categoryID
     * @return
     * @throws TPIException
     */
    public JSONArray getSDPOnDemandSubCategories(String categoryID) throws TPIException {

        try {
            // Any exception, including a TPIException from the service, becomes code 6000 with
            // error_fetching_values.
            return service.getAllSubCategories(categoryID).toJSONArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values"), 6000);
        }
    }

    /**
     * get sdpod items
     *
     * @param subCatID
     * @param categoryID
     * @return
     * @throws TPIException
     */
    public JSONArray getSDPOnDemandItems(String subCatID, String categoryID) throws TPIException {
        try {
            // The service takes the category before the subcategory, the reverse of this method's
            // parameters. Any failure becomes code 6000.
            return service.getAllItems(categoryID, subCatID).toJSONArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values"), 6000);
        }
    }

    /**
     * get sdpod group(s)
     *
     * @param siteID
     * @return
     * @throws TPIException
     */
    public JSONArray getSDPOnDemandGroups(String siteID) throws TPIException {
        try {
            // Groups are filtered by site; any failure becomes code 6000 with
            // error_fetching_values.
            return service.getAllGroups(siteID).toJSONArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values"), 6000);
        }
    }

    /**
     * get sdpod technician(s)
     *
     * @param siteID
     * @param groupID
     * @return
     * @throws TPIException
     */
    public JSONObject getSDPOnDemandTechnicians(String siteID, String groupID) throws TPIException {
        JSONObject object = new JSONObject();
        JSONArray array = null;
        try {
            TPIModelList<SDPODTechnician> technicians = new TPIModelList();
            // The service takes the group before the site. Any failure, including a TPIException,
            // becomes code 6000.
            if (siteID != null) {

                technicians = service.getAllTechnicians(groupID, siteID);
            } else {
                technicians = service.getAllTechnicians(groupID, null);
            }
            array = technicians.toJSONArray();
            object.put("technicianDetails", array);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values"), 6000);
        }
        return object;
    }

    /**
     * start the cmdb sync process
     *
     * @throws Exception
     */
    public void startCMDBSyncProcess() throws Exception {
        // The asset sync starts only when no API name is stored for the CMDB type, that is before
        // CI types have been mapped.
        if (SDPODDao.getInstance().getCIApiName("CMDB") == null || SDPODDao.getInstance().getCIApiName("CMDB").isEmpty()) {
            SDPODAssetSync sync = new SDPODAssetSync();
            sync.start();
        }
    }

    /**
     * enable sdpod integration
     *
     * @param sdpOauthClient
     * @param portalName
     * @throws Exception
     */
    public void enableIntegration(OauthClient sdpOauthClient, String portalName)
            throws Exception {
        try {
            SDPODListInfo info_input = new SDPODListInfo();
            TPIModelList criteriaList = new TPIModelList();
            // Searches the portal's integrations by the fixed name in the criteria and enables
            // each one that reports is_enabled false; enabled ones are left alone.
            SDPODSearchCriteria criteria = new SDPODSearchCriteria("name", "is", new JSONArray().put("OPM"));
            criteriaList.add(criteria);
            info_input.setCriteriaList(criteriaList);

            SDPODInputData inputData = new SDPODInputData();
            inputData.setList_info(info_input);
            JSONArray integrations = service.getAllIntegrations(sdpOauthClient, portalName, inputData);
            for (int i = 0; i < integrations.length(); i++) {
                JSONObject opmIntegObject = integrations.getJSONObject(i);
                String integID = opmIntegObject.getString("id");
                boolean is_enabled = opmIntegObject.getBoolean("is_enabled");
                if (!is_enabled) {
                    SDPODIntegrations integ = new SDPODIntegrations(true);
                    service.enableIntegration(sdpOauthClient, portalName, integ, integID);
                }
            }
        } catch (Exception e) {
            // Any failure becomes code 6000 with error_fetching_values.
            e.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values"), 6000);
        }
    }

    /**
     * cmdb sync process
     *
     * @param sdpOauthClient
     * @param portalName
     * @throws Exception
     */
    public void CMDBSyncProcess(OauthClient sdpOauthClient, String portalName) throws Exception {
        try {
            OpManagerLogger.printLog(4, " ********** CMDBSyncProcess -> Started *************");
            // Enabling the integration comes first, then remote CI types are matched to local
            // categories and stored, and only then does addCitype create the types still missing.
            enableIntegration(sdpOauthClient, portalName);

            SDPODListInfo info_input = new SDPODListInfo();
            // One request reads up to 100 CI types; types beyond that are not read here.
            info_input.setRow_count(100);

            SDPODInputData inputData = new SDPODInputData();
            inputData.setList_info(info_input);

            //Get All CI Types from SDP Cloud
            JSONArray ciTypes = service.getCITypes(sdpOauthClient, portalName, inputData);
            OpManagerLogger.printLog(4, " ------CI TYPES FROM SDP --- " + ciTypes);

            //Get All Categories from OPM
            Map opmCategories = APIDBUtil.getInstance().getCategoryList();
            OpManagerLogger.printLog(4, " \n------CATEGORIES IN OPM --- " + opmCategories);

            // The filter is reloaded from CI_SYNC_CATEGORIES before addCitype and addServerTypes
            // use it.
            if (NmsUtil.getParameter("CI_SYNC_CATEGORIES") != null && !NmsUtil.getParameter("CI_SYNC_CATEGORIES").isEmpty()) {
                String cat = NmsUtil.getParameter("CI_SYNC_CATEGORIES");
                String[] categoryList = cat.split(",");
                allowedCategoryList = Arrays.asList(categoryList);
                OpManagerLogger.printLog(4, "CMDBSyncProcess: Allowed category list:: " + allowedCategoryList);
            }

            // Each remote type is matched by its plural display name and stored once, skipping
            // names already stored. Branches in order: a local category of that name (stored with
            // its category ID), a server subtype (category 0), the CMDB module itself, Workstation
            // (stored with the Desktop category ID), and a hierarchy parent (category 0).
            for (int i = 0; i < ciTypes.length(); i++) {
                String ciTypeName = ciTypes.getJSONObject(i).getString("display_name_plural");
                OpManagerLogger.printLog(4, " CI Type : " + ciTypeName);
                if (opmCategories.containsKey(ciTypeName) && SDPODDao.getInstance().getCITypeID(ciTypeName).isEmpty()) {
                    Long catID = CategoryHandler.getInstance().getCategoryID(ciTypeName);
                    SDPODDao.getInstance().addCMDBDetailstoDB(ciTypes.getJSONObject(i).getString("id"), catID, ciTypeName, ciTypes.getJSONObject(i).getString("api_plural_name"));
                } else if (Arrays.asList(SDPODConstants.SDPOD_SERVERTYPES).contains(ciTypeName) && (SDPODDao.getInstance().getCITypeID(ciTypeName).isEmpty())) {
                    SDPODDao.getInstance().addCMDBDetailstoDB(ciTypes.getJSONObject(i).getString("id"), 0L, ciTypeName, ciTypes.getJSONObject(i).getString("api_plural_name"));
                } else if (ciTypeName.equalsIgnoreCase("CMDB")) {
                    // The CMDB module's ID is saved as the CMDBModuleID setting before addCitype
                    // runs, because addCitype reads it as the parent for new top-level types.
                    String ciTYpeid = ciTypes.getJSONObject(i).getString("id");
                    TPIProps cmdbID = new TPIProps("CMDBModuleID", ciTYpeid);
                    TPISettings setting = service.getTpiSettings();
                    // Both names refer to the same settings list, so the check over propsModel
                    // sees exactly what propList holds.
                    List propList = setting.getTpiProps();
                    List<TPIProps> propsModel = setting.getTpiProps();
                    boolean checkCMDBModuleID = false;
                    for (TPIProps iter : propsModel) {
                        if (iter.getProperty().equalsIgnoreCase("CMDBModuleID")) {
                            checkCMDBModuleID = true;
                            break;
                        }
                    }

                    if (!checkCMDBModuleID) {
                        propList.add(cmdbID);

                        service.getTpiSettings().setTpiProps(propList);
                        // Saving goes through setServiceModel, which replaces the stored settings
                        // row and rebuilds the OAuth client from the one passed in.
                        setServiceModel(setting, sdpOauthClient);
                    }

                    if (SDPODDao.getInstance().getCITypeID("CMDB").isEmpty()) {
                        SDPODDao.getInstance().addCMDBDetailstoDB(ciTYpeid, 0L, "CMDB", ciTypes.getJSONObject(i).getString("api_plural_name"));
                    }
                } else if (ciTypeName.equalsIgnoreCase("Workstation") && SDPODDao.getInstance().getCITypeID(ciTypeName).isEmpty()) {

                    SDPODDao.getInstance().addCMDBDetailstoDB(ciTypes.getJSONObject(i).getString("id"), CategoryHandler.getInstance().getCategoryID("Desktop"), ciTypeName, ciTypes.getJSONObject(i).getString("api_plural_name"));
                } else if (SDPODConstants.CI_HEIRARCHY.values().contains(ciTypeName) && SDPODDao.getInstance().getCITypeID(ciTypeName).isEmpty()) {
                    SDPODDao.getInstance().addCMDBDetailstoDB(ciTypes.getJSONObject(i).getString("id"), 0L, ciTypeName, ciTypes.getJSONObject(i).getString("api_plural_name"));

                }
            }
            // Local categories without a remote type are created after all remote types are
            // recorded, so the stored-ID checks in addCitype already see them.
            addCitype(sdpOauthClient, portalName, opmCategories);
            OpManagerLogger.printLog(4, " ********** CMDBSyncProcess -> Ended *************");
        } catch (Exception e) {
            // Any failure, including one from addCitype, becomes code 6000 with
            // error_fetching_values.
            OpManagerLogger.printLog(4, "Exception has been found while syncing categories from OPM : " + e.getMessage());
            e.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values"), 6000);
        }
    }

    /**
     * add cmdb CI types to SDP cloud
     *
     * @param sdpOauthClient
     * @param portalName
     * @param categories
     * @throws Exception
     */
    public void addCitype(OauthClient sdpOauthClient, String portalName, Map categories) throws Exception {
        try {
            Long catID = 0L;

            OpManagerLogger.printLog(4, " ********** addCitype -> Started *************");
            // Parent ID for new types without a hierarchy parent; CMDBSyncProcess stores it before
            // calling this method.
            String cmdbID = TPIDao.getInstance().getTPIPropValue(getInstance().getService().getTpiSettings().getProductName(), "CMDBModuleID").getValue();

            SDPODAssetUtil.getInstance().getCustomFieldList();
            OpManagerLogger.printLog(4, " CI_SYNC_CATEGORIES  : " + allowedCategoryList);
            for (Iterator iter = categories.keySet().iterator(); iter.hasNext();) {
                String catName = (String) iter.next();
                OpManagerLogger.printLog(4, "Category present in OpManager: " + catName);
                // The allowed list names the remote type, so Desktop is checked as Workstation.
                // For example with CI_SYNC_CATEGORIES "Workstation,Router", Desktop and Router
                // pass and every other category is skipped.
                String categoryName = "Desktop".equalsIgnoreCase(catName) ? "Workstation" : catName;
                if ((allowedCategoryList != null) && !allowedCategoryList.isEmpty() && !allowedCategoryList.contains(categoryName)) {
                    OpManagerLogger.printLog(4, "--- SKIPPING CITYPE SINCE CATEGORY NOT CONFIGURED-- CATEGORY : " + categoryName);
                    continue;
                }

                // Categories that already have a stored type only get any missing user-defined
                // fields, and Server also gets its server subtypes created.
                if ((!SDPODDao.getInstance().getCITypeID(catName).isEmpty())) {
                    addUDFieldsForCI(sdpOauthClient, SDPODDao.getInstance().getCITypeID(catName), portalName, catName);
                    if ("Server".equalsIgnoreCase(catName)) {
                        addServerTypes(sdpOauthClient, SDPODDao.getInstance().getCITypeID(catName), portalName);
                    }
                    continue;
                } else if ("Desktop".equalsIgnoreCase(catName)) {
                    addUDFieldsForCI(sdpOauthClient, SDPODDao.getInstance().getCITypeID("Workstation"), portalName, "Workstation");
                    continue;
                }
                SDPODCIType input_data = new SDPODCIType();
                // The internal name is "ci_" plus the lowercased category with spaces replaced by
                // underscores; "Wireless LAN" becomes "ci_wireless_lan" for both name and API
                // name.
                String catNameValue = catName.toLowerCase();
                catNameValue = catNameValue.replace(" ", "_");
                catID = CategoryHandler.getInstance().getCategoryID(catName);

                input_data.setDisplay_name_plural(catName);
                input_data.setDisplay_name(catName);
                input_data.setCategory("CMDB");
                input_data.setName("ci_" + catNameValue);
                input_data.setApi_plural_name("ci_" + catNameValue);
                // A category listed in CI_HEIRARCHY inherits from its parent's stored type; if it
                // has no entry, or the parent has no stored ID yet, the CMDB module is the parent.
                String inherits = getParentCIType(catName);
                if (null != inherits && !inherits.isEmpty()) {
                    input_data.setInherits(inherits);
                } else {
                    input_data.setInherits(cmdbID);
                }
                SDPODCIType retObj = service.addCitype(portalName, input_data);

                // The DB is checked again before storing, so the new type is recorded and given
                // fields only when no ID is stored for the category.
                if (SDPODDao.getInstance().getCITypeID(catName).isEmpty()) {
                    SDPODDao.getInstance().addCMDBDetailstoDB(retObj.getCi_id(), catID, catName, retObj.getApi_plural_name(), true);
                    addUDFieldsForCI(sdpOauthClient, retObj.getCi_id(), portalName, catName);

                }

            }

            OpManagerLogger.printLog(4, " ********** addCitype -> Ended *************");
        } catch (Exception e) {
            // Any failure stops the loop and becomes code 6000 with error_fetching_values.
            OpManagerLogger.printLog(4, "Exception found while adding CI Types : " + e.getMessage());
            e.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values"), 6000);
        }
    }

    /**
     * return ci id of sdpod of whose category is the parent for specified
     * category
     *
     * @param category
     * @return
     * @throws Exception
     */
    public String getParentCIType(String category) throws Exception {
        // Returns the stored type ID of the parent named in CI_HEIRARCHY, which is empty when the
        // parent is not stored yet, or null when the category has no entry.
        if (SDPODConstants.CI_HEIRARCHY.containsKey(category)) {
            return SDPODDao.getInstance().getCITypeID(SDPODConstants.CI_HEIRARCHY.get(category));
        }
        return null;
    }

    /**
     * add server types of cmdb to sdpod
     *
     * @param sdpOauthClient
     * @param serverID
     * @param portalName
     * @throws Exception
     */
    public void addServerTypes(OauthClient sdpOauthClient, String serverID, String portalName) throws Exception {

        OpManagerLogger.printLog(4, " ********** SDPODTPIHandler -> addServerTypes Starts *************");
        try {

            // Each server subtype is handled in its own try, so one failure is printed and the
            // loop moves on to the next type.
            for (int i = 0; i < SDPODConstants.SDPOD_SERVERTYPES.length; i++) {
                try {
                    String catName = SDPODConstants.SDPOD_SERVERTYPES[i];
                        OpManagerLogger.printLog(4, "SDPODTPIHandler -> addServerTypes: category: " + catName);
                    // Subtypes not in the allowed list are skipped when a filter is set.
                    if ((allowedCategoryList != null) && !allowedCategoryList.isEmpty() && !allowedCategoryList.contains(catName)) {
                        OpManagerLogger.printLog(4, "--- SKIPPING CITYPE SINCE CATEGORY NOT CONFIGURED-- CATEGORY : " + catName);
                        continue;
                    }

                    if ((!SDPODDao.getInstance().getCITypeID(catName).isEmpty())) {
                            OpManagerLogger.printLog(4, "SDPODTPIHandler -> addServerTypes: category: " + catName + " already present in DB");
                    } else {
                            OpManagerLogger.printLog(4, "SDPODTPIHandler -> addServerTypes: category: " + catName + " not present in DB. Hence addCIType and its field to SDP cloud");
                        SDPODCIType input_data = new SDPODCIType();
                        input_data.setDisplay_name_plural(catName);
                        input_data.setDisplay_name(catName);
                        input_data.setCategory("CMDB");
                        // The name keeps hyphens while the API name turns them into underscores; a
                        // type "A-B" gets name "ci_a-b" and API name "ci_a_b". Each new type
                        // inherits from the Server type ID passed in.
                        input_data.setName("ci_" + catName.toLowerCase());
                        input_data.setApi_plural_name("ci_" + catName.replace("-", "_").toLowerCase());
                        input_data.setInherits(serverID);
                        SDPODCIType retObj = service.addCitype(portalName, input_data);
                        if (SDPODDao.getInstance().getCITypeID(catName).isEmpty()) {
                            // Stored with category 0, since a subtype has no local category of its
                            // own.
                            SDPODDao.getInstance().addCMDBDetailstoDB(retObj.getCi_id(), 0L, catName, retObj.getApi_plural_name(), true);
                            addUDFieldsForCI(sdpOauthClient, retObj.getCi_id(), portalName, catName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            OpManagerLogger.printLog(4, " ********** SDPODTPIHandler -> addServerTypes Ends *************");
        } catch (Exception e) {
            e.printStackTrace();
            throw new TPIException(TPIConstants.SDPOD_ERROR_CODES.get("error_fetching_values"), 6000);
        }

    }

    /**
     * add UD fields to ci of sdpod
     *
     * @param sdpOauthClient
     * @param ciTypeid
     * @param portalName
     * @param catName
     * @throws Exception
     */
    public void addUDFieldsForCI(OauthClient sdpOauthClient, String ciTypeid, String portalName, String catName) throws Exception {
        JSONObject existingfields;
        try {
            OpManagerLogger.printLog(4, " ********** addUDFieldsForCI -> Started *************");

            OpManagerLogger.printLog(4, " Category name: " + catName);

            // Existing remote fields are read through the API name stored for this type ID. An
            // empty or null result means the fetch failed, so nothing is added for the category.
            existingfields = getMetaInforForCI(sdpOauthClient, portalName, SDPODDao.getInstance().getCIApiNameWithID(ciTypeid), catName);

            if (existingfields == null || (existingfields.isEmpty())) {
                getService().getTpilogerr().log(Level.INFO, "addUDFieldsForCI: Getting fields from SDP cloud failed. Hence UDF fields not added for the category: " + catName);
            } else {
                OpManagerLogger.printLog(4, "Existing Fields list for a category in SDPCloud " + catName + ": " + existingfields);
                SDPODCIFields retObj;
                // SDPODAssetUtil builds the field model from the type, category and existing
                // fields; a null or empty model means nothing needs posting.
                SDPODCIFields fields = SDPODAssetUtil.getInstance().getUDFInputDataModel(ciTypeid, catName, existingfields);
                if ((fields != null) && (!fields.toJSONObject().isEmpty())) {
                    retObj = service.addUDFields(sdpOauthClient, portalName, fields);
                    OpManagerLogger.printLog(4, "Is missed category fields added in SDP Cloud: " + retObj.getIsSucess());
                    // A template is generated only after the fields were added successfully.
                    if (retObj.getIsSucess()) {
                        autoGenerateTemplate(sdpOauthClient, portalName, ciTypeid);
                    }
                }
            }
            OpManagerLogger.printLog(4, " ********** addUDFieldsForCI -> Ended *************");

        } catch (Exception e) {
            // All exceptions are logged and swallowed, so addCitype and addServerTypes continue
            // with the next category.
            OpManagerLogger.printLog(4, "Exception found in addUDFieldsForCI : " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * auto generate the template
     *
     * @param sdpOauthClient
     * @param portalName
     * @param ciTypeid
     * @throws Exception
     */
    public void autoGenerateTemplate(OauthClient sdpOauthClient, String portalName, String ciTypeid) throws Exception {
        try {
            // Failures are printed and swallowed, so a template error does not affect the fields
            // already added.
            service.autoGenerateTemplate(sdpOauthClient, portalName, ciTypeid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Meta Info
     *
     * @param sdpOauthClient
     * @param portalName
     * @param apiName
     * @param catName
     * @return
     * @throws Exception
     */
    public JSONObject getMetaInforForCI(OauthClient sdpOauthClient, String portalName, String apiName, String catName) throws Exception {
        SDPODCIMetaInfo metaInfoobj;
        JSONObject items;
        JSONObject ciProps = new JSONObject();
        try {
            // Asks for all meta information of the type and inverts its ci_attributes field map,
            // so the result maps each field's name to its key. For example {"txt_loc": {"name":
            // "Location"}} becomes {"Location": "txt_loc"}; entries without a name are skipped.
            SDPODCIMetaInfo input_data = new SDPODCIMetaInfo("all");
            metaInfoobj = service.getMetaInfo(sdpOauthClient, portalName, apiName, input_data);
            // Null meta information returns null, which callers treat like an empty result.
            if (metaInfoobj == null) {
                return null;
            } else {
                items = metaInfoobj.getFields().getJSONObject("ci_attributes").getJSONObject("fields");
                OpManagerLogger.printLog(4, "META INFO " + apiName);
                OpManagerLogger.printLog(4, "ci_attributes : Fields ::: " + items);

                for (Iterator it = items.keys(); it.hasNext();) {
                    String fieldKey = it.next().toString();
                    if (items.getJSONObject(fieldKey).has("name")) {
                        ciProps.put(items.getJSONObject(fieldKey).get("name").toString(), fieldKey);
                    }
                }
            }

        } catch (TPIException ex) {
            OpManagerLogger.printLog(1, "getMetaInforForCI:  Issue in fetching meta info for the APIName : " + apiName + "; category:" + catName + "; Error: " + ex.getMessage());
            // On error code 404 the stored type mapping for the category is deleted. Any
            // TPIException returns the empty or partial map, while other exceptions propagate.
            if (ex.getErrorCode() == 404) {
                getService().getTpilogerr().log(Level.INFO, "getMetaInforForCI:  Issue in fetching meta info for the APIName : " + apiName + "; Hence going to remove the entry for the citype" + catName + " from DB");
                SDPODDao.deleteCITypeFromDB(catName);
                getService().getTpilogerr().log(Level.INFO, "getMetaInforForCI: CIType entry has been removed from DB successfully for the apiName: " + apiName + "; category: " + catName);

            }
        }
        return ciProps;
    }

    /**
     * sdpod sync all assets
     *
     * @throws TPIException
     */
    public void sdpodSyncAllAssets() throws TPIException {
        try {
            // Every node name in the topology is resolved to its object and all are sent in one
            // bulk import. Names that no longer resolve are skipped, nothing is sent when none
            // resolve, and errors are printed, not thrown.
            List<ManagedObject> toAdd = new ArrayList();
            TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            Vector deviceName = topoApi.getNodes();
            for (int i = 0; i < deviceName.size(); i++) {
                String assetName = deviceName.get(i).toString();
                ManagedObject mobj = topoApi.getByName(assetName);
                if (mobj != null) {
                    toAdd.add(mobj);
                }
            }
            if (!toAdd.isEmpty()) {
                bulkLoadCI(toAdd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * queue the device for the next bulk CI sync and start the scheduler if
     * it is not running
     *
     * @param currentObj
     * @throws TPIException
     * @throws IOException
     */
    public void loadCIToList(ManagedObject currentObj) throws TPIException, IOException {

        try {
            OpManagerLogger.printLog(4, "SDPODTPIHandler.loadCIToList :: Loading CIToList");
            {
                // The map lock covers only the insert, so AssetSyncTimer can take its snapshot
                // without waiting on the scheduler check below.
                synchronized (deviceBulkMap) {

                    OpManagerLogger.printLog(4, "SDPODTPIHandler.loadCIToList :: Adding " + currentObj.getMoID() + " device to list");
                    deviceBulkMap.put(currentObj.getMoID(), currentObj);
                }
                // The flag check and the scheduling share the instance lock, so two callers cannot
                // both schedule the task. The first run comes ten minutes after the first queued
                // device, then every ten minutes.
                synchronized (this) {
                    if (!isTimerRunning) {
                        OpManagerLogger.printLog(3, "SDPODTPIHandler.loadCIToList :: Starting scheduler as it is not running :: isTimerRunning :: " + isTimerRunning);
                        bulkDeviceScheduler.scheduleAtFixedRate(new AssetSyncTimer(), 10, 10, TimeUnit.MINUTES);
                        OpManagerLogger.printLog(3, "SDPODTPIHandler.loadCIToList :: bulkDeviceScheduler started");
                        isTimerRunning = true;
                    }
                }

            }
        } catch (Exception e) {
            // On any error the scheduler is shut down and the flag cleared.
            OpManagerLogger.printLog(3, "SDPODTPIHandler.loadCIToList :: Stopping bulkDeviceScheduler.!");
            bulkDeviceScheduler.shutdown();
            isTimerRunning = false;
            OpManagerLogger.printLog(1, "SDPODTPIHandler.loadCIToList :: Exception while loading CI's to list for bulk handling :: " + e);
            e.printStackTrace();
        }

    }

    /**
     * Runs on bulkDeviceScheduler every ten minutes and sends the devices queued by loadCIToList
     * as one bulk import.
     */
    class AssetSyncTimer implements Runnable {

        @Override
        public void run() {
            List<ManagedObject> currentList;
            try {
                OpManagerLogger.printLog(3, "SDPODTPIHandler.AssetSyncTimer :: Sending bulkList data to SDP OD Bulk API :: Started on :: " + sdf.format(System.currentTimeMillis()));
                {
                    // The queue is copied and cleared under the lock, so devices queued during the
                    // upload wait for the next run instead of being lost or sent twice.
                    synchronized (deviceBulkMap) {
                        currentList = new ArrayList<ManagedObject>(deviceBulkMap.values());
                        deviceBulkMap.clear();
                        OpManagerLogger.printLog(4, "SDPODTPIHandler.AssetSyncTimer :: deviceBulkMap cleared :: " + deviceBulkMap);
                    }
                    // Empty intervals make no remote call. bulkLoadCI runs outside the lock, so
                    // loadCIToList is not blocked while the upload is built.
                    if (!currentList.isEmpty()) {
                        OpManagerLogger.printLog(3, "SDPODTPIHandler.AssetSyncTimer :: BulkLoad List size :: currentList.size :: " + currentList.size());
                        bulkLoadCI(currentList);
                        OpManagerLogger.printLog(3, "SDPODTPIHandler.AssetSyncTimer :: bulkLoadCI processed");
                    }
                }

            } catch (Exception e) {
                // Exceptions are caught here because a fixed-rate task that throws gets no further
                // runs from the executor.
                OpManagerLogger.printLog(1, "SDPODTPIHandler.AssetSyncTimer :: Exception while sending bulk dara t :: " + e);
                e.printStackTrace();
            }

        }

    }

    /**
     * cache the moID and category of the devices that are going to be deleted
     *
     * @param deviceNames
     */
    public static void loadDeleteDeviceDetails(List<String> deviceNames) {
        // Caches each device's moID and category by name in SDPODConstants.deleteDeviceDetails
        // while the topology can still resolve it. Names that do not resolve are skipped, and an
        // existing entry for the same name is replaced.
        OpManagerLogger.printLog(4, "SDPODTPIHandler.getDeviceDetails :: Inside");
        try {
            {
                HashMap<String, String> map;
                TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                for (int i = 0; i < deviceNames.size(); i++) {
                    ManagedObject mobj = topoApi.getByName(deviceNames.get(i));
                    if (mobj != null) {
                        map = new HashMap<>();
                        map.put("moID", mobj.getProperties().getProperty("moID"));
                        map.put("category", mobj.getProperties().getProperty("category"));
                        SDPODConstants.deleteDeviceDetails.put(deviceNames.get(i), map);
                    }
                }

                OpManagerLogger.printLog(4, "SDPODTPIHandler.getDeviceDetails :: SDPODConstants.deleteDeviceDetails :: " + SDPODConstants.deleteDeviceDetails);

            }
        } catch (Exception e) {
            OpManagerLogger.printLog(4, "SDPODTPIHandler.getDeviceDetails :: Exception occured while loading delete device details :: " + e);
            e.printStackTrace();
        }

    }

    /**
     * update ci status in sdpod
     *
     * @param deviceList
     * @throws Exception
     */
    public void updateCIStatus(List<Map> deviceList) throws Exception {

        getService().getTpilogout().log(Level.INFO, "SDPODTPIHandler.updateCIStatus(BulkDevice) :: Inside");
        // The whole list is sent as one bulk import through bulkDeleteCI on the configured portal.
        String portalName = TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue();
        bulkDeleteCI(portalName, deviceList);

    }

    /**
     * update ci status in sdpod
     *
     * @param detailsMap
     * @throws Exception
     */
    public void updateCIStatus(Map<String, Object> detailsMap) throws Exception {

        getService().getTpilogout().log(Level.INFO, "SDPODTPIHandler.updateCIStatus(SingleDevice) :: Inside");
        String portalName = TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue();
        // A single CI is updated only when the map has an apiName and both delete constants are
        // set, and its only attribute is that key and value. The ciid entry must be a numeric
        // String, since it is cast and parsed.
        if ((detailsMap.get("apiName") != null) && (SDPODConstants.sdpODDeleteKey != null && SDPODConstants.sdpODDeleteValue != null)) {
            SDPODCI inputCI = new SDPODCI();
            java.util.Properties prop = new Properties();
            prop.setProperty(SDPODConstants.sdpODDeleteKey, SDPODConstants.sdpODDeleteValue);
            inputCI.setSdpodciAttributes(prop);
            inputCI.setApiName((String) detailsMap.get("apiName"));
            getService().getTpilogout().log(Level.INFO, "SDPODTPIHandler.updateCIStatus(SingleDevice) :: Updating Status field for ci :: " + detailsMap.get("ciid"));
            service.updateCi(portalName, inputCI, (String) detailsMap.get("apiName"), Long.parseLong((String) detailsMap.get("ciid")));
        }

    }

    /**
     * bulk delete the ci in sdpod
     *
     * @param portalName
     * @param deviceList
     * @throws TPIException
     * @throws IOException
     */
    public void bulkDeleteCI(String portalName, List<Map> deviceList) throws TPIException, IOException {
        OpManagerLogger.printLog(4, "SDPODTPIHandler.bulkDeleteCI() :: Inside");
        try {
            StringBuffer files_list = new StringBuffer();

            // The install directory is the working directory cut before its bin segment:
            // "/opt/app/bin" becomes "/opt/app/bin/" and then "/opt/app". A working directory
            // without a bin segment makes substring throw, which the generic catch logs.
            String serverHome = System.getProperty("user.dir") + File.separator;
            serverHome = serverHome.substring(0, serverHome.indexOf(File.separator + "bin" + File.separator));
            // The work folder and the zip must resolve under the install directory after
            // canonicalization; otherwise an exception stops the upload.
            String canonicalDestinationDirPath = new File(serverHome).getCanonicalPath();
            File folder = new File(serverHome + File.separator + "SDPOD");
            String canonicalDestinationFile = folder.getCanonicalPath();
           if (!canonicalDestinationFile.startsWith(canonicalDestinationDirPath + File.separator)) {
                throw new Exception("SDPODTPIHandler.bulkDeleteCI() :: Entry is outside of the target directory: " + folder.getPath());
           }
           if (!folder.exists()) {
                folder.mkdirs();
           }

            File zip = new File(serverHome + File.separator + "SDPOD" + File.separator + "OPM-SDPOD.zip");
            canonicalDestinationFile = zip.getCanonicalPath();
           if (!canonicalDestinationFile.startsWith(canonicalDestinationDirPath + File.separator)) {
                throw new Exception("SDPODTPIHandler.bulkDeleteCI() :: Entry is outside of the target directory: " + zip.getPath());
           }
           if (!zip.exists()) {
                zip.createNewFile();
           }
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            Properties prop = new Properties();
            // Every CI in the batch carries the same delete attribute when both constants are set,
            // and an empty attribute set otherwise.
            if ((SDPODConstants.sdpODDeleteKey != null) && (SDPODConstants.sdpODDeleteValue != null)) {
                prop.setProperty(SDPODConstants.sdpODDeleteKey, SDPODConstants.sdpODDeleteValue);
            }
            for (int i = 0; i < deviceList.size(); i++) {
                // Each device becomes a file named after its moID; entries without an apiName are
                // logged and left out.
                String moid = String.valueOf(deviceList.get(i).get("moID"));
                SDPODCI ci = new SDPODCI();
                ci.setSdpodciAttributes(prop);
                ci.setDataSource_id(moid);
                ci.setDataSourceName("OPM");
                ci.setApiName((String) (deviceList.get(i).get("apiName")));
                if (ci != null && ci.getApiName() != null) {
                    JSONObject ciData = (ci.toJSONObject());
                    OpManagerLogger.printLog(4, "SDPODTPIHandler.bulkDeleteCI() :: CI Data value fetched from OPM : " + ciData);
                    JSONObject metaobj = new JSONObject();
                    Iterator itr = ciData.keys();
                    // Only the first key of the CI JSON is used: the file holds {"meta":
                    // {"entity": key}, key: data}, which names the entity for the import.
                    if (itr.hasNext()) {
                        String key = (String) itr.next();
                        metaobj.put("meta", new JSONObject("{'entity':" + key + "}"));
                        metaobj.put(key, ciData.get(key));
                    }
                    OpManagerLogger.printLog(4, "SDPODTPIHandler.bulkDeleteCI() :: metaobj Value : " + metaobj.toString());
                    File cifile = SDPODAssetUtil.getInstance().createFile(metaobj.toString(), folder.getCanonicalPath() + File.separator + moid, "json");
                    files_list.append(cifile.getName());
                    files_list.append("\n");
                } else {
                    tpilogerr.log(Level.INFO, "SDPODTPIHandler.bulkDeleteCI() :: CI initialization failed for the moid :: " + deviceList.get(i).get("moID"));
                }
            }
            // files_list.txt lists the CI file names one per line and is zipped along with them.
            SDPODAssetUtil.getInstance().createFile(files_list.toString(), folder.getCanonicalPath() + File.separator + "files_list", "txt");
            SDPODAssetUtil.getInstance().createZipFile(out, folder);
            OpManagerLogger.printLog(4, "SDPODTPIHandler.bulkDeleteCI() :: ZIP FILE CREATED");
            // Uploads the zip with a fixed, URL-encoded import descriptor and gets back a job ID.
            String jobid = service.bulkLoadCI(portalName, "%7Bimport%3A%20%7Bmode%3A%20%22INTEGRATION%22%2Cmodule%3A%20%22CMDB_INTEGRATION%22%2C%20addl_job_details%3A%7B%22data_source_name%22%3A%22OPM%22%7D%7D%7D", zip.getCanonicalPath());
            OpManagerLogger.printLog(4, "SDPODTPIHandler.bulkDeleteCI() :: Job_id :> " + jobid);
            // pollJOBID only schedules a timer and returns, so the folder and zip are deleted
            // right after the upload call; results are parsed later on the timer thread.
            pollJOBID(jobid);
            deleteSDPODFile(folder.getCanonicalPath());
            deleteSDPODFile(zip.getCanonicalPath());
        } catch (IOException io) {
            // IO and other errors are logged and not rethrown, although IOException is declared.
            OpManagerLogger.printLog(4, "SDPODTPIHandler.bulkDeleteCI() :: IOException occured while sending bulk update for delete :: " + io);
            io.printStackTrace();
        } catch (Exception e) {
            OpManagerLogger.printLog(4, "SDPODTPIHandler.bulkDeleteCI() :: Exception occured while sending bulk update for delete :: " + e);
            e.printStackTrace();
        }
        OpManagerLogger.printLog(4, "SDPODTPIHandler.bulkDeleteCI() :: Ends");

    }

    /**
     * bulk load the ci in sdpod
     *
     * @param list
     * @throws TPIException
     * @throws IOException
     */
    public void bulkLoadCI(List<ManagedObject> list) throws TPIException, IOException {
        OpManagerLogger.printLog(4, "  ************ bulkLoadCI stared ********");
        // Same bulk flow as bulkDeleteCI, for adds and updates. The directory and zip set-up here
        // runs before the try, so its errors reach the caller.
        String portalName = TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue();
        StringBuffer files_list = new StringBuffer();
        String serverHome = System.getProperty("user.dir") + File.separator;
        serverHome = serverHome.substring(0, serverHome.indexOf(File.separator + "bin" + File.separator));
        File folder = new File(serverHome + File.separator + "SDPOD");
        folder.mkdir();
        File zip = new File(serverHome + File.separator + "SDPOD" + File.separator + "OPM-SDPOD.zip");
       if (!zip.exists()) {
            zip.createNewFile();
       }
        Map<String, JSONObject> cacheMap = new HashMap<>();
        // Field meta information is loaded once for the batch and looked up by API name for each
        // device, since getCIObject is called with value true.
        cacheMap = SDPODDao.getInstance().getAllCIApiName(service.getSdpOauthClient(), portalName);
        OpManagerLogger.printLog(4, "  Cache MAP for Meta Info data ******** " + cacheMap);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // The category filter is reloaded so this batch uses the current CI_SYNC_CATEGORIES
            // value.
            if ((NmsUtil.getParameter("CI_SYNC_CATEGORIES") != null) && !NmsUtil.getParameter("CI_SYNC_CATEGORIES").isEmpty()) {
                String cat = NmsUtil.getParameter("CI_SYNC_CATEGORIES");
                String[] categoryList = cat.split(",");
                allowedCategoryList = Arrays.asList(categoryList);
                OpManagerLogger.printLog(4, "bulkLoadCI: Allowed category list:: " + allowedCategoryList);
            }
            for (ManagedObject managedObject : list) {
                String moid = String.valueOf(managedObject.getMoID());
                OpManagerLogger.printLog(4, " Device MOID : " + moid);
                SDPODCI ci = getCIObject(managedObject, portalName, cacheMap, true);
                if (ci != null) {
                    // The CI type is set to the API name before serializing, matching what
                    // updateCI and addCI do.
                    ci.setCi_type(ci.getApiName());
                    JSONObject ciData = (ci.toJSONObject());
                    OpManagerLogger.printLog(4, " CI Data value fetched from OPM : " + ciData);
                    JSONObject metaobj = new JSONObject();
                    Iterator itr = ciData.keys();
                    if (itr.hasNext()) {
                        String key = (String) itr.next();
                        metaobj.put("meta", new JSONObject("{'entity':" + key + "}"));
                        metaobj.put(key, ciData.get(key));
                    }
                    OpManagerLogger.printLog(4, "metaobj Value : " + metaobj.toString());
                    File cifile = SDPODAssetUtil.getInstance().createFile(metaobj.toString(), folder.getCanonicalPath() + File.separator + moid, "json");
                    files_list.append(cifile.getName());
                    files_list.append("\n");
                } else {
                    // Devices for which no CI object could be built are logged and left out of the
                    // upload.
                    getService().getTpilogerr().log(Level.INFO, " bulkLoadCI: Getting fields from SDP cloud failed for the MOID: " + moid + " not synced to SDP cloud.");
                }
            }
            SDPODAssetUtil.getInstance().createFile(files_list.toString(), folder.getCanonicalPath() + File.separator + "files_list", "txt");
            SDPODAssetUtil.getInstance().createZipFile(out, folder);
            OpManagerLogger.printLog(4, "  **** bulkLoadCI  :: ZIP FILE CREATED");
            String jobid = service.bulkLoadCI(portalName, "%7Bimport%3A%20%7Bmode%3A%20%22INTEGRATION%22%2Cmodule%3A%20%22CMDB_INTEGRATION%22%2C%20addl_job_details%3A%7B%22data_source_name%22%3A%22OPM%22%7D%7D%7D", zip.getCanonicalPath());
            OpManagerLogger.printLog(4, "**** bulkLoadCI  Job_id : " + jobid);
            // Results are parsed by the polling timer once the job completes; the local files are
            // removed right away.
            pollJOBID(jobid);
            deleteSDPODFile(folder.getCanonicalPath());
            deleteSDPODFile(zip.getCanonicalPath());
        } catch (IOException io) {
            io.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The zip stream is closed on every path, after the zip has been built and uploaded.
            out.close();
        }
    }

    //To delete the files present in SDPOD
    /**
     * delete the sdpod file from server
     *
     * @param filepath
     * @throws IOException
     */
    public void deleteSDPODFile(String filepath) throws IOException {
        File inputfolder = new File(filepath);
        String serverHome = System.getProperty("user.dir") + File.separator;
        serverHome = serverHome.substring(0, serverHome.indexOf(File.separator + "bin" + File.separator));
        try {
            // Deletion is limited to exactly the work folder or the zip, compared by canonical
            // path; any other path is ignored. A folder loses its direct files first because
            // File.delete removes only empty directories.
            if (((new File(serverHome + File.separator + "SDPOD").getCanonicalPath().equals(filepath)) || (new File(serverHome + File.separator + "SDPOD" + File.separator + "OPM-SDPOD.zip").getCanonicalPath().equals(filepath)))) {
                if (inputfolder.isDirectory()) {
                    File[] fileslist = inputfolder.listFiles();
                    for (File f : fileslist) {
                        f.delete();
                    }
                }
                inputfolder.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * parse the bulkload response recieved from SDPOD
     *
     * @param jobid
     * @throws TPIException
     */
    public void parseBulkLoadResponse(String jobid) throws TPIException {
        // The portal is read before the try, so a missing portal setting reaches the caller, while
        // errors from the parse are printed.
        String portalName = TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue();
        try {
            parseBulkLoadResponse(portalName, jobid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * parse the bulkload response recieved from SDPOD
     *
     * @param portalName
     * @param jobid
     * @throws TPIException
     */
    public void parseBulkLoadResponse(String portalName, String jobid) throws TPIException {
        OpManagerLogger.printLog(4, "***** parseBulkLoadResponse -> Stared ********");
        // Pages through the import history 100 rows at a time, collecting new moID-to-CI mappings
        // and saving them together after the last page.
        int startindex = 1;
        boolean has_more_rows = true;
        int limit = 100;
        JSONArray import_history = new JSONArray();
        try {
            // The flag is reset at the start of each parse, so only failures in this job can
            // request the resync at the end.
            sysDescrHasMoreChar = false;
            // Current mappings, used to tell new, changed and unchanged CIs apart.
            HashMap<Long, Long> moid_vs_ciid = SDPODDao.getAllMOID_Vs_CIID();
            HashMap<Long, Long> moid_ciid_details = new HashMap<>();
            while (has_more_rows) {
                JSONObject importResponse = getDevicesHistory(portalName, startindex, jobid);
                import_history = importResponse.has("import_history") ? importResponse.getJSONArray("import_history") : null;
                has_more_rows = importResponse.has("list_info") ? (importResponse.getJSONObject("list_info").has("has_more_rows") ? importResponse.getJSONObject("list_info").getBoolean("has_more_rows") : false) : false;
                // Paging: a page with start_index 1 and has_more_rows true leads to start 101;
                // when has_more_rows is false or missing the index becomes -1 and the loop ends
                // after this page.
                startindex = importResponse.has("list_info") ? (importResponse.getJSONObject("list_info").has("start_index") ? importResponse.getJSONObject("list_info").getInt("start_index") : -1) : -1;
                startindex = has_more_rows ? (startindex + limit) : -1;
                // A page without import_history ends the loop at once.
                if (import_history == null) {
                    break;
                }
                for (int i = 0; i < import_history.length(); i++) {
                    String status, filename;
                    JSONObject obj = import_history.getJSONObject(i);
                    // response_status is a JSON string inside the row and is parsed again to read
                    // its status.
                    status = new JSONObject(obj.getString("response_status")).getString("status");
                    OpManagerLogger.printLog(4, " Status value in  parseBulkLoadResponse: " + status);
                    String operation = obj.getString("operation");
                    if (status.equalsIgnoreCase("success")) {
                        filename = obj.has("file_name") ? obj.getString("file_name") : null;
                        if (filename != null && !filename.isEmpty()) {
                            // The file name carries the moID, so "1234.json" gives moID 1234; rows
                            // without entity_id leave the CI ID at 0.
                            Long moid = Long.valueOf(filename.substring(0, filename.indexOf(".")));
                            long ciid = 0L;
                            if (obj.has("entity_id")) {
                                ciid = Long.valueOf(obj.getString("entity_id"));
                            }
                            if (operation.equalsIgnoreCase("Update") || // No I18N
                                    operation.equalsIgnoreCase("Add")) { // No I18N
                                // For Add or Update rows, a mapping to a different CI is deleted
                                // and replaced, a device with no mapping gets a new one, and a
                                // mapping to the same CI is left as is.
                                if (!moid_vs_ciid.isEmpty() && (moid_vs_ciid.get(moid) != null) && (moid_vs_ciid.get(moid) != ciid)) {
                                    SDPODDao.getInstance().deleteCIMapping(moid);
                                    moid_ciid_details.put(moid, Long.valueOf(obj.getString("entity_id")));
                                }
                                if (moid_vs_ciid.isEmpty() || moid_vs_ciid.get(moid) == null) {
                                    moid_ciid_details.put(moid, Long.valueOf(obj.getString("entity_id")));
                                }
                                OpManagerLogger.printLog(1, "DEVICE ADDED / UPDATED TO SDPOD MOID " + filename + " " + obj.toString());
                                this.tpilogout.log(Level.INFO, "DEVICE ADDED / UPDATED TO SDPOD MOID " + filename + " " + obj.toString());
                            }
                        }
                    } else {
                        if (status.equalsIgnoreCase("failed")) {
                            JSONObject responseStatus = new JSONObject(obj.getString("response_status"));
                            OpManagerLogger.printLog(4, "parseBulkLoadResponse: response_status:" + responseStatus);
                            JSONArray messageArray = new JSONArray();
                            messageArray = (responseStatus.has("messages") ? responseStatus.getJSONArray("messages") : null);
                            if (messageArray != null && messageArray.length() > 0) {
                                JSONObject messageContent = messageArray.getJSONObject(0);
                                // Only the first message is checked. A failure on the System
                                // Description field with the 250-character text sets the flag so
                                // everything is resent with the description trimmed.
                                if (messageContent.has("field") && messageContent.getString("field").equalsIgnoreCase("System Description") && messageContent.has("message") && messageContent.getString("message").contains("Allowed 250 characters")) {
                                    sysDescrHasMoreChar = true;
                                    OpManagerLogger.printLog(4, "parseBulkLoadResponse: Setting sysDescrHasMoreChar value to trim the System Description" + sysDescrHasMoreChar);
                                }
                            }
                        }
                        OpManagerLogger.printLog(1, "UNABLE TO ADD / UPDATE DEVICE TO SDPOD " + obj.toString());
                        this.tpilogerr.log(Level.INFO, "UNABLE TO ADD / UPDATE DEVICE TO SDPOD " + obj.toString());
                    }
                }
            }
            OpManagerLogger.printLog(4, "***** parseBulkLoadResponse -> Completed ********");
            // All new mappings are written in one call after the last page.
            SDPODDao.bulkAddAssetDetailinDB(moid_ciid_details);
            OpManagerLogger.printLog(4, "**** sysDescrHasMoreChar value: " + sysDescrHasMoreChar);
            // When any row hit the description limit, all devices are bulk loaded again, which
            // starts another poll and parse.
            if (sysDescrHasMoreChar) {
                OpManagerLogger.printLog(4, "parseBulkLoadResponse: Syncing all CIs again after setting sysDescrHasMoreChar:" + sysDescrHasMoreChar);
                sdpodSyncAllAssets();
            }
        } catch (Exception e) {
            OpManagerLogger.printLog(4, " Exception found in parseBulkLoadResponse : " + e.getMessage());
            e.printStackTrace();
        }
        OpManagerLogger.printLog(4, "***** BULK LOAD CI -> Ended ********");
    }

    /**
     * get the devices history from sdpod
     *
     * @param portalName
     * @param startindex
     * @param jobid
     * @return
     * @throws TPIException
     */
    public JSONObject getDevicesHistory(String portalName, int startindex, String jobid) throws TPIException {
        // Asks for history rows of the given job, 100 per page from startindex, limited to the
        // fields in SDPOD_FIELDS_REQUIRED.
        SDPODInputData input_data = new SDPODInputData();
        SDPODListInfo info = new SDPODListInfo();
        SDPODSearchCriteria criteria = new SDPODSearchCriteria("job_id.id", "is", jobid);
        TPIModelList<SDPODSearchCriteria> critList = new TPIModelList();
        critList.add(criteria);
        info.setCriteriaList(critList);
        ArrayList fields_required = new ArrayList<>();
        fields_required.addAll(Arrays.asList(SDPODConstants.SDPOD_FIELDS_REQUIRED));
        info.setRow_count(100);
        info.setStart_index(startindex);
        info.setFields_required(fields_required);
        input_data.setList_info(info);
        JSONObject import_history = service.importUploadHistory(input_data, portalName);
        OpManagerLogger.printLog(4, "Import upload import_history: " + import_history);

        return import_history;
    }

    /**
     * poll job id
     *
     * @param jobid
     * @throws TPIException
     */
    public void pollJOBID(final String jobid)
            throws TPIException {
        try {
            OpManagerLogger.printLog(4, "**** bulkLoadCI  Polling JOB ID " + jobid);
            {
                final String portalName = TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue();
                // A one-element array lets the anonymous task change the counter, since captured
                // locals must be effectively final.
                int retry[] = {20};
                // Each call creates its own Timer thread; the task cancels it when the job reports
                // a final status or the job ID is null.
                final Timer timer = new Timer("Timer");
                TimerTask repeatedTask = new TimerTask() {
                    @Override
                    public void run() {
                        String status = null;
                        try {
                            if (jobid != null) {
                                status = pollJOBID(jobid, portalName);
                                // RUNNING and SCHEDULED statuses only log. Any other status except
                                // COMPLETED stops the timer.
                                if ((status != null) && ((status.equalsIgnoreCase("RUNNING") || (status.equalsIgnoreCase("SCHEDULED"))) && (retry[0] != 0))) {
                                    OpManagerLogger.printLog(4, "**** bulkLoadCI  Polling JOB ID - RE-try " + retry[0] + " STATUS " + status);
                                    retry[0] = retry[0] - 1;
                                } else if ((status != null) && !status.equalsIgnoreCase("RUNNING") && !status.equalsIgnoreCase("SCHEDULED") && !status.equalsIgnoreCase("COMPLETED")) {
                                    timer.cancel();
                                }
                            } else {
                                timer.cancel();
                            }
                        } catch (TPIException e) {
                            e.printStackTrace();
                        }
                        // On COMPLETED the results are parsed and mapped, relationships are synced
                        // when enabled, and the timer is cancelled.
                        if (status != null && status.equalsIgnoreCase("COMPLETED")) {
                            try {
                                parseBulkLoadResponse(jobid);
                                syncRelationshipData();
                                timer.cancel();
                            } catch (TPIException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // First check after one second, then every 30 seconds.
                long delay = 1000L;
                long period = 1000 * 30L;

                timer.scheduleAtFixedRate(repeatedTask, delay, period);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * syn up the relation ship data
     */
    public void syncRelationshipData() {
        try {
            {
                String relationshipSync = "";
                relationshipSync = getService().getTpiSettings().getTPIPropValueWithKey("OnDemandRelationshipSync");
                // Runs only when OnDemandRelationshipSync is "true" (ignoring case): maps
                // relationship types, refreshes the layer 2 map, sends uplink dependencies for
                // this settings ID, then writes an audit entry. Any error stops the remaining
                // steps and is printed.
                if ((relationshipSync != null) && (relationshipSync.equalsIgnoreCase("true"))) {
                    getRelationshipTypes(getService().getTpiSettings().getTPIPropValueWithKey("OnDemandPortal"));
                    UnifiedLayer2MapSchedule.getInstance().syncUnifiedLayer2Map();
                    TPIRelationshipHandler.getInstance().syncAllUplinkDependencyToTPI(getService().getTpiSettings().getId());
                    addEntryInAuditLogsSDPOD("", "", "RelationshipSyncUpdate");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * poll job id
     *
     * @param jobid
     * @return
     * @throws TPIException
     */
    public String pollJOBID(final String jobid, String portalName) throws TPIException {
        // Returns the job status text from the service, such as RUNNING, SCHEDULED or COMPLETED,
        // which the timer task compares ignoring case.
        String status = service.pollJobId(jobid, portalName);
        OpManagerLogger.printLog(4, "Status value after synced OPM details to SDP CLoud : " + status);
        return status;
    }

    /**
     * add ci to sdpod
     *
     * @param moObj
     * @throws TPIException
     */
    public void addCI(ManagedObject moObj) throws TPIException {
        // Uses the configured portal and delegates to the two-argument addCI.
        String portalName = TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue();
        addCI(moObj, portalName);
    }

    
    /**
     * delete ci in sdpod
     *
     * @param deviceName
     * @throws TPIException
     */
    public void deleteCI(String deviceName) throws TPIException {
        ManagedObject mObj = SDPAssetUtil.getManagedObject(deviceName);
        String portalName = TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue();
        // A device that is no longer found is skipped.
        if (mObj == null) {
            return;
        }
        deleteCI(deviceName, mObj.getMoID(), portalName);
    }

    /**
     * update the ci in sdpod
     *
     * @param moObj
     * @throws Exception
     */
    public void updateCI(ManagedObject moObj) throws Exception {
        // Uses the configured portal and delegates to the two-argument updateCI.
        String portalName = TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue();
        updateCI(moObj, portalName);
    }

    /**
     * delete the ci from sdpod
     *
     * @param deviceName
     * @param moid
     * @param portalName
     */
    public void deleteCI(String deviceName, Long moid, String portalName) {
        try {
            // The API name comes from the device's category in the event log DB, and the remote
            // delete happens only when the moID has a stored CI ID. Errors are printed, not
            // thrown, so loops over many devices continue.
            String catName = EventLogDBUtil.getInstance().getCategoryForDevice(deviceName);
            String apiName = SDPODDao.getInstance().getCIApiName(catName);
            if (moid != null) {
                Long ciid = SDPODDao.getInstance().getCiidForMoid(moid);
                if (ciid != null) {
                    service.deleteCI(portalName, apiName, ciid);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update the ci in sdpod
     *
     * @param obj
     * @param portalName
     * @throws Exception
     */
    public void updateCI(ManagedObject obj, String portalName) throws TPIException, Exception {
        SDPODCI ci;
        try {
            // Only mapped devices with a non-zero CI ID are updated. An empty cache with value
            // false makes getCIObject fetch the field meta information live.
            Long ciid = SDPODDao.getInstance().getCiidForMoid(obj.getMoID());
            Map<String, JSONObject> cacheMap = new HashMap<>();
            if (ciid != null && ciid != 0L) {
                ci = getCIObject(obj, portalName, cacheMap, false);
                if (ci != null) {
                    ci.setCi_type(ci.getApiName());
                    service.updateCi(portalName, ci, ci.getApiName(), ciid);
                } else {
                    getService().getTpilogerr().log(Level.INFO, " updateCI skipped for this device: Getting fields from SDP cloud failed for the device:" + obj.getDisplayName() + "MOID: " + obj.getMoID());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * get the category
     *
     * @param deviceName
     * @return
     * @throws TPIException
     */
    public String getCITypeName(String deviceName) throws TPIException {
        // Maps a device to the remote type name: a Server with virtual type "OPM-DEVICE" or no
        // virtual type stays "Server", a Server with another virtual type uses that type, Desktop
        // becomes "Workstation", and every other category is returned as is. For example a Server
        // with virtual type "X" maps to "X".
        OpManagerObject opmObj = APIUtil.getInstance().getMO(deviceName);
        if ("Server".equalsIgnoreCase(opmObj.getCategory())) {
            if (!opmObj.getVirtualType().isEmpty() && opmObj.getVirtualType().equals("OPM-DEVICE")) {
                return opmObj.getCategory();
            } else if (!opmObj.getVirtualType().isEmpty()) {
                return opmObj.getVirtualType();
            }

        } else if ("Desktop".equalsIgnoreCase(opmObj.getCategory())) {
            return "Workstation";
        }
        return opmObj.getCategory();
    }

    /**
     * check CI present in sdpod
     *
     * @param deviceName
     * @param category
     * @return
     * @throws TPIException
     */
    public boolean isCIPresent(String deviceName, String category) throws TPIException {
        // True only when the portal returns a CI with an ID for this name; any error counts as
        // absent.
        try {
            SDPODCI existingCI;
            existingCI = getCIDetails(deviceName, category);
            if (existingCI.getCi_id() == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * get ci details from sdpod
     *
     * @param deviceName
     * @param citype
     * @return
     * @throws TPIException
     */
    public SDPODCI getCIDetails(String deviceName, String citype) throws TPIException {
        SDPODCI existingCI;
        // Searches by device name under the API name stored for the given type, on the configured
        // portal.
        String apiName = SDPODDao.getInstance().getCIApiName(citype);
        String portalName = TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue();
        existingCI = service.getCIDetails(getSDPInputModel(deviceName), apiName, portalName);
        return existingCI;
    }

    /**
     * search input model
     *
     * @param name
     * @return
     */
    public SDPODInputData getSDPInputModel(String name) {

        // Builds a list query with one criterion: name is [name].
        SDPODListInfo listInfo = new SDPODListInfo();
        SDPODSearchCriteria searchCriteria = new SDPODSearchCriteria("name", "is", new JSONArray().put(name));
        TPIModelList<SDPODSearchCriteria> criteriaList = new TPIModelList();
        criteriaList.add(searchCriteria);
        listInfo.setCriteriaList(criteriaList);
        SDPODInputData inputData = new SDPODInputData();
        inputData.setList_info(listInfo);
        return inputData;
    }

    /**
     * Add ci to sdpod
     *
     * @param obj
     * @param portalName
     * @throws TPIException
     */
    public void addCI(ManagedObject obj, String portalName) throws TPIException {

        // Remembers whether this call already runs with the trim flag, so a retry happens at most
        // once.
        boolean wasTrimmed = sysDescrHasMoreChar;
        try {
            Map<String, JSONObject> cacheMap = new HashMap<>();
            // Field meta information is fetched live, since the cache is empty and value is false.
            SDPODCI ciObj = getCIObject(obj, portalName, cacheMap, false);
            if (ciObj != null) {
                // The portal is searched by device name: a found CI is updated and its mapping
                // stored, otherwise a new CI is added and mapped when an ID comes back.
                String existingCIID = getCIDetails(obj.getName(), getCITypeName(obj.getName())).getCi_id();
                // Cleared after the CI object is built, so the flag shapes only this build and
                // later calls start without it.
                sysDescrHasMoreChar = false;
                if (existingCIID != null) {
                    ciObj.setCi_type(ciObj.getApiName());
                    service.updateCi(portalName, ciObj, ciObj.getApiName(), Long.parseLong(existingCIID));
                    SDPODDao.getInstance().addAssetDetailinDB(obj.getMoID(), Long.parseLong(existingCIID));
                } else {
                    SDPODCI retCi = service.addCi(portalName, ciObj, SDPODDao.getInstance().getCIApiName(getCITypeName(obj.getName())));
                    if (!retCi.getCi_id().isEmpty()) {
                        SDPODDao.addAssetDetailinDB(obj.getMoID(), Long.parseLong(retCi.getCi_id()));

                    }
                }
            } else {
                getService().getTpilogerr().log(Level.INFO, " AddCI skipped for this device: Getting fields from SDP cloud failed for the device:" + obj.getDisplayName() + "MOID: " + obj.getMoID());
            }
        } catch (TPIException e) {
            // Error 4001 triggers one retry with the trim flag set. A call that already ran with
            // the trim flag set does not retry again.
            if (e.getErrorCode() == 4001 && !wasTrimmed) {
                sysDescrHasMoreChar = true;
                addCI(obj, portalName);
            }
            // No TPIException is rethrown, so callers see success even when the add or update
            // failed.
            e.printStackTrace();
        }
    }

    /**
     * get the ci object
     *
     * @param obj
     * @param portalName
     * @param cacheMap
     * @return
     * @throws TPIException
     */
    public SDPODCI getCIObject(ManagedObject obj, String portalName, Map<String, JSONObject> cacheMap, boolean value) throws TPIException {
        SDPODCI inputCI = null;
        Properties ciAttributes;
        try {
            OpManagerLogger.printLog(4, " ******* Get CIObject values from the OpManager ********");
            Properties moProps = obj.getProperties();
            // The category comes from getCITypeName, so Desktop devices are filtered and looked up
            // as Workstation.
            OpManagerObject opmObj = APIUtil.getInstance().getMO(moProps.getProperty("name"));
            String catName = getCITypeName(opmObj.getName());
            OpManagerLogger.printLog(4, " Device Name: " + obj.getDisplayName());
            OpManagerLogger.printLog(4, " category Name: " + catName);
            String apiName = SDPODDao.getInstance().getCIApiName(catName);
            // A category without a stored API name is logged and returns null.
            if (apiName != null && (!apiName.isEmpty())) {
                OpManagerLogger.printLog(4, " apiName : " + apiName);
                // With a filter set the category must be listed, and a server subtype also needs
                // "Server" listed. For example with "Server,Router" a Router passes, while a
                // server subtype passes only if it is listed itself as well.
                if ((allowedCategoryList != null) && !allowedCategoryList.isEmpty()) {
                    if (!allowedCategoryList.contains(catName)) {
                        OpManagerLogger.printLog(4, "--- SKIPPING DEVICE SINCE CATEGORY NOT CONFIGURED-- DeviceNAME : " + opmObj.getDisplayName() + " :: category: " + catName);
                        return null;
                    } else if (Arrays.asList(SDPODConstants.SDPOD_SERVERTYPES).contains(catName) && !allowedCategoryList.contains("Server")) {
                        OpManagerLogger.printLog(4, "--- SKIPPING DEVICE SINCE CATEGORY -Server- NOT CONFIGURED-- NAME : " + opmObj.getDisplayName() + " :: category: " + catName);
                        return null;
                    }
                }
                {
                    // Categories in TPI_SDPOD_EXCLUDE_CATEGORIES are skipped whatever the allowed
                    // list says; the value is split on commas without trimming.
                    String excludedCategories = NmsUtil.getParameter("TPI_SDPOD_EXCLUDE_CATEGORIES");
                    OpManagerLogger.printLog(4, "TPI_SDPOD_EXCLUDE_CATEGORIES  : " + excludedCategories);
                    if (excludedCategories != null && !excludedCategories.isEmpty()) {
                        List excludedCategoriesList = Arrays.asList(excludedCategories.split(","));
                        if (excludedCategoriesList.contains(catName)) {
                            OpManagerLogger.printLog(4, "--- SKIPPING DEVICE SINCE CATEGORY NOT CONFIGURED-- NAME : " + opmObj.getDisplayName());
                            return null;
                        }
                    }

                }
                JSONObject sdpFields = new JSONObject();
                // value true takes fields from the bulk cache; false fetches them live, which may
                // also delete a stale type mapping on error 404.
                if (value) {
                    sdpFields = cacheMap.get(apiName);
                    OpManagerLogger.printLog(4, "SDP Fields values has been fetch from the cacheMap");
                } else {
                    sdpFields = getMetaInforForCI(service.getSdpOauthClient(), portalName, apiName, catName);
                }
                if (sdpFields != null && (!sdpFields.isEmpty())) {
                    OpManagerLogger.printLog(4, " SDP Fields " + sdpFields);
                    // Attribute values come from SDPODAssetUtil using the field map, and the CI is
                    // tagged with the fixed data source name and the device's moID.
                    ciAttributes = SDPODAssetUtil.getInstance().setAllCiProps(obj, sdpFields);
                    inputCI = new SDPODCI(obj.getDisplayName(), apiName, ciAttributes);
                    inputCI.setDataSourceName("OPM");
                    inputCI.setDataSource_id(String.valueOf(opmObj.getMoID()));
                } else {
                    getService().getTpilogerr().log(Level.INFO, "getCIObject:Getting fields from SDP cloud failed or apiName is not present in the cacheMap for the apiName: " + apiName);
                }
            } else {
                getService().getTpilogerr().log(Level.INFO, "getCIObject: ApiName is not present in DB for the category: " + catName);
            }
        } catch (Exception e) {
            // Errors return null, the same as every skip, so callers only log and move on.
            OpManagerLogger.printLog(4, "Exception found in getCIObject : " + e.getMessage());
            e.printStackTrace();
        }
        return inputCI;
    }

    /**
     * delete ciTypes of the sdpod ci
     *
     * @param portalName
     * @param ciTypeList
     */
    public void deleteCITypes(String portalName, ArrayList ciTypeList) {
        try {
            // One try wraps the loop, so the first failure stops deletion of the remaining types.
            for (int i = 0; i < ciTypeList.size(); i++) {
                service.deleteciType(ciTypeList.get(i).toString(), portalName);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete all ci from sdpod
     *
     * @param portalName
     * @param ciList
     */
    public void deleteAllCI(String portalName, ArrayList<HashMap> ciList) {
        try {
            // Each entry's MOID must be a Long. deleteCI swallows its own errors, while a failure
            // resolving the name or casting stops the loop.
            for (int i = 0; i < ciList.size(); i++) {
                deleteCI(SDPODDao.getDeviceNameforMoid(String.valueOf(ciList.get(i).get("MOID"))), (Long) ciList.get(i).get("MOID"), portalName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete sync from sdpod
     *
     * @throws Exception
     */
    public void deleteSync() throws Exception {
        TPIDao.getInstance().getTPIPropValue(service.getTpiSettings().getProductName(), "OnDemandPortal").getValue();
    }

    /**
     * map the sdpod relationship types to the OpManager relationship types
     *
     * @param portalName
     */
    public void getRelationshipTypes(String portalName) {
        SDPODInputData input = new SDPODInputData();
        SDPODListInfo listInfo = new SDPODListInfo();
        try {
            OpManagerLogger.printLog(4, " GET RELATIONSHIP TYPES :");
            // One request reads up to 100 remote relationship types.
            listInfo.setRow_count(100);
            input.setList_info(listInfo);
            JSONArray sdpRelTypes = getService().getRelationshipTypes(portalName, input);
            Map opmReltypes = TPIDao.getInstance().getOPMRelationshipTypesForTPI(getService().getTpiSettings().getProductName());
            List persistedRelTypes = TPIDao.getInstance().getAllTPIRelationshipTypeMapping();
            OpManagerLogger.printLog(4, " OPMANAGER RELATIONSHIP TYPES : " + opmReltypes);
            OpManagerLogger.printLog(4, " \n SDP  RELATIONSHIP TYPES : " + sdpRelTypes);
            // A remote type is mapped when its name matches a local relationship type whose ID is
            // not yet persisted. For example remote
            // {"name":"Connects","id":"7","inverse_type":{"id":8}} with local ID 3 stores 3 -> "7"
            // with inverse "8"; without inverse_type "-1" is stored, and without id nothing is.
            for (Object relTypeObj : sdpRelTypes) {
                JSONObject relObj = (JSONObject) relTypeObj;
                String sdpRelTypeName = relObj.has("name") ? ((JSONObject) relTypeObj).getString("name") : "";
                long opm_relID = (opmReltypes.get(sdpRelTypeName) != null ? (long) opmReltypes.get(sdpRelTypeName) : 0L);
                if (opm_relID != 0L && !persistedRelTypes.contains(opm_relID)) {

                    String tpi_relID = relObj.has("id") ? relObj.getString("id") : null;
                    String inverse_ID = (relObj.has("inverse_type")) ? String.valueOf(relObj.getJSONObject("inverse_type").getInt("id")) : null;
                    if (null != tpi_relID) {
                        inverse_ID = (null == inverse_ID) ? "-1" : inverse_ID;
                        TPIDao.getInstance().addTPIRelationshipTypeMapping(opm_relID, tpi_relID, inverse_ID);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * audit entry in OpManager
     *
     * @param operationname
     * @param asset
     * @param relationship
     * @throws Exception
     */
    public void addEntryInAuditLogsSDPOD(String operationname, String asset, String relationship) throws Exception {
        Properties auditProps = new Properties();
        try {

            String description = "";
            String operationValue = "";
            String operationID = "";
            // Nothing is written when all three arguments are null or empty.
            if (((operationname != null) && (!operationname.equals(""))) || ((asset != null) && (!asset.equals(""))) || ((relationship != null) && (!relationship.equals("")))) {
                description = "ServiceDeskPlus Cloud- ";
                if ((operationname != null) && (!operationname.equals(""))) {
                    // Add, Update and Reset get their own text; any other operation name gets the
                    // failure text, but only "Failure" gets an operation ID.
                    operationValue = operationname.equals("Add") ? NmsUtil.GetString("webclient.audit.tpi.success") : (operationname.equals("Update") ? NmsUtil.GetString("webclient.audit.tpi.update.Success") : (operationname.equals("Reset") ? NmsUtil.GetString("webclient.audit.tpi.Reset") : NmsUtil.GetString("webclient.audit.tpi.failure")));
                    description += operationValue;
                    if (operationname.equals("Add") || operationname.equals("Update")) {
                        operationID = (auditOperations.get("webclient.audit.sdpod.success") != null ? String.valueOf(auditOperations.get("webclient.audit.sdpod.success")) : "");
                    } else if (operationname.equals("Reset")) {
                        operationID = (auditOperations.get("webclient.audit.sdpod.reset.success") != null ? String.valueOf(auditOperations.get("webclient.audit.sdpod.reset.success")) : "");
                    } else if (operationname.equals("Failure")) {
                        operationID = (auditOperations.get("webclient.audit.sdpod.failure") != null ? String.valueOf(auditOperations.get("webclient.audit.sdpod.failure")) : "");
                    }
                }
                // Asset and relationship parts append their text and replace the operation ID, so
                // when several parts are given the last non-empty one decides the ID.
                if ((asset != null) && (!asset.equals(""))) {
                    if (asset.equals("AssetSync")) {
                        operationValue = NmsUtil.GetString("webclient.audit.tpi.assetsync.Success");
                    } else if (asset.equals("AssetSyncUpdate")) {
                        operationValue = NmsUtil.GetString("webclient.audit.tpi.assetsync.update.Success");
                    }
                    operationID = (auditOperations.get("webclient.audit.sdpod.asset.success") != null ? String.valueOf(auditOperations.get("webclient.audit.sdpod.asset.success")) : "");
                    description = description + operationValue;
                }
                // For example syncRelationshipData passes ("", "", "RelationshipSyncUpdate"),
                // giving the fixed prefix plus the relationship update text and the relationship
                // operation ID.
                if ((relationship != null) && (!relationship.equals(""))) {
                    if (relationship.equals("RelationshipSync")) {
                        operationValue = NmsUtil.GetString("webclient.audit.tpi.assetsync.relationship.success");
                    } else if (relationship.equals("RelationshipSyncUpdate")) {
                        operationValue = NmsUtil.GetString("webclient.audit.tpi.assetsync.relationship.update.Success");
                    }
                    operationID = (auditOperations.get("webclient.audit.sdpod.asset.relationship.success") != null ? String.valueOf(auditOperations.get("webclient.audit.sdpod.asset.relationship.success")) : "");
                    description = description + operationValue;
                }

                // The entry is written only when an ID was found in auditOperations; it is
                // recorded as System from the local host's canonical name, with MOID -1 and level
                // 3.
                if ((operationID != null) && (!operationID.equals("")) && !operationID.isEmpty() && (operationID.length() > 0)) {
                    auditProps.put("TIME", System.currentTimeMillis() + "");
                    auditProps.put("LEVEL", 3);
                    auditProps.put("USERNAME", "System");
                    auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
                    auditProps.put("MOID", "-1");
                    auditProps.put("OPERATIONID", operationID);
                    auditProps.put("DESCRIPTION", description);
                    AuditUtil.getInstance().auditEntry(auditProps);
                }
            }

        } catch (Exception e) {
            // If building the entry fails after an operation name was given, a failure description
            // is written with whatever properties were set so far.
            if ((operationname != null) && (!operationname.equals(""))) {
                auditProps.put("DESCRIPTION", " ServiceDeskPlus Cloud- " + NmsUtil.GetString("webclient.audit.tpi.failure"));
                AuditUtil.getInstance().auditEntry(auditProps);
            }
            e.printStackTrace();
        }

    }

}
