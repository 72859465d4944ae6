/*
 * Read-only lookup of mapper configuration for a personality, narrowing from all its operations to
 * one operation's protocols to a single protocol, each returned as a DataObject.
 */
package com.adventnet.nms.topo.mapper;

import com.adventnet.persistence.DataObject;

import java.rmi.RemoteException;

public interface MapperAPI
{
    public DataObject getOperations(String personalityName)throws MapperException,RemoteException;
    public DataObject getProtocols(String personalityName,String operationName)throws MapperException,RemoteException;
    public DataObject getProtocol(String personalityName,String operationName,String protocol)throws MapperException,RemoteException;
}
