/*
 * Declares a keyed store for three kinds of protocol configuration object: connection specs,
 * interaction specs and records. Each is fetched and deleted by a string key and added either
 * singly or as a collection, and any failure surfaces as a ResourceException.
 */
package com.adventnet.protocol.config;

import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;

import java.util.Collection;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

public interface ProtocolConfigurationFactory 
{
	public ProtocolConnectionSpec getConnectionSpec( String key ) throws ResourceException;
	public ProtocolInteractionSpec getInteractionSpec( String key ) throws ResourceException;
	public Record getRecord ( String key) throws ResourceException;

	public void addConnectionSpec( ProtocolConnectionSpec cspec ) throws ResourceException;
	public void addInteractionSpec( ProtocolInteractionSpec ispec ) throws ResourceException;
	public void addRecord( Record record ) throws ResourceException;

	/**
	 * Deletion takes the key string rather than the object, matching the getters.
	 */
	public void deleteConnectionSpec( String cspec ) throws ResourceException;
	public void deleteInteractionSpec( String ispec ) throws ResourceException;
	public void deleteRecord( String rec ) throws ResourceException;

	public void addConnectionSpecs( Collection cspecs ) throws ResourceException;
	public void addInteractionSpecs( Collection ispecs ) throws ResourceException;
	public void addRecords( Collection records ) throws ResourceException;

}
