package com.adventnet.protocol.connector.cci;

import javax.resource.cci.Record;

/**
 * The CciRecord is the base interface for all Records which are used for
 * communication between the Connector and the protocol-specific driver. All
 * the implementation classes should extend this to implement a specific
 * Record.
 */

public interface CciRecord extends Record {

}
