package com.adventnet.protocol.connector.cci;

import java.util.List;

import javax.resource.cci.Connection;

/**
 * ProtocolConnection is an application-level or logical connection that
 * encapsulates instance(s) of the connection class. It will be created by the
 * ProtocolConnectionFactory using the Connector container. If pooling is in
 * place, then ManagedConnectionFactory is used to maintain connections.
 * Client-side connection management is also included.
 */
public interface ProtocolConnection extends Connection {

    /**
     * Add a connection event listener to the connection. This event will
     * notify the listener if the underlying connection to the resource goes
     * down.
     *
     */

    public void addProtocolConnectionEventListener(
            ProtocolConnectionEventListener pcel);

    /**
     * Removes a connection event listener from the connection.
     *
     */

    public boolean removeProtocolConnectionEventListener(
            ProtocolConnectionEventListener pcel);

    /**
     * Returns a list of ProtocolConnectionEventListeners which are connected
     * with this connection.
     *
     */

    public List getProtocolConnectionEventListeners();

}
