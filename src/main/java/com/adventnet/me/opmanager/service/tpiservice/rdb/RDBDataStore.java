/*
 * Process-wide lookup cache that maps module, element type, relationship type, category and
 * application constants to their database IDs, and categories to unique-identifier and regex
 * settings. initialize pulls every map from RDBDao in one pass and stores it on the singleton. The
 * getters then answer lookups from memory, returning -1 (or null for object values) when a key has
 * no entry. The five maps that start as null must be filled, by initialize or their setters,
 * before their getters are called.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ElementCategory;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMApplication;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMElementType;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMModule;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMRelationshipType;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.UniqueIdentifier;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class RDBDataStore {

    private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance. The
     * null check inside the synchronized block stops two threads that both saw null from each
     * creating an instance.
     */
    private static volatile RDBDataStore handle = null;
    public static RDBDataStore getInstance() {
		if (handle == null) {
			synchronized (RDBDataStore.class) {
				if (handle == null) {
					handle = new RDBDataStore();
				}
			}
		}
		return handle;
    }

    private Map<ITOMModule, Long> rdbModules = null;
    private Map<ITOMElementType, Long> rdbElementTypes = null;
    private Map<ITOMRelationshipType, Long> rdbRelationshipTypes = null;
    private Map<ElementCategory, Long> rdbElementIdentifier = null;
    private Map<ElementCategory, UniqueIdentifier> categoryVsUniqueIdentifier = null;
    /**
     * Unlike the maps above, these two start empty, so getApplicationID, getApplicationName and
     * getRegexPattern work before initialize and simply find nothing.
     */
    private Map<ITOMApplication, Long> applicationIDMap = new HashMap<>();
    private Map<ElementCategory, Pattern> categoryVsRegexPattern = new HashMap<>();

    // Getter and Setters for RDB constants Data

    public long getModuleId(ITOMModule moduleName) {
	// A module with no stored ID gives -1, e.g. when the DAO returned no row for it.
	return rdbModules.get(moduleName) != null ? rdbModules.get(moduleName) : -1;
    }

    public void setRdbModules(Map<ITOMModule, Long> rdbModules) {
	this.rdbModules = rdbModules;
    }

    public long getRdbElementTypeId(ITOMElementType elementType){
	return rdbElementTypes.get(elementType)!=null ? rdbElementTypes.get(elementType) : -1;
    }

    public void setRdbElementTypes(Map<ITOMElementType, Long> elementTypes){
	this.rdbElementTypes = elementTypes;
    }

    public long getRelationshipTypeId(ITOMRelationshipType relationshipType){
	return rdbRelationshipTypes.get(relationshipType)!=null ? rdbRelationshipTypes.get(relationshipType) : -1;
    }

    public void setRdbRelationshipTypes(Map<ITOMRelationshipType, Long> relationshipTypes){
	this.rdbRelationshipTypes = relationshipTypes;
    }

    public long getRdbElementIdentifier(ElementCategory elementCategory){
	return rdbElementIdentifier.get(elementCategory)!=null ? rdbElementIdentifier.get(elementCategory) : -1;
    }

    public void setRdbElementIdentifier(Map<ElementCategory, Long> rdbElementIdentifier){
	this.rdbElementIdentifier = rdbElementIdentifier;
    }

    public UniqueIdentifier getCategoryVsUniqueIdentifier(ElementCategory elementCategory){
	// The ternary returns the stored value or null, the same as a plain get.
	return categoryVsUniqueIdentifier.get(elementCategory)!=null ? categoryVsUniqueIdentifier.get(elementCategory) : null;
    }

    public void setCategoryVsUniqueIdentifier(Map<ElementCategory, UniqueIdentifier> categoryVsUniqueIdentifier){
	this.categoryVsUniqueIdentifier = categoryVsUniqueIdentifier;
    }

    public long getApplicationID(ITOMApplication application){
	// Returns the stored Long as is; -1 means the application is unknown.
	return applicationIDMap.get(application)!=null ? applicationIDMap.get(application).longValue() : -1;
    }

    public void setApplicationIDMap(Map<ITOMApplication, Long> applicationIDMap) {
        this.applicationIDMap = applicationIDMap;
    }

    /**
     * Reverse lookup done as a linear scan over the application map. If several applications share
     * the ID, the last one the iterator visits wins. If none match, the result is null.
     */
    public ITOMApplication getApplicationName(Long applicationID){
    	ITOMApplication applicationName = null;
    	Iterator<Map.Entry<ITOMApplication, Long>> iterator = applicationIDMap.entrySet().iterator();
    	while (iterator.hasNext()) {
		    Entry<ITOMApplication, Long> entry = iterator.next();
		    // Long.equals compares by value, so a boxed ID matches even when it is a different
		    // Long object.
		    if(entry.getValue().equals(applicationID)){
				applicationName = entry.getKey();
		    }
		}
		return applicationName;
    }
	
    public Pattern getRegexPattern(ElementCategory category){
	return categoryVsRegexPattern.get(category)!=null ? categoryVsRegexPattern.get(category) : null;
    }

    public void setCategoryVsRegexPattern(Map<ElementCategory, Pattern> categoryVsRegexPattern) {
        this.categoryVsRegexPattern = categoryVsRegexPattern;
    }
    
    /**
     * Writes through the singleton held in handle, not through this instance. If one DAO call
     * throws, the maps after it in this sequence are not replaced, while earlier ones keep their
     * new values. The exception is only logged, so callers cannot tell a partial load from a full
     * one.
     */
    public void initialize(RDBService rdbService){
		try {
		    handle.setRdbModules(RDBDao.getInstance().getModuleNamevsModuleID(rdbService));
		    handle.setRdbElementTypes(RDBDao.getInstance().getElementTypeVsTypeID(rdbService));
		    handle.setRdbRelationshipTypes(RDBDao.getInstance().getRelationTypeVsRelationTypeID(rdbService));
		    handle.setRdbElementIdentifier(RDBDao.getInstance().getCategoryNameVsCategoryID(rdbService));
		    handle.setCategoryVsUniqueIdentifier(RDBDao.getInstance().getCategoryVsUniqueIdentifier(rdbService));
		    handle.setApplicationIDMap(RDBDao.getInstance().getApplicationNamevsApplicationID(rdbService));
		    handle.setCategoryVsRegexPattern(RDBDao.getInstance().getCategoryVsRegexPattern(rdbService));
		} catch (Exception e) {
		    RDBLOGERR.log(Level.SEVERE, "Error initializing RDBDataStore | Exception Message : {0}", e.getMessage());
		}
    }
}
