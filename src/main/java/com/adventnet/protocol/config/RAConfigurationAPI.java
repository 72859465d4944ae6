/*
 * Declares the entry point clients use to fetch, add and delete connection specs, interaction
 * specs and records without naming the protocol that owns them. Unlike the factory interfaces, it
 * has no bulk-add operations.
 */
package com.adventnet.protocol.config;

import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

public interface RAConfigurationAPI {

	
	public ProtocolConnectionSpec getConnectionSpec(String key)
			throws ResourceException;

	public ProtocolInteractionSpec getInteractionSpec(String key)
			throws ResourceException;

	public Record getRecord(String key) throws ResourceException;

	public void addConnectionSpec(ProtocolConnectionSpec cspec)
			throws ResourceException;

	public void addInteractionSpec(ProtocolInteractionSpec ispec)
			throws ResourceException;

	public void addRecord(Record record) throws ResourceException;

	/**
	 * Deletes take the same key that the getters accept.
	 */
	public void deleteConnectionSpec(String cspec) throws ResourceException;

	public void deleteInteractionSpec(String ispec) throws ResourceException;

	public void deleteRecord(String rec) throws ResourceException;

}
