/*
 * Application-side handle over an SNMP session and MIB operations handed in by a managed
 * connection. createInteraction passes this connection to SnmpInteraction, which reaches the
 * session, the MIB operations and the security provider through the package-private getters. close
 * only detaches this handle from its managed connection. Result sets and local transactions are
 * refused with NotSupportedException.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.snmp.connector.spi.SnmpManagedConnection;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SecurityProvider;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

public class SnmpConnection implements Connection
{
	SnmpSession snmpSession = null;
	MibOperations mibOps	= null;
	ProtocolOptions protoOptions = null;
	SnmpConnectionSpec snmpCSpec = null;
	SnmpManagedConnection smc = null;

	/**
	 * Stores the given references as they are; nothing is opened, checked or copied here.
	 */
	public SnmpConnection (SnmpManagedConnection smc, SnmpConnectionSpec snmpCSpec, SnmpSession snmpSession, MibOperations mibOps ) throws ResourceException
	{
		this.snmpSession = snmpSession;
		this.mibOps = mibOps;
		this.snmpCSpec = snmpCSpec;
		this.smc = smc;
	}

	MibOperations getMibOperations()
	{
		return mibOps;
	}
	
	SnmpManagedConnection getManagedConnection() 
	{
		return this.smc;
	}

	SecurityProvider getSecurityProvider()
	{
		// The security provider belongs to the SnmpAPI instance behind this connection's session.
		SnmpAPI api =this.snmpSession.getSnmpAPI() ;
		return api.getSecurityProvider();
	} 
	
	public Interaction createInteraction() throws ResourceException
	{
		return new SnmpInteraction(this);
	}

	public ConnectionMetaData getMetaData() throws ResourceException
	{
		return new SnmpConnectionMetaData();
	}

	public ResultSetInfo getResultSetInfo() throws ResourceException
	{
		throw new NotSupportedException("");
	}

	public LocalTransaction getLocalTransaction() throws ResourceException
	{
		throw new NotSupportedException("");
	}

	public void close() throws ResourceException
	{
		// Only asks the managed connection to drop this handle; nothing here closes the SNMP
		// session.
		smc.removeSnmpConnection (this);
	}

	public void invalidate()
	{
	}

	SnmpSession getSnmpSession()
	{
		return snmpSession;
	}

	public SnmpConnectionSpec getConnectionSpec ( )
	{
		return snmpCSpec;
	}

	ResourceException newResourceException( SnmpException ex)
	{
		// Turns an SnmpException into a ResourceException that carries only the message. The stack
		// trace is printed here because the original exception is not attached as the cause.
		ex.printStackTrace();
		return new ResourceException(ex.getMessage());
	}
}
