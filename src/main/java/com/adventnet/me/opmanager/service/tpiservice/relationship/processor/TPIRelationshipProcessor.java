/*
 * Compares the relationships stored in the RDB with those already recorded for each integrated
 * third-party product, and sends adds and deletes through TPIRelationshipTypesProcessor.
 * processRDBvsTPIData is the entry point. It stores the service and handler in static fields and
 * loads the relationship, element-to-application and table caches. For each integrated product it
 * then splits the RDB relationships into add, update and delete sets. Before a set is sent,
 * convertElementIDintoCIID turns parent and child element IDs into CIIDs, first from the TPI sync
 * report and then through the handler. getAllRelationshipMappingtoJsonArray separately builds a
 * nodes-and-links JSON graph of the stored relationships.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.processor;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.handler.RDBSchedulerInterface;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TPIRelationshipProcessor {
	
	/**
	 * Maps an RDB relationship ID to its relationship type ID, taken from the part of the DAO
	 * value before the first underscore.
	 */
	private Map<Long, Long> rdbList = null;
        /**
         * Maps a TPI product ID to the relationship IDs already recorded for it; tpiCacheList
         * holds the same pairs plus each relationship's type ID.
         */
        private Map<Long, ArrayList<Long>> tpiList = null;
        private Map<Long, Map<Long, Long>> tpiCacheList = null;
        public Map<Long, Long> relationshipsToAdd = null;
        private Map<Long, Long> relationshipsToUpdate = null;
        private Map<Long, Long> relationshipsToDelete = null;
        /**
         * The next four maps come from the sync report rows of the current integratedProductID and
         * are cleared and refilled by tpisyncReportData. A RESOURCEID of "-1" keeps a row out of
         * all four maps.
         */
        private Map<Long, String> tpiElementIDvsappUniqueID = new HashMap();
	private Map<String, Long> tpiappUniqueIDvsCIID = new HashMap();
        private Map<Long, Long> tpiElementIDvsCIID = new HashMap();
	/**
	 * Keyed as "elementID_appUniqueID"; convertElementIDintoCIID looks a CIID up here first.
	 */
	private Map<String, Long> tpiElementIDUniqueIDvsCIID = new HashMap();
	/**
	 * Maps a relationship ID to "parentElementID_childElementID"; both the CIID conversion and the
	 * JSON building split this value on "_".
	 */
	private Map<Long, String> relationshipIDvsParentChildElementId = null;	
	/**
	 * Static, so every instance shares it. convertElementIDintoCIID replaces it with a new map on
	 * each call, so it holds only the latest add or delete batch.
	 */
	public static Map<Long, Long> elementIDvsCIID = new HashMap();
	/**
	 * Maps an element ID to every application ID it belongs to, in DAO order; the first entry is
	 * the fallback priority application.
	 */
	private Map<Long, ArrayList<Long>> rdbElementIDvsApplicationID = new HashMap();
	/**
	 * Keyed as "elementID_applicationID"; the value is the element's unique ID in that
	 * application. convertElement ignores values that are empty or "-5".
	 */
	private Map<String, String> elementidapplicationIDVsappUniqueID = new HashMap();
        private Map<String, String> elementidapplicationIDVstableName = new HashMap();
        /**
         * Reverse lookup from "applicationID_uniqueID" to element ID. This map is never replaced
         * here, so entries accumulate across loads.
         */
        private Map<String, Long> rdbApplicationIDUniqueIDvsElementID = new HashMap();
	private Map<RDBConstants.ITOMApplication, Set<Long>> unmappedApplicationIDvsappUniqueIDsList = new HashMap();
	/**
	 * Static collaborators set by processRDBvsTPIData; getAllRelationshipMappingtoJsonArray also
	 * sets rdbService. integratedProductID selects the sync report rows, so it must be set before
	 * tpisyncReportData runs.
	 */
	public static RDBService rdbService = null;
	public static RDBSchedulerInterface rdbHandler = null;
	public static TPIService tpiService = null;
	public static Long integratedProductID = null;
	public static TPIRelationshipTypesProcessor tpiRelationshipTypesProcessor = null;
	/**
	 * Maps an application to a table name to the unique IDs of elements that found no CIID in the
	 * sync report; convertElement fills it and the handler receives it.
	 */
	public Map<RDBConstants.ITOMApplication, Map<String,Set<Object>>> unmappedElementIDvsCIIDDetails = new HashMap();
	private static final Logger RDBLOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout");
	private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");
	
	private void retrieveRDBList(){
            // This first log shows the list left from the previous run, before it is replaced.
            RDBLOGOUT.log(Level.INFO, "RDBList :  {0}", rdbList);
            rdbList=new HashMap<>();
            Map<Long, String> rdbCacheList = RDBDao.getInstance().getRelationshipIDVsConnectionType(rdbService);
            for(Map.Entry<Long, String> entry:rdbCacheList.entrySet()){
                // Only the first underscore-separated part is kept, so "4_2" stores 4. A value
                // with no underscore parses whole, and a non-numeric part throws
                // NumberFormatException out to processRDBvsTPIData.
                String[] relationshipTypeVspriority = entry.getValue().split("_");
                rdbList.put(entry.getKey(), Long.parseLong(relationshipTypeVspriority[0]));
            }
            RDBLOGOUT.log(Level.INFO, "RDBList :  {0}", rdbList);
	}
	
	/**
	 * Splits each "tpiID_relationshipID" key. For example, "5_10" with value 3 gives tpiList
	 * {5=[10]} and tpiCacheList {5={10=3}}. Both maps are rebuilt from scratch on each call.
	 */
	private void retrieveTPIList(){
            tpiList = new HashMap<>();
            tpiCacheList = new HashMap<>();
            RDBLOGOUT.log(Level.INFO, "TPICache list:............ {0}", tpiCacheList);
            Map<String, Long> query = RDBDao.getInstance().getTPIIDVsRelationshipID(rdbService);
            RDBLOGOUT.log(Level.INFO, "query {0}", query);
            for (Map.Entry<String, Long> entry : query.entrySet()) {		
                String[] tpiIDvsRelationshipID = entry.getKey().split("_");
                Long tpiID = Long.parseLong(tpiIDvsRelationshipID[0]);
                Long relationshipID = Long.parseLong(tpiIDvsRelationshipID[1]);
                Long relationshipTypeID = entry.getValue();
                if (!tpiList.containsKey(tpiID)) {
                    tpiList.put(tpiID, new ArrayList<>());
                }
                if (!tpiCacheList.containsKey(tpiID)) {
                    tpiCacheList.put(tpiID, new HashMap<>());
                }
                tpiList.get(tpiID).add(relationshipID);
                tpiCacheList.get(tpiID).put(relationshipID, relationshipTypeID);
                RDBLOGOUT.log(Level.INFO, "tpiList: {0}", tpiList);
                RDBLOGOUT.log(Level.INFO, "tpiCacheList:  {0}", tpiCacheList);
            }
	}
	
	/**
	 * Loads the full relationship-to-"parent_child" map; getAllRelationshipMappingtoJsonArray
	 * overwrites the same field with a map that may be filtered.
	 */
	public void loadRelationshipIDvsParentChildElementId(){
		relationshipIDvsParentChildElementId = RDBDao.getInstance().getrelationshipIDvsParentChildElementId(rdbService);
	}
	
	public void initializeTPISyncReport(){
            	tpisyncReportData();
	}
        
        /**
         * Reads rows for the static integratedProductID. ELEMENTID is cast straight to Long, while
         * CIID is parsed from its string form. When the report holds duplicates, putIfAbsent keeps
         * the first row seen for each key.
         */
        public void tpisyncReportData() {
            tpiElementIDvsappUniqueID.clear();
            tpiappUniqueIDvsCIID.clear();
            tpiElementIDvsCIID.clear();
            tpiElementIDUniqueIDvsCIID.clear();
            List<Map<String, Object>> queryRecord = RDBDao.getInstance().getTPISyncReportData(rdbService,integratedProductID);
            for(Map<String, Object> rowList : queryRecord){
                Long elementid = rowList.get("ELEMENTID")  != null && !rowList.get("ELEMENTID").toString().isEmpty() ? (Long) rowList.get("ELEMENTID") : null;
                String appuniqueid = rowList.get("RESOURCEID")  != null && !rowList.get("RESOURCEID").toString().isEmpty() ? rowList.get("RESOURCEID").toString() : null;
                Long ciid = rowList.get("CIID")  != null && !rowList.get("CIID").toString().isEmpty() ? Long.parseLong((rowList.get("CIID")).toString()) : null;
		if (elementid != null && appuniqueid!= null && !appuniqueid.equals("-1")) {
                    tpiElementIDvsappUniqueID.putIfAbsent(elementid, appuniqueid);
                }	
                if (appuniqueid != null && ciid != null && !appuniqueid.equals("-1")) {
                    tpiappUniqueIDvsCIID.putIfAbsent(appuniqueid, ciid);
                }
		// A row with ELEMENTID and CIID but no RESOURCEID still maps the element to its CIID.
		if (elementid != null && ciid != null && !"-1".equals(appuniqueid)) {
                    tpiElementIDvsCIID.putIfAbsent(elementid, ciid);
                }
		if (elementid != null && ciid != null && appuniqueid != null && !appuniqueid.equals("-1")) {
                    // Example: element 7 with resource "100" and CIID 55 stores "7_100" mapped to
                    // 55.
                    tpiElementIDUniqueIDvsCIID.putIfAbsent(elementid + "_" + appuniqueid, ciid);
                }
            }
	RDBLOGOUT.log(Level.INFO, "tpiElementIDvsappUniqueID: {0}", tpiElementIDvsappUniqueID);
        RDBLOGOUT.log(Level.INFO, "tpiappUniqueIDvsCIID:  {0}", tpiappUniqueIDvsCIID);
        RDBLOGOUT.log(Level.INFO, "tpiElementIDvsCIID: {0}", tpiElementIDvsCIID);
        RDBLOGOUT.log(Level.INFO, "tpiElementIDUniqueIDvsCIID: {0}", tpiElementIDUniqueIDvsCIID);
    }
        
    /**
     * Both loads must finish before convertElementIDintoCIID, which reads the application lists
     * and the table names.
     */
    public void processRDBElementvsApplicationRelatedEntries(){	
        loadElementvsApplicationDetails();
	loadElementvsApplicationvsTableDetails();		
    }
	
    /**
     * Each DAO key "elementID_applicationID" maps to a unique ID. For example, "7_3" with "100"
     * adds 7 mapped to [3] and "3_100" mapped to 7. The DAO map itself becomes
     * elementidapplicationIDVsappUniqueID, and a non-numeric key part throws
     * NumberFormatException.
     */
    public void loadElementvsApplicationDetails() {
            rdbElementIDvsApplicationID = new HashMap<>();
            Map<String, String> query = RDBDao.getInstance().getElementIDVsApplicationsDetails(rdbService);
            elementidapplicationIDVsappUniqueID= query;
            for (Map.Entry<String, String> entry : query.entrySet()) {
                String[] elementIDvsApplicationID = entry.getKey().split("_");
                long elementID = Long.parseLong(elementIDvsApplicationID[0]);
                long applicationID = Long.parseLong(elementIDvsApplicationID[1]);
                String appuniqueID = entry.getValue().toString();
                rdbApplicationIDUniqueIDvsElementID.put(applicationID+"_"+appuniqueID,elementID);
                if (!rdbElementIDvsApplicationID.containsKey(elementID)) {
                    rdbElementIDvsApplicationID.put(elementID, new ArrayList<>());
                }
                rdbElementIDvsApplicationID.get(elementID).add(applicationID);
            }
            RDBLOGOUT.log(Level.INFO, "rdbElementIDvsApplicationID: {0}", rdbElementIDvsApplicationID);
            RDBLOGOUT.log(Level.INFO, "elementidapplicationIDVsappUniqueID:  {0}", elementidapplicationIDVsappUniqueID);
            RDBLOGOUT.log(Level.INFO, "rdbApplicationIDUniqueIDvsElementID: {0}", rdbApplicationIDUniqueIDvsElementID);
        }

    public void loadElementvsApplicationvsTableDetails() {
        elementidapplicationIDVstableName = RDBDao.getInstance().getElementIDVsApplicationsvsTableDetails(rdbService);
	RDBLOGOUT.log(Level.INFO, "elementidapplicationIDVstableName: {0}", elementidapplicationIDVstableName);
    }
	
    /**
     * The caches load once per call, then each integrated product is handled in turn against the
     * same RDB data. The try wraps the whole loop, so an exception for one product stops the
     * remaining products and is only logged with its message.
     */
    public void processRDBvsTPIData(RDBSchedulerInterface rdbHandlerInstance, RDBService service) {
        try{
            rdbService = service;
            rdbHandler = rdbHandlerInstance;
            HashMap<String, Long> integratedTPIProductID = new HashMap<>();
            String productName = null;
            Long intergratedTPIID = null;			
            // One map links product name to product ID, the other product name to service object;
            // a product with no service entry leaves tpiService null.
            integratedTPIProductID = (HashMap) rdbHandler.integratedTPIProductID();			
            HashMap<String, Object> integratedTPIProductService = (HashMap) rdbHandler.integratedProductServiceClass();
            retrieveRDBList();
            retrieveTPIList();
            loadRelationshipIDvsParentChildElementId();
            processRDBElementvsApplicationRelatedEntries();
            tpiRelationshipTypesProcessor = new TPIRelationshipTypesProcessor();
            tpiRelationshipTypesProcessor.initializeRelationshipTypeMapping();
            RDBLOGOUT.log(Level.INFO, "TPILIST :  {0}", tpiList);
            RDBLOGOUT.log(Level.INFO, "RDBList : {0}", rdbList);
            RDBLOGOUT.log(Level.INFO, "integratedTPIProductID : {0}", integratedTPIProductID);

            for (Map.Entry<String, Long> entry : integratedTPIProductID.entrySet()) {
                productName = entry.getKey();
                intergratedTPIID = entry.getValue();
				// Static, so tpisyncReportData, reached through initializeDataCacheforTPI, reads
				// this product's rows.
				integratedProductID = intergratedTPIID;
                tpiService = null;
                if (integratedTPIProductService.containsKey(productName)) {
                    tpiService = (TPIService) integratedTPIProductService.get(productName);
                }
                relationshipsToUpdate = new HashMap<>();
                relationshipsToAdd = new HashMap<>();
                relationshipsToDelete = new HashMap<>();
                RDBLOGOUT.log(Level.INFO, "If TPIList contains integrated Product ID::  {0}" ,tpiList.containsKey(intergratedTPIID));
                // Example: RDB {10=1, 11=2} and product 5 holding {10=1, 12=3} give update {10=1},
                // add {11=2} and delete {12=3}. The delete set ends with what the product holds
                // that the RDB no longer has.
                if (tpiList.containsKey(intergratedTPIID)) {
                    ArrayList<Long> integratedproductSpecificTPIList = tpiList.get(intergratedTPIID);
                    // This is the cached inner map itself, so removals from it also change
                    // tpiCacheList.
                    relationshipsToDelete = tpiCacheList.get(intergratedTPIID);
                    for (Map.Entry<Long, Long> entryset : rdbList.entrySet()) {
                        Long RDBRelationshipID = entryset.getKey();
                        Long RDBRelationshipTypeID = entryset.getValue();
                        if (integratedproductSpecificTPIList.contains(RDBRelationshipID)) {
                            relationshipsToUpdate.put(RDBRelationshipID, RDBRelationshipTypeID);					
                            relationshipsToDelete.remove(RDBRelationshipID);						
                        } else {
                            relationshipsToAdd.put(RDBRelationshipID, RDBRelationshipTypeID);
                        }
                    }
                } 
		else {
                    for (Map.Entry<Long, Long> entryset : rdbList.entrySet()) {
                        Long RDBRelationshipID = entryset.getKey();
                        Long RDBRelationshipTypeID = entryset.getValue();
                        relationshipsToAdd.put(RDBRelationshipID, RDBRelationshipTypeID);
                    }
                 }
                    RDBLOGOUT.log(Level.INFO, "****************************************************************************************************");
                    RDBLOGOUT.log(Level.INFO, "relationshipsToAdd:  {0}",relationshipsToAdd);
                    RDBLOGOUT.log(Level.INFO, "relationshipsToUpdate: {0}",relationshipsToUpdate);
                    RDBLOGOUT.log(Level.INFO, "relationshipsToDelete:  {0}",relationshipsToDelete);
                    RDBLOGOUT.log(Level.INFO, "****************************************************************************************************");
                    RDBLOGOUT.log(Level.INFO, "Integrated Product Name:  {0} " ,service.getIntegratedProduct());
                    unmappedElementIDvsCIIDDetails = new HashMap<>();
                    unmappedApplicationIDvsappUniqueIDsList = new HashMap<>();
                    // The sync report and type mappings load per product, after
                    // integratedProductID is set and before the add and delete steps that depend
                    // on them. Adds run before deletes.
                    initializeDataCacheforTPI(entry);
                    addRelationships(relationshipsToAdd, tpiRelationshipTypesProcessor, entry);
                    deleteRelationships(relationshipsToDelete, tpiRelationshipTypesProcessor, entry);
                
                }
	    }
        catch(Exception e){	
            RDBLOGERR.log(Level.SEVERE, "Exception getting in TPIRelationshipProcessor | Exception message : {0}", e.getMessage());
        }
    }
        /**
         * Reloads the sync report for the current static integratedProductID, then prepares the
         * type processor's mappings for the given product entry.
         */
        public void initializeDataCacheforTPI(Map.Entry<String, Long> tpiProductInfo) throws TPIException{
            initializeTPISyncReport();
            tpiRelationshipTypesProcessor.connectionTypeMapping(tpiProductInfo);
            tpiRelationshipTypesProcessor.initializeOPMRelTypeIDvsTPIRelTypeID();
            tpiRelationshipTypesProcessor.initializeOPMRelIDvsTPIRelID();
        }
	
	/**
	 * Only relationships with a known parent-child pair are converted, but the type processor
	 * receives the full add set and the full parent-child map. Any exception, including one from
	 * the type processor, is logged at INFO and not rethrown, so deletes still run.
	 */
	public void addRelationships(Map<Long,Long> relationshipsToAdd, TPIRelationshipTypesProcessor tpiRelationshipTypesProcessor, Map.Entry<String, Long> tpiProductInfo)throws Exception{
            try{
		Map<Long,String> relationshipVsParentChild = new HashMap();
		RDBLOGOUT.log(Level.INFO, "relationshipsToAdd:  {0}", relationshipsToAdd);
                RDBLOGOUT.log(Level.INFO, "relationshipIDvsParentChildElementId:: {0}", relationshipIDvsParentChildElementId);
                for (Map.Entry<Long, Long> entry : relationshipsToAdd.entrySet()) {
                    Long relationshipID = entry.getKey();
                    if (relationshipIDvsParentChildElementId.containsKey(relationshipID)) {
                        relationshipVsParentChild.put(relationshipID, relationshipIDvsParentChildElementId.get(relationshipID));
                    }
                }
		// Reset so unmapped details from another batch are not sent to the handler again.
		unmappedElementIDvsCIIDDetails = new HashMap<>();
		convertElementIDintoCIID(relationshipVsParentChild);
		tpiRelationshipTypesProcessor.addRelationshipstoTPI(relationshipsToAdd,relationshipIDvsParentChildElementId,tpiProductInfo);
            }
            catch(Exception e){
                RDBLOGERR.log(Level.INFO, "Exception found in addRelationships ... {0}", e.getMessage());
            }
	}
	
	/**
	 * Follows the same steps as addRelationships but has no try of its own. An exception from the
	 * type processor therefore reaches processRDBvsTPIData and stops the remaining products.
	 */
	public void deleteRelationships(Map<Long,Long> relationshipsToDelete, TPIRelationshipTypesProcessor tpiRelationshipTypesProcessor, Map.Entry<String, Long> tpiProductInfo) throws Exception{
		Map<Long,String> relationshipVsParentChild = new HashMap();
		for (Map.Entry<Long, Long> entry : relationshipsToDelete.entrySet()) {
			Long relationshipID = entry.getKey();
			if (relationshipIDvsParentChildElementId.containsKey(relationshipID)) {
				relationshipVsParentChild.put(relationshipID, relationshipIDvsParentChildElementId.get(relationshipID));
			}
		}
                unmappedElementIDvsCIIDDetails = new HashMap<>();
		convertElementIDintoCIID(relationshipVsParentChild);
		tpiRelationshipTypesProcessor.deleteRelationshipfromTPI(relationshipsToDelete,relationshipIDvsParentChildElementId,tpiProductInfo);
	}
	
    /**
     * Splits each "parent_child" value and resolves each element on its own: first to a priority
     * application, then to a CIID from the sync report, or else it is queued in
     * unmappedElementIDvsCIIDDetails. Queued OPM entries get a second lookup in the sync report by
     * unique ID, and the handler resolves what remains. Results go into the static
     * elementIDvsCIID. An exception is logged rather than thrown, which leaves that map partly
     * filled.
     */
    public void convertElementIDintoCIID(Map<Long,String> relationshipVsParentChild) throws Exception{
        try{
        Long priorityApplicationID = null;
        elementIDvsCIID = new HashMap<>();
        RDBLOGOUT.log(Level.INFO, "relationshipVsParentChild:: {0}", relationshipVsParentChild);
        for (Map.Entry<Long, String> entry : relationshipVsParentChild.entrySet()) {
            String[] parentChildIds = entry.getValue().split("_");
                for (String elementID : parentChildIds) {
                    Long elementIDLong = Long.parseLong(elementID);
                    // An element with no application entry, or an empty one, is skipped and gets
                    // no CIID.
                    ArrayList<Long> applicationDetails = rdbElementIDvsApplicationID.get(elementIDLong);
                    if (applicationDetails == null || applicationDetails.isEmpty()) {
                        continue;
                    }
                    // With one application it is used; with several, the OPM application wins when
                    // the integrated product is OpManager, otherwise the first listed.
                    if (applicationDetails.size() == 1) {
                        priorityApplicationID = applicationDetails.get(0);
                    } else if (applicationDetails.size() > 1) {
                        if (rdbService.getIntegratedProduct().equals(TPIConstants.SupportedProducts.OpManager.toString())) {
                            Long opmApplicationID = RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPM);
                            if (applicationDetails.contains(opmApplicationID)) {
                                priorityApplicationID = opmApplicationID;
                            }
                            else{
                        	priorityApplicationID = applicationDetails.get(0);
                            }
                        }
                        else{
                            priorityApplicationID = applicationDetails.get(0);
                        }
                    }
		// Example: element 7 with priority application 3 and unique ID "100" finds "7_100" in the
		// sync report and takes its CIID. Elements whose priority application is OPU always go to
		// convertElement, even when the report has a match. With no unique ID the key becomes
		// "7_null", which normally misses.
		String appuniqueid = elementidapplicationIDVsappUniqueID.get(elementID+"_"+priorityApplicationID);
                Long OPUApplicationID = RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPU);
                if(tpiElementIDUniqueIDvsCIID.containsKey(elementID+"_"+appuniqueid) && !priorityApplicationID.equals(OPUApplicationID)) {
		elementIDvsCIID.put(elementIDLong, tpiElementIDUniqueIDvsCIID.get(elementID+"_"+appuniqueid));
                }
                else{
                 convertElement(elementIDLong,priorityApplicationID );	
                }
            }
        }
        RDBLOGOUT.log(Level.INFO, "elementIDvsCIID :: {0} ", elementIDvsCIID);
        RDBLOGOUT.log(Level.INFO, "unmappedElementIDvsCIIDDetails :: {0} ", unmappedElementIDvsCIIDDetails);
        RDBLOGOUT.log(Level.INFO, "unmappedApplicationIDvsappUniqueIDsList :: {0}", unmappedApplicationIDvsappUniqueIDsList);
        Map<Long, Long> unmappedElementIDsInTPISyncReport=new HashMap<>();
        // Second pass for OPM only. A queued unique ID that the sync report maps to a CIID is
        // traced back to its element through "opmApplicationID_uniqueID", recorded for writing
        // into the report and added to elementIDvsCIID. The unique ID is parsed as a long, so a
        // non-numeric one throws and ends the method through the catch.
        if(unmappedElementIDvsCIIDDetails.containsKey(RDBConstants.ITOMApplication.OPM))
        {
            Map<String,Set<Object>> opmRelatedElementDetails=unmappedElementIDvsCIIDDetails.get(RDBConstants.ITOMApplication.OPM);
            for(Map.Entry<String,Set<Object>> tableNameVsappUniqueID: opmRelatedElementDetails.entrySet())
            {
                for(Object appUniqueID: tableNameVsappUniqueID.getValue())
                {  
                    if(appUniqueID!=null && tpiappUniqueIDvsCIID.containsKey(appUniqueID.toString())) 
                    {                        
                        Long mappedElementID=rdbApplicationIDUniqueIDvsElementID.get(RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPM)+"_"+appUniqueID);
                        unmappedElementIDsInTPISyncReport.put(mappedElementID,Long.parseLong((String) appUniqueID));
                        elementIDvsCIID.put(mappedElementID, tpiappUniqueIDvsCIID.get(appUniqueID.toString()));
                    }                    
                }
            }
	RDBLOGOUT.log(Level.INFO, "unmappedElementIDsInTPISyncReport: {0} ", unmappedElementIDsInTPISyncReport);	
        // Writes these element IDs into the sync report. The OPM entries stay in
        // unmappedElementIDvsCIIDDetails and are still passed to the handler below.
        mapElementIDinTPISyncReport(unmappedElementIDsInTPISyncReport);
        }
        RDBLOGOUT.log(Level.INFO, "Final unmappedElementIDvsCIIDDetails: {0}", unmappedElementIDvsCIIDDetails);	
        // The handler returns element ID to CIID pairs, and both sides are parsed from their
        // string forms. Pairs with a null side are skipped, and the rest overwrite earlier entries
        // for the same element.
        Map<Object, Object> returnData = rdbHandler.unmappedElements(unmappedElementIDvsCIIDDetails, rdbApplicationIDUniqueIDvsElementID);
	RDBLOGOUT.log(Level.INFO, "Final ReturnData: {0}", returnData);
        if (!returnData.isEmpty()) {
            for (Map.Entry<Object, Object> data : returnData.entrySet()) {
                if (data.getKey() != null && data.getValue() != null) {
                    elementIDvsCIID.put(Long.parseLong(data.getKey().toString()), Long.parseLong(data.getValue().toString()));
                }
            }
        }
    }
        catch(Exception e){
        	RDBLOGERR.log(Level.INFO, "Exception found in convertElementIDintoCIID ... {0}", e.getMessage());
        }
    }
        /**
         * Queues the element's unique ID under its application name and table name. This happens
         * only when the unique ID is present, not empty and not "-5" and a table name exists;
         * otherwise the element gets no CIID.
         */
        private void convertElement(Long elementId,Long applicationId){
        if (elementidapplicationIDVsappUniqueID.get(elementId+"_"+applicationId) != null && !elementidapplicationIDVsappUniqueID.get(elementId+"_"+applicationId).isEmpty() && !elementidapplicationIDVsappUniqueID.get(elementId+"_"+applicationId).equals("-5")) {
            if(elementidapplicationIDVstableName.get(elementId+"_"+applicationId) != null) {
                unmappedElementIDvsCIIDDetails.computeIfAbsent(RDBDataStore.getInstance().getApplicationName(applicationId), k -> new HashMap<>()).computeIfAbsent(elementidapplicationIDVstableName.get(elementId+"_"+applicationId), k -> new HashSet<>()).add(elementidapplicationIDVsappUniqueID.get(elementId+"_"+applicationId));
            }
        }	
    }
    
    /**
     * Makes one DAO update per entry, pairing an element ID with its parsed unique ID, through the
     * static rdbService.
     */
    public static void mapElementIDinTPISyncReport(Map<Long,Long> unmappedElementIDsInTPISyncReport){
        for (Map.Entry<Long, Long> entry : unmappedElementIDsInTPISyncReport.entrySet()) {
            RDBDao.getInstance().updateElementIDinTPISyncReport(entry,rdbService);
        }
    }
    	
    /**
     * Builds {"links": [...], "nodes": [...]} for the relationships the user may see. Links come
     * from the parent-child map. Each element in a link becomes one node, with name, display name,
     * IP address, status, MoName and type taken from its stored details JSON.
     */
    public JSONObject getAllRelationshipMappingtoJsonArray(String filterType, RDBService service){
        RDBLOGOUT.log(Level.INFO, "Getting Relationship Details....");	
        rdbService = service;
        JSONObject completeRelationshipObject = new JSONObject();
        Map<Long, Boolean> elementsInfo = new HashMap();
        // This local handler shadows the static rdbHandler, which stays unchanged here.
        RDBSchedulerInterface rdbHandler = service.getRDBHandler();
        Map<RDBConstants.ITOMApplication, Boolean> applicationUserAccess = rdbHandler.modulevsUserAccess();
        // The full map is used only for the "all" filter when the user can reach both APM and OPU.
        // These Boolean values are unboxed, so that filter needs both keys present. Any other case
        // asks the DAO for relationship IDs filtered by type and access.
        if ("all".equalsIgnoreCase(filterType)
                && applicationUserAccess.get(RDBConstants.ITOMApplication.APM) && applicationUserAccess.get(RDBConstants.ITOMApplication.OPU)) {
            relationshipIDvsParentChildElementId = RDBDao.getInstance().getrelationshipIDvsParentChildElementId(rdbService);
        } else {
            List<Long> relationshipIDList = RDBDao.getInstance().getFilteredRelationshipIDsForModuleIDList(filterType, rdbService, applicationUserAccess);
            relationshipIDvsParentChildElementId = RDBDao.getInstance().getrelationshipIDvsParentChildElementId(rdbService, relationshipIDList);
        }
        RDBLOGOUT.log(Level.INFO, "relationshipIDvsParentChildElementId ... {0}", relationshipIDvsParentChildElementId);
        Map<String, Map<Long, String>> elementIDProps = RDBDao.getInstance().getElementIDVsElementNameDetails(rdbService);			// Gets maps of elementID vs name and elementID vs details
        Map<Long, String> elementIDVsElementName = elementIDProps.get("elementvsElementName");
        Map<Long, String> otherDetails = elementIDProps.get("elementvsElementDetails");
        Map<Long, Long> status = RDBDao.getInstance().getManagedObjectStatus(rdbService);  
        Map<Long,String> connectedInfo=RDBDao.getInstance().getConnectedViaInfo(rdbService);
        JSONArray linksArray = new JSONArray();
        for (Map.Entry<Long, String> entry : relationshipIDvsParentChildElementId.entrySet()) {
            JSONObject linksObject = new JSONObject();
            String parentVsChild = entry.getValue();
            String[] parts = parentVsChild.split("_");
            Long parentElement = Long.parseLong(parts[0]);
            Long childElement = Long.parseLong(parts[1]);
            // A relationship whose parent and child are the same element gives no link and no
            // node. An element counts as a parent if it is a parent in any link, because put
            // overrides while putIfAbsent for children does not.
            if (!parentElement.equals(childElement)) {
                elementsInfo.put(parentElement, true);
                elementsInfo.putIfAbsent(childElement, false);
                linksObject.put("source", parentElement);
                linksObject.put("target", childElement);
                JSONObject linkdataObject=new JSONObject();
                // linkStatusFrom is the parent in both branches; LinkName is the connected-via
                // text, or empty when there is none.
                if(connectedInfo.containsKey(entry.getKey())){
                    linkdataObject.put("LinkName",connectedInfo.get(entry.getKey()));
                    linkdataObject.put("linkStatusFrom",parentElement);
                }
                else{
                    linkdataObject.put("linkStatusFrom",parentElement);
                    linkdataObject.put("LinkName","");
                }
                linksObject.put("data",linkdataObject);
                linksArray.put(linksObject);
            }
        }
        completeRelationshipObject.put("links", linksArray);
        JSONArray nodesArray = new JSONArray();
        for (Map.Entry<Long, Boolean> entry : elementsInfo.entrySet()) {
            JSONObject nodesObject = new JSONObject();
            nodesObject.put("elementID", entry.getKey());
            JSONObject dataObject = new JSONObject();
            dataObject.put("name", elementIDVsElementName.get(entry.getKey()));
            nodesObject.put("isParent", entry.getValue());
            // Elements without a details JSON get only a name, with no displayname, ipAddress or
            // status keys. The details string must be valid JSON, or the JSONObject constructor
            // throws out of this method.
            if (otherDetails.get(entry.getKey()) != null && !otherDetails.get(entry.getKey()).isEmpty()) {
                JSONObject otherInfo = new JSONObject(otherDetails.get(entry.getKey()));
                // "displayname" takes precedence over "displayName", and an element with neither
                // gets an empty string.
                if(otherInfo.has("displayname")){
                    dataObject.put("displayname", otherInfo.get("displayname"));
                }   else if (otherInfo.has("displayName")){
                    dataObject.put("displayname", otherInfo.get("displayName"));
                }
                else {
                    dataObject.put("displayname", "");
                }
                if(otherInfo.has("ipAddress")){
                    dataObject.put("ipAddress", otherInfo.get("ipAddress"));	
                }
                else{
                    dataObject.put("ipAddress", "");
                }
                // The status comes from the managed-object status map keyed by moid. A missing
                // moid or a moid with no status falls back to 7, and a non-numeric moid throws
                // NumberFormatException.
                if (otherInfo.has("moid")) {
                    Long moid = Long.parseLong(otherInfo.get("moid").toString());               
                     if(status.containsKey(moid)){
                        dataObject.put("status", status.get(moid));
                    } else {
                        dataObject.put("status", 7);
                    } 
                }
                 else {
                    dataObject.put("status", 7);
                }
                if (otherInfo.has("MoName")) {
                        dataObject.put("MoName", otherInfo.get("MoName"));
                }
                if(otherInfo.has("category")){
                        nodesObject.put("type", otherInfo.get("category"));
                }
            }
            nodesObject.put("data", dataObject);
            nodesArray.put(nodesObject);
        }
        completeRelationshipObject.put("nodes", nodesArray);
        return completeRelationshipObject;
    }	
}
