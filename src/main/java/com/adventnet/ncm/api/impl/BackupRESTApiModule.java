/*
 * Serves the REST endpoints that list backup operation audit records for the devices a user may
 * see, start configuration backups, and create, enable, disable or remove schedules. Each
 * three-argument endpoint calls a method that returns a map, then sends that map through
 * params.resp.sendMapResponse. The list methods take a prepared select query from
 * RESTApiQueryUtil, restrict it to the user's resources, and apply grid paging. They return rows
 * as grid entries with "id" and "cell" keys. Schedule creation checks validation, XSS and
 * authorization rules and a unique name. It then hands off to getDetailsAndCreateSchedule, which
 * branches on the TASK_TYPE request parameter.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.APIOperationUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.report.CustomReportUtil;
import com.adventnet.ncm.client.report.ReportTemplateUtil;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.client.schedule.ScheduleUtils;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.polling.DevicePollingUtils;
import com.adventnet.ncm.devicemgmt.schedule.NCMPeriodicScheduleUtil;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.ReportSchedulingUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NCM Device - Backup REST API implementation logic
 * This class is used to provoke the backup operation for the NCM device resource
 *
 */
public class BackupRESTApiModule extends DefaultApiHandler
{
    private static final java.util.logging.Logger LOGGER = Logger.getLogger(BackupRESTApiModule.class.getName());
    
    /**
     * Needs a numeric RESOURCEID parameter: Long.valueOf throws NumberFormatException when it is
     * missing or not a number, and that exception reaches the caller. The access check runs before
     * any query, so a restricted user gets the unauthorized response and no data.
     */
    public void getLastWeekBackupSummary(ApiRequestParams params,HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        Long resourceId = Long.valueOf(params.request.getParameter("RESOURCEID"));
        if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceId, Long.valueOf(params.csUId))) 
        {
            NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
            return;
        }
        // The second argument sets the window: 7 asks RESTApiQueryUtil for the device's backups
        // over the last seven days.
        Map responseMap = RESTApiQueryUtil.getInstance().getDeviceBackupforNDays(resourceId, 7);
        params.resp.sendMapResponse(params,responseMap);
    }

    /**
     * The map from getLastBackupList is sent as is, including a map that lacks "rows" after a
     * logged failure.
     */
    public void getLastBackupsList(ApiRequestParams params,HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        Map responseMap;
        responseMap = getLastBackupList(params);
        params.resp.sendMapResponse(params,responseMap);
    }

    public void getBackupsList(ApiRequestParams params,HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        Map responseMap;
        // Passing false selects grid paging instead of the fixed newest-ten range used when
        // isRecent is true.
        responseMap = getBackupList(params, false);
        params.resp.sendMapResponse(params,responseMap);
    }        

    /**
     * Works in two queries. The first collects the operation ids returned by
     * getLastBackupIdsSelectQuery for the user's resources. The second reads the backup audit rows
     * for those ids, still limited to the same resources, with paging. Exceptions are logged and
     * not thrown, so a failure still returns a map holding "page" but possibly no "rows".
     */
    public Map getLastBackupList(ApiRequestParams params) throws Exception 
    {
        long userid = params.userId;
        // The cast sits outside the try block, so parameters that are not JQGridRequestParams
        // throw ClassCastException to the caller.
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        
        ArrayList recbackupList = new ArrayList();
        HashMap recbackupMap = new HashMap();
        // Put in first so the page number is echoed even when a later query fails.
        recbackupMap.put("page", jqParams.ctx.pageNumber);

        RelationalAPI relapi = RelationalAPI.getInstance();
        java.sql.Connection conn = null;
        DataSet ds = null;
        HashMap map = new HashMap();
        // The keys of this per-user map are used directly as RESOURCEID values in the IN criteria
        // below, so they define the user's scope.
        map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(userid)) ;//user specific map 
        
        try {
            conn = relapi.getConnection();
            SelectQuery sq; 
            Criteria cri;
            ArrayList opIds=new ArrayList();
            // Failures in the id lookup are only logged. opIds then keeps whatever was read before
            // the failure, and the second query still runs.
            try{
                cri = new Criteria(new Column("NCMResource","RESOURCEID"),map.keySet().toArray(),QueryConstants.IN);
                SelectQuery sq1 = RESTApiQueryUtil.getInstance().getLastBackupIdsSelectQuery();
                // The resource filter is ANDed onto the prepared query's own criteria rather than
                // replacing them.
                sq1.setCriteria(sq1.getCriteria().and(cri));
                ds = relapi.executeQuery(sq1, conn);
                for(;ds.next();) {
                    opIds.add(ds.getValue("operationId"));
                }
            } 
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "Exception is:",e );
            }
            finally {
                // The first dataset is closed here, and ds is reset on the next line so the outer
                // finally closes only the second query's dataset.
                NCMServerUtil.closeDataSet(ds);
            }
            ds=null;

            cri = new Criteria(new Column("NCMOperationAudit","OPERATION_AUDIT_ID"),opIds.toArray(),QueryConstants.IN);
            sq = RESTApiQueryUtil.getInstance().getBackupSelectQuery();
            // The resource filter is applied again to the second query, independent of the id
            // filter. The user's scope holds even when no operation ids were found.
            sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMResource","RESOURCEID"),map.keySet().toArray(),QueryConstants.IN)));
            // The id filter is applied only when at least one id was found; with none, the backup
            // query keeps its base and resource criteria, so it is not restricted to latest operations.
            if(opIds.size()>0){
            sq.setCriteria(sq.getCriteria().and(cri));
            }

            // The shared paging helper receives the query, the id column, the open connection, the
            // grid request and the response map. It runs before the select columns and the
            // fallback sort are added.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMOperationAudit","OPERATION_AUDIT_ID"), conn, jqParams, recbackupMap, new Column("NCMOperationAudit","EXECUTEDON"), false);

            sq.addSelectColumn(new Column("NCMOperationAudit","OPERATION_AUDIT_ID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMOperationAudit","OPERATIONSTATUS"));
            sq.addSelectColumn(new Column("NCMOperationAudit","EXECUTEDON"));
            sq.addSelectColumn(new Column("NCMOperationAudit","MESSAGE"));
            sq.addSelectColumn(new Column("NCMOperationAudit","INVOKEDBY"));
            // Fallback ordering when the paging helper set no sort column. The false flag gives
            // descending EXECUTEDON, so the newest runs come first.
            if (sq.getSortColumns() == null || sq.getSortColumns().size() ==0) { 
                Column column1 = new Column("NCMOperationAudit", "EXECUTEDON");
                sq.addSelectColumn(column1);
                sq.addSortColumn(new SortColumn(column1, false));
            } 

            ds = relapi.executeQuery(sq, conn);

            // Each row becomes {"id": audit id, "cell": [audit id, resource id, resource name,
            // status, executed on, message, invoked by, probe name]}. The cell order differs from
            // getBackupList, so each must match the grid it feeds.
            for (;ds.next();) {
                ArrayList trecbackupList = new ArrayList();
                HashMap trecbackupMap = new HashMap();
            
                // The value is cast and unboxed. A null audit id throws inside the try, which is
                // caught and logged, and the map is returned without "rows".
                long resid = (Long)ds.getValue("OPERATION_AUDIT_ID");
                trecbackupMap.put("id", resid);
                trecbackupList.add(Long.valueOf(resid));
                trecbackupList.add(ds.getValue("RESOURCEID"));
                trecbackupList.add(ds.getValue("RESOURCENAME"));
                trecbackupList.add(ds.getValue("OPERATIONSTATUS"));
                trecbackupList.add(ds.getValue("EXECUTEDON"));
                trecbackupList.add(ds.getValue("MESSAGE"));
                trecbackupList.add(ds.getValue("INVOKEDBY"));
                // NCMEEUtil appends the probe name to the end of the cell list, keyed by the
                // resource id string.
                NCMEEUtil.getInstance().addProbeNameToGridList(trecbackupList, ds.getValue("RESOURCEID").toString());
                trecbackupMap.put("cell",trecbackupList);
                recbackupList.add(trecbackupMap);
            }
            // Only set after the whole loop finishes, so a failure partway through leaves "rows"
            // out instead of returning a partial list.
            recbackupMap.put("rows", recbackupList);
        } 
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:",e );
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return recbackupMap;
    }

    /**
     * Runs one backup query. With isRecent true it returns the ten newest runs without paging.
     * Otherwise it applies grid paging. An optional RESOURCEID narrows the result to one device
     * after an access check. Query errors are logged, and the map is returned without "rows".
     */
    public Map getBackupList(ApiRequestParams params, boolean isRecent) throws Exception 
    {
        long userid = params.userId;
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        
        ArrayList recbackupList = new ArrayList();
        HashMap recbackupMap = new HashMap();
        recbackupMap.put("page", jqParams.ctx.pageNumber);

        RelationalAPI relapi = RelationalAPI.getInstance();
        java.sql.Connection conn = null;
        DataSet ds = null;
        HashMap map = new HashMap();
        map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(userid)) ;//user specific map
        
        try {
            conn = relapi.getConnection();
            SelectQuery sq; 
            Criteria cri1;
            // The default scope is every resource the user may see. A RESOURCEID parameter
            // replaces it below.
            cri1 = new Criteria(new Column("NCMResource","RESOURCEID"),map.keySet().toArray(),QueryConstants.IN);
            
            String resIdStr = params.request.getParameter("RESOURCEID");
            // An empty parameter counts as absent and keeps the full user scope.
            if (resIdStr !=null && !"".equalsIgnoreCase(resIdStr)) {
                // A non-numeric value throws NumberFormatException here, which the catch below
                // logs. The map goes back with only its page entry.
                Long resId = new Long(resIdStr);
                if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resId, Long.valueOf(params.csUId))) {
                    // Returns the unauthorized map instead of throwing. The finally block still
                    // closes the connection opened above.
                    return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                }
                // Replaces the user-scope criteria with a single-resource equality. The access
                // check just above is what keeps that resource within the user's rights.
                cri1 = new Criteria(new Column("NCMResource","RESOURCEID"),resId, QueryConstants.EQUAL);
            }

            sq = RESTApiQueryUtil.getInstance().getBackupSelectQuery();
            
            sq.setCriteria(sq.getCriteria().and(cri1));
            if(isRecent) {   //for most recent operations
                Column column1 = new Column("NCMOperationAudit", "EXECUTEDON");
                sq.addSortColumn(new SortColumn(column1, false));
                // Together with the descending sort, this range takes the first ten rows, which
                // are the ten most recent operations.
                sq.setRange(new Range(1, 10));
            } else {
                RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMOperationAudit","OPERATION_AUDIT_ID"), conn, jqParams, recbackupMap, new Column("NCMOperationAudit","EXECUTEDON"), false);
            }
            sq.addSelectColumn(new Column("NCMResource","RESOURCEID"));
            sq.addSelectColumn(new Column("NCMResource","RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMOperationAudit","OPERATION_AUDIT_ID"));
            sq.addSelectColumn(new Column("NCMOperationAudit","OPERATIONSTATUS"));
            sq.addSelectColumn(new Column("NCMOperationAudit","EXECUTEDON"));
            sq.addSelectColumn(new Column("NCMOperationAudit","MESSAGE"));
            sq.addSelectColumn(new Column("NCMOperationAudit","INVOKEDBY"));
            // In the isRecent branch a sort column already exists, so this fallback only fires
            // when the paging helper added no sort.
            if (sq.getSortColumns() == null || sq.getSortColumns().size() ==0) { 
                Column column1 = new Column("NCMOperationAudit", "EXECUTEDON");
                sq.addSelectColumn(column1);
                sq.addSortColumn(new SortColumn(column1, false));
            }
            ds = relapi.executeQuery(sq, conn);

            // The cell order here is audit id, resource name, status, executed on, message,
            // invoked by, resource id, then the probe name appended by NCMEEUtil.
            for (;ds.next();) {
                ArrayList trecbackupList = new ArrayList();
                HashMap trecbackupMap = new HashMap();
            
                long resid = (Long)ds.getValue("OPERATION_AUDIT_ID");
                trecbackupMap.put("id", resid);
                trecbackupList.add(Long.valueOf(resid));
                trecbackupList.add(ds.getValue("RESOURCENAME"));
                trecbackupList.add(ds.getValue("OPERATIONSTATUS"));
                trecbackupList.add(ds.getValue("EXECUTEDON"));
                trecbackupList.add(ds.getValue("MESSAGE"));
                trecbackupList.add(ds.getValue("INVOKEDBY"));
                trecbackupList.add(ds.getValue("RESOURCEID"));
                NCMEEUtil.getInstance().addProbeNameToGridList(trecbackupList, ds.getValue("RESOURCEID").toString());
                trecbackupMap.put("cell",trecbackupList);
                recbackupList.add(trecbackupMap);
            }
            recbackupMap.put("rows", recbackupList);
        } 
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:",e );
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return recbackupMap;
    }

    /**
     * Execute NCM Device Backup Run Configuration Backup
     * @param request
     * @param response
     */
    public void exeBackup(ApiRequestParams params,HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        // Targets come from one parameter, checked in this order: DEVICE_IDS, then IPADDRESS, then
        // DEVICE_GROUP_ID. The first non-null one wins. An empty group id is skipped, and if none
        // is present resourceIds stays null.
        Long[] resourceIds = null;
        String deviceIdsStr = params.request.getParameter("DEVICE_IDS");
        String ipStr = params.request.getParameter("IPADDRESS");
        String dgId = params.request.getParameter("DEVICE_GROUP_ID");

        if (deviceIdsStr != null) 
        {
            resourceIds = RESTApiQueryUtil.getInstance().getAsLongArray(deviceIdsStr);
        }
        else if (ipStr != null) 
        {
            String[] ipAddresses = RESTApiQueryUtil.getInstance().getAsStringArray(ipStr);
            // IP addresses are mapped to resource ids through the credential utility. Any address
            // it does not resolve adds no id.
            ArrayList resIdsList = (ArrayList) NCMCredentialUtil.getInstance()
                        .getResourceIdsForIpAddresses(ipAddresses);                 
            resourceIds = NCMServerUtil.convertToLongArray(resIdsList);
        }
        else if (dgId != null && !"".equals(dgId)) 
        {
            // Group members are resolved for the calling user's id, not only by group.
            List resIdsList = RESTApiQueryUtil.getInstance().resourceIdforDG(new Long(dgId), Long.valueOf(params.csUId));   
            resourceIds = NCMServerUtil.convertToLongArray(resIdsList);
        }
        
        if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceIds, Long.valueOf(params.csUId))) 
        {
            NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
            return;
        }
        
        // Requests for more than 1000 devices are refused before any query. Exactly 1000 still
        // proceeds.
        if((resourceIds!=null) && (resourceIds.length>1000))  
        {
        	HashMap map = new HashMap();
    		map.put("isSuccess", false);
    		map.put("statusMsg",NmsUtil.GetString("js.commonstr.assocaiteCredential.triggered.morethan1000"));
    		
    		params.resp.sendMapResponse(params,map);
            return;
        }
        
        // A null or empty target list skips the backup and gets the failure message in the final
        // else branch.
        if(resourceIds!= null && resourceIds.length>0)  
        {
            boolean credential=true, hasUnmanaged = false;
            // The query is built from the first id, but setCriteria below replaces its criteria
            // with an IN over all ids, so every selected device is read.
            SelectQuery sq = RESTApiQueryUtil.getInstance().getProtocolDetailsForResource(resourceIds[0]);

            Criteria cri = new Criteria(new Column("NCMResource","RESOURCEID"),resourceIds,QueryConstants.IN);
            sq.setCriteria(cri);
            List ids = new ArrayList();
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            java.sql.Connection conn = null;
            try 
            {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);

                for(;ds.next();)
                {
                    ArrayList trecbackupList = new ArrayList();
                    HashMap trecbackupMap = new HashMap();
                    // The value is turned into a string before parsing. Boolean.valueOf(String) is
                    // true only for "true", ignoring case, so a null VALIDITY counts as invalid.
                    boolean cred = Boolean.valueOf(String.valueOf(ds.getValue("VALIDITY")));
                    if(cred==false)
                    {
                        // The flag is sticky: one device with invalid credentials marks the whole
                        // request. The failure message uses this flag when no device qualifies.
                        credential=false;
                    }
                    // A null MANAGED value parses as false, so that device counts as unmanaged.
                    boolean hasunmanaged = ! Boolean.valueOf(String.valueOf(ds.getValue("MANAGED")));
                    if(hasunmanaged)
                    {
                    	hasunmanaged = true;
                    }
                    // Only devices with valid credentials that are also managed are added to ids.
                    // Others are skipped silently if at least one device qualifies.
                    if(!cred || hasunmanaged)
                    { 		
                    }
                    else
                    {
                        ids.add(ds.getValue("RESOURCEID"));
                    }
                }
            } 
            catch (Exception e) 
            {
                LOGGER.log(Level.SEVERE, "Exception is:",e );
                // Unlike the list methods, a query failure is rethrown to the caller after
                // logging, and the finally block still releases the dataset and connection.
                throw e;
            }
            finally 
            {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }

            // If no device qualified, the message names missing credentials whenever any row had
            // invalid credentials. Otherwise it reports unmanaged devices.
            if(ids!= null && ids.size()>0)
            {
            	String loginName = params.csUName;
                HashMap map = new HashMap();
                // The collected values are stored into a Long array, so RESOURCEID values must be
                // Long, or toArray throws ArrayStoreException.
                map.put("deviceId", ids.toArray(new Long[ids.size()]));
                map.put("LoginName", loginName);
                // The backup starts for the qualifying devices under the caller's login name, and
                // the result map from APIOperationUtil is sent back as is.
                params.resp.sendMapResponse(params,APIOperationUtil.getInstance().exeBackupForDevice(map));
            }
            else
            {    
                HashMap map = new HashMap();
                map.put("isSuccess", false);
                if(!credential) 
                {
                    map.put("statusMsg",NmsUtil.GetString("js.commonstr.InventoryModelAlert5") +" "+NmsUtil.GetString("jsp.devicegroup.DeviceInitialPropertiesView.CredentialsNotProvided")+".");
                }
                else
                {
                    map.put("statusMsg",NmsUtil.GetString("js.commonstr.InventoryModelAlert5") +" "+NmsUtil.GetString("jsp.devicegroup.DeviceInitialPropertiesView.unmanagedDevicesProvided")+".");
                	}
                params.resp.sendMapResponse(params,map);
            }

        }
        else
        { 
            // Reached when no parameter resolved to any device id.
            HashMap map = new HashMap();
            map.put("isSuccess", false);
            map.put("statusMsg",NmsUtil.GetString("js.commonstr.InventoryModelAlert6"));
            params.resp.sendMapResponse(params,map);
        }

    }

    public void addScheduleforConfig(ApiRequestParams params,HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        Map responseMap;
        // The map built by the one-argument overload is sent as is, whether it reports success or
        // failure.
        responseMap = addScheduleforConfig(params); 
        params.resp.sendMapResponse(params, responseMap);
    }       
    
    /**
     * Order matters: validation for non-admins, then XSS checks, approval flag, task-specific
     * authorization, name uniqueness, and creation last. Early returns send result without a
     * message lookup and skip the statistics counter. A normal or exception path ends by resolving
     * msgKey into statusMsg.
     */
    public Map addScheduleforConfig(ApiRequestParams params) throws Exception
    {
        HashMap result = new HashMap();

        String taskType = params.request.getParameter("TASK_TYPE");
        LOGGER.log(Level.FINEST, "processEvent called in NCMAddScheduleViewController for TASK_TYPE:" + taskType);
        String msgKey = "ncm.ScheduleAddSuccess";
        boolean isSuccessMsg = true;

        try 
        {
            // Only non-admin users go through isValidScheduleRequest, which may already have
            // written its own entries into result.
            if(!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId))
            {
                boolean isValidRequest = RESTApiQueryUtil.getInstance().isValidScheduleRequest(result, params.request, params.csUId);
                if(!isValidRequest)
                {
                    result.put("isSuccess", false);
                    return result;
                }
            }

            // The schedule name and mail subject are always checked for XSS, and IP_RANGE only for
            // discovery schedules. A missing TASK_TYPE reaches taskType.equals, and the resulting
            // exception lands in the generic catch.
            if(XSSUtil.detectXSS(params.request.getParameter("SCHEDULE_NAME")) || XSSUtil.detectXSS(params.request.getParameter("ScheduleMailSubject")) || (taskType.equals("Device Discovery") && XSSUtil.detectXSS(params.request.getParameter("IP_RANGE"))))
            {
                isSuccessMsg = false;
                result.put("statusMsg",NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
                result.put("isSuccess", isSuccessMsg);
                LOGGER.log(Level.SEVERE, "XSS Attempted in Add Schedule");
                return result;
            }

            NCMUserMgmtUtil ncmUserMgmtUtil = NCMUserMgmtUtil.getInstance();
            Long loginID = params.csUId;
            boolean isDownloadNeedsApproval = ncmUserMgmtUtil.isApprovalNeeded(params.csUId);
            if(isDownloadNeedsApproval){
                Set userPermissions = ITOMAAAUtil.getPermissionsForUser(loginID);
                // When approval is configured, write permission removes it, read permission or
                // operator access keeps it, and anything else clears it. For example, a user
                // holding only operatorAccess still needs approval.
                isDownloadNeedsApproval = (userPermissions.contains("ncmConfigAutomationWrite")?false:(userPermissions.contains("ncmConfigAutomationRead")||userPermissions.contains("operatorAccess")?true:false));
            }
            boolean unAuthorized = false;
            // When NCMEEUtil reports a valid installation and the server role is 1, discovery and
            // PCI review schedules are refused.
            if (NCMEEUtil.getInstance().isValidInstallation() && 1 == NmsUtil.getServerRole() && (taskType.equals("Device Discovery") || taskType.equals("PCI Review") )) {
                unAuthorized = true;
            }
            if(taskType.equals("Report Generation")){
                // REPORT_TEMPLATE_NAME is required for report schedules. A missing value fails at
                // equals and is caught by the generic handler.
                String reportType = params.request.getParameter("REPORT_TEMPLATE_NAME");
                if (reportType.equals("DeviceEOLReport_RTab")){
                    if(!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)){
                        // For non-admins, the end-of-life report is blocked for power users,
                        // operators and anyone lacking the reportsRead permission.
                        if (NCMUserMgmtUtil.getInstance().isPowerUser(params.csUId) || NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)) || !ITOMAAAUtil.checkUserPermission("reportsRead"))
                            unAuthorized = true;
                    }
                }else if (reportType.equals("FvFixTrendReport_RTab")){
                    // Admins may schedule the fix trend report unless they are power users, and
                    // non-admins never may.
                    if(NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)){
                        unAuthorized = NCMUserMgmtUtil.getInstance().isPowerUser(params.csUId);
                    }else{
                        unAuthorized = true;
                    }
                }else if (reportType.equals("DeviceCredentialsReport_RTab") || reportType.equals("DeviceCredentialProfilesReport_RTab")){
                    boolean showCredentialsReports = NCMUserMgmtUtil.getInstance().isCredentialsReportAllowed(loginID);
                    if(!showCredentialsReports){
                        unAuthorized = true;
                    }
                }else if (reportType.equals("OperationAuditReport_RTab") && (NmsUtil.isMSPCentral || NmsUtil.isCentral) && !NmsUtil.isProbe){
                    unAuthorized = true;
                }
            }
            if(unAuthorized){
                isSuccessMsg = false;
                result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                result.put("isSuccess", isSuccessMsg);
                return result;
            }
            
            // Names are checked against Schedule.SCHEDULE_NAME. A duplicate creates nothing and
            // reports the validation message with isSuccess false.
            boolean uniqueFlag = RESTApiQueryUtil.getInstance().isUniqueColumn("Schedule", "SCHEDULE_NAME", params.request.getParameter("SCHEDULE_NAME"));
            if (uniqueFlag) 
            {
                getDetailsAndCreateSchedule(params.request, isDownloadNeedsApproval, loginID);
                if(taskType.equals("Report Generation")){
                    String userName = params.userName;
                    // The GDPR consent audit entry is written only for report schedules, after
                    // creation returns without error, using the resolved remote host.
                    String ipAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
                    ImportUsersUtil.userAudit(userName, userName , ipAddress, NmsUtil.GetString("jsp.GDPR.Consent"), NmsUtil.GetString("jsp.GDPR.ReportSchedule"));
                }
                // Only custom template schedules get the pending-approval message. Other task
                // types keep the plain success key even when approval applies.
                if (taskType.equals("Custom Template") && isDownloadNeedsApproval) {
                    msgKey = "ncm.AddScheduleWithApprovalSuccess";
                }
            } 
            else 
            {
                msgKey = "webclient.ncm.schedule.validateScheduleAddalert";
                isSuccessMsg = false;
            }
        } 
        catch(NCMException ncme)
        {
            isSuccessMsg = false;
            int errorCode = ncme.getErrorCode();
            // Codes 30010 and 30020 are the two NCMException codes that get their own message
            // keys. All other codes fall through to the key derived from msgKey.
            if(errorCode == 30010)
            {
                LOGGER.log(Level.SEVERE, "Schedule Once Only Time Expired");
                msgKey = "ncm.Schedule.onceOnlyTimeExpired";
            }
            else if(errorCode == 30020)
            {
                LOGGER.log(Level.SEVERE, "No device available in the selected device group.");
                msgKey = "ncm.Schedule.NoDeviceAvailable";
            }
            else
            {
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            }
            // Both catch paths mark the surrounding transaction for rollback and still fall
            // through to build the failure response.
            NCMClientUtil.markTransactionForRollback();
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception in Schedule Creation", e);
            isSuccessMsg = false;
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            NCMClientUtil.markTransactionForRollback();
        }
        // Counted for every path that reaches here, including duplicates and failures, but not for
        // the early returns above.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("save_schedule");
        
        result.put("statusMsg",NmsUtil.GetString(msgKey));
        result.put("isSuccess", isSuccessMsg);
        return result;
    }
    
    /**
     * Gathers the inputs every schedule shares: the from address, recipients, recurrence
     * properties and tag. It then creates the schedule that matches TASK_TYPE. A task type that
     * matches no branch creates nothing and raises no error.
     */
    private void getDetailsAndCreateSchedule(HttpServletRequest request, boolean isDownloadNeedsApproval, Long loginID) throws Exception
    {
        String fromAddress = NCMClientUtil.getInstance().getDefaultFromAddress();
        String taskType = request.getParameter("TASK_TYPE"); 
        String scheduleName = request.getParameter("SCHEDULE_NAME");
        LOGGER.log(Level.FINEST, "Schedule Name : "+scheduleName+ " Task Type "+taskType);
        
        String[] emailRecipients = null;
        HashMap prop = RESTApiQueryUtil.getInstance().getRecurrenceProperties(request);
        // SKIP_MAIL must be a Boolean in the recurrence map. The cast to boolean unboxes it, so a
        // missing value throws NullPointerException.
        boolean skipMail = (boolean)prop.get("SKIP_MAIL");
        if(!skipMail)
        {
        	String emailStr = request.getParameter("EMAIL_RECIPIENTS");
         	// EMAIL_RECIPIENTS must be present when mail is not skipped. An empty value leaves
         	// emailRecipients null. The split does no trimming, so "a@x, b@y" keeps the leading
         	// space on the second address.
         	if(emailStr.length()>0)
         	{
         		emailRecipients = emailStr.split(",");
         		ScheduleUtils.addNewEmailRecipients(emailRecipients);
         	}
        }
        
        // A tag tied to the user takes precedence. TAG_ID from the request is used only when the
        // user has none, and a blank value is ignored.
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginID);
        if (tagId == null)
        {
        	 String tagIdName = request.getParameter("TAG_ID");
             if (tagIdName != null && tagIdName.trim().length() > 0) {
                tagId = Long.valueOf(tagIdName);
             }
        }
        
        LOGGER.log(Level.FINEST,"Recurrence Details : "+prop);
        
        if (taskType.equals("Device Discovery")) 
        {
            LOGGER.log(Level.INFO, "Going to create schedule Device Discovery, this is controller");
            String ipRange = request.getParameter("IP_RANGE");
            String selectedSNMPProfile = request.getParameter("SNMP_PROFILELIST");             
            NCMPeriodicScheduleUtil periodicScheduleUtil = NCMPeriodicScheduleUtil.getInstance();
            // Discovery schedules take an IP range and SNMP profile instead of a device selection,
            // so the chooser map below is never built for them.
            periodicScheduleUtil.createDeviceDiscoverySchedule(tagId,scheduleName, fromAddress, emailRecipients, ipRange, selectedSNMPProfile, prop, loginID.longValue());
        } 
        else 
        {
            boolean dg_selected = DeviceChooserUtil.getInstance().isDeviceGroupSelected(request);
            boolean fileUpload_selected = DeviceChooserUtil.getInstance().isFileUploadSelected(request);
            // HashMap backup_map has "IsDeviceGroupSelected" true/false 
            // if "IsDeviceGroupSelected" true, it will have "DEVICE_GROUP_ID"
            // else it will have "SELECTQUERY"
            HashMap backup_map = new HashMap();
            backup_map.put("IsDeviceGroupSelected", dg_selected);  
            backup_map.put("IsFileOptionSelected", fileUpload_selected);
            // With file upload selected, the map carries only the two flags. Otherwise it carries
            // either DEVICE_GROUP_ID or a SELECTQUERY for the individually chosen devices.
            if (taskType != null &&  !taskType.equals("Device Discovery") && !fileUpload_selected) 
            {
                if (dg_selected) 
                {
                    backup_map.put("DEVICE_GROUP_ID", DeviceChooserUtil.getInstance().getDeviceGroupId(request));
                }
                else 
                {
                	backup_map.put("SELECTQUERY", RESTApiQueryUtil.getInstance().getSelectQueryForSpecificDevices(request));
                }
            }
            
            if(taskType.equals("Configuration Backup")) 
            {
                DevicePollingUtils devicePollingUtils = DevicePollingUtils.getInstance();
                devicePollingUtils.createSchedule(tagId,scheduleName, fromAddress, emailRecipients, backup_map, prop, loginID, taskType,request.getParameter("BKPNOTIF_CONDITION"),request.getParameter("BKPNOTIF_CONDITION_CONFIG_CHANGE"), request.getParameter("EXCLUDE_CONFIG_CHANGE_IN_MAIL"),null);
            } 
            else if (taskType.equals("Compliance Check")) 
            {
                DevicePollingUtils devicePollingUtils = DevicePollingUtils.getInstance();
                DataObject dobj = devicePollingUtils.createSchedule(tagId,scheduleName, fromAddress, emailRecipients, backup_map, prop, loginID, taskType,request.getParameter("COMPNOTIF_CONDITION"), null,null,request.getParameter("REPORT_FILE_TYPE"));
                // The new schedule's id is read from the returned DataObject so the
                // COMPLIANCE_SHOW_RESULT choice can be stored as report criteria for it.
                Long scheduleId = (Long)dobj.getFirstValue("NCMSchedule", "SCHEDULE_ID");
                ComplianceUtil.getInstance().updateReportCriteria(scheduleId,request.getParameter("COMPLIANCE_SHOW_RESULT"));
            } 
            else if (taskType.equals("Switch Port Mapper")) 
            {
                DevicePollingUtils devicePollingUtils = DevicePollingUtils.getInstance();
                devicePollingUtils.createSchedule(tagId,scheduleName, fromAddress, emailRecipients, backup_map, prop, loginID, taskType, null, null,null,null);
            } 
            else if (taskType.equals("Report Generation")) 
            {
                ReportTemplateUtil.getInstance();
                ReportUtil.getInstance();
                ReportSchedulingUtils reportSchUtils = ReportSchedulingUtils.getInstance();

                String schReportName=request.getParameter("REPORT_TEMPLATE_NAME");
                // REPORT_DURATION is required, and trim throws NullPointerException when it is
                // missing.
                String reportDuration = request.getParameter("REPORT_DURATION").trim();
                boolean isAdvancedReport = Boolean.valueOf(request.getParameter("IS_ADVANCED_REPORT"));
                String reportFileType = request.getParameter("REPORT_FILE_TYPE");
                Properties inputProperties = null;
                // The checks chain. An advanced report passes its REPORT_ID and is renamed
                // ADVANCED_REPORT. A report with no XLS support that is not an FV report drops the
                // file type. A custom report, checked only when XLS or FV applies, passes no
                // device selection.
                if(isAdvancedReport)
                {
                    inputProperties = new Properties();
                    inputProperties.put("REPORT_ID", Long.valueOf(request.getParameter("REPORT_ID")));
                    schReportName = "ADVANCED_REPORT";
                }
                else if (!NCMReportsQueryUtil.isXlsSupportNew(schReportName) && !NCMReportsQueryUtil.isXlsSupportOld(schReportName) && !NCMReportsQueryUtil.isFvReport(schReportName))
                {
                    reportFileType = null;
                }
                else if (isCustomReports(schReportName)) 
                {
                    backup_map = null;
                }
                // This check stands apart from the chain above. Every FV report schedules without
                // a duration, even one whose file type was kept.
                if (NCMReportsQueryUtil.isFvReport(schReportName)) 
                {
                    reportDuration = null;
                }
                reportSchUtils.createSchedule(tagId,scheduleName, fromAddress, emailRecipients, schReportName, reportDuration, backup_map, prop, loginID, reportFileType, inputProperties);
            }
            else if(taskType.equals("Custom Template"))
            {         
            	// CUSTOM_TEMPLATE_ID must be numeric, or new Long throws NumberFormatException,
            	// which the caller reports as a failure.
            	Long templateID = new Long(request.getParameter("CUSTOM_TEMPLATE_ID"));
                boolean backupAfterTemplate = Boolean.valueOf(request.getParameter("BACKUP_AFTER_TEMPLATE"));
                boolean backupBeforeTemplate = Boolean.valueOf(request.getParameter("BACKUP_BEFORE_TEMPLATE"));
                HashMap backupEnabled = new HashMap();
                backupEnabled.put("BACKUP_AFTER_TEMPLATE", backupAfterTemplate);
                backupEnabled.put("BACKUP_BEFORE_TEMPLATE", backupBeforeTemplate);
                
                HashMap variablesMap = new HashMap();
                // Boolean.valueOf returns false for a missing parameter, so a request without
                // FILEUPLOADCONFIGLET takes the JSON variables path.
                boolean isFileUpload=Boolean.valueOf(request.getParameter("FILEUPLOADCONFIGLET"));
                if(!isFileUpload) 
                {
                   // VARIABLES must hold JSON object text. It is validated against the template
                   // before any value is copied into variablesMap.
                   JSONObject obj = new JSONObject(request.getParameter("VARIABLES"));

                   CustomTemplateUtil ctUtil = CustomTemplateUtil.getInstance();
                   ctUtil.validateConfigletParamsInSchedule(obj, String.valueOf(templateID), loginID);

                   Iterator iter = obj.keys();

                   while(iter.hasNext())
                   {
                       String key = (String) iter.next();
                       Object value = obj.get(key);
                       // Array values are kept as JSONArray instances, and all other values are
                       // copied unchanged, so variablesMap mirrors the request JSON key for key.
                       if(value instanceof JSONArray)
                       {
                           JSONArray valueJson = (JSONArray) value;
                           variablesMap.put(key, valueJson);
                           obj.put(key, valueJson);
                       }
                       else
                       {
                           variablesMap.put(key, value);
                       }
                   }
                }
                else
                {
                    // File-upload configlets override the chooser flags set earlier and add the
                    // uploaded file name to the device map.
                    backup_map.put("IsDeviceGroupSelected", Boolean.FALSE);
                    backup_map.put("IsFileOptionSelected", Boolean.TRUE);
                    backup_map.put("importFileName",request.getParameter("FILENAME"));
                }
                // Uses the same valid-installation and role 1 test that blocked discovery and PCI
                // review schedules above.
                boolean  isCentral = NCMEEUtil.getInstance().isValidInstallation() && 1 == NmsUtil.getServerRole(); 
                if(isCentral) {
                    prop.put("isDownloadNeedsApproval",isDownloadNeedsApproval);
                    prop.put("isFileUpload",isFileUpload);
                    
                    if(isFileUpload) {
                        prop.put("FILENAME",request.getParameter("FILENAME"));
                    }
                    if(isDownloadNeedsApproval){
                        // On central servers the request object itself rides along in the
                        // recurrence map when approval is needed.
                        prop.put("request", request);
                    }
                }
                NCMPeriodicScheduleUtil periodicScheduleUtil = NCMPeriodicScheduleUtil.getInstance();
                DataObject schDO = periodicScheduleUtil.createCustomTemplateSchedule(tagId,scheduleName, fromAddress, emailRecipients,  templateID, variablesMap, backup_map, prop, backupEnabled, loginID,request.getParameter("REPORT_FILE_TYPE"));
                if(isFileUpload) 
                {
                    // Loads all NCMPollingFile rows, adds one row linking the new schedule id to
                    // the uploaded file name, then writes the DataObject back.
                    SelectQuery sq = new SelectQueryImpl(new Table("NCMPollingFile"));
                    sq.addSelectColumn(new Column("NCMPollingFile","*"));
                    Long schID = (Long)schDO.getFirstValue("NCMSchedule", "SCHEDULE_ID");
                    DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
                    Row row=new Row("NCMPollingFile"); 
                    row.set("INSTANCE_ID",schID);
                    String fileName=request.getParameter("FILENAME");
                    row.set("FILENAME",fileName);
                    dobj.addRow(row);
                    NCMLookupUtil.getInstance().getPersistence().update(dobj);
                } 
                // Outside central servers, a schedule needing approval gets an ADDED download
                // request and is disabled at once. enableSchduleConfig refuses to enable it while
                // it waits for approval.
                if(isDownloadNeedsApproval && !isCentral)
                {
                    Long schID = (Long)schDO.getFirstValue("NCMSchedule", "SCHEDULE_ID");
                    DownloadRequestUtil.getInstance().createDownloadScheduleRequest(schID, loginID, "ADDED",request);
                    ScheduleUtils.updateScheduleStatus(new long[]{schID}, "DISABLE");
                }
            }
            else if(taskType.equals("PCI Review"))
            {
            	 // REVIEWER_ID must be numeric, or new Long throws NumberFormatException.
            	 Long reviewerId = new Long(request.getParameter("REVIEWER_ID"));
            	 NCMPeriodicScheduleUtil periodicScheduleUtil = NCMPeriodicScheduleUtil.getInstance();
                 periodicScheduleUtil.createPCIReviewSchedule(tagId,scheduleName, fromAddress, emailRecipients, reviewerId,backup_map, prop, loginID);
            } else if (taskType.equals("Sync Configuration"))
            {
            	DevicePollingUtils devicePollingUtils = DevicePollingUtils.getInstance();
                devicePollingUtils.createSchedule(tagId,scheduleName, fromAddress, emailRecipients, backup_map, prop, loginID, taskType, request.getParameter("SYNCNOTIF_CONDITION"), null,null,null);
            }
        }
    }
    /**
     * Returns true when the name appears among CUSTOMREPORTNAME values of NCMCustomReports. Names
     * beginning with NCMComplianceCustomReportsView are reduced to that prefix first, so
     * NCMComplianceCustomReportsView_5 matches the base entry. The reassignment changes only the
     * local copy.
     */
    private boolean isCustomReports(String schReportName) throws Exception {
        DataObject customReportsDO = CustomReportUtil.getAllCustomReports();
        Iterator it =  customReportsDO.get("NCMCustomReports", "CUSTOMREPORTNAME");
        if(schReportName.startsWith("NCMComplianceCustomReportsView"))
        {
            schReportName = "NCMComplianceCustomReportsView";
        }
        ArrayList crNames = new ArrayList();
        while(it.hasNext()) {
            crNames.add(it.next());
        }
        if(crNames.contains(schReportName))
        return true;
        else
        return false;
    }
    
    public void enableSceduleConfig(ApiRequestParams params,HttpServletRequest request, HttpServletResponse response) throws Exception 
    {
        Map responseMap;
        // The result map from enableSchduleConfig is sent as is.
        responseMap = enableSchduleConfig(params); 
        params.resp.sendMapResponse(params, responseMap);
    }       
    
    /**
     * Applies ACTION_TYPE (ENABLE, DISABLE or REMOVE) to the schedules in SCHEDULE_ID. Demo users
     * are turned away first. Probe servers refuse any central schedule. Non-admins must own every
     * schedule, or as power users share its tag. Any other action type changes no schedule.
     */
    public Map enableSchduleConfig(ApiRequestParams params) throws Exception
    {
        HashMap result=new HashMap();
        boolean isSuccessMsg = true;
        if(NCMClientUtil.isDemo(params.userName))
        {
    		result.put("statusMsg",NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
    		result.put("isSuccess", false);
            return result;
        }
        LOGGER.log(Level.FINEST, "execute called in ScheduleMenuAction");
        String msgKey = "";

        try
        {
            String actionType = params.request.getParameter("ACTION_TYPE");
            NCMLookupUtil.getInstance().getPersistence();
            long[] scheduleIdArray = RESTApiQueryUtil.getInstance().getAslongArray(params.request.getParameter("SCHEDULE_ID"));
            //restrict schedule edit from probe side
            if(NCMEEUtil.getInstance().isValidInstallation() && 2 == NmsUtil.getServerRole()) {
                ArrayList isCentralSchedule = (ArrayList) RESTApiQueryUtil.getInstance().getScheduleValues(scheduleIdArray, "IS_CENTRAL");
                // One central schedule among the selection rejects the whole request.
                if (isCentralSchedule.contains(true)) {
                    result.put("statusMsg",NmsUtil.GetString("ncm.schedule.probe.edit.restriction"));
                    result.put("isSuccess", false);
                    return result;
                }
            }
            String userName = params.csUName;
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(params.userId);
            //To check for authorization
            List createdByList = (ArrayList) RESTApiQueryUtil.getInstance().getScheduleUserCreatedListData(scheduleIdArray);	
            boolean allowed = false;
            // Allowed only when every schedule was created by the current login name. The loop
            // stops at the first mismatch, and an empty creator list leaves allowed false.
            for(int i=0; i<createdByList.size(); i++)
            {
                allowed = userName.equals(createdByList.get(i));
                if(!allowed)
                {
                    break;
                }
            }
            Boolean isPowerUser = NCMUserMgmtUtil.getInstance().isPowerUser(params.userId);
            //check if power user is trying to delete non-tag users schedule
            if(allowed == false && isPowerUser)
            {
                // Each schedule's tag must equal the user's tag. When either tag is null, allowed
                // keeps its previous value: false stops the loop at once, while true from an
                // earlier match carries on.
                for(int i=0; i<scheduleIdArray.length; i++)
                {
                    Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(scheduleIdArray[i], "NCMTagSchedule", "TAG_ID", "SCHEDULE_ID");
                    Long scheduleTagId = (Long) tagDetails.get("tagId");
                    Long userTagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
                    if(scheduleTagId != null && userTagId != null)
                    {
                        allowed = userTagId.equals(scheduleTagId);
                    }
                    if(allowed == false)
                    {
                        break;
                    }
                }

            }
            //To check whether selected schedule has been created by current user 
            //and user has permission to enable or disable schedule or not
            //If not show message and return from controller
            if(!isAdminServer && allowed == false)
            {
                // Authorization failures are reported through the message key and not thrown, so
                // no rollback is marked.
                msgKey = "ncm.AuthorizationRestriction";
                isSuccessMsg = false;
                LOGGER.log(Level.FINEST, "User "+userName + " not authorized to do operation on the selected schedule(s)");
            }
            else if("ENABLE".equals(actionType) || "DISABLE".equals(actionType))
            {
                boolean updateStatus = true;
                if("ENABLE".equals(actionType))
                {
                    msgKey = "ncm.ScheduleEnableSuccess";
                    //Check whether selected schedule(s) is waiting for approval or not
                    //If waiting for approval show message and update status as false
                    boolean isWaitingForApproval = DownloadRequestUtil.getInstance().isWaitingForApproval_Schedule(scheduleIdArray);
                    if(isWaitingForApproval)
                    {
                        msgKey = "ncm.ScheduleWaitingForApproval";
                        isSuccessMsg = false;
                        updateStatus = false;
                    }
                }
                else
                {
                    msgKey = "ncm.ScheduleDisableSuccess";
                }
                if(updateStatus)
                {
                    // On the valid-installation role 1 server, the ids are split. Distributed
                    // schedules go to enableScheduleinCentral, and only the central subset,
                    // replacing scheduleIdArray, is updated locally.
                    if(NCMEEUtil.getInstance().isValidInstallation() && 1 == NmsUtil.getServerRole())
                    {
                    	 HashMap temp = RESTApiQueryUtil.getInstance().centralScheduleDetails(scheduleIdArray);
                        scheduleIdArray = (long[]) temp.get("centralScheduleIds");
                        long[] distributeScheduleIds = (long[]) temp.get("distributeScheduleIds");
                        if(distributeScheduleIds != null)
                        {
                        	RESTApiQueryUtil.getInstance().enableScheduleinCentral(distributeScheduleIds, actionType);
                        }
                        if(scheduleIdArray != null)
                        {
                        	ScheduleUtils.updateScheduleStatus(scheduleIdArray, actionType);
                        }
                    }
                    else
                    {
                    	ScheduleUtils.updateScheduleStatus(scheduleIdArray, actionType);
                    }
                }
            }
            else if("REMOVE".equals(actionType))
            {
                msgKey = "ncm.ScheduleRemoveSuccess";
                if(NCMEEUtil.getInstance().isValidInstallation() && 1 == NmsUtil.getServerRole())
                {
                    HashMap temp = RESTApiQueryUtil.getInstance().centralScheduleDetails(scheduleIdArray);
                    long[] distributeScheduleIds = (long[]) temp.get("distributeScheduleIds");
                    // Every selected id is deleted locally, not only the central subset. The
                    // distributed ids are then sent to each region returned by NCMEEUtil. A send
                    // failure after deletion reaches the catch, which marks the transaction for
                    // rollback.
                    ScheduleUtils.deleteSchedules(scheduleIdArray);
                    if(distributeScheduleIds != null)
                    {
                        HashMap toSend = new HashMap();
                        toSend.put("scheduleIds", distributeScheduleIds);
                        toSend.put("OperationType", 25);
                        com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(toSend);
                        List<String> probeRegion = NCMEEUtil.getInstance().getRegionIds();
                        Iterator<String> iter = probeRegion.iterator();
                        while(iter.hasNext())
                        {
                            String probe = iter.next();
                            ITOMEEDataTransfer.getInstance().sendData(probe, dataObj, 2602);
                        }
                    }
                }
                else
                {
                    ScheduleUtils.deleteSchedules(scheduleIdArray);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception in Schedule Menu action", e);
            isSuccessMsg = false;
            // An error key derived from the exception takes precedence. Otherwise the failure key
            // comes from whatever msgKey the action had reached.
            String errorKey = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
            if (errorKey != null) {
                msgKey = errorKey;
            }
            else { 
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            }
            NCMClientUtil.markTransactionForRollback();
        }
        result.put("statusMsg",NmsUtil.GetString(msgKey));
        result.put("isSuccess", isSuccessMsg);
        return result;
    }
}
