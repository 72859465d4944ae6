/*
 * CCI connection factory that also hands out the record factory, connection-spec factory,
 * configuration parser and configuration factory, so one object gives access to the protocol's
 * supporting components. Each getter may throw ResourceException.
 */
package com.adventnet.protocol.connector.cci;

import com.adventnet.protocol.config.ProtocolConfigurationFactory;
import com.adventnet.protocol.config.RAXMLConfigurationParser;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;

public interface ProtocolConnectionFactory extends ConnectionFactory{
    
    public ProtocolRecordFactory getProtocolRecordFactory() throws ResourceException;

    public ProtocolConnectionSpecFactory getProtocolConnectionSpecFactory() throws ResourceException;

    public RAXMLConfigurationParser getRAXMLConfigurationParser() throws ResourceException;

    public ProtocolConfigurationFactory getProtocolConfigurationFactory() throws ResourceException;
}
