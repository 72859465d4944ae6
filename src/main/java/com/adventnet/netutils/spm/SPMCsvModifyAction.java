/*
 * Handles switch-port-mapper actions that come from web requests: approving and rescanning
 * switches, deleting switches and groups, changing port admin status or alias over SNMP, and
 * editing switch settings and credentials. Request handlers read parameters, check the user's
 * switch scope, write SPMInputConfig and related tables through DataAccess, and record audits.
 * Scans run on a background SPMRefreshThread that calls refreshSwitch, which builds a query and
 * hands each switch row to SPMDataFetchBean in scanSwitches. The pns_sessionid field carries a
 * push-session id from intiateSwitchScan to that background scan, so it must be set on the same
 * instance before the thread is created.
 */
package com.adventnet.netutils.spm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.CredentialTest;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.DiscoverySettingsApi;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.StandardErrorCodes;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.netutils.fw.util.HistoryUtil;
import com.adventnet.netutils.fw.util.InputValidator;
import com.adventnet.netutils.fw.util.NetUtilsSnmpTargetFactory;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.fw.util.SnmpPing;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.spm.util.SPMCommonUtil;
import com.adventnet.netutils.spm.util.SPMCsvExport;
import com.adventnet.netutils.spm.util.SPMTreeUtil;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.calvodex.server.pns.PNSProvider;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.TableModel;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;

import org.json.JSONObject;

public class SPMCsvModifyAction {

    private static Logger logger = Logger.getLogger(SPMCsvModifyAction.class.getName());
    /**
     * Push-session id set from the wsId parameter by intiateSwitchScan and read by scanSwitches on
     * the refresh thread. It is plain instance state, so scans started through other methods of
     * the same instance reuse whatever was last set, or null if it was never set.
     */
    private String pns_sessionid = null;

    /**
     * Resolves the switches to approve, moves them out of the discovered area when the request
     * asks for it, and starts a background rescan. The ids read from CONFIG_ID are matched against
     * SPMTreeToSwitch.GID and turned into switch config ids by SPMTreeUtil. With actionFrom
     * approveAllSwitches, every switch under tree node PID 1 is used instead. Failures are logged
     * and reported through the errorMessage request attribute, while the success text is still
     * returned.
     */
    public String approveSwitches(HttpServletRequest request, String actionFrom) {
        String responseMsg = "Approved_Successfully";
        try {
            ArrayList configIds = this.getConfigIdsAsList(request);
            String[] ids = null;
            if (configIds != null) {
                Criteria criteria = new Criteria(new Column("SPMTreeToSwitch", "GID"), configIds.toArray(new Long[configIds.size()]), QueryConstants.IN);
                ids = SPMTreeUtil.getSwitchConfigIds(criteria);
                // List.toString gives "[5, 7]"; dropping the brackets yields
                // "Approved_Successfully_5, 7", so the reply names the requested ids.
                String spmgid = configIds.toString();
                responseMsg = responseMsg + "_" + spmgid.substring(1, spmgid.length() - 1);
            }
            // Checked after the per-id lookup, so approving all replaces any ids found from the
            // request.
            if ((actionFrom != null) && actionFrom.equalsIgnoreCase("approveAllSwitches")) {
                Criteria criteria = new Criteria(new Column("SPMTreeRelation", "PID"), Integer.valueOf(1), QueryConstants.EQUAL);
                ids = SPMTreeUtil.getSwitchConfigIds(criteria);
            }
            // When no lookup ran, ids stays null and the request's own list, possibly null, goes
            // on unchanged to the tree update and the scan.
            if (ids != null) {
                configIds = new ArrayList();
                int length = ids.length;
                for (int i = 0; i < length; i++) {
                    configIds.add(new Long(ids[i]));
                }
            }
            // Moves switches only when IsDiscoveredSwitches is true; see
            // updateDiscoverSwitchPIDInSPMTree.
            updateDiscoverSwitchPIDInSPMTree(configIds, request);
            // Constructing SPMRefreshThread starts the scan on its own thread and the object is
            // not kept. This path does not set pns_sessionid, so the scan reports against whatever
            // this instance already holds.
            new SPMRefreshThread("refreshSwitch", configIds);
            // Holds the request thread for half a second after the scan thread starts, before the
            // response message is returned.
            Thread.sleep(500);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occured while approving switches in SPMCsvModifyAction.java");
            ex.printStackTrace();
            request.setAttribute("errorMessage", ex.getMessage());
        }
        return responseMsg;
    }

    /**
     * Deletes the groups named by GROUP_ID, either for the switch port mapper or for the IP
     * address manager; ACTION_SOURCE, given as a parameter or a request attribute, chooses which.
     * Default groups are refused, and a deleted group that is the saved selection is replaced by
     * the default in preferences. Then an audit entry is written, the groups are removed through
     * GroupNameTaskUtil, and rows that pointed at them move to the default group. Any exception
     * becomes a generic errorMessage attribute.
     */
    public void deleteGroupName(HttpServletRequest request, HttpServletResponse response, boolean isApiClient) {
        try {
            ArrayList resIDs;
            String[] ids = request.getParameterValues("GROUP_ID");
            if ((ids != null) && (ids.length != 0)) {
                resIDs = new ArrayList();
                int id_length = ids.length;
                String responseText = null;
                String selectedToolID = null;
                String defaultGroupName = null;
                Long defaultIPv6GroupID = null;
                // SPMGroupNameConfig selects the switch tool; any other source, including none,
                // selects the IP address manager and also looks up its default IPv6 task.
                if ((request.getParameter("ACTION_SOURCE") != null && request.getParameter("ACTION_SOURCE").equals("SPMGroupNameConfig")) || 
                (request.getAttribute("ACTION_SOURCE") != null && request.getAttribute("ACTION_SOURCE").equals("SPMGroupNameConfig"))) {
                    defaultGroupName = "Default group";
                    selectedToolID = "SWITCH_PORT_MAPPER";
                } else {
                    defaultGroupName = "Default Task";
                    selectedToolID = "IP_ADDRESS_MANAGER";
                    defaultIPv6GroupID = GroupNameTaskUtil.getDefaultGroupIPv6ID("IP_ADDRESS_MANAGER", "Default IPv6 Task", "IPv6");
                }
                Long defaultGroupID = GroupNameTaskUtil.getDefaultGroupID(selectedToolID);
                String selectedGroupID = HistoryUtil.getInstance().getPreferenceValue(selectedToolID, "selectedGroupNameID");
                // Each id is compared as text with the default id: with default group 1, GROUP_ID
                // "1" is skipped with a message and never added to resIDs. For the IP address tool
                // an id is also skipped when it equals the default IPv6 task id, or when that id
                // was not found.
                for (int i = 0; i < id_length; i++) {
                    String gId = ids[i];
                    if (((gId.equals(defaultGroupID.toString())) || (
                        (!selectedToolID.equalsIgnoreCase("SWITCH_PORT_MAPPER")) && (defaultIPv6GroupID == null || gId.equals(defaultIPv6GroupID.toString())))))
                    {
                        responseText = I18nUtil.getMsg("opu.common.CANNOT_DELETE_DEFAULT_GROUP", new Object[]{defaultGroupName});
                        continue;
                    } else if (selectedGroupID.equals(gId)) {
                        HistoryUtil.getInstance().updatePreferenceValue(selectedToolID, "selectedGroupNameID", defaultGroupID.toString());
                    }
                    resIDs.add(new Long(ids[i]));
                }
                String errorText;
                String tableName = null;
                // Member rows are reassigned after the delete call. SubNetwork rows are moved for
                // the IP tool and SPMInputConfig rows for switches, each moving TASK_ID from any
                // deleted id to the default group id.
                if (selectedToolID.equals("IP_ADDRESS_MANAGER")) {
                    Audit.traceIPAMChanges("DELETE_GROUP", "opu.common.OTHERS", null, null, resIDs, "SUBNET_GROUP_LEVEL", (String) request.getSession().getAttribute("userName"));
                    tableName = "SubNetwork";
                    // For the IP tool, scheduler tasks on a deleted group go to the default IPv6
                    // task rather than the default group, and this runs before the groups
                    // themselves are deleted.
                    updateGroupIDS(defaultIPv6GroupID, resIDs, "SCHEDULERTASK_INFO");
                } else {
                    Audit.traceSpmChanges("DELETE_GROUP", "opu.common.OTHERS", null, null, resIDs, "SWITCH_GROUP_LEVEL", (String) request.getSession().getAttribute("userName"));
                    tableName = "SPMInputConfig";
                }
                errorText = GroupNameTaskUtil.deleteGroupName(request, resIDs);
                updateGroupIDS(defaultGroupID, resIDs, tableName);
                // A default-group refusal message takes precedence over whatever the delete call
                // returned.
                responseText = (responseText == null) ? errorText : responseText;
            } else {
                request.setAttribute("errorMessage", I18nUtil.getMsg("opu.common.SELECT_GROUP_TO_DELETE", new Object[0]));
            }
        } catch (Exception e) {
            request.setAttribute("errorMessage", I18nUtil.getMsg("opu.common.ERROR_OCCUR_WHILE_DELETING_GROUP", new Object[0]));
        }
    }

    /**
     * Bulk update that sets TASK_ID to value on every row of tableName whose current TASK_ID is in
     * resIDs. The table must have a TASK_ID column, and resIDs must hold Long values because the
     * list is copied into a Long array.
     */
    private void updateGroupIDS(Object value, ArrayList resIDs, String tableName) throws Exception {
        UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
        updateQuery.setUpdateColumn("TASK_ID", value);
        Criteria statusCriteria = new Criteria(new Column(tableName, "TASK_ID"), resIDs.toArray(new Long[resIDs.size()]), QueryConstants.IN);
        updateQuery.setCriteria(statusCriteria);
        DataAccess.update(updateQuery);
    }

    /**
     * Builds the config id list from the CONFIG_ID request values. When none are given but
     * switchName is, the id found for that switch name is used, and a failure in that lookup is
     * swallowed. Returns null, not an empty list, when no ids are found. Each value is parsed with
     * new Long, so a non-numeric id throws NumberFormatException to the caller.
     */
    private ArrayList getConfigIdsAsList(HttpServletRequest request) {
        ArrayList resIDs = null;
        String[] ids = (String[]) IPAMAPIUtil.getParamValues(request,"CONFIG_ID");
        String switchIp = request.getParameter("switchName");
        if (SPMAPIUtil.isNotNull(switchIp) && (ids == null || ids.length == 0)) {
            try {
                String configId = SPMUtil.getConfigID(switchIp) + "";
                logger.log(Level.WARNING, "configId :: in getConfigIdsAsList :: switchIp :: {0} || configId: {1}", new Object[]{switchIp, configId});
                if (configId != null) {
                    ids = new String[]{configId};
                }
            } catch (Exception ex) {
            }
        }
        logger.log(Level.WARNING, "getConfigIdsFromReq() has config ids :: {0}", ids);
        if (ids != null && ids.length > 0) {
            resIDs = new ArrayList();
            int length = ids.length;
            for (int i = 0; i < length; i++) {
                resIDs.add(new Long(ids[i]));
            }
        }
        return resIDs;
    }

    /**
     * Starts a background rescan of the requested switches. For a scope-restricted user the list
     * is filtered to switches associated with that user; e.g. ids 4, 9 and 12 with only 9
     * associated scan just 9. If ids were given but none remain, an error attribute is set and
     * nothing is scanned. The wsId parameter is stored before the thread is created, which is the
     * order scanSwitches needs to read it.
     */
    public void intiateSwitchScan(HttpServletRequest request) {
        ArrayList configIds = getConfigIdsAsList(request);
        ArrayList tempConfigId = new ArrayList();
        OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
        if (opuscopeuser.isSPMScopeUser()) {
            tempConfigId = new ArrayList();
            // A null or empty list for a scope user passes through unchanged, and refreshSwitch
            // then returns without scanning.
            if (configIds != null && configIds.size() > 0) {
                for (int i = 0; i < configIds.size(); i++) {
                    Long configid = (Long) configIds.get(i);
                    if (opuscopeuser.isSPMSwitchAssociateWithUser(configid)) {
                        tempConfigId.add(configid);
                    }
                }
                if (tempConfigId.size() == 0) {
                    request.setAttribute("errorMessage", I18nUtil.getMsg("webclient.addon.contactadmin", new Object[0]));
                    return;
                } else {
                    configIds = tempConfigId;
                }
            }
        }
        setPNSSessionID(request.getParameter("wsId"));
        updateDiscoverSwitchPIDInSPMTree(configIds, request);
        new SPMRefreshThread("refreshSwitch", configIds);
    }

    /**
     * Starts a background rescan of the given config ids without scope checks, tree updates or a
     * new push-session id.
     */
    public void intiateSwitchScan(ArrayList configIds) {
        new SPMRefreshThread("refreshSwitch", configIds);
    }

    /**
     * Background runner whose constructor starts a named thread at once, so creating it is the
     * whole call. It passes actionFrom and the id list to refreshSwitch and logs any exception,
     * which therefore never reaches the request that created it. The list is shared, not copied,
     * so callers should not change it afterwards.
     */
    private class SPMRefreshThread implements Runnable {

        ArrayList resIDs;
        String actionFrom;
        Thread t;

        SPMRefreshThread(String actionFrom, ArrayList configIds) {
            this.resIDs = configIds;
            this.actionFrom = actionFrom;
            logger.log(Level.WARNING, " SPMRefreshThread  actionFrom : {0} switch Config IDS {1} ", new Object[]{actionFrom, configIds});
            // Fields are assigned before start, so the new thread sees them when run begins.
            t = new Thread(this, "SPM-Refresh-Thread");
            t.start();
        }

        @Override
        public void run() {
            try {
                logger.log(Level.WARNING, " SPMRefreshThread run()  actionFrom : {0} switch Config IDS {1} ", new Object[]{actionFrom, resIDs});
                refreshSwitch(actionFrom, resIDs);
            } catch (Exception e) {
                logger.log(Level.WARNING, "SPMRefreshThread Exception ", e);
            }
        }
    }

    /**
     * Builds the SPMInputConfig query for a scan and passes it to scanSwitches. With actionFrom
     * refreshSwitch it restricts the query to the given config ids, and returns early when there
     * are none. Any other value scans all switches, narrowed to the selected group stored in
     * preferences unless that is absent or "0". Exceptions are printed and not rethrown, despite
     * the throws clause.
     */
    public void refreshSwitch(String actionFrom, ArrayList resIDs) throws Exception {
        try {
            logger.log(Level.WARNING, "refreshSwitch() method called  ");
            logger.log(Level.WARNING, " SPMRefreshThread refreshSwitch()  actionFrom : {0} switch Config IDS {1} ", new Object[]{actionFrom, resIDs});
            SelectQuery selectquery = null;
            if (actionFrom.equals("refreshSwitch")) {
                logger.log(Level.WARNING, " SPMRefreshThread refreshSwitch() INSIDE refreshSwitch check and resources IDS  {1} ", new Object[]{actionFrom, resIDs});
                if (resIDs == null || resIDs.size() == 0) {
                    logger.log(Level.WARNING, "refreshSwitch() ids is null  ");
                    return;
                }
                selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
                selectquery.addSelectColumn(new Column(null, "*"));
                Criteria statusCriteria = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), resIDs.toArray(new Long[resIDs.size()]), QueryConstants.IN);
                selectquery.setCriteria(statusCriteria);

            } else {
                logger.log(Level.WARNING, " SPMRefreshThread refreshSwitch() INSIDE refreshAllSwitch check and resources IDS  {0} ", new Object[]{resIDs});
                selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
                selectquery.addSelectColumn(new Column(null, "*"));
                String selGroupID = HistoryUtil.getInstance().getPreferenceValue("SWITCH_PORT_MAPPER", "selectedGroupNameID");
                logger.log(Level.WARNING, " SPMRefreshThread refreshSwitch() INSIDE refreshAllSwitch selGroupID {0} ", new Object[]{actionFrom, selGroupID});
                // E.g. preference "5" limits the scan to TASK_ID 5, while "0" or no preference
                // scans every configured switch.
                if (selGroupID != null && !selGroupID.equals("0")) {
                    Criteria criteria = new Criteria(new Column("SPMInputConfig", "TASK_ID"), selGroupID, QueryConstants.EQUAL);
                    selectquery.setCriteria(criteria);
                }
            }
            // Sorts on CONFIG_ID with the sort's ascending flag set to false.
            SortColumn sortColumn = new SortColumn(new Column("SPMInputConfig", "CONFIG_ID"), false);
            selectquery.addSortColumn(sortColumn);
            // The left join keeps switches that have no SPMSubnets rows, so they are still
            // scanned.
            Join join = new Join("SPMInputConfig", "SPMSubnets", new String[]{"CONFIG_ID"}, new String[]{"SUB_SWITCHID"}, Join.LEFT_JOIN);
            selectquery.addJoin(join);
            // The SQL text is built only for the log line; the query object itself is what gets
            // executed.
            String sqlQuery = RelationalAPI.getInstance().getSelectSQL(selectquery);
            logger.log(Level.INFO, "refreshSwitch(): sqlQuery -->{0} ", new Object[]{sqlQuery});
            scanSwitches(selectquery);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Runs the query, then scans each SPMInputConfig row in turn on the calling thread. For each
     * row, getDataObject pulls that row and its related SPMSubnets rows into a smaller DataObject,
     * which goes to SPMDataFetchBean.scanSwitch. A failure on one switch is logged and the loop
     * moves on to the next. The bean's completed flag is false during the loop and set true only
     * after it ends.
     */
    private void scanSwitches(SelectQuery selectquery) throws Exception {
        SPMDataFetchBean spmBean = new SPMDataFetchBean();
        spmBean.getStaticProperty();
        DataObject dataObject = DataAccess.get(selectquery);
        logger.log(Level.WARNING, " SPMCsvModifyAction scanSwitches() going to scan the  switch Count : \n {0} ", new Object[]{dataObject.size("SPMInputConfig")});
        ArrayList listenerList = new ArrayList();
        Iterator iterator = dataObject.getRows("SPMInputConfig");
        List tables = new ArrayList();
        tables.add("SPMInputConfig");
        tables.add("SPMSubnets");
        // The backup details map carries the scan options: it is marked as not a scheduled group
        // scan and tagged with this instance's push-session id. The switch count is recorded under
        // that id; e.g. three matched rows store 3 against session "ws1".
        Map spmBackupcsvDetails = SPMCsvExport.getSPMBackupDetails();
        spmBackupcsvDetails.put("IS_SCHEDUL_GRP_SCAN", Boolean.FALSE);
        spmBackupcsvDetails.put("pns_session", getPNSSessionID());
        SPMUtil.pns_sessiionIDVsSwitchCount.put(spmBackupcsvDetails.get("pns_session"), dataObject.size("SPMInputConfig"));
        logger.log(Level.WARNING, " SPMCsvModifyAction scanSwitches() going to scan the  spmBackupcsvDetails : \n {0} ", new Object[]{spmBackupcsvDetails});
        spmBean.setIsCompleted(false);
        // Called before any switch is scanned; its return value is not used here.
        SPMCommonUtil.getIPofOpUtilsMachine();
        while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            try {
                DataObject data = dataObject.getDataObject(tables, row);
                logger.log(Level.INFO, " SPMCsvModifyAction going to scan the switch--> {0} dataObject-->{1} ", new Object[]{row, data});
                spmBean.scanSwitch(data, listenerList, false, spmBackupcsvDetails);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception while scanning the switch " + row.toString(), ex);
            }
        }
        spmBean.setIsCompleted(true);
    }

    /**
     * Sets columnName to status on those SwitchPort rows of one resource whose IFINDEX is in
     * statusTable; e.g. status 2 for indexes [3, 7] on resource 42. An empty list skips the
     * update, and failures are only logged.
     */
    private void updatePortStatus(ArrayList statusTable, Long resID, String columnName, int status) {
        logger.log(Level.INFO, "SPMCsvModifyAction $ updatePortStatus() statusTable-->{0} resID-->{1} columnName--{2} status-->{3}", new Object[]{statusTable, resID, columnName, status});
        try {
            if (statusTable.size() > 0) {
                UpdateQuery updateQuery = new UpdateQueryImpl("SwitchPort");
                updateQuery.setUpdateColumn(columnName, Integer.valueOf(status));
                Criteria statusCriteria = new Criteria(new Column("SwitchPort", "IFINDEX"), statusTable.toArray(), QueryConstants.IN);
                Criteria switchCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"), resID, QueryConstants.EQUAL);
                statusCriteria = statusCriteria.and(switchCriteria);
                updateQuery.setCriteria(statusCriteria);
                DataAccess.update(updateQuery);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMCsvModifyAction $ updatePortStatus() Exception ", ex);
        }
    }

    /**
     * Request entry for enabling, disabling or renaming ports. It reads the switch, credential,
     * ifIndex and alias lists, looks up the named credential's settings and forwards them to
     * blockOrUnblockPort. The returned message, null on success, is set as errorMessage; an
     * exception here is only logged.
     */
    public void blockOrUnblockSwitchPort(HttpServletRequest request, HttpServletResponse response, String actionFrom) {
        String errorMessage = null;
        try {
            String credentialName = request.getParameter("credentialName");
            String switchName = request.getParameter("switchName");
            String switchID = request.getParameter("switchID");
            logger.log(Level.WARNING, " blockOrUnblockSwitchPort() : Switch Name : {0}", switchName);
            String ifAliasList = request.getParameter("ifAliasList");
            String ifIndexList = request.getParameter("ifIndex");
            String deviceCredVersion = null;

            Hashtable deviceCredentialTable = null;
            // Without a credential name, the table and the version stay null and are passed on as
            // such; otherwise the version text comes from the snmpVersion entry, e.g. "v3".
            if (IPAMAPIUtil.isNotNull(credentialName)) {
                deviceCredentialTable = SPMAPIUtil.getCredentialTable(
                        switchName, credentialName, false);
                if (deviceCredentialTable != null && deviceCredentialTable.get(
                        "snmpVersion") != null) {
                    deviceCredVersion = ("" + deviceCredentialTable.get(
                            "snmpVersion"));
                } else {
                    logger.log(Level.WARNING,
                            "Error occured in blockOrUnblockSwitchPort()while search credential.");
                }
            }
            errorMessage = blockOrUnblockPort(deviceCredentialTable, switchName, deviceCredVersion,
                    ifIndexList, actionFrom, ifAliasList, switchID);
            request.setAttribute("errorMessage", errorMessage);
        } catch (Exception e) {
            logger.log(Level.WARNING, " blockOrUnblockSwitchPort() : Exception : ", e);
        }
    }

    /**
     * Writes to each listed interface over SNMP, then mirrors the change into the database.
     * enablePort writes 1 to the admin-status object that ADMINSTATUS mirrors, modifyIfAlias
     * writes the alias, and any other action writes 2. Port, timeout and retries default to 161, 5
     * and 3. On an SNMP error the database is left as is and the message comes from the aliveness
     * check or error code 2001. Returns null on success and a contact-admin message on any
     * exception.
     */
    public String blockOrUnblockPort(Hashtable deviceCredentialTable, String switchName, String setSnmpVersionID, String ifIndexList, String actionFrom, String ifAliasList, String switchID) {
        String errorMessage = null;

        int port = 161;
        int timeout = 5;
        int retries = 3;
        try {
            // Values are read as text, e.g. snmpPort "1161" becomes 1161; an empty or missing
            // entry keeps the default.
            port = IPAMAPIUtil.isNotNull((String) deviceCredentialTable.get("snmpPort"))
                    ? Integer.valueOf(deviceCredentialTable.get("snmpPort") + "")
                    : 161;
            timeout = IPAMAPIUtil.isNotNull((String) deviceCredentialTable.get("snmpTimeOut"))
                    ? Integer.valueOf(
                            deviceCredentialTable.get("snmpTimeOut") + "")
                    : 5;
            retries = IPAMAPIUtil.isNotNull((String) deviceCredentialTable.get("snmpRetries"))
                    ? Integer.valueOf(deviceCredentialTable.get("snmpRetries") + "")
                    : 3;
            SnmpTarget target = null;
            // A v3 credential builds its target through SnmpPing. When create_v3_tables returns
            // -3, manage_v3_tables is called, and checkSnmpResponse then handles the result.
            if (setSnmpVersionID != null && setSnmpVersionID.trim().equals(
                    "v3")) {
                SnmpPing snmpPing = new SnmpPing();
                target = snmpPing.getSnmpV3Taraget(port, retries, timeout,
                        deviceCredentialTable);
                int ret = target.create_v3_tables();
                if (ret == -3) {
                    target.manage_v3_tables();
                }
                snmpPing.checkSnmpResponse(ret,
                        "SPMCsvModifyAction$ blockOrUnblockSwitchPort()",
                        target.getErrorString());
            } else {
                // Other versions take a target from the factory pool, which is handed back at the
                // end. Only "v1" selects version 1; every other value uses 2c, and the sets use
                // the write community from the credential table.
                target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
                if (setSnmpVersionID.equals("v1")) {
                    target.setSnmpVersion(SnmpTarget.SNMP_VERSION_1);
                } else {
                    target.setSnmpVersion(SnmpTarget.SNMP_VERSION_2C);
                }
                target.setTargetHost(switchName);
                target.setWriteCommunity(deviceCredentialTable.get(
                        "writeCommunity") + "");
                target.setTimeout(timeout);
                target.setRetries(retries);
                target.setTargetPort(port);
            }

            // ifIndexList is comma separated, e.g. "3,7". For alias changes ifAliasList must have
            // at least as many entries, taken in the same order, so the first alias goes to index
            // 3 and the second to 7.
            StringTokenizer token = new StringTokenizer(ifIndexList, ",");
            StringTokenizer ifAliasToken = null;
            if (actionFrom != null && actionFrom.equals("modifyIfAlias")) {
                ifAliasToken = new StringTokenizer(ifAliasList, ",");
            }
            ArrayList<Integer> ifIndexIDs = new ArrayList();
            int errorCode = 0;
            boolean isAdminStatus = true;
            Integer ifStausValue = null;
            // Maps ifIndex text to the alias as entered, for the database update that runs once
            // all sets succeed.
            Map ifIndexAliasMap = new HashMap();
            while (token.hasMoreElements()) {
                String ifIndex = (String) token.nextToken();
                ifIndexIDs.add(new Integer(ifIndex));
                ifIndex = ifIndex.trim();
                logger.log(Level.WARNING, " blockOrUnblockSwitchPort() : ifIndex : {0}", ifIndex);
                if (actionFrom.equals("enablePort")) {
                    ifStausValue = new Integer(1);
                    target.setObjectID(".1.3.6.1.2.1.2.2.1.7." + ifIndex);
                    target.snmpSet("1");
                } else if (actionFrom.equals("modifyIfAlias")) {
                    // An alias change routes the database step to updateAliasNameToDB instead of
                    // the admin status update.
                    isAdminStatus = false;
                    target.setObjectID(".1.3.6.1.2.1.31.1.1.1.18." + ifIndex);
                    String ifAliasNameValue = (String) ifAliasToken.nextElement();
                    // The map keeps the alias as entered, so "Not Defined" is stored in the
                    // database while the device receives an empty string.
                    ifIndexAliasMap.put("" + ifIndex, ifAliasNameValue);
                    ifAliasNameValue = ifAliasNameValue.trim().equals("Not Defined") ? ""
                            : ifAliasNameValue;
                    target.snmpSet(ifAliasNameValue);
                } else {
                    ifStausValue = new Integer(2);
                    target.setObjectID(".1.3.6.1.2.1.2.2.1.7." + ifIndex);
                    target.snmpSet("2");
                }
                logger.log(Level.WARNING, " blockOrUnblockSwitchPort() : errorCode : {0}", errorCode);
                // Any positive error code ends the loop. Ports already set keep their new device
                // value, and the database step below is skipped.
                errorCode = target.getErrorCode();
                if (errorCode > 0) {
                    break;
                }
            }
            // isAdminStatus stays true unless an alias was written, so the admin status saved is
            // the last value set, 1 or 2.
            if (errorCode == 0) {
                if (isAdminStatus) {
                    updateIfStatus(switchName, switchID, ifIndexIDs, ifStausValue,
                            actionFrom);
                } else {
                    logger.log(Level.WARNING, " blockOrUnblockSwitchPort() : ifIndexAliasMap value is : {0} for switch : {1} : ", new Object[]{ifIndexAliasMap, switchName});
                    updateAliasNameToDB(switchName, switchID, ifIndexIDs, ifIndexAliasMap);
                }
            } else {
                // A non-null aliveness message, e.g. for an unreachable host, takes precedence
                // over the generic 2001 error.
                errorMessage = InputValidator.checkAliveness(switchName);
                if (errorMessage == null) {
                    errorMessage = StandardErrorCodes.getErrorString(2001, switchName);
                }
                logger.log(Level.WARNING, " blockRoguefConnectedPort() : errorMessage : {0}", errorMessage);
            }
            NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = I18nUtil.getMsg("webclient.addon.contactadmin", new Object[0]);
        }

        return errorMessage;
    }

    /**
     * Saves new aliases into SwitchPort.IFALIASNAME for the given indexes of one switch. The
     * resource id comes from SPMUtil, with SwitchPortMapperUseBean as a second source when that is
     * empty, and the audit entry is written only when an id was found. Each row takes the alias
     * found under its IFINDEX as text; e.g. a row with IFINDEX 12 uses key "12". Then the
     * DataObject is written back. A null switchID skips all of this, and errors are logged.
     */
    private void updateAliasNameToDB(String switchName, String switchID, ArrayList ifIndexList, Map ifIndexAliasMap) {
        logger.log(Level.WARNING, "updateAliasNameToDB() : Method called ");
        // The audit call takes a list, so the single alias map is wrapped in one.
        ArrayList ifIndexAliasList = new ArrayList();
        ifIndexAliasList.add(ifIndexAliasMap);
        try {
            logger.log(Level.INFO, "updateAliasNameToDB() : Switch ID -{0} for Switch {1} ", new Object[]{switchID, switchName});
            if (switchID != null) {
                String resID = SPMUtil.getSwitchResourceID(switchID);
                if (!SPMAPIUtil.isNotNull(resID)) {
                    resID = new SwitchPortMapperUseBean().getResourceID(switchID) + "";
                }
                if (SPMAPIUtil.isNotNull(resID)) {
                    Audit.traceSpmChanges("MODIFY_BULK_IFALIAS", switchName, resID, null, ifIndexAliasList, "SWITCH_INNER_LEVEL", WebClientUtilities.getLoggedInUserName());
                }
                SelectQuery query = new SelectQueryImpl(new Table("SwitchPort"));
                query.addSelectColumn(new Column(null, "*"));
                Criteria statusCriteria = new Criteria(new Column("SwitchPort", "IFINDEX"),
                        ifIndexList.toArray(new Integer[ifIndexList.size()]),
                        QueryConstants.IN);
                Criteria switchCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"),
                        resID, QueryConstants.EQUAL);
                statusCriteria = statusCriteria.and(switchCriteria);
                query.setCriteria(statusCriteria);
                logger.log(Level.WARNING, "query ::: {0}", RelationalAPI.getInstance().getSelectSQL(query));

                DataObject data = DataAccess.get(query);
                Iterator itr = data.getRows("SwitchPort", statusCriteria);
                while (itr.hasNext()) {
                    Row switchRow = (Row) itr.next();
                    String ifAliasName = (String) ifIndexAliasMap.get("" + switchRow.get("IFINDEX"));
                    switchRow.set("IFALIASNAME", ifAliasName);
                    data.updateRow(switchRow);
                }
                logger.log(Level.WARNING, "updateAliasNameToDB() : Data Object After update ifAlias Name {0} ", data);
                DataAccess.update(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.WARNING, "updateAliasNameToDB() : Exception  ", e);
        }
    }

    /**
     * Records an audit entry describing the enable or disable, then sets ADMINSTATUS to value on
     * the switch's SwitchPort rows whose IFINDEX is in the list. The audit is written even when
     * switchID is null, but the database update needs a switch id, which is first mapped to a
     * resource id. Errors are only logged.
     */
    private void updateIfStatus(String switchName, String switchID, ArrayList ifIndexList, Integer value, String actionFrom
    ) {
        try {
            logger.log(Level.WARNING, "updateIfStatus() : Method called ");
            String desc = " switch have been administratively disabled";
            if (actionFrom != null && actionFrom.equals("enablePort")) {
                desc = " switch have been administratively enabled";
            }
            Audit.traceSpmChanges("MODIFY_ADMIN_STATUS", switchName, switchID, desc, ifIndexList, "SWITCH_INNER_LEVEL", WebClientUtilities.getLoggedInUserName());

            if (switchID != null) {

                String resID = SPMUtil.getSwitchResourceID(switchID);
                UpdateQuery updateQuery = new UpdateQueryImpl("SwitchPort");
                updateQuery.setUpdateColumn("ADMINSTATUS", value);
                Criteria statusCriteria = new Criteria(new Column("SwitchPort", "IFINDEX"),
                        ifIndexList.toArray(new Integer[ifIndexList.size()]),
                        QueryConstants.IN);
                Criteria switchCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"),
                        resID, QueryConstants.EQUAL);
                statusCriteria = statusCriteria.and(switchCriteria);
                updateQuery.setCriteria(statusCriteria);
                DataAccess.update(updateQuery);

            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "updateIfStatus() : Exception ", e);
        }
    }
    /**
     * Deletes switches by name inside one transaction, skipping any switch whose STATUS is 1, the
     * value treated as a scan in progress. After each delete, if no other SPMInputConfig row
     * shares its SWITCH_ID, the OpUtilsResources row and the StaticProperty key spm_<id> are
     * removed too. The transaction commits once, after the loop, and the license cache is then
     * refreshed. SystemException and other exceptions roll back an active transaction;
     * NotSupportedException is only logged.
     */
    public void deleteSwitchBySwitchName(String[] switchNames) {
        try {
            int status;
            SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selectquery.addSelectColumn(new Column(null, "*"));
            // One transaction covers every name, so a failure on a later switch also undoes
            // earlier deletions in this call.
            DataAccess.getTransactionManager().begin();
            for(String switchName : switchNames) {
                logger.log(Level.INFO, "inside for loop deleteSwitchBySwitchName() for switch: {0}", switchName);
                Criteria c1 = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName, QueryConstants.EQUAL);
                selectquery.setCriteria(c1);
                DataObject dataObject = DataAccess.get(selectquery);
                Row switchRow = dataObject.getRow("SPMInputConfig", c1);
                status = (Integer) switchRow.get("STATUS");
                if (status == 1) {
                    logger.log(Level.WARNING, "Scanning switche(s) ...{0}", switchRow);
                    logger.log(Level.WARNING, "Switch(es) cannot be deleted when scanning is in progress for {0}", switchName);
                    continue;
                }
                dataObject.deleteRow(switchRow);
                Object resId = switchRow.get("SWITCH_ID");
                DataAccess.update(dataObject);
                // Counts the remaining config rows with the deleted row's SWITCH_ID, grouped and
                // kept only for counts above 0. No result row means nothing else points at that
                // resource. E.g. if two configs share SWITCH_ID 300, deleting one leaves a count
                // of 1 and the resource is kept.
                SelectQuery selquery = new SelectQueryImpl(new Table("SPMInputConfig"));
                selquery.addSelectColumn(new Column(null, "*").count());
                selquery.setCriteria(new Criteria(new Column("SPMInputConfig", "SWITCH_ID"), resId.toString(), QueryConstants.EQUAL));
                List groupList = new ArrayList();
                groupList.add(new Column("SPMInputConfig", "SWITCH_ID"));
                Criteria havingCri = new Criteria(new Column(null, "*").count(), "0", QueryConstants.GREATER_THAN);
                selquery.setGroupByClause(new GroupByClause(groupList, havingCri));
                String sql = RelationalAPI.getInstance().getSelectSQL(selquery);
                TableModel tm = SQLQueryAPI.getAsTableModel(sql, null);
                if (tm == null || tm.getRowCount() == 0) {
                    Criteria cr = new Criteria(new Column("OpUtilsResources", "RESOURCEID"), resId, QueryConstants.EQUAL);
                    DataAccess.delete("OpUtilsResources", cr);
                    Criteria cr1 = new Criteria(new Column("StaticProperty", "KEY"), "spm_" + resId, QueryConstants.EQUAL);
                    DataAccess.delete("StaticProperty", cr1);
                }
            }
            DataAccess.getTransactionManager().commit();
            OpUtilsLicenseManager.updateSPMLicenseCache();
        }catch(NotSupportedException ex){
            logger.log(Level.WARNING, "Exception in deleteSwitchBySwitchName() {0}", ex);
        }catch (SystemException ex) {
            try {
                if (DataAccess.getTransactionManager().getTransaction() != null) {
                    DataAccess.getTransactionManager().rollback();
                }
                logger.log(Level.WARNING, "Exception in deleteSwitchBySwitchName() {0}", ex);
            } catch (SystemException ex1) {
                logger.log(Level.WARNING, "Exception in deleteSwitchBySwitchName() inside catch {0}", ex1);
            }
        }catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in deleteSwitchBySwitchName() {0}", ex);
            try {
                if (DataAccess.getTransactionManager().getTransaction() != null) {
                    DataAccess.getTransactionManager().rollback();
                }
            } catch (SystemException ex1) {
                logger.log(Level.WARNING, "Exception in deleteSwitchBySwitchName() inside catch {0}", ex1);
            }
        }
    }
    
    /**
     * Deletes the switches chosen in the UI, by config id from configID or by switch name from
     * SwitchNameFrmTree, in one transaction. For each switch it checks the user's scope, skips it
     * if STATUS is 1, removes the SPMInputConfig row and tries to remove the mapped ManagedObject
     * device. Resource-level tables are cleared once no other config row uses the same SWITCH_ID.
     * Deleted names are audited; an exception rolls back, sets an error attribute and is rethrown
     * wrapped in RuntimeException.
     */
    public void deleteSwitch(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            int status;
            Long configID;
            OpUtilsLicenseManager.updateSPMLicenseCache();
            ArrayList<Long> idsList = new ArrayList();
            String[] ids = (String[]) IPAMAPIUtil.getParamValues(request,"configID");
            String[] switchfromTree = (String[]) IPAMAPIUtil.getParamValues(request,"SwitchNameFrmTree");
            // Tree names are used only when configID is absent; a non-null SwitchNameFrmTree
            // selects the name path, and ids is then read as switch names.
            if (ids == null) {
                ids = switchfromTree;
            }
            boolean isActionFrmTree = false;
            if (switchfromTree != null) {
                isActionFrmTree = true;
            } else {
                for (int i = 0; i < ids.length; i++) {
                    configID = new Long(ids[i]);
                    idsList.add(configID);
                }
            }
            // An empty configID list ends here with the nothing-selected message.
            if (ids == null || (ids.length == 0 && !isActionFrmTree)) {
                request.setAttribute("errorMessage", I18nUtil.getMsg("opu.common.NOTHING_IS_SELECTED_TO_DELETE", new Object[0]));
                return;
            }
            int length = ids.length;
            SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selectquery.addSelectColumn(new Column("SPMInputConfig", "*"));
            // Stays at the success key unless a scanning switch is skipped; that swaps in the
            // translated scanning message, which is set on the request after the commit.
            String errMsg = "opu.common.DELETED_SUCCESSFULLY";

            DataAccess.getTransactionManager().begin();
            ArrayList switchesList = new ArrayList();
            Criteria c1 = null;
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            for (int i = 0; i < length; i++) {
                // On the name path, scope is checked against the config id found for the name. A
                // switch not mapped to the user is skipped with a contact-admin message, while the
                // other switches in the batch still proceed.
                if (isActionFrmTree) {
                    configID = new Long(SPMUtil.getConfigIDWithSwitchName(ids[i]));
                    c1 = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"),
                            ids[i], QueryConstants.EQUAL);

                    if (!opuscopeuser.isSPMSwitchAssociateWithUser(Long.valueOf(SPMUtil.getConfigID(ids[i] + "") + ""))) {
                        logger.log(Level.WARNING, "delete switch - switch name : {0} Failure Msg: {1}", new Object[]{ids[i], "This switch is not mapped to this user"});
                        request.setAttribute("errorMessage", I18nUtil.getMsg("webclient.addon.contactadmin", new Object[0]));
                        continue;
                    }
                } else {
                    configID = new Long(ids[i]);
                    if (!opuscopeuser.isSPMSwitchAssociateWithUser(configID)) {
                        logger.log(Level.WARNING, "delete switch - switch id : {0} Failure Msg: {1}", new Object[]{ids[i], "This switch is not mapped to this user"});
                        request.setAttribute("errorMessage", I18nUtil.getMsg("webclient.addon.contactadmin", new Object[0]));
                        continue;
                    }
                    c1= new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), configID, QueryConstants.EQUAL);
                }
                selectquery.setCriteria(c1);
                DataObject dataObject = DataAccess.get(selectquery);
                Row switchRow = dataObject.getRow("SPMInputConfig", c1);
                // A selected switch that no longer exists rolls back every deletion made so far in
                // this request and returns without setting an error attribute.
                if(switchRow == null) {
                    DataAccess.getTransactionManager().rollback();
                    return;
                }
                status = (Integer) switchRow.get("STATUS");
                if (status == 1) {
                    errMsg = I18nUtil.getMsg("opu.spm.SWITCHES_CANNOT_DELETE_WHEN_SCANNING", new Object[0]);
                    logger.log(Level.WARNING, "Scanning switche(s) ...{0}", switchRow);
                    continue;
                }
                dataObject.deleteRow(switchRow);
                switchesList.add(switchRow.get("SWITCHNAME"));
                Object resId = switchRow.get("SWITCH_ID");
                Long configId = Long.parseLong("" + switchRow.get("CONFIG_ID"));
                // Remove the mapped device from ManagedObject as well
                try {
                    // Only when running as OpUtils: the OPMToSPMMapping row for this config id
                    // gives a MOID, and the NAME of that ManagedObject is deleted through
                    // DiscoverySettingsApi, using the user id from the thread-local API
                    // properties. Error code 2 is logged as success. Any failure in this block is
                    // logged and does not stop the switch deletion.
                    if (NmsUtil.isOpUtils) {
                        Properties userProps = (Properties) APIThreadLocal.get();
                        String userId = userProps.getProperty("USERID");
                        Criteria mappingCriteria = new Criteria(new Column("OPMToSPMMapping",
                                "CONFIGID"), configId, QueryConstants.EQUAL);
                        DataObject dataObj = DataAccess.get("OPMToSPMMapping",
                                mappingCriteria);
                        if (dataObj != null && dataObj.size("OPMToSPMMapping") > 0) {
                            Row mappingRow = dataObj.getFirstRow("OPMToSPMMapping");
                            Long moId = Long.parseLong("" + mappingRow.get("MOID"));
                            Criteria moCriteria = new Criteria(new Column("ManagedObject", "MOID"),
                                    moId, QueryConstants.EQUAL);
                            DataObject moDataObj = DataAccess.get("ManagedObject", moCriteria);
                            if (moDataObj != null && moDataObj.size("ManagedObject") > 0) {
                                Row moRow = moDataObj.getFirstRow("ManagedObject");
                                String deviceName = "" + moRow.get("NAME");
                                int errCode = DiscoverySettingsApi.deleteObject(userId, deviceName);
                                if (errCode == 2) {
                                    logger.log(Level.WARNING, "Success :: Going to delete entry in ManagedObject");
                                } else {
                                    logger.log(Level.WARNING, "Failure :: Unable to delete entry in ManagedObject");
                                }
                            } else {
                                logger.log(Level.WARNING, "ManagedObject entry missed in OPMTOSPMMAPPING table :: OpUtils Standalone");
                            }
                        } else {
                            logger.log(Level.WARNING, "OpUtils Installation : Trying to delete device in SPM : MOID Mapping not present");
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception while trying to delete device entry in ManagedObject");
                    ex.printStackTrace();
                }
                // The config row deletion is written only after the device removal attempt.
                DataAccess.update(dataObject);
                // With server role 2, the distribution layer is also asked to remove this
                // resource's data centrally.
                if (NmsUtil.getServerRole() == 2) {
                    new OputilsDistributionUtil().deleteSPMDataInCentral(new Criteria(new Column("OpUtilsResources", "RESOURCEID"), resId, QueryConstants.EQUAL));
                }
                SelectQuery selquery = new SelectQueryImpl(new Table("SPMInputConfig"));
                selquery.addSelectColumn(new Column(null, "*").count());
                selquery.setCriteria(new Criteria(new Column("SPMInputConfig", "SWITCH_ID"), resId.toString(), QueryConstants.EQUAL));
                List groupList = new ArrayList();
                groupList.add(new Column("SPMInputConfig", "SWITCH_ID"));
                Criteria havingCri = new Criteria(new Column(null, "*").count(), "0", QueryConstants.GREATER_THAN);
                selquery.setGroupByClause(new GroupByClause(groupList, havingCri));
                String sql = RelationalAPI.getInstance().getSelectSQL(selquery);
                TableModel tm = SQLQueryAPI.getAsTableModel(sql, null);
                // When the resource is no longer used, interface, port, VLAN and spm_<id> static
                // property rows are deleted too; a failure in one delete is ignored so the others
                // still run.
                if (tm == null || tm.getRowCount() == 0) {
                    Criteria cr = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), resId, QueryConstants.EQUAL);
                    try {
                        DataAccess.delete("OpUtilsSNMPInterface", cr);
                        DataAccess.delete("SwitchPort", new Criteria(new Column("SwitchPort", "RESOURCEID"), resId, QueryConstants.EQUAL));
                    } catch(Exception e) {
                        // do nothing
                    }
                    cr = new Criteria(new Column("SPMVlan", "RESOURCEID"), resId, QueryConstants.EQUAL);
                    try {
                        DataAccess.delete("SPMVlan", cr);
                    } catch(Exception e) {
                        // do nothing
                    }
                    Criteria cr1 = new Criteria(new Column("StaticProperty", "KEY"), "spm_" + resId, QueryConstants.EQUAL);
                    try {
                        DataAccess.delete("StaticProperty", cr1);
                    } catch(Exception e) {
                        // do nothing
                    }
                }
            }
            // Each audit entry lists at most ten names: e.g. 23 deleted switches give three
            // entries of 10, 10 and 3 names, with the brackets stripped from each list's text.
            String i18nArgsL = switchesList.toString();
            String source = "opu.common.OTHERS";
            if (switchesList.size() > 10) {
                ArrayList switchesList1 = new ArrayList();
                for (int i = 0; i < switchesList.size(); i++) {
                    switchesList1.add(switchesList.get(i));
                    if (switchesList1.size() == 10) {
                        new Audit().addAuditData("SWITCH_PORT_MAPPER", 3, source, 
                                "switch(es) has been deleted", "opu.audit.SWITCH_DELETED",
                                switchesList1.toString().substring(1, switchesList1.toString().length() - 1), 
                                (String) request.getSession().getAttribute("userName"));
                        switchesList1 = new ArrayList();
                    }

                }
                if (switchesList1.size() != 0) {
                    new Audit().addAuditData("SWITCH_PORT_MAPPER", 3, source, 
                            "switch(es) has been deleted", "opu.audit.SWITCH_DELETED", 
                            switchesList1.toString().substring(1, switchesList1.toString().length() - 1), 
                            (String) request.getSession().getAttribute("userName"));
                }
            } else {
                // With exactly one switch the source is that list's text, e.g. "[sw1]"; otherwise
                // the shared source key is kept. When every switch was skipped, one entry is still
                // written with "[]".
                if (switchesList.size() == 1) {
                    source = i18nArgsL;
                }
                new Audit().addAuditData("SWITCH_PORT_MAPPER", 3, source, 
                        "Switch(es) has been deleted", "opu.audit.SWITCH_DELETED", 
                        i18nArgsL, (String) request.getSession().getAttribute("userName"));
            }
            DataAccess.getTransactionManager().commit();
            OpUtilsLicenseManager.updateSPMLicenseCache();

            // Only the scanning message is set here; any contact-admin message set earlier in the
            // loop stays in place.
            if (IPAMAPIUtil.isNotNull(errMsg) && !(errMsg.equals("opu.common.DELETED_SUCCESSFULLY"))) {
                request.setAttribute("errorMessage", errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (DataAccess.getTransactionManager().getTransaction() != null) {
                    DataAccess.getTransactionManager().rollback();
                }
                request.setAttribute("errorMessage", 
                        I18nUtil.getMsg("opu.spm.ERROR_WHILE_DELETE_SWITCH", " "));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            throw new RuntimeException(e);
        }
    }

    public void modifyMultiSwitchInputs(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int count = 0;
        HashMap errorHashMap = new HashMap();
        try {
            String configIDs = request.getParameter("configId");
            ArrayList configIDsList = new ArrayList();
            StringTokenizer stArr = new StringTokenizer(configIDs, ",");

            String switchIPs = request.getParameter("switchIP");
            ArrayList switchIPsList = new ArrayList();
            StringTokenizer stArr1 = new StringTokenizer(switchIPs, ",");

            OpUtilsUserScopeUtil opuUserScope = new OpUtilsUserScopeUtil();

            while (stArr.hasMoreTokens()) {
                String temp = stArr.nextToken();
                Long configid = new Long(temp);
                // switchIP must have at least as many entries as configId, because one IP token is
                // taken for each id.
                String switchip = stArr1.nextToken();
                if (opuUserScope.isSPMScopeUser() && (!opuUserScope.isSPMSwitchAssociateWithUser(configid))) {
                    logger.log(Level.WARNING, "Modify Switch :: This switchIP: {0} is not associated with this user", new Object[]{switchip});
                    errorHashMap.put(switchip, I18nUtil.getMsg("webclient.addon.contactadmin", new Object[0]));
                    continue;
                }
                configIDsList.add(configid);
                switchIPsList.add(switchip);
            }
            // group association check
            String treeID = request.getParameter("parentID");
            // A group outside the user's scope stops the method here, and the finally block still
            // reports the error map.
            if (opuUserScope.isSPMScopeUser() && (!opuUserScope.isSPMGroupAssociateWithUser(new Long(treeID)))) {
                errorHashMap.put("Group ID",I18nUtil.getMsg("webclient.addon.contactadmin", new Object[0]));
                return;
            }
            
            // The text "null" from the client counts as no group.
            if(treeID != null && !treeID.equals("null") && !treeID.equals("")){
                modifySPMTreeGroups(configIDsList, treeID.trim());
            }
            logger.log(Level.WARNING, "modifyMultiSwitchInputs() with group name - {0}", new Object[]{treeID});
            String snmpCred = request.getParameter("credentialName");
            if (SPMAPIUtil.isNotNull(snmpCred)) {
                int size = switchIPsList.size();
                for (int i = 0; i < size; i++) {
                    count++;
                    String errorMessage = "";
                    String switchIP = (String) switchIPsList.get(i);
                    Long configID = (Long) configIDsList.get(i);

                    String snmpVersion = null;
                    String switchCommunity = null;
                    Hashtable snmpV3Credentials = null;

                    List<String> credList = new ArrayList<String>();
                    // Credentials are tried in the order listed, and the first one that answers is
                    // used.
                    if (snmpCred != null && !"".equals(snmpCred)) {
                        String[] snmpCredentialsSelected = snmpCred.split(",");
                        credList.addAll(Arrays.asList(snmpCredentialsSelected));
                    }
                    String deviceCredential = null;
                    for (String credential : credList) {
                        CredentialTest credentialTest = new CredentialTest();
                        String result = credentialTest.checkSnmp(switchIP, credential);
                        if (result != null && result.equalsIgnoreCase("true")) {
                            deviceCredential = credential;
                            logger.log(Level.WARNING, "Device ({0}) success for the device ", new Object[]{switchIP});
                            break;
                        }
                    }

                    // Only if no credential passed the quick check is the whole list tried again
                    // with the configured retries.
                    if (deviceCredential == null) {
                        // Going to Test Credential with configured Configured Retries
                        logger.log(Level.WARNING, "Going to Test Credential with configured Configured Retries, Since Selected SNMP Credentials not passed for the device {0}", switchIP);
                        for (String credential : credList) {
                            CredentialTest credentialTest = new CredentialTest();
                            String result = credentialTest.checkSnmpWithRetries(switchIP, credential).getProperty("result");
                            if (result != null && result.equalsIgnoreCase("true")) {
                                deviceCredential = credential;
                                logger.log(Level.WARNING, "WITH SNMP RETRIES ::: Device Credential" + "success for the device {0}", new Object[]{switchIP});
                                break;
                            }
                        }
                    }
                    if (deviceCredential == null) {
                        logger.log(Level.WARNING, "Modify Switch :: Selected Credenetials not passed in Modify Switch in SPM switchIP:{0}", new Object[]{switchIP});
                        errorHashMap.put(switchIP, I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP", new Object[0]));
                        // A switch with no working credential keeps its stored SNMP settings but
                        // stays in configIDsList, so the bulk update below still applies to it.
                        continue;
                    } else {
                        DataObject snmpCredDO = CredentialsUtil.getInstance().getSnmpCredentialDO(deviceCredential);
                        boolean isV1V2 = false;
                        Row snmpRow = null;
                        Object credentialId = null;
                        // The credential's stored rows decide the starting version: a
                        // SNMPV3CREDENTIALDETAILS row means v3; otherwise a SnmpCredentialDetails
                        // row means v1 or v2, using its read community.
                        if (!snmpCredDO.isEmpty()) {
                            credentialId = snmpCredDO.getRow("CredentialManager").get("CREDENTIALID");
                            if ((snmpRow = snmpCredDO.getRow("SNMPV3CREDENTIALDETAILS")) != null) {
                                isV1V2 = false;
                                snmpVersion = "snmpV3";
                            } else if ((snmpRow = snmpCredDO.getRow("SnmpCredentialDetails")) != null) {
                                isV1V2 = true;
                                snmpVersion = "snmpV2";
                            }
                        }
                        if (isV1V2) {
                            switchCommunity = (String) snmpRow.get("READCOMMUNITY");
                        }
                        logger.log(Level.INFO, "modifySwitchInputs : switchIP-{0},  snmpVersion-->{1}", new Object[]{switchIP, snmpVersion});
                        if (!isV1V2) {
                            // Case of V3
                            String authProtocol = (String) snmpRow.get("AUTHPROTOCOL");
                            String privProtocol = (String) snmpRow.get("PRIVPROTOCOL");
                            String authPassword = (String) snmpRow.get("AUTHPASSWORD");
                            String privPassword = (String) snmpRow.get("PRIVPASSWORD");
                            String username = (String) snmpRow.get("USERNAME");
                            String coname = (String) snmpRow.get("CONTEXTNAME");

                            snmpV3Credentials = getSnmpV3Settings(switchIP, username, coname, authProtocol, authPassword, privProtocol, privPassword);
                            errorMessage = SPMUtil.validateSwitchAndRouterNew(snmpV3Credentials);
                        } else {
                            // v2 is tried first and v1 only if v2 fails. E.g. a device that
                            // answers only v1 ends with snmpVersion "snmpV1" and no error.
                            errorMessage = SPMUtil.validateSwitchAndRouterNew(switchIP, switchCommunity, "snmpV2");
                            if (errorMessage != null) {
                                logger.log(Level.WARNING, "Switch not RESPONDING TO SNMP V2 : {0} || Error Message :: {1}", new Object[]{switchIP, errorMessage});
                                errorMessage = SPMUtil.validateSwitchAndRouterNew(switchIP, switchCommunity, "snmpV1");
                                if (errorMessage != null) {
                                    logger.log(Level.WARNING, "Switch not RESPONDING TO SNMP V1 : {0} || Error Message :: {1}", new Object[]{switchIP, errorMessage});
                                } else {
                                    snmpVersion = "snmpV1";
                                }
                            } else {
                                snmpVersion = "snmpV2";

                            }
                        }
                        // A validation error is recorded, and this switch's row is not changed.
                        if (SPMAPIUtil.isNotNull(errorMessage)) {
                            logger.log(Level.WARNING, "Modify Switch :: switchIP:{0} errorMessage:{1}", new Object[]{switchIP, errorMessage});
                            errorHashMap.put(switchIP, errorMessage);
                        } else {
                            SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
                            selectquery.addSelectColumn(new Column(null, "*"));

                            Criteria c1 = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), configID, QueryConstants.EQUAL);
                            selectquery.setCriteria(c1);
                            Join join = new Join("SPMInputConfig", "SPMSubnets", new String[]{"CONFIG_ID"},
                                    new String[]{"SUB_SWITCHID"}, Join.LEFT_JOIN);
                            selectquery.addJoin(join);
                            DataObject dataObject = DataAccess.get(selectquery);

                            // The switch's existing SPMSubnets rows are removed in this save, and
                            // none are added back on this path.
                            Criteria spmsubnetCriteria = new Criteria(new Column("SPMSubnets", "SUB_SWITCHID"), configID, QueryConstants.EQUAL);
                            dataObject.deleteRows("SPMSubnets", spmsubnetCriteria);
                            Row switchRow = dataObject.getRow("SPMInputConfig");
                            switchRow.set("SWITCHNAME", switchIP.trim());
                            if (SPMAPIUtil.isNotNull(snmpVersion)) {
                                if (credentialId != null) {
                                    switchRow.set("CREDENTIALID", credentialId);
                                }
                                snmpVersion = snmpVersion.trim();
                                // The version text maps to SNMP_VERSION 3, 2 or 1; any other text
                                // falls to 1.
                                if (snmpVersion.equals("snmpV3")) {
                                    switchRow.set("SNMP_VERSION", new Integer(3));
                                } else if (snmpVersion.equals("snmpV2")) {
                                    switchRow.set("SNMP_VERSION", new Integer(2));
                                } else {
                                    switchRow.set("SNMP_VERSION", new Integer(1));
                                }
                            }

                            dataObject.updateRow(switchRow);
                            DataAccess.update(dataObject);
                        }
                    }
                }
            }
            UpdateQuery updateQuery = new UpdateQueryImpl("SPMInputConfig");
            // Applies to every kept id, including those whose credential test failed and those
            // handled when no credential was given.
            Criteria c1 = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), configIDsList.toArray(new Long[configIDsList.size()]), QueryConstants.IN);
            updateQuery.setCriteria(c1);

            
            String owner = WebClientUtilities.getUserName(request);
            owner = (owner == null) ? CommonUtil.getDefaultAdminUser() : owner;

            // Here an absent parameter means 0: only the text true, in any case, sets SYSDETAILS
            // or ARPDETAILS to 1.
            String sysDetails = request.getParameter("sysDetails");
            String arpDetails = request.getParameter("arpDetails");
            Integer statusFromClient = new Integer(0);
            if ((sysDetails != null) && (sysDetails.equalsIgnoreCase("true"))) {
                statusFromClient = new Integer(1);
            }
            updateQuery.setUpdateColumn("SYSDETAILS", statusFromClient);
            statusFromClient = new Integer(0);
            if ((arpDetails != null) && (arpDetails.equalsIgnoreCase("true"))) {
                statusFromClient = new Integer(1);
            }
            updateQuery.setUpdateColumn("ARPDETAILS", statusFromClient);
            updateQuery.setUpdateColumn("OWNER", owner);
            
            logger.log(Level.WARNING, "modifyMultiSwitchInputs() updateQuery: {0}", updateQuery);
            DataAccess.update(updateQuery);
            String actionFromFlag = request.getParameter("actionFromFlag");
            // actionFromFlag must be present; only refreshSwitch starts a background rescan of the
            // kept ids.
            if (actionFromFlag.equals("refreshSwitch")) {
                new SPMRefreshThread("refreshSwitch", configIDsList);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "modifyMultiSwitchInputs() Exception occured: {0}",e);
        }finally{
            try {
                // count is the number of switches that went through credential testing. Total is
                // taken back out so that the error count covers only failed entries. A
                // notification goes to all connected sessions only when something failed; e.g. 5
                // tried with 2 failures sends Total 5 and errorCount 2.
                errorHashMap.put("Total", count);
                logger.log(Level.WARNING, "modifyMultiSwitchInputs :: errorHashMap :: {0}", errorHashMap);
                JSONObject notifObj = new JSONObject();
                Object total = errorHashMap.remove("Total");
                Object errorCount = errorHashMap.size();
                if(errorHashMap.size() > 0){
                    JSONObject errorJson = new JSONObject();
                    errorJson.put("title", I18nUtil.getMsg("opu.spm.SPMUpdatedSummary"));
                    errorJson.put("failedswitches", errorHashMap);
                    errorJson.put("Total", total);
                    errorJson.put("errorCount", errorCount);
                    logger.log(Level.WARNING, "SPMUtil :: modifyMultiSwitchInputs startSPMCSVImportAction() :: errorJson with count :: {0}", errorJson.toString());
                    notifObj.put("spmImportErrorHashMap", errorJson.toString());
                    PNSProvider.sendToAllConnectedSessions(notifObj.toString());
                }
            } catch(Exception e){
                logger.log(Level.WARNING, "Exception occurred while adding errorHashMap to spmImportErrorHashMap in SPMAPIUtil.java");
                e.printStackTrace();
            }

        }
    }

    /**
     * Edits one switch. It checks the user's scope, resolves the parent group, moves the switch
     * there and tests the listed credentials. It then saves name, credential, version, owner,
     * detail flags and ping-sweep subnets to SPMInputConfig and SPMSubnets. With updateAndScan
     * true it then scans the switch on the request thread. A validation failure only sets
     * errorMessage, and the row is still saved.
     */
    public void modifySwitchInputs(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String configValue = request.getParameter("configId");
        Long configID = new Long(configValue);
        OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
        if (!opuscopeuser.isSPMSwitchAssociateWithUser(configID)) {
            request.setAttribute("errorMessage", I18nUtil.getMsg("webclient.addon.contactadmin", new Object[0]));
            return;
        }
        String switchIP = request.getParameter("switchIP");

        logger.log(Level.WARNING, "modifySwitchInputs : spmconfigID--> {0} switchIP-->{1}", new Object[]{configID, switchIP});

        String newGroupName = request.getParameter("newgroupname");
        String parentId = null;

        // A new group name is looked up in SPMTreeGroups, created through SPMTreeAction when
        // missing, and its GID becomes the parent. A lookup failure leaves parentId null, which
        // then falls back to group 2.
        if (SPMAPIUtil.isNotNull(newGroupName)) {

            try {
                SelectQuery query = new SelectQueryImpl(new Table("SPMTreeGroups"));
                Criteria criteria = new Criteria(new Column("SPMTreeGroups", "GROUPNAME"), newGroupName, QueryConstants.EQUAL);
                query.setCriteria(criteria);
                query.addSelectColumn(new Column(null, "*"));
                DataObject dataObj = DataAccess.get(query);
                if (dataObj.isEmpty() || dataObj.size("SPMTreeGroups") == 0) {
                    SPMTreeAction spmTreeAction = new SPMTreeAction();
                    parentId = spmTreeAction.addNewGroup(request, response);
                } else {
                    parentId = dataObj.getValue("SPMTreeGroups", "GID", criteria) + "";
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured in getting Parent id in SPMRequestHandler.java ==>{0} ", ex);
                ex.printStackTrace();
            }
        } else {
            parentId = request.getParameter("parentID");
        }
        // Group "2" is the fallback parent; updateDiscoverSwitchPIDInSPMTree also moves switches
        // to that id.
        parentId = (!SPMAPIUtil.isNotNull(parentId) ? "2" : parentId);
        if (SPMAPIUtil.isNotNull(configValue)) {
            ArrayList configList = new ArrayList();
            configList.add(configID);
            modifySPMTreeGroups(configList, parentId);
        }

        String snmpCred = request.getParameter("credentialName");
        // The credential list arrives URL-encoded and is decoded as UTF-8 before it is split on
        // commas.
        String decodedSnmpCred = URLDecoder.decode(snmpCred, StandardCharsets.UTF_8.name());
        String snmpVersion = null;
        String switchCommunity = null;
        Hashtable snmpV3Credentials = null;
        Object credentialId = null;
        if (SPMAPIUtil.isNotNull(decodedSnmpCred)) {
            List<String> credList = new ArrayList<String>();
            if (decodedSnmpCred != null && !"".equals(decodedSnmpCred)) {
                String[] snmpCredentialsSelected = decodedSnmpCred.split(",");
                credList.addAll(Arrays.asList(snmpCredentialsSelected));
            }

            String deviceCredential = null;
            for (String credential : credList) {
                CredentialTest credentialTest = new CredentialTest();
                String result = credentialTest.checkSnmp(switchIP, credential);
                if (result != null && result.equalsIgnoreCase("true")) {
                    deviceCredential = credential;
                    logger.log(Level.WARNING, "Device  ({0}) success for the device ", new Object[]{switchIP});
                    break;
                }
            }
            if (deviceCredential == null) {
                logger.log(Level.WARNING, "Going to Test Credential with configured Configured Retries, Since Selected SNMP Credentials not passed for the device {0}", switchIP);
                for (String credential : credList) {
                    CredentialTest credentialTest = new CredentialTest();
                    String result = credentialTest.checkSnmpWithRetries(switchIP, credential).getProperty("result");
                    if (result != null && result.equalsIgnoreCase("true")) {
                        deviceCredential = credential;
                        logger.log(Level.WARNING, "WITH SNMP RETRIES ::: Device success for the device {0}", new Object[]{switchIP});
                        break;
                    }
                }
            }

            // If no credential passes, the edit ends before anything is saved.
            if (deviceCredential == null) {
                logger.log(Level.WARNING, "Modify Switch :: Selected Credenetials not passed in Modify Switch in SPM " + switchIP);
                request.setAttribute("errorMessage", I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP", new Object[0]));
                return;
            }

            DataObject snmpCredDO = CredentialsUtil.getInstance().getSnmpCredentialDO(deviceCredential);
            boolean isV1V2 = false;
            Row snmpRow = null;
            if (!snmpCredDO.isEmpty()) {
                // credentialId is written to CREDENTIALID below only when a version was also
                // found.
                credentialId = snmpCredDO.getRow("CredentialManager").get("CREDENTIALID");
                if ((snmpRow = snmpCredDO.getRow("SNMPV3CREDENTIALDETAILS")) != null) {
                    isV1V2 = false;
                    snmpVersion = "snmpV3";
                } else if ((snmpRow = snmpCredDO.getRow("SnmpCredentialDetails")) != null) {
                    isV1V2 = true;
                    snmpVersion = "snmpV2";
                }
            }
            if (isV1V2) {
                switchCommunity = (String) snmpRow.get("READCOMMUNITY");
            }
            logger.log(Level.INFO, "modifySwitchInputs : switchIP-{0},  snmpVersion-->{1}", new Object[]{switchIP, snmpVersion});
            String errorMessage = null;
            if (!isV1V2) {
                String authProtocol = (String) snmpRow.get("AUTHPROTOCOL");
                String privProtocol = (String) snmpRow.get("PRIVPROTOCOL");
                String authPassword = (String) snmpRow.get("AUTHPASSWORD");
                String privPassword = (String) snmpRow.get("PRIVPASSWORD");
                String username = (String) snmpRow.get("USERNAME");
                String coname = (String) snmpRow.get("CONTEXTNAME");

                snmpV3Credentials = getSnmpV3Settings(switchIP, username, coname, authProtocol, authPassword, privProtocol, privPassword);
                logger.log(Level.INFO, "modifySwitchInputs : snmpV3Credentials-{0}", new Object[]{snmpV3Credentials});
                errorMessage = SPMUtil.validateSwitchAndRouterNew(snmpV3Credentials);
            } else {
                errorMessage = SPMUtil.validateSwitchAndRouterNew(switchIP, switchCommunity, "snmpV2");
                if (errorMessage != null) {
                    logger.log(Level.WARNING, "Switch not RESPONDING TO SNMP V2 : {0} || Error Message :: {1}", new Object[]{switchIP, errorMessage});
                    errorMessage = SPMUtil.validateSwitchAndRouterNew(switchIP, switchCommunity, "snmpV1");
                    if (errorMessage != null) {
                        logger.log(Level.WARNING, "Switch not RESPONDING TO SNMP V1 : {0} || Error Message :: {1}", new Object[]{switchIP, errorMessage});
                    } else {
                        snmpVersion = "snmpV1";
                    }
                } else {
                    snmpVersion = "snmpV2";
                }
            }

            // The error is only reported; the save below still runs with snmpV3 or snmpV2 as taken
            // from the credential.
            if (SPMAPIUtil.isNotNull(errorMessage)) {
                request.setAttribute("errorMessage", errorMessage);
            }

        }

        String sysDetails = request.getParameter("sysDetails");
        String arpDetails = request.getParameter("arpDetails");

        Vector ipList = new Vector();
        Vector maskList = new Vector();

        // Collects the names of the ipAddress and mask parameters, which updatePingSweepData later
        // pairs up.
        constructParamList(ipList, maskList, request);

        SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
        selectquery.addSelectColumn(new Column(null, "*"));

        Criteria c1 = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), configID, QueryConstants.EQUAL);
        selectquery.setCriteria(c1);
        Join join = new Join("SPMInputConfig", "SPMSubnets", new String[]{"CONFIG_ID"},
                new String[]{"SUB_SWITCHID"}, Join.LEFT_JOIN);
        selectquery.addJoin(join);
        DataObject dataObject = DataAccess.get(selectquery);

        // This switch's existing subnets are always removed. They come back only through
        // updatePingSweepData when ping sweep is enabled, so disabling it also clears them.
        Criteria spmsubnetCriteria = new Criteria(new Column("SPMSubnets", "SUB_SWITCHID"), configID, QueryConstants.EQUAL);
        dataObject.deleteRows("SPMSubnets", spmsubnetCriteria);

        Row switchRow = dataObject.getRow("SPMInputConfig");
        switchRow.set("SWITCHNAME", switchIP.trim());
        if (SPMAPIUtil.isNotNull(snmpVersion)) {
            if (credentialId != null) {
                switchRow.set("CREDENTIALID", credentialId);
            }

            snmpVersion = snmpVersion.trim();
            if (snmpVersion.equals("snmpV3")) {
                switchRow.set("SNMP_VERSION", new Integer(3));
            } else if (snmpVersion.equals("snmpV2")) {
                switchRow.set("SNMP_VERSION", new Integer(2));
            } else {
                switchRow.set("SNMP_VERSION", new Integer(1));
            }
        }
        // OWNER becomes the requesting user, or the default admin user when the request has none.
        String owner = WebClientUtilities.getUserName(request);
        owner = (owner == null) ? CommonUtil.getDefaultAdminUser() : owner;
        switchRow.set("OWNER", owner);

        // Here an absent parameter means 1: only the text false turns SYSDETAILS or ARPDETAILS
        // off, the reverse of the bulk edit.
        Integer getSysDetails = new Integer(1);
        if ((sysDetails != null) && (sysDetails.equalsIgnoreCase("false"))) {
            getSysDetails = new Integer(0);
        }
        switchRow.set("SYSDETAILS", getSysDetails);
        getSysDetails = new Integer(1);
        if ((arpDetails != null) && (arpDetails.equalsIgnoreCase("false"))) {
            getSysDetails = new Integer(0);
        }
        switchRow.set("ARPDETAILS", getSysDetails);

        String snmpPingSweepEnable = request.getParameter("snmpPingSweepEnable");
        logger.log(Level.INFO, "modifySwitchInputs() :  snmpPingSweepEnable-->{0}", new Object[]{snmpPingSweepEnable});
        // SNMPSWEEPENABLED is 1 only for the exact text true after trimming.
        if ((snmpPingSweepEnable != null) && ((snmpPingSweepEnable.trim().equals("true")))) {
            switchRow.set("SNMPSWEEPENABLED", new Integer(1));
            updatePingSweepData(ipList, maskList, dataObject, request, configID);
            logger.log(Level.INFO, "modifySwitchInputs() in side if updatePingSweepData. :  dataObject-->{0}", new Object[]{dataObject});
            ipList.clear();
            maskList.clear();
        } else {
            switchRow.set("SNMPSWEEPENABLED", new Integer(0));
            ipList.clear();
            maskList.clear();
        }
        dataObject.updateRow(switchRow);
        // One update writes the switch row, the subnet deletions and any new subnet rows together.
        DataAccess.update(dataObject);
        String updatescan = request.getParameter("updateAndScan");
        // The scan here runs on the request thread with only the switch row and no subnet rows,
        // passing true as the third argument; its exceptions are logged at info level.
        if (updatescan != null && updatescan.equals("true")) {
            DataObject data = DataAccess.constructDataObject();
            data.addRow(switchRow);
            Map spmBackupcsvDetails = SPMCsvExport.getSPMBackupDetails();
            spmBackupcsvDetails.put("IS_SCHEDUL_GRP_SCAN", Boolean.FALSE);
            try {
                SPMDataFetchBean spmBean = new SPMDataFetchBean();
                spmBean.getStaticProperty();
                ArrayList listenerList = new ArrayList();
                SPMCommonUtil.getIPofOpUtilsMachine();
                spmBean.scanSwitch(data, listenerList, true, spmBackupcsvDetails);
            } catch (Exception e) {
                logger.log(Level.INFO, "modifySwitchInputs  : Error ", new Object[]{e});
            }
        }
    }

    /**
     * Sorts request parameter names into two lists: names containing ipAddress go to ipList, and
     * names containing mask but not netmask go to maskList. Names are stored, not values, e.g.
     * "ipAddress1" and "mask1". Errors are logged, and the lists keep whatever was already added.
     */
    public static void constructParamList(Vector ipList, Vector maskList, HttpServletRequest request) {
        try {
            Enumeration e = request.getParameterNames();
            while (e.hasMoreElements()) {
                String parameterName = e.nextElement().toString().trim();
                    if(parameterName.contains("ipAddress")){
                        ipList.add(parameterName);
                    }else if(parameterName.contains("mask") && !parameterName.contains("netmask")){
                        maskList.add(parameterName);
                    }
                }

            logger.log(Level.INFO, "contructParamList() :  ipList-->{0} maskList-->{1}", new Object[]{ipList, maskList});
        } catch (Exception e) {
            logger.log(Level.WARNING, "contructParamList() : Exception part {0} ", e);
        }
    }

    /**
     * Builds the v3 settings table used by validation. Protocols that IPAMAPIUtil.isNull reports,
     * or that are "none", become empty strings, and a context name it reports as null becomes
     * empty. securityLevel is -1 without a user name, 0 with a user name, 1 when an auth password
     * is also present, and 3 when a privacy password is present too; 2 is never produced. E.g.
     * user "u" with auth password "a" and no privacy password gives 1.
     */
    public Hashtable getSnmpV3Settings(String switchIP, String userName, String coname, String authProtocol, String authPassword,
            String privProtocol, String privPassword) {
        Hashtable snmpV3Credentials = new Hashtable();
        try {
            if (IPAMAPIUtil.isNull(authProtocol) || (authProtocol != null) && (authProtocol.trim().equals("none"))) {
                authProtocol = "";
            }
            if (IPAMAPIUtil.isNull(privProtocol) || ((privProtocol != null) && (privProtocol.trim().equals("none")))) {
                privProtocol = "";
        }
            if (IPAMAPIUtil.isNull(coname)) {
                coname = "";
            }
            int securityLevel = -1;
            if (userName != null && userName.length() > 0) {
                securityLevel = 0;
                if ((authProtocol != null) && (authPassword != null) && (authPassword.length() > 0)) {
                    securityLevel = 1;
                    if ((privProtocol != null) && (privPassword != null) && (privPassword.length() > 0)) {
                        securityLevel = 3;
                    }
                }
            }

            snmpV3Credentials.put("securityLevel", new Integer(securityLevel));
            if (switchIP != null) {
                snmpV3Credentials.put("switchIP", switchIP);
            }
            // Hashtable refuses null values, so a null user name or auth password makes put throw.
            // The catch then logs it, and the method returns the entries put so far, with
            // securityLevel already set.
            snmpV3Credentials.put("username", userName);
            snmpV3Credentials.put("coname", coname);
            snmpV3Credentials.put("authProtocol", authProtocol);
            snmpV3Credentials.put("authPassword", authPassword);
            snmpV3Credentials.put("privProtocol", privProtocol);
            // A missing privacy password, or the text "null", is stored as an empty string.
            if (privPassword == null || privPassword.equals("null")) {
                privPassword = "";
            }
            snmpV3Credentials.put("privPassword", privPassword);
        } catch (Exception ex) {
            logger.log(Level.INFO, "SPMCsvModifyAction$ getSnmpV3Settings() Exception occured while getting snmp v3 settings{0}", ex);
        }
        return snmpV3Credentials;
    }

    /**
     * Reads the v3 fields from the request parameters username, coname, authID, authPassID, privID
     * and privPassID and passes them to the full builder.
     */
    public Hashtable getSnmpV3Settings(HttpServletRequest request, String switchIP) {
        Hashtable snmpV3Credentials = null;
        String username = request.getParameter("username");
        String coname = request.getParameter("coname");
        String authProtocol = request.getParameter("authID");
        String authPassword = request.getParameter("authPassID");
        String privProtocol = request.getParameter("privID");
        String privPassword = request.getParameter("privPassID");
        snmpV3Credentials = getSnmpV3Settings(switchIP, username, coname, authProtocol, authPassword, privProtocol, privPassword);
        return snmpV3Credentials;
    }

    /**
     * Same as the request form, with the fields read from the map under the same keys.
     */
    public Hashtable getSnmpV3Settings(HashMap<String, String> hashMap, String switchIP) {
        Hashtable snmpV3Credentials = null;
        String username = hashMap.get("username");
        String coname = hashMap.get("coname");
        String authProtocol = hashMap.get("authID");
        String authPassword = hashMap.get("authPassID");
        String privProtocol = hashMap.get("privID");
        String privPassword = hashMap.get("privPassID");

        snmpV3Credentials = getSnmpV3Settings(switchIP, username, coname, authProtocol, authPassword, privProtocol, privPassword);
        return snmpV3Credentials;
    }

    /**
     * Adds an SPMSubnets row for each address and mask pair entered in the form. The parameter
     * names in both lists are sorted and paired by index, so ipAddress1 pairs with mask1 when both
     * use matching suffixes. Text sort puts "ipAddress10" before "ipAddress2", and "mask10" before
     * "mask2", in the same way. Rows are added to the caller's DataObject and are not saved here.
     */
    private void updatePingSweepData(Vector ipList, Vector maskList, DataObject dataObject, HttpServletRequest request,
                                     Long configID) {
        Object iPObject[] = ipList.toArray();
        Object subnetObject[] = maskList.toArray();
        Arrays.sort(iPObject);
        Arrays.sort(subnetObject);
        try {
            Row snmpSweepRow = new Row("SPMSubnets");
            for (int i = 0; i < iPObject.length; i++) {
                if (snmpSweepRow == null) {
                    snmpSweepRow = new Row("SPMSubnets");
                }
                String subnetIP = request.getParameter(iPObject[i].toString()).trim();
                String subnetMask = request.getParameter(subnetObject[i].toString()).trim();
                logger.log(Level.INFO, "updatePingSweepData() :  subnetIP--> {0}  subnetIP.length-->{1} subnetMask-->{2}", new Object[]{subnetIP, subnetIP.length(), subnetMask});
                if (subnetIP.length() > 7) {
                    snmpSweepRow.set("SUB_SWITCHID", configID);
                    snmpSweepRow.set("SUBNETADDRESS", subnetIP);
                    snmpSweepRow.set("SUBNETMASK", subnetMask);
                    dataObject.addRow(snmpSweepRow);
                    snmpSweepRow = null;
                }

            }
            logger.log(Level.INFO, "updatePingSweepData() :  dataObject-->{0}", new Object[]{dataObject});
        } catch (Exception e) {
            logger.log(Level.WARNING, "updatePingSweepData() : Exception part ", e);
        }
    }

    /**
     * Moves switches under a tree group. It loads the SPMTreeToSwitch rows for the config ids,
     * joined to SPMInputConfig and SPMTreeRelation, sets each matching relation's PID to
     * parentGroupId and the switch's TASK_ID to 1, and saves through the Persistence bean. Each
     * config id is then added to the scope table under the parent, including ids that have no tree
     * row. parentGroupId must parse as a Long; errors are printed and logged.
     */
    private void modifySPMTreeGroups(ArrayList configIDs, String parentGroupId) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SPMTreeToSwitch"));
            selectQuery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
            selectQuery.addSelectColumn(new Column("SPMTreeToSwitch", "GID"));
            selectQuery.addSelectColumn(new Column("SPMTreeToSwitch", "CONFIG_ID"));
            selectQuery.addSelectColumn(new Column("SPMTreeRelation", "GID"));
            selectQuery.addSelectColumn(new Column("SPMTreeRelation", "PID"));
            
            Join join = new Join("SPMTreeToSwitch", "SPMInputConfig", new String[]{"CONFIG_ID"},
            new String[]{"CONFIG_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(join);
            join = new Join("SPMTreeToSwitch", "SPMTreeRelation", new String[]{"GID"},
            new String[]{"GID"}, Join.INNER_JOIN);
            selectQuery.addJoin(join);
            
            Criteria c1 = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"),
            configIDs.toArray(new Long[configIDs.size()]), QueryConstants.IN);
            
            selectQuery.setCriteria(c1);
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            DataObject dataObject = per.get(selectQuery);
            logger.log(Level.WARNING, " modifySPMTreeGroups  before update dataObject ---> {0}", dataObject);
            String treeGroupsId = "";
            Iterator itr = dataObject.getRows("SPMTreeToSwitch");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                // Each tree-to-switch row's GID finds its relation row, whose PID holds the
                // parent, and the same pass finds the switch's config row by CONFIG_ID.
                Row reerelationRow = dataObject.getRow("SPMTreeRelation", new Criteria(new Column("SPMTreeRelation", "GID"), row.get("GID"), QueryConstants.EQUAL));
                reerelationRow.set("PID", new Long(parentGroupId));
                dataObject.updateRow(reerelationRow);
                Row spmRow = dataObject.getRow("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), row.get("CONFIG_ID"), QueryConstants.EQUAL));
                spmRow.set("TASK_ID", Integer.valueOf(1));
                dataObject.updateRow(spmRow);
            }
            per.update(dataObject);
            OpUtilsUserScopeUtil opuusc = new OpUtilsUserScopeUtil();
            for (Object configid : configIDs) {
                logger.log(Level.WARNING, " modifySPMTreeGroups  going to add switches {0} in group id", new Object[]{configid,parentGroupId});
                opuusc.addSwitchINScopeTable(parentGroupId, configid);
            }
            logger.log(Level.WARNING, " modifySPMTreeGroups  has completed  dataObject ---> {0}", dataObject);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception in modifySPMTreeGroups   {0}", ex);
        }
    }

    /**
     * Acts only when IsDiscoveredSwitches is "true": it moves the switches under group 2 and
     * updates their discovered status through SPMTreeUtil. Any other value, or none, leaves the
     * tree as it is; errors are logged.
     */
    private void updateDiscoverSwitchPIDInSPMTree(ArrayList configIds, HttpServletRequest request) {
        try {
            String actionFrom = request.getParameter("IsDiscoveredSwitches");
            logger.log(Level.WARNING, "SPMCsvModifyAction $ updateDiscoverSwitchPIDInSPMTree() IsDiscoveredSwitches  {0}", actionFrom);
            if ((actionFrom != null) && (actionFrom.equals("true"))) {
                modifySPMTreeGroups(configIds, "2");
                SPMTreeUtil.updateDiscoveredSwitchesStatus(configIds);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "SPMCsvModifyAction $ updateDiscoverSwitchPIDInSPMTree() Exception ", ex);
        }
    }

    private void setPNSSessionID(String sessionid) {
        this.pns_sessionid = sessionid;
    }

    private String getPNSSessionID() {
        return this.pns_sessionid;
    }
}
