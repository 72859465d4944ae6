/*
 * Static helpers that check whether an element already exists, create it or attach its details,
 * and keep RDBService caches in line with each write. Category and application IDs come from
 * RDBDataStore. isElementPresent must run first, because it stores the found element ID that the
 * detail methods and ITOMRelationshipProcessor rely on.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.processor;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ElementCategory;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.RDBDataStore;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ITOMElementProcessor {

	private static final Logger RDBLOGOUT=Logger.getLogger("com.adventnet.opmanager.tpilogout");
	
	/**
	 * A category with no pattern makes every name invalid. matches() needs the whole name to fit
	 * the pattern, not just a substring.
	 */
	public static boolean isElementNameValid(String elementName, ElementCategory category){
		boolean isElementNameValid = false;
		if(RDBDataStore.getInstance().getRegexPattern(category)!=null){
			isElementNameValid = RDBDataStore.getInstance().getRegexPattern(category).matcher(elementName).matches();					
		}
		return isElementNameValid;
	}
	
	/**
	 * Side effect: when the element exists, its ID is copied onto the passed element. An unknown
	 * category sends -1 as the category ID to the DAO.
	 */
	public static boolean isElementPresent(ITOMElement element, RDBService rdbService) throws TPIException{
		ElementCategory elementCategory = element.getElementCategory();
		long categoryID = RDBDataStore.getInstance().getRdbElementIdentifier(elementCategory);
		Long elementId = RDBDao.getInstance().getElementId(element.getElementName(), categoryID,rdbService);
		
		boolean isElementPresent = elementId!=null;
		RDBLOGOUT.log(Level.INFO, "Checking if the element is already present: elementName : {0} | elementCategory : {1} | isElementPresent : {2}", new String[]{element.getElementName(), elementCategory.toString(), String.valueOf(isElementPresent)});			
		if(isElementPresent){
			element.setElementID(elementId);
		}
		return isElementPresent;
	}
	
	public static ITOMElement addElement(ITOMElement element,RDBService rdbService){
		ITOMElement addedElement = RDBDao.getInstance().addElementAndDetails(element, rdbService);
		// An ID of -1 after the DAO call means no element was stored, so the caches are left
		// untouched.
		if(addedElement.getElementID()!=-1){
			rdbService.addOrUpdateCategoryVsElementCache(addedElement.getElementCategory(), addedElement.getElementName(), addedElement.getElementID());
			rdbService.addOrUpdateElementIDVsElementNameCache(addedElement.getElementID(), addedElement.getElementName());
			rdbService.addOrUpdateElementVsApplicationCache(addedElement.getElementID(), RDBDataStore.getInstance().getApplicationID(addedElement.getApplicationName()));
		}
		return addedElement;
	}
	
	/**
	 * Unlike addElement, this leaves the category cache alone, since the element row already
	 * exists and only application details are added.
	 */
	public static ITOMElement addElementDetails(ITOMElement element, RDBService rdbService){
		ITOMElement addedElement = RDBDao.getInstance().addElementDetails(element.getElementID(), element, rdbService);
		if(addedElement.getElementID()!=-1){
			rdbService.addOrUpdateElementIDVsElementNameCache(addedElement.getElementID(), addedElement.getElementName());
			rdbService.addOrUpdateElementVsApplicationCache(addedElement.getElementID(), RDBDataStore.getInstance().getApplicationID(addedElement.getApplicationName()));
		}
		return addedElement;
	}
	
	public static ITOMElement updateElementDetails(ITOMElement element, RDBService rdbService){
		return RDBDao.getInstance().updateElementDetails(element, rdbService);
	}
	
	/**
	 * The element ID must already be set, e.g. by isElementPresent. An element with no application
	 * mapping gets an empty set, so it takes the add path.
	 */
	public static void checkAndAddElementDetails(ITOMElement element, RDBService rdbService){
		long applicationID = RDBDataStore.getInstance().getApplicationID(element.getApplicationName());
		boolean isElementMappedToApplication = rdbService.getElementIDVsApplications().getOrDefault(element.getElementID(), Collections.emptySet()).contains(applicationID);
		if(isElementMappedToApplication){
			updateElementDetails(element, rdbService);
		} else {
			addElementDetails(element, rdbService);
		}
	}
}
