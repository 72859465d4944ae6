package com.adventnet.protocol.snmp.connector.cci;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * The <code>SnmpResourceAdapterMetaData</code> class provides information
 * about resource adapter meta data properties.
 */

public class SnmpResourceAdapterMetaData implements ResourceAdapterMetaData
{
	/**
	 * These fields have no setters here and stay null unless assigned from within this package.
	 */
	String adapterName;
	String description;
	String adapterVendorName;
	String adapterVersion;
	String[] interactionSpecs;
	String specVersion;

	/**
	 * Returns the resource adapter name as a <code>String</code>.
	 */
	public String getAdapterName()
	{
		return adapterName;
	}

	/**
	 * Returns a short description of the resource adapter as a <code>String</code>.
	 */
	public String getAdapterShortDescription()
	{
		return description;
	}

	/**
	 * Returns the resource adapter vendor name as a <code>String</code>.
	 */
	public String getAdapterVendorName()
	{
		return adapterVendorName;
	}

	/**
	 * Returns the resource adapter version as a <code>String</code>.
	 */
	public String getAdapterVersion()
	{
		return adapterVersion;
	}

	/**
	 * Returns an array of fully-qualified names of the
	 * <code>Interaction</code> classes supported by the
	 * resource adapter.
	 */
	public String[] getInteractionSpecsSupported()
	{
		return interactionSpecs;
	}

	/**
	 * Returns the supported CCI specification version as a <code>String</code>.
	 */
	public String getSpecVersion()
	{
		return specVersion;
	}

	/**
	 * Indicates support for the <code>execute</code> method, which
	 * takes both input and output record parameters.
	 */
	public boolean supportsExecuteWithInputAndOutputRecord()
	{
		// Both forms of execute are reported as supported, while local transactions are not.
		// Callers must not rely on LocalTransaction through this adapter.
		return true;
	}

	/**
	 * Indicates support for the <code>execute</code> method, which
	 * takes an input record and returns an output record.
	 */
	public boolean supportsExecuteWithInputRecordOnly()
	{
		return true;
	}

	/**
	 * Indicates support for transaction demarcation by means of
	 * the <code>LocalTransaction</code> interface.
	 */
	public boolean supportsLocalTransactionDemarcation()
	{
		return false;
	}
}
