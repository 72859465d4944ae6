/*
 * Links NCM backup-failure alerts and upload-approval requests to tickets in a connected SDP
 * On-Demand service through SDPODTPIHandler. Two system properties control this: the
 * upload-request flag (default "true") and the backup-alert flag (default "false").
 * getSystemProps, updateSystemProps and resetSystemProps read, change and reset them, and each
 * returns without acting for a power user. processTicket builds a ticket description into the
 * request map and hands it to requestTicket, and raiseBackFailureTicket sends alert tickets. Both
 * store the returned ticket id in the NCMSDPOnDemandTicketDetails table. approveTicket and
 * closeTicket look up a stored id, send a "Clear" request and delete the matching rows.
 */
package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPODTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequest;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class NCMSDPOnDemandUtil {

    private static final Logger LOGGER = Logger.getLogger(NCMSDPOnDemandUtil.class.getName());

    /**
     * Created lazily by getInstance; volatile so a thread that passes the unlocked null check sees
     * a fully built instance.
     */
    private static volatile NCMSDPOnDemandUtil obj = null;

    private final String sdpOnDemandProductName = "SDPOD";

    private final String ncm_upload_request = "NCM_SDP_ONDEMAND_UPLOAD_REQUEST";
    private final String ncm_backup_alert = "NCM_SDP_ONDEMAND_BACKUP_ALERT";

    /**
     * resetSystemProps sets every key listed here to "false", so a reset also turns off approval
     * requests even though their default when unset is "true".
     */
    private final String[] sysPropKey = {ncm_upload_request, ncm_backup_alert};

    private NCMSDPOnDemandUtil() {

    }

    public static NCMSDPOnDemandUtil getInstance() {
        if (obj == null) {
            synchronized (NCMSDPOnDemandUtil.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                obj = (obj == null) ? new NCMSDPOnDemandUtil() : obj;
            }
        }
        return obj;
    }

    private boolean isApprovalRequestEnabled() {
        // Boolean.valueOf gives true only for the text "true" in any case, so any other stored
        // value, such as "yes", reads as false.
        return Boolean.valueOf(SystemProperties.getInstance().get(ncm_upload_request, "true"));
    }

    public boolean isBackupAlertEnabled() {
        return Boolean.valueOf(SystemProperties.getInstance().get(ncm_backup_alert, "false"));
    }

    public boolean isSDPOnDemandConnected() {

        TPISettings model = SDPODTPIHandler.getInstance().getService().getTpiSettings();
        // A null settings model counts as not connected; the product name is compared with "SDPOD"
        // ignoring case.
        if (model != null && (model.getProductName()).equalsIgnoreCase(sdpOnDemandProductName)) {
            return true;
        }
        return false;
    }

    public void getSystemProps(final JSONObject sdpOnDemandObj) 
    {
        try {
            // For a power user no keys are added and the given object is left as it was.
            if(NCMUserMgmtUtil.getInstance().isPowerUser(APIUtil.getInstance().getUserId())) {
                return;
            }
            // Writes both flags with the same defaults used by isBackupAlertEnabled and
            // isApprovalRequestEnabled.
            sdpOnDemandObj.put("ncm_backup_alert", Boolean.valueOf(SystemProperties.getInstance().get(ncm_backup_alert, "false")));
            sdpOnDemandObj.put("ncm_upload_request", Boolean.valueOf(SystemProperties.getInstance().get(ncm_upload_request, "true")));
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "########### Exception in NCM_SDP_ONDEMAND getSystemProps " + e);
        }
    }

    public void updateSystemProps(final HttpServletRequest request) 
    {
        try {
            if(NCMUserMgmtUtil.getInstance().isPowerUser(APIUtil.getInstance().getUserId())) {
                return;
            }
            // Only parameters present in the request are written, and they are stored as the raw
            // text, so a value like "on" is later read as false.
            if (request.getParameter("ncm_backup_alert") != null) {
                SystemProperties.getInstance().put(ncm_backup_alert, request.getParameter("ncm_backup_alert"));
            }

            if (request.getParameter("ncm_upload_request") != null) {
                SystemProperties.getInstance().put(ncm_upload_request, request.getParameter("ncm_upload_request"));
            }
        } catch (Exception e) 
        {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "########### Exception in NCM_SDP_ONDEMAND updateSystemProps " + e);
        }
    }

    public void resetSystemProps() 
    {
        try {
            if(NCMUserMgmtUtil.getInstance().isPowerUser(APIUtil.getInstance().getUserId())) {
                return;
            }
            final HashMap < String, String > configurations = new HashMap < > ();
            for (final String propKey : sysPropKey) {
                configurations.put(propKey, "false");
            }
            // Both keys are written in a single call with the map built above.
            SystemProperties.getInstance().put(configurations);
        } catch (Exception e) 
        {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "########### Exception in NCM_SDP_ONDEMAND resetSystemProps " + e);
        }
    }

    public void approveTicket(final Map requestMap) {

        // Nothing is sent unless the service is connected and approval requests are enabled.
        if (!(isSDPOnDemandConnected() && isApprovalRequestEnabled())) {
            return;
        }

        String requestType = String.valueOf(requestMap.get("requestType"));
        String status = String.valueOf(requestMap.get("status"));
        // requestID must parse as a long; a missing key becomes the text "null", and the
        // NumberFormatException it causes is not caught here.
        Long requestID = Long.valueOf(String.valueOf(requestMap.get("requestID")));

        // getProp(null) gives a set with empty ticket fields and isNCM "true"; title and
        // description are then overwritten, for example status "Approved" gives "The requested
        // ticket has been Approved".
        final Properties detMap = getProp(null);

        final String ticketId = getInstance().getTicketId(requestID, "");
        final String description = "The requested ticket has been " + status;
        detMap.put("ticketDescription", description);
        detMap.put("title", requestType);
        // isBackup is false, so closeTicket sends these properties unchanged instead of rebuilding
        // them from an alert.
        getInstance().closeTicket(detMap, ticketId, false);

    }

    public String getTicketId(final Long reqId, final String entity) 
    {
        String ticketId = null;

        try {
            // Rows are filtered by the product name currently configured, so a row stored under a
            // different name is not found.
            final String productName = SDPODTPIHandler.getInstance().getService().getTpiSettings().getProductName();

            SelectQuery sq = new SelectQueryImpl(new Table("NCMSDPOnDemandTicketDetails"));

            sq.addSelectColumn(new Column("NCMSDPOnDemandTicketDetails", "*"));

            Criteria criteria1 = null;
            Criteria criteria2 = null;

            criteria1 = new Criteria(new Column("NCMSDPOnDemandTicketDetails", "PRODUCTNAME"), productName,
                    0);

            // A request id of zero switches the lookup to the request type passed as entity;
            // backup-alert rows are found this way.
            if (reqId == 0) {
                criteria2 = new Criteria(new Column("NCMSDPOnDemandTicketDetails", "REQUESTTYPE"), entity,
                        0);
            } else {
                criteria2 = new Criteria(new Column("NCMSDPOnDemandTicketDetails", "REQUESTID"), reqId,
                        0);
            }

            sq.setCriteria(criteria1.and(criteria2));

            DataObject dobj = DataAccess.get(sq);

            Row rowValue = dobj.getRow("NCMSDPOnDemandTicketDetails");

            // With no matching row or an empty TICKETID the result stays null.
            if (rowValue != null && rowValue.get("TICKETID") != null) {
                ticketId = String.valueOf(rowValue.get("TICKETID"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "::: Exception in NCM SDP ONDEMAND -> getTicketId :::", e);
        }
        // Returns null both when no ticket is stored and when the query fails, so callers cannot
        // tell the two apart.
        return ticketId;

    }

    public void raiseBackFailureTicket(final Properties alert, final String ticketId) throws Exception 
    {

        if (!isSDPOnDemandConnected()) {
            return;
        }

        // Derives the entity and ticket fields from the alert; for example source "router1" gives
        // entity "router1_NCM_Backup_Failure".
        final Properties prop = getProp(alert);

        // The alert's severity text goes out as the request severity, and the stored ticket id, if
        // any, is passed along with it.
        final SDPODRequest responseRequest = SDPODTPIHandler.getInstance().sendRequest(String.valueOf(prop.get("stringseverity")), prop, ticketId, false);

        if ((responseRequest.getId() != null && !responseRequest.getId().equals("")) && (ticketId == null || ticketId != responseRequest.getId())) 
        {
            // The row is keyed by entity with request id -1, so later alerts for the same source
            // update one row instead of adding rows.
            updateTicketIdtoDb(responseRequest.getId(), null, String.valueOf(prop.get("entity")), true);
        }

    }

    /**
     * Non-backup callers match an existing row by ticket id rather than by request type.
     */
    private void updateTicketIdtoDb(String ticketId, Object requestId, String requestType) {
        updateTicketIdtoDb(ticketId, requestId, requestType, false);
    }

    private void updateTicketIdtoDb(String ticketId, Object requestId, String requestType, boolean isBackupAlert) {
        try {
            // A missing request id is stored as -1.
            if (requestId == null) {
                requestId = -1L;
            }

            final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dataObject = null;
            Criteria criteria = null;

            // Backup alerts are matched by request type, which holds the entity, while other
            // tickets are matched by ticket id.
            if (isBackupAlert) {
                criteria = new Criteria(new Column("NCMSDPOnDemandTicketDetails", "REQUESTTYPE"), requestType, 0, false);
            } else {
                criteria = new Criteria(new Column("NCMSDPOnDemandTicketDetails", "TICKETID"), ticketId, 0, false);
            }

            // The whole table is loaded, and the criteria are applied afterwards when getRow picks
            // the matching row.
            SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMSDPOnDemandTicketDetails"));
            sq.addSelectColumn(new Column("NCMSDPOnDemandTicketDetails", "*"));

            dataObject = persistence.get((SelectQuery) sq);

            boolean isRowNull = false;

            Row row = dataObject.getRow("NCMSDPOnDemandTicketDetails", criteria);

            // With no match a new row is added; otherwise the matched row is overwritten with the
            // values below.
            if (row == null) {
                isRowNull = true;
                row = new Row("NCMSDPOnDemandTicketDetails");
            }

            row.set("REQUESTID", requestId);
            row.set("REQUESTTYPE", requestType);
            row.set("TICKETID", ticketId);
            // The product name written here must equal the configured name that getTicketId
            // filters on for the row to be found again.
            row.set("PRODUCTNAME", sdpOnDemandProductName);

            if (isRowNull) {
                dataObject.addRow(row);
            } else {
                dataObject.updateRow(row);
            }

            // Errors are logged rather than thrown, so a failed save leaves the ticket untracked
            // without telling the caller.
            persistence.update(dataObject);
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "::: Exception in NCM SDP ONDEMAND -> updateTicketIdtoDb :::", e);
        }

    }

    public void closeTicket(Properties properties, final String ticketId, final boolean isBackup) {
        try {
            // For backups the properties are rebuilt from the raw alert; other callers pass an
            // already built set.
            if (isBackup) {
                properties = getProp(properties);
            }

            // "Clear" is sent as the severity for the ticket being closed.
            SDPODTPIHandler.getInstance().sendRequest("Clear", properties, ticketId, false);

            final Criteria deleteCriteria = new Criteria(new Column("NCMSDPOnDemandTicketDetails", "TICKETID"), ticketId, 0);

            // The delete runs only after sending succeeds; if sending throws, the stored row is
            // kept.
            DataAccess.delete(deleteCriteria);

        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "::: Exception in NCM SDPONDEMAND -> closeTicket :::", e);
        }
    }

    private Properties getProp(Properties prop) 
    {
        String title = "";
        String entity = "";
        String ticketPriority = "";
        String ticketDescription = "";

        // Without an alert every ticket field is empty. With one, they come from the priority,
        // source, stringseverity and message keys, and a missing key becomes the text "null".
        if (prop == null) {
            prop = new Properties();
        } else {
            ticketPriority = String.valueOf(prop.get("priority"));
            entity = String.valueOf(prop.get("source")) + "_NCM_Backup_Failure";
            title = String.valueOf(prop.get("stringseverity")) + " - " + String.valueOf(prop.get("source"));
            ticketDescription = String.valueOf(prop.get("message"));
        }

        prop.setProperty("title", entity);
        prop.setProperty("entity", entity);
        // Empty unless a priority was copied from the alert above.
        prop.setProperty("ticketPriority", ticketPriority);
        prop.setProperty("ticketDescription", ticketDescription);
        // Category, subcategory, item, group, technician and close notes are always empty, and
        // isNCM is always "true".
        prop.setProperty("ticketCategory", "");
        prop.setProperty("ticketSubcategory", "");
        prop.setProperty("ticketItem", "");
        prop.setProperty("ticketGroup", "");
        prop.setProperty("ticketTechnician", "");
        prop.setProperty("ticketCloseNotes", "");
        prop.setProperty("isNCM", "true");

        return prop;
    }

    public void processTicket(final Map map) throws Exception 
    {
        if (!(isSDPOnDemandConnected() && isApprovalRequestEnabled())) {
            return;
        }

        // loginID and queryID must parse as longs, or the NumberFormatException reaches the
        // caller.
        final Long loginID = Long.valueOf(String.valueOf(map.get("loginID")));
        final Long queryId = Long.valueOf(String.valueOf(map.get("queryID")));

        String resNames = "";

        try {
            resNames = DownloadRequestUtil.getInstance().getDevicesListForEmail(queryId, loginID);
        } catch (Exception ex) {
            // the device list is optional in the ticket description
        }

        final String approvalLink = DownloadRequestUtil.getInstance().getClientURL() + "apiclient/ember/index.jsp#/NCMChangeManagement/PendingRequests";
        // requestType must be a String, or the cast fails; " Upload" is appended to its display
        // value.
        String requestedOperation = DownloadRequestUtil.getInstance().getSourceValue((String) map.get("requestType")) + " Upload";
        // For example, a source value "Startup" and devices "r1, r2" give "Requesting Startup
        // Upload for r1, r2. Visit here " followed by the pending-requests link.
        final String description = "Requesting " + requestedOperation + " for " + resNames + ". Visit here " + approvalLink;
        String requestedLoginName = NCMUserMgmtUtil.getInstance().getLoginName(loginID);

        // The caller's map is changed in place, so it must be modifiable; requestTicket reads
        // these three keys.
        map.put("requester", requestedLoginName);
        map.put("requestedOperation", requestedOperation);
        map.put("description", description);

        requestTicket(map);
    }

    private void requestTicket(final Map map) {
        try {
            // These defaults mean a new ticket with no stored request id.
            Object requestId = -1L;
            String ticketId = "";

            // Compares references with the literal "-1L", and a numeric -1 is the placeholder too;
            // any other non-Long requestID then fails the cast and is caught.
            if ((map.get("requestID") != "-1L") && !"-1".equals(String.valueOf(map.get("requestID")))) {
                requestId = map.get("requestID");
                // When no ticket is stored, getTicketId returns null and String.valueOf turns it
                // into the text "null".
                ticketId = String.valueOf(getTicketId(Long.valueOf(((Long) requestId).longValue()), ""));
            }

            final Properties properties = getProp(null);

            properties.setProperty("title", String.valueOf(map.get("requestedOperation")));
            properties.setProperty("ticketDescription", String.valueOf(map.get("description")));
            properties.setProperty("requester", String.valueOf(map.get("requester")));

            // The returned id is stored by ticket id under the request type, together with the
            // request id.
            final SDPODRequest responseRequest = SDPODTPIHandler.getInstance().sendRequest("", properties, ticketId, false);

            if ((responseRequest.getId() != null && !responseRequest.getId().equals(""))) {
                updateTicketIdtoDb(responseRequest.getId(), requestId, String.valueOf(map.get("requestType")));
            }

        } catch (final Exception e) {
            // Failures are only printed, so the caller is not told that no ticket was raised.
            e.printStackTrace();
        }
    }

}
