/*
 * Turns topology changes into configuration-item sync work for the SDP, SDP cloud and ServiceNow
 * integrations. One shared instance registers itself in its constructor for topology actions,
 * topology notifications and bulk deletions. update() reads add and property-update events, works
 * out per-integration flags and queues CI and relationship tasks on TPICIQueueHandler.
 * deleteObject() walks a deletion node's children and queues delete tasks, or writes a
 * failed-delete report entry when deletion is switched off. deleteNodes(String[]) gathers cached
 * details of deleted devices and passes them to SDPODTPIHandler.updateCIStatus, but only when SDP
 * cloud deletion is on.
 */
package com.adventnet.me.opmanager.server.eventdb.servicedesk;

import com.adventnet.me.opmanager.server.util.OpManagerBulkDeletionHandler;
import com.adventnet.me.opmanager.server.util.OpManagerBulkDeletionListener;
import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPICISyncReportHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPODTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.ServiceNowTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPODDao;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPICIQueueHandler;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPICIQueueTask;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

public class AssetSyncObserver implements TopoActionListener, TopoListener, OpManagerBulkDeletionListener {

    /**
     * Lazily created single instance. Only getInstance assigns it, and that method is
     * synchronized.
     */
    private static AssetSyncObserver handle = null;

    /**
     * Creating the instance is what subscribes it. registerWithTopoAPI runs outside the try, so
     * its exceptions reach the getInstance caller. If addTopoListener throws, the bulk-deletion
     * registration is skipped and the error is only printed.
     */
    private AssetSyncObserver() {
        NmsWrapperUtil.registerWithTopoAPI(this);
        try {
            NmsWrapperUtil.getTopoAPI().addTopoListener(this);
            OpManagerBulkDeletionHandler.getInstance().registerForNotification(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. A second instance would
     * register again and get every notification twice.
     */
    public static synchronized AssetSyncObserver getInstance() {
        if(handle == null) {
            handle = new AssetSyncObserver();
        }
        return handle;
    }

    /**
     * Builds a map from each integration to its "isCISyncEnabled" and "isRelationshipSyncEnabled"
     * flags, then queues tasks for each integration whose CI sync flag is true. Any exception is
     * caught here, so tasks queued before the failure stay queued.
     */
    public void update(TopoNotificationEvent tne) {
        try {
            ManagedObject mob = tne.getNewManagedObject();
            // The cache check applies to every integration, not only ServiceNow. A device whose
            // ipAddress property is in a non-empty ServiceNow cache makes the method return before
            // anything is queued.
            if (ServiceNowTPIHandler.getInstance().isIntegrationEnabled() && ServiceNowTPIHandler.deviceCache != null && !ServiceNowTPIHandler.deviceCache.isEmpty()) {
                TPIConstants.getDebugLogger().log("AssetSyncObserver ::: ServiceNow devicecache::: " + ServiceNowTPIHandler.deviceCache);
                if (mob != null && ServiceNowTPIHandler.deviceCache.contains(mob.getProperties().getProperty("ipAddress"))) {
                    TPIConstants.getDebugLogger().log("AssetSyncObserver ::: Skipping the device as it is in device cache::: " + mob.getName());
                    return;
                }
            }
            if (mob != null && (mob instanceof OpManagerObject)) {
                TPIConstants.getDebugLogger().log("AssetSyncObserver: Going to check and initiate update / add CI call: device: "+mob.getDisplayName() + "; ID:" + mob.getMoID());
            }

            // Only the update types "Added" and "Property Update" (compared ignoring case) lead to
            // tasks. Any other type, or null, queues nothing.
            String nType = tne.getUpdateType();
            Map<Integration, Map<String, Boolean>> integrationDetails = new HashMap<>();
            // A null object, or one that is not an OpManagerObject, fails this check, so it only
            // reaches the catch-free end with no tasks.
            if (mob instanceof OpManagerObject) {
                Map<String, Boolean> sdpDetails = new HashMap<>();
                String productName = "";
                // productName stays "" when the service or its settings are missing, and that
                // alone makes SDP CI sync false.
                if (SDPTPIHandler.getInstance().getService() != null && SDPTPIHandler.getInstance().getService().getTpiSettings()!=null) {
                    productName = SDPTPIHandler.getInstance().getService().getTpiSettings().getProductName();
                }
                // The && chain short-circuits, so settings are read only when the integration is
                // enabled. Example: AutoSync "true" with product "SDPMSPRESTAPI" gives true only
                // when NmsUtil.isMSPCentral is set; with product "SDPRESTAPI" it gives true
                // without that check.
                sdpDetails.put("isCISyncEnabled", SDPTPIHandler.getInstance().isIntegrationEnabled()
                         && Boolean.parseBoolean(SDPTPIHandler.getInstance().getService().getTpiSettings().getTPIPropValueWithKey("AutoSync"))
                         && productName != null && !productName.isEmpty() && (productName.equals("SDPRESTAPI") || (productName.equals("SDPMSPRESTAPI") && NmsUtil.isMSPCentral)));
                sdpDetails.put("isRelationshipSyncEnabled", SDPTPIHandler.getInstance().isIntegrationEnabled() && Boolean.parseBoolean(SDPTPIHandler.getInstance().getService().getTpiSettings().getTPIPropValueWithKey("SDPRelationshipSync")));
                integrationDetails.put(Integration.SDP, sdpDetails);

                Map<String, Boolean> sdpCloudDetails = new HashMap<>();
                // SDP cloud reads its own keys, OnDemandFutureSync and OnDemandRelationshipSync,
                // rather than AutoSync.
                sdpCloudDetails.put("isCISyncEnabled", SDPODTPIHandler.getInstance().isIntegrationEnabled() && Boolean.parseBoolean(SDPODTPIHandler.getInstance().getService().getTpiSettings().getTPIPropValueWithKey("OnDemandFutureSync")));
                sdpCloudDetails.put("isRelationshipSyncEnabled", SDPODTPIHandler.getInstance().isIntegrationEnabled() && Boolean.parseBoolean(SDPODTPIHandler.getInstance().getService().getTpiSettings().getTPIPropValueWithKey("OnDemandRelationshipSync")));
                integrationDetails.put(Integration.SDPCloud, sdpCloudDetails);

                Map<String, Boolean> serviceNowDetails = new HashMap<>();
                serviceNowDetails.put("isCISyncEnabled", ServiceNowTPIHandler.getInstance().isIntegrationEnabled() && Boolean.parseBoolean(ServiceNowTPIHandler.getInstance().getService().getTpiSettings().getTPIPropValueWithKey("ServiceNowAutoSync")));
                // Fixed at false, so ServiceNow never gets a relationship task from this method.
                serviceNowDetails.put("isRelationshipSyncEnabled", false);
                integrationDetails.put(Integration.ServiceNow, serviceNowDetails);

                // HashMap iteration order is unspecified, so the order in which integrations'
                // tasks are queued is not fixed.
                for (Map.Entry<Integration, Map<String, Boolean>> integration : integrationDetails.entrySet()) {
                    Map<String, Boolean> integrationProps = integration.getValue();
                    // containsKey guards the unboxing of the Boolean flag. The update-type test is
                    // repeated for each integration.
                    if(integrationProps.containsKey("isCISyncEnabled") && integrationProps.get("isCISyncEnabled") && nType!=null && (nType.equalsIgnoreCase("Added") || nType.equalsIgnoreCase("Property Update"))) {
                    	
                    	Map<String, Object> detailsMap = new HashMap(); 
                    	detailsMap.put("newManagedObject", mob);
                    	// "Added" maps to ADD, and "Property Update" maps to UPDATED.
                    	detailsMap.put("action", nType.equalsIgnoreCase("Added")?"ADD":"UPDATED");
                        // Only ServiceNow property updates carry the modified keys and the old
                        // object, so the other integrations get the new object and action alone.
                        if(nType.equalsIgnoreCase("Property Update") && integration.getKey().equals(Integration.ServiceNow)) {
                        	detailsMap.put("propertiesModified", tne.getModifiedPropertyKeys());
                        	detailsMap.put("oldManagedObject", tne.getOldManagedObject());
                        }
                        // Overrides the action set above. Both an add and an update for SDP cloud
                        // are queued as SDPOD_BULKCALL.
                        if(integration.getKey().equals(Integration.SDPCloud)) { //sdpod bulk call
                            detailsMap.put("action", "SDPOD_BULKCALL");
                        }
                        TPIConstants.getDebugLogger().log("AssetSyncObserver: add/update CI: adding task in queue for the device: "+mob.getDisplayName() + "; ID:" + mob.getMoID() + "Integration: " + integration.getKey()); 
                    	TPICIQueueTask task = new TPICIQueueTask(integration.getKey(), detailsMap);
                    	TPICIQueueHandler.getInstance().addQueueTask(task);

                        // Nested inside the CI-sync branch, so a relationship task follows its CI
                        // task and is never queued without one. "Added" gives RELATIONSHIP and
                        // "Property Update" gives UPLINK.
                        if(integrationProps.containsKey("isRelationshipSyncEnabled") && integrationProps.get("isRelationshipSyncEnabled")) {
	                        Map<String, Object> relationshipMap = new HashMap();
	                        relationshipMap.put("newManagedObject", mob);
	                        relationshipMap.put("action", nType.equalsIgnoreCase("Added")?"RELATIONSHIP":"UPLINK");
	                        TPICIQueueTask relationshipTask = new TPICIQueueTask(integration.getKey(), relationshipMap);
	                        TPICIQueueHandler.getInstance().addQueueTask(relationshipTask);
                        }
                    } 
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            OpManagerLogger.printLog(1, "Error while syncing CI to third party - "+ex.getMessage());
        }
    }


    /**
     * Always returns true, even when an exception was caught partway through the children.
     */
    public boolean deleteObject(XMLNode node) {
        TPIConstants.getDebugLogger().log("AssetSyncObserver: Going to check and initiate Delete CI call");
        try {
            Map<Integration, Map<String, Boolean>> integrationDetails = new HashMap<>();
            Map<String, Boolean> sdpDetails = new HashMap<>();
            String productName = "";
            if (SDPTPIHandler.getInstance().getService() != null && SDPTPIHandler.getInstance().getService().getTpiSettings()!=null) {
                productName = SDPTPIHandler.getInstance().getService().getTpiSettings().getProductName();
            }
            // Deletion uses the deleteCIAuto key together with the same product-name rule as CI
            // sync in update().
            sdpDetails.put("isDeleteEnabled", SDPTPIHandler.getInstance().isIntegrationEnabled() 
                        && Boolean.parseBoolean(SDPTPIHandler.getInstance().getService().getTpiSettings().getTPIPropValueWithKey("deleteCIAuto")) 
                        && productName != null && !productName.isEmpty() && (productName.equals("SDPRESTAPI") || (productName.equals("SDPMSPRESTAPI") && NmsUtil.isMSPCentral)));
            sdpDetails.put("isRelationshipSyncEnabled", SDPTPIHandler.getInstance().isIntegrationEnabled() && Boolean.parseBoolean(SDPTPIHandler.getInstance().getService().getTpiSettings().getTPIPropValueWithKey("SDPRelationshipSync")));
            integrationDetails.put(Integration.SDP, sdpDetails);

            Map<String, Boolean> sdpODDetails = new HashMap<>();
            // When SDP cloud deletion is off, the map stays empty. The containsKey check further
            // down then skips SDP cloud fully, with no task and no report entry.
            if (SDPODConstants.isSDPODDeleteEnabled) {
            	sdpODDetails.put("isDeleteEnabled", SDPODConstants.isSDPODDeleteEnabled);
            }
            integrationDetails.put(Integration.SDPCloud, sdpODDetails);

            Map<String, Boolean> serviceNowDetails = new HashMap<>();
            // ServiceNow deletion depends on the third character (index 2) of the asset permission
            // string. Example: "001" enables it and "110" does not.
            serviceNowDetails.put("isDeleteEnabled", ServiceNowTPIHandler.getInstance().isIntegrationEnabled() && ServiceNowTPIHandler.getInstance().getService().getTpiSettings().getAsset_permission().charAt(2) == '1');
            serviceNowDetails.put("isRelationshipSyncEnabled", false);
            integrationDetails.put(Integration.ServiceNow, serviceNowDetails);

            Vector<?> childNodes = node.getChildNodes();
            Enumeration<?> en = childNodes.elements();

            // Each child node stands for one deleted object. A null child is skipped.
            while (en.hasMoreElements()) {
                XMLNode child = (XMLNode) en.nextElement();
                if (child != null) {
                    // One map is shared by every integration's task for this child. Keys that SDP
                    // cloud adds below (apiName, ciid) are therefore present in the same map
                    // object that the other integrations' tasks hold.
                    Map<String, Object> detailsMap = new HashMap();
                    detailsMap.put("action", "DELETED");
                    TPIConstants.getDebugLogger().log("Integration Details: " + integrationDetails);
                    for (Map.Entry<Integration, Map<String, Boolean>> integration : integrationDetails.entrySet()) {
                        TPIConstants.getDebugLogger().log("Integration : " +integration.getKey());
                        Map<String, Boolean> integrationProps = integration.getValue();
                        ManagedObject mobj = null;
                        String moID = "";
                        String displayName = "";
                        String category = "";
                        String dnsName = "";
                        // The object is looked up by the child's parentObjectKey attribute, once
                        // per integration. If the lookup returns null, nothing is queued or
                        // reported for that integration.
                        TopoAPI topoAPI1 = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                        mobj = topoAPI1.getByName((String) child.getAttribute("parentObjectKey"));
                        if (mobj != null) {
                            moID = mobj.getProperties().getProperty("moID");
                            displayName = mobj.getProperties().getProperty("displayName");
                            category = mobj.getProperties().getProperty("category");
                            dnsName = mobj.getProperties().getProperty("name");
                            detailsMap.put("moID", moID);
                            detailsMap.put("displayName", displayName);
                            detailsMap.put("dnsName", dnsName);
                            detailsMap.put("category", category);
                            
                            if (integrationProps != null && !integrationProps.isEmpty() && integrationProps.containsKey("isDeleteEnabled")) {
                                TPIConstants.getDebugLogger().log("AssetSyncObserver: adding delete CI task for the device:" + displayName + "; ID:" + moID + "; Integration: " + integration.getKey()+"; isDeleteEnabled: "+integrationProps.get("isDeleteEnabled"));
                                if (integrationProps.get("isDeleteEnabled")) {
                                    if (integration.getKey().equals(Integration.SDPCloud) && SDPODConstants.isSDPODDeleteEnabled) {
                                        // Long.parseLong throws on a null or non-numeric moID.
                                        // That exception ends the whole loop in the catch below,
                                        // so the remaining children are not handled.
                                        String ciid = SDPODDao.getInstance().getCiidForMoid(Long.parseLong(moID)).toString();
                                        OpManagerLogger.printLog(4,"SDP OD :: DELETE :: moID :: "+moID+" :: ciid :: "+ciid+" :: category :: "+category);
                                        String apiName =  SDPODDao.getInstance().getCIApiName(category);
                                        OpManagerLogger.printLog(4,"SDP OD :: DELETE :: apiName :: "+apiName);
                                        detailsMap.put("apiName",apiName);
                                        detailsMap.put("ciid", ciid);
                                        OpManagerLogger.printLog(4," SDP OD :: DELETE :: detailsMap"+detailsMap);
                                    }
                                    // The task is queued with action DELETED plus the object's
                                    // moID, displayName, dnsName and category.
                                    TPICIQueueTask task = new TPICIQueueTask(integration.getKey(), detailsMap); 
                                    TPICIQueueHandler.getInstance().addQueueTask(task);

                                    // The relationship delete identifies the device by its
                                    // parentObjectKey name, not by moID.
                                    if(integrationProps.containsKey("isRelationshipSyncEnabled") && integrationProps.get("isRelationshipSyncEnabled")) {
                                        Map<String, Object> relationshipMap = new HashMap();
                                        relationshipMap.put("name", child.getAttribute("parentObjectKey"));
                                        relationshipMap.put("action", "DELETE_REL");
                                        TPICIQueueTask relationshipTask = new TPICIQueueTask(integration.getKey(), relationshipMap);
                                        TPICIQueueHandler.getInstance().addQueueTask(relationshipTask);
                                    }
                                } else {
                                    // With deletion switched off, SDP and ServiceNow log a
                                    // localized message and record a failed DELETE in the CI sync
                                    // report. SDP cloud never reaches this branch, because its map
                                    // either lacks the key or holds true.
                                    if (integration.getKey().equals(Integration.SDP) && SDPTPIHandler.getInstance().isIntegrationEnabled()) {
                                        String message = NmsUtil.GetString("webclient.dashboards.delete") + " CI " + NmsUtil.GetString("webclient.inventory.router.backupfailed") + " :: \"" + NmsUtil.GetString("webclient.sdp.asset.delete") + "\" " + NmsUtil.GetString("webclient.fwa.search.is") + " " + NmsUtil.GetString("jsp.commonstr.Disabled");
                                        SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, message + "; MOID: " + moID);
                                        TPICISyncReportHandler.getInstance().updateCISyncRecord(moID, displayName, "", "", TPICISyncReportHandler.CI_Action.DELETE, false, message, null, null, null, "MANAGEDOBJECT", SDPTPIHandler.getInstance().getService());
                                    } else if (integration.getKey().equals(Integration.ServiceNow) && ServiceNowTPIHandler.getInstance().isIntegrationEnabled()) {
                                        String message = NmsUtil.GetString("webclient.dashboards.delete") + " CI " + NmsUtil.GetString("webclient.inventory.router.backupfailed") + " :: \"" + NmsUtil.GetString("webclient.servicenow.remove.sn.opm") + "\" " + NmsUtil.GetString("webclient.fwa.search.is") + " " + NmsUtil.GetString("jsp.commonstr.Disabled");
                                        ServiceNowTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, message + "; MOID: " + moID);
                                        TPICISyncReportHandler.getInstance().updateCISyncRecord(moID, displayName, "", "", TPICISyncReportHandler.CI_Action.DELETE, false, message, null, null, null, "MANAGEDOBJECT", ServiceNowTPIHandler.getInstance().getService());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            OpManagerLogger.printLog(1, "Error while deleting CI in third party - "+ex.getMessage());
        }
        // The caller cannot tell success from a caught failure, because both return true.
        return true;
    }

    @Override
    public boolean deleteNode(String string) { //no code
        return false;
    }

    @Override
    public boolean deleteNodes(String string) { //no code    
        return false;
    }

    @Override
    public boolean deleteNodes(String[] deviceNames) { 
        try{
	        OpManagerLogger.printLog(4,"AssetSyncObserver.deleteNodes() :: Inside :: isSDPODDeleteEnabled :: "+SDPODConstants.isSDPODDeleteEnabled +" :: SDPODConstants.sdpODDeleteKey :: "+SDPODConstants.sdpODDeleteKey+ " SDPODConstants.sdpODDeleteValue "+SDPODConstants.sdpODDeleteValue);
	        // When SDP cloud deletion is off, nothing is read or updated, and the method still
	        // returns true.
	        if(SDPODConstants.isSDPODDeleteEnabled ) {  //checking delete key enabled or not before updating fields in DB for SDP OD
	            List<Map> deviceList=new ArrayList<Map>();
	            OpManagerLogger.printLog(4,"AssetSyncObserver.deleteNodes() :: Inside :: deviceNames :: "+Arrays.asList(deviceNames));
	            String moID ="";
	            String category ="";
	            String apiName = "";
	            for (int i = 0; i < deviceNames.length; i++) {
	            	Map<String,Object> detailsMap = new HashMap(); 
	            	// Under the key "newManagedObject", this map holds the device name string, not
	            	// a ManagedObject, and the action is DELETE rather than DELETED.
	            	detailsMap.put("newManagedObject", deviceNames[i]);
	            	detailsMap.put("action", "DELETE");
	            	Map<String,String> testMap = SDPODConstants.deleteDeviceDetails.get(deviceNames[i]);
	            	// A device name with no entry in deleteDeviceDetails is left out of the list
	            	// without any log line.
	            	if(testMap != null) {
	                	moID =testMap.get("moID");
	                	category = testMap.get("category");
	                	// The category is changed before the API-name lookup, for example
	                	// "Desktop" becomes "Workstation". The mapped category is also what gets
	                	// stored in the map.
	                	category = "Desktop".equals(category)? "Workstation" : category;
	                	OpManagerLogger.printLog(4,"SDP OD :: DELETE :: moID :: "+moID+" :: category :: "+category);
	                	apiName =  SDPODDao.getInstance().getCIApiName(category);
	                	OpManagerLogger.printLog(4,"SDP OD :: DELETE :: apiName :: "+apiName);
	                	detailsMap.put("moID",moID);
	                	detailsMap.put("category",category);
	                	detailsMap.put("apiName",apiName);
	                	deviceList.add(detailsMap);
	            	}

	            }
	            OpManagerLogger.printLog(4,"AssetSyncObserver.deleteNodes() :: deviceList :: "+deviceList); 
	               // Called even when no device name had cached details, in which case the list
	               // passed in is empty.
	               SDPODTPIHandler.getInstance().updateCIStatus(deviceList);  //updating field status and action status
	        
	            }
		}catch (Exception ex) {
	        OpManagerLogger.printLog(1,"AssetSyncObserver.deleteNodes() :: Error while updating CI field in third party for delete scenario :: "+ex.getMessage());
	        ex.printStackTrace();
		}

        // Returns true whether or not SDP cloud deletion was enabled or an exception was caught.
        return true;
    
    }

}
