/*
 * Gives every configuration-factory operation a default that throws NotSupportedException. A
 * subclass can override only the operations its protocol supports, and the rest keep failing with
 * a clear message. No state is kept and no method reads its argument, so a null key or collection
 * fails exactly like any other input.
 */
package com.adventnet.protocol.config;

import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;

import java.util.Collection;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Record;

public class ProtocolConfigurationFactoryAdapter implements ProtocolConfigurationFactory 
{
	/**
	 * The constructor sets nothing up, since the adapter holds no fields.
	 */
	public ProtocolConfigurationFactoryAdapter(){}
	
	/**
	 * Lookups throw rather than return null, so a caller cannot mistake an unsupported operation
	 * for a missing key.
	 */
	public ProtocolConnectionSpec getConnectionSpec( String key ) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public ProtocolInteractionSpec getInteractionSpec( String key ) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public Record getRecord ( String key) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public void addConnectionSpec( ProtocolConnectionSpec cspec ) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public void addInteractionSpec( ProtocolInteractionSpec ispec ) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public void addRecord( Record record ) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	/**
	 * Deletes fail the same way and change nothing, because the method throws before doing any
	 * work.
	 */
	public void deleteConnectionSpec( String cspec ) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public void deleteInteractionSpec( String ispec ) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public void deleteRecord( String rec ) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	/**
	 * Bulk adds throw before the collection is touched, so no element is ever partly added.
	 */
	public void addConnectionSpecs( Collection cspecs ) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public void addInteractionSpecs( Collection ispecs ) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public void addRecords( Collection records ) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

}
