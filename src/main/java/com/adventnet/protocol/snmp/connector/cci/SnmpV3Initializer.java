package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;

/**                                                                     
 * This interface can be implemented to replace the default initialization
 * of the SNMPv3 SNMP Session.
 */
public interface SnmpV3Initializer
{
	/**
	 *  Method to initialize the SnmpSession during a connection. All the properties
	 *  required for creating the Snmp session must be initialised from here.
	 *  
	 *  @param spec - The input ConnectionSpec for creating the ManagedConnection
	 *  @param session - The Snmp session to be initialized
	 */
	public void initialize(SnmpV3ConnectionSpec spec, SnmpSession session) throws SnmpException;
}
