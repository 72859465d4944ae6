/*
 * Converts between persistence DataObjects and the three protocol configuration types. The getters
 * build a spec or record from a DataObject, and the updateDataObject overloads write one back into
 * a given DataObject.
 */
package com.adventnet.protocol.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;
import com.adventnet.protocol.connector.cci.ProtocolRecord;

import javax.resource.ResourceException;

public interface ProtocolDataObjectFactory 
{
	public ProtocolConnectionSpec getConnectionSpec(DataObject dataObject) throws ResourceException;

	public ProtocolInteractionSpec getInteractionSpec(DataObject dataObject) throws ResourceException;

	public ProtocolRecord getRecord(DataObject dataObject) throws ResourceException;

	/**
	 * The overload is chosen by the static type of the first argument.
	 */
	public void updateDataObject(ProtocolConnectionSpec cspec, DataObject dataObject) throws ResourceException;

	public void updateDataObject(ProtocolInteractionSpec ispec, DataObject dataObject) throws ResourceException;

	public void updateDataObject(ProtocolRecord record, DataObject dataObject) throws ResourceException;

}
