/*
 * Serves the inventory REST calls for configuration-managed devices: a paged device grid, a list
 * of device templates with per-template device counts, the device and group selection data for
 * device groups, schedules and credential rules, a paged list of unmanaged devices, and
 * multi-config templates. The grid handlers build a SelectQuery, either directly or through
 * RESTApiQueryUtil or NCMSelectQueryUtil, and pass it to addPagingContextDetails, which adds
 * paging and writes the page fields into the result map. They then run the query through
 * RelationalAPI on a connection that is closed in finally, turn each row into a map and reply
 * through params.resp.sendMapResponse. Device visibility is limited to the resource ids that
 * NCMUserMgmtUtil reports for the user. Several handlers check admin status or permissions before
 * querying.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.api.ApiClientGrid;
import com.adventnet.ncm.api.ApiClientGridManager;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMScopeUtil;
import com.adventnet.ncm.api.NCMSelectQueryUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.devicemgmt.polling.DevicePollingUtils;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.sshkey.NCMSSHKeyUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.itomee.OpmeeHandler;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Overrides listAllDevices from InventoryRESTApiModule and adds more handlers with the same
 * (params, req, res) shape. Every handler replies through params.resp rather than writing to res.
 */
public class NCMv2Inventory extends InventoryRESTApiModule
{

 /**
  * The logger is named after the parent class InventoryRESTApiModule, so this class's entries
  * appear under that name.
  */
 private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());
 
    /**
     * Builds the column list from the user's grid settings and filters rows to resources the user
     * may see. It then pages and runs the query and maps each row to a device map whose keys
     * depend on which columns were requested.
     */
    @Override
    public void listAllDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
       HashMap map = null;
       // The keys of this map are the resource ids the user may see; getDevicesFilterCriteria
       // intersects every candidate id list with them.
       map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
       // The cast requires the request to be a JQGridRequestParams; any other ApiRequestParams
       // fails here with a ClassCastException before the try blocks.
       JQGridRequestParams jqParams = (JQGridRequestParams) params;
       Map<String, Object> resultMap = new HashMap<String, Object>();
       resultMap.put("page",  jqParams.ctx.pageNumber);
       // The page number is captured before paging runs, because totalPages is read after
       // addPagingContextDetails and compared with it in the RMM branch.
       int requestedPage = jqParams.ctx.pageNumber;
       List devList = new ArrayList();
       List<String> columnsList = new ArrayList();
       // This stays null when no "Devices" grid is registered, and the response then carries a
       // null "columnsList".
       List<String> visibleColumns = null;
       try{
          // The return value is discarded; the call comes before ctx.searchColumns is read.
          jqParams.ctx.getSearchCriteria();
          Set<String> searchFields = jqParams.ctx.searchColumns;
          ApiClientGrid grid = ApiClientGridManager.getInstance().getApiClientGrid("Devices");
          if (grid != null){
             visibleColumns = grid.getVisibleColumns(params.userId);
             columnsList.addAll(visibleColumns) ;
             if (searchFields.size() > 0) {
                Map indexNameMap = grid.getIndexNameMap();
                if(indexNameMap != null && indexNameMap.size() >0 ){
                   for(String searchField : searchFields){
                      // Search fields are grid index names and are translated to column names
                      // here. A field with no mapping gives null, and the contains check adds that
                      // null at most once.
                      String colName = (String) indexNameMap.get(searchField);
                      if(!columnsList.contains(colName)){
                         columnsList.add(colName);
                      }
                   } 
                }
             }
          }
          // These four are added even when the grid hides them. The row loop copies RESOURCENAME,
          // IP_ADDRESS, VENDOR and DT_NAME only when listed. If anything above throws, these adds
          // are skipped too, because they sit inside the same try.
          if(!columnsList.contains("IP_ADDRESS")){
             columnsList.add("IP_ADDRESS");
          }
          if(!columnsList.contains("RESOURCENAME")){
             columnsList.add("RESOURCENAME");
          }
          if(!columnsList.contains("VENDOR")){
             columnsList.add("VENDOR");
          }
          if(!columnsList.contains("DT_NAME")){
             columnsList.add("DT_NAME");
          }
       }
       catch(Exception e){
          LOGGER.log(Level.SEVERE, "Exception while fetching search filter :: ", e);
       }

       // The setCriteria call below replaces any criteria the built query already had with the
       // visibility criteria from getDevicesFilterCriteria.
       SelectQuery sq = RESTApiQueryUtil.getInstance().getListDevicesForUISQ(params.csUId, columnsList);
       Criteria cri = getDevicesFilterCriteria(jqParams, map);

       RelationalAPI relapi = RelationalAPI.getInstance();
       sq.setCriteria(cri);
       Connection conn = null;
       DataSet ds = null;
        try
        {

           // Paging is added after the visibility criteria and sorts on RESOURCENAME. Any
           // marked-device criteria is ANDed onto whatever criteria the query holds after this
           // call.
           RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMResource", jqParams, resultMap, new Column("NCMResource","RESOURCENAME"), true);
           boolean skipAddingDevices = false;
           if(NCMEEUtil.getInstance().isValidRMMInstallation()){
              if("true".equals(String.valueOf(params.request.getParameter("skipMarkedDevices")))){
                 // This applies only when the request has skipMarkedDevices=true on an RMM
                 // installation. String.valueOf turns a missing parameter into "null", which does
                 // not match. The criteria uses operator 9 over the ids marked for deletion.
                 Criteria skipMarkedDevices = new Criteria(new Column("NCMResource","RESOURCEID"),NCMEEUtil.getInstance().getMarkedForDeletedDevices().toArray(), 9);
                 cri = sq.getCriteria();
                 if(cri != null){
                    cri = cri.and(skipMarkedDevices);
                 }
                 else {
                    cri = skipMarkedDevices;
                 }
                 sq.setCriteria(cri);
              }
              // When paging reports fewer pages than the one requested, no query is run and
              // "records" is set to "-1" in resultMap.
              if ( jqParams.ctx.totalPages < requestedPage ) {
                 resultMap.put("records", "-1");
                 skipAddingDevices = true;
              }
           }
           // When the query is skipped, "rows" is still put, as an empty list.
           if(!skipAddingDevices){               
               conn = relapi.getConnection();
               ds = relapi.executeQuery(sq, conn);

               // Custom column defaults are read once per request and serve as fallbacks for empty
               // custom column values in every row.
               DataObject cusDobj = NCMServerUtil.getCustomColumnDetails();
               while (ds.next()) {
                  Map<String, Object> dev = new HashMap<String, Object>();
                  // The unboxing cast throws if RESOURCEID is null. The catch below then leaves
                  // "rows" and "columnsList" unset, but the response is still sent.
                  long resId = (Long) ds.getValue("RESOURCEID");
                  dev.put("id", resId);
                  // A missing VALIDITY is reported as false, not null.
                  dev.put("VALIDITY", (ds.getValue("VALIDITY") != null) ? ds.getValue("VALIDITY") : false);
                  dev.put("PROTOCOL_DISPLAYNAME", (ds.getValue("NCMPROTOCOLCOMBINATION_DISPLAYNAME") != null) ? ds.getValue("NCMPROTOCOLCOMBINATION_DISPLAYNAME") : NmsUtil.GetString("jsp.commonstr.NA"));
                  dev.put("MANAGED", ds.getValue("MANAGED"));
                  dev.put("BACKUP_STATUS",ds.getValue("BACKUP_STATUS"));
                  dev.put("REST_CRED_STATUS", ds.getValue("REST_CRED_STATUS"));                     

                  if(columnsList.contains("RESOURCENAME")){
                     dev.put("RESOURCENAME", ds.getValue("RESOURCENAME"));
                  }
                  if(columnsList.contains("IP_ADDRESS")){
                     // The response key is IP_ADDRESS, but the value comes from the ADDRESS column
                     // of the result set.
                     dev.put("IP_ADDRESS", ds.getValue("ADDRESS"));
                  }
                  if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                     dev.put("PROBE_NAME", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(resId)));
                  }
                  if(columnsList.contains("DEVICE_TYPE")){
                     dev.put("DEVICE_TYPE", ds.getValue("NCMPERSONALITY_DISPLAYNAME"));
                  }
                  // A DT_NAME request also brings REST_DT_ID, the template's REST mapping id.
                  if(columnsList.contains("DT_NAME")){     
                     dev.put("DT_NAME", ds.getValue("DISPLAYNAME"));
                     dev.put("REST_DT_ID", ds.getValue("REST_DT_ID"));
                  }
                  if(columnsList.contains("VENDOR")){     
                     dev.put("VENDOR", ds.getValue("VENDOR"));
                  }
                  if(columnsList.contains("MODEL")){     
                     dev.put("MODEL", ds.getValue("MODEL"));
                  }
                  if(columnsList.contains("SERIES")){     
                     dev.put("SERIES", ds.getValue("SERIES"));
                  }
                  if(columnsList.contains("OSTYPE")){     
                     dev.put("OSTYPE", ds.getValue("OSTYPE"));
                  }
                  if(columnsList.contains("OSVERSION")){     
                     dev.put("OSVERSION", ds.getValue("OSVERSION"));
                  }
                  if(columnsList.contains("SERIALNUMBER")){     
                     dev.put("SERIALNUMBER", ds.getValue("SERIALNUMBER"));
                  }
                  // LAST_OPERATIONSTATUS is never a response key. It yields two keys,
                  // OPERATIONSTATUS and OPERATIONTYPE, each defaulting to the NA string.
                  if(columnsList.contains("LAST_OPERATIONSTATUS")){     
                     Object opstat = ds.getValue("OPERATIONSTATUS") != null ? ds.getValue("OPERATIONSTATUS") : NmsUtil.GetString("jsp.commonstr.NA");
                     dev.put("OPERATIONSTATUS",opstat);
                     Object optype = ds.getValue("OPERATIONTYPE") != null ? ds.getValue("OPERATIONTYPE") : NmsUtil.GetString("jsp.commonstr.NA");
                     dev.put("OPERATIONTYPE",optype);
                  }
                  if(columnsList.contains("STARTUP_CONFLICT")){     
                     dev.put("STARTUP_CONFLICT", (ds.getValue("ISCONFLICT") != null) ? ds.getValue("ISCONFLICT") : NmsUtil.GetString("jsp.commonstr.NA"));
                  }
                  if(columnsList.contains("COMPLIANCE_STATUS")){     
                     dev.put("COMPLIANCE_STATUS", (ds.getValue("COMPLIANCE_STATUS") != null) ? ds.getValue("COMPLIANCE_STATUS") : NmsUtil.GetString("jsp.commonstr.NA"));
                  }
                  if(columnsList.contains("BASELINE_CONFLICT")){     
                     dev.put("BASELINE_CONFLICT", (ds.getValue("BASELINE_ISCONFLICT") != null) ? ds.getValue("BASELINE_ISCONFLICT") : NmsUtil.GetString("jsp.commonstr.NA"));
                  }

                  // A value that is empty, null or equal to the NA string falls back to the first
                  // COLUMNVALUE1 in NCMCustomColumnDetails, or to NA when that object is empty.
                  // The null test comes before value1.equals, so a null value never reaches that
                  // call. For example, a null value with one details row holding "Site" yields
                  // "Site".
                  if (columnsList.contains("CUSTOM_COLUMN1")) {
                      String value1 = (String) ds.getValue("COLUMNVALUE1");
                      if ("".equals(value1) || value1 == null || value1.equals(NmsUtil.GetString("jsp.commonstr.NA"))) {
                         if (cusDobj.isEmpty()) {
                             value1 = NmsUtil.GetString("jsp.commonstr.NA");
                         } else {
                             value1 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE1");
                         }
                      }
                      dev.put("CUSTOM_COLUMN1", value1);
                  }
                  // Uses the same fallback chain as CUSTOM_COLUMN1, applied to COLUMNVALUE2.
                  if (columnsList.contains("CUSTOM_COLUMN2")) {
                      String value2 = (String) ds.getValue("COLUMNVALUE2");
                      if("".equals(value2) || value2 == null || value2.equals(NmsUtil.GetString("jsp.commonstr.NA"))){
                         if(cusDobj.isEmpty()){
                            value2 = NmsUtil.GetString("jsp.commonstr.NA");
                          }else{
                            value2 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE2");
                          }
                      }
                      dev.put("CUSTOM_COLUMN2", value2);
                  }
                  // Uses the same fallback chain as CUSTOM_COLUMN1, applied to COLUMNVALUE3.
                  if (columnsList.contains("CUSTOM_COLUMN3")) {
                     String value3 = (String) ds.getValue("COLUMNVALUE3");
                     if("".equals(value3) || value3 == null || value3.equals(NmsUtil.GetString("jsp.commonstr.NA"))){
                        if(cusDobj.isEmpty()){
                           value3 = NmsUtil.GetString("jsp.commonstr.NA");
                         }else{
                           value3 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE3");
                        }
                     }
                     dev.put("CUSTOM_COLUMN3", value3);
                  }
                  // A null end-of-sale or end-of-support date is reported as the resource string
                  // for key "Live".
                  if(columnsList.contains("ENDOFSALEDATE")){          
                     dev.put("ENDOFSALEDATE", (ds.getValue("ENDOFSALEDATE") != null) ? ds.getValue("ENDOFSALEDATE") : NmsUtil.GetString("Live"));
                  }
                  if(columnsList.contains("ENDOFSUPPORTDATE")){ 
                     dev.put("ENDOFSUPPORTDATE", (ds.getValue("ENDOFSUPPORTDATE") != null) ? ds.getValue("ENDOFSUPPORTDATE") : NmsUtil.GetString("Live"));
                  }               
                  // Under the same condition as PROBE_NAME above, this sets a PROBENAME key with
                  // the same value. On RMM installations it also resolves the customer from the
                  // device's probe name.
                  if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                     dev.put("PROBENAME", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(resId)));
                     if(NCMEEUtil.getInstance().isValidRMMInstallation()){
                        String probeName = NCMEEUtil.getInstance().getProbeNameForDevice(String.valueOf(resId));
                        long customerId = OpmeeHandler.getInstance().getCustomerIDVsProbeName(probeName);
                        Map customerMap = OpmeeHandler.getInstance().getCustomerMap(String.valueOf(customerId));
                        dev.put("CUSTOMER_ID", customerId);
                        // The customer name is read from the map returned for that id, keyed by
                        // the id as a string.
                        dev.put("CUSTOMER_NAME", customerMap.get(String.valueOf(customerId)));
                     }
                  }
                  devList.add(dev);
               }
           }
            // "rows" and "columnsList" are set only when no exception occurred in the query block.
            resultMap.put("rows", devList);
            resultMap.put("columnsList", visibleColumns);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while feching resource details:", e); 
        }
        finally
        {
           // Both closes run even when the query was skipped, in which case ds and conn are still
           // null.
           NCMServerUtil.closeDataSet(ds);
           NCMServerUtil.closeConnection(conn);
        }
        // The response is sent on every path, including after logged failures, with whatever
        // resultMap holds.
        params.resp.sendMapResponse(params, resultMap);
    }
    /**
     * Builds an IN (operator 8) criteria on resource id. Precedence: PROFILEID, then SSHKEYID,
     * then a non-blank SEARCH_STRING, then hardware search ids, then every resource the user may
     * see. Returns an IN over an empty array if parsing or a lookup fails, so no rows match.
     */
    private Criteria getDevicesFilterCriteria(JQGridRequestParams jqParams, HashMap map)
    {
      Criteria cri = null;
        String profileIdStr = jqParams.request.getParameter("PROFILEID");
        String sshKeyIdStr = jqParams.request.getParameter("SSHKEYID");
      try {
           if(profileIdStr != null)
           {
               // A non-numeric PROFILEID throws here and is caught below, giving a criteria that matches nothing.
               Long profileId = new Long(profileIdStr);
               // The list is filtered in place to ids the user may see, and i is decremented after
               // each removal so the shifted element is not skipped. For example, [5, 7, 9] with
               // keys {5, 9}: at i=1, 7 is removed and i returns to 0, then the loop checks 9 at
               // index 1. Membership uses equals, so the list elements must have the same boxed
               // type as the map keys.
               List resIds = RESTApiQueryUtil.getInstance().getSNMPRefDevices(profileId);               
               Set keySet = map.keySet();
               for(int i=0;i<resIds.size();i++)
               {
                   if(!keySet.contains(resIds.get(i)))
                   {
                       resIds.remove(i);
                       --i;
                   }
               }               
               cri = new Criteria(new Column("NCMResource", "RESOURCEID"), resIds.toArray(), 8);
           }
           else if(sshKeyIdStr != null)
           {
               // A non-numeric SSHKEYID throws here and ends in the catch-all criteria below that
               // matches nothing.
               Long sshKeyId = new Long(sshKeyIdStr);
               // Uses the same in-place intersection as the PROFILEID branch, applied to the
               // resources tied to the SSH key.
               List resIds = NCMSSHKeyUtil.getInstance().getResourcesforSSHKeyId(sshKeyId);
               Set keySet = map.keySet();
               for(int i=0;i<resIds.size();i++)
               {
                   if(!keySet.contains(resIds.get(i)))
                   {
                       resIds.remove(i);
                       --i;
                   }
               }
               cri = new Criteria(new Column("NCMResource", "RESOURCEID"), resIds.toArray(), 8);
           }
           else{
              String searchString = jqParams.request.getParameter("SEARCH_STRING");
              if((searchString != null) && (searchString.trim().length() > 0)){
                 // The admin flag is passed to the search so it can decide its own scope; the
                 // result is still intersected with the user's ids below.
                 boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(jqParams.csUId);
                 List resIds = RESTApiQueryUtil.getInstance().getSearchDeviceList(searchString,isAdminServer,jqParams.userId);
                 Set keySet = map.keySet();
                 for(int i=0;i<resIds.size();i++)
                 {
                     if(!keySet.contains(resIds.get(i)))
                     {
                         resIds.remove(i);
                         --i;
                     }
                 }
                 cri = new Criteria(new Column("NCMResource", "RESOURCEID"), resIds.toArray(), 8);
              }
              else{
                 List resIds = new ArrayList();
                 Set keySet = map.keySet();
                 // A hardware search keeps only the ids that are both in the search result and
                 // visible to the user, in hardware-search order.
                 if(jqParams.ctx.isHardwareSearchEnabled){
                    for(int i=0; i < jqParams.ctx.hardwareSearchResIds.size(); i++)
                    {
                       if(keySet.contains(jqParams.ctx.hardwareSearchResIds.get(i)))
                       {
                          resIds.add(jqParams.ctx.hardwareSearchResIds.get(i));
                       }
                    }
                 }
                 else {
                    // With no filter at all, every visible resource id is used; if the user has
                    // none, the IN list is empty.
                    for(Object resIdVal : keySet )
                    {
                       resIds.add(resIdVal);
                    }
                 }
                 cri = new Criteria(new Column("NCMResource", "RESOURCEID"), resIds.toArray(), 8);
              }
           }
       } catch (Exception e) {
           LOGGER.log(Level.SEVERE, "Exception Inventory Devices getDevicesFilterCriteria :::::: ", e);
           cri = new Criteria(new Column("NCMResource", "RESOURCEID"), new Object[0], 8);
       }
        return cri;
    }
    /**
     * For callers who fail the authorization check in getDeviceTemplatesList, this sends an empty
     * map.
     */
    public void deviceTemplates(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
      params.resp.sendMapResponse(params, this.getDeviceTemplatesList(params));
    }
    /**
     * Lists non-deprecated device templates with vendor name, REST mapping id and a count of
     * resources per template. The check returns before the cast, so an unauthorized caller gets a
     * map with no "page" key.
     */
    public Map getDeviceTemplatesList(ApiRequestParams params) throws Exception{
       ArrayList devTempalteList = new ArrayList();
       Map<String, Object> devTemlateMap = new HashMap<String, Object>();
               boolean isAdmin=UserUtil.getInstance().isUserAuthorized(params.userId);
                if(!isAdmin)
                {
                   return devTemlateMap;
                }
       JQGridRequestParams jqParams = (JQGridRequestParams) params;
       devTemlateMap.put("page",  jqParams.ctx.pageNumber);
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
        sq.addSelectColumn(new Column("NCMDeviceTemplate", "DEVICETEMPLATEID"));
        sq.addSelectColumn(new Column("NCMDeviceTemplate", "DISPLAYNAME"));
        sq.addSelectColumn(new Column("NCMDeviceTemplate", "OSTYPE"));
        sq.addSelectColumn(new Column("NCMDeviceTemplate", "DESCRIPTION"));       
        sq.addSelectColumn(new Column("NCMDeviceTemplate", "IS_DEPRICATED"));
        // TEMPLATEID is selected under the alias REST_DT_ID. The same Column object is reused in
        // the group-by so both refer to one expression.
        Column restDTColumn = new Column("DTRESTTemplateMapping", "TEMPLATEID","REST_DT_ID");
        sq.addSelectColumn(restDTColumn);
        // A COUNT over joined resource ids, aliased RESOURCE_COUNT. It is also passed to
        // addPagingContextDetails below as the paging column.
        Column countCol = new Column("NCMResourcesInfo", "RESOURCEID").count();
        countCol.setColumnAlias("RESOURCE_COUNT");
        sq.addSelectColumn(countCol);
        sq.addSelectColumn(new Column("NCMVendor", "DISPLAYNAME","VENDOR_DISPLAYNAME"));
        // The vendor is reached through NCMVendorDevice, so both joins are needed to select
        // NCMVendor.DISPLAYNAME.
        sq.addJoin(new Join("NCMDeviceTemplate", "NCMVendorDevice", new String[]
        {
            "DEVICETEMPLATEID"
        }, new String[]
        {
            "DEVICETEMPLATEID"
        }, 2));
        sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[]
        {
            "VENDORID"
        }, new String[]
        {
            "VENDORID"
        }, 2));
        sq.addJoin(new Join("NCMDeviceTemplate", "DTRESTTemplateMapping", new String[]
        {
            "DEVICETEMPLATEID"
        }, new String[]
        {
            "DEVICETEMPLATEID"
        }, 1));
        // Boolean.valueOf yields true only for "true", ignoring case. A missing or other value
        // leaves the NCMCustomDeviceTemplate join out.
        boolean isCustom = Boolean.valueOf(params.request.getParameter("CUSTOM"));
        if (isCustom)
        {
            sq.addJoin(new Join("NCMDeviceTemplate", "NCMCustomDeviceTemplate", new String[]
            {
                "DEVICETEMPLATEID"
            }, new String[]
            {
                "DEVICETEMPLATEID"
            }, 2));
        }
        Join join1 = new Join("NCMDeviceTemplate", "NCMResourcesInfo", new String[] { "DEVICETEMPLATEID" },
                new String[] { "DEVICETEMPLATEID" }, 1);
        sq.addJoin(join1);
        // Every selected non-aggregate column is grouped so the COUNT is per template row. The
        // vendor name is grouped by its column, not by its alias.
        List groupList = new ArrayList();
        groupList.add(new Column("NCMDeviceTemplate", "DEVICETEMPLATEID"));
        groupList.add(new Column("NCMDeviceTemplate", "DISPLAYNAME"));
        groupList.add(new Column("NCMDeviceTemplate", "OSTYPE"));
        groupList.add(new Column("NCMDeviceTemplate", "DESCRIPTION"));
        groupList.add(new Column("NCMDeviceTemplate", "IS_DEPRICATED"));
        groupList.add(new Column("NCMVendor", "DISPLAYNAME"));
        groupList.add(restDTColumn);
        sq.setGroupByClause(new GroupByClause(groupList));
        HashMap map = new HashMap();
        map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId,false);
        // The resources counted are limited to the user's ids, ORed with a RESOURCEID-against-null
        // condition. The AND on the next line then drops deprecated templates.
        Criteria cri1 = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), map.keySet().toArray(), 8).or(new Column("NCMResourcesInfo", "RESOURCEID"), null, 0);
        sq.setCriteria(cri1.and(new Criteria(new Column("NCMDeviceTemplate", "IS_DEPRICATED"), false, 0))); //Deprecated templates are excluded
        // A non-numeric restTemplateId is logged and ignored, leaving the list unfiltered by REST
        // template.
        if (params.request.getParameter("restTemplateId")!=null){
         String restTemplateIdStr = params.request.getParameter("restTemplateId");
            if((restTemplateIdStr!= null) && (restTemplateIdStr.trim().length() > 0)){
               try {
                  Long restTemplateId = Long.valueOf(restTemplateIdStr);
                  Criteria cri = new Criteria(new Column("DTRESTTemplateMapping", "TEMPLATEID"), restTemplateId, 0);
                  if(sq.getCriteria() != null){                  
                     sq.setCriteria(sq.getCriteria().and(cri));
                  }
                  else {
                     sq.setCriteria(cri);
                  }
                  
               } catch (Exception e) {
                  LOGGER.log(Level.SEVERE, "Exception while adding rest template criteria due to",e);
               }                        
            }
         }
         RelationalAPI relapi = RelationalAPI.getInstance();
         Connection conn = null;
         DataSet ds = null;
         try{
            conn = relapi.getConnection();
            // The connection is opened before paging is added, and paging uses the count column.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDeviceTemplate", jqParams, devTemlateMap, countCol, false);
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                HashMap drt = new HashMap();
                Long templateid = (Long) ds.getValue("DEVICETEMPLATEID");
                drt.put("id", templateid);
                drt.put("DISPLAYNAME", ds.getValue("DISPLAYNAME"));
                drt.put("VENDORNAME", ds.getValue("VENDOR_DISPLAYNAME"));
                drt.put("RESOURCE_COUNT", ds.getValue("RESOURCE_COUNT"));
                drt.put("OSTYPE", ds.getValue("OSTYPE"));
                drt.put("DESCRIPTION", ds.getValue("DESCRIPTION"));
                drt.put("IS_DEPRICATED", ds.getValue("IS_DEPRICATED"));
                drt.put("REST_DT_ID", ds.getValue("REST_DT_ID"));
                devTempalteList.add(drt);
            }
            devTemlateMap.put("rows", devTempalteList);
            // The usage statistic is counted only when the query and row mapping succeed.
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("device_templates");
         }
         catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            // On failure the map goes back with "page" but no "rows"; the finally block still
            // closes the data set and connection.
            return devTemlateMap;
         }
         finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
         }
         return devTemlateMap;
    }
    
    /**
     * Builds the tab list and selection data for one page type. pageName and operationId must be
     * present, because equalsIgnoreCase is called on both and a null throws NullPointerException
     * out of the method. An operationId of "new" takes the first branch for every page type.
     */
    public void getNCMDeviceSelectionDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {       
        String pageName =  params.request.getParameter("pageName");
        String operationId = params.request.getParameter("operationId");
        List tabList = new ArrayList();
        HashMap resultMap = new HashMap();
        resultMap.put("pageName", pageName);
        // Every response starts with these two tabs. The DG page adds Criteria, plus Import when
        // creating a new group.
        tabList.add("Device Group");
        tabList.add("Devices");
       if(pageName.equalsIgnoreCase("DG"))
       {
          tabList.add("Criteria");
          Map parameters = DeviceChooserUtil.getInstance().getDeviceCriteriaParameters();
          Map conditions = DeviceChooserUtil.getInstance().getDeviceCriteriaConditions();
          resultMap.put("parameter", getKeyValueFormat(parameters));
          resultMap.put("condition", getKeyValueFormat(conditions));
          List criteriaList = new ArrayList();
          // The criteria tab gets one entry, naming DEVICE_GROUP_ID as its field.
          criteriaList.add(Collections.singletonMap("Field", "DEVICE_GROUP_ID"));
          resultMap.put("criteriaDetails", criteriaList);
          if(operationId.equalsIgnoreCase("new")){
             tabList.add("Import");
          }
       }
       if(operationId.equalsIgnoreCase("new"))
       {
          // Non-admin users need at least one of the listed permissions; otherwise an unauthorized
          // error is sent and no map response follows.
          if(!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)){
            boolean apiPermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList(new String[]{"ncmDevGroupsRead", "ncmConfigAutomationRead", "ncmRestricted", "operatorAccess"}));
            if(!apiPermission){
               NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
               return;
            }
        }
       // This branch looks up devices and groups by params.userId, while the checks above use
       // params.csUId.
       HashMap allHostMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
       resultMap.put("unSelectedDevices", RESTApiQueryUtil.sortByHostName(allHostMap));       
       // The last argument is true only when the page is exactly "Schedule", checked with
       // case-sensitive equals.
       LinkedHashMap allDGMap = NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(params.userId, false, pageName.equals("Schedule"));
       resultMap.put("unSelectedDG", RESTApiQueryUtil.sortByHostName(allDGMap));
       // For a new item, nothing is selected yet, so the same sorted group list is returned both
       // as the unselected list and as "allDG".
       resultMap.put("allDG", RESTApiQueryUtil.sortByHostName(allDGMap));
       resultMap.put("selectDevicesBy", "Device Group");
       }
       else if(pageName.equalsIgnoreCase("DG"))
       {
          // For an existing group, a non-admin user needs a group permission and must own the
          // group id among their device groups.
          if(!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId))
          {
              boolean devGroupsPermission=ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList(new String[]{"ncmDevGroupsRead", "ncmRestricted", "operatorAccess"}));
                    if(!devGroupsPermission)
                    {
                       NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                       return;
                    }
                    // The lookup fills "DG_INFO" into the passed map; the group id must be among
                    // the user's groups. If the user has no groups at all, the check fails.
                    HashMap map = new HashMap();
                    map.put("LoginId", params.csUId);
                    map.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", Boolean.FALSE);
                    HashMap dg_map = RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser(map);
                    boolean isDGValid = false;
                    if(dg_map != null && !(dg_map.isEmpty())){
                        // The lookup stores "DG_INFO" into the map it was given. The group id is
                        // compared as a String, so "12" matches only a String key "12", not a Long
                        // 12.
                        HashMap userDGMap = (HashMap)map.get("DG_INFO"); 
                        if(userDGMap != null && !(userDGMap.isEmpty())){
                            ArrayList<String> userDGList = new ArrayList<String>(userDGMap.keySet());
                            isDGValid = userDGList.contains(operationId);
                        }
                        else{
                           isDGValid = false;
                        }
                    }
                    if(!isDGValid){
                       NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                       return;
                    }
          }
          // The group's saved select-query id drives the device details filled in below.
          DataObject dObj = DataAccess.get("NCMDeviceGroup",
             new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), operationId, 0));
          Row dg_row = dObj.getFirstRow("NCMDeviceGroup");
          long queryId = (Long) dg_row.get("SELECTQUERYID");
          long loginId = 1;
          if(RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId) != null){
            loginId = params.csUId;
          }
          else if(dg_row.get("LOGIN_ID")!=null){
             loginId = (Long) dg_row.get("LOGIN_ID");
          }
          resultMap.put("LoginId", params.csUId);
          resultMap.put("dg_id", Long.valueOf(operationId));
          // The query id from the group row drives fillDeviceDetailsInfo, which fills resultMap
          // for the page.
          RESTApiQueryUtil.getInstance().fillDeviceDetailsInfo(resultMap, queryId, pageName);
       }
       else if(pageName.equalsIgnoreCase("Schedule"))
       {
           // A non-admin user needs a config-automation permission and, for an existing schedule,
           // must have the schedule id among their schedules; the comparison uses Long equals.
           if(!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)) {
            boolean configAutomationPermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList(new String[]{"ncmConfigAutomationRead", "ncmRestricted", "operatorAccess"}));
                    if(!configAutomationPermission)
                    {
                        NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                        return;
                    }
                    else if(operationId != null && !operationId.equals("new")){
                        Long scheduleID = Long.valueOf(operationId);
                        ArrayList userSchedules = NCMScopeUtil.getInstance().getSchedulesForUser(params.csUId);
                        if (!userSchedules.contains(scheduleID)) {
                            NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                            return;
                        }
                    }
                }     
                // The "new" case was taken by the first branch, so operationId must be numeric
                // here, or Long.valueOf throws NumberFormatException.
                DataObject dd = DevicePollingUtils.getInstance().getScheduleDetailsByScheduleId(Long.valueOf(operationId));
                long queryId =0;
                // A schedule targets either a polling criteria query or a device group. In the
                // group case queryId stays 0 and "dg_id" is set instead.
                if(dd.getRows("NCMPollingCriteria").hasNext()){
                    queryId = (Long)dd.getFirstValue("NCMPollingCriteria", "QUERYID") ;  
                } 
                else{
                    Object dg_id=dd.getFirstValue("NCMPollingDeviceGroup", "DEVICE_GROUP_ID");
                    resultMap.put("dg_id",Long.valueOf(dg_id.toString()));
                }
                // The reported LoginId is the caller's id when the schedule row has a LOGIN_ID,
                // and 1 otherwise.
                long loginId = 1;
                DataObject dObj = DataAccess.get("NCMSchedule",
                new Criteria(new Column("NCMSchedule", "SCHEDULE_ID"), operationId, 0));
                if(dObj.getFirstValue("NCMSchedule","LOGIN_ID")!=null){
                  loginId = params.csUId;
                }
                resultMap.put("LoginId", loginId);
                RESTApiQueryUtil.getInstance().fillDeviceDetailsInfo(resultMap,queryId,pageName);
       }
       else if(pageName.equalsIgnoreCase("CredRule"))
       {
          // Credential rules are admin-only, and for them operationId is parsed and used directly
          // as the query id.
          if (!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)) {
               NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
               return;
           }
          resultMap.put("LoginId", params.csUId);
          RESTApiQueryUtil.getInstance().fillDeviceDetailsInfo(resultMap,Long.valueOf(operationId),pageName);
       }
       // Tab descriptors follow the order of tabList built above.
       resultMap.put("tabDetails", getDeviceSelectionTabDetails(tabList));
       params.resp.sendMapResponse(params, resultMap);
    }
    
    /**
     * Turns each entry into a {"Key", "Value"} map; the list order follows the source map's
     * iteration order.
     */
    private List getKeyValueFormat(Map map)
    {
      List resultList = new ArrayList();
      for(Object key : map.keySet()){
         Map retuenMap = new HashMap();
         retuenMap.put("Key", key);
         retuenMap.put("Value", map.get(key));
         resultList.add(retuenMap);
      }
      return resultList;
    }
   
    /**
     * Splits all global device groups into those mapped to operationId in the column's table and
     * those not. Each group costs one DataAccess lookup.
     */
    private void fillAssociatedDeviceGroupDetails(HashMap resultMap, String operationId,Column column) throws Exception
    {
       SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDeviceGroup"));
       queryImpl.addSelectColumn(new Column("NCMDeviceGroup","DEVICE_GROUP_ID"));
       queryImpl.addSelectColumn(new Column("NCMDeviceGroup","DEVICE_GROUP_NAME"));
       Criteria dgGlobalCri = new Criteria(new Column("NCMDeviceGroup","GLOBAL_GROUP"), Boolean.TRUE, 0);
       queryImpl.setCriteria(dgGlobalCri);
       SortColumn sortColumn = new SortColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"), true);
       queryImpl.addSortColumn(sortColumn);
       DataObject ruleDGMapDO = null;
       Map availableGrpMap = new HashMap();
       Map assignedGrpMap = new HashMap();
       Row dgRow = null;
       Long dgId = null;
       String dgName = null;
       DataObject dgDO = DataAccess.get(queryImpl);
       Criteria criteria = new Criteria(column,operationId,0);
       Iterator itr = dgDO.getRows("NCMDeviceGroup");
       while(itr.hasNext())
       {
          dgRow = (Row) itr.next();
          dgId = (Long)dgRow.get("DEVICE_GROUP_ID");
          dgName = (String)dgRow.get("DEVICE_GROUP_NAME");
          // One group-id condition is ANDed onto the base criteria for this lookup only. The line
          // after it resets the criteria, because without the reset the group conditions would
          // pile up and later lookups would match nothing.
          criteria = criteria.and(new Criteria(new Column(column.getTableAlias(),"DEVICE_GROUP_ID"),dgId,0));
          ruleDGMapDO = DataAccess.get(column.getTableAlias(), criteria);
          criteria = new Criteria(column,operationId,0);
          if(ruleDGMapDO.containsTable(column.getTableAlias()))
          {
                assignedGrpMap.put(dgId, dgName);
          }
          else
          {
                availableGrpMap.put(dgId, dgName);
          }
       }
       resultMap.put("unSelectedDG", RESTApiQueryUtil.sortByHostName(availableGrpMap));
       resultMap.put("selectedDG", RESTApiQueryUtil.sortByHostName(assignedGrpMap));
    }
    
    /**
     * Splits the user's visible resources into those mapped to operationId in the column's table
     * and those not. Mapping rows are loaded once, and each resource is matched in memory by
     * findRow.
     */
    private void fillAssociatedDeviceDetails(Long userId, HashMap resultMap, String operationId,Column column) throws Exception
     {
         Criteria userDeviceCr = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(userId);
         SelectQueryImpl queryImpl = (SelectQueryImpl) NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
         queryImpl.setCriteria(userDeviceCr);
         DataObject resourcesDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
         Criteria criteria = new Criteria(column,operationId,0);
         DataObject policyResMapDO = NCMLookupUtil.getInstance().getPersistence().get(column.getTableAlias(), criteria);
         Map availableResMap = new HashMap();
         Map assignedResMap = new HashMap();
         Iterator itr = resourcesDO.getRows("NCMResource");
         Row resRow = null;
         Long resId = null;
         String resName = null;
         Row policyResRow = null;
         while(itr.hasNext())
         {
            resRow = (Row) itr.next();
            resId = (Long)resRow.get(("RESOURCEID"));
            resName = (String)resRow.get("RESOURCENAME");
            // A template row with the mapping column set to operationId and the resource id;
            // findRow returns the matching mapping row or null.
            policyResRow = new Row(column.getTableAlias());
            policyResRow.set(column.getColumnName(),operationId);
            policyResRow.set("RESOURCEID",resId);
            policyResRow = policyResMapDO.findRow(policyResRow);
            if(policyResRow != null)
            {
                assignedResMap.put(resId, resName);
            }
            else
            {
                availableResMap.put(resId, resName);
            }
         }
         resultMap.put("unSelectedDevices", RESTApiQueryUtil.sortByHostName(availableResMap));
         resultMap.put("selectedDevices", RESTApiQueryUtil.sortByHostName(assignedResMap));
     }
    
    /**
     * Maps tab names to fixed id, content id and display name descriptors. A name outside the four
     * known tabs adds a null entry.
     */
    private List getDeviceSelectionTabDetails(List tabList)
    {
      Map tabDetails = new HashMap();
      Map selectionMap = new HashMap();
      selectionMap.put("id", "devicesTab");
      selectionMap.put("contentId", "devicesTabContent");
      selectionMap.put("name", "Devices");
      tabDetails.put("Devices", selectionMap);
      Map selectionMap2 = new HashMap();
      selectionMap2.put("id", "deviceGroupTab");
      selectionMap2.put("contentId", "deviceGroupTabContent");
      selectionMap2.put("name", "Device Group");
      tabDetails.put("Device Group", selectionMap2);
      Map selectionMap3 = new HashMap();
      selectionMap3.put("id", "criteriaTab");
      selectionMap3.put("contentId", "criteriaTabContent");
      selectionMap3.put("name", "Criteria");
      tabDetails.put("Criteria", selectionMap3);
      Map selectionMap4 = new HashMap();
      selectionMap4.put("id", "importTab");
      selectionMap4.put("contentId", "importTabContent");
      selectionMap4.put("name", "Import");
      tabDetails.put("Import", selectionMap4);
      List tabSelectionDetails = new ArrayList();
      for(int index =0;index<tabList.size();index++){
         tabSelectionDetails.add(tabDetails.get(tabList.get(index)));
      }
      return tabSelectionDetails;
    }
    
        
    /**
     * Pages the unmanaged-device query sorted by RESOURCENAME and lets RESTApiQueryUtil build the
     * rows for the caller.
     */
    public void getUnManagedDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        resultMap.put("page",  jqParams.ctx.pageNumber);
        SelectQuery sq = NCMSelectQueryUtil.getUnmanagedDevicesSQ();
        try{
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMResource", jqParams, resultMap, new Column("NCMResource","RESOURCENAME"), false);
            resultMap.put("rows", RESTApiQueryUtil.getInstance().getUnmanagedDevicesList(sq, params.csUId));
        }
        catch(Exception e){
            // The exception is concatenated into the message, so only its toString is logged,
            // without a stack trace; the response is still sent.
            LOGGER.log(Level.SEVERE, "Exception while getting UnManaged devices: "+e);
        }
        params.resp.sendMapResponse(params, resultMap);
    }
    
    public void multiConfigTemplates(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        HashMap multiConfigMap = new HashMap();             
        // Non-admin callers get a failure map with a localized message and isSuccess false, and no
        // query runs.
        if (!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)) {
            multiConfigMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
            multiConfigMap.put("isSuccess", false);
            params.resp.sendMapResponse(params, multiConfigMap);
            return;
        }
        multiConfigMap.put("page",  jqParams.ctx.pageNumber);
         RelationalAPI relapi = RelationalAPI.getInstance();
         Connection conn = null;
         DataSet ds = null;
        try{
           conn = relapi.getConnection();
           SelectQuery sq = NCMSelectQueryUtil.getMultiConfigTemplatesSQ();
           // A per-template COUNT of resources, grouped by the template and vendor columns below,
           // and used as the paging column.
           Column countCol = new Column("NCMResourcesInfo", "RESOURCEID").count();
          countCol.setColumnAlias("RESOURCE_COUNT");
          sq.addSelectColumn(countCol);        
          List groupList = new ArrayList();
          groupList.add(new Column("NCMMultiConfigTemplates", "DEVICETEMPLATEID"));
          groupList.add(new Column("NCMDeviceTemplate", "DISPLAYNAME"));
          groupList.add(new Column("NCMMultiConfigTemplates", "CONFIGCOUNT"));
          groupList.add(new Column("NCMMultiConfigTemplates", "DESCRIPTION"));
          groupList.add(new Column("NCMVendor", "DISPLAYNAME"));
          sq.setGroupByClause(new GroupByClause(groupList));
          RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMMultiConfigTemplates", jqParams, multiConfigMap, countCol, false);
          ds = relapi.executeQuery(sq, conn);
          ArrayList multiConfigList = new ArrayList();
          while (ds.next()) {
           HashMap drt = new HashMap();
               Long templateid = (Long) ds.getValue("DEVICETEMPLATEID");
               drt.put("id", templateid);
               drt.put("DISPLAYNAME", ds.getValue("DISPLAYNAME"));
               drt.put("VENDOR", ds.getValue("VENDOR"));
               drt.put("RESOURCE_COUNT", ds.getValue("RESOURCE_COUNT"));
               multiConfigList.add(drt);
           }               
               multiConfigMap.put("rows", multiConfigList);
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "Exception while getting multiConfigTemplates ", e);
            }
           finally {
           NCMServerUtil.closeDataSet(ds);
           NCMServerUtil.closeConnection(conn);
           }
        // The response is sent after any logged failure, in which case "rows" is absent.
        params.resp.sendMapResponse(params, multiConfigMap);
        }
        
    }
