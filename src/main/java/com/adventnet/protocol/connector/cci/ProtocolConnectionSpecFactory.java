/*
 * Returns a connection spec customized from a peer spec and a ProtocolContext, or throws
 * ResourceException.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;

public interface ProtocolConnectionSpecFactory{
        
    public ProtocolConnectionSpec customizeConnectionSpec(ProtocolConnectionSpec peerConnSpec, ProtocolContext contextId) throws ResourceException;

}
