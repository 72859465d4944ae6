package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.RDBSchedulerInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.rdb.processor.ITOMRelationshipProcessor;
import com.adventnet.me.opmanager.service.tpiservice.relationship.processor.TPIRelationshipProcessor;
import com.adventnet.me.opmanager.service.tpiservice.scheduler.TPITaskScheduler;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RDBService extends TPIService {

    private static final Logger RDBLOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout");
    private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");

    /**
     * Set only when initialize() loads the store and caches without an exception, so a failed
     * load is retried on the next construct.
     */
    private static volatile boolean relationshipStoreInitialized = false;

    /**
     * These caches are static and shared by every RDBService instance; each is null until first
     * loaded from RDBDao.
     */
    private static Map<RDBConstants.ElementCategory, Map<String, Long>> categoryVsElement = null;
    private static Map<Long, String> elementIDVsElementName = null;
    private static Map<Long, Set<Long>> elementIDVsApplications = null;
    private static Map<String, Long> relationshipVsRelID = null;
    private static Map<Long, Set<Long>> relationshipIDVsModuleIDList = null;

    /**
     * Shared across all instances; drained in the finally block of startRelationshipDataScheduler,
     * one record delete and cache removal per ID.
     */
    public static Set<Long> relationshipsIDsToDelete = new HashSet<>();

    static {
        dataStoreInstance = RDBDataStore.getInstance();
    }

    public RDBService(TPIServiceFactoryModel tpiServiceModel) {
        super(tpiServiceModel);
    }

    @Override
    protected void construct() {
        try {
            // The store is initialized when the service is made, so its relationship types are
            // there when the service desk's start-up maps them, before the first scheduler run.
            if (!relationshipStoreInitialized) {
                RDBLOGOUT.log(Level.INFO, "Initializing the relationship store and loading the cache");
                initialize();
            }
            // First run is one hour after scheduling, then every six hours; each scheduled run
            // also syncs relationships to TPI.
            TPITaskScheduler.getInstance().scheduleTask(() -> startRelationshipDataScheduler(true), 60 * 60 * 1000l, 6 * 60 * 60 * 1000l, "RDB");
        } catch (Exception e) {
            getTpilogerr().log(Level.SEVERE, "Exception while scheduling the task in RDBService - " + e.getMessage());
        }
    }

    @Override
    protected void destroy() {

    }

    @Override
    protected void propertyChangeConstruct(PropertyChangeEvent evt) {

    }

    // RDB Data Store

    static RDBDataStore dataStoreInstance;

    public static RDBDataStore getDataStoreInstance() {
        return dataStoreInstance;
    }

    // RDB Data Store ends

    // Cache getters, each cache is loaded from the DAO on first access
    public Map<RDBConstants.ElementCategory, Map<String, Long>> getCategoryVsElement() {
        if (categoryVsElement == null) {  // Lazy loading to avoid cache loading unnecessarily
            loadCategoryVsElementCache();
        }
        return categoryVsElement;
    }

    public Map<Long, String> getElementIDVsElementName() {
        if (elementIDVsElementName == null) {   // Lazy loading to avoid cache loading unnecessarily, refer above comment
            loadElementsIdCache();
        }
        return elementIDVsElementName;
    }

    public Map<Long, Set<Long>> getElementIDVsApplications() {
        if (elementIDVsApplications == null) {   // Lazy loading to avoid cache loading unnecessarily, refer above comment
            loadElementVsApplicationCache();
        }
        return elementIDVsApplications;
    }

    public Map<String, Long> getRelationshipVsRelID() {
        if (relationshipVsRelID == null) { // Lazy loading to avoid cache loading unnecessarily, refer above comment
            loadRelationshipVsRelIDCache();
        }
        return relationshipVsRelID;
    }

    public Map<Long, Set<Long>> getRelationshipIDVsModuleIDList() {
        if (relationshipIDVsModuleIDList == null) { // Lazy loading to avoid cache loading unnecessarily, refer above comment
            loadRelationshipIDVsModuleIDListCache();
        }
        return relationshipIDVsModuleIDList;
    }

    /**
     * <p>
     * This method is used to load the category Vs element cache. </br>
     * </p>
     */
    private void loadCategoryVsElementCache() {
        categoryVsElement = RDBDao.getInstance().getCategoryVsElement(this);
    }

    /**
     * <p>
     * This method is to add to update category Vs Element cache
     * </p>
     *
     * @param category {@link RDBConstants.ElementCategory}
     * @param elementName {@link String} to correspond to the element
     * @param elementID {@link Long} to correspond the element ID
     */
    public void addOrUpdateCategoryVsElementCache(RDBConstants.ElementCategory category, String elementName, Long elementID) {
        if (categoryVsElement == null) {
            loadCategoryVsElementCache();
        }

        // Creates the inner map for a category on first use; an existing element name is
        // overwritten with the new ID.
        categoryVsElement.computeIfAbsent(category, k -> new HashMap<>()).put(elementName, elementID);
    }

    /**
     * <p>
     * This method is used to load the element Id Vs Element name cache
     * </p>
     */
    private void loadElementsIdCache() {
        elementIDVsElementName = RDBDao.getInstance().getElementIDVsElementName(this);
    }

    /**
     * This method is used to update the element ID vs Element name cache
     *
     * @param elementID {@link Long} to correspond to the element ID
     * @param elementName {@link String} to correspond to the element name
     */
    public void addOrUpdateElementIDVsElementNameCache(Long elementID, String elementName) {
        if (elementIDVsElementName == null) {
            loadElementsIdCache();
        }

        elementIDVsElementName.put(elementID, elementName);
    }

    private void loadElementVsApplicationCache() {
        elementIDVsApplications = RDBDao.getInstance().getElementIDVsApplications(this);
    }

    public void addOrUpdateElementVsApplicationCache(Long elementID, Long applicationID) {
        if (elementIDVsApplications == null) {
            loadElementVsApplicationCache();
        }

        elementIDVsApplications.computeIfAbsent(elementID, k -> new HashSet<>()).add(applicationID);
    }

    /**
     * This method is used to load the relationship name Vs relationship ID cache
     */
    private void loadRelationshipVsRelIDCache() {
        relationshipVsRelID = RDBDao.getInstance().getRelationshipVsRelationshipID(this);
    }

    /**
     * This method is used to update relationship name vs relationship id cache
     *
     * @param relationshipKey {@link String} to update the relationship name
     * @param relationshipID {@link Long} to correspond the relationship id
     */
    public void addOrUpdateRelVsRelIDCache(String relationshipKey, Long relationshipID) {
        if (relationshipVsRelID == null) {
            loadRelationshipVsRelIDCache();
        }

        relationshipVsRelID.put(relationshipKey, relationshipID);
    }

    public void removeRelVsRelIDCache(long relationshipId) {

        if (relationshipVsRelID == null) {
            loadRelationshipVsRelIDCache();
        }

        // Matches by value, so every relationship key mapped to this ID is dropped, not just the
        // first; the long is boxed to Long for equals.
        relationshipVsRelID.entrySet().removeIf(entry -> entry.getValue().equals(relationshipId));
    }

    /**
     * This method is used to load the relationship ID Vs module ID list cache
     */
    private void loadRelationshipIDVsModuleIDListCache() {
        relationshipIDVsModuleIDList = RDBDao.getInstance().getRelIDVsModuleIDList(this);
    }

    /**
     * This method is used to update the relationship ID Vs module ID list cache
     *
     * @param relationshipID {@link Long} to correspond to the relationship ID
     */
    public void addOrUpdateRelIDVsModuleIDListCache(Long relationshipID, long moduleID) {
        if (relationshipIDVsModuleIDList == null) {
            loadRelationshipIDVsModuleIDListCache();
        }

        // Module IDs are kept as a set, so adding the same module twice leaves one entry.
        relationshipIDVsModuleIDList.computeIfAbsent(relationshipID, key -> new HashSet<>()).add(moduleID);
    }


    public void removeRelIDVsModuleIDListCache(long relationshipID, long moduleID) {

        if(relationshipIDVsModuleIDList==null){
            loadRelationshipIDVsModuleIDListCache();
        }

        // Returning null from computeIfPresent removes the key, so a relationship with no modules
        // left disappears from the map instead of keeping an empty set.
        relationshipIDVsModuleIDList.computeIfPresent(relationshipID, (key, value) -> {
            value.remove(moduleID);
            if (value.isEmpty()) {
                return null;
            }
            return value;
        });
    }

    /*
     * Collect relationship from all the modules and add those relationships into the RDB DB
     * also audit the data collection
     */
    public void startRelationshipDataScheduler(boolean synctoTPI) {

        RDBSchedulerInterface rdbHandler = null;
        try {
           // Null unless the integrated product is OpManager; in that case nothing is collected
           // and no audit entry is written.
           rdbHandler = getRDBHandler();

            if (rdbHandler != null) {
                RDBLOGOUT.log(Level.INFO, "Proceeding to collect relationship data from the Application");
                HashMap<RDBConstants.ITOMModule, List<ITOMRelationship>> relationshipData = (HashMap) rdbHandler.collectRelationships();
                RDBLOGOUT.log(Level.INFO, "relationshipData  {0}", relationshipData);
                if (relationshipData != null) {
                    for (Map.Entry<RDBConstants.ITOMModule, List<ITOMRelationship>> entry : relationshipData.entrySet() ) {
                        RDBLOGOUT.log(Level.INFO, "Module Name  {0} -> Count {1}", new Object[]{entry.getKey(), entry.getValue() == null ? null : entry.getValue().size()});
                        RDBConstants.ITOMModule module = entry.getKey();
                        List<ITOMRelationship> relationships = entry.getValue();
                        // Module ID is looked up before the null check, so a module with a null
                        // list still resolves its ID.
                        long moduleID = dataStoreInstance.getModuleId(module);
                        if(relationships!=null) {
                            ITOMRelationshipProcessor.processRelationships(moduleID, relationships, this);
                        }
                    }
                }
                rdbHandler.auditEntry("success", "");
                RDBLOGOUT.log(Level.INFO, "Relationship data updated");
            }

        } catch (Exception e) {
            // rdbHandler is still null if the failure happened before or inside getRDBHandler's
            // caller path, in which case this line itself throws.
            rdbHandler.auditEntry("failure", e.getMessage());
            getTpilogerr().log(Level.SEVERE, "Exception while adding elements in RDBService - " + e.getMessage());
        }
        finally {
            // Runs whether collection succeeded or not, so the TPI processor always sees this
            // instance and pending deletions are always applied.
            TPIRelationshipProcessor.rdbService = this;
            if(synctoTPI) {
                this.notifyToTPIforRelationshipSync(rdbHandler);
            }

            // One criteria map is reused; each iteration overwrites RELATIONSHIP_ID before the
            // delete.
            Map<String ,Object> criteriaMap=new HashMap<>();
            if(!relationshipsIDsToDelete.isEmpty()){
                Iterator<Long> iterator  = relationshipsIDsToDelete.iterator();
                while (iterator.hasNext()){
                    Long relID = iterator.next();
                    criteriaMap.put("RELATIONSHIP_ID",relID);
                    getDBHandler().deleteRecord("ITOM_RELATIONSHIPS",criteriaMap,this);
                    removeRelVsRelIDCache(relID);
                    // Removal through the iterator avoids ConcurrentModificationException while
                    // draining the shared set.
                    iterator.remove();
                }
            }
        }
    }


    public void notifyToTPIforRelationshipSync(RDBSchedulerInterface rdbHandler){
        TPIRelationshipProcessor processorInstance = new TPIRelationshipProcessor();
        processorInstance.processRDBvsTPIData(rdbHandler,this);
        RDBLOGOUT.log( Level.INFO," At last.............");
    }

    /**
     * This method is used to intialize the cache
     */
    private void initialize() {

        try {
            // Data store is initialized before the caches, and every cache is reloaded here even
            // if a getter already loaded it lazily.
            RDBDataStore.getInstance().initialize(this);
            loadCategoryVsElementCache();
            loadElementsIdCache();
            loadElementVsApplicationCache();
            loadRelationshipVsRelIDCache();
            loadRelationshipIDVsModuleIDListCache();
            relationshipStoreInitialized = true;
        } catch (Exception e) {
            RDBLOGERR.log(Level.SEVERE, "Exception while initializing the relationship store and while loading the cache", e);
        }
    }


    /**
     * This method is used to get the RDB Handler Instance
     */
    public RDBSchedulerInterface getRDBHandler() {
        RDBSchedulerInterface rdbHandler = null;
        try {
            if (TPIConstants.SupportedProducts.OpManager.toString().equals(getIntegratedProduct())) {
                // Loaded by name through reflection, so this class has no compile-time dependency
                // on RDBHandler; any failure yields null.
                Constructor<?> cons = Class.forName("com.adventnet.me.opmanager.service.tpiservice.rdb.RDBHandler").getDeclaredConstructor();
                rdbHandler = (RDBSchedulerInterface) cons.newInstance();
            }
        } catch (Exception e) {
            RDBLOGERR.log(Level.SEVERE, "Exception while getting the RDBHandler instance", e.getMessage());
        }
        return rdbHandler;
    }
}
