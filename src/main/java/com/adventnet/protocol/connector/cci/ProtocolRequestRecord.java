package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;

/**
 * The ProtocolRequestRecord is a Record where data related to a request should
 * be included before posting it to the Connector instance. Every protocol can
 * implement a few specific implementation of this which will meet their
 * specific requirements. Record interface takes the responsibility of storing
 * information in-memory.
 *
 *
 * @see ProtocolRecord - For more details on the base class.
 */

public interface ProtocolRequestRecord extends ProtocolRecord{

    /**
     * Labels are tied to positions, while values are set by label.
     */
    public void setLabel(String name, int index) throws ResourceException;

    public String getLabel(int index) throws ResourceException;

    /**
     * The first argument is the value and the second the label.
     */
    public void setValue(String o, String l) throws ResourceException;

    /**
     * Returns whether an entry with that key was present.
     */
    public boolean remove(String key) throws ResourceException;
}
