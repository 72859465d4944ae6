/*
 * Context lookup that returns a value for a key, given placeholder metadata.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;

public interface ProtocolContext{

    public Object get(Object key,PlaceHolderMetaData placeHolderMetaData) throws ResourceException;

}
