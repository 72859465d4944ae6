/*
 * Manages APM monitors as topology managed objects through one lazily created instance that holds
 * a TopoAPI handle. Add, update and delete requests each go through getApmObject, which turns HTTP
 * parameters into an APMObject. The handler then asks TopoAPI to add, update or delete it, writes
 * an audit entry, and keeps APMObjectCache in step: each object is stored under its name, and a
 * list of APM names is stored under each source. On update, the old display name and source travel
 * as user properties from getApmObject to updateApmMO, which passes them on to business-view
 * labels and to the source of dependent objects. Update and delete end by unlocking the object;
 * bulk removal and monitor listing query the database directly.
 */
package com.adventnet.me.opmanager.server.apminteg.unifiedmo;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.appmanager.AppManagerRequestUtil;
import com.adventnet.me.appmanager.AppManagerUtil;
import com.adventnet.me.appmanager.install.APMPluginConstants;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.BusinessViewDBUtil;
import com.adventnet.me.opmanager.server.util.BusinessViewUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.urlmonitor.UrlDataUtils;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Callers reach this class only through getInstance, so the TopoAPI lookup in the constructor runs
 * once per JVM.
 */
public class APMHandler {
    
    private static APMHandler apmHandler = null;
    /**
     * Used for every topology call here: addObject, checkOut, getByName, updateObject,
     * deleteObject and unlock.
     */
    private TopoAPI topoAPI = null;
    
    private APMHandler(){
        topoAPI = (TopoAPI)com.adventnet.me.opmanager.server.util.OpManagerServerUtil.getAPI("TopoAPI");
    }
    
    /**
     * Synchronized so that two threads making the first call at the same time cannot each build an
     * instance.
     */
    public synchronized static APMHandler getInstance(){
        if(apmHandler == null){
            apmHandler = new APMHandler();
        }
        return apmHandler;
    }
    
    /**
     * Builds the topology name for a resource ID by adding the "APM_" prefix. On server role 2 it
     * also appends a dot and the batch start ID. For example, "1234" becomes "APM_1234", or
     * "APM_1234.2" when the start ID is 2. checkOut and getByName look objects up by this name.
     */
    private String getCompleteName(String rID){
        rID = "APM_"+rID;
        if(NmsUtil.getServerRole() == 2){
            long probeID = NmsUtil.getBatch_StartID();
            rID+="."+String.valueOf(probeID);
        }
        return rID;
    }
    
    /**
     * action 1 (add) fills defaults for missing fields, while action 2 (update) sets only the
     * fields the request supplies. This lets getApmObject detect an update that changes nothing. A
     * missing resourceID makes setProperty throw NullPointerException, and the add, update and
     * delete methods catch that and return false.
     */
    private Properties getAPMProps(HttpServletRequest request, int action) throws Exception {
        Properties apmProps = new Properties();
        String rID = request.getParameter("resourceID");
        apmProps.setProperty("RESOURCEID", rID);
        apmProps.setProperty("APM_NAME", getCompleteName(rID));
        
        String type = request.getParameter("type");
        if(type != null && !"".equals(type.trim())){
            // A flagged type is replaced with "APM" instead of rejecting the request.
            if(APIUtil.getInstance().isParamHasVulnerableContent(type)){
              type = "APM";  
            }
            apmProps.setProperty("APM_TYPE", type);
        } else if(action == 1){
            apmProps.setProperty("APM_TYPE", "APM");
        }
        
        String dispName = request.getParameter("displayName");
        if(dispName != null && !"".equals(dispName.trim())){
            // The name is cut to 255 characters before the content check, and a flagged name falls
            // back to the resource ID.
            if(dispName.length()> 255){
                dispName = dispName.substring(0, 255);
            }
            if(APIUtil.getInstance().isParamHasVulnerableContent(dispName)){
                dispName = rID;
            }
            apmProps.setProperty("displayName", dispName);
        } else if(action == 1){
            apmProps.setProperty("displayName", rID);
        }
        
        // The state value is stored as given; only an add gets the default "1".
        String state = request.getParameter("state");
        if(state != null && !"".equals(state.trim())){
            apmProps.setProperty("state", state);
        } else if(action == 1){
            apmProps.setProperty("state", "1");
        }
        
        String source = request.getParameter("source");
        // A flagged source is dropped without any error. A trailing dot is stripped before the
        // probe suffix is added, so "web01." becomes "web01", and on a probe it becomes "web01."
        // followed by the probe key.
        if(source != null && !"".equals(source.trim()) && !APIUtil.getInstance().isParamHasVulnerableContent(source)){
            if(source.endsWith(".")){
                source=source.substring(0, source.length()-1);
            }
            if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
                source+="."+NmsUtil.getProbeKey();
            }
            apmProps.setProperty("APM_SOURCE", source);
        }
        // Status is taken only when adding, with "5" as the default.
        if(action == 1){
            String status = request.getParameter("status");
            if(status != null && !"".equals(status.trim())){
                apmProps.setProperty("status", status);
            } else if(action == 1){
                apmProps.setProperty("status", "5");
            }
        }
        return apmProps;
    }
    
    /**
     * action 1 builds a new object with status polling off, action 2 checks out an existing one
     * for update, and action 3 looks one up for deletion. The apmObj argument is replaced in every
     * branch.
     */
    private APMObject getApmObject(HttpServletRequest request, APMObject apmObj, int action) throws Exception {
        if(action == 1){
            Properties apmProps = getAPMProps(request, 1);
            apmObj = new APMObject();
            String moName = apmProps.getProperty("APM_NAME");
            apmObj.setName(moName);
            apmObj.setStatusPollEnabled(false);
            apmObj.setProperties(apmProps);
        } else if(action == 2){
            Properties apmProps = getAPMProps(request, 2);
            String moName = apmProps.getProperty("APM_NAME");
            // Returning null here means updateApmMO returns false without checking out the object,
            // so nothing needs unlocking.
            if(apmProps.getProperty("APM_TYPE") == null && apmProps.getProperty("displayName")== null && apmProps.getProperty("state")== null && apmProps.getProperty("APM_SOURCE")== null){
                return null;
            }
            // The object checked out here is released by the unlock in the finally block of
            // updateApmMO.
            apmObj = (APMObject) topoAPI.checkOut(moName, 5);
            if(apmObj != null){
            	// The old display name is recorded only when the request carries displayName.
            	// updateApmMO removes it again and hands it to updateLabel.
            	if(request.getParameter("displayName") != null){
            	String oldDispName = apmObj.getDisplayName();
            	apmObj.setUserProperty("APM_OldDispName", oldDispName);
            	}
            	if(request.getParameter("source") != null){
            	// Only server-type objects record their old source, because updateSource passes a
            	// server's new source on to the non-server objects that named the old one.
            	boolean isServerTypeMO = Arrays.asList(APMPluginConstants.SERVERTYPES).contains(apmObj.getProperties().getProperty("APM_TYPE"))?true:false;
                if(isServerTypeMO){
					AppManagerAuthUtil.isAPMServerSynced=true;
                }
                if(request.getParameter("source") != null && isServerTypeMO){
                String oldSourceName = apmObj.getSource();
                apmObj.setUserProperty("APM_OldSource", oldSourceName);
                }
            	}
                // apmProps holds only the supplied fields plus RESOURCEID and APM_NAME.
                apmObj.setProperties(apmProps);
            }
        } else if(action == 3){
            // Deletion uses getByName rather than checkOut, yet deleteApmMO still calls unlock on
            // the result.
            String rID = request.getParameter("resourceID");
            String moName = getCompleteName(rID);
            apmObj = (APMObject) topoAPI.getByName(moName);
        }
        return apmObj;
    }
    
    /**
     * Returns the APM monitors that fall within the user's business-view scope and, optionally,
     * within a category. Normally each entry is keyed by MOID and maps to a detail map. With
     * isRackView, objects already mapped to a rack are excluded and each entry maps name to
     * display name.
     */
    public Map getAllMonitors(String userName, String category, boolean isRackView){
        ResultSet rs = null;
        PreparedStatement ps = null;
        Map toRet = new HashMap();
        List<String> cateRIds = new ArrayList<String>();
        String query = "SELECT ManagedObject.NAME,ManagedObject.DISPLAYNAME,ManagedObject.MOID, 'Unknown' as CATEGORY,ManagedObject.TYPE as TYPE, APMObject.TYPE as APMType FROM ManagedObject inner join APMObject on APMObject.NAME = ManagedObject.NAME";
        // The literal string "null" is treated the same as no category.
        if(!(category == null || category.equals("null"))){
            cateRIds = AppManagerRequestUtil.getCategoryMonitors(category, userName);
        }
        if(isRackView){
            query = query + " where ManagedObject.MOID NOT IN (SELECT DEVICEMOID FROM RackToDeviceMap)";
        }
        try {
            List<String> scopeRIDs = BusinessViewUtil.getInstance().getScopeResourceIDs(userName);
            // retainAll narrows the scope list to the category's monitors, so a category with no
            // monitors yields an empty result.
            if(!(category == null || category.equals("null") || category.isEmpty())){
                scopeRIDs.retainAll(cateRIds);
            }
            rs = TopoDBUtil.getResultSet(ps, query, null, null);
            while(rs.next()){
                LinkedHashMap map = new LinkedHashMap();
                String name = rs.getString(1);
                map.put("name", name);
                // Shows the APM type beside the name, for example "Web(HTTP)".
                map.put("displayName", rs.getString(2)+"("+rs.getString(6)+")");
                map.put("moid", rs.getString(3));
                map.put("category", rs.getString(4));
                map.put("type", rs.getString(5));
                map.put("iconName", "apm_customMonitors.png");
                String rID = "";
                // On server role 2, names carry a dot suffix, so only the text before the first
                // dot is compared with the scope IDs. For example, "APM_12.3" is compared as
                // "APM_12".
                if(NmsUtil.getServerRole() == 2){
                    String[] temp = name.split("\\.");
                    rID = temp[0];
                } else {
                    rID = name;
                }
                // Rows whose ID is outside the user's scope are skipped.
                if(scopeRIDs.contains(rID))
                {
                  if(isRackView)
                  {
                    toRet.put(name, rs.getString(2));
                    continue;
                  }
                  toRet.put(rs.getString(3), map);
                  continue;
                }
            }
        } catch(Exception e){
            // Any rows collected before the exception are still returned.
            e.printStackTrace();
        }finally{
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return toRet;
    }


    /**
     * Returns the RESOURCEID of every APMObject row. On an error it returns whatever was collected
     * before the failure.
     */
    public List getApmMO(){
    	List toRet = new ArrayList();
    	try {
        SelectQuery sq = new SelectQueryImpl (new Table("APMObject"));
        sq.addSelectColumn(new Column("APMObject", "*"));
        DataObject dObj = DataAccess.get(sq);
        Iterator itr = dObj.getRows("APMObject");
        while(itr.hasNext()){
            Row row = (Row) itr.next();
            toRet.add(row.get("RESOURCEID"));
        }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
        return toRet;
    }
    
    /**
     * Finds the business views in the object's groups whose label still uses the old display name,
     * then relabels them with the current display name. Nothing happens when the object has no
     * groups, and errors are only printed.
     */
    public void updateLabel(APMObject obj , String oldDispName){
    	try{
            if(obj.getGroupNames() != null){
	        	List<String> bvList = BusinessViewDBUtil.getInstance().getBVListForUpdate(obj.getGroupNames(), oldDispName, obj.getName());
					if(!bvList.isEmpty()){
	        		BusinessViewDBUtil.getInstance().updateLabel(bvList, obj.getDisplayName(), obj.getName());
	        }
	        }
        	}catch(Exception ex){
      		ex.printStackTrace();
      	}
    }
    
    /**
     * Returns false on a central server whose APM type is "AAM", and also when building, adding or
     * any later step throws. On success the object is added to the topology, cached, and audited.
     */
    public boolean addApmMO(HttpServletRequest request){
 	   if(NmsUtil.isCentral && "AAM".equalsIgnoreCase(AppManagerAuthUtil.apmServerType)){
 		   return false;
 	   }
	    APMObject apmObj = null;
    	ITOMCacheUtil cacheUtil = ITOMCacheUtil.getInstance();
        try {
            apmObj = getApmObject(request, apmObj, 1);
            if(apmObj == null ){
                return false;
            }
            // Adding a server-type monitor sets the shared isAPMServerSynced flag.
            boolean isServerTypeMO = Arrays.asList(APMPluginConstants.SERVERTYPES).contains(apmObj.getProperties().getProperty("APM_TYPE"))?true:false;
            if(isServerTypeMO){
            	AppManagerAuthUtil.isAPMServerSynced=true;
        		 }
            Properties threadLocalProps = (Properties) APIThreadLocal.get();
            Properties auditProps = new Properties();
            Map auditOperations = OpManagerServerUtil.auditOperations;
            auditProps.put("OPERATIONID", auditOperations.get("webclient.audit.adddevice")+"");
            auditProps.put("TIME", System.currentTimeMillis()+"");
            auditProps.put("LEVEL", 3);
            // The web user name and the local host name are filled in only when the thread-local
            // properties are absent or hold neither USERNAME nor CLIENTADDRESS.
            if( threadLocalProps == null || (threadLocalProps != null && !threadLocalProps.containsKey("USERNAME") && !threadLocalProps.containsKey("CLIENTADDRESS"))){
                auditProps.put("USERNAME", WebClientUtilities.getLoggedInUserName());
                auditProps.setProperty("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
            }
            // A failed add is audited with MOID -1, since the object never received an ID.
            if(!topoAPI.addObject(apmObj)){
                    auditProps.put("MOID", -1);
                    auditProps.put("DESCRIPTION", "APM Object : "+apmObj.getName()+" is failed to add in OPManager.");
                    AuditUtil.getInstance().auditEntry(auditProps);
                    return false;
            }
            try{
				// The source's name list is read, changed and put back without any locking. A
				// cache failure is logged but the add still counts as successful.
				cacheUtil.put("APMObjectCache", apmObj.getName(), apmObj);
				ArrayList<String> apmList  = (ArrayList<String>) cacheUtil.get("APMObjectCache", apmObj.getSource());
				if(apmList != null){
					apmList.add(apmObj.getApmName());
					cacheUtil.put("APMObjectCache", apmObj.getSource(), apmList);
				} else { 
					cacheUtil.put("APMObjectCache", apmObj.getSource(), new ArrayList<String>(Arrays.asList(apmObj.getApmName())));
				}
				}catch(Exception e){
				OpManagerLogger.printErr(1, "APMHandler: Error Occurred while adding APMObject in cache : ", e);
								}
            // The MOID is read only after addObject, which is when the object has one.
            auditProps.put("MOID", apmObj.getMoID());
            auditProps.put("DESCRIPTION", "APM Object : "+apmObj.getName()+" is added to OPManager.");
            AuditUtil.getInstance().auditEntry(auditProps);

        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "APMHandler: Error Occurred while adding APMObject : ", ex);
            return false;
        } 
return true;
        		}
    
	   /**
	    * Returns false for a central "AAM" server, for a request that changes no field, for an
	    * unknown name, or when any later step throws. Every object that was checked out is
	    * unlocked in finally.
	    */
	   public boolean updateApmMO(HttpServletRequest request){
 	   if(NmsUtil.isCentral && "AAM".equalsIgnoreCase(AppManagerAuthUtil.apmServerType)){
			return false;
 	   }
           
	    APMObject apmObj = null;
		ITOMCacheUtil cacheUtil = ITOMCacheUtil.getInstance();
        try {
            apmObj = getApmObject(request, apmObj, 2);
            if(apmObj == null ){
                return false;
            }
            Properties threadLocalProps = (Properties) APIThreadLocal.get();
            Properties auditProps = new Properties();
            Map auditOperations = OpManagerServerUtil.auditOperations;
            auditProps.put("OPERATIONID", auditOperations.get("webclient.audit.adddevice")+"");
            auditProps.put("TIME", System.currentTimeMillis()+"");
            auditProps.put("LEVEL", 3);
            if( threadLocalProps == null || (threadLocalProps != null && !threadLocalProps.containsKey("USERNAME") && !threadLocalProps.containsKey("CLIENTADDRESS"))){
                auditProps.put("USERNAME", WebClientUtilities.getLoggedInUserName());
                auditProps.setProperty("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
            }
			// The stash properties are removed before updateObject so the stored object does not
			// carry them. Their values drive the follow-up steps that run after a successful
			// update.
			String oldDispName = apmObj.removeUserProperty("APM_OldDispName");
			String oldSourceName = apmObj.removeUserProperty("APM_OldSource");
            if(!topoAPI.updateObject(apmObj, true, false)){
                    auditProps.put("MOID", apmObj.getMoID());
                    auditProps.put("DESCRIPTION", "APM Object : "+apmObj.getName()+" is failed to update.");
                    AuditUtil.getInstance().auditEntry(auditProps);
                    return false;
            }
            try{
				cacheUtil.put("APMObjectCache", apmObj.getName(), apmObj);
				}catch(Exception e){
				OpManagerLogger.printErr(1, "APMHandler: Error Occurred while updating APMObject in cache : ", e);
				}
			// Business-view labels and dependent sources are changed only after the topology
			// update has succeeded.
			if(oldDispName != null){
			   updateLabel(apmObj, oldDispName);
			   }
	    	if(oldSourceName != null){
				 updateSource (oldSourceName, apmObj.getSource());
			   }
            auditProps.put("MOID", apmObj.getMoID());
            auditProps.put("DESCRIPTION", "APM Object : "+apmObj.getName()+" is updated.");
            AuditUtil.getInstance().auditEntry(auditProps);

        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "APMHandler: Error Occurred while updating APMObject : "+(apmObj != null ? apmObj.getMoID() : null), ex);
            return false;
        } finally {
                try {
                    if(apmObj != null){
                        topoAPI.unlock(apmObj);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
       return true;
   }
   
	/**
	 * Selects non-server-type APMObject rows whose SOURCE equals the old source and rewrites them
	 * on a new UpdateAPMMOSource thread. The method returns before that work finishes, and a query
	 * failure is thrown to the caller.
	 */
	public void updateSource(String oldSourceName, String newSourceName) throws DataAccessException {
	            OpManagerLogger.printLog(1,"APMHandler : oldSourceName and newSourceName : " + oldSourceName + " :: " + newSourceName);
	            SelectQueryImpl sqi = new SelectQueryImpl(new Table("APMObject"));
	            sqi.addSelectColumn(new Column("APMObject", "*"));
	            Criteria crit1 = new Criteria( new Column("APMObject", "SOURCE"), oldSourceName, QueryConstants.EQUAL);
	            Criteria crit2 = new Criteria( new Column("APMObject", "TYPE"), APMPluginConstants.SERVERTYPES, QueryConstants.NOT_IN);
	            Criteria crt = crit1.and(crit2);
	            sqi.setCriteria(crt);
	            DataObject dObj = DataAccess.get(sqi);
	            OpManagerLogger.printLog(1,"APMHandler : updateSource : DataObject : " + dObj);
	            if(!dObj.isEmpty()){
	                new Thread(new UpdateAPMMOSource(dObj, newSourceName)).start();
	            }
	        }
   
    /**
     * Returns false for a central "AAM" server, for an unknown name, for a failed delete, or on
     * any exception. After a successful delete it clears alerts, updates the cache, audits the
     * delete, and starts the SSL cleanup.
     */
    public boolean deleteApmMO(HttpServletRequest request){
 	   if(NmsUtil.isCentral && "AAM".equalsIgnoreCase(AppManagerAuthUtil.apmServerType)){
 		   return false;
 	   }
 	    
	    APMObject apmObj = null;
        ITOMCacheUtil cacheUtil = ITOMCacheUtil.getInstance();
        try {
            apmObj = getApmObject(request, apmObj, 3);
            if(apmObj == null ){
                return false;
            }
            Properties threadLocalProps = (Properties) APIThreadLocal.get();
            Properties auditProps = new Properties();
            Map auditOperations = OpManagerServerUtil.auditOperations;
            auditProps.put("OPERATIONID", auditOperations.get("webclient.audit.adddevice")+"");
            auditProps.put("TIME", System.currentTimeMillis()+"");
            auditProps.put("LEVEL", 3);
         if( threadLocalProps == null || (threadLocalProps != null && !threadLocalProps.containsKey("USERNAME") && !threadLocalProps.containsKey("CLIENTADDRESS"))){
                auditProps.put("USERNAME", WebClientUtilities.getLoggedInUserName());
                auditProps.setProperty("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
            }
            // The ID and name are captured before deleteObject so the audit entry can still report
            // them.
            long moID = apmObj.getMoID();
            String name = apmObj.getName();
            if(!topoAPI.deleteObject(apmObj, true, false)){
                    auditProps.put("MOID", apmObj.getMoID());
                    auditProps.put("DESCRIPTION", "APM Object : "+apmObj.getName()+" is failed to delete.");
                    AuditUtil.getInstance().auditEntry(auditProps);
                    return false;
            }
			try{
			// Alerts are cleared only when escalation is supported. Errors in this block are
			// logged and do not change the result.
			AppManagerUtil.getInstance();
			if(AppManagerUtil.isAPMEscalationSupported()) {
				AppManagerUtil.getInstance().clearApmAlerts(apmObj.getName(), apmObj.getSource(), WebClientUtilities.getLoggedInUserName());
			}
			// Only the name is removed from its source's list; the list stays cached even if it is
			// now empty.
			ArrayList<String> apmList  = (ArrayList<String>) cacheUtil.get("APMObjectCache", apmObj.getSource());
				if(apmList != null){
					apmList.remove(apmObj.getApmName());
					cacheUtil.put("APMObjectCache", apmObj.getSource(), apmList);
				}
				}catch(Exception e){
				OpManagerLogger.printErr(1, "APMHandler: Error Occurred while adding APMObject in cache : ", e);
								}
            auditProps.put("MOID", moID);
            auditProps.put("DESCRIPTION", "APM Object : "+name+" is deleted.");
            AuditUtil.getInstance().auditEntry(auditProps);
            // The cleanup runs on its own thread after the method has already decided to return
            // true. It looks up the TOPOUSERPROPS row whose SSLMonitorID equals this resource ID
            // and deletes the SSL ID of the URL monitor named in the first matching row. Failures
            // are only logged.
            String finalResourceID = String.valueOf(apmObj.getResourceID());
            Thread removeSSLID = new Thread(() -> {
                try {
                    Criteria sslIDCriteria = new Criteria(new Column("TOPOUSERPROPS", "PROPNAME"), "SSLMonitorID", QueryConstants.EQUAL).and(new Column("TOPOUSERPROPS", "PROPVAL"), finalResourceID, QueryConstants.EQUAL);
                    DataObject resultDO = DataAccess.get("TOPOUSERPROPS", sslIDCriteria);
                    if (!resultDO.isEmpty()) {
                        Row nameRow = resultDO.getFirstRow("TOPOUSERPROPS");
                        String urlName = (String) nameRow.get("NAME");
                        UrlDataUtils.getInstance().deleteSSLID(urlName);
                    }
                } catch (Exception e) {
                    OpManagerLogger.printErr(1, "APMHandler: Error Occurred while deleting row in TOPOUSERPROPS : " + finalResourceID, e);
                }
            });
            removeSSLID.start();
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "APMHandler: Error Occurred while deleting APMObject : "+(apmObj != null ? apmObj.getMoID() : null), ex);
            return false;
        } finally {
                try {
                    if(apmObj != null){
                        topoAPI.unlock(apmObj);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
        return true;
    }
    
   
    /**
     * Skips PPM handling, so every managed object of type APM is removed.
     */
    public void deleteApplicationMOs() throws DataAccessException {
	   deleteApplicationMOs(false);
   }

     /**
      * With PPM handling, only a central server whose APM type is "AAM" deletes APM objects, and
      * only those with PROBEID 0. In every other PPM case sqi stays null and nothing is deleted.
      * Without PPM handling, every APM-type managed object is deleted.
      */
     public void deleteApplicationMOs(boolean isPPMHandling) throws DataAccessException {
        try {
                OpManagerLogger.printLog(1,"APMHandler : deleteApplicationMOs is called");
                SelectQueryImpl sqi = null;
                if(isPPMHandling){
                    // On a central server that is not "AAM", sqi stays null too.
                    if(NmsUtil.isCentral) {
                        OpManagerLogger.printLog(1,"APMHandler : central server and ppm handling");
                    	AppManagerAuthUtil.getInstance().setAPMServerType();
                            OpManagerLogger.printLog(1,"APMHandler : AppManagerAuthUtil.apmServerType : " + AppManagerAuthUtil.apmServerType);
                            if("AAM".equalsIgnoreCase(AppManagerAuthUtil.apmServerType)){
                                    sqi = new SelectQueryImpl(new Table("ManagedObject"));
                                    sqi.addSelectColumn(new Column("ManagedObject", "*"));
                                    Criteria crit1 = new Criteria( new Column("ManagedObject", "TYPE"), "APM", QueryConstants.EQUAL);
                                    Criteria crit2 = new Criteria( new Column("ManagedObject", "PROBEID"), "0", QueryConstants.EQUAL);
                                    Criteria crt = crit1.and(crit2);
                                    sqi.setCriteria(crt);
                                    // The generated SQL is only written to the log.
                                    String query = RelationalAPI.getInstance().getSelectSQL(sqi);
                                    OpManagerLogger.printLog(1,"APMHandler : Query to be executed : " + query);
                            }
                    }
                } else {
                        sqi = new SelectQueryImpl(new Table("ManagedObject"));
                        sqi.addSelectColumn(new Column("ManagedObject", "*"));
                        sqi.setCriteria(new Criteria(new Column("ManagedObject", "TYPE"), "APM", QueryConstants.EQUAL));
                }
                // When sqi is null nothing is deleted. Otherwise the matching rows go to a
                // DeleteApplicationMO thread, so deletion finishes after this method returns.
                if(sqi != null) {
                        DataObject dObj = DataAccess.get(sqi);
                        OpManagerLogger.printLog(1,"APMHandler : deleteApplicationMOs : DataObject : " + dObj);
                        if(!dObj.isEmpty()){
                            new Thread(new DeleteApplicationMO(dObj)).start();
                        }
                }
        }catch (Exception e){
             OpManagerLogger.printErr(1,"APMHandler :: deleteApplicationMOs : Exception Occurred ", e);
        }
    }
}
