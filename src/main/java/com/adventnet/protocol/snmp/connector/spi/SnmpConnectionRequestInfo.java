package com.adventnet.protocol.snmp.connector.spi;

import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;

import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionRequestInfo;

/** 
 * The ConnectionRequestInfo contains
 * connection specifications and connection factory
 */
public class SnmpConnectionRequestInfo implements ConnectionRequestInfo {
 
    SnmpConnectionSpec snmpConnectionSpec;
    
    public SnmpConnectionRequestInfo(ConnectionSpec cSpec) {
    	// Throws ClassCastException unless the spec is an SnmpConnectionSpec.
    	SnmpConnectionSpec snmpSpec = (SnmpConnectionSpec)cSpec;
        // Keep a private copy of the caller's connection spec
        SnmpConnectionSpec snmpSpecNew = (SnmpConnectionSpec)(snmpSpec.clone());
        // Because this is a clone, later changes to the caller's spec do not reach this request
        // info.
        snmpConnectionSpec = snmpSpecNew;
    }
    
    /** 
     * Gets the SnmpConnectionSpec object
     * @return an instance of the SnmpConnectionSpec
     */
    public SnmpConnectionSpec getConnectionSpec() {
        return snmpConnectionSpec;
    }
    
    /**
     * Two request infos are equal when they are the same instance or carry equal connection
     * specs. hashCode is derived from the connection spec.
     */
    public boolean equals(Object other) {
        boolean flag = false;
        if (this == other) {
            flag = true;
        } else if (other instanceof SnmpConnectionRequestInfo) {
            flag = snmpConnectionSpec.equals(((SnmpConnectionRequestInfo) other).snmpConnectionSpec);
        }
        return flag;
    }

    public int hashCode() {
        return snmpConnectionSpec.hashCode();
    }
}
