package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ElementCategory;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMApplication;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMElementType;

import java.util.Set;

/**
 * Describes one element to be stored or matched; elementID stays -1 until a lookup or insert
 * assigns one, and callers test for -1 to tell the two apart.
 */
public class ITOMElement {
	
	//elementName, elementType, elementUniqueNameSet, resourceID(default -5), applicationName, category
	
	private String elementName;
	private ITOMElementType elementType;
	private String subType;
	private ElementCategory category;
	private ITOMApplication applicationName;
	private String tableName;
	
	/**
	 * Element ID of type long.
	 */
	private long elementID = -1L;
	
	/**
	 * Unique name for the element.
	 */
	String[] elementUniqueName;
	Set<String> elementUniqueNameSet;
	
	/**
	 * Resource id of the entity.
	 */
	String resourceID = "-5";
	
	/**
	 * Shared by the public constructors; it leaves elementName and elementUniqueNameSet null, so
	 * each public constructor sets exactly one of them.
	 */
	private ITOMElement(ITOMElementType elementType, String subType, String resourceID, ElementCategory category, ITOMApplication applicationName){
		this.elementType = elementType;
		this.subType = subType;
		this.resourceID = resourceID;
		this.category = category;
		this.applicationName = applicationName;
	}
	
	//Single Unique Name
	public ITOMElement(String elementName, ITOMElementType elementType, String subType, String resourceID, ElementCategory category, ITOMApplication applicationName){
		this(elementType, subType, resourceID, category, applicationName);
		this.elementName = elementName;
	}
	
	//Multiple Unique Names
	public ITOMElement(Set<String> elementUniqueNameSet, ITOMElementType elementType, String subType, String resourceID, ElementCategory category, ITOMApplication applicationName){
		this(elementType, subType, resourceID, category, applicationName);
		// The set is kept by reference, so later changes by the caller show through this element.
		this.elementUniqueNameSet = elementUniqueNameSet;
	}

	/**
	 * @return the resourceID
	 */
	public String getResourceID() {
		return resourceID;
	}


	/**
	 * @param resourceID the resourceID to set
	 */
	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}
	
	/**
	 * @return the elementName
	 */
	public String getElementName() {
		return elementName;
	}

	/**
	 * @param elementName the elementName to set
	 */
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	/**
	 * @return the type
	 */
	public ITOMElementType getType() {
		return elementType;
	}

	/**
	 * @param elementType the type to set
	 */
	public void setType(ITOMElementType elementType) {
		this.elementType = elementType;
	}

	/**
	 * @return the subType
	 */
	public String getSubType() {
		return subType;
	}

	/**
	 * @param subType the subType to set
	 */
	public void setSubType(String subType) {
		this.subType = subType;
	}

	/**
	 * @return the category
	 */
	public ElementCategory getElementCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setElementCategory(ElementCategory category) {
		this.category = category;
	}

	/**
	 * @return the applicationName
	 */
	public ITOMApplication getApplicationName() {
		return applicationName;
	}

	/**
	 * @param applicationName the applicationName to set
	 */
	public void setApplicationName(ITOMApplication applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * Independent of elementUniqueNameSet; setting one does not fill the other.
	 */
	public String[] getElementUniqueName() {
		return elementUniqueName;
	}

	public void setElementUniqueName(String[] elementUniqueName) {
		this.elementUniqueName = elementUniqueName;
	}

	public long getElementID() {
		return elementID;
	}

	public void setElementID(long elementID) {
		this.elementID = elementID;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
