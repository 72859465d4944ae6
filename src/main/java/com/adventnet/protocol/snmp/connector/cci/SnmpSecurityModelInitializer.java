/*
 * Applies the security-model settings of an SnmpV3ConnectionSpec to an SnmpConnection, reporting
 * failure as a ResourceException.
 */
package com.adventnet.protocol.snmp.connector.cci;

import javax.resource.ResourceException;

public interface SnmpSecurityModelInitializer 
{
    void initializeSecurityModelParams(SnmpV3ConnectionSpec connectionSpec,SnmpConnection connection) throws ResourceException;
}
