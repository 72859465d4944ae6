package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

/**
 * The ProtocolResponseRecord is a Record where data could be set directly
 * through the individual setXXX methods or could be set through a raw
 * protocol packet. Each protocol must implement their own version of this to
 * pull and store information from their own raw protocol packets. Record
 * interface takes the responisbiility of storing information in-memory.
 *
 *
 * @see ProtocolRecord - For more details on the base class.
 */
public interface ProtocolResponseRecord extends ProtocolRecord{

    /**
     * Values returned by getStatus; IN_PROGRESS marks a response that is not yet complete.
     */
    public static final int FAILURE=0;
    public static final int SUCCESS=1;
    public static final int PARTIAL=2;
    public static final int IN_PROGRESS=3;

    public int getStatus() throws ResourceException;

    /**
     * Error code and description describe a FAILURE or PARTIAL status.
     */
    public String getErrorCode() throws ResourceException;

    public String getErrorDescription() throws ResourceException;

    public Record getData() throws ResourceException;

    public ProtocolTableRecord getTabularData() throws ResourceException;

    /**
     * Plain key lookup into the response content.
     */
    public Object get(Object key);

}
