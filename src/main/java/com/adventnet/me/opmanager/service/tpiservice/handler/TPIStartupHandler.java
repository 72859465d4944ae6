/*
 * Runs the startup work for one third-party integration, chosen by the service name passed to the
 * constructor. The constructor looks up the matching TPIService from that integration's singleton
 * handler, and run() sends control on the same name to one task method. The tasks read stored
 * integration settings and server parameters and copy values into static fields of SDPConstants
 * and SDPODConstants, where other code reads them. Some tasks also save new props back through the
 * DAO or a handler. Each task catches and prints its own exceptions, so a failure ends only that
 * task. The two static helpers are separate: one copies alert modification times into
 * process-ticket rows, the other loads the SDPOD delete settings.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.eventdb.servicedesk.ServiceNowAssetSync;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler.SDPAssetSyncScheduler;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler.TicketFieldsRefresher;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBHandler;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class TPIStartupHandler implements Runnable{

    /**
     * Set only for the names SDP, SERVICENOW, SDPOD and JIRA, so it stays null for MSTeams,
     * Webhook or any other name. This is why the SDP, SDPOD and Jira tasks check it for null
     * before use.
     */
    private TPIService currentService;
    /**
     * Static, so it is shared by every instance and guards the SDP tasks for the whole process. It
     * is set to true before any SDP step runs, so a step that throws does not make a later SDP
     * handler retry the tasks.
     */
    private static boolean startUpInitiated = false;

    private String serviceName;
    public TPIStartupHandler(String serviceName){
        this.serviceName = serviceName;

        // Names are compared case-sensitively, so "sdp" matches nothing and leaves currentService
        // null.
        if(serviceName != null && !serviceName.equals("")){
            if(serviceName.equals("SDP")){
                currentService = SDPTPIHandler.getInstance().getService();
            } else if(serviceName.equals("SERVICENOW")){
                currentService = ServiceNowTPIHandler.getInstance().getService();
            } else if(serviceName.equals("SDPOD")){
                currentService = SDPODTPIHandler.getInstance().getService();
            } else if(serviceName.equals("JIRA")){
                currentService = JiraTPIHandler.getInstance().getService();
            }
        }
    }

    @Override
    public void run() {

        // A null name does nothing, and so does a name that matches no branch. The names "MSTeams"
        // and "Webhook" are handled here even though the constructor resolves no service for them.
        if(this.serviceName != null) {
            if (serviceName.equals("SDP")) {
                performSDPStartupTasks();
            } else if (serviceName.equals("SERVICENOW")) {
                performServiceNowTasks();
            } else if (serviceName.equals("SDPOD")) {
                performSDPODStartupTasks();
            } else if (serviceName.equals("MSTeams")) {
                performMSTeamsTasks();
            }else if(serviceName.equals("JIRA")){
                performJiraOPStartupTasks();
            } else if(serviceName.equals("Webhook")){
                addMETrackUsageForWebhook();
            }
        }
    }

    /**
     * Performs the startup task for SDP integration
     */
    private void performSDPStartupTasks(){
        try{

            OpManagerLogger.printLog(3,"TPI - TPIStartUpHandler | performSDPStartupTasks() | Is startup task already initiated ? startUpInitiated - "+startUpInitiated);
            // The SDP tasks run only when settings are loaded and no earlier instance has started
            // them.
            if(currentService!=null && currentService.getTpiSettings()!=null && !startUpInitiated){
                startUpInitiated = true;
                OpManagerLogger.printLog(3,"TPI - TPIStartUpHandler | performSDPStartupTasks() | startUpInitiated - "+startUpInitiated);
                // The asset sync scheduler starts for product SDPRESTAPI in any edition. For
                // SDPMSPRESTAPI it starts only when at least one of the NmsUtil edition flags is
                // set.
                if(currentService.getTpiSettings().getProductName().equals("SDPRESTAPI") || ((NmsUtil.isMSPCentral || NmsUtil.isOPM || NmsUtil.isFWA || NmsUtil.isNetFlow || NmsUtil.isNCM) && currentService.getTpiSettings().getProductName().equals("SDPMSPRESTAPI")) ){
                    SDPAssetSyncScheduler.startUpdateScheduler(true);
                }
                // These four handler calls run in this fixed order. If one throws, the outer catch
                // skips all remaining SDP steps, including the parameter loading below.
                SDPTPIHandler.getInstance().checkConnection();
                SDPTPIHandler.getInstance().setSDPRestApiVersion();
                SDPTPIHandler.getInstance().checkAndAddSDPAdvancedSettingsPropsOnStartUp();
                SDPTPIHandler.getInstance().checkAndUpdateReopenDaysProp();
                // Each server parameter overrides the static default only when it is present. When
                // a parameter is absent, whatever value the field already holds is kept.
                if(NmsUtil.getParameter("SDP_OP_TEMPLATE_NAME")!=null){
                    SDPConstants.templateName = NmsUtil.getParameter("SDP_OP_TEMPLATE_NAME");
                }
                if(NmsUtil.getParameter("SDPMSP_UPDATE_NOTES")!=null){
                    SDPConstants.sdpmsp_update_notes = Boolean.parseBoolean(NmsUtil.getParameter("SDPMSP_UPDATE_NOTES"));
                }
                // The parameter is read as comma-separated key=value pairs, with each side
                // trimmed. For example, "a = 1,b=2,c,k=,x=y=z" gives {a=1, b=2}. Here "c" and "k="
                // split into one part and "x=y=z" into three, so these are dropped. For a
                // duplicate key the last pair wins, and the new map replaces the old one entirely.
                if(NmsUtil.getParameter("SDP_OP_CustomField_Key")!=null){
                    String keyValue = NmsUtil.getParameter("SDP_OP_CustomField_Key");
                    String[] keyValuePairs=(keyValue.split(","));
                    Map<String, String> SDPCustomkeymap = new HashMap<>();
                    for (String pair : keyValuePairs) {
                        String[] parts= pair.split("=");
                        if (parts.length == 2) {
                            String key = parts[0];
                            String value = parts[1];
                            SDPCustomkeymap.put(key.trim(), value.trim());
                        }
                    }
                    SDPConstants.sdpCustomkeymap = SDPCustomkeymap;
                }

                if(NmsUtil.getParameter("TPI_SDP_UPDATE_PRODUCT_NAME")!=null){
                    SDPConstants.sdp_update_product_name = Boolean.parseBoolean(NmsUtil.getParameter("TPI_SDP_UPDATE_PRODUCT_NAME"));
                }

                // On MSP Central the ticket-field refresher is not started; only the
                // isOPMMSPCentral flag is set.
                if(!NmsUtil.isMSPCentral){
                    TicketFieldsRefresher.startRefresh();
                }else{
                    SDPConstants.isOPMMSPCentral = true;
                }
                // This inner try keeps a failed MSP version or status lookup from skipping the
                // scheduler check and the RDB map load that follow.
                try {
                    if (currentService.getTpiSettings().getProductName() != null && currentService.getTpiSettings().getProductName().equals("SDPMSPRESTAPI")) {

                        SDPTPIHandler.getInstance().getSDPMSPVersion(currentService.getTpiSettings().getServerURL(), currentService.getTpiSettings().getApikey());
                        SDPTPIHandler.getInstance().isSDPMSPLatestVersion();
                        // getAllStatus runs only when SDPConstants.isLatestSDPMSP is true, as read
                        // after isSDPMSPLatestVersion, and both the server URL and the API key are
                        // set.
                        if (SDPConstants.isLatestSDPMSP && currentService.getTpiSettings().getServerURL() != null && currentService.getTpiSettings().getApikey() != null) {
                            SDPTPIHandler.getInstance().getAllStatus(currentService.getTpiSettings().getServerURL(), currentService.getTpiSettings().getApikey());

                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                if(currentService.getTpiSettings().getProductName().equals("SDPMSPRESTAPI")){
                    SDPAssetSyncScheduler.runTimeConfigCheckSDPMSP(true);
                }

                // The last SDP step loads the application-name-to-ID map from the RDB service into
                // RDBDataStore. Any exception earlier in the outer try means it never runs.
                RDBDataStore.getInstance().setApplicationIDMap(RDBDao.getInstance().getApplicationNamevsApplicationID((RDBService) RDBHandler.getInstance().getService()));
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Performs the startup task for ServiceNow integration
     */
    private void performServiceNowTasks(){

        try{

            // Every ServiceNow step is gated on the integration being enabled; currentService
            // itself is checked only inside the CI-sync condition.
            if(ServiceNowTPIHandler.getInstance().isIntegrationEnabled()) {
                TicketFieldsRefresher.refreshServiceNowFields();
                ServiceNowTPIHandler.getInstance().syncPluginKey();
                ServiceNowTPIHandler.getInstance().checkForCICustomFields();
                // The one-time CI sync on startup runs only when the prop isSNOWSyncInitiated is
                // missing, empty or "false", and the first character of the asset permission
                // string is '1'.
                if (currentService != null && currentService.getTpiSettings() != null && (currentService.getTpiSettings().getTPIPropValueWithKey("isSNOWSyncInitiated") == null || currentService.getTpiSettings().getTPIPropValueWithKey("isSNOWSyncInitiated").isEmpty() || currentService.getTpiSettings().getTPIPropValueWithKey("isSNOWSyncInitiated").equals("false")) && currentService.getTpiSettings().getAsset_permission().charAt(0) == '1') {
                    currentService.getTpilogout().log(Level.INFO, "************ SNOW CIsync Initialization on product startup starts *************");
                    ServiceNowAssetSync syncInstance = new ServiceNowAssetSync();
                    // The sync is started before the prop is saved. If the save below throws, the
                    // sync has already begun but no prop is recorded, so the next startup starts
                    // it again.
                    syncInstance.start();
                    currentService.getTpilogout().log(Level.INFO, "Going to add isSNOWSyncInitiated prop in TPIprops..");
                    // A new "true" prop is appended to the existing list rather than replacing an
                    // entry. The settings returned by updateTPIService then replace the in-memory
                    // copy.
                    TPIProps addProp = new TPIProps("isSNOWSyncInitiated", "true");
                    List<TPIProps> allProps = currentService.getTpiSettings().getTpiProps();
                    allProps.add(addProp);
                    currentService.getTpiSettings().setTpiProps(allProps);
                    currentService.setTpiSettings(TPIDao.getInstance().updateTPIService(currentService.getTpiSettings()));
                    currentService.getTpilogout().log(Level.INFO, "Prop updated in TPIprops: isSNOWSyncInitiated:" + currentService.getTpiSettings().getTPIPropValueWithKey("isSNOWSyncInitiated"));
                    currentService.getTpilogout().log(Level.INFO, "************ SNOW CIsync Initialization on product startup ends *************");
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void performSDPODStartupTasks(){
        try{
            // Without loaded settings, no SDPOD parameter is read at all.
            if (currentService != null && currentService.getTpiSettings() != null) {
                if (NmsUtil.getParameter("SDP_OD_TEMPLATE_NAME") != null) {
                    SDPODConstants.templateName = NmsUtil.getParameter("SDP_OD_TEMPLATE_NAME");
                }
                if (NmsUtil.getParameter("SDP_OD_RESOLUTION_NOTES") != null) {
                    SDPODConstants.resolutionNotes = NmsUtil.getParameter("SDP_OD_RESOLUTION_NOTES");
                }
                if (NmsUtil.getParameter("SDPOD_CLOSURE_CODE") != null) {
                    SDPODConstants.closureCode = NmsUtil.getParameter("SDPOD_CLOSURE_CODE");
                }

                // This shares its loader with callers outside startup, because
                // loadSDPODDeleteParams is public and static.
                loadSDPODDeleteParams();

                // Uses the same comma and equals parsing as the SDP custom-field parameter: pairs
                // without exactly two parts are dropped and the last duplicate key wins.
                if (NmsUtil.getParameter("SDP_OD_CustomField_Key") != null) {
                    String keyValue = NmsUtil.getParameter("SDP_OD_CustomField_Key");
                    String[] keyValuePairs = (keyValue.split(","));
                    Map<String, String> SDPCustomkeymap = new HashMap<>();
                    for (String pair : keyValuePairs) {
                        String[] parts = pair.split("=");
                        if (parts.length == 2) {
                            String key = parts[0];
                            String value = parts[1];
                            SDPCustomkeymap.put(key.trim(), value.trim());
                        }
                    }
                    SDPODConstants.sdpodCustomkeymap = SDPCustomkeymap;
                }

                // This carries the OnDemandAutoSync value over to a new OnDemandFutureSync prop
                // when only the former exists, then saves it through updateTicketDetails. Once
                // saved, the prop exists, so later startups skip this step.
                if (currentService.getTpiSettings().getTPIPropWithKey("OnDemandFutureSync") == null && currentService.getTpiSettings().getTPIPropWithKey("OnDemandAutoSync") != null) {
                    TPISettings tpiSettings = currentService.getTpiSettings();
                    List propList = currentService.getTpiSettings().getTpiProps();
                    propList.add(new TPIProps("OnDemandFutureSync", currentService.getTpiSettings().getTPIPropWithKey("OnDemandAutoSync").getValue()));
                    tpiSettings.setTpiProps(propList);
                    SDPODTPIHandler.getInstance().updateTicketDetails(tpiSettings);
                }

                if(NmsUtil.getParameter("SDPOD_CI_CUSTOM_FIELD_MAP") != null)
                {
                    currentService.getTpilogout().log(Level.INFO, " ********** SDPODAssetUtil -> checkForCICustomFieldMappings Started *************");
                    currentService.getTpilogout().log(Level.INFO, "SDPODAssetUtil: checkForCICustomFieldMappings: SDPOD_CI_CUSTOM_FIELD_MAP:"+NmsUtil.getParameter("SDPOD_CI_CUSTOM_FIELD_MAP"));
                    String[] CIFieldMappings = NmsUtil.getParameter("SDPOD_CI_CUSTOM_FIELD_MAP").split(",");
                    Map<String, String> ciCustomFieldMap = new HashMap<>();
                    for(String fieldMapping: CIFieldMappings)
                    {
                        String[] keyValuePair = fieldMapping.split("=");
                        if (keyValuePair.length == 2) //expected both key and value available
                        {
                            // Keys are trimmed, stripped of all spaces and lowercased, while
                            // values are only trimmed. For example, "Serial Number = serial_no"
                            // maps key "serialnumber" to value "serial_no".
                            ciCustomFieldMap.put(keyValuePair[0].trim().replace(" ","").toLowerCase(), keyValuePair[1].trim()) ;
                        }
                    }
                    currentService.getTpilogout().log(Level.INFO, "SDPODAssetUtil: checkForCICustomFieldMappings: ciCustomFieldMap:"+ciCustomFieldMap);
                    SDPODConstants.ciCustomFieldMap = ciCustomFieldMap;

                    currentService.getTpilogout().log(Level.INFO, " ********** SDPODAssetUtil -> checkForCICustomFieldMappings Ends *************");
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void performJiraOPStartupTasks() {
        try{
            if(currentService != null && currentService.getTpiSettings() != null){

                // Passes the stored JiraOPVersion prop value to the version check. That value may
                // be null if the prop was never saved.
                JiraTPIHandler.getInstance().checkAndUpdateJiraVersion(currentService.getTpiSettings().getTPIPropValueWithKey("JiraOPVersion"));

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void performMSTeamsTasks(){
        try{
            // The OAuth client is initialized before the queue, and both happen only when MS Teams
            // integration is enabled.
            if(MSTeamsTPIHandler.getInstance().isIntegrationEnabled()){
                MSTeamsTPIHandler.getInstance().getService().initializeOAuthClient();
                MSTeamsTPIHandler.getInstance().initializeQueue();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void addMETrackUsageForWebhook() {
        try {
            // Records feature usage for every configured webhook in a single handler call.
            WebhookTPIHandler.getInstance().addMeTrackFeatureUsageForAllWebhooks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Sets each process ticket's time to the last modified time of its alert.</p>
     */
    public static void updateProcessTicketTable() {
        try {
            String tableName = "ProcessTicket";
            String entityColumnName = "Entity";
            String timeColumnName = "Time";

            // When proType is OPMMSP and the server role is 1, the NewProcessTicket table is used
            // instead, with upper-case column names.
            if (System.getProperty("proType").equals("OPMMSP") && NmsUtil.getServerRole() == 1) {

                tableName = "NewProcessTicket";
                entityColumnName = "ENTITY";
                timeColumnName = "TIME";

            }
            SelectQuery alertsq = new SelectQueryImpl(new Table(tableName));
            alertsq.addSelectColumn(new Column(tableName, "*"));
            alertsq.addSelectColumn(new Column("Alert", "*"));
            // Ticket rows are joined to Alert rows where the ticket's entity column equals
            // Alert.ENTITY, and columns from both tables are selected.
            alertsq.addJoin(new Join(tableName, "Alert", new String[]{entityColumnName}, new String[]{"ENTITY"}, 2));

            DataObject alertobj = DataAccess.get(alertsq);

            // For each ticket row, the Alert rows are scanned from the start until the first one
            // with an equal ENTITY. Its MODTIME is copied into the ticket's time column, and
            // scanning stops there. A ticket with no matching alert keeps its time.
            Iterator<Row> rows = alertobj.getRows(tableName);
            while (rows.hasNext()) {
                Row row = rows.next();
                String entity = (String)row.get(entityColumnName);

                Iterator<Row> ptRows = alertobj.getRows("Alert");
                while (ptRows.hasNext()) {
                    Row row1 = ptRows.next();
                    String entity1 = (String)row1.get("ENTITY");
                    if (entity.equals(entity1)) {
                        row.set(timeColumnName, row1.get("MODTIME"));
                        alertobj.updateRow(row);
                        break;
                    }
                }
            }
            // All row changes are written in a single update at the end, so an exception before
            // this point writes nothing.
            DataAccess.update(alertobj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the three delete settings overrides its SDPODConstants field only when its server
     * parameter is present. The enable flag is parsed with Boolean.parseBoolean, so any value
     * other than "true", ignoring case, gives false.
     */
    public static void loadSDPODDeleteParams() {
        //enabledeleteTicketString
        if (NmsUtil.getParameter("SDPOD_ENABLE_DELETE") != null) {
            SDPODConstants.isSDPODDeleteEnabled = Boolean.parseBoolean(NmsUtil.getParameter("SDPOD_ENABLE_DELETE"));
        }
        //deleteTicketkey
        if (NmsUtil.getParameter("SDPOD_DELETE_FIELD_KEY") != null) {
            SDPODConstants.sdpODDeleteKey = NmsUtil.getParameter("SDPOD_DELETE_FIELD_KEY");
        }
        //deleteTicketvalue
        if (NmsUtil.getParameter("SDPOD_DELETE_FIELD_VALUE") != null) {
            SDPODConstants.sdpODDeleteValue = NmsUtil.getParameter("SDPOD_DELETE_FIELD_VALUE");
        }
    }

}
