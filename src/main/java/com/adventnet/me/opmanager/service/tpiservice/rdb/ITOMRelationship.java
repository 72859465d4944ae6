/*
 * Holds one directed link between a parent and a child ITOMElement, with its relationship type, an
 * optional connectedVia text and an inverse flag. ITOMRelationshipProcessor reads the two elements
 * to decide whether the link is new, and fills in relationshipID when a stored link is found.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants.ITOMRelationshipType;

public class ITOMRelationship {

	private ITOMElement parentElement;
	private ITOMElement childElement;
	/**
	 * Stays 0 until set; ITOMRelationshipProcessor.isRelationshipPresent sets it from the cache
	 * when a matching stored link exists.
	 */
	private long relationshipID;
	private ITOMRelationshipType relationshipType;
	private String connectedVia;
	/**
	 * Starts false, and neither constructor changes it.
	 */
	private boolean isInverseRelation = false;
	
	/**
	 * Leaves connectedVia null; the four-argument constructor differs only in setting it.
	 */
	public ITOMRelationship(ITOMElement parentElement, ITOMElement childElement,ITOMRelationshipType relationshipType){
		this.parentElement = parentElement;
		this.childElement = childElement;
		this.relationshipType = relationshipType;
	}
	
	public ITOMRelationship(ITOMElement parentElement, ITOMElement childElement, ITOMRelationshipType relationshipType, String connectedVia){
		this.parentElement = parentElement;
		this.childElement = childElement;
		this.relationshipType = relationshipType;
		this.connectedVia = connectedVia;
	}
	
	public ITOMElement getParentElement() {
		return parentElement;
	}

	public void setParentElement(ITOMElement parentElement) {
		this.parentElement = parentElement;
	}

	public ITOMElement getChildElement() {
		return childElement;
	}

	public void setChildElement(ITOMElement childElement) {
		this.childElement = childElement;
	}

	public long getRelationshipID() {
		return relationshipID;
	}

	public void setRelationshipID(long relationshipID) {
		this.relationshipID = relationshipID;
	}

	public boolean isInverseRelation() {
		return isInverseRelation;
	}

	public void setInverseRelation(boolean isInverseRelation) {
		this.isInverseRelation = isInverseRelation;
	}

	public ITOMRelationshipType getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(ITOMRelationshipType relationshipType) {
		this.relationshipType = relationshipType;
	}

	public String getConnectedVia() {
		return connectedVia;
	}

	public void setConnectedVia(String connectedVia) {
		this.connectedVia = connectedVia;
	}

}
