/*
 * Client-facing factory that applications use to get SNMP connections and protocol helper objects.
 * getConnection goes through the container's ConnectionManager with the stored managed connection
 * factory. It passes request info built from a ConnectionSpec when one is given, or null
 * otherwise. MIB queries are forwarded to that managed connection factory by casting it to
 * SnmpManagedConnectionFactory, so mcf must be of that type. Record, connection spec and metadata
 * factories are created fresh on each call.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.config.ProtocolConfigurationFactory;
import com.adventnet.protocol.config.RAXMLConfigurationParser;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpecFactory;
import com.adventnet.protocol.connector.cci.ProtocolRecordFactory;
import com.adventnet.protocol.snmp.connector.spi.SnmpConnectionRequestInfo;
import com.adventnet.protocol.snmp.connector.spi.SnmpManagedConnectionFactory;
import com.adventnet.snmp.mibs.MibOperations;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

public class SnmpConnectionFactory implements ProtocolConnectionFactory, Serializable, Referenceable
{
	private ManagedConnectionFactory mcf;
	private ConnectionManager connManager;
	private Reference reference;

	/**
	 * With this constructor, mcf and connManager stay null until their setters run, and
	 * getConnection needs both.
	 */
	public SnmpConnectionFactory()
	{
		super();
	}

	public SnmpConnectionFactory(ManagedConnectionFactory mcf, ConnectionManager connManager)
	{
		this.mcf = mcf;
		this.connManager = connManager;
	}

	public void setManagedConnectionFactory(ManagedConnectionFactory mcf)
	{
		this.mcf = mcf;
	}

	public void setConnectionManager(ConnectionManager connManager) 
	{
		this.connManager = connManager;
	}

	public RAXMLConfigurationParser getRAXMLConfigurationParser() 
	{
		return null;
	}

	public RecordFactory getRecordFactory() throws ResourceException
	{
		return new SnmpRecordFactory();
	}

	public Vector getLoadedMibs() throws ResourceException
	{
		// The cast throws ClassCastException if mcf is any other ManagedConnectionFactory; the
		// same cast is used by the other MIB methods.
		return ((SnmpManagedConnectionFactory)mcf).getLoadedMibs();
	}

	public Hashtable getFileModuleMapping()
	{
		return ((SnmpManagedConnectionFactory)mcf).getFileModuleMapping();
	}

	public MibOperations getMibOperations()
	{
		return ((SnmpManagedConnectionFactory)mcf).getMibOperations();
	}

	public Vector getLoadedMibFiles() throws Exception
	{
		return ((SnmpManagedConnectionFactory)mcf).getLoadedMibFiles();
	}

	public ProtocolRecordFactory getProtocolRecordFactory() throws ResourceException
	{
		return new SnmpRecordFactory();
	}

	public ProtocolConnectionSpecFactory getProtocolConnectionSpecFactory() throws ResourceException
	{
		return new SnmpConnectionSpecFactory();
	}

	public Connection getConnection() throws ResourceException
	{
		// Null request info means allocateConnection hands mcf no settings specific to this
		// request.
		return (Connection) connManager.allocateConnection(mcf, null);
	}

	public Connection getConnection(ConnectionSpec properties) throws ResourceException
	{
		// Wraps the spec so that the connection manager can pass it on to mcf when it matches or
		// creates managed connections, as the JCA allocateConnection contract provides.
		ConnectionRequestInfo info = new SnmpConnectionRequestInfo(properties);
		return (Connection)connManager.allocateConnection(mcf, info);
	}

	public ResourceAdapterMetaData getMetaData() throws ResourceException
	{
		return new SnmpResourceAdapterMetaData();
	}

	public void setReference(Reference reference)
	{
		this.reference = reference;
	}

	public Reference getReference()
	{
		return reference;
	}


	/**
	 * Set and read only through the accessors below; this class does not use it itself.
	 */
	private ProtocolConfigurationFactory protoConfigFactory = null;

    public void setProtocolConfigurationFactory(ProtocolConfigurationFactory protoConfigFac)
    {
        this.protoConfigFactory =  protoConfigFac;
    }

    public ProtocolConfigurationFactory getProtocolConfigurationFactory()
    {
        return this.protoConfigFactory;
    }
}
