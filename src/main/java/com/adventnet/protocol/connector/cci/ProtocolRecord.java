package com.adventnet.protocol.connector.cci;

import javax.resource.cci.Record;

/**
 * The ProtocolRecord This is the base class for all Records which are used for
 * communication between the Connector and the protocol-specific driver. All
 * the implementation classes should extend this to implement a specific
 * Record.
 */

public interface ProtocolRecord extends Record{

    /**
     * Identifier, type and protocol name are common to all request and response records.
     */
    public String getRecordID();

    public void setRecordID(String recordID);

    public String getRecordType();

    public void setRecordType(String type);

    public String getProtocol();

    public void setProtocol(String proto);

}
