/*
 * Narrows the general configuration factory to the type that the configuration bean casts each
 * protocol's factory to. It redeclares the lookup, single-add and bulk-add operations, and still
 * inherits the delete operations.
 */
package com.adventnet.protocol.config;

import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;

import java.util.Collection;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

public interface NmsProtocolConfigurationFactory extends ProtocolConfigurationFactory 
{
	ProtocolConnectionSpec getConnectionSpec( String key ) throws ResourceException;
	ProtocolInteractionSpec getInteractionSpec( String key ) throws ResourceException;
	Record getRecord ( String key) throws ResourceException;

	void addConnectionSpec( ProtocolConnectionSpec cspec ) throws ResourceException;
	void addInteractionSpec( ProtocolInteractionSpec ispec ) throws ResourceException;
	void addRecord( Record record ) throws ResourceException;

	/**
	 * The collections are raw, so nothing here fixes the type of their elements.
	 */
	void addConnectionSpecs( Collection cspecs ) throws ResourceException;
	void addInteractionSpecs( Collection ispecs ) throws ResourceException;
	void addRecords( Collection records ) throws ResourceException;

}
