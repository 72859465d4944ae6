package com.adventnet.protocol.connector.cci;

import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;

/**
 * ProtocolConnectionSpec provides connection configuration information to the
 * Connector instance. This is the base class. For each individual protocol, a
 * specialized implementation has to be created. java.util.Map interface has
 * been implemented to store all the connection relevant parameters from a
 * running application.
 */
public interface ProtocolConnectionSpec extends ConnectionSpec, Map {

    /**
     * CciConnectionSpec stores this flag as a string map entry.
     */
    public void setDedicatedConnection(boolean bool);

    public boolean getDedicatedConnection();

    public void setConnectionID(String guid);

    public String getConnectionID();

    /**
     * Protocol name, stored as a map entry in CciConnectionSpec.
     */
    public String getProtocol();

    public void setProtocol(String proto);

    /**
     * CciConnectionSpec always throws NotSupportedException here; only protocol subclasses supply
     * transport parameters.
     */
    public TransportParams getTransportParams() throws ResourceException;

    public void setTransportParams(TransportParams t)
            throws ResourceException;

}
