/*
 * Marker interface with no methods, passed with the key to ProtocolContext.get.
 */
package com.adventnet.protocol.connector.cci;

public interface PlaceHolderMetaData{

}
