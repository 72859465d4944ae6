/*
 * Syncs the stored relationships of one module with a freshly collected list. Each relationship's
 * elements are looked up, and missing ones are created. The relationship then goes to an add list
 * or an update list. Every stored relationship ID of the module that was not matched ends up
 * deleted. The order matters: the element checks set the IDs that isRelationshipPresent builds its
 * keys from, and the delete list is trimmed only while the list is walked.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb.processor;

import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ITOMRelationshipProcessor {
	
	private static final Logger RDBLOGOUT=Logger.getLogger("com.adventnet.opmanager.tpilogout");
	private static final Logger RDBLOGERR=Logger.getLogger("com.adventnet.opmanager.tpilogerr");
	
	public static void processRelationships(long moduleID,List<ITOMRelationship> itomRelationships,RDBService rdbService){
		RDBLOGOUT.log(Level.INFO, "Processing relationships for module ID: {0} | Number of relationships: {1}", new String[]{String.valueOf(moduleID),String.valueOf(itomRelationships.size())});			

		List<ITOMRelationship> addRelations = new ArrayList<>();
		List<ITOMRelationship> updateRelations = new ArrayList<>();
		// Starts with every relationship ID the module has; each match found below is taken out,
		// and what remains is deleted at the end.
		List<Long> deleteRelations = RDBDao.getInstance().getRelationshipIDsForModuleID(moduleID,rdbService);
		for(ITOMRelationship relationship : itomRelationships){
			//Check if the element exists, otherwise add the element
			ITOMElement parentElement = relationship.getParentElement();
			ITOMElement childElement = relationship.getChildElement();
			
			if(parentElement!=null && childElement!=null){
				Boolean isParentPresent = null;
				Boolean isChildPresent= null;
				try {
					isParentPresent = ITOMElementProcessor.isElementPresent(parentElement,rdbService);
					isChildPresent = ITOMElementProcessor.isElementPresent(childElement,rdbService);
				} catch (TPIException tpiException) {
					RDBLOGERR.log(Level.SEVERE, "Invalid element name received : {0}",tpiException.getMessage());					
				}
				// If either presence check threw, one of the two flags stays null and the
				// relationship is skipped, so it is neither added nor kept from deletion.
				if(isParentPresent!=null && isChildPresent!=null){
					
					if(isChildPresent){
						ITOMElementProcessor.checkAndAddElementDetails(childElement, rdbService);
					} else{
						ITOMElementProcessor.addElement(childElement, rdbService);
					}
					
					if(isParentPresent){
						ITOMElementProcessor.checkAndAddElementDetails(parentElement, rdbService);
						if(isChildPresent){
							boolean isRelationPresent = isRelationshipPresent(relationship, rdbService);
							if(isRelationPresent){
								updateRelations.add(relationship);
								// getRelationshipID returns a long, which boxes to Long, so
								// List.remove takes out the matching value rather than an index.
								deleteRelations.remove(relationship.getRelationshipID());
							} else {
								addRelations.add(relationship);
							}
						} else{
							// A newly created child cannot have a stored link yet, so the
							// relationship is added without a cache check.
							addRelations.add(relationship);
						}
					} else{
						ITOMElementProcessor.addElement(parentElement, rdbService);
						addRelations.add(relationship);
					}
				}
			}
		}
		
		RDBLOGOUT.log(Level.INFO, "Number of relationships to add: {0} | Number of relationships to update: {1} | Number of relationships to delete: {2}", new String[]{String.valueOf(addRelations.size()),String.valueOf(updateRelations.size()),String.valueOf(deleteRelations.size())});			

		
		//Add relationships
		addRelationships(moduleID, addRelations,rdbService);
		//Update Relationships
		updateRelationships(moduleID, updateRelations, rdbService);
		
		//Delete Relationships for the module which are not present in list of relationships.
		RDBDao.getInstance().deleteRelationships(moduleID,deleteRelations,rdbService);
	}
	
	/**
	 * One DAO call per relationship, each storing the link and its mapping to the module.
	 */
	public static void addRelationships(long moduleID, List<ITOMRelationship> relations,RDBService rdbService){
		for(ITOMRelationship relationship : relations){
			RDBDao.getInstance().addRelationshipAndModuleMapping(moduleID, relationship, rdbService);
		}
	}
	
	public static void updateRelationships(long moduleID, List<ITOMRelationship> relations,RDBService rdbService){
		for(ITOMRelationship relationship : relations){
			//Check if the module mapping is present, else add the module mapping.
			RDBDao.getInstance().addOrUpdateRelationshipModuleMapping(moduleID, relationship, rdbService);
		}
	}
		
	/**
	 * Both element IDs must be set already. Parent 12 and child 34 give keys "12_34" and "34_12",
	 * so a link stored in either direction counts as present.
	 */
	public static boolean isRelationshipPresent(ITOMRelationship relationship, RDBService rdbService){
		boolean isRelationshipPresent = false;
		ITOMElement parentElement = relationship.getParentElement();
		ITOMElement childElement = relationship.getChildElement();
		
		//check if the relationshipID is in the cache
		//Check for both parent to child and child to parent relationshipIDs.
		String relIDParentToChild = parentElement.getElementID()+"_"+childElement.getElementID();
		String relIDChildToParent = childElement.getElementID()+"_"+parentElement.getElementID();
		
		isRelationshipPresent = rdbService.getRelationshipVsRelID().containsKey(relIDParentToChild) || rdbService.getRelationshipVsRelID().containsKey(relIDChildToParent);
		if(isRelationshipPresent){
			// The parent-to-child key wins. The reverse key is used only when the forward one is
			// absent.
			relationship.setRelationshipID(rdbService.getRelationshipVsRelID().getOrDefault(relIDParentToChild,rdbService.getRelationshipVsRelID().get(relIDChildToParent)));
		}
		RDBLOGOUT.log(Level.INFO, "Checking if the relationship is already present: relationshipKey : {0} | inverseRelationshipKey : {1} | isRelationshipPresent : {2}", new String[]{relIDParentToChild, relIDChildToParent, String.valueOf(isRelationshipPresent)});			

		return isRelationshipPresent;
	}
}
